/*
 * Shows and edits the title and description stored for the selected shapes, alongside two fixed
 * help text areas. The constructor places every component at absolute positions by moving one y
 * value downward. It also reads the selection from the document's shape controller and wraps it in
 * a ShapePropertyState, which reads and writes the stored values. Each key release and focus loss
 * in the title or description runs isModified, which reads the stored values again and compares
 * them with the trimmed field text; any difference triggers saveChanges. releaseResources, also
 * reached through willBeRemoved, detaches and nulls the components, so the panel cannot be used
 * after it runs.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;
import emo.system.AppContext2;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * 功能：描述对象名称和说明的界面。
 */
public class AltTextPanel extends EPanel implements ITaskPanel, FocusListener, KeyListener {

	private ELabel titleLabel;

	private ELabel descriptionLabel;

	private ETextArea descriptionArea;

	private ETextField titleField;

	private ETextArea helpTextBottom;

	private ETextArea helpTextTop;

	private EPanel parentPanel;

	private String descriptionText;

	private String titleText;

	private AppContext2 document;

	private ISolidObject[] selectedObjects;

	private ShapePropertyState shapeController;

	private int bottomY;

	private static final int descriptionHeight = UIConstants.DPIAdjust(130);

	/** 构造函数 */
	public AltTextPanel(final EPanel fr) {
		super();
		this.parentPanel = fr;
		this.setLayout(null);
		// The parent must be a ShapeTaskPane, otherwise this cast throws ClassCastException; the
		// document comes from that pane.
		this.document = ((ShapeTaskPane) fr).getDocument();
		// 获得当前所选对象
		this.selectedObjects = this.document.getShapeController() != null ? this.document.getShapeController().getSelectedObjects() : null;
		this.shapeController = new ShapePropertyState(this.selectedObjects, this.document);
		final FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
		final int deafultHGap = LayoutMetrics.leftMargin;
		// y runs down the panel, and each block below adds its own height plus a gap before the
		// next component is placed.
		int y = LayoutMetrics.rowHeight / 3;
		this.titleLabel = new ELabel("标题(T)", 'T');
		this.titleLabel.added(this, deafultHGap, y);

		y += LayoutMetrics.rowSpacing * 2;
		// The width uses integer division before multiplying: with leftMargin 9, 9 / 2 * 5 gives
		// 20, not 22.
		this.titleField = new ETextField("", ComboSizes.comboArrowWidth - LayoutMetrics.leftMargin / 2 * 5);
		EBeanUtilities.added(this.titleField, this, deafultHGap, y, ComboSizes.comboArrowWidth - LayoutMetrics.leftMargin / 2 * 5,
				LayoutMetrics.fieldHeight);
		this.titleField.addFocusListener(this);
		this.titleField.addKeyListener(this);

		y += LayoutMetrics.labelHeight + LayoutMetrics.labelGap + LayoutMetrics.smallGap / 2;
		this.descriptionLabel = new ELabel("说明(D)", 'D');
		this.descriptionLabel.added(this, deafultHGap, y);

		y += LayoutMetrics.labelHeight + LayoutMetrics.labelGap;
		this.descriptionArea = new ETextArea(null, ComboSizes.comboArrowWidth - LayoutMetrics.leftMargin * 2 + 5,
				descriptionHeight, false);
		this.descriptionArea.setMode(2);
		this.descriptionArea.added(this, deafultHGap, y);
		this.descriptionArea.addFocusListener(this);
		this.descriptionArea.addKeyListener(this);

		y += ComboSizes.comboArrowHeight + LayoutMetrics.smallGap + LayoutMetrics.smallGap * 3;

		// 按文字宽度计算说明文字所需的行数
		int lc = (int) Math.ceil((double) metrics.stringWidth("\u6807\u9898\u548c\u8bf4\u660e\u63d0\u4f9b\u8868\u683c\u3001\u56fe\u793a\u3001\u56fe\u50cf\u548c\u5176\u4ed6\u5bf9\u8c61\u4e2d\u5305\u542b\u7684\u4fe1\u606f\u7684\u53ef\u9009\u3001\u57fa\u4e8e\u6587\u672c\u7684\u8868\u793a\u6cd5\u3002\u6b64\u4fe1\u606f\u5bf9\u6709\u89c6\u89c9\u6216\u8ba4\u77e5\u969c\u788d\u4ece\u800c\u4e0d\u80fd\u770b\u5230\u6216\u7406\u89e3\u5bf9\u8c61\u7684\u4eba\u5341\u5206\u6709\u7528\u3002")
				/ Config.textAreaWidth);
		// lc is the number of wrapped lines, ceil(text width / Config.textAreaWidth), and the cast
		// makes the division floating point. For example, text 530 px wide in a 200 px area gives
		// 2.65, so 3 lines and a height of comboMargin * 3.
		this.helpTextTop = new ETextArea("\u6807\u9898\u548c\u8bf4\u660e\u63d0\u4f9b\u8868\u683c\u3001\u56fe\u793a\u3001\u56fe\u50cf\u548c\u5176\u4ed6\u5bf9\u8c61\u4e2d\u5305\u542b\u7684\u4fe1\u606f\u7684\u53ef\u9009\u3001\u57fa\u4e8e\u6587\u672c\u7684\u8868\u793a\u6cd5\u3002\u6b64\u4fe1\u606f\u5bf9\u6709\u89c6\u89c9\u6216\u8ba4\u77e5\u969c\u788d\u4ece\u800c\u4e0d\u80fd\u770b\u5230\u6216\u7406\u89e3\u5bf9\u8c61\u7684\u4eba\u5341\u5206\u6709\u7528\u3002",
				this, deafultHGap, y, Config.textAreaWidth, ComboSizes.comboMargin * (lc + 0));

		// The next row starts below the top help text, using the same lc-based height, and lc is
		// then reused for the bottom text.
		y += ComboSizes.comboMargin * lc + LayoutMetrics.rowSpacing;
		lc = (int) Math.ceil((double) metrics.stringWidth("\u53ef\u4ee5\u5c06\u6807\u9898\u8bfb\u7ed9\u6b8b\u969c\u4eba\u58eb\uff0c\u5e76\u4f7f\u7528\u5b83\u6765\u786e\u5b9a\u5176\u662f\u5426\u5e0c\u671b\u542c\u5230\u5185\u5bb9\u8bf4\u660e\u3002")
				/ Config.textAreaWidth);
		this.helpTextBottom = new ETextArea("\u53ef\u4ee5\u5c06\u6807\u9898\u8bfb\u7ed9\u6b8b\u969c\u4eba\u58eb\uff0c\u5e76\u4f7f\u7528\u5b83\u6765\u786e\u5b9a\u5176\u662f\u5426\u5e0c\u671b\u542c\u5230\u5185\u5bb9\u8bf4\u660e\u3002",
				this, deafultHGap, y, Config.textAreaWidth, ComboSizes.comboMargin * (lc + 0));
		// bottomY is the bottom edge of the last help area plus smallGap, returned by getBottomY.
		this.bottomY = this.helpTextBottom.getY() + this.helpTextBottom.getHeight() + LayoutMetrics.smallGap;
		// This is only the starting size; resizeContent replaces it.
		this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
	}

