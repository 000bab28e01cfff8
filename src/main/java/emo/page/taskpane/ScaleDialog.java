/*
 * Modal dialog where the user types a scale percentage for a ScaleBox or a CustomAnimationPane.
 * The current scale is shown as a percentage, and OK parses the entry, rounds it to two decimals
 * and converts it to a fraction. The fraction and its matching preset index are then written back
 * to whichever owner opened the dialog, and Cancel writes back the preset index for the unchanged
 * scale. Invalid input keeps the dialog open.
 */
package emo.page.taskpane;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import ui.LayoutMetrics;

public class ScaleDialog extends EDialog implements ActionListener {

    private int initResult;
    private float scale;
    private ETextField scaleField;
    private ScaleBox menu;
    private CustomAnimationPane animationPane;

    public ScaleDialog(EDialog parent, ScaleBox menu, float cusScale) {
        super(parent, true);
        this.setTitle("自定义(U):");
        // cusScale is a fraction, so 1.5 means 150%.
        this.scale = cusScale;
        this.menu = menu;
        initComponents();
        this.setResizable(false);
        this.show();
    }

    public ScaleDialog(Frame frame, CustomAnimationPane pane, float cusScale) {
        super(frame, true);
        this.setTitle("自定义(U):");
        this.scale = cusScale;
        this.animationPane = pane;
        initComponents();
        this.setResizable(false);
        this.show();
    }

    private void initComponents() {
        int frameHeight = LayoutMetrics.topMargin + LayoutMetrics.fieldHeight + LayoutMetrics.buttonRowHeight + LayoutMetrics.bottomMargin;
        int frameWidth = UIConstants.DPIAdjust(200);
        scaleField = new ETextField("", frameWidth);
        // Shows a whole percentage without decimals. For example, 0.5 gives "50%", while 0.125
        // gives 12 against a rounded 12.5, so the field shows "12.5%".
        int s = (int) (scale * 100);
        BigDecimal bd = new BigDecimal(scale * 100.0).setScale(2, BigDecimal.ROUND_HALF_UP);

        if (s == bd.floatValue()) {
            scaleField.setText(String.valueOf(s).concat("%"));
        } else {
            scaleField.setText(String.valueOf(bd.floatValue()).concat("%"));
        }
        scaleField.added(panel, 0, 0, new ELabel("尺寸(Z):", 'Z'), -1, this);

        // ok and cancel are inherited from EDialog. Both buttons sit right-aligned in the bottom
        // row, with buttonGap between them.
        ok = new EButton("确定", panel, frameWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, frameHeight - LayoutMetrics.buttonRowHeight, this);
        cancel = new EButton("取消", panel, frameWidth - LayoutMetrics.buttonWidth, frameHeight - LayoutMetrics.buttonRowHeight, this);

        ok.addActionListener(this);
        cancel.addActionListener(this);

        initResult = init(initResult, frameWidth, frameHeight);
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == ok) {//确定
            float tempScale = parseScale();
            if (!Float.isNaN(tempScale)) {
                scale = tempScale;
                // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so two decimals are kept before
                // dividing by 100. For example, "150%" gives 150, then 1.5, then preset index 2.
                scale = new BigDecimal(scale).setScale(2, 4).floatValue();
                scale /= 100;
                if (menu != null) {
                    menu.setCustomScale(scale);
                    menu.setSelectedIndex(presetIndex(scale));
                } else if (animationPane != null) {
                    animationPane.setEmphCustomScaleSize(scale);
                    animationPane.isSelected = presetIndex(scale);
                }

                close();
            } else {
                // On invalid input the dialog stays open and the field is selected for re-entry.
                scaleField.requestFocus();
                scaleField.selectAll();
            }
        } else if (obj == cancel) {//取消
            if (menu != null) {
                menu.setSelectedIndex(presetIndex(scale));
            } else if (animationPane != null) {
                animationPane.isSelected = presetIndex(scale);
                animationPane.setEmphCustomScaleSize(scale);
            }
            close();
        }
    }

    /**
     * Exact float comparison maps the four preset scales to indices 0-3. Any other value returns
     * 4, the custom entry.
     */
    private int presetIndex(float value) {
        if (value == 0.25f) {
            return 0;
        } else if (value == 0.5f) {
            return 1;
        } else if (value == 1.5f) {
            return 2;
        } else if (value == 4.0f) {
            return 3;
        } else {
            return 4;
        }
    }

    private float parseScale() {
        String s = DlgUtility.normalizeInput(scaleField.getText().trim());
        if (s.length() == 0) {
            return Float.NaN;
        }
        String numberText = s;
        String flagText = "";
        // Splits at the first character that is not a digit or '.'. For example, "50%" gives a
        // number part of "50" and a suffix of "%". A leading '-' leaves the number part empty.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= '9' && c >= '0' || c == '.') {
            } else {
                numberText = s.substring(0, i);
                flagText = s.substring(i);
                break;
            }
        }
        int percent = 0;
        // The suffix may hold at most one character, and it must be a space or '%'. So "50 %" is
        // rejected, while "50%" and "50" are accepted.
        for (int i = 0; i < flagText.length(); i++) {
            if (flagText.charAt(i) != ' ' && flagText.charAt(i) != '%') {
                return Float.NaN;
            }
            if (++percent > 1) {
                return Float.NaN;
            }
        }
        if (numberText.length() == 0) {
            return Float.NaN;
        }
        try {
            float scale = Float.parseFloat(numberText);
            // Negative values are rejected, and values of 10000 or more are clamped to 9999.
            // Malformed numbers such as "1.2.3" fall into the catch and return NaN.
            if (scale < 0 || scale >= 10000) {
                if (scale >= 10000) {
                    return 9999;
                }
                return Float.NaN;
            }
            return scale;
        } catch (NumberFormatException exception) {
            return Float.NaN;
        }
    }
}
