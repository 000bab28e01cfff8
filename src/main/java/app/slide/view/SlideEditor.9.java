package app.slide.view;

import app.base.event.doc.SlideEvent;
import app.base.text.model.BaseDocumentModel;
import app.shape.draw.ShapeUtil;
import app.format2.TableSpec;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.macro.support.event.SlideDao;
import app.shape.GroupShape;
import app.command2.LayoutCommand;
import app.command2.ShapeArrayAction;
import app.slide.command.SlideHiddenCommand;
import app.slide.model.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.slide.layout.LayoutShape;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.EditorHelper;
import app.sheet.edit5.FontResolver;
import calendar.dialog.InsertTableDialog;
import app.comment.nav.CommentSorter;
import app.editor.input.TextContent;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.WorkbookDocument;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import java.io.File;
import java.util.Vector;
import javax.swing.JComponent;

/**
 * 演示文稿编辑相关的辅助操作。
 */
public final class SlideEditor {

    private SlideEditorPanel host;

    private DocumentModel document;

    private static boolean suppressed;

    /**
     * 在文本对象之间向前或向后切换编辑。
     */
    public void selectAdjacent(boolean forward) {
        final SlideView viewPanel = host.getViewPanel();
        PresentationSlide currPage = document.getCurrentSlide();
        final EditMediator aEventProxy = (EditMediator) host.getMediator();
        // 当前选中的对象
        final ISolidObject[] currSolids = aEventProxy.getSelectedObjects();

        // With no selection or a multiple selection there is no starting object, and the search
        // runs over the sheet's own object list.
        if (currSolids == null || currSolids.length != 1) {
            editFromSelection(null, null, currPage, viewPanel, aEventProxy, forward);
            return;
        }

        if (currSolids[0].getDataByPointer() instanceof TextContent) {// 当前选中单个文本框
            final ISolidObject textObj = currSolids[0];
            final Object texts = textObj.getDataByPointer();
            final TextContent textContent = (TextContent) texts;

            final TextEditor textLayer = textContent.getLayer();
            final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
            BaseDocumentModel model = textLayer.getDocument();

            final CommentSorter sorter = (CommentSorter) model.getHandler(3);

            if (viewPanel.isEditing()) {// 有编辑对象
                final ISolidObject editObj = viewPanel.getEditObject();
                final int editObjType = editObj.getObjectType();

                // While an object of type 23 is being edited, Tab steps through the objects
                // embedded in this text box's range. At either end it moves on to another slide
                // object.
                if (editObjType == 23) {
                    final ISolidObject tableObj = sorter.getObject(sorter.getCurrentIndex());
                    final ISolidObject[] tableObjs = EditorHelper.findObjects(model,
                            rowSpanElement.getStartOffset(model), rowSpanElement.getEndOffset(model));

                    ISolidObject nextObj = null;
                    if (tableObjs != null && tableObjs.length > 1) {
                        int nextIndex = -1;
                        if (forward) {
                            // The loop stops one short of the end so that i + 1 stays inside the
                            // array. If the current object is the last one, nextIndex stays -1 and
                            // editing moves to another object instead.
                            final int length = tableObjs.length - 1;
                            for (int i = 0; i < length; i++) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i + 1;
                                    break;
                                }
                            }
                        } else {
                            // This loop stops at index 1 so that i - 1 is never negative. If the
                            // current object is the first one, nextIndex stays -1 and the code
                            // falls back to editFromSelection.
                            for (int i = tableObjs.length - 1; i > 0; i--) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i - 1;
                                    break;
                                }
                            }
                        }
                        if (nextIndex >= 0) {
                            nextObj = tableObjs[nextIndex];
                        }
                    }

                    if (nextObj != null) {
                        // Editing is stopped and restarted on the text box before the sorter
                        // places editing on the next embedded object.
                        viewPanel.stopEdit();
                        viewPanel.beginEdit(textObj);
                        sorter.beginEditing(textLayer, nextObj);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                    return;
                }

                final JComponent comp = viewPanel.getEditor();
                if (!(comp instanceof TextEditor)) {
                    editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    return;
                }

