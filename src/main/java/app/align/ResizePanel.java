/*
 * Builds and drives a size panel for a ShapeStyleDialog. It holds spinners for height, width,
 * rotation and height and width scale percentages, check boxes for aspect lock, print and drag,
 * and labels showing the original size. The setters convert values with the current unitIndex, so
 * applyUnit needs to run before them. The setters also record the baselines that isModified
 * compares against, and the getters report a blank field as -1. Edits to the height, width and
 * scale fields reach onValueChanged through stateChanged or focusLost, which keeps the paired
 * fields consistent and passes each new size and its ratio to the previous size to the owner's
 * cropPanel. The reset button restores the original size and zero rotation, and release unhooks
 * every listener and drops the widgets.
 */
package app.align;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import ui.LayoutMetrics;
import ui.ChartLayoutMetrics;
import app.ui.toolbar.ComboSizes;
import app.graphics.common.PointSizes;
import app.format2.PictureObject;
import app.dialog.line.widget.SwingUtils;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel listens to its own widgets: change events from the spinners, focus and key events from
 * their editors, and action events from the check boxes and the reset button.
 */
public class ResizePanel extends JPanel implements ChangeListener, ActionListener, KeyListener, FocusListener {
   /**
    * unitIndex starts at -1, so the first applyUnit call with any real index passes its change
    * check. Indexes 0 to 4 display two decimals and any other index displays whole numbers. mode
    * picks the layout and the reset behaviour: modes 1 and 2 leave the print box off the panel,
    * and only mode 2 pushes reset sizes to the crop panel.
    */
   private int unitIndex = -1, mode;
   /**
    * origHeight and origWidth are the values last set through setHeightValue and setWidthValue.
    * They serve as the isModified baseline and as the fallback base for percentages.
    * lastOrigHeight and lastOrigWidth hold the rounded original size, with -1 meaning none is
    * known, and they take priority as the percentage base when positive.
    */
   private float origHeight, origWidth, heightValue, widthValue, lastOrigHeight = -1, lastOrigWidth = -1;
   /**
    * These offsets are subtracted from the original size whenever a scale percentage or a reset
    * turns it back into a height or width. Nothing in this class assigns them, so they stay 0
    * unless other code sets them.
    */
   protected float heightOffset, widthOffset;
   /**
    * These are the baselines recorded by setRotation, setScaleHeight and setScaleWidth. A value of
    * -1 marks a blank field, which isModified then skips, and a rotationValue of -1 also keeps
    * reset from zeroing the rotation.
    */
   private int rotationValue, scaleHeightValue, scaleWidthValue;
   /**
    * Example: a previous height of 4 and a new height of 5 give heightRatio 1.25, which goes to
    * cropPanel.scaleHeightProportionally.
    */
   private float widthRatio = 1, heightRatio = 1; // 图形宽高变化值 占原宽高多少倍
   /**
    * These are refreshed after every push to the crop panel, so each ratio is relative to the last
    * step, not to the original size.
    */
   private float prevWidth, prevHeight; // 修改宽高之前的宽高
   /** Running totals of the picture position and picture size values the crop panel has set. */
   protected float positionSum, sizeSum;

   private ESpinner heightSpinner, rotationSpinner, scaleHeightSpinner;
   private ESpinner  widthSpinner, scaleWidthSpinner;
   private ECheckBox aspectLockBox, printCheckBox, dragCheckBox;
   private ELabel  heightLabel, widthLabel;
   private JLabel origHeightLabel, origWidthLabel;
   private EButton resetButton;
   /**
    * locked is set through setLocked and keeps the drag box disabled whenever its state is
    * recomputed. heightEditable and widthEditable start true, turn false once code blanks a scale
    * field for an out-of-range or baseless percentage, and return to true only in release.
    */
   private boolean locked, heightEditable = true, widthEditable = true;
   private ShapeStyleDialog owner;
   /**
    * This flag is set true only when an aspect-locked edit comes from the height or scale-height
    * spinner, and false for every other spinner edit. Nothing in this class reads it.
    */
   public boolean updating;
   /**
    * These hold the check box states captured by setAspectLock, setPrint and setDrag, for
    * comparison in isModified.
    */
   private boolean aspectLockState, printState, dragState;

   /**
    * This flag is set true while reset runs and back to false by onValueChanged and by the aspect
    * box action. This class never reads it.
    */
   protected boolean suppressEvents;

