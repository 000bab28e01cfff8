package app.slide.view;

import emo.doors.DocumentProxy;
import emo.doors.DoorData;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.DockedTaskPanel;
import app.dalsavia.AppState;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.pane.ui.IObjectPanel;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import app.slide.undo.DocumentCompoundEdit;
import app.command2.LayoutCommand;
import app.command2.ScaleAction;
import app.command2.SelectionState;
import app.command2.ShapeArrayAction;
import app.command2.UndoManager2;
import app.command2.ViewStateAction;
import app.attrs.ChangeEvent2;
import app.track.slide.store.SlideDao;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import app.style2.WpDocument;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 演示文档编辑器
 *
 */
public final class SlideEditor {

	private EditorHost editor;
	private DocumentModel document;

	/**
	 * 删除当前选中的母版或版式
	 */
	public void deleteMaster() {
		// Deleting a whole master is refused when every slide count's worth of masters is
		// selected, because the check below requires displayIds.length to differ from this count.
		final int lineCount = document.getSlideCount();
        int[] displayIds = document.getDisplayIds();
        final int[] displaySubIds = document.getDisplaySubIds();
        final int primaryId = document.getPrimaryId();
        final int primarySubId = document.getPrimarySubId();

        final boolean locked = document.isLocked3();
        final boolean hidden = document.isHidden();

        // 没有选中子版式时删除整个母版
        boolean modelFlag = false;

        if (primarySubId == -1) {
            modelFlag = true;
        }
        int position = -1;

        // Nothing happens without a selection. In master mode it also stops when the selection
        // covers all lineCount entries.
        if (displayIds != null && (!modelFlag || displayIds.length != lineCount)) {

            // For hidden or locked state, the new active position is the offset of the first
            // selected item. Otherwise it is the offset of the last selected item minus the count
            // plus one. For example, a last offset of 7 with 3 selected gives 5.
            if (hidden || locked) {
                if (primarySubId == -1) {
                    position = document.getOffsetOf(document.getShapeById(displayIds[0]));
                } else {
                    position = document.getOffsetOf(document.getShapeBySubId(displaySubIds[0]));
                }
            } else if (!hidden) {
                if (primarySubId == -1) {
                    position = document.getOffsetOf(document.getShapeById(displayIds[displayIds.length - 1])) + 1 - displayIds.length;

                } else {
                    position = document.getOffsetOf(document.getShapeBySubId(displaySubIds[displaySubIds.length - 1])) + 1 - displaySubIds.length;
                }
            }
            SlideLayout[] lines = new SlideLayout[modelFlag ? displayIds.length : displaySubIds.length];
            int[] offsets = modelFlag ? null : new int[displaySubIds.length];
            int[] indexes = modelFlag ? null : new int[displaySubIds.length];

            // A single preview-only sub-layout aborts the whole delete. This check runs before
            // stopAll and deSelectAll, so no state has been changed yet.
            if (!modelFlag) {
                for (int i = 0, len = displaySubIds.length; i < len; i++) {
                    lines[i] = document.getShapeBySubId(displaySubIds[i]);
                    indexes[i] = lines[i].getId();
                    offsets[i] = ArrayUtils2.indexOf(lines[i].getDocument().getChildIds(), indexes[i]);
                    if (lines[i].isPreviewOnly()) {
                        return;
                    }
                }
            }
            document.getMediator().stopAll();
            document.getMediator().deSelectAll();

            final CompoundEdit edit = new CompoundEdit();
            // Holds the sub-layout selection to restore on undo. Later branches replace it when a
            // layout is recreated under the surviving master.
            int[] wasIndex = modelFlag ? null : (int[]) displaySubIds.clone();

            // Holds the ids of the selected masters. They are used to find a master that survives
            // and to spot slides whose layout belongs to a deleted master.
            final int[] displayCodes = new int[displayIds.length];
            for (int i = 0, len = displayIds.length; i < len; i++) {
                final SlideLayout line = document.getShapeById(displayIds[i]);
                displayCodes[i] = line.getId();
                if (modelFlag)
                    lines[i] = line;
            }
            // Layer positions are taken before deleteObjects runs, so LayoutCommand can put each
            // layout back where it was.
            int[] lineLayers = null;

            if (!modelFlag) {
                lineLayers = new int[lines.length];
                for (int i = 0, len = lineLayers.length; i < len; i++) {
                    lineLayers[i] = lines[i].getDocument().getStepIndexOf(lines[i]);
                }
            } else {
                lineLayers = document.indexesOf(lines);
            }
            if (modelFlag) {
                final GridKey displayLine;
                final int[] lineIds = document.getObjectIdsCopy();
                // Stays 0 if every id in lineIds is among the deleted masters.
                int lineId = 0;

                // 找出不在删除范围内的第一个母版
                for (int i = 0, maxLen = lineIds.length; i < maxLen; i++) {
                    if (ArrayUtils2.indexOf(displayCodes, lineIds[i]) == -1) {
                        lineId = lineIds[i];
                        break;
                    }
                }
                final PresentationSlide[] slides = document.getSlides();

                displayLine = document.getShapeById(lineId);
                int models = document.getPositionOf(displayLine);

                if (slides != null) {
                    final int slidesLen = slides.length;

                    for (int i = 0; i < slidesLen; i++) {
                        PresentationSlide slide = slides[i];
                        final SlideLayout slideDesign = slide.getLayout();

                        // Only slides whose layout key is one of the deleted masters are moved to
                        // the surviving master.
                        if (ArrayUtils2.indexOf(displayCodes, slideDesign.getKey()) == -1)
                            continue;
                        final int newKey = slide.getGridKey().getCode();
                        SlideLayout layer = document.findChildByCode(displayLine, newKey);

                        // 类型 99 与 102 的版式可以互相替代
                        if (layer == null) {
                            if (newKey == 99)
                                layer = document.findChildByCode(displayLine, 102);
                            else if (newKey == 102)
                                layer = document.findChildByCode(displayLine, 99);
                        }
                        // When the surviving master has no layout with a matching code, the
                        // slide's old layout is cloned under it. The clone is detached from its
                        // source, dropped from the flat list and registered as a child. After
                        // that, the selection to restore points at the surviving master, and
                        // wasIndex is its position plus its child count. For example, position 2
                        // with 4 children gives 6.
                        if (layer == null) {
                            int reIndex = document.allocateIndex();
                            layer = SlideUtils.createShape(slideDesign, document.getBackingData(), reIndex);
                            layer.setParentKey(displayLine.getRowIndex());
                            layer.setSourceObject(null);
                            layer.setLayer(-1);
                            document.removeFlat(layer.getId());
                            displayLine.setChildAt(layer);
                            displayLine.setFlag(true);
                            layer.setParentId(lineId);
                            edit.addEdit(new ShapeArrayAction(document,
                                    layer, displayIds, wasIndex, primaryId, primarySubId));
                            SlideUtils.copyStyle(displayLine, slideDesign.getDocument(), layer, edit);
                            displayIds = new int[]{document.getShapeAt(models).getId()};
                            wasIndex = new int[]{models + displayLine.getChildIds().length};
                        }
                        final boolean inEdit = document.isEditable();
                        UndoManager2 undo = null;
                        // Record mode 2 is switched on only for editable documents. This lets the
                        // setLayout call below be captured as its own undoable edit.
                        if (inEdit) {
                            undo = document.getUndoHost().getUndoManager();
                            undo.setRecordMode(2);
                        }
                        slide.setLayout(layer);
                        if (inEdit) {
                            edit.addEdit(undo.createRecordEdit(2));
                        }
                    }
                }
            }
            // 记录操作数据
            final LayoutCommand action = new LayoutCommand(document,
                    lines, lineLayers, displayIds, wasIndex, modelFlag);
            edit.addEdit(action);

            // Layer level 3 is set on the layouts before they are deleted.
            SlideUtils.setLayerLevel(lines, 3);
            document.deleteObjects(lines);
            document.refreshSelection();
            // The position was computed before deletion, from the offsets of the selected items.
            document.setActive(position, true);
            document.setLocked3(false);
            document.setHidden(false);

            // Event 109 reports master deletion with master ids, and event 127 reports sub-layout
            // deletion with sub-layout ids.
            final SlideEvent papped = new SlideEvent(document, modelFlag ? 109 : 127);
            papped.setObjects(modelFlag ? displayCodes : indexes);
            papped.setIds(displayIds);
            papped.setActivePosition(document.getActivePosition());
            papped.setShapes(lines);
            document.fireEvent(papped);
            edit.end();
            document.fireUndoableEditUpdate(edit, "删除母版");
        }
	}

