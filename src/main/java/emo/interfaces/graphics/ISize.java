package emo.interfaces.graphics;


/**
 * A position and size in points.
 */
public interface ISize {
	float getX();
	float getY();
	float getWidth();
	float getHeight();
}
