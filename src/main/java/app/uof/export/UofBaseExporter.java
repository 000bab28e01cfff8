package app.uof.export;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.TextDocument;
import app.doc.model.CellRef;
import app.format2.IntList;
import app.office.color.BitFlags;
import app.style2.AttrStyleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

/**
 * Base class of the UOF 2.0 exporters (word processing and presentation). It holds what one
 * export shares across its write steps: the namespaces, the output directory, the roots of the
 * rules, styles and user-data parts, the style tables and the bookmark, field and OLE link tables
 * that the text writer consults. An instance serves one export; release() drops what it holds.
 */
public abstract class UofBaseExporter {

	/** XML Schema instance namespace, which carries the schemaLocation attribute of each part root. */
	protected static final Namespace xsiNs = Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance");

	/** Word-processing namespace: content root, sections and paragraph and character properties. */
	protected static final Namespace wordNs = Namespace.get("字", "http://schemas.uof.org/cn/2009/wordproc");

	/** Presentation namespace: content root, slides, masters and animations. */
	protected static final Namespace slideNs = Namespace.get("演", "http://schemas.uof.org/cn/2009/presentation");

	/** Rules namespace: document settings, revisions, show settings and color schemes. */
	protected static final Namespace ruleNs = Namespace.get("规则", "http://schemas.uof.org/cn/2009/rules");

	/** User-data namespace; set when the user-data part is first created. */
	protected Namespace userDataNs;

	/** The host application of the export. */
	protected AppContext2 context;

	/** Mode the caller runs the export in. */
	protected int resMode;

	/** The document the exporter was created for (its attribute-table owner or session root). */
	protected Object source;

	/** The package file being written. */
	protected File targetFile;

	/** Directory the part files (content.xml, graphics.xml, objectdata.xml) are written into. */
	protected String outputDir;

	/** Directory for the temporary files of section contents. */
	protected String tempDir;

	protected TextDocument doc;
	protected DoorData runStore;
	protected AttrTable attrSet;
	protected AttrStyleManager cellFormat;

	/** Root of the rules part that the document-level settings go under. */
	protected Element rulesRoot;
	/** Root of the styles part that the style sets go under. */
	protected Element stylesRoot;
	/** Optional container, detached at the end when nothing was written into it. */
	protected Element optionalRoot;
	/** Revision set; attached only when it holds entries. */
	protected Element revisionSet;
	/** User-data part, created on its first relation. */
	protected Document userDataDoc;
	protected Element userDataRoot;

	/** True while the style sets are being written. */
	protected boolean loadingStyles;
	/** Style ids in record order, as stored in the document. */
	protected int[] styleIndexes;
	/** Written styles by style id. */
	protected IntObjectTable locked;
	protected String footnoteStyleId;
	protected String endnoteStyleId;
	/** Style the one being written is based on; only its differences from it are written. */
	protected CellRef currentStyle;
	/** Style with no attributes: the base of styles that have none. */
	protected CellRef noStyle;

	/** Bookmarks: start and end offsets, names, and the keys and references written for them. */
	protected Vector<Long> startPositions;
	protected Vector<Long> endPositions;
	protected Vector<String> bookmarkNames;
	protected Vector<String> bookmarkKeys;
	protected Vector<String> bookmarkRefs;
	protected boolean hasBookmarks;

	/** Fields: start and end offsets, codes and the names written for them. */
	protected Vector<Long> fieldStarts;
	protected Vector<Long> fieldEnds;
	protected Vector<String> fieldCodes;
	protected Vector<String> fieldNames;
	protected int fieldCounter;
	protected boolean hasFieldRefs;

	/** OLE links: start and end offsets, bookmark names and link indexes. */
	protected Vector<Long> oleStarts;
	protected Vector<Long> oleEnds;
	protected Vector<String> oleNames;
	protected IntList oleIndexes;
	protected boolean hasOleLinks;

	/** Range of the document the content writers cover. */
	protected long rangeStart;
	protected long rangeEnd;

	/** Color-scheme part of a presentation, created with its first scheme. */
	protected Document colorDocument;
	protected Element colorRoot;
	/** Auxiliary set of a presentation, detached at the end when empty. */
	protected Element auxiliarySetElement;
	/** True while the notes of an animating slide are written. */
	protected boolean animating;

	/**
	 * @param context the host application
	 * @param resMode mode the caller runs the export in
	 * @param source the document the export is for
	 * @param targetFile the package file being written
	 * @param outputDir directory the part files are written into
	 */
	protected UofBaseExporter(AppContext2 context, int resMode, Object source, File targetFile,
			String outputDir) {
		this.context = context;
		this.resMode = resMode;
		this.source = source;
		this.targetFile = targetFile;
		this.outputDir = outputDir;
		this.tempDir = BitFlags.tempDir;
		this.noStyle = new AttributeSet2();
	}

	/**
	 * Writes all parts of the document into outputDir.
	 *
	 * @return true when every part was written
	 */
	public abstract boolean export();

	/**
	 * Sets the range of the document the content writers cover.
	 */
	protected void setRangeFlags(long start, long end) {
		rangeStart = start;
		rangeEnd = end;
	}

	/**
	 * Writes one part file as UTF-8, with text written as it stands (no added newlines, no
	 * trimming). A null document writes nothing.
	 */
	protected void writeXml(String path, Document document) throws IOException {
		if (document == null)
			return;
		FileOutputStream out = new FileOutputStream(new File(path));
		try {
			EXMLWriter writer = new EXMLWriter(out, "UTF-8");
			OutputFormat format = writer.getOutputFormat();
			format.setNewlines(false);
			format.setTrimText(false);
			writer.write(document);
			writer.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Drops the trees, tables and document references of this export.
	 */
	public void release() {
		if (rulesRoot != null) {
			rulesRoot.dispose();
			rulesRoot = null;
		}
		if (stylesRoot != null) {
			stylesRoot.dispose();
			stylesRoot = null;
		}
		if (optionalRoot != null) {
			optionalRoot.dispose();
			optionalRoot = null;
		}
		if (revisionSet != null) {
			revisionSet.dispose();
			revisionSet = null;
		}
		if (userDataRoot != null) {
			userDataRoot.dispose();
			userDataRoot = null;
		}
		userDataDoc = null;
		if (colorRoot != null) {
			colorRoot.dispose();
			colorRoot = null;
		}
		colorDocument = null;
		if (auxiliarySetElement != null) {
			auxiliarySetElement.dispose();
			auxiliarySetElement = null;
		}
		if (locked != null) {
			locked.clear();
			locked = null;
		}
		styleIndexes = null;
		currentStyle = null;
		startPositions = null;
		endPositions = null;
		bookmarkNames = null;
		bookmarkKeys = null;
		bookmarkRefs = null;
		fieldStarts = null;
		fieldEnds = null;
		fieldCodes = null;
		fieldNames = null;
		oleStarts = null;
		oleEnds = null;
		oleNames = null;
		oleIndexes = null;
		doc = null;
		runStore = null;
		attrSet = null;
		cellFormat = null;
		source = null;
		context = null;
	}
}
