/*
 * Moves and scales a set of child objects when their group's rectangle changes. computeOffsets
 * stores each child's start and end corners as fractions of the group rectangle. moveObjectsInRect
 * maps those fractions onto the changed rectangle and moves each child by the difference. For
 * children rotated between 45 and 135 or between 225 and 315 degrees, the corners are turned a
 * quarter turn about their centre. The fraction arrays persist between calls and are reused while
 * the object count stays the same.
 */
package app.shape.edit;

import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ISolidObject;

import app.shape.ShapeUtil;
import app.shape.connector.PresetShape;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ShapeMover implements Cloneable
{
	static Rectangle2D.Float tmpRect = new Rectangle2D.Float();

	/**
	 * Entry i belongs to objs[i], so the array passed when moving must be in the same order as
	 * when the fractions were computed.
	 */
	double[] startX;
	double[] startY;
	double[] endX;
	double[] endY;
	Point2D startPoint = new Point2D.Float(0, 0);
	Point2D endPoint = new Point2D.Float(0, 0);
	private boolean ignoreNodes;
	private static ShapeMover instance;
	
	
    /**
     * Lazily creates a single shared instance on the first call.
     */
    public static final ShapeMover getInstance()   {

        if( instance == null ) {
        	instance = new ShapeMover();
        }
        
        return instance;
    }

	/**
	 * 对象初始化
	 */
	public void computeOffsets(double leftOffset, double topOffset,
			double offsetWidth, double offsetHeight, ISolidObject[] objs)
	{
		if (objs == null)
			return;

		int count = objs.length;

		// The arrays are reallocated only when the count changes; otherwise they are overwritten
		// in place. An empty input still leaves empty arrays, so a later empty call sees a
		// matching length.
		if (startX == null || startX.length != count)
		{
			startX = new double[count];
			startY = new double[count];
			endX = new double[count];
			endY = new double[count];
		}

		if (count <= 0)
			return;

		// A zero width or height becomes 1, which avoids dividing by zero and leaves plain offsets
		// instead of fractions.
		if (offsetWidth == 0)
		{
			offsetWidth = 1;
		}

		if (offsetHeight == 0)
		{
			offsetHeight = 1;
		}

		AffineTransform at = ShapeObjectUtils.getSharedTransform();

		for (int i = 0; i < count; i++)
		{
			ISolidObject obj = objs[i];
			// endResize(null) is called only when beginResize returned true.
			boolean isTemp = obj.beginResize();

			Rectangle2D.Float bound = obj.getRectBounds();

			float x1 = bound.x;
			float y1 = bound.y;
			float x2 = bound.width;
			float y2 = bound.height;

			// For content-type shapes and shape type 32, a zero width or height reported by the
			// object forces that extent to 0, even if the rectangle bounds are larger.
			if(ShapeUtil.isContentTypeCode(obj.getShapeType(), true)
					|| obj.getShapeType() == 32){
				if(obj.getWidth() == 0){
					x2 = 0;
				}
				if(obj.getHeight() == 0){
					y2 = 0;
				}
			}

			startPoint.setLocation(x1, y1);
			endPoint.setLocation(x1 + x2, y1 + y2);

			double angle = obj.getViewRotateAngle();
	    	
	    	// 旋转的对象处理
		    if((angle >= 45 && angle <= 135) || (angle >= 225 && angle <= 315))
			{      
		    	// The corners turn by -90 degrees for 225 to 315 and +90 degrees for 45 to 135.
		    	// For example, (0,0) and (20,10) at 90 degrees, about the centre (10,5), become
		    	// (15,-5) and (5,15).
		    	if(angle >= 225 && angle <= 315)
		    		at.setToRotation(-Math.PI / 2, (startPoint.getX() + endPoint.getX()) / 2,
		    				(startPoint.getY() + endPoint.getY()) / 2);
		    	else
		    		at.setToRotation(Math.PI / 2, (startPoint.getX() + endPoint.getX()) / 2,
		    				(startPoint.getY() + endPoint.getY()) / 2);
	            at.transform(startPoint, startPoint);
	            at.transform(endPoint, endPoint);
		    }  

			// For example, a group at (100, 50) sized 200x100 and a corner at (150, 75) give
			// startX 0.25 and startY 0.25.
			startX[i] = (startPoint.getX() - leftOffset) / offsetWidth;
			startY[i] = (startPoint.getY() - topOffset) / offsetHeight;
			endX[i] = (endPoint.getX() - leftOffset) / offsetWidth;
			endY[i] = (endPoint.getY() - topOffset) / offsetHeight;

			if (isTemp)
			{
				objs[i].endResize(null);
			}
		}
	}
	
	/**
	 * 移动形状
	 * @param gSheet 组对象
	 * @param gRect 组区域
	 * @param objs  子对象集
	 * @param x1	起点x
	 * @param y1	起点y
	 * @param x2	端点x
	 * @param y2	端点y
	 * @param mode  移动方式
	 */
	public void moveObjects(ISolidObject gSheet, Rectangle2D gRect,
			ISolidObject[] objs, float x1, float y1, float x2, float y2, int mode)
	{
		moveObjectsInRect(gSheet, gRect, objs, x1, y1, 
				x2, y2, mode, false);
	}
	
	/* 
	 * 移动组对象中的子对象
	 */
	public void moveObjectsInRect(ISolidObject gSheet, Rectangle2D gRect,
			ISolidObject[] objs, float x1, float y1, float x2, float y2, int mode,
			boolean absolute)
	{
		
		if (objs == null)
			return;
		
		// 位置和大小均未改变，返回。
		if (Math.abs(x1) < 0.001 && Math.abs(y1) < 0.001 && Math.abs(x2) < 0.001 && Math.abs(y2) < 0.001)
			return;

		int count = objs.length;

		if (count == 0)
			return;

		boolean translate = false;

		// Equal start and end deltas mean the rectangle moved without resizing. Each object is
		// then moved directly, and the stored fractions are neither used nor updated.
		if (Math.abs(x1 - x2) < 0.001 && Math.abs(y1 - y2) < 0.001)
		{
			translate = true;
		}

		if (translate)
		{
			for (int i = count - 1; i >= 0; i--)
			{
				objs[i].moveByValue(x1, y1, x2, y2, 2);
			}

			return;
		}
		
		//没初始化过
		if (startX == null || startX.length != count)
		{
			if (gSheet != null)
				gSheet.resetLockParam();
			else
			// 根据组对象的大小，初始化每个子对象的位置及大小（相对组对象的比例）
				computeOffsets(gRect.getX(), gRect.getY(),
						gRect.getWidth(), gRect.getHeight(), objs);
		}

		for (int i = 0; i < count; i++)
		{
			// With ignoreNodes set, objects of node type 0 are skipped. moveObject receives mode 2
			// whatever mode was passed in.
			if (!ignoreNodes || objs[i].getNodeType() != 0)
				moveObject(gRect, objs[i], x1, y1, x2, y2, 2, i, absolute);//要与是否忽略节点结合起来看
		}
	}
	
	/* 
	 * 移动组对象中的子对象
	 */
	public void moveObjectsToRect(ISolidObject gSheet, Rectangle2D gRect,
			Rectangle2D toRect, ISolidObject[] objs, int mode,
			boolean absolute)
	{
		// x1, y1 is the move of the top-left corner and x2, y2 is the move of the bottom-right.
		// For example, (0,0,100,50) to (10,0,120,50) gives x1 = 10, x2 = 30, y1 = 0 and y2 = 0.
		double x1 = toRect.getX() - gRect.getX();
		double y1 = toRect.getY() - gRect.getY();
		double x2 = toRect.getX() + toRect.getWidth() - (gRect.getX() + gRect.getWidth());
		double y2 = toRect.getY() + toRect.getHeight() - (gRect.getY() + gRect.getHeight());
		moveObjectsInRect(gSheet, gRect, objs, (float)x1, (float)y1, 
				(float)x2, (float)y2, mode, absolute);
	}


	/**
	 * The new group width is the old width plus (x2 - x1), and each corner is groupX + x1 +
	 * fraction * new width. For example, with width 200, x1 = -10, x2 = 30, groupX 100 and
	 * fraction 0.25, the width becomes 240 and the corner 150.
	 */
	private void moveObject(Rectangle2D bounds, ISolidObject obj,
			double x1, double y1, double x2, double y2, int mode, int i,
			boolean absolute)
	{
		// leftOffset：组对象的bounds.x
		double leftOffset = bounds.getX();
		// topOffset : 组对象的bounds.y
		double topOffset = bounds.getY();
		// gWidth : 组对象的bounds.width
		double gWidth = bounds.getWidth();
		// 组对象变化后的宽度
		double offsetWidth = gWidth + (x2 - x1);
		// 组对象的bounds.height
		double gHeight = bounds.getHeight();
		// 组对象变化后的高度
		double offsetHeight = gHeight + (y2 - y1);
		
		// 相对比例（子对象大小变动后的）线条的起点
		double x1R = leftOffset + x1 + startX[i] * offsetWidth;
		double y1R = topOffset + y1 + startY[i] * offsetHeight;
		
		// 相对比例（子对象大小变动后的）线条的端点
		double x2R = leftOffset + x1 + endX[i] * offsetWidth;
		double y2R = topOffset + y1 + endY[i] * offsetHeight;

		// 旋转角
		double rotateAngle = obj.getViewRotateAngle();
		
		// A cell-positioned object outside any group, in a non-absolute move, is only translated.
		// The delta runs from the minimum corner of its current box to the minimum corner of its
		// new box, so its size is kept.
		if(obj.getCellPosition() != 0 && obj.getGroup() == null && !absolute){
			startPoint.setLocation(obj.getX(), obj.getY());
			endPoint.setLocation(obj.getX2(), obj.getY2());
			// 旋转的对象处理
		    if((rotateAngle >= 45 && rotateAngle <= 135) || (rotateAngle >= 225 && rotateAngle <= 315))
			{      
		    	int angle = 1;
		    	if(rotateAngle >= 225 && rotateAngle <= 315){
		    		angle = -1;
		    	}
		    	Point2D.Float point = new Point2D.Float((obj.getX() + obj.getX2()) / 2, (obj.getY() + obj.getY2()) / 2);
		    	Point2D point1 = ShapeUtils.rotatePoint(point, startPoint, 90 * angle);
		    	startPoint.setLocation(point1.getX(), point1.getY());
		    	Point2D point2 =ShapeUtils.rotatePoint(point, endPoint, 90 * angle);
		    	endPoint.setLocation(point2.getX(), point2.getY());
		    }
			
		    float minX = (float) ((x1R < x2R ? x1R : x2R) - (startPoint.getX() < endPoint.getX() ? startPoint.getX() : endPoint.getX()));
			float minY = (float) ((float) (y1R < y2R ? y1R : y2R) - (startPoint.getY() < endPoint.getY() ? startPoint.getY() : endPoint.getY()));
			obj.moveByValue(minX, minY, minX, minY, mode);
		}
		else{
			startPoint.setLocation(x1R, y1R);
			endPoint.setLocation(x2R, y2R);
		
			// Here the corners turn with the opposite sign to computeOffsets, undoing the turn
			// applied there. Each corner is then moved by its difference from the object's current
			// X, Y and X2, Y2, so the object is resized as well as moved.
			if((rotateAngle >= 45 && rotateAngle <= 135) || (rotateAngle >= 225 && rotateAngle <= 315))
			{      
				int angle = -1;
		    	if(rotateAngle >= 225 && rotateAngle <= 315){
		    		angle = 1;
		    	}
		    	Point2D.Float point = new Point2D.Float((float) ((x1R + x2R) / 2), (float) ((y1R + y2R) / 2));
		    	Point2D point1 = ShapeUtils.rotatePoint(point, startPoint, 90 *angle);
		    	startPoint.setLocation(point1.getX(), point1.getY());
		    	Point2D point2 =ShapeUtils.rotatePoint(point, endPoint, 90 * angle);
		    	endPoint.setLocation(point2.getX(), point2.getY());
		    }
			
			obj.moveByValue((float) (startPoint.getX() - obj.getX()),(float) (startPoint.getY() - obj.getY()),
					(float) (endPoint.getX() - obj.getX2()),(float) (endPoint.getY() - obj.getY2()), mode);
			
			// Marks the object's points as changed. For shape types that pass checkShapeTypeFlags,
			// the preset shape's state is set to 2.
			obj.setPointIsChanged(true);
			if(ShapeUtil.checkShapeTypeFlags(obj.getShapeType(), false, false))
				((PresetShape)obj.getShapeByPointer()).setState(2);
		}
	}

	@Override
	public Object clone()
	{
		ShapeMover mover = null;
		try
		{
			// super.clone would share the scratch points and fraction arrays, so the copy gets new
			// points and its own array copies.
			mover = (ShapeMover) super.clone();
			mover.startPoint = new Point2D.Float(0, 0);
			mover.endPoint = new Point2D.Float(0, 0);
			mover.startX = (startX != null) ? (double[]) startX.clone() : null;
			mover.startY = (startY != null) ? (double[]) startY.clone() : null;
			mover.endX = (endX != null) ? (double[]) endX.clone() : null;
			mover.endY = (endY != null) ? (double[]) endY.clone() : null;
		}
		catch (Exception e)
		{
		}

		return mover;
	}

	public final boolean isSizeMatching(ISolidObject[] objs)
	{
		// Only counts are compared, not whether the fractions were computed for these same
		// objects.
		if (objs != null && startX != null && objs.length == startX.length)
		{
			return true;
		}
		return false;
	}

	public void setIgnoreNodes(boolean value)
	{
		ignoreNodes = value;
	}
}
