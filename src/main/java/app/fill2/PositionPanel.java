/*
 * Edits the horizontal and vertical position of the selected shapes through two spinners for the
 * offsets and two combo boxes for the reference point. refresh reads the selection and the unit,
 * then the ShapePropertyState helper fills the controls through the setters here. Spinner changes,
 * focus loss, Enter and combo changes lead to syncValue, which pushes a live value to the editor's
 * adjuster, and to commit, which checks the input, applies it to the selection and fires a state
 * change. release tears everything down and leaves the panel unusable.
 */
package app.fill2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeController;

import game.commonkit.DlgUtility;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.DoorsUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import ui.chart.SpinnerMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PositionPanel extends EPanel
 implements ChangeListener, FocusListener, ITaskPanel, KeyListener, ActionListener {
  /**
   * Must be a ShapeTaskPane, because the constructor casts it to reach the document.
   */
  private EPanel parentPanel;
  /**
   * Supplies the editor → target → adjuster chain that syncValue writes live values to.
   */
  private ObjectTaskPane panelModel;
  private AppContext2 sheetView;
  /**
   * Reads and writes the position and anchor properties of the selected objects on behalf of this
   * panel.
   */
  private ShapePropertyState helper;
  /**
   * Selection snapshot; null when the view has no shape mediator, and replaced on every refresh.
   */
  private ISolidObject[] selectedObjects;
  private int bottomY;
  /**
   * -1 means no unit has been chosen yet, so the first setUnitIndex call with a real index always
   * applies limits and unit names.
   */
  private int unitIndex = -1;
  private ESpinner hSpinner;
  private ESpinner vSpinner;
  public EComboBox hCombo;
  public EComboBox vCombo;
  private MnemonicLabel hFromButton;
  private MnemonicLabel vFromButton;
  /**
   * 初始化位置参照点编辑控件（下拉列表）中的选项
   */
  private String[] anchorChoices;
  /**
   * Last value shown in the spinner, in display units, rounded to two decimals; NaN when the
   * source value was invalid.
   */
  private float hValue;
  private float vValue;
  public int hSelection;
  public int vSelection;
  /**
   * Set to true by refresh and reported by isUpdating.
   */
  private boolean updating;
  
  public PositionPanel(EPanel panel, ObjectTaskPane context) {
    this.updating = false;
    // Must be set before initialize, because the combo boxes are built from this array.
    this.anchorChoices = new String[] { "\u5de6\u4e0a\u89d2", "\u5c45\u4e2d" };
    this.unitIndex = -1;
    this.parentPanel = panel;
    this.panelModel = context;
    // Throws ClassCastException if the parent panel is not a ShapeTaskPane.
    this.sheetView = ((ShapeTaskPane)this.parentPanel).getDocument();
    this.selectedObjects = ((this.sheetView.getShapeMediator() != null) ? this.sheetView.getShapeMediator().getSelectedObjects() : null);
    this.helper = new ShapePropertyState(this.selectedObjects, this.sheetView);
    this.initialize();
  }
  
  private void initialize() {
    // Components come first because addListeners dereferences the spinners and combos.
    this.createComponents();
    this.addListeners();
  }
  
  //创建并布置控件
  private void createComponents() {
    // Absolute positioning; layoutComponents moves the controls again later.
    this.setLayout(null);
    final FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
    
    final int labelX = LayoutMetrics.colLeft;
    int rowY = LayoutMetrics.rowTop + (LayoutMetrics.colLeft + LayoutMetrics.rowPad);
    final FontMetrics fontMetrics2 = this.getFontMetrics(UIConstants.FONT);
    // Spinner width is the total width less the wider of the two axis labels plus label padding
    // minus trim; for example, 200 − (50 + 8 − 4) = 146.
    final int horizontalByte = SpinnerMetrics.totalWidth - (Math.max(fontMetrics2.stringWidth("\u6c34\u5e73(H):"), fontMetrics2.stringWidth("\u5782\u76f4(V):")) + SpinnerMetrics.labelPad - SpinnerMetrics.inputTrim);
    final ELabel label = new ELabel("\u6c34\u5e73\u4f4d\u7f6e(H)", 'H');
    label.added(this, labelX, rowY);
    (this.hSpinner = new ESpinner(0.0, 0.1, horizontalByte, 2, " \u78c5", this)).setLimit(-225408.0, 225408.0, true, false, 0.0);
    this.hSpinner.enableCheck();
    this.hSpinner.enableBlank();
    this.hSpinner.added(this, labelX, rowY);
    // The first row also adds a DPI-scaled 24, while later rows advance by rowGap only.
    rowY += LayoutMetrics.rowGap + UIConstants.DPIAdjust(24);
    (this.hFromButton = new MnemonicLabel("\u4ece(F)")).setDisplayedMnemonic('F');
    this.hFromButton.added(this, labelX, rowY);
    this.hCombo = new EComboBox(this.anchorChoices, ComboSizes.comboMinWidth);
    // The combo sits to the right of the spinner, at spinner x + spinner width + column gap; the
    // vertical combo uses the same column.
    this.hCombo.added(this, this.hSpinner.getX() + horizontalByte + LayoutMetrics.colGap, rowY);
    rowY += LayoutMetrics.rowGap;
    new ELabel("\u5782\u76f4\u4f4d\u7f6e(V)", 'V').added(this, labelX, rowY);
    (this.vSpinner = new ESpinner(0.0, 0.1, horizontalByte, 2, " \u78c5", this)).setLimit(-225408.0, 225408.0, true, false, 0.0);
    this.vSpinner.enableCheck();
    this.vSpinner.enableBlank();
    this.vSpinner.added(this, labelX * 2, rowY);
    rowY += LayoutMetrics.rowGap;
    (this.vFromButton = new MnemonicLabel("\u4ece(R)")).setDisplayedMnemonic('R');
    this.vFromButton.added(this, labelX, rowY);
    this.vCombo = new EComboBox(this.anchorChoices, ComboSizes.comboMinWidth);
    this.vCombo.added(this, this.hSpinner.getX() + horizontalByte + LayoutMetrics.colGap, rowY);
    // Bottom edge of the last combo plus a section gap, exposed through getBottomY.
    this.bottomY = this.vCombo.getY() + this.vCombo.getHeight();
    this.bottomY += LayoutMetrics.sectionGap;
    this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
  }
  
  /**
   * Right-aligns the controls. Width is clamped to at least DPIAdjust(253), and the column starts
   * 163 scaled units from the right. With no DPI scaling, a width of 300 gives column 137, rows at
   * y 25, 62, 89 and 126, and combos at x 183, raised 5 units.
   */
  public void layoutComponents(final int width, final int height) {
    int n = width;
    if (width <= UIConstants.DPIAdjust(253)) {
      n = UIConstants.DPIAdjust(253);
    }
    this.setSize(n, height);
    final int n2 = n - UIConstants.DPIAdjust(163);
    int n3 = UIConstants.DPIAdjust(25);
    EBeanUtilities.setBounds(this.hSpinner, this, n2, n3, UIConstants.DPIAdjust(116), UIConstants.DPIAdjust(28));
    n3 += UIConstants.DPIAdjust(37);
    this.hFromButton.setLocation(n2, n3);
    EBeanUtilities.setBounds(this.hCombo, this, n2 + UIConstants.DPIAdjust(46), n3 - UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(28));
    n3 += UIConstants.DPIAdjust(27);
    EBeanUtilities.setBounds(this.vSpinner, this, n2, n3, UIConstants.DPIAdjust(116), UIConstants.DPIAdjust(28));
    n3 += UIConstants.DPIAdjust(37);
    this.vFromButton.setLocation(n2, n3);
    EBeanUtilities.setBounds(this.vCombo, this, n2 + UIConstants.DPIAdjust(46), n3 - UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(28));
  }
  
  //添加监听
  public void addListeners() {
    this.hSpinner.addChangeListener(this);
    this.hSpinner.getEditor().addFocusListener(this);
    this.hSpinner.getEditor().addKeyListener(this);
    this.vSpinner.addChangeListener(this);
    this.vSpinner.getEditor().addFocusListener(this);
    this.vSpinner.getEditor().addKeyListener(this);
    this.hCombo.addActionListener(this);
    this.vCombo.addActionListener(this);
  }
  
  //删除监听
  public void removeListeners() {
    this.hSpinner.removeChangeListener(this);
    this.hSpinner.getEditor().removeFocusListener(this);
    this.hSpinner.getEditor().removeKeyListener(this);
    this.vSpinner.removeChangeListener(this);
    this.vSpinner.getEditor().removeFocusListener(this);
    this.vSpinner.getEditor().removeKeyListener(this);
    this.hCombo.removeActionListener(this);
    this.vCombo.removeActionListener(this);
  }
  
  // 键盘输入引起的变化不在此处应用
  public void stateChanged(final ChangeEvent changeEvent) {
    final Object source = changeEvent.getSource();
    if (((ESpinner)source).isKey()) {
      return;
    }
    this.syncValue(source);
    this.commit();
  }
  
  /**
   * Writes nothing unless the whole editor → target → adjuster chain exists. The source may be
   * either spinner itself or its text editor.
   */
  private void syncValue(final Object source) {
    if (this.panelModel.getEditor() != null && this.panelModel.getEditor().getTarget() != null && this.panelModel.getEditor().getTarget().getAdjuster() != null) {
      if (source == this.hSpinner || source == this.hSpinner.getEditor()) {
        this.panelModel.getEditor().getTarget().getAdjuster().setHorizontal((float)this.hSpinner.getValue());
      }
      else if (source == this.vSpinner || source == this.vSpinner.getEditor()) {
        this.panelModel.getEditor().getTarget().getAdjuster().setVertical((float)this.vSpinner.getValue());
      }
    }
  }
  
  public void focusGained(final FocusEvent focusEvent) {
  }
  
  /**
   * Commits only when a spinner differs from the stored position by at least 0.1, so tabbing
   * through untouched fields fires no event.
   */
  public void focusLost(final FocusEvent focusEvent) {
    final Object source = focusEvent.getSource();
    if (this.isChanged()) {
      this.commit();
    }
  }
  
  /**
   * Does nothing when the index is unchanged. The limit is 2.25408E7 converted to the unit and
   * divided by 100, and both spinners get ±that limit. Only indices 0 to 4 get a named unit; any
   * other index falls back to the default name and a 0.1 step.
   */
  public void setUnitIndex(final int unitIndex) {
    if (unitIndex != this.unitIndex) {
      this.unitIndex = unitIndex;
      final float n = DlgUtility.convertToUnit(this.unitIndex, 2.25408E7f, false) / 100.0f;
      String unitName;
      if (this.unitIndex >= 0 && this.unitIndex <= 4) {
        unitName = DlgUtility.getUnitName(this.unitIndex);
      }
      else {
        unitName = DlgUtility.getDefaultUnitName();
        this.hSpinner.setIncrement(0.1);
        this.vSpinner.setIncrement(0.1);
      }
      this.hSpinner.setLimit(-n, n, true, false, 0.0);
      this.vSpinner.setLimit(-n, n, true, false, 0.0);
      this.hSpinner.setUnitString(unitName);
      this.vSpinner.setUnitString(unitName);
    }
  }
  
  private boolean isEmptyInput(final ESpinner eSpinner) {
    // Whitespace-only text counts as empty, which makes the getters return NaN.
    return eSpinner.getEditor().getText().trim().equals("");
  }
  
  /**
   * Valid values are converted to display units and rounded to two decimals: 12.345 →
   * round(1234.5) = 1235 → 12.35. Invalid values blank the spinner, which enableBlank allows.
   */
  protected void setHValue(final float n) {
    if (DoorsUtil.isValid(n)) {
      this.hValue = Math.round(DlgUtility.toDisplayUnit(n, this.unitIndex) * 100.0f) / 100.0f;
      this.hSpinner.setValue(this.hValue);
    }
    else {
      this.hValue = Float.NaN;
      this.hSpinner.setValue(null);
    }
  }
  
  /**
   * Reverse of setHValue: converts from display units, rounded to two decimals, or NaN when the
   * field is blank.
   */
  protected float getHValue() {
    if (this.isEmptyInput(this.hSpinner)) {
      return Float.NaN;
    }
    return Math.round(DlgUtility.fromUnit((float)this.hSpinner.getValue(), this.unitIndex) * 100.0f) / 100.0f;
  }
  
  protected void setVValue(final float n) {
    if (DoorsUtil.isValid(n)) {
      this.vValue = Math.round(DlgUtility.toDisplayUnit(n, this.unitIndex) * 100.0f) / 100.0f;
      this.vSpinner.setValue(this.vValue);
    }
    else {
      this.vValue = Float.NaN;
      this.vSpinner.setValue(null);
    }
  }
  
  protected float getVValue() {
    if (this.isEmptyInput(this.vSpinner)) {
      return Float.NaN;
    }
    return Math.round(DlgUtility.fromUnit((float)this.vSpinner.getValue(), this.unitIndex) * 100.0f) / 100.0f;
  }
  
  protected void setHEnabled(final boolean b) {
    this.hCombo.setEnabled(b);
  }
  
  protected void setVEnabled(final boolean b) {
    this.vCombo.setEnabled(b);
  }
  
  protected int getHSelection() {
    return this.hCombo.getSelectedIndex();
  }
  
  protected int getVSelection() {
    return this.vCombo.getSelectedIndex();
  }
  
  protected void setHSelection(final int selectedIndex) {
    this.hCombo.setSelectedIndex(selectedIndex);
  }
  
  protected void setVSelection(final int selectedIndex) {
    this.vCombo.setSelectedIndex(selectedIndex);
  }
  
  /**
   * Passing true disables all four controls.
   */
  private void setAllEnabled(final boolean b) {
    this.hSpinner.setEnabled(!b);
    this.hCombo.setEnabled(!b);
    this.vSpinner.setEnabled(!b);
    this.vCombo.setEnabled(!b);
  }
  
  /**
   * Removes the listeners, releases the helper and clears the controls, then sets all of them to
   * null; any later refresh, commit or listener call on this panel would fail.
   */
  protected void release() {
    this.removeAll();
    this.removeListeners();
    this.parentPanel = null;
    this.panelModel = null;
    this.sheetView = null;
    if (this.helper != null) {
      this.helper.release();
      this.helper = null;
    }
    this.selectedObjects = null;
    if (this.hSpinner != null) {
      this.hSpinner.clearReference();
      this.hSpinner.removeAll();
    }
    this.hSpinner = null;
    if (this.vSpinner != null) {
      this.vSpinner.clearReference();
      this.vSpinner.removeAll();
    }
    this.vSpinner = null;
    if (this.hCombo != null) {
      this.hCombo.clearReference();
      this.hCombo.removeAll();
    }
    this.hCombo = null;
    if (this.vCombo != null) {
      this.vCombo.clearReference();
      this.vCombo.removeAll();
    }
    this.vCombo = null;
    if (this.vFromButton != null) {
      this.vFromButton.removeAll();
    }
    this.vFromButton = null;
    if (this.hFromButton != null) {
      this.hFromButton.removeAll();
    }
    this.hFromButton = null;
    this.anchorChoices = null;
    this.unitIndex = -1;
    this.updating = false;
  }
  
  /**
   * Compares each spinner with the helper's position converted with unit index 1, using a 0.1
   * tolerance; 10.05 against 10.0 counts as unchanged.
   */
  protected boolean isChanged() {
    if (Math.abs((float)this.hSpinner.getValue() - DlgUtility.toDisplayUnit(this.helper.getPosX(), 1)) >= 0.1f) {
      return true;
    }
    if (Math.abs((float)this.vSpinner.getValue() - DlgUtility.toDisplayUnit(this.helper.getPosY(), 1)) >= 0.1f) {
      return true;
    }
    return false;
  }
  
  /**
   * The unit is updated before populating so that the values are converted with the current unit.
   */
  public void refresh() {
    this.updating = true;
    this.selectedObjects = ((this.sheetView.getShapeMediator() != null) ? this.sheetView.getShapeMediator().getSelectedObjects() : null);
    this.setUnitIndex(this.sheetView.getSheetModel().getUnitIndex());
    this.helper.populatePositionPanel(this);
  }
  
  public void commit() {
    // If either spinner reports an error, the controls are reloaded from the helper and nothing is
    // applied.
    if (ShapePropertyState.showSpinnerError(this.hSpinner) || ShapePropertyState.showSpinnerError(this.vSpinner)) {
      this.refresh();
      return;
    }
    final IShapeMediator mediator = (ShapeController)this.sheetView.getShapeController();
    // The event is fired only when there is both a controller and a selection.
    if (mediator != null && this.selectedObjects != null) {
      this.helper.applyPositionPanel(this, this.selectedObjects);
      mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), this.selectedObjects, true, 103));
    }
    // Round-trips both values through unit conversion, so the display ends up rounded to two
    // decimals.
    this.setHValue(this.getHValue());
    this.setVValue(this.getVValue());
  }
  
  public int getBottomY() {
    return this.bottomY;
  }
  
  public JComponent getComponent() {
    return null;
  }
  
  public int getMinHeight(final int n) {
    return 0;
  }
  
  /**
   * Called when the task pane removes this panel; it releases every resource.
   */
  public void willBeRemoved() {
    this.release();
  }
  
  public void hasBeenAdded() {
  }
  
  public Object checkInfo(final int n, final Object o) {
    return null;
  }
  
  public void keyPressed(final KeyEvent keyEvent) {
    // Key code 10 is Enter; after committing, the controls are reloaded so they show the applied
    // values.
    if (keyEvent.getKeyCode() == 10) {
      this.commit();
      this.helper.populatePositionPanel(this);
    }
  }
  
  public void keyReleased(final KeyEvent keyEvent) {
  }
  
  public void keyTyped(final KeyEvent keyEvent) {
    final int keyCode = keyEvent.getKeyCode();
  }
  
  // 参照点改变时应用修改, 然后恢复焦点
  public void actionPerformed(final ActionEvent actionEvent) {
    if (this.helper.getPosXAnchor() != this.hCombo.getSelectedIndex() || this.helper.getPosYAnchor() != this.vCombo.getSelectedIndex()) {
      this.syncValue(actionEvent.getSource());
      this.commit();
    }
    final TextEditor activeEditor = EditorHelper.getActiveEditor(this.sheetView);
    if (activeEditor != null) {
      activeEditor.requestFocusInWindow();
    }
    else {
      this.sheetView.getShapeMediator().restoreFocus();
    }
  }
  
  public boolean isUpdating() {
    return this.updating;
  }
}