                final TextEditor editor = (TextEditor) comp;
                final TextContent textCont = (TextContent) editObj.getDataByPointer();
                final RowSpanElement rowSpan = textCont.getOrCreateModel();
                model = editor.getDocument();
                // Going forward searches from the caret to the end of the text range. Going
                // backward searches from the range start to the caret and takes the last hit, the
                // one nearest before the caret.
                long editStart = editor.getCaretOffset();
                long editEnd = rowSpan.getEndOffset(model);
                long editStart2 = rowSpan.getStartOffset(model);

                CommentSorter sorter_ = (CommentSorter) model.getHandler(3);
                if (forward) {
                    final Object object = sorter_.getObjects(editStart, editEnd);
                    if (object != null) {
                        sorter_.beginEditingFirst(editor, editStart, editEnd);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                } else {
                    final ISolidObject[] objects = sorter_.getObjects(editStart2, editStart);
                    if (objects != null) {
                        sorter_.beginEditing(editor, objects[objects.length - 1]);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                }
            } else {
                final Object texts_ = currSolids[0].getDataByPointer();
                final TextContent textContent_ = (TextContent) texts_;

                final TextEditor textLayer_ = textContent_.getLayer();
                final RowSpanElement rowSpanElement_ = textContent_.getOrCreateModel();


                model = textLayer_.getDocument();
                long start = rowSpanElement_.getStartOffset(model);
                long end = rowSpanElement_.getEndOffset(model);

                final CommentSorter sorter_ = (CommentSorter) model.getHandler(3);
                // When not editing, forward enters the text box at its first embedded object;
                // backward always moves to another object.
                if (forward) {
                    final Object object = sorter_.getObjects(start, end);
                    if (object != null) {
                        viewPanel.beginEdit(currSolids[0]);
                        sorter_.beginEditingFirst(textLayer_, start, end);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                } else {
                    editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                }
            }
        } else if (currSolids[0].getObjectType() == 22) {// 组合对象
            final GroupShape groupSolid = (GroupShape) currSolids[0];

            final ISolidObject[] selectedSingles;
            if (viewPanel.isEditing()) {
                selectedSingles = groupSolid.getSelectedObjects();
                // Inside a group, only a single selected member that holds TextContent is handled;
                // any other selection does nothing.
                if (selectedSingles == null || selectedSingles.length != 1
                        || !(selectedSingles[0].getDataByPointer() instanceof TextContent)) {
                    return;
                }

                final ISolidObject singleObj = selectedSingles[0];
                final Object texts = singleObj.getDataByPointer();
                final TextContent textContent = (TextContent) texts;

                final TextEditor textLayer = textContent.getLayer();
                final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
                BaseDocumentModel model = textLayer.getDocument();
                final CommentSorter sorter = (CommentSorter) model.getHandler(3);

                final ISolidObject editObj = viewPanel.getEditObject();
                final int editObjType = editObj.getObjectType();

                if (editObjType == 23) {
                    final ISolidObject tableObj = sorter.getObject(sorter.getCurrentIndex());
                    final ISolidObject[] tableObjs = EditorHelper.findObjects(model, rowSpanElement.getStartOffset(model), rowSpanElement.getEndOffset(model));
                    ISolidObject nextObj = null;
                    if (tableObjs != null && tableObjs.length > 1) {
                        int nextIndex = -1;
                        if (forward) {
                            final int length = tableObjs.length - 1;
                            for (int i = 0; i < length; i++) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i + 1;
                                    break;
                                }
                            }
                        } else {
                            for (int i = tableObjs.length - 1; i > 0; i--) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i - 1;
                                    break;
                                }
                            }
                        }
                        if (nextIndex >= 0) {
                            nextObj = tableObjs[nextIndex];
                        }
                    }

