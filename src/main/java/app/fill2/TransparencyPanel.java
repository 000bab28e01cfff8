/*
 * Provides a color picker plus a transparency slider and a percent spinner that mirror each other,
 * used inside the fill and line editors. Edits from any control go through stateChanged or
 * actionPerformed. In modes 0 and 1, when hasChanged detects a difference from the last effect
 * library or transparency, they refresh the selection's sheet state through EffectApplier. In mode
 * 2 they write the control values into the current StyleAttributes together with the parent's
 * arrow editor and apply them, unless suppressEvents or FillLinePanel.isUpdating is set. loadStyle
 * and setTransparency fill the controls from model values, detaching listeners while mirroring so
 * no write-back loop starts. releaseResources detaches every listener.
 */
package app.fill2;

import emo.ebeans.ETitle;

import app.chart.style.ColorPalette;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.props.ColorScheme;
import app.clipboard.SelectionEvent;
import app.align.ChartPreview;
import app.align.StyleAttributes;
import app.shape.edit.ShapeController;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.quaverio.format.FormatUtil;

import game.commonkit.AttrStyleApplier;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.system.AppContext2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import app.fill2.LayoutConstants;
import app.ui.toolbar.ComboSizes;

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

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 透明度设置面板
 */
public class TransparencyPanel extends EPanel
		implements ChangeListener, AdjustmentListener, ActionListener,ITaskPanel,KeyListener,MouseListener,FocusListener{

	/**
	 * Set only by the four-argument constructor; while it is null, both the refresh path and the
	 * style write-back path are skipped.
	 */
	private FillLinePanel parentPanel;

	/**
	 * When true, mode-2 edits are not written back to the style.
	 */
	private boolean suppressEvents;
	private ObjectTaskPane taskHost;
	private ISolidObject[] selectedObjects;
    private EPanel contentPanel;
    private AppContext2 appContext;
	protected AttrTable cellSheet;
    private ESpinner percentSpinner;
    private Slider transparencySlider;
    protected ChartPreview colorPicker;
    private ETitle titleLabel;
    /**
     * -1 means no effect is selected; any other value makes slider changes update the picker's
     * preview.
     */
    private int effectIndex = -1;
    /**透明度标签*/
    private MnemonicLabel transparencyLabel;
    /** 实际内容显示位置*/
    private int bottomY;
    /**上一次*/
    private int lastEffectLib,lastTransparency;
	/**
	 * Set from the picker only when the mode is not 2.
	 */
	private Color selectedColor;

	/**
	 * Without a parent panel, edits only move the controls and never reach the selection or the
	 * style.
	 */
	public TransparencyPanel(AppContext2 appContext, EPanel contentPanel, ObjectTaskPane taskHost)
	{
		this.appContext = appContext;
		this.contentPanel = contentPanel;
		this.taskHost = taskHost;
		this.initComponents();
	}
	public TransparencyPanel(AppContext2 appContext, EPanel contentPanel, ObjectTaskPane taskHost,FillLinePanel parentPanel)
	{
		this.appContext = appContext;
		this.contentPanel = contentPanel;
		this.taskHost = taskHost;
		this.parentPanel = parentPanel;
		this.initComponents();
	}

	//基本构建
	private void initComponents()
	{
        // Controls must exist before refreshSlider touches the slider.
        this.buildControls();
		this.refreshSlider();
		this.initState();
	}

	private void buildControls(){
        // Null layout, so every control is absolutely positioned: title at top, color row at
        // FIRST_ROW_Y, and transparency row TITLE_HEIGHT + ROW_SPACING below it.
        this.setLayout(null);
		FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
		int left = LayoutConstants.MARGIN;
		int rowY = LayoutConstants.FIRST_ROW_Y;
        this.titleLabel = new ETitle("", ComboSizes.comboTextWidth);
        this.titleLabel.added(this, 0, 0);
		MnemonicLabel colorLabel = new MnemonicLabel("颜色(C)");
		colorLabel.setDisplayedMnemonic('C');
		colorLabel.added(this,left, rowY);
        this.colorPicker = new ChartPreview(ComboSizes.comboGap, !ShapeUtil.isSlideViewActive());
        this.colorPicker.setFillMode(1,true,false);
        this.colorPicker.setToolTipText("颜色");
        colorLabel.setLabelFor(this.colorPicker);
        // The picker is right-aligned to comboTextWidth and raised SMALL_GAP above the label row.
        EBeanUtilities.added(this.colorPicker, this, ComboSizes.comboTextWidth - LayoutConstants.COLOR_BUTTON_WIDTH,rowY - LayoutConstants.SMALL_GAP, LayoutConstants.COLOR_BUTTON_WIDTH, LayoutConstants.COLOR_BUTTON_HEIGHT);
        this.colorPicker.addActionListener(this);
		rowY += (LayoutConstants.TITLE_HEIGHT + LayoutConstants.ROW_SPACING);
		this.transparencyLabel = new MnemonicLabel("透明度(T)");
        this.transparencyLabel.setDisplayedMnemonic('T');
        this.transparencyLabel.added(this, left, rowY);
		int labelWidth = metrics.stringWidth("透明度(T):");
		labelWidth = labelWidth + LayoutConstants.PADDING * 4;
		int minValue = 0;
        this.transparencySlider = new Slider(minValue, minValue, 100, minValue);
        this.transparencySlider.setPaintTicks(true);
        // The mouse listener exists only so that mouseReleased returns focus after a drag.
        this.transparencySlider.addChangeListener(this);
        this.transparencySlider.addMouseListener(this);
        this.transparencySlider.setUI(new SliderUI(this.transparencySlider));
        this.transparencySlider.setOpaque(false);
        // The slider starts SMALL_GAP to the right of the transparency label.
        EBeanUtilities.added(this.transparencySlider, this, (int) (this.transparencyLabel.getX() + this.transparencyLabel.getWidth()) + LayoutConstants.SMALL_GAP,
                rowY + LayoutConstants.SMALL_GAP, SizeConstants.sliderWidth, SizeConstants.sliderHeight);

		int spinnerOffset = labelWidth + ComboSizes.comboRadius + LayoutConstants.PADDING * 2;
        this.percentSpinner = new ESpinner(0.0D, 1.0D, ComboSizes.comboLabelGap, 0, "%", this);
        // The spinner is clamped to 0–100, and enableBlank lets the field be empty, which
        // getTransparency reports as NaN.
        this.percentSpinner.setLimit(0.0D, 100.0D, true, false, 0.0D);
        this.percentSpinner.enableCheck();
        this.percentSpinner.enableBlank();
        // The key listener commits on Enter and the focus listener commits on focus loss.
        this.percentSpinner.getEditor().addKeyListener(this);
        this.percentSpinner.addDocumentListener();
        this.percentSpinner.getEditor().addFocusListener(this);
        EBeanUtilities.added(this.percentSpinner, this, ComboSizes.comboTextWidth - SizeConstants.spinnerWidth, rowY - LayoutConstants.SMALL_GAP, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
		this.transparencyLabel.setLabelFor(this.percentSpinner);
        this.bottomY = this.percentSpinner.getY() + this.percentSpinner.getHeight();
        this.setSize(ComboSizes.comboDropWidth - LayoutConstants.PADDING - LayoutConstants.RIGHT_MARGIN, ComboSizes.comboPopupHeight);
	}

    /**
     * Width is clamped to MIN_WIDTH, and the controls are anchored at width - CONTROL_OFFSET. The
     * picker is placed first because the spinner's x uses the picker's width, which right-aligns
     * the spinner with the picker.
     */
    public void resizeTo(int width, int height) {
        width = Integer.max(width, SizeConstants.MIN_WIDTH);
        int controlX = width - SizeConstants.CONTROL_OFFSET;
        EBeanUtilities.setBounds(this.titleLabel, this, 0, 0, width - SizeConstants.TITLE_OFFSET, LayoutConstants.TITLE_HEIGHT);
        EBeanUtilities.setBounds(this.colorPicker, this, controlX, this.colorPicker.getY(), SizeConstants.COLOR_PICKER_WIDTH, SizeConstants.COLOR_PICKER_HEIGHT);
        EBeanUtilities.setBounds(this.percentSpinner, this, controlX + this.colorPicker.getWidth() - this.percentSpinner.getWidth(), this.percentSpinner.getY(),
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        // The slider fills the gap up to the spinner less SMALL_GAP, with a minimum of 1. For
        // example, spinner x 200, slider x 80 and gap 4 give 116.
        EBeanUtilities.setBounds(this.transparencySlider, this, this.transparencySlider.getX(), this.transparencySlider.getY(),
                Integer.max(this.percentSpinner.getX() - this.transparencySlider.getX() - LayoutConstants.SMALL_GAP, 1), SizeConstants.sliderHeight);
        this.setSize(width, height);
    }

	public int getBottomY()
	{
		return this.bottomY;
	}

	public void refreshSlider()
	{
        this.transparencySlider.updateUI();
	}

	private void initState()
	{

	}

	/**
	 * 滑块或微调框的数值变化时调用
	 */
	public void stateChanged(ChangeEvent changeEvent) {
        // The value-changing flag is raised before validation, and cleared again only on the error
        // path.
        UiState.setValueChanging(true);
		Object source = changeEvent.getSource();
		if (source == this.percentSpinner) {
			int errorType = this.percentSpinner.getErrorType();
			// On a spinner input error, the error is shown and flagged, and the method returns
			// without mirroring or writing anything.
			if (errorType != 0) {
                this.percentSpinner.showError(errorType);
                UiState.setValueChanging(false);
                UiState.setInputError(true);
				return;
			}
            // Each mirror call detaches this listener from the target control while setting it, so
            // the copy does not fire stateChanged again.
            this.syncSliderFromSpinner();
		} else if (source == transparencySlider) {
            this.syncSpinnerFromSlider();
		}

		//获取slidervalue
		int value = this.transparencySlider.getValue();
		if (this.effectIndex != -1) {
            this.colorPicker.setPreviewValue(value);
		}
		int mode = UiState.getAnchorX();

		// In modes 0 and 1 with no change from the baseline, control falls to the else branch,
		// which acts only in mode 2, so nothing happens.
		if ((mode == 0 || mode == 1) && this.parentPanel != null && this.parentPanel.selectionHelper != null&&hasChanged()) {
            this.refreshSheetState();
            this.lastTransparency = value;
		}else {
            StyleAttributes style = FormatUtil.getStyleAttributes(appContext);
            // Mode-2 write-back: this panel's values are saved, then the arrow editor's, then the
            // combined style is applied.
            if (style != null && parentPanel!=null && mode == 2 && !this.suppressEvents && !FillLinePanel.isUpdating()) {
                this.saveStyle(style);
                this.parentPanel.lineStylePanel.saveToModel(style);
                FormatUtil.applyStyleAttributes(appContext, style);
            }
		}
	}

    private void syncSliderFromSpinner() {
        // The spinner value is truncated to an int, e.g. 37.6 becomes 37.
        int value = (int) this.percentSpinner.getValue();
        this.transparencySlider.removeChangeListener(this);
        this.transparencySlider.setValue(value);
        this.transparencySlider.addChangeListener(this);
    }

    private void syncSpinnerFromSlider() {
        int value = this.transparencySlider.getValue();
        this.percentSpinner.removeChangeListener(this);
        this.percentSpinner.setValue(value);
        this.percentSpinner.addChangeListener(this);

    }

	public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
	}
	//销毁
	protected void releaseResources()
	{
		// Besides its own children, this also empties the content panel and the parent
		// FillLinePanel it was given.
		removeAll();

        if (this.contentPanel != null) {
            this.contentPanel.clearReference();
            this.contentPanel.removeAll();
            this.contentPanel = null;
        }

		this.selectedObjects = null;
		this.cellSheet = null;
        this.transparencyLabel = null;
        if (this.percentSpinner != null) {
            this.percentSpinner.removeChangeListener(this);
            this.percentSpinner.removeDocumentListener();
            this.percentSpinner.getEditor().removeKeyListener(this);
            this.percentSpinner.getEditor().removeFocusListener(this);
            this.percentSpinner.clearReference();
            this.percentSpinner = null;
        }
        if (this.transparencySlider != null) {
            this.transparencySlider.removeChangeListener(this);
            this.transparencySlider.removeMouseListener(this);
            this.transparencySlider = null;
        }
        if (this.colorPicker != null) {
            this.colorPicker.removeActionListener(this);
            this.colorPicker.clearReference();
            this.colorPicker = null;
        }
        if (this.parentPanel != null) {
            this.parentPanel.removeAll();
            this.parentPanel = null;
        }
        this.taskHost = null;
        this.appContext = null;
        this.titleLabel = null;
	}

    public JComponent getColorPicker() {
        return this.colorPicker;
    }

    public void updateColorData(ColorPalette palette, int[] indexes) {
        this.colorPicker.refreshScheme(palette, indexes);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Same routing as stateChanged, except that in mode 2 padding is set to 1 before saving.
        UiState.setValueChanging(true);
        int mode = UiState.getAnchorX();
        if (mode != 2&&actionEvent.getSource()==this.colorPicker) {
            this.setSelectedColor(this.colorPicker.getColor());
        }
        if ((mode == 0 || mode == 1) && parentPanel != null && this.parentPanel.selectionHelper != null&&hasChanged()) {
            this.refreshSheetState();
        } else {
            StyleAttributes style = FormatUtil.getStyleAttributes(appContext);
            if (style != null && parentPanel!=null &&mode == 2 && !this.suppressEvents && !FillLinePanel.isUpdating()) {
                style.setPadding(1);
                this.saveStyle(style);
                this.parentPanel.lineStylePanel.saveToModel(style);
                FormatUtil.applyStyleAttributes(appContext, style);
            }
        }
        // Focus goes back to the active text editor if there is one, otherwise to the shape
        // mediator.
        TextEditor editor = EditorHelper.getActiveEditor(appContext);
        if (editor != null) {
            editor.requestFocusInWindow();
        } else {
            this.appContext.getShapeMediator().restoreFocus();
        }
    }

    /**
     * Re-reads the selection and the attribute table from the active controller. It sets
     * EffectApplier's helper and objects before firing the state-change event and synchronizing
     * the controller.
     */
    private void refreshSheetState() {
        ShapeController controller = (ShapeController)this.appContext.getActiveController();
        this.selectedObjects = this.appContext.getShapeMediator().getSelectedObjects();
        this.cellSheet = controller.getActiveCellSheet().getContent().getAttrTable();
        EffectApplier.setViewFacade(this.parentPanel.selectionHelper);
        EffectApplier.setObjects(this.selectedObjects);
        controller.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(controller.getView(), this.selectedObjects, false, 147));
        controller.synchronizeState(this.selectedObjects);
    }

	public void setColorEnabled(boolean enabled)
	{
        this.colorPicker.setEnabled(enabled);
	}

	public int getEffectLib()
	{
        return this.colorPicker.getEffectLib();
	}

	public void selectEffect(int index)
	{
        this.selectEffectLib(index, false);
	}

	public void selectEffectLib(int index, boolean flag)
	{
        this.effectIndex = index;

        // The picker's document is set from cellSheet before the effect index is applied.
        this.colorPicker.setDocument(this.cellSheet,flag,false);
        // When the index is -1 or the attribute lookup is not valid, the picker's selection is
        // cleared first; in both branches the index is then applied and becomes the baseline.
        if (index == -1 || !DoorsUtil.isValid(AttrStyleApplier.findAttributeInRange(this.cellSheet, 268435479, index, -233))) {
            this.colorPicker.clearSelected();
            this.colorPicker.applyEffectIndex(index);
        } else {
            this.colorPicker.applyEffectIndex(index);
        }
        this.lastEffectLib = index;
	}

	public void setCellSheet(AttrTable cellSheet)
	{
		this.cellSheet = cellSheet;
		ColorPalette palette = this.colorPicker.getColorScheme();
        // The auto color is the palette mapping of index 1 for the picker's palette indexes, or
        // the window font color when there is no palette.
        this.colorPicker.setAutoColor(palette == null ? UIConstants.WINDOW_FONTCOLOR : palette.getMappedColor(this.colorPicker.getPaletteIndex(), 1));

	}

	public void setSelectedObjects(ISolidObject[] objects)
	{
		this.selectedObjects = objects;
	}

	protected boolean hasChanged() {
        // A different effect library counts as a change by itself. Otherwise the truncated spinner
        // value is compared, so baseline 30 against 30.4 gives false.
        return this.lastEffectLib != this.colorPicker.getEffectLib() ? true : this.lastTransparency != (int)this.percentSpinner.getValue();
    }

	protected void setTransparency(float value) {
        // value == value is false only for NaN, so NaN or a negative value blanks the editor and
        // leaves the slider and baseline untouched. For example, 45.7 sets the spinner to 45.7 and
        // the slider and baseline to 45.
        if (value == value && (value >= 0.0F)) {
            this.percentSpinner.setValue(value);
            this.transparencySlider.removeChangeListener(this);
            this.transparencySlider.setValue((int) value);
            this.transparencySlider.addChangeListener(this);
            this.lastTransparency = (int) value;
        } else {
            this.percentSpinner.getEditor().setText("");
        }
    }

    private void setPanelEnabled(boolean enabled) {
        this.transparencyLabel.setEnabled(enabled);
        this.transparencySlider.setEnabled(enabled);
        this.percentSpinner.setEnabled(enabled);
    }

	protected float getTransparency() {
        // An empty or whitespace-only editor yields NaN; otherwise the value is truncated to a
        // whole number.
        if (this.percentSpinner.getEditorValue().trim().length() == 0) {
                return Float.NaN;
        }else{
        return (int) this.percentSpinner.getValue();}
    }

	protected void loadStyle(StyleAttributes style) {
        ColorPalette palette;
        // The picker takes the style's background first, and the auto color is recomputed from the
        // picker's palette afterwards.
        this.colorPicker.setColor(style.getBackground());

        palette = this.colorPicker.getColorScheme();
        int[] indexes = this.colorPicker.getPaletteIndex();
        this.colorPicker.setAutoColor(palette == null ? UIConstants.WINDOW_FONTCOLOR : palette.getMappedColor(this.colorPicker.getPaletteIndex(), 1));
        if (style.getBackground() != null) {
            this.colorPicker.setProperty(9, style.getBackground());
            Object previous = null;
            // App type defaults to 0 when the context is null, which skips the palette branch.
            int appType = this.appContext == null ? 0 : this.appContext.getAppType();
            int shadowIndex = style.getShadowIndex();
            // For app type 2 with a palette and a shadow index of 0 or more, the property-9 color
            // is replaced by the palette color for that index, passed through the scheme when one
            // exists.
            if (appType == 2 && palette != null && shadowIndex >= 0) {
                ColorScheme scheme = style.getShadowImage();
                this.colorPicker.applyScheme(palette, shadowIndex, indexes, scheme);
                Color color = palette.getMappedColor(this.colorPicker.getPaletteIndex(), shadowIndex);
                if (scheme != null) {
                    color = scheme.applyColor(color, 0);
                }
                this.colorPicker.setProperty(9, color);
            }
        }
        // The style's min width holds the transparency; a negative value shows as a blank field,
        // and the slider is then mirrored from the spinner.
        if (style.getMinWidth() >= 0) {
            this.percentSpinner.setValue(style.getMinWidth());
        } else {
            this.percentSpinner.getEditor().setText("");
        }
        this.syncSliderFromSpinner();

	}

    protected void saveStyle(StyleAttributes style) {
        Color color = this.colorPicker.getColor();
        int scheme = this.colorPicker.getScheme();
        ColorScheme extra = this.colorPicker.getExtra();
        // When the picker has neither a color nor a scheme (color null, scheme -1), the real color
        // is stored and the scheme is stored as 1.
        boolean useDefaultScheme = color == null && scheme < 0;
        color = color != null ? color : this.colorPicker.getRealColor();
        style.setBackground(color);
        // The transparency is stored as a truncated int in the min width, the same field that
        // loadStyle reads.
        style.setMinWidth((int)this.percentSpinner.getValue());
        scheme = useDefaultScheme ? 1 : scheme;
        style.setShadowIndexAndImage(scheme, extra);
    }

    protected void saveStyleWithoutTransparency(StyleAttributes style) {
        Color color = this.colorPicker.getColor();
        int scheme = this.colorPicker.getScheme();
        ColorScheme extra = this.colorPicker.getExtra();
        boolean useDefaultScheme = color == null && scheme < 0;
        color = color != null ? color : this.colorPicker.getRealColor();
        style.setBackground(color);
        // Identical to saveStyle, except that the transparency is always stored as 0.
        style.setMinWidth(0);
        scheme = useDefaultScheme ? 1 : scheme;
        style.setShadowIndexAndImage(scheme, extra);
    }

	public Color getSelectedColor() {
		return selectedColor;
	}
	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}
	@Override
	public int getMinHeight(int size) {
		return 0;
	}
	@Override
	public void willBeRemoved() {
		this.releaseResources();
	}
	@Override
	public void hasBeenAdded() {

	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}

	public void setSuppressEvents(boolean suppressEvents) {
        this.suppressEvents = suppressEvents;
    }

	@Override
	public void mouseClicked(MouseEvent e) {

	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		// Returns focus after a slider drag, the same way actionPerformed does.
		TextEditor editor = EditorHelper.getActiveEditor(appContext);
        if (editor != null) {
                editor.requestFocusInWindow();
        }else{
            this.appContext.getShapeMediator().restoreFocus();
        }
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
		int keyCode = event.getKeyCode();
		Object source = event.getSource();
		// Key code 10 is KeyEvent.VK_ENTER; pressing it in the spinner editor passes the spinner's
		// current value back through setValue.
		if(keyCode == 10&& source == this.percentSpinner.getEditor()){
			this.percentSpinner.setValue(this.percentSpinner.getValue());
		}
	}
	@Override
	public void keyReleased(KeyEvent event) {
	}
	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void focusGained(FocusEvent e) {
	}
	@Override
	public void focusLost(FocusEvent e) {
		// Re-applies the value on focus loss only when the spinner reports no input error.
		if (e.getSource() == this.percentSpinner.getEditor() && this.percentSpinner.getErrorType() == 0) {
            this.percentSpinner.setValue(this.percentSpinner.getValue());
        }
	}

}
