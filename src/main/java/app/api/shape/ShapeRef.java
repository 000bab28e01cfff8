package app.api.shape;

/**
 * A drawing object of a text document as DrawingAccess hands it out: each one is a ShapeObject
 * wrapping one solid object (DrawingObjectBridge). Its callers read no member through this type,
 * so it declares none.
 */
public interface ShapeRef {
}
