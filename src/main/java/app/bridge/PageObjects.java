/*
 * Exposes the page-level panel items held by the section owner, and inserts bar codes at the start
 * of a given host range. After inserting, it clears the link at that point and wraps any created
 * object in a ShapeObject.
 */
package app.bridge;

import app.clipboard.ShapeObject;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.tools.panel.PanelItem;
import tools.word.model.Host;
import app.tools.text.PageObjectSource;

import emo.interfaces.graphics.ISolidObject;

import java.util.Vector;

public class PageObjects implements PageObjectSource {
    private TextEditor document;

    public PageObjects(TextEditor editor) {
        this.document = editor;
    }

    @Override // app.tools.text.PageObjectSource
    public int count() {
        // A null array is reported as 0 here, while getAll returns null unchanged.
        PanelItem[] dataArr = this.document.getSections().getOwner().getPanelItems();
        if (dataArr != null) {
            return dataArr.length;
        }
        return 0;
    }

    @Override // app.tools.text.PageObjectSource
    public PanelItem[] getAll() {
        return this.document.getSections().getOwner().getPanelItems();
    }

    @Override // app.tools.text.PageObjectSource
    public PanelItem insertBarCode(Host range, Vector par) {
        int type = SelectionUtil.getBarCodeType(range.getStart());
        // Editing mode is switched on only for types 1 and 2, and this happens before the mediator
        // inserts the object.
        if (type == 1 || type == 2) {
            this.document.getEditorHelper().setEditingMode(this.document, true);
        }
        ISolidObject barObj = this.document.getShapeMediator().insertBarCode(par, range.getStart());
        SelectionUtil.clearLinkAt(this.document, range.getStart(), true);
        // If the mediator creates nothing, null is returned, but the link has already been
        // cleared.
        if (barObj != null) {
            return new ShapeObject(this.document.mainControl, this.document.getShapeMediator(), new ISolidObject[]{barObj}, 10);
        }
        return null;
    }
}
