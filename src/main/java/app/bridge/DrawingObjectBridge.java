/*
 * Exposes the sorted object list held by the document's handler 3 as ShapeRef values, and drives
 * reviewer visibility through the WpDocument's RevisionTracker. Each lookup asks the CommentSorter
 * for ISolidObject instances and wraps each one singly in a new ShapeObject built from the
 * editor's context, its shape mediator and the type code 6. Calls that shift the list stop shape
 * editing through the mediator first and refresh the selection afterwards.
 */
package app.bridge;

import app.api.control.DrawingAccess;
import app.api.shape.ShapeRef;
import app.clipboard.ShapeObject;
import app.comment.nav.CommentSorter;
import app.doc.layout.DocumentHelper2;
import app.doc.util.TextEditor;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.style2.RevisionTracker;
import app.style2.WpDocument;
import emo.interfaces.graphics.ISolidObject;

public class DrawingObjectBridge implements DrawingAccess {

    private TextEditor context;
    private CommentSorter shapeList;

    public DrawingObjectBridge(TextEditor controller) {
        this.context = controller;
        // The handler is fetched once here and kept, so every later call works on this same sorter
        // instance.
        this.shapeList = (CommentSorter) controller.getDocument().getHandler(3);
    }

    @Override
    public ShapeRef getObjectAt(long start, long length) {
        // The sorter takes an end position, so the length is converted: start 100 and length 20
        // query 100 to 120; view editing is stopped before the result is wrapped.
        ISolidObject obj = this.shapeList.getObjectAt(this.context, start, start + length);
        this.context.getShapeMediator().getView().stopEdit();
        return new ShapeObject(this.context.getContext(),
                this.context.getShapeMediator(),
                new ISolidObject[]{obj},
                6);
    }

    @Override
    public void updateRange(long position, long length) {
        // Shape editing stops before positions are shifted, then the selection is refreshed
        // against the updated list.
        this.context.getShapeMediator().stopAll();
        this.shapeList.updateRange(position, length);
        SelectionUtil.refreshAfterUpdate(this.context);
    }

    @Override
    public void insertAt(long pos) {
        // The same position is passed as both start and end, so insertion happens at an empty
        // span.
        this.shapeList.insert(this.context, pos, pos);
    }

    @Override
    public ShapeRef findPreviousObject(long pos) {
        ISolidObject obj = this.shapeList.findPreviousComment(this.context, pos);
        // Null means no object lies before pos, and is returned unwrapped.
        if (obj == null)
            return null;
        return new ShapeObject(this.context.getContext(),
                this.context.getShapeMediator(),
                new ISolidObject[]{obj},
                6);
    }

    @Override
    public ShapeRef findNextObject(long pos) {
        ISolidObject obj = this.shapeList.findNextComment(this.context, pos);
        if (obj == null)
            return null;
        return new ShapeObject(this.context.getContext(),
                this.context.getShapeMediator(),
                new ISolidObject[]{obj},
                6);
    }

    @Override
    public int getObjectCount() {
        return this.shapeList.getCount();
    }

    @Override
    public ShapeRef[] getAllObjects() {
        ISolidObject[] items = this.shapeList.getObjects();
        // No objects give null, not an empty array.
        if (items == null || items.length <= 0)
            return null;
        int len = items.length;
        ShapeRef[] result = new ShapeRef[len];
        for (int i = 0; i < len; ++i) {
            result[i] = new ShapeObject(this.context.getContext(),
                    this.context.getShapeMediator(),
                    new ISolidObject[]{items[i]},
                    6);
        }
        return result;
    }

    @Override
    public ShapeRef getObjectForPosition(long pos) {
        // The document is checked for an object at pos first, so findInsertIndex is consulted only
        // when one exists.
        if (!DocumentHelper2.hasComments(this.context.getDocument(), pos))
            return null;
        int idx = this.shapeList.findInsertIndex(pos);
        return new ShapeObject(this.context.getContext(),
                this.context.getShapeMediator(),
                new ISolidObject[]{this.shapeList.getObject(idx)},
                6);
    }

    @Override
    public void selectAuthor(String author) {
        // A null or blank name leaves reviewer visibility unchanged.
        if (author == null || author.trim().equals(""))
            return;
        RevisionTracker tracker = ((WpDocument) this.context.getDocument()).getRevisionTracker();
        String[] names = tracker.getReviewerNames();
        // Each reviewer stays visible only if its name equals author, so all others are hidden;
        // the status, caret and FormatController action 15 then refresh the view.
        for (int i = 0; i < names.length; ++i) {
            boolean shouldSelect = names[i].equals(author);
            tracker.setReviewerVisible(names[i], shouldSelect);
        }
        this.context.updateStatus();
        this.context.getCaret().setNeedsUpdate(true);
        ((FormatController) this.context.getActionHandler()).execute(this.context, 15);
    }

    @Override
    public String getSelectedAuthor() {
        // Walks the visible reviewer indices: meeting a second index returns the fixed string at
        // once, so {2} gives names[2] while {0, 3} gives the fixed string, as does an empty array.
        int selected = -1;
        RevisionTracker tracker = ((WpDocument) this.context.getDocument()).getRevisionTracker();
        int[] flags = tracker.getVisibleReviewerIndices();
        for (int i = 0; i < flags.length; ++i) {
            if (selected >= 0)
                return "\u6240\u6709\u5ba1\u9605\u8005";
            selected = flags[i];
        }
        String[] names = tracker.getReviewerNames();
        if (selected >= 0 && names != null && names.length != 0)
            return names[selected];
        return "\u6240\u6709\u5ba1\u9605\u8005";
    }

    @Override
    public ShapeRef[] getObjectsInRange(long start, long end) {
        // An empty or null result from the sorter is returned as null, as in getAllObjects.
        ISolidObject[] items = this.shapeList.getObjectsInRange(start, end);
        if (items == null || items.length <= 0)
            return null;
        int len = items.length;
        ShapeRef[] result = new ShapeRef[len];
        for (int i = 0; i < len; ++i) {
            result[i] = new ShapeObject(this.context.getContext(),
                    this.context.getShapeMediator(),
                    new ISolidObject[]{items[i]},
                    6);
        }
        return result;
    }

    @Override
    public ShapeRef getEditingObject() {
        // Returns the object this editor is currently editing, or null when there is none.
        ISolidObject obj = this.shapeList.findEditingObject(this.context);
        if (obj != null)
            return new ShapeObject(this.context.getContext(),
                    this.context.getShapeMediator(),
                    new ISolidObject[]{obj},
                    6);
        return null;
    }
}
