package app.slide.view;

import app.common.util.RepaintHelper;
import app.shape.edit.ShapeUtils;
import app.format2.BackgroundSpec;
import app.chart.style.AssistantItem;
import app.chart.style.ClipAssistant;
import app.shape.draw.TextFormatUtils;
import app.link.model.util.RelinkUtils;
import app.macro.support.api.SlideDao;
import app.view.layout.ApplyScope;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.shape.graphics.event.SlideEvent;
import app.style2.ObjectNode;
import app.attrs.RowSpanElement;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.paste.ShapeClipHelper;
import app.slide.dialog.ExportDialog;
import app.assistant.ItemAssistant;
import app.slide.model.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.ShapeGroup;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.command2.CellFormatCommand;
import app.slide.undo.IndexRangeCommand;
import app.command2.ObjectEditAction;
import app.command2.RowLockCommand;
import app.command2.SelectionAction;
import app.command2.SelectionCommand3;
import app.command2.ToggleAction;
import app.command2.UndoManager2;
import app.sheet.edit5.EditorHelper;
import app.slide.util.SlideEditUtils;
import app.editor.input.TextContent;
import app.text.document.NodeData;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.link.PasteLinkUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * 幻灯片表单编辑器，主要负责编辑幻灯片、版式等文档内容
 */
public final class SlideEditor {
    private SlideEditorPanel editor;
    private DocumentModel document;

