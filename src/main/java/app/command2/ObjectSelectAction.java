/*
 * Implements undoable removal of one or more shapes from a sheet. Redo records each shape's column
 * number, removes the shapes and, in modes 0 and 1, stops editing, posts a DropEvent and updates
 * clip objects. Undo reinserts the shapes by those numbers and reselects them; only in mode 0 does
 * it also flag text for recalculation and post its own DropEvent. For draw-delegate sheets, every
 * redo and undo swaps the layout flag with savedFlag. Release writes shapes still deleted into the
 * document data unless the mode is 1.
 */
package app.command2;

import app.doors.model.ClipUtils;
import app.view.layout.event.DropEvent;
import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.editor.input.TextContent;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.file.ole.OleObject;

public final class ObjectSelectAction extends Command {

    private SheetModel sheet;
    private ISolidObject[] objects;
    private int[] columnNumbers;
    private DocumentModel view;
    private int sheetIndex;
    private boolean deleted;
    private int mode;
    /**
     * Holds the layout flag from the other side of the last redo or undo, starting from its value
     * at construction.
     */
    private boolean savedFlag;

    public ObjectSelectAction(SheetModel sheet, ISolidObject shape) {
        // Wraps the single shape in an array and takes the index from the sheet itself, with mode
        // 0.
        this(sheet, new ISolidObject[] { shape }, sheet.getSheetIndex(), 0);
    }

    public ObjectSelectAction(SheetModel sheet, ISolidObject shape,
			int sheetIndex) {
        this(sheet, new ISolidObject[] { shape }, sheetIndex, 0);
    }

    public ObjectSelectAction(SheetModel sheet, ISolidObject different,
			int sheetIndex, int delayed) {
        this(sheet, new ISolidObject[] { different }, sheetIndex, delayed);
    }

    public ObjectSelectAction(SheetModel sheet, ISolidObject[] objects,
			int sheetIndex) {
        this(sheet, objects, sheetIndex, 0);
    }

    public ObjectSelectAction(
    	SheetModel sheet,
    	ISolidObject[] objects, int sheetIndex, int mode) {
        this.sheet = sheet;
        this.objects = objects;
        this.sheetIndex = sheetIndex;
        this.mode = mode;
        view = sheet.getDocumentModel();
        if (sheet.isDrawDelegate()) {
            // Only draw-delegate sheets record the flag, and the sheet is cast to SlideLayout.
            savedFlag = ((SlideLayout)sheet).getFlag();
        }
    }

