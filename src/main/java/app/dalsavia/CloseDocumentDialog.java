/*
 * Asks whether to close only the current document or all documents, and records the answer as a
 * byte. The constructor lays out an icon, a question and two buttons, then shows the dialog. A
 * click on either button sets choice to 0 for the current document or 1 for all, then closes.
 * extraAction sets choice to -1, detaches the listener from both buttons and drops them.
 */
package app.dalsavia;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import ui.LayoutMetrics;
import ui.layout.metrics.v.FormMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class CloseDocumentDialog extends EDialog implements ActionListener {

    private EButton closeAllButton;
    private byte choice;
    /**
     * Static, so the state returned by init is carried from one instance of this dialog to the
     * next.
     */
    private static int dialogState;

    public CloseDocumentDialog(Frame frame, boolean modal) {
        super(frame, modal);
        this.setTitle("DocSuite");
        this.buildLayout();
        this.show();
    }

    private void buildLayout() {
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        int closeCurrentWidth = LayoutMetrics.spacing + fontMetrics.stringWidth("关闭当前(C)");
        int closeAllWidth = LayoutMetrics.spacing + fontMetrics.stringWidth("关闭所有(S)");
        // The width is the larger of the question text and the two buttons side by side, plus four
        // spacings and the icon width.
        int dialogWidth = Math.max(2 * LayoutMetrics.spacing + fontMetrics.stringWidth("关闭当前文档还是关闭所有文档？"), closeAllWidth + closeCurrentWidth + LayoutMetrics.spacing) + 4 * LayoutMetrics.spacing + FormMetrics.labelWidth;
        int dialogHeight = 74;
        int top = 10;
        int left = 10;

        ImageIcon icon = ImageLoader.getIcon(1050);
        new ELabel(icon).added(this.panel, left, top);

        new ELabel("关闭当前文档还是关闭所有文档？").
                added(this.panel, left + 2 * LayoutMetrics.spacing + FormMetrics.labelWidth, top + FormMetrics.labelWidth / 2 - LayoutMetrics.spacing - 2);

        this.ok = new EButton("关闭当前(C)", 'O', this.panel,
                left + FormMetrics.labelWidth + 2 * LayoutMetrics.spacing,
                dialogHeight - LayoutMetrics.buttonHeight, closeCurrentWidth + LayoutMetrics.spacing, this);

        // Placed to the right of the first button, offset by its width plus two extra spacings.
        this.closeAllButton = new EButton("关闭所有(S)", 'A', this.panel,
                left + FormMetrics.labelWidth + 4 * LayoutMetrics.spacing + closeCurrentWidth,
                dialogHeight - LayoutMetrics.buttonHeight, LayoutMetrics.spacing + closeAllWidth, this);

        this.ok.addActionListener(this);
        this.closeAllButton.addActionListener(this);

        dialogState = this.init(dialogState, dialogWidth, dialogHeight);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // A click from any other source leaves choice unchanged but still closes the dialog.
        if (source == this.ok) {
            choice = 0;
        } else if (source == this.closeAllButton) {
            choice = 1;
        }

        this.close();
    }

    public byte getChoice() {
        return choice;
    }

    @Override
    protected void extraAction() {
        choice = -1;
        this.ok.removeActionListener(this);
        this.closeAllButton.removeActionListener(this);
        this.ok = null;
        closeAllButton = null;
    }
}
