package emo.page.taskpane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboItem;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.command2.UndoableSlideEdit;
import app.slide.view.SlideEditorPanel;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.PresentationSlide;
import app.player.view.TimeSpinner;
import app.numfmt.ArgSeparator;
import app.slideshow.toolbar.MediaTextUtil;
import app.transition.PageRenderer;
import app.transition.AnimationUtils;
import app.view.layout.event.SlideEvent;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.ApplyScope;
import sheet.edit.CompoundEdit;
import app.chart.style.PlaySettings;
import app.slideshow.strings.TransitionLabels;
import app.shape.menu.FileDialogs;
import app.media.audio.data.SoundTable;
import app.text.common.media.Strings;
import ui.LayoutMetrics;
import dims.panel.FieldSizes;
import ui.pane.TaskPaneLayout;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 幻灯片切换任务面板：设置切换效果、效果选项、持续时间、声音与换片方式。
 */
public final class SlideEffectPanel extends JPanel implements ActionListener, ChangeListener, ITaskPanel, AnimationPaneListener, KeyListener, MouseListener {
  private DocumentModel model;
  private SlideEditorPanel host;
  private ELabel applyLabel;
  private ETPList slideList;
  private JScrollPane slideListScroll;
  private ECheckBox autoPreviewCheck;
  private ETPButton playButton;
  private ETPButton showButton;
  private ETPButton applyAllButton;
  private ECheckBox intervalCheck;    // 每隔一定时间自动换片
  private TimeSpinner intervalSpinner;
  private FontMetrics fontMetrics;
  private ECheckBox clickMouseCheck;
  private ELabel transitionLabel;
  private ECheckBox loopPlayCheck;
  private ELabel soundLabel;
  private ETPComboBox soundCombo;
  private ELabel durationLabel;
  private ESpinner durationSpinner;
  private ELabel effectLabel;
  private ETPComboBox effectCombo;
  private ELabel modifyLabel;
  private int minHeight;
  private Vector soundPaths;       // all sounds path
  private int soundIndex;
  private Vector soundNames;       // all sounds name
  private ETPButton applyMasterButton;
  private boolean hasMaster;
  private boolean suspended;
  private AppContext2 context;
  private boolean ignoreChange;
  private boolean controlsEnabled;

  public SlideEffectPanel(AppContext2 context) {
    super(null);
    this.context = context;
    host = (SlideEditorPanel) context.getActiveView();
    this.addMouseListener(this);
    fontMetrics = this.getFontMetrics(UIConstants.FONT);
    soundPaths = new Vector();
    soundNames = new Vector();
    //  应用于所选幻灯片:
    applyLabel = new ELabel("\u5e94\u7528\u4e8e\u6240\u9009\u5e7b\u706f\u7247:");
    add(applyLabel);
    slideList = new ETPList(2, null, 0, LayoutMetrics.LABEL_HEIGHT, 0, 3);
    slideList.addGroup(TransitionLabels.CATEGORY_NAMES[0], TransitionLabels.EFFECT_NAMES[0].length, TransitionLabels.EFFECT_NAMES[0], TransitionLabels.EFFECT_NAMES[0]);
    slideList.addGroup(TransitionLabels.CATEGORY_NAMES[1], TransitionLabels.EFFECT_NAMES[1].length, TransitionLabels.EFFECT_NAMES[1], TransitionLabels.EFFECT_NAMES[1]);
    slideList.setCurrentIndex(2);
    slideListScroll = slideList.getScrollPane();
    slideList.setTitleMid(true);
    add(slideListScroll);
    slideList.addActionListener(this);
    // 应用于所有幻灯片
    applyAllButton = new ETPButton("\u5e94\u7528\u4e8e\u6240\u6709\u5e7b\u706f\u7247", null, null);
    add(applyAllButton);
    applyAllButton.addActionListener(this);
    // 播放
    playButton = new ETPButton("\u64ad\u653e", null, ImageLoader.getIcon(1584));
    add(playButton);
    playButton.addActionListener(this);
    // 放映幻灯片
    showButton = new ETPButton("\u653e\u6620\u5e7b\u706f\u7247",
        "\u4ece\u5f53\u524d\u5e7b\u706f\u7247\u5f00\u59cb\u653e\u6620(Shift + F5)", ImageLoader.getIcon(2513));
    add(showButton);
    showButton.addActionListener(this);
    // 自动预览
    autoPreviewCheck = new ECheckBox("\u81ea\u52a8\u9884\u89c8", PlaySettings.isAutoPreview(), '\u0000');
    add(autoPreviewCheck);
    autoPreviewCheck.addActionListener(this);

    // 每隔
    intervalCheck = new ECheckBox("\u6bcf\u9694", false, '\u0000');
    add(intervalCheck);
    intervalCheck.addActionListener(this);
    intervalSpinner = new TimeSpinner(0, 1, FieldSizes.SPINNER_WIDTH);
    add(intervalSpinner);
    intervalSpinner.setMode(1);
    intervalSpinner.getEditor().setMode(-3);
    intervalSpinner.addEditorKeyListener(this);
    intervalSpinner.addChangeListener(this);
    // 单击鼠标时
    clickMouseCheck = new ECheckBox("\u5355\u51fb\u9f20\u6807\u65f6", false, '\u0000');
    add(clickMouseCheck);
    clickMouseCheck.addActionListener(this);
    // 换片方式
    transitionLabel = new ELabel("\u6362\u7247\u65b9\u5f0f");
    add(transitionLabel);

    // 循环播放，到下一声音开始时
    loopPlayCheck = new ECheckBox("\u5faa\u73af\u64ad\u653e,\u5230\u4e0b\u4e00\u58f0\u97f3\u5f00\u59cb\u65f6", false, '\u0000');
    add(loopPlayCheck);
    loopPlayCheck.addActionListener(this);
    //  声音
    soundLabel = new ELabel("\u58f0\u97f3:");
    add(soundLabel);
    String[] muns = null;
    if (host != null && model == null) {
      model = host.getDocument();
      model.addShapeEvent(this);
      muns = model.getStringProperties();
    }
    String[] temp = buildSoundItems(muns, soundNames, soundPaths);
    soundCombo = new ETPComboBox(temp);
    add(soundCombo);
    soundCombo.setSelectedItem(0);
    soundCombo.addActionListener(this);
    //  效果选项
    effectLabel = new ELabel("\u6548\u679c\u9009\u9879:");
    add(effectLabel);
    effectCombo = new ETPComboBox(getEffectNames());
    add(effectCombo);
    effectCombo.setSelectedItem(getEffectNames() == null ? null : 0);
    effectCombo.addActionListener(this);
    // 持续时间
    durationLabel = new ELabel("\u6301\u7eed\u65f6\u95f4:");
    add(durationLabel);
    durationSpinner = new ESpinner(getSlideDuration(), 0.25, FieldSizes.SPINNER_WIDTH, 2, null, this);
    durationSpinner.getEditor().setText(MediaTextUtil.formatSecondsTrimmed(getSlideDuration()));
    durationSpinner.setLimit(0.01, 59.01, true, false, 0.0);
    add(durationSpinner);
    durationSpinner.setMode(1);
    durationSpinner.getEditor().setMode(-3);
    durationSpinner.addEditorKeyListener(this);
    durationSpinner.addChangeListener(this);
    // 修改切换效果
    modifyLabel = new ELabel("\u4fee\u6539\u5207\u6362\u6548\u679c");
    add(modifyLabel);


    int index = soundCombo.getIndex(soundCombo.getSelectedItem());
    loopPlayCheck.setEnabled(index > 1);

    // 应用于母版
    applyMasterButton = new ETPButton("\u5e94\u7528\u4e8e\u6bcd\u7248", null, null);
    applyMasterButton.addActionListener(this);

    if (host != null) {
      if (model == null) {
        model = host.getDocument();
        model.addShapeEvent(this);
      }
      hasMaster = (model.getObjectCount() > 1);
      SheetModel slide = model.getLastObject();
      if (slide != null) {
        playButton.setEnabled(hasAnimatedSlide(model));
        intervalCheck.setSelected(slide.isAutoAdvance());
        clickMouseCheck.setSelected(slide.isAdvanceOnClick());
        loopPlayCheck.setSelected(slide.isLoopSound());
      } else
        playButton.setEnabled(false);
    } else {
      hasMaster = false;
      setControlsEnabled(false);
      showButton.setEnabled(false);
    }
  }

