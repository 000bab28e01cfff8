/*
 * Builds and drives a chart options panel whose controls depend on the chart type and subtype read
 * from an AxisSettings object. setSettings must run before layoutControls. It clears the previous
 * controls, creates the four sliders and lets buildControls add only the spinners, sliders, check
 * boxes and radio buttons that the current type uses. Each spinner that has a slider is kept in
 * step with it. Spinner, slider, focus, key, check box and radio events all lead into applyChange,
 * which writes the value to the settings; when undo recording is on and something changed, it also
 * records an undoable chart edit, marks the document modified and refreshes the view.
 * clearControls detaches listeners and drops the control references, and it runs again when the
 * task pane removes the panel.
 */
package app.chart.axis;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.fill2.ObjectTaskPane;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import ui.LayoutMetrics;
import ui.ChartLayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is the single listener for all of its own controls, so every handler tells the
 * controls apart by comparing the event source to its fields by identity.
 */
public class ChartOptionPanel extends EPanel implements ActionListener, ChangeListener, KeyListener, FocusListener, EButtonGroupListener, ITaskPanel {
   /**
    * Copied from settings in buildControls. layoutControls and the commit paths branch on these
    * cached values, so they describe the current controls only until the next setSettings call.
    */
   private int chartType;
   private int subType;
   private ERadioButton rgdAreaSize;
   private ERadioButton rgdWidthSize;
   private EButtonGroup btGroupBubbleSize;
   private ECheckBox checkNegBubble;
   private ESpinner spinSeriesGap;
   private ESpinner spinCategoryGap;
   private ESpinner spinDepth;
   private ESpinner spinInnerDiameter;
   private ESpinner spinBubbleScale;
   private Slider sldSeriesGap;
   private Slider sldCategoryGap;
   private Slider sldDepth;
   private Slider sldInnerDiameter;
   private ECheckBox optionCheck;
   private ECheckBox verticalLineCheck;
   private ECheckBox highLowLineCheck;
   private ECheckBox upDownBarCheck;
   /**
    * Shared model for every control. It is null between clearControls and the next setSettings,
    * and the event handlers dereference it without a null check.
    */
   private AxisSettings settings;
   private EPanel parentPanel;
   private AppContext2 app;
   /**
    * This task pane is rebuilt after check box edits and is asked to give focus back to the view
    * after each recorded edit.
    */
   private ObjectTaskPane fillPanel;
   /**
    * Set by Backspace in keyPressed. The next stateChanged call clears it and returns without
    * committing. Enter and clearControls also reset it.
    */
   private boolean stopReact;

   /**
    * The layout is null, so every child gets explicit bounds in buildControls and layoutControls.
    * The parent panel's width is later used as a lower bound for this panel's width.
    */
   public ChartOptionPanel(EPanel parent, AppContext2 toolbar, ObjectTaskPane pane) {
      this.setLayout(null);
      this.setBorder(null);
      this.parentPanel = parent;
      this.app = toolbar;
      this.fillPanel = pane;
   }

   /**
    * Fresh sliders are created each time settings are applied. The constructor ranges are
    * provisional, because buildControls resets the minimum, maximum and value of each slider it
    * uses. Sliders that a type does not use are created but never added to the panel.
    */
   private void createSliders() {
      this.sldSeriesGap = new Slider(0, 0, 500, 150);
      this.sldSeriesGap.setUI(new SliderUI(this.sldSeriesGap));
      this.sldCategoryGap = new Slider(0, 0, 500, 150);
      this.sldCategoryGap.setUI(new SliderUI(this.sldCategoryGap));
      this.sldDepth = new Slider(0, 0, 2000, 100);
      this.sldDepth.setUI(new SliderUI(this.sldDepth));
      this.sldInnerDiameter = new Slider(0, 10, 90, 50);
      this.sldInnerDiameter.setUI(new SliderUI(this.sldInnerDiameter));
   }

