package app.animation.effect;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.ColorIcon;
import emo.ebeans.ColorPanel;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.data.PopupList;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.page.taskpane.CustomAnimationPane;
import emo.system.AppContext2;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import sheet.edit.CompoundEdit;
import app.shape.edit.ShapeSnapshot;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioUtil;
import app.view.layout.event.SlideEvent;
import app.graphics.style.CellStyle;
import app.format.presets.PatternFills;
import app.animation.effect.names.ActionCommands;
import app.res.ui.text.Strings;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.transition.AnimationUtils;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import app.doc.menu.AnimationUtil;
import app.sheet.edit5.TextLayouts;
import app.command2.AnimationEdit;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;

/**
 * <p>
 * 此类提供一个效果选项菜单</p>
 */
public class EffectOptionsMenu implements ActionListener, CellStyle, Strings {

	private AppContext2 application;
	private int panelMode;

	private int typeIndex;
	private ELabel titleLabel;
	private ELabel directionLabel;
	private EPanel fallbackPanel;
	private boolean isPathAnimation;
	private boolean stateEnabled;
	private SheetModel document;
	private int currentIndex; // 当前选择的动画的索引
	private int lastIndex; // 最后选择的动画的索引
	private AnimationItemList pageModel;
	private AnimationScheme slide; // 动画表
	private AnimationEffect selectedItem; // 当前选择的动画
	private CustomAnimationPane animationPane;
	// 首选大小
	public final static int PREFERRED_WIDTH = UIConstants.DPIAdjust(115);
	public final static int LARGE_WIDTH = UIConstants.DPIAdjust(140);
	public final static int PREFERRED_HEIGHT = UIConstants.DPIAdjust(40);
	private ISolidObject animationObject; // 动画路径
	// 动画类型
	private int animationType;
	// 动画ID
	private int effectIndex;

	// 动画状态标签
	private String[] stateLabels;
	// 助记符
	private char[] mnemonics;
	private boolean updating;
	private boolean isWholeAnimation;
	private AnimationEffect[] items;
	private ISolidObject[] pathObjects;
	private ISolidObject[] jalsaLioObjects;
	private int itemCount;
	private String effectName;
	private int itemIndex;

