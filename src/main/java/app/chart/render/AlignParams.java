/*
 * Draws a two-segment leader line from a chart data point to its label, and keeps each series'
 * label rectangles and hidden flags. Subclasses supply the point geometry through getPointPosition
 * and getRangePosition. The public ByIndex methods turn a series id into its position in itemIds
 * with indexOfSeries before delegating. drawLeaderLine clamps the scaled label inside the control,
 * stops when the label's area overlaps the point's shape, moves the anchor to an edge of the
 * shape, then draws with a temporary stroke and color. itemIds, chartControl, cellType and
 * cellStyle must be set before drawing.
 */
package app.chart.render;

import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;

import app.chart.data.ChartUtil;
import app.doc.util.ChartPartBase;
import chart.render.ChartColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.util.HashMap;

public abstract class AlignParams extends ChartPartBase {
	/**
	 * Series ids; a position in this array is the ci index used by labelBounds, getCoordinates
	 * results and getPointPosition.
	 */
	protected int[] itemIds; 
	protected ChartControl chartControl;
	/**
	 * When set, drawLeaderLine prefers left or right edges of the shape for extreme values instead
	 * of top or bottom edges.
	 */
	protected boolean reversed;
	/**
	 * Indexed as [position in itemIds][point index], as getLabelBounds reads it.
	 */
	protected Rectangle[][] labelBounds; 
	/**
	 * Only element [0][0] is read, by getVisibleFlag.
	 */
	protected boolean[][] hiddenFlags; 
	
	/**
	 * cellType and cellStyle together choose which overlap test and which anchor rule
	 * drawLeaderLine applies.
	 */
	protected int cellType;
	protected int cellStyle;

	/**
	 * True only when exactly one series is present and ChartUtil reports per-point colors for this
	 * chart, mode and cellType; a null itemIds gives false.
	 */
	protected boolean isHighlighted() {
		 
        if (itemIds != null && itemIds.length == 1 && 
				ChartUtil.isVaryColorsByPoint(chartControl.document, chartControl.chartIndex, isDefaultMode(), cellType))
			return true;
		else
			return false;
	}
	 
