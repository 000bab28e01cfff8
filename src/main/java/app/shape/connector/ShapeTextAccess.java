/*
 * Draws a bent band of width arrowSize from key points: type 500 makes one band through three
 * points, and type 501 makes two bands that start together at the midpoint of points 2 and 3. Key
 * points are stored in adjustments as x,y pairs in shape units; getMorphPoint scales them to
 * screen points, and getShape builds a cached GeneralPath from them through appendArrow. movePoint
 * works the other way, moving one screen point and then recomputing the bounds with updateBounds
 * and the adjustments with updatePathValues. getBytes appends arrowSize to the parent record.
 */
package app.shape.connector;

import game.commonkit.DlgUtility;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;

import app.storage.ByteWriter;
import app.storage.BinaryCodec;
import app.shape.edit.AttLibUtil;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

// 一组曲线组成箭头

public class ShapeTextAccess extends PresetShape{
 	/* 箭头边宽 */
 	protected float arrowSize = 3;
	/**
	 * Scratch point that controlPoint overwrites and returns on every call, so appendArrow copies
	 * its coordinates out before making the next call.
	 */
	private transient Point2D m = new Point2D.Float();
	/**
	 * Number of key points that every loop here uses: 3 for type 500, and 4 for type 501 once
	 * getMorphPoint has run.
	 */
	private transient int pointCount;
	protected transient double centerX;
 	protected transient double centerY;
	/**
	 * 不带参数的构造函数
	 */
	public ShapeTextAccess() {
	}

	public ShapeTextAccess(int shapeType) {
		this.shapeType = shapeType;
		if (shapeType == 500){
			// Each pair is one key point in shape units, here (0,0), (21600,0) and (21600,21600);
			// other types leave adjustments and pointCount unset.
			adjustments = new int[] { 0, 0, 21600, 0, 21600, 21600 };
			pointCount = 3;
		}else if(shapeType == 501){
			adjustments = new int[] { 0, 21600, 21600, 21600, 0, 0, 21600, 0 };
			pointCount = 4;
		}
	}

	public GeneralPath getShape(ISolidObject sod) {
		return getShape();
	}
		// 返回的shape是从左上角开始,按顺时针方向连接的
	public GeneralPath getShape() {
		// A change marks both the key points (pathValid) and the path (pathDirty) for rebuilding.
		if (changed) {
			pathValid = true;
			pathDirty = true;
			changed = false;
		}
		if (pathDirty) {
			if (pathCache == null) {
				pathCache = new GeneralPath();
			}
			else {
				pathCache.reset();
			}

			morphPoints = getMorphPoint();
			if(shapeType == 500){
				appendArrow(morphPoints[0],morphPoints[1],morphPoints[2],arrowSize / 2f);
			}else if(shapeType == 501){
				// With the default adjustments, points 2 and 3 are (0,0) and (21600,0), so mid is
				// the top center; one band runs to each top corner and then down to point 0 or
				// point 1.
				Point2D.Double mid = new Point2D.Double((morphPoints[2].getX()+morphPoints[3].getX())/2, (morphPoints[2].getY()+morphPoints[3].getY())/2);
				appendArrow(mid,morphPoints[2],morphPoints[0],arrowSize / 2f);
				appendArrow(mid,morphPoints[3],morphPoints[1],arrowSize / 2f);
			}
		}
		return pathCache;
	}

