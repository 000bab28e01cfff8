/*
 * Builds a task-pane panel of eight spinners for an image shape's scale width and height, x and y
 * offset, and crop width, height, left and top, placed at fixed pixel rows under two titles.
 * updateFromSelection reads the mediator's selection, sets units and limits, lets
 * ShapePropertyState fill the spinners through the setters here, and enables the controls for one
 * qualifying object. Edits return through stateChanged, focusLost or Enter in keyPressed. Each
 * records baselines, shifts the offset to match a crop change in updateFromSource, then
 * applyChanges validates every field and writes the panel to the selection.
 */
package app.fill2;
import ui.LayoutMetrics;
import ui.UiMetrics;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.dialog.texture.MnemonicLabel;

import app.clipboard.SelectionEvent;
import app.align.SpinnerUtil;
import app.dialog.line.widget.SwingUtils;
import app.shape.edit.AttLibUtil;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.graphics.common.PointSizes;
import app.api.edit.listener.CellEditorInterface;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Image position panel.
 */
public class ImagePositionPanel extends EPanel implements ITaskPanel, ChangeListener, KeyListener, CellEditorInterface, FocusListener {
    /**
     * host supplies the AppContext in the constructor and the expand button that resizeLayout
     * checks before laying anything out.
     */
    private EPanel parentPanel; // parent panel reference
    private HheaTable host; // host util reference
    /**
     * owner receives the crop width and height, as SpinnerUtil.getSpinnerValue returns them,
     * whenever a crop size spinner changes or its editor gains focus.
     */
    private ActionContext owner; // attribute manager reference
    /**
     * -1 means no unit applied yet, so the first setUnitType call always sets limits, increments
     * and unit strings; codes 0 to 4 get two-decimal values, any other code whole numbers.
     */
    private int unitType = -1; // unit used in panel
    /**
     * Display name of the measure unit, set by setUnitType; editor text equal to it alone counts
     * as empty in the emptiness checks.
     */
    private String unitName; // name of unit type
    /**
     * Compared with 1 in hasPendingChanges and applyChanges and with 2 in applyOffsetLeft and
     * applyOffsetTop; other values take neither special path.
     */
    private int layoutMode; // layout style
    private ESpinner leftMarginSpinner; // left inset margin spinner
    private ESpinner rightMarginSpinner; // right inset margin spinner
    private ESpinner topMarginSpinner; // top inset spinner
    private ESpinner bottomMarginSpinner; // bottom inset spinner
    private float bufferedWidth; // buffered width
    private float bufferedHeight; // buffered height
    private float bufferedOffsetX; // buffered x offset
    private float bufferedOffsetY; // buffered y offset
    private MnemonicLabel leftMarginLabel; // unused label slot
    private MnemonicLabel rightMarginLabel; // unused label slot
    private MnemonicLabel topMarginLabel; // unused label slot
    private MnemonicLabel bottomMarginLabel; // unused label slot
    private MnemonicLabel scaleWidthLabel; // scale width label
    private MnemonicLabel scaleHeightLabel; // scale height label
    private MnemonicLabel offsetXLabel; // x offset label
    private MnemonicLabel offsetYLabel; // y offset label
    private MnemonicLabel cropWidthLabel; // crop width label
    private MnemonicLabel cropHeightLabel; // crop height label
    private MnemonicLabel cropLeftLabel; // crop left label
    private MnemonicLabel cropTopLabel; // crop top label
    private ESpinner scaleWidthSpinner; // scale width spinner
    private ESpinner scaleHeightSpinner; // scale height spinner
    private ESpinner offsetXSpinner; // x offset spinner
    private ESpinner offsetYSpinner; // y offset spinner
    private ESpinner cropWidthSpinner; // crop width spinner
    private ESpinner cropHeightSpinner; // crop height spinner
    private ESpinner cropLeftSpinner; // crop left spinner
    private ESpinner cropTopSpinner; // crop top spinner
    /**
     * Baselines in the spinners' display values: the scale and offset fields are refreshed by
     * their setters, stateChanged and focusGained, and updateFromSource reads offsetXValue and
     * offsetYValue as the position it shifts from.
     */
    private float scaleWidthValue; // scale width value
    private float scaleHeightValue; // scale height value
    private float offsetXValue; // x offset value
    private float offsetYValue; // y offset value
    /**
     * Last committed crop values, set by setCropWidth and its siblings or by updateFromSource
     * after it has used them; the difference from the matching current value below gives the size
     * of a crop edit.
     */
    private float cropWidthValue; // crop width value
    private float cropHeightValue; // crop height value
    private float cropLeftValue; // crop left value
    private float cropTopValue; // crop top value
    /**
     * Margins written from outside through the public setters; isZeroMargins treats all four at
     * exactly 0 as the case where the scale spinners take the crop size.
     */
    private float marginLeftValue; // left margin value
    private float marginRightValue; // right margin value
    private float marginTopValue; // top margin value
    private float marginBottomValue; // bottom margin value
    /**
     * Current crop values as typed, refreshed by stateChanged, focusGained and caretUpdate.
     * cropWidthRatio and cropHeightRatio pair with cropWidthValue and cropHeightValue,
     * offsetLeftValue and offsetTopValue with cropLeftValue and cropTopValue, and updateFromSource
     * subtracts each baseline from its current value.
     */
    private float cropWidthRatio; // crop width ratio
    private float cropHeightRatio; // crop height ratio
    private float offsetLeftValue; // left offset value
    private float offsetTopValue; // top offset value
    /**
     * Row tops computed once in buildControls and reused by resizeLayout, so moved spinners stay
     * level with their labels.
     */
    private int titleY; // title row y
    private int firstRowY; // first row y
    private int secondRowY; // second row y
    private int thirdRowY; // third row y
    private int fourthRowY; // fourth row y
    private int fifthRowY; // fifth row y
    private int sixthRowY; // sixth row y
    private int seventhRowY; // seventh row y
    private int eighthRowY; // eighth row y
    /**
     * Bottom of the last row; resizeLayout sizes the panel to it and getPanelHeight reports it.
     */
    private int panelHeight; // total panel height
    private AppContext2 document; // document context
    /**
     * Read at construction and again on each updateFromSelection; hasPendingChanges, applyChanges
     * and setChildrenEnabled use whichever was read last.
     */
    private ISolidObject[] selectedObjects; // selected shapes
    /**
     * Built once over the construction-time selection; it fills the spinners through
     * populateGeometryPanel, writes them back through applyGeometryPanel and supplies the
     * selection's values that hasPendingChanges compares against.
     */
    private ShapePropertyState selectionHelper; // selection helper
    /**
     * True from the first updateFromSelection until release.
     */
    private boolean initialized = false; // initialization flag

    /**
     * Create panel.
     *
     * @param parent parent panel
     * @param host   host util
     * @param owner  attribute manager
     * @param styleType layout style
     */
    public ImagePositionPanel(EPanel parent, HheaTable host, ActionContext owner, int styleType) {
        this.parentPanel = parent;
        this.host = host;
        this.owner = owner;
        this.layoutMode = styleType;
        // The mediator is used here without a null check, so it must exist when the panel is
        // built; updateFromSelection does check it.
        document = host.getAppContext();
        // The selection is read once here for ShapePropertyState; updateFromSelection reads it again on
        // each sync.
        selectedObjects = document.getMediator().getSelectedObjects();
        selectionHelper = new ShapePropertyState(selectedObjects, document);
        init();
    }

