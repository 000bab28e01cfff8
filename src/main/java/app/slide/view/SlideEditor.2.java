package app.slide.view;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageSaver;
import emo.doors.DataBinder;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.chart.style.AssistantItem;
import app.chart.style.ClipAssistant;
import app.data.sync.slide.SlideDao;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ShapeToolbarState;
import app.slide.edit.EditRecorder;
import app.slide.edit.LayoutCreateEdit;
import app.slide.edit.SlideCurrentEdit;
import app.slide.edit.SlideInsertEdit;
import app.slide.edit.SlideSelectEdit;
import app.sheet.edit5.EditorHelper;
import app.slide.model.DocumentModel;
import app.slide.model.LayoutFactory;
import app.slide.layout.GridKey;
import app.slide.model.sheet.LayoutMarker;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.paste.PasteHandler2;
import app.paste.ShapeClipHelper;
import app.text.border.BorderUtil;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.undo.edit.UndoGroup;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import app.dispatch.Handler2;
import app.view.text.caret.TextCaret;
import app.view.text.model.TextDocument;
import app.editor.input.TextContent;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class SlideEditor {
	private SlideEditorPanel editor;
	private DocumentModel document;
	
	/**
	 * True only while selected slides are being duplicated.
	 */
	private boolean dirty;
	
	 /**
     * 复制当前选中的对象
     */
    public void copySelection()
    {
        AppContext2 ac = this.document.getAppContext();
        ActionContext actContext = document.getActionContext();
        ISolidObject[] objects = actContext.getSelectedObjects();
        if (objects == null || objects.length < 1)
        {
            // With nothing selected, the stored anchor is cleared, so the next copy pastes without
            // a previous anchor.
            PasteHandler2.anchorPoint = null;
            return;
        }
        // When the first selected object sits in a JalsaLio canvas, the whole canvas replaces the
        // selection, and the other selected objects are dropped.
        if (objects[0].getParentObject() != null && objects[0].getParentObject() instanceof ISolidObject)
        {
            ISolidObject object = (ISolidObject) objects[0].getParentObject();
            if (object.isCanvasObject() && object.isJalsaLioCan())
            {
                objects = new ISolidObject[] { object };
            }
        }

       // This runs before any clipboard item is built, so a refused copy leaves the clipboard
       // untouched.
       if (!ac.isAllowed(3856, null, null))
            return;

        int viewMode = this.document.getViewState().getMode();

        ClipItem ci = ac.getClipboard().createClipItem(ac);
        int len = objects.length;
        ClipAssistant ca = new ClipAssistant(len);
        ca.setType(2);
        SheetModel sheet = this.document.getCurrentSheet();
        String title = null;
        if (sheet instanceof PresentationSlide)
            title = ((PresentationSlide) sheet).getTitle();

        ca.setTitle(title);
        ca.setIndex(sheet.getIndex());
        ArrayList<Handler2> handlers = new ArrayList<>();
        ci.setAssistant(ca);
        ci.setSourceApplicationType(2);
        ci.setSourceObjectType(2);

        DataBinder srcData = ci.getDataBinder();
        DoorData dstDoor = this.document.getDoorData();
        // Without door data the clip item has been created but is never given roots or pasted.
        if (dstDoor == null)
            return;

        // ref is dstDoor's size before copying. It is used as the binder index in srcData, as
        // element 2 of every root and as the second argument of each text node's range.
        int ref = dstDoor.size();
        ci.setSourceBinderName(dstDoor.getData().getTitle());
        DoorData doors = srcData.getBinder(ref);

        ci.setSourceSheetID(this.document.getSheetRef().size());
        ShapeClipHelper.copyFontSettings(this.document.getSheetRef().getData(), srcData);

        int allowDrawCache = 0;

        Point2D.Float startPoint = new Point2D.Float(objects[0].getX(), objects[0].getY());

        if (sheet.getRowList() != null)
            ca.setRowList(doors.indexOfValue(84, sheet.getRowList().clone()));

        // There is one row of seven ints per object: 1, doors type, ref, 49, new id, subIndex,
        // subIndex. root holds a copy of the same row for the object's assistant item.
        int[][][] rootList = new int[1][len][7];

        int subIndex = -1;
        ISolidObject[] sldObjs = new ISolidObject[len];
        ISolidObject curSldObj;
        for (int i = 0; i < len; i++)
        {
            curSldObj = objects[i];
            int oid;
            Handler2 node = null;

            AssistantItem ai = new AssistantItem();
            int phType = curSldObj.getPlaceHolderType();
            int sheetIndex = curSldObj.getColumnNumber();

            SolidContentInterface content = curSldObj.getDataByPointer();
            // && binds tighter than ||, so each view-mode test applies only to its own placeholder
            // test. An object matching any of the three is rendered to an image, and one match
            // switches the whole clip to type 5 further down.
            if (curSldObj.getObjectType() == 11 || curSldObj.getPlaceHolderType() == 11 && viewMode == 9 || curSldObj.getPlaceHolderType() == 4 && viewMode == 8)
            {
                allowDrawCache = 1;
                Image img = ObjectRenderUtil.createObjectsImage(new ISolidObject[] { curSldObj }, true);
                String base64Str = ImageSaver.saveAsPng(img);
                String fileName = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".bmp";
                ImageSaver.saveToFileName(img, fileName);
                ai.setImageData(base64Str);
            }

            if (content instanceof TextContent)
            {
                oid = DoorsUtil.allocateObjectId(dstDoor, 49, sheetIndex,
                        doors, 49, subIndex,
                        268435456);
                TextContent tc = (TextContent) content;
                if (phType == 12)
                {
                    // With placeholder type 12, the current selection state must be a
                    // ShapeCollection, or this cast throws. Both branches resolve the text the
                    // same way; only the linked flag differs.
                    PresentationSlide l = ((ShapeCollection) document.getViewState().getSelectionState().getCurrent()).getSlide();
                    if (l.isLinkedToMaster())
                    {
                        ai.setLinked(l.isLinkedToMaster());
                        node = tc.getLayer().getRunSet().resolveRun(srcData, tc.getOrCreateModel());
                    }
                    else
                    {
                        node = tc.getLayer().getRunSet().resolveRun(srcData, tc.getOrCreateModel());
                    }
                }
                else
                {
                    node = tc.getLayer().getRunSet().resolveRun(srcData, tc.getOrCreateModel());
                }
                if (node != null)
                {
                    handlers.add(node);
                }
            }
            else
            {
                oid = DoorsUtil.allocateObjectId(dstDoor, 49, sheetIndex,
                        doors, 49, subIndex,
                        268435456);
                // Every child gets an assistant item, text or not, so item positions follow
                // getObjects order. Only non-null child handlers join the text node list.
                if (curSldObj.isComposite())
                {
                    ISolidObject[] children = curSldObj.getObjects();
                    AssistantItem clip;

                    ai.setChildCount(children.length);
                    for (int k = 0; k < children.length; k++)
                    {
                        clip = new AssistantItem();
                        SolidContentInterface cSCI = children[k].getDataByPointer();
                        if (cSCI instanceof TextContent)
                        {
                            TextContent tc1 = (TextContent) cSCI;
                            node = tc1.getLayer().getRunSet().resolveRun(srcData, tc1.getOrCreateModel());
                            clip.setHandler(node);
                        }
                        ai.addChild(clip);
                    }
                    AssistantItem[] clips = ai.getChildren();
                    for (int k = 0; k < clips.length; k++)
                    {
                        Handler2 childNode = clips[k].getHandler();
                        if (childNode != null)
                        {
                            handlers.add(childNode);
                        }
                    }
                }
            }

            int[] root = new int[7];
            // The copy is looked up by the id just allocated. Its column number then becomes that
            // id, matching how the source's column number was passed to allocateObjectId.
            ISolidObject o = (ISolidObject) doors.getObject(49, oid);
            o.setColumnNumber(oid);

            sldObjs[i] = o;

            rootList[0][i][0] = 1;
            root[0] =rootList[0][i][0];
            // Every selected object must be a DoorsObject, or this cast throws.
            rootList[0][i][1] = ((DoorsObject) curSldObj).getDoorsObjectType();
            root[1] =rootList[0][i][1];
            rootList[0][i][2] = ref;
            root[2] =rootList[0][i][2];
            rootList[0][i][3] = 49;
            root[3] =rootList[0][i][3];
            rootList[0][i][4] = oid;
            root[4] =rootList[0][i][4];
            rootList[0][i][5] = subIndex;
            root[5] =rootList[0][i][5];
            rootList[0][i][6] = subIndex;
            root[6] =rootList[0][i][6];

            ai.setPlaceHolderType(curSldObj.getPlaceHolderType());
            ai.setHandler(node);
            ai.setRootInfo(root);
            ca.addItem(ai);
        }
        // Clip data is prepared only in view modes 0, 1, 2 and 5.
        if (viewMode == 2 || viewMode == 1 || viewMode == 0 || viewMode == 5)
        {
            actContext.prepareClipData(ca, sheet, objects, sldObjs, doors);
        }
        ac.getClipboard().setCopyObjectType(ci, sldObjs, 4);
        ShapeUtils.mapObjectCopies(objects, sldObjs);

        dstDoor.getData().getDocumentSource().addCopyEntries(ci, dstDoor.copy(), objects, sldObjs);

        BorderUtil.applyBorders(objects, sldObjs);
        actContext.getUndoEditKit().record(sldObjs, 0, true);
        ci.setRoots(rootList);
        ci.setCut(false);

        // This overrides the clip type set to 2 earlier and the copy type 4 set above.
        if (allowDrawCache != 0)
        {
            ca.setType(5);
            ac.getClipboard().setCopyObjectType(ci, null, 3);
        }

        if (handlers.size() > 0)
        {
            Handler2[] ns = (Handler2[]) handlers.toArray(new Handler2[0]);
            ci.setTextObjectNodes(ns);
            // An offset of -1 leaves the nodes without a range. Only ObjectNode handlers receive
            // the range and display index.
            if (sheet.getTextOffset() != -1)
            {
                for (int i = 0; i < ns.length; i++)
                {
                    if (ns[i] instanceof ObjectNode)
                    {
                        ((ObjectNode) ns[i]).setRange(sheet.getTextOffset(), ref);
                        ((ObjectNode) ns[i]).setDisplayIndex(sheet.getDisplayIndex());
                    }
                }
            }
        }
        ci.setDelayFlag(true);

        // Both permissions are needed to paste. Returning here skips the paste and leaves the
        // anchor from the previous copy unchanged.
        if (!ac.isAllowed(3849, null, null))
            return;

        if (!ac.isAllowed(3847, null, null))
            return;

        // The previous anchor is null after an empty selection. After this paste the first
        // object's position becomes the anchor for the next copy.
        Point2D topLeft = PasteHandler2.anchorPoint;
        PasteHandler2 paste = PasteHandler2.getInstance();
        paste.pasteObjects(ci, document, topLeft, startPoint);


        PasteHandler2.anchorPoint = startPoint;

        if (ac.isPendingPaste())
            ac.finishPaste();
    }
	 
	 // 将版式序号转换为版式类型编码
	 public int mapLayoutType(int layoutType)
	    {
	        // Inputs 0–5 map to themselves. Inputs 6–19 map to (group << 16) | index, with group 1
	        // for 6–7, 2 for 8–11 and 3 for 12–19. For example, 9 gives 2 * 65536 + 1 = 131073,
	        // and 131073 >> 16 = 2 is the value insertSlide passes to getGridKey.
	        if (layoutType == 0)
	            return 0;
	        else if (layoutType == 1)
	            return 1;
	        else if (layoutType == 2)
	            return 2;
	        else if (layoutType == 3)
	            return 3;
	        else if (layoutType == 4)
	            return 4;
	        else if (layoutType == 5)
	            return 5;
	        else if (layoutType == 6)
	            return 65536;
	        else if (layoutType == 7) {
	            return 65537;
	        } else if (layoutType == 8)
	            return 131072;
	        else if (layoutType == 9)
	            return 131073;
	        else if (layoutType == 10)
	            return 131074;
	        else if (layoutType == 11)
	            return 131075;
	        else if (layoutType == 12)
	            return 196608;
	        else if (layoutType == 13)
	            return 196609;
	        else if (layoutType == 14)
	            return 196610;
	        else if (layoutType == 15)
	            return 196611;
	        else if (layoutType == 16)
	            return 196612;
	        else if (layoutType == 17)
	            return 196613;
	        else if (layoutType == 18)
	            return 196614;
	        else if (layoutType == 19)
	            return 196615;
	        else if (layoutType == 99)
	            return layoutType;
	        else if (layoutType >= 100)
	            return layoutType;

	        // Negative values and 20–98 end here.
	        return -1;
	    }
	 
	 /**
	  * The current slide must have at least two placeholder objects. Each beginEdit must come
	  * before findDocumentFromView, because the editor is taken from the object being edited.
	  */
	 public void writeCreationInfo(SlideEditorPanel slideEditor)
	    {
	        if (slideEditor == null)
	            return;

	        // 在前两个占位符中写入标题和创建者
	        ArrayList l = slideEditor.getDocument().getCurrentSlide().getPlaceholderObjects();

	        slideEditor.getViewPanel().beginEdit((ISolidObject) l.get(0));

	        TextEditor tb = SelectionUtil.findDocumentFromView(document.getAppContext());
	        // When no editor is found for the first placeholder, neither line is written.
	        if (tb == null)
	            return;
	        tb.getRoot().applyText(tb, "相册", false);

	        slideEditor.getViewPanel().beginEdit((ISolidObject) l.get(1));
	        tb = SelectionUtil.findDocumentFromView(document.getAppContext());

	        // A null user name is concatenated as the text "null".
	        String l1 = "由 " + this.document.getAppContext().getUser().getUserName() + " 创建";
	        tb.getRoot().applyText(tb, l1, false);

	    }

	 public void exportPages(int type, int pno, File file){

	        GridKey gridKey = null;
	        int style = 107;
	        int mark = -1;
	        if (mark != -1 && ShapeUtil.isSystemType((short) style))
	        {
	            gridKey = this.document.getGridKey(style >> 16);
	        }
	        // With no owner key, the active layout itself must be a GridKey, or this cast throws.
	        if (gridKey == null)
	        {
	            SlideLayout sheet = this.document.getActiveObject2();
	            gridKey = (sheet).getOwnerKey() != null ? (sheet).getOwnerKey() : (GridKey) sheet;
	        }

	        SlideLayout layout = this.document.getLayoutAt(gridKey, (short) style);

	        ArrayList<PresentationSlide> v = new ArrayList<PresentationSlide>();
	        // Every slide is inserted at pno, so each new one lands in front of those inserted
	        // before it.
	        for (int i = 0; i < type; i++)
	        {
	            PresentationSlide sheet =new PresentationSlide();
	            this.document.insertItem(pno, sheet);
	            sheet.setLayoutModel(layout);
	            // Preview mode always applies style 16 instead of the chosen style.
	            if (this.document.getAppContext().isPreviewMode())
	                sheet.applyLayoutWithOptions(pno, 16, true, true);
	            else
	                sheet.applyLayoutWithOptions(pno, style, true, true);
	            if (sheet != null)
	                v.add(sheet);
	        }

	        PresentationSlide[] sheets = v.toArray(new PresentationSlide[v.size()]);

	        if(file != null){
	            this.applyTemplate(file, ApplyScope.Master, false);
	        } else{
	            this.applyToSelection(3, null, false);

	        }

	    }


	 /**
	  * Position 0 inserts one new slide from a layout as a single undoable group. Position 1
	  * duplicates the selected slides, and dirty makes a nested duplicate request do nothing.
	  */
	 private void insertSlide(int position, boolean canShowTemplateDialog, int layoutType)
	    {
		 	if (this.editor.hasEventListener())
	        {
	            this.editor.getEventListener().notifyBefore(this.document, position);
	        }

	        int slideIndex = this.document.getSlideCount() + 1;

	        int pageIndex = this.document.getSlideCount();
	        int[] rows = this.document.getSelectedSlides();
	        // The selected rows are read before deselecting, so the insert edit can restore the
	        // earlier selection on undo.
	        this.document.getActionContext().deSelectAll();
	        this.document.getActionContext().stopAll();

	        // A chart being edited in mode 1 is finished first, so its changes are committed
	        // before the slide list changes.
	        if (this.editor.getChartEditor() != null && this.editor.getChartEditor().getEditingMode() == 1)
	        {
	            if (this.editor.getChartEditor().hasPendingChanges() || this.editor.getChartEditor().isEditing())
	            {
	                this.editor.getChartEditor().finishEdit();
	            }
	        }
	        int total = this.document.getSlideTotal();
	        int target = 0;
	        if (position == 0)
	        {
	            int style;
	            if (total == 0)
	            {
	                if (layoutType == -1)
	                {
	                    LayoutMarker linkmodel = this.document.findMarkerIn(this.document.getActiveObject2().getIndex());
	                    // An empty deck takes the layout type of the active layout's marker, or
	                    // 101 when there is none.
	                    style = (linkmodel != null ? linkmodel.getLayoutType() : 101);
	                }
	                else
	                {
	                    style = layoutType;
	                }
	                target = 0;
	            }
	            else
	            {
	                if (layoutType == -1)
	                {
	                    PresentationSlide sheet2 = this.document.getSlideAt(pageIndex);
	                    if (sheet2.isCustom())
	                        style = 102;
	                    else
	                        style = sheet2.getLayoutCode();
	                }
	                else
	                {
	                    style = layoutType;
	                }
	                target = nextSlideIndex();
	            }

	            if (this.document.getMode() == 0)
	            {
	                if (this.editor.getViewMode() == 0)
	                {
	                    if (this.editor.getSavedPosition() == -1 && this.editor.hasSavedPosition())
	                    {
	                        target = 0;
	                    }
	                }
	                else if (this.editor.getViewMode() == 1)
	                {
	                    if (total > 0 && this.editor.getEditorView().getEditor() == null)
	                    {
	                        // When the caret is at the start of the line for slide slideIndex - 1
	                        // and that record spans more than one position, the slide goes at
	                        // slideIndex - 1.
	                        long i = this.editor.getEditorView().getCaretState().getPosition();
	                        TextDocument mt = this.document.getDocumentModel();
	                        boolean b = (mt.getRecordAt(i).getSpanLength(mt) > 1)
	                                && i == EditorHelper.getLineStart(slideIndex - 1, mt);
	                        if (b)
	                        {
	                            target = slideIndex - 1;
	                        }
	                    }
	                }

	            }

	            GridKey gridKey = null;
	            // For a system style, the grid key comes from the high 16 bits. For example, style
	            // 131073 selects grid key 2.
	            if (layoutType != -1 && ShapeUtil.isSystemType((short) style))
	            {
	                gridKey = this.document.getGridKey(style >> 16);
	            }
	            if (gridKey == null)
	            {
	                SlideLayout active = this.document.getActiveObject2();
	                gridKey = active.getOwnerKey() != null ? active.getOwnerKey() : (GridKey) active;
	            }
	            UndoGroup edit = new UndoGroup();
	            // Order and totals are captured before a layout may be created, so
	            // LayoutCreateEdit can restore them.
	            int[] masterOrder = this.document.getMasterOrder();
	            int[] layoutOrder = this.document.getLayoutOrder();
	            int masterTotal = this.document.getMasterTotal();
	            int layoutTotal = this.document.getLayoutTotal();
	            SlideLayout layout = this.document.getLayoutAt(gridKey, (short) style);
	            // When the style has no layout, a default, uncustomized key or one with no layout
	            // ids gets a newly created layout. A key with several ids and a style other than
	            // 101 tries 99 for 102, then the layout after the marker, staying on the marker at
	            // the end. Otherwise the first id is used. style always follows the chosen layout.
	            if (layout == null)
	            {
	                int[] layoutIds = gridKey.getLayoutIds();
	                if (!gridKey.isCustomized() && gridKey.isDefault() || layoutIds == null || layoutIds.length <= 0)
	                {
	                    layout = LayoutFactory.createLayout(gridKey, (short) style);
	                    edit.add(new LayoutCreateEdit(this.document, layout, masterOrder, layoutOrder, masterTotal, layoutTotal));
	                }
	                else if (layoutIds.length != 1 && style != 101)
	                {
	                    if (style == 102 && (layout = LayoutFactory.createLayout(gridKey, 99)) != null)
	                    {
	                        style = 99;
	                    }
	                    else
	                    {
	                        SlideLayout marker = this.document.findMarkerIn(gridKey.getIndex());
	                        if (marker == null)
	                        {
	                            layout = this.document.getLayoutById(layoutIds[0]);
	                            style = layout.getLayoutType();
	                        }
	                        else
	                        {
	                            int next = gridKey.indexOfLayout(marker) + 1;
	                            if (next < layoutIds.length)
	                            {
	                                layout = this.document.getLayoutById(layoutIds[next]);
	                                style = layout.getLayoutType();
	                            }
	                            else
	                            {
	                                layout = marker;
	                                style = layout.getLayoutType();
	                            }
	                        }
	                    }
	                }
	                else
	                {
	                    layout = this.document.getLayoutById(layoutIds[0]);
	                    style = layout.getLayoutType();
	                }
	            }

	            PresentationSlide slide = new PresentationSlide();
	            edit.add(new SlideInsertEdit(this.document, new PresentationSlide[] { slide }, pageIndex, rows));
	            this.document.insertItem(target, slide);
	            slide.setLayoutModel(layout);
	            EditRecorder recorder = this.document.getViewState().getEditRecorder();
	            // Changes made while the layout is applied are captured in their own group and
	            // added to the insert edit.
	            recorder.beginRecord(2);
	            if (this.document.getAppContext().isPreviewMode())
	                slide.applyLayoutWithOptions(target, 16, true, true);
	            else
	                slide.applyLayoutWithOptions(target, style, true, true);
	            UndoGroup layoutEdit = recorder.endRecord(2);
	            layoutEdit.end();
	            edit.add(layoutEdit);
	            this.document.setCurrentIndex(target);
	            this.document.setSelection(null);
	            if (this.document.getMode() == 9)
	            {
	                new ShapeCollection().initSlide(this.document, slide);
	            }
	            // 重新布局期间暂停记录
	            recorder.setSuspended(1, true);
	            this.document.relayout();
	            recorder.setSuspended(1, false);
	            SlideEvent event = new SlideEvent(this.document, 103);
	            this.document.fireSlideEvent(event);
	            // The selection covers the new slide and the next one, or the previous one when
	            // the new slide is last. For example, with 5 slides and target 4 the pair is {4,
	            // 3}.
	            edit.add(new SlideSelectEdit(this.document, new int[] { target, target == this.document.getSlideTotal() - 1 ? target - 1 : target + 1 }, false));
	            edit.add(new SlideCurrentEdit(this.document, target, false));
	            edit.end();
	            this.document.fireUndoableEditUpdate(edit, "新幻灯片");
	            if (canShowTemplateDialog && this.editor.getApp().getOptions().isShowTemplateDialog() && this.document.getMode() != 9)
	            {
	                this.editor.getApp().actionStates.setState(512, true);
	            }
	        }
	        else if (position == 1 && !dirty)
	        {
	            dirty = true;

	            this.document.getActionContext().stopAll();
	            rows = this.document.getSelectedSlides();
	            int selectCount = rows != null ? rows.length : 0;
	            // At least one slide must be selected. Sorting makes the last element the highest
	            // index, and the copies are placed after it.
	            Arrays.sort(rows);
	            PresentationSlide[] sheets = new PresentationSlide[selectCount];
	            for (int i = 0; i < selectCount; i++)
	            {
	                sheets[i] = this.document.getSlideAt(rows[i]);
	            }
	            int mode = this.document.getViewState().getMode();
	            int sIndex = rows[selectCount - 1];

	            // In mode 1 the caret then runs from the end of the last original slide to the end
	            // of the copies.
	            long start = 0;
	            if (sIndex >= 0)
	            {
	                long[] range = new long[2];
	                TextFormatUtils.findRunBounds(this.document.getDocumentModel(), sIndex, range);
	                start = range[1];
	            }

	            target = insertSlideCopies(sIndex, sheets, false);

	            TextEditor docEditor = this.document.getViewState().getTextEditor();
	            docEditor.clearEdit();
	            if (mode == 1)
	            {
	                long[] range = new long[2];
	                TextFormatUtils.findRunBounds(this.document.getDocumentModel(), target, range);
	                TextCaret caret = docEditor.getCaret();
	                if (caret != null)
	                {
	                    caret.setStart(start);
	                    caret.setEnd(range[1]);
	                }
	                docEditor.refresh();
	            }
	            dirty = false;
	        }

	        if (this.editor != null && this.editor.getMediator() != null)
	        {
	            this.editor.getMediator().resetCursor();
	        }

	        int viewMode = this.editor.getViewMode();
	        if (viewMode == 3)
	        {
	            TextEditor te = TextFormatUtils.getTextEditor(document);
	            PresentationSlide sl = this.document.getCurrentSlide();
	            PresentationSlide sheet2 = this.document.getSlideAt(pageIndex);
	            TextDocument mt = te.getDocumentModel();
	            // A linked slide other than the current one, whose note is a single position long,
	            // gets the placeholder note text.
	            if (sheet2 != null && sheet2 != sl && sheet2.isLinkedToMaster())
	            {
	                RowSpanElement sp = sheet2.getNote();
	                if (sp.getSpanLength(mt) == 1)
	                {
	                    long i = sp.getStartPosition(mt);
	                    WpDocument wpd = (WpDocument) mt;
	                    wpd.insertNote(i, "单击此处添加备注", mt.getAttributeAt(i));
	                }
	            }
	            EditorHelper.updateEditorSize(te, sl.getNote());

	            long newPos = sl.getNote().getStartPosition(te.getDocumentModel());

	            // The length is end minus start minus one, so the note's last character stays. For
	            // example, a note spanning 10 to 25 loses 14 characters from 10, leaving the one
	            // at 24.
	            if (sl.isLinkedToMaster())
	            {
	                // 删除新幻灯片中的备注内容
	                te.removeRange(newPos, sl.getNote().getEndPosition(te.getDocumentModel()) - newPos - 1);
	                te.clearEdit();
	            }

	            te.getCaret().setStart(newPos);
	        }
	        else if (this.document.getMode() == 0)
	        {
	            EditorHelper.updateEditorSize(this.document.getViewState().getMainEditor(), this.document.getCurrentSlide().getNote());
	        }

	        // This runs only when the deck was empty before the insert. The view mode is reapplied
	        // even if it was not switched to 11.
	        if (total == 0)
	        {
	            if (viewMode == 0 && this.document.getSlideTotal() > 0)//仅在最开始插入时起作用
	            {
	                viewMode = 11;
	                ShapeToolbarState ss = new ShapeToolbarState(this.editor.getMediator());
	                this.editor.getApp().getSelection().setSelectedObject(new int[] { 0x4000 }, ss);
	            }
	            this.editor.getEditorContext().setViewMode(viewMode);
	        }

	        // Inserting a new slide syncs from slideIndex, the old count plus one. Duplicating
	        // clears instead.
	        if (position == 0)
	        {
	            SlideDao.syncSlides(this.editor.getApp(), slideIndex);
	        }
	        else
	        {
	            SlideDao.clearSlides(this.editor.getApp());
	        }
	    }
	 
	 /**
	  * Returns one past the highest selected index, or the count plus one with no selection. For
	  * example, a selection {3, 1} gives 4. A non-null selection must not be empty.
	  */
	 private int nextSlideIndex() {
		
	     int index = 0;
	     int[] rows = this.document.getSelectedSlides();
	     
	     if(rows != null) {
	    	 Arrays.sort(rows);
	    	 index = rows[rows.length -1] + 1;
	     } else {
	    	 index = this.document.getSlideCount() + 1;
	     }
	     
	     return index;
	   }
}
