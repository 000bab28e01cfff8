package emo.uof.handlers;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.doc.model.CellRef;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.milato.Document;
import org.milato.Element;
import org.milato.io.EXMLWriter;

/**
 * Base class of the UOF writers that UofExporter runs: one per product (0 spreadsheet, 1 word
 * processing, 2 presentation). A writer builds the document tree under documentRoot, streams the
 * bulk of its content through xmlWriter into a temporary object file, and hands the tree back
 * through getDocument(); release() drops what it holds once the file is written.
 */
public abstract class UofWriterBase {

	/** Product the writer exports: 0 spreadsheet, 1 word processing, 2 presentation. */
	protected int format;

	/** Mode (charset) of the document's data. */
	protected int mode;

	protected AppContext2 appContext;

	/** Path of the file being exported, set by UofExporter before export(). */
	public String sourceName;

	/** Path of the object file of the document. */
	protected String fileName;

	/** Writer of the object file; its stream is set by export(). */
	protected EXMLWriter xmlWriter;

	protected WpDocument document;
	protected DoorData cellStore;
	protected DoorData docData;
	protected AttrStyleManager formatReader;
	protected DoorData m_oDocHandle;
	/** Record tables of the document: attribute rows (type 50), palettes (36), shapes (49). */
	protected AttrTable recordSet;

	/** Entries of the section (48) and page (26) tables, read when the writer is created. */
	protected int bodyStyleId;
	protected int pageStyleId;

	/** Root of the document tree. */
	protected Element documentRoot;
	/** Extension root that the application-specific settings go under. */
	protected Element rootElement;
	protected Element metaElement;
	protected Element statsElement;
	protected Element sentenceStyleRoot;
	protected Element styleElement;
	protected Element slidesElement;
	protected Element revisionSet;
	protected Element headerElement;
	protected Element footerElement;
	protected Element pageNumberElement;
	protected Element mediaElement;
	protected Element fontElement;
	protected Element themeElement;
	protected Element extraElement;
	protected Element extraRoot;
	protected Element extraParent;

	/** Element that takes the path of the object file when useRefFile is set. */
	protected Element refFileElement;
	protected boolean useRefFile;

	/** True while the style sets are being written. */
	protected boolean writingStyles;
	/** Style ids in record order, as stored in the document. */
	protected int[] styleIndexes;
	/** Written styles by style id. */
	protected IntObjectTable styleTable;
	protected AttributeSet2 defaultAttrs;
	/** Style the one being written is based on; only its differences from it are written. */
	protected CellRef currentCell;
	/** Style with no attributes: the base of styles that have none. */
	protected CellRef defaultCell;
	/** Id of the style being written; null outside style writing. */
	protected String styleId;
	/** Counter of the generated ids. */
	protected int nameCounter;
	/** True while a slide's notes are written against its master's layout. */
	protected boolean layoutOverride;

	/** Range of the rows the cell writer covers. */
	protected long rangeStart;
	protected long rangeEnd;

	/**
	 * @param format 0 spreadsheet, 1 word processing, 2 presentation
	 * @param mode mode (charset) of the document's data
	 * @param appContext the host application
	 */
	protected UofWriterBase(int format, int mode, AppContext2 appContext) {
		this.format = format;
		this.mode = mode;
		this.appContext = appContext;
		try {
			xmlWriter = new EXMLWriter(new ByteArrayOutputStream(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		defaultCell = new AttributeSet2();
	}

	/**
	 * Builds the document tree and writes the object file.
	 */
	public abstract void export();

	/**
	 * The document that holds the tree built by export(), or null before it ran.
	 */
	public Document getDocument() {
		return documentRoot == null ? null : documentRoot.getDocument();
	}

	/**
	 * Sets the range of rows the cell writer covers.
	 */
	protected void setRange(long start, long end) {
		rangeStart = start;
		rangeEnd = end;
	}

	/**
	 * Drops the tree, the style tables and the document references.
	 */
	public void release() {
		if (styleTable != null) {
			styleTable.clear();
			styleTable = null;
		}
		if (documentRoot != null) {
			documentRoot.dispose();
			documentRoot = null;
		}
		rootElement = null;
		metaElement = null;
		statsElement = null;
		sentenceStyleRoot = null;
		styleElement = null;
		slidesElement = null;
		revisionSet = null;
		headerElement = null;
		footerElement = null;
		pageNumberElement = null;
		mediaElement = null;
		fontElement = null;
		themeElement = null;
		extraElement = null;
		extraRoot = null;
		extraParent = null;
		refFileElement = null;
		styleIndexes = null;
		defaultAttrs = null;
		currentCell = null;
		styleId = null;
		document = null;
		cellStore = null;
		docData = null;
		formatReader = null;
		m_oDocHandle = null;
		xmlWriter = null;
		appContext = null;
	}
}
