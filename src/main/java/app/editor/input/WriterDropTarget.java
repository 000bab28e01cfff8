package app.editor.input;

import app.attrs.BitMaskUtil;
import g.a9.view.DocumentPanel;
import app.jalsalio.JalsaLioData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AbstractDropHandler;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;
import emo.system.TransferData;
import emo.system.link.ClipItem;
import emo.doors.Document2;
import game.commonkit.ChartUtils;
import emo.commonkit.image.CachedImageLoader;

import app.text.table.CaptionConstants;
import app.sheet.paste.CellRegionHelper;
import app.doors.model.AppOptions;
import emo.chart.control.ChartControl;
import app.text.core.edit.ActionHandler;
import app.view.text.caret.CaretState;
import app.core.edit.InputListener;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.layout.select.SelectionInfo;
import app.layout.page.PageLayout;
import app.layout.page.RenderParams;
import app.layout.page.ShapeNode;
import app.mark.BookmarkManager;
import app.comment.nav.CommentSorter;
import app.writer.crossref.CrossRefHandler;
import app.fields.FieldManager;
import app.editor.feature.link.LinkRemover;
import app.ui.shape.ShapeElement;
import app.layout.comment.CommentLayout;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.editor.feature.sdt.SdtElement;
import app.editor.input.clip.ClipHelper;
import app.contentcontrol.SelectionGuard;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.Anchor;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutBox;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RulerIndentMarker;
import app.link.PasteLinkUtil;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.format2.PictureObject;
import app.clipboard.ShapeDndHandler;
import app.clipboard.ShapeMouseHandler;
import app.shape.JalsaLioShape;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.layout4.CommandRunner;
import app.sheet.edit4.RangeEditor;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.text.format.FormatUtil;
import app.view.attr.AttrElement;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.shape.BorderUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.JComponent;

/**
 * Writer文本编辑的拖放处理器.
 */
public class WriterDropTarget extends AbstractDropHandler implements InputListener {
    protected TextEditor editor;
    DndManager dnd;
    private ISolidObject editingObject;
    // 拖放位置在位置跟踪器中的标记编号
    private int dropMark;
    private int autoScrollMargin = 20;
    private Insets scrollInsets =
            new Insets(autoScrollMargin, autoScrollMargin, autoScrollMargin, autoScrollMargin);
    protected long targetPos;
    // 上一次绘制的插入标记类型
    private int highlightState = -1;
    // 上一次绘制的插入标记区域
    private Rectangle highlightRect = new Rectangle();
    // 用于处理SmartArt的外部委托
    protected DragDropHandler delegate;

    public boolean dragActive;
    private long lastCaretPos = 0;
    private long lastCommentPos = -1;
    private boolean acceptDrop = true;
    private boolean selectionPending;
    protected boolean[] hitFlags = new boolean[1];
    private int dropAcceptState = 1;
    private boolean dropBeforeFlag;   //smartTag judge drop position
    private boolean dropSameFlag;   //smartTag judge is the same table

    //缓冲区用于获取字体大小
    float[] fontSizeBuf = new float[2];
    private boolean hasJalsaLioDrop;
    //上一次插入标记是否为倾斜绘制
    private boolean lastHorizontal;
    private boolean lastVertical = true;
    private Rectangle scrollBounds;

    //用于延迟恢复光标的计数
    private byte dragFrameCount = -1;

    protected Point2D.Float dropLocation;
    private boolean clipboardDrop;
    private DropTargetDropEvent pendingDropEvent;
    private Object clipData;
    private int savedDropPos;
    private int[] savedSelection;

    public WriterDropTarget(TextEditor editor) {
        this.editor = editor;
        dropMark = 0;
        savedDropPos = 0;
        dropLocation = new Point2D.Float();
    }

    /**
     * 初始化拖放功能.
     */
    public void initTransferHandler() {
        dnd = new DndManager(editor, this);
    }

    /**
     * 在拖动此编辑器中的内容时调用，创建拖动的数据.
     */
    @Override
    public Transferable createTransferable(DragGestureEvent dge) {
        DocumentModel model = editor.getDocument();
        DndManager.setDragActive(false);
        IShapeMediator sm = editor.getShapeMediator();
        ISolidObject[] sos = sm.getSelectedObjectsAndComment(2);
        //右键拖拽
        boolean isRightDrag = (DndManager.pressModifiers & 0x1000) != 0;
        if (sos != null &&
                sos.length > 0 &&
                (sos[0].getLayoutType() != 6 &&
                        (!editor.getShapeMediator().getView().isEditing() ||
                                sos[0].isChartType()) ||
                        ShapeUtils.isInGroupEdit(sm.getView(), sos[0])
                                && !isRightDrag)) {
            DndManager.setDragActive(true);
        } else if (sos != null && sos.length == 1 &&
                sos[0].getLayoutType() == 6 &&
                !ShapeUtils.isInGroupEdit(sm.getView(), sos[0])) {
            SolidContentInterface solidContentInf = sos[0].getDataByPointer();
            if (solidContentInf != null && (solidContentInf instanceof TextContent && !((TextContent) solidContentInf).isEditing() || !(solidContentInf instanceof TextContent))) {
                AppContext2 ac = editor.getMainControl();
                ChartControl currentChart = ChartUtils.getSelectedChart(ac);
                long pos = model.getPosition(sos[0].getPositionID());
                if (currentChart != null && sm != null && EditorHelper.getStyleIndex(pos) == 5) {
                    ChartUtils.openChartEditor(sm, ac);
                    editor = EditorHelper.getActiveEditor(ac);
                }
                CaretState cs = editor.getCaret();
                long caretPos = cs.getDot();
                long caretListEnd = cs.getMark();
                long start = Math.min(caretPos, caretListEnd);
                long end = Math.max(caretPos, caretListEnd);
                // 防止更新光标
                cs.setUpdate(false);
                if (pos != start)
                    cs.setStart(pos);
                if (end != pos + 1)
                    cs.setEnd(pos + 1);
                cs.setUpdate(true);
            }
        }
        // 通过DragDrop处理程序实现SmartArt支持.
        if (isJalsaLioDrag())
            return this.getDelegate().createTransferable(dge);
        if (this.getDropData() != null) {
            return super.createTransferable(dge);
        }
        new ClipItem(model.getDocumentHolder().getMainDocument().getApp());
        long[] sl = editor.getSelectionRanges();
        //处理表单域
        SdtController sdtController = ContentControls.getFormStore(model);
        if (SelectionUtil.isFormType(model.getDocType()) && sdtController != null) {
            int idx = (int) sl[0];
            long[] posList = new long[]{sl[2 * idx], sl[2 * idx + 1]};
            boolean hasForm = DocumentViewUtils.hasFormFields(editor.getMainControl());
            posList = SelectionGuard.adjustRange(editor, posList, hasForm, sdtController);
            SdtElement sdt = sdtController.find(posList[0], true);
            if (sdt != null && !sdt.isLocked()) {
                long startPos = sdt.getStart(model);
                long endPos = sdt.getEnd(model);
                if (posList[0] == startPos && posList[1] == endPos) {
                    posList[1] += 1L;
                }
                if (TableHelper.hasTableAt(model, startPos)) {
                    ShapeNode shapeNode = TableHelper.findTableContaining(model, startPos);
                    if (posList[1] == shapeNode.getCellAtOffset(startPos, model).getEnd())
                        posList[1] -= 1L;
                }
            }
            sl[2 * idx] = posList[0];
            sl[2 * idx + 1] = posList[1];
        }
        AppOptions.setDragging(true);
        SolidLinkUtils.setEnabled(true);
        ClipItem ci;
        if (sl[0] != 1) {
            long[] toSave = new long[(int) sl[0] * 2];
            for (int i = 0; i < sl[0] * 2; i++) {
                toSave[i] = sl[i + 2];
            }
            ci = ClipHelper.copy(editor, toSave);
        } else {
            //嵌入环绕对象时需要将结尾的end加1
            boolean arround = ((CommentSorter) model.getHandler(3)).contains(sl[2], sl[3]);
            long end = sl[3];
            if (arround) {
                end++;
                model.putUserData("SelectObj includ Comment", true);
            }
            if (sl[2] > model.getParagraphElement(end - 1).getStart(model) && SelectionUtil.isAtParagraphEnd(editor, end, true) && end - 1 != sl[2]) {
                end--;
            }
            long[] sels = new long[]{sl[2], end};
            ci = ClipHelper.copy(editor, sels);
        }
        ObjectNode on = null;
        if (ci.getAssistant() != null && ci.getAssistant() instanceof ObjectNode)
            on = (ObjectNode) ci.getAssistant();
        if (on != null && editor.getDocument().hasHandler(23)) {
            BookmarkManager bmMgr = (BookmarkManager) editor.getDocument().getHandler(23);
            ShapeElement bookmark = bmMgr.find(editor.getDocument(), editor.getCaretPosition(), editor.getAnchorPosition(), true);
            if (bookmark != null) {
                String name = bmMgr.getName(model, bookmark);
                bookmark = (ShapeElement) bookmark.clone();
                bmMgr.setName(bookmark, name);
                on.setBookmark(bookmark);
            }
        }
        SolidLinkUtils.setEnabled(false);
        AppOptions.setDragging(false);
        sos = editor.getShapeMediator().getSelectedObjects();
        //全部为SmartArt画布时设置标记
        if (sos != null) {
            boolean isSvg = sos != null;
            if (isSvg) {
                for (int i = 0; i < sos.length; i++) {
                    if (!sos[i].isJalsaLioCan()) {
                        isSvg = false;
                        break;
                    }
                }
                if (isSvg) {
                    on.setFlag(19, true);
                }
            }
        }
        String whatIsThis = editor.getSelectedText();
        lastCaretPos = normalizePosition(editor.getCaretPosition());
        return DndManager.createNamedTransferable(
                new TransferData(ci), DndManager.supportedFlavors, whatIsThis);
    }

