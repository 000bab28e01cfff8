/*
 * Builds a fill-type chooser: six radio buttons whose selected index (0 to 5) decides which
 * sub-panel goes into one shared content panel. FillColorPanel is used for 1, GradientEditPanel
 * for 2, TexturePanel for 3 and PictureFillPanel for 4; 0 and 5 show no sub-panel. The constructor
 * creates the controls, bindSelection places them and stores the sheet and palette, and
 * refreshFromSelection loads the current shape selection into defaultIndex and selects the
 * matching button. A click reaches selected(), which rebuilds the sub-panel through selectType,
 * applyType and applyPanelValues or layoutContent, then writes StyleAttributes or fires a model
 * event when isModified reports a change. applyFill encodes the chosen fill into the sheet's
 * attribute table and hands the resulting index to the solid panel's colour chooser;
 * releaseResources nulls every field, so no method may be called after it.
 */
package app.fill2;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;

import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.align.StyleAttributes;
import app.clipboard.SelectionEvent;
import app.shape.picture.ui.ToggleButton;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.quaverio.format.FormatUtil;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import app.layout.align.BorderApplier;
import app.drawing.reader.PictureWriter;

import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;

public class FillPanel extends EPanel implements EButtonGroupListener, ITaskPanel, ActionListener {

    /**
     * Passed unchanged into every sub-panel constructor.
     */
    private ObjectTaskPane host;

    /**
     * Only read by adjustHeight, where false lets a panel with style attributes and no selection
     * collapse to the button area.
     */
    private boolean fromSelection;
    /**
     * Raised around programmatic selection so that applyType and selected() neither push default
     * values into sub-panels nor write style attributes.
     */
    private boolean suppressListener;
    private int selectedMode = 1;
    /**
     * Holds the group index seen when selectType starts, or the index chosen by applyStyle.
     */
    private int currentIndex;

    private int savedHeight;
    /**
     * Selection after group expansion and filtering in refreshFromSelection; selected() and
     * setSelectedObjects overwrite it with the raw mediator selection.
     */
    private ISolidObject[] selectedObjects;
    /**
     * Re-read from the active cell sheet before most uses, so a stale table is not written to
     * after the sheet changes.
     */
    private AttrTable sheet;
    private ColorPalette fillSource;
    private AppContext2 context;
    private boolean multiSelect;
    private boolean forceDefault;
    private int[] fillParams;
    /**
     * Raw mediator selection taken at creation and again in bindSelection; null with app type 1
     * hides the picture and pattern buttons.
     */
    private ISolidObject[] selection;
    /**
     * True when AttLibUtil.isSingleFreeTableWithContent holds for the selection; fill attributes
     * are then read from the sheet library instead of from the objects.
     */
    boolean noFill;
    /**
     * Library index used to read gradient attributes and rotation when noFill is set.
     */
    protected int fillOption;
    private ERadioButton noneButton;
    private ERadioButton solidButton;
    ERadioButton gradientButton;
    private ERadioButton pictureButton;
    ERadioButton patternButton;
    private ERadioButton slideBgButton;
    /**
     * Button order fixes the indexes: none 0, solid 1, gradient 2, picture 3, pattern 4, slide
     * background 5.
     */
    private EButtonGroup buttonGroup;
    /**
     * Holds at most one sub-panel at a time; every layout pass empties it first.
     */
    private EPanel contentPanel;
    protected FillColorPanel solidPanel;
    protected GradientEditPanel gradientPanel;
    protected TexturePanel patternPanel;
    protected PictureFillPanel pictureFillPanel;

    private FillLinePanel container;
    /**
     * Index loaded from the selection; isModified and applyFill compare the live button index with
     * it to detect a user change.
     */
    private int defaultIndex;
    /**
     * Last type given to applyType or setControlsEnabled; -1 leaves the content panel empty.
     */
    private int fillType;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int buttonsBottom; //根据几个按钮来确定的
    private int buttonsRight;//根据几个按钮来确定的
    /**
     * True while selected() fires its state-change event, so a refreshFromSelection triggered by
     * that event returns at once.
     */
    private boolean isSyncing;

    /**
     * container and host are stored before setup because createControls hands both to the
     * sub-panels it builds.
     */
    public FillPanel(AppContext2 context, FillLinePanel container, ObjectTaskPane host) {
        this.container = container;

        this.host = host;

        setup(context);
    }

    private void setup(AppContext2 ctx) {
        this.context = ctx;
        createControls();
        afterSetup();
    }


    /**
     * Each control is created only when its field is still null, so a second call keeps the
     * existing instances and their state.
     */
    private void createControls() {
        // init components
        setLayout(null);

        selection = context.getShapeMediator() != null ? context.getShapeMediator().getSelectedObjects() : null;

        if (noneButton == null) {
            noneButton = new ERadioButton("\u65e0\u586b\u5145(N)", true, 'N');
        }

        if (solidButton == null) {
            solidButton = new ERadioButton("\u7eaf\u8272\u586b\u5145(S)", false, 'S');
        }

        if (gradientButton == null) {
            gradientButton = new ERadioButton("\u6e10\u53d8\u586b\u5145(G)", false, 'G');
        }

        if (pictureButton == null) {
            pictureButton = new ERadioButton("\u56fe\u7247\u6216\u7eb9\u7406\u586b\u5145(P)", false, 'P');
        }

        if (patternButton == null) {
            patternButton = new ERadioButton("\u56fe\u6848\u586b\u5145(A)", false, 'A');
        }

        if(slideBgButton == null)
        {
              slideBgButton = new ERadioButton("\u5e7b\u706f\u7247\u80cc\u666f\u586b\u5145(B)", false, 'B');
        }

        if (buttonGroup == null) {
            // Registering this panel as listener routes every click to selected(bg, index).
            buttonGroup = new EButtonGroup(new ERadioButton[] { noneButton, solidButton,
                                                                gradientButton, pictureButton,
                                                                patternButton, slideBgButton}, null, this);
        }

        if(contentPanel == null)
        {
              contentPanel = new EPanel();
        }

        if (solidPanel == null)
        {
              solidPanel = new FillColorPanel(context, container, host);
        }

        if (gradientPanel == null) 
        {
            gradientPanel = new GradientEditPanel(context, container, host, container);
        }

        if (patternPanel == null)
        {
            patternPanel = new TexturePanel(context, container, host);
        }

        if (pictureFillPanel == null)
        {
            pictureFillPanel = new PictureFillPanel(context, container, host, this, 0);
        }
    }

