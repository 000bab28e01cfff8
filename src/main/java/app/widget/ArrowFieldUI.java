/*
 * Lays out and drives an ArrowTextField: installUI places its text field and up and down arrow
 * buttons under a null layout, creates a repeat Timer with the field as its listener, and
 * registers itself on the children. Pressing an arrow with the left button steps once and starts
 * the timer, which repeats every 60 ms after a 500 ms wait until release stops it. The Up and Down
 * keys also step. Each key release compares the text with lastText, marks changes, and validates
 * either at once or, when validateOnFocusLost is set, on focus loss.
 */
package app.widget;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;

/**
 * <p>ArrowFieldUI类，用于控制文本输入框</p>
 */
class ArrowFieldUI extends ComponentUI implements FocusListener, KeyListener, MouseListener {
    private ArrowTextField field;

    // 安装
    public void installUI(JComponent c) {
        ArrowTextField field = this.field = (ArrowTextField) c;
        field.setEnabled(field.isEnabled());
        field.setOpaque(true);
        //--
        ETextField etfield = field.textField;  //取得文本输入框
        etfield.setFont(UIConstants.TITLE_FONT);
        etfield.setOpaque(true);               //文本输入框不透明
        //--
        field.setBorder(EBorder.TEXT_BORDER);  //文本输入框添加边框
        field.setLayout(null);                 //设置布局
        field.add(etfield);                    //添加文本输入框
        field.add(field.upButton);             //上箭头按钮
        field.add(field.downButton);           //下箭头按钮
        //----------------------------------------
        field.timer = new Timer(60, field);    //创建定时器
        field.timer.setInitialDelay(500);      //设置第一次执行的延迟时间
        //----------------------------------------
        etfield.addKeyListener(this);
        field.upButton.addMouseListener(this);
        field.downButton.addMouseListener(this);
        etfield.addFocusListener(this);
    }

    /**
     * 卸载
     */
    public void uninstallUI(JComponent jc) {
        ArrowTextField field = (ArrowTextField)jc;
        // The timer is stopped before the buttons and text field are released, so no further tick
        // reaches the field after this.
        field.timer.stop();
        field.upButton.removeMouseListener(this);
        field.downButton.removeMouseListener(this);
        field.textField.removeKeyListener(this);
        field.removeAll();
        field.timer = null;
        field.downButton = null;
        field.upButton = null;
        field.textField.removeFocusListener(this);
        field.textField = null;
        this.field = null;
    }

    // ---------------------------------------------------------------
    // 以下是FocusListener的实现
    // ---------------------------------------------------------------
    /**
     * 文本框获取焦点
     */
    public void focusGained(FocusEvent e) {

    }

    /**
     *文本框失去焦点
     */
    public void focusLost(FocusEvent e) {
        ArrowTextField field = this.field;
        if (field != null) {
            //如果数据改变过了,自动启动校验
            if (field.validateOnFocusLost && field.changed) {
                field.validate();
            }
            field.changed = false;
        }
    }

    /**
     * 文本框的大小和上下箭头的大小
     * @param g
     * @param jc
     */
    public void paint(Graphics g, JComponent jc) {
        ArrowTextField field = (ArrowTextField)jc;
        int h = jc.getHeight() - 4;
        int w = jc.getWidth() - 4;
        // For a 100 by 24 field: h = 20, w = 96, off = 15, giving the text field (2, 2, 81, 20),
        // up button (83, 2, 15, 10) and down button (83, 12, 15, 10), so the buttons start where
        // the text ends.
        int off = (h * 3 / 4);
        // Any offset of 16 or less becomes 15, and it never exceeds half the inner width.
        if(off <= 16){
            off = 15;
        }
        off = Math.min(off, w>>1);//最大为w>>1
        field.textField.setBounds(2, 2, w - off, h);                       //设置文本输入框的大小
        int half = h >> 1;
        w = w - (off - 2);
        field.upButton.setBounds(w, 2, off, half);                         //设置上半箭头的大小
        field.downButton.setBounds(w, h - half + 2, off, half);            //设置下半箭头的大小
    }

    /**
     * 鼠标单击
     * @param e
     */
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * 鼠标按下
     * @param e
     */
    public void mousePressed(MouseEvent e) {
        ArrowTextField field = this.field;
        //停止定时器
        field.timer.stop();
        if (field.textField.isEnabled() && EBeanUtilities.isLeftButton(e)) {
            ArrowTextField.prepareStep(field.stepKind);
            // The direction comes from which button was pressed; the up button steps upward,
            // anything else steps down.
            field.step( (e.getSource() == field.upButton));
            //启动定时器
            field.timer.start();
            field.textField.setMode(-129);
            field.textField.requestFocus();
        }
    }

    /**
     * 鼠标释放
     * @param e
     */
    public void mouseReleased(MouseEvent e) {
        // Release always stops repeating and resets the text field's mode, even if the press was
        // not a left click.
        field.timer.stop();
        field.textField.setMode(128);
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    // ---------------------------------------------------------------
    // 以下是KeyListener的实现
    // ---------------------------------------------------------------
    public void keyTyped(KeyEvent e) {

    }

    /**
     * 键盘按下
     * @param e
     */
    public void keyPressed(KeyEvent e) {
        //增大，箭头向上---减小，箭头向下
        //text box allow up/down keys to increase/decrease the value
        ArrowTextField field = this.field;
        switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
            field.step(true);
            break;
        case KeyEvent.VK_DOWN:
            field.step(false);
            break;
        }
    }

    public void keyReleased(KeyEvent e) {
        //键释放，修改数据
        ArrowTextField field = this.field;
        String text = field.textField.getText();
        // Only a real text change updates lastText, sets changed and, unless validation waits for
        // focus loss, validates immediately.
        int n = field.lastText.compareTo(text);
        if(n != 0){
            field.lastText = text;                     //当前文本改变
            field.changed = true;                      //数据改变
            if (!field.validateOnFocusLost) {
                field.validate();                      //自动启动校验
            }
        }
    }
}