	/**
	 * 恢复任务窗格，普通视图下切换回普通模式
	 */
	public void resetSelection() {
		final AppContext2 app = editor.getAppContext();
		final DockedTaskPanel[] dt = app.taskPanes.getPanes();

		// Reopens the selected tab of the first docked pane. When no pane is docked, flag 513 is
		// set instead.
		if (dt != null && dt.length > 0) {
			app.taskPanes.showPane(dt[0].selectedIndex, 513);
		} else {
			app.taskPanes.setPaneFlag(513, true);
		}

        // Switching back to mode 0 happens only in edit mode 0 and only when a normal panel
        // exists.
        if (document.getEditMode() == 0 && this.editor.getNormalPanel() != null) {
            this.editor.setModeCode(0);

            app.getStatusBar().setStatusValue(32);
            document.setOrderValue(1);
        }
	}

	/**
	 * 替换所选版式的设计模板
	 *
	 * @param placement
	 *            指定要替换模板的版式
	 */
	public void replaceDesignAt(int placement) {
        final SlideLayout line = document.getShapeAt(placement);
        // Only an existing layout with its flag set can be replaced.
        if (line == null || !line.isFlagged()) {
            return;
        }
        document.getMediator().stopAll();

        // The duplicated pages are placed right after the given layout.
        final int prePage = placement + 1;
        final Vector pages = new Vector();

        final ActionList list = duplicateSlide(line, prePage, pages);

        document.fireUndoableEditUpdate(list, "替换设计");
        document.refreshSelection();
        final SlideEvent event = new SlideEvent(document, 108);
        event.setList(pages);
        document.fireEvent(event);
    }

