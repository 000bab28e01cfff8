/*
 * Edits a caller-owned boolean options array in place. Indices 0 to 2 set the initial state of
 * three grouped radio buttons, 3 to 5 the checkboxes under the second heading, and 6 and 7 the two
 * under the third. The array must hold at least eight elements, because layout reads each index.
 * When the OK listener fires, actionPerformed writes every control's state back into the same
 * array and closes, so the caller reads the results from it afterwards. preToColumnBox decides
 * whether the next two checkboxes are enabled.
 */
package app.datasource.dialog2;

import game.commonkit.TextMeasure;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;
import app.layout6.ButtonLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HtmlImportDialog extends EDialog implements ActionListener {

    /**
     * Shared across instances and passed through init the same way on every layout.
     */
    private static int dialogState;
    private boolean[] options;
    ERadioButton noneButton;
    ERadioButton rtfButton;
    ERadioButton htmlButton;
    ECheckBox preToColumnBox;
    ECheckBox mergeSeparatorsBox;
    ECheckBox sameSettingsBox;
    ECheckBox dateDetectBox;
    ECheckBox redirectBox;

    public HtmlImportDialog(Frame parent, boolean modal, boolean[] options) {
        super(parent, modal);
        this.options = options;
        layoutComponents();
        show();
    }

    private void layoutComponents() {
        setTitle("Web \u67e5\u8be2\u9009\u9879");

        // Minimum title width, enough for two buttons, a gap, an indent and a DPI-scaled margin;
        // it is then widened to fit either of two longer label strings plus the same margin.
        int groupPaddingRight = LayoutMetrics.buttonWidth * 2 + LayoutMetrics.buttonGap + LayoutMetrics.indent + UIConstants.DPIAdjust(40);
        int titleWidth = Math.max(groupPaddingRight, UIConstants.DPIAdjust(40) + TextMeasure.textWidth("\u5168\u90e8\u4f7f\u7528\u76f8\u540c\u7684\u5bfc\u5165\u8bbe\u7f6e(U)"));
        titleWidth = Math.max(titleWidth, UIConstants.DPIAdjust(40) + TextMeasure.textWidth("\u5bfc\u5165\u9884\u683c\u5f0f\u5316\u7684 <PRE> \u5757\u7684\u8bbe\u7f6e"));

        int titleY = 0;
        ETitle title = new ETitle("\u683c\u5f0f", titleWidth);
        title.added(this.panel, 0, titleY);
        int group1Y = titleY + LayoutMetrics.rowHeight;

        this.noneButton = new ERadioButton("\u65e0(N)", this.options[0], 'N');
        // Each row steps down one rowHeight, and each control is shifted a further BORDER_SIZE
        // down.
        this.noneButton.added(this.panel, ButtonLayout.PADDING, group1Y + ButtonLayout.BORDER_SIZE);

        int rtfButtonY = group1Y + LayoutMetrics.rowHeight;
        this.rtfButton = new ERadioButton("\u4ec5 RTF \u683c\u5f0f(R)", this.options[1], 'R');
        this.rtfButton.added(this.panel, ButtonLayout.PADDING, rtfButtonY + ButtonLayout.BORDER_SIZE);

        int htmlButtonY = rtfButtonY + LayoutMetrics.rowHeight;
        this.htmlButton = new ERadioButton("\u5b8c\u5168 HTML \u683c\u5f0f(F)", this.options[2], 'F');
        this.htmlButton.added(this.panel, ButtonLayout.PADDING, htmlButtonY + ButtonLayout.BORDER_SIZE);

        new EButtonGroup(new ERadioButton[]{this.noneButton, this.rtfButton, this.htmlButton}, this, null);

        int title2Y = htmlButtonY + LayoutMetrics.rowHeight;
        ETitle title2 = new ETitle("\u5bfc\u5165\u9884\u683c\u5f0f\u5316\u7684 <PRE> \u5757\u7684\u8bbe\u7f6e", titleWidth);
        title2.added(this.panel, 0, ButtonLayout.BORDER_SIZE + title2Y);
        int group2Y = title2Y + LayoutMetrics.rowHeight;

        this.preToColumnBox = new ECheckBox("\u5c06 <PRE> \u5757\u5bfc\u81f3\u5217\u4e2d(I)", this.options[3], 'I', this);
        this.preToColumnBox.added(this.panel, ButtonLayout.PADDING, group2Y + ButtonLayout.BORDER_SIZE);
        int mergeBoxY = group2Y + LayoutMetrics.rowHeight;

        this.mergeSeparatorsBox = new ECheckBox("\u8fde\u7eed\u5206\u9694\u7b26\u53f7\u89c6\u4e3a\u5355\u4e2a\u5904\u7406(T)", this.options[4], 'T', this);
        this.mergeSeparatorsBox.added(this.panel, ButtonLayout.PADDING, mergeBoxY + ButtonLayout.BORDER_SIZE);
        int sameSettingsY = mergeBoxY + LayoutMetrics.rowHeight;

        this.sameSettingsBox = new ECheckBox("\u5168\u90e8\u4f7f\u7528\u76f8\u540c\u7684\u5bfc\u5165\u8bbe\u7f6e(U)", this.options[5], 'U', this);
        this.sameSettingsBox.added(this.panel, ButtonLayout.PADDING, sameSettingsY + ButtonLayout.BORDER_SIZE);

        int title3Y = sameSettingsY + LayoutMetrics.rowHeight;
        ETitle title3 = new ETitle("\u5176\u4ed6\u5bfc\u5165\u8bbe\u7f6e", titleWidth);
        title3.added(this.panel, 0, ButtonLayout.BORDER_SIZE + title3Y);
        int dateBoxY = title3Y + LayoutMetrics.rowHeight;

        this.dateDetectBox = new ECheckBox("\u7981\u7528\u65e5\u671f\u8bc6\u522b(D)", this.options[6], 'D', this);
        this.dateDetectBox.added(this.panel, ButtonLayout.PADDING, dateBoxY + ButtonLayout.BORDER_SIZE);
        int redirectBoxY = dateBoxY + LayoutMetrics.rowHeight;

        this.redirectBox = new ECheckBox("\u7981\u7528 Web \u67e5\u8be2\u91cd\u5b9a\u5411(W)", this.options[7], 'w', this);
        this.redirectBox.added(this.panel, ButtonLayout.PADDING, redirectBoxY + ButtonLayout.BORDER_SIZE);

        int buttonY = redirectBoxY + LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;
        // Must run after preToColumnBox and both sub-option checkboxes exist, so their enabled
        // state matches the initial options[3].
        updateEnabledState();
        buttonY = buttonY + ButtonLayout.BORDER_SIZE;

        // Only the first two radio buttons are measured, and the dialog is never narrower than the
        // titles.
        int groupMaxWidth = Math.max(this.noneButton.getWidth(), this.rtfButton.getWidth());
        int dialogWidth = Math.max(titleWidth, groupMaxWidth + LayoutMetrics.buttonGap + UIConstants.DPIAdjust(20));

        // OK and Cancel are right-aligned: with a width of 300, a gap of 8 and a button width of
        // 75, OK starts at 142 and Cancel at 225, so Cancel ends at the right edge.
        int okX = dialogWidth - LayoutMetrics.buttonGap - LayoutMetrics.buttonWidth * 2;
        this.ok = new EButton("\u786e\u5b9a", this.panel, okX, buttonY, this);
        int cancelX = dialogWidth - LayoutMetrics.buttonWidth;
        this.cancel = new EButton("\u53d6\u6d88", this.panel, cancelX, buttonY, this);

        this.ok.addActionListener(this);
        dialogState = init(dialogState, dialogWidth, buttonY + LayoutMetrics.buttonHeight);

        this.preToColumnBox.addActionListener(new LineChain(this));
    }

    // the <PRE> sub-options only apply while <PRE> blocks are split into columns
    void updateEnabledState() {
        // Disabling leaves a box's selection as it was, so actionPerformed still stores the last
        // state of a disabled sub-option.
        this.mergeSeparatorsBox.setEnabled(this.preToColumnBox.isSelected());
        this.sameSettingsBox.setEnabled(this.preToColumnBox.isSelected());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source is not checked; all eight states are copied in index order, and then
        // the dialog closes.
        this.options[0] = this.noneButton.isSelected();
        this.options[1] = this.rtfButton.isSelected();
        this.options[2] = this.htmlButton.isSelected();
        this.options[3] = this.preToColumnBox.isSelected();
        this.options[4] = this.mergeSeparatorsBox.isSelected();
        this.options[5] = this.sameSettingsBox.isSelected();
        this.options[6] = this.dateDetectBox.isSelected();
        this.options[7] = this.redirectBox.isSelected();
        close();
    }
}
