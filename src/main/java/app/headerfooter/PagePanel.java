/*
 * Builds and drives a page-setup panel. It holds orientation buttons, a paper-size combo, width
 * and height fields, five margin fields, a binding-position combo and a preview, plus
 * header/footer spinners or an apply-to combo, depending on the integer under key 281.
 * loadAttributes creates every control from a TypedValueStore and must run first.
 * updateFromAttributes pushes store values into the controls, and saveAttributes copies the
 * controls back into a store. While the user edits, stateChanged, actionPerformed and selected
 * write each change straight into the shared attributes store through the setter methods and then
 * reload the preview. Setters that change page geometry call updatePageShape, which replaces the
 * column model under key 778 with a respaced clone.
 */
package app.headerfooter;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.Titleable;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.about.TypedValueStore;

import app.dialog.geometry.TableMetrics;
import ui.LayoutMetrics;

import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;
import app.columns.ColumnDialog;
import app.columns.ColumnModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ChangeListener for the size and margin spinners, its own ActionListener for the
 * combos and its own EButtonGroupListener for orientation, so each handler first tells the source
 * control apart.
 */
public class PagePanel extends EPanel implements ChangeListener, EButtonGroupListener, ActionListener {

    /**
     * *整个页面的宽高
     */
    private UnitSpinnerPanel heightField;
    private UnitSpinnerPanel widthField;
    /**
     * *页边距的上下左右，都是可打印区域与页边的间距
     */
    private UnitSpinnerPanel topMarginField;
    private UnitSpinnerPanel bottomMarginField;
    private UnitSpinnerPanel leftMarginField;
    private UnitSpinnerPanel rightMarginField;
    private UnitSpinnerPanel bindingMarginField;
    
    private double[] spinnerSteps = new double[]{1, 0.1, 0.1, 1};
    private int[] spinnerDecimals = new int[]{1, 2, 2, 1};
    final String unit = "磅";
    /**
     * Supplies the measure unit and the app type that layout and updates branch on.
     */
    AppContext2 context;
    /**
     * 最近选定的纸张大小索引
     */
    private int lastSizeIndex;
    /**
     * 布局时当前的X坐标。
     */
    private int currentX;
    /**
     * 布局时当前的Y坐标。
     */
    private int currentY;
    /**
     * Set by layoutMargins from computeMarginDefaults. maxMargin is 1584 converted to the current
     * measure unit and becomes the header and footer upper limit. minMargin holds the 0.1 or 1.0
     * step handed to the header and footer spinners.
     */
    private double maxMargin;
    private double minMargin;
    private PrintSetupDialog settings;
    /**
     * The store every listener writes into; loadAttributes and updateFromAttributes replace it,
     * and updatePageShape always reads and writes this one regardless of the store a setter
     * receives.
     */
    private TypedValueStore attributes;
    private ERadioButton portraitButton;
    private ERadioButton landscapeButton;

    /**
     * *方向，有纵向和横向按钮。
     */
    protected EButtonGroup orientationGroup;
    /**
     * 纸张大小下拉框。
     */
    private EComboBox sizeCombo;
    /**
     * 宽度调节框。
     */
    private ESpinner widthSpinner;
    /**
     * 高度调节框。
     */
    private ESpinner heightSpinner;
    /**
     * 顶部页边距调节。
     */
    private ESpinner topSpinner;
    /**
     * 底部页边距调节。
     */
    private ESpinner bottomSpinner;
    /**
     * 左边距调节。
     */
    private ESpinner leftSpinner;
    /**
     * 右边距调节。
     */
    private ESpinner rightSpinner;
    /**
     * 装订边距调节。
     */
    private ESpinner bindingSpinner;
    /**
     * 装订线位置下拉框。
     */
    private EComboBox bindingPositionCombo;
    /**
     * Reloaded from the attributes store and repainted after every handled edit.
     */
    PreviewPanel previewPanel;
    /**
     * *页眉距离调节。
     */
    private ESpinner headerSpinner;
    /**
     * Like headerSpinner, created only when key 281 holds 0 and given no change listener, so its
     * value reaches a store only through saveAttributes.
     */
    private ESpinner footerSpinner;
    /**
     * Created only when key 281 holds 1 at load time and null otherwise, which is why
     * getApplyToCombo can return null.
     */
    private EComboBox applyToCombo;
    /**
     * While true, selections in applyToCombo are written to key 266 by actionPerformed;
     * updateFromAttributes sets it false only around its own setSelectedIndex call.
     */
    private boolean ignoreApplyEvents = true;
    /**
     * The four margin labels are kept as fields so updateFromAttributes can retitle them between
     * 上/下/左/右 and 内侧/外侧 wording.
     */
    private ELabel leftLabel;
    private ELabel rightLabel;
    private ELabel topLabel;
    private ELabel bottomLabel;
    /**
     * 右侧一列控件的X坐标。
     */
    private int columnX;
    /**
     * *装订线位置是否含有“右”选项。
     */
    private boolean hasBindingOptions;

    /**
     * Only records the context and dialog and sizes the panel. No control exists until
     * loadAttributes runs, so that must be called before any other method.
     */
    public PagePanel(AppContext2 context, PrintSetupDialog settings) {
        this.context = context;
        this.settings = settings;
        this.setSize(settings.dialogWidth, TableMetrics.panelHeight);
    }

    /**
     * layoutComponents must come first because layoutHeaderFooter relies on columnX, currentY,
     * maxMargin and minMargin set there. A value of 0 under key 281 adds the header and footer
     * spinners, 1 adds the apply-to combo, and any other value adds neither.
     */
    protected void loadAttributes(TypedValueStore attributes) {
        this.attributes = attributes;
        layoutComponents();
        if (attributes.getInt(281) == 0) {
            layoutHeaderFooter();
        } else if (attributes.getInt(281) == 1) {
            layoutApplyTo();
        	// With app type 3 the apply-to combo is shown but disabled.
        	if(context.getAppType() == 3) {
        		this.applyToCombo.setEnabled(false);
        	}

        }

    }