	/**
	 * 根据中心点和两个半圆点绘制箭头
	 * @param center 中心点
	 * @param lP 左点
	 * @param rP 右点
	 * @param middleWidth 半宽
	 */
	private void appendArrow(Point2D center,Point2D lP,Point2D rP,float middleWidth){
		// 左点到中心点的角度
		double lAngle = angleBetween(lP, center);
		// 左点到右点的角度
		double rAngle = angleBetween(lP, rP);
		// 中心点、右点到左点的距离减去两倍半宽
		double lLength = center.distance(lP) - 2f * middleWidth;
		double rLength = rP.distance(lP) - 2f * middleWidth;

		// 确定各个交点
		float leftTopXTmp = (float) (center.getX() + Math.cos(lAngle + Math.PI/2) * middleWidth);
		// Offsetting center and rP by middleWidth, perpendicular to their strip, gives the band's
		// two edges, so the band is 2 * middleWidth, which is arrowSize, wide.
		float leftTopYTmp = (float) (center.getY() + Math.sin(lAngle + Math.PI/2) * middleWidth);

		float leftBottomXTmp = (float) (center.getX() - Math.cos(lAngle + Math.PI/2) * middleWidth);
		float leftBottomYTmp = (float) (center.getY() - Math.sin(lAngle + Math.PI/2) * middleWidth);

		float rightTopXTmp = (float) (rP.getX() + Math.cos(rAngle + Math.PI/2) * middleWidth);
		float rightTopYTmp = (float) (rP.getY() + Math.sin(rAngle + Math.PI/2) * middleWidth);

		float rightBottomXTmp = (float) (rP.getX() - Math.cos(rAngle + Math.PI/2) * middleWidth);
		float rightBottomYTmp = (float) (rP.getY() - Math.sin(rAngle + Math.PI/2) * middleWidth);
		// 沿各自方向截取后的点
		float leftCutTopXTmp = (float) (leftTopXTmp - Math.cos(lAngle) * lLength);
		float leftCutTopYTmp = (float) (leftTopYTmp - Math.sin(lAngle) * lLength);
		float leftCutBottomXTmp = (float) (leftBottomXTmp - Math.cos(lAngle) * lLength);
		float leftCutBottomYTmp = (float) (leftBottomYTmp - Math.sin(lAngle) * lLength);

		// Stepping back along each strip by its length minus 2 * middleWidth puts both cut points
		// 2 * middleWidth from lP: with rP 100 units from lP and a middleWidth of 1.5, the cut
		// lies 97 back from rP and 3 from lP.
		float rightCutTopXTmp = (float) (rightTopXTmp - Math.cos(rAngle) * rLength);
		float rightCutTopYTmp = (float) (rightTopYTmp - Math.sin(rAngle) * rLength);
		float rightCutBottomXTmp = (float) (rightBottomXTmp - Math.cos(rAngle) * rLength);
		float rightCutBottomYTmp = (float) (rightBottomYTmp - Math.sin(rAngle) * rLength);

        // controlPoint finds where the line through leftTop parallel to the first strip meets the
        // line through rightBottom along rAngle, using the law of sines: the distance back from
        // rightBottom is |P1P2| * sin(ang1) / sin(ang2). That corner becomes the curve's control
        // point.
        double midTopAngle = computeAngle(leftTopXTmp, leftTopYTmp, rightBottomXTmp, rightBottomYTmp);
        Point2D center1 = controlPoint(angleDiff(angleBetween(center, lP), midTopAngle), clampedAngle(lP, center, rP), rAngle, leftTopXTmp, leftTopYTmp, rightBottomXTmp, rightBottomYTmp);
        float eg1cx = (float) center1.getX(), eg1cy = (float) center1.getY();

        double midBottomAngle = computeAngle(leftBottomXTmp, leftBottomYTmp, rightTopXTmp, rightTopYTmp);
        Point2D center2 = controlPoint(angleDiff(angleBetween(center, lP), midBottomAngle), clampedAngle(lP, center, rP), rAngle, leftBottomXTmp, leftBottomYTmp, rightTopXTmp, rightTopYTmp);
        float eg2cx = (float) center2.getX(), eg2cy = (float)center2.getY();

        // Type 500 closes a single outline, while type 501 leaves each sub-path open, ending at
        // leftTop, so its two calls add two separate sub-paths. Each curveTo repeats its start
        // point as the first control, so the bend is pulled only toward the corner point.
        if(shapeType == 500){
    		pathCache.moveTo(leftCutTopXTmp,leftCutTopYTmp);
    		pathCache.lineTo(leftTopXTmp, leftTopYTmp);
    		pathCache.lineTo(leftBottomXTmp, leftBottomYTmp);
    		pathCache.lineTo(leftCutBottomXTmp, leftCutBottomYTmp);
    		pathCache.curveTo(leftCutBottomXTmp, leftCutBottomYTmp, eg2cx, eg2cy, rightCutTopXTmp, rightCutTopYTmp);
    		pathCache.lineTo(rightTopXTmp ,rightTopYTmp);
    		pathCache.lineTo(rightBottomXTmp, rightBottomYTmp);
            pathCache.lineTo(rightCutBottomXTmp, rightCutBottomYTmp);
    		pathCache.curveTo(rightCutBottomXTmp, rightCutBottomYTmp, eg1cx, eg1cy, leftCutTopXTmp, leftCutTopYTmp);
    		pathCache.closePath();
    	}
		else{
            pathCache.moveTo(leftBottomXTmp, leftBottomYTmp);
			pathCache.lineTo(leftCutBottomXTmp, leftCutBottomYTmp);
            pathCache.curveTo(leftCutBottomXTmp, leftCutBottomYTmp, eg2cx, eg2cy, rightCutTopXTmp, rightCutTopYTmp);
			pathCache.lineTo(rightTopXTmp ,rightTopYTmp);
		    pathCache.lineTo(rightBottomXTmp, rightBottomYTmp);
            pathCache.lineTo(rightCutBottomXTmp, rightCutBottomYTmp);
            pathCache.curveTo(rightCutBottomXTmp, rightCutBottomYTmp, eg1cx, eg1cy, leftCutTopXTmp, leftCutTopYTmp);
			pathCache.lineTo(leftCutTopXTmp,leftCutTopYTmp);
			pathCache.lineTo(leftTopXTmp, leftTopYTmp);
		}
	}

