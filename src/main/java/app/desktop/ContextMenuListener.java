/*
 * Mouse listener that opens the HmtxTable popup on the pressed component, at the point where the
 * right button is pressed.
 */
package app.desktop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * 右键菜单监听器
 */
class ContextMenuListener extends MouseAdapter {

    /**
     * 按下鼠标
     */
    @Override
    public void mousePressed(MouseEvent e) {
        //如果按下的组合键为右键 则显示出右键菜单。
        if (e.getModifiers() == 4) {
            //弹出右键菜单
            HmtxTable mouseProcessor = new HmtxTable(1);
            // The modifiers must equal 4 exactly, so a right press with Shift or Ctrl held shows
            // no popup.
            mouseProcessor.showPopup((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }

}
