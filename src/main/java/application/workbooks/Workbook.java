package application.workbooks;

import application.Application2;
import application.ECert;
import application.IApplication;
import application.OfficeBaseImpl;
import application.Workbooks;
import application.event.WorkbookListener;
import vba.office.MacroRunException;
import application.util.Utilities;
import application.windows.Window;
import application.workbooks.workbook.Charts;
import application.workbooks.workbook.CustomFileProperties;
import application.workbooks.workbook.Documents;
import application.workbooks.workbook.FileProperties;
import application.workbooks.workbook.PDFAttribute;
import application.workbooks.workbook.Presentations;
import application.workbooks.workbook.Shapes;
import application.workbooks.workbook.Versions;
import application.workbooks.workbook.Worksheets;
import application.workbooks.workbook.autotext.AutoCorrect;
import application.workbooks.workbook.autotext.AutoTextEntries;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.StandardDocDesigner;
import application.workbooks.workbook.documents.document.DocumentField;
import application.workbooks.workbook.presentations.Presentation;
import application.workbooks.workbook.print.Print;
import application.workbooks.workbook.worksheets.Names;
import application.workbooks.workbook.worksheets.Worksheet;

import emo.commonkit.font.FontUtils;
import game.commonkit.DocumentFileKit;
import emo.doors.WorkbookDocument;
import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.interfaces.ss.ma.SheetCollection;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppPaths;
import emo.system.AppContext2;

import app.bridge.DocumentActions;
import tools.model.event.ChartModel;
import app.api.chart.ChartContainer;
import tools.office.save.SaveFailedException;
import app.doc.model.DocumentModel;
import tools.office.element.Dispatch;
import tools.office.element.LeaderResolver;
import g.x.b.OfdExporter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * A <code>Workbook</code> represents a collection of <code>Worksheet</code>
 * <p>It can be the active workbook in the application or can be a workbook being
 * referenced from another workbook.</p>
 * 
 */
public class Workbook extends OfficeBaseImpl {

	/**
	 * The wrapper objects below are created lazily on first access and then reused.
	 */
	private Versions versions;
	private Presentations presentations;
	private Documents documents;
	private Worksheets worksheets;
	private FileProperties fileProperties;
	private CustomFileProperties customFileProperties;
	private Charts charts;
	Workbooks books;

	/**
	 * This maps each caller's WorkbookListener to the wrapper registered with mbook.
	 */
	private HashMap listener = new HashMap();
	private AutoCorrect autoCorrect;
	private AutoTextEntries autoTextEntries;
	private PDFAttribute pdfAttr;

	/**
	 * Every call delegates to mbook. Several methods cast it to Document2 or WorkbookDocument, so
	 * it must implement both.
	 */
	protected Workbook2 mbook;

	private StandardDocDesigner designer;

	public Workbook(IApplication application, Workbooks books, Workbook2 mbook) {
		super(application, application);
		this.books = books;
		this.mbook = mbook;
	}

