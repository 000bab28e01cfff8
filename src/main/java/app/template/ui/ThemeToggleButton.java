/*
 * Toggle button that never paints a border and is drawn by ThemeToggleButtonUI in the given style;
 * it keeps the application context so the UI can read the app type and embedding state while
 * painting.
 */
package app.template.ui;

import emo.ebeans.EToggleButton;
import emo.system.AppContext2;

import app.filebrowser.AppStyles;

import javax.swing.Icon;
import javax.swing.border.Border;

public class ThemeToggleButton extends EToggleButton{

    int style = 0;
    AppContext2 frame;
    public ThemeToggleButton(String label, Icon icon, boolean state, int style, AppContext2 f){
        super(label, icon, state);
        this.frame = f;
        this.setFocusFlag(true);
        this.setFocusPainted(false);
        this.setOpaque(false);
        this.style = style;
        this.setUI(new ThemeToggleButtonUI(this, null, style));
       this.setForeground(AppStyles.textColor);
   }
    @Override
    public Border getBorder() {
        return null;
    }
}
