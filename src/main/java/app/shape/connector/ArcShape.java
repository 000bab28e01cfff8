/*
 * Models an elliptical arc as an ellipse center, full ellipse width and height, a start angle and
 * a signed sweep in degrees, plus horizontal and vertical flip flags. While insertPending is set,
 * insert and setEndPoint build a quarter arc straight from the drag points; after that, edits go
 * through moveByValue, which rescales the center and size with the bounding box. getShape and
 * getFillShape turn the angles into cached open or pie Arc2D paths, mirroring the angles for each
 * flip. updateMorphPoints finds the two arc end handles, and updateBounds grows their box by any
 * ellipse extremes the arc crosses. getBytes appends the six arc values after the superclass
 * bytes.
 */
package app.shape.connector;

import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.graphics.wordart.WordArtGeometry;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import app.shape.GroupShape2;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ArcShape extends PresetShape {

	/**
	 * Ellipse center in the same coordinates as startX/startY; it sits at a corner of the drag
	 * box, not in its middle.
	 */
	float centerX;
	float centerY;

	/**
	 * Full ellipse width and height (diameters), so a drag of 30 pixels gives 60.
	 */
	private float width5;
	private float height5;

	/**
	 * Degrees, counter-clockwise from the positive x axis as Arc2D measures them; the sweep is
	 * signed, negative meaning clockwise on screen.
	 */
	float startAngle;
	float sweepAngle;

	/**
	 * Reused Arc2D kept for the outline path; rebuilt from the fields whenever pathDirty is set.
	 */
	transient Arc2D arc;
	transient Arc2D fillArc;

	/**
	 * True when the morph points and rectBounds must be recomputed by getRectBounds.
	 */
	transient boolean dirty = true;

	public ArcShape(DoorData doorData) {
		super(doorData);
	}

	public ArcShape() {
	}

	@Override
	public GeneralPath getShape(ISolidObject o) {
		return this.getShape();
	}

	@Override
	public GeneralPath getShape() {
		// The path is rebuilt only after something sets pathDirty; otherwise the cached path is
		// returned as is.
		if (this.pathDirty) {
			this.pathDirty = false;
			if (this.pathCache == null) {
				this.pathCache = new GeneralPath();
			} else {
				this.pathCache.reset();
			}

			double startAngle1 = this.startAngle;
			double sweepAngle1 = this.sweepAngle;
			// Flips are applied to copies of the angles, so the stored angles stay in the
			// unflipped frame. A horizontal flip mirrors about the vertical axis: start 90, sweep
			// -90 becomes start 90, sweep 90.
			if (this.horizonFlip) {
				startAngle1 = 180 - startAngle1;
				if (startAngle1 < 0)
					startAngle1 += 360;
				sweepAngle1 = -sweepAngle1;
			}
			// A vertical flip mirrors about the horizontal axis: start 90 becomes 270 and the
			// sweep changes sign.
			if (this.verticalFlip) {
				startAngle1 = 360 - startAngle1;
				sweepAngle1 = -sweepAngle1;
			}

			if (this.arc == null) {
				this.arc = new Arc2D.Double(this.centerX - width5 / 2, this.centerY - height5 / 2, width5, height5,
						startAngle1, sweepAngle1, Arc2D.OPEN);
			} else {
				this.arc.setArc(this.centerX - width5 / 2, this.centerY - height5 / 2, width5, height5,
						startAngle1, sweepAngle1, Arc2D.OPEN);
			}
			this.pathCache.append(this.arc, false);
		}
		return this.pathCache;
	}

	@Override
	public void insert(float startX, float startY, float endX, float endY, double angle) {
		this.startX = startX;
		this.startY = startY;
		// The drag start becomes the top of the ellipse and the drag end its rightmost point. For
		// start (10,10) and end (40,30): width5 60, height5 40, center (10,30), and the 90 to 0
		// degree arc runs from (10,10) to (40,30).
		width5 = Math.abs(endX - startX) * 2;
		// A zero-length drag axis still gives a 5-pixel ellipse, so the arc never collapses.
		if (width5 == 0)
			width5 = 5;
		height5 = Math.abs(endY - startY) * 2;
		if (height5 == 0)
			height5 = 5;

		this.centerX = startX;
		this.centerY = endY;
		this.endX = endX;
		this.endY = endY;

		this.pathDirty = true;

		// Dragging left or up is recorded as a flip instead of negative sizes, since width5 and
		// height5 are always stored non-negative here.
		if (startX > endX) {
			this.horizonFlip = true;
		} else {
			this.horizonFlip = false;
		}
		if (startY > endY) {
			this.verticalFlip = true;
		} else {
			this.verticalFlip = false;
		}

		// Every new arc starts as the clockwise quarter from 90 down to 0 degrees; the flips then
		// mirror it to face the drag direction.
		startAngle = 90;
		sweepAngle = -90;
	}

	@Override
	public void setStartPoint(float x, float y) {
		if (this.startX != x || this.startY != y) {
			// During insertion only the anchor moves. Afterwards the offset goes to moveByValue
			// with zero drag, so unless the offset is zero it takes the proportional resize
			// branch.
			if (this.insertPending) {
				this.startX = x;
				this.startY = y;
				this.pathDirty = true;
			} else {
				this.moveByValue(x - this.startX, y - this.startY, 0, 0, 2);
			}
		}

	}

	@Override
	public void setEndPoint(float x, float y) {

		// Moves under half a pixel on both axes are ignored.
		if (Math.abs(this.endX - x) < 0.5 && Math.abs(this.endY - y) < 0.5)
			return;

		// Same construction as insert, with the stored start point as anchor.
		if (this.insertPending) {
			width5 = Math.abs(x - this.startX) * 2;
			if (width5 == 0)
				width5 = 5;
			height5 = Math.abs(y - this.startY) * 2;
			if (height5 == 0)
				height5 = 5;
			this.centerX = this.startX;
			this.centerY = y;
			this.endX = x;
			this.endY = y;
			this.pathDirty = true;

			if (this.startX > x) {
				this.horizonFlip = true;
			} else {
				this.horizonFlip = false;
			}
			if (this.startY > y) {
				this.verticalFlip = true;
			} else {
				this.verticalFlip = false;
			}
			startAngle = 90;
			sweepAngle = -90;
		} else {
			this.moveByValue(0, 0, x - this.endX, y - this.endY, 2);
		}

	}

	public float getArcWidth() {
		return this.width5;
	}

	public float getArcHeight() {
		return this.height5;
	}

	public float getCenterX() {
		return this.centerX;
	}

	public float getCenterY() {
		return this.centerY;
	}

	public double getStartAngle() {
		return this.startAngle;
	}

	/**
	 * Not normalized: start 90 with sweep -90 gives 0, and start 10 with sweep -90 gives -80.
	 */
	public double getEndAngle() {
		return this.startAngle + this.sweepAngle;
	}

	public void setArcBounds(float width, float height, float centerX, float centerY) {
		// Stores magnitudes, so negative sizes still describe a positive ellipse.
		this.width5 = Math.abs(width);
		this.height5 = Math.abs(height);
		this.centerX = centerX;
		this.centerY = centerY;
	}

	/**
	 * Computes the two arc end handles in screen coordinates after applying the flips to copies of
	 * the angles.
	 */
	private void updateMorphPoints() {
		if (this.morphPoints == null) {
			this.morphPoints = new Point[2];
			this.morphPoints[0] = new Point();
			this.morphPoints[1] = new Point();
		}
		double startAngle1 = this.startAngle;
		double sweepAngle1 = this.sweepAngle;
		if (this.horizonFlip) {
			startAngle1 = 180 - startAngle1;
			if (startAngle1 < 0)
				startAngle1 += 360;
			sweepAngle1 = -sweepAngle1;
		}
		if (this.verticalFlip) {
			startAngle1 = 360 - startAngle1;
			sweepAngle1 = -sweepAngle1;
		}

		// The y term is negated because screen y grows downward: at 90 degrees the handle is
		// (centerX, centerY - height5/2), the top of the ellipse.
		double a = startAngle1 * Math.PI / 180;
		this.morphPoints[0].setLocation(width5 / 2 * Math.cos(a) + this.centerX, -height5 / 2 * Math.sin(a)
				+ this.centerY);
		a = (startAngle1 + sweepAngle1) * Math.PI / 180;
		this.morphPoints[1].setLocation(width5 / 2 * Math.cos(a) + this.centerX, -height5 / 2 * Math.sin(a)
				+ this.centerY);

		// Clearing pathValid tells getMorphPoint that these points are current.
		pathValid = false;
	}

	/**
	 * Rebuilds startX..endY and rectBounds as the box of the drawn arc. It reads morphPoints, so
	 * updateMorphPoints must run first.
	 */
	private void updateBounds() {
		double x0 = this.morphPoints[0].getX();
		double y0 = this.morphPoints[0].getY();
		double x1 = this.morphPoints[1].getX();
		double y1 = this.morphPoints[1].getY();
		double x = x0 > x1 ? x1 : x0;
		double mX = x0 > x1 ? x0 : x1;
		double y = y0 > y1 ? y1 : y0;
		double mY = y0 > y1 ? y0 : y1;

		double startAngle = this.startAngle;
		double sweepAngle = this.sweepAngle;

		if (this.horizonFlip) {
			startAngle = 180 - startAngle;
			if (startAngle < 0)
				startAngle += 360;
			sweepAngle = -sweepAngle;
		}
		if (this.verticalFlip) {
			startAngle = 360 - startAngle;
			sweepAngle = -sweepAngle;
		}

		double endAngle = startAngle + sweepAngle;

		// Brings both angles into 0..360 for getQuadrant; the end only wraps once, so a sweep past
		// a full turn is not fully folded.
		if (startAngle < 0) {
			startAngle += 360;
		}
		if (endAngle < 0) {
			endAngle += 360;
		} else if (endAngle > 360) {
			endAngle -= 360;
		}

		// whether the end points lie on both sides of the center, horizontally and vertically
		boolean xFlag = ((int) x - (int) this.centerX) * ((int) mX - (int) this.centerX) <= 0 ? true : false;
		boolean yFlag = ((int) y - (int) this.centerY) * ((int) mY - (int) this.centerY) <= 0 ? true : false;
		// Quadrants are counted on screen counter-clockwise from the right: 0 upper right, 1 upper
		// left, 2 lower left, 3 lower right.
		int startQuadrant = getQuadrant(startAngle);
		int endQuadrant = getQuadrant(endAngle);
		// When the ends fall in different quadrants but lie on the same side of the center on both
		// axes, the arc is treated as staying in one quadrant.
		if (startQuadrant != endQuadrant) {
			if (!xFlag && !yFlag) {
				endQuadrant = startQuadrant;
			}
		}

		// extend the box by the ellipse extremes the arc passes through
		if (startQuadrant == endQuadrant) {
			// A short arc inside one quadrant has its box stretched on each axis to reach the
			// center. A same-quadrant sweep above 90 degrees must wrap nearly all the way round,
			// so it takes the full ellipse box. Exactly 90 keeps the end-point box.
			if (Math.abs(sweepAngle) < 90) {
				if (x <= this.centerX - 1) {
					mX = this.centerX;
				} else {
					x = this.centerX;
				}
				if (y <= this.centerY - 1) {
					mY = this.centerY;
				} else {
					y = this.centerY;
				}
			} else if (Math.abs(sweepAngle) != 90) {
				x = this.centerX - width5 / 2;
				y = this.centerY - height5 / 2;
				mX = this.centerX + width5 / 2;
				mY = this.centerY + height5 / 2;
			}
		} else {
			// Under a half turn with the ends split on only one axis, the box is stretched to the
			// center on the other axis.
			if (Math.abs(sweepAngle) < 180) {
				if (xFlag && !yFlag) {
					if (y <= this.centerY - 1) {
						mY = this.centerY;
					} else {
						y = this.centerY;
					}
				} else if (!xFlag && yFlag) {
					if (x <= this.centerX - 1) {
						mX = this.centerX;
					} else {
						x = this.centerX;
					}
				}
			}

			// Each case adds the extremes crossed when going from the start quadrant to the end
			// quadrant. Example: start in 0 with a positive sweep ending in 3 crosses the top (y),
			// the left (x) and the bottom (mY).
			switch (startQuadrant) {
			case 0:
				if (sweepAngle > 0) {
					y = this.centerY - height5 / 2;
					if (endQuadrant != 1) {
						x = this.centerX - width5 / 2;
					}
					if (endQuadrant == 3) {
						mY = this.centerY + height5 / 2;
					}
				} else {
					mX = this.centerX + width5 / 2;
					if (endQuadrant != 3) {
						mY = this.centerY + height5 / 2;
					}
					if (endQuadrant <= 1) {
						x = this.centerX - width5 / 2;
					}
				}
				break;
			case 1:
				if (sweepAngle > 0) {
					x = this.centerX - width5 / 2;
					if (endQuadrant != 2) {
						mY = this.centerY + height5 / 2;
					}
					if (endQuadrant == 0) {
						mX = this.centerX + width5 / 2;
					}
				} else {
					y = this.centerY - height5 / 2;
					if (endQuadrant != 0) {
						mX = this.centerX + width5 / 2;
					}
					if (endQuadrant == 2) {
						mY = this.centerY + height5 / 2;
					}
				}
				break;
			case 2:
				if (sweepAngle > 0) {
					mY = this.centerY + height5 / 2;
					if (endQuadrant != 3) {
						mX = this.centerX + width5 / 2;
					}
					if (endQuadrant == 1) {
						y = this.centerY - height5 / 2;
					}
				} else {
					x = this.centerX - width5 / 2;
					if (endQuadrant != 1) {
						y = this.centerY - height5 / 2;
					}
					if (endQuadrant == 3) {
						mX = this.centerX + width5 / 2;
					}
				}
				break;
			case 3:
				if (sweepAngle > 0) {
					mX = this.centerX + width5 / 2;
					if (endQuadrant != 0) {
						y = this.centerY - height5 / 2;
					}
					if (endQuadrant == 2) {
						x = this.centerX - width5 / 2;
					}
				} else {
					mY = this.centerY + height5 / 2;
					if (endQuadrant != 2) {
						x = this.centerX - width5 / 2;
					}
					if (endQuadrant == 0) {
						y = this.centerY - height5 / 2;
					}
				}
				break;
			default:
				break;
			}
		}

		this.startX = (float) x;
		this.startY = (float) y;
		this.endX = (float) mX;
		this.endY = (float) mY;
		// When flipped, the corners are swapped back so startX/startY keep the drag orientation
		// the flip flags describe.
		if (this.horizonFlip) {
			float temp = this.startX;
			this.startX = this.endX;
			this.endX = temp;
		}
		if (this.verticalFlip) {
			float temp = this.startY;
			this.startY = this.endY;
			this.endY = temp;
		}

		if (this.rectBounds == null)
			this.rectBounds = new Rectangle2D.Float();
		rectBounds.setFrame(this.startX, this.startY, this.endX - this.startX, this.endY - this.startY);
	}

	/**
	 * Closed at each upper edge: 90 gives 0 and 180 gives 1. Anything above 270, and any value
	 * outside 0..360, falls through to 3.
	 */
	private final int getQuadrant(double angle) {
		if (angle >= 0 && angle <= 90)
			return 0;
		else if (angle > 90 && angle <= 180)
			return 1;
		else if (angle > 180 && angle <= 270)
			return 2;
		else
			return 3;
	}

	@Override
	public Rectangle2D.Float getRectBounds() {

		// Recomputes only when dirty and not inserting. Otherwise the frame is built straight from
		// the current corners.
		if (this.dirty && !this.insertPending) {
			this.updateMorphPoints();
			this.updateBounds();
			this.dirty = false;
			this.setBoundsChange(true);
		} else {
			if (this.rectBounds == null)
				this.rectBounds = new Rectangle2D.Float();
			rectBounds.setFrame(this.startX, this.startY, this.endX - this.startX, this.endY - this.startY);
		}

		return this.rectBounds;
	}

	@Override
	public Point2D[] getMorphPoint() {
		// pathValid set to true by angle and move edits means the handles are stale.
		if (this.morphPoints == null || this.pathValid) {
			this.updateMorphPoints();
		}
		return this.morphPoints;
	}

	/**
	 * Index 0 sets the start handle and any other index sets the end. Angles are in degrees, with
	 * negatives moved into 0..360.
	 */
	public void setAngle(double angle, int index) {
		if (this.insertPending) {
			if (angle < 0) {
				angle += 360;
			}
			if (index == 0) {
				this.startAngle = (float) angle;
			} else {
				// When the box corners run the same way on both axes, the sweep is forced
				// clockwise. Example: start 90 and a new end of 180 gives 90, then -270.
				if (this.endX > this.startX && this.endY > this.startY || this.endX < this.startX
						&& this.endY < this.startY) {
					this.sweepAngle = (float) (angle - this.startAngle);
					if (angle >= this.startAngle) {
						this.sweepAngle += -360;
					}
				} else {
					this.sweepAngle = (float) (angle - this.startAngle);
				}
				this.dirty = true;
			}
		} else {
			if (angle < 0) {
				angle += 360;
			}
			// When moving the start, the current end angle is kept fixed (wrapped into 0..360) and
			// the sweep is recomputed from it.
			float startAngle1 = this.startAngle;
			float endAngle1;
			if (index == 0) {
				startAngle1 = (float) angle;
				endAngle1 = this.startAngle + this.sweepAngle;
				if (endAngle1 < 0) {
					endAngle1 += 360;
				} else if (endAngle1 > 360) {
					endAngle1 -= 360;
				}
				this.startAngle = startAngle1;
			} else {
				endAngle1 = (float) angle;
			}
			this.sweepAngle = endAngle1 - startAngle1;
			// Same orientation rule as above, with the opposite case pushed counter-clockwise:
			// start 90 and end 0 gives -90, then 270.
			if (this.endX > this.startX && this.endY > this.startY || this.endX < this.startX
					&& this.endY < this.startY) {
				if (endAngle1 > startAngle1) {
					this.sweepAngle += -360;
				}
			} else {
				if (endAngle1 < startAngle1) {
					this.sweepAngle += 360;
				}
			}
			this.dirty = true;
		}

		// The adjust values hold the negated angles scaled by 65536.
		this.setAdj(0, (int) (-this.startAngle * 65536));
		this.setAdj(1, (int) (-(this.startAngle + this.sweepAngle) * 65536));

		pathValid = true;
	}

	@Override
	public void setMorphPoint(Point2D point, int index) {

		if (this.insertPending) {
			// Scaling each offset by the other axis length turns the point into the ellipse's
			// parametric angle. It is negated because screen y points down, so (centerX, centerY -
			// height5/2) gives 90.
			double angle = Math.atan2((point.getY() - this.centerY) * this.width5, (point.getX() - this.centerX)
					* this.height5)
					* 180 / Math.PI;
			angle = -angle;
			if (angle < 0) {
				angle += 360;
			}
			if (index == 0) {
				this.startAngle = (float) angle;
			} else {
				if (this.endX > this.startX && this.endY > this.startY || this.endX < this.startX
						&& this.endY < this.startY) {
					this.sweepAngle = (float) (angle - this.startAngle);
					if (angle > this.startAngle) {
						this.sweepAngle += -360;
					}
				} else {
					this.sweepAngle = (float) (angle - this.startAngle);
					if (angle < this.startAngle) {
						this.sweepAngle += 360;
					}
				}
				// The new angles were measured on screen, so the flips are applied to the stored
				// fields to bring them back into the unflipped frame used by getShape.
				this.dirty = true;
				if (this.horizonFlip) {
					startAngle = 180 - startAngle;
					if (startAngle < 0) {
						startAngle += 360;
					}
					sweepAngle = -sweepAngle;
				}
				if (this.verticalFlip) {
					startAngle = 360 - startAngle;
					sweepAngle = -sweepAngle;
				}
			}
		} else {
			// Outside insertion, the plain polar angle of the point is passed with the ellipse
			// size through WordArtGeometry.ellipseAngle before use.
			double angle = -Math.atan2(point.getY() - this.centerY, point.getX() - this.centerX);

			double a = WordArtGeometry.ellipseAngle(width5, height5, (angle * 180) / Math.PI);

			if (a < 0) {
				a += 360;
			}
			float startAngle1 = this.startAngle;
			float endAngle1;
			if (index == 0) {
				startAngle1 = (float) a;
				endAngle1 = this.startAngle;
				float sweepAngle1 = this.sweepAngle;
				// The untouched end and the new start are both put in the flipped, on-screen frame
				// so the sweep between them is measured as the user sees it. The start is stored
				// in that frame as well.
				float startAngle2 = startAngle1;
				if (this.horizonFlip) {
					endAngle1 = 180 - endAngle1;
					if (endAngle1 < 0) {
						endAngle1 += 360;
					}
					startAngle2 = 180 - startAngle2;
					if (startAngle2 < 0) {
						startAngle2 += 360;
					}
					sweepAngle1 = -sweepAngle1;
				}
				if (this.verticalFlip) {
					endAngle1 = 360 - endAngle1;
					startAngle2 = 360 - startAngle2;
					sweepAngle1 = -sweepAngle1;
				}
				endAngle1 += sweepAngle1;
				if (endAngle1 < 0) {
					endAngle1 += 360;
				} else if (endAngle1 > 360) {
					endAngle1 -= 360;
				}
				this.startAngle = startAngle2;
			} else {
				endAngle1 = (float) a;
				startAngle1 = this.startAngle;
				if (this.horizonFlip) {
					startAngle1 = 180 - startAngle1;
					if (startAngle1 < 0) {
						startAngle1 += 360;
					}
				}
				if (this.verticalFlip) {
					startAngle1 = 360 - startAngle1;
				}

			}
			// The sweep is rebuilt with the orientation rule, then negated once per active flip so
			// getShape's own mirroring restores the on-screen direction.
			this.sweepAngle = endAngle1 - startAngle1;
			if (this.endX > this.startX && this.endY > this.startY || this.endX < this.startX
					&& this.endY < this.startY) {
				if (endAngle1 > startAngle1) {
					this.sweepAngle += -360;
				}
			} else {
				if (endAngle1 < startAngle1) {
					this.sweepAngle += 360;
				}
			}
			if (this.horizonFlip) {
				this.sweepAngle = -this.sweepAngle;
			}
			if (this.verticalFlip) {
				this.sweepAngle = -this.sweepAngle;
			}
			this.dirty = true;
		}

		this.setAdj(0, (int) (-this.startAngle * 65536));
		this.setAdj(1, (int) (-(this.startAngle + this.sweepAngle) * 65536));

		pathValid = true;
	}

	@Override
	public void moveByValue(float deltaX, float deltaY, float dragX, float dragY, int type) {
		// Ignored during insertion, where setStartPoint and setEndPoint edit the geometry
		// directly.
		if (this.insertPending)
			return;
		// Equal delta and drag offsets mean a pure move: the center shifts by the same amount.
		if (deltaX == dragX && deltaY == dragY) {
			this.centerX += deltaX;
			this.centerY += deltaY;
			super.moveByValue(deltaX, deltaY, dragX, dragY, type);
		} else {
			// Otherwise it is a resize. The center and ellipse size are kept as fractions of the
			// old box and reapplied to the new one. Example: box width 100, center at its left
			// edge, width5 200 scaled to width 50 gives width5 100. Zero sizes become 5 to avoid
			// dividing by zero.
			double oldWidth = this.endX - this.startX;
			if (oldWidth == 0)
				oldWidth = 5;
			double oldHeight = this.endY - this.startY;
			if (oldHeight == 0)
				oldHeight = 5;
			double old = (this.centerX - this.startX) / oldWidth;
			double old1 = (this.centerY - this.startY) / oldHeight;
			double oldwidth1 = width5 / oldWidth;
			double oldheight1 = height5 / oldHeight;

			super.moveByValue(deltaX, deltaY, dragX, dragY, type);
			double newWidth = this.endX - this.startX;
			double newHeight = this.endY - this.startY;

			double newcentenX = old * newWidth + this.startX;
			double newcenterY = old1 * newHeight + this.startY;

			double newwidth1 = oldwidth1 * newWidth;
			double newheight1 = oldheight1 * newHeight;

			// A box side that changes sign during the resize means the shape was dragged past
			// itself, and the flip on that axis is set from the old sign.
			if (oldWidth * (this.endX - this.startX) < 0) {
				if (oldWidth > 0) {
					this.horizonFlip = true;
				} else {
					this.horizonFlip = false;
				}
			}
			if (oldHeight * (this.endY - this.startY) < 0) {
				if (oldHeight > 0) {
					this.verticalFlip = true;
				} else {
					this.verticalFlip = false;
				}
			}
			this.centerX = (float) newcentenX;
			this.centerY = (float) newcenterY;
			this.width5 = (float) Math.abs(newwidth1);
			this.height5 = (float) Math.abs(newheight1);
		}

		pathValid = true;
	}

	@Override
	public Point2D[] getConnectorPoints() {
		// Three connection sites: the two arc ends and the ellipse center.
		this.morphPoints = this.getMorphPoint();
		if (this.connectorPoints == null) {
			this.connectorPoints = new Point2D.Double[3];
			for (int i = 0; i < 3; i++) {
				connectorPoints[i] = new Point2D.Double();
			}
		}
		this.connectorPoints[0].setLocation(this.morphPoints[0].getX(), this.morphPoints[0].getY());
		this.connectorPoints[1].setLocation(this.morphPoints[1].getX(), this.morphPoints[1].getY());
		this.connectorPoints[2].setLocation(this.centerX, this.centerY);
		return this.connectorPoints;
	}

	@Override
	public GeneralPath getFillShape(ISolidObject o) {
		return this.getFillShape();
	}

	@Override
	public GeneralPath getFillShape() {
		if (this.fillDirty) {

			if (this.fillCache == null)
				this.fillCache = new GeneralPath();
			else {
				this.fillCache.reset();
			}
			double startAngle = this.startAngle;
			double sweepAngle = this.sweepAngle;
			if (this.horizonFlip) {
				startAngle = 180 - startAngle;
				if (startAngle < 0)
					startAngle += 360;
				sweepAngle = -sweepAngle;
			}
			if (this.verticalFlip) {
				startAngle = 360 - startAngle;
				sweepAngle = -sweepAngle;
			}

			// PIE closure joins both ends to the center, so the fill is a wedge while the outline
			// stays open.
			this.fillArc = new Arc2D.Double(this.centerX - width5 / 2, this.centerY - height5 / 2, width5, height5,
					startAngle, sweepAngle, Arc2D.PIE);

			this.fillCache.append(this.fillArc, false);
		}
		return this.fillCache;
	}

	@Override
	public Rectangle2D.Float getTextSize() {
		// Normalized box from the two corners, whichever way round they are.
		return new Rectangle2D.Float(Math.min(startX, endX), Math.min(startY, endY), Math.abs(startX - endX),
				Math.abs(startY - endY));
	}

	@Override
	public void changeType(IBaseShape memShape) {
		// Takes the corners of the shape being replaced through the normal setters, then ends
		// insertion. Arrow settings are copied only when both shapes accept arrows.
		setStartPoint(((PresetShape) memShape).startX, ((PresetShape) memShape).startY);
		setEndPoint(((PresetShape) memShape).endX, ((PresetShape) memShape).endY);
		this.insertPending = false;

		if (memShape.isArrowOK() && isArrowOK()) {
			setBeginArrowStyle(memShape.getBeginArrowStyle());
			setBeginArrowSize(memShape.getBeginArrowSize());
			setEndArrowStyle(memShape.getEndArrowStyle());
			setEndArrowSize(memShape.getEndArrowSize());
		}
	}

	@Override
	public int getDoorsObjectType() {
		return 1839104;
	}

	@Override
	public int getInternalType() {
		return 1839104;
	}

	@Override
	public void initData(ISolidObject so, int type) {

		super.initData(so, type);

		Rectangle2D.Float rect1 = null;
		// For an opened document, the bounds are taken before the corners are reset so the center
		// can be shifted later by however far the box's minimum corner moves.
		if (so.isOpen()) {
			rect1 = (Rectangle2D.Float) this.getRectBounds().clone();
		}

		// insertPending stops getRectBounds from recomputing bounds while the corners are rebuilt.
		this.insertPending = true;
		this.startX = so.getX();
		this.startY = so.getY();
		this.width = so.getWidth();
		this.height = so.getHeight();
		this.endX = this.startX + this.width;
		this.endY = this.startY + this.height;

		// combine the object's flips with those of all enclosing groups
		boolean horizonFlip1 = so.isHorizontalFlip();
		boolean verticalFlip1 = so.isVerticalFlip();
		GroupShape2 group = (GroupShape2) so.getGroup();
		// Each flipped enclosing group toggles the flip, so two flipped levels cancel out.
		while (group != null) {
			if (group.isHorizontalFlip()) {
				horizonFlip1 = !horizonFlip1;
			}
			if (group.isVerticalFlip()) {
				verticalFlip1 = !verticalFlip1;
			}
			group = (GroupShape2) group.getGroup();
		}

		// A flip swaps the corners and makes the size negative, so start..end runs in the flipped
		// direction.
		if (horizonFlip1) {
			this.startX = this.startX + this.width;
			this.endX = this.endX - this.width;
			this.width = -this.width;
		}
		if (verticalFlip1) {
			this.startY = this.startY + this.height;
			this.endY = this.endY - this.height;
			this.height = -this.height;
		}

		this.setHorizonFlip(horizonFlip1);
		this.setVerticalFlip(verticalFlip1);

		if (so.isOpen()) {
			Rectangle2D.Float rect2 = this.getRectBounds();
			this.centerX += rect2.getMinX() - rect1.getMinX();
			this.centerY += rect2.getMinY() - rect1.getMinY();
		}

		this.insertPending = false;

	}

	@Override
	void setSubPaths(SubPath[] subPaths) {

	}

	@Override
	public SubPath[] getSubPaths() {
		if (this.subPaths == null) {
			this.subPaths = new SubPath[1];
			subPaths[0] = new SubPath(this.getShape(), true, true, getJoinStyle());
		}

		subPaths[0].path = this.getShape();
		return subPaths;
	}

	@Override
	public void setFinish() {
	}

	@Override
	public void adjustBeforeSave(DoorData dd, int org, int mode) {
		// Converts the saved geometry from pixels to points; adjustAfterSave and adjustAfterOpen
		// multiply it back.
		centerX /= DlgUtility.POINT_TO_PIXEL;
		centerY /= DlgUtility.POINT_TO_PIXEL;
		width5 /= DlgUtility.POINT_TO_PIXEL;
		height5 /= DlgUtility.POINT_TO_PIXEL;
	}

	@Override
	public void adjustAfterOpen(DoorData dd, int org, int mode) {
		super.adjustAfterOpen(dd, org, mode);
		centerX *= DlgUtility.POINT_TO_PIXEL;
		centerY *= DlgUtility.POINT_TO_PIXEL;
		width5 *= DlgUtility.POINT_TO_PIXEL;
		height5 *= DlgUtility.POINT_TO_PIXEL;
	}

	@Override
	public void adjustAfterSave(DoorData dd, int org, int mode) {
		centerX *= DlgUtility.POINT_TO_PIXEL;
		centerY *= DlgUtility.POINT_TO_PIXEL;
		width5 *= DlgUtility.POINT_TO_PIXEL;
		height5 *= DlgUtility.POINT_TO_PIXEL;
	}

	@Override
	public byte[] getBytes(DoorData dd, int version) {
		// The fields are scaled to points only for the write and restored afterwards, so the live
		// shape keeps pixel units.
		adjustBeforeSave(dd, -1, -1);

		ByteWriter writer = new ByteWriter();
		byte[] buffer = super.getBytes(dd, version);
		if (buffer != null) {
			writer.write(buffer);
		}

		// Six 4-byte float bit patterns follow the superclass bytes in this order: center x,
		// center y, width, height, start angle, sweep. Each goes into the 4 bytes just reserved at
		// the end of the buffer.
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.centerX));
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.centerY));
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.width5));
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.height5));
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.startAngle));
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.sweepAngle));

		adjustAfterSave(dd, -1, -1);

		return writer.toByteArray();
	}

	@Override
	public void setStartEnd(float startX, float startY, float endX, float endY) {
		super.setStartEnd(startX, startY, endX, endY);
		// Flips are taken from the signs of width and height as left by the superclass.
		this.horizonFlip = this.width < 0;
		this.verticalFlip = this.height < 0;
	}

	/**
	 * Stores the angles as given, with no wrapping into 0..360.
	 */
	public void setAngles(float startAngle, float sweepAngle) {
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
	}

}
