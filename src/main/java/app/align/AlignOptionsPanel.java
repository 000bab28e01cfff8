/*
 * Builds a positioning panel with three sections: horizontal placement, vertical placement, and
 * option check boxes. It loads an object's layout settings from a BarcodeState into the controls
 * and writes the user's edits back. The constructor calls layoutControls to create and place every
 * control and compute the panel height, then buildControls to fill them from the model.
 * Radio-group selections reach selected(), which enables only the combo/spinner pair that belongs
 * to the chosen button. saveOptions copies the controls back into the model and ORs each *Changed
 * flag, so a flag that is already set stays set. Spinners show pixels or the application's measure
 * unit; the set*Value methods convert stored values into display units, and the get*Value methods
 * convert them back.
 */
package app.align;

import game.commonkit.DlgUtility;
import game.commonkit.Binder;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.layout3.BarcodeState;
import app.layout3.LayoutOptions;
import app.layout3.ObjectLayoutSync;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlignOptionsPanel extends EPanel
        implements EButtonGroupListener, ItemListener, ChangeListener, ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Total pixel height computed at the end of layoutControls; getHeight returns this instead of
     * the component's current size.
     */
    private int height;

    /**
     * book supplies the unit settings, and view supplies the dialog width and is passed to
     * controls when they are added. rules drives the three-state check boxes and recomputes
     * aligned positions, and options is the model that is both read and written.
     */
    private AppContext2 book;
    private ImageOptionsDialog view;
    ObjectLayoutSync rules;
    BarcodeState options;

    /**
     * Spinner step sizes. Position spinners use the entry at index unitType in unit mode. Pixel
     * mode and both percent spinners use index 2, which is 1.0.
     */
    private double[] scaleSteps = new double[]{0.05, 0.1, 1.0, 3.6, 0.3};
    /**
     * True when the application works in pixel units; offsets are then rounded to whole pixels.
     */
    private boolean pointMode;
    private int unitType;
    /**
     * Symmetric bound for both position spinners: 1584 converted to pixels, or to the current unit
     * and rounded to that unit's display decimals.
     */
    private double maxOffset;

    /**
     * Last values written to the spinners, in display units. verticalOffset belongs to
     * verticalSpinner, secondOffset to percentSpinner, rightOffset to rightSpinner and topOffset
     * to topSpinner. buildControls resets them to -1, the marker for not yet loaded, and
     * saveOptions compares them with the spinner contents to detect edits.
     */
    private float verticalOffset;
    private float secondOffset;
    private float rightOffset;
    private float topOffset;

    /**
     * Four horizontal choices, each with its own pair of controls. Index 0 uses leftCombo and
     * relativeRightCombo; 1 uses centerCombo and relativeFarCombo; 2 uses rightCombo and
     * rightSpinner; 3 uses relativeBottomCombo and topSpinner.
     */
    private EButtonGroup horizGroup;
    private ERadioButton[] horizButtons;
    private EComboBox leftCombo;
    private EComboBox centerCombo;
    private EComboBox rightCombo;
    private EComboBox relativeRightCombo;
    private EComboBox relativeFarCombo;
    private ESpinner rightSpinner;
    private ESpinner topSpinner;
    private EComboBox relativeBottomCombo;

    /**
     * Three vertical choices. Index 0 uses vCenterCombo and vTopCombo; 1 uses vBottomCombo and
     * verticalSpinner; 2 uses vRelativeCombo and percentSpinner.
     */
    private EButtonGroup vertGroup;
    private ERadioButton[] vertButtons;
    private EComboBox vCenterCombo;
    private EComboBox vBottomCombo;
    private EComboBox vTopCombo;
    private ESpinner verticalSpinner;
    private ESpinner percentSpinner;
    private EComboBox vRelativeCombo;

    /**
     * Check-box state 1 is the value that resetCheckState sets and that saveOptions leaves
     * unwritten. States 0 and 2 are the ones stored into the model.
     */
    private ECheckBox moveWithTextCheck;
    private ECheckBox lockCheck;
    private ECheckBox overlapCheck;
    private ECheckBox tableFormatCheck;

    /**
     * The order matters: buildControls dereferences every control, so layoutControls must run
     * first.
     */
    public AlignOptionsPanel(final AppContext2 book, ImageOptionsDialog view,
                             ObjectLayoutSync rules, BarcodeState options) {
        this.book = book;
        this.view = view;
        this.rules = rules;
        this.options = options;
        layoutControls();
        buildControls();
    }

    private void layoutControls() {
        // The unit settings are read once here, and every later conversion in this panel uses
        // these copies.
        this.pointMode = book.getOptions().isPixelUnit();
        this.unitType = book.getOptions().getMeasureUnit();
        // Spinners show 1 decimal when in unit mode with unitType 2, and 2 decimals in every other
        // case, pixel mode included.
        int decimal = !pointMode && unitType == 2
                ? 1 : 2;

        if (pointMode) {
            // Adding 0.5 before the int cast rounds the positive product half up; for example, a
            // product of 1584.6 becomes 1585.
            this.maxOffset = (int) (DlgUtility.POINT_TO_PIXEL * 1584 + 0.5);
        } else {
            this.maxOffset = DlgUtility.toUnit(1584f, unitType);
            maxOffset = Binder.round(maxOffset, unitType == 2
                    ? 1 : 2);
        }

        // Label widths are measured with the dialog font so the columns can widen to fit the
        // longest text.
        FontMetrics fo = getFontMetrics(UIConstants.FONT);

        //水平对齐
        int unitDecimal = ColumnMetrics.SPINNER_WIDTH;

        // The section titles span the dialog width, less three indents, plus a fixed adjustment.
        int width = view.dialogWidth - 0 - 3 * LayoutMetrics.INDENT + LayoutMetrics.WIDTH_ADJUST;
        // topColumnGap is the x of the first control column, gap2 the x of the second labeled
        // column, and rightColumnGap the minimum label width in that column.
        int topColumnGap = ColumnMetrics.FIRST_COLUMN;
        int gap2 = ColumnMetrics.SECOND_COLUMN;
        int rightColumnGap = LayoutMetrics.LABEL_WIDTH;

        int x = LayoutMetrics.INDENT;
        int y = 0;

        ETitle aTitle = new ETitle("水平对齐", width);
        aTitle.added(this, x, y);
        y += LayoutMetrics.TITLE_HEIGHT;  //标题和按钮间高度

        // Radio buttons are indented twice as far as the section titles.
        x = 2 * LayoutMetrics.INDENT;
        theaterTitle:
        {
            // Finds the widest prompt across both the horizontal and the vertical radio texts, so
            // that both sections share one first column.
            int radionTitleLen = 0;
            int len = LayoutOptions.alignPrompts.length;
            for (int i = 0; i < len; ++i)
                radionTitleLen = Math.max(fo.stringWidth(LayoutOptions.alignPrompts[i]), radionTitleLen);
            len = LayoutOptions.relationPrompts.length;
            for (int i = 0; i < len; ++i)
                radionTitleLen = Math.max(fo.stringWidth(LayoutOptions.relationPrompts[i]), radionTitleLen);

            // radionTitleLen becomes the x where the first column may start: the radio x, the
            // widest text, one indent and the label gap.
            radionTitleLen = x + radionTitleLen + LayoutMetrics.INDENT + LayoutMetrics.LABEL_GAP;

            // Any overflow shifts both columns right by the same amount, so the second column
            // keeps its distance from the first. For example, with topColumnGap 120 and a needed
            // 150, topColumnGap becomes 150 and gap2 grows by 30.
            if (topColumnGap < radionTitleLen) {
                int diff = radionTitleLen - topColumnGap;
                topColumnGap = radionTitleLen;
                gap2 += diff;
            }
        }
        // Rows are spaced by RADIO_HEIGHT + ROW_GAP. The second constructor argument is true only
        // for the last button.
        this.horizButtons = new ERadioButton[4];
        for (int i = 0; i < 4; ++i) {
            this.horizButtons[i] = new ERadioButton(LayoutOptions.alignPrompts[i], i == 3, LayoutOptions.alignPromptKeys[i]);
            this.horizButtons[i].added(this, x, y + i * (LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.ROW_GAP));
        }
        // Passing this panel as the listener routes button changes to selected().
        this.horizGroup = new EButtonGroup(this.horizButtons, view, this);

        x = topColumnGap;


        dropDownList:
        {
            // Combo rows sit at y + n * (COMBO_HEIGHT + ROW_GAP). leftCombo is row 0 and
            // centerCombo row 1 in the first column; rightCombo is row 2 in the labeled second
            // column.
            this.leftCombo = new EComboBox(LayoutOptions.alignNames, LayoutMetrics.COMBO_WIDTH);
            this.leftCombo.addItemListener(this);
            this.leftCombo.added(this, x, y);

            this.centerCombo = new EComboBox(LayoutOptions.insideOutside, LayoutMetrics.COMBO_WIDTH);
            this.centerCombo.addItemListener(this);
            this.centerCombo.added(this, x, y + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP);

            this.rightCombo = new EComboBox(LayoutOptions.pageElements, LayoutMetrics.COMBO_WIDTH);
            this.rightCombo.addItemListener(this);
            // rightCombo is added with rightColumnGap as its label width, because the shared label
            // width is computed only after this point.
            this.rightCombo.added(this, gap2, y + 2 * (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP),
                    new ELabel("右侧(T):", 'T'), rightColumnGap, view);
        }

        int relativeStringLength1;
        dropDownList_next:
        {
            // The label column is as wide as the widest of these five captions.
            relativeStringLength1 = fo.stringWidth("相对于(E):");
            relativeStringLength1 = Math.max(fo.stringWidth("相对于(O):"), relativeStringLength1);
            relativeStringLength1 = Math.max(fo.stringWidth("相对于(R):"), relativeStringLength1);
            relativeStringLength1 = Math.max(fo.stringWidth("右侧(T):"), relativeStringLength1);
            relativeStringLength1 = Math.max(fo.stringWidth("下侧(W):"), relativeStringLength1);

            // The shared label width is the widest caption plus an indent, but never less than
            // rightColumnGap. All later labeled controls use it so their fields line up.
            int relativeStringLength2 = relativeStringLength1 + LayoutMetrics.INDENT;
            relativeStringLength1 = rightColumnGap > relativeStringLength2 ? rightColumnGap : relativeStringLength2;

            this.relativeRightCombo = new EComboBox(LayoutOptions.pageElements, LayoutMetrics.COMBO_WIDTH);
            this.relativeRightCombo.addItemListener(this);
            this.relativeRightCombo.added(this, gap2, y, new ELabel("相对于(R):", 'R'),
                    relativeStringLength1, view);

            this.relativeFarCombo = new EComboBox(LayoutOptions.pageOptions, LayoutMetrics.COMBO_WIDTH);
            this.relativeFarCombo.addItemListener(this);
            this.relativeFarCombo.added(this, gap2, y + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP,
                    new ELabel("相对于(F):", 'F'), relativeStringLength1, view);

            // Pixel mode steps by 1.0 with the pixel label. Unit mode steps by
            // scaleSteps[unitType], so unitType must lie within 0 to 4.
            if (pointMode) {
                this.rightSpinner = new ESpinner(0.0, scaleSteps[2],
                        unitDecimal, decimal, DlgUtility.getPixelUnitLabel(), this);
            } else {
                this.rightSpinner = new ESpinner(0.0, scaleSteps[unitType],
                        unitDecimal, decimal, DlgUtility.getUnitName(unitType), this);
            }

            // Both bounds come from maxOffset, and the default is 0.
            this.rightSpinner.setLimit(-maxOffset, maxOffset, true, false, 0.0);
            this.rightSpinner.enableCheck();
            // An empty editor is permitted. buildControls writes empty text for mixed selections,
            // and saveOptions records empty text as a blank position.
            this.rightSpinner.enableBlank();
            // rightSpinner sits in the first column on row 2, beside rightCombo.
            this.rightSpinner.added(this, topColumnGap, y + 2 * (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP), null, relativeStringLength1, view);

            //百分比
            this.topSpinner = new ESpinner(0.0, scaleSteps[2],
                    unitDecimal, decimal, "%", this);
            //较大的比例范围
            this.topSpinner.setLimit(-1000.0, 1000.0, true, false, 0.0);
            this.topSpinner.enableCheck();
            this.topSpinner.enableBlank();
            // topSpinner sits on row 3 beside relativeBottomCombo.
            this.topSpinner.added(this, topColumnGap, y + 3 * (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP), null, relativeStringLength1, view);

            // relativeBottomCombo uses the short element list. buildControls offsets its index by
            // 2 from the relative-margin value, and saveOptions adds the 2 back.
            this.relativeBottomCombo = new EComboBox(LayoutOptions.pageElementsShort, LayoutMetrics.COMBO_WIDTH);
            this.relativeBottomCombo.addItemListener(this);
            this.relativeBottomCombo.added(this, gap2, y + 3 * (LayoutMetrics.ROW_GAP + LayoutMetrics.COMBO_HEIGHT),
                    new ELabel("相对于(E):", 'E'), relativeStringLength1, view);
        }

        //垂直对齐
        y = 5 * LayoutMetrics.TITLE_HEIGHT + 4 * LayoutMetrics.ROW_GAP;

        // The vertical section starts at a fixed offset of 5 title heights plus 4 row gaps, not
        // one derived from the horizontal rows above it.
        ETitle vTitle = new ETitle("垂直对齐", width);
        vTitle.added(this, LayoutMetrics.INDENT, y);
        y += LayoutMetrics.TITLE_HEIGHT;
        x = 2 * LayoutMetrics.INDENT;
        this.vertButtons = new ERadioButton[3];
        for (int i = 0; i < 3; ++i) {
            // Three vertical buttons use the first three relation prompts and keys. Only the last
            // one gets true as its second argument.
            this.vertButtons[i] = new ERadioButton(LayoutOptions.relationPrompts[i], i == 2, LayoutOptions.relationKeys[i]);
            this.vertButtons[i].added(this, x, y + i * (LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.ROW_GAP));
        }
        this.vertGroup = new EButtonGroup(this.vertButtons, view, this);

        x = topColumnGap;

        dropDownList_next:
        {
            this.vCenterCombo = new EComboBox(LayoutOptions.verAlignLabels, LayoutMetrics.COMBO_WIDTH);
            this.vCenterCombo.addItemListener(this);
            this.vCenterCombo.added(this, x, y);

            this.vBottomCombo = new EComboBox(LayoutOptions.verParaLabels, LayoutMetrics.COMBO_WIDTH);
            this.vBottomCombo.addItemListener(this);
            // vBottomCombo is placed one radio row below vTopCombo, using RADIO_HEIGHT rather than
            // COMBO_HEIGHT for the step.
            this.vBottomCombo.added(this, gap2, y
                            + LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.ROW_GAP,
                    new ELabel("下侧(W):", 'W'),
                    relativeStringLength1, view);

            this.vTopCombo = new EComboBox(LayoutOptions.verGapLabels, LayoutMetrics.COMBO_WIDTH);
            this.vTopCombo.addItemListener(this);
            this.vTopCombo.added(this, gap2, y,
                    new ELabel("相对于(E):", 'E'),
                    relativeStringLength1, view);
            if (pointMode) {
                this.verticalSpinner = new ESpinner(0.0, scaleSteps[2],
                        unitDecimal, decimal, DlgUtility.getPixelUnitLabel(), this);
            } else {
                this.verticalSpinner = new ESpinner(0.0, scaleSteps[unitType],
                        unitDecimal, decimal, DlgUtility.getUnitName(unitType), this);
            }

            this.verticalSpinner.setLimit(-maxOffset, maxOffset, true, false, 0.0);
            this.verticalSpinner.enableCheck();
            this.verticalSpinner.enableBlank();
            // verticalSpinner is on row 1 beside vBottomCombo, and percentSpinner is on row 2
            // beside vRelativeCombo.
            this.verticalSpinner.added(this, topColumnGap,
                    y + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP, null, relativeStringLength1, view);

            this.percentSpinner = new ESpinner(0.0, scaleSteps[2],
                    unitDecimal, decimal, "%", this);
            this.percentSpinner.setLimit(-1000.0, 1000.0, true, false, 0.0);
            this.percentSpinner.enableCheck();
            this.percentSpinner.enableBlank();
            this.percentSpinner.added(this, topColumnGap, y + 2 * (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP), null, relativeStringLength1, view);

            this.vRelativeCombo = new EComboBox(LayoutOptions.verOptionLabels, LayoutMetrics.COMBO_WIDTH);
            this.vRelativeCombo.addItemListener(this);
            this.vRelativeCombo.added(this, gap2, y + 2 * (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP),
                    new ELabel("相对于(O):", 'O'), relativeStringLength1, view);
        }

        //选项
        y = 9 * LayoutMetrics.TITLE_HEIGHT + 7 * LayoutMetrics.ROW_GAP;
        // The options section starts at 9 title heights plus 7 row gaps.
        ETitle optionTitle = new ETitle("选项", width);
        optionTitle.added(this, LayoutMetrics.INDENT, y);
        y += LayoutMetrics.TITLE_HEIGHT;
        x = 2 * LayoutMetrics.INDENT;

        int maxWidth = LayoutMetrics.CHECKBOX_HEIGHT + fo.stringWidth("对象随文字移动(M)");
        this.moveWithTextCheck = new ECheckBox("对象随文字移动(M)", false, 'M', view);
        // Each check box becomes three-state only when rules.hasDifference returns true for its
        // index. Index 0 is move with text, 1 is lock and 2 is overlap, the same numbering
        // resetCheckState and getCheckState use.
        this.moveWithTextCheck.setThreeState(rules.hasDifference(0));
        this.moveWithTextCheck.added(this, x, y);
        this.moveWithTextCheck.addActionListener(this);

        int maxWidth2 = LayoutMetrics.CHECKBOX_HEIGHT + fo.stringWidth("允许重叠(V)");
        this.overlapCheck = new ECheckBox("允许重叠(V)", false, 'V', view);
        this.overlapCheck.setThreeState(rules.hasDifference(2));
        // Overlap shares the first check-box row with move-with-text, placed in the second column;
        // lock goes on the next row.
        this.overlapCheck.added(this, gap2, y);
        this.overlapCheck.addActionListener(this);

        y += LayoutMetrics.CHECKBOX_HEIGHT;
        maxWidth = LayoutMetrics.CHECKBOX_HEIGHT + fo.stringWidth("锁定标记(L)");
        this.lockCheck = new ECheckBox("锁定标记(L)", false, 'L', view);
        this.lockCheck.setThreeState(rules.hasDifference(1));
        this.lockCheck.added(this, x, y);
        this.lockCheck.addActionListener(this);

        maxWidth2 = LayoutMetrics.CHECKBOX_HEIGHT + fo.stringWidth("表格单元格中的版式(C)");
        // 创建但不加入面板
        this.tableFormatCheck = new ECheckBox("表格单元格中的版式(C)", false, 'C', view);

        // The height covers the second check-box row plus the bottom margin.
        this.height = y + LayoutMetrics.CHECKBOX_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Loads the model into the controls. The offsets are reset to -1 first, so the setters called
     * during loading do not mark values as changed.
     */
    public void buildControls() {
        this.verticalOffset = -1;
        this.secondOffset = -1;
        this.rightOffset = -1;
        this.topOffset = -1;
        int index;
        // A mixed horizontal value selects the right-side button, shows only the relation, and
        // leaves the position spinner empty.
        if (options.isHorizontalMixed()) {
            horizGroup.setSelectIndex(2);
            rightCombo.setSelectedIndex(options.getHorizontalRelativeTo());
            rightSpinner.getEditor().setText("");
        } else {
            // An alignment of -1 with percent mode 0 is the right-side form and selects button 2.
            if (options.getHorizontalAlign() == -1 && options.getHorizontalPercentMode() == 0) //右侧
            {
                horizGroup.setSelectIndex(2);
                int type = options.getHorizontalRelativeMargin();
                // A nonzero relative margin is shown at the same index in the two full lists and 2
                // lower in the short list. For example, margin 4 selects 4, 4 and 2.
                if (type != 0) {
                    relativeRightCombo.setSelectedIndex(type);
                    rightCombo.setSelectedIndex(type);
                    relativeBottomCombo.setSelectedIndex(type - 2);
                } else {
                    index = options.getHorizontalRelativeTo();
                    relativeRightCombo.setSelectedIndex(index);
                    rightCombo.setSelectedIndex(index);
                    // Without a margin, the short list shows 1 for any nonzero relative-to value
                    // and 0 otherwise; for example, relativeTo 3 selects index 1.
                    index = options.getHorizontalRelativeTo() != 0 ? 1 : index;
                    relativeBottomCombo.setSelectedIndex(index);
                }
                setRightValue(options.getHorizontalPosition());
            } else if (options.getHorizontalPercentMode() > 0) //百分比
            {
                horizGroup.setSelectIndex(3);
                //上下文选项
                int type = options.getHorizontalRelativeMargin();
                if (type != 0) {
                    relativeRightCombo.setSelectedIndex(type);
                    rightCombo.setSelectedIndex(type);
                    relativeBottomCombo.setSelectedIndex(type - 2);
                } else {

                    index = options.getHorizontalRelativeTo();
                    relativeRightCombo.setSelectedIndex(index);
                    rightCombo.setSelectedIndex(index);
                    index = options.getHorizontalRelativeTo() != 0 ? 1 : index;
                    relativeBottomCombo.setSelectedIndex(index);
                }

                // A blank percent in the model leaves the spinner empty instead of showing a
                // number.
                if (!options.isHorizontalPercentBlank())
                    setTopValue(options.getHorizontalPercent());
                else
                    topSpinner.getEditor().setText("");
            } else {
                // Alignments 0 to 2 select button 0, and alignments 3 and above select button 1.
                horizGroup.setSelectIndex(options.getHorizontalAlign() > 2 ? 1 : 0);
                //里/外
                if (options.getHorizontalAlign() < 3) {
                    //左侧

                    //页面元素
                    leftCombo.setSelectedIndex(options.getHorizontalAlign());

                    //上下文选项
                    int type = options.getHorizontalRelativeMargin();
                    // This branch tests type > 0, whereas the two branches above test type != 0.
                    if (type > 0) {
                        relativeRightCombo.setSelectedIndex(type);
                        rightCombo.setSelectedIndex(type);
                        relativeBottomCombo.setSelectedIndex(type - 2);
                    } else {
                        index = options.getHorizontalRelativeTo();
                        relativeRightCombo.setSelectedIndex(index);
                        rightCombo.setSelectedIndex(index);
                        index = options.getHorizontalRelativeTo() != 0 ? 1 : index;
                        relativeBottomCombo.setSelectedIndex(index);
                    }

                } else {
                    //里/外
                    centerCombo.setSelectedIndex(options.getHorizontalAlign() - 3);
                    // The inside/outside form copies relative-to into all four relation combos.
                    relativeFarCombo.setSelectedIndex(options.getHorizontalRelativeTo());
                    relativeRightCombo.setSelectedIndex(options.getHorizontalRelativeTo());
                    rightCombo.setSelectedIndex(options.getHorizontalRelativeTo());
                    relativeBottomCombo.setSelectedIndex(options.getHorizontalRelativeTo());
                }
            }
        }

        // Enabling follows the selection made above, so only the selected pair of controls is
        // editable.
        updateHorizEnabled(horizGroup.getSelectIndex());

        // A mixed vertical value selects button 1 with an empty position spinner.
        if (options.isVerticalMixed()) {
            vertGroup.setSelectIndex(1);
            vBottomCombo.setSelectedIndex(options.getVerticalRelativeTo());
            verticalSpinner.getEditor().setText("");
        } else {
            if (options.getVerticalAlign() == -1) //下侧
            {
                vertGroup.setSelectIndex(1);
                //对齐选项
                vCenterCombo.setSelectedIndex(0);
                //上下文选项
                if (options.getVerticalRelativeMargin() != 0) {
                    vTopCombo.setSelectedIndex(options.getVerticalRelativeMargin() - 1);
                    vBottomCombo.setSelectedIndex(options.getVerticalRelativeMargin());
                    vRelativeCombo.setSelectedIndex(options.getVerticalRelativeMargin() - 2);
                } else {
                    // Without a margin, relative-to index i is shown as-is in vBottomCombo. Index
                    // 2 maps to 1 in both other lists, and i > 2 maps to i − 1 in vTopCombo and 1
                    // in vRelativeCombo; for example, 3 gives 2 and 1.
                    index = options.getVerticalRelativeTo();
                    vBottomCombo.setSelectedIndex(index);
                    if (index == 2) {
                        vTopCombo.setSelectedIndex(1);
                        vRelativeCombo.setSelectedIndex(1);
                    } else if (index > 2) {
                        vTopCombo.setSelectedIndex(index - 1);
                        vRelativeCombo.setSelectedIndex(1);
                    } else {
                        vTopCombo.setSelectedIndex(index);
                        vRelativeCombo.setSelectedIndex(index);
                    }
                    // The position spinner is filled only on this no-margin path of the bottom
                    // form.
                    setBottomValue(options.getVerticalPosition());
                }
            } else if (options.getVerticalPercentMode() > 0) //百分比
            {
                vertGroup.setSelectIndex(2);
                //对齐选项
                vCenterCombo.setSelectedIndex(0);
                //上下文选项
                if (options.getVerticalRelativeMargin() != 0) {
                    vTopCombo.setSelectedIndex(options.getVerticalRelativeMargin() - 1);
                    vBottomCombo.setSelectedIndex(options.getVerticalRelativeMargin());
                    vRelativeCombo.setSelectedIndex(options.getVerticalRelativeMargin() - 2);
                } else {
                    index = options.getVerticalRelativeTo();

                    vBottomCombo.setSelectedIndex(index);
                    if (index == 2) {
                        vTopCombo.setSelectedIndex(1);
                        vRelativeCombo.setSelectedIndex(1);
                    } else if (index > 2) {
                        vTopCombo.setSelectedIndex(index - 1);
                        vRelativeCombo.setSelectedIndex(1);
                    } else {
                        vTopCombo.setSelectedIndex(index);
                        vRelativeCombo.setSelectedIndex(index);
                    }
                }

                // A blank vertical percent leaves percentSpinner empty.
                if (!options.isVerticalPercentBlank())
                    setPercentValue(options.getVerticalPercent());
                else
                    percentSpinner.getEditor().setText("");
            } else {
                vertGroup.setSelectIndex(0);
                //对齐选项
                vCenterCombo.setSelectedIndex(options.getVerticalAlign());
                //上下文选项
                if (options.getVerticalRelativeMargin() != 0) {
                    vTopCombo.setSelectedIndex(options.getVerticalRelativeMargin() - 1);
                    vBottomCombo.setSelectedIndex(options.getVerticalRelativeMargin());
                    vRelativeCombo.setSelectedIndex(options.getVerticalRelativeMargin() - 2);
                } else {
                    index = options.getVerticalRelativeTo();
                    vBottomCombo.setSelectedIndex(index);
                    if (index == 2) {
                        vTopCombo.setSelectedIndex(1);
                        vRelativeCombo.setSelectedIndex(1);
                    } else if (index > 2) {
                        vTopCombo.setSelectedIndex(index - 1);
                        vRelativeCombo.setSelectedIndex(1);
                    } else {
                        vTopCombo.setSelectedIndex(index);
                        vRelativeCombo.setSelectedIndex(index);
                    }
                }
            }
        }

        // Enables only the pair of controls that belongs to the vertical button chosen above.
        updateVertEnabled(vertGroup.getSelectIndex());

        //随文字移动
        moveWithTextCheck.setState(options.getMoveWithText());
        //锁定
        lockCheck.setState(options.getLockAnchor());
        //重叠
        overlapCheck.setState(options.getAllowOverlap());
        //表格中的版式
        tableFormatCheck.setState(options.getLayoutInCell());
    }

    /**
     * Writes the controls back into the model. Each *Changed flag is ORed with its old value and
     * computed before the matching setter overwrites the model field, so the comparison must stay
     * ahead of the write.
     */
    public void saveOptions() {
        //水平方向
        if (horizGroup.getSelectIndex() == 0) //左/右
        {
            options.setHorizontalAlignChanged(options.isHorizontalAlignChanged() || options.getHorizontalAlign() != leftCombo.getSelectedIndex() || options.getHorizontalPercentMode() != 0);
            options.setHorizontalPercentMode(0);
            options.setHorizontalAlign(leftCombo.getSelectedIndex());

            // relativeRightCombo indices above 3 are stored as a relative margin. Indices 0 to 3
            // are stored as relative-to with the margin cleared, and a previously set margin
            // counts as a change.
            if (relativeRightCombo.getSelectedIndex() > 3) {
                options.setHorizontalRelativeChanged(options.isHorizontalRelativeChanged() || options.getHorizontalRelativeMargin() != relativeRightCombo.getSelectedIndex());
                options.setHorizontalRelativeMargin(relativeRightCombo.getSelectedIndex());
            } else {
                options.setHorizontalRelativeChanged(options.isHorizontalRelativeChanged() || options.getHorizontalRelativeTo() != relativeRightCombo.getSelectedIndex() || options.getHorizontalRelativeMargin() > 0);
                options.setHorizontalRelativeMargin(0);
                options.setHorizontalRelativeTo(relativeRightCombo.getSelectedIndex());
            }
        } else if (horizGroup.getSelectIndex() == 1) //里/外
        {
            // The inside/outside form stores centerCombo index + 3, the inverse of the load step;
            // for example, index 1 becomes alignment 4.
            options.setHorizontalAlignChanged(options.isHorizontalAlignChanged() || options.getHorizontalAlign() - 3 != centerCombo.getSelectedIndex());
            options.setHorizontalAlign(centerCombo.getSelectedIndex() + 3);

            // The relation also counts as changed when the alignment changed, including a change
            // recorded by an earlier save.
            options.setHorizontalRelativeChanged(options.isHorizontalRelativeChanged() || options.getHorizontalRelativeTo() != relativeFarCombo.getSelectedIndex() || options.isHorizontalAlignChanged());
            options.setHorizontalRelativeMargin(0);
            options.setHorizontalPercentMode(0);
            options.setHorizontalRelativeTo(relativeFarCombo.getSelectedIndex());
        } else if (horizGroup.getSelectIndex() == 3) //百分比
        {
            options.setHorizontalAlignChanged(options.isHorizontalAlignChanged() || options.getHorizontalPercentMode() == 0);
            // Percent mode is always written as 5 for the percent form.
            options.setHorizontalPercentMode(5);
            int value = relativeBottomCombo.getSelectedIndex();

            // Indices above 1 are shifted back by 2 and stored as a relative margin; for example,
            // index 2 becomes margin 4. Indices 0 and 1 become relative-to values.
            if (value > 1)
                value += 2;

            options.setHorizontalRelativeChanged(options.isHorizontalRelativeChanged() || options.getHorizontalRelativeTo() != value || options.getHorizontalRelativeMargin() != value);
            if (value > 1) {
                options.setHorizontalRelativeMargin(value);
            } else {
                options.setHorizontalRelativeTo(value);
                options.setHorizontalRelativeMargin(0);
            }

            // An empty editor is saved as blank and leaves the stored percent value untouched.
            // Otherwise the spinner value is compared with topOffset to detect an edit.
            if (topSpinner.getEditor().getText().trim().length() == 0) {
                options.setHorizontalPercentChanged(options.isHorizontalPercentChanged() || !options.isHorizontalPercentBlank());
                options.setHorizontalPercentBlank(true);
            } else {
                options.setHorizontalPercentChanged(options.isHorizontalPercentChanged() || !nearlyEqual(topOffset, (float) topSpinner.getValue()));
                options.setHorizontalPercentBlank(false);
                options.setHorizontalPercent(getTopValue());
            }
        } else //右侧
        {
            // The remaining index, 2, is the right-side form, which is stored as alignment -1.
            options.setHorizontalAlignChanged(options.isHorizontalAlignChanged() || options.getHorizontalAlign() != -1);
            options.setHorizontalAlign(-1);
            options.setHorizontalPercentMode(0);

            // rightCombo follows the same threshold as relativeRightCombo: above 3 is a margin,
            // otherwise relative-to.
            if (rightCombo.getSelectedIndex() > 3) {
                options.setHorizontalRelativeChanged(options.isHorizontalRelativeChanged() || options.getHorizontalRelativeMargin() != rightCombo.getSelectedIndex());
                options.setHorizontalRelativeMargin(rightCombo.getSelectedIndex());
            } else {
                options.setHorizontalRelativeChanged(options.isHorizontalRelativeChanged() || options.getHorizontalRelativeTo() != rightCombo.getSelectedIndex() || options.getHorizontalRelativeMargin() > 0);
                options.setHorizontalRelativeTo(rightCombo.getSelectedIndex());
                options.setHorizontalRelativeMargin(0);
            }

            // An empty position is saved as blank. A filled one is compared with rightOffset in
            // display units and then stored through getRightValue in model units.
            if (rightSpinner.getEditor().getText().trim().length() == 0) {

                options.setHorizontalPositionChanged(options.isHorizontalPositionChanged() || !options.isHorizontalPositionBlank());
                options.setHorizontalPositionBlank(true);
            } else {
                options.setHorizontalPositionChanged(options.isHorizontalPositionChanged() || !nearlyEqual(rightOffset, (float) rightSpinner.getValue()));
                options.setHorizontalPositionBlank(false);
                options.setHorizontalPosition(getRightValue());
            }
        }

        //垂直方向
        if (vertGroup.getSelectIndex() == 0) //对齐
        {
            // Vertical button 0 is the aligned form, taken from vCenterCombo.
            options.setVerticalAlignChanged(options.isVerticalAlignChanged() || options.getVerticalAlign() != vCenterCombo.getSelectedIndex() || options.getVerticalPercentMode() != 0);
            options.setVerticalPercentMode(0);
            options.setVerticalAlign(vCenterCombo.getSelectedIndex());

            // vTopCombo indices above 2 are stored as margin index + 1, the inverse of the load's
            // m − 1; for example, 3 becomes 4. Index 2 is stored as relative-to 3, and 0 and 1 are
            // stored unchanged.
            if (vTopCombo.getSelectedIndex() > 2) {
                options.setVerticalRelativeChanged(options.isVerticalRelativeChanged() || options.getVerticalRelativeMargin() != vTopCombo.getSelectedIndex() + 1);
                options.setVerticalRelativeMargin(vTopCombo.getSelectedIndex() + 1);
            } else {
                options.setVerticalRelativeChanged(options.isVerticalRelativeChanged() || options.getVerticalRelativeTo() != vTopCombo.getSelectedIndex() || options.getVerticalRelativeMargin() > 0);
                options.setVerticalRelativeMargin(0);
                options.setVerticalRelativeTo(vTopCombo.getSelectedIndex() == 2 ? 3 : vTopCombo.getSelectedIndex());
            }
        } else if (vertGroup.getSelectIndex() == 2) //百分比
        {
            options.setVerticalAlignChanged(options.isVerticalAlignChanged() || options.getVerticalPercentMode() == 0);
            options.setVerticalPercentMode(5);
            // vRelativeCombo indices above 1 are shifted by 2 into a margin, the inverse of the
            // load's m − 2.
            int value = vRelativeCombo.getSelectedIndex();

            if (value > 1) {
                value += 2;
                options.setVerticalRelativeChanged(options.isVerticalRelativeChanged() || options.getVerticalRelativeTo() != value || options.getVerticalRelativeMargin() != value);
                options.setVerticalRelativeMargin(value);
            } else {
                options.setVerticalRelativeChanged(options.isVerticalRelativeChanged() || options.getVerticalRelativeTo() != value || options.getVerticalRelativeMargin() != value);
                options.setVerticalRelativeTo(value);
                options.setVerticalRelativeMargin(0);
            }
            // A blank percent leaves the stored number untouched; otherwise it is compared with
            // secondOffset.
            if (percentSpinner.getEditor().getText().trim().length() == 0) {
                options.setVerticalPercentChanged(options.isVerticalPercentChanged() || !options.isVerticalPercentBlank());
                options.setVerticalPercentBlank(true);
            } else {
                options.setVerticalPercentChanged(options.isVerticalPercentChanged() || !nearlyEqual(secondOffset, (float) percentSpinner.getValue()));

                options.setVerticalPercentBlank(false);
                options.setVerticalPercent(getPercentValue());
            }
        } else //下侧
        {
            // The remaining button, 1, is the bottom form, stored as alignment -1.
            options.setVerticalAlignChanged(options.isVerticalAlignChanged() || options.getVerticalAlign() != -1);
            options.setVerticalAlign(-1);
            options.setVerticalPercentMode(0);

            // vBottomCombo indices above 3 become a margin; lower indices become relative-to.
            if (vBottomCombo.getSelectedIndex() > 3) {
                options.setVerticalRelativeChanged(options.isVerticalRelativeChanged() || options.getVerticalRelativeMargin() != vBottomCombo.getSelectedIndex());
                options.setVerticalRelativeMargin(vBottomCombo.getSelectedIndex());
            } else {
                options.setVerticalRelativeChanged(options.isVerticalRelativeChanged() || options.getVerticalRelativeTo() != vBottomCombo.getSelectedIndex() || options.getVerticalRelativeMargin() > 0);
                options.setVerticalRelativeTo(vBottomCombo.getSelectedIndex());
                options.setVerticalRelativeMargin(0);
            }

            if (verticalSpinner.getEditor().getText().trim().length() == 0) {
                options.setVerticalPositionChanged(options.isVerticalPositionChanged() || !options.isVerticalPositionBlank());
                options.setVerticalPositionBlank(true);
            } else {
                options.setVerticalPositionChanged(options.isVerticalPositionChanged() || !nearlyEqual(verticalOffset, (float) verticalSpinner.getValue()));
                options.setVerticalPositionBlank(false);
                options.setVerticalPosition(getBottomValue());
            }
        }

        //随文字移动
        if (options.getMoveWithText() != 1) {
            options.setMoveWithTextChanged(options.isMoveWithTextChanged() || options.getMoveWithText() != moveWithTextCheck.getState());
            // Changing move-with-text also marks the vertical position and relation as changed,
            // because itemStateChanged and actionPerformed tie that box to vBottomCombo.
            if (options.isMoveWithTextChanged()) {
                options.setVerticalPositionChanged(true);
                options.setVerticalRelativeChanged(true);
            }
            options.setMoveWithText((byte) moveWithTextCheck.getState());
        }

        //锁定
        if (lockCheck.getState() != 1) {
            options.setLockAnchorChanged(options.isLockAnchorChanged() || options.getLockAnchor() != lockCheck.getState());
            options.setLockAnchor((byte) lockCheck.getState());
        }

        //重叠
        if (overlapCheck.getState() != 1) {
            options.setAllowOverlapChanged(options.isAllowOverlapChanged() || options.getAllowOverlap() != overlapCheck.getState());
            options.setAllowOverlap((byte) overlapCheck.getState());
        }

        //表格
        if (tableFormatCheck.getState() != 1) {
            options.setLayoutInCellChanged(options.isLayoutInCellChanged() || options.getLayoutInCell() != tableFormatCheck.getState());
            options.setLayoutInCell((byte) tableFormatCheck.getState());
        }
    }

    /**
     * Compares display values with a fixed tolerance of 0.0001.
     */
    private boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.0001 ? true : false;
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        if (group == horizGroup)
            updateHorizEnabled(index);
        else if (group == vertGroup)
            updateVertEnabled(index);
    }

    /**
     * Disables every horizontal pair, re-enables the chosen radio button, then enables only the
     * pair for ix. The other radio buttons are left as they were.
     */
    void updateHorizEnabled(int ix) {
        //禁用所有控件
        disableHorizControls();
        //单选按钮启用状态
        horizButtons[ix].setEnabled(true);
        //启用关联控件
        switch (ix) {
            case 0:
                leftCombo.setEnabled(true);
                relativeRightCombo.setEnabled(true);
                break;
            case 1:
                centerCombo.setEnabled(true);
                relativeFarCombo.setEnabled(true);
                break;
            case 2:
                rightCombo.setEnabled(true);
                rightSpinner.setEnabled(true);
                break;
            case 3:
                relativeBottomCombo.setEnabled(true);
                topSpinner.setEnabled(true);
        }
    }

    /**
     * Works like updateHorizEnabled for the three vertical choices.
     */
    void updateVertEnabled(int ix) {
        disableVertControls();
        vertButtons[ix].setEnabled(true);
        switch (ix) {
            case 0:
                vCenterCombo.setEnabled(true);
                vTopCombo.setEnabled(true);
                break;
            case 1:
                vBottomCombo.setEnabled(true);
                verticalSpinner.setEnabled(true);
                break;
            case 2:
                vRelativeCombo.setEnabled(true);
                percentSpinner.setEnabled(true);
        }
    }

    private void disableHorizControls() {
        leftCombo.setEnabled(false);
        relativeRightCombo.setEnabled(false);
        centerCombo.setEnabled(false);
        relativeFarCombo.setEnabled(false);
        rightCombo.setEnabled(false);
        rightSpinner.setEnabled(false);
        relativeBottomCombo.setEnabled(false);
        topSpinner.setEnabled(false);
    }

    private void disableVertControls() {
        vCenterCombo.setEnabled(false);
        vTopCombo.setEnabled(false);
        vBottomCombo.setEnabled(false);
        verticalSpinner.setEnabled(false);
        vRelativeCombo.setEnabled(false);
        percentSpinner.setEnabled(false);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == vBottomCombo) {
            int selectedIndex = vBottomCombo.getSelectedIndex();

            // vBottomCombo indices 0 and 1 clear move-with-text, and 2 and 3 set it to state 2.
            // Higher indices leave the box as it is.
            if (selectedIndex == 0 || selectedIndex == 1)
                moveWithTextCheck.setState(0);
            else if (selectedIndex == 2 || selectedIndex == 3)
                moveWithTextCheck.setState(2);
            // Unless the model's vertical position is blank, the spinner is refilled with
            // rules.getAlignedX(1, index) for the new relation.
            if (!options.isVerticalPositionBlank()) {
                float alignBottom = rules.getAlignedX(1, selectedIndex);
                setBottomValue(alignBottom);
            }
        }
        // A new rightCombo relation always refills rightSpinner with rules.getAlignedX(0, index).
        if (source == rightCombo) {
            int selectedIndex = rightCombo.getSelectedIndex();
            float alignLeft = rules.getAlignedX(0, selectedIndex);
            setRightValue(alignLeft);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The reverse of the mapping in itemStateChanged: state 2 picks vBottomCombo index 2, and
        // state 0 picks index 1. Because each picked index maps back to the same state, the round
        // trip settles. State 1 changes nothing.
        if (e.getSource() == moveWithTextCheck) {
            if (moveWithTextCheck.getState() == 2)
                vBottomCombo.setSelectedIndex(2);
            else if (moveWithTextCheck.getState() == 0)
                vBottomCombo.setSelectedIndex(1);
        }
    }

    /**
     * The returned index has the meaning listed at horizGroup, 0 to 3.
     */
    public int getHorizIndex() {
        return horizGroup.getSelectIndex();
    }

    public int getVertIndex() {
        return vertGroup.getSelectIndex();
    }

    /**
     * Pixel mode rounds half up to a whole pixel; for example, 12.4 gives 12 and 12.5 gives 13.
     * Unit mode converts and rounds to 2 decimals; for example, 2.346 gives 2.35.
     */
    public void setRightValue(float value) {
        if (pointMode) {
            //整数像素值
            if ((int) (value + 0.5f) != rightOffset) {
                // The spinner and the change flag are updated only when the rounded value differs
                // from rightOffset. The flag is skipped while rightOffset still holds the initial
                // -1.
                if (rightOffset != -1) //非初始
                {
                    options.setHorizontalPositionChanged(true);
                }
                rightOffset = (int) (value + 0.5f);
                rightSpinner.setValue((int) rightOffset);
            }
        } else {
            //单位转换
            float cmValue = (float) (Math.round(DlgUtility.toUnit(value, unitType) * 100) / 100.0f);
            if (cmValue != rightOffset) {
                if (rightOffset != -1) {
                    options.setHorizontalPositionChanged(true);
                }
                rightOffset = cmValue;
                rightSpinner.setValue(rightOffset);
            }
        }
    }

    /**
     * Updates topSpinner when value + 0.5 differs from topOffset, marking the horizontal percent
     * changed unless topOffset is still -1.
     */
    public void setTopValue(float value) {
        if (value + 0.5f != topOffset) {
            if (topOffset != -1) {
                options.setHorizontalPercentChanged(true);
            }

            // The int cast truncates toward zero at one decimal; for example, 12.37 gives 12.3 and
            // -12.37 gives -12.3.
            topOffset = (float) (int) (value * 10) / 10.0f;
            topSpinner.setValue(topOffset);
        }
    }

    /**
     * Returns -1 for an empty editor, which is the same case saveOptions records as blank.
     */
    public float getRightValue() {
        if (rightSpinner.getEditor().getText().trim().length() < 1) {
            return -1;
        } else {
            float data = (float) rightSpinner.getValue(true);
            // Zero is returned directly, without unit conversion.
            if (0 == data) {
                return 0;
            }
            if (pointMode) {
                //像素单位
                return data;
            } else {
                //单位转换
                return (float) (Math.round(DlgUtility.fromUnit(data, unitType) * 100) / 100.0f);
            }
        }
    }

    /**
     * Returns the percent without conversion, or -1 when the editor is empty.
     */
    public float getTopValue() {
        if (topSpinner.getEditor().getText().trim().length() < 1) {
            return -1;
        } else {
            float data = (float) topSpinner.getValue(true);
            if (0 == data) {
                return 0;
            }

            return data;
        }
    }

    /**
     * An emptied editor makes getRightValue return -1 and makes saveOptions record a blank
     * position.
     */
    public void clearRightText() {
        rightSpinner.getEditor().setText("");
    }

    public void clearTopText() {
        topSpinner.getEditor().setText("");
    }

    /**
     * Pixel mode rounds half up and never sets the change flag. Unit mode converts and rounds to 2
     * decimals, then marks the vertical position changed unless the converted value is exactly -1.
     */
    public void setBottomValue(float value) {
        if (pointMode) {
            verticalOffset = (int) (value + 0.5f);
            verticalSpinner.setValue((int) verticalOffset);
        } else {
            verticalOffset = (float) (Math.round(DlgUtility.toUnit(value, unitType) * 100) / 100.0f);

            if (verticalOffset != -1) {
                options.setVerticalPositionChanged(true);
            }
            verticalSpinner.setValue(verticalOffset);
        }
    }

    /**
     * Truncates to one decimal like setTopValue, but updates unconditionally and sets no change
     * flag.
     */
    public void setPercentValue(float value) {
        secondOffset = (int) (value * 10) / 10.0f;
        percentSpinner.setValue(secondOffset);
    }

    /**
     * Mirrors getRightValue for verticalSpinner: -1 for empty, 0 as-is, and pixels unconverted or
     * unit values converted back and rounded to 2 decimals.
     */
    public float getBottomValue() {
        if (verticalSpinner.getEditor().getText().trim().length() < 1) {
            return -1;
        } else {
            float data = (float) verticalSpinner.getValue(true);
            if (0 == data) {
                return 0;
            }
            if (pointMode) {
                return data;
            } else {
                return (float) (Math.round(DlgUtility.fromUnit(data, unitType) * 100) / 100.0f);
            }
        }
    }

    /**
     * Returns the vertical percent without conversion, or -1 when the editor is empty.
     */
    public float getPercentValue() {
        if (percentSpinner.getEditor().getText().trim().length() < 1) {
            return -1;
        } else {
            float data = (float) percentSpinner.getValue(true);
            if (0 == data) {
                return 0;
            }

            return data;
        }
    }

    /**
     * An emptied editor is saved as a blank vertical position.
     */
    public void clearBottomText() {
        verticalSpinner.getEditor().setText("");
    }

    /**
     * Puts the chosen box into state 1, which saveOptions skips. Index 0 is move with text, 1
     * lock, 2 overlap and 3 table format; any other index does nothing.
     */
    public void resetCheckState(int itemIndex) {
        switch (itemIndex) {
            case 0:
                moveWithTextCheck.setState(1);
                break;
            case 1:
                lockCheck.setState(1);
                break;
            case 2:
                overlapCheck.setState(1);
                break;
            case 3:
                tableFormatCheck.setState(1);
                break;
        }
    }

    /**
     * Uses the same index numbering as resetCheckState; an unknown index returns 0.
     */
    public int getCheckState(int itemIndex) {
        int state = 0;
        switch (itemIndex) {
            case 0:
                state = moveWithTextCheck.getState();
                break;
            case 1:
                state = lockCheck.getState();
                break;
            case 2:
                state = overlapCheck.getState();
                break;
            case 3:
                state = tableFormatCheck.getState();
                break;
        }
        return state;
    }

    /**
     * Sets every control and radio button at once, ignoring the current pairing. Calling
     * updateHorizEnabled and updateVertEnabled afterwards restores the per-choice enabling.
     */
    public void setAllEnabled(boolean isSub) {
        for (int i = 0; i < horizButtons.length; i++)
            horizButtons[i].setEnabled(isSub);
        leftCombo.setEnabled(isSub);
        centerCombo.setEnabled(isSub);
        rightCombo.setEnabled(isSub);
        topSpinner.setEnabled(isSub);
        relativeBottomCombo.setEnabled(isSub);
        relativeRightCombo.setEnabled(isSub);
        relativeFarCombo.setEnabled(isSub);
        rightSpinner.setEnabled(isSub);

        for (int i = 0; i < vertButtons.length; i++)
            vertButtons[i].setEnabled(isSub);
        vRelativeCombo.setEnabled(isSub);
        percentSpinner.setEnabled(isSub);
        vCenterCombo.setEnabled(isSub);
        vBottomCombo.setEnabled(isSub);
        vTopCombo.setEnabled(isSub);
        verticalSpinner.setEnabled(isSub);

        moveWithTextCheck.setEnabled(isSub);
        lockCheck.setEnabled(isSub);
        overlapCheck.setEnabled(isSub);
        tableFormatCheck.setEnabled(isSub);

    }
}
