/*
 * Combo box used by UnitSpinnerPanel for unit choice. It ignores border changes and installs
 * FlatComboBoxUI with a flagged arrow button on every UI update. It can be switched into a pixel
 * mode in which getSelectedItem reports the pixel unit name whatever is actually selected.
 */
package app.ui.combo;

import emo.ebeans.EArrowButton;
import emo.ebeans.EComboBox;

import javax.swing.border.Border;

public class PixelComboBox extends EComboBox {
    
    public PixelComboBox(Object[] items,int width) {
    	super(items,width);
    }
    
    @Override
    public void setBorder(Border b) {
	}
    
    @Override
    public Object getSelectedItem() {
    	if(pixelMode)
    		return "像素";
		return super.getSelectedItem();
	}
    
    private boolean pixelMode;
    
    public void setPixelMode(boolean on){
    	this.pixelMode = on;
    }
    
    @Override
    public void updateUI(){
    	button = createButton();
    	// 2019 风格的下拉箭头按钮
    	((EArrowButton)button).type |= 0x10000000;
    	setUI(new FlatComboBoxUI());
    }

	@Override
	public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
	}
}
