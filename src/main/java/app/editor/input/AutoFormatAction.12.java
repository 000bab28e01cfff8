package app.editor.input;

import app.api.doc.control.CaretState;
import app.api.doc.control.DocumentController;
import app.api.doc.layout.ContentNode;
import app.api.doc.model.CellRef;
import app.api.doc.model.DocumentModel;
import app.api.doc.model.TextRun;
import app.layout.page.ContainerNode;
import app.api.tree.node.LayoutNode;
import app.chart.data.ChartObject;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.doc.object.BorderUtil;
import app.doc.object.charinfo.CharInfo;
import app.doc.object.index.EntryIndex;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.layout.DocumentHelper2;
import app.layout.comment.CommentLayout;
import app.mark.BookmarkManager;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.editor.feature.control.ShapeElement;
import app.fields.FieldManager;
import app.editor.feature.flow.LinkRemover;
import app.editor.feature.format.FormatHolder;
import app.editor.feature.formfield.FieldFormat;
import g.a9.e.fieldformat.FieldHandler;
import app.hyperlink.LinkController;
import app.editor.feature.mark.Bookmark;
import app.ui.shape.MarkManager;
import app.barcode.ShapeLayoutUtil;
import app.textframe.TextFrameUtil;
import app.text.layout3.Anchor;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutUtils;
import app.editor.layout.LinkFinder;
import app.text.layout3.PageLayout3;
import app.text.layout3.RulerIndentMarker;
import app.style2.AttrStyleManager;
import app.style2.RangeOps;
import app.style2.RevisionTracker;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.view.FrameBlock;
import app.view.ZoomView;
import ruler.CoordinateSystem;
import app.range.edge.RangeEdgeUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.shape.JalsaLioShape;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.table.text.panel.TextPanelRefresher;
import app.text.run.RunBounds;
import sheet.edit.ActionList;
import emo.chart.control.ChartTitle;
import emo.ebeans.EAction;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Timer;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {
    private AppContext2 application;
    private Timer timer;
    private int mode;
    protected boolean allowed;

    public void clearContent(TextEditor editor) {
        if (editor.getModel().getLayout().getPage().isLocked()) {
            return;
        }
        long[] range = null;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            long[] newRange = new long[4];
            newRange[0] = 1L;
            newRange[2] = editor.getSelectionStart();
            newRange[3] = editor.getSelectionEnd();
            range = newRange;
        }
        DocumentModel wPDocument = editor.getModel();
        if (!EditFlags.canModify(editor, range, 2)) {
            allowed = false;
            if (!(editor instanceof ZoomView)) {
                editor.getMessenger().showMessage("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            }
            return;
        }
        allowed = true;
        CellFormat cellFormat = wPDocument.getCellFormat();
        if (SelectionUtil.isTextMode(editor.getEditType())) {
            long start = editor.getCaret().getStart();
            long end = editor.getCaret().getEnd();
            long selMin = Math.min(start, end);
            long selMax = Math.max(start, end);
            long firstBlock = SelectionUtil.findBlockStart(editor, selMin, selMin);
            if (firstBlock == SelectionUtil.findBlockStart(editor, firstBlock, selMax)) {
                byte level = (byte) (cellFormat.getLevel(wPDocument.getCell(firstBlock - 1L).getStyle()) - 1);
                if (level >= 0 && level <= 8) {
                    editor.prepareEdit();
                    editor.getCaret().setStart(firstBlock - 1L);
                    editor.getCaret().setEnd(firstBlock);
                    return;
                }
            }
        }
        if (EditFlags.undoAutoFormatPending) {
            editor.getController().undoFormat(editor);
            if (EditFlags.undoAutoFormatTwice) {
                editor.getController().undoFormat(editor);
            }
            editor.getController().undoFormat(editor);
            EditFlags.undoAutoFormatPending = false;
            EditFlags.undoAutoFormatTwice = false;
            return;
        }
        if (EditFlags.autoCorrectApplied && !EditFlags.autoFormatApplied) {
            editor.getController().undoFormat(editor);
            editor.getUndoManager().beginGroup();
            editor.getUndoManager().endGroup();
            return;
        }
        if (EditFlags.autoListPending) {
            if (undoAutoList(editor)) {
                return;
            }
            EditFlags.autoListPending = false;
        }
        editor.commitPending();
        if (EditFlags.autoFormatPending) {
            if (undoAutoFormat(editor)) {
                editor.prepareEdit();
                editor.recordAction("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
                return;
            }
            EditFlags.autoFormatPending = false;
            EditFlags.autoNumberPending = false;
        }
        editor.syncCaret();
        IShapeMediator shapeMediator = editor.getShapeMediator();
        FlowItem flowItem = LinkRemover.findFlowItem(editor);
        if (flowItem != null) {
            if (flowItem.isEmptyItem()) {
                long pos = flowItem.getStartPos(wPDocument);
                editor.applyRangeChange(pos, 1L, true, false, false);
                int runIndex = wPDocument.getRunTracker().indexOfRun(pos, false);
                ContentControls.refreshControl(wPDocument, pos);
                long newPos = wPDocument.getRunTracker().runStartAt(runIndex);
                wPDocument.getRunTracker().releaseRun(runIndex);
                editor.prepareEdit();
                editor.getCaret().setStart(newPos);
                editor.getCaret().setVisible(true);
                editor.recordAction("\u6e05\u9664");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            long pos = flowItem.getStartPos(wPDocument);
            boolean inRevision = wPDocument.isTrackChanges() ? EditorHelper.isInRevision(editor, pos) : false;
            editor.applyRangeChange(pos, 1L, true, false, false);
            if (SelectionUtil.getKindOf(pos) == 5 && EditorHelper.isObjectEditType(editor.getEditType())) {
                ISolidObject object = BorderUtil.findObjectAt(wPDocument, pos);
                if (shapeMediator == null || object == null) {
                    return;
                }
                shapeMediator.select(object, true);
                shapeMediator.synchronizeState(object);
                shapeMediator.getView().beginEdit(object);
            }
            int runIndex = wPDocument.getRunTracker().indexOfRun(pos, false);
            ContentControls.refreshControl(wPDocument, pos);
            long newPos = wPDocument.getRunTracker().runStartAt(runIndex);
            wPDocument.getRunTracker().releaseRun(runIndex);
            editor.prepareEdit();
            if (!wPDocument.isTrackChanges() || inRevision || !application.getOptions().isCaretKeptOnDelete()) {
                editor.getCaret().setStart(newPos);
            }
            editor.getCaret().setVisible(true);
            editor.recordAction("\u6e05\u9664");
            if (EditorHelper.needsPanelRefresh(editor)) {
                TextPanelRefresher.refreshTextPanel(editor);
            }
            return;
        }
        int deselectSecond = 0;
        ISolidObject[] selectedObjects = shapeMediator != null ? shapeMediator.getSelectedObjects() : null;
        boolean titleMovable = false;
        if (selectedObjects != null && selectedObjects[0].isChartType()) {
            ChartTitle chartTitle = ((ChartObject) selectedObjects[0].getDataByPointer()).getChartEditor().getTitleControl();
            if (chartTitle != null) {
                titleMovable = chartTitle.isMovable();
            }
        }
        if (selectedObjects != null) {
            for (int i = 0; i < selectedObjects.length; i++) {
                ISolidObject[] objects = selectedObjects[i].getObjects();
                if (objects != null) {
                    for (int j = 0; j < objects.length; j++) {
                        SolidContentInterface solid = objects[j].getDataByPointer();
                        if (solid instanceof OleObject) {
                            OleObject ole = (OleObject) solid;
                            ole.setOleRunning(false);
                            ole.opOleObject(3);
                        }
                    }
                }
            }
        }
        if (selectedObjects != null && !titleMovable) {
            if (editor.getEditType() == 12) {
                IShapeMediator activeMediator = application.getActiveMediator();
                if (activeMediator != null && activeMediator.getView() != null && activeMediator.getView().getAppType() != 3) {
                    ((IShapeMediator) application.getServices().query(21, null)).clearContent();
                    return;
                }
            }
            if (selectedObjects.length == 2 && selectedObjects[0] instanceof JalsaLioShape && BorderUtil.isSpecialObject(selectedObjects[1])) {
                deselectSecond = 1;
            }
            ShapeView view = shapeMediator.getView();
            long objectPos = SelectionUtil.getObjectPosition(wPDocument, selectedObjects);
            boolean formMode = EditFlags.isFormMode(editor.getHost());
            if (SelectionGuard.guardRange(editor, objectPos, objectPos + 1L, false) && !formMode) {
                return;
            }
            boolean inRevision = EditorHelper.isInRevision(editor, objectPos);
            boolean special = BorderUtil.isSpecialObject(selectedObjects[0]);
            boolean jalsaLioSelected = ShapeLayoutUtil.isJalsaLioSelected(wPDocument, objectPos);
            int inlineLayout = selectedObjects[0].getLayoutType() == 6 ? 1 : 0;
            int movesCaret = 1;
            if (BarcodeUtils.findBarcode(selectedObjects[0]) != null) {
                movesCaret = 0;
            } else if (selectedObjects[0].getObjectType() == 27 && ((CoordinateSystem) selectedObjects[0]).getSelectedObjects() != null) {
                movesCaret = 0;
            }
            SolidContentInterface content = selectedObjects[0].getDataByPointer();
            if (!view.isEditing() || special && !selectedObjects[0].isEditing() || content instanceof ChartObject
                    && ((ChartObject) content).getChartEditor() != null && !((ChartObject) content).getChartEditor().isEditable()) {
                ActionList deleteAction = shapeMediator.deleteSelectObjects();
                long objectPos2 = SelectionUtil.getObjectPosition(wPDocument, selectedObjects);
                int startRun = wPDocument.getRunTracker().indexOfRun(objectPos2, false);
                int endRun = wPDocument.getRunTracker().indexOfRun(objectPos2, true);
                if (special || wPDocument.isTrackChanges() || inRevision) {
                    ISolidObject object = BorderUtil.findObjectAt(editor.getModel(), ShapeLayoutUtil.getPositionOf(editor.getModel(), selectedObjects[0]));
                    if (object != null) {
                        object.setSelected(view, true);
                        if (selectedObjects[0].isChartType() && (!object.isEditing() || !object.isInkMark())) {
                            view.beginEdit(object);
                        }
                        shapeMediator.synchronizeState(object);
                    }
                    editor.getCaret().setAnchored(false);
                    editor.getCaret().setCaretPosition(objectPos2, false);
                    editor.getCaret().setSelectingBack(false);
                    editor.getCaret().setAnchored(true);
                }
                if ((!special || !wPDocument.isTrackChanges() || inRevision || jalsaLioSelected) && movesCaret != 0) {
                    if (inlineLayout != 0 && wPDocument.isTrackChanges() && !inRevision && !EditorHelper.isInMarkerRange(wPDocument, objectPos2)) {
                        editor.getCaret().setAnchored(false);
                        editor.getCaret().setCaretAt(objectPos2 + 1L, false);
                        editor.getCaret().setAnchored(true);
                    } else {
                        editor.getCaret().moveTo(objectPos2);
                        CaretLayoutHelper.refreshLayout(editor, objectPos2);
                    }
                }
                RangeEdgeUtil.fixRangeEdges(editor, startRun, endRun);
                wPDocument.getRunTracker().releaseRun(startRun);
                wPDocument.getRunTracker().releaseRun(endRun);
                wPDocument.addAction(deleteAction);
                editor.prepareEdit();
                editor.recordAction("\u6e05\u9664");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            view.getEditObject().setSelected(view, true);
        }
        editor.syncCaret();
        long[] selectionRanges = editor.getSelectionRanges();
        long caretStart = editor.getCaret().getStart();
        long caretEnd = editor.getCaret().getEnd();
        long min = Math.min(caretStart, caretEnd);
        long max = Math.max(caretStart, caretEnd);
        long lineStart = SelectionUtil.findLineStart(editor, min);
        CommentSorter commentSorter = (CommentSorter) editor.getModel().getPlugin(3);
        LinkController linkController = (LinkController) editor.getModel().getPlugin(4);
        if (application != null && selectionRanges == null && commentSorter != null) {
            ISolidObject[] comments = commentSorter.getObjectsInRange(min - 1L,
                    max + ((min == max && wPDocument.charAt(max) == '\u0007' ? 1 : 0) != 0 ? 1 : 0));
            if (min == max && comments != null && 0 == 0) {
                long paragraphEnd = wPDocument.getParagraphEnd(min);
                for (int i = 0; i < comments.length; i++) {
                    ISolidObject comment = comments[i];
                    long commentStart = commentSorter.mapPosition(comment.getWpCommentStart(), min);
                    long commentEnd = commentSorter.mapPosition(comment.getWpCommentEnd(), min);
                    if (commentEnd + 1L == paragraphEnd && commentStart == commentEnd - 1L) {
                        TextRun run = wPDocument.findRunAt(commentStart);
                        int rank = cellFormat.getVisibleRank(run);
                        if (min == max && rank >= 0 && commentStart == run.getStart(wPDocument)) {
                            FormatHolder formatHolder = (FormatHolder) wPDocument.getPlugin(6);
                            long[] styleRange = new long[4];
                            styleRange[0] = 1L;
                            styleRange[2] = min;
                            styleRange[3] = max;
                            formatHolder.applyRangeStyle(styleRange, false, true);
                            if (EditFlags.autoFormatApplied) {
                                EditFlags.undoAutoFormatPending = true;
                                EditFlags.autoFormatApplied = false;
                            }
                            editor.recordAction("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
                            editor.prepareEdit();
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                    } else if (!linkController.hasTargetBetween(commentStart, commentEnd, false)) {
                        if (min == commentEnd) {
                            editor.prepareEdit();
                            editor.getCaret().setStart(min - 2L);
                            editor.getCaret().setEnd(max + 1L);
                            return;
                        }
                        if (min == commentEnd - 1L) {
                            editor.prepareEdit();
                            editor.getCaret().setStart(min - 1L);
                            editor.getCaret().setEnd(max + 2L);
                            return;
                        }
                    }
                }
            }
        }
        long blockStart = SelectionUtil.findBlockStart(editor, min, min);
        long blockEnd = SelectionUtil.findBlockStart(editor, blockStart, max);
        int runChanged = 0;
        wPDocument.setHint("RemovebySelectAll", null);
        if (selectionRanges == null) {
            int merge = 0;
            CharStyle charStyle = new CharStyle();
            cellFormat.fillFormat((CellRef) wPDocument, charStyle);
            while (blockStart > lineStart && !isBlockStart(editor, blockStart)) {
                if (cellFormat.isConflicting(wPDocument.getCell(blockStart - 1L), wPDocument.findRunAt(blockStart - 1L), charStyle) && wPDocument.getModeCode() != 2 && wPDocument.isTrackChanges()
                        && !(editor instanceof ZoomView)) {
                    merge = 1;
                }
                if (merge == 0) {
                    break;
                }
                blockStart = wPDocument.getRunBefore(blockStart - 1L);
                merge = 0;
            }
            if (blockStart < lineStart) {
                return;
            }
            TextRun blockRun = wPDocument.findRunAt(blockStart);
            int atBlockStart = 0;
            if (isBlockStart(editor, blockStart)) {
                atBlockStart = 1;
            } else {
                if (blockStart - 1L >= lineStart && cellFormat.isFlagB(wPDocument.getCell(blockStart - 1L).getStyle()) && wPDocument.getRunBefore(blockStart - 1L) == blockRun.getStart(wPDocument)) {
                    atBlockStart = 1;
                }
                long runStart = blockRun.getStart(wPDocument);
                if (wPDocument.charAt(runStart) == '\u000e' && blockStart == runStart + 1L) {
                    atBlockStart = 1;
                }
            }
            if (atBlockStart != 0) {
                boolean jalsaLioEnabled = ((ShapeController) editor.getShapeMediator()).isJalsaLioEnabled();
                ShapeController activeController = (ShapeController) application.getActiveMediator();
                boolean editing = activeController != null && activeController.getView().isEditing();
                ISolidObject editObject = null;
                if (editing) {
                    editObject = activeController.getView().getEditObject();
                }
                ISolidObject canvas = activeController == null ? null : activeController.getCurrentCanvas();
                if (!jalsaLioEnabled && canvas != null && canvas.isJalsaLio() && editObject != null && !application.getHandler().isReady()) {
                    JalsaLioShape jalsaLioShape = (JalsaLioShape) canvas;
                    if (CommandRunner.getRunner(application).applyJalsaLioMove(activeController, jalsaLioShape, editObject, blockStart)) {
                        return;
                    }
                }
            }
            int lineBreakBeforeCaret = wPDocument.charAt(caretStart) == '\n' && wPDocument.charAt(caretStart - 2L) == '\u000b' ? 1 : 0;
            int midLine = editor.getEditType() == 12 && SelectionUtil.findLineStart(editor, caretStart) != caretStart ? 1 : 0;
            if (atBlockStart != 0 && cellFormat.getVisibleRank(blockRun) >= 0 && midLine == 0) {
                if (clearNumbering(editor, blockStart, mode, true)) {
                    editor.commitPending();
                }
                FormatHolder formatHolder = (FormatHolder) wPDocument.getPlugin(6);
                long[] styleRange = new long[4];
                styleRange[0] = 1L;
                styleRange[2] = blockStart;
                styleRange[3] = blockEnd;
                int startRun = wPDocument.getRunTracker().indexOfRun(blockStart, false);
                int endRun = wPDocument.getRunTracker().indexOfRun(blockEnd, true);
                formatHolder.applyRangeStyle(styleRange, false, true);
                if (EditFlags.autoFormatApplied) {
                    EditFlags.undoAutoFormatPending = true;
                    EditFlags.autoFormatApplied = false;
                }
                RangeEdgeUtil.fixRangeEdges(editor, startRun, endRun);
                wPDocument.getRunTracker().releaseRun(startRun);
                wPDocument.getRunTracker().releaseRun(endRun);
                editor.recordAction("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
                editor.prepareEdit();
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            long styleCode = TextEditUtil.getStyleCode(blockStart);
            if (EntryIndex.isEntryEnabled(application) && editor.getEditType() != 7 && !SelectionUtil.isTextMode(editor.getEditType()) && atBlockStart != 0
                    && (blockStart - 1L < wPDocument.getParagraphStart(blockStart) || !EditFlags.isLineStartAt(wPDocument, blockStart - 1L)) && 1 != 0 && midLine == 0
                    && clearEntryFormat(editor, blockStart, styleCode, true)) {
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            int skipRun = 0;
            int skipObject = 0;
            while (blockStart > lineStart) {
                TextRun prevCell = wPDocument.getCell(blockStart - 1L);
                if ((!application.getOptions().isAutoFormatOff(application) && !editor.isLayoutLocked() || application.getState().flags != 0) && cellFormat.isFlag294(prevCell)) {
                    skipRun = 1;
                }
                if (cellFormat.isConflicting(prevCell, wPDocument.findRunAt(blockStart - 1L), charStyle) && wPDocument.getModeCode() != 2 && wPDocument.isTrackChanges()
                        && !(editor instanceof ZoomView)) {
                    skipRun = 1;
                }
                if (application != null && application.getState().flags != 0 && shapeMediator != null && cellFormat.hasTextIndex(prevCell)) {
                    ISolidObject object = BorderUtil.findObjectAtOffset(wPDocument, cellFormat.getTextIndex(prevCell));
                    if (object != null && object.getLayoutType() == 6 && object.getPrintMode() == 0) {
                        skipObject = 1;
                    }
                }
                if (skipRun == 0 && skipObject == 0) {
                    break;
                }
                blockStart = wPDocument.getRunBefore(blockStart - 1L);
                skipRun = 0;
                skipObject = 0;
            }
            if (TextEditUtil.getStyleCode(blockStart) == 0L) {
                if (blockStart == EditFlags.getSectionStart(wPDocument, blockStart)) {
                    return;
                }
            } else if (!RangeOps.isRangeInSingleBlock(wPDocument, blockStart - 1L, 1L)) {
                return;
            }
            LayoutNode table = TableHelper.findTableAt(blockStart, wPDocument);
            if (table != null) {
                if (TableHelper.isMergedAt(table, blockStart, wPDocument)) {
                    MessageBox.show("w10069");
                    return;
                }
                if (TableHelper.startsAtPosition(table, blockStart, wPDocument)) {
                    return;
                }
            } else if (TableHelper.hasTableAt(wPDocument, blockStart - 1L)) {
                return;
            }
            int movedBack = 0;
            if (styleCode == 0L) {
                TextRun nextPara = wPDocument.getParagraphAt(blockStart);
                TextRun prevPara = wPDocument.getParagraphAt(blockStart - 1L);
                long prevStart = prevPara.getStart(wPDocument);
                while (nextPara != prevPara) {
                    if (DocumentHelper2.isProtectedRun(wPDocument, prevPara)) {
                        editor.getMessenger().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
                        allowed = false;
                        return;
                    }
                    movedBack = 1;
                    blockStart -= 1L;
                    if (blockStart <= EditFlags.getSectionStart(wPDocument, styleCode)) {
                        editor.prepareEdit();
                        editor.getCaret().setStart(blockStart);
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                        return;
                    }
                    if (blockStart < prevStart) {
                        nextPara = prevPara;
                        prevPara = wPDocument.getParagraphAt(blockStart - 1L);
                        prevStart = prevPara.getStart(wPDocument);
                        continue;
                    }
                    char ch = wPDocument.charAt(blockStart - 1L);
                    if (ch != '\b' && ch != '\f') {
                        break;
                    }
                }
            }
            CellRef prevStyle = wPDocument.getCell(blockStart - 1L).getStyle();
            if (shapeMediator != null && cellFormat.hasTextIndex(prevStyle)) {
                ISolidObject object = BorderUtil.findObjectAtOffset(wPDocument, cellFormat.getTextIndex(prevStyle));
                if (object != null) {
                    if (object.getLayoutType() == 6) {
                        shapeMediator.select(object, true);
                        shapeMediator.synchronizeState(object);
                        editor.prepareEdit();
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                        return;
                    }
                    int reachedStart = 0;
                    do {
                        blockStart -= 1L;
                        if (blockStart <= lineStart) {
                            reachedStart = 1;
                            break;
                        }
                    } while (cellFormat.hasTextIndex(wPDocument.getCell(blockStart - 1L).getStyle()));
                    if (reachedStart != 0) {
                        return;
                    }
                    if (table != null && TableHelper.startsAtPosition(table, blockStart, wPDocument)) {
                        return;
                    }
                }
            }
            CellRef nextStyle = wPDocument.getCell(blockStart).getStyle();
            boolean prevIsComment = cellFormat.isFlagC(prevStyle);
            boolean nextIsComment = cellFormat.isFlagC(nextStyle);
            if (prevIsComment || nextIsComment) {
                long commentStart = 0L;
                long commentEnd = 0L;
                long runBefore;
                long runAfter;
                if (prevIsComment) {
                    runBefore = wPDocument.getRunBefore(blockStart - 1L);
                    runAfter = wPDocument.getRunAfter(blockStart - 1L);
                } else {
                    runBefore = wPDocument.getRunBefore(blockStart);
                    runAfter = wPDocument.getRunAfter(blockStart);
                }
                ISolidObject[] comments = ((CommentSorter) wPDocument.getPlugin(3)).getObjectsInRange(runBefore, runAfter);
                int emptyComment = 0;
                if (comments != null) {
                    for (int i = 0; i < comments.length; i++) {
                        ISolidObject comment = comments[i];
                        commentStart = wPDocument.toDocPos(comment.getWpCommentStart());
                        commentEnd = wPDocument.toDocPos(comment.getWpCommentEnd());
                        if (commentStart + 1L == commentEnd && wPDocument.charAt(commentStart) == '\u0007') {
                            emptyComment = 1;
                        }
                    }
                    if (emptyComment != 0 && wPDocument.isTrackChanges()) {
                        RevisionTracker revisions = ((WpDocument) wPDocument).getRevisions();
                        CellCursor first = wPDocument.getCursorAt(commentStart);
                        CellCursor last = wPDocument.getCursorAt(commentEnd - 1L);
                        if (first.getId() == last.getId() && revisions.findRevisionIndex(cellFormat.getPlaceholderIds(first.getValue()), 1) == -1) {
                            emptyComment = 0;
                        }
                        for (; first.getId() != last.getId(); first = first.next()) {
                            if (revisions.findRevisionIndex(cellFormat.getPlaceholderIds(first.getValue()), 1) == -1) {
                                emptyComment = 0;
                                break;
                            }
                        }
                    }
                }
                if (emptyComment != 0) {
                    if (runBefore > lineStart) {
                        editor.prepareEdit();
                        long selStart = runBefore - 1L;
                        long selEnd = runAfter + 1L;
                        LayoutNode startTable = TableHelper.findTableAt(selStart, wPDocument);
                        if (startTable != null && TableHelper.isMergedAt(startTable, selStart, wPDocument)) {
                            ContainerNode startCell = startTable.findContainer(selStart, wPDocument);
                            if (startCell != null) {
                                selStart = startCell.getStart();
                            }
                            LayoutNode endTable = TableHelper.findTableAt(selEnd, wPDocument);
                            if (endTable != null) {
                                ContainerNode endCell = endTable.findContainer(selEnd, wPDocument);
                                if (endCell != null) {
                                    selEnd = endCell.getEnd();
                                }
                            }
                        }
                        editor.getCaret().setStart(selStart);
                        editor.getCaret().setEnd(selEnd);
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                    }
                    return;
                }
                if (prevIsComment && comments != null && comments.length > 0) {
                    long runEnd = RunBounds.findRunEnd(editor, blockStart - 1L);
                    if (runEnd > -1L && runBefore != 0L && runEnd != blockStart) {
                        blockStart = wPDocument.getRunBefore(blockStart - 1L);
                        if (blockStart <= lineStart || TableHelper.isAtTableStart(blockStart, wPDocument)) {
                            return;
                        }
                        prevStyle = wPDocument.getCell(blockStart - 1L).getStyle();
                    }
                }
            }
            LinkController linkController2 = (LinkController) editor.getModel().getPlugin(4);
            TextRun currentRun = wPDocument.findRunAt(blockStart);
            int linkRemovable = 1;
            long linkEnd = RunBounds.findRunEnd(editor, blockStart - 1L);
            long linkStart = RunBounds.findRunStart(editor, blockStart - 1L);
            if (editor.getEditType() != 19 && currentRun.getEnd(wPDocument) == blockStart + 1L && blockStart == blockEnd && linkEnd > blockEnd && blockStart > linkStart) {
                linkRemovable = 0;
            }
            long scanPos = linkEnd - 1L;
            for (TextRun scanCell = wPDocument.getCell(scanPos); blockStart <= linkEnd && scanCell != null && cellFormat.isFlag294(scanCell.getStyle()); scanCell = wPDocument.getCell(scanPos), linkEnd = scanPos + 1L) {
                scanPos = wPDocument.getRunBefore(scanPos) - 1L;
            }
            if (linkEnd == blockStart && linkRemovable != 0) {
                String text = editor.getModel().getTextRange(linkStart, linkEnd - linkStart);
                if (text != null && text.endsWith("\n")) {
                    editor.getCaret().setStart(linkStart);
                    editor.getCaret().setEnd(linkEnd);
                    return;
                }
                long linkEnd2 = RunBounds.findRunEnd(editor, linkStart);
                editor.commitPending();
                linkController2.clearLinkStyles(linkStart, linkEnd2 - linkStart, true);
                editor.recordAction("\u81ea\u52a8\u4fee\u6539");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            if (DocumentHelper2.isSupported(editor.getModel())) {
                CharInfo field = ((FieldManager) wPDocument.getPlugin(5)).fieldNear(blockStart - 1L, true);
                if (field != null) {
                    if (FieldFormat.isFieldChar(field)) {
                        if (FieldFormat.isFieldActive(editor)) {
                            if (field.getKindCode() != 131) {
                                return;
                            }
                            FieldHandler fieldHandler = (FieldHandler) wPDocument.getPlugin(24);
                            String helpText = fieldHandler.getHelpText(field);
                            if (helpText == null) {
                                helpText = fieldHandler.getFormatString(field);
                            }
                            AttributeSet2 attrs = new AttributeSet2();
                            if (editor != null) {
                                attrs = (AttributeSet2) editor.getAttrSet();
                                if (cellFormat.getFlags16040(attrs) > 0) {
                                    attrs = new AttributeSet2(SprmUtil.applySprm(attrs.toArray(wPDocument), 16040));
                                }
                            }
                            if (helpText != null && helpText.length() == 1) {
                                cellFormat.setFlagA(attrs, true);
                                if (blockStart == field.getEndPos(wPDocument)) {
                                    blockStart -= 1L;
                                }
                                long insertEnd = editor.insertFragment(blockStart, "\u2002\u2002\u2002\u2002\u2002", attrs);
                                editor.applyRangeChange(insertEnd - 1L, 1L, true, true, false);
                                fieldHandler.setHelpText(field, "\u2002\u2002\u2002\u2002\u2002");
                                editor.getCaret().setAutoScroll(false);
                                int runIndex = wPDocument.getRunTracker().indexOfRun(insertEnd, false);
                                ContentControls.refreshControl(wPDocument, insertEnd);
                                long newPos = wPDocument.getRunTracker().runStartAt(runIndex);
                                wPDocument.getRunTracker().releaseRun(runIndex);
                                editor.getCaret().setCaretAt(newPos + "\u2002\u2002\u2002\u2002\u2002".length(), false);
                                editor.getCaret().setAutoScroll(true);
                                return;
                            }
                        } else if (blockStart == field.getEndPos(editor.getModel())) {
                            editor.prepareEdit();
                            editor.getCaret().setStart(field.getMarkStart(wPDocument));
                            editor.getCaret().setEnd(field.getEndPos(wPDocument) - 1L);
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                    } else {
                        long markStart = field.getMarkStart(wPDocument);
                        long textStart = field.getTextStart(wPDocument);
                        long endPos = field.getEndPos(wPDocument);
                        if (blockStart == endPos) {
                            editor.prepareEdit();
                            editor.getCaret().setStart(field.getMarkStart(wPDocument));
                            editor.getCaret().setEnd(field.getEndPos(wPDocument));
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                        if (blockStart == endPos - 1L && endPos - textStart <= 2L) {
                            editor.removeRange(markStart, endPos - markStart);
                            int runIndex = wPDocument.getRunTracker().indexOfRun(markStart, false);
                            ContentControls.refreshControl(wPDocument, markStart);
                            long newPos = wPDocument.getRunTracker().runStartAt(runIndex);
                            wPDocument.getRunTracker().releaseRun(runIndex);
                            editor.prepareEdit();
                            editor.getCaret().setStart(newPos);
                            editor.recordAction("\u6e05\u9664");
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                    }
                }
            }
            Bookmark bookmark = ((BookmarkManager) wPDocument.getPlugin(23)).findMarkNear(blockStart, false);
            if (bookmark != null && blockStart == bookmark.readEnd(wPDocument) && bookmark.isLocked()) {
                return;
            }
            int noControl = 1;
            SdtController sdtController = ContentControls.getFormStore(wPDocument);
            ShapeElement control = sdtController == null ? null : sdtController.getControlAt(caretStart - 1L, true);
            if (control != null) {
                noControl = 0;
                long controlStart = control.getStart(wPDocument);
                long controlEnd = control.getEnd(wPDocument);
                int type = control.getType();
                int controlMode = control.getMode();
                if ((controlEnd - 1L == caretStart ? 1 : 0) == 0 && (controlStart + 1L == caretStart ? 1 : 0) != 0 && type != 5) {
                    return;
                }
                if (caretStart > controlStart && caretStart == controlEnd) {
                    editor.prepareEdit();
                    if (type == 9) {
                        control = sdtController.getControlAt(caretStart - 2L, true);
                        controlStart = control.getStart(wPDocument);
                        controlEnd = control.getEnd(wPDocument);
                    }
                    long outerStart = SelectionGuard.getBoundaryAt(editor, control, 0);
                    long outerEnd = SelectionGuard.getBoundaryAt(editor, control, 1);
                    ContentNode startNode = CursorFinder.findNode(editor, controlStart);
                    ContentNode endNode = CursorFinder.findNode(editor, controlEnd);
                    int inclusive = type == 5 ? 1 : 0;
                    long selStart = inclusive != 0 ? controlStart : controlStart + 1L;
                    long selEnd = inclusive != 0 ? controlEnd : controlEnd - 1L;
                    if (controlMode != 1 && controlMode != 2) {
                        if (startNode != endNode) {
                            if (startNode != null && endNode != null) {
                                if (startNode.getEnd(wPDocument) < endNode.getEnd(wPDocument)) {
                                    selStart = outerStart;
                                }
                                selEnd = outerEnd;
                            } else if (startNode != null && endNode == null) {
                                selStart = outerStart;
                            } else if (startNode == null && endNode != null) {
                                selEnd = outerEnd;
                            }
                        }
                    } else {
                        selStart = outerStart;
                        selEnd = outerEnd;
                    }
                    editor.getCaret().setStart(selStart);
                    editor.getCaret().setEnd(selEnd);
                    if (EditorHelper.needsPanelRefresh(editor)) {
                        TextPanelRefresher.refreshTextPanel(editor);
                    }
                    return;
                }
            }
            if (!cellFormat.isFlag277(prevStyle) && cellFormat.getAttr282(prevStyle) <= 0) {
                if (cellFormat.getSpanObject(prevStyle) != null) {
                    editor.prepareEdit();
                    editor.getCaret().setStart(wPDocument.getRunBefore(blockStart - 1L));
                    editor.getCaret().setEnd(wPDocument.getRunAfter(blockStart - 1L));
                    if (EditorHelper.needsPanelRefresh(editor)) {
                        TextPanelRefresher.refreshTextPanel(editor);
                    }
                    return;
                }
                long leadOffset = TextEditUtil.getLeadOffset(wPDocument, blockStart - 1L);
                if (cellFormat.getFlags16040(prevStyle) > 0 && leadOffset >= 0L) {
                    if (cellFormat.getLayoutBits(prevStyle) == 2) {
                        if (TextEditUtil.getStyleCode(blockStart) != 3458764513820540928L && TextEditUtil.getStyleCode(blockStart) != 4611686018427387904L) {
                            editor.prepareEdit();
                            editor.getCaret().setEnd(blockStart - 1L - leadOffset);
                            if (EditorHelper.needsPanelRefresh(editor)) {
                                TextPanelRefresher.refreshTextPanel(editor);
                            }
                            return;
                        }
                        long runBefore = wPDocument.getRunBefore(blockStart - 1L);
                        long runAfter = wPDocument.getRunAfter(blockStart - 1L);
                        editor.prepareEdit();
                        editor.getCaret().setStart(runBefore);
                        editor.getCaret().setEnd(runAfter);
                        if (EditorHelper.needsPanelRefresh(editor)) {
                            TextPanelRefresher.refreshTextPanel(editor);
                        }
                        return;
                    }
                    editor.prepareEdit();
                    editor.getCaret().setStart(blockStart);
                    editor.getCaret().setEnd(blockStart - 1L);
                    if (EditorHelper.needsPanelRefresh(editor)) {
                        TextPanelRefresher.refreshTextPanel(editor);
                    }
                    return;
                }
                TextRun prevRun = wPDocument.findRunAt(blockStart - 1L);
                boolean inFrame;
                if (editor.getViewMode() == 1) {
                    inFrame = cellFormat instanceof AttrStyleManager && ((AttrStyleManager) cellFormat).getWrappedArray(blockRun) != null;
                } else {
                    inFrame = TextFrameUtil.isAtFrameEdge(editor, caretStart, true);
                }
                if (atBlockStart != 0 && inFrame) {
                    return;
                }
                AttributeSet2 paraStyle = null;
                AttributeSet2 resetStyle = null;
                AttributeSet2 nextParaStyle = null;
                TextRun nextRun = wPDocument.findRunAt(blockStart);
                TextRun prevCell = wPDocument.getCell(blockStart - 1L);
                if (nextRun.getStart(wPDocument) == blockStart) {
                    int rank = cellFormat.getVisibleRank(prevRun);
                    if (prevRun.getEnd(wPDocument) == blockStart && (prevRun.getStart(wPDocument) != blockStart - 1L || rank >= 0) && nextRun.getFlags() != prevRun.getFlags()) {
                        int order = cellFormat.getOrder(prevRun.getStyle());
                        if (order != -48 && order != 1) {
                            paraStyle = new AttributeSet2(prevRun.getStyle().toArray(wPDocument));
                            int levelIndex = cellFormat.getAttr307Index(paraStyle);
                            resetStyle = new AttributeSet2();
                            cellFormat.setAttr307(resetStyle, levelIndex);
                        }
                    }
                    if (prevRun.getEnd(wPDocument) == blockStart) {
                        int order = cellFormat.getOrder(prevRun.getStyle());
                        int nextOrder = cellFormat.getOrder(nextRun.getStyle());
                        if (order != -48 && order != 1 && nextOrder != -48 && nextOrder != 1) {
                            long nextEnd = nextRun.getEnd(wPDocument);
                            if (prevCell.getFlags() != wPDocument.getCell(nextEnd - 1L).getFlags() && prevRun.getLength(wPDocument) > 1L) {
                                short[] merged = StyleUtil.mergeStyleArrays(prevCell.getStyle().toArray(wPDocument), wPDocument.getCell(nextEnd - 1L).getStyle().toArray(wPDocument), cellFormat);
                                if (merged == null || merged.length != 3 || merged[0] != -58) {
                                    nextParaStyle = new AttributeSet2(prevCell.getStyle().toArray(wPDocument));
                                }
                            }
                        }
                    }
                }
                CaretState caret = editor.getCaret();
                if (DocumentHelper2.isSupported(wPDocument)) {
                    CharInfo field = ((FieldManager) wPDocument.getPlugin(5)).fieldNear(blockStart - 1L, true);
                    if (field != null && FieldFormat.isFieldChar(field) && field.getKindCode() == 131 && blockStart == field.getEndPos(wPDocument)) {
                        blockStart -= 1L;
                    }
                }
                if (editor.checkProtected(blockStart - 1L, 1L) == 1) {
                    allowed = false;
                    return;
                }
                if (!((DocumentPane) editor).getImeHandler().checkEditAllowed(blockStart - 1L, 1L, true)) {
                    return;
                }
                if (wPDocument.findRunAt(blockStart) != wPDocument.findRunAt(blockStart - 1L)) {
                    runChanged = 1;
                }
                ShapeController activeController = (ShapeController) application.getActiveMediator();
                ISolidObject canvas = activeController == null ? null : activeController.getCurrentCanvas();
                int jalsaLio = canvas != null && canvas.isJalsaLio() ? 1 : 0;
                int organization = canvas != null && canvas.isOrganization() ? 1 : 0;
                boolean trackChanges = wPDocument.isTrackChanges();
                int surrogatePair = 0;
                boolean insertMode = editor.getCaret().isInsertMode();
                // track changes are switched off while editing JalsaLio text
                if (jalsaLio != 0) {
                    wPDocument.setTrackChanges(false);
                }
                long deleteStart;
                long newPos;
                try {
                    boolean revised = wPDocument.isTrackChanges() ? EditFlags.isRevisedAt(editor, blockStart - 1L) : false;
                    char ch = wPDocument.charAt(blockStart - 1L);
                    char prevCh = '\0';
                    if (blockStart > 1L) {
                        prevCh = wPDocument.charAt(blockStart - 2L);
                    }
                    if (prevCh != '\0' && Character.isHighSurrogate(prevCh) && Character.isLowSurrogate(ch)) {
                        surrogatePair = 1;
                    }
                    long deleteLength = 1L;
                    if (sdtController != null && surrogatePair == 0) {
                        control = sdtController.getControlAt(caretStart, true);
                        if (control != null) {
                            long controlStart = control.getStart(wPDocument);
                            long controlEnd = control.getEnd(wPDocument);
                            int type = control.getType();
                            if (caretStart > controlStart && caretStart < controlEnd && controlEnd - controlStart == 2L) {
                                deleteLength = controlEnd - controlStart;
                                if (type == 10) {
                                    ShapeElement parent = sdtController.getParentOf(control);
                                    if (parent != null) {
                                        long parentStart = parent.getStart(wPDocument);
                                        if (parent.getEnd(wPDocument) - parentStart == 4L) {
                                            deleteStart = controlStart - 1L;
                                            deleteLength = controlEnd + 1L - (controlStart - 1L);
                                        } else {
                                            deleteStart = controlStart;
                                        }
                                    } else {
                                        deleteStart = controlStart;
                                    }
                                } else {
                                    deleteStart = controlStart;
                                }
                            } else {
                                deleteStart = blockStart - 1L;
                            }
                        } else {
                            deleteStart = blockStart - 1L;
                        }
                    } else if (surrogatePair != 0) {
                        deleteStart = blockStart - 2L;
                        deleteLength = 2L;
                    } else {
                        deleteStart = blockStart - 1L;
                    }
                    if (styleCode == 0L && selectionRanges == null && control == null && deleteStart > 0L
                            && cellFormat.getFormatIdOf(wPDocument.getCell(deleteStart).getStyle()) == cellFormat.getFormatIdOf(wPDocument.getCell(deleteStart - 1L).getStyle())) {
                        editor.getCaret().setStart(deleteStart);
                    }
                    if (editor instanceof ZoomView) {
                        if (blockStart > wPDocument.getParagraphStart(blockStart) && (editor.getCharsAt(blockStart - 1L, 1L).charAt(0) == '\u0007' ? 1 : 0) != 0) {
                            return;
                        }
                        FrameBlock frame = ((CommentLayout) editor.getModel().getPlugin(22)).getHighlight();
                        if (frame != null && frame.getType() == 2) {
                            if (blockStart == frame.getPosition(wPDocument)) {
                                editor.getCaret().setCaretAt(blockStart, false);
                                return;
                            }
                            editor.getCaret().setCaretAt(blockStart - deleteLength, false);
                            return;
                        }
                    }
                    editor.applyRangeChange(deleteStart, deleteLength, true, false, false);
                    int posRun = wPDocument.getRunTracker().indexOfRun(blockStart, false);
                    int startRun = wPDocument.getRunTracker().indexOfRun(deleteStart, false);
                    int endRun = wPDocument.getRunTracker().indexOfRun(deleteStart, true);
                    if (noControl == 0) {
                        ContentControls.refreshControl(wPDocument, blockStart);
                    }
                    newPos = wPDocument.getRunTracker().runStartAt(posRun);
                    wPDocument.getRunTracker().releaseRun(posRun);
                    RangeEdgeUtil.fixRangeEdges(editor, startRun, endRun);
                    wPDocument.getRunTracker().releaseRun(startRun);
                    wPDocument.getRunTracker().releaseRun(endRun);
                    if (DocumentHelper2.isSupported(wPDocument)) {
                        CharInfo field = ((FieldManager) wPDocument.getPlugin(5)).fieldNear(newPos - 1L, true);
                        if (field != null && FieldFormat.isFieldChar(field) && field.getKindCode() == 131) {
                            ((FieldHandler) wPDocument.getPlugin(24)).setHelpText(field, wPDocument.getTextRange(field.getTextStart(wPDocument), field.getEndPos(wPDocument) - field.getTextStart(wPDocument) - 1L));
                        }
                    }
                    if (paraStyle != null && resetStyle != null) {
                        short[] clear = new short[3];
                        clear[0] = -9;
                        AttributeSet2 clearStyle = new AttributeSet2(clear);
                        long stylePos = wPDocument.isTrackChanges() && !revised && wPDocument.charAt(newPos) != '\f' ? newPos : newPos - 1L;
                        wPDocument.insertStyleRun(stylePos, 1L, clearStyle);
                        wPDocument.insertStyleRun(stylePos, 1L, resetStyle);
                        wPDocument.insertStyleRun(stylePos, 1L, paraStyle);
                    }
                    if (nextParaStyle != null) {
                        TextRun run = wPDocument.findRunAt(newPos - 1L);
                        short[] clear = new short[3];
                        clear[0] = -9;
                        AttributeSet2 clearStyle = new AttributeSet2(clear);
                        long runEnd = run.getEnd(wPDocument);
                        wPDocument.insertStyleRunAlt(runEnd - 1L, 1L, clearStyle);
                        wPDocument.insertStyleRunAlt(runEnd - 1L, 1L, nextParaStyle);
                    }
                } finally {
                    if (jalsaLio != 0) {
                        wPDocument.setTrackChanges(trackChanges);
                    }
                }
                if (jalsaLio != 0) {
                    JalsaLioUtil.refreshJalsaLio(editor.getHost(), false);
                }
                CommandRunner.notifyLayoutUpdated(application, 12, null);
                editor.prepareEdit();
                int styledNear = 0;
                if (RangeEdgeUtil.hasStyledItemAt(wPDocument, deleteStart + 1L) || deleteStart > 1L && RangeEdgeUtil.hasStyledItemAt(wPDocument, deleteStart - 1L)) {
                    styledNear = 1;
                }
                long caretPos;
                if (surrogatePair != 0) {
                    caretPos = newPos - 2L;
                } else {
                    caretPos = newPos - 1L;
                }
                LayoutNode caretTable = TableHelper.findTableAt(caretPos, wPDocument);
                if (movedBack != 0) {
                    editor.scrollToCaret(editor.getCaret().getSavedPos());
                }
                editor.getCaret().setRepaint(false);
                editor.getCaret().setLockedPos(false);
                if (caretTable != null) {
                    if (TableHelper.startsAtPosition(caretTable, caretPos, wPDocument)) {
                        editor.getCaret().setMovable(false);
                        editor.getCaret().setCaretAt(caretPos, false);
                        editor.getCaret().setMovable(true);
                    } else if (caretPos == LayoutUtils.findLineEdge(editor, caretPos, false)) {
                        editor.getCaret().setCaretAt(caretPos, false);
                    } else {
                        editor.getCaret().setCaretAt(caretPos, true);
                    }
                } else {
                    if (SelectionUtil.isSpecialDoc(wPDocument.getDocType()) && sdtController != null) {
                        ShapeElement caretControl = sdtController.getControlAt(caretPos, false);
                        if (caretControl != null && caretControl.getType() == 9) {
                            caretPos = SelectionGuard.adjustCaretPos(wPDocument, caretPos, caretEnd, 5, sdtController);
                        }
                    }
                    editor.getCaret().setMovable(false);
                    editor.getCaret().setCaretHint(true);
                    if (editor instanceof ZoomView) {
                        editor.getCaret().setCaretAt(caretPos, insertMode);
                    } else if (styledNear != 0) {
                        editor.getCaret().setCaretAt(caretPos, false);
                    } else {
                        if (jalsaLio != 0 || organization != 0) {
                            editor.getCaret().setAutoScroll(false);
                        }
                        editor.getCaret().setStart(caretPos);
                    }
                    editor.getCaret().setMovable(true);
                }
                Anchor anchor = LayoutUtils.findAnchor(editor, caretPos);
                RulerIndentMarker marker = PageLayout3.getInstance().findItemAtPosition(anchor, caretPos, caret.isSelectingBack());
                if (marker != null && caretPos == marker.getStart(wPDocument) && marker.getType() == 1) {
                    caret.setSelectingBack(false);
                }
                caret.setLockedPos(true);
                editor.getCaret().setRepaint(true);
                editor.getCaret().setAutoScroll(true);
                if (runChanged != 0 && editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
                    ((DocumentPane) editor).getImeHandler().flushIme();
                    ((DocumentPane) editor).getImeHandler().selectRange(editor.getSelectionStart(), editor.getSelectionStart());
                }
                editor.recordAction("\u6e05\u9664");
                if (EditorHelper.needsPanelRefresh(editor)) {
                    TextPanelRefresher.refreshTextPanel(editor);
                }
                return;
            }
            editor.prepareEdit();
            editor.getCaret().setStart(wPDocument.getRunBefore(blockStart - 1L));
            editor.getCaret().setEnd(wPDocument.getRunAfter(blockStart - 1L));
            if (EditorHelper.needsPanelRefresh(editor)) {
                TextPanelRefresher.refreshTextPanel(editor);
            }
            return;
        }
        int selectAll = 0;
        EditFlags.prepareDelete(wPDocument, blockStart);
        long selStart = editor.getSelectionStart();
        long selEnd = editor.getSelectionEnd();
        LayoutNode endTable = TableHelper.findTableAt(selEnd - 1L, wPDocument);
        LayoutNode startTable = TableHelper.findTableContaining(wPDocument, selStart);
        int nested = 0;
        if (endTable != null && startTable != null && startTable.getOwnerId() != endTable.getOwnerId() && endTable.getStartOffset() <= selStart) {
            for (; startTable.getParent() != null; startTable = (LayoutNode) startTable.getParent()) {
                if (startTable.getParent() == endTable) {
                    nested = 1;
                    break;
                }
            }
        }
        if (!editor.isReadOnlyRange() && endTable != null && startTable != null && (startTable.getOwnerId() == endTable.getOwnerId() || nested != 0)) {
            boolean grouping = editor.getUndoManager().isGrouping();
            editor.getUndoManager().setGrouping(false);
            int action = BorderResolver.classifyEditAction(editor, (byte) 0);
            if (action == 2) {
                editor.getController().applyFormatA(editor);
                ((DocumentPane) editor).getImeSecondary().notifyState(47, 2);
                ((DocumentPane) editor).setInputFlag(false);
                return;
            }
            if (action == 3) {
                editor.getController().applyFormatB(editor);
                ((DocumentPane) editor).getImeSecondary().notifyState(47, 3);
                ((DocumentPane) editor).setInputFlag(false);
                return;
            }
            if (action == 4 || action == 5) {
                editor.getController().applyFormatC(editor);
                ((DocumentPane) editor).getImeSecondary().notifyState(47, 4);
                ((DocumentPane) editor).setInputFlag(false);
                return;
            }
            if (action != -1 && !TableHelper.isEmptyRange(selStart, selEnd, wPDocument)) {
                if (endTable.getLevel() == 1 && endTable.getSpanType() == 2) {
                    editor.getController().applyFormatC(editor);
                } else {
                    application.getDispatcher().doSpecial(6, 200, -1, editor);
                }
                return;
            }
            editor.getUndoManager().setGrouping(grouping);
        } else if (endTable != null && !TableHelper.isSameSpan(endTable, selStart, selEnd, wPDocument)) {
            return;
        }
        if (selStart == selEnd) {
            if (selectionRanges[2] < selectionRanges[3]) {
                editor.getCaret().setMark(selectionRanges[3]);
                selStart = selectionRanges[2];
                selEnd = selectionRanges[3];
            } else {
                editor.getCaret().setMark(selectionRanges[2]);
                selStart = selectionRanges[3];
                selEnd = selectionRanges[2];
            }
        }
        long lineEnd = SelectionUtil.findLineEnd(editor, selStart);
        ContentNode node = LayoutUtils.findNodeAt(editor, selStart, false);
        if (node != null && node.getKind() == 66 && selStart != node.getStart(wPDocument)) {
            long nodeStart = node.getStart(wPDocument);
            if (((CommentSorter) wPDocument.getPlugin(3)).getObjectsInRange(nodeStart, selStart) != null) {
                selStart -= 1L;
            } else {
                lineEnd = node.getEnd(wPDocument);
            }
        }
        ShapeController activeController = (ShapeController) application.getActiveMediator();
        ISolidObject canvas = activeController == null ? null : activeController.getCurrentCanvas();
        int jalsaLio = canvas != null && canvas.isJalsaLio() ? 1 : 0;
        boolean trackChanges = wPDocument.isTrackChanges();
        int inComment = commentSorter != null && commentSorter.hasCommentAt(selStart) ? 1 : 0;
        // track changes are switched off while editing JalsaLio or comment text
        if (jalsaLio != 0 || inComment != 0) {
            wPDocument.setTrackChanges(false);
        }
        try {
            long sectionType = TextEditUtil.getStyleCode(selStart);
            if ((sectionType == 4611686018427387904L || sectionType == 3458764513820540928L) && selEnd > lineEnd) {
                EditFlags.setListRestart(sectionType == 3458764513820540928L);
            }
            AttributeSet2 paraStyle = null;
            AttributeSet2 nextStyle = null;
            AttributeSet2 resetStyle = null;
            long stylePos = -1L;
            TextRun startRun = wPDocument.findRunAt(selStart);
            long runStart = startRun.getStart(wPDocument);
            long runEnd = startRun.getEnd(wPDocument);
            ArrayList controls = ContentControls.getControlsInRanges(wPDocument, selectionRanges);
            ArrayList pending = wPDocument.getPendingList();
            if (selStart == lineStart && selEnd == lineEnd && pending.size() > 0) {
                wPDocument.setHint("RemovebySelectAll", true);
            }
            if (selEnd == lineEnd) {
                if (selStart == lineStart && (selStart + 1L == selEnd || sectionType == 0L && pending.size() > 0) && jalsaLio == 0) {
                    selectAll = 1;
                }
                selEnd -= 1L;
                if (!wPDocument.isTrackChanges() && selStart <= wPDocument.findRunAt(selEnd).getStart(wPDocument) && selStart != wPDocument.getParagraphAt(selStart).getStart(wPDocument) && selStart - 1L >= lineStart) {
                    long prevPos = selStart - 1L;
                    if (!TableHelper.isCellMerged(prevPos, wPDocument)) {
                        TextRun prevRun = wPDocument.findRunAt(prevPos);
                        int order = cellFormat.getOrder(prevRun.getStyle());
                        if (order != -48 && order != 1) {
                            paraStyle = new AttributeSet2(prevRun.getStyle().toArray(wPDocument));
                            if (selStart == wPDocument.findRunAt(selEnd).getStart(wPDocument)) {
                                nextStyle = new AttributeSet2(wPDocument.getCell(prevPos).toArray(wPDocument));
                            }
                            int levelIndex = cellFormat.getAttr307Index(paraStyle);
                            resetStyle = new AttributeSet2();
                            cellFormat.setAttr307(resetStyle, levelIndex);
                            stylePos = selStart - 1L;
                        }
                    }
                }
                if (selEnd - 1L > lineStart && TableHelper.isCellMerged(selEnd - 1L, wPDocument)) {
                    selEnd += 1L;
                }
            } else if (selEnd - 1L > lineStart && selEnd == wPDocument.findRunAt(selEnd - 1L).getEnd(wPDocument) && selStart != runStart && !TableHelper.hasTableAt(wPDocument, selEnd - 1L)
                    && selStart + 1L != selEnd) {
                if (startRun == wPDocument.findRunAt(selEnd - 1L)) {
                    if (cellFormat.getRank(startRun.getStyle()) >= 0) {
                        wPDocument.insertStyleRun(selEnd, 1L, startRun.getStyle());
                    } else if (startRun.getFlags() != wPDocument.findRunAt(selEnd).getFlags()) {
                        selEnd -= 1L;
                    }
                } else {
                    long prevPos = selStart - 1L;
                    if (!TableHelper.isCellMerged(prevPos, wPDocument)) {
                        TextRun prevRun = wPDocument.findRunAt(prevPos);
                        int order = cellFormat.getOrder(prevRun.getStyle());
                        if (order != -48 && order != 1) {
                            paraStyle = new AttributeSet2(prevRun.getStyle().toArray(wPDocument));
                            if (selStart == wPDocument.findRunAt(selEnd).getStart(wPDocument)) {
                                nextStyle = new AttributeSet2(wPDocument.getCell(prevPos).toArray(wPDocument));
                            }
                            int levelIndex = cellFormat.getAttr307Index(paraStyle);
                            resetStyle = new AttributeSet2();
                            cellFormat.setAttr307(resetStyle, levelIndex);
                            stylePos = selStart - 1L;
                            if (selStart == runStart) {
                                selStart = prevPos;
                            }
                        }
                    }
                }
            } else if (selStart + 1L == selEnd) {
                if (selEnd == runEnd && selStart != runStart) {
                    int order = cellFormat.getOrder(startRun.getStyle());
                    if (order != -48 && order != 1) {
                        paraStyle = new AttributeSet2(startRun.getStyle().toArray(wPDocument));
                        int levelIndex = cellFormat.getAttr307Index(paraStyle);
                        resetStyle = new AttributeSet2();
                        cellFormat.setAttr307(resetStyle, levelIndex);
                        stylePos = selStart;
                    }
                }
            } else if (runStart < selStart && runEnd < selEnd) {
                int order = cellFormat.getOrder(startRun.getStyle());
                if (order != -48 && order != 1) {
                    paraStyle = new AttributeSet2(startRun.getStyle().toArray(wPDocument));
                    int levelIndex = cellFormat.getAttr307Index(paraStyle);
                    resetStyle = new AttributeSet2();
                    cellFormat.setAttr307(resetStyle, levelIndex);
                    stylePos = selStart;
                }
            }
            if (EditorHelper.isObjectEditType(editor.getEditType())) {
                TextRun run = wPDocument.findRunAt(selStart);
                if (run.getStart(wPDocument) == selStart && run.getEnd(wPDocument) > selEnd) {
                    TextRun cell = wPDocument.getCell(selStart);
                    CharStyle charStyle = new CharStyle();
                    cellFormat.fillFormat((CellRef) wPDocument, charStyle);
                    for (; selStart < selEnd && selStart < lineEnd && cellFormat.isBlockedNoneThird(cell.getStyle(), charStyle, true); selStart = wPDocument.getRunAfter(selStart), cell = wPDocument.getCell(selStart)) {}
                }
            }
            if (editor.checkProtected(selStart, selEnd - selStart) == 1) {
                return;
            }
            if (DocumentHelper2.isSupported(wPDocument)) {
                CharInfo field = ((FieldManager) wPDocument.getPlugin(5)).fieldNear(selEnd - 1L, true);
                if (field != null && FieldFormat.isFieldChar(field) && FieldFormat.isFieldActive(editor)) {
                    if (field.getKindCode() != 131) {
                        return;
                    }
                    if (selStart == field.getMarkStart(wPDocument) && selEnd == field.getEndPos(wPDocument)) {
                        AttributeSet2 attrs = new AttributeSet2();
                        if (editor != null) {
                            attrs = (AttributeSet2) editor.getAttrSet();
                            if (cellFormat.getFlags16040(attrs) > 0) {
                                attrs = new AttributeSet2(SprmUtil.applySprm(attrs.toArray(wPDocument), 16040));
                            }
                        }
                        cellFormat.setFlagA(attrs, true);
                        long textStart = field.getTextStart(wPDocument);
                        editor.applyRangeChange(textStart, editor.insertFragment(selEnd - 1L, "\u2002\u2002\u2002\u2002\u2002", attrs) - textStart, true, true, false);
                        int runIndex = wPDocument.getRunTracker().indexOfRun(textStart, false);
                        ContentControls.refreshControl(wPDocument, textStart);
                        long newPos = wPDocument.getRunTracker().runStartAt(runIndex);
                        wPDocument.getRunTracker().releaseRun(runIndex);
                        ((FieldHandler) wPDocument.getPlugin(24)).setHelpText(field, "\u2002\u2002\u2002\u2002\u2002");
                        editor.getCaret().setAutoScroll(false);
                        editor.getCaret().setCaretAt(newPos + "\u2002\u2002\u2002\u2002\u2002".length(), false);
                        editor.getCaret().setAutoScroll(true);
                        editor.recordAction("\u6e05\u9664");
                        return;
                    }
                }
            }
            TextRun firstRun = wPDocument.findRunAt(selStart);
            if (firstRun != (selEnd == selStart ? firstRun : wPDocument.findRunAt(selEnd - 1L)) || selStart == firstRun.getStart(wPDocument) && selEnd == firstRun.getEnd(wPDocument)) {
                runChanged = 1;
            }
            if (runChanged != 0 && selEnd - selStart == 1L) {
                LayoutNode beforeTable = TableHelper.findTableContaining(wPDocument, selStart - 1L);
                LayoutNode afterTable = TableHelper.findTableContaining(wPDocument, selEnd);
                if (beforeTable != null && afterTable != null && beforeTable != afterTable && beforeTable.getEndOffset() == selStart && afterTable.getStartOffset() == selEnd) {
                    return;
                }
            }
            boolean endRevised = wPDocument.isTrackChanges() ? EditorHelper.isInRevision(editor, selEnd > lineStart ? selEnd - 1L : selEnd) : false;
            boolean endInTable = TableHelper.hasTableAt(wPDocument, selEnd);
            boolean keepControl = false;
            SdtController sdtController = ContentControls.getFormStore(wPDocument);
            if (SelectionUtil.isSpecialDoc(wPDocument.getDocType()) && sdtController != null) {
                ShapeElement control = sdtController.getControlAt(selStart, true);
                if (control != null) {
                    long controlStart = control.getStart(wPDocument);
                    long controlEnd = control.getEnd(wPDocument);
                    if (selStart == controlStart && selEnd < controlEnd) {
                        keepControl = true;
                    }
                    if (!keepControl && control.getType() == 9 && selStart == controlStart + 1L) {
                        keepControl = true;
                    }
                }
            }
            int caretRun = wPDocument.getRunTracker().indexOfRun(selStart, keepControl);
            int startRunIndex = wPDocument.getRunTracker().indexOfRun(selStart, false);
            int endRunIndex = wPDocument.getRunTracker().indexOfRun(selEnd, true);
            int trackStartRun = 0;
            int trackEndRun = 0;
            if (wPDocument.isTrackChanges() && wPDocument instanceof WpDocument) {
                trackStartRun = wPDocument.getRunTracker().indexOfRun(selStart, true);
                trackEndRun = wPDocument.getRunTracker().indexOfRun(selEnd == lineEnd ? selEnd - 1L : selEnd, true);
            }
            ClipItem clipItem = ((EditController) editor.getController()).captureClipItem(wPDocument, selStart, null);
            int endsWithBreak = wPDocument.charAt(selEnd - 1L) != '\n' && wPDocument.charAt(selEnd - 1L) != '\u000b' ? 0 : 1;
            if (commentSorter != null) {
                ISolidObject[] endComments = commentSorter.getObjectsInRange(selEnd - 1L, selEnd);
                if (endComments != null && endComments.length == 1) {
                    ISolidObject comment = endComments[0];
                    long commentStart = wPDocument.toDocPos(comment.getWpCommentStart());
                    long commentEnd = wPDocument.toDocPos(comment.getWpCommentEnd());
                    if (selStart >= commentStart && selEnd <= commentEnd) {
                        while (wPDocument.charAt(commentStart) == '\u0007' && commentStart < commentEnd) {
                            commentStart += 1L;
                            if (commentStart == commentEnd) {
                                selStart = Math.max(commentEnd, selEnd);
                            }
                        }
                    }
                }
            }
            boolean[] layoutBefore = jalsaLio != 0 ? LayoutRules.captureLayout(editor, activeController, (JalsaLioShape) canvas, null) : null;
            if (jalsaLio != 0 && canvas.getJalsaLio_Type() == 7 && editor.getSelectionEnd() != lineEnd) {
                TextRun firstPara = wPDocument.getRunAt(editor.getSelectionStart(), 0);
                if (selStart == firstPara.getStart(wPDocument) && selEnd == firstPara.getEnd(wPDocument)) {
                    selEnd -= 1L;
                }
            }
            AttributeSet2 jalsaLioStyle = null;
            TextRun endRun = wPDocument.findRunAt(selEnd);
            ShapeController controller2 = (ShapeController) application.getActiveMediator();
            ISolidObject[] selectedShapes = controller2.getSelectedObjects();
            if (selectedShapes != null && selectedShapes.length == 1 && selectedShapes[0].isGroup()) {
                selectedShapes = selectedShapes[0].getSelectedObjects();
            }
            if (selectedShapes != null && selectedShapes.length == 1 && selectedShapes[0].isJalsaLio() && endRun != startRun) {
                jalsaLioStyle = new AttributeSet2(firstRun.getStyle().toArray(wPDocument));
            }
            long firstStart = firstRun.getStart(wPDocument);
            long firstEnd = firstRun.getEnd(wPDocument);
            TextRun lastRun = wPDocument.findRunAt(selEnd - 1L);
            TextRun followingRun = endRun;
            int joinsNext = lastRun != null
                    && (followingRun != null && lastRun.getEnd(wPDocument) == selEnd && cellFormat.getRankOf(followingRun) >= 0 || lastRun.getStart(wPDocument) == firstEnd && firstEnd - selStart == 1L) ? 1 : 0;
            int inLink = 0;
            long linkEnd = RunBounds.findRunEnd(editor, selStart);
            long linkStart = RunBounds.findRunStart(editor, selStart);
            if (selectionRanges[0] == 1L && firstStart != selStart && firstEnd < selEnd && !wPDocument.isTrackChanges() && joinsNext == 0 && !SelectionUtil.isCellStart(editor, selStart) && jalsaLio == 0) {
                long tail = firstEnd - selStart;
                if (selStart <= linkStart && firstEnd < linkEnd && selEnd >= linkEnd) {
                    AttributeSet2 plainStyle = new AttributeSet2(firstRun.getStyle().toArray(wPDocument));
                    cellFormat.setImageStyle(plainStyle, null);
                    wPDocument.insertStyleRunAlt(selStart, selEnd - selStart, plainStyle);
                }
                boolean formMode = EditFlags.isFormMode(application);
                SdtController sdtController2 = ContentControls.getFormStore(wPDocument);
                ShapeElement control2 = sdtController2 == null ? null : sdtController2.getControlAt(selStart, false);
                if (control2 != null && !formMode && control2.isContentLocked() || TableHelper.hasTableAt(wPDocument, firstEnd)) {
                    editor.applyRangeChange(selStart, selEnd - selStart, true, true, false);
                } else {
                    if (wPDocument.hasMark(0)) {
                        ((MarkManager) wPDocument.getPlugin(0)).removeMarksInRangeWith(firstEnd - 1L, 0L, wPDocument, true);
                    }
                    editor.applyRangeChange(selStart, firstEnd - selStart - 1L, true, false, false);
                    editor.applyRangeChange(selStart + 1L, selEnd - selStart - tail, true, true, false);
                }
            } else {
                if (linkStart <= selStart && linkEnd > selEnd) {
                    inLink = 1;
                }
                Anchor anchor = LayoutUtils.findAnchor((DocumentPane) editor, selStart);
                List startItems = PageLayout3.getInstance().collectItemsAt(anchor, selStart, wPDocument, true);
                List endItems = PageLayout3.getInstance().collectItemsAt(anchor, selEnd - 1L, wPDocument, true);
                if ((startItems != null && !startItems.isEmpty() && startItems.equals(endItems) ? 1 : 0) != 0) {
                    wPDocument.getRunTracker().releaseRun(trackStartRun);
                    wPDocument.getRunTracker().releaseRun(trackEndRun);
                    wPDocument.getRunTracker().releaseRun(caretRun);
                    wPDocument.getRunTracker().releaseRun(startRunIndex);
                    wPDocument.getRunTracker().releaseRun(endRunIndex);
                    return;
                }
                editor.applyRangeChange(selStart, selEnd - selStart, true, true, false);
            }
            if (clipItem != null && LinkFinder.findLinkStart(editor, selStart) < 0L) {
                wPDocument.putClipItem(selStart, clipItem);
            }
            ContentControls.refreshControl(wPDocument, selStart);
            long newPos = wPDocument.getRunTracker().runStartAt(caretRun);
            wPDocument.getRunTracker().releaseRun(caretRun);
            if (paraStyle != null && resetStyle != null && stylePos != -1L) {
                short[] clear = new short[3];
                clear[0] = -9;
                AttributeSet2 clearStyle = new AttributeSet2(clear);
                if (range != null && wPDocument.isTrackChanges() && !endInTable && !endRevised) {
                    stylePos = range[range.length - 1] - 1L;
                }
                long insertPos = wPDocument.isTrackChanges() && !endRevised ? stylePos + 1L : stylePos;
                wPDocument.insertStyleRun(insertPos, 1L, clearStyle);
                wPDocument.insertStyleRun(insertPos, 1L, resetStyle);
                wPDocument.insertStyleRun(insertPos, 1L, paraStyle);
                TextRun styleRun = wPDocument.findRunAt(stylePos);
                if (nextStyle != null && styleRun != null) {
                    long styleEnd = styleRun.getEnd(wPDocument);
                    wPDocument.insertStyleRunAlt(styleEnd - 1L, 1L, clearStyle);
                    wPDocument.insertStyleRunAlt(styleEnd - 1L, 1L, nextStyle);
                }
            } else if (jalsaLioStyle != null) {
                short[] clear = new short[3];
                clear[0] = -9;
                wPDocument.insertStyleRun(newPos, 1L, new AttributeSet2(clear));
                wPDocument.insertStyleRun(newPos, 1L, jalsaLioStyle);
            }
            ShapeSnapshot snapshot = null;
            if (jalsaLio != 0) {
                ShapeView view = controller2.getView(editor);
                if ((view != null && view.isEditing() ? 1 : 0) != 0) {
                    ISolidObject editObject = view.getEditObject();
                    snapshot = new ShapeSnapshot(controller2, new ISolidObject[]{editObject}, 10, true);
                }
            }
            if (jalsaLio != 0) {
                boolean[] layoutAfter = LayoutRules.captureLayout(editor, activeController, (JalsaLioShape) canvas, null);
                if (layoutBefore != null && layoutAfter != null && !layoutBefore[0] && layoutBefore[1] && layoutAfter[0] && !layoutAfter[1]) {
                    LayoutRules.restoreLayout(editor, activeController, (JalsaLioShape) canvas, null);
                }
                LayoutRules.applyLayoutRules(editor, activeController, (JalsaLioShape) canvas, null);
                JalsaLioUtil.refreshJalsaLio(application, false);
            }
            if (snapshot != null) {
                wPDocument.addAction(snapshot);
            }
            CommandRunner.notifyLayoutUpdated(application, 12, null);
            ContentControls.reinsertControls(editor, controls);
            RangeEdgeUtil.fixRangeEdges(editor, startRunIndex, endRunIndex);
            wPDocument.getRunTracker().releaseRun(startRunIndex);
            wPDocument.getRunTracker().releaseRun(endRunIndex);
            editor.prepareEdit();
            int styledNear = 0;
            if (RangeEdgeUtil.hasStyledItemAt(wPDocument, newPos + 1L) || caretStart > 2L && RangeEdgeUtil.hasStyledItemAt(wPDocument, newPos - 2L)) {
                styledNear = 1;
            }
            editor.getCaret().setRepaint(false);
            if (TableHelper.hasTableAt(wPDocument, newPos)) {
                if (wPDocument.isTrackChanges()) {
                    if (endInTable) {
                        if (trackStartRun != 0 && trackEndRun != 0) {
                            editor.getCaret().setStart(((WpDocument) wPDocument).getRunTracker().runStartAt(trackStartRun));
                        }
                    } else if (trackStartRun != 0 && trackEndRun != 0) {
                        editor.getCaret().setStart(((WpDocument) wPDocument).getRunTracker().runStartAt(trackEndRun));
                    }
                } else {
                    editor.getCaret().setCaretAt(newPos, false);
                }
            } else if (wPDocument.isTrackChanges() && !endRevised && application.getOptions().isCaretKeptOnDelete()) {
                if (deselectSecond != 0) {
                    shapeMediator.deSelect(selectedObjects[1]);
                    editor.getCaret().setCaretAt(caretStart, false);
                } else if (wPDocument.isTrackChanges()) {
                    editor.getCaret().setStart(newPos);
                }
            } else if (SelectionUtil.isAtLineEdge(LayoutUtils.findLineNode(editor, newPos, false), wPDocument, newPos)) {
                if (!editor.getCaret().isVisible()) {
                    editor.getCaret().setVisible(true);
                }
                if (inLink != 0) {
                    editor.getCaret().setMovable(false);
                }
                editor.getCaret().placeAt(newPos, false);
                if (inLink != 0) {
                    editor.getCaret().setMovable(true);
                }
            } else if (styledNear != 0) {
                editor.getCaret().placeAt(newPos, false);
            } else {
                editor.getCaret().placeAt(newPos, true);
            }
            wPDocument.getRunTracker().releaseRun(trackStartRun);
            wPDocument.getRunTracker().releaseRun(trackEndRun);
            editor.getCaret().setRepaint(true);
            long caretNow = editor.getCaret().getStart();
            int viewMode = editor.getViewMode();
            if (selectAll != 0 && trackStartRun == 0) {
                if (viewMode != 1) {
                    if (sectionType != 1152921504606846976L && sectionType != 2305843009213693952L && sectionType != 5764607523034234880L) {
                        short[] clear = new short[3];
                        clear[0] = -9;
                        AttributeSet2 clearStyle = new AttributeSet2(clear);
                        int formatId = cellFormat.getFormatId(wPDocument.findRunAt(caretNow).toArray(wPDocument));
                        wPDocument.insertStyleRun(caretNow, 1L, clearStyle);
                        wPDocument.insertStyleRunAlt(caretNow, 1L, clearStyle);
                        if (sectionType == 3458764513820540928L || sectionType == 4611686018427387904L) {
                            AttributeSet2 formatStyle = new AttributeSet2();
                            cellFormat.setFormatId(formatStyle, 0);
                            wPDocument.insertStyleRun(caretNow, 1L, formatStyle);
                        }
                        if (formatId != 0) {
                            AttributeSet2 formatStyle = new AttributeSet2();
                            cellFormat.setFormatId(formatStyle, formatId);
                            wPDocument.insertStyleRun(caretNow, 1L, formatStyle);
                        }
                    }
                } else {
                    int levelIndex = cellFormat.getAttr307Index(wPDocument.findRunAt(caretNow).getStyle());
                    short[] clear = new short[3];
                    clear[0] = -9;
                    AttributeSet2 clearStyle = new AttributeSet2(clear);
                    wPDocument.insertStyleRun(caretNow, 1L, clearStyle);
                    wPDocument.insertStyleRunAlt(caretNow, 1L, clearStyle);
                    if (levelIndex != 0) {
                        AttributeSet2 levelStyle = new AttributeSet2();
                        cellFormat.setAttr307(levelStyle, 1);
                        wPDocument.insertStyleRun(caretNow, 1L, levelStyle);
                    }
                }
            }
        } finally {
            if (jalsaLio != 0 || inComment != 0) {
                wPDocument.setTrackChanges(trackChanges);
            }
        }
        wPDocument.setHint("RemovebySelectAll", null);
        if (runChanged != 0 && editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
            ((DocumentPane) editor).getImeHandler().flushIme();
            ((DocumentPane) editor).getImeHandler().selectRange(editor.getSelectionStart(), editor.getSelectionStart());
        }
        editor.recordAction("\u6e05\u9664");
        if (EditorHelper.needsPanelRefresh(editor)) {
            TextPanelRefresher.refreshTextPanel(editor);
        }
    }
}
