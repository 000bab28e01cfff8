/*
 * Modal dialog that collects a new password and its confirmation and hands the password to a
 * UserInputCallback. The constructor lays out the controls with buildUi, stores the callback and
 * then shows the dialog, so the callback is set before any button can fire. When OK is pressed,
 * actionPerformed passes the password on only if both fields hold the same text, then closes the
 * dialog.
 */
package app.comment.share;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PasswordDialog extends EDialog implements ActionListener {
    private EPassword newPassword;
    private EPassword confirmPassword;
    private UserInputCallback callBack;
    private int height;
    private AppContext2 context;
    private boolean closeflag = false;

    public PasswordDialog(AppContext2 context, UserInputCallback callBack) {
        // The owner is the application's main frame, and true makes the dialog modal.
        super(context.getMainFrame(), true);
        this.context = context;
        setTitle("\u542f\u52a8\u4fdd\u62a4");
        setResizable(false);
        this.buildUi();
        this.callBack = callBack;
        this.show();
    }

    private void buildUi() {
        // borderDistance is the right edge that every row is aligned against; it starts at a
        // DPI-scaled 320 and may be widened below.
        int borderDistance = UIConstants.DPIAdjust(320);
        int passwordWidth = UIConstants.DPIAdjust(110);
        int distance = LayoutMetrics.gap;
        int distance1 = 3 * LayoutMetrics.gap;
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        boolean compatible = false;
        String s = "\u4fdd\u62a4\u65b9\u6cd5";
        String text = "(\u77e5\u9053\u5bc6\u7801\u7684\u7528\u6237\u53ef\u4ee5\u5220\u9664\u6587\u6863\u4fdd\u62a4\u3002\u6587\u6863\u6ca1\u6709\u52a0\u5bc6\u3002)";
        // contentWidth is the pixel width of the hint string in the dialog font plus one gap, so
        // the hint row fits on a single line.
        int contentWidth = fontMetrics.stringWidth(text) + LayoutMetrics.gap;
        int hintWidth = UIConstants.DPIAdjust(40);
        if (!compatible) {
            // The hint text decides the minimum width of the dialog.
            borderDistance = Math.max(borderDistance, distance1 + LayoutMetrics.gap + contentWidth);
        }
        new ETitle(s, borderDistance).added(panel, 0, 0);
        EButtonGroup bg = new EButtonGroup();
        String text1 = "\u5bc6\u7801(A)";
        ERadioButton erb = new ERadioButton(text1, true, 'A');
        bg.add(erb);
        int x = distance;
        int yMargin = LayoutMetrics.rowHeight;
        erb.added(panel, x, yMargin);
        yMargin += LayoutMetrics.radioHeight;
        // With compatible false, the hint area is one row high and no extra small gap follows it.
        int textAreaHeight = compatible ? 2 * LayoutMetrics.rowHeight - LayoutMetrics.smallGap : LayoutMetrics.rowHeight;
        new ETextArea("(\u77e5\u9053\u5bc6\u7801\u7684\u7528\u6237\u53ef\u4ee5\u5220\u9664\u6587\u6863\u4fdd\u62a4\u3002\u6587\u6863\u6ca1\u6709\u52a0\u5bc6\u3002)", panel, distance1, yMargin, borderDistance - distance1 - LayoutMetrics.gap, textAreaHeight);
        if (compatible) {
            yMargin += LayoutMetrics.smallGap;
        }
        yMargin += textAreaHeight;
        int distance2 = LayoutMetrics.gap;
        int labelWidth = LayoutMetrics.gap + fontMetrics.stringWidth("\u65b0\u5bc6\u7801(\u53ef\u9009)(P):");
        ELabel label = new ELabel("\u65b0\u5bc6\u7801(\u53ef\u9009)(P):", 'P');
        this.newPassword = new EPassword(passwordWidth);
        this.newPassword.setLimit(16);
        // Each field is right-aligned: its label starts at borderDistance minus field width, label
        // width and one gap, for example 320 - 110 - labelWidth - gap when unscaled, so the field
        // ends one gap before the right edge. Input in each field is limited to 16.
        this.newPassword.added(panel, borderDistance - passwordWidth - labelWidth - LayoutMetrics.gap, yMargin, label, labelWidth, this);
        yMargin += LayoutMetrics.fieldHeight + LayoutMetrics.smallGap;
        labelWidth = distance2 + fontMetrics.stringWidth("\u786e\u8ba4\u65b0\u5bc6\u7801(R):");
        this.confirmPassword = new EPassword(passwordWidth);
        this.confirmPassword.setLimit(16);
        this.confirmPassword.added(panel, borderDistance - passwordWidth - labelWidth - LayoutMetrics.gap, yMargin, new ELabel("\u786e\u8ba4\u65b0\u5bc6\u7801(R):", 'R'), labelWidth, this);
        yMargin += LayoutMetrics.fieldHeight + LayoutMetrics.smallGap;
        // OK starts two button widths plus a gap left of the edge, and Cancel ends exactly at
        // borderDistance, leaving one gap between them.
        this.ok = new EButton("\u786e\u5b9a", panel, borderDistance - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.gap, yMargin, this);
        this.cancel = new EButton("\u53d6\u6d88", panel, borderDistance - LayoutMetrics.buttonWidth, yMargin, this);
        yMargin += LayoutMetrics.buttonHeight;
        // init receives the final width and the accumulated height, and its result replaces
        // height.
        this.height = this.init(this.height, borderDistance, yMargin);
        this.ok.addActionListener(this);
        this.setDefaultFocus(this.newPassword);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        Object obj = ae.getSource();
        // Only the OK button is handled here.
        if (obj == this.ok) {
            String noteKey = this.confirmPassword.getText();
            // Both fields must match exactly, and two empty fields also match, so an empty
            // password reaches the callback. On a mismatch a message is shown and the dialog stays
            // open.
            if (this.newPassword.getText().equals(noteKey)) {
                this.callBack.enforceProtection(this.newPassword.getText());
                this.close();
            } else {
                MessageBox.showMessage(this, "w10158");
            }
        }
    }
}
