/*
 * Shows and edits the slide-show settings of the document behind a SlideEditorPanel: play mode,
 * slide range, advance mode, pen and laser colors, and monitor options. The constructor reads the
 * DocumentModel and the slide count and base number first, because initControls uses them to
 * place, seed and limit every control. While the dialog is open, focus listeners on the radio
 * buttons switch dependent controls on and off, and a key listener filters what is typed into the
 * spinners. On OK, actionPerformed checks the range, packs the choices into an attribute array for
 * the slide show, updates PlaySettings, saves through SlideDao and closes. extraAction then
 * detaches the listeners and drops every reference.
 */
package slideshow.settings;

import emo.dialog.texture.MnemonicLabel;
import emo.doors.DoorsUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;

import app.chart.style.ColorPalette;
import app.chart.style.PlaySettings;
import app.color.picker.ColorPickerItem;
import app.color.picker.LaserColorPicker;
import app.color.picker.PenColorPicker;
import app.imagecache.DocumentModel;
import app.macro.support.dao.SlideDao;
import app.shape.draw.ShapeUtil;
import app.slide.view.SlideEditorPanel;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 设置放映方式对话框：放映类型、放映范围、换片方式、笔颜色及多监视器设置
 */
public class SlideShowSettingsDialog extends EDialog implements ActionListener, FocusListener, KeyListener {
    /**
     * Width of the left column, which holds the play-mode and advance-mode panels. The slide and
     * monitor panels start one gap to the right of it.
     */
    final int leftPanelWidth = DialogMetrics2.typePanelBaseWidth + 3 * DialogMetrics2.indent;
    /**
     * Width of the custom-show combo: the two spinner label texts plus both spinner widths, so it
     * spans the same width as the from/to spinner row.
     */
    final int comboWidth = getFontMetrics(UIConstants.FONT).stringWidth("\u4ece(F)") + DialogMetrics2.fromSpinnerWidth + getFontMetrics(UIConstants.FONT).stringWidth("\u5230(T)") + DialogMetrics2.toSpinnerWidth;
    final int slidePanelWidth = 3 * DialogMetrics2.indent + getFontMetrics(UIConstants.FONT).stringWidth("\u82e5\u5b58\u5728\u6392\u7ec3\u65f6\u95f4\uff0c\u5219\u4f7f\u7528\u5b83(U)") + LayoutMetrics.lineSpacing;
    /**
     * Integer division truncates here. For example, a rowHeight of 21 gives 63 / 2 = 31 before the
     * spacings and combo height are added.
     */
    final int slidePanelHeight = 3 * LayoutMetrics.rowHeight / 2 + 3 * LayoutMetrics.lineSpacing + LayoutMetrics.comboHeight;
    final int transitionPanelHeight = 3 * LayoutMetrics.rowHeight / 2 + 2 * LayoutMetrics.lineSpacing;
    /**
     * X of the right edge of the slide/monitor column (left column, gap, slide panel). The OK and
     * Cancel buttons are right-aligned to it.
     */
    final int buttonsX = leftPanelWidth + LayoutMetrics.gap + slidePanelWidth;
    final int monitorPanelHeight = 2 * LayoutMetrics.rowHeight + 2 * LayoutMetrics.comboHeight + 3 * LayoutMetrics.smallGap;
    final int monitorPanelWidth = slidePanelWidth;
    /**
     * The dialog height stacks the slide panel, the monitor panel, the gaps, the bottom margin and
     * three button heights. The color pickers and buttons are positioned upward from this value.
     */
    final int dialogHeight = slidePanelHeight + monitorPanelHeight + 2 * LayoutMetrics.smallGap + LayoutMetrics.bottomMargin + 3 * LayoutMetrics.buttonHeight;
    /**
     * The advance-mode panel ends two rows above the dialog bottom. The play-mode panel is given
     * exactly this height, so the two left panels stack without overlap.
     */
    final int transitionPanelY = dialogHeight - 2 * LayoutMetrics.rowHeight - transitionPanelHeight;

