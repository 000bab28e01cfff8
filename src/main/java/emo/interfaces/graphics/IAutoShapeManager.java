package emo.interfaces.graphics;

import emo.system.AppContext2;
import office.shape.data.BarcodeData;
import doc.edit.ToolbarListener;

/**
 * 维护控件被选择的状态，对工具条、菜单项即快捷键提供状态信息
 */
public class IAutoShapeManager {

    /**
     * Each object kind is a single bit, so one selected entry can carry several kinds at once. A
     * negative entry (sign bit set) is treated as a group by dealSelected, so bit 31 is never used
     * as a kind here.
     */
    public static final int ATTACH = 1;

    public static final int AUTOSHAPE = 1 << 1;

    public static final int TEXTBOX = 1 << 2;

    public static final int TEXTART = 1 << 3;

    public static final int CONTROL = 1 << 4;

    public static final int CHART = 1 << 5;

    public static final int PICTURE = 1 << 6;

    public static final int STRUCT = 1 << 7;

    public static final int MEDIA = 1 << 8;

    public static final int SOUND = 1 << 9;

    public static final int COMMENT = 1 << 10;

    public static final int SLIDE = 1 << 11;
    public static final int TABLE = 1 << 12;
    public static final int PALCEHOLDER = 1 << 13;

    public static final int OTHERSLIDE = 1 << 14;

    public static final int LINKOBJ = 1 << 15;

    public static final int LINKCHART = 1 << 16;

    public static final int EQUATION = 1 << 17;//公式

    public static final int SEAL = 1 << 18;//印章

    public static final int OLEOBJECT = 1 << 19;
    public static final int DOCFIELD = 1 << 20;

    public static final int BARCODE = 1 << 21;

	public static final int CANVAS = 1 << 22;

	public static final int FUNCTIONGRAPH = 1 << 23;

    /**
     * 相当于word中的首字下沉的包容框，单独设置其状态
     */
	public static final int ELRINOR_BOX = 1 << 24;

	public static final int INKMARK = 1 << 25;
	public static final int PATHOBJECT = 1 << 26;

	public static final int PLUGIN_FOR_THIRD = 1 << 27;
    public static final int NBEAN = 1 << 28;

    public static final int ACITVEX = 1 << 29;

    public boolean hasTextBox;
    public boolean groupObject;
    public int selectAutoShape = -1;
    public int selectTextBox = -1;
    public int selectTextArt = -1;
    public int selectControl = -1;
    public int selectChart = -1;
    public int selectPicture = -1;
    public int selectMedia = -1;
    public int selectSound = -1;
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

    public int selectSize;

    private IToolbarInfo defaultObjectInfo;
    public IToolbarInfo objectInfo;

    private int[] lastObject;

    public int totleSelect;
    private int totleSelectIndex = -1;
    private int enterType;

    private int MASK_AUTOSHAPE = 32;
    public int index = -1;

    public int selectedState;

    public int textArtIndex = -1;

    public boolean selectButton;
    private AppContext2 mainControl;

    public ToolbarListener chartInfo;

    public IAutoShapeManager(AppContext2 control) {
        this.mainControl = control;
        this.objectInfo = this.defaultObjectInfo;
    }

    /**
     * After the analysis, pushes the enter type and the selection to the toolbar, and starts
     * editing mode only when the info reports editing.
     */
    public void setSelectedObject(int[] object, IToolbarInfo info) {
        analyseObject(object, info);
        mainControl.getToolbarManager().updateSelectedObject(enterType, object, info);
        if (info != null && info.isEditing()) {
            mainControl.getToolbarManager().startEditing(enterType);
        }
    }

    public void setObject(int[] observer, IToolbarInfo data) {
        // With neither new nor current info there is nothing to analyse, so the previous state is
        // kept.
        if (data == null && this.objectInfo == null) {
            return;
        }
        analyseObject(observer, data);
        changeState(this.selectSize);
    }

