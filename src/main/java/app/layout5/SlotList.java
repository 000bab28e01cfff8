/*
 * Keeps an ordered list of colour slots and finds, creates, renames or removes them by index or by
 * name. Name lookups scan from the front, so with duplicate names the first match wins.
 * setSlotValues is the exception: it updates every match.
 */
package app.layout5;

import java.util.ArrayList;

public class SlotList 
implements app.tools.api.ISlotList{

	private ArrayList slots = new ArrayList();
	
	@Override
	public app.tools.api.IColorSlot[] getSlots() {

		app.tools.api.IColorSlot[] cs = (app.tools.api.IColorSlot[]) slots
				.toArray(new app.tools.api.IColorSlot[0]);
		return cs;
	}

	@Override
	public void setSlot(app.tools.api.IColorSlot comp, int index) {
		if(index<0)
			return;
		// An index at or past the end appends instead of placing the slot there, so setSlot(x, 10)
		// on a 3-slot list puts x at position 3.
		if(index < this.getCount() && index>=0){
			slots.set(index, comp);
		}else{
			slots.add(comp);
		}
	}

	@Override
	public app.tools.api.IColorSlot findSlot(String name) {
		
		// Null or empty names never match, so isNameFree reports them as free.
		if (name == null || name.length() == 0)
			return null;
		for (int i = 0; i < this.getCount(); i++) {
			if (name.equals(((app.tools.api.IColorSlot) slots.get(i))
					.getName())) {
				return (app.tools.api.IColorSlot) slots.get(i);
			}
		}
		return null;
	}

	@Override
	public void setSlotValues(String name, int[] values) {

		if (name == null || name.length() == 0)
			return;
		for (int i = 0; i < this.getCount(); i++) {
			if (name.equals(((app.tools.api.IColorSlot) slots.get(i))
					.getName())) {
				((app.tools.api.IColorSlot) slots.get(i)).setValues(values);
			}
		}	
	}

	@Override
	public app.tools.api.IColorSlot getSlot( int index) {
		if (index < 0 || index >= this.getCount()) {
			return null;
		}
		return (app.tools.api.IColorSlot) slots.get(index);
	}

	@Override
	public void addSlot(app.tools.api.IColorSlot comp) {

		slots.add(comp);
	}

	@Override
	public void removeSlot(int index) {
		if(index<0 || index>= this.getCount()){
			return ;
		}
		slots.remove(index);
	}

	@Override
	public int getCount() {
		
		return slots.size();
	}
	
	@Override
	public boolean createSlot(String colorSlotName, int[] cIds) {
		
		// Names are not checked for duplicates here, so call isNameFree first to keep names
		// unique.
		ColorSlot cs=new ColorSlot();
		cs.setName(colorSlotName);
		cs.setValues(cIds);
		this.addSlot(cs);
		return true;
	}
	@Override
	public boolean isNameFree(String colorSlotName) {
		
	   if(this.findSlot(colorSlotName)==null)
		 return true;
	  return false;
	}
	@Override
	public void deleteSlot(String colorSlotName) {
		app.tools.api.IColorSlot cs=this.findSlot(colorSlotName);
		// When no slot has the name, null is passed to remove, which removes nothing unless the
		// list holds a null entry.
		slots.remove(cs);
	}

	@Override
	public boolean updateSlot( String colorSlotName, String newName, int[] colors) {
		
		app.tools.api.IColorSlot cs=this.findSlot(colorSlotName);
		if(cs==null)
			return false;
		// The new name is not checked against the names already in use.
		cs.setName(newName);
		cs.setValues(colors);
		return true;
	}

}
