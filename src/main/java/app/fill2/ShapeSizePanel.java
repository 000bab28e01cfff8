/*
 * Shows and edits the size, rotation, scale and aspect-ratio settings of the shapes selected
 * through the editor context's shape mediator, using five spinners, two checkboxes and an
 * original-size area with a reset button. When a field changes, through a spinner change event,
 * Enter in an editor or loss of focus, applyFieldChange first updates the related fields so
 * height, width and the two scale percentages agree. hasPendingChanges then compares the fields
 * with the selection's values read from the ShapePropertyState adjuster, and commitChanges sends
 * the edit to the adjuster, fires a model state change and refills the panel. Sizes are held in
 * display units set by updateUnit, so updateUnit must run before any value is converted. dispose
 * detaches every listener and nulls the fields, so the panel cannot be used afterwards.
 */
package app.fill2;

import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.shape.edit.AttLibUtil;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShapeController;
import app.format2.PictureObject;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.border2.TableHelper;
import app.align.SpinnerUtil;
import app.editor.input.LockedTextHelper;
import app.layout4.LayoutRules;
import app.clipboard.SelectionEvent;
import sheet.edit.UndoManager2;
import app.view.text.caret.CaretState;
import app.graphics.common.PointSizes;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import ui.ChartLayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own spinners, spinner editors, checkboxes and reset button, and also serves as a
 * task-pane panel; getSpinnerIndex and applyFieldChange therefore accept either a spinner or its
 * editor as the event source.
 */