	/**
	 * 从外部文件载入设计并记录为可撤销的替换设计操作
	 *
	 * @param file
	 *            设计文件
	 */
	public void replaceDesignFromFile(File file) {
		final CompoundEdit edit = new CompoundEdit();
		// 读取文件版式
		loadDesignFile(file, edit, true);

        final SlideEvent event = new SlideEvent(document, 122);
        document.fireEvent(event);
        document.fireUndoableEditUpdate(edit, "替换设计");
    }

	private SlideLayout loadDesignFile(File file, CompoundEdit edit, boolean active) {
        // The selection is captured before the file is loaded, so the ShapeArrayAction can restore
        // it on undo.
        final int[] DisplayIds = document.getDisplayIds();
        final int[] displaySubIds = document.getDisplaySubIds();

        final int primaryId = document.getPrimaryId();
        final int primarySubId = document.getPrimarySubId();
        final DoorData save = editor.getAppContext().getDocumentManager().openData(file);
        final DocumentModel model = (DocumentModel) ShapeUtil.getDocumentFromSheet(save);

        model.setBackingData(save);
        final String abPath = file.getAbsolutePath();
        // Only the first layout of the loaded file becomes the new master. Its children follow
        // below.
        final SlideLayout line = model.getShapeAt(0);

        // Visibility is set on the source before loadShape, so the copy is created visible.
        line.setVisibleFlag(true);
        final DoorData layer = document.getBackingData();

        final GridKey shape = (GridKey) SlideUtils.loadShape(model, document, null, abPath, line, save, layer);

        // The imported master takes the current document's sheet size, not the size stored in the
        // file.
        shape.setSheetWidth(document.getWidthValue());
        shape.setSheetHeight(document.getHeightValue());

        if (active) {
            shape.setPrintable(true);
        }
        shape.setCaption(null);
        final int[] childIds = line.getChildIds();

        if (childIds != null && childIds.length > 0) {
            for (final int id : childIds) {
                final SlideLayout child = model.getShapeBySubId(id);

                // 需要改为可视
                child.setVisibleFlag(true);
                final SlideLayout newChild = SlideUtils.loadShape(model, document, shape, abPath, child, save, layer);
                shape.setChildAt(newChild);
                newChild.setParentId(shape.getId());
                newChild.refreshChildStyles();
                // A placeholder child and the master are linked as each other's owner. If several
                // children are placeholders, the last one processed becomes the master's owner.
                if (newChild.isPlaceholder()) {
                    shape.setOwner(newChild);
                    newChild.setOwner(shape);
                }
            }
        }
        // 记录操作基本信息
        final SlideLayout[] addItems = new SlideLayout[]{shape};

        final ShapeArrayAction action = new ShapeArrayAction(document,
                addItems, true, DisplayIds, displaySubIds, primaryId, primarySubId);
        edit.addEdit(action);
        refreshView(save);
        return shape;
    }

