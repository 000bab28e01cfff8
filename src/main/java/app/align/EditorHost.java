package app.align;

import game.commonkit.DlgUtility;
import game.commonkit.Binder;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.layout3.BarcodeState;
import app.layout3.LayoutOptions;
import app.layout3.ObjectLayoutSync;
import ui.LayoutMetrics;
import ui.controls.AlignIconButton;
import ui.icon.DrawSurface;

import static ui.geometry.DrawSurface.dialogWidth;
import static ui.geometry.DrawSurface.gap;

import java.awt.FontMetrics;

/**
 * The text wrapping tab of the advanced layout dialog: the wrap style of the selected objects
 * (the seven styles of LayoutOptions.wrapTypeLabels), the sides the text wraps on
 * (LayoutOptions.wrapLabels) and the distances from the text above, below, left and right. The
 * values are loaded from and saved into the dialog's BarcodeState; a distance the objects differ
 * in shows blank and is saved only once it is typed.
 */
public class EditorHost extends EPanel implements EButtonGroupListener {
    private static final long serialVersionUID = 1L;

    /** Wrap types (LayoutOptions.wrapTypeLabels indexes) that take sides and distances. */
    private static final int SQUARE = 0;
    private static final int TIGHT = 1;
    private static final int THROUGH = 2;
    private static final int TOP_BOTTOM = 3;

    /** The wrap styles in button order, as wrapTypeLabels indexes. */
    private static final int[] STYLE_ORDER = LayoutOptions.altIndexMap;
    /** Buttons in the first row of styles; the rest stand in the second. */
    private static final int FIRST_ROW = 4;

    private AppContext2 book;
    private ImageOptionsDialog view;
    BarcodeState options;

    private boolean pointMode;
    private int unitType;
    private double maxDistance;
    /** Spinner step sizes, indexed by measure unit, as the position tab has them. */
    private double[] scaleSteps = new double[]{0.05, 0.1, 1.0, 3.6, 0.3};

    private AlignIconUi boxUI;
    private AlignIconButton[] styleBoxes;
    private EButtonGroup styleGroup;
    private ERadioButton[] sideRadios;
    private EButtonGroup sideGroup;
    /** Distances from the text: top, bottom, left, right. */
    private ESpinner[] distanceSpinners;
    /**
     * The distance each spinner showed when loaded, in display units; -1 where it was blank.
     * saveOptions compares the spinners against them.
     */
    private float[] shownDistances = new float[4];

    public EditorHost(final AppContext2 book, ImageOptionsDialog view,
                      ObjectLayoutSync rules, BarcodeState options) {
        this.book = book;
        this.view = view;
        this.options = options;
        layoutControls();
        buildControls();
    }