    /**
     * 插入幻灯片副本
     *
     * @param index              指定的索引值,幻灯片副本插入位置
     * @param slides             复制源
     * @param isBefore，是否插入到
     *                           index 之前，为false则插入到index之后
     * @return 复制的幻灯片的索引值
     */
    public int insertSlideCopies(int index, PresentationSlide[] slides, boolean isBefore) {
        // A null or empty source array changes nothing and records no undo step; the current slide
        // index is returned unchanged.
        int length = slides != null ? slides.length : 0;
        if (length == 0) {
            return document.getCurrentSlideIndex();
        }

        DoorData templateDoors = document.getTemplateData();
        DoorData doors = document.getDocData();

        int[] originalIndexes = document.getSelectedIndexes();
        int[] indexes = new int[length];

        ClipItem clipRoot = templateDoors.getData().getRoot().getClipFactory().createClipItem(templateDoors.getData().getRoot());
        clipRoot.setSlideWidth(document.getSlideWidth());
        clipRoot.setSlideHeight(document.getSlideHeight());

        int originalIndex = document.getCurrentSlideIndex();

        CompoundEdit undoable = new CompoundEdit();

        long[] range = new long[2];
        WpDocument wpd = (WpDocument) document.getDocument();

        // With a negative index the range stays {0, 0}, so the text refresh after the loop starts
        // at offset 0.
        if (index >= 0) {
            TextFormatUtils.findRunBounds(wpd, index, range);
        }

        // Inserting before refreshes from the start of the run bounds and inserting after
        // refreshes from their end.
        long selIndex = range[1];
        if (isBefore) {
            selIndex = range[0];
        }

        // Each pass copies one source slide through its own clip binding, so the caches and clip
        // data are never shared between copies.
        for (int idx = 0; idx < length; idx++) {
            ClipAssistant clipCache = new ClipAssistant();
            AssistantItem cache2 = new AssistantItem();

            DoorData clipDoors = clipRoot.getDataBinder().bind(templateDoors.size());

            // 复制动作
            ClipCopier.getInstance().copyDocObjects(doors, clipDoors, slides[idx], clipCache, cache2, document, null);
            ClipCopier.getInstance().copyStyles(slides[idx], cache2, clipDoors);

            int oldType = slides[idx].getSlideType();
            int newType = 104;
            int itemIndex = document.nextItemIndex();
            PresentationSlide slide = (PresentationSlide) DoorsUtil.copyObject(templateDoors, newType, oldType, templateDoors, newType, itemIndex, 536870912);
            slide.setSlideIndex(itemIndex);

            SlideUtils.initSlide(slide);

            // The first copy goes at index when inserting before and at index + 1 otherwise; later
            // copies always go at index + 1 because index moves forward below.
            document.moveItem(isBefore ? index : index + 1, slide.getSlideType());

            // 设置绑定关系
            ISolidObject[] shapes = slide.getShapes();

            if (shapes != null) {
                for (ISolidObject shape : shapes) {
                    SolidContentInterface data = shape.getDataByPointer();

                    if (data instanceof TextContent) {
                        TextContent textData = (TextContent) data;

                        RowSpanElement textModel = textData.getOrCreateModel();
                        textModel.notifyAttrValue();
                    }
                }
            }

            // The flag is false only for the first copy of a before-insertion, the one case that
            // lands at index itself.
            PasteHandler2.getInstance().pasteObjects(index, clipDoors, slide, cache2, document, clipRoot, idx != 0 || !isBefore, range, 0);

            ObjectEditAction cloneEdit = PasteHandler2.getInstance().cloneObjects(slide, cache2, clipDoors);

            if (cloneEdit != null) {
                undoable.add(cloneEdit);
            }

            Object assistant = null;
            SlideLayout layout = slides[idx].getLayout();

            // The range is recomputed from the previous pass's bounds, so each copy's layout
            // change and the final refresh follow the last inserted position.
            if (isBefore) {
                range = TextFormatUtils.getSelectionBounds(wpd, range[0]);
            } else {
                range = TextFormatUtils.getSelectionBounds(wpd, range[1]);
            }

            slide.changeLayoutInternal(layout, false, true, false, range);
            // Positions in source order; for index 3 and three slides, before gives {3, 4, 5} and
            // after gives {4, 5, 6}, and index ends at the last one.
            document.setSelectedIndex(isBefore && idx == 0 ? index : index + 1);
            indexes[idx] = (isBefore && idx == 0 ? index : index + 1);
            document.setSelectedIndexes(new int[]{isBefore && idx == 0 ? index : index + 1});

            if (!isBefore || idx != 0) {
                index++;
            }

            document.getView().syncSlide(slides[idx], slide);

            ShapeCollection slideView = slides[idx].getSlideView();
            if (slideView != null) {
                // The view copy uses item type 105 with the same item index as the slide copy,
                // which ties the view to that slide.
                ShapeCollection view = (ShapeCollection) DoorsUtil.copyObject(templateDoors, 105, oldType, templateDoors, 105, itemIndex, 536870912);
                view.setDocument(document);
                view.setTemplate(document.getMasterObject());
                view.setSlideIndex(itemIndex);

                int count = slideView.getShapeCount();

                // Children of the copied view are matched to the source view by position, so both
                // must have the same count and order.
                for (int i = 0; i < count; i++) {
                    ISolidObject oldShape = slideView.getChildAt(i);
                    int ph = oldShape.getPlaceHolderType();
                    ISolidObject newShape = view.getChildAt(i);

                    // A type-12 placeholder gets its text bound to the new slide's note and
                    // resized; a type-11 placeholder is pointed at the new slide.
                    if (ph == 12) {
                        ((TextContent) newShape.getDataByPointer()).bindModel(slide.getOrCreateNote(), null);
                        view.setNoteRef(slide.getOrCreateNote());
                        newShape.setWantResetContentSize();
                    } else if (ph == 11) {
                        ContentEditor ay = (ContentEditor) newShape.getDataByPointer();
                        ay.setContentTarget(slide);
                    } else if (newShape.isComposite()) {
                        ISolidObject[] children = newShape.getObjects();
                        ISolidObject[] oldShapes = oldShape.getObjects();
                        int size = children.length;

                        // Group children are matched by position too; oldShapes must be at least
                        // as long as children.
                        for (int j = 0; j < size; j++) {
                            if (children[j].getPlaceHolderType() == 11) {
                                ContentEditor ay = (ContentEditor) children[j].getDataByPointer();
                                ay.setContentTarget(slide);
                            } else {
                                if (children[j].getDataByPointer() instanceof TextContent
                                        && oldShapes[j].getDataByPointer() instanceof TextContent) {
                                    children[j].setWantRecalTextSize();
                                    copyTextFormat(oldShapes[j], children[j], templateDoors);
                                }
                            }
                        }
                        continue;
                    } else {
                        if (oldShape.getDataByPointer() instanceof TextContent) {
                            newShape.setWantRecalTextSize();
                            copyTextFormat(oldShape, newShape, templateDoors);
                        }
                    }
                }

                // Runs after every placeholder is rebound, so initialisation sees the new note and
                // content targets.
                SlideUtils.initSlide(view);

                ActionList list = RelinkUtils.buildRelinkAction(slideView.getShapes(), view.getShapes());
                if (list != null) {
                    undoable.add(list);
                }
            }
        }

        ViewRefresher.refreshRange(wpd, selIndex, range[1] - selIndex);
        ViewRefresher.refreshLineEnd(wpd, selIndex);
        EditorHelper.notifyAllChanged(wpd.getRenderContext());

        document.setSelectedIndex(index);
        document.setSelectedIndexes(indexes);
        PresentationSlide[] newSlides = new PresentationSlide[indexes.length];

        // Slides are read back by their final positions only after all inserts, because each
        // insert shifts the slides after it.
        for (int i = 0, j = indexes.length; i < j; i++) {
            newSlides[i] = document.getSlideAt(indexes[i]);
        }

        // slides[i] pairs with newSlides[i]; this holds because indexes is filled in source order.
        for (int i = 0, j = slides.length; i < j; i++) {
            ISolidObject[] srcShapes = slides[i].getShapes();
            ISolidObject[] destShapes = newSlides[i].getShapes();

            ShapeUtils.linkShapes(srcShapes, destShapes);

            ActionList actionList = RelinkUtils.buildRelinkAction(srcShapes, destShapes);

            if (actionList != null) {
                undoable.add(actionList);
            }
        }

        // Selection and range commands are recorded in this order: new indexes, old indexes, old
        // current slide, new current slide.
        wpd.recordEdit(new IndexRangeCommand(document, indexes, false));
        wpd.recordEdit(new IndexRangeCommand(document, originalIndexes, false));
        wpd.recordEdit(new SelectionCommand3(document, originalIndex, true));
        wpd.recordEdit(new SelectionCommand3(document, index, false));

        // Prepending puts the selection restore ahead of the clone and relink edits in the
        // compound edit.
        undoable.prepend(new SelectionAction(document, newSlides, originalIndex, originalIndexes));
        if (originalIndexes != null) {
            int visibleCount = originalIndexes.length;
            // Each original index is followed by its successor block; {2, 5} becomes {2, 5, 3, 6}.
            int[] collapsedIndexes = new int[visibleCount * 2];
            System.arraycopy(originalIndexes, 0, collapsedIndexes, 0, originalIndexes.length);

            for (int i = 0; i < visibleCount; i++) {
                collapsedIndexes[visibleCount + i] = originalIndexes[i] + 1;
            }

            undoable.prepend(new IndexRangeCommand(document, collapsedIndexes, true));
        }

        // Appended last, so the compound edit ends by selecting the first inserted copy.
        undoable.add(new SelectionCommand3(document, indexes[0], false));

        document.fireUndoableEditUpdate(undoable, "插入幻灯片副本");
        ShapeClipHelper.finishEditState(document);
        document.refreshSelection();
        SlideEvent event = new SlideEvent(document, 103);
        event.setTargets(newSlides);
        document.postEvent(event);

        return index;
    }

