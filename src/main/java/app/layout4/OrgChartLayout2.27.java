package app.layout4;

import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.ShapeMover;
import app.shape.ShapeObject;
import java.awt.geom.Rectangle2D;

/**
 * 组织结构图第二版请求,效果：上下级处于两个不同的同心圆上，上级处在内圈，下级处于外圈
 *
 */
public class OrgChartLayout2 {
	
	/**
	 * 雇员的组织结构图是同心圆
	 * 
	 * @param obj
	 *            外框shape
	 * @param startAngle
	 *            起始角度
	 * @param forwardAngle
	 *            旋转角度
	 * @param gap
	 *            兄弟间隔
	 * @param parentObj
	 *            上级shape
	 */
	private static void arrangeEmployees(ISolidObject obj, float startAngle,
			float forwardAngle, float gap, ISolidObject parentObj) {
		// A missing parent means there is nothing to arrange.
		if(parentObj == null) {
			return;
		}
		ISolidObject[] employeeObjs = parentObj.getEmployeeObjects();

		// 雇员数
		int empNum = (employeeObjs == null ? 0 : employeeObjs.length);
		float ox = obj.getX();
		float oy = obj.getY();
		float oW = obj.getWidth();
		float oH = obj.getHeight();
		// 当前圆形的宽高
		float cW = oW < oH ? oW : oH;
		float cH = cW;
		// 当前圆形的偏移坐标
		float cX = (oW - cW) / 2;
		float cY = (oH - cH) / 2;
		// With no employees the parent alone is fitted into the circle, with each size clamped to
		// the frame.
		if(empNum == 0) {			
			parentObj.setBoundsByLayout(ox + cX + cW * getShapeWidth(parentObj),
					oy + cY + cH * getShapeHeight(parentObj),
				cW * getShapeX(parentObj) < oW ? cW * getShapeX(parentObj) : oW, 
				cH * getShapeY(parentObj) < oH ? cH * getShapeY(parentObj) : oH);
			setObjectRotation((ISolidObject)parentObj, 0);
			((ShapeObject)parentObj).setTextScale(0F);
			return;
		}
		else if (empNum == 1) {
			// With a single employee both shapes are sized from a quarter of the frame height,
			// clamped to the frame width.
			float h = oH/4;
			float w = h > oW ? oW : h;
			float offsetX = (oW - w) / 2;
			float offsetY = (oH - w) / 2;

			float centralX = ox + oW / 2;
			float centralY = oy + oH / 2;
			// Subtracting 90 makes a start angle of 0 point straight up in screen coordinates,
			// where y grows downward.
			float actualAngle = startAngle - 90;

			final float tan = getHeightRatio(employeeObjs[0]);
			// The width ratio divided by 5 and multiplied by 180 turns it into an extra angle in
			// degrees added to the placement direction.
			float skewingAngle = (getWidthRatio(employeeObjs[0]) / 5) * 180f;
			
			float cx = (float) (centralX + (oH / 2 - w / 2) * tan
					* Math.cos((actualAngle + skewingAngle) / 180f * Math.PI));
			float cy = (float) (centralY + (oH / 2 - w / 2) * tan
					* Math.sin((actualAngle + skewingAngle) / 180f * Math.PI));
			
			float employee_w = w * getShapeX(employeeObjs[0]);
			float employee_h = w * getShapeY(employeeObjs[0]);
			employee_w = employee_w < oW ? employee_w : oW;
			employee_h = employee_h < oH ? employee_h : oH;
			
			employeeObjs[0].setBoundsByLayout(
					// 中心点坐标减去宽高的一半
					cx - employee_w /2,
					cy - employee_h /2,
					employee_w,
					employee_h);
			setObjectRotation(employeeObjs[0], 0);
			((ShapeObject) employeeObjs[0]).setTextScale(0f);
			
			// 计算上级位置大小坐标
			ox = ox + offsetX;
			oy = oy + offsetY;
			ox = ox + w * getShapeWidth(parentObj);
			oy = oy + w * getShapeHeight(parentObj);
			float pW = w * getShapeX(parentObj);
			float pH = w * getShapeY(parentObj);
			parentObj.setBoundsByLayout(ox,
					oy,
					pW < oW ? pW : oW,
					pH < oH ? pH : oH);
			setObjectRotation((ISolidObject)parentObj, 0);
			((ShapeObject) parentObj).setTextScale(0f);
		}
		else {
			// 圆心坐标
			float centralX = ox + oW / 2;
			float centralY = oy + oH / 2;
			
			// 圆半径
			float rad = cW / 2;
			
			// An open arc (under 360 degrees) spaces n employees over n-1 gaps so both ends get an
			// employee; a full circle uses n gaps so the first and last do not overlap. For
			// example, 180 degrees with 3 employees gives 90-degree steps, so the sine is taken of
			// 45 degrees.
			float sin = Math.abs((float) Math.sin(
					Math.abs(forwardAngle) < 360 ? forwardAngle / (empNum - 1) / 360 * Math.PI
							: forwardAngle / empNum / 360 * Math.PI));
			
			// 内外圈半径差
			float subRad = (sin / (1F + gap + sin)) * rad;
			
			
			// The ring radius is reduced by subRad so employee circles of radius subRad stay
			// inside the enclosing square.
			rad = rad - subRad;
			
			float stepAngle = Math.abs(forwardAngle) < 360 ? forwardAngle / (empNum - 1)
					: forwardAngle / empNum;
			for (int i = 0; i < empNum; i++) {
				float actualAngle = startAngle - 90 + i * stepAngle;
				setObjectRotation(employeeObjs[i], 0);
				((ShapeObject) employeeObjs[i]).setTextScale(0f);
				
				float tan = getHeightRatio(employeeObjs[i]);
				float skewingAngle = (getWidthRatio(employeeObjs[i]) / 5) * 180f;
				
				float cx = (float) (centralX + rad * tan
					* Math.cos((actualAngle + skewingAngle) / 180f * Math.PI));
				float cy = (float) (centralY + rad * tan 
					* Math.sin((actualAngle + skewingAngle) / 180f * Math.PI ));
				
				float w = subRad * 2 * getShapeX(employeeObjs[i]);
				float h = subRad * 2 * getShapeY(employeeObjs[i]);
				employeeObjs[i].setBoundsByLayout(
						// 中心点坐标减去宽高的一半
						cx - w /2,
						cy - h /2,
						w,
						h);
			}
			
			// 计算上级位置大小坐标
			float pW = 2*subRad * getShapeX(parentObj);
			float pH = 2*subRad * getShapeY(parentObj);
			float px = centralX + 2*subRad * getShapeWidth(parentObj) - pW / 2;
			float py = centralY + 2*subRad * getShapeHeight(parentObj) - pH / 2;
			parentObj.setBoundsByLayout(px,
					py,
					pW,
					pH);
			// Rescales the parent together with its employees into the frame, because the ring
			// layout above can leave shapes outside it.
			fitGroupToBounds(parentObj, ox, oy, oW, oH);
			setObjectRotation((ISolidObject)parentObj, 0);
			((ShapeObject) parentObj)
					.setTextScale(0f);
		}
	}
	
