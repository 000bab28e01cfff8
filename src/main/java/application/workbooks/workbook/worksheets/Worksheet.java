package application.workbooks.workbook.worksheets;

import application.IApplication;
import application.OfficeBaseImpl;
import application.event.WorksheetListener;
import application.workbooks.Workbook;
import application.workbooks.workbook.Worksheets;

import emo.interfaces.ss.ma.MWorksheet;

import java.util.HashMap;

import vba.office.MacroRunException;

/**
 * A worksheet of a workbook, over the program's sheet.
 */
public class Worksheet extends OfficeBaseImpl {

	private final MWorksheet msheet;

	/** The options of the protection last applied, or of the next one. */
	private ProtectProperties protectProperties;

	/** The forwarder that each listener of the worksheet is hooked to the sheet through. */
	private final HashMap<WorksheetListener, SheetChangeForwarder> listeners = new HashMap<WorksheetListener, SheetChangeForwarder>();


	public Worksheet(IApplication application, Worksheets sheets, MWorksheet sheet) {
		super(application, sheets);
		this.msheet = sheet;
	}

	/**
	 * @return the program's sheet that this worksheet wraps
	 */
	public MWorksheet getMWorksheet() {
		return msheet;
	}

	/**
	 * @return the workbook that holds the worksheet
	 */
	Workbook getWorkbook() {
		return (Workbook) ((Worksheets) getParent()).getParent();
	}

	/**
	 * Lets the listener hear the changes of the worksheet; adding a listener twice does nothing.
	 */
	public void addWorksheetListener(WorksheetListener listener) {
		writeDebugLog("Worksheet::addWorksheetListener(" + listener + ")");
		if (listeners.containsKey(listener)) {
			return;
		}
		SheetChangeForwarder forwarder = new SheetChangeForwarder(this, listener);
		listeners.put(listener, forwarder);
		msheet.addWorksheetListener(forwarder);
	}

	/**
	 * Stops the listener hearing the changes of the worksheet.
	 */
	public void removeWorksheetListener(WorksheetListener listener) {
		writeDebugLog("Worksheet::removeWorksheetListener(" + listener + ")");
		SheetChangeForwarder forwarder = listeners.remove(listener);
		if (forwarder != null) {
			msheet.removeWorksheetListener(forwarder);
		}
	}

	/**
	 * @return the name of the worksheet, as its tab shows it
	 */
	public String getName() {
		writeDebugLog("Worksheet::getName");
		return msheet.getName();
	}

	/**
	 * @return true when the worksheet is a chart sheet
	 */
	public boolean isWorksheetChart() {
		writeDebugLog("Worksheet::isWorksheetChart");
		return msheet.getSheetChartFlag();
	}

	/**
	 * Selects the range given in A1 form, such as "A1" or "B2:C5".
	 */
	public void select(String range) {
		writeDebugLog("Worksheet::select(" + range + ")");
		msheet.select(range);
	}

	/**
	 * @return the options of the worksheet's protection, to change and hand to protect
	 */
	public ProtectProperties getProtectProperties() {
		writeDebugLog("Worksheet::getProtectProperties");
		if (protectProperties == null) {
			protectProperties = new ProtectProperties();
		}
		return protectProperties;
	}

	/**
	 * Protects the worksheet with the password and the options.
	 */
	public void protect(String password, ProtectProperties properties) {
		writeDebugLog("Worksheet::protect(" + properties + ")");
		if (properties != null) {
			protectProperties = properties;
		}
		msheet.protect(getProtectProperties().getSelectionStyle(), password);
	}

	/**
	 * Lifts a protection set with no password.
	 * 
	 * @throws MacroRunException
	 *             when the worksheet is protected with a password
	 */
	public void unprotect() {
		writeDebugLog("Worksheet::unprotect");
		if (!msheet.unProtect("")) {
			throw new MacroRunException("工作表受密码保护");
		}
	}
}