	/**
	 * 应用设计模板的入口
	 *
	 * @param shapeIndex
	 *            指定模板的版式索引
	 * @param mode
	 *            指定应用的范围：<code>ApplyScope.Master</code>、<code>ApplyScope.All</code>
	 *            或 <code>ApplyScope.Select</code>（应用到选中的页）
	 */
	public void applyTemplateAt(int shapeIndex, ApplyScope mode) {
		replaceDesigns(shapeIndex, mode, document.getSelectedSlides());
        if (editor.isRunning()) {
            editor.getSlideShowController().onApply(editor, null, shapeIndex, mode);
        }
    }

	/**
	 * 应用设计模板到指定文档
	 *
	 * @param layoutIndex
	 *            版式索引，指定要应用的版式模板，与 {@link DocumentModel#getShapeAt(int)}相对应
	 * @param scope
	 *            指定应用模板的目标对象，{@code Master}范围 - 应用到母版下的页 <br>
	 *            {@code Select}范围 - 应用到选定的页 <br>
	 *            {@code All}范围 - 应用到所有页 <br>
	 * @param slides
	 *            需要更改的页
	 */
	public void applyDesignToSlides(int layoutIndex, ApplyScope scope, PresentationSlide[] slides) {
		editor.ensureEditorPane();
        setTemplateApplying(true);
        AppState state = null;
        final DocumentProxy dp = editor.getAppContext().getDocumentManager().getActiveDocument();

        // A batch is started only if none is running. Otherwise state is set to null, so the
        // finally block does not end a batch opened by a caller.
        if (dp != null) {
            state = dp.getState();
            if (!state.isBatching()) {
                state.beginBatch();
            } else {
                state = null;
            }
        }
        try {
            // 母版版式
            final GridKey master = (GridKey) document.getShapeAt(layoutIndex);
            // 记录当前选区状态
            final SelectionState selection = document.openEditSession(true);

            /*
             * 更改使用的模板版式
             */
            final CompoundEdit edit = new DocumentCompoundEdit(document);
            document.recordEdit(edit);
            document.getMediator().deSelectAll();

            if (scope == ApplyScope.Master) {
                final PresentationSlide[] temp = document.getMasterDocument().getLayoutSlide().getDocument().getSlideList(true);

                for (int i = 0, len = temp.length; i < len; i++) {
                    final SlideLayout layout = SlideUtils.copyLayoutTo(master, temp[i].getLayout(), -1, true, edit);
                    temp[i].setLayout(layout);
                }
            } else if (scope == ApplyScope.All) {
                document.getSlides();
                final int count = document.getSlideCount2();

                for (int i = 0; i < count; i++) {
                    final PresentationSlide temp = document.getSlide(i);
                    final SlideLayout layout2 = SlideUtils.copyLayoutTo(master, temp.getLayout(), -1, true, edit);
                    temp.setLayout(layout2);
                }
            } else if (scope == ApplyScope.Select) {
                // Returning here still runs the finally block, which ends the batch and clears the
                // applying flag.
                if (slides == null) {
                    return;

                }
                // In single-slide mode only the first given slide is changed.
                if (editor.isSingleSlideMode() && slides != null && slides.length > 0 && slides[0] != null) {
                    slides = new PresentationSlide[]{slides[0]};

                }
                for (final PresentationSlide design : slides) {
                    design.setLayout(SlideUtils.copyLayoutTo(master, design.getLayout(), -1, true, edit));
                }
            }
            final ActionList list = buildPreviewTask();

            if (list != null)
                edit.addEdit(list);

            if (master.isCustomized() && document.getSlideCount() == 1) {
                // 只有一页时同步纸张尺寸
                final boolean hasRelated = document.getEnabledFlag();
                final int wasWidth = document.getWidthValue();
                final int value = document.getHeightValue();
                int wasHeight;
                int width;

                width = wasWidth;
                wasHeight = value;
                if (width < wasHeight) {
                    width = Math.min(width, wasHeight);
                    wasHeight = Math.max(width, wasHeight);
                } else {
                    width = Math.max(width, wasHeight);
                    wasHeight = Math.min(width, wasHeight);
                }
                if (width <= 0)
                    width = wasWidth;
                if (wasHeight <= 0)
                    wasHeight = value;

                final CompoundEdit root = new CompoundEdit();
                ActionList edits = null;
                CompoundEdit member = null;

                root.addEdit(document.createPageScaleEdit(width, wasHeight, 1f, 1f, false, true));

                member = new ScaleAction(document,
                        wasWidth, value, hasRelated, width, wasHeight, false);
                SlideUtils.applyCellRange(document, wasWidth, value, false, member);
                member.addEdit(SlideUtils.createRangeEdit(document, wasWidth, value, false));
                member.end();

                final SlideEvent event = new SlideEvent(document, 125);
                document.fireEvent(event);
                root.addEdit(member);
                root.addEdit(edits);
            }
            // The compound edit is closed before the text refresh and the events that follow.
            edit.end();
            setTemplateApplying(false);

            // 刷新相关页的文本显示
            final WpDocument doc = (WpDocument) document.getTextDocument();

            {
                int start = -1;

                // With no slide list, the whole text is marked changed. Otherwise only each
                // slide's span is marked. The span length is inclusive: bounds 10 and 14 give a
                // length of 5.
                if (slides != null) {
                    if (editor.isSingleSlideMode() && slides != null && slides.length > 0 && slides[0] != null) {
                        slides = new PresentationSlide[]{slides[0]};

                    }
                    for (int i = 0; i < slides.length; i++) {
                        if (slides[i] != null) {
                            start = document.indexOfShape(slides[i]);
                            final long[] ranges = AttrApplier.getSpanBounds(doc, start, start);
                            if (ranges != null) {
                                final ChangeEvent2 cEvent = new ChangeEvent2(doc, ranges[0], ranges[1] - ranges[0] + 1L, 4, 0);
                                doc.fireChangedUpdate(cEvent);
                            }
                        }
                    }
                } else {
                    final ChangeEvent2 cEvent = new ChangeEvent2(doc, 0L, doc.getTextLength(0L), 4, 0);
                    doc.fireChangedUpdate(cEvent);
                }
            }

            // The editor pane is rebuilt only outside single-slide mode, in edit mode 0, at page
            // index 0.
            if (!editor.isSingleSlideMode() && document.getEditMode() == 0 && document.getPageIndexRaw() == 0) {
                editor.getEditorView().refreshEditorPane();
            }

            document.refreshSelection();

            final SlideEvent papped = new SlideEvent(this, 101);
            papped.setScope(scope);
            document.fireEvent(papped);

            // The recorded selection is put back only outside single-slide mode.
            if (selection != null && !editor.isSingleSlideMode()) {
                selection.reapply(document, 101);
            }
            if (edit != null) {
                document.fireUndoableEditUpdate(edit, "应用设计模板");
            }
            if (!editor.isSingleSlideMode()) {
                // 刷新对象任务窗格
                final ITaskPanel panel = document.getEditorHost().taskPanes.getPanel(67);

                if (panel instanceof IObjectPanel) {
                    ((IObjectPanel) panel).refreshObject();
                }
            }
            // The last argument is true only for the All and Master scopes.
            if (scope != ApplyScope.All && scope != ApplyScope.Master) {
                SlideDao.recordSlideChange(document.getEditorHost(), document.getSelectedIndexes(), layoutIndex, false);

            } else {
                SlideDao.recordSlideChange(document.getEditorHost(), document.getSelectedIndexes(), layoutIndex, true);

            }
        } finally {
            if (state != null) {
                state.endBatch();
            }
            setTemplateApplying(false);
        }
    }

