package app.chart.surface;

/**
 * A point of a 3-D chart in model coordinates (x, y, z) together with the screen position it was
 * projected to. Until a projection sets the screen position, it is the point seen straight on:
 * (x, y).
 */
public class Point3D implements Cloneable {

	private double x;
	private double y;
	private double z;
	private double screenX;
	private double screenY;

	public Point3D() {
	}

	public Point3D(double x, double y, double z) {
		set(x, y, z);
	}

	/** Moves the point; its screen position becomes the straight-on view of the new place. */
	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.screenX = x;
		this.screenY = y;
	}

	public void setScreen(double screenX, double screenY) {
		this.screenX = screenX;
		this.screenY = screenY;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getScreenX() {
		return screenX;
	}

	public double getScreenY() {
		return screenY;
	}

	/** A point at the same place with the same screen position. */
	@Override
	public Point3D clone() {
		try {
			return (Point3D) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