    public boolean redo() {
		// Media is stopped before super.redo, so it stops even when redo then returns false.
		view.getMediator().stopMedia();

        if (!super.redo()) {
            return false;
        }
        deleted = true;
        // Column numbers are re-read on every redo before removal, because undo reinserts the
        // shapes by these numbers.
        columnNumbers = new int[objects.length];
        for (int i = 0; i < columnNumbers.length; i++) {
            columnNumbers[i] = objects[i].getColumnNumber();
            // Object type 17 marks an OLE object here; its pointer data is cast to OleObject and
            // given operation 3 when non-null.
            if (objects[i].getObjectType() == 17) {
                OleObject ole = (OleObject) objects[i]
                    .getDataByPointer();
                if (ole != null) {
                    ole.opOleObject(3);
                }
            }
        }
        sheet.removeObjects(objects);
        // Modes other than 0 and 1 skip all view, event and clip updates; mode 1 also makes the
        // event non-persistent.
        if (mode == 0 || mode == 1) {
            if (view.getMediator().getView() != null) {
                view.getMediator().getView().stopEdit();
                view.getMediator().getView().setLineEdit(false);
				ChartUtils.bringChartEditorToFront(objects);
            }

            DropEvent dropEvent = new DropEvent(sheet,
                201, this.objects);
            if (mode == 1) {
                dropEvent.setPersistent(false);
            }
            view.addShapeListener(dropEvent);
            // The outline panel is repainted only when the viewport, panel and component are all
            // non-null.
            if (view != null && view.getViewport() != null) {
                if (view.getViewport().getOutlinePanel() != null) {

                    if (view.getViewport().getOutlinePanel().getComponent() != null) {
                        view.getViewport().getOutlinePanel().getComponent()
                            .repaint();
                    }

                }
            }          
            ClipUtils.updateClipObjects(objects, view.getDocument(), true);
        }
        if (sheet.isDrawDelegate()) {
            // Swapping rather than assigning keeps the flag reversible: if savedFlag is false and
            // the layout holds true after removal, the layout becomes false and savedFlag true,
            // ready for undo to swap back.
            boolean flag = ((SlideLayout)sheet).getFlag();
            ((SlideLayout)sheet).setFlag(savedFlag);
            savedFlag = flag;
        }
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        deleted = false;
        sheet.insertChildrenById(sheetIndex, columnNumbers);
        // Reselection is skipped in view mode 3.
        if (view.getViewMode() != 3) {
            DoorData data = view.getObjectData();
            ShapeView shapeView = view.getMediator().getView();
            ISolidObject selectedShape = null;
            for (int i = 0; i < columnNumbers.length; i++) {
                selectedShape = (ISolidObject) data.getEntry(
                    49, columnNumbers[i]);
                // A restored shape is selected only if its type is 1 or its placeholder type is
                // zero or less.
                if (selectedShape.getObjectType() == 1 || selectedShape.getPlaceHolderType() <= 0) {
                    selectedShape.setSelected(shapeView, true);
                }
            }
        }
		if (mode == 0) {
			DropEvent dropEvent = null;
			if (objects != null && objects.length > 0) {
				for (int i = 0; i < objects.length; i++) {
                    // Shapes not already flagged get both a text-size recalculation flag and a
                    // content-size reset flag.
                    if (!objects[i].wantRecalTextSize()) {
                    	objects[i].setWantRecalTextSize();
                    	objects[i].setWantResetContentSize();
    				}
                }
            }
            dropEvent = new DropEvent(sheet, 200, this.objects);
            sheet.getDocumentModel().addShapeListener(dropEvent);
            if (view != null && view.getViewport() != null && view.getViewport().getOutlinePanel() != null
                    && view.getViewport().getOutlinePanel().getComponent() != null) {
                view.getViewport().getOutlinePanel().getComponent().repaint();
            }
            ClipUtils.updateClipObjects(objects, view.getDocument(), false);
            if (objects != null && objects.length > 0) {
                for (int i = 0; i < objects.length; i++) {
                    // Children of composite shapes are flagged too, but only those whose pointer
                    // data is TextContent.
                    if (objects[i].isComposite()) {
                        ISolidObject[] child = objects[i].getObjects();
                        for (int j = 0; child != null && j < child.length; j++) {
                            if (child[j].getDataByPointer() instanceof TextContent) {
                            	child[j].setWantRecalTextSize();
                            	child[j].setWantResetContentSize();
                            }
                        }

                    }
                }
            }
        }

        if (sheet.isDrawDelegate()) {
            boolean flag = ((SlideLayout)sheet).getFlag();
            ((SlideLayout)sheet).setFlag(savedFlag);
            savedFlag = flag;
        }

        return true;
    }

    public void release() {
		super.release();
		if (mode == 1) {
			// Mode 1 never writes removed shapes back on release, whatever the last action was.
			deleted = false;
		}
		if (deleted) {
			// Each still-deleted shape is applied at the end of the data returned by copy(), then
			// its entry at its column number is replaced with null.
			DoorData data = sheet.getDocumentData().copy();
			for (int i = 0; i < objects.length; i++) {
				((DoorsObject) objects[i]).apply(data, 49, data.size());
				data.replaceItem(49, objects[i].getColumnNumber(), null);
			}
		}

		sheet = null;
		objects = null;
		columnNumbers = null;
		view = null;
	}
}
