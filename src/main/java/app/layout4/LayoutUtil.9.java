package app.layout4;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.ActionContext;
import app.shape.connector.PresetShape;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.jalsalio.data.JalsaLioData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class LayoutUtil implements ShapeSelectionHandler, ActionListener
{
    private ShapeAnimationTimer animator;
    private static ArrayList collectedList;
	private static int[] cachedIndices;
	
    /**
     * 按比例偏移形状，并将其限制在给定区域内
     */
    public static void fitShapeInFrame(ISolidObject object, float pageWidth, float pageHeight, float x, float y, float width, float height, boolean multiShape)
    {
    	if(object == null)
    		return;
    	
		float lastX = object.getX();
		float lastY = object.getY();
		float lastWidth = object.getWidth();
		float lastHeight = object.getHeight();
		
		// Adding 360 before the modulo maps negative base rotations into [0, 360), e.g. -90
		// becomes 270.
		float lastroate = (((ShapeObject) object).getBaseRotation() + 360) % 360;
		if(lastroate == 90 || lastroate == 270)
		{
			// At 90 or 270 degrees the visible box is the unrotated one with width and height
			// swapped around the same center. E.g. x=0, w=100, h=40 gives x=30, w=40, h=100.
			lastX = lastX + (lastWidth / 2) - (lastHeight / 2);
			lastY = lastY + (lastHeight / 2) - (lastWidth / 2);
			float temp = lastWidth;
			lastWidth = lastHeight;
			lastHeight = temp;
		}
		
    	// 按水平、竖直的偏量，进行移动，且受限于页面
		float translateX = getTranslateX(object);
		float translateY = getTranslateY(object);
		
		JalsaLioShape jalsaLio = JalsaLioUtil.getJalsaLioRoot(object);
		if (jalsaLio != null && jalsaLio.getJalsaLio_Type() == 14)
		{
			// 该类子形状的偏移量与其领导形状保持一致
			if (object.getJalsaLio_NodeType() == 4)
			{
				ISolidObject leader = object.getLeaderObject();
				// A leader that is the JalsaLio root itself is ignored, and the shape keeps its
				// own offset.
				if (leader != jalsaLio)
				{
					translateX = getTranslateX(leader);
					translateY = getTranslateY(leader);
				}
			}
		}
		// The offsets are fractions of the page, so they are scaled here to page units.
		translateX *= pageWidth;
		translateY *= pageHeight;
		// A leftward move may not carry the left edge past x. A shape already left of x is not
		// pushed right.
		if(translateX < 0)
		{
			if(lastX + translateX < x)
			{
				translateX = x - lastX;
				if(translateX > 0)
				{ 
					translateX = 0;
				}
			} 
		}
		else
		{
			// A rightward move may not carry the right edge past x + width. A shape already beyond
			// it is not pulled back.
			if(lastX + translateX + lastWidth > x + width)
			{
				translateX = x + width - lastX - lastWidth;
				if(translateX < 0)
				{
					translateX = 0;
				}
			} 
		}
		float expectedX = lastX + translateX;
		
		float bound_x = 0;
		
		// turnangle is the rotation beyond the base rotation, kept in [0, 360) so that one branch
		// below matches.
		float turnangle = (object.getRotateAngle() - lastroate + 360) % 360;
		// bound_x is half the gap between the frame height and the rotated shape's vertical
		// extent. At 0 degrees it is (height - lastHeight) / 2.
		if(turnangle >= 0 && turnangle < 90)
			bound_x = (float)((height - (lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) + lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		else if(turnangle >= 90 && turnangle < 180)
			bound_x = (float)((height - (-lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) + lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		else if(turnangle >= 180 && turnangle < 270)
			bound_x = (float)((height - (-lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) - lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		else if(turnangle >= 270 && turnangle < 360)
			bound_x = (float)((height - (lastHeight * Math.cos((turnangle / 180.0F) * Math.PI) - lastWidth * Math.sin((turnangle / 180.0F) * Math.PI))) / 2.0);
		// The vertical move is clamped against bound_x with one unit of slack.
		if(translateY < 0)
		{
			if(Math.abs(translateY) > Math.abs(bound_x) + (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1)
			{
				translateY = -(Math.abs(bound_x) + (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1);
			}
		}
		else
		{
			if(Math.abs(translateY) > Math.abs(bound_x) - (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1)
			{
				translateY = Math.abs(bound_x) - (lastY - (height - 2 * bound_x - lastHeight) / 2 + (height - 2 * bound_x) / 2 - y - height / 2) + 1;
			}
		}
		float expectedY = lastY + translateY;

		//如果形状是旋转过叫形状，需要将外框矩形的定位点变换为形状内矩形的定位点
		if(lastroate == 90 || lastroate == 270)
		{
			expectedX = expectedX + (lastWidth / 2) - (lastHeight / 2);
			expectedY = expectedY + (lastHeight / 2) - (lastWidth / 2);
			object.setBoundsByLayout(expectedX, expectedY, lastHeight, lastWidth);
		}
		else
			object.setBoundsByLayout(expectedX, expectedY, lastWidth, lastHeight);
		if(multiShape)
		{
			ISolidObject[] objs = object.getAssistObjects();
			if(objs != null && objs.length > 0 )
			{
				for(ISolidObject obj : objs)
					fitToScaledSize(obj, x, y, width, height, multiShape);
			}
			objs = object.getEmployeeObjects();
			if(objs != null && objs.length > 0)
			{
				for(ISolidObject obj: objs)
					fitToScaledSize(obj, x, y, width, height, multiShape);
			}
		}
    }
    
    private void assignChildLevels(ISolidObject shape)
    {
    	ISolidObject[] children = shape == null ? null : shape.getDirectChild();
    	if (children != null)
		{
    		// 按 JalsaLio 类型确定子形状的连接级别
    		int level = 1;
    		// Types 34, 88 and 89 give level 2 and type 90 gives level 3. All other types give
    		// level 1.
    		int type = shape.getJalsaLio_Type();
    		if (type == 34)
    		{
    			level = 2;
    		}
    		else if (type == 90)
    		{
    			level = 3;
    		}
        	else if (type == 88 || type == 89)
        	{
        		level = 2;
        	}
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] == null)
				{
					continue;
				}
				else if (ShapeUtil.isBitmapShape(children[i]))
				{
					continue;
				}
				PresetShape p = (PresetShape)children[i].getShapeByPointer();
				if (p != null) 
					p.connectorType = level;
			}
		}
    }

    /** {@inheritDoc} */
    @Override
    public void reset()
    {
    }


    @Override
    public void actionPerformed(ActionEvent event)
    {
    	// Layout runs only once the animator is paused. The animator is stopped and released after
    	// every event it sends.
    	if (event.getSource() == animator)
		{
    		if (animator.isPaused())
    		{
        		layoutJalsaLio(animator.shape, animator.mediator, animator.isBusy());
        		IShapeMediator mediator = animator.mediator;
    	        if (mediator != null && mediator.getEditObject() != null)
    	        {
                    ISolidObject obj = mediator.getEditObject();
                    
                    Object data = obj.getDataByPointer();
                    if (data != null && (data instanceof JalsaLioData))
                    {
                        JalsaLioData sd = (JalsaLioData)data;
                        ActionContext actContext = sd.getActionContext();
                        if (actContext != null)
                        {
                        	actContext.getController().refresh();
                        }
                    }
    	        }
    		}
    		animator.stop();
    		animator.release();
		}
    }

}
