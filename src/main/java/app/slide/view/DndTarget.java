/*
 * Handles drag and drop for a slide view. It accepts drops of shapes, files and text, and it also
 * provides the drag data when the view is the drag source. Most callbacks first check whether the
 * transfer is blocked or DndManager's shared drag-active flag is set; if so, they forward to a
 * lazily created ShapeDndHandler delegate. Next they check funMode, which forwards to the view's
 * fun object at funIndex. Otherwise they run their own logic. acceptDrop tries the superclass
 * data, then importData, then extractDropData, which fills dropData2 and dropType; a branch per
 * dropType then builds the result, and undoable actions go to the viewport's UndoManager2.
 */
package app.slide.view;

import emo.commonkit.image.CachedImageLoader;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AbstractDropHandler;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.MessageBox;
import emo.system.TransferData;
import emo.system.link.ClipItem;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import app.attrs.RowSpanElement;
import app.clipboard.HitTester;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeDndHandler;
import app.command2.EditCommandBase;
import app.command2.ShapeEditCommand2;
import app.command2.UndoManager2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.media.MediaInserter;
import app.paste.PasteHandler3;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.DropHandler;
import app.sheet.edit5.EditStateUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeUtils;
import app.slide.layout.SheetModel;
import app.style2.TextEditUtil;
import app.view.layout.DragSource;
import app.view.layout.UndoableModel;
import app.attrs.TextDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.InputStream;
import java.util.AbstractList;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 在幻灯片窗口中处理拖放.
 * 拖放操作的所有细节包括数据传输都由该类处理.
 */
public final class DndTarget extends AbstractDropHandler {
  /**
   * 光标下的形状
   */
  ISolidObject dropTarget;

  /**
   * 不刷新
   */
  boolean suppressRepaint;

  /**
   * 拖放点
   */
  Point dropLocation;

  /**
   * 拖放的附加数据2
   */
  Object dropData2;

  /**
   * 拖放数据的类型
   */
  int dropType=-1;
  /**
   * Scale divisor used by insertTextObject when placing a text box. It starts at 1 and only
   * importItem updates it, so insertTextObject divides by 1 until an importItem call has run.
   */
  private double viewScale2 = 1;
  /**
   * Drop location stored by acceptDrop before the data is read. insertTextObject subtracts it from
   * its coordinates, so it must be set before that method runs, or the subtraction hits a null
   * point.
   */
  private Point startPoint;

  /**
   * 拥有该代理的幻灯片视图
   */
  SlideView2 view;

  /**
   * Built on first use by getDelegate and nulled by clearState, so the next getDelegate call
   * builds a fresh handler.
   */
  private DragDropHandler delegate;
  /**
   * 是否使用处理形状的代理
   */
  private boolean delegating;
  /**
   * Text shape that dragOver put into editing during a text drag. Keeping it stops the same shape
   * from being selected and re-entered on every dragOver event.
   */
  private ISolidObject hoverObject;
  /**
   * ShapeCursor reused across hit tests; it is created on demand in hitTestObject and dropped in
   * clearState.
   */
  private ShapeCursor hitResult;

  /**
   * Created in the constructor with the view and this target; disposed once in clearState.
   */
  private DndManager dndManager;
  
  /**
   * 是否启用FUN模块.
   * 如果启用FUN模块，则直接由FUN处理拖放
   */
  private boolean funMode;
  /**
   * Index passed to view.getFun. It stays -1 until setFunIndex is called, and it is only read on
   * funMode paths.
   */
  private int funIndex=-1;

  /**
   * The DndManager is built from the view parameter before the view field is assigned.
   */
  public DndTarget(SlideView2 view) {
    dndManager = new DndManager(view, this);
    this.view = view;
  }

  /**
   * Checks run in this order: a blocked transfer goes to the delegate, funMode goes to the fun
   * object with a null source, and a model with no current page rejects the drag before the
   * superclass runs.
   */
  @Override
  public void dragEnter(DropTargetDragEvent evt) {
    if (DropHandler.isTransferBlocked(evt.getTransferable())) {
      getDelegate().dragEnter(evt);
      return;
    }
    if (funMode) {
      view.getFun(funIndex).handleDrop(7, null, evt);
      return;
    }
    if (((DocumentModel) view.getMediator().getModel()).getCurrentPage() == null) {
      evt.rejectDrag();
      return;
    }
    super.dragEnter(evt);
  }

