/*
 * Turns the current selection into the enabled, selected and state values of numbered actions in
 * the application's ActionManager, and fills colour, shadow, 3D, gradient and preset drop-down
 * menus from that same state. The selection arrives as one int of kind flags per object plus an
 * IToolbarInfo. setObject and refresh pass it to analyseObject, which resets the per-kind fields,
 * maps the info type to a shape index through the value and new_value tables, and lets
 * dealSelected fold each entry into the select fields, totleSelect and enterType. changeState then
 * uses selectSize to pick the no-, one- or multi-selection updater. The menu builders (process,
 * getData and the get* methods) read objectInfo, selectSize and totleSelect as the last analysis
 * left them, so they show the selection as of the latest setObject, setSelectedObject or refresh.
 */
package emo.interfaces.graphics;

import emo.system.AppContext2;
import app.render3.BarcodeData;
import doc.edit.ToolbarListener;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.ActionManager;
import doc.edit.ShapeEditor;
import app.shape.edit.ShapeToolbarState;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import game.commonkit.ChartUtils;
import app.comment2.CommentManager;
import app.comment2.JalsaLioTextDialog;
import game.commonkit.AttrStyleApplier;
import game.commonkit.AttriFinal;
import game.commonkit.ColorUtil2;
import game.commonkit.CommonKit;
import emo.commonkit.LeaderResolver;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.ColorPanel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.CallbackHandler;
import app.chart.style.ColorPalette;
import app.editor.element.flow.LinkRemover;
import app.editor.format.common.FormatUtil;
import app.text.layout3.FlowItem;
import g.a9.view.DocumentPanel;
import app.props.ColorScheme;
import app.layout4.JalsaLioLayout2;
import app.fill2.ObjectTaskPane;
import app.align.StyleAttributes;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import java.awt.Color;
import java.awt.Component;
import javax.swing.Action;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.spreadsheet.ObjectView;
import emo.system.ImageLoader;
import app.layout.align.BorderApplier;
import app.resources.tables.colors.ColorMarks;
import app.office.labels.PresetTables;
import app.shape.edit.AttLibUtil;
import app.shape.connector.IconStyles;
import emo.chart.control.ChartControl;
import app.view.layout.DrawObject;
import emo.ebeans.EAction;
import emo.ebeans.data.MenuItemData;
import emo.system.MenuResource;
import app.format.presets.PatternFills;
import java.awt.Dimension;
import emo.chart.control.ChartAccess;
import app.chart.mouse.ChartMediator;
import constants.ShapeTypeTable;
import app.format2.PictureObject;
import g.x.b.OfdExporter;
import app.view.control2.ZoomSettingsPanel;
import app.pdf.view.PdfViewController;
import app.jalsalio.style.JalsaLioTextBuilder;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import app.chart.model.ChartModel;
import app.symbol.RecentFilesMenu;
import app.document.menu.background.PageBackColorMenu;
import app.animation.effect.SelectionMenu;
import app.pagesetup.PageSetupMenu;
import app.editor.input.TextContent;
import app.align.ShadowPanel;
import app.text.layout.menu.PropoerPathMenu;
import app.text.layout.menu.TextBorderMenu;

/**
 * 维护控件被选择的状态，对工具条、菜单项即快捷键提供状态信息
 *
 * Drives the enabled and selected state of shape-related actions when the edit state changes; the
 * pattern throughout is MASK_AUTOSHAPE to set the autoshape bit and ~MASK_AUTOSHAPE to pass every
 * other bit instead.
 *
 * 管理selectionStateChange相关的操作
 *
 * 插入自选图形/艺术字工具栏
 */
// Manages the auto shape and smart art toolbar state and the fill and outline colour menus.
/**
 * 自选图形相关的管理
 *
 *
 * Builds the drop-down panels for shape 3D, shadow and line colour menus from the current
 * selection held in objectInfo. Methods that read objectInfo without a null check assume a
 * selection is present.
 *
 * Builds the line-colour menu and answers getData queries for the shape toolbar; most values
 * depend on mainControl.appKind, and kind 2 takes a separate path throughout.
 */
public class IAutoShapeManager {

    /**
     * Kind flags, one bit each, that callers OR together for each selected object. dealSelected
     * tests them in a fixed order, so an object with several bits is classified by the first bit
     * it matches. ATTACH on its own never decides the kind: it only sets hasTextBox, and an entry
     * with nothing else falls through to -1.
     */
    public static final int ATTACH = 1;

    /**
     * Tested first among the kind bits, so an autoshape that also carries TEXTBOX or any later bit
     * is counted as an autoshape.
     */
    public static final int AUTOSHAPE = 1 << 1;

    /**
     * A text box stores the table index and selects toolbar mode 8.
     */
    public static final int TEXTBOX = 1 << 2;

    /**
     * A text-art object takes its select value from objectInfo's wordart style, not from the
     * type-table index.
     */
    public static final int TEXTART = 1 << 3;

    /**
     * A control stores the table index and selects mode 4.
     */
    public static final int CONTROL = 1 << 4;

    /**
     * Has the same bit value as MASK_AUTOSHAPE (1 << 5 == 0x20).
     */
    public static final int CHART = 1 << 5;

    /**
     * Bit 0x40, which the single- and multi-selection updaters test in totleSelect as a raw
     * literal.
     */
    public static final int PICTURE = 1 << 6;

    /**
     * Structure objects keep the table index and select mode 15.
     */
    public static final int STRUCT = 1 << 7;

    /**
     * Media selects mode 271 and sound (next) selects mode 272; both keep the table index.
     */
    public static final int MEDIA = 1 << 8;

    public static final int SOUND = 1 << 9;

    /**
     * A comment keeps the table index and selects mode 0.
     */
    public static final int COMMENT = 1 << 10;

    /**
     * A slide selects mode 273 and a table (next) selects mode 274.
     */
    public static final int SLIDE = 1 << 11;
    public static final int TABLE = 1 << 12;
    /**
     * Tested last in dealSelected. A placeholder that also carries any other named kind bit except
     * ATTACH is therefore classified by that other bit.
     */
    public static final int PALCEHOLDER = 1 << 13;

    /**
     * Sets no select field; only enterType changes, to the same mode as SLIDE.
     */
    public static final int OTHERSLIDE = 1 << 14;

    /**
     * Linked objects and the kinds tested after them store 1 instead of the table index.
     */
    public static final int LINKOBJ = 1 << 15;

    /**
     * A linked chart marks both selectLinkedChart and selectLinkedObj.
     */
    public static final int LINKCHART = 1 << 16;

    public static final int EQUATION = 1 << 17;//公式

    /**
     * A seal selects mode 276. The multi-selection updater refuses grouping whenever one is
     * selected.
     */
    public static final int SEAL = 1 << 18;//印章

    /**
     * Bit 0x80000. isShadowEnabled reports no shadow whenever this bit is in totleSelect.
     */
    public static final int OLEOBJECT = 1 << 19;
    /**
     * A doc field selects mode 10. In app mode 1, a doc field mixed with any other kind blocks
     * grouping.
     */
    public static final int DOCFIELD = 1 << 20;

    /**
     * Classifying a barcode also reads the live selection, to choose between two enterType values
     * by the barcode's tag type.
     */
    public static final int BARCODE = 1 << 21;

	/**
	 * Canvas, function graph (next) and ink mark select modes 12, 13 and 14.
	 */
	public static final int CANVAS = 1 << 22;

	public static final int FUNCTIONGRAPH = 1 << 23;

    /**
     * 相当于word中的首字下沉的包容框，单独设置其状态
     */
	public static final int ELRINOR_BOX = 1 << 24;

	/**
	 * Ink marks also change which line and fill actions the updaters enable.
	 */
	public static final int INKMARK = 1 << 25;
	/**
	 * Path, plug-in and the next kind all store 1 and select mode 1.
	 */
	public static final int PATHOBJECT = 1 << 26;

	public static final int PLUGIN_FOR_THIRD = 1 << 27;
    public static final int NBEAN = 1 << 28;

    /**
     * Bit 29, the highest named kind bit. Bit 31 is the sign bit, and dealSelected reads it as a
     * group entry.
     */
    public static final int ACITVEX = 1 << 29;

    /**
     * True once any analysed entry carries ATTACH; analyseObject resets it.
     */
    public boolean hasTextBox;
    /**
     * True once any analysed entry is negative (sign bit set), which dealSelected treats as a
     * group.
     */
    public boolean groupObject;
    /**
     * In this and the other select fields, -1 means the last analysis found no object of that
     * kind. Otherwise the field holds the type-table index (totleSelectIndex) or a kind-specific
     * marker such as 1.
     */
    public int selectAutoShape = -1;
    public int selectTextBox = -1;
    /**
     * Holds the wordart style shifted into bits 8-15; setTextArt turns it back into textArtIndex.
     */
    public int selectTextArt = -1;
    public int selectControl = -1;
    /* 是否有选定图表对象 */
    public int selectChart = -1;
    /**
     * Set to the fixed marker 0x00ff for a picture, not to the table index.
     */
    public int selectPicture = -1;
    public int selectMedia = -1;
    public int selectSound = -1;
    /**
     * Collects the non-placeholder bits of placeholder entries; see the PALCEHOLDER branch of
     * dealSelected.
     */
    public int selectPlaceHolder = -1;
    public int selectComment = -1;
    public int selectSlide = -1;
    public int selectTable = -1;
    public int selectLinkedSlide = -1;

    public int selectLinkedChart = -1;

    public int selectLinkedObj = -1;

    public int selectEquation = -1;//公式

    public int selectSeal = -1;//印章

    public int selectOLEObject = -1;

    public int selectDocField = -1;

    public int selectBarCode = -1;

	public int selectFunctionGraph = -1;

	public int selectCanvas = -1;

	public int selectStruct = -1;

	public int selectInkMark = -1;

	public int selectPathObject = -1;
	public int selectPluginObject = -1;

    public int selectNbeanObject = -1;

	public int selectDropCapbox = -1;

	public int selectActiveX = -1;

    /**
     * Number of entries in the last analysed array, or 0 for a null or empty one. changeState
     * dispatches on it and the menu builders test it for "anything selected".
     */
    public int selectSize;

    /**
     * Info used when nothing is selected. It is null until setDefaultObjectInfo runs, so
     * objectInfo also starts out null after construction.
     */
    private IToolbarInfo defaultObjectInfo;
    /**
     * Info for the current selection; analyseObject replaces it on every non-empty selection. Most
     * state methods read it without a null check.
     */
    public IToolbarInfo objectInfo;

    /**
     * The kind-flag array last passed to analyseObject, kept so setSelectObjectMode and refresh
     * can run the analysis again.
     */
    private int[] lastObject;

    /** Indexes of the selected items, kept for setIndices and getSelectedIndexes. */
    private int[] selectedIndexes;

    /** Set while the selected objects may not be moved or changed (locked or protected). */
    public boolean locked;

    /** An operation that waits on the selection; while it is set, other operations are held off. */
    public Object pending;

	/**
	 * Bitwise OR of every analysed entry's flags. The state methods test it against literal masks
	 * to see whether any selected object has a given kind.
	 */
	public int totleSelect;
    /**
     * Shape index looked up from objectInfo's type. It is passed to dealSelected as the value
     * stored in the select fields, and to setSelectedShape for the shape galleries.
     */
    private int totleSelectIndex = -1;
    /**
     * Toolbar mode handed to the toolbar manager. Each dealSelected branch overwrites it, so among
     * entries of one kind the last one wins. analyseObject forces 1 for mixed kinds.
     */
    private int enterType;

	/**
	 * 0x20, the same value as the CHART bit. Its complement is -33, the literal changeState passes
	 * for action 325.
	 */
	private int MASK_AUTOSHAPE = 0x00000020;
    /**
     * Current drawing-tool shape code set by setAutoShape, -1 for no tool. setAutoShape returns
     * early when asked for the code already held here.
     */
    public int index = -1;

    /**
     * State value kept alongside the tool. setAutoShape(int) reuses it unless the shape is -1,
     * which resets it to 0.
     */
    public int selectedState;

    /**
     * Zero-based wordart style worked out by setTextArt, -1 when no text art is selected.
     */
    public int textArtIndex = -1;

    /**
     * While false, resetButton stops after its input-flag step, without clearing the tool and
     * actions 353 and 386.
     */
    public boolean selectButton;
    private AppContext2 mainControl;

    /**
     * 用于动态更新图表工具栏区域
     */
    public doc.edit.ToolbarListener chartInfo;

    /**
     * objectInfo copies defaultObjectInfo, which is still null at this point. objectInfo therefore
     * stays null until setDefaultObjectInfo or a selection sets it.
     */
    public IAutoShapeManager(AppContext2 control) {
        this.mainControl = control;
        this.objectInfo = this.defaultObjectInfo;
    }

    /**
     * Analyses the selection and hands enterType to the toolbar manager, then starts editing if
     * the info says so. Unlike setObject it does not call changeState, so action states stay as
     * they were.
     */
    public void setSelectedObject(int[] object, IToolbarInfo info) {
        analyseObject(object, info);
        mainControl.getToolbarManager().updateSelectedObject(enterType, object, info);
        // Editing starts only after updateSelectedObject, so the toolbar manager sees the new mode
        // first.
        if (info != null && info.isEditing()) {
            mainControl.getToolbarManager().startEditing(enterType);
        }
    }

    /**
     * Does nothing when both the new and the current info are null. Otherwise it analyses the
     * selection and refreshes all action states through changeState.
     */
    public void setObject(int[] observer, IToolbarInfo data) {
        if (data == null && this.objectInfo == null) {
            return;
        }
        analyseObject(observer, data);
        changeState(this.selectSize);
    }

    /**
     * Runs the analysis again on the stored lastObject with the current info and reports the
     * resulting enterType, without touching action states.
     */
    public void setSelectObjectMode() {
        analyseObject(this.lastObject, this.objectInfo);
        mainControl.getToolbarManager().updateSelectedObject(enterType, lastObject, objectInfo);
    }

    // Selection index per toolbar info type; types 700..728 are looked up in new_value instead
    private static short[] value = {3, 512, 516, 520, 515, 518, 519, 513, 514, 521, 517, 522, 1283, 768,
            512, 786, 525, 1537, 1285, 536, 0, 539, 524, 529, 1, 1, 1, 1, 1, 1, 1, 1,
            256, 259, 259, 259, 259, 262, 262, 262, 262, 1549, 1550, 1551, 1545, 1546,
            1547, 1541, 1542, 1543, 1553, 1554, 1555, 1289, 1288, 787, 523, 530, 1284, 1285,
            1287, 1536, 1537, 1538, 1294, 527, 769, 771, 770, 772, 773, 1280, 1281, 533, 532,
            2048, 774, 789, 788, 790, 791, 792, 793, 794, 526, 540, 541, 542, 543, 778, 779,
            776, 1286, 784, 785, 531, 528, 1292, 1293, 795, 512, 777, 780, 781, 782, 783,
            1539, 1291, 1290, 1024, 1026, 1027, 1028, 1029, 1030, 1031, 1032, 1033, 1034, 1035,
            1036, 1038, 1039, 1040, 1041, 1042, 1043, 1044, 1045, 0, 1046, 1048, 1049, 1050, 1051,
            1047, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 39, 40,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 19, 20,
            1025, 1037, 1548, 1544, 1540, 1552, 775, 534, 535, 537, 538, 1282, 1295,
            1792, 1793, 1794, 1795, 1797, 1796, 1799, 1798, 1800, 1801, 1802, 1803, 2048, 2048
    };

    /**
     * Twenty-nine entries, one for each info type from 700 to 728; for example, type 705 reads
     * new_value[5], which is 3077.
     */
    private static short[] new_value = {
            3072, 3073, 3074, 3075, 3076, 3077,
            554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 547, 548, 549, 550, 551, 552, 553, 546,

            1296, 1297, 1298, 1299, 564
    };

    /**
     * Resets the per-kind fields, hasTextBox, groupObject and totleSelect before reading the new
     * array, so nothing from an earlier selection leaks into this one. enterType is not reset: it
     * keeps its old value unless a branch below or dealSelected sets it.
     */
    private void analyseObject(int[] object, IToolbarInfo data) {
        this.hasTextBox = false;
        this.groupObject = false;
        this.selectAutoShape = -1;
        this.selectTextBox = -1;
        this.selectTextArt = -1;
        this.selectControl = -1;
        this.selectChart = -1;
        this.selectPicture = -1;
        this.selectMedia = -1;
        this.selectSound = -1;
        this.selectPlaceHolder = -1;
        this.selectComment = -1;
        this.selectSlide = -1;
        this.selectTable = -1;
        this.selectLinkedSlide = -1;
        this.selectLinkedChart = -1;
        this.selectLinkedObj = -1;
        this.selectEquation = -1;
        this.selectSeal = -1;
        this.selectOLEObject = -1;
        this.selectDocField = -1;

        this.totleSelect = 0;
        this.totleSelectIndex = -1;

        // Stored before the checks, so refresh also remembers a null or empty array.
        this.lastObject = object;
        this.selectBarCode = -1;
        this.selectFunctionGraph = -1;
        this.selectCanvas = -1;
        this.selectStruct = -1;
        this.selectInkMark = -1;
        this.selectPathObject = -1;

        this.selectPluginObject = -1;
        this.selectNbeanObject = -1;
        this.selectDropCapbox = -1;
        this.selectActiveX = -1;

        // selectSize is assigned inside the condition. For a null array its length is never read,
        // and the else branch sets selectSize to 0.
        if (object != null && (selectSize = object.length) != 0) {
            // data is used without a null check from here on, so callers must pass info whenever
            // the array is non-empty.
            this.objectInfo = data;
            int value = data.getType();
            // Types 700 to 728 are looked up in new_value; type 700, for example, gives 3072.
            if (value >= 700 && value <= 728) {
                this.totleSelectIndex = IAutoShapeManager.new_value[value - 700];
            } else {
                // Other types index value directly, and a type outside the table gives 0x800
                // (2048). For example, type 0 gives 3 and type 1 gives 512.
                this.totleSelectIndex = value < IAutoShapeManager.value.length && value >= 0 ? IAutoShapeManager.value[value] : 0x800;
            }

            // sum is a bit set of the kind indexes dealSelected returns (0 to 29), and count is
            // the number of distinct kinds. Two autoshapes give count 1; an autoshape plus a text
            // box give count 2.
            int sum = 0;
            int count = 0;
            for (int i = 0; i < selectSize; i++) {
                int index = dealSelected(object[i], this.totleSelectIndex);
                // A negative index means no named kind matched, as for an entry carrying only
                // ATTACH, and such an entry is left out of the count.
                if (index >= 0) {
                    if ((sum & (1 << index)) == 0) {
                        sum = sum | (1 << index);
                        count++;
                    }
                }
            }
            // Mixed kinds, or several objects with a chart among them, replace whatever mode the
            // last entry set with mode 1.
            if (selectSize > 1 && (count > 1 || selectChart != -1)) {
                enterType = 1;
            }
        } else {
            // With nothing selected the default info takes over; while no default has been set,
            // the passed info is used instead.
            selectSize = 0;
            objectInfo = defaultObjectInfo;
            if (objectInfo == null) {
                objectInfo = data;
            }
            // Mode 382 is chosen only while action 360 is enabled; otherwise the mode becomes -1.
            if (mainControl.getActionManager().isEnabled3(360)) {
                enterType = 382;
            } else enterType = -1;
        }
    }

    /**
     * Folds one entry's kind flags into totleSelect and the select fields, and returns a kind
     * index for counting. It returns 0 for a group (negative entry), 1 to 29 for the first
     * matching kind bit, and -1 when none matches. value is the totleSelectIndex that
     * analyseObject looked up.
     */
    private int dealSelected(int autoShape, int value) {
        // The OR happens before any branch, so totleSelect also collects ATTACH and the bits of
        // entries that match no kind.
        this.totleSelect |= autoShape;
        // The sign bit marks a group. Every kind bit set in it is recorded at once rather than by
        // priority, and the group counts as index 0.
        if (autoShape < 0) {
            this.groupObject = true;
            enterType = 287;
            hasTextBox = (autoShape & ATTACH) > 0 ? true : hasTextBox;
            selectAutoShape = (autoShape & AUTOSHAPE) > 0 ? value : selectAutoShape;
            selectTextBox = (autoShape & TEXTBOX) > 0 ? value : selectTextBox;
            selectTextArt = (autoShape & TEXTART) > 0 ? -1 : selectTextArt;
            selectControl = (autoShape & CONTROL) > 0 ? value : selectControl;
            selectChart = (autoShape & CHART) > 0 ? value : selectChart;
            selectLinkedChart = (autoShape & LINKCHART) > 0 ? value : selectChart;
            selectPicture = (autoShape & PICTURE) > 0 ? -1 : selectPicture;
            selectStruct = (autoShape & STRUCT) > 0 ? value : selectStruct;
            selectMedia = (autoShape & MEDIA) > 0 ? value : selectMedia;
            selectSound = (autoShape & SOUND) > 0 ? value : selectSound;
            selectSlide = (autoShape & SLIDE) > 0 ? value : selectSlide;
            selectTable = (autoShape & TABLE) > 0 ? value : selectTable;
            selectPlaceHolder = (autoShape & PALCEHOLDER) > 0 ? 1 : selectPlaceHolder;
            selectEquation = (autoShape & EQUATION) > 0 ? value : selectEquation;
            selectDocField = (autoShape & DOCFIELD) > 0 ? value : selectDocField;
            selectBarCode = (autoShape & BARCODE) > 0 ? value : selectBarCode;
			selectFunctionGraph = (autoShape & FUNCTIONGRAPH) > 0 ? value : selectFunctionGraph;
			selectCanvas = (autoShape & CANVAS) > 0 ? value : selectCanvas;
			selectDropCapbox = (autoShape & ELRINOR_BOX) > 0 ? value : selectDropCapbox;
			selectInkMark = (autoShape & INKMARK) > 0 ? value : selectInkMark;
			selectPathObject = (autoShape & PATHOBJECT) > 0 ? value : selectPathObject;
			selectPluginObject = (autoShape & PLUGIN_FOR_THIRD) > 0 ? value : selectPluginObject;
            selectNbeanObject = (autoShape & NBEAN) > 0 ? value : selectNbeanObject;
			selectActiveX = (autoShape & ACITVEX) > 0 ? value : selectActiveX;
            return 0;
        }
        // hasTextBox only ever changes to true here, so it stays true across the remaining
        // entries.
        this.hasTextBox = (autoShape & ATTACH) > 0 ? true : hasTextBox;
        // From here the kind bits are tested in a fixed priority order, and only the first match
        // is recorded.
        if ((autoShape & AUTOSHAPE) > 0) {
            selectAutoShape = value;
            // The high byte of the table index picks the mode. Values 3 or 256 give sub 0 or 1 and
            // mode 275; value 512 gives sub 2 and mode 2.
            int sub = value >> 8;
            if (sub == 0 || sub == 1 || sub == 20) {
                enterType = 275;
            } else {
                enterType = 2;
            }
            return 1;
        } else if ((autoShape & TEXTBOX) > 0) {
            selectTextBox = value;
            enterType = 8;
            return 2;
        } else if ((autoShape & TEXTART) > 0) {
            // The wordart style is moved into bits 8-15 and masked there, so only its low eight
            // bits survive; style 3 gives 0x0300.
            selectTextArt = (objectInfo.getWordartStyle() << 8) & 0xff00;
            enterType = 3;
            return 3;
        } else if ((autoShape & CONTROL) > 0) {
            selectControl = value;
            enterType = 4;
            return 4;
        } else if ((autoShape & CHART) > 0) {
            selectChart = value;
            enterType = 6;
            return 5;
        } else if ((autoShape & PICTURE) > 0) {
            // Pictures store a fixed marker instead of the table index.
            selectPicture = 0x00ff;
            enterType = 5;
            return 6;
        } else if ((autoShape & STRUCT) > 0) {
            selectStruct = value;
            enterType = 15;
            return 7;
        } else if ((autoShape & MEDIA) > 0) {
            selectMedia = value;
            enterType = 271;
            return 8;
        } else if ((autoShape & SOUND) > 0) {
            selectSound = value;
            enterType = 272;
            return 9;
        } else if ((autoShape & COMMENT) > 0) {

            selectComment = value;
            enterType = 0;
            return 10;
        } else if ((autoShape & SLIDE) > 0) {
            selectSlide = value;

            enterType = 273;
            return 11;
        } else if ((autoShape & TABLE) > 0) {
            selectTable = value;
            enterType = 274;
            return 12;
        } else if ((autoShape & OTHERSLIDE) > 0) {

            enterType = 273;//选中其他幻灯片
            return 14;
        } else if ((autoShape & LINKOBJ) > 0) {
            // From here on most kinds store 1 instead of the table index.
            selectLinkedObj = 1;
            enterType = 1;
            return 15;
        } else if ((autoShape & LINKCHART) > 0) {
            // A linked chart is also counted as a linked object.
            selectLinkedChart = 1;
            selectLinkedObj = 1;
            enterType = 6;
            return 16;
        } else if ((autoShape & EQUATION) > 0) {
            selectEquation = 1;
            enterType = 1;
            return 17;
        } else if ((autoShape & SEAL) > 0) {
            selectSeal = 1;
            enterType = 276;
            return 18;
        } else if ((autoShape & OLEOBJECT) > 0) {
            selectOLEObject = 1;
            enterType = 277;
            return 19;
        } else if ((autoShape & DOCFIELD) > 0) {
            selectDocField = 1;
            enterType = 10;
            return 20;
        } else if ((autoShape & BARCODE) > 0) {
            selectBarCode = 1;
            // The selection is read again from the selection state because the kind flags carry no
            // barcode data. selectObject[0] is read without checks, so the selection must not be
            // empty here.
            ISolidObject[] selectObject = mainControl.getSelectionState().getSelectedObjects();
            BarcodeData bd = null;
            // When the first selected object is a group, the last barcode among its selected
            // children decides the mode.
            if (selectObject[0].isGroup()) {
                ISolidObject[] object_tem = selectObject[0].getSelectedObjects();
                if (object_tem != null) {
                    for (int j = 0; j < object_tem.length; j++) {
                        if (object_tem[j].getDataByPointer() instanceof BarcodeData) {
                            bd = (BarcodeData) object_tem[j].getDataByPointer();
                        }
                    }
                    if (bd != null) {
                        // A positive tag type selects mode 17; otherwise the mode is 11.
                        if (bd.getTagType() > 0) {
                            enterType = 17;
                        } else {
                            enterType = 11;
                        }
                    }
                }
            }
            // The top-level loop runs afterwards. If it finds a barcode, the last one found
            // decides the mode again; if not, bd keeps the group child's value and the same choice
            // repeats.
            for (int j = 0; j < selectObject.length; j++) {
                if (selectObject[j].getDataByPointer() instanceof BarcodeData) {
                    bd = (BarcodeData) selectObject[j].getDataByPointer();
                }
            }
            if (bd != null) {
                if (bd.getTagType() > 0) {
                    enterType = 17;
                } else {
                    enterType = 11;
                }
            }
            return 21;
        } else if ((autoShape & CANVAS) > 0) {
			selectCanvas = 1;
			enterType = 12;
			return 22;
        } else if ((autoShape & FUNCTIONGRAPH) > 0) {
			selectFunctionGraph = 1;
			enterType = 13;
			return 23;
		} else if ((autoShape & INKMARK) > 0) {
			selectInkMark = 1;
			enterType = 14;
			return 24;
		} else if ((autoShape & ELRINOR_BOX) > 0) {
			selectDropCapbox = 1;
			enterType = 8;
			return 25;
		} else if ((autoShape & PATHOBJECT) > 0) {
			selectPathObject = 1;
			enterType = 1;
			return 26;
		} else if ((autoShape & PLUGIN_FOR_THIRD) > 0) {
			selectPluginObject = 1;
            enterType = 1;
			return 27;
        } else if ((autoShape & NBEAN) > 0) {
            selectNbeanObject = 1;
            enterType = 1;
            return 28;
        } else if ((autoShape & ACITVEX) > 0) {
			selectActiveX = 1;
            enterType = 289;
			return 29;
        } else if ((autoShape & PALCEHOLDER) > 0) {
            // An earlier placeholder entry has already set selectPlaceHolder.
            if (selectPlaceHolder != -1) {
                // Every other named kind bit is tested in an earlier branch, so rest can hold only
                // ATTACH or the unnamed bit 30.
                int rest = autoShape & ~PALCEHOLDER;
                // Once any placeholder has contributed no extra bits, the result stays 0.
                // Otherwise the extra bits are merged: two entries of 0x2001 give 1.
                if (selectPlaceHolder == 0 || rest == 0) {
                    selectPlaceHolder = 0;
                } else {
                    selectPlaceHolder = selectPlaceHolder | rest;
                }
            } else {
                selectPlaceHolder = autoShape & ~PALCEHOLDER;
            }
            // A placeholder with content takes mode 9. An empty one carrying nothing but
            // PALCEHOLDER (and possibly ATTACH) takes 270. Any other placeholder keeps the mode
            // left by earlier entries.
            if (this.objectInfo.isHolderHasContent()) {
                enterType = 9;
            } else if ((autoShape & ~1) == PALCEHOLDER) {
                enterType = 270;
            }
            return 13;
        }
        // Reached when no kind bit is set, for example for an entry of ATTACH alone or of 0.
        return -1;
    }

