package application;

import app.api.office.WorkbookManager;

import application.workbooks.Workbook;
import application.workbooks.workbook.Documents;
import application.workbooks.workbook.documents.Document;

import emo.doors.Binder;
import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;

import game.commonkit.DocumentFileKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import vba.office.MacroRunException;

/**
 * The workbooks open in the application, over the program's document manager. Each open
 * document is wrapped in one <code>Workbook</code>, made on first use and kept.
 */
public class Workbooks extends OfficeBaseImpl {

	private final WorkbookManager mbooks;

	/** The wrapper of each open document of the manager. */
	private final HashMap<Workbook2, Workbook> bookMap = new HashMap<Workbook2, Workbook>();

	public Workbooks(IApplication application, WorkbookManager mbooks) {
		super(application, application);
		this.mbooks = mbooks;
	}

	/**
	 * @return the main control of the application these workbooks belong to
	 */
	public AppContext2 getMApplication() {
		return getApplication().getMainControl();
	}

	/**
	 * @return the workbook in front, or null when none is open
	 */
	public Workbook getActiveWorkbook() {
		writeDebugLog("Workbooks::getActiveWorkbook");
		return getWorkbook(mbooks.getActive());
	}

	/**
	 * @return the document in front: that of the active workbook, or null when the workbook in
	 *         front is no text document
	 */
	public Document getActiveDocument() {
		writeDebugLog("Workbooks::getActiveDocument");
		Workbook book = getActiveWorkbook();
		Documents documents = book == null ? null : book.getDocuments();
		return documents == null ? null : documents.getActiveDocument();
	}

	/**
	 * @return the open workbooks
	 */
	public Workbook[] getAllWorkbooks() {
		writeDebugLog("Workbooks::getAllWorkbooks");
		Binder[] all = mbooks.getAll();
		Workbook[] books = new Workbook[all == null ? 0 : all.length];
		for (int i = 0; i < books.length; i++) {
			books[i] = getWorkbook(all[i]);
		}
		return books;
	}

	/**
	 * @return the wrapper of the open document, made on first use; null for null
	 */
	public synchronized Workbook getWorkbook(Document2 document) {
		if (document == null) {
			return null;
		}
		Workbook2 mbook = (Workbook2) document;
		Workbook book = bookMap.get(mbook);
		if (book == null) {
			book = new Workbook(getApplication(), this, mbook);
			bookMap.put(mbook, book);
		}
		return book;
	}

	/**
	 * Closes every open workbook.
	 */
	public synchronized void closeAll() {
		writeDebugLog("Workbooks::closeAll");
		mbooks.closeAll();
		bookMap.clear();
	}

	/**
	 * Opens a new workbook of the product type (0 a spreadsheet, 1 a text document, 2 a
	 * presentation) from the default template.
	 * 
	 * @return the new workbook
	 */
	public Workbook addWorkbook(int productType) {
		writeDebugLog("Workbooks::addWorkbook(" + productType + ")");
		return getWorkbook(mbooks.newFromTemplate(productType));
	}

	/**
	 * Opens the file at the path or URL (http, https or ftp; the file is fetched to the temporary
	 * folder first).
	 * 
	 * @return the opened workbook, or null when it could not be opened
	 */
	public Workbook openWorkbook(String path) {
		return openWorkbook(path, 0, 1);
	}

