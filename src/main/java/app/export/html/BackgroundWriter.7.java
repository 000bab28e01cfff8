package app.export.html;

import app.graphics.metrics.units.UnitScale;
import app.shape.connector.ConnectorShape2;
import app.shape.line.CurveLine;
import app.shape.edit.ShapeTransforms;
import app.style2.CellLookup;
import game.commonkit.DlgUtility;
import game.commonkit.Handler;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.geom.Point2D;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.DefaultIValue;

public class BackgroundWriter {
	private String unit = "pt";
	private int exportMode;
	private ISolidObject currentObject;
	private SheetModel2 sheet;
	protected ExportContext context;
	protected boolean hasImageMap;
	public static boolean exportFlag;
	private Vector pathList;
	protected boolean exportAsGroup;

	// Bounding box of the connector, widened by its morph points for the bent connector types.
	private float[] getConnectorBounds(boolean scaled) {
		ConnectorShape2 shape = (ConnectorShape2) currentObject.getShapeByPointer();
		Point2D.Float startPoint = shape.getStartPoint();
		Point2D.Float endPoint = shape.getEndPoint();
		float startX;
		float endX;
		if (shape.getStartX() <= shape.getEndX()) {
			startX = shape.getStartX();
			endX = shape.getEndX();
		} else {
			startX = shape.getEndX();
			endX = shape.getStartX();
		}
		float startY;
		float endY;
		if (shape.getStartY() <= shape.getEndY()) {
			startY = shape.getStartY();
			endY = shape.getEndY();
		} else {
			startY = shape.getEndY();
			endY = shape.getStartY();
		}
		// Morph points widen the box only for types 34 to 36 and 38 to 40.
		if (shape.getType() >= 34 && shape.getType() <= 36
				|| shape.getType() >= 38 && shape.getType() <= 40) {
			Point2D.Float[] morphPoint = (Point2D.Float[]) shape.getMorphPoint();
			if (morphPoint != null && morphPoint.length > 0) {
				int length = morphPoint.length;
				while (--length >= 0) {
					if (morphPoint[length].x < startX) {
						startX = morphPoint[length].x;
					} else if (morphPoint[length].x > endX) {
						endX = morphPoint[length].x;
					}
					if (morphPoint[length].y < startY) {
						startY = morphPoint[length].y;
					} else if (morphPoint[length].y > endY) {
						endY = morphPoint[length].y;
					}
				}
			}
		}
		// The order is min X, min Y, max X, max Y.
		float[] bounds = {startX, startY, endX, endY};
		// In mode 2, and in scaled output outside mode 1, the values come straight from the start
		// and end points, so they need not be ordered min to max and morph points are ignored.
		if (exportMode == 2) {
			if (scaled) {
				bounds[0] = (int) (startPoint.x * UnitScale.coordScale);
				bounds[1] = (int) (startPoint.y * UnitScale.coordScale);
				bounds[2] = (int) (endPoint.x * UnitScale.coordScale);
				bounds[3] = (int) (endPoint.y * UnitScale.coordScale);
			} else {
				Point2D locationPoint = currentObject.getLocationPoint();
				// A missing location point counts as the origin.
				float offsetX = locationPoint == null ? 0.0F : (float) locationPoint.getX();
				float offsetY = locationPoint == null ? 0.0F : (float) locationPoint.getY();
				bounds[0] = (startPoint.x - offsetX) / DlgUtility.POINT_TO_PIXEL;
				bounds[1] = (startPoint.y - offsetY) / DlgUtility.POINT_TO_PIXEL;
				bounds[2] = (endPoint.x - offsetX) / DlgUtility.POINT_TO_PIXEL;
				bounds[3] = (endPoint.y - offsetY) / DlgUtility.POINT_TO_PIXEL;
			}
		} else if (exportMode != 1 && scaled) {
			bounds[0] = (int) (startPoint.x * UnitScale.baseScale);
			bounds[1] = (int) (startPoint.y * UnitScale.baseScale);
			bounds[2] = (int) (endPoint.x * UnitScale.baseScale);
			bounds[3] = (int) (endPoint.y * UnitScale.baseScale);
		}
		return bounds;
	}

	private void addRotation(boolean flag, DefaultIValue attrs) {
		IBaseShape shape = currentObject.getShapeByPointer();
		String attr = null;
		float str = flag ? ((ConnectorShape2) shape).getRotation() : currentObject.getRotateAngle();
		// A rotation of exactly zero adds neither attribute.
		if (str != 0.0F) {
			float rotate = str;
			// Truncates toward zero to three decimals, for example 12.34567 gives 12.345 and
			// -1.2345 gives -1.234.
			attr = String.valueOf((int) (rotate * 1000.0F) / 1000.0F);
		}

		if (attr != null) {
			attrs.addAttribute("rotation", attr);
			attrs.addAttribute("-ms-transform", new StringBuilder("rotate(").append(attr).append("deg)").toString());
		}
	}

