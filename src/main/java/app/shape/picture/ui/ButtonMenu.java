/*
 * Menu button whose painting always comes from the shared ButtonMenuUI.INSTANCE, because updateUI
 * installs it instead of the look-and-feel default.
 */
package app.shape.picture.ui;

import emo.ebeans.EButtonMenu;

public class ButtonMenu extends EButtonMenu {
	
	   
    public ButtonMenu(String name, int position, int orientation, int type) {
        super(name, position, orientation, type);
    }
    
    public ButtonMenu(String name, Object namedSource, int position, int orientation, int type) {
        super(name, namedSource, position, orientation, type);
    }
    
    @Override
    public void updateUI() {
        setUI(ButtonMenuUI.INSTANCE);
    }

}
