package app.tools.graphics;

/**
 * The shapes an animation effect acts on (IEffect.getShapeRange): ShapeAdapter hands out a
 * ShapeObject over the effect's one shape. Its callers read no member through this type, so it
 * declares none.
 */
public interface IShapeRange {
}