	private void addFlip(boolean bool, DefaultIValue defaultiattribute, int i) {
		String s = null;
		int fx = 0;
		int fy = 0;
		if (bool) {
			ConnectorShape2 shape = (ConnectorShape2) currentObject.getShapeByPointer();
			fx = shape.isFlippedX() ? 1 : 0;
			fy = shape.isFlippedY() ? 1 : 0;
		} else {
			fx = currentObject.isHorizontalFlip() ? 1 : 0;
			fy = currentObject.isVerticalFlip() ? 1 : 0;
			// For 75, flips survive only for object types 0, 5, 6, 12 and 17 whose data length at
			// index 0 is positive; every other case drops both flips.
			if (i == 75) {
				switch (currentObject.getObjectType()) {
				case 12:
				case 17:
					if (Handler.getDataLength(currentObject.getDataByPointer(), 0) <= 0L) {
						fy = fx = 0;
					}
					break;
				case 0:
				case 5:
				case 6:
					if (Handler.getDataLength(currentObject.getDataByPointer(), 0) <= 0L) {
						fy = fx = 0;
					}
					break;
				default:
					fy = fx = 0;
					break;
				}
			}
		}
		if (fx == 1 && fy == 1) {
			s = "x y";
		} else if (fx == 1) {
			s = "x";
		} else if (fy == 1) {
			s = "y";
		}
		if (s != null) {
			defaultiattribute.addAttribute("flip", s);
		}
	}

	private void addPositionAttributes(ISolidObject obj, DefaultIValue defaultiattribute, Element element) {
		byte byte0 = obj.getLayoutType();
		// Layout type 6 gets no positioning attributes at all.
		if (byte0 == 6) {
			return;
		}
		String s = getZIndexValue(byte0);
		if (s != null) {
			defaultiattribute.addAttribute("z-index", s);
		}
		byte byte1 = obj.getHorAlignType();
		if (byte1 != -1) {
			String s1 = null;
			switch (byte1) {
			case 0:
				s1 = "left";
				break;

			case 1:
				s1 = "center";
				break;

			case 2:
				s1 = "right";
				break;

			case 3:
				s1 = "inside";
				break;

			case 4:
				s1 = "outside";
				break;
			}
			if (s1 != null) {
				defaultiattribute.addAttribute("mso-position-horizontal", s1);
			} else if (byte0 != 6) {
				defaultiattribute.addAttribute("mso-position-horizontal", "absolute");
			}
		} else if (byte0 != 6) {
			defaultiattribute.addAttribute("mso-position-horizontal", "absolute");
		}
		byte byte2 = obj.getHorAlignTo();
		String s2 = null;
		if (byte2 == 0) {
			s2 = "margin";
			// A negative X with no named horizontal alignment (including -1) sets hasImageMap when
			// anchored to code 0 or 2.
			if (obj.getX() < 0.0F && (byte1 < 0 || byte1 > 4)) {

				hasImageMap = true;
			}
		} else if (byte2 == 1) {
			s2 = "page";
		} else if (byte2 == 3) {
			s2 = "char";
		} else if (byte2 == 2 && obj.getX() < 0.0F && (byte1 < 0 || byte1 > 4)) {

			hasImageMap = true;
		}
		if (s2 != null) {
			defaultiattribute.addAttribute("mso-position-horizontal-relative", s2);
		} else if (byte0 != 6) {
			// Code 2 and unknown anchors are written as text.
			defaultiattribute.addAttribute("mso-position-horizontal-relative", "text");
		}
		byte byte3 = obj.getVerAlignType();
		if (byte3 != -1) {
			String s3 = null;
			switch (byte3) {
			case 0:
				s3 = "top";
				break;

			case 1:
				s3 = "center";
				break;

			case 2:
				s3 = "bottom";
				break;

			case 3:
				s3 = "inside";
				break;

			case 4:
				s3 = "outside";
				break;
			}
			if (s3 != null) {
				defaultiattribute.addAttribute("mso-position-vertical", s3);
			} else if (byte0 != 6) {
				defaultiattribute.addAttribute("mso-position-vertical", "absolute");
			}
		} else if (byte0 != 6) {
			defaultiattribute.addAttribute("mso-position-vertical", "absolute");
		}
		byte byte4 = obj.getVerAlignTo();
		String s4 = null;
		if (byte4 == 0) {
			s4 = "margin";
		} else if (byte4 == 1) {
			s4 = "page";
		} else if (byte4 == 3) {
			s4 = "line";
		}
		if (s4 != null) {
			defaultiattribute.addAttribute("mso-position-vertical-relative", s4);
		} else if (byte0 != 6) {
			defaultiattribute.addAttribute("mso-position-vertical-relative", "text");
		}
		float f = obj.getLevelUp(false) / DlgUtility.POINT_TO_PIXEL;
		if (f != 0.0F) {
			defaultiattribute.addAttribute("mso-wrap-distance-top", new StringBuilder(String.valueOf(f)).append(unit).toString());
		}
		float f2 = obj.getLevelLeft(false) / DlgUtility.POINT_TO_PIXEL;
		// Left and right distances are omitted when they equal 9, and top and bottom when they
		// equal zero.
		if (f2 != 9F) {
			defaultiattribute.addAttribute("mso-wrap-distance-left", new StringBuilder(String.valueOf(f2)).append(unit).toString());
		}
		float f4 = obj.getLevelDown(false) / DlgUtility.POINT_TO_PIXEL;
		if (f4 != 0.0F) {
			defaultiattribute.addAttribute("mso-wrap-distance-bottom", new StringBuilder(String.valueOf(f4)).append(unit).toString());
		}
		float f5 = obj.getLevelRight(false) / DlgUtility.POINT_TO_PIXEL;
		if (f5 != 9F) {
			defaultiattribute.addAttribute("mso-wrap-distance-right", new StringBuilder(String.valueOf(f5)).append(unit).toString());
		}
		if (!obj.isAllowOverlap()) {
			element.addAttribute(new QName("allowoverlap", context.namespace), "f");
		}
		if (!obj.isTableLayout()) {
			element.addAttribute(new QName("allowincell", context.namespace), "f");
		}
		Object obj1 = obj.getSurroundPointsXByPointer();
		if (obj1 != null && (obj1 instanceof float[])) {
			int i;
			// Wrap coordinates need at least two values. Each is scaled by 216 and truncated, for
			// example 0.5 gives 108, and the values are space separated with no trailing space.
			if ((i = ((float[]) obj1).length - 1) > 0) {
				StringBuffer stringbuffer = new StringBuffer();
				for (int j = 0; j < i; j++) {
					stringbuffer.append((int) (((float[]) obj1)[j] * 216F)).append(" ");
				}

				stringbuffer.append((int) (((float[]) obj1)[i] * 216F));
				element.addAttribute("wrapcoords", stringbuffer.toString());
			}
		}
	}

