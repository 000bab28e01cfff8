package app.slide.view;

import app.chart.data.ChartObject;
import app.common.Picture;
import app.format2.TableSpec;
import app.chart.style.ChartElement;
import app.chart.style.PlaySettings;
import app.data.history.SlideDao;
import app.doc.util.TextEditor;
import app.media.MediaInserter;
import app.media.MediaObject2;
import app.listformat.ListFormatUtil;
import app.shape.attr.ShapeAttributes;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeStateEdit;
import app.shape.edit.ShapeTransforms;
import app.shape.edit.SnapGuide;
import app.command2.AnimationEdit;
import app.command2.ObjectTypeAction;
import app.command2.PropertyChangeAction;
import app.command2.ShapeApplyCommand;
import app.imagecache.ChartSheet;
import app.slide.model.DocumentModel;
import app.slide.model.ShapeSnapshot;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.sheet.edit5.AttrApplier;
import app.slide.support.TableLayoutUtil;
import app.table.model.edit.AttrLibEdit;
import app.table.model.style.TableStyleApplier;
import app.tools.FlagUtil;
import app.shape.draw.ShapeUtil;
import calendar.dialog.InsertTableDialog;
import app.editor.input.StyleDefaults;
import app.ui.text.EditableTextDocument;
import sheet.edit.CompoundEdit;
import app.view.FormatView;
import app.view.layout.event.DropEvent;
import app.view.text.model.TextDocument;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ChartUtils;
import game.commonkit.LineAttributes;
import game.commonkit.ReflectUtil;
import game.commonkit.TextAttributes;
import emo.commonkit.image.ImageUtils;
import emo.doors.SharedAttributes;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.IExternalSheet;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;

/**
 * Editor-side operations on a slide. insertIntoPlaceholder turns a placeholder shape into a
 * picture, sound or movie, table or chart. Each conversion is collected into one CompoundEdit, so
 * a single undo reverts the whole conversion.
 */
public final class SlideEditor {

    private SlideEditorPanel editor;
    private DocumentModel document;