	/**
	 * 把parentNode整个组织结构图放到bounds里缩放居中
	 * @param parentNode 上级节点
	 * @param left 目标区域x坐标
	 * @param top 目标区域y坐标
	 * @param width 目标区域宽度
	 * @param height 目标区域高度
	 */
	private static void fitGroupToBounds(ISolidObject parentNode, float left, float top, float width, float height) {
		if(parentNode == null) {
			return;
		}
		
		ISolidObject[] objects = parentNode.getEmployeeObjects();
		int nums = objects == null ? 0 : objects.length;
		
		Rectangle2D.Float srcRect = (Rectangle2D.Float) parentNode.getRectBounds().clone();
    	for(int i=0; i<nums; i++) {
    		srcRect.add(objects[i].getRectBounds());
    	}
    	
    	// 判断是否填满某个坐标
    	Rectangle2D.Float destRect = null;
    	// A zero width or height in the combined rectangle gives an infinite scale here.
    	float scaleH = height / srcRect.height;
    	float scaleW = width / srcRect.width;
    	// The smaller scale keeps the aspect ratio; the other axis is centred. For example, a
    	// 100x50 source in a 200x200 area gives scale 2, a 200x100 result, and top offset 50.
    	if(scaleH < scaleW) {
    		float acturalW = srcRect.width * scaleH;
    		destRect = new Rectangle2D.Float(left + (width - acturalW)/2, top, acturalW, height);
    	} else {
    		float acturalH = srcRect.height * scaleW;
    		destRect = new Rectangle2D.Float(left, top + (height - acturalH)/2, width, acturalH);
    	}
    	
    	// Offsets are taken against the combined source rectangle before moving, so employees and
    	// parent scale around the same box.
    	ShapeMover.getInstance().computeOffsets(srcRect.x, srcRect.y, srcRect.width,
    			srcRect.height, objects);
    	ShapeMover.getInstance().moveObjectsToRect(null, srcRect, destRect, objects, 2, true);
    	
    	// 移动父节点
    	ShapeMover.getInstance().computeOffsets(srcRect.x, srcRect.y, srcRect.width,
    			srcRect.height, new ISolidObject[] {parentNode});
        ShapeMover.getInstance().moveObjectsToRect(null, srcRect, destRect, new ISolidObject[] {parentNode}, 2, true);
	}

