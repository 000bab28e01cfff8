/*
 * Stores a name together with an integer array, and offers index-checked reads and writes of
 * single entries.
 */
package app.layout5;

public class ColorSlot 
implements app.tools.api.IColorSlot{

	private int[] values;

	private String name;
	
	@Override
	public void setValues(int[] values) {

		this.values = values;
	}

	@Override
	public int[] getValues() {

		return values;
	}

	@Override
	public String getName() {
		
		return name;
	}

	@Override
	public boolean setName(String colorSlotName) {
		
		this.name=colorSlotName;
		return true;
	}

	@Override
	public void setValue(int index, int value) {
		
		// Out-of-range writes are dropped without notice, and the values array must have been set
		// first.
		if(index>=0 && index<values.length){
		  values[index]=value;
		}
		
	}

	@Override
	public int getValue(int index) {
		
		// An out-of-range index gives -1, which a caller cannot tell apart from a stored -1.
		if(index<0 ||index>=values.length)
			return -1;
		return this.values[index];
	}

}