    /**
     * Order matters: each step continues from the currentX and currentY left by the previous one.
     */
    private void layoutComponents() {
        layoutOrientation();
        layoutPaperSize();
        layoutMargins();
        layoutPreview();
    }

    /**
     * currentY still holds its default of 0 here, so the title sits at the top edge; the icon row
     * starts one rowHeight down, indented by a second leftInset.
     */
    private void layoutOrientation() {
        this.currentX = LayoutMetrics.leftInset;
        ETitle title = new ETitle("方向", LayoutMetrics.titleWidth);
        title.added(this, this.currentX, this.currentY);
        this.currentX += LayoutMetrics.leftInset;
        this.currentY = LayoutMetrics.rowHeight;
        EBeanUtilities.added(new ELabel(ImageLoader.getIcon(1116)), this, this.currentX, this.currentY, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.portraitButton = new ERadioButton("纵向(P)", true, 'P');
        this.currentX += LayoutMetrics.labelWidth + UIConstants.DPIAdjust(5);
        // Offsets the button by half the difference between icon height and row height so it sits
        // vertically centred on its icon.
        this.portraitButton.added(this, this.currentX, this.currentY + (LayoutMetrics.labelHeight - LayoutMetrics.rowHeight) / 2);
        // currentX is advanced by columnGap inside the argument list, so the landscape icon starts
        // one column gap past the portrait button's x.
        EBeanUtilities.added(new ELabel(ImageLoader.getIcon(1099)), this, this.currentX += LayoutMetrics.columnGap, this.currentY, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.landscapeButton = new ERadioButton("横向(S)", false, 'S');
        this.currentX += LayoutMetrics.labelWidth + UIConstants.DPIAdjust(5);
        // Unlike the portrait button, this offset is added to currentY itself, and layoutPaperSize
        // continues from that shifted position.
        this.currentY += (LayoutMetrics.labelHeight - LayoutMetrics.rowHeight) / 2;
        this.landscapeButton.added(this, this.currentX, this.currentY);
        this.orientationGroup = new EButtonGroup(new ERadioButton[]{this.portraitButton, this.landscapeButton}, this.settings, this);
        // Landscape (index 1) is selected at first; updateFromAttributes later sets the stored
        // orientation.
        this.orientationGroup.setSelectIndex(1);
    }

    private void layoutPaperSize() {
        this.currentX = LayoutMetrics.leftInset;
        this.currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        ETitle title = new ETitle("纸张尺寸", LayoutMetrics.titleWidth);
        title.added(this, this.currentX, this.currentY);
        // A combo index is used directly as a row index into the size table under key 769 by
        // actionPerformed and stateChanged.
        String[] sizeNames = (String[])this.attributes.getObject(768);
        this.sizeCombo = new EComboBox(sizeNames, LayoutMetrics.comboWidth);
        this.sizeCombo.addActionListener(this);
        this.sizeCombo.setMaximumRowCount(5);
        this.currentX += LayoutMetrics.leftInset;
        this.currentY += LayoutMetrics.rowGap + LayoutMetrics.rowHeight;
        this.sizeCombo.added(this, this.currentX, this.currentY, new ELabel("纸张尺寸(Z):", 'Z'), LayoutMetrics.fieldWidth, this.settings);
        String unitName = DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit());
        float widthScale = 1.0F;
        int unitType = this.context.getOptions().getMeasureUnit();
        // Measure units 0 and 1 step by 0.1 and units 2 and 3 by 1.0. Unit 4 also steps by 1.0,
        // with spinners 1.2 times wider, and widthScale widens the gap before the right-hand
        // column. The spinners and fields are created only for units 0 to 4, so the measure unit
        // is expected in that range.
        switch(unitType) {
            case 0:
            case 1:
                this.widthSpinner = new ESpinner((float)this.attributes.getDouble(512), 0.1, LayoutMetrics.spinnerWidth, 2, unitName, this);
                this.heightSpinner = new ESpinner((float)this.attributes.getDouble(513), 0.1, LayoutMetrics.spinnerWidth, 2, unitName, this);
                break;
            case 2:
            case 3:
                this.widthSpinner = new ESpinner((float)this.attributes.getDouble(512), 1.0, LayoutMetrics.spinnerWidth, 2, unitName, this);
                this.heightSpinner = new ESpinner((float)this.attributes.getDouble(513), 1.0, LayoutMetrics.spinnerWidth, 2, unitName, this);
                break;
            case 4:
                widthScale = 1.2F;
                this.widthSpinner = new ESpinner((float)this.attributes.getDouble(512), 1.0, (int)((float)LayoutMetrics.spinnerWidth * widthScale), 2, unitName, this);
                this.heightSpinner = new ESpinner((float)this.attributes.getDouble(513), 1.0, (int)((float)LayoutMetrics.spinnerWidth * widthScale), 2, unitName, this);
        }

        if (unitType >= 0 && unitType <= 4) {
            this.widthField = new UnitSpinnerPanel(this.widthSpinner, -1.0F, UnitLabels.basicUnitNames);
            this.heightField = new UnitSpinnerPanel(this.heightSpinner, -1.0F, UnitLabels.basicUnitNames);
        }

        // When key 281 is neither 1 nor 3, width and height accept 7.1999998092651367 to 1584 磅;
        // for 1 or 3 the lower limit is 36 磅.
        if (this.attributes.getInt(281) != 1 && this.attributes.getInt(281) != 3) {
            this.widthField.setLimits(7.1999998092651367D, 1584.0D, false, false, 7.1999998092651367D, "磅");
            this.heightField.setLimits(7.1999998092651367D, 1584.0D, false, false, 7.1999998092651367D, "磅");
        } else {
            this.widthField.setLimits(36.0D, 1584.0D, false, false, 36.0D, "磅");
            this.heightField.setLimits(36.0D, 1584.0D, false, false, 36.0D, "磅");
        }
        // Width, height and every margin spinner get the same setup: range checking, blank entry
        // allowed, mode 0x0010 and the event flag on.
        this.widthSpinner.enableCheck();
        this.widthSpinner.enableBlank();
        this.widthSpinner.setMode( 0x0010);
        this.widthSpinner.setEventFlag(true);
        this.heightSpinner.enableCheck();
        this.heightSpinner.enableBlank();
        this.heightSpinner.setMode( 0x0010);
        this.heightSpinner.setEventFlag(true);
        this.currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        this.widthField.addWithLabel(this, this.currentX, this.currentY, new ELabel("宽度(W):", 'W'), LayoutMetrics.fieldWidth, this.settings);
        // columnX is the right-hand column: past currentX by the label width, the possibly widened
        // button width and two insets; heightField and the header and footer spinners are placed
        // there.
        this.columnX = this.currentX + LayoutMetrics.fieldWidth + (int)((float)LayoutMetrics.buttonWidth * widthScale) + LayoutMetrics.leftInset * 2;
        this.heightField.addWithLabel(this, this.columnX, this.currentY, new ELabel("高度(E):", 'E'), TableMetrics.shortFieldWidth, this.settings);
        this.currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
    }

    private void layoutMargins() {
        // When isFixedMode is true, the binding-position combo gets a third 右 item, both here and
        // when updateFromAttributes rebuilds it.
        this.hasBindingOptions = this.settings.isFixedMode();
        this.currentX = LayoutMetrics.leftInset;
        // Margins are stacked with the local rowY, so currentY stays at the top of this block,
        // where layoutHeaderFooter later measures from.
        int rowY = this.currentY;
        ETitle title = new ETitle("页边距", TableMetrics.pageMarginTitleWidth + LayoutMetrics.fieldWidth);
        title.added(this, this.currentX, rowY);
        float[] defaults = computeMarginDefaults(this.context);
        this.maxMargin = (double)defaults[0];
        this.minMargin = (double)defaults[1];
        this.currentX += LayoutMetrics.leftInset;
        // Margin keys are 514 top, 515 bottom, 516 left, 517 right and 518 binding;
        // updateFromAttributes later reloads each through its UnitSpinnerPanel in 磅.
        double value = this.attributes.getDouble(514);
        this.topSpinner = new ESpinner((float)value, -1.0D, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), this);
		this.topSpinner.enableCheck();
		this.topSpinner.enableBlank();
		this.topSpinner.setMode( 0x0010);
		this.topSpinner.setEventFlag(true);
        this.topLabel = new ELabel();
        this.bottomLabel = new ELabel();
        this.topLabel.setText("上(T):");
       	this.topLabel.setDisplayedMnemonic('T');
       	this.bottomLabel.setText("下(B):");
       	this.bottomLabel.setDisplayedMnemonic('B');
        this.topMarginField = new UnitSpinnerPanel(this.topSpinner, -1.0F, UnitLabels.basicUnitNames);
        // The top row is one row plus one gap below the title; each later margin row adds a row
        // plus two gaps.
        rowY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
        this.topMarginField.addWithLabel(this, this.currentX, rowY, this.topLabel, LayoutMetrics.fieldWidth, this.settings);
        this.topMarginField.setLimits(0, 1584.0D, false, false, 0, "磅");
        value = this.attributes.getDouble(515);

        this.bottomSpinner = new ESpinner((float)value, -1.0D, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), this);
		this.bottomSpinner.enableCheck();
		this.bottomSpinner.enableBlank();
		this.bottomSpinner.setMode( 0x0010);
		this.bottomSpinner.setEventFlag(true);
        this.bottomMarginField = new UnitSpinnerPanel(this.bottomSpinner, -1.0F, UnitLabels.basicUnitNames);
        rowY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        this.bottomMarginField.addWithLabel(this, this.currentX, rowY, this.bottomLabel, LayoutMetrics.fieldWidth, this.settings);
        this.bottomMarginField.setLimits(0, 1584.0D, false, false, 0, "磅");
        value = this.attributes.getDouble(516);
        this.leftSpinner = new ESpinner((float)value, -1.0D, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), this);
		this.leftSpinner.enableCheck();
		this.leftSpinner.enableBlank();
		this.leftSpinner.setMode( 0x0010);
		this.leftSpinner.setEventFlag(true);
        this.leftLabel = new ELabel();
        this.rightLabel = new ELabel();
        this.leftLabel.setText("左(L):");
        this.leftLabel.setDisplayedMnemonic('L');

        this.rightLabel.setText("右(R):");
        this.rightLabel.setDisplayedMnemonic('R');
        this.leftMarginField = new UnitSpinnerPanel(this.leftSpinner, -1.0F, UnitLabels.basicUnitNames);
        rowY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        this.leftMarginField.addWithLabel(this, this.currentX, rowY, this.leftLabel, LayoutMetrics.fieldWidth, this.settings);
        this.leftMarginField.setLimits(0, 1584.0D, false, false, 0, "磅");
        value = this.attributes.getDouble(517);
        this.rightSpinner = new ESpinner((float)value, -1.0D, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), this);
		this.rightSpinner.enableCheck();
		this.rightSpinner.enableBlank();
		this.rightSpinner.setMode( 0x0010);
		this.rightSpinner.setEventFlag(true);
        this.rightMarginField = new UnitSpinnerPanel(this.rightSpinner, -1.0F, UnitLabels.basicUnitNames);
        rowY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        this.rightMarginField.addWithLabel(this, this.currentX, rowY, this.rightLabel, LayoutMetrics.fieldWidth, this.settings);
        this.rightMarginField.setLimits(0, 1584.0D, false, false, 0, "磅");
        value = this.attributes.getDouble(518);
        this.bindingSpinner = new ESpinner((float)value, -1.0D, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), this);
		this.bindingSpinner.enableCheck();
		this.bindingSpinner.enableBlank();
		this.bindingSpinner.setMode( 0x0010);
		this.bindingSpinner.setEventFlag(true);       
        this.bindingMarginField = new UnitSpinnerPanel(this.bindingSpinner, -1.0F, UnitLabels.basicUnitNames);
        rowY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2;
        this.bindingMarginField.addWithLabel(this, this.currentX, rowY, new ELabel("装订线(G):", 'G'), LayoutMetrics.fieldWidth, this.settings);
        this.bindingMarginField.setLimits(0, 1584.0D, false, false, 0, "磅");
        String[] items;
        
        if (this.hasBindingOptions) {
            items = new String[]{"左", "上", "右"};
            this.bindingPositionCombo = new EComboBox(items, LayoutMetrics.spinnerWidth);
        } else {
            items = new String[]{"左", "上"};
            this.bindingPositionCombo = new EComboBox(items, LayoutMetrics.spinnerWidth);
        }

        // The position combo sits one row plus two gaps below the binding margin row, without
        // advancing rowY.
        this.bindingPositionCombo.added(this, this.currentX, rowY + LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2, new ELabel("装订线位置(U):", 'U'), LayoutMetrics.fieldWidth, this.settings);
        this.bindingPositionCombo.addActionListener(this);
    }

    private void layoutPreview() {
        this.previewPanel = new PreviewPanel("预览", TableMetrics.previewWidth, TableMetrics.previewHeight, this.attributes);
        // The preview's x is the dialog's usableWidth and its y a DPI-adjusted 126.
        this.previewPanel.added(this, this.settings.usableWidth, UIConstants.DPIAdjust(126));
    }

    private void layoutHeaderFooter() {
        // Stored values under keys 519 and 520 are converted to the display unit before seeding.
        // minMargin is passed as the step, and the listener is null.
        this.headerSpinner = new ESpinner(DlgUtility.toDisplayUnit((float)this.attributes.getDouble(519), this.context.getOptions().getMeasureUnit()), this.minMargin, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), null);
        // Range is 0 to maxMargin, the 1584 limit expressed in the current measure unit.
        this.headerSpinner.setLimit(0, this.maxMargin, false, false, 0);
        this.headerSpinner.enableCheck();
        this.headerSpinner.enableBlank();
        this.headerSpinner.setMode( 0x0010);
        // Places the header row in the right-hand column, below the preview height plus two gaps,
        // measured from where layoutPaperSize left currentY.
        this.currentY += TableMetrics.previewHeight + LayoutMetrics.rowGap * 2;
        this.headerSpinner.added(this, this.columnX, this.currentY, new ELabel("页眉(H):", 'H'), TableMetrics.pageNumberWidth, this.settings);
        this.footerSpinner = new ESpinner(DlgUtility.toDisplayUnit((float)this.attributes.getDouble(520), this.context.getOptions().getMeasureUnit()), this.minMargin, LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(this.context.getOptions().getMeasureUnit()), null);
        this.footerSpinner.setLimit(0, this.maxMargin, false, false, 0);
        this.footerSpinner.enableCheck();
        this.footerSpinner.enableBlank();
        this.footerSpinner.setMode( 0x0010);
        this.footerSpinner.added(this, this.columnX, this.currentY + LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2, new ELabel("页脚(F):", 'F'), TableMetrics.pageNumberWidth, this.settings);
    }

    private void layoutApplyTo() {
        // Item names come from key 777; the chosen index is saved under key 266 through
        // setApplyTo.
        this.applyToCombo = new EComboBox((String[])this.attributes.getObject(777), TableMetrics.applyComboWidth);
        this.applyToCombo.added(this, this.settings.usableWidth, UIConstants.DPIAdjust(253), new ELabel("应用于(Y):", 'Y'), -1, this.settings);
        this.applyToCombo.addActionListener(this);
    }

    /**
     * Returns {max, step}. max is 1584 converted with DlgUtility.toUnit for the current unit.
     * Units 2, 3 and 4 fall through to the default case with step 1.0, and any other unit keeps
     * 0.1; for example, unit 2 yields {toUnit(1584, 2), 1.0}.
     */
    public static float[] computeMarginDefaults(AppContext2 context) {
        float step = 0.1F;
        int unitType = context.getOptions().getMeasureUnit();
        float max = DlgUtility.toUnit(1584.0F, unitType);
        switch(unitType) {
            case 2:
            case 3:
            case 4:
                step = 1.0F;
            default:
                return new float[]{max, step};
        }
    }

    /**
     * Reverse of saveAttributes: pushes every stored value into the controls. Stored orientation
     * under key 285 is 0 for button index 1 and 1 for button 0, with -1 meaning no selection on
     * both sides.
     */
    protected void updateFromAttributes(TypedValueStore attributes) {
        this.attributes = attributes;
        int orientation = attributes.getInt(285);
        this.orientationGroup.setSelectIndex(orientation == -1 ? -1 : (orientation == 0 ? 1 : 0));
        int pageMode = attributes.getInt(269);
        // Binding items and margin labels are rebuilt only for app types 1 and 3 when key 281 is
        // 1. The action listener is detached meanwhile, so clearing and refilling the combo writes
        // no binding position into the store.
        if ((this.context.getAppType() == 1 || this.context.getAppType() == 3) && this.attributes.getInt(281) == 1) {
            this.bindingPositionCombo.removeActionListener(this);
            this.bindingPositionCombo.removeAllItems();
            this.bindingPositionCombo.setEnabled(pageMode == 0);
            this.applyToCombo.setEnabled(pageMode != 3 && pageMode != 4);
            // foldMode is 1 exactly when the value under key 269 is 3 or 4; it disables the
            // portrait button and applyToCombo, and the binding combo then offers 内部/外部.
            int foldMode = pageMode != 3 && pageMode != 4 ? 0 : 1;
            this.portraitButton.setEnabled(foldMode == 0);
            // orientation here is the stored code, not the button index. Trace: pageMode 2 with
            // stored orientation 0 takes the 内部/外部 branch, while pageMode 2 with orientation 1
            // gets 左/上 and, with hasBindingOptions, 右.
            if (foldMode == 0 && (pageMode != 2 || orientation != 0)) {
                this.bindingPositionCombo.addItem("左");
                this.bindingPositionCombo.addItem("上");
                if (this.hasBindingOptions) {
                    this.bindingPositionCombo.addItem("右");
                }
            } else {
                this.bindingPositionCombo.addItem("内部");
                this.bindingPositionCombo.addItem("外部");
            }
            // Label trace: pageMode 2 with orientation 1 gives top 外侧 and bottom 内侧 and keeps 左/右.
            // pageMode 2 with orientation 0 keeps 上/下 and gives left 外侧, right 内侧. Any other
            // nonzero pageMode gives left 内侧, right 外侧, and pageMode 0 keeps every plain label.
            if (pageMode == 2 && orientation == 1) {
                this.setTitleAndMnemonic(this.topSpinner, this.topLabel, "外侧(O):", 'O');
                this.setTitleAndMnemonic(this.bottomSpinner, this.bottomLabel, "内侧(N):", 'N');
            } else {
                this.setTitleAndMnemonic(this.topSpinner, this.topLabel, "上(T):", 'T');
                this.setTitleAndMnemonic(this.bottomSpinner, this.bottomLabel, "下(B):", 'B');
            }

            if (pageMode != 0 && (pageMode != 2 || orientation != 1)) {
                if (pageMode == 2 && orientation == 0) {
                    this.setTitleAndMnemonic(this.leftSpinner, this.leftLabel, "外侧(O):", 'O');
                    this.setTitleAndMnemonic(this.rightSpinner, this.rightLabel, "内侧(N):", 'N');
                } else {
                    this.setTitleAndMnemonic(this.leftSpinner, this.leftLabel, "内侧(N):", 'N');
                    this.setTitleAndMnemonic(this.rightSpinner, this.rightLabel, "外侧(O):", 'O');
                }
            } else {
                this.setTitleAndMnemonic(this.leftSpinner, this.leftLabel, "左(L):", 'L');
                this.setTitleAndMnemonic(this.rightSpinner, this.rightLabel, "右(R):", 'R');
            }
            this.bindingPositionCombo.addActionListener(this);
        }

        // Size-index codes: -1 in the store selects the combo's last item, and Integer.MIN_VALUE
        // clears the selection. With ten items, -1 becomes 9 and MIN_VALUE becomes -1;
        // saveAttributes applies the inverse.
        int sizeIndex = attributes.getInt(257);
        if (sizeIndex == -1) {
            sizeIndex = this.sizeCombo.getModel().getSize() - 1;
        } else if (sizeIndex == -2147483648) {
            sizeIndex = -1;
        }

        // Detaching the listener keeps this programmatic selection from running actionPerformed,
        // which would overwrite width and height from the size table.
        this.sizeCombo.removeActionListener(this);
        this.sizeCombo.setSelectedIndex(sizeIndex);
        // Remembered so stateChanged can prefer this row when several table rows match a typed
        // size.
        this.lastSizeIndex = sizeIndex;
        this.sizeCombo.addActionListener(this);
        double width = attributes.getDouble(512);
        // Stored sizes and margins are in 磅; convertAndSetValue shows them in each field's own
        // unit.
        this.widthField.convertAndSetValue(width, "磅");
        double height = attributes.getDouble(513);
        this.heightField.convertAndSetValue(height, "磅");
        double top = attributes.getDouble(514);
        this.topMarginField.convertAndSetValue(top, "磅");
        double bottom = attributes.getDouble(515);
        this.bottomMarginField.convertAndSetValue(bottom, "磅");
        double left = attributes.getDouble(516);
        this.leftMarginField.convertAndSetValue(left, "磅");
        double right = attributes.getDouble(517);
        this.rightMarginField.convertAndSetValue(right, "磅");
        double binding = attributes.getDouble(518);
        this.bindingMarginField.convertAndSetValue(binding, "磅");
        int bindingPosition = attributes.getInt(258);
        // A stored index past the current item count, such as 2 when only 左 and 上 are listed,
        // clears the selection instead.
        this.bindingPositionCombo.setSelectedIndex(bindingPosition > this.bindingPositionCombo.getModel().getSize() - 1 ? -1 : bindingPosition);
        if (attributes.getInt(281) == 0) {
            double header = attributes.getDouble(519);
            // An infinite stored value is passed through unconverted; any other value is converted
            // to the display unit.
            this.headerSpinner.setValue(header == Double.POSITIVE_INFINITY ? header : (double)DlgUtility.toDisplayUnit((float)header, this.context.getOptions().getMeasureUnit()));
            double footer = attributes.getDouble(520);
            this.footerSpinner.setValue(footer == Double.POSITIVE_INFINITY ? footer : (double)DlgUtility.toDisplayUnit((float)footer, this.context.getOptions().getMeasureUnit()));
        } else if (this.applyToCombo != null) {
            this.ignoreApplyEvents = false;
            this.applyToCombo.setSelectedIndex(attributes.getInt(266));
            this.ignoreApplyEvents = true;
        }

        this.previewPanel.loadAttributes(attributes);
        this.previewPanel.repaint();
    }

    private void setTitleAndMnemonic(Titleable titleable, ELabel label, String text, char mnemonic) {
        label.setText(text);
        label.setDisplayedMnemonic(mnemonic);
        titleable.setTitleLabel(label);
    }

    protected void restoreFocus(TypedValueStore store) {
        switch(store.getInt(284)) {
            case 3:
                this.topSpinner.getEditor().requestFocus();
                break;
            case 5:
                this.leftSpinner.getEditor().requestFocus();
        }

        store.setBoolean(10, false);
        store.setInt(284, 0);
    }

    /**
     * Copies every control into store in 磅, after first setting boolean key 2. Width and height
     * are skipped when infinite, while margins, header and footer are written even then.
     */
    protected void saveAttributes(TypedValueStore store) {
    	store.setBoolean(2, true);
        this.setOrientation(this.orientationGroup.getSelectIndex(), store);
        int sizeIndex = this.sizeCombo.getSelectedIndex();
        // Inverse of the mapping in updateFromAttributes: no selection becomes Integer.MIN_VALUE,
        // and the last item or anything past it becomes -1.
        if (sizeIndex == -1) {
            sizeIndex = -2147483648;
        } else if (sizeIndex >= this.sizeCombo.getModel().getSize() - 1) {
            sizeIndex = -1;
        }

        this.setSizeIndex(sizeIndex, store);

        double width = this.widthField.convertUnitValue("磅");
        if (width != Double.POSITIVE_INFINITY) {
            this.setWidth(width, store);
        }

        double height = this.heightField.convertUnitValue("磅");
        if (height != Double.POSITIVE_INFINITY) {
            this.setHeight(height, store);
        }

        // Looks for a table row within the tolerance of the entered size. In portrait (button 0)
        // width is compared with column 0 and height with column 1; otherwise the pair is swapped.
        double[][] sizes = (double[][])store.getObject(769);

        int matched = 0;
        int count = sizes.length;
        // 约5毫米的容差
        double tolerance = 14.17322826385498;

        int index;
        for(index = 0; index < count; ++index) {
            if (this.orientationGroup.getSelectIndex() == 0) {
                if (Math.abs(sizes[index][0] - width) < tolerance && Math.abs(sizes[index][1] - height) < tolerance) {
                    matched = 1;
                    break;
                }
            } else if (Math.abs(sizes[index][0] - height) < tolerance && Math.abs(sizes[index][1] - width) < tolerance) {
                matched = 1;
                break;
            }
        }

        // With no match, a real selection and both dimensions finite, the size index becomes -1,
        // which selects the last combo item on reload; for example, 600 by 900 with no row that
        // close stores -1.
        if (matched == 0 && sizeIndex != -2147483648 && width != Double.POSITIVE_INFINITY && height != Double.POSITIVE_INFINITY) {
            this.setSizeIndex(-1, store);
        }

        this.setTopMargin(this.topMarginField.convertUnitValue("磅"), store);
        this.setBottomMargin(this.bottomMarginField.convertUnitValue("磅"), store);
        this.setLeftMargin(this.leftMarginField.convertUnitValue("磅"), store);
        this.setRightMargin(this.rightMarginField.convertUnitValue("磅"), store);
        this.setBindingMargin(this.bindingMarginField.convertUnitValue("磅"), store);

        this.setBindingPosition(this.bindingPositionCombo.getSelectedIndex(), store);
        // headerSpinner exists only when key 281 was 0 at load, so header and footer are saved
        // only in that case.
        if (this.headerSpinner != null) {
            double headerValue = this.headerSpinner.getValue();
            if (headerValue != Double.POSITIVE_INFINITY) {
                headerValue = DlgUtility.toPoints(this.context, (float)headerValue);
            }

            this.setHeaderMargin(headerValue, store);
            double footerValue = this.footerSpinner.getValue();
            if (footerValue != Double.POSITIVE_INFINITY) {
                footerValue = DlgUtility.toPoints(this.context, (float)footerValue);
            }

            this.setFooterMargin(footerValue, store);
        }

    }

    /**
     * Handles an orientation click. It sets boolean key 15 and stores the orientation, and rotates
     * the margins when key 281 is not 0 and all four are finite. It then swaps width and height
     * and reloads every control. Trace with top 1, bottom 2, left 3, right 4: index 0 gives top 4,
     * bottom 3, left 1, right 2, and index 1 gives top 3, bottom 4, left 2, right 1.
     */
    @Override
    public void selected(EButtonGroup group, int index) {
    	attributes.setBoolean(15, true);
        this.setOrientation(index, this.attributes);
        double top = this.topSpinner.getValue();
        double bottom = this.bottomSpinner.getValue();
        double left = this.leftSpinner.getValue();
        double right = this.rightSpinner.getValue();
        if (this.attributes.getInt(281) != 0 && !Double.isInfinite(top) && !Double.isInfinite(bottom) && !Double.isInfinite(left) && !Double.isInfinite(right)) {
            // 旋转页边距
            if (index == 0) {
                this.topSpinner.setValue(right);
                this.bottomSpinner.setValue(left);
                this.leftSpinner.setValue(top);
                this.rightSpinner.setValue(bottom);
            } else {
                this.topSpinner.setValue(left);
                this.bottomSpinner.setValue(right);
                this.leftSpinner.setValue(bottom);
                this.rightSpinner.setValue(top);
            }

            // Spinner values are in the display unit, so each is converted with toPoints before
            // being stored.
            this.setTopMargin(DlgUtility.toPoints(this.context, (float)this.topSpinner.getValue()), this.attributes);
            this.setLeftMargin(DlgUtility.toPoints(this.context, (float)this.leftSpinner.getValue()), this.attributes);
            this.setBottomMargin(DlgUtility.toPoints(this.context, (float)this.bottomSpinner.getValue()), this.attributes);
            this.setRightMargin(DlgUtility.toPoints(this.context, (float)this.rightSpinner.getValue()), this.attributes);
        }

        double width = this.widthSpinner.getValue();
        double height = this.heightSpinner.getValue();
        // The swap needs both values finite; a blank width or height leaves both unchanged.
        if (!Double.isInfinite(width) && !Double.isInfinite(height)) {
            this.widthSpinner.setValue(height);
            this.heightSpinner.setValue(width);
            this.setWidth(DlgUtility.toPoints(this.context, (float)height), this.attributes);
            this.setHeight(DlgUtility.toPoints(this.context, (float)width), this.attributes);
        }

        // Reapplies the store so combos, labels and size selection follow the new orientation;
        // this already reloads the preview, which is then reloaded again below.
        this.updateFromAttributes(this.attributes);
        this.previewPanel.loadAttributes(this.attributes);
        this.previewPanel.repaint();
    }

    /**
     * A margin spinner writes its field's 磅 value to the matching key only when finite. A width or
     * height spinner writes both dimensions and then re-picks the paper size.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        if (source != this.widthSpinner && source != this.heightSpinner) {
            if (source == this.topSpinner) {
            	double value = this.topMarginField.convertUnitValue("磅");
                if (!Double.isInfinite(value)) {
                    this.setTopMargin(value, this.attributes);
                }
            } else if (source == this.bottomSpinner) {
                double value = this.bottomMarginField.convertUnitValue("磅");
                if (!Double.isInfinite(value)) {
                    this.setBottomMargin(value, this.attributes);
                }
            } else if (source == this.leftSpinner) {
                double value = this.leftMarginField.convertUnitValue("磅");
                if (!Double.isInfinite(value)) {
                    this.setLeftMargin(value, this.attributes);
                }
            } else if (source == this.rightSpinner) {
                double value = this.rightMarginField.convertUnitValue("磅");
                if (!Double.isInfinite(value)) {
                    this.setRightMargin(value, this.attributes);
                }
            } else if (source == this.bindingSpinner) {
                double value = this.bindingMarginField.convertUnitValue("磅");
                if (!Double.isInfinite(value)) {
                    this.setBindingMargin(value, this.attributes);
                }
            }
        } else {
            // A dimension above 1584 converted with toPoints is replaced by the value already
            // stored, and size matching is then skipped.
            double width = this.widthField.convertUnitValue("磅");
            double height = this.heightField.convertUnitValue("磅");
            boolean widthTooLarge = width > DlgUtility.toPoints(this.context, 1584.0F);
            boolean heightTooLarge = height > DlgUtility.toPoints(this.context, 1584.0F);
            if (widthTooLarge) {
                width = this.attributes.getDouble(512);
            }

            this.setWidth(width, this.attributes);
            if (heightTooLarge) {
                height = this.attributes.getDouble(513);
            }

            this.setHeight(height, this.attributes);
            if (!widthTooLarge && !heightTooLarge) {
                int selectedIndex = this.sizeCombo.getSelectedIndex();
                double[][] sizes = (double[][])this.attributes.getObject(769);
                int count = sizes.length;
                boolean matched = false;
                double tolerance = 14.17322826385498;
                // The last chosen row wins while it still matches, so rows with equal dimensions
                // keep the user's choice. Otherwise the first matching row is used, and with none
                // the combo's last item. Width is compared with column 0 and height with column 1.
                if (this.lastSizeIndex >= 0 && this.lastSizeIndex < sizes.length && Math.abs(sizes[this.lastSizeIndex][0] - width) < tolerance && Math.abs(sizes[this.lastSizeIndex][1] - height) < tolerance) {
                    if (this.lastSizeIndex != this.sizeCombo.getSelectedIndex()) {
                        // Each programmatic selection runs with the listener detached so
                        // actionPerformed cannot overwrite the typed size.
                        this.sizeCombo.removeActionListener(this);
                        this.sizeCombo.setSelectedIndex(this.lastSizeIndex);
                        this.sizeCombo.addActionListener(this);
                    }

                    matched = true;
                } else {
                    for(int index = 0; index < count; ++index) {
                        if (Math.abs(sizes[index][0] - width) < tolerance && Math.abs(sizes[index][1] - height) < tolerance) {
                            if (selectedIndex != index) {
                                this.sizeCombo.removeActionListener(this);
                                this.sizeCombo.setSelectedIndex(index);
                                this.sizeCombo.addActionListener(this);
                            }

                            matched = true;
                            break;
                        }
                    }
                }

                if (!matched) {
                    this.sizeCombo.removeActionListener(this);
                    this.sizeCombo.setSelectedIndex(this.sizeCombo.getModel().getSize() - 1);
                    this.sizeCombo.addActionListener(this);
                }

                this.setSizeIndex(this.sizeCombo.getSelectedIndex(), this.attributes);
            }
        }

        this.previewPanel.loadAttributes(this.attributes);
        this.previewPanel.repaint();
    }

    /**
     * Handles the size combo, the apply-to combo and, for any other source, the binding-position
     * combo.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.sizeCombo) {
            int selectedIndex = this.sizeCombo.getSelectedIndex();
            // The last item and an empty selection leave width and height as typed.
            if (selectedIndex == this.sizeCombo.getModel().getSize() - 1 || selectedIndex == -1) {
                return;
            }

            // Landscape swaps the table columns: a row {595, 842} becomes width 842 and height
            // 595.
            boolean landscape = this.orientationGroup.getSelectIndex() == 1;

            double[] size = ((double[][])this.attributes.getObject(769))[selectedIndex];
            float width = (float)(landscape ? size[1] : size[0]);
            float height = (float)(landscape ? size[0] : size[1]);
            this.widthField.convertAndSetValue(width, "磅");
            this.heightField.convertAndSetValue(height, "磅");
            this.setWidth(landscape ? size[1] : size[0], this.attributes);
            this.setHeight(landscape ? size[0] : size[1], this.attributes);
            this.setSizeIndex(selectedIndex, this.attributes);
            this.lastSizeIndex = selectedIndex;
        } else if (source == this.applyToCombo && this.ignoreApplyEvents) {
            this.setApplyTo(this.applyToCombo.getSelectedIndex(), this.attributes);
        } else {
            this.setBindingPosition(this.bindingPositionCombo.getSelectedIndex(), this.attributes);
        }

        this.previewPanel.loadAttributes(this.attributes);
        this.previewPanel.repaint();
    }

    /**
     * Maps the button index to the stored code: 0 to 1, 1 to 0 and -1 to -1; updateFromAttributes
     * reverses it.
     */
    public void setOrientation(int index, TypedValueStore store) {
        store.setInt(285, index == -1 ? -1 : (index == 0 ? 1 : 0));
    }

    public void setSizeIndex(int index, TypedValueStore store) {
        store.setInt(257, index);
    }

    /**
     * Each geometry setter always stores the value but recalculates columns only when the value
     * changed and is finite. Codes passed to updatePageShape are 0 width, 1 height, 2 left, 3
     * right, 4 top, 5 bottom, and 6 for binding margin or position.
     */
    public void setWidth(double value, TypedValueStore store) {
        double oldValue = store.getDouble(512);
        store.setDouble(512, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(0);
        }
    }

    public void setHeight(double value, TypedValueStore store) {
        double oldValue = store.getDouble(513);
        store.setDouble(513, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(1);
        }
    }

    public void setTopMargin(double value, TypedValueStore store) {
        double oldValue = store.getDouble(514);
        store.setDouble(514, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(4);
        }
    }

    public void setBottomMargin(double value, TypedValueStore store) {
        double oldValue = store.getDouble(515);
        store.setDouble(515, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(5);
        }
    }

    public void setLeftMargin(double value, TypedValueStore store) {
        double oldValue = store.getDouble(516);
        store.setDouble(516, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(2);
        }
    }

    public void setRightMargin(double value, TypedValueStore store) {
        double oldValue = store.getDouble(517);
        store.setDouble(517, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(3);
        }
    }

    public void setBindingMargin(double value, TypedValueStore store) {
        double oldValue = store.getDouble(518);
        store.setDouble(518, value);
        if (oldValue != value && value != Double.POSITIVE_INFINITY) {
            this.updatePageShape(6);
        }
    }

    /**
     * Any change, including to -1, triggers column recalculation with code 6.
     */
    public void setBindingPosition(int index, TypedValueStore store) {
        int oldIndex = store.getInt(258);
        store.setInt(258, index);
        if (oldIndex != index) {
            this.updatePageShape(6);
        }

    }

    /**
     * Header, footer and apply-to setters only store; they never recalculate columns.
     */
    public void setHeaderMargin(double value, TypedValueStore store) {
        store.setDouble(519, value);
    }

    public void setFooterMargin(double value, TypedValueStore store) {
        store.setDouble(520, value);
    }

    public void setApplyTo(int index, TypedValueStore store) {
        store.setInt(266, index);
    }

    /**
     * 页面尺寸改变后重新计算分栏。
     */
    private void updatePageShape(int changedItem) {
        // Reads this.attributes, not the store given to the calling setter, and does nothing when
        // key 778 holds no column model.
        ColumnModel columns = (ColumnModel)this.attributes.getObject(778);
        if (columns == null) {
            return;
        }

        float width = DlgUtility.toPoints((float)this.attributes.getDouble(512));
        float height = DlgUtility.toPoints((float)this.attributes.getDouble(513));
        float left = DlgUtility.toPoints((float)this.attributes.getDouble(516));
        float right = DlgUtility.toPoints((float)this.attributes.getDouble(517));
        float top = DlgUtility.toPoints((float)this.attributes.getDouble(514));
        float bottom = DlgUtility.toPoints((float)this.attributes.getDouble(515));
        float binding = DlgUtility.toPoints((float)this.attributes.getDouble(518));
        int bindingPosition = this.attributes.getInt(258);
        int columnOption = this.attributes.getInt(291);
        // adjustColumnSpacing receives a clone plus the changedItem code. Its result replaces the
        // model under key 778, and boolean key 19 is set.
        Object adjusted = ColumnDialog.adjustColumnSpacing(width, left, right, height, top, bottom, columnOption, bindingPosition, binding, (ColumnModel)columns.clone(), changedItem);
        this.attributes.setObject(778, adjusted);
        this.attributes.setBoolean(19, true);
    }

    /**
     * Drops references to the controls, store and dialog. Any method or listener that touches
     * these fields afterwards finds them null. The preview is released only if it was created.
     */
    protected void releaseComponents() {
        this.bindingSpinner = null;
        this.rightSpinner = null;
        this.leftSpinner = null;
        this.bottomSpinner = null;
        this.topSpinner = null;
        this.heightSpinner = null;
        this.widthSpinner = null;
        this.footerSpinner = null;
        this.headerSpinner = null;
        this.applyToCombo = null;
        this.bindingPositionCombo = null;
        this.sizeCombo = null;
        this.settings = null;
        this.attributes = null;
        this.landscapeButton = null;
        this.portraitButton = null;
        this.orientationGroup = null;
        if (this.previewPanel != null) {
            this.previewPanel.release();
            this.previewPanel = null;
        }
        this.bottomLabel = null;
        this.topLabel = null;
        this.rightLabel = null;
        this.leftLabel = null;
    }

    /**
     * Null unless key 281 was 1 when loadAttributes ran.
     */
    public EComboBox getApplyToCombo(){
    	return applyToCombo;
    }

}
