/*
 * The constructor records each shape's column number and layout position. Redo sets the sheet's
 * child column ids to selectionBefore, reparents each shape to the sheet and restores its id, and
 * for text holders its layout position. Undo sets selectionAfter and puts back the positions
 * captured on the first redo. Unless mode is 1, both directions update the slide selection or
 * layout slot and queue a DropEvent: type 200 on redo, 201 on undo.
 */
package app.command2;

import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.editor.input.TextContent;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;

/**
 * Undo/redo for shapes pasted into a sheet. Mode 1 skips all notifications,
 * mode 2 fires a non-silent event and keeps the shape data on release.
 */
public final class ObjectPasteCommand extends Command {
    int[] selectionBefore;
    int[] selectionAfter;
    /**
     * Layout positions read at construction and reapplied to text holders on every redo.
     */
    int[] layoutPositions;
    /**
     * Layout positions read on the first redo, before redo changes them, and reapplied on undo.
     */
    int[] originalLayoutPositions;

    private SheetModel sheet;
    private int[] columnNumbers;
    /**
     * True after construction and after undo, false after redo; release frees shape data only
     * while it is true and mode is not 2.
     */
    private boolean applied = true;
    private int mode;
    private ISolidObject[] objects;

    public ObjectPasteCommand(SheetModel sheet, ISolidObject[] items, int[] sel, int[] cs, int newMode) {
        this.sheet = sheet;
        this.objects = items;
        this.selectionBefore = sel;
        this.selectionAfter = cs;
        this.mode = newMode;
        columnNumbers = new int[items.length];
        layoutPositions = new int[items.length];
        for(int i=0;i<items.length;i++){
            columnNumbers[i] = items[i].getColumnNumber();
            layoutPositions[i] = items[i].getLayoutPosition();
        }
    }

