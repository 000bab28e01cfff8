/*
 * Undoable command that detaches the data behind a shape according to its object type, and
 * reattaches or rebuilds it on undo. Redo stores the shape's data pointer, stops media or all
 * mediator activity for some types, clears the data and posts a shape event with code 203. Undo
 * puts the pointer back (or, for type 0, rebuilds a picture from the held path), posts the same
 * event and repaints the view panel. Release clears one slot in the cell object sheet, chosen by
 * whether redo or undo ran last.
 */
package app.command2;

import app.attrs.TextDocument;
import app.view.layout.event.DropEvent;
import app.format2.PictureObject;
import sheet.edit.Command;
import app.attrs.RowSpanElement;
import app.sheet.edit4.RangeEditor;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.editor.input.TextContent;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

public final class ObjectTypeAction extends Command {

    private ISolidObject shape;
    int savedPointer;
    private int objectType;
    private String text;
	private boolean firstRun = true;  //第一次执行
	private int newType=-1;
	private int oldType=-1;

    /**
     * Captures the shape's current type, so redo and undo follow its branch. The text is the
     * picture path that undo uses for type 0.
     */
    public ObjectTypeAction(ISolidObject shape, String text) {
        this.shape = shape;
        this.objectType = shape.getObjectType();
        this.text = text;
    }

    public ObjectTypeAction(ISolidObject shape, int objectType) {
        this(shape, objectType, -1);
    }

    /**
     * newType is the slot that release clears when redo has not run or undo ran last. The
     * two-argument form passes -1, which skips that clearing.
     */
    public ObjectTypeAction(ISolidObject shape, int odlType, int newType) {
        this.shape = shape;
        this.objectType = odlType;
        this.newType = newType;
       
    }


    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        firstRun = false;
       
        // The same pointer goes to oldType for release and to savedPointer for undo.
        oldType = shape.getDataPointer();
        savedPointer = shape.getDataPointer();
        // Types 0 and 14 only clear the data. Types outside every listed group keep their data but
        // still post the event.
        if (objectType == 0 || objectType == 14) {
            shape.setDataByPointer(null);
        } else if (objectType == 13) {
            shape.getParent().getDocumentModel().getMediator().stopAll();
            shape.setDataByPointer(null);            
            shape.setObjectType(13);
        } else if (objectType == 5 || 
                                    objectType == 6 || objectType == 36) {

            shape.getParent().getDocumentModel().getMediator().stopMedia();
            shape.setDataByPointer(null);
        }
        DropEvent dropEvent = new DropEvent((SheetModel) shape.getParent(),
            203, shape);
        ((SheetModel) shape.getParent()).getDocumentModel().addShapeListener(
            dropEvent);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        firstRun = true;
        // Type 0 updates the path of an existing picture. Otherwise it builds a new picture from
        // the path, but only when the text is not null.
        if (objectType == 0) {
            if (shape.getDataByPointer() != null) {
                PictureObject picture = (PictureObject) shape.getDataByPointer();
                if (picture != null) {
                    picture.setPath(text);
                }
            } else {
                if (text != null) {                    
                    PictureObject picture = new PictureObject(
                        shape.getCellObjectSheet().getBinder().getApp(), text,
                        shape.getCellObjectSheet());
                    shape.setDataByPointer(picture);                                                          
                }
            }
		} else if (objectType == 13) {
			// For type 13 the saved content is restored, then table formatting is cleared from the
			// content element's start position in its editor model.
			shape.setObjectType(13);
			shape.setDataPointer(savedPointer);
			TextContent data = (TextContent) shape.getDataByPointer();
			RowSpanElement ele = data.getContent();
			app.doc.model.DocumentModel model = data.activeEditor().getModel();
			long pos = ele.getStartPosition(model);

			RangeEditor.clearTableFormat(shape, pos, model, shape.getParent().getTableLayout(), null);
		} else if (objectType == 5 || objectType == 6 || objectType == 14
				|| objectType == 36) {
            // Type 14 is cleared through setDataByPointer in redo but restored here through the
            // saved pointer, like types 5, 6 and 36.
            shape.setDataPointer(savedPointer);
        }
        shape.setWantResetContentSize();
        DropEvent dropEvent = new DropEvent((SheetModel) shape.getParent(),
            203, shape);
        ((SheetModel) shape.getParent()).getDocumentModel().addShapeListener(dropEvent);
        DocumentModel doc = (DocumentModel) shape.getParent().getDocumentModel();
        if (doc != null && doc.getViewport() != null
            && doc.getViewport().getViewPanel() != null) {

            doc.getViewport().getViewPanel().repaint();
        }
        return true;
    }

    @Override
    public void release() {
		super.release();
		// After undo, or with no redo yet, firstRun is true, so the newType slot is cleared; with
		// -1 nothing is cleared. After redo, oldType (the pointer recorded then) is cleared.
		// Negative or invalid values and a missing sheet skip the clearing.
		int reclaim = firstRun ? newType : oldType;
		if (reclaim >= 0 && DoorsUtil.isValid(reclaim) && shape.getCellObjectSheet() != null) {
			shape.getCellObjectSheet().replaceItem(48, reclaim, null);
        }		
        shape = null;
    }
}
