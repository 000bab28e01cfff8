/*
 * EButton painted by ButtonPainter that holds a SendPanel, whose docLevel and drawing objects the
 * painter reads on every paint.
 */
package app.docprops;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;
import emo.system.ShellMethods;

/**
 * 使用ButtonPainter绘制的按钮
 */
public class ToolButton extends EButton {

    final SendPanel owner;

    public ToolButton(SendPanel owner, String name) {
        super(name);
        this.owner = owner;
        ShellMethods.enableInputMethods(this, false);
        setFont(UIConstants.FONT);
        setOpaque(false);
        setUI(new ButtonPainter(this));
    }

    /**
     * Unlike the other constructor, this one keeps the default font, opacity and input-method
     * setting and only adds a mnemonic.
     */
    public ToolButton(SendPanel owner, String name, char c) {
        super(name);
        this.owner = owner;
        setMnemonic(c);
        setUI(new ButtonPainter(this));
    }
}