  @Override
  public void dragOver(DropTargetDragEvent evt) {
    // Unlike dragEnter, the page check comes first here, so a blocked transfer with no current
    // page is rejected instead of delegated.
    if (((DocumentModel) view.getMediator().getModel()).getCurrentPage() == null) {
      evt.rejectDrag();
      return;
    }
    if (DropHandler.isTransferBlocked(evt.getTransferable())) {
      getDelegate().dragOver(evt);
      return;
    }
    if (funMode) {
      // Here the fun object receives the view as the source, where dragEnter passes null.
      view.getFun(funIndex).handleDrop(7, view, evt);
      return;
    }
    // 拖动文字时，进入光标下的文本框编辑
    if (DndManager.getActiveComponent() instanceof TextEditor) {
      // hitTestObject returns only shapes that hold TextContent, so a non-text shape under the
      // cursor counts as no shape.
      ISolidObject object = hitTestObject(evt.getLocation());
      // A new text shape under the cursor is selected, the view is marked as drag-dragging, and
      // editing starts so the dragged text can land inside it.
      if (object != null && object != hoverObject) {
        hoverObject = object;
        view.getMediator().select(object, true);
        view.setDndDragging(true);
        view.beginEdit(object);
      } else if (hoverObject != null && hoverObject != object
          && EditStateUtil.getEditingContent((DocumentModel) view.getMediator().getModel())
              != hoverObject.getDataByPointer()) {
        // This branch is reached only when no text shape is under the cursor, because a different
        // shape takes the first branch. Editing stops only if the content being edited is not the
        // hovered shape's data.
        view.stopEdit();
        hoverObject.setSelected(view, false);
        hoverObject = null;
      }
    }
    super.dragOver(evt);
  }

  /**
   * 拖拽源对象或参数退出窗体时调用的。如果是FUN模块并且当前拖拽源代理是本窗口时，则需要将拖拽源设置为null。
   * @param evt DropTargetEvent
   */
  @Override
  public void dragExit(DropTargetEvent evt) {
    // Unlike dragEnter and dragOver, this tests the shared drag-active flag instead of whether the
    // transfer is blocked.
    if (isDndActive()) {
      getDelegate().dragExit(evt);
      return;
    }
    if (funMode) {
      // The active component is cleared only when it is this view, so a drag owned by another
      // component keeps its source.
      if (getComponent().equals(DndManager.getActiveComponent())) {
        DndManager.setActiveComponent(null);
      }
      return;
    }
    super.dragExit(evt);
  }

  /**
   * Scans the event's flavors in order and stops at the first one it reads. File list sets 2,
   * string sets 3, a text/plain stream with ascii charset sets 4, one with unicode or utf-16le
   * sets 5, a text/plain String sets 3, and the shape flavor sets 1. Any exception ends the scan
   * and returns obj as it stood.
   */
  private Object extractDropData(Transferable tr, DropTargetDropEvent event) {
    DataFlavor[] flvs = event.getCurrentDataFlavors();
    Object obj = null;
    // Reset first so a type from an earlier drop cannot pair with new data.
    dropType=-1;
    try {
      for (int i = 0; i < flvs.length; i++) {
        DataFlavor f = flvs[i];

        if (f.equals(DataFlavor.javaFileListFlavor)) {

          obj = tr.getTransferData(DataFlavor.javaFileListFlavor);
          dropType=2;
          break;

        } else if (f.equals(DataFlavor.stringFlavor)) {
          obj = tr.getTransferData(DataFlavor.stringFlavor);
          dropType=3;
          break;

        } else if (f.isMimeTypeEqual("text/plain")) {

          // A text/plain flavor without a charset parameter does not stop the scan, so later
          // flavors are still tried.
          String cs = f.getParameter("charset");
          if (cs != null) {
            if (tr.getTransferData(f) instanceof InputStream) {
              obj = tr.getTransferData(f);
              if (cs.equals("ascii")) {
                dropType=4;
              } else if (cs.equals("unicode") || cs.equals("utf-16le")) {
                dropType=5;
              }
            } else if (tr.getTransferData(f) instanceof String) {
              dropType=3;
              obj = tr.getTransferData(f);
            }
            // Any text/plain flavor that has a charset ends the scan, even when its data is
            // neither a stream nor a String and obj stays null.
            break;
          }

        } else if (f.equals(DndManager.shapeFlavor)) {
          String HumanPresentableName1 = DndManager.shapeFlavor.getParameter(
              "humanPresentableName");
          String HumanPresentableName2 = f.getParameter("humanPresentableName");
          // DataFlavor equality does not compare human presentable names, so they are compared
          // here separately; a flavor that differs only by name is skipped.
          if (HumanPresentableName1.equals(HumanPresentableName2)) {
            // A non-null answer from the manager for message 9 ends the scan with obj null and
            // dropType -1, so acceptDrop skips the shape branch.
            if (DndManager.dispatchMessage(9, event, null) != null) {
              break;
            }

            obj = tr.getTransferData(DndManager.shapeFlavor);
            dropType=1;
            break;
          }
        }
      } // for
    }
    catch (Exception e) {}
    return obj;
  }

