/*
 * Works in a fixed 21600 by 21600 shape coordinate space. adjustForJalsaLio rewrites connector
 * type and adjustment handles of a drawn shape according to its JalsaLio layout type and aspect
 * ratio. buildPath dispatches on the shape type to builders that draw a heart, arcs, ring bands,
 * beveled ring segments, arrow bodies, a rectangular frame or a double arc from the adjustment
 * values. Every builder finishes with applyTransform, which scales the 21600-unit geometry to the
 * shape's width and height and moves it to its start point. Several helpers build ring sectors
 * with Area subtraction and convert points to Arc2D angles.
 */
package app.jalsalio.style;

import emo.interfaces.graphics.ISolidObject;

import app.layout4.JalsaLioUtil;
import app.shape.JalsaLioShape;
import app.shape.connector.FrameEdge;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Generates custom geometries for some kinds of shape, and adjusts shapes used in JalsaLio.
 */
public class PresetGeometry {
    public PresetGeometry() {
    }

    /**
     * Adjusts the adjustment handles of pshape in place, in the 21600 × 21600 shape coordinate
     * space. Only JalsaLio shapes with a known layout type (zero or greater) are changed.
     */
    public static void adjustForJalsaLio(ISolidObject shape, FrameEdge pshape) {
        // Non-JalsaLio shapes and a null shape are left untouched.
        if (shape == null
        		|| !shape.isJalsaLio()) {
        	return;
        }
        
        // A negative layout type means no JalsaLio layout applies, so nothing is adjusted.
        int atype = JalsaLioUtil.jalsaLioType(shape);
        if (atype < 0) {
        	return;
        }
        
        // Layout type 34 only picks the connector type, by whether the leader object is a
        // JalsaLioShape, and skips the handle changes below.
        if (atype == 34) {
        	if (shape.getLeaderObject() instanceof JalsaLioShape) {
        		pshape.connectorType = 2;
        	} else {
        		pshape.connectorType = 1;
        	}
        	return;
        }
        
        // Types 88 to 97 set the connector type but, unlike type 34, continue to the handle
        // adjustments.
        if (atype >= 88
        		&& atype <= 97) {
        	if( atype == 90)
        		pshape.connectorType = 3;
        	else
        		pshape.connectorType = 1;
        }
        
        int type = pshape.getType();
        int[] adj = pshape.getAdj();
        float w = Math.abs(pshape.getWidth());
        float h = Math.abs(pshape.getHeight());
        switch (type) {
        	case 55:
        	case 69:
        	case 15:
        	case 94:
        		int v = 10800;
        		if (atype == 25) { 
        			// The compound assignment truncates back to int: 10800 × 1.45 gives 15660.
        			v *=1.45f;
        		}
        		if (atype == 50){
        			// Layout type 50 leaves these shape types unchanged.
        			break;
        		}
        		
            	// The handle is shortened by the aspect ratio on wide shapes. Example: w = 200, h
            	// = 100 gives a = 10800 / 2 = 5400, and types other than 69 measure it from the
            	// far side, giving 21600 − 5400 = 16200.
            	float a = w > h ? v / (w / h) : v;
            	
            	if(type != 69) a = 21600 - a;
            	
            	adj[0] = (int) a;
               	pshape.setState(2);
                pshape.setChanged(true);
            
               	if (type == 55) {
                 	// For type 55 the text rectangle spans from 21600 − adj[0] to adj[0]; with
                 	// adj[0] = 16200 that is {5400, 0, 16200, 21600}.
                 	int[] txrect = new int[] {21600 - adj[0], 0, adj[0], 21600};
                 	shape.setCustomizedTextRect(txrect);
               	}
                break;

            case 61:
                ISolidObject parent = JalsaLioUtil.getParentObject(shape);
                boolean isLeftToRight = parent == null ? true : parent.isLayoutFromLeftToRight();
                 
                float adjv = 6426F;
                // Type 61 always receives the fixed handle 6426, regardless of size.
                adj[0] = (int) adjv;
                pshape.setChanged(true);
                break;

            case 79:
                float thickness = 5400F;
                float bigAdj = 7508;
                
                // Swapping makes w the longer side, so w / h is at least 1 and the thickness only
                // shrinks.
                if (h > w) { float temp = w; w = h; h = temp;} 
                // Example: w = 300, h = 100 gives a ratio of 3, smallAdj = 10800 − 1800 = 9000 and
                // smallCtrlY = 10800 − 900 = 9900. The adj array needs at least four entries.
                float smallAdj = 10800 - thickness / (w / h);
                float smallCtrlY = 10800 - thickness / (w / h) / 2;
                
                adj[0] = (int) bigAdj;
                adj[1] = (int) smallAdj;
                adj[3] = (int) smallCtrlY; 
                adj[2] = (int) thickness;
                pshape.setChanged(true);
                break;
                
            case 714:
            	// Tall shapes get a handle beyond 21600 in proportion to h / w, wide shapes get
            	// 21600 − adj[1], and square shapes keep adj[0]. Example: w = 100, h = 200, adj[1]
            	// = 5000 gives 43200 − 5000 = 38200.
            	if(w != 0 && w < h)
            		adj[0] = (int)(21600F * h/w - adj[1]);
            	
            	if(w > h) 
            		adj[0] = 21600 - adj[1];
            	break;

            case 729:
            	// adjV is 6480 for layout type 64 and 5400 otherwise. Example: type 64 on a square
            	// gives adj[0] = 15120, while w = 2h gives 21600 − 3240 = 18360.
            	int adjV = 21600 - (atype == 64 ? 10800 + 4320 : 10800 + 5400);
            	adjv = 21600F - (w > h ? adjV / (w / h) : adjV);
            	adj[0] = (int) adjv;
                pshape.setChanged(true);
                break;
        }
    }
    