   /**
    * Reads the chart type and subtype, then takes one of four branches. Type 8 gets bubble
    * controls. Series-gap charts other than types 3 and 6 get a series gap row plus category gap
    * and depth rows. Remaining types other than 0 and 1 get angle, diameter or check box controls.
    * The remaining type 0 and 1 charts get overlap and category gap rows. Each slider value is set
    * with this panel's listener removed, so loading the initial value does not run stateChanged
    * and write back to the settings.
    */
   private void buildControls() {
      int labelLength = 0;
      int labelLength1 = 0;
      TextFontMetrics fm = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
      this.chartType = this.settings.getChartType();
      this.subType = this.settings.getSubType();
      // Types 0 and 1 measure the overlap and category gap labels, and other types measure the two
      // angle and diameter labels. The wider of the two sizes the label column.
      if (this.chartType < 2) {
         labelLength = fm.stringWidth("重叠比例(O):");
         labelLength1 = fm.stringWidth("分类间距(W):");
      } else {
         labelLength = fm.stringWidth("第一扇区起始角度(A)");
         labelLength1 = fm.stringWidth("圆环图内径大小(D)");
      }

      // For example, label widths of 70 and 84 pixels give a column of 84 plus
      // ChartLayoutMetrics.labelGap. Only the category-gap-only row for subtypes above 2 passes
      // labelWidth on.
      int labelWidth = (labelLength > labelLength1 ? labelLength : labelLength1) + ChartLayoutMetrics.labelGap;
      int gapPos = ChartLayoutMetrics.leftMargin + ChartLayoutMetrics.gap;
      if (this.chartType == 8) {
         int bubbleScaleY = ChartLayoutMetrics.topMargin + ChartLayoutMetrics.bodyHeight + ChartLayoutMetrics.gap;
         // The negative bubble check box sits one line plus two gaps below the bubble scale row.
         int negBubbleY = bubbleScaleY + LayoutMetrics.lineHeight + ChartLayoutMetrics.gap * 2;
         ELabel bubbleSizeLabel = new ELabel("大小表示");
         bubbleSizeLabel.added(this, ChartLayoutMetrics.leftMargin + UIConstants.DPIAdjust(10), ChartLayoutMetrics.topMargin + UIConstants.DPIAdjust(5));
         EPanel rgdBubbleSizePanel = new EPanel();
         // The radio buttons live in their own sub-panel that starts at the same origin as the
         // heading label. Inside it, each button is offset by at least one line, so the first
         // button starts below the heading.
         rgdBubbleSizePanel.added(this, ChartLayoutMetrics.leftMargin + UIConstants.DPIAdjust(10), ChartLayoutMetrics.topMargin + UIConstants.DPIAdjust(5));
         rgdBubbleSizePanel.setSize(ChartLayoutMetrics.panelWidth, ChartLayoutMetrics.bodyHeight + UIConstants.DPIAdjust(15));
         this.rgdAreaSize = new ERadioButton("气泡面积(A)", false, 'A');
         EBeanUtilities.added(this.rgdAreaSize, rgdBubbleSizePanel, UIConstants.DPIAdjust(7), LayoutMetrics.lineHeight + UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(140), LayoutMetrics.controlHeight);
         this.rgdWidthSize = new ERadioButton("气泡宽度(W)", false, 'W');
         EBeanUtilities.added(this.rgdWidthSize, rgdBubbleSizePanel, UIConstants.DPIAdjust(7), LayoutMetrics.lineHeight + LayoutMetrics.controlHeight + UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(140), LayoutMetrics.controlHeight);
         // The group reports selections to selected(), which passes the chosen index to
         // applyChange as key 0. The initial index comes from getBubbleSizeMode, so mode 0 selects
         // the area button and mode 1 selects the width button.
         this.btGroupBubbleSize = new EButtonGroup(new ERadioButton[]{this.rgdAreaSize, this.rgdWidthSize}, null, this);
         this.btGroupBubbleSize.setSelectIndex(this.settings.getBubbleSizeMode());
         ELabel sizeLabel = new ELabel("缩放气泡大小为(S):", 'S');
         sizeLabel.added(this, gapPos + LayoutMetrics.labelIndent, bubbleScaleY + UIConstants.DPIAdjust(15));
         // Bubble scale has no slider. Its spinner is limited to 0 through 300, and commitValue
         // and commitAll check the same bounds again before writing.
         this.spinBubbleScale = new ESpinner(this.settings.getBubbleScale(), 5, ChartLayoutMetrics.spinnerWidth);
         this.spinBubbleScale.setLimit(0.0D, 300.0D, true, false, 100.0D);
         this.spinBubbleScale.added(this, gapPos, bubbleScaleY);
         this.spinBubbleScale.addChangeListener(this);
         this.spinBubbleScale.getEditor().addFocusListener(this);
         this.spinBubbleScale.getEditor().addKeyListener(this);
         // The box starts selected only when the stored flag equals 1. Toggling it reaches
         // actionPerformed, which calls applyChange with key 7.
         this.checkNegBubble = new ECheckBox("显示负气泡(N)", this.settings.getNegBubbleFlag() == 1, 'N', null, this);
         this.checkNegBubble.added(this, gapPos, negBubbleY + UIConstants.DPIAdjust(12));
      } else if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType) && this.chartType != 3 && this.chartType != 6) {
         int categoryGapY = ChartLayoutMetrics.rowTop + LayoutMetrics.lineHeight + ChartLayoutMetrics.gap;
         int categoryGapY_swap = categoryGapY + LayoutMetrics.lineHeight + ChartLayoutMetrics.gap;
         // The series gap spinner and its slider share the range 0 to 500.
         this.spinSeriesGap = new ESpinner(this.settings.getSeriesGap(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "%", this);
         ELabel label = new ELabel("系列间距(G):", 'G');
         label.added(this, gapPos + LayoutMetrics.labelIndent, ChartLayoutMetrics.rowTop);
         this.spinSeriesGap.setLimit(0.0D, 500.0D, true, false, 0.0D);
         this.spinSeriesGap.added(this, gapPos, ChartLayoutMetrics.rowTop);
         this.spinSeriesGap.getEditor().addFocusListener(this);
         this.spinSeriesGap.getEditor().addKeyListener(this);
         // The listener is removed before setValue and added back afterwards, so loading the
         // stored gap into the slider does not trigger commitValue and an extra applyChange.
         this.sldSeriesGap.removeChangeListener(this);
         this.sldSeriesGap.setMinimum(0);
         this.sldSeriesGap.setMaximum(500);
         this.sldSeriesGap.setValue(this.settings.getSeriesGap());
         this.sldSeriesGap.addChangeListener(this);
         this.sldSeriesGap.setOpaque(false);
         EBeanUtilities.added(this.sldSeriesGap, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(20));
         // Types 2 and 5 get no category gap row, so their depth row moves up into the category
         // gap position.
         if (this.chartType != 2 && this.chartType != 5) {
            this.spinCategoryGap = new ESpinner(this.settings.getCategoryGap(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "%", this);
            label = new ELabel("分类间距(W):", 'w');
            label.added(this, gapPos + LayoutMetrics.labelIndent, categoryGapY + UIConstants.DPIAdjust(20));
            this.spinCategoryGap.setLimit(0.0D, 500.0D, true, false, 0.0D);
            this.spinCategoryGap.added(this, gapPos, categoryGapY);
            this.sldCategoryGap.removeChangeListener(this);
            this.sldCategoryGap.setMinimum(0);
            this.sldCategoryGap.setMaximum(500);
            this.sldCategoryGap.setValue(this.settings.getCategoryGap());
            this.sldCategoryGap.setOpaque(false);
            this.sldCategoryGap.addChangeListener(this);
            this.spinCategoryGap.getEditor().addFocusListener(this);
            this.spinCategoryGap.getEditor().addKeyListener(this);
            EBeanUtilities.added(this.sldCategoryGap, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(20));
            // Depth allows 0 to 2000, a wider range than the gap controls. Its row sits one more
            // line and gap below the category gap row.
            this.spinDepth = new ESpinner(this.settings.getDepth(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "%", this);
            label = new ELabel("透视深度(C):", 'c');
            label.added(this, gapPos + LayoutMetrics.labelIndent, categoryGapY_swap + UIConstants.DPIAdjust(38));
            this.spinDepth.setLimit(0.0D, 2000.0D, true, false, 0.0D);
            this.spinDepth.added(this, gapPos, categoryGapY_swap);
            this.sldDepth.removeChangeListener(this);
            this.sldDepth.setMinimum(0);
            this.sldDepth.setMaximum(2000);
            this.sldDepth.setValue(this.settings.getDepth());
            this.sldDepth.setOpaque(false);
            this.sldDepth.addChangeListener(this);
            this.spinDepth.getEditor().addFocusListener(this);
            this.spinDepth.getEditor().addKeyListener(this);
            EBeanUtilities.added(this.sldDepth, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(20));
         } else {
            // This is the same depth control as above, placed at the category gap row's height
            // because that row is absent.
            this.spinDepth = new ESpinner(this.settings.getDepth(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "%", this);
            label = new ELabel("透视深度(C):", 'c');
            label.added(this, gapPos + LayoutMetrics.labelIndent, categoryGapY + UIConstants.DPIAdjust(20));
            this.spinDepth.setLimit(0.0D, 2000.0D, true, false, 0.0D);
            this.spinDepth.added(this, gapPos, categoryGapY);
            this.sldDepth.removeChangeListener(this);
            this.sldDepth.setMinimum(0);
            this.sldDepth.setMaximum(2000);
            this.sldDepth.setValue(this.settings.getDepth());
            this.sldDepth.setOpaque(false);
            this.sldDepth.addChangeListener(this);
            this.spinDepth.getEditor().addFocusListener(this);
            this.spinDepth.getEditor().addKeyListener(this);
            EBeanUtilities.added(this.sldDepth, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(20));
         }
      } else if (this.chartType != 1 && this.chartType != 0) {
         if (this.chartType == 3) {
            ELabel label = new ELabel("第一扇区起始角度(A)", 'a');
            label.added(this, gapPos + LayoutMetrics.labelIndent, ChartLayoutMetrics.rowTop);
            // The start angle is limited to 0 through 360 degrees on both the spinner and the
            // slider.
            this.spinDepth = new ESpinner(this.settings.getStartAngle(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "°", this);
            this.spinDepth.setLimit(0.0D, 360.0D, true, false, 0.0D);
            this.spinDepth.added(this, gapPos, ChartLayoutMetrics.rowTop);
            this.sldDepth.removeChangeListener(this);
            this.sldDepth.setMinimum(0);
            this.sldDepth.setMaximum(360);
            this.sldDepth.setValue(this.settings.getStartAngle());
            this.sldDepth.setOpaque(false);
            this.sldDepth.addChangeListener(this);
            this.spinDepth.getEditor().addFocusListener(this);
            this.spinDepth.getEditor().addKeyListener(this);
            // The width 10 here is unscaled. layoutControls replaces these bounds with the
            // computed slider width.
            EBeanUtilities.added(this.sldDepth, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(44), 10, UIConstants.DPIAdjust(20));
         } else if (this.chartType == 6) {
            int innerDiameterY = ChartLayoutMetrics.rowTop + LayoutMetrics.lineHeight + ChartLayoutMetrics.gap;
            ELabel label = new ELabel("第一扇区起始角度(A)", 'a');
            label.added(this, gapPos + LayoutMetrics.labelIndent, ChartLayoutMetrics.rowTop);
            // Type 6 keeps its own start angle in the settings, read through getDonutStartAngle
            // rather than getStartAngle, and applyChange writes it back through
            // setDonutStartAngle.
            this.spinDepth = new ESpinner(this.settings.getDonutStartAngle(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "°", this);
            this.spinDepth.setLimit(0.0D, 360.0D, true, false, 0.0D);
            this.spinDepth.added(this, gapPos, ChartLayoutMetrics.rowTop);
            this.sldDepth.removeChangeListener(this);
            this.sldDepth.setMinimum(0);
            this.sldDepth.setMaximum(360);
            this.sldDepth.setValue(this.settings.getDonutStartAngle());
            this.sldDepth.setOpaque(false);
            this.sldDepth.addChangeListener(this);
            this.spinDepth.getEditor().addFocusListener(this);
            this.spinDepth.getEditor().addKeyListener(this);
            EBeanUtilities.added(this.sldDepth, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(44), 10, UIConstants.DPIAdjust(20));
            ELabel diameterLabel = new ELabel("圆环图内径大小(D)", 'd');
            diameterLabel.added(this, gapPos + LayoutMetrics.labelIndent, innerDiameterY + UIConstants.DPIAdjust(22));
            // The inner diameter steps by 5 and is limited to 10 through 90. The slider below gets
            // the same limits, and commitValue and commitAll drop values outside them.
            this.spinInnerDiameter = new ESpinner(this.settings.getInnerDiameter(), 5.0D, ComboSizes.comboMinWidth - 5, 2, "%", this);
            this.spinInnerDiameter.setLimit(10.0D, 90.0D, true, false, 50.0D);
            this.spinInnerDiameter.added(this, gapPos, innerDiameterY);
            this.sldInnerDiameter.removeChangeListener(this);
            this.sldInnerDiameter.setMinimum(10);
            this.sldInnerDiameter.setMaximum(90);
            this.sldInnerDiameter.setValue(this.settings.getInnerDiameter());
            this.sldInnerDiameter.setOpaque(false);
            this.sldInnerDiameter.addChangeListener(this);
            this.spinInnerDiameter.getEditor().addFocusListener(this);
            this.spinInnerDiameter.getEditor().addKeyListener(this);
            EBeanUtilities.added(this.sldInnerDiameter, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(44), 10, UIConstants.DPIAdjust(20));
         } else if (this.chartType == 2) {
            int leftMargin = ChartLayoutMetrics.rowTop;
            ELabel label = new ELabel("选项");
            label.added(this, gapPos + LayoutMetrics.optionIndent, leftMargin);
            int checkX = gapPos + UIConstants.DPIAdjust(13);
            // The first box starts 29 scaled pixels below the heading.
            leftMargin += UIConstants.DPIAdjust(29);
            this.verticalLineCheck = new ECheckBox("垂直线(D)", this.settings.getVerticalLineFlag() == 1, 'D', null, this);
            this.verticalLineCheck.added(this, checkX, leftMargin);
            leftMargin += LayoutMetrics.lineHeight + ChartLayoutMetrics.gap;
            // applyChange turns this box off when the vertical line box is switched on, and the
            // reverse also holds.
            this.highLowLineCheck = new ECheckBox("高低点连线(H)", this.settings.getHighLowLineFlag() == 1, 'H', null, this);
            this.highLowLineCheck.added(this, checkX, leftMargin);
            leftMargin += LayoutMetrics.lineHeight + ChartLayoutMetrics.gap;
            this.upDownBarCheck = new ECheckBox("涨/跌柱线(U)", this.settings.getUpDownBarFlag() == 1, 'U', null, this);
            this.upDownBarCheck.added(this, checkX, leftMargin);
         } else if (this.chartType == 5) {
            this.verticalLineCheck = new ECheckBox("垂直线(D)", this.settings.getVerticalLineFlag() == 1, 'D', null, this);
            this.verticalLineCheck.added(this, gapPos + UIConstants.DPIAdjust(9), ChartLayoutMetrics.rowTop - UIConstants.DPIAdjust(2));
         }
      } else {
         // These are type 0 and 1 charts that are not series-gap charts. The category gap row sits
         // one line plus a gap below the first row.
         int categoryRowY = ChartLayoutMetrics.rowTop + LayoutMetrics.lineHeight + ChartLayoutMetrics.gap;
         // Subtypes above 2 show only a category gap spinner, with its label attached through
         // added(). No slider is added, and layoutControls positions nothing for this case.
         if (this.subType > 2) {
            this.spinCategoryGap = new ESpinner(this.settings.getCategoryGap(), 10, ChartLayoutMetrics.spinnerWidth);
            ELabel label = new ELabel("分类间距(W):", 'w');
            // Range 0 to 500, as in the other category gap controls.
            this.spinCategoryGap.setLimit(0.0D, 500.0D, true, false, 150.0D);
            this.spinCategoryGap.added(this, gapPos, categoryRowY, label, labelWidth, null);
            this.spinCategoryGap.addChangeListener(this);
            this.spinCategoryGap.getEditor().addFocusListener(this);
            this.spinCategoryGap.getEditor().addKeyListener(this);
         } else {
            // For subtypes 0 to 2, the first row is an overlap control backed by
            // getSimpleSeriesGap rather than getSeriesGap, so its value may be negative.
            this.spinCategoryGap = new ESpinner(this.settings.getCategoryGap(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "%", this);
            this.spinSeriesGap = new ESpinner(this.settings.getSimpleSeriesGap(), 10.0D, ChartLayoutMetrics.spinnerWidth, 2, "%", this);
            this.sldSeriesGap.removeChangeListener(this);
            // Overlap runs from -100 to 100, so this is the only slider whose minimum is set below
            // zero.
            this.sldSeriesGap.setMinimum(-100);
            this.sldSeriesGap.setMaximum(100);
            this.sldSeriesGap.setValue(this.settings.getSimpleSeriesGap());
            this.sldSeriesGap.addChangeListener(this);
            this.sldCategoryGap.removeChangeListener(this);
            this.sldCategoryGap.setMinimum(0);
            this.sldCategoryGap.setMaximum(500);
            this.sldSeriesGap.setOpaque(false);
            this.sldCategoryGap.setValue(this.settings.getCategoryGap());
            this.sldCategoryGap.setOpaque(false);
            this.sldCategoryGap.addChangeListener(this);
            this.spinSeriesGap.getEditor().addFocusListener(this);
            this.spinSeriesGap.getEditor().addKeyListener(this);
            this.spinCategoryGap.getEditor().addFocusListener(this);
            this.spinCategoryGap.getEditor().addKeyListener(this);
            ELabel label = new ELabel("重叠比例(O):", 'o');
            label.added(this, gapPos + LayoutMetrics.labelIndent, ChartLayoutMetrics.rowTop);
            // The spinner limits match the slider's -100 to 100 range, so each control of the pair
            // can reach every value of the other.
            this.spinSeriesGap.setLimit(-100.0D, 100.0D, true, false, 0.0D);
            this.spinSeriesGap.added(this, gapPos, ChartLayoutMetrics.rowTop);
            EBeanUtilities.added(this.sldSeriesGap, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(20));
            label = new ELabel("分类间距(W):", 'w');
            label.added(this, gapPos + LayoutMetrics.labelIndent, categoryRowY + LayoutMetrics.labelIndent);
            this.spinCategoryGap.setLimit(0.0D, 500.0D, true, false, 150.0D);
            this.spinCategoryGap.added(this, gapPos, categoryRowY);
            EBeanUtilities.added(this.sldCategoryGap, this, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(20));
         }
      }

   }

   /**
    * Replaces the panel contents for new settings. clearControls runs before the assignment
    * because it sets settings to null. createSliders must run before buildControls, which
    * configures the sliders it finds in the fields.
    */
   public void setSettings(AxisSettings parent) {
      this.removeAll();
      this.clearControls();
      this.settings = parent;
      this.createSliders();
      this.buildControls();
   }

   /**
    * Sets the bounds of the width-dependent controls after buildControls has added them. The
    * branch tests mirror buildControls, and check boxes and labels keep the positions given at
    * build time.
    */
   public void layoutControls(int panelWidth, int panelHeight) {
      // The panel is at least as wide as the parent. For example, if DPIAdjust returned its
      // argument, a 300-pixel width would give spinner x 150, a simple slider width of 60 and a
      // series-gap slider width of 128.
      int totalWidth = this.parentPanel.getWidth() > panelWidth ? this.parentPanel.getWidth() : panelWidth;
      this.setSize(totalWidth, panelHeight);
      int x = totalWidth - UIConstants.DPIAdjust(150);
      int sliderX = UIConstants.DPIAdjust(90);
      int sliderY = UIConstants.DPIAdjust(22);
      int sliderW = totalWidth - UIConstants.DPIAdjust(240);
      int sliderS = totalWidth - UIConstants.DPIAdjust(172);
      // The bubble scale spinner sits 48 scaled pixels to the right of the common spinner column.
      if (this.chartType == 8) {
         EBeanUtilities.setBounds(this.spinBubbleScale, this, x + UIConstants.DPIAdjust(48), UIConstants.DPIAdjust(97), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(25));
      } else if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType) && this.chartType != 3 && this.chartType != 6) {
         EBeanUtilities.setBounds(this.spinSeriesGap, this, x, UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
         EBeanUtilities.setBounds(this.sldSeriesGap, this, sliderY, UIConstants.DPIAdjust(43), sliderS, UIConstants.DPIAdjust(20));
         if (this.chartType != 2 && this.chartType != 5) {
            EBeanUtilities.setBounds(this.spinCategoryGap, this, x, UIConstants.DPIAdjust(81), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
            EBeanUtilities.setBounds(this.sldCategoryGap, this, sliderY, UIConstants.DPIAdjust(87), sliderS, UIConstants.DPIAdjust(20));
            EBeanUtilities.setBounds(this.spinDepth, this, x, UIConstants.DPIAdjust(125), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
            EBeanUtilities.setBounds(this.sldDepth, this, sliderY, UIConstants.DPIAdjust(131), sliderS, UIConstants.DPIAdjust(20));
         } else {
            EBeanUtilities.setBounds(this.spinDepth, this, x, UIConstants.DPIAdjust(81), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
            EBeanUtilities.setBounds(this.sldDepth, this, sliderY, UIConstants.DPIAdjust(87), sliderS, UIConstants.DPIAdjust(20));
         }
      } else if (this.chartType != 1 && this.chartType != 0) {
         if (this.chartType == 3) {
            EBeanUtilities.setBounds(this.spinDepth, this, x, UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
            EBeanUtilities.setBounds(this.sldDepth, this, sliderY, UIConstants.DPIAdjust(44), sliderS, UIConstants.DPIAdjust(20));
         } else if (this.chartType == 6) {
            EBeanUtilities.setBounds(this.spinDepth, this, x, UIConstants.DPIAdjust(37), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
            EBeanUtilities.setBounds(this.sldDepth, this, sliderY, UIConstants.DPIAdjust(43), sliderS, UIConstants.DPIAdjust(20));
            EBeanUtilities.setBounds(this.spinInnerDiameter, this, x, UIConstants.DPIAdjust(83), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
            EBeanUtilities.setBounds(this.sldInnerDiameter, this, sliderY, UIConstants.DPIAdjust(89), sliderS, UIConstants.DPIAdjust(20));
         } else if (this.chartType == 2) {
            this.settings.invalidateLayout();
         } else if (this.chartType != 5) {
            this.settings.invalidateLayout();
         }
      } else if (this.subType <= 2) {
         EBeanUtilities.setBounds(this.spinSeriesGap, this, x, UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
         EBeanUtilities.setBounds(this.sldSeriesGap, this, sliderX, UIConstants.DPIAdjust(23), sliderW, UIConstants.DPIAdjust(20));
         EBeanUtilities.setBounds(this.spinCategoryGap, this, x, UIConstants.DPIAdjust(46), UIConstants.DPIAdjust(103), UIConstants.DPIAdjust(25));
         EBeanUtilities.setBounds(this.sldCategoryGap, this, sliderX, UIConstants.DPIAdjust(51), sliderW, UIConstants.DPIAdjust(20));
      }

   }

   /**
    * Commits spinner and slider changes, except in three cases: the chart subtype has no
    * definition, a Backspace has just set stopReact, or the source is a spinner whose isKey() is
    * true. In the last case the value reaches commitValue through focusLost or Enter instead.
    */
   @Override
   public void stateChanged(ChangeEvent evt) {
      if (evt != null && this.settings.chartDef.getSubTypeDef(this.settings.subType) != null) {
         Object obj = evt.getSource();
         // Clearing the flag here means only the first change event after a Backspace is skipped.
         if (this.stopReact) {
            this.stopReact = false;
            return;
         }

         if (!(obj instanceof ESpinner) || !((ESpinner)obj).isKey()) {
            this.commitValue(obj);
         }
      }

   }

   /**
    * Validates and applies the edit for whichever spinner or slider is the source. For each pair,
    * the spinner's error state is checked first, even when it was the slider that moved. On an
    * error the spinner shows it, is reset from the stored setting, and nothing is applied.
    * Otherwise the other control of the pair is synced with this listener removed, applyChange
    * writes the integer value, and the spinner is set again with its caret moved to the start. A
    * source that matches no field does nothing.
    */
   private void commitValue(Object obj) {
      double value;
      if (obj == this.spinSeriesGap || obj == this.sldSeriesGap) {
         // The slider path also reads spinSeriesGap, so both controls of this pair must exist
         // whenever either one sends events.
         int errorType = this.spinSeriesGap.getErrorType();
         if (errorType != 0) {
            this.spinSeriesGap.showError(errorType);
            // The reset reads the same setting that applyChange key 1 writes: the series gap for
            // series-gap charts, and the simple series gap for types 0 and 1.
            if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType)) {
               this.spinSeriesGap.setValue(this.settings.getSeriesGap());
            } else if (this.chartType == 0 || this.chartType == 1) {
               this.spinSeriesGap.setValue(this.settings.getSimpleSeriesGap());
            }

            return;
         }

         value = 0.0D;
         if (obj == this.spinSeriesGap) {
            value = this.spinSeriesGap.getValue();
            this.sldSeriesGap.removeChangeListener(this);
            // The cast truncates. For example, a typed 12.7 moves the slider to 12, applyChange
            // receives 12, and the spinner is given 12.7 again below.
            this.sldSeriesGap.setValue((int)this.spinSeriesGap.getValue());
            this.sldSeriesGap.addChangeListener(this);
         } else {
            value = this.sldSeriesGap.getValue();
            this.spinSeriesGap.removeChangeListener(this);
            this.spinSeriesGap.setValue(this.sldSeriesGap.getValue());
            this.spinSeriesGap.addChangeListener(this);
         }

         // applyChange ignores the value when it equals the stored setting, so committing an
         // unchanged gap records no edit.
         this.applyChange(1, (int)value);
         this.spinSeriesGap.setValue(value);
         this.spinSeriesGap.getEditor().setCaretPosition(0);
      }

      // The category gap follows the same pattern. Its error reset always reads getCategoryGap,
      // because both chart families store the gap there.
      if (obj == this.spinCategoryGap || obj == this.sldCategoryGap) {
         int errorType = this.spinCategoryGap.getErrorType();
         if (errorType != 0) {
            this.spinCategoryGap.showError(errorType);
            this.spinCategoryGap.setValue(this.settings.getCategoryGap());
            return;
         }

         value = 0.0D;
         if (obj == this.spinCategoryGap) {
            value = this.spinCategoryGap.getValue();
            this.sldCategoryGap.removeChangeListener(this);
            this.sldCategoryGap.setValue((int)this.spinCategoryGap.getValue());
            this.sldCategoryGap.addChangeListener(this);
         } else {
            value = this.sldCategoryGap.getValue();
            this.spinCategoryGap.removeChangeListener(this);
            this.spinCategoryGap.setValue(this.sldCategoryGap.getValue());
            this.spinCategoryGap.addChangeListener(this);
         }

         this.applyChange(2, (int)value);
         this.spinCategoryGap.setValue(value);
         this.spinCategoryGap.getEditor().setCaretPosition(0);
      }

      // The depth pair also carries the start angle for types 3 and 6, so the error reset picks
      // the depth, the donut start angle or the start angle according to the chart type.
      if (obj == this.spinDepth || obj == this.sldDepth) {
         int errorType = this.spinDepth.getErrorType();
         if (errorType != 0) {
            this.spinDepth.showError(errorType);
            if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType)) {
               this.spinDepth.setValue(this.settings.getDepth());
            } else if (this.chartType == 6) {
               this.spinDepth.setValue(this.settings.getDonutStartAngle());
            } else if (this.chartType == 3) {
               this.spinDepth.setValue(this.settings.getStartAngle());
            }

            return;
         }

         value = 0.0D;
         if (obj == this.spinDepth) {
            value = this.spinDepth.getValue();
            this.sldDepth.removeChangeListener(this);
            this.sldDepth.setValue((int)this.spinDepth.getValue());
            this.sldDepth.addChangeListener(this);
         } else {
            value = this.sldDepth.getValue();
            this.spinDepth.removeChangeListener(this);
            this.spinDepth.setValue(this.sldDepth.getValue());
            this.spinDepth.addChangeListener(this);
         }

         this.applyChange(3, (int)value);
         this.spinDepth.setValue(value);
         this.spinDepth.getEditor().setCaretPosition(0);
      }

      // This inner diameter pair is created only for type 6.
      if (obj == this.spinInnerDiameter || obj == this.sldInnerDiameter) {
         int errorType = this.spinInnerDiameter.getErrorType();
         if (errorType != 0) {
            this.spinInnerDiameter.showError(errorType);
            this.spinInnerDiameter.setValue(this.settings.getInnerDiameter());
            return;
         }

         value = 0.0D;
         if (obj == this.spinInnerDiameter) {
            value = this.spinInnerDiameter.getValue();
            this.sldInnerDiameter.removeChangeListener(this);
            this.sldInnerDiameter.setValue((int)this.spinInnerDiameter.getValue());
            this.sldInnerDiameter.addChangeListener(this);
         } else {
            value = this.sldInnerDiameter.getValue();
            this.spinInnerDiameter.removeChangeListener(this);
            this.spinInnerDiameter.setValue(this.sldInnerDiameter.getValue());
            this.spinInnerDiameter.addChangeListener(this);
         }

         // Values outside 10 to 90 return before applyChange, so the stored diameter keeps its
         // previous value.
         if (value < 10.0D || value > 90.0D) {
            return;
         }

         this.applyChange(4, (int)value);
         this.spinInnerDiameter.setValue(value);
         this.spinInnerDiameter.getEditor().setCaretPosition(0);
      }

      // Bubble scale has no slider, so only its spinner can be the source. Values outside 0 to 300
      // are dropped without an edit.
      if (obj == this.spinBubbleScale) {
         int errorType = this.spinBubbleScale.getErrorType();
         if (errorType != 0) {
            this.spinBubbleScale.showError(errorType);
            this.spinBubbleScale.setValue(this.settings.getBubbleScale());
            return;
         }

         value = this.spinBubbleScale.getValue();
         if (value < 0.0D || value > 300.0D) {
            return;
         }

         this.applyChange(5, (int)value);
         this.spinBubbleScale.setValue(value);
         this.spinBubbleScale.getEditor().setCaretPosition(0);
      }

   }

   // key selects the property: 0 bubble size mode, 1 series gap or overlap, 2 category gap,
   // 3 depth or start angle, 4 inner diameter, 5 bubble scale, 6-10 check box flags
   private void applyChange(int key, int value) {
      // Does nothing when there is no chart view. The edit goes ahead only when the active sheet
      // view or its sheet is missing, no shape is selected, or bit 8192 of the sheet's protection
      // flags is set.
      ChartControl ctrl = ChartAccess.getChartViewWith(this.app, false, true);
      if (ctrl != null) {
         SpreadsheetView sv = ctrl.document.getBinder().getActiveSheet();
         if (sv == null || sv.getActiveSheet() == null || !sv.getActiveSheet().isShapeSelected() || (sv.getActiveSheet().getProtectionFlags() & 8192) != 0) {
            // The edit action covers the current chart index. It is created before the settings
            // are written and is used below only when undo is recorded and something was updated.
            ChartEditAction cea = ChartActions.createEditAction(ctrl, false, new int[]{ctrl.chartIndex});
            Boolean isUpdate = false;
            // Keys 0, 6, 7 and 8 to 10 always count as an update. Keys 1 to 5 count only when the
            // new value differs from the stored one.
            if (key == 0) {
               this.settings.setBubbleSizeMode(value);
               isUpdate = true;
            } else if (key == 1) {
               // Key 1 writes the series gap for series-gap charts other than types 3 and 6. For
               // type 0 and 1 charts that are not series-gap charts, it writes the simple series
               // gap. For any other type nothing changes.
               if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType) && this.chartType != 3 && this.chartType != 6 && this.settings.getSeriesGap() != value) {
                  this.settings.setSeriesGap(value);
                  isUpdate = true;
               } else if (!ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType) && (this.chartType == 0 || this.chartType == 1) && this.settings.getSimpleSeriesGap() != value) {
                  this.settings.setSimpleSeriesGap(value);
                  isUpdate = true;
               }
            } else if (key == 2) {
               if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType) && this.chartType != 3 && this.chartType != 6 && this.settings.getCategoryGap() != value) {
                  this.settings.setCategoryGap(value);
                  isUpdate = true;
               } else if ((this.chartType == 0 || this.chartType == 1) && this.settings.getCategoryGap() != value) {
                  this.settings.setCategoryGap(value);
                  isUpdate = true;
               }
            } else if (key == 3) {
               if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType) && this.chartType != 3 && this.chartType != 6 && this.settings.getDepth() != value) {
                  this.settings.setDepth(value);
                  isUpdate = true;
               } else if (this.chartType == 6 && this.settings.getDonutStartAngle() != value) {
                  this.settings.setDonutStartAngle(value);
                  isUpdate = true;
               } else if (this.chartType == 3 && this.settings.getStartAngle() != value) {
                  this.settings.setStartAngle(value);
                  isUpdate = true;
               }
            } else if (key == 4) {
               // Keys 4 and 5 apply regardless of chart type. Their range checks happen earlier,
               // in commitValue.
               if (this.settings.getInnerDiameter() != value) {
                  this.settings.setInnerDiameter(value);
                  isUpdate = true;
               }
            } else if (key == 5) {
               if (this.settings.getBubbleScale() != value) {
                  this.settings.setBubbleScale(value);
                  isUpdate = true;
               }
            } else if (key == 6) {
               this.settings.setOptionFlag(value);
               isUpdate = true;
            } else if (key == 7) {
               this.settings.setNegBubbleFlag(value);
               isUpdate = true;
            } else if (key == 8) {
               this.settings.setVerticalLineFlag(value);
               // Turning the vertical line on clears a selected high-low line box and its flag,
               // and key 9 does the reverse. Turning either option off leaves the other one as it
               // is.
               if (value == 1 && this.highLowLineCheck != null && this.highLowLineCheck.isSelected()) {
                  this.highLowLineCheck.setSelected(false);
                  this.settings.setHighLowLineFlag(0);
               }

               isUpdate = true;
            } else if (key == 9) {
               this.settings.setHighLowLineFlag(value);
               if (value == 1 && this.verticalLineCheck != null && this.verticalLineCheck.isSelected()) {
                  this.verticalLineCheck.setSelected(false);
                  this.settings.setVerticalLineFlag(0);
               }

               isUpdate = true;
            } else if (key == 10) {
               this.settings.setUpDownBarFlag(value);
               isUpdate = true;
            }

            // The edit, the modified flag and the view refresh happen only when undo recording is
            // on and something changed; otherwise only the settings object changes. The edit is
            // recorded in one of three ways, depending on the chart selection kind and whether the
            // chart is on the drawing layer.
            if (this.settings.isRecordUndo() && isUpdate != false) {
               if (ChartUtils.isChartSelectionKind()) {
                  ChartHelper.commitChartEdit(ctrl.getSurface(), ctrl.getOwnerObject(), cea, "更改系列");
               } else if (ctrl.isDrawingLayer()) {
                  SheetFormulaUtil.applyFormula(ctrl.getSurface(), cea, "更改系列", sv.getPath(), sv.getSelectedIndices(), true, true, true);
               } else {
                  ctrl.getSurface().getShapeMediator().fireUndoableEditUpdate(cea, "更改系列");
               }

               // After a check box edit (keys 8 to 10), the auxiliary handles are reset, the
               // element name is shown again and the task pane's panels are rebuilt.
               if (key == 8 || key == 9 || key == 10) {
                  ctrl.getAuxHandles().reset();
                  ChartEditUtil.showElementName(ctrl.getSurface(), ctrl, ChartEditUtil.getElementName(ctrl, ctrl.getFillMode(), ctrl.getHandleSize()));
                  this.fillPanel.rebuildPanels();
               }

               // After each recorded edit, the chart is marked modified, the view is refreshed and
               // focus is returned to it.
               CommonKit.setModified(ctrl.document, ctrl.chartIndex, true);
               ctrl.document.getBinder().refreshView();
               this.fillPanel.restoreFocusToView();
            }

         }
      }
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      if (evt != null) {
         Object obj = evt.getSource();
         if (obj == this.optionCheck) {
            this.applyChange(6, this.optionCheck.isSelected() ? 1 : 0);
         }

         if (obj == this.checkNegBubble) {
            this.applyChange(7, this.checkNegBubble.isSelected() ? 1 : 0);
         }

         if (obj == this.verticalLineCheck) {
            this.applyChange(8, this.verticalLineCheck.isSelected() ? 1 : 0);
         }

         if (obj == this.highLowLineCheck) {
            this.applyChange(9, this.highLowLineCheck.isSelected() ? 1 : 0);
         }

         if (obj == this.upDownBarCheck) {
            this.applyChange(10, this.upDownBarCheck.isSelected() ? 1 : 0);
         }

      }
   }

   /**
    * Writes every spinner that exists into the settings, in the order series gap, category gap,
    * depth, inner diameter, bubble scale. It records no undo and does not refresh the view, and it
    * reads only spinner values, never slider positions. It returns false at the first spinner with
    * an error or an out-of-range value, and settings written from earlier spinners stay written.
    */
   protected boolean commitAll() {
      double value;
      int errorType;
      if (this.spinSeriesGap != null) {
         errorType = this.spinSeriesGap.getErrorType();
         if (errorType != 0) {
            this.spinSeriesGap.showError(errorType);
            return false;
         }

         value = this.spinSeriesGap.getValue();
         // Types 3 and 6 never reach this block, because they create no series gap spinner.
         if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType)) {
            this.settings.setSeriesGap((int)value);
         } else if (this.chartType == 0 || this.chartType == 1) {
            this.settings.setSimpleSeriesGap((int)value);
         }
      }

      if (this.spinCategoryGap != null) {
         errorType = this.spinCategoryGap.getErrorType();
         if (errorType != 0) {
            this.spinCategoryGap.showError(errorType);
            return false;
         }

         value = this.spinCategoryGap.getValue();
         if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType)) {
            this.settings.setCategoryGap((int)value);
         } else if (this.chartType == 0 || this.chartType == 1) {
            this.settings.setCategoryGap((int)value);
         }
      }

      // For types 3 and 6 the depth spinner holds a start angle, so the target setting depends on
      // the type. For a type that matches none of the three cases, the value is not written.
      if (this.spinDepth != null) {
         errorType = this.spinDepth.getErrorType();
         if (errorType != 0) {
            this.spinDepth.showError(errorType);
            return false;
         }

         value = this.spinDepth.getValue();
         if (ChartUtil.isSeriesGapChart(this.settings.chartDef, this.settings.subType)) {
            this.settings.setDepth((int)value);
         } else if (this.chartType == 6) {
            this.settings.setDonutStartAngle((int)value);
         } else if (this.chartType == 3) {
            this.settings.setStartAngle((int)value);
         }
      }

      if (this.spinInnerDiameter != null) {
         errorType = this.spinInnerDiameter.getErrorType();
         if (errorType != 0) {
            this.spinInnerDiameter.showError(errorType);
            return false;
         }

         value = this.spinInnerDiameter.getValue();
         // Unlike the error check above, an out-of-range value returns false without showing
         // anything.
         if (value < 10.0D || value > 90.0D) {
            return false;
         }

         this.settings.setInnerDiameter((int)value);
      }

      if (this.spinBubbleScale != null) {
         errorType = this.spinBubbleScale.getErrorType();
         if (errorType != 0) {
            this.spinBubbleScale.showError(errorType);
            return false;
         }

         value = this.spinBubbleScale.getValue();
         if (value < 0.0D || value > 300.0D) {
            return false;
         }

         this.settings.setBubbleScale((int)value);
      }

      // Reached only when every spinner that exists has passed its checks.
      return true;
   }

   @Override
   public void selected(EButtonGroup ebg, int inditify) {
      this.applyChange(0, inditify);
   }

   @Override
   public void focusGained(FocusEvent arg0) {
   }

   @Override
   public void focusLost(FocusEvent evt) {
      // Focus listeners are added only to spinner editors, so the source is an editor and its
      // parent is matched against the spinner fields in commitValue. A parent that matches none of
      // them commits nothing.
      ETextField et = (ETextField)evt.getSource();
      this.commitValue(et.getParent());
   }

   // Backspace suppresses the next change event; Enter commits the edited value
   @Override
   public void keyPressed(KeyEvent evt) {
      Object obj = evt.getSource();
      // Key code 8 is KeyEvent.VK_BACK_SPACE and 10 is KeyEvent.VK_ENTER.
      if (evt.getKeyCode() == 8) {
         this.stopReact = true;
      } else if (evt.getKeyCode() == 10) {
         this.stopReact = false;
         // Enter calls commitValue directly, bypassing both the stopReact and the isKey checks in
         // stateChanged.
         this.commitValue(((ETextField)obj).getParent());
      }

   }

   @Override
   public void keyReleased(KeyEvent arg0) {
   }

   @Override
   public void keyTyped(KeyEvent arg0) {
   }

   /**
    * Detaches this panel from every slider and spinner, disposes each spinner editor's binding
    * when one is present, and nulls the control fields and settings. The components themselves
    * stay in the panel until removeAll, which setSettings calls first. Calling this again finds
    * null fields and only resets the remaining references.
    */
   public void clearControls() {
      if (this.sldSeriesGap != null) {
         this.sldSeriesGap.removeChangeListener(this);
         this.sldSeriesGap = null;
      }

      if (this.sldCategoryGap != null) {
         this.sldCategoryGap.removeChangeListener(this);
         this.sldCategoryGap = null;
      }

      if (this.sldDepth != null) {
         this.sldDepth.removeChangeListener(this);
         this.sldDepth = null;
      }

      if (this.sldInnerDiameter != null) {
         this.sldInnerDiameter.removeChangeListener(this);
         this.sldInnerDiameter = null;
      }

      if (this.spinSeriesGap != null) {
         this.spinSeriesGap.removeChangeListener(this);
         // Both the editor and its binding can be null, so each is checked before dispose.
         if (this.spinSeriesGap.getEditor() != null && this.spinSeriesGap.getEditor().getBinding() != null) {
            this.spinSeriesGap.getEditor().getBinding().dispose();
         }

         this.spinSeriesGap = null;
      }

      if (this.spinCategoryGap != null) {
         this.spinCategoryGap.removeChangeListener(this);
         if (this.spinCategoryGap.getEditor() != null && this.spinCategoryGap.getEditor().getBinding() != null) {
            this.spinCategoryGap.getEditor().getBinding().dispose();
         }

         this.spinCategoryGap = null;
      }

      if (this.spinDepth != null) {
         this.spinDepth.removeChangeListener(this);
         if (this.spinDepth.getEditor() != null && this.spinDepth.getEditor().getBinding() != null) {
            this.spinDepth.getEditor().getBinding().dispose();
         }

         this.spinDepth = null;
      }

      if (this.spinInnerDiameter != null) {
         this.spinInnerDiameter.removeChangeListener(this);
         if (this.spinInnerDiameter.getEditor() != null && this.spinInnerDiameter.getEditor().getBinding() != null) {
            this.spinInnerDiameter.getEditor().getBinding().dispose();
         }

         this.spinInnerDiameter = null;
      }

      if (this.spinBubbleScale != null) {
         this.spinBubbleScale.removeChangeListener(this);
         if (this.spinBubbleScale.getEditor() != null && this.spinBubbleScale.getEditor().getBinding() != null) {
            this.spinBubbleScale.getEditor().getBinding().dispose();
         }

         this.spinBubbleScale = null;
      }

      // setSettings assigns a new settings object right after this call.
      this.settings = null;
      this.rgdAreaSize = null;
      this.rgdWidthSize = null;
      this.btGroupBubbleSize = null;
      this.checkNegBubble = null;
      this.optionCheck = null;
      this.verticalLineCheck = null;
      this.highLowLineCheck = null;
      this.upDownBarCheck = null;
      this.stopReact = false;
   }

   @Override
   public JComponent getComponent() {
      return null;
   }

   @Override
   public int getMinHeight(int mode) {
      return 0;
   }

   @Override
   public void willBeRemoved() {
      this.clearControls();
   }

   @Override
   public void hasBeenAdded() {
   }

   @Override
   public Object checkInfo(int key, Object obj) {
      return null;
   }
}
