package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * 员工布局 (职员布局使用定宽或者定高进行线性布局)
 */
public class OrgChartLayout2
{
	/**
	 * 员工树 layoutEmployeeTree
	 *
	 * @param groupObj
	 * @param sm
	 */
	public static void layoutEmployeeTree(final ISolidObject groupObj, final IShapeMediator sm)
	{
		ISolidObject[] kids = groupObj.getEmployeeObjects();
		if (kids == null || kids.length == 0 || kids[0] == null)
			return;
		
		final int kidcount = kids.length;
		
		final float gx = groupObj.getX();
		final float gy = groupObj.getY();
		final float gw = groupObj.getWidth();
		final float gh = groupObj.getHeight();

		// Holds one (width, height) pair per employee. Entries 2i and 2i+1 belong to kids[i]. The
		// tree loop later reuses entries 0 and 1 for the connector sizes.
		final float[] objSizes = new float[kidcount * 2];	// 用于线性布局计算

		float px, py;
		for (int i = 0; i < kidcount; i++)
		{
			final ISolidObject childObj = kids[i];
			px = getShapeX(childObj);
			py = getShapeY(childObj);
			// The first and last employee keep their raw shape size. Only the middle ones are
			// padded.
			if (i == 0 || i == kidcount - 1)  
			{
				objSizes[2 * i] = px;
				objSizes[2 * i + 1] = py;
			}
			else
			{
				// Middle employees are scaled to 0.667 of their shape size and centred in a unit
				// box. The content extent is that box widened to cover the shape, so the size
				// handed to the linear layout is at least 1. For example, px = 0.9 gives shapeLeft
				// of about 0.2 and shapeRight of about 0.8, so the size is 1.
				float shapeLeft = 0.5f - px * 0.667f / 2f;
				float shapeRight = 0.5f + px * 0.667f / 2f;
				float contentLeft = Math.min(0f, shapeLeft);
				float contentRight = Math.max(1f, shapeRight);
				objSizes[2 * i] = contentRight - contentLeft;

				float shapeTop = 0.5f - py * 0.667f / 2f;
				float shapeBottom = 0.5f + py * 0.667f / 2f;
				float contentTop = Math.min(0f, shapeTop);
				float contentBottom = Math.max(1f, shapeBottom);
				objSizes[2 * i + 1] = contentBottom - contentTop;
			}
		}

		// 线性 布局
		float tempHeight = 0.35f;
		applyLayoutParams(groupObj, 1.0f, 0.5f, 0.35f, 0.0f, 
				1, objSizes, null, 0, -1, groupObj.isLayoutFromLeftToRight() ? 0 : 1, 1, 0.0f,
				0);
		
		for (int i = 0; i < kidcount; i++)
		{
			final ISolidObject childObj = kids[i];
			
			if (i == 0 || i == kidcount - 1)
			{	
				layoutObjectBounds(childObj, gx, gy, gw, gh, false);
			}
			else
			{
				// Recomputes the same box that the sizing loop used, so the placement inverts that
				// padding.
				float px2 = getShapeX(childObj);
				float py2 = getShapeY(childObj);
				float shapeLeft = 0.5f - px2 * 0.667f / 2f;
				float shapeRight = 0.5f + px2 * 0.667f / 2f;
				float contentLeft = Math.min(0f, shapeLeft);
				float contentRight = Math.max(1f, shapeRight);

				float shapeTop = 0.5f - py2 * 0.667f / 2f;
				float shapeBottom = 0.5f + py2 * 0.667f / 2f;
				float contentTop = Math.min(0f, shapeTop);
				float contentBottom = Math.max(1f, shapeBottom);

				float ox = childObj.getX();
				float oy = childObj.getY();
				float ow = childObj.getWidth();
				float oh = childObj.getHeight();

				childObj.setBoundsByLayout(ox + ow * (shapeLeft - contentLeft)
						/ (contentRight - contentLeft), 
						oy + oh * (shapeTop - contentTop)
						/ (contentBottom - contentTop), ow
						* (shapeRight - shapeLeft)
						/ (contentRight - contentLeft), oh
						* (shapeBottom - shapeTop)
						/ (contentBottom - contentTop));

				layoutObjectBounds(childObj, gx, gy, gw, gh, false);
			}
			
			setObjectRotation(childObj, 0.0f);
			((ShapeObject)childObj).setTextScale(0.0f);
			childObj.setHide(0);
			childObj.setDrawSelectFlag(true);

			childObj.resetContentSize(sm);
		}
		
		// 最原始的线性调整过来的大小
		final float startWidth = kids[0].getWidth() / getShapeX(kids[0]);
		
		float tempScale2;
		float ratio1 = 0.25f;
		float ratio2 = 0.22f;
		
		for (int i = 0; i < kidcount; i++)
		{
			// The first and second-to-last slots use the smaller ratios 0.25 and 0.22. All other
			// slots use 0.322 and 0.307.
			if (i == 0 || i == kidcount - 2)
			{
				tempScale2 = 0.25f;
				ratio1 = tempScale2;
				ratio2 = 0.22f;
			}
			else
			{
				tempScale2 = 0.322f;
				ratio1 = tempScale2;
				ratio2 = 0.307f;
			}
			
			ISolidObject childObj = kids[i];
			
			final ISolidObject[] grandKids = childObj.getEmployeeObjects();
			if (grandKids != null && grandKids.length > 0)
			{
				final ISolidObject grandKidObj = grandKids[0];
				ISolidObject objFarLeft = childObj;
				// A connector is placed between this employee and the next one. The last employee
				// has no right neighbour, so its connector is collapsed and hidden instead.
				ISolidObject objFarRight = (i < kidcount - 1) ? kids[i+1] : null;
				if (objFarRight != null)
				{
					// The connector's X and Y shape sizes are stored swapped because the connector
					// is turned 90 degrees right after it is laid out.
					objSizes[1] = getShapeX(grandKidObj);
					objSizes[0] = getShapeY(grandKidObj);

					layoutConnected(groupObj, grandKidObj, objFarLeft, objFarRight,
							objSizes,
							null,
							startWidth, tempHeight, 1.0f, tempScale2, ratio2, false);
					
					setObjectRotation(grandKidObj, grandKidObj.getRotateAngle() + 90f);
					
					float centerX = grandKidObj.getX() + grandKidObj.getWidth() / 2.0f;
					float centerY = grandKidObj.getY() + grandKidObj.getHeight() / 2.0f;
					
					// Rebuilds the box around the connector's centre at its rotated size. The
					// height uses only 0.78 of the gap.
					float layoutGap = startWidth * tempHeight;
					
					float gridW = layoutGap * getShapeY(grandKidObj);
					float gridH = 0.78f * layoutGap * getShapeX(grandKidObj);
					float ox2 = centerX - gridW / 2.0f;
					float oy2 = centerY - gridH / 2.0f;
					grandKidObj.setBoundsByLayout(ox2, oy2, gridW, gridH);
					
					layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
					
					grandKidObj.setHide(0);
					grandKidObj.setDrawSelectFlag(true);
				}
				else
				{
					grandKidObj.setBoundsByLayout(0.0f, 0.0f, 0.0f, 0.0f);
					grandKidObj.setHide(1);
					grandKidObj.setDrawSelectFlag(false);
				}
			}
		}
	}

