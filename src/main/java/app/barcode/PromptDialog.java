/*
 * Dialog that asks for a prompt text and inserts it, wrapped in square brackets, as a hyperlink
 * into the text of a target object. An existing text has its surrounding brackets stripped before
 * it is shown for editing. The OK button writes the new text back. A static top offset is passed
 * to init and kept across instances.
 */
package app.barcode;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.interfaces.graphics.ISolidObject;

import app.editor.input.TextContent;

import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PromptDialog extends EDialog implements ActionListener {
    private ETextField textField;
    /**
     * Shared by all instances: each dialog's init receives the value left by the previous one and
     * stores the new one.
     */
    private static int lastTop = 0;
    private ISolidObject target;
    /**
     * Passed to insertHyperlink. It is set only for modes 0 and 1, so the three-argument
     * constructor, which passes mode -1, leaves it null.
     */
    private String title;

    public PromptDialog(Frame owner, boolean modal, ISolidObject target) {
        this(owner, modal, null, target, -1);
    }

    public PromptDialog(Frame owner, boolean modal, String oldText, ISolidObject target, int mode) {
        super(owner, modal);
        this.target = target;
        // Any mode at or below zero gets the first title; modes above 1 set no title.
        if (mode <= 0) {
            setTitle("\u63d2\u5165\u63d0\u793a\u4fe1\u606f");
            if (mode == 0) {
                this.title = "\u63d2\u5165\u63d0\u793a\u4fe1\u606f";
            }
        } else if (mode == 1) {
            setTitle("\u4fee\u6539\u63d0\u793a\u4fe1\u606f");
            this.title = "\u4fee\u6539\u63d0\u793a\u4fe1\u606f";
        }
        // Null or empty text puts a default text in the field.
        if (oldText == null || oldText.equals("")) {
            this.textField = new ETextField("\u516c\u6587\u57df\u63d0\u793a", ChartLayoutMetrics.Dialog.fieldWidth);
        } else {
            // Strips one leading '[' and one trailing ']' independently. "[abc]" gives start 1 and
            // end 4 and shows "abc"; "[abc" also shows "abc"; "[" gives start 1 and end 1 and an
            // empty field.
            int start = 0;
            int end = oldText.length();
            if (oldText.startsWith("[")) {
                start = 1;
            }
            if (oldText.endsWith("]")) {
                end = oldText.length() - 1;
            }
            this.textField = new ETextField(oldText.substring(start, end), ChartLayoutMetrics.Dialog.fieldWidth);
        }
        this.textField.added(this.panel, 0, 0, new ELabel("\u8bf7\u8f93\u5165\u63d0\u793a\u4fe1\u606f(T):", 'T'), -1, this);
        // OK sits two button widths plus a gap from the right edge, and Cancel one button width
        // from it, both on the row below the field.
        this.ok = new EButton("\u786e\u5b9a", this.panel, ChartLayoutMetrics.Dialog.width - (LayoutMetrics.buttonWidth * 2) - LayoutMetrics.buttonGap, (this.textField.getY() + LayoutMetrics.fieldHeight) + LayoutMetrics.spacing, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, ChartLayoutMetrics.Dialog.width - LayoutMetrics.buttonWidth, this.ok.getY(), this);
        lastTop = init(lastTop, ChartLayoutMetrics.Dialog.width, this.ok.getY() + LayoutMetrics.buttonHeight);
        // show() runs from the constructor, so the dialog is displayed as soon as it is built.
        show();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only OK with a target that has data inserts text, and that data must be a TextContent or
        // the cast fails. Cancel and other sources just close.
        if (e.getSource() == this.ok && this.target != null && this.target.getDataByPointer() != null) {
            String promptStr = "[" + this.textField.getText() + "]";
            ((TextContent) this.target.getDataByPointer()).insertHyperlink(promptStr, (int) this.target.getWidth(), (int) this.target.getHeight(), this.target.getViewRotateAngle(), this.title);
        }
        close();
    }

    @Override
    public void extraAction() {
        // Drops references once the dialog has finished.
        this.textField = null;
        this.target = null;
        this.title = null;
    }
}