    /**
     * All four sub-panels are resized, including the hidden ones, so switching type later shows
     * them at the current width.
     */
    public void setPanelSize(int panelwidth, int panelheight)
    {
        setPanelWidth(panelwidth);
        setSize(panelwidth, panelheight);

        contentPanel.setSize(panelwidth, panelheight);
        solidPanel.applyWidth(panelwidth, panelheight);
        gradientPanel.layoutContents(panelwidth, panelheight);
        pictureFillPanel.resize(panelwidth, panelheight);
        patternPanel.layoutSize(panelwidth, panelheight);
    }

    /**
     * Stores the binding inputs, stacks the buttons vertically and records the bottom and right
     * edges of the last visible button for later height calculations.
     */
    public void bindSelection(AttrTable sheet, ColorPalette fillSource, boolean multiSelect, boolean forceDefault, boolean fromSelection, int[] fillParams) {
        // load attribute
        this.sheet = sheet;
        this.fillSource = fillSource;
        this.multiSelect = multiSelect;
        this.forceDefault = forceDefault;
        this.fromSelection = fromSelection;
        this.fillParams = fillParams;

        selection = context.getShapeMediator() != null ? context.getShapeMediator().getSelectedObjects() : null;

        // place components
        int gap = LayoutMetrics.leftMargin;
        int gy = LayoutMetrics.headerHeight;

        // The first button sits one row plus one header below the top header, raised by half of
        // gapLarge.
        gy += LayoutMetrics.rowHeight + LayoutMetrics.headerHeight - LayoutMetrics.gapLarge/2;
        noneButton.added(this, gap, gy);

        // Each later button moves down by rowGap plus half of gapLarge; with rowGap 20 and
        // gapLarge 10, the buttons sit 25 pixels apart.
        gy += LayoutMetrics.rowGap + LayoutMetrics.gapLarge/2;
        solidButton.added(this, gap, gy);

        gy += LayoutMetrics.rowGap + LayoutMetrics.gapLarge/2;
        gradientButton.added(this, gap, gy);

        gy += LayoutMetrics.rowGap + LayoutMetrics.gapLarge/2;
        pictureButton.added(this, gap, gy);

        gy += LayoutMetrics.rowGap + LayoutMetrics.gapLarge/2;
        patternButton.added(this, gap,  gy);

        gy += LayoutMetrics.rowGap;

        // The slide-background choice appears only for app type 2 with multiSelect and
        // forceDefault set and no single free table with content; otherwise it is removed and the
        // pattern button ends the list.
        if (multiSelect && forceDefault && context.getAppType() == 2 &&
            !AttLibUtil.isSingleFreeTableWithContent(selection)) {
            slideBgButton.added(this, gap, gy+LayoutMetrics.gapLarge/2);
            gy += LayoutMetrics.rowGap + LayoutMetrics.indent;

            buttonsBottom = slideBgButton.getY() + slideBgButton.getHeight();
            buttonsRight  = pictureButton.getX() + pictureButton.getWidth();

        } else {
            remove(slideBgButton);
            buttonsBottom = patternButton.getY() + patternButton.getHeight();
            buttonsRight  = pictureButton.getX() + pictureButton.getWidth();
        }

        // Runs after the previous branch and overrides its edges: with app type 1 and no selection
        // only the first two buttons remain, so the solid button's edges become the bounds.
        if(context.getAppType() == 1 && selection == null){
            remove(this.pictureButton);
            remove(patternButton);
            buttonsBottom = solidButton.getY() + solidButton.getHeight();
            buttonsRight = solidButton.getX() + solidButton.getWidth();
        }

        // The content panel is pulled up by three small gaps instead of one indent when the lower
        // buttons were removed.
        if(context.getAppType() == 1 && selection == null)
            contentPanel.added(this, gap + LayoutMetrics.indent, gy -  3*LayoutMetrics.smallGap);
        else
            contentPanel.added(this, gap + LayoutMetrics.indent, gy - LayoutMetrics.indent);
        contentPanel.setSize(ComboSizes.comboDropWidth - LayoutMetrics.rightMargin - LayoutMetrics.rowGap,
                        ComboSizes.comboPopupWidth+ComboSizes.comboIconGap);


        setPatternPanel(patternPanel);
        setSize(container.getWidth(), ComboSizes.comboListWidth+ComboSizes.comboIconGap);
    }