	/**
	 * 员工链 layoutEmployeeChain
	 *
	 * @param groupObj
	 * @param srcSM
	 */
	public static void layoutEmployeeChain(final ISolidObject groupObj, final IShapeMediator srcSM)
	{
		final ISolidObject[] kids = groupObj.getEmployeeObjects();
		if (kids == null || kids.length == 0 || kids[0] == null)
			return;
		
		final float gx = groupObj.getX();
		final float gy = groupObj.getY();
		final float gw = groupObj.getWidth();
		final float gh = groupObj.getHeight();
		
		final int compCount = kids.length;
		// Employees and connectors alternate in this array, so n employees give 2n - 1 objects.
		// Employee i sits at 2i and its connector at 2i + 1.
		final int objCount = compCount * 2 - 1;
		final ISolidObject[] objects = new ISolidObject[objCount];
		// Each employee and its connector take 4 consecutive size entries, so employee i starts at
		// 4i.
		final float[] objSizes = new float[objCount * 2];

		float px, py;
		for (int i = 0; i < compCount; i++)
		{
			objects[2 * i] = kids[i]; // 职员
			
			px = getShapeX(kids[i]);
			py = getShapeY(kids[i]);
			objSizes[4 * i] = px;
			objSizes[4 * i + 1] = py;
			 
			final ISolidObject[] grandKids = kids[i].getEmployeeObjects();
			if (grandKids != null && grandKids.length > 0)
			{
				// Only employees before the last one get a connector. It is scaled to 0.58 of its
				// shape size.
				if (i != compCount - 1) // 连接线
				{
					px = getShapeX(grandKids[0]);
					py = getShapeY(grandKids[0]);
					// If an employee has no grandchild, objects[2i+1] stays null and the loop
					// below will dereference it.
					objects[2 * i + 1] = grandKids[0];
					objSizes[4 * i + 2] = 0.58f * px;
					objSizes[4 * i + 3] = 0.58f * py;
				}
				else // 最后一个不需要连接线
				{
					if (grandKids[0] != null)
					{
						// The unused connector is collapsed to a zero-size point at the group
						// centre and hidden.
						grandKids[0].setBoundsByLayout(gx + gw / 2.0f, gy + gh / 2.0f,
								0, 0);
						grandKids[0].setHide(1);
						grandKids[0].setDrawSelectFlag(false);
					}
				}
			}
		}
		
		// 线性 布局
		layoutLinear(objects, gx, gy, gw, gh, 
				1.0f, 0.081199996f, 0.0f, objSizes, null, 
				groupObj.isLayoutFromLeftToRight() ? 0 : 1, 1, 
				Math.min(gw, gh));

		for (int i = 0; i < objCount; i++)
		{
			ISolidObject obj = objects[i];
			setObjectRotation(obj, 0.0f);
			((ShapeObject)obj).setTextScale(0.0f);
			// Odd slots are connectors. The last connector takes type 704 and the others take 700,
			// unless the shape type was already changed.
			if(i % 2 == 1)
			{
				IBaseShape shape = obj.getShapeByPointer();
				if(i == objCount -2)
				{
					if (!obj.isChangeShapeTypeSM() && shape != null && shape.getType() != 704)
					{
						obj.changeType(704);
						obj.setShapeTypeSM(704);
					}
				}
				else
				{
					if (!obj.isChangeShapeTypeSM() && shape != null && shape.getType() != 700)
					{
						obj.changeType(700);
						obj.setShapeTypeSM(700);
					}
				}
			}
			obj.setHide(0);
			obj.setDrawSelectFlag(true);
			layoutObjectBounds(obj, gx, gy, gw, gh, false);
			obj.resetContentSize(srcSM);
		}
	}

