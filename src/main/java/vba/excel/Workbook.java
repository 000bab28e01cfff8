package vba.excel;

import emo.doors.Document2;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.Workbook2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import vba.excel.event.WorkbookListener;
import vba.office.DocumentProperties;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * One open workbook of the macro object model, over the document model that holds it: its
 * sheets, names and styles, saving, printing and protection, and the listeners of its events.
 */
public class Workbook extends OfficeBaseImpl
{
	private static final short clsid = 2040;

	/**
	 * The collection this workbook belongs to.
	 */
	final Workbooks books;

	private final Workbook2 mBook;

	/**
	 * The listeners of this workbook's events, each with the handler that the model calls.
	 */
	final LinkedHashMap<WorkbookListener, WorkbookEventHandler> workbookListener = new LinkedHashMap<WorkbookListener, WorkbookEventHandler>();

	/**
	 * The wrappers of this workbook's sheets, one a sheet model.
	 */
	private final HashMap<MWorksheet, Worksheet> sheetMap = new HashMap<MWorksheet, Worksheet>();

	private long id;

	private int nativeHandle;

	private Worksheets worksheets;

	private Sheets sheets;

	private Names names;

	private Styles styles;

	private DocumentProperties customProperties;

	public Workbook(Application application, Object parent, Workbooks books, Workbook2 book)
	{
		super(application, parent);
		this.books = books;
		this.mBook = book;
	}

	/**
	 * @return the document model of this workbook
	 */
	public Workbook2 getMWorkbook()
	{
		return mBook;
	}

	HashMap<MWorksheet, Worksheet> getSheetMap()
	{
		return sheetMap;
	}

	public long getID()
	{
		return id;
	}

	public void setID(long id)
	{
		this.id = id;
	}

	public int getNativeHandle()
	{
		return nativeHandle;
	}

	public void setNativeHandle(int handle)
	{
		nativeHandle = handle;
	}

	public String getName()
	{
		writeLog("Workbook::getName");
		return new File(getFullName()).getName();
	}

	public String getFullName()
	{
		writeLog("Workbook::getFullName");
		return mBook.getLocation();
	}

	public String getPath()
	{
		writeLog("Workbook::getPath");
		String parent = new File(getFullName()).getParent();
		return parent == null ? "" : parent;
	}

	public Worksheets getWorksheets()
	{
		writeLog("Workbook::getWorksheets");
		if (worksheets == null)
			worksheets = new Worksheets(getApplication(), this, mBook.getRowStore(), true);
		return worksheets;
	}

	public Sheets getSheets()
	{
		writeLog("Workbook::getSheets");
		if (sheets == null)
			sheets = new Sheets(getApplication(), this, mBook.getRowStore(), false);
		return sheets;
	}

	/**
	 * @return the active sheet
	 */
	public Object getActiveSheet()
	{
		writeLog("Workbook::getActiveSheet");
		return getWorksheets().getActiveSheet();
	}

	public Names getNames()
	{
		writeLog("Workbook::getNames");
		if (names == null)
			names = new Names(getApplication(), this, mBook.getNameCollection());
		return names;
	}

	public Styles getStyles()
	{
		writeLog("Workbook::getStyles");
		if (styles == null)
			styles = new Styles(getApplication(), this, mBook.getCellStyles());
		return styles;
	}

	public DocumentProperties getCustomDocumentProperties()
	{
		writeLog("Workbook::getCustomDocumentProperties");
		if (customProperties == null)
			customProperties = new DocumentProperties(getApplication(), this, DocumentProperties.CUSTOM);
		return customProperties;
	}

	public boolean isSaved()
	{
		writeLog("Workbook::isSaved");
		return !((Document2) mBook).isChanged();
	}

	public void setSaved(boolean saved)
	{
		writeLog("Workbook::setSaved(" + saved + ")");
		((Document2) mBook).setDirty(!saved);
	}

	/**
	 * Ends the editing of a cell, so that what is typed reaches the sheet before the workbook is
	 * saved, printed or protected.
	 */
	public void exitEditMode()
	{
		writeLog("Workbook::exitEditMode");
		((Application) getApplication()).getMainControl().stopEditing();
	}

	public void save()
	{
		writeLog("Workbook::save");
		exitEditMode();
		try
		{
			mBook.saveDocument();
		}
		catch (Exception e)
		{
			throw new MacroRunException(e.getMessage());
		}
	}

	public void saveAs(String fileName)
	{
		saveAs(fileName, null, null, null, null, null, -1, -1, null, null, null, null);
	}

