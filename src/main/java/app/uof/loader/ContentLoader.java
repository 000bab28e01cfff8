package app.uof.loader;

import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.drawing.reader.ShapeContext;
import app.doc.model.DocumentModel;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.util.HashMap;
import java.util.Vector;

import org.milato.Element;

import tools.core.model.values.DefaultValues;

/**
 * Base of the loaders that read one UOF document body into the program's models. A loader is made
 * for one source (url, file, open mode), load fills the document, getDocument and getDoorDataArray
 * hand the result on, and releaseResources lets go of the working state once the load is over.
 * The fields below are the working state that a loader's reading routines share.
 */
public abstract class ContentLoader
{
	/** The source of the document and the way it is opened. */
	protected String url;

	protected String file;

	protected int mode;

	/** The application that the document is loaded into; set by load. */
	protected AppContext2 appContext;

	/** The root element of the document read. */
	protected Element root;

	/** The text document that the runs and paragraphs are inserted into. */
	protected DocumentModel document;

	/** The data of the document, its properties table, and the table the text objects use. */
	protected DoorData doorData;

	protected DoorData docProps;

	protected DoorData DocProps;

	/** The document that getDocument hands on. */
	protected Document2 binder;

	/** The attribute table that the text contents built share. */
	protected AttrTable textCache;

	/** The drawing context that the shapes' attributes are applied through. */
	protected ShapeContext docUtil;

	/** The default page size with its margin, and the print size taken from it. */
	protected int pageSize;

	protected int printSize;

	/** The style manager of the style model. */
	protected AttrStyleManager styleManager;

	/** Styles read, by the hash of their identifier. */
	protected HashMap styleMap;

	protected HashMap paragraphStyleMap;

	protected HashMap styleIdMap = new HashMap();

	/** Paragraph positions, by paragraph identifier. */
	protected HashMap paragraphIndexMap;

	/** Border states and their names, read in parallel by index. */
	protected Vector borderStates;

	protected Vector borderNames;

	/**
	 * The unit the document gives its lengths in, and the factor that converts them. The reader of
	 * the document's unit is not written yet: until it sets them, the unit stays unknown and the
	 * factor 1.0 leaves lengths as the document gives them.
	 */
	protected String unitName;

	protected double unitFactor = 1.0;

	/** The running text position, and where the last paragraph started. */
	protected long textPos;

	protected long lastPos;

	/** The row of the next text cell and the row where the current paragraph began. */
	protected int cellIndex;

	protected int prevCellIndex;

	/** The pending text rows, rangeStart inclusive to rangeEnd exclusive. */
	protected int rangeStart;

	protected int rangeEnd;

	/** Running counters of the text being built. */
	protected long bits;

	protected int counter;

	/** Whether a text sequence has started. */
	protected boolean started;

	/** The pass of the animation read. */
	protected int animationPass;

	/** Whether pending work must be synchronised at the end of the load. */
	protected boolean pendingSync;

	/** Whether an alignment waits for the next shape with text. */
	protected boolean pendingAlign;

	/** Whether a header or footer is being set. */
	protected boolean headerFooterSet;

	/** The index of the next animation group, and of the last one given out. */
	protected int groupIndex;

	protected int lastGroupIndex;

	/** The word-processor document that the text loader fills; its style manager is styleManager. */
	protected WpDocument wpDoc;

	/** The styles read, by the style index they are stored at. */
	protected IntObjectTable styleEntries = new IntObjectTable();

	/** The indexes of the paragraph styles in use, stored with the document's properties. */
	protected IntList usedParaStyleIds = new IntList();

	/** The table style elements read, by identifier; made when the first one is read. */
	protected HashMap tableStyles;

	/** Whether a character style of the default type was read, and the index it is stored at. */
	protected boolean hasDefaultCharStyle;

	protected int defaultCharStyleIndex;

	/**
	 * The numbering references of the paragraph styles, read in parallel by index with the
	 * styles' indexes and list levels, and the numbering id of each reference.
	 */
	protected Vector numberingRefs;