	/**
	 * 职员组 layoutEmployeeGroups
	 *
	 * @param groupObj
	 * @param srcSM
	 */
	public static void layoutEmployeeGroups(final ISolidObject groupObj, final IShapeMediator srcSM)
	{
		final ISolidObject[] kids = groupObj.getEmployeeObjects();
		if (kids == null || kids.length == 0 || kids[0] == null)
			return;
		
		final float gx = groupObj.getX();
		final float gy = groupObj.getY();
		final float gw = groupObj.getWidth();
		final float gh = groupObj.getHeight();
		
		final int kidcount = kids.length;

		// A single employee is centred in the group, and its size is fitted to the shorter side.
		if (kidcount == 1)
		{
			final ISolidObject leaderObj = kids[0];
			final float shapeW = getShapeX(leaderObj);
			final float shapeH = getShapeY(leaderObj);
			final float rectW;
			final float rectH;
			
			if (gw < gh)
			{
				rectW = gw;
				rectH = rectW * shapeH;
			}
			else
			{
				// When the group is wider than it is tall, a short shape (shapeH < 1) gets the
				// full width only if the resulting height still fits.
				if (shapeH < 1)
				{
					if (gw * shapeH < gh)
					{
						rectW = gw;
					}
					else
						rectW = gh;
				}
				else
					rectW =  gh;
				
				rectH = rectW * shapeH;
			}
			
			// Both bounds are clamped so the employee never overflows the group box.
			float leaderBoundW = rectW * shapeW;
			if (leaderBoundW > gw)
				leaderBoundW = gw;
			float leaderBoundH;
			if (rectH > gh)
				leaderBoundH = gh;
			else
				leaderBoundH = rectH;

			leaderObj.setBoundsByLayout(gx + gw / 2.0f - leaderBoundW / 2.0f, gy
					+ gh / 2.0f - leaderBoundH / 2.0f, leaderBoundW, leaderBoundH);

			setObjectRotation(leaderObj, 0.0f);
			((ShapeObject)leaderObj).setTextScale(0.0f);
			leaderObj.setHide(0);
			leaderObj.setDrawSelectFlag(true);

			layoutObjectBounds(leaderObj, gx, gy, gw, gh, false);
			leaderObj.resetContentSize(srcSM);

			final ISolidObject[] leaderGrandKids = leaderObj.getEmployeeObjects();
			if (leaderGrandKids != null && leaderGrandKids.length != 0)
			{
				// With only one employee there is no connector, so the one it owns is hidden.
				leaderGrandKids[0].setBoundsByLayout(0, 0, 0, 0);
				leaderGrandKids[0].setHide(1);
				leaderGrandKids[0].setDrawSelectFlag(false);
			}
		}
		else if (kidcount == 2)
		{
			final float[] objSizes = new float[] {
					getShapeX(kids[0]), getShapeY(kids[0]),
					getShapeX(kids[1]), getShapeY(kids[1])
			};
			
			layoutLinear(
					kids, gx, gy, gw, gh,
					1.0f, 0.6f, 0.0f, objSizes, null, 
					groupObj.isLayoutFromLeftToRight() ? 0 : 1, 1, 
					-1.0f);
			
			for (int i = 0; i < kidcount; i++)
			{
				ISolidObject obj = kids[i];
				setObjectRotation(obj, 0.0f);
				((ShapeObject)obj).setTextScale(0.0f);
				obj.setHide(0);
				obj.setDrawSelectFlag(true);
				layoutObjectBounds(obj, gx, gy, gw, gh, false);
				obj.resetContentSize(srcSM);
			}
			
			final ISolidObject[] grandKids0 = kids[0].getEmployeeObjects();
			if (grandKids0 != null && grandKids0.length > 0)
			{
				// Layout units per shape unit for the first employee. This is read before objSizes
				// is overwritten with the connector size.
				final float resize0 = kids[0].getWidth() / objSizes[0];
				final float ratio1 = 0.25f;
				final float ratio2 = 0.22f;
				final ISolidObject grandKidObj = grandKids0[0];
				final ISolidObject objFarLeft = kids[0];
				final ISolidObject objFarRight = kids[1];
				
				objSizes[0] = getShapeX(grandKidObj);
				objSizes[1] = getShapeY(grandKidObj);

				layoutConnected(groupObj, grandKidObj, objFarLeft, objFarRight,
						objSizes,
						null, 
						resize0, 
						0.6f,
						0.62f,
						ratio1, 
						ratio2,
						false);
				// The connector points right for a left-to-right layout and is turned 180 degrees
				// otherwise.
				setObjectRotation(grandKidObj, groupObj
						.isLayoutFromLeftToRight() ? 0 : 180);
				
				float angle = grandKidObj.getRotateAngle();
				// The angle is normalised to [0, 360) so the quadrant checks below cover every
				// rotation.
				if (angle < 0)
					angle = angle + 360f;
				if (angle >= 0 && angle < 45) // ABS(angle) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				else if (angle >= 45 && angle < 135) // ABS(angle - 90) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(-90.0f);
				}
				else if (angle >= 135 && angle < 225) // ABS(angle - 180) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(180.0f);
				}
				else if (angle >= 225 && angle < 315) // ABS(angle - 270) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(90.0f);
				}
				else
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				
				final IBaseShape shape = grandKidObj.getShapeByPointer();
				if (!grandKidObj.isChangeShapeTypeSM() && shape != null && shape.getType() != 13)
				{
					grandKidObj.changeType(13);
					grandKidObj.setShapeTypeSM(13);
				}
				grandKidObj.setHide(0);
				grandKidObj.setDrawSelectFlag(true);

				layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
				grandKidObj.resetContentSize(srcSM);
			}
			
			final ISolidObject[] grandKids1 = kids[1].getEmployeeObjects();
			if (grandKids1 != null && grandKids1.length > 0)
			{
				final ISolidObject grandKidObj = grandKids1[0];
				grandKidObj.setBoundsByLayout(0, 0, 0, 0);
				grandKidObj.setHide(1);
				grandKidObj.setDrawSelectFlag(false);
			}
		}
		else
		{
			// For three or more employees, kids[0..n-2] are stacked vertically with connectors
			// between them, and the last kid sits beside the stack.
			final boolean layoutFromLeftToRight = groupObj.isLayoutFromLeftToRight();
			float allHeight = 0;
			float allWidth = 0;
			float objWidths = 0;
			float objCenterX = 0;
			float leftmostX = Float.MAX_VALUE;
			// Float.MIN_VALUE is the smallest positive float, not the most negative one. That is
			// harmless only because 0.5 + w/2 is positive for a non-negative w.
			float rightmostX = Float.MIN_VALUE;

			float px, py;
			for (int i = 0; i < kidcount - 1; i++)
			{
				ISolidObject kid = kids[i];
				
				py = getShapeY(kid);
				allHeight = allHeight + py;

				px = getShapeX(kid);
				objWidths = px;
				leftmostX = Math.min(0.5f - objWidths / 2f, leftmostX);
				rightmostX = Math.max(0.5f + objWidths / 2f, rightmostX);

				if (i != kidcount - 2)
				{
					// Without a connector, a default size of 1 is still reserved so the spacing
					// stays the same.
					float kidlayoutGap = 1f;
					objWidths = 1f;

					final ISolidObject[] grandKids = kid.getEmployeeObjects();
					if (grandKids != null && grandKids.length > 0)
					{
						// 第一个连接线
						ISolidObject grandKidObj = grandKids[0];
						
						py = getShapeY(grandKidObj);
						px = getShapeX(grandKidObj);
						kidlayoutGap = py;
						objWidths = px;
					}
					
					// Each gap adds 0.58 times the connector height plus 0.28 of padding, which is
					// 0.14 above and 0.14 below.
					allHeight = allHeight + 0.58f * (kidlayoutGap + 0.28f);
					
					leftmostX = Math.min(0.5f - 0.58f * objWidths / 2f, leftmostX);
					rightmostX = Math.max(0.5f + 0.58f * objWidths / 2f, rightmostX);
				}
			}

			// Adds 0.6 of horizontal spacing between the stack and the side employee.
			float structWidth = rightmostX - leftmostX + 0.6f;

			final ISolidObject kid0 = kids[kidcount - 1];

			py = getShapeY(kid0);
			// The side employee is drawn at twice its shape size, so the total height is at least
			// that.
			if (allHeight < 2 * py)
				allHeight = 2 * py;

			allWidth = structWidth + 2 * getShapeX(kid0);

			// A single scale fits both dimensions. The leftover space is split evenly to centre
			// the drawing.
			float gz = Math.min(gh / allHeight, gw / allWidth);

			float freeW = gw - gz * allWidth;
			float freeH = gh - gz * allHeight;

			float startX = layoutFromLeftToRight ? (gx + freeW / 2.0f)
					: (gx + gw - freeW / 2.0f - (rightmostX - leftmostX)* gz);
			float currentY = gy + freeH / 2.0f;
			// 职员之间的连接线单独处理

			for (int i = 0; i < kidcount - 1; i++)
			{
				ISolidObject kid = kids[i];

				float boundX1 = gz * getShapeX(kid);
				float boundX = startX + (rightmostX - leftmostX) / 2f * gz
						- boundX1 / 2.0f;
				float boundy = gz * getShapeY(kid);
				
				kid.setBoundsByLayout(boundX, currentY, boundX1, boundy);
				
				currentY = currentY + boundy;

				if (i != kidcount - 2)
				{
					final ISolidObject[] grandKids = kid.getEmployeeObjects();
					if (grandKids != null && grandKids.length > 0)
					{
						// 第一个连接线
						ISolidObject grandKidObj = grandKids[0];
						
						px = getShapeX(grandKidObj);
						boundX1 = gz * 0.58f * px ;
						boundX = startX + (rightmostX - leftmostX) / 2f * gz
								- boundX1 / 2.0f;
						py = getShapeY(grandKidObj);
						boundy = gz * 0.58f * py;
						
						grandKidObj.setBoundsByLayout(boundX,
								currentY + gz * 0.14f, boundX1,
								boundy);
						
						// Advances the cursor by the connector plus the 0.14 padding on both
						// sides, so it stays in step with the height sum.
						currentY += gz * 0.58f * 0.14f * 2.0f + boundy;
					}
					else
					{
						// Uses the same 0.58 * (1 + 0.28) advance that the height sum reserved for
						// a missing connector.
						currentY += gz * 0.58f * 1.28f;
					}
				}
			}
			
			float lastX, lastY;
			
			// Left to right, the side employee goes after the stack and the 0.6 gap. Otherwise it
			// goes at the left edge of the free space.
			lastX = layoutFromLeftToRight ? (startX
					+ (rightmostX - leftmostX) * gz +0.6f * gz)
					: (gx + freeW / 2f);
			lastY = gy + freeH / 2f;

			float shapeH = gz * 2.0f * getShapeY(kid0);
			
			// The side employee is vertically centred against the full stack height.
			kid0.setBoundsByLayout(lastX, lastY + (gz * allHeight - shapeH) / 2.0f,
					gz * 2.0f * getShapeX(kid0), shapeH);

			// These track the union of the stack's actual bounds after clamping. They define the
			// left end of the connector drawn to the side employee.
			float contentLeft = Float.MAX_VALUE;
			float contentRight = Float.MIN_VALUE;
			float contentTop = Float.MAX_VALUE;
			float contentBottom = Float.MIN_VALUE;

			for (int i = 0; i < kidcount - 1; i++)
			{
				ISolidObject kid = kids[i];
				setObjectRotation(kid, 0.0f);
				((ShapeObject)kid).setTextScale(0.0f);
				kid.setHide(0);
				kid.setDrawSelectFlag(true);
				
				layoutObjectBounds(kid, gx, gy, gw, gh, false);
				kid.resetContentSize(srcSM);
				
				float boundx = kid.getX();
				float boundy = kid.getY();
				float boundw = kid.getWidth();
				float boundh = kid.getHeight();
				contentLeft = Math.min(boundx, contentLeft);
				contentRight = Math.max(boundx + boundw, contentRight);
				contentTop = Math.min(boundy, contentTop);
				contentBottom = Math.max(boundy + boundh, contentBottom);

				if (i != kidcount - 2)
				{
					final ISolidObject[] grandKids = kid.getEmployeeObjects();
					if (grandKids != null && grandKids.length > 0)
					{
						ISolidObject grandKidObj = grandKids[0];
						setObjectRotation(grandKidObj, 0.0f);
						((ShapeObject)grandKidObj).setTextScale(0.0f);
						
						final IBaseShape shape = grandKidObj.getShapeByPointer();
						if (!grandKidObj.isChangeShapeTypeSM() && shape != null
								&& shape.getType() != 700)
						{
							grandKidObj.changeType(700);
							grandKidObj.setShapeTypeSM(700);
						}
						grandKidObj.setHide(0);
						grandKidObj.setDrawSelectFlag(true);

						layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
						grandKidObj.resetContentSize(srcSM);
						
						boundx = grandKidObj.getX();
						boundy = grandKidObj.getY();
						boundw = grandKidObj.getWidth();
						boundh = grandKidObj.getHeight();
						contentLeft = Math.min(boundx, contentLeft);
						contentRight = Math.max(boundx + boundw, contentRight);
						contentTop = Math.min(boundy, contentTop);
						contentBottom = Math.max(boundy + boundh, contentBottom);
					}
				}
			}
			
			setObjectRotation(kid0, 0.0f);
			((ShapeObject)kid0).setTextScale(0.0f);
			kid0.setHide(0);
			kid0.setDrawSelectFlag(true);
			layoutObjectBounds(kid0, gx, gy, gw, gh, false);
			kid0.resetContentSize(srcSM);

			// 领导与职员之间的连接线
			final ISolidObject[] kid0GrandKids = kids[kidcount - 2].getEmployeeObjects();
			if (kid0GrandKids != null && kid0GrandKids.length > 0)
			{
				final ISolidObject grandKidObj = kid0GrandKids[0];
				final ISolidObject objFarLeft = kid0;
				
				final float boundx = objFarLeft.getX();
				final float boundy = objFarLeft.getY();
				final float boundw = objFarLeft.getWidth();
				final float boundh = objFarLeft.getHeight();
				
				layoutTwoObjects(groupObj, grandKidObj, 
						contentLeft, contentTop, contentRight - contentLeft, contentBottom - contentTop, 
						boundx, boundy, boundw, boundh, 
						new float[] { getShapeX(grandKidObj), getShapeY(grandKidObj) }, null, 
						gz, 0.6f, 0.62f, 0.25f, 0.22f, 
						false);
				
				float angle = grandKidObj.getRotateAngle();
				if (angle < 0)
					angle = angle + 360f;
				if (angle >= 0 && angle < 45) // ABS(angle) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				else if (angle >= 45 && angle < 135) // ABS(angle - 90) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(-90.0f);
				}
				else if (angle >= 135 && angle < 225) // ABS(angle - 180) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(180.0f);
				}
				else if (angle >= 225 && angle < 315) // ABS(angle - 270) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(90.0f);
				}
				else
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				
				IBaseShape shape = grandKidObj.getShapeByPointer();
				if (!grandKidObj.isChangeShapeTypeSM() && shape != null
						&& shape.getType() != 13)
				{
					grandKidObj.changeType(13);
					grandKidObj.setShapeTypeSM(13);
				}
				grandKidObj.setHide(0);
				grandKidObj.setDrawSelectFlag(true);
				
				layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
				grandKidObj.resetContentSize(srcSM);
				
			}
			
			final ISolidObject[] grandKidsk0 = kid0.getEmployeeObjects();
			if (grandKidsk0 != null && grandKidsk0.length > 0)
			{
				final ISolidObject grandKidObj = grandKidsk0[0];
				grandKidObj.setBoundsByLayout(0, 0, 0, 0);
				grandKidObj.setHide(1);
				grandKidObj.setDrawSelectFlag(false);
			}
		}
	}


}