    /**
     * Order matters here: the selection is expanded and filtered, the sheet is fetched,
     * defaultIndex is derived, the button is set without triggering style writes, and only then
     * are read-only and edit locks applied.
     */
    public void refreshFromSelection() {

        if (isSyncing) {
            return;
        }

        selectedObjects = context.getShapeMediator().getSelectedObjects();
        // When the first object has type 22, the selection is replaced by its selected children,
        // and if the first child again has type 22 the array is flattened.
        selectedObjects = selectedObjects == null ? null : selectedObjects[0].getObjectType() == 22 ? ShapeObjectUtils.getSelectedChildren(selectedObjects) : selectedObjects;

        if (selectedObjects != null && selectedObjects[0].getObjectType() == 22) {
            selectedObjects = ShapeObjectUtils.flattenGroupArray(selectedObjects);
        }

        EffectApplier.apply(container.selectionHelper, selectedObjects, fillSource, fillParams);
        // Free-table content is stripped from the objects unless the selection is a single such
        // table, in which case noFill switches attribute reading to the sheet library.
        noFill = AttLibUtil.isSingleFreeTableWithContent(selectedObjects);
        if (!noFill) {
            selectedObjects = ShapeObjectUtils.removeFreeTableContent(selectedObjects);
        }

        // Type-3 objects are dropped unless the selection consists of a single one.
        if (!AttLibUtil.isSingleType3(selectedObjects)) {
            selectedObjects = ShapeObjectUtils.removeType3Objects(selectedObjects);
        }

        // An empty selection disables the controls, but the method still goes on to compute
        // defaultIndex.
        if (selectedObjects == null) {
            setControlsEnabled(false);
        }

        // n stays -1 unless noFill, in which case it is the index shared by the selected objects.
        int n = -1;
        if (noFill) {
            n = BorderApplier.getSharedIndex(selectedObjects);
        }

        sheet = context.getShapeMediator().getActiveCellSheet().getCellModel().getAttrTable();

        defaultIndex = noFill ? AttLibUtil.getLibFillIndex(sheet, 268435479, n) : AttLibUtil.getSelectionFillIndex(selectedObjects);
        pictureFillPanel.loadFromDocument(sheet, noFill ? n : solidPanel.colorChooser.getEffectLib());

        // With noFill, no library match (-1) and a shared index of -2, the first button (no fill)
        // is chosen.
        if (noFill && defaultIndex == -1 && n == -2) {
            defaultIndex = 0;
        }

        // keep the current choice while the object is being edited
        if (selectedObjects != null && selectedObjects[0] != null &&
            selectedObjects[0].getObjectType() == 15 && selectedObjects[0].isEditing()) {
            // Keeps whatever button is already selected instead of the value read from the object.
            defaultIndex = buttonGroup.getSelectIndex();
        }

        // sync UI state
        buttonGroup.setSelectIndex(defaultIndex);

        // Suppressing the listener stops applyType from overwriting the just-loaded sub-panel
        // values with defaults.
        suppressListener = true;
        selectType(defaultIndex);
        suppressListener = false;

        // readonly checks
        if (selectedObjects != null) {
            // Groups are expanded only for the ink check that follows.
            if (selectedObjects[0].getObjectType() == 22) {
                selectedObjects = ShapeObjectUtils.expandGroups(selectedObjects);
            }

            if (selectedObjects[0].isInkMark()) {
                setControlsEnabled(false);
            }
        }

        // text-edit safety
        if (context.getAppType() == 1) {
            TextEditor te = EditorHelper.getActiveEditor(context);
            if (te != null) {
                if (!LockedTextHelper.canEditSelection(te, false)) {
                    setControlsEnabled(false);
                }
            }
        }
    }

    private void afterSetup() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    /**
     * Empties the content panel and applies the index with defaults allowed; a text editor that
     * refuses fills turns the index into -1, which leaves the content empty.
     */
    public void selectType(int index) {
        currentIndex = buttonGroup.getSelectIndex();

        // clear existing
        contentPanel.removeAll();

        // editor safety
        if (context.getAppType() == 1) {
            TextEditor te = EditorHelper.getActiveEditor(context);
            if (te != null && !LockedTextHelper.allowsFill(te)) {
                index = -1;
            }
        }

        // apply selection
        applyType(index, false);
    }

    @Override
    public void selected(EButtonGroup bg, int index) {
        if (bg == buttonGroup) {
            int mode = UiState.getAnchorX();

            selectType(index);

            // Picking solid fill resets the solid panel's spinner to 0 after the panel has been
            // rebuilt.
            if (index == 1) {
                solidPanel.setSpinnerValue(0);
            }

            StyleAttributes styleAttr = FormatUtil.getStyleAttributes(context);
            // Skipped while suppressListener is set, so refreshFromSelection never writes style
            // attributes.
            if(styleAttr != null && container != null && mode == 2 && !suppressListener){
                buttonGroup.setSelectIndex(index);
                writeStyle(styleAttr);
                FormatUtil.applyStyleAttributes(context, styleAttr);
            }

            selectedMode = index;

            if (mode == 0 || mode == 1) {
                ShapeController ctrl = (ShapeController)context.getShapeMediator();
                selectedObjects = context.getShapeMediator().getSelectedObjects();

                // model & attrs
                sheet = ctrl.getActiveCellSheet().getCellModel().getAttrTable();

                buttonGroup.setSelectIndex(index);

                if (isModified()) {
                    EffectApplier.begin(container.selectionHelper);
                    EffectApplier.attach(selectedObjects);

                    // isSyncing blocks the refresh that the event and synchronizeState may call
                    // back into, so the new choice is not reloaded over itself mid-update.
                    isSyncing = true;
                    ctrl.getModel().fireStateChangeEvent(
                        SelectionEvent.obtainMultiFlaggedAtLevel(ctrl.getView(), selectedObjects, false, 147));

                    ctrl.synchronizeState(selectedObjects);
                    isSyncing = false;
                }
            }
        }

        // Focus goes back to the active text editor, or to the shape view when there is none.
        TextEditor te = EditorHelper.getActiveEditor(context);
        if (te != null) {
            te.requestFocusInWindow();
        } else {
            context.getShapeMediator().restoreFocus();
        }
    }

