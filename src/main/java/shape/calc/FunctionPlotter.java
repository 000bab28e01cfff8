/*
 * Samples user formulas over a coordinate system and turns the results into a curve shape's
 * points. buildCurvePoints evaluates up to two expressions from a CurveData, and build appends
 * flat x,y float pairs for each one to a single shared list. buildCurvePoints then splits the list
 * into points, turns large sign-crossing jumps into gaps, thins the points with simplifyPoints and
 * hands them to the curve's CurveLine. A pair of Float.MAX_VALUE marks a gap throughout.
 * applyAxisRange instead draws a constant value as one straight line across the screen.
 */
package shape.calc;

import ruler.CoordinateSystem;
import ruler.CurveData;
import ruler.Ruler;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 图形计算器类：计算出指定自变量的因变量值，并作出函数图象。
 */
public class FunctionPlotter{

	private static FunctionPlotter instance;

	/********************************************************************
	 * 根据表达式设置曲线上的点位置。
	 *
	 * @param coor   坐标系。
	 * @param curve  曲线对象。
	 * @return 曲线计算的返回值：1=成功，2=第一个表达式非法，3=第二个表达式非法或缺少。
	 *******************************************************************/
	public byte buildCurvePoints(CoordinateSystem coor, CurveData curve) {
		// Alternating x and y values from both build calls; for parametric curves (type 21) the
		// second call overwrites the y slots left by the first.
		ArrayList commData = new ArrayList();//曲线上各点的坐标
		final CustomBarActionListener calc = CustomBarActionListener.getInstance();
		FormulaCell cell = curve.getData(0);//x表达式
		curve.resetFormula();

		// A result of 2 means the expression is invalid; the method returns before clearing the
		// line, so the curve's old points stay.
		if(calc.evaluate(cell) == 2)
			return 2;

		build(coor, curve, cell, commData);

		cell = curve.getData(1);//y表达式

		if (cell.getText() != null) {
			if (calc.evaluate(cell) == 2)
				return 3;
			// Here the second expression is a separate curve, so a gap marker keeps it from being
			// joined to the first.
			if(curve.getFormulaType() != 21) {
				// 两条曲线之间插入间断标记。
				commData.add(Float.valueOf(Float.MAX_VALUE));
				commData.add(Float.valueOf(Float.MAX_VALUE));
			}
			build(coor, curve, cell, commData);
		} else if (curve.getFormulaType() == 21) {
			//参数方程必须有第二个表达式
			cell.showMessage("请输入表达式", 0, 0);
			return 3;
		}

		int type = curve.getFormulaType();
		//以当前的数值动态数组生成CurveLine的点集合。
		ArrayList pointSet = commData;
		CurveLine line = curve.getCurveShape();	//曲线的线段属性。
		line.clearPoints();

		if(pointSet.size() == 0){
			line.setEmpty(true);
			line.updateBounds();
		} else {
			Point2D[] points = new Point2D[pointSet.size() / 2];
			for (int i = 0; i < points.length; i++){
				points[i] = new Point2D.Float(((Float)pointSet.get(2 * i)).floatValue(),
								 		 	((Float)pointSet.get(2 * i + 1)).floatValue());
			}

			// Breaks the line where neighbours jump by more than 100 while crossing zero; for
			// example y1 = 150 and y2 = -60 differ by 210 and have a negative product, so point i
			// becomes a gap marker.
			for (int i = 0; i < points.length - 1; i++) {
				float x1 = (float) points[i].getX();
				float y1 = (float) points[i].getY();
				float x2 = (float) points[i + 1].getX();
				float y2 = (float) points[i + 1].getY();
				if ((Math.abs(x1 - x2) > 100) && (x1 * x2 < 0) ||
					(Math.abs(y1 - y2) > 100) && (y1 * y2 <= 0))
					points[i].setLocation(Float.MAX_VALUE, Float.MAX_VALUE);
			}

			// This pass reads points[left] after this loop may already have changed it, so markers
			// spread: the sequence marker, valid, marker, valid, marker ends as all markers.
			for (int i = 1; i < points.length; i++) {
				int left  = i - 1;
				int right = i + 1;
				float xValue1 = (float) points[left].getX();
				float yValue1 = (float) points[left].getY();

				if (right < points.length) {//右面有点
					float xValue2 = (float) points[right].getX();
					float yValue2 = (float) points[right].getY();

					if((xValue1 == xValue2)&&(xValue1 == Float.MAX_VALUE)||
									   (yValue1 == yValue2)&&(yValue1 == Float.MAX_VALUE)){
						//左右两个点都是间断标记时，当前点也作为间断标记。
						points[i].setLocation(Float.MAX_VALUE, Float.MAX_VALUE);
					}
				}

				if ((i == points.length - 1)
					 && points[i].getY() != Float.MAX_VALUE
					 && (xValue1 == Float.MAX_VALUE ||
						 yValue1 == Float.MAX_VALUE)) {
					//紧跟间断标记的最后一个点也作为间断标记。
					points[i].setLocation(Float.MAX_VALUE, Float.MAX_VALUE);
				}
			}

			points = simplifyPoints(points, type);

			line.setPoints(points);
			// fitCurve is applied only when the line reports a size above 2; shorter lines just
			// get their bounds recomputed.
			if(line.getSize() > 2) {
				ShapeUtils.fitCurve(line);
			}
			else
				line.updateBounds();
		}

		curve.changeParentPos();

        // cell was reassigned to the second expression above, so the success message always goes
        // to that cell.
        cell.showMessage("表达式合法", -1, -1);

        line.getShape();
		commData.clear();
		return 1;
	}




