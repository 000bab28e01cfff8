/*
 * Holds a copy of the first six given floats plus an integer type, defaulting to 4, and formats
 * both as one pipe-separated string.
 */
package app.shape.edit;

class ThreeDValues {
	float values [] = new float[6];
	int type = 4;

	public ThreeDValues(float values[], int type) {
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = values[i];
		}
		this.type = type;
	}

	@Override
	public String toString() {
		String result = "";
		for (float i : values) {
			result += i + "| ";
		}
		result += "tpye:" + type;
		return result;
	}
}