    //Apply the selected fill type to the panel and set the content panel.
    //This method takes the specified fill type and sets the current fill type to that value.
    //Depending on the fill type, it updates the corresponding sub-panel (solid, gradient, pattern, or picture).
    //Finally, it lays out the container and refreshes the content panel.
    private void applyType(int type, boolean ignoreFlag) {
        setFillType(type);

        // In modes 0 and 1 forceDefault is cleared for good, so sub-panels always get values from
        // the selection; otherwise a true forceDefault only rebuilds the layout.
        int mode = UiState.getAnchorX();
        if (mode == 0 || mode == 1) {
            forceDefault = false;
        }

        if (!forceDefault) {
            applyPanelValues(type, ignoreFlag);
        } else {
            layoutContent();
        }

        if (type == 0) {
            solidPanel.colorChooser.resetEffect();
        }

        // A solid choice with no colour yet, outside a suppressed refresh, clears the colour and
        // effect and enables the solid controls.
        if (type == 1) {
            if (solidPanel != null && !ignoreFlag) {
                Color c = solidPanel.colorChooser.getColor();
                if (c == null && !suppressListener) {
                    solidPanel.colorChooser.setColor(null);
                    solidPanel.colorChooser.setEffectColor(null, solidPanel.colorChooser.getScheme(), solidPanel.colorChooser.getExtra());
                    solidPanel.setControlsEnabled(true);
                }
            }
        } else if (type == 3) {
            // Picks the first style when the texture panel is ready, has no style selected and has
            // no image path.
            if (patternPanel != null && !ignoreFlag && !suppressListener && patternPanel.isReady()
                    && patternPanel.getStyleAction().getSelectedIndex() == -1 && patternPanel.getImagePath() == null) {
                patternPanel.getStyleAction().setSelectedIndex(0);
            }
        } else if (type == 4) {
            if (pictureFillPanel != null && !ignoreFlag && !suppressListener) {
                if (pictureFillPanel.selector.getSelectedIndex() == -1) {
                    pictureFillPanel.selector.setSelectedIndex(0);
                }
            }
        }

        // The container is laid out again because the sub-panel height shifts the line toggle
        // below it.
        container.doLayout();
        container.updateUI();

        // Starts the texture timer only if index 3 is selected; any other index stops it.
        setPatternAnimating(true);
        contentPanel.updateUI();
        repaint();
    }

    /**
     * panelTop becomes the bottom of the visible sub-panel's controls plus buttonsBottom, and
     * panelHeight takes a fixed value per type before DPI scaling; for type 2 with a rotate bottom
     * of 100 and buttonsBottom of 150, panelTop is 250 and the height is 253 before scaling.
     */
    public void adjustHeight() {
        if (fillType == 0 || fillType == 5) {
            panelTop = buttonsBottom;
            panelHeight = buttonsRight;
        } else if (fillType == 1) {
            panelTop = solidPanel.getBottomEdge() + buttonsBottom;
            panelHeight = 243;
        } else if (fillType == 2) {
            panelTop = gradientPanel.getRotateBottom() + buttonsBottom;
            panelHeight = 253;
        } else if (fillType == 3) {
            panelTop = patternPanel.getOptionsHeight() + buttonsBottom;
            panelHeight = 273;
        } else if (fillType == 4) {
            panelTop = pictureFillPanel.getBottomBound() + buttonsBottom;
            panelHeight = 263;
        } else {
            panelTop = buttonsBottom;
            panelHeight = buttonsRight;
        }

        StyleAttributes styleAttr = FormatUtil.getStyleAttributes(context);
        // With no selection, style attributes present and fromSelection false, the panel collapses
        // to the same values as types 0 and 5.
        if(selection == null && styleAttr != null && !fromSelection){
            panelTop = buttonsBottom;
            panelHeight = buttonsRight;
        }
        panelHeight = UIConstants.DPIAdjust(panelHeight);
        setPanelHeight(panelHeight);
    }

    /**
     * Puts the sub-panel for fillType at the origin of the content panel, recomputes the height,
     * then moves the line toggle and, when it is open, the line-style pane below the fill section.
     */
    public void layoutContent() {
        contentPanel.removeAll();

        EPanel panel = container.getContentPanel();
        LineStylePanel linePane = container.getLinePanel();
        ToggleButton lineT = container.getLineToggle();
        ToggleButton fillT = container.getFillToggle();

        if (fillType == 0) {
            solidPanel.colorChooser.resetEffect();
        }

        if (fillType == 1) {
            if (solidPanel != null) {
                solidPanel.added(contentPanel, 0, 0);
            }
            solidPanel.refresh();
        } else if (fillType == 2) {
            if (gradientPanel != null) {
                gradientPanel.added(contentPanel, 0, 0);
            }
            gradientPanel.applyOptions(multiSelect, true, false);
        } else if (fillType == 3) {
            if (patternPanel != null) {
                patternPanel.added(contentPanel, 0, 0);
            }
            // Outside mode 2 the texture controls are disabled whenever noFill is set.
            if (UiState.getAnchorX() != 2) {
                patternPanel.setControlsEnabled(!noFill);
            }
        } else if (fillType == 4) {
            if (pictureFillPanel != null) {
                pictureFillPanel.added(contentPanel, 0, 0);
            }            
            pictureFillPanel.bindSheet(fillSource, 0, fillParams, false);
        }

        adjustHeight();
        // A collapsed fill toggle zeroes panelTop and puts the line toggle gapLarge below the fill
        // toggle; an open one puts it panelTop below the fill toggle's bottom.
        panelTop = fillT.isSelected() ? panelTop : 0;
        int ty = fillT.isSelected() ? panelTop + fillT.getY() + fillT.getHeight() : fillT.getY() + fillT.getHeight() + LayoutMetrics.gapLarge;
        lineT.added(panel, 0, ty);
        lineT.setSize(lineT.getWidth(), LayoutMetrics.buttonHeight);

        // The line pane is removed before being added again so it is never present twice and
        // follows the new toggle position.
        if (lineT.isSelected()) {
            panel.remove(linePane);
            linePane.added(panel, 0, lineT.getY() + LayoutMetrics.titleOffset);
        }

        panel.updateUI();
    }

    /**
     * Returns the solid panel's right edge.
     */
    public int getSolidIndex() {
        return solidPanel.getRightEdge();
    }