    /**
     * 当拖放操作期间光标在拖放目标上移动时调用此方法.
     */
    @Override
    public void dragOver(DropTargetDragEvent dragEvent) {
        if (DndManager.getExportLocked()) {
            dragEvent.rejectDrag();
            return;
        }
        int alignment = EditorHelper.getCellAlignment(editor.getDocument());
        if (alignment != 5 && editor.getCursorMode() != 23) {
            // 通过DragDrop处理程序实现SmartArt支持.
            if (isShapeDrag(dragEvent.getTransferable())) {
                int oldMode = editor.getCursorMode();
                if (oldMode != 0 && oldMode != 25) {
                    editor.endEdit();
                    editor.getActionHandler().setCursorMode(editor, 0);
                    editor.beginEdit();
                    return;
                }
                if (!isClipboardDropFlag()) {
                    dragEvent.rejectDrag();
                    return;
                }
                getDelegate().dragOver(dragEvent);
                return;
            }
            if (this.getDropData() != null) {
                if (editor.getCursorMode() == 23) {
                    dragEvent.rejectDrag();
                    return;
                }
                if (editor.getCursorMode() != 0 &&
                        !EditorHelper.isDisabledType(editor)) {
                    if (dragFrameCount < 0) {
                        editor.endEdit();
                        editor.getActionHandler().setCursorMode(editor, 0);
                        editor.beginEdit();
                        dragFrameCount = 0;
                    }
                    return;
                }
                // 等待若干次拖动事件后再继续
                if (dragFrameCount >= 0) {
                    dragFrameCount++;
                    if (dragFrameCount < 6) {
                        return;
                    }
                    dragFrameCount = -1;
                }
                ShapeLayoutUtil.updateDragPosition(editor.getMainControl(), getView2(), dragEvent.getLocation());
                if (alignment != 0 && alignment != 1) {
                    dragEvent.rejectDrag();
                    return;
                }
                super.dragOver(dragEvent);
                return;
            }
            DocumentModel doc = editor.getDocument();
            if (dropMark == 0)
                dropMark = doc.getLayoutCache().insert(editor.getCaretPosition(), true);
            long comment = 0;
            Point dragPt = dragEvent.getLocation();
            ISolidObject shape = SelectionUtil.getObjectAt(editor, dragPt);
            editingObject = null;
            hitFlags[0] = true;
            int mode = editor.getInputState().getMode();
            boolean beginEdit = false;
            long caretDnD;
            if (shape != null && mode != 1 && mode != 2) {
                SolidContentInterface sc = shape.getDataByPointer();
                if (sc instanceof TextContent && !shape.isJalsaLio()) {
                    editingObject = shape;
                    //对于嵌入编辑的对象需要记录是否已经进入编辑，以便拖拽后还原
                    if (!editingObject.isEditing()) {
                        editor.getShapeMediator().getView().beginEdit(editingObject);
                        beginEdit = true;
                    }
                    caretDnD = SelectionUtil.getObjectPosition(editor, dragEvent.getLocation());
                    caretDnD = editor.getEditorUI().positionFrom(caretDnD,
                            (float) dragEvent.getLocation().getX(),
                            (float) dragEvent.getLocation().getY(),
                            hitFlags, false);
                    if (ContentControls.getBoundarySide(editor, caretDnD) == 1) {
                        caretDnD = caretDnD + 1;
                    } else if (ContentControls.getBoundarySide(editor, caretDnD) == 2) {
                        caretDnD = caretDnD - 1;
                    }
                    if (caretDnD < ((TextContent) sc).getContentStart()) {
                        return;
                    }
                } else {
                    caretDnD = editor.getEditorUI().positionAt(
                            (float) dragEvent.getLocation().getX(),
                            (float) dragEvent.getLocation().getY(),
                            hitFlags, false);
                    if (ContentControls.getBoundarySide(editor, caretDnD) == 1) {
                        caretDnD = caretDnD + 1;
                    } else if (ContentControls.getBoundarySide(editor, caretDnD) == 2) {
                        caretDnD = caretDnD - 1;
                    }
                }
            } else {
                if (editor.getShapeMediator().getEditObject() != null && mode != 1 && mode != 2) {
                    long cursor = editor.getCaret().getDot();
                    if (BorderUtil.getObjectAt(editor, cursor) == null) {
                        editor.getShapeMediator().getView().stopEdit(editor.getShapeMediator().getEditObject());
                        beginEdit = true;
                    }
                }
                caretDnD = editor.getEditorUI().positionAt(
                        (float) dragEvent.getLocation().getX(),
                        (float) dragEvent.getLocation().getY(),
                        hitFlags, false);
                if (normalizePosition(caretDnD) != normalizePosition(editor.getCaretPosition())) {
                    if (lastCommentPos != -1)
                        caretDnD = editor.getEditorUI().positionFrom(lastCommentPos,
                                (float) dragEvent.getLocation().getX(),
                                (float) dragEvent.getLocation().getY(),
                                hitFlags, false);
                    else
                        caretDnD = editor.getEditorUI().positionFrom(editor.getCaretPosition(),
                                (float) dragPt.getX(),
                                (float) dragPt.getY(), hitFlags,
                                false);
                }
                if (FormatUtil.isSpecialCharAt(doc, caretDnD + 1))
                    hitFlags[0] = false;
                if (ContentControls.getBoundarySide(editor, caretDnD) == 1) {
                    caretDnD = caretDnD + 1;
                } else if (ContentControls.getBoundarySide(editor, caretDnD) == 2) {
                    caretDnD = caretDnD - 1;
                }
            }
            ISolidObject[] selected = editor.getShapeMediator().getSelectedObjects();
            if (normalizePosition(caretDnD) == normalizePosition(editor.getCaretPosition())
                    && (EditorHelper.isInTextBox(caretDnD) || !EditorHelper.isInTextBox(editor.getCaretPosition())
                    || selected == null || normalizePosition(caretDnD) == normalizePosition(SelectionUtil.getObjectPosition(doc, selected)))) {
                SdtController sdtController = ContentControls.getFormStore(doc);
                SdtElement sdt = sdtController == null ? null : sdtController.find(caretDnD, false);
                boolean isPictureState = false;
                boolean isDrop = false;
                if (sdt != null && sdt.getType() == 3) {
                    isPictureState = true;
                    dragEvent.rejectDrag();
                    dropAcceptState = 0;
                } else if (!LockedTextHelper.canEditTextRange(editor, caretDnD, 0L, true)) {
                    dragEvent.rejectDrag();
                    dropAcceptState = 0;
                } else if (!SelectionGuard.canDropAt(editor, caretDnD)) {
                    dragEvent.rejectDrag();
                    dropAcceptState = 0;
                } else if (FormatUtil.isSpecialCharAt(doc, caretDnD)) {
                    isDrop = true;
                    dragEvent.rejectDrag();
                    dropAcceptState = 0;
                } else {
                    if (dropAcceptState == 0) {
                        dragEvent.acceptDrag(dragEvent.getDropAction());
                        editor.setDragRejected(false);
                    }
                    dropAcceptState = 1;
                }
                if (dropMark != 0) {
                    doc.getLayoutCache().update(dropMark, caretDnD);
                } else {
                    dropMark = doc.getLayoutCache().insert(caretDnD, true);
                }
                RulerIndentMarker rim = CommentLayout.hitTest(editor, dragEvent.getLocation());
                if (rim != null && rim.getShapeType() != 1 && rim.getShapeType() != 2) {
                    hitFlags[0] = false;
                }
                if (LockedTextHelper.canEditTextRange(editor, caretDnD, 0L, true) && !isPictureState && !isDrop) {
                    dropLocation.setLocation(dragEvent.getLocation());
                    drawInsertionMark(1, caretDnD, dropLocation);
                    if (beginEdit) {
                        highlightRect.setFrame(0, 0, 0, 0);
                    }
                    targetPos = caretDnD;
                }
                return;
            }
            if (getSourceEditor() == null) {
                if (dropMark != 0)
                    doc.getLayoutCache().update(dropMark, caretDnD);
                else
                    dropMark = doc.getLayoutCache().insert(caretDnD, true);
            }
            //拖拽源位于批注中时，标记移到批注起始处
            if (getSourceEditor() != null &&
                    SelectionUtil.isCommentArea(getSourceEditor().getViewType(), getSourceEditor().getCaretPosition())) {
                long oldCaretDnD = editor.getCaretPosition();
                long comStart = SelectionUtil.getCommentStart(editor, oldCaretDnD);
                long atom = DocumentViewUtils.getAtomStart(doc, comStart);
                if (dropMark != 0) {
                    doc.getLayoutCache().update(dropMark, atom);
                } else
                    dropMark = doc.getLayoutCache().insert(atom, true);
            }
            return;
        }
        dragEvent.rejectDrag();
    }