	/**
	 * Saves the workbook under another name. fileFormat is the file type (null keeps the one the
	 * name's extension gives); a password protects the new file from opening.
	 */
	public void saveAs(String fileName, Object fileFormat, Object password, Object writeResPassword,
			Object readOnlyRecommended, Object createBackup, int accessMode, int conflictResolution,
			Object addToMru, Object textCodepage, Object textVisualLayout, Object local)
	{
		writeLog("Workbook::saveAs(" + fileName + "," + fileFormat + ")");
		if (fileName == null || fileName.length() == 0)
			throw new MacroRunException("Workbook::saveAs: no file name");
		exitEditMode();
		if (password != null)
			mBook.setPassword(password.toString());
		try
		{
			if (fileFormat instanceof Number)
				mBook.saveAsType(fileName, ((Number) fileFormat).intValue(), 0);
			else
				mBook.saveAs(fileName);
		}
		catch (IOException e)
		{
			throw new MacroRunException(e.getMessage());
		}
	}

	/**
	 * Closes the workbook. saveChanges true saves it first (under fileName when one is given),
	 * false drops the changes, null asks the user when there are any.
	 */
	public void close(Object saveChanges, Object fileName, Object routeWorkbook)
	{
		writeLog("Workbook::close(" + saveChanges + "," + fileName + "," + routeWorkbook + ")");
		if (Boolean.TRUE.equals(saveChanges))
		{
			if (fileName != null)
				saveAs(fileName.toString());
			else
				save();
		}
		else if (Boolean.FALSE.equals(saveChanges))
		{
			setSaved(true);
		}
		mBook.close(false, true);
	}

	/**
	 * Prints the pages from to to of the selected sheets, or shows them first when preview is
	 * true.
	 */
	public void printOut1(Object from, Object to, Object copies, Object preview, Object activePrinter,
			Object printToFile, Object collate, Object prToFileName)
	{
		writeLog("Workbook::printOut(" + from + "," + to + "," + copies + "," + preview + ")");
		exitEditMode();
		if (Boolean.TRUE.equals(preview))
		{
			printPreview(null);
			return;
		}
		mBook.print(intOf(from, 1), intOf(to, -1), intOf(copies, 1),
				activePrinter == null ? null : activePrinter.toString(), Boolean.TRUE.equals(printToFile),
				!Boolean.FALSE.equals(collate), prToFileName == null ? null : prToFileName.toString());
	}

	public void printPreview(Object enableChanges)
	{
		writeLog("Workbook::printPreview(" + enableChanges + ")");
		exitEditMode();
		mBook.printPreview();
	}

	/**
	 * Writes the pages from to to as a PDF (type 0) or XPS (type 1) file.
	 */
	public void exportAsFixedFormat(int type, Object filename, Object quality, Object includeDocProperties,
			Object ignorePrintAreas, Object from, Object to, Object openAfterPublish, Object fixedFormatExtClassPtr)
	{
		writeLog("Workbook::exportAsFixedFormat(" + type + "," + filename + ")");
		if (filename == null)
			throw new MacroRunException("Workbook::exportAsFixedFormat: no file name");
		exitEditMode();
		mBook.exportAsFixedFormat(filename.toString(), type, intOf(from, 1), intOf(to, -1),
				!Boolean.FALSE.equals(includeDocProperties), Boolean.TRUE.equals(ignorePrintAreas));
	}

	private static int intOf(Object o, int dflt)
	{
		return o instanceof Number ? ((Number) o).intValue() : dflt;
	}

	public boolean isProtectWindows()
	{
		writeLog("Workbook::isProtectWindows");
		return mBook.isProtectWindows();
	}

	/**
	 * Protects the workbook's structure (its sheets can't be added, moved or removed) and its
	 * windows, with a password that unprotect must give.
	 */
	public void protect(String password, boolean structure, boolean windows)
	{
		writeLog("Workbook::protect(" + structure + "," + windows + ")");
		exitEditMode();
		mBook.protect(password, structure, windows);
	}

	public void unprotect(String password)
	{
		writeLog("Workbook::unprotect");
		if (!mBook.unprotect(password))
			throw new MacroRunException("Workbook::unprotect: wrong password");
	}

	/**
	 * Adds a listener of this workbook's events, and makes the model call it.
	 */
	public void addWorkbookListener(WorkbookListener l)
	{
		writeLog("Workbook::addWorkbookListener(" + l + ")");
		if (workbookListener.containsKey(l))
			return;
		WorkbookEventHandler handler = new WorkbookEventHandler(this, l);
		workbookListener.put(l, handler);
		mBook.addSheetEventListener(handler);
	}

	public void removeWorkbookListener(WorkbookListener l)
	{
		writeLog("Workbook::removeWorkbookListener(" + l + ")");
		WorkbookEventHandler handler = workbookListener.remove(l);
		if (handler != null)
			mBook.removeSheetEventListener(handler);
	}
}