  /**
   * 在指定位置插入当前文字编辑对象
   *
   * @param view SlideView2
   * @param text String
   * @param x float
   * @param y float
   * @return ActionList 如果插入成功，返回一个ActionList，否则返回null，表示未处理
   */
  private ActionList insertTextObject(SlideView2 view, String text, float x, float y) {
    // Null or empty text returns null, and the caller then adds nothing to the undo queue.
    if (text == null || text.equals("")) {
      return null;
    }
    DoorData doc = ((DocumentModel) view.getMediator().getModel()).getDocument();
    TextEditor editor = EditorHelper.getNavigationService().createEditor(doc, 14);
    app.doc.model.DocumentModel document = editor.getDocument();
    RowSpanElement el = (RowSpanElement) TextEditUtil.
        createElement(14, document);
    TextContent content = new TextContent(el, null, doc.getBinder().getAttrTable(), doc,
                                          14);
    // 创建文本框
    ISolidObject object = view.getMediator().getSolidObject(content);
    // The compound edit is installed as the editor's edit before the shape is added, so the
    // addition is recorded in cedit.
    CompoundEdit cedit = ShapeEditCommand2.obtainFrom(editor);
    editor.setCompoundEdit(cedit);
    // 添加文本形状
    cedit.addEdit(view.getMediator().addObject(object));
    // Position is the offset from startPoint divided by viewScale2, with a fixed 250 by 100 size.
    // Example: x 300, startPoint x 100, viewScale2 2 gives left 100.
    object.setBounds( (float) ( (x - startPoint.getX()) / viewScale2),
                     (float) ( (y - startPoint.getY()) / viewScale2), 250, 100);

    // 增加默认文字格式
    AttrApplier.applyShapeTextAttr(object, view, false);
    // 选中
    view.getMediator().select(object, true);
    // 开始编辑
    view.beginEdit(object);

    // The text is inserted after beginEdit, at the start of the new element.
    document.insertString(el.getStartPosition(document), text, null);
    TextAutoFitter.adjustTextSize(object, view, 2);
    // The edit is closed before it is returned, so the caller hands addToUndo a finished
    // ActionList.
    cedit.end();
    view.getMediator().synchronizeState(object);
    return cedit;
  }
  /**
   * 接受放下
   */
  @Override
  public boolean acceptDrop(DropTargetDropEvent evt) {
    if (((DocumentModel) view.getMediator().getModel()).getCurrentPage() == null) {
      evt.rejectDrop();
      return false;
    }
    // When the superclass already holds drop data, the superclass does the whole drop; only focus
    // restoration is added here.
    if (getDropData() != null) {
      // 调用父类处理
      boolean b = super.acceptDrop(evt);
      // 还原焦点
      restoreFocus();
      return b;
    }
    
    // 其它类型的处理
    DocumentModel dmodel = (DocumentModel) view.getMediator().getModel();
    AppContext2 appContext = dmodel.getViewport().getApp();
    // A successful importData refreshes the slide manager only when the page's door data and
    // binder exist, and returns true in both cases.
    boolean dataOK = importData(evt);
    SheetModel item = dmodel.getCurrentPage();
    if(dataOK) {
      DoorData doorData = item.getSlide().getDoorData();
      if (doorData == null || doorData.getBinder() == null) {
        return true;
      }
      appContext.getSlideManager().refresh(doorData.getBinder(), doorData);
      return true;
    }
    
    Transferable tr=evt.getTransferable();
    boolean b = false;
    boolean blocked = DropHandler.isTransferBlocked(tr);
    if (blocked) {
      // The delegate's result is kept but only returned after the refresh below has run.
      b = getDelegate().acceptDrop(evt);
    }
    ShapeView v=null;
    // Keeps the active editor's view when it is not this view, so the end of the drop can repaint
    // it.
    if (appContext.getActiveEditor().getView()!=view) {
      v=appContext.getActiveEditor().getView();
    }

    if (item != null && item.getSlide() != null) {
      DoorData doorData = item.getSlide().getDoorData();
      if (doorData != null && doorData.getBinder() != null) {
        int type = appContext.getSelectionState().objectInfo.getContainJalsaLioType();
        // Values above 1000 are shifted down by 1100 before the test, so 1101 is treated like 1
        // and skips the refresh.
        if (type > 1000)type -= 1100;
        if (type == 1 || type == 2) {}
        else
        appContext.getSlideManager().refresh(doorData.getBinder(), doorData);
      }
    }

    if (blocked) {
      return b;
    }
    if (evt != null) {
      // startPoint and dropLocation both take the drop point. The drop is accepted with the
      // event's own action before its data is read.
      startPoint = evt.getLocation();
      // 接收拖放数据
      evt.acceptDrop(evt.getDropAction());

      dropData2 = extractDropData(evt.getTransferable(), evt);
      dropLocation = evt.getLocation();
    }
    // 视图的缩放所有位置需要重新计算
    double viewScale = view.getViewScale();
    double scaleRatio = viewScale/view.getWHScale();
    Point2D viewLocation = view.getViewLocation();
    // 拖放点相对于编辑矩形左上角的相对位置
    Point2D p = ShapeUtils.toModelPoint(dropLocation,
        viewScale, scaleRatio, viewLocation);

    try {
      // Clearing the selection first leaves the newly inserted object as the only selected one.
      view.getMediator().deSelectAll();
      if (dropType == 1) { // 形状拖放
        ClipItem clipItem = ((TransferData) dropData2).getClipItem();
        if (clipItem.getDataBinder() != null) {
          int x = evt.getLocation().x;
          int y = evt.getLocation().y;
            // The moving flag is set only for a move action, so the paste can tell a move from a
            // copy; it is cleared right after the paste.
            if (evt.getDropAction() == DnDConstants.ACTION_MOVE) {
                AppOptions.setMoving(true);
            }
            PasteHandler3.getInstance().pasteByType(clipItem,(DocumentModel)view.getMediator().getModel(),new Point2D.Float(x,y));
            
            AppOptions.setMoving(false);
          }
      }
      else if (dropType == 2) { // 拖放文件
        java.util.AbstractList datas = (AbstractList) dropData2;
        Object data = null;
        if (datas != null) {
          Object ptr = datas.get(0);
          if (ptr instanceof int[]) {}
        }

        if (data != null && data instanceof String[]) {
          DoorData doorData = ((DocumentModel) view.getMediator().getModel()).getDocument();
          TextEditor editor = EditorHelper.getNavigationService().createEditor(doorData, 14);
          TextDocument document = editor.getTextDocument();
          RowSpanElement el = (RowSpanElement) TextEditUtil.
              createElement(14, document);
          TextContent content = new TextContent(el, null, doorData.getBinder().getAttrTable(), doorData,
                                                14);
          // 创建文本框
          ISolidObject object = view.getMediator().getSolidObject(content);
          IShapeMediator mediator = view.getMediator();
          CompoundEdit cedit = new BarcodeEditCommand(mediator,
              mediator.getSelectedObjects(), new ISolidObject[] {object}, true);
          // 添加文本形状
          cedit.addEdit(mediator.addObject(object));
          cedit.end();
          // 计算拖放点
          int x = evt.getLocation().x;
          int y = evt.getLocation().y;
          object.setBounds( (float) ( (x - viewLocation.getX()) / viewScale),
                    (float) ( (y - viewLocation.getY()) / viewScale), 250, 100);

          // 增加默认文字格式
          AttrApplier.applyShapeTextAttr(object, view, false);
          // 选中
          view.getMediator().select(object, true);
          // 开始编辑
          view.beginEdit(object);
          document.setOption(0,true);
          editor.insertSymbol(
              ( (String[]) data)[0], ( (String[]) data)[1]);
          document.setOption(0,false);

          editor.updateSelection();
          editor.getCaret().setStart(el.getStartPosition(document));
          editor.getCaret().setEnd(el.getEndPosition(document));

          // 自适应大小
          TextAutoFitter.adjustTextSize(object, view, 2);
          // 更新状态
          view.getMediator().synchronizeState(object);

          mediator.fireUndoableEditUpdate(cedit, "插入符号");

          // 使文本框处于编辑状态
          editor.beginEdit();

          return true;
        }

        int x = evt.getLocation().x;
        int y = evt.getLocation().y;
        Vector imageFiles = new Vector();
        boolean showErrorMsg = false;
        // A wait cursor is shown while the files are processed and is reset to the default after
        // the link pass.
        view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The progress bar is shown only when the first element is a File; an empty list also
        // counts as a file list.
        boolean isFileList = true;
        int size = datas.size();
        if (size > 0) {
          if (! (datas.get(0) instanceof File)) {
            isFileList = false;
          }
        }
        if (isFileList) {
          appContext.setProgressVisible(true);
          appContext.progress.
            start(0, 100, Color.blue, Color.lightGray, "", false,
                   "正在拖放");
        }
        // Files are visited from last to first. Progress is (size - i) * 100 / size; for 4 files
        // it reads 25, 50, 75, 100.
        for (int i = datas.size() - 1; i >= 0; i--) {
          if (datas.get(i) instanceof File) {
            File file = (File) datas.get(i);
            String fileName = file.getAbsolutePath();
            // Entries that are not regular files are skipped, and the warning box is shown at most
            // once per drop.
            if (file == null || !file.isFile()) {
              if (!showErrorMsg) {
                MessageBox.show("w10418");
                showErrorMsg = true;
              }
              continue;
            }

            // Files the image loader can read go to addMediaFile; other files are checked by media
            // type, and any remaining files are collected for the link pass.
            if (CachedImageLoader.getService().loadParams(fileName) != null) {
              EditMediator mediator = (EditMediator) view.getMediator();

              // 图片文件处理
              ActionList action = mediator.addMediaFile(fileName,
                  x, y);
              if (action != null) {
                // Each action is added through addToUndo, so all files of one drop gather into the
                // current undo queue.
                addToUndo(action);
                view.getMediator().synchronizeState(view.getMediator().
                    getSelectedObjects());
              }
              appContext.progress.setValue( (size - i)
                  * 100 / size);
            }
            else {

              byte mediaType = MediaInserter.getMediaType(fileName);
              if (mediaType == 1 ||
                  mediaType == 4 ||
                  mediaType == 2 ||
                  mediaType == 3) {
                if (!appContext.canInsert()) {

                  // When insertion is not allowed, the whole drop ends here; the remaining files
                  // and the link pass are skipped.
                  return false;
                }

                EditMediator mediator = (EditMediator) view.getMediator();
                // 多媒体处理
                ActionList action = mediator.insertMediaAtPoint(fileName,
                    x, y);
                if (action != null) {
                  addToUndo(action);
                  view.getMediator().synchronizeState(view.getMediator().
                      getSelectedObjects());
                }
                appContext.progress.setValue( (size - i)
                    * 100 / size);
              }
              else {
                imageFiles.add(file);
              }
            }

          }

        }
        if (isFileList) {
          appContext.setProgressVisible(false);
        }

        int imgSize = imageFiles.size();
        // imageFiles was filled in reverse, and this loop runs backward again, so links are
        // inserted in the original list order: for files a, b, c it inserts a, then b, then c.
        for (int i = imgSize-1; i >= 0; i--) {
          File f = (File) imageFiles.get(i);
          String fName = f.getAbsolutePath();
          appContext.
              linkInserter.
              insertLink(fName, 1,
                                      1, "");
        }

        view.setCursor(Cursor.getDefaultCursor());
        view.requestFocus();
      }
      else if (dropType == 3)
      { // 拖放操作是字符串
        // The new text box is placed at the drop point minus the view location, divided by the
        // view scale. Example: x 400, view x 100, scale 1.5 gives left 200.
        String text = (String) dropData2;
        DoorData doorData = ((DocumentModel) view.getMediator().getModel()).getDocument();
        TextEditor editor = EditorHelper.getNavigationService().createEditor(doorData, 14);
        app.doc.model.DocumentModel document = editor.getDocument();
        RowSpanElement el = (RowSpanElement) TextEditUtil.
            createElement(14, document);
        TextContent content = new TextContent(el, null, doorData.getBinder().getAttrTable(), doorData,
                                              14);
        // 创建文本框
        ISolidObject object = view.getMediator().getSolidObject(content);
        IShapeMediator mediator = view.getMediator();
        // The edit is built from the current selection and the new object, and is set as the
        // editor's compound edit before the text goes in.
        CompoundEdit cedit = new BarcodeEditCommand(mediator,
            mediator.getSelectedObjects(), new ISolidObject[] {object}, true);
        // 添加文本形状
        cedit.addEdit(mediator.addObject(object));
        editor.setCompoundEdit(cedit);

        // 计算拖放点
        int x = evt.getLocation().x;
        int y = evt.getLocation().y;
        object.setBounds( (float) ( (x - viewLocation.getX()) / viewScale),
                  (float) ( (y - viewLocation.getY()) / viewScale), 250, 100);

        // 增加默认文字格式
        AttrApplier.applyShapeTextAttr(object, view, false);
        // 选中
        view.getMediator().select(object, true);
        // 开始编辑
        view.beginEdit(object);
        document.insertString(el.getStartPosition(document), text, null);
        editor.updateSelection();
        // After the insert the caret spans the whole element, so the dropped text ends up
        // selected.
        editor.getCaret().setStart(el.getStartPosition(document));
        editor.getCaret().setEnd(el.getEndPosition(document));

        // 自适应大小
        TextAutoFitter.adjustTextSize(object, view, 2);
        // 更新状态
        view.getMediator().synchronizeState(object);


        // 使文本框处于编辑状态
        editor.beginEdit();
      }
      else if ( ((dropType == 4) || (dropType == 5)) && dropData2 instanceof InputStream)
      { // 拖放操作是字符串
        InputStream text = (InputStream) dropData2;

          StringBuffer buf = new StringBuffer();
          int iv;
          boolean isContinue = true;
          String data = null;
          if (dropType == 4) { // 读取ANSI
            // ANSI: each byte becomes one char until a zero byte or end of stream.
            while (isContinue) {
              iv = text.read();
              if (iv == 0 || iv == -1) {
                isContinue = false;
              }
              else {
                buf.append( (char) iv);
              }
            }
            data = new String(buf);
          }
          else if (dropType == 5) {
            boolean isFFFF = true;
            // Two bytes are read per pass and combined low byte first. Example: bytes 0x41, 0x00
            // give 0x0041, 'A'.
            while (isContinue) {
              iv = text.read();
              int i2 = text.read();
              if (iv != -1) {
                if (isFFFF == true) {
                  iv &= 0x00ff;
                  i2 &= 0x00ff;
                  i2 <<= 8;
                  i2 |= iv;
                  iv = i2;
                }
              }
              // 65534 is the value of the byte pair FF FE read low byte first. After it, combining
              // stops, and each later pass keeps only the first byte of its pair.
              if (iv == 65534) {
                isFFFF = false;
                continue;
              }

              // A zero value or end of stream ends the text; the zero itself is not added.
              if (iv == 0 || iv == -1) {
                isContinue = false;
              }
              else {
                char ch = (char) iv;
                buf.append(ch);
              }

            }
            data = new String(buf);
          }
          if (data != null) {
            // Passes the model point p. insertTextObject then applies its own startPoint and
            // viewScale2 adjustment to it.
            ActionList alist = insertTextObject(view, data, (float)p.getX(), (float)p.getY());
            if (alist != null) {
              addToUndo(alist);
            }
          }
      }

    }
    catch (Exception e) {
      // Any exception in the branches makes the drop return false, skipping the repaint and the
      // focus restore.
      return false;
    }
    // suppressRepaint skips the repaint and focus restore for one drop only, because it is reset
    // here.
    if (!suppressRepaint) { // 进行刷新操作
      if (v != null) {
        v.repaint(null, false);
      }
      restoreFocus();
    }
    else {
      suppressRepaint = false;
    }
    return true;
  }

