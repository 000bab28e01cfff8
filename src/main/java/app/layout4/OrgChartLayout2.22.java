package app.layout4;
import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class OrgChartLayout2 {
	
	/**
	 * Lays out a ring-style chart under manager: only the first employee and its reports are
	 * shown, sized from the manager's bounds; everything else is hidden with zero bounds. Returns
	 * without change when there is no usable first employee.
	 */
	public static void layoutEmployees4( ISolidObject manager, IShapeMediator viewContainer)
	{
		ISolidObject[] employees = manager.getEmployeeObjects();
		
		// A null first employee ends the layout, and so do a null or empty array. The hiding loop
		// below never runs in those cases.
		if(  employees == null || employees.length == 0 || employees[0] == null )
			return;
		
		// only the first employee is laid out, the others are hidden together with their own employees
		for(int i=1;i<employees.length;i++)
		{
			if(  employees[i] != null )
			{
				employees[i].setBoundsByLayout(0,0,0,0);
				employees[i].setHide( 1 );
				employees[i].setDrawSelectFlag( false );	
				
				ISolidObject[] grandEmployees = employees[i].getEmployeeObjects();
				if(  grandEmployees != null )
				{
					for(int j=0;j<grandEmployees.length;j++)
					{
						if(  grandEmployees[j] != null )
						{
							grandEmployees[j].setBoundsByLayout(0,0,0,0);
							grandEmployees[j].setHide( 1 );
							grandEmployees[j].setDrawSelectFlag( false );	
							ISolidObject greatGrandEmployees[] = grandEmployees[j].getEmployeeObjects();
							if(  greatGrandEmployees != null && greatGrandEmployees.length > 0 && greatGrandEmployees[0] != null )
							{
								greatGrandEmployees[0].setBoundsByLayout( 0, 0, 0, 0);
								greatGrandEmployees[0].setHide( 1 );
								greatGrandEmployees[0].setDrawSelectFlag( false );
							}
						}
					}
				}
			}
		}
		
		ISolidObject[] repts = employees[0].getEmployeeObjects();
		
		int reportCount = 0;
		
		if(  repts != null && repts.length != 0 )
		{
			reportCount = repts.length;
		}
		
		
		float x0,y0,width, height;
		x0 = manager.getX();
		y0 = manager.getY();
		width = manager.getWidth();
		height = manager.getHeight();
			
		// length is the largest square that fits the manager's bounds. xDeta and yDeta centre that
		// square inside the bounds.
		float length = width < height ? width : height;
		
		float xDeta = (width - length)/2;
		float yDeta = (height - length)/2;
		
		float radius = 0;
		
		boolean fromLeftToRight = manager.isLayoutFromLeftToRight();
		if( reportCount == 0 )
		{
			// With no reports, the getShape* values are scaled by length. The size is capped to
			// the manager's bounds, then the position is pushed back inside them.
			float newWidth = length * getShapeX(employees[0]);
			float newHeight = length * getShapeY(employees[0]);
			newWidth = newWidth < width ? newWidth : width;
			newHeight = newHeight < height ? newHeight : height;

			float newX = x0 + xDeta + length * getShapeWidth(employees[0]);
			float newY = y0 + yDeta + length * getShapeHeight(employees[0]);
			
			// Each clamp keeps the box inside the manager's bounds. When the box is as wide as the
			// bounds, the first and second clamps both settle on x0.
			if( newX < x0 )
			{
				newX = x0;
			}
			if( newX + newWidth > x0 + width )		
			{
				newX = x0 + width - newWidth;
			}			
			if( newY < y0 )
			{
				newY =  y0;
			}
			if( newY + newHeight > y0 + height )		
			{
				newY = y0 + height - newHeight;
			}
			
			employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);
			setObjectRotation(employees[0], 0);
			((ShapeObject)employees[0]).setTextScale(0);
			employees[0].setHide( 0 );
			employees[0].setDrawSelectFlag( true );
			employees[0].resetContentSize(viewContainer);
			return;
		}
		else if( reportCount == 1 )
		{
			float angleStep = 360;

			if( fromLeftToRight )
			{
				// The unit size comes from the width divided by 4.0286. If 4.0286 units would
				// overflow the height, it comes from the height instead. For example, width 403
				// and height 200 give 100, then about 49.6.
				float sizeofFirstLevel = width/4.0286f;
				float yDetaFirstLevel = (height-4.0286f*sizeofFirstLevel)/2;
				if (yDetaFirstLevel < 0) {
					sizeofFirstLevel = height/4.0286f;
				}
				float radiusFirstLevel = 1.4286f*sizeofFirstLevel;

				float newWidth = radiusFirstLevel * getShapeX(employees[0]);
				float newHeight = radiusFirstLevel * getShapeY(employees[0]);
				newWidth = newWidth < width ? newWidth : width;
				newHeight = newHeight < height ? newHeight : height;

				float newX = x0 + width/2 + radiusFirstLevel * getShapeWidth(employees[0]) - newWidth/2;
				float newY = y0 + height/2 + radiusFirstLevel * getShapeHeight(employees[0]) - newHeight/2;

				if( newX < x0 )
				{
					newX = x0;
				}
				if( newX + newWidth > x0 + width )
				{
					newX = x0 + width - newWidth;
				}
				if( newY < y0 )
				{
					newY =  y0;
				}
				if( newY + newHeight > y0 + height )
				{
					newY = y0 + height - newHeight;
				}

				employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);

				if( repts[0] != null )
				{
					// left to right the report starts at 0 degrees
					float startAngle = 0;
					float radius4 = 1.5143f*sizeofFirstLevel;
					float cx1 = x0 + width/2;
					float cy1 = y0 + height/2;
					float offsetX = getShapeWidth(repts[0]);
					float offsetY = getShapeHeight(repts[0]);
					float centerX;
					float centerY;

					// When the report has no shape offsets, it is placed by angle from the ratio
					// values. Otherwise it sits at startAngle on radius4, shifted by the offsets
					// times the unit.
					if( offsetX == 0 && offsetY == 0 )
					{
						float ratio = getHeightRatio(repts[0]);
						float sweepAngle = getWidthRatio(repts[0])*angleStep;
						centerX = (float)(cx1 + radius4 * ratio * Math.cos((startAngle + sweepAngle) / 180 * Math.PI));
						centerY = (float)(cy1 + radius4 * ratio * Math.sin((startAngle + sweepAngle) / 180 * Math.PI));
					}
					else
					{
						centerX = (float)(cx1 + radius4 * Math.cos(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetX;
						centerY = (float)(cy1 + radius4 * Math.sin(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetY;
					}

					float newWidth1 = sizeofFirstLevel * getShapeX(repts[0]);
					float newHeight1 = sizeofFirstLevel * getShapeY(repts[0]);
					newWidth1 = newWidth1 < width ? newWidth1 : width;
					newHeight1 = newHeight1 < height ? newHeight1 : height;

					repts[0].setBoundsByLayout( centerX - newWidth1/2, centerY - newHeight1/2, newWidth1, newHeight1);

					ISolidObject rep3[] = repts[0].getEmployeeObjects();

					if(  rep3 != null && rep3.length > 0 && rep3[0] != null ) {
						// The report's own first employee is laid out as a full circle of diameter
						// 2*radius4 around the centre. Its adjustments are set to start 0 and
						// sweep 360.
						float newX2 = x0 + width/2 + 2*radius4 * getShapeWidth(rep3[0]) - radius4;
						float newY2 = y0 + height/2 + 2*radius4 * getShapeHeight(rep3[0]) - radius4;
						float newWidth2 = 2*radius4 * getShapeX(rep3[0]);
						float newHeight2 = 2*radius4 * getShapeY(rep3[0]);
						newWidth2 = newWidth2 < width ? newWidth2 : width;
						newHeight2 = newHeight2 < height ? newHeight2 : height;

						rep3[0].setBoundsByLayout(newX2, newY2, newWidth2, newHeight2);
						IBaseShape shape = rep3[0].getShapeByPointer();

						if (shape != null) {
							int degree1 = 0;
							shape.setAdj(0, degree1);
							shape.setAdj(1, 360);
						}

						rep3[0].setHide(0);
						rep3[0].setDrawSelectFlag(true);
					}

					setObjectRotation(repts[0], 0 );
					((ShapeObject)repts[0]).setTextScale( 0 );
					repts[0].setHide( 0 );
					repts[0].setDrawSelectFlag( true );
					repts[0].resetContentSize( viewContainer );
				}
			} else {
				float sizeofFirstLevel = width/4.0286f;
				float yDetaFirstLevel = (height-4.0286f*sizeofFirstLevel)/2;
				if (yDetaFirstLevel < 0) {
					sizeofFirstLevel = height/4.0286f;
				}
				float radiusFirstLevel = 1.4286f*sizeofFirstLevel;

				float newWidth = radiusFirstLevel * getShapeX(employees[0]);
				float newHeight = radiusFirstLevel * getShapeY(employees[0]);
				newWidth = newWidth < width ? newWidth : width;
				newHeight = newHeight < height ? newHeight : height;

				float newX = x0 + width/2 + radiusFirstLevel * getShapeWidth(employees[0]) - newWidth/2;
				float newY = y0 + height/2 + radiusFirstLevel * getShapeHeight(employees[0]) - newHeight/2;

				if( newX < x0 )
				{
					newX = x0;
				}
				if( newX + newWidth > x0 + width )
				{
					newX = x0 + width - newWidth;
				}
				if( newY < y0 )
				{
					newY =  y0;
				}
				if( newY + newHeight > y0 + height )
				{
					newY = y0 + height - newHeight;
				}

				employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);

				if( repts[0] != null )
				{
					// right to left the report starts at 180 degrees
					float startAngle = 180;
					float radius4 = 1.5143f*sizeofFirstLevel;
					float cx1 = x0 + width/2;
					float cy1 = y0 + height/2;
					float offsetX = getShapeWidth(repts[0]);
					float offsetY = getShapeHeight(repts[0]);
					float centerX;
					float centerY;

					if( offsetX == 0 && offsetY == 0 )
					{
						float ratio = getHeightRatio(repts[0]);
						float sweepAngle = getWidthRatio(repts[0])*angleStep;
						centerX = (float)(cx1 + radius4 * ratio * Math.cos((startAngle + sweepAngle) / 180 * Math.PI));
						centerY = (float)(cy1 + radius4 * ratio * Math.sin((startAngle + sweepAngle) / 180 * Math.PI));
					}
					else
					{
						centerX = (float)(cx1 + radius4 * Math.cos(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetX;
						centerY = (float)(cy1 + radius4 * Math.sin(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetY;
					}

					float newWidth1 = sizeofFirstLevel * getShapeX(repts[0]);
					float newHeight1 = sizeofFirstLevel * getShapeY(repts[0]);
					newWidth1 = newWidth1 < width ? newWidth1 : width;
					newHeight1 = newHeight1 < height ? newHeight1 : height;

					repts[0].setBoundsByLayout( centerX - newWidth1/2, centerY - newHeight1/2, newWidth1, newHeight1);

					ISolidObject rep3[] = repts[0].getEmployeeObjects();

					if(  rep3 != null && rep3.length > 0 && rep3[0] != null ) {
						float newX2 = x0 + width/2 + 2*radius4 * getShapeWidth(rep3[0]) - radius4;
						float newY2 = y0 + height/2 + 2*radius4 * getShapeHeight(rep3[0]) - radius4;
						float newWidth2 = 2*radius4 * getShapeX(rep3[0]);
						float newHeight2 = 2*radius4 * getShapeY(rep3[0]);
						newWidth2 = newWidth2 < width ? newWidth2 : width;
						newHeight2 = newHeight2 < height ? newHeight2 : height;

						rep3[0].setBoundsByLayout(newX2, newY2, newWidth2, newHeight2);
						IBaseShape shape = rep3[0].getShapeByPointer();

						if (shape != null) {
							int degree1 = 0;
							shape.setAdj(0, degree1);
							shape.setAdj(1, 360);
						}

						rep3[0].setHide(0);
						rep3[0].setDrawSelectFlag(true);
					}

					setObjectRotation(repts[0], 0 );
					((ShapeObject)repts[0]).setTextScale( 0 );
					repts[0].setHide( 0 );
					repts[0].setDrawSelectFlag( true );
					repts[0].resetContentSize( viewContainer );
				}
			}

			setObjectRotation(employees[0], 0 );
			((ShapeObject)employees[0]).setTextScale( 0 );
			employees[0].setHide( 0 );
			employees[0].setDrawSelectFlag( true );
			employees[0].resetContentSize( viewContainer );
			return;
		}
		else if( reportCount == 2 )
		{
			// With a sweep of -180, a width ratio of 1 turns a report half a circle
			// counterclockwise from its start.
			float angleStep = -180;

			// The unit is taken from the height and capped at the width.
			float sizeof2Level = height / 4.0286f;

			if(sizeof2Level > width)
				sizeof2Level = width;

			float cx1 = x0 + width/2;
			float cy1 = y0 + height/2;
			float radiusFirstLevel = 1.4286f * sizeof2Level;

			// the two reports sit opposite each other, starting at the top
			float startAngle = -90;

			// repts[0] and repts[1] are read here before their null checks, so a null report in
			// either slot fails at this point.
			float ratio = getHeightRatio(repts[0]);
			float sweepAngle = getWidthRatio(repts[0])*angleStep;
			// Reports sit on a circle of radius height/2 minus half a unit, scaled by each
			// report's height ratio. For example, height 403 and unit 100 give 151.5 before
			// scaling.
			float centerX = (float)(cx1 + (height/2 - sizeof2Level/2) * ratio * Math.cos((startAngle + sweepAngle) / 180 * Math.PI));
			float centerY = (float)(cy1 + (height/2 - sizeof2Level/2) * ratio * Math.sin((startAngle + sweepAngle) / 180 * Math.PI));
			float newWidth1 = sizeof2Level * getShapeX(repts[0]);
			float newHeight1 = sizeof2Level * getShapeY(repts[0]);
			newWidth1 = newWidth1 < width ? newWidth1 : width;
			newHeight1 = newHeight1 < height ? newHeight1 : height;

			if( repts[0] != null )
			{
				repts[0].setBoundsByLayout( centerX - newWidth1/2, centerY - newHeight1/2, newWidth1, newHeight1 );
			}

			// The second report starts 180 degrees from the first, so the two face each other
			// across the centre.
			float startAngle2 = startAngle + 180;
			float ratio2 = getHeightRatio(repts[1]);
			float sweepAngle2 = getWidthRatio(repts[1])*angleStep;
			float centerX2 = (float)(cx1 + (height/2 - sizeof2Level/2) * ratio2 * Math.cos((startAngle2 + sweepAngle2) / 180 * Math.PI));
			float centerY2 = (float)(cy1 + (height/2 - sizeof2Level/2) * ratio2 * Math.sin((startAngle2 + sweepAngle2) / 180 * Math.PI));
			float newWidth2 = sizeof2Level * getShapeX(repts[1]);
			float newHeight2 = sizeof2Level * getShapeY(repts[1]);
			newWidth2 = newWidth2 < width ? newWidth2 : width;
			newHeight2 = newHeight2 < height ? newHeight2 : height;

			if( repts[1] != null )
			{
				repts[1].setBoundsByLayout( centerX2 - newWidth2/2, centerY2 - newHeight2/2, newWidth2, newHeight2 );
			}

			float newWidth = radiusFirstLevel * getShapeX(employees[0]);
			float newHeight = radiusFirstLevel * getShapeY(employees[0]);
			newWidth = newWidth < width ? newWidth : width;
			newHeight = newHeight < height ? newHeight : height;

			float newX = x0 + (width - newWidth)/2 + radiusFirstLevel * getShapeWidth(employees[0]);
			float newY = y0 + (height - newHeight)/2 + radiusFirstLevel * getShapeHeight(employees[0]);

			if( newX < x0 )
			{
				newX = x0;
			}
			if( newX + newWidth > x0 + width )
			{
				newX = x0 + width - newWidth;
			}
			if( newY < y0 )
			{
				newY =  y0;
			}
			if( newY + newHeight > y0 + height )
			{
				newY = y0 + height - newHeight;
			}

			employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);
		}
		else
		{
			// Larger report counts use smaller items. Every count above 5 uses 0.5.
			float scale;
			if( reportCount == 3 )
			{
				scale = 1.5f;
			}
			else if( reportCount == 4 )
			{
				scale = 1.2f;
			}
			else if( reportCount == 5 )
			{
				scale = 0.85f;
			}
			else
			{
				scale = 0.5f;
			}

			// reports are placed on a ring; the returned radius is used for the connecting arcs
			radius = layoutRing(manager, 0.0f, manager.isLayoutFromLeftToRight() ? 360 : -360, scale, repts, 1.0f, reportCount > 3, null);
			
			// This recovers the unit size that layoutRing used from the first report's resulting
			// width. It divides by getShapeX, so a zero value there yields infinity or NaN.
			float radiusFirstLevel = 1.4286f * (repts[0].getWidth()/getShapeX(repts[0]));
			float newWidth = radiusFirstLevel * getShapeX(employees[0]);
			float newHeight = radiusFirstLevel * getShapeY(employees[0]);
			newWidth = newWidth < width ? newWidth : width;
			newHeight = newHeight < height ? newHeight : height;

			float newX = x0 + width/2 + radiusFirstLevel * getShapeWidth(employees[0]) - newWidth/2;
			float newY = y0 + height/2 + radiusFirstLevel * getShapeHeight(employees[0]) - newHeight/2;
			
			if( newX < x0 )
			{
				newX = x0;
			}
			if( newX + newWidth > x0 + width )		
			{
				newX = x0 + width - newWidth;
			}			
			if( newY < y0 )
			{
				newY =  y0;
			}
			if( newY + newHeight > y0 + height )		
			{
				newY = y0 + height - newHeight;
			}
			
			employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);
		}
		
		
		// radius stays 0 for the one and two report cases. Then d2 >= r2 always holds, so every
		// arc there is a half circle between its two reports.
		float r2 = radius*radius;
		
		float[] p3 = new float[2];
		float[] pointa = new float[2];
		float[] points = new float[2];
		float[] p1 = new float[2];
		float[] p2 = new float[2];
	    
		// the first employee of each report is an arc from that report to the next one
		for(int i=0;i<reportCount;i++)
		{
			
			if(  repts[i] != null)
			{
				ISolidObject[] grandEmployees = repts[i].getEmployeeObjects();
				if( grandEmployees != null && grandEmployees.length > 0 && grandEmployees[0] != null )
				{
					float R;
					
					ISolidObject p1Object = repts[i];
					ISolidObject p2Object = null;
					
					// The last report connects back to the first, which closes the ring. With a
					// single report, p1 and p2 are the same object.
					if( i < reportCount - 1 )
					{
						p2Object = repts[i+1];					
					}
					else
					{
						p2Object = repts[0];					
					}

					
					p1[0] = p1Object.getX()+p1Object.getWidth()/2;
					p1[1] = p1Object.getY()+p1Object.getHeight()/2;
					
					p2[0] = p2Object.getX()+p2Object.getWidth()/2;
					p2[1] = p2Object.getY()+p2Object.getHeight()/2;
				
					p3[0] = ( p2[0] - p1[0] );
					p3[1] = ( p2[1] - p1[1] );
					
					pointa[0] = (p2[0] + p1[0])/2;
					pointa[1] = (p2[1] + p1[1])/2;
					
					// d2 is the squared half-distance between the two report centres. When it is
					// at least radius squared, the arc is a half circle centred on the midpoint,
					// with the half-distance as its radius.
					float d2 =  (p1[0]-pointa[0])*(p1[0]-pointa[0])+(p1[1]-pointa[1])*(p1[1]-pointa[1]);

					if( d2 >= r2 )
					{
						points[0] = pointa[0];
						points[1] = pointa[1];
						
						R = (float)Math.sqrt( d2 );					
					}
					else
					{

						R = radius;
						
						// Otherwise the arc keeps the ring radius, and its centre moves off the
						// midpoint by sqrt(r2 - d2) along the perpendicular. For example, with
						// radius 5 and half-distance 3, the offset is 4.
						float d = (float)Math.sqrt(r2-d2);
						
						float al = (float)distance( p1[0], p1[1], p2[0], p2[1] );
					
						// The offset goes to opposite sides for the two directions, so the arc
						// bulges the same way the ring runs.
						if( fromLeftToRight )
						{
							points[0] = pointa[0] - d * (float)Math.sin( al * Math.PI / 180.0 );
							points[1] = pointa[1] + d * (float)Math.cos( al * Math.PI / 180.0 );	
						}
						else
						{						
							points[0] = pointa[0] + d * (float)Math.sin( al * Math.PI / 180.0 );
							points[1] = pointa[1] - d * (float)Math.cos( al * Math.PI / 180.0 );	
						}
						
					}
					
					// Both the arc's box and its size come from the arc radius R, so the arc
					// employee follows R whichever branch set it.
					float newX1 = points[0] + 2 * R * getShapeWidth(grandEmployees[0]) - R;
					float newY1 = points[1] + 2 * R * getShapeHeight(grandEmployees[0]) - R;
					float newWidth1 = 2*R * getShapeX(grandEmployees[0]);
					float newHeight1 = 2*R * getShapeY(grandEmployees[0]);
					
					newWidth1 = newWidth1 < width ? newWidth1 : width;
					newHeight1 = newHeight1 < height ? newHeight1 : height;
					
					grandEmployees[0].setBoundsByLayout( newX1, newY1, newWidth1, newHeight1);
					IBaseShape shape = grandEmployees[0].getShapeByPointer();
					// degree is only set when the shape exists. Without a shape, the arc just gets
					// its bounds and is shown.
					int degree = 0;
					if( shape != null )
					{	
						if( fromLeftToRight )
						{
							// The two angles are taken from the arc centre to each end. Their
							// difference, wrapped into 0..359, is the sweep: 30 and 300 give -270,
							// which becomes 90. The start angle is the p2 end for left to right
							// and the p1 end for right to left.
							int degree1 = (int)distance( points[0], points[1], p2[0], p2[1] );
							int degree2 = (int)distance( points[0], points[1], p1[0], p1[1] );
							degree = degree1 - degree2;
							
							if (degree < 0)
								degree = 360 + degree;
							
							shape.setAdj(0, degree1);						
							shape.setAdj(1, degree);
						}
						else
						{
							int degree1 = (int)distance( points[0], points[1], p1[0], p1[1] );
							int degree2 = (int)distance( points[0], points[1], p2[0], p2[1] );
							degree = degree1 - degree2;							
							if (degree < 0)
								degree = 360 + degree;
							
							shape.setAdj(0, degree1);						
							shape.setAdj(1, degree);
						}
					}
					
					setObjectRotation(grandEmployees[0], 0 );
					
					grandEmployees[0].setHide( 0 );
					grandEmployees[0].setDrawSelectFlag( true );
				}
				
				setObjectRotation(repts[i], 0 );
				((ShapeObject)repts[i]).setTextScale( 0 );
				
				repts[i].setHide( 0 );
				repts[i].setDrawSelectFlag( true );	
				repts[i].resetContentSize( viewContainer );
			}
		}
		
		// Shown last, after every report is placed. The one and zero report branches return before
		// this after doing the same steps themselves.
		setObjectRotation(employees[0], 0);
		((ShapeObject)employees[0]).setTextScale( 0);
		
		employees[0].setHide( 0 );
		employees[0].setDrawSelectFlag( true );				
		employees[0].resetContentSize( viewContainer );
	}
}