    private void init() {
        // Controls must exist before registerListeners attaches this panel to their spinners and
        // editors.
        buildControls();
        registerListeners();
    }

    private void buildControls() {
        // Null layout: every control sits at fixed pixel coordinates, and only resizeLayout later
        // moves the spinners.
        setLayout(null);
        FontMetrics enfm = getFontMetrics(UIConstants.FONT);
        int detailsOffX = LayoutMetrics.leftMargin;
        titleY = LayoutMetrics.rowGap + LayoutMetrics.topMargin;
        ETitle title = new ETitle("图片位置", enfm.stringWidth("图片位置"));
        title.added(this, detailsOffX, titleY);

        // Each row sits one row height plus rowGap below the previous one; labels are indented
        // from the title and spinners start at spinnerX until resizeLayout moves them.
        firstRowY = SizeConstants.rowHeight + UiMetrics.ChartLayoutMetrics.ControlMetrics.firstRowTop;
        scaleWidthLabel = new MnemonicLabel("缩放宽度(W)");
        scaleWidthLabel.setDisplayedMnemonic('W');
        scaleWidthLabel.added(this, detailsOffX + LayoutMetrics.indent, firstRowY);
        // enableBlank allows the editor to be left empty; isSourceChanged then treats blank text
        // as invalid input rather than as zero.
        scaleWidthSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        scaleWidthSpinner.enableCheck();
        scaleWidthSpinner.enableBlank();
        scaleWidthSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, firstRowY);

