package app.export.html;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

import app.core.io.Exporter;
import app.style2.WpDocument;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

/**
 * Exports a document as a web page: the main HTML file and, beside it, a folder named after it
 * ("name.files") that holds the pictures, the header page and the other parts, listed in the
 * folder's filelist.xml. The exporters of the document kinds (WordHtmlExporter,
 * SheetHtmlExporter) write through this context: it gives them the namespaces of the page, the
 * folder, and the names of the files they put there.
 */
public class ExportContext implements Exporter {

	/** Namespace of the HTML elements; it is the page's default namespace. */
	public Namespace htmlNamespace = new Namespace("", "http://www.w3.org/TR/REC-html40");

	/** Namespace of the Office elements (prefix o). */
	public Namespace officeNs = new Namespace("o", "urn:schemas-microsoft-com:office:office");

	/** Namespace of the Word elements (prefix w). */
	public Namespace wordNamespace = new Namespace("w", "urn:schemas-microsoft-com:office:word");

	/** Namespace of the Excel elements (prefix x). */
	public Namespace excelNs = new Namespace("x", "urn:schemas-microsoft-com:office:excel");

	/** Namespace of the VML elements (prefix v). */
	public Namespace vmlNamespace = new Namespace("v", "urn:schemas-microsoft-com:vml");

	/**
	 * Namespace of the PowerPoint elements (prefix p), such as the SHAPERANGE of a slide's shape; the
	 * URI is the one by which HTMLParser knows a PowerPoint page.
	 */
	public Namespace pptNamespace = new Namespace("p", "urn:schemas-microsoft-com:office:powerpoint");

	/** When set, the page is written to be packed into one MHT archive. */
	public boolean mhtMode;

	/** When set, pages are written without indentation. */
	public boolean compact;

	/** Whether the folder of the page's parts has been created. */
	public boolean prepared;

	/**
	 * When set, the page is a table fragment written by HtmlTableExporter; BackgroundWriter then
	 * takes its target for one, else for a WordHtmlExporter.
	 */
	public boolean tableExport;

	/** When set, links to the page's parts are written as "file:///" URLs. */
	public boolean useFileProtocol;

	/** When set, a picture object gets its file name but no picture file is written. */
	public boolean skipImageSave;

	/** When set, the charts of a sheet are written as pictures (imagedata), not as charts. */
	public boolean noCharts;

	/** The folder of the page's parts, beside the main file. */
	public String directory;

	/** The folder's name as a link from the main file, ending with "/". */
	public String folderPrefix;

	/** Number of the next shape or object id of the page; the writers take ids from it. */
	public int objectCounter;

	/** The embedded objects written into the page, in order, or null before the first. */
	public Vector oleEntries;

	/** The document tree of the page being written. */
	private Document document;

	/** 0 for a workbook, 1 for a text document, 2 for a presentation. */
	private int format;

	private String mainFileName;

	/** The web page last written, whose bytes getExportBytes answers. */
	private File mainFile;

	/** Names of the files written into the folder, in the order they were added. */
	private Vector files = new Vector();

	private int fileCounter;

	public ExportContext(int format) {
		this.format = format;
	}

	@Override
	public void startExport() {
	}

	/**
	 * Writes object (a WpDocument or a SpreadsheetView, after the format) as the web page path
	 * and the folder beside it.
	 * @return whether the page was written; presentations are not exported as web pages
	 */
	@Override
	public boolean exportTo(Object object, File target, String path) throws Exception {
		if (object == null || target == null || path == null) {
			return false;
		}
		setMainFile(target);
		try {
			if (format == 1) {
				new WordHtmlExporter().export(AppContext2.getCurrent(), (WpDocument) object, path, this);
			} else if (format == 0) {
				new SheetHtmlExporter().exportWorkbook(path, (SpreadsheetView) object, this);
			} else {
				return false;
			}
			if (prepared && !mhtMode) {
				writeFileList();
			}
			return target.exists();
		} catch (Exception e) {
			emo.system.ErrorLog.log(e);
			return false;
		}
	}

