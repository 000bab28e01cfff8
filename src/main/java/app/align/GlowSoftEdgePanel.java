package app.align;

import emo.dialog.texture.ScrollBarUI2;
import emo.dialog.texture.MnemonicLabel;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.AppContext2;

import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.connector.IconStyles;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeToolbarState;
import ui.ChartLayoutMetrics;
import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GlowSoftEdgePanel extends EPanel implements AdjustmentListener, ChangeListener,
        ActionListener, FocusListener {

  private ShapeStyleDialog dialog;
  private boolean editing;

  private MnemonicLabel presetLabel;
  private TaskPaneMenu glowPresetButton;
  private MnemonicLabel colorLabel;
  protected AutoColorBox colorPicker;

  private MnemonicLabel softPresetLabel;
  private TaskPaneMenu softPresetButton;

  private MnemonicLabel sizeLabel;
  private ESpinner sizeSpinner;
  private JScrollBar sizeScrollBar;

  private JSlider sizeSlider;
  private MnemonicLabel opacityLabel;
  private ESpinner opacitySpinner;
  private JScrollBar opacityScrollBar;
  private JSlider opacitySlider;

  private MnemonicLabel softSizeLabel;
  private ESpinner softSizeSpinner;
  private JScrollBar softSizeScrollBar;
  private JSlider softSizeSlider;

  private EAction glowAction;
  private EAction softAction;

  public static String[] noGlowNames = new String[]{"\u65E0\u53D1\u5149"};// 无发光
  public static String[] glowVariantNames = new String[]{"\u84DD\u8272, 5 pt \u53D1\u5149",
          "\u7EA2\u8272, 5 pt \u53D1\u5149", "\u6A44\u6984\u8272, 5 pt \u53D1\u5149",
          "\u7D2B\u8272, 5 pt \u53D1\u5149", "\u6C34\u7EFF\u8272, 5 pt \u53D1\u5149",
          "\u6A59\u8272, 5 pt \u53D1\u5149", "\u84DD\u8272, 8 pt \u53D1\u5149",
          "\u7EA2\u8272, 8 pt \u53D1\u5149", "\u6A44\u6984\u8272, 8 pt \u53D1\u5149",
          "\u7D2B\u8272, 8 pt \u53D1\u5149", "\u6C34\u7EFF\u8272, 8 pt \u53D1\u5149",
          "\u6A59\u8272, 8 pt \u53D1\u5149", "\u84DD\u8272, 11 pt \u53D1\u5149",
          "\u7EA2\u8272, 11 pt \u53D1\u5149", "\u6A44\u6984\u8272, 11 pt \u53D1\u5149",
          "\u7D2B\u8272, 11 pt \u53D1\u5149", "\u6C34\u7EFF\u8272, 11 pt \u53D1\u5149",
          "\u6A59\u8272, 11 pt \u53D1\u5149", "\u84DD\u8272, 18 pt \u53D1\u5149",
          "\u7EA2\u8272, 18 pt \u53D1\u5149", "\u6A44\u6984\u8272, 18 pt \u53D1\u5149",
          "\u7D2B\u8272, 18 pt \u53D1\u5149", "\u6C34\u7EFF\u8272, 18 pt \u53D1\u5149",
          "\u6A59\u8272, 18 pt \u53D1\u5149"};// 发光变体
  private String[] softEdgeNames = new String[]{"\u65E0\u67D4\u5316\u8FB9\u7F18",// 无柔化边缘
          "1 \u78C5", "2.5 \u78C5", "5 \u78C5", "10 \u78C5", "25 \u78C5", "50 \u78C5"};
  private Object[] softEdgeSizes = new Object[]{"", 1.0d, 2.5d, 5.0d, 10.0d, 25.0d, 50.0d};
  private int glowIndex = -1;
  private int softIndex = -1;

  private int savedGlowIndex;
  private int savedSoftIndex;
  private float savedSize;
  private int savedOpacity;
  private float savedSoftSize;
  private int colorVariant;

  public GlowSoftEdgePanel(EDialog dialog, boolean editing) {
    this.dialog = (ShapeStyleDialog) dialog;
    this.editing = editing;
    initView();
  }

  private void initView() {
    buildControls();
    updateEnabledState();
    loadDefaults();
  }

  private void buildControls() {
    setLayout(null);
    FontMetrics fm = getFontMetrics(UIConstants.FONT);
    int x = LayoutMetrics.H_GAP;
    int y = LayoutMetrics.V_GAP;

    ELabel title = new ELabel("\u53D1\u5149\u548C\u67D4\u5316\u8FB9\u7F18");// 发光和柔化边缘
    title.setFont(SpinnerUtil.getTitleFont(UIConstants.OS));
    title.added(this, x, y);
    y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.V_GAP;

    int comboLabelX = SwingUtils.maxStringWidth(
            new String[]{"\u5927\u5C0F(S):", "\u989C\u8272(C)", "\u9884\u7F6E(R):"}, fm, 0)
            + LayoutMetrics.H_GAP * 2;// 大小(S):,颜色(C),预置(R):
    int scrollBarX = SwingUtils.maxStringWidth(new String[]{"\u5927\u5C0F(S):", "\u900F\u660E\u5EA6(T)"},// 大小(S):,透明度(T)
            fm, 0) + LayoutMetrics.H_GAP * 5;

    ETitle glowTitle = new ETitle("\u53D1\u5149", ComboSizes.comboTextWidth);// 发光
    glowTitle.added(this, x, y);
    y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.V_GAP;

    presetLabel = new MnemonicLabel("\u9884\u8BBE(P):");// 预设(P):
    presetLabel.setDisplayedMnemonic('P');
    presetLabel.added(this, x * 2, y);

    glowPresetButton = new TaskPaneMenu(editing ? SwingUtils.scaleIcon(
            emo.system.ImageLoader.getIcon(5898), LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE)
            : emo.system.ImageLoader.getIcon(5184), 0, 0, 1073741824);
    glowPresetButton.setToolTipText("\u53D1\u5149");// 发光
    dialog.addFocusListener((FocusListener) glowPresetButton);
    glowPresetButton.putClientProperty("help", "\u53D1\u5149");// 发光
    EBeanUtilities.added(glowPresetButton, this, comboLabelX + LayoutMetrics.H_GAP * 2,
            y, LayoutMetrics.COMBO_WIDTH, LayoutMetrics.COMBO_HEIGHT);
    presetLabel.setLabelFor(glowPresetButton);

    ImageIcon[][] icons = IconStyles.loadSmallTextIcons(editing ? false : true);
    Object[] buffer = new Object[2 + noGlowNames.length];
    buffer[1] = 1;
    int bId = 2;
    for (int bCnt = buffer.length; bId < bCnt; bId++) {
      buffer[bId] = new Object[]{icons[0][bId - 2], noGlowNames[bId - 2]};
    }

    MenuData menuData = MenuData.create(-1, -1, 32768, null, 0, 0,
            buffer);
    menuData.modify(0, 30, '\u0001');
    glowAction = new EAction();
    menuData.modify(1, glowAction, '\0');

    MenuGroup group = new MenuGroup("\u65E0\u53D1\u5149", menuData, this);// 无发光
    glowPresetButton.add(group);

    buffer = new Object[2 + glowVariantNames.length];
    buffer[1] = 6;
    bId = 2;
    for (int bCnt = buffer.length; bId < bCnt; bId++) {
      buffer[bId] = new Object[]{icons[1][bId - 2], glowVariantNames[bId - 2]};
    }

    menuData = MenuData.create(-1, -1, 32768, null, 256, 0,
            buffer);
    menuData.modify(0, 30, '\u0001');
    menuData.modify(1, glowAction, '\0');

    group = new MenuGroup("\u53D1\u5149\u53D8\u4F53", menuData, this);// 发光变体
    glowPresetButton.add(group);

    y += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP;
    colorLabel = new MnemonicLabel("\u989C\u8272(C)");// 颜色(C)
    colorLabel.setDisplayedMnemonic('C');
    colorLabel.added(this, x * 2, y);

    colorPicker = new AutoColorBox(LayoutMetrics.COMBO_WIDTH, false);
    colorPicker.added(this, comboLabelX + LayoutMetrics.H_GAP * 2, y, null,
            LayoutMetrics.COMBO_WIDTH, this.dialog);
    colorPicker.addActionListener(this);
    colorPicker.setToolTipText("\u989C\u8272");// 颜色
    colorLabel.setLabelFor(colorPicker);

    y += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP;

    sizeLabel = new MnemonicLabel("\u5927\u5C0F(S):");// 大小(S):
    sizeLabel.setDisplayedMnemonic('S');
    EBeanUtilities.added(sizeLabel, this, x * 2, y, scrollBarX, LayoutMetrics.LABEL_HEIGHT);

    sizeScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 151);
    sizeScrollBar.setUI(new ScrollBarUI2());
    sizeScrollBar.setBlockIncrement(10);
    sizeScrollBar.addAdjustmentListener(this);
    EBeanUtilities.added(sizeScrollBar, this, scrollBarX, y, ComboSizes.comboRadius,
            (int) sizeScrollBar.getPreferredSize().height);
    int spinnerX = scrollBarX + ComboSizes.comboRadius + LayoutMetrics.H_GAP * 2;

    sizeSpinner = new ESpinner(0.0d, 1.0d, ComboSizes.comboLabelGap, 2, " \u78C5", this);// 磅
    sizeSpinner.setLimit(0.0d, 150.0d, true, false, 0.0d);
    sizeSpinner.enableCheck();
    sizeSpinner.enableBlank();
    sizeSpinner.added(this, spinnerX, y, null, -1, this.dialog);
    sizeLabel.setLabelFor(sizeSpinner);

    y += LayoutMetrics.SCROLL_ROW_HEIGHT + LayoutMetrics.V_GAP * 2;
    opacityLabel = new MnemonicLabel("\u900F\u660E\u5EA6(T)");// 透明度(T)
    opacityLabel.setDisplayedMnemonic('T');
    EBeanUtilities.added(opacityLabel, this, x * 2, y, scrollBarX, LayoutMetrics.LABEL_HEIGHT);

    opacityScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 101);
    opacityScrollBar.setUI(new ScrollBarUI2());
    opacityScrollBar.setBlockIncrement(10);
    opacityScrollBar.addAdjustmentListener(this);
    EBeanUtilities.added(opacityScrollBar, this, scrollBarX, y, ComboSizes.comboRadius,
            (int) opacityScrollBar.getPreferredSize().height);

    opacitySpinner = new ESpinner(0.0d, 1.0d, ComboSizes.comboLabelGap, 2, "%", this);
    opacitySpinner.setLimit(0.0d, 100.0d, true, false, 0.0d);
    opacitySpinner.enableCheck();
    opacitySpinner.enableBlank();
    opacitySpinner.added(this, spinnerX, y, null, -1, this.dialog);
    opacityLabel.setLabelFor(opacitySpinner);

    y += LayoutMetrics.SPINNER_ROW_HEIGHT + LayoutMetrics.V_GAP;

    ETitle edgeTitle = new ETitle("\u67D4\u5316\u8FB9\u7F18", ComboSizes.comboTextWidth);// 柔化边缘
    edgeTitle.added(this, x, y);
    y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.V_GAP;

    softPresetLabel = new MnemonicLabel("\u9884\u7F6E(R):");// 预置(R):
    softPresetLabel.setDisplayedMnemonic('R');
    softPresetLabel.added(this, x * 2, y);

    softPresetButton = new TaskPaneMenu(SwingUtils.scaleIcon(
            emo.system.ImageLoader.getIcon(5846), LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE),
            0, 0, 1073741824);
    softPresetButton.setToolTipText("\u67D4\u5316\u8FB9\u7F18");// 柔化边缘
    EBeanUtilities.added(softPresetButton, this, comboLabelX + LayoutMetrics.H_GAP * 2,
            y, LayoutMetrics.COMBO_WIDTH, LayoutMetrics.COMBO_HEIGHT);
    softPresetLabel.setLabelFor(softPresetButton);

    buffer = new Object[2 + softEdgeNames.length];
    buffer[1] = 1;
    bId = 2;
    for (int bCnt = buffer.length; bId < bCnt; bId++) {
      buffer[bId] = new Object[]{emo.system.ImageLoader.getIcon(5844 + bId), softEdgeNames[bId - 2]};
    }

    menuData = MenuData.create(-1, -1, 32768, null, 25600,
            0, buffer);
    menuData.modify(0, 31, '\u0001');
    softAction = new EAction();
    menuData.modify(1, softAction, '\0');

    group = new MenuGroup(null, menuData, this);
    softPresetButton.add(group);

    y += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP;
    softSizeLabel = new MnemonicLabel("\u5927\u5C0F(I):");// 大小(I):
    softSizeLabel.setDisplayedMnemonic('I');
    EBeanUtilities.added(softSizeLabel, this, x * 2, y,
            ChartLayoutMetrics.GroupItemMetrics.LABEL_WIDTH, LayoutMetrics.LABEL_HEIGHT);

    softSizeScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 101);
    softSizeScrollBar.setUI(new ScrollBarUI2());
    softSizeScrollBar.setBlockIncrement(10);
    softSizeScrollBar.addAdjustmentListener(this);
    EBeanUtilities.added(softSizeScrollBar, this, scrollBarX, y,
            ComboSizes.comboRadius, (int) softSizeScrollBar.getPreferredSize().height);

    softSizeSpinner = new ESpinner(0.0d, 1.0d, ComboSizes.comboLabelGap, 2, " \u78C5", this);// 磅
    softSizeSpinner.setLimit(0.0d, 100.0d, true, false, 0.0d);
    softSizeSpinner.enableCheck();
    softSizeSpinner.enableBlank();
    softSizeSpinner.added(this, spinnerX, y, null, -1, this.dialog);
    softSizeLabel.setLabelFor(softSizeSpinner);

    sizeSpinner.getEditor().addFocusListener(this);
    opacitySpinner.getEditor().addFocusListener(this);
    sizeSpinner.addDocumentListener();
    opacitySpinner.addDocumentListener();

    this.setSize(LayoutMetrics.PANEL_WIDTH, LayoutMetrics.PANEL_HEIGHT);
  }

  private void updateEnabledState() {
    if (editing) {
      return;
    }
    softPresetLabel.setEnabled(false);
    softPresetButton.setEnabled(false);
    softSizeScrollBar.setEnabled(false);
    softSizeSpinner.setValue("");
    softSizeSpinner.setEnabled(false);
  }

  private void loadDefaults() {}

  @Override
  public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
    Object source = adjustmentevent.getSource();
    if (source == sizeScrollBar || source == opacityScrollBar) {
      int sizeValue = sizeScrollBar.getValue();
      if (sizeValue == 0 && sizeSpinner.getEditor().getText().length() == 0) {
        ensureDefaultValues(source == sizeScrollBar ? sizeSpinner : opacitySpinner);
        sizeValue = (int) sizeSpinner.getValue();
        sizeScrollBar.setValue(sizeValue);
      } else {
        sizeSpinner.setValue(sizeValue);
      }
      int opacityValue = opacityScrollBar.getValue();
      if (opacityValue == 0 && opacitySpinner.getEditor().getText().length() == 0) {
        ensureDefaultValues(source == sizeScrollBar ? sizeSpinner : opacitySpinner);
        opacityValue = (int) opacitySpinner.getValue();
        opacityScrollBar.setValue(opacityValue);
      } else {
        opacitySpinner.setValue(opacityValue);
      }
      if (colorPicker.getColor() == null) {
        Color color = colorForIndex(0);
        colorPicker.setColor(color);
        colorPicker.repaint();
      }
      refreshPresetSelection(null);
    } else if (source == softSizeScrollBar) {
      int softSizeValue = softSizeScrollBar.getValue();
      if (softSizeValue == 0 && softSizeSpinner.getEditor().getText().length() == 0) {
        return;
      }
      softSizeSpinner.setValue(softSizeValue);
      int softSizeCount = softEdgeSizes.length;
      softAction.setSelectedIndex(-1);
      softIndex = -1;
      double softSizeSpinValue = softSizeSpinner.getValue();
      for (int softSizeIdx = 1; softSizeIdx < softSizeCount; softSizeIdx++) {
        if (softSizeSpinValue == (Double) softEdgeSizes[softSizeIdx]) {
          softAction.setSelectedIndex(100 + softSizeIdx);
          softIndex = 100 + softSizeIdx;
        }
      }
    }
  }

  @Override
  public void stateChanged(ChangeEvent changeevent) {
    Object source = changeevent.getSource();
    if (source == softSizeSpinner) {
      syncSoftSizeScroll();
    } else {
      if (source == sizeSpinner) {
        syncGlowSizeScroll();
      } else if (source == opacitySpinner) {
        syncOpacityScroll();
      }
      refreshPresetSelection(source instanceof ESpinner ? (ESpinner) source : null);
    }
  }

  private void syncGlowSizeScroll() {
    int sizeValue = (int) sizeSpinner.getValue();
    sizeScrollBar.removeAdjustmentListener(this);
    sizeScrollBar.setValue(sizeValue);
    sizeScrollBar.addAdjustmentListener(this);
  }

  private void syncOpacityScroll() {
    int opacityValue = (int) opacitySpinner.getValue();
    opacityScrollBar.removeAdjustmentListener(this);
    opacityScrollBar.setValue(opacityValue);
    opacityScrollBar.addAdjustmentListener(this);
  }

  private void syncSoftSizeScroll() {
    int softValue = (int) softSizeSpinner.getValue();
    softSizeScrollBar.removeAdjustmentListener(this);
    softSizeScrollBar.setValue(softValue);
    softSizeScrollBar.addAdjustmentListener(this);

    int softSizeCount = softEdgeSizes.length;
    softAction.setSelectedIndex(-1);
    softIndex = -1;
    double spinValue = softSizeSpinner.getValue();
    for (int softSizeIdx = 1; softSizeIdx < softSizeCount; softSizeIdx++) {
      if (spinValue == (Double) softEdgeSizes[softSizeIdx]) {
        softAction.setSelectedIndex(100 + softSizeIdx);
        softIndex = 100 + softSizeIdx;
      }
    }
  }

  private void refreshPresetSelection(ESpinner spinner) {
    ensureDefaultValues(spinner);
    int sizeValue = (int) sizeSpinner.getValue();
    int opacityValue = (int) opacitySpinner.getValue();
    glowAction.setSelectedIndex(-1);
    Color colorValue = colorPicker.getColor();
    if (colorValue != null && opacityValue == 60) {
      int baseRGB = colorValue.getRGB() & 16777215;
      for (int i = 0; i < 24; i++) {
        int[] values = IconStyles.getPresetColorAndWidth(i);
        int presetRGB = values[0] & 16777215;
        if (sizeValue == values[1] && baseRGB == presetRGB) {
          glowAction.setSelectedIndex(i + 1);
          return;
        }
      }
    }
  }

  private Object sizeForIndex(int index) {
    Object result = "";
    if (index >= 1 && index <= 6) {
      result = 5.0d;
    } else if (index >= 7 && index <= 12) {
      result = 8.0d;
    } else if (index >= 13 && index <= 18) {
      result = 11.0d;
    } else if (index >= 19 && index <= 24) {
      result = 18.0d;
    } else if (index >= 100) {
      result = softEdgeSizes[index - 100];
    }
    return result;
  }

  private Color colorForIndex(int index) {
    int[] values = IconStyles.getPresetColorAndWidth(index);
    int colorValue = values[0];
    return new Color(colorValue);
  }

  @Override
  public void actionPerformed(ActionEvent actionevent) {
    Object source = actionevent.getSource();
    if (source == colorPicker) {
      refreshPresetSelection(null);
      syncGlowSizeScroll();
      syncOpacityScroll();
    } else if (source instanceof EMenuItem) {
      int actionIndex = ((EMenuItem) source).order;
      if (actionIndex == 0) {
        colorPicker.setColor(null);
        colorPicker.clearSelected();
        sizeSpinner.setValue(null);
        opacitySpinner.setValue(null);
        syncGlowSizeScroll();
        syncOpacityScroll();
        glowAction.setSelectedIndex(actionIndex);
        glowAction.setProperty(2, actionIndex, true);
        glowIndex = 0;
      } else if (actionIndex >= 1 && actionIndex < 100) {
        colorPicker.setColor(colorForIndex(actionIndex - 1));
        colorPicker.setProperty(9, colorForIndex(actionIndex - 1));
        sizeSpinner.setValue(sizeForIndex(actionIndex));
        opacitySpinner.setValue(60.0d);
        syncGlowSizeScroll();
        syncOpacityScroll();
        glowAction.setSelectedIndex(actionIndex);
        glowAction.setProperty(2, actionIndex, true);
        colorVariant = actionIndex % 6;
        glowIndex = actionIndex;
      } else if (actionIndex >= 100) {
        softSizeSpinner.setValue(sizeForIndex(actionIndex));
        syncSoftSizeScroll();
        softAction.setSelectedIndex(actionIndex);
        softIndex = actionIndex;
      }
    }
  }

  private void ensureDefaultValues(ESpinner spinner) {
    if (colorPicker.getRealColor() == null) {
      Color color = colorForIndex(0);
      colorPicker.setColor(color);
      colorPicker.setProperty(9, color);
    }

    if (spinner == null) {
      setDefaultIfBlank(sizeSpinner, 10.0f);
      setDefaultIfBlank(opacitySpinner, 60.0f);
    } else {
      if (spinner != sizeSpinner && sizeSpinner.getValue() == 0.0d) {
        setDefaultIfBlank(sizeSpinner, 10.0f);
        syncGlowSizeScroll();
      }
      if (spinner != opacitySpinner && opacitySpinner.getValue() == 0.0d) {
        setDefaultIfBlank(opacitySpinner, 60.0f);
        syncOpacityScroll();
      }
    }
  }

  @Override
  public void focusGained(FocusEvent focusevent) {}

  @Override
  public void focusLost(FocusEvent focusevent) {}

  private void setDefaultIfBlank(ESpinner spinner, float value) {
    if (spinner.getEditorValue().trim().length() == 0) {
      spinner.setValue(value);
    }
  }

  protected void releaseResources() {
    dialog = null;
    presetLabel = null;
    colorLabel = null;
    softPresetLabel = null;
    if (glowPresetButton != null) {
      glowPresetButton.removeAll();
    }
    glowPresetButton = null;
    if (softPresetButton != null) {
      softPresetButton.removeAll();
    }
    softPresetButton = null;
    if (colorPicker != null) {
      colorPicker.removeActionListener(this);
      colorPicker.clearReference();
      colorPicker = null;
    }
    if (sizeSpinner != null) {
      sizeSpinner.getEditor().removeFocusListener(this);
      sizeSpinner.removeChangeListener(this);
      sizeSpinner.clearReference();
      sizeSpinner = null;
    }
    if (opacitySpinner != null) {
      opacitySpinner.getEditor().removeFocusListener(this);
      opacitySpinner.removeChangeListener(this);
      opacitySpinner.clearReference();
      opacitySpinner = null;
    }
    if (softSizeSpinner != null) {
      softSizeSpinner.removeChangeListener(this);
      softSizeSpinner.clearReference();
      softSizeSpinner = null;
    }
    if (sizeScrollBar != null) {
      sizeScrollBar.removeAdjustmentListener(this);
    }
    if (opacityScrollBar != null) {
      opacityScrollBar.removeAdjustmentListener(this);
    }
    if (softSizeScrollBar != null) {
      softSizeScrollBar.removeAdjustmentListener(this);
    }
    if (sizeSlider != null) {
      sizeSlider.removeChangeListener(this);
    }
    if (opacitySlider != null) {
      opacitySlider.removeChangeListener(this);
    }
    if (softSizeSlider != null) {
      softSizeSlider.removeChangeListener(this);
    }
    sizeScrollBar = null;
    opacityScrollBar = null;
    softSizeScrollBar = null;
  }

  protected boolean hasChanged() {
    if (savedGlowIndex != glowAction.getSelectedIndex()) {
      return true;
    }
    if (savedSoftIndex != softAction.getSelectedIndex()) {
      return true;
    }
    if (savedSize != (float) sizeSpinner.getValue()) {
      return true;
    }
    if (savedOpacity != (int) opacitySpinner.getValue()) {
      return true;
    }
    if (savedSoftSize != (float) softSizeSpinner.getValue()) {
      return true;
    }
    return false;
  }

  private void loadGlowInfo() {
    ShapeToolbarState objectInfo = (ShapeToolbarState) dialog.getApp().getSelectionState().objectInfo;
    Object[] fillData = objectInfo.getFillSettings();
    Color fillColor = (Color) fillData[0];
    float[] fillInfo = (float[]) fillData[1];
    ColorScheme colorScheme = (ColorScheme) fillData[2];
    int fillValue = (int) fillInfo[0];
    float sizeValue = fillInfo[1];
    float opacityValue = fillInfo[2];
    int schemeIndexValue = (int) fillInfo[3];
    if (fillValue >= 0 && fillValue <= 24) {
      glowIndex = fillValue;
      glowAction.setSelectedIndex(fillValue);
    } else {
      glowIndex = -1;
      glowAction.setSelectedIndex(-1);
    }
    if (fillValue == 0) {
      sizeValue = Float.NaN;
      opacityValue = Float.NaN;
      fillColor = null;
    }
    if (schemeIndexValue >= 0) {
      AppContext2 context = dialog.getApp();
      if (context != null) {
        ColorPalette schemePalette = (ColorPalette) context.getDocumentPalette(context.getDocument());
        if (schemePalette != null) {
          colorPicker.applyScheme(schemePalette, schemeIndexValue,
                  ShapeUtil.getSelectionIndexes(context), colorScheme);
        }
      }
    }
    if (fillColor != null) {
      if (dialog.getApp().getAppType() == 2 && Color.gray.equals(fillColor)) {
        colorPicker.setColor(null);
      } else {
        colorPicker.setColor(fillColor);
        colorPicker.setProperty(9, fillColor);
      }
    } else {
      colorPicker.clearSelected();
    }
    if (sizeValue != sizeValue) {
      sizeSpinner.getEditor().setText("");
    } else {
      sizeSpinner.setValue(sizeValue);
      syncGlowSizeScroll();
    }
    if (opacityValue != opacityValue) {
      opacitySpinner.getEditor().setText("");
    } else {
      opacitySpinner.setValue(opacityValue);
      syncOpacityScroll();
    }
  }

  private void loadSoftEdgeInfo() {
    ShapeToolbarState objectInfo = (ShapeToolbarState) dialog.getApp().getSelectionState().objectInfo;
    float[] lineInfo = objectInfo.getLineWidthSettings();
    int softValue = (int) lineInfo[0];
    float softSizeValue = lineInfo[1];
    if (softValue >= 0 && softValue <= 6) {
      int menuIndex = softValue + 100;
      softIndex = menuIndex;
      softAction.setSelectedIndex(menuIndex);
    } else {
      softIndex = -1;
      softAction.setSelectedIndex(-1);
    }
    if (softValue == 0) {
      softSizeValue = Float.NaN;
    }
    if (softSizeValue != softSizeValue) {
      softSizeSpinner.getEditor().setText("");
    } else {
      softSizeSpinner.setValue(softSizeValue);
      softSizeScrollBar.removeAdjustmentListener(this);
      softSizeScrollBar.setValue((int) softSizeValue);
      softSizeScrollBar.addAdjustmentListener(this);
    }
  }

  public void loadSettings() {
    loadGlowInfo();
    loadSoftEdgeInfo();
  }

  public Object[] collectSettings() {
    Object[] result = new Object[2];
    Color glowColor = colorPicker.getRealColor();
    ColorScheme colorScheme = colorPicker.getExtra();
    int glowChoice = glowIndex == 0 ? 0 : glowIndex >= 1 && glowIndex <= 24 ? 1 : -1;
    float glowSize = sizeSpinner.getEditor().getText().trim().length() == 0 ? Float.NaN
            : (float) sizeSpinner.getValue();
    float glowOpacity = opacitySpinner.getEditor().getText().trim().length() == 0 ? Float.NaN
            // 得到透明度
            : (float) opacitySpinner.getValue();
    if (glowColor != null || !(glowSize != glowSize) || !(glowOpacity != glowOpacity)) {
      glowChoice = 1;
    }
    int schemeIndex = colorPicker.getScheme();
    result[0] = new Object[]{glowColor,
            new float[]{glowChoice, glowSize, glowOpacity, schemeIndex}, colorScheme};
    int softChoice = softIndex == 100 ? 0 : softIndex >= 101 && softIndex <= 106 ? 1 : -1;
    float softSize = softSizeSpinner.getEditor().getText().trim().length() == 0 ? Float.NaN
            // 得到柔化边缘大小
            : (float) softSizeSpinner.getValue();
    if (softSize == softSize) {
      softChoice = 1;
    }
    result[1] = new float[]{softChoice, softSize};
    return result;
  }

  protected void applyStyleData(StyleAttributes styleAttributes) {
    glowAction.setSelectedIndex(IconStyles.findLineStyleIndex(styleAttributes));
    if (styleAttributes.getRepeat() == 0) {
      sizeSpinner.getEditor().setText("");
      opacitySpinner.getEditor().setText("");
      colorPicker.clearSelected();
      return;
    }
    colorPicker.setColor(styleAttributes.getGlowColor());
    colorPicker.setProperty(9, styleAttributes.getGlowColor());
    if (styleAttributes.getSaturation() >= 0.0F) {
      sizeSpinner.setValue(styleAttributes.getSaturation());
    } else {
      sizeSpinner.getEditor().setText("");
    }
    if (styleAttributes.getAnchor() >= 0) {
      opacitySpinner.setValue(styleAttributes.getAnchor());
    } else {
      opacitySpinner.getEditor().setText("");
    }
    int glowImageIndex = styleAttributes.getGlowIndex();
    if (glowImageIndex >= 0) {
      AppContext2 context = dialog.getApp();
      if (context != null) {
        ColorPalette palette = (ColorPalette) context.getDocumentPalette(context.getDocument());
        if (palette != null) {
          colorPicker.applyScheme(palette, glowImageIndex,
                  ShapeUtil.getSelectionIndexes(context), styleAttributes.getGlowImage());
        }
      }
    }
    syncGlowSizeScroll();
    syncOpacityScroll();
  }

  protected void saveStyleData(StyleAttributes styleAttributes) {
    styleAttributes.setRepeat(glowAction.getSelectedIndex());
    styleAttributes.setGlowColor(colorPicker.getRealColor());
    styleAttributes.setSaturation((float) sizeSpinner.getValue());
    styleAttributes.setAnchor((int) opacitySpinner.getValue());
    styleAttributes.setGlowIndexAndImage(colorPicker.getScheme(), colorPicker.getExtra());
  }
}
