/*
 * Builds and drives a glow-effect editor with a preset menu, a color chooser, and paired spinner
 * and slider controls for size (0–150) and transparency (0–100). Edits arrive through stateChanged
 * and actionPerformed, which keep each spinner and its slider in step, fill blank fields with
 * defaults and reselect the matching preset. The result is then written either into the current
 * text style attributes (anchor type 2) or, through EffectApplier, onto the selected shapes
 * (anchor types 0 and 1). Shape writes happen only when hasChanged differs from the snapshot that
 * saveState takes at the end of each event, which is why reloadState loads and then snapshots.
 * loadFromShape raises the updating flag so that values copied from stored attributes are not
 * written back, and releaseControls, reached through willBeRemoved, detaches listeners and nulls
 * the fields.
 */
package app.fill2;
import ui.LayoutMetrics;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.dialog.texture.MnemonicLabel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import app.align.AutoColorBox;
import app.align.StyleAttributes;
import app.chart.style.ColorPalette;
import app.clipboard.SelectionEvent;
import app.contentcontrol.ContentControls;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.props.ColorScheme;
import app.shape.connector.IconStyles;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.quaverio.format.FormatUtil;
import app.ui.toolbar.ComboSizes;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel registers itself as the listener on its own controls. Several of the interface
 * callbacks (adjustment, focusGained, most mouse and key methods) have empty bodies.
 */
public class GlowPanel extends EPanel implements ITaskPanel, AdjustmentListener, ChangeListener, ActionListener, FocusListener, MouseListener, KeyListener
{
  /**
   * Holds ownerPanel when it is non-null, otherwise null. Both event handlers write text-style
   * attributes only while this is non-null.
   */
  private EffectTaskPanel ownerHost;
  /**
   * True only while loadFromShape pushes stored attributes into the controls. The handlers skip
   * saveToShape while it is set, so those programmatic control changes are not written back into
   * the style.
   */
  private boolean updating;
  /**
   * Set by refreshState from anchor type 2 and used there to keep the controls enabled during text
   * editing.
   */
  private boolean inTextEdit;
  private ObjectTaskPane context;
  /**
   * Re-read from the mediator on every event before effects are applied.
   */
  private ISolidObject[] selectedObjects;
  /**
   * The last values array handed to EffectApplier, stored through setPendingValues.
   */
  private Object[] savedState;
  private AppContext2 document;
  private EPanel parentPanel;
  private EffectTaskPanel ownerPanel;
  private boolean darkTheme;
  private MnemonicLabel presetLabel;
  private TaskPaneMenu glowButton;
  private MnemonicLabel colorLabel;
  protected AutoColorBox colorChooser;
  private MnemonicLabel sizeLabel;
  private ESpinner sizeSpinner;
  private Slider sizeSlider;
  /**
   * Raised whenever the size spinner is synced or defaulted. stateChanged only overrides the size
   * entry of the collected values while it is set.
   */
  private boolean sizeChanged;
  private MnemonicLabel transparencyLabel;
  private ESpinner transparencySpinner;
  private Slider transparencySlider;
  /**
   * Transparency counterpart of sizeChanged, gating the override of the transparency entry in
   * stateChanged.
   */
  private boolean transparencyChanged;
  private EAction presetAction;
  /**
   * Together with lastPresetIndex, lastSize and lastTransparency, this forms the snapshot that
   * saveState records and hasChanged compares against.
   */
  private Color lastColor;
  /**
   * Holds the single label for the no-glow menu group. Its icon comes from row 0 of the small text
   * icon table.
   */
  public static String[] noGlowNames = new String[]{
          "无发光"
  };
  /**
   * Lists 24 preset labels in four blocks of six colors. The size named in each block matches what
   * presetSizeFor returns for menu orders 1–6, 7–12, 13–18 and 19–24.
   */
  public static String[] glowPresetNames = new String[]{
          "蓝色, 5 pt 发光",
          "红色, 5 pt 发光",
          "橄榄色, 5 pt 发光",
          "紫色, 5 pt 发光",
          "水绿色, 5 pt 发光",
          "橙色, 5 pt 发光",
          "蓝色, 8 pt 发光",
          "红色, 8 pt 发光",
          "橄榄色, 8 pt 发光",
          "紫色, 8 pt 发光",
          "水绿色, 8 pt 发光",
          "橙色, 8 pt 发光",
          "蓝色, 11 pt 发光",
          "红色, 11 pt 发光",
          "橄榄色, 11 pt 发光",
          "紫色, 11 pt 发光",
          "水绿色, 11 pt 发光",
          "橙色, 11 pt 发光",
          "蓝色, 18 pt 发光",
          "红色, 18 pt 发光",
          "橄榄色, 18 pt 发光",
          "紫色, 18 pt 发光",
          "水绿色, 18 pt 发光",
          "橙色, 18 pt 发光"
  };
  /**
   * Holds -1 for no choice, 0 after "no glow" is picked, and 1–24 after a preset is picked.
   * collectValues reduces it to -1, 0 or 1.
   */
  private int presetIndex = -1;
  private int lastPresetIndex = -1;
  private float lastSize;
  private int lastTransparency;
  /**
   * Row y positions are recorded in buildControls so that layoutForWidth can move controls
   * horizontally while keeping them on their rows.
   */
  private int presetRowY;
  private int colorRowY;
  private int sizeRowY;
  private int transparencyRowY;
  /**
   * Bottom of the transparency row. layoutForWidth sizes the panel to this height.
   */
  private int panelHeight;
  /**
   * Computed by layoutForWidth and returned by getPanelWidth. It stays 0 until the first layout
   * with the glow checkbox selected.
   */
  private int sliderWidth;
  /**
   * Set to menuOrder % 6 when a preset is chosen. For example, order 8 gives 2 and order 6 gives
   * 0.
   */
  private int lastColorIndex;

  /**
   * Stores the collaborators and then builds the controls, so every field used by the event
   * handlers is set before any listener can fire.
   */
  public GlowPanel(AppContext2 document, EPanel parentPanel, EffectTaskPanel ownerPanel, boolean darkTheme, ObjectTaskPane context)
  {
    this.updating = false;
    this.document = document;
    this.parentPanel = parentPanel;
    this.ownerPanel = ownerPanel;
    this.darkTheme = darkTheme;
    // instanceof is false on null and the parameter already has this type, so ownerHost is null
    // exactly when ownerPanel is null.
    this.ownerHost = ((ownerPanel instanceof EffectTaskPanel) ? ownerPanel : null);
    this.context = context;
    init();
  }

  private void init()
  {
    buildControls();
    postInit();
  }