    /**
     * Apply panel-specific values for the selected fill type.
     * This method updates the corresponding sub-panel (solid, gradient, pattern, or picture)
     * based on the current selection and settings.
     */
    private void applyPanelValues(int type, boolean ignoreFlag) {
        // Get the active sheet and update the attribute table
        sheet = context.getShapeMediator().getActiveCellSheet().getCellModel().getAttrTable();

        // Build and show the content panel for the selected fill type
        layoutContent();

        if (type == 1) {
            // SOLID FILL SETTINGS
            if (solidPanel != null) {
                // Preserve color state if suppressing listeners
                if (suppressListener) {
                    // Copies the chooser's colour, or failing that its real colour, into the solid
                    // panel; when both are null the panel keeps its colour.
                    if (solidPanel.colorChooser.getColor() != null) {
                        solidPanel.setColor(solidPanel.colorChooser.getColor());
                    } else if (solidPanel.colorChooser.getRealColor() != null) {
                        solidPanel.setColor(solidPanel.colorChooser.getRealColor());
                    }
                }

                // Only apply when neither ignoring events nor suppressing listeners
                if (!ignoreFlag && !suppressListener) {
                    // Get current color selections
                    Color realColor = solidPanel.getColor();
                    int themeIndex = solidPanel.colorChooser.getScheme();

                    // Map a default color for app type 2 when no color is selected
                    if (context.getAppType() == 2 && realColor == null && themeIndex < 0) {
                        // Without a palette the window background colour is used; otherwise the
                        // palette maps the chooser's palette index with 0, and themeIndex becomes
                        // 0 so the default counts as a scheme entry.
                        if (fillSource == null) {
                            realColor = UIConstants.WINDOW_BACKCOLOR;
                        } else {
                            realColor = fillSource.getMappedColor(solidPanel.colorChooser.getPaletteIndex(), 0);
                        }
                        themeIndex = 0;
                    }

                    // Apply the color settings
                    solidPanel.colorChooser.setColor(realColor);
                    solidPanel.colorChooser.setSchemeIndex(themeIndex, solidPanel.colorChooser.getExtra());
                    solidPanel.colorChooser.setEffectColor(realColor, themeIndex, solidPanel.colorChooser.getExtra());
                    solidPanel.setControlsEnabled(true);
                    solidPanel.colorChooser.getRealColor();
                }
            }
        }
        else if (type == 2) {
            // GRADIENT FILL SETTINGS
            if (gradientPanel != null) {
                // Initialize gradient flag with default value
                int gradientFlag = Integer.MAX_VALUE;
                
                // Look up the level of the first object's fill attributes
                if (selectedObjects != null && selectedObjects[0] != null) {
                    ISolidObject firstObj = selectedObjects[0];
                    int idx = firstObj.getFillAttLib();
                    // Only a fill type of 0 from the sheet, or the noFill case, leads to loading
                    // stored gradient attributes.
                    gradientFlag = CellAttributes3.getFillType(sheet, 268435479, idx);
                }

                // Fall back to the default gradient
                if (gradientFlag != 0 && !noFill) {
                    gradientPanel.setDefaultGradient();
                    gradientPanel.setRotateState(1);
                } else {
                    // Get attribute set for gradient properties
                    Object[] attrSet = noFill
                        ? AttLibUtil.getAttributeSet(sheet, 268435479, fillOption, fillSource, fillParams)
                        : AttLibUtil.mergeSelectionAttributes(selectedObjects);

                    // Apply gradient if valid attributes exist
                    if (attrSet != null && attrSet[0] != null && 
                        attrSet[0] instanceof Integer && (Integer) attrSet[0] >= 0) {
                        gradientPanel.applyState(attrSet);

                        // Set gradient rotation state
                        if (attrSet[4] != null) {
                            int rot = noFill
                                ? CellAttributes3.getRotateWithShape(sheet, 268435479, fillOption)
                                : AttLibUtil.getCommonFillType(selectedObjects);
                            gradientPanel.setRotateState(rot);
                        }
                    }

                    // Default rotation when no valid attributes were found
                    if (attrSet == null || (attrSet != null && attrSet[0] != null && 
                        (attrSet[0] instanceof Integer) && (Integer) attrSet[0] < 0 && noFill)) {
                        gradientPanel.setRotateState(1);
                    }
                }
                gradientPanel.enabledFlag = true;
            }
        }
        else if (type == 3) {
            // TEXTURED FILL SETTINGS
            if (patternPanel != null) {
                // Gather appropriate attribute set
                Object[] attrSet = noFill
                    ? AttLibUtil.gatherAttributes(sheet, selectedObjects, fillSource, fillParams)
                    : AttLibUtil.summarizeAttributes(selectedObjects);

                int fillType = (Integer) attrSet[0];
                ImageObject2 imgObj = (ImageObject2) attrSet[6];
                if (imgObj != null) {
                    patternPanel.setImagePath(imgObj.resolvePicturePath());
                } else {
                    patternPanel.setImagePath(null);
                }

                patternPanel.setRotateState((Integer) attrSet[3]);

                // Determine tile state based on fill type
                int tst = ((Integer) attrSet[1] == 2) ? 2 : (fillType == 3) ? 0 : 1;
                patternPanel.setTileState(tst);
                patternPanel.setShapeValues((float[]) attrSet[9], (int[]) attrSet[10]);
                patternPanel.setTileValues((float[]) attrSet[7], (int[]) attrSet[8]);

                if (tst == 2 || noFill) {
                    patternPanel.updateRotateLayout(noFill);
                }
                patternPanel.setInputLocked(noFill);

                // Set pattern style
                Integer pt = (Integer) attrSet[4];
                // A stored style of 800 is shown as -1.
                pt = (pt == 800) ? -1 : pt;
                patternPanel.setStyleIndex(pt);

                ImageObject2 textureObj = (ImageObject2) attrSet[5];
                if (textureObj != null) {
                    patternPanel.setImageName(textureObj.resolvePicturePath());                
                } else {
                    patternPanel.setImageName(null);
                }

                // The panel counts as ready only when the stored fill type is 1, which later
                // decides between image name and image path.
                patternPanel.setReady(fillType == 1);
                patternPanel.updateEnabled = true;
                // Laid out again because the loaded tile state changes which texture controls are
                // shown.
                layoutContent();
            }
        }
        else if (type == 4) {
            // PICTURE FILL SETTINGS
            if (pictureFillPanel != null) {
                // Set default selection when not ignoring events and not suppressing listeners
                if (!ignoreFlag && !suppressListener) {
                    pictureFillPanel.selector.setSelectedIndex(0);
                }
            }
        }

        // Update UI components
        setPatternAnimating(true);
        contentPanel.updateUI();
    }