   public ResizePanel(EDialog dialog, int mode) {
      // With a null layout, every child below is placed at absolute coordinates from LayoutMetrics
      // and ChartLayoutMetrics, so moving one widget means adjusting its coordinates by hand.
      setLayout(null);
      // The cast requires the dialog to be a ShapeStyleDialog; any other EDialog throws
      // ClassCastException here. The owner is kept for its cropPanel and its selected objects.
      owner = (ShapeStyleDialog) dialog;
      this.mode = mode;

      int x = LayoutMetrics.horizontalGap, y = LayoutMetrics.verticalGap;
      ELabel warningLabel = new ELabel("大小");
      warningLabel.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
      warningLabel.added(this, x, y);

      y = y + (LayoutMetrics.rowHeight + LayoutMetrics.verticalGap);

      ETitle etb = new ETitle("大小和转角", ComboSizes.comboInnerWidth);
      etb.added(this, x, y);


      FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
      // Spinner width is the row width minus the wider of the two measured labels plus the label
      // offset, shifted by leftX, so both spinner columns share one width.
      int maxWidth = ChartLayoutMetrics.rowWidth - (Math.max(metrics.stringWidth("高度(E)"), metrics.stringWidth("旋转(T)"))+ChartLayoutMetrics.labelOffset - ChartLayoutMetrics.leftX);

      y = y + (LayoutMetrics.rowHeight + LayoutMetrics.verticalGap);
      // These are the label widths for the left column (scale height, rotation) and the right
      // column (width, scale width), each padded by one horizontal gap. The right column then
      // starts at leftX plus the left label width and the spinner width.
      int maxLabelWidth = SwingUtils.maxStringWidth(new String[] { "缩放高度(H)", "旋转(T)" },metrics , 0)+LayoutMetrics.horizontalGap;
      int maxLabelWidth2 = SwingUtils.maxStringWidth(new String[] { "宽度(D)", "缩放宽度(W)" }, metrics, 0)+LayoutMetrics.horizontalGap;
      // Height and width start at 0 with a step of 0.1 and two decimals; applyUnit sets their unit
      // string and upper limit later. The getters treat empty editor text as -1.
      heightSpinner = new ESpinner(0.0, 0.1, maxWidth, 2, "", this);
      this.heightSpinner.enableCheck();
      heightSpinner.enableBlank();
      heightSpinner.added(this, ChartLayoutMetrics.leftX, y, new ELabel("高度(E)", 'E'), maxLabelWidth, dialog);
      // Height and width are hooked for spinner changes and for focus loss on their editors, and
      // both routes lead to onValueChanged. The key listener methods do nothing.
      heightSpinner.addChangeListener(this);
      heightSpinner.getEditor().addKeyListener(this);
      heightSpinner.getEditor().addFocusListener(this);

      x = ChartLayoutMetrics.leftX + maxLabelWidth + maxWidth + LayoutMetrics.horizontalGap;
      widthSpinner = new ESpinner(0.0, 0.1, maxWidth, 2, "", this);
      widthSpinner.enableCheck();
      widthSpinner.enableBlank();
      widthSpinner.added(this, x, y, new ELabel("宽度(D)", 'D'), maxLabelWidth2, dialog);
      widthSpinner.addChangeListener(this);
      widthSpinner.getEditor().addKeyListener(this);
      widthSpinner.getEditor().addFocusListener(this);


      // Rotation gets no change or focus listener, so editing it triggers nothing until
      // getRotation reads it. Its range is -3600 to 3600 degrees, and getRotation folds the value
      // with modulo 360.
      rotationSpinner = new ESpinner(0.0, 1.0, maxWidth, 0, "°", this);
      rotationSpinner.setLimit(-3600.0, 3600.0, true, false, 0.0);
      rotationSpinner.enableCheck();
      rotationSpinner.enableBlank();
      rotationSpinner.added(this, ChartLayoutMetrics.leftX, ChartLayoutMetrics.rotationY, new ELabel("旋转(T)", 'T'), maxLabelWidth, dialog);

      etb = new ETitle("比例", ComboSizes.comboInnerWidth);
      etb.added(this, LayoutMetrics.horizontalGap, ChartLayoutMetrics.scaleTitleY);


      // Scale spinners start at 100 percent with a range of 0 to 10675, and onValueChanged uses
      // the same 10675 ceiling to decide when to blank them. Here they get only focus listeners;
      // the reset handler adds their change listeners.
      scaleHeightSpinner = new ESpinner(100.0, 1.0, maxWidth, 0, "%", this);
      scaleHeightSpinner.setLimit(0.0, 10675.0, true, false, 0.0);
      scaleHeightSpinner.enableCheck();
      scaleHeightSpinner.enableBlank();
      scaleHeightSpinner.added(this, ChartLayoutMetrics.leftX, ChartLayoutMetrics.scaleY, new ELabel("缩放高度(H)", 'H'), maxLabelWidth, dialog);
      scaleHeightSpinner.getEditor().addFocusListener(this);

      scaleWidthSpinner = new ESpinner(100.0, 1.0, maxWidth, 0, "%", this);
      scaleWidthSpinner.setLimit(0.0, 10675.0, true, false, 0.0);
      scaleWidthSpinner.enableCheck();
      scaleWidthSpinner.enableBlank();
      scaleWidthSpinner.added(this, x, ChartLayoutMetrics.scaleY, new ELabel("缩放宽度(W)", 'W'), maxLabelWidth2, dialog);
      scaleWidthSpinner.getEditor().addFocusListener(this);

      // The aspect box decides which half of onValueChanged runs, and its action also re-evaluates
      // whether the drag box is enabled.
      aspectLockBox = new ECheckBox("锁定纵横比(A)", false, 'A', dialog);
      aspectLockBox.added(this, ChartLayoutMetrics.leftX, ChartLayoutMetrics.checkBoxY);
      aspectLockBox.addActionListener(this);

      printCheckBox = new ECheckBox("打印对象(P)", false, 'P', dialog);
      // In modes 1 and 2 the print box is created and listened to but never added to the panel,
      // and the drag box moves to the left column in its place.
      if (mode == 1 || mode == 2) {
      } else {
         printCheckBox.added(this, ChartLayoutMetrics.printBoxX, ChartLayoutMetrics.checkBoxY);
      }
      printCheckBox.addActionListener(this);

      dragCheckBox = new ECheckBox("允许垂直水平拖拉(O)", true, 'O', dialog);
      if (mode == 1 || mode == 2) {
         dragCheckBox.added(this, ChartLayoutMetrics.leftX, ChartLayoutMetrics.dragBoxY);
      } else {
         dragCheckBox.added(this, ChartLayoutMetrics.dragBoxX, ChartLayoutMetrics.dragBoxY);
      }
      dragCheckBox.addActionListener(this);

      etb = new ETitle("原始尺寸", ComboSizes.comboInnerWidth);
      etb.added(this, ChartLayoutMetrics.titleX, ChartLayoutMetrics.originalTitleY);


      // This original-size row holds static captions plus value labels that setOriginalHeight and
      // setOriginalWidth fill. Both value labels are offset by the width of the height caption.
      heightLabel = new ELabel("高度:");
      heightLabel.added(this, ChartLayoutMetrics.leftX, ChartLayoutMetrics.originalY);

      origHeightLabel = new ELabel();
      EBeanUtilities.added(origHeightLabel, this, ChartLayoutMetrics.leftX + metrics.stringWidth("高度:")+LayoutMetrics.horizontalGap, ChartLayoutMetrics.originalY, ChartLayoutMetrics.originalLabelWidth, LayoutMetrics.rowHeight);


      widthLabel = new ELabel("宽度:");
      widthLabel.added(this, x, ChartLayoutMetrics.originalY);

      origWidthLabel = new ELabel();
      EBeanUtilities.added(origWidthLabel, this, x + metrics.stringWidth("高度:")+LayoutMetrics.horizontalGap, ChartLayoutMetrics.originalY, ChartLayoutMetrics.originalLabelWidth, LayoutMetrics.rowHeight);

      // The button width fits the measured caption plus padding, but is never less than the
      // standard button width.
      int buttonMaxWidth = Math.max(metrics.stringWidth("重新设置(S)") + ChartLayoutMetrics.buttonPadding, LayoutMetrics.buttonWidth);
      resetButton = new EButton("重置(R)", 'R');
      //此处EButton是一个Button，不需要为其设置一个height
      resetButton.added(this, LayoutMetrics.horizontalGap, ChartLayoutMetrics.resetButtonY, buttonMaxWidth, dialog);
      resetButton.addActionListener(this);
   }

