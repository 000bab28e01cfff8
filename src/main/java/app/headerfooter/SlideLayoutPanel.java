/*
 * Tab of the print setup dialog that edits slide orientation, notes orientation, slide size, width
 * and height, paper size, first slide number and numbering format, all held in a TypedValueStore
 * under integer keys. loadAttributes must run first: it keeps the store and builds every widget,
 * laying out the orientation section and then the size section with the shared xPos/yPos cursor.
 * updateFromAttributes fills the widgets, and saveAttributes writes them back. Between those
 * calls, listeners keep the fields consistent. Choosing a preset fills width and height, editing
 * the sizes reselects the matching preset and orientation, and flipping orientation swaps width
 * and height.
 */
package app.headerfooter;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.UnitESpinner;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.about.TypedValueStore;

import ui.LayoutMetrics;

import app.dialog.geometry.TableMetrics;

import app.ui.combo.PixelComboBox;

import document.format.PaperSizes;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;

public class SlideLayoutPanel extends PagePanel {

    /**
     * Static switch: when false the numbering combo stays hidden and format indices pass through
     * toLegacyFormat and fromLegacyFormat unchanged.
     */
    public static boolean legacyNumbering = false;
    private static String pageFormatLabel = "页码格式:";
    // 纵向
    private ERadioButton portraitButton;
    // 出版物的纵向
    private ERadioButton notesPortraitButton;
    /**
     * Index 0 is portrait and 1 is landscape; selection changes reach selected() through this
     * panel.
     */
    private EButtonGroup orientationGroup;
    // 横向
    private ERadioButton landscapeButton;
    // 出版物的横向
    private ERadioButton notesLandscapeButton;
    /**
     * Same index order as orientationGroup, for the notes, handouts and outline orientation.
     */
    private EButtonGroup notesOrientationGroup;
    // 方向类型
    private boolean landscape;
    // 幻灯片大小
    private EComboBox slideSizeCombo;
    // 纸张宽度
    protected UnitESpinner widthSpinner;
    protected PixelComboBox widthUnitCombo;
    protected float lastWidth;
    // 纸张高度
    protected UnitESpinner heightSpinner;
    protected PixelComboBox heightUnitCombo;
    protected float lastHeight;
    // 纸张尺寸
    protected EComboBox paperSizeCombo;
    // 幻灯片起始编号
    private ESpinner startNumberSpinner;
    // 编号格式
    private EComboBox numberingCombo;
    // 设置
    private TypedValueStore settings;
    /**
     * Supplies the measurement unit used when converting between points and displayed values.
     */
    private AppContext2 appContext;
    /**
     * Layout cursor shared by both build methods; buildSizeSection continues from the yPos left by
     * buildOrientationSection, and yPos starts at 0 so the first title sits at the top.
     */
    private int xPos;
    private int yPos;
    /**
     * Passed to each control's added call and to both button groups, alongside this panel.
     */
    private PrintSetupDialog owner;

    /** * 格式化方式 */
    private String[] numberingFormats = new String[]{"1, 2, 3, …",
            "I, II, III, …",
            "i, ii, iii, …",
            "A, B, C, …",
            "a, b, c, …",
            "1st, 2nd, 3rd, …",
            "One, Two, Three, …",
            "First, Second, Third, …",
            "01, 02, 03, …",
            "１, ２, ３, …",
            "半角数字：1, 2, 3, …",
            "①, ②, ③, …",
            "\u2488, \u2489, \u248a, …",
            "(1), (2), (3), …",
            "中文：①, ②, ③, …",
            "㈠, ㈡, ㈢, …",
            "甲, 乙, 丙, …",
            "子, 丑, 寅, …",
            "一, 二, 三, …",
            "壹, 贰, 叁, …",
            "- 1 -,- 2 -,- 3 - …"};

    /**
     * Only sizes the panel; no controls exist until loadAttributes runs.
     */
    public SlideLayoutPanel(AppContext2 appContext, PrintSetupDialog printSetupDialog) {
        super(appContext, printSetupDialog);
        this.appContext = appContext;
        this.owner = printSetupDialog;
        setSize(TableMetrics.panelWidth, TableMetrics.panelHeight);
    }

