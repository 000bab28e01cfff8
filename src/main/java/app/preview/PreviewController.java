/*
 * Drives instant formatting preview on a DocumentPane and ends it again. Each preview method
 * resolves the affected text ranges and stores them, with the value to show, on the pane's render
 * state. It then sets the pane's scroll mode and embedded mode and restarts a 200 ms Swing timer
 * that runs one reused InsertPreviewListener. prepare, cancel, cancelUndo and previewByUndo end a
 * preview by discarding or committing the layout view's pending changes and resetting the scroll
 * mode, and drawing code asks the helpers near the end whether a layout node lies inside,
 * straddles or touches a preview range. readStyle builds TextEffects from a StyleAttributes,
 * mergeStyle copies only the attributes marked as set onto existing effects, and ranges travel as
 * a long array whose slot 0 holds the pair count and whose pairs start at slot 2.
 */
package app.preview;

import app.align.StyleAttributes;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ShapeEditor;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.doc.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.ShapeViewHelper;
import app.editor.input.TextContent;
import app.layout.page.ShapeNode;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import app.search.result.SearchPanel;
import app.style2.CellLookup;
import app.text.layout3.LayoutElement;
import app.text.layout3.PageLayoutView;
import app.text.run.BorderStyle;
import app.text.run.CharStyle;
import app.text.run.ColorIndexStyle;
import app.text.run.ColorPairStyle;
import app.text.run.GradientStyle;
import app.text.run.MarginStyle;
import app.text.run.ShadingStyle;
import app.text.run.TextEffects;
import app.text.run.TextStyle;
import app.text.run.TypedEffect;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.jalsalio.JalsaLioData;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.dialog.texture.TextureGridPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.TexturePaint;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * PreviewController — 预览控制器
 * <p>
 * 管理即时预览的进入、取消与撤销，计算预览范围，
 * 并读取、合并文字效果属性。
 * </p>
 */
public class PreviewController {

    // 调试输出开关
    static boolean debug = false;

    // 复用的预览监听器
    private static InsertPreviewListener previewTask;

    // 200ms 延时预览定时器
    static javax.swing.Timer timer;

    /**
     * 字号预览标志，仅在 previewFontSize 中置为 true，
     * 用于在收集 JalsaLio 文本范围时记录字号变化
     */
    private static boolean changeFontSize;

    /**
     * 判断指定区间是否完全位于某个预览范围内
     *
     * @param pane      当前文档窗口
     * @param runs      范围列表（[0] 为个数，之后成对存放起止位置）
     * @param rangeFrom 起始位置
     * @param rangeTo   结束位置
     * @return true=位于某个范围内
     */
    public static boolean containsRange(DocumentPane pane, long[] runs, long rangeFrom, long rangeTo) {
        // Returns true at the first pair that fully covers rangeFrom..rangeTo. With runs {1, 0,
        // 10, 20}, the span 12..18 is covered, while 5..15 is not because it starts before 10. A
        // null array or a pair count of zero gives false, and the pane argument is not read.
        if (runs != null) {
            boolean add = false;
            // Pair i sits at slots 2i and 2i+1, so slot 1 is skipped and a count of n needs an
            // array of at least 2n+2 elements.
            for (int i = 1; i <= (int) runs[0]; i++) {
                long r1 = runs[i * 2];
                long r2 = runs[i * 2 + 1];
                if (rangeFrom >= r1 && rangeTo <= r2) {
                    add = true;
                    break;
                }
            }
            return add;
        }
        return false;
    }

    /**
     * 获取预览范围，不处理智能图形
     *
     * @param pane      当前文档窗口
     * @param runs      输入范围
     * @param rangeType 1=扩展到整段
     * @return 预览范围
     */
    private static long[] getRanges(DocumentPane pane, long[] runs, int rangeType) {
        // Passes includeJalsaLio as false, so pending below never becomes true. When shapes are
        // selected and none is being edited, the ranges are still rebuilt from the selected
        // shapes' text.
        return resolveRanges(pane, runs, rangeType, false);
    }

    /**
     * 获取预览范围，可指定是否处理智能图形
     *
     * @param pane            当前文档窗口
     * @param runs            输入范围
     * @param rangeType       1=扩展到整段
     * @param includeJalsaLio 是否处理智能图形
     * @return 预览范围
     */
    private static long[] resolveRanges(DocumentPane pane, long[] runs, int rangeType, boolean includeJalsaLio) {
        // 获取图形管理器
        IShapeMediator shapeMediator = pane.getMainControl().getMediator();
        // A null array here means nothing is selected and sends the method down the pass-through
        // branch, where the caller's ranges are kept.
        ISolidObject[] selectedObjects = shapeMediator.getSelectedObjects(2);
        ShapeView shapeView = shapeMediator.getView();
        // 正在编辑的图形
        ISolidObject object = null;
        // object is set only while the shape view reports that it is editing. When it stays null,
        // a non-null selection always reaches the shape-text branch below.
        if (shapeView != null && shapeView.isEditing()) {
            object = shapeView.getEditObject();
        }
        // 仅选中一个 JalsaLio 图形时为 true
        boolean pending = false;
        // pending needs all four conditions: the caller's JalsaLio switch, exactly one selected
        // object, object type 21 and isJalsaLio. It only matters while a shape is being edited,
        // where it stops the caller's ranges from being returned unchanged.
        if (includeJalsaLio && selectedObjects != null && selectedObjects.length == 1
                && selectedObjects[0].getObjectType() == 21
                && selectedObjects[0].isJalsaLio()) {
            pending = true;
        }
        // 获取文档
        DocumentModel model = pane.getDocument();
        // The caller's array is cloned, so the paragraph widening below rewrites the copy and
        // leaves the caller's array as it was.
        long[] previewRanges = runs == null ? null : runs.clone();

        // A caller's ranges are returned as they are only when no shape is selected, or when a
        // shape is being edited and it is not a single JalsaLio. Otherwise the ranges are rebuilt
        // from the text of the selected shapes.
        if (selectedObjects == null || object != null && !pending) {
            // 扩展到整段
            if (previewRanges != null && rangeType == 1) {
                // With rangeType 1 each pair is widened to the leaf elements that hold its ends.
                // The start moves to the start of the leaf at pvStart and the end to the end of
                // the leaf at pvEnd - 1, so an end lying exactly on the next leaf's start does not
                // pull that leaf in. For a pair 12..18 inside a leaf spanning 10..25, the pair
                // becomes 10..25.
                for (int i = 1; i <= (int) previewRanges[0]; i++) {
                    long pvStart = previewRanges[i * 2];
                    long pvEnd = previewRanges[i * 2 + 1];
                    previewRanges[i * 2] = model.getLeafElement(pvStart).getStart(model);
                    previewRanges[i * 2 + 1] = model.getLeafElement(pvEnd - 1).getEnd(model);
                }
            }
            // A null copy falls through to the shape branch, which can still build ranges from
            // shape text or, with rangeType 1, from the leaf at the caret.
            if (previewRanges != null) {
                return previewRanges;
            }
        }
        // 收集选中图形中文本的起止位置
        ArrayList<Long> ranges = new ArrayList<Long>();
        // Shape text is gathered only when the mediator's text-box state is not 0. Otherwise the
        // list stays empty and previewRanges keeps its current value.
        if (shapeMediator != null && selectedObjects != null
                && shapeMediator.getTextBoxState() != 0) {
            ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(selectedObjects);
            // isAutoShape is read from the first child only, and it decides for every child below
            // whether font-size flags are set.
            boolean isAutoShape = selectedChildren[0].isJalsaLioCan();
            // 单个 JalsaLio 时取其直接子图形
            if (selectedChildren.length == 1 && isAutoShape
                        && selectedChildren[0].getDirectChild() != null) {
                // A single JalsaLio container is replaced by its direct children, so that each
                // node's text becomes its own range.
                selectedChildren = selectedChildren[0].getDirectChild();
            }
            // Each child adds at most one start/end pair, and a group adds one pair per
            // text-bearing item. The pairs keep selection order, which is the order they take in
            // the result array.
            for (int i = 0, n = selectedChildren.length; i < n; i++) {
                if (selectedChildren[i].isGroup()) {
                    // 组合图形展开为子图形
                    ISolidObject[] items = ShapeObjectUtils.flattenGroupArray(selectedChildren[i].getObjects());
                    for (int j = 0, len = items.length; j < len; j++) {
                        SolidContentInterface data = items[j].getDataByPointer();
                        // Only data that is TextContent adds a pair. Pictures or other shape
                        // content add nothing and are not flagged.
                        if (data instanceof TextContent) {
                            JalsaLioData textData = (TextContent) data;
                            long startPos = textData.getStartOffset();
                            long endPos = textData.getEndOffset();
                            ranges.add(Long.valueOf(startPos));
                            ranges.add(Long.valueOf(endPos));
                            // During a font-size preview the JalsaLio node is flagged. The flag
                            // change is recorded only when the model is recording changes, so that
                            // undo and redo restore the flag.
                            if (changeFontSize && isAutoShape) {
                                // The flag is read before and after setChangeFontSize, so the
                                // SmartFlagAction carries both values and undo can restore the
                                // earlier one.
                                int preFlag = items[j].getSmartChangeFlag();
                                items[j].setChangeFontSize();
                                if (model.isRecording()) {
                                    int postFlag = items[j].getSmartChangeFlag();
                                    // 记录标志变化，以便撤销和重做
                                    model.fireCommand(new SmartFlagAction(items[j], preFlag, postFlag));
                                }
                            }
                        }
                    }
                } else {
                    // Same handling as for a group item, applied to the child itself, including
                    // the font-size flag and its recorded change.
                    SolidContentInterface data = selectedChildren[i].getDataByPointer();
                    if (data instanceof TextContent) {
                        JalsaLioData textData = (TextContent) data;
                        long startPos = textData.getStartOffset();
                        long endPos = textData.getEndOffset();
                        ranges.add(Long.valueOf(startPos));
                        ranges.add(Long.valueOf(endPos));
                        if (changeFontSize && isAutoShape) {
                            int preFlag = selectedChildren[i].getSmartChangeFlag();
                            selectedChildren[i].setChangeFontSize();
                            if (model.isRecording()) {
                                int postFlag = selectedChildren[i].getSmartChangeFlag();
                                // 记录标志变化，以便撤销和重做
                                model.fireCommand(new SmartFlagAction(selectedChildren[i], preFlag, postFlag));
                            }
                        }
                    }
                }
            }
        }
        // 转换为范围数组
        int n = ranges.size() / 2;
        // Packing example: four collected values 5, 9, 30, 42 give n = 2 and the array {2, 0, 5,
        // 9, 30, 42}, with slot 1 left at 0. When nothing was collected, previewRanges keeps its
        // earlier value. That value is the caller's clone when shapes are selected but none is
        // being edited, or otherwise null.
        if (n > 0) {
            previewRanges = new long[2 * n + 2];
            previewRanges[0] = n;
            for (int i = 1; i <= (int) previewRanges[0]; i++) {
                // Pair i reads list entries 2i-2 and 2i-1: for i = 1 these are entries 0 and 1,
                // and they land in slots 2 and 3.
                previewRanges[i * 2] = ranges.get(i * 2 - 2).longValue();
                previewRanges[i * 2 + 1] = ranges.get(i * 2 - 1).longValue();
            }
        }
        // 没有范围时取光标所在段
        if (previewRanges == null && rangeType == 1) {
            // Last fallback for rangeType 1 when no range exists yet: one pair covering the leaf
            // element at the caret, giving {1, 0, start, end}.
            previewRanges = new long[4];
            previewRanges[0] = 1;
            TextRun run = model.getLeafElement(pane.getCaretPosition());
            previewRanges[2] = run.getStart(model);
            previewRanges[3] = run.getEnd(model);
        }
        // With rangeType 0 this can still be null, which is why every preview method tests the
        // result before entering preview mode.
        return previewRanges;
    }

