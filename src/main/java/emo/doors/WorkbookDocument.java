/*
 * Holds the document-level state of a workbook binder and hands most work to collaborators.
 * Integer-keyed DoorData objects live in a DoorDataFactoryBase store, sheet views sit in several
 * slots plus a sheet list, and per-document options live in an AppState. Every constructor runs
 * initialize first, which records the open time and creates the settings and the object store that
 * nearly every other method reads. Modification tracking uses bit flags: markModified raises bits
 * 1 and 4 and notifies on the first change, applyFlags clears bits on the document, its active
 * sheet and its cells, and getPendingFlags answers by also asking those sheets and cells. Custom
 * records, custom properties, font names and string lists are kept as values inside stored objects
 * (mostly ids 0 and 600001), while save, export, import and print go through the application's
 * file service, document manager and exporters, and dispose2 tears it all down in order.
 */
package emo.doors;

import game.commonkit.DocumentFileKit;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.FormatTable;
import emo.commonkit.image.ImageCache;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.file.print.DocumentHandle;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.ss.ma.MNames;
import emo.interfaces.ss.ma.SheetCollection;
import emo.interfaces.ss.ma.StyleRegistry;
import emo.interfaces.ss.ma.Workbook2;
import emo.interfaces.ss.ma.Workbook;
import emo.spreadsheet.SheetContent;
import emo.system.ActionInfo;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ComponentFactory;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ValueResolver;

import app.api.chart.ChartContainer;
import app.api.doc.Helper;
import app.api.doc.LayoutState;
import app.api.doc.TableLoader;
import org.dom4j.DocumentException;
import app.api.info.DocInfo;
import app.api.info.DocProperties;
import app.chart.data.BorderEditor;
import app.chart.props.ChartPropsHelper;
import app.core.state.color.ColorEntry;
import app.core.state.color.ColorTable;
import app.dalsavia.AppState;
import app.document.event.DocumentEvent;
import app.document.event.DocumentListener;
import app.document.format.FormatSetting;
import app.document.settings.AppState2;
import app.settings.DocumentSettings;
import app.doors.model.link.DoorsActions;
import app.doors.model.PasteCompleteListener;
import app.doors.model.link.TableLinker;
import app.shape.edit.ShapeController;
import g.a9.view.DocumentPanel;
import app.editor.input.SelectionUtil;
import app.barcode.ShapeLayoutUtil;
import app.export.PdfExporter;
import app.grid.model.base.SheetConstants;
import app.impl.info.DefaultDocInfo;
import app.impl.info.DefaultDocProperties;
import app.control.WindowManager;
import app.format2.BufferedRandomAccessFile;
import app.format2.PictureObject;
import app.security.sign.DigitalSignature;
import app.security.sign.SignTask;
import app.security.sign.SignatureUtil;
import app.shape.draw.ShapeUtil;
import app.sheet.event.SheetEventInfo;
import app.sheet.event.SheetEventListener;
import app.sheet.selection2.WorkbookBridge;
import app.sheet.view.EditSessionHandler;
import app.sync.binder.ViewNotifier;
import app.text.editor.DocUtil;
import app.doc.util.TextEditor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;

import vba.office.ApplicationFactory;

public class WorkbookDocument implements Binder {
    /**
     * The application context given to the constructor; file services, events, options and the
     * action center are all reached through it.
     */
    AppContext2 app;
    /**
     * Store of DoorData objects keyed by int id. It is created last in initialize and set to null
     * by dispose2, after which findObject, findObjectIn and releaseObject return null or do
     * nothing.
     */
    private DoorDataFactoryBase cellTable;
    /**
     * The file path; the sheet-id constructors and the bare constructor pass "", and getFileName,
     * getFolder and getParentPath cut it at the last '/' or platform separator.
     */
    private String path;
    private AttrTable rangeCache;
    /**
     * Bit set of the document: 0x10000000 nested, 0x20000000 working copy, 0x40000000 the flag30
     * bit; notifyChange stays silent while any of the top four bits is set.
     */
    private int flags;
    /**
     * Sheet view returned by getContent; the constructors fill it, and setActiveSheet replaces it
     * whatever the kind of the new sheet.
     */
    private SpreadsheetView primarySheet;
    /** Set when the document was opened read-only. */
    private boolean readOnly;
    /**
     * Last non-subchart sheet given to setActiveSheet or setDefaultSheet; getActiveSheet returns
     * it unless the subchart editor is active.
     */
    private SpreadsheetView defaultSheet;
    /**
     * Last subchart sheet given to setActiveSheet or setSubChartSheet; getActiveSheet returns it
     * only while the app has a "subChartEditor" attribute and state bit 0x400000 is clear.
     */
    private SpreadsheetView subChartSheet;
    /**
     * Ordered sheets used by getSheetAt and indexOfSheet; null until setSheetList is called, and
     * while null indexOfSheet answers -1.
     */
    private Vector sheetList;
    /**
     * Set from outside; close saves only when it is true, and the modified checks read it through
     * the active sheet's document.
     */
    private transient boolean changed;
    /**
     * Properties parsed from the "key=value" text at object 600001, row 1, column 23; null until
     * that text is parsed or a property is set.
     */
    private Hashtable customProperties;
    /**
     * Both times use 0 as "unset"; setAccessTime fills the create time once, and the getters
     * substitute the current time.
     */
    private long createTime;
    private long modifyTime;
    /**
     * Font names start from DoorsConfig defaults and are replaced by applyFonts from values stored
     * in object 0.
     */
    private String fontFace = DoorsConfig.fontName;
    private String headFont = DoorsConfig.primaryFontName;
    private String bodyFont = DoorsConfig.secondaryFontName;
    int fontSize = DoorsConfig.fontHeight;
    /**
     * Font objects rebuilt by applyFonts from the head font, body font and size; several of them
     * end up sharing one instance.
     */
    FamilyFont titleFont = DoorsConfig.titleFontFamily;
    FamilyFont bodyFontObj = DoorsConfig.symbolFontFamily;
    FamilyFont titleFontObj = DoorsConfig.defaultFontFamily;
    FamilyFont labelFont = DoorsConfig.headerFontFamily;
    FamilyFont headFontObj = DoorsConfig.footerFontFamily;
    FamilyFont footFontObj = DoorsConfig.captionFontFamily;
    /**
     * Holds DocumentListener and SheetEventListener entries together; fireEvent walks both kinds
     * in one pass.
     */
    private EventListenerList listeners = new EventListenerList();
    private TableLinker tableLinker;
    private PasteCompleteListener filterHelper;
    /**
     * Per-document options passed to a constructor or made by initialize. Many getters and setters
     * call it directly, so it must not be used after dispose2 sets it to null.
     */
    private AppState settings;
    // workbook protection: the password it was protected with, and what it protects
    private String protectPassword;
    private boolean protectStructure;
    private boolean protectWindows;
    // operations forbidden by the macro API (bits 1, 2, 4, 8, 16, 32, 64) and the password that lifts them
    private int forbiddenTypes;
    private String forbiddenPassword;
    /** When the document was opened; set by changeFileTypeToNew: saving asks for a new name. */
    private long openTime;
    private boolean newFile;
    private String sourceFileName;
    /**
     * Records as arrays of {int[6] type, int[8] data, String}, built by loadCustomRecords or set
     * directly; countRecords and hasPrintArea read the first element.
     */
    public Object[][] customRecords;
    /** The binary blocks kept in memory for the document (SerialHelper.storeBlobData), made on first use. */
    public app.storage.FrameEdge focusState;
    public boolean locked;
    /** Whether the user may change the document; false while a paused load holds it. */
    private boolean editable = true;
    /**
     * Set by setSaving; while true, restoreFonts skips reloading fonts unless errors are ignored.
     */
    private boolean busy;
    boolean suspended;
    /**
     * Modification bits: 1 modified, plus 2 and 4. markModified adds 1 and 4, applyFlags and
     * clearPendingFlags remove them, and none of these change it while updates are disabled.
     */
    private int pendingFlags;
    private boolean compatMode;
    private boolean backupDone;
    private boolean ignoreErrors;
    private boolean extended;
    private boolean templateFlag;
    private String author;
    private long sizeBytes;
    private int openMode;
    /**
     * Guards loadCustomRecords so the records are read only once per document, even when the first
     * read found none.
     */
    private boolean initialized;
    public static final String UNICODE_CHARSET = "UTF-16LE";
    /**
     * workingCopy is made lazily by getWorkingCopy; origin starts as this document and points to
     * the source only inside a working copy.
     */
    private Document2 workingCopy;
    private Document2 origin = this;
    private boolean loadAborted;
    private String docId;
    private BorderWidths tableLoader;
    private AllChartsPanel tableBuilder;
    private SheetCollection rowStore;
    private ChartPropsHelper formulaHelper;
    public FormatSetting formatSetting;
    private int zoom;
    private Hashtable attributeMap;
    private ImageCache imageCache;
    /**
     * While false, markModified, clearPendingFlags, setFlag2 and setFlag4 return at once, and
     * applyFlags leaves the pending bits untouched.
     */
    private boolean updatesEnabled = true;
    private int revision;
    private Hashtable extraMap;
    private boolean showMarks;
    private int handleId;
    private boolean marked;
    private DocProperties docProperties;
    private DocInfo docInfo;
    private Vector pendingTasks;
    private Vector signatureList;
    private int refCount;
    private boolean signed;
    private boolean secured;
    private ArrayList list;
    private String title;
    /**
     * Cache used by getFlagsValue; once it holds 1 it keeps answering from it until clearFlags
     * removes the bit.
     */
    private int flagsCache;
    private HashMap userData;
    private Helper helper;
    private int layoutMode;
    public HashMap entries;
    public boolean recalcOnLoad = true;
    /**
     * pairMap maps a page index to an orientation; nestedMap holds one such map per printer name
     * and is used only while pairsEnabled is true.
     */
    private transient Hashtable pairMap;
    private transient Hashtable nestedMap;
    private transient boolean pairsEnabled;
    public transient boolean repaintNeeded;
    public boolean converted;
    /**
     * Shapes recorded by addObject; removeObject resets the text version once the list becomes
     * empty.
     */
    private Vector objectList;
    public boolean hasObjects = false;
    /** The transfer flag ConfigStore.createFromIds was given for this document. */
    public boolean transfer;
    /** Set by ConfigStore.createBinder once the new document is registered. */
    public boolean created;
    /**
     * Text version read by loadTextVersion from the TEXT_VERSION property; 1 when absent or
     * unparseable.
     */
    private int textVersion = 1;
    public int viewMode;
    public Object userObject;
    private long[] longValues;
    private transient boolean exporting = false;
    public transient int activeIndex;
    public transient Vector messages;

    /**
     * Opens with a path and ready options; no sheet view is created here.
     */
    public WorkbookDocument(AppContext2 aApp, String aPath, AppState aRenderOptions) {
        initialize(aApp, aPath, aRenderOptions);
    }

    /**
     * Takes the preview id lists from the options' layoutOptions, so it behaves like the
     * four-argument form with those options.
     */
    public WorkbookDocument(AppContext2 aApp, int[] aSheetIds, AppState aRenderOptions) {
        this(aApp, aSheetIds, aRenderOptions.layoutOptions, aRenderOptions);
    }

    /**
     * Starts with an empty path; a non-empty id array builds the primary sheet view by reflection,
     * with this document and the ids as constructor arguments.
     */
    public WorkbookDocument(AppContext2 aApp, int[] aSheetIds, int[][] aPreviewIds, AppState aRenderOptions) {
        initialize(aApp, "", aRenderOptions);
        if (aSheetIds.length > 0) {
            this.primarySheet = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", this, aSheetIds);
        }
        if (aPreviewIds != null) {
            // The preview flag is static on AppState, so it is raised for all documents, and only
            // while the preview sheets are being constructed.
            AppState.previewLoading = true;
            for (int[] iArr : aPreviewIds) {
                // each sheet registers itself with this document while being constructed
                ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", this, iArr);
            }
            AppState.previewLoading = false;
        }
    }

    public WorkbookDocument(AppContext2 aApp) {
        initialize(aApp, "", null);
    }

    public WorkbookDocument(AppContext2 aApp, String aPath) {
        initialize(aApp, aPath, null);
    }

    public WorkbookDocument(AppContext2 aApp, String aPath, int aCellDataList) {
        this(aApp, aPath, aCellDataList, -1, false);
    }

    /**
     * A negative flags value keeps the 0 from initialize, and a negative list value creates no
     * sheet view, leaving getContent null.
     */
    public WorkbookDocument(AppContext2 aApp, String aPath, int aCellDataList, int aDocumentFlags, boolean selfUpdating) {
        initialize(aApp, aPath, null);
        if (aDocumentFlags >= 0) {
            this.flags = aDocumentFlags;
        }
        if (aCellDataList >= 0) {
            this.primarySheet = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", this, aCellDataList, selfUpdating);
        }
    }

    /**
     * Must run before anything else. It fixes viewMode at 3, stamps the open time, creates default
     * options owned by this document when none are given, and creates the object store last.
     */
    private void initialize(AppContext2 aApp, String aPath, AppState aRenderOptions) {
        this.viewMode = 3;
        this.app = aApp;
        this.openTime = System.currentTimeMillis();
        if (aRenderOptions == null) {
            this.settings = new AppState(this);
        } else {
            this.settings = aRenderOptions;
        }
        this.path = aPath;
        this.cellTable = new DoorDataFactoryBase(this);
    }

    @Override
    public AppContext2 getApp() {
        return this.app;
    }

    @Override
    public DoorData getObject(int aDiffStart1) {
        return this.cellTable.getObject(aDiffStart1);
    }

    @Override
    public DoorData getObjectAt(int aDiffStart1) {
        return this.cellTable.getObjectAt(aDiffStart1);
    }

    @Override
    public DoorData getObjectIn(int aParentCellId, int aDiffStart1) {
        return this.cellTable.getObjectIn(aParentCellId, aDiffStart1);
    }

    /**
     * Picks the lookup by the source. When its duplicate is a SheetModel2 on a subchart sheet,
     * that sheet's index in the source's own binder scopes the lookup through getObjectIn; in
     * every other case getObjectAt is used with the same id. An index of -1 is passed on when the
     * sheet is not in that binder's list.
     */
    @Override
    public DoorData cloneObject(DoorData aSourceData, int aDiffStart1) {
        if (aSourceData.duplicate() instanceof SheetModel2) {
            SheetModel2 chartData1 = (SheetModel2) aSourceData.duplicate();
            if (chartData1.getSheet() != null && chartData1.getSheet().isSubChart()) {
                int theParameterId = aSourceData.getBinder().indexOfSheet(chartData1.getSheet());
                return getObjectIn(theParameterId, aDiffStart1);
            }
            return getObjectAt(aDiffStart1);
        }
        return getObjectAt(aDiffStart1);
    }

