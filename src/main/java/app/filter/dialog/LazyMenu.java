/*
 * Menu that has its owner frame build the menu contents whenever a selection path is set while the
 * owner's menuBuilt flag is false, before the default path handling.
 */
package app.filter.dialog;

import emo.ebeans.EMenu;

import java.util.Vector;

class LazyMenu extends EMenu {

    MainFrame owner;
    public LazyMenu(String text, char order, MainFrame owner){
        super(text, order);
        this.owner = owner;
    }

    @Override
    protected void setSelectedPath(Vector vector, int index){
        if(!owner.menuBuilt){
            owner.buildMenu();
        }
        super.setSelectedPath(vector, index);
    }
}