    /** Builds the outline of shape types that have a custom geometry.
     *  @param pshape the drawn shape data, whose attributes define the geometry.
     *  @return A GeneralPath specifying the outline of the shape, or null for other types.
     */
    public static GeneralPath buildPath(FrameEdge pshape) {
        // Types without a case here return null, so callers fall back to other geometry.
        int type = pshape.getType();
        GeneralPath path;
        switch (type) {
            case 74:
                path = heartPath(pshape);
                break;
            
            case 742:
                path = rotatedArcPath(pshape);
                break;
                
            case 743:
            case 744:
                path = arcPath(pshape);
                break;

            case 739:
            	path = ringPath(pshape);
            	break;
            	
            case 741:
            	path = bevelPath(pshape);
            	break;
            	
            case 745:
            	path = rightArrowPath(pshape);
            	break;
            
            case 740:
            	path = leftArrowPath(pshape);
            	break;
            
            case 736:
            case 737:
            case 747:
            case 748:
            	int[] adj = pshape.getAdj();
            	// These four types share bevelPath with fixed band width 2421 and factors 1.1 and
            	// 1.114. bevelPath reads them again through getAdj(), so they are written before
            	// the call.
            	adj[2] = 2500 - 79;
            	adj[3] = 1100;
            	adj[4] = 1100 + 14;
            	
            	
            	if(type == 736){
            		int adjv = 2;
            		adj[0] = 90 + adjv;
                	adj[1] = 270 + adjv;
            	}else if(type == 737){
            		int adjv = 2;
            		adj[0] = 90 - adjv;
                	// The negative value makes bevelPath flip the segment, with an extent of 227
                	// degrees.
                	adj[1] = -(270 - 45 + adjv);
            	}else if(type == 747){
            		int adjv = 2;
            		adj[0] = 90 + adjv;
                	adj[1] = 270 - 45 + adjv;
            	}else if(type == 748){
            		int adjv = 10;
            		adj[0] = 180 - adjv;
                	adj[1] = 180 + 180 - adjv;
            	}
            	path = bevelPath(pshape);
            	break;
            	
            case 738:
            	path = doubleArcPath(pshape);
            	break;
            	
            case 712:
            	path = frameRectPath(pshape);
            	break;
            	
            default: path = null;
        }
        return path;
    }

