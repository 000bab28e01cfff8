/*
 * Plain data holder for a kind code, several text fields and two attribute sets, with no behavior.
 */
package app.style.model;

import app.attrs.AttributeSet2;

/**
 * 属性记录
 */
public class AttributeRecord {
	public int kind;
	
	public String label;
	
	public String text;
	
	public String description;
	
	public String note;
	
	public String alias;
	
	public AttributeSet2 paint;
	
	public String tag;
	
	public AttributeSet2 hint;
}