	@SuppressWarnings("unchecked")
	public void replaceAllDesignsWithSelected(int selectedIndex) {
		// 不需要替换
        if (document.getSlideCount() == 1) {
            return;
        }
        final GridKey shape = (GridKey) document.getShapeAt(selectedIndex);
        final List<SlideLayout> shapes = new ArrayList<>();
        // The slide count is used as the number of layouts to collect, from index 0 upward.
        final int slideCount2 = document.getSlideCount();

        for (int i = 0; i < slideCount2; i++) {
            shapes.add(document.getShapeAt(i));
        }
        final CompoundEdit cEdit = new CompoundEdit();
        // The view-state action goes first, so undoing the compound edit restores the view after
        // the layout changes.
        cEdit.addEdit(new ViewStateAction(document.getUndoHost()));
        replaceDesigns(shape, shapes, null, null, cEdit);
        cEdit.end();

        if (cEdit.getEdits().size() > 0) {
            document.fireUndoableEditUpdate(cEdit, "替换设计");

            final SlideEvent event = new SlideEvent(document, 122);
            document.fireEvent(event);
        }
    }

	public void replaceSelectedDesigns(int selectedIndex) {
		if (document.getSlideCount() == 1) {
            return;
        }
        // Replacing with the layout that is already active does nothing.
        if (selectedIndex == document.getActiveIndex2()) {
            return;
        }
        final CompoundEdit cEdit = new CompoundEdit();

        cEdit.addEdit(new ViewStateAction(document.getUndoHost()));

        final GridKey shape = (GridKey) document.getShapeAt(selectedIndex);
        final SlideLayout[] shapes = document.getSelectedShapes2();
        final List<SlideLayout> list = new ArrayList<>();
        for (SlideLayout iShape : shapes) {
            list.add(iShape);
        }
        // The template is added to the list. If it is the only selected layout, replaceDesigns
        // then returns at once, and otherwise it removes the template again itself.
        if (!list.contains(shape)) {
            list.add(shape);
        }
        replaceDesigns(shape, list, null, null, cEdit);
        cEdit.end();

        if (cEdit.getEdits().size() > 0) {
            document.fireUndoableEditUpdate(cEdit, "替换设计");

            final SlideEvent event = new SlideEvent(document, 122);
            document.fireEvent(event);
        }
    }

