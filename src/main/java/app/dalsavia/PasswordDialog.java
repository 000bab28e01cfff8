/*
 * Asks for the password needed to open a protected file or form template. The layout shows the
 * name, shortened to fit beside a fixed suffix, then a hint, a password field and OK and Cancel
 * buttons. actionPerformed handles only OK: it copies the field into password, clears
 * passwordPending and closes. A caller that finds passwordPending still true knows OK was not
 * used, and password then keeps its initial null.
 */
package app.dalsavia;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.UIConstants;
import app.dialog.geometry.PanelMetrics;
import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 密码对话框
 */
public class PasswordDialog extends EDialog implements ActionListener {

    protected String password;
    /**
     * Static, so the state returned by init is kept across instances of this dialog.
     */
    private static int dialogState;
    private ELabel messageLabel;
    private ELabel hintLabel;
    protected EPassword passwordField;
    private boolean passwordPending = true;

    public PasswordDialog(Frame frame, boolean modal, String name, int mode) {
        super(frame, modal);
        this.buildLayout(name, mode);
        dialogState = this.init(dialogState, PanelMetrics.width, PanelMetrics.height);
    }

    public PasswordDialog(Frame frame, boolean modal, String name) {
        this(frame, modal, name, 0);
    }

    private void buildLayout(String name, int mode) {
        setResizable(false);
        this.setTitle("密码");
        // Mode 0 describes the named item itself as protected; every other mode says its form
        // template is protected.
        String suffix = mode == 0 ? " 已被保护" : "中的表单模板已被保护.";
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        if (name != null) {
            int suffixWidth = fontMetrics.stringWidth(suffix);
            // The name is fitted to the panel width that remains after the suffix and the left
            // margin.
            name = DlgUtility.fitText(name, fontMetrics, PanelMetrics.width - suffixWidth - LayoutMetrics.leftMargin);
            if (mode == 0) {
                // For mode 0 the name is also measured with the per-character estimate; if that is
                // wider than the font's own measure, the name is refitted to a width smaller by
                // the difference, e.g. 110 estimated against 100 measured takes 10 more pixels
                // off.
                int measured = measureWidth(name, fontMetrics);
                if (measured > fontMetrics.stringWidth(name)) {
                    suffixWidth = measureWidth(suffix, fontMetrics);
                    name = DlgUtility.fitText(name, fontMetrics, PanelMetrics.width - suffixWidth - LayoutMetrics.leftMargin - (measured - fontMetrics.stringWidth(name)));
                }
            }
        }

        this.messageLabel = new ELabel(name.concat(suffix));
        this.messageLabel.putClientProperty("K_FP", "K_FP");
        this.messageLabel.added(this.panel, LayoutMetrics.leftMargin, LayoutMetrics.topMargin);

        this.hintLabel = new ELabel("请输入打开文件所需的密码。");
        this.hintLabel.added(this.panel, LayoutMetrics.leftMargin, PanelMetrics.hintTop);

        ELabel label = new ELabel(" 密码(P):", 'P');
        int labelWidth = fontMetrics.stringWidth(" 密码(P):");
        // Sized so the label, the gap and the field together span the panel width inside the left
        // margin.
        this.passwordField = new EPassword(PanelMetrics.width - labelWidth - LayoutMetrics.labelGap - LayoutMetrics.leftMargin);
        this.passwordField.setLimit(32);

        this.passwordField.added(this.panel, LayoutMetrics.leftMargin, PanelMetrics.height - LayoutMetrics.buttonHeight - LayoutMetrics.rowGap - LayoutMetrics.labelGap, label, labelWidth + LayoutMetrics.labelGap, this);
        this.ok = new EButton("确定", this.panel, PanelMetrics.width - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.margin, PanelMetrics.height - LayoutMetrics.buttonHeight, this);
        this.cancel = new EButton("取消", this.panel, PanelMetrics.width - LayoutMetrics.buttonWidth, PanelMetrics.height - LayoutMetrics.buttonHeight, this);
        this.ok.addActionListener(this);
        this.setDefaultFocus(this.passwordField);
    }

    /**
     * Sums charWidth over each character; null or empty text gives 0.
     */
    private static int measureWidth(String text, FontMetrics metrics) {
        int width = 0;
        if (text == null || text.length() == 0) {
            return width;
        }

        int length = text.length();

        for (int index = 0; index < length; ++index) {
            char ch = text.charAt(index);
            width += charWidth(ch, metrics);
        }

        return width;
    }

    // Arial 字体下按固定宽度估算英文字母宽度，其余字符按字体度量
    private static int charWidth(char ch, FontMetrics metrics) {
        // The == test compares references, so the fixed table applies only when FONT_NAME is the
        // same String object as this literal. Codes 65-90 are A-Z and 97-122 are a-z; 91-96 and
        // all other characters fall through to the font metrics, so 'W' gives DPIAdjust(10) while
        // '[' uses stringWidth.
        if (UIConstants.FONT_NAME == "Arial" && ch >= 65 && ch <= 122) {
            if (ch <= 90) {
                switch (ch) {
                    case 65:
                    case 71:
                    case 77:
                    case 79:
                    case 81:
                    case 86:
                    case 89:
                        return UIConstants.DPIAdjust(8);
                    case 69:
                    case 70:
                    case 76:
                    case 80:
                    case 84:
                        return UIConstants.DPIAdjust(6);
                    case 73:
                        return UIConstants.DPIAdjust(2);
                    case 74:
                        return UIConstants.DPIAdjust(5);
                    case 87:
                        return UIConstants.DPIAdjust(10);
                    default:
                        return UIConstants.DPIAdjust(7);
                }
            } else if (ch >= 97) {
                switch (ch) {
                    case 102:
                    case 114:
                        return UIConstants.DPIAdjust(4);
                    case 105:
                    case 106:
                    case 108:
                        return UIConstants.DPIAdjust(2);
                    case 107:
                        return UIConstants.DPIAdjust(5);
                    case 109:
                        return UIConstants.DPIAdjust(8);
                    case 116:
                        return UIConstants.DPIAdjust(3);
                    case 119:
                        return UIConstants.DPIAdjust(10);
                    default:
                        return UIConstants.DPIAdjust(6);
                }
            }
        }

        return metrics.stringWidth(String.valueOf(ch));
    }

    private void submitPassword() {
        // getPassword returns the typed characters, which are turned into a String here before the
        // dialog closes.
        this.password = new String(this.passwordField.getPassword());
        this.passwordPending = false;
        this.close();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Events from any other source are ignored, leaving password and passwordPending as they
        // were.
        if (event.getSource() == this.ok) {
            this.submitPassword();
        }

    }

    public String getPassword() {
        return password;
    }

    public boolean isPasswordPending() {
        return passwordPending;
    }
}
