/*
 * Text field whose property object can be replaced only through setValue or cleared with the
 * Delete key.
 */
package app.fendetro;

import emo.ebeans.ETextField;

import java.awt.event.KeyEvent;

/**
 * 属性编辑输入框<br>
 */
class PropertyTextField extends ETextField {

    /**
     * 当前编辑的属性项
     */
    PropertyValue item;

    PropertyTextField(PropertyValue value) {
        item = value;
        setText(value.toString());
    }

    /**
     * 设置属性值并刷新显示
     *
     * @param value 新的属性值
     */
    public void setValue(Object value) {
        // The shown text comes from the property after the native round trip.
        item.property.obj = value;
        item.refreshFromNative(item.property);
        setText(item.toString());
    }

    /**
     * 处理键盘事件，仅允许左右移动和删除
     */
    @Override
    public void processKeyEvent(KeyEvent event) {
        // Only KEY_PRESSED is handled: the left and right arrows move the caret, Delete clears the
        // value, and all other keys and events are dropped, so nothing can be typed.
        if (event.getID() == 401) {
            switch (event.getKeyCode()) {
                case 39:
                case 37:
                    super.processKeyEvent(event);
                    break;
                case 127:
                    setValue(null);
                    break;
                default:
                    break;
            }
        }
    }
}
