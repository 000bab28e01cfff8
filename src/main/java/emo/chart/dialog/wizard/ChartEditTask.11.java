package emo.chart.dialog.wizard;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import game.commonkit.CommonKit;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.attrs.TextLeaf;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import doc.edit.ShapeFactory;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.LabelUtil;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import java.util.ArrayList;
import java.util.Vector;

public class ChartEditTask implements ShapeFactory {

    private String sheetName;
    public AppContext2 settings;

    protected int mode;

    private int pendingIndex;

    protected int activeIndex = -1;

    protected DoorData document;
    /**
     * 在编辑Chart的时候，黑板上的Chart对象的所属容器句柄。
     *
     */
    public DoorData chartDocument;
    /**
     * 在编辑Chart的时候，编辑的源Chart对象的编号
     */
    protected int baseIndex = -1;

    /**
     * 在编辑Chart的时候，黑板上的Chart对象的编号
     */
    public int objectIndex = -1;

    /**
     * 在编辑Chart的时候，Chart对象的Cache对象编号
     */
    protected int cachedIndex = -1;

    protected int rowIndex;
    protected int subType;
    /** 数据系列按行或按列排列的标志 */
    protected boolean autoFormat = true;

    private String title = "";
    private String subtitle = "";

    private Object[] items;
    private Object[] cachedFormats;

    private int rowCount;

    protected boolean hasFormula;
    private boolean showGrid = true;
    private boolean autoScaleY = true;

    private boolean dirty;

    private boolean italic;

    private boolean autoScale = true;

    private boolean pendingFlag = true;

    private boolean changed;

    private boolean active = true;
    private boolean busy2;
    private DoorObject titleObject;
    private DoorObject cellDoor;
    private DoorObject bodyObject;

    private int combinedFlags;
    private int columnCount;

    private String commonText = "";

    private int dirtyFlags;
    private int baseFlags;

    private int[] childIds;
    private int[] attachIds;
    private int[] categoryIndexes;
    private int[] attachAttributes;

    private ISolidObject solidObject;
    protected ChartControl chartControl2;
    protected ChartControl chartControl;

    protected int dataType;
    private boolean hasAxis;
    private boolean dirty2;