	@SuppressWarnings("unchecked")
	public void replaceAllDesignsFromFile(File file) {
		final SlideLayout[] shapes = document.getAllShapes();
        final List<SlideLayout> lines = new ArrayList<>();
        for (SlideLayout line : shapes) {
            lines.add(line);
        }
        replaceDesignsFromFile(file, lines);
    }

	@SuppressWarnings("unchecked")
	public void replaceSelectedDesignsFromFile(File paramName) {
		final SlideLayout[] shapes = document.getSelectedShapes2();
        final List<SlideLayout> lines = new ArrayList<>();
        for (SlideLayout shape : shapes) {
            lines.add(shape);
        }
        replaceDesignsFromFile(paramName, lines);
    }

	@SuppressWarnings("unchecked")
	public void replaceDesignsFromFile(File paramName, List shapes) {
		// An empty target list or a missing file leaves the document and the undo history
		// untouched.
		if (shapes == null || shapes.size() == 0) {
			return;
		}
		if (paramName == null || !paramName.exists()) {
			return;
		}
		// 开始记录文档操作
		final CompoundEdit sEdit = new CompoundEdit();
		final SlideLayout temp = importDesignFile(paramName, sEdit);
		// 替换版式
		replaceDesigns((GridKey) temp, shapes, null, null, sEdit);
		// 结束记录文档操作
		sEdit.end();

		if (sEdit.getEdits().size() > 0) {
			document.fireUndoableEditUpdate(sEdit, "替换设计");
			final SlideEvent event = new SlideEvent(document, 122);
			document.fireEvent(event);
		}
	}

