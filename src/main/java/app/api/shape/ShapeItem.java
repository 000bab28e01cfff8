package app.api.shape;

/**
 * One item of a ShapeSequence: an animation effect on a shape (ShapeRange hands out a
 * ShapeAdapter for each). Its callers read no member through this type, so it declares none.
 */
public interface ShapeItem {
}
