/*
 * Wraps an IApplication office engine and an OfficeBean host behind the IWebOffice2006 operations
 * a web page calls. Callers first set app and bean (through the constructor, setApp and
 * setOffice), then session fields such as WebUrl, FileName and UserName through setters. Most
 * operations then look up the active workbook and its active document through app and act on them.
 * Server traffic takes three routes: HttpMessage requests with an "action" property and a
 * serialized DocumentObject body, raw URLConnection posts split into 1 MB chunks or pages through
 * query parameters, and hand-built multipart POST bodies. Temporary files go to the configured
 * local storage, to folders under user.home, or to the path from getDownPath.
 */
package applets.goldgrid;

import applets.common.DocumentObject;
import applets.loader.HttpMessage;
import applets.loader.IOUtils;
import applets.loader.OfficeBean;
import applets.loader.OfficeConfig;

import application.Application2;
import application.IApplication;
import application.commandbars.CommandBar;
import application.commandbars.CommandBarControl;
import application.util.Macro;
import application.util.Utilities;
import application.windows.Window;
import application.workbooks.Workbook;
import application.workbooks.workbook.Documents;
import application.workbooks.workbook.Worksheets;
import application.workbooks.workbook.documents.ActiveDocument;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.DocumentField;
import application.workbooks.workbook.documents.document.TextRange;
import application.workbooks.workbook.documents.document.WpPageSetup;
import application.workbooks.workbook.documents.document.barcode.Barcode;
import application.workbooks.workbook.documents.document.bookmarks.BookMark;
import application.workbooks.workbook.documents.document.section.BaseText;
import application.workbooks.workbook.documents.document.section.PageNumber;
import application.workbooks.workbook.documents.document.section.PageNumbers;
import application.workbooks.workbook.documents.document.styles.Style;
import application.workbooks.workbook.documents.document.wpshapes.WpShape;
import application.workbooks.workbook.print.Print;
import application.workbooks.workbook.shapes.Shape;
import application.workbooks.workbook.style.fill.FillAttribute;
import application.workbooks.workbook.style.fill.WaterMarkAttribute;
import application.workbooks.workbook.style.font.FontAttribute;
import application.workbooks.workbook.style.hyperlink.Hyperlink;
import application.workbooks.workbook.style.paragraph.ParagraphAttribute;
import application.workbooks.workbook.tables.Cell;
import application.workbooks.workbook.tables.Rows;
import application.workbooks.workbook.tables.Table;
import application.workbooks.workbook.tables.TableAttribute;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import seal.Javacall;


/**
 * WebOffice Applet 内部实现
 */
public class GoldgridWeboffice2006 implements IWebOffice2006 {
	/**
	 * The office engine behind nearly every operation. The no-argument constructor leaves it null,
	 * so setApp must run before any document, dialog or toolbar method is called.
	 */
	public IApplication app;
	/**
	 * The host bean. It is registered as a workbook listener, is told through
	 * officeActions.fireOfficeChange before workbooks are created or opened, owns the open, save
	 * and review actions, and supplies the user UUID and the page window for script calls.
	 */
	public OfficeBean bean;
	/**
	 * Read by trusEncrypt and trusDecrypt right after LoginDialog is shown with this object. A
	 * null or blank value makes them return null without trying to log in. Nothing in this class
	 * assigns it.
	 */
	public String ckeypassowrd;
	// Applet 参数
	public String WebUrl; // 上传服务器URL
	public String ServiceUrl; // 服务器基础路径
	public String RecordID; // 信息ID
	public String FileName; // 文件名
	public String ExtParam; // 表单参数
	public boolean ClearPages; // 清除痕迹标志
	public boolean Compressed; // 是否传送压缩文件
	public int MaxFileSize; // 文件保存大小
	public String UserName; // 用户名称
	/**
	 * Stays null until setPenColor receives a well-formed "#rrggbb" string.
	 */
	public Color PenColor; // 笔的颜色
	/**
	 * Holds the mapped value 3 to 7 from setPenWidth, or 0 when no valid code has been set.
	 */
	public int PenWidth; // 线宽
	/**
	 * Changes only when setPrint receives "0" or "1". Any other input leaves the previous value.
	 */
	public boolean Print; // 是否可以打印
	public boolean ToolsSpace; // 是否显示空工具栏

	public boolean ShowUsers; // 是否显示用户
	public int EditType;
	public Integer ShowToolBar;
	/**
	 * WebSaveAsHtml reads this field. A value of 0 forces its extension to ".html".
	 */
	public int ShowType;
	public Boolean Modify;
	public String CopyType;
	public String ShowMenu;
	public String Language;
	public int Zoom;
	public int EnablePrint;
	public int WindowStatus;
	public int Pages;
	public String Cpation;
	public Object WebObject;
	public String ShowWindow;
	public boolean ShowAllUsers;
	/**
	 * Created on the first trusEncrypt or trusDecrypt call and reused by every later call.
	 */
	public Javacall javacall = null;

	/**
	 * Leaves app and bean null. Only a caller that then calls setApp and setOffice gets a usable
	 * object.
	 */
	public GoldgridWeboffice2006() {
		init();
	}

	public GoldgridWeboffice2006(IApplication app) {
		this.app = app;
		init();
	}

	private void init() {
	}

	@Override
	public IApplication getApp() {
		return app;
	}

	@Override
	public void setApp(IApplication app) {
		this.app = app;
	}

	@Override
	public String getFileName() {
		return FileName;
	}

	@Override
	public void setFileName(String fileName) {
		FileName = fileName;
	}

	@Override
	public String getWebUrl() {
		return WebUrl;
	}

	@Override
	public void setWebUrl(String webUrl) {
		WebUrl = webUrl;
	}

	@Override
	public String getServiceUrl() {
		return ServiceUrl;
	}

	@Override
	public void setServiceUrl(String serviceUrl) {
		ServiceUrl = serviceUrl;
	}

	@Override
	public String getRecordID() {
		return RecordID;
	}

	@Override
	public void setRecordID(String recordID) {
		RecordID = recordID;
	}

	@Override
	public String getExtParam() {
		return ExtParam;
	}

	@Override
	public void setExtParam(String extParam) {
		ExtParam = extParam;
	}

	@Override
	public boolean getClearPages() {
		return ClearPages;
	}

	@Override
	public void setClearPages(boolean clearPages) {
		ClearPages = clearPages;
	}

	@Override
	public boolean getCompressed() {
		return Compressed;
	}

	@Override
	public void setCompressed(boolean compressed) {
		Compressed = compressed;
	}

	@Override
	public int getMaxFileSize() {
		return MaxFileSize;
	}

	@Override
	public void setMaxFileSize(int maxFileSize) {
		MaxFileSize = maxFileSize;
	}

