/*
 * Modal dialog that lets the user type a custom angle, shown as a number followed by a degree
 * sign, and reports it to either a ScaleBox or a CustomAnimationPane, whichever the constructor
 * received. Each constructor builds the UI and shows the dialog as its last step. OK parses the
 * text with parseAngle, rounds it to two decimals and passes the value and its preset index from
 * angleToIndex to the receiver; text that does not parse keeps the dialog open. Cancel reports the
 * angle that was passed in.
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

public class CustomAngleDialog extends EDialog implements ActionListener {
    
    private int dialogId;
    
    /**
     * angle is the value shown and reported; originalAngle keeps the value passed in, which is
     * used when the typed number overflows to infinity.
     */
    private float angle, originalAngle;
    
    private ETextField angleField;
    
    /**
     * Exactly one of callback and animationPane is set, by whichever constructor ran; the other
     * stays null.
     */
    private ScaleBox callback;
    
    private CustomAnimationPane animationPane;
    
    public CustomAngleDialog(EDialog parentDialog, ScaleBox callback, float angle) {
        super(parentDialog, true);
        setTitle("自定义(U):");
        this.angle = angle;
        originalAngle = angle;
        this.callback = callback;
        buildUI();
        setResizable(false);
        show();
    }
    
    public CustomAngleDialog(Frame frame, CustomAnimationPane animationPane, float angle) {
        super(frame, true);
        setTitle("自定义(U):");
        this.angle = angle;
        originalAngle = angle;
        this.animationPane = animationPane;
        buildUI();
        setResizable(false);
        show();
    }
    
    private void buildUI() {
        // The height fits one text row, a gap, the button row and an edge gap, and the buttons sit
        // at its bottom.
        int dialogHeight = LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.EDGE_GAP;
        int dialogWidth = UIConstants.DPIAdjust(200);
        angleField = new ETextField("", dialogWidth);
        // A whole number is shown without decimals when the value rounded to two places equals its
        // integer part: 90.0 gives "90°" and 45.678 gives "45.68°", while 89.999 rounds to 90.00
        // but truncates to 89, so it shows "90.0°".
        int intAngle = (int) angle;
        BigDecimal bd = new BigDecimal(angle).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (intAngle == bd.floatValue())
            angleField.setText(String.valueOf(intAngle).concat("°"));
        else
            angleField.setText(String.valueOf(bd.floatValue()).concat("°"));
        angleField.added(panel, 0, 0, new ELabel("自定义(U):", 'Z'), -1, this);
        
        // Both buttons are right-aligned: Cancel is flush with the right edge and OK sits one
        // button width plus a gap to its left.
        ok = new EButton("确定", panel, dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, dialogHeight - 1 * LayoutMetrics.BUTTON_HEIGHT, this);
        cancel = new EButton("取消", panel, dialogWidth - 1 * LayoutMetrics.BUTTON_WIDTH, dialogHeight - 1 * LayoutMetrics.BUTTON_HEIGHT, this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        
        dialogId = init(dialogId, dialogWidth, dialogHeight);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            // NaN means text that was rejected, so the dialog stays open with the text selected
            // for retyping. Infinity, which comes from a digit string beyond float range, falls
            // back to originalAngle.
            float realValue = parseAngle();
            if (!Float.isNaN(realValue)) {
                if (Float.isInfinite(realValue))
                    realValue = originalAngle;
                angle = realValue;
                // Rounds half up to two decimals before reporting, so 33.336 becomes 33.34.
                angle = new BigDecimal(angle).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                if (callback != null) {
                    callback.setCustomAngle(angle);
                    callback.setSelectedIndex(angleToIndex(angle));
                } else if (animationPane != null) {
                    animationPane.setEmphCustomScaleSize(angle);
                    animationPane.isSelected = angleToIndex(angle);
                }
                close();
            } else {
                angleField.requestFocus();
                angleField.selectAll();
            }
        } else if (source == cancel) {
            // angle still holds the constructor value here, since only OK changes it and OK closes
            // the dialog, so Cancel re-reports the starting selection.
            if (callback != null)
                callback.setSelectedIndex(angleToIndex(angle));
            else if (animationPane != null) {
                animationPane.isSelected = angleToIndex(angle);
                animationPane.setEmphCustomScaleSize(angle);
            }
            close();
        }
    }
    
    // maps the preset angles to their option index; any other angle is the custom option
    private int angleToIndex(float angle) {
        if (angle == 90.0f)
            return 0;
        else if (angle == 180.0f)
            return 1;
        else if (angle == 360.0f)
            return 2;
        else if (angle == 720.0f)
            return 3;
        else
            return 4;
    }
    
    /**
     * Returns NaN for any text it rejects: empty input, no leading number, a stray character after
     * the number, or text that Float.parseFloat refuses. The number is the run before the first
     * character that is neither a digit nor '.', so a leading minus or letter leaves it empty. For
     * example, "-5" and "e5" give NaN, "90°" gives 90, "90 °" fails the suffix check and "1.2.3"
     * fails to parse.
     */
    private float parseAngle() {
        float realValue = 100.0f;
        String text = DlgUtility.normalizeInput(angleField.getText().trim());
        int len = text.length();
        if (len == 0)
            return Float.NaN;
        
        String prefix = text;
        String suffix = "";
        char c;
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (c > '9' || c < '0' && c != '.') {
                prefix = text.substring(0, i);
                suffix = text.substring(i);
                break;
            }
        }
        
        // the text after the number may hold at most one blank or degree sign
        int ok = 0;
        for (int i = 0, length = suffix.length(); i < length; i++) {
            c = suffix.charAt(i);
            if (c == ' ' || c == '°') {
                ok++;
                if (ok > 1) {
                    return Float.NaN;
                }
                
            } else {
                return Float.NaN;
            }
        }

        int preLength = prefix.length();
        if (preLength == 0)
            return Float.NaN;
        
        try {
            realValue = Float.parseFloat(prefix);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
        
        return realValue;
    }
}
