/*
 * Edits an object's horizontal and vertical position with two spinners, each paired with a combo
 * box that picks the reference point. A spinner change, or focus leaving a spinner's editor,
 * forwards the value straight to the owner dialog's crop panel. setUnit picks the display unit and
 * the limits. setHorizontal/setVertical convert stored values into that unit and record them as
 * the baseline, getHorizontal/getVertical convert back, and isModified compares the controls
 * against the baseline. Every conversion uses the unitType current at the time of the call.
 */
package app.align;

import game.commonkit.DlgUtility;
import emo.doors.DoorsUtil;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import app.dialog.line.widget.SwingUtils;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PositionPanel2 extends EPanel implements ChangeListener, FocusListener {
   /**
    * Cast from the dialog passed in; its crop panel receives every position change.
    */
   private ShapeStyleDialog owner;
   /**
    * Starts at -1, so the first setUnit call with any other unit always takes effect.
    */
   private int unitType = -1;
   private ESpinner horizontalSpinner;
   private ESpinner verticalSpinner;
   private EComboBox horizontalAlign;
   private EComboBox verticalAlign;
   private String[] alignNames = new String[]{"左上角", "居中"};
   /**
    * Baselines in display units, rounded to two decimals, or NaN for a blank spinner; the two
    * align indices below are the baseline combo selections.
    */
   private float lastHorizontal;
   private float lastVertical;
   private int horizontalAlignIndex;
   private int verticalAlignIndex;

   public PositionPanel2(EDialog dialog) {
      this.owner = (ShapeStyleDialog)dialog;
      this.initialize();
   }

   private void initialize() {
      this.buildLayout();
      this.addListeners();
   }

   /**
    * Absolute layout: top advances one row at a time, and both align combos share one x so the two
    * rows line up.
    */
   private void buildLayout() {
      this.setLayout(null);
      FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
      int left = LayoutMetrics.margin;
      int top = LayoutMetrics.gap;
      ELabel titleLabel = new ELabel("位置");
      titleLabel.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
      titleLabel.added(this, left, top);
      top += LayoutMetrics.titleHeight + LayoutMetrics.gap;
      new ETitle("在幻灯片上的位置", ComboSizes.comboInnerWidth).added(this, left, top);
      top += LayoutMetrics.titleHeight + LayoutMetrics.gap;
      // The label column fits the longer of the two spinner labels plus three margins.
      int labelWidth = SwingUtils.maxStringWidth(new String[]{"水平(H):", "垂直(V):"}, metrics, 0) + LayoutMetrics.margin * 3;
      int alignLabelWidth = metrics.stringWidth("自(F):") + LayoutMetrics.margin * 4;
      FontMetrics labelMetrics = this.getFontMetrics(UIConstants.FONT);
      // Spinner width is what remains of the field row after the widest label
      int spinnerWidth = ChartLayoutMetrics.spinnerLayout.fieldWidth - (Math.max(labelMetrics.stringWidth("水平(H):"), labelMetrics.stringWidth("垂直(V):")) + ChartLayoutMetrics.spinnerLayout.labelGap - ChartLayoutMetrics.spinnerLayout.labelIndent);
      this.horizontalSpinner = new ESpinner(0.0D, 0.1D, spinnerWidth, 2, " 磅", this);
      // Initial symmetric limits, which setUnit replaces; enableBlank allows the empty editor that
      // setHorizontal uses for an invalid value.
      this.horizontalSpinner.setLimit(-225408.0D, 225408.0D, true, false, 0.0D);
      this.horizontalSpinner.enableCheck();
      this.horizontalSpinner.enableBlank();
      this.horizontalSpinner.added(this, left * 2, top, new ELabel("水平(H):", 'H'), labelWidth, this.owner);
      // The align combo starts one margin to the right of the spinner's end.
      int alignX = this.horizontalSpinner.getX() + spinnerWidth + LayoutMetrics.margin;
      this.horizontalAlign = new EComboBox(this.alignNames, ComboSizes.comboMinWidth);
      this.horizontalAlign.added(this, alignX, top, new ELabel("自(F):", 'F'), alignLabelWidth, this.owner);
      top += LayoutMetrics.fieldRowHeight;
      this.verticalSpinner = new ESpinner(0.0D, 0.1D, spinnerWidth, 2, " 磅", this);
      this.verticalSpinner.setLimit(-225408.0D, 225408.0D, true, false, 0.0D);
      this.verticalSpinner.enableCheck();
      this.verticalSpinner.enableBlank();
      this.verticalSpinner.added(this, left * 2, top, new ELabel("垂直(V):", 'V'), labelWidth, this.owner);
      this.verticalAlign = new EComboBox(this.alignNames, ComboSizes.comboMinWidth);
      this.verticalAlign.added(this, alignX, top, new ELabel("自(R):", 'R'), alignLabelWidth, this.owner);
      this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
   }

   private void addListeners() {
      this.horizontalSpinner.addChangeListener(this);
      this.horizontalSpinner.getEditor().addFocusListener(this);
      this.verticalSpinner.addChangeListener(this);
      this.verticalSpinner.getEditor().addFocusListener(this);
   }

   private void removeListeners() {
      this.horizontalSpinner.removeChangeListener(this);
      this.horizontalSpinner.getEditor().removeFocusListener(this);
      this.verticalSpinner.removeChangeListener(this);
      this.verticalSpinner.getEditor().removeFocusListener(this);
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      this.notifyChanged(event.getSource());
   }

   /**
    * The source can be a spinner or its editor, depending on which event arrived; anything else is
    * ignored.
    */
   private void notifyChanged(Object source) {
      if (source != this.horizontalSpinner && source != this.horizontalSpinner.getEditor()) {
         if (source == this.verticalSpinner || source == this.verticalSpinner.getEditor()) {
            this.owner.cropPanel.setPositionY((float)this.verticalSpinner.getValue());
         }
      } else {
         this.owner.cropPanel.setPositionX((float)this.horizontalSpinner.getValue());
      }

   }

   @Override
   public void focusGained(FocusEvent event) {
   }

   @Override
   public void focusLost(FocusEvent event) {
      // Sends the current value again when an editor loses focus, through the same path as a
      // change event.
      this.notifyChanged(event.getSource());
   }

   /**
    * Does nothing when the unit is unchanged. The new limit is 2.25408E7 converted to the unit and
    * divided by 100, applied symmetrically to both spinners.
    */
   public void setUnit(int unit) {
      if (unit != this.unitType) {
         this.unitType = unit;
         float limit = DlgUtility.convertToUnit(this.unitType, 2.25408E7F, false) / 100.0F;
         String unitName;
         // Units 0 to 4 have their own name; any other unit falls back to the default name and a
         // step of 0.1.
         if (this.unitType >= 0 && this.unitType <= 4) {
            unitName = DlgUtility.getUnitName(this.unitType);
         } else {
            unitName = DlgUtility.getDefaultUnitName();
            this.horizontalSpinner.setIncrement(0.1D);
            this.verticalSpinner.setIncrement(0.1D);
         }

         this.horizontalSpinner.setLimit(-limit, limit, true, false, 0.0D);
         this.verticalSpinner.setLimit(-limit, limit, true, false, 0.0D);
         this.horizontalSpinner.setUnitString(unitName);
         this.verticalSpinner.setUnitString(unitName);
      }

   }

   /**
    * Whitespace-only text also counts as blank.
    */
   private boolean isBlank(ESpinner spinner) {
      return spinner.getEditor().getText().trim().equals("");
   }

   /**
    * Resets the align combo to index 0 and makes that the baseline. A valid value is converted and
    * rounded to two decimals, for example 3.456 → 345.6 → 346 → 3.46; an invalid one stores NaN
    * and empties the spinner.
    */
   protected void setHorizontal(float value) {
      this.horizontalAlign.setSelectedIndex(0);
      this.horizontalAlignIndex = 0;
      if (DoorsUtil.isValid(value)) {
         this.lastHorizontal = (float)Math.round(DlgUtility.toUnit(value, this.unitType) * 100.0F) / 100.0F;
         this.horizontalSpinner.setValue(this.lastHorizontal);
      } else {
         this.lastHorizontal = Float.NaN;
         this.horizontalSpinner.setValue(null);
      }

   }

   protected float getHorizontal() {
      // A blank editor gives NaN; otherwise the value is converted back from the display unit and
      // rounded to two decimals in the same way.
      return this.isBlank(this.horizontalSpinner) ? Float.NaN : (float)Math.round(DlgUtility.fromUnit((float)this.horizontalSpinner.getValue(), this.unitType) * 100.0F) / 100.0F;
   }

   protected void setVertical(float value) {
      this.verticalAlign.setSelectedIndex(0);
      this.verticalAlignIndex = 0;
      if (DoorsUtil.isValid(value)) {
         this.lastVertical = (float)Math.round(DlgUtility.toUnit(value, this.unitType) * 100.0F) / 100.0F;
         this.verticalSpinner.setValue(this.lastVertical);
      } else {
         this.lastVertical = Float.NaN;
         this.verticalSpinner.setValue(null);
      }

   }

   protected float getVertical() {
      return this.isBlank(this.verticalSpinner) ? Float.NaN : (float)Math.round(DlgUtility.fromUnit((float)this.verticalSpinner.getValue(), this.unitType) * 100.0F) / 100.0F;
   }

   /**
    * Only the align combo changes; the spinner keeps its state.
    */
   protected void setHorizontalEnabled(boolean enabled) {
      this.horizontalAlign.setEnabled(enabled);
   }

   protected void setVerticalEnabled(boolean enabled) {
      this.verticalAlign.setEnabled(enabled);
   }

   protected int getHorizontalAlign() {
      return this.horizontalAlign.getSelectedIndex();
   }

   protected int getVerticalAlign() {
      return this.verticalAlign.getSelectedIndex();
   }

   private void setAllDisabled(boolean disabled) {
      this.horizontalSpinner.setEnabled(!disabled);
      this.horizontalAlign.setEnabled(!disabled);
      this.verticalSpinner.setEnabled(!disabled);
      this.verticalAlign.setEnabled(!disabled);
   }

   /**
    * Listeners are removed first because removeListeners reads the spinners that are nulled below.
    */
   protected void release() {
      this.removeListeners();
      this.horizontalSpinner = null;
      this.verticalSpinner = null;
      this.horizontalAlign = null;
      this.verticalAlign = null;
      this.owner = null;
      this.unitType = -1;
   }

   /**
    * Reports a change when either align combo differs from its baseline index, or when a spinner
    * value differs from the baseline stored by setHorizontal or setVertical; both sides are in
    * display units.
    */
   protected boolean isModified() {
      if (this.horizontalAlignIndex != this.horizontalAlign.getSelectedIndex()) {
         return true;
      } else if (this.verticalAlignIndex != this.verticalAlign.getSelectedIndex()) {
         return true;
      } else {
         float horizontal = (float)this.horizontalSpinner.getValue();
         // horizontal == horizontal is false only for NaN, so the first two tests catch an invalid
         // baseline while the spinner holds a number, and a number baseline while the spinner is
         // invalid.
         if (!DoorsUtil.isValid(this.lastHorizontal) && horizontal == horizontal || !DoorsUtil.isValid(horizontal) && this.lastHorizontal == this.lastHorizontal || this.lastHorizontal != horizontal) {
            return true;
         }

         float vertical = (float)this.verticalSpinner.getValue();
         if (!DoorsUtil.isValid(this.lastVertical) && vertical == vertical || !DoorsUtil.isValid(vertical) && this.lastVertical == this.lastVertical || this.lastVertical != vertical) {
            return true;
         }

         return false;
      }
   }
}
