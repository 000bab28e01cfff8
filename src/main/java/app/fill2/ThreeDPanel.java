/*
 * Builds a task-pane panel for the 3D settings of the selected shapes and keeps it in step with
 * that selection. buildControls places the controls at fixed positions and records each row's y;
 * resize later right-aligns them against the panel width. actionPerformed and stateChanged turn
 * menu orders, button presses and spinner values into ThreeDActions calls on the ShapeController,
 * then call updateFromSelection, which reads the 3D type, depth, surface, light and direction back
 * from the toolbar state into the controls and the index fields. updateState and
 * setControlsEnabled decide what is usable, and willBeRemoved calls dispose.
 */
package app.fill2;

import emo.ebeans.ECheckBox;

import app.shape.edit.ThreeDActions;
import app.shape.edit.ShapeToolbarState;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeController;

import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;

import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.editor.input.LockedTextHelper;
import app.shape.draw.ShapeUtil;
import app.props.ColorScheme;
import app.dialog.line.widget.TaskPaneMenu;
import app.office.labels.PresetTables;

import ui.LayoutMetrics;

import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Task panel that is its own listener for every control it builds: buttons and menu items report
 * to actionPerformed, the spinner to stateChanged, and the spinner's editor to keyPressed and
 * focusLost.
 */
