/*
 * Gives an ETextField placeholder behaviour: the constructor greys the field if it already shows
 * the hint, focusGained clears the hint and turns the text black, and focusLost puts the hint back
 * in grey when the field is left empty. The hint is recognised only by text equality, so text
 * typed to match the hint exactly is also cleared on the next focus.
 */
package app.document.upstream;

import app.doc.util.ButtonMenuAction;

import emo.ebeans.EButtonMenu;
import emo.ebeans.ETextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * 用于为 ETextField 添加占位提示效果的焦点监听器。
 * <p>当文本框获得焦点且内容等于提示文字时，清空内容并将字体颜色设置为黑色；
 * 当文本框失去焦点且内容为空且焦点不是转到特定 EButtonMenu 组件时，恢复提示文字并设置为灰色。</p>
 *
 * @see FocusListener
 * @see ETextField
 */
public class HintFocusListener implements FocusListener {

    /** 提示文字，当文本框内容与此值相等时表示未输入实际内容 */
    private String hintText;

    /** 关联的文本框组件 */
    private ETextField hintField;

    /**
     * 构造一个用于提示文本焦点管理的对象。
     *
     * @param hintText  要显示的提示文字
     * @param hintField 要添加提示功能的文本框
     */
    public HintFocusListener(String hintText, ETextField hintField) {
        this.hintText = hintText;
        this.hintField = hintField;
        // The grey start state needs the field to be created with the hint as its text; a field
        // built with other text keeps its own colour.
        if (hintField.getText().equals(hintText)) {
            hintField.setForeground(Color.gray);
        }
    }

    /**
     * 在文本框获得焦点时触发。
     * <p>如果文本框当前显示的是提示文字，则清空内容并将字体颜色设为黑色，便于用户输入。</p>
     *
     * @param e 焦点事件
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (hintField.getText().equals(hintText)) {
            hintField.setText("");
            hintField.setForeground(Color.black);
        }
    }

    /**
     * 在文本框失去焦点时触发。
     * <p>判断获得焦点的另一方组件是否为特殊的 {@link EButtonMenu} 组件（即首项带有 {@link ButtonMenuAction}
     * 动作的菜单按钮）。如果不是该组件且文本框内容为空，则恢复提示文字并将字体颜色设为灰色。</p>
     *
     * @param e 焦点事件
     */
    @Override
    public void focusLost(FocusEvent e) {
        boolean isTriggerFromMenu = false;
        Component oppositeComp = e.getOppositeComponent();
        if (oppositeComp != null && oppositeComp instanceof EButtonMenu) {
            // Focus moving to an EButtonMenu whose first item carries a ButtonMenuAction leaves
            // the empty field unfilled; a menu with no first item counts like any other component.
            isTriggerFromMenu = (((EButtonMenu) oppositeComp).getItem(0) == null) ? false :
                    ((EButtonMenu) oppositeComp).getItem(0).getAction() instanceof ButtonMenuAction;
        }

        if (!isTriggerFromMenu) {
            if (hintField.getText().equals("")) {
                hintField.setForeground(Color.gray);
                hintField.setText(hintText);
            }
        }
    }
}
