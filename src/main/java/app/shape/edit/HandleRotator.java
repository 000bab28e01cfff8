package app.shape.edit;

/**
 * Turns the rotation of a shape into steps of 45 degrees, by which the arrow of a resize handle
 * is turned along the ring of handles (see ShapeCursor.rotateHandle). A resize arrow looks the
 * same after half a turn, so the steps run from 0 to 3.
 */
public final class HandleRotator {

	private HandleRotator() {
	}

	/**
	 * The steps of the angle in degrees, in the bands ShapeCursor's resize cursor uses: 1 from 25
	 * to 68 and from 200 to 245, 2 up to 112 and up to 290, 3 up to 155 and up to 320, else 0
	 * (near 0 and 180 degrees the arrow stays as it is).
	 */
	public static int getRotationStep(int degrees) {
		double angle = degrees;
		if (angle >= 25.0 && angle <= 68.0 || angle > 200.0 && angle <= 245.0) {
			return 1;
		}
		if (angle > 68.0 && angle <= 112.0 || angle > 245.0 && angle <= 290.0) {
			return 2;
		}
		if (angle > 112.0 && angle <= 155.0 || angle > 290.0 && angle <= 320.0) {
			return 3;
		}
		return 0;
	}
}