  /**
   * 拖放后重新恢复焦点.
   */
  private void restoreFocus() {
    DocumentModel mDoc = (DocumentModel) view.getMediator().getModel();
    // Only main view mode 2 changes the zoom or the focus; in every mode the selection state is
    // still synchronized at the end.
    if (mDoc.getDocument().getBinder().getMainView().mode == 2) {

      SlideEditorPanel panel = (SlideEditorPanel) mDoc.getDocument().getBinder().getMainView().getEditorPanel();
      // Panel modes 0, 1 and 3 switch the zoom to 2, mode 6 switches it to 5, and other modes keep
      // the zoom. Each case then focuses the editor if one is editing, or else the view itself.
      int zoom = panel.getCurrentMode();
      IShapeMediator mediator = panel.getMediator();
      if (zoom != 1 &&
          zoom != 3 &&
          zoom != 0) {
        if (zoom == 6) {
          panel.setModeZoom(5);
          if (mediator.getView().isEditing()) {
            mediator.getView().getEditor().requestFocus();
          }
          else {
            ( (Component) mediator.getView()).requestFocus();
          }
        }
        else {
          // Only this branch checks for a missing view before using it.
          if (mediator.getView() != null) {
            if (mediator.getView().isEditing()) {
              mediator.getView().getEditor().requestFocus();
            }
            else {
              ( (Component) mediator.getView()).requestFocus();
            }
          }
        }
      }
      else {
        panel.setModeZoom(2);
        if (mediator.getView().isEditing()) {
          mediator.getView().getEditor().requestFocus();
        }
        else {
          ( (Component) mediator.getView()).requestFocus();
        }
      }
    }
    view.getMediator().synchronizeState(view.getMediator().getSelectedObjects());
  }