    @Override
    public DoorData createObject(int aDiffStart1) {
        return this.cellTable.createObject(aDiffStart1);
    }

    @Override
    public DoorData createObjectAt(int aParentCellId, int aDiffStart1) {
        return this.cellTable.createObjectAt(aParentCellId, aDiffStart1);
    }

    /**
     * Three cases: a sheet model on a subchart sheet is removed from the scope of its sheet index,
     * a sheet model on any other sheet is left in place, and every other object is released by id.
     * The duplicate is cast to SheetContent, so a SheetModel2 duplicate must also be one.
     */
    @Override
    public void releaseObject(DoorData aCellData) {
        if (this.cellTable != null) {
            if (aCellData.duplicate() instanceof SheetModel2) {
                if (((SheetContent) aCellData.duplicate()).getSheet().isSubChart()) {
                    int theParameterId = aCellData.getBinder().indexOfSheet(((SheetContent) aCellData.duplicate()).getSheet());
                    this.cellTable.removeScoped(aCellData, theParameterId);
                }
            } else {
                this.cellTable.releaseObject(aCellData);
            }
        }
    }

    @Override
    public DoorData findObject(int aDiffStart1) {
        if (this.cellTable != null) {
            return this.cellTable.findObject(aDiffStart1);
        }
        return null;
    }

    @Override
    public DoorData findObjectIn(int aParentCellId, int aDiffStart1) {
        if (this.cellTable != null) {
            return this.cellTable.findObjectIn(aParentCellId, aDiffStart1);
        }
        return null;
    }

    /**
     * The find counterpart of cloneObject: ordinary and non-subchart objects use findObject,
     * subchart sheet models use findObjectIn with the sheet's index, and both answer null once the
     * store is disposed.
     */
    @Override
    public DoorData wrapObject(DoorData aCellData, int aDiffStart1) {
        if (aCellData.duplicate() instanceof SheetModel2) {
            SheetModel2 chartData = (SheetModel2) aCellData.duplicate();
            if (!chartData.getSheet().isSubChart()) {
                return findObject(aDiffStart1);
            }
            int cellId = aCellData.getBinder().indexOfSheet(chartData.getSheet());
            return findObjectIn(cellId, aDiffStart1);
        }
        return findObject(aDiffStart1);
    }

    @Override
    public DoorData createGroup(int aCellLegendPositions, int aRowId, int aColId) {
        return this.cellTable.createGroup(aCellLegendPositions, aRowId, aColId);
    }

    @Override
    public DoorData createRegion(int aCellLegendPositions, int aRowId1, int aColId1, int aRowId2) {
        return this.cellTable.createRegion(aCellLegendPositions, aRowId1, aColId1, aRowId2);
    }

    /**
     * True marks the document modified; false clears bit 1 and, through applyFlags, bits 2 and 4
     * on the document, its sheet and its cells.
     */
    @Override
    public void setUpdating(boolean aSuppressCalculation) {
        if (aSuppressCalculation) {
            markModified();
        } else {
            setPendingFlags(1);
        }
    }

    @Override
    public AppState getSettings() {
        return this.settings;
    }

    /**
     * Protects the workbook's structure (its sheets cannot be added, moved or removed) and, with
     * windows set, its windows; password, when not null, is asked for by unprotect.
     */
    @Override
    public void protect(String password, boolean structure, boolean windows) {
        // An empty password is stored as null, so unprotect then succeeds with any argument,
        // including null.
        this.protectPassword = password == null || password.length() == 0 ? null : password;
        this.protectStructure = structure;
        this.protectWindows = windows;
    }

    /**
     * With no stored password every call succeeds; with one, only an equal string clears structure
     * and window protection together.
     */
    @Override
    public boolean unprotect(String password) {
        if (this.protectPassword != null && !this.protectPassword.equals(password)) {
            return false;
        }
        this.protectPassword = null;
        this.protectStructure = false;
        this.protectWindows = false;
        return true;
    }

