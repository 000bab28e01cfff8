package emo.chart.control;

import game.commonkit.CellAttributes;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttributeTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.system.AppContext2;
import emo.system.ValueResolver;

import app.chart.props.BorderStyle;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartEditController;
import app.chart.mouse.ChartMediator;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import chart.render.AbstractCellRenderer;
import app.shape.JalsaLioShape;
import app.event.chart.ChartEvent;
import app.event.chart.ChartFrame;
import app.chart.style2.CharacterStyle;
import app.graphics.art.model.JalsaLioData;
import doc.edit.ShapeEditor;
import sheet.edit.UndoManager2;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.ui.toolbar.button.ToolButtonUpdater;
import app.shape.draw.ShapeUtil;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * <p>表示生成的图表显示
 *
 */
public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {
    private boolean initialLayout;
    private boolean layoutFrozen;
    private ChartCanvas cellEditor;
    private ChartMediator axisModel;
    private ChartEditController chartDataRange;
    private boolean boundsPending;
    private boolean drawingSuspended;
    private Rectangle boundsA;
    private Rectangle boundsB;
    private boolean restoreBounds;
    private Rectangle bounds;
    private boolean editingFlag;
    private boolean editing2;
    private ChartObject chartEdit;
    /**
     * 图标的编号，用于图标的设置查询
     */
    public int chartIndex;
    public DoorData document;
    private boolean cacheEnabled = true;
    private float lastWidth;
    private float lastHeight;
    private int editMode = -1;
    private int clickCount;
    private JalsaLioData elementA;
    private JalsaLioData elementB;
    private float printScale = 1.0F;
    private ChartTitle axisElement;
    private ChartTitle graphicHandler;
    private ChartTitle axisPart;
    private ChartTitle axisLayer;
    private ChartTitle bottomHandle;
    private ChartTitle chartState;
    private ChartTitle categoryAxisElement;
    private ChartTitle annotationPart;
    private ChartTitle commentD;
    private AuxHandleSet auxHandles;
    private BorderStyle auxHolder;
    private boolean autoSize;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private boolean compact;
    private boolean active;
    private boolean batchMode;
    private boolean sizeDirty;
    private boolean dragging;
    private boolean hasPrimaryFlag;
    private boolean hasSecondaryFlag;
    private boolean[] missingFlags;
    private boolean activeFlag;
    private UndoManager2 chartData;
    private int[][] cellFlags;
    private int[][] countsTableAlt;
    private boolean boundsChanged;
    private boolean useGroupMediator;
    private Arc2D arc;
    private Arc2D arcEnd;
    private double dragOffsetX;
    private double dragOffsetY;
    private boolean arcDragging;
    private boolean arcHandleActive;
    private boolean arcHandleEnabled;
    private int handleIndex;
    private boolean refreshPending;
    //控制图表编辑控件的大小时使用参数
    private int widthUnits;
    private int heightUnits;
    private ChartHelperManager chartNotifier;
    private AppContext2 appContext;

    /**
     * The titles are checked in a fixed order, and the first movable one that has an editor
     * decides the result. That title's lock state is returned without looking at the others.
     */
    public boolean hasUnlockedSelection() {
        if (axisElement != null && axisElement.isMovable() && axisElement.getEditor() != null) {
            return !axisElement.getEditor().isLocked();
        } else if (graphicHandler != null && graphicHandler.isMovable() && graphicHandler.getEditor() != null) {
            return !graphicHandler.getEditor().isLocked();
        } else if (axisPart != null && axisPart.isMovable() && axisPart.getEditor() != null) {
            return !axisPart.getEditor().isLocked();
        } else if (chartState != null && chartState.isMovable() && chartState.getEditor() != null) {
            return !chartState.getEditor().isLocked();
        } else if (categoryAxisElement != null && categoryAxisElement.isMovable() && categoryAxisElement.getEditor() != null) {
            return !categoryAxisElement.getEditor().isLocked();
        } else if (bottomHandle != null && bottomHandle.isMovable() && bottomHandle.getEditor() != null) {
            return !bottomHandle.getEditor().isLocked();
        } else if (annotationPart != null && annotationPart.isMovable() && annotationPart.getEditor() != null) {
            return !annotationPart.getEditor().isLocked();
        } else if (commentD != null && commentD.isMovable() && commentD.getEditor() != null) {
            return !commentD.getEditor().isLocked();
        } else if (axisLayer != null && axisLayer.isMovable() && axisLayer.getEditor() != null) {
            return !axisLayer.getEditor().isLocked();
        } else {
            // None of the titles is movable with an editor, so the answer comes from the auxiliary
            // renderers. This needs auxHandles to be non-null.
            Iterator iterator = auxHandles.getRenderers().iterator();

            AbstractCellRenderer n1;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                n1 = (AbstractCellRenderer)iterator.next();
            } while(n1 == null || - 1 == n1.getEditingIndex());

            int ak1 = getHandleSize();
            // Only the first renderer with a non-negative editing index is checked. The packed
            // handle value keeps one number in the high 16 bits and another in the low 16 bits,
            // and each half is reduced by one before being packed again. For example, 0x00030005
            // becomes 0x00020004.
            return !n1.getEditTarget(((ak1 >> 16) - 1 << 16) + ((ak1 & 0xffff) - 1)).isLocked();
        }
    }

    /**
     * This returns the character style of the part that is being edited, or null when nothing is.
     * The title order here differs from commitEdit and hasActiveEdit for some entries, so the same
     * state can pick a different part.
     */
    public CharacterStyle getSelectionContent() {
        CharacterStyle ac = null;
        AttributeTable attrTable = this.document.getData().getRoot();
        int index = -1;
        // This is the default lookup category for the titles. It changes only when an editing
        // renderer is chosen below.
        int flags = 786432;
        JalsaLioData alt = null;
        if (null != this.axisElement && this.axisElement.isMovable() && null != (alt = this.axisElement.getEditor())) {
            index = 0;
        } else if (null != this.graphicHandler && this.graphicHandler.isMovable() && null != (alt = this.graphicHandler.getEditor())) {
            index = 1;
        } else if (null != this.axisPart && this.axisPart.isMovable() && null != (alt = this.axisPart.getEditor())) {
            index = 2;
        } else if (null != this.chartState && this.chartState.isMovable() && null != (alt = this.chartState.getEditor())) {
            index = 5;
        } else if (null != this.categoryAxisElement && this.categoryAxisElement.isMovable() && null != (alt = this.categoryAxisElement.getEditor())) {
            index = 6;
        } else if (null != this.bottomHandle && this.bottomHandle.isMovable() && null != (alt = this.bottomHandle.getEditor())) {
            index = 4;
        } else if (null != this.annotationPart && this.annotationPart.isMovable() && null != (alt = this.annotationPart.getEditor())) {
            index = 8;
        } else if (null != this.commentD && this.commentD.isMovable() && null != (alt = this.commentD.getEditor())) {
            index = 7;
        } else if (null != this.axisLayer && this.axisLayer.isMovable() && null != (alt = this.axisLayer.getEditor())) {
            index = 9;
        } else {
            Iterator iterator = this.auxHandles.getRenderers().iterator();

            while(iterator.hasNext()) {
                AbstractCellRenderer n1 = (AbstractCellRenderer)iterator.next();
                if (n1 != null && n1.getEditingIndex() != -1) {
                    int ak1 = this.getHandleSize();
                    // The index is packed the same way as in hasUnlockedSelection, with both
                    // 16-bit halves reduced by one. Because the loop does not stop at the first
                    // match, the last editing renderer wins.
                    index = ((ak1 >> 16) - 1 << 16) + ((ak1 & 0xffff) - 1);
                    // A renderer selection also changes the lookup category. The title indices
                    // above are used with the default flags value instead.
                    flags = 327680;
                }
            }
        }

        if (index != -1) {
            // The result of findDoorObject is used without a null check.
            DoorObject alc = ChartUtil.findDoorObject(this.document, this.chartIndex, flags, index);
            // For this object type the style is read from an attribute slot. When the per-object
            // slot is missing (-1), the chart-level slot is used instead.
            if (alc.getDoorsObjectType() == 4325376) {
                int flag = CommonKit.findSlot(this.document, this.chartIndex, flags, index, 10);
                if (flag == -1) {
                    flag = CommonKit.findSlotAlt(this.document, this.chartIndex, 196608, 10);
                }

                ac = StyleUtil.fromSlot(flag, attrTable, AttrOps.defaultFlags);
            } else {
                // For other types the door object is cast to JalsaLioData without a type check.
                // Its style range is then passed to the editor that was found above.
                RowSpanElement range = ((JalsaLioData)alc).getStyleRange();
                ac = alt.buildStyle(null, new RowSpanElement[]{range});
            }
        }

        return ac;
    }

    /**
     * This commits the first movable title. When no title is movable, it selects every editing
     * renderer; if none is editing, it falls back to the series items. Any exception is swallowed,
     * so a failure leaves the edit state as it is.
     */
    public void commitEdit() {
        try {
            if (this.axisElement != null && this.axisElement.isMovable()) {
                this.axisElement.select();
            } else if (null != this.graphicHandler && this.graphicHandler.isMovable()) {
                this.graphicHandler.select();
            } else if (null != this.axisPart && this.axisPart.isMovable()) {
                this.axisPart.select();
            } else if (null != this.chartState && this.chartState.isMovable()) {
                this.chartState.select();
            } else if (null != this.categoryAxisElement && this.categoryAxisElement.isMovable()) {
                this.categoryAxisElement.select();
            } else if (null != this.bottomHandle && this.bottomHandle.isMovable()) {
                this.bottomHandle.select();
            } else if (null != this.annotationPart && this.annotationPart.isMovable()) {
                this.annotationPart.select();
            } else if (null != this.commentD && this.commentD.isMovable()) {
                this.commentD.select();
            } else if (null != this.axisLayer && this.axisLayer.isMovable()) {
                this.axisLayer.select();
            } else {
                boolean flag = false;
                Iterator iterator = this.auxHandles.getRenderers().iterator();

                while(iterator.hasNext()) {
                    AbstractCellRenderer n1 = (AbstractCellRenderer)iterator.next();
                    // Unlike hasUnlockedSelection, this loop does not skip null renderers. A null
                    // entry throws and ends the method silently.
                    if (n1.isEditing() && n1.getEditingIndex() != -1) {
                        n1.select(this.getHandleSize());
                        flag = true;
                    }
                }

                // The series items are used only when no renderer took the selection.
                if (!flag) {
                    ArrayList arrayList = this.auxHandles.getSeriesItems();
                    if (arrayList != null) {
                        int len = arrayList.size();

                        for(int i = 0; i < len; ++i) {
                            ChartSeriesItem x1 = (ChartSeriesItem)arrayList.get(i);
                            if (x1.isSelected()) {
                                x1.setSelected(true);
                                // Setting i to len stops the loop after the first selected series
                                // item.
                                i = len;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void endEdit() {
        // The steps run in order: commit, reset the click count, restore the cursor, then report
        // the edit state. An exception in any step skips the ones after it.
        try {
            this.commitEdit();
            this.clickCount = 0;
            this.setCursor(Cursor.getDefaultCursor());
            AttrOps.updateEditState(this, this.chartEdit.isEditing());
        } catch (Exception ignored) {

        }
    }

    /**
     * 该是完成对图表内容编辑完成，如编辑文本对象，编辑图形对象等
     */
    @Override
    public void stopEditing() {
        // The edit is committed first, so that the update message sent below describes the
        // finished state.
        this.endEdit();
        if (this.appContext.getMode() == 0) {
            //编辑文本对象后发送更新消息
            ObjectMediatorHub multiVoiceWrappers = this.appContext.getMediatorHub();
            // The update is sent only when the hub answers Boolean.TRUE to query 36 and an edit
            // mode is set (editMode >= 0). Identity comparison with Boolean.TRUE means that any
            // other true value does not count.
            if (multiVoiceWrappers != null && multiVoiceWrappers.query(36, null) == Boolean.TRUE && this.editMode >= 0) {
                ((ValueResolver)multiVoiceWrappers.query(28, null)).resolve(4170, this.chartEdit);
            }
        }

        // The helper is hidden and told to finish only when a fill mode is active.
        if (this.chartNotifier != null && this.getFillMode() != -1) {
            this.chartNotifier.setHelperVisible(false);
            this.chartNotifier.handleCommand(4, null);
        }

        if (this.cellEditor != null) {
            this.cellEditor.stopEdit();
        }
    }

    /**
     * This reports whether a title, an editing renderer or a selected series item is active.
     * Titles count when movable, even without an editor. The series list must be non-null here,
     * while commitEdit checks it for null.
     */
    @Override
    public boolean hasActiveEdit() {
        boolean flag = false;
        if (this.axisElement != null && this.axisElement.isMovable()) {
            flag = true;
        } else if (null != this.graphicHandler && this.graphicHandler.isMovable()) {
            flag = true;
        } else if (null != this.axisPart && this.axisPart.isMovable()) {
            flag = true;
        } else if (null != this.chartState && this.chartState.isMovable()) {
            flag = true;
        } else if (null != this.categoryAxisElement && this.categoryAxisElement.isMovable()) {
            flag = true;
        } else if (null != this.annotationPart && this.annotationPart.isMovable()) {
            flag = true;
        } else if (null != this.commentD && this.commentD.isMovable()) {
            flag = true;
        } else if (null != this.bottomHandle && this.bottomHandle.isMovable()) {
            flag = true;
        } else if (null != this.axisLayer && this.axisLayer.isMovable()) {
            flag = true;
        } else {
            Iterator iterator = this.auxHandles.getRenderers().iterator();

            while(iterator.hasNext()) {
                AbstractCellRenderer n1 = (AbstractCellRenderer)iterator.next();
                if (n1.isEditing()) {
                    flag = true;
                }
            }

            if (!flag) {
                iterator = this.auxHandles.getSeriesItems().iterator();

                while(iterator.hasNext()) {
                    ChartSeriesItem item = (ChartSeriesItem)iterator.next();
                    if (item.isSelected()) {
                        flag = true;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * 本质时设置图表编辑控件的大小
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        dispatchSetBounds(x, y, width, height, null);
    }

    /**
     * This applies new pixel bounds and keeps the chart contents in step with them. Sizes are
     * divided by scaleX and scaleY into chart units; for example, a width of 300 at scaleX 1.5
     * gives 200 units. A zero or negative width or height only clears sizeDirty.
     */
    public void setBounds_T(int x, int y, int width, int height, String text) {
        super.setBounds(x, y, width, height);
        if (width > 0 && height > 0) {
            this.resizeEditor(width, height);
            this.widthUnits = (int)((float) width / scaleX);
            this.heightUnits = (int)((float) height / scaleY);
            // A zero area for the last size marks this as the first layout. A later restore of
            // saved bounds uses this flag.
            if (this.lastWidth * this.lastHeight == 0.0F) {
                this.initialLayout = true;
            } else {
                this.initialLayout = false;
            }

            if (!this.compact && !this.batchMode) {
                this.refreshContentObjects();
            }

            if (this.compact) {
                this.printScale = 1.0F;
            }

            // Changes under 2 units in both directions count as no resize. In that case the method
            // returns before any layout work, events or cursor changes.
            if (Math.abs((float) width / scaleX - this.lastWidth) < 2.0F && Math.abs((float) height / scaleY - this.lastHeight) < 2.0F) {
                this.sizeDirty = false;
                return;
            }

            this.sizeDirty = false;
            SheetCommands commands = this.appContext.sheetCommands;
            if (text != null && commands != null) {
                commands.setDisplayText(text);
            }

            if (!this.compact && !this.sizeDirty) {
                this.scaleContent(this.lastWidth, this.lastHeight, width, height, false);
            }

            this.boundsChanged = false;
            ISolidObject[] shapes = CommonKit.getSelectedObjects(this.document, this.chartIndex);
            // Contents are flagged for relayout only when there was a previous size and one side
            // changed by more than 1 unit.
            if (this.lastWidth * this.lastHeight != 0.0F && (Math.abs(this.lastWidth - (float) width / scaleX) > 1.0F || Math.abs(this.lastHeight - (float) height / scaleY) > 1.0F)) {
                this.boundsPending = true;
                this.boundsChanged = AttrOps.needsRelayout(shapes, auxHandles.getRangeStart(), auxHandles.getRangeEnd(), auxHandles.getRangeStep());

            }

            // A pending edit always forces a bounds application, using editing2 as the relayout
            // decision.
            if (this.editingFlag) {
                this.boundsPending = true;
                this.boundsChanged = this.editing2;
            }

            // The edit state is captured before the blocks below clear editingFlag. This stops the
            // initial-layout restore from running after an edit.
            boolean editingBefore = this.editingFlag;
            if (this.boundsPending && this.boundsChanged && !this.batchMode && !this.compact && !this.layoutFrozen) {
                if (this.boundsA == null) {
                    this.boundsA = new Rectangle();
                }

                // While editing, the saved bounds are used as the source rectangle. Otherwise the
                // last size is used.
                if (this.editingFlag && this.bounds != null) {
                    this.boundsA.setBounds(this.bounds);
                } else {
                    this.boundsA.setBounds(0, 0, (int)this.lastWidth, (int)this.lastHeight);
                }

                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                AttrOps.applyBounds(this, this.boundsA, this.boundsB);
                this.bounds = null;
                this.boundsPending = false;
                this.editingFlag = false;
            }

            int[] parentIndices = ChartUtil.getChildIds(this.document, this.chartIndex);
            // The second application runs only for charts with no child ids. It handles pending
            // bounds that the first block did not apply.
            if (this.boundsPending && (parentIndices == null || parentIndices.length <= 0) && !this.batchMode && !this.compact && !this.layoutFrozen) {
                if (this.boundsA == null) {
                    this.boundsA = new Rectangle();
                }

                if (this.editingFlag && this.bounds != null) {
                    this.boundsA.setBounds(0, 0, this.bounds.width, this.bounds.height);
                    this.editingFlag = false;
                    this.bounds = null;
                } else {
                    this.boundsA.setBounds(0, 0, (int)this.lastWidth, (int)this.lastHeight);
                }

                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                AttrOps.applyBounds(this, this.boundsA, this.boundsB);
                this.boundsPending = false;
            }

            // Restoring saved bounds has priority over the initial-layout path. Both paths clear
            // the saved bounds afterwards, so each one applies only once.
            if (this.restoreBounds && this.bounds != null && (parentIndices == null || parentIndices.length <= 0)) {
                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                AttrOps.applyBounds(this, this.bounds, this.boundsB);
                this.setRestoreBounds(false);
                this.setBounds2((Rectangle)null);
            } else if (this.initialLayout && this.bounds != null && !editingBefore) {
                if (this.boundsB == null) {
                    this.boundsB = new Rectangle();
                }

                this.boundsB.setBounds(0, 0, (int)((float) width / scaleX), (int)((float) height / scaleY));
                AttrOps.applyBounds(this, this.bounds, this.boundsB);
                // Passing true resets printScale to 1 instead of deriving it from the new size.
                this.scaleContent(this.bounds.width, this.bounds.height, width, height, true);
                this.setBounds2((Rectangle)null);
            }

            if (shapes != null && (parentIndices == null || parentIndices.length <= 0) && !this.batchMode && !this.compact && !this.layoutFrozen) {
                Rectangle2D area = ObjectRenderUtil.getBoundsOfObjects(shapes);
                double minX = area.getX();
                double minY = area.getY();
                double width2 = area.getWidth();
                double height2 = area.getHeight();
                // If the selected objects lie entirely outside the new chart area, a relayout is
                // requested so they are brought back into view.
                if (minX > (double)this.widthUnits || minY > (double)this.heightUnits || minX + width2 < 0.0 || minY + height2 < 0.0) {
                    AttrOps.refreshLayout(this);
                }
            }

            AttrOps.finishLayout(this);
            this.sizeDirty = false;
            // The last size is stored only after all comparisons are done, because the logic above
            // needs the old values.
            this.lastWidth = (float) width / scaleX;
            this.lastHeight = (float) height / scaleY;
            this.cacheEnabled = true;
            if (this.cellEditor != null) {
                this.cellEditor.stopEdit();
            }

            if (this.chartNotifier != null && this.editMode != -1) {
                this.applyMode(0, false, 0);
                if (ShapeUtil.hasDocument(this.document) && this.appContext.getMode() == 2) {
                    ToolButtonUpdater.forContext(this.appContext).setToolButtonStatus(0, this.chartEdit.getSolidObject());
                }
            }

            // Listeners get the resize event only when the size really changed.
            this.fireEvent(new ChartEvent(this, 2));
            return;
        }

        this.sizeDirty = false;
    }


    public boolean isBoundsPending() {
        return this.boundsPending;
    }

    public void setBoundsPending(boolean flag) {
        this.boundsPending = flag;
    }

    public void setResizeSuppressed(boolean flag) {
        this.drawingSuspended = flag;
    }

    /**
     * This refreshes every JalsaLio content at the top level and inside containers, with nesting
     * of type 21 handled two levels deep. Exceptions are swallowed, so a single bad object stops
     * the rest from being refreshed.
     */
    private void refreshContentObjects() {
        try {
            if (this.cellEditor != null) {
                ISolidObject[] solidObjects = this.chartDataRange.getCurrentObjects();
                if (solidObjects != null) {
                    int shapeLen = solidObjects.length;
                    for (int index = 0; index < shapeLen; ++index) {
                        SolidContentInterface content = solidObjects[index].getDataByPointer();
                        if (content != null && content.getContentType() == 7) {
                            ((JalsaLioData)content).refresh();
                        } else if (solidObjects[index].getObjectType() == 22) {
                            ISolidObject[] objects = solidObjects[index].getObjects();
                            if (objects != null) {
                                for (ISolidObject object : objects) {
                                    SolidContentInterface bb1 = object.getDataByPointer();
                                    if (bb1 != null && bb1.getContentType() == 7) {
                                        ((JalsaLioData) bb1).refresh();
                                    }
                                }
                            }
                        } else if (solidObjects[index].getObjectType() == 21) {
                            ISolidObject[] groupObjects = ((JalsaLioShape) solidObjects[index]).getCurrentObjects();
                            if (groupObjects != null) {
                                int len = groupObjects.length;

                                for (int i = 0; i < len; ++i) {
                                    SolidContentInterface bb1 = groupObjects[i].getDataByPointer();
                                    if (bb1 != null && bb1.getContentType() == 7) {
                                        ((JalsaLioData) bb1).refresh();
                                    } else if (groupObjects[i].getObjectType() == 22) {
                                        ISolidObject[] children = groupObjects[i].getObjects();
                                        if (children != null) {
                                            for (ISolidObject object : children) {
                                                SolidContentInterface innerContent = object.getDataByPointer();
                                                if (innerContent != null && innerContent.getContentType() == 7) {
                                                    ((JalsaLioData) innerContent).refresh();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void resizeEditor(int width, int height) {
        if (this.cellEditor != null) {
            //更新图表编辑控件的边界
            this.cellEditor.setBounds(0, 0, width, height);
            //设置表格的大小
            this.cellEditor.setTableSize(width, height);
            // When the chart is active but not in the document that is currently held, the
            // mediator is left unchanged after the editor is resized.
            if (this.active && this.document.getData() != this.appContext.getDocumentHolder().getDocument()) {
                return;
            }

            Object mediator = null;
            ObjectMediatorHub mediatorHub = this.appContext.getMediatorHub();
            if (mediatorHub != null && !this.batchMode && !this.compact && this.appContext.viewMode == 0) {
                ShapeEditor editor = (ShapeEditor)mediatorHub.query(26, (Object)null);
                // A fill mode, or the group flag, makes the current editor's mediator the target.
                // Otherwise the hub's shape mediator is used.
                if (editor != null && (editor.getFillMode() != -1 || this.useGroupMediator)) {
                    mediator = editor.getMediator();
                } else {
                    mediator = (IShapeMediator)mediatorHub.query(21, (Object)null);
                }
                this.axisModel.setTargetMediator((IShapeMediator)mediator);
            } else if (!this.isDrawingLayer() && !this.batchMode && !this.compact) {
                this.axisModel.setTargetMediator(this.getAppContext().getSelectedShape());
            }
        }

    }

    /**
     * Unlike resizeEditor, this needs cellEditor to be non-null. It tests the app mode instead of
     * viewMode, and it uses the opposite fill-mode test (< 0).
     */
    public void resizeEditorSimple(int width, int height) {
        this.cellEditor.setTableSize(width, height);
        Object mediator = null;
        ObjectMediatorHub mediatorHub = this.appContext.getMediatorHub();
        if (mediatorHub != null && !this.batchMode && !this.compact && this.appContext.getMode() == 0) {
            ShapeEditor editor = (ShapeEditor)mediatorHub.query(26, (Object)null);
            if (editor != null && (editor.getFillMode() < 0 || this.useGroupMediator)) {
                mediator = editor.getMediator();
            } else {
                mediator = (IShapeMediator)mediatorHub.query(21, (Object)null);
            }
            this.axisModel.setTargetMediator((IShapeMediator)mediator);
        } else if (!this.isDrawingLayer()) {
            this.axisModel.setTargetMediator(appContext.getSelectedShape());
        }
    }

    /**
     * printScale becomes the smaller of the width and height ratios between the target size and
     * the current chart pixel size. For example, going from 400x300 to 200x240 gives min(0.5, 0.8)
     * = 0.5. A zero result returns early and leaves printScale unchanged. Sizes within 2 pixels,
     * or an initial layout, reset the scale to 1.
     */
    private void scaleContent(float fromWidth, float fromHeight, int toWidth, int toHeight, boolean init) {
        int currentWidth = (int)((float) this.getChartWidth() * scaleX);
        int currentHeight = (int)((float) this.getChartHeight() * scaleY);
        if (Math.abs(toWidth - currentWidth) < 2 && Math.abs(toHeight - currentHeight) < 2) {
            this.printScale = 1.0F;
        } else if (init) {
            this.printScale = 1.0F;
        } else {
            float vScale = (float)toWidth * 1.0F / (float)currentWidth;
            float hScale = (float)toHeight * 1.0F / (float)currentHeight;
            float minScale = vScale < hScale ? vScale : hScale;
            if (minScale == 0.0F) {
                return;
            }

            this.printScale = minScale;
        }


        if (fromWidth * fromHeight != 0.0F && (fromWidth != (float)toWidth || fromHeight != (float) toHeight) && !this.batchMode && !this.compact) {
            // Only title slots 0 through 8 are scaled here, so slot 9 is not included in this
            // loop.
            for(int i = 0; i < 9; ++i) {
                JalsaLioData alt = this.getObjectAt(i);
                if (alt != null) {
                    this.scaleObject(alt, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                }
            }

            int[] seriesIds = ChartUtil.getSeriesIds(this.document, this.chartIndex);
            if (seriesIds != null) {
                int seriesCount = seriesIds.length;

                for(int i = 0; i < seriesCount; ++i) {
                    DoorObject alc = ChartUtil.findDoorObject(this.document, this.chartIndex, 327680, seriesIds[i]);
                    if (alc != null && alc.getDoorsObjectType() == 3670016) {
                        this.scaleObject((JalsaLioData)alc, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                    }
                }
            }

            int[] labelIds = ChartUtil.getLabelIds(this.document, this.chartIndex);
            if (labelIds != null) {
                int labelCount = labelIds.length;

                for(int i = 0; i < labelCount; ++i) {
                    DoorObject alc = ChartUtil.findDoorObject(this.document, this.chartIndex, 851968, labelIds[i]);
                    if (alc != null && alc.getDoorsObjectType() == 3670016) {
                        this.scaleObject((JalsaLioData)alc, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                    }
                }
            }

            ISolidObject[] objects = CommonKit.getSelectedObjects(this.document, this.chartIndex);
            // Setting restoreBounds to false inside this branch has no effect, because the branch
            // runs only when it is already false.
            if (objects != null && !this.restoreBounds) {
                this.restoreBounds = false;
                int objectCount = objects.length;

                for(int i = 0; i < objectCount; ++i) {
                    SolidContentInterface bb1 = objects[i].getDataByPointer();
                    if (bb1 != null && bb1.getContentType() == 7) {
                        JalsaLioData alt = (JalsaLioData)bb1;
                        // Selected objects keep the chart's own size as their target, except
                        // during an initial layout. All other objects are scaled to the new size
                        // in chart units.
                        if (CellAttributes.isSelected(objects[i].getShareAttLib(), objects[i].getTextAttRow(), objects[i].getTextAttLib())
                                && !init) {
                            this.scaleObject(alt, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                        } else {
                            this.scaleObject(alt, fromWidth, fromHeight, (int)((float) toWidth / scaleX), (int)((float) toHeight / scaleY), this.printScale);
                        }
                    }

                    if (objects[i].getObjectType() == 22) {
                        ISolidObject[] children = objects[i].getObjects();
                        if (children != null) {
                            int childCount = children.length;

                            for(int j = 0; j < childCount; ++j) {
                                SolidContentInterface childContent = children[j].getDataByPointer();
                                if (childContent != null && childContent.getContentType() == 7) {
                                    JalsaLioData alt = (JalsaLioData)childContent;
                                    if (CellAttributes.isSelected(children[j].getShareAttLib(), children[j].getTextAttRow(), children[j].getTextAttLib())
                                            && !init) {
                                        this.scaleObject(alt, fromWidth, fromHeight, this.getChartWidth(), this.getChartHeight(), this.printScale);
                                    } else {
                                        this.scaleObject(alt, fromWidth, fromHeight, (int)((float) toWidth / scaleX), (int)((float) toHeight / scaleY), this.printScale);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * First the old-to-new ratio is undone, using the smaller axis ratio. For example, going from
     * 400x300 to 200x200 gives a ratio of 1.5 and a factor of about 0.667. The given scale is then
     * always applied on top.
     */
    private void scaleObject(JalsaLioData alt, float fromWidth, float fromHeight, int width, int height, float scale) {
        if (fromWidth != 0.0F && fromHeight != 0.0F && (fromWidth != (float)width || fromHeight != (float)height)) {
            double ratioX = fromWidth * scaleX / (width * scaleX);
            double ratioY = fromHeight * scaleY / (height * scaleY);
            double ratio = ratioX < ratioY ? ratioX : ratioY;
            alt.applyScale(alt.getStyleRange(), 1.0D / ratio);
        }

        alt.applyScale(alt.getStyleRange(), scale);
    }

    public void clearLastSize() {
        this.lastWidth = 0.0F;
        this.lastHeight = 0.0F;
    }

    private JalsaLioData getObjectAt(int index) {
        DoorObject alc = ChartUtil.findDoorObject(this.document, this.chartIndex, 786432, index);
        // A slot value of 0 marks the title as absent, even when a door object exists.
        if (CommonKit.findSlot(this.document, this.chartIndex, 786432, index, -186) == 0) {
            return null;
        } else {
            return alc != null && alc.getDoorsObjectType() == 3670016 ? (JalsaLioData)alc : null;
        }
    }

    /**
     * The JalsaLio elements that are kept are moved over to the new document and its root
     * attribute table.
     */
    @Override
    public void setDocument(DoorData document) {
        this.document = document;
        if (this.elementA != null) {
            this.elementA.setDocument(document);
            this.elementA.setAttrTable(document.getData().getRoot());
        }

        if (this.elementB != null) {
            this.elementB.setDocument(document);
            this.elementB.setAttrTable(document.getData().getRoot());
        }

    }

    public float getZoomScale() {
        return this.printScale;
    }

    public void setZoomScale(float scale) {
        this.printScale = scale;
    }

}
