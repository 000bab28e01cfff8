/*
 * Holds in plain fields the values FilterController.fillDialog writes through the SelectionView
 * setters. Each getter returns what its setter stored, and arrays, vectors and the column are kept
 * by reference rather than copied.
 */
package app.filter.ui;

import app.sheet.filter2.FilterColumn;
import app.pivot.style2.SelectionView;

import java.util.Vector;

public class FilterState extends SelectionView
{
	@Override
	public void setAnchor(int value)
	{
		this.selectionMode = value;
	}
	
	@Override
	public int getAnchor() {
		return selectionMode;
	}

	@Override
	public void setRow(int value)
	{
		this.firstIndex = value;
	}

	@Override
	public int getRow()
	{
		return firstIndex;
	}	

	@Override
	public void setColumn(int value)
	{
		secondIndex = value;
	}
	
	@Override
	public int getColumn()
	{
		return secondIndex;
	}

	/**
	 * setIndex and setRowFlag share storage: a false flag writes index and a true flag writes
	 * altIndex. This keeps fillDialog's two rule type codes in separate fields.
	 */
	@Override
	public void setIndex(int value)
	{
			this.setRowFlag(value, false);
	}

	@Override
	public void setRowFlag(int value, boolean secondFlag)
	{
		if(secondFlag) altIndex = value;
		else index = value;
	}
	
	@Override
	public int getIndex()
	{
		return this.countItems(false);
	}
	
	/**
	 * Despite its name this counts nothing: it returns altIndex for true and index for false, and
	 * getIndex calls it with false.
	 */
	@Override
	public int countItems(boolean secondFlag)
	{
		int value = 0;
		if(secondFlag)value = this.altIndex;
		else value = index;
		return value;
	}

	@Override
	public void setItems(Vector values)
	{
		this.items = values;
	}

	@Override
	public Vector getItems() 
	{
		return this.items;
	}

	@Override
	public void setSelectedIndices(int[] indices) {
		this.indices = indices;
	}

	@Override
	public int[] getSelectedIndices() {
		return indices;
	}	
	
	@Override
	public String getText() {
		return label;
	}	
	
	@Override
	public void setText(String value) {
		this.label = value;
	}
	
	@Override
	public String[] getNames() {
		return names;
	}
	
	@Override
	public void setNames(String names[]) {
		this.names = names;
	}	
	
	@Override
	public boolean isResizable()
	{
		return resizable;
	}
	
	@Override
	public void setResizable(boolean value)
	{
		resizable = value;
	}
	@Override
	public boolean isMoving()
	{
		return moving;
	}
	
	@Override
	public void setMoving(boolean value)
	{
		moving = value;
	}
	
	@Override
	public void setRenderer(FilterColumn value)
	{
		this.column = value;
	}
	
	@Override
	public FilterColumn getRenderer()
	{
		return this.column;
	}	
  
  /**
   * firstIndex and secondIndex back row and column, and selectionMode backs the anchor.
   */
  private int firstIndex;
  private int secondIndex;
  private int index;
  private int altIndex;
  private int selectionMode;
  private Vector items;
  private int[] indices;
  private String label;
  private String[] names;
  private boolean resizable;
  private boolean moving;
  private FilterColumn column;
}
