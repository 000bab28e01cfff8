/*
 * Groups three int arrays with a float threshold; reset nulls the arrays and sets the threshold to
 * 0.
 */
package app.text.run;

public class BufferState {

	public int[] indices;

	public float threshold;

	public int[] values;

	public int[] weights;

	public void reset() {
		this.indices = null;
		this.values = null;
		this.threshold = 0f;
		this.weights = null;
	}
}