        secondRowY = firstRowY + (SizeConstants.rowHeight + LayoutMetrics.rowGap);
        scaleHeightLabel = new MnemonicLabel("缩放高度(H)");
        scaleHeightLabel.setDisplayedMnemonic('H');
        scaleHeightLabel.added(this, detailsOffX + LayoutMetrics.indent, secondRowY);
        scaleHeightSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        scaleHeightSpinner.enableCheck();
        scaleHeightSpinner.enableBlank();
        scaleHeightSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, secondRowY);

        thirdRowY = secondRowY + (SizeConstants.rowHeight + LayoutMetrics.rowGap);
        offsetXLabel = new MnemonicLabel("偏移量 X(X):");
        offsetXLabel.setDisplayedMnemonic('X');
        offsetXLabel.added(this, detailsOffX + LayoutMetrics.indent, thirdRowY);
        offsetXSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        offsetXSpinner.enableCheck();
        offsetXSpinner.enableBlank();
        offsetXSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, thirdRowY);

        fourthRowY = thirdRowY + (SizeConstants.rowHeight + LayoutMetrics.rowGap);
        offsetYLabel = new MnemonicLabel("偏移量 Y(Y):");
        offsetYLabel.setDisplayedMnemonic('Y');
        offsetYLabel.added(this, detailsOffX + LayoutMetrics.indent, fourthRowY);
        offsetYSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        offsetYSpinner.enableCheck();
        offsetYSpinner.enableBlank();
        offsetYSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, fourthRowY);

        // The crop section title starts a sectionGap below the fourth row, and its first row is
        // placed leftMargin plus rowGap below that title.
        int tagTop = fourthRowY + LayoutMetrics.sectionGap;
        ETitle tag = new ETitle("裁剪位置", enfm.stringWidth("裁剪位置"));
        tag.added(this, detailsOffX, tagTop);
        fifthRowY = tagTop + (LayoutMetrics.leftMargin + LayoutMetrics.rowGap);
        cropWidthLabel = new MnemonicLabel("宽度(I):");
        cropWidthLabel.setDisplayedMnemonic('I');
        cropWidthLabel.added(this, detailsOffX + LayoutMetrics.indent, fifthRowY);
        cropWidthSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        cropWidthSpinner.enableCheck();
        cropWidthSpinner.enableBlank();
        cropWidthSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, fifthRowY);

        sixthRowY = fifthRowY + (SizeConstants.rowHeight + LayoutMetrics.rowGap);
        cropHeightLabel = new MnemonicLabel("高度(G):");
        cropHeightLabel.setDisplayedMnemonic('G');
        cropHeightLabel.added(this, detailsOffX + LayoutMetrics.indent, sixthRowY);
        cropHeightSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        cropHeightSpinner.enableCheck();
        cropHeightSpinner.enableBlank();
        cropHeightSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, sixthRowY);

        seventhRowY = sixthRowY + (SizeConstants.rowHeight + LayoutMetrics.rowGap);
        cropLeftLabel = new MnemonicLabel("左边距(L)");
        cropLeftLabel.setDisplayedMnemonic('L');
        cropLeftLabel.added(this, detailsOffX + LayoutMetrics.indent, seventhRowY);
        cropLeftSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        cropLeftSpinner.enableCheck();
        cropLeftSpinner.enableBlank();
        cropLeftSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, seventhRowY);

        eighthRowY = seventhRowY + (SizeConstants.rowHeight + LayoutMetrics.rowGap);
        cropTopLabel = new MnemonicLabel("上边距(T)");
        cropTopLabel.setDisplayedMnemonic('T');
        cropTopLabel.added(this, detailsOffX + LayoutMetrics.indent, eighthRowY);
        cropTopSpinner = new ESpinner(0.0, 0.1, SizeConstants.spinnerWidth, 2, "", this);
        cropTopSpinner.enableCheck();
        cropTopSpinner.enableBlank();
        cropTopSpinner.added(this, UiMetrics.ChartLayoutMetrics.ControlMetrics.spinnerX, eighthRowY);
        // panelHeight ends at the bottom of the eighth row; nothing below the last spinner adds
        // height.
        panelHeight = eighthRowY + SizeConstants.rowHeight;
    }

    /**
     * Sync panel with current selection.
     */
    public void updateFromSelection() {
        // Set before any work, so isInitialized reports true even when nothing is selected.
        initialized = true;
        // A missing mediator leaves selectedObjects null, which makes available false below.
        selectedObjects = document.getMediator() != null ? document.getMediator().getSelectedObjects() : null;
        // Controls are enabled only when AttLibUtil.isAnyObjectReadOnly accepts the selection and
        // exactly one object is selected; a null, empty or multiple selection disables them.
        boolean isImg = AttLibUtil.isAnyObjectReadOnly(selectedObjects);
        boolean available = selectedObjects != null ? selectedObjects.length == 1 ? true : false : false;
        // Units are set before populating so the setters convert with the current unitType and the
        // spinner limits already match it.
        setUnitType(document.getOptions().getMeasureUnit());
        selectionHelper.populateGeometryPanel(this);
        // Enabling runs after populating, so the spinners hold the selection's values even when
        // they end up disabled.
        setChildrenEnabled(this, isImg && available);
    }

    /**
     * Walks the component tree depth first; labels change only when they carry a mnemonic, other
     * labels keep their state. The app-type block after the loop runs once for every container
     * visited, the outermost call last, so its overrides win over the loop's settings.
     */
    private void setChildrenEnabled(Container obj, boolean fg) {
        int count = obj.getComponentCount();
        for (int n = 0; n < count; n++) {
            Container child = (Container) obj.getComponent(n);
            if (child instanceof ELabel) {
                ELabel label = (ELabel) child;
                if (label.getMnemonic() > 0) {
                    child.setEnabled(fg);
                }
            } else {
                child.setEnabled(fg);
            }
            setChildrenEnabled(child, fg);
        }
        // For app type 1, a single object of layout type 6 keeps crop left and top disabled, and
        // when the active editor refuses edits of the selection, setLabelsEnabled(true) disables
        // every label and spinner.
        if (document.getAppType() == 1) {
            if (selectedObjects.length == 1 && selectedObjects[0].getLayoutType() == 6) {
                cropLeftLabel.setEnabled(false);
                cropTopLabel.setEnabled(false);
                cropLeftSpinner.setEnabled(false);
                cropTopSpinner.setEnabled(false);
            }
            TextEditor editor = EditorHelper.getActiveEditor(document);
            if (editor != null && !LockedTextHelper.canEditSelection(editor, false)) {
                setLabelsEnabled(true);
            }
        }
    }

    /**
     * Scale and offset spinners get change, focus and key listeners; the four crop spinners also
     * get an edit listener, whose caretUpdate keeps the current crop values in step with typing.
     * release removes this same set of listeners.
     */
    private void registerListeners() {
        scaleWidthSpinner.addChangeListener(this);
        scaleWidthSpinner.getEditor().addFocusListener(this);
        scaleWidthSpinner.getEditor().addKeyListener(this);
        scaleHeightSpinner.addChangeListener(this);
        scaleHeightSpinner.getEditor().addFocusListener(this);
        scaleHeightSpinner.getEditor().addKeyListener(this);
        offsetXSpinner.addChangeListener(this);
        offsetXSpinner.getEditor().addFocusListener(this);
        offsetXSpinner.getEditor().addKeyListener(this);
        offsetYSpinner.addChangeListener(this);
        offsetYSpinner.getEditor().addFocusListener(this);
        offsetYSpinner.getEditor().addKeyListener(this);
        cropWidthSpinner.addChangeListener(this);
        cropWidthSpinner.getEditor().addKeyListener(this);
        cropWidthSpinner.getEditor().addEditListener(this);
        cropWidthSpinner.getEditor().addFocusListener(this);
        cropHeightSpinner.addChangeListener(this);
        cropHeightSpinner.getEditor().addKeyListener(this);
        cropHeightSpinner.getEditor().addEditListener(this);
        cropHeightSpinner.getEditor().addFocusListener(this);
        cropLeftSpinner.addChangeListener(this);
        cropLeftSpinner.getEditor().addKeyListener(this);
        cropLeftSpinner.getEditor().addEditListener(this);
        cropLeftSpinner.getEditor().addFocusListener(this);
        cropTopSpinner.addChangeListener(this);
        cropTopSpinner.getEditor().addKeyListener(this);
        cropTopSpinner.getEditor().addEditListener(this);
        cropTopSpinner.getEditor().addFocusListener(this);
    }

    /**
     * Adjust panel layout to fit width.
     *
     * @param width target width
     */
    public void resizeLayout(int width) {
        // Layout only runs while the host's expand button is selected; otherwise the panel keeps
        // its previous size and spinner positions.
        if (host.getExpandButton().isSelected()) {
            setSize(width, panelHeight);
            // ex is the right edge available to spinners, 46 DPI-adjusted pixels inside the panel
            // width.
            int ex = getWidth() - UIConstants.DPIAdjust(46);
            FontMetrics enfm = getFontMetrics(UIConstants.FONT);
            String[] labels = new String[]{
                "缩放宽度(W)", "缩放高度(H)",
                "偏移量 X(X):",
                "偏移量 Y(Y):",
                "宽度(I):", "高度(G):", "左边距(L)",
                "上边距(T)"};
            // The widest label plus three indents is the horizontal space the labels need.
            int maxWidth = SwingUtils.maxStringWidth(
                labels, enfm, 0) + LayoutMetrics.indent * 3;
            // spinnerGap is what remains after the labels and one spinner; it is clamped to at
            // least 10 DPI-adjusted pixels.
            int spinnerGap = ex - SizeConstants.spinnerWidth - maxWidth;
            if (spinnerGap <= UIConstants.DPIAdjust(10)) {
                spinnerGap = UIConstants.DPIAdjust(10);
            }
            // With room to spare spinners are right-aligned at ex - spinnerWidth; when the gap was
            // clamped they sit 10 pixels after the labels. E.g. with DPIAdjust as identity, width
            // 300, spinnerWidth 80, maxWidth 120: ex 254, gap 54, compX 174; with maxWidth 180 the
            // gap is -6, clamped to 10, and compX is 190.
            int compX = spinnerGap;
            if (compX <= UIConstants.DPIAdjust(10)) {
                compX = maxWidth + spinnerGap;
            } else {
                compX = ex - SizeConstants.spinnerWidth;
            }
            // Only the spinners move, each 1 pixel above its row top at the fixed row height;
            // labels keep their buildControls positions.
            EBeanUtilities.setBounds(scaleWidthSpinner, this, compX,
                                     firstRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(scaleHeightSpinner, this, compX,
                                     secondRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(offsetXSpinner, this, compX,
                                     thirdRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(offsetYSpinner, this, compX,
                                     fourthRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(cropWidthSpinner, this, compX,
                                     fifthRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(cropHeightSpinner, this, compX,
                                     sixthRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(cropLeftSpinner, this, compX,
                                     seventhRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
            EBeanUtilities.setBounds(cropTopSpinner, this, compX,
                                     eighthRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.rowHeight);
        }
    }

    /**
     * Get total panel height.
     *
     * @return height in pixels
     */
    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * Rounds without any unit conversion: units 0 to 4 keep two decimals (3.14159 becomes 3.14),
     * other units a whole number (3.6 becomes 4). Unlike SpinnerUtil.setSpinnerValue it is given
     * no unitType, so the value is stored as passed apart from rounding.
     */
    private void setSpinnerValue(ESpinner spin, float dv) {
        if (unitType >= 0 && unitType <= 4) {
            spin.setValue(Math.round(dv * 100.0F) / 100.0F);
        } else {
            spin.setValue(Math.round(dv));
        }
    }

    /**
     * Handle spinner change.
     *
     * @param e change event
     */
    public void stateChanged(ChangeEvent e) {
        // The flag is set for every change event, including those ignored below.
        UiState.setFlagB(true);
        Object obj = e.getSource();
        // When the spinner's isKey() is true the change is neither recorded nor applied here; such
        // an edit is committed later by focusLost or by Enter in keyPressed. The cast relies on
        // only spinners registering this listener.
        if (((ESpinner) obj).isKey()) {
            return;
        }

        // Scale and offset changes only refresh their baseline; updateFromSource has nothing to
        // shift for them and applyChanges writes them.
        if (obj == scaleWidthSpinner) {
            scaleWidthValue = (float) scaleWidthSpinner.getValue();
        } else if (obj == scaleHeightSpinner) {
            scaleHeightValue = (float) scaleHeightSpinner.getValue();
        } else if (obj == offsetXSpinner) {
            offsetXValue = (float) offsetXSpinner.getValue();
        } else if (obj == offsetYSpinner) {
            offsetYValue = (float) offsetYSpinner.getValue();
        } else if (obj == cropWidthSpinner) {
            // A crop size change also goes to the owner's crop info, and cropWidthRatio takes the
            // new value while cropWidthValue still holds the old one, which updateFromSource needs
            // to measure the change.
            owner.getCropInfo().setCropWidth(
                SpinnerUtil.getSpinnerValue(cropWidthSpinner, unitType));
            cropWidthRatio = (float) cropWidthSpinner.getValue();
        } else if (obj == cropHeightSpinner) {
            owner.getCropInfo().setCropHeight(
                SpinnerUtil.getSpinnerValue(cropHeightSpinner, unitType));
            cropHeightRatio = (float) cropHeightSpinner.getValue();
        } else if (obj == cropLeftSpinner) {
            offsetLeftValue = (float) cropLeftSpinner.getValue();
        } else if (obj == cropTopSpinner) {
            offsetTopValue = (float) cropTopSpinner.getValue();
        }

        // The offset shift runs before applyChanges so the compensated offset is written together
        // with the new crop value.
        updateFromSource(obj);
        applyChanges();
    }

    /**
     * Handle focus gained.
     *
     * @param e focus event
     */
    public void focusGained(FocusEvent e) {
        // Focus refreshes the same fields stateChanged sets: for scale and offset the baseline,
        // for crop the current value, leaving the crop baselines untouched so updateFromSource can
        // still measure the whole edit; crop size fields also push their value to the owner's crop
        // info.
        Object obj = e.getSource();
        if (obj == scaleWidthSpinner.getEditor()) {
            scaleWidthValue = (float) scaleWidthSpinner.getValue();
        } else if (obj == scaleHeightSpinner.getEditor()) {
            scaleHeightValue = (float) scaleHeightSpinner.getValue();
        } else if (obj == offsetXSpinner.getEditor()) {
            offsetXValue = (float) offsetXSpinner.getValue();
        } else if (obj == offsetYSpinner.getEditor()) {
            offsetYValue = (float) offsetYSpinner.getValue();
        } else if (obj == cropWidthSpinner.getEditor()) {
            owner.getCropInfo().setCropWidth(
                SpinnerUtil.getSpinnerValue(cropWidthSpinner, unitType));
            cropWidthRatio = (float) cropWidthSpinner.getValue();
        } else if (obj == cropHeightSpinner.getEditor()) {
            owner.getCropInfo().setCropHeight(
                SpinnerUtil.getSpinnerValue(cropHeightSpinner, unitType));
            cropHeightRatio = (float) cropHeightSpinner.getValue();
        } else if (obj == cropLeftSpinner.getEditor()) {
            offsetLeftValue = (float) cropLeftSpinner.getValue();
        } else if (obj == cropTopSpinner.getEditor()) {
            offsetTopValue = (float) cropTopSpinner.getValue();
        }
    }

    /**
     * Handle focus lost.
     *
     * @param e focus event
     */
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();
        // hasPendingChanges reloads the panel from the selection when any field is invalid, so a
        // bad entry is replaced rather than applied.
        if (hasPendingChanges()) {
            updateFromSource(source);
            applyChanges();
        } else {
            // No difference from the selection: the field's own value is set back into its spinner
            // and nothing is written to the selection.
            if (source == scaleWidthSpinner.getEditor()) {
                scaleWidthSpinner.setValue(scaleWidthSpinner.getValue());
            } else if (source == scaleHeightSpinner.getEditor()) {
                scaleHeightSpinner.setValue(scaleHeightSpinner.getValue());
            } else if (source == offsetXSpinner.getEditor()) {
                offsetXSpinner.setValue(offsetXSpinner.getValue());
            } else if (source == offsetYSpinner.getEditor()) {
                offsetYSpinner.setValue(offsetYSpinner.getValue());
            } else if (source == cropWidthSpinner.getEditor()) {
                cropWidthSpinner.setValue(cropWidthSpinner.getValue());
            } else if (source == cropHeightSpinner.getEditor()) {
                cropHeightSpinner.setValue(cropHeightSpinner.getValue());
            } else if (source == cropLeftSpinner.getEditor()) {
                cropLeftSpinner.setValue(cropLeftSpinner.getValue());
            } else if (source == cropTopSpinner.getEditor()) {
                cropTopSpinner.setValue(cropTopSpinner.getValue());
            }
        }
    }

    /**
     * Handle key typed.
     *
     * @param e key event
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Handle key pressed.
     *
     * @param e key event
     */
    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        // Key code 10 is Enter (KeyEvent.VK_ENTER). Focus listeners on all eight editors are
        // detached while the edit is applied, so focusLost and focusGained are not called for them
        // during that time, and re-attached afterwards whether or not anything was applied.
        if (e.getKeyCode() == 10) {
            scaleWidthSpinner.getEditor().removeFocusListener(this);
            scaleHeightSpinner.getEditor().removeFocusListener(this);
            offsetXSpinner.getEditor().removeFocusListener(this);
            offsetYSpinner.getEditor().removeFocusListener(this);
            cropWidthSpinner.getEditor().removeFocusListener(this);
            cropHeightSpinner.getEditor().removeFocusListener(this);
            cropLeftSpinner.getEditor().removeFocusListener(this);
            cropTopSpinner.getEditor().removeFocusListener(this);
            if (hasPendingChanges()) {
                // source is the editor here, which updateFromSource matches alongside the spinner
                // itself.
                updateFromSource(source);
                applyChanges();
            }
            scaleWidthSpinner.getEditor().addFocusListener(this);
            scaleHeightSpinner.getEditor().addFocusListener(this);
            offsetXSpinner.getEditor().addFocusListener(this);
            offsetYSpinner.getEditor().addFocusListener(this);
            cropWidthSpinner.getEditor().addFocusListener(this);
            cropHeightSpinner.getEditor().addFocusListener(this);
            cropLeftSpinner.getEditor().addFocusListener(this);
            cropTopSpinner.getEditor().addFocusListener(this);
        }
    }

    /**
     * Handle key released.
     *
     * @param e key event
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Cell editor hook.
     *
     * @param e editor event
     */
    @Override
    public void caretUpdate(EditEvent e) {
        // Edit listeners exist only on the crop editors, so only the current crop values follow
        // the text as it changes; their baselines stay put until updateFromSource runs.
        TextEditor obj = e.getEditor();
        if (obj == cropWidthSpinner.getEditor()) {
            cropWidthRatio = (float) cropWidthSpinner.getValue();
        } else if (obj == cropHeightSpinner.getEditor()) {
            cropHeightRatio = (float) cropHeightSpinner.getValue();
        } else if (obj == cropLeftSpinner.getEditor()) {
            offsetLeftValue = (float) cropLeftSpinner.getValue();
        } else if (obj == cropTopSpinner.getEditor()) {
            offsetTopValue = (float) cropTopSpinner.getValue();
        }
    }

    /**
     * Shifts the offset to compensate for a crop edit: the display-unit result times 100 is
     * converted to internal units, rounded and divided by 100, and only then is the baseline
     * advanced, since current minus baseline is the edit size. Width or height moves the offset by
     * half the change: offset 5.00, crop width 4.00 to 6.00 gives 5 - (6 - 4) / 2 = 4.00. Left or
     * top moves it by the full change: crop left 1.00 to 2.00 gives 5 - 1 = 4.00. Scale or offset
     * sources change nothing.
     */
    private void updateFromSource(Object obj) {
        if (obj == cropWidthSpinner || obj == cropWidthSpinner.getEditor()) {
            setOffsetX(Math.round(DlgUtility.toInternalUnit(unitType,
                (offsetXValue - (cropWidthRatio - cropWidthValue) / 2.0F) * 100.0F)) / 100.0F);
            cropWidthValue = (float) cropWidthSpinner.getValue();
        } else if (obj == cropHeightSpinner || obj == cropHeightSpinner.getEditor()) {
            setOffsetY(Math.round(DlgUtility.toInternalUnit(unitType,
                (offsetYValue - (cropHeightRatio - cropHeightValue) / 2.0F) * 100.0F)) / 100.0F);
            cropHeightValue = (float) cropHeightSpinner.getValue();
        } else if (obj == cropLeftSpinner || obj == cropLeftSpinner.getEditor()) {
            setOffsetX(Math.round(DlgUtility.toInternalUnit(unitType,
                (offsetXValue - (offsetLeftValue - cropLeftValue)) * 100.0F)) / 100.0F);
            cropLeftValue = (float) cropLeftSpinner.getValue();
        } else if (obj == cropTopSpinner || obj == cropTopSpinner.getEditor()) {
            setOffsetY(Math.round(DlgUtility.toInternalUnit(unitType,
                (offsetYValue - (offsetTopValue - cropTopValue)) * 100.0F)) / 100.0F);
            cropTopValue = (float) cropTopSpinner.getValue();
        }
    }

    /**
     * Update units for all spinners.
     *
     * @param newUnitType new unit type
     */
    public void setUnitType(int newUnitType) {
        // Limits, increments and unit strings are rebuilt only when the unit changes, so repeated
        // syncs in the same unit leave them alone.
        if (newUnitType != unitType) {
            unitType = newUnitType;
            // max is PointSizes.maxLength in the new unit, converted at 100 times its size and
            // divided back, and min is its negative.
            float max = DlgUtility.convertToUnit(unitType,
                PointSizes.maxLength *
                    100.0F, false) / 100.0F;
            float min = -max;
            String unitstr;
            // Unit codes outside 0 to 4 use the default unit name and step every spinner by 1;
            // codes 0 to 4 leave the step as it was.
            if (unitType < 0 || unitType > 4) {
                unitstr = DlgUtility.getDefaultUnitName();
                scaleWidthSpinner.setIncrement(1.0D);
                scaleHeightSpinner.setIncrement(1.0D);
                offsetXSpinner.setIncrement(1.0D);
                offsetYSpinner.setIncrement(1.0D);
                cropWidthSpinner.setIncrement(1.0D);
                cropHeightSpinner.setIncrement(1.0D);
                cropLeftSpinner.setIncrement(1.0D);
                cropTopSpinner.setIncrement(1.0D);
            } else {
                unitstr = DlgUtility.getUnitName(unitType);
            }

            // Scale and crop size spinners run from 0 to max; offsets and crop left and top allow
            // -max to max.
            scaleWidthSpinner.setLimit(0.0D, (double) max, true, false, 0.0D);
            scaleHeightSpinner.setLimit(0.0D, (double) max, true, false, 0.0D);
            offsetXSpinner.setLimit((double) min, (double) max, true, false, 0.0D);
            offsetYSpinner.setLimit((double) min, (double) max, true, false, 0.0D);
            cropWidthSpinner.setLimit(0.0D, (double) max, true, false, 0.0D);
            cropHeightSpinner.setLimit(0.0D, (double) max, true, false, 0.0D);
            cropLeftSpinner.setLimit((double) min, (double) max, true, false, 0.0D);
            cropTopSpinner.setLimit((double) min, (double) max, true, false, 0.0D);
            scaleWidthSpinner.setUnitString(unitstr);
            scaleHeightSpinner.setUnitString(unitstr);
            offsetXSpinner.setUnitString(unitstr);
            offsetYSpinner.setUnitString(unitstr);
            cropWidthSpinner.setUnitString(unitstr);
            cropHeightSpinner.setUnitString(unitstr);
            cropLeftSpinner.setUnitString(unitstr);
            cropTopSpinner.setUnitString(unitstr);
        }
        // unitName is recomputed on every call from the options rather than from newUnitType;
        // codes outside 0 to 4 leave it empty, so only blank text then counts as empty.
        int unit = document.getOptions().getMeasureUnit();
        unitName = "";
        switch (unit) {
            case 0:
                unitName = "英寸";
                break;
            case 1:
                unitName = "厘米";
                break;
            case 2:
                unitName = "毫米";
                break;
            case 3:
                unitName = "磅";
                break;
            case 4:
                unitName = "十二点活字";
                break;
        }
    }

    /**
     * Get left margin value.
     *
     * @return left margin
     */
    protected float getLeftMargin() {
        return
            SpinnerUtil.getSpinnerValue(leftMarginSpinner, unitType);
    }

    /**
     * Set left margin value.
     *
     * @param ln left margin
     */
    protected void setLeftMargin(float ln) {
    }

    /**
     * Get bottom margin value.
     *
     * @return bottom margin
     */
    protected float getBottomMargin() {
        return
            SpinnerUtil.getSpinnerValue(bottomMarginSpinner, unitType);
    }

    /**
     * Set bottom margin value.
     *
     * @param bm bottom margin
     */
    protected void setBottomMargin(float bm) {
    }

    /**
     * Get right margin value.
     *
     * @return right margin
     */
    protected float getRightMargin() {
        return
            SpinnerUtil.getSpinnerValue(rightMarginSpinner, unitType);
    }

    /**
     * Set right margin value.
     *
     * @param rn right margin
     */
    protected void setRightMargin(float rn) {
    }

    /**
     * Get top margin value.
     *
     * @return top margin
     */
    protected float getTopMargin() {
        return
            SpinnerUtil.getSpinnerValue(topMarginSpinner, unitType);
    }

    /**
     * Set top margin value.
     *
     * @param tn top margin
     */
    protected void setTopMargin(float tn) {
    }

    /**
     * Get scale width.
     *
     * @return width
     */
    protected float getScaleWidth() {
        // Each getter returns SpinnerUtil.getSpinnerValue for its spinner with the current
        // unitType, the counterpart of the setters that pass the same unitType to
        // SpinnerUtil.setSpinnerValue.
        return
            SpinnerUtil.getSpinnerValue(scaleWidthSpinner, unitType);
    }

    /**
     * Set scale width.
     *
     * @param pcv width
     */
    protected void setScaleWidth(float pcv) {
        // The baseline is read back from the spinner after setting it, so it matches what the
        // spinner actually holds.
        SpinnerUtil.setSpinnerValue(scaleWidthSpinner,
            pcv, unitType);
        scaleWidthValue = (float) scaleWidthSpinner.getValue();
    }

    /**
     * Get scale height.
     *
     * @return height
     */
    protected float getScaleHeight() {
        return
            SpinnerUtil.getSpinnerValue(scaleHeightSpinner, unitType);
    }

    /**
     * Set scale height.
     *
     * @param pcv height
     */
    protected void setScaleHeight(float pcv) {
        SpinnerUtil.setSpinnerValue(scaleHeightSpinner,
            pcv, unitType);
        scaleHeightValue = (float) scaleHeightSpinner.getValue();
    }

    /**
     * Get x offset.
     *
     * @return x offset
     */
    protected float getOffsetX() {
        return
            SpinnerUtil.getSpinnerValue(offsetXSpinner, unitType);
    }

    /**
     * Set x offset.
     *
     * @param pcv x offset
     */
    protected void setOffsetX(float pcv) {
        SpinnerUtil.setSpinnerValue(offsetXSpinner,
            pcv, unitType);
        offsetXValue = (float) offsetXSpinner.getValue();
    }

    /**
     * Get y offset.
     *
     * @return y offset
     */
    protected float getOffsetY() {
        return
            SpinnerUtil.getSpinnerValue(offsetYSpinner, unitType);
    }

    /**
     * Set y offset.
     *
     * @param pcv y offset
     */
    protected void setOffsetY(float pcv) {
        SpinnerUtil.setSpinnerValue(offsetYSpinner,
            pcv, unitType);
        offsetYValue = (float) offsetYSpinner.getValue();
    }

    /**
     * Get crop width.
     *
     * @return crop width
     */
    protected float getCropWidth() {
        return
            SpinnerUtil.getSpinnerValue(cropWidthSpinner, unitType);
    }

    /**
     * Set crop width.
     *
     * @param pcv crop width
     */
    protected void setCropWidth(float pcv) {
        // The crop baseline is computed from pcv with toDisplayValue rather than read from the
        // spinner, so an input of -1 yields a baseline of 0.
        cropWidthValue = toDisplayValue(pcv, unitType);
        SpinnerUtil.setSpinnerValue(cropWidthSpinner,
            pcv, unitType);
    }

    /**
     * Get crop height.
     *
     * @return crop height
     */
    protected float getCropHeight() {
        return
            SpinnerUtil.getSpinnerValue(cropHeightSpinner, unitType);
    }

    /**
     * Set crop height.
     *
     * @param pcv crop height
     */
    protected void setCropHeight(float pcv) {
        cropHeightValue = toDisplayValue(pcv, unitType);
        SpinnerUtil.setSpinnerValue(cropHeightSpinner,
            pcv, unitType);
    }

    /**
     * Get crop left.
     *
     * @return crop left
     */
    protected float getCropLeft() {
        return
            SpinnerUtil.getSpinnerValue(cropLeftSpinner, unitType);
    }

    /**
     * Set crop left.
     *
     * @param pcv crop left
     */
    protected void setCropLeft(float pcv) {
        cropLeftValue = toDisplayValue(pcv, unitType);
        SpinnerUtil.setSpinnerValue(cropLeftSpinner,
            pcv, unitType);
    }

    /**
     * Get crop top.
     *
     * @return crop top
     */
    protected float getCropTop() {
        return
            SpinnerUtil.getSpinnerValue(cropTopSpinner, unitType);
    }

    /**
     * Set crop top.
     *
     * @param pcv crop top
     */
    protected void setCropTop(float pcv) {
        cropTopValue = toDisplayValue(pcv, unitType);
        SpinnerUtil.setSpinnerValue(cropTopSpinner,
            pcv, unitType);
    }

    /**
     * Apply crop width value.
     *
     * @param cw crop width
     */
    protected void applyCropWidth(float cw) {
        // The apply methods set spinners through the local rounding helper with no unitType
        // conversion, unlike the set methods, and leave every baseline unchanged.
        setSpinnerValue(cropWidthSpinner, cw);
    }

    /**
     * Apply crop height value.
     *
     * @param ch crop height
     */
    protected void applyCropHeight(float ch) {
        setSpinnerValue(cropHeightSpinner, ch);
    }

    /**
     * Apply scale width value.
     *
     * @param sw scale width
     */
    protected void applyScaleWidth(float sw) {
        setSpinnerValue(scaleWidthSpinner, sw);
    }

    /**
     * Apply scale height value.
     *
     * @param sh scale height
     */
    protected void applyScaleHeight(float sh) {
        setSpinnerValue(scaleHeightSpinner, sh);
    }

    /**
     * Scale the width by a ratio, or take the crop width when all margins are zero.
     *
     * @param sr scale ratio
     */
    protected void applyScaleWidthRatio(float sr) {
        // All four margins exactly 0 copy the crop width into the scale width; otherwise the
        // current scale width is multiplied by sr, e.g. 4 with sr 1.5 becomes 6.
        if (isZeroMargins()) {
            setSpinnerValue(scaleWidthSpinner, (float) cropWidthSpinner.getValue());
        } else {
            scaleWidthSpinner.getValue();
            SpinnerUtil.setSpinnerValue(scaleWidthSpinner,
                SpinnerUtil.getSpinnerValue(scaleWidthSpinner, unitType) * sr * 100.0F / 100.0F,
                unitType);
        }
    }

    /**
     * Scale the height by a ratio, or take the crop height when all margins are zero.
     *
     * @param sr scale ratio
     */
    protected void applyScaleHeightRatio(float sr) {
        // Same rule as applyScaleWidthRatio, using the crop height and scale height.
        if (isZeroMargins()) {
            setSpinnerValue(scaleHeightSpinner, (float) cropHeightSpinner.getValue());
        } else {
            SpinnerUtil.setSpinnerValue(scaleHeightSpinner,
                SpinnerUtil.getSpinnerValue(scaleHeightSpinner, unitType) * sr * 100.0F / 100.0F,
                unitType);
        }
    }

    /**
     * Exact float comparison, so a margin of 0.001 already counts as nonzero.
     */
    private boolean isZeroMargins() {
        if (getMarginLeftValue() == 0.0F &&
            getMarginRightValue() == 0.0F &&
            getMarginTopValue() == 0.0F &&
            getMarginBottomValue() == 0.0F) {
            return true;
        }
        return false;
    }

    /**
     * Get left margin value.
     *
     * @return left margin
     */
    public float getMarginLeftValue() {
        return marginLeftValue;
    }

    /**
     * Set left margin value.
     *
     * @param marginLeftValue left margin
     */
    public void setMarginLeftValue(float marginLeftValue) {
        this.marginLeftValue = marginLeftValue;
    }

    /**
     * Get right margin value.
     *
     * @return right margin
     */
    public float getMarginRightValue() {
        return marginRightValue;
    }

    /**
     * Set right margin value.
     *
     * @param marginRightValue right margin
     */
    public void setMarginRightValue(float marginRightValue) {
        this.marginRightValue = marginRightValue;
    }

    /**
     * Apply left offset value when the layout mode is 2.
     *
     * @param off left offset
     */
    protected void applyOffsetLeft(float off) {
        // Any other layoutMode leaves the crop left spinner untouched.
        if (layoutMode == 2) {
            setSpinnerValue(cropLeftSpinner, off);
        }
    }

    /**
     * Apply top offset value when the layout mode is 2.
     *
     * @param off top offset
     */
    protected void applyOffsetTop(float off) {
        // Any other layoutMode leaves the crop top spinner untouched.
        if (layoutMode == 2) {
            setSpinnerValue(cropTopSpinner, off);
        }
    }

    /**
     * Get top margin value.
     *
     * @return top margin
     */
    public float getMarginTopValue() {
        return marginTopValue;
    }

    /**
     * Set top margin value.
     *
     * @param marginTopValue top margin
     */
    public void setMarginTopValue(float marginTopValue) {
        this.marginTopValue = marginTopValue;
    }

    /**
     * Get bottom margin value.
     *
     * @return bottom margin
     */
    public float getMarginBottomValue() {
        return marginBottomValue;
    }

    /**
     * Set bottom margin value.
     *
     * @param marginBottomValue bottom margin
     */
    public void setMarginBottomValue(float marginBottomValue) {
        this.marginBottomValue = marginBottomValue;
    }

    private float toDisplayValue(float pcv, int unitType) {
        // -1 is taken as no value and gives 0. Units 0 to 4: the value times 100 is converted to
        // display units, rounded and divided by 100, so a converted 123.4 becomes 1.23; other
        // units round pcv to a whole number without conversion.
        if (pcv == -1.0F) {
            return 0.0F;
        }
        if (unitType >= 0 && unitType <= 4) {
            return Math.round(DlgUtility.toDisplayUnit(pcv * 100.0F, unitType)) / 100.0F;
        }
        return Math.round(pcv);
    }

    /**
     * Enable/disable spinners.
     *
     * @param enable enable flag
     */
    protected void setFieldsEnabled(boolean enable) {
        // Toggles only the spinners; labels keep their state, unlike setLabelsEnabled.
        scaleWidthSpinner.setEnabled(enable);
        scaleHeightSpinner.setEnabled(enable);
        offsetXSpinner.setEnabled(enable);
        offsetYSpinner.setEnabled(enable);
        cropWidthSpinner.setEnabled(enable);
        cropHeightSpinner.setEnabled(enable);
        cropLeftSpinner.setEnabled(enable);
        cropTopSpinner.setEnabled(enable);
    }

    /**
     * Check if scale height input is empty.
     *
     * @return true if empty
     */
    protected boolean isOffsetYEmpty() {
        // Text trimmed to nothing, or to only unitName with no number, counts as empty; the same
        // rule holds in each emptiness check below, each reading the editor of the spinner its
        // comment names.
        if (!scaleHeightSpinner.getEditor().getText().trim().equals("") &&
            !scaleHeightSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if scale width input is empty.
     *
     * @return true if empty
     */
    protected boolean isOffsetXEmpty() {
        if (!scaleWidthSpinner.getEditor().getText().trim().equals("") &&
            !scaleWidthSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if x offset input is empty.
     *
     * @return true if empty
     */
    protected boolean isOffsetYInputEmpty() {
        if (!offsetXSpinner.getEditor().getText().trim().equals("") &&
            !offsetXSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if y offset input is empty.
     *
     * @return true if empty
     */
    protected boolean isUnitEmpty() {
        if (!offsetYSpinner.getEditor().getText().trim().equals("") &&
            !offsetYSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if crop height input is empty.
     *
     * @return true if empty
     */
    protected boolean isCropHeightEmpty() {
        if (!cropHeightSpinner.getEditor().getText().trim().equals("") &&
            !cropHeightSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if crop width input is empty.
     *
     * @return true if empty
     */
    protected boolean isCropWidthEmpty() {
        if (!cropWidthSpinner.getEditor().getText().trim().equals("") &&
            !cropWidthSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if crop left input is empty.
     *
     * @return true if empty
     */
    protected boolean isCropLeftEmpty() {
        if (!cropLeftSpinner.getEditor().getText().trim().equals("") &&
            !cropLeftSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Check if crop top input is empty.
     *
     * @return true if empty
     */
    protected boolean isCropTopEmpty() {
        if (!cropTopSpinner.getEditor().getText().trim().equals("") &&
            !cropTopSpinner.getEditor().getText().trim().equals(unitName))
            return false;
        return true;
    }

    /**
     * Inverted flag: true disables all eight labels and spinners, false enables them.
     * setChildrenEnabled passes true to lock the fields, and setEditable passes !enable so its own
     * flag reads the natural way.
     */
    private void setLabelsEnabled(boolean enable) {
        scaleWidthLabel.setEnabled(!enable);
        scaleHeightLabel.setEnabled(!enable);
        offsetXLabel.setEnabled(!enable);
        offsetYLabel.setEnabled(!enable);
        cropWidthLabel.setEnabled(!enable);
        cropHeightLabel.setEnabled(!enable);
        cropLeftLabel.setEnabled(!enable);
        cropTopLabel.setEnabled(!enable);
        scaleWidthSpinner.setEnabled(!enable);
        scaleHeightSpinner.setEnabled(!enable);
        offsetXSpinner.setEnabled(!enable);
        offsetYSpinner.setEnabled(!enable);
        cropWidthSpinner.setEnabled(!enable);
        cropHeightSpinner.setEnabled(!enable);
        cropLeftSpinner.setEnabled(!enable);
        cropTopSpinner.setEnabled(!enable);
    }

    /**
     * Release resources.
     */
    protected void release() {
        // Detaches children first, then for each control removes the listeners registerListeners
        // added and clears its references; afterwards the control fields, document and selection
        // are null, so no method touching them may run again.
        removeAll();
        parentPanel = null;
        host = null;
        owner = null;

        if (scaleWidthLabel != null) {
            scaleWidthLabel.removeAll();
        }
        scaleWidthLabel = null;
        if (scaleHeightLabel != null) {
            scaleHeightLabel.removeAll();
        }
        scaleHeightLabel = null;
        if (offsetXLabel != null) {
            offsetXLabel.removeAll();
        }
        offsetXLabel = null;
        if (offsetYLabel != null) {
            offsetYLabel.removeAll();
        }
        offsetYLabel = null;
        if (cropWidthLabel != null) {
            cropWidthLabel.removeAll();
        }
        cropWidthLabel = null;
        if (cropHeightLabel != null) {
            cropHeightLabel.removeAll();
        }
        cropHeightLabel = null;
        if (cropLeftLabel != null) {
            cropLeftLabel.removeAll();
        }
        cropLeftLabel = null;
        if (cropTopLabel != null) {
            cropTopLabel.removeAll();
        }
        cropTopLabel = null;
        if (scaleWidthSpinner != null) {
            scaleWidthSpinner.removeChangeListener(this);
            scaleWidthSpinner.getEditor().removeFocusListener(this);
            scaleWidthSpinner.getEditor().removeKeyListener(this);
            scaleWidthSpinner.removeAll();
            scaleWidthSpinner.clearReference();
        }
        scaleWidthSpinner = null;
        if (scaleHeightSpinner != null) {
            scaleHeightSpinner.removeChangeListener(this);
            scaleHeightSpinner.getEditor().removeFocusListener(this);
            scaleHeightSpinner.getEditor().removeKeyListener(this);
            scaleHeightSpinner.removeAll();
            scaleHeightSpinner.clearReference();
        }
        scaleHeightSpinner = null;
        if (offsetXSpinner != null) {
            offsetXSpinner.removeChangeListener(this);
            offsetXSpinner.getEditor().removeFocusListener(this);
            offsetXSpinner.getEditor().removeKeyListener(this);
            offsetXSpinner.removeAll();
            offsetXSpinner.clearReference();
        }
        offsetXSpinner = null;
        if (offsetYSpinner != null) {
            offsetYSpinner.removeChangeListener(this);
            offsetYSpinner.getEditor().removeFocusListener(this);
            offsetYSpinner.getEditor().removeKeyListener(this);
            offsetYSpinner.removeAll();
            offsetYSpinner.clearReference();
        }
        offsetYSpinner = null;
        if (cropWidthSpinner != null) {
            cropWidthSpinner.removeChangeListener(this);
            cropWidthSpinner.getEditor().removeKeyListener(this);
            cropWidthSpinner.getEditor().removeEditListener(this);
            cropWidthSpinner.getEditor().removeFocusListener(this);
            cropWidthSpinner.removeAll();
            cropWidthSpinner.clearReference();
        }
        cropWidthSpinner = null;
        if (cropHeightSpinner != null) {
            cropHeightSpinner.removeChangeListener(this);
            cropHeightSpinner.getEditor().removeKeyListener(this);
            cropHeightSpinner.getEditor().removeEditListener(this);
            cropHeightSpinner.getEditor().removeFocusListener(this);
            cropHeightSpinner.removeAll();
            cropHeightSpinner.clearReference();
        }
        cropHeightSpinner = null;
        if (cropTopSpinner != null) {
            cropTopSpinner.removeChangeListener(this);
            cropTopSpinner.getEditor().removeKeyListener(this);
            cropTopSpinner.getEditor().removeEditListener(this);
            cropTopSpinner.getEditor().removeFocusListener(this);
            cropTopSpinner.removeAll();
            cropTopSpinner.clearReference();
        }
        cropTopSpinner = null;
        if (cropLeftSpinner != null) {
            cropLeftSpinner.removeChangeListener(this);
            cropLeftSpinner.getEditor().removeKeyListener(this);
            cropLeftSpinner.getEditor().removeEditListener(this);
            cropLeftSpinner.getEditor().removeFocusListener(this);
            cropLeftSpinner.removeAll();
            cropLeftSpinner.clearReference();
        }
        cropLeftSpinner = null;
        // unitType -1 and initialized false match the state before the first updateFromSelection.
        unitType = -1;
        document = null;
        selectedObjects = null;
        if (selectionHelper != null) {
            selectionHelper.release();
            selectionHelper = null;
        }
        initialized = false;
    }

    /**
     * Enable or disable editing mode.
     *
     * @param enable enable flag
     */
    public void setEditable(boolean enable) {
        setLabelsEnabled(!enable);
    }

    /**
     * Check whether the spinner values differ from the selection; reloads the panel on invalid input.
     *
     * @return true if pending changes
     */
    protected boolean hasPendingChanges() {
        // Validation comes first: if any scale, offset or crop size field is invalid or empty, the
        // panel is reloaded from the selection and false is returned.
        if (!isSourceChanged(scaleHeightSpinner) && !isSourceChanged(scaleWidthSpinner) &&
            !isSourceChanged(offsetXSpinner) && !isSourceChanged(offsetYSpinner) &&
            !isSourceChanged(cropWidthSpinner) && !isSourceChanged(cropHeightSpinner)) {
            // Crop left and top are skipped when layoutMode is 1 and the selection is not a single
            // object or is of layout type 6; since && binds tighter than ||, either that case or
            // two valid crop position fields lets the comparison run, otherwise the panel is
            // reloaded.
            if (layoutMode == 1 && (selectedObjects.length != 1 ||
                selectedObjects[0].getLayoutType() == 6) ||
                !isSourceChanged(cropLeftSpinner) && !isSourceChanged(cropTopSpinner)) {
                // Each field is compared with the selection's value converted to display units; a
                // difference of 0.01 or more counts as pending, e.g. selection width 2.00 against
                // spinner 2.005 differs by 0.005 and does not.
                if (Math.abs(
                    DlgUtility.toDisplayUnit(selectionHelper.fetchWidthValue(selectedObjects), unitType) - (float) scaleWidthSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchHeightValue(selectedObjects), unitType) - (float) scaleHeightSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchLeftValue(selectedObjects), unitType) - (float) offsetXSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchTopValue(selectedObjects), unitType) - (float) offsetYSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchMarginWidth(selectedObjects), unitType) - (float) cropWidthSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchMarginHeight(selectedObjects), unitType) - (float) cropHeightSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchMarginLeft(selectedObjects), unitType) - (float) cropLeftSpinner.getValue()) >= 0.01) {
                    return true;
                } else if (Math.abs(DlgUtility.toDisplayUnit(selectionHelper
                    .fetchMarginTop(selectedObjects), unitType) - (float) cropTopSpinner.getValue()) >= 0.01) {
                    return true;
                }
                return false;
            }
            selectionHelper.populateGeometryPanel(this);
            return false;
        }
        selectionHelper.populateGeometryPanel(this);
        return false;
    }

    /**
     * The panel supplies no separate component, minimum height or info; these task-pane methods
     * return null or 0.
     */
    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int height) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        // Removal from the task pane releases all controls, so the panel is not reused afterwards.
        release();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object value) {
        return null;
    }

    /**
     * Apply panel settings to selection.
     */
    public void applyChanges() {
        // The mediator is read without a null check, so applyChanges must not run while the
        // document has none or after release.
        IShapeMediator mediator = document.getMediator();
        ShapeView view = document.getMediator().getView();
        // Same validation as hasPendingChanges, except that a null selection also takes the
        // layoutMode 1 skip. When it passes, ShapePropertyState writes every field to the
        // selection and a state change event for the selection, flagged true with 147, is fired on
        // the model; otherwise the panel is reloaded from the selection.
        if (!isSourceChanged(scaleHeightSpinner) &&
            !isSourceChanged(scaleWidthSpinner) && !isSourceChanged(offsetXSpinner) &&
            !isSourceChanged(offsetYSpinner) && !isSourceChanged(cropWidthSpinner) && !isSourceChanged(cropHeightSpinner)) {
            if (layoutMode == 1 && (selectedObjects == null || selectedObjects.length != 1 || selectedObjects[0].getLayoutType() == 6)
                || !isSourceChanged(cropLeftSpinner) && !isSourceChanged(cropTopSpinner)) {
                selectionHelper.applyGeometryPanel(this, selectedObjects);
                mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view,
                    selectedObjects, true, 147));
                return;
            }
            selectionHelper.populateGeometryPanel(this);
            return;
        }
        selectionHelper.populateGeometryPanel(this);
    }

    // True when the given spinner holds invalid or empty input.
    private boolean isSourceChanged(Object obj) {
        // Only the flag of the branch matching obj is ever set, so the result is that one
        // spinner's showSpinnerError or emptiness check; an object that is none of the eight
        // spinners gives false.
        boolean isOffsetXEmpty = false;
        boolean isOffsetYEmpty = false;
        boolean isOffsetYInputEmpty = false;
        boolean isUnitEmpty = false;
        boolean isCropWidthEmpty = false;
        boolean isCropHeightEmpty = false;
        boolean isCropLeftEmpty = false;
        boolean isCropTopEmpty = false;
        boolean iscontainChar = false;
        if (obj == scaleHeightSpinner) {
            isOffsetXEmpty = (!ShapePropertyState.showSpinnerError(scaleHeightSpinner) &&
                                       !isOffsetYEmpty()) ?
                false : true;
        } else if (obj == scaleWidthSpinner) {
            isOffsetYEmpty = (!ShapePropertyState.showSpinnerError(scaleWidthSpinner) &&
                                       !isOffsetXEmpty()) ?
                false : true;
        } else if (obj == offsetXSpinner) {
            isOffsetYInputEmpty = (!ShapePropertyState.showSpinnerError(offsetXSpinner) &&
                                  !isOffsetYInputEmpty()) ?
                false : true;
        } else if (obj == offsetYSpinner) {
            isUnitEmpty = (!ShapePropertyState.showSpinnerError(offsetYSpinner) &&
                                     !isUnitEmpty()) ?
                false : true;
        } else if (obj == cropWidthSpinner) {
            isCropWidthEmpty = (!ShapePropertyState.showSpinnerError(cropWidthSpinner) &&
                                  !isCropWidthEmpty()) ?
                false : true;
        } else if (obj == cropHeightSpinner) {
            isCropHeightEmpty = (!ShapePropertyState.showSpinnerError(cropHeightSpinner) &&
                                   !isCropHeightEmpty()) ?
                false : true;
        } else if (obj == cropLeftSpinner) {
            isCropLeftEmpty = (!ShapePropertyState.showSpinnerError(cropLeftSpinner) &&
                                   !isCropLeftEmpty()) ?
                false : true;
        } else if (obj == cropTopSpinner) {
            isCropTopEmpty = (!ShapePropertyState.showSpinnerError(cropTopSpinner) &&
                                  !isCropTopEmpty()) ?
                false : true;
        }
        return (isOffsetXEmpty || isOffsetYEmpty ||
                                 isOffsetYInputEmpty || isUnitEmpty ||
                                 isCropWidthEmpty || isCropHeightEmpty ||
                                 isCropLeftEmpty || isCropTopEmpty);
    }

    /**
     * @return whether the panel has been synced with a selection
     */
    public boolean isInitialized() {
        return initialized;
    }
}
