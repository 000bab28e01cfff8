/*
 * Holds a value and a replaceable icon and shows the value's text through toString, which throws
 * NullPointerException for a null value.
 */
package app.filebrowser;

import javax.swing.Icon;

class IconTextItem {
    private Object value;
    private Icon icon;
    
    public IconTextItem(Object value, Icon icon) {
        this.value = value;
        this.icon = icon;
    }
    
    public Icon getIcon() {
        return icon;
    }
    
    public void setIcon(Icon icon) {
        this.icon = icon;
    }
    
    @Override
    public String toString() {
        return value.toString();
    }
}