	/**
	 * 激活工作簿
	 */
	public void activate() {
		writeDebugLog("Workbook::activate");
		Window[] windows = getApplication().getWindows().getAllWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].getWorkbook() == this) {
				windows[i].activate();
			}
		}
	}

	/**
	 * 返回一个 <code>Workbooks</code> 集合，其中包含当前打开的工作簿集
	 * 
	 * @return Returns an <code>Workbooks</code> collection that contains all the
	 *         workbook objects.
	 */
	public Workbooks getWorkBooks() {
		writeDebugLog("Workbook::getWorkBooks");
		return books;
	}

	/**
	 * Returns the time when the workbook is opened. This is read-only
	 * property.
	 * 
	 * @return
	 */
	public long getOpenTime() {
		writeDebugLog("Workbook::getOpenTime");
		return mbook.getOpenTime();
	}

	/**
	 * Retrieves the associated <code>MWorkbook</code> instance.
	 * 
	 * @return
	 */
	public Workbook2 getMWorkbook() {
		writeDebugLog("Workbook::getMWorkbook");
		return mbook;
	}

	/**
	 * Attaches a <code>WorkbookListener</code> to document
	 * 
	 * @param listener
	 *            A <code>WorkbookListener</code> to associate with document
	 */
	public void addWorkbookListener(WorkbookListener listener) {
		writeDebugLog("Workbook::addWorkbookListener(" + listener + ")");
		if (this.listener.containsKey(listener)) {
			return;
		}
		// The caller's listener is wrapped, and the map keeps caller listener to wrapper. mbook
		// only ever sees the wrapper, so a second add of the same listener is a no-op and mbook
		// never gets two wrappers for it.
		CustomBarActionListener l = new CustomBarActionListener(this, listener);
		this.listener.put(listener, l);
		mbook.addListener(l);
	}

	/**
	 * Detach specified <code>WorkbookListener</code> from a document
	 * 
	 * @param listener
	 *            A <code>WorkbookListener</code> to associate with document
	 */
	public void removeWorkbookListener(WorkbookListener listener) {
		writeDebugLog("Workbook::removeWorkbookListener(" + listener + ")");
		// Removing a listener that was never added, or was already removed, does nothing.
		if (!this.listener.containsKey(listener)) {
			return;
		}

		// mbook has to receive the same wrapper object that addWorkbookListener registered, not
		// the caller's listener, so the wrapper is looked up before the map entry is removed.
		ChartModel l = (ChartModel) this.listener.get(listener);
		this.listener.remove(listener);
		mbook.removeListener(l);
	}

	/**
	 * Retrieves a <code>Worksheets</code> object that represents the collection of
	 * worksheets in the specified workbook.
	 * 
	 * @return Returns a <code>Worksheets</code> object containing worksheets.
	 */
	public Worksheets getWorksheets() {
		writeDebugLog("Workbook::getWorksheets");
		// A productType of -1 exposes every collection. Otherwise only the matching one is
		// returned (0 worksheets, 1 documents, 2 presentations) and the others give null.
		int type = getApplication().getMainControl().productType;
		if (type == -1 || type == 0) {
			return getWorksheets2();
		}
		return null;
	}

	protected Worksheets getWorksheets2() {
		final SheetCollection wk = mbook.getRowStore();
		if (wk == null)
			return null;
		// The worksheets wrapper is rebuilt whenever mbook hands back a different SheetCollection
		// instance, so it never wraps a stale collection. A null collection returns null and
		// leaves the cache as it was.
		if (worksheets == null)
			worksheets = new Worksheets(getApplication(), this, wk);
		else if (wk != worksheets.getMWorksheets())
			worksheets = new Worksheets(getApplication(), this, wk);

		return worksheets;
	}

	/**
	 * Retrieves an <code>Documents</code> object that represents a collection of
	 * <code>Document</code> objects in the specified document.
	 * <p>
	 * This property is obsolete.
	 * 
	 * @return Returns a <code>Documents</code> object containing document objects.
	 */
	public Documents getDocuments() {
		writeDebugLog("Workbook::getDocuments");
		int type = getApplication().getMainControl().productType;
		if (type == -1 || type == 1) {
			return getDocuments2();
		}
		return null;
	}

	protected Documents getDocuments2() {
		final DocumentModel doc = mbook.getDocumentModel();
		if (doc == null)
			return null;
		// Unlike worksheets and charts, this cache is built once and not compared against the
		// current document model.
		if (documents == null)
			documents = new Documents(getApplication(), doc, this);

		return documents;
	}

	/**
	 * Retrieves a <code>presentations</code> object that represents a collection of
	 * <code>presentation</code> objects in the application.
	 * <p>
	 * This property is obsolete.
	 * 
	 * @return Returns a <code>Presentations</code> collection of
	 *         <code>Presentation</code> objects.
	 */
	public Presentations getPresentations() {
		writeDebugLog("Workbook::getPresentations");
		int type = getApplication().getMainControl().productType;
		if (type == -1 || type == 2) {
			return getPresentations2();
		}
		return null;
	}

	protected Presentations getPresentations2() {
		final LeaderResolver ppt = mbook.getPresentationModel();
		if (ppt == null)
			return null;
		if (presentations == null)
			presentations = new Presentations(getApplication(), this, ppt);

		return presentations;
	}

	public Shapes getActiveShapes() {
		writeDebugLog("Workbook::getActiveShapes");
		// This uses the active view's product type rather than the main control's, so it follows
		// whatever view is in front.
		int type = books.getMApplication().getActiveView().getProductType();
		if (type == 0) {
			Worksheet activeWorksheet = getWorksheets().getActiveWorksheet();
			// A chart sheet or an active embedded chart takes precedence, and their shapes are
			// returned instead of the sheet's.
			if (activeWorksheet.isWorksheetChart())
				return getCharts().getActiveChart().getShapes();
			if (activeWorksheet.getActiveChart() != null)
				return getCharts().getActiveChart().getShapes();
			return getWorksheets().getActiveWorksheet().getShapes();
		} else if (type == 1) {
			return getDocuments().getActiveDocument().getShapes();
		} else if (type == 2) {
			return getPresentations().getActivePresentation().getActiveSlide().getShapes();
		}
		return null;
	}

	/**
	 * This property is used for getting charts collection in the workbook.
	 * <p>
	 * This property is obsolete.
	 * 
	 * @return Returns a collection of charts objects.
	 */
	public Charts getCharts() {
		writeDebugLog("Workbook::getCharts");
		ChartContainer mCharts = mbook.getFormulaHelper();
		if (mCharts == null) {
			return null;
		}
		// The same rule as worksheets applies: the wrapper is rebuilt when the chart container
		// instance changes.
		if (charts == null)
			charts = new Charts(this, mCharts);
		else if (mCharts != charts.getMCharts())
			charts = new Charts(this, mCharts);

		return charts;

	}

	/**
	 * 关闭当前表单，不强制关闭。由 close() 按方法名调用。
	 */
	public void close2() {
		writeDebugLog("Workbook::close");
		getApplication().closeActiveDialog();
		mbook.close(false, true);
	}

	/**
	 * 关闭当前表单，前台若存在改变，会弹出保存对话框。
	 */
	public void close() {
		// close2 is reached by its method name through getRunMethod, so renaming or changing the
		// signature of close2 silently breaks close().
		getApplication().getRunMethod(this, "close2", null, null).actionPerformed();
	}

	/**
	 * Closes a document.
	 * <p>
	 * Note that it does not remove the specified file from recently opend list when
	 * closed.
	 * </p>
	 * 
	 * @param forceClose
	 *            True to force the document to close, not allowing you to save
	 *            changes of the document.
	 */
	public void close(boolean forceClose) {
		writeDebugLog("Workbook::close(" + forceClose + ")");
		getApplication().closeActiveDialog();
		mbook.close(forceClose, true);
	}

	/**
	 * 返回工作簿的当前完整文件路径名称,包括驱动器名称和文件系统的路径
	 * 
	 * @return Returns the path of current workbook.
	 */
	public String getAbsolutePath() {
		writeDebugLog("Workbook::getAbsolutePath");
		return mbook.getLocation();
	}

	/**
	 * This property is used for getting the workbook name.
	 * 
	 * @return The workbook name.
	 */
	public String getName() {
		writeDebugLog("Workbook::getName");
		return mbook.getTitle();
	}

	/**
	 * Retrieves the current directory path of the specified presentation. This does
	 * not include the document name.
	 * 
	 * @return Returns the path of current workbook.
	 */
	public String getPath() {
		String temp = mbook.getLocation();
		// The trailing separator is kept, e.g. "/a/b/c.doc" gives "/a/b/". A path with no
		// separator gives "", because lastIndexOf returns -1.
		temp = temp.substring(0, temp.lastIndexOf(File.separator) + 1);
		return temp;
	}

	/**
	 * To get fileProperties of the active workbook.
	 * 
	 * @return Returns a <code>FileProperties</code> containing the properties of
	 *         file.
	 */
	public FileProperties getFileProperties() {
		writeDebugLog("Workbook::getFileProperties");
		if (fileProperties == null) {
			fileProperties = new FileProperties(getApplication(), this, mbook);
		}

		return (fileProperties);
	}

	/**
	 * Retrieves the custom file properties of the workbook.
	 * <p>
	 * Custom document properties can be added and when you save the worksheet, the
	 * custom file properties that you created will be saved as well.
	 * 
	 * @return Returns a <code>custom CustomFileProperties</code> object.
	 */
	public CustomFileProperties getCustomFileProperties() {
		writeDebugLog("Workbook::getCustomFileProperties");
		if (customFileProperties == null) {
			customFileProperties = new CustomFileProperties(getApplication(), this, mbook);
		}

		return customFileProperties;
	}

	/**
	 * Retrieves a <code>Versions</code> object that represents version information
	 * for the workbook.
	 * 
	 * @return Returns a <code>Versions</code> object.
	 */
	public Versions getVersions() {
		writeDebugLog("Workbook::getVersions");
		if (versions == null) {
			versions = new Versions(this);
		}

		return versions;
	}

	/**
	 * Return the type of file that workbook is saved.
	 * 
	 * @return
	 */
	public int getFileType() {
		writeDebugLog("Workbook::getFileType");
		return mbook.getFileType();
	}

	/**
	 * This method is used for setting modified flag in workbook which enables it to
	 * save the file.
	 * 
	 * @param modified
	 *            Value of modified flag
	 */
	public void setModifiedFlag(boolean modified) {
		writeDebugLog("Workbook::setModifiedFlag(" + modified + ")");
		mbook.setChanged(modified);
	}

	/**
	 * This property is used for getting workbook status.
	 * 
	 * @return True if the workbook is modified.
	 */
	public boolean isModified() {
		writeDebugLog("Workbook::isModified");
		return mbook.isChanged();
	}

	/**
	 * This property is used for getting workbook status.
	 * 
	 * @param recursive
	 *            True if checks each sheet in the workbook to determine whether
	 *            sheet is modified.
	 * @return The workbook modification status.
	 */
	public boolean isModified(boolean recursive) {
		writeDebugLog("Workbook::isModified(" + recursive + ")");
		if (recursive)
			return mbook.isModifiedRecursive();
		return mbook.isChanged();
	}

	/**
	 * 判断当前document是新创建或根据模板创建的
	 * 
	 * @return Returns true if current workbook is a newly created
	 */
	public boolean isNew() {
		writeDebugLog("Workbook::isNew");
		return mbook.isNew();
	}

	/**
	 * 导入word,wps,ppt,wpp,excel,et文件格式
	 * 
	 * @param fileName
	 *            —模板的完整路径
	 */
	public void importTemplate(String fileName) {
		writeDebugLog("Workbook::importTemplate(" + fileName + ")");
		String filePath = fileName;
		// The prefixes "HTTP:" and "FTP:" are matched case-insensitively and downloaded to a temp
		// file first. Any other path must already exist locally.
		if (!filePath.toUpperCase().startsWith("HTTP:") && !filePath.toUpperCase().startsWith("FTP:")) {
			File f = new File(filePath);
			if (!f.exists()) {
				throw new MacroRunException("文件不存在: " + filePath);
			}
		} else {// download
			try {
				filePath = DocumentActions.downloadToTemp(filePath, true);
			} catch (IOException e) {
				// A download failure is rethrown carrying the original exception class name and
				// message.
				throw new MacroRunException(e.getClass().getName() + ":" + e.getMessage());
			}
		}
		mbook.importTemplate(filePath);
	}

	/**
	 * 导入word,wps,ppt,wpp,excel,et文件格式
	 * 
	 * @param fileName
	 *            —模板的完整路径
	 */
	public void importMsFile(String fileName) {
		writeDebugLog("Workbook::importMsFile(" + fileName + ")");
		String filePath = fileName;
		// A null name returns without importing. Import failures below are swallowed, so the
		// caller gets no sign of them.
		if (filePath == null)
			return;
		if (!filePath.toUpperCase().startsWith("HTTP:") && !filePath.toUpperCase().startsWith("FTP:")) {
			File f = new File(filePath);
			if (!f.exists()) {
				throw new MacroRunException("文件不存在: " + filePath);
			}
		} else {// download
			try {
				filePath = DocumentActions.downloadToTemp(filePath, true);
			} catch (IOException e) {
				throw new MacroRunException(e.getClass().getName() + ":" + e.getMessage());
			}
		}
		try {
			mbook.importMsFile(filePath);
		} catch (SaveFailedException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Save workbook/document with the current file name.
	 * */
	public void save() {
		writeDebugLog("Workbook::save");
		// Flag 8 is forbid-save in the table at hasForbidden. check() ends any in-progress edit so
		// it is part of what gets saved.
		if (this.hasForbidden(8)) {// 禁止保存
			throw new MacroRunException("禁止保存");
		}
		try {
			check();
			mbook.save();
		} catch (SaveFailedException e) {
			// A read-only file surfaces as a MacroRunException, while other I/O errors are
			// swallowed.
			throw new MacroRunException("文件只读");
		} catch (IOException e) {
		}
	}

	/**
	 * Saves a workbook under a different file name.
	 * <p>
	 * Note that for spreadsheet, data file type saving is supported, other types
	 * are not supported
	 * 
	 * @param fileName
	 *            The document path.
	 */
	public void saveAs(String fileName) {
		writeDebugLog("Workbook::saveAs(" + fileName + ")");
		if (hasForbidden(32)) {// 禁止另存为
			throw new MacroRunException("禁止另存为");
		}
		// The title without path and extension must not be blank, so "/tmp/.doc" is rejected.
		String name = getTitleName(fileName);
		if (name.trim().equals("")) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		}
		if (!Utilities.isNameValid(fileName, true)) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		}
		try {
			// Quiet mode, run-in-thread and the OFD progress dialog are turned off so the save
			// runs synchronously without dialogs. Their previous values are saved first and
			// restored after mbook.saveAs returns.
			boolean flag = MessageBox.isSilent();
			// embedFontEnabled is a static field, so it applies to every OFD export in the process
			// until it is reset below.
			OfdExporter.embedFontEnabled = true;
			MessageBox.setSilent(true);
			IApplication application = this.getApplication();
			boolean bg = application.getOptions().isRunInThread();
			application.getOptions().setRunInThread(false);

			boolean show = application.getOptions().isShowOFDProgressDlg();
			application.getOptions().setShowOFDProgressDlg(false);
			// The extension is appended before compareBookName, so the name compared is the one
			// actually written, e.g. "/tmp/a" becomes "/tmp/a.xls" for a spreadsheet.
			fileName = checkName(fileName);
			books.compareBookName(mbook, fileName);
			check();
			mbook.saveAs(fileName);
			application.getOptions().setShowOFDProgressDlg(show);
			application.getOptions().setRunInThread(bg);
			MessageBox.setSilent(flag);
			OfdExporter.embedFontEnabled = false;
		} catch (SaveFailedException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Appends the extension of the current product type when the file name has none.
	 */
	private String checkName(String fileName) {
		String path = "";
		String name = "";
		// Only a name that contains File.separator is examined; a bare name such as "report" is
		// returned unchanged. Any dot in the last segment counts as an extension, so "/tmp/v1.2"
		// is also left as is.
		int index = fileName.lastIndexOf(File.separator);
		if (index > -1) {
			path = fileName.substring(0, index + 1);
			name = fileName.substring(index + 1);
			index = name.lastIndexOf(".");
			if (index == -1) {
				// Product 0 gets ".xls", 2 gets ".ppt", and every other type gets ".doc", e.g.
				// "/tmp/report" becomes "/tmp/report.ppt" for a presentation.
				int type = mbook.getVersion();
				String suffix;
				switch(type) {
				case 0:
					suffix = ".xls";
					break;
				case 2:
					suffix = ".ppt";
					break;
				default:
					suffix = ".doc";
					break;
				}
				return path + name + suffix;
			}
		}
		return fileName;
	}

	/**
	 * Exports active document or workbook of the application in the specified path.
	 * The range is (/0~1/).
	 * <p>
	 * if mode is 0, save the workbook as .eio file.
	 * <p>
	 * if mode is 1, save active document or workbook of the application as other
	 * formats, according the type specified by the active document. For example, if
	 * the active document is word, save it as word document.
	 * 
	 * @param path
	 *            Specifies the file path and name.
	 * @param mode
	 *            Specifies the file format.
	 * @return true:Success.
	 */
	public boolean exportFile(String path, int mode) {
		writeDebugLog("Workbook::exportFile(" + path + "," + mode + ")");
		// Mode 1 takes its extension from the application's active product type, not this
		// workbook's. The suffix test is case-sensitive, so "a.XLS" becomes "a.XLS.xls".
		if (mode == 1) {
			int type = getApplication().getActiveProductType();
			if (type == 0) {
				if (!path.endsWith(".xls")) {
					path += ".xls";
				}
			}
			if (type == 1) {
				if (!path.endsWith(".doc")) {
					path += ".doc";
				}
			}
			if (type == 2) {
				if (!path.endsWith(".ppt")) {
					path += ".ppt";
				}
			}
		} else if (mode == 0) {
			if (!path.endsWith(".eio")) {
				path += ".eio";
			}
		} else {
			throw new MacroRunException("参数必须在 0～1 范围内有效");
		}

		// Error dialogs are suppressed only for the export call and restored right after.
		boolean flag = this.getApplication().isShowErrorDialog();
		this.getApplication().setShowErrorDialog(false);
		boolean bo = mbook.exportFile(path, mode);
		this.getApplication().setShowErrorDialog(flag);
		return bo;
	}

	/**
	 * 当一个文件有绝对路径或者相对路径获取他的名字
	 * 
	 * @param fileName_fullpath
	 *            根据绝对或者相对路径的文件名
	 * @return 从全路径去掉路径后的名字
	 */
	private String getOnlyName(String fileName_fullpath) {
		if (fileName_fullpath == null)
			return "";
		// Both "/" and the platform separator count, so on Windows "C:\x/y.doc" gives "y.doc".
		// Null input gives "".
		int slashIndex1 = fileName_fullpath.lastIndexOf("/");
		int slashIndex2 = fileName_fullpath.lastIndexOf(File.separator);
		int startIndex = Math.max(slashIndex1, slashIndex2);
		return fileName_fullpath.substring(startIndex + 1, fileName_fullpath.length());
	}

	/**
	 * Retrieves the title name of specified document.
	 * 
	 * @param fullPath
	 *            The document path.
	 * @return Returns the title name of document.
	 */
	public String getTitleName(String fullPath) {
		writeDebugLog("Workbook::getTitleName(" + fullPath + ")");
		String filename = getOnlyName(fullPath);
		// Only the last extension is stripped, e.g. "a.tar.gz" gives "a.tar" and "/tmp/.doc" gives
		// "".
		int index = filename.lastIndexOf('.');
		return index == -1 ? filename : filename.substring(0, index);
	}

	/**
	 * Save document as byte array data.
	 * 
	 * @return byte array data contain the document.
	 */
	public byte[] saveAs() {
		writeDebugLog("Workbook::saveAs");
		if (hasForbidden(32)) {// 禁止另存为
			throw new MacroRunException("禁止另存为");
		}
		Document2 doc = getBinder();
		byte[] b = null;
		if (doc != null) {
			this.check();
			b = doc.getSettings().saveToBytes(doc);
		}
		return b;
	}

	/**
	 * Saves the workbook.
	 * 
	 * @return false:save failed.
	 */
	public boolean save(boolean ignor) throws SaveFailedException, java.io.IOException {
		writeDebugLog("Workbook::save(" + ignor + ")");
		if (this.hasForbidden(8)) {// 禁止保存
			throw new MacroRunException("禁止保存");
		}
		// Unlike save(), this overload lets SaveFailedException and IOException reach the caller
		// and reports the outcome as a boolean.
		return mbook.trySave(ignor);
	}

	/**
	 * Saves the workbook under a different file name.
	 * 
	 * @param promptAdvance
	 *            If prompt advanced page.
	 */
	public void saveAs(boolean promptAdvance) {
		writeDebugLog("Workbook::saveAs(" + promptAdvance + ")");
		if (hasForbidden(32)) {// 禁止另存为
			throw new MacroRunException("禁止另存为");
		}
		try {
			mbook.saveAsWithDialog(promptAdvance);
		} catch (SaveFailedException e) {
			throw new MacroRunException("File ReadOnly");
		} catch (IOException e) {
		}
	}

	/**
	 * Save the document as pdf, specify path of the pdf.
	 * 
	 * @param path
	 *            The path of the PDF.
	 * @param pdfAttr
	 *            Attribute of the PDF file.
	 */
	public boolean saveAsPDF(String path, PDFAttribute pdfAttr) {
		writeDebugLog("Workbook::saveAsPDF(" + path + "," + pdfAttr + ")");
		if (hasForbidden(32)) {// 禁止另存为
			throw new MacroRunException("禁止另存为");
		}
		// An invalid name or a parent that is missing or not a directory returns false without
		// writing.
		if (!Utilities.isNameValid(path, true))
			return false;

		File f = new File(path);
		File p = f.getParentFile();
		if (!p.exists() || !p.isDirectory())
			return false;

		check();
		// A null pdfAttr is passed on as null rather than using the cached attribute.
		return mbook.saveAsPDF(path, pdfAttr != null ? pdfAttr.getMPDFAttribute() : null);
	}

	/**
	 * Returns the PDF attribute instance which could be used to adjustify the
	 * attriubte of the PDF file to be created.
	 */
	public PDFAttribute getPDFAttribute() {
		// One PDFAttribute per workbook is created lazily and shared by every caller.
		if (pdfAttr == null)
			pdfAttr = new PDFAttribute(getApplication(), this);
		return pdfAttr;
	}

	/**
	 * Saves a workbook under a different file name.
	 * 
	 * @param fileName
	 *            The document path.
	 * @param dataFlag
	 *            Value ranges from (/1~2/).
	 */
	public void saveAs(String fileName, int dataFlag) {
		writeDebugLog("Workbook::saveAs(" + fileName + "," + dataFlag + ")");
		if (hasForbidden(32)) {// 禁止另存为
			throw new MacroRunException("禁止另存为");
		}
		getTitleName(fileName);
		// This overload checks the whole fileName for blankness rather than the title.
		if (fileName.trim().equals("")) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		}
		if (!Utilities.isNameValid(fileName, true)) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		}
		// dataFlag must be 1 or 2. Anything else throws before the book name is compared or
		// anything is written.
		if (dataFlag > 2 || dataFlag < 1) {
			throw new MacroRunException("输入参数不符合范围，请重新输入dataFlag");
		}

		books.compareBookNameForSave(mbook, fileName);
		try {
			boolean flag = MessageBox.isSilent();
			MessageBox.setSilent(true);
			IApplication application = this.getApplication();
			boolean bg = application.getOptions().isRunInThread();
			application.getOptions().setRunInThread(false);

			boolean show = application.getOptions().isShowOFDProgressDlg();
			application.getOptions().setShowOFDProgressDlg(false);
			fileName = checkName(fileName);
			check();
			mbook.saveAsData(fileName, dataFlag);
			application.getOptions().setShowOFDProgressDlg(show);
			application.getOptions().setRunInThread(bg);
			MessageBox.setSilent(flag);
		} catch (SaveFailedException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Saves a document with provided save type and save mode.
	 * 
	 * @param path
	 *            The path of the document to be saved.
	 * @param saveType
	 *            Value ranges from(/1~2/),The saving type.
	 * @param saveMode
	 *            The saving mode.
	 */
	public void saveAs(String path, int saveType, int saveMode) {
		writeDebugLog("Workbook::saveAs(" + path + "," + saveType + "," + saveMode + ")");
		if (hasForbidden(32)) {// 禁止另存为
			throw new MacroRunException("禁止另存为");
		}
		if (path.trim().equals("")) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		}
		if (!Utilities.isNameValid(path, true)) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		}
		if (saveType > 2 || saveType < 1) {
			throw new MacroRunException("输入参数不符合范围，请重新输入dataFlag");
		}

		// Any mode other than 8 first does a plain saveAs to the same path, then saveAsWithMode
		// writes it again. Errors from the first step are only printed and do not stop the second.
		if (saveMode != 8) {
			try {
				check();
				mbook.saveAs(path);
			} catch (SaveFailedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			boolean flag = MessageBox.isSilent();
			MessageBox.setSilent(true);
			IApplication application = this.getApplication();
			boolean bg = application.getOptions().isRunInThread();
			application.getOptions().setRunInThread(false);

			boolean show = application.getOptions().isShowOFDProgressDlg();
			application.getOptions().setShowOFDProgressDlg(false);
			// Here the name is compared before the extension is appended, unlike saveAs(String).
			books.compareBookName(mbook, path);
			path = checkName(path);
			mbook.saveAsWithMode(path, saveType, saveMode);
			application.getOptions().setRunInThread(bg);
			application.getOptions().setShowOFDProgressDlg(show);
			MessageBox.setSilent(flag);
		} catch (SaveFailedException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * For word type, change document file to new file or not.
	 * 
	 * @param flag
	 *            file will be a new file if flag is true.
	 */
	public void changeFileTypeToNew(boolean flag) {
		writeDebugLog("Workbook::changeFileTypeToNew(" + flag + ")");
		mbook.changeFileTypeToNew(flag);
	}

	/**
	 * Retrieves the current document as stream data among a specified type.
	 * <p>
	 * <b>type</b> means the type that stream will be from.
	 * 
	 * @param type
	 * @return
	 */
	public synchronized byte[] saveAsStream(int type) {
		writeDebugLog("Workbook::saveAsStream(" + type + ")");
		// A type outside 0..8 yields an empty array, but a failure during the save yields null, so
		// callers must handle both.
		if (type < 0 || type > 8)
			return new byte[0];
		byte[] bufferstream = null;
		try {
			check();
			byte[] source = mbook.saveAsStream(mbook, type);
			writeDebugLog("Workbook::saveAsStream()::source=" + source);
			writeDebugLog("Workbook::saveAsStream()::source.length=" + source.length);
			// The stream is copied so the returned array is not the one produced by mbook. The
			// method is synchronized on this workbook, so concurrent stream and file exports of
			// the same workbook run one at a time.
			bufferstream = new byte[source.length];
			System.arraycopy(source, 0, bufferstream, 0, source.length);
		} catch (Exception ex) {
			writeDebugLog("Workbook::saveAsStream()::Exception=" + ex.toString());
			ErrorLog.log(ex);
		}
		writeDebugLog("Workbook::saveAsStream()::bufferstream=" + bufferstream);
		return bufferstream;
	}

	/**
	 * Retrieves the current document as File path with the spectied type.
	 * <p>
	 * <b>type</b> indicates the type that file will be; 2 saves a PDF file.
	 * 
	 * @param type
	 * @return
	 */
	public synchronized String saveAsFile(int type) {
		writeDebugLog("Workbook::saveAsFile(" + type + ")");
		String s = null;
		// A type outside 0..8 returns null. Any exception is logged and also gives null.
		if (type < 0 || type > 8)
			return s;
		try {
			check();
			if (type != 2)
				s = ((WorkbookDocument) mbook).getText(mbook, type);
			else {
				// Type 2 uses the shared cached PDFAttribute and turns all four visibility flags
				// on. These settings stay on that instance for later getPDFAttribute callers.
				PDFAttribute pdfAttr = getPDFAttribute();
				pdfAttr.setHyperlinkVisible(true);
				pdfAttr.setBookmarkVisible(true);
				pdfAttr.setFileInfoVisible(true);
				pdfAttr.setCommentVisible(true);
				String name = ((WorkbookDocument) mbook).getBaseName();
				String ext = "";
				// The PDF goes into AppPaths directory 6 under a "$$" prefix, e.g. base name
				// "report" gives "<dir>/$$report.pdf". The switch only knows type 2, so ".pdf" is
				// always the extension on this path.
				String path = AppPaths.getPath(6) + File.separatorChar + "$$" + name;
				switch(type) {
				case 2:
					ext = ".pdf";
					break;
				}
				if (ext.length() > 0)
					path = path + ext;
				((WorkbookDocument) mbook).applyLayoutState(path, pdfAttr.getMPDFAttribute());
				s = path;
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
		return s;
	}

	/**
	 * To print all document(word文档)
	 * 
	 * @param name
	 * @param value
	 */
	public String[] printAllDocuments(String name, String value) {
		writeDebugLog("Workbook::printAllDocuments(" + name + "," + value + ")");
		boolean b = false;
		Documents docs = getDocuments();
		if (docs == null) {
			return new String[0];
		}
		Document[] d = docs.getAllDocuments();
		if (d.length < 1) {
			return new String[0];
		}
		String prefix = this.getAbsolutePath();
		String[] msg = new String[d.length];

		for (int i = 0; i < d.length; i++) {
			String name_d = d[i].getName();
			Document tempdoc = docs.getDocument(name_d);
			// A document is activated before printing only while the main frame is visible, so a
			// hidden frame prints without switching documents.
			if (tempdoc != null && books.getApplication().getMainFrame().isVisible()) {
				tempdoc.activate();
			}
			// With a field name given, that field is filled with value in every document that has
			// it before the document prints.
			if (name != null) {
				DocumentField f = tempdoc.getDocumentField(name);
				if (f != null) {
					f.setText(value);
				}
			}
			Print print = tempdoc.getPrint();
			try {
				print.setPrintAll();
				print.setPrintPages(0);
				print.setPrintItem(0);
				print.setPagesData(1);
				print.setScalePagesWidth(0);
				print.setScalePagesHeight(0);
				print.hideWaitingDialog(true);
				print.hideErrorDialog(true);
				print.print();
				// A missing printer (-1) or an unreachable one (-4) throws here. The catch below
				// rethrows MacroRunException, which ends the whole loop. Any other exception only
				// records false for this document.
				this.checkPrintError(print);
				int temp = 0;
				// The loop polls once a second and leaves only when the print reports a normal
				// finish.
				while (true) {
					try {
						Thread.currentThread().sleep(1000);
					} catch (Exception e) {
					}

					if (print.isNormalFinished()) {
						break;
					}
				}

				b = print.isPrintSucceed();
			} catch (Exception e) {
				if (e instanceof MacroRunException) {
					throw new MacroRunException(e.getMessage());
				}
				b = false;
			}
			msg[i] = prefix + "-" + name_d + ":" + b;
			try {
				// Each document is followed by a one-second pause before the next one starts.
				Thread.currentThread().sleep(1000);
			} catch (Exception e) {
			}
		}
		return msg;

	}

	public String[] printAllDocuments() {
		writeDebugLog("Workbook::printAllDocuments");
		return this.printAllDocuments(null, null);
	}

	/**
	 * Enable/disable track changes in all document and spreadsheet.
	 * 
	 * @param enable
	 *            true to enable track changes, false to disable track changes.
	 */
	public void setTrackRevision(boolean enable) {
		writeDebugLog("Workbook::setTrackRevision(" + enable + ")");
		Documents ds = this.getDocuments();
		if (ds != null) {
			Document[] dc = ds.getAllDocuments();
			int count = dc.length;
			if (count > 0) {
				// Track revision is applied to every document and then to the worksheets. Each
				// step runs only where its collection exists.
				if (enable) {
					for (int i = 0; i < count; i++) {
						dc[i].beginTrackRevision();
					}
				} else {
					for (int i = 0; i < count; i++) {
						dc[i].stopTrackRevision();
					}
				}
			}
		}
		Worksheets wks = this.getWorksheets();
		if (wks != null) {
			wks.setTrackRevision(enable);
		}
	}

	/**
	 * Clear undo records and free the temporary files, in order to free the space
	 * of disk.
	 */
	public void clearUndoList() {
		writeDebugLog("Workbook::clearUndoList");
		mbook.clearUndoList();
	}

	/**
	 * To get the print of the workbook.
	 * 
	 * @return The <code>Print</code> of the document.
	 */
	public Print getPrint() {
		writeDebugLog("Workbook::getPrint");
		Print print = null;
		int type = getApplication().getMainControl().productType;
		// -1 falls back to this workbook's own product type.
		if (type == -1) {
			type = getActiveProductType();
		}
		switch (type) {
		case 0:// spreadsheet
			Worksheets ws = getWorksheets();
			Worksheet wt = ws.getActiveWorksheet();
			print = wt.getPrint();
			break;
		case 1:// word and writer
			documents = getDocuments();
			Document doc = documents.getActiveDocument();
			print = doc.getPrint();
			break;
		case 2:// presentation
			Presentations pp = getPresentations();
			Presentation p = pp.getActivePresentation();
			print = p.getPrint();
			break;
		}
		// When no product print object exists, a PDFDocument gets a Print built directly on
		// itself.
		if (print == null && this instanceof PDFDocument) {
			print = new Print(getApplication(), (PDFDocument) this);
		}
		return print;
	}

	/**
	 * Marks the document as saved.
	 * 
	 * @param flag
	 *            True if marks the document as saved.
	 */
	public void setSaved(boolean flag) {
		writeDebugLog("Workbook::setSaved(" + flag + ")");
		mbook.setSaved(flag);
	}

	/**
	 * Returns the document saved status.
	 * 
	 * @return The stored value of the <code>Saved</code> property.
	 */
	public boolean isSaved() {
		writeDebugLog("Workbook::isSaved");
		return mbook.isSaved();
	}

	/**
	 * Returns a <code>AutoCorrect</code> object represents the AutoCorrect options
	 * for the application.
	 * <p>
	 * This property is obsolete.
	 * 
	 * @return Returns A <code>AutoCorrect</code> object represents the AutoCorrect
	 *         options for the application.
	 */
	public AutoCorrect getAutoCorrect() {
		writeDebugLog("Workbook::getAutoCorrect");
		if (autoCorrect == null)
			autoCorrect = new AutoCorrect(this.getApplication(), this, mbook.getAutoCorrectData());
		return autoCorrect;
	}

	/**
	 * 返回一个AutoTextEntries对象，其中包含所有当前AutoText 条目的内文信息记录
	 * 
	 * @return return a AutoTextEntries instance includes all AutoText collection
	 */
	public AutoTextEntries getAutoTextEntries() {
		writeDebugLog("Workbook::getAutoTextEntries");
		if (autoTextEntries == null) {
			autoTextEntries = new AutoTextEntries(getApplication(), this, mbook.getAutoTextData());
		}
		return autoTextEntries;
	}

	/**
	 * Sets all forbidden operation on document.
	 * 
	 * @param psw
	 *            Password
	 */
	public void setForbiddenAll(String psw) {
		writeDebugLog("Workbook::setForbiddenAll(***)");
		((Document2) mbook).getSettings().setRestricted(true);
		// Restriction is switched on before the seven flags are set, and the password last. The UI
		// refresh then shows the new state.
		this.setForbiddenType(1, true);
		this.setForbiddenType(2, true);
		this.setForbiddenType(4, true);
		this.setForbiddenType(8, true);
		this.setForbiddenType(32, true);
		this.setForbiddenType(64, true);
		// 设置是否禁止文档标识，禁止插入，修改，删除文档标识
		this.setForbiddenType(16, true);
		this.setForbiddenPassword(psw);
		getApplication().getMainControl().getActionManager().refresh(1048576);
	}

	/**
	 * @param rightFlag
	 *            操作权限，值见下面说明：
	 * 
	 *            <table border=1 cellspacing=0 cellpadding=0 width="100%">
	 *            rightFlag<td>
	 *            <p align="center">
	 *            Parameter
	 *            </p>
	 *            </td>
	 *            <td>
	 *            <p align="center">
	 *            Description
	 *            </p>
	 * 
	 * 
	 *            <p>
	 *            1 : forbid insert / delete
	 *            </p>
	 *            <p>
	 *            2 : forbid format change
	 *            </p>
	 *            <p>
	 *            4 : forbid content change
	 *            </p>
	 *            <p>
	 *            8 : forbid save
	 *            </p>
	 *            <p>
	 *            32: forbid save as
	 *            </p>
	 *            <p>
	 *            64: forbid print
	 *            </p>
	 *            <p>
	 *            </td><td>
	 *            <p>
	 *            16: 设置是否禁止文档标识，禁止插入，修改，删除文档标识
	 *            </p>
	 *            </td></tr>
	 *            </table>
	 * @param forbid
	 *            To forbid or not
	 */
	public void setForbiddenType(int rightFlag, boolean forbid) {
		writeDebugLog("Workbook::setForbiddenType(" + rightFlag + "," + forbid + ")");
		mbook.setForbiddenType(rightFlag, forbid);
	}

	/**
	 * Sets a forbidden operation protected by a password.
	 * 
	 * @param psw
	 *            The password.
	 * @param rightFlag
	 *            The operation flag.
	 * @param forbid
	 *            To forbid or not
	 * @return
	 */
	public boolean setForbiddenType(String psw, int rightFlag, boolean forbid) {
		writeDebugLog("Workbook::setForbiddenType(***," + rightFlag + "," + forbid + ")");
		return mbook.setForbiddenTypeWithPassword(psw, rightFlag, forbid);
	}

	/**
	 * Sets the password of document.
	 * 
	 * @param psw
	 *            The password of document.
	 */
	public boolean setForbiddenPassword(String psw) {
		writeDebugLog("Workbook::setForbiddenPassword(***)");
		// The settings password is updated only when mbook accepts the password.
		boolean bl = mbook.setForbiddenPassword(psw);
		if (bl)
			((WorkbookDocument) mbook).getSettings().setPassword(psw);
		return bl;
	}

	/**
	 * Determines whether the specified operation is forbidden.
	 * 
	 * @param flag
	 *            See the table below.
	 * 
	 *            <table border=1 cellspacing=0 cellpadding=0 width="100%">
	 *            flag<td>
	 *            <p align="center">
	 *            Parameter
	 *            </p>
	 *            </td>
	 *            <td>
	 *            <p align="center">
	 *            Description
	 *            </p>
	 * 
	 * 
	 *            <p>
	 *            1 : forbid insert / delete
	 *            </p>
	 *            <p>
	 *            2 : forbid format change
	 *            </p>
	 *            <p>
	 *            4 : forbid content change
	 *            </p>
	 *            <p>
	 *            8 : forbid save
	 *            </p>
	 *            <p>
	 *            32: forbid save as
	 *            </p>
	 *            <p>
	 *            64: forbid print
	 *            <p>
	 *            </td><td>
	 *            <p>
	 *            16: 设置是否禁止文档标识，禁止插入，修改，删除文档标识
	 *            </p>
	 *            </td></tr>
	 *            </table>
	 */
	public boolean hasForbidden(int flag) {
		writeDebugLog("Workbook::hasForbidden(" + flag + ")");
		return mbook.hasForbidden(flag);
	}

	/**
	 * 设置打开口令，可为空
	 * 
	 * @param psw
	 *            The password of document.
	 */
	public void setOpenPassword(String psw) {
		writeDebugLog("Workbook::setOpenPassword(***)");
		// A null or empty open password first asks for confirmation. Any answer other than 0
		// returns with nothing changed. On confirmation the modify and read-only passwords are
		// cleared as well, before the open password is cleared.
		if (psw == null || psw.length() == 0) {// 清除修改口令，对话框
			if (MessageBox.prompt("q20383") != 0) {
				return;
			}
			mbook.setModifyPassword(null);
			mbook.setReadOnlyPassword(null);
		}
		mbook.setPassword(psw);
		// The document is marked modified so the new password gets written on the next save. The
		// other password setters do the same.
		mbook.setChanged(true);
	}

	/**
	 * return true if current workbook has open password
	 * 
	 * @return
	 */
	public boolean hasOpenPassword() {
		writeDebugLog("Workbook::hasOpenPassword");
		return mbook.hasOpenPassword();
	}

	/**
	 * 设置修改口令
	 * 
	 * @param psw
	 *            修改口令
	 */
	public void setModifyPassword(String psw) {
		writeDebugLog("Workbook::setModifyPassword(***)");
		mbook.setModifyPassword(psw);
		mbook.setChanged(true);

	}

	/**
	 * return true if current workbook has modify password
	 * 
	 * @return
	 */
	public boolean hasModifyPassword() {
		writeDebugLog("Workbook::hasModifyPassword");
		return mbook.hasModifyPassword();
	}

	/**
	 * 设置只读口令
	 * 
	 * @param psw
	 *            The password of document.
	 */
	public void setReadOnlyPassword(String psw) {
		writeDebugLog("Workbook::setReadOnlyPassword(***)");
		mbook.setReadOnlyPassword(psw);
		mbook.setChanged(true);
	}

	/**
	 * return true if current document/workbook has readonly password
	 * 
	 * @return
	 */
	public boolean hasReadOnlyPassword() {
		writeDebugLog("Workbook::hasReadOnlyPassword");
		return mbook.hasReadOnlyPassword();
	}

	/**
	 * 返回多个封装电子印章的Vector对象
	 */
	public java.util.Vector getAllECerts() {
		writeDebugLog("Workbook::getAllECerts");
		// A null vector gives an empty one. Every element must be a Dispatch, since each is cast
		// while being wrapped in an ECert.
		Vector v = mbook.getSignatures();
		Vector temp = new Vector();
		if (v == null)
			return temp;
		for (int i = 0; i < v.size(); i++) {
			ECert certs = new ECert(this.getApplication(), this, (Dispatch) v.get(i));
			temp.add(certs);
		}
		return temp;
	}

	/**
	 * 返回电子印章完整性
	 */
	public boolean isIntegrality() {
		writeDebugLog("Workbook::isIntegrality");
		return mbook.isIntegrality();
	}

	/**
	 * Allows you to set the other customize informations.
	 * 
	 * @param otherName
	 *            other informations
	 * @param otherValue
	 *            content of these informatios
	 */
	public void setOtherInfo(Object otherName, Object otherValue) {
		writeDebugLog("Workbook::setOtherInfo(" + otherName + "," + otherValue + ")");
		mbook.putUserData(otherName, otherValue);
	}

	/**
	 * 返回当前操作产品类型；未识别的文件类型原样返回
	 * 
	 * @return 类型
	 */
	public int getType() {
		// -1 means there is no path. Detected codes are mapped to product types, e.g. 4, 5 or 6
		// give 1 and 27 gives 6. Codes not listed are returned unchanged.
		int prodType = -1;
		String name = getAbsolutePath();
		if (name != null) {
			prodType = DocumentFileKit.detectFileFormat(new File(name));
			switch (prodType) {
			case 2:
				prodType = 0;
				break;
			case 4:
			case 5:
			case 6:
				prodType = 1;
				break;
			case 7:
				prodType = 4;
				break;
			case 13:
				prodType = 3;
				break;
			case 27:
			case 28:
			case 29:
				prodType = 6;
				break;
			case 31:
			case 32:
			case 33:
			case 34:
				prodType = 7;
				break;
			case 38:
				prodType = 8;
				break;
			default:
				break;
			}
		}
		return prodType;
	}

	/**
	 * 设置web属性；设置权限属性("webPermission")时同时更新禁止操作状态
	 * 
	 * @param key
	 * @param value
	 */
	public void setWebInfo(Object key, Object value) {
		writeDebugLog("Workbook::setWebInfo(" + key + "," + value + ")");
		mbook.setWebInfo(key, value);
		// Only the "webPermission" key re-derives the forbidden flags. Calling equals on the
		// literal keeps a null key harmless.
		if ("webPermission".equals(key)) {
			checkForbidden();
		}
	}

	/**
	 * 发布专用,设置权限属性 (只读状态:禁用插入(1) 禁用保存(8) 禁用另存为(32) 禁用打印(64))
	 */
	private void checkForbidden() {
		Document2 mDoc2 = getBinder();
		// When permissions are controlled, the allowed pair picks the flags. With neither save nor
		// edit allowed, all seven flags are set. With save only, all except 8 are set. With edit
		// only, 2, 8, 32, 64 and 16 are set, so insert/delete (1) and content (4) stay allowed.
		// With both allowed, only save-as (32) is set. This method only sets flags to true and
		// clears none of them.
		if (mDoc2.getSettings().isPermissionControlled()) {
			if (mDoc2.getSettings().isSaveAllowed() == false && mDoc2.getSettings().isEditAllowed() == false) {
				// 禁止插入,删除,格式。保存、另存为、打印
				mDoc2.getSettings().setRestricted(true);
				mDoc2.setForbiddenType(1, true);
				mDoc2.setForbiddenType(2, true);
				mDoc2.setForbiddenType(4, true);
				mDoc2.setForbiddenType(8, true);
				mDoc2.setForbiddenType(32, true);
				mDoc2.setForbiddenType(64, true);
				mDoc2.setForbiddenType(16, true);

			} else if (mDoc2.getSettings().isSaveAllowed() && mDoc2.getSettings().isEditAllowed() == false) {
				// 禁用插入、删除、格式、另存为、打印
				mDoc2.getSettings().setRestricted(true);
				mDoc2.setForbiddenType(1, true);
				mDoc2.setForbiddenType(2, true);
				mDoc2.setForbiddenType(4, true);
				mDoc2.setForbiddenType(32, true);
				mDoc2.setForbiddenType(64, true);
				mDoc2.setForbiddenType(16, true);
			} else if (mDoc2.getSettings().isSaveAllowed() == false && mDoc2.getSettings().isEditAllowed()) {
				// 禁用格式化、禁用保存、禁用另存为、打印
				mDoc2.getSettings().setRestricted(true);
				mDoc2.setForbiddenType(2, true);
				mDoc2.setForbiddenType(8, true);
				mDoc2.setForbiddenType(32, true);
				mDoc2.setForbiddenType(64, true);
				mDoc2.setForbiddenType(16, true);
			} else if (mDoc2.getSettings().isSaveAllowed() == true && mDoc2.getSettings().isEditAllowed() == true) {
				mDoc2.getSettings().setRestricted(true);
				mDoc2.setForbiddenType(32, true);
			}
		} else if (mDoc2.getSettings().getWebProperties().getProperty("webPermission").endsWith("2")) {
			// 禁用插入、删除功能、禁止保存、禁用另存为、打印
			mDoc2.getSettings().setRestricted(true);
			mDoc2.setForbiddenType(1, true);
			mDoc2.setForbiddenType(2, true);
			mDoc2.setForbiddenType(4, true);
			mDoc2.setForbiddenType(8, true);
			mDoc2.setForbiddenType(32, true);
			mDoc2.setForbiddenType(64, true);
			mDoc2.setForbiddenType(16, true);

		} else {
			// 设置编辑权限属性
			AppContext2 app = mDoc2.getApp();
			if (mDoc2.getSettings().isSaveAllowed() == false) {
				app.getDocumentManager().setValue(4, 2);
				app.getDocumentManager().setValue(5, 2);
			} else {
				app.getDocumentManager().setValue(4, -3);
				app.getDocumentManager().setValue(5, -3);
			}
		}
	}

	/**
	 * 获取业务人员设置的属性
	 */
	public Object getOtherInfo(Object key) {
		writeDebugLog("Workbook::getOtherInfo(" + key + ")");
		return mbook.getUserData(key);
	}

	/**
	 * 获取发布业务属性
	 */
	public Object getWebInfo(final Object key) {
		writeDebugLog("Workbook::getWebInfo(" + key + ")");
		return mbook.getWebInfo(key);
	}

	/**
	 * This property is read-only. A reference to the
	 * <code>StandardDocDesigner</code> object for the specified document.
	 * <p>
	 * You can use the standard designer document object to return specific
	 * <code>StandardDocDesignerPart</code> objects in the form.
	 * 
	 * @return The standard designer document object for the specified document or
	 *         worksheet.
	 */
	public StandardDocDesigner getDesigner() {
		writeDebugLog("Workbook::getDesigner");
		if (designer == null)
			designer = new StandardDocDesigner(this.getApplication(), this);
		return designer;
	}

	/**
	 * 返回当前工作簿的名称
	 * 
	 * @return the name.
	 */
	public String getBookName() {
		writeDebugLog("Workbook::getBookName");
		return this.getName();
	}

	/**
	 * 返回当前工作簿的产品类型
	 * 
	 * @return
	 */
	public int getActiveProductType() {
		writeDebugLog("Workbook::getActiveProductType");
		return mbook.getVersion();
	}

	/**
	 * 从Worksheets集合中获取指定表
	 * <p>
	 * 请注意：该方法在V3中无需基于Worksheets和Worksheet进行取值提供统一接口，因此在书写宏代码时可以简化直接使用
	 * wk.setValue("A1",1);的形式，避免先取Worksheets对象，在取Worksheet对象的繁琐过程，提高代码编写及执行的效率
	 * 
	 * @param sheetname
	 *            The name of worksheet.
	 * @return The specified <code>Worksheet</code> object.
	 */
	public Worksheet getWorksheet(String sheetname) {
		writeDebugLog("Workbook::getWorksheet(" + sheetname + ")");
		Worksheets sheets = getWorksheets();
		if (sheets != null) {
			return sheets.getWorksheet(sheetname);
		} else {
			return null;
		}
	}

	/**
	 * Retrieves a specified document of a workbook from <code>Documents</code>
	 * collection.
	 * <p>
	 * 请注意：该方法在V3中无需基于Documents和Document进行取值提供统一接口，
	 * 举个简单例子：这时可以简化直接使用 wd.setValue(1000,"A1",1);的形式，的形式
	 * 避免先取Documents对象，在取Document对象的繁琐过程，提高代码编写及执行的效率
	 * <p>
	 * @param docName
	 *            The name of document to be returned.
	 * @return The document to be returned.
	 */
	public Document getDocument(String docName) {
		writeDebugLog("Workbook::getDocument(" + docName + ")");
		Documents docs = getDocuments();
		if (docs != null) {
			return docs.getDocument(docName);
		} else {
			return null;
		}
	}

	/**
	 * Retrieves a specified document of a workbook from <code>Presentations</code>
	 * collection.
	 * <p>
	 * 请注意：该方法在V3中无需基于Presentations和Presentation进行取值提供统一接口，
	 * 举个简单例子：这时可以简化直接使用 p.setValue(1000,"A1",1);的形式，避免先取Presentations对象，
	 * 在取Presentation对象的繁琐过程，提高代码编写及执行的效率
	 * <p>
	 * @param pptName
	 *            The name of presentation to be returned.
	 * @return The presentation to be returned.
	 */
	public Presentation getPresentation(String pptName) {
		writeDebugLog("Workbook::getPresentation(" + pptName + ")");
		Presentations ppts = getPresentations();
		if (ppts != null) {
			return ppts.getPresentation(pptName);
		} else {
			return null;
		}
	}

	/**
	 * 通过模板创建新文件
	 * 
	 * @param path
	 *            模板路径
	 */
	public void newTemplate(String path) {
		writeDebugLog("Workbook::newTemplate(" + path + ")");
		// This is the same as importTemplate, including the URL download and the existence check.
		this.importTemplate(path);
	}

	/**
	 * 保存当前表单配置信息。
	 * 
	 * @param path
	 *            the path of file
	 */
	public void saveWorkspace(String path) {
		writeDebugLog("Workbook::saveWorkspace(" + path + ")");
		try {
			mbook.saveWorkspace(path);
		} catch (SaveFailedException e) {
		} catch (IOException e) {
		}
	}

	public void sendMail() {
		writeDebugLog("Workbook::sendMail");
	}

	public Document2 getBinder() {
		writeDebugLog("Workbook::getBinder");
		return (Document2) mbook;
	}

	/**
	 * Enable/disable track changes in all document and spreadsheet.
	 * 
	 * @param enable
	 *            Track changes state of the current instance.
	 */
	public void setTrackChanges(boolean enable) {
		writeDebugLog("Workbook::setTrackChanges(" + enable + ")");
		this.setTrackRevision(enable);
	}

	/**
	 * Returns a <code>Names</code> collection that represents all defined names in
	 * a worksheet, including defined names for built-in criteria ranges used by
	 * advanced filters, query definitions, print areas, and so on
	 * 
	 * @return
	 */
	public Names getNames() {
		writeDebugLog("Workbook::getNames");
		// This requires getWorksheets to return a collection, i.e. productType -1 or 0.
		return getWorksheets().getNames();
	}

	/**
	 * 获取当前工作簿所有的工作表的名称
	 * 
	 * @return String[]
	 */
	public String[] getAllWorkSheetNames() {
		writeDebugLog("Workbook::getAllWorkSheetNames");
		Worksheets wt = getWorksheets();
		Worksheet[] sheets = wt.getAllWorksheets();
		String[] names = new String[sheets.length];
		for (int i = 0; i < sheets.length; i++) {
			names[i] = sheets[i].getName();
		}
		return names;
	}

	/**
	 * 获取当前工作簿中所有的工作表名称
	 * 
	 * @return String[]
	 */
	public String[] getAllWorkSheetName() {
		writeDebugLog("Workbook::getAllWorkSheetName");
		Worksheets wt = getWorksheets();
		Worksheet[] sheets = wt.getAllWorksheets();
		String[] names = new String[sheets.length];
		// This gives the same result as getAllWorkSheetNames.
		for (int i = 0; i < sheets.length; i++) {
			names[i] = sheets[i].getName();
		}
		return names;
	}

	/**
	 * 将当前文档存为标准的格式
	 * 
	 * @param path
	 *            存储路径
	 * @param type
	 *            存储格式
	 */
	public void saveAsText(String path, int type) {
		writeDebugLog("Workbook::saveAsText(" + path + "," + type + ")");
		// The type is passed on as dataFlag, so it must be 1 or 2.
		this.saveAs(path, type);
	}

	/**
	 * <p>
	 * This method is used for setting mseal data.
	 * 
	 * @param seal
	 *            Stamp object.
	 */
	public void setSealData(byte[] seal) {
		writeDebugLog("Workbook::setSealData(" + seal + ")");
		getBinder().getDispatcher(600001).dispatch(17, 1, seal);
	}

	public boolean isReadOnly() {
		writeDebugLog("Workbook::isReadOnly");
		return mbook.isReadOnly();
	}

	public void setSourceFileName(String sourceFileName) {
		writeDebugLog("Workbook::setSourceFileName(" + sourceFileName + ")");
		mbook.setSourceFileName(sourceFileName);
	}

	public String getSourceFileName() {
		writeDebugLog("Workbook::getSourceFileName");
		return mbook.getSourceFileName();
	}

	public void setAutoSave(boolean isLocal) {
		writeDebugLog("Workbook::setAutoSave(" + isLocal + ")");
		mbook.setAutoSave(isLocal);
	}

	public void setFileName(String _fileName) {
		writeDebugLog("Workbook::setFileName(" + _fileName + ")");
		mbook.setFileName(_fileName);
	}

	/**
	 * 为Applet获取流数据提供的接口，本地操作
	 * 
	 * @param fileName
	 * @return byte[] 文件转换为流的数据
	 */
	public byte[] saveAsApplet(String fileName) {
		writeDebugLog("Workbook::saveAsApplet(" + fileName + ")");
		return saveAsApplet(fileName, false);
	}

	/**
	 * 为Applet获取流数据提供的接口，本地操作
	 * 
	 * @param fileName
	 *            全路径
	 * @param isCompress
	 *            是否是加密
	 * @return byte[] 文件转换为流的数据
	 */
	public byte[] saveAsApplet(String fileName, boolean isCompress) {
		writeDebugLog("Workbook::saveAsApplet(" + fileName + "," + isCompress + ")");
		try {
			// Any failure gives null. isCompress is passed straight to exportToBytes.
			return getBinder().getApp().fileService.exportToBytes(fileName,
					getBinder(), "", 1, 1, isCompress);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 打印机检查
	 * 
	 */
	private void checkPrintError(Print print) {
		// Only error types -1 and -4 raise; every other value counts as no error.
		if (print.getErrorType() == -1) {
			throw new MacroRunException("不存在打印机！");
		} else if (print.getErrorType() == -4) {
			throw new MacroRunException("打印机无法连接！");
		} else {
			return;
		}
	}

	/**
	 * This stops in-progress editing so pending input is committed before a save or export. It
	 * relies on the application being an Application2.
	 */
	private void check() {
		((Application2) getApplication()).stopEditing();
	}

	/**
	 * 当文件中存在网络图片时，如果无法获取图片，使用此方法在宏代码中清除未获取到得网上图片
	 */
	public void checkPicture() {
		// Only product type 1 clears pictures. Spreadsheets (type 0) and other types do nothing.
		int type = books.getMApplication().getActiveView().getProductType();
		if (type == 0) {

		} else if (type == 1) {
			Documents docs = getDocuments();
			if (docs == null || docs.getCount() < 1) {
				return;
			}
			Document[] d = docs.getAllDocuments();
			for (int i = 0; i < d.length; i++) {
				d[i].getShapes().checkPicture();
			}
		}
	}

	public String[] getAbsentName() {
		return FontUtils.getAbsentFontNames(getBinder());
	}
	
	/**
	 * 在当前页插入图象扫描
	 */
	public void insertImagerScan() {
		writeDebugLog("Workbook::insertImagerScan");
		getApplication().actionPerformed(655, 1254);
	}
}