    /**
     * Re-runs the analysis on the last stored selection and info, then refreshes the toolbar with
     * them.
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

    private static short[] new_value = {
            3072, 3073, 3074, 3075, 3076, 3077,
            554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 547, 548, 549, 550, 551, 552, 553, 546,

            1296, 1297, 1298, 1299, 564
    };

    /**
     * Clears every per-kind selection field and the totals, then rebuilds them from the given
     * selection. The select* fields are outputs read by others, so the full reset keeps kinds from
     * a previous selection from lingering.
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

        // selectSize is assigned inside the condition. A non-empty selection requires a non-null
        // data, because getType() is called on it unchecked.
        if (object != null && (selectSize = object.length) != 0) {
            this.objectInfo = data;
            int value = data.getType();
            // Types 700..728 index new_value at (type - 700); for example, type 703 reads
            // new_value[3]. Its 29 entries cover exactly that range.
            if (value >= 700 && value <= 728) {
                this.totleSelectIndex = IAutoShapeManager.new_value[value - 700];
            } else {
                // Any type outside the value table, including a negative one, falls back to 0x800
                // instead of throwing.
                this.totleSelectIndex = value < IAutoShapeManager.value.length && value >= 0 ? IAutoShapeManager.value[value] : 0x800;
            }

            // sum is a bitmask of the distinct kind indices that dealSelected returned, and count
            // is how many distinct ones there are. Indices go up to 29, so 1 << index still fits
            // in an int. Repeated kinds are counted once.
            int sum = 0;
            int count = 0;
            for (int i = 0; i < selectSize; i++) {
                int index = dealSelected(object[i], this.totleSelectIndex);
                if (index >= 0) {
                    if ((sum & (1 << index)) == 0) {
                        sum = sum | (1 << index);
                        count++;
                    }
                }
            }
            // Several objects of different kinds, or several objects that include a chart, force
            // enterType 1. Otherwise enterType keeps whatever the last processed entry set.
            if (selectSize > 1 && (count > 1 || selectChart != -1)) {
                enterType = 1;
            }
        } else {
            // An empty or null selection falls back to the default info, or to data when there is
            // none. enterType then depends on whether command 360 is enabled.
            selectSize = 0;
            objectInfo = defaultObjectInfo;
            if (objectInfo == null) {
                objectInfo = data;
            }
            if (mainControl.getCommandManager().isEnabled(360)) {
                enterType = 382;
            } else enterType = -1;
        }
    }

    /**
     * Returns a kind index (0 to 29), or -1 when no known bit is set. It also sets enterType and
     * the matching select* field as side effects.
     */
    private int dealSelected(int autoShape, int value) {
        // totleSelect collects the OR of every entry's flags, including the sign bit of groups.
        this.totleSelect |= autoShape;
        // A group entry records every member kind it carries at once and always returns 0, so a
        // whole group counts as one kind in the distinct count.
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
        // From here on the else-if order is a priority: only the first matching bit is used. For
        // example, AUTOSHAPE|TEXTBOX is handled purely as an autoshape, so reordering branches
        // changes the result.
        this.hasTextBox = (autoShape & ATTACH) > 0 ? true : hasTextBox;
        if ((autoShape & AUTOSHAPE) > 0) {
            selectAutoShape = value;
            // The high byte of the selection index picks the enter type. For example, 512 >> 8 = 2
            // gives enterType 2, while 3 >> 8 = 0 gives 275.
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
            // The wordart style goes into bits 8..15. For example, style 3 gives 0x0300, and bits
            // above 0xff00 are dropped. This reads objectInfo, which analyseObject has already set
            // to data.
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
            selectLinkedObj = 1;
            enterType = 1;
            return 15;
        } else if ((autoShape & LINKCHART) > 0) {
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
            // Assumes the selection manager holds at least one object whenever a barcode flag is
            // present. Group members are scanned first and then the top-level objects, so the last
            // BarcodeData found wins and a top-level one overrides a group member.
            ISolidObject[] selectObject = mainControl.getSelectionManager().getSelectedObjects();
            BarcodeData bd = null;
            if (selectObject[0].isGroup()) {
                ISolidObject[] object_tem = selectObject[0].getSelectedObjects();
                if (object_tem != null) {
                    for (int j = 0; j < object_tem.length; j++) {
                        if (object_tem[j].getDataByPointer() instanceof BarcodeData) {
                            bd = (BarcodeData) object_tem[j].getDataByPointer();
                        }
                    }
                    if (bd != null) {
                        // A code type above 0 selects enterType 17, otherwise 11. If no
                        // BarcodeData is found, enterType keeps its earlier value.
                        if (bd.getCodeType() > 0) {
                            enterType = 17;
                        } else {
                            enterType = 11;
                        }
                    }
                }
            }
            for (int j = 0; j < selectObject.length; j++) {
                if (selectObject[j].getDataByPointer() instanceof BarcodeData) {
                    bd = (BarcodeData) selectObject[j].getDataByPointer();
                }
            }
            if (bd != null) {
                if (bd.getCodeType() > 0) {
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
            // Placeholder kinds accumulate across entries as the other bits besides PALCEHOLDER. A
            // bare placeholder (no other bits) pins the result to 0, and once it is 0 it stays 0
            // for the rest of the selection.
            if (selectPlaceHolder != -1) {
                int rest = autoShape & ~PALCEHOLDER;
                if (selectPlaceHolder == 0 || rest == 0) {
                    selectPlaceHolder = 0;
                } else {
                    selectPlaceHolder = selectPlaceHolder | rest;
                }
            } else {
                selectPlaceHolder = autoShape & ~PALCEHOLDER;
            }
            // A placeholder with content takes priority. Otherwise enterType 270 is set only when
            // nothing but PALCEHOLDER, optionally with ATTACH, is present. In any other case
            // enterType is left unchanged.
            if (this.objectInfo.isHolderHasContent()) {
                enterType = 9;
            } else if ((autoShape & ~1) == PALCEHOLDER) {
                enterType = 270;
            }
            return 13;
        }
        return -1;
    }

    private void check(int type, boolean isCheck) {
        // A checked item is sent as the bitwise complement of the mask, and an unchecked one as
        // the mask itself.
        mainControl.getCommandManager().setItemState(type, isCheck ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
    }
}
