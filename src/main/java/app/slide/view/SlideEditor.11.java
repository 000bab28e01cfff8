package app.slide.view;
import game.commonkit.ChartUtils;
import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ISheetData;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;
import sheet.edit.CompoundEdit;
import app.office.comment.Comment;
import app.shape.edit.ShapeController;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.sheet.edit5.AttrApplier;
import app.paste.ClipCopier;
import app.slide.clip.PasteHandler;
import app.paste.ShapeClipHelper;
import app.assistant.ItemAssistant;
import app.command2.CellMoveCommand;
import app.slide.edit.CommentVisibilityEdit;
import app.command2.ObjectEditAction;
import app.command2.ObjectTypeAction;
import app.command2.ObjectsUpdateAction;
import app.slide.model.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.util.IntArrays;
import app.view.layout.events.DropEvent;
import app.view.layout.events.SlideEvent;
import app.view.text.model.TextDocument;
import app.doc.model.TextRun;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentViewUtils;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Presentation editor panel controller.
 */
public final class SlideEditor {
    private SlideEditorPanel editor;
    private DocumentModel document;

    public void insertObject(ISolidObject object) {
        applyToObject(object, -1);
    }

    /**
     * Insert a chart sized to the given object and bind its sheet data to it.
     */
    private void insertChart(ISolidObject object, ShapeController controller) {
        ISheetData sheetCell = (ISheetData) ReflectUtil.newInstanceWithArgs("g.a4.f.j",
                editor.getApp().getSheetContext().getOwner(), 10, 6,
                ((SlideShapeController) controller).getZoomScale());
        int objectId = ChartUtils.createChartWithData(sheetCell.getCell()).getObjectID();
        sheetCell.setPageCount(objectId);

        // Adding 0.5 before truncating rounds to the nearest cell. For example, a width of 100
        // over a column width of 40 is 2.5, which gives 3 columns.
        int cols = (int)(object.getWidth() / sheetCell.getCell().getColumnWidth() + 0.5);
        int rows = (int)(object.getHeight() / sheetCell.getCell().getRowHeight() + 0.5);
        sheetCell.setRowCount(rows);
        sheetCell.setColumnCount(cols);

        // The data is bound to the object before the undo edit is recorded and the drop event is
        // fired.
        object.setDataByPointer(sheetCell);
        CompoundEdit editItem = new CompoundEdit();
        editItem.addEdit(new ObjectTypeAction(object, 14));
        document.fireUndoableEditUpdate(editItem, "插入图表");

        DropEvent event = new DropEvent(document.getEventSource(), 203, object);
        document.fireDropEvent(event);
    }

    /**
     * Show or hide annotations.
     */
    public void setAnnotationsVisible(boolean show) {
        // The edit captures the current visibility before it is changed. Swapping these two lines
        // would record the new value as both old and new.
        CommentVisibilityEdit editItem = new CommentVisibilityEdit(document, document.isCommentsVisible(), show);

        document.setCommentsVisible(show);

        // The app setting and the panel field are kept in step with the document flag.
        editor.getApp().getSettings().setFlag(82, show);
        editor.commentsVisible = show;
        editor.repaint();
        document.fireUndoableEditUpdate(editItem, "显示/隐藏批注");
    }

    public void refreshView(int mode) {
        document.getMainControl();
        // The view is not updated in silent mode.
        if (!AppContext.silentMode) {
            editor.applyViewMode(mode);
        }
    }

    public void selectPage(int index, boolean keepCurrent) {
        editor.selectSlide(index, false, keepCurrent);
    }

    /**
     * Paste presentation clips after the last selected page.
     */
    public void pasteItems(SheetModel[] clips, DocumentModel target, boolean keepSource) {
        pasteItemsAt(clips, target, keepSource, -2);
    }

