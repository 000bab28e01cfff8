package emo.chart.dialog.wizard;

import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.chart.data.ChartUtil;
import doc.edit.ShapeFactory;
import app.shape.jalsalio.data.JalsaLioData;
import app.attrs.TextLeaf;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Edit state for one chart object inside chartDocument, addressed by objectIndex. Fields cache
 * title objects, texts, types and flags read from the document so the dialog can show them; each
 * setter writes the document and calls setModified.
 */
public class ChartEditTask implements ShapeFactory {
    protected int mode;
    protected SheetModel2 sheetView;
    protected DoorData document;
    /// 与图表关联的文档信息
    public DoorData chartDocument;
    protected int baseIndex = -1;
    public int objectIndex = -1;
    protected int cachedIndex = -1;
    protected boolean dirty3;
    protected int dataType;
    protected ChartControl chartControl2;
    protected int rowIndex; // 图表的主类型
    protected int subType; // 图表的子类型
    private int altType;
    // 记录修改图表类型前两者的类型和子类型
    private int altSub = -1;
    protected boolean autoFormat = true;
    private String title = "";
    private String subtitle = "";
    private String xAxisTitle = "";
    private String yAxisTitle = "";
    private String zAxisTitle = "";
    private String legendText = "";
    private Object[] items;
    private Object[] cachedFormats;
    private String[] labels;
    private int rowCount;
    private int cachedIndex2;
    private boolean inUpdate;
    private boolean showGrid = true;
    private boolean dirty;
    private boolean autoScale = true;
    private boolean ready = true;
    private boolean busy;
    private boolean borderOuter;
    private boolean locked;
    private boolean blank;
    private boolean bottomRightDash;
    private boolean active = true;
    private DoorObject titleObject;
    private DoorObject cellDoor;
    private DoorObject bodyObject;
    private int combinedFlags;
    private int columnCount;
    private int dirtyFlags;
    private int baseFlags;
    private int[] childIds;
    private int[] attachIds;
    private int[] categoryIndexes;
    private int[] attachAttributes;
    protected int chartMode = 0;
    protected int selectedIndex = -1;
    private int cacheVersion = 0;
    public int scale = 1;
    private boolean hasAxis;
    private boolean dirty2;
    private boolean busy3;

    protected String getTitleText() {
        return this.yAxisTitle;
    }

    protected String getCategoryTitleText() {
        return this.xAxisTitle;
    }

    protected String getSubtitleText() {
        return this.legendText;
    }

