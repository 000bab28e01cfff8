/*
 * Task-pane menu item that passes its item and size to ETPMenu and overrides border painting so
 * that no border is drawn.
 */
package app.dialog.line.widget;

import emo.ebeans.taskpane.ETPMenu;

import java.awt.Graphics;

public class TaskPaneMenu extends ETPMenu {
    
    public TaskPaneMenu(Object item, int width, int height, int element) {
        super(item, width, height, element);
    }
    
    @Override
    protected void paintBorder(Graphics g) {
        int width = getWidth();
        int height = getHeight();
    }
}