	private String getZIndexValue(byte byte0) {
		if (byte0 == 6) {
			return null;
		}
		String s = null;
		// Layout 5 maps to 1 and 4 to -1. A matching column in the sheet lookup below overrides
		// this for any layout type.
		if (byte0 == 5) {
			s = "1";
		} else if (byte0 == 4) {
			s = "-1";
		}

		DoorData gc = currentObject.getCellObjectSheet();
		if (gc != null) {
			int[] i = (int[]) CellLookup.getValue(gc, 77, 1);
			int j = 0;
			// With no count the loop does not run, so no override happens. The count must not
			// exceed the length of the array from key 77.
			Integer count = (Integer) CellLookup.getValue(gc, 78, 1);
			if (count != null) {
				j = count;
			}
			if (i != null) {
				int l = currentObject.getColumnNumber();
				for (int i1 = 0; i1 < j; i1++) {
					if (i[i1] == l) {
						if (byte0 == 4) {
							// With j = 3, positions 0 to 2 give -5 to -3, staying below -2; other
							// layouts give 1 to j.
							return String.valueOf(-j - 2 + i1);
						}
						return String.valueOf(i1 + 1);
					}
				}
			}
		}

		return s;
	}

	private void addFromTo(Element element, boolean flag) {
		StringBuffer from = null;
		StringBuffer to = null;
		// Flag true writes unitless numbers, scaled by coordScale in mode 2, by baseScale outside
		// modes 1 and 2, and left unscaled in mode 1.
		if (flag) {
			float x1;
			float y1;
			float width;
			float height;

			x1 = currentObject.getX();
			y1 = currentObject.getY();
			width = currentObject.getWidth();
			height = currentObject.getHeight();
			if (exportMode == 2) {
				x1 *= UnitScale.coordScale;
				y1 *= UnitScale.coordScale;
				width *= UnitScale.coordScale;
				height *= UnitScale.coordScale;
			} else if (exportMode != 1) {
				x1 *= UnitScale.baseScale;
				y1 *= UnitScale.baseScale;
				width *= UnitScale.baseScale;
				height *= UnitScale.baseScale;
			}

			float x2 = x1 + width;
			float y2 = y1 + height;
			from = (new StringBuffer()).append(x1).append(",").append(y1);
			to = (new StringBuffer()).append(x2).append(",").append(y2);

		} else {
			// Flag false writes point values suffixed with unit; the end point is always the start
			// plus the size converted to points.
			float x1;
			float y1;
			if (exportMode == 1) {
				float[] f1 = computeShapeOrigin(currentObject, false);
				x1 = f1[0];
				y1 = f1[1];
			} else if (exportMode == 2) {
				x1 = currentObject.getX(true) / DlgUtility.POINT_TO_PIXEL;
				y1 = currentObject.getY(true) / DlgUtility.POINT_TO_PIXEL;
			} else {
				x1 = currentObject.getX() / DlgUtility.POINT_TO_PIXEL;
				y1 = currentObject.getY() / DlgUtility.POINT_TO_PIXEL;
			}

			float x2 = x1 + currentObject.getWidth() / DlgUtility.POINT_TO_PIXEL;
			float y2 = y1 + currentObject.getHeight() / DlgUtility.POINT_TO_PIXEL;
			from = (new StringBuffer()).append(x1).append(unit).append(",").append(y1).append(unit);
			to = (new StringBuffer()).append(x2).append(unit).append(",").append(y2).append(unit);

		}

		element.addAttribute("from", from.toString());
		element.addAttribute("to", to.toString());
	}

