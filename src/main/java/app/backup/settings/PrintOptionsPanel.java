/*
 * Builds a print options panel whose active controls depend on the type passed in: type 1 enables
 * the general document print options and the hidden-text choice, type 2 enables the default print
 * settings for slides, and both show the duplex front and back choices. initComponents first calls
 * loadSettings, which reads current values from the application options and from a PrintSettings
 * fetched through a PrintController. It then places every control at absolute coordinates and
 * calls updateEnabled. User events go through selected and actionPerformed, which only adjust
 * controls. Later, applySettings compares each control with the loaded value and writes back, and
 * records while recording, only what changed.
 */
package app.backup.settings;
import ui.LayoutMetrics;
import ui.UiMetrics;
import ui.dialog.DialogMetrics2;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import app.barcode.ShapeLayoutUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.macro.support.tracking.DocumentTracker;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.file.print.PrintPanel;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import app.slides.print.ColorPalette;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class PrintOptionsPanel extends EPanel implements EButtonGroupListener, ActionListener {
    /**
     * Entry order matters to the frame logic: indices 1 to 3 are the handout layouts, for which
     * the frame box is ticked by default, and index 5 is the outline view, for which the frame box
     * is disabled and unticked.
     */
    static final String[] slideContentNames = new String[]{"幻灯片", "讲义(每页 2 张幻灯片)", "讲义(每页 3 张幻灯片)", "讲义(每页 6 张幻灯片)", "备注页", "大纲视图"};
    static final String[] colorNames;
    /**
     * Set only at the end of initComponents; clearReference checks it before removing listeners,
     * because the controls are still null until then.
     */
    boolean initialized;
    PrintSettings printConfig;
    private ETitle printTitle;
    private ETitle defaultTitle;
    private ETitle duplexTitle;
    private ELabel coverLabel;
    private ELabel backLabel;
    private ECheckBox frontCheck;
    private ECheckBox backCheck;
    private ECheckBox updateAreaCheck;
    private ECheckBox reverseOrderCheck;
    private ECheckBox docPropsCheck;
    private ELabel hiddenTextLabel;
    private EComboBox hiddenTextBox;
    private ECheckBox backgroundCheck;
    private ERadioButton recentSettingsRadio;
    private ERadioButton customSettingsRadio;
    private EButtonGroup settingsGroup;
    private EComboBox slideContentBox;
    private EComboBox colorModeBox;
    private ECheckBox fitPaperCheck;
    private ECheckBox slideFrameCheck;
    private ECheckBox hideSlidesCheck;
    private ImageIcon frontIconOff;
    private ImageIcon frontIconOn;
    private ImageIcon backIconOff;
    private ImageIcon backIconOn;
    /**
     * The fields from frontSide down to hideSlides hold the values as loaded, and applySettings
     * compares each control against them so that only changed settings are written and recorded.
     */
    private boolean frontSide;
    private boolean backSide;
    private boolean updateArea;
    private boolean reverseOrder;
    private boolean docProperties;
    private boolean backgroundImage;
    private boolean useRecent;
    private byte slideContentIndex;
    private byte colorModeIndex;
    private boolean fitToPaper;
    private boolean slideFrame;
    private boolean hideSlides;
    private EDialog dialog;
    private String[] hiddenTextOptions;
    /**
     * 0, 1 or 2, matching the order of hiddenTextOptions and the index of hiddenTextBox.
     */
    private int hiddenTextMode;
    /**
     * 1 selects the document print options and 2 selects the slide defaults; any other value
     * leaves only the duplex controls active.
     */
    private int type;
    PrintController printSetting;
    private AppContext2 app;

    // whether the slide frame choice has been applied once and is remembered from then on
    private static boolean frameRemembered;
    /**
     * Last frame state the user clicked, shared by every instance so later panels can restore it.
     */
    private static boolean frameChecked;
    /**
     * Per instance: whether the user clicked the frame box in this panel, which stops the content
     * choice from overriding it.
     */
    private boolean frameTouched;

    static {
        colorNames = ColorPalette.colorModeNames;
    }

    /**
     * Only stores its arguments; controls are created later in initComponents. backSide is always
     * overwritten by loadSettings, but useRecent keeps its default of true unless type is 2.
     */
    public PrintOptionsPanel(AppContext2 app, EDialog dialog, int type) {
        super();
        this.backSide = true;
        this.useRecent = true;
        this.hiddenTextOptions = new String[]{"不打印隐藏文字", "打印隐藏文字", "套打隐藏文字"};
        this.dialog = dialog;
        this.type = type;
        this.app = app;
    }

    protected void initComponents() {
        // With a null layout each control is placed by added at explicit coordinates, and top
        // accumulates the vertical position row by row.
        this.setLayout(null);
        // Must run before any control is built, because each control takes its initial state from
        // the fields loadSettings fills.
        this.loadSettings();
        this.frontIconOff = ImageLoader.getCachedIcon(2529, false);
        this.backIconOff = ImageLoader.getCachedIcon(2531, false);
        this.frontIconOn = ImageLoader.getCachedIcon(2530, false);
        this.backIconOn = ImageLoader.getCachedIcon(2532, false);
        int left = LayoutMetrics.indent * 2;
        int titleWidth = DialogMetrics2.contentWidth - LayoutMetrics.indent;
        FontMetrics metrics = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT));
        // Splits the rows into two columns; for example indent 10 and contentWidth 400 give left
        // 20, titleWidth 390 and rightColumn 20 + 195 = 215.
        int rightColumn = left + titleWidth / 2;
        int top = 0;
        this.printTitle = new ETitle("打印选项", titleWidth);
        this.printTitle.added(this, LayoutMetrics.indent, top);
        top += LayoutMetrics.titleStep;
        this.updateAreaCheck = new ECheckBox("更新域(U)", this.updateArea, 'U', this.dialog);
        this.updateAreaCheck.added(this, left, top);
        this.reverseOrderCheck = new ECheckBox("逆页序打印(V)", this.reverseOrder, 'V', this.dialog);
        this.reverseOrderCheck.added(this, rightColumn, top);
        top += LayoutMetrics.checkStep;
        this.docPropsCheck = new ECheckBox("文档属性(T)", this.docProperties, 'T', this.dialog);
        this.docPropsCheck.added(this, left, top);
        this.hiddenTextLabel = new ELabel("隐藏文字(I)", 'I');
        this.hiddenTextLabel.added(this, rightColumn, top);
        // Sized to the widest of the three hidden-text entries plus two comboSize units for the
        // arrow and padding.
        int hiddenBoxWidth = Math.max(metrics.stringWidth("不打印隐藏文字"), Math.max(metrics.stringWidth("打印隐藏文字"), metrics.stringWidth("套打隐藏文字"))) + LayoutMetrics.comboSize * 2;
        this.hiddenTextBox = new EComboBox(this.hiddenTextOptions, hiddenBoxWidth);
        this.hiddenTextBox.setSelectedIndex(this.hiddenTextMode);
        // The box sits one row below its label, but top advances only one step, so the background
        // check on the left shares the box's row.
        this.hiddenTextBox.added(this, rightColumn, top + LayoutMetrics.checkStep);
        top += LayoutMetrics.checkStep;
        this.backgroundCheck = new ECheckBox("背景色和图像(K)", this.backgroundImage, 'K', this.dialog);
        this.backgroundCheck.added(this, left, top);
        top += LayoutMetrics.checkStep + LayoutMetrics.gap;
        this.defaultTitle = new ETitle("文档默认打印设置", titleWidth);
        this.defaultTitle.added(this, LayoutMetrics.indent, top);
        top += LayoutMetrics.titleStep;
        // The initial selection here is replaced by updateEnabled, which selects from useRecent
        // through the group.
        this.recentSettingsRadio = new ERadioButton("使用最近用过的打印设置(R)", true, 'R');
        this.recentSettingsRadio.added(this, left, top);
        top += LayoutMetrics.radioStep;
        this.customSettingsRadio = new ERadioButton("使用下列打印设置(P):", false, 'P');
        this.customSettingsRadio.added(this, left, top);
        this.settingsGroup = new EButtonGroup(new ERadioButton[]{this.recentSettingsRadio, this.customSettingsRadio}, this.dialog, this);
        // Labels share one width so both combo boxes line up after the wider of the two labels.
        int labelWidth = Math.max(metrics.stringWidth("打印内容(W):"), metrics.stringWidth("颜色/灰度(G):")) + LayoutMetrics.indent;
        int boxLeft = 3 * LayoutMetrics.indent;
        top += LayoutMetrics.radioStep;
        // Measured on the three handout entries and never narrower than comboWidth.
        int boxWidth = Math.max(Math.max(metrics.stringWidth("讲义(每页 2 张幻灯片)"), Math.max(metrics.stringWidth("讲义(每页 3 张幻灯片)"), metrics.stringWidth("讲义(每页 6 张幻灯片)"))) + LayoutMetrics.comboSize * 2, UiMetrics.Dialogs.DialogMetrics2.comboWidth);
        this.slideContentBox = new EComboBox(slideContentNames, boxWidth);
        this.slideContentBox.added(this, boxLeft, top, new ELabel("打印内容(W):", 'W'), labelWidth, this.dialog);
        top += LayoutMetrics.comboSize + LayoutMetrics.gap;
        this.colorModeBox = new EComboBox(colorNames, boxWidth);
        this.colorModeBox.added(this, boxLeft, top, new ELabel("颜色/灰度(G):", 'G'), labelWidth, this.dialog);
        top += LayoutMetrics.comboSize + LayoutMetrics.gap;
        this.fitPaperCheck = new ECheckBox("根据纸张调整大小(F)", this.fitToPaper, 'F', this.dialog);
        this.fitPaperCheck.added(this, boxLeft + labelWidth, top);
        top += LayoutMetrics.checkStep;
        this.slideFrameCheck = new ECheckBox("幻灯片加框(M)", this.slideFrame, 'M', this.dialog);
        this.slideFrameCheck.added(this, boxLeft + labelWidth, top);
        top += LayoutMetrics.checkStep;
        this.hideSlidesCheck = new ECheckBox("打印隐藏幻灯片(H)", this.hideSlides, 'H', this.dialog);
        this.hideSlidesCheck.added(this, boxLeft + labelWidth, top);
        top += LayoutMetrics.checkStep + LayoutMetrics.gap;
        this.duplexTitle = new ETitle("双面打印选项", titleWidth);
        this.duplexTitle.added(this, LayoutMetrics.indent, top);
        top += LayoutMetrics.titleStep + LayoutMetrics.gap;
        this.coverLabel = new ELabel();
        this.coverLabel.setIcon(this.frontIconOff);
        this.coverLabel.added(this, LayoutMetrics.indent * 2, top);
        this.frontCheck = new ECheckBox("纸张正面(S)", this.frontSide, 'S', this.dialog);
        // Each duplex check box starts right after the width of its icon label.
        this.frontCheck.added(this, this.coverLabel.getWidth() + LayoutMetrics.indent * 2, top);
        this.backLabel = new ELabel();
        this.backLabel.setIcon(this.backIconOff);
        this.backLabel.added(this, rightColumn, top);
        this.backCheck = new ECheckBox("纸张背面(A)", this.backSide, 'A', this.dialog);
        this.backCheck.added(this, this.backLabel.getWidth() + rightColumn, top);
        this.frontCheck.addActionListener(this);
        this.backCheck.addActionListener(this);
        // Selections are set before the listener is added, so loading the saved index does not run
        // the frame logic in actionPerformed; colorModeBox gets no listener at all.
        this.slideContentBox.setSelectedIndex(this.slideContentIndex);
        this.slideContentBox.addActionListener(this);
        this.slideFrameCheck.addActionListener(this);
        this.colorModeBox.setSelectedIndex(this.colorModeIndex);
        // Set before updateEnabled so clearReference can detach listeners even if later steps
        // fail.
        this.initialized = true;
        this.updateEnabled();
    }

    /**
     * Brings icons and enabled states in line with the loaded values; it only disables, so
     * controls for the other type stay greyed out.
     */
    private void updateEnabled() {
        this.coverLabel.setIcon(this.frontSide ? this.frontIconOn : this.frontIconOff);
        this.backLabel.setIcon(this.backSide ? this.backIconOn : this.backIconOff);
        // Type 1 options stay editable only for type 1.
        if(this.type != 1) {
            this.printTitle.setEnabled(false);
            this.updateAreaCheck.setEnabled(false);
            this.reverseOrderCheck.setEnabled(false);
            this.docPropsCheck.setEnabled(false);
            this.backgroundCheck.setEnabled(false);
        }

        if(this.type != 2) {
            this.defaultTitle.setEnabled(false);
            this.recentSettingsRadio.setEnabled(false);
            this.customSettingsRadio.setEnabled(false);
        }

        this.settingsGroup.setSelectIndex(this.useRecent ? 0 : 1);
        // The slide controls are editable only for type 2 with custom settings chosen.
        boolean enabled = this.type != 2 || this.useRecent ? false : true;
        this.slideContentBox.setEnabled(enabled);
        this.colorModeBox.setEnabled(enabled);
        this.fitPaperCheck.setEnabled(enabled);
        // The frame box is also disabled while the outline view is selected.
        this.slideFrameCheck.setEnabled(enabled && this.slideContentBox.getSelectedIndex() != 5);
        this.hideSlidesCheck.setEnabled(enabled);
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        boolean custom = index == 1 ? true : false;
        if(!custom) {
            this.slideContentBox.setSelectedIndex(0);
            this.colorModeBox.setSelectedIndex(0);
            this.fitPaperCheck.setSelected(custom);
            this.slideFrameCheck.setSelected(custom);
            this.hideSlidesCheck.setSelected(custom);
        }

        this.slideContentBox.setEnabled(custom);
        this.colorModeBox.setEnabled(custom);
        this.fitPaperCheck.setEnabled(custom);
        this.slideFrameCheck.setEnabled(custom);
        this.hideSlidesCheck.setEnabled(custom);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if(source == this.frontCheck) {
            // Swaps the front icon so it reflects the new tick state at once.
            this.coverLabel.setIcon(this.frontCheck.isSelected() ? this.frontIconOn : this.frontIconOff);
        }
        else if(source == this.backCheck) {
            this.backLabel.setIcon(this.backCheck.isSelected() ? this.backIconOn : this.backIconOff);
            // The back icon label is repainted explicitly after its icon changes.
            this.backLabel.repaint();
        }
        else if(source == this.slideContentBox) {
        	// Until the user has clicked the frame box, either in this panel or in an applied
        	// earlier panel, the frame follows the content: choosing index 2 ticks it, 0 or 4
        	// unticks it. Afterwards the remembered choice is restored, except the outline view
        	// always unticks it.
        	int contentIndex = this.slideContentBox.getSelectedIndex();
			this.slideFrameCheck.setEnabled(contentIndex != 5);
			if(!PrintOptionsPanel.frameRemembered && !this.frameTouched) {
				this.slideFrameCheck.setSelected(contentIndex == 1 || contentIndex == 2 || contentIndex == 3);
			}
			else {
				this.slideFrameCheck.setSelected(contentIndex != 5 && PrintOptionsPanel.frameChecked);
			}
        }
        else if(source == this.slideFrameCheck) {
        	// Keeps the user's choice for later content changes and for later panels.
        	PrintOptionsPanel.frameChecked = this.slideFrameCheck.isSelected();
			this.frameTouched = true;
        }
    }

    private void loadSettings() {
        // Builds the controller for this type and reads the settings object that applySettings
        // later fills and stores.
        this.printSetting = new PrintController(this.app, this.type);
        this.printConfig = this.printSetting.getSettingsFor(this.type);
        this.frontSide = this.app.getOptions().isDuplexFront();
        this.backSide = this.app.getOptions().isDuplexBack();
        if(this.type == 1) {
            this.updateArea = this.app.getOptions().isUpdateFields();
            this.reverseOrder = this.app.getOptions().isReversePrint();
            this.docProperties = this.app.getOptions().isPrintProperties();
            boolean printHidden = this.app.getOptions().isPrintHiddenText();
            // Mode 2 wins when the options' getActionListeners() reports true; otherwise the
            // print-hidden flag picks 1 or 0.
            if(this.app.getOptions().getActionListeners()) {
                this.hiddenTextMode = 2;
            }
            else {
                this.hiddenTextMode = printHidden ? 1 : 0;
            }

            this.backgroundImage = this.app.getOptions().isPrintBackground2();
            // Type 1 stops here and never reads the slide fields.
            return;
        }

        if(this.type != 2) {
            // Types other than 1 and 2 load only the duplex flags.
            return;
        }

        // The slide controls' states are read from these six settings, in the same pairing that
        // applySettings writes back.
        this.useRecent = this.printConfig.getUniformScaling();
        this.slideContentIndex = this.printConfig.getMediaType();
        this.colorModeIndex = this.printConfig.getPaperIndex();
        this.fitToPaper = this.printConfig.isBorderless();
        this.slideFrame = this.printConfig.getPrintHeader();
        this.hideSlides = this.printConfig.getPrintFooter();
    }

    protected void applySettings() {
        // Set on every apply, whatever else changed.
        this.printConfig.setCollateEnabled(true);
        AppContext2 context = this.app;
        // Read once so every change in this call is recorded, or none is.
        boolean recording = context.isRecording();
        boolean selected = this.frontCheck.isSelected();
        // Each setting follows the same pattern: write and record only when the control differs
        // from the loaded value.
        if(this.frontSide != selected) {
            this.app.getOptions().setDuplexFront(selected);
            if(recording) {
                DocumentTracker.recordPrintFront(selected);
            }
        }

        selected = this.backCheck.isSelected();
        if(this.backSide != selected) {
            this.app.getOptions().setDuplexBack(selected);
            if(recording) {
                DocumentTracker.recordPrintBack(selected);
            }
        }

        if(this.type == 1) {
            selected = this.updateAreaCheck.isSelected();
            if(this.updateArea != selected) {
                this.printConfig.setUpdateFields(this.app, selected);
                if(recording) {
                    DocumentTracker.recordUpdateFields(selected);
                }
            }

            selected = this.reverseOrderCheck.isSelected();
            if(this.reverseOrder != selected) {
                this.app.getOptions().setReversePrint(selected);
                if(recording) {
                    DocumentTracker.recordReversePrint(selected);
                }
            }

            selected = this.docPropsCheck.isSelected();
            if(this.docProperties != selected) {
                this.printConfig.setPrintProperties(this.app, selected);
                if(recording) {
                    DocumentTracker.recordDocProperties(selected);
                }

                // When hosted in an OptionsDialog that has a print panel, the new
                // document-properties state is passed to its setRangeMode.
                if(this.dialog instanceof OptionsDialog) {
                    PrintPanel printPanel = ((OptionsDialog)this.dialog).getPrintJob();
                    if(printPanel != null) {
                        printPanel.setRangeMode(selected);
                    }
                }
            }

            int hiddenIndex = this.hiddenTextBox.getSelectedIndex();
            // Index 0 gives no hidden text and no overprint, 1 gives hidden text only, and 2 gives
            // both.
            boolean printHidden = hiddenIndex == 0 ? false : true;
            boolean overprintHidden = hiddenIndex == 2 ? true : false;
            // The index is compared with the loaded mode, so switching between 1 and 2 also counts
            // as a change.
            if(this.hiddenTextMode != hiddenIndex) {
                this.app.getOptions().setPrintOverprint(overprintHidden);
                this.printConfig.setPrintHiddenText(this.app, printHidden);
                TextEditor editor = EditorHelper.getActiveEditor(this.app);
                if(editor != null) {
                    // text boxes are laid out again since hidden text may now take space
                    ISolidObject[] objects = ShapeObjectUtils.flattenGroupArray(ShapeLayoutUtil.getAllObjects(editor.getDocument()));
                    IShapeMediator mediator = editor.getShapeMediator();
                    if(objects != null && mediator != null) {
                        // Every flattened object gets its text box recalculated, because printing
                        // hidden text changes how much space text needs.
                        int index = 0;
                        while(index < objects.length) {
                            mediator.getView().recalcTextBox(objects[index], 0);
                            ++index;
                        }
                    }

                    // Runs even when there were no objects or no mediator, after any layout
                    // change.
                    SelectionUtil.notifyChanged(editor);
                }

                if(recording) {
                    DocumentTracker.recordPrintHidden(printHidden);
                    DocumentTracker.recordOverprintHidden(overprintHidden);
                }
            }

            selected = this.backgroundCheck.isSelected();
            if(this.backgroundImage != selected) {
                this.printConfig.setPrintBackgroundColors(this.app, selected);
                if(recording) {
                    DocumentTracker.recordPrintBackground(selected);
                }
            }
        }
        else if(this.type == 2) {
            // Radio 0 means recent settings, matching the order given to the group.
            boolean recent = this.settingsGroup.getSelectIndex() == 0;
            if(this.useRecent != recent) {
                this.printConfig.setUniformScaling(recent);
                // The two flags are always written as opposites.
                this.printConfig.setMultipleDocs(!recent);
            }

            // Custom values are written only in custom mode; in recent mode the stored values stay
            // as they were.
            if(!recent) {
                byte index = ((byte)this.slideContentBox.getSelectedIndex());
                // Both the displayed text and the index are stored for each combo box.
                this.printConfig.setPaperType(this.slideContentBox.getSelectedItem().toString());
                this.printConfig.setMediaType(index);
                index = ((byte)this.colorModeBox.getSelectedIndex());
                this.printConfig.setPaperName(this.colorModeBox.getSelectedItem().toString());
                this.printConfig.setPaperIndex(index);
                boolean checked = this.fitPaperCheck.isSelected();
                this.printConfig.setBorderless(checked);
                checked = this.slideFrameCheck.isSelected();
                // Once the user has clicked the frame box in an applied panel, this stays true for
                // every later panel in the process.
                PrintOptionsPanel.frameRemembered = PrintOptionsPanel.frameRemembered || this.frameTouched;
                this.printConfig.setPrintHeader(checked);
                boolean hidden = this.hideSlidesCheck.isSelected();
                this.printConfig.setPrintFooter(hidden);
            }

            // Stored for type 2 on every apply, even when nothing changed.
            this.printSetting.storeSettings(this.type, this.printConfig);
        }
    }

    @Override
    public void clearReference() {
        // Only listeners on the duplex check boxes and the radio group are removed here.
        if(this.initialized) {
            this.frontCheck.removeActionListener(this);
            this.backCheck.removeActionListener(this);
            this.settingsGroup.removeEButtonGroupListener(this);
        }

        // References are dropped so the closed dialog and its components can be garbage collected;
        // the panel must not be used after this.
        this.dialog = null;
        this.printTitle = null;
        this.defaultTitle = null;
        this.duplexTitle = null;
        this.frontIconOn = null;
        this.frontIconOff = null;
        this.backIconOn = null;
        this.backIconOff = null;
        this.frontCheck = null;
        this.backCheck = null;
        this.updateAreaCheck = null;
        this.reverseOrderCheck = null;
        this.docPropsCheck = null;
        this.hiddenTextLabel = null;
        this.hiddenTextBox = null;
        this.backgroundCheck = null;
        this.recentSettingsRadio = null;
        this.customSettingsRadio = null;
        this.settingsGroup = null;
        this.slideContentBox = null;
        this.colorModeBox = null;
        this.fitPaperCheck = null;
        this.slideFrameCheck = null;
        this.hideSlidesCheck = null;
        this.printConfig = null;
        this.printSetting = null;
    }
}