	@Override
	public boolean CreateFile() {
		// Asks the engine for a new workbook of type 1 and registers bean as its listener, so the
		// host receives that workbook's events. Returns true when the engine handed back a
		// workbook.
		Workbook workbook = app.getWorkbooks().addWorkbook(1);
		workbook.addWorkbookListener(bean);
		if (workbook != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fetches FileName from the server at WebUrl, writes the bytes to a file of the same name in
	 * local storage (replacing any earlier copy), and opens that file in the engine. Any Throwable
	 * along the way is printed, and false is returned.
	 */
	@Override
	public boolean WebOpen() {
		InputStream in = null;
		try {
			URL url = new URL(WebUrl);
			HttpMessage hm = new HttpMessage(url);
			Properties req = new Properties();
			req.put("action", "commandRetrieveFile");
			String filename = this.FileName;
			req.put("fileName", filename);
			req.put("localFlag", "False");
			in = hm.sendGetMessage(req);
			// Goes through the class-filtering reader, so a response holding anything other than a
			// DocumentObject built from the allowed types fails here. The failure is caught below
			// and the method returns false.
			DocumentObject dobj = readDocumentObject(in);

			// Only builds the path. The FileOutputStream below creates the file or truncates an
			// existing one.
			File src_file = this.createTempFile(filename);
			FileOutputStream fos2 = new FileOutputStream(src_file);
			fos2.write(dobj.data);
			fos2.flush();
			fos2.close();

			// The workbook is opened from the absolute path of the file just written and closed,
			// so the engine reads the complete downloaded bytes.
			app.getWorkbooks().openWorkbook(src_file.getAbsolutePath());

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Resolves fileName against OfficeConfig.getDocumentsLocalStorage() without touching the disk.
	 * A name containing separators points into a subfolder of that storage.
	 */
	private File createTempFile(String fileName) {
		File file = new File(OfficeConfig.getDocumentsLocalStorage(), fileName);
		return file;
	}

	/**
	 * Deserializes exactly one object and casts it to DocumentObject. The resolveClass override
	 * decides which classes may be loaded. Any other class name throws InvalidClassException
	 * before that class is resolved. The stream is left open for the caller.
	 */
	private static DocumentObject readDocumentObject(InputStream in)
			throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// The length-2 test with a leading '[' admits only primitive array descriptors
				// such as "[B" for byte[]. Object arrays like "[Ljava.lang.String;" are longer and
				// are rejected, as is any class not named in the list.
				if (name.equals(DocumentObject.class.getName())
						|| (name.length() == 2 && name.charAt(0) == '[')
						|| name.equals("java.lang.String")
						|| name.equals("java.lang.Number")
						|| name.equals("java.lang.Integer")
						|| name.equals("java.lang.Long")
						|| name.equals("java.lang.Short")
						|| name.equals("java.lang.Byte")
						|| name.equals("java.lang.Double")
						|| name.equals("java.lang.Float")
						|| name.equals("java.lang.Boolean")
						|| name.equals("java.lang.Character")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "unexpected class");
			}
		};
		// A top-level object that passes the filter but is not a DocumentObject, such as a plain
		// String, fails this cast with ClassCastException.
		return (DocumentObject) ois.readObject();
	}

	/**
	 * Builds "c:/webtest/" followed by fileName and hands the path to createTestFileByPath.
	 */
	private File createTestFile(String fileName) {
		String dir = "c:/webtest";
		dir += "/" + fileName;

		return createTestFileByPath(dir);
	}

	/**
	 * Creates missing parent folders and an empty file only when the path does not exist yet. An
	 * existing file is returned untouched. Any exception is printed, and the method returns null.
	 */
	private File createTestFileByPath(String path) {
		File file = null;
		try {
			file = new File(path);
			if (!file.exists()) {
				// For a bare name like "a.doc", getParentFile returns null. The exception this
				// raises is caught, and the method returns null.
				file.getParentFile().mkdirs();
				file.createNewFile();

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/**
	 * Uploads without accepting revisions first.
	 */
	@Override
	public boolean WebSave() {
		return this.WebSave(false);
	}
	
	/**
	 * Saves the active workbook to a local file, then uploads it. For FileName "docs/a.doc" the
	 * local and uploaded name is "保存－a.doc". When isValied is true, all revisions are accepted
	 * before the save, so the uploaded copy has them merged. For a word-processing document, undo
	 * then restores the revisions on screen.
	 */
	@Override
	public boolean WebSave(boolean isValied) {
		String localFileName = this.FileName;
		// Only '/' is treated as a separator. "C:\x\a.doc" keeps its whole text and becomes
		// "保存－C:\x\a.doc".
		int pos = this.FileName.lastIndexOf('/');
		if (pos >= 0) {
			localFileName = this.FileName.substring(pos + 1);
		}
		localFileName = "保存－" + localFileName;
		byte[] data = null;
		InputStream in = null;
		Document doc = null;
		Worksheets worksheets = null;
		try {
			// Revisions are accepted in the active document when there is one, otherwise in the
			// worksheets. Only the document branch is undone later.
			if (isValied == true) {
				Workbook workbook = app.getWorkbooks().getActiveWorkbook();
				if (workbook != null) {
					doc = workbook.getDocuments().getActiveDocument();
					worksheets = workbook.getWorksheets();
				}
				if (doc != null) {
					doc.acceptAllRevision();
				} else if (worksheets != null) {
					worksheets.acceptAllRevision(true);
				}
			}
			// getData returns null on any failure. That null is the only failure signal here, and
			// it leads to the failure alert.
			data = getData(localFileName);
			if (data == null) {
				this.Alert("文档保存失败");
				return false;
			}
			// undo runs only after getData has written the file, so the saved bytes keep the
			// accepted revisions while the editor goes back to showing them.
			if (isValied == true && doc != null) {
				doc.undo();
			}
			URL url = new URL(WebUrl);
			HttpMessage hm = new HttpMessage(url);
			Properties req = new Properties();
			req.put("action", "commandUploadFile");
			req.put("fileName", localFileName);
			req.put("localFlag", "False");

			DocumentObject dobj = new DocumentObject();
			dobj.data = data;

			// The byte array travels inside a serialized DocumentObject with the action and file
			// name as request properties. The server's reply is not examined; reaching the next
			// line counts as success.
			hm.sendPostMessage(dobj, req);
			this.Alert("文档保存成功");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			this.Alert("文档保存失败");
			return false;
		}
	}

	/**
	 * Saves the active workbook under fileName in local storage and reads the file back in 8 KB
	 * steps. Returns null when any step throws, which WebSave and WebSaveAsHtml treat as failure.
	 */
	private byte[] getData(String fileName) {
		File file = null;
		byte[] data = null;
		try {
			file = this.createTempFile(fileName);
			// The empty file is created before saveAs, so the path exists when the engine writes
			// over it.
			file.createNewFile();

			app.getWorkbooks().getActiveWorkbook()
					.saveAs(file.getAbsolutePath());

			InputStream in = new FileInputStream(file);
			data = IOUtils.readStream(in, 1024 * 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void WebFastSave() {

	}

	/**
	 * Returns true whatever saveAs(true) does. The outcome is not checked.
	 */
	@Override
	public boolean WebSaveLocalFile() {
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		workbook.saveAs(true);
		return true;
	}

	/**
	 * Normalizes backslashes and records the path as FileName, so a later WebSave uploads under
	 * its last segment. For example, "C:\docs\a.doc" becomes "C:/docs/a.doc", and WebSave then
	 * uploads "保存－a.doc".
	 */
	@Override
	public boolean WebSaveLocalFile(String pathName) {
		if (pathName == null) {
			this.Alert("文件名不存在");
			return false;
		}

		// String.replace swaps every backslash, not only the first.
		String path = pathName.replace("\\", "/");

		this.setFileName(path);
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		workbook.saveAs(path);
		return true;
	}

	/**
	 * Passes whatever the open dialog returns to the path overload. A null result is alerted
	 * there, and false is returned.
	 */
	@Override
	public boolean WebOpenLocalFile() {
		String path = app.getDialogs().showOpenDialog();

		return this.WebOpenLocalFile(path);
	}

	/**
	 * Returns true once openWorkbook has been called. The engine's result is not inspected.
	 */
	@Override
	public boolean WebOpenLocalFile(String pathName) {
		if (pathName == null) {
			this.Alert("文件名不存在,打开失败！");
			return false;
		}

		String path = pathName.replace("\\", "/");
		app.getWorkbooks().openWorkbook(path);
		return true;
	}

	@Override
	public String WebSaveLocalDialog() {
		return app.getDialogs().showSaveDialog();

	}

	@Override
	public String WebOpenLocalDialog() {
		return app.getDialogs().showOpenDialog();
	}

	@Override
	public void WebOpenVersion() {
	}

	@Override
	public void WebSaveVersion() {
	}

	@Override
	public void WebSaveVersion(boolean isDeleteAll) {

	}

	@Override
	public void WebSaveVersionByFileID() {

	}

	@Override
	public void WebSaveVersionByFileID(boolean isDeleteAll) {
	}

	/**
	 * Saves a copy next to FileName's base name and uploads it with action commandSaveHtml. When
	 * ShowType is 0, the extension is forced to ".html". Otherwise ".gif" also becomes ".html". So
	 * ".jpg" is the only extension that renders an image, and any other extension is saved through
	 * getData under that name.
	 */
	@Override
	public void WebSaveAsHtml(String ext) {
		boolean isDoc = getShowType() == 0 ? true : false;
		if (isDoc) {
			ext = ".html";
		} else if (ext.equalsIgnoreCase(".gif")) {
			ext = ".html";
		}
		String localFileName = this.FileName;
		// Cuts at the first dot, not the last. "report.v2.doc" with ".html" gives "report.html",
		// and "a.b/c.doc" gives "a.html". A name with no dot gets the extension appended.
		int pos = localFileName.indexOf('.');
		if (pos >= 0) {
			localFileName = localFileName.substring(0, pos) + ext;
		} else {
			localFileName += ext;
		}
		byte[] data = null;
		InputStream in = null;
		try {

			// ".jpg" goes through getData2, which renders the active document as a single JPEG.
			// Any other extension goes through getData, which saves the workbook under the new
			// name.
			if (ext.equalsIgnoreCase(".jpg")) {
				data = getData2(localFileName, ext);
			} else if (ext.equalsIgnoreCase(".gif")) {

			} else {
				data = getData(localFileName);
			}
			if (data == null) {
				this.Alert("文档保存失败");
				return;
			}
			URL url = new URL(WebUrl);
			HttpMessage hm = new HttpMessage(url);
			Properties req = new Properties();
			req.put("action", "commandSaveHtml");
			req.put("fileName", localFileName);
			req.put("localFlag", "False");

			DocumentObject dobj = new DocumentObject();
			dobj.data = data;

			hm.sendPostMessage(dobj, req);
			this.Alert("文档保存成功");
		} catch (Throwable e) {
			e.printStackTrace();
			this.Alert("文档保存失败");
		}
	}

	/**
	 * Prepares an empty file at the .jpg path and asks the active document to render one JPEG.
	 * Returns null when there is no active document, and the empty file is left in place.
	 */
	private byte[] getData2(String fileName, String ext) {
		File file = null;
		byte[] data = null;
		try {
			Document doc = null;
			Workbook workbook = app.getWorkbooks().getActiveWorkbook();
			if (workbook != null) {
				doc = workbook.getDocuments().getActiveDocument();
			}
			file = this.createTempFile(fileName);
			file.createNewFile();
			if (doc == null) {
				return null;
			}
			String fileStr = file.getAbsolutePath();

			// The converter gets the path without its extension, for example ".../report" for
			// ".../report.jpg". The bytes are then read from the full .jpg path.
			doc.convertToOneJPEG(fileStr.substring(0, fileStr.lastIndexOf('.')));
			InputStream in = new FileInputStream(file);
			data = IOUtils.readStream(in, 1024 * 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public String WebGetMsgByName(String name) {
		return "";
	}

	@Override
	public void WebSetMsgByName(String name, String msg) {
	}

	@Override
	public void WebClearMessage() {
	}

	@Override
	public void WebSendMessage() {
	}

	@Override
	public void WebOpenPicture() {
	}

	/**
	 * The local target is always c:/webtest/WebDownLoadFile.doc. The first step copies a fixed
	 * document from ServiceUrl when that URL starts with http or ftp. The second step treats
	 * ServerFileName as the HttpMessage endpoint, retrieves FileName through it, and overwrites
	 * the same file. When both steps succeed, the second one wins.
	 */
	@Override
	public void WebDownLoadFile(String ServerFileName, String LocalFileName) {
		String dir = "c:/webtest";
		String LocalFileName2 = dir + "/WebDownLoadFile.doc";
		try {
			String service = this.ServiceUrl;
			if (service.toLowerCase().startsWith("http")
					|| service.toLowerCase().startsWith("ftp")) {
				String urlstr = service + "/document/Down测试文件.doc";
				this.downloadFile(urlstr, LocalFileName2);
			}
		} catch (Exception e) {
		}
		InputStream in = null;
		// Uses the same commandRetrieveFile request and class-filtered read as WebOpen, but does
		// not open the result in the engine.
		try {
			String filename = this.FileName;
			URL url = new URL(ServerFileName);
			HttpMessage hm = new HttpMessage(url);
			Properties req = new Properties();
			req.put("action", "commandRetrieveFile");
			req.put("fileName", filename);
			req.put("localFlag", "False");
			in = hm.sendGetMessage(req);
			DocumentObject dobj = readDocumentObject(in);
			File src_file = new File(LocalFileName2);
			FileOutputStream fos2 = new FileOutputStream(src_file);
			fos2.write(dobj.data);
			fos2.flush();
			fos2.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the URL body into filePath, creating or truncating the file. Returns true when the
	 * stream ends and false on any exception.
	 */
	public boolean downloadFile(String urlStr, String filePath) {

		File file = null;

		try {

			InputStream in = new URL(urlStr).openConnection().getInputStream();

			file = new File(filePath);

			FileOutputStream fout = new FileOutputStream(file);

			byte[] buf = new byte[1];

			// With a one-byte buffer, read returns 1 or -1. The loop therefore ends exactly at end
			// of stream and writes one byte per call.
			while (in.read(buf) > 0)

				fout.write(buf);

			in.close();

			fout.close();

			return true;
		} catch (Exception e) {

			return false;

		}
	}

	/**
	 * Both names are fixed. It retrieves a fixed server file through WebUrl with
	 * commandRetrieveFile and writes it to c:/webtest/WebGetFile.doc, overwriting any earlier
	 * copy. Failures are only printed.
	 */
	@Override
	public void WebGetFile(String ServerFileName, String LocalFileName) {
		String LocalFileName2 = "c:/webtest/WebGetFile.doc";
		String ServerFileName2 = "下载测试文件.doc";		
		InputStream in = null;
		try {			
			URL url = new URL(this.WebUrl);
			HttpMessage hm = new HttpMessage(url);
			Properties req = new Properties();
			req.put("action", "commandRetrieveFile");
			req.put("fileName", ServerFileName2);
			req.put("localFlag", "False");
			in = hm.sendGetMessage(req);
			DocumentObject dobj = readDocumentObject(in);
			File src_file = new File(LocalFileName2);
			FileOutputStream fos2 = new FileOutputStream(src_file);
			fos2.write(dobj.data);
			fos2.flush();
			fos2.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the fixed local file c:/webtest/测试文件.doc and uploads it with commandUploadFile under a
	 * fixed server name. A missing local file throws FileNotFoundException, which is printed.
	 */
	@Override
	public void WebPutFile(String ServerFileName, String LocalFileName) {
		String ServerFileName2 = "c:/webtest/测试文件.doc";
		String LocalFileName2 = "保存测试文件WebPutFile.doc";
		File file = null;
		InputStream in = null;
		try {
			file = new File(ServerFileName2);
			in = new FileInputStream(file);
			byte[] data = IOUtils.readStream(in, 1024 * 8);
			URL url = new URL(this.WebUrl);
			HttpMessage hm = new HttpMessage(url);
			Properties req = new Properties();
			req.put("action", "commandUploadFile");
			req.put("fileName", LocalFileName2);
			req.put("localFlag", "False");
			DocumentObject dobj = new DocumentObject();
			dobj.data = data;
			hm.sendPostMessage(dobj, req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes the file at Path. File.delete removes a directory only when it is empty, and it
	 * returns quietly when nothing was deleted.
	 */
	@Override
	public void WebDelFile(String Path, String FileName) {
		if (Path == null) {
			return;
		}
		File filePath = new File(Path);
		if (filePath.exists()) {
			filePath.delete();
		}
	}

	/**
	 * mkdirs creates the missing parents. The result comes from isDirectory, so a folder that
	 * already existed also yields true. The alert is shown in every case.
	 */
	@Override
	public boolean WebMkDirectory(String Path) {

		File file = new File(Path);
		file.mkdirs();

		boolean b = false;
		b = file.isDirectory();
		this.Alert("已创建目录：" + Path);
		return b;
	}

	/**
	 * File.delete removes only an empty directory. True is returned and the alert is shown even
	 * when nothing was removed.
	 */
	@Override
	public boolean WebRmDirectory(String Path) {

		File file = new File(Path);

		if (file.isDirectory()) {
			file.delete();
		}
		this.Alert("已删除目录：" + Path);
		return true;
	}

	/**
	 * Tests the fixed path c:/webtest/测试文件6.doc, alerts a message naming that path, and returns
	 * whether it exists.
	 */
	@Override
	public boolean WebFileExists(String Path) {
		String msg = "";
		String LocalFileName2 = "c:/webtest/测试文件6.doc";
		boolean b = false;
		File file = new File(LocalFileName2);
		if (file.exists()) {
			msg = " 文件存在。";
			b = true;
		} else {
			msg = " 文件不存在。";
		}
		msg = LocalFileName2 + msg;
		this.Alert(msg);
		return b;
	}

	/**
	 * Reports the length of the fixed file c:/webtest/测试文件.doc through an alert. Returns 0 when it
	 * is missing or when reading its length throws.
	 */
	@Override
	public long WebFileSize(String Path) {
		String LocalFileName2 = "c:/webtest/测试文件.doc";
		String msg = "";
		try {
			long fileSize = 0;
			File file = new File(LocalFileName2);
			if (!file.exists()) {
				msg = LocalFileName2 + " 文件不存在。";
				this.Alert(msg);
				return fileSize;
			}

			fileSize = file.length();

			msg = LocalFileName2 + " 文件大小为：" + fileSize;
			this.Alert(msg);
			return fileSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public String WebFileDate(String Path) {
		return null;
	}

	@Override
	public String WebDateTime(boolean flag) {
		return null;
	}

	/**
	 * Shows the given time in an alert and returns it unchanged. flag is not consulted.
	 */
	public String WebDateTime(boolean flag, String time) {

		String msg = "服务器时间为：" + time;
		this.Alert(msg);
		return time;
		
	}

	@Override
	public void WebFTPConfig(String ip, int Port, String UserName,
			String Password) {
	}

	@Override
	public void WebFTPGetFile(String ServerPath, String LocalPath) {
	}

	@Override
	public void WebFTPPutFile(String ServerPath, String LocalPath) {
	}


	@Override
	public String getUserName() {
		return UserName;
	}

	/**
	 * Besides storing the name, pushes it into the engine's options, so app must already be set.
	 */
	@Override
	public void setUserName(String userName) {
		UserName = userName;
		app.getOptions().setUserName(userName);
	}

	@Override
	public Color getPenColor() {
		return PenColor;
	}

	/**
	 * Accepts only "#" followed by six hex digits. "#FF8000" gives r=255, g=128, b=0. A null
	 * value, a missing "#" or a wrong length returns at once. Non-hex digits print a
	 * NumberFormatException. In both cases the previous PenColor is kept.
	 */
	@Override
	public void setPenColor(String penColor) {
		if (penColor == null || !penColor.startsWith("#")
				|| penColor.length() != 7) {
			return;
		}

		penColor = penColor.substring(1);
		try {
			int r = Integer.parseInt(penColor.substring(0, 2), 16);
			int g = Integer.parseInt(penColor.substring(2, 4), 16);
			int b = Integer.parseInt(penColor.substring(4, 6), 16);
			PenColor = new Color(r, g, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getPenWidth() {
		return PenWidth;
	}

	/**
	 * Maps codes "1" to "5" onto widths 3 to 7 (code plus two) after trimming, so " 3 " gives 5.
	 * Empty, blank or other text leaves PenWidth as it was.
	 */
	@Override
	public void setPenWidth(String penWidth) {
		if (penWidth == null) {
			return;
		}

		if (penWidth.trim().equals("")) {
			return;
		}

		penWidth = penWidth.trim();

		if (penWidth.equals("1")) {
			PenWidth = 3;
		} else if (penWidth.equals("2")) {
			PenWidth = 4;
		} else if (penWidth.equals("3")) {
			PenWidth = 5;
		} else if (penWidth.equals("4")) {
			PenWidth = 6;
		} else if (penWidth.equals("5")) {
			PenWidth = 7;
		}
	}

	@Override
	public boolean getPrint() {
		return Print;
	}

	/**
	 * After trimming, "0" disables and "1" enables. Any other text, blank input or null leaves
	 * Print unchanged.
	 */
	@Override
	public void setPrint(String print) {
		if (print == null) {
			return;
		}

		if (print.trim().equals("")) {
			return;
		}

		print = print.trim();

		if (print.equals("0")) {
			Print = false;
		} else if (print.equals("1")) {
			Print = true;
		}
	}

	@Override
	public boolean getToolsSpace() {
		return ToolsSpace;
	}

	@Override
	public void setToolsSpace(boolean toolsSpace) {
		ToolsSpace = toolsSpace;
	}

	@Override
	public boolean getShowUsers() {
		return ShowUsers;
	}

	@Override
	public void setShowUsers(boolean showUsers) {
		ShowUsers = showUsers;
	}

	/**
	 * Passes state 0 to the active window. Returns false when there is no active window or when
	 * setState throws.
	 */
	@Override
	public boolean SmallSize() {
		Window t = app.getWindows().getActiveWindow();
		if (t == null) {
			return false;
		}

		boolean flag = false;
		try {
			t.setState(0);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Passes state 2 to the active window, with the same false results as SmallSize for a missing
	 * window or a thrown exception.
	 */
	@Override
	public boolean FullSize() {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		Window t = app.getWindows().getActiveWindow();
		if (t == null) {
			return false;
		}

		boolean flag = false;
		try {
			t.setState(2);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Sets up the document's Print object for all pages with page, item, data and scale settings
	 * at 0 and the waiting dialog hidden, then prints. The result is isPrintSucceed. No document,
	 * no Print object or any exception gives false.
	 */
	@Override
	public boolean WebOpenPrint() {
		// 获取文档
		Document doc = app.getWorkbooks().getActiveDocument();
		if (doc == null) {
			return false;
		}
		// 获取Print对象
		Print printer = doc.getPrint();
		if (printer == null) {
			return false;
		}
		boolean printed = false;
		try {
			// 设置Print属性
			printer.setPrintAll(); // 打印所有页
			printer.setPrintPages(0);
			printer.setPrintItem(0);
			printer.setPagesData(0);
			printer.setScalePagesWidth(0);
			printer.setScalePagesHeight(0);
			printer.hideWaitingDialog(true);
			// 执行打印
			printer.print();
			printed = printer.isPrintSucceed(); // 打印成功则返回true
		} catch (Exception e) {
			printed = false;
		}
		return printed;
	}

	/**
	 * Returns true only when setToolbarVisible returns without throwing. It does not check whether
	 * a toolbar with that name exists.
	 */
	@Override
	public boolean WebToolsVisible(String toolbarName, boolean visible) {
		boolean isSucceed = false;
		try {
			app.setToolbarVisible(toolbarName, visible);
			isSucceed = true;
		} catch (Exception e) {
			isSucceed = false;
		}
		return isSucceed;
	}
	@Override
	public boolean WebToolsEnable(String barName, int beginPos, boolean enable){
		return false;
	}
	/**
	 * Focus is requested before refresh, so the engine repaints while it holds the focus.
	 */
	@Override
	public void WebRefresh() {
		this.app.requestFocus();
		this.app.refresh();
	}

	/**
	 * Enabling calls protect with type 2 and the given password. Disabling calls unprotect with
	 * the same password, so the engine decides whether it matches.
	 */
	@Override
	public void WebSetProtect(boolean Enable, String Password) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		if (Enable) {
			doc.protect(2, Password);
		} else {
			doc.unprotect(Password);
		}

	}

	@Override
	public void WebInsertImage(String ImageName, String UnitName,
			boolean CanPunch, int ImgStyle) {
	}

	@Override
	public void AppendTools(int ParentMenuId, String Item, int StartGroup) {
	}

	@Override
	public void VisibleTools(String Item, boolean Visible) {
	}

	@Override
	public void DisableTools(String Item, boolean Enable) {
	}

	@Override
	public void AppendMenu(int ParentMenuId, String Item) {
	}

	@Override
	public void DisableMenu(String Item) {
	}

	@Override
	public void EnableMenu(String Item) {
	}

	@Override
	public void DisableKey(String Item) {
	}

	/**
	 * Shows a message dialog with a fixed flag value and treats only result 0 as confirmation.
	 * Every other result returns false.
	 */
	@Override
	public boolean Confirm(String Msg) {	
		int MSGFLAGS = 524290;
		int result = app.getDialogs().showMessageDialog(Msg, MSGFLAGS);
		if (result == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The success and failure notices of the file methods above all go through this engine dialog.
	 */
	@Override
	public void Alert(String Msg) {		
		app.getDialogs().showMessageDialog(Msg);
	}

	/**
	 * Reaches through the active workbook's active presentation, so it expects a presentation to
	 * be open.
	 */
	@Override
	public void WebSlideShow() {
	    app.getWorkbooks().getActiveWorkbook().getPresentations().getActivePresentation().getSlideShow().showStart();
	}

	/**
	 * Returns the text between the bookmark's start and end positions. Returns null when there is
	 * no active document, no bookmark of that name, or no range.
	 */
	public String WebGetBookMarks(String bmName) {
		Document doc = this.app.getWorkbooks().getActiveDocument();
		if (doc != null) {
			BookMark bookMark = doc.getBookmarks().getBookMark(bmName);
			if (bookMark != null) {
				TextRange range = doc.getRange(bookMark.getStartPosition(),
						bookMark.getEndPosition());
				if (range != null) {
					String text = range.getText();
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces a bookmark's text. For a bookmark at 10 to 15 holding "hello" and the value "hi",
	 * five characters are removed from offset 10 and "hi" is inserted at 10. A null value, a
	 * missing document or a missing bookmark returns false.
	 */
	public boolean WebSetBookMarks(String bmName, String bmValue) {
		if (bmValue != null) {
			Document doc = this.app.getWorkbooks().getActiveDocument();
			if (doc != null) {
				BookMark bookMark = doc.getBookmarks().getBookMark(bmName);
				if (bookMark != null) {
					long start = bookMark.getStartPosition();
					TextRange range = doc.getRange(start, bookMark
							.getEndPosition());
					if (range != null) {
						// Removal comes before insertion, so the old text is gone before the new
						// text lands at the same start offset.
						range.removeText(start, bookMark.getEndPosition()
								- start);
						range.insertText(start, bmValue);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Fills bookmarks from a fixed name and value table. Matching is by exact name. Once one write
	 * succeeds, isLoad stays true and later matches are skipped, so at most one bookmark is
	 * written. With bookmarks "a" and "b" both present, only "a" gets "aa".
	 */
	public boolean WebLoadBookMarks() {
		String[][] data = { { "a", "aa" }, { "b", "bb" } };

		boolean isLoad = false;
		Document doc = this.app.getWorkbooks().getActiveDocument();
		if (doc != null && data != null) {
			BookMark[] bmArr = doc.getBookmarks().getAllBookmarks();
			if (bmArr != null) {
				for (String[] bmValue : data) {
					for (BookMark mark : bmArr) {
						if (mark != null
								&& bmValue[0].equals(mark.getName())) {
							// A failed write leaves isLoad false, which lets the next matching
							// bookmark try.
							if (!isLoad) {
								isLoad = this.WebSetBookMarks(mark.getName(),
										bmValue[1]);
							}

						}
					}
				}
			}
		}
		return isLoad;
	}

	/**
	 * Collects every bookmark's name and value into an n×2 array and passes it, with a fixed list
	 * of three initial names, to BookmarkManDig. caption stays null when there is no document or
	 * no bookmark array. The method always returns true.
	 */
	public boolean WebOpenBookMarks() {
		String[] initialBookmarkNameArray = new String[3];
		
		initialBookmarkNameArray[0] = "[bookmark 1] [aa]";
		initialBookmarkNameArray[1] = "[bookmark 2] [bb]";
		initialBookmarkNameArray[2] = "[bookamrk 3] [bb]";
		
		String[][] caption = null;

		Document doc = this.app.getWorkbooks().getActiveDocument();
		if (doc != null) {
			BookMark[] bmArr = doc.getBookmarks().getAllBookmarks();
			if (bmArr != null) {
				caption = new String[bmArr.length][2];
				for (int i = 0; i < bmArr.length; i++) {
					caption[i][0] = bmArr[i].getName();
					caption[i][1] = bmArr[i].getValue();
				}
			}
		}

		// The dialog object is built and dropped. Whatever it shows is driven by its constructor.
		new application.util.BookmarkManDig(app.getMainFrame(), true,
				initialBookmarkNameArray, caption, this.app);
		
		return true;
	}

	/**
	 * Saves the active workbook in place. Returns false only when there is no active workbook.
	 */
	public boolean WebSaveBookMarks() {
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		if (workbook != null) {
			workbook.save();
			return true;
		}
		return false;
	}

	/**
	 * Inserts bookmarkText at the selection start and bookmarks exactly the inserted span in the
	 * section containing that offset. With the selection at 40 and text "abc", the bookmark covers
	 * offsets 40 to 43.
	 */
	public void addBookmark(String bookmarkName, String bookmarkText) {
		if (bookmarkName == null || bookmarkText == null) {
			return;
		}
		Document doc = app.getWorkbooks().getActiveDocument();
		if (doc != null) {
			long start = doc.getSelectionStart();
			TextRange range = doc.getRange(doc.getSelectionStart());
			// The text is inserted before the bookmark is added, so the new bookmark's length
			// matches characters that already exist.
			range.insertText(start, bookmarkText);
			doc.getBookmarks().add(start, bookmarkText.length(), doc
					.getSectionByOffset(start).getBaseText(), bookmarkName);
		}
	}

	/**
	 * Reads start and end before anything changes, removes that text, then removes the bookmark by
	 * name. Unknown names and a missing document are ignored.
	 */
	public void delBookmark(String bookmarkName) {
		Document doc = app.getWorkbooks().getActiveDocument();
		if (doc == null || bookmarkName == null) {
			return;
		}
		BookMark bm = doc.getBookmarks().getBookMark(bookmarkName);
		if (bm != null) {
			long start = bm.getStartPosition();
			long end = bm.getEndPosition();
			TextRange range = doc.getRange(start, end);
			range.removeText(start, end - start);
			doc.getBookmarks().remove(bookmarkName);
		}
	}

	/**
	 * Moves to the bookmark only after confirming it exists. The move itself goes through the
	 * static ActiveDocument.gotoPosition with fixed codes and the bookmark name.
	 */
	public void goToBookmark(String bookmarkName) {
		Document doc = app.getWorkbooks().getActiveDocument();
		if (doc == null || bookmarkName == null) {
			return;
		}
		BookMark bm = doc.getBookmarks().getBookMark(bookmarkName);
		if (bm != null) {
			ActiveDocument.gotoPosition(3, 2, 1, bookmarkName);
		}
	}

	public void setEditType(int editType) {
		EditType = editType;
	}

	public int getEditType() {
		return EditType;
	}

	public void setShowToolBar(Integer showToolBar) {
		ShowToolBar = showToolBar;
	}

	public Integer getShowToolBar() {
		return ShowToolBar;
	}

	public void setShowType(int showType) {
		ShowType = showType;
	}

	public int getShowType() {
		return ShowType;
	}

	public void setModify(boolean modify) {
		Modify = modify;
	}

	public Boolean getModify() {
		return Modify;
	}

	public void setCopyType(String copyType) {
		CopyType = copyType;
	}

	public String getCopyType() {
		return CopyType;
	}

	/**
	 * "1" shows and "0" hides toolbar index 0 through setMenuVisible. Other values are only
	 * stored. A null argument is stored first and then throws on equals.
	 */
	public void setShowMenu(String showMenu) {
		ShowMenu = showMenu;
		if(showMenu.equals("1")){
			this.setMenuVisible(0, true);
		}else if(showMenu.equals("0")){
			this.setMenuVisible(0, false);
		}
	}

	public String getShowMenu() {
		return ShowMenu;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public String getLanguage() {
		return Language;
	}

	public void setZoom(int zoom) {
		Zoom = zoom;
	}

	public int getZoom() {
		return Zoom;
	}

	public void setEnablePrint(int enablePrint) {
		EnablePrint = enablePrint;
	}

	public int getEnablePrint() {
		return EnablePrint;
	}

	public void setWindowStatus(int windowStatus) {
		WindowStatus = windowStatus;
	}

	public int getWindowStatus() {
		return WindowStatus;
	}

	public void setPages(int pages) {
		Pages = pages;
	}

	public int getPages() {
		return Pages;
	}

	public void setCpation(String cpation) {
		Cpation = cpation;
	}

	public String getCpation() {
		return Cpation;
	}

	public void setWebObject(Object webObject) {
		WebObject = webObject;
	}

	public Object getWebObject() {
		return WebObject;
	}

	public void setShowWindow(String showWindow) {
		ShowWindow = showWindow;
	}

	public String getShowWindow() {
		return ShowWindow;
	}

	@Override
	public boolean getShowAllUsers() {
		return ShowAllUsers;
	}

	@Override
	public void setShowAllUsers(boolean showAllUsers) {
		ShowAllUsers = showAllUsers;
	}

	/**
	 * Uses the same index-based toolbar switch as setToolBarVisible.
	 */
	@Override
	public void setMenuVisible(int menuIndex, boolean visible) {
		app.setToolbarVisible(menuIndex, visible);
	}

	/**
	 * Works on the bar returned by getCommandBarByID(1, 0). Showing goes through addItemByID with
	 * arguments 0 and menuID, and hiding goes through deleteItemByID with menuID.
	 */
	@Override
	public void setMenuItemVisible(int menuID, boolean visible) {
		CommandBar cb = app.getCommandBars().getCommandBarByID(1, 0);
		if (visible) {
			cb.addItemByID(0, menuID);
		} else {
			cb.deleteItemByID(menuID);
		}
	}

	@Override
	public void setToolBarVisible(int toolBarID, boolean visible) {
		app.setToolbarVisible(toolBarID, visible);
	}

	/**
	 * Builds the value passed to addItemByID. Id 387 first gets 0xffd0000 ORed in, giving
	 * 0xffd0183. Every item then gets 0x10000000, and hidden ones also get 0x20000000. A hidden
	 * item 5 is therefore passed as 0x30000005.
	 */
	@Override
	public void showToolBarItem(int toolbarID, int id, int beforePos,
			boolean show) {
		if (id == 387) {
			id = id | 0xffd0000;
		}
		CommandBar commandBar = app.getCommandBars().getCommandBarByID(1,
				toolbarID);
		int flag = 0x10000000;
		if (!show) {
			flag = flag | 0x20000000;
		}
		commandBar.addItemByID(id | flag, beforePos);
	}

	/**
	 * Removes both the plain id and the id ORed with 0xffd0000, covering both forms that
	 * showToolBarItem can add.
	 */
	@Override
	public void deleteToolBarItem(int toolbarID, int id) {
		CommandBar commandBar = app.getCommandBars().getCommandBarByID(1,
				toolbarID);
		commandBar.deleteCustomItemByID(id);
		commandBar.deleteCustomItemByID(id | 0xffd0000);
	}

	/**
	 * true protects the active document with type 2 and an empty password. false calls the
	 * password-less unprotect.
	 */
	@Override
	public void setEditable(boolean isSet) {
		if (isSet) { // 设置文档保护
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument()
					.protect(2, "");
		} else { // 取消文档保护
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().unprotect();
		}
	}

	/**
	 * Uses the same name for both the Asian and the Western font, sets the size, and applies
	 * spacing type 3 with spaceSize to the whole active document's font attribute.
	 */
	@Override
	public void setDefaultFont(String fontName, int fontSzie, float spaceSize) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		FontAttribute fd = new FontAttribute();
		fd.setAsianFontFamily(fontName);
		fd.setFontName(fontName);
		fd.setFontSize(fontSzie);
		fd.setCharacterSpacingType(3);
		fd.setCharacterSpacing(spaceSize);
		doc.setFontAttribute(fd);
	}

	/**
	 * Takes every size in centimeters and converts each through Utilities.centimeterToPoint before
	 * writing it to the page setup. gutterPos is passed through unchanged.
	 */
	@Override
	public void setPage(float height, float width, float topSpace,
			float bottomSpace, float leftSpace, float rightSpace, float gutter,
			int gutterPos) {
		float pageHeight = Utilities.centimeterToPoint(height);
		float pageWidth = Utilities.centimeterToPoint(width);
		float pageTopMargin = Utilities.centimeterToPoint(topSpace);
		float pageBottomMargin = Utilities.centimeterToPoint(bottomSpace);
		float pageLeftMargin = Utilities.centimeterToPoint(leftSpace);
		float pageRightMargin = Utilities.centimeterToPoint(rightSpace);
		float pageGutter = Utilities.centimeterToPoint(gutter);

		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		WpPageSetup pageSetup = doc.getPageSetup();
		pageSetup.setPageWidth(pageWidth);
		pageSetup.setPageHeight(pageHeight);
		pageSetup.setPageTopMargin(pageTopMargin);
		pageSetup.setPageBottomMargin(pageBottomMargin);
		pageSetup.setPageLeftMargin(pageLeftMargin);
		pageSetup.setPageRightMargin(pageRightMargin);
		pageSetup.setGutter(pageGutter, gutterPos);
		// The setters change the WpPageSetup object. Passing it back through setPageSetup is the
		// step that applies those changes to the document.
		doc.setPageSetup(pageSetup);
	}

	/**
	 * 以字符串方式打开文件
	 * 
	 * @param str
	 *            文件字符串
	 */
	@Override
	public void doOpen(String str) {
		try {
			// Converts the string to UTF-8 bytes and reuses the byte overload. Failures are
			// swallowed silently.
			this.doOpen(str.getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	/**
	 * 以字符数组方式打开文件
	 * 
	 * @param b
	 *            文件字符数组
	 */
	@Override
	public void doOpen(byte[] b) {
		try {
			// The host is notified before the workbook is created, the same order used in newApp,
			// doOpenHtml and doOpenURL. The workbook is created with an empty name.
			bean.officeActions.fireOfficeChange(1000000000000004L);
			app.getWorkbooks().createWorkbookFromByteArray(b, "");
		} catch (Exception e) {
		}
	}

	/**
	 * 以字符串方式保存文件
	 * 
	 * @param type
	 *            文件类型，参考：doc、xls、txt、ppt、PS、uof、html、pdf、jpg等
	 * @return 文件字符串
	 */
	@Override
	public String doSave(String type) {
		try {
			// The saved bytes are decoded as UTF-8 and then URL-encoded, so spaces become '+'.
			// Byte sequences that are not valid UTF-8 become replacement characters during
			// decoding. Returns null on any failure.
			byte[] bytes = app.getWorkbooks().getActiveWorkbook()
					.saveAsApplet("temp." + type);
			return URLEncoder.encode(new String(bytes, "UTF-8"), "UTF-8");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 以字符数组方式保存文件
	 * 
	 * @param type
	 *            文件类型，参考：doc、xls、txt、ppt、PS、uof、html、pdf、jpg等
	 * @return 文件字符数组
	 */
	@Override
	public byte[] doSaveApp(String type) {
		try {
			return app.getWorkbooks().getActiveWorkbook()
					.saveAsApplet("temp." + type);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 保存文件并分段上传
	 * 
	 * @param type
	 *            文件类型，参考：doc、xls、txt、ppt、PS、uof、html、pdf、jpg等
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 */
	@Override
	public void doSave(String type, String url, boolean urlEncode) {
		this.doSaveUof(type, url, urlEncode);
	}

	/**
	 * 以uof格式方式保存文件并分段上传
	 * 
	 * @param type
	 *            文件类型，参考：doc、xls、txt、ppt、PS、uof、html、pdf、jpg等
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 */
	@Override
	public void doSaveUof(String type, String url, boolean urlEncode) {
		// Saves the workbook as bytes and sends them in 1 MB pieces through writeUof. A
		// 2,621,440-byte file is sent as (0, 1048576), (1048576, 1048576) and (2097152, 524288).
		// An empty array sends nothing. Failures are swallowed.
		try {
			byte[] bytes = app.getWorkbooks().getActiveWorkbook()
					.saveAsApplet("temp." + type, true);
			int prev = 0;
			int allLenght = bytes.length;
			int step = 1024 * 1024;
			while (prev < allLenght) {
				// Only the last piece is shortened. When the size is an exact multiple, such as 2
				// MB, the last step keeps its full 1048576 because allLenght minus prev equals it.
				if ((prev + step) >= allLenght) {
					step = allLenght - prev;
				}
				// Each piece opens its own connection. writeUof prints its own errors and does not
				// rethrow, so a failed piece does not stop the later ones.
				this.writeUof(bytes, url, prev, step, urlEncode);
				prev += step;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 以HTML格式方式压缩文件并上传
	 * 
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 * @param fileName
	 *            压缩包内文件名编码，null为默认
	 */
	@Override
	public void doSaveHtml(String url, boolean urlEncode, String fileName) {
		this.saveZip(1, url, urlEncode, fileName);
	}

	/**
	 * 以DOC格式方式压缩文件并上传
	 * 
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 * @param fileName
	 *            压缩包内文件名编码，null为默认
	 */
	@Override
	public void doSaveDoc(String url, boolean urlEncode, String fileName) {
		this.saveZip(2, url, urlEncode, fileName);
	}

	/**
	 * 以DOC格式和HTML格式保存，压缩并上传
	 * 
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 * @param fileName
	 *            压缩包内文件名编码，null为默认
	 */
	@Override
	public void doSaveDocAndHtml(String url, boolean urlEncode, String fileName) {
		this.saveZip(new String[] { "html", "doc" }, url, urlEncode, fileName);
	}

	/**
	 * 删除目录下的文件
	 * 
	 * @param file
	 *            目录
	 */
	private static void deleteFile(File file) {
		// Empties the directory but keeps the directory itself. listFiles returns null for a
		// non-directory, so nothing is deleted in that case.
		try {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFile2(files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 *            文件
	 */
	private static void deleteFile2(File file) {
		// Deletes depth-first. Subfolders are emptied by recursion before their own delete,
		// because File.delete does not remove a non-empty directory. The argument itself is
		// deleted last.
		try {
			if (!file.isFile()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (!files[i].isFile()) {
							deleteFile2(files[i]);
						}
						files[i].delete();
					}
				}
			}
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 压缩并上传
	 * 
	 * @param type
	 *            文件类型，数组型
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 * @param fileName
	 *            压缩包内文件名编码，null为默认
	 */
	private void saveZip(String[] type, String url, boolean urlEncode,
			String fileName) {
		try {
			// Saves the active workbook once per requested extension into ~/test, zips that folder
			// to ~/test2/test.zip, and uploads the archive in 1 MB pieces through writeUof.
			// Exceptions are swallowed.
			Workbook workbook = app.getWorkbooks().getActiveWorkbook();
			String name = workbook.getName();
			String docName = "test.";
			// Keeps the name up to and including its last dot. "Plan.v1.doc" becomes "Plan.v1.",
			// and a name without a dot falls back to "test.".
			int i = name.lastIndexOf('.');
			if (i != -1) {
				docName = name.substring(0, i + 1);
			}
			String userHome = System.getProperty("user.home");
			File file = new File(userHome + File.separator + "test");
			// ~/test is created when missing and emptied otherwise, so the archive holds only the
			// files written by this call.
			if (!file.exists()) {
				file.mkdir();
			} else {
				deleteFile(file);
			}
			// For doSaveDocAndHtml, this writes "Plan.v1.html" and then "Plan.v1.doc" next to each
			// other.
			for (int j = 0, len = type.length; j < len; j++) {
				workbook.saveAs(file.getAbsolutePath() + File.separator
						+ docName + type[j]);
			}
			File zipDir = new File(userHome + File.separator + "test2");
			if (!zipDir.exists()) {
				zipDir.mkdir();
			}
			String zipFileName = zipDir.getAbsolutePath() + File.separator
					+ "test.zip";

			// The folder is zipped with an empty base path. The archive holds a root "/" entry
			// plus each saved file at top level.
			zip(zipFileName, file.getAbsolutePath(), fileName);

			InputStream is = new FileInputStream(new File(zipFileName));
			byte[] bytes = IOUtils.readStream(is, 1024 * 8);
			is.close();
			int prev = 0;
			int allLenght = bytes.length;
			int step = 1024 * 1024;
			// Uses the same chunk arithmetic and writeUof calls as doSaveUof.
			while (prev < allLenght) {
				if ((prev + step) >= allLenght) {
					step = allLenght - prev;
				}
				this.writeUof(bytes, url, prev, step, urlEncode);
				prev += step;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 压缩并上传
	 * 
	 * @param type
	 *            文件类型，1为html，2为doc
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 * @param fileName
	 *            压缩包内文件名编码，null为默认
	 */
	private void saveZip(int type, String url, boolean urlEncode, String fileName) {
		// Same flow as the array overload, but saves a single file. Type 2 selects "doc", and any
		// other value, not just 1, selects "html".
		try {
			Workbook workbook = app.getWorkbooks().getActiveWorkbook();
			String name = workbook.getName();
			String docName = "test.";
			int i = name.lastIndexOf('.');
			if (i != -1) {
				docName = name.substring(0, i + 1);
			}
			String type2 = "html";

			if (type == 2) {
				type2 = "doc";
			}
			docName += type2;
			String userHome = System.getProperty("user.home");
			File file = new File(userHome + File.separator + "test");
			if (!file.exists()) {
				file.mkdir();
			} else {
				deleteFile(file);
			}
			workbook.saveAs(file.getAbsolutePath() + File.separator + docName);
			File zipDir = new File(userHome + File.separator + "test2");
			if (!zipDir.exists()) {
				zipDir.mkdir();
			}
			String zipFileName = zipDir.getAbsolutePath() + File.separator
					+ "test.zip";
			this.zip(zipFileName, file.getAbsolutePath(), fileName);
			InputStream is = new FileInputStream(new File(zipFileName));
			byte[] bytes = IOUtils.readStream(is, 1024 * 8);
			is.close();
			int prev = 0;
			int allLenght = bytes.length;
			int step = 1024 * 1024;
			while (prev < allLenght) {
				if ((prev + step) >= allLenght) {
					step = allLenght - prev;
				}
				this.writeUof(bytes, url, prev, step, urlEncode);
				prev += step;
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	/**
	 * 压缩文件
	 * 
	 * @param zipFileName
	 *            压缩后的文件
	 * @param inputFileName
	 *            要压缩的文件
	 * @param fileName
	 *            文件名编码，null为默认
	 */
	public void zip(String zipFileName, String inputFileName, String fileName)
			throws Exception {
		// Wraps the input path in a File and uses the stream-creating overload.
		zip(zipFileName, new File(inputFileName), fileName);
	}

	/**
	 * 压缩文件
	 * 
	 * @param zipFileName
	 *            压缩后的文件
	 * @param inputFile
	 *            要压缩的文件
	 * @param fileEncoding
	 *            文件名编码，null为默认
	 */
	private void zip(String zipFileName, File inputFile, String fileEncoding)
			throws Exception {
		// Entry names are written in fileEncoding, or in "utf-8" when it is null. The
		// ZipOutputStream is closed only when the recursive walk completes without throwing.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		String encoding = "utf-8";
		if (fileEncoding != null) {
			encoding = fileEncoding;
		}
		out.setEncoding(encoding);
		zip(out, inputFile, "", encoding);
		out.close();
	}

	/**
	 * 压缩文件
	 * 
	 * @param out
	 *            ZipOutputStream流
	 * @param f
	 *            要压缩的文件
	 * @param base
	 *            基准路径
	 * @param fileEncoding
	 *            文件名编码
	 */
	public void zip(ZipOutputStream out, File f, String base,
			String fileEncoding) throws Exception {
		// Walks a directory tree into the stream. A directory adds an entry ending in "/" and then
		// recurses into its children. A file adds an entry named by base and writes its full
		// contents, read into memory in one piece.
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			ZipEntry entry = new ZipEntry(base + "/");
			entry.setUnixMode(755);
			out.putNextEntry(entry);
			// At the root, base stays empty so children are named "a.doc". Below that, a slash is
			// added, giving "sub/a.doc".
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], base + fl[i].getName(), fileEncoding);
			}
		} else {
			ZipEntry entry = new ZipEntry(base);
			entry.setUnixMode(644);
			out.putNextEntry(entry);
			InputStream in = new FileInputStream(f);
			byte[] data = IOUtils.readStream(in, 1024 * 8);
			out.write(data);
			in.close();
		}
	}

	/**
	 * 按页保存为图片并逐页上传
	 * 
	 * @param type
	 *            文件类型，参考：doc、xls、txt、ppt、PS、uof、html、pdf、jpg等
	 * @param url
	 *            上传地址
	 * @param urlEncode
	 *            上传地址是否已带参数
	 */
	@Override
	public void doSavePicture(String type, String url, boolean urlEncode) {

		// Has the engine save to ~/dhltemp.<type> and then uploads the files found in the
		// ~/dhltemp folder one by one through writeByte. After the uploads, those files and the
		// folder are deleted. When the folder does not exist, nothing is sent.
		try {
			Workbook workbook = app.getWorkbooks().getActiveWorkbook();
			String userHome = System.getProperty("user.home");
			// The returned array is replaced inside the loop. Uploads come from the page files on
			// disk.
			byte[] bytes = workbook.saveAsApplet(userHome + File.separator
					+ "dhltemp." + type, true);
			File file = new File(userHome + File.separator + "dhltemp");
			if (file.exists()) {
				File[] list = file.listFiles();
				if (list != null) {
					int len = list.length;
					ArrayList<File> l = new ArrayList<File>();
					for (int i = 0; i < len; i++) {
						l.add(list[i]);
					}
					// The page order comes from MyComparator. File.listFiles guarantees no order
					// of its own.
					Collections.sort(l, new MyComparator(this));
					for (int i = 0; i < len; i++) {
						File pageFile = l.get(i);
						bytes = new byte[(int) pageFile.length()];
						InputStream is = new FileInputStream(pageFile);
						is.read(bytes);
						// i is zero-based, and end is true only for the last file. Three pages are
						// sent as (0, false), (1, false) and (2, true).
						writeByte(bytes, url, i, (i + 1) == len, urlEncode);
						is.close();
					}
					// Deletion walks the original listFiles array, so every file in the folder is
					// removed whatever the sort order. Then the empty folder is removed.
					if (list != null) {
						for (int i = 0; i < len; i++) {
							list[i].delete();
						}
					}
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传指定范围的字节
	 * 
	 * @param b
	 *            字节
	 * @param url
	 *            上传地址
	 * @param off
	 *            开始(字节)
	 * @param len
	 *            长度(字节)
	 * @param urlEncode
	 *            上传地址是否已带参数
	 */
	private void writeUof(byte[] b, String url, int off, int len,
			boolean urlEncode) {
		try {
			URL u = null;
			if (urlEncode) {
				u = new URL(url + "&off=" + off + "&len=" + len);
			} else {
				u = new URL(url + "?off=" + off + "&len=" + len);
			}
			URLConnection conn = u.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.addRequestProperty("Content-type",
					"appplication/octet-stream");

			OutputStream os = conn.getOutputStream();
			os.write(b, off, len);
			os.flush();
			os.close();

			// getInputStream is what sends the request and waits for the reply, and it raises an
			// IOException on HTTP error codes. The response body itself is not read.
			conn.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传一页的字节(供doSavePicture调用)
	 * 
	 * @param b
	 *            字节
	 * @param url
	 *            上传地址
	 * @param i
	 *            页序号
	 * @param end
	 *            是否为最后一页
	 * @param urlEncode
	 *            上传地址是否已带参数
	 */
	private void writeByte(byte[] b, String url, int i, boolean end,
			boolean urlEncode) {
		// Works like writeUof but tags the request with the page number and a last-page flag, for
		// example "?pageIndex=2&isEnd=true", and posts the whole array.
		try {
			URL u = null;
			if (urlEncode) {
				u = new URL(url + "&pageIndex=" + i + "&isEnd=" + end);
			} else {
				u = new URL(url + "?pageIndex=" + i + "&isEnd=" + end);
			}
			URLConnection conn = u.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.addRequestProperty("Content-type",
					"appplication/octet-stream");
			OutputStream os = conn.getOutputStream();
			os.write(b);
			os.flush();
			os.close();
			conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以字符串方式保存文件
	 * 
	 * @param type
	 *            文件类型
	 * @return 文件字符串
	 */
	@Override
	public String doSave2(String type) {
		// Returns the UTF-8 decoding of the saved bytes without the URL-encoding that doSave adds.
		// Returns null on failure.
		try {
			byte[] bytes = app.getWorkbooks().getActiveWorkbook()
					.saveAsApplet("temp." + type);
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 插入页码
	 * 
	 * @param width
	 *            页码位置参数
	 * @param hight
	 *            页码位置参数
	 * @param type
	 *            字体名称
	 * @param op
	 *            字号
	 */
	@Override
	public void insertPageNumber(int width, int hight, String type, int op) {
		// Only section 0 is changed. Page numbers in later sections are left as they were.
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		Document doc = workbook.getDocuments().getActiveDocument();
		PageNumbers pageNumbers = doc.getSection(0).getPageNumbers();
		// Numbering is not continued from a previous section and starts again at 1, using number
		// format 26.
		pageNumbers.setContinueSection(false);
		pageNumbers.setStartingNumber(1);
		pageNumbers.setPageNumberFormat(26);
		PageNumber pageNum = pageNumbers.addPageNumber(width, hight);
		FontAttribute font = new FontAttribute();
		font.setFontStyle(0);
		font.setFontName(type);
		font.setFontSize(op);
		font.setFontFamily(type);
		pageNum.setFontAttribute(font);
	}

	/**
	 * 设置预览打印页数
	 * 
	 * @param printNumber
	 *            打印页数
	 */
	@Override
	public void setTotalPrintNumber(int printNumber) {
	}

	/**
	 * 设置首页页码显示
	 * 
	 * @param flag
	 *            是否显示页码
	 */
	@Override
	public void setAutoNumber(boolean flag) {
		// Changes first-page number visibility only in section 0.
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		Document doc = workbook.getDocuments().getActiveDocument();
		PageNumbers pageNumbers = doc.getSection(0).getPageNumbers();
		pageNumbers.setFirstPageNumberVisible(flag);
	}

	/**
	 * 控制复制进行或不可进行
	 * 
	 * @param copy
	 *            控制复制进行或不可进行
	 */
	@Override
	public void setCanCopyOut(boolean copy) {
		app.setCanCopyOut(copy);
	}

	/**
	 * 设置修订状态
	 * 
	 * @param editstatus
	 *            是否修订
	 */
	@Override
	public void setTrack(boolean editstatus) {
		if (editstatus) {
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().beginTrackRevision();
		} else {
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().stopTrackRevision();
		}
		// The toolbar with index 10 is shown or hidden together with the tracking state, so it is
		// visible exactly while revisions are being tracked.
		app.setToolbarVisible(10, editstatus);
	}

	/**
	 * 设置文档的修订显示方式
	 * 
	 * @param trackstatus
	 *            显示方式
	 */
	@Override
	public void setTrackStatus(int trackstatus) {
		// Maps the caller's code to the engine view type: 0 to 0, 1 to 1, 2 to 3 and 3 to 2. Codes
		// 2 and 3 are swapped on purpose by this mapping. Any other value leaves the view
		// unchanged.
		if (trackstatus == 0) {
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().getTrackChanges().setViewType(0);
		} else if (trackstatus == 1) {
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().getTrackChanges().setViewType(1);
		} else if (trackstatus == 2) {
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().getTrackChanges().setViewType(3);
		} else if (trackstatus == 3) {
			app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().getTrackChanges().setViewType(2);
		}
	}

	/**
	 * 设置书签的内容
	 * 
	 * @param fieldname
	 *            书签名称
	 * @param self
	 *            0文字/1 Base64图片/2 图片地址
	 * @param content
	 *            内容
	 */
	@Override
	public void setFieldContent(String fieldname, int self, String content) {
		// Dispatches on self. For 0, the text is set as the bookmark value. For 1, Base64 image
		// data is inserted. For 2, an image is downloaded from a URL and inserted. An unknown
		// bookmark name returns before any of these.
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		BookMark dField = doc.getBookmarks().getBookMark(fieldname);
		if (dField == null) {
			return;
		}
		if (self == 0) {
			dField.setValue(content);
		} else if (self == 1) {
			try {
				// The MIME decoder skips line breaks and other characters outside the Base64
				// alphabet, so wrapped data from a web form still decodes.
				byte[] bytes = java.util.Base64.getMimeDecoder().decode(content);
				long tempFlag = System.currentTimeMillis();
				String path = app.getFileSavePath() + java.io.File.separator
						+ String.valueOf(tempFlag) + ".jpg";
				File file = new File(path);
				FileOutputStream out = new FileOutputStream(file);
				out.write(bytes);
				out.flush();
				out.close();
				// The image is written to disk first and read back so its pixel size can be
				// converted to points for the insert. An unreadable image makes ImageIO.read
				// return null, and the exception that follows is caught and printed.
				BufferedImage bufferedImage = ImageIO.read(file);
				int cx = bufferedImage.getWidth();
				int cy = bufferedImage.getHeight();
				dField.getRange().insertPictureBefore(path,
						Utilities.pixelToPoint(cx),
						Utilities.pixelToPoint(cy));
				doc.getShapes().unSelect();
				// The file object is handed to GoldgridWeboffice2006Closure, which runs later on
				// the Swing event thread.
				SwingUtilities.invokeLater(new GoldgridWeboffice2006Closure(this, file));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (self == 2) {
			String fileName ="";
			int pos = content.lastIndexOf("/");
			if(pos!=-1 && content.substring(pos+1).indexOf(".")!=-1){
				fileName = content.substring(pos+1);
			}
			if(fileName == null || fileName.equals("")){
				return;
			}
			String localpath =  app.getFileSavePath()+ File.separator + fileName;
			// startDown writes the file in 4 MB ranges. The picture is inserted only when it
			// reports success, but the closure below is scheduled either way.
			boolean isdown = this.startDown(content, localpath);
			if(isdown ) {
				dField.getRange().insertPictureBefore(localpath);
				doc.getShapes().unSelect();
			}
			final File file = new File(localpath);
			SwingUtilities.invokeLater(new GoldgridWeboffice2006Closure2(this, file));
		}
	}

	/**
	 * 禁用修订相关操作
	 * 
	 * @param disabled
	 *            是否禁用
	 */
	@Override
	public void disableTrack(boolean disabled) {
		// Actions 394 and 388 are always switched together, both off when disabled is true and
		// both on otherwise.
		if (disabled) {
			this.app.setActionEnable(394, false);
			this.app.setActionEnable(388, false);
		} else {
			this.app.setActionEnable(394, true);
			this.app.setActionEnable(388, true);
		}
	}

	/**
	 * 显示隐藏文本
	 * 
	 * @param type
	 */
	@Override
	public void showHiddenText(boolean type) {
		if (type) {
			app.getOptions().showHiddenText(true);
		} else {
			app.getOptions().showHiddenText(false);
		}

	}

	/**
	 * 显示书签
	 * 
	 * @param type
	 */
	@Override
	public void showBookmarks(boolean type) {
		if (type) {
			app.getOptions().showBookMarks(true);
		} else {
			app.getOptions().showBookMarks(false);
		}
	}

	/**
	 * 中心水印
	 * 
	 * @param context
	 *            水印内容
	 * @param fontname
	 *            字体
	 * @param size
	 *            大小
	 * @param direction
	 *            方向
	 */
	@Override
	public void insertWaterMarkInCenter(String context, String fontname,
			int size, int direction) {

		// Builds a type-1 watermark in fixed light gray (192, 192, 192) with semi-transparency.
		// Direction 0 leans the text, 1 keeps it upright, and any other value leaves the new
		// attribute's default.
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		WaterMarkAttribute waterMarkAttribute = new WaterMarkAttribute();
		waterMarkAttribute.setType(1);
		waterMarkAttribute.setText(context);
		waterMarkAttribute.setFontFamily(fontname);
		waterMarkAttribute.setFontSize(size);
		waterMarkAttribute.setColor(new Color(192, 192, 192));

		if (direction == 0) {
			waterMarkAttribute.setLean(true);
		} else if (direction == 1) {
			waterMarkAttribute.setLean(false);
		}

		waterMarkAttribute.setSemiTransparent(true);
		doc.setWatermarkAttribute(waterMarkAttribute);

	}

	/**
	 * 边上水印
	 * 
	 * @param context
	 *            水印内容
	 * @param fontname
	 *            字体
	 * @param size
	 *            大小
	 * @param direction
	 *            方向
	 * @param space
	 *            水印间距
	 */
	@Override
	public void insertWaterMarkBesideGutter(String context, String fontname,
			int size, int direction, float space) {
	}

	/**
	 * 新建office文档,供主页面新建文档使用
	 * 
	 * @param docType
	 *            文件类型
	 */
	@Override
	public void newApp(int docType) {
		// The host is notified before the workbook is added, as in doOpen.
		bean.officeActions.fireOfficeChange(1000000000000004L);
		app.getWorkbooks().addWorkbook(docType);
	}
	
	/**
	 * 修改工具栏
	 * 
	 * @param id
	 *            所改组件id
	 * @param value
	 *            是否可用
	 */
	@Override
	public void setToolBarItemEnabled(int id, boolean value) {
		this.app.setActionEnable(id, value);
	}

	/**
	 * 设置书签文本是否隐藏
	 * 
	 * @param bookmarkName
	 *            书签名称
	 * @param tag
	 *            是否隐藏
	 */
	@Override
	public void setBookmarkHiddenText(String bookmarkName, boolean tag) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		BookMark dField = doc.getBookmarks().getBookMark(bookmarkName);
		if (dField == null) {
			return;
		}
		// The font attribute is read from the range, changed, and written back. Only the hidden
		// flag changes, and the other font settings survive.
		FontAttribute fd = dField.getRange().getFontAttribute();
		fd.setHidden(tag);
		dField.getRange().setFontAttribute(fd, false);
	}

	/**
	 * 设置绘制图形打印属性
	 * 
	 * @param typename
	 *            图形名称
	 * @param bselect
	 *            是否可打印
	 */
	@Override
	public void setPrintDrawingObject(String typename, boolean bselect) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		Shape shape = doc.getShapes().getShape(typename);
		if (shape == null) {
			return;
		}
		shape.setPrintShape(bselect);
	}

	/**
	 * 获得文档选中内容
	 * 
	 * @return 文档选中内容
	 */
	@Override
	public String getSelectedText() {
		String text = "";
		try {
			text = app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().getSelectedText();
			// URL-encoding means "a b" comes back as "a+b". When text retrieval fails, the result
			// is the empty string.
			text = URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 在书签处插入文档
	 * 
	 * @param bookmarkName
	 *            书签名称
	 * @param str
	 *            插入的文档
	 */
	@Override
	public void insertDocument(String bookmarkName, String str) {
		try {
			byte[] b = str.getBytes("UTF-8");
			Document doc = app.getWorkbooks().getActiveWorkbook()
					.getDocuments().getActiveDocument();
			BookMark dField = doc.getBookmarks().getBookMark(bookmarkName);
			if (dField == null) {
				return;
			}
			// The bookmark's content is first reduced to a single space, then the caret is placed
			// at its start so the inserted document lands where the bookmark was.
			dField.setValue(" ");
			doc.setOffset(dField.getStartPosition());
			doc.insertDocument(b, "DefaultName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置默认行间距
	 * 
	 * @param spacing
	 *            间距值
	 */
	@Override
	public void setLineSpacing(float spacing) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		BaseText baseText = doc.getSection(0).getBaseText();
		// Takes the paragraph at the current document offset in section 0, switches its line
		// spacing to type 4 with the given value, and writes it back at that offset with length 0.
		ParagraphAttribute p = baseText.getParagraph(doc.getOffset())
				.getParagraphAttribute();
		p.setLineSpacingType(4);
		p.setLineSpacingAt(spacing);
		baseText.setParagraphAttribute(doc.getOffset(), 0L, p);
	}

	/**
	 * 设置是否打印表格边框
	 * 
	 * @param tableName
	 *            表格名称
	 * @param tag
	 *            是否打印
	 */
	@Override
	public void setPrintTableBorder(String tableName, boolean tag) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		Table t = doc.getTables().getTable(tableName);
		if (t == null) {
			return;
		}
		// The attribute object is changed and then set back on the table. The set call is what
		// applies the print-border flag.
		TableAttribute tableAttr = t.getTableAttribute();
		tableAttr.setPrintTableBorder(tag);
		t.setTableAttribute(tableAttr);
	}

	/**
	 * 获得所有书签名称
	 * 
	 * @return 书签名称列表
	 */
	@Override
	public String[] getBookmarkNames() {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		String[] names = doc.getBookmarks().getBookmarkNames();
		return names;
	}

	/**
	 * 删除书签
	 * 
	 * @param bookmarkName
	 *            书签名称
	 */
	@Override
	public void deleteBookmark(String bookmarkName) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		// The start position is read before the bookmark is removed, because the name lookup fails
		// afterwards. If getBookMark yields null for an unknown name, this line throws
		// NullPointerException.
		long bS = doc.getBookmarks().getBookMark(bookmarkName).getStartPosition();
		doc.getBookmarks().remove(bookmarkName);
		// Deletes the paragraphs of the range starting at the old bookmark position, so the
		// surrounding paragraph text goes too, not only the bookmarked span.
		doc.getRange(bS).getParagraphs().deleteParagraphs();
	}

	/**
	 * 为表格添加一行
	 * 
	 * @param tableName
	 *            表格名称
	 */
	@Override
	public void addTableRow(String tableName) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		Table t = doc.getTables().getTable(tableName);
		if (t == null) {
			return;
		}
		Rows rows = t.getRows();
		int count = rows.getCount();
		// The new row is added from the last row (index count - 1), so the table grows at its end
		// by one row.
		rows.addRow(rows.getRow(count - 1), 1);
	}

	/**
	 * 添加表格
	 * 
	 * @param rowCount
	 *            行数
	 * @param colCount
	 *            列数
	 * @return 表格名称
	 */
	@Override
	public String insertTable(int rowCount, int colCount) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		// The table is created at the current selection. The returned engine-assigned name is the
		// key that setTableCellText, addTableRow, deleteTableRow and removeTable expect.
		return doc.getTables().addTable(doc.getSelectionRange(),
				rowCount, colCount).getName();

	}

	/**
	 * 为单元格添加文本
	 * 
	 * @param tableName
	 *            表格名称
	 * @param row
	 *            行位置
	 * @param col
	 *            列位置
	 * @param text
	 *            文本内容
	 */
	@Override
	public void setTableCellText(String tableName, int row, int col, String text) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		Table table = doc.getTables().getTable(tableName);
		Cell cell = table.getCell(row, col);
		if (cell == null) {
			return;
		}
		// The old cell contents are deleted before the new text is inserted, so the cell ends up
		// holding only text.
		cell.getRange().delete();
		cell.getRange().insertText(text);
	}

	/**
	 * 打印文档隐藏文本功能
	 * 
	 * @param tag
	 *            是否可用
	 */
	@Override
	public void setPrintHideText(boolean tag) {
		this.app.getOptions().setPrintHideText(tag);
	}

	/**
	 * 删除表格某行
	 * 
	 * @param tableName
	 *            表格名称
	 * @param rowindex
	 *            行位置
	 */
	@Override
	public void deleteTableRow(String tableName, int rowindex) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		Table table = doc.getTables().getTable(tableName);
		if (table == null) {
			return;
		}
		table.deleteRow(rowindex);
	}

	/**
	 * 判断书签是否存在
	 * 
	 * @param bookmarkName
	 *            书签名称
	 * @return 书签是否存在
	 */
	@Override
	public boolean isBookmarkExist(String bookmarkName) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		if (doc.getBookmarks().getBookMark(bookmarkName) == null) {
			return false;
		}

		return true;
	}
	
	/**
	 * Moves to the last page through the base text of the last section, then adds a borderless,
	 * unfilled text box with corners (x, y) and (x+w, y+h), for example (10, 20, 110, 70) for
	 * x=10, y=20, w=100, h=50. The box is not moved by text flow.
	 */
	@Override
	public void addTextBox(double x,double y,double w,double h,String text){
		Document document = app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
		int pageCount = document.getSectionCount();
		// getSectionCount gives the number of sections, and the last one is used. The target page
		// passed to gotoPosition is the document's real page count, so the box is anchored at the
		// end of the document.
		document.getSection(pageCount - 1).getBaseText().gotoPosition(0, 2, document.getRealPageCount(), "");
		
		WpShape wpShape = (WpShape) document.getShapes().addTextBox(0, x, y, x + w, y + h);
		wpShape.setHorizonAlignment(3);
		wpShape.setHorAlignLeft(-1);
		wpShape.setRelativeHorizontalPosition(0);
		wpShape.setVerAlignTop(-1);
		wpShape.setRelativeVerAlignPosition(0);
		wpShape.setMovedByText(false);		
		wpShape.setLocation((float)x, (float)y, (float)(x + w),(float)(y + h));

		wpShape.getLineFormat().getPatternFormat().setNoColor();
		
		FillAttribute fillAttribute = wpShape.getFillAttribute();
		fillAttribute.setNoColor();
		wpShape.setFillAttribute(fillAttribute);
			
	    // The text goes into a bookmark named after the shape, inserted at offset 0 inside the
	    // box.
	    document.insertBookmarkByTextBox(wpShape.getName(), 0L, text);
	    wpShape.unSelect();
		
	}

	/**
	 * 设定打印数量
	 * 
	 * @param printCount
	 *            打印数量
	 */
	@Override
	public void setTotalPrintCount(int printCount) {
		// This and the following print-count accessors pass straight through to the active
		// document, which keeps the counts and flags.
		app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().setTotalPrintCount(printCount);
	}

	/**
	 * 获取设定的打印数量
	 * 
	 * @return 打印数量
	 */
	@Override
	public int getTotalPrintCount() {
		return app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().getTotalPrintCount();
	}

	/**
	 * 获取当前打印数量
	 * 
	 * @return 当前打印数量
	 */
	@Override
	public int getCurPrintCount() {
		return app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().getCurPrintCount();
	}

	/**
	 * 设置打印计数标志
	 * 
	 * @param totalprint
	 *            打印计数标志
	 */
	@Override
	public void setPrintCountFlag(boolean totalprint) {
		app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().setPrintCountFlag(totalprint);
	}

	/**
	 * 获取打印计数标志
	 * 
	 * @return 打印计数标志
	 */
	@Override
	public boolean isPrintCountFlag() {
		return app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().isPrintCountFlag();
	}

	/**
	 * 设置打印开始数
	 * 
	 * @param firmprint
	 *            打印初始数量
	 */
	@Override
	public void setFirstPrintCount(int firmprint) {
		app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().setFirstPrintCount(firmprint);
	}

	/**
	 * 获取打印开始数
	 * 
	 * @return 打印初始数量
	 */
	@Override
	public int getFirstPrintCount() {
		return app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().getFirstPrintCount();
	}

	/**
	 * 设置位置
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 */
	@Override
	public void setPrintPoint(double x, double y) {
		// The int cast truncates toward zero, so (12.9, -3.7) becomes the point (12, -3).
		app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument()
				.setPrintPoint(new Point((int) x, (int) y));
	}

	/**
	 * 获得文档打印纸张大小
	 * 
	 * @return 纸张大小
	 */
	@Override
	public String getPaper() {
		return app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().getPageSetup().getPaper();
	}

	/**
	 * 添加打印后事件
	 * 
	 * @param afterprint
	 *            打印后事件
	 */
	@Override
	public void addAfterPrintEvent(String afterprint) {
	}

	/**
	 * 添加打印前事件
	 * 
	 * @param beforeprint
	 *            打印前事件
	 */
	public void addBeforePrintEvent(String beforeprint) {
		Document activeDoc = app.getWorkbooks().getActiveWorkbook()
				.getDocuments().getActiveDocument();
		System.out.println("B");
		// Each call registers a fresh BeforePrintListener with app. The beforeprint string is not
		// passed to it.
		app.addApplicationListener(new BeforePrintListener());
	}

	/**
	 * 取消打印后事件
	 * 
	 */
	@Override
	public void removeAfterPrintEvent() {
	}

	/**
	 * 获取OfficeBean对象
	 * 
	 * @return OfficeBean对象
	 */
	@Override
	public OfficeBean getBean() {
		return bean;
	}

	@Override
	public void setOffice(OfficeBean bean) {
		this.bean = bean;
	}

	/**
	 * 设置正文样式字号
	 * 
	 * @param size
	 *            字号
	 */
	@Override
	public void setTextStyleFont(int size) {
		// Changes only the size of the style named "正文". The int size is widened to double because
		// setFontSize takes that type.
		Style style = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument().getStyles().getStyle("正文");
		FontAttribute fa = style.getFontAttribute();
		double mysize = size;
		fa.setFontSize(mysize);
		style.setFontAttribute(fa);
	}

	/**
	 * 解压
	 * 
	 * @param zipFileName
	 *            文件名
	 * @param unzipDir
	 *            解压到目录
	 */
	private void unzip(String zipFileName, String unzipDir) {
		// Ensures a trailing backslash and joins each entry name directly after it. "C:/x/test3"
		// with entry "a/b.htm" gives "C:/x/test3\a/b.htm". Any exception ends the extraction
		// silently.
		if (!unzipDir.endsWith("\\")) {
			unzipDir = unzipDir + "\\";
		}
		byte buffer[] = new byte[1024];
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(new File(zipFileName));
			Enumeration entries = zipFile.getEntries();
			InputStream is = null;
			OutputStream os = null;
			ZipEntry entry = null;
			while (entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				// Directory entries create folders. File entries create their parent folders first
				// and are then copied in 1 KB blocks.
				File destFile = new File(unzipDir + entry.getName());
				if (entry.isDirectory()) {
					destFile.mkdirs();
				} else {
					if (!destFile.getParentFile().exists()) {
						destFile.getParentFile().mkdirs();
					}
					os = new FileOutputStream(destFile);
					is = zipFile.getInputStream(entry);
					int n;
					while ((n = is.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
					os.close();
				}
			}
			is = null;
			os = null;
			entry = null;
		} catch (Exception e) {
		} finally {
			zipFile = null;
		}
	}

	/**
	 * 打开Html压缩
	 * 
	 * @param filePath
	 *            路径
	 */
	@Override
	public void doOpenHtml(String filePath) {
		URL url;
		// Downloads a zip archive, stores it as ~/test3/test3.zip after emptying that folder,
		// extracts it in place, and opens every top-level file whose name contains "htm", so both
		// ".htm" and ".html" files are opened.
		try {
			url = new URL(filePath);
			URLConnection u = url.openConnection();
			u.setDoInput(true);
			u.setDoOutput(true);
			u.setRequestProperty("Content-Type",
					"application/x-java-serialized-object");
			InputStream is = u.getInputStream();
			byte[] bytes = IOUtils.readStream(is, 8196);
			is.close();
			String userHome = System.getProperty("user.home");
			// Emptying ~/test3 first keeps files from an earlier call from being opened again.
			File file = new File(userHome + File.separator + "test3");
			if (!file.exists()) {
				file.mkdir();
			} else {
				deleteFile(file);
			}

			String zipFileName = userHome + File.separator + "test3"
					+ File.separator + "test3.zip";

			File file2 = new File(zipFileName);
			if (!file2.exists()) {
				file2.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file2);
			fos.write(bytes);
			fos.close();
			unzip(zipFileName, userHome + File.separator + "test3");

			// Only the top folder is scanned. Files extracted into subfolders are not opened, and
			// test3.zip itself is skipped because its name lacks "htm".
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isFile()
							&& files[i].getName().indexOf("htm") != -1) {
						System.out.println(userHome + File.separator + "test3"
								+ File.separator + files[i].getName());
						try {
							bean.officeActions
									.fireOfficeChange(1000000000000004L);
							app.getWorkbooks().openWorkbook(
									userHome + File.separator + "test3"
											+ File.separator + files[i].getName());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Percent-encodes a path segment with its query. The part before the first "?" is encoded, and
	 * each key and value is encoded separately while "&" and "=" stay literal. For example, "a
	 * b.doc?name=x y&id=1" becomes "a+b.doc?name=x+y&id=1". Null or empty input is returned as is,
	 * and input without "?" is encoded whole.
	 */
	public String encodeParam(String param) {
		if (param == null || param.equals("")) {
			return param;
		}
		StringBuffer buf = new StringBuffer();
		int p = param.indexOf("?");
		if (p != -1) {
			try {
				buf.append(URLEncoder.encode(param.substring(0, p), "utf-8"));
				buf.append("?");
				String query = param.substring(p + 1);
				if (query != null && !query.equals("")) {
					String[] prams = query.split("&");
					for (int i = 0; i < prams.length; i++) {
						if (i != 0) {
							buf.append("&");
						}
						// split("=") keeps only the first two parts, so "k=a=b" is written as
						// "k=a".
						String[] keyValue = prams[i].split("=");
						buf.append(URLEncoder.encode(keyValue[0], "utf-8"));
						buf.append("=");
						if (keyValue.length > 1) {
							buf.append(URLEncoder.encode(keyValue[1], "utf-8"));
						}
					}
				}
				return buf.toString();
			} catch (Exception e) {
			}
		}
		try {
			return URLEncoder.encode(param, "utf-8");
		} catch (Exception e) {
			return param;
		}
	}

	/**
	 * 打开url网络文件
	 * 
	 * @param urlString
	 *            路径
	 */
	@Override
	public void doOpenURL(String urlString) {
		URL url;
		try {
			int pos = urlString.lastIndexOf("/");
			String dest = urlString.substring(pos+1);
			urlString = urlString.substring(0,pos+1) + encodeParam(dest);
			url = new URL(urlString);
			URLConnection u = url.openConnection();
			u.setDoInput(true);
			u.setDoOutput(true);
			u.setRequestProperty("Content-Type",
					"application/x-java-serialized-object");
			// Opening and closing an empty output stream makes HttpURLConnection send a POST with
			// no body rather than a GET. The downloaded bytes become a workbook named by the
			// current time in milliseconds.
			DataOutputStream dos = new DataOutputStream(u.getOutputStream());
			dos.flush();
			dos.close();
			InputStream is = u.getInputStream();
			byte[] bytes = IOUtils.readStream(is, 8196);
			bean.officeActions.fireOfficeChange(1000000000000004L);
			String name = System.currentTimeMillis() + "";
			app.getWorkbooks().createWorkbookFromByteArray(bytes, name);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves urlString against url with the standard URL(URL, String) constructor and skips
	 * encodeParam. Otherwise it follows the same POST, notify and create steps as doOpenURL.
	 */
	public void doOpenURL2(URL url, String urlString) {
		URL url2;
		try {
			url2 = new URL(url, urlString);
			URLConnection u = url2.openConnection();
			u.setDoInput(true);
			u.setDoOutput(true);
			u.setRequestProperty("Content-Type",
					"application/x-java-serialized-object");
			DataOutputStream dos = new DataOutputStream(u.getOutputStream());
			dos.flush();
			dos.close();
			InputStream is = u.getInputStream();
			byte[] bytes = IOUtils.readStream(is, 8196);
			bean.officeActions.fireOfficeChange(1000000000000004L);
			String name = System.currentTimeMillis() + "";
			app.getWorkbooks().createWorkbookFromByteArray(bytes, name);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在书签处插入url网络文档
	 * 
	 * @param bookmarkName
	 *            书签名称
	 * @param urlString
	 *            请求字符串
	 */
	@Override
	public void insertDocumentByURL(String bookmarkName, String urlString) {
		URL url;
		try {
			url = new URL(urlString);
			URLConnection u = url.openConnection();
			u.setDoInput(true);
			u.setDoOutput(true);
			u.setRequestProperty("Content-Type",
					"application/x-java-serialized-object");
			DataOutputStream dos = new DataOutputStream(u.getOutputStream());
			dos.flush();
			dos.close();
			InputStream is = u.getInputStream();
			byte[] bytes = IOUtils.readStream(is, 8196);
			is.close();
			// The bytes are decoded and re-encoded as UTF-8, so any invalid sequences become
			// replacement characters before insertion. The download happens before the bookmark
			// lookup, so an unknown bookmark still costs one request.
			byte[] b = new String(bytes, "UTF-8").getBytes("UTF-8");
			Document doc = app.getWorkbooks().getActiveWorkbook()
					.getDocuments().getActiveDocument();
			BookMark dField = doc.getBookmarks().getBookMark(bookmarkName);
			if (dField == null) {
				return;
			}
			dField.setValue(" ");
			doc.setOffset(dField.getStartPosition());
			doc.insertDocument(b, "DefaultName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加图片
	 * 
	 * @param params
	 *            图片参数
	 */
	public boolean addPicture(Hashtable params) {
		// Parses the optional numeric entries as strings, defaulting to 5 for startX and startY
		// and 100 for width and height. A value that is not a String or not a number ends in the
		// catch and returns false. The engine's addPicture receives the whole params table.
		Object startXObj = params.get("startX");
		Object startYObj = params.get("startY");
		Object widthObj = params.get("width");
		Object heightObj = params.get("height");
		Object srcObj = params.get("src");
		try {
			double startX = 5d;
			if (startXObj == null) {
				startX = 5d;
			} else {
				startX = Double.parseDouble((String) startXObj);
			}
			double startY = 5d;
			if (startYObj == null)
				startY = 5d;
			else
				startY = Double.parseDouble((String) startYObj);
			double width = 100d;
			if (widthObj == null) {
				width = 100d;
			} else {
				width = Double.parseDouble((String) widthObj);
			}
			double height = 100d;
			if (heightObj == null) {
				height = 100d;
			} else {
				height = Double.parseDouble((String) heightObj);
			}
			String src = "";
			if (srcObj == null) {
				src = "";
			} else {
				src = (String) params.get("src");
			}
			if (src.trim().equals("")) {
				System.out.println("图片路径为空!");
				return false;
			}
			String filepath = "";
			filepath = src;
			boolean isHTTP = src.startsWith("http://");
			if(isHTTP){
				String basepath = GoldgridWeboffice2006.getDownPath();
				String [] files = src.split("/");
				String fileName = files[files.length-1];
				filepath = basepath+File.separatorChar+fileName;
				String url = src;
				boolean isSuccess = this.startDown(url, filepath);

				if(!isSuccess){
					System.out.println("指定路径的图片不存在！");
					return false;
				}
				src = filepath;
			}
			// After insertion, the shape gets alignment 3, relative positions 0 and layout index
			// 0, and it moves with the text.
			WpShape wpShape = (WpShape) app.getWorkbooks().getActiveWorkbook().getDocuments()
					.getActiveDocument().getShapes().addPicture(src, params);
			wpShape.setHorizonAlignment(3);
			wpShape.setHorAlignLeft(-1);
			wpShape.setRelativeHorizontalPosition(0);
			wpShape.setVerAlignTop(-1);
			wpShape.setRelativeVerAlignPosition(0);
			wpShape.setMovedByText(true);
			wpShape.setLayoutIndex(0);
			// 删除下载到本地的临时图片
			if(isHTTP){
				// The downloaded local path is handed to GoldgridWeboffice2006Closure3, which runs
				// later on the Swing event thread. This happens only when a download took place.
				SwingUtilities.invokeLater(new GoldgridWeboffice2006Closure3(this, src));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the same optional numbers and source as addPicture. Here the parsed values set the
	 * shape's location, so the defaults give the rectangle (5, 5, 105, 105).
	 */
	public boolean addMediaObject(Hashtable params) {
		try{
			Object startXObj = params.get("startX");
			Object startYObj = params.get("startY");
			Object widthObj = params.get("width");
			Object heightObj = params.get("height");
			Object srcObj = params.get("src");
			double startX = 5d;
			if (startXObj == null) {
				startX = 5d;
			} else {
				startX = Double.parseDouble((String) startXObj);
			}
			double startY = 5d;
			if (startYObj == null)
				startY = 5d;
			else
				startY = Double.parseDouble((String) startYObj);
			double width = 100d;
			if (widthObj == null) {
				width = 100d;
			} else {
				width = Double.parseDouble((String) widthObj);
			}
			double height = 100d;
			if (heightObj == null) {
				height = 100d;
			} else {
				height = Double.parseDouble((String) heightObj);
			}
			String src = "";
			if (srcObj == null) {
				src = "";
			} else {
				src = (String) params.get("src");
			}
			// A blank source only shows a message. The method still asks the engine to add the
			// media object.
			if (src.trim().equals("")) {
				Macro.showMessageDialog("指定路径没有找到图片！");
			}
			
			WpShape wpShape = (WpShape) app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument()
			            .getShapes().addMediaObject2(src, params);
			
			wpShape.setHorizonAlignment(3);
			wpShape.setHorAlignLeft(-1);
			wpShape.setRelativeHorizontalPosition(0);
			wpShape.setVerAlignTop(-1);
			wpShape.setRelativeVerAlignPosition(0);
			wpShape.setMovedByText(false);
			// The location takes two corners, so width and height are added to the start point, as
			// in addTextBox.
			wpShape.setLocation((float)startX, (float)startY, (float)(startX + width), (float)(startY+  height));
			return true;
		  }catch(Exception e){
			e.printStackTrace();
		    }
			return false;
	}
		
	// 按4MB分段下载
	private static boolean startDown(String url,String filePath){
		// Downloads url into filePath in 4,194,304-byte ranges. For a length of 10,000,000, times
		// is 2, and the ranges are 0 to 4194304, 4194304 to 8388608, and 8388608 to 10000000.
		// Returns true unless startDown itself throws, because readData handles its own errors.
		int startPos = 0, endPos = 0;		
		long start = System.currentTimeMillis();
		int segement_size = 4096*1024;
		try {
            URL url_in = new URL(url);
            URLConnection urlconn = url_in.openConnection();
            urlconn.getContent();
            // getContent sends one request just to learn the content length. Each range below then
            // opens its own connection.
            int s = urlconn.getContentLength();
		    int times = s/segement_size;
		    endPos = endPos+segement_size;
		    if(endPos >s) endPos = s;
		    startPos = 0;
		    // Range ends are inclusive in HTTP, so neighbouring ranges share one byte. Each range
		    // is written at its own start offset, so that shared byte lands in the same place
		    // twice with the same value.
		    for(int i = 0;i<=times;i++,startPos = endPos,endPos = endPos+segement_size){
		  	   if(i==times) endPos = s;		  	
		  	   readData(url,filePath,startPos,endPos,start);
		    }
		return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Requests bytes startPos to endPos and writes them into filePath starting at startPos through
	 * a RandomAccessFile. The "rw" mode creates the file when needed. Errors are printed and not
	 * passed on.
	 */
	private static void readData(String url,String  filePath,int startPos,int endPos,long start)	{
        try{
            int size = 8*1024;
            byte[] buffer = new byte[size];	
            int getsize = -1; 
             BufferedInputStream input;
            URLConnection urlconnt = new URL(url).openConnection(); 
            urlconnt.setAllowUserInteraction(true);
            urlconnt.setUseCaches(false);
            urlconnt.setRequestProperty("Range", "bytes=" + startPos + "-"+ endPos);
            input = new BufferedInputStream(urlconnt.getInputStream());
            RandomAccessFile tool = new RandomAccessFile(filePath, "rw");
            // The seek puts each range at its own offset, so ranges can be written in any order
            // into the same file.
            tool.seek(startPos);
            while((getsize =input.read(buffer,0,size))>0){
                tool.write(buffer,0,getsize); 	         
            }
            tool.close();
            input.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    } 
	
	/**
	 * On Windows the APPDATA environment variable is used, and on other systems user.home.
	 * addPicture and the SEP upload methods build their paths from this value.
	 */
	public static String getDownPath(){
		String basepath = "";
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")){
			basepath = System.getenv("APPDATA");
		}else{
			basepath = System.getProperty("user.home");
		}
		return basepath;
	}
	
	@Override
	public void removeTable(String tableName) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
		Table table = doc.getTables().getTable(tableName);
		if (table == null) {
			return;
		}
		table.delete();
	}

	@Override
	public void hideGridLines(boolean hide) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
		// The argument is inverted because the engine call takes visibility, while this method
		// takes hiding.
		doc.getTables().setVoidFrameVisible(!hide);
	}
	@Override
	public int getPageCount(){
	  Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
	  return doc.getRealPageCount();
	  
	}


	/**
	 * Same box as the other addTextBox, but anchored on the given page through the base text of
	 * section 0.
	 */
	@Override
	public void addTextBox(double x, double y, double w, double h, String text,int pageIndex) {
	    Document document = app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
		document.getSection(0).getBaseText().gotoPosition(0, 2, pageIndex, "");
		
		WpShape wpShape = (WpShape) document.getShapes().addTextBox(0, x, y, x + w, y + h);
		wpShape.setHorizonAlignment(3);
		wpShape.setHorAlignLeft(-1);
		wpShape.setRelativeHorizontalPosition(0);
		wpShape.setVerAlignTop(-1);
		wpShape.setRelativeVerAlignPosition(0);
		wpShape.setMovedByText(false);		
		wpShape.setLocation((float)x, (float)y, (float)(x + w),(float)(y + h));

		wpShape.getLineFormat().getPatternFormat().setNoColor();
		
		FillAttribute fillAttribute = wpShape.getFillAttribute();
		fillAttribute.setNoColor();
		wpShape.setFillAttribute(fillAttribute);
			
	    document.insertBookmarkByTextBox(wpShape.getName(), 0L, text);
	    wpShape.unSelect();
		
	}
	
	/**
	 * Casts every shape in the active document to WpShape. enable true turns off copy, delete,
	 * move, rotate, group, flip and the format dialog and locks position, size, anchor and
	 * content. false reverses all of these. Each shape is unselected afterwards.
	 */
	@Override
	public void setTextBoxLock(boolean enable) {
		Document document = app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
		if(document == null){return;}
		WpShape[] wpShapes = (WpShape[])document.getShapes().getAllShapes();
		if(wpShapes != null && wpShapes.length > 0){
			for(int i = 0 ; i < wpShapes.length ; i++){
				if(enable == true){
					wpShapes[i].setCanCopy(false);
					wpShapes[i].setCanDelete(false);
					wpShapes[i].setCanMoveLocation(false);
					wpShapes[i].setCanRotate(false);
					wpShapes[i].setCanGroup(false);
					wpShapes[i].setLockPosition(true);
					wpShapes[i].setLockSize(true);
					wpShapes[i].setAnchorLock(true);
					wpShapes[i].setCanFlip(false);
					wpShapes[i].setCanFormatDialog(false);
					wpShapes[i].setContentLock(true);
					wpShapes[i].unSelect();
				}else{
					wpShapes[i].setCanCopy(true);
					wpShapes[i].setCanDelete(true);
					wpShapes[i].setCanMoveLocation(true);
					wpShapes[i].setCanRotate(true);
					wpShapes[i].setCanGroup(true);
					wpShapes[i].setLockPosition(false);
					wpShapes[i].setLockSize(false);
					wpShapes[i].setAnchorLock(false);
					wpShapes[i].setCanFlip(true);
					wpShapes[i].setCanFormatDialog(true);
					wpShapes[i].setContentLock(false);
					wpShapes[i].unSelect();
				}
				
			}
		}
				
	}
	/**
	 * 设置书签的字号
	 * 
	 * @param bookmarkName
	 *            书签名称
	 * @param fontsize
	 *            字体大小
	 */
	@Override
	public void setBookmarkFont(String bookmarkName, int fontsize) {
		Document doc = app.getWorkbooks().getActiveWorkbook().getDocuments()
				.getActiveDocument();
		BookMark dField = doc.getBookmarks().getBookMark(bookmarkName);
		if (dField == null) {
			return;
		}
		FontAttribute fd = dField.getRange().getFontAttribute();
		fd.setFontSize(fontsize );
		dField.getRange().setFontAttribute(fd, false);
	}
	
	@Override
	public String getHideBookmarkValue(String name){
		return this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().getBookmarks().getHideBookmarkValue(name);
	}
	
	@Override
	public void setHideBookmarkValue(String name,String value){
		this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().getBookmarks().setHideBookmarkValue(name,value);		
	}
	
	@Override
	public void setHideBookmarkData(HashMap hashMap){
		this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().getBookmarks().setHideBookmarkData(hashMap);
	}
	
	@Override
	public HashMap getHideBookmarkData(){
		return this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().getBookmarks().getHideBookmarkData();
	}
	
	/**
	 * type 0 returns the bookmark's name, and any other type returns its value. An index at or
	 * past the count returns null. A negative index throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getBookMarkInfo(int index,int type){	
		BookMark[] books = this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().getBookmarks().getAllBookmarks();
		if(index < books.length){
			String str ="" ;
			switch (type) {
			case 0:
				str= books[index].getName();
				break;
			default:
				str= books[index].getValue();
				break;
			}
			return str;
		}else{			
		   return null;
		}
	}
	
	@Override
	public int getBookMarkCount(){
		return this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument().getBookmarks().getAllBookmarks().length;
	}	
	
	/**
	 * Prints appType but always passes 1 to webUpdataStatus. It requires app to be an
	 * Application2.
	 */
	@Override
	public void updataStatus(int appType) {		   
		System.out.println("appType = " + appType);
		((Application2)this.app).webUpdataStatus(1);	
	}
	
	@Override
	public void close(){
		this.app.getWorkbooks().getActiveWorkbook().close();
	}
	
	@Override
	public void closeAll(){
			this.app.getWorkbooks().closeAll();
	}

	/**
	 * Matches names without regard to case. copy, paste and print toggle engine actions 21, 22 and
	 * 14. open, save and saveAs toggle bean actions 32515, 32512 and 32513. Unknown names do
	 * nothing, and null throws.
	 */
	@Override
	public void setUserPermission(String actionType, boolean enable) {
		if (actionType.equalsIgnoreCase("copy")) {
			this.app.setActionEnable(21, enable);
		} else if (actionType.equalsIgnoreCase("paste")) {
			this.app.setActionEnable(22, enable);
		} else if (actionType.equalsIgnoreCase("print")) {
			this.app.setActionEnable(14, enable);
		} else if (actionType.equalsIgnoreCase("open")) {
			this.bean.officeActions.getAction(32515)
					.setEnabled(enable);
		} else if (actionType.equalsIgnoreCase("save")) {
			this.bean.officeActions.getAction(32512)
					.setEnabled(enable);
		} else if (actionType.equalsIgnoreCase("saveAs")) {
			this.bean.officeActions.getAction(32513)
					.setEnabled(enable);
		}
	}
	
	/**
	 * Treats the document as empty when there is no active document or the base text of section 0
	 * has length 0 or less. Later sections are not inspected.
	 */
	@Override
	public boolean isDocumemtEmpty(){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		if(document == null){
			return true;
		}
		BaseText text = document.getSection(0).getBaseText();
		if(text.getLength()<=0){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps codes 1 to 7 onto single-bit values 1, 2, 4, 8, 32, 64 and 16, so code 7 uses 16 and
	 * codes 5 and 6 use 32 and 64. hasForHidden uses the identical table, and both must change
	 * together. Other codes and a missing workbook are ignored.
	 */
	@Override
	public void setForHiddenType(int type, boolean isForbidden){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		if(book == null){
			return;
		}
		if(type == 1){
			book.setForbiddenType(1, isForbidden);
		}else if(type == 2){
			book.setForbiddenType(2, isForbidden);
		}else if(type == 3){
			book.setForbiddenType(4, isForbidden);
		}else if(type == 4){
			book.setForbiddenType(8, isForbidden);
		}else if(type == 5){
			book.setForbiddenType(32, isForbidden);
		}else if(type == 6){
			book.setForbiddenType(64, isForbidden);
		}else if(type == 7){
			book.setForbiddenType(16, isForbidden);
		}
	}
   
	/**
	 * Uses the same code-to-bit table as setForHiddenType. Returns false for unknown codes or when
	 * no workbook is active.
	 */
	@Override
	public boolean hasForHidden(int type){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		boolean isHas = false;
		if(book == null){
			return isHas;
		}
		if(type == 1){
			isHas = book.hasForbidden(1);
		}else if(type == 2){
			isHas = book.hasForbidden(2);
		}else if(type == 3){
			isHas = book.hasForbidden(4);
		}else if(type == 4){
			isHas = book.hasForbidden(8);
		}else if(type == 5){
			isHas = book.hasForbidden(32);
		}else if(type == 6){
			isHas = book.hasForbidden(64);
		}else if(type == 7){
			isHas = book.hasForbidden(16);
		}	
       return isHas;
	}
	
	/**
	 * Inserts the metadata at the bookmark's end offset. Returns null when the bookmark does not
	 * exist.
	 */
	@Override
	public BookMark insertMetaData(String bookMarkName,int type){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		BookMark bookMark = document.getBookmarks().getBookMark(bookMarkName);
		if(bookMark != null){
			long offset = bookMark.getEndPosition();
			return this.app.getWorkbooks().getActiveWorkbook().getDesigner().insertMetaData(document, offset, type);
		}
		return null;
	}
	
	@Override
	public BookMark insertMetaDataByOffset(long offset,int type){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		return this.app.getWorkbooks().getActiveWorkbook().getDesigner().insertMetaData(document, offset, type);
	}
	
	@Override
	public BookMark getMetaDataByOffset(long offset){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		return this.app.getWorkbooks().getActiveWorkbook().getDesigner().getMetaDataByOffset(document, offset);
	}
	@Override
	public BookMark[] getMetaDataByType(int type){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		return this.app.getWorkbooks().getActiveWorkbook().getDesigner().getMetaDataByType(document, type);
	}
	
	@Override
	public boolean deleteMetaDataByOffset(long offset){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
	    return this.app.getWorkbooks().getActiveWorkbook().getDesigner().deleteMetaData(document, offset);
	}
	@Override
	public boolean deleteMetaData(Object obj){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		return this.app.getWorkbooks().getActiveWorkbook().getDesigner().deleteMetaData(document, (BookMark)(obj));
	}	
	
	@Override
	public void insertString(long offset,String str){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		if(document == null){
			return ;
		}
	    this.app.getWorkbooks().getActiveWorkbook().getDesigner().insertString(document, offset, str);		
	}
	@Override
	public void deleteString(long startOffset,long length){
		Workbook book = this.app.getWorkbooks().getActiveWorkbook();
		Document document = book.getDocuments().getActiveDocument();
		if(document == null){
			return ;
		}
	    this.app.getWorkbooks().getActiveWorkbook().getDesigner().deleteString(document, startOffset,length);
	}
	
	/**
	 * 保存doc到服务器
	 * 
	 * @param saveAsURL
	 *            保存URL
	 * @param extParam
	 *            URL后的参数
	 */
	@Override
	public String doSaveServerDoc(String saveAsURL, String extParam) {
		String fileKey = "FILE1";
		String fileName = "new document.doc";
		try {
			System.out.println("in saveToURL method");

			if (saveAsURL.indexOf("?") < 0) {
				saveAsURL = saveAsURL + "?";
			} else if (!saveAsURL.endsWith("?")) {
				saveAsURL = saveAsURL + "&";
			}

			if (extParam.startsWith("&")) {
				extParam = extParam.substring(1);
			}

			String saveUrl = saveAsURL + extParam;

			URL urlServer = new URL(saveUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) urlServer
					.openConnection();
			System.out.println("in saveToURL HttpURLConnection:"
					+ urlConnection);
			System.out.println("in saveToURL Url:" + saveUrl);

			String boundary = "---------------------------11538186919912";
			String pref = "--", crlf = "\r\n";
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data");

			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());

			Workbook activeWorkbook = app.getWorkbooks().getActiveWorkbook();
			// Format 1 is fixed here. doSaveServerDoc2 takes the format as a parameter.
			byte[] data = app.getWorkbooks().getWorkbookAsByteArray(	activeWorkbook, 1);
			int len = 0;
			if (data != null) {
				len = data.length;
			}
			dos.write(data, 0, len);

			InputStream is = urlConnection.getInputStream();
			System.out.println("in saveToURL InputStream:" + is);

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer bufferStr = new StringBuffer();
			String s = "";
			// Response lines are appended without their line breaks, so a two-line reply "ok" and
			// "1" comes back as "ok1".
			while ((s = br.readLine()) != null) {
				bufferStr.append(s);
			}
			System.out.println("in saveToURL bufferStr:" + bufferStr);
			urlConnection.disconnect();
			return bufferStr.toString();
		} catch (Exception e) {
			System.out.println("in saveToURL Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	public String saveToURL(String saveAsURL, String extParam, String fileKey,
			String fileName, int fileType) {
		// Encodes the URL's last segment, joins extParam the same way as doSaveServerDoc, and
		// posts a multipart body. The body has one part named fileKey with fileName (defaulting to
		// "new document.doc"), followed by a closing boundary. Returns the reply lines joined
		// together, or null on any exception.
		try {
			
			int p = saveAsURL.lastIndexOf("/");
			String dest = saveAsURL.substring(p+1);
			saveAsURL =  saveAsURL.substring(0,p+1) + encodeParam(dest);	
			
			System.out.println("in saveToURL method");

			if (saveAsURL.indexOf("?") < 0) {
				saveAsURL = saveAsURL + "?";
			} else if (!saveAsURL.endsWith("?")) {
				saveAsURL = saveAsURL + "&";
			}

			if (extParam.startsWith("&")) {
				extParam = extParam.substring(1);
			}

			String saveUrl = saveAsURL + extParam;

			URL urlServer = new URL(saveUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) urlServer
					.openConnection();
			System.out.println("in saveToURL HttpURLConnection:"
					+ urlConnection);
			System.out.println("in saveToURL Url:" + saveUrl);

			String boundary = "---------------------------11538186919912";
			String pref = "--", crlf = "\r\n";
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			urlConnection.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/5.0");

			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());

			// The part layout is: boundary line, Content-Disposition with the field and file name,
			// Content-Type header, blank line, the raw bytes, CRLF, then the boundary lines that
			// follow.
			dos.writeBytes(pref + boundary + crlf);
			if (fileName == null || fileName.equals("")) {
				fileName = "new document.doc";
			}
			dos.writeBytes("Content-Disposition: form-data; name=\"" + fileKey
					+ "\";filename=\"" + fileName + "\"" + crlf);

			dos.writeBytes("Content-Type: application/msword" + crlf);
			dos.writeBytes(crlf);

			Workbook activeWorkbook = app.getWorkbooks().getActiveWorkbook();

			byte[] data = app.getWorkbooks().getWorkbookAsByteArray(
					activeWorkbook, fileType);
			int len = 0;
			if (data != null) {
				len = data.length;
			}
			// The workbook is saved as the caller's fileType at this point, after the part headers
			// are already written to the stream.
			dos.write(data, 0, len);
			dos.writeBytes(crlf);
			dos.writeBytes(pref + boundary + crlf);
			dos.writeBytes(crlf);
			dos.writeBytes(pref + boundary + pref + crlf);

			InputStream is = urlConnection.getInputStream();
			System.out.println("in saveToURL InputStream:" + is);

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer bufferStr = new StringBuffer();
			String s = "";
			while ((s = br.readLine()) != null) {
				bufferStr.append(s);
			}
			System.out.println("in saveToURL bufferStr:" + bufferStr);
			urlConnection.disconnect();
			return bufferStr.toString();
		} catch (Exception e) {
			System.out.println("in saveToURL Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String[] testDB(String host, String dbName, String sql,
			String username, String password) {		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String[] connectMessage = null;
		try {
			// Opens a JDBC connection from host and dbName, then checks sql. Only a single name
			// made of letters, digits, "_", "$", "#" and "." passes, so "schema.tbl" is accepted
			// and "tbl where 1=1" returns null. A valid name is queried with "select * from".
			Class.forName("dm.jdbc.driver.DmDriver");
			String oracleUrl = "jdbc:dm://"+host+"/"+dbName;
			conn = DriverManager.getConnection(oracleUrl, username,
					password);
			// 表名只允许标识符字符，防止SQL注入
			if (sql == null || !sql.matches("[\\p{L}\\p{N}_$#.]+")) {
				return connectMessage;
			}
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from "+sql);
			ArrayList schema = new ArrayList();
			ArrayList tableSchema = new ArrayList();
			while (rs.next()) {
				// Every row must have columns table_en_schema and table_schema. A missing column
				// throws, which is printed, and the method returns null.
				String table_schema = rs.getString("table_en_schema");
				String table_schema2 = rs.getString("table_schema");
				schema.add(table_schema);
				tableSchema.add(table_schema2);
			}
			int count = schema.size();
			// The result interleaves the two columns. Three rows give [en0, s0, en1, s1, en2, s2].
			connectMessage = new String[count*2];
			int countNum = 0;
			for(int i=0;i<count;i++){
				connectMessage[countNum++] =(String)schema.get(i);
				connectMessage[countNum++] =(String) tableSchema.get(i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
		}
		return connectMessage;
	}
	
	@Override
	public String doSaveServerDoc2(String saveAsURL, String extParam, int fileType) {
		// Uses the same URL joining and bare-body POST as doSaveServerDoc, with the caller's
		// fileType.
		String fileKey = "FILE1";
		String fileName = "new document.doc";
		try {
			System.out.println("in saveToURL method");

			if (saveAsURL.indexOf("?") < 0) {
				saveAsURL = saveAsURL + "?";
			} else if (!saveAsURL.endsWith("?")) {
				saveAsURL = saveAsURL + "&";
			}

			if (extParam.startsWith("&")) {
				extParam = extParam.substring(1);
			}

			String saveUrl = saveAsURL + extParam;

			URL urlServer = new URL(saveUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) urlServer
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data");

			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());

			Workbook activeWorkbook = app.getWorkbooks().getActiveWorkbook();			
			
			// When the active product type is 0, editing is ended before the bytes are taken, so a
			// value still being typed into a cell is part of the upload.
			if(app.getActiveProductType()==0){
				Worksheets sheets = activeWorkbook.getWorksheets();
				sheets.stopEditing(); // 结束单元格编辑模式
			}

			byte[] data = app.getWorkbooks().getWorkbookAsByteArray(	activeWorkbook, fileType);
			int len = 0;
			if (data != null) {
				len = data.length;
			}
			dos.write(data, 0, len);

			InputStream is = urlConnection.getInputStream();
			System.out.println("in saveToURL InputStream:" + is);

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer bufferStr = new StringBuffer();
			String s = "";
			while ((s = br.readLine()) != null) {
				bufferStr.append(s);
			}
			System.out.println("in saveToURL bufferStr:" + bufferStr);
			urlConnection.disconnect();
			return bufferStr.toString();
		} catch (Exception e) {
			System.out.println("in saveToURL Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] trusEncrypt(final int method, String appClient,
			final int type, final Object[] params, final String param,
			final byte[] srcContent) {
		// Requires a detected hardware key. Without one, returns null. When already logged in, it
		// encrypts directly. Otherwise it shows LoginDialog, logs in with ckeypassowrd, and then
		// encrypts. The page scripts "encryptload" and "setEncryptFinish" are called around the
		// work, and failures of those script calls are ignored.
		if(javacall ==null){
			 javacall = new Javacall();
		}
		// The params argument is not what gets passed on. Every encrypt call receives a
		// one-element array holding this user UUID.
		String userUUID = this.bean.getUserUUID_appletParam();
		System.out.println("-----trusEncrypt-----"+appClient+"-----"+type+"-----"+param+"-----"+srcContent.length+"---userUUID="+userUUID);
		if (javacall.detectKey(0)) {
			if (javacall.isLogin(0)) {// 判断是否已经登录
				try {
					JSObject win = JSObject.getWindow(this.bean.getOffice());
					win.call("encryptload");
				} catch (Exception e) {
				}

				long a = System.currentTimeMillis();
				System.out.println("加密开始" + a);
				byte[] bytes = javacall.trusEncrypt(0, appClient, type,
						new String[] {userUUID }, param, srcContent);
				if (bytes == null) {
					// After a null result, the loop retries at most twice, so encryption is tried
					// three times in total. A null result after all three tries is returned as is.
					for (int i = 0; i < 2; i++) {
						bytes = javacall.trusEncrypt(0, appClient, type,
								new String[] {userUUID }, param,
								srcContent);
						if (bytes != null) {
							break;
						}
						System.out.println("加密重试" + (i + 1) + "次");
					}
				}
				try {
					JSObject win = JSObject.getWindow(this.bean.getOffice());
					win.call("setEncryptFinish");
				} catch (Exception e) {
				}
				long b = System.currentTimeMillis() - a;
				System.out.println("加密结束" + b + "---return byte44444=" + bytes);
				return bytes;
			} else {
				// The key is present but not logged in. When the dialog leaves ckeypassowrd blank
				// or the login fails, the method returns null without encrypting.
				Frame frame = app.getMainFrame();
				LoginDialog dialog = new LoginDialog(frame,this);
				dialog.showLoginDialog();
				if(this.ckeypassowrd == null || "".equals(this.ckeypassowrd.trim())){
					return null;
				}
				if (javacall.login(0, this.ckeypassowrd)) {
					try {
						JSObject win = JSObject.getWindow(this.bean.getOffice());
						win.call("encryptload");
					} catch (Exception e) {
					}
					long a = System.currentTimeMillis();
					System.out.println("加密开始" + a);
					byte[] bytes = javacall.trusEncrypt(0, appClient, type,
							new String[] {userUUID }, param, srcContent);
					if (bytes == null) {
						for (int i = 0; i < 2; i++) {
							bytes = javacall.trusEncrypt(0, appClient, type,
									new String[] {userUUID }, param,
									srcContent);
							if (bytes != null) {
								break;
							}
							System.out.println("加密重试" + (i + 1) + "次");
						}
					}
					try {
						JSObject win = JSObject.getWindow(this.bean.getOffice());
						win.call("setEncryptFinish");
					} catch (Exception e) {
					}
					long b = System.currentTimeMillis() - a;
					System.out.println("加密结束" + b + "---return byte44444="
							+ bytes);
					return bytes;
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	@Override
	public byte[] trusDecrypt(int method, String appClient, final int type,
			byte[] srcContent) {
		// Follows the same key, login, page-script and three-try pattern as trusEncrypt, using
		// "decryptload" and "setDecryptFinish".
		if(javacall ==null){
			 javacall = new Javacall();
		}
		System.out.println("-----trusDecrypt-----"+appClient+"-----"+type+"-----"+srcContent.length);
		if (javacall.detectKey(0)) {
			if (javacall.isLogin(0)) {// 判断是否已经登录
				try {
					JSObject win = JSObject.getWindow(this.bean.getOffice());
					win.call("decryptload");
				} catch (Exception e) {
				}
				long a = System.currentTimeMillis();
				System.out.println("解密开始" + a);
				byte bytes[] = javacall.trusDecrypt(0, appClient, type,
						srcContent);
				if (bytes == null) {
					for (int i = 0; i < 2; i++) {
						bytes = javacall.trusDecrypt(0, appClient, type,
								srcContent);
						if (bytes != null) {
							break;
						}
						System.out.println("解密重试" + (i + 1) + "次");
					}
				}
				try {
					JSObject win = JSObject.getWindow(this.bean.getOffice());
					win.call("setDecryptFinish");
				} catch (Exception e) {
				}
				long b = System.currentTimeMillis() - a;
				System.out.println("解密结束" + b + "---return byte44444=" + bytes);
				// When all three tries return null, the original bytes are returned, so the caller
				// gets input it can still use. A missing key or a failed login still gives null.
				if(bytes==null){
					return srcContent;
				}
				return bytes;
			} else {
				Frame frame = app.getMainFrame();
				LoginDialog dialog = new LoginDialog(frame,this);
				dialog.showLoginDialog();
				if(this.ckeypassowrd == null || "".equals(this.ckeypassowrd.trim())){
					return null;
				}
				if (javacall.login(0, this.ckeypassowrd)) {
					try {
						JSObject win = JSObject.getWindow(this.bean.getOffice());
						win.call("decryptload");
					} catch (Exception e) {
					}
					long a = System.currentTimeMillis();
					System.out.println("解密开始" + a);
					byte bytes[] = javacall.trusDecrypt(0, appClient, type,
							srcContent);
					if (bytes == null) {
						for (int i = 0; i < 2; i++) {
							bytes = javacall.trusDecrypt(0, appClient, type,
									srcContent);
							if (bytes != null) {
								break;
							}
							System.out.println("解密重试" + (i + 1) + "次");
						}
					}
					try {
						JSObject win = JSObject.getWindow(this.bean.getOffice());
						win.call("setDecryptFinish");
					} catch (Exception e) {
					}
					long b = System.currentTimeMillis() - a;
					System.out.println("解密结束" + b + "---return byte44444="
							+ bytes);
					if(bytes==null){
						return srcContent;
					}
					return bytes;
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}
	/**
	 * Codes "1" to "4" enable or disable bean actions 32523 to 32526. Null and other codes are
	 * ignored.
	 */
	@Override
	public void setReviewState(String actionType,boolean enable){
		if(actionType == null){
            return;
		}
		if(actionType.equalsIgnoreCase("1")){
			this.bean.officeActions.getAction(32523).setEnabled(enable);
		}else if(actionType.equalsIgnoreCase("2")){
			this.bean.officeActions.getAction(32524).setEnabled(enable);
		}else if(actionType.equalsIgnoreCase("3")){
			this.bean.officeActions.getAction(32525).setEnabled(enable);
		}else if(actionType.equalsIgnoreCase("4")){
			this.bean.officeActions.getAction(32526).setEnabled(enable);
		}
	}
	
	@Override
	public void appendShowPanelB(int toolbarID,String iconPath){	
			// Appends a control to the toolbar's command bar and binds a BWQAction for this object
			// in action slot 1. It uses iconPath when that is non-blank and otherwise the built-in
			// icon 0x1B5.
			CommandBar commandBar = this.app.getCommandBars().getCommandBarForToolBar(toolbarID);
			CommandBarControl control = commandBar.getControls().append(1, 0, "显示标文器面板");
			control.setAction(1, new BWQAction(this));
			if(iconPath != null && iconPath.trim().length() > 0){
				  control.setIcon(iconPath);
				}else{
				  control.setIcon(0x1B5);//设置控件默认图标
				}
	}
	
	@Override
	public Shape insertPictureInDocumentField(byte[] datas, String fieldName){
		if(fieldName == null || datas == null){
			return null;
		}
		// Writes the bytes to a millisecond-named .jpg in system path 6, inserts it after the
		// named document field's text range, and returns the new shape. Null data or a null field
		// name returns null before anything is written.
		String basepath =  this.app.getSystemPath(6) +File.separator;
		String timeFlag = String.valueOf(System.currentTimeMillis());
		File f = new File(basepath.concat(timeFlag + ".jpg"));
		FileOutputStream fis = null;
		BufferedOutputStream bis = null;
		try{
			fis = new FileOutputStream(f);
			bis = new BufferedOutputStream(fis);
			bis.write(datas);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
			fis.flush();
			fis.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}		
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		if(workbook == null){
			return null;
		}
		Document doc = workbook.getDocuments().getActiveDocument();
		if(doc == null){
			return null;
		}
		DocumentField field = doc.getDocumentField(fieldName);
		if(field == null){
			return null;
		}
		Shape shape = field.getTextRange().insertPictureAfter(basepath.concat(timeFlag + ".jpg"));
		// deleteOnExit keeps the image file until the JVM ends, so the engine can still reach it
		// after the insert.
		f.deleteOnExit();
		return shape;
	}
	@Override
	public Shape insertPictureInDocumentField(String filepath,String fieldName,String hiddenInfo){
		Workbook workbook = app.getWorkbooks().getActiveWorkbook();
		if(workbook == null){
			return null;
		}
		Document doc = workbook.getDocuments().getActiveDocument();
		if(doc == null){
			return null;
		}
		DocumentField field = doc.getDocumentField(fieldName);
		if(field == null){
			return null;
		}
		Shape shape = field.getTextRange().insertPictureAfter(filepath);
		if(shape == null){
			return null;
		}
		// hiddenInfo is stored as the address of a type-0 hyperlink on the inserted shape. An
		// existing hyperlink is reused, and one is created only when none is present.
		if(hiddenInfo != null){
			Hyperlink hyperlink = shape.getHyperlink();
			if(hyperlink == null){
				hyperlink = new Hyperlink();
			}
			hyperlink.setHyperlinkType(0);
			
			hyperlink.setAddress(hiddenInfo);
			shape.setHyperlink(hyperlink);
			
		}
		return shape;
	}

	/**
	 * This and the next two methods pass registry operations straight to Utilities. The SEP
	 * methods below call them with hkey 1 and regType 1.
	 */
	public String readKey(int hkey,String keyName,String valueName,int regType){
		return Utilities.readKey(hkey, keyName, valueName, regType);
	}
	
	public boolean writeKey(int hkey,String keyName,String valueName,String value,int regType){
		return Utilities.writeKey(hkey, keyName, valueName, value, regType);
	}
	public boolean deleteKey(int hkey,String keyName,String valueName,boolean isKeyParent){
		return Utilities.deleteKey(hkey, keyName, valueName, isKeyParent);
	}
	
	public String saveToURL(URL servletURL, String myServletUUID, String extParam,
			String fileKey, String fileName,
			int fileType) {
		try {
			System.out.println("in saveToURL method");

			if (myServletUUID.indexOf("?") < 0) {
				myServletUUID = myServletUUID + "?";
			} else if (!myServletUUID.endsWith("?")) {
				myServletUUID = myServletUUID + "&";
			}

			if (extParam.startsWith("&")) {
				extParam.substring(1);
			}
			
			URL url = new URL(servletURL, myServletUUID);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			System.out.println("in saveToURL HttpURLConnection:"
					+ urlConnection);
			System.out.println("in saveToURL Url:" + url.getPath());
			
			String boundary = "---------------------------11538186919912";
			String pref = "--", crlf = "\r\n";
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			urlConnection.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/5.0");
			
			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());

			dos.writeBytes(pref + boundary + crlf);
			if (fileName == null || fileName.equals("")) {
				fileName = "new document.doc";
			}
			dos.writeBytes("Content-Disposition: form-data; name=\"" + fileKey + "\";filename=\"" + fileName + "\"" + crlf);

			dos.writeBytes("Content-Type: application/msword" + crlf);
			dos.writeBytes(crlf);

			Workbook activeWorkbook = app.getWorkbooks().getActiveWorkbook();

			byte[] data = app.getWorkbooks().getWorkbookAsByteArray(activeWorkbook, fileType);
			int len = 0;
			if (data != null) {
				len = data.length;
			}
			dos.write(data, 0, len);
			dos.writeBytes(crlf);
			dos.writeBytes(pref + boundary + crlf);
			dos.writeBytes(crlf);
			dos.writeBytes(pref + boundary + pref + crlf);

			InputStream is = urlConnection.getInputStream();
			System.out.println("in saveToURL InputStream:" + is);

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer bufferStr = new StringBuffer();
			String s = "";
			while ((s = br.readLine()) != null) {
				bufferStr.append(s);
			}
			System.out.println("in saveToURL bufferStr:" + bufferStr);
			urlConnection.disconnect();
			return bufferStr.toString();
		} catch (Exception e) {
			System.out.println("in saveToURL Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	

	public String doSaveSepFileToServer(URL servletURL, String	myServletUUID, String fileKey, String userId) {
		// Writes an ini file into the download folder, points a registry value at it, prints the
		// active document through printForSEP without a dialog, and polls until printing finishes.
		// It then uploads the resulting .sep file through saveToURL_SEP and removes both files and
		// the registry value. Returns the server reply, or "" when a step is skipped.
		String ret = "";
		String baseKey = "Software\\Sursen\\WriterSP";
		String writeKey = "ProfilePath";
		String baseValue = getDownPath().concat(File.separator);
		String writeValue = getDownPath().concat(File.separator).concat("SepWriterSP.ini");
		// The ini is written before the registry value that points to it, so the file exists when
		// the value is set. The download folder becomes its DefPath.
		readIniFile(writeValue,baseValue);
		boolean isContinue = writeKey(1, baseKey, writeKey, writeValue, 1);

		System.out.println("writeKey---------------------" + isContinue);
		
		if (isContinue) {
			Workbook workbook = this.app.getWorkbooks().getActiveWorkbook();
			if (workbook != null) {
				Documents docs = workbook.getDocuments();
				if (docs != null) {
					Document doc = docs.getActiveDocument();
					if (doc != null) {
						doc.setName(userId);
						Print print = doc.getPrint();
						print.setShowPrintDialog(false);
						print.printForSEP();
						boolean printFlag = false;
						String filePath = "";
						// Polls every 8 seconds with no upper limit, so the call blocks until
						// isNormalFinished reports true.
						while (!printFlag) {
							try {
								Thread.currentThread().sleep(8 * 1000);
								printFlag = print.isNormalFinished();
								System.out.println("printFlag----------------------"+ printFlag);
								if (printFlag) {
									String fileName = workbook.getName();
									int index = fileName.lastIndexOf(".");
									if (index > -1) {
										fileName = fileName.substring(0, index);
									}
									// The output path comes from the workbook name without its
									// last extension. "Plan.v1.doc" gives the download folder
									// followed by "Plan.v1.sep".
									filePath = baseValue.concat(fileName.concat(".sep"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							if (printFlag) {
								byte[] sepByteArray = this.getByteArray(filePath);
								// The upload URL is myServletUUID joined with fileKey through
								// getServerURLParamValues. The document's userId becomes the
								// multipart file name.
								ret = this.saveToURL_SEP(servletURL, getServerURLParamValues(myServletUUID, fileKey), userId, sepByteArray);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							this.removeFile(filePath);
							this.removeFile(writeValue);
						}
					}
				}
			}
			// The registry value is deleted whether or not the upload succeeded, as long as the
			// initial write worked.
			this.deleteKey(1, baseKey, writeKey, false);
		}
		return ret;
	}
	
	//注册表版本
	public String doSepWriterSP(URL servletURL, String fileKey, String userId) {
		String ret = "";
		String baseKey = "Software\\Sursen\\WriterSP";
		String writeKey = "ProfilePath";
		String baseValue = getDownPath().concat("\\SurSen\\Sep Writer SP");
		String writeValue = baseValue.concat(File.separator).concat("SepWriterSP.ini");
		
		//设置的目录
		String baseValue2 = getDownPath().concat(File.separator).concat("YozoWeboffice").concat(File.separator);
		String writeValue2 = getDownPath().concat(File.separator).concat("YozoWeboffice").concat(File.separator).concat("SepWriterSP.ini");
		
		String regStr = "";
		
		boolean isWriter = true;//注册表或配置文件是否写成功
		regStr = readKey(1,baseKey,writeKey,1);
		System.out.println("regeditItemValue--------------"+regStr);
		// An absent or empty registry value selects the ini-file branch. That same test decides at
		// the end whether the registry value is deleted.
		if(regStr == null || regStr.equals("")){
			File file = new File(baseValue);
			if(!file.isDirectory()){
				file.mkdirs();
			}
			isWriter = this.readIniFile(writeValue,baseValue2);
		}else{
			isWriter = writeKey(1, baseKey, writeKey, writeValue2, 1);
		}
		System.out.println("isWriterRegeditBoolValue--------------"+isWriter);
		if (isWriter) {
			System.out.println("开始上传SEP文件..........................................................");
			// A leftover "<userId>.sep" from an earlier run is removed first, so the wait below
			// cannot pick up a stale file.
			removeFile(baseValue2.concat(userId).concat(".sep"));
			String filePath = "";
			Workbook workbook = this.app.getWorkbooks().getActiveWorkbook();
			if (workbook != null && workbook.getDocuments() != null) {
				Document doc = workbook.getDocuments().getActiveDocument();
				if (doc != null) {
					doc.setName(userId);
					Print print = doc.getPrint();
					print.setShowPrintDialog(false);
					print.printForSEP();
					boolean printFlag = false;
					
					// An exception while waiting, such as an interrupted sleep, goes back to
					// waiting. After the first completed wait, one upload is tried and the loop
					// ends.
					while (true) {
						try {
							// 等待打印完成
							do {
								Thread.currentThread().sleep(8 * 1000);
								printFlag = print.isNormalFinished();
							} while (!printFlag);
							String fileName = workbook.getName();
							int index = fileName.lastIndexOf(".");
							if (index > -1) {
								fileName = fileName.substring(0, index);
							}
							filePath = baseValue2.concat(fileName.concat(".sep"));
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
						try {
							if (printFlag) {
								byte[] sepByteArray = this.getByteArray(filePath);
								// The .sep bytes are read into memory and the file is deleted
								// before the upload, so a failed upload leaves no file behind.
								removeFile(filePath);
								ret = this.saveToURL_SEP(servletURL, fileKey, userId, sepByteArray);
							}
						} catch (Exception e) {
							removeFile(filePath);
							e.printStackTrace();
						}finally{
							this.removeFile(writeValue);
						}
						break;
					}
					
				}
			}
			System.out.println("开始上传SEP文件..........................................................结束");
		}
		// Only a registry value that existed at the start is deleted. This branch never writes one
		// in the ini case.
		if(regStr!= null && !regStr.equals("")){
			boolean isDelete = deleteKey(1, baseKey, writeKey, false);
		}
		System.out.println("returnValue---------"+ret);
		return ret;
	}

	/**
	 * Writes a nine-line ini file with a "[General]" header and fixed settings plus DefPath set to
	 * baseValue. Each line ends in CRLF. Any existing file is replaced. Returns true when writing
	 * completes and false on exception.
	 */
	private boolean  readIniFile(String fileName,String baseValue){
		String[] paramStr = new String[9];
		paramStr[0] = "[General]";
		paramStr[1] = "ViewFile=0";
		paramStr[2] = "SaveOption=0";
		paramStr[3] = "EmbedAllFont=2";
		paramStr[4] = "SavePageBmp=1";
		paramStr[5] = "Progress=0";
		paramStr[6] = "SaveMode=0";
		paramStr[7] = "ShareSepFile=0";
		paramStr[8] = "DefPath="+baseValue;
		try{
			File file = new File(fileName);
			if(file.exists()){
				file.delete();
			}
			OutputStream os = new FileOutputStream(file);
			for(int i=0;i<paramStr.length;i++){
				// getBytes without a charset uses the platform default encoding, which also
				// decides how non-ASCII characters in DefPath are written.
				os.write(paramStr[i].getBytes());
				os.write('\r');
				os.write('\n');
			}
			os.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A missing file is ignored. Exceptions are printed with a message and not passed on.
	 */
	private void removeFile(String path){
		try{
			File file= new File(path);
			if(file.exists()){
				file.delete();
			}
		}catch(Exception e){
			System.out.println("清除文件失败"+e.getMessage());
		}
	}
	/**
	 * Returns null when the file does not exist. Otherwise it reads the whole file through a
	 * buffer the size of the file. Read and close failures are rethrown to the caller.
	 */
	private byte[] getByteArray(String filePath) throws Exception{
		ByteArrayOutputStream byteOutputStream = null;
		InputStream is = null;
		byte[] data = null; 
		File file = new File(filePath);
		if(file.exists()){
			try{
			is = new FileInputStream(file);
			byteOutputStream = new ByteArrayOutputStream((int)file.length());
			byte[] tmpBuf = new byte[(int)file.length()];
			int tmpInt = -1;
			while((tmpInt=is.read(tmpBuf))!=-1){
				byteOutputStream.write(tmpBuf, 0, tmpInt);
			}
			data = byteOutputStream.toByteArray();
			}catch(Exception e){
				throw e;
			}finally{
			try{
			is.close();
			byteOutputStream.close();
			}catch(Exception e){
				throw e;
			}
			}
		}		
		return data;
	}
	
	/**
	 * Posts sepFileStr as a single part named FILE_SEP, with fileName defaulting to
	 * "new_document.sep". Unlike saveToURL, a failure is logged and then rethrown, so the SEP
	 * callers' own catch blocks handle it.
	 */
	private String saveToURL_SEP(URL servletURL, String	myServletUUID, 	String fileName, byte[] sepFileStr) throws Exception {
		try{		
			URL url = new URL(servletURL, myServletUUID);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			String boundary = "---------------------------11538186919912";
			String pref = "--", crlf = "\r\n";
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			urlConnection.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/5.0");
			
			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.writeBytes(pref + boundary + crlf);
			if (fileName == null || fileName.equals("")) {
				fileName = "new_document.sep";
			}
			dos.writeBytes("Content-Disposition: form-data; name=\"FILE_SEP\";filename=\"" + fileName + "\"" + crlf);
			dos.writeBytes("Content-Type: application/msword" + crlf);
			dos.writeBytes(crlf);
			int len = 0;
			if (sepFileStr != null) {
				len = sepFileStr.length;
			}
			dos.write(sepFileStr, 0, len);
			dos.writeBytes(crlf);
			dos.writeBytes(pref + boundary + crlf);
			dos.writeBytes(crlf);
			dos.writeBytes(pref + boundary + pref + crlf);
			InputStream is = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer bufferStr = new StringBuffer();
			String s = "";
			while ((s = br.readLine()) != null) {
				bufferStr.append(s);
			}
			System.out.println("in saveToURL bufferStr:" + bufferStr);
			urlConnection.disconnect();
			return bufferStr.toString();
		} catch (Exception e) {
			System.out.println("in saveToURL Exception:" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Joins extParam onto myServletUUID with "?" or "&" and drops a leading "&" from extParam.
	 * "save.do" with "&k=1" gives "save.do?k=1", and "save.do?a=1" with "k=1" gives
	 * "save.do?a=1&k=1".
	 */
	private String getServerURLParamValues(String myServletUUID, String extParam){
		if (myServletUUID.indexOf("?") < 0) {
			myServletUUID = myServletUUID + "?";
		} else if (!myServletUUID.endsWith("?")) {
			myServletUUID = myServletUUID + "&";
		}
		if (extParam.startsWith("&")) {
			extParam = extParam.substring(1);
		}
		String saveUrl = myServletUUID + extParam;
		return saveUrl;
	}
	
	/**
	 * Configures the document's default barcode as PDF417 or not, with the given content, error
	 * level 5 and black on white, then inserts it at offset. A null isPDF417 throws when it is
	 * unboxed.
	 */
	public void insertBarcode(Boolean isPDF417, String data, long offset){
		Document doc = this.app.getWorkbooks().getActiveWorkbook().getDocuments().getActiveDocument();
		Barcode barcode = doc.getBarcodes().getDefaultBarcode();
		barcode.setPDF417(isPDF417);
		barcode.setContent(data);
		barcode.setErrorLevel(5);
		barcode.setForeground(Color.BLACK);
		barcode.setBackground(Color.WHITE);
		doc.insertBarcode(offset, barcode);
	}
}