    /**
     * 以异或模式绘制插入标记，并擦除上一次的标记.
     */
    protected void drawInsertionMark(int markType, long pos, Point2D.Float point) {
        DocumentModel doc = editor.getDocument();
        int hl = highlightState;
        if (markType == 0 || (hl == 0 && markType == 2))
            return;
        TextEditor component = editor;
        Rectangle rec = highlightRect;
        Rectangle theRect = null;
        boolean isVertical = true;
        if (markType == 1) {
            if (pos != -1)
                try {
                    TextRun textRun = doc.getLeafElement(pos);
                    if (textRun != null) {
                        CellFormat attrs = editor.getDocument().getEditor();
                        byte direction = (byte) attrs.getTextDirection((AttrElement) textRun);
                        if (BorderResolver.isInTable(doc, pos)) {
                            PageLayout cell = TableHelper.getTableAt(pos, doc).getCellAtOffset(pos, doc);
                            direction = cell != null ? cell.getTextStyle().getTextDirection() : direction;
                        } else {
                            TextRun printable = doc.getParagraphElement(pos);
                            if (attrs instanceof AttrStyleManager && printable instanceof FtRangeAttr) {
                                AttrStyleManager atr = (AttrStyleManager) attrs;
                                if (atr.getRangeStyle(printable) != null) {
                                    direction = (byte) atr.getTextDirection(printable);
                                }
                            }
                        }
                        isVertical = (direction == 0 || direction == 4);
                        int type = editor.getViewType();
                        int atomType = EditorHelper.getStyleIndex(pos);
                        if (type == 8 || type == 1 || type == 2 || type == 11
                                || atomType == 1 || atomType == 2) {
                            isVertical = true;
                        }
                        CaretState cta = editor.getCaret();
                        boolean isChinese = cta.isVisualMode();
                        cta.setVisualMode(editor.getMainPanel().
                                getDragState().
                                getOptions().
                                isVisualMode());
                        theRect = component.getEditorUI().getCaretBounds(pos, hitFlags[0], point);
                        cta.setVisualMode(isChinese);
                        if (theRect == null)
                            return;
                        Font font = editor.getFontResolver().
                                getFont(pos, hitFlags[0], fontSizeBuf);
                        if (font != null) {
                            FontMetrics fm = component.
                                    getGraphics().getFontMetrics(font);

                            float coreSize = component.getZoom();
                            int ascent = (int) ((fm.getAscent()) * coreSize);
                            int descent = (int) ((fm.getDescent()) * coreSize);
                            int leading = SelectionUtil.usesLeading(type) ?
                                    (int) ((fm.getLeading()) * coreSize) : 0;
                            int fontHeight = ascent + descent + leading;
                            fontSizeBuf[0] *= coreSize;
                            if (isVertical) {
                                theRect.y += fontSizeBuf[0];
                                theRect.height = fontHeight;
                            } else {
                                theRect.x += fontSizeBuf[0];
                                theRect.width = fontHeight;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ErrorLog.log("WP073012", ex);
                }
            if (theRect == null || (hl == markType && theRect.equals(rec))) {
                return;
            } else if (rec != null && theRect.x == rec.x &&
                    theRect.y != rec.y &&
                    // 避免光标在两个位置之间交替显示
                    (Math.abs(theRect.y - rec.y) < theRect.height
                            || Math.abs(theRect.y - rec.y) < rec.height)) {
                return;
            }
        }
        int offSet = 0;
        CellRef cr = editor.getDocument().getAttributesAt(((WpDocument) doc).getLayoutCache().getPosition(dropMark));
        AttrStyleManager obj = (AttrStyleManager) doc.getEditor();
        boolean isOblique = obj.isOblique(cr);
        if (isOblique && markType == 1) {
            if (FormatUtil.isSpecialCharAt(doc, pos + 1)) {
                int width = (int) (((AttrStyleManager) doc.getEditor())
                        .getFontSize(doc.getAttributesAt(pos + 1)) * 3 / 2);
                // 0.16(约9°) 为倾斜角度
                offSet = (int) ((width) * Math.tan(0.16));
            } else {
                offSet = (isVertical) ?
                        (int) (theRect.height * Math.tan(0.16)) :
                        (int) (theRect.width * Math.tan(0.16));
            }
        }
        Graphics2D g2 = (Graphics2D) component.getGraphics();
        Stroke oldStroke = g2.getStroke();
        float dash[] = {1, 1};
        g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10, dash, 0));
        g2.setXORMode(Color.white);
        // 删除前一个标记
        if (hl != 0 && rec != null) {
            int width = rec.x;
            int height = rec.y;
            int h = rec.height;
            if (hl > 0) {
                int oldOffset = 0;
                if (lastHorizontal) {
                    oldOffset = (int) ((lastVertical) ?
                            (rec.height) * Math.tan(0.16) :
                            (rec.width) * Math.tan(0.16));
                }
                if (lastVertical) {
                    component.safeRepaint(width - 2 - oldOffset / 2,
                            height - 2, 4 + oldOffset, h + 1);
                } else {
                    component.safeRepaint(width - 2,
                            height - 2 - oldOffset / 2, rec.width + 1, 4 + oldOffset);
                }
            } else {
                component.safeRepaint(width - 1, height - 1, rec.width + 2, h + 2);
            }
            highlightState = 0;
        }
        // 画矩形或插入线
        if (theRect != null) {
            if (markType <= 0) {
                g2.draw(theRect);
            } else {
                if (isVertical) {
                    if (FormatUtil.isSpecialCharAt(doc, pos + 1)) {
                        int width = (int) (((AttrStyleManager)
                                doc.getEditor()).getFontSize(
                                doc.getAttributesAt(pos + 1)) * 3 / 2);
                        g2.drawLine(theRect.x + (offSet / 2), theRect.y + (theRect.height - width) / 2,
                                theRect.x - (offSet / 2), theRect.y + (theRect.height + width) / 2);
                    } else {
                        g2.drawLine(theRect.x + (offSet / 2),
                                theRect.y,
                                theRect.x - (offSet / 2),
                                theRect.y + theRect.height - 1);
                    }
                } else {
                    g2.drawLine(theRect.x, theRect.y - offSet / 2,
                            theRect.x + theRect.width - 1, theRect.y + offSet / 2);
                }
                // 记住最后一个位置
                lastCommentPos = pos;
            }
            highlightRect.setBounds(theRect);
            highlightState = markType;
            lastHorizontal = obj.isOblique(cr);
            lastVertical = isVertical;
        }
        g2.setPaintMode();
        g2.setStroke(oldStroke);
    }

    /**
     * 确定能否在当前位置松开拖拽的内容.
     */
    @Override
    public boolean canDrop(DropTargetDropEvent event) {
        long dropPosition = editor.getDocument().getLayoutCache()
                .getPosition(dropMark);
        if (dropMark != 0 && editor instanceof DocumentPane &&
                !LockedTextHelper.canEditText((DocumentPane) editor, dropPosition, 0)) {
            return false;
        }
        DocumentModel doc = editor.getDocument();
        TextEditor srcEditor = getSourceEditor();
        Transferable tr = event.getTransferable();
        Point p = event.getLocation();
        long current = editor.viewToModel((int) p.getX(),
                (int) p.getY());
        if (srcEditor != null && !TableHelper.hasTableAt(doc, current)) {
            long[] srcSelection = srcEditor.getSelectionRanges();
            if (srcSelection != null && srcSelection.length >= 4) {
                ShapeNode shapeNode = TableHelper.findTableContaining(doc, srcSelection[2]);
                ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
                if (shapeNode != null && selectedObjects != null &&
                        selectedObjects[0].getObjectType() == 7) {
                    RangeEditor.clearSelection(shapeNode);
                }
            }
        }
        if (isShapeDrag(tr)) {
            if (!EditorHelper.getParentDocView(editor).allowsCrossDrop() && srcEditor != null && srcEditor != editor) {
                return false;
            }
            return getDelegate().canDropAt(p, tr);
        }
        if (this.getDropData() != null) {
            return super.canDrop(event);
        }
        if (dropMark == -1)
            dropMark = ((WpDocument) doc).getLayoutCache().insert(editor.getCaretPosition(), true);
        if (srcEditor != null && (srcEditor == editor ||
                srcEditor.getDocument() == doc)) {
            long srcPos = -1;
            long dstPos = -1;
            long[] sels = srcEditor.getSelectionRanges();
            long dropStory = BitMaskUtil.getTypeBits(dropPosition);
            boolean formtextField = false;
            SdtController sdtController = ContentControls.getFormStore(doc);
            if (sdtController != null) {
                SdtElement sdt = sdtController.find(dropPosition, false);
                if (sdt != null && (ContentControls.isTextOnly(srcEditor.getMainControl(), sdt.isInTable(), sdt.getType()) || sdt.getType() == 2))
                    formtextField = true;
            }
            for (int i = 1; i <= sels[0]; i++) {
                long start = sels[2 * i];
                long end = sels[2 * i + 1];
                if (BitMaskUtil.getTypeBits(start) == 0
                        && event.getDropAction() != DnDConstants.ACTION_COPY) {
                    TextRun[] textPrints = TextEditUtil.getPrefixRuns(doc, start, end - start);
                    TextRun[] textSuffixs = TextEditUtil.getSuffixRuns(doc, start, end - start);
                    // 不能把前缀/后缀拖到自身的范围内
                    if (textPrints != null && textPrints.length != 0
                            && dropStory == 4611686018427387904L) {
                        for (int ii = 0; ii < textPrints.length; ii++) {
                            long runStart = textPrints[ii].getStart(doc);
                            if (dropPosition <= textPrints[ii].getEnd(doc) && dropPosition >= runStart) {
                                return rejectDrop(event);
                            }
                        }
                    }
                    if (textSuffixs != null && textSuffixs.length != 0 && dropStory ==
                            3458764513820540928L) {
                        for (int ii = 0; ii < textSuffixs.length; ii++) {
                            long runStart = textSuffixs[ii].getStart(doc);
                            if (dropPosition <= textSuffixs[ii].getEnd(doc) && dropPosition >= runStart) {
                                return rejectDrop(event);
                            }
                        }
                    }
                }
                selectionPending = false;
                dropBeforeFlag = false;
                dropSameFlag = false;
                int level = BorderResolver.getSelectionLevel(srcEditor);
                if (level == 3) {
                    dropBeforeFlag = event.getDropAction() != DnDConstants.ACTION_COPY ? isInsertableAt(srcEditor, dropPosition) : false;
                    dropSameFlag = TableHelper.getTableAt(srcEditor.getCaretPosition(), doc) ==
                            TableHelper.getTableAt(dropPosition, doc);
                }
                boolean specialLevel = level == 8 || level == 3 || level == 2 || level == 9 || level == 4;
                if (specialLevel) {
                    if (level == 3 || level == 2) {
                        hasJalsaLioDrop = true;
                    }
                    selectionPending = true;
                    long[] posList = ((CaretPainter) srcEditor.getCaret()).getSelectionRanges();
                    srcPos = posList[0];
                    dstPos = posList[1];
                    for (int idx = 0; idx < posList.length / 2; idx++) {
                        long rangeStart = posList[2 * idx];
                        // 可以在内部拖放，但不能覆盖选区.
                        if (dropPosition < posList[2 * idx + 1] && dropPosition >= rangeStart &&
                                event.getDropAction() == DnDConstants.ACTION_MOVE &&
                                DndManager.getDropComponent().equals(editor)) {
                            return rejectDrop(event);
                        }
                    }
                    if (level == 4 && posList[posList.length - 1] == dropPosition && event.getDropAction() == DnDConstants.ACTION_MOVE) {
                        return rejectDrop(event);
                    }
                    boolean isNext = SelectionUtil.isInComment(editor, dropPosition);
                    boolean haveNext = SelectionUtil.isInComment(editor, start);
                    if ((isNext || haveNext) && !(isNext && haveNext)) {
                        return rejectDrop(event);
                    }
                } else if (dropPosition <= end && dropPosition >= start &&
                        event.getDropAction() == DnDConstants.ACTION_MOVE &&
                        DndManager.getDropComponent().equals(editor)) {
                    ShapeNode shapeNode1 = BorderResolver.getTableAt(editor, p);
                    if ((shapeNode1 == null || dropPosition != end || end != shapeNode1.getEndOffset())
                            && (shapeNode1 == null || dropPosition != end || dropPosition <= start
                            || !TableHelper.isCellEnd(dropPosition - 1, doc))
                            && (shapeNode1 != null || start != end)) {
                        return rejectDrop(event);
                    }
                }
                long[] posListArray = ((CaretPainter) srcEditor.getCaret()).getSelectionRanges();
                if (specialLevel && posListArray != null &&
                        !BorderResolver.isRectangular(BorderHelper.getTable(doc, posListArray), posListArray)) {
                    return rejectDrop(event);
                }
                TextRun textRun1 = doc.getLeafElement(dropPosition);
                if (textRun1 == null) {
                    return rejectDrop(event);
                }
                int direction = doc.getEditor().getDirection(textRun1);
                //拖拽到竖排文字中
                if (specialLevel && dropStory == 5764607523034234880L && direction != 0 && direction != 4) {
                    if (MessageBox.show("q21140") != 0) {
                        return rejectDrop(event);
                    }
                    ClipSession.INSTANCE.dropConfirmed = true;
                    return true;
                }
                if (specialLevel) {
                    LayoutNode csl = LayoutUtils.getNode(editor, dropPosition, false);
                    if (csl != null && csl.getType() == 66) {
                        int direction1 = ((AttrStyleManager) doc.getEditor()).getTextDirection(csl.getAnchorInfo());
                        if (direction1 != 0 && direction1 != 4) {
                            if (MessageBox.show("q21140") != 0) {
                                return rejectDrop(event);
                            }
                            ClipSession.INSTANCE.dropConfirmed = true;
                            return true;
                        }
                    }
                }
                if (BorderResolver.isTargetInNote(editor, dropPosition) && BorderResolver.isInNote(editor, start)) {
                    if (MessageBox.show("w21060") != 0) {
                        return rejectDrop(event);
                    }
                    prepareNoteMove(doc, dropPosition, editor);
                    return true;
                }
                CommentSorter cmt = (CommentSorter) editor.getDocument().getHandler(3);
                ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
                ISolidObject[] selectedObjects = shapeEditor == null ? null : shapeEditor.getSelectedObjects();
                if (cmt.contains(start, end) && SelectionUtil.isInComment(editor, dropPosition) && selectedObjects == null) {
                    return rejectDrop(event);
                }
                if (Math.abs(end - start) == 1) {
                    ISolidObject solidObject = ShapeLayoutUtil.getObjectAt(doc, start);
                    if (solidObject != null &&
                            solidObject.getDataByPointer() instanceof TextContent && EditorHelper.isInTextBox(targetPos)) {
                        return rejectDrop(event);
                    }
                }
                FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
                boolean isEdited = fm.canMove(start, end - start);
                if (event.getDropAction() == DnDConstants.ACTION_MOVE && !isEdited) {
                    return rejectDrop(event);
                }
                ISolidObject[] objs = ShapeLayoutUtil.getObjectsInRange(doc, start, end);
                if (objs != null) {
                    for (int i1 = 0; i1 < objs.length; i1++) {
                        if (objs[i1] == null) {
                            continue;
                        }
                        if (objs[i1].getDeleteMode() == 0) {
                            return rejectDrop(event);
                        }
                        if (formtextField) {
                            return rejectDrop(event);
                        }
                    }
                }
                ShapeNode shapeNode = TableHelper.getTableAt(dropPosition, doc);
                PageLayout cell = shapeNode != null ?
                        shapeNode.getCellAtOffset(dropPosition, doc) : null;
                boolean isCellHead = cell != null && cell.isVisible();
                if (!editor.canEdit(dropPosition, 0L) && !specialLevel && !isCellHead) {
                    return rejectDrop(event);
                }
                try {
                    if (tr.isDataFlavorSupported(DndManager.localObjectFlavor)) {
                        Object data = tr.getTransferData(DndManager.localObjectFlavor);
                        if (data instanceof TransferData) {
                            ClipItem ci = ((TransferData) data).getClipItem();
                            if (PasteLinkUtil.isFieldResult(editor, ci, dropPosition, dropPosition)) {
                                return rejectDrop(event);
                            }
                            if (!ClipSession.INSTANCE.canPasteAt(editor, dropPosition, ci)) {
                                return rejectDrop(event);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Allow the drop.
                }
                if (!specialLevel && isCellHead) {
                    dropPosition = dropPosition + 1;
                }
                if (BorderResolver.isInNote(editor, dropPosition)) {
                    if (MessageBox.show("w50949") != 0) {
                        return rejectDrop(event);
                    }
                    prepareNoteDrop(dropPosition, doc, editor);
                }
            }
            return true;
        }
        if (normalizePosition(dropPosition) != normalizePosition(editor.getCaretPosition())) {
            return rejectDrop(event);
        }
        try {
            if (!tr.isDataFlavorSupported(DndManager.localObjectFlavor)) {
                return true;
            }
            Object data = tr.getTransferData(DndManager.localObjectFlavor);
            if (!(data instanceof TransferData)) {
                return true;
            }
            ClipItem ci = ((TransferData) data).getClipItem();
            if (PasteLinkUtil.isFieldResult(editor, ci, dropPosition, dropPosition)) {
                return rejectDrop(event);
            }
            if (ClipSession.INSTANCE.canPasteAt(editor, dropPosition, ci)) {
                return true;
            }
            return rejectDrop(event);
        } catch (Exception e) {
            return true;
        }
    }

    private void prepareNoteDrop(long dropPosition, DocumentModel doc, TextEditor editor) {
        editor.getLevelDragSupport().getDragManager()
                .prepareNoteDrop(dropPosition, doc);
    }

    private void prepareNoteMove(DocumentModel doc, long dropPosition, TextEditor editor) {
        editor.getLevelDragSupport().getDragManager()
                .prepareNoteMove(doc, dropPosition);
    }

    /**
     * 确定指定点是否允许拖放.
     */
    @Override
    public boolean canDropAt(Point p, Transferable tr) {
        if (editor instanceof DocumentPane && !LockedTextHelper.canEditSelection((DocumentPane) editor, false))
            return false;
        if (isShapeDrag(tr)) {
            return getDelegate().canDropAt(p, tr);
        }
        return true;
    }

    /**
     * 拖放目标接收到拖拽数据时的回调，返回是否继续处理.
     */
    @Override
    public boolean handleDrop(DropTargetDropEvent event) {
        acceptDrop = true;
        if (editor instanceof DocumentPane && !LockedTextHelper.canEditSelection((DocumentPane) editor, false)) {
            return false;
        }
        if (isJalsaLioDrag()) {
            return getDelegate().handleDrop(event);
        }
        if (this.getDropData() != null) {
            return super.handleDrop(event);
        }
        int level = BorderResolver.getSelectionLevel(editor);
        if (level != 3 && level != 2 || editor.isLocked() || editor.getLevelDragSupport().getDragManager()
                .checkDrop(true, editor, -1L)) {
            return true;
        }
        return rejectDrop(event);
    }

    /**
     * 记录拖拽源选区的位置，以便源区域被修改后仍能找到.
     *
     * @param tr - 传递的数据
     * @return the imported status
     */
    @Override
    public boolean canImport(Transferable tr) {
        if (isJalsaLioDrag()) {
            return this.getDelegate().canImport(tr);
        }
        if (this.getDropData() != null) {
            return super.canImport(tr);
        }
        long[] sels = editor.getSelectionRanges();
        savedSelection = new int[sels.length];
        savedSelection[0] = (int) sels[0];
        for (int i = 1; i <= sels[0]; i++) {
            savedSelection[2 * i] = ((WpDocument) editor.getDocument()).
                    getLayoutCache().insert(sels[2 * i], true);
            savedSelection[2 * i + 1] = ((WpDocument) editor.getDocument()).
                    getLayoutCache().insert(sels[2 * i + 1], false);
        }
        return false;
    }

    /**
     * Removes the moved selections from the source editor.
     */
    private void performMoveOrCopy(boolean sameDocument) {
        if (savedSelection == null) {
            return;
        }
        editor.beginEdit();
        DocumentModel doc = editor.getDocument();
        long[] sels = new long[savedSelection.length];
        sels[0] = savedSelection[0];
        for (int i = 1; i <= sels[0]; i++) {
            sels[2 * i] = doc.getLayoutCache().getPosition(savedSelection[2 * i]);
            sels[2 * i + 1] = doc.getLayoutCache().getPosition(savedSelection[2 * i + 1]);
        }
        JComponent comp = DndManager.getDropComponent();
        if ((comp instanceof TextEditor) &&
                (((TextEditor) comp).getDocument().getDocumentHolder().hashCode() == doc.getDocumentHolder().hashCode())) {
            AppOptions.setDragging(true);
        }
        SolidLinkUtils.setEnabled(true);
        int level = BorderResolver.getSelectionLevel(editor);
        long[] selList = BorderResolver.getSelectionRanges(editor);
        if (level == 4 && !editor.isLocked()) {
            applyRangesTo(doc, selList, editor);
        } else if (level == 2 && !editor.isLocked()) {
            if (editor.getAutoCorrect().check(1, selList) == 0) {
                applyRangeList(doc, selList, editor);
            }
        } else if (level == 3 && !editor.isLocked()) {
            applyRanges(doc, selList, editor);
            ShapeNode shape = TableHelper.getTableAt(selList[0], doc);
            if (shape != null) {
                applyShapeNode(shape, editor);
            }
        } else {
            boolean isMoveOverlay = true;
            ISolidObject[] sc = editor.getShapeMediator().getSelectedObjects();
            if (sc != null && sc.length == 1 && (sc[0].getDataByPointer() instanceof PictureObject)) {
                SdtController sdtController = ContentControls.getFormStore(doc);
                SdtElement sdt = sdtController == null ? null : sdtController.find(sels[2], true);
                if (sdt != null && sdt.getType() == 3)
                    isMoveOverlay = false;
            }
            if (isMoveOverlay) {
                if (sels[0] == 1) {
                    long last = sels[3];
                    boolean newParaAdded = false;
                    if ((BitMaskUtil.getParagraphEnd(editor, sels[2]) == sels[3]) &&
                            (editor.getShapeMediator().getAppType() == 1)) {
                        newParaAdded = true;
                    }
                    if (sels[3] - sels[2] > 1 &&
                            editor.getMainControl().appType == 1) {
                        TextRun tk = doc.getParagraphElement(sels[2]);
                        if (tk != null && tk.getStart(doc) != sels[2] &&
                                tk.getEnd(doc) == sels[3]) {
                            sels[3] -= 1;
                        }
                    }
                    if ((sels[3] - sels[2] == 2) &&
                            (TableHelper.hasTableAt(doc, sels[2] - 1) &&
                                    TableHelper.hasTableAt(doc, sels[3])) &&
                            editor.getMainControl().appType == 1 &&
                            doc.getText(sels[2], sels[3] - sels[2]).indexOf(15) != -1) {
                        sels[3] -= 1;
                    }
                    boolean atomMark = doc.getUserData("SelectObj includ Comment") != null;
                    long savedAtomCaret = sels[3];
                    long oldPos = ((WpDocument) doc).getLayoutCache().getPosition(savedDropPos);
                    if (atomMark && (sc == null || sc.length != 1 ||
                            BitMaskUtil.getTypeBits(oldPos) != 5764607523034234880L)) {
                        savedAtomCaret++;
                    }
                    long oldStart = sels[2];
                    SdtController sdtController = ContentControls.getFormStore(doc);
                    if (sdtController != null && sdtController.find(sels[2], true) != null) {
                        LayoutNode cl = LayoutUtils.getNode(editor, sels[2] - 1, false);
                        if (cl != null && cl.getType() == 66) {
                            oldStart = oldStart + 1;
                        }
                    }
                    long oldPos1 = BitMaskUtil.getTypeBits(oldStart);
                    String lastChar = doc.getString(last - 1, 1);
                    //前缀/后缀以回车结尾时不移动
                    boolean reduceFlag = (oldPos1 == 4611686018427387904L || oldPos1 == 3458764513820540928L)
                            && lastChar.equals("\r");
                    if (newParaAdded && !reduceFlag) {
                        doc.insertString(savedAtomCaret + 1, "\n", null);
                    }
                    if (!reduceFlag) {
                        ActionHandler handler = editor.getActionHandler();
                        TextEditor target = editor;
                        long[] ranges = new long[4];
                        ranges[0] = 1;
                        ranges[2] = oldStart;
                        ranges[3] = savedAtomCaret;
                        handler.deleteRanges(target, ranges, false, true);
                    }
                    if (sameDocument) {
                        SdtController sdtController1 = ContentControls.getFormStore(doc);
                        if (sdtController1 != null) {
                            sdtController1.update(editor, sels[2], -1);
                        }
                    }
                } else {
                    editor.getActionHandler().deleteRanges(editor, sels, false, true);
                    SdtController sdtController = ContentControls.getFormStore(doc);
                    if (sdtController != null) {
                        for (int i = savedSelection[0]; i >= 1; i--) {
                            long oldPos = ((WpDocument) doc).getLayoutCache().getPosition(savedSelection[2 * i]);
                            sdtController.update(editor, oldPos, -1);
                        }
                    }
                }
            }
        }
        if (comp instanceof TextEditor) {
            if (!EditorHelper.isHeaderFooterType(((TextEditor) comp).getViewType()))
                updateSelectionOverlay();
        } else {
            updateSelectionOverlay();
        }
        for (int i = 1; i <= sels[0]; i++) {
            doc.getLayoutCache().removeMark(savedSelection[2 * i]);
            doc.getLayoutCache().removeMark(savedSelection[2 * i + 1]);
        }
        SolidLinkUtils.setEnabled(false);
        AppOptions.setDragging(false);
    }

    /**
     * 恢复被拖动的表格.
     *
     * @param nc     the table being dragged
     * @param ecView the editor [view] object
     */
    private void applyShapeNode(ShapeNode nc, TextEditor ecView) {
        ecView.getLevelDragSupport().getDragManager()
                .restoreTable(nc, ecView);
    }

    /**
     * 移动表格级别的选区.
     *
     * @param doc the document
     * @param editor    the editor [view] object
     */
    private void applyRanges(DocumentModel doc, long[] selList, TextEditor editor) {
        editor.getLevelDragSupport().getDragManager()
                .moveTableRanges(editor, selList);

    }

    /**
     * 移动图片级别的选区.
     *
     * @param doc the document
     * @param editor  the editor [view] object
     */
    private void applyRangeList(DocumentModel doc, long[] selList, TextEditor editor) {
        editor.getLevelDragSupport().getDragManager()
                .moveImageRanges(doc, selList);
    }

    /**
     * 移动图形级别的选区.
     *
     * @param doc the document
     * @param editor  the editor [view] object
     */
    private void applyRangesTo(DocumentModel doc, long[] selList, TextEditor editor) {
        editor.getLevelDragSupport().getDragManager()
                .moveGraphicRanges(editor, doc, selList);
    }

    /**
     * 完成拖放，把数据放入文档.
     *
     * @param event - 拖放事件.
     */
    @Override
    public boolean acceptDrop(DropTargetDropEvent event) {
        setClipboardDrop(true);
        if (acceptDrop == false) {
            acceptDrop = true;
            return false;
        }
        if (EditorHelper.getCellAlignment(editor.getDocument()) != 5 &&
                editor.getCursorMode() != 23) {
            DocumentModel doc = editor.getDocument();
            Document2 godDoc = doc.getDocumentHolder().getMainDocument();
            boolean result = importData(event);
            //不能将内容拖到图片内容控件中
            SdtController sdtController = ContentControls.getFormStore(doc);
            SdtElement sdt = sdtController == null ? null : sdtController.find(editor.getCaretPosition(),
                    false);
            if (sdt != null && sdt.getType() == 3 &&
                    TableHelper.hasTableAt(doc, sdt.getStart(doc))
                    && !editor.getShapeMediator().getView().isPictureClip()) {
                return false;
            }
            if (result) {
                dropLocation.setLocation(event.getLocation());
                drawInsertionMark(2, targetPos, dropLocation);
                godDoc.getApp().getViewManager().updateViews(godDoc, editor);
                editor.setDropPending(false);
                editor.refresh();
                editor.setDndDragging(false);
                return true;
            }
            Transferable tr = event.getTransferable();
            try {
                if (tr.isDataFlavorSupported(DndManager.localObjectFlavor)) {
                    clipData = tr.getTransferData(DndManager.localObjectFlavor);
                    savedDropPos = dropMark;
                }
            } catch (Exception exception) {
            }
            if (isShapeDrag(tr)) {
                doc.getProperties().put("isCopyAutoshape", true);
                result = this.getDelegate().acceptDrop(event);
                doc.getProperties().put("isCopyAutoshape", null);
                editor.setDndDragging(false);
                godDoc.getApp().getViewManager().updateViews(godDoc, editor);
                DocumentPanel dp = (DocumentPanel) EditorHelper.getParentDocView(editor);
                if ((DndManager.pressModifiers & 0x1000) == 0) {
                    dp.clearDragSelection(editor);
                }
                editor.setDndDragging(false);
                editor.setDropPending(false);
                editor.refresh();
                return result;
            }
            if (this.getDropData() != null) {
                result = super.acceptDrop(event);
                godDoc.getApp().getViewManager().updateViews(godDoc,
                        editor);
                editor.getActionHandler().updateView(editor, 1023);
                editor.setDropPending(false);
                editor.refresh();
                editor.setDndDragging(false);
                return result;
            }
            // 右键拖拽时弹出菜单选择操作
            boolean isRightDrag = (DndManager.pressModifiers & 0x1000) != 0;
            if (isRightDrag) {
                boolean fromWriter = false;
                if (clipData instanceof TransferData) {
                    fromWriter = ((TransferData) clipData).getClipItem().getSourceApplicationType() == 1;
                }
                if (fromWriter) {
                    pendingDropEvent = event;
                    godDoc.getApp().getActionManager().setEnabled3(-50,
                            godDoc.getApp().getActionManager().
                                    getAction(21).
                                    isEnabled());
                    int x = (int) event.getLocation().getX();
                    TextEditor srcEditor = getSourceEditor();
                    DocumentModel modelFrom = srcEditor.getDocument();
                    boolean fromAToB = srcEditor != null &&
                            srcEditor != editor && doc != modelFrom;
                    if (fromAToB) {
                        godDoc.getApp().getViewManager().updateViews(godDoc, editor);
                    }
                    boolean fromAToA = srcEditor != null &&
                            srcEditor != editor && doc == modelFrom;
                    if (fromAToA) {
                        ((DocumentPanel) EditorHelper.getParentDocView(editor)).clearDragSelection(editor);
                    }
                    new ShapeContextMenu(godDoc.getApp()).showAt(66, getComponent(), x, (int) event.getLocation().getY());
                    return true;
                }
            }
            return performDrop(event, -1);
        }
        return false;
    }

    public DropTargetDropEvent getPendingDropEvent() {
        return pendingDropEvent;
    }

    public boolean performDrop(DropTargetDropEvent event, int smartDropAction) {
        DocumentModel doc = editor.getDocument();
        Document2 godDoc = doc.getDocumentHolder().getMainDocument();
        boolean isCopy = event.getDropAction() == DnDConstants.ACTION_COPY;
        if (smartDropAction != -1) {
            isCopy = smartDropAction == DnDConstants.ACTION_COPY;
            clearDrag();
        }
        long[] sels = editor.getSelectionRanges();
        boolean crossLine = false;
        if (selectionPending == false) {
            for (int i = (int) sels[0]; i > 0; i--) {
                if (BorderResolver.crossesTable(doc, sels[i * 2], sels[i * 2 + 1])) {
                    crossLine = true;
                    break;
                }
            }
        }
        TextEditor srcEditor = getSourceEditor();
        DocumentModel modelFrom = null;
        if (srcEditor != null) {
            modelFrom = srcEditor.getDocument();
        }
        boolean crossDoc = srcEditor != null &&
                srcEditor != editor && doc != modelFrom;
        if (!isCopy &&
                event.getDropAction() == DnDConstants.ACTION_MOVE &&
                srcEditor != null) {
            if (crossDoc) {
                srcEditor.beginEdit();
            }
            if (srcEditor.getDropHandler() instanceof WriterDropTarget) {
                // 从源位置删除被移动的内容
                ((WriterDropTarget) srcEditor.getDropHandler()).
                        performMoveOrCopy(!crossDoc);
            }
            if (crossDoc) {
                srcEditor.endEdit();
                srcEditor.getCaret().setPosition(srcEditor.getCaretPosition());
                srcEditor.refresh();
                srcEditor.endEdit("\u79fb\u52a8");
            }
        }
        long oldPos = ((WpDocument) doc).getLayoutCache().getPosition(savedDropPos);
        if (oldPos < 0) {
            doc.putUserData("SelectObj includ Comment", null);
            return false;
        }
        if (crossDoc) {
            godDoc.getApp().
                    getViewManager().
                    updateViews(godDoc, editor);
        }
        FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
        long fieldSelPos = fm.adjustClickPosition(oldPos);
        if (fieldSelPos < DocumentViewUtils.getUpperBound(doc, targetPos) &&
                fieldSelPos > DocumentViewUtils.getLowerBound(doc, targetPos)) {
            fieldSelPos = targetPos;
        }
        if (EditorHelper.getStyleIndex(fieldSelPos) == 5 &&
                editingObject == null) {
            editingObject = BorderUtil.getObjectAt(doc, fieldSelPos);
        }
        if (event.getDropAction() == DnDConstants.ACTION_LINK) {
            try {
                if (event.isDataFlavorSupported(DndManager.localObjectFlavor)
                        && clipData instanceof TransferData) {
                    ClipItem item = ((TransferData) clipData).getClipItem();
                    long[] newSel = new long[4];
                    newSel[0] = 1;
                    newSel[2] = fieldSelPos;
                    newSel[3] = fieldSelPos;
                    PasteLinkUtil.pasteLinkAt(editor, item,
                            editor.getShapeMediator(), newSel);
                    if (PasteLinkUtil.getLastPosition() != 0L) {
                        editor.endEdit();
                        editor.getCaret().setScrollEnabled(false);
                        editor.getCaret().setPosition(PasteLinkUtil.getLastPosition());
                        editor.getCaret().setScrollEnabled(true);
                        PasteLinkUtil.setLastPosition(0L);
                    }
                    editor.endEdit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            doc.putUserData("SelectObj includ Comment", null);
        } else {
            editor.beginEdit();
            EditorHelper.getNavigationService().invalidate(editor);
            try {
                CaretState cs = editor.getCaret();
                long[] start = editor.getSelectionRanges();
                boolean atmost = false;
                if (start != null && start.length >= 4) {
                    if (start[3] - start[2] == 2
                            && (TableHelper.hasTableAt(doc, start[2] - 1) &&
                            TableHelper.hasTableAt(doc, start[3])) && !TableHelper.hasTableAt(doc, editor.getCaretPosition())
                            && editor.getMainControl().appType == 1) {
                        String buf = doc.getString(start[2], 1);
                        String buf2 = doc.getString(start[2] + 1, 1);
                        if (buf.indexOf(13) != -1 && buf2.indexOf(13) != -1) {
                            atmost = true;
                        }
                    }
                }
                if (clipData instanceof TransferData) {
                    if (isCopy) {
                        JComponent previousTarget = DndManager.getActiveComponent();
                        if (previousTarget instanceof TextEditor) {
                            TextEditor seletedEditor = (TextEditor) previousTarget;
                            TextEditor pd = resolveEditor(seletedEditor) != null ?
                                    resolveEditor(seletedEditor) : seletedEditor;
                            TextEditor ed = resolveEditor(editor) != null ?
                                    resolveEditor(editor) : editor;
                            if (pd == ed && resolveEditor(editor) != null) {
                                ISolidObject[] selectedObjects =
                                        resolveEditor(editor).getShapeMediator().getSelectedObjectsAndComment(0);
                                if (selectedObjects != null && selectedObjects.length > 0) {
                                    if (selectedObjects[0].isChartType()) {
                                        ChartUtils.openChartEditor(resolveEditor(editor).getShapeMediator(), editor.getMainControl());
                                    } else
                                        selectedObjects[0].setSelected(resolveEditor(editor).
                                                getShapeMediator().getView(), false);
                                }
                            }
                        }
                    }
                    ClipItem item = ((TransferData) clipData).getClipItem();
                    if (item != null && item.getDataBinder() != null) {
                        if (ClipSession.INSTANCE.canPasteAt(editor, fieldSelPos, item)) {
                            updateSelectionOverlay();
                        }
                        if (!isCopy &&
                                event.getDropAction() == DnDConstants.ACTION_MOVE) {
                            AppOptions.setDragging(true);
                            SolidLinkUtils.setEnabled(true);
                        }
                        FlowItem cr = LinkRemover.getFlowItem(editor);
                        if (cr != null) {
                            LinkRemover.restore(cr, editor);
                            cr.pending = false;
                            cs.setPosition(fieldSelPos);
                        }
                        BorderResolver.isInTable(doc, fieldSelPos);
                        // 拖入同一表格时放到对应单元格的开头或结尾
                        if (dropSameFlag) {
                            ShapeNode shapeNode = TableHelper.getTableAt(fieldSelPos, doc);
                            if (shapeNode != null) {
                                int col = shapeNode.getCellAtOffset(fieldSelPos, doc).getColumnIndex();
                                int limitWidth = shapeNode.getRowAt(0).getEntryCount() - 1;
                                PageLayout cell = shapeNode.getCellAt(0, limitWidth < col ? limitWidth : col);
                                fieldSelPos = dropBeforeFlag ? cell.getEnd() : cell.getStart();
                            }
                        }
                        AppContext2 ac = editor.getMainControl();
                        IShapeMediator sm;
                        if (ac.appType == 1) {
                            sm = editor.getShapeMediator();
                        } else {
                            sm = (ShapeController) ac.getShapeController();
                        }
                        ISolidObject canvas = sm == null ? null : sm.getCurrentCanvas();
                        boolean beforeEditing = canvas != null &&
                                canvas.isJalsaLio() &&
                                !ac.getJalsaLio().isEditing();
                        doc.putUserData("isComment", true);
                        long rawPos = DocumentViewUtils.adjustDropPosition(editor, fieldSelPos);
                        doc.putUserData("isComment", null);
                        long valFieldSelPos = ((FieldManager) editor.getDocument().getHandler(5)).adjustClickPosition(rawPos);
                        if (doc.getCharAt(valFieldSelPos) == '\u0007') {
                            valFieldSelPos = rawPos;
                        }
                        boolean isForEditJalsaLio = false;
                        if (sm != null && sm.getView() != null &&
                                sm.getView().isEditing()) {
                            isForEditJalsaLio = true;
                        }
                        boolean isModifying = doc.isRecording();
                        try {
                            if (beforeEditing && ac.appType == 1) {
                                doc.setRecording(false);
                            }
                            long tablePosition = -1L;
                            SdtController sdtController = ContentControls.getFormStore(editor.getDocument());
                            SdtElement sdt = sdtController == null ? null : sdtController.find(
                                    valFieldSelPos, false);
                            if (sdt != null && sdt.isInTable()) {
                                tablePosition = sdt.getStart(doc) + 1;
                            }
                            ac.putProperty("copyForDnd", true);
                            boolean pasted = pasteItemAt(editor,
                                    valFieldSelPos, item);
                            ac.putProperty("copyForDnd", null);
                            if (!pasted) {
                                if (editor instanceof DocumentPane) {
                                    ((DocumentPane) editor).cancelDrop();
                                }
                                return false;
                            }
                            ClipSession.INSTANCE.dropConfirmed = false;
                            if (!isCopy &&
                                    event.getDropAction() == DnDConstants.ACTION_MOVE) {
                                AppOptions.setDragging(false);
                                SolidLinkUtils.setEnabled(false);
                            }
                            long caretPos = cs.getDot();
                            if (caretPos > 2) {
                                char prefix = doc.getCharAt(caretPos - 1);
                                boolean afterBreak = prefix == '\n' || prefix == '\u000b';
                            }
                            FormatUtil.adjustPastedRange(editor, valFieldSelPos, caretPos);
                            if (caretPos > 2 && atmost) {
                                editor.remove(caretPos, 1);
                            }
                            editor.endEdit();
                            boolean isAfterEditing = false;
                            if (sm != null && sm.getView() != null &&
                                    sm.getView().isEditing()) {
                                isAfterEditing = true;
                            }
                            long tempPosition = cs.getDot();
                            fieldSelPos = (tablePosition == -1) ?
                                    valFieldSelPos : tablePosition;
                            // 选中拖入的内容
                            if (!BorderResolver.isInNote(editor, cs.getMark()) && modelFrom != null) {
                                if (doc.getUserData("SelectObj includ Comment") != null) {
                                    tempPosition -= 1;
                                }
                                cs.setUpdate(false);
                                boolean isPrint = cs.isPrintMode();
                                cs.setPrintMode(true);
                                long caretPosFrom = editor.getMultiSelection() != null ?
                                        cs.getMark() : fieldSelPos;
                                if (ContentControls.getEdgeOffset(modelFrom,
                                        fieldSelPos) != 0) {
                                    caretPosFrom += 1;
                                }
                                cs.setStart(caretPosFrom);
                                if (!(item.getAssistant() instanceof RenderParams) &&
                                        tempPosition != fieldSelPos) {
                                    if (doc.getCharAt(fieldSelPos) == '\u000b' &&
                                            FormatUtil.isSpecialCharAt(doc, fieldSelPos + 2)) {
                                        editor.getCaret().adjustTo(fieldSelPos + 1);
                                    }
                                    cs.setEnd(tempPosition);
                                }
                                cs.setSelectionVisible(true);
                                cs.setPrintMode(isPrint);
                                cs.setUpdate(true);
                            }
                            SelectionUtil.ensureCaretVisible(editor);
                            ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
                            if (selectedObjects != null && selectedObjects.length == 1 &&
                                    selectedObjects[0].getLayoutType() == 6 &&
                                    selectedObjects[0].getObjectType() == 0) {
                                CrossRefHandler ch = (CrossRefHandler)
                                        editor.getDocument().getHandler(17);
                                ch.update(CaptionConstants.officeObjectNames[2],
                                        editor, selectedObjects[0]);
                            }
                            if (isAfterEditing && beforeEditing) {
                                CommandRunner.updateRange(ac, editor,
                                        (JalsaLioShape) canvas,
                                        sm.getView().getEditObject(),
                                        isForEditJalsaLio ? fieldSelPos : -1, editor.getCaretPosition());
                            }
                        } finally {
                            doc.setRecording(isModifying);
                            doc.putUserData("SelectObj includ Comment", null);
                        }
                    }
                }
            } catch (Exception e) {
                ClipSession.INSTANCE.dropConfirmed = false;
                e.printStackTrace();
            }
            editor.afterDrop();
        }
        editor.refresh();
        editor.setDropPending(false);
        editor.setDndDragging(false);
        godDoc.getApp().getViewManager().updateViews(godDoc, editor);
        performDropKind(isCopy ? DnDConstants.ACTION_COPY : event.getDropAction());
        return true;
    }

    /**
     * 把剪贴板条目粘贴到指定位置.
     *
     * @param item - 剪贴板条目
     * @return whether the paste succeeded
     */
    protected boolean pasteItemAt(TextEditor ecView, long dstPosition, ClipItem item) {
        return ClipSession.INSTANCE.
                paste(ecView, item, new long[]{dstPosition, dstPosition});
    }

    /**
     * 拖拽源结束拖放时的处理.
     *
     * @param event - the drag source event
     */
    @Override
    public void onDragEnd(DragSourceDropEvent event) {
        Container2 oldCdoor = editor == null ? null : EditorHelper.
                getNavigationService().find(editor.getDocument(), 10);
        if (oldCdoor != null && oldCdoor.getType() == 10) {
            SelectionUtil.closeImageLayout(editor);
        }
        setClipboardDrop(true);
        editor.setCaretVisible(true);
        editor.getMainPanel().getDragState().setDragActive(false);
        editor.getMainPanel().getDragState().setDropActive(false);
        super.onDragEnd(event);
        editor.getDocument().getLayoutCache().removeMark(dropMark);
        dropMark = 0;
        // 左键加CTRL拖拽
        if (DndManager.pressModifiers == 1152) {
            editor.setCtrlDragging(false);
        }
        dnd.stopAutoscroll();
        // Handle JalsaLio.
        if (isJalsaLioDrag()) {
            this.getDelegate().onDragEnd(event);
            editor.getMainPanel().refreshToolbars();
            SelectionInfo selInfo = editor.getCurrentSelectionInfo();
            if (selInfo != null && ShapeContextMenu.getCurrent() == null &&
                    UIConstants.OS == 0) {
                selInfo.refreshPosition();
            }
            return;
        }
        if (this.getDropData() != null) {
            super.onDragEnd(event);
            return;
        }
        SelectionInfo selInfo = editor.getCurrentSelectionInfo();
        if (hasJalsaLioDrop) {
            editor.getLevelDragSupport().getDragManager().finishDrag();
        }
        if (selInfo != null) {
            selInfo.refreshPosition();
        }
        editor.setDndDragging(false);
        if (editor.getShapeMediator().getView() != null) {
            editor.getShapeMediator().getView().setDndDragging(false);
        }
        editor.getMainPanel().getDragState().getOptions().setDragging(false);
        editor.getCaret().resetSelection();
        editor.resetCursor();
        ((ShapeMouseHandler) editor.getMainPanel().getMouseHandler()).setDragging(false);
        editor.getMainPanel().refreshToolbars();
        editor.getMainPanel().getStatusBar().update();
        selectionPending = false;
        if (highlightRect != null)
            highlightRect.setRect(0, 0, 0, 0);

        JComponent comp = DndManager.getDropComponent();
        if (comp != null && comp instanceof TextEditor) {
            WriterDropTarget drop = (WriterDropTarget) ((TextEditor) comp).getDropHandler();
            drop.acceptDrop = true;
        }
        int kind = EditorHelper.getStyleIndex(editor.getCaretPosition());
        if (kind >= 0 && kind <= 2) {
            ISolidObject[] selectedObjs = editor.getShapeMediator().getSelectedObjects(4);
            ShapeEditor sm = (ShapeEditor) editor.getShapeMediator();
            if (selectedObjs != null && selectedObjs.length == 1 && selectedObjs[0] != null
                    && sm.isInlineObject(selectedObjs[0])) {
                SdtController sdtController = ContentControls.getFormStore(editor.getDocument());
                SdtElement sdt = sdtController == null ? null : sdtController.find(editor.getCaretPosition(), true);
                if (sdt != null && sdt.getType() == 3) {
                    editor.getShapeMediator().select(selectedObjs[0], true);
                }
                ((DocumentPane) editor).selectObject(editor.getMainControl(), selectedObjs[0], false);
                if (selectedObjs[0].isChartType()) {
                    ((DocumentPane) editor).selectChart(editor.getMainControl(), selectedObjs[0], false);
                }
                if (selectedObjs[0].isJalsaLioCan() && selectedObjs[0].getLayoutType() == 6) {
                    editor.getMainControl().getJalsaLio().refreshSelection();
                }
            }
        }
        lastCommentPos = -1;
    }

    /**
     * 当拖拽进入组件时调用此方法.
     */
    @Override
    public void dragEnter(DropTargetDragEvent event) {
        Container2 oldCdoor = editor == null ? null : EditorHelper.getNavigationService().find(editor.getDocument(), 10);
        if (oldCdoor != null && oldCdoor.getType() == 10) {
            ((PageLayoutView) oldCdoor).resetDrag();
        }

        int alignment = EditorHelper.getCellAlignment(editor.getDocument());
        if (isShapeDrag(event.getTransferable())) {
            if ((alignment != 0 && alignment != 1) && !(SelectionUtil.isInShapeArea(editor, event.getLocation()))) {
                setClipboardDrop(false);
                event.rejectDrag();
                return;
            }
            setClipboardDrop(true);
            this.getDelegate().dragEnter(event);
        } else {
            super.dragEnter(event);
        }
    }

    /**
     * 当拖拽离开组件时调用此方法.
     */
    @Override
    public void dragExit(DropTargetEvent event) {
        if (isJalsaLioDrag()) {
            this.getDelegate().dragExit(event);
            return;
        }
        if (this.getDropData() != null
                && this.getDragOutline() != null) {
            super.dragExit(event);
            return;
        }
        drawInsertionMark(2, targetPos, null);
    }

    /**
     * 把光标放到拖放位置.
     */
    @Override
    public void clearPending() {
        editor.endEdit();
        DocumentModel doc = editor.getDocument();
        long oldPos = ((WpDocument) doc).getLayoutCache().getPosition(dropMark);
        if (oldPos < DocumentViewUtils.getUpperBound(doc, targetPos) &&
                oldPos > DocumentViewUtils.getLowerBound(doc, targetPos)) {
            oldPos = targetPos;
        }
        editor.getShapeMediator().deSelectAll();
        updateSelectionOverlay();
        editor.getCaret().setPosition(oldPos);
    }

    /**
     * 恢复拖拽源和目标中对象的选中与编辑状态.
     */
    private void updateSelectionOverlay() {
        TextEditor srcEditor = getSourceEditor();
        DocumentPanel p = null;
        if (srcEditor != null)
            p = (DocumentPanel) EditorHelper.getParentDocView(srcEditor);
        if (srcEditor != null && p == null)
            return;
        JalsaLioData jalsaLioData = null;
        if (srcEditor != null)
            jalsaLioData = srcEditor.getContentHolder();
        ISolidObject shape = null;
        if (jalsaLioData != null)
            shape = jalsaLioData.getSolidObject();
        if (shape != null && editingObject != null && shape.equals(editingObject))
            return;
        boolean isEdited = false;
        if (shape != null && jalsaLioData != null) {
            ShapeEditor sm = (ShapeEditor) srcEditor.getShapeMediator();
            ShapeView views = sm.getView();
            shape.setSelected(views, false);
            //在拖拽开始已经进入编辑，拖放完成需要退出编辑
            views.stopEdit(shape);
            //恢复编辑状态
            if (editingObject != null &&
                    editingObject.getDataByPointer()
                            instanceof TextContent &&
                    ((TextContent) editingObject.
                            getDataByPointer()) != null) {
                isEdited = true;
                editingObject.setSelected(views, true);
                EditorHelper.setEditingLock(true);
                editor.getShapeMediator().getView().beginEdit(editingObject);
                EditorHelper.setEditingLock(false);
            }
            if (jalsaLioData instanceof TextContent) {
                TextContent tc = (TextContent) shape.
                        getDataByPointer();
                WpDocument doc = (WpDocument) sm.getDocument();
                long start = tc.getStartOffset();
                long end = tc.getEndOffset();
                if (start >= 5764607523034234880L) {
                    srcEditor.beginEdit();
                    doc.rebuildRange(start, end, null, -1);
                    srcEditor.endEdit();
                }
            }
        }
        if (isEdited == false && editingObject != null &&
                editingObject.getDataByPointer()
                        instanceof TextContent &&
                ((TextContent) editingObject.getDataByPointer()) != null) {
            ShapeView views = editor.getShapeMediator().getView();
            editingObject.setSelected(views, true);
            EditorHelper.setEditingLock(true);
            views.beginEdit(editingObject);
            EditorHelper.setEditingLock(false);
        }
    }

    /**
     * 获取支持的数据类型数组.
     */
    @Override
    public DataFlavor[] getFlavors() {
        return DndManager.supportedFlavors;
    }

    /**
     * 获取传递数据，出现异常时返回null.
     */
    @Override
    public Object getTransferData2(Transferable tr, DataFlavor flavor) {
        try {
            return tr.getTransferData(flavor);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 告诉DnD系统支持的拖放动作.
     */
    @Override
    public int getDragAction() {
        if (isJalsaLioDrag()) {
            return getDelegate().getDragAction();
        } else if (this.getDropData() != null) {
            return super.getDragAction();
        } else {
            return 5;
        }
    }

    /**
     * 用于自动滚动: 可视区域四周的边距.
     */
    @Override
    public Insets getDragInsets() {
        if (editor == null) {
            return scrollInsets;
        }
        int maxWidth = editor.getWidth();
        int maxHeight = editor.getHeight();
        Rectangle visible = editor.getVisibleRect();
        if (visible == null) {
            return scrollInsets;
        }
        int up = visible.y + autoScrollMargin;
        int left = visible.x + autoScrollMargin;
        int down = maxHeight - visible.y - visible.height + autoScrollMargin;
        int right = maxWidth - visible.x - visible.width + autoScrollMargin;
        scrollInsets.set(up, left, down, right);
        return scrollInsets;
    }

    /**
     * 拖拽点靠近可视区域边缘时自动滚动.
     *
     * @param p - 当前拖拽点.
     */
    @Override
    public void setDragPoint(Point p) {
        int type = editor.getViewType();
        if ((type == 13
                || type == 14
                || type == 12)) {
            return;
        }
        int moveByX = 0;
        int moveByY = 0;
        Rectangle rect = editor.getVisibleRect();
        if (p.x < rect.x + autoScrollMargin) {
            if (rect.x <= 0) {
                return;
            }
            moveByX = -autoScrollMargin;
        } else if (p.x > rect.x +
                rect.width - autoScrollMargin) {
            if (rect.x + rect.width >= editor.getWidth()) {
                return;
            }
            moveByX = autoScrollMargin;
        }
        if (p.y < rect.y + autoScrollMargin) {
            if (rect.y <= 0) {
                return;
            }
            moveByY = -autoScrollMargin;
        } else if (p.y > rect.y +
                rect.height - autoScrollMargin) {
            if (rect.y +
                    rect.height >= editor.getHeight()) {
                return;
            }
            moveByY = autoScrollMargin;
        }
        editor.scrollBy(moveByX, moveByY);
        if (moveByX != 0 || moveByY != 0) {
            resetLastOutline();
        }
    }

    /**
     * 边界总是从0,0开始，大小与编辑器相同.
     *
     * @return 范围
     */
    @Override
    public Rectangle getDragBounds() {
        if (scrollBounds == null) {
            scrollBounds = new Rectangle();
        }
        if (editor != null) {
            scrollBounds.setBounds(0, 0, editor.getWidth(),
                    editor.getHeight());
        } else {
            scrollBounds.setBounds(0, 0, 0, 0);
        }
        return scrollBounds;
    }

    /**
     * 没有进行中的撤销编辑时开始一个新的.
     */
    @Override
    public void clearDrag() {
        if (editor.getUndoManager().getCurrentEdit() == null) {
            editor.beginEdit();
        }
    }

    /**
     * 以"移动"结束撤销编辑.
     */
    @Override
    public void resetDrag() {
        editor.endEdit("\u79fb\u52a8");
    }

    @Override
    public void setDragAction(int action) {
    }

    /**
     * 按拖放动作结束撤销编辑.
     */
    public void performDropKind(int dropAction) {
        if (dropAction == DnDConstants.ACTION_MOVE) {
            editor.endEdit("\u79fb\u52a8");
        } else if (dropAction == DnDConstants.ACTION_COPY) {
            editor.endEdit("\u590d\u5236");
        } else if (dropAction == DnDConstants.ACTION_LINK) {
            editor.endEdit("链接");
        }
    }

    /**
     * 获取与此对象关联的组件.
     *
     * @return the component associated with this
     */
    @Override
    public JComponent getComponent() {
        return editor;
    }

    /**
     * 释放相关资源.
     */
    @Override
    public void clearState() {
        editor = null;
        fontSizeBuf = null;
        if (dnd != null) {
            dnd.dispose();
            dnd = null;
        }
    }

    /**
     * 判断所选文本没有前缀.
     */
    public boolean isBlankPosition() {
        TextRun[] rowLocList =
                TextEditUtil.getPrefixRuns(editor.getDocument(),
                        editor.getCaretPosition(), editor.getSelectedText().length());
        return (rowLocList == null || rowLocList.length == 0);
    }

    /**
     * @return the shape view of the editor
     */
    @Override
    public ShapeView getView2() {
        return editor.getShapeMediator().getView();
    }

    public boolean isDropEnabled() {
        return true;
    }

    private TextEditor resolveEditor(TextEditor defaultEditor) {
        return defaultEditor;
    }

    @Override
    public boolean isDragEnabled() {
        return editor.isDragEnabled();
    }

    @Override
    public boolean isDragging() {
        return true;
    }

    /**
     * 测试当前是否在拖动图形对象.
     */
    private boolean isShapeDrag(Transferable tr) {
        return DndManager.getDragActive();
    }

    /**
     * 测试当前是否处于智能艺术拖动操作中.
     */
    private boolean isJalsaLioDrag() {
        return DndManager.getDragActive();
    }

    /**
     * 返回拖拽源编辑器，不是编辑器时返回null.
     */
    private TextEditor getSourceEditor() {
        JComponent component = DndManager.getActiveComponent();
        if (component instanceof TextEditor) {
            return (TextEditor) component;
        }
        return null;
    }

    /**
     * 取位置所在区域类型，前缀/后缀视为正文，批注等特殊位置换算为其锚点所在区域.
     *
     * @param loc - 位置
     * @return the normalized location
     */
    private long normalizePosition(long loc) {
        long reLoc = BitMaskUtil.getTypeBits(loc);
        if (reLoc == 4611686018427387904L || reLoc == 3458764513820540928L) {
            reLoc = 0;
        }
        if (EditorHelper.isInTextBox(loc)) {
            ISolidObject[] rowLocList = new ISolidObject[1];
            rowLocList[0] = BorderUtil.getObjectAt(editor, loc);
            if (rowLocList != null) {
                if (rowLocList[0] != null && SelectionUtil.isInComment(editor, loc)) {
                    CommentSorter cmt =
                            (CommentSorter) editor.
                                    getDocument().
                                    getHandler(3);
                    reLoc = cmt.getAnchor(rowLocList[0].
                            getWpCommentStart(), loc);
                } else {
                    reLoc = SelectionUtil.getObjectPosition(editor.getDocument(), rowLocList);
                }
            }
            reLoc = BitMaskUtil.getTypeBits(reLoc);
        }
        return reLoc;
    }

    /**
     * 判断位置是否在选中单元格的可插入范围内.
     */
    public static boolean isInsertableAt(TextEditor editor, long loc) {
        DocumentModel doc = editor.getDocument();
        long[] sels = ((CaretPainter) editor.getCaret()).getSelectionRanges();
        int len = sels.length / 2;
        ShapeNode crossObj =
                BorderResolver.getTable(doc, editor.getMultiSelection());
        if (crossObj == null) {
            crossObj = TableHelper.findTableContaining(doc, sels[0]);
        }
        if (crossObj != null) {
            if (crossObj.getCellAtOffset(sels[1], doc) != null
                    && BorderResolver.isRowEnd(sels[1], doc)) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                PageLayout cell = crossObj.getCellAtOffset(sels[2 * i + 1], doc);
                if (cell == null) {
                    return false;
                }
                if (loc >= cell.getStart() &&
                        loc < cell.getEnd() && !cell.isVisible()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 拒绝拖放并擦除插入标记.
     */
    private boolean rejectDrop(DropTargetDropEvent event) {
        acceptDrop = false;
        dropLocation.setLocation(event.getLocation());
        drawInsertionMark(2,
                targetPos, dropLocation);
        return false;
    }

    /**
     * 获取处理SmartArt的拖放委托.
     */
    public DragDropHandler getDelegate() {
        if (delegate == null) {
            delegate = new ShapeDndHandler(editor.getShapeMediator().getView(editor), this);
        }
        return delegate;
    }

    @Override
    public boolean isDifferentDocument(DragDropHandler source,
                                       DragDropHandler target) {
        if (source.getComponent() instanceof TextEditor &&
                target.getComponent() instanceof TextEditor) {
            TextEditor sourceEditor = (TextEditor) source.getComponent();
            TextEditor targetEditor = (TextEditor) target.getComponent();
            if (sourceEditor.getDocument().getDocumentHolder() !=
                    targetEditor.getDocument().getDocumentHolder()) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean importItem(int flavor, Object o, DropTargetDropEvent event) {
        boolean ret = false;
        if (flavor == TYPE_TEXT) {
            final String file = (String) o;
            DocumentModel model = editor.getDocument();
            if (file != null) {
                long oldPos = ((WpDocument) model).
                        getLayoutCache().getPosition(dropMark);
                long fieldSelPos = ((FieldManager) editor.getDocument().
                        getHandler(5)).adjustClickPosition(oldPos);
                if (fieldSelPos < DocumentViewUtils.getUpperBound(model, targetPos) &&
                        fieldSelPos > DocumentViewUtils.getLowerBound(model, targetPos)) {
                    fieldSelPos = targetPos;
                }
                editor.getCaret().setPosition(fieldSelPos);
                String realFile = file;
                if (UIConstants.OS == 1 && file.length() > 6
                        && file.substring(0, 6).equals("file:/")) {
                    realFile = file.substring(6);
                }
                int imageType = -1;
                File test = new File(realFile);
                if (test.exists()) {
                    imageType = CachedImageLoader.getImageType(realFile);
                }
                if (imageType >= 0 && UIConstants.OS == 1) {
                    String[] filelist = new String[1];
                    filelist[0] = realFile;
                    editor.getShapeMediator().deSelectAll();
                    editor.getActionHandler().insertFiles(editor, filelist, 0);
                } else {
                    DocumentViewUtils.insertText(file, editor, true, true, fieldSelPos, fieldSelPos);
                    editor.getCaret().moveCaret(fieldSelPos + file.length());
                }
            }
            Document2 godDoc = model.getDocumentHolder().getMainDocument();
            godDoc.getApp().getViewManager().updateViews(godDoc, editor);
            ret = true;
        } else if (flavor == TYPE_FILE) {
            Document2 sourceDoc = (Document2) o;
            DocumentModel model = editor.getDocument();
            if (sourceDoc != null) {
                long oldPos = ((WpDocument) model).
                        getLayoutCache().getPosition(dropMark);
                long fieldSelPos = ((FieldManager) editor.getDocument().
                        getHandler(5)).adjustClickPosition(oldPos);
                if (fieldSelPos < DocumentViewUtils.getUpperBound(model, targetPos) &&
                        fieldSelPos > DocumentViewUtils.getLowerBound(model, targetPos)) {
                    fieldSelPos = targetPos;
                }
                editor.getCaret().setPosition(fieldSelPos);
                ClipItem fci = new ClipItem(sourceDoc);
                fci.setFromSystem(true);
                CellRegionHelper.convertFormats(sourceDoc, fci);
                editor.beginEdit();
                ClipSession.INSTANCE.paste(editor, fci, new long[]{fieldSelPos, fieldSelPos});
                editor.endEdit("\u7c98\u8d34");
            }
            Document2 godDoc = model.getDocumentHolder().getMainDocument();
            godDoc.getApp().getViewManager().updateViews(godDoc, editor);
            ret = true;
        }
        return ret;
    }

    /**
     * 在指定位置插入图片或多媒体文件.
     * type为0时在光标处插入图片；为1到4时在坐标处插入声音或影片.
     */
    public static void insertMedia(TextEditor ed, int x, int y,
                                   String file, int type) {
        boolean insertImage = type == 0;
        long newPos = ed.getCaretPosition();
        if (insertImage) {
            ((ShapeEditor) ed.getShapeMediator()).insertImage(ed, newPos, file, -1.0F, -1.0F,
                    "\u63d2\u5165\u56fe\u7247");
        } else if (type == 1 ||
                type == 2 ||
                type == 3 ||
                type == 4) {
            boolean[] hitFlags = new boolean[1];
            hitFlags[0] = true;
            Point dragPt = new Point(x, y);
            long caretDnD;
            ISolidObject shape = SelectionUtil.getObjectAt(ed, dragPt);
            if (shape != null) {
                SolidContentInterface sc = shape.getDataByPointer();
                if (sc instanceof TextContent) {
                    long oldCdor = SelectionUtil.getObjectPosition(ed, dragPt);
                    caretDnD = ed.getEditorUI().positionFrom(oldCdor, x, y,
                            hitFlags, false);
                    if (caretDnD < ((TextContent) sc).getContentStart()) {
                        return;
                    }
                } else {
                    caretDnD = ed.getEditorUI().positionAt(x, y,
                            hitFlags, false);
                }
            } else {
                caretDnD = ed.getEditorUI().positionAt(x, y,
                        hitFlags, false);
                DocumentModel doc = ed.getDocument();
                long position = BitMaskUtil.getTypeBits(caretDnD);
                if (position == 1152921504606846976L) {
                    TextRun tk = doc.getFrameParagraph(caretDnD);
                    if (tk == null || tk.getLength(doc) == 1) {
                        caretDnD = ed.getEditorUI().positionFrom(
                                0, x, y, hitFlags, false);
                    }
                } else if (position == 2305843009213693952L) {
                    TextRun printable = doc.getHeaderParagraph(caretDnD);
                    if (printable == null || printable.getLength(doc) == 1) {
                        Anchor anchor = LayoutUtils
                                .getAnchorAt(ed, x, y, true);
                        LayoutNode subCL = anchor.getFirstChild();
                        int j = 0;
                        int newLeft = -1;
                        int newRight = 0;
                        while (subCL != null) {
                            if (newLeft != -1 && newRight != 0) {
                                break;
                            }
                            j++;
                            if (subCL.getType() == 5) {
                                if (newLeft == -1 &&
                                        ((LayoutBox) subCL).getLeftInset() > 0) {
                                    newLeft = 0;
                                }
                                if (newRight == 0 &&
                                        ((LayoutBox) subCL).getRightInset() > 0) {
                                    newRight = 1;
                                }
                            }
                            subCL = subCL.getNext();
                        }
                        if (newLeft == 0) {
                            newLeft = doc.getEditor().
                                    getBorderStyle2(anchor.getElement());
                        }
                        if (newLeft == 0) {
                            caretDnD = 3458764513820540928L;
                        } else if (newRight != 0) {
                            caretDnD = 4611686018427387904L;
                        } else if (newLeft != -1) {
                            caretDnD = 3458764513820540928L;
                        } else {
                            caretDnD = 0L;
                        }
                        caretDnD = ed.getEditorUI().positionFrom(caretDnD,
                                x, y, hitFlags, false);
                    }
                }
            }
            ((ShapeEditor) ed.getShapeMediator()).insertMedia(ed, caretDnD, file, -1.0F, -1.0F,
                    (type == 2) ? "\u63d2\u5165\u58f0\u97f3" :
                            "\u63d2\u5165\u5f71\u7247", false);
            DocumentViewUtils.scrollToCaret(ed, ed.getAnchorPosition());
        }
    }

    @Override
    public Object dispatch(int func, Object param1, Object param2) {
        if (isJalsaLioDrag()) {
            return this.getDelegate().
                    dispatch(func, param1, param2);
        } else if (func == (0x10e |
                DndManager.pressModifiers << 16)) {
            return DragSource.DefaultMoveDrop;
        }
        return super.dispatch(func, param1, param2);
    }

    @Override
    public void onDragMotion(DragSourceDragEvent event) {
        if (isJalsaLioDrag()) {
            this.getDelegate().onDragMotion(event);
        }
    }

    public void setClipboardDrop(boolean clipboardDrop) {
        this.clipboardDrop = clipboardDrop;
    }

    public boolean isClipboardDropFlag() {
        return clipboardDrop;
    }
}