    /**
     * Solid fill reports the spinner value and index 3 reports the texture transparency; every
     * other index gives -1.
     */
    public int getFillValue() {
        int sel = buttonGroup.getSelectIndex();

        if (sel == 1) {
            return solidPanel.getSpinnerValue();
        } else if (sel == 3) {
            return patternPanel.getTransparency();
        }

        return -1;
    }

    public int getRawSelectIndex() {
        return buttonGroup.getSelectIndex();
    }

    /**
     * Reports whether the solid spinner or the texture transparency field is blank; indexes other
     * than 1 and 3 always count as opaque.
     */
    public boolean isOpaqueFill() {
        int idx = buttonGroup.getSelectIndex();
        if (idx == 1) {
            return solidPanel.isSpinnerBlank();
        } else if (idx == 3) {
            return patternPanel.isTransparencyEmpty();
        }

        return true;
    }

    public void setPatternAnimating(boolean doAnim) {
        if (doAnim && buttonGroup.getSelectIndex() == 3) {
            patternPanel.timer.start();
        } else {
            patternPanel.timer.stop();
        }
    }

    /**
     * Writes the current choice into the sheet's attribute table. Setters are chained, each taking
     * the previous index and returning a new one from -1 onward, and the final index goes to the
     * colour chooser. Solid fill writes nothing here.
     */
    public void applyFill()
    {
          sheet = context.getShapeMediator().getActiveCellSheet().getCellModel().getAttrTable();
          int sel = buttonGroup.getSelectIndex();
          if (sel == 0)
          {
                // No fill resets the colour effect only when the user moved away from the loaded
                // index.
                if (defaultIndex != sel)
                {
                      solidPanel.colorChooser.resetEffect();
                }
          }
          else if (sel == 1)
          {
                return;
          }
          else if (sel == 2)
          {
                int idx = 268435479;
                int index = -1;
                Object attList[] = gradientPanel.collectState();
                // Without colour stops nothing is written.
                if (attList[4] == null)
                {
                      return;
                }
                index = CellAttributes3.setShadingIndex(sheet, idx, index, (Integer)attList[0]);
                index = CellAttributes3.setPatternBits(sheet, idx, index, (int[])attList[1]);
                index = CellAttributes3.setBorderWidth(sheet, idx, index, (Integer)attList[2]);
                index = CellAttributes3.setBorderOffset(sheet, idx, index, (Integer)attList[3]);
                index = CellAttributes3.encodeStopsGradient(sheet, idx, index, sel, (Color[])attList[4], (int[])(int[])attList[7], (ColorScheme[])(ColorScheme[])attList[8], (int[])(int[])attList[6], (float[])(float[])attList[5], 0, 0, 0, 0);
                // Extra entries are queued in the pair buffer and folded into the index by
                // flushTo.
                ShortPairBuffer pairs = sheet.getPairBuffer();
                pairs.putPair(-231, 0);
                pairs.putPair(-104, 0);
                int rotVal = gradientPanel.getRotateState();
                // Only rotation values 0 and 1 are recorded; other values leave the entry out.
                if (rotVal == 0 || rotVal == 1)
                {
                      pairs.putPair(-213, rotVal);
                }
                int n = pairs.flushTo(idx, index);
                solidPanel.colorChooser.setTextureIndex(n, null);
          }
          else if (sel == 3)
          {
                int idx = 268435479;
                boolean ready = patternPanel.isReady();
                int index = -1;
                String imagePath = null;
                // flag is true only when the user changed the type, so an unset tile state of -1
                // becomes 1 if ready and 0 otherwise.
                boolean flag = defaultIndex != buttonGroup.getSelectIndex() ? true : false;
                imagePath = ready ? patternPanel.getImageName() : patternPanel.getImagePath();
                int oper = patternPanel.getTileState();
                if (flag && oper == -1)
                {
                      oper = ready ? 1 : 0;
                }
                // Styles 0 to 23 are exported as a PNG named by the current milliseconds into the
                // folder from AppPaths.getPath(6); a failed export leaves no path, and a null or
                // empty path produces the simple label entry.
                if (noFill)
                {
                      int iSeq = patternPanel.getStyleIndex();
                      String pathName = null;
                      if (iSeq >= 0 && iSeq <= 23)
                      {
                            pathName = (new StringBuilder()).append(AppPaths.getPath(6)).append(File.separator).append(System.currentTimeMillis()).append(".png").toString();
                            boolean mark = PictureWriter.exportResource(1170 + iSeq, pathName);
                            if (!mark)
                            {
                                  pathName = null;
                            }
                      }
                      else if (iSeq == 800)
                      {
                            pathName = patternPanel.getImagePath();
                      }
                      else
                      {
                            pathName = imagePath;
                      }
                      if (pathName == null || pathName.equals(""))
                      {
                            index = CellAttributes3.encodeLabelSimple(sheet, idx, -1, -1, 0);
                      }
                      else
                      {
                            index = CellAttributes3.encodeLabel(sheet, idx, -1, pathName, -1, 0);
                      }
                }
                else if (oper == 0)
                {
                      String pathName = null;
                      if (ready)
                      {
                            int n = patternPanel.getStyleIndex();
                            boolean mark = true;
                            if (n >= 0 && n <= 23)
                            {
                                  pathName = (new StringBuilder()).append(AppPaths.getPath(6)).append(File.separator).append(System.currentTimeMillis()).append(".png").toString();
                                  mark = PictureWriter.exportResource(1170 + n, pathName);
                                  if (!mark)
                                  {
                                        pathName = null;
                                  }
                            }
                            else if (n == 800)
                            {
                                  pathName = patternPanel.getImagePath();
                            }
                            else
                            {
                                  pathName = imagePath;
                            }
                      }
                      else
                      {
                            pathName = patternPanel.getImagePath();
                      }
                      if (pathName == null || pathName.equals(""))
                      {
                            index = CellAttributes3.encodeLabelSimple(sheet, idx, -1, -1, 0);
                      }
                      else
                      {
                            index = CellAttributes3.encodeLabel(sheet, idx, -1, pathName, -1, 0);
                      }
                }
                else if (oper == 1 || ready)
                {
                      int iSeq = patternPanel.getStyleIndex();
                      if (iSeq < 0)
                      {
                            iSeq = 800;
                      }
                      String pathName = null;
                      if (iSeq < 0 || iSeq > 23)
                      {
                            pathName = ready ? patternPanel.getImageName() : patternPanel.getImagePath();
                      }
                      if (pathName == null || pathName.equals(""))
                      {
                            index = CellAttributes3.encodeTextSimple(sheet, idx, -1, iSeq, "", 0);
                      }
                      else
                      {
                            index = CellAttributes3.encodeText(sheet, idx, -1, iSeq, "", pathName, 0);
                      }
                }
                ShortPairBuffer pairs = sheet.getPairBuffer();
                pairs.putPair(-104, 0);
                int rotVal = patternPanel.getRotateMode();
                if (rotVal == 0 || rotVal == 1)
                {
                      pairs.putPair(-213, rotVal);
                }
                int n = pairs.flushTo(idx, index);
                // Tile state 1 is stored as tile mode 1 and state 0 as 3; other states write no
                // tile mode.
                int fontIndex = patternPanel.getTileState();
                if (fontIndex == 0 || fontIndex == 1)
                {
                      n = CellAttributes3.setTileMode(sheet, idx, n, fontIndex == 1 ? 1 : 3);
                }

                // NaN entries are skipped (a NaN never equals itself)
                if(oper == 0){
                    // State 0 writes up to four values from getTileValues and state 1 up to six
                    // from getShapeValues, each continuing the same index chain; the last two
                    // shape values are truncated to int.
                    float values[] = patternPanel.getTileValues();
                    if(values[0] == values[0])
                          n = CellAttributes3.setOpacity(sheet, idx, n, values[0]);
                    if(values[1] == values[1])
                          n = CellAttributes3.setScaleX(sheet, idx, n, values[1]);
                    if(values[2] == values[2])
                          n = CellAttributes3.setScaleY(sheet, idx, n, values[2]);
                    if(values[3] == values[3])
                          n = CellAttributes3.setOffsetX(sheet, idx, n, values[3]);
                }else if(oper == 1){
                    float values[] = patternPanel.getShapeValues();
                    if(values[0] == values[0])
                          n = CellAttributes3.setOffsetY(sheet, idx, n, values[0]);
                    if(values[1] == values[1])
                          n = CellAttributes3.setSkew(sheet, idx, n, values[1]);
                    if(values[2] == values[2])
                          n = CellAttributes3.setTileWidth(sheet, idx, n, values[2]);
                    if(values[3] == values[3])
                          n = CellAttributes3.setTileHeight(sheet, idx, n, values[3]);
                    if(values[4] == values[4])
                          n = CellAttributes3.setLeftInset(sheet, idx, n, (int)values[4]);
                    if(values[5] == values[5])
                          n = CellAttributes3.setRightInset(sheet, idx, n, (int)values[5]);
                }

                // Any non-null image path sets the text flag on the final index.
                if (imagePath != null)
                {
                      n = CellAttributes3.setTextFlag(sheet, idx, n, 1);
                }
                solidPanel.colorChooser.setTextureIndex(n, null);
          }
          else if (sel == 4)
          {
                // Only a positive picture code is written, with three fixed pair entries.
                int index = pictureFillPanel.getPictureCode();
                if (index > 0)
                {
                      ShortPairBuffer pairs = sheet.getPairBuffer();
                      pairs.putPair(-231, 2);
                      pairs.putPair(-104, 0);
                      pairs.putPair(-213, 0);
                      int idx = 268435479;
                      int n = pairs.flushTo(idx, index);
                      solidPanel.colorChooser.setTextureIndex(n, null);
                }
          }
          else if (sel == 5)
          {
                // Index 5 turns off chooser interaction and commits its current state instead of
                // encoding an index.
                solidPanel.colorChooser.setInteractive(false);
                solidPanel.colorChooser.commit();
          }
    }

