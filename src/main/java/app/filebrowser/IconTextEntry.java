/*
 * Pairs a value with a replaceable icon; toString returns the value's own text, so the value must
 * not be null when displayed.
 */
package app.filebrowser;

import javax.swing.Icon;

class IconTextEntry {
	private Object value;
	private Icon icon;
	
	public IconTextEntry(Object obj, Icon ic) { 
		value = obj;
		icon = ic;
	}
	
    public Icon getIcon() {
        return icon;
    }
	
	public void setIcon(Icon ic) {
		icon = ic;
	}
	
    @Override
    public String toString() {
        return value.toString();
    }
}
