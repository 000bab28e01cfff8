/*
 * Builds the solid block for one data point as eight 3D corners, turns them into faces, colors
 * those faces and paints them, along with selection markers, a side point and a label anchor.
 * prepare() sets the required order: it reads the fill and stroke indices from the document, then
 * calls loadParams, layoutCorners, buildFaces and refreshLayout, and finally reorders the faces.
 * The corners, faces, fillIndex, lineIndex and pointIndex fields inherited from ShapeBase carry
 * state between these steps. paint reads the reordered faces, draws the side faces 0 to 3 and then
 * the end faces 4 and 5, and reports to the host each end it did not mark as handled.
 */
package app.chart.surface;

import game.commonkit.CommonKit;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Solid variant of ShapeBase. The corner layout, color shading and face painting are all specific
 * to this shape.
 */
public class SolidShape extends ShapeBase {

	@Override
	protected void layoutCorners() {
		double plusOne = 1.0;
		double plusOneTimes2 = 2.0;
		double plusOneTimes3 = 3.0;
		double widthRatio = 0;
		double depthRatio = 0;
		double volumeRatio = 0;
		double pitchRatio = 0;

		// Both gaps are percentages turned into ratios, so a gap setting of 50 becomes 0.5.
		double gapStartRatio = host.getOptions().getGapStart() / 100.0;
		double gapEndRatio = host.getView().getGapDepth() / 100.0;

		// 按类型计算宽度、深度和高度
		if(host.getControl().getOriginY() == 0
				|| (host.getControl().getOriginY() == 3 && host.getControl().getOriginX() == 0)) {
			// Each branch sets only one of widthRatio or depthRatio, and the other stays 0. For
			// example, width 60, bar ratio 1 and gap start 0.5 give 60 / 1.5 = 40.
			widthRatio = host.getWidth() / (host.getOptions().getBarRatio() + gapStartRatio);
			pitchRatio = host.getSizeZ() / (plusOne + gapEndRatio);
		}
		else if(host.getControl().getOriginY() == 1
				|| host.getControl().getOriginY() == 2
				|| ((host.getControl().getOriginY() == 4 || host.getControl().getOriginY() == 5)
					&& host.getControl().getOriginX() == 0)) {
			widthRatio = host.getWidth() / (plusOne + gapStartRatio);
			pitchRatio = host.getSizeZ() / (plusOne + gapEndRatio);
		}
		else if(host.getControl().getOriginY() == 3 && host.getControl().getOriginX() != 0) {
			depthRatio = host.getDepth() / (host.getOptions().getBarRatio() + gapStartRatio);
			pitchRatio = host.getSizeZ() / (plusOne + gapEndRatio);
		}
		else if((host.getControl().getOriginY() == 4  || host.getControl().getOriginY() == 5)
				&& host.getControl().getOriginX() != 0) {
			depthRatio = host.getDepth() / (plusOne + gapStartRatio);
			pitchRatio = host.getSizeZ() / (plusOne + gapEndRatio);
		}
		else {
			widthRatio = host.getWidth() / (plusOne + gapStartRatio);
			// In the fallback branch, pitch comes from the width scaled by the depth percent. For
			// example, width 40, depth 100 and gap end 0.5 give 40 / 1.5 ≈ 26.67.
			pitchRatio = host.getWidth() * host.getView().getDepthPercent() / 100.0 / (plusOne + gapEndRatio);
		}

		// The corner array is allocated lazily and reused on later calls. Only corners[0][0] is
		// checked to decide whether all eight points still need creating.
		if(corners == null) {
			corners = new Point3D[2][4];
		}
		if(corners[0][0] == null) {
			for(int i = 0; i < 2; i++) {
				for(int j = 0; j < 4; j++) {
					corners[i][j] = new Point3D();
				}
			}
		}
		// Base value of axis 0, which sets where the block's starting end sits.
		double originValue = host.getControl().getAuxHandles().getAxis(0).getBaseValue();
		for(int i = 0; i < 2; i++) {
			for(int j = 0; j < 4; j++) {
				double x;
				double y;
				double z;
				// Index i picks the block's end: 0 is the base side and 1 is the data side. Index
				// j picks the cross-section corner: 0 and 3 lie on the minus side and 1 and 2 on
				// the plus side. With sizes.getX() = 100 and widthRatio 40, x is 80 for j 0 and 3
				// and 120 for j 1 and 2.
				if(host.getControl().getOriginY() == 6
						|| (host.getControl().getOriginY() == 3 && host.getControl().getOriginX() == 0)) {
					x = (j == 0 || j == 3) ? (this.sizes.getX() - widthRatio / 2)
							: (this.sizes.getX() + widthRatio / 2);
					y = i == 0 ? host.scaleX(originValue) : this.sizes.getY();
				}
				else if((host.getControl().getOriginY() == 4 || host.getControl().getOriginY() == 5)
						&& host.getControl().getOriginX() == 0) {
					// When group is positive, the base end starts at the first element returned by
					// host.projectValue. Otherwise it starts at the scaled zero.
					if(group > 0) {
						x = (j == 0 || j == 3) ? (this.sizes.getX() - widthRatio / 2)
								: (this.sizes.getX() + widthRatio / 2);
						y = i == 0 ? host.projectValue(value, group, subIndex)[0] : this.sizes.getY();
					}
					else {
						x = (j == 0 || j == 3) ? (this.sizes.getX() - widthRatio / 2)
								: (this.sizes.getX() + widthRatio / 2);
						y = i == 0 ? host.scaleX(0.0) : this.sizes.getY();
					}
				}
				else if(host.getControl().getOriginY() == 3 && host.getControl().getOriginX() != 0) {
					// In this orientation j chooses between the scaled base (j 0 and 3) and the
					// data position along x. Index i spreads the two ends across y by depthRatio.
					// The base is rescaled by sizeX / sizeY.
					x = (j == 0 || j == 3) ? host.scaleX(originValue) * host.getSizeX() / host.getSizeY() : this.sizes.getX();
					y = (i == 0) ? this.sizes.getY() - depthRatio / 2 : this.sizes.getY() + depthRatio / 2;
				}
				else {
					if(group > 0) {
						x = (j == 0 || j == 3) ? host.projectValue(value, group, subIndex)[0] * host.getSizeX() / host.getSizeY() : this.sizes.getX();
					}
					else {
						x = (j == 0 || j == 3) ? host.scaleX(0.0) * host.getSizeX() / host.getSizeY() : this.sizes.getX();
					}
					y = (i == 0) ? this.sizes.getY() - depthRatio / 2 : this.sizes.getY() + depthRatio / 2;
				}
				// Corners j 0 and 1 sit at the low z face and corners 2 and 3 at the high one,
				// half the pitch from the center each way.
				if(j < 2) {
					z = this.sizes.getZ() - pitchRatio / 2;
				} else {
					z = this.sizes.getZ() + pitchRatio / 2;
				}
				// The existing Point3D objects are updated in place, so faces built from them see
				// the new coordinates.
				corners[i][j].set(x, y, z);
			}
		}
	}

