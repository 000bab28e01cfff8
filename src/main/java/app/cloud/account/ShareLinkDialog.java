/*
 * Dialog in which the user asks for a share link and copies it to the clipboard. buildUi lays out
 * a large title, a read-only link field and two buttons right-aligned beneath it, then sizes the
 * dialog from those positions. The create button asks ShareAccountManager.getShareLink for a link
 * at most once per dialog. When a link comes back it fills the field and enables copying.
 * extraAction clears and drops the references to the fields and buttons.
 */
package app.cloud.account;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

public class ShareLinkDialog extends EDialog
implements ActionListener {
    private AppContext2 host;
    /**
     * The field is static, so the value init returns is handed to the next ShareLinkDialog.
     */
    private static int initState;
    private ETextField linkField;
    private ETextField secondLinkField;
    private EButton copyButton;
    private EButton createButton;
    private EButton copySecondButton;
    private EButton createSecondButton;
    /**
     * These flags let each create request succeed only once per dialog. A null link leaves the
     * flag false, so the user can try again.
     */
    private boolean firstLinkCreated = false;
    private boolean secondLinkCreated = false;

    public ShareLinkDialog(Frame frame, boolean modal, AppContext2 host) {
        super(frame, modal);
        this.host = host;
        this.setTitle("\u5206\u4eab\u94fe\u63a5");
        this.buildUi();
    }

    private void buildUi() {
        int margin = UIConstants.DPIAdjust(10);
        int top = UIConstants.DPIAdjust(10);
        int width = UIConstants.DPIAdjust(550);
        // Dialog width is the field width plus a margin on each side plus DIALOG_EXTRA_WIDTH; e.g.
        // with DPIAdjust returning 550 and 10, it is 570 plus the extra.
        int dialogWidth = width + 0 + 2 * margin + LayoutMetrics.DIALOG_EXTRA_WIDTH;
        Font font = new Font("Dialog", 0, 28);
        FontMetrics fm = this.getFontMetrics(font);
        Rectangle2D bounds = fm.getStringBounds("\u53d6\u5f97\u4e00\u4e2a\u5171\u4eab\u94fe\u63a5", null);
        ELabel titleLabel = new ELabel("\u53d6\u5f97\u4e00\u4e2a\u5171\u4eab\u94fe\u63a5");
        titleLabel.setFont(font);
        titleLabel.setForeground(Color.BLUE);
        titleLabel.added(this.panel, margin, top);
        // The link row starts below the title label's height plus one row gap.
        int linkTop = top + (titleLabel.getHeight() + LayoutMetrics.ROW_GAP);
        ELabel viewLabel = new ELabel("\u67e5\u770b\u94fe\u63a5");
        this.linkField = new ETextField("\u4efb\u4f55\u4eba\u53ef\u4ee5\u901a\u8fc7\u6b64\u94fe\u63a5\u67e5\u770b\u8be5\u6587\u6863", width);
        this.linkField.setEditable(false);
        this.linkField.added(this.panel, margin, linkTop, viewLabel, -1, this);
        // The button row sits below one field height, the field spacing and a row gap.
        int buttonTop = linkTop + (LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_SPACING + LayoutMetrics.ROW_GAP);
        Font viewFont = viewLabel.getFont();
        fm = this.getFontMetrics(viewFont);
        bounds = fm.getStringBounds("\u521b\u5efa\u94fe\u63a5", null);
        // Button width is the text width plus BUTTON_GAP but never below MIN_BUTTON_WIDTH; e.g.
        // text 48, gap 10, minimum 80 gives 80.
        int createWidth = Math.max((int)bounds.getWidth() + LayoutMetrics.BUTTON_GAP, LayoutMetrics.MIN_BUTTON_WIDTH);
        // The create button's right edge lines up with the right edge of the link field.
        int createX = margin + this.linkField.getWidth() - createWidth;
        this.createButton = new EButton("\u521b\u5efa\u94fe\u63a5", this.panel, createX, buttonTop, this);
        // The copy button is sized the same way and placed to the left of the create button, with
        // one BUTTON_GAP between them.
        int copyX = createX - Math.max((int)fm.getStringBounds("\u590d\u5236\u94fe\u63a5", null).getWidth() + LayoutMetrics.BUTTON_GAP, LayoutMetrics.MIN_BUTTON_WIDTH) - LayoutMetrics.BUTTON_GAP;
        this.copyButton = new EButton("\u590d\u5236\u94fe\u63a5", this.panel, copyX, buttonTop, this);
        // Dialog height ends one button height plus one gap below the button row.
        int dialogHeight = buttonTop + (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP);
        initState = this.init(initState, dialogWidth, dialogHeight);
        this.createButton.addActionListener(this);
        this.copyButton.addActionListener(this);
        // Copying starts disabled, because a new dialog has no link yet.
        this.copyButton.setEnabled(this.secondLinkCreated);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // The whole field is selected before the copy, so the full link reaches the clipboard.
        if (source == this.copyButton) {
            this.linkField.selectAll();
            this.linkField.getClipboardHelper().copy(this.linkField);
        } else if (source == this.copySecondButton) {
            this.secondLinkField.selectAll();
            this.secondLinkField.getClipboardHelper().copy(this.secondLinkField);
        } else if (source == this.createButton && !this.firstLinkCreated) {
            String link = ShareAccountManager.getInstance().getShareLink(false);
            if (link != null) {
                this.linkField.setText(link);
                this.firstLinkCreated = true;
                this.copyButton.setEnabled(true);
            }
        } else if (source == this.createSecondButton && !this.secondLinkCreated) {
            String link = ShareAccountManager.getInstance().getShareLink(true);
            if (link != null) {
                this.linkField.setText(link);
                this.secondLinkCreated = true;
                this.copySecondButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void extraAction() {
        // Each component is cleared and nulled behind a null check, so a second run does nothing.
        if (this.linkField != null) {
            this.linkField.removeAll();
            this.linkField = null;
        }
        if (this.secondLinkField != null) {
            this.secondLinkField.removeAll();
            this.secondLinkField = null;
        }
        if (this.copyButton != null) {
            this.copyButton.removeAll();
            this.copyButton = null;
        }
        if (this.createButton != null) {
            this.createButton.removeAll();
            this.createButton = null;
        }
        if (this.copySecondButton != null) {
            this.copySecondButton.removeAll();
            this.copySecondButton = null;
        }
        if (this.createSecondButton != null) {
            this.createSecondButton.removeAll();
            this.createSecondButton = null;
        }
    }

    /**
     * Opens the dialog with no parent frame and no host context.
     */
    public static void main(String[] args) {
        ShareLinkDialog dialog = new ShareLinkDialog(null, true, null);
        dialog.show();
    }
}