    //------------------------------------------------------------------------------
    //------------------------------------------------------------------------------
    //----                    Private implementation part
    //------------------------------------------------------------------------------
    //------------------------------------------------------------------------------

    /** A mild cardioid */
    private static GeneralPath heartPath(FrameEdge pshape) {
        GeneralPath path = new GeneralPath();
        // The outline is symmetric about x = 10800: every left coordinate and its right partner
        // sum to 21600, and the point sits at (10800, 21600).
        path.moveTo(10800, 5400);
        path.curveTo(9781, 2070, 7246, 310, 4887, 310);
        path.curveTo( 2244, 310, -178, 2518, 0, 7200);
        path.quadTo(337, 13392, 10800, 21600);
        path.quadTo(21263, 13392, 21600, 7200);
        path.curveTo(21778, 2518, 19356, 310, 16713, 310);
        path.curveTo(14354, 310, 11819, 2070, 10800, 5400);
        path.closePath();
        return applyTransform(pshape, path);
    }

    private static GeneralPath arcPath(FrameEdge pshape)
    {
        int[] adj = pshape.getAdj();
        int startAngle = adj[0];
        int arcAngle = Math.abs(adj[1]);
        // Starting at startAngle + arcAngle with a negative extent sweeps clockwise back to
        // startAngle. Example: adj[0] = 90, adj[1] = −180 starts at 270 and ends at 90.
        Arc2D arc = new Arc2D.Float(0, 0, 21600, 21600, startAngle+arcAngle, -arcAngle, Arc2D.OPEN);
        GeneralPath path = new GeneralPath(arc);
        return applyTransform(pshape, path);
    }
    
    private static GeneralPath rotatedArcPath(FrameEdge pshape)     
    {
		int[] adj = pshape.getAdj();
		int startAngle = adj[0];
		int arcAngle = Math.abs(adj[1]);
		int d = Math.abs(adj[2]);
		int cx = 10800, cy = 10800;
	
		// The band spans the outer radius 10800 to the inner radius 10800 − d, from 0 to arcAngle
		// degrees counter-clockwise.
		GeneralPath path = ringArea(cx, cy, cx, cx - d, 0, arcAngle);

		// Rotate the path around its center
		AffineTransform xform = new AffineTransform();
		xform.translate(cx, cy);
		// AffineTransform.rotate turns clockwise on screen for positive angles, opposite to the
		// Arc2D extent direction.
		xform.rotate(startAngle / 180f * Math.PI);
		xform.translate(-cx, -cy);
		Shape transformed = path.createTransformedShape(xform);

		path = new GeneralPath(transformed);
		return applyTransform(pshape, path);
	}
    