   /**
    * Reconfigures the height and width spinners for a unit, only when the index differs from the
    * current one. The upper limit comes from PointSizes.maxAltSize when resolutionFlag is true and
    * from maxSize otherwise. That size is converted with DlgUtility.convertToUnit at 100 times
    * scale, divided by 100 and multiplied by UIConstants.DPIZoom. Indexes 0 to 4 use their own
    * unit name. Any other index uses the default name and a step of 1, matching the whole-number
    * rounding in setSpinnerValue.
    */
   protected void applyUnit(int newUnitIndex, boolean resolutionFlag) {
      if (newUnitIndex != this.unitIndex) {
         this.unitIndex = newUnitIndex;

         float maxValue = (float) ((resolutionFlag ? DlgUtility.convertToUnit(this.unitIndex, 100 * PointSizes.maxAltSize, false) / 100.0F : DlgUtility.convertToUnit(this.unitIndex, 100.0F * PointSizes.maxSize, false) / 100.0F) * UIConstants.DPIZoom);

         String unitString;
         if (this.unitIndex >= 0 && this.unitIndex <= 4) {
            unitString = DlgUtility.getUnitName(this.unitIndex);
         } else {
            unitString = DlgUtility.getDefaultUnitName();
            this.heightSpinner.setIncrement(1.0D);
            this.widthSpinner.setIncrement(1.0D);
         }

         this.heightSpinner.setLimit(0.0D, maxValue, true, false, 0.0D);
         this.widthSpinner.setLimit(0.0D, maxValue, true, false, 0.0D);
         this.heightSpinner.setUnitString(unitString);
         this.widthSpinner.setUnitString(unitString);
      }
   }

   /**
    * Returns -1 for a blank field. Otherwise heightValue goes through DlgUtility.fromUnit and is
    * rounded to two decimals, so 3.14159 becomes 314.159, rounds to 314 and returns 3.14.
    */
   protected float getHeightValue() {
      return isHeightBlank() ? -1 : Math.round(DlgUtility.fromUnit(this.heightValue, this.unitIndex) * 100) / 100f;
   }

   /**
    * A value of -1 blanks the spinner and stores 0. Any other value is converted with toUnit for
    * the current unitIndex and shown through setSpinnerValue. Either way the result becomes both
    * the isModified baseline and the previous height for the next ratio.
    */
   public void setHeightValue(float heightVal) {
      if (heightVal == -1) {
         this.heightValue = 0;
         this.heightSpinner.setValue(null);
      } else {
         this.heightValue = DlgUtility.toUnit(heightVal, this.unitIndex);
         setSpinnerValue(this.heightSpinner, heightValue);
      }

      origHeight = heightValue;
      prevHeight = heightValue;
   }

   protected float getWidthValue() {
      return isWidthBlank() ? -1 : Math.round(DlgUtility.fromUnit(this.widthValue, this.unitIndex) * 100) / 100f;
   }

   /**
    * This is the width counterpart of setHeightValue, with the same -1 handling and baseline
    * updates.
    */
   protected void setWidthValue(float widthVal) {
      if (widthVal == -1) {
         this.widthValue = 0;
         this.widthSpinner.setValue(null);
      } else {
         this.widthValue = DlgUtility.toUnit(widthVal, this.unitIndex);
         setSpinnerValue(this.widthSpinner, this.widthValue);
      }

      origWidth = widthValue;
      prevWidth = widthValue;
   }

   /**
    * Returns the scale height percent from the spinner, or -1 when its editor text is blank.
    */
   protected int getScaleHeight() {
      return isScaleHeightBlank() ? -1 : (int) this.scaleHeightSpinner.getValue();
   }

   /**
    * Shows the percent, or clears the field for -1, and records the value as the isModified
    * baseline.
    */
   protected void setScaleHeight(int scaleHeight) {
      if (scaleHeight == -1) {
         this.scaleHeightSpinner.setValue(null);
      } else {
         this.scaleHeightSpinner.setValue(scaleHeight);
      }

      scaleHeightValue = scaleHeight;
   }

   protected int getScaleWidth() {
      return isScaleWidthBlank() ? -1 : (int) this.scaleWidthSpinner.getValue();
   }

   protected void setScaleWidth(int scalewidth) {
      if (scalewidth == -1) {
         this.scaleWidthSpinner.setValue(null);
      } else {
         this.scaleWidthSpinner.setValue(scalewidth);
      }

      scaleWidthValue = scalewidth;
   }

   /**
    * Returns -1 for a blank field. Otherwise it folds values at or above 360 and below 0 with
    * modulo: 725 gives 725 % 360 = 5, and -90 gives -90 % 360 = -90, plus 360 = 270.
    */
   protected int getRotation() {
      if (isRotationBlank()) {
         return -1;
      } else {
         int rotation = (int) this.rotationSpinner.getValue();

         if (rotation >= 360) {
            rotation %= 360;
         } else if (rotation < 0) {
            rotation %= 360;
            rotation += 360;
         }

         return rotation;
      }
   }

   /**
    * A value of -1 clears the spinner. The value also becomes the baseline, and when it is not -1
    * it lets reset zero the rotation.
    */
   protected void setRotation(int rotation) {
      if (rotation == -1) {
         this.rotationSpinner.setValue(null);
      } else {
         this.rotationSpinner.setValue(rotation);
      }

      rotationValue = rotation;
   }

   /**
    * Check states pass through SpinnerUtil as ints, and setAspectLock treats any nonzero state as
    * allowing the drag box.
    */
   protected int getAspectLock() {
      return SpinnerUtil.getCheckState(this.aspectLockBox);
   }