  /**
   * Returns the text shape under p, or null. For a group hit, the secondary object from the cursor
   * is used, and the result is kept only if its data is TextContent.
   */
  private ISolidObject hitTestObject(Point p) {
    IShapeMediator mediator = view.getMediator();
    if (hitResult == null) {
      hitResult = ShapeCursor.create(null, -1, null);
    }
    // The view scale is passed twice, and the cursor object is passed in and replaced by the
    // returned one, so one ShapeCursor is reused.
    hitResult = HitTester.hitTest(mediator, view.getViewScale(), view.getViewScale(), view.getViewLocation(),
                                  false, false, false, hitResult, p);
    ISolidObject obj = hitResult.getObject();
    if (obj != null) {
      if (obj.isGroup()) {
        obj = hitResult.getSecondaryObject();
      }
      if (obj != null && obj.getDataByPointer() instanceof TextContent) {
        return obj;
      }
    }
    return null;
  }

  /**
   * 判断处于拖放状态，事件是否可被处理
   * @param tr Transferable
   */
  @Override
  public boolean canImport(Transferable tr) {
    // Outside an active shape drag nothing is importable through this method.
    if (isDndActive()) {
      return getDelegate().canImport(tr);
    }
    return false;
  }

  @Override
  public DataFlavor[] getFlavors() {
    return null;
  }