	/******************************************************
	 * 去掉曲线上不必要的点。
	 ******************************************************/
	private static Point2D[] simplifyPoints(Point2D[] points, int type)
	{
		int length = points.length;
		if (length == 0) {
			return null;
		}

		// The first point is added now and the last after the loop, so any input of two or more
		// points keeps both ends.
		Vector polySequence = new Vector(50, 5);
		double apexNodeX = points[0].getX();	// 起点
		double apexNodeY = points[0].getY();
		// lastNodeInvalid is true only for an invalid start and is cleared by the first invalid
		// middle point; currNodeInvalid records that the previous middle point was invalid.
		boolean lastNodeInvalid= AttLibUtil.isInvalidPoint(apexNodeX, apexNodeY);

		boolean currNodeInvalid = false;

		polySequence.add(new Point2D.Float((float) apexNodeX, (float) apexNodeY));

		// 点数2~(n-1)的处理：每次对三点进行判别，拐点记入，中间点跳过。
		for (int i = 1; i < length - 1; i++) {
			double currPntX = points[i].getX();
			double currPntY = points[i].getY();
			double nextPntX = points[i + 1].getX();		// 下一个点
			double nextPntY = points[i + 1].getY();

			if (AttLibUtil.isInvalidPoint(currPntX, currPntY)) {
				// 无效点只在前面的点有效时保留。
				if (!lastNodeInvalid && !currNodeInvalid){
					polySequence.add(new Point2D.Float((float) currPntX, (float) currPntY));
				}
				lastNodeInvalid = false;
				currNodeInvalid = true;
			}
			else if(lastNodeInvalid) {
				//起点无效时，第一个有效点作为顶点。
				lastNodeInvalid = false;
				polySequence.add(new Point2D.Float((float) currPntX, (float) currPntY));
				apexNodeX = currPntX;
				apexNodeY = currPntY;
			}
			else if(currNodeInvalid){
				//紧跟无效点的有效点作为顶点。
				polySequence.add(new Point2D.Float((float) currPntX, (float) currPntY));
				apexNodeX = currPntX;
				apexNodeY = currPntY;
				currNodeInvalid = false;
			}
			else if(AttLibUtil.isInvalidPoint(nextPntX, nextPntY)){
				//下一个点无效，当前点保留。
				polySequence.add(new Point2D.Float((float) currPntX, (float) currPntY));
			}
			else{
					//针对当前点与它前面的顶点以及后面的点三点判断
					double a2 = (apexNodeX - currPntX) * (apexNodeX - currPntX) + (apexNodeY - currPntY)* (apexNodeY - currPntY);

					double b2 = (currPntX - nextPntX) * (currPntX - nextPntX) + (currPntY - nextPntY)* (currPntY - nextPntY);
					double c2 = (apexNodeX - nextPntX) * (apexNodeX - nextPntX) + (apexNodeY - nextPntY)* (apexNodeY - nextPntY);
					// Apex and next coincide, so the path turns straight back; the point is kept,
					// which also avoids dividing by sqrt(c2) below.
					if (c2 == 0) {
						polySequence.add(new Point2D.Float((float) currPntX, (float) currPntY));
						apexNodeX = currPntX;
						apexNodeY = currPntY;
						continue;
					}
					double cosC = (a2 + b2 - c2) / Math.sqrt((double) 4 * a2 * b2);	// 计算角度的余弦
					if (cosC > 1 || cosC < -1) {
						cosC = (cosC > 1) ? 1 : -1;		// 消除浮点计算误差造成的越界。
					}
					double angleC = Math.acos(cosC);

					double limit = Math.PI;

					double minus=Math.abs(angleC - limit);
					// Within 0.001 radian of a straight angle the point is dropped and the apex
					// stays, so the next test still measures from it.
					if(minus < 0.001){
						//三个点在一条直线上
						continue;
					}
					// Example: apex (0,0), current (1,0.2), next (2,0) give a2 = b2 = 1.04 and c2
					// = 4, so cosC is about -0.923 and angleC about 157 degrees, under the
					// 160-degree limit, so the point is kept; tan divides the angle by the
					// apex-to-next distance, so with angleC near 3 a distance above 7.5 also keeps
					// it.
					double tan = angleC / Math.sqrt(c2);
					limit = 160 * Math.PI / 180;				// 小于160度的角才算拐点。

					if (tan < 0.4 || angleC < limit) {		// 拐点
						polySequence.add(new Point2D.Float((float) currPntX, (float) currPntY));
						apexNodeX = currPntX;
						apexNodeY = currPntY;
					}

			}
		}

		//加入最后一个点
		polySequence.add(new Point2D.Float((float) points[length - 1].getX(), (float)points[length - 1].getY()));

		Point2D[] polyPoints = new Point2D[polySequence.size()];

		polySequence.copyInto(polyPoints);
		return polyPoints;
	}








