/*
 * Modal dialog that asks the user to choose between two paste modes and can remember the choice.
 * The constructor lays out a caution icon, a wrapped read-only prompt, two radio buttons in one
 * EButtonGroup, a checkbox, and OK and Cancel buttons. Positions come from the measured prompt
 * text and LayoutMetrics constants. actionPerformed reacts only to OK: it sets the clipboard paste
 * mode from the selected button, stores a preference in the host options when the checkbox is
 * ticked, and closes the dialog. The mouse and button-group listener methods are empty.
 */
package app.sheet.paste;

import app.editor.input.clip.ClipHelper;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import app.clipboard.ClipSession;

import app.text.run.RunMetrics;
import ui.LayoutMetrics;
import ui.layout.metrics.v.FormMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Dialog asking how to paste into a range that contains cells hidden by a filter.
 */
public class PasteSpecialDialog extends EDialog implements MouseListener,
        EButtonGroupListener, ActionListener {

    /**
     * Used only in actionPerformed, to save the remembered mode in its options.
     */
    AppContext2 host;

    /**
     * Index 0 is the first radio button, which starts selected; index 1 is the second.
     */
    EButtonGroup pasteModeGroup;

    /**
     * Starts unticked; when ticked at OK time, the choice is also written to the options.
     */
    ECheckBox rememberChoiceBox;

    /**
     * Shown in the wrapped prompt area; the three strings below label the two radio buttons and
     * the checkbox.
     */
    String promptText = "\u7c98\u8d34\u533a\u57df\u5b58\u5728\u7b5b\u9009\u9690\u5355\u5143\u683c\u3002\u8bf7\u9009\u62e9\u7c98\u8d34\u65b9\u5f0f\uff1a";

    String valueOnlyLabel = "\u53ea\u7c98\u8d34\u503c\u5230\u53ef\u89c1\u5355\u5143\u683c(\u63a8\u8350)";

    String continuousRangeLabel = "\u7c98\u8d34\u5230\u8fde\u7eed\u533a\u57df,\u542b\u9690\u85cf\u5355\u5143\u683c";

    String rememberChoiceLabel = "\u8bb0\u4f4f\u6b64\u6b21\u9009\u62e9";

    /**
     * Instantiates a new paste special dialog.
     *
     * @param parent  the parent frame.
     * @param host    the application context.
     */
    public PasteSpecialDialog(Frame parent, AppContext2 host) {
        super(parent, true);
        this.host = host;
        setTitle("Example Suite");
        int eDialogOffsetX = 0;
        int eDialogOffsetY = 0;

        // Add the caution icon.
        ELabel cautionLabel = new ELabel();
        cautionLabel.setIcon(ImageLoader.getIcon(1063));

        // Set the alert prompt text.
        ETextArea promptLabel = new ETextArea();
        promptLabel.setScrollable(false);
        // These run metrics set the alignment here and, after updateLayout, are read back to size
        // the prompt from its laid-out text.
        RunMetrics rmetrics = (RunMetrics) promptLabel.getEditor().getView().getMetrics();
        rmetrics.setHorizontalAlign((short) 2);
        rmetrics.setVerticalAlign((short) 2);
        promptLabel.setOpaque(false);
        promptLabel.setEditable(false);
        promptLabel.setFocusable(false);
        promptLabel.setBorder(null);
        promptLabel.setLineWrap(true);
        promptLabel.setText(promptText);
        promptLabel.updateLayout();

        // The prompt starts this far right of the dialog offset, leaving the icon column free.
        int etcWidth = FormMetrics.ICON_AREA_WIDTH + 10;
        // Adding 0.5 before the cast rounds a non-negative width to the nearest pixel: 120.6
        // becomes 121.
        int promptLabelWidth = (int) (rmetrics.getTextWidth() + 0.5);
        int promptLabelHeight = (int) rmetrics.getTextHeight();
        int textHeight = promptLabelHeight;
        // When the text is shorter than the icon, the prompt box is raised to icon height so the
        // two line up.
        boolean hasIcon = promptLabelHeight < LayoutMetrics.ICON_SIZE;
        if (hasIcon) {
            promptLabelHeight = LayoutMetrics.ICON_SIZE;
        }
        // The two abs terms are equal, so the offset always starts at TOP_MARGIN.
        int promptLabelYoffset = LayoutMetrics.TOP_MARGIN
                + Math.abs(promptLabelHeight - LayoutMetrics.ICON_SIZE) / 2
                - Math.abs(LayoutMetrics.ICON_SIZE - promptLabelHeight) / 2;
        // With an icon height of 32 and a text height of 20, the prompt moves down by (32 - 20) /
        // 2 = 6.
        if (hasIcon) {
            // Center the text vertically beside the taller icon.
            promptLabelYoffset += (promptLabelHeight
                    - textHeight) / 2;
        }
        int optionX = eDialogOffsetX + etcWidth;
        int optionY = eDialogOffsetY + promptLabelYoffset;
        EBeanUtilities.added(promptLabel, panel, optionX, optionY, promptLabelWidth, promptLabelHeight);

        // The icon's vertical offset is zero when the prompt was raised to icon height, and half
        // the difference when the text is taller.
        EBeanUtilities.added(cautionLabel, panel, LayoutMetrics.LEFT_MARGIN
                        + 20, LayoutMetrics.TOP_MARGIN
                        + Math.abs(promptLabelHeight - LayoutMetrics.ICON_SIZE) / 2,
                LayoutMetrics.ICON_SIZE,
                LayoutMetrics.ICON_SIZE);

        // Add the Paste Mode options.
        ERadioButton radioButton1 = new ERadioButton(valueOnlyLabel, true, 'S');
        // Options are indented 20 past the prompt and stacked 30 apart, measured from the prompt's
        // top rather than its bottom.
        optionX += 20;
        optionY += 30;
        radioButton1.added(panel, optionX, optionY);
        radioButton1.addMouseListener(this);

        ERadioButton radioButton2 = new ERadioButton(continuousRangeLabel, false,
                'S');
        optionY += 30;
        radioButton2.added(panel, optionX, optionY);
        radioButton2.addMouseListener(this);

        // The dialog is passed as listener, but its selected method does nothing, so the group is
        // only read back on OK.
        pasteModeGroup = new EButtonGroup(
                new ERadioButton[] { radioButton1, radioButton2 }, this, ok, this);

        rememberChoiceBox = new ECheckBox(rememberChoiceLabel, false,
                ' ', this);
        // The checkbox sits 50 below the second option, at the same left position as the icon.
        optionY += 50;
        rememberChoiceBox.added(panel, LayoutMetrics.LEFT_MARGIN + 20, optionY);

        // The 'OK' and 'Cancel' buttons on the dialog.
        ok = new EButton("\u786e\u5b9a");
        // OK's right edge lands 6 pixels past the prompt's right edge, since the prompt starts at
        // ICON_AREA_WIDTH + 10.
        int X = promptLabelWidth + FormMetrics.ICON_AREA_WIDTH
                + 16 - LayoutMetrics.BUTTON_WIDTH;
        int Y = optionY
                + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.LINE_GAP
                + LayoutMetrics.BUTTON_TOP_GAP;
        ok.added(panel, X, Y, this);
        ok.addActionListener(this);

        cancel = new EButton("\u53d6\u6d88");
        X += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
        cancel.added(panel, X, Y, this);
        cancel.addActionListener(this);
        // The dialog size comes from Cancel's right edge and from its bottom plus BOTTOM_MARGIN.
        init(-1, X + LayoutMetrics.BUTTON_WIDTH, Y + LayoutMetrics.BUTTON_HEIGHT
                + LayoutMetrics.BOTTOM_MARGIN);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only OK is handled here; any other source returns without changing anything.
        if (e.getSource() == ok) {
            // The first radio button maps to paste mode 0 and the second to 1, while the
            // remembered preference stores the same two choices as 1 and 2.
            ClipHelper.setPasteMode(pasteModeGroup.getSelectIndex() == 0
                            ? 0
                            : 1);
            if (rememberChoiceBox.isSelected()) {
                host.getOptions().setFilteredPasteMode(
                        pasteModeGroup.getSelectIndex() == 0 ? 1
                                : 2);
            }
            close();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see emo.ebeans.EButtonGroupListener#selected(emo.ebeans.EButtonGroup, int)
     */
    @Override
    public void selected(EButtonGroup buttonGroup, int i) {
    }
}
