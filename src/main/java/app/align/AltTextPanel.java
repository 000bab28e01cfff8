/*
 * Builds a panel, positioned by absolute coordinates, with a heading, a title field, a multi-line
 * description area and two explanatory text blocks, stacked top to bottom by advancing a running y
 * offset. The owning dialog pushes the starting values in through setTitle and setDescription,
 * which also store them as baselines. The getters report blank text as null, and isChanged
 * compares the live text with those baselines. After release all child references are null, so no
 * setter or getter may be called afterwards.
 */
package app.align;

import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;

import java.awt.FontMetrics;

public class AltTextPanel extends EPanel {
    private ETextArea descriptionArea;
    private ETextField titleField;
    private ETextArea titleHintArea;
    private ETextArea helpArea;
    private String initialDescription;
    private String initialTitle;

    public AltTextPanel(EDialog dialog) {
        // With a null layout every child is placed by the coordinates passed to added, so curY
        // must be advanced after each row or the next row would overlap it.
        this.setLayout(null);
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        // curX is pulled left by a DPI-scaled 3 pixels; the heading adds 4 back, and the input
        // rows and text blocks are indented to curX * 2.
        int curX = LayoutMetrics.hGap - UIConstants.DPIAdjust(3);
        int curY = LayoutMetrics.vGap;
        ELabel staticTitle0 = new ELabel("\u53ef\u9009\u6587\u5b57");
        staticTitle0.setFont(SpinnerUtil.getTitleFont(UIConstants.OS));
        staticTitle0.added(this, curX + UIConstants.DPIAdjust(4), curY);
        curY += LayoutMetrics.labelHeight;
        ETitle simpleTitle = new ETitle("", ComboSizes.comboInnerWidth);
        simpleTitle.added(this, curX, curY);
        curY += LayoutMetrics.labelHeight;
        this.titleField = new ETextField("", ComboSizes.comboArrowWidth);
        this.titleField.added(this, curX * 2, curY, new ELabel("\u6807\u9898(T)", 'T'), -1, dialog);
        curY += LayoutMetrics.fieldHeight + LayoutMetrics.labelHeight;
        this.descriptionArea = new ETextArea(null, ComboSizes.comboArrowWidth, ComboSizes.comboArrowHeight, false);
        // The description area is sized from the same comboArrowWidth and comboArrowHeight
        // constants that the next curY step adds, which keeps the following block below it.
        this.descriptionArea.setMode(2);
        this.descriptionArea.added(this, curX * 2, curY, new ELabel("\u8bf4\u660e(D)", 'D'), -1, dialog);
        curY += ComboSizes.comboArrowHeight + LayoutMetrics.labelHeight + LayoutMetrics.vGap;
        String text = "\u6807\u9898\u548c\u8bf4\u660e\u63d0\u4f9b\u8868\u683c\u3001\u56fe\u793a\u3001\u56fe\u50cf\u548c\u5176\u4ed6\u5bf9\u8c61\u4e2d\u5305\u542b\u7684\u4fe1\u606f\u7684\u53ef\u9009\u3001\u57fa\u4e8e\u6587\u672c\u7684\u8868\u793a\u6cd5\u3002\u6b64\u4fe1\u606f\u5bf9\u6709\u89c6\u89c9\u6216\u8ba4\u77e5\u969c\u788d\u4ece\u800c\u4e0d\u80fd\u770b\u5230\u6216\u7406\u89e3\u5bf9\u8c61\u7684\u4eba\u5341\u5206\u6709\u7528\u3002";
        // 按说明文字宽度估算所需行数
        int lineCount = (int) Math.ceil((double) fontMetrics.stringWidth(text) / (double) ComboSizes.comboArrowWidth);
        // The help block gets comboMargin pixels per estimated line, e.g. text 900 px wide in a
        // 300 px column gives ceil(3.0) = 3 lines, while 910 px gives 4.
        this.helpArea = new ETextArea(text, this, curX * 2, curY, ComboSizes.comboArrowWidth, ComboSizes.comboMargin * (lineCount + 0));
        // Advancing by the same lineCount-based height plus textGap places the second text block
        // just under the first.
        curY += ComboSizes.comboMargin * lineCount + LayoutMetrics.textGap;
        text = "\u53ef\u4ee5\u5c06\u6807\u9898\u8bfb\u7ed9\u6b8b\u969c\u4eba\u58eb\uff0c\u5e76\u4f7f\u7528\u5b83\u6765\u786e\u5b9a\u5176\u662f\u5426\u5e0c\u671b\u542c\u5230\u5185\u5bb9\u8bf4\u660e\u3002";
        this.titleHintArea = new ETextArea(text, this, curX * 2, curY, ComboSizes.comboArrowWidth, curY);
        // The final size comes from fixed ComboSizes constants, not from the last curY, so any
        // added rows must fit inside that size.
        this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
    }

    /**
     * The value is kept as the baseline for isChanged before it is shown in the area.
     */
    protected void setDescription(String description) {
        this.initialDescription = description;
        this.descriptionArea.setText(description);
    }

    /**
     * Empty or whitespace-only text comes back as null, while other text is returned untrimmed,
     * e.g. "  a " stays "  a ".
     */
    protected String getDescription() {
        String text = this.descriptionArea.getText();
        return text != null && text.trim().length() != 0 ? text : null;
    }

    protected void setTitle(String title) {
        this.initialTitle = title;
        this.titleField.setText(title);
    }

    protected String getTitle() {
        String text = this.titleField.getText();
        return text != null && text.trim().length() != 0 ? text : null;
    }

    /**
     * True when a baseline is non-null and differs from the live text; a null baseline means that
     * field never counts as changed, even after the user types into it.
     */
    protected boolean isChanged() {
        return this.initialDescription != null && !this.initialDescription.equals(this.descriptionArea.getText()) ? true : this.initialTitle != null && !this.initialTitle.equals(this.titleField.getText());
    }

    /**
     * removeAll detaches the children first; each child is then cleared, emptied and nulled, and
     * the null checks let a second release call pass without throwing.
     */
    public void release() {
        this.removeAll();
        if (this.descriptionArea != null) {
            this.descriptionArea.clearReference();
            this.descriptionArea.removeAll();
            this.descriptionArea = null;
        }

        if (this.titleField != null) {
            this.titleField.clearReference();
            this.titleField.removeAll();
            this.titleField = null;
        }

        if (this.titleHintArea != null) {
            this.titleHintArea.clearReference();
            this.titleHintArea.removeAll();
            this.titleHintArea = null;
        }

        if (this.helpArea != null) {
            this.helpArea.clearReference();
            this.helpArea.removeAll();
            this.helpArea = null;
        }

        this.initialDescription = null;
        this.initialTitle = null;
    }
}