	@SuppressWarnings("unchecked")
	private void replaceDesigns(GridKey layout, List shapes, PresentationSlide[] slides, List scopes, CompoundEdit cEdit) {
		final int size = shapes.size();

		// A single target that is the template itself needs no replacement.
		if (shapes != null && size == 1 && layout.getId() == ((SlideLayout) shapes.get(0)).getId()) {
			return;
		}
		// With exactly one target, its attributes and objects are carried over onto the template.
		final boolean hasCommonPlaceholder = size == 1;
		final List<GridKey> shades = new ArrayList<>();

		// 将模板版式以外的版式放入集合，用以之后删除
		for (int i = size - 1; i >= 0; i--) {
			final GridKey line = (GridKey) shapes.get(i);

			if (line.getId() == layout.getId() || line.isSingleFlag()) {
				continue;
			}
			// 跳过指定不被替换的版式
			if (scopes == null || !scopes.contains(line)) {
				shades.add(line);
			}
		}
		// 记录原来的选区对象Ids
		final int[] wasIds = document.getDisplayIds();
		final int[] wasSubIds = document.getDisplaySubIds();
		int subIndex = document.getPrimarySubId();
		int primaryId = -1, wasCode = -1;

		// The master key and code of the selected sub-layout are remembered, so the selection can
		// be remapped after the merge.
		if (subIndex != -1) {
			primaryId = document.getShapeBySubId(subIndex).getKey();
			wasCode = document.getShapeBySubId(subIndex).getCode();
		}
		document.getMediator().deSelectAll();

		// This removes the template from the caller's list, so later loops only see the other
		// layouts.
		if (shapes.contains(layout))
			shapes.remove(layout);
		Hashtable objTemp = null;
		final boolean hasURange = document.isSheetMode();
		Hashtable objectRegs = new Hashtable();

		if (hasCommonPlaceholder) {
			final GridKey gridKey = (GridKey) shapes.get(0);

			objTemp = SlideUtils.copyAttributes(gridKey);

			final int key = gridKey.getId();
			final SlideLayout[] children = document.getChildrenAt(layout.getId());
			final DoorData data = document.getData();

			if (children != null) {
				// This is the scale from the template's size to the page size. For example, a
				// width of 960 over a scale of 720 gives about 1.333.
				final float xrate = (float) document.getWidthValue() / layout.getWidthScale();
				final float yrate = (float) document.getHeightValue() / layout.getHeightScale();

				// 按纸张比例复制原版式上的对象
				final ISolidObject[] objects = gridKey.getObjects(false);
				if (objects != null && objects.length > 0) {
					scaleCopyObjects(layout, cEdit, objects, data, xrate, yrate);
				}
				for (int i = 0, len = children.length; i < len; i++) {
					final int code = children[i].getCode();
					final SlideLayout line = document.getChildOf(key, code);

					// A template child with no counterpart in the target still gets the target
					// master's attributes.
					if (line == null) {
						applyShapeFormat(children[i], objTemp, hasURange, null);
						continue;
					}

					if (line.isCustomized()) {
						// The key packs the master id into the high bits and the code into the low
						// 16 bits. Master 3 with code 5 gives 196613. A customized layout keeps
						// its own code.
						objectRegs.put((key << 16) | code, code);

						applyShapeFormat(children[i], SlideUtils.copyAttributes(line), hasURange, null);
						// 复制对应子版式上的对象
						final ISolidObject[] objs = line.getObjects(false);

						if (objs != null && objs.length > 0) {
							scaleCopyObjects(children[i], cEdit, objs, data, xrate, yrate);
						}
					}
				}
			}
		}
		for (int i = 0, len = shades.size(); i < len; i++) {
			final GridKey gridKey = (GridKey) shades.get(i);

			final int key = gridKey.getId();
			final SlideLayout[] children = gridKey.getChildrenCopy(false);

			if (children == null || children.length <= 0) {
				continue;
			}
			for (int n = 0, len1 = children.length; n < len1; n++) {
				final SlideLayout temp = children[n];

				// 复制到模板母版下，并记录新旧类型的对应关系
				final SlideLayout line = SlideUtils.copyShapeTo(layout, temp, -1, true, true, cEdit);

				objectRegs.put((key << 16) | temp.getCode(), line.getCode());
				if (objTemp != null)
					applyShapeFormat(line, objTemp, hasURange, null);
			}
		}
		// 给版式赋值
		if (slides == null) {
			for (int i = 0, len = shapes.size(); i < len; i++) {
				final GridKey temp = (GridKey) shapes.get(i);
				final PresentationSlide[] artSlides = temp.getSlideList(true);

				if (artSlides != null && artSlides.length > 0) {
					assignToPages(layout, artSlides, objectRegs, objTemp, cEdit);
				}
			}
		} else {
			assignToPages(layout, slides, objectRegs, objTemp, cEdit);
		}
		// 应用母版版式格式
		if (objTemp != null)
			applyShapeFormat(layout, objTemp, hasURange, null);
		// The remembered sub-layout code is translated through the map, if it was moved during the
		// merge.
		if (subIndex != -1) {
			final int key = primaryId << 16 | wasCode;
			if (objectRegs.containsKey(key))
				wasCode = ((Integer) objectRegs.get(key)).intValue();
		}
		if (shades.size() > 0) {
			final SlideLayout[] lines = (SlideLayout[]) shades.toArray(new SlideLayout[shades.size()]);
			final int[] lineLayers = document.indexesOf(lines);

			// 包装记录信息
			cEdit.addEdit(new LayoutCommand(document, lines, lineLayers, wasIds, wasSubIds, true));

			// 删除多余的指定版式
			document.deleteObjects(lines);
			document.setPrimaryId(layout.getId());
			// With no sub-layout selected before, the primary sub id stays -1. Otherwise the
			// layout with the remapped code is selected, or -1 if none matches.
			if (subIndex == -1) {
				document.setPrimarySubId(subIndex);
			} else {
				final SlideLayout slideLayout = document.findChildByCode(layout, wasCode);

				document.setPrimarySubId(slideLayout != null ? slideLayout.getId() : -1);
			}
		} else {
			// When nothing was merged away, the template only becomes the active layout.
			document.setActiveLayout(layout.getIndex(), -1);
		}
		document.refreshSelection();
	}

}
