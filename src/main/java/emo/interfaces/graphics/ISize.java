package emo.interfaces.graphics;


/**
 * A position and size in points.
 */
public interface ISize {
	float getX();
	float getY();
	float getWidth();
	float getHeight();

	/** Moves the object to the point, keeping its size. */
	void setXY(float x, float y);

	/** Sets the width and height, keeping the position. */
	void setSize(float width, float height);

	/** Sets the position and the size at once. */
	void setBounds(float x, float y, float width, float height);
}
