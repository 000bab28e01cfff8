package app.view2;

/**
 * Something layout can measure: its width and height for a span of its content. The int array
 * receives extra results.
 */
public interface Measurable {

	public abstract int measureWidth(int arg0, int arg1, int[] arg2);

	public abstract int measureHeight(int arg0, int arg1, int[] arg2);
}