    // 向占位符中插入图片、影音、表格或图表
    public void insertIntoPlaceholder(ISolidObject object, int oType, Object data) {
        ShapeController controller = document.getShapeController();
        FormatView editorView = AttrStyleApplier.getSheetFor(object);
        int oldOType = object.getObjectType();
        // The snap guide is only suspended here and is never resumed in this method.
        if (PlaySettings.isEnabled()) {
            SnapGuide.getOrCreateInstance(true).setSuspended(true);
        }
        AppContext2 mainCtrl = document.getAppContext();
        // The final else is the picture branch. It acts only when the placeholder type is 22 or
        // oType is 131073, and only if the object has no content. Otherwise the call does nothing.
        if (oldOType != 0 && oType != 131073) {
            if (oldOType != 5 && oldOType != 6 && oType != 131074) {
                if (oldOType != 13 && oType != 65537) {
                    // 插入图表
                    if (oldOType == 14 || oType == 65538) {
                        if (oldOType == 14) {
                            if (object.getPlaceHolderType() == 25) {
                                // This block repeats in every branch. It clears the style cache,
                                // then clears state flag 288 together with the controller's format
                                // painter mode so the two stay in step.
                                StyleDefaults.setCache(null);
                                if (mainCtrl.getState().hasFlag(288)) {
                                    mainCtrl.getState().setFlag(288, false);
                                    controller.setFormatPainterMode(0);
                                }
                                ShapeUtil.refreshSelectionFlag(mainCtrl);

                                CompoundEdit pagaEdit = new CompoundEdit();
                                // The compound edit is attached to the current edit before
                                // anything is added. It must get end() and submitEdit() once all
                                // parts are in.
                                document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                                controller.stopAll();

                                ISolidObject[] objects = {object};
                                // States 0 and 2 are recorded before the shape is changed, so undo
                                // can restore them.
                                pagaEdit.add(new ShapeStateEdit(controller, objects, 0));
                                pagaEdit.add(new ShapeStateEdit(controller, objects, 2));

                                // The extra undo edit is created only for shapes whose shape type
                                // is not 1.
                                if (object.getShapeType() != 1) {
                                    pagaEdit.add(document.getShapeController().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                                }
                                pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                                pagaEdit.add(new PropertyChangeAction(object));
                                // Placeholder 25 must carry a ChartSheet as its data; any other
                                // data throws on this cast.
                                ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                                int datatype = cellObjectSheet.getKind();
                                // For a kind 10 sheet, the old kind, data pointer and index are
                                // recorded first, and only then is the sheet detached and switched
                                // to kind 14. Reversing these steps would lose the undo values.
                                if (datatype == 10) {
                                    pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getKind(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                    pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                    cellObjectSheet.attach(cellObjectSheet.getOwner(), null);
                                    cellObjectSheet.setKind(14);
                                }
                                // The source snapshot is taken as type 36 before the data and type
                                // change, and the target snapshot after. ShapeApplyCommand replays
                                // the step between them, so both captures must keep this order.
                                ShapeSnapshot src = new ShapeSnapshot(36).capture(object);
                                object.setDataByPointer(null);
                                object.setObjectType(14);
                                object.setViewRotateAngle(0.0F);
                                ShapeSnapshot dst = new ShapeSnapshot(14).capture(object);
                                pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                                pagaEdit.add(new ShapeApplyCommand().newToggleCommand(document));

                                // The class is created by name at run time with the active sheet,
                                // 10, 6 and the zoom scale. The result must implement
                                // IExternalSheet or this cast fails.
                                IExternalSheet ext = (IExternalSheet) ReflectUtil.newInstanceWithArgs("g.a4.f.j",
                                        editor.getApp().getActiveDoc().getActiveSheet(), 10, 6,
                                        ((EditMediator) controller).getZoomScale());
                                ISolidObject chartObj = ChartUtils.createChartWithData(ext.getCell());
                                chartObj.setState((byte) 1);

                                ext.setPageCount(chartObj.getObjectID());
                                // Columns and rows cover the shape size plus one, then truncate.
                                // For example, width 300 with cell width 64 gives 4.69 + 1 = 5.69,
                                // which becomes 5 columns.
                                int col = (int) (object.getWidth() / ext.getCell().getCellWidth() + 1.0F);
                                ext.setRowCount((int) (object.getHeight() / ext.getCell().getCellHeight() + 1.0F));
                                ext.setColumnCount(col);
                                object.setDataByPointer(ext);
                                AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                                object.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
                                pagaEdit.add(new ObjectTypeAction(object, 14));

                                pagaEdit.end();
                                document.submitEdit(pagaEdit, "\u63d2\u5165\u56fe\u8868", true);
                                DropEvent event = new DropEvent(document.getSlideDocument(), 203, object);
                                document.postEvent(event);
                                int currentPage = document.getCurrentPage();
                                int count = document.getSelectionCount();
                                if (currentPage == 0 && count == 0) {
                                    editor.getEditorView().repaint();
                                }
                            } else {
                                insertChart(object, controller);
                            }
                        } else if (oType == 65538 && object.getPlaceHolderType() == 25) {
                            // A null result ends the call before any edit is created or attached,
                            // so nothing is left open.
                            ChartObject chartObject = ChartUtils.editChart(document.getDocument(), null);
                            if (chartObject == null) {
                                return;
                            }

                            CompoundEdit pagaEdit = new CompoundEdit();
                            document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                            controller.stopAll();

                            StyleDefaults.setCache(null);
                            if (mainCtrl.getState().hasFlag(288)) {
                                mainCtrl.getState().setFlag(288, false);
                                controller.setFormatPainterMode(0);
                            }

                            ShapeUtil.refreshSelectionFlag(mainCtrl);

                            ISolidObject[] objects = {object};
                            pagaEdit.add(new ShapeStateEdit(controller, objects, 0));
                            pagaEdit.add(new ShapeStateEdit(controller, objects, 2));

                            if (object.getShapeType() != 1) {
                                pagaEdit.add(document.getShapeController().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                            }
                            pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                            pagaEdit.add(new PropertyChangeAction(object));

                            // This style application is passed pagaEdit and is therefore undoable.
                            // The later call at the type change passes null and is not recorded on
                            // its own.
                            AttrStyleApplier.applyStyleToObject(((SheetModel) object.getParent()).getParam(), object,
                                    object.getShapeStyleType(), -1, pagaEdit);
                            ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                            int datatype = cellObjectSheet.getKind();
                            if (datatype == 10) {
                                pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getKind(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                cellObjectSheet.attach(cellObjectSheet.getOwner(), null);
                                cellObjectSheet.setKind(14);
                            }
                            ShapeSnapshot src = new ShapeSnapshot(36).capture(object);
                            object.setDataByPointer(null);
                            // The object becomes type 3 holding the chart, and the chart is
                            // pointed back at the object. Both links are needed.
                            object.setObjectType(3);
                            object.setViewRotateAngle(0.0F);
                            object.setDataByPointer(chartObject);
                            chartObject.setSolidObject(object);
                            AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                            object.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
                            // Shadow, reflection, shine line style and border width are all set to
                            // 0 after the style is applied, so the target snapshot captures them
                            // at 0.
                            object.setShadowAttLib(ListFormatUtil.setListAlignment(object.getShareAttLib(), object.getShadowAttRow(), object.getShadowAttLib(), 0));
                            object.setReflectAttLib(ShapeAttributes.setGroupId(object.getShareAttLib(), object.getReflectAttRow(), object.getReflectAttLib(), 0));
                            object.setShineAttLib(ShapeAttributes.setLineStyle(object.getShareAttLib(), object.getShineAttRow(), object.getShineAttLib(), 0));
                            // This reads the shine lib already changed on the line above, so both
                            // shine settings are kept.
                            object.setShineAttLib(ShapeAttributes.setBorderWidth(object.getShareAttLib(), object.getShineAttRow(), object.getShineAttLib(), 0));
                            ShapeSnapshot dst = new ShapeSnapshot(3).capture(object);
                            pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                            pagaEdit.add(new ShapeApplyCommand().newToggleCommand(document));

                            pagaEdit.end();
                            document.submitEdit(pagaEdit, "\u63d2\u5165\u56fe\u8868", true);
                            // Only an object that was type 7 is re-synchronized and put back into
                            // editing.
                            if (oldOType == 7) {
                                controller.synchronizeState(object);
                                controller.getView().beginEdit(object, false);
                            }

                            DropEvent event = new DropEvent(document.getSlideDocument(), 203, object);
                            document.postEvent(event);
                            int currentPage = document.getCurrentPage();
                            int count = document.getSelectionCount();
                            if (currentPage == 0 && count == 0) {
                                editor.getEditorView().repaint();
                            }
                        }
                    }
                } else {
                    // 插入表格
                    controller.select(object, true, false);

                    // A table is built only into an empty placeholder of type 21 or 25. An empty
                    // type 20 gets a chart instead. Anything else just starts text editing.
                    if (object.getPlaceHolderType() == 21 && !object.hasContent()
                            || object.getPlaceHolderType() == 25 && !object.hasContent()) {
                        TableSpec spec = null;
                        boolean flag = false;
                        // Integer[] data is read as {columns, rows}, while TableSpec takes (rows,
                        // columns). Arrays shorter than 2 fall back to the dialog.
                        if (data != null && data instanceof Integer[]) {
                            Integer[] sizes = (Integer[]) data;
                            if (sizes.length >= 2) {
                                int col = sizes[0];
                                int rows = sizes[1];
                                spec = new TableSpec(rows, col);
                                flag = true;
                            }
                        }
                        if (!flag) {
                            // The dialog starts from 2 rows by 5 columns and works on this spec.
                            // Its result is read back from spec below.
                            spec = new TableSpec(2, 5);
                            flag = new InsertTableDialog(editor.getApp().getMainFrame(), true, "\u63d2\u5165\u8868\u683c", spec).isApplied();
                        }
                        if (!flag) {
                            controller.synchronizeState(controller.getSelectedObjects());
                            return;
                        }

                        StyleDefaults.setCache(null);
                        if (mainCtrl.getState().hasFlag(288)) {
                            mainCtrl.getState().setFlag(288, false);
                            controller.setFormatPainterMode(0);
                        }

                        ShapeUtil.refreshSelectionFlag(mainCtrl);

                        CompoundEdit pagaEdit = new CompoundEdit();
                        document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                        ISolidObject[] objects = {object};
                        pagaEdit.add(new ShapeStateEdit(controller, objects, 0));
                        pagaEdit.add(new ShapeStateEdit(controller, objects, 2));

                        if (object.getShapeType() != 1) {
                            pagaEdit.add(document.getShapeController().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                        }
                        // Placeholder 25 is first turned into a free table of type 13. Any
                        // vertical or horizontal flip is undone through recorded edits before the
                        // object is deleted and retyped.
                        if (object.getPlaceHolderType() == 25) {
                            controller.stopAll();
                            if (object.isVerticalFlip()) {
                                pagaEdit.add(ShapeTransforms.flipVertical(controller, new ISolidObject[]{object}));
                            }
                            if (object.isHorizontalFlip()) {
                                pagaEdit.add(ShapeTransforms.flipHorizontal(controller, new ISolidObject[]{object}));
                            }
                            pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                            pagaEdit.add(new PropertyChangeAction(object));
                            ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                            int datatype = cellObjectSheet.getKind();
                            if (datatype == 10) {
                                pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getKind(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                cellObjectSheet.attach(cellObjectSheet.getOwner(), null);
                                cellObjectSheet.setKind(14);
                            }
                            ShapeSnapshot src = new ShapeSnapshot(36).capture(object);
                            object.setDataByPointer(null);
                            object.setObjectType(13);
                            SharedAttributes shareAttLib = object.getShareAttLib();
                            int textAttRow = object.getTextAttRow();
                            AttrApplier.checkTextAttLib(object.getTextAttLib());
                            // The table text attribute lib is derived from the current text lib,
                            // after that lib has been checked.
                            int tableTextAttLib = AttrApplier.makeTableTextAttLib(shareAttLib, textAttRow, object.getTextAttLib());
                            // 设置自由表格
                            object.setPGFreeTable(true);
                            object.setTextAttLib(tableTextAttLib);
                            object.setViewRotateAngle(0.0F);
                            ShapeSnapshot dst = new ShapeSnapshot(13).capture(object);
                            pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                            pagaEdit.add(new ShapeApplyCommand().newToggleCommand(document));
                            DropEvent event = new DropEvent(object.getParent(), 203, object);
                            document.postEvent(event);
                            int currentPage = document.getCurrentPage();
                            int count = document.getSelectionCount();
                            if (currentPage == 0 && count == 0) {
                                editor.getEditorView().repaint();
                            }
                        } else {
                            // Other placeholders only record their bounds before the table is
                            // built.
                            pagaEdit.add(new ObjectBoundsAction(controller, new ISolidObject[]{object}));
                        }

                        int rows = spec.getRows();
                        int columns = spec.getColumns();
                        // A spec with zero or negative rows or columns inserts nothing.
                        if (rows <= 0 || columns <= 0) {
                            return;
                        }
                        SharedAttributes shareAttLib = object.getShareAttLib();
                        int textAttRow = object.getTextAttRow();
                        int textAttLib = object.getTextAttLib();
                        // If the text option flag is set, it is cleared to 0 before the table is
                        // built.
                        if (FlagUtil.isSet(TextAttributes.getTextOption(shareAttLib, textAttRow, textAttLib))) {
                            object.setTextAttLib(TextAttributes.setTextOption(shareAttLib, textAttRow, textAttLib, 0));
                        }
                        // The size is read before the type switch and becomes the table's width
                        // and height.
                        float width = object.getWidth();
                        float height = object.getHeight();
                        // 先以文本框进入编辑, 在其中建表
                        object.setObjectType(7);
                        TableStyleApplier.apply(editorView, object, 543, null);
                        document.getShapeController().select(object, true);
                        Object oldData = null;
                        long oldOffset = -1L;
                        Object oldResult = null;
                        document.getShapeController().getView().beginEdit(object);
                        TextEditor textEditor = (TextEditor) document.getShapeController().getView().getEditor();
                        TextDocument textDoc = textEditor.getTextDocument();
                        long caret = textEditor.getCaretPosition();
                        textEditor.beginChange();
                        // Property 11 stays true only while the table is inserted and is reset
                        // after endChange. The two calls must stay paired.
                        textDoc.setProperty(11, true);
                        int styleIndex = document.getStyleTable().findOrAddStyle("TABLE:", null, -1, 0, 0);
                        // Fill, shadow and reflect libs are recorded before insertTable so undo
                        // gets their values from before the insert.
                        pagaEdit.add(new AttrLibEdit(object,
                                new int[]{object.getFillAttLib(), object.getShadowAttLib(), object.getReflectAttLib()}));
                        textEditor.getActionManager().getTableActions()
                                .insertTable(object, caret, textDoc, rows, columns, width, height, styleIndex,
                                        object.getParent().getContentWidth(), object.getParent().getContentHeight());
                        ((EditableTextDocument) textDoc).remove(textDoc.getParagraphEnd(caret) - 1L, 1L);
                        TableLayoutUtil.layoutTable(object.getCellObjectSheet(), object);
                        textEditor.endChange();
                        // The caret returns to the position read before the table was inserted.
                        textEditor.getCaret().setPosition(caret);
                        textEditor.refreshView();
                        textDoc.setProperty(11, false);
                        object.setObjectType(13);
                        ObjectTypeAction typeAction = new ObjectTypeAction(object, 13);
                        // Bounds are recorded after layout so the final size is kept. The type
                        // action for 13 is added last.
                        pagaEdit.add(new ObjectBoundsAction(document.getShapeController(), new ISolidObject[]{object}));
                        pagaEdit.add(typeAction);
                        pagaEdit.end();
                        document.submitEdit(pagaEdit, "\u63d2\u5165\u8868\u683c", true);
                        // The UI state refresh and change event are skipped in view mode.
                        if (!editor.isViewMode()) {
                            mainCtrl.uiState.update();
                            mainCtrl.getActionManager().fireChange(8388608);
                        }
                    } else if (object.getPlaceHolderType() == 20 && !object.hasContent()) {
                        insertChart(object, controller);
                    } else {
                        controller.getView().beginEdit();
                    }
                }
            } else {
                // 插入声音或影片
                if (!mainCtrl.isReady()) {
                    return;
                }
                // The old data pointer is read before any change and is passed to the final
                // ObjectTypeAction for undo.
                int oldData = object.getDataPointer();
                // Only an empty type 24 placeholder, or an oType of 131074, takes media. Any other
                // object is left unchanged.
                if (object.getPlaceHolderType() == 24 && !object.hasContent() || oType == 131074) {
                    String path = null;
                    if (data != null) {
                        if (data instanceof String[]) {
                            // Only the first path of a String[] is used.
                            path = ((String[]) data)[0];
                        } else if (data instanceof String) {
                            path = (String) data;
                        }
                    }
                    if (path == null) {
                        int os = UIConstants.OS;
                        path = ImageUtils.chooseMediaFileInDialog(editor.getApp(), 2);
                    }
                    boolean fromGraph = false;
                    if (path != null) {
                        String mediaPath = MediaInserter.copyMediaToCache(path);
                        StyleDefaults.setCache(null);
                        if (mainCtrl.getState().hasFlag(288)) {
                            mainCtrl.getState().setFlag(288, false);
                            controller.setFormatPainterMode(0);
                        }

                        ShapeUtil.refreshSelectionFlag(mainCtrl);

                        // On OS 1 an unplayable file is refused. Files ending in .rm or .dat are
                        // refused whatever their case.
                        if (UIConstants.OS == 1 && !MediaInserter.isPlayableFile(mediaPath)) {
                            MessageBox.show("w10406");
                            return;
                        }
                        if (mediaPath != null && (mediaPath.toLowerCase().endsWith(".rm")
                                || mediaPath.toLowerCase().endsWith(".dat"))) {
                            MessageBox.show("c10387");
                            return;
                        }
                        try {
                            // Media types 127 and 0 are refused, with a different message when the
                            // object was type 5.
                            if (MediaInserter.getMediaType(mediaPath) == 127 || MediaInserter.getMediaType(mediaPath) == 0) {
                                if (oldOType == 5) {
                                    MessageBox.show("c10386");
                                    return;
                                }
                                MessageBox.show("c10387");
                                return;
                            }

                            editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            MediaObject2 mediaObj = new MediaObject2(mediaPath, true, true);
                            editor.setCursor(Cursor.getDefaultCursor());
                            // Type 1 media continues only once its image is ready. Types 2, 3 and
                            // 4 count as dynamic and give object type 5; all others give type 6.
                            if (MediaInserter.getMediaType(mediaPath) != 1 || mediaObj.imageReady) {
                                boolean isDynamic = MediaInserter.getMediaType(mediaPath) == 2
                                        || MediaInserter.getMediaType(mediaPath) == 3
                                        || MediaInserter.getMediaType(mediaPath) == 4;

                                CompoundEdit pagaEdit = new CompoundEdit();
                                document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                                ISolidObject[] objects = {object};
                                pagaEdit.add(new ShapeStateEdit(controller, objects, 0));
                                pagaEdit.add(new ShapeStateEdit(controller, objects, 2));

                                if (object.getShapeType() != 1) {
                                    pagaEdit.add(document.getShapeController().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                                }

                                DropEvent event = new DropEvent(object.getParent(), 203, object);
                                document.postEvent(event);

                                // Converting placeholder 25 sets fromGraph, so the final
                                // ObjectTypeAction uses 36 as the old type, matching the type 36
                                // source snapshot.
                                if (object.getPlaceHolderType() == 25) {
                                    fromGraph = true;
                                    controller.stopAll();
                                    IBaseShape shape = object.getShapeByPointer();
                                    if (shape != null && shape.isVerticalFlip()) {
                                        pagaEdit.add(ShapeTransforms.flipVertical(controller, new ISolidObject[]{object}));
                                    }
                                    pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                                    pagaEdit.add(new PropertyChangeAction(object));
                                    ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                                    int datatype = cellObjectSheet.getKind();
                                    if (datatype == 10) {
                                        pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getKind(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                        pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                        cellObjectSheet.attach(cellObjectSheet.getOwner(), null);
                                        cellObjectSheet.setKind(14);
                                    }
                                    ShapeSnapshot src = new ShapeSnapshot(36).capture(object);
                                    object.setDataByPointer(null);
                                    object.setObjectType(isDynamic ? 5 : 6);
                                    object.setViewRotateAngle(0.0F);
                                    ShapeSnapshot dst = new ShapeSnapshot(isDynamic ? 5 : 6).capture(object);
                                    pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                                    pagaEdit.add(new ShapeApplyCommand().newToggleCommand(document));

                                    int currentPage = document.getCurrentPage();
                                    int count = document.getSelectionCount();
                                    if (currentPage == 0 && count == 0) {
                                        editor.getEditorView().repaint();
                                    }
                                }

                                mediaObj.setOwnerDocument(document.getDocument());
                                mediaObj.setSourcePath(mediaPath);
                                mediaObj.pendingLoad = true;
                                mediaObj.setSolidObject(object);
                                AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                                boolean addListener = false;
                                if (isDynamic) {
                                    ISolidObject control = (ISolidObject) mediaObj.getSolidObject();
                                    pagaEdit.add(new ShapeStateEdit(document.getShapeController(), new ISolidObject[]{control}, 10, true));
                                    if (MediaInserter.getMediaType(mediaPath) == 2 || MediaInserter.getMediaType(mediaPath) == 4) {
                                        SlideView activeView = document.getEditContext().getActiveView();
                                        if (activeView != null) {
                                            // The media size is divided by the view scales to get
                                            // model units. For example, a width of 320 at scale 2
                                            // gives w = 160.
                                            double xS = activeView.getViewScale2();
                                            double yS = activeView.getZoomScale2();
                                            double w = mediaObj.getBounds().getWidth() / xS;
                                            double h = mediaObj.getBounds().getHeight() / yS;
                                            // 居中放置并四周各留 3 的边距
                                            Rectangle2D rect = new Rectangle2D.Double(object.getX()
                                                    + object.getWidth() / 2.0F - w / 2.0 - 3.0,
                                                    object.getY() + object.getHeight() / 2.0F - h / 2.0 - 3.0,
                                                    w + 6.0, h + 6.0);
                                            control.setBounds((float) rect.getX(), (float) rect.getY(),
                                                    (float) rect.getWidth(), (float) rect.getHeight());
                                        }
                                    }

                                    control.setDataByPointer(mediaObj);
                                    document.getShapeController().select(control, true, false);

                                    if (MediaInserter.getMediaType(mediaPath) == 2 || MediaInserter.getMediaType(mediaPath) == 4) {
                                        AnimationEffect effect = new AnimationEffect(document.getSlideDocument().getSheet());
                                        effect.setEffectTypeAndId(4, 0);
                                        effect.setFlagBits16384(control.getObjectID());

                                        AnimationItemList animationList = document.getSlideDocument().getAnimationList();
                                        // Answering 0 puts a direction 2 effect into the scheme,
                                        // with the scheme range recorded before and after. Any
                                        // other answer adds a direction 0 effect to the list,
                                        // ordered by the control's object ID.
                                        if (MessageBox.show("q50388") == 0) {
                                            AnimationScheme animationScheme = animationList.getScheme();
                                            AnimationEdit effectEdit = new AnimationEdit(animationList, document, 1);
                                            effectEdit.recordBefore(animationScheme.getStart(), animationScheme.getEnd());
                                            effect.setDirection(2);
                                            animationScheme.putEffect(control.getObjectID(), effect);
                                            effectEdit.recordAfter(animationScheme.getStart(), animationScheme.getEnd());
                                            pagaEdit.add(effectEdit);
                                        } else {
                                            effect.setDirection(0);
                                            effect.setOrder(control.getObjectID());
                                            pagaEdit.add(animationList.addEffect(control.getObjectID(), effect));
                                        }
                                    }

                                    DropEvent event1 = new DropEvent(document.getSlideDocument(), 200, control);
                                    document.postEvent(event1);

                                    document.getShapeController().synchronizeState(control);
                                    ChartElement elementAni = new ChartElement(control.getCellObjectSheet(), 0);
                                    ChartElement elementVideo = new ChartElement(control.getCellObjectSheet(), 1);

                                    // The control gets element 0 as its click action, in state 4
                                    // with a fixed label, and element 1 as its move action.
                                    elementAni.setState(4);
                                    elementAni.setLabel("\u64ad\u653e");
                                    control.setActionClickByPointer(elementAni);
                                    control.setActionMoveByPointer(elementVideo);
                                } else if (MediaInserter.getMediaType(mediaPath) == 1) {
                                    // Only media that is already loading is set up here. Otherwise
                                    // the edit is neither ended nor submitted in this method; the
                                    // shape controller is registered on the media object instead.
                                    if (mediaObj.isLoading()) {
                                        ISolidObject control = (ISolidObject) mediaObj.getSolidObject();
                                        control.setDataByPointer(mediaObj);
                                        document.getShapeController().select(control, true, false);
                                        pagaEdit.add(new ShapeStateEdit(document.getShapeController(), new ISolidObject[]{control}, 10, true));
                                        if (document.getEditContext().getActiveView() != null) {
                                            Rectangle2D bounds = SlideUtils.computeShapeBounds(mediaObj, object);
                                            if (bounds != null) {
                                                control.setBounds((float) bounds.getX(), (float) bounds.getY(),
                                                        (float) bounds.getWidth(), (float) bounds.getHeight());
                                            }
                                        }
                                        // 去掉线属性
                                        control.setLineOtherLib(LineAttributes.setFlag(control.getShareAttLib(),
                                                control.getFillAttRow(), control.getLineOtherLib(), false));

                                        AnimationItemList animationList = document.getSlideDocument().getAnimationList();
                                        // The scheme effect is optional, but a type (4, 1) effect
                                        // is always added to the list.
                                        if (MessageBox.show("q50367") == 0) {
                                            AnimationScheme animationScheme = animationList.getScheme();
                                            AnimationEdit effectEdit = new AnimationEdit(animationList, document, 1);
                                            effectEdit.recordBefore(animationScheme.getStart(), animationScheme.getEnd());
                                            AnimationEffect effect = new AnimationEffect(document.getSlideDocument().getSheet());
                                            effect.setDirection(2);
                                            effect.setEffectTypeAndId(4, 0);
                                            effect.setFlagBits16384(control.getObjectID());
                                            animationScheme.putEffect(control.getObjectID(), effect);
                                            effectEdit.recordAfter(animationScheme.getStart(), animationScheme.getEnd());
                                            pagaEdit.add(effectEdit);
                                        }

                                        AnimationEffect effect = new AnimationEffect(document.getSlideDocument().getSheet());
                                        effect.setDirection(0);
                                        effect.setEffectTypeAndId(4, 1);
                                        effect.setFlagBits16384(control.getObjectID());
                                        effect.setOrder(control.getObjectID());
                                        pagaEdit.add(animationList.addEffect(control.getObjectID(), effect));

                                        DropEvent event1 = new DropEvent(document.getSlideDocument(), 200, control);
                                        document.postEvent(event1);

                                        document.getShapeController().synchronizeState(control);
                                        ChartElement elementAni = new ChartElement(control.getCellObjectSheet(), 0);
                                        ChartElement elementVideo = new ChartElement(control.getCellObjectSheet(), 1);
                                        elementAni.setState(4);
                                        elementAni.setLabel("\u64ad\u653e");
                                        control.setActionClickByPointer(elementAni);
                                        control.setActionMoveByPointer(elementVideo);
                                    } else {
                                        addListener = true;
                                        mediaObj.addListener(document.getShapeController());
                                    }
                                }
                                // The old type is 36 when the object came from placeholder 25;
                                // otherwise it is the type the object had on entry.
                                if (!addListener) {
                                    ObjectTypeAction action = new ObjectTypeAction(object, fromGraph ? 36 : oldOType, oldData);
                                    Object oldValue = null;
                                    String titie;
                                    // The undo title depends only on whether the old type was 5,
                                    // not on the media type.
                                    if (oldOType == 5) {
                                        titie = "\u63d2\u5165\u58f0\u97f3";
                                    } else {
                                        titie = "\u63d2\u5165\u5f71\u7247";
                                    }
                                    pagaEdit.add(action);
                                    pagaEdit.end();
                                    document.submitEdit(pagaEdit, titie, true);
                                }
                                return;
                            }
                            MessageBox.show("c10387");
                            return;
                        } catch (Exception e2) {
                            MessageBox.show("c10387");
                            return;
                        }
                    }
                }
            }
        } else if ((object.getPlaceHolderType() == 22 || oType == 131073) && !object.hasContent()) {
            // 插入图片
            String[] sPath = null;
            if (data != null) {
                if (data instanceof String[]) {
                    sPath = (String[]) data;
                } else if (data instanceof String) {
                    sPath = new String[]{(String) data};
                }
            }
            if (sPath == null) {
                sPath = ImageUtils.chooseInsertPictures(editor.getApp(), editor.getApp().getMainFrame());
            }
            if (sPath != null && sPath.length > 0) {
                StyleDefaults.setCache(null);
                if (mainCtrl.getState().hasFlag(288)) {
                    mainCtrl.getState().setFlag(288, false);
                    controller.setFormatPainterMode(0);
                }

                ShapeUtil.refreshSelectionFlag(mainCtrl);

                document.getShapeController().select(object, true, false);

                CompoundEdit pagaEdit = new CompoundEdit();
                document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                ISolidObject[] objects = {object};
                pagaEdit.add(new ShapeStateEdit(controller, objects, 0));
                pagaEdit.add(new ShapeStateEdit(controller, objects, 2));

                // Paths are walked from last to first. The last path fills the placeholder itself
                // and the rest go through insertPicture, with the final flag set only for index 0.
                // For example, with 3 paths, index 2 fills the placeholder, and 1 and 0 become new
                // pictures, with 0 flagged.
                for (int sState = sPath.length - 1; sState >= 0; sState--) {
                    String spath = sPath[sState];
                    if (sState == sPath.length - 1) {
                        Object oldValue = null;
                        SolidContentInterface content;
                        // The conversion runs when the data is a ChartSheet or the placeholder is
                        // type 25. The cast below assumes a ChartSheet in both cases.
                        if ((content = object.getDataByPointer()) instanceof ChartSheet
                                || object.getPlaceHolderType() == 25) {
                            controller.stopAll();
                            pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                            pagaEdit.add(new PropertyChangeAction(object));
                            ChartSheet cellObjectSheet = (ChartSheet) content;
                            int datatype = cellObjectSheet.getKind();
                            if (datatype == 10) {
                                pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getKind(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                cellObjectSheet.attach(cellObjectSheet.getOwner(), null);
                                cellObjectSheet.setKind(14);
                            }
                            ShapeSnapshot src = new ShapeSnapshot(36).capture(object);
                            // An empty Picture is attached so the cast below finds a Picture and
                            // only has to set its path. Style type and index are reset to -1
                            // before the style is applied.
                            Picture emptyPicture = new Picture();
                            emptyPicture.setSheet(object.getCellObjectSheet());
                            object.setDataByPointer(emptyPicture);
                            object.setObjectType(0);
                            object.setShapeStyleType(-1);
                            object.setShapeStyleIndex(-1);
                            AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                            ShapeSnapshot dst = new ShapeSnapshot(0).capture(object);
                            pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                            pagaEdit.add(new ShapeApplyCommand().newToggleCommand(document));
                            int currentPage = document.getCurrentPage();
                            int count = document.getSelectionCount();
                            if (currentPage == 0 && count == 0) {
                                editor.getEditorView().repaint();
                            }
                        }
                        pagaEdit.add(new ObjectTypeAction(object, spath));

                        // The data must be a Picture or null here; anything else throws on this
                        // cast.
                        Picture image = (Picture) object.getDataByPointer();
                        if (image != null) {
                            image.setPath(spath);
                        } else {
                            image = new Picture(controller.getMainControl(), spath, object.getCellObjectSheet());
                            object.setDataByPointer(image);
                        }

                        pagaEdit.add(new ShapeStateEdit(document.getShapeController(), new ISolidObject[]{object}, 10, true));
                        Rectangle2D bounds = SlideUtils.computeShapeBounds(image, object);
                        ISolidObject control = (ISolidObject) image.getSolidObject();
                        if (bounds != null) {
                            control.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
                                    (float) bounds.getHeight());
                        }
                        control.setLockRatio(1);
                        DropEvent event = new DropEvent(object.getParent(), 203, object);
                        document.postEvent(event);
                        document.getShapeController().synchronizeState(object);
                        SlideDao.recordPath(spath);
                    } else {
                        pagaEdit.add(insertPicture(sPath[sState], false, sState == 0));
                    }
                }
                pagaEdit.end();
                document.getEditContext().getCurrentEdit().setStatusText("\u63d2\u5165\u56fe\u7247");
                editor.getApp().getOptions().flush();
                return;
            }
        }
    }
}
