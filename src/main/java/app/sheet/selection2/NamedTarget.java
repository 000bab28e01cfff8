/*
 * Declares a named range's name, target range or reference text, sheet binding and deletion.
 */
package app.sheet.selection2;

public interface NamedTarget {
	public void setName(String name);
	
	public void setRefersTo(String range);
	
	public String getName();
	
	public void setRange(emo.interfaces.ss.ma.MRange newRange);
	
	public emo.interfaces.ss.ma.MRange getRange();
	
	public boolean setSheet(String sheet);
	
	public void delete();
}