    /**
     * The store is kept because the listeners write back into it while the dialog is open.
     */
    @Override
    protected void loadAttributes(TypedValueStore settings) {
        this.settings = settings;

        buildOrientationSection();
        buildSizeSection();
    }

    /**
     * Each radio button follows its icon and is centred on it vertically by (iconHeight -
     * rowHeight) / 2; with icon 32 and row 20 that is 6 pixels. The landscape buttons add that
     * offset to yPos itself, so the next block starts from the shifted value.
     */
    private void buildOrientationSection() {
        xPos = LayoutMetrics.margin;
        new ETitle("幻灯片方向", LayoutMetrics.titleWidth).added(this, xPos, yPos);

        xPos += LayoutMetrics.margin;
        yPos = LayoutMetrics.rowHeight;
        EBeanUtilities.added(new ELabel(ImageLoader.getIcon(1116)),
                this,
                xPos, yPos, LayoutMetrics.iconWidth, LayoutMetrics.iconHeight);
        this.portraitButton = new ERadioButton("纵向(P)", false, 'P');
        portraitButton.added(this,
                xPos += (LayoutMetrics.iconWidth + UIConstants.DPIAdjust(5)),
                yPos + ((LayoutMetrics.iconHeight - LayoutMetrics.rowHeight) / 2));
        EBeanUtilities.added(new ELabel(ImageLoader.getIcon(1099)),
                this,
                xPos += TableMetrics.iconColumnWidth, yPos, LayoutMetrics.iconWidth, LayoutMetrics.iconHeight);
        this.landscapeButton = new ERadioButton("横向(S)", true, 'S');
        landscapeButton.added(this,
                xPos += (LayoutMetrics.iconWidth + UIConstants.DPIAdjust(5)),
                yPos += ((LayoutMetrics.iconHeight - LayoutMetrics.rowHeight) / 2));
        // Grouping makes the two buttons exclusive and routes selection changes to selected().
        this.orientationGroup = new EButtonGroup(new ERadioButton[]{portraitButton, landscapeButton}, owner, this);

        xPos = LayoutMetrics.margin;
        yPos = yPos + LayoutMetrics.rowHeight + LayoutMetrics.margin;
        new ETitle("备注、讲义和大纲方向", LayoutMetrics.titleWidth).added(this, xPos, yPos);
        xPos += LayoutMetrics.margin;
        yPos = yPos + LayoutMetrics.margin * 2 + LayoutMetrics.rowGap;
        EBeanUtilities.added(new ELabel(ImageLoader.getIcon(1116)),
                this,
                xPos, yPos, LayoutMetrics.iconWidth, LayoutMetrics.iconHeight);
        this.notesPortraitButton = new ERadioButton("纵向(O)", true, 'O');
        notesPortraitButton.added(this,
                xPos += (LayoutMetrics.iconWidth + UIConstants.DPIAdjust(5)),
                yPos + ((LayoutMetrics.iconHeight - LayoutMetrics.rowHeight) / 2));
        EBeanUtilities.added(new ELabel(ImageLoader.getIcon(1099)),
                this,
                xPos += TableMetrics.iconColumnWidth, yPos, LayoutMetrics.iconWidth, LayoutMetrics.iconHeight);
        this.notesLandscapeButton = new ERadioButton("横向(A)", false, 'A');
        notesLandscapeButton.added(this,
                xPos += (LayoutMetrics.iconWidth + UIConstants.DPIAdjust(5)),
                yPos += ((LayoutMetrics.iconHeight - LayoutMetrics.rowHeight) / 2));
        this.notesOrientationGroup = new EButtonGroup(new ERadioButton[]{notesPortraitButton, notesLandscapeButton}, owner, this);
        // The notes group starts on portrait until updateFromAttributes sets the stored choice.
        notesOrientationGroup.setSelectIndex(0);
    }

