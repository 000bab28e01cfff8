package app.editor.input;

/**
 * The kind of mouse handler a text editor hands the drawing objects of its document to; the
 * handler of a text document (app.barcode.ShapeMouseHandler) is one. Nothing is called through
 * this type, so it declares no methods.
 */
public interface DelayTimer {
}
