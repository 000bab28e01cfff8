package emo.file.print;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;

import java.awt.Frame;

/**
 * The print dialog of the presentation (print type 2): the dialog of PrintOptionsTarget, whose
 * range offers all slides, the current slide or the slides typed in the range field.
 */
public class PrintTabPanel extends PrintOptionsTarget {

    public PrintTabPanel(Frame owner, PrintController controller, int type) {
        super(owner, controller, type);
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
}
