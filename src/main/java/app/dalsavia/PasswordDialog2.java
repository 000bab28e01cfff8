/*
 * Builds a dialog that asks for the password needed to modify a file and offers to open it
 * read-only instead. The constructor widens the dialog to fit the longest prompt line, lays out
 * the labels, field and buttons, then calls init. OK stores the typed password and sets result to
 * 1, and the read-only button sets result to 2. Otherwise result keeps its initial 0, and
 * getResult and getPassword report these values to the caller.
 */
package app.dalsavia;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import app.dialog.geometry.PanelMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class PasswordDialog2 extends EDialog implements ActionListener {
    private String password;
    private EPassword passwordField;
    private EButton readOnlyButton;
    private int result;
    private int width;

    /**
     * Shared by all instances: each constructor passes it to init and stores what init returns for
     * the next dialog.
     */
    private static int x = 0;
    private final int minWidth = 110;
    private FontMetrics metrics = getFontMetrics(UIConstants.FONT);

    public PasswordDialog2(Frame f, boolean show, String url, String author) {
        super(f, show);
        setResizable(false);
        this.width = PanelMetrics.DIALOG_WIDTH;
        // Width grows only when the prompt text plus margin exceeds the default dialog width.
        if (this.metrics.stringWidth("请输入修改文件所需的密码，否则以只读方式") + LayoutMetrics.MARGIN > this.width) {
            this.width = this.metrics.stringWidth("请输入修改文件所需的密码，否则以只读方式") + LayoutMetrics.MARGIN;
        }
        setTitle("密码");
        buildLabels(url, author);
        x = init(x, this.width, PanelMetrics.DIALOG_HEIGHT);
    }

    private void buildLabels(String url, String author) {
        String fileName;
        String label1 = "";
        String label2 = "";
        if (url != null) {
            String temp = File.separator;
            // The last character of File.separator is used as the split character; a url without
            // it is taken whole as the file name.
            char sep = temp.charAt(temp.length() - 1);
            int lastIndexOf = url.lastIndexOf(sep);
            if (lastIndexOf < 0) {
                fileName = url;
            } else {
                fileName = url.substring(lastIndexOf + 1);
            }
            label1 = new StringBuilder("“").append(fileName).append("”由 ").append(author).append(" 保存").toString();
            // When the one-line caption is too wide it is split in two: the file name, shortened
            // by fitText, stays on the first line, and the author, also fitted, moves to the
            // second.
            if (this.metrics.stringWidth(label1) > this.width - LayoutMetrics.MARGIN) {
                label1 = "“" + DlgUtility.fitText(fileName, this.metrics, (this.width - this.metrics.stringWidth("“”由 ")) - LayoutMetrics.MARGIN) + "”由 ";
                label2 = DlgUtility.fitText(author, this.metrics, (this.width - this.metrics.stringWidth(" 保存")) - LayoutMetrics.MARGIN) + " 保存";
            }
        }
        // Both caption labels are added even when url is null, so they stay empty.
        new ELabel(label1).added(this.panel, LayoutMetrics.MARGIN, LayoutMetrics.TOP);
        new ELabel(label2).added(this.panel, LayoutMetrics.MARGIN, LayoutMetrics.TOP + LayoutMetrics.LINE_HEIGHT);
        new ELabel("请输入修改文件所需的密码，否则以只读方式").added(this.panel, LayoutMetrics.MARGIN, (LayoutMetrics.LINE_HEIGHT * 2) + LayoutMetrics.TOP);
        new ELabel("打开。").added(this.panel, LayoutMetrics.MARGIN, (LayoutMetrics.LINE_HEIGHT * 3) + LayoutMetrics.TOP);
        ELabel passwordLabel = new ELabel(" 密码(P):", 'P');
        int w = this.metrics.stringWidth(" 密码(P):");
        int right = 0;
        // The field fills whatever width is left after the label text and gap.
        this.passwordField = new EPassword((this.width - w) - PanelMetrics.LABEL_GAP - right);
        // Typed passwords are capped at 32 characters.
        this.passwordField.setLimit(32);
        this.passwordField.added(this.panel, right, PanelMetrics.DIALOG_HEIGHT - ((LayoutMetrics.BUTTON_AREA_HEIGHT + LayoutMetrics.FIELD_GAP) + LayoutMetrics.LINE_HEIGHT), passwordLabel, w + PanelMetrics.LABEL_GAP, this);
        int rw = this.metrics.stringWidth("只读(R)") + 4;
        // The read-only button gets an explicit width only when its text needs more than the
        // standard button width; otherwise 0 is passed.
        if (rw > LayoutMetrics.BUTTON_WIDTH) {
            this.readOnlyButton = new EButton("只读(R)", 'r', this.panel, 0, PanelMetrics.DIALOG_HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, rw, this);
        } else {
            this.readOnlyButton = new EButton("只读(R)", 'r', this.panel, 0, PanelMetrics.DIALOG_HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, 0, this);
        }
        this.ok = new EButton("确定", this.panel, this.width - (LayoutMetrics.BUTTON_WIDTH * 2) - LayoutMetrics.BUTTON_GAP, PanelMetrics.DIALOG_HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        this.cancel = new EButton("取消", this.panel, this.width - LayoutMetrics.BUTTON_WIDTH, PanelMetrics.DIALOG_HEIGHT - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        this.ok.addActionListener(this);
        this.readOnlyButton.addActionListener(this);
    }

    private void confirm() {
        // The field's char array is copied into a String kept for getPassword.
        this.password = new String(this.passwordField.getPassword());
        this.result = 1;
        close();
    }

    private void chooseReadOnly() {
        this.result = 2;
        close();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.ok) {
            confirm();
        } else if (e.getSource() == this.readOnlyButton) {
            chooseReadOnly();
        }
    }

    public String getPassword() {
        return this.password;
    }

    public int getResult() {
        return this.result;
    }
}