    /**
     * Disabling also clears the button choice and empties the content panel; enabling leaves the
     * current choice and layout untouched.
     */
    public void setControlsEnabled(boolean enabled) {
        if (!enabled) {
            buttonGroup.setSelectIndex(-1);
            setFillType(-1);
            layoutContent();
        }

        noneButton.setEnabled(enabled);
        solidButton.setEnabled(enabled);
        gradientButton.setEnabled(enabled);
        pictureButton.setEnabled(enabled);
        patternButton.setEnabled(enabled);

        if (buttonGroup != null) {
            buttonGroup.setEnabled(enabled);
        }

        if (gradientPanel != null) {
            gradientPanel.setAllEnabled(enabled);
        }
    }

    /**
     * Run from willBeRemoved. Every sub-panel is released, cleared and emptied, the listener is
     * unregistered so the group can no longer call back, and the shared container is emptied.
     * Afterwards any method that dereferences these fields throws NullPointerException.
     */
    protected void releaseResources() {
        removeAll();

        noneButton = null;
        solidButton = null;
        gradientButton = null;
        pictureButton = null;
        patternButton = null;
        slideBgButton = null;

        if (buttonGroup != null) {
            buttonGroup.removeEButtonGroupListener(this);
            buttonGroup = null;
        }

        context = null;

        if (contentPanel != null) {
            contentPanel.clearReference();
            contentPanel.removeAll();
            contentPanel = null;
        }

        if (solidPanel != null) {
            solidPanel.release();
            solidPanel.clearReference();
            solidPanel.removeAll();
            solidPanel = null;
        }

        if (gradientPanel != null) {
            gradientPanel.release();
            gradientPanel.clearReference();
            gradientPanel.removeAll();
            gradientPanel = null;
        }

        if (patternPanel != null) {
            patternPanel.release();
            patternPanel.clearReference();
            patternPanel.removeAll();
            patternPanel = null;
        }

        if (pictureFillPanel != null) {
            pictureFillPanel.release();
            pictureFillPanel.clearReference();
            pictureFillPanel.removeAll();
            pictureFillPanel = null;
        }

        if (container != null) {
            container.removeAll();
            container = null;
        }

        selection = null;
        fillParams = null;
        fillSource = null;
        sheet = null;
        selectedObjects = null;
        host = null;
    }