   /**
    * The drag box is enabled only when the aspect box is enabled, the new state is nonzero and the
    * panel is not locked. The selected state is kept for isModified.
    */
   protected void setAspectLock(int aspectLock) {
      SpinnerUtil.setCheckState(this.aspectLockBox, aspectLock);
      dragCheckBox.setEnabled(aspectLockBox.isEnabled() && aspectLock != 0 && !locked);
      aspectLockState = aspectLockBox.isSelected();
   }

   /**
    * A disabled print box reports -1 instead of its check state.
    */
   protected int getPrint() {
      return !printCheckBox.isEnabled() ? -1 : SpinnerUtil.getCheckState(this.printCheckBox);
   }

   protected void setPrint(int print) {
      SpinnerUtil.setCheckState(this.printCheckBox, print);
      printState = printCheckBox.isSelected();
   }

   protected int getDrag() {
      return SpinnerUtil.getCheckState(this.dragCheckBox);
   }

   protected void setDrag(int drag) {
      SpinnerUtil.setCheckState(this.dragCheckBox, drag);
      dragState = dragCheckBox.isSelected();
   }

   /**
    * A field counts as blank when its editor text is empty after trimming. The getters and
    * onValueChanged rely on these checks rather than on the spinner value.
    */
   private boolean isHeightBlank() {
      return this.heightSpinner.getEditor().getText().trim().equals("");
   }

   private boolean isWidthBlank() {
      return this.widthSpinner.getEditor().getText().trim().equals("");
   }

   protected boolean isScaleHeightBlank() {
      return this.scaleHeightSpinner.getEditor().getText().trim().equals("");
   }

   protected boolean isScaleWidthBlank() {
      return this.scaleWidthSpinner.getEditor().getText().trim().equals("");
   }

   protected boolean isRotationBlank() {
      return this.rotationSpinner.getEditor().getText().trim().equals("");
   }

   protected void setRotationEnabled(boolean flag) {
      this.rotationSpinner.setEnabled(flag);
   }

   protected void setPrintEnabled(boolean value) {
      this.printCheckBox.setEnabled(value);
   }

   /**
    * Disables the drag box at once. The stored flag keeps later setAspectLock, setReadOnly and
    * aspect box actions from enabling it again.
    */
   protected void setLocked(boolean locked) {
      this.locked = locked;
      this.dragCheckBox.setEnabled(false);
   }

   /**
    * Hides the print and drag boxes when isDrawText is true and shows them otherwise, and enables
    * the caption labels from isLock. In every case it hides both original-size values and disables
    * reset, which setOriginalHeight, setOriginalWidth, setReadOnly or setResetEnabled can undo.
    */
   protected void applyLayout(boolean isDrawText, boolean isLock) {
      if (isDrawText) {
         this.printCheckBox.setVisible(false);
         this.dragCheckBox.setVisible(false);
      } else {
         this.printCheckBox.setVisible(true);
         this.dragCheckBox.setVisible(true);
      }

      this.heightLabel.setEnabled(isLock);
      this.origHeightLabel.setVisible(false);
      this.widthLabel.setEnabled(isLock);
      this.origWidthLabel.setVisible(false);
      this.resetButton.setEnabled(false);
   }

   /**
    * Toggles every input together. In read-only mode the drag box stays disabled; otherwise it
    * follows the same rule as setAspectLock.
    */
   protected void setReadOnly(boolean flag) {
      this.heightLabel.setEnabled(!flag);
      this.origHeightLabel.setVisible(!flag);
      this.widthLabel.setEnabled(!flag);
      this.origWidthLabel.setVisible(!flag);
      this.resetButton.setEnabled(!flag);
      this.heightSpinner.setEnabled(!flag);
      this.widthSpinner.setEnabled(!flag);
      this.rotationSpinner.setEnabled(!flag);
      this.scaleHeightSpinner.setEnabled(!flag);
      this.scaleWidthSpinner.setEnabled(!flag);
      this.aspectLockBox.setEnabled(!flag);
      this.dragCheckBox.setEnabled(!flag ? (aspectLockBox.isEnabled() && aspectLockBox.getState() != 0 && !locked) : false);
      this.printCheckBox.setEnabled(!flag);
   }

   /**
    * Disabling the aspect box here means a later setAspectLock leaves the drag box disabled.
    */
   protected void disableScaling() {
      this.scaleHeightSpinner.setEnabled(false);
      this.scaleWidthSpinner.setEnabled(false);
      this.aspectLockBox.setEnabled(false);
   }

   protected void setLabelsEnabled(boolean flag) {
      this.heightLabel.setEnabled(flag);
      this.widthLabel.setEnabled(flag);
   }

   protected void setResetEnabled(boolean flag) {
      this.resetButton.setEnabled(flag);
   }

   /**
    * A value of -1 forgets the original height and blanks the scale height text, leaving the label
    * as it was. Any other value is converted to the current unit and rounded, to two decimals for
    * units 0 to 4 or to a whole number for others. It is then stored as lastOrigHeight and shown
    * with the unit name appended.
    */
   protected void setOriginalHeight(float value) {
      if (value == -1) {
         lastOrigHeight = -1;
         this.scaleHeightSpinner.getEditor().setText("");
      } else {
         if (this.unitIndex >= 0 && this.unitIndex <= 4) {
            lastOrigHeight = Math.round(DlgUtility.toUnit(value, this.unitIndex) * 100) / 100f;
            this.origHeightLabel.setText(Float.toString(lastOrigHeight).concat(DlgUtility.getUnitName(this.unitIndex)));
         } else {
            lastOrigHeight = Math.round(DlgUtility.toUnit(value, this.unitIndex));
            this.origHeightLabel.setText(Float.toString(lastOrigHeight).concat(DlgUtility.getDefaultUnitName()));
         }

         this.origHeightLabel.setVisible(true);
      }
   }

   /**
    * This is the width counterpart of setOriginalHeight.
    */
   protected void setOriginalWidth(float value) {
      if (value == -1) {
         lastOrigWidth = -1;
         this.scaleWidthSpinner.getEditor().setText("");
      } else {
         if (this.unitIndex >= 0 && this.unitIndex <= 4) {
            lastOrigWidth = Math.round(DlgUtility.toUnit(value, this.unitIndex) * 100) / 100f;
            this.origWidthLabel.setText(Float.toString(lastOrigWidth).concat(DlgUtility.getUnitName(this.unitIndex)));
         } else {
            lastOrigWidth = Math.round(DlgUtility.toUnit(value, this.unitIndex));
            this.origWidthLabel.setText(Float.toString(lastOrigWidth).concat(DlgUtility.getDefaultUnitName()));
         }

         this.origWidthLabel.setVisible(true);
      }
   }

