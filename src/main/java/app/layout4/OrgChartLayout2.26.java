package app.layout4;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Lays out one first-level entry of the org chart: the entry at index 0 becomes the head, up to
 * seven of its children are placed around it, their children are grouped near them, and connectors
 * are drawn from the head to each child and from each child to its own children. All other entries
 * and anything past the seventh child are hidden.
 */
public class OrgChartLayout2
{

	/**
	 * 对于一个一级目录，布局其下属形状及连接线
	 * @param levelShape 布局所在的形状
	 * @param smartObjShape 用于重设内容大小
	 */
	public static void layoutChildren(ISolidObject levelShape, IShapeMediator smartObjShape)
	{
		// Sizes come from levelShape's bounds, and smartObjShape is only passed on to
		// resetContentSize. A null or empty employee list, or a null entry at index 0, makes the
		// method return without hiding or showing anything.
		ISolidObject[] employeeObjects = levelShape.getEmployeeObjects();
		// Only the entry at index 0 is laid out, so without it there is nothing to place.
		// Returning here also leaves the other entries with whatever bounds and visibility they
		// already had.
		if (employeeObjects == null || employeeObjects.length == 0 || employeeObjects[0] == null)
		{
			return;
		}
		
		// Every entry after index 0 is collapsed to zero size, hidden and made unselectable. The
		// same happens to its children and grandchildren and to their connectors, so only the
		// first entry's tree stays on screen. The connectors of these entries themselves are not
		// looked up here.
		for (int i = 1; i < employeeObjects.length; i++)
		{

			if (employeeObjects[i] != null)
			{
				// The order is zero bounds, then hide, then clear the select flag. Each hidden
				// shape in this method goes through the same three calls.
				employeeObjects[i].setBoundsByLayout(0, 0, 0, 0);
				employeeObjects[i].setHide(1);
				employeeObjects[i].setDrawSelectFlag(false);

				ISolidObject[] nextShapes = employeeObjects[i].getEmployeeObjects();
				int nextCount = nextShapes == null ? 0 : nextShapes.length;
				for (int j = 0; j < nextCount; j++)
				{
					if (nextShapes[j] != null)
					{
						nextShapes[j].setBoundsByLayout(0, 0, 0, 0);
						nextShapes[j].setHide(1);
						nextShapes[j].setDrawSelectFlag(false);

						// Connectors are found through levelShape, which is cast to JalsaLioShape.
						// A levelShape of any other type throws ClassCastException here and at
						// every later findConnector call.
						ISolidObject connectionShape = LeaderResolver.findConnector((JalsaLioShape) levelShape, nextShapes[j], false, false);
						if (connectionShape != null)
						{
							connectionShape.setBoundsByLayout(0, 0, 0, 0);
							connectionShape.setHide(1);
							connectionShape.setDrawSelectFlag(false);
						}

						ISolidObject[] nextNextShapes = nextShapes[j].getEmployeeObjects();
						int nextNextCount = nextNextShapes == null ? 0 : nextNextShapes.length;
						for (int k = 0; k < nextNextCount; k++)
						{
							if (nextNextShapes[k] != null)
							{
								nextNextShapes[k].setBoundsByLayout(0, 0, 0, 0);
								nextNextShapes[k].setHide(1);
								nextNextShapes[k].setDrawSelectFlag(false);

								connectionShape = LeaderResolver.findConnector((JalsaLioShape) levelShape, nextNextShapes[k], false, false);
								if (connectionShape != null)
								{
									connectionShape.setBoundsByLayout(0, 0, 0, 0);
									connectionShape.setHide(1);
									connectionShape.setDrawSelectFlag(false);
								}
							}
						}
					}
				}
			}
		}

		// A null or empty child list gives nSubEmployees = 0, which takes the single-head branch
		// further down.
		ISolidObject[] subEmployeeList = employeeObjects[0].getEmployeeObjects();
		int nSubEmployees;
		if (subEmployeeList == null || subEmployeeList.length == 0)
		{
			nSubEmployees = 0;
		}
		else
		{
			nSubEmployees = subEmployeeList.length;
		}

		// At most seven children are laid out, because there is one hand-tuned arrangement for
		// each count from 1 to 7. The extra children are hidden in the next loop.
		if (nSubEmployees > 7)
		{
			nSubEmployees = 7;
		}
		
		// Guarding on nSubEmployees > 0 also guarantees subEmployeeList is non-null before it is
		// indexed.
		if(nSubEmployees > 0)
		{
			// Children from index 7 onward are hidden together with their connectors and their own
			// children's connectors. For example, with 9 children, indices 7 and 8 are hidden.
			for (int i = nSubEmployees; i < subEmployeeList.length; i++)
			{
				if (subEmployeeList[i] != null)
				{
					subEmployeeList[i].setBoundsByLayout(0, 0, 0, 0);
					subEmployeeList[i].setHide(1);
					subEmployeeList[i].setDrawSelectFlag(false);

					ISolidObject connectionShape = LeaderResolver.findConnector((JalsaLioShape) levelShape, subEmployeeList[i], false, false);
					if (connectionShape != null)
					{
						connectionShape.setBoundsByLayout(0, 0, 0, 0);
						connectionShape.setHide(1);
						connectionShape.setDrawSelectFlag(false);
					}

					ISolidObject[] subSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
					int nSubSubEmployees = subSubEmployeeList == null ? 0 : subSubEmployeeList.length;
					for (int j = 0; j < nSubSubEmployees; j++)
					{
						if (subSubEmployeeList[j] != null)
						{
							subSubEmployeeList[j].setBoundsByLayout(0, 0, 0, 0);
							subSubEmployeeList[j].setHide(1);
							subSubEmployeeList[j].setDrawSelectFlag(false);

							connectionShape = LeaderResolver.findConnector((JalsaLioShape) levelShape, subSubEmployeeList[j], false, false);
							if (connectionShape != null)
							{
								connectionShape.setBoundsByLayout(0, 0, 0, 0);
								connectionShape.setHide(1);
								connectionShape.setDrawSelectFlag(false);
							}
						}
					}
				}
			}
		}
		
		// Every position below is measured from the level shape's top-left corner.
		float levelShapeX = levelShape.getX();
		float levelShapeY = levelShape.getY();
		float levelShapeWidth = (float)levelShape.getWidth();
		float levelShapeHeight = (float)levelShape.getHeight();
		// levelLength is the side of the largest square that fits in the level shape. All the
		// fractions below are fractions of this square, which keeps the layouts round whatever the
		// aspect ratio.
		float tempSize = levelShapeWidth;
		if (tempSize > levelShapeHeight)
		{
			tempSize = levelShapeHeight;
		}
		float levelLength = tempSize;
		// These offsets centre that square inside the level shape. For a 600 x 400 shape,
		// levelLength = 400, xOffSet = 100 and yOffSet = 0.
		float xOffSet = (levelShape.getWidth() - levelLength) / 2.0F;
		float yOffSet = (levelShape.getHeight() - levelLength) / 2.0F;

		// These four values collect the bounding box of everything placed. It drives the
		// re-centring step after the layout switch.
		float xStart = Float.MAX_VALUE;
		float yStart = Float.MAX_VALUE;
		float xEnd = Float.MIN_VALUE;
		float yEnd = Float.MIN_VALUE;
		// With no children, only the head is shown. Its size and offset come from
		// getShapeX/getShapeY and getShapeWidth/getShapeHeight scaled by levelLength, clamped to
		// the level shape. The early return skips connectors and re-centring.
		if (nSubEmployees == 0)
		{
			// Rotation and text scale are reset before bounds are set. Every node laid out below
			// follows the same order.
			setObjectRotation(employeeObjects[0], 0.0F);
			((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

			float headXSize = levelLength * getShapeX(employeeObjects[0]);
			float headYSize = levelLength * getShapeY(employeeObjects[0]);

			// Each dimension is capped at the level shape's size so the head can never be larger
			// than its container.
			if (headXSize > levelShapeWidth)
			{
				headXSize = levelShapeWidth;
			}
			if (headYSize > levelShapeHeight)
			{
				headYSize = levelShapeHeight;
			}

			tempSize = levelLength * getShapeWidth(employeeObjects[0]);
			float headAX = levelShapeX + xOffSet + tempSize;
			tempSize = levelLength * getShapeHeight(employeeObjects[0]);
			float headAY = levelShapeY + yOffSet + tempSize;

			// These four checks push the head back inside the level shape. For example, with
			// levelShapeX = 0, width 400, headAX = 350 and headXSize = 100, the right edge 450 is
			// over 400, so headAX becomes 300.
			if (headAX < levelShapeX)
			{
				headAX = levelShapeX;
			}
			if (headAX + headXSize > levelShapeX + levelShapeWidth)
			{
				headAX = levelShapeX + levelShapeWidth - headXSize;
			}
			if (headAY < levelShapeY)
			{
				headAY = levelShapeY;
			}
			if (headAY + headYSize > levelShapeY + levelShapeHeight)
			{
				headAY = levelShapeY + levelShapeHeight - headYSize;
			}

			// This branch returns right after this call, so the head gets its final bounds,
			// visibility and content size here.
			employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
			employeeObjects[0].setHide(0);
			employeeObjects[0].setDrawSelectFlag(true);
			employeeObjects[0].resetContentSize(smartObjShape);
			return;
		}

		// 获取布局类型是否是从左往右排列呢？
		boolean isLeftToRight = levelShape.isLayoutFromLeftToRight();

		// 判断是否二级以及以后还有三级
		boolean hasThreeSubLevel = false;
		// Only the children that will actually be laid out, the first nSubEmployees, are checked
		// for children of their own. Grandchildren under a hidden eighth child do not change the
		// choice of layout.
		for (int i = 0; i < nSubEmployees; i++)
		{
			ISolidObject[] subSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
			if (subSubEmployeeList != null && subSubEmployeeList.length > 0)
			{
				hasThreeSubLevel = true;
				break;
			}
		}

		// With no grandchildren, each count from 1 to 7 uses fixed fractions of levelLength. Each
		// child is 0.2 of the square, and the head is larger.
		if (!hasThreeSubLevel)
		{
			// 1个子节点的表示
			if (nSubEmployees == 1)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);
				// With a single child, the head takes half the square and sits on the leading
				// side, vertically centred.
				float EmployeeWidth = levelLength / 2.0F;
				float EmployeeHeight = EmployeeWidth;

				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
				// The size caps in every branch below only limit width and height. Positions are
				// pulled back inside the level shape later by layoutObjectBounds.
				if (headXSize > levelShapeWidth)
				{
					headXSize = levelShapeWidth;
				}
				if (headYSize > levelShapeHeight)
				{
					headYSize = levelShapeHeight;
				}
				float headAX = levelShapeX + xOffSet;
				// Right-to-left puts the head on the right edge of the square instead of the left.
				if (!isLeftToRight)
				{
					headAX = (levelShapeX + levelShapeWidth) - headXSize - xOffSet;
				}
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				// Every placed node widens this bounding box. Leaving out an update for a node
				// would make the later re-centring off-centre.
				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				// Null child slots are skipped. They leave no gap in the bounding box and get no
				// connector.
				if (subEmployeeList[0] != null)
				{
					setObjectRotation(subEmployeeList[0], 0.0F);
					((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

					// 3350 / 10000 = 0.335 of the square. For levelLength = 400, that is 134.
					EmployeeWidth = levelLength * (3350.0F / 10000.0F);
					EmployeeHeight = EmployeeWidth;

					// The single child sits on the opposite edge from the head. In a left-to-right
					// layout it is flush right inside the square.
					headAX = (levelShapeX + levelShapeWidth) - EmployeeWidth - xOffSet;
					if (!isLeftToRight)
					{
						headAX = levelShapeX + xOffSet;
					}
					headAY = levelShapeY + (levelShapeHeight - EmployeeHeight) / 2.0F;

					headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
					headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}
			}
			else if (nSubEmployees == 2)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				// From two children upward, the head is 0.3 of the square and sits in the middle
				// of the level shape.
				float EmployeeWidth = levelLength * (0.3F);
				float EmployeeHeight = EmployeeWidth;
				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
				if (headXSize > levelShapeWidth)
				{
					headXSize = levelShapeWidth;
				}
				if (headYSize > levelShapeHeight)
				{
					headYSize = levelShapeHeight;
				}

				float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				if (subEmployeeList[0] != null)
				{
					setObjectRotation(subEmployeeList[0], 0.0F);
					((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);
					// 2000 / 10000 = 0.2 of the square. For levelLength = 400, each child is 80
					// units before the getShapeX/getShapeY factors.
					EmployeeWidth = levelLength * (2000.0F / 10000.0F);
					EmployeeHeight = EmployeeWidth;
					headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
					// With two children, the first is at the top of the square and the second at
					// the bottom. Both are centred horizontally.
					headAY = levelShapeY + yOffSet;

					headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
					headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}

					subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}

				if (subEmployeeList[1] != null)
				{
					setObjectRotation(subEmployeeList[1], 0.0F);
					((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

					EmployeeWidth = levelLength * (2000.0F / 10000.0F);
					EmployeeHeight = EmployeeWidth;
					headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
					headAY = (levelShapeY + levelShapeHeight) - EmployeeHeight - yOffSet;

					headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
					headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}
			}
			else
			{
				if (nSubEmployees == 3)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float EmployeeWidth = levelLength * (0.3F);
					float EmployeeHeight = EmployeeWidth;
					float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					// For three children, the head is lowered to 0.4655 of the square. The first
					// child is near the top and the other two share the row at 0.7456.
					float headAY = levelShapeY + yOffSet + levelLength * 0.4655F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					//获得坐标
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					if (subEmployeeList[0] != null)
					{
						setObjectRotation(subEmployeeList[0], 0.0F);
						((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
						headAY = levelShapeY + yOffSet + levelLength * 0.0535F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[1] != null)
					{
						setObjectRotation(subEmployeeList[1], 0.0F);
						((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						// Child 1 goes to the trailing side in a left-to-right layout and to the
						// leading side otherwise. Child 2 takes the opposite side, so the order
						// mirrors.
						headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength - EmployeeWidth : levelShapeX + xOffSet;
						headAY = levelShapeY + yOffSet + levelLength * 0.7456F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[2] != null)
					{
						setObjectRotation(subEmployeeList[2], 0.0F);
						((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength - EmployeeWidth;
						headAY = levelShapeY + yOffSet + levelLength * 0.7456F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
				else if (nSubEmployees == 4)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float EmployeeWidth = levelLength * (0.3F);
					float EmployeeHeight = EmployeeWidth;
					float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;

					}

					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					if (subEmployeeList[0] != null)
					{
						setObjectRotation(subEmployeeList[0], 0.0F);
						((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						// For four children, the nodes sit at top, right, bottom and left around a
						// centred head. The ordering is clockwise when left-to-right.
						headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
						headAY = levelShapeY + yOffSet;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}

						subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[1] != null)
					{
						setObjectRotation(subEmployeeList[1], 0.0F);
						((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = isLeftToRight ? levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet : levelShapeX + xOffSet;
						headAY = levelShapeY + (levelShapeHeight - EmployeeHeight) / 2.0F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[2] != null)
					{
						setObjectRotation(subEmployeeList[2], 0.0F);
						((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
						headAY = (levelShapeY + levelShapeHeight) - EmployeeHeight - yOffSet;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
					if (subEmployeeList[3] != null)
					{
						setObjectRotation(subEmployeeList[3], 0.0F);
						((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet;
						headAY = levelShapeY + (levelShapeHeight - EmployeeHeight) / 2.0F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
				else
				{
					if (nSubEmployees == 5)
					{
						setObjectRotation(employeeObjects[0], 0.0F);
						((ShapeObject) employeeObjects[0]).setTextScale(0.0F);
						float EmployeeWidth = levelLength * (0.3F);
						float EmployeeHeight = EmployeeWidth;
						float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
						float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
						// For five children, the head is at 0.39 of the square. The children form
						// a ring: one at the top, two at 0.31 and two near the bottom at 0.779.
						float headAY = levelShapeY + yOffSet + 0.39F * levelLength;
						employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
						if (subEmployeeList[0] != null)
						{
							setObjectRotation(subEmployeeList[0], 0.0F);
							((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = levelShapeY + yOffSet + 0.02F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[1] != null)
						{
							setObjectRotation(subEmployeeList[1], 0.0F);
							((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet : levelShapeX + xOffSet;
							headAY = levelShapeY + yOffSet + 0.31F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[2] != null)
						{
							setObjectRotation(subEmployeeList[2], 0.0F);
							((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							// The fractions 0.646 and 0.152 are swapped between children 2 and 3
							// when the direction flips. This keeps the ring order mirrored.
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.646F * levelLength : levelShapeX + xOffSet + 0.152F * levelLength;
							headAY = levelShapeY + yOffSet + 0.779F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[3] != null)
						{
							setObjectRotation(subEmployeeList[3], 0.0F);
							((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.152F * levelLength : levelShapeX + xOffSet + 0.646F * levelLength;
							headAY = levelShapeY + yOffSet + 0.779F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[4] != null)
						{
							setObjectRotation(subEmployeeList[4], 0.0F);
							((ShapeObject) subEmployeeList[4]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet;
							headAY = levelShapeY + yOffSet + 0.31F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[4]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[4]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[4].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
					else if (nSubEmployees == 6)
					{
						setObjectRotation(employeeObjects[0], 0.0F);
						((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

						float EmployeeWidth = levelLength * (0.3F);
						float EmployeeHeight = EmployeeWidth;
						float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
						float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;

						}

						float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
						float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
						employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
						if (subEmployeeList[0] != null)
						{
							setObjectRotation(subEmployeeList[0], 0.0F);
							((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = levelShapeY + yOffSet;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}

							subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[1] != null)
						{
							setObjectRotation(subEmployeeList[1], 0.0F);
							((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							// For six children, the side nodes sit 0.253 of the square in from the
							// trailing edge, or 0.053 in from the leading edge. The rows are at
							// 0.2 and 0.6, with single nodes at the top and bottom.
							headAX = isLeftToRight ? levelShapeX + levelShapeWidth - 0.253F * levelLength - xOffSet : levelShapeX + xOffSet
									+ 0.053F * levelLength;
							headAY = levelShapeY + yOffSet + 0.2F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[2] != null)
						{
							setObjectRotation(subEmployeeList[2], 0.0F);
							((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + levelShapeWidth - 0.253F * levelLength - xOffSet : levelShapeX + xOffSet
									+ 0.053F * levelLength;
							headAY = levelShapeY + yOffSet + 0.6F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[3] != null)
						{
							setObjectRotation(subEmployeeList[3], 0.0F);
							((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = (levelShapeY + levelShapeHeight) - EmployeeHeight - yOffSet;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[4] != null)
						{
							setObjectRotation(subEmployeeList[4], 0.0F);
							((ShapeObject) subEmployeeList[4]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.053F * levelLength : levelShapeX + levelShapeWidth - 0.253F
									* levelLength - xOffSet;
							headAY = levelShapeY + yOffSet + 0.6F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[4]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[4]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[4].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[5] != null)
						{
							setObjectRotation(subEmployeeList[5], 0.0F);
							((ShapeObject) subEmployeeList[5]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.053F * levelLength : levelShapeX + levelShapeWidth - 0.253F
									* levelLength - xOffSet;
							headAY = levelShapeY + yOffSet + 0.2F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[5]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[5]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[5].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
					else if (nSubEmployees == 7)
					{
						setObjectRotation(employeeObjects[0], 0.0F);
						((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

						float EmployeeWidth = levelLength * (0.3F);
						float EmployeeHeight = EmployeeWidth;
						float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
						float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;

						}

						float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
						// For seven children, the head is at 0.37 of the square. The children go
						// round a ring, and each right-to-left x fraction is the left-to-right
						// fraction of its mirror partner.
						float headAY = levelShapeY + yOffSet + 0.37F * levelLength;
						employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
						if (subEmployeeList[0] != null)
						{
							setObjectRotation(subEmployeeList[0], 0.0F);
							((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = levelShapeY + yOffSet + levelLength * 0.01F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[1] != null)
						{
							setObjectRotation(subEmployeeList[1], 0.0F);
							((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.72F * levelLength : levelShapeX + xOffSet + 0.08F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.164F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[2] != null)
						{
							setObjectRotation(subEmployeeList[2], 0.0F);
							((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.8F * levelLength : levelShapeX + xOffSet;
							headAY = levelShapeY + yOffSet + 0.511F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[3] != null)
						{
							setObjectRotation(subEmployeeList[3], 0.0F);
							((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.578F * levelLength : levelShapeX + xOffSet + 0.222F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.789F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[4] != null)
						{
							setObjectRotation(subEmployeeList[4], 0.0F);
							((ShapeObject) subEmployeeList[4]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;

							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.222F * levelLength : levelShapeX + xOffSet + 0.578F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.789F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[4]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[4]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[4].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[5] != null)
						{
							setObjectRotation(subEmployeeList[5], 0.0F);
							((ShapeObject) subEmployeeList[5]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + 0.8F * levelLength;
							headAY = levelShapeY + yOffSet + 0.511F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[5]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[5]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[5].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[6] != null)
						{
							setObjectRotation(subEmployeeList[6], 0.0F);
							((ShapeObject) subEmployeeList[6]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.08F * levelLength : levelShapeX + xOffSet + 0.72F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.164F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[6]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[6]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[6].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
			}
		}
		else
		{
			// With grandchildren, each child becomes a group. arrangeEmployees positions it using
			// a scale factor based on how many children it has, and fitGroupToBounds then fits it
			// into a fixed box on the square. Children without grandchildren are placed as plain
			// small nodes.
			if (nSubEmployees == 1)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				// With one child, the head is 0.32 of the square, vertically centred on the
				// leading side.
				float EmployeeWidth = levelLength * (0.32F);
				float EmployeeHeight = EmployeeWidth;
				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);

				if (headXSize > levelShapeWidth)
					headXSize = levelShapeWidth;
				if (headYSize > levelShapeHeight)
					headYSize = levelShapeHeight;

				float headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + levelShapeWidth - headXSize - xOffSet;
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				if (subEmployeeList[0] != null)
				{
					ISolidObject[] omg = subEmployeeList[0].getEmployeeObjects();
					// This is the number of grandchildren, with 0 when the list is null. It is
					// held as a float and compared with whole numbers.
					float length = omg == null ? 0 : omg.length;
					// Counts 2 to 5 get factors 1.4, 1.2, 0.8 and 0.6. Every other count,
					// including 0, 1 and 6 or more, gets 0.5.
					float factor = 0.5F;
					if (length == 2)
					{
						factor = 1.4F;
					}
					else if (length == 3)
					{
						factor = 1.2F;
					}
					else if (length == 4)
					{
						factor = 0.8F;
					}
					else if (length == 5)
					{
						factor = 0.6F;
					}
					else
					{
						factor = 0.5F;
					}
					// One grandchild, two grandchildren and every other count each get their own
					// pair of angle arguments. The sign flips for right-to-left. A count of 0
					// reaches the last call in this branch as well.
					if (length == 1)
					{
						arrangeEmployees(levelShape, (isLeftToRight ? 90 : -90), 0, factor, subEmployeeList[0]);
					}
					else if (length == 2)
					{
						arrangeEmployees(levelShape, (isLeftToRight ? 45 : -45), isLeftToRight ? 90 : -90, factor, subEmployeeList[0]);
					}
					else
					{
						arrangeEmployees(levelShape, 0, isLeftToRight ? 180 : -180, factor, subEmployeeList[0]);
					}

					// The group box covers the trailing 0.56 of the square and the middle half of
					// its height. For levelLength = 400 and left-to-right, it starts 176 in and is
					// 224 x 200.
					headAX = (isLeftToRight) ? levelShapeX + xOffSet + levelLength * (0.44F) : levelShapeX + xOffSet;
					headAY = levelShapeY + yOffSet + 0.25F * levelLength;

					headXSize = levelLength * (0.56F);
					headYSize = levelLength * (1 / 2F);

					// The bounding box is widened by this target box rather than by the shapes'
					// final bounds after fitting.
					fitGroupToBounds(subEmployeeList[0], headAX, headAY, headXSize, headYSize);
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}
			}
			else if (nSubEmployees == 2)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				// With two children, the head shrinks to 0.25 of the square so the two groups
				// above and below it fit.
				float EmployeeWidth = levelLength * (0.25F);
				float EmployeeHeight = EmployeeWidth;
				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);

				if (headXSize > levelShapeWidth)
					headXSize = levelShapeWidth;
				if (headYSize > levelShapeHeight)
					headYSize = levelShapeHeight;

				float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);
				for (int i = 0; i < nSubEmployees; i++)
				{
					if (subEmployeeList[i] == null)
					{
						continue;
					}

					ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
					float length = omg == null ? 0 : omg.length;
					float factor = 0.5F;
					if (length == 2)
					{
						factor = 1.4F;
					}
					else if (length == 3)
					{
						factor = 1.2F;
					}
					else if (length == 4)
					{
						factor = 0.8F;
					}
					else if (length == 5)
					{
						factor = 0.6F;
					}
					else
					{
						factor = 0.5F;
					}
					// A child with no grandchildren is placed as a plain node of 0.1675 of the
					// square, at the top for index 0 and at the bottom for index 1.
					if (length == 0)
					{
						EmployeeWidth = levelLength * (0.1675F);
						EmployeeHeight = EmployeeWidth;

						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * 0.4162f;
							headAY = levelShapeY + yOffSet + 0.0862f * levelLength;

						}
						else
						{
							EmployeeWidth = levelLength * 0.1675F;
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + xOffSet + levelLength * 0.4162f;
							headAY = levelShapeY + yOffSet + 0.7462f * levelLength;
						}

						setObjectRotation(subEmployeeList[i], 0.0f);
						((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
					else
					{
						if (length == 1)
						{
							// The first int argument steps by 180 per child, so the two groups get
							// 0 and 180.
							arrangeEmployees(levelShape, i * 180, 0, factor, subEmployeeList[i]);
						}
						else if (length == 2)
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 180 - 45 : i * 180 + 45), (isLeftToRight ? 90 : -90), factor,
									subEmployeeList[i]);
						}
						else
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 180 - 90 : -i * 180 + 90), (isLeftToRight ? 180 : -180), factor,
									subEmployeeList[i]);
						}

						// Each group's box is half the square wide and 0.34 high. Index 0 sits on
						// the top edge and index 1 starts at 0.66, leaving the middle band for the
						// head.
						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.25F);
							headAY = levelShapeY + yOffSet;
							headXSize = levelLength * (0.50F);
							headYSize = levelLength * (0.34F);

						}
						else
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.25F);
							headAY = levelShapeY + yOffSet + 0.6600F * levelLength;
							headXSize = levelLength * (0.5000F);
							headYSize = levelLength * (0.3400F);

						}
						fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
			}
			else if (nSubEmployees == 3)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				float employeeWidth = levelLength * (0.21F);
				float employeeHeight = employeeWidth;
				float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
				if (headXSize > levelShapeWidth)
				{
					headXSize = levelShapeWidth;
				}
				if (headYSize > levelShapeHeight)
				{
					headYSize = levelShapeHeight;
				}
				float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
				// With three children, the head is 0.21 of the square and placed at 0.436 of its
				// height, slightly above centre.
				float headAY = levelShapeY + yOffSet + 0.436F * levelLength;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				for (int i = 0; i < nSubEmployees; i++)
				{
					if (subEmployeeList[i] == null)
					{
						continue;
					}

					ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
					float length = omg == null ? 0 : omg.length;
					float factor = 0.5F;
					// This is the only branch where a single grandchild gets factor 3.0 instead of
					// 0.5.
					if (length == 1)
					{
						factor = 3.0F;
					}
					else if (length == 2)
					{
						factor = 1.4F;
					}
					else if (length == 3)
					{
						factor = 1.2F;
					}
					else if (length == 4)
					{
						factor = 0.8F;
					}
					else if (length == 5)
					{
						factor = 0.6F;
					} 
					else
					{
						factor = 0.5F;
					}

					if (length == 0)
					{
						float EmployeeWidth = levelLength * (0.141F);
						float EmployeeHeight = EmployeeWidth;
						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.429F);
							headAY = levelShapeY + yOffSet + 0.109F * levelLength;

						}
						else if (i == 1)
						{
							EmployeeWidth = levelLength * (0.141F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.699F) : levelLength * (0.159F));
							headAY = levelShapeY + yOffSet + 0.6600F * levelLength;

						}
						else
						{
							EmployeeWidth = levelLength * (0.141F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.1590F) : levelLength * (0.699F));
							headAY = levelShapeY + yOffSet + 0.6600F * levelLength;
						}

						setObjectRotation(subEmployeeList[i], 0.0f);
						((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
					else
					{
						if (length == 1)
						{
							// The first int argument steps by 120 per child. It is negated for
							// right-to-left.
							arrangeEmployees(levelShape, (isLeftToRight ? i * 120 : -i * 120), 0, factor, subEmployeeList[i]);
						}
						else if (length == 2)
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 120 - 45 : -i * 120 + 45), (isLeftToRight ? 90 : -90), factor,
									subEmployeeList[i]);
						}
						else
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 120 - 90 : -i * 120 + 90), (isLeftToRight ? 180 : -180), factor,
									subEmployeeList[i]);
						}

						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.195F);
							headAY = levelShapeY + yOffSet;
							headXSize = levelLength * (0.61F);
							headYSize = levelLength * (0.36F);

						}
						else if (i == 1)
						{
							// The lower groups get a box whose size depends on how many
							// grandchildren they have: 0.34 for one, 0.4 for two, and 0.46 x 0.54
							// starting higher for three or more.
							if (length == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.66F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.34F);
								headYSize = levelLength * (0.34F);

							}
							else if (length == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.6f) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.4f);
								headYSize = levelLength * (0.4f);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.54f) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.46F * levelLength;
								headXSize = levelLength * (0.46f);
								headYSize = levelLength * (0.54F);

							}
						}
						else
						{
							if (length == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.66F);
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.34F);
								headYSize = levelLength * (0.34F);

							}
							else if (length == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.6f);
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.4f);
								headYSize = levelLength * (0.4f);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.54f);
								headAY = levelShapeY + yOffSet + 0.46F * levelLength;
								headXSize = levelLength * (0.46f);
								headYSize = levelLength * (0.54F);

							}

						}
						fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
			}
			else
			{
				if (nSubEmployees == 4)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					// From four children on, the head is 0.2 of the square and centred in the
					// level shape.
					float employeeWidth = levelLength * (0.2F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}

						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.098F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.433F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + levelLength * (0.433f);
								headAY = levelShapeY + yOffSet + 0.768f * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.0980F) : levelLength * (0.768f));
								headAY = levelShapeY + yOffSet + 0.433F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							if (length == 1)
							{
								// The first int argument steps by 90 per child. Three or more
								// grandchildren use -67 and 135 instead of -90 and 180.
								arrangeEmployees(levelShape, (isLeftToRight ? i * 90 : -i * 90), 0, factor, subEmployeeList[i]);
							}
							else if (length == 2)
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * 90 - 45 : -i * 90 + 45), (isLeftToRight ? 90 : -90), factor,
										subEmployeeList[i]);
							}
							else
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * 90 - 67 : -i * 90 + 67), (isLeftToRight ? 135 : -135), factor,
										subEmployeeList[i]);
							}

							// The boxes sit at top, trailing side, bottom and leading side. The
							// top and bottom boxes are 0.5 x 0.33, and the side boxes are 0.33 x
							// 0.5.
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.25f);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.5F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.2500F * levelLength;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.5F);

							}
							else if (i == 2)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.25f);
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.5f);
								headYSize = levelLength * (0.33F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.67f);
								headAY = levelShapeY + yOffSet + 0.25F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.5F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
				else if (nSubEmployees == 5)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float employeeWidth = levelLength * (0.2F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}
						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;

							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.098F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.338F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.658F) : levelLength * (0.208F));
								headAY = levelShapeY + yOffSet + 0.768F * levelLength;

							}
							else if (i == 3)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.208f) : levelLength * (0.658f));
								headAY = levelShapeY + yOffSet + 0.768F * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.0980F) : levelLength * (0.768f));
								headAY = levelShapeY + yOffSet + 0.338F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
						
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							// 72 is 360 / 5, giving one step per child of a five-child ring.
							float gap = 72F;
							if (length == 2)
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * gap - 45 : -i * gap + 45), (isLeftToRight ? 90 : -90), factor,
										subEmployeeList[i]);
							}
							else
							{
								if (length == 1)
								{
									arrangeEmployees(levelShape, (isLeftToRight ? i * gap : -i * gap), 0, factor, subEmployeeList[i]);
								}
								else
									arrangeEmployees(levelShape, 0, isLeftToRight ? 360 : -360, factor, subEmployeeList[i]);
							}

							// Every group box here is 0.33 of the square. The x and y fractions
							// trace a pentagon around the head.
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.335F);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.2400F * levelLength;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.56f) : levelShapeX + xOffSet + 0.11F * levelLength;
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 3)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + 0.110F * levelLength : levelShapeX + xOffSet + levelLength * (0.56f);
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.67f);
								headAY = levelShapeY + yOffSet + 0.2400F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
				else if (nSubEmployees == 6)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float employeeWidth = levelLength * (0.2F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}
						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.098F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.268F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.598F * levelLength;

							}
							else if (i == 3)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.768F * levelLength;

							}
							else if (i == 4)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.098F) : levelLength * (0.768F));
								headAY = levelShapeY + yOffSet + 0.598F * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.0980F) : levelLength * (0.768F));
								headAY = levelShapeY + yOffSet + 0.268F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
					
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							if (length == 2)
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * 60 - 45 : -i * 60 + 45), (isLeftToRight ? 90 : -90), factor,
										subEmployeeList[i]);
							}
							else
							{
								if (length == 1)
								{
									// The first int argument steps by 60 per child for six
									// children.
									arrangeEmployees(levelShape, (isLeftToRight ? i * 60 : -i * 60), 0, factor, subEmployeeList[i]);
								}
								else
									arrangeEmployees(levelShape, 0, isLeftToRight ? 360 : -360, factor, subEmployeeList[i]);
							}

							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.335F);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.170F * levelLength;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67f) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.5F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 3)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.335f);
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 4)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + 0.67F * levelLength;
								headAY = levelShapeY + yOffSet + 0.5F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.67f);
								headAY = levelShapeY + yOffSet + 0.17F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
				else if (nSubEmployees == 7)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					// With seven children, the head shrinks to 0.167 of the square to leave room
					// for the ring.
					float employeeWidth = levelLength * (0.167F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}
						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.064F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.739F) : levelLength * (0.126F));
								headAY = levelShapeY + yOffSet + 0.205F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.801F) : levelLength * (0.064F));
								headAY = levelShapeY + yOffSet + 0.541F * levelLength;

							}
							else if (i == 3)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.601F) : levelLength * (0.264F));
								headAY = levelShapeY + yOffSet + 0.801F * levelLength;

							}
							else if (i == 4)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.264F) : levelLength * (0.601F));
								headAY = levelShapeY + yOffSet + 0.801F * levelLength;

							}
							else if (i == 5)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.064F) : levelLength * (0.801F));
								headAY = levelShapeY + yOffSet + 0.541F * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.126F) : levelLength * (0.739F));
								headAY = levelShapeY + yOffSet + 0.205F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
					
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							if (length == 2)
							{
								// 51.4 is close to 360 / 7. The int cast truncates, so for example
								// i = 3 gives 154.2, which becomes 154.
								arrangeEmployees(levelShape, (isLeftToRight ? (int) (i * 51.4) - 45 : -(int) (i * 51.4) + 45),
										(isLeftToRight ? 90 : -90), factor, subEmployeeList[i]);
							}
							else
							{
								if (length == 1)
								{
									arrangeEmployees(levelShape, (isLeftToRight ? (int) (i * 51.4) : -(int) (i * 51.4)), 0, factor, subEmployeeList[i]);
								}
								else
									arrangeEmployees(levelShape, 0, isLeftToRight ? 360 : -360, factor, subEmployeeList[i]);
							}

							// The seven group boxes are 0.263 of the square each. The
							// right-to-left x fractions are mirror pairs, for example 0.675 and
							// 0.062.
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.3685F);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.675F) : levelShapeX + xOffSet + levelLength * (0.062F);
								headAY = levelShapeY + yOffSet + 0.141F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.737F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.477F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 3)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.537F) : levelShapeX + xOffSet + levelLength * (0.2F);
								headAY = levelShapeY + yOffSet + 0.737F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 4)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.2F) : levelShapeX + xOffSet + levelLength * (0.537F);
								headAY = levelShapeY + yOffSet + 0.737F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 5)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.737F);
								headAY = levelShapeY + yOffSet + 0.477F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.062F) : levelShapeX + xOffSet + 0.675F * levelLength;
								headAY = levelShapeY + yOffSet + 0.141F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
			}
		}

		// 将所有的内容移动到中间位置
		float xOffSet2 = (levelShape.getX() + levelShape.getWidth() / 2F - (xStart + xEnd) / 2F);
		float yOffSet2 = (levelShape.getY() + levelShape.getHeight() / 2F - (yStart + yEnd) / 2F);

		// An exact zero shift skips the move. Only children within the first nSubEmployees, their
		// children and the head are moved.
		if (xOffSet2 != 0 || yOffSet2 != 0)
		{
		// 布局完成之后进行重定位
		for (int i = 0; i < nSubEmployees; i++)
		{
			if (subEmployeeList[i] != null)
			{
				ISolidObject[] subAndSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
				int nSubAndSubEmployees = subAndSubEmployeeList == null ? 0 : subAndSubEmployeeList.length;
				for (int j = 0; j < nSubAndSubEmployees; j++)
				{
					if (subAndSubEmployeeList[j] != null)
					{						
								 // Grandchildren move by the same offset as their parent, keeping
								 // each group intact. Width and height are passed back unchanged.
								 subAndSubEmployeeList[j].setBoundsByLayout(subAndSubEmployeeList[j].getX() + xOffSet2, subAndSubEmployeeList[j].getY() + yOffSet2, (float)subAndSubEmployeeList[j].getWidth(), (float)subAndSubEmployeeList[j].getHeight());
						
					}
				}
				subEmployeeList[i].setBoundsByLayout(subEmployeeList[i].getX() + xOffSet2,
						subEmployeeList[i].getY() + yOffSet2, (float)subEmployeeList[i].getWidth(),(float) subEmployeeList[i].getHeight());
			}
		}
		employeeObjects[0].setBoundsByLayout(employeeObjects[0].getX() + xOffSet2,
				employeeObjects[0].getY() + yOffSet2,(float) employeeObjects[0].getWidth(), (float)employeeObjects[0].getHeight());
		}

		// 按布局区域调整各形状的位置和大小并显示
		for (int i = 0; i < nSubEmployees; i++)
		{
			if (subEmployeeList[i] != null)
			{
				ISolidObject[] subAndSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
				int nSubAndSubEmployees = subAndSubEmployeeList == null ? 0 : subAndSubEmployeeList.length;
				for (int j = 0; j < nSubAndSubEmployees; j++)
				{
					if (subAndSubEmployeeList[j] != null)
					{
						// layoutObjectBounds gets the level shape's bounds captured before layout,
						// with false as its last argument, for every node.
						layoutObjectBounds(subAndSubEmployeeList[j], levelShapeX, levelShapeY, levelShapeWidth, levelShapeHeight, false);
						subAndSubEmployeeList[j].setHide(0);
						subAndSubEmployeeList[j].setDrawSelectFlag(true);
						subAndSubEmployeeList[j].resetContentSize(smartObjShape);
					}
				}

				layoutObjectBounds(subEmployeeList[i], levelShapeX, levelShapeY, levelShapeWidth, levelShapeHeight, false);
				subEmployeeList[i].setHide(0);
				subEmployeeList[i].setDrawSelectFlag(true);
				subEmployeeList[i].resetContentSize(smartObjShape);
			}
		}
		layoutObjectBounds(employeeObjects[0], levelShapeX, levelShapeY, levelShapeWidth, levelShapeHeight, false);
		employeeObjects[0].setHide(0);
		employeeObjects[0].setDrawSelectFlag(true);
		employeeObjects[0].resetContentSize(smartObjShape);
					
		// The head's centre is read after resetContentSize, so the connectors use its final
		// bounds.
		float xMid = employeeObjects[0].getWidth()/2.0f;
		float yMid = employeeObjects[0].getHeight()/2.0f;
		float aX = employeeObjects[0].getX()+xMid;
		float aY = employeeObjects[0].getY()+yMid;

		for (int i = 0; i < nSubEmployees; i++) 
		{
			if (subEmployeeList[i] != null) 
			{
				// A child's connector is placed only if one is found. Its grandchildren's
				// connectors are handled only inside this block, so they are left as they were
				// when the child has no connector.
				ISolidObject ltangleshape = LeaderResolver.findConnector((JalsaLioShape) levelShape,
						subEmployeeList[i], false, false);
				if (ltangleshape != null)
				{
					float Bx = subEmployeeList[i].getX()+subEmployeeList[i].getWidth()/2.0f;
					float By = subEmployeeList[i].getY()+subEmployeeList[i].getHeight()/2.0f;
					// The value returned by distance for the two centres is passed as the
					// connector's rotation.
					double d = distance(aX, aY, Bx, By);
					setObjectRotation(ltangleshape, (float)d);
					float[] shape = computeConnectorPoints(employeeObjects[0].getX(), employeeObjects[0].getY(), employeeObjects[0]
							.getWidth(), employeeObjects[0].getHeight(), subEmployeeList[i].getX(), subEmployeeList[i]
							.getY(), subEmployeeList[i].getWidth(), subEmployeeList[i].getHeight());
					// The connector is one unit high, and its width is shape[0], centred on
					// shape[1]. For example, shape[0] = 100 and shape[1] = 300 give x = 250;
					// shape[2] is the y.
					ltangleshape.setBoundsByLayout(shape[1] - shape[0] / 2F, shape[2], shape[0], 1);
					ltangleshape.setHide(0);
					ltangleshape.setDrawSelectFlag(true);
					float xMid2 = subEmployeeList[i].getWidth()/2.0f;
					float yMid2 = subEmployeeList[i].getHeight()/2.0f;
					float aX2 = subEmployeeList[i].getX()+xMid2;
					float aY2 = subEmployeeList[i].getY()+yMid2;
					
					// The same steps link each child to its own children, measured from the
					// child's centre.
					ISolidObject[] subAndSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
					
					int nSubAndSubEmployees = subAndSubEmployeeList == null ? 0 : subAndSubEmployeeList.length;
					for (int j = 0; j < nSubAndSubEmployees; j++) 
					{
						if (subAndSubEmployeeList[j] != null) 
						{
							ISolidObject ltangleshape2 = LeaderResolver.findConnector(
									(JalsaLioShape) levelShape,
									subAndSubEmployeeList[j],
									false, false);
							if (ltangleshape2 != null)
							{
								
								float xMid3 = subAndSubEmployeeList[j].getWidth()/2.0f;
								float yMid3 = subAndSubEmployeeList[j].getHeight()/2.0f;
								float Bx3 = subAndSubEmployeeList[j].getX()+xMid3;
								float By3 = subAndSubEmployeeList[j].getY()+yMid3;
								double d2 = distance(aX2, aY2, Bx3, By3);
								setObjectRotation(ltangleshape2, (float)d2);

								float[] shape2 = computeConnectorPoints(subEmployeeList[i].getX(), subEmployeeList[i].getY(), subEmployeeList[i]
										.getWidth(), subEmployeeList[i].getHeight(), subAndSubEmployeeList[j].getX(), subAndSubEmployeeList[j]
										.getY(), subAndSubEmployeeList[j].getWidth(), subAndSubEmployeeList[j].getHeight());
								// This uses the same one-unit-high placement, centred on
								// shape2[1], as the child connector.
								ltangleshape2.setBoundsByLayout(shape2[1] - shape2[0] / 2F, shape2[2], shape2[0], 1);
								ltangleshape2.setHide(0);
								ltangleshape2.setDrawSelectFlag(true);
							}
						}
					}
				}
			}
		}
		return;
	}
}