                    if (nextObj != null) {
                        viewPanel.stopEdit();
                        viewPanel.beginEdit(selectedSingles[0]);
                        sorter.beginEditing(textLayer, nextObj);
                    } else {
                        editFromSelection(currSolids[0], selectedSingles[0], currPage, viewPanel, aEventProxy, forward);
                    }
                    return;
                }

                final JComponent comp = viewPanel.getEditor();
                if (!(comp instanceof TextEditor)) {
                    editFromSelection(currSolids[0], editObj, currPage, viewPanel, aEventProxy, forward);
                    return;
                }

                final TextEditor editor = (TextEditor) comp;
                final TextContent textCont = (TextContent) editObj.getDataByPointer();
                final RowSpanElement rowSpan = textCont.getOrCreateModel();
                model = editor.getDocument();
                long editStart = editor.getCaretOffset();
                long editEnd = rowSpan.getEndOffset(model);
                long editStart2 = rowSpan.getStartOffset(model);

                CommentSorter sorter_ = (CommentSorter) model.getHandler(3);
                if (forward) {
                    final Object object = sorter_.getObjects(editStart, editEnd);
                    if (object != null) {
                        sorter_.beginEditingFirst(editor, editStart, editEnd);
                    } else {
                        editFromSelection(currSolids[0], editObj, currPage, viewPanel, aEventProxy, forward);
                    }
                } else {
                    final ISolidObject[] objects = sorter_.getObjects(editStart2, editStart);
                    if (objects != null) {
                        sorter_.beginEditing(editor, objects[objects.length - 1]);
                    } else {
                        editFromSelection(currSolids[0], editObj, currPage, viewPanel, aEventProxy, forward);
                    }
                }


            } else {
                selectedSingles = groupSolid.getSelectedObjects();
                // Outside edit mode, the first selected member of the group is used as the
                // starting point within the group, or null if none is selected.
                if (selectedSingles == null) {
                    editFromSelection(currSolids[0], null, currPage, viewPanel,
                            aEventProxy, forward);
                } else {
                    editFromSelection(currSolids[0], selectedSingles[0], currPage, viewPanel,
                            aEventProxy, forward);
                }
            }
        } else {
            editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
        }
    }

    /**
     * The solids array is a pair. Element 0 is the candidate text object, and element 1 is the
     * container it was found in, or null. A null result, or nothing editable, shows message
     * c10456.
     */
    private void editFromSelection(ISolidObject solid, ISolidObject groupSingle, final SheetModel sheet,
                                   SlideView viewPanel, final EditMediator mediator,
                                   boolean forward) {
        Object preselect = null;

        ISolidObject[] solids;

        if (solid == null) {
            solids = sheet.getObjects();
            if (solids == null) {
                MessageBox.showMessage("c10456");
                return;
            }

            // Without a starting object, forward begins at the first sheet object and backward at
            // the last.
            int index = forward ? 0 : (solids.length - 1);
            if (solids[index].getDataByPointer() instanceof TextContent) {
                solids = new ISolidObject[]{solids[index], null};
            } else {
                if (solids[index].getObjectType() == 22) {// 组合对象
                    final ISolidObject groupShape = EditorHelper.findTextObject(ShapeObjectUtils.expand(new ISolidObject[]{solids[index]}), forward);
                    if (groupShape != null) {
                        solids = new ISolidObject[]{groupShape, solids[index]};
                    } else {// 如果组合内没有文本框，则跳过组合继续遍历
                        // A group with no text box is skipped, and the search continues after it.
                        solids = EditorHelper.findNext(solids[index], null, sheet, forward);
                    }
                } else if (solids[index].getObjectType() == 21) {
                    final ISolidObject groupShape = EditorHelper.findTextObject(ShapeObjectUtils.expand(new ISolidObject[]{solids[index]}), forward);
                    if (groupShape != null) {
                        solids = new ISolidObject[]{groupShape, solids[index]};
                    } else {
                        solids = EditorHelper.findNext(solids[index], null, sheet, forward);
                    }
                } else {
                    solids = EditorHelper.findNext(solids[index], null, sheet, forward);
                }
            }
        } else {
            solids = new ISolidObject[]{groupSingle, null};

            solids = EditorHelper.findNext(solid, solids, sheet, forward);
        }

        if (solids != null) {
            // Inside a container, the whole pair goes back to findNext so the search can continue
            // within it. Otherwise only the object is passed.
            if (solids[1] != null) {
                do {
                    final Object texts = solids[0].getDataByPointer();
                    final TextContent textContent = (TextContent) texts;
                    final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
                    final TextEditor editor = textContent.getLayer();
                    BaseDocumentModel models = editor.getDocument();

                    long start = rowSpanElement.getStartOffset(models);
                    long end = rowSpanElement.getEndOffset(models);

                    final CommentSorter sorter = (CommentSorter) models.getHandler(3);
                    final ISolidObject[] objects = sorter.getObjects(start, end);
                    if (objects != null) {
                        // In view mode 3, the outline view state is set to 0 before editing
                        // begins.
                        if (getPage().getViewMode() == 3) {
                            getPage().getOutlineView().setViewState(0);
                        }
                        viewPanel.stopEdit();
                        mediator.select(solids[0], true, false, false);
                        viewPanel.beginEdit(solids[0]);

                        if (forward) {
                            sorter.beginEditingFirst(editor, start, end);
                        } else {
                            sorter.beginEditing(editor, objects[objects.length - 1]);
                        }
                        break;
                    } else {
                        solids = EditorHelper.findNext(solids[0], solids, sheet, forward);
                        if (solids == null) {
                            MessageBox.showMessage("c10456");
                            break;
                        }
                    }
                } while (solids[0] != null);
            } else {
                do {
                    final Object texts = solids[0].getDataByPointer();
                    final TextContent textContent = (TextContent) texts;
                    final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
                    final TextEditor editor = textContent.getLayer();
                    BaseDocumentModel model = editor.getDocument();
                    long start = rowSpanElement.getStartOffset(model);
                    long end = rowSpanElement.getEndOffset(model);
                    final CommentSorter sorter = (CommentSorter) model.getHandler(3);
                    final ISolidObject[] objects = sorter.getObjects(start, end);
                    if (objects != null) {
                        // The previous object and group member are deselected by hand before the
                        // new object is selected, so only one remains selected.
                        if (solid != null) {
                            solid.setSelected(viewPanel, false);
                        }

                        if (groupSingle != null) {
                            groupSingle.setSelected(viewPanel, false);
                        }

                        solids[0].setSelected(viewPanel, true);

                        if (getPage().getViewMode() == 3) {
                            getPage().getOutlineView().setViewState(0);
                        }
                        viewPanel.stopEdit();
                        mediator.select(solids[0], true);
                        viewPanel.beginEdit(solids[0]);

                        if (forward) {
                            sorter.beginEditingFirst(editor, start, end);
                        } else {
                            sorter.beginEditing(editor, objects[objects.length - 1]);
                        }
                        break;
                    } else {
                        solids = EditorHelper.findNext(solids[0], null, sheet, forward);
                        if (solids == null) {
                            MessageBox.showMessage("c10456");
                            break;
                        }
                    }
                } while (solids[0] != null);
            }
        } else {
            MessageBox.showMessage("c10456");
        }
    }

    /**
     * 移除选中的母版（保留至少一个），返回对应的可撤销操作。
     */
    private ActionList buildPreviewTask() {
        // A document with a single master never loses it, and no command is returned.
        if (document.getMasterCount() == 1) {
            return null;
        }

        SlideLayout[] slides = document.getSelectedMasters();
        if (slides == null) return null;

        // At least one master must survive. When every master is selected, the last selected one
        // is dropped from the list. Example: with four masters all selected, only the first three
        // are removed.
        if (slides.length == document.getMasterCount()) {
            SlideLayout[] temp = new SlideLayout[slides.length - 1];
            System.arraycopy(slides, 0, temp, 0, slides.length - 1);
            slides = temp;
        }

        // The indexes and the master and layout ids are read before removeMasters runs, so the
        // command is built from the state before removal. Keep this order.
        int[] indexs = document.getMasterIndexes(slides);

        LayoutCommand command = new LayoutCommand(document, slides, indexs, document.getMasterIds(),
                document.getLayoutIds(), true);
        document.removeMasters(slides);
        return command;
    }

    /**
     * 插入表格
     */
    public void insertTable2() {
        // The spec starts as (10, 6), and the dialog writes the chosen size back into it. The
        // values are read only if the dialog was applied.
        final TableSpec data = new TableSpec(10, 6);
        final InsertTableDialog dialog = new InsertTableDialog(host.getApp().getFrame(),
                true, "插入工作表表格", data);
        if (dialog.isApplied()) {
            int rows = data.getRows();
            int columns = data.getColumns();
            DocumentModel doc = document;
            doc.getActiveView().insertTable(rows, columns, true);
        }
    }

    /**
     * 隐藏或显示幻灯片。视图模式为 9 时切换当前幻灯片；否则切换选择的幻灯片。
     */
    public void toggleHideSlide() {
        int index = document.getViewMode();

        // View mode 9 toggles only the current slide, ignoring the selection.
        if (index == 9) {
            PresentationSlide slide = document.getCurrentSlide();
            boolean hide = !slide.isHidden();
            SlideHiddenCommand shcmd = new SlideHiddenCommand(slide, hide);
            slide.setHidden(hide);
            document.fireUndoableEditUpdate(shcmd, "隐藏幻灯片");
        } else {
            PresentationSlide[] slides = document.getSelectedSlides();
            if (slides != null && slides.length > 0) {
                // With a mixed selection, any visible slide makes the whole selection hidden; only
                // an all-hidden selection is shown again. Example: three slides with one visible
                // become three hidden slides.
                boolean hide = false;
                for (PresentationSlide slide : slides) {
                    if (!slide.isHidden()) {
                        hide = true;
                        break;
                    }
                }

                // The command is created while the slides still hold their old hidden flags; the
                // flags change only after it.
                SlideHiddenCommand shcmd = new SlideHiddenCommand(slides, hide);

                for (PresentationSlide slide : slides) {
                    slide.setHidden(hide);
                }

                document.getPresentation();

                // Views are refreshed only outside headless mode. Mode 0 repaints the editor and
                // thumbnails, and mode 3 refreshes the sorter panel states.
                if (!AppContext.headless) {
                    if (index == 0) {
                        host.getEditorView().repaint();
                        host.getNormalPanel().getThumbnailList().refresh();
                    } else if (index == 3) {
                        // 大纲视图中需要刷新幻灯片的状态
                        SlideSorterPanel panel = host.getTextPanel();
                        panel.refreshStates(panel.getSelectedArray());
                    }
                }

                document.fireUndoableEditUpdate(shcmd, "隐藏幻灯片");

                SlideEvent evt = new SlideEvent(document, 120);
                document.fireSlideEvent(evt);
            }
        }
        // 来通知文档隐藏的属性改了
        PresentationSlide[] slides = document.getSelectedSlides();
        if (slides == null) return;
        for (int i = 0, len = slides.length; i < len; i++) {
            SlideDao.updateHidden(document.getPresentation(), document
                    .getSlideIndex(slides[i]), slides[i].isHidden());
        }
    }

    private void refreshView(DoorData template) {
        // A null template does nothing.
        if (template == null) return;
        template.getData().updateAll();
    }

    /**
     * 导入模板文件中的母版，返回导入后的母版。
     */
    private SlideLayout importSlideFile(File slideDir, CompoundEdit compoundEdit) {
        GridKey finish;
        final String path = slideDir.getAbsolutePath();
        // A template named 空白.eit is not opened. A blank master is built in place instead.
        boolean emptyTemplate = slideDir.getName().equals("空白.eit");

        // The master and layout ids and the active ids are captured before anything is imported;
        // both ShapeArrayAction branches receive this earlier state.
        final int[] prevIndex = document.getMasterIds();
        final int[] prevIndex2 = document.getLayoutIds();
        final int prevLeader = document.getActiveMasterId();
        final int prevLeader2 = document.getActiveLayoutId();
        if (!emptyTemplate) {
            DoorData d = host.getApp().getFileManager().openTemplate(slideDir);
            DocumentModel model = (DocumentModel) ShapeUtil.getDocumentFromSheet(d);
            model.loadTemplates(d);
            boolean appendTask = false;
            // The user is asked only when the template has more than one master and the host is
            // not running. An answer of 0 also imports the extra masters.
            if (model.getMasterCount() > 1 && !host.isRunning()) {
                appendTask = MessageBox.showMessage("q50959") == 0;
            }

            // Master 0 becomes the main imported master. importExtraSlides starts at index 1 so it
            // never imports this one twice.
            final GridKey slideLayout = (GridKey) model.getMaster(0);
            final DoorData destTemplate = document.getTemplateData();

            slideLayout.setTemplateLayout(true);
            WorkbookDocument owner = (WorkbookDocument) destTemplate.getData();
            // The importing flag stays on from here until commitImport and updateIndexes have run,
            // and it is cleared only after refreshView.
            owner.setImporting(true);

            GridKey slide = (GridKey) SlideUtils.importLayout(model, document, null,
                    path, slideLayout, d, destTemplate);

            FontResolver resolver = document.getFontResolver();
            // The first font index is taken from the imported master, limited by DoorsUtil.limit
            // to 32766. Together with the resolver's font count after import, it forms the
            // two-element range passed to replaceFonts.
            int from = DoorsUtil.limit(slide.getFontIndex(), 32766);
            // 取出导入的SlideLayout中当前所有对象，设为母版对象
            ISolidObject[] objects = slide.getObjects();
            if (objects != null) {
                for (ISolidObject object : objects) {
                    object.setTemplateObj(true);
                }
            }

            slide.setTemplateLayout(true);

            // 设置SlideLayout的背景
            slide.setBackground(document.getBackground());
            slide.setBackgroundFill(document.getBackgroundFill());
            slide.setBlank(false);

            int[] ids = slideLayout.getChildLayoutIds();
            if (ids != null && ids.length > 0) {
                int[] ids2 = new int[ids.length];
                // ids2 keeps the order of ids, so ids2[i] is the new id of the child that came
                // from ids[i].
                for (int i = 0, len = ids.length; i < len; i++) {
                    SlideLayout tlayout = model.getLayoutById(ids[i]);
                    tlayout.setTemplateLayout(true);
                    SlideLayout tSlideLayout = SlideUtils.importLayout(model, document,
                            slide, path, tlayout, d, destTemplate);
                    tSlideLayout.setTemplateLayout(true);
                    // 取出导入的SlideLayout中当前所有对象，设为母版对象
                    objects = tSlideLayout.getObjects();
                    if (objects != null) {
                        for (int j = 0, dlen = objects.length; j < dlen; j++) {
                            objects[j].setTemplateObj(true);
                            // Only the child layouts' objects get applyTemplateObject with the
                            // template model's background; the master's own objects are only
                            // marked as template objects.
                            SlideUtils.applyTemplateObject(document, objects[j], model.getBackground(), model.getBackgroundFill());
                        }
                    }
                    tSlideLayout.setMasterId(slide.getId());
                    tSlideLayout.updateLayout();
                    // Pairing is set in both directions, so each side refers to the other.
                    if (tSlideLayout.isPaired()) {
                        slide.setPair(tSlideLayout);
                        tSlideLayout.setPair(slide);
                    }
                    ids2[i] = tSlideLayout.getId();
                }
                slide.setChildLayoutIds(ids2);
            }

            SlideLayout[] slides = new SlideLayout[]{slide};
            compoundEdit.addEdit(new ShapeArrayAction(document, slides,
                    true, prevIndex, prevIndex2, prevLeader,
                    prevLeader2));

            if (appendTask) {
                compoundEdit.addEdit(importExtraSlides(model, d, path));
            }

            owner.commitImport();
            owner.updateIndexes();
            // The template data is detached from the source model only after the import is
            // committed.
            model.setTemplateData(null);
            refreshView(d);
            owner.setImporting(false);

            finish = slide;
            int finish2 = resolver.getFontCount();
            // 按新模板替换文字的字体.
            int[] changes = new int[]{from, finish2};
            SlideUtils.replaceFonts(document, model, false, null,
                    changes);
        } else {
            GridKey slideLayout = new GridKey();
            // The master is added to the document before it is initialised. Its master shape is
            // then linked both ways through bindLayout and addChild.
            document.addMaster(slideLayout);
            slideLayout.setBlank(true);
            slideLayout.initDefault();
            slideLayout.setPath(path);

            // 创建幻灯片母版对象。
            LayoutShape master = new LayoutShape(slideLayout);
            document.addLayoutShape(master);
            master.bindLayout(slideLayout);
            slideLayout.addChild(master);

            compoundEdit.addEdit(new ShapeArrayAction(document, new SlideLayout[]{slideLayout},
                    true, prevIndex, prevIndex2, prevLeader, prevLeader2));
            finish = slideLayout;
        }

        return finish;
    }

    private ActionList importExtraSlides(DocumentModel model, DoorData template, final String path) {
        GridKey slide;
        GridKey layout;
        int count = model.getMasterCount();
        // A template with one master has nothing extra to import, and null is returned.
        if (count <= 1) return null;
        final int[] indexs = document.getMasterIds();
        final int[] indexs2 = document.getLayoutIds();

        final int leader = document.getActiveMasterId();
        final int leader2 = document.getActiveLayoutId();

        Vector slides = new Vector();
        for (int i = 1; i < count; i++) {
            layout = (GridKey) model.getMaster(i);
            DoorData destTemplate = document.getTemplateData();
            layout.setTemplateLayout(true);

            slide = (GridKey) SlideUtils.importLayout(model, document, null, path,
                    layout, template, destTemplate);

            // Only masters imported here are marked as appended.
            slide.setAppended(true);
            slide.setTemplateLayout(true);

            // 设置SlideLayout的背景
            slide.setBackground(document.getBackground());

            slide.setBackgroundFill(document.getBackgroundFill());

            slides.add(slide);
            int[] ids = layout.getChildLayoutIds();
            if (ids != null && ids.length > 0) {
                int[] ids2 = new int[ids.length];

                for (int j = 0, len = ids.length; j < len; j++) {
                    SlideLayout tlayout = model.getLayoutById(ids[j]);
                    tlayout.setTemplateLayout(true);
                    SlideLayout clayout = SlideUtils.importLayout(model,
                            document, slide, path, tlayout, template,
                            destTemplate);
                    clayout.setTemplateLayout(true);
                    clayout.setMasterId(slide.getId());

                    clayout.updateLayout();
                    if (clayout.isPaired()) {
                        slide.setPair(clayout);
                        clayout.setPair(slide);
                    }
                    ids2[j] = clayout.getId();
                }
                slide.setChildLayoutIds(ids2);
            }
        }
        SlideLayout[] slideArray = (SlideLayout[]) slides.toArray(new SlideLayout[slides.size()]);
        return new ShapeArrayAction(document, slideArray, true,
                indexs, indexs2, leader, leader2);
    }

    public SlideLayout copySlide(SlideLayout target, SlideLayout src,
                                 CompoundEdit compoundEdit) {
        final int[] indexs = document.getMasterIds();
        final int[] indexs2 = document.getLayoutIds();
        final int leader = document.getActiveMasterId();
        final int leader2 = document.getActiveLayoutId();
        int mid = src.getSourceMasterId();

        // 取最大UID
        int maxindex2 = document.getMaxSlideId();

        // 复制源幻灯片
        SlideLayout clone = SlideUtils.cloneLayout(src, document.getTemplateData(), maxindex2);
        document.setMaxSlideId(clone.getId());
        int jindex2 = target.getId();
        // Linked ids are collected before the clone is added to the target.
        int[] deepIds2 = SlideUtils.collectLinkedIds(document, jindex2,
                mid, clone);

        clone.setLinkedIds(deepIds2);

        // 加入到目标幻灯片中
        target.addChild(clone);
        clone.setMasterId(target.getId());
        int tindex2 = target.getId();
        SlideUtils.linkLayout(document, tindex2, mid, clone);

        SlideLayout[] slides = new SlideLayout[]{clone};

        compoundEdit.addEdit(new ShapeArrayAction(document, slides, false,
                indexs, indexs2, leader, leader2));
        return clone;
    }

    public void applyToObject(ISolidObject object, int type) {
        insertIntoPlaceholder(object, type, null);
    }
}
