/*
 * Keeps an ordered list of SortField objects that all share one sort settings object. add creates
 * a field for the next position, applies the key and any supplied options through the field's own
 * setters, and then appends it. The other methods read or change only the list.
 */
package vba.excel;

import emo.interfaces.ss.ma.ActionTarget2;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class SortFields  extends OfficeBaseImpl{
	private static final short clsid = 2192;
 
	ActionTarget2 sortSettings = null;
	Vector vector;	
	public SortFields(Object application, Object parent, ActionTarget2 sortSettings) {
		super(application, parent);
		this.sortSettings = sortSettings;
		vector = new Vector<Object>();
	}
	public SortField add(Range key, Object sortOn, Object order, Object customOrder, Object dataOption){
		return (SortField)invoke(this, "addImpl", new Class[]{Range.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{key, sortOn, order, customOrder, dataOption});
	}
	public SortField addImpl(Range key, Object sortOn, Object order, Object customOrder, Object dataOption){
		writeLog("SortFields::add(" + key + "," + sortOn + "," + order + "," + customOrder + "," + dataOption + ")");
		// vector.size() is the new field's 0-based position, taken before the field is appended.
		SortField sortField = new SortField(getApplication(), getParent(), vector.size(), this, sortSettings);
		// The key is applied first; customOrder is skipped when null or empty, and the other
		// options are applied only when they are Integers. Because order is set after customOrder
		// and both write slot 2, an Integer order overrides customOrder.
		sortField.modifyKey(key);
		if(customOrder != null && !customOrder.equals("")) 
			sortField.setCustomOrder(customOrder);
		if(dataOption instanceof Integer)
			sortField.setDataOption((Integer)dataOption);
		if(order instanceof Integer)
			sortField.setOrder((Integer)order);
		if(sortOn instanceof Integer)
			sortField.setSortOn((Integer)sortOn);	
		vector.add(sortField);
		return sortField;
	}
	public void clear(){
		invoke(this, "clearImpl", null, null);
	}
	public void clearImpl(){
		writeLog("SortFields::clear");
		// Clears only the list; rows already written into sortSettings stay as they are.
		vector.clear();
	}
	public int getCount(){
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	public int getCountImpl(){
		writeLog("SortFields::getCount");
		return vector.size();
	}
	public SortField getItem(Object index){
		return (SortField)invoke(this, "getItemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	public SortField getItemImpl(Object index){
		writeLog("SortFields::getItem(" + index + ")");	
		// Only 1-based Integer indexes are accepted: with three fields, 3 returns vector.get(2),
		// while 0, 4 or a non-Integer returns null.
		if (index instanceof Integer) {
			int index1 =(Integer)index;
			if (index1 > 0 && index1 <= vector.size()) {
				return (SortField)vector.get(index1 -1);
			}
		}
		return null;
	}
	public void remove(SortField sortField){
		invoke(this, "removeImpl", new Class[]{SortField.class}, new Object[]{sortField});
	}
	public void removeImpl(SortField sortField){
		writeLog("SortFields::remove(" + sortField + ")");
		// Vector.remove drops the first equal element and does nothing if the element is absent;
		// sortSettings is not touched.
		vector.remove(sortField);
	}
}
