package app.barcode;

import app.shape.edit.ShapeController;

import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;

/**
 * The shape mediator of text documents: the ShapeController that selects, moves and edits the
 * drawing objects anchored in a document's text.
 */
public class ShapeEditor extends ShapeController {

    public ShapeEditor(ShapeModel model, AppContext2 app) {
        super(model, app);
    }
}
