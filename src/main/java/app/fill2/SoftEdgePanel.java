package app.fill2;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.clipboard.SelectionEvent;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import emo.dialog.texture.MnemonicLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;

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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* 功能：设置对象柔化边缘的界面。
*/
public class SoftEdgePanel extends EPanel implements ITaskPanel, AdjustmentListener, ChangeListener, ActionListener, FocusListener,
		MouseListener, KeyListener {

	private ObjectTaskPane sidebarHost;

	private ISolidObject[] selectedObjects;

	private float[] clipValues;

	private AppContext2 document;

	private EPanel ownerPanel;

	private EffectTaskPanel paneHost;

	private boolean editable;

	private MnemonicLabel presetLabel;

	private TaskPaneMenu presetButton;

	private MnemonicLabel sizeLabel;

	private ESpinner sizeSpinner;

	private Slider sizeSlider;

	private boolean userChanged;

	private EAction menuAction;

	private EAction presetMenu;

	private String[] presetLabels = { "无柔化边缘", "1 磅", "2.5 磅", "5 磅", "10 磅", "25 磅", "50 磅" };

	private Object[] presetValues = { "", 1.0, 2.5, 5.0, 10.0, 25.0, 50.0 };

	private int initialPreset = -1;

	private int presetIndex = -1;

	private int labelWidth;

	private int savedPresetIndex;

	private float savedValue;

	private int presetRowY;

	private int sizeRowY;

	private int panelHeight;

	private int contentWidth;

	/**
	 * 构造函数
	 * 
	 * @param document 文档对象
	 */
	public SoftEdgePanel(final AppContext2 document, final EPanel ownerPanel, final EffectTaskPanel paneHost, final boolean editable,
			final ObjectTaskPane sidebarHost) {
		super();
		this.document = document;
		this.ownerPanel = ownerPanel;
		this.paneHost = paneHost;
		this.editable = editable;
		this.sidebarHost = sidebarHost;
		this.init();
	}

	/** 初始化 */
	private void init() {
		this.layoutControls();

		this.afterLayout();
	}

	private void layoutControls() {
		this.setLayout(null);

		final FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
		final int gap = LayoutMetrics.smallGap;
		final int rowGap = LayoutMetrics.lineHeight;
		int y = LayoutMetrics.rowHeight + rowGap;
		this.presetRowY = y;

		final int presetLabelLimitStart = SwingUtils.maxStringWidth(new String[] { "大小(S):", "颜色(C)", "预置(R):" }, metrics, 0)
				+ LayoutMetrics.padding * 2;
		final int sizeLabelLimit = SwingUtils.maxStringWidth(new String[] { "大小(I):" }, metrics, 0) + LayoutMetrics.padding * 3;
		int x = 0;
		final int sizeControlCol = sizeLabelLimit + ComboSizes.comboRadius + LayoutMetrics.padding * 2;

		/* 预设 */
		this.presetLabel = new MnemonicLabel("预设(R):");
		this.presetLabel.setDisplayedMnemonic('R');
		this.presetLabel.added(this, gap * 2, y);
		this.presetButton = new TaskPaneMenu(SwingUtils.scaleIcon(ImageLoader.getIcon(5846), LayoutMetrics.iconSize,
				LayoutMetrics.iconSize), 0, 0, 1073741824);
		this.presetButton.setToolTipText("柔化边缘");
		EBeanUtilities.added(this.presetButton, this, presetLabelLimitStart + LayoutMetrics.padding * 2, y - UIConstants.DPIAdjust(2),
				SizeConstants.comboWidth, SizeConstants.comboHeight);
		this.presetLabel.setLabelFor(this.presetButton);

		Object[] data = new Object[this.presetLabels.length + 2];
		data[1] = 1;
		for (int index = 2; index < data.length; index++) {
			data[index] = new Object[] { ImageLoader.getIcon(5844 + index), this.presetLabels[index - 2] };
		}
		MenuData menuData = MenuData.create(-1, -1, 32768, null, 25600, 0, data);
		menuData.modify(0, 31, '\u0001');
		this.presetMenu = new EAction();
		menuData.modify(1, this.presetMenu, '\0');

		MenuGroup group = new MenuGroup(null, menuData, this);
		this.presetButton.add(group);

		/* 大小 */
		y += SizeConstants.comboHeight + LayoutMetrics.rowHeight;
		this.sizeRowY = y;
		this.sizeLabel = new MnemonicLabel("大小(I):");
		this.sizeLabel.setDisplayedMnemonic('I');
		EBeanUtilities.added(this.sizeLabel, this, gap * 2, y, this.sizeLabel.getWidth(), LayoutMetrics.lineHeight);
		this.sizeSlider = new Slider(SwingConstants.HORIZONTAL, 0, 100, 0);
		this.sizeSlider.setPaintTicks(true);
		this.sizeSlider.addChangeListener(this);
		this.sizeSlider.addMouseListener(this);
		this.sizeSlider.setUI(new SliderUI(this.sizeSlider));
		this.sizeSlider.setOpaque(false);

		EBeanUtilities.added(this.sizeSlider, this, sizeLabelLimit, y + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);
		this.sizeSpinner = new ESpinner(0.0, 1.0, SizeConstants.spinnerWidth, 2, " 磅", this);
		this.sizeSpinner.setLimit(0.0, 100.0, true, false, 0.0);
		this.sizeSpinner.enableCheck();
		this.sizeSpinner.enableBlank();
		this.sizeSpinner.getEditor().addKeyListener(this);
		this.sizeSpinner.getEditor().addFocusListener(this);
		this.sizeSpinner.addDocumentListener();
		this.sizeSpinner.added(this, sizeControlCol, y);
		this.sizeLabel.setLabelFor(this.sizeSpinner);

		y += SizeConstants.spinnerHeight;
		this.panelHeight = y;
	}

	/**
	 * 根据当前选中对象，动态设置控件的启用状态
	 */
	public void updateState() {
		IAutoShapeManager shapeManager = this.document.getSelectionState();
		// 获得当前所选对象
		this.selectedObjects = this.document.getShapeController() != null ? this.document.getShapeController().getSelectedObjects() : null;
		if (this.document.getSelectionMode() == 0 && this.selectedObjects == null) {
			this.setControlsEnabled(false);
		} else {
			if (this.document.getSelectionMode() == 1) {
				TextEditor the = EditorHelper.getActiveEditor(this.document);
				if (the != null) {
					if (!LockedTextHelper.canEditSelection(the, false))
						this.setControlsEnabled(false);
					else
						this.setControlsEnabled(shapeManager.isShadowEnabled());
				}
			} else
				this.setControlsEnabled(shapeManager.isShadowEnabled());
		}
		if (this.editable == false) {
			this.presetLabel.setEnabled(false);
			this.presetButton.setEnabled(false);
			this.sizeSlider.setEnabled(false);
			this.sizeSpinner.setValue("");
			this.sizeSpinner.setEnabled(false);
		}
	}

	/**
	 * 布局后的处理
	 */
	private void afterLayout() {
	}

	public void setWidth(final int width) {
		if (this.paneHost.getSoftEdgeCheck().isSelected()) {
			setSize(width, getPanelHeight());
			int panelWidth = getWidth() - UIConstants.DPIAdjust(46);

			final FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
			final int sizeLabelLimit = SwingUtils.maxStringWidth(new String[] { "大小(I):" }, metrics, 0) + LayoutMetrics.padding * 3;
			int sliderBlock = panelWidth - SizeConstants.spinnerWidth - sizeLabelLimit;
			sliderBlock = sliderBlock <= Config.minSpinnerWidth ? Config.minSpinnerWidth : sliderBlock;
			int spinnerX = sizeLabelLimit + sliderBlock;
			spinnerX = sliderBlock <= Config.minSpinnerWidth ? spinnerX : panelWidth - SizeConstants.spinnerWidth;
			int controlX = sliderBlock <= Config.minSpinnerWidth ? spinnerX + SizeConstants.spinnerWidth - SizeConstants.comboWidth : panelWidth
					- SizeConstants.comboWidth;

			this.contentWidth = sliderBlock; // 滑块宽度

			EBeanUtilities.setBounds(this.presetButton, this, controlX, this.presetRowY - UIConstants.DPIAdjust(2), SizeConstants.comboWidth,
					SizeConstants.comboHeight);
			EBeanUtilities.setBounds(this.sizeSlider, this, sizeLabelLimit, this.sizeRowY + UIConstants.DPIAdjust(4), sliderBlock,
					SizeConstants.sliderHeight);
			EBeanUtilities.setBounds(this.sizeSpinner, this, spinnerX, this.sizeRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth,
					SizeConstants.spinnerHeight);
		}
	}

	public int getPanelHeight() {
		return this.panelHeight;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent) */
	public void adjustmentValueChanged(final AdjustmentEvent e) {
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		AllChartsPanel.setBusy(true);
		Object source = e.getSource();
		if (source == this.sizeSpinner) {
			int err = this.sizeSpinner.getErrorType();
			if (err != 0) {
				this.sizeSpinner.showError(err);
				AllChartsPanel.setBusy(false);
				AllChartsPanel.setError(true);
				return;
			}
			this.updateSliderValue();
			this.selectPresetByValue(this.sizeSpinner.getValue());
			this.userChanged = true;
		}
		if (source == this.sizeSlider) {
			AllChartsPanel.setBusy(false);
			final int val = this.sizeSlider.getValue();
			if (val == 0 && this.sizeSpinner.getEditor().getText().length() == 0) {
				return;
			}
			this.sizeSpinner.setValue(val);
			this.selectPresetByValue(val);
			this.userChanged = true;
		}
		final ShapeController sc = (ShapeController) this.document.getShapeController();
		this.selectedObjects = this.document.getShapeController().getSelectedObjects();
		final ShapeView sView = sc.getView();
		if (sView != null && sView.isPictureClip()) {
			sView.setPictureClip(false);
			sView.setIsPCChange(true);
		}

		if (this.sidebarHost.getEffectPanel().getShadowCheck().isSelected() == false && this.selectedObjects != null) {
			final float[] values = this.buildClipValues();
			boolean change = this.isChanged();
			if (change) {
				if (this.userChanged) {
					values[1] = this.sizeSpinner.getEditor().getText().trim().length() == 0 ? Float.NaN
							: (float) this.sizeSpinner.getValue();
				}
				this.setClipValues(values);
				Binder.applyClipValues(this.document, this.selectedObjects, null, null, null, values);
				sc.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlaggedAtLevel(sc.getView(), this.selectedObjects, false, 147));
				sc.synchronizeState(this.selectedObjects);
			}
		}
		if (sView != null && sView.isPCChange()) {
			sView.setPictureClip(true);
			sView.setIsPCChange(false);
			sc.pictureClip();
		}
		this.saveState();
	}

	private void updateSliderValue() {
		int v = (int) this.sizeSpinner.getValue();
		this.sizeSlider.removeChangeListener(this);
		this.sizeSlider.setValue(v);
		this.sizeSlider.addChangeListener(this);
	}

	private void selectPresetByValue(double value) {
		final int count = this.presetValues.length;
		this.presetMenu.setSelectedIndex(-1);
		this.presetMenu.setProperty(2, 0, true);
		this.presetIndex = -1;
		// 预设菜单项的序号从 100 开始
		for (int i = 1; i < count; i++) {
			if (value == ((Double) this.presetValues[i]).doubleValue()) {
				this.presetMenu.setSelectedIndex(100 + i);
				this.presetMenu.setProperty(2, 100 + i, true);
				this.presetIndex = 100 + i;
			}
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		AllChartsPanel.setBusy(true);
		Object source = e.getSource();
		if (source instanceof EMenuItem) {
			final int order = ((EMenuItem) source).order;
			if (order >= 100) {
				this.sizeSpinner.setValue(this.presetValues[order - 100]);
				this.updateSliderValue();
				this.presetMenu.setSelectedIndex(order);
				this.presetMenu.setProperty(2, order, true);
				this.presetIndex = order;
			}
		}
		final ShapeController sc = (ShapeController) this.document.getShapeController();
		this.selectedObjects = this.document.getShapeController().getSelectedObjects();
		final ShapeView sView = sc.getView();
		if (sView != null && sView.isPictureClip()) {
			sView.setPictureClip(false);
			sView.setIsPCChange(true);
		}

		if (this.sidebarHost.getEffectPanel().getShadowCheck().isSelected() || this.selectedObjects == null) {
			TextEditor the = EditorHelper.getActiveEditor(this.document);
			if (the != null) {
				the.requestFocusInWindow();
			} else {
				this.document.getShapeController().restoreFocus();
			}
			return;
		}
		final float[] values = this.buildClipValues();
		if (this.isChanged()) {
			this.setClipValues(values);
			Binder.applyClipValues(this.document, this.selectedObjects, null, null, null, values);
			sc.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlaggedAtLevel(sc.getView(), this.selectedObjects, false, 147));
			sc.synchronizeState(this.selectedObjects);
		} else {
			AllChartsPanel.setBusy(false);
		}
		TextEditor the = EditorHelper.getActiveEditor(this.document);
		if (the != null) {
			the.requestFocusInWindow();
		} else {
			this.document.getShapeController().restoreFocus();
		}

		if (sView != null && sView.isPCChange()) {
			sView.setPictureClip(true);
			sView.setIsPCChange(false);
			sc.pictureClip();
		}
		this.saveState();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent) */
	public void focusGained(final FocusEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent) */
	public void focusLost(final FocusEvent e) {
		Object source = e.getSource();
		if (AllChartsPanel.getState() != 2) {
			if (source == this.sizeSpinner.getEditor() && this.sizeSpinner.getErrorType() == 0) {
				if (this.presetMenu.getSelectedIndex() == 100) {
					this.sizeSpinner.getEditor().setText("");
				} else {
					this.sizeSpinner.setValue(this.sizeSpinner.getValue());
				}
			}
		}
	}

	private void setSpinnerIfEmpty(final ESpinner spinner, final float value) {
		if (spinner.getEditorValue().trim().length() == 0) {
			spinner.setValue(value);
		}
	}

	/**
	 * 设置控件的可用状态
	 * 
	 * @param enabled 可用状态
	 */
	public void setControlsEnabled(final boolean enabled) {
		if (this.presetButton != null) {
			this.presetButton.setEnabled(enabled);
		}
		if (this.sizeLabel != null) {
			this.sizeLabel.setEnabled(enabled);
		}
		if (this.presetLabel != null) {
			this.presetLabel.setEnabled(enabled);
		}
		if (this.sizeSpinner != null) {
			this.sizeSpinner.setEnabled(enabled);
		}
		if (this.sizeSlider != null) {
			this.sizeSlider.setEnabled(enabled);
		}
	}

	/**
	 * 保存当前预设与大小，用于判断是否修改。
	 */
	private void saveState() {
		this.savedPresetIndex = this.presetMenu.getSelectedIndex();
		this.savedValue = (float) this.sizeSpinner.getValue();
	}

	/*
	 * (non-Javadoc) @see emo.ebeans.taskpane.ITaskPanel#getComponent()
	 */
	@Override
	public JComponent getComponent() {
		return null;
	}

	/**
	 * 释放所用的资源
	 */
	protected void releaseResources() {
		this.removeAll();
		if (this.ownerPanel != null) {
			this.ownerPanel.clearReference();
			this.ownerPanel.removeAll();
			this.ownerPanel = null;
		}
		this.presetLabel = null;
		if (this.presetButton != null) {
			this.presetButton.setActionListener(null);
			this.presetButton.removeAll();
		}
		this.presetButton = null;
		this.sizeLabel = null;
		if (this.sizeSpinner != null) {
			this.sizeSpinner.removeChangeListener(this);
			this.sizeSpinner.getEditor().removeKeyListener(this);
			this.sizeSpinner.getEditor().removeFocusListener(this);
			this.sizeSpinner.removeDocumentListener();
			this.sizeSpinner.clearReference();
			this.sizeSpinner = null;
		}
		if (this.sizeSlider != null) {
			this.sizeSlider.removeChangeListener(this);
			this.sizeSlider.removeMouseListener(this);
		}
		this.sizeSlider = null;
		if (this.paneHost != null) {
			this.paneHost.clearReference();
			this.paneHost.removeAll();
			this.paneHost = null;
		}
		this.document = null;
		this.sidebarHost = null;
		this.selectedObjects = null;
		this.clipValues = null;
		this.menuAction = null;

		this.presetMenu = null;

		this.presetLabels = null;
		this.presetValues = null;
	}

	/*
	 * (non-Javadoc) @see emo.ebeans.taskpane.ITaskPanel#getMinHeight(int)
	 */
	@Override
	public int getMinHeight(final int width) {
		return 0;
	}

	/*
	 * (non-Javadoc) @see emo.ebeans.taskpane.ITaskPanel#willBeRemoved()
	 */
	@Override
	public void willBeRemoved() {
		this.releaseResources();
	}

	/*
	 * (non-Javadoc) @see emo.ebeans.taskpane.ITaskPanel#hasBeenAdded()
	 */
	@Override
	public void hasBeenAdded() {
	}

	/*
	 * (non-Javadoc) @see emo.ebeans.taskpane.ITaskPanel#checkInfo(int, java.lang.Object)
	 */
	@Override
	public Object checkInfo(final int step, final Object info) {
		return null;
	}

	/**
	 * 与预设界面的状态属性做比较，判断数据是否修改。
	 * 
	 * @return 是否被修改，true 表示被修改，false 未修改。
	 */
	protected boolean isChanged() {
		if (this.savedPresetIndex != this.presetMenu.getSelectedIndex()) {
			return true;
		}
		if (this.savedValue != (float) this.sizeSpinner.getValue()) {
			return true;
		}
		return false;
	}

	/**
	 * 从选中对象获取柔化边缘属性，并设置到预设菜单与大小控件上。
	 */
	private void loadFromObject() {
		float[] flines = ((ShapeToolbarState) this.document.getSelectionState().objectInfo).getLineWidthSettings();
		int mode = (int) flines[0];
		float width = flines[1];
		if (mode < 0 || mode > 6) {
			this.presetIndex = -1;
			this.presetMenu.setSelectedIndex(-1);
			this.presetMenu.setProperty(2, 0, true);
		} else {
			int index = mode + 100;
			this.presetIndex = index;
			this.presetMenu.setSelectedIndex(index);
			this.presetMenu.setProperty(2, index, true);
		}
		if (mode == 0 && width == 100) {
			width = Float.NaN;
		}
		if (width != width) {
			this.sizeSpinner.getEditor().setText("");
		} else {
			this.sizeSpinner.setValue(width);
		}
		this.updateSliderValue();
	}

	/**
	 * 从选中对象里获取柔化边缘，填充到预设界面。
	 *
	 */
	public void refresh() {
		this.loadFromObject();
		this.saveState();
	}

	public float[] buildClipValues() {
		float[] values = new float[2];
		int presetCode = -1;
		if (this.presetIndex == 100) {
			presetCode = 0;
		} else if (this.presetIndex >= 101 && this.presetIndex <= 106) {
			presetCode = 1;
		}

		float width = this.sizeSpinner.getEditor().getText().trim().length() == 0 ? Float.NaN : (float) this.sizeSpinner.getValue();
		if (width == width) { // 非Nan
			presetCode = 1;
		}
		values[0] = presetCode;
		values[1] = width;
		return values;
	}

	protected void setClipValues(final float[] values) {
		this.clipValues = values;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent) */
	public void mouseClicked(final MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent) */
	public void mousePressed(final MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent) */
	public void mouseReleased(final MouseEvent e) {
		TextEditor the = EditorHelper.getActiveEditor(this.document);
		if (the != null) {
			the.requestFocusInWindow();
		} else {
			this.document.getShapeController().restoreFocus();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent) */
	public void mouseEntered(final MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent) */
	public void mouseExited(final MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent) */
	public void keyPressed(final KeyEvent e) {
		final int KeyCode = e.getKeyCode();
		Object source = e.getSource();
		if (KeyCode == KeyEvent.VK_ENTER && source == this.sizeSpinner.getEditor()) {
			this.sizeSpinner.setValue(this.sizeSpinner.getValue());
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent) */
	public void keyReleased(final KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent) */
	public void keyTyped(final KeyEvent e) {
	}

	// 获取内容宽度
	public int getContentWidth() {
		return this.contentWidth;
	}
}
