package application;

import application.workbooks.Workbook;

import emo.system.AppContext2;

import g.x.b.OfdExporter;

/**
 * The options of the application that macros read and set, kept in the settings of its main
 * control and in its context values.
 */
public class Options extends OfficeBaseImpl {

	/** The context value under which the field input mode is kept. */
	private static final String INPUT_MODE = "Options.inputModeForDocField";

	/** The context value: whether opening a text file asks how to read it. */
	private static final String SHOW_TEXT_DIALOG = "Options.showTextDialog";

	/** The context value: whether the start offers to recover the files of a crash. */
	private static final String SHOW_RECOVER_DIALOG = "Options.canShowRecoverDialog";

	/** The context value: whether frames can be selected while the main frame is hidden. */
	private static final String SELECT_FRAME_HIDDEN = "Options.selectFrameEnabledWhenHideMainFrame";

	private final AppContext2 mainControl;

	public Options(IApplication application, AppContext2 mainControl) {
		super(application, application);
		this.mainControl = mainControl;
	}

	/**
	 * Sets whether saving and printing run in a thread of their own.
	 */
	public void setRunInThread(boolean inThread) {
		writeDebugLog("Options::setRunInThread(" + inThread + ")");
		mainControl.getOptions().setRunInThread(inThread);
	}

	public boolean isRunInThread() {
		writeDebugLog("Options::isRunInThread");
		return mainControl.getOptions().isRunInThread();
	}

	/**
	 * Sets whether an export to OFD shows its progress dialog.
	 */
	public void setShowOFDProgressDlg(boolean show) {
		writeDebugLog("Options::setShowOFDProgressDlg(" + show + ")");
		OfdExporter.setActive(show);
	}

	public boolean isShowOFDProgressDlg() {
		writeDebugLog("Options::isShowOFDProgressDlg");
		return OfdExporter.isActive();
	}

	/**
	 * @return true when the active workbook forbids the use with the bit (2 printing, 32 saving
	 *         under another name); false with no workbook open
	 */
	public boolean hasForbidden(int right) {
		writeDebugLog("Options::hasForbidden(" + right + ")");
		Workbook workbook = getApplication().getWorkbooks().getActiveWorkbook();
		return workbook != null && workbook.hasForbidden(right);
	}

	/**
	 * Sets the name of the user, which revisions and comments carry.
	 */
	public void setUserName(String name) {
		writeDebugLog("Options::setUserName(" + name + ")");
		mainControl.getOptions().setUserName(mainControl, name);
	}

	/**
	 * Shows or hides the hidden text of the documents.
	 */
	public void showHiddenText(boolean show) {
		writeDebugLog("Options::showHiddenText(" + show + ")");
		mainControl.getOptions().setHiddenTextVisible(mainControl, show);
	}

	/**
	 * Shows or hides the marks of the bookmarks of the documents.
	 */
	public void showBookMarks(boolean show) {
		writeDebugLog("Options::showBookMarks(" + show + ")");
		mainControl.getOptions().setBookmarksVisible(mainControl, show);
	}

	/**
	 * Sets whether the hidden text of a document is printed.
	 */
	public void setPrintHideText(boolean print) {
		writeDebugLog("Options::setPrintHideText(" + print + ")");
		mainControl.getOptions().setPrintHiddenText(print);
	}

	/**
	 * @return whether typing at a document field edits the field's code rather than its result
	 */
	public boolean getInputModeForDocField() {
		writeDebugLog("Options::getInputModeForDocField");
		return Boolean.TRUE.equals(mainControl.getAttribute(INPUT_MODE));
	}

	public void setInputModeForDocField(boolean fieldInput) {
		writeDebugLog("Options::setInputModeForDocField(" + fieldInput + ")");
		mainControl.putProperty(INPUT_MODE, Boolean.valueOf(fieldInput));
	}

	/**
	 * Sets whether opening a text file asks how to read it.
	 */
	public void setShowTextDialog(boolean show) {
		writeDebugLog("Options::setShowTextDialog(" + show + ")");
		mainControl.putProperty(SHOW_TEXT_DIALOG, Boolean.valueOf(show));
	}

	/**
	 * Sets whether the start offers to recover the files left by a crash.
	 */
	public void setCanShowRecoverDialog(boolean show) {
		writeDebugLog("Options::setCanShowRecoverDialog(" + show + ")");
		mainControl.putProperty(SHOW_RECOVER_DIALOG, Boolean.valueOf(show));
	}

	/**
	 * Sets whether frames can be selected while the main frame is hidden.
	 */
	public void setSelectFrameEnabledWhenHideMainFrame(boolean enabled) {
		writeDebugLog("Options::setSelectFrameEnabledWhenHideMainFrame(" + enabled + ")");
		mainControl.putProperty(SELECT_FRAME_HIDDEN, Boolean.valueOf(enabled));
	}
}
