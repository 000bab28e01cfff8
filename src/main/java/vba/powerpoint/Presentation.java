package vba.powerpoint;

import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;

import engine.model.style.CellStyle;
import tools.office.presentation.ShowWindowCore;

import vba.office.DocumentProperties;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * One open presentation of the macro object model, over the document that holds it and the
 * presentation model of its slides.
 */
public class Presentation extends OfficeBaseImpl {

	private static final short clsid = 3010;

	private final Document2 mDoc;

	private final CellStyle mPresentation;

	private long id;

	private int nativeHandle;

	private Slides slides;

	private DocumentProperties customProperties;

	public Presentation(Object application, Object parent, Document2 doc, CellStyle presentation) {
		super(application, parent);
		mDoc = doc;
		mPresentation = presentation;
	}

	/**
	 * @return the document that holds the presentation
	 */
	public Workbook2 getMWorkbook() {
		return mDoc;
	}

	/**
	 * @return the presentation model
	 */
	public CellStyle getMPresentation() {
		return mPresentation;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public int getNativeHandle() {
		return nativeHandle;
	}

	public void setNativeHandle(int handle) {
		nativeHandle = handle;
	}

	public Slides getSlides() {
		writeLog("Presentation::getSlides");
		if (slides == null) {
			slides = new Slides(getApplication(), this, mPresentation.getSlideCollection());
		}
		return slides;
	}

	/**
	 * @return the window of the running slide show, or null when no show runs
	 */
	public SlideShowWindow getSlideShowWindow() {
		writeLog("Presentation::getSlideShowWindow");
		ShowWindowCore window = mPresentation.getEditor().getSlideShow().getShowWindow();
		return window == null ? null : new SlideShowWindow(getApplication(), this, window);
	}

	public DocumentProperties getCustomDocumentProperties() {
		writeLog("Presentation::getCustomDocumentProperties");
		if (customProperties == null) {
			customProperties = new DocumentProperties(getApplication(), this, DocumentProperties.CUSTOM);
		}
		return customProperties;
	}

	/**
	 * Saves the presentation under another name, in the file format fileFormat (below 0: the one
	 * that the name's extension gives).
	 */
	public void saveAs(String fileName, int fileFormat, int embedTrueTypeFonts) {
		writeLog("Presentation::saveAs(" + fileName + "," + fileFormat + "," + embedTrueTypeFonts + ")");
		if (fileName == null || fileName.length() == 0) {
			throw new MacroRunException("Presentation::saveAs: no file name");
		}
		try {
			if (fileFormat < 0) {
				mDoc.saveAs(fileName);
			} else {
				mDoc.saveAsType(fileName, fileFormat, 0);
			}
		} catch (Exception e) {
			throw new MacroRunException(e.getMessage());
		}
	}

	/**
	 * Prints the slides from to to (to -1 for the last), into the file printToFile when one is
	 * given; collate 0 prints the copies uncollated.
	 */
	public void printOut(int from, int to, Object printToFile, int copies, int collate) {
		writeLog("Presentation::printOut(" + from + "," + to + "," + printToFile + "," + copies + "," + collate + ")");
		String file = printToFile == null ? null : printToFile.toString();
		mDoc.print(from, to, copies, null, file != null, collate != 0, file);
	}

	public void close() {
		writeLog("Presentation::close");
		mDoc.close(false, true);
	}
}
