/*
 * Declares a collection of named ranges that are added with range and sheet, fetched by key,
 * counted and removed.
 */
package app.sheet.selection2;

/**
 * 命名范围的集合
 */
public interface NamedTargetRegistry {

	public NamedTarget add(String name, emo.interfaces.ss.ma.MRange range, String sheet);
	
	public NamedTarget[] getItems();
	
	public NamedTarget getItem(String index);
	
	public int getCount();
	
	public boolean contains(String name);
	
	public boolean remove(String name);
}
