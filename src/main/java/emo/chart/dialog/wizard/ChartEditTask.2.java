package emo.chart.dialog.wizard;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.chart.data.BorderEditor;
import app.chart.data.ChartStyles;
import app.chart.data.ChartUtil;
import doc.edit.ShapeFactory;
import app.doc.jalsalio.model.JalsaLioData;
import app.props.CellAddress;
import app.attrs.TextLeaf;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import game.commonkit.RangeFilter;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.Vector;

public class ChartEditTask implements ShapeFactory
{
    protected int mode;

    private int chartSubtype;

    /**
     * 选择的工作表
     */
    protected SheetModel2 sheetView;

    protected int activeIndex = -1;


    /**
     * 当前编辑的图表所在的sheet
     */
    protected SheetModel2 currentObject;

    /**
     * 活动工作文档
     */
    protected DoorData document;


    /**
     * 当前编辑的图表图表文档
     */
    public DoorData chartDocument;

    /**
     * 当前工作簿的索引
     */
    protected int baseIndex = -1;

    /**
     * 当前编辑的图表对象的id
     */
    public int objectIndex = -1;

    /**
     * 当前编辑的图表所属的image的id
     */
    protected int cachedIndex = -1;

    /**
     * 进行图表应用时的自定义图表标题
     */
    private String customTitle;

    protected int dataType;

    /**
     * 图表控制器
     */
    protected ChartControl chartControl2;

    /**
     * 图表类型
     */
    protected int rowIndex;

    /**
     * 图表样式（子类型）
     */
    protected int subType;

    /**
     * 是否自动进行格式选择
     */
    protected boolean autoFormat = true;

    /**
     * 图表标题
     */
    private String title = "";

    /**
     * 子标题
     */
    private String subtitle = "";

    /**
     * 分类轴（x轴）标题
     */
    private String xAxisTitle = "";

    /**
     * 刻度线轴（y轴）标题
     */
    private String yAxisTitle = "";

    /**
     * 系列轴（z轴）标题
     */
    private String zAxisTitle = "";

    /**
     * 图例标题
     */
    private String legendText = "";

    /**
     * 每个series对应的DoorObject
     */
    private Object[] items;

    /**
     * 每个categoreis对应的doorObject
     */
    private Object[] cachedFormats;

    /**
     * 分类轴标签
     */
    private String[] labels;

    /**
     * series数组在文档中的索引
     **/
    private int rowCount;

    /**
     * categoreis数组在文档中的索引
     **/
    private int cachedIndex2;

    /**
     * 图表应用的 formula 公式
     */
    protected String formulaText = "";

    /**
     * 用来判断是否已经有公式
     */
    protected boolean hasFormula;

    /**
     * 是否显示网格线
     */
    private boolean showGrid = true;

    /**
     * y刻度轴是否根据数据自动伸缩
     */
    private boolean autoScaleY = true;

    private boolean dirty;

    private boolean italic;

    /**
     * 是否显示数据表
     */
    private boolean dataTableVisible;

    private boolean firstPass = true;

    /**
     * 默认x轴刻度是否自动
     */
    private boolean autoScale = true;

    private boolean allowClear = true;

    /**
     * 默认y轴刻度是否自动
     */
    private boolean firstPassAlt = true;

    private boolean busy;

    private boolean locked;

    private boolean blank;

    private boolean active = true;

    private boolean busy2;

    /**
     * 当前读取的图表标题所在的doors对象
     */
    private DoorObject titleObject;

    /**
     * 组合标志
     */
    private int combinedFlags;

    /**
     * 与共同标志不同的标志位
     */
    private int columnCount;

    /**
     * 所有series共同的doors字符串
     */
    private String commonText = "";

    /**
     * 上次应用图表采用的 formula 公式
     */
    private String currentFormula;


    /**
     * 共同的图表标记
     */
    private int baseFlags;

    private int[] childIds;

    private int[] attachIds;

    protected int chartMode = 0;

    private ISolidObject solidObject;

    /**
     * 坐标轴组的数量
     */
    public int scale = 1;

    protected int hoverIndex = -1;

    /**
     * shapeMediator
     */
    private IShapeMediator mediator;

    /**
     * 坐标轴刻度轴类型 1 or 2
     */
    private int axisMode;

    /**
     * 是否有坐标轴
     */
    private boolean hasAxis;

    private boolean dirty2;

    public AppContext2 settings;

