/*
 * Plain mutable record of public fields with no behaviour; every field starts at its Java default
 * (null, zero or false) until a caller sets it.
 */
package emo.uof.handlers;

import emo.doors.IntObjectTable;

import app.export.html.RenderState;

import java.util.Vector;

public class DocumentOptions {

	public int position;

	public int startRow;
	
	public Vector shapes;
	
	public Vector cells;

	public int level;
	public String label;
	public long modifiedTime;
	public long fileSize;
	public int count;
	
	public boolean hidden;

	public String name;

	public boolean locked;
	public IntObjectTable owner;
	public RenderState style;

}
