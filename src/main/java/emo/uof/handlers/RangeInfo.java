/*
 * Mutable record for one range entry: the three times and the order start at -1, text starts
 * non-null, and both vectors are created empty; other fields take Java defaults.
 */
package emo.uof.handlers;

import java.util.Vector;

import app.doc.model.CellRef;

import org.milato.Element;

public class RangeInfo {

	public CellRef rangeRef;

	/**
	 * 开始时间
	 */
	public long startTime = -1;

	/**
	 * 结束时间
	 */
	public long endTime = -1;

	/**
	 * 间隔时间
	 */
	public long duration = -1;

	public boolean enabled;

	public boolean dirty;

	public int type;

	/**
	 * 序号
	 */
	public int order = -1;

	public String text = "";

	public Vector attributes = new Vector();

	/**
	 * 直接的子项
	 */
	public Vector childItems = new Vector();

	public Element element;
}