    /** Ring segment with a pointed end, rotated by adj[0] and flipped when adj[1] is negative */    
    private static GeneralPath bevelPath(FrameEdge pshape)     
    {
        final int CENTER = 10800;
        int[] adj = pshape.getAdj();
        int startAngle = adj[0];
        int arcAngle = Math.abs(adj[1]);
        boolean shouldFlip = adj[1] < 0;
        int d1 = Math.abs(adj[2]);
        float factor1 = adj[3] / 1000f;
        float factor2 = adj[4] / 1000f;
        // Example for type 736 (d1 = 2421, factor2 = 1.114): r2 = 9451 and r1 = 7030. x4 = 19040
        // then lies on the band's mid radius along the 0° edge.
        int r2 = (int) (CENTER - factor2 * d1 / 2);
        int r1 = r2 - d1;
        int x4 = CENTER + r1 + d1 / 2;
        int y4 = CENTER;
        
        final int y1 = (int) (CENTER - d1 * factor1);
        final int y2 = y1;
        // x3 places (x3, y1) on the circle of radius x4 − CENTER, so the tip's base is centered on
        // the band's mid line.
        final int x3 = (int) (Math.sqrt((x4 - CENTER) * (x4 - CENTER) - (y1 - CENTER) * (y1 - CENTER)) + CENTER);
        final int x2 = (int) (x3 - d1 * factor2);
        final int x1 = (int) (x3 + d1 * factor2);
        
        GeneralPath bounds = ringArea(CENTER, CENTER, r2, r1, 0, arcAngle);
        Area area = new Area(bounds);
        // Rotate the path around its center      
        AffineTransform xform = new AffineTransform();
        xform.translate(CENTER, CENTER);
        xform.rotate(startAngle / 180f * Math.PI);
        // Transforms apply right to left, so the mirror about the horizontal center line happens
        // before the rotation and turns the counter-clockwise sector clockwise.
        if (shouldFlip) xform.scale(1, -1);
        xform.translate(-CENTER, -CENTER);
		
        // cut the notch
        GeneralPath path1 = new GeneralPath();
        path1.moveTo(x4, y4);
        path1.lineTo(x2, y2);
        path1.lineTo(CENTER, CENTER); 
        path1.lineTo(x4, y4);
        path1.lineTo(x1, y1);
        path1.lineTo(x1, CENTER);
        path1.closePath();              
           
        // Removes a wedge at the band's 0° end between the center and the base of the tip.
        area.subtract(new Area(path1));
        
        // add the tip
        GeneralPath path2 = new GeneralPath();
        path2.moveTo(x4, y4);
        path2.lineTo(x2, y2);
        path2.lineTo(x1, y1); 
        path2.closePath(); 
        
        // Adds a triangle with its apex at (x4, CENTER) and its base at height y1, from x2 to x1,
        // forming the pointed end.
        area.add(new Area(path2));
        GeneralPath path = new GeneralPath(area);
        
        Shape transformed = path.createTransformedShape(xform);
		
		path = new GeneralPath(transformed);
		return applyTransform(pshape, path);
	}
  
    private static GeneralPath ringArea(final int cx, final int cy, int r2,
			int r1, int startAngle, int arcAngle) {
		// The outer pie minus a full disc of radius r1 leaves an annular sector. Its straight
		// edges are the parts of the pie's radial edges outside r1.
		Arc2D arc = new Arc2D.Float(cx - r2, cy - r2, r2 * 2, r2 * 2,
				startAngle, arcAngle, Arc2D.PIE);
		GeneralPath path = new GeneralPath(arc);

		// Add a full arc with outer radius that equals to the inner radius
		Arc2D arc2 = new Arc2D.Float(cx - r1, cy - r1, r1 * 2, r1 * 2, 0, 360,
				Arc2D.PIE);
		GeneralPath path2 = new GeneralPath(arc2);

		// Subtract one from another
		Area area = new Area(path);
		area.subtract(new Area(path2));
		path = new GeneralPath(area);
		
		return path;
	} 

    private static GeneralPath ringPath(FrameEdge pshape) {
		int x1 = -45;
		int x2 = 90;
		Arc2D arc = new Arc2D.Float(0, 0, 21600, 21600, x1, x2, Arc2D.PIE);

		int x3 = 86; // inset of the inner arc
		// Both pies share center and angles, so the subtraction leaves only a curved band 86 units
		// thick spanning −45° to 45° on the right side.
		Arc2D arc2 = new Arc2D.Float(x3, x3, 21600 - x3 - x3, 21600 - x3 - x3,
				x1, x2, Arc2D.PIE);

		Area area = new Area(arc);
		area.subtract(new Area(arc2));
		GeneralPath path = new GeneralPath(area);
		return applyTransform(pshape, path);
	}
    