	/** 调整大小 */
	public void resizeContent(int width, int height) {
		// The width is first raised to Config.minPanelWidth, then panelInset is removed for the
		// controls and added back in setSize. For example, 150 with a minimum of 200 and an inset
		// of 20 gives 180-wide controls in a 200-wide panel.
		width = Integer.max(width, Config.minPanelWidth);
		int delta = LayoutMetrics.panelInset;
		width = width - delta;

		EBeanUtilities.setBounds(this.titleField, this, this.titleField.getX(), this.titleField.getY(), width,
				this.titleField.getHeight());

		// For the description only the inner pane is resized: its width follows the panel and its
		// height stays at descriptionHeight.
		this.descriptionArea.setLocation(0, 0);
		this.descriptionArea.getPane().setSize(width, descriptionHeight);
		EBeanUtilities.setBounds(this.helpTextTop, this, this.helpTextTop.getX(), this.helpTextTop.getY(), width,
				this.helpTextTop.getHeight());
		EBeanUtilities.setBounds(this.helpTextBottom, this, this.helpTextBottom.getX(), this.helpTextBottom.getY(), width,
				this.helpTextBottom.getHeight());

		this.setSize(width + delta, height);
	}

	/**
	 * Set text in the description area.
	 * 
	 * @param value The description text.
	 */
	protected void setDescriptionText(final String value) {
		// A null value is stored as null but shown as an empty field.
		this.descriptionText = value;
		this.descriptionArea.setText(value);
		if (value == null)
			this.descriptionArea.setText("");
	}

	/**
	 * 设置文本区域的可用状态
	 * 
	 * @param enabled 可用状态
	 */
	public void setFieldsEnabled(final boolean enabled) {
		// Unlike setEnabledAll there are no null checks, so this must run before releaseResources.
		this.titleLabel.setEnabled(enabled);
		this.titleField.setEnabled(enabled);
		this.descriptionLabel.setEnabled(enabled);
		this.descriptionArea.setEnabled(enabled);
		this.helpTextTop.setEnabled(enabled);
		this.helpTextBottom.setEnabled(enabled);
	}

	/**
	 * Read the description from the description area.
	 * 
	 * @return The description.
	 */
	protected String readDescription() {
		final String txt = this.descriptionArea.getText();
		// Blank or whitespace-only text gives null; other text is returned untrimmed.
		return txt != null && txt.trim().length() != 0 ? txt : null;
	}

	/**
	 * Set text in the title field.
	 * 
	 * @param value The title text.
	 */
	protected void setTitleText(final String value) {
		this.titleText = value;
		this.titleField.setText(value);
		if (value == null)
			this.titleField.setText("");
	}

	/**
	 * Read the title text from the title field.
	 * 
	 * @return The title text.
	 */
	protected String readTitle() {
		final String txt = this.titleField.getText();
		return txt != null && txt.trim().length() != 0 ? txt : null;
	}