	/**
	 * Sets the main file, and with it the folder of the parts: the file's name without its
	 * extension, followed by ".files".
	 */
	private void setMainFile(File target) {
		mainFile = target;
		mainFileName = target.getName();
		int dot = mainFileName.lastIndexOf('.');
		String stem = dot > 0 ? mainFileName.substring(0, dot) : mainFileName;
		File parent = target.getAbsoluteFile().getParentFile();
		directory = new File(parent, stem + ".files").getPath();
		folderPrefix = stem + ".files/";
		prepared = false;
		files.clear();
		fileCounter = 0;
		objectCounter = 0;
		oleEntries = null;
	}

	/** Sets the folder's link prefix from the folder's name. */
	public void initBasePath() {
		folderPrefix = directory == null ? "" : new File(directory).getName() + "/";
	}

	@Override
	public byte[] getExportBytes() {
		try {
			return mainFile != null && mainFile.exists() ? java.nio.file.Files.readAllBytes(mainFile.toPath()) : null;
		} catch (java.io.IOException e) {
			emo.system.ErrorLog.log(e);
			return null;
		}
	}

	@Override
	public void finishExport() {
		document = null;
	}

	@Override
	public void flushSession() {
	}

	/** Creates the folder of the parts. */
	public void prepare() {
		if (directory != null) {
			new File(directory).mkdirs();
		}
		prepared = true;
	}

	/** Adds a file of the folder to its list, once. */
	public void addFile(String name) {
		if (name != null && !files.contains(name)) {
			files.add(name);
		}
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/** Declares on the page's root element the prefixes that its elements use. */
	public void addNamespaces(Element root) {
		root.add(vmlNamespace);
		root.add(officeNs);
		if (format == 0) {
			root.add(excelNs);
		} else {
			root.add(wordNamespace);
		}
	}

	/**
	 * Returns the path of a new file in dir, named with a number not used there yet and ending
	 * with suffix (".png", say). The folder is created when it is missing.
	 */
	public String createTempFile(String dir, String suffix) {
		File folder = new File(dir);
		folder.mkdirs();
		File file;
		do {
			fileCounter++;
			file = new File(folder, "image" + (fileCounter < 10 ? "00" : fileCounter < 100 ? "0" : "") + fileCounter + suffix);
		} while (file.exists());
		return file.getPath();
	}

	/**
	 * Copies the file src into the folder.
	 * @param fromMainFile whether the link is given from the main file (with the folder's name) or
	 *        from a page inside the folder
	 * @return the link to the copy, or null when src can't be read or copied
	 */
	public String copyResource(String src, boolean fromMainFile) {
		if (src == null) {
			return null;
		}
		File source = new File(src);
		if (!source.isFile()) {
			return null;
		}
		if (!prepared) {
			prepare();
		}
		String name = source.getName();
		File copy = new File(directory, name);
		if (copy.exists() && !copy.getAbsoluteFile().equals(source.getAbsoluteFile())) {
			int dot = name.lastIndexOf('.');
			copy = new File(createTempFile(directory, dot >= 0 ? name.substring(dot) : ""));
			name = copy.getName();
		}
		try {
			if (!copy.getAbsoluteFile().equals(source.getAbsoluteFile())) {
				Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			emo.system.ErrorLog.log(e);
			return null;
		}
		addFile(name);
		return link(name, fromMainFile);
	}

	/**
	 * Returns the link that a file of path's name has in the folder, without copying it there.
	 * @param fromMainFile as in copyResource
	 */
	public String resolveImagePath(String path, boolean fromMainFile) {
		return link(new File(path).getName(), fromMainFile);
	}

	private String link(String name, boolean fromMainFile) {
		if (!fromMainFile) {
			return name;
		}
		if (folderPrefix == null) {
			initBasePath();
		}
		return folderPrefix + name;
	}

	/**
	 * Writes filelist.xml into the folder: the main file, linked from the folder, and the files
	 * that were added.
	 */
	private void writeFileList() throws Exception {
		addFile("filelist.xml");
		Document list = DocumentHelper.createDocument();
		Element root = list.addElement("xml");
		root.add(officeNs);
		root.addElement(new QName("MainFile", officeNs)).addAttribute("HRef", "../" + mainFileName);
		for (int i = 0; i < files.size(); i++) {
			root.addElement(new QName("File", officeNs)).addAttribute("HRef", (String) files.get(i));
		}
		FileOutputStream out = new FileOutputStream(new File(directory, "filelist.xml"));
		try {
			EXMLWriter writer = new EXMLWriter(out, "UTF-8");
			writer.write(list);
			writer.flush();
		} finally {
			out.close();
		}
	}
}