    /**
     * Paste presentation clips at the requested page position.
     */
    public void pasteItemsAt(SheetModel[] clips, DocumentModel target, boolean keepSource, int page) {
        editor.getApp().pasteFlag = false;
        CompoundEdit pasteEdit = new CompoundEdit();
        CompoundEdit copyEdit = new CompoundEdit();
        ClipItem clipItem = ClipCopier.getInstance().copyItems(clips, target, -1);
        // Fonts from the clip are merged into the document's font table and loaded before pasting,
        // so pasted text can resolve them.
        if (ShapeClipHelper.copyFontSettings(clipItem.getDataBinder(), document.getFontContext().getFontTable())) {
            FontUtils.loadFonts(document.getFontContext().getFontTable());
        }

        boolean animate = true;
        int insertIndex;
        // page -1 inserts at 0 without animation, page 0 or above inserts at that page with
        // animation, and anything below -1 inserts at the last selected index. For example, a
        // selection of {1, 4} gives 4, and no selection gives 0.
        if (page >= -1) {
            if (page == -1) {
                animate = false;
            }
            insertIndex = animate ? page : 0;
        } else {
            int[] selected = document.getSelectedIndexes();
            insertIndex = selected == null || selected.length <= 0 ? 0 : selected[selected.length - 1];
        }

        // beginPaste and endPaste bracket the paste.
        PasteHandler.getInstance().beginPaste(document);
        // Animation is also turned off when view mode 0 has no focused item but focus is on a gap.
        if (editor.getViewMode() == 0 && editor.getFocusIndex() == -1 && editor.hasGapFocus()) {
            animate = false;
        }
        PasteHandler.getInstance().pasteClips(
                document.getSlideContainer(), clipItem, insertIndex, document, animate, copyEdit, pasteEdit, keepSource ? 2 : 1, 1);
        if (editor.getViewMode() == 2 && editor.getOutlinePane() != null && editor.getDocument().getViewType() == 1) {
            editor.showOutlineMode();
        }
        PasteHandler.getInstance().endPaste(document);
    }

    /**
     * Compare the attributes across the given range; returns 0 when they differ.
     */
    public int compareRange(TextDocument model, long startOffset, long endOffset, int compareType) {
        CellFormat format = model.getCellFormat();
        if (startOffset == endOffset) {
            long cursor = startOffset;
            long runEnd = model.getStyleRun(startOffset).getEndOffset(model);
            if (cursor > DocumentViewUtils.getStartPosition(model, cursor) && cursor != runEnd) {
                cursor--;
            }
            long index = ShapeLayoutUtil.skipObjectsForward(model, cursor);
            TextRun textRun = model.getTextRun(index);
            TextRun styleRun = model.getStyleRun(index);
            if (styleRun != null) {
                short[] styleAttrs = styleRun.getAttributes(model);
                if (textRun != null) {
                    return format.compareAttributes(textRun.getAttributes(model), styleAttrs, compareType, false);
                }
            }
            return 0;
        }

        int result = 0;
        CellCursor startCursor;
        CellCursor cursor = startCursor = model.getCursor(startOffset);
        if (cursor == null) {
            return 0;
        }

        TextRun startStyle = cursor.getLeftRun();
        // Scanning is capped; past the cap the result found so far is returned.
        for (int guard = 0; cursor != null && cursor.getOffset() < endOffset && guard <= 50000; guard++) {
            TextRun leftStyle = cursor.getLeftRun();
            TextRun rightStyle = cursor.rightRun;
            if (startStyle == leftStyle) {
                result = format.compareAttributes(leftStyle.getAttributes(model),
                        rightStyle.getAttributes(model), compareType, false);
            } else {
                int compareResult = format.compareAttributes(leftStyle.getAttributes(model),
                        rightStyle.getAttributes(model), compareType, false);
                if (compareResult != result) {
                    CellCursor.release(startCursor);
                    return 0;
                }
            }

            CellCursor next = cursor.next();
            if (next != null) {
                // startCursor always follows the last non-null cursor, so the release below is
                // never passed null.
                startCursor = next;
            }
            cursor = next;
        }

        CellCursor.release(startCursor);
        return result;
    }