	/**************************************************************************
	 * 计算出全部的曲线点坐标，按x、y依次追加到数组中。间断处以一对Float.MAX_VALUE标记。
	 *
	 * @param coor     坐标系。
	 * @param curve    曲线对象。
	 * @param cell     表达式对象。
	 * @param commData 保存点坐标的数组。
	 **************************************************************************/
	private void build(CoordinateSystem coor,
											CurveData curve,
											FormulaCell cell,
											ArrayList commData) {
		final CustomBarActionListener calc = CustomBarActionListener.getInstance();
		Ruler coorAxisTo  = coor.getAxis(true);		// X轴
		Ruler coorAxisthen = coor.getAxis(false);	// Y轴

		float from = coorAxisTo.getScale();	// X轴的刻度单位

		Dimension aDimension = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (int)aDimension.getWidth();
		int height = (int)aDimension.getWidth();

		float xCoorOriginX = coorAxisTo.getLabelSpacing();
		float xCoorOriginY = coorAxisthen.getLabelSpacing();

		float fulcrumX = curve.getFrom();		// 自变量的起点
		float terminalX = curve.getTo();		// 自变量的终点

		// Sample values are divided by this factor: spacing 40 and scale 2 give 20, so a value of
		// 60 lands at 3.
		float xCoorUnit  = xCoorOriginX / from;		// X方向的换算系数。
		int tempType = curve.getFormulaType();
		boolean polarFlag = tempType == 20;		// 极坐标曲线
		boolean isReversedExpress = MathUtil.isRangeType(tempType);

		ArrayList cyclePoints = curve.getBreakPoints();
		if(curve.isPiUnit()){
			fulcrumX = (float)(fulcrumX * Math.PI);
			terminalX = (float)(terminalX * Math.PI);
		}

		float renderStep;	//渲染步长
		float yCoorUnit;	//Y方向的换算系数
		if(!polarFlag){
			// Stepping by xCoorUnit moves the converted x by exactly 1 per sample, and range keeps
			// the converted x within plus or minus the screen width.
			renderStep = xCoorUnit;
			float range = xCoorUnit * width;
			//起点和终点限制在屏幕范围之内。
			fulcrumX = Math.max(fulcrumX, -range);
			terminalX = Math.min(terminalX, range);
			float yUnit = coorAxisthen.getScale();
			// For range types the axes swap roles: the X factor comes from the Y axis and the old
			// X factor converts the function value.
			if (isReversedExpress) {
				//自变量与因变量对调。
				yCoorUnit = xCoorUnit;
				xCoorUnit = xCoorOriginY / yUnit;
				height = width;
				float unitValue = from;
			} else {
				yCoorUnit = xCoorOriginY / yUnit;
			}
		}
		else{
			// The angle steps by 1/180 radian, and both directions use the X factor so they share
			// one scale.
			renderStep = 1F / 180;
			float unitValue = from;
			yCoorUnit = xCoorUnit;
		}

		float yLimit = yCoorUnit * height;	// 函数值绝对值的上限
		boolean explicitExp = tempType == 21;	// 参数方程
		boolean firstPass = false;		// 正在计算参数方程的第一个表达式
		boolean secondPass = false;		// 正在计算参数方程的第二个表达式
		if (explicitExp) {
			// The pass depends on whether commData is empty, so if the first expression produced
			// no points the second call also runs as a first pass.
			firstPass = commData.size() == 0;
			secondPass = commData.size() != 0;
			yLimit = firstPass ? xCoorUnit * width : yLimit;
		}
		// y holds the previous sample for the jump and boundary checks; ignoreOdd means the
		// previous sample was rejected, so the next accepted one gets a gap first; index is the
		// current pair's position in commData.
		float y = Float.NaN;		// 上一个函数值
		boolean ignoreOdd = false;	// 是否需要插入间断标记
		int index = 0;				// 当前点在数组中的位置
		// A span shorter than one step is widened by half a step on each side: 1 to 1 with step
		// 0.5 becomes 0.75 to 1.25, which gives two samples.
		if(terminalX - fulcrumX < renderStep){
			fulcrumX -= renderStep/2;
			terminalX += renderStep/2;
		}
		for (float xCurrent = fulcrumX; xCurrent < terminalX + renderStep; xCurrent += renderStep) {//自变量的循环控制。
			// The last sample is clamped to terminalX so the range end is evaluated, and the next
			// increment then ends the loop.
			if (xCurrent > terminalX)
				xCurrent = terminalX;

			float ptX = xCurrent;
			float yTemp = calc.calculate(cell, xCurrent);

			//有周期断点的曲线在断点处断开
			if ((tempType == 8 || tempType == 9 || tempType == 10 || tempType == 11)
									&& cyclePoints != null) {
				// A gap is added when a break point lies between the previous sample and this one,
				// which makes the product of the two differences zero or negative; at most one
				// pair is added per sample.
				for(int i=0;i<cyclePoints.size();i++) {
					if((xCurrent - ((Float)cyclePoints.get(i)).floatValue())*
						(xCurrent - renderStep - ((Float)cyclePoints.get(i)).floatValue()) <= 0){
						commData.add(Float.valueOf(Float.MAX_VALUE));
						commData.add(Float.valueOf(Float.MAX_VALUE));
						break;
					}
				}
				// Setting y here makes the jump check below see no change, so these types split
				// only at their break points.
				y = yTemp;
			}

			//相邻函数值跳变过大时断开曲线
			if (!polarFlag && !explicitExp && !Float.isNaN(y)
				&& Math.abs(y - yTemp) / xCoorOriginY / (renderStep / xCoorOriginX) > 1000) {
				// A change of more than 1000 Y label spacings per X label spacing between
				// neighbouring samples opens a gap; clearing ignoreOdd stops a second pair for the
				// same sample.
				commData.add(Float.valueOf(Float.MAX_VALUE));
				commData.add(Float.valueOf(Float.MAX_VALUE));
				ignoreOdd = false;
			}

			//上一个函数值为无穷大时绘制边界线
			if((tempType == 18) && ((y == Float.NEGATIVE_INFINITY) || (y == Float.POSITIVE_INFINITY)) && (curve.isShowBoundary())) {
				// Type 18 only: after an infinite value a point at plus or minus the boundary
				// value is added, taking the minus sign when the Y axis is not reversed and the
				// new value is negative or NaN.
				ptX = coorAxisTo.isReversed() ? -ptX : ptX;
				float ptY = !coorAxisthen.isReversed() && !(yTemp >= 0) ? -curve.getBoundaryValue() : curve.getBoundaryValue();
				commData.add(Float.valueOf(ptX / xCoorUnit));
				commData.add(Float.valueOf(ptY / yCoorUnit));
			}
			y = yTemp;

			if (yTemp != Float.NEGATIVE_INFINITY && yTemp != Float.POSITIVE_INFINITY
				&& !Float.isNaN(yTemp) && !(Math.abs(yTemp) > yLimit)) {
				// The second parametric pass overwrites the y slot at index + 1 instead of
				// appending, so its gaps line up with the pairs written by the first pass.
				if (ignoreOdd) {
					if (secondPass){
						commData.set(index + 1, Float.MAX_VALUE);
					}
					else{
						commData.add(Float.valueOf(Float.MAX_VALUE));
						commData.add(Float.valueOf(Float.MAX_VALUE));
					}
					if (explicitExp)
						index += 2;
					ignoreOdd = false;
				}
				if (firstPass) {
					//参数方程的第一个表达式只保存x值
					commData.add(Float.valueOf((coorAxisTo.isReversed() ? -yTemp : yTemp) / xCoorUnit));
					// This placeholder y is replaced at index + 1 during the second pass.
					commData.add(Float.valueOf(Float.MAX_VALUE));
				} else {
					if (polarFlag) {
						// The value is the radius at angle xCurrent: radius 2 at pi/2 gives (0,
						// 2).
						ptX = (float) (yTemp * Math.cos(xCurrent));
						yTemp = (float) (yTemp * Math.sin(xCurrent));
					}
					if (secondPass) {
						//参数方程的第二个表达式填入y值
						float ptY = coorAxisthen.isReversed() ? yTemp : -yTemp;
						if (commData.size() > index + 1)
							commData.set(index + 1, ptY / yCoorUnit);
					} else if (isReversedExpress) {
						float ptY = coorAxisTo.isReversed() ? ptX : -ptX;
						commData.add(Float.valueOf((coorAxisthen.isReversed() ? -yTemp : yTemp) / yCoorUnit));
						commData.add(Float.valueOf(ptY / xCoorUnit));
					} else {
						// x is negated when the X axis is reversed and y unless the Y axis is
						// reversed; each is then divided by its factor.
						float valueXDimension = coorAxisTo.isReversed() ? -ptX : ptX;
						float valueYDimension = coorAxisthen.isReversed() ? yTemp : -yTemp;
						commData.add(Float.valueOf(valueXDimension / xCoorUnit));
						commData.add(Float.valueOf(valueYDimension / yCoorUnit));
					}
				}
				index += 2;
			} else {
				// Outside parametric curves a rejected sample only sets ignoreOdd, so a rejected
				// run gives one gap when a valid sample follows; parametric curves also write the
				// marker here from the second rejected sample in a row.
				if (explicitExp && ignoreOdd) {
					if (secondPass)
						commData.set(index + 1, Float.MAX_VALUE);
					else {
						commData.add(Float.valueOf(Float.MAX_VALUE));
						commData.add(Float.valueOf(Float.MAX_VALUE));
					}
					ignoreOdd = false;
					if (explicitExp)
						index += 2;
				}
				ignoreOdd = true;
			}
		}
	}