	/**
	 * Opens the file at the path or URL.
	 * 
	 * @param path
	 *            the file path, or an http, https or ftp URL
	 * @param mode
	 *            the open mode: 0 for editing, 2 read-only
	 * @param count
	 *            the number of windows to open it in
	 * @return the opened workbook, or null when it could not be opened
	 */
	public Workbook openWorkbook(String path, int mode, int count) {
		writeDebugLog("Workbooks::openWorkbook(" + path + "," + mode + "," + count + ")");
		if (path == null) {
			return null;
		}
		String lower = path.toLowerCase();
		try {
			if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("ftp:")) {
				path = download(path);
			} else if (!new File(path).exists()) {
				throw new MacroRunException("文件不存在: " + path);
			}
			return getWorkbook(mbooks.open(path, mode, count));
		} catch (IOException e) {
			throw new MacroRunException(e.getClass().getName() + ":" + e.getMessage());
		} catch (app.api.errors.ApiException e) {
			throw new MacroRunException(e.getClass().getName() + ":" + e.getMessage());
		}
	}

	/**
	 * Fetches the URL into the temporary folder under its own file name; https hosts are checked
	 * by the platform's verifier.
	 * 
	 * @return the path of the fetched file
	 */
	private String download(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new HTTPSHostnameVerifier(this));
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file.getPath();
	}

	/**
	 * Opens a workbook from the bytes of a file with the name.
	 * 
	 * @return the workbook, or null when the bytes could not be opened
	 */
	public Workbook createWorkbookFromByteArray(byte[] data, String fileName) {
		writeDebugLog("Workbooks::createWorkbookFromByteArray(" + fileName + ")");
		try {
			return getWorkbook(mbooks.openBytes(data, fileName));
		} catch (IOException e) {
			throw new MacroRunException(e.getClass().getName() + ":" + e.getMessage());
		}
	}

	/**
	 * The workbook saved to bytes in the file type: 0 its own form, 1 the binary form of its kind
	 * (.xls, .doc, .ppt), 2 PDF, 3 UOF, 4 RTF, 5 plain text, 6 the XML package of its kind, 7 the
	 * UOF form of its kind, 8 OFD, 9 XML; as the document manager exports it.
	 * 
	 * @return the bytes, or null when the workbook could not be saved in that type
	 */
	public byte[] getWorkbookAsByteArray(Workbook workbook, int fileType) {
		writeDebugLog("Workbooks::getWorkbookAsByteArray(" + fileType + ")");
		try {
			return mbooks.export(workbook.getMWorkbook(), fileType);
		} catch (IOException e) {
			throw new MacroRunException(e.getClass().getName() + ":" + e.getMessage());
		}
	}

	/**
	 * Opens the bytes of a file as a new workbook, which becomes the active one.
	 * 
	 * @return true when the bytes were opened
	 */
	public boolean openFromStream(byte[] data) {
		writeDebugLog("Workbooks::openFromStream");
		if (data == null || data.length == 0) {
			return false;
		}
		try {
			return mbooks.importBytes(data, 0, null) == 1;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Refuses a save of the workbook under a path that another open workbook has.
	 * 
	 * @throws MacroRunException
	 *             when another open workbook has that path
	 */
	public void compareBookName(Workbook2 mbook, String path) {
		writeDebugLog("Workbooks::compareBookName(" + path + ")");
		String target = DocumentFileKit.canonicalPathOf(new File(path));
		Binder[] all = mbooks.getAll();
		for (int i = 0; all != null && i < all.length; i++) {
			String other = all[i].getPath();
			if (all[i] != mbook && other != null
					&& DocumentFileKit.canonicalPathOf(new File(other)).equals(target)) {
				throw new MacroRunException("文件已被打开，不能覆盖: " + path);
			}
		}
	}

	/**
	 * Refuses a save of the workbook under a name that another open workbook has in the same
	 * folder, whatever the extension: the save may still append the extension of its type.
	 * 
	 * @throws MacroRunException
	 *             when another open workbook has that name
	 */
	public void compareBookNameForSave(Workbook2 mbook, String path) {
		writeDebugLog("Workbooks::compareBookNameForSave(" + path + ")");
		String target = stripExtension(DocumentFileKit.canonicalPathOf(new File(path)));
		Binder[] all = mbooks.getAll();
		for (int i = 0; all != null && i < all.length; i++) {
			String other = all[i].getPath();
			if (all[i] != mbook && other != null
					&& stripExtension(DocumentFileKit.canonicalPathOf(new File(other))).equalsIgnoreCase(target)) {
				throw new MacroRunException("文件已被打开，不能覆盖: " + path);
			}
		}
	}

	private static String stripExtension(String path) {
		int dot = path.lastIndexOf('.');
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return dot > slash ? path.substring(0, dot) : path;
	}
}
