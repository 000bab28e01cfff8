package chart.render;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Area element with separate fill, stroke and clip paths and a baseline.
 */
public class AreaPlotElement extends ShapeBase {
	protected GeneralPath fillPath;
	protected GeneralPath strokePath;
	protected GeneralPath clipPath;
	protected Line2D baseLine;
	protected boolean visible2 = true;
	/** The value the areas are put in ascending order by (ValueComparator). */
	protected double key;
}