    /**
     * Relies on yPos left by buildOrientationSection and on settings already being set, since the
     * combo lists come from the String[] entries under keys 770 and 768.
     */
    public void buildSizeSection() {
        xPos = LayoutMetrics.margin;
        yPos = yPos + LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        new ETitle("", LayoutMetrics.titleWidth).added(this, xPos, yPos);

        this.slideSizeCombo = new EComboBox((String[]) this.settings.getObject(770), LayoutMetrics.comboWidth);
        slideSizeCombo.addActionListener(this);
        slideSizeCombo.setMaximumRowCount(14);
        slideSizeCombo.added(this,
                xPos += LayoutMetrics.margin,
                yPos = yPos + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(2),
                new ELabel("幻灯片大小(L):", 'L'),
                LayoutMetrics.labelWidth + 0 + 0, owner);

        // Each measurement unit from 0 to 4 selects a different entry in the unit combos: 0→1,
        // 1→2, 2→3, 3→0, 4→4. Units 0 and 1 step by 0.1 and the others by 1.0, matching the
        // increments chosen later in actionPerformed. Unit 4 also widens the layout by 1.2 so the
        // height column is shifted right.
        String unitName = DlgUtility.getUnitName(appContext.getOptions().getMeasureUnit());
        float spinnerScale = 1.0F;
        switch (this.appContext.getOptions().getMeasureUnit()) {
            case 0:
                widthSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(523)), 0.1D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                widthUnitCombo = widthSpinner.getUnitComboBox();
                widthUnitCombo.addActionListener(this);
                widthUnitCombo.setSelectedIndex(1);

                heightSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(524)), 0.1D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                heightUnitCombo = heightSpinner.getUnitComboBox();
                heightUnitCombo.addActionListener(this);
                heightUnitCombo.setSelectedIndex(1);
                break;
            case 1:
                widthSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(523)), 0.1D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                widthUnitCombo = widthSpinner.getUnitComboBox();
                widthUnitCombo.addActionListener(this);
                widthUnitCombo.setSelectedIndex(2);

                heightSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(524)), 0.1D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                heightUnitCombo = heightSpinner.getUnitComboBox();
                heightUnitCombo.addActionListener(this);
                heightUnitCombo.setSelectedIndex(2);
                break;
            case 2:
                widthSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(523)), 1.0D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                widthUnitCombo = widthSpinner.getUnitComboBox();
                widthUnitCombo.addActionListener(this);
                widthUnitCombo.setSelectedIndex(3);

                heightSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(524)), 1.0D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                heightUnitCombo = heightSpinner.getUnitComboBox();
                heightUnitCombo.addActionListener(this);
                heightUnitCombo.setSelectedIndex(3);
                break;
            case 3:
                widthSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(523)), 1.0D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                widthUnitCombo = widthSpinner.getUnitComboBox();
                widthUnitCombo.addActionListener(this);
                widthUnitCombo.setSelectedIndex(0);

                heightSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(524)), 1.0D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                heightUnitCombo = heightSpinner.getUnitComboBox();
                heightUnitCombo.addActionListener(this);
                heightUnitCombo.setSelectedIndex(0);
                break;
            case 4:
                spinnerScale = 1.2F;
                widthSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(523)), 1.0D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                widthUnitCombo = widthSpinner.getUnitComboBox();
                widthUnitCombo.addActionListener(this);
                widthUnitCombo.setSelectedIndex(4);

                heightSpinner = new UnitESpinner(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(524)), 1.0D, 55, 2, this, appContext.getOptions().getMeasureUnit(), unitName);
                heightUnitCombo = heightSpinner.getUnitComboBox();
                heightUnitCombo.addActionListener(this);
                heightUnitCombo.setSelectedIndex(4);
                break;
        }
        // Both sizes are bounded to 72–1584 points, converted to the display unit, with 72 points
        // as the value used by the limit.
        widthSpinner.setLimit(DlgUtility.pointsToDisplay(appContext, 72.0F), DlgUtility.pointsToDisplay(appContext, 1584.0F), true, false, DlgUtility.pointsToDisplay(appContext, 72.0F));
        heightSpinner.setLimit(DlgUtility.pointsToDisplay(appContext, 72.0F), DlgUtility.pointsToDisplay(appContext, 1584.0F), true, false, DlgUtility.pointsToDisplay(appContext, 72.0F));
        widthSpinner.enableCheck();
        widthSpinner.enableBlank();
        heightSpinner.enableCheck();
        heightSpinner.enableBlank();

        // The unit combo sits a fixed 115 pixels right of the width spinner's start. The height
        // column begins after labelWidth + spinnerWidth × scale + margin; for example 80 + 100 ×
        // 1.2 + 10 = 210 pixels right of xPos.
        widthSpinner.added(this,
                xPos,
                yPos = yPos + LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2,
                new ELabel("宽度(W):", 'W'),
                60,
                owner);
        widthUnitCombo.added(this,
                xPos + 115,
                yPos);
        heightSpinner.added(this,
                xPos + LayoutMetrics.labelWidth + (int) (LayoutMetrics.spinnerWidth * spinnerScale) + LayoutMetrics.margin,
                yPos, new ELabel("高度(E):", 'E'), 60, owner);
        heightUnitCombo.added(this,
                xPos + LayoutMetrics.labelWidth + (int) (LayoutMetrics.spinnerWidth * spinnerScale) + LayoutMetrics.margin + 115,
                yPos);

        this.paperSizeCombo = new EComboBox((String[]) this.settings.getObject(768), LayoutMetrics.comboWidth);
        paperSizeCombo.addActionListener(this);
        paperSizeCombo.setMaximumRowCount(5);
        paperSizeCombo.added(this,
                xPos,
                yPos += (LayoutMetrics.rowGap + LayoutMetrics.rowHeight),
                new ELabel("纸张尺寸(Z):", 'Z'),
                LayoutMetrics.labelWidth, owner);

        yPos += (LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
        // Starts at 1 and accepts 0 to 9999.
        this.startNumberSpinner = new ESpinner(1, 1, TableMetrics.spinnerColumnWidth + LayoutMetrics.spinnerWidth - TableMetrics.spinnerLabelWidth);
        this.startNumberSpinner.setLimit(0.0D, 9999.0D, true, false, 1.0D);
        this.startNumberSpinner.enableCheck();
        this.startNumberSpinner.enableBlank();
        this.startNumberSpinner.added(this,
                xPos,
                yPos,
                new ELabel("幻灯片起始编号(N):", 'N'),
                0 + TableMetrics.spinnerLabelWidth, owner);
        this.numberingCombo = new EComboBox(numberingFormats, LayoutMetrics.comboWidth);
        numberingCombo.addActionListener(this);
        this.numberingCombo.setMaximumRowCount(4);
        numberingCombo.added(this, xPos, yPos += (LayoutMetrics.rowGap + LayoutMetrics.rowHeight), new ELabel(pageFormatLabel), LayoutMetrics.labelWidth, owner);
        // Built and laid out even when hidden, so updateFromAttributes and saveAttributes can read
        // and write its index in either mode.
        this.numberingCombo.setVisible(legacyNumbering);
    }

    /**
     * Boolean key 0 true selects landscape (index 1), and the flag is cached in landscape so
     * selected() can detect a real change. A stored index of -1 for slide size, paper size or
     * numbering format selects the combo's last entry, mirroring saveAttributes.
     */
    @Override
    protected void updateFromAttributes(TypedValueStore settings) {
        this.settings = settings;
        this.orientationGroup.setSelectIndex(settings.getBoolean(0) ? 1 : 0);
        this.notesOrientationGroup.setSelectIndex(settings.getBoolean(1) ? 1 : 0);
        this.landscape = settings.getBoolean(0);

        int i = settings.getInt(279);
        if (i == -1) {
            i = this.slideSizeCombo.getItemCount() - 1;
        }
        this.slideSizeCombo.setSelectedIndex(i);

        i = settings.getInt(257);
        if (i == -1) {
            i = this.paperSizeCombo.getModel().getSize() - 1;
        }
        this.paperSizeCombo.setSelectedIndex(i);
        i = fromLegacyFormat(settings.getInt(298));// recode
        if (i == -1) {
            i = this.numberingCombo.getModel().getSize() - 1;
        }
        this.numberingCombo.setSelectedIndex(i);

        widthSpinner.setValue(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(523)));
        heightSpinner.setValue(DlgUtility.pointsToDisplay(appContext, (float) settings.getDouble(524)));
        this.startNumberSpinner.setValue(settings.getInt(280));
    }

    /**
     * Maps a combo index to the stored format code when legacyNumbering is on. Indices 0–7 keep
     * their value, 8–20 map to the listed codes, and anything else passes through. For example the
     * "01, 02, 03" entry at index 8 is stored as 22.
     */
    private int toLegacyFormat(int i)// recode
    {
        if (!legacyNumbering) {
            return i;
        }
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return i;
            case 8:
                return 22;
            case 9:
                return 14;
            case 10:
                return 40;
            case 11:
                return 18;
            case 12:
                return 26;
            case 13:
                return 27;
            case 14:
                return 28;
            case 15:
                return 29;
            case 16:
                return 30;
            case 17:
                return 31;
            case 18:
                return 39;
            case 19:
                return 38;
            case 20:
                return 57;
            default:
                break;
        }
        return i;
    }

    /**
     * Inverse of toLegacyFormat: stored code 22 comes back as index 8, and codes without a case
     * return unchanged.
     */
    private int fromLegacyFormat(int i)// recode
    {
        if (!legacyNumbering) {
            return i;
        }
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return i;
            case 22:
                return 8;
            case 14:
                return 9;
            case 40:
                return 10;
            case 18:
                return 11;
            case 26:
                return 12;
            case 27:
                return 13;
            case 28:
                return 14;
            case 29:
                return 15;
            case 30:
                return 16;
            case 31:
                return 17;
            case 39:
                return 18;
            case 38:
                return 19;
            case 57:
                return 20;
            default:
                break;
        }
        return i;
    }

    /**
     * Selecting the last entry of the slide-size or paper combo saves -1, which
     * updateFromAttributes turns back into that last entry.
     */
    @Override
    protected void saveAttributes(TypedValueStore settings) {
        settings.setBoolean(2, true);
        int i = this.slideSizeCombo.getSelectedIndex();
        if (i >= this.slideSizeCombo.getModel().getSize() - 1) {
            i = -1;
        }
        settings.setInt(279, i);

        int paperIndex = paperSizeCombo.getSelectedIndex();
        i = paperIndex;
        if (i >= this.paperSizeCombo.getModel().getSize() - 1) {
            i = -1;
        }
        settings.setInt(257, i);
        settings.setInt(298, toLegacyFormat(this.numberingCombo.getSelectedIndex()));

        // Rows of the double[][] under key 769 are indexed like the paper combo. Columns 0 and 1
        // are copied to keys 512 and 513 only for a non-last entry, so the last entry keeps
        // whatever those keys hold.
        double[][] paperDimensions = (double[][]) settings.getObject(769);
        if (paperIndex < this.paperSizeCombo.getModel().getSize() - 1) {
            settings.setDouble(512, paperDimensions[paperIndex][0]);
            settings.setDouble(513, paperDimensions[paperIndex][1]);
        }
        settings.setBoolean(0, this.landscapeButton.isSelected());
        settings.setBoolean(1, this.notesLandscapeButton.isSelected());
        // Spinner values are in the display unit, so they are turned back into points before
        // storing.
        settings.setDouble(523, DlgUtility.toPoints(appContext, (float) widthSpinner.getValue(false)));
        settings.setDouble(524, DlgUtility.toPoints(appContext, (float) heightSpinner.getValue(false)));
        settings.setInt(280, (int) this.startNumberSpinner.getValue());
    }

    @Override
    protected void restoreFocus(TypedValueStore settings) {
        settings.getInt(284);
        settings.setBoolean(10, false);
        settings.setInt(284, 0);
    }

    /**
     * Runs for either button group. If the orientation now differs from the cached landscape flag,
     * width and height are swapped; for example 720 × 540 becomes 540 × 720 when switching to
     * portrait. The cache is then updated, and orientation plus the current sizes in points are
     * written to the store straight away.
     */
    @Override
    public void selected(EButtonGroup group, int index) {
        if (this.landscape != (this.orientationGroup.getSelectIndex() != 0)) {
            double width = this.widthSpinner.getValue();
            this.widthSpinner.setValue(this.heightSpinner.getValue());
            this.heightSpinner.setValue(width);
        }
        this.landscape = this.orientationGroup.getSelectIndex() != 0;
        settings.setBoolean(0, this.orientationGroup.getSelectIndex() == 1);
        settings.setBoolean(1, this.notesOrientationGroup.getSelectIndex() == 0);
        settings.setDouble(523, DlgUtility.toPoints(appContext, (float) widthSpinner.getValue()));
        settings.setDouble(524, DlgUtility.toPoints(appContext, (float) heightSpinner.getValue()));
    }

    /**
     * A slide-size pick fills both spinners from the matching PaperSizes.PAPER_SIZES_MM row. In
     * landscape, column 0 goes to width and column 1 to height, and portrait reverses this. Values
     * are converted into each spinner's current unit.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object s = evt.getSource();
        if (s == slideSizeCombo) {
            int i = slideSizeCombo.getSelectedIndex();
            if (i <= slideSizeCombo.getItemCount() - 1) {
                widthSpinner.setValue(DlgUtility.toUnit((float) PaperSizes.PAPER_SIZES_MM[i][(landscape ? 0 : 1)], widthSpinner.getUniting()));
                heightSpinner.setValue(DlgUtility.toUnit((float) PaperSizes.PAPER_SIZES_MM[i][(landscape ? 1 : 0)], heightSpinner.getUniting()));
            }
        } else if (s == widthUnitCombo) {
            widthSpinner.setUniting(widthUnitCombo.getSelectedText());
            widthSpinner.setMinimumValue(DlgUtility.toUnit(72.0F, widthSpinner.getUniting()));
            widthSpinner.setMaximumValue(DlgUtility.toUnit(1584.0F, widthSpinner.getUniting()));
            if (widthSpinner.getUniting() < 2) {
                widthSpinner.setIncrement(0.1D);
            } else {
                widthSpinner.setIncrement(1.0D);
            }
        } else if (s == heightUnitCombo) {
            // The height side uses setLimit, which also resets the 72-point value used by the
            // limit, where the width side only sets minimum and maximum.
            heightSpinner.setUniting(heightUnitCombo.getSelectedText());
            heightSpinner.setLimit(DlgUtility.toUnit(72.0F, heightSpinner.getUniting()), DlgUtility.toUnit(1584.0F, heightSpinner.getUniting()), true, false, DlgUtility.toUnit(72.0F, heightSpinner.getUniting()));
            if (heightSpinner.getUniting() < 2) {
                heightSpinner.setIncrement(0.1D);
            } else {
                heightSpinner.setIncrement(1.0D);
            }
        }
    }

    /**
     * Editing either spinner stores both sizes in points and derives orientation from their ratio.
     * Equal sides leave orientation alone. Sizes are then ordered larger-first and compared with
     * each row of the double[][] under key 771. A row matches when both sides lie within about
     * 5.67 points, so 722 × 538 still matches a 720 × 540 row. With no match, the last entry is
     * selected.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        Object obj = e.getSource();
        if ((obj == widthSpinner) || (obj == heightSpinner)) {
            double width = DlgUtility.toPoints(appContext, (float) widthSpinner.getValue());
            double height = DlgUtility.toPoints(appContext, (float) heightSpinner.getValue());
            settings.setDouble(523, width);
            settings.setDouble(524, height);

            int selectedIndex = slideSizeCombo.getSelectedIndex();
            double[][] slideSizes = (double[][]) settings.getObject(771);

            int count = slideSizes.length;
            // The button group and key 0 are set directly here; selected() is not called, so the
            // spinner values are not swapped again.
            if (width > height) {
                orientationGroup.setSelectIndex(1);
                settings.setBoolean(0, false);

            } else if (height > width) {
                orientationGroup.setSelectIndex(0);
                settings.setBoolean(0, true);
                double swap = width;
                width = height;
                height = swap;
            }
            int matched = 0;
            // tolerance when matching a preset size, in points
            double tolerance = 5.669291305541993;

            for (int index = 0; index < count; index++) {
                if ((Math.abs(slideSizes[index][0] - width) < tolerance)
                        && (Math.abs(slideSizes[index][1] - height) < tolerance)) {

                    if (selectedIndex != index) {
                        // The listener is detached around the change so actionPerformed does not
                        // overwrite the user's typed sizes with the preset's values.
                        slideSizeCombo.removeActionListener(this);
                        slideSizeCombo.setSelectedIndex(index);
                        slideSizeCombo.addActionListener(this);
                    }
                    matched = 1;
                    break;
                }
            }
            if (matched == 0) {
                slideSizeCombo.removeActionListener(this);
                slideSizeCombo.setSelectedIndex(slideSizeCombo.getModel().getSize() - 1);
                slideSizeCombo.addActionListener(this);
            }

        } else if (obj == paperSizeCombo) {
            settings.setDouble(280, this.startNumberSpinner.getValue());
        }
    }
}