    /**
     * Copies the text of one shape into its clone through a throw-away copy of the given doors.
     */
    private void copyTextFormat(ISolidObject source, ISolidObject clone, DoorData doors) {
        // Either shape without text content makes this a no-op.
        if (!(source.getDataByPointer() instanceof TextContent) || !(clone.getDataByPointer() instanceof TextContent)) {
            return;
        }

        TextContent oldData = (TextContent) source.getDataByPointer();
        TextContent newData = (TextContent) clone.getDataByPointer();

        DoorData baseDoors = doors.copy();
        DoorData clipDoor = baseDoors.getData().getRoot().getClipFactory().createClipItem(baseDoors.getData().getRoot()).getDataBinder().bind(doors.size());

        ObjectNode sourceNode = oldData.getLayer().getSheetRef();
        RowSpanElement sourceModel = oldData.getOrCreateModel();
        NodeData node = (NodeData) sourceNode.exportNode(clipDoor.getData(), sourceModel);

        ObjectNode tdata = newData.getLayer().getSheetRef();
        RowSpanElement text = newData.getOrCreateModel();

        text.setSheet(baseDoors);
        // The clone is set only around attachNode and reset to null right after, so the setting
        // covers this one attach.
        PasteLinkUtil.pasteFromClipboard(clone);
        tdata.attachNode(node, text);
        PasteLinkUtil.pasteFromClipboard(null);
    }