  @Override
  public void doLayout() {
    layoutComponents(this.getWidth(), true);
  }

  private void layoutComponents(int viewWidth, boolean paint) {
    hasMaster = model != null && !suspended && model.getObjectCount() > 1;
    int contentWidth = viewWidth - TaskPaneLayout.MARGIN * 2;
    int h = this.getHeight() - LayoutMetrics.V_GAP;
    int plwidth1, plwidth2, applywidth;
    plwidth1 = playButton.getPreferredSize().width + LayoutMetrics.H_GAP + showButton.getPreferredSize().width;
    plwidth2 = playButton.getPreferredSize().width + LayoutMetrics.H_GAP * 2 + showButton.getPreferredSize().width + autoPreviewCheck.getPreferredSize().width;
    applywidth = applyMasterButton.getPreferredSize().width + applyAllButton.getPreferredSize().width + LayoutMetrics.H_GAP;
    int height0 = (hasMaster && applywidth > contentWidth) ? h - LayoutMetrics.LABEL_HEIGHT * 12 - LayoutMetrics.V_GAP * 6 : h - LayoutMetrics.LABEL_HEIGHT * 11 - LayoutMetrics.V_GAP * 5;

    minHeight = LayoutMetrics.LABEL_HEIGHT * 14 + LayoutMetrics.V_GAP * 6;
    EBeanUtilities.setBounds(applyLabel, this, TaskPaneLayout.MARGIN, 0, 0, 0);

    int top = h - LayoutMetrics.BUTTON_HEIGHT;
    if (plwidth1 > contentWidth) {
      // 播放
      EBeanUtilities.setBounds(playButton, this, TaskPaneLayout.MARGIN, top - LayoutMetrics.BUTTON_HEIGHT * 2 - LayoutMetrics.V_GAP * 2, 0, 0);
      // 放映幻灯片
      EBeanUtilities.setBounds(showButton, this, TaskPaneLayout.MARGIN, top - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP, 0, 0);
      // 自动预览
      EBeanUtilities.setBounds(autoPreviewCheck, this, TaskPaneLayout.MARGIN, top, 0, LayoutMetrics.BUTTON_HEIGHT);

      height0 = height0 - LayoutMetrics.BUTTON_HEIGHT * 2 - LayoutMetrics.V_GAP * 2;
      minHeight = minHeight + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.V_GAP;
    } else if (plwidth2 > contentWidth) {
      // 播放
      EBeanUtilities.setBounds(playButton, this, TaskPaneLayout.MARGIN, top - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP, 0, 0);
      // 放映幻灯片
      EBeanUtilities.setBounds(showButton, this, TaskPaneLayout.MARGIN + playButton.getWidth() + LayoutMetrics.H_GAP, top - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP, 0, 0);
      // 自动预览
      EBeanUtilities.setBounds(autoPreviewCheck, this, TaskPaneLayout.MARGIN, h - LayoutMetrics.BUTTON_HEIGHT, 0, LayoutMetrics.BUTTON_HEIGHT);

      height0 = height0 - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP;
      minHeight = minHeight + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.V_GAP;
    } else {
      // 播放
      EBeanUtilities.setBounds(playButton, this, TaskPaneLayout.MARGIN, top, 0, 0);
      // 放映幻灯片
      EBeanUtilities.setBounds(showButton, this, TaskPaneLayout.MARGIN + playButton.getWidth() + LayoutMetrics.H_GAP, top, 0, 0);
      // 自动预览
      EBeanUtilities.setBounds(autoPreviewCheck, this, contentWidth - autoPreviewCheck.getPreferredSize().width + TaskPaneLayout.MARGIN, top, 0, LayoutMetrics.BUTTON_HEIGHT);
    }

    if (hasMaster) {
      add(applyMasterButton);
      if (applywidth > contentWidth) {
        // 应用于母版
        EBeanUtilities.setBounds(applyMasterButton, this, TaskPaneLayout.MARGIN, playButton.getY() - LayoutMetrics.BUTTON_HEIGHT * 2 - LayoutMetrics.V_GAP * 2, 0, 0);
        // 应用于所有
        EBeanUtilities.setBounds(applyAllButton, this, TaskPaneLayout.MARGIN, applyMasterButton.getY() + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.V_GAP, 0, 0);
      } else {
        // 应用于母版
        EBeanUtilities.setBounds(applyMasterButton, this, TaskPaneLayout.MARGIN, playButton.getY() - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP, 0, 0);
        // 应用于所有
        EBeanUtilities.setBounds(applyAllButton, this, applyMasterButton.getX() + applyMasterButton.getWidth() + LayoutMetrics.H_GAP, playButton.getY() - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP, 0, 0);
      }
    } else {
      if (applyMasterButton != null)
        this.remove(applyMasterButton);
      EBeanUtilities.setBounds(applyAllButton, this, TaskPaneLayout.MARGIN, playButton.getY() - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP, 0, 0);
    }

    int width4 = LayoutMetrics.H_GAP + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.SMALL_GAP * 2 + fontMetrics.stringWidth("\u6bcf\u9694") + FieldSizes.SPINNER_WIDTH;
    int h4 = hasMaster ? applyMasterButton.getY() - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP : applyAllButton.getY() - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.V_GAP;
    if (width4 > contentWidth) {
      // 每隔：宽度不够时复选框放在微调框上方
      EBeanUtilities.setBounds(intervalSpinner, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP + LayoutMetrics.BUTTON_HEIGHT, h4, 0, 0);
      EBeanUtilities.setBounds(intervalCheck, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, intervalSpinner.getY() - LayoutMetrics.CHECK_HEIGHT - LayoutMetrics.SMALL_GAP, 0, 0);
      height0 = height0 - LayoutMetrics.CHECK_HEIGHT - LayoutMetrics.SMALL_GAP;
      minHeight = minHeight + LayoutMetrics.CHECK_HEIGHT + LayoutMetrics.SMALL_GAP;
    } else {
      EBeanUtilities.setBounds(intervalCheck, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, h4, 0, 0);
      EBeanUtilities.setBounds(intervalSpinner, this, width4 + TaskPaneLayout.MARGIN - FieldSizes.SPINNER_WIDTH, h4, 0, 0);
    }
    // 单击鼠标时
    EBeanUtilities.setBounds(clickMouseCheck, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, intervalCheck.getY() - LayoutMetrics.BUTTON_HEIGHT, 0, 0);
    // 换片方式
    EBeanUtilities.setBounds(transitionLabel, this, TaskPaneLayout.MARGIN, clickMouseCheck.getY() - LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.SMALL_GAP, contentWidth, LayoutMetrics.LABEL_HEIGHT);

    int tempWidth1 = fontMetrics.stringWidth("\u6548\u679c\u9009\u9879:");
    int tempWidth2 = fontMetrics.stringWidth("\u58f0\u97f3:");
    int tempWidth3 = fontMetrics.stringWidth("\u6301\u7eed\u65f6\u95f4:");
    int maxWidth = tempWidth2 >= tempWidth3 ? tempWidth2 : tempWidth3;
    tempWidth1 = tempWidth1 >= maxWidth ? tempWidth1 : maxWidth;
    tempWidth1 = TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP + tempWidth1 + LayoutMetrics.SMALL_GAP;
    tempWidth2 = tempWidth2 >= tempWidth3 ? tempWidth3 : tempWidth2;
    tempWidth3 = TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP + tempWidth2 + LayoutMetrics.SMALL_GAP;
    int comboWidth = tempWidth1 - TaskPaneLayout.MARGIN + TaskPaneLayout.PADDING * 2;
    // 循环播放，到下一声音开始时
    EBeanUtilities.setBounds(loopPlayCheck, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, transitionLabel.getY() - LayoutMetrics.LABEL_HEIGHT, 0, 0);
    if (comboWidth > contentWidth) {  // combo放在下方
      // 声音
      EBeanUtilities.setBounds(soundCombo, this, tempWidth3, loopPlayCheck.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, contentWidth - tempWidth3, LayoutMetrics.COMBO_HEIGHT);
      EBeanUtilities.setBounds(soundLabel, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, soundCombo.getY() - LayoutMetrics.COMBO_HEIGHT, 0, 0);
      height0 = height0 - LayoutMetrics.COMBO_HEIGHT;
      minHeight = minHeight + LayoutMetrics.COMBO_HEIGHT;
    } else {
      // 声音
      EBeanUtilities.setBounds(soundLabel, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, loopPlayCheck.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, 0, 0);
      EBeanUtilities.setBounds(soundCombo, this, tempWidth1, loopPlayCheck.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, contentWidth - tempWidth1, LayoutMetrics.COMBO_HEIGHT);
    }

    if (comboWidth > contentWidth) {  // spinner放在下方
      // 持续时间
      EBeanUtilities.setBounds(durationSpinner, this, tempWidth3, soundLabel.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, contentWidth - tempWidth3, LayoutMetrics.COMBO_HEIGHT);
      EBeanUtilities.setBounds(durationLabel, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, durationSpinner.getY() - LayoutMetrics.COMBO_HEIGHT, 0, 0);
      height0 = height0 - LayoutMetrics.COMBO_HEIGHT;
      minHeight = minHeight + LayoutMetrics.COMBO_HEIGHT;
    } else {
      // 持续时间
      EBeanUtilities.setBounds(durationLabel, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, soundLabel.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, 0, 0);
      EBeanUtilities.setBounds(durationSpinner, this, tempWidth1, soundLabel.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, contentWidth - tempWidth1, LayoutMetrics.COMBO_HEIGHT);
    }

    if (comboWidth > contentWidth) {  // combo放在下方
      // 效果选项
      EBeanUtilities.setBounds(effectCombo, this, tempWidth3, durationLabel.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, contentWidth - tempWidth3, LayoutMetrics.COMBO_HEIGHT);
      EBeanUtilities.setBounds(effectLabel, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, effectCombo.getY() - LayoutMetrics.COMBO_HEIGHT, 0, 0);
      height0 = height0 - LayoutMetrics.COMBO_HEIGHT;
      minHeight = minHeight + LayoutMetrics.COMBO_HEIGHT;
    } else {
      // 效果选项
      EBeanUtilities.setBounds(effectLabel, this, TaskPaneLayout.MARGIN + LayoutMetrics.H_GAP, durationLabel.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, 0, 0);
      EBeanUtilities.setBounds(effectCombo, this, tempWidth1, durationLabel.getY() - LayoutMetrics.SMALL_GAP - LayoutMetrics.COMBO_HEIGHT, contentWidth - tempWidth1, LayoutMetrics.COMBO_HEIGHT);
    }

    // 修改切换效果
    EBeanUtilities.setBounds(modifyLabel, this, TaskPaneLayout.MARGIN, effectLabel.getY() - LayoutMetrics.LABEL_HEIGHT - LayoutMetrics.V_GAP, contentWidth, LayoutMetrics.LABEL_HEIGHT);

    if (paint) {
      // 设置列表框的大小与位置
      EBeanUtilities.setBounds(slideListScroll, this, TaskPaneLayout.MARGIN, LayoutMetrics.LABEL_HEIGHT, contentWidth, height0);
    }
    minHeight = hasMaster ? (minHeight + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP) : minHeight;
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public int getMinHeight(int w) {
    layoutComponents(w, false);
    return minHeight;
  }

  @Override
  public void willBeRemoved() {
    applyLabel = null;
    if (slideList != null) {
      slideList.removeActionListener(this);
      slideList.removeAll();
    }
    slideList = null;
    slideListScroll = null;
    autoPreviewCheck.removeActionListener(this);
    autoPreviewCheck = null;
    playButton.removeActionListener(this);
    playButton = null;
    showButton.removeActionListener(this);
    showButton = null;
    applyAllButton.removeActionListener(this);
    applyAllButton = null;
    intervalCheck.removeActionListener(this);
    intervalCheck = null;
    intervalSpinner = null;
    fontMetrics = null;
    clickMouseCheck.removeActionListener(this);
    clickMouseCheck = null;
    transitionLabel = null;
    loopPlayCheck.removeActionListener(this);
    loopPlayCheck = null;
    soundCombo.removeActionListener(this);
    soundLabel = null;
    soundCombo = null;
    durationLabel = null;
    durationSpinner = null;
    modifyLabel = null;
    EBeanUtilities.clearComponent(this);
    if (model != null) {
      model.removeShapeEvent(this);
      model = null;
    }
    host = null;
    if (applyMasterButton != null) {
      applyMasterButton.removeActionListener(this);
      applyMasterButton = null;
    }
  }

  @Override
  public void hasBeenAdded() {
    suspended = false;
    if (host != null && model != null) { // 在幻灯片编辑区中
      refreshState();
    } else if (context.getActiveView() instanceof SlideEditorPanel) {
      host = (SlideEditorPanel) context.getActiveView();
      model = host.getDocument();
      model.addShapeEvent(this);
      refreshState();
    } else {
      hasMaster = false;
      setControlsEnabled(false);
      showButton.setEnabled(false);
    }
  }

  private void refreshState() {
    int mode = model.getViewMode();
    if (model.getSlideCount() == 0) {
      showButton.setEnabled(false);
    } else
      showButton.setEnabled(true);
    setControlsEnabled(isEffectAllowed(host, mode));
  }

  public static boolean isEffectAllowed(SlideEditorPanel host, int mode) {
    switch (host.getDocument().getSlideCount()) {
      case 0:
        switch (mode) {
          case  5:
            return !host.getOutlinePanel().getOutlineEditor().isEditing();
          default:
            return false;
        }
      default:
        switch (mode) {
          case  0:
          case  1:
          case  2:
            if (host.getNormalPanel() != null
                && host.getNormalPanel().getSlideEditor().isEditing())
              return false;
            return true;
          case  5:
            return !host.getOutlinePanel().getOutlineEditor().isEditing();
          case  3:
            if ((host.getTextPanel() != null && host.getTextPanel().isReadOnly())
              || (host.getTextPanel() != null && host.getTextPanel().getCurrentObject() == null))
              return false;
            return true;
        }
    }
    return false;
  }

  public static boolean hasAnimatedSlide(DocumentModel model) {
    boolean yes = false;
    if (model.getViewMode() != 3 || (model.getViewport().getTextPanel() != null ? model.getViewport().getTextPanel().getEditMode() : 0) == -10) {
      SheetModel slide = model.getLastObject();
      if (slide != null) {
        yes = slide.getTransition() > 0;
      }
    }
    return yes;
  }

  private void setControlsEnabled(boolean b) {
    controlsEnabled = b;
    applyLabel.setEnabled(b);
    slideList.setEnabled(b);
    modifyLabel.setEnabled(b);
    effectLabel.setEnabled(b);
    effectCombo.setEnabled(b);
    durationLabel.setEnabled(b);
    durationSpinner.setEnabled(b);
    soundLabel.setEnabled(b);
    soundCombo.setEnabled(b);
    transitionLabel.setEnabled(b);
    clickMouseCheck.setEnabled(b);
    intervalCheck.setEnabled(b);
    intervalSpinner.setEnabled(b);
    applyAllButton.setEnabled(b);
    if (applyMasterButton != null)
    applyMasterButton.setEnabled(b);
    autoPreviewCheck.setEnabled(b);
    if (b == true) {
      SheetModel slide = model.getLastObject();
      if (slide == null)
        return;
      int selectIndex = -1;
      int effect = getCommonSlideIndex();
      // 第二组的下标带有偏移
      slideList.setCurrentIndex(effect >= 12 ? (effect + 65524) : effect);
      slideList.repaint();
      playButton.setEnabled(hasAnimatedSlide(model));
      String[] names = getEffectNames();
      if (names != null) {
        effectCombo.setData(names);
        effectCombo.setSelectedItem(slide.getTransitionIndex());
      } else
        effectCombo.setEnabled(false);

      int number = slide.getTransitionDuration() < 10 ? 10 : slide.getTransitionDuration();
      number = (number % 10) > 5 ? number / 10 * 10 + 10 : number / 10 * 10;
      durationSpinner.setValue(number / 1000.0f);
      durationSpinner.getEditor().setText(MediaTextUtil.formatSecondsFixed(number));

      String[] temp = buildSoundItems(model.getStringProperties(), soundNames, soundPaths);
      soundCombo.setData(temp);

      int sound = slide.getTransitionSound();
      String[] presounds = model.getStringProperties();
      int count = presounds == null ? 0 : presounds.length;
      if (count != 0 && sound > 1 && sound >= SoundTable.entries.length) {
        sound = count - (sound - SoundTable.entries.length + 2 - 2) + 1;
      } else if (sound > 1) {
        sound = sound + count;
      }
      soundCombo.setSelectedItem(sound);
      loopPlayCheck.setEnabled(soundCombo.getIndex(soundCombo.getSelectedItem()) > 1);

      loopPlayCheck.setSelected(slide.isLoopSound());
      clickMouseCheck.setSelected(slide.isAdvanceOnClick());
      intervalCheck.setSelected(slide.isAutoAdvance());
      intervalSpinner.setValue(slide.getAdvanceTime() / 1000);
      intervalSpinner.getEditor().setText(MediaTextUtil.formatHms(slide.getAdvanceTime()));
    } else {
      durationSpinner.setValue(0.0);
      durationSpinner.getEditor().setText(MediaTextUtil.formatSecondsFixed(0));
      loopPlayCheck.setEnabled(b);
      playButton.setEnabled(b);
    }
    if (b || suspended) {
      doLayout();
      slideList.revalidate();
      slideList.repaint();
      repaint();
    }
  }

  private int getCommonSlideIndex() {
    SheetModel[] slides = model.getSelectedShapes();
    if (slides != null && slides.length > 0) {
      int type = slides[0].getTransition();
      int len = slides.length;
      for (int i = 1; i < len; i++) {
        if (slides[i].getTransition() != type)
          return -1;
      }
      return type;
    }
    return -1;
  }

  private int getSlideDuration() {
    return model != null ? (model.getLastObject() != null ? model.getLastObject().getTransitionDuration() : 0) : 0;
  }

  private int getSlideInterval() {
    return model != null ? (model.getLastObject() != null ? model.getLastObject().getAdvanceTime() : 0) : 0;
  }

  /**
   * 返回当前切换效果的选项名称
   * */
  private String[] getEffectNames() {
    if (model != null && model.getLastObject() != null) {
      int type = model.getLastObject().getTransition();
      if (model.getLastObject().getTransitionDuration() <= 0) {
        int index = AnimationUtils.setAnimationType(model.getLastObject(), type);
        int duration = 1000;
        switch (model.getLastObject().getBrightLevel()) {
          case 0:
            duration = 5000;
            break;
          case 1:
            duration = 2500;
            break;
        }
        if (type == 0) {
          duration = 2000;
        }
        model.getLastObject().setTransitionDuration(duration);
        return TransitionLabels.SUBTYPE_NAMES[index];
      } else {
        int index = model.getLastObject().getTransition();
        return TransitionLabels.SUBTYPE_NAMES[index];
      }
    }
    return null;
  }

  @Override
  public Object checkInfo(int type, Object info) {
    if (type == 0) {
      suspended = false;
      SlideEditorPanel host1 = (SlideEditorPanel) context.getActiveView();
      if (host != host1) {
        if (model != null) {
          model.removeShapeEvent(this);
        }
        host = host1;
        model = host.getDocument();
        model.addShapeEvent(this);

        refreshState();
      }
    } else if (type == 1) {
      setControlsEnabled(false);
      showButton.setEnabled(false);
      host = null;
      if (model != null) {
        model.removeShapeEvent(this);
        model = null;
      }
    } else if (type == 4) {
      hasBeenAdded();
    } else if (type == 18 || type == 19) {
      suspended = true;
      hasMaster = false;
      setControlsEnabled(false);
      showButton.setEnabled(false);
    }
    return null;
  }

  public static String[] buildSoundItems(String[] sounds, Vector items, Vector names) {
    items.clear();
    names.clear();
    for (int i = 0; i < 2; i++) {
      items.add(Strings.soundItems[i]);
    }
    if (sounds != null) {
      int count = sounds.length;
      int lastIndex = -1;
      for (int i = 0; i < count; i++) {
        names.add(sounds[i]);
      }
      for (int i = count; i-- > 0; ) {
        lastIndex = sounds[i].lastIndexOf(File.separator);
        items.add(lastIndex != -1 ? sounds[i].substring(lastIndex + 1) : sounds[i]);//处理插入音频在播放下拉框的显示
      }
    }
    for (int i = 2, len = Strings.soundItems.length; i < len; i++) {
      items.add(Strings.soundItems[i]);
    }
    int len = items.size();
    String[] temp = new String[len];
    for (int i = 0; i < len; i++) {
      temp[i] = (String) items.get(i);
    }
    return temp;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object newValue = e.getSource();
    SheetModel slide = model.getLastObject();
    boolean bmf = false;
    Object fileDialog = null;
    PageRenderer chartPanel = host.getChartEditor();
    if (chartPanel != null && chartPanel.hasActiveTextSet()) {
      chartPanel.refresh();
    }
    SheetModel[] slides;
    if (model.getViewMode() != 5) {
      slides = model.getSelectedShapes();
    } else {
      slides = model.collectSelectionArray();
    }
    if (newValue == slideList) {
      int index = slideList.getCurrentIndex();
      if (index > 65535) {
        index = index - 65524;
      }
      if (model.getLastObject().getEffectGroup() > 1)
      {
        model.getLastObject().selectEffect(1, -1);
      }
      host.getInputHandler().applyPropertyToSelection(-651, index);
      playButton.setEnabled(hasAnimatedSlide(model));
    } else if (newValue == effectCombo) {
      String[] types = getEffectNames();
      int len = types.length;
      int effect = 0;
      for (int i = 0; i < len; i++) {
        if (effectCombo.getSelectedItem().equals(types[i])) {
          effect = i;
          break;
        }
      }
      host.getInputHandler().applyPropertyToSelection(-237, effect);
    } else if (newValue == soundCombo) {
      handleSoundChange(-1, null);
    } else if (newValue == loopPlayCheck) {
      if (slides != null) {
        UndoableSlideEdit owner = new UndoableSlideEdit(slides, -235, loopPlayCheck.isSelected());
        model.fireUndoableEditUpdate(owner, "\u5e7b\u706f\u7247\u5207\u6362");
      }
      if (slides != null) {
        int len = slides.length;
        for (int index = 0; index < len; index++) {
          slides[index].setLoopSound(loopPlayCheck.isSelected());
          if (slides[index].isMaster())
          {
            SlideLayout[] layout = model.getLayoutSlides(slides[index].getMasterIndex());

            int llen = layout.length;
            for (int index1 = 0; index1 < llen; index1++) {
              layout[index1].setLoopSound(loopPlayCheck.isSelected());
              if (layout[index1].isGroupSlide() || layout[index1].isSectionSlide()) {
                PresentationSlide[] subs = layout[index1].getChildSlides(false);

                if (subs != null && subs.length > 0)
                {
                  for (PresentationSlide sub : subs) {
                    sub.setLoopSound(loopPlayCheck.isSelected());
                  }
                }
              }
            }
          } else if (slides[index].isGroupSlide() || slides[index].isSectionSlide()) {
            PresentationSlide[] subs = (PresentationSlide[]) slides[index].getChildSlides(false);

            if (subs != null && subs.length > 0)
            {
              for (PresentationSlide sub : subs) {
                sub.setLoopSound(loopPlayCheck.isSelected());
              }
            }
          }
        }
      }
    } else if (newValue == clickMouseCheck) {
      applyClickMouse(slides, model, clickMouseCheck.isSelected());
    } else if (newValue == intervalCheck) {
      applyLoop(slides, model, intervalCheck.isSelected());
    } else if (newValue == autoPreviewCheck) {
      host.getInputHandler().applyPropertyToSelection(-650, getDurationMs());
      PlaySettings.setAutoPreview(autoPreviewCheck.isSelected());
      context.getOptions().setOption(756, 58, autoPreviewCheck.isSelected());
      bmf = true;
    } else if (newValue == playButton) {
      host.getInputHandler().applyPropertyToSelection(-650, getDurationMs());
      if (chartPanel != null && chartPanel.isBusy()) {
        chartPanel.refresh();
        return;
      }
      host.getInputHandler().runCommand(5);
      return;
    } else if (newValue == showButton) {//放映
      host.getInputHandler().applyPropertyToSelection(-650, getDurationMs());
      host.setPendingFlag(true);
      host.getInputHandler().runCommand(3);//启动播放
      if (SlideEditorPanel.showWindow != null) {
        SlideEditorPanel.showWindow.toFront();
      }
      return;
    } else if (newValue == applyAllButton) {
      host.getInputHandler().applyTaskPaneSettings(SlideEffectPanel.this, ApplyScope.All);
      if (model.getViewMode() == 3)
        host.getTextPanel().repaint();
    } else if (newValue == applyMasterButton) {
      host.getInputHandler().applyTaskPaneSettings(this, ApplyScope.Master);
    }
    if (autoPreviewCheck.isSelected() && bmf == false) {
      if (slide != null && slide.getTransition() > 0) {
        host.getInputHandler().runCommand(5);
      }
    }
  }

  public void handleSoundChange(int option, EComboItem combo) {
    OpenFileDialog fileDialog = null;
    Object fileIO = null;
    Object info = null;
    String newValue;
    if (combo != null) {
      newValue = (String) combo.getProperty(7);
      soundIndex = model.getLastObject().getTransitionSound();
    } else {
      newValue = (String) soundCombo.getSelectedItem();
    }
    if (newValue != Strings.soundItems[20] && option != 21) {
      if (combo != null) {
        soundIndex = combo.getIndex(newValue);
      } else
        soundIndex = soundCombo.getIndex(newValue);
    } else { // 浏览声音文件
      int os = UIConstants.OS;
      File file = null;
      if (UIConstants.OS == 1) {
        File[] files = FileDialogs.chooseFiles(context, true, false, "\u6dfb\u52a0\u58f0\u97f3",
            new String[]{"*.wav", "\u58f0\u97f3\u6587\u4ef6", "*.*", "\u6240\u6709\u6587\u4ef6"});
        if (files != null && files.length > 0) {
          file = files[0];
        }
      } else {
        fileDialog = new OpenFileDialog(host.getApp(), host.getApp().getMainFrame(), 3);
        FileFilter ff = new FileFilter(new String[]{"wav"}, "\u58f0\u97f3\u6587\u4ef6");
        fileDialog.addFilter(ff);
        fileDialog.selectFilter(ff);
        fileDialog.setDialogTitle("\u6dfb\u52a0\u58f0\u97f3"); //添加声音
        fileDialog.show();
        file = fileDialog.getSelectedFile();
      }
      Object fileURL = null;
      if (file != null && file.isFile()) {
        String path = file.getPath();
        String itemValue = file.getName();
        if (path.toLowerCase().endsWith(".wav")) {
          info = indexOfSound(path);
          int soundIndex = 0;
          if (((Integer) info).intValue() == -1) {
            soundIndex = 2;
            soundNames.insertElementAt(itemValue, soundIndex);
            int size = soundNames.size();
            String[] sname = new String[size];
            for (int i = 0; i < size; i++) {
              sname[i] = (String) soundNames.get(i);
            }
            if (combo != null) {
              combo.setProperty(7, sname);
            } else
              soundCombo.setData(sname);
          } else
            soundIndex = soundPaths.size() - ((Integer) info).intValue() + 1;

          this.soundIndex = soundIndex;
          if (combo != null) {
            combo.setProperty(7, itemValue);
          } else
            soundCombo.setSelectedItem(soundIndex);
          model.setStringProperties(getSoundPaths());
        } else {
          MessageBox.showMessage("w11132", itemValue, "");
          if (combo != null) {
            combo.setProperty(7, Strings.soundItems[0]);
          } else
            soundCombo.setSelectedItem(0);
        }
      } else if (combo != null) {
        Vector slist = new Vector();
        Vector snames = new Vector();

        info = buildSoundItems(model.getStringProperties(), slist, snames);
        combo.setProperty(7, ((Object[]) info)[soundIndex]);
      } else
        soundCombo.setSelectedItem(soundIndex);

      if (fileDialog != null)
        fileDialog.closeDialog();

    }

    loopPlayCheck.setEnabled(soundIndex > 1);

    int index = 0;
    if (combo != null) {
      index = combo.getIndex(combo.getSelectedItem());
    } else
      index = soundCombo.getIndex(soundCombo.getSelectedItem());

    int count = 0;
    String[] presounds = model.getStringProperties();
    count = presounds == null ? 0 : presounds.length;

    if (count != 0 && index > 1 && (index - 1) <= count) {
      index = count - (index - 2) + 1;
    }

    if (count != 0 && index > 1 && (index - 1) <= count) {
      index = index + SoundTable.entries.length - 2;
    } else if (index > 1) {
      index = index - count;
    }

    if (index != model.getLastObject().getTransitionSound()) {
      if (model.getLastObject().getEffectGroup() > 1)
      {
        model.getLastObject().selectEffect(1, -1);
      }
      host.getInputHandler().applyPropertyToSelection(-236, index);
    }

    playButton.setEnabled(model.getSelectedShapes().length <= 1 && model.getLastObject().getTransition() > 0);
  }

  public static void applyClickMouse(SheetModel[] slides, DocumentModel model, boolean selected) {
    if (slides != null) {
      UndoableSlideEdit owner = new UndoableSlideEdit(slides, -234, selected);
      model.fireUndoableEditUpdate(owner, "\u5e7b\u706f\u7247\u5207\u6362");
    }
    if (slides != null) {
      int len = slides.length;
      for (int index = 0; index < len; index++) {
        slides[index].setAdvanceOnClick(selected);
        if (slides[index].isMaster())
        {
          SlideLayout[] layout = model.getLayoutSlides(slides[index].getMasterIndex());

          int llen = layout.length;
          for (int index1 = 0; index1 < llen; index1++) {
            layout[index1].setAdvanceOnClick(selected);
            if (layout[index1].isGroupSlide() || layout[index1].isSectionSlide()) {
              PresentationSlide[] subs = layout[index1].getChildSlides(false);

              if (subs != null && subs.length > 0)
              {
                for (PresentationSlide sub : subs) {
                  sub.setAdvanceOnClick(selected);
                }
              }
            }
          }
        } else if (slides[index].isGroupSlide() || slides[index].isSectionSlide()) {
          PresentationSlide[] subs = (PresentationSlide[]) slides[index].getChildSlides(false);

          if (subs != null && subs.length > 0)
          {
            for (PresentationSlide sub : subs) {
              sub.setAdvanceOnClick(selected);
            }
          }
        }
      }
    }
    SlideEvent evt = new SlideEvent(model, 113);
    model.setActionSink(evt);
  }

  public static void applyLoop(SheetModel[] slides, DocumentModel model, boolean selected) {
    if (slides != null) {
      UndoableSlideEdit owner = new UndoableSlideEdit(slides, -241, selected);
      model.fireUndoableEditUpdate(owner, "\u5e7b\u706f\u7247\u5207\u6362");
    }
    if (slides != null) {
      int len = slides.length;
      for (int index = 0; index < len; index++) {
        slides[index].setAutoAdvance(selected);
        if (slides[index].isMaster())
        {
          SlideLayout[] layout = model.getLayoutSlides(slides[index].getMasterIndex());

          int llen = layout.length;
          for (int index1 = 0; index1 < llen; index1++) {
            layout[index1].setAutoAdvance(selected);
            if (layout[index1].isGroupSlide() || layout[index1].isSectionSlide()) {
              PresentationSlide[] subs = layout[index1].getChildSlides(false);

              if (subs != null && subs.length > 0)
              {
                for (PresentationSlide sub : subs) {
                  sub.setAutoAdvance(selected);
                }
              }
            }
          }
        } else if (slides[index].isGroupSlide() || slides[index].isSectionSlide()) {
          PresentationSlide[] subs = (PresentationSlide[]) slides[index].getChildSlides(false);

          if (subs != null && subs.length > 0)
          {
            for (PresentationSlide sub : subs) {
              sub.setAutoAdvance(selected);
            }
          }
        }
      }
    }
    if (model.getViewMode() == 3)
    {
      model.getViewport().getTextPanel().refreshEffects();
    }

    SlideEvent evt = new SlideEvent(model, 113);
    model.setActionSink(evt);
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    if (host.getChartEditor() != null && host.getChartEditor().hasActiveTextSet()) {
      host.getChartEditor().refresh();
    }
    if (e.getSource() == intervalSpinner && !ignoreChange) {
      applyInterval(intervalSpinner.getEditor().getText());
    }
    if (e.getSource() == durationSpinner && !ignoreChange) {
      applyDuration(durationSpinner.getEditor().getText());
    }
    ignoreChange = false;
  }

  private void applyDuration(String dur) {
    Object pending = null;
    SheetModel[] slides;
    if (model.getViewMode() != 5) {
      slides = model.getSelectedShapes();
    } else {
      slides = model.collectSelectionArray();
    }
    if (slides != null && model.getLastObject() != null) {
      String normal = ArgSeparator.normalize(dur);
      int oldDur = model.getLastObject().getTransitionDuration();
      int newDur = oldDur;
      try {
        newDur = (int) (Float.parseFloat(normal) * 1000) > 59000 ? 59000 : (int) (Float.parseFloat(normal) * 1000) < 10 ? 10 : (int) (Float.parseFloat(normal) * 1000);
      } catch (Exception e) {
      }

      if (oldDur != newDur) {
        if (slides != null) {
          UndoableSlideEdit owner = new UndoableSlideEdit(slides, -650, newDur);
          model.fireUndoableEditUpdate(owner, "\u5e7b\u706f\u7247\u5207\u6362");
        }
        if (slides != null) {
          if (host.getChartEditor() != null && host.getChartEditor().hasActiveTextSet()) {
            host.getChartEditor().refresh();
          }
          int len = slides.length;
          for (int index = 0; index < len; index++) {
            slides[index].setTransitionDuration(newDur);
            if (slides[index].isMaster())
            {
              SlideLayout[] layout = model.getLayoutSlides(slides[index].getMasterIndex());

              int llen = layout.length;
              for (int index1 = 0; index1 < llen; index1++) {
                layout[index1].setTransitionDuration(newDur);
                if (layout[index1].isGroupSlide() || layout[index1].isSectionSlide()) {
                  PresentationSlide[] subs = layout[index1].getChildSlides(false);

                  if (subs != null && subs.length > 0)
                  {
                    for (PresentationSlide sub : subs) {
                      sub.setTransitionDuration(newDur);
                    }
                  }
                }
              }
            } else if (slides[index].isGroupSlide() || slides[index].isSectionSlide()) {
              PresentationSlide[] subs = (PresentationSlide[]) slides[index].getChildSlides(false);

              if (subs != null && subs.length > 0)
              {
                for (PresentationSlide sub : subs) {
                  sub.setTransitionDuration(newDur);
                }
              }
            }
          }
        }
        if (model.getViewMode() == 3)
        {
          host.getTextPanel().refreshEffects();
        }
      }
      SlideEvent evt = new SlideEvent(model, 113);
      model.setActionSink(evt);
      return;
    }
  }

  public void applyInterval(String intervalStr) {
    Object pending = null;
    SheetModel[] slides;
    if (model.getViewMode() != 5) {
      slides = model.getSelectedShapes();
    } else {
      slides = model.collectSelectionArray();
    }
    CompoundEdit undoGroup = new CompoundEdit();
    int interval = MediaTextUtil.parseDurationMillis(intervalStr);
    boolean bmf = false;
    if (slides != null) {
      int len = slides.length;
      for (int index = 0; index < len; index++) {
        if (!slides[index].isAutoAdvance()) {  // old not selected
          UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { slides[index] }, -241, true);
          undoGroup.addEdit(owner);
          slides[index].setAutoAdvance(true);
          bmf = true;
        }
        if (slides[index].getAdvanceTime() != interval) {
          UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { slides[index] }, -242, interval);
          undoGroup.addEdit(owner);
          slides[index].setAdvanceTime(interval);
          bmf = true;
        }
        if (slides[index].isMaster())
        {
          SlideLayout[] layout = model.getLayoutSlides(slides[index].getMasterIndex());

          int llen = layout.length;
          for (int index1 = 0; index1 < llen; index1++) {
            if (!layout[index1].isAutoAdvance()) {
              UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { layout[index1] }, -241, true);
              undoGroup.addEdit(owner);
              layout[index1].setAutoAdvance(true);
              bmf = true;
            }
            if (layout[index1].getAdvanceTime() != interval) {
              UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { layout[index1] }, -242, interval);
              undoGroup.addEdit(owner);
              layout[index1].setAdvanceTime(interval);
              bmf = true;
            }
            if (layout[index1].isGroupSlide() || layout[index1].isSectionSlide()) {
              PresentationSlide[] subs = layout[index1].getChildSlides(false);

              if (subs != null && subs.length > 0) {
                int slen = subs.length;
                for (int index2 = 0; index2 < slen; index2++) {
                  if (!subs[index2].isAutoAdvance()) {
                    UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { subs[index2] }, -241, true);
                    undoGroup.addEdit(owner);
                    subs[index2].setAutoAdvance(true);
                    bmf = true;
                  }
                  if (subs[index2].getAdvanceTime() != interval) {
                    UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { subs[index2] }, -242, interval);
                    undoGroup.addEdit(owner);
                    subs[index2].setAdvanceTime(interval);
                    bmf = true;
                  }
                }
              }
            }
          }
        } else if (slides[index].isGroupSlide() || slides[index].isSectionSlide()) {
          PresentationSlide[] subs = (PresentationSlide[]) slides[index].getChildSlides(false);
          if (subs != null && subs.length > 0) {
            int slen = subs.length;
            for (int index2 = 0; index2 < slen; index2++) {
              if (!subs[index2].isAutoAdvance()) {
                UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { subs[index2] }, -241, true);
                undoGroup.addEdit(owner);
                subs[index2].setAutoAdvance(true);
                bmf = true;
              }
              if (subs[index2].getAdvanceTime() != interval) {
                UndoableSlideEdit owner = new UndoableSlideEdit(new SheetModel[] { subs[index2] }, -242, interval);
                undoGroup.addEdit(owner);
                subs[index2].setAdvanceTime(interval);
                bmf = true;
              }
            }
          }
        }
      }
    }
    if (model.getViewMode() == 3) {
      host.getTextPanel().refreshEffects();
    }
    if (bmf) {
      model.fireUndoableEditUpdate(undoGroup, "\u5e7b\u706f\u7247\u5207\u6362");
    }
    SlideEvent evt = new SlideEvent(model, 113);
    model.setActionSink(evt);
  }

  public int indexOfSound(String url) {
    int len = soundPaths.size();
    for (int index = 0; index < len; index++) {
      if (((String) soundPaths.get(index)).equalsIgnoreCase(url)) {
        return index;
      }
    }
    soundPaths.add(url);
    return -1;
  }

  public String soundPathByIndex(int index) {
    if (index < 20) {
      return null;
    }
    index = index - 20;

    if (index >= 0 && index < soundPaths.size()) {
      return (String) soundPaths.get(index);
    }
    return null;
  }

  public String findSoundPath(int index) {
    String name = (String) soundNames.get(index);
    int len = soundPaths.size();
    for (int i = 0; i < len; i++) {
      String path = (String) soundPaths.get(i);
      if (path.endsWith(name)) {
        return path;
      }
    }
    return null;
  }


  public int soundIndexOf(String url) {
    int index = -1;
    int len = soundPaths.size();
    for (int i = 0; i < len; i++) {
      String path = (String) soundPaths.get(i);
      if (path == null) {
        return index;
      }
      if (path.equalsIgnoreCase(url)) {
        index = len - 1 - i + 2;
        break;
      }
    }
    return index;
  }

  public int getSelectedSlideIndex() {
    int index = slideList.getCurrentIndex();
    if (index > 65535) {
      index = index - 65524;
    }
    return index;
  }

  public int getEffectIndex() {
    return effectCombo.getIndex(effectCombo.getSelectedItem());
  }

  public int getDurationMs() {
    String normal = ArgSeparator.normalize(durationSpinner.getEditor().getText());
    int newDur = model.getLastObject().getTransitionDuration();
    try {
      newDur = (int) (Float.parseFloat(normal) * 1000) > 59000 ? 59000 : (int) (Float.parseFloat(normal) * 1000);
    } catch (Exception e) {
    }
    return newDur;
  }

  // 当前所选声音的下标
  public int getSoundIndex() {
    return soundCombo.getIndex(soundCombo.getSelectedItem());
  }

  public String[] getSoundPaths() {
    int len = soundPaths.size();
    String[] temp = new String[len];
    for (int i = 0; i < len; i++) {
      temp[i] = (String) soundPaths.get(i);
    }
    return temp;
  }

  public int isLoopSelected() {
    return loopPlayCheck.isSelected() ? 1 : 0;
  }

  public int isClickMouseSelected() {
    return clickMouseCheck.isSelected() ? 1 : 0;
  }

  public int isIntervalSelected() {
    return intervalCheck.isSelected() ? 1 : 0;
  }

  public int getIntervalMs() {
    return MediaTextUtil.parseDurationMillis(intervalSpinner.getEditor().getText());
  }

  @Override
  public void onSlideEvent(SlideEvent evt) {
    refreshState();
    int type = evt.getType();
    if (type == 108 || type == 109 || type == 101) {
      doLayout();

      slideList.revalidate();
      slideList.repaint();
      repaint();
    }
  }

  public void refreshSoundList() {
    String[] temp = buildSoundItems(model.getStringProperties(), soundNames, soundPaths);
    soundCombo.setData(temp);
  }

  /** 是否带有切换效果、自定义动画或声音
   *  */
  private boolean hasEffect(SheetModel slide) {
    if (slide != null) {
      int type = slide.getKind();
      switch (type) {
        case 0:
        case 1:
        case 6:
          if (slide.getTransition() > 0
              || slide.getAnimationList().getScheme().getEffectCount() > 0
              || slide.getTransitionSound() > 1) {
            return true;
          }
          return false;
        case 2:
        case 3:
        case 5:
          return false;
        default:
          if (slide.getTransition() > 0
              || slide.getAnimationList().getScheme().getEffectCount() > 0
              || slide.getTransitionSound() > 1
              || ((PresentationSlide) slide).getMasterSlide().getAnimationList().getScheme().getEffectCount() > 0) {
            return true;
          }
          return false;
      }
    }
    return false;
  }

  public void setAutoPreview(boolean selected) {
    autoPreviewCheck.setSelected(selected);
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void keyPressed(KeyEvent e) {
    ignoreChange = true;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == 10) {
      applyInterval(intervalSpinner.getEditor().getText());
      applyDuration(durationSpinner.getEditor().getText());
      requestFocus(); //获得焦点
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (model != null && model.getLastObject() != null && controlsEnabled) {
      applyInterval(intervalSpinner.getEditor().getText());
      applyDuration(durationSpinner.getEditor().getText());
      requestFocus(); //获得焦点
    }
  }

  public void setAllEnabled(boolean enabled) {
    //应用于所选幻灯片
    if (slideList != null)
      slideList.setEnabled(enabled);

    if (playButton != null)
      playButton.setEnabled(enabled);

    if (showButton != null)
      showButton.setEnabled(enabled);

    if (applyAllButton != null)
      applyAllButton.setEnabled(enabled);

    if (effectCombo != null)
      effectCombo.setEnabled(enabled);

    if (soundCombo != null)
      soundCombo.setEnabled(enabled);

    if (loopPlayCheck != null)
      loopPlayCheck.setEnabled(enabled);

    if (clickMouseCheck != null)
      clickMouseCheck.setEnabled(enabled);

    if (intervalCheck != null)
      intervalCheck.setEnabled(enabled);

    if (intervalSpinner != null)
      intervalSpinner.setEnabled(enabled);

    if (durationSpinner != null)
      durationSpinner.setEnabled(enabled);

    if (autoPreviewCheck != null)
      autoPreviewCheck.setEnabled(enabled);
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  public void handleFocus(FocusEvent event) {
  }
}
