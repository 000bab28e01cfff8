package app.align;

import emo.dialog.texture.ScrollBarUI2;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;

import emo.dialog.texture.MnemonicLabel;
import emo.system.ImageLoader;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import app.shape.connector.IconStyles;
import app.shape.edit.ShapeToolbarState;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;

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

public class ReflectionPanel extends EPanel
    implements AdjustmentListener, ChangeListener, ActionListener, FocusListener {

    private EDialog dialog;

    private boolean alternateMode;

    private TaskPaneMenu presetButton;

    private MnemonicLabel presetLabel;

    private MnemonicLabel transparencyLabel;
    private MnemonicLabel sizeLabel;
    private MnemonicLabel distanceLabel;
    private MnemonicLabel blurLabel;

    private ESpinner transparencySpinner;
    private JScrollBar transparencyScroll;
    private JSlider transparencySlider;

    private ESpinner sizeSpinner;
    private JScrollBar sizeScroll;
    private JSlider sizeSlider;

    private ESpinner distanceSpinner;
    private JSlider distanceSlider;
    private JScrollBar distanceScroll;

    private ESpinner blurSpinner;
    private JSlider blurSlider;
    private JScrollBar blurScroll;

    private EAction variantAction;

    private String[] noReflectionNames;
    private String[] reflectionNames;

    private Object[] presetTransparency;
    private Object[] presetSize;
    private Object[] presetDistance;
    private Object[] presetBlur;
    private Object[] alternateTransparency;
    private Object[] alternateSize;
    private Object[] alternateDistance;
    private Object[] alternateBlur;

    private int selectedVariant;

    private int savedVariant;
    private int savedTransparency;
    private float savedSize;
    private float savedDistance;
    private float savedBlur;

    public ReflectionPanel(EDialog dialog, boolean alternateMode) {
        this.noReflectionNames = new String[]{"无映像"};
        this.reflectionNames = new String[]{"紧密映像, 接触", "半映像, 接触", "全映像, 接触", "紧密映像, 4 pt 偏移量", "半映像, 4 pt 偏移量",
                "全映像, 4 pt 偏移量", "紧密映像, 8 pt 偏移量", "半映像, 8 pt 偏移量", "全映像, 8 pt 偏移量"};
        this.presetTransparency = new Object[]{"", 48.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0};
        this.presetSize = new Object[]{"", 35.0, 55.0, 90.0, 38.5, 55.5, 90.0, 40.0, 55.5, 92.0};
        this.presetDistance = new Object[]{"", 0.0, 0.0, 0.0, 4.0, 4.0, 4.0, 8.0, 8.0, 8.0};
        this.presetBlur = new Object[]{"", 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};
        this.alternateTransparency = new Object[]{"", 45.0, 40.0, 45.0, 50.0, 40.0, 45.0, 50.0, 40.0, 45.0};
        this.alternateSize = new Object[]{"", 45.5, 58.0, 85.0, 50.0, 60.0, 85.0, 50.0, 60.0, 85.0};
        this.alternateDistance = new Object[]{"", 0.0, 0.0, 0.0, 2.4, 2.4, 2.4, 4.7, 4.7, 4.7};
        this.alternateBlur = new Object[]{"", 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};
        this.dialog = dialog;
        this.alternateMode = alternateMode;
        setup();
    }

    private void setup() {
        createControls();
        initDefaults();
        initBindings();
    }

    private void createControls() {
        final int iconSize;
        final ImageIcon icon;
        final MenuData noneReflectionMenuData;
        Object[] menuItems;
        final MenuGroup group;
        final MenuData alternate_noneReflectionMenuData;
        this.setLayout(null);
        final FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        final int left = LayoutMetrics.hGap;
        int y = LayoutMetrics.vGap;
        final ELabel label = new ELabel("映像");
        label.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
        label.added(this, left, y);
        y += LayoutMetrics.labelHeight + LayoutMetrics.vGap * 2;
        final int width = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "距离(D):", "虚化(B):"}, fontMetrics, 0) + LayoutMetrics.hGap * 5;
        final int presetTextWidth = fontMetrics.stringWidth("预设(P):");
        this.presetLabel = new MnemonicLabel("预设(P):");
        this.presetLabel.setDisplayedMnemonic('P');
        this.presetLabel.added(this, left, y);
        iconSize = LayoutMetrics.iconSize;
        if (this.alternateMode) {
            icon = SwingUtils.scaleIcon(ImageLoader.getIcon(5837), iconSize, iconSize);
        } else {
            icon = SwingUtils.scaleIcon(ImageLoader.getIcon(5888), iconSize, iconSize);
        }
        (this.presetButton = new TaskPaneMenu(icon, 0, 0, 1073741824)).setToolTipText("映像");
        this.dialog.addFocusListener((FocusListener) this.presetButton);
        this.presetButton.putClientProperty("help", "映像");
        EBeanUtilities.added(this.presetButton, this, presetTextWidth + 3 * LayoutMetrics.hGap + 2 * LayoutMetrics.hGap, y, ComboSizes.comboGap, ComboSizes.comboItemHeight);
        this.presetLabel.setLabelFor(this.presetButton);
        menuItems = new Object[this.noReflectionNames.length + 2];
        menuItems[1] = 1;
        for (int i = 2, count = menuItems.length; i < count; ++i) {
            menuItems[i] = new Object[]{this.alternateMode ? ImageLoader.getIcon(5811) : ImageLoader.getIcon(5879), this.noReflectionNames[i - 2]};
        }
        noneReflectionMenuData = MenuData.create(-1, -1, 32768, null, 0, 0, menuItems);
        noneReflectionMenuData.modify(0, 30, '\u0001');
        this.variantAction = new EAction();
        noneReflectionMenuData.modify(1, this.variantAction, '\0');
        noneReflectionMenuData.modify(5, 11565, '\u0001');
        group = new MenuGroup("无映像", noneReflectionMenuData, this);
        this.presetButton.add(group);
        menuItems = new Object[this.reflectionNames.length + 2];
        menuItems[1] = 3;
        for (int j = 2, count = menuItems.length; j < count; ++j) {
            menuItems[j] = new Object[]{this.alternateMode ? ImageLoader.getIcon(5835 + j) : ImageLoader.getIcon(5878 + j), this.reflectionNames[j - 2]};
        }
        alternate_noneReflectionMenuData = MenuData.create(-1, -1, 32768, null, 256, 0, menuItems);
        alternate_noneReflectionMenuData.modify(0, 30, '\u0001');
        alternate_noneReflectionMenuData.modify(1, this.variantAction, '\0');
        noneReflectionMenuData.modify(5, 11565, '\u0001');
        final MenuGroup menuGroup = new MenuGroup("映像变体", alternate_noneReflectionMenuData, this);
        this.presetButton.add(menuGroup);
        y += ComboSizes.comboItemHeight + LayoutMetrics.vGap * 2;
        (this.transparencyLabel = new MnemonicLabel("透明度(T)")).setDisplayedMnemonic('T');
        EBeanUtilities.added(this.transparencyLabel, this, left, y, width, LayoutMetrics.labelHeight);
        this.transparencyScroll = new JScrollBar(0, 0, 1, 0, 101);
        this.transparencyScroll.setUI(new ScrollBarUI2());
        this.transparencyScroll.setBlockIncrement(10);
        this.transparencyScroll.addAdjustmentListener(this);
        EBeanUtilities.added(this.transparencyScroll, this, width, y, ComboSizes.comboRadius, this.transparencyScroll.getPreferredSize().height);
        final int spinnerX = width + ComboSizes.comboRadius + LayoutMetrics.hGap * 2;
        this.transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, "%", this);
        this.transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.transparencySpinner.enableCheck();
        this.transparencySpinner.enableBlank();
        this.transparencySpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.transparencyLabel.setLabelFor(this.transparencySpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        (this.sizeLabel = new MnemonicLabel("大小(S):")).setDisplayedMnemonic('S');
        EBeanUtilities.added(this.sizeLabel, this, left, y, width, LayoutMetrics.labelHeight);
        this.sizeScroll = new JScrollBar(0, 0, 1, 0, 101);
        this.sizeScroll.setUI(new ScrollBarUI2());
        this.sizeScroll.setBlockIncrement(10);
        this.sizeScroll.addAdjustmentListener(this);
        EBeanUtilities.added(this.sizeScroll, this, width, y, ComboSizes.comboRadius, this.sizeScroll.getPreferredSize().height);
        this.sizeSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, "%", this);
        this.sizeSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.sizeSpinner.enableCheck();
        this.sizeSpinner.enableBlank();
        this.sizeSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.sizeLabel.setLabelFor(this.sizeSpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        (this.distanceLabel = new MnemonicLabel("距离(D):")).setDisplayedMnemonic('D');
        EBeanUtilities.added(this.distanceLabel, this, left, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.distanceScroll = new JScrollBar(0, 0, 1, 0, 101);
        this.distanceScroll.setUI(new ScrollBarUI2());
        this.distanceScroll.setBlockIncrement(10);
        this.distanceScroll.addAdjustmentListener(this);
        EBeanUtilities.added(this.distanceScroll, this, width, y, ComboSizes.comboRadius, this.sizeScroll.getPreferredSize().height);
        this.distanceSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, " 磅", this);
        this.distanceSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.distanceSpinner.enableCheck();
        this.distanceSpinner.enableBlank();
        this.distanceSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.distanceLabel.setLabelFor(this.distanceSpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        (this.blurLabel = new MnemonicLabel("虚化(B):")).setDisplayedMnemonic('B');
        EBeanUtilities.added(this.blurLabel, this, left, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.blurScroll = new JScrollBar(0, 0, 1, 0, 101);
        this.blurScroll.setUI(new ScrollBarUI2());
        this.blurScroll.setBlockIncrement(10);
        this.blurScroll.addAdjustmentListener(this);
        EBeanUtilities.added(this.blurScroll, this, width, y, ComboSizes.comboRadius, this.blurScroll.getPreferredSize().height);
        this.blurSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, " 磅", this);
        this.blurSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.blurSpinner.enableCheck();
        this.blurSpinner.enableBlank();
        this.blurSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.blurLabel.setLabelFor(this.blurSpinner);
        this.transparencySpinner.getEditor().addFocusListener(this);
        this.sizeSpinner.getEditor().addFocusListener(this);
        this.distanceSpinner.getEditor().addFocusListener(this);
        this.blurSpinner.getEditor().addFocusListener(this);
        this.transparencySpinner.addDocumentListener();
        this.sizeSpinner.addDocumentListener();
        this.distanceSpinner.addDocumentListener();
        this.blurSpinner.addDocumentListener();
        this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
    }

    private void initDefaults() {
    }

    private void initBindings() {
    }

    @Override
    public void stateChanged(final ChangeEvent changeEvent) {
        final Object source = changeEvent.getSource();
        if (source == this.transparencySpinner) {
            this.syncTransparency();
        } else if (source == this.sizeSpinner) {
            this.syncSize();
        } else if (source == this.distanceSpinner) {
            this.syncDistance();
        } else if (source == this.blurSpinner) {
            this.syncBlur();
        }
        this.updateVariantSelection((source instanceof ESpinner) ? ((ESpinner) source) : null);
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (this.variantAction.getSelectedIndex() > 200) {
            final Object source = e.getSource();
            if (source == this.transparencySpinner.getEditor()) {
                this.setIfBlank(this.transparencySpinner, 55.0f);
                this.syncTransparency();
            }
            if (source == this.sizeSpinner.getEditor()) {
                this.setIfBlank(this.sizeSpinner, 65.0f);
                this.syncSize();
            }
            if (source != this.distanceSpinner.getEditor()) {
                this.setIfBlank(this.distanceSpinner, 4.0f);
                this.syncDistance();
            }
            if (source != this.blurSpinner.getEditor()) {
                this.setIfBlank(this.blurSpinner, 0.0f);
                this.syncBlur();
            }
        }
    }

    private void syncTransparency() {
        final int transparencySpinnerValue = (int) this.transparencySpinner.getValue();
        this.transparencyScroll.removeAdjustmentListener(this);
        this.transparencyScroll.setValue(transparencySpinnerValue);
        this.transparencyScroll.addAdjustmentListener(this);
    }

    private void syncSize() {
        final int sizeSpinnerValue = (int) this.sizeSpinner.getValue();
        this.sizeScroll.removeAdjustmentListener(this);
        this.sizeScroll.setValue(sizeSpinnerValue);
        this.sizeScroll.addAdjustmentListener(this);
    }

    private void syncDistance() {
        final int distanceSpinnerValue = (int) this.distanceSpinner.getValue();
        this.distanceScroll.removeAdjustmentListener(this);
        this.distanceScroll.setValue(distanceSpinnerValue);
        this.distanceScroll.addAdjustmentListener(this);
    }

    private void syncBlur() {
        final int blurSpinnerValue = (int) this.blurSpinner.getValue();
        this.blurScroll.removeAdjustmentListener(this);
        this.blurScroll.setValue(blurSpinnerValue);
        this.blurScroll.addAdjustmentListener(this);
    }

    @Override
    public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
        final Object source = adjustmentEvent.getSource();
        if (source == this.transparencyScroll) {
            final int value = this.transparencyScroll.getValue();
            if (value == 0 && this.transparencySpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.setIfBlank(this.transparencySpinner, value);
            this.transparencySpinner.setValue(value);
        } else if (source == this.sizeScroll) {
            final int value = this.sizeScroll.getValue();
            if (value == 0 && this.sizeSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.setIfBlank(this.sizeSpinner, value);
            this.sizeSpinner.setValue(value);
        } else if (source == this.distanceScroll) {
            final int value = this.distanceScroll.getValue();
            if (value == 0 && this.distanceSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.setIfBlank(this.distanceSpinner, value);
            this.distanceSpinner.setValue(value);
        } else if (source == this.blurScroll) {
            final int value = this.blurScroll.getValue();
            if (value == 0 && this.blurSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.setIfBlank(this.blurSpinner, value);
            this.blurSpinner.setValue(value);
        }
        this.updateVariantSelection(null);
    }

    private void applyDefaults(final ESpinner eSpinner) {
        if (this.selectedVariant <= 0) {
            this.selectedVariant = 1;
        }
        if (eSpinner == null) {
            this.setIfBlank(this.transparencySpinner, 55.0f);
            this.setIfBlank(this.sizeSpinner, 65.0f);
            this.setIfBlank(this.distanceSpinner, 4.0f);
            this.setIfBlank(this.blurSpinner, 0.0f);
        } else {
            if (eSpinner != this.transparencySpinner) {
                this.setIfBlank(this.transparencySpinner, 55.0f);
            }
            if (eSpinner != this.sizeSpinner) {
                this.setIfBlank(this.sizeSpinner, 65.0f);
            }
            if (eSpinner != this.distanceSpinner) {
                this.setIfBlank(this.distanceSpinner, 4.0f);
            }
            if (eSpinner != this.blurSpinner) {
                this.setIfBlank(this.blurSpinner, 0.0f);
            }
        }
        this.syncTransparency();
        this.syncSize();
        this.syncDistance();
        this.syncBlur();
    }

    private void setIfBlank(final ESpinner eSpinner, final float value) {
        if (eSpinner.isEnabled() && eSpinner.getEditorValue().trim().length() == 0) {
            eSpinner.setValue(value);
        }
    }

    private void updateVariantSelection(final ESpinner eSpinner) {
        final int transparency = (int) this.transparencySpinner.getValue();
        final double size = this.sizeSpinner.getValue();
        final double distance = this.distanceSpinner.getValue();
        final double blur = this.blurSpinner.getValue();
        this.applyDefaults(eSpinner);
        if (this.alternateMode) {
            if (transparency == 48 && size == 35.0 && distance == 0.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(1);
            } else if (transparency == 50 && size == 55.0 && distance == 0.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(2);
            } else if (transparency == 50 && size == 90.0 && distance == 0.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(3);
            } else if (transparency == 50 && size == 38.5 && distance == 4.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(4);
            } else if (transparency == 50 && size == 55.5 && distance == 4.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(5);
            } else if (transparency == 50 && size == 90.0 && distance == 4.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(6);
            } else if (transparency == 50 && size == 40.0 && distance == 8.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(7);
            } else if (transparency == 50 && size == 55.5 && distance == 8.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(8);
            } else if (transparency == 50 && size == 92.0 && distance == 8.0 && blur == 0.5) {
                this.variantAction.setSelectedIndex(9);
            } else {
                this.variantAction.setSelectedIndex(-1);
            }
        } else if (transparency == 100 && size == 0.0 && distance == 0.0 && blur == 0.0) {
            this.variantAction.setSelectedIndex(0);
        } else if (transparency == 45 && size == 45.5 && distance == 0.0 && blur == 0.5) {
            this.variantAction.setSelectedIndex(1);
        } else if (transparency == 40 && size == 58.0 && distance == 0.0 && blur == 0.5) {
            this.variantAction.setSelectedIndex(2);
        } else if (transparency == 45 && size == 85.0 && distance == 0.0 && blur == 0.5) {
            this.variantAction.setSelectedIndex(3);
        } else if (transparency == 50 && size == 50.0 && distance == 2.4 && blur == 0.5) {
            this.variantAction.setSelectedIndex(4);
        } else if (transparency == 40 && size == 60.0 && distance == 2.4 && blur == 0.5) {
            this.variantAction.setSelectedIndex(5);
        } else if (transparency == 45 && size == 85.0 && distance == 2.4 && blur == 0.5) {
            this.variantAction.setSelectedIndex(6);
        } else if (transparency == 50 && size == 50.0 && distance == 4.7 && blur == 0.5) {
            this.variantAction.setSelectedIndex(7);
        } else if (transparency == 40 && size == 60.0 && distance == 4.7 && blur == 0.5) {
            this.variantAction.setSelectedIndex(8);
        } else if (transparency == 45 && size == 85.0 && distance == 4.7 && blur == 0.5) {
            this.variantAction.setSelectedIndex(9);
        } else {
            this.variantAction.setSelectedIndex(-1);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        if (source instanceof EMenuItem) {
            final int order = ((EMenuItem) source).order;
            this.variantAction.setSelectedIndex(order);
            this.variantAction.setProperty(2, order, true);
            this.selectedVariant = order;
            if (this.alternateMode) {
                this.transparencySpinner.setValue(this.presetTransparency[order]);
                this.sizeSpinner.setValue(this.presetSize[order]);
                this.distanceSpinner.setValue(this.presetDistance[order]);
                this.blurSpinner.setValue(this.presetBlur[order]);
            } else {
                this.transparencySpinner.setValue(this.alternateTransparency[order]);
                this.sizeSpinner.setValue(this.alternateSize[order]);
                this.distanceSpinner.setValue(this.alternateDistance[order]);
                this.blurSpinner.setValue(this.alternateBlur[order]);
            }
            this.syncTransparency();
            this.syncSize();
            this.syncDistance();
            this.syncBlur();
        }
    }

    protected void releaseResources() {
        if (this.presetButton != null) {
            if (this.dialog != null) {
                this.dialog.removeFocusListener(this.presetButton);
            }
            this.presetButton.removeAll();
        }
        this.dialog = null;
        this.presetButton = null;
        this.presetLabel = null;
        this.transparencyLabel = null;
        this.sizeLabel = null;
        this.distanceLabel = null;
        this.blurLabel = null;
        if (this.transparencyScroll != null) {
            this.transparencyScroll.removeAdjustmentListener(this);
        }
        if (this.sizeScroll != null) {
            this.sizeScroll.removeAdjustmentListener(this);
        }
        if (this.distanceScroll != null) {
            this.distanceScroll.removeAdjustmentListener(this);
        }
        if (this.blurScroll != null) {
            this.blurScroll.removeAdjustmentListener(this);
        }
        if (this.transparencySlider != null) {
            this.transparencySlider.removeChangeListener(this);
        }
        if (this.sizeSlider != null) {
            this.sizeSlider.removeChangeListener(this);
        }
        if (this.distanceSlider != null) {
            this.distanceSlider.removeChangeListener(this);
        }
        if (this.blurSlider != null) {
            this.blurSlider.removeChangeListener(this);
        }
        this.transparencyScroll = null;
        this.sizeScroll = null;
        this.distanceScroll = null;
        this.blurScroll = null;
        if (this.sizeSpinner != null) {
            this.sizeSpinner.removeChangeListener(this);
            this.sizeSpinner.clearReference();
            this.sizeSpinner = null;
        }
        if (this.transparencySpinner != null) {
            this.transparencySpinner.removeChangeListener(this);
            this.transparencySpinner.clearReference();
            this.transparencySpinner = null;
        }
        if (this.distanceSpinner != null) {
            this.distanceSpinner.removeChangeListener(this);
            this.distanceSpinner.clearReference();
            this.distanceSpinner = null;
        }
        if (this.blurSpinner != null) {
            this.blurSpinner.removeChangeListener(this);
            this.blurSpinner.clearReference();
            this.blurSpinner = null;
        }
    }

    protected boolean isModified() {
        return this.savedVariant != this.variantAction.getSelectedIndex() || this.savedTransparency != (int) this.transparencySpinner.getValue() || this.savedSize != (float) this.sizeSpinner.getValue() || this.savedDistance != (float) this.distanceSpinner.getValue() || this.savedBlur != (float) this.blurSpinner.getValue();
    }

    public float[] getReflectionParams() {
        final int selectedVariant = this.selectedVariant;
        int mode;
        if (selectedVariant == 0) {
            mode = 0;
        } else if (this.selectedVariant >= 0 && this.selectedVariant <= 9) {
            mode = 1;
        } else {
            mode = -1;
        }
        if (mode == -1) {
            return null;
        }
        return new float[]{mode, this.getSpinnerValue(this.transparencySpinner), this.getSpinnerValue(this.sizeSpinner), this.getSpinnerValue(this.distanceSpinner), this.getSpinnerValue(this.blurSpinner)};
    }

    public void loadParams() {
        final float[] reflectSettings = ((ShapeToolbarState) ((ShapeStyleDialog) this.dialog).getApp().getSelectionState().objectInfo).getReflectSettings();
        final int selectedIndex = (int) reflectSettings[0];
        if (selectedIndex >= 0 && selectedIndex <= 9) {
            this.variantAction.setSelectedIndex(selectedIndex);
            this.selectedVariant = selectedIndex;
        } else {
            this.variantAction.setSelectedIndex(-1);
            this.selectedVariant = -1;
        }
        if (selectedIndex == 0) {
            this.transparencySpinner.getEditor().setText("");
            this.sizeSpinner.getEditor().setText("");
            this.distanceSpinner.getEditor().setText("");
            this.blurSpinner.getEditor().setText("");
        } else {
            // A NaN entry marks a value that is not set
            if (reflectSettings[1] == reflectSettings[1] && reflectSettings[1] >= 0.0f) {
                this.transparencySpinner.setValue(reflectSettings[1]);
                this.savedTransparency = (int) reflectSettings[1];
            } else {
                this.transparencySpinner.getEditor().setText("");
            }
            if (reflectSettings[2] == reflectSettings[2]) {
                this.sizeSpinner.setValue(reflectSettings[2]);
                this.savedSize = reflectSettings[2];
            } else {
                this.sizeSpinner.getEditor().setText("");
            }
            if (reflectSettings[3] == reflectSettings[3]) {
                this.distanceSpinner.setValue(reflectSettings[3]);
                this.savedDistance = reflectSettings[3];
            } else {
                this.distanceSpinner.getEditor().setText("");
            }
            if (reflectSettings[4] == reflectSettings[4]) {
                this.blurSpinner.setValue(reflectSettings[4]);
                this.savedBlur = reflectSettings[4];
            } else {
                this.blurSpinner.getEditor().setText("");
            }
            this.syncTransparency();
            this.syncSize();
            this.syncBlur();
            this.syncDistance();
        }
    }

    // A blank editor is reported as NaN
    private float getSpinnerValue(final ESpinner eSpinner) {
        if (eSpinner.getEditorValue().trim().length() == 0) {
            return Float.NaN;
        }
        return (float) eSpinner.getValue();
    }

    protected void loadSettings(final StyleAttributes styleAttributes) {
        this.variantAction.setSelectedIndex(IconStyles.findShadowStyleIndex(styleAttributes));
        if (IconStyles.findShadowStyleIndex(styleAttributes) == 0) {
            this.transparencySpinner.getEditor().setText("");
            this.sizeSpinner.getEditor().setText("");
            this.distanceSpinner.getEditor().setText("");
            this.blurSpinner.getEditor().setText("");
        } else {
            if (styleAttributes.getCount() >= 0) {
                this.transparencySpinner.setValue(styleAttributes.getCount());
            } else {
                this.transparencySpinner.getEditor().setText("");
            }
            if (styleAttributes.getDistance() >= 0.0f) {
                this.sizeSpinner.setValue(styleAttributes.getDistance());
            } else {
                this.sizeSpinner.getEditor().setText("");
            }
            if (styleAttributes.getSpeed() >= 0.0f) {
                this.distanceSpinner.setValue(styleAttributes.getSpeed());
            } else {
                this.distanceSpinner.getEditor().setText("");
            }
            if (styleAttributes.getDensity() >= 0.0f) {
                this.blurSpinner.setValue(styleAttributes.getDensity());
            } else {
                this.blurSpinner.getEditor().setText("");
            }
        }
        this.syncTransparency();
        this.syncSize();
        this.syncBlur();
        this.syncDistance();
    }

    protected void saveSettings(final StyleAttributes styleAttributes) {
        styleAttributes.setWeight(this.variantAction.getSelectedIndex());
        styleAttributes.setCount((int) this.transparencySpinner.getValue());
        styleAttributes.setDistance((float) this.sizeSpinner.getValue());
        styleAttributes.setSpeed((float) this.distanceSpinner.getValue());
        styleAttributes.setDensity((float) this.blurSpinner.getValue());
    }
}