  /**
   * Uses absolute positioning. The x positions given here to the button, chooser, sliders and
   * spinners are provisional, because layoutForWidth recomputes them from the actual width; the
   * labels keep theirs.
   */
  private void buildControls()
  {
    setLayout(null);
    FontMetrics fm = getFontMetrics(UIConstants.FONT);
    int left = LayoutMetrics.leftMargin;
    int y = LayoutMetrics.rowGap + LayoutMetrics.rowHeight;
    this.presetRowY = y;
    // The button and chooser start just past the widest left-column label plus two gaps. The
    // sliders start at rightLabelWidth, which adds five gaps instead.
    int labelWidth = SwingUtils.maxStringWidth(new String[]{"大小(S):", "颜色(C)", "预置(R):"}, fm, 0) + LayoutMetrics.hGap * 2;
    int rightLabelWidth = SwingUtils.maxStringWidth(new String[]{"大小(S):", "透明度(T)"}, fm, 0) + LayoutMetrics.hGap * 5;

    this.presetLabel = new MnemonicLabel("预设(P):");
    this.presetLabel.setDisplayedMnemonic('P');
    this.presetLabel.added(this, left * 2, y);

    // Dark theme uses a different icon scaled to the configured icon size, while light theme uses
    // its icon unscaled.
    this.glowButton = new TaskPaneMenu(this.darkTheme ? SwingUtils.scaleIcon(ImageLoader.getIcon(5898), LayoutMetrics.iconSize, LayoutMetrics.iconSize) : ImageLoader.getIcon(5184), 0, 0, 1073741824);
    this.glowButton.setToolTipText("发光");
    this.glowButton.putClientProperty("help", "发光");
    EBeanUtilities.added(this.glowButton, this, labelWidth + LayoutMetrics.hGap * 2, y, SizeConstants.buttonWidth, SizeConstants.buttonHeight);
    this.presetLabel.setLabelFor(this.glowButton);

    // Row 0 of the icon table supplies the no-glow item and row 1 the preset items, indexed in
    // step with the name arrays.
    ImageIcon[][] glowIcons = IconStyles.loadSmallTextIcons(!this.darkTheme);
    // Indices 0 and 1 of each items array are reserved for header values, so entry idx pairs the
    // icon and name at idx-2.
    Object[] noGlowItems = new Object[noGlowNames.length + 2];
    noGlowItems[1] = Integer.valueOf(1);
    int idx = 2;
    while (idx < noGlowItems.length)
    {
      noGlowItems[idx] = new Object[]{glowIcons[0][(idx - 2)], noGlowNames[(idx - 2)]};
      idx++;
    }
    MenuData noGlowData = MenuData.create(-1, -1, 32768, null, 0, 0, noGlowItems);
    noGlowData.modify(0, 30, (char)'\001');
    // A single EAction is shared by both menu groups, so one selected index covers everything. The
    // handlers use 0 for no glow and 1–24 for presets.
    this.presetAction = new EAction();
    noGlowData.modify(1, this.presetAction, '\000');
    MenuGroup noGlowGroup = new MenuGroup("无发光", noGlowData, this);
    this.glowButton.add(noGlowGroup);

    Object[] glowItems = new Object[glowPresetNames.length + 2];
    glowItems[1] = Integer.valueOf(6);
    idx = 2;
    while (idx < glowItems.length)
    {
      glowItems[idx] = new Object[]{glowIcons[1][(idx - 2)], glowPresetNames[(idx - 2)]};
      idx++;
    }
    MenuData glowData = MenuData.create(-1, -1, 32768, null, 256, 0, glowItems);
    glowData.modify(0, 30, (char)'\001');
    glowData.modify(1, this.presetAction, '\000');
    MenuGroup glowGroup = new MenuGroup("发光变体", glowData, this);
    this.glowButton.add(glowGroup);

    // Each row's y is recorded before its controls are placed. Button rows advance by button
    // height plus gap, and spinner rows by spinner height plus gap.
    this.colorRowY = (y += SizeConstants.buttonHeight + LayoutMetrics.rowGap);
    this.colorLabel = new MnemonicLabel("颜色(C)");
    this.colorLabel.setDisplayedMnemonic('C');
    this.colorLabel.added(this, left * 2, y);

    this.colorChooser = new AutoColorBox(SizeConstants.buttonWidth, false);
    EBeanUtilities.added(this.colorChooser, this, labelWidth + LayoutMetrics.hGap * 2, y, 0, 0);
    this.colorChooser.addActionListener(this);
    this.colorChooser.setToolTipText("颜色");
    this.colorLabel.setLabelFor(this.colorChooser);

    this.sizeRowY = (y += SizeConstants.buttonHeight + LayoutMetrics.rowGap);
    this.sizeLabel = new MnemonicLabel("大小(S):");
    this.sizeLabel.setDisplayedMnemonic('S');
    EBeanUtilities.added(this.sizeLabel, this, left * 2, y, this.sizeLabel.getWidth(), LayoutMetrics.rowHeight);

    // idx is 0 at this point, so both sliders receive 0 in those argument positions. The size
    // slider's 150 maximum matches the size spinner's upper limit.
    int sliderWidth = SizeConstants.sliderWidth;
    idx = 0;
    this.sizeSlider = new Slider(0, idx, 150, idx);
    this.sizeSlider.setPaintTicks(true);
    this.sizeSlider.addChangeListener(this);
    this.sizeSlider.addMouseListener(this);
    this.sizeSlider.setUI(new SliderUI(this.sizeSlider));
    this.sizeSlider.setOpaque(false);
    EBeanUtilities.added(this.sizeSlider, this, rightLabelWidth, y + UIConstants.DPIAdjust(4), sliderWidth, SizeConstants.sliderHeight);

    int spinnerX = rightLabelWidth + ComboSizes.comboRadius + LayoutMetrics.hGap * 2;
    this.sizeSpinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboLabelGap, 2, " 磅", this);
    // The spinner range of 0–150 matches the slider, and the transparency pair below uses 0–100 on
    // both controls.
    this.sizeSpinner.setLimit(0.0D, 150.0D, true, false, 0.0D);
    this.sizeSpinner.enableCheck();
    this.sizeSpinner.enableBlank();
    this.sizeSpinner.getEditor().addKeyListener(this);
    this.sizeSpinner.added(this, spinnerX, y);
    this.sizeLabel.setLabelFor(this.sizeSpinner);

    this.transparencyRowY = (y += SizeConstants.spinnerHeight + LayoutMetrics.rowGap);
    this.transparencyLabel = new MnemonicLabel("透明度(T)");
    this.transparencyLabel.setDisplayedMnemonic('T');
    EBeanUtilities.added(this.transparencyLabel, this, left * 2, y, this.transparencyLabel.getWidth(), LayoutMetrics.rowHeight);