	private boolean changed;
	private Vector addedItems;
	private Vector touchedObjects;
	private boolean needsRefresh;
	private boolean skipRefresh;
	private float sizeScale;
	private EMenu menu;
	protected Color color;
	protected int colorIndex;
	protected ColorScheme colorScheme;
	protected Color[] colors;
	protected String[] optionNames;
	private boolean useJalsaLioPlaceholder;
	private boolean keepSelection;
	private boolean lineEditToggled;
	private boolean playOnApply = true;
	private boolean pendingReset;
	private int cycleCount;
	private String jalsaLioLabel;
	private Vector indexes;
	private boolean jalsaLioSelected;
	private int sourceIndex;
	boolean hidePlaceholder = false;
	// 进入动画的方向图标，按动画ID索引
	private final static int[][] DIRECTION_IDS = { { 6487, 6488 }, { 6479, 6481, 6485, 6483 }, new int[0],
			{ 6479, 6481, 6485, 6483, 6480, 6486, 6482, 6484 }, { 6510, 6511 }, { 6479, 6481, 6485, 6483 },
			{ 6480, 6482, 6486, 6484 }, { 6510, 6511 }, { 6491, 6492, 6493, 6494, 6495 }, { 6475, 6476, 6477, 6478 },
			{ 6487, 6488 }, { 6479, 6481, 6485, 6483 }, new int[0], new int[0], { 6510, 6511 }, { 6487, 6488 }, new int[0],
			new int[0], { 6510, 6511 }, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], { 6487, 6479, 6481, 6485, 6483 }, new int[0], { 6487, 6510, 6510, 6488, 6511, 6511 },
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], { 6487, 6488 }, new int[0], new int[0] };

	// 强调
	private final static int[][] STRESS_IDS = { { 6517, 6518, 6519, 6520, 6514, 6515, 6516 }, new int[0], new int[0],
			{ 6517, 6518, 6519, 6520 }, new int[0], new int[0], { 6521, 6522, 6523 }, { 6496, 6497, 6498, 6499 },
			{ 6502, 6503, 6504, 6505, 6500, 6501 }, new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0] };

	/*
	 * 退出动画方向值
	 */
	private final static int[][] EXIT_IDS = { { 6487, 6488 }, { 6479, 6481, 6485, 6483 },
			{ 6479, 6481, 6485, 6483, 6480, 6486, 6482, 6484 }, { 6510, 6511 }, { 6479, 6481, 6485, 6483 },
			{ 6480, 6482, 6486, 6484 }, { 6510, 6511 }, { 6491, 6492, 6493, 6494, 6495 }, { 6475, 6476, 6477, 6478 },
			{ 6487, 6488 }, { 6479, 6481, 6485, 6483 }, new int[0], new int[0], { 6510, 6511 }, { 6487, 6488 }, new int[0],
			new int[0], new int[0], { 6510, 6511 }, new int[0], new int[0], new int[0], new int[0],
			{ 6487, 6479, 6481, 6485, 6483 }, new int[0], new int[0], new int[0], new int[0], new int[0],
			{ 6487, 6510, 6510, 6488, 6511, 6511 }, new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
			new int[0], new int[0], new int[0], new int[0], new int[0], { 6487, 6488 }, new int[0], new int[0] };

	/*
	 * 动作路径方向值
	 */
	private final static int[] PATH_IDS = { 6506, 6507, 6508, 6509 };
	/*
	 * SmartArt动画方向值
	 */
	private final static int[] JALSALIO_IDS = { 6512, 6512, 6513 };
	/*
	 * SmartArt动画时序值
	 */
	private final static int[] TIMING_IDS = { 8641, 8642, 8643, 8644, 8645 };
	/*
	 * 空的动画效果的方向值
	 */
	private final static int[] NONE_IDS = { 6524 };
	/*
	 * 退出动画ID为2时使用的方向值
	 */
	private final static int[] EXIT_DIRECTION_IDS = { 6483, 6485, 6481, 6479, 6484, 6482, 6486, 6480 };
	/**
	 * 复合的可撤销编辑
	 */
	private CompoundEdit undoBatch;

	public EffectOptionsMenu(AppContext2 application, EMenu menu) {
		this.application = application;
		this.menu = menu;
	}

	/**
	 * 選項面板的主設置<br>
	 */
	public void setup(Frame parent, boolean isSelesects, SheetModel document, AnimationEffect[] items,
			AnimationEffect selectedItem, int[] ctrls, CustomAnimationPane animationPane, boolean isPathAnimation) {

		this.document = document;
		pageModel = document.getAnimationList();
		slide = pageModel.getScheme();
		this.items = items;
		itemCount = items.length;
		this.selectedItem = selectedItem;
		this.isPathAnimation = isPathAnimation;
		if (selectedItem != null) {
			animationType = selectedItem.getEffectType();
			effectIndex = selectedItem.getEffectId();
		}
		this.animationPane = animationPane;

		effectName = "效果选项";
		loadState();
		refreshState();

	}

	/**
	 * 按分组索引和组内索引选定动画并刷新选项 <br>
	 */
	public void updateSelection(SheetModel document, int recordIndex, int selectedIndex, int changeEnabled,
			Frame parent, boolean isSelects, String label, int panelMode, boolean isPathAnimation,
			boolean jalsaLioSelected, CustomAnimationPane animationPane) {

		setSelectedItem(document, -1, changeEnabled, parent, isSelects, label, panelMode, isPathAnimation,
				jalsaLioSelected, animationPane);

		selectedItem = pageModel.getEffect(selectedIndex, changeEnabled);
		animationType = selectedItem.getEffectType();
		effectIndex = selectedItem.getEffectId();

		this.jalsaLioSelected = jalsaLioSelected;
		sourceIndex = selectedIndex;

		isWholeAnimation = animationType == 1 && (effectIndex == 1 || effectIndex == 2) ? true : panelMode == 0;
		this.panelMode = isWholeAnimation ? 0 : panelMode;
		if (isPathAnimation) {
			animationObject = document.findChildById(selectedItem.getRepeatType()).getAnimationPath(
					selectedItem.getSourceId());
		}

		stateEnabled = effectIndex == 0 ? true : false;
		refreshState();
	}

	public void setSelectedItem(SheetModel document, int recordIndex, int selectedIndex, Frame parent,
			boolean isSelects, String label, int panelMode, boolean isPathAnimation, boolean jalsaLioSelected,
			CustomAnimationPane animationPane) {

		this.document = document;
		pageModel = document.getAnimationList();
		slide = pageModel.getScheme();

		if (recordIndex != -1) {
			selectedItem = slide.getEffect(selectedIndex);
			animationType = selectedItem.getEffectType();
			effectIndex = selectedItem.getEffectId();
			if (isPathAnimation) {
				animationObject = document.findChildById(slide.getObjectId(selectedIndex)).getAnimationPath(
						selectedItem.getSourceId());
			}
			if (animationType == 1 && (effectIndex == 1 || effectIndex == 2)) {
				isWholeAnimation = true;
			} else if (panelMode < 2) {
				ISolidObject solidObj = document.findChildById(slide.getObjectId(selectedIndex));
				isWholeAnimation = solidObj.getObjectType() != 7
						&& selectedItem.getTargetIndex() == -1 // 动画目标为非文本
						&& (selectedItem.getShapeTarget() == -1
						|| !TextFormatUtils.isCompositeTextChanged(document, selectedItem)
						&& solidObj.getObjectType() == 1);
			}
			this.panelMode = isWholeAnimation ? 0 : panelMode;

		}
		currentIndex = selectedIndex;
		this.isPathAnimation = isPathAnimation;
		this.animationPane = animationPane;
		stateEnabled = effectIndex == 0;
		this.jalsaLioSelected = jalsaLioSelected;
		lastIndex = selectedIndex;
		if (recordIndex != -1) {
			refreshState();
		}
	}

	public EffectOptionsMenu(SheetModel document, AnimationEffect[] items, AnimationEffect selectedItem,
			int[] effectList, CustomAnimationPane animationPane) {

		this.document = document;
		pageModel = document.getAnimationList();
		slide = pageModel.getScheme();
		this.items = items;
		itemCount = items.length;
		this.selectedItem = selectedItem;
		if (selectedItem != null) {
			animationType = selectedItem.getEffectType();
			effectIndex = selectedItem.getEffectId();
		}
		this.animationPane = animationPane;

		effectName = "效果选项";

	}

	/**
	 * 获取（必要时创建）自定义动画任务窗格 <br>
	 */
	public static CustomAnimationPane getAnimationPane(AppContext2 application) {
		ITaskPanel pane = application.getTaskPaneManager().getTaskPanel(516);
		if (pane == null) {
			pane = new CustomAnimationPane(application);
			pane.hasBeenAdded();
		}
		application.getActionManager().setState(787, application.getTaskPaneManager().getPanelIndex(516));
		return ((CustomAnimationPane) pane);
	}

	/**
	 * 颜色面板时配置参数<br>
	 */
	public void setColorOptions(Color[] background, String[] backgroundName, int effectSelectedIndex,
			ColorScheme colorScheme) {
		colors = background;
		optionNames = backgroundName;
		colorIndex = effectSelectedIndex;
		this.colorScheme = colorScheme;
	}

	/**
	 * 為顏色選項設置默認的顏色<br>
	 */
	public void setColorsFrom(ColorPalette palette, int[] themeColors) {
		setColorOptions(palette.getMappedColors(themeColors), PatternFills.backgroundEffectNames, colorIndex,
				this.colorScheme);
	}

	/**
	 * 核心加載狀態<br>
	 */
	private void loadState() {
		ISolidObject obj = null;
		if (selectedItem.getRepeatType() != -32768) {
			obj = document.findChildById(selectedItem.getRepeatType());
			if (pageModel.getText(obj) == null || obj.getObjectType() == 1 && //
					!TextFormatUtils.isCompositeTextChanged(document, selectedItem) || isUnsupportedObject(obj)) {
				panelMode = 0;
			} else {
				if (selectedItem.getShapeTarget() == -32768) {
					boolean flag = false;
					for (int i = 0; i < itemCount; i++) {
						if (items[i].getShapeTarget() != -1) {
							flag = false;
							break;
						}
						flag = true;
					}
					panelMode = flag ? 0 : 1;
				} else {
					panelMode = selectedItem.getShapeTarget() == -1 ? 0 : 1;
				}
			}
		} else if (animationType != 4) {
			boolean flag = false;
			for (int i = 0; i < itemCount; i++) {
				obj = document.findChildById(items[i].getRepeatType());
				String objStr = pageModel.getText(obj);
				if (objStr == null || objStr != null && objStr.equals("\r") && //
						obj.getObjectType() == 7//
						|| obj.getObjectType() == 1 //
						&& !TextFormatUtils.isCompositeTextChanged(document, items[i]) //
						|| isUnsupportedObject(obj) || obj.isJalsaLio()) {
					flag = true;
					break;
				}
			}
			panelMode = flag ? 0 : 1;
		}

		// 媒体动画特殊处理
		if (animationType == 4) {
			if (obj != null) {
				int objType = obj.getObjectType();
				if (objType == 5) {
					panelMode = 2;
				} else if (objType == 6) {
					panelMode = 3;
				} else if (objType == 12) {
					panelMode = 4;
				}
			} else {
				panelMode = 2;
			}
		}

		if (animationType == -32768 || effectIndex == -32768) {
		} else {
			effectName = AnimationUtils.getAnimationName(selectedItem);
			if (obj != null) {
				int objType = obj.getObjectType();
				if (objType == 5) {
					effectName = effectName.concat(" ").concat("声音");
				} else if (objType == 6) {
					effectName = effectName.concat(" ").concat("影片");
				} else if (objType == 12) {
					effectName = effectName.concat(" ").concat("CD 乐曲");
				}
			}
			stateEnabled = true;
		}

		if (animationType == 1 && (effectIndex == 1 || effectIndex == 2)) {
			isWholeAnimation = true;
		} else if (panelMode < 2) {
			isWholeAnimation = selectedItem.getTargetIndex() == -1 && selectedItem.getShapeTarget() == -1;
		} else if (panelMode >= 2) {
			stateEnabled = effectIndex == 0;
		}

		if (animationType == -32768 || animationType == 1 && effectIndex == -32768) {
			for (int i = 0; i < itemCount; i++) {
				if (items[i].getEffectType() == 1 && //
						(items[i].getEffectId() == 1 || items[i].getEffectId() == 2)) {
					isWholeAnimation = true;
					break;
				}
			}
		}

		if (animationType != -32768) {
			isPathAnimation = animationType == 3;
			if (isPathAnimation) {
				pathObjects = new ISolidObject[itemCount];
				for (int i = 0; i < itemCount; i++) {
					if (document.findChildById(items[i].getRepeatType()) != null) {
						pathObjects[i] = (document.findChildById(items[i]. //
								getRepeatType()).getAnimationPath(items[i].getSourceId()));
					}
				}
			}
		}

		boolean isSameType = true;
		int jalsaLioIndex = -1;
		if (itemCount > 1) {
			jalsaLioObjects = new ISolidObject[itemCount];
			for (int i = 0; i < itemCount; i++) {
				jalsaLioObjects[i] = document.findChildById(items[i].getRepeatType());
				if (isSameType) {
					isSameType = jalsaLioObjects[i].isJalsaLio();
				}
				if (jalsaLioObjects[i].isJalsaLio()) {
					jalsaLioIndex++;
				}
			}
		}

		if (isSameType && panelMode == 0 && jalsaLioObjects != null) {
			jalsaLioSelected = true;
			int typeKey = -1, pattern = -1, mighty = -1;
			for (ISolidObject object : jalsaLioObjects) {
				pattern = -1;
				JalsaLioShape shape = JalsaLioUtil.jalsaLioOf(object);
				if (shape != null) {
					pattern = shape.getJalsaLio_Type();
				} else {
					pattern = object.getJalsaLio_Type();
				}
				if (pattern != typeKey) {
					mighty += 1;
				}
				typeKey = pattern;
			}
			// 所有SmartArt类型相同时才设置类型
			if (mighty == 0) {
				animationPane.setJalsalioType(typeKey);
			} else {
				animationPane.setJalsalioType(-1);
			}
		} else if (jalsaLioIndex > -1) {
			panelMode = 0;
		} else {
			panelMode = isWholeAnimation ? 0 : panelMode;
		}
	}

	/**
	 * 是否為一個不支持的對象<br>
	 */
	private boolean isUnsupportedObject(ISolidObject obj) {
		if (obj.isPGFreeTable() //
				|| obj.getObjectType() == 0 //
				|| obj.getObjectType() == 6 //
				|| obj.getObjectType() == 5) {
			return true;
		}
		return false;
	}

	/**
	 * 刷新狀態並構建菜單
	 */
	private void refreshState() {
		if (animationType == -32768 || effectIndex == -32768) {

		} else {
			switch (animationType) {
			case 0:
				stateEnabled = CustomAnimationPane.enterState[effectIndex][0] != -1;
				break;
			case 1:
				stateEnabled = CustomAnimationPane.stressState[effectIndex][0] != -1;
				stateLabels = new String[] { "尺寸(Z):", ActionCommands.FILL_COLOR_LABELS[1],
						ActionCommands.LINE_COLOR_LABELS[1],
						ActionCommands.FONT_SIZE_LABELS[1],
						ActionCommands.FONT_LABELS[1],
						ActionCommands.FONT_COLOR_LABELS[1],
						ActionCommands.FONT_STYLE_LABELS[1],
						ActionCommands.AMOUNT_LABELS[1],
						ActionCommands.AMOUNT_LABELS[1],
						"",
						"",
						"",
						"",
						ActionCommands.COLOR_LABELS[1],
						ActionCommands.COLOR_LABELS[1],
						"", "", ActionCommands.COLOR_LABELS[1], "", "", "", ActionCommands.COLOR_LABELS[1],
						ActionCommands.COLOR_LABELS[1],
						ActionCommands.COLOR_LABELS[1], ActionCommands.COLOR_LABELS[1],
						"", ActionCommands.COLOR_LABELS[1], "", "", "", ActionCommands.COLOR_LABELS[1]

				};
				mnemonics = new char[] { 'Z', 'F', 'L', 'F', 'F', 'F', 'F', 'O', 'O', ' ', ' ', ' ', ' ', 'C', 'C', ' ',
						' ', 'C', ' ', ' ', ' ', 'C', 'C', 'C', 'C', ' ', 'C', ' ', ' ', ' ', 'C'

				};
				break;
			case 2:
				stateEnabled = CustomAnimationPane.exitState[effectIndex][0] != -1;
				break;
			default:
				break;
			}
		}
		buildPathMenu();
		if (panelMode == 1) {
			if ((selectedItem == null || selectedItem.getOrder2() == -1) && !hasAnimatedItem(items)) {
				createFallbackPanel();
			}
		} else if (jalsaLioSelected) {
			if ((selectedItem == null || selectedItem.getOrder2() == -1) && !hasAnimatedItem(items)) {
				buildJalsaLioMenu();
			}
		}
	}

	private void createFallbackPanel() {
		fallbackPanel = new EPanel();
		buildDirectionMenu();
	}

	private void buildDirectionMenu() {
		String[] directions = null;
		boolean isSmartOneLine = false;
		ISolidObject solidObjct = null;
		if (itemCount < 1) {
			solidObjct = document.findChildById(selectedItem.getRepeatType());
		} else {
			int order = selectedItem.getOrder2();
			if (order == -1) {
				if (selectedItem.getRepeatType() != -32768) {
					solidObjct = document.findChildById(selectedItem.getRepeatType());
				}
			} else if (order != -32768) {
				solidObjct = document.findChildById(order);
			}
		}
		boolean isSameType = true;
		if (itemCount > 1) {
			boolean isTitleType = false;
			if (itemCount > 1) {
				jalsaLioObjects = new ISolidObject[itemCount];
				for (int i = 0; i < itemCount; i++) {
					jalsaLioObjects[i] = document.findChildById(items[i].getRepeatType());
					if (isSameType) {
						isSameType = jalsaLioObjects[i].isJalsaLio();
					}
				}
			}

			for (int i = 0; i < itemCount; i++) {
				if (jalsaLioObjects[i] != null && ShapeUtil.isTitleType(jalsaLioObjects[i].getPlaceHolderType())) {
					isTitleType = true;
					break;
				}
			}
			if (isTitleType) {
				directions = new String[] { ActionCommands.groupTextOptions[0] };
				isSmartOneLine = true;
			} else {
				directions = ActionCommands.groupTextOptions;
			}
		} else if (solidObjct == null || solidObjct != null
				&& !(ShapeUtil.isTitleType(solidObjct.getPlaceHolderType()) ? true : ShapeUtil.isPictureLike(solidObjct.getPlaceHolderType()))) {
			directions = ActionCommands.groupTextOptions;
		} else {
			directions = new String[] { ActionCommands.groupTextOptions[0] };
			isSmartOneLine = true;
		}

		int maxCountInt = -1;
		if (isSmartOneLine) {
			if (selectedItem.getShapeTarget() != -32768) {
				maxCountInt = 0;
			}
			useJalsaLioPlaceholder = true;
			int[] imgIdArray = new int[] {
					// 单个文本或正文
					JALSALIO_IDS[0] };
			addMenuGroup(3, directions, OPTION_LABELS[3], maxCountInt, imgIdArray, keepSelection);

		} else {
			if (selectedItem.getShapeTarget() == -32768) {
				// 所有动画的作用级别一致时才选中
				for (int i = 0; i < itemCount; i++) {
					if (items[i].getShapeTarget() != -1) {
						if (i > 0 && maxCountInt != -1) {
							if (maxCountInt != items[i].getShapeTarget()) {
								maxCountInt = -1;
								break;
							}
						}
						maxCountInt = items[i].getShapeTarget();
					}
				}
			} else {
				maxCountInt = selectedItem.getShapeTarget();
			}
			useJalsaLioPlaceholder = false;
			int[] imgIdArray = new int[] { JALSALIO_IDS[0], JALSALIO_IDS[1], JALSALIO_IDS[2] };
			addMenuGroup(3, directions, OPTION_LABELS[3], maxCountInt, imgIdArray, keepSelection);
		}
	}

	private void buildJalsaLioMenu() {
		String[] s = getJalsaLioLabels();
		boolean isSmartOneLine = false;
		ISolidObject solidObjct = null;
		if (itemCount < 1) {
			solidObjct = document.findChildById(selectedItem.getRepeatType());
		} else {
			int order = selectedItem.getOrder2();
			if (order == -1) {
				if (selectedItem.getRepeatType() != -32768) {
					solidObjct = document.findChildById(selectedItem.getRepeatType());
				}
			} else if (order != -32768) {
				solidObjct = document.findChildById(order);
			}
		}

		if (itemCount > 1) {
			boolean isTitleType = false;
			if (itemCount > 1) {
				jalsaLioObjects = new ISolidObject[itemCount];
				for (int i = 0; i < itemCount; i++) {
					jalsaLioObjects[i] = document.findChildById(items[i].getRepeatType());
				}
			}

			for (int i = 0; i < itemCount; i++) {
				if (jalsaLioObjects[i] != null && ShapeUtil.isTitleType(jalsaLioObjects[i].getPlaceHolderType())) {
					isTitleType = true;
					break;
				}
			}
			if (isTitleType) {
				isSmartOneLine = true;
			}
		} else if (solidObjct != null && (ShapeUtil.isTitleType(solidObjct.getPlaceHolderType()) ? true : ShapeUtil.isPictureLike(solidObjct.getPlaceHolderType()))) {
			isSmartOneLine = true;

		}
		int curTimeType = selectedItem.getSequenceId();
		if (curTimeType != -32768) {
			if (curTimeType == -1) {
				if (animationType == 1 && //
						(effectIndex == 1 || effectIndex == 2
						|| effectIndex == 9
						|| effectIndex == 12
						|| effectIndex == 15
						|| effectIndex == 19
				)) {
					curTimeType = 1;
				} else {
					JalsaLioShape shape = JalsaLioUtil.jalsaLioOf(document.findChildById(selectedItem.getRepeatType()));
					if (shape != null) { // 包含smartart对象
						int direction = 0;
						boolean allAscending = true;
						int labelCount = 0;
						Vector pages = collectSiblings(selectedItem);
						labelCount = pages.size();
						for (int i = 0; i < labelCount; i++) {
							if (i == 0) {
								direction = ((AnimationEffect) pages.get(i)).getDirection();
							}
							int dir1 = 0;
							if (i > 0) {
								dir1 = ((AnimationEffect) pages.get(i)).getDirection();
							}
							if (allAscending) {
								allAscending = dir1 == 1;
							}
						}
						if (direction == 0 && allAscending) {
							curTimeType = 1;
						} else {
							curTimeType = 2;
						}
						if (labelCount == 1 && //
								selectedItem.getRepeatType() == shape.getObjectID()) {
							curTimeType = 0;
						}
					} else {
						curTimeType = 0;
					}
				}
			}
			jalsaLioLabel = ActionCommands.sequenceNames[curTimeType];
		} else {
			curTimeType = -1;
		}
		// 标签5、6在菜单中位于第3、4项
		if (curTimeType > 4) {
			curTimeType -= 2;
		}
		if (isSmartOneLine) {
			int[] imgIdArray = new int[] { TIMING_IDS[0] };
			useJalsaLioPlaceholder = true;
			addMenuGroup(3, s, OPTION_LABELS[3], curTimeType, imgIdArray, keepSelection);
		} else {
			useJalsaLioPlaceholder = false;
			addMenuGroup(3, s, OPTION_LABELS[3], curTimeType, TIMING_IDS, keepSelection);
		}
	}

	private String[] getJalsaLioLabels() {
		String[] labels = new String[] {
				ActionCommands.sequenceNames[0], ActionCommands.sequenceNames[1],
				ActionCommands.sequenceNames[2] };

		switch (animationPane.getJalsalioType()) {
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 15:
		case 23:
		case 24:
		case 26:
		case 30:
		case 40:
		case 46:
		case 86:
		case 116:
		case 117:
			labels = new String[] {
					ActionCommands.sequenceNames[0], ActionCommands.sequenceNames[1],
					ActionCommands.sequenceNames[2], ActionCommands.sequenceNames[3],
					ActionCommands.sequenceNames[4] };
			break;
		case 83:
		case 84:
		case 114:
			labels = new String[] {
					ActionCommands.sequenceNames[0], ActionCommands.sequenceNames[1],
					ActionCommands.sequenceNames[2], ActionCommands.sequenceNames[5],
					ActionCommands.sequenceNames[6] };
			break;
		default:
			break;
		}

		return labels;
	}

	private void buildPathMenu() {
		if (isPathAnimation) {
			String[] loops = ActionCommands.pathLockOptions;
			String rentry = "设置";
			int count = -1;
			boolean isSame = true;
			pathObjects = new ISolidObject[itemCount];
			if (itemCount > 1) {
				pathObjects = new ISolidObject[itemCount];
				for (int i = 0; i < itemCount; i++) {
					if (document.findChildById(items[i].getRepeatType()) != null) {
						pathObjects[i] = (document.findChildById(items[i].getRepeatType()).getAnimationPath(items[i].getSourceId()));
					}
				}
				hidePlaceholder = true;
				int length = pathObjects.length;
				for (int i = 1; i < length; i++) {
					if (pathObjects[i] != null && pathObjects[i - 1] != null //
							&& pathObjects[i].isPathLock() != pathObjects[i - 1].isPathLock()) {
						isSame = false;
						break;
					}
				}
				if (pathObjects[0] != null) {
					count = isSame ? (pathObjects[0].isPathLock() ? 0 : 1) : -1;
				} else {
					count = -1;
				}
			} else {
				if (animationObject == null) {
					return;
				}
				count = animationObject.isPathLock() ? 0 : 1;
			}

			addMenuGroup(4, loops, rentry, count,
					new int[] { PATH_IDS[0], PATH_IDS[1] }, keepSelection);

			loops = ActionCommands.PATH_EDIT_LABELS;
			rentry = OPTION_LABELS[4];
			addMenuGroup(5, loops, rentry,
					application.getActiveEditor().getView().isLineEdit() ? 0 : //
							-1, new int[] { PATH_IDS[2], PATH_IDS[3] }, keepSelection);
		} else {
			switch (panelMode) {
			case 0:
			case 1:
				if (stateEnabled) {
					titleLabel = new ELabel("设置");
					titleLabel.added(fallbackPanel, 0, 0);
					directionLabel = new ELabel("方向(R):");
					// 1.動畫是否設置
					if (!(animationType == -32768 || effectIndex == -32768)) {
						// 2.動畫類型
						switch (animationType) {
						case 0:
							if (CustomAnimationPane.enterState[effectIndex][0] != -1) {
								String rentry = directionLabel.getText().substring(0,
										directionLabel.getText().length() - 4);

								String[] loops = removeMnemonics(ActionCommands.entranceOptions[effectIndex]);
								int[] signArr = DIRECTION_IDS[effectIndex];
								addMenuGroup(0, loops, rentry, selectedItem.getLevel9() != -32768
										? selectedItem.getLevel9() : -1, signArr, keepSelection);
							}
							break;
						case 1:
							directionLabel.setText(stateLabels[effectIndex]);
							directionLabel.setDisplayedMnemonic(mnemonics[effectIndex]);
							switch (CustomAnimationPane.stressState[effectIndex][0]) {
							case 0:

								if (CustomAnimationPane.stressState[effectIndex][3] == -1) {
									if (effectIndex == 6) {
										String[] loops = ActionCommands.emphasisOptions[effectIndex];
										int[] signArr = STRESS_IDS[effectIndex];
										addMenuGroup(0, loops, OPTION_LABELS[0], -1, signArr, keepSelection);
									} else {
										String[] loops = ActionCommands.emphasisOptions[effectIndex];
										int count = selectedItem.getFillType() == -32768 ? -1 : //
												selectedItem.getFillType();
										int[]  signArr = STRESS_IDS[effectIndex];
										addMenuGroup(1, loops, OPTION_LABELS[1], count, signArr,  keepSelection);
									}
								} else {
									if (effectIndex == 0) {
										String[] loops = new String[] {
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[0][5]),
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[0][6]),
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[0][7]), };
										int count = selectedItem.getColorMode() == -32768 ? -1 //
												: selectedItem.getColorMode();
										int[] isSign = new int[] {
												STRESS_IDS[0][4], STRESS_IDS[0][5], STRESS_IDS[0][6] };
										addMenuGroup(0, loops, OPTION_LABELS[2], count, isSign, keepSelection);

										// 百分比
										loops = new String[] {
												"25%", "50%", "150%", "400%" };
										count = selectedItem.getFillType() == -32768 ? -1 : selectedItem.getFillType();
										isSign = new int[] {
												STRESS_IDS[0][0], STRESS_IDS[0][1], STRESS_IDS[0][2], STRESS_IDS[0][3] };
										addMenuGroup(1, loops, OPTION_LABELS[1], count, isSign, keepSelection);

									} else if (effectIndex == 8) {
										String[] loops = new String[] {
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][5]),
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][6]), };
										int count = selectedItem.getGroupId() == -32768 ? -1 //
												: selectedItem.getGroupId();
										int[] isSign = new int[] {
												STRESS_IDS[8][4], STRESS_IDS[8][5] };
										addMenuGroup(0, loops, OPTION_LABELS[2], count, isSign, keepSelection);

										// 角度
										loops = new String[] {
												"90°", "180°", "360°", "720°" };
										count = selectedItem.getFillType() == -32768 ? -1 : selectedItem.getFillType();
										isSign = new int[] {
												STRESS_IDS[8][0], STRESS_IDS[8][1], STRESS_IDS[8][2], STRESS_IDS[8][3] };
										addMenuGroup(1, loops, OPTION_LABELS[1], count, isSign, keepSelection);

									} else {
										String[] loops = new String[] {
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][5]),
												EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][6]), };
										int count = selectedItem.getFillType() == -32768 ? -1 //
												: selectedItem.getFillType();
										int[] isSign = new int[] {
												STRESS_IDS[8][4], STRESS_IDS[8][5] };
										addMenuGroup(0, loops, OPTION_LABELS[2], count, isSign, keepSelection);

										// 百分比
										loops = new String[] {
												"90%", "180%", "360%", "720%" };
										count = selectedItem.getGroupId() == -32768 ? -1 : selectedItem.getGroupId();
										isSign = new int[] { 6502, 6503, 6504, 6505 };
										addMenuGroup(1, loops, OPTION_LABELS[1], count, isSign, keepSelection);
									}
								}
								break;
							case 1:
								keepSelection = true;
								setColorsFrom(document.getPalette(), document.getColorMap());
								if (selectedItem != null) {
									colorIndex = selectedItem.getClipId();
									colorScheme = selectedItem.getFillPaint();
									color = colorIndex >= 0 ? (colorScheme == null ? colors[colorIndex] :
											colorScheme.applyColor(colors[colorIndex], 0)) :
												ColorUtil.getColor(selectedItem.getStrokeId());
								}
								ColorPanel.getColorPanel2020(menu, colors, document.getColorMap(), this, new //
										Object[] { color, colorIndex, colorScheme, null, Boolean.FALSE,
											Boolean.FALSE }, null, 0, -1);
								break;
							default:
								break;
							}
							break;
						case 2:
							if (CustomAnimationPane.exitState[effectIndex][0] != -1) {
								String rentry = directionLabel.getText().substring(0,
										directionLabel.getText().length() - 4);

								String[] loops = removeMnemonics(ActionCommands.exitOptions[effectIndex]);
								int count = selectedItem.getLevel9() == -32768 ? -1 : //
										selectedItem.getLevel9();
								int[] signArr = EXIT_IDS[effectIndex];
								if (effectIndex == 2) {
									signArr = EXIT_DIRECTION_IDS;
								}
								addMenuGroup(0, loops, rentry, count, signArr, keepSelection);
							}
							break;
						default:
							break;

						}
					}

				} else if (panelMode == 1) {
					if (!(selectedItem == null || selectedItem.getOrder2() == -1)
							|| hasAnimatedItem(items)) {
						showNoneMenu();
					}
				} else if (jalsaLioSelected) {
					if (!(selectedItem == null || selectedItem.getOrder2() == -1)
							|| hasAnimatedItem(items)) {
						showNoneMenu();
					}
				} else if (!jalsaLioSelected) {
					showNoneMenu();
				}
				break;
			case 2:
			case 3:
			case 4:
				showNoneMenu();
				break;
			default:
				break;
			}
		}
	}

	public static boolean hasAnimatedItem(AnimationEffect[] items) {
		if (items == null || items.length == 0) {
			return false;
		}

		int length = items.length;
		for (int i = 0; i < length; i++) {
			if (items[i] == null) {
				continue;
			}
			if (items[i].getOrder2() != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 加新的效果項到子菜單<br>
	 */
	private void addMenuGroup(int mode, String[] uiText, String titel, int count, int[] isSign, boolean keepSelection2) {
		int length = uiText.length;
		PopupList groupId = null;
		Object[] uiArr = new Object[length + 2];

		uiArr[1] = 0;

		boolean isMachlin = false;
		int width = 0;
		int heigth = 0;
		for (int i = 2; i < length + 2; i++) {
			if (count == i - 2) {
				isMachlin = true;
			}
			TextIconItem item = new TextIconItem(this.application, uiText[i - 2], //
					i - 2, mode, isSign[i - 2], isMachlin);
			width = width > item.getIconWidth() ? width : item.getIconWidth();
			heigth = heigth > item.getIconHeight() ? heigth : item.getIconHeight();
			uiArr[i] = new Object[] { item, "" };
			isMachlin = false;

			int iconWidth = EBeanUtilities.getTextWidth(uiText[i - 2], UIConstants.FONT, 0, 0) + //
					item.getIconWidth() + LayoutMetrics.HORIZONTAL_GAP;
			if (iconWidth > width) {
				width = iconWidth;
			}
			int iconHeight = EBeanUtilities.getFontHeight(UIConstants.FONT, 0) + LayoutMetrics.VERTICAL_GAP;
			if (iconHeight > heigth) {
				heigth = iconHeight;
			}

			// 特殊處理 方向 - 路徑
			if (mode == 5 && hidePlaceholder && i == 2) {
				item.setActive(false);
			}
		}

		EAction action = new EAction();
		if (mode == -1) {
			action.setEnabled(false);
			action.setSelectedIndex(-1);
		} else {
			action.setEnabled(true);
			action.setSelectedIndex(-1);
		}

		MenuDataBuilder menuData = MenuDataBuilder.newMenuData(-1, -1, 32768, //
				null, 0, 0, uiArr);

		menuData.modify(0, 30, '\u0001');
		menuData.modify(1, action, '\0');
		menuData.setPreferredSize2(//
				new Dimension(LARGE_WIDTH > width ? LARGE_WIDTH : width, //
						PREFERRED_HEIGHT > heigth ? PREFERRED_HEIGHT : heigth));

		MenuGroup group = new MenuGroup(titel, menuData, this);

		if (groupId == null) {
			groupId = new PopupList(menuData, 0);
		}
		groupId.add(group);
		menu.add(groupId);
	}

	private String[] removeMnemonics(String[] strings) {
		int length = strings.length;
		String[] newStrings = new String[length];
		for (int i = 0; i < length; i++) {
			newStrings[i] = EBeanUtilities.removeMnemonic(strings[i]);
		}
		return newStrings;
	}

	public void openIn(EffectOptionsMenu optionsMenu) {
		CustomAnimationPane taskPane = getAnimationPane(application);
		if (taskPane != null) {
			taskPane.openEffectPanel(optionsMenu);
		} else {
			optionsMenu.showNoneMenu();
		}
	}

	/**
	 * 把选中的效果项应用到动画
	 * @param effect 要修改的动画
	 * @param parama 选中的图标
	 */
	private void applyEffectOption(AnimationEffect effect, Object parama) {
		TextIconItem item = null;
		ColorIcon color = null;
		int name = -1;
		int iconSize = -1;

		if (parama instanceof TextIconItem) {
			item = (TextIconItem) parama;
			name = item.getLevel();
			iconSize = item.getIconSize();
		} else if (parama instanceof ColorIcon) {
			color = (ColorIcon) parama;
		}
		// 获取当前文档
		DocumentModel document = this.document.getDocument();

		if (iconSize == 3) {
			return;
		}

		if (animationType == -32768 || effectIndex == -32768) {
			if (animationType == -32768 || effectIndex != -32768) {
				return;
			} else if (animationType != 3 && animationType != 4) {
				return;
			}
		}

		switch (animationType) {
		case 0:
		case 2:
			if (menu != null) {
				int index = name;
				if (index != -1) {
					if (effect.getLevel9() != index) {
						AnimationEdit edit = new AnimationEdit(effect,//
								document);
						edit.recordInt(1, -1, effect.getLevel9(), //
								index);
						undoBatch.add(edit);
					}
					effect.setLevel3(index);
				}
			}
			break;
		case 1: {
			AnimationEdit edit = null;
			int fillType = -1, groupID = -1;
			switch (CustomAnimationPane.stressState[effectIndex][0]) {
			case 0:
				if (effectIndex == 0) {
					fillType = selectedItem.getFillType() == -32768 ? -1 //
							: selectedItem.getFillType();
					groupID = selectedItem.getColorMode() == -32768 ? -1 : //
							selectedItem.getColorMode();
					if (iconSize == 0) {
						groupID = name;
					} else if (iconSize == 1) {
						fillType = name;
					}
					float size = animationPane.getSize(fillType, effectIndex);
					if (fillType == 4) {
						size = sizeScale;
					}

					if (fillType >= 0 && groupID >= 0 && (fillType != effect.getFillType()//
							|| size != effect.getOpacityScale() //
							|| groupID != effect.getColorMode())) {
						edit = new AnimationEdit(effect, document);
						edit.recordInt(16117, 1, effect.getFillType(), fillType);
						edit.recordFloat(16118, 3, effect.getOpacityScale(), size);
						edit.recordInt(16119, 1, effect.getColorMode(), groupID);
						effect.setFillType(fillType == 4 ? -1 //
								: fillType);
						effect.setOpacityScale(size);
						effect.setColorMode(groupID);
					}
				} else if (effectIndex == 3 || effectIndex == 7) {
					fillType = name;
					float size = animationPane.getSize(fillType, effectIndex);
					if (effect.getFillType() != fillType

					|| effect.getOpacityScale() != size) {
						edit = new AnimationEdit(effect, document);
						edit.recordInt(16117, 1, effect.getFillType(), fillType);
						edit.recordFloat(16118, 3, effect.getOpacityScale(), size);
						effect.setFillType(fillType);
						effect.setOpacityScale(size);
					}
				} else if (effectIndex == 6) {
					boolean isBold = false, isItalic = false, unline = false;

					if (name == 0) {
						isBold = true;
						isItalic = false;
						unline = false;
					} else if (name == 1) {
						isBold = false;
						isItalic = true;
						unline = false;
					} else if (name == 2) {
						isBold = false;
						isItalic = false;
						unline = true;
					}
					animationPane.setBold(isBold);
					animationPane.setItalic(isItalic);
					animationPane.setUnline(unline);

					if (effect.getFlagsRaw() != animationPane.value) {
						edit = new AnimationEdit(effect, document);
						edit.recordInt(16122, 1, effect.getFlagsRaw(), //
								animationPane.value);
						effect.setFlagsRaw(animationPane.value);
					}
				} else if (effectIndex == 8) {
					groupID = selectedItem.getGroupId() == -32768 ? -1 : //
							selectedItem.getGroupId();
					fillType = selectedItem.getFillType() == -32768 ? -1 : //
							selectedItem.getFillType();
					if (iconSize == 0) {
						groupID = name;
					} else if (iconSize == 1) {
						fillType = name;
					}
					if (iconSize == 0 && name != -1 || iconSize == 1 && name != -1) {
						if (fillType != effect.getFillType()) {
							edit = new AnimationEdit(effect, document);
							edit.recordInt(16117, 1, effect.getFillType(), fillType);
						} else if (groupID != effect.getGroupId()) {
							edit = new AnimationEdit(effect, document);
							edit.recordInt(16125, 1, effect.getGroupId(), groupID);
						}
						effect.setFillType(fillType);
						effect.setOpacityScale(animationPane.getSize(fillType, effectIndex));
						effect.setGroupId(groupID);
					}
				}

				if (edit != null) {
					undoBatch.add(edit);
				}
				break;
			case 1:
				if (!(color == null || color.color == null)) {
					groupID = colorIndex;
					if (groupID == -1) {
						int rgb = color.color.getRGB();
						edit = new AnimationEdit(effect, document);
						edit.recordInt(16121, 1, effect.getStrokeId(), rgb);
						if (effect.getClipId() != -1) {
							edit.recordInt(16120, 1, effect.getClipId(), -1);
							edit.recordObject(32624, 1, effect.getFillPaint(), null);
						}
						undoBatch.add(edit);

						effect.setStrokeId(rgb);
					} else {
						edit = new AnimationEdit(effect, document);
						edit.recordInt(16120, 1, effect.getClipId(), groupID);
						edit.recordObject(32624, 1, effect.getFillPaint(), colorScheme);
						undoBatch.add(edit);
					}
					effect.setClipId(groupID);
					effect.setFillPaint(colorScheme);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 3:
			if (isPathAnimation) {
				if (iconSize == 4) {
					playOnApply = false;
					if (itemCount > 1) {
						if (name != -1) {
							AnimationEdit pathEdit = new AnimationEdit(null, //
									document);
							pathEdit.recordInt(1, -3, -1, -1);
							pathEdit.addPath(pathObjects[itemIndex]);
							undoBatch.add(pathEdit);
							pathObjects[itemIndex].setPathLock(name == 0);
						}
					} else {
						if (animationObject == null) {
							break;
						}
						boolean isLock = name == 0;
						if (isLock != animationObject.isPathLock()) {
							AnimationEdit pathEdit = new AnimationEdit(null, //
									document);
							pathEdit.recordInt(1, -3, -1, -1);
							pathEdit.addPath(animationObject);
							undoBatch.add(pathEdit);
							animationObject.setPathLock(isLock);
						}
					}
				}
				int index = name;
				if (index != -1) {
					if (iconSize != 5) {
						return;
					}
					if (index == 0) {
						// 切换路径的顶点编辑状态
						playOnApply = false;
						if (!item.isActive()) {
							return;
						}
						EditMediator pageEditor = document.getMediator();
						ISolidObject obj = document.getCurrentPage().findChildById(effect.getRepeatType()).getAnimationPath(
								effect.getSourceId());
						if (obj != null) {
							pageEditor.select(obj, true, false);
						}
						touchedObjects.add(obj);

						if (pageEditor != null && pageEditor.getSelectedObjects() != null
								&& pageEditor.getSelectedObjects()[0].getAnimationPathByPointer() == null) {
							lineEditToggled = !lineEditToggled;
							AppContext2 application = ((SlideEditorPanel) this.application.getMainControl()).getApp();
							boolean lineState = !(application.getActiveEditor().getView()).isLineEdit();
							if (lineState && application.getActionManager().isSelected(353)) {
								application.getCommands().perform(11, 353, 537, null, 0, 0);
							}
							application.getActiveEditor().getView().setLineEdit(lineState);
						}
						break;
					}
					if (index == 1) {
						// 反转路径方向
						EditMediator pageEditor = document.getMediator();
						ISolidObject obj = document.getCurrentPage().findChildById(effect.getRepeatType()).getAnimationPath( //
								effect.getSourceId());

						if (obj != null) {
							obj.setPathReverse(!obj.isPathReverse());
							pageEditor.synchronizeState(obj);
							((Component) (pageEditor.getView())).repaint();
							AnimationEdit edit = new AnimationEdit(effect, document);
							edit.recordInt(1, -2, -1, -1);
							edit.addPath(obj);
							undoBatch.add(edit);
							touchedObjects.add(obj);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void clearPlaceholder(ISolidObject obj) {

		DocumentModel document = this.document.getDocument();
		if (document.getCurrentPage().getEffectGroup() > 1) {
			int placeHolder = obj.getPlaceHolderType();
			if (ShapeUtil.isTitleType(placeHolder) || ShapeUtil.isFooterLike(placeHolder)
					|| placeHolder == 1 || placeHolder == 2
					|| placeHolder == 3 || placeHolder == 10) {
				document.getCurrentPage().selectEffect(1, -1);
			}
		}
	}

	/**
	 * 修改动画作用于文本的级别（整体、按段落、按级别）
	 */
	private void applyJalsaLioItems(AnimationEffect effect, Object parama, int itemIndex) {
		EditMediator pageEditor = this.document.getDocument().getMediator();

		int count = -1;
		int iconSize = -1;
		if (parama instanceof TextIconItem) {
			TextIconItem item = (TextIconItem) parama;
			count = item.getLevel();
			iconSize = item.getIconSize();
		} else if (parama instanceof ColorIcon) {
			if (!useJalsaLioPlaceholder) {
				count = selectedItem.getShapeTarget() != -32768 ? selectedItem.getShapeTarget() : -1;
			} else {
				count = selectedItem.getShapeTarget() != -32768 ? 1 : -1;
			}
			iconSize = 3;
		}

		if (iconSize != 3) {
			return;
		}

		DocumentModel document = this.document.getDocument();
		DoorData sheetData = this.document.getModel();

		int objectId = effect.getRepeatType();

		if (count != -1) {
			int lastCount = effect.getShapeTarget();
			ISolidObject object = this.document.findChildById(objectId);
			if (object == null) {
				return;
			}

			if (count != lastCount) {
				AnimationEdit edit = null;
				int i, k;
				AnimationScheme pageEffect = pageModel.getScheme();

				int[] objArr = null;
				if (pageEffect != null) {
					objArr = pageEffect.getObjectIds();
				}
				if (objArr == null) {
					return;
				}

				int length = objArr.length;
				int shapeCount = TextLayouts.getLineCount(object);
				int insertPos = 0, startPos = 0;
				AnimationScheme animationScheme = this.document.getAnimationList().getScheme();
				for (k = 0; k < animationScheme.getCount(); k++) {
					AnimationEffect animationEffect = animationScheme.getEffect(k);
					if (effect.getMediaId() == animationEffect.getMediaId()) {
						insertPos = k;
						startPos = k;
						break;
					}
				}
				// 原来作为一个对象
				if (lastCount == 0) {
					AnimationEdit resetEdit = new AnimationEdit(effect, document);
					resetEdit.recordInt(16142, 0, effect.getShapeTarget(), -1);
					resetEdit.recordInt(10, -1, effect.getTargetIndex(), -1);
					undoBatch.add(resetEdit);

					int groupFlag = effect.getMediaId();
					ISolidObject owner = null;
					ISolidObject template = null;
					if (effect.getEffectType() == 3) { // 路径动画
						owner = document.findObject(objectId);
						template = owner.getAnimationPath(effect.getSourceId());
					}
					int fullAdded = 0;
					if (count == 1) {
						int curEffectId = effect.getEffectType();
						int curEffectIndex = effect.getEffectId();
						AttrTable attrLib = object.getShareAttLib();
						int attrRow = object.getFillAttRow();
						AnimationEdit removeEdit;
						if (!animationPane.isOnlyWordsAnimation(curEffectId, curEffectIndex, true)) {
							removeEdit = new AnimationEdit(pageModel, document, 2);
							// 记录旧的路径
							if (template != null) {
								removeEdit.addPath(template);
								owner.removeAnimationPath(template);
							}
							removeEdit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
							pageEffect.remove(insertPos);
							insertPos--;
						} else {
							removeEdit = new AnimationEdit(pageModel, document, 2);
							removeEdit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
							if (template != null) {
								removeEdit.addPath(template);
								owner.removeAnimationPath(template);
							}
							pageEffect.remove(insertPos);
							insertPos--;
						}
						if (removeEdit != null) {
							removeEdit.recordAfter(pageEffect.getObjectIds(), pageEffect.getExtras());
							undoBatch.add(removeEdit);
						}
						if (edit == null) {
							edit = new AnimationEdit(pageModel, document, 1);
							edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
						}

						// 有填充或线条的图形先整体出现
						if ((CellAttributes3.isFillVisible(attrLib, attrRow, object.getFillAttLib())
								|| CellAttributes3.isFillVisible(attrLib, attrRow, object.getLineOtherLib()))
								&& object.getShapeType() != 20) {
							AnimationEffect fullAnimation = (AnimationEffect) effect.clone();
							fullAnimation.setShapeTarget(-1);
							fullAnimation.setTargetIndex(-1);
							fullAdded = 1;
							insertPos++;
							if (owner != null && template != null) {
								int effectId = effect.getEffectId();
								ISolidObject copy = (ISolidObject) template.clone(sheetData, sheetData,
										sheetData.size(), false);
								copy.setColumnNumber(-1);
								if (effectId >= 17 && effectId <= 47) {
									if (effectId != 64) {
										copy.setPathObjectInfo(1);
									}
								} else {
									copy.setPathObjectInfo(9);
								}
								owner.addAnimationPath(copy);
								fullAnimation.setSourceId(copy.getColumnNumber());
								pageEditor.alignToTextAnchor(owner, copy, fullAnimation);
								edit.addPath(copy);
								touchedObjects.add(copy);
								touchedObjects.add(owner);
							}
							pageEffect.insert(objectId, fullAnimation, insertPos);
							addedItems.add(fullAnimation);
						}

						// 每个段落一个动画
						for (int e = 0; e < shapeCount; e++) {
							String eString = TextLayouts.getLineText(object, e);
							if (eString != null && (eString.length() != 1 || !object.hasContent())) {
								insertPos++;
								AnimationEffect animationEffect = (AnimationEffect) effect.clone();
								animationEffect.setMediaId(groupFlag);
								animationEffect.setShapeTarget(1);
								animationEffect.setTargetIndex(e);
								animationEffect.setDocument(sheetData);
								animationEffect.setDirection(fullAdded == 0 && e == 0 || insertPos == startPos ? 0 : 1);
								if (owner != null && template != null) {
									int effectId = effect.getEffectId();
									ISolidObject copy = (ISolidObject) template.clone(sheetData, sheetData,
											sheetData.size(), false);
									copy.setColumnNumber(-1);
									if (effectId >= 17 && effectId <= 47) {
										if (effectId != 64) {
											copy.setPathObjectInfo(1);
										}
									} else {
										copy.setPathObjectInfo(9);
									}
									owner.addAnimationPath(copy);
									animationEffect.setSourceId(copy.getColumnNumber());
									pageEditor.alignToTextAnchor(owner, copy, animationEffect);
									edit.addPath(copy);
									touchedObjects.add(copy);
									touchedObjects.add(owner);
								}
								pageEffect.insert(objectId, animationEffect, insertPos);
								addedItems.add(animationEffect);
							}
						}
					} else if (count > 1) {
						int levelValue = count - 1;
						int[] shape = new int[shapeCount];
						for (k = 0; k < shapeCount; k++) {
							shape[k] = TextLayouts.getLineLevel(object, k);
						}

						int curEffectId = effect.getEffectType();
						int curEffectIndex = effect.getEffectId();
						AttrTable attrLib = object.getShareAttLib();
						int attrRow = object.getFillAttRow();
						AnimationEdit removeEdit;
						if (!animationPane.isOnlyWordsAnimation(curEffectId, curEffectIndex, true)) {
							removeEdit = new AnimationEdit(pageModel, document, 2);
							removeEdit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
							// 记录旧的路径
							if (template != null) {
								removeEdit.addPath(template);
								owner.removeAnimationPath(template);
							}
							pageEffect.remove(insertPos);
							insertPos--;
						} else {
							removeEdit = new AnimationEdit(pageModel, document, 2);
							removeEdit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
							if (template != null) {
								removeEdit.addPath(template);
								owner.removeAnimationPath(template);
							}
							pageEffect.remove(insertPos);
							insertPos--;
						}
						if (removeEdit != null) {
							removeEdit.recordAfter(pageEffect.getObjectIds(), pageEffect.getExtras());
							undoBatch.add(removeEdit);
						}
						if (edit == null) {
							edit = new AnimationEdit(pageModel, document, 1);
							edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
						}

						if ((CellAttributes3.isFillVisible(attrLib, attrRow, object.getFillAttLib())
								|| CellAttributes3.isFillVisible(attrLib, attrRow, object.getLineOtherLib()))
								&& object.getShapeType() != 20) {
							AnimationEffect fullAnimation = (AnimationEffect) effect.clone();
							fullAnimation.setShapeTarget(-1);
							fullAnimation.setTargetIndex(-1);
							insertPos++;
							if (owner != null && template != null) {
								int effectId = effect.getEffectId();
								ISolidObject copy = (ISolidObject) template.clone(sheetData, sheetData,
										sheetData.size(), false);
								copy.setColumnNumber(-1);
								if (effectId >= 17 && effectId <= 47) {
									if (effectId != 64) {
										copy.setPathObjectInfo(1);
									}
								} else {
									copy.setPathObjectInfo(9);
								}
								owner.addAnimationPath(copy);
								fullAnimation.setSourceId(copy.getColumnNumber());
								pageEditor.alignToTextAnchor(owner, copy, fullAnimation);
								edit.addPath(copy);
								touchedObjects.add(copy);
								touchedObjects.add(owner);
							}
							pageEffect.insert(objectId, fullAnimation, insertPos);
							addedItems.add(fullAnimation);
						}

						for (int e = 0; e < shapeCount; e++) {
							String eString = TextLayouts.getLineText(object, e);
							if (eString != null && (eString.length() != 1 || !object.hasContent())) {
								insertPos++;
								AnimationEffect animationEffect = (AnimationEffect) effect.clone();
								animationEffect.setMediaId(groupFlag);
								animationEffect.setShapeTarget(count);
								animationEffect.setTargetIndex(e);
								animationEffect.setDocument(sheetData);
								// 级别高于所选级别的段落与上一动画同时出现
								animationEffect.setDirection(shape[e] > levelValue ? 1 : 0);
								animationEffect.setAutoPlay(true);
								if (owner != null && template != null) {
									ISolidObject copy = (ISolidObject) template.clone(sheetData, sheetData,
											sheetData.size(), false);
									int effectId = effect.getEffectId();
									if (copy != null) {
										copy.setColumnNumber(-1);
										if (effectId >= 17 && effectId <= 47) {
											if (effectId != 64) {
												copy.setPathObjectInfo(1);
											}
										} else {
											copy.setPathObjectInfo(9);
										}
										owner.addAnimationPath(copy);
										animationEffect.setSourceId(copy.getColumnNumber());
										pageEditor.alignToTextAnchor(owner, copy, animationEffect);
										edit.addPath(copy);
										touchedObjects.add(copy);
										touchedObjects.add(owner);
									}
								}
								pageEffect.insert(objectId, animationEffect, insertPos);
								addedItems.add(animationEffect);
							}
						}
					}
				} else if (lastCount == 1) {
					if (count == 0) {
						pendingReset = true;
						int alterCount = 0;

						int curEffectId = effect.getEffectType();
						int curEffectIndex = effect.getEffectId();

						for (i = 0; i < length; i++) {
							if (objArr[i] == objectId) {
								AnimationEffect animationEffect = pageEffect.getEffect(i);
								if (animationEffect.getMediaId() == effect.getMediaId()) {
									if (animationEffect.getDirection() == 0) {
										alterCount = 0;
									}
									if (animationEffect.getEffectType() == curEffectId//
											&& (animationEffect.getEffectId() == curEffectIndex)) {
										int status = animationEffect.getShapeTarget();
										int index = animationEffect.getTargetIndex();
										if (status == 1 || index == -1 && status == -1) {
											if (edit == null) {
												edit = new AnimationEdit(pageModel, document, 2);
												edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
											}
											if (alterCount != 0) {
												if (animationEffect.getEffectType() == 3) {
													ISolidObject animationPath = object.getAnimationPath(animationEffect.getSourceId());
													edit.addPath(animationPath);
													object.removeAnimationPath(animationEffect.getSourceId());
													touchedObjects.add(object);
													touchedObjects.add(animationPath);
												}
												pageEffect.remove(i);
												i--;
												length--;
												objArr = pageEffect.getObjectIds();
											} else {
												// 第一个动画保留为整体动画
												AnimationEdit edit2 = new AnimationEdit(animationEffect, document);
												edit2.recordInt(16142, 0, animationEffect.getShapeTarget(), 0);
												edit2.recordInt(10, -1, animationEffect.getTargetIndex(), -1);
												undoBatch.add(edit2);
												alterCount = 1;
												animationEffect.setTargetIndex(-1);
												animationEffect.setShapeTarget(0);
												if (animationEffect.getEffectType() == 3) {
													ISolidObject animationPath = object.getAnimationPath(animationEffect.getSourceId());
													undoBatch.add(new ShapeSnapshot(pageEditor, //
															new ISolidObject[] { animationPath }));
													pageEditor.alignToTextAnchor(object, animationPath, animationEffect);
												}
												currentIndex = i;
												addedItems.add(animationEffect);
											}
										}
									} else if (alterCount != 0) {
										if (animationEffect.getEffectType() == 3) {
											ISolidObject animationPath = object.getAnimationPath(animationEffect.getSourceId());
											edit.addPath(animationPath);
											object.removeAnimationPath(animationEffect.getSourceId());
											touchedObjects.add(object);
											touchedObjects.add(animationPath);
										}
										pageEffect.remove(i);
										i--;
										length--;
										objArr = pageEffect.getObjectIds();
									}
								}
							}
						}

					} else if (count > 1) {
						int levelValue = count - 1;
						int[] shape = new int[shapeCount];
						for (k = 0; k < shapeCount; k++) {
							shape[k] = TextLayouts.getLineLevel(object, k);
						}
						for (i = 0; i < length; i++) {
							if (objArr[i] == objectId) {
								AnimationEffect animationEffect = pageEffect.getEffect(i);
								if (animationEffect.getMediaId() == effect.getMediaId()) {
									int index = animationEffect.getTargetIndex();
									int status = animationEffect.getShapeTarget();
									int direction = animationEffect.getDirection();

									if (status == 1) {
										AnimationEdit edit2 = new AnimationEdit(animationEffect, document);
										int oldCount = animationEffect.getShapeTarget();
										int newDirection = TextLayouts.getLineLevel(object, index) == 1 ? 0 : 1;
										animationEffect.setShapeTarget(count);
										animationEffect.setDirection(newDirection);
										edit2.recordInt(16142, 0, oldCount, count);
										edit2.recordInt(2, -1, direction, newDirection);
										undoBatch.add(edit2);
									} else if (animationEffect.getDirection() != 0 && animationEffect.getEffectType() == 2) {
										AnimationEdit edit2 = new AnimationEdit(animationEffect, document);
										edit2.recordInt(2, -1, 1, 0);
										animationEffect.setDirection(0);
										undoBatch.add(edit2);
									}
									addedItems.add(animationEffect);
								}
							}
						}
					}
				} else if (lastCount > 1) {
					if (count == 0) {
						pendingReset = true;
						int alterCount = 0;
						int curEffectId = effect.getEffectType();
						int curEffectIndex = effect.getEffectId();
						for (i = 0; i < length; i++) {

							if (objArr[i] == objectId) {
								AnimationEffect animationEffect = pageEffect.getEffect(i);
								if (animationEffect.getMediaId() == effect.getMediaId()) {
									if (animationEffect.getEffectType() == curEffectId
											&& (animationEffect.getEffectId() == curEffectIndex)) {
										int status = animationEffect.getShapeTarget();
										int index = animationEffect.getTargetIndex();
										if (status == lastCount || index == -1 && status == -1) {
											if (edit == null) {
												edit = new AnimationEdit(pageModel, document, 2);
												edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
											}
											if (alterCount != 0) {
												if (animationEffect.getEffectType() == 3) {
													ISolidObject animationPath = object.getAnimationPath(animationEffect.getSourceId());
													edit.addPath(animationPath);
													object.removeAnimationPath(animationEffect.getSourceId());
													touchedObjects.add(object);
													touchedObjects.add(animationPath);
												}
												pageEffect.remove(i);
												i--;
												length--;
												objArr = pageEffect.getObjectIds();
											} else {
												AnimationEdit edit2 = new AnimationEdit(animationEffect, document);
												edit2.recordInt(16142, 0, animationEffect.getShapeTarget(), 0);
												edit2.recordInt(10, -1, animationEffect.getTargetIndex(), -1);
												alterCount = 1;
												animationEffect.setTargetIndex(-1);
												animationEffect.setShapeTarget(0);
												if (animationEffect.getEffectType() == 3) {
													ISolidObject animationPath = object.getAnimationPath(animationEffect.getSourceId());
													undoBatch.add(new ShapeSnapshot(pageEditor, //
															new ISolidObject[] { animationPath }));
													pageEditor.alignToTextAnchor(object, animationPath, animationEffect);
												}
												undoBatch.add(edit2);
												currentIndex = i;
												addedItems.add(animationEffect);
											}
										}
									} else if (alterCount != 0) {
										if (animationEffect.getEffectType() == 3) {
											ISolidObject animationPath = object.getAnimationPath(animationEffect.getSourceId());
											edit.addPath(animationPath);
											object.removeAnimationPath(animationEffect.getSourceId());
											touchedObjects.add(object);
											touchedObjects.add(animationPath);
										}
										pageEffect.remove(i);
										i--;
										length--;
										objArr = pageEffect.getObjectIds();
									}
								}
							}
						}
					} else if (count == 1) {
						AnimationEffect transferTarget = null;
						int flag = -1;
						for (i = 0; i < length; i++) {
							boolean playTogether = false;
							AnimationEffect animationEffect = pageEffect.getEffect(i);
							if (animationEffect.getMediaId() == effect.getMediaId()) {
								addedItems.add(animationEffect);
								// 新的效果组从这里开始
								if (transferTarget == null || transferTarget != null
										&& (animationEffect.getEffectType() != transferTarget.getEffectType()
										|| animationEffect.getEffectId() != transferTarget.getEffectId()
										|| animationEffect.getMediaId() != flag)) {
									playTogether = true;
								}
								transferTarget = animationEffect;
								flag = animationEffect.getMediaId();
								int count2 = animationEffect.getShapeTarget();
								if (count2 == lastCount) {
									int dir = animationEffect.getDirection();
									animationEffect.setShapeTarget(count);
									animationEffect.setDirection(playTogether ? 0 : 1);
									animationEffect.setAutoPlay(false);
									animationEffect.setDelayTime(0.0F);
									AnimationEdit edit2 = new AnimationEdit(animationEffect, document);
									edit2.recordInt(16142, 0, count2, 1);
									edit2.recordInt(2, -1, dir, animationEffect.getDirection());
									undoBatch.add(edit2);
								}
							}
						}
					}
				}

				if (edit != null) {
					edit.recordAfter(pageEffect.getObjectIds(), pageEffect.getExtras());
					undoBatch.add(edit);
				}
				changed = true;
			}
		}
		if (count == -1 && itemCount > 1) {
			effect.getShapeTarget();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object parama = event.getSource();
		if (!(parama instanceof EMenuItem)) {
			return;
		}
		EMenuItem menuItem = (EMenuItem) parama;
		Icon icon = menuItem.getIcon();
		int iconType = 0;
		int id = menuItem.order;

		if (id >= 43 && id <= 52) {
			colorIndex = id - 43;
			colorScheme = null;
		} else if (id >= 1000 && id < 1060) {
			// 主题色的深浅变化
			int index = id - 1000;
			colorIndex = index % 12;
			int layer = index / 12;
			colorScheme = AttrStyleApplier.createScheme(colors[colorIndex], layer);
		} else if (id >= 64) {
			colorIndex = -1;
			colorScheme = null;
		}

		Object item = null;
		if (icon != null && icon instanceof TextIconItem) {
			item = icon;
		} else if (icon instanceof ColorIcon) {
			item = icon;
			iconType = 1;
		}

		changed = false;
		DocumentModel document = this.document.getDocument();
		EditMediator pageEditor = this.document.getDocument().getMediator();
		undoBatch = new CompoundEdit();
		addedItems = new Vector<>();
		touchedObjects = new Vector<>();

		if (pageEditor != null && items != null) {
			if (pendingReset) {
				pendingReset = false;
			}
		}

		if (itemCount > 1) {
			for (int i = 0; i < itemCount; i++) {
				itemIndex = i;
				// 处理效果选择
				applyEffectOption(items[i], item);
				if (!jalsaLioSelected) {
					panelMode = 1;
				}
			}
		} else {
			// 处理效果选择
			applyEffectOption(selectedItem, item);
		}

		if (panelMode == 0 && jalsaLioSelected) {
			if (itemCount > 1) {
				// 每个SmartArt图形只处理一次
				Vector shaerObjectIds = new Vector<>();
				for (int i = 0; i < itemCount; i++) {
					int id2 = JalsaLioUtil.jalsaLioOf(document.getCurrentPage().findChildById(items[i].getRepeatType())).getObjectID();
					if (!shaerObjectIds.contains(id2)) {
						clearPlaceholder2(items[i], item);
						shaerObjectIds.add(Integer.valueOf(id2));
					}
				}
			} else {
				clearPlaceholder2(selectedItem, item);
			}
		}

		if (panelMode == 1 && slide != null && iconType == 0) {
			if (itemCount > 1) {
				for (int i = 0; i < itemCount; i++) {
					applyJalsaLioItems(items[i], item, i);
				}
			} else {
				applyJalsaLioItems(selectedItem, item, 1);
			}
			needsRefresh = true;
		}

		if (updating) {
			return;
		}
		if (changed) {
			animationPane.itemSelectedAction(null);
		}

		animationPane.resetList(pageModel.getScheme().getCount());
		animationPane.setSelectedState();

		if (document.getMediator() != null && document.getMediator().getSelectedObjects() != null) {
			animationPane.updatePane();
		}

		undoBatch.end();

		if (addedItems.size() == 0) {
			if (items != null && items.length > 1) {
				for (int i = 0; i < items.length; i++) {
					addedItems.add(items[i]);
				}
			} else {
				addedItems.add(selectedItem);
			}
		}

		try {
			clearPlaceholder(this.document.findChildById(selectedItem.getRepeatType()));
		} catch (Exception e) {
		}

		if (animationPane.mayAutoPlay()) {
			int n = addedItems.size();
			SheetModel pageModel = document.getCurrentPage();
			if (n <= 0) {
				int[] selected = animationPane.getSelected();
				if (selected != null) {
					for (int i = 0; i < selected.length; i++) {
						addedItems.add(animationPane.getSelectedAnimation(selected[i]));
					}
					n = addedItems.size();
				}
			}

			if (n > 0) {
				int[] effects = new int[n];
				int[] extras = new int[n];
				for (int e = 0; e < n; e++) {
					AnimationEffect effect = (AnimationEffect) addedItems.get(e);
					effects[e] = effect.getRepeatType();
					extras[e] = effect.getExtra();
				}
				AnimationScheme ap = pageModel.getAnimationList().getScheme();
				if (ap != null) {
					// 临时只保留修改过的动画进行预览
					int[] arr1 = ap.getObjectIds();
					int[] arr2 = ap.getExtras();
					ap.setObjectIds(effects);
					ap.setExtras(extras);

					document.getSystemContext().getMediaManager().getPlayer().stopAll();
					if (playOnApply) {
						document.getSystemContext().getSlideShow().start(6);
					}

					ap.setObjectIds(arr1);
					ap.setExtras(arr2);
				}

			}
		}

		document.fireUndoableEditUpdate(undoBatch, "动画设置");

		ISolidObject[] objects = new ISolidObject[touchedObjects.size()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = (ISolidObject) touchedObjects.get(i);
		}

		undoBatch = null;
		document.setActionSink(new SlideEvent(document, 116));

		if (pageEditor.getSelectedObjects() != null && touchedObjects.size() == 0) {
			objects = pageEditor.getSelectedObjects();
		}

		pageEditor.setSelection(objects, true);
		if (pageEditor.getSelectedObjects() == null || pageEditor.getSelectedObjects().length == 0) {
			if (slide == null) {
				slide = this.document.getAnimationList().getScheme();
			}
			int[] indexs = new int[addedItems.size()];

			for (int i = 0; i < addedItems.size(); i++) {
				AnimationEffect selection = (AnimationEffect) addedItems.get(i);
				int itemIndex = -1, groupIndex = -1;
				int tmp0 = selection.getExtra();

				if (selection.getOrder2() != -1) {
					int[][] idList = this.document.getRowList();
					for (int k = 0; k < idList.length; k++) {
						for (int ll = 1; ll < idList[k].length; ll++) {
							if (idList[k][ll] == tmp0) {
								itemIndex = ll - 1;
								groupIndex = k;
								break;
							}
						}
						if (itemIndex != -1) {
							break;
						}
					}
				}
				if (selection.getOrder2() == -1) {
					for (int kk = 0; kk < slide.getCount(); kk++) {
						if (slide.getEffect(kk).getExtra() == tmp0) {
							indexs[i] = kk;
						}
					}

				} else if (this.document.getAnimationList().getEffect(groupIndex, itemIndex).getExtra() == tmp0) {
					// 分组中的动画：高位为分组序号
					indexs[i] = itemIndex + 65536 * (1 + groupIndex);
				}
			}
			if (animationPane != null) {
				animationPane.getList().setSelectedIndex(indexs, //
						false);
			} else {
				AnimationUtil.getCustomAnimationPane(document.getSystemContext()).getList().setSelectedIndex(indexs, //
						false);
			}
		}
		pageEditor.updateAnimations(this.document, addedItems, needsRefresh,
				skipRefresh);
		pageEditor.repaintObjects(touchedObjects);
	}

	/**
	 * 修改SmartArt动画的序列方式
	 */
	private void clearPlaceholder2(AnimationEffect effect, Object item) {
		cycleCount = 0;
		int iconSize = -1;
		String text = null;
		if (item instanceof TextIconItem) {
			TextIconItem icon = (TextIconItem) item;
			iconSize = icon.getIconSize();
			text = icon.getText();
		}
		if (iconSize != 3) {
			return;
		}

		String jalsaLioLabel;
		if (effect.getSequenceId() != -1) {
			jalsaLioLabel = ActionCommands.sequenceNames[effect.getSequenceId()];
		} else {
			jalsaLioLabel = ActionCommands.sequenceNames[0];
		}
		DocumentModel document = this.document.getDocument();
		EditMediator mediator = this.document.getDocument().getMediator();
		ISolidObject sa = JalsaLioUtil.jalsaLioOf(document.getCurrentPage().findChildById(effect.getRepeatType()));
		touchedObjects.add(sa);
		if (!text.equalsIgnoreCase(jalsaLioLabel)) {
			changed = true;
			AnimationScheme pageEffect = pageModel.getScheme();
			int length = pageEffect.getCount();

			// 如果修改成全部动画，将相同SmartArt图形动画做出和它一样的效果
			if (text.equalsIgnoreCase(ActionCommands.sequenceNames[0])) {
				AnimationEdit edit = new AnimationEdit(pageModel, document, 2);
				edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
				effect.getTriggerShapeId();
				Vector effects = new Vector<>();
				Vector keys = new Vector<>();
				Vector flags = new Vector<>();
				boolean effectChanged = true;
				int repeatIndex = 0;
				for (int i = 0; i < length; i++) {
					AnimationEffect ef = pageEffect.getEffect(i);
					JalsaLioShape sas = JalsaLioUtil.jalsaLioOf(document.getCurrentPage().findChildById(ef.getRepeatType()));
					if (sas != null && sas.equals(sa)) {
						if (!flags.contains(ef.getTriggerShapeId())) {
							flags.add(Integer.valueOf(ef.getTriggerShapeId()));
							effectChanged = true;
						}
						if (effectChanged) {
							keys.add(Integer.valueOf(repeatIndex + i));
							effects.add(ef);
							effectChanged = false;
							repeatIndex++;
						}
						if (ef.getEffectType() == 3) {
							edit.addPath(sa.getAnimationPath(ef.getSourceId()));
							sa.removeAnimationPath(ef.getSourceId());
						}
						pageEffect.remove(i);
						i--;
						length--;
					}
				}
				undoBatch.add(edit);
				edit = new AnimationEdit(pageModel, document, 1);
				edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
				for (int i = 0; i < effects.size(); i++) {
					AnimationEffect ef = (AnimationEffect) (((AnimationEffect) effects.get(i)).clone());
					ef.setSequenceId(0);
					ef.setTriggerShapeId(ef.getTriggerShapeId());
					ef.setRepeatType(sa.getObjectID());
					ef.setShapeTarget(0);
					ef.setTargetIndex(-1);
					ef.setDirection(0);
					ef.setTextLinked(false);
					if (ef.getEffectType() == 3) {
						ISolidObject obj = sa.getAnimationPath(ef.getSourceId());
						DoorData cs = obj.getCellObjectSheet();
						ISolidObject newObj = (ISolidObject) obj.clone(cs, cs, cs.size(), false);
						newObj.setColumnNumber(-1);
						sa.addAnimationPath(newObj);
						IBaseShape shape = newObj.getShapeByPointer();
						shape.setPath(mediator.toPathString(shape.getShape()));
						ef.setSourceId(newObj.getColumnNumber());
						edit.addPath(newObj);
						mediator.alignToTextAnchor(sa, newObj, ef);
					}
					pageEffect.insert(sa.getObjectID(), ef, (Integer) (keys.get(i)));
					addedItems.add(ef);
				}
				edit.recordAfter(pageEffect.getObjectIds(), pageEffect.getExtras());
				undoBatch.add(edit);
				return;
			}
			// 第一个二级文本动画与上一动画同时开始
			boolean effectChanged = true;
			if (jalsaLioLabel != null && (ActionCommands.sequenceNames[0].equalsIgnoreCase(jalsaLioLabel))) {
				ISolidObject solidObject = document.getCurrentPage().findChildById(effect.getRepeatType());
				Vector objVect;
				if (!text.equalsIgnoreCase(ActionCommands.sequenceNames[3])
						&& !text.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
					objVect = animationPane.getJalsalioAllObject(solidObject);
				} else {
					objVect = animationPane.getJalsalioLevelObject(solidObject);
				}
				int effectCount = pageEffect.getCount();
				Vector vector = new Vector<>();
				Vector animationVec = new Vector<>();
				for (int i = 0; i < effectCount; i++) {
					if (document.getCurrentPage().findChildById(pageEffect.getEffect(i).getRepeatType()).equals(solidObject)) {
						vector.add(Integer.valueOf(i));
						animationVec.add(pageEffect.getEffect(i));
					}
				}
				int size = vector.size();
				int count1 = 0;
				int temp = 0;
				ISolidObject targetPath = null;
				DoorData pathDoor = null;
				for (int i = 0; i < size; i++) {
					int pos = count1 + (((Integer) vector.get(i)).intValue() - temp);
					AnimationEdit move = new AnimationEdit(pageModel, document, 2);
					move.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
					AnimationEffect baseEffect = pageEffect.getEffect(pos);
					if (baseEffect.getEffectType() == 3) {
						ISolidObject src = sa.getAnimationPath(baseEffect.getSourceId());
						pathDoor = src.getCellObjectSheet();
						targetPath = (ISolidObject) src.clone(pathDoor, pathDoor, pathDoor.size(), false);
						move.addPath(targetPath);
						sa.removeAnimationPath(baseEffect.getSourceId());
					}
					pageEffect.remove(pos);
					move.recordAfter(pageEffect.getObjectIds(), pageEffect.getExtras());
					undoBatch.add(move);
					int objCount = objVect.size();
					int insertIndex = 0;

					try {
						Thread.sleep(10L);
					} catch (Exception e1) {
					}

					for (int j = 0; j < objCount; j++) {
						ISolidObject obj = (ISolidObject) objVect.get(j);
						AnimationEffect animationEffect = (AnimationEffect) (((AnimationEffect) animationVec.get(i)).clone());
						int oldLabelId = ((AnimationEffect) animationVec.get(i)).getTriggerShapeId();
						AnimationEdit edit = new AnimationEdit(pageModel, document, 1);
						edit.recordBefore(pageEffect.getObjectIds(), pageEffect.getExtras());
						if (text.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
							animationEffect.setSequenceId(1);
							animationEffect.setDirection((j == 0) ? 0 : 1);
						} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
							animationEffect.setSequenceId(2);
							animationEffect.setDirection(getJalsaLioSubIndex(JalsaLioUtil.getTextLevel(obj), j, false));
						} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
							animationEffect.setSequenceId(3);
							if (j == 0) {
								animationEffect.setDirection(0);
							} else {
								int smartType = JalsaLioUtil.getTextLevel(obj);
								if (effectChanged && smartType == 2) {
									animationEffect.setDirection(0);
									effectChanged = false;
								} else {
									animationEffect.setDirection(1);
								}
							}
						} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
							animationEffect.setSequenceId(4);
							animationEffect.setDirection(0);
						} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
							animationEffect.setSequenceId(5);
							animationEffect.setDirection((j != 0 && j != 1) ? 1 : 0);
						} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
							animationEffect.setSequenceId(6);
							animationEffect.setDirection(0);
						}
						//重新标识动画属于第几层
						animationEffect.setTriggerShapeId(oldLabelId);
						animationEffect.setShapeTarget(0);
						animationEffect.setTargetIndex(-1);
						insertIndex = pos + j;
						if (animationEffect.getEffectType() == 3) {
							targetPath = (ISolidObject) targetPath.clone(pathDoor, pathDoor, pathDoor.size(), false);
							targetPath.setColumnNumber(-1);
							sa.addAnimationPath(targetPath);
							IBaseShape shape = targetPath.getShapeByPointer();
							shape.setPath(mediator.toPathString(shape.getShape()));
							animationEffect.setSourceId(targetPath.getColumnNumber());
							edit.addPath(targetPath);
							mediator.alignToTextAnchor(sa, targetPath, animationEffect);
						}
						animationEffect.setRepeatType(obj.getObjectID());
						pageEffect.insert(obj.getObjectID(), animationEffect, insertIndex);
						edit.recordAfter(pageEffect.getObjectIds(), pageEffect.getExtras());
						undoBatch.add(edit);
						addedItems.add(animationEffect);
					}
					count1 = insertIndex;
					temp = (Integer) vector.get(i);
				}
				return;
			}
			Vector v = collectUniqueGroups(effect);
			for (int i = 0; i < v.size(); i++) {
				Vector smartAnis = collectSiblings((AnimationEffect) v.get(i));
				int count = smartAnis.size();
				// 重置选择的效果的labelIndex属性和direction属性
				for (int j = 0; j < count; j++) {
					AnimationEffect animationEffect = (AnimationEffect) smartAnis.get(j);
					ISolidObject obj = document.getCurrentPage().findChildById(animationEffect.getRepeatType());
					AnimationEdit edit = new AnimationEdit(animationEffect, document);
					if (text.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
						edit.recordInt(16574, 0, animationEffect.getSequenceId(), 1);
						edit.recordInt(2, -1, animationEffect.getDirection(), ((j == 0) ? 0 : 1));
						animationEffect.setSequenceId(1);
						animationEffect.setDirection((j == 0) ? 0 : 1);
					} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
						int smartType = JalsaLioUtil.getTextLevel(obj);
						edit.recordInt(16574, 0, animationEffect.getSequenceId(), 2);
						edit.recordInt(2, -1, animationEffect.getDirection(), getJalsaLioSubIndex(smartType, j, false));
						animationEffect.setSequenceId(2);
						animationEffect.setDirection(getJalsaLioSubIndex(smartType, j, false));
					} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
						edit.recordInt(16574, 0, animationEffect.getSequenceId(), 3);
						animationEffect.setSequenceId(3);
						if (j == 0) {
							edit.recordInt(2, -1, animationEffect.getDirection(), 0);
							animationEffect.setDirection(0);
						} else {
							int smartType = JalsaLioUtil.getTextLevel(obj);
							if (effectChanged && smartType == 2) {
								edit.recordInt(2, -1, animationEffect.getDirection(), 0);
								animationEffect.setDirection(0);
								effectChanged = false;
							} else {
								edit.recordInt(2, -1, animationEffect.getDirection(), 1);
								animationEffect.setDirection(1);
							}
						}
					} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
						edit.recordInt(16574, 0, animationEffect.getSequenceId(), 4);
						edit.recordInt(2, -1, animationEffect.getDirection(), 0);
						animationEffect.setSequenceId(4);
						animationEffect.setDirection(0);
					} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
						int isDir = (j != 0) && j != 1 ? 1 : 0;
						edit.recordInt(16574, 0, animationEffect.getSequenceId(), 5);
						edit.recordInt(2, -1, animationEffect.getDirection(), isDir);
						animationEffect.setSequenceId(5);
						animationEffect.setDirection(isDir);
					} else if (text.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
						edit.recordInt(16574, 0, animationEffect.getSequenceId(), 6);
						edit.recordInt(2, -1, animationEffect.getDirection(), 0);
						animationEffect.setSequenceId(6);
						animationEffect.setDirection(0);
					}
					undoBatch.add(edit);
					addedItems.add(animationEffect);
				}
			}
		}
	}

	/**
	 * 按SmartArt类型计算动画是否与上一动画同时开始（0：单击时，1：同时）
	 */
	private int getJalsaLioSubIndex(int shapeIndex, int index, boolean alternate) {
		int jalsalioType = animationPane.getJalsalioType();
		int jalsalio = 0;
		switch (jalsalioType) {
		case 3:
		case 18:
		case 19:
		case 20:
		case 21:
			if (index % 2 == 0) {
				jalsalio = 0;
			} else {
				jalsalio = 1;
			}
			break;
		case 10:
			if (shapeIndex == 1) {
				cycleCount = 0;
				jalsalio = 0;
			} else {
				cycleCount++;
				jalsalio = (cycleCount > 1) ? 1 : 0;
			}
			break;
		case 16:
		case 17:
		case 37:
			if (index == 0) {
				jalsalio = 0;
				break;
			}
			if (index > 0) {
				if (index % 2 == 0) {
					jalsalio = 1;
				} else {
					jalsalio = 0;
				}
			}
			break;
		case 29:
			if (alternate) {
				jalsalio = (index == 4 ? 1 : 0);
			} else {
				jalsalio = (index == 1 ? 1 : 0);
			}
			break;
		case 41:
			if (index != 0 && index != 2 && index != 5) {
				jalsalio = 1;
			} else {
				jalsalio = 0;
			}
			break;
		case 86:
			if (alternate) {
				jalsalio = (index == 9 ? 1 : 0);
			} else {
				jalsalio = (index == 1 ? 1 : 0);
			}
			break;
		default:
			break;
		}

		return jalsalio;
	}

	/***
	 * 收集同一动画组的效果
	 */
	private Vector collectSiblings(AnimationEffect selectedItem2) {
		Vector groups = new Vector<>();
		indexes = new Vector<>();
		AnimationEffect currentEffect = selectedItem2;
		if (slide == null) {
			currentEffect = pageModel.getEffect(sourceIndex, currentIndex);
		}
		int flag = currentEffect.getTriggerShapeId();

		if (slide != null) {
			int count = slide.getCount();
			for (int i = 0; i < count; i++) {
				AnimationEffect ef = slide.getEffect(i);

				if (ef.getTriggerShapeId() == flag) {
					groups.add(ef);
					indexes.add(Integer.valueOf(i));
				}
			}
			return groups;
		}
		int len = document.getRowList()[sourceIndex].length;
		for (int i = 0; i < len; i++) {
			AnimationEffect effect = pageModel.getEffect(sourceIndex, i);
			if (effect != null && effect.getTriggerShapeId() == flag) {
				groups.add(effect);
				indexes.add(Integer.valueOf(i));
			}
		}
		return groups;
	}

	/***
	 * 显示不可用的空菜单
	 */
	public void showNoneMenu() {
		addMenuGroup(-1, new String[] { OPTION_LABELS[5] }, null, -1,
				NONE_IDS, false);
	}

	/***
	 * 找出在同一SmartArt组里面的所有不同动画组的动画
	 */
	private Vector collectUniqueGroups(AnimationEffect selectedItem2) {
		Vector groups = new Vector<>();
		DocumentModel document = this.document.getDocument();
		AnimationEffect currentEffect = selectedItem2;
		if (slide == null) {
			currentEffect = pageModel.getEffect(sourceIndex, currentIndex);
		}

		JalsaLioShape shape = JalsaLioUtil.jalsaLioOf(document.getCurrentPage().findChildById(
				currentEffect.getRepeatType()));
		int currentFlag = 0;
		if (slide != null) {

			int count = slide.getCount();
			for (int i = 0; i < count; i++) {
				AnimationEffect ef = slide.getEffect(i);
				if (shape.equals(JalsaLioUtil.jalsaLioOf(document.getCurrentPage().findChildById(ef.getRepeatType())))
						&& ef.getTriggerShapeId() != currentFlag) {
					currentFlag = ef.getTriggerShapeId();
					groups.add(ef);
				}
			}
			return groups;
		}
		int len = this.document.getRowList()[sourceIndex].length;
		for (int i = 0; i < len; i++) {
			AnimationEffect effect = pageModel.getEffect(sourceIndex, i);
			if (effect != null
					&& shape.equals(JalsaLioUtil.jalsaLioOf(document.getCurrentPage().findChildById(effect.getRepeatType())))
					&& effect.getTriggerShapeId() != currentFlag) {
				currentFlag = effect.getTriggerShapeId();
				groups.add(effect);
			}
		}
		return groups;
	}
}
