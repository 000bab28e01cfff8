package emo.interfaces.graphics;

/**
 * One adjust handle of a shape: its data slots (0 position, 1 x range, 2 y range, 3 polar centre,
 * 4 radius range), each a pair of expressions or null where the handle has none.
 */
public interface IAdjustHandler {
	IVector2D getData(int index);
}
