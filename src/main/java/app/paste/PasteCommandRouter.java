/*
 * Dispatches numbered invoke requests to helpers that paste clipboard content into slides, attach
 * linked objects to slides, and look up documents, mediators, editors and slides from a sheet. A
 * paste starts in doPaste (code 17) or pasteWithData (code 18). doPaste reads the current clip,
 * builds a handle through the factory for the clip's source type, and calls pasteWithData with the
 * global paste-link flag in AppOptions set only for that call. pasteWithData then does one of
 * three things: it notifies the listener, pastes into the active text editor, or creates a new
 * text box through pasteAsNewText. canPasteLink uses the recursive containsLinkedSource to refuse
 * a link when the source slide contains the current page or template.
 */
package app.paste;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import emo.doors.Binder;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.doors.model.EntryFactory;
import app.doors.model.Invoker;
import app.doors.model.NamedEntry;
import app.doors.model.ObjectLink;
import app.doors.model.PasteCompleteListener;
import app.doors.model.PasteTextItem;
import app.doors.model.ViewHandle;
import app.dispatch.Handler2;
import app.attrs.TextLeaf;
import app.editor.input.IdCodec;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.link.PasteLinkUtil;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shapes.ShapeEditHelper;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import sheet.edit.ActionList;
import app.slide.page.binder.BinderImpl;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

public class PasteCommandRouter implements Invoker {
    public PasteCommandRouter() {
    }

    /**
     * Each code casts its params to fixed types, so callers must pass arguments in the order and
     * types shown here; a wrong type throws ClassCastException, a short array throws
     * ArrayIndexOutOfBoundsException, and a null Integer or Long throws NullPointerException when
     * unboxed. Unknown codes and codes whose work returns nothing yield null, and boolean results
     * are boxed.
     */
    @Override
    public Object invoke(int method, Object... params) {
        switch (method) {
            case 1:
                refreshObject((ISolidObject) params[0]);
                return null;
            case 2:
                applyDataToObjects((NamedEntry) params[0], (ViewHandle) params[1]);
                return null;
            case 3:
                // Builds a new BinderImpl over the given SheetModel with a second argument of 0,
                // the same argument linkImageToSheet passes when it wraps a slide.
                return new BinderImpl((SheetModel) params[0], 0);
            case 7:
                return getValueAt((DoorData) params[0], ((Integer) params[1]).intValue());
            case 8:
                return getLinkedSheet((DoorData) params[0], ((Long) params[1]).longValue());
            case 9:
                return getLinkedModel((DoorData) params[0], (ISolidObject) params[1]);
            case 11:
                return linkImageToSheet((DoorData) params[0], (ISolidObject) params[1], (BufferedImage) params[2])
                        ? Boolean.TRUE
                        : Boolean.FALSE;
            case 12:
                return getShapeMediator((DoorData) params[0]);
            case 15:
                return canPasteLink((ViewHandle) params[0], (IShapeMediator) params[1]) ? Boolean.TRUE
                        : Boolean.FALSE;
            case 16:
                return getMainModel((IShapeMediator) params[0]);
            case 0:
                return applyFilter((DoorData) params[0], ((Integer) params[1]).intValue()) ? Boolean.TRUE
                        : Boolean.FALSE;
            case 17:
                doPaste((DocumentModel) params[0], (PasteCompleteListener) params[1]);
                return null;
            case 18:
                pasteWithData((DocumentModel) params[0], (List<?>) params[1],
                        (PasteCompleteListener) params[2]);
                return null;
            default:
                return null;
        }
    }