	public static FunctionPlotter getInstance() {
		if (instance == null)
			instance = new FunctionPlotter();

		return instance;
	}

	private FunctionPlotter() {}


	/********************************************************************
	 * 将常数表达式的值绘制为贯穿屏幕的竖直线或水平线。
	 *
	 * @param coor	坐标系。
	 * @param curve	曲线对象。
	 * @return 1=成功。
	 *******************************************************************/
	public byte applyAxisRange(CoordinateSystem coor, CurveData curve) {
		FormulaCell cell = curve.getData(0);
		final CustomBarActionListener calc = CustomBarActionListener.getInstance();

		int type = curve.getFormulaType();

		Point2D[] corners = new Point2D[2];
		float nLength;
		// Non-range types get a vertical line at value / X factor from plus to minus the screen
		// height; range types get a horizontal line across plus and minus the screen width.
		if(!MathUtil.isRangeType(type)){
			Ruler coorAxisTo = coor.getAxis(true);
			nLength = coorAxisTo.getScale();								// 坐标尺的刻度单位。
			float nXCoorUnit = coorAxisTo.getLabelSpacing() / nLength;	// X轴的换算系数
			int screenHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			calc.evaluate(cell);
			// The expression is sampled at 0; a value of 60 with factor 20 puts the line at x = 3.
			nLength = calc.calculate(cell, 0) /nXCoorUnit;

			if(coorAxisTo.isReversed())
				nLength = -nLength;
			corners[0] = new Point2D.Float(nLength, screenHeight);
			corners[1] = new Point2D.Float(nLength, -screenHeight);
		}
		else{
			Ruler coorAxisthen = coor.getAxis(false);
			nLength = coorAxisthen.getScale();								// 坐标尺的刻度单位。
			float nYCoorUnit = coorAxisthen.getLabelSpacing() / nLength;	// Y轴的换算系数
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			calc.evaluate(cell);
			nLength = calc.calculate(cell, 0) /nYCoorUnit;
			// The value is negated unless the Y axis is reversed, the same sign rule build uses.
			if(!coorAxisthen.isReversed())
				nLength = -nLength;
			corners[0] = new Point2D.Float(screenWidth, nLength);
			corners[1] = new Point2D.Float(-screenWidth, nLength);
		}

		CurveLine line = curve.getCurveShape();
		line.clearPoints();
		line.setPoints(corners);
		line.getShape();
		line.updateBounds();
		curve.changeParentPos();
		cell.showMessage("表达式合法", -1, -1);

        return 1;
	}


}