    @Override
    public boolean isProtectWindows() {
        return this.protectWindows;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    /**
     * A rename happens only when a previous non-empty path exists and differs; the first
     * assignment just stores the value. With the short-path option only the part after the last
     * separator is kept, so "/data/q1.xls" becomes "q1.xls". The sheet, the chart texts and
     * renameBinder still receive the full new path.
     */
    @Override
    public void setPath(String aNewPath) {
        if (this.path != null && this.path != "" && !this.path.equals(aNewPath)) {
            String oldPath = this.path;
            if (this.settings.usesShortPath()) {
                this.path = (aNewPath == null || aNewPath.lastIndexOf(File.separator) == -1) ? aNewPath : aNewPath.substring(aNewPath.lastIndexOf(File.separator) + 1);
            } else {
                this.path = aNewPath;
            }
            if (this.primarySheet != null) {
                this.primarySheet.onRenamed(oldPath, aNewPath);
            }
            if (this.sheetList != null) {
                BorderEditor.replaceChartText(this, oldPath, aNewPath);
            }
            renameBinder(oldPath, aNewPath);
            return;
        }
        this.path = aNewPath;
    }

    /**
     * Built once and cached. An existing object at the table id indexTable[6][0] is wrapped with 0
     * as second argument; otherwise the object from getObject(6) is wrapped with 1.
     */
    @Override
    public AttrTable getRangeCache() {
        if (this.rangeCache != null) {
            return this.rangeCache;
        }
        DoorData pdr = findObject(SheetConstants.indexTable[6][0]);
        if (pdr != null) {
            return this.rangeCache = new AttrTable(pdr, 0);
        }
        return this.rangeCache = new AttrTable(getObject(6), 1);
    }

    @Override
    public DoorData getVisibleCell(int aDiffStart1) {
        return getVisibleCellAt(-1, aDiffStart1);
    }

    /**
     * For an original document that is not nested, a missing scoped object falls back to the
     * primary sheet's item with the same id, and null comes back when neither exists. Copies and
     * nested documents use getObjectIn. Either way the caller receives copy() of the object, not
     * the stored one.
     */
    @Override
    public DoorData getVisibleCellAt(int aParentCellId, int aDiffStart1) {
        if (isNotCopy() && !isNested()) {
            DoorData pdr = this.findObjectIn(aParentCellId, aDiffStart1);
            if (pdr != null) {
                return pdr.copy();
            }
            if (this.primarySheet != null) {
                DoorData found = this.primarySheet.getItem(aDiffStart1);
                if (found != null) {
                    return found.copy();
                }
            }
            return null;
        }
        DoorData pdr = this.getObjectIn(aParentCellId, aDiffStart1);
        return pdr != null ? pdr.copy() : null;
    }

    @Override
    public int getFlags() {
        return this.flags;
    }

    @Override
    public int setFlags(int aFlags) {
        this.flags = aFlags;
        return aFlags;
    }

    /**
     * primarySheet plays no part here; the choice is only between the subchart slot and the
     * default slot.
     */
    @Override
    public SpreadsheetView getActiveSheet() {
        if (this.app.getAttribute("subChartEditor") != null && (this.app.stateFlags & 0x400000) == 0) {
            return this.subChartSheet;
        }
        return this.defaultSheet;
    }

    /**
     * primarySheet always follows the argument, and exactly one of the two kind slots is updated;
     * a null argument clears primarySheet and the default slot.
     */
    @Override
    public void setActiveSheet(SpreadsheetView aSheetIndex) {
        this.primarySheet = aSheetIndex;
        if (aSheetIndex != null && aSheetIndex.isSubChart()) {
            this.subChartSheet = aSheetIndex;
        } else {
            this.defaultSheet = aSheetIndex;
        }
    }

    @Override
    public void setDefaultSheet(SpreadsheetView aSheetIndex) {
        this.defaultSheet = aSheetIndex;
    }

    @Override
    public SpreadsheetView getDefaultSheet() {
        return this.defaultSheet;
    }

    @Override
    public void setSubChartSheet(SpreadsheetView aSheetIndex) {
        this.subChartSheet = aSheetIndex;
    }

    @Override
    public SpreadsheetView getSubChartSheet() {
        return this.subChartSheet;
    }

    @Override
    public SpreadsheetView getContent() {
        return this.primarySheet;
    }

    /**
     * Answers null past the end of the list or without a list; the index must not be negative.
     */
    @Override
    public SpreadsheetView getSheetAt(int aIndex) {
        if (this.sheetList != null && this.sheetList.size() > aIndex) {
            return (SpreadsheetView) this.sheetList.elementAt(aIndex);
        }
        return null;
    }

    @Override
    public int indexOfSheet(SpreadsheetView aSheetIndex) {
        if (this.sheetList != null) {
            return this.sheetList.indexOf(aSheetIndex);
        }
        return -1;
    }

    @Override
    public Vector getSheetList() {
        return this.sheetList;
    }

    @Override
    public void setSheetList(Vector aSheetList) {
        this.sheetList = aSheetList;
    }

    @Override
    public void removeSheet(SpreadsheetView aSheetNo) {
        if (this.sheetList != null && aSheetNo != null) {
            this.sheetList.remove(aSheetNo);
        }
    }

    /**
     * Tears down in order: action registration and settings; list sheets other than the primary
     * and subchart views; the default and subchart views when distinct from the primary; the
     * primary view; the object store; then caches, the working copy, linker and filter helper. The
     * font cache, file pools and ConfigStore's shared instance are static, so every call clears
     * them for the whole application.
     */
    @Override
    public void dispose2() {
        if (this.settings != null) {
            if ((isFlag30() && !isNested()) && !AppContext2.headless) {
                DoorsActions.unregister(this);
            }
            this.settings.dispose();
            this.settings = null;
        }
        int sheetCount = this.sheetList != null ? this.sheetList.size() : 0;
        for (int i = 0; i < sheetCount; i++) {
            // The primary and subchart views are skipped here because the steps below dispose
            // them.
            if (this.sheetList.get(i) != null && this.sheetList.get(i) != this.primarySheet && this.sheetList.get(i) != this.subChartSheet) {
                ((SpreadsheetView) this.sheetList.get(i)).dispose();
            }
        }
        this.sheetList = null;
        if (this.defaultSheet != null && this.defaultSheet != this.primarySheet) {
            this.defaultSheet.dispose();
            this.defaultSheet = null;
        }
        if (this.subChartSheet != null && this.subChartSheet != this.primarySheet) {
            this.subChartSheet.dispose();
            this.subChartSheet = null;
        }
        if (this.primarySheet != null) {
            this.primarySheet.dispose();
            this.primarySheet = null;
        }
        this.defaultSheet = null;
        this.subChartSheet = null;
        if (this.cellTable != null) {
            this.cellTable.releaseAll();
            this.cellTable = null;
        }
        if (ConfigStore.sharedInstance != null) {
            ConfigStore.sharedInstance.reset();
        }
        if (this.rangeCache != null) {
            this.rangeCache.release();
            this.rangeCache = null;
        }
        // A working copy's own workingCopy field points at itself, so this check keeps disposal
        // from recursing into the same object.
        if (this.workingCopy != null && this.workingCopy != this) {
            (this.workingCopy).dispose2();
            this.workingCopy = null;
        }
        if (this.origin != null && this.origin != this) {
            this.origin = null;
        }
        if (this.tableLinker != null) {
            this.tableLinker.dispose();
            this.tableLinker = null;
        }
        if (this.filterHelper != null) {
            this.filterHelper.dispose();
            this.filterHelper = null;
        }
        FontCache.clearCaches();
        BufferedRandomAccessFile.clearPools();
        if (this.list != null) {
            this.list.clear();
            this.list = null;
        }
        if (this.imageCache != null) {
            this.imageCache.clear();
            this.imageCache = null;
        }
        if (this.pairMap != null) {
            this.pairMap.clear();
            this.pairMap = null;
        }
        if (this.messages != null) {
            this.messages.clear();
            this.messages = null;
        }
    }

    @Override
    public String getCharset() {
        return "UTF-16LE";
    }

    /**
     * Writes into the row and column of the object with the given id; when no such object exists
     * the value is dropped without notice.
     */
    @Override
    public void setCellData(int aParentCellId, int aRowId, int aColId, Object aText) {
        DoorData pdr = this.findObject(aParentCellId);
        if (pdr != null) {
            pdr.putObject(aRowId, aColId, aText);
        }
    }

    @Override
    public Object getCellData(int aParentCellId, int aRowId, int aColId) {
        DoorData pdr = this.findObject(aParentCellId);
        return pdr == null ? null : pdr.getValue(aRowId, aColId);
    }

    /**
     * Like setCellData, but passes a flag value to the object's putObjectAt; setCellAttr uses 2.
     */
    void updateCellData(int aParentCellId, int aRowId, int aColId, Object aText, int aFlags) {
        DoorData pdr = this.findObject(aParentCellId);
        if (pdr != null) {
            pdr.putObjectAt(aRowId, aColId, aText, aFlags);
        }
    }

    @Override
    public void setCellAttr(int aParentCellId, int aRowId, int aColId, Object aData) {
        this.updateCellData(aParentCellId, aRowId, aColId, aData, 2);
    }

    /**
     * The mask -32737 clears bits 0x20 through 0x4000 and keeps the low five bits, so 0x41 gives
     * style 1 with bit 0x40 set. 22 is taken as style 1, and masked values of 3 or more go through
     * ComponentFactory.resolveType. Bit 0x40 skips both the Normal template and the addStyle call
     * at the end.
     */
    @Override
    public DoorData loadTemplate(int aCellDataList) {
        DoorData pdr = null;
        int oldStyle = aCellDataList & -32737;
        if (aCellDataList == 22) {
            oldStyle = 1;
        } else if (oldStyle >= 3) {
            oldStyle = ComponentFactory.resolveType(this, oldStyle, true);
        }
        // the default style may come from the user's Normal template
        if (oldStyle == 1 && (aCellDataList & 0x40) == 0) {
            String path = this.app.getOptions().getTemplateFolder();
            File nFile = new File(path + File.separator + "Normal.eit");
            if (nFile.exists()) {
                try {
                    // The Normal document's range is copied into this binder, and the copy is
                    // looked up by the id that copyBinderRange returns. Any failure is printed and
                    // the fallback below is used; finishLoading runs in every case.
                    Document2 normalDoc = AppState.openDocument(this.app, DocumentFileKit.canonicalPathOf(nFile), false);
                    if (normalDoc != null) {
                        pdr = this.findObject(ConfigStore.copyBinderRange((Binder) normalDoc, this, 1, -1, false, null));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    this.app.getFileService().finishLoading();
                }
            }
        }
        // Fallback: kinds 3 and above share the object at id 26, tagged with setKind; lower kinds
        // use the object whose id is the style number.
        if (pdr == null) {
            if (oldStyle == 3 || oldStyle >= 3) {
                pdr = this.getObject(26);
                pdr.setKind(oldStyle);
            } else {
                pdr = this.getObject(oldStyle);
            }
        }
        // Styles 1, 2 and 3 each fire their own event type to listeners; other resolved kinds fire
        // nothing.
        if (oldStyle == 1) {
            this.fireEvent(64, pdr);
        } else if (oldStyle == 2) {
            this.fireEvent(128, pdr);
        } else if (oldStyle == 3) {
            this.fireEvent(4096, pdr);
        }
        // primarySheet must exist here, and the object's value at (0, 0) must be a String.
        if ((aCellDataList & 0x40) == 0 && aCellDataList != 22) {
            this.primarySheet.addStyle(oldStyle, pdr.size(), (String) pdr.getValue(0, 0));
        }
        return pdr;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean aChanged) {
        this.changed = aChanged;
    }

    @Override
    public Vector getSheetItems() {
        if (this.primarySheet != null) {
            return this.primarySheet.getItems();
        }
        return null;
    }

    @Override
    public SheetModel2 getItemAt(int aDiffStart1) {
        return getItemInSheet(aDiffStart1, -1);
    }

    /**
     * -1 selects the primary sheet; any other index must exist in the sheet list, because
     * getSheetAt answers null past its end.
     */
    @Override
    public SheetModel2 getItemInSheet(int aDiffStart1, int aIndex) {
        if (aIndex == -1) {
            if (this.primarySheet != null) {
                return this.primarySheet.getItem(aDiffStart1);
            }
        } else if (this.sheetList != null) {
            return getSheetAt(aIndex).getItem(aDiffStart1);
        }
        return null;
    }

    @Override
    public int getActiveIndex() {
        if (this.primarySheet != null) {
            return this.primarySheet.getActiveIndex();
        }
        return -1;
    }

    /**
     * The later of the last '/' and the platform separator wins, so on a platform whose separator
     * is '\' the path "C:\docs\a.xls" gives "a.xls". A path with no separator is returned whole.
     */
    @Override
    public String getFileName() {
        if (this.path == null) {
            return "";
        }
        int index1 = this.path.lastIndexOf("/");
        int i2 = this.path.lastIndexOf(File.separator);
        index1 = Math.max(index1, i2);
        String pt = this.path.substring(index1 + 1, this.path.length());
        return pt;
    }

    /**
     * Only the last dot counts: "q1.v2.xls" gives "q1.v2", and a name with no dot is returned
     * unchanged.
     */
    @Override
    public String getBaseName() {
        String fullName = this.getFileName();
        int dotIndex = fullName.lastIndexOf('.');
        return dotIndex == -1 ? fullName : fullName.substring(0, dotIndex);
    }

    /**
     * Keeps the trailing separator, so "/data/q1.xls" gives "/data/"; getParentPath below drops it
     * and gives "/data". Both answer "" when there is no separator.
     */
    @Override
    public String getFolder() {
        if (this.path == null) {
            return "";
        }
        int index1 = this.path.lastIndexOf("/");
        int i2 = this.path.lastIndexOf(File.separator);
        index1 = Math.max(index1, i2);
        if (index1 < 0) {
            return "";
        }
        String pt = this.path.substring(0, index1 + 1);
        return pt;
    }

    @Override
    public String getParentPath() {
        if (this.path == null) {
            return "";
        }
        int index1 = this.path.lastIndexOf("/");
        int i2 = this.path.lastIndexOf(File.separator);
        index1 = Math.max(index1, i2);
        if (index1 < 0) {
            return "";
        }
        String pt = this.path.substring(0, index1);
        return pt;
    }

    @Override
    public boolean isReadOnlyMode() {
        return this.readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Whether the tables may be changed: not while a load holds the document, nor when it is read-only. */
    @Override
    public boolean isEditable() {
        return this.editable && !isReadOnly();
    }

    /** Whether the document is still being read in (the loading flag of its state, which the loader sets). */
    public boolean isLoading() {
        AppState state = getSettings();
        return state != null && state.loading;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public DoorData createNamed(String aName) {
        return this.cellTable.createNamed(aName);
    }

    @Override
    public DoorData createNamedAt(String aName, int aDiffStart1) {
        return this.cellTable.createNamedAt(aName, aDiffStart1);
    }

    /**
     * Failures in the view notifier are ignored, so a caller never sees an exception from it.
     */
    @Override
    public void notifyUpdate(String aAddress, int aViewId) {
        try {
            ViewNotifier.notifyUpdate(this, aViewId, aAddress);
        } catch (Exception ex) {
        }
    }

    /**
     * The resolver for the view, when there is one, is handed code 4232 and a named object created
     * at the address. The views are notified afterwards, and any exception in either step is
     * swallowed.
     */
    @Override
    public void notifyEvent(String aAddress, int aViewId, Object[] aKeySet) {
        try {
            ValueResolver helper = this.app.getEventManager().getResolver(this, aViewId);
            if (helper != null) {
                helper.resolve(4232, this.createNamedAt(aAddress, aViewId));
            }
            ViewNotifier.notifyEvent(this, aViewId, aAddress);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the stored objects whose id lies in 200000..465536 inclusive and whose node kind is
     * 0, in the order of the store's keys. Id 265537 is left out because applyFlags and the flag
     * queries treat it separately. Every id from getKeys must resolve to an object.
     */
    @Override
    public Vector collectCells() {
        Vector<DoorData> cellList = new Vector<>();
        int firstExternalId = 200000;
        int lastExternalId = 465536;
        DoorData currentCell = null;
        if (this.cellTable == null) {
            return cellList;
        }
        int[] idArray = this.cellTable.getKeys();
        int len = idArray.length;
        for (int i = 0; i < len; i++) {
            int id = idArray[i];
            if (id >= firstExternalId && id <= lastExternalId) {
                currentCell = this.cellTable.findObject(id);
                if (currentCell.getNodeKind() != 0 || id == 265537) {
                    continue;
                }
                cellList.add(currentCell);
            }
        }
        return cellList;
    }

    @Override
    public boolean isEmpty() {
        return this.collectCells().isEmpty();
    }

    @Override
    public int getOpenMode() {
        return this.openMode;
    }

    /**
     * Mode 1 releases the current file lock and takes a new one with lock mode 3; every mode is
     * passed on to the primary sheet view.
     */
    @Override
    public void setOpenMode(int aOpenMode) {
        this.openMode = aOpenMode;
        if (aOpenMode == 1) {
            File tmpFile = DocumentFileKit.canonicalFileOf(this.path);
            DocumentFileKit.unlockFile(tmpFile);
            DocumentFileKit.lockFileHandle(tmpFile, 3);
        }
        if (this.primarySheet != null) {
            this.primarySheet.setOpenMode(aOpenMode);
        }
    }

    /**
     * The linker and the filter helper are both built lazily over the object at id 7.
     */
    @Override
    public TableLinker getLinker() {
        if (this.tableLinker == null) {
            this.tableLinker = new TableLinker(getObject(7));
        }
        return this.tableLinker;
    }

    @Override
    public PasteCompleteListener getFilterHelper() {
        if (this.filterHelper == null) {
            this.filterHelper = new PasteCompleteListener(getObject(7));
        }
        return this.filterHelper;
    }

    @Override
    public void notifyAttach() {
        DoorsActions.register(this);
    }

    @Override
    public void setCompatMode(boolean aFlag) {
        this.compatMode = aFlag;
    }

    @Override
    public boolean isCompatMode() {
        return this.compatMode;
    }

    @Override
    public boolean isBackupDone() {
        return this.backupDone;
    }

    /**
     * Only true releases the file lock; false leaves it as it is.
     */
    @Override
    public void setBackupDone(boolean aDone) {
        this.backupDone = aDone;
        if (aDone) {
            File path = DocumentFileKit.canonicalFileOf(this.path);
            DocumentFileKit.unlockFile(path);
        }
    }

    @Override
    public synchronized void addListener(DocumentListener aListener) {
        if (aListener != null) {
            this.listeners.add(DocumentListener.class, aListener);
        }
    }

    @Override
    public synchronized void removeListener(DocumentListener aListener) {
        if (this.listeners != null && aListener != null) {
            this.listeners.remove(DocumentListener.class, aListener);
        }
    }

    /**
     * EventListenerList stores class/listener pairs, so stepping by 2 from the end visits the most
     * recently added listener first. A listener that answers false vetoes: the loop stops and
     * false is returned. An exception is logged and treated as no veto. Each DocumentListener gets
     * a fresh event, which is null for types createEvent does not list.
     */
    @Override
    public boolean fireEvent(int aEventType, Object aOldValue) {
        try {
            Object[] listeners = this.listeners.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == DocumentListener.class) {
                    DocumentListener sl = (DocumentListener) listeners[i + 1];
                    if (!sl.handleEvent(createEvent(aEventType, aOldValue))) {
                        return false;
                    }
                } else if (listeners[i] == SheetEventListener.class) {
                    // the macro model's listeners (addSheetEventListener) get the same events
                    SheetModel2 sheet = aOldValue instanceof SheetModel2 ? (SheetModel2) aOldValue : null;
                    if (!((SheetEventListener) listeners[i + 1]).handleEvent(new SheetEventInfo(this, sheet, aEventType))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
        return true;
    }

    /**
     * Each listed type maps to an event carrying the same type: the powers of two from 1 to
     * 0x200000 and the values 23 to 29, 31 and 33 to 36. 0 and every other value give null.
     */
    DocumentEvent createEvent(int aEventType, Object aOldValue) {
        switch (aEventType) {
            case 0:
                return null;
            case 1:
                return new DocumentEvent(this, aOldValue, 1);
            case 2:
                return new DocumentEvent(this, aOldValue, 2);
            case 4:
                return new DocumentEvent(this, aOldValue, 4);
            case 8:
                return new DocumentEvent(this, aOldValue, 8);
            case 16:
                return new DocumentEvent(this, aOldValue, 16);
            case 32:
                return new DocumentEvent(this, aOldValue, 32);
            case 64:
                return new DocumentEvent(this, aOldValue, 64);
            case 128:
                return new DocumentEvent(this, aOldValue, 128);
            case 256:
                return new DocumentEvent(this, aOldValue, 256);
            case 1024:
                return new DocumentEvent(this, aOldValue, 1024);
            case 512:
                return new DocumentEvent(this, aOldValue, 512);
            case 2048:
                return new DocumentEvent(this, aOldValue, 2048);
            case 4096:
                return new DocumentEvent(this, aOldValue, 4096);
            case 8192:
                return new DocumentEvent(this, aOldValue, 8192);
            case 16384:
                return new DocumentEvent(this, aOldValue, 16384);
            case 32768:
                return new DocumentEvent(this, aOldValue, 32768);
            case 65536:
                return new DocumentEvent(this, aOldValue, 0x10000);
            case 131072:
                return new DocumentEvent(this, aOldValue, 0x20000);
            case 262144:
                return new DocumentEvent(this, aOldValue, 0x40000);
            case 524288:
                return new DocumentEvent(this, aOldValue, 0x80000);
            case 1048576:
                return new DocumentEvent(this, aOldValue, 0x100000);
            case 2097152:
                return new DocumentEvent(this, aOldValue, 0x200000);
            case 23:
                return new DocumentEvent(this, aOldValue, 23);
            case 24:
                return new DocumentEvent(this, aOldValue, 24);
            case 25:
                return new DocumentEvent(this, aOldValue, 25);
            case 26:
                return new DocumentEvent(this, aOldValue, 26);
            case 27:
                return new DocumentEvent(this, aOldValue, 27);
            case 28:
                return new DocumentEvent(this, aOldValue, 28);
            case 29:
                return new DocumentEvent(this, aOldValue, 29);
            case 31:
                return new DocumentEvent(this, aOldValue, 31);
            case 33:
                return new DocumentEvent(this, aOldValue, 33);
            case 34:
                return new DocumentEvent(this, aOldValue, 34);
            case 35:
                return new DocumentEvent(this, aOldValue, 35);
            case 36:
                return new DocumentEvent(this, aOldValue, 36);
        }
        return null;
    }

    /**
     * Runs in order: the document manager renames references in items, the linker renames link
     * sources (skipped in headless mode), the active text editor renames its references, and
     * finally all views are refreshed.
     */
    public void renameBinder(String aOldName, String aNewName) {
        this.app.getDocumentManager().updateSourceBinderNameInItems(aOldName, aNewName);
        if (!AppContext2.headless) {
            this.getLinker().renameSource(aOldName, aNewName);
        }
        TextEditor cur = DocUtil.getActiveEditor(this.app);
        if (cur != null) {
            cur.renameBinder(this.app, aOldName, aNewName);
        }
        ViewNotifier.refresh(this);
    }

    /**
     * Adds bits 1 and 4 and marks the target of the current action. For an action of type 0 that
     * is the active sheet, only when it has items and the mediator has a view; for other types it
     * is the object the action returns for request 15. With no current action the method returns
     * before any notification.
     */
    @Override
    public void markModified() {
        if (!this.updatesEnabled) {
            return;
        }
        int oldFlags = this.pendingFlags;
        this.pendingFlags = oldFlags | 4 | 1;
        ActionInfo ai = this.app.getActionCenter().current;
        if (ai == null) {
            return;
        }
        if (ai.type == 0) {
            SpreadsheetView sheet = this.getActiveSheet();
            if (sheet != null && sheet.getItems().size() > 0 && sheet.getAppContext().getMediator().getView() != null) {
                sheet.setModified(true);
            }
        } else {
            DoorData pdr = (DoorData) ai.perform(15, null);
            if (pdr != null && pdr.getView() != null) {
                pdr.setModified(true);
            }
        }
        // listeners are told only when the document was not modified before
        if ((oldFlags & 1) == 0) {
            this.notifyChange(true);
        }
    }

    @Override
    public void flushModified() {
        this.notifyChange(false);
    }

    /**
     * The top four flag bits silence it, so working copies (0x20000000) and nested documents
     * (0x10000000) never report changes to the event manager.
     */
    public void notifyChange(boolean aIsVariable) {
        if ((this.flags & 0xF0000000) == 0) {
            this.app.getEventManager().fireModified(this, false, aIsVariable);
        }
    }

    @Override
    public void clearFlags(int aFlagState) {
        this.flagsCache &= ~aFlagState;
    }

    @Override
    public void setPendingFlags(int aFlagState) {
        this.applyFlags(aFlagState, false);
    }

    /**
     * Bit 1 pulls in bits 2 and 4, so a request of 1 becomes 7. Unless aForContainer is set, the
     * active sheet and the object at 265537 are cleared too; each collected cell always is.
     * Pending bits drop only while updates are enabled, and any request containing bit 1 reports
     * the document unchanged.
     */
    @Override
    public void applyFlags(int aFlagState, boolean aForContainer) {
        if ((aFlagState & 1) != 0) {
            aFlagState |= 4 | 2;
        }
        Vector cells = null;
        SpreadsheetView sv = this.getActiveSheet();
        if (!aForContainer && sv != null) {
            sv.clearFlags(aFlagState);
            DoorData pdr = this.findObject(265537);
            if (pdr != null) {
                pdr.resetFlags(aFlagState);
            }
        }
        cells = this.collectCells();
        int cellCount = cells != null ? cells.size() : 0;
        DoorData pdr = null;
        for (int i = 0; i < cellCount; ++i) {
            pdr = (DoorData) cells.elementAt(i);
            if (pdr == null) continue;
            pdr.resetFlags(aFlagState);
        }
        if (this.updatesEnabled) {
            this.pendingFlags &= ~aFlagState;
        }
        if ((aFlagState & 1) != 0) {
            this.notifyChange(true);
        }
    }

    /**
     * Answers from the cache first. For bit 1 it then checks the active sheet's document, the
     * object at 265537 and every collected cell, and the first modified one sets the cache to 1
     * and returns it. When nothing matches, the whole cache is returned, which then holds no bit
     * of the request.
     */
    @Override
    public int getFlagsValue(int aFlagState) {
        int ret = this.flagsCache & aFlagState;
        if (ret != 0) {
            return ret;
        }
        if ((aFlagState & 1) != 0) {
            SpreadsheetView sv = this.getActiveSheet();
            if (sv != null && sv.getItems().size() > 0) {
                if (sv.getDocument().isChanged()) {
                    this.flagsCache = 1;
                    return this.flagsCache;
                }
                DoorData pdr = this.findObject(265537);
                if (pdr != null && pdr.isModified()) {
                    this.flagsCache = 1;
                    return this.flagsCache;
                }
            }
            Vector cells = this.collectCells();
            int cellCount = cells != null ? cells.size() : 0;
            DoorData pdr = null;
            for (int i = 0; i < cellCount; ++i) {
                pdr = (DoorData) cells.elementAt(i);
                if (pdr == null || !pdr.isModified()) continue;
                this.flagsCache = 1;
                return this.flagsCache;
            }
        }
        return this.flagsCache;
    }

    /**
     * Returns the matching pending bits when there are any. Otherwise a request with bit 1 runs
     * the same search as getFlagsValue without caching and answers 1 or 0, and a request without
     * bit 1 answers 0.
     */
    @Override
    public int getPendingFlags(int aFlagState) {
        int ret = this.pendingFlags & aFlagState;
        if (ret != 0) {
            return ret;
        }
        if ((aFlagState & 1) != 0) {
            SpreadsheetView sv = this.getActiveSheet();
            if (sv != null && sv.getItems() != null && sv.getItems().size() > 0) {
                if (sv.getDocument().isChanged()) {
                    return 1;
                }
                DoorData pdr = this.findObject(265537);
                if (pdr != null && pdr.isModified()) {
                    return 1;
                }
            }
            Vector cells = this.collectCells();
            int cellCount = cells != null ? cells.size() : 0;
            DoorData pdr = null;
            for (int i = 0; i < cellCount; ++i) {
                pdr = (DoorData) cells.elementAt(i);
                if (pdr == null || !pdr.isModified()) continue;
                return 1;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public void clearPendingFlags() {
        if (!this.updatesEnabled) {
            return;
        }
        this.pendingFlags = 0;
    }

    @Override
    public void setFlag4(boolean aFlag) {
        if (!this.updatesEnabled) {
            return;
        }
        if (aFlag) {
            this.pendingFlags |= 4;
        } else {
            // -5 is ~4, so only bit 4 is cleared.
            this.pendingFlags &= -5;
        }
    }

    @Override
    public boolean isFlag4() {
        if ((this.pendingFlags & 4) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFlag1() {
        if ((this.pendingFlags & 1) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFlag2() {
        if ((this.pendingFlags & 2) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setFlag2(boolean aFlag) {
        if (!this.updatesEnabled) {
            return;
        }
        if (aFlag) {
            this.pendingFlags |= 2;
        } else {
            // -3 is ~2, so only bit 2 is cleared.
            this.pendingFlags &= -3;
        }
    }

    /**
     * A record counts as a print area when its first element is an int[] with [3] above 0 and [4]
     * and [5] at least 0; records without such a first element are skipped.
     */
    @Override
    public boolean hasPrintArea() {
        boolean hasArea = false;
        if (this.customRecords != null) {
            int i = this.customRecords.length;
            while (i-- > 0) {
                Object obj;
                Object[] rec = this.customRecords[i];
                if (rec == null || rec.length <= 0 || !((obj = rec[0]) instanceof int[])) continue;
                int[] ridc = (int[]) obj;
                if (ridc[3] > 0 && ridc[4] >= 0 && ridc[5] >= 0) {
                    hasArea = true;
                    break;
                }
            }
        }
        return hasArea;
    }

    @Override
    public void setTemplate(boolean isTemplate) {
        this.templateFlag = isTemplate;
    }

    @Override
    public void setAuthor(String aAuthor) {
        this.author = aAuthor;
    }

    @Override
    public boolean isTemplate() {
        return this.templateFlag;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    /**
     * Reads object 0, row 1, column 18, and anything but an Integer gives 1. This value is
     * separate from the textVersion field that getTextVersionNum returns.
     */
    @Override
    public int getTextVersion() {
        Object value = this.getCellData(0, 1, 18);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return 1;
    }

    @Override
    public void setIgnoreErrors(boolean aFlag) {
        this.ignoreErrors = aFlag;
    }

    @Override
    public boolean isIgnoreErrors() {
        return this.ignoreErrors;
    }

    @Override
    public void setExtended(boolean aFlag) {
        this.extended = aFlag;
    }

    @Override
    public boolean isExtended() {
        return this.extended;
    }

    /**
     * A size above 10248 counts as large; setSize stores the value used here.
     */
    @Override
    public boolean isLarge() {
        if (this.sizeBytes > 10248L) {
            return true;
        }
        return false;
    }

    @Override
    public void setSize(long aSize) {
        this.sizeBytes = aSize;
    }

    @Override
    public long getSize() {
        return this.sizeBytes;
    }

    /**
     * Java requires every runtime to support UTF-16LE, so the platform-default branches here and
     * in decodeStringRange serve only as a fallback.
     */
    @Override
    public byte[] encodeString(String aInfo) {
        try {
            return aInfo.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException ex) {
            return aInfo.getBytes();
        }
    }

    @Override
    public String decodeString(byte[] aBytes) {
        return this.decodeStringRange(aBytes, 0, aBytes.length);
    }

    /**
     * Offset and length count bytes, two per UTF-16 code unit.
     */
    @Override
    public String decodeStringRange(byte[] aBytes, int aDiffStart1, int aBlock) {
        try {
            return new String(aBytes, aDiffStart1, aBlock, "UTF-16LE");
        } catch (UnsupportedEncodingException ex) {
            return new String(aBytes, aDiffStart1, aBlock);
        }
    }

    /**
     * With the extended flag the records are read straight from object 600001, row 6: column 1
     * holds the count, and record i occupies columns 2+3i to 4+3i (record 1 uses 5, 6 and 7). None
     * of the checks of loadCustomRecords apply here. A non-Integer count falls through to the
     * stored records.
     */
    @Override
    public Object[][] getExtendedData() {
        if (this.extended) {
            DoorData pdr = this.findObject(600001);
            Object cnt = pdr.getValue(6, 1);
            if (cnt instanceof Integer) {
                int count = (Integer) cnt;
                Object[][] extendedData = new Object[count][];
                for (int i = 0; i < count; ++i) {
                    extendedData[i] = new Object[]{pdr.getValue(6, i * 3 + 2), pdr.getValue(6, i * 3 + 2 + 1), pdr.getValue(6, i * 3 + 2 + 2)};
                }
                return extendedData;
            }
        }
        return this.customRecords;
    }

    @Override
    public void setCustomRecords(Object[][] aRecords) {
        this.customRecords = aRecords;
    }

    void restoreFonts() {
        if (this.busy && !this.isIgnoreErrors()) {
            return;
        }
        this.applyFonts(true);
    }

    /**
     * With aSaveToSheet true, values found in object 0, row 1 (column 12 head font, 13 body font,
     * 14 size) are applied without being written back. Missing ones are replaced by defaults that
     * are written back, and the size is also written back while a loader is active. With false,
     * all three defaults are applied and written. The title slots then take the head font and the
     * others the body font.
     */
    @Override
    public void applyFonts(boolean aSaveToSheet) {
        if (aSaveToSheet) {
            Object obj = this.getCellData(0, 1, 12);
            if (obj instanceof String) {
                this.setHeadFont((String) obj, true);
            } else {
                this.setHeadFont(DoorsConfig.primaryFontName, false);
            }
            obj = this.getCellData(0, 1, 13);
            if (obj instanceof String) {
                this.setBodyFont((String) obj, true);
            } else {
                this.setBodyFont(DoorsConfig.secondaryFontName, false);
            }
            obj = this.getCellData(0, 1, 14);
            if (obj instanceof Integer) {
                int fz = (Integer) obj;
                if (AppState.activeLoader != null) {
                    this.setFontSize(fz, false);
                } else {
                    this.setFontSize(fz, true);
                }
            } else {
                this.setFontSize(DoorsConfig.fontHeight, false);
            }
        } else {
            this.setHeadFont(DoorsConfig.primaryFontName, aSaveToSheet);
            this.setBodyFont(DoorsConfig.secondaryFontName, aSaveToSheet);
            this.setFontSize(DoorsConfig.fontHeight, aSaveToSheet);
        }
        this.titleFont = (FamilyFont) SheetUtils.createFont(this.headFont, 0, this.fontSize);
        this.bodyFontObj = (FamilyFont) SheetUtils.createFont(this.bodyFont, 0, this.fontSize);
        this.fontFace = this.bodyFont;
        this.titleFontObj = this.bodyFontObj;
        this.labelFont = (FamilyFont) SheetUtils.createFont(this.fontFace, 0, this.fontSize);
        this.headFontObj = this.titleFont;
        this.footFontObj = this.bodyFontObj;
    }

    /**
     * A second argument of true means the value came from the stored object, so it is not written
     * again; false stores it in object 0, row 1.
     */
    void setHeadFont(String aFontName, boolean aForContainer) {
        this.headFont = aFontName;
        if (!aForContainer) {
            this.setCellData(0, 1, 12, aFontName);
        }
    }

    void setBodyFont(String aFontName, boolean aForContainer) {
        this.bodyFont = aFontName;
        if (!aForContainer) {
            this.setCellData(0, 1, 13, aFontName);
        }
    }

    void setFontSize(int aFontSize, boolean aForContainer) {
        this.fontSize = aFontSize;
        if (!aForContainer) {
            this.setCellData(0, 1, 14, aFontSize);
        }
    }

    /**
     * A negative tag counts every record. Tags above 3 are resolved first, and an unresolved tag
     * counts none. Otherwise records whose first int[] has the tag at index 1 are counted, so tag
     * 2 counts records with type[1] == 2.
     */
    @Override
    public int countRecords(int aTag) {
        if (this.customRecords != null) {
            int count = this.customRecords.length;
            if (aTag < 0) {
                return count;
            }
            if (aTag > 3) {
                aTag = ComponentFactory.resolveType(this, aTag, false);
                if (aTag < 0) {
                    return 0;
                }
            }
            int matches = 0;
            for (int i = 0; i < count; ++i) {
                int[] ridc = (int[]) this.customRecords[i][0];
                if (ridc[1] != aTag) continue;
                ++matches;
            }
            return matches;
        }
        return 0;
    }

    /**
     * Reads up to 8192 records from object 600001, row 6, with the count in column 1 and three
     * values per record from column 2, and stops at the first malformed record. The flag is set
     * before reading, so a document whose count is missing is never read again.
     */
    @Override
    public void loadCustomRecords() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        DoorData pdr = this.findObject(600001);
        Object cnt = pdr.getValue(6, 1);
        if (cnt instanceof Integer) {
            int count = (Integer) cnt;
            if (count > 0) {
                if (count > 8192) {
                    count = 8192;
                }
                Object[][] customRecords = new Object[count][];
                int i = 0;
                // each record is stored as three consecutive values; stop at the first malformed one
                while (i < count) {
                    int[] type;
                    int[] ridc;
                    int pos = i * 3 + 2;
                    Object rp = pdr.getValue(6, pos);
                    if (!(rp instanceof int[]) || (type = (int[]) rp).length != 6) break;
                    int chartType = type[1];
                    int renderMode = type[2];
                    // A record is rejected unless type[1] and type[2] are positive and, when
                    // type[3] is not negative, type[4] and type[5] are not negative either.
                    if (chartType <= 0 || renderMode <= 0 || type[3] >= 0 && (type[4] < 0 || type[5] < 0)) break;
                    rp = pdr.getValue(6, pos + 1);
                    if (!(rp instanceof int[]) || (ridc = (int[]) rp).length != 8) break;
                    rp = pdr.getValue(6, pos + 2);
                    if (!(rp instanceof String)) break;
                    customRecords[i++] = new Object[]{type, ridc, rp};
                }
                // Keeps only the valid prefix: with a count of 3 and a bad second record, i is 1
                // and a one-element array is stored.
                if (i != count) {
                    Object[][] newCustomRecords = new Object[i][];
                    System.arraycopy(customRecords, 0, newCustomRecords, 0, i);
                    customRecords = newCustomRecords;
                }
                this.setCustomRecords(customRecords);
            }
        }
    }

    @Override
    public String getLocation() {
        return this.getPath();
    }

    /**
     * The copy is an empty document on the same app with its own options; its workingCopy points
     * to itself and its origin to this document. The 0x20000000 bit marks it as a copy, which
     * silences notifyChange and steers getVisibleCellAt to getObjectIn.
     */
    @Override
    public Document2 getWorkingCopy() {
        if (this.workingCopy == null) {
            this.workingCopy = new WorkbookDocument(this.app);
            ((WorkbookDocument) this.workingCopy).setWorkingCopy(this.workingCopy);
            ((WorkbookDocument) this.workingCopy).origin = this;
            this.workingCopy.setFlags(this.flags | 0x20000000);
        }
        return this.workingCopy;
    }

    protected void setWorkingCopy(Document2 aWorkingCopy) {
        this.workingCopy = aWorkingCopy;
    }

    @Override
    public Document2 getOrigin() {
        return this.origin;
    }

    @Override
    public int[] getAllCellIds() {
        return this.cellTable.getKeys();
    }

    @Override
    public Document2 getCopyOf() {
        return this.getWorkingCopy();
    }

    /**
     * Bit 0x20000000 is the copy mark set by getWorkingCopy; isNotCopy answers the reverse.
     */
    @Override
    public boolean isCopyFlag() {
        if ((this.flags & 0x20000000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10000000; getVisibleCellAt and dispose2 treat nested documents differently.
     */
    @Override
    public boolean isNested() {
        if ((this.flags & 0x10000000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40000000; dispose2 unregisters document actions only for documents with this bit that
     * are neither nested nor headless.
     */
    @Override
    public boolean isFlag30() {
        if ((this.flags & 0x40000000) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNotCopy() {
        if ((this.flags & 0x20000000) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int recalcWithFlags(boolean aForce, boolean aCompatible) {
        return this.app.recalculate(this, aForce, false, aCompatible);
    }

    @Override
    public int recalc(boolean aForce) {
        return this.recalcWithFlags(aForce, false);
    }

    @Override
    public void recalcNow() {
        this.recalc(false);
    }

    /**
     * Names live in row 15 of the object at id 5.
     */
    @Override
    public void setNames(Object[] aNames) {
        this.getObject(5).setRow(15, aNames);
    }

    /**
     * The row array may be longer than its logical length: an array of 10 with length 3 yields a
     * new three-element copy, length 0 yields null, and an exact fit is returned as is. The object
     * at indexTable[5][0] must exist.
     */
    @Override
    public Object[] getNames() {
        DoorData calcSpec = this.findObject(SheetConstants.indexTable[5][0]);
        Object[] result = calcSpec.getRow(15);
        int num = calcSpec.getRowLength(15);
        if (num == 0) {
            return null;
        }
        if (num == result.length) {
            return result;
        }
        Object[] rs = new Object[num];
        System.arraycopy(result, 0, rs, 0, num);
        return rs;
    }

    /**
     * The default value is the first column of row 8 in the object at id 5; getDefaultValue
     * answers null while that row is empty.
     */
    @Override
    public void setDefaultValue(Object aFmt) {
        this.getObject(5).putObject(8, 0, aFmt);
    }

    @Override
    public Object getDefaultValue() {
        DoorData calcSpec = this.findObject(SheetConstants.indexTable[5][0]);
        if (calcSpec.getRowLength(8) != 0) {
            return calcSpec.getValue(8, 0);
        }
        return null;
    }

    /**
     * Stored at object 600001, row 1, column 22; the document is then marked modified.
     */
    @Override
    public void setStringList(String[] aList) {
        this.setCellData(600001, 1, 22, aList);
        this.markModified();
    }

    @Override
    public String[] getStringList() {
        Object obj = this.getCellData(600001, 1, 22);
        if (obj != null && obj instanceof String[]) {
            return (String[]) obj;
        }
        return null;
    }

    /**
     * Parses lazily; when the stored text is empty the table stays null, so each call parses
     * again.
     */
    @Override
    public Object getCustomProperty(String aPropertyName) {
        if (this.customProperties == null) {
            this.loadCustomProperties();
        }
        return this.customProperties != null ? this.customProperties.get(aPropertyName) : null;
    }

    /**
     * Only the in-memory table changes; the stored text keeps the key until setCustomProperty
     * rewrites it.
     */
    @Override
    public void removeCustomProperty(String aPropertyName) {
        if (this.customProperties != null) {
            this.customProperties.remove(aPropertyName);
        }
    }

    /**
     * A null value is ignored and does not remove the key. Every call rewrites the whole text, in
     * Hashtable enumeration order, into object 600001, row 1, column 23.
     */
    @Override
    public void setCustomProperty(String aPropertyName, Object aPropertyValue) {
        if (aPropertyValue == null) {
            return;
        }
        if (this.customProperties == null) {
            this.customProperties = new Hashtable();
        }
        this.customProperties.put(aPropertyName, aPropertyValue);
        // properties are stored as "key=value" lines
        Enumeration enu = this.customProperties.keys();
        StringBuffer buf = new StringBuffer();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            buf.append(key);
            buf.append('=');
            buf.append(this.customProperties.get(key));
            buf.append('\n');
        }
        this.setCellData(600001, 1, 23, buf.toString());
    }

    private void loadCustomProperties() {
        Object obj = this.getCellData(600001, 1, 23);
        if (obj == null || !(obj instanceof String) || ((String) obj).length() == 0) {
            return;
        }
        String text = (String) obj;
        int searchFrom = 0;
        int popIndex;
        // Each '=' (char 61) splits a line: the key runs back to the previous newline and the
        // value forward to the next newline or the end, both trimmed. For "a=1\nb=2" the keys are
        // "a" and "b" with values "1" and "2". The search resumes after the value, so a value may
        // contain '=', but a key that contains one is read back split.
        while ((popIndex = text.indexOf(61, searchFrom)) != -1) {
            int start = popIndex - 1;
            for (char c = text.charAt(start); c != '\n' && --start >= 0; c = text.charAt(start)) {
            }
            String key = text.substring(start + 1, popIndex).trim();
            int end = popIndex + 1;
            for (char c = text.charAt(end); c != '\n'; c = text.charAt(end)) {
                end++;
                if (end >= text.length()) {
                    break;
                }
            }
            searchFrom = end;
            String value = text.substring(popIndex + 1, end).trim();
            if (this.customProperties == null) {
                this.customProperties = new Hashtable();
            }
            this.customProperties.put(key, value);
        }
    }

    @Override
    public boolean isLoaded() {
        return this.loadAborted;
    }

    /**
     * The first nonzero time passed also becomes the creation time.
     */
    @Override
    public void setAccessTime(long aModifyTime) {
        if (this.createTime == 0) {
            this.createTime = aModifyTime;
        }
        this.modifyTime = aModifyTime;
    }

    @Override
    public long getModifyTime() {
        if (this.modifyTime == 0) {
            this.modifyTime = System.currentTimeMillis();
        }
        return this.modifyTime;
    }

    @Override
    public long getCreateTime() {
        if (this.createTime == 0) {
            this.createTime = System.currentTimeMillis();
        }
        return this.createTime;
    }

    /**
     * The application type doubles as version; later methods treat 1 as text documents and 2 as
     * presentations.
     */
    @Override
    public int getVersion() {
        return this.app.getAppType();
    }

    @Override
    public SheetCollection getRowStore() {
        if (this.rowStore == null) {
            this.rowStore = new WorkbookBridge(this);
        }
        return this.rowStore;
    }

    @Override
    public TableLoader getTableLoader() {
        if (this.tableLoader == null) {
            this.tableLoader = new BorderWidths(this);
        }
        return this.tableLoader;
    }

    @Override
    public ChartCollection getTableBuilder() {
        if (this.tableBuilder == null) {
            this.tableBuilder = new AllChartsPanel(this);
        }
        return this.tableBuilder;
    }

    @Override
    public boolean hasPending() {
        if (this.getPendingFlags(1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads the document at the resolved path and copies its content into this one, then ends
     * loading and blocks the calling thread for one second.
     */
    @Override
    public void openFile(String aDocumentId) {
        String path = this.resolvePath(aDocumentId);
        ConfigStore.copyContent(AppState.openDocument(this.app, path, true), this);
        this.app.getFileService().finishLoading();
        try {
            Thread.sleep(1000L);
        } catch (Exception ex) {
        }
    }

    /**
     * A second character of ':' or '\' keeps the id as is, as in "C:\a.xls" or "\\srv\a.xls". A
     * single leading '\' gets another one in front, and a leading '/' is kept when UIConstants.OS
     * is not 0. Anything else is placed under app folder 37, so "a.xls" becomes that folder plus a
     * separator plus "a.xls".
     */
    private String resolvePath(String aDocumentId) {
        String s;
        if (!aDocumentId.startsWith(":", 1) && !aDocumentId.startsWith("\\", 1)) {
            if (aDocumentId.startsWith("\\", 0)) {
                s = "\\".concat(aDocumentId);
            } else {
                if (aDocumentId.startsWith("/", 0) && UIConstants.OS != 0) {
                    return aDocumentId;
                }
                s = this.app.getFolder(37) + File.separator + aDocumentId;
            }
        } else {
            s = aDocumentId;
        }
        return s;
    }

    @Override
    public boolean saveDocument() throws IOException, DocumentException {
        return this.app.fileService.save(this);
    }

    /**
     * With aInsert false, prompts are switched off for the save and switched back on afterwards.
     */
    @Override
    public boolean saveSafe(boolean aInsert) throws DocumentException, IOException {
        if (!aInsert) {
            this.getSettings().setPromptEnabled(aInsert);
        }
        boolean b = this.app.fileService.save(this);
        if (!aInsert) {
            this.getSettings().setPromptEnabled(true);
        }
        return b;
    }

    @Override
    public void saveToDisk(boolean aInsert) throws IOException, DocumentException {
        this.app.fileService.saveToDisk(this);
    }

    @Override
    public void saveAs(String aDocumentId) throws IOException {
        this.saveAsWithMode(aDocumentId, 1);
    }

    @Override
    public void saveAsWithMode(String aDocumentId, int aCellDataList) throws IOException {
        this.doSaveAs(aDocumentId, aCellDataList, "");
    }

    /**
     * Listeners may veto with event 16 and command 249 may veto before the file service compares
     * and writes. When VBA is enabled and the comparison gives 0, the first such failure only
     * records the "saveFail" attribute and stops. Otherwise event 512 and command 3859 follow. A
     * new path string means the save moved the document, so the path history and, in run mode 0,
     * the recent list are updated. IOExceptions are swallowed.
     */
    private void doSaveAs(String aDocumentId, int aCellDataList, String aExt) throws IOException {
        String aPathId = this.resolvePath(aDocumentId);
        try {
            if (!this.fireEvent(16, null)) {
                return;
            }
            if (!this.app.executeCommand(249, this)) {
                return;
            }
            String oldPath = this.path;
            int left = this.app.fileService.compareFiles(aPathId, this.path, aExt, aCellDataList, 1);
            if (this.app.getApplication().isVbaEnabled() && left == 0 && this.app.getAttribute("saveFail") == null) {
                this.app.putProperty("saveFail", "saveFail");
                return;
            }
            this.fireEvent(512, null);
            this.app.executeCommand(3859, this);
            if (this.path != oldPath) {
                this.app.getPathHistory().addPath(aPathId);
                if (AppContext2.runMode == 0) {
                    this.app.getRecentFiles().update(this, aPathId);
                }
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public void saveAsType(String aDocumentId, int aCellDataList, int aExt) throws IOException {
        this.doSaveAs(aDocumentId, aCellDataList, this.extensionFor(aExt));
    }

    /**
     * Maps a save type to the extension passed to the file service: 8 gives "htm" without a dot,
     * 27 to 29 give the office extensions with one, and any other type gives "".
     */
    private String extensionFor(int aExt) {
        switch (aExt) {
            case 8:
                return "htm";
            case 27:
                return ".xlsx";
            case 28:
                return ".docx";
            case 29:
                return ".pptx";
            default:
                return "";
        }
    }

    /**
     * Mode 0 imports the whole file into the document. Mode 1 places the entries at the active
     * position, taken from the default document's size and parent id when the active sheet is
     * missing or empty, and succeeds only when entries were collected. Other modes return false.
     */
    @Override
    public boolean importFile(String aDocumentId, int aCellDataList) {
        String path = this.resolvePath(aDocumentId);
        File file = new File(path);
        if (aCellDataList == 0) {
            return this.settings.importInto(file, this, -1, -1);
        }
        if (aCellDataList == 1) {
            int sheetIndex = -1;
            int activeRow = -1;
            if (AppState.needsActiveCell(this)) {
                SpreadsheetView sv = this.getActiveSheet();
                if (sv == null || sv.getItems().size() == 0) {
                    DoorData pdr = DocumentFileKit.findDefaultDocument(this);
                    sheetIndex = pdr.size();
                    activeRow = pdr.getParentId();
                }
            }
            if (this.app.fileService.collectEntries(this, file, activeRow, sheetIndex).size() != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] getBytes(Workbook aBook, int aInfo) throws IOException {
        return this.app.getFileService().toBytes(this, aInfo);
    }

    public String getText(Workbook aBk, int aCommandId) throws IOException {
        return this.app.getFileService().toText(this, aCommandId);
    }

    /**
     * ".eiw" is appended when it is missing.
     */
    @Override
    public void exportEiwFile(String aDocumentId) throws IOException {
        String path = this.resolvePath(aDocumentId);
        if (!path.endsWith(".eiw")) {
            path = path + ".eiw";
        }
        this.app.fileService.exportWorkspace(path, true);
    }

    @Override
    public void onClose() {
    }

    @Override
    public void setSelectionLocked(boolean aLocked) {
        this.settings.setLocked(aLocked);
    }

    /**
     * The id goes to the file service unresolved, unlike the other methods that take a path.
     */
    @Override
    public void exportToFile(String aDocumentId) throws IOException {
        this.app.fileService.open(aDocumentId, 0, 2, null);
        this.app.getEventManager().refresh(4);
    }

    /**
     * The helper is rebuilt whenever it is bound to a sheet other than the active one. With no
     * active sheet a fresh sheet view is built by reflection, so while none is active every call
     * builds a new view and helper.
     */
    @Override
    public ChartContainer getFormulaHelper() {
        SpreadsheetView sv = this.getActiveSheet();
        if (this.formulaHelper == null) {
            if (sv == null) {
                sv = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", this);
            }
            this.formulaHelper = new ChartPropsHelper(sv);
        } else if (this.formulaHelper.getSheet() != sv) {
            if (sv == null) {
                sv = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", this);
            }
            this.formulaHelper = new ChartPropsHelper(sv);
        }
        return this.formulaHelper;
    }

    @Override
    public void setFormulaText(String aNote) {
        if (this.settings != null) {
            this.settings.setFormula(aNote);
        }
    }

    @Override
    public String getFormulaValue() {
        return this.settings != null ? this.settings.getFormula() : "";
    }

    @Override
    public String getHeaderText() {
        return this.settings != null ? this.settings.getHeader() : "";
    }

    @Override
    public void setHeaderText(String text) {
        if (this.settings != null) {
            this.settings.setHeader(text);
        }
    }

    @Override
    public void setZoom(int aZoom) {
        this.zoom = aZoom;
    }

    @Override
    public int getZoom() {
        return this.zoom;
    }

    @Override
    public Hashtable getAttributeMap() {
        if (this.attributeMap == null) {
            this.attributeMap = new Hashtable();
        }
        return this.attributeMap;
    }

    /**
     * Keeps each visible id that equals a record's type[2] or that value plus 100000. Visible ids
     * are scanned from the end, so the result comes out in reverse order: visible {5, 100007, 9}
     * with record ids {7, 9} gives {9, 100007}. Null or empty input comes back unchanged.
     */
    @Override
    public int[] filterIds(int[] aVisibleIds) {
        if (aVisibleIds != null && aVisibleIds.length >= 1) {
            Object[][] allRecords = this.getExtendedData();
            int len = allRecords != null ? allRecords.length : 0;
            int[] allIds = new int[len];
            Vector list = new Vector();
            for (int i = 0; i < len; ++i) {
                allIds[i] = ((int[]) allRecords[i][0])[2];
            }
            // keep ids that match a record id, directly or offset by 100000
            int i2 = aVisibleIds.length - 1;
            while (i2 >= 0) {
                for (int j = allIds.length - 1; j >= 0; --j) {
                    if (aVisibleIds[i2] != allIds[j] && aVisibleIds[i2] != allIds[j] + 100000) continue;
                    list.add(Integer.valueOf(aVisibleIds[i2]));
                    break;
                }
                --i2;
            }
            Integer[] iids = new Integer[list.size()];
            list.toArray(iids);
            int[] filtered = new int[iids.length];
            int i3 = iids.length - 1;
            while (i3 >= 0) {
                filtered[i3] = iids[i3];
                --i3;
            }
            return filtered;
        }
        return aVisibleIds;
    }

    @Override
    public int getRevision() {
        return this.revision;
    }

    @Override
    public void setRevision(int aRevision) {
        this.revision = aRevision;
    }

    /**
     * Once the settings are disposed, a fixed fallback string is returned.
     */
    @Override
    public String getLocalName(int aPassword) {
        if (this.settings != null) {
            return this.settings.getLocalName(aPassword);
        }
        return "\u672a\u77e5";
    }

    @Override
    public ImageCache getImageCache() {
        if (this.imageCache == null) {
            this.imageCache = new ImageCache();
        }
        return this.imageCache;
    }

    /**
     * Counter 0 does one trim to 300000 and sets quality 1. Otherwise each round runs while the
     * cache exceeds 10000000 and limitCount is above 30. A round halves limitLen (from 512000,
     * reaching 0 after 19 rounds), lowers limitCount by 18 and sets quality 2, trimming further
     * when the cache is above 88% or 75% of the memory limit. The limitCount bound ends the loop
     * after about 4440 rounds even when nothing shrinks.
     */
    @Override
    public synchronized void compressImages(int aCounter) {
        if (this.imageCache == null) {
            return;
        }
        if (aCounter == 0) {
            this.imageCache.trim(300000);
            this.applyImageQuality(1);
        } else {
            // shrink the cache step by step until it is small enough
            int limitLen = 512000;
            int limitCount = 80000;
            while (this.imageCache.getSize() > 10000000 && limitCount > 30) {
                limitLen /= 2;
                limitCount -= 18;
                this.applyImageQuality(2);
                if (this.imageCache.getSize() > FormatTable.memoryLimit * 0.88) {
                    this.imageCache.trim(limitLen);
                    this.applyImageQuality(1);
                }
                if (this.imageCache.getSize() > FormatTable.memoryLimit * 0.75) {
                    this.imageCache.trim(limitCount);
                    this.applyImageQuality(3);
                }
            }
        }
    }

    /**
     * Only ProxyNode objects are visited, and in them only PictureObject values in row 48.
     */
    private void applyImageQuality(int aQuality) {
        int[] ids = this.getAllCellIds();
        int len = ids == null ? 0 : ids.length;
        DoorData pdr = null;
        for (int i = 0; i < len; ++i) {
            pdr = this.findObject(ids[i]);
            if (pdr == null || !(pdr instanceof ProxyNode)) continue;
            Object[] objs = pdr.getRow(48);
            if (objs == null) continue;
            for (int j = objs.length - 1; j >= 0; --j) {
                Object obj = objs[j];
                if (obj == null || !(obj instanceof PictureObject)) continue;
                ((PictureObject) obj).setQuality(aQuality);
            }
        }
    }

    @Override
    public void setUpdatesEnabled(boolean aIsUpdate) {
        this.updatesEnabled = aIsUpdate;
    }

    @Override
    public boolean isUpdatesEnabled() {
        return this.updatesEnabled;
    }

    /**
     * Fills 16 slots for the exporter: 0 the path; 1 to 4 the print, copy, edit and annotate
     * permissions, taken from the layout only for version 1 and otherwise all true; 5 to 14
     * security and document fields when the layout has security. The content exported depends on
     * the current handler: an edit session exports the active sheet, a document panel the
     * container of its current shape data, and a presentation app the document of the handler's
     * object 15. No container gives false, as does any exception, and the session is flushed in
     * every case.
     */
    @Override
    public boolean applyLayoutState(String aPath, LayoutState aLayout) {
        Object[] aParams = new Object[16];
        aParams[0] = aPath;
        if (this.getVersion() == 1) {
            aParams[1] = aLayout.isPrintAllowed();
            aParams[2] = aLayout.isCopyAllowed();
            aParams[3] = aLayout.isEditAllowed();
            aParams[4] = aLayout.isAnnotateAllowed();
        } else {
            aParams[1] = true;
            aParams[2] = true;
            aParams[3] = true;
            aParams[4] = true;
        }
        if (aLayout != null && aLayout.hasSecurity()) {
            aParams[5] = aLayout.getUserPassword();
            aParams[6] = aLayout.getOwnerPassword();
            aParams[7] = aLayout.getEncryption();
            aParams[8] = aLayout.getCompression();
            aParams[9] = aLayout.getImageQuality();
            aParams[10] = aLayout.getPageRange();
            aParams[11] = aLayout.getTitle();
            aParams[12] = aLayout.getAuthor();
            aParams[13] = aLayout.getSubject();
            aParams[14] = aLayout.getKeywords();
        }
        // The current action must exist here.
        CallbackHandler h = this.app.getActionCenter().current.getHandler();
        Object opsOrContainer = null;
        if (h instanceof EditSessionHandler) {
            opsOrContainer = this.getActiveSheet();
        } else if (h instanceof DocumentPanel) {
            DoorData aShapeData = ((DocumentPanel) h).getHost().getModel().getCurrentData();
            opsOrContainer = DocUtil.getNavigationService().findContainer(aShapeData);
        } else if (this.app.getAppType() == 2) {
            opsOrContainer = ShapeUtil.getDocumentFromSheet((DoorData) h.queryValue(15, null));
        }
        boolean ret = false;
        if (opsOrContainer != null) {
            PdfExporter aPdfExporter = new PdfExporter(this.app, this.app.getAppType());
            try {
                aPdfExporter.startExport();
                ret = aPdfExporter.exportWithProgress(opsOrContainer, aParams, null);
                aPdfExporter.finishExport();
            } catch (Exception ex) {
                ret = false;
                return ret;
            } finally {
                aPdfExporter.flushSession();
            }
        }
        return ret;
    }

    /**
     * The reverse sense of setUpdating: false marks the document modified, and true clears the
     * bits.
     */
    @Override
    public void setAutoRecalc(boolean aIsCompatible) {
        if (!aIsCompatible) {
            this.markModified();
        } else {
            this.setPendingFlags(1);
        }
    }

    @Override
    public boolean isFlagNone() {
        if (this.getPendingFlags(1) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public Workbook createStream(String aStr, byte[] aInfo, int aCellType) {
        return this.getSettings().createEmbedded(aStr, aInfo, aCellType);
    }

    @Override
    public void setDocId(String aPath) {
        this.docId = aPath;
    }

    @Override
    public String getDocId() {
        return this.docId;
    }

    public Hashtable getExtraMap(boolean aCreateIfMissing) {
        if (this.extraMap == null && aCreateIfMissing) {
            this.extraMap = new Hashtable();
        }
        return this.extraMap;
    }

    /** The document this one is the working copy of; this document itself when it is no copy. */
    public Binder getOriginal() {
        return (Binder) this.origin;
    }

    /** Lays out and repaints the active sheet of this document. */
    public void refreshView() {
        SpreadsheetView sv = this.getActiveSheet();
        if (sv != null) {
            sv.refreshAll();
        }
    }

    @Override
    public void flushSettings() {
        this.getSettings().flush();
    }

    @Override
    public boolean hasFlags() {
        return this.getSettings().isDirty();
    }

    @Override
    public int getSettingCount() {
        return this.getSettings().getMode();
    }

    @Override
    public Vector getPendingTasks() {
        return this.pendingTasks;
    }

    @Override
    public void setPendingTasks(Vector aTaskList) {
        this.pendingTasks = aTaskList;
        ITaskPanel spane = this.app.getTaskPaneManager().getTaskPanel(6);
        if (spane != null) {
            spane.checkInfo(16388, this);
        }
    }

    /**
     * A modified document answers false. Otherwise the answer is true unless a signature task is
     * pending; the search runs from the end, and the last such task decides through isCompleted.
     */
    @Override
    public boolean hasBlockingTasks() {
        if (this.getPendingFlags(1) != 0) {
            return false;
        }
        if (this.pendingTasks == null) {
            return true;
        }
        SignTask signTask = null;
        int size = this.pendingTasks.size();
        while (--size >= 0) {
            SignTask task = (SignTask) this.pendingTasks.elementAt(size);
            if (task.getType() == SignTask.SIGNATURE) {
                signTask = task;
                break;
            }
        }
        if (signTask == null) {
            return true;
        }
        return signTask.isCompleted();
    }

    /**
     * Rejects a signature whose id matches one already in the list; the first signature creates
     * the list.
     */
    @Override
    public boolean addSignature(DigitalSignature aSign) {
        if (this.signatureList == null) {
            this.signatureList = new Vector();
            this.signatureList.addElement(aSign);
            return true;
        }
        DigitalSignature curSign = null;
        int size = this.signatureList.size();
        while (--size >= 0) {
            curSign = (DigitalSignature) this.signatureList.elementAt(size);
            if (curSign == null || curSign.getId() != aSign.getId()) continue;
            return false;
        }
        this.signatureList.addElement(aSign);
        return true;
    }

    @Override
    public void setSignatures(Vector aSignatureList) {
        this.signatureList = aSignatureList;
    }

    @Override
    public Vector getSignatures() {
        return this.signatureList;
    }

    /**
     * True when at least one signature is in state 2; null entries are skipped.
     */
    @Override
    public boolean hasSignatures() {
        if (this.signatureList == null || this.signatureList.size() == 0) {
            return false;
        }
        boolean ret = false;
        Iterator it = this.signatureList.iterator();
        while (it.hasNext()) {
            DigitalSignature sign;
            if ((sign = (DigitalSignature) it.next()) == null || sign.getState() != 2) continue;
            ret = true;
            break;
        }
        return ret;
    }

    @Override
    public int countSignatures() {
        if (this.signatureList == null) {
            return 0;
        }
        return this.signatureList.size();
    }

    /**
     * Text documents only (type 1). Exactly one selected object in the active editor's shape
     * controller is looked up by name; no selection or several selected objects give null.
     */
    @Override
    public DigitalSignature getSelectedSignature() {
        if (this.app.getAppType() != 1) {
            return null;
        }
        DigitalSignature aResult = null;
        TextEditor ctx = DocUtil.getActiveEditor(this.app);
        if (ctx == null) {
            return null;
        }
        ShapeController aController = (ShapeController) ctx.getShapeEditor();
        if (aController == null) {
            return null;
        }
        ISolidObject[] aObjs = aController.getSelectedObjects();
        if (aObjs == null || aObjs.length == 0) {
            return null;
        }
        if (aObjs.length <= 1) {
            aResult = this.findSignature(aObjs[0].getName());
        }
        return aResult;
    }

    /**
     * The name must equal the prefix followed by the signature's id; a name without the prefix
     * returns null at once.
     */
    @Override
    public DigitalSignature findSignature(String aName) {
        if (aName == null || aName.indexOf("YozoSign") < 0) {
            return null;
        }
        if (this.signatureList == null || this.signatureList.size() == 0) {
            return null;
        }
        DigitalSignature sign = null;
        int size = this.signatureList.size();
        while (--size >= 0) {
            sign = (DigitalSignature) this.signatureList.elementAt(size);
            if (sign == null || !aName.equals("YozoSign" + sign.getId())) continue;
            return sign;
        }
        return null;
    }

    /**
     * Each matching signature leaves the list. Then every document panel showing this document
     * loses the signature shape (object type 16) of that name, with SignatureUtil's removing flag
     * set around the text removal. When the list becomes empty, signature tasks are dropped.
     * Exceptions are swallowed after the list entry is gone.
     */
    @Override
    public void removeSignature(String aName) {
        if (aName == null || aName.indexOf("YozoSign") < 0) {
            return;
        }
        if (this.signatureList == null || this.signatureList.size() == 0) {
            return;
        }
        int size = this.signatureList.size();
        while (--size >= 0) {
            DigitalSignature sign = (DigitalSignature) this.signatureList.elementAt(size);
            if (sign == null || !aName.equals("YozoSign" + sign.getId())) continue;
            this.signatureList.remove(sign);
            try {
                ActionInfo[] ais = this.app.getActionCenter().findActions(this, 1, null);
                for (int i = 0; i < ais.length; ++i) {
                    CallbackHandler hd = ais[i].getHandler();
                    if (!(hd instanceof DocumentPanel)) continue;
                    TextEditor ctx = ((DocumentPanel) hd).getCurrentEditor();
                    if (ctx.getModel().getContent().getDocument() != this) continue;
                    ISolidObject[] aAllObjs = ShapeLayoutUtil.getAllObjects(ctx.getModel());
                    if (aAllObjs == null) continue;
                    int len = aAllObjs.length;
                    for (int j = 0; j < len; j++) {
                        ISolidObject aObj = aAllObjs[j];
                        if (aObj != null && aObj.getObjectType() == 16 && aName.equals(aObj.getName())) {
                            // remove the signature shape from the text
                            SignatureUtil.setRemoving(true);
                            // Removes one unit of text at the shape's position and resets the
                            // caret to its dot.
                            ctx.remove(ctx.getModel().getPosition(aObj.getPositionID()), 1L);
                            ctx.getCaret().setPosition(ctx.getCaret().getDot());
                            SignatureUtil.setRemoving(false);
                            SelectionUtil.clearSelection(ctx);
                            if (this.signatureList.size() == 0 && this.pendingTasks != null) {
                                int s = this.pendingTasks.size();
                                while (--s >= 0) {
                                    SignTask task = (SignTask) this.pendingTasks.elementAt(s);
                                    if (task.getType() == SignTask.SIGNATURE) {
                                        this.pendingTasks.remove(task);
                                    }
                                }
                            }
                            ctx.getView().refresh(ctx);
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Removes every signature shape in each panel showing this document. The task list and
     * signature list are cleared inside the panel loop, so both are kept when no panel shows this
     * document.
     */
    @Override
    public void removeAllSignatures() {
        try {
            ActionInfo[] ais = this.app.getActionCenter().findActions(this, 1, null);
            for (int i = 0; i < ais.length; ++i) {
                CallbackHandler hd = ais[i].getHandler();
                if (!(hd instanceof DocumentPanel)) continue;
                TextEditor ctx = ((DocumentPanel) hd).getCurrentEditor();
                if (ctx.getModel().getContent().getDocument() != this) continue;
                ISolidObject[] aAllObjs = ShapeLayoutUtil.getAllObjects(ctx.getModel());
                if (aAllObjs == null) continue;
                int len = aAllObjs.length;
                for (int j = 0; j < len; j++) {
                    ISolidObject aObj = aAllObjs[j];
                    if (aObj != null && aObj.getObjectType() == 16) {
                        SignatureUtil.setRemoving(true);
                        ctx.remove(ctx.getModel().getPosition(aObj.getPositionID()), 1L);
                        ctx.getCaret().setPosition(ctx.getCaret().getDot());
                        SignatureUtil.setRemoving(false);
                        SelectionUtil.clearSelection(ctx);
                        ctx.getView().refresh(ctx);
                    }
                }
                if (this.pendingTasks != null) {
                    int s = this.pendingTasks.size();
                    while (--s >= 0) {
                        SignTask task = (SignTask) this.pendingTasks.elementAt(s);
                        if (task.getType() == SignTask.SIGNATURE) {
                            this.pendingTasks.remove(task);
                        }
                    }
                }
                if (this.signatureList != null) {
                    this.signatureList.clear();
                    this.signatureList = null;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Drops signature tasks and the signature list without touching any shapes in the text.
     */
    @Override
    public void clearSignatures() {
        if (this.pendingTasks != null) {
            int size = this.pendingTasks.size();
            while (--size >= 0) {
                SignTask task = (SignTask) this.pendingTasks.elementAt(size);
                if (task.getType() == SignTask.SIGNATURE) {
                    this.pendingTasks.remove(task);
                }
            }
        }
        if (this.signatureList != null) {
            this.signatureList.clear();
            this.signatureList = null;
        }
    }

    @Override
    public boolean isSigned() {
        return this.signed;
    }

    @Override
    public void setSigned(boolean aIsSigned) {
        this.signed = aIsSigned;
    }

    /**
     * Pending tasks need confirmation of message "c51561", and any answer other than 0 cancels.
     * For a signed document every signature is then set to state 2 and the view is updated,
     * returning true. For an unsigned one the last signature decides: in state 2 the user must
     * confirm "q21512" before all signatures are removed, otherwise they are removed without
     * asking.
     */
    @Override
    public boolean checkSignatures() {
        Vector tasklist = this.getPendingTasks();
        if (tasklist != null && tasklist.size() > 0) {
            if (MessageBox.show("c51561") != 0) {
                return false;
            }
            this.setPendingTasks(null);
        }
        if (this.countSignatures() > 0) {
            Vector aCertList = this.getSignatures();
            int size = aCertList.size();
            DigitalSignature cp;
            while (true) {
                if (--size < 0) {
                    return true;
                }
                cp = (DigitalSignature) aCertList.elementAt(size);
                if (!this.isSigned()) {
                    break;
                }
                cp.setState(2);
                AppState.updateSignatures(this);
            }
            if (cp.getState() == 2) {
                if (MessageBox.show("q21512") != 0) {
                    return false;
                }
                this.removeAllSignatures();
                return true;
            }
            this.removeAllSignatures();
            return true;
        }
        return true;
    }

    @Override
    public void incRef() {
        ++this.refCount;
    }

    @Override
    public void resetRef() {
        this.refCount = 0;
    }

    @Override
    public int getRef() {
        return this.refCount;
    }

    @Override
    public DocProperties getDocProps() {
        if (this.docProperties == null) {
            this.docProperties = new DefaultDocProperties(this.app);
        }
        return this.docProperties;
    }

    @Override
    public DocInfo getDocInfo() {
        if (this.docInfo == null) {
            this.docInfo = new DefaultDocInfo(this.app);
        }
        return this.docInfo;
    }

    @Override
    public void setAllow(boolean aAllow) {
        if (this.settings != null) {
            this.settings.setAllow(aAllow);
        }
    }

    @Override
    public void applyAction(int aOp, boolean aInfo) {
        this.tryAction("", aOp, aInfo);
    }

    /**
     * pid is the size of the object the app returns for view 15, or 0 when there is none.
     * Confirmation is asked only when the document is unprotected and checkAccess fails, and a
     * refusal stops the action; protected documents go straight to performAction.
     */
    @Override
    public boolean tryAction(String aAction, int aOpType, boolean aAllow) {
        DoorData pdr = (DoorData) this.app.getView(15, null);
        int pid = pdr != null ? pdr.size() : 0;
        DocumentSettings act = this.app.getOptions();
        if (!this.getSettings().isProtected() && !this.getSettings().checkAccess(false, false) && !act.confirmAction(this, pid, aAction)) {
            return false;
        }
        act.performAction(this, pid, aOpType, aAllow);
        return true;
    }

    /**
     * The same gate as tryAction but without confirmation: an unprotected document that fails
     * checkAccess is refused outright.
     */
    @Override
    public boolean tryActionNoResult(String aAction) {
        DoorData pdr = (DoorData) this.app.getView(15, null);
        int pid = pdr != null ? pdr.size() : 0;
        DocumentSettings act = this.app.getOptions();
        if (!this.getSettings().isProtected() && !this.getSettings().checkAccess(false, false)) {
            return false;
        }
        act.performNamedAction(this, pid, aAction);
        return true;
    }

    @Override
    public boolean checkAction(int aOp) {
        return this.app.getOptions().canPerform(this, aOp);
    }

    @Override
    public void setSecured(boolean aSecured) {
        this.secured = aSecured;
    }

    @Override
    public boolean isSecured() {
        return this.secured;
    }

    @Override
    public void setNote(String aSource) {
        this.settings.setHeader(aSource);
    }

    /**
     * True only for a non-empty header; null and "" both give false. hasName and hasDisplayName
     * apply the same rule to the formula and the display name.
     */
    @Override
    public boolean hasNote() {
        String note = this.settings.getHeader();
        return note != null ? note.length() != 0 : note != null;
    }

    @Override
    public boolean hasName() {
        String note = this.settings.getFormula();
        return note != null ? note.length() != 0 : note != null;
    }

    @Override
    public void setName(String aName) {
        this.settings.setDisplayName(aName);
    }

    @Override
    public boolean hasDisplayName() {
        String note = this.settings.getDisplayName();
        return note != null ? note.length() != 0 : note != null;
    }

    @Override
    public void setProperty(Object aPropName, Object aVal) {
        this.settings.putProperty(aPropName, aVal);
    }

    @Override
    public Object getProperty(Object aPropName) {
        return this.settings.getProperty(aPropName);
    }

    @Override
    public void putUserData(Object aKey, Object aData) {
        if (this.userData == null) {
            this.userData = new HashMap();
        }
        this.userData.put(aKey, aData);
    }

    @Override
    public Object getUserData(Object aKey) {
        if (this.userData == null) {
            return null;
        }
        return this.userData.get(aKey);
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setMarked(boolean aMarked) {
        this.marked = aMarked;
    }

    /**
     * Always answers true and only decides whether to show warning "w11825". It never shows when
     * config 39 is "0" or the app is silent. Otherwise it shows when settings mode 0 meets prompt
     * mode 1, or when the current file has an office extension and office prompting is on.
     */
    @Override
    public boolean checkPermission(AppContext2 aApp) {
        if ("0".equals(AppConfig.get(39))) {
            return true;
        }
        if (aApp.silentMode) {
            return true;
        }
        DocumentSettings setting = DocumentSettings.fromObject(aApp);
        String extension = aApp.getFileService().getCurrentFile().getExtension();
        boolean tip = false;
        boolean isOfficeFile = DocumentFileKit.isOfficeExtension(extension);
        if (this.settings.getMode() == 0 && setting.getPromptMode() == 1) {
            tip = true;
        } else if (isOfficeFile && setting.isOfficePrompt()) {
            tip = true;
        }
        if (tip) {
            MessageBox.show("w11825");
        }
        return true;
    }

    @Override
    public boolean hasFlag1() {
        if (this.getFlagsValue(1) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setShowMarks(boolean aShowMarks) {
        this.showMarks = aShowMarks;
    }

    @Override
    public boolean isShowMarks() {
        return this.showMarks;
    }

    @Override
    public Helper getHelper() {
        if (this.helper == null) {
            this.helper = new WindowManager(this.app, this);
        }
        return this.helper;
    }

    @Override
    public void setHandleId(int aId) {
        this.handleId = aId;
    }

    @Override
    public int getHandleId() {
        return this.resolveHandle(true);
    }

    /**
     * A zero handle is created through ApplicationFactory only when VBA is enabled and creation is
     * requested; the field is read after that call.
     */
    @Override
    public int resolveHandle(boolean aCreateIfMissing) {
        if (this.handleId == 0 && this.getApp().getApplication().isVbaEnabled() && aCreateIfMissing) {
            ApplicationFactory.createBinderHandle(this.getApp().getApplication(), this);
        }
        return this.handleId;
    }

    @Override
    public ArrayList getList() {
        if (this.list == null) {
            this.list = new ArrayList();
        }
        return this.list;
    }

    @Override
    public void setLayoutMode(int aMode) {
        this.layoutMode = aMode;
    }

    @Override
    public int getLayoutMode() {
        return this.layoutMode;
    }

    /**
     * Entries are keyed 0, 1, 2 and so on by the current map size. One is added only when
     * ColorTable.values has more than 6 items, built from values 1, 2 and 0 plus the base. A base
     * of 0 turns recalcOnLoad back on.
     */
    @Override
    public void addEntry(int aBaseValue) {
        if (this.entries == null) {
            this.entries = new HashMap();
        }
        if (!this.recalcOnLoad && aBaseValue == 0) {
            this.recalcOnLoad = true;
        }
        int id = this.entries.size();
        if (ColorTable.values != null && ColorTable.values.length > 6) {
            ColorEntry ce = new ColorEntry(ColorTable.values[1], ColorTable.values[2], ColorTable.values[0], aBaseValue);
            this.entries.put(id, ce);
        }
    }

    @Override
    public HashMap getEntries() {
        return this.entries;
    }

    public void putPair(Integer aPageIndex, Integer aOriention) {
        if (this.pairMap == null) {
            this.pairMap = new Hashtable();
        }
        this.pairMap.put(aPageIndex, aOriention);
    }

    /**
     * The int is boxed to Integer, so it matches keys stored by putPair; -1 means there is no
     * entry.
     */
    public int getPair(int aPrinterModel) {
        if (this.pairMap != null && this.pairMap.containsKey(aPrinterModel)) {
            return (Integer) this.pairMap.get(aPrinterModel);
        }
        return -1;
    }

    /**
     * Returns the first page index with that orientation in Hashtable order, or -1; with several
     * matches, which one comes back is not fixed.
     */
    public int findKeyOfPair(int aOriention) {
        if (this.pairMap != null) {
            Enumeration enu = this.pairMap.keys();
            while (enu.hasMoreElements()) {
                int i = (Integer) enu.nextElement();
                int pm = (Integer) this.pairMap.get(Integer.valueOf(i));
                if (pm != aOriention) continue;
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignored while pairs are disabled; each printer name gets its own page-to-orientation map.
     */
    public void putNested(String aPrinterName, Integer aPageIndex, Integer aOriention) {
        if (!this.pairsEnabled) {
            return;
        }
        if (this.nestedMap == null) {
            this.nestedMap = new Hashtable();
        }
        if (!this.nestedMap.containsKey(aPrinterName)) {
            this.nestedMap.put(aPrinterName, new Hashtable());
        }
        Hashtable pm = (Hashtable) this.nestedMap.get(aPrinterName);
        pm.put(aPageIndex, aOriention);
    }

    public int getNested(String aPrinterName, int aPrinterModel) {
        if (!this.pairsEnabled) {
            return -1;
        }
        if (this.nestedMap != null && this.nestedMap.containsKey(aPrinterName)) {
            Hashtable m = (Hashtable) this.nestedMap.get(aPrinterName);
            if (m.containsKey(aPrinterModel)) {
                return (Integer) m.get(aPrinterModel);
            }
        }
        return -1;
    }

    public boolean isPairsEnabled() {
        return this.pairsEnabled;
    }

    public void setPairsEnabled(boolean aPairsEnabled) {
        this.pairsEnabled = aPairsEnabled;
    }

    /**
     * Empties the map but keeps it.
     */
    public void clearPairs() {
        if (this.pairMap != null) {
            this.pairMap.clear();
        }
    }

    public void clearNested() {
        if (this.nestedMap != null) {
            Enumeration enu = this.nestedMap.keys();
            while (enu.hasMoreElements()) {
                String i = (String) enu.nextElement();
                Hashtable m = (Hashtable) this.nestedMap.get(i);
                m.clear();
            }
            this.nestedMap.clear();
        }
    }

    @Override
    public void setConverted(boolean aFlag) {
        this.converted = aFlag;
    }

    @Override
    public boolean isConverted() {
        return this.converted;
    }

    /**
     * Only names that start with "KG_" and not with "KG_Shd" are kept, each object once.
     */
    @Override
    public void addObject(ISolidObject aObj) {
        if (aObj != null) {
            String objName;
            if ((objName = aObj.getName()) == null || !objName.startsWith("KG_") || objName.startsWith("KG_Shd")) {
                return;
            }
            this.objectList = this.objectList == null ? new Vector() : this.objectList;
            if (!this.objectList.contains(aObj)) {
                this.objectList.add(aObj);
            }
        }
    }

    /**
     * Emptying the list removes the TEXT_VERSION property and resets the version to 1.
     */
    @Override
    public void removeObject(ISolidObject aObj) {
        if (this.objectList == null) {
            return;
        }
        this.objectList.remove(aObj);
        if (this.objectList.size() == 0) {
            AppState2.removeDocProperty(this, "TEXT_VERSION");
            this.textVersion = 1;
        }
    }

    /**
     * Needs both the public hasObjects flag and a non-empty list.
     */
    @Override
    public boolean hasObjects() {
        return this.objectList == null ? false : (this.hasObjects ? this.objectList.size() != 0 : false);
    }

    /**
     * The third element of the property holds the number. An absent property leaves the version as
     * it was, and an unparseable one sets 1.
     */
    @Override
    public void loadTextVersion() {
        String[] prop = AppState2.getDocProperty(this, "TEXT_VERSION");
        if (prop != null) {
            String ptid = prop[2];
            try {
                this.textVersion = Integer.parseInt(ptid);
            } catch (Exception ex) {
                this.textVersion = 1;
            }
        }
    }

    @Override
    public int getTextVersionNum() {
        return this.textVersion;
    }

    @Override
    public void setLongValues(long[] aCanvasSize) {
        this.longValues = aCanvasSize;
    }

    @Override
    public long[] getLongValues() {
        return this.longValues;
    }

    /**
     * Answers false whenever the application has text versions disabled.
     */
    public boolean containsObject(ISolidObject aObj) {
        boolean ret = false;
        if (this.app.getApplication().isTextVersionEnabled() && this.objectList != null && this.objectList.contains(aObj)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(String aTitle) {
        this.title = aTitle;
    }

    /**
     * The path when there is one, otherwise the title.
     */
    @Override
    public String getDescription() {
        return this.path == null || this.path.length() == 0 ? this.title : this.path;
    }

    @Override
    public void setExporting(boolean aFlag) {
        this.exporting = aFlag;
    }

    @Override
    public boolean isExporting() {
        return this.exporting;
    }

    /**
     * The save flag is the busy flag read by restoreFonts and isBusy.
     */
    @Override
    public void setSaving(boolean aSaving) {
        this.busy = aSaving;
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void setLocked(boolean aLocked) {
        this.locked = aLocked;
    }

    /**
     * Releases the lock on the document's file without disposing anything.
     */
    @Override
    public void closeFile() {
        if (this.path != null) {
            DocumentFileKit.unlockFile(DocumentFileKit.canonicalFileOf(this.path));
        }
    }


    // ---- the members the macro model (Workbook2) reads, over the state above ----

    /** The workbook's defined names: the name manager of its sheet collection. */
    @Override
    public MNames getNameCollection() {
        return (MNames) this.getRowStore().getCellList();
    }

    /** The workbook's cell styles: the format registry of its sheet collection. */
    @Override
    public StyleRegistry getCellStyles() {
        return (StyleRegistry) this.getRowStore().getRowSet();
    }

    /**
     * Prints the pages from to to (to -1 for the last) through the sheet's print path, with a
     * copy of the sheet's print settings; listeners may cancel it (event 8).
     */
    @Override
    public void print(int from, int to, int copies, String printer, boolean printToFile, boolean collate, String printFile) {
        SpreadsheetView sv = this.getActiveSheet();
        if (sv == null || !this.fireEvent(8, null)) {
            return;
        }
        // The clone leaves the sheet's own settings unchanged by this job; with none, a default
        // PrintSettings is used.
        PrintSettings ps = sv.getPrintSettings() != null ? (PrintSettings) sv.getPrintSettings().clone() : new PrintSettings();
        ps.setStartPage(from);
        ps.setEndPage(to);
        ps.setCopies(copies);
        if (printer != null) {
            ps.setPrinterName(printer);
        }
        ps.setPrintToFile(printToFile);
        ps.setCollated(collate);
        if (printFile != null) {
            ps.setOutputPath(printFile);
        }
        new PrintController(this.app, 0).printDocument(this.app.getFrame(), ps);
    }

    /** Shows the print preview of the active sheet (special command 13 of the dispatcher). */
    @Override
    public void printPreview() {
        this.app.getCommands().doSpecial(0, 13, -1, null);
    }

    /**
     * Writes the pages from to to of the active sheet as a PDF file (type 0) through the PDF
     * exporter, which reads them from the sheet's print settings; the program writes no XPS
     * (type 1), and its exporter takes no choice of document properties.
     */
    @Override
    public void exportAsFixedFormat(String path, int type, int from, int to, boolean includeProperties, boolean ignorePrintAreas) {
        if (type != 0) {
            throw new IllegalArgumentException("fixed format " + type + " is not written");
        }
        SpreadsheetView sv = this.getActiveSheet();
        if (sv == null) {
            return;
        }
        PrintSettings ps = sv.getPrintSettings();
        if (ps == null) {
            ps = new PrintSettings();
            sv.setPrintSettings(ps);
        }
        // The sheet's settings are changed for the export and restored in finally; a PrintSettings
        // created above stays attached to the sheet.
        int oldStart = ps.getStartPage();
        int oldEnd = ps.getEndPage();
        boolean oldIgnore = ps.isIgnorePrintArea();
        ps.setStartPage(from);
        ps.setEndPage(to);
        ps.setIgnorePrintArea(ignorePrintAreas);
        PdfExporter exporter = new PdfExporter(this.app, 0);
        try {
            exporter.startExport();
            exporter.exportTo(sv, new File(path), null);
            exporter.finishExport();
        } catch (Exception ex) {
            ErrorLog.log(ex);
        } finally {
            exporter.flushSession();
            ps.setStartPage(oldStart);
            ps.setEndPage(oldEnd);
            ps.setIgnorePrintArea(oldIgnore);
        }
    }

    @Override
    public void addSheetEventListener(SheetEventListener l) {
        if (l != null) {
            this.listeners.add(SheetEventListener.class, l);
        }
    }

    @Override
    public void removeSheetEventListener(SheetEventListener l) {
        if (l != null) {
            this.listeners.remove(SheetEventListener.class, l);
        }
    }

    /** Renames the file the document saves to, in the folder it is in. */
    @Override
    public void setFileName(String name) {
        // getFolder ends in a separator, so "/data/" and "b.xls" give "/data/b.xls". Without a
        // folder the bare name is used, and setPath runs its rename steps.
        this.setPath(this.getFolder() + name);
    }

    @Override
    public String getSourceFileName() {
        return this.sourceFileName;
    }

    @Override
    public void setSourceFileName(String name) {
        this.sourceFileName = name;
    }

    /** The type of the document's file as DocumentFileKit detects it, or -1 when it has none. */
    @Override
    public int getFileType() {
        return this.hasFile() ? DocumentFileKit.detectFileFormat(new File(this.path)) : -1;
    }

    @Override
    public long getOpenTime() {
        return this.openTime;
    }

    /** Whether the document has no file of its own yet (new, made from a template, or changed to new). */
    @Override
    public boolean isNew() {
        return this.newFile || !this.hasFile();
    }

    @Override
    public void changeFileTypeToNew(boolean toNew) {
        this.newFile = toNew;
    }

    @Override
    public boolean isNewFileType() {
        return this.newFile;
    }

    /** Whether the document, its active sheet or one of its objects is modified. */
    @Override
    public boolean isModifiedRecursive() {
        return this.getPendingFlags(1) != 0;
    }

    /** Schedules the automatic save of the document (local: from now on, restarting the delay). */
    @Override
    public void setAutoSave(boolean local) {
        this.app.getDocumentManager().scheduleAutoSave(this, local);
    }

    @Override
    public void save() {
        try {
            this.saveDocument();
        } catch (IOException | DocumentException ex) {
            ErrorLog.log(ex);
        }
    }

    /**
     * Saves; a document with no file of its own asks for a name first.
     * @return false when the user cancelled, or (ignoreErrors) when the save failed
     */
    @Override
    public boolean trySave(boolean ignoreErrors) throws IOException {
        // A new document goes through the save-as dialog, and an unchanged path string means it
        // was cancelled, so false is returned and the document stays new. Otherwise saveSafe runs
        // with prompts off when errors are ignored, and a DocumentException becomes false or an
        // IOException.
        if (this.isNew()) {
            String oldPath = this.path;
            this.saveAsWithDialog(false);
            if (this.path == oldPath) {
                return false;
            }
            this.newFile = false;
            return true;
        }
        try {
            return this.saveSafe(!ignoreErrors);
        } catch (DocumentException ex) {
            if (ignoreErrors) {
                return false;
            }
            throw new IOException(ex);
        }
    }

    /** Shows the save-as dialog of the file handler for the document. */
    @Override
    public void saveAsWithDialog(boolean promptAdvanced) {
        this.app.fileService.saveAsOtherFormat(this);
    }

    /** Saves as a data file (dataFlag 1 or 2, the save mode). */
    @Override
    public void saveAsData(String fileName, int dataFlag) {
        try {
            this.saveAsWithMode(fileName, dataFlag);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The book as a stream of the given type (0 the document's own format, 1 its office format, 2 PDF ...). */
    @Override
    public byte[] saveAsStream(Workbook2 book, int type) {
        try {
            return this.app.getDocumentManager().export(book, type);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Saves the workspace (the open sheets and their layout) to path. */
    @Override
    public void saveWorkspace(String path) {
        try {
            this.exportEiwFile(path);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Writes a copy of the document to path (mode 0 its own format, 1 its office format); the document keeps its file. */
    @Override
    public boolean exportFile(String path, int mode) {
        // The path is resolved like in the other file methods. A null body from the document
        // manager gives false, and write errors are logged and give false.
        try {
            byte[] body = this.app.getDocumentManager().export(this, mode);
            if (body == null) {
                return false;
            }
            Files.write(new File(this.resolvePath(path)).toPath(), body);
            return true;
        } catch (IOException ex) {
            ErrorLog.log(ex);
            return false;
        }
    }

    /** Imports a template into the document. */
    @Override
    public void importTemplate(String path) {
        this.importFile(path, 0);
    }

    /** Imports an office file into the document at the active position. */
    @Override
    public void importMsFile(String path) {
        this.importFile(path, 1);
    }

    /**
     * Closes the document: listeners may cancel it (event 4); save saves it first when it is
     * modified; dispose closes it in the store of open documents, else only lets go of its file.
     */
    @Override
    public void close(boolean save, boolean dispose) {
        // Only the changed flag decides whether to save, not the pending modification bits; a
        // failed save is logged and closing continues.
        if (!this.fireEvent(4, null)) {
            return;
        }
        if (save && this.isChanged()) {
            this.save();
        }
        if (dispose) {
            this.app.getDocumentManager().closeBinder(this);
        } else {
            this.closeFile();
        }
    }

    @Override
    public void clearUndoList() {
        // Edits are discarded only when the application's undo manager is a Swing UndoManager.
        Object undo = this.app.getUndoManager();
        if (undo instanceof UndoManager) {
            ((UndoManager) undo).discardAllEdits();
        }
    }

    /** The text model when the document is a text document (product type 1), else null. */
    @Override
    public app.doc.model.DocumentModel getDocumentModel() {
        // The handler must be a DocumentHandle; its main editor's document is returned.
        CallbackHandler h = this.app.getHandler();
        if (this.getVersion() == 1 && h instanceof DocumentHandle) {
            return ((DocumentHandle) h).getMainEditor().getDocument();
        }
        return null;
    }

    /** The slide model when the document is a presentation (product type 2), else null. */
    @Override
    public tools.office.element.LeaderResolver getPresentationModel() {
        // Query 46 of the current handler supplies the model.
        if (this.getVersion() == 2) {
            return (tools.office.element.LeaderResolver) this.app.getHandler().queryValue(46, null);
        }
        return null;
    }

    /**
     * Forbids (or allows) an operation: 1 insert/delete, 2 format, 4 content, 8 save, 16 marks,
     * 32 save as, 64 print. Once a forbidden password is set, only the password form allows again.
     */
    @Override
    public void setForbiddenType(int right, boolean forbid) {
        // Forbidding always works, but allowing again is ignored while a forbidden password is
        // set. If bit 8 is forbidden and a password is then set, setForbiddenType(8, false) leaves
        // bit 8 set until setForbiddenTypeWithPassword gets the password.
        if (forbid) {
            this.forbiddenTypes |= right;
        } else if (this.forbiddenPassword == null) {
            this.forbiddenTypes &= ~right;
        }
    }

    /** @return false when a forbidden password is set and password is not it */
    @Override
    public boolean setForbiddenTypeWithPassword(String password, int right, boolean forbid) {
        // With no password set, any argument passes.
        if (this.forbiddenPassword != null && !this.forbiddenPassword.equals(password)) {
            return false;
        }
        if (forbid) {
            this.forbiddenTypes |= right;
        } else {
            this.forbiddenTypes &= ~right;
        }
        return true;
    }

    /** Sets the password that allows forbidden operations again; false when another one is set. */
    @Override
    public boolean setForbiddenPassword(String password) {
        // Changing or clearing requires the current password; an empty string clears it.
        if (this.forbiddenPassword != null && !this.forbiddenPassword.equals(password)) {
            return false;
        }
        this.forbiddenPassword = password == null || password.length() == 0 ? null : password;
        return true;
    }

    /**
     * True when any bit of right is forbidden, so 9 asks about insert/delete or save.
     */
    @Override
    public boolean hasForbidden(int right) {
        return (this.forbiddenTypes & right) != 0;
    }

    // The document passwords are the settings' kinds 0 (open), 1 (modify) and 2 (the third
    // document password, which the file handler writes as the print password).

    @Override
    public void setPassword(String password) {
        this.settings.setPassword(0, password);
    }

    @Override
    public boolean hasOpenPassword() {
        return this.settings.getOpenPassword() != null;
    }

    @Override
    public void setModifyPassword(String password) {
        this.settings.setPassword(1, password);
    }

    @Override
    public boolean hasModifyPassword() {
        return this.settings.getModifyPassword() != null;
    }

    @Override
    public void setReadOnlyPassword(String password) {
        this.settings.setPassword(2, password);
    }

    @Override
    public boolean hasReadOnlyPassword() {
        return this.settings.getPrintPassword() != null;
    }

    /** Whether no signature of the document was broken (state 2) by a change since signing. */
    @Override
    public boolean isIntegrality() {
        if (this.signatureList != null) {
            for (Object o : this.signatureList) {
                if (((DigitalSignature) o).getState() == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The web (publishing) properties of the document, such as "webPermission". */
    @Override
    public void setWebInfo(Object key, Object value) {
        // A null value removes the key instead of storing it.
        if (value == null) {
            this.settings.getWebProperties().remove(key);
        } else {
            this.settings.getWebProperties().put(key, value);
        }
    }

    @Override
    public Object getWebInfo(Object key) {
        return this.settings.getWebProperties().get(key);
    }
}
