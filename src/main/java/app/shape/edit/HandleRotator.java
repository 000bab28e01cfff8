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
	 * The number of 45 degree steps nearest to the angle in degrees, modulo four: 0 near 0 and
	 * 180 degrees, 1 near 45 and 225, 2 near 90 and 270, 3 near 135 and 315.
	 */
	public static int getRotationStep(int degrees) {
		int steps = Math.round(degrees / 45f);
		return ((steps % 4) + 4) % 4;
	}
}
