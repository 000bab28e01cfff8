/*
 * Combo box whose selection calls write the chosen element straight to the data model and to
 * selectedItemReminder, without calling the superclass versions.
 */
package app.ui.widget;

import emo.ebeans.EComboBox;

/**
 * Combo box that puts the selection straight into its data model.
 */
public class IndexComboBox extends EComboBox{

	public IndexComboBox(int id){
		super(id);
	}

	@Override
	public void setSelectedIndex(int index){
		int len = dataModel.getSize();
		// -1 clears the selection. Any other index outside 0..size-1 throws instead of being
		// clamped.
		if(index == -1){
			setSelectedItem(null);
		}else if(index < -1 || index >= len){
			throw new IllegalArgumentException("setSelectedIndex: " + index + " out of bounds");
		}else{
			selectedItemReminder = dataModel.getElementAt(index);
			dataModel.setSelectedItem(selectedItemReminder);
		}
	}

	@Override
	public void setSelectedItem(Object anItem){
		this.selectedItemReminder = anItem;

		dataModel.setSelectedItem(anItem);
	}

}
