package app.layout.region;

import java.awt.Rectangle;

/**
 * Holds cell data and region bounds.
 */
public class RegionSnapshot
{
	/**
	 * Both fields start as empty arrays rather than null, so callers can read their lengths right
	 * away.
	 */
	public int[][] cells;
	public Rectangle[] bounds;

	public RegionSnapshot()
	{
		this.cells = new int[0][0];
		this.bounds = new Rectangle[0];
	}
}
