/*
 * Builds and runs a panel for editing line and arrow styles. It holds a width spinner, six pop-up
 * icon menus (compound, dash, and the type and size of the front and rear arrows) and two plain
 * combos (end type and join type), all placed at absolute positions row by row. Each icon menu
 * reports its choice through an EAction whose selected index falls in a numeric band.
 * actionPerformed and stateChanged read every control into the cached selection fields and put
 * defaults back where nothing is chosen. Depending on UiState.getAnchorX and the parent
 * FillLinePanel, they then write the controls into the context's StyleAttributes or push the
 * selection through EffectApplier. loadFromModel, saveToModel and mergeToModel copy values between
 * the controls and a StyleAttributes, and the plain combos lose this listener around each
 * programmatic change so syncing them does not re-enter actionPerformed.
 */
package app.fill2;

import game.commonkit.DlgUtility;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.align.StyleAttributes;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeFactory;
import app.quaverio.format.FormatUtil;
import app.graphics.common.PointSizes;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.doors.AttrTable;
import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.TexturePaintFactory;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for its own combos, spinner editor and menu groups. As an ITaskPanel it is
 * torn down through willBeRemoved, after which almost every field is null.
 */
public class ArrowStyleEditor extends EPanel
        implements ActionListener, ChangeListener, ITaskPanel, KeyListener, FocusListener {

    /**
     * Gets focus handed back through restoreFocusToView at the end of most action events.
     */
    private ObjectTaskPane hostPanel;
    private AppContext2 context;
    /**
     * Non-null only when the container given to the constructor is a FillLinePanel. Every model
     * write and selection refresh checks it first.
     */
    private FillLinePanel parentPanel;
    /**
     * Assigned only in refreshSelection, from the active cell sheet's owner, and cleared on
     * release.
     */
    private AttrTable activeSheet;
    /**
     * Unit modes 0 to 4 keep widths as spinner values. Any other value, including the initial -1,
     * makes getWidthValue and setWidthValue convert. Starting at -1 means the first setUnitMode
     * call with any unit from 0 up reconfigures the spinner.
     */
    private int unitMode = -1;
    /**
     * Replaced from the context in refreshSelection and updateEnabledStates, or set directly by
     * setSelectedObjects.
     */
    private ISolidObject[] selectedObjects;
    private EPanel container;
    /**
     * Written only by setActive and not read in this class.
     */
    private boolean enabledFlag;
    private ESpinner lengthSpinner;
    private MnemonicLabel compoundLabel;
    private MnemonicLabel dashLabel;
    private TaskPaneMenu compoundCombo;
    private TaskPaneMenu dashCombo;
    private EComboBox endTypeCombo;
    private EComboBox joinCombo;
    private MnemonicLabel frontTypeLabel;
    private MnemonicLabel rearTypeLabel;
    private MnemonicLabel frontSizeLabel;
    private MnemonicLabel rearSizeLabel;
    private MnemonicLabel widthLabel;
    private MnemonicLabel endTypeLabel;
    private MnemonicLabel joinLabel;
    private TaskPaneMenu frontTypeCombo;
    private TaskPaneMenu frontSizeCombo;
    /**
     * Equals leftArrowNames.length (nine) and sizes the front size menu, so it must match the icon
     * count passed to createIcons.
     */
    private int frontSizeCount;
    private TaskPaneMenu rearTypeCombo;
    private TaskPaneMenu rearSizeCombo;
    private int rearSizeCount;
    private EAction compoundAction;
    private EAction dashAction;
    private EAction frontTypeAction;
    private EAction rearTypeAction;
    private EAction frontSizeAction;
    private EAction rearSizeAction;
    /**
     * Paired position by position with compoundDescriptions. Both arrays need the same length
     * because the menu-building loop reads both with the same index.
     */
    private Object[] compoundTitles = new Object[]{ImageLoader.getIcon(138), ImageLoader.getIcon(144), ImageLoader.getIcon(146),
            ImageLoader.getIcon(145), ImageLoader.getIcon(147)};
    private Object[] compoundDescriptions = new Object[]{"直线", "双线", "由粗到细", "由细到粗", "三线"};
    /**
     * Paired with dashStyles, eight entries each. Their positions become the dash menu's orders
     * 100 and up.
     */
    private Object[] dashTitles = new Object[]{ImageLoader.getIcon(123), ImageLoader.getIcon(124),
            ImageLoader.getIcon(125), ImageLoader.getIcon(126),
            ImageLoader.getIcon(127), ImageLoader.getIcon(128),
            ImageLoader.getIcon(129), ImageLoader.getIcon(130)};
    private String[] dashStyles = new String[]{"实线", "圆点线", "方点线", "虚线",
            "点虚线", "长虚线", "长点虚线", "长双点虚线"};
    /**
     * Combo order for end types. setEndTypeIndex and getEndTypeIndex swap positions 0 and 2
     * against the model order.
     */
    private String[] endShapes = new String[]{"正方形", "圆形", "平面"};
    private String[] joinStyles = new String[]{"圆形", "棱台", "斜接"};
    /**
     * Six names shared by the front and rear type menus, matched to the six icons from
     * createIcons(0, 6) and createIcons(1, 6).
     */
    private String[] frontArrowTypes = new String[]{"无箭头", "箭头", "开放型箭头", "燕尾箭头", "钻石型箭头", "圆型箭头"};
    private String[] leftArrowNames = new String[]{"左箭头 1", "左箭头 2", "左箭头 3", "左箭头 4", "左箭头 5",
            "左箭头 6", "左箭头 7", "左箭头 8", "左箭头 9"};
    private String[] rightArrowNames = new String[]{"右箭头 1", "右箭头 2", "右箭头 3", "右箭头 4", "右箭头 5",
            "右箭头 6", "右箭头 7", "右箭头 8", "右箭头 9"};
    /**
     * Compound index remembered by setCompoundIndex. It picks which branch of setWidthPreset runs.
     */
    private int lineMode = 0;
    /**
     * Written only by setWidthPreset.
     */
    private int dashIndex = -1;
    /**
     * Last width read from the spinner or given to setWidthValue or setWidthPreset.
     * actionPerformed can set it to NaN when the spinner editor is blank.
     */
    private float lineWidth;
    /**
     * Caches of the line controls, overwritten from the controls at the start of every
     * actionPerformed. For compound, dash, end and join, -1 means nothing is selected, and the
     * restore helpers replace it with 0, 100, 2 and 2.
     */
    private int compoundSelection;
    private int dashSelection;
    private int endTypeSelection;
    private int joinSelection;
    /**
     * Arrow caches holding banded menu orders (200s to 500s). syncEndActions and the arrow
     * branches of actionPerformed treat 0 as unset and replace it with 200, 302, 404 or 504.
     */
    private int frontTypeSelection;
    private int frontSizeSelection;
    private int rearTypeSelection;
    private int rearSizeSelection;
    /**
     * Its mode sets the minimum width in resizeControls, and its button group is moved by
     * ensureLineSelected.
     */
    private LineStylePanel lineStylePanel;
    /**
     * While true, neither listener writes the controls into StyleAttributes.
     */
    private boolean suppressUpdates;
    /**
     * Bottom edge of the last row, computed once in buildComponents and reused as the height in
     * resizeControls.
     */
    private int preferredHeight;

    /**
     * Stores the collaborators, then builds the controls and attaches this to the two plain
     * combos. The spinner and the menu groups receive this in their constructors.
     */
    public ArrowStyleEditor(AppContext2 context, EPanel container, LineStylePanel lineStylePanel, ObjectTaskPane hostPanel) {
        this.context = context;
        this.container = container;
        this.lineStylePanel = lineStylePanel;
        // Any other container type leaves parentPanel null, which turns off model writes and
        // selection refreshes in both listeners.
        this.parentPanel = container instanceof FillLinePanel ? (FillLinePanel) container : null;
        this.hostPanel = hostPanel;
        initialize();
    }

    private void initialize() {
        buildComponents();
        registerListeners();
    }

    /**
     * Uses a null layout with nine rows. Each row's y is the previous row's y plus a fixed step
     * from LayoutMetrics, labels start at labelX, and controls are right-aligned against
     * ComboSizes.comboTextWidth. Every icon menu is built the same way: a constraint array with
     * two header slots followed by icon/name pairs, a MenuData whose slots 0 and 1 are then
     * replaced, and a MenuGroup added to its TaskPaneMenu.
     */
    private void buildComponents() {
        this.setLayout(null);
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        int labelX = LayoutMetrics.labelLeft + LayoutMetrics.labelInset;
        int rowY1 = LayoutMetrics.topMargin + (LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
        // Width of the widest of the five labels plus three labelLeft margins. Only the compound
        // and dash labels get this width; the others are placed through MnemonicLabel.added.
        int maxLabelWidth = SwingUtils.maxStringWidth(
                new String[]{"宽度(W)", "复合类型(C)", "短划线类型(D)", "线端类型(A)", "联接类型(J)"}, fontMetrics, 0)
                + LayoutMetrics.labelLeft * 3;

        widthLabel = new MnemonicLabel("宽度(W)");
        widthLabel.setDisplayedMnemonic('W');
        widthLabel.added(this, labelX, rowY1);
        // Its limit of 0 to 1584 holds until setUnitMode replaces the limit and the unit string.
        lengthSpinner = new ESpinner(0.0d, 0.25d, ComboSizes.comboLabelGap, 2, " 磅", this);
        lengthSpinner.setLimit(0.0d, 1584.0d, true, false, 0.0d);
        lengthSpinner.enableCheck();
        lengthSpinner.enableBlank();
        lengthSpinner.addDocumentListener();
        // These listeners let Enter and loss of focus re-apply the typed value through keyPressed
        // and focusLost.
        lengthSpinner.getEditor().addKeyListener(this);
        lengthSpinner.getEditor().addFocusListener(this);
        EBeanUtilities.added(lengthSpinner, this,
                ComboSizes.comboTextWidth - SizeConstants.metric18,
                rowY1 - LayoutMetrics.rowGap / 3,
                SizeConstants.metric18, SizeConstants.metric19);

        int rowY2 = rowY1 + (LayoutMetrics.spacingA + LayoutMetrics.rowGap + LayoutMetrics.spacingB);
        compoundLabel = new MnemonicLabel("复合类型(C)");
        compoundLabel.setDisplayedMnemonic('C');
        EBeanUtilities.added(compoundLabel, this, labelX, rowY2, maxLabelWidth, LayoutMetrics.rowHeight);
        compoundCombo = new TaskPaneMenu(ImageLoader.getIcon(150), 0, 0, 1073741824);
        compoundCombo.setToolTipText("复合类型");
        EBeanUtilities.added(compoundCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.buttonWidth,
                rowY2 - LayoutMetrics.topMargin / 2,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        compoundLabel.setLabelFor(compoundCombo);
        // Slot 1 holds the header value 1 and slot 0 is filled later by modify. Item n therefore
        // sits at slot n + 2, which is why the loop starts at 2 and reads index i - 2.
        Object[] compoundConstraint = new Object[this.compoundTitles.length + 2];
        compoundConstraint[1] = Integer.valueOf(1);
        int compoundConstraintLen = compoundConstraint.length;
        for (int i = 2; i < compoundConstraintLen; ++i) {
            compoundConstraint[i] = new Object[]{this.compoundTitles[i - 2], this.compoundDescriptions[i - 2]};
        }
        MenuData compoundData = MenuData.create(-1, -1, 32768, null, 0, 0, compoundConstraint);
        compoundData.modify(0, Integer.valueOf(30), (char) 1);
        this.compoundAction = new EAction();
        // The EAction put into slot 1 carries this menu's selection. actionPerformed and the index
        // accessors read it instead of the TaskPaneMenu.
        compoundData.modify(1, this.compoundAction, (char) 0);
        MenuGroup compoundMenu = new MenuGroup(null, compoundData, this);
        this.compoundCombo.add(compoundMenu);

        int rowY3 = rowY2 + (ComboSizes.comboItemHeight + LayoutMetrics.rowGap + LayoutMetrics.spacingB);
        this.dashLabel = new MnemonicLabel("\u77ed\u5212\u7ebf\u7c7b\u578b(D)");
        this.dashLabel.setDisplayedMnemonic('D');
        EBeanUtilities.added(this.dashLabel, this, labelX, rowY3, maxLabelWidth, LayoutMetrics.rowHeight);
        this.dashCombo = new TaskPaneMenu(ImageLoader.getIcon(131), 0, 0, 1073741824);
        this.dashCombo.setToolTipText("\u77ed\u5212\u7ebf\u7c7b\u578b");
        EBeanUtilities.added(this.dashCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.buttonWidth,
                rowY3 - LayoutMetrics.topMargin / 2,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.dashLabel.setLabelFor(this.dashCombo);
        // Built like the compound menu but from dashTitles and dashStyles. Its items report orders
        // in the 100s, which the getters and setters offset by 100.
        Object[] dashConstraint = new Object[this.dashStyles.length + 2];
        dashConstraint[1] = Integer.valueOf(1);
        int dashConstraintLen = dashConstraint.length;
        for (int i = 2; i < dashConstraintLen; ++i) {
            dashConstraint[i] = new Object[]{this.dashTitles[i - 2], this.dashStyles[i - 2]};
        }
        MenuData dashData = MenuData.create(-1, -1, 32768, null, 25600, 0, dashConstraint);
        dashData.modify(0, Integer.valueOf(30), (char) 1);
        this.dashAction = new EAction();
        dashData.modify(1, this.dashAction, (char) 0);
        MenuGroup dashMenu = new MenuGroup(null, dashData, this);
        this.dashCombo.add(dashMenu);

        int rowY4 = rowY3 + (ComboSizes.comboItemHeight + LayoutMetrics.rowGap + LayoutMetrics.spacingB);
        endTypeLabel = new MnemonicLabel("线端类型(A)");
        endTypeLabel.setDisplayedMnemonic('A');
        endTypeLabel.added(this, labelX, rowY4);
        endTypeCombo = new EComboBox();
        int endTypeLen = endShapes.length;
        for (int i = 0; i < endTypeLen; ++i) {
            endTypeCombo.addItem(endShapes[i]);
        }
        // The end type combo is right-aligned four unitPad widths in from comboTextWidth.
        // resizeControls later aligns it to the compound menu's right edge.
        EBeanUtilities.added(endTypeCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.unitPad * 4,
                rowY4 - LayoutMetrics.rowGap / 3,
                SizeConstants.metric23 - LayoutMetrics.spinnerPad, SizeConstants.metric24);

        int rowY5 = rowY4 + (LayoutMetrics.stepA + LayoutMetrics.rowGap + LayoutMetrics.spacingB);
        joinLabel = new MnemonicLabel("联接类型(J)");
        joinLabel.setDisplayedMnemonic('J');
        joinLabel.added(this, labelX, rowY5);
        joinCombo = new EComboBox();
        int joinLen = joinStyles.length;
        for (int i = 0; i < joinLen; ++i) {
            joinCombo.addItem(joinStyles[i]);
        }
        EBeanUtilities.added(joinCombo, this,
                ComboSizes.comboTextWidth - SizeConstants.metric22,
                rowY5 - LayoutMetrics.rowGap / 3,
                SizeConstants.metric22, SizeConstants.metric24);

        int rowY6 = rowY5 + (LayoutMetrics.stepA + LayoutMetrics.rowGap + LayoutMetrics.spacingB);
        frontTypeLabel = new MnemonicLabel("箭头前端类型(B)");
        frontTypeLabel.setDisplayedMnemonic('B');
        frontTypeLabel.added(this, labelX, rowY6);
        frontTypeCombo = new TaskPaneMenu(ImageLoader.getIcon(117), 0, 0, 1073741824);
        frontTypeCombo.setToolTipText("前端类型");
        EBeanUtilities.added(frontTypeCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.buttonWidth,
                rowY6 - LayoutMetrics.labelInset,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        frontTypeLabel.setLabelFor(frontTypeCombo);
        Object[] frontTypeConstraint = new Object[this.frontArrowTypes.length + 2];
        // The arrow menus use 3 as the slot-1 header value where the line menus use 1.
        frontTypeConstraint[1] = Integer.valueOf(3);
        // Six row-pattern icons, one for each entry of frontArrowTypes. If the arrays differ in
        // length, the loop below reads past frontTypeIcons.
        ImageIcon[] frontTypeIcons = this.createIcons(0, 6);
        int frontTypeLen = frontTypeConstraint.length;
        for (int i = 2; i < frontTypeLen; ++i) {
            frontTypeConstraint[i] = new Object[]{frontTypeIcons[i - 2], this.frontArrowTypes[i - 2]};
        }
        MenuData frontTypeData = MenuData.create(-1, -1, 32768, null, 51200, 0, frontTypeConstraint);
        frontTypeData.modify(0, Integer.valueOf(30), (char) 1);
        this.frontTypeAction = new EAction();
        frontTypeData.modify(1, this.frontTypeAction, (char) 0);
        MenuGroup frontTypeMenu = new MenuGroup(null, frontTypeData, this);
        this.frontTypeCombo.add(frontTypeMenu);

        // Arrow rows advance by spacingC instead of the spacingB used by the line rows above.
        int rowY7 = rowY6 + (LayoutMetrics.stepA + LayoutMetrics.rowGap + LayoutMetrics.spacingC);
        this.frontSizeLabel = new MnemonicLabel("\u7bad\u5934\u524d\u7aef\u5927\u5c0f(S)");
        this.frontSizeLabel.setDisplayedMnemonic('S');
        this.frontSizeLabel.added(this, labelX, rowY7);
        this.frontSizeCombo = new TaskPaneMenu(ImageLoader.getIcon(150), 0, 0, 1073741824);
        this.frontSizeCombo.setToolTipText("\u524d\u7aef\u5927\u5c0f");
        EBeanUtilities.added(this.frontSizeCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.buttonWidth,
                rowY7 - LayoutMetrics.labelInset,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.frontSizeLabel.setLabelFor(this.frontSizeCombo);
        this.frontSizeCount = this.leftArrowNames.length;
        Object[] frontSizeConstraint = new Object[this.frontSizeCount + 2];
        frontSizeConstraint[1] = Integer.valueOf(3);
        // Nine icons with the size index varying and the pattern fixed at 1, matching the nine
        // leftArrowNames.
        ImageIcon[] frontSizeIcons = this.createIcons(2, 9);
        int frontSizeLen = frontSizeConstraint.length;
        for (int i = 2; i < frontSizeLen; ++i) {
            frontSizeConstraint[i] = new Object[]{frontSizeIcons[i - 2], this.leftArrowNames[i - 2]};
        }
        MenuData frontSizeData = MenuData.create(-1, -1, 32768, null, 102400, 0, frontSizeConstraint);
        frontSizeData.modify(0, Integer.valueOf(30), (char) 1);
        this.frontSizeAction = new EAction();
        frontSizeData.modify(1, this.frontSizeAction, (char) 0);
        MenuGroup frontSizeMenu = new MenuGroup(null, frontSizeData, this);
        this.frontSizeCombo.add(frontSizeMenu);

        int rowY8 = rowY7 + (LayoutMetrics.stepA + LayoutMetrics.rowGap + LayoutMetrics.spacingC);
        this.rearTypeLabel = new MnemonicLabel("\u7bad\u5934\u672b\u7aef\u7c7b\u578b(E)");
        this.rearTypeLabel.setDisplayedMnemonic('E');
        this.rearTypeLabel.added(this, labelX, rowY8);
        this.rearTypeCombo = new TaskPaneMenu(ImageLoader.getIcon(117), 0, 0, 1073741824);
        this.rearTypeCombo.setToolTipText("\u540e\u7aef\u7c7b\u578b");
        EBeanUtilities.added(this.rearTypeCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.buttonWidth,
                rowY8 - LayoutMetrics.labelInset,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.rearTypeLabel.setLabelFor(this.rearTypeCombo);
        // The rear type menu reuses the front type names but pairs them with column patterns from
        // createIcons(1, 6).
        Object[] rearTypeConstraint = new Object[this.frontArrowTypes.length + 2];
        rearTypeConstraint[1] = Integer.valueOf(3);
        ImageIcon[] rearTypeIcons = this.createIcons(1, 6);
        int rearTypeLen = rearTypeConstraint.length;
        for (int i = 2; i < rearTypeLen; ++i) {
            rearTypeConstraint[i] = new Object[]{rearTypeIcons[i - 2], this.frontArrowTypes[i - 2]};
        }
        MenuData rearTypeData = MenuData.create(-1, -1, 32768, null, 76800, 0, rearTypeConstraint);
        rearTypeData.modify(0, Integer.valueOf(30), (char) 1);
        this.rearTypeAction = new EAction();
        rearTypeData.modify(1, this.rearTypeAction, (char) 0);
        MenuGroup rearTypeMenu = new MenuGroup(null, rearTypeData, this);
        this.rearTypeCombo.add(rearTypeMenu);

        int rowY9 = rowY8 + (LayoutMetrics.stepA + LayoutMetrics.rowGap + LayoutMetrics.spacingC);
        this.rearSizeLabel = new MnemonicLabel("\u7bad\u5934\u672b\u7aef\u5927\u5c0f(N)");
        this.rearSizeLabel.setDisplayedMnemonic('N');
        this.rearSizeLabel.added(this, labelX, rowY9);
        this.rearSizeCombo = new TaskPaneMenu(ImageLoader.getIcon(150), 0, 0, 1073741824);
        this.rearSizeCombo.setToolTipText("\u540e\u7aef\u5927\u5c0f");
        EBeanUtilities.added(this.rearSizeCombo, this,
                ComboSizes.comboTextWidth - LayoutMetrics.buttonWidth,
                rowY9 - LayoutMetrics.labelInset,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.rearSizeLabel.setLabelFor(this.rearSizeCombo);
        this.rearSizeCount = this.rightArrowNames.length;
        Object[] rearSizeConstraint = new Object[this.rearSizeCount + 2];
        rearSizeConstraint[1] = Integer.valueOf(3);
        // Column-pattern counterpart of the front size icons, nine entries matched to
        // rightArrowNames.
        ImageIcon[] rearSizeIcons = this.createIcons(3, 9);
        int rearSizeLen = rearSizeConstraint.length;
        for (int i = 2; i < rearSizeLen; ++i) {
            rearSizeConstraint[i] = new Object[]{rearSizeIcons[i - 2], this.rightArrowNames[i - 2]};
        }
        MenuData rearSizeData = MenuData.create(-1, -1, 32768, null, 128000, 0, rearSizeConstraint);
        rearSizeData.modify(0, Integer.valueOf(30), (char) 1);
        this.rearSizeAction = new EAction();
        rearSizeData.modify(1, this.rearSizeAction, (char) 0);
        MenuGroup rearSizeMenu = new MenuGroup(null, rearSizeData, this);
        this.rearSizeCombo.add(rearSizeMenu);

        // This height is measured after all rows are placed. resizeControls uses it instead of the
        // initial size set just below.
        this.preferredHeight = this.rearSizeCombo.getY() + this.rearSizeCombo.getHeight();
        this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
    }

    /**
     * Moves the right-hand controls for a new panel width. The width is raised to at least
     * metric35 when lineStylePanel's mode is 0 or 1, and to metric36 otherwise, and the icon menus
     * start metric34 to the left of that width. The spinner and plain combos are right-aligned to
     * compoundCombo's right edge, so compoundCombo must be moved first. Example: width 100, a
     * minimum of 200 and metric34 of 40 give menus at x 160 in a panel 200 wide.
     */
    public void resizeControls(int width) {
        int mode = this.lineStylePanel.getMode();
        int minWidth = (mode == 1 || mode == 0) ? SizeConstants.metric35 : SizeConstants.metric36;
        // A width below the minimum is raised to it, never shrunk further.
        int maxWidth = Integer.max(width, minWidth);
        int preferredWidth = maxWidth - SizeConstants.metric34;
        EBeanUtilities.setBounds(this.compoundCombo, this, preferredWidth, this.compoundCombo.getY(),
                SizeConstants.metric16, SizeConstants.metric17);
        // The x uses the spinner's current width, taken before this call gives it metric18.
        EBeanUtilities.setBounds(this.lengthSpinner, this,
                preferredWidth + this.compoundCombo.getWidth() - this.lengthSpinner.getWidth(),
                this.lengthSpinner.getY(), SizeConstants.metric18, SizeConstants.metric19);
        EBeanUtilities.setBounds(this.dashCombo, this, preferredWidth, this.dashCombo.getY(),
                SizeConstants.metric16, SizeConstants.metric17);
        EBeanUtilities.setBounds(this.endTypeCombo, this,
                preferredWidth + this.compoundCombo.getWidth() - this.endTypeCombo.getWidth(),
                this.endTypeCombo.getY(), SizeConstants.metric23 - LayoutMetrics.spinnerPad, SizeConstants.metric24);
        EBeanUtilities.setBounds(this.joinCombo, this,
                preferredWidth + this.compoundCombo.getWidth() - this.joinCombo.getWidth(),
                this.joinCombo.getY(), SizeConstants.metric22, SizeConstants.metric24);
        EBeanUtilities.setBounds(this.frontTypeCombo, this, preferredWidth, this.frontTypeCombo.getY(),
                SizeConstants.metric16, SizeConstants.metric17);
        EBeanUtilities.setBounds(this.frontSizeCombo, this, preferredWidth, this.frontSizeCombo.getY(),
                SizeConstants.metric16, SizeConstants.metric17);
        EBeanUtilities.setBounds(this.rearTypeCombo, this, preferredWidth, this.rearTypeCombo.getY(),
                SizeConstants.metric16, SizeConstants.metric17);
        EBeanUtilities.setBounds(this.rearSizeCombo, this, preferredWidth, this.rearSizeCombo.getY(),
                SizeConstants.metric16, SizeConstants.metric17);
        this.setSize(maxWidth, this.getPreferredHeight());
    }

    public int getPreferredHeight() {
        return this.preferredHeight;
    }

    /**
     * Only disabling touches the controls. Enabling leaves the arrow controls as they were until
     * updateEnabledStates or setArrowControlsEnabled runs.
     */
    public void setActive(boolean enabled) {
        this.enabledFlag = enabled;
        if (!enabled) {
            this.setArrowControlsEnabled(false);
        }
    }

    private void registerListeners() {
        this.endTypeCombo.addActionListener(this);
        this.joinCombo.addActionListener(this);
    }

    /**
     * Returns count icons, one per i. Directions 0 and 1 draw row or column pattern i of count
     * with the last flag true. Directions 2 and 3 fix the first argument at 1, pass i as the
     * second and set the flag false. No other direction is handled, so image stays null for those.
     */
    private ImageIcon[] createIcons(int direction, int count) {
        ImageIcon[] icons = new ImageIcon[count];
        BufferedImage image = null;
        ImageIcon icon = null;
        int iconCount = icons.length;
        for (int i = 0; i < iconCount; ++i) {
            if (direction == 0) {
                image = TexturePaintFactory.buildRowPattern(i, count, Color.BLACK, true);
            } else if (direction == 1) {
                image = TexturePaintFactory.buildColumnPattern(i, count, Color.BLACK, true);
            } else if (direction == 2) {
                image = TexturePaintFactory.buildRowPattern(1, i, Color.BLACK, false);
            } else if (direction == 3) {
                image = TexturePaintFactory.buildColumnPattern(1, i, Color.BLACK, false);
            }
            icons[i] = new ImageIcon(image);
        }
        return icons;
    }

    /**
     * Serves both the plain combos and the menu items. It snapshots every control, re-fills the
     * other line controls when an end or join change arrives with a blank width, and dispatches
     * menu items on their order band. Then it may write StyleAttributes, may refresh the
     * selection, and finally either flags an open popup or gives focus back to the host view.
     */
    public void actionPerformed(ActionEvent e) {
        // Stays true only when the anchor value read below is 0 or 2.
        boolean applied = true;
        Object source = e.getSource();
        // Every cache is overwritten here before any branch, so the branches below restore what
        // the controls show now, not older values.
        this.lineWidth = (float) this.lengthSpinner.getValue();
        this.compoundSelection = this.compoundAction.getSelectedIndex();
        this.dashSelection = this.dashAction.getSelectedIndex();
        this.endTypeSelection = this.endTypeCombo.getSelectedIndex();
        this.joinSelection = this.joinCombo.getSelectedIndex();
        this.frontTypeSelection = this.frontTypeAction.getSelectedIndex();
        this.frontSizeSelection = this.rearTypeAction.getSelectedIndex();
        this.rearTypeSelection = this.frontSizeAction.getSelectedIndex();
        this.rearSizeSelection = this.rearSizeAction.getSelectedIndex();
        // Both combo branches need a selected end type and a blank spinner editor. With text in
        // the editor, only the model write further down runs for a combo event.
        if (source == this.endTypeCombo && this.endTypeCombo.getSelectedIndex() != -1 && this.isTextEmpty()) {
            this.endTypeSelection = this.endTypeCombo.getSelectedIndex();
            // A blank editor turns the width into NaN, which skips the setValue below. A negative
            // width is shown as 0.
            this.lineWidth = this.lengthSpinner.getEditorValue().trim().length() == 0 ? Float.NaN : this.lineWidth;
            if (!(Float.isNaN(this.lineWidth))) {
                this.lengthSpinner.setValue(this.lineWidth < 0.0f ? 0.0f : this.lineWidth);
            }
            this.compoundAction.setSelectedIndex(this.compoundSelection == -1 ? 0 : this.compoundSelection);
            this.compoundAction.setProperty(2, this.compoundSelection == -1 ? 0 : this.compoundSelection, true);
            this.dashAction.setSelectedIndex(this.dashSelection == -1 ? 0 : this.dashSelection);
            this.dashAction.setProperty(2, this.dashSelection == -1 ? 0 : this.dashSelection, true);
            // The listener is detached so this programmatic selection does not call
            // actionPerformed again. A cached -1 selects index 2.
            this.joinCombo.removeActionListener(this);
            this.joinCombo.setSelectedIndex(this.joinSelection == -1 ? 2 : this.joinSelection);
            this.joinCombo.addActionListener(this);
            this.syncEndActions();
            this.ensureLineSelected();
        } else if (source == this.joinCombo && this.endTypeCombo.getSelectedIndex() != -1 && this.isTextEmpty()) {
            this.joinSelection = this.joinCombo.getSelectedIndex();
            this.lineWidth = this.lengthSpinner.getEditorValue().trim().length() == 0 ? Float.NaN : this.lineWidth;
            if (!(Float.isNaN(this.lineWidth))) {
                this.lengthSpinner.setValue(this.lineWidth < 0.0f ? 0.0f : this.lineWidth);
            }
            this.compoundAction.setSelectedIndex(this.compoundSelection == -1 ? 0 : this.compoundSelection);
            this.compoundAction.setProperty(2, this.compoundSelection == -1 ? 0 : this.compoundSelection, true);
            this.dashAction.setSelectedIndex(this.dashSelection == -1 ? 0 : this.dashSelection);
            this.dashAction.setProperty(2, this.dashSelection == -1 ? 0 : this.dashSelection, true);
            this.endTypeCombo.removeActionListener(this);
            this.endTypeCombo.setSelectedIndex(this.rearSizeSelection == -1 ? 2 : this.endTypeSelection);
            this.endTypeCombo.addActionListener(this);
            this.syncEndActions();
            this.ensureLineSelected();
        }
        // Menu item order ranges: <100 compound, 100s dash, 200s front type,
        // 300s rear type, 400s front size, 500s rear size
        if (source instanceof EMenuItem) {
            // The item's order decides which band, and so which menu, the choice belongs to.
            int selectedIndex = ((EMenuItem) source).order;
            if (selectedIndex < 100) {
                this.compoundAction.setSelectedIndex(selectedIndex);
                this.compoundAction.setProperty(2, selectedIndex, true);
                this.compoundSelection = selectedIndex;
                // The other line controls are refilled only while the width editor is blank. Dash
                // falls back to 100, its first item.
                if (this.isTextEmpty()) {
                    this.lengthSpinner.setValue(this.lineWidth < 0.0f ? 0.0f : this.lineWidth);
                    this.dashAction.setSelectedIndex(this.dashSelection == -1 ? 100 : this.dashSelection);
                    this.dashAction.setProperty(2, this.dashSelection == -1 ? 100 : this.dashSelection, true);
                    this.syncJoinCombo();
                    this.syncEndActions();
                    this.ensureLineSelected();
                }
            } else if (selectedIndex >= 100 && selectedIndex < 200) {
                this.dashAction.setSelectedIndex(selectedIndex);
                this.dashAction.setProperty(2, selectedIndex, true);
                this.dashSelection = selectedIndex;
                if (this.isTextEmpty()) {
                    this.lengthSpinner.setValue(this.lineWidth < 0.0f ? 0.0f : this.lineWidth);
                    this.compoundAction.setSelectedIndex(this.compoundSelection == -1 ? 0 : this.compoundSelection);
                    this.compoundAction.setProperty(2, this.compoundSelection == -1 ? 0 : this.compoundSelection, true);
                    this.syncJoinCombo();
                    this.syncEndActions();
                    this.ensureLineSelected();
                }
            } else if (selectedIndex >= 200 && selectedIndex < 300) {
                // Order 200 is the first front type entry and disables the front size controls.
                // Any other type enables them, and a size index of exactly 0 is replaced by 4,
                // which setFrontSizeIndex stores as 404.
                if (selectedIndex == 200) {
                    this.setFrontSizeEnabled(false);
                } else {
                    this.setFrontSizeEnabled(true);
                    if (this.getFrontSizeIndex() == 0) {
                        this.setFrontSizeIndex(4);
                    }
                }
                this.frontTypeAction.setSelectedIndex(selectedIndex);
                this.frontTypeSelection = selectedIndex;
                // resetControls re-applies width, compound, dash and the combos. The three lines
                // after it restore the other arrow actions, replacing a cached 0 with its default.
                this.resetControls();
                this.rearTypeAction.setSelectedIndex(this.frontSizeSelection == 0 ? 302 : this.frontSizeSelection);
                this.frontSizeAction.setSelectedIndex(this.rearTypeSelection == 0 ? 404 : this.rearTypeSelection);
                this.rearSizeAction.setSelectedIndex(this.rearSizeSelection == 0 ? 504 : this.rearSizeSelection);
                this.ensureLineSelected();
            } else if (selectedIndex >= 300 && selectedIndex < 400) {
                // Same rule for the rear arrow: order 300 disables the rear size controls, and
                // otherwise a rear size index of 0 becomes 4, stored as 504.
                if (selectedIndex == 300) {
                    this.setRearSizeEnabled(false);
                } else {
                    this.setRearSizeEnabled(true);
                    if (this.getRearSizeIndex() == 0) {
                        this.setRearSizeIndex(4);
                    }
                }
                this.rearTypeAction.setSelectedIndex(selectedIndex);
                this.frontSizeSelection = selectedIndex;
                this.resetControls();
                this.frontTypeAction.setSelectedIndex(this.frontTypeSelection == 0 ? 200 : this.frontTypeSelection);
                this.frontSizeAction.setSelectedIndex(this.rearTypeSelection == 0 ? 404 : this.rearTypeSelection);
                this.rearSizeAction.setSelectedIndex(this.rearSizeSelection == 0 ? 504 : this.rearSizeSelection);
                this.ensureLineSelected();
            } else if (selectedIndex >= 400 && selectedIndex < 500) {
                this.frontSizeAction.setSelectedIndex(selectedIndex);
                this.rearTypeSelection = selectedIndex;
                this.resetControls();
                this.frontTypeAction.setSelectedIndex(this.frontTypeSelection == 0 ? 200 : this.frontTypeSelection);
                this.rearTypeAction.setSelectedIndex(this.frontSizeSelection == 0 ? 302 : this.frontSizeSelection);
                this.rearSizeAction.setSelectedIndex(this.rearSizeSelection == 0 ? 504 : this.rearSizeSelection);
                this.ensureLineSelected();
            } else if (selectedIndex >= 500) {
                this.rearSizeAction.setSelectedIndex(selectedIndex);
                this.rearSizeSelection = selectedIndex;
                this.resetControls();
                this.frontTypeAction.setSelectedIndex(this.frontTypeSelection == 0 ? 200 : this.frontTypeSelection);
                this.rearTypeAction.setSelectedIndex(this.frontSizeSelection == 0 ? 302 : this.frontSizeSelection);
                this.frontSizeAction.setSelectedIndex(this.rearTypeSelection == 0 ? 404 : this.rearTypeSelection);
                this.ensureLineSelected();
            }
        }
        // With no StyleAttributes from the context, nothing is written.
        StyleAttributes att = FormatUtil.getStyleAttributes(this.context);
        final int selectType = UiState.getAnchorX();
        if ((selectType != 2) && (selectType != 0)) {
            applied = false;
        }
        // The write also needs the parent's style flag, a set applied flag and suppressUpdates
        // off. No write happens while FillLinePanel.isUpdating() is true.
        if ((att != null) && (this.parentPanel != null) && ((this.parentPanel).isStyleFlag()) && applied
                && !this.suppressUpdates) {
            if (!FillLinePanel.isUpdating()) {
                this.saveToModel(att);
                FormatUtil.applyStyleAttributes(this.context, att);
            }
        }
        // The selection is refreshed only for anchor 0 or 1, with a selection helper present,
        // EffectApplier.enabled set and lineStylePanel.updating true.
        if ((this.parentPanel != null) && ((selectType == 0) || (selectType == 1))
                && (this.parentPanel.selectionHelper != null) && EffectApplier.enabled
                && this.lineStylePanel.updating) {
            this.refreshSelection();
        }
        // If the event comes from a combo whose popup is still open, UiState flag B is set and
        // focus is left where it is. Every other event returns focus to the host view.
        if ((source instanceof EComboBox) && ((EComboBox) source).isPopupVisible()) {
            UiState.setFlagB(true);
        } else {
            this.hostPanel.restoreFocusToView();
        }
    }

    /**
     * Takes the current selection and the active sheet's attribute table from the context. It
     * binds EffectApplier to the parent's selectionHelper with those objects, fires a state change
     * carrying them on the controller's model, then synchronizes the controller.
     * getSelectionSource must return a ShapeController, or the cast fails.
     */
    private void refreshSelection() {
        ShapeController controller = (ShapeController) this.context.getSelectionSource();
        this.selectedObjects = this.context.getShapeMediator().getSelectedObjects();
        this.activeSheet = controller.getActiveCellSheet().getOwnerDoor().getAttrTable();
        EffectApplier.bind(this.parentPanel.selectionHelper);
        EffectApplier.setObjects(this.selectedObjects);
        controller.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(
                controller.getView(), this.selectedObjects, false, 147));
        controller.synchronizeState(this.selectedObjects);
    }

    /**
     * Puts the cached width back (negatives shown as 0), then compound (default 0), dash (default
     * 100) and both plain combos.
     */
    private void resetControls() {
        this.lengthSpinner.setValue(this.lineWidth < 0.0f ? 0.0f : this.lineWidth);
        this.compoundAction.setSelectedIndex(this.compoundSelection == -1 ? 0 : this.compoundSelection);
        this.compoundAction.setProperty(2, this.compoundSelection == -1 ? 0 : this.compoundSelection, true);
        this.dashAction.setSelectedIndex(this.dashSelection == -1 ? 100 : this.dashSelection);
        this.dashAction.setProperty(2, this.dashSelection == -1 ? 100 : this.dashSelection, true);
        this.syncJoinCombo();
    }

    /**
     * Sets both the end type and join combos from their caches, -1 giving index 2. Each change
     * runs with this listener detached, so no action event re-enters actionPerformed.
     */
    private void syncJoinCombo() {
        this.endTypeCombo.removeActionListener(this);
        this.endTypeCombo.setSelectedIndex(this.endTypeSelection == -1 ? 2 : this.endTypeSelection);
        this.endTypeCombo.addActionListener(this);
        this.joinCombo.removeActionListener(this);
        this.joinCombo.setSelectedIndex(this.joinSelection == -1 ? 2 : this.joinSelection);
        this.joinCombo.addActionListener(this);
    }

    /**
     * Pushes the four cached arrow orders back into the arrow actions. A cached 0 stands for unset
     * and becomes 200, 302, 404 or 504.
     */
    private void syncEndActions() {
        this.frontTypeAction.setSelectedIndex(this.frontTypeSelection == 0 ? 200 : this.frontTypeSelection);
        this.rearTypeAction.setSelectedIndex(this.frontSizeSelection == 0 ? 302 : this.frontSizeSelection);
        this.frontSizeAction.setSelectedIndex(this.rearTypeSelection == 0 ? 404 : this.rearTypeSelection);
        this.rearSizeAction.setSelectedIndex(this.rearSizeSelection == 0 ? 504 : this.rearSizeSelection);
    }

    /**
     * Handles spinner changes. UiState flag B is set first. On a validation error the error is
     * shown, B is cleared, flag A is set and the method returns before any model write. It writes
     * the model only for anchor 2, and unlike actionPerformed it does not check the parent's style
     * flag.
     */
    public void stateChanged(ChangeEvent e) {
        UiState.setFlagB(true);
        if (e.getSource() == this.lengthSpinner) {
            int checkResult = this.lengthSpinner.getErrorType();
            if (checkResult != 0) {
                this.lengthSpinner.showError(checkResult);
                UiState.setFlagB(false);
                UiState.setFlagA(true);
                return;
            }
            this.lineWidth = (float) this.lengthSpinner.getValue();
            this.ensureLineSelected();
        }
        int selectType = UiState.getAnchorX();
        // Stricter than actionPerformed, which also accepts anchor 0.
        boolean applied = selectType == 2;
        StyleAttributes att = FormatUtil.getStyleAttributes(this.context);
        if ((att != null) && (this.parentPanel != null) && applied && !this.suppressUpdates) {
            if (!FillLinePanel.isUpdating()) {
                this.saveToModel(att);
                FormatUtil.applyStyleAttributes(this.context, att);
                // After a successful write the method returns, so the selection refresh below does
                // not run on the same event.
                return;
            }
        }
        if ((this.parentPanel != null) && ((selectType == 0) || (selectType == 1))
                && (this.parentPanel.selectionHelper != null) && EffectApplier.enabled
                && this.lineStylePanel.updating) {
            this.refreshSelection();
        }
    }

    /**
     * When the spinner holds a non-negative value with non-blank text and the line style group is
     * at index 0, moves the group to index 1 and saves through saveAndRefresh(1, true). Any other
     * group index is left alone.
     */
    private void ensureLineSelected() {
        if ((this.lengthSpinner.getValue() >= 0.0d)
                && (this.lengthSpinner.getEditorValue().trim().length() != 0)
                && (this.lineStylePanel.getButtonGroup().getSelectIndex() == 0)) {
            this.lineStylePanel.getButtonGroup().setSelectIndex(1);
            this.lineStylePanel.saveAndRefresh(1, true);
        }
    }

    /**
     * Covers the spinner, compound, dash and both combos. The width, end type and join labels are
     * not touched here; setLineSectionEnabled handles them.
     */
    protected void setLineControlsEnabled(boolean enabled) {
        this.lengthSpinner.setEnabled(enabled);
        this.compoundLabel.setEnabled(enabled);
        this.compoundCombo.setEnabled(enabled);
        this.endTypeCombo.setEnabled(enabled);
        this.joinCombo.setEnabled(enabled);
        this.dashCombo.setEnabled(enabled);
        this.dashLabel.setEnabled(enabled);
    }

    /**
     * When enabling, each size menu is enabled only if its type action is not on the first entry
     * (200 front, 300 rear), the same rule actionPerformed applies on a type pick.
     */
    protected void setArrowControlsEnabled(boolean enabled) {
        this.frontTypeLabel.setEnabled(enabled);
        this.rearTypeLabel.setEnabled(enabled);
        this.frontSizeLabel.setEnabled(enabled);
        this.rearSizeLabel.setEnabled(enabled);
        this.frontTypeCombo.setEnabled(enabled);
        this.rearTypeCombo.setEnabled(enabled);
        if (enabled) {
            this.frontSizeCombo.setEnabled(this.frontTypeAction.getSelectedIndex() != 200);
            this.rearSizeCombo.setEnabled(this.rearTypeAction.getSelectedIndex() != 300);
        } else {
            this.frontSizeCombo.setEnabled(enabled);
            this.rearSizeCombo.setEnabled(enabled);
        }
    }

    public void onShown(boolean flag) {
    }

    /**
     * Removes this panel's children and the children of the container, lineStylePanel and
     * parentPanel it was given. It then detaches this from the spinner editor and both plain
     * combos, clears the icon menus' action listeners and drops the actions and name arrays. Most
     * other methods dereference these fields, so this must be the last call made on the editor.
     */
    protected void releaseResources() {
        removeAll();
        this.context = null;
        if (this.container != null) {
            // The container is cleared before its reference is dropped, because the field is
            // nulled right after.
            this.container.clearReference();
            this.container.removeAll();
            this.container = null;
        }
        if (this.lineStylePanel != null) {
            this.lineStylePanel.removeAll();
            this.lineStylePanel = null;
        }
        if (this.parentPanel != null) {
            this.parentPanel.removeAll();
            this.parentPanel = null;
        }
        this.hostPanel = null;
        this.selectedObjects = null;
        // Listeners are removed before clearReference and before the field is nulled, while the
        // editor is still reachable.
        if (this.lengthSpinner != null) {
            this.lengthSpinner.removeChangeListener(this);
            this.lengthSpinner.removeDocumentListener();
            this.lengthSpinner.getEditor().removeKeyListener(this);
            this.lengthSpinner.getEditor().removeFocusListener(this);
            this.lengthSpinner.clearReference();
            this.lengthSpinner = null;
        }
        this.compoundLabel = null;
        this.dashLabel = null;
        if (this.compoundCombo != null) {
            this.compoundCombo.setActionListener(null);
            this.compoundCombo.removeAll();
        }
        this.compoundCombo = null;
        if (this.dashCombo != null) {
            this.dashCombo.setActionListener(null);
            this.dashCombo.removeAll();
        }
        this.dashCombo = null;
        if (this.joinCombo != null) {
            this.joinCombo.removeActionListener(this);
            this.joinCombo = null;
        }
        if (this.endTypeCombo != null) {
            this.endTypeCombo.removeActionListener(this);
            this.endTypeCombo = null;
        }
        this.frontTypeLabel = null;
        this.rearTypeLabel = null;
        this.frontSizeLabel = null;
        this.rearSizeLabel = null;
        if (this.frontTypeCombo != null) {
            this.frontTypeCombo.setActionListener(null);
            this.frontTypeCombo.removeAll();
        }
        this.frontTypeCombo = null;
        if (this.frontSizeCombo != null) {
            this.frontSizeCombo.setActionListener(null);
            this.frontSizeCombo.removeAll();
        }
        this.frontSizeCombo = null;
        if (this.rearTypeCombo != null) {
            this.rearTypeCombo.setActionListener(null);
            this.rearTypeCombo.removeAll();
        }
        this.rearTypeCombo = null;
        if (this.rearSizeCombo != null) {
            this.rearSizeCombo.setActionListener(null);
            this.rearSizeCombo.removeAll();
        }
        this.activeSheet = null;
        this.selectedObjects = null;
        this.compoundAction = null;
        this.dashAction = null;
        this.frontTypeAction = null;
        this.rearTypeAction = null;
        this.frontSizeAction = null;
        this.rearSizeAction = null;
        this.compoundTitles = null;
        this.compoundDescriptions = null;
        this.dashTitles = null;
        this.dashStyles = null;
        this.endShapes = null;
        this.joinStyles = null;
        this.frontArrowTypes = null;
        this.leftArrowNames = null;
        this.rightArrowNames = null;
    }

    /**
     * The enable setters from here on each switch one label and its control together and leave the
     * cached selections untouched.
     */
    public void setCompoundEnabled(boolean enabled) {
        this.compoundLabel.setEnabled(enabled);
        this.compoundCombo.setEnabled(enabled);
    }

    public void setDashEnabled(boolean enabled) {
        this.dashLabel.setEnabled(enabled);
        this.dashCombo.setEnabled(enabled);
    }

    public void setLineSectionEnabled(boolean enabled) {
        widthLabel.setEnabled(enabled);
        this.endTypeLabel.setEnabled(enabled);
        this.joinLabel.setEnabled(enabled);
        this.lengthSpinner.setEnabled(enabled);
        this.endTypeCombo.setEnabled(enabled);
        this.joinCombo.setEnabled(enabled);
    }

    public void setFrontTypeEnabled(boolean enabled) {
        this.frontTypeLabel.setEnabled(enabled);
        this.frontTypeCombo.setEnabled(enabled);
    }

    /**
     * Called by actionPerformed on front type picks, so the size menu follows whether an arrow is
     * chosen.
     */
    public void setFrontSizeEnabled(boolean enabled) {
        this.frontSizeLabel.setEnabled(enabled);
        this.frontSizeCombo.setEnabled(enabled);
    }

    public void setRearTypeEnabled(boolean enabled) {
        this.rearTypeLabel.setEnabled(enabled);
        this.rearTypeCombo.setEnabled(enabled);
    }

    public void setRearSizeEnabled(boolean enabled) {
        this.rearSizeLabel.setEnabled(enabled);
        this.rearSizeCombo.setEnabled(enabled);
    }

    /**
     * Attaches this to the dash TaskPaneMenu. Pair it with removeDashListener so the listener is
     * not added twice.
     */
    public void addDashListener() {
        this.dashCombo.addActionListener(this);
    }

    public void removeDashListener() {
        this.dashCombo.removeActionListener(this);
    }

    /**
     * Returns the raw banded order (200s), while setFrontTypeIndex takes a 0-based index and adds
     * 200.
     */
    protected int getFrontTypeIndex() {
        return this.frontTypeAction.getSelectedIndex();
    }

    protected void setFrontTypeIndex(int index) {
        this.frontTypeAction.setSelectedIndex(index + 200);
        this.frontTypeSelection = index + 200;
    }

    protected int getFrontSizeIndex() {
        return this.frontSizeAction.getSelectedIndex();
    }

    /**
     * Adds 400 and caches the result in rearTypeSelection, the cache that actionPerformed and
     * syncEndActions use for the front size action.
     */
    protected void setFrontSizeIndex(int index) {
        this.frontSizeAction.setSelectedIndex(index + 400);
        this.rearTypeSelection = index + 400;
    }

    protected int getRearTypeIndex() {
        return this.rearTypeAction.getSelectedIndex();
    }

    /**
     * Adds 300 and caches the result in frontSizeSelection, the cache used for the rear type
     * action.
     */
    protected void setRearTypeIndex(int index) {
        this.rearTypeAction.setSelectedIndex(index + 300);
        this.frontSizeSelection = index + 300;
    }

    protected int getRearSizeIndex() {
        return this.rearSizeAction.getSelectedIndex();
    }

    /**
     * Adds 500. Index 4 becomes 504, the default that syncEndActions uses for an unset rear size.
     */
    protected void setRearSizeIndex(int index) {
        this.rearSizeAction.setSelectedIndex(index + 500);
        this.rearSizeSelection = index + 500;
    }

    /**
     * Only whitespace also counts as empty. The combo and menu branches of actionPerformed depend
     * on this to decide whether to refill the line controls.
     */
    public boolean isTextEmpty() {
        return this.lengthSpinner.getEditor().getText().trim().equals("");
    }

    /**
     * -1 passes through unchanged; otherwise the 100 offset is removed, so action index 103
     * returns 3.
     */
    public int getDashStyleIndex() {
        if (this.dashAction.getSelectedIndex() == -1) {
            return this.dashAction.getSelectedIndex();
        }
        return this.dashAction.getSelectedIndex() - 100;
    }

    /**
     * Inverse of getDashStyleIndex: 3 stores 103, and -1 stays -1 in both the action and the
     * cache.
     */
    public void setDashStyleIndex(int index) {
        this.dashAction.setSelectedIndex(index == -1 ? -1 : index + 100);
        this.dashSelection = index == -1 ? -1 : index + 100;
    }

    public int getCompoundIndex() {
        return this.compoundAction.getSelectedIndex();
    }

    /**
     * Compound indices carry no offset. The index is also kept as lineMode for setWidthPreset.
     */
    public void setCompoundIndex(int index) {
        if (this.lineMode != index) {
            this.lineMode = index;
        }
        this.compoundAction.setSelectedIndex(index);
        this.compoundSelection = index;
    }

    /**
     * Matches value against ShapeFactory.arrowScaleTable and selects that compound entry. In line
     * mode 0 it scans all but the last four entries: an entry within 1e-6 selects its index and
     * ends the loop, a smaller entry records its index in dashIndex, and a value of 0 selects 0.
     * Modes 1, 3, 2 and 4 test only entries 9, 10, 11 and 12. With no match the compound action
     * gets -1.
     */
    public void setWidthPreset(float value) {
        int selectedIndex = -1;
        if (this.lineMode == 0) {
            int count = ShapeFactory.arrowScaleTable.length - 4;

            for (int i = 0; i < count; ++i) {
                if (Math.abs(value - ShapeFactory.arrowScaleTable[i]) <= 1.0E-6) {
                    selectedIndex = i;
                    // Setting i to count ends the loop, so dashIndex keeps the last smaller entry
                    // seen before the match.
                    i = count;
                } else if (value > ShapeFactory.arrowScaleTable[i]) {
                    this.dashIndex = i;
                } else if (value == 0.0f) {
                    selectedIndex = 0;
                    this.dashIndex = 0;
                }
            }
        } else if (this.lineMode == 1) {
            this.dashIndex = 9;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[9]) <= 1.0E-6) {
                selectedIndex = 9;
            }
        } else if (this.lineMode == 3) {
            this.dashIndex = 10;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[10]) <= 1.0E-6) {
                selectedIndex = 10;
            }
        } else if (this.lineMode == 2) {
            this.dashIndex = 11;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[11]) <= 1.0E-6) {
                selectedIndex = 11;
            }
        } else if (this.lineMode == 4) {
            this.dashIndex = 12;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[12]) <= 1.0E-6) {
                selectedIndex = 12;
            }
        }
        this.compoundAction.setSelectedIndex(selectedIndex);
        this.lineWidth = value;
    }

    /**
     * Outside unit modes 0 to 4, the spinner value goes through DlgUtility.aa before it is
     * returned.
     */
    public float getWidthValue() {
        float width = (float) this.lengthSpinner.getValue();
        if ((this.unitMode < 0) || (this.unitMode > 4)) {
            width = DlgUtility.aa(width);
        }
        return width;
    }

    /**
     * -1 clears the spinner to a blank editor. Outside unit modes 0 to 4, the width is multiplied
     * by POINT_TO_PIXEL and rounded; with a factor of 4/3, a width of 3 shows as 4. lineWidth
     * caches the converted value, not the argument.
     */
    public void setWidthValue(float width) {
        if (width == -1.0f) {
            this.lengthSpinner.setValue(null);
            this.lengthSpinner.getEditor().setText("");
        } else {
            if ((this.unitMode < 0) || (this.unitMode > 4)) {
                width = Math.round(((width * DlgUtility.POINT_TO_PIXEL)));
            }
            this.lengthSpinner.setValue(width);
        }
        this.lineWidth = width;
    }

    /**
     * Reconfigures the spinner only when the unit changes. Units 0 to 4 cap the width at three
     * quarters of PointSizes.maxWidth and use 0.75 as the last limit argument. Other units use the
     * full maxWidth, 1.0 for that argument, a step of 1 and the unit string from DlgUtility.D().
     */
    public void setUnitMode(int unit) {
        if (unit != this.unitMode) {
            String unitStr;
            float max;
            this.unitMode = unit;
            if ((this.unitMode >= 0) && (this.unitMode <= 4)) {
                max = PointSizes.maxWidth * 3.0F / 4.0F;
                unitStr = "\u78c5";
                this.lengthSpinner.setLimit(0.0d, max, true, false, 0.75d);
            } else {
                max = PointSizes.maxWidth;
                unitStr = DlgUtility.D();
                this.lengthSpinner.setLimit(0.0d, max, true, false, 1.0d);
                this.lengthSpinner.setIncrement(1.0d);
            }
            this.lengthSpinner.setUnitString(unitStr);
        }
    }

    public void setEndTypeIndex(int index, boolean updateDash) {
        // The model order of end types differs from the combo order
        int selection;
        // Model 0 maps to combo 2, model 2 to combo 0, and every other value, including -1, passes
        // through.
        if (index == 0) {
            selection = 2;
        } else {
            selection = index == 2 ? 0 : index;
        }
        this.endTypeSelection = selection;
        this.endTypeCombo.removeActionListener(this);
        this.endTypeCombo.setSelectedIndex(selection);
        this.endTypeCombo.addActionListener(this);
    }

    /**
     * Undoes the swap in setEndTypeIndex, so combo 0 gives 2, combo 2 gives 0, and a stored value
     * round-trips.
     */
    public int getEndTypeIndex() {
        int index = this.endTypeCombo.getSelectedIndex();
        return index == 0 ? 2 : (index == 2 ? 0 : index);
    }

    public void setJoinIndex(int index, boolean updateEndType) {
        // The model order of join types differs from the combo order
        int mapped = index;
        // Model 0 maps to combo 2, 1 to 0 and 2 to 1; any other value, including -1, passes
        // through.
        if (mapped == 0) {
            mapped = 2;
        } else if (mapped == 1) {
            mapped = 0;
        } else if (mapped == 2) {
            mapped = 1;
        }

        int joinIndex = mapped;
        this.joinCombo.removeActionListener(this);
        this.joinCombo.setSelectedIndex(joinIndex);
        this.joinCombo.addActionListener(this);
    }

    /**
     * Inverse of setJoinIndex: combo 0 gives 1, 1 gives 2 and 2 gives 0, so model 1 goes to combo
     * 0 and back to 1.
     */
    public int getJoinIndex() {
        int mapped = this.joinCombo.getSelectedIndex();
        if (mapped == 0) {
            mapped = 1;
        } else if (mapped == 1) {
            mapped = 2;
        } else if (mapped == 2) {
            mapped = 0;
        }

        return mapped;
    }

    public void setSelectedObjects(ISolidObject[] shapes) {
        this.selectedObjects = shapes;
    }

    /**
     * A non-negative gamma counts as a width. The spinner then takes it, and compound, dash (plus
     * 100), end type and join are copied as given from columns, rows, depth and frames. A negative
     * gamma blanks the editor and sets all four selections to -1.
     */
    protected void loadFromModel(StyleAttributes att) {
        if (att.getGamma() >= 0.0f) {
            // The spinner is updated when it is enabled, or when it is disabled but shows a
            // different value.
            if ((this.lengthSpinner.isEnabled()) || (att.getGamma() != this.lengthSpinner.getValue())) {
                this.lengthSpinner.setValue(att.getGamma());
            }
            this.compoundAction.setSelectedIndex(att.getColumns());
            this.dashAction.setSelectedIndex(att.getRows() + 100);
            this.endTypeCombo.setSelectedIndex(att.getDepth());
            this.joinCombo.setSelectedIndex(att.getFrames());
        } else {
            this.lengthSpinner.getEditor().setText("");
            this.compoundAction.setSelectedIndex(-1);
            this.dashAction.setSelectedIndex(-1);
            this.endTypeCombo.setSelectedIndex(-1);
            this.joinCombo.setSelectedIndex(-1);
        }
    }

    /**
     * Gamma is written only when the editor text is not blank. Rows are always written as the dash
     * action index minus 100. Columns, depth and frames are written only when they differ.
     */
    protected void saveToModel(StyleAttributes att) {
        if (this.lengthSpinner.getEditor().getText().trim().length() > 0) {
            att.setGamma((float) this.lengthSpinner.getValue());
        }
        int selectedIndex = this.compoundAction.getSelectedIndex();
        if (selectedIndex != att.getColumns()) {
            att.setColumns(selectedIndex);
        }
        selectedIndex = this.dashAction.getSelectedIndex() - 100;
        att.setRows(selectedIndex);
        int selectedIndex2 = this.endTypeCombo.getSelectedIndex();
        if (selectedIndex2 != att.getDepth()) {
            att.setDepth(selectedIndex2);
        }
        int k = this.joinCombo.getSelectedIndex();
        if (k != att.getFrames()) {
            att.setFrames(k);
        }
    }

    /**
     * Fills only attributes still marked unset (gamma -1.0, the others -1) and leaves every
     * attribute that already has a value as it is.
     */
    protected void mergeToModel(StyleAttributes att) {
        if ((this.lengthSpinner.getEditor().getText().trim().length() > 0) && (att.getGamma() == -1.0f)) {
            att.setGamma((float) this.lengthSpinner.getValue());
        }
        int i = this.compoundAction.getSelectedIndex();
        if ((i != att.getColumns()) && (att.getColumns() == -1)) {
            att.setColumns(i);
        }
        if (att.getRows() == -1) {
            i = this.dashAction.getSelectedIndex() - 100;
            att.setRows(i);
        }
        int j = this.endTypeCombo.getSelectedIndex();
        if ((j != att.getDepth()) && (att.getDepth() == -1)) {
            att.setDepth(j);
        }
        int k = this.joinCombo.getSelectedIndex();
        if ((k != att.getFrames()) && (att.getFrames() == -1)) {
            att.setFrames(k);
        }
    }

    /**
     * Reads the current selection from the context, returning quietly when the context or mediator
     * is null, and then enables the dash, compound, line and arrow groups through the AttLibUtil
     * tests. A single free table with content disables all four. With no selection, nothing
     * changes.
     */
    public void updateEnabledStates() {
        this.selectedObjects = this.context == null ? null
                : (this.context.getShapeMediator() == null ? null
                : this.context.getShapeMediator().getSelectedObjects());
        if (this.selectedObjects != null) {
            boolean singleFreeTableWithContent = AttLibUtil.isSingleFreeTableWithContent(this.selectedObjects);
            this.setDashEnabled(AttLibUtil.hasFillableNotLocked(this.selectedObjects) && !singleFreeTableWithContent);
            this.setCompoundEnabled(AttLibUtil.hasEditableShape(this.selectedObjects) && !singleFreeTableWithContent);
            // The line group is enabled from anyFillLocked.
            this.setLineSectionEnabled(AttLibUtil.anyFillLocked(this.selectedObjects) && !singleFreeTableWithContent);
            this.setArrowControlsEnabled(AttLibUtil.hasArrowShape(this.selectedObjects)
                    && !singleFreeTableWithContent);
        }
    }

    public ESpinner getLengthSpinner() {
        return this.lengthSpinner;
    }

    public EComboBox getEndTypeCombo() {
        return this.endTypeCombo;
    }

    public void removeEndTypeListener() {
        this.endTypeCombo.removeActionListener(this);
    }

    public EComboBox getJoinCombo() {
        return this.joinCombo;
    }

    public EAction getCompoundAction() {
        return this.compoundAction;
    }

    public EAction getDashAction() {
        return this.dashAction;
    }

    public EAction getFrontTypeAction() {
        return this.frontTypeAction;
    }

    public EAction getRearTypeAction() {
        return this.rearTypeAction;
    }

    public EAction getFrontSizeAction() {
        return this.frontSizeAction;
    }

    public EAction getRearSizeAction() {
        return this.rearSizeAction;
    }

    public JComponent getComponent() {
        return null;
    }

    public int getMinHeight(int i) {
        return 0;
    }

    /**
     * The task pane removal hook and the only place here that calls releaseResources.
     */
    public void willBeRemoved() {
        this.releaseResources();
    }

    public void hasBeenAdded() {
    }

    public Object checkInfo(int id, Object value) {
        return null;
    }

    /**
     * While set, both listeners skip writing StyleAttributes, though they still update controls
     * and may refresh the selection.
     */
    public void setSuppressUpdates(boolean value) {
        this.suppressUpdates = value;
    }

    /**
     * Enter (key code 10) in the spinner's editor sets the spinner to its own current value. Other
     * keys and sources are ignored.
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        Object source = e.getSource();
        if ((keyCode == 10) && (source == this.lengthSpinner.getEditor())) {
            this.lengthSpinner.setValue(this.lengthSpinner.getValue());
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Re-applies the spinner value when its editor loses focus, but only if the spinner reports no
     * validation error.
     */
    public void focusLost(FocusEvent e) {
        if ((e.getSource() == this.lengthSpinner.getEditor()) && (this.lengthSpinner.getErrorType() == 0)) {
            this.lengthSpinner.setValue(this.lengthSpinner.getValue());
        }
    }
}
