/*
 * Edits the line of a chart element: its mode (no line, custom or automatic), color, dash style,
 * width and, for some charts, smoothing, all held in an AxisSettings object. bind stores the
 * settings, rebuilds the child widgets and copies the settings into them through refreshControls.
 * Widget events arrive in actionPerformed and the radio group's selected callback, and both route
 * into applyChange. applyChange writes the settings and, when they report changes, commits one
 * undoable edit and refreshes the view. offsetY tracks how tall the visible controls are, and
 * placeControls uses it to move the host's marker button below them. bind must run before any
 * other method, because it creates the widgets and sets the settings they use.
 */
package app.chart.axis;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import app.align.AutoColorBox;
import app.chart.edit.ChartEditAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.shape.picture.ui.ToggleButton;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LineStylePanel extends EPanel implements ActionListener, EButtonGroupListener {
  private EPanel previewPanel;
  private ELabel styleLabel;
  private LineStyleComboBox weightCombo;
  private ELabel widthLabel;
  private ERadioButton autoRadio;
  private ELabel colorLabel;
  private ColorComboBox2 styleCombo;
  private AutoColorBox colorChooser;
  /**
   * Compared with 3 in bind, as one of the conditions for showing the smoothing checkbox.
   */
  private int chartType;
  private ChartEditorPanel host;
  private ObjectTaskPane host2;
  private ERadioButton noLineRadio;
  private ERadioButton customRadio;
  private EButtonGroup styleGroup;
  /**
   * Vertical extent of this panel's visible controls: 75 scaled pixels when only the radios show,
   * 185 with the style rows, and 205 when the smoothing checkbox is also shown.
   */
  private int offsetY;
  private ECheckBox smoothCheck;
  private EPanel parentPanel;
  private AxisSettings lineSettings;
  /**
   * Fixed at bind time; while false, the smoothing checkbox is never placed, enabled or handled in
   * actionPerformed.
   */
  private boolean smoothEnabled;
  private AppContext2 document;
  /**
   * X of the right side of the width combo, captured by resize for the host to read.
   */
  private int rightEdge;
  /**
   * Last radio index received by selected, stored before the change is applied.
   */
  private int selectedIndex;
  /**
   * Width presets for resolveWidth; indexes 0 to 3 map to sizes 5, 7, 9 and 11.
   */
  private final int[] widthSizes = new int[]{5, 7, 9, 11};

  public LineStylePanel(ChartEditorPanel host, AppContext2 document,
      EPanel parentPanel, int chartType, ObjectTaskPane host2) {
    this.host = host;
    this.document = document;
    this.parentPanel = parentPanel;
    this.chartType = chartType;
    this.parentPanel = parentPanel;
    this.host2 = host2;
  }

  /**
   * Rebuilds every child widget from scratch, so bind calls removeAll first. Labels and combos are
   * only created here; layoutControls later places them on previewPanel.
   */
  private void initComponents() {
    this.setLayout(null);
    int y1 = LayoutMetrics.top;
    ChartControl control = ChartAccess.getChartView(document);

    this.previewPanel = new EPanel();
    this.previewPanel.setSize(ChartLayoutMetrics.lineArea.width,
        ChartLayoutMetrics.lineArea.height);
    this.previewPanel.added(this,
        ChartLayoutMetrics.panelArea.gap, 0);
    this.noLineRadio = (new ERadioButton(" 无线条(N)", false, 'N'));
    this.noLineRadio.added(this.previewPanel,
        ChartLayoutMetrics.lineArea.left,
        LayoutMetrics.margin + LayoutMetrics.smallGap);
    this.customRadio = (new ERadioButton(" 自定义", false, '\0'));
    this.customRadio.added(this.previewPanel,
        ChartLayoutMetrics.lineArea.left, LayoutMetrics.baseTop
            + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(1));
    this.autoRadio = (new ERadioButton(" 自动(A)", true, 'A'));
    this.autoRadio.added(this.previewPanel,
        ChartLayoutMetrics.lineArea.left, LayoutMetrics.margin + LayoutMetrics.rowHeight * 2);
    // The array order gives the group indexes used everywhere else: 0 is no line, 1 is custom and
    // 2 is automatic.
    this.styleGroup = new EButtonGroup(new ERadioButton[] { this.noLineRadio,
        this.customRadio, this.autoRadio }, null, this);

    y1 = y1 + LayoutMetrics.sectionGap - LayoutMetrics.smallGap;
    this.colorLabel = new ELabel("颜色(C)", 'C');
    this.styleLabel = new ELabel("样式(S)", 's');
    this.widthLabel = new ELabel("粗细(W)", 'W');

    // Five entries, which drive the stored line style through getSelectedIndex() plus one.
    this.weightCombo = new LineStyleComboBox(control.getSelectedShape(),
        new Object[] { new Object[] { "1", "1" }, new Object[] { "1", "2" },
            new Object[] { "1", "3" }, new Object[] { "1", "4" },
            new Object[] { "1", "5" } },
        ChartLayoutMetrics.lineArea.itemSize);
    this.weightCombo.addActionListener(this);

    this.colorChooser = new AutoColorBox(SizeConstants.colorBoxWidth);
    this.colorChooser.addActionListener(this);

    // Four entries, which drive the stored line width through getSelectedIndex() plus one.
    this.styleCombo = new ColorComboBox2(control.getSelectedShape(),
        new Object[] { new Object[] { "1", "1" }, new Object[] { "2", "1" },
            new Object[] { "3", "1" }, new Object[] { "4", "1" } },
        ChartLayoutMetrics.lineArea.itemSize);
    this.styleCombo.addActionListener(this);

    this.smoothCheck = (new ECheckBox("平滑线(M)", false, 'm',
        null, this));
  }

  /**
   * Each call discards the old widgets and listeners along with them, then recreates them against
   * the new settings. Call refreshLayout afterwards so the labels and combos get positions.
   */
  public void bind(AxisSettings settings, boolean lineEnabled) {
    this.lineSettings = settings;
    this.removeAll();
    this.initComponents();

    ChartControl control = ChartAccess.getChartView(document);
    // Smoothing is offered only when chartType is 3, the caller passes lineEnabled, and the chart
    // view's origin value is 2 or 4.
    this.smoothEnabled = this.chartType == 3 && lineEnabled
        && (control.getOriginX() == 4 || control.getOriginX() == 2);
    this.refreshControls();
  }

  /**
   * The width is clamped to at least 235 scaled pixels. Combos are aligned to the Y positions of
   * the labels, so this must run after layoutControls has placed them.
   */
  public void resize(int width, int height) {
    int y1 = UIConstants.DPIAdjust(235);
    width = width > y1 ? width : y1;
    this.setSize(width, height);
    this.previewPanel.setSize(width, height);
    // The color box starts 97 scaled pixels in from the right side. Both combos sit 68 scaled
    // pixels left of that point plus the column gap.
    width -= UIConstants.DPIAdjust(97);
    EBeanUtilities.setBounds(this.colorChooser, this.previewPanel,
        width, this.colorLabel.getY() - LayoutMetrics.labelOffset,
        SizeConstants.colorBoxWidth, SizeConstants.colorBoxHeight);
    int x1 = width + LayoutMetrics.columnGap;
    EBeanUtilities.setBounds(this.weightCombo, this.previewPanel,
        x1 - UIConstants.DPIAdjust(68), this.styleLabel.getY()
            - LayoutMetrics.labelOffset,
        SizeConstants.comboWidth, SizeConstants.comboHeight);
    EBeanUtilities.setBounds(this.styleCombo, this.previewPanel,
        x1 - UIConstants.DPIAdjust(68), this.widthLabel.getY()
            - LayoutMetrics.labelOffset,
        SizeConstants.comboWidth, SizeConstants.comboHeight);
    this.rightEdge = this.styleCombo.getX() + this.styleCombo.getWidth();
  }

  public int getRightEdge() {
    return this.rightEdge;
  }

  /**
   * Copies the settings into the widgets without firing an edit.
   */
  private void refreshControls() {
    int type = this.lineSettings.getLineMode();
    // A null line color means automatic, so the automatic color is shown instead.
    Color color = this.lineSettings.getLineColor() == null ? this.lineSettings
        .getAutoColor() : this.lineSettings.getLineColor();

    this.colorChooser.setProperty(9, color);
    this.colorChooser.setColor(color);

    // Below mode 2 (automatic or no line), the automatic style index is used as is. In custom mode
    // the stored style is one-based; for example, style 3 selects model element 2.
    this.weightCombo.setToolbarItem(type < 2 ? this.weightCombo.getModel()
        .getElementAt(this.lineSettings.getAutoLineStyle()) : this.weightCombo
        .getModel().getElementAt(this.lineSettings.getLineStyle() - 1));
    this.weightCombo.setItemColor(type < 2 ? this.lineSettings.getAutoColor()
        : color);

    this.styleCombo.setToolbarItem(type < 2 ? this.styleCombo.getModel()
        .getElementAt(this.lineSettings.getAutoLineWidth()) : this.styleCombo
        .getModel().getElementAt(this.lineSettings.getLineWidth() - 1));
    this.styleCombo.setColor(type < 2 ? this.lineSettings.getAutoColor() : color);

    // The checkbox stays disabled in mode 1 (no line), because there is no line to smooth.
    if (this.smoothEnabled) {
      this.smoothCheck
          .setSelected(this.lineSettings.getSmooth() == 1);
      this.smoothCheck.setEnabled(type != 1);
    }

    // mode 0 selects the automatic radio, mode 1 "no line", anything else custom
    this.styleGroup.setSelectIndex(type == 0 ? 2 : (type == 1 ? 0 : 1));
  }

  /**
   * Mode 1 shows only the radios, so the compact 75 offset is used. Modes 0 and 2 lay out the
   * color, style and width rows, adding 20 scaled pixels when the smoothing checkbox is shown.
   */
  public void refreshLayout() {
    int type = this.lineSettings.getLineMode();
    if (type != 0 && type != 2) {
      this.offsetY = UIConstants.DPIAdjust(75);
      this.placeControls();
    } else {
      this.layoutControls();
      if (this.smoothEnabled) {
        this.smoothCheck.added(this.previewPanel,
            ChartLayoutMetrics.optionArea.left
                + UIConstants.DPIAdjust(11),
            LayoutMetrics.unit * 10);
        this.smoothCheck.setVisible(true);
      } else {
        this.smoothCheck.setVisible(false);
      }

      this.offsetY = (!this.smoothEnabled) ? UIConstants
          .DPIAdjust(185) : UIConstants.DPIAdjust(205);
      this.placeControls();
    }

    // In view mode 1, if the active text editor cannot edit its selection, every child widget is
    // disabled.
    if (this.document.getViewMode() == 1) {
      TextEditor editor = EditorHelper
          .getActiveEditor(this.document);
      if (editor != null && !LockedTextHelper.canEditSelection(editor, false)) {
        this.setChildrenEnabled(this, false);
      }
    }
  }

  /**
   * Walks the whole component tree depth-first. Labels are toggled only when they have a mnemonic,
   * but their children are still visited.
   */
  private void setChildrenEnabled(Container container, boolean flag) {
    int count = container.getComponentCount();
    for (int i = 0; i < count; ++i) {
      Container c = (Container) container.getComponent(i);
      if (c instanceof ELabel) {
        if (((ELabel) c).getMnemonic() > 0)
          c.setEnabled(flag);
      } else {
        c.setEnabled(flag);
      }
      this.setChildrenEnabled(c, flag);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // The weight combo sends changeKind 0, the width combo 2 and the color box 1. The checkbox
    // sends typeFlag 1 with 1 for checked and 0 for unchecked.
    Object source = event.getSource();
    if (source.equals(this.weightCombo)) {
      this.applyChange(2, -1, 0);
    } else if (source.equals(this.styleCombo)) {
      this.applyChange(2, -1, 2);
    } else if (source.equals(this.colorChooser)) {
      this.applyChange(2, -1, 1);
    } else if (this.smoothEnabled && source.equals(this.smoothCheck)) {
      this.applyChange(1, this.smoothCheck.isSelected() ? 1 : 0,
          -1);
    }
  }

  /**
   * typeFlag 0 is a radio change (v1 is the group index), 1 is smoothing (v1 is the new value),
   * and 2 is a widget change selected by changeKind. Nothing happens when no chart view is
   * returned.
   */
  private void applyChange(int typeFlag, int v1, int changeKind) {
    ChartControl control = ChartAccess.getChartViewWith(this.document, false,
        true);
    if (control != null) {
      SpreadsheetView view = control.document.getBinder()
          .getActiveSheet();
      // a protected sheet blocks the change unless flag 0x2000 is set
      if (view == null
          || view.getActiveSheet() == null
          || !view.getActiveSheet().isShapeSelected()
          || (view.getActiveSheet().getProtectionFlags() & 8192) != 0) {
        // Created before any setting is modified, then passed to whichever commit path runs below.
        ChartEditAction editAction = ChartActions.createEditAction(control,
            false, new int[] { control.chartIndex });
        String editName = "线型";
        if (typeFlag == 0) {
          // Inverts the mapping used by refreshControls: radio 0 sets mode 1, radio 1 sets mode 2
          // and radio 2 sets mode 0.
          this.lineSettings.setLineMode(v1 == 0 ? 1
              : (v1 == 1 ? 2 : 0));
          if (v1 == 1) {
            this.lineSettings.setLineColor(null);
            // Switching to custom clears the color and converts the zero-based automatic width
            // into the one-based stored width; for example, an automatic width of 1 is stored as
            // 2.
            this.lineSettings.setLineWidth(this.lineSettings.getAutoLineWidth() + 1);
          }

          if (v1 == 0) {
            editName = "无线条";
            this.lineSettings.setLineWidth(2);
          }
        } else if (typeFlag == 1) {
          this.lineSettings.setSmooth(v1);
        } else if (typeFlag == 2) {
          if (changeKind == 0) {
            int index = this.weightCombo.getSelectedIndex();
            if (this.lineSettings.noneStyleAllowed && index == 0
                && this.lineSettings.getLineStyle() == 1) {
              this.lineSettings.setLineStyle(0);
            }

            // Style, width and color are only synchronized when the chosen style actually differs,
            // and doing so switches the mode to custom.
            if (index >= 0
                && index < 8
                && this.lineSettings.getLineStyle() != index + 1) {
              this.lineSettings.setLineStyle(index + 1);
              index = this.styleCombo.getSelectedIndex();
              if (index >= 0 && index < 4
                  && this.lineSettings.getLineWidth() != index + 1) {
                this.lineSettings.setLineWidth(index + 1);
              }

              // An empty color box means the custom line takes on the automatic color.
              if (this.colorChooser.getColor() == null) {
                this.lineSettings.setLineColor(this.lineSettings
                    .getAutoColor());
              }

              this.lineSettings.setLineMode(2);
              this.styleGroup.setSelectIndex(1);
              if (this.smoothEnabled) {
                this.smoothCheck.setEnabled(true);
              }
            }
          } else if (changeKind == 1) {
            // A color change also stores both combo selections without range checks, then redraws
            // the combo previews in the new color.
            Color color = this.colorChooser.getColor();
            this.lineSettings.setLineColor(color);
            int index = this.styleCombo.getSelectedIndex();
            this.lineSettings.setLineWidth(index + 1);
            index = this.weightCombo.getSelectedIndex();
            this.lineSettings.setLineStyle(index + 1);
            this.styleGroup.setSelectIndex(1);
            if (this.smoothEnabled) {
              this.smoothCheck.setEnabled(true);
            }

            this.weightCombo.setItemColor(color);
            this.weightCombo.repaint();
            this.styleCombo.setColor(color);
            this.styleCombo.repaint();
            this.lineSettings.setLineMode(2);
          } else {
            // A width change stores the color and updates style and width only where the selection
            // is in range and differs.
            Color color = this.colorChooser.getColor();
            this.lineSettings.setLineColor(color);
            int index = this.styleCombo.getSelectedIndex();
            if (index >= 0 && index < 4
                && this.lineSettings.getLineWidth() != index + 1) {
              this.lineSettings.setLineWidth(index + 1);
            }

            index = this.weightCombo.getSelectedIndex();
            if (index >= 0 && index < 8
                && this.lineSettings.getLineStyle() != index + 1) {
              this.lineSettings.setLineStyle(index + 1);
            }

            this.styleGroup.setSelectIndex(1);
            if (this.smoothEnabled) {
              this.smoothCheck.setEnabled(true);
            }

            this.weightCombo.setItemColor(color);
            this.weightCombo.repaint();
            this.styleCombo.setColor(color);
            this.styleCombo.repaint();
            this.lineSettings.setLineMode(2);
          }
        }

        // Only a real change commits. A chart selection commits through the chart helper, a
        // drawing layer through the sheet path and selected indexes, and anything else fires an
        // undoable edit on the shape mediator. Each path then marks the chart modified, refreshes
        // the view and returns focus.
        if (this.lineSettings.hasChanges()) {
          if (ChartUtils.isChartSelectionKind()) {
            ChartHelper.commitChartEdit(
                control.getSurface(),
                control.getOwnerObject(), editAction,
                editName);
          } else if (control.isDrawingLayer()) {
            SheetFormulaUtil.applyFormula(
                control.getSurface(),
                editAction,
                editName,
                view.getPath(),
                view.getSelectedIndices(),
                true, true, true);
          } else {
            control.getSurface().getShapeMediator()
                .fireUndoableEditUpdate(editAction,
                    editName);
          }

          CommonKit.setModified(
              control.document,
              control.chartIndex, true);
          control.document.getBinder().refreshView();
          this.host2.restoreFocusToView();
        }

      }
    }
  }

  @Override
  public void selected(EButtonGroup group, int index) {
    this.setSelectedIndex(index);
    if (group == this.styleGroup) {
      this.applyChange(0, index, -1);
      if (index == 0) {
        this.lineSettings.setLineWidth(2);
        if (this.smoothEnabled) {
          this.smoothCheck.setEnabled(false);
        }

        // The no-line choice removes the style rows from previewPanel, and selecting custom or
        // automatic adds them back through layoutControls.
        this.previewPanel.remove(this.styleLabel);
        this.previewPanel.remove(this.weightCombo);
        this.previewPanel.remove(this.colorLabel);
        this.previewPanel.remove(this.colorChooser);
        this.previewPanel.remove(this.widthLabel);
        this.previewPanel.remove(this.styleCombo);
        if (this.smoothEnabled) {
          this.previewPanel.remove(this.smoothCheck);
        }

        this.offsetY = UIConstants.DPIAdjust(75);
      } else if (index == 1) {
        if (this.smoothEnabled) {
          this.smoothCheck.setEnabled(true);
        }

        this.layoutControls();
        if (this.smoothEnabled) {
          this.smoothCheck.added(this.previewPanel,
              ChartLayoutMetrics.optionArea.left
                  + UIConstants.DPIAdjust(11),
              LayoutMetrics.unit * 10);
          this.smoothCheck.setVisible(true);
        } else {
          this.smoothCheck.setVisible(false);
        }

        this.offsetY = (!this.smoothEnabled) ? UIConstants
            .DPIAdjust(185) : UIConstants.DPIAdjust(205);
      } else if (index == 2) {
        // For automatic, refreshControls runs first so the widgets show the automatic values
        // before they are laid out.
        this.refreshControls();
        this.layoutControls();
        if (this.smoothEnabled) {
          this.smoothCheck.added(this.previewPanel,
              ChartLayoutMetrics.optionArea.left
                  + UIConstants.DPIAdjust(11),
              LayoutMetrics.unit * 10);
          this.smoothCheck.setVisible(true);
        } else {
          this.smoothCheck.setVisible(false);
        }

        this.offsetY = (!this.smoothEnabled) ? UIConstants
            .DPIAdjust(185) : UIConstants.DPIAdjust(205);
      }
    }

    // Every selection, including ones from other groups, repositions the marker controls and
    // relayouts the host.
    this.placeControls();
    this.host.doLayout();
    this.previewPanel.updateUI();
  }

  /**
   * Places the host's marker toggle 25 scaled pixels below offsetY. The marker panel goes 32 below
   * it, but only while the toggle is selected.
   */
  private void placeControls() {
    EPanel panel = this.host.getContentPanel();
    ToggleButton btn = this.host.getMarkerButton();
    MarkerChartPanel panel2 = this.host.getMarkerPanel();
    btn.added(panel, 0, this.offsetY + UIConstants
        .DPIAdjust(25));
    btn.setSize(btn.getWidth(), LayoutMetrics.buttonHeight);
    if (btn.isSelected()) {
      panel2.added(panel, 0, this.offsetY + UIConstants
          .DPIAdjust(32));
    }

    this.setOffsetY(this.offsetY);
  }

  /**
   * Each label sits five row spacings plus the option gap below the one above it. The color box
   * and combos are added at the origin; resize gives them their real bounds.
   */
  private void layoutControls() {
    int x1 = LayoutMetrics.indent + LayoutMetrics.margin;
    this.colorLabel.added(this.previewPanel, x1,
        LayoutMetrics.baseTop + LayoutMetrics.lineHeight * 11
            + ChartLayoutMetrics.optionArea.gap);
    this.styleLabel.added(this.previewPanel, x1, this.colorLabel
        .getY()
        + LayoutMetrics.rowSpacing * 5
        + ChartLayoutMetrics.optionArea.gap);
    this.widthLabel.added(this.previewPanel, x1, this.styleLabel
        .getY()
        + LayoutMetrics.rowSpacing * 5
        + ChartLayoutMetrics.optionArea.gap);
    this.colorChooser.added(this.previewPanel, 0, 0, null, 0, null);
    this.weightCombo.added(this.previewPanel, 0, 0);
    this.styleCombo.added(this.previewPanel, 0, 0);
  }

  /**
   * Returns the preset for a weight index from 0 to 3 when the size mode is 0; otherwise it
   * returns the current size. For example, index 2 with size 7 gives 9, while index 4 keeps 7.
   */
  public int resolveWidth(AxisSettings settings, int weightIndex) {
    return weightIndex >= 0 && weightIndex <= 3
        && settings.getSizeMode() == 0
        && settings.getSize() != this.widthSizes[weightIndex] ? this.widthSizes[weightIndex]
        : settings.getSize();
  }

  public void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }

  public int getOffsetY() {
    return this.offsetY;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  /**
   * Detaches this panel from its widgets and drops the references; bind must run again before the
   * panel is used.
   */
  public void release() {
    if (this.weightCombo != null) {
      this.weightCombo.removeActionListener(this);
      this.weightCombo = null;
    }

    if (this.styleCombo != null) {
      this.styleCombo.removeActionListener(this);
      this.styleCombo = null;
    }

    if (this.colorChooser != null) {
      this.colorChooser.removeActionListener(this);
      this.colorChooser = null;
    }

    if (this.styleGroup != null) {
      this.styleGroup.removeEButtonGroupListener(this);
      this.styleGroup = null;
    }

    this.previewPanel = null;
    this.autoRadio = null;
    this.noLineRadio = null;
    this.customRadio = null;
    this.smoothCheck = null;
    this.lineSettings = null;
  }
}