  @Override
  public Object getTransferData2(Transferable tr, DataFlavor flavor) {
    return null;
  }

  /**
   * 拖放开始，传输一个数据
   */
  @Override
  public Transferable createTransferable(DragGestureEvent e) {
    // A drag needs both a non-empty selection and delegating set. Setting the drag-active flag
    // first sends later callbacks to the delegate. Null means no drag starts.
    ISolidObject[] selection = view.getMediator().getSelectedObjects();
    if (selection != null && selection.length > 0
        && delegating) { // 有图形被选择
      // 设置拖动状态
      DndManager.setDragActive(true);
      return getDelegate().createTransferable(e);
    }
    if (funMode) {
      return view.getFun(funIndex).createTransferable(e);
    }
    return null;
  }

  /**
   * 对象是否允许拖放
   */
  @Override
  public boolean isDragEnabled() {
    // Even in funMode, dragging requires delegating; a missing fun source refuses the drag.
    if (delegating) {
      if (funMode) {
        DragSource source = view.getFun(funIndex);
        return source == null ? false :
            source.canDrag() ? true : false;
      }
      return getDelegate().isDragEnabled();
    }
    return false;
  }

  @Override
  public boolean isDragging() {
    return false;
  }

  @Override
  public int getDragAction() {
    if (isDndActive()) {
      return getDelegate().getDragAction();
    }
    return 5;
  }