    public void setPrimaryTitleText(String title) {
        // Nothing happens when the text equals the current one. A null title always passes this
        // check and removes the title.
        if (title == null || !(title.equals(this.subtitle))) {
            // Null and "" both remove the title part 1.
            if (title == null || title.length() == 0) {
                // 删除标题
                this.cellDoor = null;
                ChartUtil.removePart(this.chartDocument, this.objectIndex, 786432, 1);
            } else {
                if (this.cellDoor == null) {
                    // 创建新的标题
                    this.cellDoor = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), (title + '\n').toCharArray(), this.chartDocument);
                    // When the axes are swapped, the new title gets a rotation value of 90 for sub
                    // attribute -255. getAxisTitlePosition reads this angle back as position 0.
                    if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
                        CommonKit.setPartSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 90);
                    }
                    ChartUtil.setPartObject(this.chartDocument, this.objectIndex, 786432, 1, this.cellDoor);
                } else {
                    // 4325376 marks a TextLeaf, whose chars are replaced in place. Any other
                    // object is treated as JalsaLioData, and its text is rewritten with its own
                    // text attributes.
                    if (this.cellDoor.getDoorsObjectType() == 4325376) {
                        ((TextLeaf) this.cellDoor).setChars((title + '\n').toCharArray());
                    } else {
                        ChartUtil.setPartText(this.chartDocument, this.objectIndex, 786432, 1, title + '\n', ((JalsaLioData) this.cellDoor).getTextAttributes());
                    }
                }
                // Both float properties are set to -1 after every change of text.
                CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 1, 16215, -1.0f);
                CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 1, 16216, -1.0f);
            }
            CommonKit.setModified(this.chartDocument, this.objectIndex, true);
            this.subtitle = title;
            // Bit 0 of dirtyFlags records that a title was edited.
            this.dirtyFlags = CommonKit.setBit(this.dirtyFlags, true, 0);
        }
    }

    protected String getPrimaryTitleText() {
        return this.subtitle;
    }

    /**
     * Only null removes the chart title. An empty string keeps the part and stores just "\n",
     * unlike setPrimaryTitleText.
     */
    protected void setChartTitleText(String title, boolean isVisible) {
        if (title == null) { // 无标题
            this.titleObject = null;
            this.title = "";
            ChartUtil.removePart(this.chartDocument, this.objectIndex, 786432, 0);
        } else if (this.titleObject == null) { // 无标题创建
            this.titleObject = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), (title + '\n').toCharArray(), this.chartDocument);
            ChartUtil.setPartObject(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
        } else if (this.titleObject.getDoorsObjectType() == 4325376) { // 修改图表标题
            ((TextLeaf) this.titleObject).setChars((title + '\n').toCharArray());
        } else {
            // A negative attribute 10 leads to a call to ensureDefaults before the JalsaLio text
            // is written.
            if (CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10) < 0) {
                CommonKit.ensureDefaults(this.chartDocument);
            }
            ChartUtil.setPartText(this.chartDocument, this.objectIndex, 786432, 0, title + '\n', ((JalsaLioData) this.titleObject).getTextAttributes());
        }
        int flags = CommonKit.getPartAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187);
        // Bit 0 of the -187 flags holds isVisible and is written on every path, including removal.
        flags = CommonKit.setBit(flags, isVisible, 0);
        CommonKit.setPartAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187, flags);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        this.title = title;
        this.dirtyFlags = CommonKit.setBit(this.dirtyFlags, true, 0);
    }

    protected void loadChartData() {
        this.dirty3 = true;
        this.items = ChartUtil.getParts(this.chartDocument, this.objectIndex, 720896);
        this.cachedFormats = ChartUtil.getParts(this.chartDocument, this.objectIndex, 655360);
        this.rowCount = CommonKit.getCount(this.chartDocument, this.objectIndex, 720896);
        this.cachedIndex2 = CommonKit.getCount(this.chartDocument, this.objectIndex, 655360);
        int type = CommonKit.getProperty(this.chartDocument, this.objectIndex, 196608, 16209);
        // The stored type packs the main type in the high 16 bits and the sub type in the low 16.
        // For example 0x00090002 gives rowIndex 9 and subType 2.
        this.rowIndex = type >> 16;
        this.subType = type & 0xFFFF;
        // The main type is corrected before the sub type is checked, because isInvalidSubType is
        // asked about the corrected main type.
        if (ChartHelper.isInvalidType(this.rowIndex)) {
            // 对于错误的类型，只能用柱形图解决
            this.rowIndex = 0;
        }
        if (ChartHelper.isInvalidSubType(this.rowIndex, this.subType)) {
            this.subType = 0;
        }
        this.chartMode = 0;
        // This type 9 check runs only when there are no pending changes. The sub type must match
        // the number of series: sub type 0 needs 3, sub types 1 and 2 need 4, and sub type 3 needs
        // 5. Any other combination sets chartMode 3.
        if (this.rowIndex == 9 && !hasPendingChanges()) {// 股价类型图
            boolean hasError; // 数据系列个数与子类型不匹配
            // items is used without a null check here, unlike the type 8 branch below.
            int i = this.items.length;
            hasError = this.subType != 0 || i != 3;
            hasError = hasError && ((this.subType != 1 && this.subType != 2) || i != 4);
            hasError = hasError && (this.subType != 3 || i != 5);
            this.chartMode = hasError ? 3 : 0;
        } else if (this.items != null && this.rowIndex == 8 && this.items.length == 1) {
            // 只有一组值，且两个引用都为空
            Object Series = ChartHelper.getSeriesObject(this.chartDocument, (AdjustAttr) this.items[0], 32761);
            SeriesRefAttr reference = Series == null
                    ? ChartHelper.getSeriesReference((AdjustAttr) this.items[0], 16239, this.chartDocument, this.objectIndex)
                    : null;
            // Pending changes always give -1. Otherwise the mode is 1 only when the single series
            // has neither the series object nor the reference, and 0 in every other case.
            this.chartMode = Series == null && reference == null ? (hasPendingChanges() ? -1 : 1) : (hasPendingChanges() ? -1 : 0);
        } else {
            this.chartMode = hasPendingChanges() ? -1 : 0;
        }
        // These loaders run after the type and chartMode are settled, so they see the corrected
        // values.
        loadCategoryLabels();
        applyDefaults();
        loadFlags();
        loadArrays();
        // Keeps the control pointed at the current object index. reloadChartData repeats this
        // because the copy can change the index.
        this.chartControl2.chartIndex = this.objectIndex;
    }

    protected void reloadChartData() {
        // The reload only happens when cacheVersion is non-zero and mode is 6. In every other case
        // this method does nothing.
        if (this.cacheVersion != 0 && this.mode == 6) {
            // Everything from objectIndex to the end of chartDocument is cut off before the copy.
            // The copy returns a new index, which replaces objectIndex, and every read below uses
            // that new index.
            DoorsUtil.truncate(chartDocument, objectIndex, chartDocument.size());
            this.objectIndex = DoorsUtil.copyObject(this.document, this.baseIndex, this.chartDocument, this.objectIndex, 33554432);
            this.items = ChartUtil.getParts(this.chartDocument, this.objectIndex, 720896);
            this.cachedFormats = ChartUtil.getParts(this.chartDocument, this.objectIndex, 655360);
            this.rowCount = CommonKit.getCount(this.chartDocument, this.objectIndex, 720896);
            this.cachedIndex2 = CommonKit.getCount(this.chartDocument, this.objectIndex, 655360);
            this.titleObject = ChartUtil.getPartObject(this.chartDocument, this.objectIndex, 786432, 0);
            if (this.titleObject != null) {
                if (this.titleObject.getDoorsObjectType() == 4325376) {
                    this.title = String.valueOf(((TextLeaf) this.titleObject).getChars());
                    // The setters always append '\n' to title text, and this line strips that last
                    // character. A stored text of length 0 would make substring throw.
                    this.title = this.title.substring(0, this.title.length() - 1);
                } else if (this.titleObject.getDoorsObjectType() == 3670016) {
                    this.title = ((JalsaLioData) this.titleObject).getText();
                    // A null text becomes "". Otherwise the trailing newline is removed in the
                    // same way as for TextLeaf.
                    this.title = this.title == null ? "" : this.title.substring(0, this.title.length() - 1);
                }
            }
            this.baseFlags = CommonKit.getSubAttribute(this.chartDocument, this.objectIndex, 196608, 31, -134);
            this.childIds = ChartUtil.getChildIds(this.chartDocument, this.objectIndex);
            // When there are no child ids, categoryIndexes keeps its previous array and is not
            // cleared. The same holds for attachAttributes below.
            if (this.childIds != null && this.childIds.length > 0) {
                int len = this.childIds.length;
                this.categoryIndexes = new int[len];
                for (int i = 0; i < len; i++) {
                    this.categoryIndexes[i] = CommonKit.getPartSubAttribute(this.chartDocument, this.objectIndex, 655360, this.childIds[i], 31, -134);
                }
            }
            this.attachIds = ChartUtil.getAttachIds(this.chartDocument, this.objectIndex);
            if (this.attachIds != null && this.attachIds.length > 0) {
                int len = this.attachIds.length;
                this.attachAttributes = new int[len];
                for (int i = 0; i < len; i++) {
                    this.attachAttributes[i] = CommonKit.getPartSubAttribute(this.chartDocument, this.objectIndex, 327680, this.attachIds[i], 31, -134);
                }
            }
            int type = CommonKit.getProperty(this.chartDocument, this.objectIndex, 196608, 16209);
            this.rowIndex = type >> 16;
            this.subType = type & 0xFFFF;
            type = CommonKit.findPartProperty(this.chartDocument, this.objectIndex, 655360, this.selectedIndex, 16243, false);
            // Integer.MAX_VALUE means the selected series has no type of its own. In that case
            // altType and altSub fall back to the chart-wide type.
            if (type == Integer.MAX_VALUE) {
                this.altType = this.rowIndex;
                this.altSub = this.subType;
            } else {
                this.altType = type >> 16;
                this.altSub = type & 0xFFFF;
            }
            // The alt values are taken from the raw type before this correction, so they can still
            // hold an invalid type.
            if (ChartHelper.isInvalidType(this.rowIndex)) {
                // 对于错误的类型，只能用柱形图解决
                this.rowIndex = 0;
            }
            if (ChartHelper.isInvalidSubType(this.rowIndex, this.subType)) {
                this.subType = 0;
            }
            this.chartControl2.chartIndex = this.objectIndex;
        }
    }

    protected String getChartTitleText() {
        return this.title;
    }

    protected String[] getSeriesNames2() {
        return this.labels;
    }

    /**
     * Bit 16 marks that all four borders are shown, and bits 0 to 3 mark single edges. Index 0
     * sets bit 16 together with bit 3, index 1 sets only bit 3, and any other index sets only bit
     * 2. Indexes 0 and 1 differ only in bit 16.
     */
    protected void setBorderStyle(int selectedIndex, int defaultIndex) {
        int flag = CommonKit.getPartAttribute(this.chartDocument, this.objectIndex, 131072, defaultIndex, -189);
        if (selectedIndex == 0) { // 四边框
            flag = CommonKit.setBit(flag, true, 16);
            for (int j = 0; j < 4; j++) {
                if (j == 3) {
                    flag = CommonKit.setBit(flag, true, j);
                } else {
                    flag = CommonKit.setBit(flag, false, j);
                }
            }
        } else {
            flag = CommonKit.setBit(flag, false, 16);
            if (selectedIndex == 1) { // 顶边框
                for (int j = 0; j < 4; j++) {
                    if (j == 3) {
                        flag = CommonKit.setBit(flag, true, j);
                    } else {
                        flag = CommonKit.setBit(flag, false, j);
                    }
                }
            } else { // 底边框
                for (int j = 0; j < 4; j++) {
                    if (j == 2) {
                        flag = CommonKit.setBit(flag, true, j);
                    } else {
                        flag = CommonKit.setBit(flag, false, j);
                    }
                }
            }
        }
        CommonKit.setPartAttribute(this.chartDocument, this.objectIndex, 131072, defaultIndex, -189, flag);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
    }

    /**
     * 获取边线位置
     *
     * @return 0表示所有边框都显示，其余的单边框显示，1：顶边框，2：底边框，默认0。
     */
    public int getBorderPosition(int defaultIndex) {
        int flag = CommonKit.getPartAttribute(this.chartDocument, this.objectIndex, 131072, defaultIndex, -189);
        // Bit 16 is checked first, so bit 3, which index 0 also sets, still reads back as 0. Bit 2
        // wins over bit 3. When no bit is set the result is 0.
        if (((flag >> 16) & 1) == 1) { // 四边同时显示
            return 0;
        }
        if (((flag >> 2) & 1) == 1) {
            return 2;
        }
        if (((flag >> 3) & 1) == 1) {
            return 1;
        }
        return 0;
    }

    public boolean isPendingUpdate() {
        return this.busy3;
    }

    private void applyBorderToSeries(boolean isBar) {
        int[] children = ChartUtil.getChildren(this.chartDocument, this.objectIndex, isBar);
        if (children == null) {
            return;
        }
        int len = children.length;
        boolean sign = false;
        // Bars use part 0 and everything else uses part 2.
        int defalutIndex = isBar ? 0 : 2;
        for (int i = 0; i < len; i++) {
            // The border is rewritten only if at least one child has a main type other than 4. A
            // null children array returns early.
            if (CommonKit.getChildType(this.chartDocument, this.objectIndex, children[i]) >> 16 != 4) {
                sign = true;
                break;
            }
        }
        if (sign) {
            int flag = CommonKit.getPartAttribute(this.chartDocument, this.objectIndex, 131072, defalutIndex, -189);
            int shown = 3;
            if (((flag >> 16) & 1) == 0) {
                // Exactly one of the bits 0 to 3 is kept. Bit 2 is kept when only the bottom edge
                // was set, and bit 3 in every other case, including when bit 16 is set.
                shown = ((flag >> 3) & 1) == 1 ? 3 : (((flag >> 2) & 1) == 1 ? 2 : 3);
            }
            for (int j = 0; j < 4; j++) {
                if (j == shown) {
                    flag = CommonKit.setBit(flag, true, j);
                } else {
                    flag = CommonKit.setBit(flag, false, j);
                }
            }
            CommonKit.setPartAttribute(this.chartDocument, this.objectIndex, 131072, defalutIndex, -189, flag);
            int fillStyle = CommonKit.findPartSubAttribute(this.chartDocument, this.objectIndex, 131072, defalutIndex, 29, -140, false);
            if (fillStyle == Integer.MAX_VALUE) {
                int defaultFillAttr = 65151;
                fillStyle = CommonKit.setBit(fillStyle, true, 9);
                CommonKit.setPartSubAttribute(this.chartDocument, this.objectIndex, 131072, defalutIndex, 29, -140, fillStyle);
            }
        }
    }

    /**
     * Only the cached fields change here. The document is not written.
     */
    protected void setPartType(int selectedIndex, int defaultIndex, int scale) {
        this.rowIndex = selectedIndex;
        this.subType = defaultIndex;
        this.scale = scale;
    }

    private void syncAxisTypes(int defaultIndex) {
        int position = CommonKit.getPartProperty(this.chartDocument, this.objectIndex, 655360, this.selectedIndex, 16242);
        int[] seriesIndexes = ChartUtil.getGroupMembers(this.chartDocument, this.objectIndex, position, false);
        // A group with one member or none has nothing to synchronise.
        if (seriesIndexes == null || seriesIndexes.length <= 1) {
            return;
        }
        int len = seriesIndexes.length;
        for (int i = 0; i < len; i++) {
            if (seriesIndexes[i] != this.selectedIndex) {
                // Types are read from the source document at baseIndex but written to
                // chartDocument. A series without its own type uses the chart-wide type.
                int type = CommonKit.findPartProperty(this.document, this.baseIndex, 655360, seriesIndexes[i], 16243, false);
                if (type == Integer.MAX_VALUE) {
                    type = CommonKit.getProperty(this.document, this.baseIndex, 196608, 16209);
                }
                int lineType = type >> 16;
                // The loop stops at the first member whose main type is not 7. Later members are
                // not touched even if they are of type 7.
                if (lineType != 7) {
                    break;
                }
                type = type & 0xFFFF;
                // A member is rewritten only when the change goes to or from sub type 2. 458752 is
                // 7 << 16, so for sub type 2 the stored value is 458754 (main 7, sub 2).
                if (type != defaultIndex) {
                    if (defaultIndex == 2) {
                        CommonKit.setPartProperty(this.chartDocument, this.objectIndex, 655360, seriesIndexes[i], 16243, 458752 + defaultIndex);
                    } else if (type == 2) {
                        CommonKit.setPartProperty(this.chartDocument, this.objectIndex, 655360, seriesIndexes[i], 16243, 458752 + defaultIndex);
                    }
                }
            }
        }
    }

    /**
     * 获取标签位置
     */
    public int getLabelPosition2() {
        return CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, -196);
    }

    /**
     * 数值标志是否有效
     *
     * @return 是否有效
     */
    public boolean isLabelVisible2() {
        // Only bit 0 of attribute -197 decides whether labels are visible.
        if ((CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, -197) & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 设置标签位置
     *
     * @param position 标签位置
     */
    public void setLabelPosition(int position) {
        CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, -196, position);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
    }

    /**
     * 设置是否显示数值标签
     * @param enabled 是否显示
     */
    public void setLabelVisible(boolean enabled) {
        int flag = CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, -197);
        // The other bits of -197 are kept. Only bit 0 changes.
        CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, -197, CommonKit.setBit(flag, enabled, 0));
        CommonKit.setChanged(this.chartDocument, this.objectIndex, true);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
    }

    /**
     * 图表标题的角度
     *
     * @return -1：表示没有标题
     */
    public int getTitleRotation() {
        // -1 means there is no title object, not an angle.
        return this.titleObject == null ? -1 : CommonKit.getProperty(this.chartDocument, this.objectIndex, 196608, 16606);
    }

    /**
     * 设置图表标题显示
     *
     * @param index 小于0时删除标题
     */
    public void setChartTitle(int index) {
        if (index < 0) { // 无标题
            this.titleObject = null;
            ChartUtil.removePart(this.chartDocument, this.objectIndex, 786432, 0);
        } else if (this.titleObject == null) { // 无标题创建
            // A new title starts with the default text plus the trailing '\n'. An existing title
            // keeps its text.
            this.titleObject = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), ("图表标题" + '\n').toCharArray(), this.chartDocument);
            ChartUtil.setPartObject(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
        }
        // Property 16606 is 1 only for index 1. Every other index, including a negative one,
        // stores 0.
        CommonKit.setProperty(this.chartDocument, this.objectIndex, 196608, 16606, index == 1 ? 1 : 0);
        int flags = CommonKit.getPartAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187);
        Object[] prop = ChartUtil.getParts(this.chartDocument, this.objectIndex, 720896);
        if (prop != null) {
            // Only series 0 is inspected, so a non-null array is assumed to hold at least one
            // element.
            SeriesRefAttr prop1 = ChartHelper.getSeriesReference((AdjustAttr) prop[0], 16236, this.chartDocument, this.objectIndex);
            String prop2 = (String) DoorsUtil.getObject(((AdjustAttr) prop[0]).getData(), 32758, this.chartDocument);
            if ((prop1 != null || prop2 != null)) {
                // Bit 0 is set only when series 0 has a reference or a name, there is a single
                // series or rowIndex is 3, and index is not -1. All other cases clear it.
                if ((prop.length == 1 || this.rowIndex == 3) && index != -1) {
                    flags = CommonKit.setBit(flags, true, 0);
                } else {
                    flags = CommonKit.setBit(flags, false, 0);
                }
            } else {
                flags = CommonKit.setBit(flags, false, 0);
            }
        } else {
            flags = CommonKit.setBit(flags, false, 0);
        }
        CommonKit.setPartAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187, flags);
        // applyDefaults runs after the flags are written and before the four float properties are
        // reset to -1.
        applyDefaults();
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0f);
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0f);
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0f);
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0f);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        startRefreshTask();
    }

    /**
     * 设置图表标题显示
     *
     * @param index 小于0时删除标题
     */
    public void setChartTitleStyle(int index) {
        if (index < 0) { // 无标题
            this.titleObject = null;
            ChartUtil.removePart(this.chartDocument, this.objectIndex, 786432, 0);
        } else if (this.titleObject == null) { // 无标题创建
            this.titleObject = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "图表标题".concat("\n").toCharArray(), this.chartDocument);
            ChartUtil.setPartObject(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
        }
        CommonKit.setProperty(this.chartDocument, this.objectIndex, 196608, 16606, index == 1 ? 1 : 0);
        applyDefaults();
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0f);
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0f);
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0f);
        CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0f);
        // When the control is locked, the four 262144 float properties keep their values. Only the
        // title's own properties are reset.
        if (!this.chartControl2.isLocked()) {
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16211, -1.0f);
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16212, -1.0f);
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16213, -1.0f);
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16214, -1.0f);
        }
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        startRefreshTask();
    }

    public int getTitleAttachment() {
        // With swapped axes, this title lives in bodyObject (part 2). Otherwise it lives in
        // cellDoor (part 1). -1 means there is none and 0 means it is present.
        if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
            return this.bodyObject == null ? -1 : 0;
        }
        return this.cellDoor == null ? -1 : 0;
    }

    public void setAxisTitle(int index) {
        if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
            if (index < 0) { // 无标题
                this.bodyObject = null;
                // The control disposes of its axis object before the part is removed from the
                // document. The other branch does the same for the title.
                this.chartControl2.disposeAxis();
                ChartUtil.removePart(this.chartDocument, this.objectIndex, 786432, 2);
            } else if (this.bodyObject == null) { // 无标题创建
                this.bodyObject = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), ("坐标轴标题" + '\n').toCharArray(), this.chartDocument);
                ChartUtil.setPartObject(this.chartDocument, this.objectIndex, 786432, 2, this.bodyObject);
            }
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 2, 16215, -1.0f);
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 2, 16216, -1.0f);
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 2, 16217, -1.0f);
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 2, 16218, -1.0f);
            // In the swapped case the four 262144 float properties are always reset, with no check
            // of isLocked.
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16211, -1.0f);
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16212, -1.0f);
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16213, -1.0f);
            CommonKit.setFloatProperty(this.chartDocument, this.objectIndex, 262144, 16214, -1.0f);
        } else {
            if (index < 0) { // 无标题
                this.cellDoor = null;
                this.chartControl2.disposeTitle();
                ChartUtil.removePart(this.chartDocument, this.objectIndex, 786432, 1);
            } else if (this.cellDoor == null) { // 无标题创建
                this.cellDoor = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), ("坐标轴标题" + '\n').toCharArray(), this.chartDocument);
                ChartUtil.setPartObject(this.chartDocument, this.objectIndex, 786432, 1, this.cellDoor);
            }
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 1, 16215, -1.0f);
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 1, 16216, -1.0f);
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 1, 16217, -1.0f);
            CommonKit.setPartFloatProperty(this.chartDocument, this.objectIndex, 786432, 1, 16218, -1.0f);
        }
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        startRefreshTask();
    }

    public int getAxisTitlePosition() {
        // This method checks cellDoor (part 1) when the axes are swapped and bodyObject (part 2)
        // otherwise, the opposite of getTitleAttachment.
        if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
            if (this.cellDoor == null) {
                return -1;
            } else {
                // A value of 1 for -256 gives position 1 regardless of the angle. After that,
                // angle 0 gives 2, angle 90 gives 0, and any other angle gives 3.
                if (CommonKit.getPartSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -256) == 1) {
                    return 1;
                }
                int d = CommonKit.getPartSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -255);
                if (d == 0) {
                    return 2;
                } else if (d == 90) {
                    return 0;
                } else {
                    return 3;
                }
            }
        } else {
            if (this.bodyObject == null) {
                return -1;
            } else {
                if (CommonKit.getPartSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -256) == 1) {
                    return 1;
                }
                int d = CommonKit.getPartSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -255);
                if (d == 0) {
                    return 2;
                } else if (d == 90) {
                    return 0;
                } else {
                    return 3;
                }
            }
        }
    }
}