    /**
     * 启动预览定时器（200ms 延时）
     */
    private static void startPreview(DocumentPane pane, long[] ranges, int type) {
        // 复用监听器
        if (previewTask == null) {
            // A single listener is kept for the class. Later calls only update its pane and
            // ranges, so the timer created around it runs the latest request.
            previewTask = new InsertPreviewListener(pane, ranges);
        } else {
            previewTask.update(pane, ranges);
        }
        // The timer is created once with the listener as its action and keeps pointing to that
        // listener object. This is why the listener is updated in place rather than replaced while
        // the timer exists.
        if (timer == null) {
            timer = new Timer(200, previewTask);
        }
        // restart resets the 200 ms delay, so calls that follow each other within that time push
        // the listener's run back to 200 ms after the latest call.
        timer.restart();
    }

    /**
     * 预览前的准备工作，如果处于预览状态则放弃当前预览
     *
     * @param pane 当前文档窗口
     */
    public static void prepare(DocumentPane pane) {
        // The JalsaLio font-size flag is cleared before any state is touched, so a later range
        // resolution does not record flags left over from an earlier preview.
        changeFontSize = false;
        // Embedded mode is switched on and the page index is reset before the preview state is
        // checked. This happens even when no preview is active.
        pane.setEmbeddedMode(true);
        pane.resetPageIndex();
        // 处于预览状态
        if (pane != null && pane.getScrollMode() > 0) {
            // A pending anchor means the layout view holds preview changes. They are discarded
            // before a new preview begins, so two previews never pile up.
            String undoName = pane.getPendingAnchor();
            if (undoName != null) {
                CaretState layoutView = pane.getLayoutView();

                if (debug) {
                    System.out.println(" *** doPrepare ****  getundoName=" + undoName + "  setName=" + (String) null);
                }

                // 放弃预览修改
                ((ShapeEditor) layoutView).discard();
                // The undo manager is asked for update 17 only when the page index is not 1 and
                // the scroll mode is 2, the mode that previewByUndo sets.
                if (pane.getPageIndex() != 1 && pane.getScrollMode() == 2) {
                    pane.getDocument().getController().getUndoManager().requestUpdate(17);
                }
                // The anchor is cleared after the discard, so a later cancel or cancelUndo does
                // not discard the same changes a second time.
                pane.setPendingAnchor(null);
            }
            // Both paths leave the pane in scroll mode -2. The early return only skips the same
            // assignment below.
            pane.setScrollMode(-2);
            return;
        }
        pane.setScrollMode(-2);
    }

