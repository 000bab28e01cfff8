/*
 * Modal dialog that edits a font property through a working copy of the bound EProperty. In that
 * copy, obj holds the font name, fVal the point size, and val packs the weight, italic and effect
 * bits. The constructor decodes the copy into initial selections. After that, applyValue and the
 * checkbox events in actionPerformed rewrite the copy. updatePreview then points the FontPreview
 * at the copy, or at null while the selection is incomplete. On confirmation, the preview's
 * property is copied back into the original PropertyValue and pushed through refreshFromNative.
 */
package app.fendetro;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.enative.EProperty;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.format.presets.FontOptions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 字体设置对话框<br>
 */
public class FontDialog extends EDialog implements ActionListener {

    /**
     * 字体
     */
    private LabeledChoice fontChoice;

    /**
     * 字型
     */
    private LabeledChoice styleChoice;

    /**
     * 字号
     */
    private LabeledChoice sizeChoice;

    /**
     * 删除线选择框
     */
    private ECheckBox strikeBox;

    /**
     * 下划线选择框
     */
    private ECheckBox underlineBox;

    /**
     * 预览器
     */
    private FontPreview preview;

    /**
     * 编辑的属性
     */
    private PropertyValue propertyValue;

    /**
     * 要设置的属性
     */
    private EProperty editing;

    /**
     * The owner is the dialog window that contains the given component, and the dialog is modal,
     * so setVisible blocks the caller until it closes.
     */
    public FontDialog(Component component, PropertyValue value) {
        super((EDialog) EBeanUtilities.getWindow(component), true);
        propertyValue = value;
        setTitle("字体");
        EProperty source = value.property;
        // Edits go to this separate EProperty, so the caller's property stays unchanged until
        // confirmation copies the three fields back.
        editing = new EProperty();
        editing.fVal = source.fVal;
        editing.val = source.val;
        editing.obj = source.obj;
        AppContext2 context = AppContext2.findContext(component);
        Object[] fontNames = (Object[]) context.getActionManager().getValue(297, "data");
        fontChoice = new LabeledChoice(this, (String) source.obj, fontNames, 0, 140, "字体(F):", 'F');
        // 高 16 位为字重，最低位为斜体标志
        int i = (int) source.val;
        int j = i >> 16;
        int k;
        // The style index k uses bit 0 for a weight above 550 and bit 1 for the italic bit, so
        // weight 700 with italic gives k = 3 into fontStyleNames.
        if (j > 550) {
            k = 1;
        } else {
            k = 0;
        }
        if ((i & 0x1) != 0) {
            k |= 2;
        }
        styleChoice = new LabeledChoice(this, FontOptions
                .fontStyleNames[k], FontOptions.fontStyleNames, 150, 100, "字形(Y):", 'Y');
        float f1 = (float) source.fVal;
        String str = null;
        int m = FontOptions.reversedPointSizes.length;
        // The loop never breaks, so if a size appears twice the last matching name wins; sizes
        // with no named match fall through to a numeric label.
        for (int n = 0; n < m; n++) {
            if (f1 == FontOptions.reversedPointSizes[n]) {
                str = FontOptions.fontSizeNames[n];
            }
        }
        if (str == null) {
            // Doubling keeps one half step: 10.5 gives 21, which is odd, so the label is "10.5";
            // 12 gives 24, which is even, so "12"; other fractions are cut off, so 10.3 gives
            // "10".
            int twice = (int) (f1 * 2.0F);
            if ((twice & 0x1) == 0) {
                str = Integer.toString(twice >> 1);
            } else {
                str = Integer.toString(twice >> 1).concat(".5");
            }
        }
        sizeChoice = new LabeledChoice(this, str, FontOptions.fontSizeNames, UIConstants.DPIAdjust(260),
                UIConstants.DPIAdjust(50), "字号(S):", 'S');
        EPanel effectPanel = new EPanel("效果", UIConstants.DPIAdjust(140), UIConstants.DPIAdjust(100));
        // Bit 4 of val marks strikethrough and bit 2 marks underline; actionPerformed toggles the
        // same two bits.
        strikeBox = new ECheckBox("删除线(K)", (i & 0x4) != 0, 'K', this);
        strikeBox.added(effectPanel, UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(20));
        strikeBox.addActionListener(this);
        underlineBox = new ECheckBox("下划线(U)", (i & 0x2) != 0, 'U', this);
        underlineBox.added(effectPanel, UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(40));
        underlineBox.addActionListener(this);
        effectPanel.added(this.panel, 0, UIConstants.DPIAdjust(140));
        EPanel samplePanel = new EPanel("示例", UIConstants.DPIAdjust(160), UIConstants.DPIAdjust(60));
        preview = new FontPreview();
        // The preview shares the working copy, so later edits appear once updatePreview repaints
        // it.
        preview.property = editing;
        EBeanUtilities.added(preview, samplePanel, UIConstants.DPIAdjust(10),
                UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(140),
                UIConstants.DPIAdjust(30));
        samplePanel.added(this.panel, UIConstants.DPIAdjust(150),
                UIConstants.DPIAdjust(140));
        ok = new EButton("确定", this.panel, UIConstants.DPIAdjust(320), 0, this);
        ok.addActionListener(this);
        cancel = new EButton("取消", this.panel, UIConstants.DPIAdjust(320),
                UIConstants.DPIAdjust(30), this);
        init(-1, UIConstants.DPIAdjust(395), UIConstants.DPIAdjust(245));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Checkbox events only toggle an effect bit and refresh the preview; any other event that
        // reaches this method is handled as confirmation.
        if ((source instanceof ECheckBox)) {
            int i = source == underlineBox ? 2 : 4;
            if (((ECheckBox) source).isSelected()) {
                editing.val |= i;
            } else {
                // As an int, i ^ 0xFFFFFFFF equals ~i, and it sign-extends to a long with every
                // bit set except the effect bit, so all bits above 32 survive the mask.
                editing.val &= (i ^ 0xFFFFFFFF);
            }
            updatePreview();
            return;
        }
        // A size that failed to parse stays NaN, so confirmation is refused with a message and
        // focus goes back to the size input.
        if (Double.isNaN(editing.fVal)) {
            MessageBox.showMessage(null, "w11865");
            sizeChoice.input.requestFocus();
            return;
        }
        close();
        // preview.property is null whenever updatePreview found no valid font, style or size, and
        // then the original property is left untouched after closing.
        EProperty result = preview.property;
        if (result != null) {
            EProperty target = propertyValue.property;
            target.fVal = result.fVal;
            target.val = result.val;
            target.obj = result.obj;
            propertyValue.refreshFromNative(target);
        }
    }