    public void setCategoryAxisTitle(int option, String text) {
        if (ChartUtil.isHorizontalType(ChartHelper.getChartType(chartDocument, objectIndex, true, rowIndex, subType))) {
            if (option < 0) {
                bodyObject = null;
                // Index 2 under 786432 holds this title on horizontal charts, and index 1 holds it
                // otherwise. setValueAxisTitle uses the opposite slots, so the two titles swap
                // places when the chart is horizontal.
                ChartUtil.removeObject(chartDocument, objectIndex, 786432, 2);
            } else if (bodyObject == null) {
                // A title is created only when none exists yet, so an existing one keeps its old
                // text here. The text always ends with a newline.
                bodyObject = new TextLeaf(CommonKit.getAttr(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(), chartDocument);
                ChartUtil.setObject(chartDocument, objectIndex, 786432, 2, bodyObject);
            }
            // Setting these positions to -1 resets the title to automatic placement. The 262144
            // values are reset only on horizontal charts.
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16218, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16211, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16212, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16213, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16214, -1.0F);
        } else {
            if (option < 0) {
                cellDoor = null;
                ChartUtil.removeObject(chartDocument, objectIndex, 786432, 1);
            } else {
                cellDoor = new TextLeaf(CommonKit.getAttr(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(), chartDocument);
                ChartUtil.setObject(chartDocument, objectIndex, 786432, 1, cellDoor);
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16218, -1.0F);
        }
        // Refresh happens before updateChart so it reads the new layout.
        CommonKit.refresh(chartDocument, objectIndex, true);
        updateChart();
    }

    public void setValueAxisTitle(int option, String text) {
        if (ChartUtil.isHorizontalType(ChartHelper.getChartType(chartDocument, objectIndex, true, rowIndex, subType))) {
            if (option < 0) {
                cellDoor = null;
                ChartUtil.removeObject(chartDocument, objectIndex, 786432, 1);
            } else {
                if (cellDoor == null) {
                    cellDoor = new TextLeaf(CommonKit.getAttr(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(),
                            chartDocument);
                    ChartUtil.setObject(chartDocument, objectIndex, 786432, 1, cellDoor);
                }
                // 根据 option 设置标题文字方向
                if (option == 0) {
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 1, 26, -255, 90);
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 1, 26, -256, 0);
                } else if (option == 1) {
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 1, 26, -255, 0);
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 1, 26, -256, 1);
                } else if (option == 2) {
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 1, 26, -255, 0);
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 1, 26, -256, 0);
                }
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16218, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16211, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16212, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16213, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16214, -1.0F);
        } else {
            if (option < 0) {
                bodyObject = null;
                ChartUtil.removeObject(chartDocument, objectIndex, 786432, 2);
            } else {
                bodyObject = new TextLeaf(CommonKit.getAttr(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(), chartDocument);
                ChartUtil.setObject(chartDocument, objectIndex, 786432, 2, bodyObject);
                if (option == 0) {
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 2, 26, -255, 90);
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 2, 26, -256, 0);
                } else if (option == 1) {
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 2, 26, -255, 0);
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 2, 26, -256, 1);
                } else if (option == 2) {
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 2, 26, -255, 0);
                    CommonKit.setObjectSubInt(chartDocument, objectIndex, 786432, 2, 26, -256, 0);
                }
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16218, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16211, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16212, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16213, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16214, -1.0F);
        }
        CommonKit.refresh(chartDocument, objectIndex, true);
        updateChart();
    }

    public void applyLabelFlags(int flags, int keepMask) {
        // A zero flags value resets the label attribute at the chart level and on every child and
        // attachment, then restores commonText when it is not empty.
        if (flags == 0) {
            ChartUtil.resetAttribute(chartDocument, objectIndex, 196608, -1, -1, 31, true);
            if (!"".equals(commonText)) {
                CommonKit.setSubString(chartDocument, objectIndex, 196608, 31, 125, commonText);
            }
            if (childIds != null) {
                for (int x = 0; x < childIds.length; x++) {
                    ChartUtil.resetAttribute(chartDocument, objectIndex, 655360, childIds[x], -1, 31, true);
                }
            }
            if (attachIds != null) {
                for (int x = 0; x < attachIds.length; x++) {
                    ChartUtil.resetAttribute(chartDocument, objectIndex, 327680, attachIds[x], -1, 31, true);
                }
            }
        } else if (keepMask == 0) {
            if (childIds != null) {
                for (int x = 0; x < childIds.length; x++) {
                    ChartUtil.resetAttribute(chartDocument, objectIndex, 655360, childIds[x], -1, 31, true);
                }
            }
            if (attachIds != null) {
                for (int x = 0; x < attachIds.length; x++) {
                    ChartUtil.resetAttribute(chartDocument, objectIndex, 327680, attachIds[x], -1, 31, true);
                }
            }
            CommonKit.setSubInt(chartDocument, objectIndex, 196608, 31, -134, flags);
        } else {
            // 逐位合并：keepMask 中置位的位取原有标志，其余取新标志
            int merged = 0;
            for (int bit = 0; bit < 6; bit++) {
                int mask = 1 << bit;
                if ((keepMask >> bit & 1) == 1) {
                    merged |= baseFlags & mask;
                } else {
                    merged |= flags & mask;
                }
            }
            CommonKit.setSubInt(chartDocument, objectIndex, 196608, 31, -134, merged);
            if (childIds != null) {
                for (int x = 0; x < childIds.length; x++) {
                    if (categoryIndexes[x] != 0) {
                        LabelUtil.applyFlags(chartDocument, objectIndex, categoryIndexes[x], flags, merged, keepMask, childIds[x], true);
                    }
                }
            }
            if (attachIds != null) {
                for (int x = 0; x < attachIds.length; x++) {
                    // 查找所属系列
                    int owner = 0;
                    // The high 16 bits of an attach id hold the id of its owning child. If none
                    // matches, owner stays 0 and the first series' flags are used. This loop reads
                    // childIds without a null check, so childIds must be set whenever attachIds
                    // is.
                    for (int y = 0; y < childIds.length; y++) {
                        if (attachIds[x] >> 16 == childIds[y]) {
                            owner = y;
                        }
                    }
                    int ownerFlags = categoryIndexes[owner];
                    // Integer.MAX_VALUE and bit 6 both mark owner flags that must not take the
                    // merged bits.
                    if (ownerFlags != Integer.MAX_VALUE && (ownerFlags >> 6 & 1) == 0) {
                        ownerFlags |= merged;
                    }
                    if (attachAttributes[x] != 0) {
                        LabelUtil.applyFlags(chartDocument, objectIndex, attachAttributes[x], flags, ownerFlags, keepMask, attachIds[x], false);
                    }
                }
            }
        }
        // Bit 4 of dirtyFlags records that label flags changed. flags and keepMask are stored so a
        // later call can see what was last applied.
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 4);
        combinedFlags = flags;
        columnCount = keepMask;
        hasAxis = combinedFlags != 0;
        CommonKit.refresh(chartDocument, objectIndex, true);
    }

    public ChartEditTask(DoorData document, ISolidObject solidObject,ChartControl chartEditor) {
        this.solidObject = solidObject;
        chartControl2 = chartEditor;
        this.document = chartEditor.document;
        // The chart is edited in a separate pool document. objectIndex is the working copy and
        // cachedIndex is a second copy of that working object.
        chartDocument=this.document.getData().getDocumentPool().create(this.document.size());
        baseIndex = chartEditor.chartIndex;
        objectIndex = DoorsUtil.copyObject(this.document, baseIndex, chartDocument,
				objectIndex, 0x02000000);
        cachedIndex = DoorsUtil.copyObject(chartDocument, objectIndex, chartDocument,
				-1, 0x02000000);
        ChartAccess.copyChartData(this.document, baseIndex, chartDocument,
				objectIndex);
        // chartControl2 is replaced here, so the editor passed in is kept only in chartControl.
        chartControl2 = new ChartControl(chartDocument, objectIndex);
        this.chartControl = chartEditor;

        this.sheetName = document.getData().getName();
        this.settings = document.getData().getSettings();
        mode =settings.getMode();

        dataType=0;
        pendingIndex=0;
    }

    @Override
    public ISolidObject createShapeWith(Vector data, int row, IShapeMediator mediator) {
        // row packs two values: the high 16 bits are rowIndex and the low 16 bits are subType. For
        // example, 0x00030002 gives rowIndex 3 and subType 2. The packed value is also stored as
        // the chart's type attribute below.
        this.rowIndex = row >> 16;
        this.subType = row & 0xFFFF;
        // 先应用数据区域，检验数据是否有效
        if (!applyRange(data, true, 1)) {
            return null;
        }
        setChartTitle(0);
        // 设置图形对象创建图表的类型
        CommonKit.setInt(chartDocument, objectIndex, 196608, 16209, row);
        // 复制创建的图表到文档
        baseIndex = DoorsUtil.replaceObject(chartDocument, objectIndex,
				document, baseIndex, chartDocument.size(), document.size());
        // 刷新图表
        ChartObject co = new ChartObject(document, baseIndex);
        co.setSheetText("");
        co.setSheetRow(activeIndex);
        ChartControl et = co.getChartEditor();
        AppContext2 cd = document.duplicate().getData().getSettings();
        // When the duplicated document's settings do not allow editing, the new chart's editor is
        // switched out of edit mode.
        if (!cd.getEditPolicy().allowsEdit(cd)) {
            et.setEditMode(0, false);
        }

        // 获取相应的shapeView
        solidObject = mediator.getSolidObject(co);
        CommonKit.refresh(document, baseIndex, true);
        refreshLayout();

        return solidObject;
    }

    public boolean tryRemove(int row,int col) {
        int result = calculate(row, col);
        refreshView();
        // calculate returning -1 is reported as true.
        if(result==-1){
            return true;
        }
        return false;
    }

    /**
     * 刷新视图
     */
    public void refreshView(){
        // The chart object is copied back before its data, and then the object is marked changed
        // and refreshed so the document shows the edit.
        ChartEditAction.copyToChart(chartDocument, objectIndex,
				document, baseIndex);
        ChartAccess.copyChartData(chartDocument, objectIndex,
                document, baseIndex);
        CommonKit.markChanged(document, baseIndex, true);
        // 最后是刷新Chart对象，使图表更新显示效果
        CommonKit.refresh(document, baseIndex, true);
    }

    /**
     * 在编辑图表的过程中，不同行列时使用
     * @param newLead 新的前导行（列）数
     * */
    public void resizeLeading(int newLead) {
        // Leading and trailing resizing only applies to charts whose series come from formulas.
        // autoFormat selects which index pair measures the length.
        if(!hasFormula){
            return;
        }
        if(items==null||items.length==0){
            return;
        }
        SeriesRefAttr firstValue = ChartHelper.getSeriesRef((AdjustAttr)items[0], 16236, chartDocument, objectIndex);
        SeriesRefAttr dataRange = ChartHelper.getSeriesRef((AdjustAttr)items[0], 16238, chartDocument, objectIndex);
        SeriesRefAttr catRefs = null;
        SeriesRefAttr category = null;
        int firstLength=0;
        int catLength=0;
        if(autoFormat){
            // catLength is end - start + 1. For example, indexes 2..5 give a length of 4.
            catLength = dataRange.getExtraIndexes()[0] - dataRange.getSecondaryIndexes()[0] + 1;
        } else {
            catLength = dataRange.getTertiaryIndexes()[0] - dataRange.getPrimaryIndexes()[0] + 1;
        }
        if(firstValue!=null){
            // 有第一个系列
            if(autoFormat){
                firstLength = firstValue.getExtraIndexes()[0] - firstValue.getSecondaryIndexes()[0] + 1;
            } else {
                firstLength = firstValue.getTertiaryIndexes()[0] - firstValue.getPrimaryIndexes()[0] + 1;
            }
            // There is nothing to do when the length is unchanged, or when the new lead would
            // swallow the whole first series and the categories.
            if(firstLength==newLead){
                return;
            } else {
                if(firstLength+catLength<=newLead){
                    return;
                }
            }
        } else {
            // 没有第一个系列
            if(catLength<=newLead||newLead==0){
                return;
            }
        }

        // change is positive to grow the leading area, and every series' data start moves by the
        // same amount.
        int change = newLead-firstLength;

        int len =items.length;
        //需要删除或增加系列
        AdjustAttr a = null;
        SeriesRefAttr cat = null;
        SeriesRefAttr cat1 = null;
        SeriesRefAttr val = null;
        for(int x = 0;x<len;x++){
            if(items[x]!=null){
                a = (AdjustAttr)items[x];
                val = ChartHelper.getSeriesRef(a, 16237, chartDocument, objectIndex); 
                cat = ChartHelper.getSeriesRef(a, 16236, chartDocument, objectIndex);
                cat1 = ChartHelper.getSeriesRef(a, 16238, chartDocument, objectIndex);
                // With no leading reference yet, one is built once from the first series' data
                // range, covering `change` cells. The same object is then shared by every series,
                // and bit 0 of the ref flags marks it as present.
                if(firstValue==null){
                    if(cat== null){
                        cat = (SeriesRefAttr)cat1.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                        if(autoFormat){
                            cat.getExtraIndexes()[0]=cat.getSecondaryIndexes()[0]+change-1;
                        } else {
                            cat.getTertiaryIndexes()[0]=cat.getPrimaryIndexes()[0]+change-1;
                        }
                    }
                    int type = ChartHelper.getRefFlags(a);
                    //添加引用类型;
                    type = CommonKit.setBit(type, true, 0);
                    ChartHelper.setRefFlags(a, type);
                    ChartHelper.setSeriesRef(a, 16236, chartDocument, objectIndex, cat);
                } else {
                    // A zero lead removes the leading reference and clears bit 0 of the ref flags
                    // together, so the flags stay consistent with the refs.
                    if(newLead==0){
                        int type = ChartHelper.getRefFlags(a);
                        ChartHelper.setSeriesRef(a, 16236, chartDocument, objectIndex, null);
                        type = CommonKit.setBit(type, false, 0);
                        ChartHelper.setRefFlags(a, type);
                        ChartHelper.setLeadingData(chartDocument, a, null);
                    } else {
                        if(autoFormat){
                            cat.getExtraIndexes()[0]+=change;
                        } else {
                            cat.getTertiaryIndexes()[0]+=change;
                        }
                    }
                }
                if (autoFormat) {
                    cat1.getSecondaryIndexes()[0]+=change;
                } else {
                    cat1.getPrimaryIndexes()[0]+=change;
                }
                if(val!=null){
                    if (autoFormat) {
                        val.getSecondaryIndexes()[0]+=change;
                    } else {
                        val.getPrimaryIndexes()[0]+=change;
                    }
                }
            }
        }
    }
    /**
     * 在编辑图表的过程中，不同行列时使用
     * @param newTail 新的尾部行（列）数
     * */
    public void resizeTrailing(int newTail) {
        if(!hasFormula){
            return;
        }
        if(items==null||items.length==0){
            return;
        }
        SeriesRefAttr dataRange = ChartHelper.getSeriesRef((AdjustAttr)items[0], 16237, chartDocument, objectIndex);
        SeriesRefAttr catRefs = null;
        SeriesRefAttr category = null;
        SeriesRefAttr valueRef=null;
        SeriesRefAttr catValueRef=null;
        int catLength=0;
        int len =items.length;
        // For trailing, the roles of the autoFormat index pairs are swapped compared with
        // resizeLeading.
        if(dataRange!=null){
            if(autoFormat){
                catLength = dataRange.getTertiaryIndexes()[0] - dataRange.getPrimaryIndexes()[0] + 1;
            } else {
                catLength = dataRange.getExtraIndexes()[0] - dataRange.getSecondaryIndexes()[0] + 1;
            }
            if(catLength==newTail){
                return;
            } else {
                if(catLength+len<=newTail){
                    return;
                }
            }
        } else {
            // 没有该引用
            if(len<=newTail||newTail==0){
                return;
            }
        }
        int change = newTail-catLength;
        SeriesRefAttr val = null;
        ArrayList<Integer> ar = new ArrayList<Integer>();
        //需要删除或增加系列
        AdjustAttr a = null;
        // oldIndex counts how many series stay kept after the shift; once it drops to zero or
        // below, every later series is queued in ar for removal instead of being adjusted.
        // Example: len=5, change=2 keeps the first 3 and removes the last 2.
        int oldIndex=len-change;
        for(int x = 0;x<len;x++){
            if(items[x]!=null){
                a = (AdjustAttr)items[x];
                if(oldIndex<=0){
                    ar.add(a.getValue());
                    oldIndex-=1;
                    continue;
                }
                val = ChartHelper.getSeriesRef(a, 16238, chartDocument, objectIndex); 
                catRefs = ChartHelper.getSeriesRef(a, 16236, chartDocument, objectIndex);
                if(dataRange==null){
                    // category is built from the first series and then cloned for each series, so
                    // no two series share the trailing ref. Bit 1 of the ref flags marks it as
                    // present.
                    if(category== null){
                        category = (SeriesRefAttr)val.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                        if(autoFormat){
                            category.getTertiaryIndexes()[0]=category.getTertiaryIndexes()[0]+change-1;
                        } else {
                            category.getExtraIndexes()[0]=category.getExtraIndexes()[0]+change-1;
                        }
                    }
                    int type = ChartHelper.getRefFlags(a);
                    //添加引用类型;
                    type = CommonKit.setBit(type, true, 1);
                    ChartHelper.setRefFlags(a, type);
                    SeriesRefAttr as =(SeriesRefAttr) category.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    ChartHelper.setSeriesRef(a, 16237,chartDocument, objectIndex, as);
                } else {
                    category = ChartHelper.getSeriesRef(a, 16237, chartDocument, objectIndex);
                    if(newTail==0){
                        int type = ChartHelper.getRefFlags(a);
                        ChartHelper.setSeriesRef(a, 16237,chartDocument, objectIndex, null);
                        type = CommonKit.setBit(type, false, 1);
                        ChartHelper.setRefFlags(a, type);
                        ChartHelper.setTrailingData(chartDocument, a, null);
                    } else {
                        if(autoFormat){
                            category.getTertiaryIndexes()[0]+=change;
                        } else {
                            category.getExtraIndexes()[0]+=change;
                        }
                    }
                }
                // Both ends of the data ref shift by change, which moves the series' range rather
                // than resizing it.
                if (autoFormat) {
                    val.getPrimaryIndexes()[0]+=change;
                    val.getTertiaryIndexes()[0]+=change;
                } else {
                    val.getSecondaryIndexes()[0]+=change;
                    val.getExtraIndexes()[0]+=change;
                }
                if(catRefs!=null){
                    if (autoFormat) {
                        catRefs.getPrimaryIndexes()[0]+=change;
                        catRefs.getTertiaryIndexes()[0]+=change;
                    } else {
                        catRefs.getSecondaryIndexes()[0]+=change;
                        catRefs.getExtraIndexes()[0]+=change;
                    }
                }
                oldIndex-=1;
            }
        }
        // Removal runs after the loop so that items and the index walk above are not changed while
        // being iterated.
        for(Integer inte:ar){
            ChartHelper.removeSeries(chartDocument, objectIndex, inte);
        }
        // Only a shrinking trailing area with series still kept adds series. Each new one is
        // cloned from the last kept series' refs, shifted by x = 1..-change, so new series follow
        // on from it in order.
        if(change<0 &&oldIndex>0){
            for(int x = 1;x<=-change;x++){
                a=new AdjustAttr();
                int type = ChartHelper.getRefFlags(a);
                if(catRefs!=null){
                    valueRef = (SeriesRefAttr)catRefs.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    if (autoFormat) {
                        valueRef.getPrimaryIndexes()[0]+=x;
                        valueRef.getTertiaryIndexes()[0]+=x;
                    } else {
                        valueRef.getSecondaryIndexes()[0]+=x;
                        valueRef.getExtraIndexes()[0]+=x;
                    }
                    ChartHelper.setSeriesRef(a, 16236, chartDocument, objectIndex, valueRef);
                    type = CommonKit.setBit(type, true, 0);
                }
                if (category != null&&newTail>0) {
                    catValueRef = (SeriesRefAttr)category.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    ChartHelper.setSeriesRef(a, 16237, chartDocument, objectIndex, catValueRef);
                    type = CommonKit.setBit(type, true, 1);
                }
                if(val!=null){
                    SeriesRefAttr dataRef = (SeriesRefAttr)val.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    if (autoFormat){
                        dataRef.getPrimaryIndexes()[0]+=x;
                        dataRef.getTertiaryIndexes()[0]+=x;
                    } else {
                        dataRef.getSecondaryIndexes()[0]+=x;
                        dataRef.getExtraIndexes()[0]+=x;
                    }
                    ChartHelper.setSeriesRef(a, 16238, chartDocument, objectIndex, dataRef);
                    type = CommonKit.setBit(type, true, 2);
                }
               
                ChartHelper.setRefFlags(a, type);
                ChartUtil.addSeries(chartDocument, objectIndex, a, false);
            }  
        }
    }

}