    /**
     * Move the selected items to a target position.
     */
    public void dragItems(DocumentModel targetDoc, int targetPos, boolean isMove, boolean applyFormat) {
        SlideLayout[] selection = targetDoc.collectSelectionArray();
        if (selection == null || selection.length == 0) {
            return;
        }
        // The first selected item decides the mode for the whole selection: top-level items are
        // reordered by id, and other items are moved between parents.
        boolean shapeMode = selection[0].isTopLevel();
        boolean atStart = targetPos == 0;
        // The target is the item just before targetPos, or its parent when that item is a child.
        // At position 0 it is the item at targetPos.
        SlideLayout prevItem = atStart ? null : targetDoc.getObjectAtPosition(targetPos - 1);
        SlideLayout targetItem;
        if (prevItem != null && !prevItem.isTopLevel()) {
            targetItem = prevItem.getParent();
        } else {
            targetItem = prevItem != null ? prevItem : targetDoc.getObjectAtPosition(targetPos);
        }
        int targetItemId = targetItem.getId();

        CompoundEdit undoEdit = null;
        if (applyFormat) {
            undoEdit = new CompoundEdit();
            // The compound edit is registered before any change, so moves and placements below can
            // add to it. It stays null when applyFormat is false.
            targetDoc.getView().getUndoSupport().registerEdit(undoEdit);
            undoEdit.addEdit(new ObjectsUpdateAction(targetDoc, selection, shapeMode, true));
        }

        if (shapeMode) {
            // The new order is: unselected ids up to the target, then the selection in its own
            // order, then the remaining unselected ids. Every selected id must be in ids for this
            // to fill reorder exactly. For example, ids [5,6,7,8], selection [8] and target 6 give
            // [5,6,8,7].
            int[] ids = targetDoc.getObjectIds();
            int[] newOrder = new int[selection.length];
            for (int i = 0, len = selection.length; i < len; i++) {
                newOrder[i] = selection[i].getId();
            }
            int[] reorder = new int[ids.length];
            int j = 0;
            int idx = IntArrays.indexOf(ids, targetItemId);
            // At the start the selection goes before the target; otherwise it goes after it.
            if (atStart) {
                for (int i = 0; i < idx; i++) {
                    if (IntArrays.indexOf(newOrder, ids[i]) == -1) {
                        reorder[j++] = ids[i];
                    }
                }
                System.arraycopy(newOrder, 0, reorder, j, newOrder.length);
                j += newOrder.length;
                if (idx < ids.length - 1) {
                    for (int i = idx, len = ids.length; i < len; i++) {
                        if (IntArrays.indexOf(newOrder, ids[i]) == -1) {
                            reorder[j++] = ids[i];
                        }
                    }
                }
            } else {
                for (int i = 0; i <= idx; i++) {
                    if (IntArrays.indexOf(newOrder, ids[i]) == -1) {
                        reorder[j++] = ids[i];
                    }
                }
                System.arraycopy(newOrder, 0, reorder, j, newOrder.length);
                j += newOrder.length;
                if (idx < ids.length - 1) {
                    for (int i = idx + 1, len = ids.length; i < len; i++) {
                        if (IntArrays.indexOf(newOrder, ids[i]) == -1) {
                            reorder[j++] = ids[i];
                        }
                    }
                }
            }
            targetDoc.setObjectIds(reorder);
        } else {
            // prevItem is dereferenced here, so moves of child items need targetPos above 0. A
            // top-level prevItem means the drop lands on a parent, so the first child slot (0) is
            // used.
            int insertIdx = prevItem.isTopLevel() ? 0 : targetItem.indexOfChild(prevItem) + 1;
            boolean firstBefore = true;
            int oldParentId;
            for (int i = 0, len = selection.length; i < len; i++) {
                SlideLayout item = selection[i];
                oldParentId = item.getParentId();
                if (oldParentId == targetItemId) {
                    int oldIdx = targetItem.indexOfChild(item);
                    // If the first moved sibling sat before the insertion point, the index drops
                    // by one, because removing it closes the gap. Later siblings that came from
                    // after the point push the index up by one, which keeps their selection order.
                    if (firstBefore) {
                        insertIdx = oldIdx < insertIdx ? insertIdx - 1 : insertIdx;
                        firstBefore = false;
                    } else {
                        insertIdx = oldIdx > insertIdx ? insertIdx + 1 : insertIdx;
                    }
                    if (applyFormat) {
                        undoEdit.addEdit(new CellMoveCommand(targetDoc, targetItemId, oldIdx, targetItemId, item.getId()));
                    }
                    targetItem.moveChild(item.getId(), insertIdx);
                } else {
                    // After the first same-parent move, an item from another parent goes one slot
                    // past it. The first foreign item advances the index for whoever follows it.
                    if (!firstBefore) {
                        insertIdx++;
                    }
                    PresentationSlide[] subItems = item.getSlides();
                    SlideUtils.placeItem((GridKey) targetItem, selection[i], insertIdx, false, isMove, undoEdit)
                            .setInserted(false);
                    if (subItems != null && subItems.length > 0) {
                        // Sub-slides get attributes applied again after their item is placed under
                        // the new parent.
                        for (PresentationSlide subItem : subItems) {
                            AttrApplier.apply(subItem, true);
                        }
                    }
                    if (firstBefore) {
                        insertIdx++;
                    }
                }
            }
        }

        if (applyFormat) {
            // The update actions with true and false bracket every move, so undo and redo restore
            // the state before and after the drag.
            undoEdit.addEdit(new ObjectsUpdateAction(targetDoc, selection, shapeMode, false));
            undoEdit.end();
            targetDoc.submitEdit(undoEdit, "拖放", true);
        }

        // The event type depends on the mode, so listeners can tell reordering from re-parenting.
        SlideEvent event = new SlideEvent(this, shapeMode ? 111 : 129);
        event.setItems(selection);
        targetDoc.fireEvent(event);
    }