    /**
     * Builds and places the controls: two rows of style buttons with their names, the side
     * radios (one row where they fit the dialog's width, else two) and the four distance
     * spinners in two columns.
     */
    private void layoutControls() {
        setLayout(null);
        this.pointMode = book.getOptions().isPixelUnit();
        this.unitType = book.getOptions().getMeasureUnit();
        int decimal = !pointMode && unitType == 2 ? 1 : 2;
        // Distances go from 0 up to 1584 points, in the display unit, as the position offsets do.
        if (pointMode) {
            this.maxDistance = (int) (DlgUtility.POINT_TO_PIXEL * 1584 + 0.5);
        } else {
            this.maxDistance = Binder.round(DlgUtility.toUnit(1584f, unitType), decimal);
        }
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        int width = dialogWidth - 2 * LayoutMetrics.leftMargin;
        int x = LayoutMetrics.leftMargin;
        int y = LayoutMetrics.topMargin;

        new ETitle("环绕样式", width).added(this, x, y);
        y += LayoutMetrics.rowHeight;
        if (this.boxUI == null) {
            this.boxUI = new AlignIconUi(AlignIconUi.KIND_WRAP);
        }
        int count = STYLE_ORDER.length;
        int step = (width - FIRST_ROW * DrawSurface.iconWidth) / FIRST_ROW;
        int rowHeight = DrawSurface.iconHeight + LayoutMetrics.rowHeight + LayoutMetrics.topMargin;
        styleBoxes = new AlignIconButton[count];
        for (int i = 0; i < count; i++) {
            int type = STYLE_ORDER[i];
            String s = LayoutOptions.wrapTypeLabels[type];
            char key = LayoutOptions.alignCodes[type];
            styleBoxes[i] = new AlignIconButton(key, false, type);
            styleBoxes[i].setUI(this.boxUI);
            styleBoxes[i].setBadgeIcon(ImageLoader.getIcon(6543 + type));
            // The caption drops the mnemonic suffix; the label under the button shows it.
            styleBoxes[i].setHelpText(s.substring(0, s.length() - 3));
            int column = i < FIRST_ROW ? i : i - FIRST_ROW;
            int boxX = x + step / 2 + column * (DrawSurface.iconWidth + step);
            int boxY = y + (i < FIRST_ROW ? 0 : rowHeight);
            styleBoxes[i].added(this, boxX, boxY, DrawSurface.iconWidth,
                    DrawSurface.iconHeight, view);
            int labelX = boxX + (DrawSurface.iconWidth - fm.stringWidth(s)) / 2;
            new ELabel(s, key).added(this, labelX, boxY + DrawSurface.iconHeight + LayoutMetrics.topMargin);
        }
        styleGroup = new EButtonGroup(styleBoxes, view, this);
        y += 2 * rowHeight;

        new ETitle("环绕文字", width).added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.topMargin;
        String[] sides = LayoutOptions.wrapLabels;
        sideRadios = new ERadioButton[sides.length];
        int lineWidth = 0;
        for (int i = 0; i < sides.length; i++) {
            lineWidth += gap + fm.stringWidth(sides[i]) + LayoutMetrics.indent;
        }
        // The four sides stand in one row where they fit, else two to a row.
        boolean oneRow = lineWidth + gap <= width;
        int radioX = 2 * LayoutMetrics.leftMargin;
        int columnX = radioX + Math.max(fm.stringWidth(sides[0]), fm.stringWidth(sides[2]))
                + LayoutMetrics.indent + 2 * gap;
        for (int i = 0; i < sides.length; i++) {
            char key = sides[i].charAt(sides[i].length() - 2);
            sideRadios[i] = new ERadioButton(sides[i], false, key);
            if (oneRow) {
                sideRadios[i].added(this, radioX, y);
                radioX += fm.stringWidth(sides[i]) + LayoutMetrics.indent + gap;
            } else {
                sideRadios[i].added(this, i % 2 == 0 ? 2 * LayoutMetrics.leftMargin : columnX,
                        y + i / 2 * LayoutMetrics.rowHeight);
            }
        }
        sideGroup = new EButtonGroup(sideRadios, view, null);
        y += (oneRow ? 1 : 2) * LayoutMetrics.rowHeight + LayoutMetrics.topMargin;

        new ETitle("距正文", width).added(this, x, y);
        y += LayoutMetrics.rowHeight + LayoutMetrics.topMargin;
        String[] names = {"上(P):", "下(M):", "左(E):", "右(G):"};
        char[] keys = {'P', 'M', 'E', 'G'};
        int labelWidth = 0;
        for (int i = 0; i < names.length; i++) {
            labelWidth = Math.max(labelWidth, fm.stringWidth(names[i]) + LayoutMetrics.indent);
        }
        int secondX = x + width / 2;
        distanceSpinners = new ESpinner[names.length];
        for (int i = 0; i < names.length; i++) {
            if (pointMode) {
                distanceSpinners[i] = new ESpinner(0.0, scaleSteps[2], LayoutMetrics.spinnerWidth,
                        decimal, DlgUtility.getPixelUnitLabel(), null);
            } else {
                distanceSpinners[i] = new ESpinner(0.0, scaleSteps[unitType], LayoutMetrics.spinnerWidth,
                        decimal, DlgUtility.getUnitName(unitType), null);
            }
            distanceSpinners[i].setLimit(0.0, maxDistance, true, false, 0.0);
            distanceSpinners[i].enableCheck();
            distanceSpinners[i].enableBlank();
            // Top and bottom in the first column, left and right in the second.
            distanceSpinners[i].added(this, i < 2 ? 2 * LayoutMetrics.leftMargin : secondX,
                    y + (i % 2) * LayoutMetrics.rowHeight, new ELabel(names[i], keys[i]), labelWidth, view);
        }
    }