	/**
	 * 由第二考点到第一考点的角度开始逆时针数180度的区域是第二考点的垂直方向上下左右区间，第一考点不计算此区间，第二考点计算；
	 * 根据这个规则由第二考点到第一考点的逆时针数180度的区域是第一考点的垂直方向上下左右区间，第二考点不计算第一考点，第一考点计算此区间；
	 * 这样就避免了连接线在考点不定位问题
	 * 
	 * @param x1
	 *            第一考点x坐标
	 * @param y1
	 *            第一考点y坐标
	 * @param w1
	 *            第一考点(透明框)宽度
	 * @param h1
	 *            第一考点(透明框)高度
	 * @param x2
	 *            第二考点x坐标
	 * @param y2
	 *            第二考点y坐标
	 * @param w2
	 *            第二考点(透明框)宽度
	 * @param h2
	 *            第二考点(透明框)高度
	 * @return float[0] 两点间连接线长度 float[1] 两点间连接线中点x轴坐标 float[2]
	 *            两点间连接线中点y轴坐标
	 */
	private static float[] computeConnectorPoints(float x1, float y1,
			float w1, float h1, float x2, float y2, float w2, float h2) {
		// 两点中心坐标
		float cx1 = x1 + w1 / 2;
		float cy1 = y1 + h1 / 2;
		float cx2 = x2 + w2 / 2;
		float cy2 = y2 + h2 / 2;

		// 第一考点透明框中心连另一个透明框中心的角度
		float theta = (float) (distance(cx1, cy1, cx2, cy2));
		// 中心到右下角的角度
		float leftTopDegree = (float) (distance(cx1, cy1, cx1 + w1 / 2, cy1
				+ h1 / 2));

		// 第一考点透明框边上的点
		float minX1, minY1, maxX1, maxY1;

		// 第一考点计算四边上的点(透明框)
		if ((theta >= 0 && theta <= leftTopDegree)
				|| (theta >= 360 - leftTopDegree && theta <= 360)) {
			// 透明框的右边点
			maxX1 = cx1 + w1 / 2;
			// When the centres share an x value this divides by zero and the float result becomes
			// infinite or NaN; the same holds for each edge branch below.
			minY1 = cy1 + ((float) w1 / 2 / (cx2 - cx1)) * (cy2 - cy1);
			minX1 = maxX1;
			maxY1 = minY1;
		} else if (theta >= leftTopDegree && theta <= (180 - leftTopDegree)) {
			// 透明框的下边点
			maxY1 = cy1 + h1 / 2;
			minX1 = cx1 + ((float) h1 / 2 / (cy2 - cy1)) * (cx2 - cx1);
			minY1 = maxY1;
			maxX1 = minX1;
		} else if (theta >= (180 - leftTopDegree) && theta <= (180 + leftTopDegree)) {
			// 透明框的左边点
			minX1 = cx1 - w1 / 2;
			minY1 = cy1 + ((float) w1 / 2 / (cx1 - cx2)) * (cy2 - cy1);
			maxX1 = minX1;
			maxY1 = minY1;
		} else {
			// 透明框的上边点
			minY1 = cy1 - h1 / 2;
			minX1 = cx1 + ((float) h1 / 2 / (cy1 - cy2)) * (cx2 - cx1);
			maxY1 = minY1;
			maxX1 = minX1;
		}

		// 第二考点透明框中心连第一个透明框中心的角度
		theta = (float) ((theta + 180) % 360);
		// 中心到右下角的角度
		leftTopDegree = (float) (distance(cx2, cy2, cx2 + w2 / 2, cy2
				+ h2 / 2));

		// 第二考点透明框边上的点
		float minX2, minY2, maxX2, maxY2;

		// 第二考点计算四边上的点(透明框)
		if ((theta >= 0 && theta <= leftTopDegree)
				|| (theta >= 360 - leftTopDegree && theta <= 360)) {
			// 透明框的右边点
			maxX2 = cx2 + w2 / 2;
			maxY2 = cy2 + ((float) w2 / 2 / (cx1 - cx2)) * (cy1 - cy2);
			minX2 = maxX2;
			minY2 = maxY2;
		} else if (theta >= leftTopDegree && theta <= (180 - leftTopDegree)) {
			// 透明框的下边点
			maxX2 = cx2 + ((float) h2 / 2 / (cy1 - cy2)) * (cx1 - cx2);
			maxY2 = cy2 + h2 / 2;
			minX2 = maxX2;
			minY2 = maxY2;
		} else if (theta >= (180 - leftTopDegree) && theta <= (180 + leftTopDegree)) {
			// 透明框的左边点
			minX2 = cx2 - w2 / 2;
			minY2 = cy2 + ((float) w2 / 2 / (cx2 - cx1)) * (cy1 - cy2);
			maxX2 = minX2;
			maxY2 = minY2;
		} else {
			// 透明框的上边点
			minX2 = cx2 + ((float) h2 / 2 / (cy2 - cy1)) * (cx1 - cx2);
			minY2 = cy2 - h2 / 2;
			maxX2 = minX2;
			maxY2 = minY2;
		}

		// 计算连线长度
		float length = (float) Math.sqrt((maxX2 - minX1) * (maxX2 - minX1)
				+ (maxY2 - minY1) * (maxY2 - minY1));

		// 计算两点间的连接线中点坐标
		float x = (minX1 + maxX2) / 2;
		float y = (minY1 + maxY2) / 2;

		float[] result = new float[3];
		result[0] = length;
		result[1] = x;
		result[2] = y;

		return result;
	}
	
}