    /**
     * 退出预览（提交或放弃预览变更）
     *
     * @param pane 当前文档窗口
     * @param type true=提交预览变更，false=取消预览
     */
    public static void cancel(DocumentPane pane, boolean type) {
        // 如果处于预览状态
        if (pane != null && pane.getScrollMode() > 0) {
            // Runs only while a preview is active, meaning a scroll mode above 0. With an anchor,
            // the layout view's changes are discarded when type is false or committed when type is
            // true. Without an anchor, only the render state is involved, and the page background
            // is reloaded or the timer is run again.
            String undoName = pane.getPendingAnchor();
            if (debug) {
                System.out.println("doCancel  *** 退出即时预览状态  1111******   type=" + pane.getScrollMode() + " isOk=" + type);
            }
            if (undoName != null) {
                CaretState layoutView = pane.getLayoutView();
                // Cancel path: the discard is the same as in prepare and has the same update-17
                // condition.
                if (!type) {
                    if (debug) {
                        System.out.println("doCancel   退出即时预览状态=" + undoName + " change=" + pane.getPageIndex());
                    }
                    // 放弃预览修改
                    ((ShapeEditor) layoutView).discard();
                    if (pane.getPageIndex() != 1 && pane.getScrollMode() == 2) {
                        pane.getDocument().getController().getUndoManager().requestUpdate(17);
                    }
                }
                // 提交预览修改
                if (type) {
                    ((ShapeEditor) layoutView).commit();
                    // After a commit, the shape that owns the render state, if there is one, is
                    // selected again through the shape mediator.
                    ISolidObject geo = pane.getRenderState().getOwner();
                    if (geo != null) {
                        pane.getShapeMediator().select(geo, true, false, true);
                    }
                }
                pane.setPendingAnchor(null);
                // The mode becomes 0 after a commit and -1 after a cancel. findPreviewAt,
                // findOverlappingPreview and hasEndpointAt only react to modes 1 or 3, so drawing
                // stops using the render state.
                pane.setScrollMode(type ? 0 : -1);
            } else {
                // The mode is read before it is overwritten, because it decides between reloading
                // the page background (mode 4, set by previewBackground) and restarting the timer
                // over the stored ranges.
                int scrollMode = pane.getScrollMode();
                ShapeStyle preview = pane.getRenderState();
                pane.setScrollMode(type ? 0 : -1);
                // 背景预览
                if (scrollMode == 4) {
                    // The page background node is looked up, refilled from the document's data and
                    // repainted, the same steps previewBackground uses to show its colour.
                    Container2 pageBack = EditorHelper.getNavigationService().findNode(pane.getDocument(), 10);
                    if (pageBack != null) {
                        ((PageLayoutView) pageBack).loadFillFromData(pane.getDocument());
                    }
                    pane.repaint();
                } else {
                    // Any other mode restarts the timer over the stored ranges, so the listener
                    // runs again after the pane has left preview mode.
                    startPreview(pane, preview.getRanges(), scrollMode);
                }
            }
            // The font-size flag is cleared so the next range resolution does not flag JalsaLio
            // nodes for a preview that has ended.
            changeFontSize = false;
            // Only objects[0] is tested. A non-empty selection whose first object is a JalsaLio
            // triggers fitSelection.
            ISolidObject[] objects = pane.getShapeMediator().getSelectedObjects();
            // Only the first selected object is checked to decide whether JalsaLio needs
            // refreshing.
            if (objects != null && objects[0].isJalsaLio()) {
                JalsaLioUtil.fitSelection(pane.getMainControl(), false);
            }
            // 通知状态更改
            pane.getActionHandler().updateView(pane, 15);
            // The border refresh follows the view notification, so borders are redrawn after the
            // pane has reported its new state.
            BorderUtil.refreshBorder(pane);
        }
        // Embedded mode is cleared even when no preview was active. This pairs with the
        // setEmbeddedMode(true) calls in prepare and in the preview methods.
        pane.setEmbeddedMode(false);
    }

    /**
     * 撤销前退出预览（提交或放弃预览变更）
     *
     * @param pane 当前文档窗口
     * @param type true=提交预览变更，false=取消预览
     */
    public static void cancelUndo(DocumentPane pane, boolean type) {
        // 如果处于预览状态
        if (pane != null && pane.getScrollMode() > 0) {
            // Variant of cancel used before undo. It differs in when changes are discarded, in the
            // message and ready-state handling on commit, and in how views are notified.
            String undoName = pane.getPendingAnchor();
            if (debug) {
                System.out.println("doCancelUndo  *** 退出即时预览状态  *****   type=" + pane.getScrollMode() + " isOk=" + type + " undoName=" + undoName);
            }
            if (undoName != null) {
                CaretState layoutView = pane.getLayoutView();
                // Unlike cancel, a discard also needs isLayoutDirty. A clean layout is left alone
                // and only the anchor and mode are reset.
                if (!type && pane.isLayoutDirty()) {
                    if (debug) {
                        System.out.println("doCancelUndo   退出即时预览状态=" + undoName + " change=" + pane.getPageIndex());
                    }
                    // 放弃预览修改
                    ((ShapeEditor) layoutView).discard();
                    if (pane.getPageIndex() != 1 && pane.getScrollMode() == 2) {
                        pane.getDocument().getController().getUndoManager().requestUpdate(17);
                    }
                }
                // 提交预览修改
                if (type) {
                    // The pending message is cleared before it is shown, so it appears only once
                    // even if commit leads back here.
                    String message = pane.getPendingMessage();
                    if (message != null) {
                        pane.setPendingMessage(null);
                        MessageBox.show(message);
                    }
                    ((ShapeEditor) layoutView).commit();
                    // Commit marks the pane ready when it was not, before the owner shape is
                    // selected again.
                    if (!pane.isReady()) {
                        pane.setReady(true);
                    }

                    // As in cancel, the owner of the render state is selected again after the
                    // commit. After that, the search panel is refreshed against the committed
                    // text.
                    ISolidObject geo = pane.getRenderState().getOwner();
                    if (geo != null) {
                        pane.getShapeMediator().select(geo, true, false, true);
                    }

                    // 搜索面板刷新
                    SearchPanel.refreshSearch(pane.getMainControl());
                }
                // The anchor is cleared and the mode set to 0 or -1 exactly as in cancel.
                pane.setPendingAnchor(null);
                pane.setScrollMode(type ? 0 : -1);
            }
            changeFontSize = false;
            // When the main control has an input update pending, the notification and border
            // refresh are skipped and onSelectionEnd is called instead. Otherwise the notification
            // constant is 7 after a commit and 15 after a cancel.
            if (!pane.getMainControl().inputUpdatePending) {
                int notiConst = type ? 7 : 15;
                // 通知状态更改
                pane.getActionHandler().updateView(pane, notiConst);

                if (type) {
                    // The status call with true happens only after a commit, while the call with
                    // null below happens in both cases. The two calls bracket the border refresh.
                    pane.getMainControl().showStatus("MediasynchronizeState no updateinputAttr", true);
                }
                BorderUtil.refreshBorder(pane);
                pane.getMainControl().showStatus("MediasynchronizeState no updateinputAttr", null);
            } else {
                pane.onSelectionEnd();
            }
            // Unlike cancel, fitSelection runs here whatever is selected, after both the commit
            // path and the discard path.
            JalsaLioUtil.fitSelection(pane.getMainControl(), false);
        }
        // As in cancel, embedded mode is cleared whether or not a preview was active.
        pane.setEmbeddedMode(false);
    }

