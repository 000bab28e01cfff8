package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class OrgChartLayout2 {

	/**
	 * 按员工数目设置老板节点及其员工节点的位置和大小。
	 */
	public static void layoutEmployees5(ISolidObject groupBox, IShapeMediator shapeMed) {
		// 检索所有夺取布局策略的员工节点对象。
		ISolidObject[] emp1Objs = groupBox.getEmployeeObjects();
		// Nothing is laid out unless there is a first boss node.
		if (emp1Objs == null || emp1Objs.length == 0 || emp1Objs[0] == null)
			return;
		
		setLayoutType(emp1Objs, 1);
		int align = 0;
		
		ISolidObject[] emp2Objs = emp1Objs[0].getEmployeeObjects();
		// Only the employees of the first boss node are laid out. An empty or null list counts as
		// zero employees.
		int emp2Count = emp2Objs == null || emp2Objs.length == 0 ? 0 : emp2Objs.length;

		float x = groupBox.getX();
		float y = groupBox.getY();
		float boxWidth = groupBox.getWidth();
		float boxHeight = groupBox.getHeight();
		// 如果组合的宽高比例不匹配，以宽高中较小的值为准。
		float w = boxWidth < boxHeight ? boxWidth : boxHeight;
		float h = w;
		float initX = (boxWidth - w) / (float)2;
		float initY = (boxHeight - h) / (float)2;
		
		// Each employee uses two consecutive entries in each array. factor holds the size factors
		// from getShapeX and getShapeY. size holds the placement values, so employee i is at 2 * i
		// and 2 * i + 1.
		float[] factor = new float[2 * emp2Count];
		float[] size = new float[2 * emp2Count];
		for (int i = 0; i < emp2Count; i++) {
			factor[2 * i] = getShapeX(emp2Objs[i]);
			factor[2 * i + 1] = getShapeY(emp2Objs[i]);
			// 以自定义的宽高为准。
			float sw = getShapeWidth(emp2Objs[i]);
			float sh = getShapeHeight(emp2Objs[i]);
			// When both custom values are zero, the ratios are stored instead. The first slot
			// holds the height ratio and is later read as the radius scale. The second holds the
			// width ratio and is read as a fraction of a turn or a slot. Otherwise the custom
			// width and height are stored and align becomes 1, which only layoutRadial receives.
			if (sw == 0 && sh == 0) {
				size[2 * i] = getHeightRatio(emp2Objs[i]);
				size[2 * i + 1] = getWidthRatio(emp2Objs[i]);
			} else {
				size[2 * i] = sw;
				size[2 * i + 1] = sh;
				align = 1;
			}
		}
		// 根据员工数目分别进行相应的布局。
		if (emp2Count == 0) { // 没有员工，就将老板对象放置于中心位置。
			setObjectRotation(emp1Objs[0], 0);			
			// For the boss node, the X and Y values scale its size, while the width and height
			// values offset its position from the square's corner.
			float initW = w * getShapeX(emp1Objs[0]);
			float initH = h * getShapeY(emp1Objs[0]);
			
			float objWidth = initW < boxWidth ? initW : boxWidth;
			float objHeight = initH < boxHeight ? initH : boxHeight;
			float objX = x + initX + w * getShapeWidth(emp1Objs[0]);
			float objY = y + initY + h * getShapeHeight(emp1Objs[0]);
			// Clamping to the left edge comes first, then the right edge. A node exactly as wide
			// as the box ends at x.
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;
			
			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);

		} else if (emp2Count == 1) {// 只有一个员工对象，员工按偏移角度放置于老板周围。
			if (groupBox.isLayoutFromLeftToRight()) {
				// 根据组织组合，即选框的范围，设置老板与员工的布局边界。
				setObjectRotation(emp1Objs[0], 0);
				float preW = boxWidth / (float)2.8;
				float preH = boxHeight - (float)2.8 * preW;
				float preX = 0;
				// This triggers when the box is too short for a height of 2.8 * preW. Sizing then
				// switches to the height, and the content is centred horizontally. For example, in
				// a 280 x 200 box, preH starts at -80, so preW becomes 71.43 and preX becomes 40.
				if (preH / 2 < 0) {
					preW = boxHeight / (float)2.8;
					preX = (boxWidth - (float)2.8 * preW) / 2;
					preH = 0;
				}
				float startY = preH / 2 + (float)0.4 * preW;

				float initW = preW * 2 * getShapeX(emp1Objs[0]);
				float initH = preW * 2 * getShapeY(emp1Objs[0]);
				float objWidth = initW < boxWidth ? initW : boxWidth;
				float objHeight = initH < boxHeight ? initH : boxHeight;
				float objX = x + preX + preW * 2 * getShapeWidth(emp1Objs[0]);
				float objY = y + startY + preW * 2 * getShapeHeight(emp1Objs[0]);
				objX = objX < x ? x : objX;
				objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
				objY = objY < y ? y : objY;
				objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;
				
				// 重新设置老板节点的位置。
				emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
				emp1Objs[0].setHide(0);
				emp1Objs[0].setDrawSelectFlag(true);
				((ShapeObject)emp1Objs[0]).setTextScale(0);
				emp1Objs[0].resetContentSize(shapeMed);
				// 重新设置员工节点的位置。
				if (emp2Objs[0] != null) {
					setObjectRotation(emp2Objs[0], 0);
					float offsetScale = size[0];
					// The whole turn is available to a single employee. An angle fraction of 0.25
					// places it 90 degrees around from the +x direction.
					float offsetAngle = size[1] * 360;
					float originX = x + preX + preW;
					float originY = y + startY + preW;

					float finalX = (float)(originX + (float)1.3 * preW * offsetScale * Math.cos(offsetAngle / 180 * Math.PI));
					float finalY = (float)(originY + (float)1.3 * preW * offsetScale * Math.sin(offsetAngle / 180 * Math.PI));

					objWidth = preW * factor[0];
					objHeight = preW * factor[1];
					objWidth = objWidth < boxWidth ? objWidth : boxWidth;
					objHeight = objHeight < boxHeight ? objHeight : boxHeight;
					// The node is clamped by its centre so that the whole node stays inside the
					// box. This only works because the width and height were first capped at the
					// box size.
					finalX = finalX - objWidth / 2 < x ? x + objWidth / 2
							: (finalX + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX);
					finalY = finalY - objHeight / 2 < y ? y + objHeight / 2
							: (finalY + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY);
					
					emp2Objs[0].setBoundsByLayout(finalX - objWidth / 2, finalY - objHeight / 2, objWidth, objHeight);
					emp2Objs[0].setHide(0);
					// Each placed node is unhidden, marked for selection drawing, and given text
					// scale 0 before its content size is reset.
					emp2Objs[0].setDrawSelectFlag(true);
					((ShapeObject)emp2Objs[0]).setTextScale(0);
					emp2Objs[0].resetContentSize(shapeMed);
				}
			} else {
				// 根据组织组合，即选框的范围，设置老板与员工的布局边界。
				setObjectRotation(emp1Objs[0], 0);
				float preW = boxWidth / (float)2.8;
				float preH = (boxHeight - (float)2.8 * preW) / 2;
				float preX = 0;
				// This is the same fallback as the left-to-right branch, but the vertical margin
				// is recomputed rather than zeroed. With a box of 280 x 200, preH becomes 0.
				if (preH < 0) {
					preW = boxHeight / (float)2.8;
					preX = (boxWidth - (float)2.8 * preW) / 2;
					preH = (boxHeight - (float)2.8 * preW) / 2;
				}
				float startX = preX + (float)0.4 * preW;

				float initW = preW * 2 * getShapeX(emp1Objs[0]);
				float initH = preW * 2 * getShapeY(emp1Objs[0]);
				float objWidth = initW < boxWidth ? initW : boxWidth;
				float objHeight = initH < boxHeight ? initH : boxHeight;
				float objX = x + startX + preW * 2 * getShapeWidth(emp1Objs[0]);
				float objY = y + preH + (float)0.8 * preW + preW * 2 * getShapeHeight(emp1Objs[0]);
				objX = objX < x ? x : objX;
				objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
				objY = objY < y ? y : objY;
				objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;

				// 重新设置老板节点的位置。
				emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
				emp1Objs[0].setHide(0);
				emp1Objs[0].setDrawSelectFlag(true);
				((ShapeObject)emp1Objs[0]).setTextScale(0);
				emp1Objs[0].resetContentSize(shapeMed);
				// 重新设置员工节点的位置。
				if (emp2Objs[0] != null) {
					setObjectRotation(emp2Objs[0], 0);
					float offsetScale = size[0];
					float offsetAngle = size[1] * 360;
					float originX = x + startX + preW;
					float originY = y + preH + (float)1.8 * preW;

					float finalX = (float)(originX + (float)1.3 * preW * offsetScale
							* Math.cos((offsetAngle - (float)90) / 180 * Math.PI));
					float finalY = (float)(originY + (float)1.3 * preW * offsetScale
							* Math.sin((offsetAngle - (float)90) / 180 * Math.PI));

					objWidth = preW * factor[0];
					objHeight = preW * factor[1];
					objWidth = objWidth < boxWidth ? objWidth : boxWidth;
					objHeight = objHeight < boxHeight ? objHeight : boxHeight;
					finalX = finalX - objWidth / 2 < x ? x + objWidth / 2
							: (finalX + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX);
					finalY = finalY - objHeight / 2 < y ? y + objHeight / 2
							: (finalY + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY);

					emp2Objs[0].setBoundsByLayout(finalX - objWidth / 2, finalY - objHeight / 2, objWidth, objHeight);
					emp2Objs[0].setHide(0);
					emp2Objs[0].setDrawSelectFlag(true);
					((ShapeObject)emp2Objs[0]).setTextScale(0);
					emp2Objs[0].resetContentSize(shapeMed);
				}
			}
		} else if (emp2Count == 2) { // 只有两个员工对象，老板和员工将作垂直排列。
			// 根据组织组合，即选框的范围，设置员工的布局边界。
			float preW = boxHeight / (float)3.6;
			preW = preW > boxWidth ? boxWidth : preW;
			float preX = (boxWidth - preW) / 2;
			// 在老板节点的上下两侧放置两个员工对象。
			float originX = x + boxWidth / 2;
			float originY = y + boxHeight / 2;

			float offsetScale0 = size[0];
			// Each of the two employees only gets half a turn. The first is offset -90 degrees,
			// which puts it above the centre. The second is offset +90 degrees, which puts it
			// below the centre.
			float offsetAngle0 = size[1] * 180;
			float finalX0 = (float)(originX
					+ (boxHeight / 2 - preW / 2) * offsetScale0 * Math.cos((offsetAngle0 - 90) / 180 * Math.PI));
			float finalY0 = (float)(originY
					+ (boxHeight / 2 - preW / 2) * offsetScale0 * Math.sin((offsetAngle0 - 90) / 180 * Math.PI));
			
			float objWidth = preW * factor[0];
			float objHeight = preW * factor[1];
			objWidth = objWidth < boxWidth ? objWidth : boxWidth;
			objHeight = objHeight < boxHeight ? objHeight : boxHeight;
			
			if (emp2Objs[0] != null) {
				setObjectRotation(emp2Objs[0], 0);
				finalX0 = finalX0 - objWidth / 2 < x ? x + objWidth / 2
						: (finalX0 + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX0);
				finalY0 = finalY0 - objHeight / 2 < y ? y + objHeight / 2
						: (finalY0 + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY0);

				emp2Objs[0].setBoundsByLayout(finalX0 - objWidth / 2, finalY0 - objHeight / 2, objWidth, objHeight);
				emp2Objs[0].setHide(0);
				emp2Objs[0].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[0]).setTextScale(0);
				emp2Objs[0].resetContentSize(shapeMed);
			}

			float offsetScale1 = size[2];
			float offsetAngle1 = size[3] * 180;
			float finalX1 = (float)(originX
					+ (boxHeight / 2 - preW / 2) * offsetScale1 * Math.cos((offsetAngle1 + 90) / 180 * Math.PI));
			float finalY1 = (float)(originY
					+ (boxHeight / 2 - preW / 2) * offsetScale1 * Math.sin((offsetAngle1 + 90) / 180 * Math.PI));

			objWidth = preW * factor[2];
			objHeight = preW * factor[3];
			objWidth = objWidth < boxWidth ? objWidth : boxWidth;
			objHeight = objHeight < boxHeight ? objHeight : boxHeight;

			if (emp2Objs[1] != null) {
				setObjectRotation(emp2Objs[1], 0);
				finalX1 = finalX1 - objWidth / 2 < x ? x + objWidth / 2
						: (finalX1 + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX1);
				finalY1 = finalY1 - objHeight / 2 < y ? y + objHeight / 2
						: (finalY1 + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY1);

				emp2Objs[1].setBoundsByLayout(finalX1 - objWidth / 2, finalY1 - objHeight / 2, objWidth, objHeight);
				emp2Objs[1].setHide(0);
				emp2Objs[1].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[1]).setTextScale(0);
				emp2Objs[1].resetContentSize(shapeMed);
			}
			
			// 重新设置老板的位置。
			setObjectRotation(emp1Objs[0], 0);
			objWidth = preW * 2 * getShapeX(emp1Objs[0]);
			objHeight = preW * 2 * getShapeY(emp1Objs[0]);
			objWidth = objWidth < boxWidth ? objWidth : boxWidth;
			objHeight = objHeight < boxHeight ? objHeight : boxHeight;
			float objX = x + (boxWidth - objWidth) / 2 + preW * 2 * getShapeWidth(emp1Objs[0]);
			float objY = y + (boxHeight - objHeight) / 2 + preW * 2 * getShapeHeight(emp1Objs[0]);
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;

			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);

		} else if (emp2Count >= 3 && emp2Count <= 10) {
			float offsetAngle = 0;
			float secScale = 0;
			float offsetX = 0;
			float offsetY = 0;
			
			if (emp2Count == 3) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)2.95;
				float preH = preW * (float)3.2516;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				// This triggers when the layout is wider than the box. Sizing then follows the
				// width, and the content is centred vertically instead.
				if (preX < 0) {
					preW = boxWidth / (float)3.2516;
					preX = 0;
					preY = (boxHeight - preW * (float)2.95) / 2;
				}
				
				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 4) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxWidth < boxHeight ? boxWidth : boxHeight;
				float preX = (boxWidth - preW) / 2;
				float preY = (boxHeight - preW) / 2;

				// For four employees the unit is a quarter of the square side divided by 3.6, and
				// the centre sits 1.8 units below the top of that square.
				secScale = (float)(preW / 3.6);
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * secScale;
			} else if (emp2Count == 5) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.3517;
				float preH = preW * (float)3.4727;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)3.4727;
					preX = 0;
					preY = (boxHeight - preW * (float)3.3517) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 6) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.6;
				float preH = preW * (float)3.2516;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)3.2516;
					preX = 0;
					preY = (boxHeight - preW * (float)3.6) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 7) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.4712;
				float preH = preW * (float)3.0327;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)3.0327;
					preX = 0;
					preY = (boxHeight - preW * (float)3.4712) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 8) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.6;
				float preH = preW * (float)2.8384;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)2.8384;
					preX = 0;
					preY = (boxHeight - preW * (float)3.6) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 9) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.5216;
				float preH = preW * (float)2.6712;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)2.6712;
					preX = 0;
					preY = (boxHeight - preW * (float)3.5216) / 2;
				}
				
				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.6;
				float preH = preW * (float)2.5282;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)2.5282;
					preX = 0;
					preY = (boxHeight - preW * (float)3.6) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			}
			boolean layoutFromLeft2 = groupBox.isLayoutFromLeftToRight();
			// This is integer division, so each slot gets a whole number of degrees. For example,
			// 7 employees give 51 degrees per slot. A right-to-left layout uses the negative step,
			// so nodes run the other way.
			offsetAngle = layoutFromLeft2 ? 360 / emp2Count : -360 / emp2Count;
			
			for (int i = 0; i < emp2Count; i++) {
				if (emp2Objs[i] == null) continue;
				setObjectRotation(emp2Objs[i], 0);
								
				float offsetScale = size[2 * i];
				// size[2 * i + 1] is a fraction of one slot, so 0.5 with 4 employees moves the
				// node 45 degrees past its slot.
				float change = size[2 * i + 1] * 360 / emp2Count;
				float fx = (float)(offsetX + (float)1.3 * secScale * offsetScale
						* Math.cos((offsetAngle * i - 90 + change) / 180 * Math.PI));
				float fy = (float)(offsetY + (float)1.3 * secScale * offsetScale
						* Math.sin((offsetAngle * i - 90 + change) / 180 * Math.PI));

				float objWidth = secScale * factor[2 * i];
				float objHeight = secScale * factor[2 * i + 1];
				objWidth = objWidth < boxWidth ? objWidth : boxWidth;
				objHeight = objHeight < boxHeight ? objHeight : boxHeight;
				// 记录限制在选框内之前的半径和角度。
				float r = (float)Math.sqrt((fx - offsetX) * (fx - offsetX) + (fy - offsetY) * (fy - offsetY));
				// The value from distance is handled as an angle in degrees around the boss
				// centre. Negative results are shifted by 360 so they can be compared with the
				// angle after clamping.
				float a = (float)distance(offsetX, offsetY, fx, fy);
				if (a < 0) {
					a += 360;
				}
				fx = fx - objWidth / 2 < x ? x + objWidth / 2
						: (fx + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : fx);
				fy = fy - objHeight / 2 < y ? y + objHeight / 2
						: (fy + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : fy);
				
				float r1 = (float)Math.sqrt((fx - offsetX) * (fx - offsetX) + (fy - offsetY) * (fy - offsetY));
				float a1 = (float)distance(offsetX, offsetY, fx, fy);
				if (a1 < 0) {
					a1 += 360;
				}
				
				// 位置被限制后，同步更新员工的半径与角度调整值。
				if (r != r1) {
					int secu = LayoutAttrs.getSenaryAttr(emp2Objs[i]);
					secu = secu == Integer.MAX_VALUE ? 100000 : secu;
					secu = (int)(r1 / r * secu);
					LayoutAttrs.setSenaryAttr(emp2Objs[i], secu);
				}
				
				// An angular shift caused by clamping is stored as a fraction of one slot, scaled
				// by 100000, and added to the existing value. An unset value counts as 0. For
				// example, with 4 slots of 90 degrees, a shift of 9 degrees adds 10000. 360 /
				// empOwnCount is integer division.
				if (a != a1) {
					int quin = LayoutAttrs.getQuinaryAttr(emp2Objs[i]);
					quin = quin == Integer.MAX_VALUE ? 0 : quin;

					int empOwnCount = emp2Objs[i].getLeaderObject().getEmployeeCount();
					int quin2 = (int)((a1 - a) / (360 / empOwnCount) * 100000.0F) + quin;
					LayoutAttrs.setQuinaryAttr(emp2Objs[i], quin2);
				}
				
				// 重新设置员工节点的位置。
				emp2Objs[i].setBoundsByLayout(fx - objWidth / 2, fy - objHeight / 2, objWidth, objHeight);
				emp2Objs[i].setHide(0);
				emp2Objs[i].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[i]).setTextScale(0);
				emp2Objs[i].resetContentSize(shapeMed);
			}
			// 重新设置老板的位置。
			setObjectRotation(emp1Objs[0], 0);
			float initW = secScale * 2 * getShapeX(emp1Objs[0]);
			float initH = secScale * 2 * getShapeY(emp1Objs[0]);
			float objWidth = initW < boxWidth ? initW : boxWidth;
			float objHeight = initH < boxHeight ? initH : boxHeight;
			// The boss offsets are measured from the circle centre, and half the node size is
			// subtracted so that the node is centred there.
			float objX = offsetX + secScale * 2 * getShapeWidth(emp1Objs[0]) - objWidth / 2;
			float objY = offsetY + secScale * 2 * getShapeHeight(emp1Objs[0]) - objHeight / 2;
			
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;
			
			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);

		} else { // 员工对象超过10个，使用环形布局。
			boolean layoutFromLeft2 = groupBox.isLayoutFromLeftToRight();
			float offsetAngle = layoutFromLeft2 ? 360 : -360;

			// For more than ten employees, all placement is done by layoutRadial with a full
			// signed turn and a per-node step. For example, with 12 employees the step is 30
			// degrees.
			layoutRadial(groupBox, factor, size, align, 0, 0, offsetAngle, -(float)0.2, emp2Objs, 1, offsetAngle / emp2Count);
			for (int i = 0; i < emp2Count; i++) {
				if (emp2Objs[i] == null) continue;
				emp2Objs[i].setHide(0);
				emp2Objs[i].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[i]).setTextScale(0);
				emp2Objs[i].resetContentSize(shapeMed);
			}

			// The boss size in this branch is scaled from the first employee's laid-out width
			// divided by its getShapeX value. It must run after layoutRadial so that the width is
			// already set. This line reads emp2Objs[0] without the null check used in the loop
			// above.
			float ratio = emp2Objs[0].getWidth() / getShapeX(emp2Objs[0]);
			setObjectRotation(emp1Objs[0], 0);

			float initW = ratio * 2 * getShapeX(emp1Objs[0]);
			float initH = ratio * 2 * getShapeY(emp1Objs[0]);
			float objWidth = initW < boxWidth ? initW : boxWidth;
			float objHeight = initH < boxHeight ? initH : boxHeight;
			float objX = x + boxWidth / 2 + ratio * 2 * getShapeWidth(emp1Objs[0]) - objWidth / 2;
			float objY = y + boxHeight / 2 + ratio * 2 * getShapeHeight(emp1Objs[0]) - objHeight / 2;
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;

			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);
		}
		
	}
}
