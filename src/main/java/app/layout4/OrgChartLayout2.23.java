package app.layout4;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Lays out a cycle-style org chart: the first employee is the centre shape, its own employees sit
 * around it, and every other top-level employee is hidden with size zero. Children are placed
 * before the centre in most branches, and connectors are placed last because they read the final
 * bounds of both ends.
 */
public class OrgChartLayout2 {
	public static void arrange(ISolidObject shape, IShapeMediator ret) {
		ISolidObject[] targets = shape.getEmployeeObjects();
		// A null or empty employee list, or a null first employee, leaves every shape untouched.
		if(targets == null || targets.length == 0) {
			return;
		}
		else if(targets[0] == null) {
			return;
		}
		
		// hide every employee except the first one, together with its children and their connectors
		for(int i = 1; i < targets.length; i++) {
			if(targets[i] == null) continue;
			
			// Only direct children of hidden employees and their connectors are collapsed; deeper
			// descendants keep their bounds and visibility.
			targets[i].setBoundsByLayout(0, 0, 0, 0);
			int hide = 1;
			targets[i].setHide(hide);
			targets[i].setDrawSelectFlag(false);
			
			ISolidObject[] child = targets[i].getEmployeeObjects();
			if(child != null) {
				for(int j = 0; j < child.length; j++) {
					if(child[j] == null) continue;

					child[j].setBoundsByLayout(0, 0, 0, 0);
					hide = 1;
					child[j].setHide(hide);
					child[j].setDrawSelectFlag(false);

					ISolidObject target = JalsaLioLayout2.findChildByTarget((JalsaLioShape)shape, child[j], false, false);
					if(target != null) {
						target.setBoundsByLayout(0, 0, 0, 0);
						target.setHide(hide);
						target.setDrawSelectFlag(false);
					}
				}
			}
		}
		
		ISolidObject[] ownChild = targets[0].getEmployeeObjects();
		int childrenAmount = 0;
		if(ownChild == null || ownChild.length == 0) {
			childrenAmount = 0;
		}
		else {
			childrenAmount = ownChild.length;
		}
		
		float x = shape.getX();
		float y = shape.getY();
		float w = shape.getWidth();
		float h = shape.getHeight();
		// The layout works in the largest centred square, so for w=200 and h=100, shapeSize=100
		// and xOffset=50.
		float shapeSize = w < h ? w : h;
		float xOffset = (w - shapeSize) / 2;
		float yOffset = (h - shapeSize) / 2;

		// px holds each child's size factors as (x, y) pairs. py holds either its two position
		// values or, when both are zero, its height and width ratios, so py pairs can come from
		// two sources.
		float[] px = new float[childrenAmount * 2];
		float[] py = new float[childrenAmount * 2];
		float dw = shapeSize;
		float dh = shapeSize;
		float radius, angleOfCenter, angleXY, radiusDelta;
		float detaX, detaY, finalDetaX, finalDetaY, originX, originY, finalOriginX, finalOriginY;
		int ratioLayout = 0;
		boolean fromLeft = shape.isLayoutFromLeftToRight();
		for(int i = 0; i < childrenAmount; i++) {
			px[i * 2] = getShapeX(ownChild[i]);
			px[i * 2 + 1] = getShapeY(ownChild[i]);
			angleXY = getShapeWidth(ownChild[i]);
			radiusDelta = getShapeHeight(ownChild[i]);
			// ratioLayout becomes 1 as soon as any child has a non-zero pair, and is only passed
			// on to layoutRadial.
			if(angleXY == 0 && radiusDelta == 0) {
				py[i * 2] = getHeightRatio(ownChild[i]);
				py[i * 2 + 1] = getWidthRatio(ownChild[i]);
			}
			else {
				py[i * 2] = angleXY;
				py[i * 2 + 1] = radiusDelta;
				ratioLayout = 1;
			}
		}
		if(childrenAmount == 0) {
			detaX = dw * getShapeX(targets[0]);
			detaY = dh * getShapeY(targets[0]);
			// Sizes are capped at the frame; the following origin clamps keep the box inside the
			// frame, pulling it back from the right or bottom edge when needed.
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x + xOffset + dw * getShapeWidth(targets[0]);
			originY = y + yOffset + dh * getShapeHeight(targets[0]);
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}
		else if(childrenAmount == 1) {
			if (fromLeft) {
				// With one child laid out left to right, the unit square is w/2.3 but no taller
				// than h. For w=230 and h=80 the unit is 80 and is centred vertically.
				dw = w / 2.3f;
				dh = dw > h ? h : dw;
				dw = dh;
				xOffset = 0;
				yOffset = (h - dh) / 2;

				// centre shape
				detaX = dw * getShapeX(targets[0]);
				detaY = dh * getShapeY(targets[0]);
				finalDetaX = detaX < w ? detaX : w;
				finalDetaY = detaY < h ? detaY : h;
				originX = x + xOffset + dw * getShapeWidth(targets[0]);
				originY = y + yOffset + dh * getShapeHeight(targets[0]);
				finalOriginX = originX < x ? x : originX;
				finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
				finalOriginY = originY < y ? y : originY;
				finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
				targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
				setObjectRotation(targets[0], 0);
				((ShapeObject)targets[0]).setTextScale(0);
				targets[0].setHide(0);
				targets[0].setDrawSelectFlag(true);
				targets[0].resetContentSize(ret);

				// child shape
				if(ownChild[0] != null) {
					angleOfCenter = 0;
					angleXY = py[1];
					radiusDelta = py[0];
					radius = 180f;
					float x1 = x + xOffset + dw / 2;
					float y1 = y + yOffset + dh / 2;
					// The child orbits the centre of the left unit square at a distance of (w -
					// dw) times the py ratio. Its angle starts at 0 degrees and moves 180 degrees
					// per unit of py[1].
					originX = (float)(x1 + ((w - dw) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					originY = (float)(y1 + ((w - dw) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					detaX = dw * px[0];
					detaY = dh * px[1];
					finalDetaX = detaX < w ? detaX : w;
					finalDetaY = detaY < h ? detaY : h;
					ownChild[0].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
				}
			}
			else {
				dh = h / 2.3f;
				dw = dh > w ? w : dh;
				dh = dw;
				xOffset = (w - dw) / 2;
				yOffset = 0;

				// centre shape
				detaX = dw * getShapeX(targets[0]);
				detaY = dh * getShapeY(targets[0]);
				finalDetaX = detaX < w ? detaX : w;
				finalDetaY = detaY < h ? detaY : h;
				originX = x + xOffset + dw * getShapeWidth(targets[0]);
				// The centre shape is anchored to the bottom of the frame, and the child orbits
				// from -90 degrees, which is straight up in screen coordinates.
				originY = y + h - finalDetaY + dh * getShapeHeight(targets[0]);
				finalOriginX = originX < x ? x : originX;
				finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
				finalOriginY = originY < y ? y : originY;
				finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
				targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
				setObjectRotation(targets[0], 0);
				((ShapeObject)targets[0]).setTextScale(0);
				targets[0].setHide(0);
				targets[0].setDrawSelectFlag(true);
				targets[0].resetContentSize(ret);

				// child shape
				if(ownChild[0] != null) {
					angleOfCenter = -90;
					angleXY = py[1];
					radiusDelta = py[0];
					radius = 180f;
					float x1 = x + xOffset + dw / 2;
					float y1 = y + h - dh / 2;
					originX = (float)(x1 + ((h - dh) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					originY = (float)(y1 + ((h - dh) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					detaX = dw * px[0];
					detaY = dh * px[1];
					finalDetaX = detaX < w ? detaX : w;
					finalDetaY = detaY < h ? detaY : h;
					ownChild[0].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
				}
			}
		}
		else if(childrenAmount == 2) {
			// With two children, the unit is h/3.6 capped at w. The children orbit the frame
			// centre from -90 (top) and 90 (bottom) degrees, 90 degrees per unit of angle value,
			// at a distance of h/2 - dh/2 scaled by the py ratio.
			dh = h / 3.6f;
			dw = dh > w ? w : dh;
			dh = dw;
			xOffset = (w - dw) / 2;
			yOffset = 0;

			float x1 = x + w / 2;
			float y1 = y + h / 2;

			// top
			angleOfCenter = -90;
			angleXY = py[1];
			radiusDelta = py[0];
			radius = 90f;
			originX = (float)(x1 + (h / 2 - dh / 2) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			originY = (float)(y1 + (h / 2 - dh / 2) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			detaX = dw * px[0];
			detaY = dh * px[1];
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			// Position values are read even when the child is null, so py must be filled for both
			// slots.
			if(ownChild[0] != null) {
				ownChild[0].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
			}

			// bottom
			angleOfCenter = 90;
			angleXY = py[3];
			radiusDelta = py[2];
			radius = 90f;
			originX = (float)(x1 + (h / 2 - dh / 2) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			originY = (float)(y1 + (h / 2 - dh / 2) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			detaX = dw * px[2];
			detaY = dh * px[3];
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			if(ownChild[1] != null) {
				ownChild[1].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
			}

			// centre shape
			detaX = dw * getShapeX(targets[0]);
			detaY = dh * getShapeY(targets[0]);
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x + (w - finalDetaX) / 2 + dw * getShapeWidth(targets[0]);
			originY = y + yOffset + (h - finalDetaY) / 2 + dh * getShapeHeight(targets[0]);
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}
		else if(childrenAmount < 6) {
			// With flatten at 1.3, the factor 0.8f * (flatten / 1.3f) equals 0.8, so y1 sits 1.8
			// units below the top offset.
			float flatten = 1.3f;
			if(childrenAmount == 3) {
				// The constants give the total height (2.9518 units) and width (3.2536 units) of a
				// three-child ring. If the ring is too wide for the frame, it is sized to the
				// width instead and centred vertically.
				dh = h / 2.9518f;
				dw = dh;
				float xRange = w - dh * 3.2536f;
				xOffset = xRange / 2;
				yOffset = 0;
				if(xOffset < 0) {
					dw = w / 3.2536f;
					dh = dw;
					float yRange = h - dh * 2.9518f;
					yOffset = yRange / 2;
					xOffset = 0;
				}
			}
			else if(childrenAmount == 4) {
				// Four children use the centred square divided by 3.6. The offsets computed here
				// are not used by x1 below, because x1 is always the frame centre.
				dh = w < h ? w : h;
				dw = dh;
				xOffset = (w - dw) / 2;
				yOffset = (h - dh) / 2;
				dh = (float)(dh / 3.6);
				dw = dh;
			}
			else if(childrenAmount == 5) {
				dh = h / 3.3517f;
				dw = dh;
				float xRange = w - dh * 3.4727f;
				xOffset = xRange / 2;
				yOffset = 0;
				if(xOffset < 0) {
					dw = w / 3.4727f;
					dh = dw;
					float yRange = h - dh * 3.3517f;
					yOffset = yRange / 2;
					xOffset = 0;
				}
			}

			float x1 = x + w / 2;
			float y1 = y + yOffset + dh * (1 + 0.8f * (flatten / 1.3f));

			for(int i = 0; i < childrenAmount; i++){
				if(ownChild[i] == null) continue;

				// Children are spaced evenly around the ring starting from the top, going
				// clockwise when laid out left to right and counter-clockwise otherwise. The
				// integer division is exact for 3 to 5 children except 360/4=90, which is also
				// exact.
				angleOfCenter = fromLeft ? -90 + i * 360 / childrenAmount : -90 + (-i * 360 / childrenAmount);
				angleXY = py[i * 2 + 1];
				radiusDelta = py[i * 2];
				radius = 180f / childrenAmount;
				originX = (float)(x1 + (dh * flatten * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
				originY = (float)(y1 + (dh * flatten * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
				detaX = dw * px[i * 2];
				detaY = dh * px[i * 2 + 1];
				finalDetaX = detaX < w ? detaX : w;
				finalDetaY = detaY < h ? detaY : h;
				originX = originX - finalDetaX / 2;
				originY = originY - finalDetaY / 2;
				finalOriginX = originX < x ? x : originX;
				finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
				finalOriginY = originY < y ? y : originY;
				finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
				ownChild[i].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			}

			// draw centre shape
			detaX = dw * getShapeX(targets[0]);
			detaY = dh * getShapeY(targets[0]);
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x1 + dh * getShapeWidth(targets[0]) - finalDetaX / 2;
			originY = y1 + dh * getShapeHeight(targets[0]) - finalDetaY / 2;
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}
		else {
			// Six or more children are placed by layoutRadial. The centre size is then derived
			// from the scale of ownChild[0], its laid-out width divided by its width factor. This
			// divides by zero if that factor is 0, and it dereferences ownChild[0] without a null
			// check.
			layoutRadial(shape, px, py, ratioLayout, 0, 0, shape.isLayoutFromLeftToRight() ? 360 : -360, 0.3f, ownChild, 1.0f, 180 / childrenAmount);
			float rate = ownChild[0].getWidth() / getShapeX(ownChild[0]);
			detaX = rate * getShapeX(targets[0]);
			detaY = rate * getShapeY(targets[0]);
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x + w / 2 + rate * getShapeWidth(targets[0]) - finalDetaX / 2;
			originY = y + h / 2 + rate * getShapeHeight(targets[0]) - finalDetaY / 2;
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}

		// connectors run between the edges of the centre ellipse and each child ellipse
		float centreX = targets[0].getWidth() / 2;
		float centreY = targets[0].getHeight() / 2;
		float centreW = targets[0].getX() + centreX;
		float centreH = targets[0].getY() + centreY;
		float  a = centreX * centreX;
		float  b = centreY * centreY;
		ISolidObject target;
		for(int i = 0; i < childrenAmount; i++) {
			if(ownChild[i] == null) continue;

			target = JalsaLioLayout2.findChildByTarget((JalsaLioShape)shape, ownChild[i], false, false);
			if(target != null) {
				float centreX_ = ownChild[i].getX() + ownChild[i].getWidth() / 2;
				float centreY_ = ownChild[i].getY() + ownChild[i].getHeight() / 2;
				// The value from distance is used as a direction in degrees, both for the
				// connector rotation and for the ellipse radii below.
				float angle = (float)distance((double)centreW, (double)centreH, (double)centreX_, (double)centreY_);
				setObjectRotation(target, angle);

				float a_ = ownChild[i].getWidth() * ownChild[i].getWidth() / 4;
				float b_ = ownChild[i].getHeight() * ownChild[i].getHeight() / 4;
				// These hold sin and cos of the angle until they are squared two lines later.
				float sinSquare = (float)Math.sin(angle * Math.PI / 180);
				float cosSquare = (float)Math.cos(angle * Math.PI / 180);
				sinSquare = sinSquare * sinSquare;
				cosSquare = cosSquare * cosSquare;

				// r1 and r2 are the polar radii of each ellipse along the connector direction,
				// ab/sqrt(a²sin²+b²cos²) in squared form. Subtracting both from the centre
				// distance leaves the visible gap. For circles of radius 10 and 5 that are 40
				// apart, the length is 25.
				float r1 = (float)Math.sqrt(a * b / (a * sinSquare + b * cosSquare));
				float r2 = (float)Math.sqrt(a_ * b_ / (a_ * sinSquare + b_ * cosSquare));
				float length = (float)Math.sqrt((centreW - centreX_) * (centreW - centreX_) + (centreH - centreY_) * (centreH - centreY_));
				length -= r1;
				length -= r2;
				// The connector is a horizontal box of height 1 whose midpoint sits halfway along
				// the gap. Rotating it by the angle set above aligns it with the line between the
				// two centres.
				target.setBoundsByLayout(
						centreW + (r1 + length / 2) * (float)Math.cos(angle * Math.PI / 180) - length / 2,
						centreH + (r1 + length / 2) * (float)Math.sin(angle * Math.PI / 180),
						length, 1);
				target.setHide(0);
				target.setDrawSelectFlag(true);
			}

			setObjectRotation(ownChild[i], 0);
			((ShapeObject)ownChild[i]).setTextScale(0);
			ownChild[i].setHide(0);
			ownChild[i].setDrawSelectFlag(true);
			ownChild[i].resetContentSize(ret);
		}
	}

}
