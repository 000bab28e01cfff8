package app.export.html;

import app.base.measure.convert.UnitScale;
import app.drawing.reader.ObjectLayouter;
import app.shape.connector.ArcShape;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.ShapeTextAccess;
import app.shape.edit.ObjectFilters;
import app.shape.GroupShape;
import app.listformat.ShapeAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Vector;
import org.milato.Element;
import org.milato.tree.DefaultIValue;

/**
 * Writes the position, size and adjust attributes of the current object for HTML export. Both the
 * CSS style form and the VML form are covered.
 */
public class BackgroundWriter {

	/** 是否为嵌入式对象 */
	protected boolean inline;

	/**
	 * Appended to every length written in the non-VML form.
	 */
	private String unit = "pt";

	private int exportMode;

	private ISolidObject currentObject;

	private SheetModel2 sheet;

	protected ExportContext namespace;

	/** 是否在excel中的对象  */
	private boolean inExcel;

    /**
     * The number of leading sheet rows subtracted from y positions.
     */
    private int depth;

    /**
     * The number of leading sheet columns subtracted from x positions.
     */
    private int unitCount;

	protected int defaultMode = 2;

	private boolean suppressStyle;

	public static boolean serverMode = false;

	private String currentFileName;
	private Vector pathList = null;

	/**
	 * 生成adj属性
	 */
	private void writeAdjust(Element delem, int[] newTable) {
		if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
			StringBuffer sb = new StringBuffer();
			float minX;
			float minY;
			int type;
			ConnectorShape2 conn = (ConnectorShape2) currentObject.getShapeByPointer();

			type = conn.getType();
			Point2D.Float[] pts = conn.getRotatedPoints();
			if(pts != null && pts.length > 0){
				Point2D.Float minPt = conn.getMinPoint();
				Point2D.Float maxPt = conn.getMaxPoint();
				float diff = 1.0f;
				if (exportMode == 2) {
					// In mode 2 the minimum extent is 0.05 pt, taken in pixels.
					diff = 0.05f * DlgUtility.POINT_TO_PIXEL;
				}
				// Widening a flat box to at least diff keeps the divisions by minX and minY below
				// away from zero.
				if (maxPt.x - minPt.x < diff) {
					maxPt.setLocation(minPt.x + diff, maxPt.y);
				}
				if (maxPt.y - minPt.y < diff) {
					maxPt.setLocation(maxPt.x, minPt.y + diff);
				}
				minX = maxPt.x - minPt.x;
				minY = maxPt.y - minPt.y;

				switch (type) {
				case 34:
				case 38:

					// Adjust values are given in a 21600-unit box. For example, an offset of 25 in
					// a box 100 wide gives 21600 * 25 / 100 = 5400.
					sb.append((int) (21600 * (pts[0].x - minPt.x) / minX));
					break;
				case 35:
				case 39:

					sb.append((int) (21600 * (pts[0].x - minPt.x) / minX));
					sb.append(',');
					sb.append((int) (21600 * (pts[1].y - minPt.y) / minY));

					break;
				case 36:
				case 40:

					sb.append((int) (21600 * (pts[0].x - minPt.x) / minX));
					sb.append(',');
					sb.append((int) (21600 * (pts[1].y - minPt.y) / minY));
					sb.append(',');
					sb.append((int) (21600 * (pts[2].x - minPt.x) / minX));

					break;
				default:
					break;
				}
			}
			if (sb.length() > 0) {
				delem.addAttribute("adj", sb.toString());
			}
	    } else if (currentObject.getShapeType() == 19) {

			ArcShape conn = (ArcShape) currentObject.getShapeByPointer();
			ISolidObject obj = currentObject;
			if(obj.getGroup() == null) conn.flip(obj.isHorizontalFlip(), obj.isVerticalFlip());

			float minX = obj.getX();
			float minY = obj.getY();
			float subW = conn.getWidth6() / 2;
			float subH = conn.getHeight4() / 2;
			float cempx = conn.getCenterX2();
			float cempy = conn.getCenterY2();

			float ssstartP2X_ = cempx - subW;
			float ssstartP2Y_ = cempy - subH;
			float eeendP2X_ = cempx + subW;
			float eeendP2Y_ = cempy + subH;

			Point2D[] refPoints = conn.getMorphPoint();
			float memsstartP2X_ = (float) refPoints[0].getX();
			float memsstartP2Y_ = (float) refPoints[0].getY();
			float memeeendP2X_ = (float) refPoints[1].getX();
			float memeeendP2Y_ = (float) refPoints[1].getY();

			// Half the arc's width or height maps to 21600 units. For example, with subW = 50 a
			// centre 50 px from the left edge gives 50 * 432 = 21600.
			final float INT_CONSTRAIN_W = 21600 / subW;
			final float INT_CONSTRAIN_H = 21600 / subH;

			int cempox_ = (int) ((cempx - minX) * INT_CONSTRAIN_W);
			int cempoy_ = (int) ((cempy - minY) * INT_CONSTRAIN_H);
			int mempsactstartPX_ = (int) ((memsstartP2X_ - minX) * INT_CONSTRAIN_W);
			int mempsactstartPY_ = (int) ((memsstartP2Y_ - minY) * INT_CONSTRAIN_H);
			int mempsactendPX_ = (int) ((memeeendP2X_ - minX) * INT_CONSTRAIN_W);
			int mempsactendPY_ = (int) ((memeeendP2Y_ - minY) * INT_CONSTRAIN_H);

			int dsstartPX_ = (int) ((ssstartP2X_ - minX) * INT_CONSTRAIN_W);
			int dsstartPY_ = (int) ((ssstartP2Y_ - minY) * INT_CONSTRAIN_H);
			int dseendPX_ = (int) ((eeendP2X_ - minX) * INT_CONSTRAIN_W);
			int dseendPY_ = (int) ((eeendP2Y_ - minY) * INT_CONSTRAIN_H);

			float subL = currentObject.getWidth() * INT_CONSTRAIN_W;
			float subR = currentObject.getHeight() * INT_CONSTRAIN_H;

			// The caller's table must hold at least 20 entries. Slots 8 to 15 repeat slots 0 to 7,
			// slots 16 and 17 take the centre, and slots 18 and 19 take the full width and height,
			// all in the same scaled units.
			newTable[0] = dsstartPX_;
			newTable[1] = dsstartPY_;
			newTable[2] = dseendPX_;
			newTable[3] = dseendPY_;
			newTable[4] = mempsactstartPX_;
			newTable[5] = mempsactstartPY_;
			newTable[6] = mempsactendPX_;
			newTable[7] = mempsactendPY_;
			newTable[8] = dsstartPX_;
			newTable[9] = dsstartPY_;
			newTable[10] = dseendPX_;
			newTable[11] = dseendPY_;
			newTable[12] = mempsactstartPX_;
			newTable[13] = mempsactstartPY_;
			newTable[14] = mempsactendPX_;
			newTable[15] = mempsactendPY_;
			newTable[16] = cempox_;
			newTable[17] = cempoy_;
			newTable[18] = (int)subL;
			newTable[19] = (int)subR;


			double startA = conn.getStartAngle() - 360;
			double endA = conn.getEndAngle() - 360;

			// For an ungrouped arc, flip runs once before the geometry is read and again here,
			// after the angles are taken.
			if(obj.getGroup() == null) conn.flip(obj.isHorizontalFlip(), obj.isVerticalFlip());

			//还原起始角度
			while (startA > 360) startA -= 360;
			// A start angle of 30 becomes 30 - 360 = -330 and is then written as 330.
			if (startA < 0) startA = -startA;
			//转换结束角度
			while (endA > 360) endA -= 360;
			if (endA < 0) endA = -endA;

			// The angle is cut to whole degrees before scaling, so 45.7 becomes 45 * 65536 =
			// 2949120.
			int startValue = (int) startA * 65536;
			int endValue = (int) endA * 65536;

			StringBuffer sb = new StringBuffer();
			sb.append(startValue).append(',').append(endValue).append(',')
					.append(cempox_).append(',').append(cempoy_);
			delem.addAttribute("adj", sb.toString());
	    } else {
			// The values are joined by commas with no trailing comma. A null array writes no adj,
			// and an empty array writes an empty one.
			int[] adj = currentObject.getShapeByPointer().getAdj();
			if (adj != null) {
				int len = adj.length;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++) {
					sb.append(adj[i]);
					if(i + 1 != len){
						sb.append(',');
					}
				}
				delem.addAttribute("adj", sb.toString());
			}
		}
	}

	private void writeShapePosition(boolean isVML, DefaultIValue attribute, boolean writeMode, Element delem) {
		float pX = 0.0f;
		float pY = 0.0f;
		float pWidth = 0.0f;
		float pHeight = 0.0f;
		String ss1 = null;
		String ss2 = null;

		if(!isVML) {
			if (AppContext2.browserCompat && exportMode == 2) {
				attribute.addAttribute("left", "0");
			}
			if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
				float[] bounds = computeBounds(false);
				pX = bounds[0];
				pY = bounds[1];
				pWidth = bounds[2] - pX;
				pHeight = bounds[3] - pY;

				// Mode 1 takes off the leading rows and columns and converts to points, mode 2
				// keeps the connector bounds as they are, and other modes only convert.
				if (exportMode == 1) {
					for (int i = 0; i < depth; i++) {
						pY -= sheet.getRowHeight(i);
					}
					for (int i = 0; i < unitCount; i++) {
						pX -= sheet.getColumnWidth(i, true);
					}
					pX = pX / DlgUtility.POINT_TO_PIXEL;
					pY = pY / DlgUtility.POINT_TO_PIXEL;
					pWidth = pWidth / DlgUtility.POINT_TO_PIXEL;
					pHeight = pHeight / DlgUtility.POINT_TO_PIXEL;
				} else if (exportMode != 2) {
					pX = pX / DlgUtility.POINT_TO_PIXEL;
					pY = pY / DlgUtility.POINT_TO_PIXEL;
					pWidth = pWidth / DlgUtility.POINT_TO_PIXEL;
					pHeight = pHeight / DlgUtility.POINT_TO_PIXEL;
				}
			} else {
				int type = ObjectLayouter.getObjectKind(currentObject);
				// Kind 3, a rotated object of known kind, or a free table is placed by its shown
				// bounds, not by x and y.
				int positionFlag = type == 3 || (type != -1 && currentObject.getRotateAngle() != 0)
						|| (currentObject.isPGFreeTable()) ? 1 : 0;

				// 获取旋转后的位置和大小
				Rectangle r = positionFlag != 0 ? currentObject.getShowBounds().getBounds() : null;

				if (exportMode == 2) {

					pX = currentObject.getX(true) / DlgUtility.POINT_TO_PIXEL;
					pY = currentObject.getY(true) / DlgUtility.POINT_TO_PIXEL;

					if (positionFlag != 0 //考虑旋转角度
							|| (currentObject.getObjectType() == 2 || currentObject.getObjectType() == 1)
							&& currentObject.getRotateAngle() != 0) {
						if (r == null) {
							r = currentObject.getShowBounds().getBounds();
						}
						Point2D locationPoint = currentObject.getLocationPoint();
						float locX = locationPoint == null ? 0 : (float) locationPoint.getX();
						float locY = locationPoint == null ? 0 : (float) locationPoint.getY();
						pX = (r.x - locX) / DlgUtility.POINT_TO_PIXEL;
						pY = (r.y - locY) / DlgUtility.POINT_TO_PIXEL;
					}

				} else if (exportMode == 1) {

					if (!inExcel) {

						boolean specialFlag = exportMode == 5
								&& isComplexObject(currentObject);
						boolean invFlag = false;
						if (((exportMode == 1 && currentObject.getObjectType() != 10))
								|| (exportMode == 2 && !inline)
								|| specialFlag) {

							if (delem == null) {
								invFlag = true;
							}
						}

						float[] bounds = computeShapeOrigin(currentObject, invFlag);
						pX = bounds[0];
						pY = bounds[1];
					}
				} else {
					pX = currentObject.getX() / DlgUtility.POINT_TO_PIXEL;
					pY = currentObject.getY() / DlgUtility.POINT_TO_PIXEL;

					if (positionFlag != 0) {
						pX = r.x / DlgUtility.POINT_TO_PIXEL;
						pY = r.y / DlgUtility.POINT_TO_PIXEL;
					}
				}

				pWidth = currentObject.getWidth() / DlgUtility.POINT_TO_PIXEL;
				pHeight = currentObject.getHeight() / DlgUtility.POINT_TO_PIXEL;
				// A reflected object of type 6 gets twice its height.
				if (ShapeAttributes.getReflection(currentObject.getShareAttLib(),
						currentObject.getReflectAttRow(), currentObject.getReflectAttLib()) > 0
						&& currentObject.getObjectType() == 6) {
					pHeight = currentObject.getHeight() * 2 / DlgUtility.POINT_TO_PIXEL;
				} else {
					pHeight = currentObject.getHeight() / DlgUtility.POINT_TO_PIXEL;
				}

				// The shown bounds replace the size only when the object is unrotated, of unknown
				// kind, or of kind 2.
				if (positionFlag != 0
						&& (type == -1 || currentObject.getRotateAngle() == 0 || type == 2)) {
					pWidth = (float) (r.getWidth() / DlgUtility.POINT_TO_PIXEL);
					pHeight = (float) (r.getHeight() / DlgUtility.POINT_TO_PIXEL);
				}
				// A zero size in a sheet falls back to the span of its cells, from the start to
				// the end minus one.
				if (exportMode == 1 && inExcel) {
					if (pWidth == 0) {
						pWidth = SheetUtils.getColumnPosition(sheet,
								currentObject.getStartColumn(),
								currentObject.getEndColumn() - 1, 1.0F)
								/ DlgUtility.POINT_TO_PIXEL;
					}
					if (pHeight == 0) {
						pHeight = SheetUtils.getRowPosition(sheet,
								currentObject.getStartRow(),
								currentObject.getEndRow() - 1, 1.0F)
								/ DlgUtility.POINT_TO_PIXEL;
					}
				} else if (AppContext2.browserCompat && exportMode == 2
					&& currentObject.getObjectType() == 7 && pWidth == 0 && pHeight == 0) {
					Rectangle r2 = currentObject.getShowBounds().getBounds();
					pWidth = (float)(r2.getWidth() / DlgUtility.POINT_TO_PIXEL);
					pHeight = (float)(r2.getHeight() / DlgUtility.POINT_TO_PIXEL);
				}
			}
			// In mode 2, layout type 6 gets only a width and height, with no offsets.
			if (exportMode != 2 || currentObject.getLayoutType() != 6) {
				if (exportMode == 2 && !currentObject.isTableLayout() && !AppContext2.browserCompat) {
					attribute.addAttribute("left", "0");
				}
					// Modes 1 and 2 give the offset as a margin, other modes as left and top.
					// Every length is scaled by DPIZoom and followed by unit.
					attribute.addAttribute((exportMode == 1 || exportMode == 2) ? "margin-left" : "left",
							new StringBuilder(String.valueOf(pX * UIConstants.DPIZoom)).append(unit).toString() );
					attribute.addAttribute((exportMode == 1 || exportMode == 2) ? "margin-top" : "top",
							new StringBuilder(String.valueOf(pY * UIConstants.DPIZoom)).append(unit).toString() );
			}
			attribute.addAttribute("width", new StringBuilder(String.valueOf(pWidth * UIConstants.DPIZoom)).append(unit).toString() );
			attribute.addAttribute("height", new StringBuilder(String.valueOf(pHeight * UIConstants.DPIZoom)).append(unit).toString() );

			if (writeMode) {
				float pointX = currentObject.getX();
				float pointY = currentObject.getY();
				int orginX = 0, orginY = 0, coordX = 0, coordY = 0;

				// coordorigin and coordsize use twips in mode 2 (10 pt gives 200), pixels in mode
				// 1, and eighth points otherwise (10 pt gives 80).
				if (exportMode == 2) {
					orginX = (int) (pointX * UnitScale.pixelToTwip);
					orginY = (int) (pointY * UnitScale.pixelToTwip);
					coordX = (int) (pWidth * 20);
					coordY = (int) (pHeight * 20);
				} else if (exportMode == 1) {
					orginX = (int) pointX;
					orginY = (int) pointY;
					coordX = (int) (pWidth * DlgUtility.POINT_TO_PIXEL);
					coordY = (int) (pHeight * DlgUtility.POINT_TO_PIXEL);
				} else {
					orginX = (int) (pointX * UnitScale.pixelToEighthPoint);
					orginY = (int) (pointY * UnitScale.pixelToEighthPoint);
					coordX = (int) (pWidth * 8);
					coordY = (int) (pHeight * 8);
				}
				ss1 = new StringBuffer().append(orginX).append(',')
						.append(orginY).toString();
				ss2 = new StringBuffer().append(coordX).append(',')
						.append(coordY).toString();
			}
		}else{
			float ssstartP2X_ = 0.00f;
			float ssstartP2Y_ = 0.00f;
			float eeendP2X_ = 0.00f;
			float eeendP2Y_ = 0.00f;

			if (ObjectRenderUtil.isConnectorType(currentObject.getShapeType(), false)) {
				float[] bounds = computeBounds(true);
				ssstartP2X_ = bounds[0];
				ssstartP2Y_ = bounds[1];
				eeendP2X_ = bounds[2] - ssstartP2X_;
				eeendP2Y_ = bounds[3] - ssstartP2Y_;

			} else {
				float ssstartPX_ = currentObject.getX();
				float ssstartPY_ = currentObject.getY();
				float eeendPX_ = currentObject.getX2();
				float eeendPY_ = currentObject.getY2();
				float eeendPXXX = 0f;
				float eeendPYYY = 0f;
				float tmpAreaWidth = currentObject.getWidth();
				float holderHE = currentObject.getHeight();

				int type = ObjectLayouter.getObjectKind(currentObject);
				// For arrow kinds, the box grows by half the arrow size. Kind 4 grows at the top
				// and right, kind 5 also at the left, and the bottom stays fixed.
				if (type == 4 || type == 5) {
					float arrowHalfSize = ((ShapeTextAccess) currentObject.getShapeByPointer()).getArrowSize() / 2;
					if (type == 4) {
						ssstartPY_ -= arrowHalfSize;
						eeendPX_ += arrowHalfSize;
					} else if (type == 5) {
						ssstartPX_ -= arrowHalfSize;
						ssstartPY_ -= arrowHalfSize;
						eeendPX_ += arrowHalfSize;
					}
				}
				eeendPXXX = eeendPX_ - ssstartPX_;
				eeendPYYY = eeendPY_ - ssstartPY_;

				if (exportMode == 2) {
					ssstartP2X_ = ssstartPX_ * UnitScale.pixelToTwip;
					ssstartP2Y_ = ssstartPY_ * UnitScale.pixelToTwip;
					eeendP2X_ = eeendPXXX * UnitScale.pixelToTwip;
					eeendP2Y_ = eeendPYYY * UnitScale.pixelToTwip;
				} else if (exportMode == 1) {
					ssstartP2X_ = ssstartPX_;
					ssstartP2Y_ = ssstartPY_;
					eeendP2X_ = eeendPXXX;
					eeendP2Y_ = eeendPYYY;
				} else {
					ssstartP2X_ = ssstartPX_ * UnitScale.pixelToEighthPoint;
					ssstartP2Y_ = ssstartPY_ * UnitScale.pixelToEighthPoint;
					eeendP2X_ = eeendPXXX * UnitScale.pixelToEighthPoint;
					eeendP2Y_ = eeendPYYY * UnitScale.pixelToEighthPoint;
				}
			}
			// The VML branch writes whole numbers with no unit. Fractions are cut off, not
			// rounded.
			attribute.addAttribute("left", String.valueOf((int) ssstartP2X_));
			attribute.addAttribute("top", String.valueOf((int) ssstartP2Y_));
			attribute.addAttribute("width", String.valueOf((int) eeendP2X_));
			attribute.addAttribute("height", String.valueOf((int) eeendP2Y_));
			if (writeMode) {
				ss1 = new StringBuffer().append((int) ssstartP2X_).append(',')
						.append((int) ssstartP2Y_).toString();
				ss2 = new StringBuffer().append((int) eeendP2X_).append(',')
						.append((int) eeendP2Y_).toString();
			}
		}
		// When writeMode is set, delem must not be null.
		if (writeMode) {
			if ((ss1 != null) && (ss2 != null)) {
				delem.addAttribute("coordorigin", ss1);
				delem.addAttribute("coordsize", ss2);
			}
		}
	}

	/**
	 * Returns the shape's top-left corner in points. When handleBounds is set, the corner is that
	 * of the box around the rotated shape.
	 */
	private float[] computeShapeOrigin(ISolidObject object, boolean handleBounds) {
		double x = object.getX();
		double y = object.getY();

		if (handleBounds) {
			double[] center = new double[] { x + object.getWidth() / 2,
					y + object.getHeight() / 2 };
			double[] lt = new double[] { x, y };
			rotatePoint(object, lt, center);

			double[] rt = new double[] { x + object.getWidth(), y };
			rotatePoint(object, rt, center);

			double[] lb = new double[] { x, y + object.getHeight() };
			rotatePoint(object, lb, center);

			double[] rb = new double[] { x + object.getWidth(),
					y + object.getHeight() };
			rotatePoint(object, rb, center);

			// BBox
			double maxX = lt[0], maxY = lt[1];
			double minX = lt[0], minY = lt[1];

			maxX = maxX > rt[0] ? maxX : rt[0];
			maxX = maxX > lb[0] ? maxX : lb[0];
			maxX = maxX > rb[0] ? maxX : rb[0];

			maxY = maxY > rt[1] ? maxY : rt[1];
			maxY = maxY > lb[1] ? maxY : lb[1];
			maxY = maxY > rb[1] ? maxY : rb[1];

			minX = minX < rt[0] ? minX : rt[0];
			minX = minX < lb[0] ? minX : lb[0];
			minX = minX < rb[0] ? minX : rb[0];

			minY = minY < rt[1] ? minY : rt[1];
			minY = minY < lb[1] ? minY : lb[1];
			minY = minY < rb[1] ? minY : rb[1];

			// The box is placed around the unrotated centre. For example, a 100x50 shape at 90
			// degrees has a 50x100 box, so x = X + 25 and y = Y - 25.
			x = object.getX() + object.getWidth() / 2 - (maxX - minX) / 2;
			y = object.getY() + object.getHeight() / 2
					- (maxY - minY) / 2;

			if ((object.getObjectType() == 1
					&& object.getShapeType() == 5)
					&& lt[0] != rt[0] && lt[1] != rt[1]) {
				if (minX == lt[0] && minY == rt[1]) {
					x += (rt[0] - lt[0]) / 2;
					y += (lt[1] - rt[1]) / 2;
				}
				if (minY == lt[1] && maxX == rt[0]) {
					y += (rt[1] - lt[1]) / 2;
				}
				if (maxY == lt[1] && minX == rt[0]) {
					x += (lt[0] - rt[0]) / 2;
				}
			}
			if (currentObject.getObjectType() == 1 && ObjectFilters.useShowBounds(currentObject)) {
				x = (float) currentObject.getShowBounds().getX();
				y = (float) currentObject.getShowBounds().getY();
			}
			if (currentObject.getObjectType() == 22) {
				ISolidObject[] obj = ((GroupShape) object).getDirectChild();
				if (obj != null) {
					int len = obj.length;
					for (int i = 0; i < len; i++) {
						if (obj[i].getObjectType() == 1
								&& ObjectFilters.useShowBounds(obj[i])) {
							x = (float) currentObject.getShowBounds().getX();
							y = (float) currentObject.getShowBounds().getY();
							break;
						}
					}
				}
			}
		}

		// The heights of rows before depth and the widths of columns before unitCount are taken
		// off, so the origin is relative to the first exported cell.
		for (int p = 0; p < depth; p++) {
			y -= sheet.getRowExtent(p, false);
		}
		for (int p = 0; p < unitCount; p++) {
			x -= sheet.getColumnWidth(p, false);
		}
		double ssRst = x / DlgUtility.POINT_TO_PIXEL;
		double ntltRst = y / DlgUtility.POINT_TO_PIXEL;

		return new float[] { (float) ssRst, (float) ntltRst };
	}

	/**
	 * 绕中心点旋转坐标
	 * */
	private void rotatePoint(ISolidObject object, double[] point, double[] center) {
		// The y axis is negated so the rotation works in a y-up frame. The centre's y enters
		// negated through matrix[1][2] and is taken out again in the last step.
		point[1] = -point[1];
		double[][] matrix = new double[3][3];

		// Rotating by 360 - angle in the y-up frame turns the point the opposite way from the
		// angle itself. For example, 30 becomes 330.
		double angle = 360 - object.getRotateAngle();

		matrix[0][0] = 1;
		matrix[0][1] = 0;
		matrix[0][2] = -center[0];

		matrix[1][0] = 0;
		matrix[1][1] = 1;
		matrix[1][2] = center[1];

		matrix[2][0] = 0;
		matrix[2][1] = 0;
		matrix[2][2] = 1;

		double x = matrix[0][0] * point[0] + matrix[0][1] * point[1] + matrix[0][2] * 1;
		double y = matrix[1][0] * point[0] + matrix[1][1] * point[1] + matrix[1][2] * 1;

		point[0] = x;
		point[1] = y;

		// 旋转
		matrix[0][0] = Math.cos(angle * Math.PI / 180);
		matrix[0][1] = -Math.sin(angle * Math.PI / 180);
		matrix[0][2] = 0;

		matrix[1][0] = Math.sin(angle * Math.PI / 180);
		matrix[1][1] = Math.cos(angle * Math.PI / 180);
		matrix[1][2] = 0;

		matrix[2][0] = 0;
		matrix[2][1] = 0;
		matrix[2][2] = 1;

		x = matrix[0][0] * point[0] + matrix[0][1] * point[1] + matrix[0][2] * 1;
		y = matrix[1][0] * point[0] + matrix[1][1] * point[1] + matrix[1][2] * 1;

		point[0] = x;
		point[1] = y;

		matrix[0][0] = 1;
		matrix[0][1] = 0;
		matrix[0][2] = center[0];

		matrix[1][0] = 0;
		matrix[1][1] = 1;
		matrix[1][2] = -center[1];

		matrix[2][0] = 0;
		matrix[2][1] = 0;
		matrix[2][2] = 1;

		x = matrix[0][0] * point[0] + matrix[0][1] * point[1] + matrix[0][2] * 1;
		y = matrix[1][0] * point[0] + matrix[1][1] * point[1] + matrix[1][2] * 1;

		point[0] = x;
		point[1] = y;

		// Any negative coordinate is replaced by its magnitude, which also turns the negated y
		// back to a positive value.
		point[0] = point[0] > 0 ? point[0] : Math.abs(point[0]);
		point[1] = point[1] > 0 ? point[1] : Math.abs(point[1]);

	}

}
