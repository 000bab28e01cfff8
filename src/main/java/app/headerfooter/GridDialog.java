/*
 * A dialog for editing drawing-grid settings that live in a positional List shared with the caller
 * and a DocumentController host. Each constructor stores the list, reads it into fields with
 * readSettings, builds the controls with buildLayout and can then show the dialog. dialogType 3
 * gives a compact layout with a colour box; any other type gives the full layout with page-margin
 * origin, line intervals and a default button, though the extra event handling runs only for type
 * 1. While the dialog is open, stateChanged keeps the spacing and interval fields in step with the
 * spinners. On confirm, validateInput checks ranges, fillSettings writes the fields back into the
 * same list, and host.execute receives it with code 49.
 */
package app.headerfooter;

import app.ui.combo.UnitSpinnerPanel;
import app.doc.api.control.DocumentController;
import doc.measure.units.UnitLabels;
import game.commonkit.Binder;
import game.commonkit.DlgUtility;
import emo.ebeans.ColorBox;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.CurveFlags;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GridDialog extends EDialog
  implements ActionListener, ChangeListener
{
  /**
   * Padding added to the width of the unit name with index 4 to give tf, the width used for every
   * spinner and the colour box.
   */
  final int baseMargin = UIConstants.DPIAdjust(60);

  /**
   * Extra indent for the origin spinners and the vertical-interval spinner in the full layout, so
   * they sit under their check boxes; maxL1 reserves room for it.
   */
  final int spacing = UIConstants.DPIAdjust(20);

  /**
   * Computed once in buildLayout from label widths; titles, the right column and the buttons are
   * all placed relative to it.
   */
  private int dialogWidth;
  /**
   * Positional settings: 0 unit mode, 1 character/line flag, 2 float array, 3 align, 5 and 6
   * intervals, 7 use page margin, 8 show grid, 9 vertical interval on, 11 colour; fillSettings
   * writes into this same list and into the array at index 2.
   */
  private List settings;
  private DocumentController host;
  private UnitSpinnerPanel verticalSpacingBinder;
  private UnitSpinnerPanel horizontalSpacingBinder;
  private UnitSpinnerPanel horizontalOriginBinder;
  private UnitSpinnerPanel verticalOriginBinder;
  /**
   * Unit name handed to the binders as the target of their limits and conversions, so spacing and
   * origin fields end up in this unit.
   */
  final String unitKey = "磅";

  /**
   * Static, so the value returned by init is carried from one dialog instance to the next; each
   * buildLayout passes the previous value in and stores the new one.
   */
  private static int initResult;
  private ColorBox gridColorBox;
  private ECheckBox usePageMarginCheck;
  private ECheckBox showGridCheck;
  private ECheckBox verticalIntervalCheck;
  private ECheckBox alignCheck;
  private ESpinner horizontalSpacingSpinner;
  private ESpinner verticalSpacingSpinner;
  private ESpinner horizontalOriginSpinner;
  private ESpinner verticalOriginSpinner;
  private ESpinner horizontalIntervalSpinner;
  private ESpinner verticalIntervalSpinner;
  private EButton defaultButton;
  /**
   * Taken from settings index 0; it selects the unit for toUnit/fromUnit and indexes defaultValues
   * for spinners measured in that unit.
   */
  private int unitMode;
  /**
   * Indexed by unitMode for spinners shown in the page unit; index 5 is used instead for
   * character/line spinners and for both spacing binder limits.
   */
  private double[] defaultValues = { 0.1D, 0.1D, 1.0D, 1.0D, 1.0D, 0.5D };

  /**
   * Spacing in the unitKey unit, refreshed by stateChanged and syncFromEditors and written to
   * array slots 4 (horizontal) and 5 (vertical).
   */
  private float horizontalSpacing;

  private float verticalSpacing;

  private boolean usePageMargin;

  /**
   * Origins come from array slots 6 and 7, or in the full layout with page margin on, from half of
   * slots 2 and 3.
   */
  private float horizontalOrigin;

  private float verticalOrigin;

  private boolean alignObjects;

  private Color gridColor;

  private boolean showGrid;

  private boolean verticalIntervalEnabled;

  private int verticalInterval;

  private int horizontalInterval;

  /**
   * Array slot 0, the scale for horizontal character units; in the type 3 character layout the
   * spinner shows spacing divided by it, e.g. spacing 21 with base 10.5 shows 2.0.
   */
  private float horizontalBase;

  private float verticalBase;
  private int dialogType;
  private boolean showErrorDialogs = true;

  /**
   * Snapshot taken at the end of readSettings, in the order horizontal spacing, vertical spacing,
   * horizontal origin, vertical origin; validateInput restores a field from it when its editor is
   * blank.
   */
  private float[] originalValues;

  /**
   * Snapshot of the vertical then horizontal interval, taken before buildLayout may reset
   * verticalInterval to 0.
   */
  private int[] originalIntervals;

  /**
   * The shorter constructors default to dialogType 1 and to showing the dialog at once.
   */
  public GridDialog(EDialog parentEDialog, boolean modal, List settings, DocumentController host)
  {
    this(parentEDialog, modal, settings, host, 1);
  }

  public GridDialog(Frame parentFrame, boolean modal, List settings, DocumentController host)
  {
    this(parentFrame, modal, settings, host, 1);
  }

  public GridDialog(EDialog parentEDialog, boolean modal, List settings, DocumentController host, int type)
  {
    this(parentEDialog, modal, settings, host, type, Boolean.valueOf(true));
  }

  public GridDialog(Frame parentFrame, boolean modal, List settings, DocumentController host, int type)
  {
    this(parentFrame, modal, settings, host, type, Boolean.valueOf(true));
  }

  /**
   * The fields set first feed readSettings, whose fields in turn feed buildLayout, so this order
   * must be kept; a null show would throw when unboxed.
   */
  public GridDialog(EDialog parentEDialog, boolean modal, List settings, DocumentController host, int type, Boolean show)
  {
    super(parentEDialog, modal);
    this.settings = settings;
    this.host = host;
    this.dialogType = type;
    setTitle("绘图网格");
    readSettings();
    buildLayout();

    if (show.booleanValue()) {
      show();
    }
  }

  public GridDialog(Frame parentFrame, boolean modal, List settings, DocumentController host, int type, Boolean show)
  {
    super(parentFrame, modal);
    this.settings = settings;
    this.host = host;
    this.dialogType = type;
    setTitle("绘图网格");
    readSettings();

    buildLayout();

    if (show.booleanValue())
      show();
  }

  private void buildLayout() {
    // True switches the spacing spinners to character and line units scaled by the bases instead
    // of the page unit.
    boolean flag = ((Boolean)this.settings.get(1)).booleanValue();
    // Upper bound for the origin spinners; the spacing binders use the same number as a literal.
    float MAX_POINT = 1584.0F;
    FontMetrics font = getFontMetrics(UIConstants.FONT);
    int tf = this.baseMargin + font.stringWidth(DlgUtility.getUnitName(4));
    int maxL1 = 0;
    int maxL2 = 0;
    // Left-column label width: the compact layout also fits the colour label, while the full
    // layout adds check_size to the interval label and spacing to the origin label because those
    // rows are indented.
    if (this.dialogType == 3) {
      maxL1 = Math.max(Math.max(font.stringWidth("水平间距(Z):"), font.stringWidth("网格颜色(C):")), font.stringWidth("水平起点(O):")) + CurveFlags.left_indent;
    }
    else {
      maxL1 = Math.max(Math.max(font.stringWidth("水平间距(Z):"), font.stringWidth("垂直间隔(T):") + CurveFlags.check_size), font.stringWidth("水平起点(O):") + this.spacing) + CurveFlags.left_indent;
    }

    maxL2 = Math.max(Math.max(font.stringWidth("水平间隔(H):"), font.stringWidth("垂直间距(V):")), font.stringWidth("垂直起点(R):")) + CurveFlags.left_indent;

    // Two columns of label plus spinner and three indents, e.g. maxL1 100, maxL2 90, tf 120,
    // left_indent 10 gives 460, and secondRowX = 460 - 90 - 120 = 250, so the right spinner ends
    // at the dialog edge.
    this.dialogWidth = (maxL1 + maxL2 + 2 * tf + 3 * CurveFlags.left_indent);
    int secondRowX = this.dialogWidth - maxL2 - tf;
    // Compact layout: show and align check boxes, origins, spacings and colour, with only OK and
    // Cancel.
    if (this.dialogType == 3)
    {
      new ETitle("显示与对齐", this.dialogWidth).added(this.panel, 0, 0);

      int beginY = 0 + CurveFlags.margin;

      this.showGridCheck = new ECheckBox("显示网格(G)", this.showGrid, 'G', this);

      this.showGridCheck.added(this.panel, CurveFlags.left_indent, beginY);
      this.alignCheck = new ECheckBox("对象与网格对齐(S)", this.alignObjects, 's', this);
      this.alignCheck.added(this.panel, secondRowX, beginY);

      beginY += CurveFlags.y_distance + CurveFlags.separate_distance;

      new ETitle("网格设置", this.dialogWidth).added(this.panel, 0, beginY);

      beginY += CurveFlags.margin;

      this.horizontalOriginSpinner = new ESpinner(DlgUtility.toUnit(this.horizontalOrigin, this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

      this.horizontalOriginSpinner.added(this.panel, CurveFlags.left_indent, beginY, new ELabel("水平起点(O):", 'o'), maxL1, this);

      this.horizontalOriginSpinner.setLimit(0.0D, MAX_POINT, true, false, 0.0D);

      this.verticalOriginSpinner = new ESpinner(DlgUtility.toUnit(this.verticalOrigin, this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

      this.verticalOriginSpinner.added(this.panel, secondRowX, beginY, new ELabel("垂直起点(R):", 'r'), maxL2, this);

      this.verticalOriginSpinner.setLimit(0.0D, MAX_POINT, true, false, 0.0D);

      beginY += CurveFlags.spinner_distance + CurveFlags.separate_distance;

      // In character/line mode the spinners show spacing over the base, e.g. vertical spacing 31.2
      // with base 15.6 shows 2.0; otherwise spacing is rounded and converted to the page unit.
      if (flag)
      {
        this.horizontalSpacingSpinner = new ESpinner(this.horizontalSpacing * (1.0F / this.horizontalBase), this.defaultValues[5], tf, 2, DlgUtility.charUnit(), this);

        this.verticalSpacingSpinner = new ESpinner(this.verticalSpacing / this.verticalBase, this.defaultValues[5], tf, 2, DlgUtility.lineUnit(), this);

        this.horizontalSpacingBinder = new UnitSpinnerPanel(this.horizontalSpacingSpinner, this.horizontalBase, UnitLabels.charUnitNames);

        this.verticalSpacingBinder = new UnitSpinnerPanel(this.verticalSpacingSpinner, this.verticalBase, UnitLabels.rowUnitNames);
      }
      else {
        this.horizontalSpacingSpinner = new ESpinner(DlgUtility.toUnit(DlgUtility.roundUnit(this.horizontalSpacing), this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

        this.verticalSpacingSpinner = new ESpinner(DlgUtility.toUnit(DlgUtility.roundUnit(this.verticalSpacing), this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

        this.horizontalSpacingBinder = new UnitSpinnerPanel(this.horizontalSpacingSpinner, -1.0F, UnitLabels.charUnitNames);

        this.verticalSpacingBinder = new UnitSpinnerPanel(this.verticalSpacingSpinner, -1.0F, UnitLabels.rowUnitNames);
      }

      // The scale is set after construction in both branches, so the binder always ends up with
      // the current base.
      this.horizontalSpacingBinder.setScale(this.horizontalBase);
      this.verticalSpacingBinder.setScale(this.verticalBase);
      // Spacing must lie between 0.01 and 1584 in the unitKey unit; validateInput reads these
      // bounds back from the binders.
      this.horizontalSpacingBinder.setLimits(0.01F, 1584.0D, true, false, this.defaultValues[5], this.unitKey);

      this.verticalSpacingBinder.setLimits(0.01F, 1584.0D, true, false, this.defaultValues[5], this.unitKey);

      this.horizontalSpacingSpinner.added(this.panel, CurveFlags.left_indent, beginY, new ELabel("水平间距(Z):", 'z'), maxL1, this);

      this.verticalSpacingSpinner.added(this.panel, secondRowX, beginY, new ELabel("垂直间距(V):", 'v'), maxL2, this);

      beginY += CurveFlags.spinner_distance + CurveFlags.separate_distance;

      this.gridColorBox = new ColorBox(tf, 1);
      this.gridColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);

      this.gridColorBox.setColor(this.gridColor);
      this.gridColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');

      this.gridColorBox.added(this.panel, CurveFlags.left_indent, beginY, new ELabel("网格颜色(C):", 'C'), maxL1, this);

      beginY += CurveFlags.y_distance + CurveFlags.button_distance;

      // Buttons are right-aligned from dialogWidth, and the final beginY after bottom_distance
      // becomes the dialog height passed to init.
      this.ok = new EButton("确定", this.panel, this.dialogWidth - 2 * CurveFlags.button_width - 2 * CurveFlags.button_gap, beginY, this);

      this.cancel = new EButton("取消", this.panel, this.dialogWidth - CurveFlags.button_width - CurveFlags.left_indent, beginY, this);

      this.ok.addActionListener(this);

      beginY += CurveFlags.bottom_distance;

      initResult = init(initResult, this.dialogWidth, beginY);
    }
    else {
      // Full layout for every dialogType other than 3; its extra controls only get event handling
      // in actionPerformed when the type is 1.
      new ETitle("对齐绘图网格", this.dialogWidth).added(this.panel, 0, 0);

      int beginY = 0 + CurveFlags.margin;

      this.alignCheck = new ECheckBox("对象与网格对齐(S)", this.alignObjects, 's', this);

      font.stringWidth("对象与网格对齐(S)");
      this.alignCheck.added(this.panel, CurveFlags.left_indent, beginY);

      beginY += CurveFlags.y_distance + CurveFlags.separate_distance;

      new ETitle("绘图网格间距", this.dialogWidth).added(this.panel, 0, beginY);

      beginY += CurveFlags.margin;

      if (flag)
      {
        // Unlike the compact branch, the character/line spinners here start from the raw spacing
        // values, and the binder gets unitKey at construction.
        this.horizontalSpacingSpinner = new ESpinner(this.horizontalSpacing, this.defaultValues[5], tf, 2, DlgUtility.charUnit(), this);

        this.verticalSpacingSpinner = new ESpinner(this.verticalSpacing, this.defaultValues[5], tf, 2, DlgUtility.lineUnit(), this);

        this.horizontalSpacingBinder = new UnitSpinnerPanel(this.horizontalSpacingSpinner, this.horizontalBase, UnitLabels.charUnitNames, this.unitKey);

        this.verticalSpacingBinder = new UnitSpinnerPanel(this.verticalSpacingSpinner, this.verticalBase, UnitLabels.rowUnitNames, this.unitKey);
      }
      else
      {
        this.horizontalSpacingSpinner = new ESpinner(DlgUtility.toUnit(this.horizontalSpacing, this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

        this.verticalSpacingSpinner = new ESpinner(DlgUtility.toUnit(this.verticalSpacing, this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

        this.horizontalSpacingBinder = new UnitSpinnerPanel(this.horizontalSpacingSpinner, -1.0F, UnitLabels.charUnitNames);

        this.verticalSpacingBinder = new UnitSpinnerPanel(this.verticalSpacingSpinner, -1.0F, UnitLabels.rowUnitNames);
      }

      this.horizontalSpacingBinder.setScale(this.horizontalBase);
      this.verticalSpacingBinder.setScale(this.verticalBase);
      this.horizontalSpacingBinder.setLimits(0.01F, 1584.0D, true, false, this.defaultValues[5], this.unitKey);

      this.verticalSpacingBinder.setLimits(0.01F, 1584.0D, true, false, this.defaultValues[5], this.unitKey);

      // Added through the binder rather than the spinner, so the binder can show its unit names
      // beside the field.
      this.horizontalSpacingBinder.addWithLabel(this.panel, CurveFlags.left_indent, beginY, new ELabel("水平间距(Z):", 'z'), maxL1, this);

      this.verticalSpacingBinder.addWithLabel(this.panel, secondRowX, beginY, new ELabel("垂直间距(V):", 'v'), maxL2, this);

      beginY += CurveFlags.spinner_distance + CurveFlags.separate_distance;

      new ETitle("绘图网格起点", this.dialogWidth).added(this.panel, 0, beginY);

      beginY += CurveFlags.margin;

      font.stringWidth("使用页边距(M)");
      this.usePageMarginCheck = new ECheckBox("使用页边距(M)", this.usePageMargin, 'm', this);

      this.usePageMarginCheck.added(this.panel, CurveFlags.left_indent, beginY);
      this.usePageMarginCheck.addActionListener(this);

      // Only check_size is added so the origin row sits directly under the page-margin check box
      // it depends on.
      beginY += CurveFlags.check_size;

      this.horizontalOriginSpinner = new ESpinner(DlgUtility.toUnit(this.horizontalOrigin, this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

      this.horizontalOriginBinder = new UnitSpinnerPanel(this.horizontalOriginSpinner, this.horizontalBase, UnitLabels.basicUnitNames);

      // The label is shifted right by spacing and narrowed by the same amount, so the spinner
      // still lines up with the spacing spinner above.
      this.horizontalOriginBinder.addWithLabel(this.panel, CurveFlags.left_indent + this.spacing, beginY, new ELabel("水平起点(O):", 'o'), maxL1 - this.spacing, this);

      this.horizontalOriginBinder.setLimits(0.0D, MAX_POINT, true, false, 0.0D, this.unitKey);

      this.verticalOriginSpinner = new ESpinner(DlgUtility.toUnit(this.verticalOrigin, this.unitMode), this.defaultValues[this.unitMode], tf, 2, DlgUtility.getUnitName(this.unitMode), this);

      this.verticalOriginBinder = new UnitSpinnerPanel(this.verticalOriginSpinner, this.verticalBase, UnitLabels.basicUnitNames);

      this.verticalOriginBinder.addWithLabel(this.panel, secondRowX, beginY, new ELabel("垂直起点(R):", 'r'), maxL2, this);

      this.verticalOriginBinder.setLimits(0.0D, MAX_POINT, true, false, 0.0D, this.unitKey);

      beginY += CurveFlags.spinner_distance + CurveFlags.separate_distance;

      // Placed at x 0, with an untitled ETitle filling the row to its right as a separator.
      this.showGridCheck = new ECheckBox("在屏幕上显示绘图网格(L)", this.showGrid, 'L', this);

      int labelWidth = font.stringWidth("在屏幕上显示绘图网格(L)");

      this.showGridCheck.added(this.panel, 0, beginY);
      this.showGridCheck.addActionListener(this);

      // separator line continues to the right of the check box
      int titleOffset = labelWidth + CurveFlags.check_size + UIConstants.DPIAdjust(10);
      new ETitle("", this.dialogWidth - titleOffset).added(this.panel, titleOffset, beginY);

      beginY += CurveFlags.check_size + CurveFlags.separate_distance;

      // The check box acts as the label for the vertical interval spinner, which is added with an
      // empty label and indented by spacing.
      this.verticalIntervalCheck = new ECheckBox("垂直间隔(T):", this.verticalIntervalEnabled, 'T', this);
      font.stringWidth("垂直间隔(T):");
      this.verticalIntervalCheck.added(this.panel, CurveFlags.left_indent, beginY);
      this.verticalIntervalCheck.addActionListener(this);

      this.verticalIntervalSpinner = new ESpinner(this.verticalInterval, 1, tf);
      this.verticalIntervalSpinner.added(this.panel, CurveFlags.left_indent + this.spacing, beginY, new ELabel(""), maxL1 - this.spacing, this);

      this.verticalIntervalSpinner.addChangeListener(this);

      // Vertical interval runs 1 to 30, while the horizontal one below allows 0 to 30.
      this.verticalIntervalSpinner.setLimit(1.0D, 30.0D, true, false, 1.0D);

      // A disabled vertical interval counts as 0; a 0 value blanks the editor and unticks the box,
      // so enabling it later starts from 1 in actionPerformed.
      this.verticalInterval = (!this.verticalIntervalEnabled ? 0 : this.verticalInterval);

      if (this.verticalInterval == 0) {
        this.verticalIntervalSpinner.getEditor().setText("");
        this.verticalIntervalEnabled = false;
        this.verticalIntervalCheck.setSelected(this.verticalIntervalEnabled);
      }

      this.horizontalIntervalSpinner = new ESpinner(this.horizontalInterval, 1, tf);
      this.horizontalIntervalSpinner.added(this.panel, secondRowX, beginY, new ELabel("水平间隔(H):", 'H'), maxL2, this);

      this.horizontalIntervalSpinner.setLimit(0.0D, 30.0D, true, false, 0.0D);

      this.horizontalIntervalSpinner.addChangeListener(this);

      // Advance by the taller of the check box and the spinner so the buttons clear both.
      beginY += Math.max(CurveFlags.check_size, CurveFlags.spinner_distance) + CurveFlags.button_distance;

      this.ok = new EButton("确定", this.panel, this.dialogWidth - 2 * CurveFlags.button_width - CurveFlags.button_gap, beginY, this);
      this.cancel = new EButton("取消", this.panel, this.dialogWidth - CurveFlags.button_width, beginY, this);
      this.ok.addActionListener(this);
      int buttonWidth = font.stringWidth("默认(E)...");
      // The default button sits at the left edge, sized to its text plus two indents.
      this.defaultButton = new EButton("默认(E)...", 'e', this.panel, 0, beginY, buttonWidth + 2 * CurveFlags.left_indent, this);

      this.defaultButton.addActionListener(this);

      beginY += CurveFlags.bottom_distance;

      initResult = init(initResult, this.dialogWidth, beginY);
      // Initial enabled states match the check boxes: origins are editable only without the page
      // margin, and interval controls only while the grid is shown.
      this.horizontalOriginBinder.setEnabled(!this.usePageMargin);
      this.verticalOriginBinder.setEnabled(!this.usePageMargin);
      this.verticalIntervalCheck.setEnabled(this.showGrid);
      this.verticalIntervalSpinner.setEnabled(this.showGrid && this.verticalIntervalEnabled);
      this.horizontalIntervalSpinner.setEnabled(this.showGrid);
    }
  }

  private void readSettings() {
    // Each element is cast to a fixed type, so a list of the wrong shape fails here with a
    // ClassCastException.
    this.unitMode = ((Integer)this.settings.get(0)).intValue();
    float[] newSettings = (float[])this.settings.get(2);
    this.horizontalBase = newSettings[0];
    this.verticalBase = newSettings[1];
    float savedHorizontalOrigin = newSettings[2];
    float savedVerticalOrigin = newSettings[3];
    this.horizontalSpacing = newSettings[4];
    this.verticalSpacing = newSettings[5];

    this.usePageMargin = ((Boolean)this.settings.get(7)).booleanValue();

    // The compact type always uses slots 6 and 7; otherwise page margin on uses half of slots 2
    // and 3, e.g. a saved 72 gives an origin of 36.
    if (this.dialogType == 3) {
      this.horizontalOrigin = newSettings[6];
      this.verticalOrigin = newSettings[7];
    }
    else if (!this.usePageMargin)
    {
      this.horizontalOrigin = newSettings[6];

      this.verticalOrigin = newSettings[7];
    }
    else {
      this.horizontalOrigin = ((float)Binder.divide(savedHorizontalOrigin, 2.0D));

      this.verticalOrigin = ((float)Binder.divide(savedVerticalOrigin, 2.0D));
    }

    this.showGrid = ((Boolean)this.settings.get(8)).booleanValue();
    this.verticalIntervalEnabled = ((Boolean)this.settings.get(9)).booleanValue();

    this.alignObjects = ((Boolean)this.settings.get(3)).booleanValue();

    this.verticalInterval = ((Integer)this.settings.get(5)).intValue();

    this.horizontalInterval = ((Integer)this.settings.get(6)).intValue();

    this.gridColor = ((Color)this.settings.get(11));
    // Taken after the origins are chosen, so a blank origin editor falls back to the value the
    // dialog opened with.
    this.originalValues = new float[4];
    this.originalValues[0] = this.horizontalSpacing;

    this.originalValues[1] = this.verticalSpacing;

    this.originalValues[2] = this.horizontalOrigin;

    this.originalValues[3] = this.verticalOrigin;

    this.originalIntervals = new int[2];

    this.originalIntervals[0] = this.verticalInterval;

    this.originalIntervals[1] = this.horizontalInterval;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A true result from validateInput means a field is out of range, so the dialog stays open;
    // otherwise the list is filled for this dialogType and sent to the host with argument 0.
    Object source = e.getSource();
    if (source == this.ok) {
      if (validateInput()) {
        return;
      }

      buildResult(false);
      if (this.host != null) {
        this.host.execute(this.settings, 49, 0);
      }

      close();
    }
    else if (this.dialogType == 1) {
      if (source == this.usePageMarginCheck) {
        this.horizontalOriginBinder.setEnabled(!this.usePageMarginCheck.isSelected());
        this.verticalOriginBinder.setEnabled(!this.usePageMarginCheck.isSelected());
        this.usePageMarginCheck.requestFocus();
      }
      else if (source == this.defaultButton) {
        if (validateInput()) {
          return;
        }

        // A zero result from the prompt counts as confirmed; settings are filled with isDefault
        // true and the host gets argument 1 instead of 0.
        if (MessageBox.prompt(this, "q50773") == 0) {
          buildResult(true);
          if (this.host != null) {
            this.host.execute(this.settings, 49, 1);
          }

          close();
        }
      }
      else if (source == this.showGridCheck) {
        // Each interval control follows showGrid, and the vertical spinner also needs its own
        // check box ticked.
        this.showGrid = this.showGridCheck.isSelected();
        this.verticalIntervalCheck.setEnabled(this.showGrid);
        this.verticalIntervalSpinner.setEnabled((this.showGrid) && (this.verticalIntervalEnabled));

        this.horizontalIntervalSpinner.setEnabled(this.showGrid);
        this.showGridCheck.requestFocus();
      }
      else if (source == this.verticalIntervalCheck) {
        // Enabling a vertical interval stored as 0 puts the spinner at 1, its minimum, so the
        // field never stays 0 while enabled.
        this.verticalIntervalEnabled = this.verticalIntervalCheck.isSelected();
        this.verticalIntervalSpinner.setEnabled(this.verticalIntervalEnabled);

        if ((this.verticalInterval == 0) && (this.verticalIntervalEnabled))
        {
          this.verticalIntervalSpinner.setValue(1.0D);
          this.verticalInterval = 1;
        }
      }
    }
  }

  // Returns true when a field is out of range; empty fields fall back to the original values.
  private boolean validateInput()
  {
    // The minimum read from the horizontal binder is also used for the vertical spacing check
    // below.
    float min = 0.0F;
    min = (float)this.horizontalSpacingBinder.getMinimumValue();
    float maxTmp = (float)this.horizontalSpacingBinder.getMaximumValue();
    // A positive code means out of range; checks stop at the first failure, so later fields are
    // neither checked nor restored.
    int errorCode = DlgUtility.checkRange(maxTmp, min, this.horizontalSpacingSpinner, true);
    if (errorCode > 0) {
      if (this.showErrorDialogs) {
        DlgUtility.showRangeError(this, maxTmp, min, this.horizontalSpacingSpinner, this.horizontalSpacingBinder.getUnitText(), errorCode, false);
      }

      return true;
    }

    // stateChanged ignores blank text, so the field may still hold a stale value and is reset to
    // the snapshot here.
    if (this.horizontalSpacingSpinner.getEditor().getText().trim().length() == 0) {
      this.horizontalSpacing = this.originalValues[0];
    }

    maxTmp = (float)this.verticalSpacingBinder.getMaximumValue();
    errorCode = DlgUtility.checkRange(maxTmp, min, this.verticalSpacingSpinner, true);

    if (errorCode > 0) {
      if (this.showErrorDialogs) {
        DlgUtility.showRangeError(this, maxTmp, min, this.verticalSpacingSpinner, this.verticalSpacingBinder.getUnitText(), errorCode, false);
      }

      return true;
    }

    if (this.verticalSpacingSpinner.getEditor().getText().trim().length() == 0) {
      this.verticalSpacing = this.originalValues[1];
    }

    errorCode = DlgUtility.checkRange((float)this.horizontalOriginBinder.getMaximumValue(), 0.0F, this.horizontalOriginSpinner, true);

    if (errorCode > 0) {
      if (this.showErrorDialogs) {
        DlgUtility.showRangeError(this, (float)this.horizontalOriginBinder.getMaximumValue(), 0.0F, this.horizontalOriginSpinner, this.horizontalOriginBinder.getUnitText(), errorCode, false);
      }

      return true;
    }

    if (this.horizontalOriginSpinner.getEditor().getText().trim().length() == 0) {
      this.horizontalOrigin = this.originalValues[2];
    }

    errorCode = DlgUtility.checkRange((float)this.verticalOriginBinder.getMaximumValue(), 0.0F, this.verticalOriginSpinner, true);

    if (errorCode > 0) {
      if (this.showErrorDialogs) {
        DlgUtility.showRangeError(this, (float)this.verticalOriginBinder.getMaximumValue(), 0.0F, this.verticalOriginSpinner, this.verticalOriginBinder.getUnitText(), errorCode, false);
      }

      return true;
    }

    if (this.verticalOriginSpinner.getEditor().getText().trim().length() == 0) {
      this.verticalOrigin = this.originalValues[3];
    }

    // Intervals are checked only in type 1 and only while their spinner is enabled; these two
    // error dialogs are shown even when showErrorDialogs is false.
    if (this.dialogType == 1) {
      if (this.verticalIntervalSpinner.isEnabled()) {
        errorCode = DlgUtility.checkRange(30.0F, 0.0F, this.verticalIntervalSpinner, true);
        if (errorCode > 0) {
          DlgUtility.showRangeError(this, 30.0F, 0.0F, this.verticalIntervalSpinner, null, errorCode, true);
          return true;
        }

        if (this.verticalIntervalSpinner.getEditor().getText().trim().length() == 0) {
          this.verticalInterval = this.originalIntervals[0];
        }

      }

      if (this.horizontalIntervalSpinner.isEnabled()) {
        errorCode = DlgUtility.checkRange(30.0F, 0.0F, this.horizontalIntervalSpinner, true);
        if (errorCode > 0) {
          DlgUtility.showRangeError(this, 30.0F, 0.0F, this.horizontalIntervalSpinner, null, errorCode, true);
          return true;
        }

        if (this.horizontalIntervalSpinner.getEditor().getText().trim().length() == 0) {
          this.horizontalInterval = this.originalIntervals[1];
        }

      }

    }

    return false;
  }

  /**
   * With flag false it only validates silently and returns true on an error. With flag true it
   * validates silently, then, whatever the result, copies editor text into fields, fills settings
   * using the compact rules with isDefault true, sends them to the host and closes, returning the
   * validation result.
   */
  public boolean applyOrValidate(boolean flag)
  {
    boolean error = false;
    if (!flag) {
      // showErrorDialogs is turned off only for the duration of the call so spacing and origin
      // range errors produce no dialog, then it is restored.
      this.showErrorDialogs = false;
      error = validateInput();
      this.showErrorDialogs = true;
      return error;
    }

    this.showErrorDialogs = false;
    error = validateInput();
    this.showErrorDialogs = true;

    syncFromEditors();

    fillSettings(true, 3);

    if (this.host != null) {
      this.host.execute(this.settings, 49, 0);
    }

    close();

    return error;
  }

  /**
   * Silent validation: true means some field is out of range.
   */
  public boolean validateOnly()
  {
    return applyOrValidate(false);
  }

  /**
   * Detaches this dialog as listener and drops control references; the type 1 controls are touched
   * only in that type because they are null in the compact layout.
   */
  @Override
  protected void extraAction()
  {
    this.ok.removeActionListener(this);

    if (this.dialogType == 1) {
      this.usePageMarginCheck.removeActionListener(this);

      this.defaultButton.removeActionListener(this);

      this.usePageMarginCheck = null;
      this.defaultButton = null;

      this.verticalIntervalSpinner = null;
      this.horizontalIntervalSpinner = null;
    }

    this.alignCheck = null;
    this.showGridCheck = null;

    this.verticalOriginSpinner = null;
    this.horizontalOriginSpinner = null;
    this.verticalSpacingSpinner = null;
    this.horizontalSpacingSpinner = null;
  }

  /**
   * Fills settings using this dialog's own dialogType.
   */
  public List buildResult(boolean flag)
  {
    return fillSettings(flag, this.dialogType);
  }

  /**
   * Writes fields and control states back into settings and returns the same list. The compact
   * type stores spacings unrounded, converts non-blank origins from unitMode, forces both
   * intervals to 1 and stores the colour. The other branch rounds spacings, stores origins only
   * when the page margin is off, and shows or hides the grid in the host view at once.
   */
  public List fillSettings(boolean isDefault, int _dialogType)
  {
    if (_dialogType == 3) {
      float[] newSettings = (float[])this.settings.get(2);
      newSettings[4] = this.horizontalSpacing;
      newSettings[5] = this.verticalSpacing;

      // A blank origin editor leaves the stored slot unchanged.
      if (this.horizontalOriginSpinner.getEditor().getText().trim().length() > 0)
        newSettings[6] = DlgUtility.fromUnit((float)this.horizontalOriginSpinner.getValue(), this.unitMode);

      if (this.verticalOriginSpinner.getEditor().getText().trim().length() > 0)
        newSettings[7] = DlgUtility.fromUnit((float)this.verticalOriginSpinner.getValue(), this.unitMode);

      this.settings.set(2, newSettings);

      this.settings.set(3, Boolean.valueOf(this.alignCheck.isSelected()));

      this.settings.set(5, Integer.valueOf(1));
      this.settings.set(6, Integer.valueOf(1));

      this.settings.set(8, Boolean.valueOf(this.showGridCheck.isSelected()));

      this.settings.set(11, this.gridColorBox.getColor());
    }
    else
    {
      float[] originalSettings = (float[])this.settings.get(2);
      originalSettings[4] = DlgUtility.roundUnit(this.horizontalSpacing);

      originalSettings[5] = DlgUtility.roundUnit(this.verticalSpacing);

      this.settings.set(7, Boolean.valueOf(this.usePageMarginCheck.isSelected()));

      if (!this.usePageMarginCheck.isSelected())
      {
        if (this.horizontalOriginSpinner.getEditor().getText().trim().length() > 0)
          originalSettings[6] = DlgUtility.roundUnit((float)this.horizontalOriginBinder.convertUnitValue("磅"));

        if (this.verticalOriginSpinner.getEditor().getText().trim().length() > 0)
          originalSettings[7] = DlgUtility.roundUnit((float)this.verticalOriginBinder.convertUnitValue("磅"));

      }

      this.settings.set(2, originalSettings);

      // A vertical interval of 0 is stored as disabled, since its spinner minimum is 1.
      if (this.verticalInterval == 0) {
        this.verticalIntervalEnabled = false;
      }

      this.settings.set(8, Boolean.valueOf(this.showGrid));
      // The host is dereferenced here, so it must not be null on this path.
      this.host.getIMainControl().getView().setGridVisible(this.showGrid);

      this.settings.set(9, Boolean.valueOf(this.verticalIntervalEnabled));

      this.settings.set(3, Boolean.valueOf(this.alignCheck.isSelected()));

      // A disabled or blank vertical interval is stored as 1; a blank horizontal interval leaves
      // index 6 as it was.
      if ((this.verticalIntervalEnabled) && (this.verticalIntervalSpinner.getEditor().getText().trim().length() > 0)) {
        this.settings.set(5, Integer.valueOf(this.verticalInterval));
      }
      else {
        this.settings.set(5, Integer.valueOf(1));
      }

      if (this.horizontalIntervalSpinner.getEditor().getText().trim().length() > 0) {
        this.settings.set(6, Integer.valueOf(this.horizontalInterval));
      }

    }

    return this.settings;
  }

  /**
   * Keeps fields current as the user edits: intervals (type 1 only) come straight from the
   * spinner, and non-blank spacing text is converted to the unitKey unit using the matching base
   * as scale.
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    Object source = e.getSource();
    if ((source == this.verticalIntervalSpinner) && (this.dialogType == 1)) {
      this.verticalInterval = ((int)this.verticalIntervalSpinner.getValue(true));
    }
    else if ((source == this.horizontalIntervalSpinner) && (this.dialogType == 1)) {
      this.horizontalInterval = ((int)this.horizontalIntervalSpinner.getValue(true));
    }
    else if (source == this.horizontalSpacingSpinner) {
      if (this.horizontalSpacingSpinner.getEditor().getText().trim().length() > 0)
        this.horizontalSpacing = ((float)this.horizontalSpacingBinder.convertWithScale("磅", true, this.horizontalBase));
    }
    else if ((source == this.verticalSpacingSpinner) && 
      (this.verticalSpacingSpinner.getEditor().getText().trim().length() > 0))
      this.verticalSpacing = ((float)this.verticalSpacingBinder.convertWithScale("磅", true, this.verticalBase));
  }

  /**
   * Converts all four non-blank spacing and origin editors through their binders into the unitKey
   * unit without a base scale; blank editors leave the field as it is. The origin binders exist
   * only in the full layout.
   */
  public void syncFromEditors()
  {
    if (this.horizontalSpacingSpinner.getEditor().getText().trim().length() > 0) {
      this.horizontalSpacing = ((float)this.horizontalSpacingBinder.convertUnitValue("磅"));
    }

    if (this.verticalSpacingSpinner.getEditor().getText().trim().length() > 0) {
      this.verticalSpacing = ((float)this.verticalSpacingBinder.convertUnitValue("磅"));
    }

    if (this.horizontalOriginSpinner.getEditor().getText().trim().length() > 0) {
      this.horizontalOrigin = ((float)this.horizontalOriginBinder.convertUnitValue("磅"));
    }

    if (this.verticalOriginSpinner.getEditor().getText().trim().length() > 0) {
      this.verticalOrigin = ((float)this.verticalOriginBinder.convertUnitValue("磅"));
    }
  }

  /**
   * Several of these controls are null in the compact layout, and extraAction nulls most of them
   * when the dialog is done.
   */
  public ColorBox getGridColorBox()
  {
    return this.gridColorBox;
  }

  public ECheckBox getUsePageMarginCheck() {
    return this.usePageMarginCheck;
  }

  public ECheckBox getShowGridCheck() {
    return this.showGridCheck;
  }

  public ECheckBox getVerticalIntervalCheck() {
    return this.verticalIntervalCheck;
  }

  public ECheckBox getAlignCheck() {
    return this.alignCheck;
  }

  public ESpinner getHorizontalSpacingSpinner() {
    return this.horizontalSpacingSpinner;
  }

  public ESpinner getVerticalSpacingSpinner() {
    return this.verticalSpacingSpinner;
  }

  public ESpinner getHorizontalOriginSpinner() {
    return this.horizontalOriginSpinner;
  }

  public ESpinner getVerticalOriginSpinner() {
    return this.verticalOriginSpinner;
  }

  public ESpinner getHorizontalIntervalSpinner() {
    return this.horizontalIntervalSpinner;
  }

  public ESpinner getVerticalIntervalSpinner() {
    return this.verticalIntervalSpinner;
  }

  /**
   * The index read from settings entry 0.
   */
  public int getUnitMode() {
    return this.unitMode;
  }

  /**
   * On a validation error it returns at once and leaves the dialog open; otherwise it applies like
   * OK, with the host required to be non-null, and closes.
   */
  public boolean confirmAndClose() {
    if (validateInput()) {
      return true;
    }
    buildResult(false);
    this.host.execute(this.settings, 49, 0);
    close();
    return true;
  }
}