   /**
    * Stores both original sizes rounded to two decimals and derives the scale percentages from the
    * current sizes, which also resets the scale baselines. For example, a width of 8 over an
    * original width of 4 gives 8 * 100 / 4 = 200. The original-size labels are not updated here.
    */
   protected void setOriginalSize(float width, float height) {
      lastOrigWidth = Math.round(DlgUtility.toUnit(width, this.unitIndex) * 100) / 100f;
      lastOrigHeight = Math.round(DlgUtility.toUnit(height, this.unitIndex) * 100) / 100f;
      setScaleWidth(Math.round(widthValue * 100 / lastOrigWidth));
      setScaleHeight(Math.round(heightValue * 100 / lastOrigHeight));
   }

   private String convertDecimalSeparator(String string) {
      if (string == null) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();
         int length = string.length();

         for (int i = 0; i < length; ++i) {
            char ch = string.charAt(i);
            if (ch == ',') {
               buffer.append(' ');
            } else if (ch == '.') {
               buffer.append(',');
            } else {
               buffer.append(ch);
            }
         }

         return buffer.toString();
      }
   }

   public void keyTyped(KeyEvent e) {
   }

   public void keyPressed(KeyEvent e) {

   }

   public void keyReleased(KeyEvent e) {

   }

   public void focusGained(FocusEvent focusEvent) {

   }

   /**
    * Invoked when a component loses the keyboard focus.
    */
   public void focusLost(FocusEvent focusEvent) {
      //宽高框失去焦点之后，重新绘制图形或结果
      onValueChanged(focusEvent.getSource());
   }

   /**
    * Change events carry the spinner as their source while focusLost carries its editor, so
    * onValueChanged accepts either one for each field.
    */
   public void stateChanged(ChangeEvent e) {
      //宽高框位置上下键点击之后，重新绘制图形
      onValueChanged(e.getSource());
   }

   /**
    * @param eventSource 触发事件的组件实例
    */
   private void onValueChanged(Object eventSource) {
      // Dispatches on the source to one of eight branches: height, width, scale height or scale
      // width, each with and without the aspect lock. Every branch that changes a size passes the
      // new value to cropPanel and then updates prevHeight or prevWidth, so the next ratio is
      // relative to this step. Any other source, such as the reset button, runs none of them.
      suppressEvents = false;
      //判断是否经过锁定纵横比处理
      if (!this.aspectLockBox.isSelected()) { //不对长宽进行等比数据处理
         // In an unlocked height edit, the scale percent uses lastOrigHeight when it is positive
         // and origHeight otherwise. The whole update is skipped while the scale field is blank
         // and heightEditable is still true; after code has blanked it, edits go through again.
         if (eventSource == heightSpinner || eventSource == heightSpinner.getEditor()) {
            updating = false;
            //获取高度
            heightValue = (float) heightSpinner.getValue();
            if (!(this.isScaleHeightBlank() && heightEditable)) {
               float percent = 100;

               // Example: a height of 5 over an original of 4 gives 125 percent, and with a
               // previous height of 4 heightRatio is 1.25.
               if (lastOrigHeight > 0) {
                  percent = heightValue / lastOrigHeight * 100;
                  heightRatio = heightValue / prevHeight; // 计算高度变化值 占原高度的多少倍
               } else if (origHeight != 0) {
                  percent = heightValue / origHeight * 100;
                  heightRatio = heightValue / prevHeight;
               }
               // Above 10675 percent, or with no origHeight baseline, the scale field is blanked
               // and heightEditable is cleared instead of setting an out-of-range value.
               if (!(percent > 10675) && origHeight != 0) {
                  this.scaleHeightSpinner.setValue(Math.round(percent));
                  heightRatio = heightValue / prevHeight;
               } else {
                  heightEditable = false;
                  this.scaleHeightSpinner.getEditor().setText("");
               }
               // The crop panel receives the absolute height first and the step ratio second.
               this.owner.cropPanel.applyCropHeight(heightValue); // 重新指定图形的高度
               this.owner.cropPanel.scaleHeightProportionally(heightRatio); // 重新指定图形高度变化比例值
               prevHeight = heightValue; // 设置修改之前的宽高
            }
         } else if (eventSource == widthSpinner || eventSource == widthSpinner.getEditor()) {
            // An unlocked width edit mirrors the height branch, using lastOrigWidth, origWidth,
            // widthEditable and the width scale field.
            updating = false;
            //获取上移或下移之后的宽度
            widthValue = (float) this.widthSpinner.getValue();
            //比例
            if (!(this.isScaleWidthBlank() && widthEditable)) {
               float percent = 100;
               if (lastOrigWidth > 0) {
                  percent = widthValue / lastOrigWidth * 100;
                  widthRatio = widthValue / prevWidth;
               } else if (origWidth != 0) {
                  percent = widthValue / origWidth * 100;
                  widthRatio = widthValue / prevWidth;
               }
               if (!(percent > 10675) && origWidth != 0) {
                  this.scaleWidthSpinner.setValue(Math.round(percent));
                  widthRatio = widthValue / prevWidth;
               } else {
                  widthEditable = false;
                  this.scaleWidthSpinner.getEditor().setText("");
               }
               this.owner.cropPanel.applyCropWidth(widthValue); // 重新指定图形的宽度
               this.owner.cropPanel.scaleWidthProportionally(widthRatio); // 重新指定图形宽度变化比例值
               prevWidth = widthValue; // 设置修改之前的宽高
            }
         } else if (eventSource == scaleHeightSpinner || eventSource == scaleHeightSpinner.getEditor()) {
            //原始高度不为0，按照原始值来计算
            updating = false;
            // An unlocked scale-height edit turns the percentage back into a height. With
            // lastOrigHeight 10, heightOffset 2 and 50 percent, the height is 50 * (10 - 2) / 100
            // = 4. Without any original base, nothing changes.
            if (lastOrigHeight > 0) {
               heightValue = (float) this.scaleHeightSpinner.getValue() * (lastOrigHeight - heightOffset) / 100;
               this.setSpinnerValue(heightSpinner, heightValue);
               heightRatio = heightValue / prevHeight;
               this.owner.cropPanel.applyCropHeight(heightValue);
               this.owner.cropPanel.scaleHeightProportionally(heightRatio);
               prevHeight = heightValue; // 设置修改之前的宽高
            } else if (origHeight != 0) {
               // The fallback base is origHeight, with no offset applied.
               heightValue = (float) this.scaleHeightSpinner.getValue() * origHeight / 100;
               this.setSpinnerValue(heightSpinner, heightValue);
               heightRatio = heightValue / prevHeight;
               this.owner.cropPanel.applyCropHeight(heightValue);
               this.owner.cropPanel.scaleHeightProportionally(heightRatio);
               prevHeight = heightValue; // 设置修改之前的宽高
            }
         } else if (eventSource == scaleWidthSpinner || eventSource == scaleWidthSpinner.getEditor()) {
            //原始宽度不为0，按照原始值，来计算
            updating = false;
            // This is the scale-width counterpart, using lastOrigWidth minus widthOffset or else
            // origWidth.
            if (lastOrigWidth > 0) {
               widthValue = (float) this.scaleWidthSpinner.getValue() * (lastOrigWidth - widthOffset) / 100;
               this.setSpinnerValue(widthSpinner, widthValue);
               widthRatio = widthValue / prevWidth;
               this.owner.cropPanel.applyCropWidth(widthValue);
               this.owner.cropPanel.scaleWidthProportionally(widthRatio);
               prevWidth = widthValue; // 设置修改之前的宽高
            } else if (origWidth != 0) {
               widthValue = (float) this.scaleWidthSpinner.getValue() * origWidth / 100;
               this.setSpinnerValue(widthSpinner, widthValue);
               widthRatio = widthValue / prevWidth;
               this.owner.cropPanel.applyCropWidth(widthValue);
               this.owner.cropPanel.scaleWidthProportionally(widthRatio);
               prevWidth = widthValue; // 设置修改之前的宽高
            }
         }
      } else { // 需要对长宽进行等比数据处理
         // In a locked height edit, the width follows the original aspect ratio. With origWidth 6
         // and origHeight 3 the factor is 2, so a height of 4 sets the width to 8. When both
         // originals are 0 the width copies the height; when only one is 0 the width and both
         // ratios keep their previous values.
         if (eventSource == heightSpinner || eventSource == heightSpinner.getEditor()) {
            updating = true;
            //修改高度控件上的值
            heightValue = (float) heightSpinner.getValue();
            float percent = 100;
            if (this.origHeight != 0 && this.origWidth != 0) {
               percent = this.origWidth / this.origHeight;
               widthValue = percent * heightValue;
               this.setSpinnerValue(this.widthSpinner, widthValue);
               //计算修改提示框上的值，和当前的值比例
               widthRatio = widthValue / prevWidth;
               // 重新计算高宽的比例系数
               heightRatio = heightValue / prevHeight;
            } else if (origHeight == 0 && origWidth == 0) {
               widthValue = heightValue;
               this.setSpinnerValue(this.widthSpinner, widthValue);
            }
            // The percent for the scale height uses the same base order as the unlocked branch.
            if (lastOrigHeight > 0) {
               percent = heightValue * 100 / lastOrigHeight;
            } else if (origHeight != 0) {
               percent = heightValue * 100 / origHeight;
            }
            // Both scale fields are blanked when the height scale was blank and still editable,
            // when the percent exceeds 10675, or when origHeight is 0. Otherwise the height scale
            // is set and, if the width field has text, the width scale is recomputed from the new
            // width.
            if ((this.isScaleHeightBlank() && heightEditable || percent > 10675) || origHeight == 0) {
               heightEditable = false;
               this.scaleHeightSpinner.getEditor().setText("");
               this.scaleWidthSpinner.getEditor().setText("");
            } else {
               this.scaleHeightSpinner.setValue(Math.round(percent));
               if (!this.isWidthBlank()) {
                  if (lastOrigWidth > 0) {
                     percent = widthValue * 100 / lastOrigWidth;
                  } else if (origWidth != 0) {
                     percent = widthValue * 100 / origWidth;
                  }
                  scaleWidthSpinner.setValue(Math.round(percent));
               }
            }
            // All four crop panel calls run even when the scale fields were blanked, with widths
            // sent before heights.
            this.owner.cropPanel.applyCropWidth(widthValue); // 重新指定图形的宽度
            this.owner.cropPanel.applyCropHeight(heightValue); // 重新指定图形高度
            this.owner.cropPanel.scaleWidthProportionally(widthRatio); // 重新指定图形宽度变化比例值
            this.owner.cropPanel.scaleHeightProportionally(heightRatio); // 重新指定图形高度变化比例值
            prevWidth = widthValue; // 设置修改之前的宽高
            prevHeight = heightValue; // 设置修改之前的宽高
         } else if (eventSource == widthSpinner || eventSource == widthSpinner.getEditor()) {
            // A locked width edit mirrors the locked height branch with the factor origHeight /
            // origWidth, but it leaves updating false.
            updating = false;
            widthValue = (float) this.widthSpinner.getValue();
            float percent = 100;
            if (this.origHeight != 0 && this.origWidth != 0) {
               percent = this.origHeight / this.origWidth;
               heightValue = percent * widthValue;
               this.setSpinnerValue(this.heightSpinner, heightValue);
               //计算修改提示框上的值，和当前的值比例
               widthRatio = widthValue / prevWidth;
               // 重新计算高宽的比例系数
               heightRatio = heightValue / prevHeight;
            } else if (origHeight == 0 && origWidth == 0) {
               heightValue = widthValue;
               this.setSpinnerValue(this.heightSpinner, heightValue);
            }
            if (lastOrigWidth > 0) {
               percent = widthValue * 100 / lastOrigWidth;
            } else if (origWidth != 0) {
               percent = widthValue * 100 / origWidth;
            }
            if ((this.isScaleWidthBlank() && widthEditable || percent > 10675) || origWidth == 0) {
               widthEditable = false;
               this.scaleWidthSpinner.getEditor().setText("");
               this.scaleHeightSpinner.getEditor().setText("");
            } else {
               this.scaleWidthSpinner.setValue(Math.round(percent));
               if (!this.isHeightBlank()) {
                  if (lastOrigHeight > 0) {
                     percent = heightValue * 100 / lastOrigHeight;
                  } else if (origHeight != 0) {
                     percent = heightValue * 100 / origHeight;
                  }
                  scaleHeightSpinner.setValue(Math.round(percent));
               }
            }
            this.owner.cropPanel.applyCropWidth(widthValue); // 重新指定图形的宽度
            this.owner.cropPanel.applyCropHeight(heightValue); // 重新指定图形高度
            this.owner.cropPanel.scaleWidthProportionally(widthRatio); // 重新指定图形宽度变化比例值
            this.owner.cropPanel.scaleHeightProportionally(heightRatio); // 重新指定图形高度变化比例值
            prevWidth = widthValue; // 设置修改之前的宽高
            prevHeight = heightValue; // 设置修改之前的宽高
         } else if (eventSource == this.scaleHeightSpinner || eventSource == this.scaleHeightSpinner.getEditor()) {
            // A locked scale-height edit copies the percent into the width scale first. It then
            // rebuilds each size whose lastOrig value is positive, and uses origHeight and
            // origWidth only if neither is positive.
            updating = true;
            this.scaleWidthSpinner.setValue(scaleHeightSpinner.getValue());
            if (lastOrigHeight > 0 || lastOrigWidth > 0) {
               if (lastOrigHeight > 0) {
                  heightValue = (float) this.scaleHeightSpinner.getValue() * (lastOrigHeight - heightOffset) / 100;
                  this.setSpinnerValue(heightSpinner, heightValue);
               }
               if (lastOrigWidth > 0) {
                  widthValue = (float) this.scaleWidthSpinner.getValue() * (lastOrigWidth - widthOffset) / 100;
                  this.setSpinnerValue(widthSpinner, widthValue);
               }
            } else if (origHeight != 0 || origWidth != 0) {
               if (origHeight != 0) {
                  heightValue = (float) this.scaleHeightSpinner.getValue() * origHeight / 100;
                  this.setSpinnerValue(heightSpinner, heightValue);
               }
               if (origWidth != 0) {
                  widthValue = (float) this.scaleWidthSpinner.getValue() * origWidth / 100;
                  this.setSpinnerValue(widthSpinner, widthValue);
               }
            }
            //计算修改提示框上的值，和当前的值比例
            widthRatio = widthValue / prevWidth;
            // 重新计算高宽的比例系数
            heightRatio = heightValue / prevHeight;
            // Both ratios were recomputed even for a side that was not rebuilt, which gives 1 when
            // that size still equals its previous value.
            this.owner.cropPanel.applyCropWidth(widthValue); // 重新指定图形的宽度
            this.owner.cropPanel.applyCropHeight(heightValue); // 重新指定图形高度
            this.owner.cropPanel.scaleWidthProportionally(widthRatio); // 重新指定图形宽度变化比例值
            this.owner.cropPanel.scaleHeightProportionally(heightRatio); // 重新指定图形高度变化比例值
            prevWidth = widthValue; // 设置修改之前的宽高
            prevHeight = heightValue; // 设置修改之前的宽高
         } else if (eventSource == this.scaleWidthSpinner || eventSource == this.scaleWidthSpinner.getEditor()) {
            // A locked scale-width edit copies the percent into the height scale and rebuilds the
            // sizes, but here each ratio is refreshed only for the side that was actually rebuilt.
            updating = false;
            this.scaleHeightSpinner.setValue(scaleWidthSpinner.getValue());
            if (!(lastOrigHeight > 0) && !(lastOrigWidth > 0)) {
               if (origWidth != 0) {
                  widthValue = (float) this.scaleWidthSpinner.getValue() * origWidth / 100;
                  this.setSpinnerValue(widthSpinner, widthValue);
                  widthRatio = widthValue / prevWidth;
               }
               if (origHeight != 0) {
                  heightValue = (float) this.scaleHeightSpinner.getValue() * origHeight / 100;
                  this.setSpinnerValue(heightSpinner, heightValue);
                  heightRatio = heightValue / prevHeight;
               }
            } else {
               if (lastOrigHeight > 0) {
                  heightValue = (float) this.scaleHeightSpinner.getValue() * (lastOrigHeight - heightOffset) / 100;
                  this.setSpinnerValue(heightSpinner, heightValue);
                  heightRatio = heightValue / prevHeight;
               }
               if (lastOrigWidth > 0) {
                  widthValue = (float) this.scaleWidthSpinner.getValue() * (lastOrigWidth - widthOffset) / 100;
                  this.setSpinnerValue(widthSpinner, widthValue);
                  widthRatio = widthValue / prevWidth;
               }
            }
            this.owner.cropPanel.applyCropWidth(widthValue); // 重新指定图形的宽度
            this.owner.cropPanel.applyCropHeight(heightValue); // 重新指定图形高度
            this.owner.cropPanel.scaleWidthProportionally(widthRatio); // 重新指定图形宽度变化比例值
            this.owner.cropPanel.scaleHeightProportionally(heightRatio); // 重新指定图形高度变化比例值
            prevWidth = widthValue; // 设置修改之前的宽高
            prevHeight = heightValue; // 设置修改之前的宽高
         }
      }
   }

   /**
    * Reset detaches the size and scale change listeners so that its own setValue calls do not
    * re-enter onValueChanged. It then restores each side whose original is known to that original
    * minus its offset, at 100 percent.
    */
   public void actionPerformed(ActionEvent actionEvent) {
      Object source = actionEvent.getSource();

      if (source == this.resetButton) {
         suppressEvents = true;
         heightSpinner.removeChangeListener(this);
         widthSpinner.removeChangeListener(this);
         scaleHeightSpinner.removeChangeListener(this);
         scaleWidthSpinner.removeChangeListener(this);
         // A lastOrigHeight of -1 means no original height was given, so the height is left alone.
         if (this.lastOrigHeight != -1) {
            this.heightSpinner.setValue(lastOrigHeight - heightOffset);
            this.heightValue = (float) this.heightSpinner.getValue();

            setScaleHeight(100);
            // Only mode 2 forwards the restored size to the crop panel, through both
            // applyCropHeight and setCropHeight.
            if (mode == 2) {
               this.owner.cropPanel.applyCropHeight(heightValue);
               this.owner.cropPanel.setCropHeight(heightValue);
            }
         }

         if (this.lastOrigWidth != -1) {
            this.widthSpinner.setValue(lastOrigWidth - widthOffset);
            this.widthValue = (float) this.widthSpinner.getValue();

            setScaleWidth(100);
            if (mode == 2) {
               this.owner.cropPanel.applyCropWidth(widthValue);
               this.owner.cropPanel.setCropWidth(widthValue);
            }
         }

         // In mode 2, with exactly one selected object whose data is a PictureObject, the crop
         // offsets go to 0 and the crop position goes to the picture's bounds.
         ISolidObject[] dataArray = this.owner.getSelectedObjects();
         if (dataArray != null && dataArray.length == 1 && mode == 2) {
            ISolidObject dataPoint = dataArray[0];
            if (dataPoint.getDataByPointer() instanceof PictureObject) {
               this.owner.cropPanel.setOffsetX(0.0f);
               this.owner.cropPanel.setOffsetY(0.0f);
               PictureObject pictureObject = (PictureObject) dataPoint.getDataByPointer();
               this.owner.cropPanel.setPositionX(pictureObject.getBoundsX(dataPoint));
               this.owner.cropPanel.setPositionY(pictureObject.getBoundsY(dataPoint));
            }
         }

         // Rotation is zeroed only when a baseline rotation was set.
         if (this.rotationValue != -1) {
            this.rotationSpinner.setValue(0.0D);
         }
         // Listeners go back on all four spinners, which also attaches change listeners to the
         // scale spinners that the constructor left without one.
         heightSpinner.addChangeListener(this);
         widthSpinner.addChangeListener(this);
         scaleHeightSpinner.addChangeListener(this);
         scaleWidthSpinner.addChangeListener(this);
         // With the button as the source, onValueChanged matches no spinner branch, so this call
         // only clears suppressEvents.
         if (mode == 2) {
            onValueChanged(source);
         }
      } else if (source == aspectLockBox) {
         // The aspect box action re-evaluates the drag box, which is enabled only for a nonzero
         // state while the panel is not locked.
         suppressEvents = false;

         dragCheckBox.setEnabled(aspectLockBox.getState() != 0 && !locked);
      }
   }

   /**
    * Parses the label text up to its first space, so it needs the label to contain a space after
    * the number, as written by setOriginalHeight.
    */
   protected float getOrigHeight() {
      String text = this.origHeightLabel.getText();
      return Float.parseFloat(text.substring(0, text.indexOf(" ")));
   }

   protected float getOrigWidth() {
      String text = this.origWidthLabel.getText();
      return Float.parseFloat(text.substring(0, text.indexOf(" ")));
   }

   /**
    * Units 0 to 4 show two decimals and others show whole numbers: 3.14159 becomes 3.14 in the
    * first case and 3 in the second.
    */
   private void setSpinnerValue(ESpinner spinner, float value) {
      if (unitIndex >= 0 && unitIndex <= 4) {
         spinner.setValue(Math.round(value * 100) / 100f);
      } else {
         spinner.setValue(Math.round(value));
      }
   }

   /**
    * Removes this panel from every widget it listens to, clears the widget references and nulls
    * the fields. Afterwards any method touching a widget would fail on null, so this must be the
    * last call. unitIndex returns to -1 and the flags return to their defaults, so a later
    * applyUnit would reconfigure from scratch.
    */
   public void release() {
      this.heightSpinner.removeChangeListener(this);
      this.heightSpinner.getEditor().removeKeyListener(this);
      this.heightSpinner.getEditor().removeFocusListener(this);
      this.heightSpinner.clearReference();
      this.widthSpinner.removeChangeListener(this);
      this.widthSpinner.getEditor().removeKeyListener(this);
      this.widthSpinner.getEditor().removeFocusListener(this);
      this.widthSpinner.clearReference();
      this.scaleHeightSpinner.removeChangeListener(this);
      this.scaleHeightSpinner.getEditor().removeFocusListener(this);
      this.scaleHeightSpinner.clearReference();
      this.scaleWidthSpinner.removeChangeListener(this);
      this.scaleWidthSpinner.getEditor().removeFocusListener(this);
      this.scaleWidthSpinner.clearReference();
      this.aspectLockBox.removeActionListener(this);
      this.aspectLockBox.clearReference();
      this.printCheckBox.removeActionListener(this);
      this.printCheckBox.clearReference();
      this.dragCheckBox.removeActionListener(this);
      this.dragCheckBox.clearReference();
      this.resetButton.removeActionListener(this);
      this.rotationSpinner.clearReference();

      this.heightSpinner = null;
      this.widthSpinner = null;
      this.rotationSpinner = null;
      this.scaleHeightSpinner = null;
      this.scaleWidthSpinner = null;
      this.aspectLockBox = null;
      this.printCheckBox = null;
      this.dragCheckBox = null;
      this.heightLabel = null;
      this.widthLabel = null;
      this.origHeightLabel = null;
      this.origWidthLabel = null;
      this.resetButton = null;
      unitIndex = -1;

      locked = false;
      heightEditable = true;
      widthEditable = true;
   }

   /**
    * Reports a change when any value differs from the baseline recorded by its setter. A size
    * baseline of 0, or a rotation or scale baseline of -1, skips that check.
    */
   protected boolean isModified() {
      if (origHeight != 0 && origHeight != (float) this.heightSpinner.getValue()) {
         return true;
      } else if (origWidth != 0 && origWidth != (float) this.widthSpinner.getValue()) {
         return true;
      } else if (rotationValue != -1 && rotationValue != (int) this.rotationSpinner.getValue()) {
         return true;
      } else if (scaleHeightValue != -1 && scaleHeightValue != (int) this.scaleHeightSpinner.getValue()) {
         return true;
      } else if (scaleWidthValue != -1 && scaleWidthValue != (int) this.scaleWidthSpinner.getValue()) {
         return true;
      } else if (aspectLockState != this.aspectLockBox.isSelected()) {
         return true;
      } else if (printState != this.printCheckBox.isSelected()) {
         return true;
      } else if (dragState != this.dragCheckBox.isSelected()) {
         return true;
      }
      return false;
   }
}
