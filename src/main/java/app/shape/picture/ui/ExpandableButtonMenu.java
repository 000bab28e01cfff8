/*
 * ButtonMenu built from a named source only, with extra type bits added and exFlag set.
 */
package app.shape.picture.ui;

public class ExpandableButtonMenu extends ButtonMenu {
	
    public ExpandableButtonMenu(Object name, int position, int orientation, int type) {
        super(null, name, position, orientation, type | 0x10000 | 0x80);
        exFlag = 8388608;
    }

}