    /**
     * Static, so it outlives each dialog instance. The value init returns is stored here and
     * passed back in the next time the dialog is built.
     */
    private static int savedDialogState = 0;
    private EButtonGroup playModeGroup;// 放映类型
    private EButtonGroup rangeGroup;//放映范围的所有幻灯片"、幻灯片"、自定义放映"
    private EButtonGroup transitionGroup; // 换片方式
    private EPanel playModePanel = new EPanel("放映类型", leftPanelWidth, transitionPanelY);

    private ERadioButton presenterFullScreenRadio = new ERadioButton("演讲者放映(全屏幕)(P)", true, 'P');
    private ERadioButton browseRadio = new ERadioButton("在展台浏览(全屏幕)(K)", false, 'k');
    private ECheckBox loopCheckBox = new ECheckBox("循环放映，按 ESC 键终止(L)", false, 'L', this);
    private ECheckBox noShadowCheckBox = new ECheckBox("放映时不加旁白(D)", false, 'D', this);
    private ECheckBox noAnimationCheckBox = new ECheckBox("放映时不加动画(I)", false, 'i', this);

    private EPanel slidePanel = new EPanel("幻灯片", slidePanelWidth, slidePanelHeight);
    private ERadioButton allSlidesRadio = new ERadioButton("全部(A)", true, 'A');
    private ERadioButton rangeRadio = new ERadioButton("", false, 'F');
    private ESpinner fromSpinner = new ESpinner(1, 1, DialogMetrics2.fromSpinnerWidth + 0);
    private ELabel fromLabel = new ELabel("从(F)");

    private ELabel toLabel = new ELabel("到(T)");
    private ESpinner toSpinner = new ESpinner(1, 1, DialogMetrics2.toSpinnerWidth + 0);
    private ERadioButton customRangeRadio = new ERadioButton("自定义放映(C):", false, 'C');
    private EComboBox customShowCombo = new EComboBox(comboWidth);

    private EPanel transitionPanel = new EPanel("换片方式", leftPanelWidth, transitionPanelHeight);
    private ERadioButton manualTransitionRadio = new ERadioButton("手工换片(M)", false, 'M');
    private ERadioButton timedTransitionRadio = new ERadioButton("若存在排练时间，则使用它(U)", true, 'U');

    private MnemonicLabel penColorLabel = new MnemonicLabel("绘图笔颜色(E):");
    private MnemonicLabel laserColorLabel = new MnemonicLabel("激光笔颜色(R):");

    private ColorPickerItem penColorSelector;
    private ColorPickerItem laserColorSelector;
    private PenColorPicker penColorPicker;
    private LaserColorPicker laserColorPicker;

    private EPanel monitorPanel = new EPanel("多监视器", monitorPanelWidth, monitorPanelHeight);
    private MnemonicLabel monitorLabel = new MnemonicLabel("幻灯片放映显示于(O):");
    private ECheckBox presenterViewCheckBox = new ECheckBox("显示演示者视图(W)", false, 'W', this);

    /**
     * Built in initControls rather than here, because its item list depends on the screen count
     * known at that point.
     */
    private EComboBox monitorCombo;
    /**
     * Number of slides in the document. Together with firstSlideNumber it sets the spinner bounds
     * firstSlideNumber .. firstSlideNumber - 1 + slideCount.
     */
    private int slideCount;
    /**
     * True while the spinners still need default values. The first focus on rangeRadio then fills
     * them with the full range and clears the flag.
     */
    private boolean rangeReset;
    /**
     * Base number for the spinners; on OK the saved offsets are measured from it.
     */
    private int firstSlideNumber;
    private SlideEditorPanel context;
    private DocumentModel settings;

    /**
     * The pen picker is given this dialog, the laser picker only the app. Both pickers must exist
     * before initControls, which positions them and attaches their color items.
     */
    public SlideShowSettingsDialog(Frame parent, boolean modal, SlideEditorPanel c, ColorPalette palette, int[] colors) {
        super(parent, modal);

        penColorPicker = new PenColorPicker(c.getApp(), true, null, this);
        laserColorPicker = new LaserColorPicker(c.getApp());


        context = c;
        settings = c.getDocument();
        slideCount = settings.getSlideCount();
        firstSlideNumber = settings.getSelectionIndex();
        this.setTitle("设置放映方式");
        initControls(palette, colors);
        // Called only after every control is added, because the init call receives the computed
        // dialog width and height.
        savedDialogState = init(savedDialogState, buttonsX, dialogHeight);

        // Shown last, so the dialog appears with its controls already seeded from the document.
        show();
    }