    @Override
    public boolean redo() {

        if (super.redo()) {
            DocumentModel editor = sheet.getDocument();
            // The selection is cleared on every redo, in mode 1 as well, before the child ids
            // change.
            editor.getMediator().deSelectAll();
            applied = false;
            SlideEvent layoutEvent;

            if (objects != null) {
                DocumentModel documentModel = sheet.getDocument();
                // If no after-selection was supplied, the sheet's current child ids are taken on
                // the first redo, before selectionBefore overwrites them.
                if (selectionAfter == null) {
                    selectionAfter = sheet.getChildColumnIds();
                }
                if (originalLayoutPositions == null) {
                    originalLayoutPositions = new int[objects.length];
                    for (int i = 0; i < objects.length; i++) {
                        originalLayoutPositions[i] = objects[i].getLayoutPosition();
                    }
                }
                sheet.setChildColumnIds(selectionBefore);
                for(int i=0;i<objects.length;i++){
                    objects[i].setParent(sheet);
                    objects[i].setParentObject(null);
                    objects[i].setApplicationType(2);
                    objects[i].setObjectID(columnNumbers[i]);
                    if(objects[i].isHolder()){
                        // Only placeholder shapes whose data is text content get their layout
                        // position reset.
                        if(objects[i].getDataByPointer() != null && objects[i].getDataByPointer() instanceof TextContent){
                            objects[i].setLayoutPosition(layoutPositions[i]);
                        }
                    }
                }

	            if (mode != 1) {
                    // A read-only or busy sheet only reselects its slide and posts event 105.
                    // Otherwise a layout-mode sheet posts event 110, after setting the layout slot
                    // to its offset alone when single, or to its anchor index and offset when
                    // anchored at either end.
                    if(sheet.isReadOnly() || sheet.isBusy()){
                        documentModel.setSelectedIndex(documentModel.getSlideIndex(sheet));
                        documentModel.setActionSink(new SlideEvent(documentModel, 105));
                    } else{
	                    if(sheet.isLayoutMode()){
	                        SlideLayout layoutFormat = (SlideLayout) sheet;
	                        layoutEvent = new SlideEvent(documentModel, 110);
	                        if (layoutFormat.isSingle()) {
	                            documentModel.setLayoutSlot(layoutFormat.getOffset(), -1);
	                        } else if (layoutFormat.isStartAnchored() || layoutFormat.isEndAnchored()) {
	                            documentModel.setLayoutSlot(layoutFormat.getAnchorIndex(), layoutFormat.getOffset());
	                        }
	                        documentModel.setActionSink(layoutEvent);
	                    }
                    }

                    DropEvent event = new DropEvent(sheet, 200, objects);
                    // Mode 2 marks the event non-silent; other modes leave the event's default.
                    if (mode == 2) {
                        event.setSilent(false);
                    }
                    sheet.getDocument().addShapeListener(event);

	            }

                return true;
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            applied = true;
            SlideEvent layoutEvent;

            if (objects != null) {
                DocumentModel m_teditor = sheet.getDocument();
                sheet.setChildColumnIds(selectionAfter);
                for (int i = 0; i < objects.length; i++) {
                    if(objects[i].isHolder()){
                        if(objects[i].getDataByPointer() != null && objects[i].getDataByPointer() instanceof TextContent){
                            objects[i].setLayoutPosition(originalLayoutPositions[i]);
                        }
                    }
                }
	            if (mode != 1) {
	                if (m_teditor.getMediator().getView() != null) {
	                    // Editing is stopped and chart editors brought to front only when the
	                    // mediator has a view.
	                    m_teditor.getMediator().getView().stopEdit();
                        ChartUtils.bringChartEditorToFront(objects);
	                }

	                for (int i = 0; i < objects.length; i++) {
	                    // Shapes of object type 17 have their data cast to OleObject, and each
	                    // non-null one receives opOleObject(3).
	                    if(objects[i].getObjectType() == 17){
	                        OleObject oleobj = (OleObject) objects[i].getDataByPointer();
	                        if (oleobj != null) {
	                            oleobj.opOleObject(3);
	                        }
	                    }
	                }

	                if(sheet.isReadOnly() || sheet.isBusy()){
	                    m_teditor.setSelectedIndex(m_teditor.getSlideIndex(sheet));
	                    m_teditor.setActionSink(new SlideEvent(m_teditor, 105));
	                    

	                } else{
	                    if(sheet.isLayoutMode()) {
	                        SlideLayout layoutFormat = (SlideLayout) sheet;
	                        layoutEvent = new SlideEvent(m_teditor, 110);
	                        if (layoutFormat.isSingle()) {
	                            m_teditor.setLayoutSlot(layoutFormat.getOffset(), -1);
	                        } else if (layoutFormat.isStartAnchored() || layoutFormat.isEndAnchored()) {
	                            m_teditor.setLayoutSlot(layoutFormat.getAnchorIndex(), layoutFormat.getOffset());
	                        }
	                        m_teditor.setActionSink(layoutEvent);
	                    }
	                }

	                DropEvent event = new DropEvent(sheet, 201, objects);
	                m_teditor.addShapeListener(event);
	            }
                return true;
            }

            return true;

        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // In mode 2 the shape data is never freed, whatever the last step was.
        if(mode == 2)
           applied = false;
        if (applied && objects != null && objects.length > 0) {
            // For each shape, the door object is applied to the DoorData from getModel().copy(),
            // and then that data's entry of type 49 at the shape's column number is set to null.
            DoorData vector = sheet.getModel().copy();
            for (int i = 0; i < objects.length; i++) {
                ((DoorsObject) objects[i]).apply(vector, 49, vector
                        .size());
                vector.replaceItem(49, objects[i].getColumnNumber(), null);
            }
        }
        sheet = null;
        layoutPositions = null;
        objects = null;
        selectionBefore = null;
        selectionAfter = null;
        layoutPositions = null;
        originalLayoutPositions = null;
        columnNumbers = null;
    }
}
