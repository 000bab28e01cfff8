/*
 * Holds a line plot shape's start point, path, data points and the area elements drawn from it,
 * with a baseline value.
 */
package chart.render;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class LinePlotElement extends ShapeBase {
	protected float startX,startY;
	protected int pointCount;
	protected Line2D[] segments = new Line2D[2];
	protected int[] pointIndices = new int[2];
	protected int lastIndex = -1;
	protected GeneralPath path;
	protected boolean closed;
	protected DataPoint[] points;
	protected AreaPlotElement[] areas;
	protected double baseline;

	public AreaPlotElement[] getAreas(){
		return this.areas;
	}

	/**
	 * Returns 0 when no areas are set.
	 */
	public int countAreas(){
		int count = 0;
		if(this.areas!=null){
			count = this.areas.length;
		}
		return count;
	}
}