    int transparSliderWidth = sliderWidth;
    this.transparencySlider = new Slider(0, idx, 100, idx);
    this.transparencySlider.setPaintTicks(true);
    this.transparencySlider.addChangeListener(this);
    this.transparencySlider.addMouseListener(this);
    this.transparencySlider.setUI(new SliderUI(this.transparencySlider));
    this.transparencySlider.setOpaque(false);
    EBeanUtilities.added(this.transparencySlider, this, rightLabelWidth, y + UIConstants.DPIAdjust(4), transparSliderWidth, SizeConstants.sliderHeight);

    this.transparencySpinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboLabelGap, 0, "%", this);
    this.transparencySpinner.setLimit(0.0D, 100.0D, true, false, 0.0D);
    this.transparencySpinner.enableCheck();
    this.transparencySpinner.enableBlank();
    this.transparencySpinner.getEditor().addKeyListener(this);
    this.transparencySpinner.added(this, spinnerX, y);
    this.transparencyLabel.setLabelFor(this.transparencySpinner);

    // The final y after the last spinner row becomes the panel height that layoutForWidth later
    // applies.
    this.panelHeight = (y += SizeConstants.spinnerHeight);

    // Focus listeners let focusLost commit or reset typed text. The key listeners added earlier
    // let Enter commit it in keyPressed.
    this.sizeSpinner.getEditor().addFocusListener(this);
    this.transparencySpinner.getEditor().addFocusListener(this);
    this.sizeSpinner.addDocumentListener();
    this.transparencySpinner.addDocumentListener();
  }

  /**
   * Blanks both spinners, then chooses the enabled state from the app type. App type 0 with no
   * selection disables the controls. App type 1 needs an active editor whose selection can be
   * edited; it then enables during text edit unless the view is an ink mark, or when the manager
   * reports shadow enabled; with no active editor the state is left unchanged. All other cases
   * enable for text edit, shadow enabled, or AttLibUtil.isSingleFreeTableWithContent.
   */
  public void refreshState()
  {
    IAutoShapeManager manager = this.document.getSelectionState();
    // A missing mediator yields a null selection, which for app type 0 counts as nothing selected.
    ISolidObject[] selectedObjs = this.document.getMediator() != null ? this.document.getMediator().getSelectedObjects() : null;
    this.sizeSpinner.setValue("");
    this.transparencySpinner.setValue("");
    boolean isSingleFreeTable = AttLibUtil.isSingleFreeTableWithContent(selectedObjs);
    this.inTextEdit = (UiState.getAnchorX() == 2);
    if ((this.document.getAppType() == 0) && (selectedObjs == null))
    {
      setControlsEnabled(false);
    }
    else if (this.document.getAppType() == 1)
    {
      TextEditor editor = EditorHelper.getActiveEditor(this.document);
      if (editor != null)
      {
        boolean isInkMark = editor.getShapeMediator().getView().isInkMark();
        if (LockedTextHelper.canEditSelection(editor, false))
        {
          if ((isInkMark) && (this.inTextEdit))
            setControlsEnabled(false);
          else
            setControlsEnabled((this.inTextEdit) || (manager.isShadowEnabled()));
        }
        else
          setControlsEnabled(false);
      }
    }
    else
    {
      setControlsEnabled((this.inTextEdit) || (manager.isShadowEnabled()) || (isSingleFreeTable));
    }
  }

  private void postInit()
  {
  }

  /**
   * Does nothing while the owner's glow checkbox is unchecked. The slider takes whatever remains
   * between the label column and the right edge minus the spinner, but never less than the
   * minimum. For example, a right edge of 254, a spinner width of 60 and a label width of 70 give
   * a slider of 124. At the minimum, the spinner follows the slider and the button right-aligns to
   * the spinner, so these controls may extend past the right edge instead of overlapping.
   */
  public void layoutForWidth(int width)
  {
    if (!this.ownerPanel.getGlowCheck().isSelected())
      return;
    setSize(width, getPanelHeight());
    // Leaves a DPI-scaled margin of 46 units at the right.
    int rightEdge = getWidth() - UIConstants.DPIAdjust(46);
    FontMetrics fm = getFontMetrics(UIConstants.FONT);
    int labelWidth = SwingUtils.maxStringWidth(new String[]{"大小(S):", "透明度(T)"}, fm, 0) + LayoutMetrics.hGap * 3;
    this.sliderWidth = (rightEdge - SizeConstants.spinnerWidth - labelWidth);
    this.sliderWidth = ((this.sliderWidth <= SizeConstants.minSliderWidth) ? SizeConstants.minSliderWidth : this.sliderWidth);
    int sliderEndX = labelWidth + this.sliderWidth;
    int spinnerX = this.sliderWidth <= SizeConstants.minSliderWidth ? sliderEndX : rightEdge - SizeConstants.spinnerWidth;
    int buttonX = this.sliderWidth <= SizeConstants.minSliderWidth ? spinnerX + SizeConstants.spinnerWidth - SizeConstants.buttonWidth : rightEdge - SizeConstants.buttonWidth;

    // The small scaled offsets (-2, +4, -1) shift each kind of control relative to the row y
    // recorded in buildControls.
    EBeanUtilities.setBounds(this.glowButton, this, buttonX, this.presetRowY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
    EBeanUtilities.setBounds(this.colorChooser, this, buttonX, this.colorRowY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
    EBeanUtilities.setBounds(this.sizeSlider, this, labelWidth, this.sizeRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
    EBeanUtilities.setBounds(this.sizeSpinner, this, spinnerX, this.sizeRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
    EBeanUtilities.setBounds(this.transparencySlider, this, labelWidth, this.transparencyRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
    EBeanUtilities.setBounds(this.transparencySpinner, this, spinnerX, this.transparencyRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
  }

  public int getPanelHeight()
  {
    return this.panelHeight;
  }

  @Override
  public void adjustmentValueChanged(AdjustmentEvent e)
  {
  }

  /**
   * Runs the spinner part of stateChanged without the error check. It syncs the changed spinner's
   * slider, marks that spinner changed, supplies default color 0 if none is set, and reselects the
   * matching preset. It applies nothing to shapes or text.
   */
  public void onSpinnerChanged(ESpinner spinner)
  {
    if (spinner == this.sizeSpinner)
    {
      syncSizeSlider();
      this.sizeChanged = true;
    }
    else if (spinner == this.transparencySpinner)
    {
      syncTransparencySlider();
      this.transparencyChanged = true;
    }

    if (this.colorChooser.getRealColor() == null)
    {
      Color defaultColor = colorForIndex(0);
      this.colorChooser.setColor(defaultColor);
      this.colorChooser.setProperty(9, defaultColor);
    }
    // Only one of the two fills can run, and each looks at a spinner other than the trigger. Even
    // then, setIfEmpty writes 0 only when the text is blank.
    if ((spinner != this.sizeSpinner) && (this.sizeSpinner.getValue() == 0.0D))
      setIfEmpty(this.sizeSpinner, 0.0F);
    else if ((spinner != this.transparencySpinner) && (this.transparencySpinner.getValue() == 0.0D))
      setIfEmpty(this.transparencySpinner, 0.0F);
      
    int currentSize = (int)this.sizeSpinner.getValue();
    int currentTrans = (int)this.transparencySpinner.getValue();
    this.presetAction.setSelectedIndex(-1);
    Color currentColor = this.colorChooser.getColor();
    // Every preset is matched only at transparency 60. Any other transparency, or a missing color,
    // leaves the selection cleared to -1.
    if ((currentColor == null) || (currentTrans != 60))
      return;
    // Alpha is masked off on both sides, so colors that differ only in alpha still match.
    int colorRgb = currentColor.getRGB() & 0xFFFFFF;
    int idx = 0;
    while (idx < 24)
    {
      int[] preset = IconStyles.getPresetColorAndWidth(idx);
      int presetRgb = preset[0] & 0xFFFFFF;
      if ((currentSize == preset[1]) && (colorRgb == presetRgb))
      {
        this.presetAction.setSelectedIndex(idx + 1);
        break;
      }
      idx++;
    }
  }

  /**
   * Handles spinner and slider changes. It keeps each pair in sync, updates the preset selection,
   * then applies the values to the text style or the selected shapes and takes a new snapshot.
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    // flagB stays raised for the event. It is lowered on an input error and at the start of slider
    // handling.
    UiState.setFlagB(true);
    Object source = e.getSource();
    if ((source instanceof ESpinner))
    {
      if (source == this.sizeSpinner)
      {
        // A nonzero error type means the typed text failed the spinner's checks. The error is
        // shown, and flagA is raised, which makes syncSizeSlider skip; the method returns before
        // anything is applied or snapshotted.
        int errorType = this.sizeSpinner.getErrorType();
        if (errorType != 0)
        {
          this.sizeSpinner.showError(errorType);
          UiState.setFlagB(false);
          UiState.setFlagA(true);
          return;
        }
        syncSizeSlider();
        this.sizeChanged = true;
      }
      else if (source == this.transparencySpinner)
      {
        int errorType = this.transparencySpinner.getErrorType();
        if (errorType != 0)
        {
          this.transparencySpinner.showError(errorType);
          UiState.setFlagB(false);
          UiState.setFlagA(true);
          return;
        }
        syncTransparencySlider();
        this.transparencyChanged = true;
      }
      // Passing the spinner that fired tells fillDefaults to default only the other spinner.
      updatePresetSelection((source instanceof ESpinner) ? (ESpinner)source : null);
    }
    else if ((source instanceof Slider))
    {
      UiState.setFlagB(false);
      // Either slider triggers the same handling of both, so each slider value is pushed into its
      // spinner and a drag on one rewrites both spinners.
      if ((source == this.sizeSlider) || (source == this.transparencySlider))
      {
        int slideVal = this.sizeSlider.getValue();
        // A slider at 0 beside a blank spinner is treated as having no value yet. Defaults are
        // filled and the slider follows the spinner instead of writing 0 into it. For example,
        // moving the transparency slider while size is blank and reads 0 puts 10 in the size
        // spinner, and the size slider is then set to 10.
        if ((slideVal == 0) && (this.sizeSpinner.getEditor().getText().length() == 0))
        {
          fillDefaults(source == this.sizeSlider ? this.sizeSpinner : this.transparencySpinner);
          int spinVal = (int)this.sizeSpinner.getValue();
          this.sizeSlider.setValue(spinVal);
        }
        else
        {
          this.sizeSpinner.setValue(slideVal);
        }
        slideVal = this.transparencySlider.getValue();
        if ((slideVal == 0) && (this.transparencySpinner.getEditor().getText().length() == 0))
        {
          fillDefaults(source == this.sizeSlider ? this.sizeSpinner : this.transparencySpinner);
          int spinVal = (int)this.transparencySpinner.getValue();
          this.transparencySlider.setValue(spinVal);
        }
        else
        {
          this.transparencySpinner.setValue(slideVal);
        }
        // With no color chosen, the color of preset index 0 becomes the default so that the glow
        // has a visible color.
        if (this.colorChooser.getColor() == null)
        {
          Color defaultColor = colorForIndex(0);
          this.colorChooser.setColor(defaultColor);
          this.colorChooser.repaint();
        }
        updatePresetSelection(null);
      }
    }
    // Anchor type 2 routes the values into text style attributes, while 0 and 1 route them onto
    // selected shapes.
    int anchorType = UiState.getAnchorX();

    StyleAttributes attrs = FormatUtil.getStyleAttributes(this.document);
    // The text path writes whenever the preconditions hold, without consulting hasChanged.
    if ((this.ownerHost != null) && (attrs != null) && (anchorType == 2) && (!this.updating))
    {
      saveToShape(attrs);
      FormatUtil.applyStyleAttributes(this.document, attrs);
    }
    // The mediator is cast to ShapeController, so this path requires that concrete type.
    ShapeController pe = (ShapeController)this.document.getMediator();
    this.selectedObjects = this.document.getMediator().getSelectedObjects();
    ShapeView view = pe.getView();
    // Picture-clip mode is switched off for the duration of the apply. isPCChange remembers to
    // switch it back on and rerun pictureClip afterwards.
    if ((view != null) && (view.isPictureClip()))
    {
      view.setPictureClip(false);
      view.setIsPCChange(true);
    }
    if (((anchorType == 0) || (anchorType == 1)) && (this.selectedObjects != null))
    {
      Object[] values = collectValues();
      // The comparison is against the snapshot that saveState took at the end of the previous
      // event, so an event that leaves the values unchanged does not reapply them.
      if (hasChanged())
      {
        float[] arr = (float[])values[1];
        // A blank spinner is sent as NaN, which loadFromObject turns back into blank text.
        if (this.sizeChanged)
          arr[1] = ((this.sizeSpinner.getEditor().getText().trim().length() == 0) ? Float.NaN : (float)this.sizeSpinner.getValue());
        if (this.transparencyChanged)
          arr[2] = ((this.transparencySpinner.getEditor().getText().trim().length() == 0) ? Float.NaN : (float)this.transparencySpinner.getValue());
        setPendingValues(values);
        EffectApplier.applyEffects(this.document, this.selectedObjects, null, null, values, null);
        // Model listeners are notified about the selected objects, and the shape controller then
        // resynchronizes its state for them.
        SelectionEvent event = SelectionEvent.obtainMultiFlaggedAtLevel(pe.getView(), this.selectedObjects, false, 147);
        pe.getModel().fireStateChangeEvent(event);
        pe.synchronizeState(this.selectedObjects);
      }
    }
    if ((view != null) && (view.isPCChange()))
    {
      view.setPictureClip(true);
      view.setIsPCChange(false);
      pe.pictureClip();
    }
    // The snapshot is retaken on every path that reaches this point, including the text path and
    // the no-change case.
    saveState();
  }

  /**
   * The listener is removed around setValue so that the slider does not call stateChanged again
   * and push a value back. The value is truncated, so 5.75 pt puts the slider at 5. The sync is
   * skipped entirely while flagA is raised.
   */
  private void syncSizeSlider()
  {
    if (UiState.isFlagA())
      return;
    int v = (int)this.sizeSpinner.getValue();
    this.sizeSlider.removeChangeListener(this);
    this.sizeSlider.setValue(v);
    this.sizeSlider.addChangeListener(this);
  }

  /**
   * Unlike syncSizeSlider, this sync has no flagA check and always runs.
   */
  private void syncTransparencySlider()
  {
    int v = (int)this.transparencySpinner.getValue();
    this.transparencySlider.removeChangeListener(this);
    this.transparencySlider.setValue(v);
    this.transparencySlider.addChangeListener(this);
  }

  /**
   * Fills blanks first so that the comparison sees real values, then looks for a preset that
   * matches the current state. For example, if getPresetColorAndWidth(12) matches the current
   * color and size at transparency 60, the selection becomes 13.
   */
  private void updatePresetSelection(ESpinner triggerSpinner)
  {
    fillDefaults(triggerSpinner);
    
    int currentSize = (int)this.sizeSpinner.getValue();
    int currentTrans = (int)this.transparencySpinner.getValue();
    this.presetAction.setSelectedIndex(-1);
    Color currentColor = this.colorChooser.getColor();
    // presets all use 60% transparency; select the one matching color and size
    if ((currentColor == null) || (currentTrans != 60))
      return;
    int colorRgb = currentColor.getRGB() & 0xFFFFFF;
    int idx = 0;
    while (idx < 24)
    {
      int[] preset = IconStyles.getPresetColorAndWidth(idx);
      int presetRgb = preset[0] & 0xFFFFFF;
      if ((currentSize == preset[1]) && (colorRgb == presetRgb))
      {
        this.presetAction.setSelectedIndex(idx + 1);
        break;
      }
      idx++;
    }
  }

  /**
   * Maps a menu order to its preset size in point blocks of six: 1–6 gives 5, 7–12 gives 8, 13–18
   * gives 11 and 19–24 gives 18. So order 14 gives 11.0. Order 0 or anything outside 1–24 returns
   * an empty String instead of a Double.
   */
  private Object presetSizeFor(int selIndex)
  {
    Object empty = "";
    if ((selIndex >= 1) && (selIndex <= 6))
    {
      empty = 5.0D;
    }
    else if ((selIndex >= 7) && (selIndex <= 12))
    {
      empty = 8.0D;
    }
    else if ((selIndex >= 13) && (selIndex <= 18))
    {
      empty = 11.0D;
    }
    else if ((selIndex >= 19) && (selIndex <= 24))
    {
      empty = 18.0D;
    }
    return empty;
  }

  /**
   * Decides whether the task pane should drop the pending edit, calling discardEdit and returning
   * true when it does. With no active editor, the editor is looked up from the level-2 selected
   * objects.
   */
  public boolean shouldDiscardEdit()
  {
    TextEditor editor = EditorHelper.getActiveEditor(this.document);
    IShapeMediator shapeCtrl = this.document.getMediator();
    int anchorType = UiState.getAnchorX();
    ISolidObject[] objects = shapeCtrl.getSelectedObjects(2);
    if (editor == null)
      editor = SelectionUtil.findDocument(objects);
    boolean isTextBox = false;
    if ((shapeCtrl != null) && (objects != null) && (shapeCtrl.getTextBoxState() != 0))
      isTextBox = true;
    long[] ccRange = editor != null ? ContentControls.getControlRange(editor, true) : null;
    boolean isInlineShape = false;
    if (editor != null)
    {
      long docPos = editor.getCaret().getDot();
      DocumentModel docModel = editor.getDocument();
      TextRun run = docModel.getLeafElement(docPos);
      // The caret is treated as inline-shape positioned when the leaf element at the caret does
      // not end exactly one past the caret.
      if ((run != null) && (run.getEndOffset(docModel) != docPos + 1L))
        isInlineShape = true;
    }
    // A null selection forces isTextBox to false, so the first alternative implies the second. The
    // test therefore reduces to: no content-control range, no text-box state, an inline position,
    // and anchor type 2 or 0.
    if ((((ccRange == null) && (objects == null)) || ((!isTextBox) && (ccRange == null))) && (isInlineShape) && ((anchorType == 2) || (anchorType == 0)))
    {
      this.context.getTaskPane().discardEdit();
      return true;
    }
    return false;
  }

  /**
   * new Color(int) ignores the top byte, so the preset color is always opaque.
   */
  private Color colorForIndex(int idx)
  {
    int[] preset = IconStyles.getPresetColorAndWidth(idx);
    return new Color(preset[0]);
  }

  /**
   * Handles changes from the color chooser and picks from the preset menu, then applies them
   * through the same text-or-shape path as stateChanged and returns focus to the editor.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    UiState.setFlagB(true);
    Object source = e.getSource();
    // With a null argument, fillDefaults puts 0 into blank spinners and marks both spinners
    // changed before the preset is matched.
    if (source == this.colorChooser)
    {
      updatePresetSelection(null);
      syncSizeSlider();
      syncTransparencySlider();
    }
    else if ((source instanceof EMenuItem))
    {
      EMenuItem menuItem = (EMenuItem)source;
      int menuOrder = menuItem.order;
      // Order 0 is "no glow". It clears the color, selects index 0 and sets presetIndex to 0, so
      // collectValues can report 0 when nothing else remains set.
      if (menuOrder == 0)
      {
        this.colorChooser.setColor(null);
        this.colorChooser.clearSelected();
        this.presetAction.setSelectedIndex(menuOrder);
        this.presetAction.setProperty(2, menuOrder, true);
        this.glowButton.setProperty(9, null);
        this.presetIndex = 0;
        this.sizeSpinner.setValue(null);
        this.transparencySpinner.setValue(null);
        syncSizeSlider();
        syncTransparencySlider();
      }
      else if ((menuOrder >= 1) && (menuOrder < 100))
      {
        this.colorChooser.setColor(null);
        this.colorChooser.clearSelected();
        this.presetAction.setSelectedIndex(menuOrder);
        this.presetAction.setProperty(2, menuOrder, true);
        this.colorChooser.setColor(colorForIndex(menuOrder - 1));
        this.colorChooser.setProperty(9, colorForIndex(menuOrder - 1));
        this.sizeSpinner.setValue(presetSizeFor(menuOrder));
        this.transparencySpinner.setValue(60.0D);
        syncSizeSlider();
        syncTransparencySlider();
        this.lastColorIndex = (menuOrder % 6);
        this.presetIndex = menuOrder;
      }
    }
    int anchorType = UiState.getAnchorX();

    StyleAttributes attrs = FormatUtil.getStyleAttributes(this.document);
    if ((this.ownerHost != null) && (attrs != null) && (anchorType == 2) && (!this.updating))
    {
      saveToShape(attrs);
      FormatUtil.applyStyleAttributes(this.document, attrs);
    }
    ShapeController pe = (ShapeController)this.document.getMediator();
    this.selectedObjects = this.document.getMediator().getSelectedObjects();
    ShapeView view = pe.getView();
    if ((view != null) && (view.isPictureClip()))
    {
      view.setPictureClip(false);
      view.setIsPCChange(true);
    }
    if (((anchorType == 0) || (anchorType == 1)) && (this.selectedObjects != null))
    {
      Object[] values = collectValues();
      if (hasChanged())
      {
        setPendingValues(values);
        EffectApplier.applyEffects(this.document, this.selectedObjects, null, null, values, null);
        SelectionEvent evt = SelectionEvent.obtainMultiFlaggedAtLevel(pe.getView(), this.selectedObjects, false, 147);
        pe.getModel().fireStateChangeEvent(evt);
        pe.synchronizeState(this.selectedObjects);
      }
      else
      {
        // Nothing changed, so flagB is lowered without applying anything.
        UiState.setFlagB(false);
      }
    }
    // Focus goes back to the text editor if one is active, otherwise to the mediator, so the
    // user's next keystroke lands in the document rather than the panel.
    TextEditor editor = EditorHelper.getActiveEditor(this.document);
    if (editor != null)
      editor.requestFocusInWindow();
    else
      this.document.getMediator().restoreFocus();
    if ((view != null) && (view.isPCChange()))
    {
      view.setPictureClip(true);
      view.setIsPCChange(false);
      pe.pictureClip();
    }
    saveState();
  }

  /**
   * Gives the glow a usable state. A missing color becomes preset color 0. A null trigger puts 0
   * into both blank spinners and marks both changed. A spinner trigger fills only the other
   * spinner when it reads 0 and is blank: size gets 10 and transparency 60. So typing 5 into size
   * beside a blank transparency that reads 0 yields 60.
   */
  private void fillDefaults(ESpinner spinner)
  {
    if (this.colorChooser.getRealColor() == null)
    {
      Color defaultColor = colorForIndex(0);
      this.colorChooser.setColor(defaultColor);
      this.colorChooser.setProperty(9, defaultColor);
    }
    if (spinner == null)
    {
      setIfEmpty(this.sizeSpinner, 0.0F);
      setIfEmpty(this.transparencySpinner, 0.0F);
      syncSizeSlider();
      this.sizeChanged = true;
      syncTransparencySlider();
      this.transparencyChanged = true;
    }
    else if ((spinner != this.sizeSpinner) && (this.sizeSpinner.getValue() == 0.0D))
    {
      setIfEmpty(this.sizeSpinner, 10.0F);
      syncSizeSlider();
      this.sizeChanged = true;
    }
    else if ((spinner != this.transparencySpinner) && (this.transparencySpinner.getValue() == 0.0D))
    {
      setIfEmpty(this.transparencySpinner, 60.0F);
      syncTransparencySlider();
      this.transparencyChanged = true;
    }
  }

  @Override
  public void focusGained(FocusEvent e)
  {
  }

  /**
   * Outside text mode, with "no glow" selected and no input errors, both spinners are blanked.
   * Otherwise the spinner that lost focus is set to its own value, committing the typed text. In
   * text mode, the spinner is reset to the value held by the current style attributes.
   */
  @Override
  public void focusLost(FocusEvent e)
  {
    Object source = e.getSource();
    StyleAttributes attrs = FormatUtil.getStyleAttributes(this.document);
    if (UiState.getAnchorX() != 2)
    {
      if ((this.presetAction.getSelectedIndex() == 0) && (this.transparencySpinner.getErrorType() == 0) && (this.sizeSpinner.getErrorType() == 0))
      {
        this.transparencySpinner.getEditor().setText("");
        this.sizeSpinner.getEditor().setText("");
      }
      else if ((source == this.transparencySpinner.getEditor()) && (this.transparencySpinner.getErrorType() == 0))
      {
        this.transparencySpinner.setValue(this.transparencySpinner.getValue());
      }
      else if ((source == this.sizeSpinner.getEditor()) && (this.sizeSpinner.getErrorType() == 0))
      {
        this.sizeSpinner.setValue(this.sizeSpinner.getValue());
      }
      return;
    }
    if ((attrs == null) || (UiState.getAnchorX() != 2))
      return;
    if ((source == this.transparencySpinner.getEditor()) && (this.transparencySpinner.getErrorType() == 0))
    {
      this.transparencySpinner.setValue(attrs.getGlowTransparency());
      this.transparencySlider.setValue(attrs.getGlowTransparency());
    }
    else if ((source == this.sizeSpinner.getEditor()) && (this.sizeSpinner.getErrorType() == 0))
    {
      this.sizeSpinner.setValue(attrs.getGlowSize());
    }
  }

  /**
   * Writes the value only when the editor text is empty after trimming, so any typed value is
   * kept.
   */
  private void setIfEmpty(ESpinner spinner, float value)
  {
    if (spinner.getEditorValue().trim().length() == 0)
      spinner.setValue(value);
  }

  /**
   * Each control is null-checked individually before it is toggled.
   */
  public void setControlsEnabled(boolean enabled)
  {
    this.presetLabel.setEnabled(enabled);
    this.colorLabel.setEnabled(enabled);
    if (this.glowButton != null)
      this.glowButton.setEnabled(enabled);
    if (this.colorChooser != null)
      this.colorChooser.setEnabled(enabled);
    if (this.sizeSpinner != null)
      this.sizeSpinner.setEnabled(enabled);
    if (this.transparencySpinner != null)
      this.transparencySpinner.setEnabled(enabled);
    if (this.sizeSlider != null)
      this.sizeSlider.setEnabled(enabled);
    if (this.transparencySlider != null)
      this.transparencySlider.setEnabled(enabled);
  }

  /**
   * Takes the snapshot that hasChanged compares against. The size is stored as a float and
   * transparency is truncated to an int.
   */
  private void saveState()
  {
    this.lastPresetIndex = this.presetAction.getSelectedIndex();
    this.lastColor = this.colorChooser.getColor();
    this.lastSize = ((float)this.sizeSpinner.getValue());
    this.lastTransparency = ((int)this.transparencySpinner.getValue());
  }

  /**
   * Clears this panel, the parent panel and the owner panel and detaches every listener registered
   * in buildControls. It then nulls the references, so the handlers have no document or controls
   * to work with afterwards.
   */
  protected void releaseControls()
  {
    removeAll();
    if (this.parentPanel != null)
    {
      this.parentPanel.clearReference();
      this.parentPanel.removeAll();
      this.parentPanel = null;
    }
    this.presetLabel = null;
    this.colorLabel = null;
    if (this.glowButton != null)
    {
      this.glowButton.setActionListener(null);
      this.glowButton.removeAll();
      this.glowButton = null;
    }
    if (this.colorChooser != null)
    {
      this.colorChooser.removeActionListener(this);
      this.colorChooser.clearReference();
      this.colorChooser = null;
    }
    if (this.sizeSpinner != null)
    {
      this.sizeSpinner.getEditor().removeFocusListener(this);
      this.sizeSpinner.getEditor().removeKeyListener(this);
      this.sizeSpinner.removeChangeListener(this);
      this.sizeSpinner.removeDocumentListener();
      this.sizeSpinner.clearReference();
      this.sizeSpinner = null;
    }
    if (this.transparencySpinner != null)
    {
      this.transparencySpinner.getEditor().removeFocusListener(this);
      this.transparencySpinner.getEditor().removeKeyListener(this);
      this.transparencySpinner.removeChangeListener(this);
      this.transparencySpinner.removeDocumentListener();
      this.transparencySpinner.clearReference();
      this.transparencySpinner = null;
    }
    if (this.sizeSlider != null)
    {
      this.sizeSlider.removeChangeListener(this);
      this.sizeSlider.removeMouseListener(this);
    }
    if (this.transparencySlider != null)
    {
      this.transparencySlider.removeChangeListener(this);
      this.transparencySlider.removeMouseListener(this);
    }
    this.sizeSlider = null;
    this.transparencySlider = null;
    this.sizeLabel = null;
    this.transparencyLabel = null;
    if (this.ownerPanel != null)
    {
      this.ownerPanel.clearReference();
      this.ownerPanel.removeAll();
      this.ownerPanel = null;
    }
    this.document = null;
    this.context = null;
    this.selectedObjects = null;
    this.savedState = null;
    this.presetAction = null;
    this.lastColor = null;
  }

  /**
   * Checks preset index, color (null-safe equals), size and transparency in turn against the
   * snapshot. Transparency is compared after truncation, so 60.4 against a stored 60 counts as
   * unchanged.
   */
  protected boolean hasChanged()
  {
    if (this.lastPresetIndex != this.presetAction.getSelectedIndex())
      return true;
    Color color = this.colorChooser.getColor();
    if (color == null ? this.lastColor != null : !color.equals(this.lastColor))
      return true;
    if (this.lastSize != (float)this.sizeSpinner.getValue())
      return true;
    return this.lastTransparency != (int)this.transparencySpinner.getValue();
  }

  /**
   * Reads the selection's fill settings in the layout that collectValues writes: color, then
   * floats for preset, size, transparency and scheme index, then the color extra. Preset values
   * outside 0–24 clear the selection. A scheme index of 0 or more resolves the color from the
   * palette. Index -1 with a color refreshes the chooser's scheme. Any other case keeps the
   * chooser's current color.
   */
  private void loadFromObject()
  {
    ShapeToolbarState state = (ShapeToolbarState)this.document.getSelectionState().objectInfo;
    Object[] values = state.getFillSettings();
    Color color = (Color)values[0];
    float[] nums = (float[])values[1];
    ColorScheme extra = (ColorScheme)values[2];
    int presetIdx = (int)nums[0];
    float sizeVal = nums[1];
    float transVal = nums[2];
    int colorIdx = (int)nums[3];
    if ((presetIdx >= 0) && (presetIdx <= 24))
    {
      this.presetIndex = presetIdx;
      this.presetAction.setSelectedIndex(this.presetIndex);
    }
    else
    {
      this.presetIndex = -1;
      this.presetAction.setSelectedIndex(-1);
    }
    if (colorIdx >= 0)
    {
      if (this.document != null)
      {
        ColorPalette palette = (ColorPalette)this.document.getHandler().queryValue(38, null);
        if (palette != null)
        {
          this.colorChooser.applyScheme(palette, colorIdx, ShapeUtil.getSelectionIndexes(this.document), extra);
          color = palette.getMappedColor(ShapeUtil.getSelectionIndexes(this.document), colorIdx);
          if (extra != null)
            color = extra.applyColor(color, 0);
        }
      }
    }
    else if ((color != null) && (colorIdx == -1))
    {
      CallbackHandler handler = this.document != null ? this.document.getHandler() : null;
      if (handler != null)
      {
        ColorPalette palette = (ColorPalette)handler.queryValue(38, null);
        int[] selIdx = ShapeUtil.getSelectionIndexes(this.document);
        if ((palette != null) && (selIdx != null))
          this.colorChooser.refreshScheme(palette, selIdx);
      }
    }
    else
    {
      color = this.colorChooser.getColor();
    }
    this.colorChooser.setSchemeIndex(colorIdx, extra);
    // Preset 0 means no glow, so color, size and transparency are forced empty whatever the
    // settings held.
    if (presetIdx == 0)
    {
      color = null;
      sizeVal = Float.NaN;
      transVal = Float.NaN;
    }
    if (color != null)
    {
      // For app type 2, a plain gray color leaves the chooser empty.
      if ((this.document.getAppType() == 2) && (Color.gray.equals(color)))
      {
        this.colorChooser.setColor(null);
      }
      else
      {
        this.colorChooser.setColor(color);
        this.colorChooser.setProperty(9, color);
      }
    }
    else
    {
      this.colorChooser.clearSelected();
      this.colorChooser.setColor(color);
      this.colorChooser.repaint();
    }
    this.lastColor = color;
    // sizeVal != sizeVal holds only for NaN, which is how a blank size travels through the
    // settings array.
    if (sizeVal != sizeVal)
      this.sizeSpinner.getEditor().setText("");
    else
      this.sizeSpinner.setValue(sizeVal);
    syncSizeSlider();
    if (transVal != transVal)
      this.transparencySpinner.getEditor().setText("");
    else
      this.transparencySpinner.setValue(transVal);
    syncTransparencySlider();
  }

  /**
   * Snapshotting right after loading makes hasChanged false until the user edits something.
   */
  public void reloadState()
  {
    loadFromObject();
    saveState();
  }

  /**
   * Packs the current state as {color, float[]{preset flag, size, transparency, scheme index},
   * extra}. Blank spinners become NaN. The preset flag is 0 for no glow, 1 for presets 1–24, and
   * -1 otherwise, but it is forced to 1 whenever a color or any numeric value is present. For
   * example, no glow with blank spinners and no color yields 0.
   */
  public Object[] collectValues()
  {
    Object[] result = new Object[3];
    Color color = this.colorChooser.getRealColor();
    ColorScheme extra = this.colorChooser.getExtra();
    int presetVal = this.presetIndex == 0 ? 0 : (this.presetIndex >= 1) && (this.presetIndex <= 24) ? 1 : -1;
    float sizeVal = this.sizeSpinner.getEditor().getText().trim().length() == 0 ? Float.NaN : (float)this.sizeSpinner.getValue();
    float transVal = this.transparencySpinner.getEditor().getText().trim().length() == 0 ? Float.NaN : (float)this.transparencySpinner.getValue();
    if ((color != null) || (sizeVal == sizeVal) || (transVal == transVal))
      presetVal = 1;
    int colorIdx = this.colorChooser.getScheme();
    result[0] = color;
    result[1] = new float[]{ presetVal, sizeVal, transVal, colorIdx };
    result[2] = extra;
    return result;
  }

  /**
   * Keeps the values most recently handed to EffectApplier.
   */
  protected void setPendingValues(Object[] values)
  {
    this.savedState = values;
  }

  /**
   * Copies the style's glow into the controls with updating raised, so the resulting change events
   * do not write back. Glow type 0 blanks everything and returns early, resetting the flag on that
   * path too. A scheme index of 0 or more recolors through the palette. A negative size or
   * transparency blanks that spinner. A spinner that has focus is not overwritten while the user
   * types.
   */
  protected void loadFromShape(StyleAttributes attrs)
  {
    this.updating = true;
    if (attrs != null)
    {
      this.presetAction.setSelectedIndex(IconStyles.findLineStyleIndex(attrs));
      if (attrs.getGlowType() == 0)
      {
        this.sizeSpinner.getEditor().setText("");
        this.transparencySpinner.getEditor().setText("");
        this.colorChooser.setColor(null);
        this.colorChooser.clearSelected();
        syncSizeSlider();
        syncTransparencySlider();
        this.updating = false;
        return;
      }
      Color color = attrs.getGlowColor();
      int schemeIdx = attrs.getGlowSchemeIndex();
      if (schemeIdx >= 0)
      {
        if (this.document != null)
        {
          ColorPalette palette = (ColorPalette)this.document.getHandler().queryValue(38, null);
          if (palette != null)
          {
            this.colorChooser.applyScheme(palette, schemeIdx, ShapeUtil.getSelectionIndexes(this.document), attrs.getGlowColorExtra());
            color = palette.getMappedColor(ShapeUtil.getSelectionIndexes(this.document), schemeIdx);
            ColorScheme extra = attrs.getGlowColorExtra();
            if (extra != null)
              color = extra.applyColor(color, 0);
          }
        }
      }
      this.colorChooser.setColor(color);
      this.colorChooser.setProperty(9, color);
      if (attrs.getGlowSize() >= 0.0F)
      {
        if (!this.sizeSpinner.getEditor().hasFocus())
          this.sizeSpinner.setValue(attrs.getGlowSize());
      }
      else
      {
        this.sizeSpinner.getEditor().setText("");
      }
      if (attrs.getGlowTransparency() >= 0)
      {
        if (!this.transparencySpinner.getEditor().hasFocus())
          this.transparencySpinner.setValue(attrs.getGlowTransparency());
      }
      else
      {
        this.transparencySpinner.getEditor().setText("");
      }
    }
    syncSizeSlider();
    syncTransparencySlider();
    this.updating = false;
  }

  /**
   * Writes the current selection, color, size, transparency and scheme into the attributes. Size
   * is stored as a float and transparency truncated to an int.
   */
  protected void saveToShape(StyleAttributes attrs)
  {
    attrs.setGlowPresetIndex(this.presetAction.getSelectedIndex());
    attrs.setGlowColor(this.colorChooser.getRealColor());
    attrs.setGlowSize((float)this.sizeSpinner.getValue());
    attrs.setGlowTransparency((int)this.transparencySpinner.getValue());
    attrs.setGlowScheme(this.colorChooser.getScheme(), this.colorChooser.getExtra());
  }

  /**
   * Returns the slider width from the last layoutForWidth, not the width of the panel.
   */
  public int getPanelWidth()
  {
    return this.sliderWidth;
  }

  @Override
  public JComponent getComponent()
  {
    // No separate component is provided, and getMinHeight below likewise reports 0.
    return null;
  }

  @Override
  public int getMinHeight(int width)
  {
    return 0;
  }

  @Override
  public void willBeRemoved()
  {
    // Removing the panel from the task pane releases all controls and references.
    releaseControls();
  }

  @Override
  public void hasBeenAdded()
  {
  }

  @Override
  public Object checkInfo(int type, Object info)
  {
    return null;
  }

  @Override
  public void mouseClicked( MouseEvent e)
  {
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * After a slider drag, focus returns to the editor or the mediator, the same way actionPerformed
   * returns it.
   */
  @Override
  public void mouseReleased(MouseEvent e)
  {
    TextEditor editor = EditorHelper.getActiveEditor(this.document);
    if (editor != null)
      editor.requestFocusInWindow();
    else
      this.document.getMediator().restoreFocus();
  }

  @Override
  public void mouseEntered( MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    int keyCode = e.getKeyCode();
    Object source = e.getSource();
    // Key code 10 is VK_ENTER. Setting the spinner to its own value commits the typed text, just
    // as focusLost does.
    if (keyCode == 10)
    {
      if (source == this.sizeSpinner.getEditor())
        this.sizeSpinner.setValue(this.sizeSpinner.getValue());
      else if (source == this.transparencySpinner.getEditor())
        this.transparencySpinner.setValue(this.transparencySpinner.getValue());
    }
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
  }
}
