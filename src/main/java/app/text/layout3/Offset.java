/*
 * Holds one position, whose value OffsetTable shifts as other offsets are inserted or removed.
 */
package app.text.layout3;

public class Offset {

	int value;

	Offset(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