public class ThreeDPanel extends EPanel implements ITaskPanel, ActionListener, ListSelectionListener, ChangeListener, KeyListener, FocusListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Index of the selected side-colour entry. It starts at 40; applySideColor sets it to 43–54
	 * for a scheme slot 0–11 (fside + 43), or to ColorUtil2.indexOfColor of the side colour, which
	 * can be -1.
	 */
	int sideColorIndex = 40;
	Color sideColor;
	private ObjectTaskPane host;
	AppContext2 app;
	private EPanel parentPanel;
	private EffectTaskPanel taskPane;
	
	private ECheckBox enable3DCheck;
	
	//默认颜色
	private Color defaultSideColor;

	private MnemonicLabel enable3DLabel;
	private MnemonicLabel depthLabel;
	private MnemonicLabel sizeLabel;
	private MnemonicLabel surfaceLabel;
	private MnemonicLabel slopeLabel;
	private MnemonicLabel upSlopeLabel;
	private MnemonicLabel downSlopeLabel;
	private MnemonicLabel leftSlopeLabel;
	private MnemonicLabel rightSlopeLabel;
	private MnemonicLabel sideColorLabel;
	private MnemonicLabel lightAngleLabel;
	private MnemonicLabel directionLabel;
	private EButton upSlopeButton;
	private EButton downSlopeButton;
	private EButton leftSlopeButton;
	private EButton rightSlopeButton;
	private TaskPaneMenu effectCombo;
	private TaskPaneMenu depthCombo;
	private TaskPaneMenu surfaceCombo;
	TaskPaneMenu  sideColorCombo;
	private TaskPaneMenu lightAngleCombo;
	private TaskPaneMenu directionCombo;
	private ESpinner depthSpinner;
	private EMenuItem infiniteItem;
	EMenuItem perspectiveItem;
	EMenuItem parallelItem;
	private EMenuItem brightItem;
	private EMenuItem normalItem;
	private EMenuItem darkItem;

	EAction effectAction;
	private EAction depthAction;
	private EAction surfaceAction;
	private ColorMenuAction sideColorAction;
	private ThreeDSideAction lightAction;
	private MenuSelectionAction directionAction;

	/**
	 * Total height of the stacked rows: the y below the direction row plus one row spacing. It is
	 * computed once in buildControls and used by resize as the panel height.
	 */
	private int panelHeight;
	
	/**
	 * The tilt values are derived in updateSlopeButtons from the first object's 3D offsets divided
	 * by 5, with downSlope = -upSlope and rightSlope = -leftSlope. A value of 18 or more disables
	 * the matching tilt button.
	 */
	private int leftSlope;
	private int rightSlope;
	private int upSlope;
	private int downSlope;
	/**
	 * Only updateSlopeButtons writes this, setting it true once any tilt value is non-zero.
	 */
	private boolean hasSlope = false;
	
	/**
	 * A single name, so the first effect group holds one item.
	 */
	private String[] effectNames = {"无三维效果"};
	/**
	 * These arrays are filled by the init*Names methods from slices of PresetTables.presetNames:
	 * entries 0–3, 4–11 and 12–19.
	 */
	private String[] parallelNames;
	private String[] perspectiveNames; 
	private String[] rotateNames;
	
	/**
	 * Icon ids paired by index with thicknessNames. The depth loop runs thicknessNames.length (5)
	 * times and uses entries 0–4; the last code, 531, is the icon set on infiniteItem.
	 */
	private int[] depthCodes = {526, 529, 530, 527, 528, 531};
	
	/**
	 * Point sizes matching the spinner presets 0, 36, 72, 144 and 288 that stateChanged maps to
	 * depth entries 1–5.
	 */
	private String[] thicknessNames = {"0磅", "36磅", "72磅", "144磅", "288磅"};
	
	private String[] surfaceNames = {"透明框架(W)", "亚光效果(M)", "塑料效果(P)", "金属效果(T)"};

	/**
	 * Stores the collaborators before building the controls, because buildControls calls
	 * app.getSelectionState() to fill the light and direction menus; app must therefore be
	 * non-null here.
	 */
	public ThreeDPanel(AppContext2 app, EPanel parentPanel, EffectTaskPanel taskPane, ObjectTaskPane objectTaskPane){
		this.app = app;
		this.parentPanel = parentPanel;
		this.taskPane = taskPane;
		this.host = objectTaskPane;
		initComponent();
	}

	private void initComponent(){
		buildControls();
	}

	private void buildControls() {
		// Absolute layout: every control is placed by explicit x/y, and resize moves them again by
		// hand.
		setLayout(null);
		int x = LayoutMetrics.margin;
		int y = LayoutMetrics.topOffset + LayoutMetrics.margin;
		enable3DCheck = new ECheckBox("设置三维效果", false, (char)0);
		enable3DCheck.addActionListener(this);
		enable3DCheck.added(this, x, y);
		
		// Each row starts one rowSpacing below the bottom of the previous row. The y of each row
		// is stored (checkY, depthY, …) so resize can reposition that row without recomputing the
		// stack.
		checkY = y + (LayoutMetrics.rowSpacing + enable3DCheck.getHeight());
		
		x = LayoutMetrics.margin;
		y = checkY;
		
		enable3DLabel = new MnemonicLabel("三维效果(D)");
		enable3DLabel.setDisplayedMnemonic('D');
		enable3DLabel.added(this, x, y);
		
		effectCombo = new TaskPaneMenu(ImageLoader.getIcon(20529), 0, 0, 0x40000000);
		effectCombo.setToolTipText("三维效果");
		effectCombo.putClientProperty("help", "三维效果");
		EBeanUtilities.added(effectCombo, this, x + Config.controlInset, y, SizeConstants.controlWidth, SizeConstants.controlHeight);
		
		enable3DLabel.setLabelFor(effectCombo);
		
		// The three name arrays must exist before the menus below, because each menu's item array
		// is sized from them.
		initParallelNames();
		initPerspectiveNames();
		initRotateNames();
		
		// Item array layout for MenuData.create: slot 0 is set afterwards through modify(0, …),
		// slot 1 holds an Integer (1 here, 4 for the three preset groups), and every slot from 2
		// on holds an {icon, name} pair, so the array length is 2 + the number of names.
		Object[] menuItems = new Object[2 + effectNames.length];
		menuItems[1] = Integer.valueOf(1);
		int i = 2;
		while (i < menuItems.length) {
			menuItems[i] = new Object[]{ImageLoader.getIcon(5322), effectNames[i - 2]};
			++i;
		}
		MenuData menuData = MenuData.create(-1, -1, 1 << 15, null, 25600, 0, menuItems);
		menuData.modify(0, 30, (char)1);
		effectAction = new EAction();
		menuData.modify(1, effectAction, (char)0);
		MenuGroup menuGroup = new MenuGroup("无三维效果", menuData, this);
		// The four groups are added in the order none, parallel, perspective, rotate. All four are
		// bound to the same effectAction, so one selected index covers the whole effect menu;
		// updateFromSelection selects into it with orders 100–120.
		effectCombo.add(menuGroup);
	
		menuItems = new Object[2 + parallelNames.length];
		menuItems[1] = Integer.valueOf(4);
		i = 2;
		while (i < menuItems.length) {
			menuItems[i] = new Object[]{ImageLoader.getIcon(5781 + i), parallelNames[i - 2]};
			++i;
		}
		menuData = MenuData.create(-1, -1, 1 << 15, null, 25856, 0, menuItems);
		menuData.modify(0, 30, (char)1);
		menuData.modify(1, effectAction, (char)0);
		menuGroup = new MenuGroup("平行", menuData, this);
		effectCombo.add(menuGroup);
		
		menuItems = new Object[2 + perspectiveNames.length];
		menuItems[1] = Integer.valueOf(4);
		i = 2;
		while (i < menuItems.length) {
			menuItems[i] = new Object[]{ImageLoader.getIcon(5785 + i), perspectiveNames[i - 2]};
			++i;
		}
		menuData = MenuData.create(-1, -1, 1 << 15, null, 26880, 0, menuItems);
		menuData.modify(0, 30, (char)1);
		menuData.modify(1, effectAction, (char)0);
		menuGroup = new MenuGroup("透视", menuData, this);
		effectCombo.add(menuGroup);
		
		menuItems = new Object[2 + rotateNames.length];
		menuItems[1] = Integer.valueOf(4);
		i = 2;
		while (i < menuItems.length) {
			menuItems[i] = new Object[]{ImageLoader.getIcon(5793 + i), rotateNames[i - 2]};
			++i;
		}
		menuData = MenuData.create(-1, -1, 1 << 15, null, 28928, 0, menuItems);
		menuData.modify(0, 30, (char)1);
		menuData.modify(1, effectAction, (char)0);
		menuGroup = new MenuGroup("在透视图中旋转", menuData, this);
		effectCombo.add(menuGroup);
		
		// The next row's y is the effect combo's y plus its height and one rowSpacing; it is saved
		// as depthY for resize.
		y = y + (LayoutMetrics.rowSpacing + effectCombo.getHeight());
		this.depthY = y;
		
		depthLabel = new MnemonicLabel("深度(E)");
		depthLabel.setDisplayedMnemonic('E');
		depthLabel.added(this, x, y);
		
		depthCombo = new TaskPaneMenu(ImageLoader.getIcon(525), 0, 0, 0x40000000);
		depthCombo.setToolTipText("深度");
		EBeanUtilities.added(depthCombo, this, x + Config.controlInset, y, SizeConstants.controlWidth, SizeConstants.controlHeight);
		
		depthLabel.setLabelFor(depthCombo);
		
		menuItems = new Object[2 + thicknessNames.length];
		menuItems[1] = Integer.valueOf(1);
		i = 2;
		while (i < menuItems.length) {
			menuItems[i] = new Object[]{ImageLoader.getIcon(depthCodes[i - 2]), thicknessNames[i - 2]};
			++i;
		}
		// The depth group gets its own EAction so that depthAction.setSelectedIndex can mark a
		// depth entry independently of the effect menu.
		menuData = MenuData.create(-1, -1, 1 << 15, null, 256, 0, menuItems);
		menuData.modify(0, 31, (char)1);
		depthAction = new EAction();
		menuData.modify(1, depthAction, (char)0);
		menuGroup = new MenuGroup(null, menuData, this);
		depthCombo.add(menuGroup);
		
		// The infinite entry is a separate item appended after the group, so syncSelection,
		// stateChanged and updateFromSelection toggle its enabled and selected state directly
		// rather than through depthAction.
		infiniteItem = (EMenuItem)MenuItemData.createItem("无限(I)", this, 393217, 0, 0x49);
		infiniteItem.setIcon(ImageLoader.getIcon(531));
		depthCombo.add(infiniteItem);
		
		y = y + (LayoutMetrics.rowSpacing + depthCombo.getHeight());
		this.sizeY = y;
		
		sizeLabel = new MnemonicLabel("大小(S):");
		sizeLabel.setDisplayedMnemonic('S');
		sizeLabel.added(this, x, y);
		
		// The depth spinner is in points and is limited to -600 to 9600. Its editor also reports
		// to keyPressed (Enter commits) and focusLost (leaving the field re-applies the value),
		// and errors from its checks are read in stateChanged through getErrorType.
		depthSpinner = new ESpinner(0.0, 1.0, SizeConstants.spinnerWidth, 2, " 磅", this);
		depthSpinner.setLimit(-600.0, 9600.0, true, false, 0.0);
		depthSpinner.enableCheck();
		depthSpinner.enableBlank();
		depthSpinner.getEditor().addKeyListener(this);
		depthSpinner.getEditor().addFocusListener(this);
		depthSpinner.addDocumentListener();
		EBeanUtilities.added(depthSpinner, this, sizeLabel.getX() + sizeLabel.getWidth() + UIConstants.DPIAdjust(15), y, SizeConstants.spinnerWidth, SizeConstants.controlHeight);
		
		sizeLabel.setLabelFor(depthSpinner);
		
		// The size row is advanced by the depth combo's height rather than the spinner's height,
		// which keeps it on the same row pitch as the combos.
		y = y + (LayoutMetrics.rowSpacing + depthCombo.getHeight());
		this.surfaceY = y;
		
		surfaceLabel = new MnemonicLabel("表面效果(U)");
		surfaceLabel.setDisplayedMnemonic('U');
		surfaceLabel.added(this, x, y);
		
		surfaceCombo = new TaskPaneMenu(ImageLoader.getIcon(565), 0, 0, 0x40000000);
		surfaceCombo.setToolTipText("表面效果");
		EBeanUtilities.added(surfaceCombo, this, x + Config.controlInset, y, SizeConstants.controlWidth, SizeConstants.controlHeight);
		
		surfaceLabel.setLabelFor(surfaceCombo);
		
		menuItems = new Object[2 + surfaceNames.length];
		menuItems[1] = Integer.valueOf(1);
		i = 2;
		while (i < menuItems.length) {
			menuItems[i] = new Object[]{ImageLoader.getIcon(564 + i), surfaceNames[i - 2]};
			++i;
		}
		menuData = MenuData.create(-1, -1, 1 << 15, null, 1792, 0, menuItems);
		menuData.modify(0, 31, (char)1);
		surfaceAction = new EAction();
		menuData.modify(1, surfaceAction, (char)0);
		menuGroup = new MenuGroup(null, menuData, this);
		surfaceCombo.add(menuGroup);
		
		y = y + (LayoutMetrics.rowSpacing + surfaceCombo.getHeight());
		
		slopeLabel = new MnemonicLabel("三维倾斜");
		slopeLabel.added(this, x, y);
		
		// The tilt caption is followed by a gap of two combo borders instead of rowSpacing, which
		// keeps the caption close to the tilt rows below it.
		y = y + (ComboSizes.comboBorder * 2 + slopeLabel.getHeight());
		this.slopeY = y;
		
		upSlopeLabel = new MnemonicLabel("向上倾斜：");
		upSlopeLabel.added(this, x, y);
		
		upSlopeButton = new EButton(ImageLoader.getIcon(541), "向上倾斜");
		upSlopeButton.addActionListener(this);
		upSlopeButton.added(this, x + upSlopeLabel.getWidth() + LayoutMetrics.controlGap, y);
		
		downSlopeLabel = new MnemonicLabel("向下倾斜：");
		// Each row has two label/button pairs. The second label starts one comboInset right of the
		// first button; resize later pins the second pair to the right edge.
		downSlopeLabel.added(this, upSlopeButton.getX() + upSlopeButton.getWidth() + ComboSizes.comboInset, y);
		
		downSlopeButton = new EButton(ImageLoader.getIcon(538), "向下倾斜");
		downSlopeButton.addActionListener(this);
		downSlopeButton.added(this, downSlopeLabel.getX() + downSlopeLabel.getWidth() + LayoutMetrics.controlGap, y);
		
		y = y + (LayoutMetrics.rowSpacing + upSlopeButton.getHeight());
		this.slopeButtonY = y;
		
		leftSlopeLabel = new MnemonicLabel("向左倾斜：");
		leftSlopeLabel.added(this, x, y);
		
		leftSlopeButton = new EButton(ImageLoader.getIcon(539), "向左倾斜");
		leftSlopeButton.addActionListener(this);
		leftSlopeButton.added(this, x + leftSlopeLabel.getWidth() + LayoutMetrics.controlGap, y);
		
		rightSlopeLabel = new MnemonicLabel("向右倾斜：");
		rightSlopeLabel.added(this, leftSlopeButton.getX() + leftSlopeButton.getWidth() + ComboSizes.comboInset, y);
		
		rightSlopeButton = new EButton(ImageLoader.getIcon(540), "向右倾斜");
		rightSlopeButton.addActionListener(this);
		rightSlopeButton.added(this, rightSlopeLabel.getX() + rightSlopeLabel.getWidth() + LayoutMetrics.controlGap, y);
		
		y = y + (LayoutMetrics.margin + leftSlopeButton.getHeight());
		this.sideColorY = y;
		
		sideColorLabel = new MnemonicLabel("三维颜色");
		sideColorLabel.added(this, x, y);
		
		// The side-colour combo is created empty here; refreshSideColor fills it through
		// get3DSettingColor with sideColorAction.
		sideColorCombo = new TaskPaneMenu(ImageLoader.getIcon(536), 4, 0, 0x40000000);
		sideColorCombo.setToolTipText("三维颜色");
		sideColorAction = new ColorMenuAction(this);
		// The selection-state manager fills the light and direction combos below with their
		// actions and items.
		IAutoShapeManager autoShapeManager = app.getSelectionState();
		EBeanUtilities.added(sideColorCombo, this, x + Config.controlInset, y, SizeConstants.controlWidth, SizeConstants.controlHeight);
		
		sideColorLabel.setLabelFor(sideColorCombo);
		
		y = y + (LayoutMetrics.rowSpacing + sideColorCombo.getHeight());
		this.lightAngleY = y;
		
		lightAngleLabel = new MnemonicLabel("照明角度");
		lightAngleLabel.added(this, x, y);
		
		lightAngleCombo = new TaskPaneMenu(ImageLoader.getIcon(533), 0, 0, 0x40000000);
		lightAngleCombo.setToolTipText("照明角度");
		lightAction = new ThreeDSideAction(this);
		brightItem = (EMenuItem)MenuItemData.createItem("明亮(B)", this, 0xb0001, 0, 0x42);
		normalItem = (EMenuItem)MenuItemData.createItem("普通(N)", this, 0xc0001, 0, 0x4e);
		darkItem = (EMenuItem)MenuItemData.createItem("阴暗(D)", this, 0xd0001, 0, 0x44);
		// getLight fills lightAngleCombo using lightAction and the bright, normal and dark items
		// created just above; actionPerformed later maps those items to applyAlpha 0, 1 and 2.
		autoShapeManager.getLight(lightAngleCombo, lightAction, brightItem, normalItem, darkItem);
		EBeanUtilities.added(lightAngleCombo, this, x + Config.controlInset, y, SizeConstants.controlWidth, SizeConstants.controlHeight);
		
		lightAngleLabel.setLabelFor(lightAngleCombo);
		
		y = y + (LayoutMetrics.rowSpacing + lightAngleCombo.getHeight());
		this.directionY = y;
		
		directionLabel = new MnemonicLabel("方向");
		directionLabel.added(this, x, y);
		
		directionCombo = new TaskPaneMenu(ImageLoader.getIcon(532), 0, 0, 0x40000000);
		directionCombo.setToolTipText("方向");
		perspectiveItem = (EMenuItem)MenuItemData.createItem("透视(P)", this, 0xe0001, 0, 0x50);
		parallelItem = (EMenuItem)MenuItemData.createItem("平行(A)", this, 0xf0001, 0, 0x41);
		directionAction = new MenuSelectionAction(this);
		// get3DDirection fills the direction combo with directionAction and the perspective and
		// parallel items, which actionPerformed maps to applySmoothing true and false.
		autoShapeManager.get3DDirection(directionCombo, directionAction, perspectiveItem, parallelItem);
		EBeanUtilities.added(directionCombo, this, x + Config.controlInset, y, SizeConstants.controlWidth, SizeConstants.controlHeight);
		
		directionLabel.setLabelFor(directionCombo);
		
		this.panelHeight = y + (LayoutMetrics.rowSpacing + directionCombo.getHeight());
	}

	/**
	 * Decides whether the panel's controls are enabled for the current app mode and selection,
	 * then recomputes defaultSideColor, which applySideColor compares against when it chooses a
	 * side-colour entry.
	 */
	public void updateState(){
		IAutoShapeManager autoShapeManager = app.getSelectionState();
		IShapeMediator shapeMediator = app.getShapeMediator();
		ISolidObject[] objs = shapeMediator != null ? shapeMediator.getSelectedObjects():null;
		objs = ShapeObjectUtils.getSelectedChildren(objs);
		ISolidObject[] members = ShapeObjectUtils.flattenGroupArray(objs);
		boolean bool = false;
		// Scans the top-level selection for object types 33 or 9, looking inside the flattened
		// members when an object has type 22. A match sets bool, which in the final branch enables
		// the controls even when isShadowEnabled is false.
		for(int i = 0; objs != null && i < objs.length; i++)
			if (objs[i].getObjectType() == 22) {
				for (int j = 0; members != null && j < members.length ; j++) {
					if (members[j].getObjectType() == 33
							|| members[j].getObjectType() == 9 ) {

						bool = true;
						break;
					}
				}
			}else if (objs[i].getObjectType() == 33
					|| members[i].getObjectType() == 9) {
				bool=true;
				break;
			}

		// App mode 0 with no selection disables everything. Mode 1 checks the active text editor:
		// a locked selection disables everything, otherwise isShadowEnabled decides, with the
		// effect combo switched off for an ink-mark view. Any other mode uses isShadowEnabled or
		// bool.
		if (app.getAppMode() == 0 && objs == null) {
			setControlsEnabled(false);
		}
		else if (app.getAppMode() == 1) {
			TextEditor editor = EditorHelper.getActiveEditor(app);

			if(editor!=null){
				if (LockedTextHelper.canEditSelection(editor, false)) {
					setControlsEnabled(autoShapeManager.isShadowEnabled());
					if(editor.getShapeMediator().getView().isInkMark() && effectCombo != null)
						effectCombo.setEnabled(false);
				}else
					setControlsEnabled(false);
			}
		}
		else {
			boolean enabled = autoShapeManager.isShadowEnabled() || bool;
			setControlsEnabled(enabled);
		}
		// In mode 2 the default side colour is resolved from the sheet's attribute table, the fill
		// and line info and the scheme colours, and falls back to black when that returns null.
		// Every other mode uses the fixed RGB colour (68, 114, 196).
		Color[] someColors = app.getPropertyStore()!=null?(Color[])app.getPropertyStore().getProperty(14, null):null;
		int[] colorIndexes = ShapeUtil.getSelectionIndexes(app);
		IToolbarInfo toolbarInfo = autoShapeManager.objectInfo;
		if(app.getAppMode()==2 && toolbarInfo!=null) {
			defaultSideColor = app.getCurrentSheet().model==null ? null : CellAttributes3.resolveColorOrDefault(app.getCurrentSheet().model.getAttributeTable(),
					268435479, toolbarInfo.getFillInfo(),
					toolbarInfo.getLineInfo(), someColors, colorIndexes, app);
			defaultSideColor = defaultSideColor == null ? Color.black : defaultSideColor;
		}else
			defaultSideColor = new Color(68, 114, 196);
	}

	/**
	 * Repositions the controls only while the task pane's 3D check box is selected; otherwise
	 * nothing moves. The panel takes containerWidth and the stored panel height, and the controls
	 * are right-aligned against width minus DPIAdjust(46).
	 */
	public void resize(int containerWidth){
		if(taskPane.getThreeDCheck().isSelected()){
			setSize(containerWidth, this.getPanelHeight());
			int combowidth = getWidth() - UIConstants.DPIAdjust(46);
			int x, y, width, height;
			// Narrow panels (width ≤ DPIAdjust(266)) put the combos and spinner at a fixed
			// DPIAdjust(140). Wider ones right-align them. For example, at unscaled width 300,
			// combowidth is 254, so a 100-wide combo starts at x 154.
			int x4 = getWidth() <= UIConstants.DPIAdjust(266) ? UIConstants.DPIAdjust(140) : combowidth - effectCombo.getWidth();
			int x2 = getWidth() <= UIConstants.DPIAdjust(266) ? UIConstants.DPIAdjust(140) : combowidth - depthSpinner.getWidth();
			EBeanUtilities.setBounds(effectCombo,this, x4, checkY, effectCombo.getWidth(), effectCombo.getHeight());
			EBeanUtilities.setBounds(depthCombo,this, x4, depthY, depthCombo.getWidth(), depthCombo.getHeight());
			EBeanUtilities.setBounds(depthSpinner,this, x2, sizeY, depthSpinner.getWidth(), depthSpinner.getHeight());
			EBeanUtilities.setBounds(surfaceCombo,this, x4, surfaceY, surfaceCombo.getWidth(), surfaceCombo.getHeight());
			
			y = slopeY;
			x = combowidth - downSlopeButton.getWidth();
			width = downSlopeButton.getWidth();
			height = downSlopeButton.getHeight();
			EBeanUtilities.setBounds(downSlopeButton,this,x,y,width,height);
			
			// Each label goes immediately left of its button, one controlGap away, so the down and
			// right pairs stay together at the right edge.
			x = downSlopeButton.getX() - downSlopeLabel.getWidth() - LayoutMetrics.controlGap;
			y = slopeY;
			width = downSlopeLabel.getWidth();
			height = downSlopeLabel.getHeight();
			EBeanUtilities.setBounds(downSlopeLabel,this,x,y,width,height);
			
			x = combowidth - rightSlopeButton.getWidth();
			y = slopeButtonY;
			width = rightSlopeButton.getWidth();
			height = rightSlopeButton.getHeight();
			EBeanUtilities.setBounds(rightSlopeButton,this,x,y,width,height);
			
			x = rightSlopeButton.getX() - rightSlopeLabel.getWidth() - LayoutMetrics.controlGap;
			y = slopeButtonY;
			width = rightSlopeLabel.getWidth();
			height = rightSlopeLabel.getHeight();
			EBeanUtilities.setBounds(rightSlopeLabel,this,x,y,width,height);
			
			EBeanUtilities.setBounds(sideColorCombo,this,x4,sideColorY,sideColorCombo.getWidth(),sideColorCombo.getHeight());
			EBeanUtilities.setBounds(lightAngleCombo,this,x4,lightAngleY,lightAngleCombo.getWidth(),lightAngleCombo.getHeight());
			EBeanUtilities.setBounds(directionCombo,this,combowidth - directionCombo.getWidth(),directionY,directionCombo.getWidth(),directionCombo.getHeight());
		}
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	/**
	 * Mirror of the selection's 3D state, used by syncSelection and the reset methods. styleIndex
	 * holds effect menu orders 100–120, presetIndex holds depth entries 1–6, typeIndex holds
	 * surface entries 7–10, slopeIndex is 14 for perspective and 15 for parallel, and
	 * lightnessIndex is 11–13. The value -1 means none or mixed.
	 */
	int styleIndex;
	int presetIndex;
	int typeIndex;
	private double depthValue;
	int directionIndex;
	int slopeIndex;
	private int lightIndex;
	private int lightnessIndex;
	/**
	 * Row y positions recorded by buildControls and reused by resize.
	 */
	private int depthY;
	private int sizeY;
	private int surfaceY;
	private int slopeY;
	private int slopeButtonY;
	private int sideColorY;
	private int lightAngleY;
	private int directionY;
	private int checkY;

	final void setStyleIndex(int index) {
		this.styleIndex = index;
	}

	private void setPresetIndex(int index) {
		this.presetIndex = index;
	}

	private void setTypeIndex(int index) {
		this.typeIndex = index;
	}

	private void setDepthValue(double value) {
		this.depthValue = value;
	}

	private void setDirectionIndex(int index) {
		this.directionIndex = index;
	}

	private void setSlopeIndex(int value) {
		this.slopeIndex = value;
	}

	private void setLightIndex(int value) {
		this.lightIndex = value;
	}

	private void setLightnessIndex(int value) {
		this.lightnessIndex = value;
	}

	/**
	 * Reconciles the depth and effect menus with the index fields. presetIndex picks the depth
	 * entry and spinner value (1→0, 2→36, 3→72, 4→144, 5→288, 6→infinite at 9600). The effect
	 * entry stays selected only when styleIndex agrees with direction, slope, surface type and
	 * tilt; otherwise the effect selection is cleared.
	 */
	private void syncSelection() {
		if (this.presetIndex == 1) {
			depthAction.setSelectedIndex(this.presetIndex);
			depthSpinner.setValue(0.0);
			this.setDepthValue(depthSpinner.getValue());
			effectAction.setSelected(false);
		}
		// With preset 2, a parallel style 101–103 is re-chosen from the direction. For example,
		// direction 8 with slope 15 and all tilts 0 selects 102, while slope 14 clears the effect.
		// Styles 113–116 need direction 4, perspective (slope 14) and the tilts isSlopeValid
		// expects for that style.
		if (this.presetIndex == 2) {
			if (this.styleIndex == 104 && this.typeIndex == 7) {
				if (this.typeIndex == 7 && this.directionIndex == 6 && this.slopeIndex == 15 && this.isSlopeValid()) {
					effectAction.setSelectedIndex(this.styleIndex);
				} else if (this.typeIndex != 7 && this.directionIndex == 6 && this.slopeIndex == 15 && this.isSlopeValid()) {
					effectAction.setSelectedIndex(101);
					this.setStyleIndex(101);
				} else {
					effectAction.setSelected(false);
				}
			}
			if (this.styleIndex >= 101 && this.styleIndex < 104) {
				if (this.typeIndex != 7 && this.isSlopeValid()) {
					if (this.directionIndex == 2) {
						if (this.slopeIndex == 15) {
							effectAction.setSelectedIndex(103);
						}
						if (this.slopeIndex == 14) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(103);
					} else if (this.directionIndex == 6) {
						if (this.slopeIndex == 15) {
							effectAction.setSelectedIndex(101);
						}
						if (this.slopeIndex == 14) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(101);
					} else if (this.directionIndex == 8) {
						if (this.slopeIndex == 15) {
							effectAction.setSelectedIndex(102);
						}
						if (this.slopeIndex == 14) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(102);
					} else {
						effectAction.setSelected(false);
					}
				} else {
					effectAction.setSelected(false);
				}
			}
			if (this.styleIndex >= 113 && this.styleIndex <= 116) {
				if (this.directionIndex == 4 && this.typeIndex != 7 && this.slopeIndex == 14 && this.isSlopeValid()) {
					effectAction.setSelectedIndex(this.styleIndex);
				} else {
					effectAction.setSelected(false);
				}
			}
			depthAction.setSelectedIndex(2);
			depthSpinner.setValue(36.0);
			this.setDepthValue(depthSpinner.getValue());
		}
		// Preset 3 (72 pt) re-chooses perspective styles 105–108 from the direction (1→107, 2→108,
		// 6→105, 7→106) and only shows them under perspective slope 14. Styles 117–120 follow the
		// same rule as 113–116 under preset 2.
		if (this.presetIndex == 3) {
			depthAction.setSelectedIndex(3);
			depthSpinner.setValue(72.0);
			this.setDepthValue(depthSpinner.getValue());
			if (this.styleIndex >= 105 && this.styleIndex <= 108) {
				if (this.typeIndex != 7 && this.isSlopeValid()) {
					if (this.directionIndex == 1) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(107);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(107);
					} else if (this.directionIndex == 2) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(108);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(108);
					} else if (this.directionIndex == 6) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(105);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(105);
					} else if (this.directionIndex == 7) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(106);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(106);
					} else {
						effectAction.setSelected(false);
					}
				} else {
					effectAction.setSelected(false);
				}
			}
			if (this.styleIndex >= 117 && this.styleIndex <= 120) {
				if (this.directionIndex == 4 && this.typeIndex != 7 && this.slopeIndex == 14 && this.isSlopeValid()) {
					effectAction.setSelectedIndex(this.styleIndex);
				} else {
					effectAction.setSelected(false);
				}
			}
		}
		if (this.presetIndex == 4) {
			depthAction.setSelectedIndex(4);
			depthSpinner.setValue(144.0);
			this.setDepthValue(depthSpinner.getValue());
			effectAction.setSelected(false);
		}
		if (this.presetIndex == 5) {
			depthAction.setSelectedIndex(5);
			depthSpinner.setValue(288.0);
			this.setDepthValue(depthSpinner.getValue());
			effectAction.setSelected(false);
		}
		// Preset 6 enables and ticks the infinite entry, sets the spinner to 9600 and re-chooses
		// styles 109–112 from the direction (1→111, 2→112, 6→109, 7→110), again only shown under
		// perspective slope 14.
		if (this.presetIndex == 6) {
			infiniteItem.setEnabled(true);
			infiniteItem.setSelected(true);
			depthSpinner.setValue(9600.0);
			this.setDepthValue(depthSpinner.getValue());
			if (this.styleIndex >= 109 && this.styleIndex <= 112) {
				if (this.typeIndex != 7 && this.isSlopeValid()) {
					if (this.directionIndex == 1) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(111);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(111);
					} else if (this.directionIndex == 2) {
						if (this.slopeIndex == 14) {
							if (this.slopeIndex == 14) {
								effectAction.setSelectedIndex(112);
							}
							if (this.slopeIndex == 15) {
								effectAction.setSelected(false);
							}
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(112);
					} else if (this.directionIndex == 6) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(109);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(109);
					} else if (this.directionIndex == 7) {
						if (this.slopeIndex == 14) {
							effectAction.setSelectedIndex(110);
						}
						if (this.slopeIndex == 15) {
							effectAction.setSelected(false);
						}
						this.setStyleIndex(110);
					} else {
						effectAction.setSelected(false);
					}
				} else {
					effectAction.setSelected(false);
				}
			}
		}
		// Surface type 7 is checked last so it overrides the preset logic: only styles 101 and 104
		// survive, both becoming 104, and any other style clears the effect selection.
		if (this.typeIndex == 7) {
			if (this.styleIndex == 101 || this.styleIndex == 104) {
				effectAction.setSelectedIndex(104);
				this.setStyleIndex(104);
			} else {
				effectAction.setSelected(false);
			}
		}
	}

	/**
	 * List selection events are not used by this panel.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {

	}

	/**
	 * Applies the clicked control to the selection, then re-reads the panel state from it. Each
	 * change is applied only when UiState.getAnchorX() is 0 or 1 and there is a selection. A null
	 * selection returns before anything is changed or refreshed.
	 */
	@Override
	public void actionPerformed(ActionEvent aevent) {
		// Sets UiState flag B before any change is made; stateChanged does the same and clears it
		// again on a spinner error.
		UiState.setFlagB(true);
		int mode = UiState.getAnchorX();
		ShapeController controller = (ShapeController)app.getShapeMediator();
		ISolidObject[] pointDatas = app.getShapeMediator().getSelectedObjects();
		if(pointDatas==null)
			return;
		// expand groups into their members
		ISolidObject[] datas = pointDatas[0].getObjectType()==22?ShapeObjectUtils.getSelectedChildren(pointDatas):app.getShapeMediator().getSelectedObjects();
		if(datas[0].getObjectType()==22)
			datas = ShapeObjectUtils.flattenGroupArray(datas);
		// Unless the selection is a single special object per AttLibUtil.isSingleSpecial, the
		// array is narrowed with filterMatching before it is used.
		if(!AttLibUtil.isSingleSpecial(datas))
			datas = ShapeObjectUtils.filterMatching(datas);
		Object source = aevent.getSource();
		if (source == this.enable3DCheck) {
			if (mode == 0 || mode == 1) {
				if (datas != null)
					ThreeDActions.toggle3D(controller);
			}
		}
		if (source instanceof EMenuItem) {
			int order = ((EMenuItem)source).order;
			// Depth entries 1–6 map to 0, 36, 72, 144, 288 and 9600 points. The style index passed
			// along comes from AttLibUtil.angleToStyleIndex of that value, so entry 3 sends a
			// depth of 72.
			if (order >= 1 && order <= 6) {
				int perspective = 0;
				if (order == 1) {
					perspective = 0;
				}
				if (order == 2){
					perspective = 36;
				}
				if (order == 3) {
					perspective = 72;
				}
				if (order == 4) {
					perspective = 144;
				}
				if (order == 5) {
					perspective = 288;
				}
				if (order == 6) {
					perspective = 9600;
				}
				if (mode == 0 || mode == 1) {
					if (datas != null)
						ThreeDActions.applyPerspective(controller, AttLibUtil.angleToStyleIndex(perspective), perspective);
				}
			}
			// Orders 7–10 are the surface entries and go to applyDepth as 0–3. This is the same
			// offset of 7 that updateFromSelection adds when it selects a surface entry from
			// get3DStuffType().
			if (order >= 7 && order <= 10) {
				int depth = -1;
				if (order == 7) {
					depth = 0;
				}
				if (order == 8) {
					depth = 1;
				}
				if (order == 9) {
					depth = 2;
				}
				if (order == 10) {
					depth = 3;
				}
				if (mode == 0 || mode == 1) {
					if (datas != null)
						ThreeDActions.applyDepth(controller, depth);
				}
			}
			// Effect orders map to 3D types: 100→20, 101–104→0–3, 105–108→10, 11, 6, 7,
			// 109–112→18, 19, 14, 15, 113–116→8, 9, 4, 5, and 117–120→16, 17, 12, 13. For example,
			// 110 applies type 19. updateFromSelection inverts this table.
			if (order >= 100 && order <= 120) {
				// map the menu order to the 3D type
				int type = -1;
				if (order == 100) {
					type = 20;
				}else if(order ==104){
					type = order - 101;
				} else if (order > 100 && order < 104) {
					type = order - 101;
				}

				if (order >= 105 && order <= 108)
					type = order == 105 ? 10 : (order == 106 ? 11 : (order == 107 ? 6 : 7));
				if (order >= 109 && order <= 112) {
					type = order == 109 ? 18 : (order == 110 ? 19 : (order == 111 ? 14 : 15));
				}
				if (order >= 113 && order <= 116) {
					type = order == 113 ? 8 : (order == 114 ? 9 : (order == 115 ? 4 : 5));
				}
				if (order >= 117 && order <= 120) {
					type = order == 117 ? 16 : (order == 118 ? 17 :(order == 119 ? 12  : 13));
				}
				if (mode == 0 || mode == 1) {
					if (datas != null)
						ThreeDActions.apply3D(controller, type);
				}
			}
			// The direction menu's perspective and parallel items switch smoothing on and off;
			// updateFromSelection then shows the result as slopeIndex 14 or 15.
			if (source == perspectiveItem) {
				if ((mode == 0 || mode == 1) && datas != null)
					ThreeDActions.applySmoothing(controller, true);
			}
			if (source == parallelItem) {
				if ((mode == 0 || mode == 1) && datas != null)
					ThreeDActions.applySmoothing(controller, false);
			}
			// Bright, normal and dark send applyAlpha 0, 1 and 2, the same values
			// get3DLightnessType returns and updateFromSelection uses to tick these items.
			if (source == brightItem) {
				if ((mode == 0 || mode == 1) && datas != null)
					ThreeDActions.applyAlpha(controller, 0);
			}

			if (source == normalItem) {
				if ((mode == 0 || mode == 1) && datas != null)
					ThreeDActions.applyAlpha(controller, 1);
			}
			if (source == darkItem) {
				if ((mode == 0 || mode == 1) && datas != null)
					ThreeDActions.applyAlpha(controller, 2);
			}
		}
		// The tilt buttons rotate by direction code: up 3, down 4, left 1, right 2. Focus then
		// moves to the panel, before the final step hands it to the editor or mediator.
		if (source == this.upSlopeButton) {
			if (mode == 0 || mode == 1) {
				if (datas != null)
					ThreeDActions.rotate3D(controller, 3);
			}
			super.requestFocusInWindow();
		}
		if (source == this.downSlopeButton) {
			if (mode == 0 || mode == 1) {
				if (datas != null)
					ThreeDActions.rotate3D(controller, 4);
			}
			super.requestFocusInWindow();
		}
		if (source == this.leftSlopeButton) {
			if (mode == 0 || mode == 1) {

				if (datas != null)
					ThreeDActions.rotate3D(controller, 1);
			}
			super.requestFocusInWindow();
		}
		if (source == this.rightSlopeButton) {
			if (mode == 0 || mode == 1) {
				if (datas != null)
					ThreeDActions.rotate3D(controller, 2);
			}
			super.requestFocusInWindow();
		}
		// The refresh runs after every branch so that the controls and the slope limits reflect
		// what the action changed. Focus then returns to the active text editor if there is one,
		// otherwise to the shape mediator.
		updateFromSelection();
		TextEditor editor = EditorHelper.getActiveEditor(app);
		if(editor!=null)
				editor.requestFocusInWindow();
		else
			app.getShapeMediator().restoreFocus();
	}

	/**
	 * Recomputes the four tilt values from the selection's 3D offsets and enables each tilt button
	 * unless its value has reached 18. With several objects, adjacent pairs are compared; an axis
	 * counts as shared (bool1 for X, bool2 for Y) once any pair has equal offsets. A null
	 * selection changes nothing.
	 */
	private void updateSlopeButtons() {
		ISolidObject[] objects = app.getShapeMediator().getSelectedObjects();

		boolean bool1 = false;
		boolean bool2 = false;

		if (objects != null) {
			ISolidObject[] datas = objects[0].getObjectType()==22?ShapeObjectUtils.getSelectedChildren(objects):app.getShapeMediator().getSelectedObjects();
			if(datas !=null && datas[0].getObjectType()==22)
				datas = ShapeObjectUtils.flattenGroupArray(datas);
			if(datas==null)
				return;
			// For n objects the loop visits n-1 adjacent pairs (k, k+1); a single object is
			// visited once on its own.
			int length = datas.length > 1 ? datas.length - 1 : datas.length;

			for(int k = 0; k < length; ++k){
				ISolidObject data = datas[k];
				float offsetX = CellAttributes2.getOffsetX(data.getShareAttLib(), data.getThreeDAttRow(), data.getThreeDAttLib());
				float offsetY = CellAttributes2.getOffsetY(data.getShareAttLib(), data.getThreeDAttRow(), data.getThreeDAttLib());
				if(datas.length ==1 ){
					bool1 = true;
					bool2 = true;

					// Offsets are divided by 5 and truncated. For example, an offsetX of -92 gives
					// -18.4, truncated to -18, so upSlope is 18 and the up button is disabled. An
					// offsetY of 25 gives leftSlope 5 and rightSlope -5.
					upSlope = -(int)(offsetX / 5f);
					downSlope = -upSlope;

					leftSlope = (int)(offsetY / 5f);
					rightSlope = - leftSlope;
				}else if(datas.length > 1){
					// The pair's second object supplies the comparison offsets; the tilt values
					// are updated only for the axes where the two objects agree.
					data = datas[k + 1];
					float _offsetX = CellAttributes2.getOffsetX(data.getShareAttLib(), data.getThreeDAttRow(), data.getThreeDAttLib());
					float _offsetY = CellAttributes2.getOffsetY(data.getShareAttLib(), data.getThreeDAttRow(), data.getThreeDAttLib());
					if(offsetX == _offsetX){
						bool1 = true;

						upSlope = -(int)(offsetX / 5f);
						downSlope = -upSlope;
					}

					if(offsetY == _offsetY){
						bool2 = true;

						leftSlope = (int)(offsetY / 5f);
						rightSlope = - leftSlope;
					}
				}
			}
			// A button is disabled only when its value is at least 18 and its axis is shared;
			// otherwise it stays enabled, even with a large value on an unshared axis.
			if (upSlope >= 18 && bool1) {
				upSlopeButton.setEnabled(false);
			}else{
				upSlopeButton.setEnabled(true);
			}
		if (downSlope >= 18 && bool1) {
			downSlopeButton.setEnabled(false);
		}else{
			downSlopeButton.setEnabled(true);
		}
		if (leftSlope >= 18 && bool2) {
			leftSlopeButton.setEnabled(false);
		}else{
			leftSlopeButton.setEnabled(true);
		}
		if (rightSlope >= 18 && bool2) {
			rightSlopeButton.setEnabled(false);
		}else{
			rightSlopeButton.setEnabled(true);
		}
		// All-zero tilts leave hasSlope untouched; any non-zero value sets it.
		if (upSlope == 0 && downSlope == 0 && leftSlope == 0 && rightSlope == 0) {
			return;
		}

		hasSlope = true;
		}
	}

	/**
	 * Fills in the default 3D settings only when both styleIndex and presetIndex are -1. The
	 * defaults are style 101, 36 pt depth (preset 2), surface 8, direction 6 parallel (slope 15),
	 * light 5, and lightness 11 with the bright item ticked.
	 */
	private void initDefaults() {
		if (this.styleIndex == -1 && this.presetIndex == -1) {
			this.setStyleIndex(101);
			depthAction.setSelectedIndex(2);
			this.setPresetIndex(2);
			surfaceAction.setSelectedIndex(8);
			this.setTypeIndex(8);
			depthSpinner.setValue(36.0);
			this.setDepthValue(depthSpinner.getValue());
			directionAction.setSelectedIndex(6);
			this.setDirectionIndex(6);
			parallelItem.setSelected(true);
			this.setSlopeIndex(15);
			lightAction.setSelectedIndex(5);
			this.setLightIndex(5);
			brightItem.setSelected(true);
			this.setLightnessIndex(11);
		}
	}

	/**
	 * Like initDefaults, but the only condition is styleIndex == -1. It also selects effect 101 in
	 * the menu, and it neither ticks the bright item nor sets lightness.
	 */
	private void resetDefaults() {
		if (this.styleIndex == -1) {
			effectAction.setSelectedIndex(101);
			this.setStyleIndex(101);
			depthAction.setSelectedIndex(2);
			this.setPresetIndex(2);
			surfaceAction.setSelectedIndex(8);
			this.setTypeIndex(8);
			depthSpinner.setValue(36.0);
			this.setDepthValue(depthSpinner.getValue());
			directionAction.setSelectedIndex(6);
			this.setDirectionIndex(6);
			parallelItem.setSelected(true);
			this.setSlopeIndex(15);
			lightAction.setSelectedIndex(5);
			this.setLightIndex(5);
		}
	}

	/**
	 * Resets depth, surface, light and direction to their defaults when no style is set, leaving
	 * the effect and slope alone. directionAction.syncSelectionRange() runs in every case, whether
	 * or not the reset happened.
	 */
	private void resetAll() {
		if (this.styleIndex == -1) {
			depthAction.setSelectedIndex(2);
			this.setPresetIndex(2);
			depthSpinner.setValue(36.0);
			this.setDepthValue(depthSpinner.getValue());
			surfaceAction.setSelectedIndex(8);
			this.setTypeIndex(8);
			lightAction.setSelectedIndex(5);
			this.setLightIndex(5);
			brightItem.setSelected(true);
			directionAction.setSelectedIndex(6);
			this.setDirectionIndex(6);
		}
		directionAction.syncSelectionRange();
	}

	/**
	 * Clears both the depth group's selection and the separate infinite entry, since the two are
	 * tracked apart.
	 */
	private void clearPresetSelection() {
		depthAction.setSelected(false);
		infiniteItem.setSelected(false);
	}

	/**
	 * Unticks all three lightness items.
	 */
	private void clearLightSelection() {
		brightItem.setSelected(false);
		normalItem.setSelected(false);
		darkItem.setSelected(false);
	}

	/**
	 * Unticks both projection items.
	 */
	final void clearDirectionSelection() {
		perspectiveItem.setSelected(false);
		parallelItem.setSelected(false);
	}

	/**
	 * Checks that the tilts match what styleIndex requires. Styles 113/117 need up -5, down 5,
	 * left 5, right -5, which follows from an offsetX of about 25 and an offsetY of about 25. The
	 * other three pairs flip the signs on one or both axes. Any style outside 113–120 requires all
	 * four tilts to be 0.
	 */
	private boolean isSlopeValid() {
		if (this.styleIndex == 113 || this.styleIndex == 117) {
			if (upSlope == -5 && downSlope == 5 && leftSlope == 5 && rightSlope == -5) {
				return true;
			}
		} else if (this.styleIndex == 114 || this.styleIndex == 118) {
			if (upSlope == 5 && downSlope == -5 && leftSlope == 5 && rightSlope == -5) {
				return true;
			}
		} else if (this.styleIndex == 115 || this.styleIndex == 119) {
			if (upSlope == -5 && downSlope == 5 && leftSlope == -5 && rightSlope == 5) {
				return true;
			}
		} else if (this.styleIndex == 116 || this.styleIndex == 120) {
			if (upSlope == 5 && downSlope == -5 && leftSlope == -5 && rightSlope == 5) {
				return true;
			}
		} else if (upSlope == 0 && downSlope == 0 && leftSlope == 0 && rightSlope == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Derives direction and projection from styleIndex. Styles 101/104→6, 102→8 and 103→2 use
	 * parallel (slope 15). Styles 105/109→6, 106/110→7, 107/111→1 and 108/112→2 use perspective
	 * (slope 14). Styles 113–120 always give direction 4 with perspective. A style of -1 falls
	 * back to direction 6, parallel.
	 */
	private void syncDirection() {
		if (this.styleIndex == -1) {
			directionAction.setSelectedIndex(6);
			this.setDirectionIndex(6);
			parallelItem.setSelected(true);
			this.setSlopeIndex(15);
		}
		if (this.styleIndex >= 101 && this.styleIndex <= 104) {
			if (this.styleIndex == 101 || this.styleIndex == 104) {
				directionAction.setSelectedIndex(6);
				this.setDirectionIndex(6);
			}
			if (this.styleIndex == 102) {
				directionAction.setSelectedIndex(8);
				this.setDirectionIndex(8);
			}
			if (this.styleIndex == 103) {
				directionAction.setSelectedIndex(2);
				this.setDirectionIndex(2);
			}
			parallelItem.setSelected(true);
			this.setSlopeIndex(15);
		}
		if (this.styleIndex >= 105 && this.styleIndex <= 112) {
			if (this.styleIndex == 105 || this.styleIndex == 109) {
				directionAction.setSelectedIndex(6);
				this.setDirectionIndex(6);
			}
			if (this.styleIndex == 106 || this.styleIndex == 110) {
				directionAction.setSelectedIndex(7);
				this.setDirectionIndex(7);
			}
			if (this.styleIndex == 107 || this.styleIndex == 111) {
				directionAction.setSelectedIndex(1);
				this.setDirectionIndex(1);
			}
			if (this.styleIndex == 108 || this.styleIndex == 112) {
				directionAction.setSelectedIndex(2);
				this.setDirectionIndex(2);
			}
			perspectiveItem.setSelected(true);
			this.setSlopeIndex(14);
		}
		if (this.styleIndex >= 113 && this.styleIndex <= 120) {
			directionAction.setSelectedIndex(4);
			this.setDirectionIndex(4);
			perspectiveItem.setSelected(true);
			this.setSlopeIndex(14);
		}
	}

	/**
	 * Handles the depth spinner. It rejects an input error (keeping the text), applies the value
	 * as the depth of the selection in modes 0 and 1, and then syncs the depth menu and the
	 * infinite entry to the typed value.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		UiState.setFlagB(true);
		ShapeController controller = (ShapeController)app.getShapeMediator();
		ISolidObject[] objects = (controller != null)
				? controller.getSelectedObjects()
				: null;
		if (objects == null)
			return;
		ISolidObject[] datas = objects[0].getObjectType() == 22?ShapeObjectUtils.getSelectedChildren(objects):controller.getSelectedObjects();
		if(datas[0].getObjectType()==22)
			datas = ShapeObjectUtils.flattenGroupArray(datas);
		if (e.getSource() == depthSpinner) {
			// A lone "-" counts as unfinished input rather than an error, so it skips the error
			// report and goes on to apply the spinner's current value.
			if (!depthSpinner.getEditor().getText().equals("-")) {
				int errorType = depthSpinner.getErrorType();
				if (errorType != 0) {
					depthSpinner.showError(errorType);
					UiState.setFlagB(false);
					UiState.setFlagA(true);
					return;
				}
			}
			int mode = UiState.getAnchorX();
			// The spinner value is passed as the depth with a fixed style index of 6, unlike the
			// menu path, which derives the index with angleToStyleIndex.
			float perspective = (float)depthSpinner.getValue();
			if (mode == 0 || mode == 1) {
				if (controller != null) {
					if (datas != null)
						ThreeDActions.applyPerspective(controller, 6, perspective);
				}
			}
			// An exact preset value selects its depth entry: 0→1, 36→2, 72→3, 144→4, 288→5,
			// 9600→6. Any other value, such as 50, gives -1. The menu selection is then left as it
			// was, but presetIndex becomes -1 and the infinite entry is unticked.
			int index = (perspective != 0.0f) ? (perspective == 36.0f) ? 2 : (perspective == 72.0f) ? 3
					: (perspective == 144.0f) ? 4 : (perspective == 288.0f) ? 5
							: (perspective == 9600.0f) ? 6 : -1 : 1;
			if (index >= 0) {
				depthAction.setSelectedIndex(index);
			}
			setPresetIndex(index);
			infiniteItem.setSelected(index == 6);
		}
	}

	/**
	 * Enables or disables every label and control together. The tilt buttons stay disabled once
	 * their value reaches 18. The side-colour combo ignores the flag and is decided by
	 * updateSideColorEnabled from the toolbar info.
	 */
	public void setControlsEnabled(boolean enabled){
		if (enable3DCheck != null)
			enable3DCheck.setEnabled(enabled);
		this.enable3DLabel.setEnabled(enabled);
		this.depthLabel.setEnabled(enabled);
		this.sizeLabel.setEnabled(enabled);
		this.surfaceLabel.setEnabled(enabled);
		this.slopeLabel.setEnabled(enabled);
		this.upSlopeLabel.setEnabled(enabled);
		this.downSlopeLabel.setEnabled(enabled);
		this.leftSlopeLabel.setEnabled(enabled);
		this.rightSlopeLabel.setEnabled(enabled);
		this.sideColorLabel.setEnabled(enabled);
		this.lightAngleLabel.setEnabled(enabled);
		this.directionLabel.setEnabled(enabled);
		if (upSlopeButton != null)
			upSlopeButton.setEnabled(enabled && upSlope < 18);
		if (downSlopeButton != null)
			downSlopeButton.setEnabled(enabled && downSlope < 18);
		if (leftSlopeButton != null)
			leftSlopeButton.setEnabled(enabled && leftSlope < 18);
		if (rightSlopeButton != null)
			rightSlopeButton.setEnabled(enabled && rightSlope < 18);
		if (effectCombo != null)
			effectCombo.setEnabled(enabled);
		if (depthCombo != null)
			depthCombo.setEnabled(enabled);
		if (surfaceCombo != null)
			surfaceCombo.setEnabled(enabled);
		if (sideColorCombo != null)
			updateSideColorEnabled();

		if (lightAngleCombo != null)
			lightAngleCombo.setEnabled(enabled);

		if (directionCombo != null)
			directionCombo.setEnabled(enabled);

		if (depthSpinner != null)
			depthSpinner.setEnabled(enabled);

		if (depthSpinner != null)
			depthSpinner.setEnabled(enabled);
	}

	/**
	 * Detaches this panel's listeners, empties the combos and items, and nulls its references. It
	 * also calls clearReference and removeAll on the parent panel and the effect task pane, so the
	 * panel cannot be used again afterwards.
	 */
	protected void dispose(){
		removeAll();
		host = null;
		app = null;
		if (parentPanel != null) {
			parentPanel.clearReference();
			parentPanel.removeAll();
			parentPanel = null;
		}
		if (taskPane != null) {
			taskPane.clearReference();
			taskPane.removeAll();
			taskPane = null;
		}

		if (enable3DCheck != null) {
			enable3DCheck.removeActionListener(this);
			enable3DCheck.clearReference();
			enable3DCheck = null;
		}
		enable3DLabel = null;
		depthLabel = null;
		sizeLabel = null;
		surfaceLabel = null;
		slopeLabel = null;
		upSlopeLabel = null;
		downSlopeLabel = null;
		leftSlopeLabel = null;
		rightSlopeLabel = null;
		sideColorLabel = null;
		lightAngleLabel = null;
		directionLabel = null;
		if (upSlopeButton != null) {
			upSlopeButton.removeActionListener(this);
			upSlopeButton.clearReference();
			upSlopeButton = null;
		}
		if (downSlopeButton != null) {
			downSlopeButton.removeActionListener(this);
			downSlopeButton.clearReference();
			downSlopeButton = null;
		}
		if (leftSlopeButton != null) {
			leftSlopeButton.removeActionListener(this);
			leftSlopeButton.clearReference();
			leftSlopeButton = null;
		}
		if (rightSlopeButton != null) {
			rightSlopeButton.removeActionListener(this);
			rightSlopeButton.clearReference();
			rightSlopeButton = null;
		}
		if (effectCombo != null) {
			effectCombo.removeActionListener(this);
			effectCombo.removeAll();
			effectCombo = null;
		}
		if (depthCombo != null) {
			depthCombo.removeActionListener(this);
			depthCombo.removeAll();
			depthCombo = null;
		}
		if (surfaceCombo != null) {
			surfaceCombo.removeActionListener(this);
			surfaceCombo.removeAll();
			surfaceCombo = null;
		}
		if (sideColorCombo != null) {
			sideColorCombo.removeActionListener(this);
			sideColorCombo.removeAll();
			sideColorCombo = null;
		}
		if (lightAngleCombo != null) {
			lightAngleCombo.removeActionListener(this);
			lightAngleCombo.removeAll();
			lightAngleCombo = null;
		}
		if (directionCombo != null) {
			directionCombo.removeActionListener(this);
			directionCombo.removeAll();
			directionCombo = null;
		}

		if (depthSpinner != null) {
			depthSpinner.removeChangeListener(this);
			depthSpinner.getEditor().removeKeyListener(this);
			depthSpinner.getEditor().removeFocusListener(this);
			depthSpinner.removeDocumentListener();
			depthSpinner.clearReference();
			depthSpinner = null;
		}
		if (infiniteItem != null) {
			infiniteItem.removeChangeListener(this);
			infiniteItem.removeAll();
			infiniteItem = null;
		}
		if (perspectiveItem != null) {
			perspectiveItem.removeChangeListener(this);
			perspectiveItem.removeAll();
			perspectiveItem = null;
		}
		if (parallelItem != null) {
			parallelItem.removeChangeListener(this);
			parallelItem.removeAll();
			parallelItem = null;
		}
		if (brightItem != null) {
			brightItem.removeChangeListener(this);
			brightItem.removeAll();
			brightItem = null;
		}
		if (normalItem != null) {
			normalItem.removeChangeListener(this);
			normalItem.removeAll();
			normalItem = null;
		}
		if (darkItem != null) {
			darkItem.removeChangeListener(this);
			darkItem.removeAll();
			darkItem = null;
		}

		effectAction = null;
		depthAction = null;
		surfaceAction = null;
		sideColorAction = null;
		lightAction = null;
		directionAction = null;
		
		effectNames = null;
		parallelNames = null;
		perspectiveNames = null;
		rotateNames = null;
		depthCodes = null;
		thicknessNames = null;
		surfaceNames = null;
	}

	/**
	 * Rebuilds the side-colour menu from the selection state. It needs app and sideColorCombo, so
	 * it must not run after dispose.
	 */
	public void refreshSideColor(){
		sideColorCombo.removeAll();
		app.getSelectionState().get3DSettingColor(sideColorCombo, sideColorAction);
	}

	/**
	 * Main read-back path, called after every action. It resolves the selection (taking the
	 * children of a first object of type 22 and flattening them), disables the panel for fill and
	 * type combinations that cannot take 3D, then copies type, side colour, depth, surface, light,
	 * lightness and direction from the ShapeToolbarState into the menus and index fields, and
	 * finally updates the tilt buttons.
	 */
	public void updateFromSelection() {
		IAutoShapeManager autoManager = app.getSelectionState();
		IShapeMediator mediator = app.getShapeMediator();
		AttrTable attrTable = (mediator == null) ? null : mediator.getActiveCellSheet().getOwnerDoor().getAttrTable();
		ISolidObject[] pointDatas = (mediator != null) ? mediator.getSelectedObjects()
				: null;
		if(pointDatas==null)
			return;
		ISolidObject[] datas = pointDatas[0].getObjectType()==22?ShapeObjectUtils.getSelectedChildren(pointDatas):app.getShapeMediator().getSelectedObjects();
		if(datas!=null && datas[0].getObjectType()==22)
			datas = ShapeObjectUtils.flattenGroupArray(datas);
		
		if(!AttLibUtil.isSingleSpecial(datas))	
			datas = ShapeObjectUtils.filterMatching(datas);
		if(datas==null){
			depthSpinner.setValue("");
			setControlsEnabled(false);
			return;
		}
		// The common fill pattern and index come from AttLibUtil over the whole selection; both
		// being 0 is one of the conditions that disable the panel below.
		int fillPattern = AttLibUtil.getCommonFillPattern(datas);
		int fillIndex = AttLibUtil.getCommonIndex(attrTable, datas);
		boolean flag = AttLibUtil.containsContentObject(datas) && fillPattern != 0 && fillIndex !=0;
		boolean f1 = false;
		boolean f3 = false;
		// Walks adjacent pairs as updateSlopeButtons does. f1 marks a pair of type-3 objects (or a
		// single one), f3 marks a single type-17 object with a fill, and flag stays true only
		// while every pair is made of pictures and neither object has type 17.
		for(int i = 0,len = datas.length>1?datas.length-1:datas.length; i < len; ++i){	
			int type = datas[i].getObjectType();
			if(datas.length>1){
				ISolidObject data = datas[i+1];
				boolean isValidObject= AttLibUtil.isPicture(data);
				int type2 = data.getObjectType();
				f1 = type==type2&&type==3&&type2==3 ? true:false;
				flag = flag && isValidObject && type!=17 && type2 != 17;
			}else{
				f1 = type == 3? true : false;
				f3 = type == 17 && fillPattern != 0 && fillIndex != 0? true : false;
			}	
		}
		if(app.getAppMode() == 1){
			TextEditor currTxtEditor = EditorHelper.getActiveEditor(app);
			if (currTxtEditor != null && !LockedTextHelper.canEditSelection(currTxtEditor, false)){
				setControlsEnabled(false);

				return;
			}
		}
		boolean f4 = AttLibUtil.isSingleFreeTableWithContent(datas);
		// Any of these conditions blanks the spinner and disables every control, and returns
		// before the toolbar state is read.
		if((fillPattern == 0 && fillIndex==0) || flag || f1 || f4|| f3){
			depthSpinner.setValue("");
			setControlsEnabled(false);
			return;
		}
		IToolbarInfo graphicObjectInfo = autoManager.objectInfo;
		int fthreeDType = ((ShapeToolbarState)graphicObjectInfo).get3DType();
		// Inverse of the mapping in actionPerformed. Types 0–3 add 101, 10–11 add 95, 6–7 add 101,
		// 18–19 add 91, 14–15 add 97, 8–9 add 105, 4–5 add 111, 12–13 add 107, 16–17 add 101, and
		// type 20 falls through to 100. For example, type 19 gives 110 and type 12 gives 119.
		if(fthreeDType >=0 && fthreeDType <= 20){
			// map the 3D type to its menu order
			int selectedIndex2 = fthreeDType >=0 && fthreeDType <=3 ? fthreeDType + 101: (fthreeDType>=10 && fthreeDType<=11 ? fthreeDType + 95: (fthreeDType>=6&&fthreeDType<=7? fthreeDType + 101:(fthreeDType >=18 && fthreeDType<=19?fthreeDType+91:(fthreeDType>=14&&fthreeDType<=15?fthreeDType+97:(fthreeDType>=8&&fthreeDType<=9?fthreeDType+105:(fthreeDType>=4&&fthreeDType<=5? fthreeDType +111:(fthreeDType>=12&&fthreeDType<=13?fthreeDType+107:(fthreeDType>=16&&fthreeDType<=17?fthreeDType+101:100))))))));
			// Type 20 resets every index field to -1, shows 36 in the spinner, unchecks the enable
			// box, disables the infinite entry and selects effect entry 100.
			if(fthreeDType == 20){
				styleIndex = -1;
				presetIndex = -1;
				typeIndex = -1;
				depthValue = 36;
				directionIndex = -1;
				slopeIndex = -1;
				lightIndex = -1;
				lightnessIndex = -1;

				enable3DCheck.setSelected(false);

				depthAction.setSelectedIndex(-1);
				depthSpinner.setValue(depthValue);
				infiniteItem.setEnabled(false);

				effectAction.setSelectedIndex(selectedIndex2);
				
			}else if(fthreeDType >=0 && fthreeDType <=3){
				enable3DCheck.setSelected(true);
				effectAction.setSelectedIndex(selectedIndex2);
				this.setStyleIndex(selectedIndex2);
				infiniteItem.setEnabled(false);
			}else{
				enable3DCheck.setSelected(true);
				effectAction.setSelectedIndex(selectedIndex2);
				this.setStyleIndex(selectedIndex2);
				infiniteItem.setEnabled(true);
			}
		} else {
			styleIndex = -1;
			presetIndex = -1;
			typeIndex = -1;
			directionIndex = -1;
			slopeIndex = -1;
			lightIndex = -1;
			lightnessIndex = -1;

			enable3DCheck.setSelected(true);
			effectAction.setSelectedIndex(-1);
			depthAction.setSelectedIndex(-1);
			infiniteItem.setEnabled(graphicObjectInfo.isPerspective());
		}
		// For type 20 the side colour is cleared and entry 41 selected; otherwise applySideColor
		// resolves it from the toolbar state.
		if(fthreeDType != 20)
			applySideColor(graphicObjectInfo);
		else{
			sideColorCombo.setProperty(9,null);

			sideColorAction.setSelectedIndex(41);
			sideColorAction.setProperty(2,41,true);
		}
		
		int fdiffValue = ((ShapeToolbarState)graphicObjectInfo).get3DDepthType();
		float fdepth = ((ShapeToolbarState)graphicObjectInfo).get3DDepth();
		this.setPresetFromDepth(fdepth);

		// f decides the enable check box only when the depth equals Float.MAX_VALUE. It stays true
		// for a 3D type other than 20 only while every flattened object passes
		// ObjectFilters.accept.
		boolean f = fthreeDType != 20;
		
		if (mediator != null) {
			ISolidObject[] taTaArray = mediator.getSelectedObjects();
			taTaArray = ShapeObjectUtils.flattenGroupArray(taTaArray);
			for(int i = 0; i < taTaArray.length; i++){
				if(!ObjectFilters.accept(taTaArray[i])){
					f = false;
					break;
				}
			}
		}

		// Float.MIN_VALUE is the smallest positive float, so this branch covers 0 and negative
		// depths as well. Only an exact MIN_VALUE unchecks the box and shows 0, and MAX_VALUE
		// blanks the spinner. Any other value, such as 0 or -50, is shown as is with the box
		// checked.
		if (fdepth <= Float.MIN_VALUE || fdepth >= Float.MAX_VALUE) {
			if (fdepth == Float.MIN_VALUE) {
				enable3DCheck.setSelected(false);
				depthSpinner.setValue(0.0);
			} else if (fdepth == Float.MAX_VALUE) {
				enable3DCheck.setSelected(f);
				depthSpinner.setValue("");
			} else {
				enable3DCheck.setSelected(true);
				depthSpinner.setValue(fdepth);
			}
		} else {
			enable3DCheck.setSelected(true);
			depthSpinner.setValue(fdepth);
		}
		// The depth type is offset by one to reach a depth entry. For example, type 2 selects
		// entry 3 (72 pt), and type 5 selects entry 6, enabling and ticking the infinite item. A
		// type of -1 clears the depth selection.
		if (fdiffValue != -1) {
		    int selectedIndex3 = fdiffValue + 1;
		    if (selectedIndex3 == 6) {
		        infiniteItem.setEnabled(true);
		        infiniteItem.setSelected(true);
		    } else {
		        infiniteItem.setSelected(false);
		    }
		    depthAction.setSelectedIndex(selectedIndex3);
		} else {
		    depthAction.setSelectedIndex(-1);
		}
		// The surface entry is the stuff type plus 7. typeIndex keeps only the results 7–10 and
		// stores -1 otherwise.
		int selectedIndex4 = ((ShapeToolbarState)graphicObjectInfo).get3DStuffType()+7;
		surfaceAction.setSelectedIndex(selectedIndex4);
		this.setTypeIndex(selectedIndex4>=7&&selectedIndex4<=10?selectedIndex4:-1);
		
		int flightAngle = ((ShapeToolbarState)graphicObjectInfo).getLightDirection();
		lightAction.setSelectedIndex(flightAngle);
		this.setLightIndex(flightAngle);

		
		// Lightness type 0, 1 or 2 ticks bright, normal or dark, and lightnessIndex becomes 11, 12
		// or 13; any other type unticks all three and stores -1.
		int fintensityType = ((ShapeToolbarState)graphicObjectInfo).get3DLightnessType();
		brightItem.setSelected(fintensityType == 0);
		normalItem.setSelected(fintensityType == 1);
		darkItem.setSelected(fintensityType == 2);
		this.setLightnessFromType(fintensityType);

		int direction2 = ((ShapeToolbarState)graphicObjectInfo).get3DDirection();
		directionAction.setSelectedIndex(direction2);
		
		this.setDirectionIndex(direction2);
		// Perspective sets slopeIndex 14 and parallel sets 15; for type 20 neither item is ticked
		// and slopeIndex keeps the -1 set above.
		if (((ShapeToolbarState)graphicObjectInfo).isPerspective()) {
			perspectiveItem.setSelected(true);
			parallelItem.setSelected(false);
			this.setSlopeIndex(14);
		} else if (fthreeDType != 20){
			perspectiveItem.setSelected(false);
			parallelItem.setSelected(true);
			this.setSlopeIndex(15);
		} else {
			perspectiveItem.setSelected(false);
			parallelItem.setSelected(false);
		}
		// The tilt buttons are recomputed last, after enable state and menus, so their limits are
		// applied to the current offsets.
		updateSlopeButtons();
	}

	/**
	 * Resolves the side colour and picks its menu entry. In mode 2, with a scheme slot 0–11 and no
	 * explicit colour, the colour comes from the scheme source and is passed through the shape's
	 * own scheme when it has one.
	 */
	private void applySideColor(IToolbarInfo drawObjectInfo3) {
		int fside = ((ShapeToolbarState)drawObjectInfo3).get3DSchemeIndex();
		this.sideColor=((ShapeToolbarState)drawObjectInfo3).get3DSideColor();

		if(app.getAppMode() == 2 && (fside>=0 && fside<=11) && sideColor==null){
				ColorScheme colorScheme2 = ((ShapeToolbarState)drawObjectInfo3).get3DSideScheme();
				int[] selectionIndexes = ShapeUtil.getSelectionIndexes(app);
				sideColor = app.getColorSchemeSource().getSchemeColor(selectionIndexes, fside);
				if(colorScheme2 !=null){
					sideColor = colorScheme2.applyColor(sideColor, 0);
				}				
		}

		sideColorCombo.setProperty(9, sideColor);
		// A scheme slot maps to entries 43–54; for example, slot 3 selects entry 46. Without a
		// slot, the entry is looked up from the colour itself.
		sideColorIndex = (fside>=0&&fside<=11)?fside+43:ColorUtil2.indexOfColor(sideColor);
		
		// When the lookup fails, a colour that differs from defaultSideColor selects entry 41. A
		// missing colour, or one equal to the default, selects 55 in mode 2 and 40 otherwise.
		if (sideColorIndex == -1)
		{
			if(sideColor != null && (sideColor == null || !sideColor.equals(this.defaultSideColor))) {
				sideColorAction.setSelectedIndex(41);
				sideColorAction.setProperty(2, 41, true);
			}
			else
			{
				int _selectedIndex = app.getAppMode()==2?55:40;
				sideColorAction.setSelectedIndex(_selectedIndex);
				sideColorAction.setProperty(2, _selectedIndex, true);
			}
		} else {
			sideColorAction.setSelectedIndex(sideColorIndex);
			sideColorAction.setProperty(2, sideColorIndex, true);
		}
	}

	/**
	 * Exact depths 0, 36, 72, 144, 288 and 9600 become presets 1–6, the same table stateChanged
	 * uses; any other depth gives -1.
	 */
	private void setPresetFromDepth(float depth) {
		if (depth == 0.0f) {
			this.setPresetIndex(1);
		} else if (depth == 36.0f) {
			this.setPresetIndex(2);
		} else if (depth == 72.0f) {
			this.setPresetIndex(3);
		} else if (depth == 144.0f) {
			this.setPresetIndex(4);
		} else if (depth == 288.0f) {
			this.setPresetIndex(5);
		} else if (depth == 9600.0f) {
			this.setPresetIndex(6);
		} else {
			this.setPresetIndex(-1);
		}
	}

	/**
	 * Lightness types 0–2 become indexes 11–13, and anything else gives -1.
	 */
	private void setLightnessFromType(int type) {
		if (type == 0) {
			this.setLightnessIndex(11);
		} else if (type == 1) {
			this.setLightnessIndex(12);
		} else if (type == 2) {
			this.setLightnessIndex(13);
		} else {
			this.setLightnessIndex(-1);
		}
	}

	/**
	 * The ITaskPanel hooks getComponent, getMinHeight and checkInfo return null or 0 here; the
	 * panel is sized through resize and getPanelHeight instead.
	 */
	@Override
	public JComponent getComponent() {
	    return null;
	}

	@Override
	public int getMinHeight(int width) {
	    return 0;
	}

	/**
	 * Removal from the host is the only shown trigger for dispose.
	 */
	@Override
	public void willBeRemoved() {
		dispose();
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int message, Object info) {
	    return null;
	}

	/**
	 * Enter (key code 10, VK_ENTER) in the spinner's editor re-sets the spinner to its own value,
	 * which commits the typed text, and then refreshes the panel from the selection.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	    int key = e.getKeyCode();
	    Object source = e.getSource();
	    if(key == 10){                        
		if(source == depthSpinner.getEditor()){
		    depthSpinner.setValue(depthSpinner.getValue());
		    updateFromSelection();
		}
	    }
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	    
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	    
	}

	@Override
	public void focusGained(FocusEvent arg0) {
	    
	}

	/**
	 * Leaving the spinner's editor re-applies its value, but only when there is no pending input
	 * error and the UiState anchor mode is not 2.
	 */
	@Override
	public void focusLost(FocusEvent arg0) {
	    Object source = arg0.getSource();
	    int mode = UiState.getAnchorX();
	    if(mode != 2){
		if(source == depthSpinner.getEditor() && depthSpinner.getErrorType()==0){
		    depthSpinner.setValue(depthSpinner.getValue());
		}
	    }
	}

	/**
	 * Enables the side-colour combo only when the toolbar info allows 3D, the 3D type is not 3 and
	 * the surface type is not 0. With no app or toolbar info the combo's state is left unchanged.
	 */
	public void updateSideColorEnabled() {
		IAutoShapeManager autoShapeManager = app != null ? app.getSelectionState() : null;
		IToolbarInfo toolbarInfo = autoShapeManager!=null?autoShapeManager.objectInfo:null;
		if(toolbarInfo!=null){
			boolean threeD = toolbarInfo.canMake3D();
			sideColorCombo.setEnabled(threeD && toolbarInfo.get3DType()!=3 && toolbarInfo.get3DStuffType()!=0);
		}
	}
	
	/**
	 * Copies the first four preset names for the parallel effect group; presetNames must hold at
	 * least 20 entries for the three copies here.
	 */
	private String[] initParallelNames() {
		String[] stringss = PresetTables.presetNames;

		parallelNames = new String[4];
		System.arraycopy(stringss, 0, parallelNames, 0, parallelNames.length);

		return parallelNames;
	}

	/**
	 * Eight names starting at entry 4 go to the perspective group.
	 */
	private String[] initPerspectiveNames() {
		String[] stringss = PresetTables.presetNames;

		perspectiveNames = new String[8];
		System.arraycopy(stringss, 4, perspectiveNames, 0, perspectiveNames.length);

		return perspectiveNames;
	}

	/**
	 * Eight names starting at entry 12 go to the rotate group.
	 */
	private String[] initRotateNames() {
		String[] stringss = PresetTables.presetNames;

		rotateNames = new String[8];
		System.arraycopy(stringss, 12, rotateNames, 0, rotateNames.length);

		return rotateNames;
	}
}