	/**
	 * Check whether fields have changed.
	 * 
	 * @return true if there are changes.
	 */
	public boolean isModified() {
		// The stored values are read again on each call and overwrite any values the setters kept.
		// Nulls become "" so that an empty field matches an absent value: stored null and field "
		// " trims to "" and counts as unmodified.
		this.descriptionText = this.shapeController.fetchAltText(this.selectedObjects);
		this.titleText = this.shapeController.fetchAltTextTitle(this.selectedObjects);
		if (this.descriptionText == null)
			this.descriptionText = "";
		if (this.titleText == null)
			this.titleText = "";
		if (this.descriptionText != null && !this.descriptionText.equals(this.descriptionArea.getText().trim()))
			return true;
		if (this.titleText != null && !this.titleText.equals(this.titleField.getText().trim()))
			return true;
		return false;
	}

	/**
	 * Handle focus events.
	 * 
	 * @param evt The focus event.
	 */
	public void focusGained(final FocusEvent evt) {
	}

	/**
	 * Handle focus events.
	 * 
	 * @param evt The focus event.
	 */
	public void focusLost(final FocusEvent evt) {
		// Leaving either field writes any difference back to the selection.
		if (this.isModified()) {
			this.saveChanges();
		}
	}

	/**
	 * Handle key events.
	 * 
	 * @param evt The key event.
	 */
	public void keyPressed(final KeyEvent evt) {
	}

	/**
	 * Handle key events.
	 * 
	 * @param evt The key event.
	 */
	public void keyReleased(final KeyEvent evt) {
		// This runs on every key release, so each edit that changes the text is saved immediately.
		if (this.isModified()) {
			this.saveChanges();
		}
	}

	/**
	 * Handle key events.
	 * 
	 * @param evt The key event.
	 */
	public void keyTyped(final KeyEvent evt) {
	}

	/**
	 * The null checks let this run even after releaseResources has cleared the components.
	 */
	public void setEnabledAll(final boolean draw) {
		if (this.titleLabel != null) {
			this.titleLabel.setEnabled(draw);
		}

		if (this.descriptionLabel != null) {
			this.descriptionLabel.setEnabled(draw);
		}

		if (this.descriptionArea != null) {
			this.descriptionArea.setEnabled(draw);
		}

		if (this.titleField != null) {
			this.titleField.setEnabled(draw);
		}

		if (this.helpTextBottom != null) {
			this.helpTextBottom.setEnabled(draw);
		}

		if (this.helpTextTop != null) {
			this.helpTextTop.setEnabled(draw);
		}
	}

	/**
	 * 释放所用的资源
	 */
	public void releaseResources() {
		// Children are removed first, then each text component drops its references and this focus
		// listener. All fields are then nulled, and the ShapePropertyState is released last.
		this.removeAll();
		if (this.descriptionArea != null) {
			this.descriptionArea.clearReference();
			this.descriptionArea.removeAll();
			this.descriptionArea.removeFocusListener(this);
		}
		this.descriptionArea = null;

		if (this.titleField != null) {
			this.titleField.clearReference();
			this.titleField.removeAll();
			this.titleField.removeFocusListener(this);
		}
		this.titleField = null;

		if (this.helpTextBottom != null) {
			this.helpTextBottom.clearReference();
			this.helpTextBottom.removeAll();
			this.helpTextBottom.removeFocusListener(this);
		}
		this.helpTextBottom = null;

		if (this.helpTextTop != null) {
			this.helpTextTop.clearReference();
			this.helpTextTop.removeAll();
			this.helpTextTop.removeFocusListener(this);
		}
		this.helpTextTop = null;

		this.parentPanel = null;

		this.descriptionText = null;
		this.titleText = null;
		this.document = null;
		this.selectedObjects = null;
		if (this.shapeController != null) {
			this.shapeController.release();
			this.shapeController = null;
		}
	}

	/*
	 * (non-Javadoc) @see emo.ebeans.taskpane.ITaskPanel#getComponent()
	 */
	@Override
	public JComponent getComponent() {
		// There is no separate component; the panel itself is what the host lays out.
		return null;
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
		// Removal from the task pane is the point where this panel gives up its components and the
		// selection.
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

	/** 重新加载选择 */
	public void reloadSelection() {
		// The selection field is read again, but the ShapePropertyState built in the constructor
		// is reused and fills the panel from its own data.
		this.selectedObjects = this.document.getShapeController() != null ? this.document.getShapeController().getSelectedObjects() : null;
		this.shapeController.populateAltTextPanel(this);
	}

	/** 保存修改 */
	public void saveChanges() {
		// With no selection there is nothing to write, so edits are kept only in the fields.
		if (this.selectedObjects == null)
			return;

		this.shapeController.applyAltTextPanel(this, this.selectedObjects);
	}

	/**
	 * Hosts use this to place content below the bottom help text.
	 */
	public int getBottomY() {
		return this.bottomY;
	}
}