  /**
   * 返回允许拖放的边框
   */
  @Override
  public Insets getDragInsets() {
    return null;
  }

  /**
   * 设置拖放的当前点
   * @param p Point
   */
  @Override
  public void setDragPoint(Point p) {
  }


  /**
   * 返回拖放到当前活动窗口的边界
   */
  @Override
  public Rectangle getDragBounds() {
    return null;
  }


  /**
   * 判断数据在指定的点上能否被接受
   */
  @Override
  public boolean canDropAt(Point p, Transferable tr) {
    // A blocked transfer is decided by the delegate, whatever the location.
    if (DropHandler.isTransferBlocked(tr)) {
      return getDelegate().canDropAt(p, tr);
    }

    // 当是FUN时拖放功能实现
    Object source = DndManager.dispatchMessage(4, this,null);
    if (source != null && source instanceof DndTarget
        && ( (DndTarget) source).isFunMode()) {
      return view.getComponent().equals(DndManager.getActiveComponent());
    }
    else if (DndManager.getExportLocked()) {
      return false;
    }

    return true;
  }

  @Override
  public boolean canDrop(DropTargetDropEvent evt)
  {
    try {
      Transferable tr = evt.getTransferable();
      // A shape transfer holding a TransferData is always accepted, whatever the location.
      if (tr.isDataFlavorSupported(DndManager.shapeFlavor)
          && (tr.getTransferData(DndManager.shapeFlavor)) instanceof
          TransferData) {
        return true;
      }
    }
    catch (Exception ex) {
      // A failure while reading the shape data refuses the drop instead of falling back to the
      // location check.
      return false;
    }
    return canDropAt(evt.getLocation(), evt.getTransferable());
  }

  @Override
  public boolean handleDrop(DropTargetDropEvent e) {
    if (isDndActive()) {
      return getDelegate().handleDrop(e);
    }
    // In funMode the drop is reported as not handled; otherwise true is returned without any work
    // here.
    if (funMode) {
      return false;
    }
    return true;
  }

  public DragDropHandler getDelegate() {
    if (delegate == null) {
      delegate=new ShapeDndHandler(view,this);
    }
    return delegate;
  }

  private boolean isDndActive() {
    // The flag is kept statically by DndManager rather than per instance, so a drag started by any
    // target changes how this one routes.
    return DndManager.getDragActive();
  }

  public void setDelegating(boolean delegating) {
    this.delegating = delegating;
  }

  public boolean isFunMode() {
    return funMode;
  }

  public void setFunMode(boolean funMode) {
    this.funMode = funMode;
  }

  public int getFunIndex() {
    return funIndex;
  }

  public void setFunIndex(int funIndex) {
    this.funIndex = funIndex;
  }

  @Override
  public void clearDrag() {
     DocumentModel model = (DocumentModel) view.getMediator().
         getModel();
     UndoManager2 mgr = model.getViewport().getController();
     // Pushes a new batch built from the model with no object onto the undo manager.
     mgr.addBatch(new EditCommandBase((UndoableModel) model, (ISolidObject) null));
  }

  private void addToUndo(ActionList action) {
    UndoManager2 mgr = ( (DocumentModel) view.getMediator().
                        getModel()).getViewport().getController();
    // A CompoundEdit batch is created only when no queue is open, so consecutive actions share the
    // open queue.
    if (mgr.getQueue() == null) {
      mgr.addBatch(new CompoundEdit());
    }
    mgr.getQueue().addEdit(action);
  }

  @Override
  public void resetDrag() {
  }