	@Override
	protected void refreshLayout() {
		super.refreshLayout();
		// Colors are applied only for a real item index. An index of -1 keeps the colors from the
		// base layout.
		if(itemIndex > -1) {
			applyColors();
		}
	}

	@Override
	public void paintSelection(Graphics g, float unitX, float unitY) {
		// Draws six markers: vertices 0, 1 and 2 of face 4, and vertices 0, 2 and 3 of face 5.
		// Each marker is a 6 by 6 square centered on its point before unit scaling.
		int size = 3;
		double originEndX1, originStartX1, originX = 0;
		double originEndX2, originStartX2 = 0;
		double originEndX3, originStartX3 = 0;
		double originEndY1, originStartY1, originY = 0;
		double originEndY2, originStartY2 = 0;
		double originEndY3, originStartY3 = 0;

		int finalI = 4;
		// Screen x is projected x times scale plus the base x. Screen y is flipped from the base
		// y. For example, screenX 10, scale 2 and baseX 50 give 70, so the marker's left edge is
		// (70 - 3) * unitX.
		originStartX1 = faces[finalI].getVertices()[0].getScreenX() * scale + host.getBaseX();
		originEndX1 = faces[finalI].getVertices()[1].getScreenX() * scale + host.getBaseX();
		originStartX2 = faces[finalI].getVertices()[2].getScreenX() * scale + host.getBaseX();

		originStartY1 = host.getBaseY() - faces[finalI].getVertices()[0].getScreenY() * scale;
		originEndY1 = host.getBaseY() - faces[finalI].getVertices()[1].getScreenY() * scale;
		originStartY2 = host.getBaseY() - faces[finalI].getVertices()[2].getScreenY() * scale;

		ChartAccess.drawMarker(g, (int)((originStartX1 - size) * unitX),
				(int)((originStartY1 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originEndX1 - size) * unitX),
				(int)((originEndY1 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originStartX2 - size) * unitX),
				(int)((originStartY2 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));

		finalI = 5;
		originStartX1 = faces[finalI].getVertices()[0].getScreenX() * scale + host.getBaseX();
		originEndX1 = faces[finalI].getVertices()[2].getScreenX() * scale + host.getBaseX();
		originStartX2 = faces[finalI].getVertices()[3].getScreenX() * scale + host.getBaseX();

		originStartY1 = host.getBaseY() - faces[finalI].getVertices()[0].getScreenY() * scale;
		originEndY1 = host.getBaseY() - faces[finalI].getVertices()[2].getScreenY() * scale;
		originStartY2 = host.getBaseY() - faces[finalI].getVertices()[3].getScreenY() * scale;

		ChartAccess.drawMarker(g, (int)((originStartX1 - size) * unitX),
				(int)((originStartY1 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originEndX1 - size) * unitX),
				(int)((originEndY1 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
		ChartAccess.drawMarker(g, (int)((originStartX2 - size) * unitX),
				(int)((originStartY2 - size) * unitY), (int)(size * 2 * unitX), (int)(size * 2 * unitY));
	}

	@Override
	public void prepare() {
		ChartControl control = host.getControl();
		// Packs the item index into the upper 16 bits and adds the sub index. Item 2 with sub 5
		// gives 131077.
		int index = (itemIndex << 16) + subIndex;
		int pointFill = CommonKit.read(control.document, control.chartIndex,
				655360, itemIndex, 66);
		int localFill = CommonKit.read(control.document, control.chartIndex,
				327680, index, 68);
		// A per-point value other than -1 overrides the series value, for the fill here and for
		// the stroke below.
		fillIndex = localFill == -1 ? pointFill : localFill;
		int pointStroke = CommonKit.read(control.document, control.chartIndex,
				655360, itemIndex, 72);
		int localStroke = CommonKit.read(control.document, control.chartIndex,
				327680, index, 74);
		lineIndex = localStroke == -1 ? pointStroke : localStroke;
		// The sub index becomes the point index only when the series has no fill of its own and
		// the host is highlighted.
		if(pointFill == -1 && host.isHighlighted()) {
			pointIndex = subIndex;
		}
		// The order matters: layoutCorners reads the loaded params, buildFaces needs the corners,
		// and refreshLayout colors the faces that buildFaces created.
		loadParams();
		layoutCorners();
		buildFaces();
		refreshLayout();
		// When originX is 1 and the value is exactly zero, faces 0 to 3 are reversed (0 with 3, 1
		// with 2) and not depth sorted.
		if(control.getOriginX() == 1 && value == 0.0) {
			// 交换四个侧面的顺序
			Face tmp = faces[0];
			Face tmp2 = faces[1];
			faces[0] = faces[3];
			faces[1] = faces[2];
			faces[2] = tmp2;
			faces[3] = tmp;
		}
		else {
			sortFaces();
		}
	}

	@Override
	public void paint(Graphics g, boolean hit, int silent, float unitX, float unitY) {
		ChartControl control = host.getControl();
		int count = CommonKit.getSeriesCount(control.document, control.chartIndex);

		// Faces without textures go through paintFace. Textured faces go through draw or
		// paintParts with swap set.
		if(faces[0].getTextureA() == null && faces[0].getTextureB() == null) {
			for(int i = 0; i < 4; i++) {
				faces[i].paintFace(control.document, control.chartIndex, g, itemIndex, -9,
						lineIndex, hit, silent, count, unitX, unitY);
			}
		}
		else {
			boolean swap = true;
			// With right-angle axes and originX 0, face 1 is flagged as skipped and the faces are
			// drawn in the order 2, 1, 3. Face 0 is not drawn on this path.
			if(host.getView().isRightAngleAxes() && host.getControl().getOriginX() == 0) {
				faces[1].setSkipped(true);
				faces[2].draw(control.document, control.chartIndex, g, itemIndex, -9,
						fillIndex, lineIndex, hit, silent, count, unitX, unitY, swap);
				faces[1].draw(control.document, control.chartIndex, g, itemIndex, -9,
						fillIndex, lineIndex, hit, silent, count, unitX, unitY, swap);
				faces[3].draw(control.document, control.chartIndex, g, itemIndex, -9,
						fillIndex, lineIndex, hit, silent, count, unitX, unitY, swap);
			}
			else {
				for(int i = 1; i < 4; i++) {
					faces[i].paintParts(control.document, control.chartIndex, g, itemIndex, -9,
							fillIndex, lineIndex, hit, silent, count, unitX, unitY, swap, false, true);
				}
			}
		}
		// Types 4 and 5 compare against zero. All other types compare against the axis base value.
		double value0 = 0.0;
		if(host.getControl().getOriginY() >= 4 && host.getControl().getOriginY() <= 5) {
			value0 = 0.0;
		}
		else {
			value0 = host.getControl().getAuxHandles().getAxis(0).getBaseValue();
		}

		// 记录两端的面是否已处理
		boolean flag1 = false;
		boolean flag2 = false;
		// needHandle stays true except for types 4 and 5, where checkLabel decides it for each
		// end.
		if(host.getControl().getOriginX() == 0) {
			boolean needHandle1 = true;
			boolean needHandle2 = true;

			if(host.getControl().getOriginY() == 4 || host.getControl().getOriginY() == 5) {
				needHandle1 = checkLabel(false);
				needHandle2 = checkLabel(true);
			}

			// The block points "up" when its value is at or above the base on a normal axis, or
			// below the base on a reversed axis. Which end face shows depends on this direction
			// and on the view rotation.
			if((value >= value0 && !host.getControl().getAuxHandles().getAxis(0).isReversed())
					|| (value < value0 && host.getControl().getAuxHandles().getAxis(0).isReversed())) {
				// Face 4 is drawn when it is not in front and the rotation is not 90, or when the
				// rotation is exactly -90.
				if((!faces[4].isFront() && host.getView().getRotation() != 90) || host.getView().getRotation() == -90) {
					faces[4].draw(control.document, control.chartIndex, g, itemIndex, -9,
							fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
					if(needHandle1){
						flag1 = true;
					}
				}
				if((faces[5].isFront() && host.getView().getRotation() != -90) || host.getView().getRotation() == 90) {
					if(needHandle2) {
						flag2 = true;
						// A handled face 5 is marked forced before it is drawn.
						faces[5].setForced(true);
					}
					faces[5].draw(control.document, control.chartIndex, g, itemIndex, -9,
							fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
				}
			}
			else {
				// In the downward case the test is mirrored, and a rotation of 0 suppresses
				// drawing except at ±90.
				if((faces[4].isFront() && host.getView().getRotation() != -90
						&& host.getView().getRotation() != 0) || host.getView().getRotation() == 90) {
					faces[4].draw(control.document, control.chartIndex, g, itemIndex, -9,
							fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
					if(needHandle1){
						flag1 = true;
					}
				}
				if((!faces[5].isFront() && host.getView().getRotation() != 90
						&& host.getView().getRotation() != 0) || host.getView().getRotation() == -90) {
					if(needHandle2) {
						flag2 = true;
						faces[5].setForced(true);
					}
					faces[5].draw(control.document, control.chartIndex, g, itemIndex, -9,
							fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
				}
			}
		}
		else if(host.getControl().getOriginX() == 1 && host.getOptions().getStyle() != 0) {
			boolean needHandle1 = true;
			boolean needHandle2 = true;

			if(host.getControl().getOriginY() == 4 || host.getControl().getOriginY() == 5) {
				needHandle1 = checkLabel(false);
				needHandle2 = checkLabel(true);
			}
			// Same end-face rule as the upward case, applied without the value test.
			if((!faces[4].isFront() && host.getView().getRotation() != 90) || host.getView().getRotation() == -90) {
				faces[4].draw(control.document, control.chartIndex, g, itemIndex, -9,
						fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
				if(needHandle1) {
					flag1 = true;
				}
			}
			if((faces[5].isFront() && host.getView().getRotation() != -90) || host.getView().getRotation() == 90) {
				if(needHandle2){
					flag2 = true;
					faces[5].setForced(true);
				}
				faces[5].draw(control.document, control.chartIndex, g, itemIndex, -9,
						fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
			}
		}
		else {
			// This path only ever draws face 5, and marks it handled only for positive rotations.
			if(host.getView().getRotation() != 0) {
				if(host.getView().getRotation() > 0) {
					flag2 = true;
					faces[5].setForced(true);
				}
				faces[5].draw(control.document, control.chartIndex, g, itemIndex, -9,
						fillIndex, lineIndex, hit, silent, count, unitX, unitY, true);
			}
		}
		// Each end not marked as handled is passed to the host as handle 0 or 1 for this group.
		if(!flag1) {
			host.setHandle(group, 0);
		}
		if(!flag2) {
			host.setHandle(group, 1);
		}
	}

	@Override
	public Point getSidePoint(boolean needCheck) {
		// Face 3 is used by default. With needCheck, face 2 is used for an upward block and face 1
		// for a downward one, by the same value-versus-base rule as paint.
		int finalFaceIndex = 3;
		if(needCheck) {
			boolean swap = host.getControl().getAuxHandles().getAxis(0).isReversed();
			double value0 = host.getControl().getAuxHandles().getAxis(0).getBaseValue();
			finalFaceIndex = ((value >= value0 && !swap) || (value < value0 && swap) ? 2 : 1);
		}
		double startX= faces[finalFaceIndex].getVertices()[1].getScreenX() * scale + host.getBaseX();
		double endX = faces[finalFaceIndex].getVertices()[3].getScreenX() * scale + host.getBaseX();
		double startY = host.getBaseY() - faces[finalFaceIndex].getVertices()[1].getScreenY() * scale;
		double endY = host.getBaseY() - faces[finalFaceIndex].getVertices()[3].getScreenY() * scale;
		// Returns the screen midpoint of vertices 1 and 3. For example, startX 100 and endX 60
		// give 80.
		endX = endX + (startX - endX) / 2;
		endY = endY + (startY - endY) / 2;

		return new Point((int)endX, (int)endY);
	}

	/**
	 * Fill colors are scaled per channel with integer division. For red 200, a half shade gives
	 * 100, three quarters gives 150 and one third gives 66.
	 */
	private void applyColors() {
		ChartControl control = host.getControl();
		Color mainColor = ColorUtil.pick(control, this, itemIndex, fillIndex,
				host.getControl().getOriginX(), true, pointIndex, host.getOptions().getShade());
		Color edgeColor = ColorUtil.pick(control, this, itemIndex, fillIndex,
				host.getControl().getOriginX(), false, pointIndex, host.getOptions().getShade());
		if(mainColor != null) {
			int red = mainColor.getRed();
			int green = mainColor.getGreen();
			int blue = mainColor.getBlue();
			for(int i = 0; i < 4; i++) {
				// A shade ratio of 1.0, or zero depth, keeps the full color. A ratio of 0.5 halves
				// it, and any other ratio uses three quarters.
				if(faces[i].getShadeRatio(host.getOptions().getLevel(),
						i, host.getView().isRightAngleAxes()) == 1.0 || host.getView().getDepthPercent() == 0) {
					faces[i].setFill(mainColor);
				}
				else {
					if(faces[i].getShadeRatio(host.getOptions().getLevel(),
							i, host.getView().isRightAngleAxes()) == 0.5) {
						faces[i].setFill(game.commonkit.ColorUtil.getColor(red / 2,
								green / 2, blue / 2));
					}
					else {
						faces[i].setFill(game.commonkit.ColorUtil.getColor(red * 3 / 4,
								green * 3 / 4, blue * 3 / 4));
					}
				}
			}
			faces[5].setFill(game.commonkit.ColorUtil.getColor(red * 3 / 4,
					green * 3 / 4, blue * 3 / 4));
			if(host.getControl().getAuxHandles().getAxis(0).isReversed()) {
				faces[4].setFill(game.commonkit.ColorUtil.getColor(red * 3 / 4,
						green * 3 / 4, blue * 3 / 4));
			}
			else {
				// On a normal axis face 4 is darkened to one third. On a reversed axis it uses
				// three quarters.
				faces[4].setFill(game.commonkit.ColorUtil.getColor(red / 3,
						green / 3, blue / 3));
			}
			// For types 3 to 5 with originX not 0, face 4 always ends at three quarters, and face
			// 3 turns black when the axis is not reversed.
			if(host.getControl().getOriginY() >= 3 && host.getControl().getOriginY() <= 5
					&& host.getControl().getOriginX() != 0) {
				if(host.getControl().getAuxHandles().getAxis(0).isReversed()) {
					faces[4].setFill(game.commonkit.ColorUtil.getColor(red * 3 / 4,
							green * 3 / 4, blue * 3 / 4));
				}
				else {
					faces[3].setFill(Color.black);
					faces[4].setFill(game.commonkit.ColorUtil.getColor(red * 3 / 4,
							green * 3 / 4, blue * 3 / 4));
				}
			}
		}
		if(edgeColor != null) {
			int red = edgeColor.getRed();
			int green = edgeColor.getGreen();
			int blue = edgeColor.getBlue();
			for(int i = 0; i < 4; i++) {
				if(faces[i].getShadeRatio(host.getOptions().getLevel(),
										i, host.getView().isRightAngleAxes()) == 1.0) {
					// Faces with shade ratio 1.0 take the fill color as their edge. The other
					// faces shade the edge color.
					faces[i].setEdge(mainColor);
				}
				else if(faces[i].getShadeRatio(host.getOptions().getLevel(),
										i, host.getView().isRightAngleAxes()) == 0.5) {
					faces[i].setEdge(game.commonkit.ColorUtil.getColor(red / 2,
							green / 2, blue / 2));
				}
				else {
					faces[i].setEdge(game.commonkit.ColorUtil.getColor(red * 3 / 4,
							green * 3 / 4, blue * 3 / 4));
				}
			}

			faces[5].setEdge(game.commonkit.ColorUtil.getColor(red * 3 / 4,
					green * 3 / 4, blue * 3 / 4));
			// Face 4's edge is black unless the branch below resets it to three quarters.
			faces[4].setEdge(Color.black);
			if(host.getControl().getOriginY() >= 3 && host.getControl().getOriginY() <= 5
					&& host.getControl().getOriginX() != 0) {
				faces[3].setEdge(Color.black);
				faces[4].setEdge(game.commonkit.ColorUtil.getColor(red * 3 / 4,
						green * 3 / 4, blue * 3 / 4));
			}
		}
	}

	@Override
	public Point3D getLabelAnchor() {
		double theSumX = 0.0;
		double theSumY = 0.0;
		double theSumZ = 0.0;
		double sx = 0.0;
		double sy = 0.0;

		// Averages the four corners at the data end (i = 1) for the 3D position. Screen x and y
		// come from corners 0 and 1 only, then are scaled and flipped the same way as the
		// selection markers.
		int max = corners[1].length;
		for(int i = 0; i < max; i++) {
			theSumX += corners[1][i].getX();
			theSumY += corners[1][i].getY();
			theSumZ += corners[1][i].getZ();
			if(i < 2) {
				sx += corners[1][i].getScreenX();
				sy += corners[1][i].getScreenY();
			}
		}
		double theAvgX = theSumX / max;
		double theAvgY = theSumY / max;
		double theAvgZ = theSumZ / max;
		double theAvgSX = sx / 2;
		double theAvgSY = sy / 2;

		double theScreenX = theAvgSX * scale + host.getBaseX();
		double theScreenY = host.getBaseY() - theAvgSY * scale;

		Point3D point = new Point3D(theAvgX, theAvgY, theAvgZ);
		point.setScreen(theScreenX, theScreenY);
		return point;
	}
}
