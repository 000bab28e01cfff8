/*
 * Holds an index fixed at construction together with an owning sheet model and a name, both set
 * later through setters.
 */
package emo.spreadsheet;

import emo.interfaces.spreadsheet.SheetModel2;

public class CellInfo {
	private int index;
	private SheetModel2 owner;
	private String name;
	public CellInfo(int index){
		this.index = index;
	}
	public int getIndex(){
		return index;
	}
	public void setOwner(SheetModel2 owner){
		this.owner = owner;
	}
	public SheetModel2 getOwner(){
		return owner;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}

}
