/*
 * Exposes presentation-collection operations (create, look up, open, close, count, active
 * document) on top of the host's document manager. Most public methods pass the matching Impl
 * method's name, parameter types and arguments to invoke; each Impl logs the call and then does
 * the work. Methods that yield a Presentation first resolve a Document2 and then call
 * createPresentation. createPresentation caches wrappers in preMap, keyed by the document's first
 * CellStyle, so looking up the same document again returns the same wrapper.
 */
package vba.powerpoint;

import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import ofd.export.OfdDocument;
import app.api.office.WorkbookManager;
import engine.model.style.CellStyle;

import java.util.HashMap;
import java.util.Vector;

import vba.office.AbstractApplication;
import vba.office.COMAPIUtil;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Presentations extends OfficeBaseImpl {
	private static final short clsid = 4130;
	/**
	 * Wrapper cache keyed by a document's first CellStyle; only createPresentation writes to it,
	 * and no shown code removes entries.
	 */
	protected HashMap preMap = new HashMap();
	private transient Object result;
	/**
	 * Captured once in the constructor; open, open2, close and add3Impl use it, while other
	 * methods fetch the main control from getApplication on each call.
	 */
	private AppContext2 mainControl;
	
	public Presentations(Object app, Object parent) {
		super(app, parent);
		this.mainControl = ((AbstractApplication)app).getMainControl();
	}

	public Presentation add(int withWindow) {
		return (Presentation)invoke(this,"addImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(withWindow)});
	}

	public Presentation addImpl(int withWindow) {
		writeLog("Presentations::add(" + withWindow + ")");
		return add2(withWindow);
	}
	
	private Presentation add2(int withWindow) {
		// The new workbook is only wrapped if its style set has a non-null first style; otherwise
		// null is returned even though a workbook was created.
		Workbook2 workbook = ((AbstractApplication)getApplication()).getMainControl().getDocumentManager().newFromTemplate(2);
		if(workbook == null){
			return null;
		}
		Presentation pres = null;
		CellStyle[] styles = (workbook).getStyleSet().getAll();
		if(styles != null && styles.length > 0) {
			CellStyle cellstyle = styles[0];
			if(cellstyle != null)
				pres = createPresentation((Document2)workbook, cellstyle);
		}
		return pres;
	}

	public boolean canCheckOut(String filename) {
		return ((Boolean)invoke(this,"canCheckOutImpl",new Class[]{String.class},new Object[]{filename})).booleanValue();
	}

	/**
	 * Always answers false; checkOutImpl below only logs.
	 */
	public boolean canCheckOutImpl(String filename) {
		writeLog("Presentations::canCheckOut(" + filename + ")");
		return false;
	}

	public void checkOut(String filename) {
		invoke(this,"checkOutImpl",new Class[]{String.class},new Object[]{filename});
	}

	
	public void checkOutImpl(String filename) {
		writeLog("Presentations::checkOut(" + filename + ")");
	}

	public Presentation item(Object id) {
		return (Presentation)invoke(this,"itemImpl",new Class[]{Object.class},new Object[]{id});
	}

	public Presentation itemImpl(Object id) {
		writeLog("Presentations::item(" + id + ")");
		if(id == null) return null;
		ConfigStore docManager = ((AbstractApplication)getApplication()).getMainControl().getDocumentManager();
		if(docManager != null){
			Document2 doc = null;
			if(id instanceof Integer){
	            // Integer ids count from the end of the visible-binder list: with 3 binders, id 1
	            // picks index 2 and id 3 picks index 0, so valid ids run from 1 to the count.
	            int dc = (docManager.getVisibleBinders()).size();
	            doc = (Document2)(docManager.getVisibleBinders()).get(dc - ((Integer)id).intValue());
			}else if(id instanceof String){
				// String ids search every document, not just visible ones, checking title before
				// location for each; the first document matching either wins.
				Document2[] docs = docManager.getAll();
				for(int i = 0; i < docs.length; i++){
					if(docs[i].getTitle().equals((String)id)){
						doc = (Document2)docs[i];
						break;
					}
					if(((Document2)docs[i]).getLocation().equals((String)id)){
						doc = (Document2)docs[i];
						break;
					}
				}
			}else if(id instanceof Document2){
				// Matches by reference identity and does not break, so the last identical entry
				// found is kept.
				Vector vector = docManager.getVisibleBinders();
				for (int i = 0; i < vector.size(); i++) {
					Document2 tmpDoc = (Document2) vector.get(i);
					if (id == tmpDoc) {
						doc = tmpDoc;
					}
				}
			}
			Presentation pres = null;
			if(doc != null){
				// The wrapper key is the first style; with no styles or a null first style, null
				// is returned for a found document.
				CellStyle[] styles = (doc).getStyleSet().getAll();
				if(styles != null && styles.length > 0) {
					CellStyle cellstyle = styles[0];
					if(cellstyle != null)
						pres = createPresentation((Document2)doc, cellstyle);
				}
				return pres;
			}
			return null;
		}
		return null;
	}

	public Presentation open(String filename, int readOnly, int untitled, int withWindow) {
		// Unlike most members, this calls its Impl directly rather than through invoke.
		return openImpl(filename, readOnly, untitled, withWindow);
	}

	public Presentation openImpl(String filename, int readOnly, int untitled, int withWindow) {
		writeLog("Presentations::open(" + filename + "," + readOnly + "," + untitled +"," + withWindow + ")");
		// Each int flag becomes true when nonzero, so 1 and -1 both mean true.
		return mainControl.getDocumentManager().openPresentation(filename, readOnly != 0, untitled != 0, withWindow != 0);
	}
	
	public Presentation getActivePresentation() {
		return (Presentation)invoke(this,"getActivePresentationImpl",null,null);
	}
	
	public Presentation getActivePresentationImpl() {
		writeLog("Presentations::getActivePresentation()");
		Document2 doc = ((AbstractApplication)getApplication()).getMainControl().getDocumentManager().getCurrent();
		if(doc == null){
			return null;
		}
		Presentation pres = createPresentation(doc, (doc).getStyleSet().getAll()[0]);
		return pres;
	}

	public Presentation openOld(String filename, int readOnly, int untitled, int withWindow) {
		return (Presentation)invoke(this,"openOldImpl",new Class[]{String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE},new Object[]{filename, Integer.valueOf(readOnly), Integer.valueOf(untitled), Integer.valueOf(withWindow)});
	}

	public Presentation openOldImpl(String filename, int readOnly, int untitled, int withWindow) {
		writeLog("Presentations::openOld(" + filename + "," + readOnly + "," + untitled + "," + withWindow + ")");
		// Routes through the public open2007, which goes through invoke, with openConflictDocument
		// fixed at 0.
		return open2007(filename, readOnly, untitled, withWindow, 0);
	}

	public Presentation open2007(String filename, int readOnly, int untitled, int withWindow, int openConflictDocument) {
		return (Presentation)invoke(this,"open2007Impl",new Class[]{String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE},new Object[]{filename, Integer.valueOf(readOnly), Integer.valueOf(untitled), Integer.valueOf(withWindow), Integer.valueOf(openConflictDocument)});
	}

	public Presentation open2007Impl(String filename, int readOnly, int untitled, int withWindow, int openConflictDocument) {
		writeLog("Presentations::open2007(" + filename + "," + readOnly + "," + untitled + "," + withWindow + "," + openConflictDocument + ")");
		return open2(filename, readOnly, untitled, withWindow, openConflictDocument);
	}

	private Presentation open2(String filename, int readOnly,int untitled, int withWindow, int openConflictDocument) {
		Presentation pres = null;
		try{
			// message boxes stay suppressed while the file is opened
			boolean flag = MessageBox.isSilent();
			MessageBox.setSilent(true);
			// A readOnly of -1 passes 2 as the second argument; any other value passes 0.
			Document2 doc = mainControl.getDocumentManager().open(filename, readOnly == -1 ? 2 : 0, 1);
			MessageBox.setSilent(flag);
			// Unlike item and add, this indexes the first style directly, without a length check.
			if(doc != null)
				pres = createPresentation(doc, (doc).getStyleSet().getAll()[0]);
			
			// The document is registered under its id in the host registry after its wrapper is
			// built.
			if (doc != null) {
				(mainControl.getDocumentHost()).getRegistry().register(doc.getId(), doc);
			}
		} catch (Exception exception) {
            // Any exception is reported and whatever pres holds at that point is returned, null if
            // wrapping had not happened yet.
            ErrorLog.reportException(exception);
        }
		
		return pres;
	}

	public int getCount() {
		return ((Integer)invoke(this,"getCountImpl",null,null)).intValue();
	}

	public int getCountImpl() {
		writeLog("Presentations::getCount");
		return ((AbstractApplication)getApplication()).getMainControl().getDocumentManager().getCount();
	}
	
	/**
	 * Synchronized so two concurrent calls with the same style cannot both miss the cache and
	 * create separate wrappers.
	 */
	private synchronized Presentation createPresentation(Document2 doc, CellStyle cellstyle) {
		if(cellstyle == null)
			return null;

		Presentation pre_sheet = (Presentation)preMap.get(cellstyle);
		if(pre_sheet != null)
			return pre_sheet;
		
		Application app = (Application)getApplication();
		pre_sheet = new Presentation(getApplication(), this, doc, cellstyle);
		// The wrapper's ID is the creation time in milliseconds, so two wrappers made in the same
		// millisecond share an ID.
		pre_sheet.setID(System.currentTimeMillis());
		// A native handle is created only when OLE is enabled; if creation throws, the error is
		// reported and the wrapper is still cached and returned without a handle.
		if(app.getMainControl().getDocumentHost().isOleEnabled()) {
			try {
				int hWnd = COMAPIUtil.createHandle(app.getMainControl(), 2, 2, -1, app.getGlobalInfo(), pre_sheet);
				pre_sheet.setNativeHandle(hWnd);
				doc.setHandleId(hWnd);
			} catch(Exception e) {
				ErrorLog.reportException(e);
			}
		}
		preMap.put(cellstyle, pre_sheet);
		
		return pre_sheet;
	}

	public Presentation getPresentation(Workbook2 book) {
		return (Presentation)invoke(this,"getPresentationImpl",new Class[]{Workbook2.class},new Object[]{book});
	}
	
	public Presentation getPresentationImpl(Workbook2 book) {
		String bookName = book==null?"null":book.getTitle();
		if(book == null){
			return null;
		}
		// Indexes the first style directly; a null style yields null rather than a wrapper.
		CellStyle cellstyle = book.getStyleSet().getAll()[0];
		if(cellstyle != null)
			return createPresentation((Document2)book, cellstyle);
		return null;
	}

	public void close(int saveChanges) {
		invoke(this,"closeImpl",new Class[]{Integer.TYPE},new Object[]{Integer.valueOf(saveChanges)});
	}

	public void closeImpl(int saveChanges) {
		writeLog("Presentations::close(" + saveChanges + ")");
		Document2[] allDocs = mainControl.getDocumentManager().getAll();
		// saveChanges 0 closes every document without saving; -1 saves dirty documents through
		// saveChanges(true) and then closes them with close(false, true); any other value, such as
		// 1, calls close(true, true).
		boolean needSave = true;
		boolean needClose = false;
		if(saveChanges == 0) {
			needSave = false;
		}
		if(saveChanges == -1) {
			needClose = true;
		}
		for (int i = 0; i < allDocs.length; i++) {
			if (!needSave) {
				// This branch has no try, so an exception here stops the loop and leaves later
				// documents open.
				allDocs[i].close(false, true);
			}else{
				try {
					if (needClose) {
						if (allDocs[i].isDirty()) {
							allDocs[i].saveChanges(true);
						}
						allDocs[i].close(false, true);
					}else{
						allDocs[i].close(true, true);
					}
				} catch (Exception e) {
					// In the saving branches a failure is only logged, and the loop moves on to
					// the next document.
					writeLog(e);
				}
			}
		}
	}

	public Presentation add(String filename) {
		return (Presentation)invoke(this,"add3Impl",new Class[]{String.class},new Object[]{filename});
	}

	public Presentation add3Impl(String filename) {
		writeLog("Presentations::add(" + filename + ")");
		Workbook2 workbook = null;
		// True for any non-null filename; a null filename skips opening and the method returns
		// null.
		if(filename instanceof String) {
			// The name is passed through Utilities.download, and the returned local path is what
			// gets opened as a template.
			String localPath = Utilities.download(filename);
			workbook = mainControl.getDocumentManager().openTemplateAs(localPath, 2);
		}
		if(workbook == null){
			return null;
		}
		Presentation pres = null;
		CellStyle[] styles = (workbook).getStyleSet().getAll();
		if(styles != null && styles.length > 0) {
			CellStyle cellstyle = styles[0];
			if(cellstyle != null)
				pres = createPresentation((Document2)workbook, cellstyle);
		}
		return pres;
	}

	public boolean openFileFromURL(String url, String password) {
		Application app = (Application)getApplication();
		byte[] content = app.getByteArrayFromURL(url);
		return openFileFromByteArray(content, password);
	}

	public boolean openFileFromByteArray(byte[] contents, String password) {
		try {
			Application app = (Application)getApplication();
			AppContext2 context = app.getMainControl();
			if(contents != null) 
				context.putProperty("WorkbookType", OfdDocument.checkOfdBytes(contents) == 0x26 ? Integer.valueOf(8) : null);
			WorkbookManager zMgr=context.getDocumentManager();
			// An empty or missing password is replaced by the current time in milliseconds before
			// openBytes is called.
			if (password==null || password.equals("")) {
				password = String.valueOf(System.currentTimeMillis());
			}
			Workbook2 book = zMgr.openBytes((byte[])contents, password);
			// The main frame takes focus before the book is wrapped.
			app.getMainFrame().requestFocus();
			// Goes through getPresentation, so a null book or a book whose first style is null
			// gives false.
			Presentation pre_sheet = getPresentation(book);
			return pre_sheet != null;
		} catch(Exception e) {
            ErrorLog.reportException(e);
		}
		return false;
	}
	
	/**
	 * Opens a document from a URL.
	 */
	public Presentation openFromUrl(String url, String path, String type) {
		return (Presentation)invoke(this,"openFromUrlImpl",new Class[]{String.class, String.class, String.class},new Object[]{url, path, type});
	}

	public Presentation openFromUrlImpl(String url, String path, String type) {
		writeLog("Presentations::openFromUrl(" + url + "," + path + "," + type + ")");
		// The plugin performs the open; on success the result is whatever document the manager
		// then reports as current.
		boolean isSuccess = ((AbstractApplication)getApplication()).getCommonPluginObject().openFromUrl(url, path, type);
        writeLog("Presentations::openFromUrl()::value=" + isSuccess);
		if(isSuccess){
			return getActivePresentation();
		}else{
			return null;
		}
	}
}