    protected double angleBetween(Point2D preStart, Point2D start) {
        return computeAngle(preStart.getX(), preStart.getY(), start.getX(), start.getY());
    }

    /**
     * Direction from (x1,y1) to (x2,y2) in (0, 2π]: dx=-1, dy=1 gives atan(-1)+π = 3π/4; dx=1,
     * dy=-1 gives 7π/4; dx=1, dy=0 gives 2π; dx=0 gives π/2 if dy>0, else 3π/2.
     */
    protected double computeAngle(double x1, double y1, double x2, double y2) {
        double angle;
        double x = x2 - x1;
        double y = y2 - y1;
        angle = (x != 0) ? Math.atan(y / x) : (Math.PI / 2);
        if (x == 0) {
            return (y > 0) ? Math.PI / 2 : 3 * Math.PI / 2;
        }
        else if (x < 0) {
            angle += Math.PI;
        }

        boolean[] comps = new boolean[] {
            (x >= 0),// x:bottom negative:left
            (y <= 0),// y:top negative, bottom positive
        };
        angle = ((comps[0] & comps[1]) ? 2 * Math.PI : 0) + angle;
        return angle;
    }

        // ang1 是 vl 与　vm 的夹角，ang2 是　vll 与 vm 的夹角
    protected Point2D controlPoint(double ang1, double ang2, double ang3, float x1,
        float y1, float x2, float y2){
        double dist = Math.sin(ang2) != 0 ? Math.sin(ang1) *
            Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) / Math.sin(ang2) : ang3;
        m.setLocation(x2 - dist * Math.cos(ang3), y2 - dist * Math.sin(ang3));
        return m;
    }

    /**
     * Absolute difference folded into [0, π]: for 0.1 and 6.2 the difference is 6.1, which becomes
     * 2π - 6.1 ≈ 0.18.
     */
    protected double angleDiff(double prang2, double angle){
        double detl = Math.abs(prang2 - angle);
        if(detl > Math.PI){
            detl = 2 * Math.PI - detl;
        }
        return detl;
    }

    /**
     * Angle at pl between the rays toward pr and pm, folded into [0, π] and raised to at least
     * π/36 (5°), so a very sharp bend still gives controlPoint a nonzero divisor.
     */
    protected double clampedAngle(Point2D pl, Point2D pm, Point2D pr){
        double rtn = Math.abs(angleBetween(pl, pr) - angleBetween(pl, pm));

        if(rtn > Math.PI){
            rtn = 2 * Math.PI - rtn;
        }
        if(rtn <= (Math.PI / 36)){
            rtn = (Math.PI / 36);
        }
        return rtn;
    }
    /**
     * 返回箭头的关键点,依顺时针方向连接,第一个点为左上角的点
     * @return
     */
    public Point2D[] getMorphPoint(){
    	// Type 501 needs four points even if initData set pointCount to 2.
    	if(getType() == 501) pointCount = 4;
    	if(morphPoints == null || morphPoints.length == 0){
    		// The elements are java.awt.Point, whose setLocation rounds to whole numbers, so key
    		// points become integer screen coordinates.
    		morphPoints = new Point[pointCount];
    		for(int i = 0; i < pointCount; i++){
    			morphPoints[i] = new Point();
    		}
    	}

    	// Points are recomputed only while pathValid is set; otherwise the cached ones, possibly
    	// moved by movePoint, are returned.
    	if (pathValid) {
    		double xScale = getXScale(), yScale = getYScale();

    		double x0 = getStartX(), y0 = getStartY();
			// 根据xscale，yscale的比例来取得箭头内各个点的座标
    		for(int i = 0; i < pointCount; i++){
    			// Example: an adjustment of 21600 with xScale 0.01 and a start of 100 gives x =
    			// 316.
    			morphPoints[i].setLocation(x0 + adjustments[2 * i] * xScale, y0 + adjustments[2 * i + 1] * yScale);
    		}
    		pathValid = false;
    	}
    	return morphPoints;
    }

	public void setPoint(Point2D p, int index, ISolidObject sod) {
		movePoint(p, index, sod, false);
	}

	public void movePoint(Point2D p, int index, ISolidObject sod,boolean rotatePt) {
		if(sod != null){
    		float r = sod.getRotateAngle();
    		// A rotated shape has its rotation baked into the key points: each point is turned
    		// around the box center, the object's angle is reset to 0, and p is turned as well
    		// unless rotatePt says it already is.
    		if(r != 0){
    			if (pathValid) {
        			morphPoints = getMorphPoint();
        			updateBounds(morphPoints);
        			updatePathValues(morphPoints);
        		}
    			centerX = (startX + endX) / 2f;
    			centerY = (startY + endY) / 2f;
	    		// One flip reverses the sense of rotation; two flips cancel.
	    		r = (isVerticalFlip() ? -1 : 1) * (isHorizonFlip() ? -1 : 1) * r;
	    		float thi = (float) (Math.PI * r / 180d);
	    		rotatePoints(r);
    			sod.setRotateAngle(0);
    			if(!rotatePt) rotatePoint(p, thi);
    		}
    	}
		// pathValid makes the next getMorphPoint rebuild the points from the adjustments rewritten
		// below.
		morphPoints = getMorphPoint();
		pathValid = true;
		morphPoints[index].setLocation(p.getX(), p.getY());
		updateBounds(morphPoints);
		updatePathValues(morphPoints);
		setBoundsChange(true);
	}

	/*
	 * 所有关键点绕中心点( centerX, centerY ) 旋转r度
	 * 顺时针方向,不考虑FlipV,FlipH
	 * 坐标系定义为右,下 座标增加
    */
    private void rotatePoints(float r) {
    	float thita = (float) (Math.PI * r / 180d);
    	int l = morphPoints.length;
    	for(int i = 0; i < l; i++){
    		rotatePoint(morphPoints[i], thita);
    	}
    	updateBounds(morphPoints);
		updatePathValues(morphPoints);
    	setBoundsChange(true);
	}

    //计算旋转后的点。
    private void rotatePoint(Point2D p , double thita  ){
    	float rotatePoint = (float) Math.sqrt((centerX - p.getX()) * (centerX - p.getX()) +
				(centerY - p.getY()) * (centerY - p.getY()));
		double rotateAngle = AttLibUtil.angleBetween((float)centerX, (float)centerY, (float)p.getX(), (float)p.getY());

		p.setLocation(centerX + rotatePoint * Math.cos(rotateAngle + thita) ,
				centerY + Math.sin(rotateAngle + thita) * rotatePoint);
    }

	//根据关键点的移动更新height ,width ,startx 等。
	private void updateBounds(Point2D[] p){
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE,
				minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

		for(int i = 0; i < pointCount; i++){
			minX = (float)Math.min(minX, p[i].getX());
			maxX = (float)Math.max(maxX, p[i].getX());
			minY = (float)Math.min(minY, p[i].getY());
			maxY = (float)Math.max(maxY, p[i].getY());
		}

		// The sign of the old width and height is kept: with points at x 10 and 50 and a width of
		// -5, startX becomes 50, endX 10 and width -40.
		startX = width >= 0 ? minX : maxX;
		endX = width >= 0 ? maxX : minX;
		startY = height >= 0 ? minY : maxY;
		endY = height >= 0 ? maxY : minY;

		width = endX - startX;
		height = endY - startY;
	}

	//根据关键点的移动更新 adjustments
	private void updatePathValues(Point2D[] p){
		for(int i = 0; i < pointCount * 2; i++){
			if(i %2 == 0){
				// Inverse of getMorphPoint's scaling: a point halfway across with coordWidth 21600
				// gives 10800. If width is 0, every x equals startX, 0/0 is NaN, and the int cast
				// yields 0.
				adjustments[i] = (int)(((p[i / 2].getX() - startX) / width) * coordWidth);
			}
			else{
				adjustments[i] = (int)(((p[i / 2].getY() - startY) / height) * coordHeight);
			}
		}
	}
	public Point2D[] getConnectorPoints() {
		return getMorphPoint();
	}

	public void setArrowSize(float s){
		arrowSize = s;
	}

	public float getArrowSize(){
		return arrowSize;
	}

	public void initData(ISolidObject sod , int i){
		super.initData(sod ,i );
		// Here pointCount for 501 is 2; getMorphPoint raises it to 4 when getType() reports 501.
		if(shapeType == 500)	pointCount = 3;
		else if(shapeType == 501) pointCount = 2;
	}
	//------------------------------------------------------------------
	public void adjustBeforeSave(DoorData p, int scrStartIndex, int scrEndIndex)
	{
		// The stored value is arrowSize divided by POINT_TO_PIXEL; adjustAfterSave multiplies it
		// back so the in-memory size is unchanged, and adjustAfterOpen applies the same multiply
		// after loading.
		arrowSize /= DlgUtility.POINT_TO_PIXEL;
	}

	public void adjustAfterOpen(DoorData p, int scrStartIndex, int scrEndIndex)
	{
		arrowSize *= DlgUtility.POINT_TO_PIXEL;
	}

	//------------------------------------------------------------------
	public void adjustAfterSave(DoorData p, int scrStartIndex, int scrEndIndex)
	{
		arrowSize *= DlgUtility.POINT_TO_PIXEL;
	}
	//------------------------------------------------------------------
	/**
	 * to get the flag of this object.
	 *
	 * @return the flag
	 */
	public int getDoorsObjectType()
	{
		return 1859584;
	}
	/**
	 * to get the object'type
	 * @return
	 */
	public int getInternalType(){
		return 1859584;
	}
	/**
	 * 复制箭头数据
	 *
	 */
	public DoorsObject clone(DoorData scrData, int srcStartIndex, DoorData tgrData, int tgrStartIndex, int paste){
		ShapeTextAccess arrow = (ShapeTextAccess)super.clone(scrData, srcStartIndex, tgrData, tgrStartIndex, paste);
		// The clone gets its own scratch point, so controlPoint calls on either object never
		// overwrite the other's.
		arrow.m = (Point2D)m.clone();
		if(DoorObject.getSectionType(paste) == 3)
		{
			return arrow;
		}
		return arrow;
	}
	/**
	 *
	 */
	public byte[] getBytes(DoorData scrData, int srcStartIndex)
	{
		adjustBeforeSave(scrData, -1, -1);
		byte[] record = super.getBytes(scrData, srcStartIndex);
		ByteWriter writer = new ByteWriter();
		if(record != null){
			writer.write(record);
		}
		// 写箭头边宽
		writer.reserve(4);
		// arrowSize goes into the last four bytes as raw float bits, after whatever the parent
		// record wrote, or alone if that record was null.
		BinaryCodec.writeInt(writer.data, writer.length-4, Float.floatToIntBits(arrowSize));
		adjustAfterSave(scrData, -1, -1);

		return writer.toByteArray();
	}
}
