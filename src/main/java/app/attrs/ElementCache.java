/*
 * Caches arrays of text runs, a grid of runs and shape nodes, plus a long key, all filled and read
 * through setters and getters. reset drops the four arrays but keeps the key. mergeFrom overlays
 * another cache onto this one field by field.
 */
package app.attrs;

import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import java.util.ArrayList;

public class ElementCache
{
	TextRun[] cells;
	/**
	 * Integer.MIN_VALUE marks the key as unset, and mergeFrom never copies an unset key over an
	 * existing one.
	 */
	private long lastKey=Integer.MIN_VALUE;

	private TextRun[][] grid;
	private ShapeNode[] extras;
	private TextRun[] layout;

	public ElementCache()
	{
	}

	public TextRun[] getCells()
	{
		return cells;
	}

	public void setCells(TextRun[] cells)
	{
		this.cells = cells;
	}

	public long getLastKey()
	{
		return lastKey;
	}

	public void setLastKey(long lastKey) {
		this.lastKey = lastKey;
	}

	public TextRun[][] getGrid()
	{
		return grid;
	}

	public void setGrid(TextRun[][] grid)
	{
		this.grid = grid;
	}

	public Object[] getTags()
	{
		return null;
	}

	public void setTags(Object[] extras)
	{
	}

	public Object[] getSlots()
	{
		return null;
	}

	public void setSlots(Object[] grid)
	{
	}

	public TextRun[] getLayout()
	{
		return layout;
	}

	public void setLayout(TextRun[] layout)
	{
		this.layout = layout;
	}

	public ShapeNode[] getExtras()
	{
		return extras;
	}

	public void setExtras(ShapeNode[] extras)
	{
		this.extras = extras;
	}

	public ArrayList listRanges(DocumentModel basemodel)
	{
		return new ArrayList(0);
	}

	public void reset()
	{
		this.cells = null;
		this.grid = null;
		this.layout = null;
		this.extras = null;
	}


	/**
	 * Only values the other cache holds overwrite this one: a null array or the unset key leaves
	 * the current value alone, so merging an empty cache changes nothing.
	 */
	public void mergeFrom(ElementCache newCache) {
		if(newCache.lastKey != Integer.MIN_VALUE)
			this.lastKey = newCache.lastKey;
		if(newCache.cells != null){
			this.cells = newCache.cells;
		}
		if(newCache.grid != null){
			this.grid = newCache.grid;
		}
		if(newCache.extras != null){
			this.extras = newCache.extras;
		}
		if(newCache.layout != null){
			this.layout = newCache.layout;
		}

	}

}