    /**
     * Lays out the panels at absolute coordinates, builds the three radio groups, seeds every
     * control from the DocumentModel, and registers the listeners last so seeding does not trigger
     * them.
     */
    private void initControls(ColorPalette palette, int[] c) {

        // 放映类型面板
        playModePanel.added(panel, 0, 0);
        // Each group is given this dialog as its listener. The index order here is the index
        // stored in and read from the settings, so reordering the buttons changes the saved
        // meaning.
        playModeGroup = new EButtonGroup(new ERadioButton[]
                {
                        presenterFullScreenRadio,
                        browseRadio
                }, this, null);

        rangeGroup = new EButtonGroup(new ERadioButton[]
                {
                        allSlidesRadio,
                        rangeRadio,
                        customRangeRadio
                }, this, null);
        transitionGroup = new EButtonGroup(new ERadioButton[]
                {
                        manualTransitionRadio,
                        timedTransitionRadio
                }, this, null);

        presenterFullScreenRadio.added(playModePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight);
        browseRadio.added(playModePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + LayoutMetrics.lineSpacing);
        loopCheckBox.added(playModePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + 3 * LayoutMetrics.lineSpacing);
        noShadowCheckBox.added(playModePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + 3 * LayoutMetrics.lineSpacing + LayoutMetrics.checkBoxSpacing);
        noAnimationCheckBox.added(playModePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + 3 * LayoutMetrics.lineSpacing + 2 * LayoutMetrics.checkBoxSpacing);

        // The X equals leftPanelWidth plus one gap, placing the slide panel in the right column.
        slidePanel.added(panel, DialogMetrics2.typePanelBaseWidth + DialogMetrics2.indent * 3 + LayoutMetrics.gap, 0);

        allSlidesRadio.added(slidePanel, DialogMetrics2.indent, LayoutMetrics.lineSpacing);
        rangeRadio.added(slidePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + LayoutMetrics.lineSpacing);
        fromSpinner.added(slidePanel, LayoutMetrics.lineSpacing + DialogMetrics2.indent, LayoutMetrics.rowHeight + LayoutMetrics.lineSpacing, fromLabel, fromLabel.getPreferredSize().width, this);
        // The to-spinner starts after the from-label text, the from-spinner width and spinnerGap,
        // so it sits right of the from-spinner on the same row.
        toSpinner.added(slidePanel, getFontMetrics(UIConstants.FONT).stringWidth("\u4ece(F)") + LayoutMetrics.lineSpacing + DialogMetrics2.indent + fromSpinner.getWidth() + LayoutMetrics.spinnerGap,
                LayoutMetrics.rowHeight + LayoutMetrics.lineSpacing, toLabel, toLabel.getPreferredSize().width, this);
        customRangeRadio.added(slidePanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + 2 * LayoutMetrics.lineSpacing);
        customShowCombo.added(slidePanel, DialogMetrics2.indent + LayoutMetrics.lineSpacing, LayoutMetrics.rowHeight + 3 * LayoutMetrics.lineSpacing, null, 0, this);
        // For example, with firstSlideNumber 1 and slideCount 10 both spinners span 1..10. From
        // starts at 1 and To starts at 10.
        fromSpinner.setLimit(firstSlideNumber, firstSlideNumber - 1 + slideCount, true, false, firstSlideNumber);
        toSpinner.setLimit(firstSlideNumber, firstSlideNumber - 1 + slideCount, true, false, firstSlideNumber - 1 + slideCount);
        transitionPanel.added(panel, 0, transitionPanelY);
        manualTransitionRadio.added(transitionPanel, DialogMetrics2.indent, LayoutMetrics.rowHeight);
        timedTransitionRadio.added(transitionPanel, DialogMetrics2.indent, LayoutMetrics.rowHeight + LayoutMetrics.lineSpacing);

        penColorLabel.setDisplayedMnemonic('e');
        penColorLabel.setLabelFor(penColorPicker);
        laserColorLabel.setDisplayedMnemonic('r');
        laserColorLabel.setLabelFor(laserColorPicker);
        EBeanUtilities.added(penColorLabel, panel, DialogMetrics2.typePanelBaseWidth + DialogMetrics2.indent * 3 + LayoutMetrics.gap,
                dialogHeight - LayoutMetrics.comboHeight - 4 * LayoutMetrics.smallGap - 2 * LayoutMetrics.buttonHeight, DialogMetrics2.colorLabelWidth, LayoutMetrics.rowHeight);
        EBeanUtilities.added(laserColorLabel, panel, DialogMetrics2.typePanelBaseWidth + DialogMetrics2.indent * 3 + LayoutMetrics.gap,
                dialogHeight - LayoutMetrics.comboHeight - 3 * LayoutMetrics.smallGap - LayoutMetrics.buttonHeight, DialogMetrics2.colorLabelWidth, LayoutMetrics.rowHeight);

        // Both pickers start after the wider of the two label texts, so they line up in one column
        // whatever the label widths are.
        final int w = Math.max(getFontMetrics(UIConstants.FONT).stringWidth("绘图笔颜色(E):"), getFontMetrics(UIConstants.FONT).stringWidth("激光笔颜色(R):"));
        EBeanUtilities.added(penColorPicker, panel, w + leftPanelWidth + 2 * LayoutMetrics.gap,
                dialogHeight - 2 * LayoutMetrics.comboHeight - 4 * LayoutMetrics.smallGap - LayoutMetrics.buttonHeight, slidePanelWidth - (w + LayoutMetrics.gap), LayoutMetrics.comboHeight);
        EBeanUtilities.added(laserColorPicker, panel, w + leftPanelWidth + 2 * LayoutMetrics.gap,
                dialogHeight - LayoutMetrics.comboHeight - 3 * LayoutMetrics.smallGap - LayoutMetrics.buttonHeight, slidePanelWidth - (w + LayoutMetrics.gap), LayoutMetrics.comboHeight);
        penColorSelector = new ColorPickerItem(palette, c);
        // The laser item uses the default palette with no custom colors, while the pen item uses
        // the caller's palette and color array.
        laserColorSelector = new ColorPickerItem(ColorPalette.getDefaultPalette(), null, null);
        penColorPicker.setColorItem(penColorSelector);
        laserColorPicker.setColorItem(laserColorSelector);

        monitorPanel.added(panel, DialogMetrics2.typePanelBaseWidth + DialogMetrics2.indent * 3 + LayoutMetrics.gap, slidePanelHeight);
        final int commonWidth = monitorPanel.getWidth() - DialogMetrics2.indent;
        EBeanUtilities.added(monitorLabel, monitorPanel, DialogMetrics2.indent, LayoutMetrics.rowHeight, commonWidth, LayoutMetrics.rowHeight);
        // This local shadows the field comboWidth. The combo is constructed with the field value,
        // but its placed width is this text width plus six gaps.
        int comboWidth = getFontMetrics(UIConstants.FONT).stringWidth("\u76d1\u89c6\u5668 2 \u9ed8\u8ba4\u76d1\u89c6\u5668");
        String[] monitorItems = null;
        // The third monitor choice is offered only when AWT reports more than one screen device
        // and the native screen mode is 0. Otherwise only two choices exist.
        int count = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
        if (count > 1 && ENativeMethods.getScreenMode() == 0)
            monitorItems = new String[]{"自动", "主要监视器", "监视器 2 默认监视器"};
        else
            monitorItems = new String[]{"自动", "主要监视器"};

        monitorCombo = new EComboBox(monitorItems, this.comboWidth);
        EBeanUtilities.added(monitorCombo, monitorPanel, DialogMetrics2.indent + LayoutMetrics.lineSpacing,
                monitorPanelHeight - LayoutMetrics.checkBoxSpacing - LayoutMetrics.comboHeight - 2 * LayoutMetrics.gap, comboWidth + 6 * LayoutMetrics.gap, LayoutMetrics.comboHeight);
        monitorLabel.setDisplayedMnemonic('o');
        monitorLabel.setLabelFor(monitorCombo);
        presenterViewCheckBox.added(monitorPanel, DialogMetrics2.indent, monitorPanelHeight - LayoutMetrics.checkBoxSpacing - LayoutMetrics.gap);

        ok = new EButton("确定", panel, buttonsX - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.margin, dialogHeight - LayoutMetrics.buttonHeight, this);
        cancel = new EButton("取消", panel, buttonsX - LayoutMetrics.buttonWidth, dialogHeight - LayoutMetrics.buttonHeight, this);

        // Index 1 is browseRadio. That mode turns off looping control and the pen color, matching
        // what focusing browseRadio does later.
        playModeGroup.setSelectIndex(settings.getPlayMode());
        if (settings.getPlayMode() == 1) {
            loopCheckBox.setEnabled(false);
            penColorPicker.setEnabled(false);
            penColorLabel.setEnabled(false);
        }
        loopCheckBox.setSelected(settings.isLoop());
        // The checkboxes read "no narration" and "no animation", so the stored flags are inverted
        // on the way in and again on OK.
        noShadowCheckBox.setSelected(!settings.isUseNarration());
        noAnimationCheckBox.setSelected(!settings.isUseAnimation());
        // An index of -1 means no palette entry is chosen, so the explicit color is shown instead.
        // The laser color follows the same rule.
        if (settings.getPenColorIndex() != -1)
            penColorSelector.setColorIndex(settings.getPenColorIndex());
        else
            penColorPicker.setColor(settings.getPenColor());
        if (settings.getLaserColorIndex() != -1)
            laserColorSelector.setColorIndex(settings.getLaserColorIndex());
        else
            laserColorPicker.setColor(settings.getLaserColor());

        // With no slides, the range choice cannot be used. The fill-type-1 branch below also moves
        // the selection back to All.
        if (slideCount <= 0) {
            rangeRadio.setEnabled(false);
            fromSpinner.setEnabled(false);
            toSpinner.setEnabled(false);
        }
        rangeGroup.setSelectIndex(settings.getFillType());
        String[] pageNames = getPageNames();
        // getPageNames returns null when the item list is empty. In that case the custom-show
        // radio and combo are disabled rather than left with an empty list.
        if (pageNames == null || pageNames.length == 0) {
            customShowCombo.setEnabled(false);
            customRangeRadio.setEnabled(false);
        } else {
            for (int i = 0; i < pageNames.length; i++)
                customShowCombo.addItem(pageNames[i]);
        }

        // Fill type 0 (All) leaves the spinners disabled and marks them for reset, so the first
        // focus on rangeRadio fills in the full range.
        if (settings.getFillType() == 0) {
            rangeReset = true;
            fromSpinner.setEnabled(false);
            toSpinner.setEnabled(false);
            customShowCombo.setEnabled(false);
            toSpinner.setValue(toSpinner.getDefaultValue());
        } else if (settings.getFillType() == 1) {
            rangeReset = false;
            // Stored offsets are capped at the slide count only from above. For example, with 8
            // slides and an offsetX of 12, the From spinner shows 8.
            int i = slideCount > settings.getOffsetX() ? settings.getOffsetX() : slideCount;
            fromSpinner.setValue(i);
            i = slideCount > settings.getOffsetY() ? settings.getOffsetY() : slideCount;
            toSpinner.setValue(i);
            customShowCombo.setEnabled(false);
            setDefaultFocus(fromSpinner.getEditor());
            if (slideCount <= 0)
                rangeGroup.setSelectIndex(0);
        } else if (settings.getFillType() == 2) {
            // A custom-show selection whose first item is missing falls back to All. The fallback
            // is also written into the settings, not only into the dialog.
            if (settings.getItemList().getItem(0) == null) {
                settings.setFillType(0);
                rangeGroup.setSelectIndex(settings.getFillType());
                rangeReset = true;
                fromSpinner.setEnabled(false);
                toSpinner.setEnabled(false);
            } else {
                rangeReset = true;
                fromSpinner.setEnabled(false);
                toSpinner.setEnabled(false);
                int i = settings.getCustomShowIndex();
                int count1 = customShowCombo.getModel().getSize();
                // A saved custom-show index past the end of the combo falls back to the first
                // show. For example, with 3 shows and a saved index of 5, index 0 is selected.
                if (count1 > 0 && i >= count1) {
                    i = 0;
                }
                customShowCombo.setEditable(true);
                customShowCombo.setSelectedIndex(i);
                setDefaultFocus(customShowCombo);
            }
        }
        monitorPanel.setEnabled(true);
        monitorLabel.setEnabled(true);
        presenterViewCheckBox.setEnabled(true);
        monitorCombo.setEnabled(true);

        presenterViewCheckBox.setSelected(PlaySettings.isPresenterView());
        monitorCombo.setSelectedIndex(ShapeUtil.getScreenMode());

        // Index 0 is the manual radio. A true isUseTimings selects it, and OK writes 1 for index
        // 0, so the mapping is symmetric between load and save.
        transitionGroup.setSelectIndex(settings.isUseTimings() ? 0 : 1);

        // The combo and OK listeners are added here, after seeding, so setting the selected custom
        // show above does not fire actionPerformed.
        customShowCombo.addActionListener(this);
        ok.addActionListener(this);
        presenterFullScreenRadio.addFocusListener(this);
        browseRadio.addFocusListener(this);
        allSlidesRadio.addFocusListener(this);
        rangeRadio.addFocusListener(this);
        customRangeRadio.addFocusListener(this);
        fromSpinner.getEditor().addKeyListener(this);
        toSpinner.getEditor().addKeyListener(this);
    }