    /**
     * 读取图表基本标记
     */
    private void readFlags(){
        // Bits 2-7 and 9 of the chart flag word map to the fields below; bit 8 holds the
        // auto-format choice written in applyRange, and bit 3 is cleared in drawLabel when there
        // are fewer than two categories.
        int baseFlags = CommonKit.getFlags(chartDocument, objectIndex, 196608, -197);
        busy2 = CommonKit.isBitSet(baseFlags, 2);
        active = CommonKit.isBitSet(baseFlags, 3);
        showGrid = CommonKit.isBitSet(baseFlags, 4);
        autoScaleY = CommonKit.isBitSet(baseFlags, 5);
        dirty = CommonKit.isBitSet(baseFlags, 6);
        italic = CommonKit.isBitSet(baseFlags, 7);
        dataTableVisible = CommonKit.isBitSet(baseFlags, 9);
        // The four axis defaults are reset on every read, so the values from a previous chart
        // never carry over when the chart has no series or categories.
        allowClear = true;
        firstPassAlt = true;
        firstPass = true;
        autoScale = true;
        if (items != null && items.length != 0 && cachedFormats != null && cachedFormats.length != 0){
            scale = CommonKit.getAxisCount(chartDocument, objectIndex);
            // With more than one axis group, the primary groups decide the x-axis defaults and the
            // secondary groups decide the y-axis defaults.
            if(scale > 1){ // 多轴，取最小的那个轴
                int[] dataGroupIds = ChartUtil.getGroupIds(chartDocument, objectIndex, true, false, false);
                int minValue = CommonKit.getGroupAttr(chartDocument, objectIndex, 655360, dataGroupIds[0], 16242);
                int minIndex = dataGroupIds[0];
                // minValue is not updated inside the loop, so each group is compared with the
                // first group's attribute, not with the current minimum.
                for (int i = 1; i < dataGroupIds.length; i++) {
                    if(minValue > CommonKit.getGroupAttr(chartDocument, objectIndex, 655360, dataGroupIds[i], 16242)){
                        minIndex = dataGroupIds[i];
                    }
                }
                // The high 16 bits of a group type hold the axis type; the low 16 bits are not
                // used here.
                int type = CommonKit.getGroupType(chartDocument, objectIndex, minIndex) >> 16;//获取x轴类型

                if(type == 7 || type == 6 || type == 3){//时间轴 || 日期轴 || 类别轴
                    // Types 7, 6 and 3 are time, date and category axes; only type 7 leaves the
                    // automatic option checked.
                    autoScale = type == 7; // 是否勾选自动
                    firstPass = false;  // 是否使用类别轴
                }
                // maxIndex is computed but not read anywhere below.
                int maxValue = CommonKit.getGroupAttr(chartDocument, objectIndex, 655360, dataGroupIds[0], 16242);
                int maxIndex = dataGroupIds[0];
                for (int i = 1; i < dataGroupIds.length; i++) {
                    if(maxValue < CommonKit.getGroupAttr(chartDocument, objectIndex, 655360, dataGroupIds[i], 16242)){
                        maxIndex = dataGroupIds[i];
                    }
                }
                // Secondary groups; a null result means there is no secondary axis, handled by the
                // else branch.
                dataGroupIds = ChartUtil.getGroupIds(chartDocument, objectIndex, false, false, false);
                if(dataGroupIds != null){
                    minValue = CommonKit.getGroupAttr(chartDocument, objectIndex, 655360, dataGroupIds[0], 16242);
                    minIndex = dataGroupIds[0];
                    for (int i = 1; i < dataGroupIds.length; i++) {
                        if(minValue > CommonKit.getGroupAttr(chartDocument, objectIndex, 655360, dataGroupIds[i], 16242)){
                            minIndex = dataGroupIds[i];
                        }
                    }
                    int id = CommonKit.findGroupAttr(chartDocument, objectIndex, 655360, minIndex, 16243, false);
                    // Integer.MAX_VALUE means the group has no own value, so the chart-level type
                    // code is used instead.
                    if(id == Integer.MAX_VALUE){
                        id = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16209);
                    }
                    type = id >> 16;
                    if(type == 7 || type == 6 || type == 3){//时间轴 || 日期轴 || 类别轴
                        firstPassAlt = type == 7; // 是否自动-sy
                        allowClear = false;
                    }
                }else {
                    // Without secondary groups the y-axis settings copy the x-axis ones, and
                    // hoverIndex points at the last axis group.
                    hoverIndex = scale - 1;
                    firstPassAlt = autoScale;
                    allowClear = firstPass;
                }

            }else{ // x轴
                // 单轴类型决定轴的默认选择
                int type = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16209) >> 16;
                if(type == 7 || type == 6 || type == 3){//时间轴 || 日期轴 || 类别轴
                    autoScale = type == 7; // 是否勾选自动
                    firstPass = false;  // 是否使用类别轴
                }
                firstPassAlt = false; // y轴不需要勾选自动, 单轴默认
                allowClear = false;// y轴不需要勾选类别, 单轴由类型决定
            }
        }
    }

    /**
     * 执行变化处理
     *
     * @param type
     *            空白、向导图表：0、现有图表：2
     */
    public void applyType(int type)
    {
        drawLabel(rowIndex, subType, type, null, null);
    }

    /**
     * 绘图、新图表(向导图表), 即：新向导图表
     *
     * @param rowIndex
     *            图表类型
     * @param subType
     *            图表子类型
     * @param type
     *            空白、向导图表：0、现有图表：2、其他：按锚点插入
     * @param address
     *            锚点对象
     */
    @Override
    public void drawLabel(int rowIndex, int subType, int type, String customTitle, CellAddress address)
    {
        // Unsupported types fall back to type 0 and unsupported subtypes to subtype 0 before
        // anything is stored, so later checks see only supported values.
        if (ChartHelper.isUnsupportedType(rowIndex))
        {
            rowIndex = 0;
        }

        if (ChartHelper.isUnsupportedSubType(rowIndex, subType))
        {
            subType = 0;
        }

        this.rowIndex = rowIndex;
        this.subType = subType;

        // canUseSelection also rebuilds the chart document from the selection and sets items,
        // cachedFormats and chartMode, so the checks below depend on running it first.
        if (!canUseSelection(sheetView.getSelection()))
        {
            return;
        }

        // Type 13 needs at least two series; otherwise a message is shown and nothing is drawn.
        if (this.rowIndex == 13)
        {
            if (getSeriesCount() < 2)
            {
                MessageBox.showMessage("c12051");
                return;
            }
        }

        // chartMode 3 is set by applyRange when a type 9 chart has the wrong number of series; the
        // message depends on the subtype.
        if (chartMode == 3)
        {
            if (subType == 0) {
                MessageBox.showMessage("c10232");
            }
            else if (subType == 1) {
                MessageBox.showMessage("c10663");
            }
            else if (subType == 2) {
                MessageBox.showMessage("c10233");
            }
            else if (subType == 3) {
                MessageBox.showMessage("c10664");
            }
            else {
                MessageBox.showMessage("w10079");
            }
            return;
        }

        // Type 9 needs exactly 3, 4, 4 or 5 series for subtypes 0 to 3; chartMode -1 means the
        // selection gave no usable data.
        if (this.rowIndex == 9)
        {
            int a1 = getSeriesCount();

            if (subType == 0 && (a1 != 3 || chartMode == -1))
            {
                MessageBox.showMessage("c10232");
                return;
            }
            else if (subType == 1 && (a1 != 4 || chartMode == -1))
            {
                MessageBox.showMessage("c10663");
                return;
            }
            else if (subType == 2 && (a1 != 4 || chartMode == -1))
            {
                MessageBox.showMessage("c10233");
                return;
            }
            else if (subType == 3 && (a1 != 5 || chartMode == -1))
            {
                MessageBox.showMessage("c10664");
                return;
            }
        }

        setChartTitle(0);

        // With one category or none, flag bit 3 is cleared before the style is applied.
        if (cachedFormats == null || (cachedFormats != null && cachedFormats.length <= 1))
        {
            int baseFlags = CommonKit.getFlags(chartDocument, objectIndex, 196608, -197);
            baseFlags = CommonKit.setBit(baseFlags, false, 3);
            CommonKit.setFlags(chartDocument, objectIndex, 196608, -197, baseFlags);
        }

        ChartStyles.applyStyle(chartDocument, objectIndex, 0);

        if (this.rowIndex == 9)
        {
            if (this.subType == 0)
            {
                // cachedFormats is not null here, because applyRange reloads it for a valid type 9
                // selection, which the checks above require.
                if(cachedFormats.length == 3){
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 2, 30, -163, 2);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 2, 30, -162, 6);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 2, 30, -161, 3);
                }
            }
            if (this.subType == 2)
            {
                if(cachedFormats.length == 4){
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 3, 30, -163, 2);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 3, 30, -162, 6);
                }
            }

            // Element flag bits 4-7 are rewritten for type 9 so that only bit 5 is set.
            int id = CommonKit.getElementFlags(chartDocument, objectIndex, 131072, 0, -189);
            id = CommonKit.setBit(id, false, 4);
            id = CommonKit.setBit(id, true, 5);
            id = CommonKit.setBit(id, false, 6);
            id = CommonKit.setBit(id, false, 7);

            CommonKit.setElementFlags(chartDocument, objectIndex, 131072, 0, -189, id);
        }

        // Type 2 edits an existing chart and uses the range description when no title is given;
        // type 0 inserts a new object and keeps any earlier title; any other value inserts at the
        // anchor.
        if (type == 2)
        {
            if (customTitle == null)
            {
                this.customTitle = describeRange();
            }
            else
            {
                this.customTitle = customTitle;
            }
            commitEdit(this.customTitle);
        }
        else if (type == 0)
        {
            if (customTitle != null)
            {
                this.customTitle = customTitle;
            }
            insertObject(this.customTitle);
        }
        else
        {
            insertChartAt(address);
        }

    }

    /**
     * 判断选择的区域是否可以用于制图
     *
     * @param v
     *            选择区域
     * @return 是否可以制图
     */
    public boolean canUseSelection(Vector v)
    {
        return validateSelection(v, true);
    }

    /**
     * @param isRectChart 区域无效时是否提示
     */
    protected boolean validateSelection(Vector v, boolean isRectChart)
    {
        return applyRange(v, isRectChart, 0);
    }

    /**
     * Applies the selected ranges to the chart.
     *
     * @param vRanges
     *            selected ranges.
     * @param isRectChart
     *            whether to show a message when the ranges can not be used.
     * @param options
     *            options of applying selection to chart.
     *
     * @return whether the applied range is valid.
     */
    public boolean applyRange(Vector vRanges, boolean isRectChart, int options)
    {
        // objectIndex is replaced by a fresh entry on each call, so every following attribute
        // write goes to this new object, not to the one edited before.
        objectIndex = chartDocument.indexOfAll(new FlagsAttr[]{new FlagsAttr()});

        int baseFlags = CommonKit.getElementFlags(chartDocument, objectIndex, 131072, 1, -190);
        baseFlags = CommonKit.setBit(baseFlags, true, 1);
        CommonKit.setElementFlags(chartDocument, objectIndex, 131072, 1, -190, baseFlags);

        CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16629, 0);
        CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16630, 201);

        // Type code example: rowIndex 4 and subType 1 give (4 << 16) + 1 = 262145.
        CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16209, (rowIndex << 16) + subType);
        CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16697, activeIndex);

        chartControl2 = new ChartControl(chartDocument, objectIndex);
        chartControl2.setEditMode(true);

        // The image index is taken after the edit-mode controller exists and before the selection
        // is checked, so it is set even when vRanges is null.
        cachedIndex = DoorsUtil.getImageIndex(chartDocument, objectIndex, chartDocument, -1, 33554432);

        Vector m = null;
        // A null selection is accepted as an empty chart and marked with chartMode -1.
        if (vRanges == null)
        {
            chartMode = -1;
            return true;
        }

        m = new Vector<>();

        // Removes the sub ranges of other ranges.
        int size = vRanges.size();
        for (int i = 0; i < size; i++)
        {
            // Each time the filter removes a range, the scan restarts from the start because the
            // indexes have shifted; it ends when a full pass removes nothing.
            vRanges = RangeFilter.filterRanges(vRanges, (CellRange) vRanges.get(i));
            if (size != vRanges.size())
            {
                size = vRanges.size();
                // i becomes 0 and then 1 after the loop increment, so after a removal index 0 is
                // not checked again.
                i = 0;
            }
        }

        ChartHelper.sortRanges(vRanges);

        /*
         * 规范化选择区域范围
         */
        vRanges = SheetUtils.normalizeRanges(sheetView, vRanges);

        // 只选中一个cell时的区域处理
        if(vRanges.size() == 1){
            CellRange cellRange = (CellRange) vRanges.elementAt(0);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            if (startRow == endRow && startColumn == endColumn)
            {
                ChartHelper.expandCellRange(sheetView, startRow, startColumn, vRanges);
            }
        }

        if(vRanges != null && vRanges.size() == 1){
            CellRange range = (CellRange) vRanges.get(0);
            // A single cell that is still unexpanded and has no data gives an empty chart instead
            // of an error.
            if (range.getStartColumn() == range.getEndColumn() && range.getStartRow() == range.getEndRow()) {//只选中一个cell
                if(sheetView.getCell(range.getStartRow(), range.getStartColumn()) == null){//未输入数据
                    chartMode = -1;
                    return true;
                }
            }
        }

        boolean archive = false;
        // The data counts as external when the chart's book, or its parent's book when it has one,
        // differs from the book of the selected sheet.
        if (this.chartDocument.getData().hasParent())
        {
            archive = this.chartDocument.getData().getParent().getBookId() != this.sheetView.getBookData().getBookId();
        }
        else {
            archive = this.chartDocument.getData().getBookId() != this.sheetView.getBookData().getBookId();
        }
        int value = ChartHelper.applyRanges(chartDocument, objectIndex, rowIndex, vRanges, options,
                activeIndex, sheetView, document, archive);
        // A positive result is a warning code; its message key is "W" followed by the number,
        // shown only when isRectChart is true.
        if ((value) > 0)
        {
            if (isRectChart)
            {
                MessageBox.showMessage("W" + value);
            }
            return false;
        }

        items = ChartHelper.getSeriesAttrs();

        // No series means an empty chart; chartMode becomes -1 because hasPendingChanges returns
        // true for null items.
        if (items == null)
        {
            chartMode = hasPendingChanges() ? -1 : chartMode;
            return true;
        }

        int code = (rowIndex << 16) + subType;
        CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16209, code);

        // For all types but 9, each series gets its position as its value and a matching category
        // entry with the same index, so both arrays line up by index.
        if (rowIndex != 9)
        {
            int length = items.length;
            for (int i = 0; i < length; i++)
            {
                AdjustAttr fa = (AdjustAttr)items[i];
                fa.setValue(i);
            }

            cachedFormats = new CountAttr[length];
            for (int i = 0; i < length; i++)
            {
                cachedFormats[i] = new CountAttr(i);
                CountAttr format = (CountAttr)cachedFormats[i];
                format.setAttrs(DoorsUtil.putAttr(format.getAttrs(), 16244, i, false));
            }

            // The indexes of both arrays are stored in the chart so that the series and categories
            // can be found again.
            rowCount = chartDocument.indexOfAll(items);
            cachedIndex2 = chartDocument.indexOfAll(cachedFormats);
            CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16203, cachedIndex2);
            CommonKit.setIntAttr(chartDocument, objectIndex, 196608, 16208, rowCount);

            applyDefaults();

            ChartHelper.refreshShapes(chartDocument, objectIndex, -1);
        }
        else
        {
            int length = items.length;
            // Type 9 series are arranged only when the count fits the subtype; the arrays are then
            // reread from the document because arranging changes them.
            if ((subType == 0 && length == 3) || ((subType == 1 || subType == 2) && length == 4) ||
                    (subType == 3 && length == 5))
            {
                ChartHelper.arrangeSeries(chartDocument, objectIndex, items, subType);
                items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);

                rowCount = CommonKit.getArrayIndex(chartDocument, objectIndex, 720896);
                cachedIndex2 = CommonKit.getArrayIndex(chartDocument, objectIndex, 655360);
            }
            else
            {
                ChartHelper.bindSeries(chartDocument, objectIndex, document, baseIndex, items, false);
                // chartMode 3 marks a type 9 chart whose series count does not fit the subtype;
                // drawLabel reports it.
                chartMode = 3;
            }
        }

        loadCategoryLabels();

        int baseFlags1 = CommonKit.getFlags(chartDocument, objectIndex, 196608, -197);
        autoFormat = ChartHelper.isAutoFormat();
        baseFlags1 = CommonKit.setBit(baseFlags1, autoFormat, 8);
        CommonKit.setFlags(chartDocument, objectIndex, 196608, -197, baseFlags1);

        formulaText = ChartHelper.getFormula();
        // hasFormula is true when the formula is not empty; currentFormula keeps it to compare
        // with later changes.
        hasFormula = formulaText.length() > 0 ? true : false;
        currentFormula = formulaText;

        // Chart option 1 sets line style 5 and also sets bit 7 of the sub-attribute, writing it
        // only when the bit is clear.
        if (settings.getPreferences().getChartOption() == 1)
        {
            setLineStyle(5);
            int flags1 = CommonKit.getSubAttr(chartDocument, objectIndex, 131072, 0, 29, -140);
            if (!CommonKit.isBitSet(flags1, 7))
            {
                flags1 = CommonKit.setBit(flags1, true, 7);
                CommonKit.setSubAttr(chartDocument, objectIndex, 131072, 0, 29, -140, flags1);
            }
        }

        // Any chart whose series are all read-only ends with chartMode -1.
        chartMode = hasPendingChanges() ? -1 : chartMode;
        return true;
    }

    void updateLabels()
    {
        clearCache();
    }


    /**
     * 读取分类轴标签
     */
    private void loadCategoryLabels()
    {
        // labels is null when there are no series, no categories or a category count of zero or
        // less.
        if (items == null || items.length == 0 || cachedFormats == null || cachedFormats.length == 0)
        {
            labels = null;
            return;
        }

        int count = CommonKit.getCategoryCount(chartDocument, objectIndex);
        if (count <= 0)
        {
            labels = null;
            return;
        }

        if (labels == null || labels.length != count)
        {
            labels = new String[count];
        }

        int[] ids = ChartUtil.getSeriesIds(chartDocument, objectIndex);
        int formulaId = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16210);
        int type = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16697);
        String ani = CommonKit.getTextAttr(chartDocument, objectIndex, 196608, 16698);

        SeriesRefAttr[] series = new SeriesRefAttr[count];
        // formulaId -1 means there is no formula row, so the series references stay null.
        if (formulaId != -1)
        {
            Object[] commonTexts = chartDocument.getRow(formulaId);

            if (commonTexts != null && ids != null)
            {
                for (int i = 0; i < count; i++)
                {
                    AdjustAttr atomList = ChartUtil.getSeries(chartDocument, objectIndex, ids[i]);
                    if (atomList != null)
                    {
                        int spPrId = DoorsUtil.getAttr(atomList.getAttrs(), 16236);
                        // Indexes outside the formula row are ignored, leaving that slot null.
                        if (spPrId != Integer.MAX_VALUE && spPrId >= 0 && spPrId < commonTexts.length)
                        {
                            Object obj = commonTexts[spPrId];
                            if (obj != null)
                            {
                                series[i] = (SeriesRefAttr) obj;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < count; i++)
        {
            // ids[i] assumes there are at least count series ids; a shorter or null array would
            // fail here.
            labels[i] = BorderEditor.formatCategoryLabel(chartDocument, objectIndex, ids, ids[i], 2, formulaId, series, type, ani, i);
        }
    }


    /**
     * 按排序后的系列重新读取分类轴标签
     */
    private void clearCache()
    {
        if (items == null || items.length == 0 || cachedFormats == null || cachedFormats.length == 0)
        {
            labels = null;
            return;
        }

        int count = CommonKit.getCategoryCount(chartDocument, objectIndex);
        if (count <= 0)
        {
            labels = null;
            return;
        }

        if (labels == null || labels.length != count)
        {
            labels = new String[count];
        }

        // clearCache uses the sorted series order; loadCategoryLabels uses the stored order.
        int[] ids = ChartUtil.getSortedSeriesIds(chartDocument, objectIndex, true);

        for (int i = 0; i < count; i++)
        {
            int seriesId = ids[i];
            String catString = BorderEditor.getCategoryLabel(chartDocument, objectIndex, seriesId, 2);
            labels[i] = catString;
        }
    }


    /**
     * 根据当前的引用区域和默认标志，设置图表的默认标志
     */
    private void applyDefaults()
    {
        if (items == null)
        {
            return;
        }

        int length = items.length;

        titleObject = ChartUtil.getObject(chartDocument, objectIndex, 786432, 0);
        // A JalsaLio title is left as it is and the title text is not read.
        if (titleObject != null && titleObject.getDoorsObjectType() == 3670016){//smartart图形
            return;
        }

        // A title taken from a series name is used only when there is one series or the type is 3,
        // and only if element flag bit 0 is set; otherwise an existing automatic title is removed.
        if (!((length == 1 || rowIndex == 3) &&
                CommonKit.isBitSet(CommonKit.getElementFlags(chartDocument, objectIndex, 786432, 0, -187), 0)))
        {
            if (CommonKit.isBitSet(CommonKit.getElementFlags(chartDocument, objectIndex, 786432, 0, -187),
                    0))
            { // 清除图表标题
                titleObject = null;
                title = "";
                int id = CommonKit.findElementFlags(chartDocument, objectIndex, 786432, 0, -187, false);

                ChartUtil.removeObject(chartDocument, objectIndex, 786432, 0);
                // The flags of the removed title are written back, so a later title keeps them.
                if (id != Integer.MAX_VALUE)
                {
                    CommonKit.setElementFlags(chartDocument, objectIndex, 786432, 0, -187, id);
                }
            }
        }
        else
        {
            String seriesName = null;

            int refFlags = DoorsUtil.getAttr(((AdjustAttr) items[0]).getAttrs(), 16240);
            SeriesRefAttr textParagraph = null;

            // Bit 0 of the reference flags set means the name comes from a cell reference, not
            // from a literal string.
            if (refFlags != Integer.MAX_VALUE && (refFlags & 1) == 0)
            {
                seriesName = (String) DoorsUtil.getObjectAttr(((AdjustAttr) items[0]).getAttrs(), 32758, chartDocument);
            }
            else
            {
                textParagraph = ChartHelper.getSeriesRef((AdjustAttr) items[0], 16236, chartDocument, objectIndex);
            }

            // When the first series has no name, the title is removed.
            if (seriesName == null && textParagraph == null)
            {
                titleObject = null;
                title = "";

                chartControl2.clearTitle();

                ChartUtil.removeObject(chartDocument, objectIndex, 786432, 0);
                return;
            }

            String idText = BorderEditor.getSeriesTitle(chartDocument, objectIndex, ((CountAttr) cachedFormats[0]).getId());
            if (idText != null)
            {
                this.setChartTitleText(idText, true);
            }
        }

        if (titleObject == null)
        {
            title = "";
        }
        else
        {
            if(titleObject.getDoorsObjectType() == 4325376){
                title = String.valueOf(((TextLeaf) titleObject).getChars());
                // The last character is dropped from the stored text.
                title = title.substring(0, title.length()-1);
            }else if (titleObject.getDoorsObjectType() == 3670016){//smartart图形
                title = ((JalsaLioData) titleObject).getText();
                if (title == null) {
                    title = "";
                }else {
                    // The last character of the JalsaLio text is dropped too; an empty string here
                    // would throw.
                    title = title.substring(0, title.length()-1);
                }
            }
        }
    }


    /**
     * Read chart state.
     */
    public void readChartState()
    {
        dirty2 = false;
        axisMode = -1;
        hasAxis = false;

        columnCount = 0;
        combinedFlags = 0;
        commonText = "";

        commonText = CommonKit.getObjectSubText(chartDocument, objectIndex, 196608, 31, 125);
        if (commonText == null)
        {
            commonText = "";
        }

        // The chart-level flags are the base; each child or attachment without its own bit 6
        // inherits them, and columnCount gathers the bits where one of them differs.
        combinedFlags = CommonKit.getObjectSubAttr(chartDocument, objectIndex, 196608, 31, -134);
        baseFlags = combinedFlags;
        Object combinedText = null;

        childIds = ChartUtil.getChildIds(chartDocument, objectIndex);

        if(childIds != null && childIds.length > 0){
            int flag = 0;
            int length = childIds.length;
            for (int i = 0; i < length; i++)
            {
                flag = CommonKit.findSubAttr(chartDocument, objectIndex, 655360, childIds[i], 31, -134, false);

                if (flag != Integer.MAX_VALUE)
                {
                    if ((flag >> 6 & 0x1) == 0)
                    {
                        flag |= baseFlags;
                    }
                    combinedFlags |= flag;
                    columnCount |= baseFlags ^ flag;
                }

                String str = CommonKit.getSubText(chartDocument, objectIndex, 655360, childIds[i], 31, 125);
                if (str != null)
                {
                    // commonText stays set only when every item's text matches it; any difference
                    // clears it to "".
                    if (!commonText.equals(str))
                    {
                        commonText = "";
                    }
                }
            }
        }


        attachIds = ChartUtil.getAttachIds(chartDocument, objectIndex);
        if (attachIds != null && attachIds.length > 0)
        {
            int length = attachIds.length;
            int flag = 0;
            if (attachIds != null && length > 0)
            {
                for (int i = 0; i < length; i++)
                {
                    flag = CommonKit.findSubAttr(chartDocument, objectIndex, 327680, attachIds[i], 31, -134, false);

                    if (flag != Integer.MAX_VALUE)
                    {
                        if ((flag >> 6 & 0x1) == 0)
                        {
                            // Attachments without bit 6 inherit from their parent group, whose id
                            // is the high 16 bits of the attachment id.
                            flag |= CommonKit.getSubAttr(chartDocument, objectIndex, 655360, attachIds[i] >> 16, 31, -134);
                        }
                        combinedFlags |= flag;
                        columnCount |= baseFlags ^ flag;
                    }

                    String str = CommonKit.getSubText(chartDocument, objectIndex, 327680, attachIds[i], 31, 125);
                    if (str == null)
                    {
                        str = "";
                    }
                    if (!commonText.equals(str))
                    {
                        commonText = "";
                    }
                }
            }
        }

        int[] dataGroupIds = ChartUtil.getGroupIds(chartDocument, objectIndex, true, false, false);
        if (dataGroupIds != null)
        {
            int type1 = CommonKit.getGroupType(chartDocument, objectIndex, dataGroupIds[0]) >> 16;

            // Types 10-13 have no axes, so the axis state stays at its defaults: dirty2 false and
            // axisMode -1.
            if (type1 != 13 && type1 != 11 && type1 != 10
                    && type1 != 12)
            {

                dirty2 = true;
                // Flags of 0, or only bit 5, do not count as an axis being present.
                if (combinedFlags != 0 && combinedFlags != (1 << 5))
                {
                    hasAxis = true;
                }

                axisMode = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16422);
                // A stored -1 means not set and is read as axis mode 1.
                if (axisMode == -1)
                {
                    axisMode = 1;
                }
            }

            dataGroupIds = ChartUtil.getGroupIds(chartDocument, objectIndex, false, false, false);
            if (dataGroupIds != null)
            {
                int type3 = CommonKit.getGroupType(chartDocument, objectIndex, dataGroupIds[0]) >> 16;

                if (type3 != 13 && type3 != 11
                        && type3 != 10 && type3 != 12)
                {

                    dirty2 = true;
                    if (combinedFlags != 0 && combinedFlags != (1 << 5))
                    {
                        hasAxis = true;
                    }
                    int axisValue = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16423);

                    if (axisValue == -1)
                    {
                        axisValue = 1;
                    }

                    // With a primary axis of type 3, differing primary and secondary settings give
                    // mode 2.
                    if (type1 != 3 && axisValue == 1)
                    {
                        axisMode = 1;
                    }
                    if (type1 == 3 && axisValue != axisMode)
                    {
                        axisMode = 2;
                    }
                }
            }
        }
    }


    /**
     * 统计非只读系列的数量
     */
    private int countVisible()
    {
         if(items != null && items.length != 0){
             int length = items.length;
             length = items.length;
             for (int i = 0; i < items.length; i++)
             {
                 AdjustAttr elementAt = (AdjustAttr) items[i];
                 if (BorderEditor.isReadOnly(chartDocument, objectIndex, elementAt))
                 {
                     length--;
                 }
             }
             return length;
         }
        return 0;
    }


    /**
     * True when there is no series or every series is read-only, which marks the chart as empty.
     */
    public boolean hasPendingChanges(){
         if (items == null || countVisible() == 0){
             return true;
         }
        int length = items.length;
        length = items.length;
        for (int i = 0; i < items.length; i++)
        {
            AdjustAttr elementAt = (AdjustAttr) items[i];
            if (BorderEditor.isReadOnly(chartDocument, objectIndex, elementAt))
            {
                length--;
            }
        }
        if (length == 0)
        {// 均为只读
            return true;
        }
        return false;
    }


    /**
     * 按名称查找工作表并检查其是否具有数据
     *
     * @param ref
     *            工作表名称
     * @return 是否具有数据
     */
    protected boolean hasValue(String ref)
    {
        SheetModel2 sheet = currentObject.getWorkbook().getSheet(ref);

        if (sheet == null)
        {
            return false;
        }

        return sheet.hasData();
    }

    /**
     * 名称重复
     *
     * @param name
     *            名称
     */
    protected boolean isNameTaken(String name){

        // The current title itself is not counted as taken in mode 0 with chart subtype 2 on the
        // active sheet.
        if (name.equals(customTitle) && currentObject.isActive() && mode == 0 &&
                chartSubtype == 2)
        {
            return false;
        }

        String[] bg = currentObject.getWorkbook().getSheetNames();
        for (String sheetName : bg)
        {// 匹配是否有相同的
            // Names are compared after normalisation, so names that differ only in their written
            // form still clash.
            if (SheetUtils.equalsNormalized(name, sheetName))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * 检验数据的有效性
     * @return 数据是否有效
     */
    protected boolean hasValidData(){
        return sheetView.getWorkbook().isValid();
    }
}