    /**
     * Loads the options into the controls: the wrap style, the wrap side and the distances, and
     * enables what the style takes. The shown distances are taken as the loaded state.
     */
    public void buildControls() {
        this.boxUI.setDirection(options.getDirection());
        int type = options.getLayoutType();
        int index = -1;
        for (int i = 0; i < STYLE_ORDER.length; i++) {
            if (STYLE_ORDER[i] == type) {
                index = i;
            }
        }
        styleGroup.setSelectIndex(index);
        int side = options.getWrapTextType();
        sideGroup.setSelectIndex(side >= 0 && side < sideRadios.length ? side : -1);
        setDistance(0, options.getLevelUp(), options.isLevelUpMixed());
        setDistance(1, options.getLevelDown(), options.isLevelDownMixed());
        setDistance(2, options.getLevelLeft(), options.isLevelLeftMixed());
        setDistance(3, options.getLevelRight(), options.isLevelRightMixed());
        updateEnabled(type);
    }

    /** Shows a distance in points in the display unit; a mixed one shows blank. */
    private void setDistance(int index, float points, boolean mixed) {
        if (mixed) {
            shownDistances[index] = -1;
            distanceSpinners[index].getEditor().setText("");
            return;
        }
        if (pointMode) {
            shownDistances[index] = (int) (points + 0.5f);
        } else {
            shownDistances[index] = (float) (Math.round(DlgUtility.toUnit(points, unitType) * 100) / 100.0f);
        }
        distanceSpinners[index].setValue(shownDistances[index]);
    }

    /** The distance in the spinner in points, or -1 where it is blank. */
    private float getDistance(int index) {
        if (distanceSpinners[index].getEditor().getText().trim().length() < 1) {
            return -1;
        }
        float data = (float) distanceSpinners[index].getValue(true);
        if (pointMode || data == 0) {
            return data;
        }
        return (float) (Math.round(DlgUtility.fromUnit(data, unitType) * 100) / 100.0f);
    }

    /**
     * Square, tight and through wrapping take the sides and the left and right distances; square
     * and top-and-bottom take the top and bottom distances; the other styles (behind or in front
     * of the text, in line with it) take none.
     */
    private void updateEnabled(int type) {
        boolean sides = type == SQUARE || type == TIGHT || type == THROUGH;
        boolean vertical = type == SQUARE || type == TOP_BOTTOM;
        sideGroup.setEnabled(sides);
        distanceSpinners[0].setEnabled(vertical);
        distanceSpinners[1].setEnabled(vertical);
        distanceSpinners[2].setEnabled(sides);
        distanceSpinners[3].setEnabled(sides);
    }

    /**
     * The wrap style chosen, as a LayoutOptions.wrapTypeLabels index (6 in line with the text),
     * or -1 where none is.
     */
    public int getWrapStyle() {
        int index = styleGroup.getSelectIndex();
        return index < 0 ? -1 : STYLE_ORDER[index];
    }

    /**
     * Saves the chosen style, side and distances into the options, flagging each value that
     * differs from the loaded one as changed. Blank or disabled fields are left as they are.
     */
    public void saveOptions() {
        int type = getWrapStyle();
        if (type != -1) {
            options.setLayoutTypeChanged(options.isLayoutTypeChanged() || options.getLayoutType() != type);
            options.setLayoutType(type);
        }
        int side = sideGroup.getSelectIndex();
        if (side != -1 && sideRadios[side].isEnabled()) {
            options.setWrapTextTypeChanged(options.isWrapTextTypeChanged() || options.getWrapTextType() != side);
            options.setWrapTextType(side);
        }
        for (int i = 0; i < distanceSpinners.length; i++) {
            float value = getDistance(i);
            if (value < 0 || !distanceSpinners[i].isEnabled()) {
                continue;
            }
            boolean changed = shownDistances[i] == -1
                    || Math.abs(shownDistances[i] - (float) distanceSpinners[i].getValue(true)) > 0.001f;
            if (!changed) {
                continue;
            }
            switch (i) {
                case 0:
                    options.setLevelUpChanged(true);
                    options.setLevelUp(value);
                    break;
                case 1:
                    options.setLevelDownChanged(true);
                    options.setLevelDown(value);
                    break;
                case 2:
                    options.setLevelLeftChanged(true);
                    options.setLevelLeft(value);
                    break;
                default:
                    options.setLevelRightChanged(true);
                    options.setLevelRight(value);
                    break;
            }
        }
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        if (group == styleGroup) {
            updateEnabled(getWrapStyle());
        }
    }
}