    /**
     * Returns null when the item list is empty. Otherwise it returns an array as long as the list,
     * with a null slot wherever an item is missing.
     */
    private String[] getPageNames() {
        String[] pageNames = null;
        int pageCount = settings.getItemList().getCount();
        if (pageCount > 0) {
            pageNames = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                if (settings.getItemList().getItem(i) != null) {
                    pageNames[i] = settings.getItemList().getItem(i).getName();
                }
            }
            return pageNames;
        }
        return pageNames;
    }

    /**
     * A combo action with more than one entry switches the range group to custom show. Any other
     * source than OK is otherwise ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        int start, end;
        if (o == customShowCombo) {
            if (customShowCombo.getModel() != null && customShowCombo.getModel().getSize() > 1)
                rangeGroup.setSelectIndex(2);
        } else if (o == ok) {
            // Both spinner texts are parsed even when rangeRadio is not selected, so unparsable
            // text blocks OK in every range mode. Empty text restores the default, and focus
            // returns to the spinner.
            try {
                start = Integer.parseInt(fromSpinner.getEditor().getText());
            } catch (NumberFormatException ex) {
                if (fromSpinner.getEditor().getText().trim().length() == 0 || fromSpinner.getValue() == firstSlideNumber - 1 + slideCount)
                    fromSpinner.setValue(firstSlideNumber);
                fromSpinner.requestFocus();
                return;
            }
            try {
                end = Integer.parseInt(toSpinner.getEditor().getText());
            } catch (NumberFormatException ex) {
                if (toSpinner.getEditor().getText().trim().length() == 0 || toSpinner.getValue() == firstSlideNumber - 1 + slideCount)
                    toSpinner.setValue(firstSlideNumber - 1 + slideCount);
                toSpinner.requestFocus();
                return;
            }
            // Each correction writes a bounded value, focuses the spinner and returns, so the user
            // has to press OK again. For example, with base 1 and 10 slides: From 0 becomes 1,
            // From 12 becomes 10, and To 3 with From 5 becomes 5.
            if (rangeRadio.isSelected()) {
                if (start > firstSlideNumber - 1 + slideCount) {
                    fromSpinner.setValue(firstSlideNumber - 1 + slideCount);
                    fromSpinner.requestFocus();
                    return;
                } else if (start <= firstSlideNumber - 1) {
                    fromSpinner.setValue(firstSlideNumber);
                    fromSpinner.requestFocus();
                    return;
                }
                if (end > firstSlideNumber - 1 + slideCount) {
                    toSpinner.setValue(firstSlideNumber - 1 + slideCount);
                    toSpinner.requestFocus();
                    return;
                } else if (end <= firstSlideNumber - 1) {
                    toSpinner.setValue(firstSlideNumber);
                    toSpinner.requestFocus();
                    return;
                }

                if (end < start) {
                    toSpinner.setValue(start);
                    toSpinner.requestFocus();
                    return;
                }
            }
            final int NO_COLOR = -1;
            int index = NO_COLOR;
            // setValue returns the array it wrote into, so every call reassigns attrs. The key
            // order does not matter, but each key must be paired with the control value shown
            // here.
            short[] attrs = DoorsUtil.setValue(
                    DoorsUtil.newAttrs(24),
                    16053,
                    this.playModeGroup.getSelectIndex(),
                    false);

            attrs = DoorsUtil.setValue(
                    attrs,
                    16095,
                    this.loopCheckBox.isSelected() ? 1 : 0,
                    false);
            // The stored value is the inverse of the checkbox: a ticked "no narration" box writes
            // 0.
            attrs = DoorsUtil.setValue(
                    attrs,
                    16096,
                    this.noShadowCheckBox.isSelected() ? 0 : 1,
                    false);
            attrs = DoorsUtil.setValue(
                    attrs,
                    16097,
                    this.noAnimationCheckBox.isSelected() ? 0 : 1,
                    false);

            // A disabled pen picker (browse mode) leaves its keys out. Without a palette index,
            // the RGB value is written together with a -1 index so the explicit color takes
            // effect.
            if (penColorPicker.isEnabled()) {
                index = penColorSelector.getColorIndex();
                if (index != NO_COLOR)
                    attrs = DoorsUtil.setValue(attrs, 16058, index, false);
                else {
                    attrs = DoorsUtil.setValue(attrs, 16057, penColorPicker.getColor().getRGB(), false);
                    attrs = DoorsUtil.setValue(attrs, 16058, index, false);
                }
            }

            if (laserColorPicker.isEnabled()) {
                index = laserColorSelector.getColorIndex();
                if (index != NO_COLOR)
                    attrs = DoorsUtil.setValue(attrs, 16629, index, false);
                else {
                    attrs = DoorsUtil.setValue(attrs, 16628, laserColorPicker.getColor().getRGB(), false);
                    attrs = DoorsUtil.setValue(attrs, 16629, index, false);
                }
            }

            int rangeIndex = this.rangeGroup.getSelectIndex();
            attrs = DoorsUtil.setValue(attrs, 16054, rangeIndex, false);

            // Spinner values are saved as offsets from the current selection index. For example,
            // with a selection index of 1 and From 3, the offset stored is 2.
            if (rangeIndex == 1) {
                int firstPageNumber = settings.getSelectionIndex();
                attrs = DoorsUtil.setValue(attrs, 16055, (int) fromSpinner.getValue() - firstPageNumber, false);
                attrs = DoorsUtil.setValue(attrs, 16056, (int) toSpinner.getValue() - firstPageNumber, false);
            }
            if (rangeIndex == 2)
            	attrs = DoorsUtil.setValue(attrs, 16060, customShowCombo.getSelectedIndex(), false);

            attrs = DoorsUtil.setValue(attrs, 16098, transitionGroup.getSelectIndex() == 0 ? 1 : 0, false);
            // Every choice reaches the slide show in this single applyAttributes call, after all
            // keys are set.
            context.getSlideShow().applyAttributes(attrs);

            // The monitor choice and presenter view go to the static PlaySettings rather than into
            // the attribute array.
            if (monitorPanel.isEnabled()) {
                PlaySettings.setMonitorIndex(monitorCombo.getSelectedIndex());
                PlaySettings.setPresenterViewShown(presenterViewCheckBox.isSelected());
            }

            SlideDao.saveSlideShowSettings( playModeGroup.getSelectIndex(),
                    loopCheckBox.isSelected(),
                    !noShadowCheckBox.isSelected(),
                    !noAnimationCheckBox.isSelected(),
                    rangeGroup.getSelectIndex(),
                    (int) fromSpinner.getValue(),
                    (int) toSpinner.getValue(),
                    (String) customShowCombo.getSelectedItem(),
                    transitionGroup.getSelectIndex(),
                    index,
                    NO_COLOR,
                    penColorPicker.getColor(),
                    Color.white);

            // close() runs only after a successful save. All early returns above keep the dialog
            // open.
            close();
        }
    }

    /**
     * Cleanup hook. It removes the listeners added in initControls and releases both pickers
     * before their fields are nulled, because release is reached through those fields.
     */
    protected void extraAction() {
        presenterFullScreenRadio.removeFocusListener(this);
        browseRadio.removeFocusListener(this);
        allSlidesRadio.removeFocusListener(this);
        rangeRadio.removeFocusListener(this);
        customRangeRadio.removeFocusListener(this);
        fromSpinner.getEditor().removeKeyListener(this);
        toSpinner.getEditor().removeKeyListener(this);

        setButton(null, null);
        transitionGroup = null;
        rangeGroup = null;
        playModeGroup = null;
        penColorPicker.release();
        laserColorPicker.release();

        playModePanel = null;
        slidePanel = null;
        penColorSelector = null;
        laserColorSelector = null;
        penColorPicker = null;
        laserColorPicker = null;
        if (penColorSelector != null)
            penColorSelector.reset();
        if (laserColorSelector != null)
            laserColorSelector.reset();
        presenterFullScreenRadio = null;
        browseRadio = null;
        loopCheckBox = null;
        noShadowCheckBox = null;
        noAnimationCheckBox = null;
        allSlidesRadio = null;
        rangeRadio = null;
        fromSpinner = null;
        toLabel = null;
        toSpinner = null;
        customRangeRadio = null;
        customShowCombo = null;
        transitionPanel = null;
        manualTransitionRadio = null;
        timedTransitionRadio = null;
        penColorLabel = null;
        laserColorLabel = null;
        monitorLabel = null;
        presenterViewCheckBox = null;
        monitorCombo = null;
        monitorPanel = null;
        settings = null;
        context = null;
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Only digits, backspace, apostrophe and newline pass. Every other character beeps and is
     * consumed; '%' is also named in the first test, and the trailing '%' check rejects it as
     * well.
     */
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if ((c < '0' || c > '9') && c != '\b' && c != '\'' && c != '%' && c != '\n' || e.getKeyChar() == '%') {
            Toolkit.getDefaultToolkit().beep();
            e.consume();
        }
    }

    // focusGained and focusLost methods are used to control
    // enable or disable of corresponding controls.
    public void focusGained(FocusEvent e) {
        Object o = e.getSource();
        // Focus can arrive before the selection changes, so looping is cleared unless presenter
        // mode is already selected. All color and advance controls are re-enabled.
        if (o == presenterFullScreenRadio) {
            loopCheckBox.setEnabled(true);
            if (!presenterFullScreenRadio.isSelected())
                loopCheckBox.setSelected(false);
            penColorPicker.setEnabled(true);
            penColorLabel.setEnabled(true);
            laserColorPicker.setEnabled(true);
            laserColorLabel.setEnabled(true);
            manualTransitionRadio.setEnabled(true);
            timedTransitionRadio.setEnabled(true);
        } else if (o == browseRadio) {
            if (penColorSelector.getColorIndex() != -1)
                settings.setPenColorIndex(penColorSelector.getColorIndex());
            else
                settings.setPenColor(penColorPicker.getColor());
            if (laserColorSelector.getColorIndex() != -1)
                settings.setLaserColorIndex(laserColorSelector.getColorIndex());
            else
                settings.setLaserColor(laserColorPicker.getColor());
            penColorPicker.setEnabled(false);
            penColorLabel.setEnabled(false);
            loopCheckBox.setEnabled(false);
            loopCheckBox.setSelected(true);
            manualTransitionRadio.setEnabled(false);
            timedTransitionRadio.setEnabled(false);
        } else if (o == allSlidesRadio) {
            fromSpinner.setEnabled(false);
            toSpinner.setEnabled(false);
            customShowCombo.setEnabled(false);
        } else if (o == rangeRadio) {
            fromSpinner.setEnabled(true);
            toSpinner.setEnabled(true);
            customShowCombo.setEnabled(false);
            // rangeReset makes only the first focus fill the full range, for example 1..10 for 10
            // slides. Later focuses keep whatever the user typed.
            if (rangeReset) {
                fromSpinner.setValue(firstSlideNumber);
                toSpinner.setValue(slideCount + firstSlideNumber - 1);
                rangeReset = false;
            }
        } else if (o == customRangeRadio) {
            fromSpinner.setEnabled(false);
            toSpinner.setEnabled(false);
            customShowCombo.setEnabled(true);
        }
    }

    public void focusLost(FocusEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

}