    /**
     * Performs a paste-link of the current clip. If there is no clip, no factory for the clip's
     * source type, or no handle, it returns without any message.
     */
    private void doPaste(DocumentModel docMdl, PasteCompleteListener listener) {
        AppContext2 ctx = docMdl.getSystemContext();
        ClipItem ci = ctx.getClipBoard().getClip(ctx, true);
        if (ci == null)
            return;

        EntryFactory factory = ClipUtils.getFactory(ci
                .getSourceObjectType());
        if (factory == null) {
            return;
        }
        ViewHandle handle = factory.createHandle(ctx, ci, -1);
        if (handle == null) {
            return;
        }
        int type = handle.getType();

        // Builds the two-element list that pasteWithData also receives from code 18. Index 0 holds
        // 1, and index 1 holds the handle type, which is the entry pasteWithData and
        // pasteAsNewText read.
        List list = new Vector(2);
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(type));
        // pasteWithData reads this global flag to choose which title string it passes to the
        // listener, so the flag is set just around the call and cleared afterward.
        AppOptions.setPasteLink(true);
        pasteWithData(docMdl, list, listener);
        AppOptions.setPasteLink(false);
    }

    /**
     * Routes a paste by the type at list index 1 and by the current selection. The list must have
     * an Integer at index 1.
     */
    private void pasteWithData(DocumentModel docMdl, List list,
                               PasteCompleteListener listener) {
        int type = ((Integer) list.get(1)).intValue();
        boolean hasClipItem = false;
        AppContext2 ctx = docMdl.getSystemContext();
        // hasClipItem becomes true only when all of these hold: a clip exists, its assistant has
        // type 0, and at least one of the assistant's events 2 and 3 returns a value other than 1.
        if (ctx.getClipBoard().getClip(ctx) != null
                && ctx.getClipBoard().getClip(ctx).getAssistant().getType() == 0) {
            Handler2 assistant = ctx.getClipBoard().getClip(ctx).getAssistant();
            if (((Integer) assistant.callEvent(2))
                    .intValue() != 1
                    || ((Integer) assistant.callEvent(3))
                    .intValue() != 1) {
                hasClipItem = true;
            }
        }
        TextEditor te = SelectionUtil.getTextEditor(docMdl.getPageView().getSelectedObject());
        // Types 9, 3, 11 and 5 always take the listener path, and any other nonzero type takes it
        // only when hasClipItem is set. For example, type 1 with hasClipItem true goes to the
        // listener, while type 0 never does.
        if ((hasClipItem && type != 0) || type == 9 || type == 3
                || type == 11 || type == 5) {
            // When there are no slides, or when the active text editor has editor type 11, the
            // same message key is shown and nothing is pasted.
            if (docMdl.getSlideCount() == 0) {
                MessageBox.show("w10615");
                return;
            }
            if (te != null) {
                if (te.getEditorType() == 11) {
                    MessageBox.show("w10615");
                    return;
                } else if (te.getEditorType() == 8) {
                    // For editor type 8, FrameEdge.update runs on the document before the listener
                    // is notified.
                    FrameEdge.update(docMdl);
                }
            }
            if (hasClipItem && type == 1) {
                type = 9;
            }
            // The listener receives the component, the mediator twice, and one of two escaped
            // title strings, chosen by the paste-link flag.
            listener
                    .onPaste(docMdl.getComponent(), docMdl.getMediator(),
                            docMdl.getMediator(),
                            AppOptions.isPasteLink()
                                    ? "\u7c98\u8d34\u94fe\u63a5"
                                    : "\u9009\u62e9\u6027\u7c98\u8d34");
        } else if (te != null) {// （在文字块函数框内）粘贴
            // The editor is prepared first, and then its paste target receives the whole option
            // list unchanged.
            te.prepare();
            te.getPasteTarget().pasteWithOptions(te, docMdl.getMediator(), list);
        } else if (type == 0 || type == 1) {
            pasteAsNewText(docMdl, list);
        }
    }

    /**
     * 当没有激活文本时对应三种类型的粘贴方法：粘贴、选择性粘贴、粘贴链接；在原有图形创建的编辑器里寻找适当的TextAttLib并新建文本框进行粘贴分发
     *
     */
    private void pasteAsNewText(DocumentModel docMdl, Object attchment) {
        // Does nothing without a mediator. Editing is stopped and the selection cleared first, so
        // the new box ends up as the only object selected.
        if (docMdl.getMediator() != null) {
            EditMediator mediator = docMdl.getMediator();
            if (mediator.getView() != null) {
                mediator.getView().stopEdit();
                mediator.deSelectAll();
            }
            DoorData sheet = docMdl.getCurrentPage();
            // The mediator supplies the new object from getSolidObject(7), and its text attributes
            // are marked selected before any content is attached.
            ISolidObject tobj = mediator.getSolidObject(7);
            tobj.setTextAttLib(CellAttributes.setSelected(tobj
                    .getShareAttLib(), tobj.getTextAttRow(), tobj
                    .getTextAttLib(), true));
            // The new content is a single newline character held in one TextLeaf, wrapped in a
            // TextContent of kind 14.
            char text[] = "\n".toCharArray();
            TextLeaf leaf = new TextLeaf(1, text, sheet);
            TextContent content = new TextContent(sheet, 14, leaf);
            // 初始化资源
            tobj.getCellObjectSheet().setValue(48, tobj.getDataPointer(), null);
            tobj.setDataByPointer(null);
            tobj.setDataByPointer(content);

            // The size of 400 by 400 and the position of (100, 100) are fixed and depend on
            // neither the page nor the clip.
            tobj.setSize(2 * 200.0F, 2 * 200.0F);
            tobj.setXY(2 * 50, 2 * 50);
            tobj.setSelected(mediator.getView(), true);
            // 用ActionList来实现
            ActionList actions = mediator.addObject(tobj);

            ShapeView view = mediator.getView();
            if (view != null) {
                // The object enters edit mode so that content.activeEditor() can return an editor.
                // With a null attachment the clipboard is pasted normally; otherwise the type at
                // index 1 drives a selective paste.
                view.beginEdit(tobj);
                TextEditor editor = content.activeEditor();
                if (editor != null) {
                    if (attchment == null) {
                        PasteLinkUtil.pasteFromClipboard(editor, mediator);
                    } else {
                        // The cast requires the attachment to be a Vector, as the list from
                        // doPaste is; another List from code 18 would fail here.
                        Vector le = (Vector) attchment;
                        PasteLinkUtil.pasteSelectively(editor,
                                mediator, ((Integer) le.get(1))
                                        .intValue());
                    }
                }
                // Editing stops and the mediator synchronizes the object's state whether or not an
                // editor was found.
                view.stopEdit(tobj);
                mediator.synchronizeState(tobj);
            }
            if (!actions.isEmpty()) {
                // The undo title is the same escaped string that pasteWithData uses when pasting a
                // link, whatever kind of paste ran.
                docMdl.fireUndoableEditUpdate(actions,
                        "\u7c98\u8d34\u94fe\u63a5");
            }
        }
    }

    /**
     * 获得容器主对象
     */
    final private DrawObject getMainModel(IShapeMediator smc) {
        // The cast requires the mediator to be an EditMediator. The main object is returned only
        // when the document's container has kind 4; otherwise the result is null.
        EditMediator editMeditor = (EditMediator) smc;
        DocumentModel docMdl = editMeditor.getDocumentModel();
        if (docMdl != null && docMdl.getContainer() != null
                && docMdl.getContainer().getKind() == 4) {
            return docMdl.getMainObject();
        }
        return null;
    }

    /**
     * 源页面包含当前页面时不允许粘贴链接。
     *
     */
    private boolean canPasteLink(ViewHandle handle, IShapeMediator shell) {
        // The handle must be a PasteTextItem. Only a page or template model is checked; any other
        // model, or any lookup along the way that yields null, allows the link by falling through
        // to true.
        PasteTextItem handle2 = (PasteTextItem) handle;
        DrawObject model = ((SheetContext) shell.getModel())
                .getDrawObject();
        if (model != null
                && (model.isPage() || model.isTemplate())) {
            DoorData sheet = model.getModel();
            Binder binder = sheet.getBinder();
            String binderNameSr = handle2.getBinderName();
            // When the binder titles match and the handle's sheet ID equals this sheet's size, the
            // slide is read from this sheet's own document. Otherwise it is read from the document
            // of the sheet with that ID in the same binder.
            if (binder.getTitle().equals(binderNameSr)) {
                if (sheet.size() == handle2.getSheetID()) {
                    PresentationSlide slide = ((DocumentModel) ShapeUtil
                            .getDocumentFromSheet(sheet))
                            .getSlide(handle2.getSlideIndex());
                    if (slide != null) {
                        return !containsLinkedSource(slide, model);
                    }
                } else {
                    SheetModel2 that = binder.getSheetModel(handle2.getSheetID());
                    if (that != null) {
                        DocumentModel tdoc = (DocumentModel) ShapeUtil
                                .getDocumentFromSheet(that);
                        if (tdoc != null) {
                            PresentationSlide slide = tdoc
                                    .getSlide(handle2.getSlideIndex());
                            if (slide != null) {
                                return !containsLinkedSource(slide, model);
                            }
                        }
                    }

                }
            } else {
                // When the titles differ, the binder is found by name through the document
                // manager, and then the same sheet and slide lookup runs in that binder.
                binder = binder.getApp().getDocumentManager().findBinder(binderNameSr);
                if (binder != null) {
                    SheetModel2 that = binder.getSheetModel(handle2.getSheetID());
                    if (that != null) {
                        DocumentModel tdoc = (DocumentModel) ShapeUtil
                                .getDocumentFromSheet(that);
                        if (tdoc != null) {
                            PresentationSlide slide = tdoc
                                    .getSlide(handle2.getSlideIndex());
                            if (slide != null) {
                                return !containsLinkedSource(slide, model);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true when source is con itself or lies inside it. First it recurses into the content
     * of every object of type 11 among con's children, including those one level inside a
     * composite. It then does the same for the children of con's parent, when that parent is a
     * SlideLayout, and finally compares identities directly. Every loop stops as soon as contain
     * becomes true.
     */
    private static boolean containsLinkedSource(DrawObject con,
                                                DrawObject source) {
        boolean contain = false;
        if (con != null) {
            ISolidObject objs[] = con.getChildren();
            if (objs != null && objs.length > 0) {
                for (int i = 0; i < objs.length && !contain; i++) {
                    if (objs[i].isComposite()) {
                        ISolidObject[] oo = objs[i].getObjects();
                        if (oo != null && oo.length > 0) {
                            for (int j = 0; j < oo.length && !contain; j++) {
                                if (oo[j].getObjectType() == 11) {
                                    SolidContentInterface d3 = oo[j]
                                            .getDataByPointer();
                                    if (d3 != null) {
                                        ContentEditor drawer = (ContentEditor) d3;
                                        DrawObject c = drawer.getContent();
                                        if (c != null)
                                            contain = containsLinkedSource(c, source);
                                    }
                                }
                            }
                        }
                    } else {
                        if (objs[i].getObjectType() == 11) {
                            SolidContentInterface d3 = objs[i].getDataByPointer();
                            if (d3 != null) {
                                ContentEditor drawer = (ContentEditor) d3;
                                DrawObject c = drawer.getContent();
                                if (c != null)
                                    contain = containsLinkedSource(c, source);
                            }
                        }
                    }
                    if (contain) {
                        break;
                    }
                }
            }
            // Objects on a parent SlideLayout are scanned the same way, so linked content placed
            // on the layout counts as part of the slide.
            DrawObject parent = con.getParent();
            if (!contain && parent instanceof SlideLayout) { // 母版
                objs = ((SlideLayout) parent).getChildren();
                if (objs != null && objs.length > 0) {
                    for (int i = 0; i < objs.length && !contain; i++) {
                        if (objs[i].isComposite()) {
                            ISolidObject[] oo = objs[i].getObjects();
                            if (oo != null && oo.length > 0) {
                                for (int j = 0; j < oo.length && !contain; j++) {
                                    if (oo[j].getObjectType() == 11) {
                                        SolidContentInterface d3 = oo[j]
                                                .getDataByPointer();
                                        if (d3 != null) {
                                            ContentEditor drawer = (ContentEditor) d3;
                                            DrawObject c = drawer.getContent();
                                            if (c != null)
                                                contain = containsLinkedSource(c,
                                                        source);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (objs[i].getObjectType() == 11) {
                                SolidContentInterface d3 = objs[i]
                                        .getDataByPointer();
                                if (d3 != null) {
                                    ContentEditor drawer = (ContentEditor) d3;
                                    DrawObject c = drawer.getContent();
                                    if (c != null)
                                        contain = containsLinkedSource(c,
                                                source);
                                }
                            }
                        }
                        if (contain) {
                            break;
                        }
                    }
                }
            }
            // A direct match requires both models to exist, con's model to have a binder, both
            // sheets to have equal size, and both binders to have equal titles.
            if (!contain) {
                DoorData sheet = con.getModel();
                DoorData ss = source.getModel();
                if (source.isTemplate()) {
                    if (ss != null && sheet != null
                            && sheet.getBinder() != null
                            && sheet.size() == ss.size()
                            && ss.getBinder().getTitle().equals(
                            sheet.getBinder().getTitle())) {
                        // For a master template source, con matches when its parent is a
                        // SlideLayout whose grid key ID equals the source ID.
                        if (source.isMasterTemplate()) {
                            DrawObject owner = con.getParent();
                            if (owner != null
                                    && owner instanceof SlideLayout) { // 母版
                                GridKey gk = ((SlideLayout) owner)
                                        .getGridKey();
                                if (gk != null
                                        && gk.getId() == source
                                        .getID()) {
                                    contain = true;
                                }
                            }
                        } else if (con.isLayoutPage()) {
                            // For a layout page, either the parent's ID or its template's ID must
                            // equal the source ID.
                            DrawObject owner = con.getParent();
                            if (owner != null
                                    && (owner.getID() == source
                                    .getID() || (owner.getTemplate() != null && owner
                                    .getTemplate().getID() == source
                                    .getID()))) {
                                contain = true;
                            }
                        } else {
                            // For any other container, only the parent's ID is compared with the
                            // source ID.
                            DrawObject owner = con.getParent();
                            if (owner != null
                                    && owner.getID() == source
                                    .getID()) {
                                contain = true;
                            }
                        }
                    }
                } else if (source.isPage()) {
                    // A page source matches only when con itself has the source's ID.
                    if (ss != null && sheet != null
                            && sheet.getBinder() != null
                            && sheet.size() == ss.size()
                            && ss.getBinder().getTitle().equals(
                            sheet.getBinder().getTitle())
                            && con.getID() == source
                            .getID()) {
                        contain = true;
                    }
                }
            }
        }
        return contain;
    }

    /**
     * Returns null when the sheet has no DocumentModel.
     */
    private IShapeMediator getShapeMediator(DoorData sheet) {
        DocumentModel docMdl = (DocumentModel) ShapeUtil
                .getDocumentFromSheet(sheet);
        if (docMdl != null) {
            return docMdl.getMediator();
        }
        return null;
    }

    /**
     * Turns obj into a linked object that points at the first slide of the document owning the
     * sheet. It returns true whenever it completes.
     */
    private boolean linkImageToSheet(DoorData sheet, ISolidObject obj,
                                     BufferedImage image) {
        DocumentModel docMdl = (DocumentModel) ShapeUtil
                .getDocumentFromSheet(sheet.getOwnerDoor());
        // A page is inserted at index 0 only when the slide count is zero or less and a page view
        // exists, because getPage(0) below needs a first page.
        if (docMdl.getSlideCount() <= 0 && docMdl.getPageView() != null) {
            docMdl.getPageView().getPageController().insertPage(0, false);
        }
        // Requests the link handle for this sheet and the first page's ID, with type 11; its
        // target must be a PresentationSlide.
        PasteTextItem handle = sheet.getBinder().getLinkManager()
                .getHandle(sheet, docMdl.getPage(0).getID(),
                        11);
        DoorData ics = obj.getCellObjectSheet();
        // The paste-link and link-updating flags bracket the changes to the object and are both
        // cleared before the method returns.
        AppOptions.setPasteLink(true);
        PresentationSlide slide = ((PresentationSlide) handle.getTarget());
        obj.setObjectType(11);
        obj.setShapeType(1);
        // The BinderImpl is attached as link data only while the preview or value is being set up,
        // and it is detached before the link is registered.
        BinderImpl link = new BinderImpl(slide,
                0);
        obj.setLinkData(link);
        AppOptions.setLinkUpdating(true);
        // With an image and icon display value 1, the object takes the image's size and uses the
        // image as its preview. Otherwise the preview is cleared, auto fill is turned off in the
        // fill attributes and on in the line attributes, and entry 48 for the data pointer holds
        // the link.
        if (image != null
                && obj.getIsShowIcon() == 1) { // 显示为图标
            obj.setSize(image.getWidth(), image.getHeight());
            ClipUtils.setPreviewImage(obj, image);
        } else {
            ClipUtils.setPreviewImage(obj, null);
            obj.setFillAttLib(CellAttributes3.setAutoFill(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib(), false));
            obj.getCellObjectSheet().setValue(
                        48,
                        obj.getDataPointer(), link);
            obj.setLineOtherLib(CellAttributes3.setAutoFill(obj.getShareAttLib(), obj.getFillAttRow(), obj.getLineOtherLib(), true));
        }
        AppOptions.setLinkUpdating(false);
        obj.setLinkData(null);
        // Registers the link in the binder of the object's own sheet, using an ObjectLink built
        // from that sheet's owner door, the object ID and the handle type.
        ics.getBinder().getLinkManager().addLink(ics, handle,
                new ObjectLink(ics.getOwnerDoor(), obj
                        .getObjectID(), handle.getType()), null,
                obj);
        AppOptions.setPasteLink(false);
        return true;
    }

    /**
     * Reads attribute 79 at the object's link column. Only a NamedEntry with a registered handle
     * yields the document of the handle's page; any other value gives null.
     */
    private SheetContext getLinkedModel(DoorData sheet, ISolidObject obj) {
        Object value = sheet.getAttributeTable().getAttribute(79,
                obj.getLinkCol());
        if (value instanceof NamedEntry) {
            ViewHandle that = sheet.getBinder().getLinkRegistry()
                    .findHandle((NamedEntry) value, false);
            if (that == null) {
                return null;
            }
            DoorData _sheet = sheet.getBinder().getObject(that.getPageNo());
            return ShapeUtil.getDocumentFromSheet(_sheet);
        }
        return null;
    }

    /**
     * Returns the page view's own text editor when IdCodec.decode(opt) is 0, and otherwise a new
     * editor of kind 14 from the navigation service. It returns null without a document or page
     * view.
     */
    private TextEditor getLinkedSheet(DoorData sheet, long opt) {
        DocumentModel docMdl = (DocumentModel) ShapeUtil
                .getDocumentFromSheet(sheet);
        if (docMdl != null && docMdl.getPageView() != null) {
            if (IdCodec.decode(opt) == 0L) {
                return docMdl.getPageView().getTextEditor();
            }
            return EditorHelper.getNavigationService().createEditor(sheet,
                    14);
        }
        return null;
    }

    /**
     * Returns the slide at index which, or null when there is no document; any range check is left
     * to getSlide.
     */
    public Object getValueAt(DoorData sheet, int which) {
        DocumentModel docMdl = (DocumentModel) ShapeUtil
                .getDocumentFromSheet(sheet);
        if (docMdl != null) {
            return docMdl.getSlide(which);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Shows the page at index len through the page controller and returns true. It returns false
     * when there is no document or no page view.
     */
    private boolean applyFilter(DoorData sheet, int len) {
        DocumentModel docMdl = (DocumentModel) ShapeUtil
                .getDocumentFromSheet(sheet);
        if (docMdl == null || docMdl.getPageView() == null) {
            return false;
        }
        docMdl.getPageView().getPageController().showPage(len);

        return true;
    }

    private void refreshObject(ISolidObject obj) {
        ShapeEditHelper
                .selectParentForEdit(obj);
    }

    /**
     * For each object ID in the entry, looks up the object in the entry's binder. When the
     * object's data is a ContentEditor and the handle's target is a PresentationSlide, that editor
     * is pointed at the slide.
     */
    private void applyDataToObjects(NamedEntry entry, ViewHandle handle) {
        List<Integer> objectIDS = entry.getObjectIDs();
        int sheet = entry.getSheetID();
        String binderName = entry.getBinderName();
        for (int i = 0; i < objectIDS.size(); i++) {
            // Without a binder in the entry, every pass of the loop is skipped, and objects that
            // are not found are ignored.
            if (entry.getBinder() != null) {
                ISolidObject object = ClipUtils.findObject(binderName,
                        sheet, objectIDS.get(i), entry.getBinder().getMainControl());
                if (object != null) {
                    SolidContentInterface data = object.getDataByPointer();
                    Object page = handle.getTarget();
                    if (data instanceof ContentEditor
                            && page instanceof PresentationSlide) {
                        ((ContentEditor) data)
                                .setSlide((PresentationSlide) page);
                    }
                }
            }
        }
    }
}