  @Override
  public void setDragAction(int dropAction) {
    DocumentModel model = (DocumentModel) view.getMediator().
        getModel();
    UndoManager2 mgr = model.getViewport().getController();
    // Move and copy get their own labels; every other action, link included, gets the link label.
    // The toolbar is updated afterward.
    if (dropAction == DnDConstants.ACTION_MOVE) {
      mgr.notifyChange("拖放");
    } else if (dropAction == DnDConstants.ACTION_COPY) {
      mgr.notifyChange("复制");
    } else {
      mgr.notifyChange("链接");
    }
    model.getViewport().getApp().getToolbar().update();
  }

  @Override
  public JComponent getComponent() {
    return view;
  }

  @Override
  public boolean canDrop(DragDropHandler src, DragDropHandler dest) {
    // True only for a TextEditor source whose document has a different owner than this model's
    // text owner; any other source is refused.
    if (src.getComponent() instanceof TextEditor) {
      boolean d = ((TextEditor) src.getComponent()).getDocument().getOwner() !=((DocumentModel) view.getMediator().
      getModel()).getTextOwner(); 
      if(d) {
        return true;
      }else {
        return false;
      }
    }
    return false;
  }

  @Override
  public void clearState() {
    // The manager is disposed once and nulled, so a second call skips it. Because view is nulled
    // too, the target must not receive callbacks afterward.
    if (dndManager != null) {
      dndManager.dispose();
      dndManager=null;
    }
    view=null;
    delegate=null;
    hoverObject=null;
    hitResult = null;
  }

  @Override
  public boolean importItem(int type, Object data, DropTargetDropEvent evt) {
    // Only text is imported here; every other type returns false so another path can handle it.
    if (type == TYPE_TEXT) {
          String text = (String) data;
          DoorData doorData = ((DocumentModel) view.getMediator().getModel()).getDocument();
          TextEditor editor = EditorHelper.getNavigationService().createEditor(doorData, 14);
          app.doc.model.DocumentModel document = editor.getDocument();
          RowSpanElement el = (RowSpanElement) TextEditUtil.
              createElement(14, document);
          TextContent content = new TextContent(el, null, doorData.getBinder().getAttrTable(), doorData,
                                                14);
          // 创建文本框
          ISolidObject object = view.getMediator().getSolidObject(content);
          IShapeMediator mediator = view.getMediator();
          CompoundEdit cedit = new BarcodeEditCommand(mediator,
              mediator.getSelectedObjects(), new ISolidObject[] {object}, true);
          // 添加文本形状
          cedit.addEdit(mediator.addObject(object));
          editor.setCompoundEdit(cedit);

          int x = evt.getLocation().x;
          int y = evt.getLocation().y;
          // 视图的缩放所有位置需要重新计算
          Point2D viewLocation = view.getViewLocation();
          // Stores the current view scale in viewScale2, which insertTextObject later reads when
          // it places text boxes.
          viewScale2 = view.getViewScale();
          float w = 250;
          float h = 100;

          object.setBounds( (float) ( (x - viewLocation.getX()) / viewScale2),
                     (float) ( (y - viewLocation.getY()) / viewScale2),w, h);

          // 增加默认文字格式
          AttrApplier.applyShapeTextAttr(object, view, false);
          // 选中
          view.getMediator().select(object, true);
          // 开始编辑
          view.beginEdit(object);
          document.insertString(el.getStartPosition(document), text, null);
          editor.updateSelection();
          editor.getCaret().setStart(el.getStartPosition(document));
          editor.getCaret().setEnd(el.getEndPosition(document));
          TextAutoFitter.adjustTextSize(object, view, 2);
          // 更新状态
          view.getMediator().synchronizeState(object);
          editor.beginEdit();
          return true;
    }
      return false;
  }

  @Override
  public ShapeView getView2() {
    return view;
  }

  @Override
  public void onDragEnd(DragSourceDropEvent dsde) {
    // The superclass runs first. During an active shape drag the delegate then finishes the drag.
    super.onDragEnd(dsde);
    if (isDndActive()) {
      getDelegate().onDragEnd(dsde);
      return;
    }
    // 当是FUN时，需要使拖拽源变为空，并且回调
    if (funMode) {
      if (getComponent().equals(DndManager.getActiveComponent())) {
        DndManager.setActiveComponent(null);
      }
      // Because the drag-active flag was already found unset, this dispatch goes to the fun object
      // with code 1 and the view as source.
      dispatch(1, view, null);
    }
  }

  @Override
  public Object dispatch(int code, Object src, Object param) {
    // Routing matches the other callbacks: active drag to the delegate, funMode to the fun object,
    // otherwise null.
    if (isDndActive()) {
      return getDelegate().dispatch(code, src, param);
    }
    if (funMode) {
      return view.getFun(funIndex).handleDrop(code, src,param);
    }
    return null;
  }

  @Override
  public void onDragMotion(DragSourceDragEvent dsde) {
    // Motion is reported only during an active shape drag; otherwise it is ignored.
    if (isDndActive()) {
      getDelegate().onDragMotion(dsde);
    }
  }

}