public class ShapeSizePanel extends EPanel implements ChangeListener,
		ActionListener, KeyListener, FocusListener, ITaskPanel {
	/**
	 * Set from the constructor argument, but layoutComponents replaces it with the editor's app
	 * type.
	 */
	private int unitType;
	private ESpinner heightSpinner;
	private ESpinner widthSpinner;
	private ESpinner rotationSpinner;
	private ESpinner scaleHeightSpinner;
	private ESpinner scaleWidthSpinner;
	private ECheckBox lockRatioBox;
	private ECheckBox dragBox;
	private ELabel heightLabel;
	private ELabel widthLabel;
	private JLabel originalHeightLabel;
	private JLabel originalWidthLabel;
	private ELabel originalSizeLabel;
	private EButton resetButton;
	/**
	 * Starts at -1 so that the first updateUnit call always differs from it and sets the spinner
	 * limits and unit strings.
	 */
	private int unitIndex = -1;
	/**
	 * The unit name the spinner editors may show by themselves; isHeightEmpty and isWidthEmpty
	 * treat an editor holding only this text as blank.
	 */
	private String unitName;

	private MnemonicLabel heightTitle;
	private MnemonicLabel widthTitle;
	private MnemonicLabel rotationTitle;
	private MnemonicLabel scaleHeightTitle;
	private MnemonicLabel scaleWidthTitle;

	/**
	 * Last height read from or written to the height spinner, in display units; scale conversions
	 * in applyFieldChange use it.
	 */
	private float cachedHeight;
	private float cachedWidth;
	/**
	 * Original height in display units, or -1 when unknown; applyFieldChange derives sizes from
	 * the scale only while this is above zero.
	 */
	private float originalHeightValue = -1f;
	private float originalWidthValue = -1f;
	private boolean hasCanvasObject;
	/**
	 * Cleared when a height edit gives a scale outside 0..10675. After that the scale is still
	 * recalculated on later height edits even though its field has been blanked.
	 */
	private boolean heightEditable = true;
	private boolean widthEditable = true;
	/**
	 * Set to false by applyFieldChange whenever it handles a size or scale field in the
	 * original-size mode.
	 */
	public boolean fieldUnchanged;

	protected boolean suppressUpdate;

	/**
	 * verticalInset and horizontalInset are the parts of the original width and height that belong
	 * to padding; they are nonzero only when the selection contains a content object.
	 */
	protected float verticalInset;
	protected float horizontalInset;
	protected float totalWidth;
	protected float totalHeight;
	/**
	 * Padding values set through the setters below, in document units; applyFieldChange converts
	 * their sums into totalWidth and totalHeight.
	 */
	private float horizPadLeft;
	private float horizPadRight;
	private float vertPadTop;
	private float vertPadBottom;

	/**
	 * Last values written by the setters; -1 means the field is blank. hasPendingChanges compares
	 * them with the spinners.
	 */
	private int rotationValue;
	private int scaleHeightValue;
	private int scaleWidthValue;

	/**
	 * Checkbox states as of the last load or apply; hasPendingChanges reports a change when the
	 * boxes differ from them.
	 */
	private boolean lockRatioState;
	private boolean dragState;

	private ShapeFormatPanel formatPanel;
	private EPanel parentPanel;
	private AppContext2 editorContext;

	private float lastWidth;
	private float lastHeight;
	/**
	 * Ratio of the new size to the previous size, recalculated on each width or height edit in the
	 * original-size mode.
	 */
	private float widthRatio = 1f;
	private float heightRatio = 1f;
	/**
	 * True when the last layout found a content object in the selection; it decides whether
	 * contentBottom ends at the reset button or at the drag checkbox.
	 */
	private boolean hasGroupSelection;
	/**
	 * Current selection; reloadSelection replaces it and applyToSelection may expand it to group
	 * children.
	 */
	ISolidObject[] selectedObjects;
	ShapePropertyState adjuster;

	private IShapeMediator mediator;
	private AttrTable cellSheet;
	private ShapeView shapeView;
	private int contentBottom;
	private int rightEdge;
	private ObjectTaskPane owner;
	/**
	 * Raised by reloadSelection and returned by needsRefresh; only dispose clears it.
	 */
	private boolean needsRefresh = false;

	public ShapeSizePanel(AppContext2 editor, ShapeFormatPanel formatPanel,
			EPanel parentPanel, int unitType, ObjectTaskPane host) {
		this.setLayout(null);
		this.editorContext = editor;
		this.formatPanel = formatPanel;
		this.parentPanel = parentPanel;
		this.unitType = unitType;
		this.owner = host;

		// The adjuster receives the selectedObjects field as it stands at this point, before the
		// field is assigned further down.
		this.adjuster = new ShapePropertyState(selectedObjects, editor);

		FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
		int heightLabelWidth = fm.stringWidth("高度(E)");
		int rotationLabelWidth = fm.stringWidth("旋转(T)");
		// Spinner width is the pane width minus the wider of the two label texts plus the label
		// spacing, less the left margin. For example, with a pane width of 200, a widest label of
		// 50, spacing 10 and margin 8, this gives 200 - (50 + 10 - 8) = 148.
		int spinnerWidth = ChartLayoutMetrics.paneWidth
				- (Math.max(heightLabelWidth, rotationLabelWidth)
						+ ChartLayoutMetrics.labelSpacing - ChartLayoutMetrics.leftMargin);

		this.heightTitle = new MnemonicLabel("高度(E)");
		this.heightTitle.setDisplayedMnemonic('E');
		this.heightSpinner = new ESpinner(0.0D, 0.1D, spinnerWidth, 2, "厘米",
				this);
		// Each spinner gets a change listener for arrow and value changes, plus key and focus
		// listeners on its text editor, so Enter and focus loss can commit typed text.
		this.heightSpinner.enableCheck();
		this.heightSpinner.enableBlank();
		this.heightSpinner.addChangeListener(this);
		this.heightSpinner.getEditor().addKeyListener(this);
		this.heightSpinner.getEditor().addFocusListener(this);

		this.widthTitle = new MnemonicLabel("宽度(D)");
		this.widthTitle.setDisplayedMnemonic('D');
		this.widthSpinner = new ESpinner(0.0D, 0.1D, spinnerWidth, 2, "厘米",
				this);
		this.widthSpinner.enableCheck();
		this.widthSpinner.enableBlank();
		this.widthSpinner.addChangeListener(this);
		this.widthSpinner.getEditor().addKeyListener(this);
		this.widthSpinner.getEditor().addFocusListener(this);

		this.rotationTitle = new MnemonicLabel("旋转(T)");
		this.rotationTitle.setDisplayedMnemonic('T');
		this.rotationSpinner = new ESpinner(0.0D, 1.0D, spinnerWidth, 0, "°",
				this);
		// Rotation accepts -3600..3600 in the field; getRotationValue folds the typed value into a
		// single turn.
		this.rotationSpinner.setLimit(-3600.0D, 3600.0D, true, false, 0.0D);
		this.rotationSpinner.enableCheck();
		this.rotationSpinner.enableBlank();
		this.rotationSpinner.addChangeListener(this);
		this.rotationSpinner.getEditor().addKeyListener(this);
		this.rotationSpinner.getEditor().addFocusListener(this);

		this.scaleHeightTitle = new MnemonicLabel("缩放高度(H)");
		this.scaleHeightTitle.setDisplayedMnemonic('H');
		this.scaleHeightSpinner = new ESpinner(100.0D, 1.0D, spinnerWidth, 0,
				"%", this);
		// Scale percentages are limited to 0..10675, the same bound applyFieldChange uses before
		// it blanks a scale field.
		this.scaleHeightSpinner.setLimit(0.0D, 10675.0D, true, false, 0.0D);
		this.scaleHeightSpinner.enableCheck();
		this.scaleHeightSpinner.enableBlank();
		this.scaleHeightSpinner.addChangeListener(this);
		this.scaleHeightSpinner.getEditor().addFocusListener(this);
		this.scaleHeightSpinner.getEditor().addKeyListener(this);

		this.scaleWidthTitle = new MnemonicLabel("缩放宽度(W)");
		this.scaleWidthTitle.setDisplayedMnemonic('W');
		this.scaleWidthSpinner = new ESpinner(100.0D, 1.0D, spinnerWidth, 0,
				"%", this);
		this.scaleWidthSpinner.setLimit(0.0D, 10675.0D, true, false, 0.0D);
		this.scaleWidthSpinner.enableCheck();
		this.scaleWidthSpinner.enableBlank();
		this.scaleWidthSpinner.addChangeListener(this);
		this.scaleWidthSpinner.getEditor().addFocusListener(this);
		this.scaleWidthSpinner.getEditor().addKeyListener(this);

		// Lock ratio starts unchecked and drag starts checked. setLockRatioValue and
		// actionPerformed keep the drag box disabled unless lock ratio is on.
		this.lockRatioBox = new ECheckBox("锁定纵横比(A)", false, 'A', null);
		this.lockRatioBox.addActionListener(this);

		this.dragBox = new ECheckBox("允许垂直水平拖拉(O)", true, 'O', null);
		this.dragBox.addActionListener(this);

		this.originalSizeLabel = new ELabel("原始尺寸");

		this.heightLabel = new ELabel("高度:");
		this.originalHeightLabel = new ELabel();

		this.widthLabel = new ELabel("宽度:");
		this.originalWidthLabel = new ELabel();

		int buttonWidth = fm.stringWidth("重新设置(S)")
				+ ChartLayoutMetrics.buttonPadding;
		Math.max(buttonWidth, LayoutMetrics.buttonWidth);
		this.resetButton = new EButton("重置(R)", 'R');
		this.resetButton.addActionListener(this);

		this.setOpaque(false);
		this.mediator = this.editorContext.getShapeMediator();
		// The mediator may be null when no shape view exists, in which case the selection stays
		// null and the fields stay blank.
		this.selectedObjects = this.mediator != null ? this.mediator
				.getSelectedObjects() : null;

		// Sets the unit before refreshFromSelection, because setOriginalHeight and
		// setOriginalWidth convert with unitIndex.
		int unit = this.editorContext.getOptions().getMeasureUnit();
		this.updateUnit(unit, false);
		this.refreshFromSelection();
	}

	/**
	 * Rebuilds the whole layout: it removes all children and places each title and spinner row at
	 * a fixed step of three row gaps, then the checkboxes, the original-size labels and the reset
	 * button, and finally records contentBottom for the selection.
	 */
	public void layoutComponents() {
		this.removeAll();
		int firstRowY = LayoutMetrics.topMargin;
		FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
		int heightLabelWidth = fm.stringWidth("高度(E)");
		int rotationLabelWidth = fm.stringWidth("旋转(T)");
		int spinnerWidth = ChartLayoutMetrics.paneWidth
				- (Math.max(heightLabelWidth, rotationLabelWidth)
						+ ChartLayoutMetrics.labelSpacing - ChartLayoutMetrics.leftMargin);
		int secondColumnX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent;
		int spinnerframeX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.buttonWidth
				* 2 + LayoutMetrics.spacing;
		// The spinner is moved up by spinnerOffset from the title's baseline row, so the two line
		// up on the same row.
		float spinnerframeY_ = (float) (firstRowY - LayoutMetrics.spinnerOffset);
		this.heightTitle.added(this, secondColumnX_, firstRowY);
		EBeanUtilities.added(this.heightSpinner, this, spinnerframeX_,
				(int) spinnerframeY_, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		firstRowY += LayoutMetrics.rowGap * 3;
		secondColumnX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent;
		spinnerframeX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.buttonWidth
				* 2 + LayoutMetrics.spacing;
		spinnerframeY_ = (float) (firstRowY - LayoutMetrics.spinnerOffset);
		this.widthTitle.added(this, secondColumnX_, firstRowY);
		EBeanUtilities.added(this.widthSpinner, this, spinnerframeX_,
				(int) spinnerframeY_, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		firstRowY += LayoutMetrics.rowGap * 3;
		secondColumnX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent;
		spinnerframeX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.buttonWidth
				* 2 + LayoutMetrics.spacing;
		spinnerframeY_ = (float) (firstRowY - LayoutMetrics.spinnerOffset);
		this.rotationTitle.added(this, secondColumnX_, firstRowY);
		EBeanUtilities.added(this.rotationSpinner, this, spinnerframeX_,
				(int) spinnerframeY_, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		firstRowY += LayoutMetrics.rowGap * 3;
		secondColumnX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent;
		spinnerframeX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.buttonWidth
				* 2 + LayoutMetrics.spacing;
		spinnerframeY_ = (float) (firstRowY - LayoutMetrics.spinnerOffset);
		this.scaleHeightTitle.added(this, secondColumnX_, firstRowY);
		EBeanUtilities.added(this.scaleHeightSpinner, this, spinnerframeX_,
				(int) spinnerframeY_, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		firstRowY += LayoutMetrics.rowGap * 3;
		secondColumnX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent;
		spinnerframeX_ = ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.buttonWidth
				* 2 + LayoutMetrics.spacing;
		spinnerframeY_ = (float) (firstRowY - LayoutMetrics.spinnerOffset);
		this.scaleWidthTitle.added(this, secondColumnX_, firstRowY);
		EBeanUtilities.added(this.scaleWidthSpinner, this, spinnerframeX_,
				(int) spinnerframeY_, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		// The lock checkbox row follows the scale width row at three indents, not three row gaps.
		firstRowY += LayoutMetrics.indent * 3;
		this.lockRatioBox.added(this, ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent, firstRowY);
		firstRowY += LayoutMetrics.spacing
				+ LayoutMetrics.lineGap;

		// unitType now holds the app type and is compared with 1 and 2 to choose where the drag
		// checkbox goes.
		this.unitType = this.editorContext.getAppType();
		if (this.unitType != 1 && this.unitType != 2) {
			this.dragBox.added(this, ChartLayoutMetrics.leftMargin
					+ LayoutMetrics.buttonHeight, firstRowY);
		} else {
			this.dragBox.added(this, ChartLayoutMetrics.leftMargin
					+ LayoutMetrics.buttonHeight, firstRowY);
		}

		firstRowY += LayoutMetrics.step
				+ LayoutMetrics.rowGap;
		this.originalSizeLabel.added(this, ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.indent, firstRowY);
		firstRowY += LayoutMetrics.spacing
				+ LayoutMetrics.lineGap;
		this.heightLabel.added(this, ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.labelHeight, firstRowY);
		EBeanUtilities.added(this.originalHeightLabel, this,
				ChartLayoutMetrics.leftMargin
						+ LayoutMetrics.labelHeight
						+ fm.stringWidth("高度:")
						+ LayoutMetrics.labelGap, firstRowY,
				ChartLayoutMetrics.valueWidth,
				LayoutMetrics.labelHeight);
		this.widthLabel.added(this, ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.step
				* 8, firstRowY);
		EBeanUtilities.added(this.originalWidthLabel, this,
				ChartLayoutMetrics.leftMargin
						+ LayoutMetrics.step
						* 8
						+ fm.stringWidth("高度:")
						+ LayoutMetrics.labelGap, firstRowY,
				ChartLayoutMetrics.valueWidth,
				LayoutMetrics.labelHeight);
		int buttonWidth = fm.stringWidth("重新设置(S)")
				+ ChartLayoutMetrics.buttonPadding;
		Math.max(buttonWidth, LayoutMetrics.buttonWidth);
		firstRowY += LayoutMetrics.lineGap
				+ LayoutMetrics.rowGap;
		EBeanUtilities.added(this.resetButton, this, ChartLayoutMetrics.leftMargin
				+ LayoutMetrics.labelHeight, firstRowY, LayoutMetrics.buttonWidth
				- LayoutMetrics.step,
				LayoutMetrics.buttonHeight);
		// When the first selected object has type 22, its selected children are used in its place;
		// objects is read at index 0, so an empty array is not expected here.
		ISolidObject[] objects = this.editorContext.getShapeMediator() != null ? this.editorContext
				.getShapeMediator().getSelectedObjects() : null;
		ISolidObject[] selectedObjects;
		if (objects == null) {
			selectedObjects = null;
		} else {
			if (objects[0].getObjectType() == 22) {
				selectedObjects = ShapeObjectUtils.getSelectedChildren(objects);
			} else {
				selectedObjects = objects;
			}
		}
		if (selectedObjects != null)
			this.hasGroupSelection = AttLibUtil
					.containsContentObject(selectedObjects);
		// contentBottom ends below the reset button when there is a content object and below the
		// drag checkbox otherwise, plus one spacing; getContentBottom returns it to the host.
		this.contentBottom = (this.hasGroupSelection ? this.resetButton.getY()
				+ this.resetButton.getHeight() : this.dragBox.getY()
				+ this.dragBox.getHeight())
				+ LayoutMetrics.spacing;
		this.setOpaque(false);
	}

	/**
	 * Repositions only the five spinners so that they stay aligned to the right edge when the pane
	 * is resized; the other controls keep the places set by layoutComponents.
	 */
	public void resizeControls(int width, int height) {
		// The width never drops below DPIAdjust(253). If DPIAdjust returns its argument unchanged,
		// a width of 200 becomes 253 and a width of 300 is kept.
		int adjustedWidth = width > UIConstants
				.DPIAdjust(253) ? width
				: UIConstants.DPIAdjust(253);
		this.setSize(adjustedWidth, height);
		// Spinners start DPIAdjust(111) in from the right margin. With width 300, rightMargin 10
		// and no DPI scaling, x = 300 - 10 - 111 = 179.
		byte spinnerFrameWidth = 111;
		int spinnerFrameX = adjustedWidth
				- LayoutMetrics.rightMargin
				- UIConstants.DPIAdjust(spinnerFrameWidth);
		int spinnerFrameY = LayoutMetrics.spinnerOffset;
		EBeanUtilities.setBounds(this.heightSpinner, this, spinnerFrameX,
				spinnerFrameY, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		spinnerFrameY += LayoutMetrics.rowGap * 3;
		EBeanUtilities.setBounds(this.widthSpinner, this, spinnerFrameX,
				spinnerFrameY, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		spinnerFrameY += LayoutMetrics.rowGap * 3;
		EBeanUtilities.setBounds(this.rotationSpinner, this, spinnerFrameX,
				spinnerFrameY, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		spinnerFrameY += LayoutMetrics.rowGap * 3;
		EBeanUtilities.setBounds(this.scaleHeightSpinner, this, spinnerFrameX,
				spinnerFrameY, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		spinnerFrameY += LayoutMetrics.rowGap * 3;
		EBeanUtilities.setBounds(this.scaleWidthSpinner, this, spinnerFrameX,
				spinnerFrameY, SizeConstants.spinnerWidth,
				SizeConstants.spinnerHeight);
		// rightEdge is read after the move so that getRightEdge reflects the new spinner bounds.
		this.rightEdge = this.heightSpinner.getX()
				+ this.heightSpinner.getWidth();
	}

	public int getRightEdge() {
		return this.rightEdge;
	}

	/**
	 * Applies a measure unit to the size spinners and refreshes unitName; limits and unit strings
	 * change only when the unit differs from unitIndex, while unitName is always recomputed.
	 */
	protected void updateUnit(int unit, boolean forText) {
		if (unit != this.unitIndex) {
			this.unitIndex = unit;
			// Upper limit is the maximum size (maxAltSize when forText) times 100, converted to
			// the unit, divided by 100 and multiplied by DPIZoom. Scaling by 100 before conversion
			// and dividing after keeps two decimals through convertToUnit.
			float limit = (float) ((forText ? DlgUtility.convertToUnit(this.unitIndex,
					PointSizes.maxAltSize * 100, false) / 100.0F
					: DlgUtility.convertToUnit(this.unitIndex,
							PointSizes.maxSize * 100.0F, false) / 100.0F)
					* UIConstants.DPIZoom);
			String unitKey;
			if (this.unitIndex >= 0 && this.unitIndex <= 4) {
				unitKey = DlgUtility.getUnitName(this.unitIndex);
			} else {
				unitKey = DlgUtility.getDefaultUnitName();
				this.heightSpinner.setIncrement(1.0D);
				this.widthSpinner.setIncrement(1.0D);
			}
			this.heightSpinner.setLimit(0.0D, limit, true, false, 0.0D);
			this.widthSpinner.setLimit(0.0D, limit, true, false, 0.0D);
			this.heightSpinner.setUnitString(unitKey);
			this.widthSpinner.setUnitString(unitKey);
		}
		// unitName follows the option's measure unit rather than the unit argument; units outside
		// 0..4 leave it as an empty string.
		int adjustedUnit = this.editorContext.getOptions().getMeasureUnit();
		this.unitName = "";

		switch (adjustedUnit) {
		case 0:
			this.unitName = "英寸";
			break;
		case 1:
			this.unitName = "厘米";
			break;
		case 2:
			this.unitName = "毫米";
			break;
		case 3:
			this.unitName = "磅";
			break;
		case 4:
			this.unitName = "十二点活字";
		}

	}

	/**
	 * Returns the height in document units rounded to two decimals, or -1 when the field is blank,
	 * and caches the raw display value. For example, if fromUnit gives 28.3465, it returns
	 * round(2834.65) / 100 = 28.35.
	 */
	protected float getHeightValue() {
		if (this.isHeightEmpty()) {
			return -1.0F;
		} else {
			this.cachedHeight = (float) this.heightSpinner.getValue();
			return Math.round(DlgUtility.fromUnit(this.cachedHeight,
					this.unitIndex) * 100.0F) / 100.00F;
		}
	}

	/**
	 * Takes a height in document units, or -1 to blank the field; the display value is rounded by
	 * setSpinnerValue before it is shown.
	 */
	public void setHeightValue(float height) {
		if (height == -1.0F) {
			this.heightSpinner.setValue(null);
		} else {
			this.cachedHeight = DlgUtility.toDisplayUnit(height, this.unitIndex);
			this.setSpinnerValue(this.heightSpinner, this.cachedHeight);
			this.adjuster.setFontSize(this.cachedHeight);
		}

		// On the -1 path cachedHeight is not changed, so lastHeight keeps the previous cached
		// value unless a caller set cachedHeight to -1 first, as setAllEnabled and reloadSelection
		// do.
		this.lastHeight = this.cachedHeight;
	}

	protected float getWidthValue() {
		if (this.isWidthEmpty()) {
			return -1.0F;
		} else {
			this.cachedWidth = (float) this.widthSpinner.getValue();
			return Math.round(DlgUtility.fromUnit(this.cachedWidth,
					this.unitIndex) * 100.0F) / 100.00F;
		}
	}

	/**
	 * Mirror of setHeightValue for the width field: it takes document units and caches the display
	 * value.
	 */
	protected void setWidthValue(float width) {
		if (width == -1.0F) {
			this.widthSpinner.setValue(null);
		} else {
			this.cachedWidth = DlgUtility.toDisplayUnit(width, this.unitIndex);
			this.setSpinnerValue(this.widthSpinner, this.cachedWidth);
			this.adjuster.setLineSpacing(this.cachedWidth);
		}

		this.lastWidth = this.cachedWidth;
	}

	/**
	 * Returns the physical height shared by every selected picture, or -1 when any object is not a
	 * picture or the heights differ. A first object that is not a picture also yields -1, and the
	 * array must not be empty.
	 */
	public int getSharedWidthValue(ISolidObject[] objects) {
		int result = -1;
		if (objects == null)
			return result;
		if (AttLibUtil.isPicture(objects[0])) {
			PictureObject first = (PictureObject) objects[0].getDataByPointer();
			result = first.getPhysicalHeight();
			int length = objects.length;

			for (int i = 1; i < length; ++i) {
				if (!AttLibUtil.isPicture(objects[i]))
					return -1;
				PictureObject data = (PictureObject) objects[i]
						.getDataByPointer();
				if (data.getPhysicalHeight() != result)
					return -1;
			}
		}

		return result;
	}

	/**
	 * Same check as the method above, but over the pictures' physical widths.
	 */
	public int getSharedHeightValue(ISolidObject[] objects) {
		int result = -1;
		if (objects == null)
			return result;
		if (AttLibUtil.isPicture(objects[0])) {
			PictureObject first = (PictureObject) objects[0].getDataByPointer();
			result = first.getPhysicalWidth();
			int length = objects.length;

			for (int i = 1; i < length; ++i) {
				if (!AttLibUtil.isPicture(objects[i]))
					return -1;
				PictureObject data = (PictureObject) objects[i]
						.getDataByPointer();
				if (data.getPhysicalWidth() != result)
					return -1;
			}
		}

		return result;
	}

	/**
	 * Works out, for each picture, the physical height less the shadow offsets taken as a
	 * percentage of it, and returns that value if all pictures agree, or -1. For example, a height
	 * of 200 with offsets 10 and 5 gives 200 - round(15 * 200 / 100) = 170.
	 */
	public int getSharedHorizontalOffset(ISolidObject[] objects) {
		int offset = -1;
		int result = -1;
		if (objects == null)
			return result;
		if (AttLibUtil.isPicture(objects[0])) {
			PictureObject first = (PictureObject) objects[0].getDataByPointer();
			int size = first.getPhysicalHeight();
			result = size - Math.round((first.getShadowOffsetX() + first.getShadowOffsetY()) * size / 100.0F);
			int count = objects.length;

			for (int i = 1; i < count; ++i) {
				if (!AttLibUtil.isPicture(objects[i]))
					return -1;
				PictureObject data = (PictureObject) objects[i]
						.getDataByPointer();
				size = data.getPhysicalHeight();
				offset = size
						- Math.round((data.getShadowOffsetX() + data
								.getShadowOffsetY()) * size / 100.0F);
				if (offset != result)
					return -1;
			}
		}

		return result;
	}

	/**
	 * Same as getSharedHorizontalOffset, but uses the physical width and the two shadow size
	 * values; a width of 300 with sizes 5 and 5 gives 300 - round(10 * 300 / 100) = 270.
	 */
	public int getSharedVerticalOffset(ISolidObject[] objects) {
		int offset = -1;
		int result = -1;
		if (objects == null)
			return result;
		if (AttLibUtil.isPicture(objects[0])) {
			PictureObject first = (PictureObject) objects[0].getDataByPointer();
			int size = first.getPhysicalWidth();
			result = size
					- Math.round((first.getShadowSizeX() + first
							.getShadowSizeY()) * size / 100.0F);
			int count = objects.length;

			for (int i = 1; i < count; ++i) {
				if (!AttLibUtil.isPicture(objects[i]))
					return -1;
				PictureObject data = (PictureObject) objects[i]
						.getDataByPointer();
				size = data.getPhysicalWidth();
				offset = size
						- Math.round((data.getShadowSizeX() + data
								.getShadowSizeY()) * size / 100.0F);
				if (offset != result)
					return -1;
			}
		}

		return result;
	}

	/**
	 * Returns the scale percentage truncated to an int, or -1 when the field is blank or shows
	 * only the percent sign.
	 */
	protected int getScaleHeightValue() {
		return this.isScaleHeightEmpty() ? -1 : (int) this.scaleHeightSpinner
				.getValue();
	}

	/**
	 * -1 blanks the field without calling the adjuster; any other value is shown and passed to the
	 * adjuster. The stored value is what hasPendingChanges compares against later.
	 */
	protected void setScaleHeightValue(int scale) {
		if (scale == -1) {
			this.scaleHeightSpinner.setValue(null);
		} else {
			this.scaleHeightSpinner.setValue(scale);
			this.adjuster.setOpacity(scale);
		}

		this.scaleHeightValue = scale;
	}

	protected int getScaleWidthValue() {
		return this.isScaleWidthEmpty() ? -1 : (int) this.scaleWidthSpinner
				.getValue();
	}

	protected void setScaleWidthValue(int scale) {
		if (scale == -1) {
			this.scaleWidthSpinner.setValue(null);
		} else {
			this.scaleWidthSpinner.setValue(scale);
			this.adjuster.setRotation(scale);
		}

		this.scaleWidthValue = scale;
	}

	/**
	 * Folds the typed angle into 0..359 for values from -359 up. For example, 725 gives 725 % 360
	 * = 5 and -30 gives -30 % 360 + 360 = 330, while 0..359 pass unchanged. A blank field gives
	 * -1.
	 */
	protected int getRotationValue() {
		if (this.isRotationEmpty()) {
			return -1;
		} else {
			int angle = (int) this.rotationSpinner.getValue();
			if (angle >= 360) {
				angle %= 360;
			} else if (angle < 0) {
				angle %= 360;
				angle += 360;
			}

			return angle;
		}
	}

	/**
	 * -1 blanks the rotation field; any other angle is shown as given, without folding.
	 */
	protected void setRotationValue(int angle) {
		if (angle == -1) {
			this.rotationSpinner.setValue(null);
		} else {
			this.rotationSpinner.setValue(angle);
			this.adjuster.setAlignment(angle);
		}

		this.rotationValue = angle;
	}

	/**
	 * Returns the checkbox state as an int from SpinnerUtil; a nonzero state is what enables the
	 * drag box elsewhere.
	 */
	protected int getLockRatioValue() {
		return SpinnerUtil.getCheckState(this.lockRatioBox);
	}

	/**
	 * After setting the state, the drag box is enabled only when the lock box is enabled, the new
	 * state is nonzero and no canvas object is selected; the selected flag is stored for change
	 * detection.
	 */
	protected void setLockRatioValue(int state) {
		SpinnerUtil.setCheckState(this.lockRatioBox, state);
		this.dragBox.setEnabled(this.lockRatioBox.isEnabled() && state != 0
				&& !this.hasCanvasObject);
		this.lockRatioState = this.lockRatioBox.isSelected();
	}

	protected int getDragValue() {
		return SpinnerUtil.getCheckState(this.dragBox);
	}

	/**
	 * Records the drag box's selected state, so that hasPendingChanges does not report this
	 * programmatic change as a user edit.
	 */
	protected void setDragValue(int state) {
		SpinnerUtil.setCheckState(this.dragBox, state);
		this.dragState = this.dragBox.isSelected();
	}

	/**
	 * A field counts as empty when its trimmed text is blank or equals unitName, so a field
	 * showing only the unit suffix is treated the same as a cleared one.
	 */
	protected boolean isHeightEmpty() {
		return this.heightSpinner.getEditor().getText().trim().equals("")
				|| this.heightSpinner.getEditor().getText().trim()
						.equals(this.unitName) ? true : false;
	}

	protected boolean isWidthEmpty() {
		return this.widthSpinner.getEditor().getText().trim().equals("")
				|| this.widthSpinner.getEditor().getText().trim()
						.equals(this.unitName) ? true : false;
	}

	/**
	 * Scale fields count as empty when they show nothing or only the percent sign; the rotation
	 * field uses the degree sign in the same way.
	 */
	protected boolean isScaleHeightEmpty() {
		return this.scaleHeightSpinner.getEditor().getText().trim().equals("")
				|| this.scaleHeightSpinner.getEditor().getText().trim()
						.equals("%") ? true : false;
	}

	protected boolean isScaleWidthEmpty() {
		return this.scaleWidthSpinner.getEditor().getText().trim().equals("")
				|| this.scaleWidthSpinner.getEditor().getText().trim()
						.equals("%") ? true : false;
	}

	protected boolean isRotationEmpty() {
		return this.rotationSpinner.getEditor().getText().trim().equals("")
				|| this.rotationSpinner.getEditor().getText().trim()
						.equals("°") ? true : false;
	}

	protected void setRotationEnabled(boolean enabled) {
		this.rotationSpinner.setEnabled(enabled);
		this.rotationTitle.setEnabled(enabled);
	}

	/**
	 * The first argument disables when true; when keep is true the call changes nothing, and
	 * disabling also blanks both scale fields.
	 */
	protected void setScaleEnabled(boolean disabled, boolean keep) {
		if (!keep) {
			this.scaleHeightSpinner.setEnabled(!disabled);
			this.scaleWidthSpinner.setEnabled(!disabled);
			this.lockRatioBox.setEnabled(!disabled);
			if (disabled) {
				this.scaleHeightSpinner.setValue(null);
				this.scaleWidthSpinner.setValue(null);
			}
		}

	}

	/**
	 * Only ever disables the drag box; when no canvas object is found, hasCanvasObject is cleared
	 * but the box's enabled state is left alone.
	 */
	protected void checkCanvasObjects(ISolidObject[] objects) {
		this.hasCanvasObject = false;

		for (int i = 0; i < objects.length; ++i) {
			if (objects[i].isCanvasObject()) {
				this.hasCanvasObject = true;
				this.dragBox.setEnabled(false);
			}
		}

	}

	/**
	 * Adjusts the panel to the current selection. It hides the drag box on request, greys out size
	 * and scale while the first object is being edited, disables reset unless all objects are
	 * pictures, and otherwise removes the original-size area. It then recomputes contentBottom.
	 */
	protected void updateForSelection(boolean hideDrag, boolean showOriginal, boolean checkEditing) {
		this.dragBox.setVisible(!hideDrag);
		ISolidObject[] objects = this.editorContext.getShapeMediator() != null ? this.editorContext
				.getShapeMediator().getSelectedObjects() : null;
		ISolidObject[] selectedObjects;
		if (objects == null) {
			selectedObjects = null;
		} else {
			if (objects[0].getObjectType() == 22) {
				selectedObjects = ShapeObjectUtils.getSelectedChildren(objects);
			} else {
				selectedObjects = objects;
			}
		}
		// When checkEditing or showOriginal is true the selection is dereferenced without a null
		// check, so callers pass them only when something is selected.
		if (checkEditing && selectedObjects[0].isEditing()) {
			this.heightTitle.setEnabled(false);
			this.widthTitle.setEnabled(false);
			this.heightSpinner.setValue(null);
			this.widthSpinner.setValue(null);
			this.heightSpinner.setEnabled(false);
			this.widthSpinner.setEnabled(false);
			this.scaleHeightTitle.setEnabled(false);
			this.scaleWidthTitle.setEnabled(false);
			this.scaleHeightSpinner.setValue(null);
			this.scaleWidthSpinner.setValue(null);
			this.scaleHeightSpinner.setEnabled(false);
			this.scaleWidthSpinner.setEnabled(false);
		}

		int length;
		// The reset button is disabled as soon as one selected object is not a picture, but it is
		// never re-enabled here.
		if (showOriginal) {
			boolean hasOtherObject = false;
			length = selectedObjects.length;

			for (int i = 0; i < length; ++i) {
				ISolidObject object = selectedObjects[i];
				if (!AttLibUtil.isPicture(object)) {
					hasOtherObject = true;
				}
			}

			if (hasOtherObject) {
				this.resetButton.setEnabled(false);
			}
		} else {
			// Without the original-size area, the labels and reset button are taken out of the
			// panel and contentBottom falls back to the drag checkbox.
			this.remove(this.originalSizeLabel);
			this.remove(this.heightLabel);
			this.remove(this.originalHeightLabel);
			this.remove(this.widthLabel);
			this.remove(this.originalWidthLabel);
			this.remove(this.resetButton);
			// With nothing selected in app type 0, both checkboxes are cleared so that no stale
			// state shows.
			if (selectedObjects == null
					&& this.editorContext.getAppType() == 0) {
				this.lockRatioBox.setSelected(false);
				this.dragBox.setSelected(false);
			}
		}

		// Unlike checkCanvasObjects, this loop never clears hasCanvasObject, so a flag set by an
		// earlier selection stays in effect.
		length = selectedObjects != null ? selectedObjects.length : 0;

		for (int i = 0; i < length; ++i) {
			ISolidObject object = selectedObjects[i];
			if (object.isCanvasObject()) {
				this.hasCanvasObject = true;
				this.dragBox.setEnabled(false);
			}
		}

		// Same rule as in layoutComponents: below the reset button when a content object is
		// present, otherwise below the drag box, plus one spacing.
		this.contentBottom = AttLibUtil.containsContentObject(selectedObjects) ? this.resetButton
				.getY() + this.resetButton.getHeight() : this.dragBox.getY()
				+ this.dragBox.getHeight();
		this.contentBottom += LayoutMetrics.spacing;
	}

	/**
	 * The argument means disable when true. The original-size value labels are hidden rather than
	 * greyed out, and the drag box follows the same lock-ratio rule as setLockRatioValue.
	 */
	protected void setAllControlsEnabled(boolean disabled) {
		this.heightTitle.setEnabled(!disabled);
		this.widthTitle.setEnabled(!disabled);
		this.rotationTitle.setEnabled(!disabled);
		this.scaleHeightTitle.setEnabled(!disabled);
		this.scaleWidthTitle.setEnabled(!disabled);
		this.originalSizeLabel.setEnabled(!disabled);
		this.heightLabel.setEnabled(!disabled);
		this.originalHeightLabel.setVisible(!disabled);
		this.widthLabel.setEnabled(!disabled);
		this.originalWidthLabel.setVisible(!disabled);
		this.resetButton.setEnabled(!disabled);
		this.heightSpinner.setEnabled(!disabled);
		this.widthSpinner.setEnabled(!disabled);
		this.rotationSpinner.setEnabled(!disabled);
		this.scaleHeightSpinner.setEnabled(!disabled);
		this.scaleWidthSpinner.setEnabled(!disabled);
		this.lockRatioBox.setEnabled(!disabled);
		this.dragBox
				.setEnabled(disabled ? false : this.lockRatioBox.isEnabled()
						&& this.lockRatioBox.getState() != 0
						&& !this.hasCanvasObject);
	}

	/**
	 * Despite its name, true disables the drag box; false re-applies the usual rule: the lock box
	 * is enabled, its state is nonzero and there is no canvas object.
	 */
	public void setDragEnabled(boolean disabled) {
		this.dragBox.setEnabled(disabled ? false : this.lockRatioBox.isEnabled()
				&& this.lockRatioBox.getState() != 0 && !this.hasCanvasObject);
	}

	/**
	 * Greys out both scale fields and the lock checkbox but keeps their values, unlike
	 * setScaleEnabled.
	 */
	protected void disableScaleControls() {
		this.scaleHeightSpinner.setEnabled(false);
		this.scaleWidthSpinner.setEnabled(false);
		this.lockRatioBox.setEnabled(false);
	}

	/**
	 * Greys out the caption labels but hides the two value labels, so no stale original size stays
	 * readable.
	 */
	protected void setLabelsEnabled(boolean enabled) {
		this.originalSizeLabel.setEnabled(enabled);
		this.heightLabel.setEnabled(enabled);
		this.widthLabel.setEnabled(enabled);
		this.originalHeightLabel.setVisible(enabled);
		this.originalWidthLabel.setVisible(enabled);
	}

	/**
	 * Has an effect only in app type 1 with an active text editor that can edit the selection; in
	 * every other case the reset button keeps its state.
	 */
	protected void setResetEnabled(boolean enabled) {
		if (this.editorContext.getAppType() == 1) {
			TextEditor editor = EditorHelper.getActiveEditor(this.editorContext);
			if (editor != null && LockedTextHelper.canEditSelection(editor, false)) {
				this.resetButton.setEnabled(enabled);
			}
		}

	}

	/**
	 * -1 clears the stored original height, the label and also the scale height field text.
	 * Otherwise, units 0..4 show two decimals with the unit name and other units a whole number
	 * with the default name; for example, 2.5449 becomes round(254.49) / 100 = 2.54.
	 */
	protected void setOriginalHeightText(float height) {
		if (height == -1.0F) {
			this.originalHeightValue = -1.0F;
			this.scaleHeightSpinner.getEditor().setText("");
			this.originalHeightLabel.setText("");
		} else {
			float value;
			if (this.unitIndex >= 0 && this.unitIndex <= 4) {
				value = DlgUtility.toDisplayUnit(height, this.unitIndex);
				value = (float) Math.round(value * 100.0F) / 100.0F;
				this.originalHeightLabel.setText(Float.toString(value).concat(
						DlgUtility.getUnitName(this.unitIndex)));
			} else {
				value = DlgUtility.toDisplayUnit(height, this.unitIndex);
				value = (float) Math.round(value);
				this.originalHeightLabel.setText(Float.toString(value).concat(
						DlgUtility.getDefaultUnitName()));
			}

			this.originalHeightLabel.setVisible(true);
		}

	}

	/**
	 * Width counterpart of setOriginalHeightText; on -1 it also blanks the scale width field.
	 */
	protected void setOriginalWidthText(float width) {
		if (width == -1.0F) {
			this.originalWidthValue = -1.0F;
			this.scaleWidthSpinner.getEditor().setText("");
			this.originalWidthLabel.setText("");
		} else {
			float value;
			if (this.unitIndex >= 0 && this.unitIndex <= 4) {
				value = DlgUtility.toDisplayUnit(width, this.unitIndex);
				value = (float) Math.round(value * 100.0F) / 100.0F;
				this.originalWidthLabel.setText(Float.toString(value).concat(
						DlgUtility.getUnitName(this.unitIndex)));
			} else {
				value = DlgUtility.toDisplayUnit(width, this.unitIndex);
				value = (float) Math.round(value);
				this.originalWidthLabel.setText(Float.toString(value).concat(
						DlgUtility.getDefaultUnitName()));
			}

			this.originalWidthLabel.setVisible(true);
		}

	}

	/**
	 * Stores the original height in display units for applyFieldChange; -1 stays -1 to mark it as
	 * unknown.
	 */
	public void setOriginalHeight(float height) {
		if (height == -1.0F) {
			this.originalHeightValue = -1.0F;
		} else {
			this.originalHeightValue = DlgUtility.toDisplayUnit(height,
					this.unitIndex);
		}

	}

	public void setOriginalWidth(float width) {
		if (width == -1.0F) {
			this.originalWidthValue = -1.0F;
		} else {
			this.originalWidthValue = DlgUtility.toDisplayUnit(width,
					this.unitIndex);
		}

	}

	/**
	 * Swaps number separators: each comma becomes a space and each period becomes a comma, so
	 * "1,234.5" becomes "1 234,5"; null passes through.
	 */
	private String swapDecimalSeparators(String text) {
		if (text == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		int length = text.length();

		for (int i = 0; i < length; ++i) {
			char ch = text.charAt(i);
			if (ch == 44) {
				buffer.append(' ');
			} else if (ch == 46) {
				buffer.append(',');
			} else {
				buffer.append(ch);
			}
		}

		return buffer.toString();
	}

	public void keyTyped(KeyEvent event) {
		int keyCode = event.getKeyCode();
	}

	public int getContentBottom() {
		return this.contentBottom;
	}

	/**
	 * Enter is the only key handled: it syncs the related fields, commits if anything differs from
	 * the selection and then clears the editor's undo history.
	 */
	public void keyPressed(KeyEvent event) {
		Object source = event.getSource();
		// key code 10 is Enter
		if (event.getKeyCode() == 10) {
			// Focus listeners are removed while committing, so that any focus change the commit
			// causes cannot run focusLost and commit a second time; they are added back right
			// after.
			this.heightSpinner.getEditor().removeFocusListener(this);
			this.widthSpinner.getEditor().removeFocusListener(this);
			this.rotationSpinner.getEditor().removeFocusListener(this);
			this.scaleHeightSpinner.getEditor().removeFocusListener(this);
			this.scaleWidthSpinner.getEditor().removeFocusListener(this);
			// Sync runs before the pending check, so a typed size has already updated the scale
			// fields when they are compared with the selection.
			this.applyFieldChange(source);
			int index;
			if (this.hasPendingChanges()) {
				index = this.getSpinnerIndex(source);
				this.commitField(index);
			}

			this.heightSpinner.getEditor().addFocusListener(this);
			this.widthSpinner.getEditor().addFocusListener(this);
			this.rotationSpinner.getEditor().addFocusListener(this);
			this.scaleHeightSpinner.getEditor().addFocusListener(this);
			this.scaleWidthSpinner.getEditor().addFocusListener(this);
			// The caret state of the edited field is cast to UndoManager2 and cleared, so undo in
			// the field cannot bring back text from before the commit.
			if (source instanceof ETextField) {
				CaretState caretState = ((ETextField) source).getCaretState();
				if (caretState != null) {
					UndoManager2 undoManager = (UndoManager2) caretState;
					undoManager.clear();
				}
			}
		}

	}

	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Clears the field's undo history on entry, the same way as after Enter.
	 */
	public void focusGained(FocusEvent event) {
		Object source = event.getSource();
		if (source instanceof ETextField) {
			CaretState caretState = ((ETextField) source).getCaretState();
			if (caretState != null) {
				UndoManager2 undoManager = (UndoManager2) caretState;
				undoManager.clear();
			}
		}

	}

	/**
	 * Commits an edit when focus leaves a field; the pending check runs first so that leaving an
	 * unchanged field does nothing.
	 */
	public void focusLost(FocusEvent event) {
		Object source = event.getSource();
		if (this.hasPendingChanges()) {
			this.applyFieldChange(source);
			int index = this.getSpinnerIndex(source);
			this.commitChanges(false, index);
			this.adjuster.populateSizePanel(this);
		}

	}

	/**
	 * Maps a spinner or its editor to 1 height, 2 width, 3 rotation, 4 scale height or 5 scale
	 * width, and anything else to 0. commitChanges passes this index to the adjuster.
	 */
	protected int getSpinnerIndex(Object source) {
		int index = 0;
		if (source == this.heightSpinner || source == this.heightSpinner.getEditor()) {
			index = 1;
		} else if (source != this.widthSpinner && source != this.widthSpinner.getEditor()) {
			if (source != this.rotationSpinner && source != this.rotationSpinner.getEditor()) {
				if (source != this.scaleHeightSpinner && source != this.scaleHeightSpinner.getEditor()) {
					if (source == this.scaleWidthSpinner || source == this.scaleWidthSpinner.getEditor()) {
						index = 5;
					}
				} else {
					index = 4;
				}
			} else {
				index = 3;
			}
		} else {
			index = 2;
		}
		return index;
	}

	// Finds the first field whose value differs from the selection.
	protected int resolveMode(int mode) {
		// Checks the fields in the order height, width, rotation, scale height, scale width; sizes
		// count as different at 0.01 display units or more, so 5.00 against 5.004 is treated as
		// unchanged. It returns the given mode when no field differs.
		float height = this.adjuster.commonHeight(this.selectedObjects);
		float width = this.adjuster.commonWidth(this.selectedObjects);
		if (!this.isHeightEmpty()
				&& Math.abs(this.heightSpinner.getValue()
						- DlgUtility.toDisplayUnit(height,
								this.unitIndex)) >= 0.01F) {
			mode = 1;
		} else if (!this.isWidthEmpty()
				&& Math.abs(this.widthSpinner.getValue()
						- DlgUtility.toDisplayUnit(width,
								this.unitIndex)) >= 0.01F) {
			mode = 2;
		} else if (!this.isRotationEmpty()
				&& this.rotationSpinner.getValue() != this.adjuster
						.fetchAlignment(this.selectedObjects)) {
			mode = 3;
		} else if (!this.isScaleHeightEmpty()
				&& this.scaleHeightSpinner.getValue() != this.adjuster
						.commonScaleHeight(this.selectedObjects)) {
			mode = 4;
		} else if (!this.isScaleWidthEmpty()
				&& this.scaleWidthSpinner.getValue() != this.adjuster
						.commonScaleWidth(this.selectedObjects)) {
			mode = 5;
		}

		return mode;
	}

	/**
	 * Edits to a single object inside a table are not applied: the panel is refilled from the
	 * selection, which undoes the spinner change.
	 */
	public void stateChanged(ChangeEvent event) {
		if (this.selectedObjects != null && this.selectedObjects.length == 1
				&& TableHelper.getTableOfObject(this.selectedObjects[0]) != null) {
			this.adjuster.populateSizePanel(this);
		} else {
			Object source = event.getSource();
			// Changes raised while typing are ignored here; typed text is committed by Enter or
			// focus loss, and only arrow or programmatic changes commit immediately.
			if (!((ESpinner) source).isKey()) {
				this.applyFieldChange(source);
				if (this.hasPendingChanges()) {
					// In app type 0 a UiState flag is raised before the commit.
					if (this.editorContext != null
							&& this.editorContext.getAppType() == 0) {
						UiState.setFlagB(true);
					}

					int index = this.getSpinnerIndex(source);
					this.commitField(index);
				}

				// Focus goes back to the document's text editor when one is active, and otherwise
				// to the shape view, so the spinner does not keep focus after the change.
				TextEditor editor = EditorHelper
						.getActiveEditor(this.editorContext);
				if (editor != null) {
					editor.requestFocusInWindow();
				} else {
					this.editorContext.getShapeMediator().restoreFocus();
				}

			}
		}
	}

	/**
	 * Re-syncs the size fields from the scale fields when a scale differs from the selection's
	 * common scale; a common scale of -1 (mixed or unknown) is skipped.
	 */
	public void updateScaleFields() {
		if (this.selectedObjects != null) {
			boolean heightChanged = false;
			boolean widthChanged = false;
			if (this.adjuster.commonScaleHeight(this.selectedObjects) != -1) {
				heightChanged = this.scaleHeightSpinner.getValue() != this.adjuster
						.commonScaleHeight(this.selectedObjects);
			}

			if (this.adjuster.commonScaleWidth(this.selectedObjects) != -1) {
				widthChanged = this.scaleWidthSpinner.getValue() != this.adjuster
						.commonScaleWidth(this.selectedObjects);
			}

			if (heightChanged) {
				this.applyFieldChange(this.scaleHeightSpinner);
			}

			if (widthChanged) {
				this.applyFieldChange(this.scaleWidthSpinner);
			}

		}
	}

	// Keeps the related spinners in step after one of them changed.
	private void applyFieldChange(Object source) {
		// Sync works in one of two modes. For shadow mode 0 and a first object not of type 28,
		// sizes are derived from the panel's stored original sizes. For all other selections,
		// sizes are derived from each object's own original size and aspect ratio, and fields on
		// which the objects disagree are blanked.
		this.suppressUpdate = false;
		if (this.selectedObjects != null) {
			// For a content object the padding is converted to display units and its share of the
			// original size is worked out. With totalWidth 1, originalWidthValue 10 and a width
			// field of 4, verticalInset = 1 * 10 / (1 + 4) = 2.
			if (AttLibUtil.containsContentObject(this.selectedObjects)) {
				this.totalWidth = DlgUtility.toDisplayUnit(
						this.horizPadLeft + this.horizPadRight, this.unitIndex);
				this.totalHeight = DlgUtility.toDisplayUnit(
						this.vertPadBottom + this.vertPadTop, this.unitIndex);
				this.verticalInset = (float) (this.totalWidth * this.originalWidthValue / (this.totalWidth + this.widthSpinner
						.getValue()));
				this.horizontalInset = (float) (this.totalHeight * this.originalHeightValue / (this.totalHeight + this.heightSpinner
						.getValue()));
			} else {
				// Without content objects there is no padding, so scale percentages apply to the
				// full original size.
				this.totalWidth = 0.0F;
				this.totalHeight = 0.0F;
				this.verticalInset = 0.0F;
				this.horizontalInset = 0.0F;
			}

			if (this.adjuster.fetchShadowMode(this.selectedObjects, false) == 0
					&& this.selectedObjects[0].getObjectType() != 28) {
				// Branch order: the innermost branch handles scale width, then scale height, then
				// width, and the outermost else handles height.
				if (source != this.heightSpinner
						&& source != this.heightSpinner.getEditor()) {
					if (source != this.widthSpinner
							&& source != this.widthSpinner.getEditor()) {
						if (source != this.scaleHeightSpinner
								&& source != this.scaleHeightSpinner
										.getEditor()) {
							if (source == this.scaleWidthSpinner
									|| source == this.scaleWidthSpinner
											.getEditor()) {
								this.fieldUnchanged = false;
								// Width follows the scale of the unpadded original: 50% of (10 -
								// 2) gives 4. When the original width is unknown, the width field
								// is blanked.
								if (this.originalWidthValue > 0.0F) {
									this.cachedWidth = (float) this.scaleWidthSpinner
											.getValue()
											* (this.originalWidthValue - this.verticalInset)
											/ 100.0F;
									this.setSpinnerValue(
											this.widthSpinner,
											this.cachedWidth);
									this.widthRatio = this.cachedWidth
											/ this.lastWidth;
									this.lastWidth = this.cachedWidth;
								} else {
									this.widthSpinner.getEditor().setText(
											"");
								}
							}
						} else {
							this.fieldUnchanged = false;
							// Height follows the scale of the original height less
							// horizontalInset: 50% of (10 - 2) gives 4; when the original height
							// is unknown, the height field is blanked.
							if (this.originalHeightValue > 0.0F) {
								this.cachedHeight = (float) this.scaleHeightSpinner
										.getValue()
										* (this.originalHeightValue - this.horizontalInset)
										/ 100.0F;
								this.setSpinnerValue(
										this.heightSpinner,
										this.cachedHeight);
								this.heightRatio = this.cachedHeight
										/ this.lastHeight;
								this.lastHeight = this.cachedHeight;
							} else {
								this.heightSpinner.getEditor().setText("");
							}
						}
					} else {
						this.fieldUnchanged = false;
						this.cachedWidth = (float) this.widthSpinner
								.getValue();
						// Padding is added back before the width is compared with the original, so
						// the scale describes the full width including padding.
						float adjustedWidth = this.cachedWidth
								+ this.totalWidth;
						// A JalsaLio object below 0.1 display units is rejected by reloading the
						// values from the selection, and nothing else is updated.
						if (this.selectedObjects[0].isJalsaLio()
								&& (double) adjustedWidth < 0.1D) {
							this.reloadSelection();
							return;
						}

						// The scale is recalculated only while the scale field shows a value, or
						// after an earlier out-of-range result has blanked it.
						if (!this.isScaleWidthEmpty() || !this.widthEditable) {
							float percent = 100.0F;
							float scale;
							if (this.originalWidthValue > 0.0F) {
								// With a width of 3, totalWidth 1 and an original width of 8, the
								// scale is 4 / 8 * 100 = 50. An unknown original gives -1, which
								// the range check below rejects.
								scale = adjustedWidth
										/ this.originalWidthValue
										* percent;
								this.widthRatio = adjustedWidth
										/ this.lastWidth;
							} else {
								scale = -1.0F;
							}

							// A scale outside 0..10675, including the -1 case, blanks the scale
							// field and marks width as not editable instead of showing a value the
							// spinner would reject.
							if (scale > 10675.0F || scale < 0.0F) {
								this.widthEditable = false;
								this.scaleWidthSpinner.getEditor()
										.setText("");
							} else {
								this.scaleWidthSpinner
										.setValue(Math.round(scale));
							}

							this.lastWidth = this.cachedWidth;
						}
					}
				} else {
					this.fieldUnchanged = false;
					this.cachedHeight = (float) this.heightSpinner
							.getValue();
					// Same steps as the width branch: padding is added to the height, and a
					// JalsaLio object below 0.1 display units makes the panel reload instead of
					// applying.
					float adjustedHeight = this.cachedHeight + this.totalHeight;
					if (this.selectedObjects[0].isJalsaLio()
							&& (double) adjustedHeight < 0.1D) {
						this.reloadSelection();
						return;
					}

					// With a height of 3, totalHeight 1 and an original height of 8, the scale
					// becomes 4 / 8 * 100 = 50, shown as 50; a result above 10675 blanks the
					// field.
					if (!this.isScaleHeightEmpty() || !this.heightEditable) {
						float percent = 100.0F;
						float scale;
						if (this.originalHeightValue > 0.0F) {
							scale = adjustedHeight
									/ this.originalHeightValue
									* percent;
							this.heightRatio = adjustedHeight
									/ this.lastHeight;
						} else {
							scale = -1.0F;
						}

						if (scale > 10675.0F || scale < 0.0F) {
							this.heightEditable = false;
							this.scaleHeightSpinner.getEditor()
									.setText("");
						} else {
							this.scaleHeightSpinner
									.setValue(Math.round(scale));
						}

						this.lastHeight = this.cachedHeight;
					}
				}
			} else if (source == this.heightSpinner
					|| source == this.heightSpinner.getEditor()) {
				// Per-object mode: the new height is turned into whole document units, the first
				// object's width and scales are derived from it, and the other objects only decide
				// whether those fields stay filled.
				this.cachedHeight = (float) this.heightSpinner.getValue();
				if (this.selectedObjects[0].isJalsaLio()
						&& this.cachedHeight < 0.1) {
					this.reloadSelection();
					return;
				}

				// The display value is converted to document units and rounded to a whole number
				// before any ratio is taken.
				float height = Math.round(DlgUtility.fromUnit(
						this.cachedHeight, this.unitIndex));
				float aspectRatio = this.selectedObjects[0].getAspectRatio();
				// A locked object keeps width equal to aspect ratio times height. With a ratio of
				// 2 and a new height of 60, the width is 120; with original sizes 100 by 50 both
				// scales become 120%.
				float width = this.selectedObjects[0].getLockRatio() == 1 ? aspectRatio
						* height : this.selectedObjects[0].getWidth();
				float scaleWidth = width
						/ this.selectedObjects[0].getOriwidth();
				float scaleHeight = height
						/ this.selectedObjects[0].getOriheight();
				this.cachedWidth = DlgUtility.toDisplayUnit(width,
						this.unitIndex);
				this.setSpinnerValue(this.widthSpinner, this.cachedWidth);
				this.setSpinnerValue(this.scaleWidthSpinner, scaleWidth * 100.0F);
				this.setSpinnerValue(this.scaleHeightSpinner, scaleHeight * 100.0F);
				int count = this.selectedObjects.length;

				// Starting from the second object, a width or scale that differs from the first
				// object's by 0.01 or more blanks that field, so a mixed selection shows no single
				// value.
				for (int i = 1; i < count; ++i) {
					float otherWidth;
					if (this.selectedObjects[i].getLockRatio() == 1) {
						otherWidth = this.selectedObjects[i]
								.getAspectRatio() * height;
					} else {
						otherWidth = this.selectedObjects[i].getWidth();
					}

					if (Math.abs(width - otherWidth) >= 0.01F) {
						this.widthSpinner.getEditor().setText("");
					}

					if (Math.abs(scaleHeight - height
							/ this.selectedObjects[i].getOriheight()) >= 0.01F) {
						this.scaleHeightSpinner.getEditor().setText("");
					}

					if (Math.abs(scaleWidth - otherWidth
							/ this.selectedObjects[i].getOriwidth()) >= 0.01F) {
						this.scaleWidthSpinner.getEditor().setText("");
					}
				}
			} else if (source == this.widthSpinner
					|| source == this.widthSpinner.getEditor()) {
				// Width edit in per-object mode, the mirror of the height case: height is width
				// divided by the aspect ratio when the ratio is locked, otherwise the current
				// height.
				this.cachedWidth = (float) this.widthSpinner.getValue();
				if (this.selectedObjects[0].isJalsaLio()
						&& this.cachedWidth < 0.1) {
					this.reloadSelection();
					return;
				}

				float width = Math.round(DlgUtility.fromUnit(
						this.cachedWidth, this.unitIndex));
				float aspectRatio = this.selectedObjects[0].getAspectRatio();
				// With a ratio of 2 and a new width of 120, a locked object gets height 60.
				float height = this.selectedObjects[0].getLockRatio() == 1 ? width
						/ aspectRatio : this.selectedObjects[0].getHeight();
				float scaleWidth = width
						/ this.selectedObjects[0].getOriwidth();
				float scaleHeight = height
						/ this.selectedObjects[0].getOriheight();
				this.cachedHeight = DlgUtility.toDisplayUnit(height,
						this.unitIndex);
				this.setSpinnerValue(this.heightSpinner, this.cachedHeight);
				this.setSpinnerValue(this.scaleHeightSpinner, scaleHeight * 100.0F);
				this.setSpinnerValue(this.scaleWidthSpinner, scaleWidth * 100.0F);
				int count = this.selectedObjects.length;

				// Other objects get the same width, so only the height and the two scale fields
				// can end up blank here.
				for (int i = 1; i < count; ++i) {
					float otherHeight;
					if (this.selectedObjects[i].getLockRatio() == 1) {
						otherHeight = width
								/ this.selectedObjects[i]
										.getAspectRatio();
					} else {
						otherHeight = this.selectedObjects[i].getHeight();
					}

					if (Math.abs(height - otherHeight) >= 0.01F) {
						this.heightSpinner.getEditor().setText("");
					}

					if (Math.abs(scaleHeight - otherHeight
							/ this.selectedObjects[i].getOriheight()) >= 0.01F) {
						this.scaleHeightSpinner.getEditor().setText("");
					}

					if (Math.abs(scaleWidth - width
							/ this.selectedObjects[i].getOriwidth()) >= 0.01F) {
						this.scaleWidthSpinner.getEditor().setText("");
					}
				}
			} else if (source == this.scaleHeightSpinner
					|| source == this.scaleHeightSpinner.getEditor()) {
				// The percentage is truncated to a whole number before dividing, so 150.7 is read
				// as 150 and becomes 1.5.
				float scale = (int) this.scaleHeightSpinner.getValue()
						/ 100.0F;
				float height = scale
						* this.selectedObjects[0].getOriheight();
				// Height is scale times the original height; width follows the aspect ratio when
				// locked. For example, 150% of an original height of 40 with ratio 2 gives height
				// 60 and width 120.
				float width = this.selectedObjects[0].getLockRatio() == 1 ? height
						* this.selectedObjects[0].getAspectRatio()
						: this.selectedObjects[0].getWidth();
				float scaleWidth = width
						/ this.selectedObjects[0].getOriwidth();
				this.cachedHeight = DlgUtility.toDisplayUnit(height,
						this.unitIndex);
				this.cachedWidth = DlgUtility.toDisplayUnit(width,
						this.unitIndex);
				this.setSpinnerValue(this.heightSpinner, this.cachedHeight);
				this.setSpinnerValue(this.widthSpinner, this.cachedWidth);
				this.setSpinnerValue(this.scaleWidthSpinner, scaleWidth * 100.0F);
				int count = this.selectedObjects.length;

				// Each other object is compared at the same scale against its own original height
				// and aspect ratio, and fields that disagree are blanked.
				for (int i = 1; i < count; ++i) {
					float otherWidth;
					if (this.selectedObjects[i].getLockRatio() == 1) {
						otherWidth = scale
								* this.selectedObjects[i]
										.getOriheight()
								* this.selectedObjects[i]
										.getAspectRatio();
					} else {
						otherWidth = this.selectedObjects[i].getWidth();
					}

					if (Math.abs(height - scale
							* this.selectedObjects[i].getOriheight()) >= 0.01F) {
						this.heightSpinner.getEditor().setText("");
					}

					if (Math.abs(width - otherWidth) >= 0.01F) {
						this.widthSpinner.getEditor().setText("");
					}

					if (Math.abs(scaleWidth - otherWidth
							/ this.selectedObjects[i].getOriwidth()) >= 0.01F) {
						this.scaleWidthSpinner.getEditor().setText("");
					}
				}
			} else if (source == this.scaleWidthSpinner
					|| source == this.scaleWidthSpinner.getEditor()) {
				// Mirror of the scale height case: width is the scale times the original width,
				// and height is width divided by the aspect ratio when locked.
				float scale = (int) this.scaleWidthSpinner.getValue()
						/ 100.0F;
				float width = scale
						* this.selectedObjects[0].getOriwidth();
				float height = this.selectedObjects[0].getLockRatio() == 1 ? width
						/ this.selectedObjects[0].getAspectRatio()
						: this.selectedObjects[0].getHeight();
				float scaleHeight = height
						/ this.selectedObjects[0].getOriheight();
				this.cachedHeight = DlgUtility.toDisplayUnit(height,
						this.unitIndex);
				this.cachedWidth = DlgUtility.toDisplayUnit(width,
						this.unitIndex);
				this.setSpinnerValue(this.heightSpinner, this.cachedHeight);
				this.setSpinnerValue(this.widthSpinner, this.cachedWidth);
				this.setSpinnerValue(this.scaleHeightSpinner, scaleHeight * 100.0F);
				int count = this.selectedObjects.length;

				for (int i = 1; i < count; ++i) {
					float otherHeight;
					if (this.selectedObjects[i].getLockRatio() == 1) {
						otherHeight = scale
								* this.selectedObjects[i]
										.getOriwidth()
								/ this.selectedObjects[i]
										.getAspectRatio();
					} else {
						otherHeight = this.selectedObjects[i].getHeight();
					}

					if (Math.abs(height - otherHeight) >= 0.01F) {
						this.heightSpinner.getEditor().setText("");
					}

					if (Math.abs(width - scale
							* this.selectedObjects[i].getOriwidth()) >= 0.01F) {
						this.widthSpinner.getEditor().setText("");
					}

					if (Math.abs(scaleHeight - otherHeight
							/ this.selectedObjects[i].getOriheight()) >= 0.01F) {
						this.scaleHeightSpinner.getEditor().setText("");
					}
				}
			}
		}
	}

	/**
	 * Seeds original sizes and aspect ratios from the current selection, expanded to children and
	 * with free-table content removed, then stores the common original sizes in display units.
	 */
	public void refreshFromSelection() {
		ISolidObject[] objects = ShapeObjectUtils.removeFreeTableContent(ShapeObjectUtils
				.getSelectedChildren(this.editorContext.getShapeMediator() != null ? this.editorContext
						.getShapeMediator().getSelectedObjects() : null));
		this.updateAspectRatios(objects);
		if (objects != null) {
			this.adjuster.commonOriHeight(objects);
			this.adjuster.commonOriWidth(objects);
			this.setOriginalHeight(this.adjuster.fetchOriHeight(objects));
			this.setOriginalWidth(this.adjuster.fetchOriWidth(objects));
		}

	}

	/**
	 * Unlocked objects get ratio -1. Locked objects with a non-positive side are skipped entirely.
	 * Original sizes are seeded from the current size only when both are still -1. JalsaLio
	 * containers are handled recursively.
	 */
	public void updateAspectRatios(ISolidObject[] objects) {
		if (objects != null) {
			int length = objects.length;

			for (int i = 0; i < length; ++i) {
				float height = objects[i].getHeight();
				float width = objects[i].getWidth();
				float ratio = -1.0F;
				if (objects[i].getLockRatio() == 1) {
					if (height <= 0.0F || width <= 0.0F) {
						continue;
					}

					// For a locked object of 200 by 100 the ratio is 2, which the per-object mode
					// in applyFieldChange multiplies by height to get width.
					ratio = width / height;
				}

				if (objects[i].getOriheight() == -1.0F
						&& objects[i].getOriwidth() == -1.0F) {
					objects[i].setOriheight(height);
					objects[i].setOriwidth(width);
				}

				objects[i].setAspectRatio(ratio);
				// Containers pass their direct children through the same update, so nested parts
				// get ratios and original sizes as well.
				if (objects[i].isJalsaLioCan()) {
					this.updateAspectRatios(objects[i].getDirectChild());
				}
			}

		}
	}

	/**
	 * Reset restores the selected pictures and refills both this panel and the picture crop panel.
	 * The checkboxes apply the new lock and drag state straight away. In every case focus is then
	 * returned to the document.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.resetButton && this.mediator != null) {
			PictureFormat.resetPicture(this.mediator,
					this.selectedObjects, true, true);
			this.adjuster.populateSizePanel(this);
			ImagePositionPanel panel = this.formatPanel.getPictureCropPanel();
			this.adjuster.populateGeometryPanel(panel);
		} else if (source == this.lockRatioBox || source == this.dragBox) {
			// The drag box depends on the lock box state alone here, without the lock box's
			// enabled check used in setLockRatioValue.
			this.suppressUpdate = false;
			this.dragBox
					.setEnabled(this.lockRatioBox.getState() != 0 && !this.hasCanvasObject);
			// The remembered states are updated only after applying, so hasPendingChanges sees no
			// difference for this change afterwards.
			this.applyToSelection();
			this.lockRatioState = this.lockRatioBox.isSelected();
			this.dragState = this.dragBox.isSelected();
		}

		TextEditor editor = EditorHelper.getActiveEditor(this.editorContext);
		if (editor != null) {
			editor.requestFocusInWindow();
		} else {
			this.editorContext.getShapeMediator().restoreFocus();
		}

	}

	/**
	 * Parses the number in front of the first space of the original-height label; the label text
	 * must contain a space at that position.
	 */
	protected float parseOriginalHeight() {
		String text = this.originalHeightLabel.getText();
		int spaceIndex = text.indexOf(" ");
		text = text.substring(0, spaceIndex);
		float value = Float.parseFloat(text);
		return value;
	}

	protected float parseOriginalWidth() {
		String text = this.originalWidthLabel.getText();
		int spaceIndex = text.indexOf(" ");
		text = text.substring(0, spaceIndex);
		float value = Float.parseFloat(text);
		return value;
	}

	protected void setHorizPadLeft(float value) {
		this.horizPadLeft = value;
	}

	protected void setHorizPadRight(float value) {
		this.horizPadRight = value;
	}

	protected void setVertPadTop(float value) {
		this.vertPadTop = value;
	}

	protected void setVertPadBottom(float value) {
		this.vertPadBottom = value;
	}

	/**
	 * Units 0..4 show two decimals and other units whole numbers. For example, 2.345 becomes
	 * round(234.5) / 100 = 2.35, or 2 for other units.
	 */
	private void setSpinnerValue(ESpinner spinner, float value) {
		if (this.unitIndex >= 0 && this.unitIndex <= 4) {
			spinner.setValue(Math.round(value * 100.0F) / 100.00F);
		} else {
			spinner.setValue(Math.round(value));
		}

	}

	/**
	 * Enables or disables every control; the drag box stays disabled while lock ratio is
	 * unchecked. Disabling also blanks all value fields and sets their stored values to -1.
	 */
	public void setAllEnabled(boolean enabled) {
		this.widthTitle.setEnabled(enabled);
		this.heightTitle.setEnabled(enabled);
		this.rotationTitle.setEnabled(enabled);
		this.scaleHeightTitle.setEnabled(enabled);
		this.scaleWidthTitle.setEnabled(enabled);
		this.heightSpinner.setEnabled(enabled);
		this.widthSpinner.setEnabled(enabled);
		this.rotationSpinner.setEnabled(enabled);
		this.scaleHeightSpinner.setEnabled(enabled);
		this.scaleWidthSpinner.setEnabled(enabled);
		this.lockRatioBox.setEnabled(enabled);
		this.dragBox.setEnabled(enabled);
		if (!this.lockRatioBox.isSelected()) {
			this.dragBox.setEnabled(false);
		}

		this.resetButton.setEnabled(enabled);
		this.heightLabel.setEnabled(enabled);
		this.widthLabel.setEnabled(enabled);
		this.originalHeightLabel.setEnabled(enabled);
		this.originalWidthLabel.setEnabled(enabled);
		// cachedHeight and cachedWidth are set to -1 before the setters run, so lastHeight and
		// lastWidth also become -1.
		if (!enabled) {
			this.cachedHeight = -1.0F;
			this.cachedWidth = -1.0F;
			this.rotationValue = -1;
			this.scaleHeightValue = -1;
			this.scaleWidthValue = -1;
			this.setHeightValue(this.cachedHeight);
			this.setWidthValue(this.cachedWidth);
			this.setRotationValue(this.rotationValue);
			this.setScaleHeightValue(this.scaleHeightValue);
			this.setScaleWidthValue(this.scaleWidthValue);
		}

	}

	/**
	 * Detaches this panel from every control it listens to, clears their references, also empties
	 * the format and parent panels given to the constructor, and nulls the fields. No method may
	 * be called afterwards.
	 */
	public void dispose() {
		this.removeAll();
		if (this.heightSpinner != null) {
			this.heightSpinner.removeChangeListener(this);
			this.heightSpinner.getEditor().removeKeyListener(this);
			this.heightSpinner.getEditor().removeFocusListener(this);
			this.heightSpinner.clearReference();
			this.heightSpinner.removeAll();
		}

		this.heightSpinner = null;
		if (this.widthSpinner != null) {
			this.widthSpinner.removeChangeListener(this);
			this.widthSpinner.getEditor().removeKeyListener(this);
			this.widthSpinner.getEditor().removeFocusListener(this);
			this.widthSpinner.clearReference();
			this.widthSpinner.removeAll();
		}

		this.widthSpinner = null;
		if (this.rotationSpinner != null) {
			this.rotationSpinner.removeChangeListener(this);
			this.rotationSpinner.getEditor().removeKeyListener(this);
			this.rotationSpinner.getEditor().removeFocusListener(this);
			this.rotationSpinner.clearReference();
			this.rotationSpinner.removeAll();
		}

		this.rotationSpinner = null;
		if (this.scaleHeightSpinner != null) {
			this.scaleHeightSpinner.removeChangeListener(this);
			this.scaleHeightSpinner.getEditor().removeKeyListener(this);
			this.scaleHeightSpinner.getEditor().removeFocusListener(this);
			this.scaleHeightSpinner.clearReference();
			this.scaleHeightSpinner.removeAll();
		}

		this.scaleHeightSpinner = null;
		if (this.scaleWidthSpinner != null) {
			this.scaleWidthSpinner.removeChangeListener(this);
			this.scaleWidthSpinner.getEditor().removeKeyListener(this);
			this.scaleWidthSpinner.getEditor().removeFocusListener(this);
			this.scaleWidthSpinner.clearReference();
			this.scaleWidthSpinner.removeAll();
		}

		this.scaleWidthSpinner = null;
		if (this.lockRatioBox != null) {
			this.lockRatioBox.removeActionListener(this);
			this.lockRatioBox.clearReference();
			this.lockRatioBox.removeAll();
		}

		this.lockRatioBox = null;
		if (this.dragBox != null) {
			this.dragBox.removeActionListener(this);
			this.dragBox.clearReference();
			this.dragBox.removeAll();
		}

		this.dragBox = null;
		if (this.heightLabel != null) {
			this.heightLabel.removeAll();
		}

		this.heightLabel = null;
		if (this.widthLabel != null) {
			this.widthLabel.removeAll();
		}

		this.widthLabel = null;
		if (this.originalHeightLabel != null) {
			this.originalHeightLabel.removeAll();
		}

		this.originalHeightLabel = null;
		if (this.originalWidthLabel != null) {
			this.originalWidthLabel.removeAll();
		}

		this.originalWidthLabel = null;
		if (this.resetButton != null) {
			this.resetButton.removeActionListener(this);
			this.resetButton.clearReference();
			this.resetButton.removeAll();
		}

		this.resetButton = null;
		if (this.widthTitle != null) {
			this.widthTitle.removeAll();
		}

		this.widthTitle = null;
		if (this.heightTitle != null) {
			this.heightTitle.removeAll();
		}

		this.heightTitle = null;
		if (this.rotationTitle != null) {
			this.rotationTitle.removeAll();
		}

		this.rotationTitle = null;
		if (this.scaleHeightTitle != null) {
			this.scaleHeightTitle.removeAll();
		}

		this.scaleHeightTitle = null;
		if (this.scaleWidthTitle != null) {
			this.scaleWidthTitle.removeAll();
		}

		this.scaleWidthTitle = null;
		if (this.formatPanel != null) {
			this.formatPanel.clearReference();
			this.formatPanel.removeAll();
			this.formatPanel = null;
		}

		if (this.parentPanel != null) {
			this.parentPanel.clearReference();
			this.parentPanel.removeAll();
			this.parentPanel = null;
		}

		// The flags go back to their initial values, with unitIndex at -1 as in a new instance.
		this.editorContext = null;
		this.selectedObjects = null;
		if (this.adjuster != null) {
			this.adjuster.release();
			this.adjuster = null;
		}

		this.mediator = null;
		this.cellSheet = null;
		this.shapeView = null;
		this.owner = null;
		this.unitIndex = -1;
		this.hasCanvasObject = false;
		this.heightEditable = true;
		this.widthEditable = true;
		this.needsRefresh = false;
	}

	/**
	 * Returns true when a field differs from the selection. Along the way it may reload the panel,
	 * move objects so they fit inside the current canvas, and write normalized values back into
	 * fields that match.
	 */
	protected boolean hasPendingChanges() {
		// The mediator is read again because the view that owns the selection may have changed
		// since construction.
		this.mediator = this.editorContext.getShapeMediator();
		if (this.selectedObjects != null && this.mediator != null) {
			// A field that fails its check reloads the selection's values and reports no change,
			// so the value is never applied.
			if (this.isSpinnerLocked(this.heightSpinner)
					|| this.isSpinnerLocked(this.widthSpinner)
					|| this.isSpinnerLocked(this.scaleHeightSpinner)
					|| this.isSpinnerLocked(this.scaleWidthSpinner)
					|| this.isSpinnerLocked(this.rotationSpinner)) {
				this.reloadSelection();
				return false;
			}

			// A blank size or rotation is allowed only for a mixed selection, a picture, or a
			// single object for which both isAllType15 and isEditing hold; in other cases the
			// values are reloaded.
			if (this.isHeightEmpty() || this.isWidthEmpty()
					|| this.isRotationEmpty()) {
				if (this.selectedObjects.length == 1
						&& (!AttLibUtil.isAllType15(this.selectedObjects)
								|| !this.selectedObjects[0].isEditing())
						&& !AttLibUtil
								.isPicture(this.selectedObjects[0])) {
					this.reloadSelection();
					return false;
				}
			}

			// The current canvas, if any, bounds every other selected object; the canvas itself is
			// never clamped.
			ISolidObject rectX = this.mediator.getCurrentCanvas();
			this.shapeView = this.mediator.getView();
			Rectangle2D.Float viewBounds = null;
			if (this.shapeView != null && this.shapeView.getAppType() == 3) {
				viewBounds = (Rectangle2D.Float) this.shapeView.getMediator()
						.call(8, (Object) null);
			}

			for (int i = 0; i < this.selectedObjects.length; ++i) {
				float x;
				float y;
				float newWidth;
				float newHeight;
				if (rectX != null && rectX != this.selectedObjects[i]) {
					x = this.selectedObjects[i].getX();
					y = this.selectedObjects[i].getY();
					newWidth = this.getWidthValue();
					newHeight = this.getHeightValue();
					// An object that would reach past the canvas's right edge is moved left. With
					// canvas x 0 and width 100, x 70 and width 50 gives x 50; a width of 150 would
					// give x -50, so x is pinned at 0 and the width field shrinks to 100.
					if (x + newWidth > rectX.getX() + rectX.getWidth()) {
						x = rectX.getX() + rectX.getWidth() - newWidth;
						if (x < rectX.getX()) {
							x = rectX.getX();
							this.setWidthValue(rectX.getWidth());
						}
					}

					if (y + newHeight > rectX.getY() + rectX.getHeight()) {
						y = rectX.getY() + rectX.getHeight() - newHeight;
						if (y < rectX.getY()) {
							y = rectX.getY();
							this.setHeightValue(rectX.getHeight());
						}
					}

					// The new position is written to the object right away, before any size change
					// is committed.
					this.selectedObjects[i].setXY(x, y);
				}

				// Only when the view has app type 3 does the mediator return bounds; an object
				// whose new size would pass them reloads the panel, but the check goes on.
				if (viewBounds != null) {
					newWidth = this.getWidthValue();
					newHeight = this.getHeightValue();
					if (this.selectedObjects[i].getX() + newWidth > viewBounds.x
							+ viewBounds.width
							|| this.selectedObjects[i].getY() + newHeight > viewBounds.y
									+ viewBounds.height) {
						this.reloadSelection();
					}
				}
			}

			// Height differences of 0.01 display units or more count as a change; a mixed height
			// (-1) or a blank field does not.
			float commonHeight = DlgUtility.toDisplayUnit(this.adjuster.commonHeight(this.selectedObjects),
					this.unitIndex);
			if (commonHeight != -1.0F
					&& !this.isHeightEmpty()
					&& Math.abs(
							commonHeight - (float) this.heightSpinner
									.getValue()) >= 0.01F) {
				return true;
			}

			// Matching values are written back through the setters so the field shows the rounded
			// value and lastHeight stays current.
			this.setHeightValue(this.getHeightValue());
			float commonWidth = DlgUtility.toDisplayUnit(this.adjuster.commonWidth(this.selectedObjects),
					this.unitIndex);
			if (commonWidth == -1.0F
					|| this.isWidthEmpty()
					|| Math.abs(
							commonWidth - (float) this.widthSpinner
									.getValue()) < 0.01F) {
				this.setWidthValue(this.getWidthValue());
				// Rotation is compared exactly against the raw spinner value, without the folding
				// done by getRotationValue.
				float commonRotation = this.adjuster
						.fetchAlignment(this.selectedObjects);
				int newRotation = (int) this.rotationSpinner.getValue();
				if (commonRotation != (float) newRotation) {
					return true;
				} else {
					this.setRotationValue(this.getRotationValue());
					// Scale fields count only while enabled, so a disabled scale never forces a
					// commit.
					this.scaleHeightValue = this.adjuster
							.commonScaleHeight(this.selectedObjects);
					if (this.scaleHeightSpinner.isEnabled()
							&& this.scaleHeightValue != this
									.getScaleHeightValue()) {
						return true;
					} else {
						this.setScaleHeightValue(this
								.getScaleHeightValue());
						this.scaleWidthValue = this.adjuster
								.commonScaleWidth(this.selectedObjects);
						if (this.scaleWidthSpinner.isEnabled()
								&& this.scaleWidthValue != this
										.getScaleWidthValue()) {
							return true;
						} else {
							this.setScaleWidthValue(this
									.getScaleWidthValue());
							// When every value matches, a change to either checkbox is still
							// reported as pending.
							if (this.lockRatioState != this.lockRatioBox
									.isSelected()) {
								return true;
							} else if (this.dragState != this.dragBox
									.isSelected()) {
								return true;
							} else {
								return false;
							}
						}
					}
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Loads the current selection into the panel again, or blanks every field when nothing is
	 * selected.
	 */
	public void reloadSelection() {
		needsRefresh = true;
		int adjustedUnit = this.editorContext.getOptions().getMeasureUnit();
		this.mediator = this.editorContext.getShapeMediator();
		this.selectedObjects = this.mediator != null ? this.mediator
				.getSelectedObjects() : null;
		// Free-table content is removed from the selection before it is stored, so later commits
		// never include it.
		this.selectedObjects = ShapeObjectUtils
				.removeFreeTableContent(this.selectedObjects);
		// The attribute table comes from the active cell sheet. When it is null the method returns
		// before touching the fields, leaving them as they were.
		this.cellSheet = this.editorContext.getShapeMediator() != null ? this.editorContext
				.getShapeMediator().getActiveCellSheet().getBinder().getAttrTable() : null;
		if (this.cellSheet == null) {
			return;
		}

		if (this.selectedObjects != null) {
			this.updateUnit(adjustedUnit, false);
			// A single free table with content steps in whole units; all other selections step in
			// tenths.
			if (AttLibUtil.isSingleFreeTableWithContent(this.selectedObjects)) {
				this.heightSpinner.setIncrement(1.0D);
				this.widthSpinner.setIncrement(1.0D);
			} else {
				this.heightSpinner.setIncrement(0.1D);
				this.widthSpinner.setIncrement(0.1D);
			}

			this.adjuster.populateSizePanel(this);
		} else {
			// With no selection, every stored value is set to -1 first so the setters blank the
			// fields and the last sizes follow.
			this.cachedHeight = -1.0F;
			this.cachedWidth = -1.0F;
			this.rotationValue = -1;
			this.scaleHeightValue = -1;
			this.scaleWidthValue = -1;
			this.setHeightValue(this.cachedHeight);
			this.setWidthValue(this.cachedWidth);
			this.setRotationValue(this.rotationValue);
			this.setScaleHeightValue(this.scaleHeightValue);
			this.setScaleWidthValue(this.scaleWidthValue);
		}

	}

	/**
	 * Applies the checkbox state to the selection. When lock ratio is on, each object's aspect
	 * ratio is first taken from its current size; objects with a non-positive side keep their old
	 * ratio.
	 */
	private void applyToSelection() {
		int lockRatio = this.getLockRatioValue();
		int drag = this.getDragValue();
		// This step also replaces the selectedObjects field with the expanded children, without
		// free-table content, and later commits use that array.
		if (lockRatio == 1) {
			this.selectedObjects = ShapeObjectUtils
					.getSelectedChildren(this.selectedObjects);
			this.selectedObjects = ShapeObjectUtils
					.removeFreeTableContent(this.selectedObjects);
			int length = this.selectedObjects.length;

			for (int i = 0; i < length; ++i) {
				float height = this.selectedObjects[i].getHeight();
				float width = this.selectedObjects[i].getWidth();
				float ratio = -1.0F;
				if (height <= 0.0F || width <= 0.0F) {
					continue;
				}

				ratio = width / height;
				this.selectedObjects[i].setAspectRatio(ratio);
			}
		}

		IShapeMediator shapeMediator = this.editorContext != null ? this.editorContext.getShapeMediator() : null;
		this.shapeView = shapeMediator != null ? shapeMediator.getView() : null;
		// In app type 1, picture clipping is switched off around the format change and switched
		// back on afterwards, with action 384 disabled in between; isPCChange marks that it has to
		// be restored.
		if (this.shapeView != null && this.shapeView.getAppType() == 1 && this.shapeView.isPictureClip()) {
			this.shapeView.setPictureClip(false);
			this.shapeView.setIsPCChange(true);
			this.editorContext.getActionManager().setEnabledState(384, false);
		}

		this.adjuster.applyFormatChange(lockRatio, drag, this.selectedObjects);
		if (this.shapeView != null && this.shapeView.getAppType() == 1 && this.shapeView.isPCChange()) {
			this.shapeView.setPictureClip(true);
			this.shapeView.setIsPCChange(false);
			shapeMediator.pictureClip();
			this.editorContext.getActionManager().setEnabledState(384, true);
		}

	}

	/**
	 * Commits the field with the given index and refills the panel from the updated selection,
	 * which replaces any values the adjuster changed.
	 */
	private void commitField(int spinnerIndex) {
		this.commitChanges(false, spinnerIndex);
		this.adjuster.populateSizePanel(this);
	}

	/**
	 * Applies the edited field to the selection. An index of -1 lets resolveMode pick the first
	 * field that differs. flag is passed on to the adjuster unchanged.
	 */
	public void commitChanges(boolean flag, int spinnerIndex) {
		// A field that fails its check reloads the selection instead of applying anything.
		if (this.isSpinnerLocked(this.heightSpinner)
				|| this.isSpinnerLocked(this.widthSpinner)
				|| this.isSpinnerLocked(this.scaleHeightSpinner)
				|| this.isSpinnerLocked(this.scaleWidthSpinner)
				|| this.isSpinnerLocked(this.rotationSpinner))
			this.reloadSelection();
		else {
			this.mediator = (ShapeController) this.editorContext.getShapeMediator();
			if (this.selectedObjects != null && this.mediator != null) {
				if (spinnerIndex == -1) {
					spinnerIndex = this.resolveMode(spinnerIndex);
				}

				// With wrap mode 2, text attribute mode 0 is applied first, and a line pattern
				// panel that is showing is refreshed to match.
				if (this.adjuster.fetchWrapMode(this.selectedObjects) == 2) {
					AttLibUtil.applyTextAttrMode(this.editorContext,
							this.selectedObjects, 0);
					if (this.owner.getPropertyPanel() != null
							&& this.owner.getPropertyPanel().getCurrentPage() != null) {
						LinePatternPanel panel = this.owner
								.getPropertyPanel().getLinePatternPanel();
						if (panel != null && panel.isShowing()) {
							panel.refresh();
						}
					}
				}

				this.adjuster.applySizeChange(this, flag,
						this.selectedObjects, spinnerIndex);
				ISolidObject[] children = null;
				int count = 0;

				// JalsaLio containers inside groups are refreshed after the size change so that
				// connected objects follow it.
				for (int i = 0; i < this.selectedObjects.length; ++i) {
					if (this.selectedObjects[i].isGroup()) {
						children = this.selectedObjects[i].getObjects();
						count = children == null ? 0 : children.length;

						for (int j = 0; j < count; ++j) {
							ISolidObject child = children[j];
							if (child.isJalsaLioCan() && this.mediator
									.getMainControl() != null) {
								LayoutRules.refreshConnectedObject(
										this.mediator, child);
							}
						}
					}
				}

				// A flagged selection event is fired on the model after the change so that
				// listeners redraw the selection.
				this.mediator.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator
								.getView(), this.selectedObjects, true, 0x68));

				children = null;
				boolean regenerate = false;
				count = this.selectedObjects == null ? 0
						: this.selectedObjects.length;

				// Refilling the panel is needed only when a JalsaLio part that is not a container
				// was resized.
				for (int i = 0; i < count; ++i) {
					if (this.selectedObjects[i].isJalsaLio()
							&& !this.selectedObjects[i].isJalsaLioCan()) {
						regenerate = true;
					}
				}

				if (regenerate) {
					this.adjuster.populateSizePanel(this);
				}
			}
		}
	}

	/**
	 * Checks only the spinner passed in, so at most one of the flags can be true; any other
	 * argument gives false.
	 */
	private boolean isSpinnerLocked(Object spinner) {
		boolean heightLocked = false;
		boolean widthLocked = false;
		boolean scaleHeightLocked = false;
		boolean otherLocked = false;
		int index = 0;
		if (spinner == this.heightSpinner) {
			heightLocked = ShapePropertyState.showSpinnerError(this.heightSpinner);
		} else if (spinner == this.widthSpinner) {
			widthLocked = ShapePropertyState.showSpinnerError(this.widthSpinner);
		} else if (spinner == this.scaleHeightSpinner) {
			scaleHeightLocked = ShapePropertyState.showSpinnerError(this.scaleHeightSpinner);
		} else if (spinner == this.scaleWidthSpinner) {
			otherLocked = ShapePropertyState.showSpinnerError(this.scaleWidthSpinner);
		} else if (spinner == this.rotationSpinner) {
			otherLocked = ShapePropertyState.showSpinnerError(this.rotationSpinner);
		}

		return heightLocked || widthLocked || scaleHeightLocked || otherLocked;
	}

	/**
	 * Task-pane hooks: no separate component, no minimum height, no info to return, and nothing to
	 * do when added.
	 */
	public JComponent getComponent() {
		return null;
	}

	public int getMinHeight(int target) {
		return 0;
	}

	/**
	 * The host removes this panel through this hook, which disposes it, so the panel cannot be
	 * reused after removal.
	 */
	public void willBeRemoved() {
		this.dispose();
	}

	public void hasBeenAdded() {
	}

	public Object checkInfo(int type, Object info) {
		return null;
	}

	/**
	 * Becomes true after any reloadSelection call and stays true until dispose.
	 */
	public boolean needsRefresh() {
		return needsRefresh;
	}
}