    /** 
     * Returns a body with an arrow along its top edge, pointing right.
     */
    private static GeneralPath rightArrowPath(FrameEdge pshape) {
        float p = 14400F;
        float tip = 8742F; // arrow head length
        float h = Math.abs(pshape.getWidth());
        float v = Math.abs(pshape.getHeight());
        if(h > v) {
        	// On wide shapes the head length and the body offset from the right are divided by the
        	// aspect ratio. Their on-screen size then follows the height, not the stretched width.
        	p = 21600F - (21600F - p) / (h/v);
        	tip /= (h/v);
        }
        
        // Equals 1800 × width / height, capped at 1800, so only tall shapes get a thinner bar.
        // Example: width 200, height 100 gives p = 18000, tip = 4371, w = 1800, with the shaft
        // between y = 1800 and y = 9000 and the tip at (21600, 5400).
        float w = 1800 / (v/h);
        
        if(w > 1800) w = 1800;
        
        float w5 = 6 * w;
        float w4 = 5 * w;
        float w2 = 3 * w;
        float w1 = w;
        GeneralPath path = new GeneralPath();
        path.moveTo(21600F - p, 21600F);
        path.lineTo(21600F - p, w4); // start shaft
        path.lineTo(21600F - tip, w4);
        path.lineTo(21600F - tip, w5); // start notch
        path.lineTo(21600, w2);       // tip point
        path.lineTo(21600F - tip, 0.0F);
        path.lineTo(21600F - tip, w1); // end notch
        path.lineTo(0.0F, w1); // end shaft
        path.lineTo(0.0F, 21600F);
        path.closePath();
        return applyTransform(pshape, path);
    }
   
    /** 
     * Returns a body with an arrow along its right edge, pointing up.
     */
    private static GeneralPath leftArrowPath(FrameEdge pshape) {
        float p = 14400F;
        float tip = 8742F; // arrow head length
        float h = Math.abs(pshape.getWidth());
        float v = Math.abs(pshape.getHeight());
        if(v > h) {
        	// The same scheme as rightArrowPath with the axes exchanged: tall shapes shorten the
        	// head, and wide shapes thin the bar measured in from the right edge.
        	p = 21600F - (21600F - p) / (v/h);
        	tip /= (v/h);
        }
        
        float w = 1800 / (h/v);
        
        if(w > 1800) w = 1800;
        
        float w5 = 21600F - 6 * w;
        float w4 = 21600F - 5 * w;
        float w2 = 21600F - 3 * w;
        float w1 = 21600F - w;
        GeneralPath path = new GeneralPath();
        path.moveTo(0.0F, p);
        path.lineTo(w4, p); // start shaft
        path.lineTo(w4, tip);
        path.lineTo(w5, tip); // start notch
        path.lineTo(w2, 0.0F);       // tip point
        path.lineTo(21600, tip);
        path.lineTo(w1, tip); // end notch
        path.lineTo(w1, 21600F); // end shaft
        path.lineTo(0.0F, 21600F);
        path.closePath();
        return applyTransform(pshape, path);
    }

    
    /** A rectangular frame */
    private static GeneralPath frameRectPath(FrameEdge pshape) {		
        double w = Math.abs(pshape.getWidth());
        double h = Math.abs(pshape.getHeight());
        
        int[] adj = pshape.getAdj();
        // The clamp keeps the inner rectangle at least 2 units wide. The clamped value is stored
        // back into the array from getAdj().
        if (adj[0] >= 10800) adj[0] = 10799;
        int adjX = adj[0];
        int adjY = adj[0];
        
        // Scaling the inset on the longer side keeps the frame equally thick on screen. Example: w
        // = 200, h = 100, adj[0] = 2000 gives adjX = 1000 and adjY = 2000, both about 9.26 units
        // once scaled.
        if (w > h) {
        	adjX = (int) (adjX * (h / w));
        } else {
        	adjY = (int) (adjY * (w / h));
        }

        Rectangle outterRect = new Rectangle(0, 0, 21600, 21600);
        Rectangle innerRect = new Rectangle(adjX, adjY, 21600 - adjX - adjX, 21600 - adjY - adjY);
        
        Area area = new Area(outterRect);
        area.subtract(new Area(innerRect));
        
        GeneralPath path = new GeneralPath(area);
        return applyTransform(pshape, path);
    }