    /**
     * Insert a new annotation on the current page.
     */
    public Comment insertAnnotation() {
        if (document == null) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);
        // The previous current index is read first so the event can report it.
        int oldIndex = assistant.getCurrentIndex();
        CompoundEdit editItem = new CompoundEdit();

        int pageId = document.getCurrentSlide().getId();

        // The page's tables are shallow-cloned before and after the change. Without the clones,
        // the undo edit would hold the live tables that the assistant keeps mutating. Null tables
        // stay null.
        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        Comment comment = assistant.findFreePosition(pageId,
                (float)document.getView().getZoomInfo().getViewScale());

        document.getMainControl();
        // The new comment becomes current only outside silent mode.
        if (!AppContext.silentMode) {
            assistant.setCurrentItem(comment);
        }

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, comment,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, true));
        editItem.end();

        SlideEvent event = new SlideEvent(this, 350);
        event.setItemIndex(comment.getSerial());
        event.setPreviousItemIndex(oldIndex);
        document.fireEvent(event);

        document.fireUndoableEditUpdate(editItem, "插入批注");

        return comment;
    }

    /**
     * Insert a new annotation with specified text.
     */
    public Comment insertAnnotationWithText(int fromIndex, String text, boolean newAdded) {
        if (document == null) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);
        int oldIndex = assistant.getCurrentIndex();
        CompoundEdit editItem = new CompoundEdit();

        int pageId = document.getCurrentSlide().getId();

        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        Comment comment;
        // newAdded duplicates the comment at fromIndex, or the current comment when fromIndex is
        // negative. Otherwise a new comment is placed at a free position. The current item is not
        // changed here.
        if (newAdded) {
            Comment source = fromIndex >= 0 ? assistant.getItem(fromIndex) : assistant.getCurrentItem();
            comment = assistant.duplicateItem(source);
            comment.setText(text);
        } else {
            comment = assistant.findFreePosition(pageId,
                    (float)document.getView().getZoomInfo().getViewScale());
            comment.setText(text);
        }

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, comment,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, true));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "插入批注");

        SlideEvent event = new SlideEvent(this, 350);
        event.setItemIndex(comment.getSerial());
        event.setPreviousItemIndex(oldIndex);
        document.fireEvent(event);

        return comment;
    }

    /**
     * Delete an annotation, or the current one when none is given.
     */
    public Comment deleteAnnotation(Comment comment) {
        if (document == null) return null;
        if (document.getView().isReadOnly()) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);

        // With no argument, the current comment is deleted. If there is none, nothing happens.
        if (comment == null) {
            comment = assistant.getCurrentItem();
        }
        if (comment == null) return null;

        CompoundEdit editItem = new CompoundEdit();
        int pageId = document.getCurrentSlide().getId();

        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        assistant.detachItem(comment.getSerial());

        // Current and highlighted items are cleared only for a comment with link index -1 that is
        // current.
        if (comment.getLinkIndex() == -1 && assistant.getCurrentItem() == comment) {
            assistant.setCurrentItem(null);
            assistant.setHighlightedItem(null);
        }

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, comment,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, false));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "删除批注");

        SlideEvent event = new SlideEvent(this, 351);
        event.setItemIndex(comment.getSerial());
        document.fireEvent(event);

        return comment;
    }

    /**
     * Delete current page's annotations.
     */
    public void deleteCurrentAnnotation() {
        PresentationSlide page = document.getCurrentSlide();
        if (page != null) {
            deleteAnnotationAt(page.getId());
        }
    }

    /**
     * Delete annotations at specified page.
     */
    public void deleteAnnotationAt(int pageId) {
        if (document == null) return;
        if (document.getView().isReadOnly()) return;

        ItemAssistant assistant = document.getOrCreateCache(true);
        // A page without comments yields no undo edit and no event.
        if (!assistant.hasItems(pageId)) return;

        CompoundEdit editItem = new CompoundEdit();

        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        assistant.clearGroup(pageId);
        assistant.setCurrentItem(null);
        assistant.setHighlightedItem(null);

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, -1, pageId,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, false));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "删除批注");

        SlideEvent event = new SlideEvent(this, 351);
        // Item index -1 marks that the whole page or document was affected, not one comment.
        event.setItemIndex(-1);
        document.fireEvent(event);
    }

    /**
     * Delete all annotations after confirmation.
     */
    public void deleteAllAnnotations() {
        if (document == null) return;
        if (document.getView().isReadOnly()) return;

        ItemAssistant assistant = document.getOrCreateCache(true);
        if (!assistant.hasAnyItems()) return;

        // Only a return of 0 from the prompt goes ahead with the deletion.
        if (MessageBox.show("c51991") != 0) return;

        CompoundEdit editItem = new CompoundEdit();

        // The three document-wide tables are snapshotted instead of the per-page ones, because
        // every page is cleared.
        Hashtable oldIdMap = assistant.getIdMap();
        Hashtable oldPageMap = assistant.getPageMap();
        Hashtable oldGroupMap = assistant.getGroupMap();
        if (oldIdMap != null) oldIdMap = (Hashtable) oldIdMap.clone();
        if (oldPageMap != null) oldPageMap = (Hashtable) oldPageMap.clone();
        if (oldGroupMap != null) oldGroupMap = (Hashtable) oldGroupMap.clone();

        assistant.clearAll();
        assistant.setCurrentItem(null);
        assistant.setHighlightedItem(null);

        Hashtable newIdMap = assistant.getIdMap();
        Hashtable newPageMap = assistant.getPageMap();
        Hashtable newGroupMap = assistant.getGroupMap();
        if (newIdMap != null) newIdMap = (Hashtable) newIdMap.clone();
        if (newPageMap != null) newPageMap = (Hashtable) newPageMap.clone();
        if (newGroupMap != null) newGroupMap = (Hashtable) newGroupMap.clone();

        editItem.addEdit(new ObjectEditAction(document,
                oldIdMap, oldPageMap, oldGroupMap,
                newIdMap, newPageMap, newGroupMap));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "删除批注");

        SlideEvent event = new SlideEvent(this, 351);
        event.setItemIndex(-1);
        document.fireEvent(event);
    }

    /**
     * Go to next annotation.
     */
    public Comment gotoNextAnnotation() {
        if (document == null) return null;
        if (document.getView().isReadOnly()) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);

        Comment comment = assistant.getPreviousItem();
        // When no further comment is found, the prompt decides whether to wrap. Return 0 continues
        // from the last item.
        if ((comment == null) && (MessageBox.show("c51989") == 0)) {
            comment = assistant.getLastItem();
        }
        if (comment == null) return null;

        int oldIndex = document.getCurrentPageIndex();
        int newIndex = document.indexOfId(comment.getPageId());

        // Moving to another page fires a page event with the old page. Staying on the page fires
        // an item event with the old and new serials.
        if (oldIndex != newIndex) {
            document.setCurrentPageIndex(newIndex);
            int[] oldSelection = new int[] {oldIndex};
            document.setSelectedIndexes(oldSelection);
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(document, 105);
            event.setPreviousPage(oldIndex);
            document.fireEvent(event);
        } else {
            int oldSerial = assistant.getCurrentIndex();
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(this, 353);
            event.setItemIndex(comment.getSerial());
            event.setPreviousItemIndex(oldSerial);
            document.fireEvent(event);
        }

        return comment;
    }

    /**
     * Go to previous annotation.
     */
    public Comment gotoPreviousAnnotation() {
        if (document == null) return null;
        if (document.getView().isReadOnly()) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);

        Comment comment = assistant.getNextItem();
        if ((comment == null) && (MessageBox.show("c51990") == 0)) {
            comment = assistant.getFirstItem();
        }
        if (comment == null) return null;

        int oldIndex = document.getCurrentPageIndex();
        int newIndex = document.indexOfId(comment.getPageId());

        if (oldIndex != newIndex) {
            // Auto-sync is turned off before the page switch.
            SlideUtils.setAutoSync(false);
            document.setCurrentPageIndex(newIndex);
            int[] oldSelection = new int[] {oldIndex};
            document.setSelectedIndexes(oldSelection);
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(document, 105);
            event.setPreviousPage(oldIndex);
            document.fireEvent(event);
        } else {
            int oldSerial = assistant.getCurrentIndex();
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(this, 353);
            event.setItemIndex(comment.getSerial());
            event.setPreviousItemIndex(oldSerial);
            document.fireEvent(event);
        }

        return comment;
    }

    /**
     * Edit annotation text (with undo support).
     */
    public boolean editAnnotation(int annotationIndex, String newText) {
        if (document == null) return false;

        ItemAssistant assistant = document.getOrCreateCache(true);
        if (assistant == null) return false;

        Comment comment = assistant.getItem(annotationIndex);
        String oldText = comment.getText();

        // Nothing is recorded when the old text is null or equal to the new text. The method
        // returns false on every path.
        if ((oldText != null) && (!oldText.equals(newText))) {
            CompoundEdit editItem = new CompoundEdit();

            comment.setText(newText);

            editItem.addEdit(new ObjectEditAction(document, comment, oldText, newText));
            editItem.end();

            document.fireUndoableEditUpdate(editItem, "编辑批注");

            SlideEvent event = new SlideEvent(this, 352);
            event.setItemIndex(annotationIndex);
            document.fireEvent(event);
        }

        return false;
    }

    /**
     * Copy annotation text to clipboard.
     */
    public void copyAnnotationText() {
        ItemAssistant assistant = document.getOrCreateCache(true);
        Comment comment = assistant.getCurrentItem();

        if (comment != null) {
            IClipBoard clipboard = IClipBoard.getClipBoard(document.getMainControl());
            ClipItem clipItem = clipboard.createSystemClipItem();
            clipItem.setSourceObjectType(-1);
            // The clip text comes from the comment's toString, and the item is also saved through
            // the Linux system-item path.
            clipItem.setData(ClipItem.TEXT_DATAFLAVOR, comment.toString());
            clipboard.addClip(document.getMainControl(), clipItem);
            clipboard.saveSysItemDataLinux(clipItem);
        }
    }

    /**
     * Clears both references. Methods that check document for null return early afterwards.
     */
    public void release() {
        this.editor = null;
        this.document = null;
    }
}
