package app.table.edit;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;

import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.common.defaults.Defaults;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.doc.shape.BorderUtil;
import app.doc.util.ActionContext;
import app.command.DocumentGuard;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.ItemBand;
import app.text.layout3.LayoutUtils;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.format.CellStyle;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.model.text.doc.CellRef;
import app.model.text.doc.DocumentModel;
import app.model.text.doc.TextRun;
import app.model.text.geom.Bounds;
import app.model.text.geom.LayoutNode;
import app.sheet.edit3.TableTextConverter;
import app.layout.flow.ContainerBox;
import app.layout.flow.TextFrame;
import app.sheet.edit4.RangeEditor;
import java.awt.Point;
import java.awt.Rectangle;

public class BorderShadingHelper {

    private static final byte FLAG_SIDE_MARK = 2;

    private ActionContext document;
    private AttrOps context;

    private long snapToBorder(long position, float x, float y, int flags) {
        Anchor anchor = LayoutUtils.findNodeAt(this.document, position);
        if (anchor == null) {
            return position;
        }
        ItemBand topHit = anchor.getStartBand();
        if (topHit == null) {
            return position;
        }
        ItemBand bottomHit = anchor.getEndBand();
        if (bottomHit == null) {
            return position;
        }
        Rectangle area = this.context.toRectangle(x, y);
        Bounds topRect = DrawObjectFactory.defaultInstance();
        Bounds topOut = this.context.computeBounds(topHit, x, y, topRect);
        Bounds bottomRect = DrawObjectFactory.defaultInstance();
        Bounds bottomOut = this.context.computeBounds(bottomHit, x, y, bottomRect);
        // 上下两段纵坐标的中线
        float targetY = area.y + (topOut.y + bottomOut.y) / 2.0F;
        topOut.recycle();
        bottomOut.recycle();
        if (y >= targetY && flags == 1) {
            position = bottomHit.getPosition(this.document.getDocument());
        }
        else if (y < targetY && flags == 2) {
            position = topHit.getPosition(this.document.getDocument());
        }
        return position;
    }
    private void handleCellPress(long position, Bounds zone, int eventType, Point pt) {
        if (this.document.getConfig().mode == 2) {
            return;
        }
        long anchor = this.document.getCaret().getPosition();
        this.refresh();
        byte regionType = this.context.getRegionType(position);

        // ========================================================
        // 1. 根据点击类型调整 position
        // ========================================================
        switch (eventType) {
            case 0: {
                if (regionType == 5) {
                    DocumentModel model = this.document.getDocument();
                    ISolidObject shape = BorderUtil.getObjectAt(model, anchor);
                    long shapePos = 0L;
                    if (shape != null) {
                        shapePos = ShapeLayoutUtil.getPositionOf(model, shape);
                    }

                    byte anchorType = this.context.getRegionType(shapePos);

                    if (anchorType == 1) {
                        this.document.getSelectionModel().deSelectAll();
                        this.document.getCaret().setPosition(shapePos);
                        position = shapePos;
                        break;
                    }

                    if (anchorType == 2) {
                        this.document.getSelectionModel().deSelectAll();
                        this.document.getCaret().setPosition(shapePos);
                        position = shapePos;
                        break;
                    }
                }

                if (regionType != 1 && regionType != 2) {
                    this.document.getSelectionModel().deSelectAll();
                    long newPos = this.document.getHitTester().findPosition(zone.x, zone.y, new boolean[]{ true }, false);
                    byte newRegion = this.context.getRegionType(newPos);

                    if (newRegion == 1 || newRegion == 2) {
                        this.document.getCaret().setPosition(0L);
                        newPos = this.context.findPositionAt(zone.x + 1.0F, zone.y + 1.0F);
                    }

                    position = newPos;
                }
                break;
            }

            case 1:
            case 2:
            case 3:
            {
                if (regionType != 1 && regionType != 2) {
                    ISolidObject shape = ShapeLayoutUtil.findObjectAtPoint(this.document, pt);
                    if (shape != null && !shape.isJalsaLio()) {
                        SolidContentInterface contentData = shape.getDataByPointer();
                        if (contentData != null && contentData instanceof TextContent) {
                            this.document.getSelectionModel().getView().beginEdit(shape);
                            long textPos = this.document.getPositionAtPoint(zone.x + 1.0F, zone.y + 1.0F);

                            byte innerRegion = this.context.getRegionType(textPos);
                            if (innerRegion == 1
                                    || innerRegion == 2) {
                                this.document.getCaret().setPosition(0L);
                                textPos = this.document.getPositionAtPoint(zone.x + 1.0F, zone.y + 1.0F);
                                position = textPos;
                                break;
                            }

                            if (innerRegion == 5) {
                                int roleType = BorderResolver.getPageIndex(this.document.getDocument(), textPos);
                                if (roleType > 0 && roleType < 4) {
                                    this.document.getCaret().setPosition(position);
                                    break;
                                } else {
                                    position = textPos;
                                    break;
                                }
                            } else {
                                position = textPos;
                                break;
                            }
                        }
                    } else {
                        this.document.getSelectionModel().deSelectAll();
                        long currentPos = this.document.getPositionAtPoint(zone.x + 1.0F, zone.y + 1.0F);
                        byte currentRegion = this.context.getRegionType(currentPos);

                        if (currentRegion == 1 || currentRegion == 2) {
                            this.document.getCaret().setPosition(0L);
                            currentPos = this.document.getPositionAtPoint(zone.x + 1.0F, zone.y + 1.0F);
                            position = currentPos;
                        } else {
                            position = currentPos;
                        }
                        break;
                    }
                }
                break;
            }

            default: {
                this.document.getSelectionModel().deSelectAll();
                break;
            }
        }

        // ========================================================
        // 2. 计算偏移并执行核心操作
        // ========================================================
        zone.x /= this.context.scale;
        zone.y /= this.context.scale;
        zone.width /= this.context.scale;
        zone.height /= this.context.scale;
        if (position < 0L) {
            return;
        }
        float penWidth;
        int penStyle;
        if (this.document.getDocType() == 14) {
            penWidth = this.getShadingWidth();
            penStyle = this.getShadingStyle();
        }
        else {
            penWidth = this.getLineWidth();
            penStyle = this.getLineStyle();
        }
        byte flags = this.hitTest(position, zone);
        byte targetRegion = this.context.getRegionType(position);

        if (flags == 1) {
            long belowPos = this.document.getHitTester().findPosition(zone.x, zone.y + zone.height, new boolean[]{ true }, false);
            byte belowRegion = this.context.getRegionType(belowPos);
            if (belowRegion == 3 || belowRegion == 4) {
                if (targetRegion == 0) {
                    flags = 0;
                }
            }
        }

        if (targetRegion == 1 || targetRegion == 2) {
            position = this.snapToBorder(position, zone.x, zone.y, targetRegion);
        } else if (targetRegion == 5) {
            int roleType = BorderResolver.getPageIndex(this.document.getDocument(), position);
            if (roleType > 0 && roleType < 4) {
                this.document.getCaret().setNode(anchor, false);
                return;
            }
        }

        if (flags == 0) {
            if (targetRegion != 5) {
                if (targetRegion != 4 && targetRegion != 3) {
                    char lookAhead = this.document.getDocument().charAt(position);
                    boolean confirmed = (lookAhead == '\u000b' || lookAhead == '\f' || lookAhead == '\u000e'
                                        || lookAhead == '\u000f');

                    if (confirmed) {
                        flags = 1;
                    }
                } else {
                    flags = 1;
                }
            } else {
                flags = 1;
            }
        }

        this.prepareSelection(position, zone, penStyle, penWidth);
        ShapeNode result = null;
        boolean shouldUpdate = false;
        // 所在表格已有布局项时改为普通插入，并后移两个位置
        if (flags == 2) {
            ShapeNode outerTable = TableHelper.findTopTable(position, this.document.getDocument());
            if (outerTable != null) {
                PageLayout layout = outerTable.getLayoutAt(position, this.document.getDocument());
                if (layout != null && layout.getItems() != null) {
                    ShapeNode firstItem = (ShapeNode) layout.getItems().get(0);
                    if (firstItem.getStartPos() != 0L || firstItem.getStartPos() != position) {
                        flags = 0;
                        position += 2L;
                    }
                }
            }
        }
        switch (flags) {
            case 0: {
                result = this.createCellAt(position, zone);
                if (!(shouldUpdate != false && result != null)) break;
                DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartPos(), result.getEndPos() }, 7);
                break;
            }
            case 1: {
                result = this.placeInFlow(position, zone);
                if (!(shouldUpdate != false && result != null)) break;
                DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartPos(), result.getEndPos() }, 7);
                break;
            }
            case 2: {
                DocumentModel model = this.document.getDocument();
                AttrStyleManager styleEditor = (AttrStyleManager) model.getStyles();
                int outerDepth = styleEditor.getDepth(model.getParagraphAt(position).getRef());
                result = this.placeAfterBreak(position, zone);
                if (outerDepth != 0) {
                    DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartPos(), result.getEndPos() }, outerDepth);
                }

                if (!(shouldUpdate != false && result != null)) break;
                DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartPos(), result.getEndPos() }, 7);
                break;
            }
            default:
                break;
        }

        if (result != null) {
            long tablePos = result.getStartPos();

            if (this.context.getRegionType(tablePos) == 5) {
                this.document.getSelectionModel().deSelectAll();
            }
            DocumentModel model = this.document.getDocument();
            CellFormat cellStyles = model.getStyles();
            AttributeSet2 tableStyle = new AttributeSet2(model.getRunOf(position).getRef(), model);
            if (cellStyles.isFlag294(model.getRunOf(tablePos).getRef())) {
                cellStyles.setFlag294(tableStyle, false);
            }
            tableStyle.setValue(32732);
            model.insertRun(tablePos, 1L, tableStyle);
        }
        this.document.getConfig().getOptions().addFlags(8388608);
        this.invalidate();
        if (result != null) {
            long tablePos = result.getStartPos();
            this.document.getCaret().setPoint(zone.x * this.context.scale, zone.y * this.context.scale);
            SelectionUtil.selectObject(this.document, tablePos, false);
            this.document.showStatus("\u521b\u5efa\u8868\u683c");
        } else {
            ((DocumentPane) this.document).flushPendingEdit();
        }
    }
    private ShapeNode createCellAt(long position, Bounds bounds) {
        DocumentModel model = this.document.getDocument();
        boolean isTextFlow = true;
        CellFormat cellEditor = model.getStyles();
        LayoutNode rootNode = this.context.findNodeAt(this.document, position, bounds.x, bounds.y);
        PageStateExtended editor = CursorFinder.find(rootNode, position, false);
        LayoutNode hitNode = null;
        if (editor != null) {
            ContainerBox cursor = (ContainerBox) editor;
            if (cursor.isReadOnly()) {
                return null;
            }
            if (cursor.isTight()) {
                position = ((TextFlowEditor) rootNode).getTable().getEndPos();
                hitNode = rootNode.getNextSibling();
                if (hitNode == null) {
                    hitNode = rootNode;
                    position = ((TextFlowEditor) rootNode).getTable().getStartPos();
                }
            } else {
                if (this.document.getConfig().mode == 2) {
                    return null;
                }
                isTextFlow = false;
                LayoutNode foundNode = cursor.findChildAt(position);
                if (foundNode != null) {
                    hitNode = foundNode;
                } else {
                    hitNode = cursor.getLastChild();
                    if (hitNode == null) {
                        hitNode = cursor.getRoot().getFirst();
                    }
                }
            }
        }
        byte zone = this.context.getRegionType(position);
        if (isTextFlow && (zone == 2 || zone == 4
                            || zone == 3 || zone == 1)) {
            return this.placeInFlow(position, bounds);
        }
        ShapeNode finalResult;
        long insertPoint;
        boolean wasStackHeadImaged = false;
        if (!isTextFlow) {
            long rangeEnd = hitNode.getRangeEnd(model);
            if (hitNode.getNodeType() == 4) {
                ShapeNode tf = ((TextFlowEditor) hitNode).getTable();
                insertPoint = tf.getStartPos();
                rangeEnd = tf.getEndPos();
            } else {
                insertPoint = hitNode.getRangeStart(model);
            }
            if (this.isCellSplit(this.document, model, insertPoint)) {
                return null;
            }
            LayoutNode nestedParent = rootNode.getParent();
            boolean shouldReturnEarly = false;
            ShapeNode topTable = TableHelper.findTopTable(insertPoint, this.document.getDocument());
            if (topTable != null) {
                PageLayout layout = topTable.getLayoutAt(insertPoint, this.document.getDocument());
                if (layout != null && layout.getItems() != null) {
                    shouldReturnEarly = true;
                }
            }
            // 逐层向外查找包含该区域的嵌套表格
            for (; !shouldReturnEarly && rootNode != null && nestedParent != null && nestedParent.getNodeType() == 29;
                    nestedParent = rootNode.getParent()) {
                rootNode = nestedParent.getParent().getParent();
                Bounds outerZone = this.context.computeBounds(rootNode, bounds.x, bounds.y, new Bounds());
                if (outerZone != null && outerZone.contains(bounds)) {
                    editor = CursorFinder.find(rootNode, insertPoint, false);
                    break;
                }
            }
            if (nestedParent != null && nestedParent.getNodeType() == 29) {
                LayoutNode child = nestedParent.findChild(insertPoint);
                if (child != null) {
                    hitNode = child;
                }
            }
            Bounds rangePosA = new Bounds();
            Bounds rangeA = this.context.computeBounds(rootNode, bounds.x, bounds.y, rangePosA);
            Bounds rangePosB = new Bounds();
            Bounds rangeB = this.context.computeBounds(editor, bounds.x, bounds.y, rangePosB);
            if (!rangeA.containsBounds(bounds) || !this.context.isPointInside(rootNode, bounds.x * this.context.scale, bounds.y * this.context.scale)
                                    || !this.context.isPointInside(rootNode, (bounds.x + bounds.width) * this.context.scale, (bounds.y + bounds.height) * this.context.scale)
                                    || !rangeB.containsBounds(bounds)) {
                if (bounds.containsBounds(rangeA)) {
                    long tableEnd = ((TextFlowEditor) rootNode).getTable().getEndPos();
                    if (this.isCellSplit(this.document, model, tableEnd)) {
                        return null;
                    }
                    RangeEditor.insertTextConditional(model, tableEnd, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                    insertPoint = tableEnd + 1L;
                    isTextFlow = true;
                } else {
                    insertPoint = rootNode.getRangeStart(model);
                    if (this.isCellSplit(this.document, model, insertPoint)) {
                        return null;
                    }
                    ShapeNode tf = ((TextFlowEditor) rootNode).getTable();
                    if (tf != null && insertPoint == tf.getStartPos()) {
                        String cr = "\n";
                        int result = Searcher.getStyleIndex(model, tf.getOwner());
                        ((WpDocument) model).insertWithStyle(insertPoint, cr, this.document.getCurrentStyle(), new AttributeSet2(), result);
                    }
                    else if (tf == null || tf.getEndPos() != rootNode.getRangeEnd(model)) {
                        return null;
                    }
                    else {
                        long tableEnd = tf.getEndPos();
                        if (this.isCellSplit(this.document, model, tableEnd)) {
                            return null;
                        }
                        if (TableHelper.getTableAt(tableEnd, model) != null) {
                            String cr = "\n";
                            int result = Searcher.getStyleIndex(model, tf.getOwner());
                            ((WpDocument) model).insertWithStyle(tableEnd, cr, this.document.getCurrentStyle(), new AttributeSet2(), result);
                        } else {
                            RangeEditor.insertTextConditional(model, tableEnd, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                        }
                        insertPoint = tableEnd + 1L;
                    }
                }
            } else {
                if (this.isCellSplit(this.document, model, insertPoint)) {
                    return null;
                }
                ShapeNode tf = ((TextFlowEditor) rootNode).getTable();
                if (tf != null) {
                    PageLayout layout = tf.getLayoutAt(insertPoint, model);
                    if (layout != null && layout.getTextStyle().isTable()) {
                        if (MessageBox.getFlag("w50949") != 0) {
                            return null;
                        }
                        RangeEditor.resetCellStyle(model, tf, layout);
                    }
                }
                if (rangeEnd - insertPoint > 1L) {
                    RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                    wasStackHeadImaged = true;
                }
                // 处理兄弟节点逻辑
                LayoutNode sibling = hitNode.getNextNode();
                if (sibling != null) {
                    if (sibling.getNodeType() == 4 && !((TextFrame) sibling).isWrappable()) {
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                        ++insertPoint;
                    } else if (sibling.getNodeType() != 4) {
                        insertPoint = sibling.getRangeStart(model);
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                        wasStackHeadImaged = true;
                    }
                }
            }
        } else {
            if (hitNode == null) {
                hitNode = LayoutUtils.findLayoutAt(this.document, position, false);
            }
            long rangeEnd = hitNode.getRangeEnd(model);
            if (hitNode.getNodeType() == 4) {
                ShapeNode textFrame = ((TextFlowEditor) hitNode).getTable();
                rangeEnd = textFrame.getEndPos();
                insertPoint = textFrame.getStartPos();
            } else {
                insertPoint = hitNode.getRangeStart(model);
            }
            if (this.isCellSplit(this.document, model, insertPoint)) {
                return null;
            }
            if (rangeEnd - insertPoint > 1L) {
                ShapeNode sn = TableHelper.getTableAt(insertPoint, model);
                if (sn != null && insertPoint == sn.getStartPos()) {
                    String cr = "\n";
                    int result = Searcher.getStyleIndex(model, sn.getOwner());
                    ((WpDocument) model).insertWithStyle(insertPoint, cr, this.document.getCurrentStyle(), new AttributeSet2(), result);
                    wasStackHeadImaged = true;
                }
                else if (sn != null && sn.getEndPos() == rootNode.getRangeEnd(model)) {
                    insertPoint = sn.getEndPos();
                    RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                } else {
                    RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                    CellRef cellRef = model.getRunAt(insertPoint).getRef();
                    AttributeSet2 tableStyleAttr = new AttributeSet2(cellRef, model);
                    cellEditor.setGradient(tableStyleAttr, null);
                    cellEditor.setTabStops(tableStyleAttr, null);
                    cellEditor.setHeaderRows(tableStyleAttr, null);
                    cellEditor.setTextures(tableStyleAttr, null);
                    cellEditor.setSectionBreaks(tableStyleAttr, null);
                    cellEditor.setFooterRows(tableStyleAttr, null);
                    ((WpDocument) model).insertRange(insertPoint, 1L, tableStyleAttr);
                    wasStackHeadImaged = true;
                }
            } else {
                LayoutNode sibling = hitNode.getNextNode();
                if (sibling != null) {
                    if (sibling.getNodeType() == 4 && !((TextFrame) sibling).isWrappable()) {
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                        ++insertPoint;
                    } else if (sibling.getNodeType() != 4) {
                        insertPoint = hitNode.getRangeStart(model);
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getCurrentStyle(), new AttributeSet2(), false);
                        CellRef cellRef = model.getRunAt(insertPoint).getRef();
                        AttributeSet2 attrs = new AttributeSet2(cellRef, model);
                        cellEditor.setGradient(attrs, null);
                        cellEditor.setTabStops(attrs, null);
                        cellEditor.setHeaderRows(attrs, null);
                        cellEditor.setTextures(attrs, null);
                        cellEditor.setSectionBreaks(attrs, null);
                        cellEditor.setFooterRows(attrs, null);
                        ((WpDocument) model).insertRange(insertPoint, 1L, attrs);
                        wasStackHeadImaged = true;
                    }
                }
            }
        }
        float originalX = bounds.x;
        boolean hasExistingPattern = false;
        int originalStyle;
        if (editor == null) {
            originalStyle = cellEditor.getDepth(model.getParagraphAt(insertPoint).getRef());
        } else {
            originalStyle = ((ContainerBox) editor).getStyleInfo().getDepth();
        }
        finalResult = TableTextConverter.insertParagraphBreaks(this.document, null, insertPoint, 1L, !wasStackHeadImaged, false, bounds);
        TextRun checkNode = model.getRunAt(insertPoint + 2L);
        if (wasStackHeadImaged && checkNode.getEnd(model) - checkNode.getStart(model) == 1L) {
            model.removeRange(insertPoint + 2L, 1L);
        }
        if (finalResult != null) {
            TableTextConverter.refreshCellAt(model, finalResult.getStartPos());
            finalResult.setExtentX(0, bounds.width);
            finalResult.setExtentY(0, bounds.height);
            finalResult.getProperties().setAlign((byte) 3);
            RangeEditor.setChartStackMode(finalResult, 3, finalResult.getContainer() == null);
            this.clearCellBorders(finalResult);
            this.applyDefaultFormat(finalResult);
            if (hitNode != null) {
                if (hitNode.getDirection() != 1 && hitNode.getDirection() != 0) {
                    AttributeSet2 alignToTopAttr = new AttributeSet2();
                    cellEditor.setMeasure(alignToTopAttr, 0.0F);
                    cellEditor.setDirection(alignToTopAttr, 0);
                    model.applyStyle(finalResult.getStartPos(), 1L, alignToTopAttr);
                } else {
                    AttributeSet2 alignToTopAttr = new AttributeSet2();
                    cellEditor.setMeasure(alignToTopAttr, Defaults.DEFAULT_OFFSET);
                    model.applyStyle(finalResult.getStartPos(), 1L, alignToTopAttr);
                }
                PageLayout layout = finalResult.getCellLayout(0, 0);
                TextStyle textStyle = layout.getTextStyle();
                textStyle.setNumberFormat((byte) originalStyle);
            }

            this.applyPosition(finalResult, originalX + Defaults.DEFAULT_OFFSET, bounds.y, isTextFlow);
            this.releaseShape(finalResult);
        }
        return finalResult;
    }
    private void clearCellBorders(ShapeNode shape) {
        if (shape == null) {
            return;
        }
        PageLayout layout = shape.getCellLayout(0, 0);
        if (layout == null) {
            return;
        }
        TextStyle textStyle = layout.getTextStyle();
        CellStyle cellStyle = textStyle.getSelection();
        cellStyle.borderTop = -1;
        cellStyle.borderLeft = -1;
        cellStyle.borderRight = -1;
        cellStyle.borderBottom = -1;
        textStyle.setSelection(cellStyle);
    }

    public void handleClick(Bounds bounds, int eventType, Point pt) {
        long position = this.context.findPositionAt(bounds.x + 1.0F, bounds.y + 1.0F);
        // 该位置不可编辑时直接返回
        if (this.document instanceof DocumentPane) {
            if (!DocumentGuard.isEditableAt((DocumentPane)this.document, position, position))
                return;
        }
        handleCellPress(position, bounds, eventType, pt);
    }
}