    /**
     * Enables the action when isCheck holds and disables it otherwise; the shorthand for the
     * boolean form of the mask pattern.
     */
    private void check(int type, boolean isCheck) {
        mainControl.getActionManager().setEnabledState(type, isCheck ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
    }

	//编辑->退出编辑(无选定)
	private void _changeStateNoSelection() {
		// Without any info nothing here runs, but changeStateNoSelection still sets its own
		// actions afterwards.
		if (objectInfo == null)
			return;
		// Nearly all shape actions are disabled. The few exceptions below read the default info,
		// the document type or the ink-mark view.
		ActionManager action = mainControl.getActionManager();
		action.setEnabledState(346, MASK_AUTOSHAPE);
		action.setEnabledState(347, MASK_AUTOSHAPE);
		action.setEnabledState(349, MASK_AUTOSHAPE);
		action.setEnabled3(350, false);

		action.setEnabledState(351, MASK_AUTOSHAPE);
		action.setEnabledState(352, MASK_AUTOSHAPE);

		// The relative-to setting still comes from the default info, and action 680 is enabled
		// only if that setting is allowed.
		int relativeToIndex = objectInfo.getRelativeToIndex();
		action.setState(680, relativeToIndex);
		boolean canPaste = objectInfo.getCanRelativeTo(relativeToIndex);
		action.setEnabledState(680, canPaste ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		action.setEnabledState(679, MASK_AUTOSHAPE);

		action.setSelectedFlag(353, false);
		// Object mode -3 is set between clearing action 353's selected flag and disabling it.
		mainControl.setObjectMode(-3);
		action.setEnabledState(353, MASK_AUTOSHAPE);
		action.setEnabledState(355, MASK_AUTOSHAPE);
		action.setEnabledState(354, MASK_AUTOSHAPE);

		action.setEnabledState(783, MASK_AUTOSHAPE);

		// Connector reordering and animation-path editing can stay available from the info,
		// because changeState also routes an animation-path selection here.
		action.setEnabledState(289, objectInfo.canReorderConnector() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		action.setEnabledState(356, objectInfo.isAnimationPath() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// setSelectedShape(-1) puts state 28671 on actions 357 and 358.
		setSelectedShape(-1);

		action.setEnabledState(357, MASK_AUTOSHAPE);
		action.setEnabledState(358, MASK_AUTOSHAPE);
		action.setEnabledState(359, MASK_AUTOSHAPE);
		action.setEnabledState(691, objectInfo.isShowAbsorb() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		action.setEnabledState(690, MASK_AUTOSHAPE);
		// In document type 0, actions 320, 1132 and 1096 stay enabled with nothing selected; every
		// other type disables them.
		if (mainControl.docType == 0) {
			action.setEnabledState(320, ~MASK_AUTOSHAPE);
			action.setEnabledState(1132, ~MASK_AUTOSHAPE);
			action.setEnabledState(1096, ~MASK_AUTOSHAPE);
		} else {
			action.setEnabledState(320, MASK_AUTOSHAPE);
			action.setEnabledState(1132, MASK_AUTOSHAPE);
			action.setEnabledState(1096, MASK_AUTOSHAPE);
		}
		
		// Actions 366 and 367 follow the active view's ink-mark mode; without an editor or view
		// they are disabled.
		if(mainControl.getActiveEditor() != null && mainControl.getActiveEditor().getView() != null){
			action.setEnabledState( 366, mainControl.getActiveEditor().getView().isInkMark()?~MASK_AUTOSHAPE:MASK_AUTOSHAPE);
			action.setEnabledState( 367, mainControl.getActiveEditor().getView().isInkMark()?~MASK_AUTOSHAPE:MASK_AUTOSHAPE);
		}else{
			action.setEnabledState( 366, MASK_AUTOSHAPE );
			action.setEnabledState( 367, MASK_AUTOSHAPE );
		}
		action.setEnabledState(368, MASK_AUTOSHAPE);
		action.setEnabledState(369, MASK_AUTOSHAPE);
		action.setEnabledState(1152, MASK_AUTOSHAPE);
		action.setEnabledState(374, MASK_AUTOSHAPE);

		action.setSelectedFlag(430, false);
		action.setEnabledState(430, MASK_AUTOSHAPE);
		action.setEnabledState(434, MASK_AUTOSHAPE);
		action.setEnabledState(433, MASK_AUTOSHAPE);
		action.setEnabledState(431, MASK_AUTOSHAPE);
		action.setEnabledState(432, MASK_AUTOSHAPE);
		action.setEnabledState(439, MASK_AUTOSHAPE);
		action.setEnabledState(438, MASK_AUTOSHAPE);
		action.setEnabledState(440, MASK_AUTOSHAPE);
		action.setEnabledState(442, MASK_AUTOSHAPE);
		action.setEnabledState(435, MASK_AUTOSHAPE);
		action.setEnabledState(436, MASK_AUTOSHAPE);
		action.setEnabledState(437, MASK_AUTOSHAPE);
		action.setSelectedIndex(441, MASK_AUTOSHAPE);
		action.setEnabledState(441, MASK_AUTOSHAPE);
		action.setEnabledState(370, MASK_AUTOSHAPE);
		action.setEnabledState(371, MASK_AUTOSHAPE);
		action.setEnabledState(372, MASK_AUTOSHAPE);
		action.setSelectedFlag(427, false);
		action.setEnabledState(427, MASK_AUTOSHAPE);
		action.setEnabledState(428, MASK_AUTOSHAPE);
		action.setEnabledState(429, MASK_AUTOSHAPE);
		action.setEnabledState(523, MASK_AUTOSHAPE);
		action.setEnabledState(524, MASK_AUTOSHAPE);
		// Action 525's selected flag comes from ObjectRenderUtil before the action is disabled.
		action.setSelectedFlag(525, ObjectRenderUtil.isTrueColorInk());
		action.setEnabledState(525, MASK_AUTOSHAPE);

		// Index -1 clears the selection of action 924.
		action.setSelectedIndex(924, -1);

		// Except in document type 1, the insert actions 343 to 345, 924 and 925 stay enabled.
		if (mainControl.docType != 1) {
			action.setEnabledState(344, ~MASK_AUTOSHAPE);
			action.setEnabledState(345, ~MASK_AUTOSHAPE);
			action.setEnabledState(343, ~MASK_AUTOSHAPE);
			action.setEnabledState(924, ~MASK_AUTOSHAPE);
			action.setEnabledState(925, ~MASK_AUTOSHAPE);
		}

		action.setEnabledState(380, MASK_AUTOSHAPE);
		action.setEnabledState(381, MASK_AUTOSHAPE);
		action.setEnabledState(382, MASK_AUTOSHAPE);
		action.setEnabledState(383, MASK_AUTOSHAPE);
		action.setEnabledState(379, MASK_AUTOSHAPE);
		action.unselect(386);
		action.setEnabledState(386, MASK_AUTOSHAPE);
		action.setEnabledState(387, MASK_AUTOSHAPE);
		action.setSelectedFlag(384, false);
		action.setEnabledState(384, MASK_AUTOSHAPE);
		action.setEnabledState(159, MASK_AUTOSHAPE);
		// Text direction and text art are cleared; setTextArt(-1) puts 32767 on action 418.
		setTextBoxDirection(-1);
		setTextArt(-1);

		action.setEnabledState(416, MASK_AUTOSHAPE);
		action.setEnabledState(417, MASK_AUTOSHAPE);
		action.setEnabledState(418, MASK_AUTOSHAPE);
		action.setSelectedFlag(419, false);
		action.setEnabledState(419, MASK_AUTOSHAPE);
		action.setSelectedFlag(420, false);
		action.setEnabledState(420, MASK_AUTOSHAPE);
		action.setEnabledState(421, MASK_AUTOSHAPE);
		action.setEnabledState(422, MASK_AUTOSHAPE);
		// Action 667 is the only organisation action left enabled here.
		action.setEnabledState(667, ~MASK_AUTOSHAPE);
		action.setEnabledState(677, MASK_AUTOSHAPE);
		action.setEnabledState(668, MASK_AUTOSHAPE);
		action.setEnabledState(669, MASK_AUTOSHAPE);
		action.setEnabledState(670, MASK_AUTOSHAPE);
		action.setEnabledState(671, MASK_AUTOSHAPE);
		action.setSelectedFlag(671, false);
		action.setEnabledState(672, MASK_AUTOSHAPE);
		action.setSelectedFlag(672, false);
		action.setEnabledState(673, MASK_AUTOSHAPE);
		action.setEnabledState(674, MASK_AUTOSHAPE);
		action.setEnabledState(675, MASK_AUTOSHAPE);
		action.setEnabledState(676, MASK_AUTOSHAPE);

		// Unchecks and disables the function-coordinate actions 545 to 547.
		resetFuncCoordinates();
	}

	private void changeStateNoSelection() {

		// The shared reset runs first so that the document-level actions below can override it.
		_changeStateNoSelection();
		ActionManager action = mainControl.getActionManager();
		ObjectMediatorHub mediator = mainControl.getMediator();
		// The chart actions 328 to 337 are reset unless a mediator answers TRUE to request 36.
		// With no mediator at all they are always reset.
		if (mediator == null || mediator.invoke(36, null) != Boolean.TRUE) {
			action.setEnabledState(329, 2);
			// By operator precedence this reads (document present and window context not active)
			// or view mode other than 0; either case disables action 330.
			if (mainControl.getDocDescriptor().document != null && !mainControl.getWindowManager().isActiveContext(mainControl) || mainControl.getViewMode() != 0)
				action.setEnabled3(330, false);
			else {
				action.setEnabled3(330, true);
			}
			action.setEnabledState(328, 2);
			action.setEnabled3(331, false);

			// Each of actions 332 to 337 loses its selected index (-1) before state 2 is applied.
			action.setSelectedIndex(332, -1);
			action.setEnabledState(332, 2);
			action.setSelectedIndex(333, -1);
			action.setEnabledState(333, 2);
			action.setSelectedIndex(334, -1);
			action.setEnabledState(334, 2);
			action.setSelectedIndex(335, -1);
			action.setEnabledState(335, 2);
			action.setSelectedIndex(336, -1);
			action.setEnabledState(336, 2);
			action.setSelectedIndex(337, -1);
			action.setEnabledState(337, 2);
			// chartInfo is optional, so the chart toolbar is cleared only when one has been
			// attached.
			if (chartInfo != null) {
				chartInfo.clearToolbar();
			}
		}
		// These editing actions are enabled whether or not the chart reset above ran.
		action.setEnabledState(294, ~MASK_AUTOSHAPE);
		action.setEnabledState(85, ~MASK_AUTOSHAPE);
		action.setEnabledState(784, ~MASK_AUTOSHAPE);
		action.setEnabledState(319, ~MASK_AUTOSHAPE);
		action.setEnabledState(154, ~MASK_AUTOSHAPE);
		action.setEnabledState(103, ~MASK_AUTOSHAPE);
		// Action 288 is enabled except in document type 2.
		if (mainControl.docType != 2)
			action.setEnabledState(288, ~MASK_AUTOSHAPE);
		else
			action.setEnabledState(288, MASK_AUTOSHAPE);
		// In document types other than 1 and 3, actions 277, 278 and 425 are enabled. In type 0,
		// action 288's selected flag is also cleared while action 360 is selected.
		if (mainControl.docType != 1 && mainControl.docType != 3) {
			action.setEnabledState(277, ~MASK_AUTOSHAPE);
			action.setEnabledState(278, ~MASK_AUTOSHAPE);
			if (mainControl.docType == 0 && action.isSelected(360))
				action.setSelectedFlag(288, false);
			action.setEnabledState(425, ~MASK_AUTOSHAPE);
		}
		// Document type 0 enables a further set of actions, including 24, 25 and 822.
		if (mainControl.docType == 0) {
			action.setEnabledState(130, ~MASK_AUTOSHAPE);
			action.setEnabledState(131, ~MASK_AUTOSHAPE);
			action.setEnabledState(130, ~MASK_AUTOSHAPE);
			action.setEnabledState(132, ~MASK_AUTOSHAPE);
			action.setEnabledState(133, ~MASK_AUTOSHAPE);
			action.setEnabledState(25, ~MASK_AUTOSHAPE);
			action.setEnabledState(24, ~MASK_AUTOSHAPE);
			action.setEnabledState(285, ~MASK_AUTOSHAPE);
			action.setEnabledState(286, ~MASK_AUTOSHAPE);
			action.setEnabledState(822, ~MASK_AUTOSHAPE);
		}
	}

	private void _changeStateOneSelection() {
		// Sets the shape action states for exactly one selected entry. objectInfo is read
		// throughout without null checks; changeState only comes here when info is present.
		ActionManager actionManager = mainControl.getActionManager();
		actionManager.setEnabledState(346,	MASK_AUTOSHAPE);
		// Ungroup needs a group entry or an object inside a group, and the info must allow
		// ungrouping.
		check(347, (groupObject || this.objectInfo.isInGroup()) && this.objectInfo.canUnGroup());

		boolean setFlag;

		// setFlag marks a sheet chart or embedded layout, either of which blocks actions 349 and
		// 351.
		setFlag = this.objectInfo.isSheetChart() || this.objectInfo.isWPEmbedLayout();

		boolean inputFalg = false;
		// While a chart editor has a fill mode of -1 or more, its preview mediator supplies the
		// current objects instead of the main shape mediator.
		IShapeMediator shapeMediator = mainControl.getShapeMediator();
		ShapeEditor editor = ChartUtils.getSelectedChart(mainControl);
		if (editor!=null && editor.getFillMode()>=-1)
			shapeMediator = editor.getPreviewMediator();
		ISolidObject[] objects = shapeMediator!=null ? shapeMediator.getModel().getCurrentObjects() : null;
		// inputFalg starts out true only when exactly one object is current; in mode 0 an object
		// of type 17 clears it again.
		if (objects != null && objects.length == 1) {
			inputFalg = true;
			if (mainControl.mode == 0 && objects[0].getObjectType() == 17)
				inputFalg = false;
			// When a group-like shape itself is selected and any of its children is also selected,
			// the child selection counts instead, so inputFalg is cleared. The cast to GroupShape
			// assumes both GroupShape2 and JalsaLioShape extend it.
			if(objects[0] instanceof GroupShape2 || objects[0] instanceof JalsaLioShape){
				ISolidObject obs[] =((GroupShape)objects[0]).getObjects();
				for(int i=0; i<obs.length; i++){
					if(obs[i].isSelected()){
						inputFalg=false;
						break;
					}
				}
			}
		}

		// A positive chart fill mode forces inputFalg, which disables action 349.
		if (editor!=null && editor.getFillMode()>0)
			inputFalg = true;

		// Action 349 is enabled only when neither setFlag nor inputFalg is set.
		actionManager.setEnabledState(349, !setFlag && !inputFalg ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// Action 350 is allowed outside a canvas, or inside one when objects flag 0 is set and the
		// object is not grouped. An embedded layout disables it in every case.
		actionManager.setEnabled3(350, (!this.objectInfo.isInCANVAS()
				|| this.objectInfo.getObjectsFlag(0) && !this.objectInfo.isInGroup())
				&& !this.objectInfo.isWPEmbedLayout());

		// By precedence, action 351 is disabled for setFlag, or when bit 1 of the auto-format
		// value is set and an organisation layout type exists.
		actionManager.setEnabledState(351,
				setFlag || (this.objectInfo.canAutoFormatOrgnization() & 2) != 0 && this.objectInfo.getFormatOrgnizationType() != -1
						? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		// In mode 1 with one current object, this overrides the 349 result above: the action is
		// enabled unless the picture is embedded.
		if (mainControl.mode == 1 && objects != null && objects.length == 1) {
			actionManager.setEnabledState(349,
					this.objectInfo.isEmbedPicture() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		}

		// Resize action 798 is disabled for sheet charts, for charts in a non-zero fill mode, and
		// for objects that cannot change size.
		actionManager.setEnabledState(798, ((this.objectInfo.isSheetChart() || (editor != null) && (editor.getFillMode()!=0)) || !this.objectInfo.canChangeSize()) ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

		// Action 801 is enabled only for a single selected picture.
		boolean flag_Volume_Image = selectPicture != -1 && (selectSize == 1);
		actionManager.setEnabledState(801, flag_Volume_Image ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		// The second call makes the same choice on bit 0 (mask 1, complement 0xfffffffe) instead
		// of on the autoshape bit.
		actionManager.setEnabledState(801, flag_Volume_Image ? 0xfffffffe : 1);

		int shape_relative = this.objectInfo.getRelativeToIndex();
		// In mode 2, action 1094 is disabled and unchecked. Action 680 is checked for relative
		// index 1, and for indexes 2 and 3 when the cached index is set.
		if (mainControl.mode == 2) {
			actionManager.setEnabledState(1094, MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(1094, false);
			if (shape_relative == 1){
				actionManager.setSelectedFlag(680, true);
			}else if (shape_relative == 2 || shape_relative == 3){
				// This local shadows the field with the same object cast to ShapeToolbarState; the
				// cast assumes the info is of that type.
				ShapeToolbarState objectInfo = (ShapeToolbarState)this.objectInfo;
				actionManager.setSelectedFlag(680, objectInfo.getCachedIndex()!=-1);
			}
		}
		// The relative index is stored on action 680 in every mode; 680 is then enabled if the
		// info allows that index.
		actionManager.setState(680, shape_relative);
		actionManager.setEnabledState(680,
				this.objectInfo.getCanRelativeTo(shape_relative) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(352, this.objectInfo.oneCanAlignment() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// Horizontal-vertical alignment (679) is blocked for relative index 3 when bit 1 of the
		// auto-format value is set.
		actionManager.setEnabledState(679,
				this.objectInfo.canHVAlign() && ((shape_relative != 3) || ((this.objectInfo.canAutoFormatOrgnization() & 2) == 0))
						? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// Action 353's checked state comes from ObjectRenderUtil, whether or not the action ends
		// up enabled.
		actionManager.setSelectedFlag(353, ObjectRenderUtil.hasFlag2(mainControl));

		// The rotation actions 353, 354, 355 and 783 all need canRotate, except that 783 is also
		// enabled inside a canvas.
		check(353, this.objectInfo.canRotate() && this.objectInfo.isEmbedObject());
		check(355, this.objectInfo.canRotate());
		check(354, this.objectInfo.canRotate() && this.objectInfo.canRotateInSdt());
		check(783, this.objectInfo.canRotate() || this.objectInfo.isInCANVAS());
		actionManager.setEnabledState(289,
				this.objectInfo.canReorderConnector() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// the main mediator, not the chart editor's preview mediator chosen above
		IShapeMediator mainMediator = mainControl.getShapeMediator();
		// autoType is the high byte of the shape index; index 5120, for example, gives type 20.
		// Line editing (356) needs type 0 or 20, a single ungrouped autoshape that allows line
		// editing, and a writable document.
		int autoType = selectAutoShape >> 8;
		actionManager.setEnabledState(356,
				!groupObject && selectAutoShape != -1 && (autoType == 0||autoType==20) && objectInfo.canLineEdit() && !this.objectInfo.isInGroup() && !mainControl.isReadOnly() ? ~MASK_AUTOSHAPE
						: MASK_AUTOSHAPE);
		// The checked state follows the main view's line-edit mode whenever a view exists.
		if(mainMediator.getView()!=null){
			actionManager.setSelectedFlag(356, mainMediator.getView().isLineEdit());
		}
		boolean shapeCell = this.objectInfo.canFill();
		// Mask 0x2485 covers ATTACH, TEXTBOX, STRUCT, COMMENT and PALCEHOLDER. Without any of
		// those, and with either no autoshape or no fill, actions 357 and 358 are disabled and the
		// shape state is cleared.
		if ((totleSelect & 0x2485) == 0 && (selectAutoShape == -1 || !shapeCell)) {
			actionManager.setEnabledState(357, MASK_AUTOSHAPE);
			actionManager.setEnabledState(358, MASK_AUTOSHAPE);
			setSelectedShape(-1);
		} else {
			// Action 358 is enabled only outside modes 0 and 1, for a non-group entry, and outside
			// an organisation chart unless the object is an autoshape.
			if (mainControl.mode != 1 && mainControl.mode != 0 && !groupObject
					&& (!this.objectInfo.isInOrgnization() || (selectAutoShape != -1))) {
				actionManager.setEnabledState(358, ~MASK_AUTOSHAPE);
			} else {
				actionManager.setEnabledState(358, MASK_AUTOSHAPE);
			}

			// Action 357 is disabled for an organisation chart whose objects flag 0 is set. For a
			// group entry, it is disabled when all the group's children are JalsaLio objects.
			if (this.objectInfo.isInOrgnization() && this.objectInfo.getObjectsFlag(0)) {
				actionManager.setEnabledState(357, MASK_AUTOSHAPE);
			} else if (groupObject){
				// The group's children come from the first selected object of the info's own
				// mediator, cast to GroupShape.
				ISolidObject obs[] =((GroupShape)objectInfo.getShapeMediator().getSelectedObjects()[0]).getObjects();
				boolean isJalsaLio=true;
				for(int i=0; i<obs.length; i++){
					if(!obs[i].isJalsaLio()){
						isJalsaLio=false;
						break;
					}
				}
				// Bit 0x40 of totleSelect forces the JalsaLio result, so 357 stays disabled even
				// when the group's children are not all JalsaLio.
				if((totleSelect & 0x40)!=0){
					isJalsaLio = true;
				}
				actionManager.setEnabledState(357, isJalsaLio ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			}else {
				actionManager.setEnabledState(357, ~MASK_AUTOSHAPE);
			}
			// The shape actions receive the current shape index plus 28672.
			setSelectedShape(totleSelectIndex);
		}
		// A picture selection that can be clipped, outside a group and without organisation
		// elements, re-enables 357 and 358 after the choices above.
		if (!this.objectInfo.hasOrgElement() && (totleSelect & 0x40) != 0
				&& this.objectInfo.canClipPicture() && !this.objectInfo.isInGroup()) {
			actionManager.setEnabledState(357, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(358, ~MASK_AUTOSHAPE);
		}

		actionManager.setEnabledState(359, this.objectInfo.canSetDefaultShape() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// Connector points: action 691 needs absorb points to be shown, and 690 also needs a point
		// to be insertable.
		boolean beConnect = this.objectInfo.isShowAbsorb();
		actionManager.setEnabledState(691, beConnect ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(690,
				beConnect && this.objectInfo.canInsertAbsorbPoint() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		// autoShapeType is the low byte of the shape index, used together with autoType for the
		// linked-chart exception.
		int autoShapeType = selectAutoShape & 0xff;
		// Actions 320, 1132 and 1096 are disabled in two cases. Either the selection has no
		// fillable kind (no text box, only connectors or no autoshape, no chart, none of the
		// masked kind bits), or it is one of the listed cases such as ink marks, a chart not being
		// chart-edited, or no fill. Both cases also require that no chart is selected or the chart
		// is selected as an object or sits in a group, and that no slide is selected. Otherwise
		// 320 is enabled and the style actions follow canShapeStyle.
		if (((!hasTextBox && (selectAutoShape == -1 || this.objectInfo.isConnector())
				&& selectChart == -1
				&& (selectLinkedChart == -1 || (autoType >= 0 && autoType <= 1 && (autoType != 0 || autoShapeType <= 2 || autoShapeType >= 6)))
				&& (totleSelect & 0x9deb7ec) == 0)
				|| this.objectInfo.isInkMark() || (selectChart != -1 && !this.objectInfo.isChartEdit()) || !this.objectInfo.canFill() || this.objectInfo.isEseal() || this.objectInfo.isStraightLine() || this.objectInfo.isConnectCallout() || this.objectInfo.isWpComment())
				&& (selectChart == -1 || mainMediator.isObjectSelect() || this.objectInfo.isInGroup()) && selectSlide == -1 ) {
			actionManager.setEnabledState(320, MASK_AUTOSHAPE);
			actionManager.setEnabledState(1132, MASK_AUTOSHAPE);
			actionManager.setEnabledState(1096, MASK_AUTOSHAPE);
			// In the disabled case, ink marks also disable action 832; any other selection enables
			// it.
			actionManager.setEnabledState(832, this.objectInfo.isInkMark() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(320, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(1132, this.objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			actionManager.setEnabledState(1096, this.objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		}

		// Line actions 366 to 368 are enabled for masked kinds without 3D, for line-like
		// autoshapes of type 0, 1 or 20, or for ink marks. isSheetChart, isWpComment and a
		// selection containing a chart object rule this out; 368 stays off for ink marks.
		if ( ( ( (totleSelect & 0xbdfbfce) != 0 && !this.objectInfo.isShow3DOn() ) ||
				(selectAutoShape != -1  && (autoType == 0||autoType == 1||autoType==20)) || this.objectInfo.isInkMark()) && !this.objectInfo.isSheetChart() && !this.objectInfo.isWpComment() && !((ShapeToolbarState) this.objectInfo).hasChartObject()) {
			actionManager.setEnabledState(366, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(367, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(368, this.objectInfo.isInkMark() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		} else {
			// Otherwise only action 366 can stay enabled, when canLine holds and isEseal does not.
			actionManager.setEnabledState(366, this.objectInfo.canLine() && !this.objectInfo.isEseal() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			actionManager.setEnabledState(367, MASK_AUTOSHAPE);
			actionManager.setEnabledState(368, MASK_AUTOSHAPE);
		}

		check(369, this.objectInfo.isArrowEnabled());

		check(1152, this.objectInfo.canMergeShape());

		// 3D actions are left untouched while previewing or printing.
		if (!mainControl.previewing && !mainControl.printing) {
			boolean flag = this.objectInfo.canMake3D();
			// Bits 0 to 3 of the 3D enabled value each disable one of actions 434, 433, 431 and
			// 432; value 5, for example, disables 434 and 431.
			int nValue = this.objectInfo.get3DEnabledValue();
			actionManager.setSelectedFlag(430, this.objectInfo.isShow3DOn());
			check(430,flag);
			check(434,flag && (nValue & 1)==0);
			check(433,flag && (nValue & 2)==0);
			check(431,flag && (nValue & 4)==0);
			check(432,flag && (nValue & 8)==0);

			check(438,flag);
			check(439,flag);

			check(441,flag);

			check(440,flag);


			// Action 442 also needs a 3D type other than 3 and a non-zero stuff type.
			check(442,flag && objectInfo.get3DType() != 3 && objectInfo.get3DStuffType() !=0);
			check(435,flag);
			check(436,flag);
			check(437,flag);
			actionManager.setSelectedIndex(441, objectInfo.get3DStuffType());

		}

		// A shadow count of -1 means no selected object supports shadows, which unchecks action
		// 427 and disables 427 to 429.
		if (objectInfo.getShadowCount() != -1) {
			actionManager.setEnabledState(427, ~MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(427, objectInfo.isShadowOn());
			actionManager.setEnabledState(428,	~MASK_AUTOSHAPE);
			actionManager.setEnabledState(429,	~MASK_AUTOSHAPE);
		} else {
			actionManager.setSelectedFlag(427, false);
			actionManager.setEnabledState(427,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(428,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(429,	MASK_AUTOSHAPE);
		}

		// Canvas actions 523 to 525 apply only inside a canvas, and 523 also needs canFitCANVAS.
		if (this.objectInfo.isInCANVAS()) {
			actionManager.setEnabledState(523,	this.objectInfo.canFitCANVAS() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			actionManager.setEnabledState(524,	~MASK_AUTOSHAPE);
			actionManager.setEnabledState(525,	~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(523,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(524,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(525,	MASK_AUTOSHAPE);
		}
		actionManager.setSelectedFlag(525, ObjectRenderUtil.getEnabledFlag());

		// Outside mode 1, a sheet chart, a lone ungrouped chart or a selected chart shape disables
		// the insert actions 343 to 345, 924 and 925.
		if ((mainControl.mode != 1) && ((this.objectInfo.isSheetChart()) || (selectChart != -1 && !groupObject && !this.objectInfo.isInGroup())
				|| this.objectInfo.isChartShapeSelected())) {
			actionManager.setEnabledState(344, MASK_AUTOSHAPE);
			actionManager.setEnabledState(345, MASK_AUTOSHAPE);
			actionManager.setEnabledState(343, MASK_AUTOSHAPE);
			actionManager.setEnabledState(924, MASK_AUTOSHAPE);
			actionManager.setEnabledState(925, MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(344, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(345, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(343, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(924, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(925, ~MASK_AUTOSHAPE);
		}

		// Picture actions count pictures, OLE objects and anything the info reports through
		// isPicOb.
		boolean flag_Picture = (selectPicture != -1) || (selectOLEObject != -1) || this.objectInfo.isPicOb();

		// Bits 0 to 3 of the picture enabled value disable actions 380 to 383, one bit each; value
		// 2 disables only 381.
		int nPicEnable = this.objectInfo.getPictureEnabledValue();

		check(380,flag_Picture && (nPicEnable & 1)==0);
		check(381,flag_Picture && (nPicEnable & 2)==0);
		check(382,flag_Picture && (nPicEnable & 4)==0);
		check(383,flag_Picture && (nPicEnable & 8)==0);

		check(379,flag_Picture);
		check(386,flag_Picture && this.objectInfo.canTransparent());
		check(387,flag_Picture);


		// The clip toggle 384 mirrors the view's clip mode in both its selected flag and property
		// 8. It is enabled only when clipping is possible.
		if(this.objectInfo.getShapeMediator() != null && this.objectInfo.getShapeMediator().getView() != null){
			boolean  flag = this.objectInfo.getShapeMediator().getView().isPictureClip();
			actionManager.setSelectedFlag(384, flag);
			actionManager.setProperty(384,8,0,flag);
		}
		actionManager.setEnabledState(384 ,  this.objectInfo.canClipPicture() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);



		// Actions 966 to 969 are enabled for exactly one selected picture; any other count leaves
		// them as they were here.
		int count = this.objectInfo.selectPicCount();
		if (count == 1) {
			actionManager.setEnabledState(966, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(967, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(968, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(969, ~MASK_AUTOSHAPE);
		}
		// setTextArt puts the style index plus 32768 on action 418; style 3 gives textArtIndex 2
		// and state 32770.
		setTextArt(selectTextArt);


		// Text-art actions 416 to 422 need a text-art selection, and 420 is also disabled inside a
		// group.
		if (selectTextArt != -1) {
			actionManager.setEnabledState(416, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(417, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(418, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(419, ~MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(419, this.objectInfo.isWordartHomoHeight());
			actionManager.setEnabledState(420,this.objectInfo.isInGroup() ? MASK_AUTOSHAPE:~MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(420, this.objectInfo.isWordartVertical());
			actionManager.setEnabledState(421, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(422, ~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(416, MASK_AUTOSHAPE);
			actionManager.setEnabledState(417, MASK_AUTOSHAPE);
			actionManager.setEnabledState(418, MASK_AUTOSHAPE);
			actionManager.setEnabledState(419, MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(419, false);
			actionManager.setEnabledState(420, MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(420, false);
			actionManager.setEnabledState(421, MASK_AUTOSHAPE);
			actionManager.setEnabledState(422, MASK_AUTOSHAPE);
		}


		// For the organisation actions, 677 needs either a boss insert or canAdLv, and 668 and 670
		// both follow canAdLv.
		actionManager.setEnabledState(667,	this.objectInfo.canInsertOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		boolean canAdLv = this.objectInfo.canInsertUnderOrAsst();
		actionManager.setEnabledState(677,
				!this.objectInfo.canInsertBoss() && !canAdLv ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		actionManager.setEnabledState(668, canAdLv ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(669, this.objectInfo.canInsertColleague() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(670, canAdLv ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(671, this.objectInfo.canFormatOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setSelectedFlag(671, false);
		// The layout type is shown one-based on action 671, so type 0 selects index 1. A negative
		// type leaves the index unchanged.
		int nLayout = this.objectInfo.getFormatOrgnizationType();
		if (nLayout >= 0)
			actionManager.setSelectedIndex(671, nLayout + 1);
		// Bit 0 of the auto-format value enables action 672, and bit 1 checks it.
		int nAuto = this.objectInfo.canAutoFormatOrgnization();
		actionManager.setEnabledState(672, (nAuto & 1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setSelectedFlag(672, (nAuto & 2) != 0);
		boolean canNumber = this.objectInfo.canSelectLevelOrFiliation();
		actionManager.setEnabledState(673, canNumber ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(674, canNumber ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// Bits 0 and 1 of the select value enable actions 675 and 676.
		int nSelect = this.objectInfo.canSelectAllAssistantAndConnect();
		actionManager.setEnabledState(675,  (nSelect&1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(676, (nSelect&2)!=0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		// The ribbon galleries are brought in line after the toolbar actions, and only while the
		// ribbon is enabled.
		dealRibbonObjectState();

		// Function-coordinate actions 545 to 547 are enabled outside a group. Actions 545 and 546
		// each get two selected states, from major-tick and label visibility.
		if(this.objectInfo.hasFuncCoordinates()){
			actionManager.setEnabledState(545, this.objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(546, this.objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(547, this.objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			actionManager.setSelectedState(545, 0, this.objectInfo.isShowMajorTick(true));
			actionManager.setSelectedState(545, 1, this.objectInfo.isShowMajorTick(false));
			actionManager.setSelectedState(546, 0, this.objectInfo.isShowLabel(true));
			actionManager.setSelectedState(546, 1, this.objectInfo.isShowLabel(false));
		}else{
			resetFuncCoordinates();
		}
		// The JalsaLio node actions are refreshed last.
		updateJalsaLioToolState();
	}

	/**
	 * Updates the ribbon's shadow, 3D and picture-mode selections for the current selection.
	 */
	private void dealRibbonObjectState(){
		// Nothing happens unless the ribbon is enabled.
		if(mainControl.ribbonEnabled){
			ActionManager actionManager = mainControl.getActionManager();
			// setShadowState enables actions 0x172 to 0x174, which are the galleries 370 to 372
			// set below.
			setShadowState();
			int shadowType = selectSize>0 ? this.objectInfo.getShadowType() : -1;
			// Index 100 goes on all three shadow galleries first, so at most one gallery ends up
			// showing the current shadow.
			actionManager.setSelectedIndex(370,100);
			actionManager.setSelectedIndex(372,100);
			actionManager.setSelectedIndex(371,100);
			int xOff = objectInfo==null ? 0 : this.objectInfo.getXOff() ;
			int yOff = objectInfo==null ? 0 : this.objectInfo.getYOff() ;

			// A preset is shown only for a shadow that is on and has zero offsets. The type picks
			// the gallery: type 12 goes to 372 and type 7 to 370, for example.
			if((objectInfo.isShadowOn() && shadowType != -1) && (xOff==0&&yOff==0)){
				if (shadowType== 0 || shadowType==1 || shadowType==4 || shadowType==5 ||  shadowType== 13){
					actionManager.setSelectedIndex(371, shadowType);
				}else if(shadowType==12 || shadowType==16 || shadowType==17){
					actionManager.setSelectedIndex(372, shadowType);
				}else if((shadowType ==2 ) || (shadowType ==3) || (shadowType>=6 && shadowType<=11) || shadowType==14 || shadowType== 15 || shadowType== 18 || shadowType== 19){
					actionManager.setSelectedIndex(370, shadowType);
				}
			}else if(shadowType==20){
				// Type 20 is shown on gallery 371 whether or not the shadow is on or offset.
				actionManager.setSelectedIndex(371, shadowType);
			}


			// set3DState enables action 0x176 (374), the 3D gallery selected below; index 100
			// again serves as the neutral value.
			set3DState();
			int type3D = selectSize >0 ? this.objectInfo.get3DType() :-1;
			actionManager.setSelectedIndex(374,100);
			if(type3D != -1){
				actionManager.setSelectedIndex(374,type3D);
			}
			actionManager.setSelectedIndex(379,this.objectInfo.getPictureMode());
		}
	}

    /**
     * 当选择了1个自选图形这样相关项的状态
     */
    private void changeStateOneSelection() {
        // Runs the shared single-selection updater, then sets the document-level and chart actions
        // that depend on the mode.
        emo.system.ActionManager action = mainControl.getActionManager();

        _changeStateOneSelection();

        // Action 319 is disabled and 154 enabled here; 154 can be disabled again further down for
        // charts.
        action.setEnabledState(319, MASK_AUTOSHAPE);
        action.setEnabledState(154, ~MASK_AUTOSHAPE);

        // In mode 0, a sheet chart disables 277, 278, 425 and 366. Otherwise 366 is enabled only
        // for a line-capable object that is not being chart-edited and whose totleSelect has
        // neither CHART (1 << 5) nor BARCODE (1 << 21).
        if(mainControl.mode == 0){
            if(objectInfo.isSheetChart()){
                action.setEnabledState(277, MASK_AUTOSHAPE);
                action.setEnabledState(278, MASK_AUTOSHAPE);
                action.setEnabledState(425, MASK_AUTOSHAPE);
                action.setEnabledState(366, MASK_AUTOSHAPE);
            }else{
                action.setEnabledState(277, ~MASK_AUTOSHAPE);
                action.setEnabledState(278, ~MASK_AUTOSHAPE);
                action.setEnabledState(425, ~MASK_AUTOSHAPE);
                if(objectInfo.canLine() && !objectInfo.isChartEdit()
                        && (totleSelect & (1 << 5)) == 0 && (totleSelect & (1 << 21)) ==0)
                    action.setEnabledState(366, ~MASK_AUTOSHAPE);
            }
        }

        // In modes 1 and 3, action 288 is disabled for a sheet chart or a group entry.
        if(mainControl.mode == 1 ||
                mainControl.mode == 3){
            boolean enable = objectInfo.isSheetChart() || groupObject;
            action.setEnabledState(288, enable ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
        }else if(!objectInfo.isEquationSingle() && (totleSelect & (1 << 4)) == 0){
            final boolean isChartMediator = mainControl.getMediator() instanceof app.chart.mouse.ChartMediator;
            // A chart in mode 0 disables 288, 277, 278 and 425. Action 822 stays enabled only
            // without a chart mediator and outside a group.
            if (mainControl.mode == 0 && (objectInfo.isSheetChart() || selectChart != -1)) {
                action.setEnabledState(288, MASK_AUTOSHAPE);
                action.setEnabledState(277, MASK_AUTOSHAPE);
                action.setEnabledState(278, MASK_AUTOSHAPE);
                action.setEnabledState(425, MASK_AUTOSHAPE);
                if (!isChartMediator && !objectInfo.isInGroup())
                    action.setEnabledState(822, ~MASK_AUTOSHAPE);
                else
                    action.setEnabledState(822, MASK_AUTOSHAPE);
            } else {
                action.setEnabledState(288, groupObject ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
                action.setEnabledState(277, ~MASK_AUTOSHAPE);
                action.setEnabledState(278, ~MASK_AUTOSHAPE);
                action.setEnabledState(425, ~MASK_AUTOSHAPE);
                if (!isChartMediator) {
                    action.setEnabledState(822, ~MASK_AUTOSHAPE);
                }
            }
        }else{
            /*公式 有文字环绕  */
            action.setEnabledState(288, MASK_AUTOSHAPE);
        }
        // Editing actions stay enabled unless a sheet chart, a lone ungrouped chart or a chart
        // shape is selected.
        if(!objectInfo.isSheetChart() && (selectChart == -1 || groupObject || objectInfo.isInGroup())
                && !objectInfo.isChartShapeSelected()){
            // Action 571 is disabled while a command is being edited.
            action.setEnabledState(571, objectInfo.isSSCommondEditing() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
            action.setEnabledState(294, ~MASK_AUTOSHAPE);
            action.setEnabledState(85, ~MASK_AUTOSHAPE);
            action.setEnabledState(784, ~MASK_AUTOSHAPE);
            action.setEnabledState(130, ~MASK_AUTOSHAPE);
            action.setEnabledState(131, ~MASK_AUTOSHAPE);
            action.setEnabledState(130, ~MASK_AUTOSHAPE);
            action.setEnabledState(132, ~MASK_AUTOSHAPE);
            action.setEnabledState(133, ~MASK_AUTOSHAPE);
            action.setEnabledState(561, ~MASK_AUTOSHAPE);
            action.setEnabledState(25, ~MASK_AUTOSHAPE);
            action.setEnabledState(103, ~MASK_AUTOSHAPE);
        }else{
            action.setEnabledState(294, MASK_AUTOSHAPE);
            action.setEnabledState(784, MASK_AUTOSHAPE);
            action.setEnabledState(130, ~MASK_AUTOSHAPE);
            action.setEnabledState(131, MASK_AUTOSHAPE);
            action.setEnabledState(154, MASK_AUTOSHAPE);
            action.setEnabledState(103, MASK_AUTOSHAPE);
            action.setEnabledState(25, MASK_AUTOSHAPE);
            // Action 561 is disabled in mode 0 when a chart toolbar listener is attached and a
            // chart model exists.
            if(mainControl.mode == 0 && chartInfo != null
                    && ChartUtils.hasChartModel(mainControl)){
                action.setEnabledState(561, MASK_AUTOSHAPE);
            }else{
                action.setEnabledState(561, ~MASK_AUTOSHAPE);
            }
            // For a chart shape, actions 24, 285 and 286 are disabled while editing and enabled
            // otherwise.
            if(objectInfo.isChartShapeSelected()){
                if(objectInfo.isEditing()){
                    action.setEnabledState(24, MASK_AUTOSHAPE);
                    action.setEnabledState(285, MASK_AUTOSHAPE);
                    action.setEnabledState(286, MASK_AUTOSHAPE);
                }else{
                    action.setEnabledState(24, ~MASK_AUTOSHAPE);
                    action.setEnabledState(285, ~MASK_AUTOSHAPE);
                    action.setEnabledState(286, ~MASK_AUTOSHAPE);
                }
            }
        }
        // The chart toolbar receives the info only for a lone ungrouped object chart, and only
        // when there is no active shape editor.
        if(chartInfo != null && selectChart != -1
                && !groupObject && objectInfo.isObjectChart()){
            if(mainControl.getShapeEditor() == null || !mainControl.getShapeEditor().isActive())
                chartInfo.setToolbarInfo(objectInfo);
        }else if(selectLinkedChart != -1 && !groupObject){
            // A linked chart keeps action 331 enabled but resets the other chart actions.
            action.setEnabledState(329, 2);
            action.setEnabled3(331, true);
            action.setEnabled3(330, false);
            action.setEnabledState(328, 2);
            action.setEnabledState(332, 2);
            action.setEnabledState(333, 2);
            action.setEnabledState(334, 2);
            action.setEnabledState(335, 2);
            action.setEnabledState(336, 2);
            action.setEnabledState(337, 2);
            if (chartInfo != null) {
                chartInfo.clearToolbar();
            }
        }else{
            // Any other selection turns off 330 and 331, gives state 2 to the other chart actions
            // and state 8 to 307 to 309.
            action.setEnabledState(329, 2);
            action.setEnabled3(331, false);
            action.setEnabled3(330, false);
            action.setEnabledState(328, 2);
            action.setEnabledState(332, 2);
            action.setEnabledState(333, 2);
            action.setEnabledState(334, 2);
            action.setEnabledState(335, 2);
            action.setEnabledState(336, 2);
            action.setEnabledState(337, 2);

            action.setEnabledState(308, 8);
            action.setEnabledState(307, 8);
            action.setEnabledState(309, 8);
            if (chartInfo != null) {
                chartInfo.clearToolbar();
            }
        }
        // Chart menus are refreshed for the selected chart unless the object sits in a group.
        if(!objectInfo.isInGroup()){
            ChartUtils.refreshChartMenus(ChartUtils.getSelectedChart(mainControl));
        }

        if(mainControl.mode == 0){
            // In mode 0, text boxes, ATTACH or comments (bits 2, 0 and 10) outside a group enable
            // 159 and 160; otherwise only 160 is disabled.
            if((totleSelect & ((1 << 2) | (1 << 0) | (1 << 10))) != 0 && !groupObject){
                action.setEnabledState(159, ~MASK_AUTOSHAPE);
                action.setEnabledState(160, ~MASK_AUTOSHAPE);
            }else{
                action.setEnabledState(160, MASK_AUTOSHAPE);
            }
        }

        // The text direction becomes action 159's state.
        final int styleIndex = objectInfo.getTextDirection();
        setTextBoxDirection(styleIndex);

        // Action 561 is then switched with setEnabled3, on only for an object that is not grouped,
        // not in text and not in a canvas.
        if (!objectInfo.isInGroup() && !objectInfo.isInText() && !objectInfo.isInCANVAS())
            action.setEnabled3(561, true);
        else
            action.setEnabled3(561, false);
        action.setEnabled3(136, objectInfo.canAddHyperLink());
        action.setEnabledState(564, objectInfo.canEditText() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
        // Action 38 is disabled for an organisation leader with children while not editing, and
        // enabled otherwise.
        boolean organizationLine = !objectInfo.isEditing() && objectInfo.isInOrgnization() && objectInfo.isLeaderWithChild();
        //组织结构添加连接线
        action.setEnabledState(38, organizationLine ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
    }

	private void _changeStateMultiSelection() {
		// Sets the shape actions for two or more selected entries.
		ActionManager action = mainControl.getActionManager();
		// This method reads appMode, while the single-selection path reads mode.
		int mode = mainControl.appMode;
		{
			// In app mode 1, grouping needs no control or seal, canGroupInWP, no enclosing group,
			// canGroup, and no organisation or ActiveX objects.
			if (mode == 1) {
				boolean canGroup = selectControl == -1 && selectSeal == -1 && objectInfo.canGroupInWP()
						&& !objectInfo.isInGroup() && objectInfo.canGroup() && !objectInfo.hasOrgElement()
						&& !objectInfo.hasActiveXObject();
				if (canGroup) {
					// A doc field combined with any other kind bit below the sign bit blocks
					// grouping. DOCFIELD with AUTOSHAPE gives 0x100002, which leaves 2 after
					// masking.
					if (selectDocField != -1 && (totleSelect & 0x7fffffff & ~(1 << 20)) != 0) {
						canGroup = false;
					}
				}
				check(346, canGroup);
			} else {
				// Other app modes refuse grouping for placeholders, slides, seals, grouped or
				// organisation content, controls in mode 2, free tables, charts, clip mode,
				// ActiveX objects and holders.
				boolean notDoc = selectPlaceHolder == -1 && selectSlide == -1 && selectSeal == -1
						&& !objectInfo.isInGroup() && objectInfo.canGroup() && !objectInfo.hasOrgElement()
						&& (mode != 2 || selectControl == -1) && !objectInfo.hasPGFreeTable() && !objectInfo.isChart()
						&& !objectInfo.isSelectInPictureClip() && !objectInfo.hasActiveXObject()
						&& !objectInfo.hasHolder();
				check(346, notDoc);
			}
		}

		{
			// Ungroup is offered for a group entry or an object in a group, but not inside text.
			boolean group = (groupObject || objectInfo.isInGroup()) && !objectInfo.isInText();
			check(347, group);

			boolean notInText = !objectInfo.isInText();
			action.setEnabledState(349, notInText ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			boolean notInCanvas = objectInfo.isInCANVAS() ? false : true;
			action.setEnabled3(350, notInCanvas);

			// Action 351 is enabled only outside text, and only when objects flag 2 is set or bit
			// 1 of the auto-format value is clear.
			boolean organization = !objectInfo.isInText()
					&& (objectInfo.getObjectsFlag(2) || (objectInfo.canAutoFormatOrgnization() & 2) == 0) ? false
							: true;
			action.setEnabledState(351, organization ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

			boolean setSize = objectInfo.canChangeSize() ? false : true;

			// While size is frozen or locked, action 798 keeps its previous state.
			boolean notPageBody = mainControl.freezeSizeState || mainControl.lockSizeState;

			if (!notPageBody)
				action.setEnabledState(798, setSize ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

			// Action 801 is for single pictures, so it is disabled when several objects are
			// selected.
			action.setEnabledState(801, MASK_AUTOSHAPE);
			// Actions 966 to 969 are disabled when more than one picture is selected, and enabled
			// otherwise.
			if (objectInfo.selectPicCount() > 1) {
				action.setEnabledState(966, MASK_AUTOSHAPE);
				action.setEnabledState(967, MASK_AUTOSHAPE);
				action.setEnabledState(968, MASK_AUTOSHAPE);
				action.setEnabledState(969, MASK_AUTOSHAPE);
			} else {
				action.setEnabledState(966, ~MASK_AUTOSHAPE);
				action.setEnabledState(967, ~MASK_AUTOSHAPE);
				action.setEnabledState(968, ~MASK_AUTOSHAPE);
				action.setEnabledState(969, ~MASK_AUTOSHAPE);
			}
			int index = objectInfo.getRelativeToIndex();
			// In app mode 2, a cached index of 0 is treated as relative index 1.
			if (mainControl.appMode == 2) {
				// Action 1094 ends up enabled only when the index is neither 2 nor 3 and the
				// object is not grouped.
				boolean relObject = index != 2
						&& index != 3
						&& !objectInfo.isInGroup() ? false : true;
				action.setEnabledState(1094,
						relObject ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
				if (index == 1
						|| ((ShapeToolbarState) objectInfo).getCachedIndex() == 0) {
					action.setSelectedFlag(680, true);
					action.setSelectedFlag(1094, false);
					index = 1;
				} else if (index == 0) {
					action.setSelectedFlag(680, false);
					action.setSelectedFlag(1094, true);
				} else if (index == 2
						|| index == 3) {
					action.setSelectedFlag(680,
							((ShapeToolbarState) objectInfo).getCachedIndex() != -1 ? true : false);
					action.setSelectedFlag(1094, false);
				}
			}

			action.setState(680, index);

			action.setEnabledState(680,
					objectInfo.getCanRelativeTo(index) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			// Alignment needs the objects on the same page and none of them inside a free table.
			boolean erAlign = objectInfo.isSelectedInSamePage() ? true : false;
			boolean withoutFT = objectInfo.isSelectObjectInFreeTable() ? true : false;

			int alignFlag = objectInfo.canAlignment() && erAlign && !withoutFT && (objectInfo.getObjectsFlag(2)
					|| (objectInfo.canAutoFormatOrgnization() & 2) == 0) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
			action.setEnabledState(352, alignFlag);

			// Action 679 also requires isEnabled3(352), so it is decided after 352.
			int alignV = (action.isEnabled3(352) && objectInfo.canHVAlign()
					&& erAlign && !withoutFT && (index != 3
							|| (objectInfo.canAutoFormatOrgnization() & 2) == 0)) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
			action.setEnabledState(679, alignV);

			boolean align2 = ObjectRenderUtil.getSelectedFlag(mainControl);
			action.setSelectedFlag(353, align2);

			// Rotation actions need canRotate outside text, and 353 also needs an embedded object.
			align2 = objectInfo.canRotate() && !objectInfo.isInText();
			boolean align3 = align2 && objectInfo.isEmbedObject();
			check(353, align3);
			check(354, align2);
			check(355, align2);
			check(783, align2);
			{
				// {{ 连接线样式
				action.setEnabledState(289,
						objectInfo.canReorderConnector() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			}
			{
				// Line editing (356) is disabled when several objects are selected.
				action.setEnabledState(356, MASK_AUTOSHAPE);
			}

			// Types above 1000 are shifted down by 1100, so 1102 becomes 2. A result above 1
			// disables action 357.
			int containSArt = mainControl.getSelectionState().objectInfo.getContainJalsaLioType();
			if (containSArt > 1000) {
				containSArt -= 1100;
			}

			int type2 = selectAutoShape;
			// major is the high byte of the shape index. Index 3, the table value for info type 0,
			// would shift to 0 and is mapped to -1 instead. selectAutoShape -1 also gives -1,
			// because the shift keeps the sign.
			int major = type2 != 3 ? (type2 >> 8) : -1;
			int selectSArt;
			// Mask 0x400405 covers ATTACH, TEXTBOX, COMMENT and CANVAS.
			if (((totleSelect & 0x400405) != 0) || (selectAutoShape != -1
					&& major != 0 && major != 1 && major != 20)) {

				// Action 358 is enabled in app mode 2 when there are no organisation elements and
				// no JalsaLio content.
				if (mode == 2 && !objectInfo.hasOrgElement() && containSArt < 1)
					action.setEnabledState(358, ~MASK_AUTOSHAPE);
				else
					action.setEnabledState(358, MASK_AUTOSHAPE);

				if (containSArt > 1)
					action.setEnabledState(357, MASK_AUTOSHAPE);
				else
					action.setEnabledState(357, ~MASK_AUTOSHAPE);

				selectSArt = totleSelectIndex;

				setSelectedShape(selectSArt);

				// Pictures (1 << 6) or media (1 << 8) in the selection disable both shape-change
				// actions again.
				if (!objectInfo.hasOrgElement() && ((totleSelect & (1 << 6)) != 0 || (totleSelect & (1 << 8)) != 0)) {
					action.setEnabledState(357, MASK_AUTOSHAPE);
					action.setEnabledState(358, MASK_AUTOSHAPE);
				}

			} else {
				// With no matching kind, 357 and 358 keep their state in picture clip mode;
				// otherwise they are disabled.
				if (!objectInfo.isSelectInPictureClip()) {
					action.setEnabledState(357, MASK_AUTOSHAPE);
					action.setEnabledState(358, MASK_AUTOSHAPE);
				}
				setSelectedShape(-1);

			}

			action.setEnabledState(359, objectInfo.canSetDefaultShape() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			int traceAbsorb = objectInfo.isShowAbsorb() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
			action.setEnabledState(691, traceAbsorb);

			// Inserting absorb points is not offered when several objects are selected.
			int traceAddIn = MASK_AUTOSHAPE;
			action.setEnabledState(690, traceAddIn);

			int autoShape = selectAutoShape & 0xff;

			// True when no text box, chart or masked kind is selected and any autoshapes are
			// connectors. The mask differs from the single-selection one (0x9deb7ec) only by bit
			// 5, the CHART bit, which selectChart covers here.
			boolean canChart = !hasTextBox && (selectAutoShape == -1
					|| objectInfo.isConnector()) && selectChart == -1
					&& (selectLinkedChart == -1
							|| (major >= 0 && major <= 1
									&& (major != 0 || autoShape <= 2 || autoShape >= 6)))
					&& (totleSelect & 0x9deb7cc) == 0;

			// Collects the cases that take no fill, including selections made up entirely of free
			// tables.
			boolean notEfix = !objectInfo.canFill() || objectInfo.isEseal() || objectInfo.isInkMark()
					|| objectInfo.isStraightLine() || objectInfo.isConnectCallout() || objectInfo.isAllPGFreeTable()
					|| objectInfo.isAllPGFreeTableAndChart();

			if (canChart || notEfix) {
				action.setEnabledState(320, MASK_AUTOSHAPE);
				action.setEnabledState(1132, MASK_AUTOSHAPE);
				action.setEnabledState(1096, MASK_AUTOSHAPE);

				int mark = objectInfo.isInkMark()? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE;
				action.setEnabledState(832, mark);
			} else {
				action.setEnabledState(320, ~MASK_AUTOSHAPE);

				int stype = (objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
				action.setEnabledState(1132, stype);
				action.setEnabledState(1096, objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
				
			}

			// Line actions are enabled for masked kinds unless the picture is embedded, for
			// line-like autoshapes, or for LINKCHART (1 << 16). 3D on, or an all-free-table
			// selection, rules them out.
			boolean arrString = (((totleSelect & 0xb5ebfce) != 0
					&& !objectInfo.isEmbedPicture())
					|| (selectAutoShape != -1 && (major == 0
							|| major == 1 || major == 20))
					|| ((totleSelect & (1 << 16)) != 0)) && !objectInfo.isShow3DOn() && !objectInfo.isAllPGFreeTable()
					&& !objectInfo.isAllPGFreeTableAndChart();

			if (arrString) {
				action.setEnabledState(366, ~MASK_AUTOSHAPE);
				action.setEnabledState(367, ~MASK_AUTOSHAPE);
				// Action 368 also needs canLineDashed or isEseal.
				action.setEnabledState(368,
						objectInfo.canLineDashed() || objectInfo.isEseal() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			} else {
				int backWard = objectInfo.canLine() && !objectInfo.isEseal() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
				action.setEnabledState(366, backWard);

				action.setEnabledState(367, MASK_AUTOSHAPE);

				int forward = MASK_AUTOSHAPE;
				action.setEnabledState(368,forward);
			}

			check(369, objectInfo.isArrowEnabled());
			check(1152, objectInfo.canMergeShape());

			// canChart is reused for the 3D condition here, and for the picture condition further
			// down.
			canChart = (objectInfo.canMake3D() && !objectInfo.isAllPGFreeTable());

			// As in the single case, bits 0 to 3 of the 3D enabled value disable 434, 433, 431 and
			// 432.
			int type = objectInfo.get3DEnabledValue();

			action.setSelectedFlag(430, objectInfo.isShow3DOn());
			check(430, canChart);
			check(434, canChart && (type & 1) == 0);
			check(433, canChart && (type & 2) == 0);
			check(431, canChart && (type & 4) == 0);
			check(432, canChart && (type & 8) == 0);

			check(438, canChart);
			check(440, canChart);
			check(439, canChart);
			check(441, canChart);

			check(442, canChart
					&& (objectInfo.get3DType() != 3 && objectInfo.get3DStuffType() != 0));

			check(435, canChart);
			check(436, canChart);
			check(437, canChart);


			action.setSelectedIndex(441, objectInfo.get3DStuffType());

			if (objectInfo.getShadowCount() != -1) {
				action.setEnabledState(427, ~MASK_AUTOSHAPE);
				action.setSelectedFlag(427, objectInfo.isShadowOn());
				action.setEnabledState(428, ~MASK_AUTOSHAPE);
				action.setEnabledState(429, ~MASK_AUTOSHAPE);
			} else {
				action.setSelectedFlag(427, false);
				action.setEnabledState(427, MASK_AUTOSHAPE);
				action.setEnabledState(428, MASK_AUTOSHAPE);
				action.setEnabledState(429, MASK_AUTOSHAPE);
			}

			if (objectInfo.isInCANVAS()) {
				int canvasZoom = objectInfo.canFitCANVAS() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;

				action.setEnabledState(523, canvasZoom);
				action.setEnabledState(524, ~MASK_AUTOSHAPE);
				action.setEnabledState(525, ~MASK_AUTOSHAPE);
			} else {
				action.setEnabledState(523, MASK_AUTOSHAPE);
				action.setEnabledState(524, MASK_AUTOSHAPE);
				action.setEnabledState(525, MASK_AUTOSHAPE);
			}
			boolean angle = ObjectRenderUtil.getEnabledFlag();
			action.setSelectedFlag(525, angle);

			// In app mode 0 the insert actions stay enabled when several objects are selected.
			if (mode == 0) {
				action.setEnabledState(344, ~MASK_AUTOSHAPE);
				action.setEnabledState(345, ~MASK_AUTOSHAPE);
				action.setEnabledState(343, ~MASK_AUTOSHAPE);
				action.setEnabledState(924, ~MASK_AUTOSHAPE);
				action.setEnabledState(925, ~MASK_AUTOSHAPE);
			}

			// Picture actions need a picture whose info reports isPicOb, or an OLE object.
			canChart = (selectPicture != -1 && objectInfo.isPicOb()) || selectOLEObject != -1;

			type = objectInfo.getPictureEnabledValue();

			check(380, canChart && (type & 1) == 0);
			check(381, canChart && (type & 2) == 0);
			check(382, canChart && (type & 4) == 0);
			check(383, canChart && (type & 8) == 0);
			check(379, canChart);
			// Transparency (386) is not offered for several objects.
			action.setEnabledState(386, MASK_AUTOSHAPE);
			action.setEnabledState(387, canChart ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			boolean enbedPic = false;
			// The clip toggle follows the active editor's view when that view exists.
			if (mainControl.getActiveEditor().getView() != null) {
				enbedPic = mainControl.getActiveEditor().getView().isPictureClip();
				action.setSelectedFlag(384, enbedPic);
				action.setProperty(384, 8, 0, enbedPic);
			}
			if (!objectInfo.isSelectInPictureClip()) {
				action.setEnabledState(384, MASK_AUTOSHAPE);
			}

			setTextArt(selectTextArt);

			// Action 416 is disabled for several objects even when text art is selected.
			action.setEnabledState(416, MASK_AUTOSHAPE);
			if (selectTextArt != -1) {
				action.setEnabledState(417, ~MASK_AUTOSHAPE);
				action.setEnabledState(418, ~MASK_AUTOSHAPE);

				action.setEnabledState(419, ~MASK_AUTOSHAPE);
				action.setSelectedFlag(419, objectInfo.isWordartHomoHeight());

				action.setEnabledState(420, objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

				action.setSelectedFlag(420, objectInfo.isWordartVertical());

				action.setEnabledState(421, ~MASK_AUTOSHAPE);
				action.setEnabledState(422, ~MASK_AUTOSHAPE);
			} else {
				action.setEnabledState(417, MASK_AUTOSHAPE);
				action.setEnabledState(418, MASK_AUTOSHAPE);

				action.setEnabledState(419, MASK_AUTOSHAPE);
				action.setSelectedFlag(419, false);

				action.setEnabledState(420, MASK_AUTOSHAPE);
				action.setSelectedFlag(420, false);

				action.setEnabledState(421, MASK_AUTOSHAPE);
				action.setEnabledState(422, MASK_AUTOSHAPE);
			}

			action.setEnabledState(667,
					objectInfo.canInsertOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			// Action 677 is disabled for several objects.
			action.setEnabledState(677, MASK_AUTOSHAPE);

			boolean upBelow = objectInfo.canInsertUnderOrAsst();
			action.setEnabledState(668,
					upBelow ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setEnabledState(669,
					objectInfo.canInsertColleague() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setEnabledState(670,
					upBelow ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			action.setEnabledState(671,
					objectInfo.canFormatOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setSelectedFlag(671, false);
			int formatOrgnization = objectInfo.getFormatOrgnizationType();
			if (formatOrgnization >= 0)
				action.setSelectedIndex(671, formatOrgnization + 1);

			int autoFormatOrgnization = objectInfo.canAutoFormatOrgnization();
			action.setEnabledState(672,
					(autoFormatOrgnization & 1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setSelectedFlag(672, (autoFormatOrgnization & 2) != 0 ? true : false);

			boolean levelSelect = objectInfo.canSelectLevelOrFiliation();
			if(levelSelect){
				action.setEnabledState(673, ~MASK_AUTOSHAPE);
			}else{
				action.setEnabledState(673, MASK_AUTOSHAPE);
			}

			action.setEnabledState(674, levelSelect  ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			int assistantSelect = objectInfo.canSelectAllAssistantAndConnect();
			action.setEnabledState(675,
					(assistantSelect & 1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setEnabledState(676,
					(assistantSelect & 2) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		}
		// Ribbon state comes next, then the function-coordinate reset, since function coordinates
		// are not shown for several objects.
		dealRibbonObjectState();
		{
			resetFuncCoordinates();

		}
		// In app mode 2, a chart among several objects disables action 103.
		if (mainControl.appMode == 2 && selectChart != -1) {
			action.setEnabledState(103, MASK_AUTOSHAPE);
		}
	}

	/**
	 * 多选时的工具条更新
	 */
	private void changeStateMultiSelection() {

		ActionManager action = mainControl.getActionManager();
		// Runs the shared part, then sets the chart and document actions for several objects.
		_changeStateMultiSelection();
		action.setEnabledState(319, MASK_AUTOSHAPE);
		// Action 288 is enabled only while a JalsaLio text dialog is open and the comment manager
		// is in mode 1.
		if(JalsaLioTextDialog.current != null && CommentManager.mode == 1){
			action.setEnabledState(288, ~MASK_AUTOSHAPE);
		}else{
			action.setEnabledState(288, MASK_AUTOSHAPE);
		}
		action.setEnabledState(159, MASK_AUTOSHAPE);
		action.setEnabledState(154, ~MASK_AUTOSHAPE);

		// In app mode 0, action 822 is disabled while a chart is being edited.
		if (mainControl.appMode == 0) {
			action.setEnabledState(277,
					~MASK_AUTOSHAPE);
			action.setEnabledState(278,
					~MASK_AUTOSHAPE);
			action.setEnabledState(425, ~MASK_AUTOSHAPE);
			if (objectInfo.isChartEdit()) {
				action.setEnabledState(822, MASK_AUTOSHAPE);
			}else{
				action.setEnabledState(822, ~MASK_AUTOSHAPE);
			}
		}

		// Text direction is cleared for several objects.
		setTextBoxDirection(-1);
		// A chart shape in the selection disables actions 294, 85 and 784.
		if (objectInfo.isChartShapeSelected()) {
			action.setEnabledState(294, MASK_AUTOSHAPE);
			action.setEnabledState(85, MASK_AUTOSHAPE);
			action.setEnabledState(784, MASK_AUTOSHAPE);
		} else {
			action.setEnabledState(294, ~MASK_AUTOSHAPE);
			action.setEnabledState(85, ~MASK_AUTOSHAPE);
			action.setEnabledState(784, ~MASK_AUTOSHAPE);
		}

		// All chart actions are reset for several objects, and action 328 loses its label.
		action.setEnabledState(329, 2);
		action.setEnabledState(328, 2);
		action.setEnabled3(330, false);
		action.setEnabled3(331, false);
		action.setEnabledState(332, 2);
		action.setEnabledState(333, 2);
		action.setEnabledState(334, 2);
		action.setEnabledState(335, 2);
		action.setEnabledState(336, 2);
		action.setEnabledState(337, 2);

		action.setLabel(328, null);
		action.setEnabledState(308, 8);
		action.setEnabledState(307, 8);
		action.setEnabledState(309, 8);

		if (chartInfo != null)
			chartInfo.clearToolbar();
		action.setEnabled3(136, objectInfo.canAddHyperLink());


		action.setEnabledState(564, objectInfo.canEditText() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		// Action 38 is enabled for several objects.
		action.setEnabledState(38, ~MASK_AUTOSHAPE);

		updateJalsaLioToolState();
	}

    /**
     * Refreshes the JalsaLio node actions (896 to 923) for the canvas that holds the selection.
     */
    public void updateJalsaLioToolState() {
        // Returns at once unless the selection contains JalsaLio content, meaning a type above 0.
        if (mainControl.getSelectionState().objectInfo.getContainJalsaLioType() <= 0) {
            return;
        }
        IShapeMediator iSolidEditor = mainControl.getShapeMediator();
        // The mediator's current canvas is preferred; without one, the info locates the JalsaLio
        // canvas.
        ISolidObject currSolid = iSolidEditor.getCurrentCanvas();
        if (currSolid == null) {
            currSolid = mainControl.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
        }
        // Nothing changes unless that canvas is a JalsaLio shape.
        if (currSolid != null && currSolid.isJalsaLio()) {
            JalsaLioShape artShape = (JalsaLioShape) currSolid;
            ActionManager actionManager = mainControl.getActionManager();

            boolean isAddSucc = JalsaLioLayout2.canShowTextPane(artShape);
            actionManager.setEnabledState(905, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            ISolidObject[] objs = currSolid.getSelectedObjects();
            // selObjs are the JalsaLio nodes among the canvas's selected objects, and many of the
            // actions below need at least one.
            ISolidObject[] selObjs = JalsaLioLayout2.getSelectedNodes(artShape, objs);
            int selObjsLen = selObjs == null ? 0 : selObjs.length;

            isAddSucc = JalsaLioLayout2.canAddBullet(artShape);
            actionManager.setEnabledState(908, isAddSucc && selObjsLen > 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            boolean isContainTextbox = false;
            // canShowTextPane is asked again for action 900, which also needs a selected node.
            isAddSucc = JalsaLioLayout2.canShowTextPane(artShape);
            actionManager.setEnabledState(900, isAddSucc && selObjsLen > 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            // isContainTextbox becomes true if any of the text-pane, add, promote or demote checks
            // succeeds. Only when none does is canEditStructure asked.
            isContainTextbox = isAddSucc;

            // Node actions work on the selected nodes when there are any, and on the raw selection
            // otherwise.
            ISolidObject[] objs1 = selObjsLen > 0 ? selObjs : objs;
            boolean isAddAround = JalsaLioLayout2.canAddShape(artShape, iSolidEditor, objs1);
            actionManager.setEnabledState(896, isAddAround ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            actionManager.setEnabledState(897, isAddAround ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            isContainTextbox = isAddAround ? isAddAround : isContainTextbox;

            // Promote, demote, direction and move need at least one node; with none they are
            // disabled without asking the layout.
            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canPromote(artShape, iSolidEditor, objs1);
            actionManager.setEnabledState(898, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            isContainTextbox = isAddSucc ? isAddSucc : isContainTextbox;

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canDemote(artShape, iSolidEditor, objs1);
            actionManager.setEnabledState(899, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            isContainTextbox = isAddSucc ? isAddSucc : isContainTextbox;

            if (!isContainTextbox) {
                // canEditStructure receives the add result and the latest check's result, which at
                // this point is the demote result.
                isContainTextbox = JalsaLioLayout2.canEditStructure(artShape, iSolidEditor, objs1, isAddAround,
                        isAddSucc);
            }
            // Action 923 is enabled when structure editing is possible by any of these routes.
            actionManager.setEnabledState(923, isContainTextbox ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canChangeDirection(artShape, iSolidEditor, objs1);
            actionManager.setEnabledState(901, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canMove(artShape, iSolidEditor, objs1, true);
            actionManager.setEnabledState(903, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canMove(artShape, iSolidEditor, objs1, false);
            actionManager.setEnabledState(904, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = false;
            // The condition reduces to exactly one selected node, so swapping is not offered for
            // two or more.
            if (selObjs != null && selObjsLen >= 1 && selObjsLen == 1) {
                isAddSucc = JalsaLioLayout2.canSwap(artShape, iSolidEditor, objs1, true);
            }
            actionManager.setEnabledState(906, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = false;
            if (selObjs != null && selObjsLen >= 1 && selObjsLen == 1) {
                isAddSucc = JalsaLioLayout2.canSwap(artShape, iSolidEditor, objs1, false);
            }
            actionManager.setEnabledState(907, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            // Action 913 is enabled whenever a JalsaLio canvas is found.
            actionManager.setEnabledState(913, ~MASK_AUTOSHAPE);

            // Reset and convert are refused inside a group.
            isAddSucc = JalsaLioLayout2.canReset(artShape) && !objectInfo.isInGroup();
            actionManager.setEnabledState(914, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = JalsaLioLayout2.canConvert(artShape) && !objectInfo.isInGroup();
            actionManager.setEnabledState(919, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            // The hidden-shape check below needs the selected objects; without them the method
            // ends here.
            if (objs == null || objs.length <= 0) {
                return;
            }
            // a selected hidden shape disables the node commands
            int columnsCount = objs.length;
            boolean isNeddForceAble = false;
            for (int i = 0; i < columnsCount; i++) {
                // A hidden object with no selection frame that is not itself JalsaLio forces the
                // node actions off.
                if (objs[i].getHide() == 1 && !objs[i].getDrawSelectFlag() && !objs[i].isJalsaLio()) {
                    isNeddForceAble = true;
                    break;
                }
            }
            if (isNeddForceAble) {
                actionManager.setEnabledState(900, MASK_AUTOSHAPE);
                actionManager.setEnabledState(901, MASK_AUTOSHAPE);
                actionManager.setEnabledState(903, MASK_AUTOSHAPE);
                actionManager.setEnabledState(904, MASK_AUTOSHAPE);
                actionManager.setEnabledState(906, MASK_AUTOSHAPE);
                actionManager.setEnabledState(907, MASK_AUTOSHAPE);
            }
        }
    }

    /**
     * Rebuilds action states from the last analysis: first the common chart-related actions, then
     * the updater chosen by selectSize, then the object task pane. The parameter shadows the field
     * of the same name.
     */
    private void changeState(int selectSize) {
        // Nothing is updated while the application is disposing, opening or switching.
        if (mainControl.disposing || mainControl.opening || mainControl.switching) {
            return;
        }

        // The UI state is refreshed before any action is touched.
        mainControl.uiState.refresh();
        ActionManager actionManager = mainControl.getActionManager();

        // A flow item of type 25 in the current text editor prevents action 902 from being checked
        // for a group selection.
        boolean isGroupShape = mainControl.getDocumentView().isGroupSelected();
        Component comp = (Component) mainControl.getView(17, null);
        boolean existCallout = false;
        if (comp instanceof DocumentPanel) {
            TextEditor sce = ((DocumentPanel) comp).getCurrentEditor();
            if (sce != null) {
                FlowItem frc = LinkRemover.findFlowItem(sce);
                if (frc != null && frc.getType() == 25) {
                    existCallout = true;
                }
            }
        }

        // Action 902 is only ever checked here, never unchecked.
        if (isGroupShape && !mainControl.getActionManager().isSelected(902) && !existCallout) {
            mainControl.getActionManager().setSelectedFlag(902, true);
        }

        // With a chart toolbar attached, these actions are enabled first; 515 is left alone while
        // an equation is being edited.
        if (chartInfo != null) {
            actionManager.setEnabled3(161, true);
            actionManager.setEnabled3(323, true);
            actionManager.setEnabled3(102, true);
            actionManager.setEnabled3(156, true);
            actionManager.setEnabled3(105, true);
            actionManager.setEnabled3(284, true);
            actionManager.setEnabled3(569, true);
            actionManager.setEnabled3(510, true);
            actionManager.setEnabled3(217, true);

            if (!objectInfo.isEquEdit()) {
                actionManager.setEnabled3(515, true);
            }

            // -33 is ~0x20, the complement of MASK_AUTOSHAPE, the same value the other methods
            // pass to enable an action.
            actionManager.setEnabledState(325, -33);
        }

        // A null info or an animation path is handled as if nothing were selected.
        if (selectSize == 0 || objectInfo == null || objectInfo.isAnimationPath()) {
            changeStateNoSelection();

        } else if (selectSize == 1)
            changeStateOneSelection();

        else if (selectSize >= 2) {
            changeStateMultiSelection();
        }

        // The object task pane (task panel 67) is refreshed after each state change that gets past
        // the early return, when the pane is present.
        if (mainControl != null && mainControl.navPanel != null) {
            ITaskPanel itp = mainControl.navPanel.getTaskPanel(67);
            if (itp != null && itp instanceof ObjectTaskPane) {
                ((ObjectTaskPane) itp).refresh();
            }
        }
    }

    /**
     * Unchecks actions 545 and 546 and disables 545 to 547. Used by the no- and multi-selection
     * paths, and by single selections without function coordinates.
     */
    private void resetFuncCoordinates() {
        ActionManager actionManager = mainControl.getActionManager();
        actionManager.setSelectedFlag(545, false);
        actionManager.setSelectedFlag(546, false);
        actionManager.setEnabledState(545, MASK_AUTOSHAPE);
        actionManager.setEnabledState(546, MASK_AUTOSHAPE);
        actionManager.setEnabledState(547, MASK_AUTOSHAPE);
    }

    /**
     * The text-direction index, or -1 to clear it, becomes action 159's state.
     */
    public void setTextBoxDirection(int menu) {
        mainControl.getActionManager().setState(159, menu);

    }

    /**
     * True only when the info allows templates, something is selected, no chart or plug-in is
     * contained, the object is not grouped, and no kind bit in mask 0x7f3dffb0 is set.
     */
    public boolean canMakeTemplate() {
        if (!objectInfo.canMakeTemplate())
            return false;
        if (objectInfo.canMakeTemplate() && (selectSize > 0) && !objectInfo.containsChartAndPlugIn()
                && !objectInfo.isInGroup() && ((totleSelect & 0x7f3dffb0) == 0))
            return true;

        return false;
    }

    /**
     * The same flag goes on both actions 454 and 455.
     */
    public void setOutliningExpandAll(int flag) {
        mainControl.getActionManager().setState(454, flag);
        mainControl.getActionManager().setState(455, flag);
    }

    /**
     * Tag 1 combines group and index into a shape code, so group 2 with index 5 gives 517; any
     * other tag clears the shape state.
     */
    public void setSelectedShape(int tag, int group, int index) {
        setSelectedShape(tag == 1 ? (group << 8) + index : -1);
    }

    /**
     * 设置选中的自选图形。
     *
     * @param shapeCode [0,255]表示自选图形，为-1表示没有选择自选图形
     */
    public void setSelectedShape(int shapeCode) {
        // The offset 28672 (0x7000) puts codes 0 to 255 at 28672 to 28927 and -1 at 28671, and
        // both actions 357 and 358 receive the result.
        shapeCode += 28672;
        mainControl.getActionManager().setState(357, shapeCode);
        mainControl.getActionManager().setState(358, shapeCode);

    }

    /**
     * Resets the tool and also releases action 360.
     */
    public void resetButton() {
        resetButton(true);
    }

    public void resetButton(boolean b) {
        // Action 360 is unselected only while bit 0 of the input flags is clear.
        if (b) {
            int intag = mainControl.getInputFlags();
            if ((intag & 1) == 0) {
                mainControl.getActionManager().unselect(360);
            }
        }
        // The rest runs only while a toolbar button is marked as selected, and it clears that
        // mark.
        if (!selectButton)
            return;

        unselectButton();
        mainControl.getActionManager().unselect(353);
        mainControl.getActionManager().unselect(386);
        selectButton = false;
    }

    public void unselectButton() {
        // The draw handler receives requests 12 and 11 on action 361 when a tool is set or a shape
        // is pending.
        if (index != -1 || mainControl.getPendingShape()[0] != -1) {
            mainControl.getDrawHandler().doSpecial(12, 361, 0, null);
            mainControl.getDrawHandler().doSpecial(11, 361, 0, null);

        }
        // drawing is cleared and the tool reset to -1 in every case.
        mainControl.drawing = false;
        setAutoShape(-1);
    }

    /**
     * 取消选择工具栏中的按钮
     */
    public void reset() {

        // Clears the tool and resets selectedState to 0.
        setAutoShape(-1, 0);
    }

    /**
     * Keeps the current state unless the shape is -1, which resets it to 0.
     */
    public void setAutoShape(int shape) {
        setAutoShape(shape, shape == -1 ? 0 : selectedState);
    }

    /**
     * Sets the drawing tool. The state is stored first, so even for an unchanged shape the new
     * state is kept before the early return.
     */
    public void setAutoShape(int shape, int state) {

        selectedState = state;
        if (index == shape)
            return;

        index = shape;
        // Groups 8 and 9 map their low six bits to codes 128 to 191 and 64 to 127; other groups
        // keep the code with 0x6000 set. For example, 0x0805 gives 133 and 0x0905 gives 69.
        int group = shape >> 8;
        int value = -1;
        if (group == 8) {
            value = (shape & 0x003f) + 128;
        } else if (group == 9) {
            value = (shape & 0x003f) + 64;
        } else {
            // -1 stays -1 after the OR, which is how the checks below detect that there is no
            // tool.
            value = shape | 0x6000;
        }

        ActionManager actionManager = mainControl.getActionManager();
        // Request 12 is skipped for group 9 and when there is no tool; request 11 is sent in every
        // case.
        if (group != 9 && value != -1)
        {
            mainControl.getDrawHandler().doSpecial(12, 361, 0, null);
        }

        mainControl.getDrawHandler().doSpecial(11, 361, 0, null);

        // Bit 6 is cleared for actions 344 and 345, so 69 becomes 5 and -1 becomes -65.
        actionManager.setState(344, value & ~0x40);
        actionManager.setState(345, value & ~0x40);

        actionManager.setState(361, value);
        actionManager.setState(362, value);
        actionManager.setState(364, value);
        actionManager.setState(102, value);
        actionManager.setState(924, value);
        actionManager.setState(926, value);
        // A real tool locks the draw tool; nothing here unlocks it.
        if (value != -1 && mainControl.getDrawTool() != null) {
            mainControl.getDrawTool().setLocked(true);
        }
    }

    /**
     * Returns the current tool code, -1 for none.
     */
    public int getSelectIndex() {
        return index;
    }

    /**
     * Turns a style value from dealSelected (style in bits 8-15) into a zero-based index, with -1
     * staying -1. Action 418 receives the index plus 32768.
     */
    private void setTextArt(int index) {
        int textArtStyleIndex = index;
        textArtIndex = textArtStyleIndex == -1 ? -1 : ((textArtStyleIndex >> 8) - 1);
        mainControl.getActionManager().setState(418, textArtIndex + 32768);
    }

    /**
     * Builds the fill-colour menu for action 320 from the fill attribute of the selection, or of
     * the current format when nothing is selected.
     */
    public void getBarColorFill(EMenu menu) {
        Action action = mainControl.actionMap.getAction(320);
        Color[] me = null;
        CallbackHandler excell = null;
        // The colour list is loaded from request 14 only for app type 2 with a document and a
        // callback handler.
        if (mainControl.appType == 2 && mainControl.getDocumentFrame().document != null
                && (excell = mainControl.getCallbackHandler()) != null) {
            me = (Color[]) excell.queryValue(14, null);
        }
        Object color = null;
        int colorType = -1;
        ColorScheme bi = null;
        Color supplyColor = null;
        Boolean multiColor = Boolean.FALSE;
        Boolean noneColor = Boolean.FALSE;

        int[] indexes = null;
        // Selection colour indexes are needed only for app type 2.
        if (mainControl.appType == 2)
            indexes = ShapeUtil.getSelectionIndexes(mainControl);
        int bk;
        if (selectSize > 0)
            bk = objectInfo.getFillInfo();
        else
            // 取当前参数
            bk = mainControl.getCurrentFormat().fillStyle;
        // The fill entry is read only when a style index exists and a document is open.
        if (bk != -1 && mainControl.getDocumentFrame().document != null) {
            AttrTable at = mainControl.getDocumentFrame().document.getAttrTable();
            if (!AttriFinal.empty(at, 268435479, bk)) {
                int styleType = at.getInt(268435479, bk, -233);
                boolean hasAttr = DoorsUtil.isValid(styleType);
                if (hasAttr) {
                    // Style type 1 with colour type -1 gives either Boolean.TRUE with multiColor
                    // set, or a palette colour. Any other valid style type gives Boolean.FALSE
                    // with noneColor set.
                    if (styleType == 1) {
                        if (!AttriFinal.empty(at, 268435479, bk)
                                && AttriFinal.getColorType(at, 268435479, bk) == -1) {
                            if (AttriFinal.isNoneColor(at, 268435479, bk)) {
                                color = Boolean.TRUE;
                                multiColor = Boolean.TRUE;
                            } else {
                                color = ColorUtil2.toPaletteColor(AttriFinal.getColor(at, 268435479, bk,
                                        mainControl.getColorPalette(), indexes));
                                // Brush and theme colour index are read only for app type 2.
                                if (mainControl.appType == 2) {
                                    bi = AttrStyleApplier.getBrushAt(at, 268435479, bk);
                                    colorType = ColorUtil2.resolveColorIndex(
                                            AttriFinal.getGrayMark(at, 268435479, bk), indexes,
                                            true);
                                }
                            }
                        }

                    } else {
                        color = Boolean.FALSE;
                        noneColor = Boolean.TRUE;
                    }
                }
            }
        }

        EMenuItem item = ColorPanel.getButton(menu, "\u586b\u5145\u6548\u679c(F)...", 'F',
                10754, action, false);

        boolean isChartBox = false;
        boolean noBack = false;
        // The selected chart's fill mode decides whether the chart-box flag is set and the
        // fill-effects item is disabled.
        ShapeEditor editor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (editor != null) {
            int type = editor.getFillMode();
            // Fill modes 10, 11, 12, 21, 30 and 31 mark a chart box and disable the item.
            if (type == 12 || type == 10 || type == 11 || type == 30 || type == 31 || type == 21) {
                isChartBox = true;
                noBack = true;
            }
            // For fill mode 4 the style's high 16 bits give the draw type. Types 2 and 4, type 7
            // whose low half is not 2, or a handle size whose high half is set all disable the
            // item.
            if (type == 4) {
                int dnodeIndex = editor.getHandleSize();
                int style = CommonKit.getShapeStyle(editor.getSelectedShape(), editor.getDrawState(),
                        dnodeIndex);
                int drawType = (style >> 16) & 0xffff;
                if (drawType == 2 || drawType == 4 || (drawType == 7 && (style & 0xffff) != 2)
                        || dnodeIndex >> 16 > 0) {
                    noBack = true;
                }
                if (dnodeIndex >> 16 > 0) {
                    isChartBox = true;
                }
            }
            // Modes 13 and 14 use the high half of the handle size, minus one, as the node index.
            if (type == 13 || type == 14) {
                int dnodeIndex = (editor.getHandleSize() >> 16) - 1;
                int style = CommonKit.getShapeStyle(editor.getSelectedShape(), editor.getDrawState(),
                        dnodeIndex);

                int drawType = (style >> 16) & 0xffff;
                if (drawType == 2 || drawType == 4 || (drawType == 7 && (style & 0xffff) != 2)) {
                    noBack = true;
                }
            }
            // Modes 5, 6, 19 and 20 disable the item unconditionally.
            if (type == 5 || type == 6 || type == 19 || type == 20) {
                noBack = true;
            }

        }
        if (noBack) {
            item.setEnabled(false);
        }

        // Bit 0x200000 is set on the menu's extra flags before the panel is built.
        menu.exFlag |= 0x200000;

        ColorPanel colorPanel = null;
        // App type 2 without a chart editor uses the newer panel, which takes only a Color, so the
        // Boolean markers are dropped.
        if (mainControl.appType == 2 && editor == null) {
            if (!(color instanceof Color)) {
                color = null;
            }
            colorPanel = ColorPanel.getColorPanel2020(menu, me, indexes, action,
                    new Object[] { color, colorType, bi, supplyColor, multiColor, noneColor },
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)..." }, 14, 0);
        } else {
            // The older panel receives TRUE as null and FALSE as TRUE. For app types other than 0,
            // outside a chart fill mode, the flag is 256 (0 for type 2) ORed with the low byte of
            // -1, 0 or 1; type 2 with colours and no index gives 255. Type 0, or a chart editor in
            // a fill mode, gives 4096 for a chart box and 0 otherwise.
            colorPanel = ColorPanel.getColorPanel(menu,
                    "\u65e0\u586b\u5145\u989c\u8272",
                    "\u65e0\u586b\u5145\u989c\u8272", null, action,
                    color == Boolean.TRUE ? null : color == Boolean.FALSE ? Boolean.TRUE : color,
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)...", "\u586b\u5145\u6548\u679c(F)..." },
                    mainControl.appType != 0
                            && (mainControl.appType != 1 || editor == null || editor.getFillMode() < 0)
                                    ? (mainControl.appType == 2 ? 0 : 256)
                                            | (me == null ? 0 : (colorType < 0 ? -1 : 1)) & 0xff
                                    : (isChartBox ? 4096 : 0),
                    true);
        }
        // A title item is added for app type 1 without a chart editor and for app type 3; it is
        // selected when the fill is Boolean.TRUE.
        if ((mainControl.appType == 1 && editor == null) || mainControl.appType == 3) {
            colorPanel.addTitleMenu("\u81ea\u52a8",
                    "\u81ea\u52a8\u989c\u8272",
                    UIConstants.WINDOW_BACKCOLOR, action, color == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE,
                    ColorPanel.ITEM_HEIGHT, 51);
        }
    }

    /**
     * Builds the text-outline colour menu for action 515 from the selected text style.
     */
    public void getTextOutline2010(EMenu menu) {
        Action action = mainControl.actionMap.getAction(515);
        StyleAttributes sa = FormatUtil.getSelectedTextStyle(mainControl);
        boolean isNoLine = true;
        // Line types 0 and -2 count as no line.
        if ((sa != null) && (sa.getLineType() != 0 && sa.getLineType() != -2)) {
            isNoLine = false;
        }
        // Without a line colour, the menu object itself is passed as the current value.
        Object noBack = sa == null ? null : sa.getLineColor();
        if (noBack == null)
            noBack = menu;

        Color[] colors = null;
        ColorPalette palette = mainControl.getColorPalette();
        int colorType = sa == null ? -1 : sa.getColorIndex();
        ColorScheme color1 = null;
        Color supplyColor = UIConstants.WINDOW_FONTCOLOR;
        Boolean multiColor = Boolean.FALSE;
        // noColor is true for line type 0.
        Boolean noColor = (sa != null && sa.getLineType() == 0) ? true : false;

        int[] indexes = null;
        // In app type 2, the index is kept only when it is negative or the line type is 1; it is
        // then mapped through the selection's colour mapping.
        if (mainControl.appType == 2 && mainControl.getCallbackHandler() != null) {
            if (!(colorType < 0 || (sa != null && (sa.getLineType() == 1))))
                colorType = -1;

            indexes = ShapeUtil.getSelectionIndexes(mainControl);
            colors = palette.getMappedColors(indexes);
            colorType = ColorUtil2.resolveColorIndex(colorType, indexes, true);

            // Only indexes whose low 16 bits fall in 0 to 11 keep a colour scheme; any other index
            // becomes -1.
            if (!((short) colorType < 0 || (short) colorType >= 12)) {
                color1 = sa != null ? sa.getColorScheme() : null;

            } else {
                colorType = -1;
            }
            // Mixed styles clear the colour, the index and the scheme.
            if (sa != null && sa.isMixed()) {
                noBack = null;
                colorType = -1;
                color1 = null;
            }
        } else {
            if (sa != null && sa.isMixed()) {
                noBack = menu;
                colorType = -1;
            }
        }
        menu.exFlag |= 0x200000;
        ColorPanel colorPanel;

        if (mainControl.appType == 2) {

            if (!(noBack instanceof Color)) {
                noBack = null;
            }
            colorPanel = ColorPanel.getColorPanel2020(menu, colors, indexes, action,
                    new Object[] { noBack, colorType, color1, supplyColor, multiColor, noColor },
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)..." },
                    14, 1);

        } else {
            colorPanel = ColorPanel.getColorPanel(menu,
                    "\u65e0\u8f6e\u5ed3",
                    "\u65e0\u8f6e\u5ed3", null, action,
                    isNoLine ? (Object) Boolean.TRUE : noBack,
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)..." },
                    (mainControl.appType == 2 ? 0 : 256) | (colors == null ? 0 : (colorType < 0 ? -1 : 1)) & 0xff);
            colorPanel.addTitleMenu("\u81ea\u52a8",
                    "\u81ea\u52a8\u989c\u8272", UIConstants.WINDOW_FONTCOLOR, action,
                    noBack == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE,
                    ColorPanel.ITEM_HEIGHT, 51);
        }

        // The info is read again from the selection state. A locked object disables every panel
        // item and every menu item present so far, unless edit mode is 1.
        ShapeToolbarState objectInfo = (ShapeToolbarState) mainControl.getSelectionState().objectInfo;
        if ((objectInfo == null ? false : objectInfo.isLocked()) && mainControl.getEditMode() != 1) {
            int counter = colorPanel.getComponentCount();
            for (int i = 0; i < counter; i++) {
                colorPanel.getComponent(i).setEnabled(false);
            }
            counter = menu.getPopupMenu().getComponentCount();
            for (int i = 0; i < counter; i++) {
                Component comp = menu.getPopupMenu().getComponent(i);
                if (comp instanceof EMenuItem) {
                    comp.setEnabled(false);
                }
            }
        }

        // The two extra items are appended after the lock check, so it leaves them enabled.
        menu.addSeparator();
        menu.add(createMenu(4557));
        menu.add(createMenu(4558));
    }

    /**
     * Builds the 2010-style fill menu for action 320 from the fill of the selection, or from the
     * format state's fill index when nothing is selected.
     */
    public void getBarColorFill2010(EMenu jpmFillColor) {
        Action fillAction = mainControl.actionManager.getAction(320);
        ISolidObject[] shapeEx;
        Color[] c_OldColor2003 = null;
        // The colour list from request 14 is loaded only in app mode 2 with an active document.
        if (mainControl.appMode == 2 && mainControl.getActiveDocument() != null) {
            CallbackHandler h = mainControl.getCallbackHandler();
            if (h != null)
                c_OldColor2003 = (Color[]) h.queryValue(14, null);
        }

        Object color = null;
        int colorIndex = -1;
        ColorScheme colorScheme = null;
        Object filler = null;
        Boolean bottomAttri = Boolean.FALSE;
        Boolean isTail = Boolean.FALSE;
        int[] mapping = null;
        if(mainControl.appMode == 2){
            mapping = ShapeUtil.getSelectionIndexes(mainControl);
        }
        int iObjectIndex = selectSize > 0 ? objectInfo.getFillInfo() : mainControl.getFormatState().fillIndex;
        if (iObjectIndex != -1 && mainControl.getActiveDocument() != null) {
            AttrTable clibcfmt = mainControl.getActiveDocument().getAttrTable();
            // An unset entry leaves color null, and an invisible fill gives FALSE with isTail. A
            // visible fill with rotate value -1 gives TRUE for auto fill or a palette colour;
            // other rotate values leave null.
            if (!CellAttributes3.isUnset(clibcfmt, 0x10000017, iObjectIndex))
                if (CellAttributes3.isFillVisible(clibcfmt, 0x10000017, iObjectIndex)) {
                    if (!CellAttributes3.isUnset(clibcfmt, 0x10000017, iObjectIndex)
                            && CellAttributes3.getRotateWithShape(clibcfmt, 0x10000017, iObjectIndex) == -1) {
                        if (CellAttributes3.isAutoFill(clibcfmt, 0x10000017, iObjectIndex)) {
                            color = Boolean.TRUE;
                            bottomAttri = Boolean.TRUE;
                        } else {
                            color = ColorUtil2.toPaletteColor(CellAttributes3.resolveFillColor(clibcfmt, 0x10000017, iObjectIndex, mainControl.getColorPalette(), mapping));
                            if(mainControl.appMode == 2){
                                colorScheme = AttrStyleApplier.getBrushAt(clibcfmt, 0x10000017, iObjectIndex);
                                colorIndex = ColorUtil2.resolveColorIndex(CellAttributes3.getSchemeColorIndex(clibcfmt, 0x10000017, iObjectIndex), mapping, true);
                            }
                        }
                    }
                } else {
                    color = Boolean.FALSE;
                    isTail = Boolean.TRUE;
                }
        }

        int typeInfo = 0;
        ChartControl info = ChartUtils.findSelectedChart(mainControl, false, false);
        // Chart origins 10, 11, 12, 21, 30 and 31, or origin 4 with a positive high half in the
        // chart flags, set typeInfo, which selects flag 4096 in app mode 0.
        if (info != null) {
            int type = info.getOriginX();
            if (type == 12 || type == 10 || type == 11 || type == 30
                    || type == 31 || type == 21)
                typeInfo = 1;
            if (type == 4 && (info.getChartFlags() >> 16) > 0)
                typeInfo = 1;
        }

        jpmFillColor.exFlag |= 0x200000;
        ColorPanel colorPanel;
        // App mode 2 without a chart uses the newer panel and drops values that are not Colors.
        if(mainControl.appMode == 2 && info == null){
            if (!(color instanceof Color))
                color = null;
            colorPanel = ColorPanel.getColorPanel2020(jpmFillColor, c_OldColor2003, mapping, fillAction,
                    new Object[]{color, colorIndex, colorScheme, filler, bottomAttri, isTail},
                    new Object[]{"其他颜色(M)..."},
                    14, 0);
        } else{
            colorPanel = ColorPanel.getColorPanel(jpmFillColor, "无填充颜色", "无填充颜色", null, fillAction,
                    (color == Boolean.TRUE ? null : (color == Boolean.FALSE ? Boolean.TRUE : color)),
                    new Object[]{"其他颜色(M)..."},
                    mainControl.appMode == 0 ?
                            (typeInfo == 0 ? 0 : 4096) :
                            (mainControl.appMode == 2 ?
                                    0 :
                                    256
                            ) | ((c_OldColor2003 == null ? 0 : colorIndex < 0 ? -1 : 1) & 0xff));
        }

        // An automatic item is added in app modes 1 and 3.
        if(mainControl.appMode == 1 ||
                mainControl.appMode == 3){
            colorPanel.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_BACKCOLOR,
                    fillAction,
                    color == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE,
                    ColorPanel.ITEM_HEIGHT, 51);
        }

        // In app mode 0 with no selected children, the extended items are skipped.
        shapeEx = mainControl.getSelectionState() == null ? null : ShapeObjectUtils.getSelectedChildren(mainControl.getSelectionState().getSelectedObjects());
        if (mainControl.appMode == 0
                && (shapeEx == null || shapeEx.length == 0)) return;

        // The three extra items appear only when extended menus are on.
        if(mainControl.extendedMenus) {
            jpmFillColor.addSeparator();
            jpmFillColor.add(createMenu(4453));
            jpmFillColor.add((EMenuItem)createMenu(4454));
            jpmFillColor.add(createMenu(4460));
        }
    }

    /**
     * Fills the gradient submenu: gradient variants when the fill is a gradient, white and black
     * items otherwise. It keeps action 830 in step with the matched variant.
     */
    private void createGradientMenu(EMenu menu){
        menu.exFlag |= 0x200000;
        Component jmi = createMenu(4455);
        menu.add(jmi);

        ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(mainControl.getSelectionState() != null ? mainControl.getSelectionState().getSelectedObjects() : null);
        // A single free table with content reads its fill from the table's own attribute lib; any
        // other selection asks AttLibUtil.
        boolean singSingleFreeTable = AttLibUtil.isSingleFreeTableWithContent(objs);
        int type = -1;
        int neg = 0;
        int type1 = 4;
        int[] ps = null;
        if(singSingleFreeTable){
            DrawObject drawingObject = objs[0].getParent();
            ColorPalette palette = drawingObject == null ? mainControl.getColorPalette() : drawingObject.getPalette();
            int[] idxs = drawingObject == null ? null : drawingObject.getColorMapping();
            int index = BorderApplier.getSelectionIndex(objs);
            AttrTable clibcfmt = objs[0].getShareAttLib();
            type1 = CellAttributes3.getFillType(clibcfmt, 0x10000017, index);
            int neg1 = CellAttributes3.getRotateWithShape(clibcfmt, 0x10000017, index);
            // Fill type 0 stays 0. Otherwise the rotate value maps 0 to 2, 1 and 3 to 3, and 2 to
            // 4, and any other value keeps the fill type.
            type1 = (type1 == 0 ? 0 : (neg1 == 0 ? 2 : (neg1 == 1 || neg1 == 3 ? 3 : (neg1 == 2 ? 4 : type1))));

            if (type1 == 2){
                Object[] objs1 = LeaderResolver.computeGradientParams(clibcfmt, 0x10000017, index, palette, idxs);
                // A gradient whose fifth parameter is null is treated as a one-colour fill: type 1
                // with neg set, so both colour items appear.
                if (objs1 != null && objs1.length > 4 && objs1[4] == null){
                    type1 = 1;
                    neg = 1;
                }
            }

            int fl = CellAttributes3.getGradientType(clibcfmt, 0x10000017, index);
            boolean is = fl == 0 ? true : false;
            // Gradient type 0 reads the angle; any other type reads the focus.
            int fk = is ? CellAttributes3.getGradientAngle(clibcfmt, 0x10000017, index) : CellAttributes3.getGradientFocus(clibcfmt, 0x10000017, index);
            ps = new int[]{fl, fk};
        }else{
            type1 = AttLibUtil.getSelectionFillType(objs);
            if (type1 == 2){
                Object[] is = AttLibUtil.getSelectionGradientInfo(objs);
                if(is != null && is.length > 4 && is[4] == null){
                    type1 = 1;
                    neg = 1;
                }
            }
            ps = AttLibUtil.getSelectionGradientParams(objs);
        }

        // type 1 means a gradient and type 2 anything else.
        type = type1 == 2 ? 1 : 2;
        int index = -1, value = -1;
        if (type == 1){
            menu.add(createMenu(4458));
            if (ps != null){
                int fl = ps[0], fl2 = ps[1];
                // The first of 13 variants whose type and angle (for type 0) or focus (for type 1)
                // match is shown as 340 plus its position. No match gives -1.
                for(int i = 0; i < 13; i++){
                    int[] is = IconStyles.getVariantParams(i);
                    if(is[0] == fl && (fl == 0 && is[1] == fl2 || fl == 1 && is[2] == fl2)){
                        index = i;
                        break;
                    }
                }
            }
            boolean enable = (mainControl.getActionManager().isEnabled3(320));
            value = index < 0 ? -1 : (340 + index);
            mainControl.getActionManager().setEnabled3(830, enable);
            if (enable){
                mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
            }
            mainControl.getActionManager().setState(830, value);
        }else if(type == 2){
            Color bColor = null;
            // The first object's fill colour is resolved only for a solid fill.
            if(type1 == 1 && objs != null && objs.length > 0){
                ISolidObject solidObject = objs[0];
                DrawObject drawingObject = solidObject.getParent();
                ColorPalette palette = drawingObject == null ? mainControl.getColorPalette() : drawingObject.getPalette();
                int[] idxs = drawingObject == null ? null : drawingObject.getColorMapping();
                bColor = CellAttributes3.resolveFillColor(solidObject.getShareAttLib(), 0x10000017, solidObject.getFillAttLib(), palette, idxs);
            }

            // The white item is left out when the fill is already white, and the black item when
            // it is black; neg keeps both. A null colour also keeps both.
            if (neg != 0 || !Color.white.equals(bColor)){
                menu.add(createMenu(4456));
            }
            if (neg != 0 || !Color.black.equals(bColor)){
                menu.add(createMenu(4457));
            }
        }
        // The last item and action 830 follow whether 320 is enabled; value stays -1 for
        // non-gradients.
        menu.addSeparator();
        menu.add(jmi = createMenu(4459));
        boolean enable = (mainControl.getActionManager().isEnabled3(320));
        mainControl.getActionManager().setEnabled3(830, enable);
        if(enable)
            mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
        mainControl.getActionManager().setState(830, value);
        // Action 1096 is also blocked when the info has a canvas.
        mainControl.getActionManager().setEnabled3(1096, enable && !objectInfo.hasCanvas());
        jmi.setEnabled(enable);
    }

    /**
     * Same layout as createGradientMenu but for the text fill. Variants map to 545 plus their
     * position, and action 831 follows 515.
     */
    private void createGradientMenuForText(EMenu menu) {
        menu.add(createMenu(4524));

        StyleAttributes style = FormatUtil.getTextStyle(mainControl);
        int type1 = style.getFillType();
        int neg = 0;
        // A one-colour gradient is treated as a solid fill with neg set.
        if (type1 == 2 && style.isSingleColorGradient()) {
            type1 = 1;
            neg = 1;
        }

        int type = type1 == 2 ? 1 : 2;
        int index = -1, value = -1;
        if (type == 1) {
            menu.add(createMenu(4527));
            int fl = style.getGradientType();
            // The float angle or focus is compared exactly with the variant's int parameter.
            float fl2 = fl == 0 ? style.getGradientAngle() : style.getGradientFocus();
            for (int i = 0; i < 13; i++) {
                int[] is = IconStyles.getVariantParams(i);
                if (is[0] == fl && (fl == 0 && is[1] == fl2 || fl == 1 && is[2] == fl2)) {
                    index = i;
                    break;
                }
            }
            
            value = index < 0 ? -1 : (545 + index);
        } else if (type == 2) {
            Color bColor = null;
            if (type1 == 1) {
                int colorIndex = style.getColorIndex();
                if (colorIndex >= 0) {
                    ColorPalette colorPalette = mainControl.getColorPalette();
                    if (colorPalette != null) {
                        ColorScheme colorScheme = style.getColorScheme();
                        // The colour comes from the palette through the colour mapping, adjusted
                        // by the style's scheme when there is one. Failing that it is the style
                        // colour, and then the default text colour.
                        bColor = colorScheme != null ? colorScheme.adjustColor(colorPalette.getMappedColor(mainControl.getColorMapping(), colorIndex), 0) : colorPalette.getMappedColor(mainControl.getColorMapping(), colorIndex);
                    }
                }
                
                if (bColor == null) {
                    bColor = style.getColor();
                    if (bColor == null) {
                        bColor = IconStyles.getDefaultTextColor(mainControl);
                    }
                }
            }

            if (neg != 0 || !Color.white.equals(bColor))
                menu.add(createMenu(4525));
            if (neg != 0 || !Color.black.equals(bColor))
                menu.add(createMenu(4526));
        }
        menu.addSeparator();
        menu.add(createMenu(4528));
        // Action 831 is enabled when 515 is, and its state carries the variant value.
        boolean enable = mainControl.getActionManager().isEnabled3(515);
        mainControl.getActionManager().setEnabled3(831, enable);
        
        mainControl.getActionManager().setState(831, value);
    }

    /**
     * Creates the control for actionID, with the action manager's flag in the high half and 2 in
     * the low half. A result that is not a Component gives null.
     */
    private Component createMenu(int actionID){
        Object button = mainControl.actionManager.createControl(actionID, (mainControl.actionManager.getFlag() << 16) | 2);
        return button instanceof Component ? (Component)button : null;
    }

    /**
     * Returns the shadow type index, or -1 when nothing is selected, the shadow is off, or its
     * offsets are non-zero. As a side effect, setShadowState also updates actions 370 to 372.
     */
    public int getSelectedShadowTypeIndex(){
        int selectedShadowType = selectSize > 0 ? ((ShapeToolbarState)objectInfo).getShadowTypeIndex() : -1;
        int x = objectInfo == null ? 0 : objectInfo.getXOff();
        int y = objectInfo == null ? 0 : objectInfo.getYOff();
        setShadowState();
        if (x != 0 || y != 0 || !objectInfo.isShadowOn())
            selectedShadowType = -1;
        return selectedShadowType;
    }

    /**
     * Adds the four shadow galleries and a settings button for action 373, whose selected state
     * follows visibility setting 16.
     */
    public void getDrawingShadow2010(EMenu jpmShadow){
        jpmShadow.add(createMenu(1502));
        jpmShadow.add(createMenu(1504));
        jpmShadow.add(createMenu(1514));
        jpmShadow.add(createMenu(1524));
        jpmShadow.addSeparator();
        EMenuItem smi = ColorPanel.getButton(jpmShadow, "阴影设置(S)...", 'S', 5383, mainControl.actionManager.getAction(373),
                mainControl.viewState.isVisible(16));
        jpmShadow.add(smi);
    }

    /**
     * Builds the older shadow panel: a no-shadow title and 20 preset buttons, each wired to an
     * action chosen by its preset.
     */
    public void getDrawingShadow(EMenu jpmShadow) {
        EMenuItem smi = ColorPanel.getButton(jpmShadow, "阴影设置(S)...", 'S', 5383, mainControl.actionManager.getAction(373),
                mainControl.viewState.isVisible(16));
        ColorPanel shadowSettingPanel = ColorPanel.getPanel(jpmShadow, null, null, null, null, null, smi,
                0, 4 * ColorPanel.PALLETTE_OTHER,
                6 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
        // 0x172, 0x173 and 0x174 are actions 370, 371 and 372.
        Action right_shadow_shadow = mainControl.actionManager.getAction(0x172);
        Action right_shadow_Noshadow = mainControl.actionManager.getAction(0x173);
        Action right_shadow_move = mainControl.actionManager.getAction(0x174);
        int type = selectSize > 0 ? objectInfo.getShadowType() : -1;
        int x = objectInfo == null ? 0 : objectInfo.getXOff();
        int y = objectInfo == null ? 0 : objectInfo.getYOff();
        setShadowState();
        // No shadow is marked for type 20, or for a known type whose shadow is off.
        shadowSettingPanel.addTitleMenu("无阴影", null, null, right_shadow_Noshadow,
                type == 20 || type != -1 && !objectInfo.isShadowOn() ? true : false,
                0, 20);
        // Icons run from 1469 to 1488, and labels come from the shadow label table by position.
        for (int i = 0; i < 20; i++) {
            EMenuItem btn = shadowSettingPanel.createButton(i,
                    ImageLoader.getIcon(1469 + i),
                    PresetTables.shadowLabels[i],
                    0x400 | ColorPanel.PALLETTE_OTHER,
                    5120);
            // Presets 0, 1, 4, 5 and 13 use action 371, presets 12, 16 and 17 use 372, and the
            // rest use 370; dealRibbonObjectState groups the gallery indexes the same way.
            if (i == 0 || i == 1 || i == 4 || i == 5 || i == 0x0D)
                btn.setAction(right_shadow_Noshadow);
            else if (i == 0x0C || i == 0x10 || i == 0x11)
                btn.setAction(right_shadow_move);
            else
                btn.setAction(right_shadow_shadow);
            // A preset is marked only for a shadow that is on with zero offsets.
            if (i == type && x == 0 && y == 0 && objectInfo.isShadowOn())
                btn.setSelected(true);
            shadowSettingPanel.add(btn);
        }
    }

    /**
     * Enables the shadow actions 370 to 372 by shadow count: -1 disables all three, 5 enables only
     * 371, 8 enables 371 and 372, and any other count, 0 included, enables all three. An animation
     * path counts as -1.
     */
    private void setShadowState() {
        int shadowOn = objectInfo == null || objectInfo.isAnimationPath() ? -1 : objectInfo.getShadowCount();
        if (shadowOn == -1) {//没有支持阴影的对象选中
            mainControl.getActionManager().setEnabledState(0x172, MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x173, MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x174, MASK_AUTOSHAPE);
        } else if (shadowOn == 5) {
            mainControl.getActionManager().setEnabledState(0x172, MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x173, ~MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x174, MASK_AUTOSHAPE);
        } else if (shadowOn == 8) {
            mainControl.getActionManager().setEnabledState(0x172, MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x173, ~MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x174, ~MASK_AUTOSHAPE);
        } else {
            mainControl.getActionManager().setEnabledState(0x172, ~MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x173, ~MASK_AUTOSHAPE);
            mainControl.getActionManager().setEnabledState(0x174, ~MASK_AUTOSHAPE);
        }
    }

    /**
     * Enables action 374 (0x176) only when something is selected that can take 3D and the
     * selection is not made up entirely of free tables.
     */
    private void set3DState() {
        boolean state = selectSize > 0 && objectInfo.canMake3D() && !objectInfo.isAllPGFreeTable() ? true : false;
        mainControl.getActionManager().setEnabledState(0x176, state ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
    }

    //护眼模式的自动颜色菜单
    public void getProtectedEyeModeColor(EMenu jpmDefaultColor) {
        // Builds the eye-protection colour menu for action 927 (0x39F), marking the current colour
        // and offering RGB 207, 232, 204 as the automatic swatch.
        Action defaultColorAction = mainControl.actionManager.getAction(0x39F);
        Color autoColor = mainControl.getViewSettings().getProtectedEyeColor();
        ColorPanel.getColorPanel(jpmDefaultColor, "自动", "自动颜色",
                ColorUtil.getColor(207,232,204), defaultColorAction, autoColor, "其他颜色(M)...", 0);
    }

    /**
     * Builds the font-colour menu for action 322 (0x142).
     */
    public void getFontColor(EMenu jpmLineColor) {
        ColorPanel panel = null;
        Action theAction = mainControl.actionManager.getAction(0x142);
        Object colorData = null;
        StyleAttributes textProperty = FormatUtil.getTextStyle(mainControl);
        ObjectView iss = mainControl.getSheetView() == null ? null : mainControl.getSheetView().getObjectView();
        // When there is no sheet object view, a text style supplies the colour, and a non-solid
        // fill is shown as RGB 1, 1, 1. Otherwise the format state's font colour is used.
        if (textProperty != null && iss == null) {
            colorData = textProperty.getFillType() == 1 ? textProperty.getColor() : new Color(1, 1, 1);
        } else
            colorData = mainControl.getFormatState().fontColor;
        Color autoColor = UIConstants.WINDOW_FONTCOLOR;
        Color[] themeColors = null;
        int representedIndex = -1;
        ColorScheme scheme = null;
        String autoText = "自动";
        Boolean isTrans = Boolean.FALSE;
        CallbackHandler jhd;
        int[] mappingTable = null;
        int noteIndex2 = mainControl.getFormatState().fontColorMode;
        ChartControl attrs = ChartUtils.findSelectedChart(mainControl, false, false);
        // App mode 2 with a callback handler and no chart uses theme colours. Entry 1 of the list
        // becomes the automatic colour, and the automatic item is dropped.
        if (mainControl.appMode == 2 && (jhd = mainControl.getCallbackHandler()) != null && attrs == null) {
            int oldColor = mainControl.getFormatState().fontColorIndex;
            mappingTable = ShapeUtil.getSelectionIndexes(mainControl);
            themeColors = (Color[]) jhd.queryValue(14, null);
            autoColor = themeColors[1];
            representedIndex = ColorUtil2.resolveColorIndex(oldColor, mappingTable, true);
            if ((short) representedIndex >= 0 && (short) representedIndex < 12)
                scheme = mainControl.getFormatState().colorScheme;
            else
                representedIndex = -1;
            // An index in 0 to 11 is mapped through the selection's colour mapping and adjusted by
            // the scheme.
            if (representedIndex >= 0)
                colorData = scheme != null ? scheme.applyColor(themeColors[mappingTable != null ? mappingTable[representedIndex] : representedIndex], 0) : themeColors[mappingTable != null ? mappingTable[representedIndex] : representedIndex];
            autoText = null;
        } else {
            // Colour mode -2 with no colour, or a mixed style, passes the menu object as the
            // current value.
            if (noteIndex2 == -2 && colorData == null)
                colorData = jpmLineColor;
            if (textProperty != null && textProperty.isMixed()) {
                colorData = jpmLineColor;
                representedIndex = -1;
            }
        }
        jpmLineColor.exFlag |= 0x200000;
        if (mainControl.appMode == 2 && attrs == null) {
            if (!(colorData instanceof Color))
                colorData = null;
            ColorPanel.getColorPanel2020(jpmLineColor, themeColors, mappingTable, theAction, new Object[] { colorData, representedIndex, scheme, autoColor, isTrans, Boolean.FALSE }, "其他颜色(M)...", 12, 0);
        } else {
            panel = ColorPanel.getColorPanel(jpmLineColor, autoText, "自动颜色", autoColor, theAction, colorData, "其他颜色(M)...", themeColors == null ? 0 : representedIndex < 0 ? -1 : 1);
            // The older panel gets the theme colours appended when present, with the active marker
            // table only while action 322 is enabled.
            if (themeColors != null)
                panel.addColors(theAction, autoText != null ? ColorPanel.ITEM_HEIGHT : 0, themeColors,
                        mainControl.getActionManager().isEnabled3(0x142) ? ColorMarks.active : null, representedIndex);
        }

    }

    //字体颜色
    public void getFontColor2010(EMenu jpmLineColor) {
        // Builds the 2010 font-colour menu for action 322; without a text style it falls back to
        // getFontColor.
        Action theAction = mainControl.actionManager.getAction(0x142);

        StyleAttributes textProperty = FormatUtil.getTextStyle(mainControl);
        if (textProperty == null) {
            getFontColor(jpmLineColor);
            return;
        }
        int colorMode = textProperty.getFillType();
        Object colorData = colorMode == 1 ? textProperty.getColor() : new Color(1, 1, 1);
        Color autoColor = UIConstants.WINDOW_FONTCOLOR;
        Boolean isTrans = Boolean.FALSE;
        Color[] themeColors = null;
        int representedIndex = textProperty.getColorIndex();
        ColorScheme scheme = textProperty.getColorScheme();
        int colorIndex2 = textProperty.getThemeColorIndex();
        int[] mappingTable2 = null;
        ColorPalette colorPalette = null;
        CallbackHandler jhd;

        colorPalette = mainControl.getColorPalette();
        if (mainControl.appMode == 2 && (jhd = mainControl.getCallbackHandler()) != null) {
            int oldColor = mainControl.getFormatState().fontColorIndex;
            mappingTable2 = ShapeUtil.getSelectionIndexes(mainControl);

            // Colour mode 0 clears the colour, and any mode other than 1 drops the old index.
            if (colorMode == 0) {
                colorData = null;
                oldColor = -1;
            } else if (colorMode != 1) {
                oldColor = -1;
            }

            themeColors = (Color[]) jhd.queryValue(14, null);
            autoColor = colorPalette.getMappedColor(mappingTable2, 1);
            // A theme colour index of 0 or more replaces the automatic colour.
            if(colorIndex2 >= 0){
                autoColor = AttrStyleApplier.resolveColor(mainControl.getColorTheme(), mappingTable2, colorIndex2);
            }

            representedIndex = ColorUtil2.resolveColorIndex(oldColor, mappingTable2, true);
            if ((short) representedIndex >= 0 && (short) representedIndex < 12)
                scheme = mainControl.getFormatState().colorScheme;
            else
                representedIndex = -1;
            if (textProperty.isMixed()) {
                colorData = null;
                representedIndex = -1;
            }
            // With no index, theme colour -2 clears the colour, and a theme colour of 0 or more
            // with a solid fill sets isTrans.
            if (representedIndex == -1){
                if(colorIndex2 == -2) colorData = null;
                else if(colorIndex2 >=0 && colorMode == 1) isTrans = Boolean.TRUE;
            }
        } else {
            if (textProperty.isMixed()) {
                colorData = jpmLineColor;
                representedIndex = -1;
            }

            // Outside app mode 2, theme colour -2 with no index passes the menu object as the
            // current value.
            if (colorIndex2 == -2 && representedIndex == -1) {
                colorData = jpmLineColor;
            }
        }
        jpmLineColor.exFlag |= 0x200000;
        int flag = 0;
        // A fill type of 0 selects the no-colour item.
        boolean disable = textProperty.getFillType() == 0 ? true : false;
        if (mainControl.appMode == 2) {
            if (!(colorData instanceof Color))
                colorData = null;
            ColorPanel.getColorPanel2020(jpmLineColor, themeColors, mappingTable2, theAction, new Object[] { colorData, representedIndex, scheme, autoColor, isTrans, disable }, new Object[] { "其他颜色(M)..." }, 14, 0);
        } else {
            // flag stays 0, so app mode 0 gets 0. Other modes get 256 (0 for mode 2) ORed with the
            // low byte of -1, 0 or 1.
            ColorPanel panel = ColorPanel.getColorPanel(jpmLineColor, "无填充颜色", "无填充颜色", null, theAction, (disable ? Boolean.TRUE : colorData), new Object[] { "其他颜色(M)..." }, mainControl.appMode == 0 ? (flag == 0 ? 0 : 4096) : (mainControl.appMode == 2 ? 0 : 256) | ((themeColors == null ? 0 : representedIndex < 0 ? -1 : 1) & 0xff));
            if (mainControl.appMode == 1
                    || mainControl.appMode == 3) {
                // In app modes 1 and 3, an uncoloured, unmixed style with theme colour 0 or more,
                // or -2, marks the automatic item.
                if ((colorData == null || colorData == jpmLineColor) && representedIndex == -1 && (colorIndex2 >= 0 || colorIndex2 == -2) && !textProperty.isMixed()) {
                    colorData = Boolean.TRUE;
                }
                panel.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_FONTCOLOR, theAction, colorData == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE, ColorPanel.ITEM_HEIGHT, 51);
            }
        }
        // Extended items appear when the selection type is non-zero or control flag 81920 is set.
        boolean isMultipleCol = mainControl.getControlState().isFlagSet(81920);
        if (mainControl.extendedMenus && (mainControl.getSelectionType() != 0 || isMultipleCol)) {
            jpmLineColor.addSeparator();
            jpmLineColor.add(createMenu(4522));
            jpmLineColor.add((EMenuItem) createMenu(4523));
            jpmLineColor.add(createMenu(4529));
        }
    }

	/**
	 * 给定并设置三维效果菜单
	 * 
	 * @param ai
	 *            菜单
	 */
	public void getDrawingThreeD(EMenu ai) {
		// The settings button for action 375 follows visibility setting 17.
		EMenuItem item3 = ColorPanel.getButton(ai, "三维设置(3)...", '3', 5383, mainControl.menuResource.getAction(375),
				mainControl.visibility.isVisible(17));
		Action ebutton1 = mainControl.menuResource.getAction(374);//无三维效果
		// set3DState enables or disables action 374 before the panel reads it.
		set3DState();
		int threeD = -1;
		if (selectSize > 0) {
			threeD = objectInfo.get3DType();//三维类型
		}
		//建立三维设置按钮以及三维效果列表
		ColorPanel panel = ColorPanel.getPanel(ai, null, null, null, null, null, item3, 0, 4 * ColorPanel.PALLETTE_OTHER, 6
				* ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		// The panel is ten DPI-adjusted pixels wider than the width it was created with.
		panel.setPreferredSize(new Dimension(4 * ColorPanel.PALLETTE_OTHER + UIConstants.DPIAdjust(10), 6
				* ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2));
		// No 3D is marked for type 20, or for a known type with 3D off.
		panel.addTitleMenu("无三维效果", null, null, ebutton1, (threeD == 20) || ((threeD != -1) && !objectInfo.isShow3DOn()), 0,
				20);
		// Twenty preset buttons starting at icon 1286; the current type is marked only while 3D is
		// on.
		panel.addButtons(ebutton1, ColorPanel.PALLETTE_OTHER | 1024, 20, 0, mainControl.menuResource, 1286,
				PresetTables.threeDTypes, objectInfo != null && objectInfo.isShow3DOn() ? threeD : -1);
	}

	/**
	 * 三维方向
	 * @param panel
	 * @param ebutton1
	 * @param r2
	 * @param r3
	 */
	public void get3DDirection(EMenu panel, EAction ebutton1, EMenuItem r2, EMenuItem r3) {
		//透视
		r2.setIcon(ImageLoader.getIcon(535));
		//平行
		r3.setIcon(ImageLoader.getIcon(534));
		// The perspective item is selected for a perspective 3D object and the parallel item for
		// any other 3D object; without 3D neither is selected.
		if (objectInfo != null && objectInfo.isShow3DOn()) {
			if (objectInfo.isPerspective()) {
				r2.setSelected(true);
			}
			else {
				r3.setSelected(true);
			}
		}
		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		// The current direction is read only while the action is enabled, -1 otherwise; the nine
		// buttons start at icon 1417.
		int cur = ebutton1.isEnabled() ? objectInfo.get3DDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, mainControl.menuResource,
				1417, PresetTables.threeDDirections, cur);
	}

	/**
	 * 三维方向
	 * @param panel
	 */
	public void get3DDirection(EMenu panel) {
		Action ebutton1 = mainControl.menuResource.getAction(438);
		// Both items share action 438 and differ only in their item codes, 589825 and 655361.
		EMenuItem r2 = (EMenuItem) MenuItemData.createItem("透视(P)", ebutton1, 589825, 0, 80);
		r2.setIcon(ImageLoader.getIcon(535));
		EMenuItem r3 = (EMenuItem) MenuItemData.createItem("平行(A)", ebutton1, 655361, 0, 65);
		r3.setIcon(ImageLoader.getIcon(534));
		panel.exFlag |= 0x200000;
		r2.exFlag |= 0x200000;
		r3.exFlag |= 0x200000;

		if (objectInfo != null && objectInfo.isShow3DOn()) {
			if (objectInfo.isPerspective()) {
				r2.setSelected(true);
			}
			else {
				r3.setSelected(true);
			}
		}
		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		int cur = ebutton1.isEnabled() ? objectInfo.get3DDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, mainControl.menuResource,
				1417, PresetTables.threeDDirections, cur);
	}

	/**
	 * 三维光源
	 * @param panel
	 * @param ebutton1
	 * @param r2
	 * @param r3
	 * @param r4
	 */
	public void getLight(EMenu panel, EAction ebutton1, EMenuItem r2, EMenuItem r3,
			EMenuItem r4) {
		MenuResource resource = mainControl.menuResource;
		int cur = objectInfo == null ? -1 : objectInfo.get3DLightnessType();
		// The lightness type is stored on option 439 before the panel is built, -1 without info.
		mainControl.getOptions().setState(439, cur);

		r2.setIcon(ImageLoader.getIcon(562));
		r3.setIcon(ImageLoader.getIcon(563));
		r4.setIcon(ImageLoader.getIcon(564));

		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3, r4 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		// The light direction is read only while the action is enabled; the nine buttons start at
		// icon 1454.
		int dir = ebutton1.isEnabled() ? objectInfo.getLightDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, resource,
				1454, PresetTables.lightDirections, dir);
	}

	/**
	 * 三维光源
	 * @param panel
	 */
	public void getLight(EMenu panel) {
		panel.exFlag |= 0x200000;
		MenuResource resource = mainControl.menuResource;
		int cur = objectInfo == null ? -1 : objectInfo.get3DLightnessType();
		mainControl.getOptions().setState(439, cur);

		// In this overload the three lightness items come from menu resources 676 to 678.
		EMenuItem r2 = resource.getMenuItem(676, 2);
		EMenuItem r3 = resource.getMenuItem(677, 2);
		EMenuItem r4 = resource.getMenuItem(678, 2);

		ColorPanel panel4 = ColorPanel.getPanel(panel, null, null, null, null, null, new Object[] { r2, r3, r4 },
				0, 3 * ColorPanel.PALLETTE_OTHER, 3 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
		Action ebutton1 = resource.getAction(440);

		int dir = ebutton1.isEnabled() ? objectInfo.getLightDirection() : -1;
		panel4.addButtons(ebutton1, 768, 9, 0, resource,
				1454, PresetTables.lightDirections, dir);
	}

	/**
	 * 三维设置深度颜色
	 * @param panel
	 * @param ebutton
	 */
	public void get3DSettingColor(EMenu panel, Action ebutton) {
		int colorRenderType = 13;
		Color[] colorTable = null;
		String[] texture = null;
		int colorSize = -1;
		ColorScheme colorScheme = null;
		Object styleName;
		Color autoColor = null;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		styleName = panel;
		// Without info, the menu object stays as the current value.
		if (objectInfo != null) {
			boolean setting = objectInfo.isShow3DOn();
			Color side = objectInfo.get3DSideColor();
			CallbackHandler callback;
			// In mode 2 the scheme index is mapped through the selection's colour mapping, and the
			// colour list is loaded from request 14.
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int schemeIndex = objectInfo.get3DSchemeIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).get3DSideScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);
				colorSize = ColorUtil2.resolveColorIndex(schemeIndex, colorTransforms, true);

				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getOptions().isEnabled(442)) {
					texture = PatternFills.backgroundEffectNames;
				}
				// The automatic colour is resolved from the sheet's fill and line entries, falling
				// back to black.
				Color sheetColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), colorTable, colorTransforms,
								mainControl);
				autoColor = sheetColor == null ? Color.black : sheetColor;
				// With 3D off, the automatic colour is written back to the info as the side
				// colour, a side effect of opening the menu.
				if (!setting) {
					objectInfo.set3DSideColor(autoColor);
				}
				else {
					// With 3D on, no index and no side colour select the automatic item. A
					// resolved index from 0 to 11 shows that theme colour, adjusted by the scheme,
					// and anything else shows the side colour.
					if (colorSize == -1 && side == null) {
						styleName = Boolean.TRUE;// 自动
					}
					else if (colorSize >= 0 && colorSize <= 11) {
						if (colorSize == -2) {
							colorSize = -1;
							colorScheme = null;
							userDefined = Boolean.TRUE;
						}
						else {
							styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
							if (colorScheme != null) {
								styleName = colorScheme.applyColor((Color) styleName, 0);
							}
						}
					}
					else {
						styleName = side;
					}
				}
			}
			else {
				autoColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), null, null,
								mainControl);
				if (!setting) {
					objectInfo.set3DSideColor(autoColor);
				}
				else {
					if (side == null) {
						styleName = Boolean.TRUE;// 自动
					}
					else {
						styleName = side;
					}
				}
			}
		}
		// Black is used when no automatic colour was found.
		Color backColor = autoColor == null ? Color.black : autoColor;
		// Mode 2 uses the newer panel with render type 13 and drops values that are not Colors.
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton, new Object[] { styleName, colorSize,
					colorScheme, backColor, userDefined, Boolean.FALSE }, "其他三维颜色(M)...", colorRenderType, 4);
		}
		else {
			ColorPanel colorPanel = ColorPanel.getColorPanel(panel, "自动", "自动", backColor, ebutton, styleName,
					"其他三维颜色(M)...", colorTable == null ? 0 : colorSize < 0 ? -1 : 1);
			// The older panel shows the theme list only when one was loaded.
			if (colorTable != null) {
				colorPanel.addColors(ebutton, ColorPanel.ITEM_HEIGHT, colorTable, texture, colorSize);
			}
		}

	}

	/**
	 * 三维设置深度颜色
	 * @param panel
	 */
	public void get3DSettingColor(EMenu panel) {
		// Works like the two-argument form, but looks up action 442 itself, sets the menu's extra
		// flag, and also marks userDefined in the automatic case.
		panel.exFlag |= 0x200000;
		int colorRenderType = 13;
		Color[] colorTable = null;
		String[] texture = null;
		int colorSize = -1;
		ColorScheme colorScheme = null;
		Object styleName;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		Color backColor = null;
		styleName = panel;
		Action ebutton = mainControl.menuResource.getAction(442);
		if (objectInfo != null) {
			boolean setting = objectInfo.isShow3DOn();
			Color side = objectInfo.get3DSideColor();
			CallbackHandler callback;
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int schemeIndex = objectInfo.get3DSchemeIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).get3DSideScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);
				colorSize = ColorUtil2.resolveColorIndex(schemeIndex, colorTransforms, true);

				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getOptions().isEnabled(442)) {
					texture = PatternFills.backgroundEffectNames;
				}
				Color sheetColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), colorTable, colorTransforms,
								mainControl);
				backColor = sheetColor == null ? Color.black : sheetColor;
				if (!setting) {
					objectInfo.set3DSideColor(backColor);
				}
				else {
					if (colorSize == -1 && side == null) {
						styleName = Boolean.TRUE;// 自动
						userDefined = Boolean.TRUE;
					}
					else if (colorSize >= 0 && colorSize <= 11) {
						if (colorSize == -2) {
							colorSize = -1;
							colorScheme = null;
							userDefined = Boolean.TRUE;
						}
						else {
							styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
							if (colorScheme != null) {
								styleName = colorScheme.applyColor((Color) styleName, 0);
							}
						}
					}
					else {
						styleName = side;
					}
				}
			}
			else {
				backColor = mainControl.getDocument().sheet == null ? null
						: CellAttributes3.resolveColorOrDefault(mainControl.getDocument().sheet.getEditor(),
								268435479, objectInfo.getFillInfo(), objectInfo.getLineInfo(), null, null,
								mainControl);
				if (!setting) {
					objectInfo.set3DSideColor(backColor);
				}
				else {
					if (side == null) {
						styleName = Boolean.TRUE;// 自动
					}
					else {
						styleName = side;
					}
				}
			}
		}
		if (backColor == null) {
			backColor = Color.black;
		}
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton, new Object[] { styleName, colorSize,
					colorScheme, backColor, userDefined, Boolean.FALSE }, "其他三维颜色(M)...", colorRenderType, 4);
		}
		else {
			ColorPanel colorPanel = ColorPanel.getColorPanel(panel, "自动", "自动", backColor, ebutton, styleName,
					"其他三维颜色(M)...", colorTable == null ? 0 : colorSize < 0 ? -1 : 1);
			if (colorTable != null) {
				colorPanel.addColors(ebutton, ColorPanel.ITEM_HEIGHT, colorTable, texture, colorSize);
			}
		}

	}

	/**
	 * 阴影颜色菜单(2010样式)
	 * @param panel
	 * @param ebutton
	 */
	public void getShadowSettingColor2010(EMenu panel, Action ebutton) {
		// Builds the 2010 shadow-colour menu for the given action.
		EAction ebutton2 = null;
		Color[] colorTable = null;
		String[] texture = null;
		String securityStyle = null;
		Color autoColor = null;
		Object styleName;
		int colorSize = -1;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		ColorScheme colorScheme = null;
		Object transparency = null;
		styleName = panel;
		if (objectInfo != null) {
			CallbackHandler callback;
			// In mode 2, a resolved index other than -1 and -2 shows that theme colour. Otherwise
			// the shadow colour is shown, with gray treated as the automatic item.
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				int shadowIndex = ((ShapeToolbarState) objectInfo).getShadowColorIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).getShadowColorScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);
				colorSize = ColorUtil2.resolveColorIndex(shadowIndex, colorTransforms, true);
				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getOptions().isEnabled(429)) {
					texture = PatternFills.backgroundEffectNames;
				}
				securityStyle = "自动";
				autoColor = Color.gray;
				if (colorSize != -1 && colorSize != -2) {
					styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
					if (colorScheme != null) {
						styleName = colorScheme.applyColor((Color) styleName, 0);
					}
				}
				else {
					colorSize = -1;
					if (objectInfo.getShadowColor() == null) {
						styleName = null;
					}
					else {
						if (objectInfo.getShadowColor().equals(Color.gray)) {
							styleName = Boolean.TRUE;// 自动
						}
						else {
							styleName = objectInfo.getShadowColor();
						}
					}
				}
			}
			else {
				// Outside mode 2 the shadow colour is shown unchanged.
				styleName = objectInfo == null ? null : objectInfo.getShadowColor();
			}
		}
		// 建立其他阴影颜色按钮以及阴影颜色列表
		EMenuItem item = ColorPanel.getButton(panel, "其他阴影颜色(M)...", 'M', 10754, ebutton, false);
		// Mode 2 passes the other-colour item to the newer panel with render type 0.
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton, new Object[] { styleName, colorSize,
					colorScheme, transparency, userDefined, Boolean.FALSE }, new Object[] { item }, 0, 2);
		}
		else {

			ColorPanel panel4 = ColorPanel.getPanel(panel, null, securityStyle, autoColor, ebutton, styleName, new Object[] { item },
					colorTable == null ? 0 : colorSize < 0 ? -1 : 1, 0, 0);
			if (colorTable != null) {
				panel4.addColors(ebutton, ((ebutton2 != null) ? ColorPanel.ITEM_HEIGHT : 0), colorTable, texture, colorSize);
			}

		}

	}

	/**
	 * 给定并为图形中自选图形设置阴影颜色菜单
	 * 
	 * @param panel
	 *            菜单
	 */
	public void getShadowSettingColor(EMenu panel) {
		
		// Builds the shadow-colour menu for action 429, with a semi-transparent toggle above the
		// colours.
		Action ebutton1 = mainControl.menuResource.getAction(429);
		Color[] colorTable = null;
		String[] texture = null;
		String securityStyle = null;
		String autoColor = null;
		Color backColor = null;
		Object styleName;
		int colorSize = -1;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms = null;
		ColorScheme colorScheme = null;
		Object transparency = null;
		styleName = panel; 
		if (objectInfo != null) {
			CallbackHandler callback;
			if (mainControl.mode == 2 && (callback = mainControl.getCallbackHandler()) != null) {
				// Resolves colours the same way as getShadowSettingColor2010, but from the shadow
				// scheme index.
				int shadowIndex = ((ShapeToolbarState) objectInfo).getShadowSchemeIndex();
				colorScheme = ((ShapeToolbarState) objectInfo).getShadowColorScheme();
				colorTransforms = ShapeUtil.getSelectionIndexes(mainControl);

				colorSize = ColorUtil2.resolveColorIndex(shadowIndex, colorTransforms, true);

				colorTable = (Color[]) callback.queryValue(14, null);
				
				if (mainControl.getOptions().isEnabled(429)) {
					texture = PatternFills.backgroundEffectNames;
				}
				autoColor = "自动";
				securityStyle = "自动";
				backColor = Color.gray;
				if (colorSize != -1 && colorSize != -2) {
					styleName = mainControl.getColorCache().resolve(colorTransforms, colorSize);
					if (colorScheme != null) {
						styleName = colorScheme.applyColor((Color) styleName, 0);
					}
				}
				else {
					colorSize = -1;
					if (objectInfo.getShadowColor() == null) {
						styleName = null;
					}
					else {
						if (objectInfo.getShadowColor().equals(Color.gray)) {
							styleName = Boolean.TRUE;// 自动
						}
						else {
							styleName = objectInfo.getShadowColor();
						}
					}
				}
			} else {
				styleName = objectInfo == null ? null : objectInfo.getShadowColor();
			}
		}
		// The toggle is checked for a semi-transparent shadow.
		ColorPanel.getButton(panel, "半透明阴影(S)", 'S', 10499, ebutton1,
				objectInfo == null ? false : objectInfo.isSemiTransparent());
		
		// 建立其他阴影颜色按钮以及阴影颜色列表
		EMenuItem item2 = ColorPanel.getButton(panel, "其他阴影颜色(M)...", 'M', 10754, ebutton1, false);
		if (mainControl.mode == 2) {
			if (!(styleName instanceof Color)) {
				styleName = null;
			}
			ColorPanel.getColorPanel2020(panel, colorTable, colorTransforms, ebutton1, new Object[] { styleName, colorSize,
					colorScheme, transparency, userDefined, Boolean.FALSE }, new Object[] { null, item2 }, 12,
					2);
		}
		else {

			ColorPanel panel4 = ColorPanel.getPanel(panel, securityStyle, autoColor, backColor, ebutton1, styleName, new Object[] { null, item2 },
					colorTable == null ? 0 : colorSize < 0 ? -1 : 1, 0, 0);
			if (colorTable != null) {
				panel4.addColors(ebutton1, ColorPanel.ITEM_HEIGHT, colorTable, texture, colorSize);
			}

		}

	}

	/**
	 * 给定并设置图形线条颜色菜单
	 * 
	 * @param panel
	 *            菜单
	 */
	public void getDrawingLineColor(EMenu panel) {
		
		// Builds the line-colour menu for action 366 from the ink mark or from the selection's
		// line entry.
		Action ebutton = mainControl.menuResource.getAction(366);
		
		
		Color[] annLineColor = null;
		CallbackHandler callback;
		// The colour list is loaded only in mode 2 with a sheet and a callback handler.
		if (mainControl.mode == 2 && mainControl.getDocument().sheet != null
				&& (callback = mainControl.getCallbackHandler()) != null) {
			annLineColor = (Color[]) callback.queryValue(14, null);
		}
		Color lineColor = null;
		Object attr;
		int colorSize = -1;
		ColorScheme colorScheme = null;
		Object userDefinedStyle = Boolean.FALSE;
		Object userDefined = Boolean.FALSE;
		int[] colorTransforms;

		attr = null;
		colorTransforms = mainControl.mode == 2 ? ShapeUtil.getSelectionIndexes(mainControl) : null;
		
		// 墨迹
		IShapeMediator mediator = mainControl.getMediator();
		ShapeView view = mediator == null ? null : mediator.getView();
		boolean isInkMark = view == null ? false : view.isInkMark() ? true : false;
		// Ink marks in modes 1 and 3 show the mark texture, with TRUE meaning the window font
		// colour; the result is stored as the painter's mark colour.
		if (isInkMark && (mainControl.mode == 1 || mainControl.mode == 3)) {
			attr = mediator.getMarkTexture();
			if (attr == Boolean.TRUE) {
				lineColor = UIConstants.WINDOW_FONTCOLOR;
			}
			else if (attr instanceof Color) {
				lineColor = (Color) attr;
			}
			mainControl.getPainter().markColor = lineColor;
		}
		else {
			// 绘图
			int drawingColors = selectSize > 0 ? objectInfo.getLineInfo() : -1;
			// Without a line entry or a sheet, the value stays null.
			if (drawingColors == -1)
				attr = null;
			else if (mainControl.getDocument().sheet == null)
				attr = null;
			else {
				AttrTable table = mainControl.getDocument().sheet.getEditor();
				int type = table.getInt(268435479, drawingColors, -233);
				if (DoorsUtil.isValid(type)) {
					// Style type 1 with fill type -1 gives TRUE for auto fill or a palette colour,
					// and other fill types give null. Any other valid style type gives FALSE with
					// userDefined set.
					if (type == 1) {
						if (CellAttributes3.getFillType(table, 268435479, drawingColors) == -1) {
							boolean over = CellAttributes3.isAutoFill(table, 268435479, drawingColors);
							if (over) {
								attr = Boolean.TRUE;// 无线条颜色
								userDefinedStyle = Boolean.TRUE;
							}
							else {
								int cId = CellAttributes3.resolveFillColor(table, 268435479, drawingColors, mainControl.getColorCache(),
										colorTransforms);
								Color realAttr = ColorUtil2.toPaletteColor(cId);
								if (realAttr != null) {
									attr = realAttr;
								}
								// In mode 2, a resolved scheme index other than -1 is kept as
								// colorSize.
								if (mainControl.mode == 2) {
									colorScheme = AttrStyleApplier.getBrushAt(table, 268435479, drawingColors);
									cId = CellAttributes3.getSchemeColorIndex(table, 268435479, drawingColors);
									cId = ColorUtil2.resolveColorIndex(cId, colorTransforms, true);
									if (cId != -1) {
										colorSize = cId;
									}
								}
							}
						}
						else {
							attr = null;
						}
					}
					else {
						attr = Boolean.FALSE;
						userDefined = Boolean.TRUE;
					}
				}
			}
		}
		Object styleName = null;

		// 建立图案线条按钮
		EMenuItem item = ColorPanel.getButton(panel, "图案线条(L)...", 'L', 10754, ebutton, false);
		IShapeMediator mediator1 = mainControl.getMediator();
		// The pattern-line item is disabled for ink marks, or when the info cannot pattern lines.
		if (mediator1 != null && mediator1.getView() != null && (mediator1.getView().isInkMark() || !objectInfo.canPatternLine())) {
			item.setEnabled(false);
		}
		ColorPanel panel4 = null;

		ChartControl chartId = ChartUtils.findSelectedChart(mainControl, false, false);
		
		// Mode 2 without a chart uses the newer panel. Otherwise, for the older panel, TRUE
		// becomes null and FALSE becomes TRUE.
		if (mainControl.mode == 2 && chartId == null) {
			if (!(attr instanceof Color)) {
				attr = null;
			}
			panel4 = ColorPanel.getColorPanel2020(panel, annLineColor, colorTransforms, ebutton, new Object[] { attr,
					colorSize, colorScheme, styleName, userDefinedStyle, userDefined }, new Object[] { "其他颜色(M)..." },
					13, 1);
		}
		else {
			// 低8位为颜色表选中状态
			panel4 = ColorPanel.getPanel(panel, "无线条颜色", "线条颜色(无)", null, ebutton, 
					attr == Boolean.TRUE ? null : (attr == Boolean.FALSE ? Boolean.TRUE : attr), new Object[] { "其他颜色(M)...", item },
					(mainControl.mode == 2 ? 0 : 256) | (annLineColor == null ? 0
							: colorSize < 0 ? -1 : 1) & 0xff, 0, 0);
		}
		// Outside mode 2 an automatic item is added, selected when the value is TRUE.
		if (mainControl.mode != 2) {
			panel4.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_FONTCOLOR, ebutton, attr == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE, ColorPanel.ITEM_HEIGHT,
					51);
		}

	}

	public void getDrawingLineColor2010(EMenu lineColorMenu, boolean outlineColor) {
		// Builds the 2010 line or outline colour menu for action 366; outlineColor switches the
		// no-colour label.
		Action act = this.mainControl.menuResource.getAction(366);

        Color[] extra = null;
        // The colour list is loaded only for app kind 2 with an attribute source.
        if (this.mainControl.appKind == 2 && this.mainControl.getSheetState().attrSource != null) {
           CallbackHandler sheetController = this.mainControl.getCallbackHandler();
           if (sheetController != null) {
              extra = (Color[])sheetController.queryValue(14, (Object)null);
           }
        }

		Object color = null;
		int index = -1;
		ColorScheme scheme = null;
		Object extraState = null;
		Boolean other = Boolean.FALSE;
		Boolean isNoColor = Boolean.FALSE;
		int[] supportColorScheme = this.mainControl.appKind == 2 ? ShapeUtil.getSelectionIndexes(this.mainControl) : null;
		IShapeMediator mediator = this.mainControl.getMediator();
		// A selected chart's mediator replaces the main one.
		ShapeEditor chart = ChartUtils.findSelectedChart(this.mainControl, false, false);
		if (chart != null)
			mediator = chart.getMediator();
		ShapeView view = (mediator != null) ? mediator.getView() : null;
		boolean isInk = (view != null && view.isInkMark());
		// Kinds for which OfdExporter.isOfdType holds get no menu; the method returns before any
		// item is added.
		boolean isOfdHide = OfdExporter.isOfdType(this.mainControl.appKind);
		if (isOfdHide)
			return;

		boolean isSelectedGraphics = (mediator instanceof ChartMediator && ((ChartMediator) mediator).getSelectedObjects() != null) ? true : false;
		// Ink marks in kinds 1 and 3 show the mark texture and store it as the draw state's mark
		// colour.
		if (isInk && (this.mainControl.appKind == 1 || this.mainControl.appKind == 3)) {
			color = mediator.getMarkTexture();
			Color c = null;
			if (color == Boolean.TRUE)
				c = UIConstants.WINDOW_FONTCOLOR;
			else if (color instanceof Color)
				c = (Color) color;
			this.mainControl.getDrawState().markColor = c;
		} else if (mediator instanceof ChartMediator && !isSelectedGraphics) {
			color = ChartAccess.getChartOptions(this.mainControl);
		} else {
			int styleIndex = (this.selectSize > 0) ? this.objectInfo.getLineInfo() : -1;
			if (styleIndex != -1 && this.mainControl.getSheetState().attrSource != null) {
				AttrTable attrs = this.mainControl.getSheetState().attrSource.getAttrTable();
				// A visible fill with fill type -1 gives TRUE for auto fill or a palette colour;
				// an invisible entry gives FALSE with isNoColor set.
				if (CellAttributes3.isFillVisible(attrs, 268435479, styleIndex)) {
					if (CellAttributes3.getFillType(attrs, 268435479, styleIndex) == -1) {
						if (CellAttributes3.isAutoFill(attrs, 268435479, styleIndex)) {
							color = Boolean.TRUE;
							other = Boolean.TRUE;
						} else {
							color = ColorUtil2.toPaletteColor(CellAttributes3.resolveFillColor(attrs, 268435479, styleIndex, this.mainControl.getPalette(), supportColorScheme));
							if (this.mainControl.appKind == 2) {
								scheme = AttrStyleApplier.getBrushAt(attrs, 268435479, styleIndex);
								index = CellAttributes3.getSchemeColorIndex(attrs, 268435479, styleIndex);
                                index = ColorUtil2.resolveColorIndex(index, supportColorScheme, true);
							}
						}
					}
				} else {
					color = Boolean.FALSE;
					isNoColor = Boolean.TRUE;
				}
			}
		}
		this.mainControl.getMediator();
		lineColorMenu.exFlag |= 0x200000;
		String noColor = null;
		ColorPanel panel = null;
		// App kind 2 without a chart uses the newer panel, passing the index boxed.
		if (this.mainControl.appKind == 2 && chart == null) {
			if (!(color instanceof Color))
				color = null;
			int tv = 14;
			panel = ColorPanel.getColorPanel2020(lineColorMenu, extra, supportColorScheme, act,
					new Object[] { color, Integer.valueOf(index), scheme, extraState, other, isNoColor },
					new Object[] { "其他颜色(M)..." }, tv, 1);
		} else {
			if (outlineColor) {
				noColor = "无轮廓";
			} else {
				noColor = "无线条颜色";
			}
			// TRUE (automatic) shows as no selection, FALSE (no line) selects the "none" item
			Object selected = color;
			if (color == Boolean.TRUE) {
				selected = null;
			} else if (color == Boolean.FALSE) {
				selected = Boolean.TRUE;
			}
			// The older panel's flag is 256 (0 for kind 2) ORed with the low byte of -1, 0 or 1.
			panel = ColorPanel.getColorPanel(lineColorMenu, noColor, outlineColor ? "无轮廓" : "线条颜色(无)", null, act, selected, new Object[] { "其他颜色(M)..." }, ((this.mainControl.appKind == 2) ? 0 : 256) | ((extra == null) ? 0 : ((index < 0) ? -1 : 1)) & 255);
		}
		if (this.mainControl.appKind != 2) {
			panel.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_FONTCOLOR, act,
				(color == Boolean.TRUE) ? Boolean.TRUE : Boolean.FALSE, ColorPanel.ITEM_HEIGHT, 51);
		}
		// The three extra items follow when showExtraItems is set.
		if (this.mainControl.showExtraItems && !isOfdHide) {
			lineColorMenu.addSeparator();
			lineColorMenu.add(createMenu(4334));
			lineColorMenu.add(createMenu(4335));
			lineColorMenu.add(createMenu(4336));
		}
	}

	public Object getData(int type) {
        // Answers menu-content requests by type. PDF and zoom callback handlers get null for every
        // type.
        CallbackHandler ch = mainControl.getCallbackHandler();
        if (ch != null && (ch instanceof PdfViewController || ch instanceof ZoomSettingsPanel)) {
           return null;
        }
        IShapeMediator mediator = this.mainControl.getMediator();
        // While a text editor inside a shape is active and has a selection, its mediator is used
        // instead.
        if(mediator != null && mediator.getView() != null) {
        	if(mediator.getView().isEditing()) {
        		JComponent comp = mediator.getView().getEditor();
        		if(comp != null && comp instanceof TextEditor) {
        			IShapeMediator textEditorMed = ((TextEditor)comp).getShapeMediator();
        			ISolidObject[] obs = textEditorMed.getSelectedObjects();
        			if(obs != null && obs.length > 0) {
        				mediator = textEditorMed;
        			}
        		}
        	}
        }
		switch (type) {
		case 8668:
			// Type 8668 returns the default preset only for app kind 2; other kinds break out and
			// get null.
			if (this.mainControl.appKind != 2)
				break;
			return JalsaLioTextBuilder.getDefaultPreset();
		case 4455:
		case 4456:
		case 4457:
		case 4458:
			// Types 4455 to 4458 pick rendered line entries 0 to 3.
			return IconStyles.getRenderedLineEntries(this.mainControl, (type - 4455));
		case 4450:
			return IconStyles.createPresetMenuItems(this.mainControl);
		case 4452:
			return IconStyles.createShapeMenuItems(this.mainControl);
		case 4607:
			final AppContext2 ct = this.mainControl;
			StyleAttributes sa = FormatUtil.getStyleAttrs(this.mainControl);
			// Line style index 0 maps to 236 and index n to 259 + n, so 2 gives 261; no style
			// gives -1.
			int lineDashCode = (sa == null) ? -1 : IconStyles.findLineStyleIndex(sa);
			lineDashCode = (lineDashCode < 0) ? -1 : ((lineDashCode == 0) ? 236 : (259 + lineDashCode));

            // Action 831 follows 515, except that a selected chart object outside mode 1 turns it
            // off; the line code then becomes its state.
            boolean r = ct.getOptions().isEnabled(515);
            ShapeToolbarState sts = (ShapeToolbarState)ct.getSelectionState().objectInfo;
            if ((sts != null ? sts.hasChartObject() : false)
                && ct.getMode() != 1) {
               r = false;
            }
            ct.getOptions().setState(831, r);
            ct.getOptions().setState(831, lineDashCode);
			return IconStyles.buildTextIconEntries(1, true);

		case 4505:
		case 4507:
			// The shadow index is the first float of the second fill setting; 0 maps to 84 and n
			// to 999 + n.
			int shadowType = (int) ((float[]) ((ShapeToolbarState) this.mainControl.getSelectionState().objectInfo).getFillSettings()[1])[0];
			shadowType = (shadowType < 0) ? -1 : ((shadowType == 0) ? 84 : (999 + shadowType));
			// Action 830 follows the shadow state, and its mask is opened when shadows are
			// enabled.
			boolean shadow = isShadowEnabled();
			this.mainControl.getOptions().setState(830, shadow);
			if (shadow) {
				this.mainControl.getOptions().putMask(830, ~this.MASK_AUTOSHAPE);
			}
			this.mainControl.getOptions().setState(830, shadowType);
			// Type 4505 builds entry set 0 and type 4507 entry set 1.
			return IconStyles.buildTextIconEntries((type == 4505) ? 0 : 1, false);

		case 4520:
		case 4609:
			// Both types return the icon name table after putting 515's enabled state on action
			// 831.
			Object[] names = IconStyles.getIconNameTable();
			boolean t = this.mainControl.getOptions().isEnabled(515);
			this.mainControl.getOptions().setState(831, t);
			return names;
		case 4524:
		case 4525:
		case 4526:
		case 4527:
			// Types 4524 to 4527 pick rendered cell styles 0 to 3.
			return IconStyles.getCellStyleRendered(this.mainControl, (type - 4524));
		case 4920:
			return IconStyles.createLayoutMenuItems(this.mainControl);
		case 4921:
			return IconStyles.createTemplateMenuItems(this.mainControl);
		case 4659:
		case 4663:
		case 4664:
		case 4665:
		case 4666:
		case 4667:
		case 4668:
		case 4669:
		case 4670:
		case 4673:
		case 4674:
			// The JalsaLio cases need info, a mediator and a JalsaLio canvas, taken from the
			// current canvas or from a selected GroupShape2; any missing piece gives null.
			ShapeToolbarState info = (ShapeToolbarState) this.getObjectInfo();
			if (info == null)
				return null;
			if (mediator == null)
				return null;
			ISolidObject obc = mediator.getCurrentCanvas();
			if (obc == null) {
				ISolidObject[] obs = mediator.getSelectedObjects();
				if (obs != null && obs.length > 0) {
					if (obs[0] instanceof GroupShape2) {
						obc =  info.getSelectJalsaLioCanvas((GroupShape2) obs[0]);
					}
				}
			}
			if (obc == null)
				return null;
			if (!obc.isJalsaLio())
				return null;
			int stp = obc.getObjectType();
			// The object type read just before is replaced by the layout flag.
			stp = ((JalsaLioShape) obc).getLayoutFlag();
			if (type == 4659) {
				// Type 4659 returns the preset name for the one-based layout flag; types 4663 to
				// 4670 return preset items 0 to 7 of the JalsaLio type.
				return JalsaLioTextBuilder.getPresetName(stp + 1);
			} else if (type == 4663) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 0);
			} else if (type == 4664) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 1);
			} else if (type == 4665) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 2);
			} else if (type == 4666) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 3);
			} else if (type == 4667) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 4);
			} else if (type == 4668) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 5);
			} else if (type == 4669) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 6);
			} else if (type == 4670) {
				return JalsaLioTextBuilder.getPresetItem(obc.getJalsaLio_Type(), 7);
			} else if (type == 4673) {
				// Option 910 is one-based. Values outside 1 to 38 fall back to variant 9, so 0
				// gives 9 and 5 gives 4.
				int tag = this.mainControl.getOptions().getInt(910) - 1;
				tag = (tag >= 0 && tag < 38) ? tag
						: 9;
				return JalsaLioTextBuilder.getPresetVariant(obc.getJalsaLio_Type(), tag, 0);
			} else if(type == 4674){
				return null;
			}
			break;

		case 4820:
			// These picture cases use mediator without a null check, unlike the JalsaLio cases
			// above.
			ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            // Only plain objects are kept, and the first object's picture data supplies the
            // current value.
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			ImageIcon[] content = IconStyles.renderIconVariants(objs, 0, ShapeTypeTable.sharpenValues);
			if (content == null) {
				return null;
			}
			int nodeLen = content.length;
			// Labels are paired with the rendered icons by position.
			String[] docInfo = new String[] { "柔化: 50%", "柔化: 25%", "锐化: 0%", "锐化: 25%", "锐化: 50%" };
			Object[] childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			float opacity = ((PictureObject) objs[0].getDataByPointer()).getOpacity();
			Object[] data = ShapeTypeTable.sharpenValues;
			int n = -1;
			for (int i = 0; i < data.length; i++) {
				// The current opacity is compared with each level divided by 100; no match puts -1
				// on action 966.
				if (opacity == (double)data[i] / 100) {
					n = i;
					break;
				}
			}
			mainControl.getOptions().setState(966, n);
			return childLen;
		case 4821:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 1, new Object[] { ShapeTypeTable.contrastLevels, ShapeTypeTable.brightnessLevels });
			if (content == null) {
				return null;
			}
			nodeLen = content.length;
			docInfo = new String[] { "亮度: 30% 对比度: 30%", "亮度: 40% 对比度: 30%", "亮度: 50%(正常) 对比度: 30%", "亮度: 60% 对比度: 30%",
					"亮度: 70% 对比度: 30%", "亮度: 30% 对比度: 40%", "亮度: 40% 对比度: 40%", "亮度: 50%(正常) 对比度: 40%", "亮度: 60% 对比度: 40%",
					"亮度: 70% 对比度: 40%", "亮度: 30% 对比度: 50%(正常)", "亮度: 40% 对比度: 50%(正常)", "亮度: 50%(正常) 对比度: 50%(正常)",
					"亮度: 60% 对比度: 50%(正常)", "亮度: 70% 对比度: 50%(正常)", "亮度: 30% 对比度: 60%", "亮度: 40% 对比度: 60%", "亮度: 50%(正常) 对比度: 60%",
					"亮度: 60% 对比度: 60%", "亮度: 70% 对比度: 60%", "亮度: 30% 对比度: 70%", "亮度: 40% 对比度: 70%", "亮度: 50%(正常) 对比度: 70%",
					"亮度: 60% 对比度: 70%", "亮度: 70% 对比度: 70%" };
			childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			PictureObject pic = (PictureObject)objs[0].getDataByPointer();
			float contrastPercent = pic.getContrastPercent();
			float brightnessPercent = pic.getBrightnessPercent();
			Object[] firstOpts = ShapeTypeTable.contrastLevels;
			Object[] secondOpts = ShapeTypeTable.brightnessLevels;
			int m = -1;
			for (int i = 0; i < firstOpts.length; i++) {
				// A preset matches when both contrast and brightness equal the level pair at the
				// same position; the result goes to action 967.
				if (contrastPercent == (double)firstOpts[i] && brightnessPercent == (double)secondOpts[i]) {
					m = i;
					break;
				}
			}
			mainControl.getOptions().setState(967, m);
			return childLen;
		case 4822:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 2, ShapeTypeTable.saturationLevels);
			if (content == null) {
				return null;
			}
			docInfo = new String[] { "饱和度: 0%", "饱和度: 33%", "饱和度: 66%", "饱和度: 100%", "饱和度: 200%", "饱和度: 300%", "饱和度: 400%" };
			nodeLen = content.length;
			childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			float gamma = ((PictureObject) objs[0].getDataByPointer()).getGamma();
			data = ShapeTypeTable.saturationLevels;
			int idx;
			int q = -1;
			for (idx = 0; idx < data.length; idx++) {
				// The gamma is compared, as a float, with each saturation level divided by 100;
				// the result goes to action 968.
				if (gamma == (float)((double)data[idx] / 100)) {
					q = idx;
					break;
				}
			}
			mainControl.getOptions().setState(968, q);
			return childLen;
		case 4823:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 3, ShapeTypeTable.temperatureLevels);
			if (content == null) {
				return null;
			}
			docInfo = new String[] { "色温: 4700 K", "色温: 5300 K", "色温: 5900 K", "色温: 6500 K", "色温: 7200 K", "色温: 8800 K", "色温: 11200 K" };
			nodeLen = content.length;
			childLen = new Object[nodeLen];
			for (int k = 0; k < nodeLen; k++) {
				childLen[k] = new Object[]{content[k], docInfo[k]};
			}
			float colorTemperature = ((PictureObject) objs[0].getDataByPointer()).getColorTemperature();
			data = ShapeTypeTable.temperatureLevels;
			int j;
            int p;
            p = -1;
			for (j = 0; j < data.length; j++) {
				// The colour temperature must equal a level exactly; the result goes to action
				// 969.
				if (colorTemperature == (double)data[j]) {
					p = j;
					break;
				}
			}
			mainControl.getOptions().setState(969, p);
			return childLen;
		case 4824:
			objs = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            objs = ShapeObjectUtils.filterPlainObjects(objs);
			content = IconStyles.renderIconVariants(objs, 4, null);
			if (content == null) {
				return null;
			}
			int len = 21;
			docInfo = new String[] { "不重新着色", "灰度", "褐色", "冲蚀", "黑白: 25%", "黑白: 50%", "黑白: 75%", "深蓝, 深色", "蓝色, 深色", 
								"红色, 深色", "橄榄色, 深色", "紫色, 深色", "水绿色, 深色", "橙色, 深色", "茶色, 浅色", "蓝色, 浅色", 
								"红色, 浅色", "橄榄色, 浅色", "紫色, 浅色", "水绿色, 浅色", "橙色, 浅色" };
			nodeLen = content.length;
			childLen = new Object[nodeLen];
			for (int i = 0; i < nodeLen; i++) {
				childLen[i] = new Object[]{content[i], docInfo[i]};
			}
			PictureObject picobj = (PictureObject)objs[0].getDataByPointer();
			int effect = picobj.getEffectType();
			float softness = picobj.getSoftness();
			int bc = picobj.getBorderColor();
			int bw = picobj.getBorderWidth();
			// The twenty-one preset colours are turned into opaque RGB values for comparison with
			// the border colour; null presets stay 0.
			Color[] colors = new Color[len];
			for (int i = 0; i < len; i++)
				colors[i] = IconStyles.getPresetColor(i);
			int[] rgb = new int[len];
			Object matchedColor = null;
			for(int i = 0; i<len; i++){
				if(colors[i] != null) 
					rgb[i] = new Color(0xff000000 | colors[i].getRed() << 16 | colors[i].getGreen() <<8 | colors[i].getBlue()).getRGB();
			}
			int presetIndex = 0;
			// A border width other than -1 picks the first preset with the same border colour, or
			// 0 if none. Otherwise effect 1 gives 1, effect 3 gives 3, and effect 2 gives 4, 5 or
			// 6 for softness 0.25, 0.5 or 0.75. The result goes to action 970.
			if(bw != -1){
				for(int i = 0; i<len; i++){
					if(bc == rgb[i]){
						presetIndex = i;
						break;
					}
				}
			} else if(effect == 1){
				presetIndex = 1;
			} else if(effect == 3){
				presetIndex = 3;
			} else if(effect == 2){
				if(softness == (float)0.25) presetIndex = 4;
				else if(softness == (float)0.5) presetIndex = 5;
				else if(softness == (float)0.75) presetIndex = 6;
			}
			mainControl.getOptions().setState(970, presetIndex);
			return childLen;
		case 4825:
			// Handled the same way as types 4520 and 4609.
			Object[] name = IconStyles.getIconNameTable();
			boolean tc = this.mainControl.getOptions().isEnabled(515);
			this.mainControl.getOptions().setState(831, tc);
			return name;
		}
		return null;
	}

    /**
     * Fills a popup menu according to its id; ids not listed leave the menu unchanged.
     */
    public void process(EMenu popmenu, int id) {
        boolean isWordart = false;
        // The flag is hasChartObject of the selection info, false when there is no info.
        if (mainControl.getSelectionState().objectInfo != null) {
            isWordart = ((ShapeToolbarState) mainControl.getSelectionState().objectInfo).hasChartObject();
        }

        switch (id) {
            case 4556:
            case 4610:
                getTextOutline2010(popmenu);
                break;
            case 462:
                // With a chart object the older fill builder runs; otherwise the 2010 one does.
                if (isWordart) {
                    getBarColorFill(popmenu);
                } else {
                    getBarColorFill2010(popmenu);
                }
                break;
            case 466:
                getFontColor(popmenu);
                break;
            case 4521:
                getFontColor2010(popmenu);
                break;
            case 563:
            case 4487:
                // Id 4487 builds the outline variant.
                getDrawingLineColor2010(popmenu, id == 4487);
                break;
            case 570:
                getDrawingThreeD(popmenu);
                break;
            case 672:
                get3DDirection(popmenu);
                break;
            case 675:
                getLight(popmenu);
                break;
            case 684:
                get3DSettingColor(popmenu);
                break;
            case 658:
                getShadowSettingColor(popmenu);
                break;
            case 4454:
                createGradientMenu(popmenu);
                break;
            case 4523:
                createGradientMenuForText(popmenu);
                break;
            case 569:
            case 4489: {
                popmenu.add(createMenu(1502));
                popmenu.add(createMenu(1504));
                popmenu.add(createMenu(1514));
                popmenu.add(createMenu(1524));
                popmenu.addSeparator();
                popmenu.add(createMenu(1530));
                // Pattern index p is shown as 50 + p, or -1 for none.
                int pattern = mainControl.getSelectionState().objectInfo == null ? -1
                        : ((ShapeToolbarState) mainControl.getSelectionState().objectInfo).getPatternIndex();
                int patternIndex = pattern < 0 ? -1 : 50 + pattern;
                // Action 830 is enabled for an enabled shadow or a chart with a shadow; objectInfo
                // is read here without a null check.
                boolean enabled = isShadowEnabled() ||
                        objectInfo.isChartHasShadow();
                mainControl.getActionManager().setEnabled3(830, enabled);
                if (enabled) {
                    mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
                }
                mainControl.getActionManager().setSelectedIndex(830, patternIndex);
            }
            break;
            case 4504:
                popmenu.add(createMenu(4505));
                popmenu.add(createMenu(4507));
                popmenu.addSeparator();
                popmenu.add(createMenu(4508));
                break;
            case 4560: {
                popmenu.add(createMenu(4561));
                popmenu.add(createMenu(4563));
                popmenu.add(createMenu(4573));
                popmenu.add(createMenu(4583));
                popmenu.addSeparator();
                Component color = createMenu(4589);
                popmenu.add(color);

                StyleAttributes attrs = FormatUtil.getSelectedStyle(mainControl);
                // Shadow presets map to 202 + index. Action 831 follows 515, but is disabled for a
                // chart object outside app type 1.
                int index = attrs == null ? -1 : ShadowPanel.presetIndexOf(attrs);

                int shadowIndex = index < 0 ? -1 : 202 + index;
                boolean enable = mainControl.getActionManager().isEnabled3(515);
                if (isWordart && mainControl.getAppType() != 1) {
                    enable = false;
                }
                mainControl.getActionManager().setEnabled3(831,
                        enable);
                mainControl.getActionManager().setSelectedIndex(831,
                        shadowIndex);


            } break;
            case 4590: {
                popmenu.add(createMenu(4591));
                popmenu.add(createMenu(4593));
                popmenu.addSeparator();
                Component other = createMenu(4603);
                popmenu.add(other);

                StyleAttributes attrs = FormatUtil.getSelectedStyle(mainControl);
                int index = attrs == null ? -1 : IconStyles.findShadowStyleIndex(attrs);

                // Same as id 4560, with base 226.
                int shadowIndex = index < 0 ? -1 : 226 + index;
                boolean enable = mainControl.getActionManager().isEnabled3(515);
                if (isWordart && mainControl.getAppType() != 1) {
                    enable = false;
                }
                mainControl.getActionManager().setEnabled3(831,
                        enable);
                mainControl.getActionManager().setSelectedIndex(831,
                        shadowIndex);
            } break;
            case 4509: {
                popmenu.add(createMenu(4510));
                popmenu.add(createMenu(4512));
                popmenu.add(createMenu(4513));
                popmenu.add(createMenu(4514));
                popmenu.add(createMenu(4515));
                popmenu.add(createMenu(4516));
                popmenu.addSeparator();
                Component width = createMenu(4517);
                popmenu.add(width);

                int colIndex = mainControl.getSelectionState().objectInfo == null ? -1
                        : (int) ((ShapeToolbarState) mainControl.getSelectionState().objectInfo).getLineWidthSettings()[0];
                // Line-width presets map to 85 + index.
                int linewidIndex = colIndex < 0 ? -1 : 85 + colIndex;

                boolean enable = isShadowEnabled();
                mainControl.getActionManager().setEnabled3(830, enable);
                if (enable) {
                    mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
                }
                mainControl.getActionManager().setSelectedIndex(830,
                        linewidIndex);


            } break;
            case 4490: {
                popmenu.add(createMenu(4491));
                popmenu.add(createMenu(4493));
                popmenu.addSeparator();
                Component on = createMenu(4503);
                popmenu.add(on);

                int reflectIndex = mainControl.getSelectionState().objectInfo == null ? -1
                        : (int) ((ShapeToolbarState) mainControl.getSelectionState().objectInfo).getReflectSettings()[0];
                // Reflection presets map to 74 + index.
                int selectIndex = reflectIndex < 0 ? -1 : 74 + reflectIndex;

                boolean enable2 = isShadowEnabled();
                mainControl.getActionManager().setEnabled3(830, enable2);
                if (enable2) {
                    mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
                }
                mainControl.getActionManager().setSelectedIndex(830,
                        selectIndex);
            } break;
            case 4460: {
                popmenu.exFlag |= 0x200000;
                popmenu.add(createMenu(4461));
                popmenu.addSeparator();
                Component createMenu = createMenu(4486);
                popmenu.add(createMenu);
                // The last item follows action 320, and 320's selected index is cleared.
                createMenu.setEnabled(mainControl.getActionManager().isEnabled3(320));
                mainControl.getActionManager().setSelectedIndex(320, -1);
            } break;
            case 4702: {
                getProtectedEyeModeColor(popmenu);
                break;
            }
            case 4181: {
                RecentFilesMenu recentFiles = new RecentFilesMenu(mainControl, popmenu);
                recentFiles.populateMenu();
                break;
            } case 8254: {
                PageSetupMenu setupMenu = new PageSetupMenu(mainControl, popmenu);
                setupMenu.buildMenu();
                break;
            } case 8274: {
                new PageBackColorMenu(mainControl, popmenu).buildMenu();
                break;
            } case 8521: {
                new SelectionMenu(mainControl, popmenu).refresh();
                break;
            }
            case 8482:
                TextBorderMenu menu = new TextBorderMenu(mainControl, popmenu);
                menu.openIn(menu);
                break;
            case 8712:
                new PropoerPathMenu(mainControl, popmenu).buildMenu();
                break;
            case 8525: {
                // Highlight colours for action 755, with RGBA 255, 255, 100, 70 as the automatic
                // swatch and the view's highlight colour as the current one.
                Action action = mainControl.menuResource.getAction(755);
                ColorPanel.getColorPanel(popmenu, "\u81ea\u52a8", "\u81ea\u52a8\u989c\u8272",
                        new Color(255, 255, 100, 70), action, mainControl.getView().getHighlightColor(),
                        "\u5176\u4ed6\u989c\u8272(M)...", 0);
            } break;
            case 8832: {
                Action action = mainControl.menuResource.getAction(1088);
                Color fontColor = mainControl.getObjectSettings().fontColor;
                ColorPanel.getPanel(popmenu, "\u81ea\u52a8", "\u81ea\u52a8", UIConstants.OBJECT_FONTCOLOR, action, fontColor,
                        "\u5176\u4ed6\u989c\u8272(M)...", 0, 0, 0);
            } break;
            case 8833: {
                Action action = mainControl.menuResource.getAction(1089);
                // Border items carry i << 8 as their code. Style 0 selects the first item, and
                // styles 1 to 12 select the item with icon 8657 + i - 1.
                int borderStyle = mainControl.getObjectSettings().borderStyle;
                // 第一项为无边框，其后为 12 种边框样式
                EMenuItem noBorder = EMenuItem.create("  ".concat("\u65e0\u8fb9\u6846"), null, null, 0, 32800, 132);
                noBorder.setAction(action);
                noBorder.setPreferredSize(UIConstants.DPIAdjust(116), UIConstants.DPIAdjust(29));
                noBorder.setSelected(borderStyle == 0);
                popmenu.add(noBorder);
                for (int i = 1; i <= 12; i++) {
                    EMenuItem styleItem = EMenuItem.create(null, mainControl.menuResource.getIcon(8657 + i - 1), null, i << 8,
                            32800, 132);
                    styleItem.setAction(action);
                    styleItem.setPreferredSize(UIConstants.DPIAdjust(116), UIConstants.DPIAdjust(29));
                    styleItem.setSelected(borderStyle == i);
                    popmenu.add(styleItem);
                }
            } break;

        }
    }

    /**
     * 判断是否设置了阴影
     */
    public boolean isShadowEnabled() {
        // The count is -1 when there is no info, for an animation path, for an all-free-table
        // selection not being edited, for free tables with a chart, or when OLEOBJECT (0x80000) is
        // in totleSelect. Only a positive count means enabled, whereas setShadowState treats count
        // 0 as enabling all three actions.
        int shadowCount = objectInfo == null ? -1 :
                objectInfo.isAnimationPath() ? -1 :
                        objectInfo.isAllPGFreeTable() && !objectInfo.isEditing() ? -1 :
                                objectInfo.isAllPGFreeTableAndChart() ? -1 :
                                        (totleSelect & 0x80000) != 0 ? -1 :
                                                objectInfo.getShadowCount();
        boolean shadowEnabled = shadowCount > 0;
        if (shadowEnabled) {
            return true;
        }
        return false;
    }

    /**
     * 显示菜单的时候设置菜单项的状态
     */
    public void setStatusWhenCreateMenu(int id) {
        // Does nothing without info.
        if (objectInfo == null) {
            return;
        }
        ActionManager emanager = mainControl.getActionManager();
        switch (id) {
            case 578:
                emanager.setSelectedIndex(379,
                        objectInfo.getPictureMode());
                break;
            case 638:
                emanager.setSelectedIndex(421,
                        objectInfo.getWordartAlignType());
                break;
            case 643:
                emanager.setSelectedIndex(422,
                        objectInfo.getWordartPitchType());
                break;
            // The depth type goes to both actions 435 and 436, and 436 is enabled only for
            // perspective 3D.
            case 665: {
                emanager.setSelectedIndex(435,
                        objectInfo.get3DDepthType());
                emanager.setSelectedIndex(436,
                        objectInfo.get3DDepthType());
                if (objectInfo.isPerspective()) {
                    emanager.setEnabled3(436, true);
                } else {
                    emanager.setEnabled3(436, false);
                }
                break;
            }
        }
    }

    /**
     * Left empty; disposeStatic is the method that releases the info objects.
     */
    public void dispose() {
    }

    /**
     * Disposes the default and the current info, then points the current info back at the default;
     * both must be set.
     */
    public void disposeStatic() {
        defaultObjectInfo.dispose();
        lastObject = null;
        objectInfo.dispose();
        objectInfo = defaultObjectInfo;
    }

    public int getSelectSize() {
        return selectSize;
    }

    /**
     * Re-runs the analysis of the last stored selection and info and refreshes the toolbar state
     * with it, as setObject does for a new selection.
     */
    public void refresh() {
        // Returns early only when both the stored array and the info are null.
        if (this.lastObject == null && this.objectInfo == null) {
            return;
        }
        analyseObject(this.lastObject, this.objectInfo);
        changeState(this.selectSize);
    }

    /** The objects selected in the current view, or null when no view holds shapes. */
    public ISolidObject[] getSelectedObjects() {
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        return mediator == null ? null : mediator.getSelectedObjects();
    }

    /**
     * Makes obj the selected object of the current view, alone; null clears the selection, so that
     * no object stays active while another part takes over.
     */
    public void setActive(ISolidObject obj) {
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator == null) {
            return;
        }
        mediator.deSelectAll();
        if (obj != null) {
            mediator.select(obj, false);
        }
    }

    /** The indexes of the selected items, as a custom view saves them; null when none were set. */
    public int[] getSelectedIndexes() {
        // A copy is returned, so callers cannot change the stored array.
        return this.selectedIndexes == null ? null : this.selectedIndexes.clone();
    }

    /** Puts back the indexes of the selected items that getSelectedIndexes gave. */
    public void setIndices(int[] indexes) {
        // The array is also copied on the way in.
        this.selectedIndexes = indexes == null ? null : indexes.clone();
    }

    /**
     * Gives the keyboard focus to a part of the window: 0 is the document panel (object 17 of the
     * application, as changeState reads it), any other value the view of the current mediator.
     */
    public void setFocus(int target) {
        Object comp = null;
        if (target == 0) {
            comp = mainControl.getView(17, null);
        } else {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            comp = mediator == null ? null : mediator.getView();
        }
        if (comp instanceof Component) {
            ((Component) comp).requestFocusInWindow();
        }
    }

    public IToolbarInfo getObjectInfo() {
        return objectInfo;
    }

    /**
     * Replaces the info without running the analysis again, so action states are not refreshed.
     */
    public void setObjectInfo(IToolbarInfo objectInfo) {
        this.objectInfo = objectInfo;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public int getSelectEquation() {
        return selectEquation;
    }

    public IToolbarInfo getDefaultObjectInfo() {
        return defaultObjectInfo;
    }

    /**
     * Also replaces the current info, which the state methods and menu builders then read until
     * the next selection.
     */
    public void setDefaultObjectInfo(IToolbarInfo defaultObjectInfo) {
        this.defaultObjectInfo = defaultObjectInfo;
        this.objectInfo = defaultObjectInfo;
    }

    public ChartModel getChartInfo() {
        return chartInfo;
    }

    public void setChartInfo(ChartModel chartInfo) {
        this.chartInfo = chartInfo;
    }

    /**
     * True only for a selected chart whose info reports chart editing.
     */
    public boolean isChartEdit() {
        if (selectChart == -1) {
            return false;
        }
        if (objectInfo.isChartEdit()) {
            return true;
        }
        return false;
    }

    /**
     * False when there is no info.
     */
    public boolean isEquEdit() {
        if (objectInfo == null) {
            return false;
        } else if (objectInfo.isEquEdit()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for null or empty input. With several objects, the result is true if any
     * flattened object holds non-JalsaLio text. When not recursing, it is also true if any
     * top-level object holds JalsaLio text. With a single object, the result is true if the
     * JalsaLio type is 2 or the object holds text. A single group is checked again on its children
     * with isRecursion set, and the JalsaLio-text rule does not apply to those children.
     */
    public boolean canTextArt(ISolidObject[] obj, boolean isRecursion) {
        boolean rst = false;
        boolean jalsaLioTxt = false;
        if (obj == null) {
            return rst;
        }
        if (obj.length > 1) {
            // The group-flattened array is searched for plain text, while the second loop looks
            // only at the top-level objects for JalsaLio text.
            ISolidObject[] oj = ShapeObjectUtils.flattenGroupArray(obj);
            for (int i = 0; oj != null && i < oj.length; i++) {
                if (!(oj[i].getDataByPointer() instanceof TextContent)) {
                    continue;
                }
                if (oj[i].isJalsaLio()) {
                    continue;
                } else {
                    rst = true;
                    break;
                }
            }
            for (int i = 0; obj != null && i < obj.length; i++) {
                if (!(obj[i].getDataByPointer() instanceof TextContent)) {
                    continue;
                } else if (obj[i].isJalsaLio() && !isRecursion) {
                    jalsaLioTxt = true;
                }
            }
        } else if (obj.length == 1) {
            // For a single object, a selection-info JalsaLio type of 2 counts as text art whatever
            // the object holds.
            boolean isSel = mainControl.getSelectionState().objectInfo.getContainJalsaLioType() == 2;
            boolean hasTextContent = (obj[0].getDataByPointer() instanceof TextContent);
            if (isSel || hasTextContent) {
                rst = true;
            } else if (obj[0].isGroup()) {
                // A single group without text is checked on its children, with the JalsaLio text
                // rule switched off.
                return canTextArt(obj[0].getObjects(), true);
            }
        }
        if (jalsaLioTxt) {
            rst = true;
        }
        return rst;
    }
}