	protected IntList numberingStyleIndexes;

	protected IntList numberingLevels;

	protected HashMap numberingIds;

	/** Whether a style's list numbering was set, so that the lists are refreshed after the load. */
	protected boolean listsChanged;

	/** The element of the document's text-processing rules. */
	protected Element rulesElement;

	/** The revision info elements, by identifier. */
	protected HashMap revisionInfos;

	/** The number of elements in the body. */
	protected int elementCount;

	/** The character attributes of the text being read. */
	protected AttributeSet2 charAttributes = new AttributeSet2(DefaultValues.DEFAULT);

	/** The fields and notes that wait to be applied, and whether floating objects wait to be placed. */
	protected int pendingFieldCount;

	protected int pendingNoteCount;

	protected boolean hasFloatingObjects;

	/** The bookmarks' region references and names, added in pairs. */
	protected Vector bookmarkRegions = new Vector();

	protected Vector bookmarkNames = new Vector();

	/**
	 * Makes a loader for one source.
	 *
	 * @param url the source's address
	 * @param file the source's file
	 * @param mode the open mode
	 */
	public ContentLoader(String url, String file, int mode)
	{
		this.url = url;
		this.file = file;
		this.mode = mode;
	}

	/**
	 * Reads the document into the application.
	 *
	 * @param appContext the application
	 * @param docType the kind of open, as the loader takes it
	 */
	public abstract void load(AppContext2 appContext, int docType);

	/** The document that the load built. */
	public abstract Document2 getDocument();

	/** The data of the document that the load built. */
	public abstract DoorData[] getDoorDataArray();

	/**
	 * Lets go of the working state once the load is over. The maps and lists are cleared and
	 * dropped, and the elements read are released.
	 */
	public void releaseResources()
	{
		if (this.styleMap != null)
		{
			this.styleMap.clear();
			this.styleMap = null;
		}
		if (this.paragraphStyleMap != null)
		{
			this.paragraphStyleMap.clear();
			this.paragraphStyleMap = null;
		}
		if (this.styleIdMap != null)
		{
			this.styleIdMap.clear();
			this.styleIdMap = null;
		}
		if (this.paragraphIndexMap != null)
		{
			this.paragraphIndexMap.clear();
			this.paragraphIndexMap = null;
		}
		if (this.borderStates != null)
		{
			this.borderStates.clear();
			this.borderStates = null;
		}
		if (this.borderNames != null)
		{
			this.borderNames.clear();
			this.borderNames = null;
		}
		if (this.styleEntries != null)
		{
			this.styleEntries.clear();
			this.styleEntries = null;
		}
		if (this.usedParaStyleIds != null)
		{
			this.usedParaStyleIds.clear();
			this.usedParaStyleIds = null;
		}
		if (this.tableStyles != null)
		{
			this.tableStyles.clear();
			this.tableStyles = null;
		}
		if (this.numberingRefs != null)
		{
			this.numberingRefs.clear();
			this.numberingRefs = null;
		}
		if (this.numberingStyleIndexes != null)
		{
			this.numberingStyleIndexes.clear();
			this.numberingStyleIndexes = null;
		}
		if (this.numberingLevels != null)
		{
			this.numberingLevels.clear();
			this.numberingLevels = null;
		}
		if (this.numberingIds != null)
		{
			this.numberingIds.clear();
			this.numberingIds = null;
		}
		if (this.revisionInfos != null)
		{
			this.revisionInfos.clear();
			this.revisionInfos = null;
		}
		if (this.bookmarkRegions != null)
		{
			this.bookmarkRegions.clear();
			this.bookmarkRegions = null;
		}
		if (this.bookmarkNames != null)
		{
			this.bookmarkNames.clear();
			this.bookmarkNames = null;
		}
		this.root = null;
		this.rulesElement = null;
		this.textCache = null;
		this.docUtil = null;
		this.styleManager = null;
	}
}