    private static GeneralPath doubleArcPath(FrameEdge pshape)     
    {
		int[] adj = pshape.getAdj();
		Point2D.Double point1 = new Point2D.Double(adj[0], adj[1]);
		Point2D.Double point2 = new Point2D.Double(adj[2], adj[3]);
		Point2D.Double point3 = new Point2D.Double(adj[4], adj[5]);
		Point2D.Double point4 = new Point2D.Double(adj[6], adj[7]);

		final int CENTER = 10800;

		double radius12 = 0;
		double radius13 = Math.sqrt((point4.x - CENTER)
				* (point4.x - CENTER) + (point4.y - CENTER)
				* (point4.y - CENTER));
		radius12 = Math.sqrt((point3.x - CENTER) * (point3.x - CENTER)
				+ (point3.y - CENTER) * (point3.y - CENTER));
		// The outer arc's radius is point4's distance plus the gap between point4 and point3, so
		// point4 lies midway between the two arcs.
		double radius14 = radius13 + (radius13 - radius12);

		// Find the point C
		Point2D.Double[] points = intersectCirclePoints(radius13, point3, point2);
		Point2D.Double pointC = points[0];
		// Of the two intersections, the one in the same quadrant around the center as point3 is
		// kept, and points[1] is used when points[0] falls outside it.
		if ((point3.x >= CENTER) && (point3.y <= CENTER)
				&& ((pointC.x < CENTER) || (pointC.y > CENTER))) {
			pointC = points[1];
		} else if ((point3.x <= CENTER) && (point3.y <= CENTER)
				&& ((pointC.x > CENTER) || (pointC.y > CENTER))) {
			pointC = points[1];
		} else if ((point3.x <= CENTER) && (point3.y >= CENTER)
				&& ((pointC.x > CENTER) || (pointC.y < CENTER))) {
			pointC = points[1];
		} else if ((point3.x >= CENTER) && (point3.y >= CENTER)
				&& ((pointC.x < CENTER) || (pointC.y < CENTER))) {
			pointC = points[1];
		}

		Point2D.Double pointB = new Point2D.Double();
		// B is point2 reflected through C, and on the next lines E is point3 reflected through C.
		pointB.x = pointC.x - point2.x + pointC.x;
		pointB.y = pointC.y - point2.y + pointC.y;

		Point2D.Double pointE = new Point2D.Double(pointC.x + pointC.x
				- point3.x, pointC.y + pointC.y - point3.y);

		double arc1Start = angleDegrees(point1);
		double arc1End = angleDegrees(point3);
		double arc1Angle = arc1End - arc1Start;
		int q1 = quadrantOf(arc1Start);
		int q2 = quadrantOf(arc1End);
		// For these quadrant pairs the extent is shifted down by 360. Example: a start of 45° and
		// an end of 100° gives 55 − 360 = −305.
		if ((q2 == 1) && (q1 <= q2))
			arc1Angle = arc1Angle - 360;
		else if ((q2 == 2) && (q1 < q2))
			arc1Angle = arc1Angle - 360;
		else if ((q2 == 3) && (q1 < q2))
			arc1Angle = arc1Angle - 360;
		Arc2D.Double arc1 = createArc(CENTER, CENTER, radius12, arc1Start,
				arc1Angle, Arc2D.OPEN);
		GeneralPath path = new GeneralPath();
		path.append(arc1, true);

		path.lineTo(pointB.x, pointB.y);
		path.lineTo(point4.x, point4.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(pointE.x, pointE.y);

		double arc2Start = angleDegrees(pointE);
		double arc2End = angleDegrees(point1);
		double arc2Angle = arc2End - arc2Start;
		q1 = quadrantOf(arc2Start);
		q2 = quadrantOf(arc2End);

		// The return arc uses the matching rule with +360, taken from its start angle's quadrant.
		if ((q1 == 1) && (q2 <= q1))
			arc2Angle = arc2Angle + 360;
		else if ((q1 == 2) && (q2 < q1))
			arc2Angle = arc2Angle + 360;
		else if ((q1 == 3) && (q2 < q1))
			arc2Angle = arc2Angle + 360;

		Arc2D.Double arc2 = createArc(CENTER, CENTER, radius14, arc2Start,
				arc2Angle, Arc2D.OPEN);
		path.append(arc2, true);

		path.closePath();

		return applyTransform(pshape, path);
	} 
 
    /**
     * Finds the points where a circle centered at (10800, 10800) with the
     * given <code>radius</code> intersects the line through source and target.
     */
    private static Point2D.Double[] intersectCirclePoints(double radius,
            Point2D.Double source, Point2D.Double target)
    {
        // Substituting y = slope·x + b into (x − 10800)² + (y − 10800)² = r² gives the quadratic
        // A·x² + B·x + C = 0, solved here for both roots.
        double slope = (source.y - target.y) / (source.x - target.x);
        double b = target.y - (slope * target.x);
        double A = 1 + (slope * slope);
        double B = (2 * slope * (b - 10800)) - 21600;
        double C = (10800 * 10800) + (10800 * 10800)
                - (2 * 10800 * b) + (b * b) - (radius * radius);
        double temp = (B * B) - (4 * A * C);
        temp = Math.sqrt(temp);
        double x1 = (-B + temp) / (2 * A);
        double x2 = (-B - temp) / (2 * A);
        Point2D.Double point1 = new Point2D.Double(x1, (slope * x1) + b);
        Point2D.Double point2 = new Point2D.Double(x2, (slope * x2) + b);
        Point2D.Double result[] = new Point2D.Double[] {point1, point2};
        return result;
    }

    /**
     * Converts a coordinate point to a counter clock-wise angle, measured
     * in degrees
     */
    private static double angleDegrees(Point2D.Double point)
    {
        final int centerX = 10800;
        // Screen y grows downward, so the arguments are swapped and negated so that 0° points
        // right and 90° points up, in the range 0 to 360 as Arc2D expects. Example: (10800, 0)
        // gives 90.
        double x = centerX - point.y;
        double y = centerX - point.x;
        return 180 * (Math.PI - Math.atan2(x, y)) / Math.PI;
    }

    /** Convenience method for an Arc2D */
    private static Arc2D.Double createArc(double cx, double cy, double radius, double start,
            double arcAngle, int close)
    {
        // Despite their names, centerX and centerY hold the top-left corner of the arc's bounding
        // square.
        double centerX = cx - radius;
        double centerY = cy - radius;
        double width = 2.0 * radius;
        double height = 2.0 * radius;
        return new Arc2D.Double(centerX, centerY, width, height, start, arcAngle, close);
    }

    private static final int quadrantOf(double angle)
    {
        // Angles below 0 or above 270 both fall into quadrant 3.
        if ((angle >= 0) && (angle <= 90)) return 0;
        else if ((angle > 90) && (angle <= 180)) return 1;
        else if ((angle > 180) && (angle <= 270)) return 2;
        else return 3;
    }

    //----------------------
    // Graphics Transforms
    //----------------------

    /** Scales the path from the shape's coordinate space and moves it to the shape's start point */
    private static GeneralPath applyTransform(FrameEdge pshape, GeneralPath path) {
        float x = pshape.getStartX();
        float y = pshape.getStartY();
        double w = Math.abs(pshape.getWidth());
        double h = Math.abs(pshape.getHeight());
        
        // The scales use the signed width and height, so a negative size mirrors the path about
        // the start point. With a coordinate width of 21600, x = 21600 lands at startX + width.
        double sx = pshape.getWidth() / pshape.getCoordWidth();
        double sy = pshape.getHeight() / pshape.getCoordHeight();
        
        int[] adj = pshape.getAdj();
        if(adj != null) {
        	int adjX = adj[0];
        	int adjY = adj[0];
        	
        	if (w > h) {
        		adjX = (int) (adjX * (h / w));
        	} else {
        		adjY = (int) (adjY * (w / h));
        	}       	
        }
        
        AffineTransform xform = new AffineTransform();
        // Applied right to left, this scales first and then translates, so the path's origin ends
        // up at the start point.
        xform.translate(x, y);
        xform.scale(sx, sy);
        Shape shape = xform.createTransformedShape(path);
        return new GeneralPath(shape);
    }

}
