/*
 * Holds a two-dimensional float array with its width and height; scratch starts out null.
 */
package emo.commonkit.font;

class FloatMatrixHolder {
	int width;

	int height;

	float[][] values;

	float[][] scratch;

	protected FloatMatrixHolder(int width, int height, float[][] values) {
		this.width = width;
		this.height = height;
		this.values = values;
	}
}
