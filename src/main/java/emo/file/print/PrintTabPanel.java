package emo.file.print;

import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;

import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * The print dialog of the presentation (print type 2): the dialog of PrintOptionsTarget, whose
 * range offers all slides, the current slide or the slides typed in the range field, with the
 * layout (slides, notes pages, outline or handouts), the colour and whether hidden slides print.
 * The layout and colour go to the print settings as they are chosen.
 */
public class PrintTabPanel extends PrintOptionsTarget {

    private EComboBox layoutCombo;
    private EComboBox colorCombo;
    private ECheckBox hiddenCheck;

    public PrintTabPanel(Frame owner, PrintController controller, int type) {
        super(owner, controller, type);
        initContentPanel();
    }

    @Override
    protected void initRangePanel() {
        EPanel rangePanel = new EPanel("打印范围", 240, 110);
        allRadio = new ERadioButton("全部(A)", true, 'A');
        allRadio.added(rangePanel, 8, 20);
        currentRadio = new ERadioButton("当前幻灯片(C)", false, 'C');
        currentRadio.added(rangePanel, 8, 44);
        rangeRadio = new ERadioButton("幻灯片(I):", false, 'I');
        rangeRadio.added(rangePanel, 8, 68);
        rangeField = new ETextField("", 130);
        rangeField.added(rangePanel, 100, 68);
        rangeGroup = new EButtonGroup(new ERadioButton[] {allRadio, currentRadio, rangeRadio}, this, this);
        addRangePanel(rangePanel);
    }

    /** Builds the layout and colour choices and the hidden slides box under the range. */
    private void initContentPanel() {
        EPanel contentPanel = new EPanel("打印内容", 420, 80);
        layoutCombo = new EComboBox(PrintPreviewStrings.LAYOUT_NAMES, 200);
        layoutCombo.setSelectedIndex(layoutIndex());
        layoutCombo.added(contentPanel, 8, 20, new ELabel("打印版式(W):", 'W'), 90, this);
        layoutCombo.addActionListener(this);
        colorCombo = new EComboBox(PrintPreviewStrings.COLOR_NAMES, 100);
        colorCombo.setSelectedIndex(Math.max(0, Math.min(PrintPreviewStrings.COLOR_NAMES.length - 1, settings.getColorCode())));
        colorCombo.added(contentPanel, 8, 48, new ELabel("颜色(L):", 'L'), 90, this);
        colorCombo.addActionListener(this);
        hiddenCheck = new ECheckBox("打印隐藏幻灯片(H)", settings.isPrintHidden(), 'H', this);
        hiddenCheck.added(contentPanel, 220, 48);
        hiddenCheck.addActionListener(this);
        contentPanel.added(panel, 0, 178);
    }

    /**
     * The entry of LAYOUT_NAMES the settings hold: 0 to 2 slides, notes pages and outline, 3 to 7
     * the handouts of 1 to 9 slides in horizontal order, 8 to 10 those of 4 to 9 in vertical order.
     */
    private int layoutIndex() {
        switch (settings.getLayoutType()) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 1:
                int handout = Math.max(0, Math.min(4, settings.getHandoutType()));
                return settings.isHorizontalOrder() || handout < 2 ? 3 + handout : 6 + handout;
            default:
                return 0;
        }
    }

    /** Stores the chosen layout as the slide print preview does. */
    private void applyLayout(int index) {
        if (index >= 3) {
            int handout = index <= 7 ? index - 3 : index - 6;
            settings.setLayoutType((byte) 1);
            settings.setLayoutName(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1]);
            settings.setHandoutType((byte) handout);
            settings.setHandoutName(PrintPreviewStrings.HANDOUT_NAMES[handout]);
            settings.setHorizontalOrder(index <= 7);
            settings.setVerticalOrder(index > 7);
        } else {
            int content = index < 1 ? index : index + 1;
            settings.setLayoutType((byte) content);
            settings.setLayoutName(PrintPreviewStrings.LAYOUT_GROUP_NAMES[content]);
            settings.setHandoutType((byte) 3);
        }
        settings.setFrameSlides(index >= 3);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == layoutCombo) {
            applyLayout(layoutCombo.getSelectedIndex());
        } else if (source == colorCombo) {
            int color = colorCombo.getSelectedIndex();
            settings.setColorCode((byte) color);
            settings.setColorMode(PrintPreviewStrings.COLOR_NAMES[color]);
        } else if (source == hiddenCheck) {
            settings.setPrintHidden(hiddenCheck.isSelected());
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    protected void extraAction() {
        layoutCombo.removeActionListener(this);
        colorCombo.removeActionListener(this);
        hiddenCheck.removeActionListener(this);
        super.extraAction();
    }
}
