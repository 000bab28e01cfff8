/*
 * Maps integer codes from invoke onto link operations: selecting a shape's anchor, inserting a
 * link image for a shape, finding a view's shape mediator, naming a border state from a clip's
 * mark, re-pointing links to new shape IDs, and collecting edits that remove a shape's links. Cell
 * links live in slot 80 of the document data and range links in slot 79. Codes it does not know,
 * and the cases without a result, return null.
 */
package app.link;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.CallbackHandler;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.border.BorderUtil;
import app.doors.model.ClipUtils;
import app.doors.model.Invoker;
import app.doors.model.ObjectLink;
import app.doors.model.PasteCompleteListener;
import app.doors.model.RangeCommandRecord;
import app.doors.model.ViewHandle;
import g.a9.view.DocumentPanel;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.barcode.ShapeLayoutUtil;
import app.style2.WpDocument;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.hyperlink.dialog.BorderState;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.doc.Edits;

import java.awt.image.BufferedImage;
import java.util.Vector;

public class LinkActionHandler implements Invoker {
    @Override
    public Object invoke(int code, Object... args) {
        // Arguments are cast by position with no checks, so each code needs its own argument order
        // and types.
        switch (code) {
            case 4:
                showLinkedCell((IShapeMediator) args[0], (ISolidObject) args[1]);
                break;
            case 10:
                return insertLinkIcon((DoorData) args[0], (ISolidObject) args[1],
                        (BufferedImage) args[2]);
            case 12:
                return getMediatorForView((CallbackHandler) args[0], (Integer) args[1]);
            case 13:
                applyClipLink((DocumentModel) args[0],
                        (ClipItem) args[1], (BorderState) args[2]);
                break;
            case 14:
                return relinkObjects((ISolidObject[])args[0]);
            case 19:
                return collectCellLinks(
                        (DoorData)args[0],
                        (ISolidObject) args[1],
                        (PasteCompleteListener) args[2]);
        }
        return null;
    }

    private ActionList collectCellLinks(DoorData data, ISolidObject object, PasteCompleteListener l) {
        CompoundEdit edit = new CompoundEdit();
        boolean success = true;
        // The shape's data is cast to JalsaLioData without a check, so any other data type throws
        // here.
        JalsaLioData sd = (JalsaLioData)object.getDataByPointer();
        // When the data has one slot and the shape's editor document is locked, no links are
        // removed.
        if (data.getSlotCount() == 1 && sd.getEditor() != null
                && sd.getEditor().getDocument() != null) {
            if(sd.getEditor().getDocument().isLocked()){
                success = false;
            }
        }
        if(success){
            // Each cell link whose shape ID equals the shape's ID contributes its removal edit
            // from createView. Only object range links with the same object ID contribute a
            // removal edit from slot 79.
            int size = data.getFlags(80);
            for(int i=0;i<size;i++){
                Object item = data.getEntry(80, i);
                if(item instanceof CellLink && ((CellLink)item).getShapeID() == object.getObjectID()){
                    edit.addEdit(((CellLink)item).createView());
                }
            }
            size = data.getFlags(79);
            for(int i=0;i<size;i++){
                Object item = data.getEntry(79, i);
                if(item instanceof LinkRange &&
                        ClipUtils.isObjectLink((LinkRange)item)
                        && ((LinkRange)item).getObjectId()
                         == object.getObjectID()){
                    edit.addEdit(((LinkRange)item).createRemoveEdit(null));
                }
            }
        }
        // With no slots, a paste edit is added for each object that the editor's document holds
        // between the shape text's start and end offsets.
        if(data.getSlotCount() == 0 && sd.getEditor() != null
                && sd.getEditor().getDocument() != null){
            ISolidObject[] dest = BorderUtil.findObjects(
                sd.getEditor().getDocument(), sd.getStartOffset(), sd.getEndOffset());
            if(dest != null){
               for(int i=0;i<dest.length;i++){
                  edit.addEdit(l.createPasteEdit(data, dest[i]));
               }
            }
        }
        edit.end();
        return edit;
    }

    /**
     * Skips null entries, slide holders, shapes whose data is not JalsaLioData, and shapes without
     * a source. For each other shape that has a cell sheet, links inside the shape text's [start,
     * end] take the shape's ID, and one record with the changed links is added. oldObjectId keeps
     * the ID of the last link matched and is not reset between shapes.
     */
    private ActionList relinkObjects(ISolidObject[] objects) {
        CompoundEdit edit = new CompoundEdit();
        int oldObjectId = -1;
        for(int i=0;i<objects.length;i++){
            if(objects[i] == null || objects[i].isSlideHolder()
                    || !(objects[i].getDataByPointer() instanceof JalsaLioData)){
                continue;
            }
            JalsaLioData data = (JalsaLioData)objects[i].getDataByPointer();
            if(data.getSource() == null){
                continue;
            }
            long start = data.getStartOffset();
            long end = data.getEndOffset();
            DoorData cellsheet = objects[i].getCellObjectSheet();
            if(cellsheet != null){
                RangeCommandRecord ack = null;
                Vector list = new Vector();
                int size = cellsheet.getFlags(80);
                for(int j=0;j<size;j++){
                    Object item = cellsheet.getEntry(80, j);
                    if(item instanceof CellLink){
                        // A cell link is taken only when its whole range lies inside, for example
                        // 12..18 inside 10..20.
                        if(start <= ((CellLink)item).getStartTime()
                                && end >= ((CellLink)item).getEndTime()){
                            oldObjectId = ((CellLink)item).getShapeID();
                            ((CellLink)item).setShapeID(objects[i].getObjectID());
                            cellsheet.replaceItem(80, j, (CellLink)item);
                            list.add((CellLink)item);
                        }
                    }
                }
                size = cellsheet.getFlags(79);
                for(int j=0;j<size;j++){
                    Object item = cellsheet.getEntry(79, j);
                    if(item instanceof LinkRange){
                        Vector values = ((LinkRange)item).getRangeValues();
                        if (values != null) {
                            for(int k=0; k < values.size(); k++,k++){
                                // The first pair that lies inside takes the whole range link, and
                                // the break keeps it from being added twice.
                                if(start <= (Long)values.get(k) && end >= (Long)values.get(k+1)){
                                    oldObjectId = ((LinkRange)item).getObjectId();
                                    ((LinkRange)item).setObjectId(objects[i].getObjectID());
                                    cellsheet.replaceItem(79, j, (LinkRange)item);
                                    list.add((LinkRange)item);
                                    break;
                                }
                            }
                        }
                    }
                }
                ack = new RangeCommandRecord(list, oldObjectId, objects[i].getObjectID());
                edit.addEdit(ack);
            }
        }
        edit.end();
        return edit;
    }