    /**
     * 设置属性值
     *
     * @param choice 发生变化的选择框
     * @param value  新选中的值
     */
    void applyValue(LabeledChoice choice, String value) {
        if (choice == fontChoice) {
            // An equal name, including both being null, leaves everything as it is and skips the
            // preview update.
            if ((value == editing.obj) || ((value != null) && (value.equals(editing.obj)))) {
                return;
            }
            editing.obj = value;
            // A new font keeps the low 32 bits, where the weight, italic and effect bits live, and
            // replaces every bit above them with a fixed value.
            editing.val = (0x3A800000000L | editing.val & 0xFFFFFFFFL);
        } else if (choice == styleChoice) {
            long l;
            for (int i = 0; i < 4; i++) {
                if (value.equals((Object) FontOptions.fontStyleNames[i])) {
                    // 清除字重和斜体标志后按所选字形重新设置
                    l = editing.val & ~0xFFFF0001L;
                    // The index maps back the same way the constructor built it: i >= 2 sets the
                    // italic bit, and an odd i sets 0x2BC0000, which is weight 700, above the 550
                    // bold threshold. A name with no match changes nothing.
                    if (i >= 2) {
                        l |= 1L;
                    }
                    if ((i & 0x1) != 0) {
                        l |= 0x2BC0000;
                    }
                    editing.val = l;
                    break;
                }
            }
        } else {
            // Starts as NaN; text that is neither a number nor a known size name keeps it NaN,
            // which hides the preview and blocks confirmation.
            float f1 = (0.0F / 0.0F);
            try {
                f1 = Float.parseFloat(value);
            } catch (Throwable ignored) {
                int m = FontOptions.reversedPointSizes.length;
                for (int n = 0; n < m; n++) {
                    if (value.equals((Object) FontOptions.fontSizeNames[n])) {
                        f1 = FontOptions.reversedPointSizes[n];
                        break;
                    }
                }
            }
            editing.fVal = f1;
        }
        updatePreview();
    }

    /**
     * 更新预览器
     */
    private void updatePreview() {
        // The preview gets null while the font or style has no selection or the size is NaN; a
        // repeated null state skips the repaint.
        EProperty shown = ((fontChoice.getSelectedIndex() < 0) || (styleChoice.getSelectedIndex() < 0) || (Double.isNaN(editing.fVal))) ? null : editing;
        if ((shown == null) && (preview.property == shown)) {
            return;
        }
        preview.property = shown;
        preview.repaint();
    }
}