    public void setSelectedObjects(ISolidObject[] objs) {
        this.selectedObjects = objs;
    }

    /**
     * Checks stop at the first change found: the button index against the loaded one, then the
     * solid, gradient, texture and picture panels in turn.
     */
    protected boolean isModified() {
        if (buttonGroup != null && defaultIndex != buttonGroup.getSelectIndex()) {
            return true;
        }

        if (solidPanel.isChanged()) {
            return true;
        }

        if (gradientPanel.isDirty()) {
            return true;
        }

        if (patternPanel.isDirty()) {
            return true;
        }

        if (pictureFillPanel.hasChanges()) {
            return true;
        }

        return false;
    }

    /**
     * Loads a format style into the buttons and the matching sub-panel; a null style disables the
     * five main buttons and selects nothing.
     */
    protected void applyStyle(StyleAttributes attr) {
        int index = buttonGroup.getSelectIndex() == -1 ? 1 : buttonGroup.getSelectIndex();

        if (attr == null) {
            index = -1;
        }

        if (attr == null) {
            noneButton.setEnabled(false);
            solidButton.setEnabled(false);
            gradientButton.setEnabled(false);
            pictureButton.setEnabled(false);
            patternButton.setEnabled(false);
        } else {
            // The style's spacing slot carries the button index; -2 becomes 1 only when the slide
            // view is active and the revision is not -1, and -1 otherwise.
            index = attr.getSpacing();
            if (index == -2) {
                index = ShapeUtil.isSlideViewActive() && attr.getRevision() != -1 ? 1 : -1;
            }

            // Indexes 3 and 4 fall back to -1 when their button is not attached to a root pane, as
            // happens after bindSelection removes it.
            if (index == 3 && pictureButton.getRootPane() == null) {
                index = -1;
            }
            if (index == 4 && patternButton.getRootPane() == null) {
                index = -1;
            }

            // In app type 1 a text editor that refuses edits, or an ink-marked view, clears the
            // choice.
            if (context.getAppType() == 1) {
                TextEditor te = EditorHelper.getActiveEditor(context);
                if (te != null) {
                    boolean inkLock = te.getSurface().getView().isInkMark();
                    if (!LockedTextHelper.canEditSelection(te, false) || inkLock) {
                        index = -1;
                    }
                }
            }

            buttonGroup.setSelectIndex(index);
            if (index == 1) {
                solidPanel.loadFromFormat(attr);
            } else if (index == 2) {
                // Rotation is enabled only while the effect loads, then restored to its previous
                // state.
                boolean prev = gradientPanel.isRotateEnabled();
                gradientPanel.setRotateEnabled(true);
                gradientPanel.loadFromEffect(attr);
                gradientPanel.setRotateEnabled(prev);
            } else if (index == 3) {
                patternPanel.loadSettings(attr);
            } else if (index == 4) {
                pictureFillPanel.applyState(attr);
            }
        }

        contentPanel.removeAll();
        // ignoreFlag true stops applyType from replacing the loaded values with defaults.
        applyType(index, true);

        currentIndex = index;
        savedHeight = buttonsBottom;
    }

    /**
     * Mirror of applyStyle: the button index goes into the spacing slot and the matching sub-panel
     * writes its own values; indexes 0, 5 and -1 store only the index.
     */
    protected void writeStyle(StyleAttributes attr) {
        int sel = buttonGroup.getSelectIndex();
        attr.setSpacing(sel);

        switch (sel) {
            case 1:
                solidPanel.handleEvent(attr);
                break;
            case 2:
                gradientPanel.writeToEffect(attr);
                break;
            case 3:
                patternPanel.storeSettings(attr);
                break;
            case 4:
                pictureFillPanel.storeState(attr);
                break;
        }
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int i) {
        return 0;
    }

    /**
     * Removal from the task pane frees everything, so the panel cannot be added again afterwards.
     */
    @Override
    public void willBeRemoved() {
        releaseResources();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int i, Object o) {
        return null;
    }

    public void setPatternPanel(TexturePanel panel) {
        patternPanel = panel;
    }

    public TexturePanel getPatternPanel() {
        return patternPanel;
    }

    public void setFillType(int type) {
        this.fillType = type;
    }

    public int getFillType() {
        return this.fillType;
    }

    public void setPanelTop(int top) {
        panelTop = top;
    }

    public int getPanelTop() {
        return panelTop;
    }

    public void setPanelWidth(int width) {
        panelWidth = width;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * An empty selection (-1) is reported as solid fill (1).
     */
    public int getSelectedType() {
        if (buttonGroup.getSelectIndex() == -1) {
            return 1;
        } else {
            return buttonGroup.getSelectIndex();
        }
    }

}
