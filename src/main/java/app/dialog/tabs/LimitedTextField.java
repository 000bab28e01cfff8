/*
 * Text field that adds its own handling of timer ticks before the base field's. Each tick either
 * stops the timer or flushes the buffered pending input, committing any non-empty text with this
 * field as target and then clearing the buffer.
 */
package app.dialog.tabs;

import emo.ebeans.ETextField;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LimitedTextField extends ETextField {

    /**
     * 创建一个初始内容为text，可以容纳cols个字符的文本框
     */
    public LimitedTextField(String text, int cols) {
        super(text, cols);
    }

    /**
     * 创建一个可以容纳cols个字符的文本框
     */
    public LimitedTextField(int cols) {
        super(cols);
    }

    /**
     * 处理键盘事件
     */
    @Override
    public void processKeyEvent(KeyEvent event) {
        super.processKeyEvent(event);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            if (shouldStopTimer()) {
                timer.stop();
                return;
            } else {
                if (pendingInput == null) {
                    return;
                }
                // A dirty but empty buffer is still cleared and reset without a commit. The early
                // returns above skip super.actionPerformed for that tick.
                if ((pendingInput.getText().length() > 0) || pendingInput.isDirty()) {
                    if (pendingInput.getText().length() > 0) {
                        pendingInput.commit(pendingInput.getText(), this);
                    }
                    pendingInput.setText("");
                    pendingInput.setDirty(false);
                }
            }
        }
        super.actionPerformed(e);
    }
}