    /**
     * Only clips of assistant type 1 supply value 29, two layout indexes that become the start and
     * end offsets. Otherwise the mark search uses 0..0. A mark of kind 1 found there names the
     * border state, and its value becomes "#" plus the name, for example "#Total".
     */
    private void applyClipLink(DocumentModel sheet, ClipItem clip, BorderState border) {
        MarkManager marks = (MarkManager)sheet.getHandler(0);
        long start = 0;
        long end = 0;
        if(clip.getAssistant().getType() == 1){
            int[] linkIds = (int[])clip.getAssistant().getValue(29);
            if(linkIds != null){
                start = ((WpDocument)sheet).getLayoutCache().getPosition(linkIds[0]);
                end = ((WpDocument)sheet).getLayoutCache().getPosition(linkIds[1]);
            }
        }
        ShapeElement mark = marks.findMark(start, end, 1);
        if(mark != null){
            border.setName(mark.getName());
            border.setValue(border.getIndex(), 0, "#"+mark.getName());
        }
    }


    /**
     * Returns the current editor's shape mediator only when that editor's document is on viewId;
     * otherwise it returns null.
     */
    private IShapeMediator getMediatorForView(CallbackHandler dv, int viewId)
    {
        DocumentPanel com = (DocumentPanel)dv;
        return com.getCurrentEditor() == null || com.getCurrentEditor().getDocument() == null
            || com.getCurrentEditor().getDocument().getSheetInfo().getPageNo() != viewId ? null : com
                    .getCurrentEditor().getShapeMediator();
    }

    /**
     * Returns false when no model, editor or link can be made. It builds an editor on a copy of
     * the data and links the whole content, from 0 to the content end, with temporary index marks
     * that are removed afterwards.
     */
    private boolean insertLinkIcon(DoorData sheet, ISolidObject object, BufferedImage img)
    {
        DocumentModel newbook = EditorHelper.getNavigationService().createModel(sheet.duplicate());
        if (newbook == null)
            return false;

        TextEditor comp = EditorHelper.getNavigationService().getEditor(newbook);
        if (comp == null)
            return false;

        int linkType = 1;
        ViewHandle objLink = null;
        DocumentModel doc = comp.getDocument();
        int startRow = doc.getLayoutCache().addIndex(0L, false);
        int endRow = doc.getLayoutCache().addIndex(doc.getContentEnd(0L), false);

        objLink = ((CommentManager)(doc.getHandler(1))).createLink(startRow, endRow,
                linkType, null);

        doc.getLayoutCache().removeMark(startRow);
        doc.getLayoutCache().removeMark(endRow);
        if (objLink == null)
            return false;
        objLink.setType(linkType);

        BufferedImage orgImg = Edits.renderImage(comp, 0, (int)object
                .getWidth(), (int)object.getHeight());
        // The supplied image is used only when the shape shows icons (flag 1), and the shape is
        // resized to it. Otherwise the shape gets the rendering of the copied content at its own
        // size.
        if (img != null && object.getIsShowIcon() == 1) {
            object.setSize(img.getWidth(), img.getHeight());
            ClipUtils.setImage(object, img);
        } else {
            ClipUtils.setImage(object, orgImg);
        }

        // The object link is registered in the shape's cell sheet, and the shape records row 79
        // with the tag's column.
        ObjectLink clientTag = new ObjectLink(object.getCellObjectSheet(), object.getObjectID(), objLink.getId());
        object.getCellObjectSheet().getBinder().getObjectLinks().addLink(objLink, clientTag);
        object.setLinkRow(79);
        object.setLinkCol(clientTag.getLinkColumn());

        ((WpDocument)doc).getLayoutCache().removeMark(startRow);
        ((WpDocument)doc).getLayoutCache().removeMark(endRow);

        return true;
    }

    private void showLinkedCell(IShapeMediator svm, ISolidObject object)
    {
        TextEditor comp = (TextEditor) svm.getView().getComponent();
        long offset = ShapeLayoutUtil.getPositionOf(comp.getDocument(), object);
        // Does nothing when the text at the shape's anchor offset cannot be edited; otherwise it
        // puts the selection there.
        if (!LockedTextHelper.canEditText(comp, offset, 1L))
            return;

        SelectionUtil.selectAt(comp, offset, false);
    }

    @Override
    public int getCount()
    {
        return 1;
    }
}