    /**
     * Reads a point-sized value for series id from the document with fixed key arguments, converts
     * it to pixels and truncates; gives 0 when no control is attached.
     */
    private int getArcRadius(int id, int polarId) {
        if(chartControl == null)
           return 0;

		int result = 0;
		return (int)
		        (CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, id, 30, -161) * DlgUtility.POINT_TO_PIXEL);
    }

	 /**
	  * xi, yi, wi and hi are the area to test against the point's unscaled geometry; arc is reused
	  * as a scratch shape; sx and sy scale document units to device units.
	  */
	 protected void drawLeaderLine(Graphics g, int ci, int pi, int opt, int xi, int yi, int wi, int hi, Arc2D arc, float sx, float sy, Rectangle labelBound) {
		int x = (int)(labelBound.x * sx);
		int y = (int)(labelBound.y * sy);
		int width = (int)(labelBound.width * sx);
		int height = (int)(labelBound.height * sy);

		AuxHandleSet ahs=chartControl.getAuxHandles();
		// Keeps the label at least 3 pixels inside the control once the aux handle offset is
		// added. Example: offset 10 and x = -20 gives x + 10 < 0, so x becomes -7 and the label
		// lands at 3.
		if(x + ahs.getOffsetX(sx) < 0){
			x = 3 - ahs.getOffsetX(sx);
		}
		if(y + ahs.getOffsetY(sy) < 0){
			y = 3 - ahs.getOffsetY(sy);
		}
		if(x + ahs.getOffsetX(sx)+ width + 3 > chartControl.scaleWidth(sx)){
			x = chartControl.scaleWidth(sx) - width - ahs.getOffsetX(sx) - 3;
		}
		if(y + ahs.getOffsetY(sy) + height > chartControl.scaleHeight(sy)){
			y = chartControl.scaleHeight(sy) - height - ahs.getOffsetY(sy) - 3;
		}

		//绘制标签引导线需要的数据区点位置
		int[] point = getPointPosition(ci, pi);
		int numDatas = itemIds.length;

		int labelCenterX = x + width / 2;
		int labelCenterY = y + height / 2;

		//点的中心位置
		int pointCenterX;
		int disCenterX = 0;
		if(cellType == 8){
			pointCenterX = point[2];
			// For cellType 8, point[2] is the center X, and the scaled distance from point[0] acts
			// as a half-extent for the overlap square below.
			disCenterX = (int)((point[0] - point[2]) * sx);
		}else{
			pointCenterX = point[0];
		}
		int pointCenterY = point[1];
		//点绘制区域
		int pointLeft = xi;
		int pointTop = yi;
		int pointWidth = wi;
		int pointHeight = hi;
		//标签区域
		int labelLeft = x;
		int labelTop = y;
		int labelWidth = width;
		int labelHeight = height;

		// An unscaled margin that widens every overlap test, so that a label close to the shape
		// also suppresses the line.
		int offset = 5;
		// This flag chooses between two sets of overlap rectangles for cellType 0 and 1.
		boolean withoutPerlineFlg = chartControl.isPartFlagSet(1);
		chartControl.isPartFlagSet(0);
		//标签与数据点重叠时不绘制引导线
		if ((cellType == 0 || cellType == 1) && point.length >= 3) {
			int barSizeX = point[2];
			int barSizeY = point[3];
			if(cellType == 1){
				if (withoutPerlineFlg)
				{
					if (cellStyle == 0 && pointLeft < pointCenterX + barSizeX + offset && pointLeft + pointWidth > pointCenterX - offset &&
					pointTop < pointCenterY + barSizeY / 2 + offset && pointTop + pointHeight > pointCenterY - barSizeY / 2 - offset) return;
					if ((cellStyle == 1 || cellStyle == 2) && 
					        pointLeft < pointCenterX + barSizeX / 2 + offset && pointLeft + pointWidth >  pointCenterX - barSizeX / 2 - offset && 
					        pointTop < pointCenterY + barSizeY / 2 + offset && pointTop + pointHeight > pointCenterY - barSizeY / 2 - offset) return;
					if ((cellStyle == 4 || cellStyle == 5) && 
					    pointLeft < pointCenterX + Math.abs(pointCenterX -barSizeX) + offset && 
					    pointLeft + pointWidth >  barSizeX - offset && 
					    pointTop < pointCenterY + offset && 
					    pointTop + pointHeight > barSizeY - offset) return;
					if (cellStyle == 3 && 
					    pointLeft < barSizeX + offset && 
					   pointLeft + pointWidth >  pointCenterX - offset && 
					   pointTop < barSizeY + offset && 
					   pointTop + pointHeight > pointCenterY - Math.abs(barSizeY - pointCenterY) - offset) return;
				}
				else
				{
					if (cellStyle == 0 && pointLeft < pointCenterX + offset && pointLeft + pointWidth > pointCenterX - barSizeX - offset &&
					pointTop + pointHeight > pointCenterY - barSizeY / 2 - offset && pointTop < pointCenterY + barSizeY / 2 + offset) return;
					if ((cellStyle > 0) && cellStyle < 3 && 
					        pointLeft < pointCenterX + barSizeX / 2 && pointLeft + pointWidth >  pointCenterX - barSizeX / 2 && 
					        pointTop + pointHeight > pointCenterY - barSizeY / 2 && pointTop < pointCenterY + barSizeY / 2) return;
					if (cellStyle == 3 && 
					    pointLeft < pointCenterX + offset && 
					    pointLeft + pointWidth >  barSizeX - offset && 
					    pointTop < barSizeY + offset && 
					    pointTop + pointHeight > pointCenterY - Math.abs(barSizeY - pointCenterY) - offset) return;
					if ((cellStyle == 4 || cellStyle == 5) && 
					    pointLeft < barSizeX + offset && 
					    pointLeft + pointWidth > pointCenterX - Math.abs(barSizeX - pointCenterX) - offset && 
					    pointTop < pointCenterY + offset && 
					    pointTop + pointHeight > barSizeY - offset) return;
				}
			}else{
				if (withoutPerlineFlg)
				{
					if (cellStyle == 0 && pointLeft < pointCenterX + barSizeX / 2 + offset &&
					        pointLeft + pointWidth >  pointCenterX - barSizeX / 2 - offset &&
					        pointTop + pointHeight > pointCenterY - barSizeY - offset &&
					        pointTop < pointCenterY + offset) return;
					if ((cellStyle > 0) && cellStyle < 3 && 
					    pointLeft < pointCenterX + barSizeX / 2 + offset && 
					    pointLeft + pointWidth >  pointCenterX - barSizeX / 2 - offset && 
					    pointTop + pointHeight > pointCenterY - barSizeY / 2 - offset && 
					    pointTop < pointCenterY + barSizeY / 2 + offset) return;
					if ((cellStyle == 4 || cellStyle == 5) && 
					    pointLeft < barSizeX + offset && 
					    pointLeft + pointWidth >  pointCenterX - offset && 
					    pointTop < barSizeY + offset && 
					    pointTop + pointHeight > pointCenterY - Math.abs(pointCenterY - barSizeY) - offset) return;
					if ((cellStyle == 3 || cellStyle == 6) && 
					    pointLeft < pointCenterX + Math.abs(pointCenterX - barSizeX) + offset && 
					    pointLeft + pointWidth > barSizeX - offset && 
					    pointTop < pointCenterY + offset && 
					    pointTop + pointHeight > barSizeY - 2) return;
				}
				else
				{
					if (cellStyle == 0 && 
					        pointLeft < pointCenterX + barSizeX / 2 + offset && 
					        pointLeft + pointWidth > pointCenterX - barSizeX / 2 - offset && 
					        pointTop + pointHeight > pointCenterY - offset && 
					        pointTop < pointCenterY + offset) return;
					if ((cellStyle > 0) && cellStyle < 3 && 
					        pointLeft < pointCenterX + barSizeX / 2 + offset && 
					        pointLeft + pointWidth > pointCenterX - barSizeX / 2 - offset && 
					        pointTop + pointHeight > pointCenterY - barSizeY / 2 - offset && 
					        pointTop < pointCenterY + barSizeY / 2 + offset) return;
					if ((cellStyle == 4 || cellStyle == 5) && 
					     pointLeft < barSizeX + offset && 
					     pointLeft + pointWidth > pointCenterX -  offset && 
					     pointTop < pointCenterY + Math.abs(pointCenterY - barSizeY) + offset && 
					     pointTop + pointHeight > barSizeY -  offset) return;
					if ((cellStyle == 3 || cellStyle == 6) && 
					    pointLeft < pointCenterX + Math.abs(pointCenterX - barSizeX) + offset &&
					    pointLeft + pointWidth > pointCenterX - Math.abs(pointCenterX - barSizeX) - offset && 
					    pointTop < barSizeY + offset && 
					    pointTop + pointHeight > pointCenterY - offset ) return;
				}
			}
			pointWidth = (int) (point[2] * sx);
			pointHeight = (int) (point[3] * sy);
		}else if(cellType == 8){
			// The shape is treated as a square of half-side disCenterX around the center.
			if (pointLeft < pointCenterX + disCenterX &&
					pointLeft + pointWidth >  pointCenterX - disCenterX &&
					pointTop < pointCenterY + disCenterX && pointTop + pointHeight > pointCenterY - disCenterX) return;
		}else if (cellType == 2 && cellStyle > 2 && cellStyle < 6 ||
				cellType == 4 && (cellStyle == 0 || cellStyle == 1 || cellStyle == 3) ||
				cellType == 7 && cellStyle == 1) {
			// For these round-shape types, a full 360-degree pie whose width and height come from
			// getArcRadius is tested against the area; any intersection suppresses the line.
			int c = getArcRadius(ci, pi);
			arc.setArc(pointCenterX, pointCenterY, c, c, 0, 360, Arc2D.PIE);
			if (arc.intersects(pointLeft, pointTop, pointWidth, pointHeight)) {
				return;
			}
		} else {
			// Otherwise the point is treated as a single spot. The negated "fully separated" test
			// is true when the spot, widened by offset, falls inside the area.
			if (!(pointCenterX + offset <= pointLeft || pointCenterX >= pointLeft + pointWidth + offset || 
					pointCenterY + offset <= pointTop || pointCenterY >= pointTop + pointHeight + offset)) {
				return;
			}
		}
		
		//点中心
		int cx = (int) (pointCenterX * sx);
		int cy = (int) (pointCenterY * sy);
		int left = labelLeft;
		int top = labelTop;
		
		//处理同一系列柱形图标签引导线
		double[][] allData = new double[numDatas][];
		for (int i = 0; i < numDatas; ++i) {
			allData[i] = chartControl.getCoordinates(itemIds[i]);
		}
		
		double dataCenterX = allData[ci][pi];
		// order is the position of the matching value among same-sign values, in series order;
		// with duplicates the last match wins. NaN values are skipped, and zero counts as
		// negative.
		int order = 0;
		int posCount = 0;
		int negCount = 0;
		double[][] allNewData = ChartColors.transpose(allData);
		double[] dataArray = allNewData[pi];
		if(dataArray != null){
			for(int i = 0, len = dataArray.length; i < len; i++){
				if(Double.isNaN(dataArray[i])){//nan数据不用考虑
					continue;
				}
				if(dataArray[i] > 0.0){
					posCount++;
					if(dataCenterX == dataArray[i]){//如果center正好为其中一个值
						order = posCount;
					}
				} else {
					negCount++;
					if(dataCenterX == dataArray[i]){//如果center正好为其中一个值
						order = negCount;
					}
				}
			}
		}
		// Example: values [3, -2, 5] with center 5 give posCount 2, negCount 1 and order 2. Since
		// order equals posCount, isBiggest is set. A zero center takes the negative branch.
		boolean isBiggest = false;
		boolean isSmallest = false;
		if (dataCenterX > 0) {
			if (order == 1 && posCount == 1 && negCount == 0) {
				isBiggest = true;
				isSmallest = true;
			} else if (order == posCount) {
				isBiggest = true;
			} else if (order == 1 && negCount == 0) {
				isSmallest = true;
			}
		} else {
			if (order == 1 && negCount == 1 && posCount == 0) {
				isBiggest = true;
				isSmallest = true;
			} else if (order == negCount) {
				isSmallest = true;
			} else if (order == 1 && posCount == 0) {
				isBiggest = true;
			}
			
		}
		// Outside cellStyle 1 and 2 of types 0 and 1, the anchor stays at the center. The
		// exception is styles 4 and 5, where it jumps to point[3] (type 1, label at or above) or
		// point[2] (type 0, label to the right).
		if (cellType != 1 && cellType != 0 || 
				(cellStyle != 1 && cellStyle != 2)) {
			if ((cellType == 1 || cellType == 0) 
					&& (cellStyle == 4 || cellStyle == 5)) {
				if (cellType == 1 && labelCenterY <= cy) {
					cy = (int) (point[3] * sy);
				} else if (cellType == 0 && labelCenterX >= cx) {
					cx = (int) (point[2] * sx);
				}
			}
		} else {
			// w and h are the scaled shape size. The anchor moves by half of w or h to the shape
			// edge that faces the label. Separate rules apply to the first series, the last series
			// and middle series.
			int w = (int) (point[2] * sx);
			int h = (int) (point[3] * sy);
			
			if (ci == 0) { 
				if (labelCenterX < cx) { 
					if (reversed) {
						if (labelCenterX < cx - w / 2 && isSmallest) {
							cx = cx - w/2;
						} else if (labelCenterY < cy - h / 2) {
							cy = cy - h/2;
						} else if (labelCenterY > cy + h / 2) {
							cy = cy + h/2;
						} else if (labelCenterY <= cy) {
							cy = cy - h/2;
						} else {
							cy = cy + h/2;
						}
					} else {
						if (labelCenterY > cy + h / 2 && isSmallest) {
							cy = cy + h / 2;
						} else if (labelCenterY + labelHeight >= cy - h / 2 && labelCenterY >= 0 || !isBiggest) {
							cx = cx - w / 2;
						} else {
							cy = cy - h / 2;
						}
					}
				} else if (labelCenterX >= cx) {
					if (reversed) { 
						if (labelCenterX > cx + w / 2 && isBiggest) { 
							cx = cx + w / 2;
						} else if (labelCenterY < cy - h / 2) {
							cy = cy - h/2;
						} else if (labelCenterY > cy + h / 2) {
							cy = cy + h/2;
						} else if (labelCenterY <= cy) {
							cy = cy - h/2;
						} else {
							cy = cy + h/2;
						}
					} else {
						if (labelCenterY > cy + h / 2 && isSmallest) {
							cy = cy + h / 2;
						} else if (labelCenterY + labelHeight >= cy - h / 2 && labelCenterY >= 0 || !isBiggest) {
							cx = cx + w / 2;
						} else {
							cy = cy - h / 2;
						}
					}
				}
			} else if (ci == numDatas - 1) {
				if (labelCenterX < cx) {
					if (reversed) {
						if (labelCenterX < cx - w / 2 && isSmallest) {
							cx = cx - w / 2;
						} else if (labelCenterY <= cy) {
							cy = cy - h / 2;
						} else {
							cy = cy + h / 2;
						} 
					} else {
						if (labelCenterY < cy - h / 2 && isBiggest) {
							cy = cy - h / 2;
						} else if (labelCenterY > cy + h / 2 && isSmallest) {
							cy = cy + h / 2;
						} else {
							cx = cx - w / 2;
						}
					}
				} else if (labelCenterX >= cx) {
					if (reversed) {
						if (labelCenterX > cx + w / 2 && isBiggest) {
							cx = cx + w / 2;
						} else if (labelCenterY < cy - h / 2) {
							cy = cy - h/2;
						} else if (labelCenterY > cy + h / 2) {
							cy = cy + h/2;
						} else if (labelCenterY < cy + h / 2) {
							cy = cy - h/2;
						} else {
							cy = cy + h/2;
						}
					} else {
						if (labelCenterY > cy && isSmallest) {
							cy = cy + h / 2;
						} else if (labelCenterY < cy - h / 2 && isBiggest) { 
							cy = cy - h / 2;
						} else {
							cx = cx + w / 2;
						}
					}
				}
			} else {
				// For a middle series: when reversed, extreme values use a side edge and other
				// values use the top or bottom. Otherwise, extreme values use the top or bottom
				// and other values use the side facing the label. Example: cx 100, w 40, label to
				// the left, no extreme gives cx = 80.
				if (reversed) { 
					if (labelCenterX > cx + w / 2 && isBiggest) { 
						cx = cx + w / 2;
					} else if (labelCenterX < cx - w / 2 && isSmallest) { 
						cx = cx - w / 2;
					} else if (labelCenterY < cy) {
						cy = cy - h / 2;
					} else {
						cy = cy + h / 2;
					} 
				} else {
					if (labelCenterY < cy - h / 2 && isBiggest) {
						cy = cy - h / 2;
					} else if (labelCenterY > cy + h / 2 && isSmallest) {
						cy = cy + h / 2;
					} else if (labelCenterX < cx) {
						cx = cx - w / 2;
					} else {
						cx = cx + w / 2;
					}
				}
			}
		}
		
		// gap is 5 units scaled by sx, never below 1 pixel. The line runs from the anchor to an
		// elbow (leftX, leftY), then to the label edge (l2rX, l2rY).
		int scaledOffset = (int) (5.0F * sx);
		int gap = scaledOffset < 1 ? 1 : scaledOffset;
		int leftX = 0, leftY = 0;
		int l2rX = 0, l2rY = 0;
		// Label to the left: the elbow sits gap past the label's right edge at the label's center
		// height, capped at cx. Example: left 10, width 30, cx 42 and gap 5 give 45, which is
		// capped to 42.
		if (left + labelWidth <= cx) { //标签在图形的左侧
			leftX = left + labelWidth + gap;
			leftY = labelCenterY;
			
			l2rX = left + labelWidth;
			l2rY = labelCenterY;
			
			if (leftX > cx) leftX -= leftX - cx;
		} else if (left >= cx) { //在右侧
			leftX = left - gap;
			leftY = labelCenterY;
			
			l2rX = left;
			l2rY = labelCenterY;
			
			if (leftX < cx) leftX += cx - leftX;
		} else if (left + labelWidth > cx && left < cx) {
			leftX = labelCenterX;
			if (labelCenterY < cy) { //在上方
				leftY = top + labelHeight + gap;
				
				l2rY = top + labelHeight;
			} else { //在下方
				leftY = top - gap;
				
				l2rY = top;
			}
			
			l2rX = leftX;
		} 
		
		//设置引导线线宽,并保存原来的
		Color oldColor = g.getColor();
		Graphics2D g2d = (Graphics2D) g;
		Stroke oldStroke = g2d.getStroke();
		float lineWidth = 1.0F * sx;
		lineWidth = lineWidth < 1.0F ? 1.0F : lineWidth;
		g2d.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_BEVEL));
		
		g.setColor(Color.black);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawLine(cx, cy, leftX, leftY);
		g.drawLine(leftX, leftY, l2rX, l2rY);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(oldColor);
		//还原线宽
		g2d.setStroke(oldStroke);
	}

	public int getOffset2(){
		return 0;
	}
	
	/**
	 * id is a position in itemIds, not a series id; polarId is the point index. The returned array
	 * is read as described in drawLeaderLine.
	 */
	abstract protected int[] getPointPosition(int id, int polarId);
	abstract protected int[] getRangePosition(int id, int polarId, int y, int value);
	
	/** The position of series in itemIds, or -1 when it is not there. */
	public int indexOfSeries(int series) {
		if (itemIds != null) {
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] == series) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * tempDataIndex is a series id. When it is absent, -1 is passed on to getPointPosition
	 * unchanged.
	 */
	public int[] getPointPositionByIndex(int tempDataIndex, int dataIndex) {
		return getPointPosition(indexOfSeries(tempDataIndex), dataIndex);
	}
	
	public int[] getRangePositionByIndex(int tempDataIndex, int dataIndex, int polarId, int y) {
	    return getRangePosition(indexOfSeries(tempDataIndex), dataIndex, polarId, y); 
	}
	
	/**
	 * Returns null when the series is not in itemIds or polarId is -1; otherwise the stored
	 * rectangle, which may itself be null.
	 */
	protected Rectangle getLabelBounds(int id, int polarId) {
		id = indexOfSeries(id);
		if (id == -1 || polarId == -1) 
			return null;
		return labelBounds[id][polarId];
	}
	
	public boolean containsPoint(Point point, float sx, float sy) {
		return false;
	}
	
	public Rectangle[][] getLabelBoundsArray() {
		return labelBounds;
	}
	
	public HashMap getAttributes() {
		return null;
	}
	
	/**
	 * Gives false when hiddenFlags is null; otherwise it returns only hiddenFlags[0][0], boxed.
	 */
	public Boolean getVisibleFlag() {
		if (hiddenFlags == null) 
			return false;
		return hiddenFlags[0][0];
	}
}