	private void addPath(Element element, int[] ai) {
		if (currentObject.getObjectType() == 1 && currentObject.getShapeType() == 0) {
			CurveLine curveline = (CurveLine) currentObject.getShapeByPointer();
			if (curveline.getLineType() == 3) {
				return;
			}
			boolean flag1 = false;
			boolean flag2 = currentObject.isHorizontalFlip();
			boolean flag3 = currentObject.isVerticalFlip();
			// Only top-level flipped objects are flipped in place before reading coordinates; the
			// same call at the end applies the flip again to restore the object.
			if (currentObject.getParentObject() == null && (flag2 || flag3)) {
				flag1 = true;
				ShapeTransforms.flipAboutCenter(currentObject, flag2, flag3);
			}
			StringBuffer stringbuffer = new StringBuffer();
			curveline.updateBounds();
			float x = curveline.getStartX();
			float xEnd = curveline.getEndX();
			// Path coordinates are written relative to (x0, y0): x0 is the smaller of the start
			// and end X, but y0 is always the start Y.
			float x0 = x > xEnd ? xEnd : x;
			float y0 = curveline.getStartY();
			int ax[] = curveline.getPointCodes();
			float af[] = curveline.getCoords();
			if (af == null || af.length == 0) {
				return;
			}
			int l = af.length;
			// start point of the current sub-path, used to close it
			float x3 = af[0];
			float y3 = af[1];
			stringbuffer.append('m');
			appendCoord(stringbuffer, x3 - x0);
			stringbuffer.append(',');
			appendCoord(stringbuffer, y3 - y0);
			appendLineEnd(stringbuffer, (byte) ObjectRenderUtil.extractLowBits(ax[0]));
			int i1 = ax.length;
			for (int j = 1; j < i1; j++) {
				byte i = (byte) ObjectRenderUtil.extractLowBits(ax[j]);
				byte byte1 = (byte) ObjectRenderUtil.extractHighBits(ax[j]);
				int index = CurveLine.getCoordIndex(ax[j]);
				// A point code that refers past the coordinate array ends the path early rather
				// than reading out of bounds.
				if (index >= l) {
					break;
				}
				// High bits pick the segment kind: 3 is a quadratic ending at index, 0 is a cubic
				// ending at index, 1 is a line, and any other value closes the open sub-path and
				// starts a new one.
				switch (byte1) {
				case 3:
					stringbuffer.append('q');
					appendCoord(stringbuffer, af[index - 2] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 1] - y0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index + 1] - y0);
					appendLineEnd(stringbuffer, i);
					break;

				case 0:
					stringbuffer.append('c');
					appendCoord(stringbuffer, af[index - 4] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 3] - y0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 2] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index - 1] - y0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index + 1] - y0);
					appendLineEnd(stringbuffer, i);
					break;

				case 1:
					stringbuffer.append('l');
					appendCoord(stringbuffer, af[index] - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, af[index + 1] - y0);
					appendLineEnd(stringbuffer, i);
					break;

				default:
					if (j != 0) {
						int index2 = CurveLine.getCoordIndex(ax[curveline.getSegmentEnd(j - 1)]);
						// If the previous segment ends exactly six values back, its trailing
						// control points close the sub-path with a cubic back to (x3, y3);
						// otherwise a straight line closes it.
						if (index2 == index - 6) {
							stringbuffer.append('c');
							appendCoord(stringbuffer, af[index2 + 2] - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, af[index2 + 3] - y0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, af[index2 + 4] - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, af[index2 + 5] - y0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, x3 - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, y3 - y0);
							stringbuffer.append('x');
						} else {
							stringbuffer.append('l');
							appendCoord(stringbuffer, x3 - x0);
							stringbuffer.append(',');
							appendCoord(stringbuffer, y3 - y0);
							stringbuffer.append('x');
						}
					}
					x3 = af[index];
					y3 = af[index + 1];
					stringbuffer.append('m');
					appendCoord(stringbuffer, x3 - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, y3 - y0);
					appendLineEnd(stringbuffer, i);
					break;
				}
			}

			// A closed path is finished with x and e. Pressure paths always close with a straight
			// line, and ink marks are left open.
			if (curveline.isClosed() && !currentObject.isInkMark()) {
				if (curveline.hasPressure()) {
					stringbuffer.append('l');
					appendCoord(stringbuffer, x3 - x0);
					stringbuffer.append(',');
					appendCoord(stringbuffer, y3 - y0);
					stringbuffer.append('x');
					stringbuffer.append('e');
				} else {
					int index3 = CurveLine.getCoordIndex(ax[ax.length - 1]);
					if (index3 == l - 6) {
						stringbuffer.append('c');
						appendCoord(stringbuffer, af[index3 + 2] - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, af[index3 + 3] - y0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, af[index3 + 4] - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, af[index3 + 5] - y0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, x3 - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, y3 - y0);
						stringbuffer.append('x');
						stringbuffer.append('e');
					} else {
						stringbuffer.append('l');
						appendCoord(stringbuffer, x3 - x0);
						stringbuffer.append(',');
						appendCoord(stringbuffer, y3 - y0);
						stringbuffer.append('x');
						stringbuffer.append('e');
					}
				}
			}
			if (stringbuffer.length() > 0) {
				// The coordsize comes from the object size times coordScale, the same factor
				// appendCoord uses, so path units fill the shape.
				element.addAttribute("coordsize", (new StringBuffer()).append((int) (currentObject.getWidth() * UnitScale.coordScale)).append(',').append((int) (currentObject.getHeight() * UnitScale.coordScale)).toString());
				element.addAttribute("path", stringbuffer.toString());
			}
			if (flag1) {
				ShapeTransforms.flipAboutCenter(currentObject, flag2, flag3);
			}
		} else if (currentObject.getObjectType() == 1 && currentObject.getShapeType() == 19 && ai != null && ai.length > 0) {
			StringBuffer stringbuffer1 = new StringBuffer();
			element.addAttribute("coordsize", (new StringBuffer()).append(ai[18]).append(',').append(ai[19]).toString());
			// The arc is written twice: first with nf (no fill), then followed by a line and ns
			// (no stroke) before closing.
			stringbuffer1.append("wr").append(ai[0]).append(',').append(ai[1]).append(',').append(ai[2]).append(',').append(ai[3]).append(',').append(ai[4]).append(',').append(ai[5]).append(',').append(ai[6]).append(',').append(ai[7]).append("nfe");
			stringbuffer1.append("wr").append(ai[0]).append(',').append(ai[1]).append(',').append(ai[2]).append(',').append(ai[3]).append(',').append(ai[4]).append(',').append(ai[5]).append(',').append(ai[6]).append(',').append(ai[7]);
			stringbuffer1.append('l').append(ai[16]).append(',').append(ai[17]).append("nsxe");
			element.addAttribute("path", stringbuffer1.toString());
		}
	}

	private void appendCoord(StringBuffer stringbuffer, double x) {
		// Zero writes nothing, leaving an empty field between commas; other values are scaled and
		// truncated, for example 1.5 with coordScale 100 gives 150.
		if (x != 0.0D) {
			stringbuffer.append((int) (x * UnitScale.coordScale));
		}
	}

	/**
	 * Codes other than 1, 2 and 3 add no suffix.
	 */
	private void appendLineEnd(StringBuffer stringbuffer, byte byte0) {
		switch (byte0) {
		case 2:
			stringbuffer.append("hf");
			break;

		case 3:
			stringbuffer.append("hd");
			break;

		case 1:
			stringbuffer.append("hh");
			break;
		}
	}

}