    /**
     * 可撤销的删除幻灯片
     */
    public void deleteSlides() {
        // Type 0 names the undo step as a delete; the cursor is reset only when a view exists.
        deleteOrCutSlides(0);

        if (document.getView() != null) {
            document.getView().resetCursor();
        }
    }

    /**
     * 可撤销的删除或剪切幻灯片
     *
     * @param type 0 删除，1 剪切
     */
    public void deleteOrCutSlides(int type) {
        // No selection means nothing is deselected, recorded or refreshed.
        PresentationSlide[] shapes = document.getSelectedShapes();
        if (shapes == null) {
            return;
        }

        // A type other than 0 or 1 leaves the undo name null.
        String undoName = null;
        if (type == 0) {
            undoName = "删除幻灯片";
        } else if (type == 1) {
            undoName = "剪切";
        }

        document.getView().deSelectAll();
        SlideUtils.setSelectionState(shapes, 3);
        int kind = editor.getKind();

        CompoundEdit undoable = SlideEditUtils.buildDeleteEdit(document, shapes);

        // The delete edit is built for every kind, but slides are removed only for these kinds;
        // other kinds just refresh the layout.
        if (kind == 2 || kind == 3 || kind == 0 || kind == 1 || kind == 4 || kind == 9) {

            CompoundEdit undoable1 = new CompoundEdit();
            undoable1.add(undoable);

            // 删除幻灯片
            boolean hidden = document.isHidden();
            int[] indexes = document.getSelectedIndexes();

            // Sorted ascending so indexes[0] is the lowest and the last entry the highest selected
            // slide, which the range and selection steps below rely on.
            Arrays.sort(indexes);

            PresentationSlide[] selectedSlides = new PresentationSlide[indexes.length];

            for (int i = 0; i < indexes.length; i++) {
                selectedSlides[i] = document.getSlideAt(indexes[i]);
            }

            if (indexes.length == document.getSlideCount()) {
                for (int i = 0, length = indexes.length; i < length; i++) {
                    selectedSlides[i] = document.getSlideAt(indexes[i]);
                }
            }

            // Starts at the lowest selected slide; only used as is when the document is hidden.
            int current = indexes[0];
            if (document.getEditMode() == 0) {
                ItemAssistant assist = document.getOrCreateCache(true);

                for (int j = 0, k = selectedSlides.length; j < k; j++) {
                    if (selectedSlides[j] == null) {
                        continue;
                    }

                    int slideId = selectedSlides[j].getSlideId();
                    // Group data is cloned before clearGroup so the undo action keeps the state as
                    // it was before the delete.
                    if (assist.hasGroup(slideId)) {
                        Hashtable tab = assist.getIndexMap(slideId);
                        ArrayList list = (ArrayList) assist.getOrderList(slideId);

                        if (tab != null) {
                            tab = (Hashtable) tab.clone();
                        }

                        if (list != null) {
                            list = (ArrayList) list.clone();
                        }

                        int maxIndex = assist.getMaxIndex(slideId);
                        assist.clearGroup(slideId);

                        undoable1.add(new ObjectEditAction(document, -1, slideId, tab, list, maxIndex, null, null, -1, false));
                    }
                }
            }

            RowLockCommand edit = new RowLockCommand(document, selectedSlides, indexes);

            int[] indexesAfterDeletion = new int[indexes.length];
            // Each deleted position maps to the next slide, except the last slide, which maps to
            // the previous one; with 5 slides, {1, 4} gives {2, 3}.
            for (int i = 0, j = indexes.length; i < j; i++) {
                indexesAfterDeletion[i] = indexes[i] + 1;
                if (indexes[i] == document.getSlideCount() - 1) {
                    indexesAfterDeletion[i] = indexes[i] - 1;
                }
            }

            undoable1.add(new IndexRangeCommand(document, indexesAfterDeletion, true));
            // Records the slot just after the highest and just before the lowest deleted index.
            undoable1.add(new IndexRangeCommand(document, new int[]{indexes[indexes.length - 1] + 1, indexes[0] - 1}, true));
            // The remove command is added after the range commands and before the slides are
            // actually removed.
            undoable1.add(edit);

            document.removeItems(indexes);

            int length = document.getSlideCount();

            if (!hidden) {
                // The slide after the last deleted one, shifted back by the deleted count;
                // deleting {1, 2, 4} gives 4 + 1 - 3 = 2.
                current = indexes[indexes.length - 1] + 1 - indexes.length;
            }
            // Clamped to the new last slide; when every slide is gone this becomes -1.
            if (current >= length) {
                current = length - 1;
            }

            document.setSelectedIndex(current);
            document.setSelectedIndexes(null);

            document.setHidden(false);

            undoable1.add(buildPreviewTask());
            UndoManager2 mgr = editor.getUndoManager();
            // Undo flag 1 is set only for the duration of refreshAll.
            mgr.setUndoFlag(1, true);
            document.refreshAll();
            mgr.setUndoFlag(1, false);

            SlideEvent event = new SlideEvent(document, 104);
            event.setIndexes(indexes);
            document.postEvent(event);

            // Added last so undoing leaves this slide selected before the rest of the edit is
            // reverted.
            SelectionCommand3 cmd = new SelectionCommand3(document, current, false);
            undoable1.add(cmd);
            undoable1.endEdit();

            document.fireUndoableEditUpdate(undoable1, undoName);

            SlideDao.onSlidesDeleted(document.getDocumentView(), indexes);
        }

        editor.refreshLayout();
    }

