/*
 * Models a flat rectangular backdrop plane for a chart host as one four-corner Face, and lets
 * callers draw it, mark its corners and hit-test it. Attaching a host, either through the
 * constructor or through attach, runs setup. setup calls the base setup first and then builds the
 * Face from corners[0], so the corner row must already be laid out by then. setup also decides
 * visibility and reads the fill and line indices from the host's chart document. drawFace uses the
 * visible flag, drawOutline checks it through isVisible, and hitTest uses the Face without
 * checking it.
 */
package app.chart.surface;

import emo.chart.control.ChartAccess;
import game.commonkit.CommonKit;

import java.awt.Graphics;
import java.awt.Point;

// 背景面 基面

public class FlatShape extends FlatShapeBase {

	/**
	 * Built in setup from the first corner row; it is disposed and set to null in release.
	 */
	protected Face face;
	/**
	 * Cleared only when the face points away in the first origin group, the rotation is not 90 and
	 * the axes are not right-angled.
	 */
	protected boolean visible;

	public FlatShape(ChartHost host) {
		this.host = host;
		setup();
	}

	// 设置新的宿主
	public void attach(ChartHost host) {
		// Swapping hosts re-runs the whole setup, so the Face, visibility and style indices are
		// rebuilt from the new host.
		this.host = host;
		setup();
	}

	/**
	 * Takes the Y and Z offsets and the scale from a Sizes built on the current host, so the host
	 * must be set before this runs.
	 */
	@Override
	protected void loadParams() {
		Sizes sizes = new Sizes(host);
		offsetY = sizes.getY();
		offsetZ = sizes.getZ();
		scale = sizes.getScale();
	}

	/**
	 * Fills a single reused row of four corners centred on the origin, each coordinate being minus
	 * half a host size. For example, a size X of 200 gives startX = -100, so the X span runs from
	 * -100 to 100.
	 */
	@Override
	protected void layoutFrame() {

		int originX, originY;

		// Allocates only on first use; later calls overwrite the same Point3D objects.
		if(corners == null) {
			corners = new Point3D[1][4];
		}
		if(corners[0][0] == null) {
			corners[0][0] = new Point3D();
			corners[0][1] = new Point3D();
			corners[0][2] = new Point3D();
			corners[0][3] = new Point3D();
		}
		double startX = -host.getSizeX() / 2.0;
		double endY = -host.getSizeZ() / 2.0;
		double endX = -host.getSizeY() / 2.0;

		originX = host.getControl().getOriginX();
		originY = host.getControl().getOriginY();
		// In this origin group all four corners share the Y value endX, which lays the rectangle
		// across X and Z; otherwise all four share X = startX and it lies across Y and Z.
		if(originY <= 2 || originY == 6
				|| originX == 0 || originX == 5 || originX == 13) {
			corners[0][0].set(startX, endX, endY);
			corners[0][1].set(-startX, endX, endY);
			corners[0][2].set(-startX, endX, -endY);
			corners[0][3].set(startX, endX, -endY);
		}
		else {
			corners[0][0].set(startX, endX, endY);
			corners[0][1].set(startX, endX, -endY);
			corners[0][2].set(startX, -endX, -endY);
			corners[0][3].set(startX, -endX, endY);
		}
	}

	@Override
	public void setup() {
		super.setup();
		int originX, originY;

		// The Face takes the corner row together with the host base point and scale current at
		// setup time.
		face = new Face(corners[0], host.getBaseX(), host.getBaseY(), scale);

		visible = true;
		originX = host.getControl().getOriginX();
		originY = host.getControl().getOriginY();
		// Hiding the plane needs all of the following: the origin condition holds, the face does
		// not point forward, the rotation is not 90, and the axes are not right-angled.
		if((originY <= 2 || originY == 6 || originX == 0 || originX == 5 || originX == 13)
				&& !face.isFront() && host.getView().getRotation() != 90
				&& !host.getView().isRightAngleAxes()) {
			visible = false;
		}

		// Fill and line style indices are read from the chart document for this chart index.
		int index = CommonKit.read(host.getControl().document, host.getControl().chartIndex, 262144,
				68);
		fillIndex = index;
		index = CommonKit.read(host.getControl().document, host.getControl().chartIndex, 262144,
				74);
		lineIndex = index;
	}

	@Override
	public void drawOutline(Graphics g, float unitX, float unitY) {
		if(!isVisible()) {
			return;
		}
		// Each marker is a square 2 * size = 6 units wide, centred on its corner and then scaled
		// by unitX and unitY.
		int size = 3;

		double originX1, originX2, originX3, originX4;
		double originY1, originY2, originY3, originY4;

		// Uses the last corner row, which is row 0 here because only one row is allocated.
		int finalI = corners.length - 1;
		originX1 = corners[finalI][0].getScreenX() * scale + host.getBaseX();
		originX2 = corners[finalI][1].getScreenX() * scale + host.getBaseX();
		originX3 = corners[finalI][2].getScreenX() * scale + host.getBaseX();
		originX4 = corners[finalI][3].getScreenX() * scale + host.getBaseX();
		// The screen Y grows downward, so the projected Y is subtracted from the base Y.
		originY1 = host.getBaseY() - corners[finalI][0].getScreenY() * scale;
		originY2 = host.getBaseY() - corners[finalI][1].getScreenY() * scale;
		originY3 = host.getBaseY() - corners[finalI][2].getScreenY() * scale;
		originY4 = host.getBaseY() - corners[finalI][3].getScreenY() * scale;

		ChartAccess.drawMarker(g, (int)((originX1 - size) * unitX),
				(int)((originY1 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originX2 - size) * unitX),
				(int)((originY2 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originX3 - size) * unitX),
				(int)((originY3 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originX4 - size) * unitX),
				(int)((originY4 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
	}

	@Override
	public void drawFace(Graphics g, boolean hit, int silent, float unitX, float unitY) {
		// Returns without drawing when the plane was hidden in setup.
		if(!visible) {
			return;
		}
		int count = CommonKit.getSeriesCount(host.getControl().document, host.getControl().chartIndex);
		this.face.draw(host.getControl().document,
				host.getControl().chartIndex, g, -1, -11, this.fillIndex,
				lineIndex, hit, silent, count, unitX, unitY, true);
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns 1 when the mouse lies inside the face and 0 otherwise.
	 */
	@Override
	public int hitTest(int type, Point mouse, float unitX, float unitY) {

		if(this.face.containsPoint(mouse, unitX, unitY)) {
			return 1;
		}
		return 0;
	}

	@Override
	public void release() {
		super.release();
		// After this, drawFace and hitTest would have no Face to use, so attach or setup must run
		// before the shape is reused.
		face.dispose();
		face = null;
	}
}