    /**
     * 带名称的预览
     *
     * @param pane        当前文档窗口
     * @param range       选中范围
     * @param composeName 预览名称
     */
    public static void previewWithName(DocumentPane pane, long[] range, String composeName) {
        // The ranges are expanded for content controls first and then resolved with JalsaLio
        // included. This order lets the JalsaLio text ranges replace the caller's ranges when
        // shapes are selected.
        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);
        ranges = resolveRanges(pane, ranges, 0, true);
        // Only the first pair is tested for emptiness. A null result or a zero-length first pair
        // leaves the pane's mode and render state untouched.
        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }

        // Mode 1 is the value that findPreviewAt, findOverlappingPreview and hasEndpointAt look
        // for when deciding whether to draw the preview.
        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        // The ranges and label are stored on the pane's render state, which is what cancel and the
        // drawing helpers read back.
        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        preview.setLabel(composeName);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览字号
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param size  字号值
     */
    public static void previewFontSize(DocumentPane pane, long[] range, float size) {
        // The flag is set before range resolution so JalsaLio nodes get their font-size flags
        // recorded there. It is cleared again on early exit so nothing stale carries over.
        changeFontSize = true;

        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);

        ranges = resolveRanges(pane, ranges, 0, true);

        if (ranges == null || ranges[2] == ranges[3]) {
            // The flag is cleared on early exit. On success it stays set until prepare, cancel,
            // cancelUndo or previewByUndo clears it.
            changeFontSize = false;
            return;
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The font size is stored as the render state's line width, and scale is set to 1 next to
        // it.
        preview.setLineWidth(size);
        preview.setScale(1F);

        // JalsaLio fitting runs before the timer starts, after resolveRanges has set the font-size
        // flags on the JalsaLio nodes.
        JalsaLioUtil.fitSelection(pane.getMainControl(), false);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览填充颜色
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param color 颜色
     * @param force 强制
     */
    public static void previewLineColor(DocumentPane pane, long[] range, Color color, boolean force) {
        // Resolved with JalsaLio included, like previewWithName, previewFontSize and
        // previewLineSpacing. A single selected JalsaLio can therefore redirect the range while it
        // is being edited.
        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);
        ranges = resolveRanges(pane, ranges, 0, true);
        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The colour and the force flag are stored together as the fill. The force flag passes
        // through unchanged to the render state.
        preview.setFill(color, force);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览纹理效果
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param color 颜色
     * @param force 强制
     */
    public static void previewTexture(DocumentPane pane, long[] range, Color color, boolean force) {
        // Content controls are expanded first. getRanges then resolves the range without the
        // JalsaLio rule.
        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);
        // No JalsaLio handling is done here, so selected JalsaLio shapes do not redirect the
        // texture range.
        ranges = getRanges(pane, ranges, 0);

        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }
        // 获取文档
        DocumentModel model = pane.getDocument();
        // column starts at -1 and each setter's result is passed to the next. image is 1 for a
        // colour, 5 when color is null and force is false, and -1 when color is null and force is
        // true.
        int column = -1;
        int row = -1;
        int image;
        if (color == null) {
            if (!force) {
                image = 5;
            } else {
                image = -1;
            }
        } else {
            image = 1;
        }
        // The same sheet and key go into fill style, white background and the given foreground
        // colour. Those settings are then read back through the final column value.
        column = CellAttributes3.setFillStyle(CellLookup.getSheet(model), 268435479, column, image);
        column = CellAttributes3.setBackgroundColor(CellLookup.getSheet(model), 268435479, column, Color.WHITE);
        column = CellAttributes3.setForegroundColor(CellLookup.getSheet(model), 268435479, column, color);
        CellFormat df = model.getEditor();
        // The shadow id is built from the rotation, background and foreground read back from that
        // column. Its three stored values then feed createTexturePaint.
        short[] id = df.buildShadow(CellAttributes3.getRotateWithShape(CellLookup.getSheet(model), 268435479, column),
                CellAttributes3.getBackgroundColor(CellLookup.getSheet(model), 268435479, column),
                CellAttributes3.getForegroundColor(CellLookup.getSheet(model), 268435479, column));
        TexturePaint shadow = TextureGridPanel.createTexturePaint(df.getValue230(id), df.getColor229(id), df.getColor212(id), true);

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The texture paint is stored on the render state. The timer runs the listener 200 ms
        // after the last restart.
        preview.setPaint(shadow);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览底色
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param color 底色
     * @param force 强制
     */
    public static void previewBackColor(DocumentPane pane, long[] range, Color color, boolean force) {
        // This range is not expanded for content controls, unlike most previews, so the caller's
        // range goes straight to getRanges.
        long[] ranges = getRanges(pane, range, 0);

        if (ranges == null || ranges[2] == ranges[3]) {
            // A missing or empty range with a null colour turns command 323 off before returning.
            // A non-null colour returns without touching commands.
            if (color == null && pane != null) {
                pane.getMainControl().getCommandSet().setCommandState(323, false);
            }
            return;
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The colour is stored twice: as the render state's line colour, and through
        // applyShapeColor in a fresh AttributeSet2 that becomes the render state's format.
        preview.setLineColor(color, force);

        AttributeSet2 attr = new AttributeSet2();
        ShapeViewHelper.applyShapeColor(pane.getDocument().getEditor(), attr, color, force);
        preview.setFormat(attr);
        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览数值
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param value 预览数值
     */
    public static void previewValue(DocumentPane pane, long[] range, int value) {
        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);
        ranges = getRanges(pane, ranges, 0);

        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The integer is stored as the dash index. The range handling is the same as for
        // previewTexture, with content controls expanded and JalsaLio not considered.
        preview.setDashIndex(value);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览颜色，只取属性不同的片段
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param color 颜色
     */
    public static void previewTextColor(DocumentPane pane, long[] range, Color color) {
        DocumentModel model = pane.getDocument();
        // The ranges are resolved without the JalsaLio rule. The editor's format table is used
        // below to compare neighbouring runs.
        long[] ranges = getRanges(pane, ContentControls.expandRangesForDocument(pane, range, true), 0);
        CellFormat fm = model.getEditor();

        ArrayList<Long> rangeSingle = new ArrayList<Long>();
        boolean find = false;
        if (ranges != null && ranges[2] != ranges[3]) {
            for (int i = 1; i <= (int) ranges[0]; i++) {
                long pvStart = ranges[i * 2];
                long pvEnd = ranges[i * 2 + 1];
                model.getRunBefore(pvStart);
                model.getLeafElement(pvStart);
                // The walk starts at each pair's start and steps area by area through getAreaEnd
                // until it reaches pvEnd.
                long currentPos = pvStart;
                while (true) {
                    TextRun run1 = model.getRunBefore(currentPos);
                    TextRun run2 = model.getLeafElement(currentPos);
                    // The walk of a pair stops at the first position where the run before or the
                    // run at the position is missing.
                    if (run1 != null && run2 != null) {
                        // 两侧属性不同时记录该片段
                        int result = fm.getAttr301Pair(run1.getCellRef(), run2.getCellRef());
                        // A non-zero comparison of the runs on each side of currentPos records the
                        // current area clipped to the pair. For pair 10..50 and area 40..60, the
                        // recorded pair is max(10, 40)..min(50, 60), which is 40..50.
                        if (result != 0) {
                            rangeSingle.add(Long.valueOf(ranges[i * 2] < model.getAreaStart(currentPos) ? model.getAreaStart(currentPos) : ranges[i * 2]));
                            rangeSingle.add(Long.valueOf(ranges[i * 2 + 1] < model.getAreaEnd(currentPos) ? ranges[i * 2 + 1] : model.getAreaEnd(currentPos)));
                            find = true;
                        }
                        // currentPos jumps to the end of its area, so each area is compared once.
                        // The walk continues only while that end is before pvEnd.
                        currentPos = model.getAreaEnd(currentPos);
                        if (currentPos < pvEnd) {
                            continue;
                        }
                    }
                    break;
                }
            }
            // Preview mode is entered whenever the first pair is non-empty, whether or not a
            // differing area was found.
            pane.setScrollMode(1);

            pane.setEmbeddedMode(true);

            ShapeStyle preview = pane.getRenderState();
            if (find) {
                // preR holds the number of pairs in slot 0, 0 in slot 1 and the collected values
                // from slot 2 on. Two recorded areas give a length of 2 + 4 = 6.
                long[] preR = new long[2 + rangeSingle.size()];
                preR[0] = rangeSingle.size() / 2;
                preR[1] = 0;
                for (int n = 0, len = rangeSingle.size(); n < len; n++) {
                    preR[n + 2] = rangeSingle.get(n);
                }
                preview.setRanges(preR);
                preview.setShadowColor(color);

                // 开始延时预览
                startPreview(pane, preR, 1);
            } else {
                // With no differing area, the whole resolved ranges are previewed with the same
                // colour.
                preview.setRanges(ranges);
                preview.setShadowColor(color);

                startPreview(pane, ranges, 1);
            }
        }

    }

    /**
     * 预览行间距
     *
     * @param pane    当前文档窗口
     * @param range   选中范围
     * @param spacing 行间距
     * @param atLeast true=至少
     */
    public static void previewLineSpacing(DocumentPane pane, long[] range, int spacing, boolean atLeast) {
        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);
        ranges = resolveRanges(pane, ranges, 0, true);
        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // atLeast true is stored as spacing-exact false, and atLeast false as exact true.
        preview.setSpacing(spacing);
        preview.setSpacingExact(!atLeast);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览轮廓颜色
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param color 颜色
     */
    public static void previewShadowColor(DocumentPane pane, long[] range, Color color) {
        long[] ranges = getRanges(pane, ContentControls.expandRangesForDocument(pane, range, true), 0);

        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The colour is stored as the outline colour. The ranges come from getRanges, so JalsaLio
        // selections are not considered.
        preview.setOutlineColor(color);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 预览背景
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param color 背景颜色
     */
    public static void previewBackground(DocumentPane pane, long[] range, Color color) {
        long[] ranges = ContentControls.expandRangesForDocument(pane, range, true);
        // 背景预览，不使用延时
        pane.setScrollMode(4);

        // Mode 4 was set just above. The ranges are stored without resolution or an emptiness
        // check, and no timer is used: the fill is applied at once.
        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The colour is turned into a layer value through applyColor on the document's sheet, with
        // column -1.
        preview.setLayer(CellAttributes3.applyColor(pane.getDocument().getSheet(), 268435479, -1, color));

        // The page background node is refilled from the document and the pane repainted straight
        // away. cancel repeats these steps when it leaves mode 4.
        Container2 pageBack = EditorHelper.getNavigationService().findNode(pane.getDocument(), 10);
        if (pageBack != null) {
            ((PageLayoutView) pageBack).loadFillFromData(pane.getDocument());
        }
        // 重绘
        pane.repaint();
    }

    /**
     * 预览文字效果
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param style 属性值
     * @param type  效果类型，仅用于调试输出
     */
    public static void previewTextEffect(DocumentPane pane, long[] range, StyleAttributes style, int type) {
        // Content controls are expanded with false here, while the other previews that expand them
        // pass true.
        long[] ranges = getRanges(pane, ContentControls.expandRangesForDocument(pane, range, false), 0);

        if (ranges == null || ranges[2] == ranges[3]) {
            return;
        }
        // type is only printed in the debug output and takes no part in the preview itself.
        if (debug) {
            System.out.println(" *** 进入即时预览状态  000  ******  文本效果   type=" + type);
        }

        pane.setScrollMode(1);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The StyleAttributes object itself is stored as the line style. readStyle and mergeStyle
        // are what turn such attributes into TextEffects.
        preview.setLineStyle(style);

        // 开始延时预览
        startPreview(pane, ranges, 1);
    }

    /**
     * 从属性列表中读取文字效果
     *
     * @param sty 属性值
     * @return 文字效果，没有时为 null
     */
    public static TextEffects readStyle(StyleAttributes sty) {
        // eff stays null until some group is present. A StyleAttributes with no fill, border,
        // margin, effect or shading therefore yields null.
        TextEffects eff = null;
        // 填充
        int fillType = sty.getFillType();
        TypedEffect fill = null;

        // Any fillType other than -1 creates a fill, so 0 gives an empty fill of type 0. Values
        // below -1 also create one, with the type cast to a byte.
        if (fillType != -1) {
            eff = new TextEffects();
            fill = new TypedEffect();
            fill.type = (byte) fillType;
            eff.fill = fill;
        }
        // Positive types fill the matching sub-style. Types above 4 keep only the type.
        if (fillType > 0) {
            if (eff == null) {
                eff = new TextEffects();
            }
            if (fill == null) {
                fill = new TypedEffect();
            }
            fill.type = (byte) fillType;
            // 1 纯色
            if (fillType == 1) {
                ColorIndexStyle solidFill = new ColorIndexStyle();
                // The solid colour is combined with its weight through applyTransparency, with the
                // weight cast to int.
                solidFill.color = sty.getSolidColor();
                solidFill.weight = sty.getSolidWeight();
                solidFill.color = ColorUtil2.applyTransparency(solidFill.color, (int) solidFill.weight);
                fill.solid = solidFill;
            } // 2 渐变
            else if (fillType == 2) {
                GradientStyle gradientFill = new GradientStyle();
                gradientFill.width = (byte) sty.getGradientWidth();
                gradientFill.height = (byte) sty.getGradientHeight();
                gradientFill.angle = sty.getGradientAngle();
                Color[] colors = sty.getGradientColors();
                if (colors != null) {
                    // Colour arrays are cloned when present. Offsets, weights and margins are
                    // stored as returned.
                    gradientFill.colors = colors.clone();
                }
                gradientFill.offsets = sty.getGradientOffsets();
                gradientFill.weights = sty.getGradientWeights();
                gradientFill.margins = sty.getGradientMargins();
                fill.gradient = gradientFill;
            } // 3
            else if (fillType == 3) {
                TextStyle textFill = new TextStyle();
                textFill.count = sty.getTextFillCount();
                textFill.flags = sty.getTextFillFlags();
                textFill.align = (byte) sty.getTextFillAlign();
                textFill.x = sty.getTextFillX();
                textFill.y = sty.getTextFillY();
                textFill.width = sty.getTextFillWidth();
                textFill.height = sty.getTextFillHeight();
                textFill.valign = sty.getTextFillValign();
                textFill.level = sty.getTextFillLevel();
                // count 在 0 到 31 之间时不取字体名
                if (textFill.count < 32 && textFill.count >= 0) {
                    textFill.fontName = null;
                } else {
                    textFill.fontName = sty.getTextFillFontName();
                }
                fill.texture = textFill;
            } // 4
            else if (fillType == 4) {
                ColorPairStyle picFill = new ColorPairStyle();
                picFill.mode = sty.getPictureMode();
                picFill.fillColor = sty.getPictureFillColor();
                picFill.strokeColor = sty.getPictureStrokeColor();
                fill.pattern = picFill;
            }
        }

        // 边线
        int borderType = sty.getBorderType();
        // A border exists only for a positive type. 0 and negative values add nothing.
        if (borderType > 0) {
            if (eff == null) {
                eff = new TextEffects();
            }
            BorderStyle lineStyle = new BorderStyle();
            lineStyle.type = (borderType);
            lineStyle.weight = sty.getBorderWeight();
            lineStyle.color = sty.getBorderColor();
            // Only border type 2 applies transparency from the weight to the border colour.
            if (borderType == 2) {
                lineStyle.color = ColorUtil2.applyTransparency(lineStyle.color, (int) lineStyle.weight);
            }
            lineStyle.gap = sty.getBorderGap();
            // Width and radius are converted with POINT_TO_PIXEL. The other border values are
            // copied as they are.
            lineStyle.width = sty.getBorderWidth() * DlgUtility.POINT_TO_PIXEL;
            lineStyle.rayHead = sty.getBorderRayHead();
            lineStyle.radius = sty.getBorderRadius() * DlgUtility.POINT_TO_PIXEL;
            lineStyle.edge = sty.getBorderEdge();
            lineStyle.angle = sty.getBorderAngle();
            lineStyle.roundCorner = sty.getBorderRoundCorner();
            lineStyle.pattern = sty.getBorderPattern();
            lineStyle.dashAngle = sty.getBorderDashAngle();
            eff.border = lineStyle;
        }
        // 边距
        int marginType = sty.getMarginType();
        // Margin and effect groups are skipped for -2 and 0 only. Any other value, including -1,
        // is taken.
        if (marginType != -2 && marginType != 0) {
            if (eff == null) {
                eff = new TextEffects();
            }
            MarginStyle tmp = new MarginStyle();
            tmp.type = marginType;
            tmp.interval = sty.getMarginInterval();
            tmp.outer = sty.getMarginOuter();
            tmp.inner = sty.getMarginInner();
            tmp.bottom = sty.getMarginBottom();
            eff.margin = tmp;
        }
        // 效果
        int effectType = sty.getEffectMode();
        if (effectType != -2 && effectType != 0) {
            if (eff == null) {
                eff = new TextEffects();
            }
            // The effect level, scale and offset are copied with the mode and need no check of
            // their own.
            eff.effectMode = effectType;
            eff.effectLevel = sty.getEffectLevel();
            eff.effectScale = sty.getEffectScale();
            eff.effectOffset = sty.getEffectOffset();
        }
        // 阴影填充
        int shadingType = sty.getShadingType();
        // Shading exists only for a positive type.
        if (shadingType > 0) {
            if (eff == null) {
                eff = new TextEffects();
            }
            ShadingStyle shadingFill = new ShadingStyle();
            shadingFill.kind = (byte) shadingType;
            // 1 纯色
            if (shadingType == 1) {
                // Kind 1 combines colorA with colorB through applyTransparency. Any other positive
                // kind reads the shading gradient instead.
                shadingFill.colorA = sty.getShadingColorA();
                shadingFill.colorB = sty.getShadingColorB();
                shadingFill.colorA = ColorUtil2.applyTransparency(shadingFill.colorA, shadingFill.colorB);
            } else {
                GradientStyle gradientFill = new GradientStyle();
                gradientFill.width = (byte) sty.getShadingGradientWidth();
                gradientFill.height = (byte) sty.getShadingGradientHeight();
                gradientFill.angle = sty.getShadingGradientAngle();
                Color[] colors = sty.getShadingGradientColors();
                if (colors != null) {
                    gradientFill.colors = colors.clone();
                }
                gradientFill.offsets = sty.getShadingGradientOffsets();
                gradientFill.weights = sty.getShadingGradientWeights();
                gradientFill.margins = sty.getShadingGradientMargins();
                shadingFill.gradient = gradientFill;
            }
            float shadowMargin = sty.getShadingGamma();
            // Gamma is converted only when it is not negative. Columns, rows, depth and frames are
            // copied only when they are not -1, so -1 leaves the field's default.
            if (shadowMargin >= 0) {
                shadingFill.gamma = shadowMargin * DlgUtility.POINT_TO_PIXEL;
            }
            int shadowXOffset = sty.getShadingColumns();
            if (shadowXOffset != -1) {
                shadingFill.columns = shadowXOffset;
            }
            int shadowYOffset = sty.getShadingRows();
            if (shadowYOffset != -1) {
                shadingFill.rows = (shadowYOffset);
            }
            int shadowImageWidth = sty.getShadingDepth();
            if (shadowImageWidth != -1) {
                shadingFill.depth = shadowImageWidth;
            }
            int shadowImageHeight = sty.getShadingFrames();
            if (shadowImageHeight != -1) {
                shadingFill.frames = shadowImageHeight;
            }
            eff.shading = shadingFill;
        }
        // The result can be null, and mergeStyle passes that null on when it falls back to
        // readStyle.
        return eff;
    }

    /**
     * 用新的属性列表修改原文字效果
     *
     * @param old 原文字效果
     * @param sty 新属性值
     * @return 文字效果
     */
    public static TextEffects mergeStyle(TextEffects old, StyleAttributes sty) {
        // A null sty returns old unchanged. A null old falls back to readStyle, so the result can
        // be null.
        if (sty == null) {
            return old;
        }
        // 没有原效果时直接读取属性列表
        if (old == null) {
            return readStyle(sty);
        }

        // 1 填充
        int fillType = sty.getFillType();
        // A group changes only when its type is marked as set. Inside a group, each field is
        // overwritten only when its own set flag is true, so unset fields keep old's values.
        if (sty.isFillTypeSet()) {
            // 去掉填充
            if (fillType < 0) {
                // A negative fill type removes the fill. 0 keeps a fill with type 0, while the
                // border, margin and shading groups treat 0 as removal.
                old.fill = null;
            } else {
                TypedEffect fill = old.fill;
                if (fill == null) {
                    fill = new TypedEffect();
                    old.fill = fill;
                }
                // Changing the type keeps the other sub-styles on the TypedEffect. Only the one
                // that matches the new type is updated.
                fill.type = (byte) fillType;

                // 1 纯色
                if (fillType == 1) {
                    ColorIndexStyle solidFill = fill.solid;
                    if (solidFill == null) {
                        solidFill = new ColorIndexStyle();
                        fill.solid = solidFill;
                    }
                    if (sty.isSolidColorSet()) {
                        solidFill.color = sty.getSolidColor();
                    }

                    // A new weight reapplies transparency to the current colour, which is either
                    // the colour just set or old's colour. A new colour without a new weight is
                    // stored as given.
                    if (sty.isSolidWeightSet()) {
                        solidFill.weight = sty.getSolidWeight();
                        solidFill.color = ColorUtil2.applyTransparency(solidFill.color, (int) solidFill.weight);
                    }
                } // 2 渐变
                else if (fillType == 2) {
                    GradientStyle gradientFill = fill.gradient;
                    if (gradientFill == null) {
                        gradientFill = new GradientStyle();
                        fill.gradient = gradientFill;
                    }

                    if (sty.isGradientWidthSet()) {
                        gradientFill.width = (byte) sty.getGradientWidth();
                    }

                    if (sty.isGradientHeightSet()) {
                        gradientFill.height = (byte) sty.getGradientHeight();
                    }

                    if (sty.isGradientAngleSet()) {
                        gradientFill.angle = sty.getGradientAngle();
                    }

                    if (sty.isGradientColorsSet()) {
                        Color[] colors = sty.getGradientColors();
                        // A null colour array leaves the old colours in place even when colours
                        // are marked as set.
                        if (colors != null) {
                            gradientFill.colors = colors.clone();
                        }
                    }

                    if (sty.isGradientOffsetsSet()) {
                        gradientFill.offsets = sty.getGradientOffsets();
                    }

                    if (sty.isGradientWeightsSet()) {
                        gradientFill.weights = sty.getGradientWeights();
                    }

                    if (sty.isGradientMarginsSet()) {
                        gradientFill.margins = sty.getGradientMargins();
                    }
                } // 3
                else if (fillType == 3) {
                    TextStyle textFill = fill.texture;
                    if (textFill == null) {
                        textFill = new TextStyle();
                        fill.texture = textFill;
                    }
                    if (sty.isTextFillCountSet()) {
                        textFill.count = sty.getTextFillCount();
                    }

                    if (sty.isTextFillFlagsSet()) {
                        textFill.flags = sty.getTextFillFlags();
                    }

                    if (sty.isTextFillAlignSet()) {
                        textFill.align = (byte) sty.getTextFillAlign();
                    }

                    if (sty.isTextFillXSet()) {
                        textFill.x = sty.getTextFillX();
                    }

                    if (sty.isTextFillYSet()) {
                        textFill.y = sty.getTextFillY();
                    }

                    if (sty.isTextFillWidthSet()) {
                        textFill.width = sty.getTextFillWidth();
                    }

                    if (sty.isTextFillHeightSet()) {
                        textFill.height = sty.getTextFillHeight();
                    }

                    if (sty.isTextFillValignSet()) {
                        textFill.valign = sty.getTextFillValign();
                    }

                    if (sty.isTextFillLevelSet()) {
                        textFill.level = sty.getTextFillLevel();
                    }

                    // The font-name rule uses textFill.count after any count update above. A new
                    // count of 10 clears the name even when a name is supplied, and the name is
                    // touched only when it is marked as set.
                    if (sty.isTextFillFontNameSet()) {
                        // count 在 0 到 31 之间时不取字体名
                        if (textFill.count < 32 && textFill.count >= 0) {
                            textFill.fontName = null;
                        } else {
                            textFill.fontName = sty.getTextFillFontName();
                        }
                    }
                } // 4
                else if (fillType == 4) {
                    ColorPairStyle picFill = fill.pattern;
                    if (picFill == null) {
                        picFill = new ColorPairStyle();
                        fill.pattern = picFill;
                    }

                    if (sty.isPictureModeSet()) {
                        picFill.mode = sty.getPictureMode();
                    }

                    if (sty.isPictureFillColorSet()) {
                        picFill.fillColor = sty.getPictureFillColor();
                    }

                    if (sty.isPictureStrokeColorSet()) {
                        picFill.strokeColor = sty.getPictureStrokeColor();
                    }
                }
            }
        }

        // 2 边线
        if (sty.isBorderTypeSet()) {
            int borderType = sty.getBorderType();
            // 去掉边线
            if (borderType <= 0) {
                // A border type of 0 or below removes the border.
                old.border = null;
            } else {
                BorderStyle lineStyle = old.border;
                if (old.border == null) {
                    lineStyle = new BorderStyle();
                    old.border = lineStyle;
                }
                lineStyle.type = (borderType);
                if (sty.isBorderWeightSet()) {
                    lineStyle.weight = sty.getBorderWeight();
                }

                // Transparency is applied only when the colour is set and the type is 2. It uses
                // the weight already on lineStyle, which was updated above if it was set.
                if (sty.isBorderColorSet()) {
                    lineStyle.color = sty.getBorderColor();
                    if (borderType == 2) {
                        lineStyle.color = ColorUtil2.applyTransparency(lineStyle.color, (int) lineStyle.weight);
                    }
                }

                if (sty.isBorderGapSet()) {
                    lineStyle.gap = sty.getBorderGap();
                }

                if (sty.isBorderWidthSet()) {
                    // Width and radius are converted with POINT_TO_PIXEL, as in readStyle.
                    lineStyle.width = sty.getBorderWidth() * DlgUtility.POINT_TO_PIXEL;
                }

                if (sty.isBorderRayHeadSet()) {
                    lineStyle.rayHead = sty.getBorderRayHead();
                }

                if (sty.isBorderRadiusSet()) {
                    lineStyle.radius = sty.getBorderRadius() * DlgUtility.POINT_TO_PIXEL;
                }

                if (sty.isBorderEdgeSet()) {
                    lineStyle.edge = sty.getBorderEdge();
                }

                if (sty.isBorderAngleSet()) {
                    lineStyle.angle = sty.getBorderAngle();
                }

                if (sty.isBorderRoundCornerSet()) {
                    lineStyle.roundCorner = sty.getBorderRoundCorner();
                }

                if (sty.isBorderPatternSet()) {
                    lineStyle.pattern = sty.getBorderPattern();
                }

                if (sty.isBorderDashAngleSet()) {
                    lineStyle.dashAngle = sty.getBorderDashAngle();
                }
            }
        }

        // 3 边距
        if (sty.isMarginTypeSet()) {
            int marginType = sty.getMarginType();
            // 去掉边距
            if (marginType <= 0) {
                // A margin type of 0 or below removes the margin. The four margin values are then
                // copied one by one when set.
                old.margin = null;
            } else {
                MarginStyle tmp = old.margin;
                if (tmp == null) {
                    tmp = new MarginStyle();
                    old.margin = tmp;
                }
                tmp.type = marginType;
                if (sty.isMarginIntervalSet()) {
                    tmp.interval = sty.getMarginInterval();
                }
                if (sty.isMarginOuterSet()) {
                    tmp.outer = sty.getMarginOuter();
                }
                if (sty.isMarginInnerSet()) {
                    tmp.inner = sty.getMarginInner();
                }
                if (sty.isMarginBottomSet()) {
                    tmp.bottom = sty.getMarginBottom();
                }
            }
        }
        // 效果
        if (sty.isEffectModeSet()) {
            // Effect fields have no group type and are merged one by one. effectMode is copied as
            // given, including 0 or -2.
            old.effectMode = sty.getEffectMode();
        }

        if (sty.isEffectLevelSet()) {
            old.effectLevel = sty.getEffectLevel();
        }

        if (sty.isEffectScaleSet()) {
            old.effectScale = sty.getEffectScale();
        }

        if (sty.isEffectOffsetSet()) {
            old.effectOffset = sty.getEffectOffset();
        }

        // 4 阴影填充
        if (sty.isShadingTypeSet()) {
            int shadingType = sty.getShadingType();
            // 去掉阴影填充
            if (shadingType <= 0) {
                // A shading type of 0 or below removes the shading.
                old.shading = null;
            } else if (shadingType > 0) {
                ShadingStyle shadingFill = old.shading;
                if (shadingFill == null) {
                    shadingFill = new ShadingStyle();
                    old.shading = shadingFill;
                }
                shadingFill.kind = (byte) shadingType;
                // 1 纯色
                if (shadingType == 1) {
                    // colorB is updated before colorA, so a new colorA is combined with the
                    // current colorB. A new colorB alone does not recompute colorA.
                    if (sty.isShadingColorBSet()) {
                        shadingFill.colorB = sty.getShadingColorB();
                    }

                    if (sty.isShadingColorASet()) {
                        shadingFill.colorA = sty.getShadingColorA();
                        shadingFill.colorA = ColorUtil2.applyTransparency(shadingFill.colorA, shadingFill.colorB);
                    }
                } else {
                    GradientStyle gradientFill = shadingFill.gradient;
                    if (gradientFill == null) {
                        gradientFill = new GradientStyle();
                        shadingFill.gradient = gradientFill;
                    }
                    if (sty.isShadingGradientWidthSet()) {
                        gradientFill.width = (byte) sty.getShadingGradientWidth();
                    }

                    if (sty.isShadingGradientHeightSet()) {
                        gradientFill.height = (byte) sty.getShadingGradientHeight();
                    }

                    if (sty.isShadingGradientAngleSet()) {
                        gradientFill.angle = sty.getShadingGradientAngle();
                    }

                    if (sty.isShadingGradientColorsSet()) {
                        Color[] colors = sty.getShadingGradientColors();
                        if (colors != null) {
                            gradientFill.colors = colors.clone();
                        }
                    }

                    if (sty.isShadingGradientOffsetsSet()) {
                        gradientFill.offsets = sty.getShadingGradientOffsets();
                    }

                    if (sty.isShadingGradientWeightsSet()) {
                        gradientFill.weights = sty.getShadingGradientWeights();
                    }

                    if (sty.isShadingGradientMarginsSet()) {
                        gradientFill.margins = sty.getShadingGradientMargins();
                    }
                }
                if (sty.isShadingGammaSet()) {
                    // In a merge, gamma is converted whenever it is set. The not-negative check
                    // and the -1 checks are used only in readStyle.
                    shadingFill.gamma = sty.getShadingGamma() * DlgUtility.POINT_TO_PIXEL;
                }

                if (sty.isShadingColumnsSet()) {
                    shadingFill.columns = sty.getShadingColumns();
                }

                if (sty.isShadingRowsSet()) {
                    shadingFill.rows = sty.getShadingRows();
                }

                if (sty.isShadingDepthSet()) {
                    shadingFill.depth = sty.getShadingDepth();
                }

                if (sty.isShadingFramesSet()) {
                    shadingFill.frames = sty.getShadingFrames();
                }
            }
        }

        // old is changed in place and returned, so callers holding the same TextEffects see the
        // merged values.
        return old;
    }

    /**
     * 预览层次值，选区恰好是带内容控件的表格时不预览
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param zple  层次值
     */
    public static void previewOrder(DocumentPane pane, long[] range, int zple) {
        // rangeType 1 widens each pair to whole leaf elements, or uses the leaf at the caret when
        // no range exists.
        long[] ranges = getRanges(pane, range, 1);
        // 获取文档
        DocumentModel model = pane.getDocument();
        // The table check below runs only when isFeatureEnabled returns false and the document has
        // a content-control store.
        boolean isFeatureProtected = DocumentViewUtils.isFeatureEnabled(pane.getMainControl());
        SdtController ccStore = ContentControls.getFormStore(model);
        // No preview starts when the ranges fall in a table that has a valid content control
        // starting at the table's start and ending 2 before its end. In that case the mode is left
        // as it was.
        ShapeNode table = TableHelper.getTableForRanges(model, ranges);
        if (table != null && ccStore != null && !isFeatureProtected) {
            ShapeElement[] ccArray = ccStore.getControlsIn(table.getStart(), table.getEnd(), false);
            if (ccArray != null) {
                for (int i = 0; i < ccArray.length; i++) {
                    ShapeElement cc = ccArray[i];
                    if (cc != null && cc.isValid()) {
                        long start = cc.getSizeAttr(model);
                        long end = cc.getPosAttr(model);
                        if (start == table.getStart() && end == table.getEnd() - 2) {
                            return;
                        }
                    }
                }
            }
        }
        // Order and position previews use mode 3, which findPreviewAt accepts but
        // findOverlappingPreview and hasEndpointAt do not.
        pane.setScrollMode(3);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        // The depth stored here is what applyArrowhead reads back when drawing.
        preview.setRanges(ranges);
        preview.setDepth(zple);

        // 开始延时预览
        startPreview(pane, ranges, 3);
    }

    /**
     * 预览顺序值
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param place 顺序值
     */
    public static void previewPosition(DocumentPane pane, long[] range, int place) {
        // Content controls are expanded first, and the ranges are then widened to leaf elements as
        // in previewOrder.
        long[] ranges = getRanges(pane, ContentControls.expandRangesForDocument(pane, range, true), 1);

        pane.setScrollMode(3);

        pane.setEmbeddedMode(true);

        ShapeStyle preview = pane.getRenderState();
        preview.setRanges(ranges);
        // The place value is stored as the order. The listener runs 200 ms after the last restart.
        preview.setOrder(place);

        // 开始延时预览
        startPreview(pane, ranges, 3);
    }

    /**
     * 撤销时的预览：先放弃当前预览，再记录新的预览名称
     *
     * @param pane  当前文档窗口
     * @param range 选中范围
     * @param name  预览名称
     */
    public static void previewByUndo(DocumentPane pane, long[] range, String name) {
        // Clears the font-size flag, discards any pending preview, then stores the new anchor name
        // and mode 2.
        changeFontSize = false;
        CaretState layoutView = pane.getLayoutView();
        String undoName = pane.getPendingAnchor();

        if (debug) {
            System.out.println(" *** doPreviewByUndo ****   getundoName=" + undoName + " needsetName=" + name);
        }

        if (undoName != null) {
            if (debug) {
                System.out.println(" *** doPreviewByUndo   退出即时预览状态=" + undoName + " change=" + pane.getPageIndex());
            }
            // 放弃预览修改
            ((ShapeEditor) layoutView).discard();
            // onSelectionEnd follows the discard here. The update-17 request depends only on the
            // page index, not on mode 2 as in prepare and cancel.
            pane.onSelectionEnd();
            if (pane.getPageIndex() != 1) {
                pane.getDocument().getController().getUndoManager().requestUpdate(17);
            }
            pane.setPendingAnchor(null);
        }

        // The new name becomes the pending anchor that prepare, cancel and cancelUndo later
        // discard or commit.
        pane.setPendingAnchor(name);

        // Mode 2 is above 0, so the end-of-preview methods treat the pane as previewing. The
        // drawing helpers ignore mode 2.
        pane.setScrollMode(2);
    }

    //----------------------------------------------------------------------
    // Drawing Helpers
    //----------------------------------------------------------------------

    /**
     * 预览范围的某个端点落在本单元范围内部时返回预览状态，否则返回 null
     */
    public static ShapeStyle findOverlappingPreview(LayoutNode item, DocumentModel model) {
        // Only mode 1 counts. A pair straddles the node when one of its ends lies strictly inside
        // the node's span. For node 10..20, pair 15..30 matches, pair 10..20 does not, and pair
        // 5..25 does not because neither end is inside.
        ShapeStyle result = null;
        // The node's component is cast to DocumentPane. A null component gives a null result.
        DocumentPane pane = (DocumentPane) item.getComponent();
        if (pane != null && pane.getScrollMode() == 1) {
            result = pane.getRenderState();
        }
        long[] pRanges = result == null ? null : result.getRanges();
        if (pRanges == null) {
            return null;
        }
        long rangeFrom = item.getRangeStart(model);
        long rangeTo = item.getRangeEnd(model);
        for (int i = 1; i <= (int) pRanges[0]; i++) {
            long pvStart = pRanges[i * 2];
            long pvEnd = pRanges[i * 2 + 1];
            if (pvStart > rangeFrom && pvStart < rangeTo) {
                return result;
            }
            if (pvEnd > rangeFrom && pvEnd < rangeTo) {
                return result;
            }
        }
        return null;
    }

    /**
     * 本单元位于某个预览范围内时返回预览状态，否则返回 null
     */
    public static ShapeStyle findPreviewAt(LayoutNode item, DocumentModel model) {
        // Modes 1 and 3 count, and the node must lie wholly inside one pair, as tested by
        // containsRange.
        ShapeStyle result = null;
        DocumentPane pane = (DocumentPane) item.getComponent();
        if (pane != null
                && ((pane.getScrollMode() == 1) || (pane.getScrollMode() == 3))) {
            result = pane.getRenderState();
            long rangeFrom = item.getRangeStart(model);
            long rangeTo = item.getRangeEnd(model);
            if (!containsRange(pane, result.getRanges(), rangeFrom, rangeTo)) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 为布局元素绑定预览状态
     */
    public static void setPreviewTarget(LayoutElement element, DocumentModel model) {
        // When no pair contains the element, null is set as its draw context.
        ShapeStyle preview = findPreviewAt(element, model);
        element.setDrawContext(preview);
    }

    /**
     * 根据预览状态的值设置样式的类型与尺寸
     */
    public static void applyArrowhead(ShapeStyle preview, CharStyle style, app.text.run.ShapeStyle shapeStyle) {

        // Depths 0 to 4 map to arrow types 0, 1, 2, 5 and 5. Other non-negative depths leave
        // shapeStyle untouched.
        if(preview!=null && style.effects.arrowAllowed){
            int zple = preview.getDepth();
            if( zple >= 0 ){
                int atype = -1;
                // Depths 0 to 2 keep this initial rotation value, multiplied by POINT_TO_PIXEL.
                // Depths 3 and 4 store 2.5 and 3 without conversion.
                float rotation = -2.1474836E9F;
                switch( zple ){
                    case 0:
                        atype = 0;
                        break;
                    case 1:
                        atype = 1;
                        break;
                    case 2:
                        atype = 2;
                        break;
                    case 3:
                        atype = 5;
                        rotation =2.5f;
                        break;
                    case 4:
                        atype = 5;
                        rotation =3f;
                        break;
                }
                if( atype >= 0 ){
                    shapeStyle.arrowType = (byte)atype;
                    // 类型 5 时不做单位换算
                    if( shapeStyle.arrowType == 5 ){
                        shapeStyle.rotation = rotation;
                    }else{
                        shapeStyle.rotation = rotation * DlgUtility.POINT_TO_PIXEL;
                    }
                }
            }
        }
    }

    /**
     * 返回预览范围中第一个位于 (regStart, regEnd) 内部的端点，没有时返回 -1
     */
    public static long findEdgeInRange(long[] preR, long regStart, long regEnd) {
        // Returns the first end lying strictly inside regStart..regEnd, checking each pair's start
        // before its end. For preR {2, 0, 5, 12, 18, 40} and region 10..20, 12 is returned. For
        // region 12..18 no end is strictly inside, so -1 is returned.
        if (preR == null) {
            return -1;
        }

        long regn = -1;
        for (int i = 1; i <= (int) preR[0]; i++) {
            long pvStart = preR[i * 2];
            long pvEnd = preR[i * 2 + 1];
            if (pvStart > regStart && pvStart < regEnd) {
                regn = pvStart;
                return regn;
            }
            if (pvEnd > regStart && pvEnd < regEnd) {
                regn = pvEnd;
                return regn;
            }
        }
        return regn;
    }

    /**
     * 判断预览范围的某个端点是否恰好位于指定位置
     *
     * @param item           布局单元
     * @param model          文档模型
     * @param atLineBoundary 位置
     */
    public static boolean hasEndpointAt(LayoutNode item, DocumentModel model, long atLineBoundary) {
        // Only mode 1 counts. The result is true when any pair starts or ends exactly at
        // atLineBoundary.
        ShapeStyle result = null;
        DocumentPane pane = (DocumentPane) item.getComponent();
        if (pane == null) {
            return false;
        }

        if (pane.getScrollMode() == 1) {
            result = pane.getRenderState();
        }
        long[] pRanges = result == null ? null : result.getRanges();
        if (pRanges == null) {
            return false;
        }
        for (int i = 1; i <= (int) pRanges[0]; i++) {
            long pvStart = pRanges[i * 2];
            long pvEnd = pRanges[i * 2 + 1];
            if (pvStart == atLineBoundary || pvEnd == atLineBoundary) {
                return true;
            }
        }
        return false;
    }

    /**
     * 释放预览监听器与定时器
     */
    public static void releaseTimer() {
        // The listener is cleared and both references dropped, so the next startPreview builds a
        // new listener and a new timer.
        if (previewTask != null) {
            previewTask.clear();
        }
        previewTask = null;
        timer = null;
    }
}
