/*
 * A text area that shows a grey prompt string while it is empty and swaps it for real input on
 * focus. The constructor greys its initial text only when that text is the prompt. focusGained
 * clears the prompt and switches to black. focusLost puts the grey prompt back if the area was
 * left empty, unless focus moved to a particular kind of button menu. actionPerformed first
 * flushes any input that is still pending in the inherited input buffer, then hands the event to
 * the superclass.
 */
package app.dialog.tabs;

import emo.ebeans.EDialog;

import app.doc.util.ButtonMenuAction;

import emo.ebeans.EButtonMenu;
import emo.ebeans.ETextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

/**
 * 输入文字内容的文本框
 */
public class HintTextArea extends ETextArea implements FocusListener {

    private String hint;    //提示语句

    private Vector settings;    //配置参数

    private EDialog dialog; //对话框

    public HintTextArea(String text, int param1, int param2, boolean param3) {
        super(text, param1, param2, param3);
        // hint keeps whatever text was passed in, but grey colouring is applied only when that
        // text is exactly the prompt, so any other starting text keeps the default colour.
        this.hint = text;
        if (text.equals("请输入文字内容或网址（网址请以http:// 或https:// 起始）")) {
            setForeground(Color.gray);
        }
    }

    //设置配置参数
    public void setSettings(Vector settings) {
        this.settings = settings;
    }

    //设置对话框
    public void setDialog(EDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // On a tick of the inherited input timer, pending text is committed into this area and the
        // buffer is reset. When the timer should stop, it is stopped and the method returns before
        // the superclass sees the event.
        if (event.getSource() == inputTimer) {
            if (shouldStopTimer()) {
                inputTimer.stop();
                return;
            }
            if (inputBuffer == null) {
                return;
            }
            if (inputBuffer.getPendingText().length() > 0 || inputBuffer.isPending()) {
                if (inputBuffer.getPendingText().length() > 0) {
                    inputBuffer.commit(inputBuffer.getPendingText(), this);
                }
                inputBuffer.setPendingText("");
                inputBuffer.setPending(false);
            }
        }
        super.actionPerformed(event);
    }

    /**
     * 获得焦点
     */
    @Override
    public void focusGained(FocusEvent e) {
        String currentText = getText();
        // The check compares content only, so any text equal to the prompt is treated as the
        // prompt and cleared, whatever its colour.
        if (currentText.equals("请输入文字内容或网址（网址请以http:// 或https:// 起始）")) {  //如果是提示文字
            setText("");
            setForeground(Color.black);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        String text = getText();
        Component nextFocus = e.getOppositeComponent();
        boolean selectAll = false;
        if (nextFocus != null) {
            if (nextFocus instanceof EButtonMenu) {    //选择菜单
                // True only when the menu's first item exists and its action is a
                // ButtonMenuAction. In that case an empty area is left empty instead of showing
                // the prompt.
                selectAll = ((EButtonMenu) nextFocus).getItem(0) == null ? false : ((EButtonMenu) nextFocus).getItem(0).getAction() instanceof ButtonMenuAction;
            }
        }
        if (text.equals("") && !selectAll) {    //如果输入内容为空
            setForeground(Color.gray);
            setText("请输入文字内容或网址（网址请以http:// 或https:// 起始）");
        }
    }

}
