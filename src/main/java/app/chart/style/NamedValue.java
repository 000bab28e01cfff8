/*
 * Pairs a display name with an int value, both fixed at construction; toString returns only the
 * name.
 */
package app.chart.style;

public final class NamedValue {

	private String name;
	private int value;

	public static int[] CODES = { 0, 1, 2, 3, 5 };

	public NamedValue(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}

}
