/*
 * Plain holder of sector position, count, size, flags, label and offset.
 */
package app.propset;

public class ViewBounds {
	public int sectorIndex;
	public int sectorCount;
	public int size;
	public int flags;
	public String label;
	public int offset;
}