    /**
     * 编辑当前选中的组合或形状集合，其余情况切换面板 512 的显示状态
     */
    public void editSelectedObject() {
        SheetModel model = document.getCurrentSheet();
        if (model != null && model.isGroup()) {
            new ExportDialog(editor.getApp().getMainFrame(), true, (ShapeGroup) model);
        } else if (model instanceof ShapeCollection) {
            if (document.getView() != null && document.getView().getView() != null) {
                // Any running edit in the inner view is stopped before the dialog opens.
                document.getView().getView().stopEdit();
            }
            new ExportDialog(editor.getApp().getMainFrame(), true, (ShapeCollection) model);
        } else {
            // With an initialised app panel 512 is toggled; otherwise it is only opened.
            if (editor != null && editor.getApp() != null && editor.getApp().initialized) {
                if (editor.getApp().panelManager != null && editor.getApp().panelManager.isOpen(512)) {
                    editor.getApp().panelManager.close();
                } else {
                    editor.getApp().panelManager.setOpen(512, true);
                }
            } else {
                editor.getApp().panelManager.setOpen(512, true);
            }
        }
    }

    /**
     * 应用背景
     */
    public void applyBackground(BackgroundSpec spec) {
        boolean applyToAll = spec.isAll();
        int color = spec.getColor();
        // Flag 0 means start is false; any other flag, -1 included, means true, but -1 also
        // suppresses every ToggleAction and setFlagA below.
        boolean start = spec.getFlag() != 0;
        boolean changeStartFlag = spec.getFlag() == -1;

        int kind = editor.getKind();
        DrawObject[] selectedObjects = null;

        //全部应用
        if (applyToAll) {
            // Only the apply-to-all path marks the document with the start value.
            document.setModified2(start);

            if (kind == 9 || kind == 8) {
                CompoundEdit undoable = new CompoundEdit();
                // Each command is created before the colour it covers is changed; a clear request
                // leaves the master colour untouched.
                if (!spec.isClear()) {
                    undoable.add(new CellFormatCommand(document.getMasterObject(), color));
                    document.getMasterObject().setColor(color);
                }

                int size = document.getSlideCount();
                for (int i = 0; i < size; i++) {
                    ShapeCollection shape = document.getSlideViewAt(i);
                    if (shape != null) {
                        // Every slide view is reset to -1 whether or not the request is a clear.
                        undoable.add(new CellFormatCommand(shape, -1));
                        shape.setColor(-1);

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(shape, start));
                            shape.setFlagA(start);
                        }
                    }
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 7) {
                CompoundEdit undoable = new CompoundEdit();

                if (!spec.isClear()) {
                    undoable.add(new CellFormatCommand(document.getMasterSheet(), color));
                    document.getMasterSheet().setColor(color);
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else {
                CompoundEdit undoable = new CompoundEdit();

                if (!spec.isClear()) {
                    // The loop is bounded by getLayerCount, so the layer array must hold at least
                    // that many entries.
                    int size = document.getLayerCount();
                    SlideLayout[] layouts = document.getLayerArray();
                    undoable.add(new CellFormatCommand(document, layouts, color));
                    for (int i = 0; i < size; i++) {
                        layouts[i].setColor(color);
                    }
                }

                SlideLayout[] overlays = document.getLayerObjects();
                if (overlays != null && overlays.length > 0) {
                    undoable.add(new CellFormatCommand(document, overlays, -1));

                    for (int i = 0, j = overlays.length; i < j; i++) {
                        overlays[i].setColor(-1);

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(overlays[i], start));
                            overlays[i].setFlagA(start);
                        }
                    }
                }

                if (document.getSlideCount() > 0) {
                    PresentationSlide[] slides = document.getAllSlides();
                    undoable.add(new CellFormatCommand(document, slides, -1));
                    int size = document.getSlideCount();
                    for (int i = 0; i < size; i++) {
                        slides[i].setColor(-1);
                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(slides[i], start));
                            slides[i].setFlagA(start);
                        }
                    }
                }
                undoable.endEdit();
                document.fireUndoableEditUpdate(undoable, "背景");

            }

            // The task pane is updated only when applying to all.
            editor.getApp().getTaskPane().apply(296, -3, -1, null);
        } else {
            // In the selection paths this decides whether colours change at all; the start flag is
            // handled on its own.
            boolean all = spec.isApplyAll();

            if (kind == 2 || kind == 9) {
                SheetModel sheet = document.getCurrentSheet();

                CompoundEdit undoable = new CompoundEdit();
                if (all) {
                    // Kinds 2 and 9 write -1 on clear, while kinds 8 and 7 leave the colour alone
                    // on clear.
                    if (spec.isClear()) {
                        undoable.add(new CellFormatCommand(sheet, -1));
                        sheet.setColor(-1);
                    } else {
                        undoable.add(new CellFormatCommand(sheet, color));
                        sheet.setColor(color);
                    }
                }

                if (!changeStartFlag) {
                    undoable.add(new ToggleAction(sheet, start));
                    sheet.setFlagA(start);
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 8 || kind == 7) {
                SheetModel sheet = document.getCurrentSheet();

                CompoundEdit undoable = new CompoundEdit();
                if (all && !spec.isClear()) {
                    undoable.add(new CellFormatCommand(sheet, color));
                    sheet.setColor(color);
                }

                if (!changeStartFlag) {
                    undoable.add(new ToggleAction(sheet, start));
                    sheet.setFlagA(start);
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 6) {
                SlideLayout[] layouts = document.getSelectedShapeArray();

                CompoundEdit undoable = new CompoundEdit();
                // Outside a clear, the colour command is recorded even when all is false and no
                // colour is set.
                if (!spec.isClear()) {
                    undoable.add(new CellFormatCommand(document, layouts, color));

                    for (int i = 0, j = layouts.length; i < j; i++) {
                        if (all) {
                            layouts[i].setColor(color);
                        }

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(layouts[i], start));
                            layouts[i].setFlagA(start);
                        }
                    }
                } else if (layouts != null && layouts[0] != null && !layouts[0].isLocked()) {
                    if (all) {
                        undoable.add(new CellFormatCommand(document, layouts, -1));
                    }

                    for (int i = 0, j = layouts.length; i < j; i++) {
                        if (all) {
                            layouts[i].setColor(-1);
                        }

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(layouts[i], start));
                            layouts[i].setFlagA(start);
                        }
                    }
                }
                undoable.endEdit();
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 1 || kind == 4 || kind == 0 || kind == 3) {
                // No selected slides returns before the repaint and the slide event below.
                if (document.getSelectedShapes() == null) {
                    return;
                }
                PresentationSlide[] selectSheets = document.getSelectedShapes();

                CompoundEdit undoable = new CompoundEdit();

                if (spec.isClear()) {
                    if (all) {
                        undoable.add(new CellFormatCommand(document, selectSheets, -1));
                    }

                    int size2 = selectSheets.length;
                    for (int i = 0; i < size2; i++) {
                        if (all) {
                            selectSheets[i].setColor(-1);
                        }
                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(selectSheets[i], start));
                            selectSheets[i].setFlagA(start);
                        }
                    }
                } else {
                    undoable.add(new CellFormatCommand(document, selectSheets, color));
                    for (int i = 0, j = selectSheets.length; i < j; i++) {
                        if (all) {
                            selectSheets[i].setColor(color);
                        }
                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(selectSheets[i], start));
                            selectSheets[i].setFlagA(start);
                        }
                    }
                }
                undoable.endEdit();
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 5) {
                ArrayList selected = document.collectSelection();
                if (selected != null && selected.size() > 0) {
                    SlideLayout[] sheets = new SlideLayout[selected.size()];
                    // Entries stay null when a clear meets a locked first layout, and that array
                    // still becomes the event targets.
                    selectedObjects = new DrawObject[selected.size()];
                    SlideLayout[] layouts = (SlideLayout[]) selected.toArray(sheets);
                    CompoundEdit undoable = new CompoundEdit();
                    if (!spec.isClear()) {
                        undoable.add(new CellFormatCommand(document, layouts, color));
                        for (int i = 0, j = layouts.length; i < j; i++) {
                            if (all) {
                                layouts[i].setColor(color);
                            }
                            if (!changeStartFlag) {
                                undoable.add(new ToggleAction(layouts[i], start));
                                layouts[i].setFlagA(start);
                            }
                            selectedObjects[i] = layouts[i];
                        }
                    } else if (layouts != null && layouts[0] != null && !layouts[0].isLocked()) {
                        if (all) {
                            undoable.add(new CellFormatCommand(document, layouts, -1));
                        }
                        for (int i = 0, j = layouts.length; i < j; i++) {
                            if (all) {
                                layouts[i].setColor(-1);
                            }
                            if (!changeStartFlag) {
                                undoable.add(new ToggleAction(layouts[i], start));
                                layouts[i].setFlagA(start);
                            }
                            selectedObjects[i] = layouts[i];
                        }
                    }

                    undoable.endEdit();
                    document.fireUndoableEditUpdate(undoable, "背景");
                }
            }
        }

        RepaintHelper.repaintAll();

        // Kind 5 sends its layouts as targets and reports Master instead of Select when not
        // applying to all.
        SlideEvent event = new SlideEvent(document, 121);
        event.setIndexes(document.getSelectedIndexes());
        event.setApplyScope(applyToAll ? ApplyScope.All : ApplyScope.Select);
        if (kind == 5) {
            event.setTargets(selectedObjects);
            event.setApplyScope(applyToAll ? ApplyScope.All : ApplyScope.Master);
        }
        document.postEvent(event);
    }

    /**
     * 插入图片（弹出选择对话框）
     *
     * @param type 为 5 表示更改图片
     */
    public void insertPictures(int type) {
        String[] paths = ImageUtils.choosePictures(editor.getApp(), editor.getApp().getMainFrame());

        insertPictureFiles(paths, type);
    }

    public void insertPictureFiles(String[] paths, int type) {
        // A null path array does nothing at all.
        if (paths != null) {
            CompoundEdit undoable = new CompoundEdit();
            int length = paths.length;
            for (int i = 0; i < length; i++) {
                if (paths[i] != null) {
                    // First and last flags come from position in the array, so a null first entry
                    // means no picture gets the first flag.
                    ActionList list = insertPicture(paths[i], i == 0, i == length - 1);
                    undoable.add(list);

                    SlideDao.recordPicture(paths[i]);
                } else {
                    MessageBox.showMessage("w10418");
                }
            }

            document.setSelectedIndexes(null);
            undoable.endEdit();
            document.getView().fireUndoableEditUpdate(undoable, type == 5 ? "更改图片" : "插入图片");

            // Kinds 1, 3 and 0 set undo state 2, kind 6 sets 5, and other kinds leave it as is.
            if ((editor.getKind() == 1
                    || editor.getKind() == 3
                    || editor.getKind() == 0)) {
                editor.setUndoState(2);
            } else if (editor.getKind() == 6) {
                editor.setUndoState(5);
            }
        }
    }

    /**
     * 创建图片
     *
     * @param targetPath 图片路径
     * @return 创建图片的操作
     */
    public ActionList createPicture(String targetPath) {
        return createPictureObject(targetPath, true);
    }

    /**
     * 创建图片
     *
     * @param targetPath 图片路径
     * @return 创建图片的操作
     */
    public ActionList createPictureObject(String targetPath, boolean sync2Placeholder) {
        // The last-picture flag is always false here.
        return insertPicture(targetPath, sync2Placeholder, false);
    }

}
