package app.chart.data;

import export.render.graphics.ExportGraphics;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.chart.dialog.wizard.ChartEditTask;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.commonkit.font.PooledGraphics;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.doors.JustSaver;
import emo.doors.ObjectLink;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ChangeRegionEvent;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetListener;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.CellOperations;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;

import app.chart.edit.ChartEditAction;
import app.chart.mouse.ChartEditController;
import app.dalsavia.AppState;
import app.format.number.style.TypeRanges;
import app.format2.CellStyle2;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.chart.style.ColorPalette;
import app.clipboard.ShapeEditView;
import app.shape.connector.ConnectorShape2;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeUtils;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.text.layout.AlignParams;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import chart.toolbar.ChartMenuRegistry;
import app.ui.chart.ChartEntry;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import sheet.edit.CompoundEdit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ChartObject extends DoorObject implements SolidContentInterface, ChartEntry, SheetPropertySet, JustSaver, EditController, CellOperations, SheetListener {

    /**
     * Index of this chart's row in doorObject, or -1 until assigned. Every CommonKit attribute
     * read and write in this class uses it with group 196608, so it must change whenever the row
     * is copied or relinked.
     */
    private int objectPointer = -1;

    /**
     * Type code that ensureSheet uses to find or create the data table after doorObject has been
     * dropped. -1 means unset, and adjustAfterOpen fills it only while it is still -1.
     */
    int objectType = -1;

    /**
     * Binder title that ensureSheet uses to find the owning document. getBytes serializes it after
     * adjustBeforeSave has rewritten it.
     */
    String sheetName;

    /**
     * Last fill-visibility result computed for a linked chart, passed to paintScaled. A change in
     * this value also switches snapping on for the editor.
     */
    private transient boolean libraryChanged = true;

    /**
     * Set through setVisibleState. While it is true, a linked chart whose linked data is missing
     * still goes on to paint, and setLinked is not called. A paint that runs through the full
     * branch clears it.
     */
    private transient boolean suppressPaint;

    /**
     * Context used for permissions, view mode and selection lookups. paint and getChartEditor may
     * replace it with the context stored under the "subChartEditor" attribute.
     */
    transient AppContext2 controller;

    /**
     * Held only for setOuterController and getContext and never used for painting or editing.
     */
    private transient AppContext2 outerController;

    /**
     * Selection bookmark, refreshed from controller at the start of each paint and handed to
     * setChartPart.
     */
    private transient ColorPalette selectionModel;

    /**
     * Selection indexes, refreshed together with selectionModel and handed to setChartPart with
     * it.
     */
    private transient int[] paintInfo;

    /**
     * True from beginEdit until setComponent; setRepaintEnabled also writes it. It decides which
     * branch of paint draws the chart.
     */
    private transient boolean editing;

    /**
     * Object table that holds the chart row. A linked chart overwrites it with the linked chart's
     * table during paint, and ensureSheet rebuilds it from sheetName and objectType when it is
     * null.
     */
    transient DoorData doorObject;

    /**
     * Editor created on demand by paint or getChartEditor. dispose sets it back to null so that
     * the next access builds a new one.
     */
    transient ChartControl chartEditor;

    private transient ISolidObject solidObject;

    /**
     * When false, paint always takes the full branch, even while editing.
     */
    private transient boolean autoResize = true;

    private transient boolean modified;

    private transient boolean selected;

    /**
     * Marks a chart that shows another chart's data. setBusy sets it and paint sets it again;
     * while it is true, apply and applyStyle return at once.
     */
    private transient boolean linkedChart;

    /**
     * ShapeEditors added through setTool. The list is created on the first add and returned by
     * getSubEditors.
     */
    private transient ArrayList listeners;

    /**
     * When true, paint draws nothing unless ShapeUtils.forcePaint is set.
     */
    private transient boolean readOnly;

    private transient boolean locked;

    /**
     * Unscaled width from the previous full-branch paint. When it changes, the chart cache is
     * cleared.
     */
    private transient float lastWidth;

    private transient float lastHeight;

    /**
     * Set by markPendingLayout. The next paint in the editing branch consumes it and schedules a
     * layout refresh.
     */
    private transient boolean pendingLayout;

    /**
     * True while paint is drawing. A paint that starts during another one waits briefly for this
     * flag to clear, and the finally block always resets it.
     */
    private transient boolean painting;

    /**
     * Raised by updateFromLink when a linked chart comes from an untitled source and its series
     * names were filled in. It is exposed through setPendingUpdate and isPendingUpdate.
     */
    private transient boolean pendingUpdate;

    /**
     * Creates an unbound chart. controller and doorObject stay null until something sets them, and
     * no listener is registered.
     */
    public ChartObject() {

    }

    /**
     * Registers this chart as chart listener and sheet listener on the active sheet of the current
     * document, but only when the document manager, the current document and its active sheet all
     * exist.
     */
    public ChartObject(AppContext2 controller) {
        this.controller = controller;
        if (controller.getDocumentManager() != null
                && controller.getDocumentManager().getCurrent() != null) {
            if (controller.getDocumentManager().getCurrent().getActiveSheet() != null) {
                controller.getDocumentManager().getCurrent().getActiveSheet().addChartListener(this);
                controller.getDocumentManager().getCurrent().getActiveSheet().addSheetListener(this);
            }
        }
    }

    @Override
    public Object clone() {
        // Returns a new object on the same table and row pointer. Only those two values carry
        // over; the editor, solid object and transient flags start fresh. The constructor
        // registers the copy as a listener again when the table is a sheet.
        return new ChartObject(doorObject, objectPointer);
    }

    /**
     * Takes the context from the table's binder. Listener registration happens only when the
     * table's duplicate() is a SheetModel2 and the binder has an active sheet.
     */
    public ChartObject(DoorData doorObject, int objectPointer) {
        this.doorObject = doorObject;
        this.objectPointer = objectPointer;
        if (doorObject != null && doorObject.getBinder() != null) {
            this.controller = doorObject.getBinder().getApp();
            if (doorObject.duplicate() instanceof SheetModel2 && doorObject.getBinder().getActiveSheet() != null) {
                doorObject.getBinder().getActiveSheet().addChartListener(this);
                doorObject.getBinder().getActiveSheet().addSheetListener(this);
            }
        }
    }

    /**
     * Builds the copy in stages. The copy starts on the source row, is retargeted to the
     * destination table, gets its row copied and its sheet references rewritten, has its connector
     * and link relations remapped, and is finally registered on the destination sheet.
     */
    @Override
    public DoorsObject clone(DoorData doorData, int i, DoorData doorObject, int newPointer, int flags) {
        ChartObject copy = (ChartObject) this.clone();

        boolean linkedChart = (this.solidObject != null && this.solidObject.isLinkChartType()) ? true : false;
        // setBusy sets linkedChart on the copy, so a copied linked chart also skips apply and
        // applyStyle.
        copy.setBusy(linkedChart);

        // The copy is retargeted before any row is copied, so that the setSheetRow and
        // setSheetText calls in copyTo write into the destination table.
        if (!linkedChart && doorObject != null) {
            copy.doorObject = doorObject;
            copy.controller = doorObject.getBinder().getApp();
        }

        // In these cases the copy keeps the source table or pointer and no row is copied, so it
        // still refers to the source chart row.
        if (getSourceKind(flags) == 3 || linkedChart) {
            return copy;
        }

        // The source solid objects are captured before the copy so that their links can be carried
        // over to the new objects below.
        ISolidObject[] solidObjs = CommonKit.getSolidObjects(doorData, objectPointer);// src的数组对象
        // When flags equal the size of the source table, the row is copied plainly and its sheet
        // references are left untouched. Any other value goes through the reference rewriting in
        // copyTo.
        if (flags == doorData.size()) {
            // Every copyEntry in clone and copyTo adds bit 0x8000000 to the caller's flags;
            // blend passes the flags through unchanged.
            copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
        } else {
            copyTo(doorData, doorObject, copy, flags);
        }
        // When the source is a sheet, ownership registered under the old pointer is moved to the
        // copy's new pointer in the destination table.
        if (doorData != null && doorData.duplicate() instanceof SheetModel2){
            ChartAccess.reregisterOwner(doorData,this.objectPointer,doorObject,copy.objectPointer);
        }
        ISolidObject[] solidObjs2 = CommonKit.collectSolidObjects(doorObject, copy.objectPointer, true);// dst的数组对象
        if (solidObjs != null && solidObjs2 != null) {
            int n = solidObjs2.length;

            // For each copied solid object of texture shape type that has a shape, that shape is
            // cast to ConnectorShape2 and both of its ends are detached. Afterwards copyLinks
            // pairs the source objects with the destination objects.
            for (int k = 0; k < n; ++k) {
                if (app.shape.ShapeUtil.isTextureShapeType(solidObjs2[k].getShapeType()) && solidObjs2[k].getShapeByPointer() != null) {
                    ConnectorShape2 connectorShape2 = (ConnectorShape2) solidObjs2[k].getShapeByPointer();
                    // 解除与和导入的shape的引用关系
                    connectorShape2.attachStartAim(solidObjs2[k], null, false);
                    connectorShape2.attachEndAim(solidObjs2[k], null, false);
                }
            }
            ShapeUtils.copyLinks(solidObjs, solidObjs2);
        }

        // Only the chart listener is added for the copy here; no sheet listener is registered.
        if (doorObject != null && doorObject.getBinder() != null && doorObject.getBinder().getActiveSheet() != null) {
            doorObject.getBinder().getActiveSheet().addChartListener(copy);
        }
        return copy;
    }

    /**
     * Chooses how the copy's sheet reference is set, by source and destination. A named,
     * non-clipboard destination gets a plain copy whose references are cleared when it is a sheet.
     * Otherwise the reference is rebuilt from the source: a sheet source leaves its title or an
     * error-source marker, a stored sheet view is copied across, and any other source keeps its
     * reference text. The first test also sends a same-table copy with flags 536870912 down the
     * second path.
     */
    private void copyTo(DoorData doorData, DoorData doorObject, ChartObject copy, int flags) {

        // 目标文档既不是剪贴板也不是未命名文档
        if (!"ClipItem".equals(doorObject.getBinder().getTitle())
                && !"".equals(doorObject.getBinder().getTitle())
                && (doorData != doorObject || flags != 536870912)) {

            // In a sheet destination the chart points at the destination's own cells, so the sheet
            // row becomes -1 and the text becomes empty.
            if (doorObject.duplicate() instanceof SheetModel2) {
                copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
                copy.setSheetRow(-1);
                copy.setSheetText("");
                // When the chart came from an untitled document, or from a clipboard item that is
                // not a sheet, each series reference in the row named by attribute 16210 is
                // renamed to the destination title.
                if ("".equals(doorData.getBinder().getTitle())
                        || "ClipItem".equals(doorData.getBinder().getTitle()) && !(doorData.duplicate() instanceof SheetModel2)) {
                    Object[] rows = doorObject.getRow(CommonKit.read(doorObject, copy.objectPointer, 196608, 16210));
                    if (rows != null) {
                        int n = rows.length;
                        for (int k = 0; k < n; k++) {
                            if (rows[k] != null) {
                                ((SeriesRefAttr) rows[k]).setChartName(doorObject.getBinder().getTitle());
                            }
                        }
                        return;
                    }
                }
            } else {
                copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
            }
        } else {
            // The source's stored sheet view row is read before the copy, because the branches
            // below depend on it.
            int row = CommonKit.read(doorData, objectPointer, 196608, 16697);

            if (doorData.duplicate() instanceof SheetModel2) {
                SpreadsheetView sav = doorData.getBinder().getActiveSheet();
                copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
                // If the active sheet view is attached, the copy's reference text becomes the
                // error-source marker. Otherwise it becomes the source title, or stays unchanged
                // when the source is untitled.
                if (sav.isAttached()) {
                    copy.setSheetText("#YoZoErrorSource");
                } else {
                    if (!"".equals(doorData.getBinder().getTitle())) {
                        copy.setSheetText(doorData.getBinder().getTitle());
                    }
                }
            } else if (row != -1) {
                // The referenced sheet view is copied into the destination binder, and the copy
                // points at the row index it received. When that view is missing, the row is
                // cleared to -1 instead.
                SpreadsheetView sav = doorData.getBinder().getSheetViewAt(row);
                if (sav == null) {
                    copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
                    copy.setSheetRow(-1);
                } else {
                    SpreadsheetView newSav = SheetOps.createSheetCopy(sav, doorObject.getBinder());
                    int chartRow = doorObject.getBinder().addSheetView(newSav);
                    copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
                    copy.setSheetRow(chartRow);
                }
            } else {
                // Without a stored sheet view, the reference text from attribute 16698 is carried
                // over unchanged.
                String chartRef = CommonKit.getAttrString(doorData, objectPointer, 196608, 16698);
                copy.objectPointer = DoorsUtil.copyRow(doorData, objectPointer, doorObject, -1, flags | 0x8000000);
                copy.setSheetRow(-1);
                copy.setSheetText(chartRef);
            }
        }
    }

    /**
     * Reads the entry at (i, pointer) and continues only if it is a solid object whose data is a
     * ChartObject. It then rewrites this chart's own attributes 16697 and 16698 from that chart's
     * reference text and sheet row. sheetType selects the mode: 0 detach, 1 copy the sheet
     * locally, 2 link by name, 3 detach and tag the series.
     */
    public void updateFromLink(DoorData doorData, int i, int pointer, int sheetType) {
        Object obj = doorData.getEntry(i, pointer);
        if (obj == null || !(obj instanceof ISolidObject) || !(((ISolidObject) obj).getDataByPointer() instanceof ChartObject)) {
            return;
        }
        ChartObject chartObject = (ChartObject) ((ISolidObject) obj).getDataByPointer();
        String name = CommonKit.getAttrString(doorData, chartObject.getObjectPointer(), 196608, 16698);

        // When the caller passes -1, the mode is derived from the reference text. Empty text gives
        // 1, so the sheet is copied; any name such as "Book1" gives 2, so the chart is linked by
        // that name.
        if (sheetType == -1) {
            sheetType = "".equals(name) ? 1 : 2;
        }

        switch (sheetType) {
            case 0:
                setSheetRow(-1);
                setSheetText("");
                break;
            case 1:
                // The source view is the open workbook's active sheet when a name is given and
                // that workbook is open. Otherwise it is the view at the stored sheet row. A
                // closed workbook without a stored row only keeps the name as reference text.
                try {
                    SpreadsheetView sav;
                    if (!"".equals(name)) {
                        // 先查找标签所指的文档是否已打开
                        Document2 docu = doorObject.getBinder().getApp().getDocumentManager().findBinder(name);

                        if (docu != null) {// 外部工作簿打开
                            sav = docu.getActiveSheet();
                        } else {// 工作簿关闭
                            int sheetRow = CommonKit.read(doorData, chartObject.getObjectPointer(), 196608, 16697);

                            if (sheetRow == -1) {
                                this.setSheetRow(-1);
                                this.setSheetText(name);
                                break;
                            }
                            sav = doorData.getBinder().getSheetViewAt(sheetRow);
                        }
                    } else {
                        int sheetRow = CommonKit.read(doorData, chartObject.getObjectPointer(), 196608, 16697);
                        sav = doorData.getBinder().getSheetViewAt(sheetRow);
                    }

                    // The source sheet is copied into this document, and the chart points at the
                    // new row with empty reference text. Each series reference is then renamed to
                    // this document's title.
                    SpreadsheetView newsav = SheetOps.createSheetCopy(sav, doorObject.getBinder());
                    int newSheetRow = doorObject.getBinder().addSheetView(newsav);
                    this.setSheetRow(newSheetRow);

                    this.setSheetText("");
                    Object[] rows = doorObject.getRow(CommonKit.read(doorObject, objectPointer, 196608, 16210));
                    if (rows != null) {
                        int i2num = rows.length;
                        for (int k = 0; k < i2num; k++) {
                            if (rows[k] == null) {
                                continue;
                            }
                            ((SeriesRefAttr) rows[k]).setChartName(doorObject.getBinder().getTitle());
                        }
                    }
                    break;
                } catch (Exception e1) {
                    this.setSheetRow(-1);
                    this.setSheetText("#YoZoErrorSource");
                    break;
                }
            case 2:
                // 关联图表
                this.setSheetRow(-1);
                this.setSheetText(name);
                // When the source is untitled, only series references whose chart name is empty
                // receive the link name, and pendingUpdate is raised. After that, the chart data
                // is linked from the linked chart's current table (or doorData) to this row.
                if ("".equals(doorData.getBinder().getTitle())) {
                    Object[] rows = doorObject.getRow(CommonKit.read(doorObject, objectPointer, 196608, 16210));
                    if (rows != null) {
                        int i2num = rows.length;
                        for (int k = 0; k < i2num; k++) {
                            if (rows[k] == null) {
                                continue;
                            }
                            SeriesRefAttr sra = (SeriesRefAttr) rows[k];
                            if ("".equals(sra.getChartName())) {
                                sra.setChartName(name);
                            }
                        }
                    }
                    pendingUpdate = true;
                }
                BorderEditor.linkChartData(chartObject.getCurrentShape() != null ? chartObject.getCurrentShape() : doorData,
                        chartObject.getObjectPointer(), doorObject, objectPointer);
                break;
            case 3:
                this.setSheetRow(-1);
                this.setSheetText("");
                // When the source is untitled, every series reference gets the name and has bit
                // 0x10000 ORed into its flags, whatever value it held before.
                if ("".equals(doorData.getBinder().getTitle())) {
                    Object[] rows = doorObject.getRow(CommonKit.read(doorObject, objectPointer, 196608, 16210));
                    if (rows != null) {
                        int i2num = rows.length;
                        for (int k = 0; k < i2num; k++) {
                            if (rows[k] == null) {
                                continue;
                            }
                            SeriesRefAttr sra = (SeriesRefAttr) rows[k];
                            sra.setChartName(name);
                            sra.setFlags(sra.getFlags() | 0x10000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds this object itself, not a copy, to the destination table and the new row pointer
     * returned by the copy.
     */
    @Override
    public void blend(DoorData src, int i, DoorData dst, int i2, int strategy, int flags) {
        objectPointer = DoorsUtil.copyRow(src, objectPointer, dst, -1, flags);
        doorObject = dst;
    }

    @Override
    public void setObjectPointer(int objectPointer) {
        this.objectPointer = objectPointer;
    }

    @Override
    public int getObjectPointer() {
        return objectPointer;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getObjectType() {
        return objectType;
    }

    @Override
    public int getAttrType() {
        return -1;
    }

    @Override
    public long getLongValue(int flag) {
        return 0L;
    }

    @Override
    public int getDoorsObjectType() {
        return 65536;
    }

    @Override
    public int getInternalType() {
        return 65536;
    }

    /**
     * The chart's FlagsAttr is the entry in column 0 of its row. The method returns null when
     * there is no table or that entry has another type, and getBytes and apply make the same
     * check.
     */
    public FlagsAttr getChartData() {
        if (doorObject != null) {
            Object attr = doorObject.getEntry(objectPointer, 0);
            if (attr instanceof FlagsAttr) {
                return (FlagsAttr) attr;
            }
        }
        return null;
    }

    /**
     * ensureSheet runs first so that doorObject is available. A reused editor gets its index and
     * document refreshed on every call, because paint, blend or a link may have changed them
     * since.
     */
    @Override
    public ChartControl getChartEditor() {
        ensureSheet();
        if (chartEditor == null) {
            chartEditor = new ChartControl(doorObject, objectPointer, this);
        } else {
            chartEditor.chartIndex = objectPointer;
            chartEditor.document = doorObject;
            AppContext2 controller = doorObject.getBinder().getApp();
            // When the table is a sheet whose cell editor is attached, and the context has a
            // "subChartEditor" attribute, that sub-context becomes both the event source and
            // this.controller.
            if (doorObject.duplicate() instanceof SheetModel2) {
                CellEditor2 ce = (CellEditor2) ((SheetModel2) doorObject.duplicate()).getCellEditor();
                if (ce != null && ce.isAttached()) {
                    Object subController = controller.getAttribute("subChartEditor");
                    if (subController != null) {
                        controller = (AppContext2) subController;
                    }
                }
            }
            this.controller = controller;
            chartEditor.setEventSource(controller);
        }
        return chartEditor;
    }

    /**
     * Only the editor's renderers are disposed. The editor itself stays, unlike dispose, which
     * drops it.
     */
    public void releaseEditor() {
        if (chartEditor != null) {
            chartEditor.disposeRenderers();
        }
    }

    public void setChartEditor(ChartControl chartEditor) {
        // An editor supplied from outside is always marked as linked before it is stored.
        chartEditor.setLinked(true);
        this.chartEditor = chartEditor;
    }

    /**
     * doc is used only when a new editor has to be created. An existing editor is returned
     * unchanged, even if it is bound to a different table.
     */
    public ChartControl getOrCreateEditor(DoorData doc) {
        if (chartEditor == null)
            chartEditor = new ChartControl(doc, objectPointer, this);
        return chartEditor;
    }

    /**
     * Always replaces the stored editor. newEditor, by contrast, builds one without storing it.
     */
    public ChartControl createEditor(DoorData doc) {
        chartEditor = new ChartControl(doc, objectPointer, this);
        return chartEditor;
    }

    public ChartControl newEditor(DoorData doc) {
        return new ChartControl(doc, objectPointer, this);
    }

    @Override
    public int getZOrder(DoorData doc) {
        return 0;
    }

    @Override
    public boolean isLockedIn(DoorData doc) {
        return false;
    }

    @Override
    public boolean isPrintObject(DoorData doc) {
        return false;
    }

    // 属性16209的高16位
    @Override
    public int getAnchorRow(DoorData doc) {
        // Example: if attribute 16209 holds 0x00050003, the anchor row is 5 and the anchor column
        // is 3. A null table gives 0.
        if (doc != null) {
            return CommonKit.read(doc, objectPointer, 196608, 16209) >> 16 & 0xffff;
        }
        return 0;
    }

    // 属性16209的低16位
    @Override
    public int getAnchorColumn(DoorData doc) {
        if (doc != null) {
            return CommonKit.read(doc, objectPointer, 196608, 16209) & 0xffff;
        }
        return 0;
    }

    @Override
    public void setZOrder(DoorData doc, int order) {
    }

    public void setHiddenIn(DoorData doc, boolean hidden) {
    }

    @Override
    public void setPrintObject(DoorData doc, boolean print, int flag) {
    }

    @Override
    public void setLockedIn(DoorData doc, boolean lock) {
    }

    /**
     * 获图表宽度
     *
     * @param doc 对象所在的对象表
     * @return 图表的宽度，像素单位
     */
    public int getPixelWidth(DoorData doc) {
        // Attribute 16197 holds the width in points. It is multiplied by POINT_TO_PIXEL and
        // truncated toward zero.
        if (doc != null) {
            return (int) (CommonKit.read(doc, objectPointer, 196608,
                    16197) * DlgUtility.POINT_TO_PIXEL);
        } else {
            return 0;
        }

    }

    public int getPixelHeight(DoorData doc) {
        if (doc != null) {
            return (int) (CommonKit.read(doc, objectPointer, 196608,
                    16198)
                    * DlgUtility.POINT_TO_PIXEL);
        } else {
            return 0;
        }
    }


    @Override
    public void setLevel(DoorData doc, int level) {
        // Converts a pixel value back to points and stores it in width attribute 16197, the one
        // getPixelWidth reads. Values of zero or less and a null table are ignored.
        if (doc != null && level > 0) {
            CommonKit.setAttribute(doc, objectPointer, 196608, 16197,
                    (int) (level / DlgUtility.POINT_TO_PIXEL));
        }
    }

    @Override
    public void setOrder(DoorData doc, int order) {
        // Does the same for height attribute 16198 as setLevel does for width, and also ignores
        // values of zero or less.
        if (doc != null && order > 0) {
            CommonKit.setAttribute(doc, objectPointer, 196608, 16198,
                    (int) (order / DlgUtility.POINT_TO_PIXEL));
        }
    }

    @Override
    public int getContentType() {
        return 3;
    }

    @Override
    public void paint(Graphics g, float x, float y, float width, float height,
                      float zoom, int quality, float scaleX, float scaleY,
                      boolean printing, int phase, boolean paintBackground) {

        // Without a solid object there is nothing to draw, so the check below returns before any
        // editor state is touched.
        if (readOnly && !ShapeUtils.forcePaint) {
            return;
        }

        Object solidObject = getSolidObject();
        if (solidObject == null) {
            return;
        }

        // When the table's context differs from controller, controller is switched to that
        // context's "subChartEditor" attribute if it has one. The table's own context is never
        // assigned here.
        if (doorObject != null) {
            AppContext2 controller = doorObject.getBinder().getApp();
            if (this.controller != controller) {
                AppContext2 subController = (AppContext2) controller.getAttribute("subChartEditor");
                if (subController != null && this.controller != subController) {
                    this.controller = subController;
                }
            }
        }

        if (controller != null) {
            selectionModel = ShapeUtil.getBookmark(controller);
            paintInfo = ShapeUtil.getSelectionIndexes(controller);
        }

        // Offsets whose truncated value has magnitude below 2 are snapped to 0. For example, 1.7
        // and -1.9 both become 0, while 2.3 is kept.
        if (Math.abs((int) x) < 2) {
            x = 0;

        }
        if (Math.abs((int) y) < 2) {
            y = 0;

        }
        ISolidObject so = (ISolidObject) solidObject;

        // On every paint, a linked chart takes its table and row pointer from the linked chart
        // data, and these replace this object's own values. If the linked data is missing and
        // suppressPaint is off, nothing is drawn.
        if (so.isLinkChartType()) {
            linkedChart = true;
            ChartObject co = (ChartObject) ChartHelper.getLinkedChartData(so);
            if (co == null && !suppressPaint) {
                return;
            }
            if (co != null) {
                doorObject = co.doorObject;
                if (this.chartEditor != null) {
                    this.chartEditor.document = doorObject;
                    // 每次绘制时都把关联图表的索引赋给当前图表
                    if (this.objectPointer != co.objectPointer) {
                        this.chartEditor.setShowHandles(true);
                        this.chartEditor.setShowGuides(true);
                        this.chartEditor.setSnapping(true);
                    }
                    this.objectPointer = co.objectPointer;
                    this.chartEditor.chartIndex = this.objectPointer;
                }

            }
        }

        try {

            ensureSheet();

            if (linkedChart) { // 关联图表
                if (chartEditor != null) {
                    if (chartEditor.document == null)
                        chartEditor.document = doorObject;
                }

                boolean mslib = true;

                // mslib is true unless the fill is visible. Only a change from the previous
                // paint's value updates libraryChanged and triggers snapping.
                if (CellAttributes3.isFillVisible(so.getShareAttLib(), so.getFillAttRow(), so.getLineOtherLib())) {
                    mslib = false;
                }

                if (mslib != libraryChanged) {
                    libraryChanged = mslib;

                    chartEditor.setSnapping(true);
                }

            }

            if (chartEditor == null) {
                chartEditor = new ChartControl(doorObject, objectPointer, this);
            }

            if (!suppressPaint) {
                chartEditor.setLinked(linkedChart);
            }
            // Scale and angle are saved here and restored at the end, but only in hidden-visible
            // mode.
            float oldZoom = chartEditor.getScale();
            float oldAngle = chartEditor.getRotationAngle();

            {
                // 等待上一次绘制结束，最多20次
                int it = 0;

                // Each wait is 5 ms, so the delay is at most about 100 ms. After that, painting
                // proceeds even if the earlier paint has not finished.
                while (painting && it < 20) {
                    Thread.sleep(5);
                    ++it;
                }
            }
            chartEditor.setScale(scaleX);
            chartEditor.setRotationAngle(scaleY);
            chartEditor.setWidthUnits((int) width);
            chartEditor.setHeightUnits((int) height);
            chartEditor.setChartPart(selectionModel, paintInfo);

            painting = true;

            int pivotPhase = 0;

            // In drawing-layer mode, pivotPhase takes the active sheet's pivot state and is forced
            // to 1 when the model has more than one mediator. Any positive value selects the full
            // paint branch.
            if (this.doorObject != null) {
                if (chartEditor.isDrawingLayer()) {
                    SpreadsheetView sav = this.doorObject.getBinder().getActiveSheet();
                    SheetModel2 model = null;
                    if(sav != null) {
                        model = sav.getActiveSheet();
                        if (model != null) {
                            int sheet = sav.getActiveSheetIndex();
                            pivotPhase = model.getPivotState(sheet);
                            ObjectMediatorHub[] objArr = model.getMediators();
                            if (objArr != null && objArr.length > 1) {
                                pivotPhase = 1;
                            }
                        }
                    }

                }
            }
            // The editor receives the phase before it is reduced by 4 further down.
            chartEditor.setRowIndex(phase);

            int controllerPhase = 0;
            controller.getViewMode();
            // controllerPhase is 0 here, so while not editing this full branch is always taken.
            // While editing, it is taken only for a pivot, for autoResize off, for forced or
            // hidden-visible paints, for picture export, or for print or export graphics.
            if ((controllerPhase == 0 && !editing) || pivotPhase > 0 || !autoResize || ShapeUtils.forcePaint
                    || ShapeUtil.isHiddenVisible() || ShapeUtil.inPictureExport || AlignParams.isPrintGraphics((Graphics2D) g)
                    || g instanceof ExportGraphics) {

                float addFragment = 0;
                // Pixel positions a hair below a whole number, such as 10.99998, are pushed up
                // toward 11 instead of being truncated to 10.
                if ((x * scaleX) % 1 > 0.99996) {
                    addFragment = 1f - (float) ((x * scaleX) % 1);
                }
                Rectangle bounds = new Rectangle();
                bounds.setFrame((int) (x * scaleX + addFragment), (int) (y * scaleY),
                        (int) (width * scaleX), (int) (height * scaleY));
                // The graphics origin is moved to the chart's top-left corner so the editor draws
                // from 0,0. It is moved back right after paintScaled.
                g.translate(bounds.x, bounds.y);

                float scaleWidth = scaleX * width;

                float scaleHeight = scaleY * height;

                int pooledPaint = controller.getViewMode() == 1 && g instanceof PooledGraphics ? 1 : 0;

                if (!ShapeUtil.isHiddenVisible()) {
                    chartEditor.resizeEditorSimple((int) scaleWidth, (int) scaleHeight);
                }

                // The comparison uses the unscaled size, so a zoom change alone keeps the cache.
                // The first paint, when the last area is 0, always clears it.
                if (width != lastWidth || height != lastHeight
                        || lastWidth * lastHeight == 0) {
                    // 如果宽度或者高度改变了，则需要清空缓存
                    CommonKit.clearCache(doorObject, objectPointer, true);
                    if (!ShapeUtil.isHiddenVisible()) {
                    }

                }

                lastWidth = width;
                lastHeight = height;

                // Phases of 4 and above are reduced once, so 5 becomes 1 and 9 becomes 5.
                if (phase >= 4) {
                    phase = phase - 4;
                }

                chartEditor.paintScaled(g, paintBackground, phase, libraryChanged, scaleX, scaleY);
                g.translate(-bounds.x, -bounds.y);

                suppressPaint = false;
            } else if (editing) {

                // The editing branch uses the same geometry but neither clears the cache nor
                // records the last size.
                float addFragment = 0;
                if ((x * scaleX) % 1 > 0.99996) {
                    addFragment = 1f - (float) (x * scaleX % 1);
                }
                Rectangle bounds = new Rectangle();
                bounds.setFrame((int) (x * scaleX + addFragment), (int) (y * scaleY),
                        (int) (width * scaleX), (int) (height * scaleY));
                g.translate(bounds.x, bounds.y);
                float width2 = scaleX * width;
                float height2 = scaleY * height;

                if (!(ShapeUtil.isHiddenVisible())) {
                    chartEditor.resizeEditorSimple((int) width2, (int) height2);
                }

                if (phase >= 4) {
                    phase = phase - 4;
                }

                chartEditor.paintScaled(g, paintBackground, phase, libraryChanged, scaleX, scaleY);

                g.translate(-bounds.x, -bounds.y);

                // 绘制后延迟刷新布局
                if (pendingLayout) {
                    pendingLayout = false;
                    // The refresh is queued through invokeLater, so it runs after this paint has
                    // returned.
                    scheduleLayout();
                }
            }

            if (ShapeUtil.isHiddenVisible()) {
                chartEditor.setScale(oldZoom);
                chartEditor.setRotationAngle(oldAngle);
            }

        } catch (Exception e) {
            return;
        } finally {
            painting = false;
        }
    }

    @Override
    public void setVisibleState(boolean visibleState) {
        // The value goes into suppressPaint, which controls how paint treats a linked chart whose
        // data is missing.
        suppressPaint = visibleState;
    }

    @Override
    public JComponent getEditor() {
        return chartEditor;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public void beginEdit(JComponent parent, float x, float y, float width, float height, double zoom,
                          float angle) {
        // Editing stops here when the context's permissions refuse it, and in that case the editor
        // is not attached to the parent.
        if(!controller.getPermissions().canEdit(controller)){
         return;
        }
        final ChartControl editor = getChartEditor();
        editor.setEditorComponent(parent);
        editing = true;
        // When the layout manager reports state 4, the editor switches to mode 0 before it is laid
        // out.
        if (chartEditor.getLayoutManager().getState() == 4) {
            chartEditor.applyMode(0, false, 0);
        }
        chartEditor.setBounds((int) x, (int) y, (int) width, (int) height);
        parent.add(editor);
        if (parent instanceof ShapeEditView) {
            if (solidObject != null) {
                ((ShapeEditView) parent).setEditObject(solidObject);
            }
        }
    }

    @Override
    public void stopEdit(JComponent parent) {
        setComponent(parent, false);
    }

    /**
     * Clears editing, so later paints use the full branch again. The editor is ended and resumed
     * unless it is being dragged out, and in view mode 2 the chart menus are refreshed. The editor
     * is removed from the parent except when running embedded with no parent.
     */
    @Override
    public void setComponent(JComponent parent, boolean draggingOut) {
        final ChartControl editor = getChartEditor();
        if (editor != null) {
            editing = false;

            if (!draggingOut) {// 如果不是正在拖出，则设置为可编缉
                editor.setSuspended(false);
            }

            editor.endEdit();
            if (controller.getViewMode() == 2) {
                ChartMenuRegistry.getInstance(controller).refresh(
                        0, solidObject);
            }
            if (!AppContext2.embedded || parent != null) {
                parent.remove(editor);
            }

        }
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public void setRepaintEnabled(boolean painting) {
        // Writes the editing flag, so it also decides which branch paint takes.
        editing = painting;
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public void clearContent() {

    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void applyFormat(int style) {

    }

    public void setChartEditorDirect(ChartControl chartEditor) {
        this.chartEditor = chartEditor;
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        // The value is kept in the selected field and is read back only by isAutoScroll.
        this.selected = autoScroll;
    }

    @Override
    public boolean isAutoScroll() {
        return selected;
    }

    /**
     * Rebinds this chart to doorData and records its title and object type, so that ensureSheet
     * can restore the same table later. The editor gets the table, and the edit controller gets
     * the editor and the object link when one exists.
     */
    @Override
    public void removeShape(DoorData doorData) {
        if (doorData == null) {
            return;
        }
        doorObject = doorData;
        sheetName = doorData.getBinder().getTitle();
        objectType = doorData.duplicate().size();
        ChartControl chart = getChartEditor();
        chart.setDocument(doorData);
        ChartEditController model = (ChartEditController) chart.getController();
        if (model != null) {
            model.attach(chart);
            ObjectLink series = CommonKit.getLink(doorData, objectPointer);
            if (series != null) {
                model.setLink(series);
            }
        }

    }

    @Override
    public DoorData getShape() {
        // A failure to resolve the table is ignored, and the current table is returned, which may
        // be null.
        try {
            ensureSheet();
        } catch (Exception e1) {
            // 无法定位数据表时仍返回当前数据
        }
        return doorObject;
    }

    @Override
    public DoorData getCurrentShape() {
        return doorObject;
    }

    @Override
    public void setShape(DoorData doorObject) {
        this.doorObject = doorObject;
    }

    // 根据保存的表名和对象类型重新取得数据表
    private void ensureSheet() {
        // Works only when no table is held; that is also why it throws when controller is null.
        // sheetName falls back to the current document's title when it is unset or names no open
        // binder. Types in the second or third TypeRanges span get a newly created data table. For
        // any other type, a non-positive value or a type without an object table is replaced by
        // the binder's default type before its table is read.
        if (doorObject == null) {
            if (sheetName == null) {
                sheetName = controller.getDocumentManager().getCurrent().getTitle();
            }
            if (controller.getDocumentManager().findBinder(sheetName) == null) {
                sheetName = controller.getDocumentManager().getCurrent().getTitle();
            }
            int k = 0;
            if ((objectType >= TypeRanges.ranges[1][0] && objectType <= TypeRanges.ranges[1][1])
                    || (objectType >= TypeRanges.ranges[2][0] && objectType <= TypeRanges.ranges[2][1])) {
                k = 1;
            }
            if (objectType <= 0 || (k == 0 && controller.getDocumentManager().findBinder(sheetName).getObjectTable(objectType) == null)) {
                objectType = controller.getDocumentManager().findBinder(sheetName).getDefaultObjectType();
            }

            if (k != 0) {
                doorObject = controller.getDocumentManager().findBinder(sheetName).createData(objectType);
            } else if (objectType > 0) {

                doorObject = controller.getDocumentManager().findBinder(sheetName).getObjectTable(objectType).getData();
            }

        }
    }

    @Override
    public void setSolidObject(Object solidObject) {
        this.solidObject = (ISolidObject) solidObject;
    }

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    @Override
    public void fireAttrChange(int attrIndex) {

    }

    @Override
    public void resetSize(float w, float h) {

    }

    @Override
    public void resetSize(float w, float h, float ori, float zoom, double scaleFactor) {
        chartEditor.setScale((float) scaleFactor);
        chartEditor.setRotationAngle((float) scaleFactor);
        chartEditor.setBounds((int) w, (int) h, (int) ori, (int) zoom);
    }

    @Override
    public int getBorderStyle() {
        ensureSheet();
        return 1;
    }

    @Override
    public void setBorderStyle(int borderStyle) {
        int style = 1;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16288, style);
    }

    @Override
    public int getBorderWidth() {
        ensureSheet();
        return 1;
    }

    @Override
    public void setBorderWidth(int value) {
        int w = 1;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16289, w);
    }

    @Override
    public int getBorderColor() {
        ensureSheet();
        return 0;
    }

    @Override
    public void setBorderColor(int color) {
        int c = 0;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16286, c);
    }

    @Override
    public int getFillStyle() {
        ensureSheet();
        return 0;
    }

    @Override
    public void setFillStyle(int fillStyle) {
        int style = 0;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16287, style);
    }

    @Override
    public boolean isShadowVisible() {
        ensureSheet();
        return true;
    }

    @Override
    public void setShadowVisible(boolean visible) {
        int flag = 1;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16282,
                flag != 0 ? 1 : 0);
    }

    @Override
    public float getShadowOffsetX() {
        ensureSheet();
        return 1.0F;
    }

    @Override
    public void setShadowOffsetX(float shadowOffsetX) {
        float value = 1.0F;
        ensureSheet();
        CommonKit.setFloat(doorObject, objectPointer, 196608, 16283, value);
    }

    @Override
    public float getShadowOffsetY() {
        ensureSheet();
        return 1.0F;
    }

    @Override
    public void setShadowOffsetY(float shadowOffsetY) {
        float value = 1.0F;
        ensureSheet();
        CommonKit.setFloat(doorObject, objectPointer, 196608, 16284, value);
    }

    @Override
    public float getShadowBlur() {
        ensureSheet();
        return 1.0F;
    }

    @Override
    public void setShadowBlur(float value) {
        float blur = 1.0F;
        ensureSheet();
        CommonKit.setFloat(doorObject, objectPointer, 196608, 16285, blur);
    }

    @Override
    public boolean isFlipped() {
        ensureSheet();
        return true;
    }

    @Override
    public void setFlipped(boolean flipped) {
        int flag = 1;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16281,
                flag != 0 ? 1 : 0);
    }

    /**
     * Reads attribute 16277 as stored, without the point-to-pixel conversion that getPixelWidth
     * applies to 16197.
     */
    @Override
    public int getWidth() {
        ensureSheet();
        return CommonKit.read(doorObject, objectPointer, 196608, 16277);
    }

    @Override
    public int getHeight() {
        // Reads attribute 16278 as stored, and is separate from the 16198 height used by
        // getPixelHeight.
        ensureSheet();
        return CommonKit.read(doorObject, objectPointer, 196608, 16278);
    }

    @Override
    public int getTextDirection() {
        ensureSheet();
        return 0;
    }

    @Override
    public void setTextDirection(int direction) {
        int value = 0;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16279, value);
    }

    @Override
    public boolean isWrapText() {
        ensureSheet();
        return true;
    }

    @Override
    public void setWrapText(boolean flag) {
        int value = 1;
        ensureSheet();
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16280,
                value != 0 ? 1 : 0);
    }

    /**
     * Null editors are ignored. The editor's painter state, when present, is marked busy before
     * the editor is added.
     */
    @Override
    public void setTool(ShapeEditor toolListener) {
        if (toolListener == null)
            return;
        if (listeners == null) {
            listeners = new ArrayList();
        }
        EditController subc = toolListener.getPainterState();
        if (subc != null)
            subc.setBusy(true);
        listeners.add(toolListener);
    }

    public void removeSubEditor(ChartControl subEditor) {
        if (subEditor == null)
            return;
        // Nothing happens when no editor was ever added through setTool.
        if (listeners != null)
            listeners.remove(subEditor);
    }

    public ArrayList getSubEditors() {
        return listeners;
    }

    @Override
    public boolean isModified() {
        return linkedChart;
    }

    @Override
    public void setBusy(boolean busy) {
        // Sets linkedChart. clone passes the source's link state through this method, so a copy of
        // a linked chart is treated as linked.
        linkedChart = busy;
    }

    @Override
    public void dispose() {
        // After this, getChartEditor and paint build a new editor from the current table. apply
        // relies on that to show applied data.
        if (chartEditor != null) {
            chartEditor.dispose();
            chartEditor = null;
        }
    }

    /**
     * 从所在表的模型中注销本对象。
     */
    public void unregisterFromSheet() {
        // Removes only the chart listener, and does nothing when the table, binder, active view or
        // model is missing.
        if (doorObject != null && doorObject.getBinder() != null) {
            SpreadsheetView sav = doorObject.getBinder().getActiveSheet();
            if (sav != null) {
                SheetModel2 model = sav.getActiveSheet();
                if (model != null) {
                    model.removeChartListener(this);
                }
            }
        }
    }

    public void setAutoResize(boolean autosize) {
        autoResize = autosize;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public boolean isModified2() {
        return modified;
    }

    @Override
    public void setSnapToGrid(boolean modified) {
        this.modified = modified;
    }

    @Override
    public byte[] getBytes(DoorData docObj, int i) {

        // adjustBeforeSave runs first so that sheetName and objectType describe the table being
        // saved, and adjustAfterSave runs once all bytes are written.
        adjustBeforeSave(docObj, -1, -1);
        ByteWriter bw = new ByteWriter();
        byte[] tmp = super.getBytes(docObj, i);
        if (tmp != null) {
            bw.write(tmp);
        }
        Object attr = docObj.getEntry(objectPointer, 0);
        if (attr instanceof FlagsAttr) {
            bw.write(((FlagsAttr) attr).getBytes(docObj, i));
        }
        // Four bytes are reserved at the end, and objectType is written into them. The layout is:
        // base bytes, optional FlagsAttr bytes, the 4-byte type, then the optional encoded sheet
        // name.
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buffer, bw.length - 4, objectType);

        if (sheetName != null) {
            bw.write(BinaryCodec.encodeString(sheetName));
        }

        adjustAfterSave(docObj, -1, -1);

        byte[] thisData = bw.toByteArray();

        return thisData;
    }

    public void setPendingUpdate(boolean updated) {
        pendingUpdate = updated;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    @Override
    public void adjustBeforeSave(DoorData doorData, int row, int col) {
        // A sheetName that names a binder other than doorData's is replaced by that binder's
        // source id. A null name, or one equal to that binder's title, becomes a single space.
        if (sheetName != null && !sheetName.equals(doorData.getBinder().getTitle())) {
            sheetName = doorData.getBinder().getProperties().getSourceId();
        } else {
            sheetName = " ";
        }

        // The table falls back to doorData when none is held or its duplicate() is null.
        // objectType becomes the table's duplicate() size, or the binder's default type when that
        // is unavailable.
        doorObject = (doorObject == null || doorObject.duplicate() == null) ? doorData
                : doorObject;
        if (doorObject != null && doorObject.duplicate() != null) {
            objectType = doorObject.duplicate().size();
        } else {
            objectType = doorData.getBinder().getDefaultObjectType();
        }
    }

    /**
     * 重新打开后执行相应操作。
     */
    @Override
    public void adjustAfterOpen(DoorData doorData, int row, int col) {
        // After opening, sheetName always becomes the opening binder's title. objectType is filled
        // in only when it is still -1 and the table is an embedded or standalone sheet view.
        sheetName = doorData.getBinder().getTitle();

        if (objectType == -1 && doorData.duplicate() instanceof SheetModel2) {
            if (((SheetModel2) doorData.duplicate()).isEmbeddedView() || ((SheetModel2) doorData.duplicate()).isStandaloneView()) {
                objectType = doorData.duplicate().size();
            }
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void justSave(AppState saver, DoorData map, int type, int pointer, boolean versionQueue, int extra) {
        // While versionQueue is set, null is passed in place of this object. The chart row and the
        // inherited attributes are then saved with the same flags.
        saver.markChanged(map.size(), type, pointer, versionQueue ? null : this);
        DoorsUtil.saveEntry(saver, map,
        objectPointer, versionQueue, extra);

        DoorsUtil.saveAttributes(attributes, saver, map, versionQueue, extra);
    }

    @Override
    public Image getImage() {
        // Creates the editor when needed, since getChartEditor is used rather than the field.
        return getChartEditor().getCachedImage();
    }

    @Override
    public void apply(DoorData data, int i, int flag) {

        // Linked charts, and rows whose column 0 holds no FlagsAttr, are left unchanged. After the
        // base apply, the editor is disposed so that the next access rebuilds it from the applied
        // data.
        if (linkedChart) {
            return;
        }

        Object attr = data.getEntry(this.objectPointer, 0);
        if (!(attr instanceof FlagsAttr)) {
            return;
        }

        super.apply(data, i, flag);
        dispose();
    }

    public ChartEditController getShapeModel() {
        return getChartEditor().getShapeModel();
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0, 0);
    }

    @Override
    public void dispatchEvent(MouseEvent event, JComponent invoker, float xView, float yView, float mXCanvas, float mYCanvas, double zoom, float rotationX, float rotationAngle) {
    }

    public void setSelectionModel(ColorPalette selectionModel) {
        this.selectionModel = selectionModel;
    }

    @Override
    public void setPendingTool(ShapeEditor subEditor) {
        setChartEditor((ChartControl) subEditor);
    }

    @Override
    public ShapeEditor getTool() {
        return getChartEditor();
    }

    @Override
    public ShapeEditor getToolFor(DoorData doc) {
        return getOrCreateEditor(doc);
    }

    @Override
    public EditController getSubController() {
        // Each call returns a new ChartObject on the resolved table and pointer. When the table is
        // a sheet, that new object registers itself as a listener.
        return new ChartObject(getShape(), getObjectPointer());
    }

    @Override
    public ShapeEditor getActiveTool() {
        // Each call builds a new, unstored editor, separate from chartEditor.
        return new ChartControl(getShape(), getObjectPointer(), this);
    }

    @Override
    public void replaceObjects(ISolidObject object, ISolidObject[] children) {

        // The children are scaled against two rectangles at the origin: the chart's pixel size
        // from attributes 16197 and 16198, and the shape's own width and height.
        ChartAccess.scaleObjectsTo(children, new Rectangle(0, 0, getPixelWidth(doorObject),
                getPixelHeight(doorObject)), new Rectangle(0, 0, (int) object.getWidth(), (int) object.getHeight()));

    }

    @Override
    public void applyStyle(CalcEvent event, CompoundEdit edit) {

        // Proceeds only for an unlinked chart whose table is a sheet and whose editor has a
        // selected shape, and only for event types 41, 45 and 46.
        if (linkedChart) {
            return;
        }

        if (doorObject == null || !(doorObject.duplicate() instanceof SheetModel2)) {
            return;
        }

        ChartControl editor = this.chartEditor;
        if (editor == null || editor.getSelectedShape() == null) {
            return;
        }

        int type = event.getType();
        if (type != 46 && type != 41 && type != 45) {
            return;
        }

        Object formatName = event.getArgument();
        String styleName = "";
        boolean setTitle = false;

        // For type 46, the argument is either a String style name or an array whose first two
        // items are a String and a Boolean. Any other form leaves the name empty.
        if (type == 46 && formatName != null) {
            if (formatName instanceof Object[] && ((Object[]) formatName).length > 1
                    && ((Object[]) formatName)[0] instanceof String
                    && ((Object[]) formatName)[1] instanceof Boolean) {
                styleName = (String) ((Object[]) formatName)[0];
                setTitle = (Boolean) ((Object[]) formatName)[1];
            } else if (formatName instanceof String) {
                styleName = (String) formatName;
            }
        }

        // style取消样式
        if (type == 46 && ("S".equals(styleName) || "REMOVESUB".equals(styleName))) {
            return;
        }

        doorObject = (doorObject == null) ? this.getShape() : doorObject;

        // The sheet view comes from the table's binder, or from the current document when there is
        // none. A busy sheet stops the update.
        SpreadsheetView sheet = null;
        if (doorObject == null || doorObject.getBinder() == null) {
            sheet = controller.getDocumentManager().getCurrent().getActiveSheet();
        } else {
            sheet = doorObject.getBinder().getActiveSheet();
        }
        if (sheet == null || sheet.isBusy()) {
            return;
        }

        ChartObject object = this;
        ChartControl chart = editor;

        ChartEditAction action = null;

        SheetModel2[] oldSheets = event.getOldSheets();
        CellRange[] oldRanges = event.getOldRanges();
        SheetModel2[] newSheets = event.getNewSheets();
        CellRange[] newRanges = event.getNewRanges();
        switch (type) {
            case 41:
                // On undo, SheetRangeEdit objects built from the old sheets and old ranges are
                // added to the compound edit, one per old range.
                if (event.isUndo() && oldRanges != null) {
                    for (int i = 0; i < oldRanges.length; i++) {
                        SheetRangeEdit rangeEdit = new SheetRangeEdit(sheet.getDocument().getApp(),
                                sheet.getActiveSheet(), sheet.getIndices(oldSheets), oldRanges);
                        if (edit != null) {
                            edit.addEdit(rangeEdit);
                        }
                    }
                }
                break;
            case 45:
                // Works only outside undo. The AutoFilter table that covers the first old range is
                // looked up, and without one nothing is recorded.
                if (!event.isUndo() && oldRanges != null && newRanges != null && chart != null) {

                    TableStyleManager tdmr = (TableStyleManager) sheet.findEntry(10);

                    AutoFilter filter = null;
                    if (tdmr != null && oldRanges[0] != null) {
                        filter = tdmr.findCellAt(oldSheets[0],
                                oldRanges[0].getStartRow(), oldRanges[0].getStartColumn(),
                                oldRanges[0].getEndRow(), oldRanges[0].getEndColumn());
                    }

                    boolean isUndo = false;
                    if (filter != null) {

                        int filterFlags = 0 | (filter.hasHeaderRow() ? 1 : 0) | (filter.hasTotalRow() ? 2 : 0);
                        action = new ChartEditAction(object, newRanges, styleName);
                        Object[] objs = ChartUtil.getObjects(chart.document, chart.chartIndex, 720896);

                        boolean isHorizontal = CommonKit.isBitSet(CommonKit.read(chart.document,
                                chart.chartIndex, 196608, -197), 8);
                        int where = filter.classifyRange(oldSheets[0],
                                oldRanges[0]);

                        ChartEditTask task = new ChartEditTask(controller, chart,
                                filter.getTable());
                        // Bit 8 of attribute -197 gives the orientation. Example: horizontal, with
                        // A1:C5 becoming A1:C8, keeps the columns, so moveBorders runs. A change
                        // that keeps the rows instead runs resizeBorders. Both require
                        // classifyRange to return 1 or 2.
                        if (((isHorizontal && oldRanges[0].getStartColumn() == newRanges[0].getStartColumn()
                                && oldRanges[0].getEndColumn() == newRanges[0].getEndColumn())
                                || (!(isHorizontal)
                                && oldRanges[0].getStartRow() == newRanges[0].getStartRow()
                                && oldRanges[0].getEndRow() == newRanges[0].getEndRow()))) {

                            if (where == 2
                                    || where == 1) {
                                isUndo = BorderEditor.moveBorders(controller, chart.document,
                                        chart.chartIndex, oldRanges,
                                        newRanges, objs,
                                        isHorizontal, filter, task);
                            }
                        }
                        else if ((((isHorizontal)
                                && oldRanges[0].getStartRow() == newRanges[0].getStartRow()
                                && oldRanges[0].getEndRow() == newRanges[0].getEndRow())
                                || (!(isHorizontal)
                                && oldRanges[0].getStartColumn() == newRanges[0].getStartColumn()
                                && oldRanges[0].getEndColumn() == newRanges[0].getEndColumn()))) {
                            if (where == 2
                                    || where == 1) {
                                isUndo = BorderEditor.resizeBorders(controller, chart.document,
                                        chart.chartIndex, oldRanges,
                                        newRanges, objs,
                                        isHorizontal, filter, task);
                            }
                        }
                    }

                    // The ChartEditAction is added to the compound edit only when the border
                    // helper reports a change.
                    if (isUndo) {
                        if (edit != null && action != null) {
                            edit.addEdit(action);
                        }
                    }

                }
                break;
            case 46:
                // Runs only outside undo, and only when the first new sheet is this chart's own
                // sheet. As with type 45, a missing AutoFilter stops it.
                if (!event.isUndo() && oldRanges != null && newRanges != null && chart != null
                        && doorObject.duplicate() == newSheets[0]) {

                    TableStyleManager tdmr = (TableStyleManager) sheet.findEntry(10);

                    AutoFilter filter = null;
                    if (tdmr != null && oldRanges[0] != null) {
                        filter = tdmr.findCellAt(oldSheets[0],
                                oldRanges[0].getStartRow(), oldRanges[0].getStartColumn(),
                                oldRanges[0].getEndRow(), oldRanges[0].getEndColumn());
                    }
                    if (filter == null) {
                        break;
                    }

                    // Example: a table that has both a header row and a total row gives
                    // filterFlags 3.
                    int filterFlags = 0 | (filter.hasHeaderRow() ? 1 : 0) | (filter.hasTotalRow() ? 2 : 0);

                    boolean isUndo = false;
                    if ("N".equals(styleName)) {
                        action = new ChartEditAction(object, newRanges,
                                styleName);
                        Object[] objs = ChartUtil.getObjects(chart.document, chart.chartIndex, 720896);

                        // For style "N", a changed end row updates the references with
                        // filterFlags, while an unchanged end row applies the range changes
                        // directly.
                        if (oldRanges[0].getEndRow() != newRanges[0].getEndRow()) {
                            isUndo = BorderEditor.updateReferences(controller, chart.document,
                                    chart.chartIndex, objs, oldRanges,
                                    newRanges, styleName,
                                    filterFlags);
                        } else {
                            isUndo = BorderEditor.applyRangeChanges(controller, chart.document,
                                    chart.chartIndex, objs, oldRanges,
                                    newRanges);
                        }
                    } else if (!"REMOVETITLE".equals(styleName)
                            && !"SETTITLE".equals(styleName)) {
                        // "E" and "INSERT" act only when the filter has a content range. A
                        // classification of 1 resets the series, and any other result shifts the
                        // ranges by orientation. Other names record nothing.
                        if ("E".equals(styleName) || "INSERT".equals(styleName)) {
                            action = new ChartEditAction(object, newRanges,
                                    styleName);
                            Object[] objs = ChartUtil.getObjects(chart.document, chart.chartIndex, 720896);
                            boolean isHorizontal = CommonKit.isBitSet(CommonKit.read(chart.document,
                                    chart.chartIndex, 196608, -197), 8);
                            if (filter.getContentRange() != null) {
                                if (filter.classifyRange(oldSheets[0], filter.getContentRange()) == 1) {
                                    isUndo = BorderEditor.resetSeries(controller, chart.document,
                                            chart.chartIndex, objs);
                                } else {
                                    isUndo = BorderEditor.shiftRanges(controller, chart.document,
                                            chart.chartIndex, objs, isHorizontal, filter);
                                }
                            }
                        }
                    } else {

                        action = new ChartEditAction(object, newRanges,
                                styleName);
                        Object[] objs = ChartUtil.getObjects(chart.document, chart.chartIndex, 720896);
                        boolean isPosition = CommonKit.isBitSet(CommonKit.read(chart.document,
                                chart.chartIndex, 196608, -197), 8);
                        int titleOffset = 0;
                        // Handles "SETTITLE" and "REMOVETITLE". The boolean argument is true only
                        // for "REMOVETITLE".
                        isUndo = BorderEditor.fillRanges(controller, chart.document,
                                chart.chartIndex, objs, oldRanges,
                                newRanges,
                                "REMOVETITLE".equals(styleName),
                                isPosition);
                    }

                    if (isUndo && edit != null && action != null) {
                        edit.addEdit(action);
                    }
                }
                break;
        }

    }

    @Override
    public void onSheetAction(ChangeRegionEvent e) {
        // Without an editor, sheet actions are ignored.
        if (chartEditor == null) {
            return;
        }
        long flags = e.getFlags();


        // The flag word is a long because bit 32 lies beyond int range. Bit 32 and bit 27 each
        // trigger modes 1 and 5, so when both are set the pair of calls runs twice.
        if ((flags & (1L << 32)) != 0) {
            chartEditor.applyMode(1, false, -1);
            chartEditor.applyMode(5, true, -1);
        }

        if ((flags & (1L << 27)) != 0) {
            chartEditor.applyMode(1, false, -1);
            chartEditor.applyMode(5, true, -1);
        }
    }

    @Override
    public Object fetchValue(CalcEvent arg0, boolean arg1) {
        return null;
    }

    @Override
    public void markFlags(int[] arg0, boolean[][] arg1) {
    }

    @Override
    public int getLayoutMode() {
        return 41;
    }

    @Override
    public void fillRange(SheetModel2 arg0, CellRange[] arg1, int arg2, int arg3, int arg4, Object arg5) {
    }

    @Override
    public CellStyle2 resolveBounds(SheetModel2 arg0, int arg1, int arg2, CellStyle2 arg3) {
        return null;
    }

    @Override
    public CellRange[] mapCells(SheetModel2 arg0, CellRange[] arg1, Object arg2, int arg3) {
        return null;
    }

    @Override
    public int countRows(SheetModel2 arg0, int arg1, int arg2) {
        return 0;
    }

    @Override
    public int countColumns(SheetModel2 arg0, int arg1, int arg2) {
        return 0;
    }

    public void setSheetRow(int sheetRow) {
        // Attribute 16697 holds the index of a sheet view copied into the binder, or -1 for none.
        // copyTo and updateFromLink read it back.
        CommonKit.setAttribute(doorObject, objectPointer, 196608, 16697, sheetRow);
    }

    public int getSheetRow() {
        return CommonKit.read(doorObject, objectPointer, 196608, 16697);
    }

    public void setSheetText(String sheetText) {
        // Attribute 16698 holds the reference text. updateFromLink treats empty text as the case
        // that needs a local sheet copy.
        CommonKit.setString(doorObject, objectPointer, 196608, 16698, sheetText);
    }

    public String getSheetText() {
        return CommonKit.getAttrString(doorObject, objectPointer, 196608, 16698);
    }

    public void markPendingLayout(boolean b) {
        // The next paint in the editing branch consumes this flag.
        pendingLayout = true;
    }

    public void setOuterController(AppContext2 controller) {
        outerController = controller;
    }

    @Override
    public AppContext2 getContext() {
        return outerController;
    }

    /**
     * Returns null when there is no editor or it has no layout manager.
     */
    public Object invokeEditorOption(int optionType, Object param) {
        if (chartEditor != null && chartEditor.getLayoutManager() != null) {
            return chartEditor.getLayoutManager().invokeOption(optionType, param);
        }
        return null;
    }

    @Override
    public Object callAction(int actionCode, Object param) {

        // Codes: 1 tells whether the fill mode is -2, 2 returns the sub-chart selection in that
        // mode, 3 takes a Boolean that selects edit mode 0 or -1, 4 deactivates the sub-chart, and
        // 5 returns the fill mode, or -1 without an editor.
        switch (actionCode) {
            case 1:
                if (chartEditor != null) {
                    if (chartEditor.getFillMode() == -2) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            case 2:
                if (chartEditor != null && chartEditor.getFillMode() == -2) {
                    return chartEditor.getSubChartSelection().getSelectedObjects();
                }
                return null;
            case 3:
                if (chartEditor != null) {
                    chartEditor.setEditMode(((Boolean) param).booleanValue() ? 0 : -1, false);
                }
                break;
            case 4:
                if (chartEditor != null) {
                    chartEditor.deactivateSubChart();
                }
                break;
            case 5:
                if (chartEditor != null) {
                    return chartEditor.getFillMode();

                }
                return -1;
            default:
                return null;
        }
        return null;
    }

    private void scheduleLayout() {
        // Posts the refresh to the Swing event thread, so the layout runs after the current paint
        // has finished.
        SwingUtilities.invokeLater(new ChartRefreshTask(this));
    }

}
