package emo.page.taskpane;

import emo.ebeans.EButton;
import emo.ebeans.ColorPanel;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import animation.effect.AnimationEffect;
import core.presentation.model.event.AnimationModelListener;
import app.transition.AnimationUtils;
import core.common.gui.event.AnimationPaneListener;
import app.chart.style.PlaySettings;
import app.animation.effect.names.ActionCommands;
import base.ui.LayoutConstants2;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import app.chart.style2.NumberUtils2;
import app.sheet.edit5.TextLayouts;
import app.shape.edit.ArrowHelper;
import app.layout4.JalsaLioUtil;
import game.commonkit.ColorUtil2;
import java.awt.Dimension;
import static ui.LayoutMetrics.BUTTON_HEIGHT;
import static ui.LayoutMetrics.COMBO_HEIGHT;
import static ui.LayoutMetrics.H_GAP;
import static ui.LayoutMetrics.ROW_HEIGHT;
import static ui.LayoutMetrics.SMALL_GAP;
import static ui.LayoutMetrics.V_GAP;
import static ui.LayoutMetrics.FIELD_WIDTH;
import static ui.LayoutMetrics.LABEL_WIDTH;
import static ui.LayoutMetrics.MARGIN;
import emo.ebeans.EBeanUtilities;
import app.slide.view.RibbonController;
import app.slide.view.ShapeMouseHandler;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import app.command2.AnimationEdit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import game.commonkit.ObjectRenderUtil;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.system.ShapeContextMenu;
import app.doc.menu.AnimationUtil;
import app.transition.PageRenderer;
import app.color.chooser.ColorChooser;
import sheet.edit.CompoundEdit;
import java.awt.event.ActionEvent;
import app.slide.layout.PresentationSlide;
import emo.ebeans.UIConstants;
import java.math.BigDecimal;
import game.commonkit.ColorUtil;
import app.slide.model.PlaceholderTypes;
import app.slide.view.SelectionHelper;
import app.imagecache.SlideUtils;
import app.shape.draw.ShapeUtil;
import app.clipboard.SelectionEvent;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayout2;
import emo.doors.DoorsUtil;
import app.color.picker.ColorPickerItem;
import game.commonkit.Binder;
import emo.system.ActionManager;
import app.format.presets.PatternFills;
import sheet.edit.ActionList;
import game.commonkit.ColorTable;
import app.view.layout.event.SlideEvent;
import app.event.model.change.ShapeEditEvent;
import app.animation.effect.EffectOptionsMenu;
import app.show.text.ParagraphTexts;
import app.text.TextShapes;
import java.awt.event.FocusEvent;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Task-pane panel for a sheet's custom animations. It registers itself as listener on the document
 * model, the list, and its own buttons and combos, so one instance handles all of their events.
 *
 * “自定义动画”任务窗格的UI
 *
 * 自定义动画任务窗格
 *
 * The class <code>CustomAnimationPane</code> is the ContentPanel of
 * "自定义动画" TaskPane.
 *
 * Task pane for custom animations. It keeps the list selection, the attribute combo and the
 * document's animation schemes in step.
 *
 * 自定义动画任务窗格
 *
 * 动画窗格
 */
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, AnimationPaneListener, AnimationModelListener, ShapeChangeListener, MouseMotionListener, MouseListener {

    /**列表组件*/
    private ETPAnimationList list;
	private JScrollPane pane;
	private AnimationComponent animationComp;
    //用来指代自动播放
    //单击启动的图标
	private ImageIcon mouseIcon, timeIcon;
	private EButton addMenu, delButton;
	private EMenu enterMenu, stressMenu, exitMenu, pathMenu;
	private ELabel title, start;
    private ETPComboBox startCombo;                  // 开始选项下拉框
	private AnimationComboRenderer comboRenderer;
	private ELabel attribute;
    private ETPComboBox attributeCombo;              // 属性选项下拉框
	private ELabel speed;
    private ETPComboBox speedCombo;                  // 速度下拉框
	private ECheckBox autoCheck;
	private ETPButton play, show;
	private ELabel sort;
	private ETPButton upButton, downButton;
	private EPanel panel;
	private int minimumH;

	private boolean click, previous, previousStart;
	private Vector enter, stress, exit, path;
	private EMenuItem enterOtherItem, stressOtherItem, exitOtherItem, pathOtherItem;
	private EMenu customMenu;
	private EMenuItem lineItem,curveItem,freeItem,freecurveItem;

    /**幻灯片模型*/
    private DocumentModel model;
    private AnimationItemList animationList;// 动画对象列表
    private static int[] enterIconConst, stressIconConst, exitIconConst, pathIconConst, mediaIconConst;
    private ISolidObject[] solidObject;               // 选择中的对象
    /**存储项*/
    private Vector listVector;
    /**幻灯片动画方案*/
    private AnimationScheme item;
    private int number = 0;
    public static ImageIcon[][] menuIcon;
    /**动画选项下拉项的助记符*/
    public static char[][] mnemonic;
    /**进入动画选项属性的状态数据*/
    public static int[][] enterState;
    /**强调动画选项属性的状态数据*/
    public static int[][] stressState;
    /**退出动画选项属性的状态数据*/
    public static int[][] exitState;
    /**强调动画属性索引*/
    private static int[][] stressAttrIndex;

    /**强调动画中属性标题*/
    public String[] stressAttrTitle;
	private EMenuItem[] menuItem;
	private boolean[] select;
	// 子菜单
	private EMenuItem[] stressMenuItem;
	private boolean[] stressSelect;

    /*动画动画的类型*/
    private int animationType = -1;
    /*动画动画的序号*/
    private int effectIndex = -1;
	// 点击时，选中索引值
	public int isSelected;
    private boolean isAttributeEnable;               // 属性下拉框可用状态
    private boolean isSpeedEnable;                   // 速度下拉框可用状态
    private int speedCount;                          // 速度列表中的个数

    public SlideEditorPanel view;                        // 主视图
    /*选择的动画选项的一组对象*/
    private int[] selectState;

    private EMenuItem pathU, pathL, pathE, pathR;
    private boolean isLock, isEdit;
    private int[][] springList;
    /**字体名*/
    public String[] fontNames;
    private ColorPanel colorPanel;
    private EMenuItem moreMenu;

    private ColorCellRenderer colorCombo;             // 颜色选择器
	private Color[] colors; // 动画边框颜色组
	private int colorIndex = -1; // 默认选择的颜色
	private boolean isColorShow; // 右击时弹出颜色弹框标志
	private Color color; // 动画color
    private boolean fontStyle[] = new boolean[3];
    private EMenuItem fontMenu[] = new EMenuItem[3];

    public int value;                                 // 文字动画样式
    private EditMediator mediator;                    // 中介者
    public boolean isObjectEdit;
    private boolean notEditPath; //是否不可编辑路径
    public int speedDisable, speedState;
    private ArrayList triggerTipList, tipList;
    private AppContext2 mainControl;
    private int jalsalioType;
    private boolean isNextChange;
    private float emphCustomScaleSize;                // 强调之-其他效果 透明度
    private OptionDialog optionDlg;
    public static boolean addPath = false;
    private static boolean isUpdateAni = false;       //动画,更新
    private int count = 0;
    private SlideLayout mm;
    private AnimationItemList mmList;
    private AnimationScheme mmItem;
    private int mmCount = 0;
    private GridKey sm;
    private AnimationItemList smList;
    private AnimationScheme smItem;
    private int smCount = 0;
    private boolean isIgnoreMasterAnimation, isIgnoreSlideMasterAnimation;
    private Vector mmInfo, smInfo;
    private Vector aniPath;                           //修改线条动画路径之前的路径
    private int aType;
    private AnimationItemList alist;
    private int row;
    private int[] selected;
    private ISolidObject[] objs;
    private Vector paths;
    private boolean reviewing;
    private ISolidObject[] curObjs;
    private Hashtable groupIndexs;
    boolean isMouseDragged = false;
    private boolean startPressOnArrow;
    private int selectIndex;
    private int oldGroup;
    private AnimationSubDialog SonDialog;
    private boolean isDilogShow;

	/**
	 * Builds every control before it looks at the active view. With no view open, the controls
	 * stay in place but disabled, and the list is cleared.
	 */
	public CustomAnimationPane(AppContext2 mainControl) {
		// A null layout manager means child bounds must be set by hand. Nothing here places them,
		// so the components are only added.
		super(null);
		this.mainControl = mainControl;
		this.view = (SlideEditorPanel) mainControl.getActiveView();

		// The attribute data, icons and menu items are set up before any control is built. The
		// start combo renderer reads mouseIcon and timeIcon, which must already be loaded when it
		// is constructed.
		initAttrData();
		initIcon();
		initMenuItem();

		listVector = new Vector();
		triggerTipList = new ArrayList();
		tipList = new ArrayList();

		addMenu = new EButton("添加效果", null);
		add(addMenu);
		addMenu.addActionListener(this);

		delButton = new EButton("删除", null);
		add(delButton);
		delButton.addActionListener(this);

		// 控件
		title = new ELabel("修改:");
		add(title);

		start = new ELabel("开始:");
		add(start);
		startCombo = new ETPComboBox(ActionCommands.startOptions);
		add(startCombo);
		// The renderer takes the combo width at construction time, so later resizing of startCombo
		// is not passed on to it.
		comboRenderer = new AnimationComboRenderer(startCombo.getWidth(), LayoutConstants2.DEFAULT_FONT, mouseIcon, timeIcon);
		startCombo.setRenderer(comboRenderer);
		startCombo.setActionListener(this);

		attribute = new ELabel("属性:");
		add(attribute);
		attribute.setEnabled(false);
		attributeCombo = new ETPComboBox(null);
		attributeCombo.setPopup(true);
		attributeCombo.setActionListener(this);
		attributeCombo.addFocusListener(this);
		add(attributeCombo);

		speed = new ELabel("速度:");
		add(speed);
		speedCombo = new ETPComboBox(ActionCommands.speedOptions);
		add(speedCombo);
		speedCombo.addActionListener(this);

		autoCheck = new ECheckBox("自动预览", PlaySettings.isAutoPreview(), (char) 0);
		autoCheck.addActionListener(this);
		add(autoCheck);

		play = new ETPButton("播放", null, ImageLoader.getIcon(1584));
		add(play);
		play.addActionListener(this);

		show = new ETPButton("放映幻灯片", "从当前幻灯片开始放映(Shift + F5)", ImageLoader.getIcon(2513));
		add(show);
		show.addActionListener(this);

		panel = new EPanel();
		panel.setLayout(new FlowLayout());
		upButton = new ETPButton(null, null, ImageLoader.getIcon(1713));
		panel.add(upButton);
		upButton.addActionListener(this);
		sort = new ELabel("重新排序");
		panel.add(sort);
		downButton = new ETPButton(null, null, ImageLoader.getIcon(1716));
		panel.add(downButton);
		downButton.addActionListener(this);
		add(panel);

		// The list shows the given hint text while it has no animation items.
		list = new ETPAnimationList(this, "选中幻灯片的某个元素，然后单击“添加效果”添加动画。", LayoutConstants2.DEFAULT_FONT, 0);
		list.addActionListener(this);
		list.addMouseMotionListener(this);

		list.addMouseListener(this);

		list.addKeyListener(this);

		pane = list.getScrollPane();
		add(pane);

		// With a view present, the pane subscribes to animation, state and shape changes on its
		// model. Each registration must be matched by a removal wherever the pane is disposed.
		if (view != null) { // 文档不为空
			model = view.getDocument();
			model.addAnimationPaneListener(this);
			model.addStateChangeListener(this);
			model.addShapeListener(this);

			mediator = model.getMediator();

			solidObject = mediator.getSelectedObjects();
			// This local count shadows the field count and stays 0 when there is no current sheet,
			// which leads to an empty group below.
			int count = 0;
			SheetModel sheet = model.getCurrentPage();

			if (sheet != null) {
				animationList = sheet.getAnimationList();
				item = animationList.getScheme();
				count = item.getCount();
			}

			// 将动画列表添加到窗格中
			if (count == 0) {
				// 没有动画项
				list.addGroup(null, 0, null, null);
			}
			else if (model.getViewMode() != 3) {
				// 有动画项
				initAnimationList(count);
				int size = listVector.size();
				Object[] objs = new Object[size];
				for (int i = 0; i < size; i++) {
					objs[i] = listVector.get(i);
				}

				int triggerTipCount = tipList.size();
				Object[] triggerTipObj = new Object[triggerTipCount];
				for (int i = 0; i < triggerTipCount; i++) {
					triggerTipObj[i] = tipList.get(i);
				}

				// Tips are passed only when there is exactly one tip per list entry. Otherwise
				// null is passed, so a mismatch between listVector and tipList drops all tips
				// rather than misaligning them.
				list.addGroup(null, size, objs, (size == triggerTipCount) ? triggerTipObj : null);
			}
			else {
				// With view mode 3 the list stays empty even if the sheet has animations.
				list.addGroup(null, 0, null, null);
			}

			// 设置完毕后默认状态
			setSelectedState();
			// The play button state follows the local count, which may be nonzero even when the
			// list was left empty in view mode 3.
			setPlayButtonState(count);
			if (model.getMediator().getView() != null) {
				((Component) model.getMediator().getView()).repaint(); // 重绘编辑视图
			}
		}
		else { // 文档为空
			addMenu.setEnabled(false);
			setPaneState(false);
			clearList();
			list.setEnabled(false);
			play.setEnabled(false);
			autoCheck.setEnabled(false);
			show.setEnabled(false);
		}
	}

	public int getMmCount(){
	    return this.mmCount;
	}

	public int getSmCount(){
	    return this.smCount;
	}

	/**
	 * Reloads this sheet's animation scheme, plus the master animations it inherits. Sheet type 0
	 * has no inherited entries. Types 1 and 6 inherit from their slide master. Type 4 inherits
	 * from its master and, in turn, that master's slide master. Other sheet types leave count,
	 * mmCount and smCount at 0 after the reset.
	 */
	private void setAnimationInfo(){
	    SheetModel sheet = model.getCurrentPage();
	    if(sheet == null){
	        return;
	    }
	    // Reset first, so that an early return for ignored master animations leaves no stale
	    // master data or counts from a previous sheet.
	    cleanAnimationInfo();
	    this.isIgnoreMasterAnimation = sheet.isIgnoreMasterAnimation();
	    if(sheet.getKind() == 0){
	        animationList = sheet.getAnimationList();
	        item = animationList.getScheme();
	        this.count = item.getCount();
	    } else if(sheet.getKind() == 1 || sheet.getKind() == 6){
	        animationList = sheet.getAnimationList();
	        item = animationList.getScheme();
	        this.count = item.getCount();
	        // When the sheet ignores master animations, smInfo stays null and smCount stays 0.
	        if(this.isIgnoreMasterAnimation){
	            return;
	        }
	        this.sm = ((SlideLayout) sheet).getMaster();
	        this.smList = this.sm.getAnimationList();
	        this.smItem = this.smList.getScheme();
	        this.smInfo = new Vector();
	        int scount = this.smItem.getCount();
	        for (int i = 0; i < scount; i++) {
                AnimationEffect anim = this.smItem.getEffect(i);
                if(anim == null){
	                continue;
	            }
                AnimationEffect preAnim = i > 0 ? this.smItem.getEffect(i - 1) : null;
                // An effect is kept only if its target object on the master is a master holder. It
                // must also start a new run: the first effect, or one whose getFlag16578 value
                // differs from the previous effect. For flag values A, A, B, only the first A and
                // the B can be kept. A null previous effect counts as a new run only at index 0;
                // after a null entry, preAnim is null, so the next effect also starts a run.
                if(this.sm.findChildById(anim.getRepeatType()).isMasterHolder() && (preAnim == null || anim.getMediaId() != preAnim.getMediaId())){
                    // The effect must also pass the compatibility check against the current sheet
                    // before it is listed.
                    if(AnimationUtils.isAnimationCompatible(anim, this.sm, sheet, false)){
                        this.smInfo.add(anim);
                    }
                }
            }
	        this.smCount = this.smInfo.size();
	    } else if(sheet.getKind() == 4){
	        animationList = sheet.getAnimationList();
	        item = animationList.getScheme();
	        this.count = item.getCount();
	        if(this.isIgnoreMasterAnimation){
                return;
            }
	        // For type 4 the master is cast to SlideLayout, so its own animation list and slide
	        // master can be read.
	        this.mm = (SlideLayout)(sheet.getMaster());
            // The master's own ignore flag decides whether the slide master's animations are
            // gathered as a second level. mmInfo is filled either way.
            this.isIgnoreSlideMasterAnimation = this.mm.isIgnoreMasterAnimation();
	        this.mmList = this.mm.getAnimationList();
	        this.mmItem = mmList.getScheme();
	        this.mmInfo = new Vector();
	        int mcount = this.mmItem.getCount();
	        for(int i = 0; i < mcount; i++){
	            AnimationEffect anim = this.mmItem.getEffect(i);
                if(anim == null){
                    continue;
                }
                AnimationEffect preAnim = i > 0 ? this.mmItem.getEffect(i - 1) : null;
                // Same run and holder filter as for the slide master, applied to the master's
                // effects.
                if(this.mm.findChildById(anim.getRepeatType()).isMasterHolder() && (preAnim == null || anim.getMediaId() != preAnim.getMediaId())){
                    if(AnimationUtils.isAnimationCompatible(anim, this.mm, sheet, false)){
                        this.mmInfo.add(anim);
                    }
                }
	        }
	        this.mmCount = this.mmInfo.size();
            // When the master ignores its slide master, sm, smInfo and smCount keep the values
            // from cleanAnimationInfo.
            if(!this.isIgnoreSlideMasterAnimation){
                this.sm = this.mm.getMaster();
                this.smList = this.sm.getAnimationList();
                this.smItem = this.smList.getScheme();
                this.smInfo = new Vector();
                int scount = this.smItem.getCount();
                for (int i = 0; i < scount; i++) {
                    AnimationEffect anim = this.smItem.getEffect(i);
                    if(anim == null){
                        continue;
                    }
                    AnimationEffect preAnim = i > 0 ? this.smItem.getEffect(i - 1) : null;
                    if(this.sm.findChildById(anim.getRepeatType()).isMasterHolder() && (preAnim == null || anim.getMediaId() != preAnim.getMediaId())){
                        if(AnimationUtils.isAnimationCompatible(anim, this.sm, sheet, false)){
                            this.smInfo.add(anim);
                        }
                    }
                }
                this.smCount = this.smInfo.size();
            }
	    }
	}

	/**
	 * Clears the master and slide-master references and all three counts. The flags
	 * isIgnoreMasterAnimation and isIgnoreSlideMasterAnimation are not reset here.
	 */
	private void cleanAnimationInfo(){
	    this.count = 0;
	    this.mm = null;
	    this.mmList = null;
	    this.mmItem = null;
	    this.mmCount = 0;
	    this.mmInfo = null;
	    this.sm = null;
	    this.smList = null;
	    this.smItem = null;
	    this.smCount = 0;
	    this.smInfo = null;
	}


    /**
     * 对动画选项属性的初始化
     */
    private void initAttrData(){
        // Holds the two indices of the chosen animation option; starts zeroed.
        selectState = new int[2];
        fontNames = NumberUtils2.getFontNames();
        // One mnemonic row per option drop-down; row lengths match that drop-down's entry count,
        // and a letter may repeat within a row.
        mnemonic = new char[][]{
                {'H', 'V'},
                {'B', 'L', 'R', 'T'},
                {'B', 'L', 'R', 'T', 'E', 'I', 'O', 'P'},
                {'I', 'O'},
                {'L', 'E', 'R', 'I'},
                {'1', '2', '3', '4', '8'},
                {'H', 'O', 'V', 'E'},
                {'A', 'D'},
                {'A', 'B', 'L', 'R', 'T'},
                {'I', 'C', 'I', 'O', 'B', 'U'},
                {'U', 'L', 'E', 'R'},
                {'A', 'U'},
                {'O', 'C', 'U', 'I', 'B', 'I'},
                {'T', 'S', 'L', 'E', 'U', 'H', 'V', 'B'},
                {'T', 'S', 'L', 'E'},
                {'B', 'I', 'U'},
                {'2', '5', '7', '1'},
                {'Q', 'H', 'F', 'T', 'U', 'C', 'O'}
        };
        //动画属性索引
        stressAttrIndex = new int[][]{
                {2, 7},
                {5},
                {5},
                {2},
                {0},
                {5},
                {0},
                {1},
                {2, 4},
                {},
                {},
                {},
                {},
                {5},
                {5},
                {},
                {},
                {5},
                {},
                {},
                {},
                {5},
                {5},
                {0},
                {0},
                {},
                {5},
                {},
                {},
                {},
                {5}
        };

        //动画属性标题
        stressAttrTitle = new String[]{
                "尺寸:",
                ActionCommands.FILL_COLOR_LABELS[0],
                ActionCommands.LINE_COLOR_LABELS[0],
                ActionCommands.FONT_SIZE_LABELS[0],
                ActionCommands.FONT_LABELS[0],
                ActionCommands.FONT_COLOR_LABELS[0],
                ActionCommands.FONT_STYLE_LABELS[0],
                ActionCommands.AMOUNT_LABELS[0],
                ActionCommands.AMOUNT_LABELS[0],
                "",
                "",
                "",
                "",
                ActionCommands.COLOR_LABELS[0],
                ActionCommands.COLOR_LABELS[0],
                "",
                "",
                ActionCommands.COLOR_LABELS[0],
                "",
                "",
                "",
                ActionCommands.COLOR_LABELS[0],
                ActionCommands.COLOR_LABELS[0],
                ActionCommands.COLOR_LABELS[0],
                ActionCommands.COLOR_LABELS[0],
                "",
                ActionCommands.COLOR_LABELS[0],
                "",
                "",
                "",
                ActionCommands.COLOR_LABELS[0]
        };

        //进入动画 52 项
        int[][] ten_atates = new int[52][];
        int[] tslues1 = new int[6];
        tslues1[1] = -1;
        tslues1[3] = -1;
        tslues1[5] = 4;
        ten_atates[0] = tslues1;

        int[] tslues2 = new int[6];
        tslues2[1] = 1;
        tslues2[2] = 1;
        tslues2[3] = -1;
        tslues2[5] = 4;
        ten_atates[1] = tslues2;

        int[] tslues3 = new int[6];
        tslues3[0] = -1;
        tslues3[1] = -1;
        tslues3[2] = -1;
        tslues3[3] = -1;
        tslues3[4] = -1;
        tslues3[5] = -1;
        ten_atates[2] = tslues3;

        int[] tslues4 = new int[6];
        tslues4[2] = 2;
        tslues4[3] = -1;
        tslues4[5] = 4;
        ten_atates[3] = tslues4;

        int[] tslues5 = new int[6];
        tslues5[1] = -1;
        tslues5[2] = 3;
        tslues5[3] = -1;
        tslues5[5] = 4;
        ten_atates[4] = tslues5;

        int[] tslues6 = new int[6];
        tslues6[1] = 1;
        tslues6[2] = 1;
        tslues6[3] = -1;
        ten_atates[5] = tslues6;

        int[] tslues7 = new int[6];
        tslues7[1] = -1;
        tslues7[2] = 4;
        tslues7[3] = -1;
        tslues7[5] = 4;
        ten_atates[6] = tslues7;

        int[] tslues8 = new int[6];
        tslues8[1] = -1;
        tslues8[2] = 3;
        tslues8[3] = -1;
        tslues8[5] = 2;
        ten_atates[7] = tslues8;

        int[] tslues9 = new int[6];
        tslues9[1] = -1;
        tslues9[2] = 5;
        tslues9[3] = -1;
        tslues9[4] = 3;
        tslues9[5] = 2;
        ten_atates[8] = tslues9;

        int[] tslues10 = new int[6];
        tslues10[1] = -1;
        tslues10[2] = 6;
        tslues10[3] = -1;
        tslues10[5] = 4;
        ten_atates[9] = tslues10;

        int[] tslues11 = new int[6];
        tslues11[1] = -1;
        tslues11[2] = 7;
        tslues11[3] = -1;
        tslues11[5] = 4;
        ten_atates[10] = tslues11;

        int[] tslues12 = new int[6];
        tslues12[1] = 1;
        tslues12[2] = 1;
        tslues12[3] = -1;
        tslues12[5] = 4;
        ten_atates[11] = tslues12;

        int[] tslues13 = new int[6];
        tslues13[0] = -1;
        tslues13[1] = -1;
        tslues13[2] = -1;
        tslues13[3] = -1;
        tslues13[4] = -1;
        tslues13[5] = 3;
        ten_atates[12] = tslues13;

        int[] tslues14 = new int[6];
        tslues14[0] = -1;
        tslues14[1] = -1;
        tslues14[2] = -1;
        tslues14[3] = -1;
        tslues14[4] = -1;
        tslues14[5] = 2;
        ten_atates[13] = tslues14;

        int[] tslues15 = new int[6];
        tslues15[1] = -1;
        tslues15[2] = 3;
        tslues15[3] = -1;
        tslues15[5] = 2;
        ten_atates[14] = tslues15;

        int[] tslues16 = new int[6];
        tslues16[1] = -1;
        tslues16[3] = -1;
        tslues16[5] = 4;
        ten_atates[15] = tslues16;

        int[] tslues17 = new int[6];
        tslues17[0] = -1;
        tslues17[1] = -1;
        tslues17[2] = -1;
        tslues17[3] = -1;
        tslues17[4] = -1;
        tslues17[5] = -1;
        ten_atates[16] = tslues17;

        int[] tslues18 = new int[6];
        tslues18[0] = -1;
        tslues18[1] = -1;
        tslues18[2] = -1;
        tslues18[3] = -1;
        tslues18[4] = -1;
        tslues18[5] = 4;
        ten_atates[17] = tslues18;

        int[] tslues19 = new int[6];
        tslues19[1] = -1;
        tslues19[2] = 3;
        tslues19[3] = -1;
        tslues19[5] = 2;
        ten_atates[18] = tslues19;

        int[] tslues20 = new int[6];
        tslues20[0] = -1;
        tslues20[1] = -1;
        tslues20[2] = -1;
        tslues20[3] = -1;
        tslues20[4] = -1;
        tslues20[5] = 2;
        ten_atates[19] = tslues20;

        int[] tslues21 = new int[6];
        tslues21[0] = -1;
        tslues21[1] = -1;
        tslues21[2] = -1;
        tslues21[3] = -1;
        tslues21[4] = -1;
        tslues21[5] = 2;
        ten_atates[20] = tslues21;

        int[] tslues22 = new int[6];
        tslues22[0] = -1;
        tslues22[1] = -1;
        tslues22[2] = -1;
        tslues22[3] = -1;
        tslues22[4] = -1;
        tslues22[5] = 4;
        ten_atates[21] = tslues22;

        int[] tslues23 = new int[6];
        tslues23[0] = -1;
        tslues23[1] = -1;
        tslues23[2] = -1;
        tslues23[3] = -1;
        tslues23[4] = -1;
        tslues23[5] = 3;
        ten_atates[22] = tslues23;

        int[] tslues24 = new int[6];
        tslues24[0] = -1;
        tslues24[1] = -1;
        tslues24[2] = -1;
        tslues24[3] = -1;
        tslues24[4] = -1;
        tslues24[5] = 3;
        ten_atates[23] = tslues24;

        int[] tslues25 = new int[6];
        tslues25[0] = -1;
        tslues25[1] = -1;
        tslues25[2] = -1;
        tslues25[3] = -1;
        tslues25[4] = -1;
        tslues25[5] = 4;
        ten_atates[24] = tslues25;

        int[] tslues26 = new int[6];
        tslues26[0] = -1;
        tslues26[1] = -1;
        tslues26[2] = -1;
        tslues26[3] = -1;
        tslues26[4] = -1;
        tslues26[5] = 3;
        ten_atates[25] = tslues26;

        int[] tslues27 = new int[6];
        tslues27[0] = -1;
        tslues27[1] = -1;
        tslues27[2] = -1;
        tslues27[3] = -1;
        tslues27[4] = -1;
        tslues27[5] = 3;
        ten_atates[26] = tslues27;

        int[] tslues28 = new int[6];
        tslues28[1] = 2;
        tslues28[2] = 8;
        tslues28[3] = -1;
        tslues28[5] = 4;
        ten_atates[27] = tslues28;

        int[] tslues29 = new int[6];
        tslues29[0] = -1;
        tslues29[1] = -1;
        tslues29[2] = -1;
        tslues29[3] = -1;
        tslues29[4] = -1;
        tslues29[5] = 3;
        ten_atates[28] = tslues29;

        int[] tslues30 = new int[6];
        tslues30[1] = -1;
        tslues30[2] = 9;
        tslues30[3] = -1;
        tslues30[5] = 4;
        ten_atates[29] = tslues30;

        int[] tslues31 = new int[6];
        tslues31[0] = -1;
        tslues31[1] = -1;
        tslues31[2] = -1;
        tslues31[3] = -1;
        tslues31[4] = -1;
        tslues31[5] = 3;
        ten_atates[30] = tslues31;

        int[] tslues32 = new int[6];
        tslues32[0] = -1;
        tslues32[1] = -1;
        tslues32[2] = -1;
        tslues32[3] = -1;
        tslues32[4] = -1;
        tslues32[5] = 3;
        ten_atates[31] = tslues32;

        int[] tslues33 = new int[6];
        tslues33[0] = -1;
        tslues33[1] = -1;
        tslues33[2] = -1;
        tslues33[3] = -1;
        tslues33[4] = -1;
        ten_atates[32] = tslues33;

        int[] tslues34 = new int[6];
        tslues34[0] = -1;
        tslues34[1] = -1;
        tslues34[2] = -1;
        tslues34[3] = -1;
        tslues34[4] = -1;
        tslues34[5] = 3;
        ten_atates[33] = tslues34;

        int[] tslues35 = new int[6];
        tslues35[0] = -1;
        tslues35[1] = -1;
        tslues35[2] = -1;
        tslues35[3] = -1;
        tslues35[4] = -1;
        tslues35[5] = 3;
        ten_atates[34] = tslues35;

        int[] tslues36 = new int[6];
        tslues36[0] = -1;
        tslues36[1] = -1;
        tslues36[2] = -1;
        tslues36[3] = -1;
        tslues36[4] = -1;
        tslues36[5] = 2;
        ten_atates[35] = tslues36;

        int[] tslues37 = new int[6];
        tslues37[0] = -1;
        tslues37[1] = -1;
        tslues37[2] = -1;
        tslues37[3] = -1;
        tslues37[4] = -1;
        tslues37[5] = 2;
        ten_atates[36] = tslues37;

        int[] tslues38 = new int[6];
        tslues38[0] = -1;
        tslues38[1] = -1;
        tslues38[2] = -1;
        tslues38[3] = -1;
        tslues38[4] = -1;
        tslues38[5] = 3;
        ten_atates[37] = tslues38;

        int[] tslues39 = new int[6];
        tslues39[0] = -1;
        tslues39[1] = -1;
        tslues39[2] = -1;
        tslues39[3] = -1;
        tslues39[4] = -1;
        tslues39[5] = 3;
        ten_atates[38] = tslues39;

        int[] tslues40 = new int[6];
        tslues40[0] = -1;
        tslues40[1] = -1;
        tslues40[2] = -1;
        tslues40[3] = -1;
        tslues40[4] = -1;
        tslues40[5] = 3;
        ten_atates[39] = tslues40;

        int[] tslues41 = new int[6];
        tslues41[0] = -1;
        tslues41[1] = -1;
        tslues41[2] = -1;
        tslues41[3] = -1;
        tslues41[4] = -1;
        tslues41[5] = 4;
        ten_atates[40] = tslues41;

        int[] tslues42 = new int[6];
        tslues42[0] = -1;
        tslues42[1] = -1;
        tslues42[2] = -1;
        tslues42[3] = -1;
        tslues42[4] = -1;
        tslues42[5] = 4;
        ten_atates[41] = tslues42;

        int[] tslues43 = new int[6];
        tslues43[0] = -1;
        tslues43[1] = -1;
        tslues43[2] = -1;
        tslues43[3] = -1;
        tslues43[4] = -1;
        tslues43[5] = 3;
        ten_atates[42] = tslues43;

        int[] tslues44 = new int[6];
        tslues44[0] = -1;
        tslues44[1] = -1;
        tslues44[2] = -1;
        tslues44[3] = -1;
        tslues44[4] = -1;
        tslues44[5] = 3;
        ten_atates[43] = tslues44;

        int[] tslues45 = new int[6];
        tslues45[0] = -1;
        tslues45[1] = -1;
        tslues45[2] = -1;
        tslues45[3] = -1;
        tslues45[4] = -1;
        tslues45[5] = 3;
        ten_atates[44] = tslues45;

        int[] tslues46 = new int[6];
        tslues46[0] = -1;
        tslues46[1] = -1;
        tslues46[2] = -1;
        tslues46[3] = -1;
        tslues46[4] = -1;
        tslues46[5] = 3;
        ten_atates[45] = tslues46;

        int[] tslues47 = new int[6];
        tslues47[0] = -1;
        tslues47[1] = -1;
        tslues47[2] = -1;
        tslues47[3] = -1;
        tslues47[4] = -1;
        tslues47[5] = 3;
        ten_atates[46] = tslues47;

        int[] tslues48 = new int[6];
        tslues48[0] = -1;
        tslues48[1] = -1;
        tslues48[2] = -1;
        tslues48[3] = -1;
        tslues48[4] = -1;
        tslues48[5] = 2;
        ten_atates[47] = tslues48;

        int[] tslues49 = new int[6];
        tslues49[0] = -1;
        tslues49[1] = -1;
        tslues49[2] = -1;
        tslues49[3] = -1;
        tslues49[4] = -1;
        tslues49[5] = 4;
        ten_atates[48] = tslues49;

        int[] tslues50 = new int[6];
        tslues50[1] = -1;
        tslues50[3] = -1;
        ten_atates[49] = tslues50;

        int[] tslues51 = new int[6];
        tslues51[0] = -1;
        tslues51[1] = -1;
        tslues51[2] = -1;
        tslues51[3] = -1;
        tslues51[4] = -1;
        tslues51[5] = 4;
        ten_atates[50] = tslues51;

        int[] tslues52 = new int[6];
        tslues52[0] = -1;
        tslues52[1] = -1;
        tslues52[2] = -1;
        tslues52[3] = -1;
        tslues52[4] = -1;
        ten_atates[51] = tslues52;


        enterState = ten_atates;

        //强调 31个属性
        int[][] palsulDates = new int[31][];
        int[] pslues1 = new int[6];
        pslues1[1] = -1;
        pslues1[2] = 13;
        pslues1[3] = 4;
        pslues1[5] = 2;
        palsulDates[0] = pslues1;

        int[] pslues2 = new int[6];
        pslues2[0] = 1;
        pslues2[1] = -1;
        pslues2[2] = -1;
        pslues2[3] = -1;
        pslues2[4] = 1;
        pslues2[5] = 2;
        palsulDates[1] = pslues2;

        int[] pslues3 = new int[6];
        pslues3[0] = 1;
        pslues3[1] = -1;
        pslues3[2] = -1;
        pslues3[3] = -1;
        pslues3[4] = 2;
        pslues3[5] = 2;
        palsulDates[2] = pslues3;

        int[] pslues4 = new int[6];
        pslues4[1] = -1;
        pslues4[2] = 14;
        pslues4[3] = -1;
        pslues4[4] = 3;
        pslues4[5] = 2;
        palsulDates[3] = pslues4;

        int[] pslues5 = new int[6];
        pslues5[0] = 2;
        pslues5[1] = -1;
        pslues5[2] = -1;
        pslues5[3] = -1;
        pslues5[4] = 4;
        pslues5[5] = 6;
        palsulDates[4] = pslues5;

        int[] pslues6 = new int[6];
        pslues6[0] = 1;
        pslues6[1] = -1;
        pslues6[2] = -1;
        pslues6[3] = -1;
        pslues6[4] = 5;
        pslues6[5] = 2;
        palsulDates[5] = pslues6;

        int[] pslues7 = new int[6];
        pslues7[1] = 4;
        pslues7[2] = 15;
        pslues7[3] = -1;
        pslues7[4] = 6;
        pslues7[5] = 6;
        palsulDates[6] = pslues7;

        int[] pslues8 = new int[6];
        pslues8[1] = -1;
        pslues8[2] = 16;
        pslues8[3] = -1;
        pslues8[4] = 7;
        pslues8[5] = 6;
        palsulDates[7] = pslues8;

        int[] pslues9 = new int[6];
        pslues9[1] = -1;
        pslues9[2] = 17;
        pslues9[3] = 4;
        pslues9[4] = 8;
        pslues9[5] = 2;
        palsulDates[8] = pslues9;

        int[] pslues10 = new int[6];
        pslues10[0] = -1;
        pslues10[1] = -1;
        pslues10[2] = -1;
        pslues10[3] = -1;
        pslues10[4] = -1;
        pslues10[5] = 4;
        palsulDates[9] = pslues10;

        int[] pslues11 = new int[6];
        pslues11[0] = -1;
        pslues11[1] = -1;
        pslues11[2] = -1;
        pslues11[3] = -1;
        pslues11[4] = -1;
        pslues11[5] = 4;
        palsulDates[10] = pslues11;

        int[] pslues12 = new int[6];
        pslues12[0] = -1;
        pslues12[1] = -1;
        pslues12[2] = -1;
        pslues12[3] = -1;
        pslues12[4] = -1;
        pslues12[5] = 4;
        palsulDates[11] = pslues12;

        int[] pslues13 = new int[6];
        pslues13[0] = -1;
        pslues13[1] = -1;
        pslues13[2] = -1;
        pslues13[3] = -1;
        pslues13[4] = -1;
        pslues13[5] = 4;
        palsulDates[12] = pslues13;

        int[] pslues14 = new int[6];
        pslues14[0] = 1;
        pslues14[1] = -1;
        pslues14[2] = -1;
        pslues14[3] = -1;
        pslues14[4] = 13;
        pslues14[5] = 3;
        palsulDates[13] = pslues14;

        int[] pslues15 = new int[6];
        pslues15[0] = 1;
        pslues15[1] = -1;
        pslues15[2] = -1;
        pslues15[3] = -1;
        pslues15[4] = 14;
        pslues15[5] = 1;
        palsulDates[14] = pslues15;

        int[] pslues16 = new int[6];
        pslues16[0] = -1;
        pslues16[1] = -1;
        pslues16[2] = -1;
        pslues16[3] = -1;
        pslues16[4] = -1;
        pslues16[5] = 4;
        palsulDates[15] = pslues16;

        int[] pslues17 = new int[6];
        pslues17[0] = -1;
        pslues17[1] = -1;
        pslues17[2] = -1;
        pslues17[3] = -1;
        pslues17[4] = -1;
        pslues17[5] = 4;
        palsulDates[16] = pslues17;

        int[] pslues18 = new int[6];
        pslues18[0] = 1;
        pslues18[1] = -1;
        pslues18[2] = -1;
        pslues18[3] = -1;
        pslues18[4] = 17;
        pslues18[5] = 4;
        palsulDates[17] = pslues18;

        int[] pslues19 = new int[6];
        pslues19[0] = -1;
        pslues19[1] = -1;
        pslues19[2] = -1;
        pslues19[3] = -1;
        pslues19[4] = -1;
        pslues19[5] = 2;
        palsulDates[18] = pslues19;

        int[] pslues20 = new int[6];
        pslues20[0] = -1;
        pslues20[1] = -1;
        pslues20[2] = -1;
        pslues20[3] = -1;
        pslues20[4] = -1;
        pslues20[5] = 4;
        palsulDates[19] = pslues20;

        int[] pslues21 = new int[6];
        pslues21[0] = -1;
        pslues21[1] = -1;
        pslues21[2] = -1;
        pslues21[3] = -1;
        pslues21[4] = -1;
        pslues21[5] = 4;
        palsulDates[20] = pslues21;

        int[] pslues22 = new int[6];
        pslues22[0] = 1;
        pslues22[1] = -1;
        pslues22[2] = -1;
        pslues22[3] = -1;
        pslues22[4] = 21;
        pslues22[5] = 4;
        palsulDates[21] = pslues22;

        int[] pslues23 = new int[6];
        pslues23[0] = 1;
        pslues23[1] = -1;
        pslues23[2] = -1;
        pslues23[3] = -1;
        pslues23[4] = 22;
        pslues23[5] = 4;
        palsulDates[22] = pslues23;

        int[] pslues24 = new int[6];
        pslues24[0] = -1;
        pslues24[1] = -1;
        pslues24[2] = -1;
        pslues24[3] = -1;
        pslues24[4] = 23;
        pslues24[5] = 3;
        palsulDates[23] = pslues24;

        int[] pslues25 = new int[6];
        pslues25[0] = 1;
        pslues25[1] = -1;
        pslues25[2] = -1;
        pslues25[3] = -1;
        pslues25[4] = 24;
        pslues25[5] = 4;
        palsulDates[24] = pslues25;

        int[] pslues26 = new int[6];
        pslues26[0] = -1;
        pslues26[1] = -1;
        pslues26[2] = -1;
        pslues26[3] = -1;
        pslues26[4] = -1;
        pslues26[5] = 4;
        palsulDates[25] = pslues26;

        int[] pslues27 = new int[6];
        pslues27[0] = 1;
        pslues27[1] = -1;
        pslues27[2] = -1;
        pslues27[3] = -1;
        pslues27[4] = 26;
        pslues27[5] = 2;
        palsulDates[26] = pslues27;

        int[] pslues28 = new int[6];
        pslues28[0] = -1;
        pslues28[1] = -1;
        pslues28[2] = -1;
        pslues28[3] = -1;
        pslues28[4] = -1;
        pslues28[5] = 4;
        palsulDates[27] = pslues28;

        int[] pslues29 = new int[6];
        pslues29[0] = -1;
        pslues29[1] = -1;
        pslues29[2] = -1;
        pslues29[3] = -1;
        pslues29[4] = -1;
        pslues29[5] = 6;
        palsulDates[28] = pslues29;

        int[] pslues30 = new int[6];
        pslues30[0] = -1;
        pslues30[1] = -1;
        pslues30[2] = -1;
        pslues30[3] = -1;
        pslues30[4] = -1;
        pslues30[5] = 3;
        palsulDates[29] = pslues30;

        int[] pslues31 = new int[6];
        pslues31[0] = 1;
        pslues31[1] = -1;
        pslues31[2] = -1;
        pslues31[3] = -1;
        pslues31[4] = 30;
        pslues31[5] = 4;
        palsulDates[30] = pslues31;
        stressState = palsulDates;

        //退出动画大多复用进入动画的数据
        int[][] extSltes = new int[52][];
        extSltes[0] = enterState[0];
        extSltes[1] = enterState[1];
        int[] extDates3 = new int[6];
        extDates3[1] = 5;
        extDates3[2] = 2;
        extDates3[3] = -1;
        extDates3[5] = 4;
        extSltes[2] = extDates3;
        // The mapping is not one-to-one: several exit slots point at shifted or reordered entry
        // rows (for example exit 17 uses entry 2, exit 23 uses entry 27, exit 46 to 48 use entry
        // 47, 48, 46), so reordering entry rows changes exit options as well.
        extSltes[3] = enterState[4];
        int[] extDates5 = new int[6];
        extDates5[1] = 6;
        extDates5[2] = 1;
        extDates5[3] = -1;
        extSltes[4] = extDates5;
        extSltes[5] = enterState[6];
        extSltes[6] = enterState[7];
        extSltes[7] = enterState[8];
        extSltes[8] = enterState[9];
        int[] extDates10 = new int[6];
        extDates10[1] = -1;
        extDates10[2] = 11;
        extDates10[3] = -1;
        extDates10[5] = 4;
        extSltes[9] = extDates10;
        int[] extDates11 = new int[6];
        extDates11[1] = 6;
        extDates11[2] = 1;
        extDates11[3] = -1;
        extDates11[5] = 4;
        extSltes[10] = extDates11;
        extSltes[11] = enterState[12];
        extSltes[12] = enterState[13];
        extSltes[13] = enterState[14];
        extSltes[14] = enterState[15];
        extSltes[15] = enterState[16];
        extSltes[16] = enterState[17];
        extSltes[17] = enterState[2];
        extSltes[18] = enterState[18];
        extSltes[19] = enterState[19];
        extSltes[20] = enterState[20];
        extSltes[21] = enterState[21];
        extSltes[22] = enterState[22];
        extSltes[23] = enterState[27];
        extSltes[24] = enterState[23];
        extSltes[25] = enterState[24];
        extSltes[26] = enterState[25];
        extSltes[27] = enterState[26];
        extSltes[28] = enterState[28];

        int[] extDates30 = new int[6];
        extDates30[1] = -1;
        extDates30[2] = 12;
        extDates30[3] = -1;
        extDates30[5] = 4;
        extSltes[29] = extDates30;

        extSltes[30] = enterState[30];
        extSltes[31] = enterState[31];
        extSltes[32] = enterState[32];
        extSltes[33] = enterState[33];
        extSltes[34] = enterState[34];
        extSltes[35] = enterState[35];
        extSltes[36] = enterState[36];
        extSltes[37] = enterState[37];
        extSltes[38] = enterState[38];
        extSltes[39] = enterState[39];
        extSltes[40] = enterState[40];
        extSltes[41] = enterState[41];
        extSltes[42] = enterState[42];
        extSltes[43] = enterState[43];

        extSltes[44] = enterState[44];



        extSltes[45] = enterState[45];

        extSltes[46] = enterState[47];



        extSltes[47] = enterState[48];
        extSltes[48] = enterState[46];
        extSltes[49] = enterState[49];
        extSltes[50] = enterState[50];
        extSltes[51] = enterState[51];

        exitState = extSltes;
    }

    /**
     * 初始化动画列表
     *
     * @param benginIndex 		要处理的动画项数
     */

    private void initAnimationList(int benginIndex) {
        // number is reset on every rebuild so sequence labels restart at the first click step.
        number = 0;
        AnimationEffect effect = null;
        ISolidObject so = null;
        ISolidObject tempSo = null;
        if (mediator.getView() != null) {
            tempSo = mediator.getView().getEditObject();
        }
        int line = -1;
        int id = -1;
        //获取当前编辑对象的文本行数和ID
        if (tempSo != null && tempSo.getObjectType() != 13) {
            line = TextLayouts.getLineCount(tempSo);
            id = tempSo.getObjectID();
        }
        int preIndex = -1;
        // Walks the first benginIndex effects of the scheme and appends one list cell per effect
        // that maps to a live object; number tracks the sequence label shown for on-click effects
        // and preIndex the label of the current cell.
        for (int i = 0; i < benginIndex; i++) {
            if (item == null) {
                return;
            }
            effect = item.getEffect(i);//获取该索引处的动画对象

            //该索引处可能没有动画对象
            if (effect == null) {
                // Removing the null effect shifts every later effect down one slot, so the loop
                // bound and i are both decremented to revisit the same index without running past
                // the new end of the scheme.
                item.remove(i);//移除该空项
                --benginIndex;
                --i;
                // The skipped entry must not consume a sequence number, so the running label is
                // stepped back and number is resynced to it before continuing.
                --preIndex;
                number = preIndex;
                continue;
            }

            int state = effect.getDirection();
            // Start type 0 is the click-started case (it gets the mouse icon in getAnimationComp);
            // each such effect opens a new numbered step, one past the last assigned number.
            // Example: three click effects in a row get labels 1, 2, 3.
            if (state == 0) {
                if (i == 0) {
                    preIndex = i + 1;
                } else if (i > 0) {
                    preIndex = number + 1;
                }
                number = preIndex;

            } else if (state > 0) {
                // Effects with a positive start type continue the previous step instead of opening
                // a new one; only the very first effect gets label 0, every later one -1 so its
                // cell shows no number.
                preIndex = (i == 0) ? 0 : -1;
            }
            //动画对象是否为当前编辑对象
            int tempId = item.getObjectId(i);
            // When the effect belongs to the object being edited, its live text line count decides
            // whether a line-level effect still has a line to animate.
            if (tempId == id) {
                so = tempSo;
                int lineIndex = effect.getLineIndex();
                if (lineIndex > -1) {
                    // A line index at or past the line count points at text that no longer exists.
                    // The effect is not added and i is stepped back, but unlike the null case
                    // nothing is removed from the scheme, so the same index is read again on the
                    // next pass.
                    if (line <= lineIndex) {//文本行数不大于该行索引，说明文本行已经被删除
                        --benginIndex;
                        --i;
                        --preIndex;
                        number = preIndex;
                        continue;
                    }
                }
            } else if ((so == null || so.getObjectID() != tempId) && model.getDocument() != null) {
                so = model.getDocument().getObjectById(tempId);
            }
            //找不到动画对应的对象
            if (so == null) {
                number = --preIndex;
                continue;
            }
            // bool starts true except for whole-object effects (no line index) whose text is
            // grouped or has a nonzero group level; those show the object caption rather than a
            // single line.
            boolean bool = !(effect.getLineIndex() <= -1
                    && (effect.getShapeTarget() != 0 || effect.isTextGrouped()));//过滤动画提示
            String str = animationList.getDetailText(so);
            if (str != null) {
                // Detail text made only of whitespace that starts with a line break counts as no
                // text, so the caption falls back to the object's own description.
                if (str.trim().length() == 0 && str.length() != 0) {
                    if (str.charAt(0) == '\r' || str.charAt(0) == '\n') {
                        bool = false;
                    }
                }
            } else {
                bool = false;
            }
            String animationTips = "";
            if (bool == false) {
                // The object caption is fetched only when detail text will not be used alone;
                // otherwise animationTips stays empty.
                animationTips = model.getDocument().getObjectText(so.getObjectID());//获取显示的对象文本
            }
            if (bool) { //文本动画提示
                int detailIndex = effect.getLineIndex();
                if (detailIndex > -1) {
                    // For a line-level effect the caption is narrowed to the text of that single
                    // line.
                    str = TextLayouts.getLineText(so, detailIndex);
                }
            }
            // A null object caption means the item cannot be labelled; it is left out of the list
            // and its sequence number returned.
            if (animationTips != null) {
                listVector.add(getAnimationComp(effect, preIndex, animationTips, str, false));
            } else {
                number--;
            }
        }
    }

    /**
     * 获取动画项
     *
     * @param effect
     *            动画对象
     * @param num
     *            动画列表的数
     * @param objAnmiTip
     *            对象提示文本
     * @param detailText
     *            对象的详细文本
     * @param isPrimary
     *            为true时提示加入触发动画的提示列表
     * @return 动画列表项
     */
    private ItemCaptionCell getAnimationComp(AnimationEffect effect, int num, String objAnmiTip, String detailText, boolean isPrimary) {
        // Builds one list cell for an effect and records a tooltip pair of start-type tip and
        // "effect name : caption" in either the trigger list or the regular tip list. Also
        // overwrites animationType and effectIndex with this effect's values as a side effect.
        int tipsType = effect.getDirection();
        ImageIcon mouseType;//启动方式图标
        // Start type 0 shows the mouse icon and 2 the timer icon; type 1 and any other value show
        // no start icon.
        switch (tipsType) {
            case 0:
                mouseType = mouseIcon;
                break;
            case 1:
                mouseType = null;
                break;
            case 2:
                mouseType = timeIcon;
                break;
            default:
                mouseType = null;
                break;
        }
        animationType = effect.getAnimationType();
        effectIndex = effect.getEffectIndex();
        String tip = "";
        if (detailText != null) {
            boolean bool = true;//过滤动画提示
            // Same whitespace rule as in initAnimationList: blank text beginning with a line break
            // is treated as absent and only the object caption is used.
            if (detailText.trim().length() == 0 && detailText.length() != 0) {
                if (detailText.charAt(0) == '\r' || detailText.charAt(0) == '\n') {
                    bool = false;
                } else {
                    bool = true;
                }
            }
            if (bool == false) {
                tip = objAnmiTip;
            } else {
                // A line-level effect shows the line text alone; a grouped whole-object effect
                // shows "caption :  text" so the object and its text are both visible.
                if (effect.getLineIndex() > -1) {
                    bool = true;
                } else if (effect.getShapeTarget() != 0 || effect.isTextGrouped()) {
                    bool = false;
                } else {
                    bool = true;
                }
                if (bool) {//文本动画提示
                    tip = detailText;
                } else {
                    tip = objAnmiTip.concat(" :  ").concat(detailText);
                }
            }
        } else {
            tip = objAnmiTip;
        }
        ItemCaptionCell item = new ItemCaptionCell(list);
        item.setItem(num, mouseType, getImageIcon(animationType, effectIndex), tip);
        if (isPrimary) {
            // isPrimary routes the tooltip to triggerTipList, which is kept separate from the
            // ordinary sequence tips in tipList.
            triggerTipList.add(new String[]{getStartTip(tipsType), AnimationUtils.getAnimationName(effect).concat(" : ").concat(tip)});
        } else {
            tipList.add(new String[]{getStartTip(tipsType), AnimationUtils.getAnimationName(effect).concat(" : ").concat(tip)});
        }
        return item;
    }

   	private void createAnimationComp(ISolidObject so, boolean same,String str,int type, int id,AnimationEffect effect, boolean flag ) {
   		String fullName = same ?"" : model.getDocument().getObjectName(so.getObjectID());
   		String imgname = same ? str :animationList.getText(so) ;
   		animationComp = new ItemCaptionCell(list);
   		ImageIcon mouseimg = null;
   		 int index = startCombo.getIndex((String)startCombo.getSelectedItem());
   	   	 switch(index){
   	   	 case 0:
   	   		mouseimg = mouseIcon;
   	   		break;
   	   	case 1:
   	   		mouseimg = null;
   	   		break;
   	   	case 2:
   			mouseimg = timeIcon;
   			break;
   	   	 }
   	 
   	  
   	    String itemInfo = "";
   	    if(imgname != null) {
   	    	 // Text made only of whitespace that starts with a line break shows just the object
   	    	 // name. An empty string would throw at charAt(0), because trim() leaves it empty and
   	    	 // the charAt check still runs.
   	    	 if(imgname.trim().length() == 0 && (imgname.charAt(0) == '\r' || imgname.charAt(0) == '\n'))
   	    		itemInfo =fullName;
   	    	 else
   	    		 itemInfo =same ? imgname :fullName.concat(" :  ").concat(imgname);
   	    }
   	    else
   	    	itemInfo = fullName;
   	    
   	    // the sequence number only counts items started on click; -1 marks an item without its own number
   	    int tmp = number;
   	    // When the counter is still 0, an item not started on click gets 0; otherwise it gets -1
   	    // so it shows no number. Example: counter 2, start index 0 gives 3; start index 1 gives -1
   	    // and the counter is restored to 2 after the cell is built.
   	    if(number == 0)
   	    	number = ( index == 0) ? number + 1 : 0;
   	    else
   	    	number = (index == 0) ? number + 1 : -1;
   	    
   		animationComp.setItem(number, mouseimg, getImageIcon(type, id), itemInfo);
   		listVector.add(animationComp);
   		tipList.add(new String[]{getStartTip(index),AnimationUtils.getAnimationName(effect).concat(" : ").concat(itemInfo)});
   		// Restore the counter so a -1 item does not break the click sequence for the next item.
   		if(number == -1)
   			number = tmp;

   		Vector effects = new Vector();
   		Vector sos = new Vector();
   		if(type == 3){
   			Dimension dim	= model.getSlideSize();
   			int width	= (int)dim.getWidth();
   			int height	= (int)dim.getHeight();
   			
   			// The path shape is fitted into a 4:3 box inside the slide. Example: a 1000x600 slide
   			// gives width 800, height 600; a 600x1000 slide gives width 600, height 450.
   			if (width >= height)
   				width =  height * 4 / 3;
   			else
   				height = width * 3 / 4;
   			
   			ISolidObject aniSO = ArrowHelper.createShape(model.getDocument().getShapeManager().getSheet(), AnimationUtils.getAnimationPathName(id), width, height);
   			// Path ids 17 to 47 get path info 1; every other id gets 9.
   			if (id >= 17 && id <= 47)
   				aniSO.setPathObjectInfo(1);
   			else
   				aniSO.setPathObjectInfo(9);
   			
   			// For JalsaLio the path is attached to the JalsaLio root rather than to the clicked
   			// part, and the root is the object that gets refreshed.
   			if(so.isJalsaLio()){
   				ISolidObject sa = JalsaLioUtil.jalsaLioOf(so);
   				sa.addAnimationPath(aniSO);
   				// The path index must be set from the new shape before the mediator moves the
   				// path to its owner's text anchor.
   				effect.setSourceId( aniSO.getColumnNumber());
   				addAnimationPath(aniSO);
   				mediator.alignToTextAnchor(sa, aniSO, effect);
   				sos.add(sa);
   			}else{
   				so.addAnimationPath(aniSO);
   				effect.setSourceId( aniSO.getColumnNumber());
   				addAnimationPath(aniSO);
   				mediator.alignToTextAnchor(so, aniSO, effect);
   				sos.add(so);
   			}
   			// The path shape is refreshed too, so both owner and path repaint.
   			sos.add(aniSO);
   		}

   		effect.setEffectTypeAndId(type , id);
   		effect.setDirection(startCombo.getIndex((String)startCombo.getSelectedItem()));
   		if(isAttributeEnable){
   			if(type == 1){
   				// stressState[id][0] selects how the attribute combo is read for an emphasis: 0
   				// for size, direction or font style, 1 for color, 2 for font name.
   				switch(stressState[id][0]){
       			case 0 :
       				int fx = attributeCombo.getIndex(attributeCombo.getSelectedItem());
       				if(id == 0){
       					// Combo entry 4 stands for a custom size, stored as scale type -1 with the
       					// size held in emphCustomScaleSize.
       					effect.setFillType(fx == 4 ? -1 : fx);
       					if (fx == 4)
       						effect.setOpacityScale(emphCustomScaleSize);
       					else
       						effect.setOpacityScale(getSize(fx, id));
       					// The direction is stored as selectState[1] minus 5, so selectState[1] is
       					// expected to start at 5 for this effect.
       					effect.setColorMode(selectState[1] - 5);
       				}else if(id == 3 || id == 7){
       					effect.setFillType(fx);
       					effect.setOpacityScale(getSize(fx, id));
       				}else if(id == 6){
       					// These setters build the font style bits in value, which is read on the
       					// next line, so they must run first.
       					setBold(fontStyle[0]);
       					setItalic(fontStyle[1]);
       					setUnline(fontStyle[2]);
       					effect.setFlagsRaw(value);
       				}else if(id == 8){
       					effect.setFillType(fx == 4 ? -1 : fx);
       					if (fx == 4)
       						effect.setOpacityScale(emphCustomScaleSize);
       					else
       						effect.setOpacityScale(getSize(fx, id));
       					// The rotate direction is stored as selectState[1] minus 4.
       					effect.setGroupId(selectState[1] - 4);
       				}
       				break;
       			case 1:
       				// Color indexes 0 to 11 are kept as palette indexes; 64 and above, or -1, are
       				// stored as RGB with index -1. Values 12 to 63 leave the effect's color
       				// unchanged.
       				if(colorIndex >= 0 && colorIndex <= 11)
       					effect.setClipId( colorIndex);
       				else if( colorIndex >= 64){
       					effect.setClipId( -1);
       					effect.setStrokeId( ColorUtil2.paletteColor(colorIndex).getRGB());
       				}
       				else if(colorIndex == -1){
       					effect.setClipId( -1);
       					if(colorCombo != null)
       						effect.setStrokeId( colorCombo.getSelectedColor().getRGB());
       				}
       	
       				break;
       			case 2:
       				effect.setText(((String)attributeCombo.getSelectedItem()));
       				break;
       			}
   			}else{
   					
   				effect.setDirection(attributeCombo.getIndex(attributeCombo.getSelectedItem()));
   			}
   				
   		}
   			
   		if(isSpeedEnable){
   			int speed = speedCombo.getIndex(speedCombo.getSelectedItem());
   			if(type == 1 && (id == 4 || id == 6 || id == 7 || id == 28 || id == 30)){
    			// With exactly 7 speed entries the combo index is used as is; otherwise entry 0
    			// holds an extra time entry and the index is shifted down by one.
    			effect.setTimingPreset(speedCount == 7 ? speed : speed - 1);
    			if(speedCount > 7){
    				// Entry 0 is read as a number followed by a space and sets the end time to
    				// begin plus that number. Example: "2.5 ..." with begin 1.0 gives end 3.5. A
    				// first token that is not a number throws NumberFormatException.
    				if(speed == 0){
    					String text = (String)speedCombo.getSelectedItem();
    					int tInt = text.indexOf(" ");
    					if(tInt != -1){
    						float timeTmp = Float.parseFloat(text.substring(0,tInt));
    						effect.setTimes( effect.getBeginTime(),effect.getBeginTime() + timeTmp);
    					}
    				}
    			}
    		}else{
    				
    				// Same rule as for emphasis, with 5 as the plain count of speed entries.
    				effect.setSpeed(speedCount ==5 ? speed :speed - 1);
    				if(speedCount > 5){
    					if(speed == 0){
    						String text = (String)speedCombo.getSelectedItem();
    						int tInt = text.indexOf(" ");
    						if(tInt != -1){
    							float timeTmp = Float.parseFloat(text.substring(0,tInt));
    							effect.setTimes( effect.getBeginTime(),effect.getBeginTime() + timeTmp);
    						}
    					}
    				}
   			}
   		}
   			
   		// Only when flag is set is the effect added to the scheme; the mediator is told about it
   		// either way.
   		if(flag){
   			item.addEffect( so.getObjectID(), effect);
   		}
   		effects.add(effect);
   		mediator.addEffects(model.getDocument(), effects, true, false);
   		mediator.refreshObjects(sos);
   	}

   	/**
   	 * Maps the start combo index to tooltip text; any other index gives an empty string.
   	 */
   	private String getStartTip(int i){
   		switch(i){
   		case 0:
   			return ActionCommands.startOptions[0];
   		case 1:
   			return "与上一动画同时";
   		case 2:
   			return "上一动画之后";
   		}
   		return "";
   	}

   	public void addAnimationPath(ISolidObject path) {
		
   		// The path list is created on first use and set back to null by clearTempAnimationPaths,
   		// so getAnimationPaths can return null.
   		if(aniPath == null)
   			aniPath = new Vector();
   		aniPath.add(path);
   	}

   	public Vector getAnimationPaths() {
   		return aniPath;
   	}

   	public void clearTempAnimationPaths() {
   		if( aniPath != null) {
   			aniPath.clear();
   			aniPath = null;
   		}
   	}

   /**
    * Builds the four effect menus from the configured type names, or from the first five built-in
    * names when no configuration is returned.
    */
   private void initMenuItem(){
	   
		//默认的进入、退出、强调、路径
		int i=0,j=0,k=0;
				   
		String[] type = null;
		type = PlaySettings.getEnterTypes();
		enter = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.entranceNames.length;
			   
			// each configured name is looked up among the known names; unknown names are skipped
			for (int t = 0;t < i; t++){
				// Configured names are matched ignoring case; when nothing matches, k ends at j
				// and the name is skipped. Each entry keeps its index in the full name list, so
				// the icon and effect id stay in step.
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.entranceNames[k]))
						break;
				}
				if(k < j)
					enter.add(new Object[]{ImageLoader.getIcon(enterIconConst[k]), ActionCommands.entranceNames[k], Integer.valueOf(k)});
			}	   
		}else{   
			enter.add(new Object[]{ImageLoader.getIcon(1721), ActionCommands.entranceNames[0], Integer.valueOf(0)});
			enter.add(new Object[]{ImageLoader.getIcon(1722), ActionCommands.entranceNames[1], Integer.valueOf(1)});
				   
			enter.add(new Object[]{ImageLoader.getIcon(1723), ActionCommands.entranceNames[2], Integer.valueOf(2)});
			enter.add(new Object[]{ImageLoader.getIcon(1724), ActionCommands.entranceNames[3], Integer.valueOf(3)});
			enter.add(new Object[]{ImageLoader.getIcon(1725), ActionCommands.entranceNames[4], Integer.valueOf(4)});
		}

		
		type = PlaySettings.getEmphasisTypes();
		stress = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.emphasisNames.length;
			   
			for (int t = 0;t < i; t++){
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.emphasisNames[k]))
						break;
				}
				if(k < j)
					stress.add(new Object[]{ImageLoader.getIcon(stressIconConst[k]), ActionCommands.emphasisNames[k],Integer.valueOf(k)});
			}	   
		}else{   
			stress.add(new Object[]{ImageLoader.getIcon(1773), ActionCommands.emphasisNames[0], Integer.valueOf(0)});
			stress.add(new Object[]{ImageLoader.getIcon(1774), ActionCommands.emphasisNames[1], Integer.valueOf(1)});
				   
			stress.add(new Object[]{ImageLoader.getIcon(1775), ActionCommands.emphasisNames[2], Integer.valueOf(2)});
			stress.add(new Object[]{ImageLoader.getIcon(1776), ActionCommands.emphasisNames[3], Integer.valueOf(3)});
			stress.add(new Object[]{ImageLoader.getIcon(1777), ActionCommands.emphasisNames[4], Integer.valueOf(4)});
		}

		
		type = PlaySettings.getExitTypes();
		exit = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.exitNames.length;
			   
			for (int t = 0;t < i; t++){
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.exitNames[k]))
						break;
				}
				if(k < j)
					exit.add(new Object[]{ImageLoader.getIcon(exitIconConst[k]), ActionCommands.exitNames[k],Integer.valueOf(k)});
			}	   
		}else{   
			exit.add(new Object[]{ImageLoader.getIcon(1804), ActionCommands.exitNames[0], Integer.valueOf(0)});
			exit.add(new Object[]{ImageLoader.getIcon(1805), ActionCommands.exitNames[1], Integer.valueOf(1)});
				   
			exit.add(new Object[]{ImageLoader.getIcon(1806), ActionCommands.exitNames[2], Integer.valueOf(2)});
			exit.add(new Object[]{ImageLoader.getIcon(1807), ActionCommands.exitNames[3], Integer.valueOf(3)});
			exit.add(new Object[]{ImageLoader.getIcon(1808), ActionCommands.exitNames[4], Integer.valueOf(4)});
		}

		type = PlaySettings.getPathTypes();
		path = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.pathNames.length;
			   
			for (int t = 0;t < i; t++){
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.pathNames[k]))
						break;
				}
				if(k < j)
					path.add(new Object[]{ImageLoader.getIcon(pathIconConst[k]), ActionCommands.pathNames[k], Integer.valueOf(k)});
			}	   
		}else{   
			path.add(new Object[]{ImageLoader.getIcon(1856), ActionCommands.pathNames[0], Integer.valueOf(0)});
			path.add(new Object[]{ImageLoader.getIcon(1857), ActionCommands.pathNames[1], Integer.valueOf(1)});
			path.add(new Object[]{ImageLoader.getIcon(1858), ActionCommands.pathNames[2], Integer.valueOf(2)});
			path.add(new Object[]{ImageLoader.getIcon(1859), ActionCommands.pathNames[3], Integer.valueOf(3)});
			path.add(new Object[]{ImageLoader.getIcon(1860), ActionCommands.pathNames[4], Integer.valueOf(4)});
		}

		enterMenu = new EMenu(ActionCommands.menuNames[0], ImageLoader.getIcon(1707), 'E');
		setIconText(enter, enterMenu);
		enterMenu.addSeparator();
		// The "other" item gets the count of listed entries as its id, one past the ids 0 to
		// size-1 given to the listed items.
		enterOtherItem = EMenuItem.create(ActionCommands.otherNames[0], 'M', enter.size(), this);
		enterMenu.add(enterOtherItem);
			   
		stressMenu = new EMenu(ActionCommands.menuNames[1], ImageLoader.getIcon(1708), 'M');
		setIconText(stress, stressMenu);
		stressMenu.addSeparator();
		stressOtherItem = EMenuItem.create(ActionCommands.otherNames[0], 'M', stress.size(), this);
		stressMenu.add(stressOtherItem);

		exitMenu = new EMenu(ActionCommands.menuNames[2], ImageLoader.getIcon(1711), 'X');
		setIconText(exit, exitMenu);
		exitMenu.addSeparator();
		exitOtherItem = EMenuItem.create(ActionCommands.otherNames[0], 'M', exit.size(), this);
		exitMenu.add(exitOtherItem);
		
		pathMenu = new EMenu(ActionCommands.menuNames[3], ImageLoader.getIcon(1706), 'P');
		setIconText(path, pathMenu);
		pathMenu.addSeparator();
			
		customMenu = new EMenu(ActionCommands.otherNames[1], ImageLoader.getIcon(1921), 'D');
		lineItem = EMenuItem.create(ActionCommands.pathCommands[0], 'L', 0, this);
		lineItem.setIcon(ImageLoader.getIcon(1463));
		customMenu.add(lineItem);
		
		curveItem = EMenuItem.create(ActionCommands.pathCommands[1], 'C', 1, this);
		curveItem.setIcon(ImageLoader.getIcon(1466));
		customMenu.add(curveItem);
		
		freeItem = EMenuItem.create(ActionCommands.pathCommands[2], 'F', 2, this);
		freeItem.setIcon(ImageLoader.getIcon(1467));
		customMenu.add(freeItem);
		
		freecurveItem = EMenuItem.create(ActionCommands.pathCommands[3], 'S', 3, this);
		freecurveItem.setIcon(ImageLoader.getIcon(1468));
		customMenu.add(freecurveItem);
		
		pathMenu.add(customMenu);
		
		// path.size() + 1 keeps this id clear of the listed path ids and of the custom path
		// submenu.
		pathOtherItem = EMenuItem.create(ActionCommands.otherNames[2], 'M', path.size() + 1, this);
		pathMenu.add(pathOtherItem);
			   
	}

	//添加菜单
private void setIconText(Vector iconText, EMenu menu){
		
		ImageIcon img = null;
		String text = "";
		Number index = null;
		
		int k = iconText.size();
		Object[] obj;
		Object b;
		for(int i = 0;i < k; i++){
			obj = (Object[])iconText.get(i);
				b =  obj[0];
				if(b instanceof ImageIcon)
					img = (ImageIcon)obj[0];
				
				b = obj[1];
				if(b instanceof String)
					text = (String)obj[1];
				
				createMenuItem(menu, i + 1, img, text);
		}
	}

private void createMenuItem(EMenu pMenu, int itemId, ImageIcon img, String text){
		
		// The mnemonic is the item number as a digit, so it only works for items 1 to 9; the
		// command id is zero-based.
		EMenuItem menuitem = EMenuItem.create(String.valueOf(itemId).concat(". ").concat(text), (char)(itemId + '0'), itemId - 1, this);
		menuitem.setIcon(img);
		pMenu.add(menuitem, itemId - 1);
}

	private void initIcon() {
		mouseIcon = ImageLoader.getIcon(1705);
		timeIcon = ImageLoader.getIcon(1712);
		
		// Rows of icons used elsewhere by index; the null slots keep positions aligned with their
		// combo entries.
		ImageIcon img[][] = new ImageIcon[7][];
		
		img[0] = new ImageIcon[]{
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1716),
				ImageLoader.getIcon(1717),
				ImageLoader.getIcon(1718),
				ImageLoader.getIcon(1719),
				ImageLoader.getIcon(1720)
		};
		
		img[1] = new ImageIcon[]{
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1716),
		};
		
		img[2] = new ImageIcon[]{
				null,
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1716),
		};
		
		img[3] = new ImageIcon[]{
				null,
				null,
				ImageLoader.getIcon(551),
				ImageLoader.getIcon(1922),
		};
		img[4] = new ImageIcon[]{
				ImageLoader.getIcon(182),
				ImageLoader.getIcon(211),
				ImageLoader.getIcon(221),
		};
		img[5] = new ImageIcon[]{
				ImageLoader.getIcon(1716),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1720),
				ImageLoader.getIcon(1719),
				ImageLoader.getIcon(1718),
				ImageLoader.getIcon(1717),
		};
		img[6] = new ImageIcon[]{
				ImageLoader.getIcon(1716),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1713),
		};
		menuIcon = img;
		
		
		// Icon ids are indexed by effect id and must keep the same length and order as the
		// matching name lists in ActionCommands.
		enterIconConst = new int[]{
				1721, 1722, 1723, 1724, 1725, 1726, 1727, 1728, 1729, 1730,
				1731, 1732, 1733, 1734, 1735, 1736, 1737, 1738, 1739, 1740,
				1741, 1742, 1743, 1744, 1745, 1746, 1747, 1748, 1749, 1750,
				1751, 1752, 1753, 1754, 1755, 1756, 1757, 1758, 1759, 1760,
				1761, 1762, 1763, 1764, 1765, 1766, 1767, 1768, 1769, 1770,
				1771, 1772
		};
		stressIconConst = new int[]{
				1773, 1774, 1775, 1776, 1777, 1778, 1779, 1780, 1781, 1782,
				1783, 1784, 1785, 1786, 1787, 1788, 1789, 1790, 1791, 1792,
				1793, 1794, 1795, 1796, 1797, 1798, 1799, 1800, 1801, 1802, 1803
		};
		exitIconConst = new int[]{
				1804, 1805, 1806, 1807, 1808, 1809, 1810, 1811, 1812, 1813,
				1814, 1815, 1816, 1817, 1818, 1819, 1820, 1821, 1822, 1823,
				1824, 1825, 1826, 1827, 1828, 1829, 1830, 1831, 1832, 1833,
				1834, 1835, 1836, 1837, 1838, 1839, 1840, 1841, 1842, 1843,
				1844, 1845, 1846, 1847, 1848, 1849, 1850, 1851, 1852, 1853,
				1854, 1855
		};
		pathIconConst = new int[]{
				1856, 1857, 1858, 1859, 1860, 1861, 1862, 1863, 1864, 1865,
				1866, 1867, 1868, 1869, 1870, 1871, 1872, 1873, 1874, 1875,
				1876, 1877, 1878, 1879, 1880, 1881, 1882, 1883, 1884, 1885,
				1886, 1887, 1888, 1889, 1890, 1891, 1892, 1893, 1894, 1895,
				1896, 1897, 1898, 1899, 1900, 1901, 1902, 1903, 1904, 1905,
				1906, 1907, 1908, 1909, 1910, 1911, 1912, 1913, 1914, 1915,
				1916, 1917, 1918, 1919, 1921
		};
		mediaIconConst = new int[]{
				1584, 1582, 1587
		};
	}

	/**
	 * Before initIcon runs, the tables are null and every type from 0 to 4 throws; an unknown type
	 * returns null, and an id out of range throws.
	 */
	public static ImageIcon getImageIcon(int type, int id){
		int index = -1;
		switch(type){
		case 0:
			index = enterIconConst[id];
			break;
		case 1:
			index = stressIconConst[id];
			break;
		case 2:
			index = exitIconConst[id];
			break;
		case 3:
			index =  pathIconConst[id];
			break;
		case 4:
			index =  mediaIconConst[id];
			break;
		}
		return index != -1 ? ImageLoader.getIcon(index) : null;
	}

	@Override
	public void doLayout() {
		checkLayout(getWidth(),true);
	}

	/**
	 * width is the outer width, and both side margins are taken off first. With doSetBound false,
	 * only minimumH is computed and the scroll pane keeps its bounds. Child positions are still
	 * set either way.
	 */
	private void checkLayout(int width, boolean doSetBound) {
		width = width - MARGIN * 2;
		int height = getHeight() - V_GAP;
		// The label column is at least LABEL_WIDTH wide. A wider attribute label widens the column
		// and adds a gap.
		int w2 = attribute.getWidth() <= LABEL_WIDTH ? LABEL_WIDTH : attribute.getWidth() + H_GAP;

		EBeanUtilities.setBounds(addMenu, this, MARGIN, MARGIN, 0, 0);
		// The delete button wraps under the add menu when the two cannot share one row.
		if (addMenu.getWidth() + H_GAP + delButton.getPreferredSize().width > width)
			EBeanUtilities.setBounds(delButton, this, MARGIN, MARGIN + addMenu.getHeight() + V_GAP, 0, 0);
		else
			EBeanUtilities.setBounds(delButton, this, MARGIN + addMenu.getWidth() + H_GAP, MARGIN, 0, 0);
		EBeanUtilities.setBounds(title, this, MARGIN, delButton.getY() + delButton.getHeight() + SMALL_GAP, width, ROW_HEIGHT);
		EBeanUtilities.setBounds(start, this, MARGIN, title.getY() + ROW_HEIGHT, 0, ROW_HEIGHT);

		// labels and combos are stacked when they do not fit side by side
		if (LABEL_WIDTH + FIELD_WIDTH > width)
			EBeanUtilities.setBounds(startCombo, this, MARGIN, start.getY() + ROW_HEIGHT, width, COMBO_HEIGHT);
		else
			EBeanUtilities.setBounds(startCombo, this, MARGIN + w2, title.getY() + ROW_HEIGHT + SMALL_GAP, width - w2, COMBO_HEIGHT);
		EBeanUtilities.setBounds(attribute, this, MARGIN, startCombo.getY() + startCombo.getHeight(), 0, ROW_HEIGHT);
		if (LABEL_WIDTH + FIELD_WIDTH > width)
			EBeanUtilities.setBounds(attributeCombo, this, MARGIN, attribute.getY() + ROW_HEIGHT, width, COMBO_HEIGHT);
		else
			EBeanUtilities.setBounds(attributeCombo, this, MARGIN + w2, startCombo.getY() + startCombo.getHeight() + SMALL_GAP, width - w2, COMBO_HEIGHT);
		EBeanUtilities.setBounds(speed, this, MARGIN, attributeCombo.getY() + attributeCombo.getHeight(), 0, ROW_HEIGHT);
		if (LABEL_WIDTH + FIELD_WIDTH > width)
			EBeanUtilities.setBounds(speedCombo, this, MARGIN, speed.getY() + ROW_HEIGHT, width, COMBO_HEIGHT);
		else
			EBeanUtilities.setBounds(speedCombo, this, MARGIN + w2, attributeCombo.getY() + attributeCombo.getHeight() + SMALL_GAP, width - w2, COMBO_HEIGHT);

		// w3 is the width play and show need side by side, and w4 is that plus the auto checkbox.
		// Past w3 all three stack in three rows, past w4 the checkbox drops below, and otherwise
		// all share one row.
		int w3 = play.getPreferredSize().width + H_GAP + show.getPreferredSize().width;
		int w4 = play.getPreferredSize().width + 2 * H_GAP + show.getPreferredSize().width
				+ autoCheck.getPreferredSize().width;
		int h = height - BUTTON_HEIGHT;

		if (w3 > width) {
			EBeanUtilities.setBounds(play, this, MARGIN, h - BUTTON_HEIGHT * 2 - 2 * V_GAP, 0, 0);
			EBeanUtilities.setBounds(show, this, MARGIN, h - BUTTON_HEIGHT - V_GAP, 0, 0);
			EBeanUtilities.setBounds(autoCheck, this, MARGIN, h, 0, BUTTON_HEIGHT);
		} else if (w4 > width) {
			EBeanUtilities.setBounds(play, this, MARGIN, h - BUTTON_HEIGHT - V_GAP, 0, 0);
			EBeanUtilities.setBounds(show, this, MARGIN + play.getWidth() + H_GAP, h - BUTTON_HEIGHT - V_GAP, 0, 0);
			EBeanUtilities.setBounds(autoCheck, this, MARGIN, height - BUTTON_HEIGHT, 0, BUTTON_HEIGHT);
		} else {
			EBeanUtilities.setBounds(play, this, MARGIN, h, 0, 0);
			EBeanUtilities.setBounds(show, this, MARGIN + play.getWidth() + H_GAP, h, 0, 0);
			EBeanUtilities.setBounds(autoCheck, this, width - autoCheck.getPreferredSize().width + MARGIN, h, 0, BUTTON_HEIGHT);
		}

		// The reorder panel sits just above the play button, so play must already be placed.
		EBeanUtilities.setBounds(panel, this, MARGIN, play.getY() - V_GAP * 2 - SMALL_GAP - upButton.getPreferredSize().height, width, ROW_HEIGHT + V_GAP);

		int yp = speedCombo.getY() + speedCombo.getHeight() + V_GAP;
		// The scroll pane fills the space between the speed combo and the bottom rows. More button
		// rows are reserved when the buttons stack (4, 3 or 2 rows). minimumH keeps room for those
		// rows plus a small list.
		if (w3 > width) {
			if (doSetBound) {
				EBeanUtilities.setBounds(pane, this, MARGIN, yp, width, height - yp - ROW_HEIGHT * 4 - V_GAP * 5);
			}
			minimumH = yp + ROW_HEIGHT * 6 + V_GAP * 6 + MARGIN;
		} else {
			if (w4 > width) {
				if (doSetBound) {
					EBeanUtilities.setBounds(pane, this, MARGIN, yp, width, height - yp - ROW_HEIGHT * 3 - V_GAP * 4);
				}
			} else {
				if (doSetBound)
					EBeanUtilities.setBounds(pane, this, MARGIN, yp, width, height - yp - ROW_HEIGHT * 2 - V_GAP * 3);
			}

			minimumH = yp + ROW_HEIGHT * 5 + V_GAP * 5 + MARGIN;
		}
	}

	/**
	 * option picks the category: 0 enter, 1 stress, 2 exit, 3 path. Any other value skips the
	 * recent-menu update but still updates the list.
	 */
	public boolean setStateData(int option, ImageIcon icon, String str, int is, boolean playState) {
		switch (option) {
		case 0:
			addMenuData(enter, enterMenu, icon, str, is);
			break;
		case 1:
			addMenuData(stress, stressMenu, icon, str, is);
			break;
		case 2:
			addMenuData(exit, exitMenu, icon, str, is);
			break;
		case 3:
			addMenuData(path, pathMenu, icon, str, is);
			break;
		}
		boolean isCan = setListDate(option, is, str, true, playState);
		return isCan;
	}

	private void addMenuData(Vector paraVector, EMenu paraEMenu,
			ImageIcon paraImageIcon, String paraString, int size) {
		// A name already in the vector is ignored entirely: it is not moved to the end and nothing
		// is saved.
		if (isSameMenu(paraVector, paraString))
			return;

		// The recent-effects list holds at most 9 entries. When full, the oldest entry is dropped
		// and the new one appended, then all 9 menu items are rebuilt from the vector. This
		// assumes the menu holds exactly those 9 items at the front.
		if (paraVector.size() >= 9) {
			paraVector.remove(0);
			paraVector.add(new Object[] { paraImageIcon, paraString, Integer.valueOf(size) });

			// i stays 0, so each pass removes whatever item is now first, clearing the first 9
			// slots.
			int i = 0;
			for (int j = 0; j < 9; j++)
				paraEMenu.remove(i);
			setIconText(paraVector, paraEMenu);
		} else {
			// Menu items are numbered from 1, so the new item gets size()+1 before the vector
			// grows.
			createMenuItem(paraEMenu, paraVector.size() + 1, paraImageIcon, paraString);
			paraVector.add(new Object[] { paraImageIcon, paraString, Integer.valueOf(size) });
		}
		// Entries whose name is not a String leave a null slot in the saved names array. The array
		// length always matches the vector size.
		int k = paraVector.size();
		String[] names = new String[k];
		for (int m = 0; m < k; m++) {
			Object[] entry = (Object[]) paraVector.get(m);
			if (!(entry[1] instanceof String))
				continue;

			names[m] = ((String) entry[1]);
		}
		// The vector is matched to one of the four category lists by equals, not by identity. Two
		// categories with equal contents would both resolve to the first match, enter.
		if (paraVector.equals(enter))
			PlaySettings.setRecentEnterEffects(names);
		else if (paraVector.equals(stress))
			PlaySettings.setRecentStressEffects(names);
		else if (paraVector.equals(exit))
			PlaySettings.setRecentExitEffects(names);
		else if (paraVector.equals(path))
			PlaySettings.setRecentPathEffects(names);
	}

	private boolean isSameMenu(Vector paraVector, String paraString) {
		Object[] entry = null;
		int k = paraVector.size();
		for (int i = 0; i < k; i++) {
			entry = (Object[]) paraVector.get(i);
			if (!(paraString.equals(entry[1])))
				continue;

			return true;
		}

		return false;
	}

	@Override
	public Component getCellRenderer(Component component, Object object, int i, boolean isSelected, boolean iscellFocus) {
		// top-level rows (no group in the high 16 bits) come from listVector
		if (i >> 16 == 0)
			return (Component) listVector.get(i);
		return (Component) object;
	}

	@Override
	public Object getCellToolTip(Component component, Object object, int i) {
		return null;
	}

	@Override
	public boolean hasPopupMenu(Component component, Object object, int i) {
		return true;
	}

	@Override
	public Component[] getPopupMenus(Component component, Object object,int i) {
		int index = -1;
		boolean currentShapeStart = true;
		if (startCombo != null)
			index = startCombo.getIndex(startCombo.getSelectedItem());
		// startCombo entries 0, 1 and 2 match the three checkable start items; any other selection
		// leaves all three unchecked.
		currentShapeStart = (index == 0);

		click = currentShapeStart;
		previous = (index == 1);
		previousStart = (index == 2);
		EMenuItem paraNumSelect = EMenuItem.createCheck(ActionCommands.listCommands[0], this.mouseIcon, 'C', currentShapeStart);
		paraNumSelect.addActionListener(this);

		EMenuItem paraNumpage = EMenuItem.createCheck(ActionCommands.listCommands[1], null, 'W', previous);
		paraNumpage.addActionListener(this);

		EMenuItem paraRegionalCold = EMenuItem.createCheck(ActionCommands.listCommands[2], this.timeIcon, 'A', previousStart);
		paraRegionalCold.addActionListener(this);
		EMenuItem paraBatchMes = EMenuItem.create(ActionCommands.listCommands[3], 'E', 3, this);
		EMenuItem paraFormulaMes = EMenuItem.create(ActionCommands.listCommands[4], 'T', 4, this);
		EMenuItem paraEquipmentInvest = EMenuItem.create(ActionCommands.listCommands[5], 'R', 5, this);

		// index 3 is left empty as the separator slot
		Component[] comObj = new Component[7];
		comObj[0] = paraNumSelect;
		comObj[1] = paraNumpage;
		comObj[2] = paraRegionalCold;
		comObj[4] = paraBatchMes;
		comObj[5] = paraFormulaMes;
		comObj[6] = paraEquipmentInvest;
		return comObj;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int getMinHeight(int width) {
		checkLayout(width, false);
		return minimumH;
	}

	@Override
	public void willBeRemoved() {
		// Teardown is skipped while a child dialog or the option dialog is showing, so the pane
		// stays usable under them.
		if ((getSonDialog() != null) && (getSonDialog().isShowing()))
			return;
		if ((optionDlg != null) && (optionDlg.isShowing()))
			return;
		if ((view != null) && (view.getApp() != null)
				&& (view.getApp().getCanvas() != null)) {
			view.getApp().getCanvas().repaint();
		}

		if ((mediator != null)
				&& (ShapeMouseHandler.isWritable(mediator
						.getMainControl()))) {
			model.getMediator().getApp().getSelectionState().resetButton();
			model.getMediator().getApp().updateToolbar();
		}

		this.mouseIcon = null;
		this.timeIcon = null;

		// Listeners are detached before the fields are nulled. Calling this twice would throw,
		// because addMenu and the other fields are dereferenced without null checks.
		this.addMenu.removeActionListener(this);
		this.addMenu = null;
		this.enterMenu = null;
		this.stressMenu = null;
		this.exitMenu = null;
		this.pathMenu = null;

		this.enterOtherItem = null;
		this.stressOtherItem = null;
		this.exitOtherItem = null;
		this.pathOtherItem = null;
		this.customMenu = null;
		this.lineItem = null;
		this.curveItem = null;
		this.freeItem = null;
		this.freecurveItem = null;
		this.pathU = null;
		this.pathL = null;
		this.pathE = null;
		this.pathR = null;
		this.moreMenu = null;

		this.delButton.removeActionListener(this);
		this.delButton = null;
		this.title = null;
		this.start = null;
		this.startCombo.removeActionListener(this);
		this.startCombo = null;
		this.comboRenderer = null;
		this.attribute = null;

		this.attributeCombo.removeActionListener(this);
		this.attributeCombo.removeFocusListener(this);
		this.attributeCombo = null;
		this.speed = null;
		this.speedCombo.removeActionListener(this);
		this.speedCombo = null;
		this.autoCheck = null;

		this.play = null;
		this.show = null;

		this.sort = null;

		this.upButton.removeActionListener(this);
		this.upButton = null;
		this.downButton.removeActionListener(this);
		this.downButton = null;
		this.colorPanel = null;
		this.colorCombo = null;
		this.panel = null;

		if (this.list != null) {
			this.list.removeActionListener(this);
			this.list.removeAll();
		}
		this.list = null;
		this.pane = null;
		if (this.listVector != null) {
			this.listVector.clear();
			this.listVector = null;
		}
		if (this.triggerTipList != null) {
			this.triggerTipList.clear();
			this.triggerTipList = null;
		}
		if (this.tipList != null) {
			this.tipList.clear();
			this.tipList = null;
		}

		EBeanUtilities.clearComponent(this);

		if (this.model != null) {
			this.model.removePaneListener(this);
			this.model.removeStateChangeListener(this);
			this.model.removeShapeListener(this);
		}

		this.animationList = null;
		this.item = null;
		// Clears the selected state of action 787, which hasBeenAdded sets.
		this.mainControl.getActionManager().setSelectedFlag(787, false);
		if ((this.model != null) && (this.mainControl.getShapeMediator() != null)) {
			RibbonController.updateRibbonState(this.model, this.mainControl.getShapeMediator().getSelectedObjects());
		}

		this.model = null;
	}

	@Override
	public void hasBeenAdded() {
		this.mainControl.getActionManager().setSelectedFlag(787, true);

		boolean iconic = false;
		if (this.model != null) {
			JInternalFrame frame = this.model.getMediator().getApp().getDocumentHolder();
			// iconic stays false unless the frame exists and is minimized.
			if ((frame != null) && (frame.isIcon()))
				iconic = frame.isIcon();

			this.view = ((SlideEditorPanel) this.model.getMediator().getApp().getActiveView());
		}

		// When a model was already attached, only the view's document is taken. The pane listener
		// is registered only on the fallback path through the active view.
		if(this.view != null && this.model != null && !iconic){
			this.model = this.view.getDocument();
			doUpdate(iconic);
		}		
		 else
		   if ((this.mainControl.getActiveView() instanceof SlideEditorPanel)) {
		      this.view = ((SlideEditorPanel)this.mainControl.getActiveView());
		      this.model = this.view.getDocument();
		      if (!iconic) {
		        this.model.addPaneListener(this);
		      }

		      doUpdate(iconic);
		   }
		   else {
		      this.addMenu.setEnabled(false);
		      setPaneState(false);
		      clearList();
		      this.list.setEnabled(false);
		      this.play.setEnabled(false);
		      if (!iconic) {
		        this.autoCheck.setEnabled(false);
		      }
		      this.show.setEnabled(false);
		   }
		
	}

	private void doUpdate(boolean iconic) {
		this.list.setEnabled(true);
		this.show.setEnabled(true);
		this.autoCheck.setEnabled(true);			
   		// The controls are re-enabled before this check, so a locked or busy model keeps them
   		// enabled without refreshing the list.
   		if ((this.model.isLocked()) || (this.model.isBusy())) {
			return;
		}

		setSlideList();
		int mode = this.view.getCurrentMode();
		// Modes 7 to 9 clear the selection and disable editing. The auto checkbox stays on only in
		// modes 8 and 9.
		if ((mode >= 7) && (mode <= 9)) {
			if (this.list.getSelectedIndex() != null) {
				this.list.setSelectedIndex(null, this.list.getSelectMode());
				if (this.list.getSelectMode())
					this.addMenu.setText("更改");
				else {
					this.addMenu.setText("添加效果");
				}

				// Action 1017 state follows the button text: 1 for the change label, 0 for the add
				// label.
				if ("更改".equals(this.addMenu.getText()))
					this.mainControl.getActionManager().setStateIndex(1017, -1, 1);
				else {
					this.mainControl.getActionManager().setStateIndex(1017, -1, 0);
				}
				clearList();
				this.list.setEnabled(false);
				this.play.setEnabled(false);
				this.autoCheck.setEnabled((mode == 9) || (mode == 8));
				this.show.setEnabled(true);
				this.addMenu.setEnabled(false);
				setPaneState(false);
			}
		} else {
			// The selection is refreshed when there is no current slide or it has objects. An
			// empty slide, or an iconic frame, disables the editing controls.
			if (((this.model.getLastObject() == null) || (this.model.getLastObject()
					.getChildCount() != 0))
					&& (!iconic)) {
				this.updatePane();
			} else {
				this.addMenu.setEnabled(false);
				setPaneState(false);
				clearList();
				this.list.setEnabled(false);
				if (mode != 5)
					this.play.setEnabled(CustomAnimationPane.getPreviewState(this.model));
				else {
					this.play.setEnabled(false);
				}

			}
		}
	}

	public void updatePane() {
		this.solidObject = this.mediator.getSelectedObjects();
		 // With nothing selected, the list selection is cleared and the effect controls are
		 // disabled.
		 if (this.solidObject == null){
			 this.list.setSelectedIndex(null, this.list.getSelectMode());
			 if (this.list.getSelectMode()) {
		          this.addMenu.setText("更改");
		        } else {
		          this.addMenu.setText("添加效果");
		        }
			 if ("更改".equals(this.addMenu.getText()))
			          this.mainControl.getActionManager().setStateIndex(1017, -1, 1);
			        else {
			          this.mainControl.getActionManager().setStateIndex(1017, -1, 0);
			        }
			        this.addMenu.setEnabled(false);
			        setPaneState(false);
		 }
		    else
		      setListSelected(this.solidObject);
	
	}

	@Override
	public Object checkInfo(int id, Object info) {
		SlideEditorPanel ed = null;
		switch (id) {
		case 4:
			// The first notice after a dialog closes only resets the flag and does not refresh.
			if (this.isDilogShow)
				this.isDilogShow = false;
			else
				hasBeenAdded();
			return null;
		case 18:
		case 19:
			this.addMenu.setEnabled(false);
			setPaneState(false);
			clearList();
			this.list.setEnabled(false);
			this.play.setEnabled(false);
			this.autoCheck.setEnabled(false);
			this.show.setEnabled(false);
			break;
		case 1:
			this.addMenu.setEnabled(false);
			setPaneState(false);
			clearList();
			this.list.setEnabled(false);
			this.play.setEnabled(false);
			this.autoCheck.setEnabled(false);
			this.show.setEnabled(false);
			this.view = null;
			if (this.model != null) {
				this.model.removePaneListener(this);
				this.model.removeStateChangeListener(this);
				this.model.removeShapeListener(this);
				this.model = null;
				return null;
			}
			break;
		case 0:
			// This cast fails with ClassCastException if the active view is not a
			// SlideEditorPanel.
			ed = (SlideEditorPanel) this.mainControl.getActiveView();
			// Listeners move from the old model to the new one only when the active view changes,
			// so a model never holds this pane twice.
			if (this.view != ed) {
				this.list.setSelectedIndex(null, this.list.getSelectMode());

				this.addMenu.setEnabled(false);

				if (this.model != null) {
					this.model.removePaneListener(this);
					this.model.removeStateChangeListener(this);
					this.model.removeShapeListener(this);
				}
				this.view = ed;
				this.model = this.view.getDocument();
				this.model.addPaneListener(this);
				this.model.addStateChangeListener(this);
				this.model.addShapeListener(this);
				this.mediator = this.model.getMediator();
				this.list.setEnabled(true);
				this.show.setEnabled(true);
				this.autoCheck.setEnabled(true);
				if (this.model.getLastObject() != null) {
					this.animationList = this.model.getLastObject().getAnimationList();
					this.item = this.animationList.getScheme();
					setSlideList();
				} else {
					setPaneState(false);

					clearList();
					this.list.setEnabled(false);
					this.play.setEnabled(false);
					this.autoCheck.setEnabled(false);
					this.show.setEnabled(false);
				}
			}
			break;
		case 17:
			if (info == null) {
				this.addMenu.setEnabled(false);
				setPaneState(false);
				clearList();
				this.list.setEnabled(false);
				this.play.setEnabled(false);
				this.show.setEnabled(false);
			} else {
				hasBeenAdded();
			}
		}
		return null;
	}

	private void setPaneState(boolean enabled) {
		this.delButton.setEnabled(enabled);
		if (!(enabled)) {
			this.title.setText("修改效果");
			this.attribute.setText("属性:");
			// -1 leaves the combos with no selection while the pane is disabled.
			this.startCombo.setSelectedItem(-1);
			this.attributeCombo.setSelectedItem(-1);
			this.attributeCombo.setPopupVisible(false);
			this.speedCombo.setSelectedItem(-1);
		}

		this.title.setEnabled(enabled);
		this.start.setEnabled(enabled);
		this.startCombo.setEnabled(enabled);
		this.attribute.setEnabled(enabled);
		this.attributeCombo.setEnabled(enabled);
		this.speed.setEnabled(enabled);
		this.speedCombo.setEnabled(enabled);
		if (enabled) {
			int[] selectedIndex = this.list.getSelectedIndex();
			if ((selectedIndex == null) || (selectedIndex.length <= 0))
				return;
			int count = selectedIndex.length;
			int[] groups = new int[count];
			int[] indexes = new int[count];
			// values above 0xFFFF carry the group in the high bits and the index in the low 16 bits
			for (int i = 0; i < count; i++) {
				// Selected values above 65535 pack a group number in the high bits and an index in
				// the low 16 bits; e.g. 0x20003 (131075) gives group 2, index 3. The (short) cast
				// keeps only the low 16 bits, so an index of 32768 or more would come out
				// negative.
				if (selectedIndex[i] > 65535) {
					groups[i] = (selectedIndex[i] / 65536);
					indexes[i] = (short) selectedIndex[i];
					continue;
				}

				groups[i] = 0;
				indexes[i] = selectedIndex[i];
			}

			// The list positions from getInListIndex must come out in ascending order, or the
			// contiguity test below rejects them.
			int[] inListIndex = getInListIndex(groups, indexes);
			int length = inListIndex.length;
			int contiguous = 1;

			// The selection counts as contiguous only when each entry of inListIndex is exactly
			// one more than the previous one; e.g. {4,5,6} passes but {4,6} does not. A single
			// entry is always contiguous.
			if (length > 1) {
				for (int m = 0; m < length; m++) {
					if ((m + 1 < length) && (inListIndex[m] != inListIndex[(m + 1)] - 1)) {
						contiguous = 0;
						break;
					}
				}
			}
			// Reordering is offered only when the selection is one unbroken run and it can move at
			// least one way: its first entry is not row 0, or its last position is not the final
			// entry of groupIndexs.
			this.sort.setEnabled(((selectedIndex[0] != 0) || (inListIndex[(length - 1)] != this.groupIndexs.size() - 1)) && (contiguous != 0));
			this.upButton.setEnabled((selectedIndex[0] != 0) && (contiguous != 0));
			this.downButton.setEnabled((inListIndex[(length - 1)] != this.groupIndexs.size() - 1) && (contiguous != 0));
			
			this.mainControl.getActionManager().setEnabled3(1021, 
					(selectedIndex[0] != 0) && (contiguous != 0));
			this.mainControl.getActionManager().setEnabled3(1022, 
					(inListIndex[(length - 1)] != this.groupIndexs.size() - 1) && (contiguous != 0));
		
			this.mainControl.getActionManager().setEnabled3(1019, true);
			this.mainControl.getActionManager().setEnabled3(1020, true);
		} else {
			this.sort.setEnabled(false);
			this.upButton.setEnabled(false);
			this.downButton.setEnabled(false);
			this.mainControl.getActionManager().setEnabled3(1021, false);
			this.mainControl.getActionManager().setEnabled3(1022, false);
			this.mainControl.getActionManager().setEnabled3(1019, false);
			this.mainControl.getActionManager().setEnabled3(1020, false);
		}
	}

    public void setListSelected(ISolidObject[] o) {
        boolean unSupport = false;
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(o);
        if (objects != null) {
            addMenu.setText("\u6dfb\u52a0\u6548\u679c");
            int size = objects.length;
            for (int i = 0; i < size; i++) {
                if (objects[i] != null) {
                    // For a group, its direct children are checked; a type 8 child blocks
                    // animation for the whole selection.
                    if (objects[i].isGroup()) {
                        ISolidObject[] arr = objects[i].getObjects();
                        if (arr != null) {
                            int l = arr.length;
                            for (int j = 0; j < l; j++) {
                                if (arr[j] != null && arr[j].getObjectType() == 8) {
                                    unSupport = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (objects[i].getObjectType() == 8) {
                            unSupport = true;
                            break;
                        }
                    }
                }
            }
        }
        // Some selected object does not support animation: the pane is disabled, but the play
        // button still follows how many animations the current scheme holds.
        if (unSupport) {// 存在不支持动画效果的对象
            addMenu.setEnabled(false);
            setPaneState(false);
            clearList();
            list.setEnabled(false);
            animationList = model.getCurrentPage().getAnimationList();
            item = animationList.getScheme();
            setPlayButtonState(item.getAnimationCount());
        } else {// 可以进行编辑
            boolean coustomPath = false;
            // Only the first entry of o decides whether the selection is a custom path; o must
            // hold at least one element here.
            if (o[0] != null) {
                coustomPath = o[0].getObjectType() == 20;
            }
            if (coustomPath) {// 自定义路径时显示更改按钮
                addMenu.setText("\u66f4\u6539");
            }
            Vector<Integer> m = mediator.findMatchingPositions(o, coustomPath, animationList);
            if (m != null) {// 存在动画
                int size = m.size();
                // A custom path matched by more than one animation cannot be edited as a path.
                notEditPath = coustomPath && size > 1;
                int[] indexs = new int[size];
                for (int i = 0; i < size; i++) {
                    int k = (Integer) m.get(i);
                    indexs[i] = k;
                }
                list.setSelectedIndex(indexs, false);
                setSelectedState();
            } else {// 不存在动画
                list.setSelectedIndex(null, list.getSelectMode());
                setPaneState(false);
                // Edit mode 3 never allows adding an effect, and neither does a child of a type 21
                // parent that is not JalsaLio.
                boolean hasAnimation = model.getEditMode() != 3;
                if (o[0] != null) {
                    Object parentObject = o[0].getParentObject();//获取所属的父对象
                    if(parentObject != null && ((ISolidObject) parentObject).getObjectType() == 21 &&
                            !((ISolidObject)parentObject).isJalsaLio()){
                        hasAnimation = false;
                    }
                }
                addMenu.setEnabled(hasAnimation);
            }
        }
        // 根据按钮文字设置自定义动画控制状态
        if("\u66f4\u6539".equals(addMenu.getText())){
            mainControl.getActionManager().setStateIndex(1017,-1,1);
        }else{
            mainControl.getActionManager().setStateIndex(1017,-1,0);
        }
    }

    public void changeToPath(ISolidObject pathObject) {
        //转换动画并更新
        int[] indexs = list.getSelectedIndex();
        // Does nothing when the list has no selection.
        if (indexs == null) {
            return;
        }
        int size = indexs.length;
        DoorData doors = pathObject.getCellObjectSheet();
        CompoundEdit composite = null;
        // Several selected animations are grouped into one composite edit, which is ended and
        // fired once after the loop so they undo as one step; a single change is fired right away.
        if(size>1){
            composite = new CompoundEdit();
        }
        Vector<ISolidObject> objectsV = new Vector<ISolidObject>();
        Vector<AnimationEffect> animationsV = new Vector<AnimationEffect>();
        SheetModel sheetModel = model.getCurrentPage();
        // Goes from the last selected index to the first, so the first selected animation (i == 0)
        // is the one that gets the given path object, and every later one gets its own clone.
        for (int i = size - 1; i >= 0; i--) {
            AnimationEffect animation = getSelectedAnimation(indexs[i]);
            ISolidObject object;
            int[] index = {indexs[i]};
            // Indexes above 0xFFFF take the object from the animation's own id; smaller ones look
            // it up through the current scheme's object id at that index.
            if (indexs[i] > 0xFFFF) {
            	object = sheetModel.findChildById(animation.getRepeatType());
            } else {
            	object = animation == null ? null : sheetModel.findChildById(item.getObjectId(indexs[i]));
            }
            if (animation != null) {
                final int oldType = animation.getEffectType();
                int oldId = animation.getEffectId();
                AnimationEdit edit = new AnimationEdit(sheetModel, animation, model, 3);
                // The data is copied before and after the change so the edit keeps separate old
                // and new snapshots for undo and redo.
                edit.setOldData((short[]) animation.getData().clone());
                //设置默认动画效果
                edit.setEffectChange(oldType, oldId, 3, 64, index[0] > 0xFFFF);
                ISolidObject pObj;
                // Each animation needs its own path object, so every one but the first gets a
                // clone; its column number is set to -1 before the clone is added as an animation
                // path.
                if (i > 0) {
                    pObj = (ISolidObject) pathObject.clone(doors, doors, doors.size(), false);
                    ((ISolidObject)pObj).setColumnNumber(-1);
                } else {
                    pObj = pathObject;
                }
                //过滤原本是路径动画时
                if (animation.getEffectType() == 3) {
                    ISolidObject pathObj = getPathSolidObject(indexs[i]);
                    object.removeAnimationPath(pathObj);
                    edit.addPath(pathObj);
                }
                object.addAnimationPath(pObj);
                edit.addPath(pObj);
                animation.setSourceId(pObj.getColumnNumber());
                animation.setEffectTypeAndId(3, 64);
                mediator.alignToTextAnchor(object, pObj, animation);
                edit.setNewData((short[]) animation.getData().clone());
                if(composite != null){
                    composite.addEdit(edit);
                }else{
                    model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
                }
                objectsV.add(object);
                objectsV.add(pathObject);
                animationsV.add(animation);
            }
        }
        mediator.updateAnimations(sheetModel, animationsV, false, false);
        mediator.refreshObjects(objectsV);
        if (composite != null) {
            composite.end();
            model.fireUndoableEditUpdate(composite, "\u52a8\u753b\u8bbe\u7f6e");
        }
        resetList(item.getAnimationCount());
        setSelectedState();
        if (mayAutoPlay()) {
            AnimationScheme scheme = sheetModel.getAnimationList().getScheme();
            if (scheme != null) {
                int[] old = scheme.getObjectIds();
                int[] oldDly = scheme.getDelays();
                int length = animationsV.size();
                int[] ids = new int[length];
                int[] delays = new int[length];
                // Walks the selection backwards so the result runs in list order: objectsV holds
                // two entries per animation (object, then path), so entry 2*j is the object for
                // animationsV entry j; with three animations, j=0 fills ids[2] and j=2 fills
                // ids[0].
                for (int i = length - 1, j = 0; i >= 0; i--, j++) {
                    ISolidObject so = objectsV.get(2 * j);
                    ids[i] = so.getObjectID();
                    delays[i] = animationsV.get(j).getExtra();
                }
                // The scheme's ids and delays are swapped to cover just the changed animations for
                // playback, then put back after play(6), so the stored scheme ends up as it was.
                scheme.setObjectIds(ids);
                scheme.setDelays(delays);
                view.getAnimationPlayer().play(6);
                scheme.setObjectIds(old);
                scheme.setDelays(oldDly);
            }
        }
    }

    public float getEmphCustomScaleSize() {
        return emphCustomScaleSize;
    }

    public void setEmphCustomScaleSize(float emphCustomScaleSize) {
        this.emphCustomScaleSize = emphCustomScaleSize;
    }

	/**
	 * Handles the actions of the pane's buttons, combo boxes, list and menu items.
	 */
	@Override
	public
	void actionPerformed(ActionEvent e)
	{
		Object object = e.getSource();
		String actionCommand = e.getActionCommand();
		int cmd = e.getID();

		if (view == null)
		{
			return;
		}

		PageRenderer handler4 = view.getChartEditor();

		// 如果当前自定义动画任务栏为运动模式，则需结束运动模式
		if(handler4 != null && handler4.getMode() == 1 && handler4.isBusy())
		{
			// Only a cmd of 1 ends a running preview here. Clearing handler4 afterwards makes the
			// later refresh checks skip it, so it is not refreshed twice.
			if(cmd == 1)
			{
				handler4.refresh();
				handler4 = null;
			}
		}
		boolean enforceAttrState = false;
		// The preview handler is refreshed before the slide show opens, so the show does not start
		// while an animation preview is still running.
		if (object == show)
		{
			
			if(handler4 != null && handler4.getMode() == 1 && handler4.isBusy())
			{
				handler4.refresh();
			}
			
			
			view.setPendingFlag(true);
			view.getInputHandler().preview(3);
			if (SlideEditorPanel.slideShowWindow != null) {
				SlideEditorPanel.slideShowWindow.toFront();
			}
		} 
		else if (object == play)
		{
			// The button's label holds the play/stop state: "播放" means nothing is playing and the
			// click starts one; any other label stops playback.
			if (play.getText().equalsIgnoreCase("播放")) {
				
				if(handler4 != null && handler4.isBusy())
				{
					handler4.refresh();
					handler4 = null;
				}
				
				play.setText("停止");
				play.setIcon(ImageLoader.getIcon(mediaIconConst[2]));
				IShapeMediator mediator =view.getMediator();
				// A shape still in text editing is closed first, so the preview does not run over
				// an open editor.
				if (mediator != null) {
					ShapeView pane = mediator.getView();
					if (pane != null && pane.isEditing()) {
						pane.stopEdit();
					}
				}
				view.getInputHandler().startShow(4, false);
			} 
			else
			{
				
				if(handler4 != null && handler4.isBusy())
				{
					handler4.refresh();
					handler4 = null;
				}
				
			}
		} 
		else if (object == autoCheck) 
		{
			// The auto-preview choice is written to both PlaySettings and the command state (756,
			// 58), so the ribbon and the pane show the same value.
			boolean auto = mayAutoPlay();
			PlaySettings.setAutoPlay(auto);
			mainControl.getActionManager().setAttribute(756, 58, auto);

			if(handler4 != null && handler4.isBusy())
			{
				handler4.refresh();
			}
		}
		boolean isStructrueChange = false;
		Vector vec = new Vector();
		Vector vpath=new Vector();
		// A menu item counts as a colour pick only while the right-click colour popup is open
		// (isColorShow).
		if (object instanceof EMenuItem && isColorShow) {
			AnimationEdit edit = null;
			// 选择的动画索引；
			int[] selIndex = list.getSelectedIndex();
			if(selIndex == null)
			{
				return;
			}
			int leng = selIndex.length;
			if(leng != 1)
			{
				edit = null;
				CompoundEdit ce = null;
				// With several animations selected, every change goes into one CompoundEdit, so a
				// single undo reverts them all. If any selected entry has no animation, the method
				// returns before the edit is fired.
				for (int i = 0; i < leng; i++) {
					edit = null;
					int index = selIndex[i];

					AnimationEffect anim = getSelectedAnimation(index);
					if (anim == null) {
						return;
					}
					int commandId = ((EMenuItem) object).order;
					// Items 43..54 map onto the twelve preset colours, for example order 45 gives
					// colorIndex 2. Items from 64 up are palette colours: the index is stored as
					// -1 and the RGB value is kept instead.
					if (commandId >= 43 && commandId <= 54) {
						if (ce == null) {
							ce = new CompoundEdit();
						}
						// colorIndex keeps the raw order for palette picks (the >= 64 branch) but
						// is shifted by 43 for presets, so it can only index colors in the preset
						// case.
						colorIndex = commandId - 43;
						color = this.colors[colorIndex];
						// 动画record
						edit = new AnimationEdit(anim, this.model);
						edit.recordInt(16120,
								1, anim.getClipId(),
								colorIndex);
						ce.addEdit(edit);
						anim.setClipId(colorIndex);
					} 
					else if (commandId >= 64) {
						if (ce == null) {
							ce = new CompoundEdit();
						}
						colorIndex = commandId;
						color = ColorUtil2.paletteColor(commandId);
						// 动画record
						edit = new AnimationEdit(anim, this.model);
						edit.recordInt(16120,
								1, anim
										.getClipId(), -1);
						edit.recordInt(16121,
								1, anim.getStrokeId(),
								color.getRGB());
						ce.addEdit(edit);
						anim.setClipId(-1);
						anim.setStrokeId(color.getRGB());
					}

					if (colorCombo != null) {
						if (color != null) {// 设置颜色
							colorCombo.setSelectedColor(color);
							colorCombo.setCurrentColor(color);
						}
					}
					vec.add(anim);
				}

				// The group edit is fired only if at least one item was in a colour range. An
				// unrelated menu item leaves ce null, and nothing is recorded.
				if (ce != null) {
					if (mayAutoPlay()) {
						justShowOneAni(vec);
					}
					this.model.fireUndoableEditUpdate(ce,
							"动画设置");
				}
			} 
			else 
			{
				AnimationEffect anim = getSelectedAnimation(selIndex[0]);
				if (anim == null) {
					return;
				}
				// animationType and effectIndex are refreshed from the single selection, because
				// later submenu handling depends on them.
				animationType = anim.getType();
				effectIndex = anim.getEffect();
				int commandId = ((EMenuItem) object).order;
				if (commandId >= 43 && commandId <= 54) {
					colorIndex = commandId - 43;
					color = this.colors[colorIndex];
					// 动画record
					edit = new AnimationEdit(anim, this.model);
					edit.recordInt(16120,
							1, anim.getClipId(),
							colorIndex);
					anim.setClipId(colorIndex);
				} 
				else if (commandId >= 64) 
				{
					colorIndex = commandId;
					color = ColorUtil2.paletteColor(commandId);
					// 动画record
					edit = new AnimationEdit(anim, this.model);
					edit.recordInt(16120,
							1, anim.getClipId(),
							-1);
					edit.recordInt(16121,
							1, anim
									.getStrokeId(), color.getRGB());
					anim.setClipId(-1);
					anim.setStrokeId(color.getRGB());
				}

				if (colorCombo != null) {
					if (color != null) {// 设置颜色
						colorCombo.setSelectedColor(color);
						colorCombo.setCurrentColor(color);
					}
				}
				vec.add(anim);
				// edit stays null when the order is in neither colour range. In that case there is
				// no scheme refresh, no preview and no undo record.
				if (edit != null) {
					// 更新动画方案
					refreshAnimationScheme(this.item, selIndex[0]);
					if (mayAutoPlay()) {
						justShowOneAni(vec);
					}
					this.model.fireUndoableEditUpdate(edit,
							"动画设置");
				}
			}
		}

		// A hit on an attribute menu item marks just that entry as selected in select and mirrors
		// it into the attribute combo.
		if (menuItem != null) {
			int len = menuItem.length;
			int index = -1;
			for (int i = 0; i < len; i++) {
				if (object == menuItem[i]) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				// 将选择索引设置为选定状态
				for (int i = 0; i < len; i++) {
					select[i] = index == i;
				}
				attributeCombo.setSelectedItem(index);
			}
		}
		if (stressMenuItem != null) {
			int len = stressMenuItem.length;
			int index = -1;
			for (int i = 0; i < len; i++) {
				if (object == stressMenuItem[i]) {
					index = i;
					// Submenu item 4 of emphasis effect 0 opens the custom size dialog. Auto
					// preview is turned off while the modal dialog is open and turned back on
					// after it closes.
					if (animationType == 1 && effectIndex == 0 && index == 4) {
						float size = getSize(selectState[0], 0);

						// 选择的动画索引；
						int[] selIndex = list.getSelectedIndex();
						if(selIndex == null)
						{
							return;
						}
						AnimationEffect anim = getSelectedAnimation(selIndex[0]);
						if (anim == null) {
							return;
						}
						emphCustomScaleSize = anim.getOpacityScale();
						// 如果动画尺寸为-1，说明没有设置过动画尺寸，需设为当前值
						if (size == -1)
						{
							size = emphCustomScaleSize;
						}
						setMayAutoPlay(false);
						new ScaleDialog(mainControl.getFrame(), this, size);
						setMayAutoPlay(true);
						// 如果尺寸大小与当前一致并且不是99.99(表示用户设置的自定义值99.99)，则直接返回 
						if (size == emphCustomScaleSize && !(size - 99.99 < 0.01)) 
						{
							if (size == -1)
							{
								setEmphCustomSizeValue();
							}
							return;
						}

						index = 4;
						attributeCombo.setSelectedItem(4);
						setAttributeComboData(0, vec);
					}
					// Item 4 of emphasis effect 8 works the same way, but opens the custom angle
					// dialog. If the angle is unchanged the method returns before any state is
					// updated.
					if (animationType == 1 && effectIndex == 8
							&& index == 4) 
					{
						float angel = getSize(selectState[0], 8);

						// 选择的动画索引；
						int[] selIndex = list.getSelectedIndex();
						if(selIndex == null)
						{
							return;
						}
						AnimationEffect anim = getSelectedAnimation(selIndex[0]);
						if (anim == null)
						{
							return;
						}
						emphCustomScaleSize = anim.getOpacityScale();
						if (angel == -1)
						{
							angel = emphCustomScaleSize;
						}
						setMayAutoPlay(false);
						new CustomAngleDialog(mainControl.getFrame(), this, angel);
						setMayAutoPlay(true);
						// 如果角度与当前一致，则直接返回 
						if (angel == emphCustomScaleSize) {
							if (angel == -1)
							{
								setEmphAngleValue();
							}
							return;
						}

						index = 4;
						attributeCombo.setSelectedItem(4);
						setAttributeComboData(0, vec);
					}
					break;
				}
			}
			if (index != -1) {
				int iii = 0;
				// 强调中的填充底纹,线条颜色等类别
				if (animationType == 1 && (effectIndex == 0 || effectIndex == 8)) {
					if (index <= 4) {
						isSelected = index;
						selectState[0] = index;
						attributeCombo.setSelectedItem(index);
						
						//如果是自定义尺寸，并且强调特效是填充样式,设置
						if(index == 4 && effectIndex == 0)
						{
							setEmphCustomSizeValue();
						}

						//如果是自定义角度
						if(index == 4 && effectIndex == 8)
						{
							setEmphAngleValue();
						}
					} 
					else {
						selectState[1] = index;
					}
				} 	
				else if (index <= 3) {
					iii = 0;
					selectState[iii] = index;
					attributeCombo.setSelectedItem(index);
				} 
				else {
					iii = 1;
					selectState[iii] = index;
				}
			}
		}

		// 字体类型的风格点击事件
		if (fontMenu != null)
		{
			int len = fontMenu.length;
			for (int i = 0; i < len; i++)
			{
				if (object == fontMenu[i])
				{
					// Each font style menu item toggles its own flag, so bold, italic and
					// underline can be combined.
					fontStyle[i] = !fontStyle[i];
					attributeCombo.setSelectedItem(i);

				} 
			}
		}
		
		// Effect menu items carry commands such as "3. Name". The label is the text after the
		// first space, and the effect family is found by comparing the item's icon with each icon
		// table in turn: enter (0), emphasis (1), exit (2), then path (3).
		if (actionCommand != null && actionCommand.contains(". ")) {
			int type = -1, idx = -1;
			String label = actionCommand
					.substring(actionCommand.indexOf(" ") + 1);
			ImageIcon icon = (ImageIcon) ((EMenuItem) object)
					.getIcon();
			int len = enterIconConst.length;
			for (int i = 0; i < len; i++)
				if (icon.equals(ImageLoader.getIcon(enterIconConst[i])))// 判断是哪类动画
				{
					type = 0;
					idx = i;
					break;
				}
			if (type == -1 && idx == -1) {
				len = stressIconConst.length;
				for (int i = 0; i < len; i++)// 判断是哪类动画
					if (icon.equals(ImageLoader.getIcon(stressIconConst[i]))) {
						type = 1;
						idx = i;
						break;
					}
				if (type == -1 && idx == -1) {
					len = exitIconConst.length;
					for (int i = 0; i < len; i++)// 判断是哪类动画
						if (icon.equals(ImageLoader.getIcon(exitIconConst[i]))) {
							type = 2;
							idx = i;
							break;
						}

					if (type == -1 && idx == -1) {
						// The last path icon is left out of the search, so it never maps to a path
						// effect.
						len = pathIconConst.length - 1;
						for (int i = 0; i < len; i++)// 判断是哪类动画
							if (icon
									.equals(ImageLoader.getIcon(pathIconConst[i]))) {
								type = 3;
								idx = i;
								break;
							}
					}
				}
			}
			// If no icon matched, type and idx stay -1 when passed on.
			setListData(type, idx, label);
			enforceAttrState = true;
		} else if (actionCommand != null) {
			// The list commands are compared by reference, so actionCommand must be the same
			// String instance taken from ActionCommands.listCommands.
			if (actionCommand == ActionCommands.listCommands[0]) {
				// 单击时开始:0
				click = true;
				previous = false;
				previousStart = false;
				startCombo.setSelectedItem(0);
				// The three start modes (on click, with previous, after previous) are mutually
				// exclusive: exactly one of the three flags is set.
				setListStartState(0, true);
			} else if (actionCommand == ActionCommands.listCommands[1]) {
				click = false;
				previous = true;
				previousStart = false;

				startCombo.setSelectedItem(1);
				setListStartState(1, true);
			} else if (actionCommand == ActionCommands.listCommands[2]) {
				click = false;
				previous = false;
				previousStart = true;
				startCombo.setSelectedItem(2);
				setListStartState(2, true);
			} else if (actionCommand == ActionCommands.listCommands[3])// 打开动画的选项对话框
			{
				openOptionDialog(0);
			} else if (actionCommand == ActionCommands.listCommands[4])// 打开动画的时间对话框
			{
				openOptionDialog(1);
			} else if (actionCommand == ActionCommands.listCommands[5])// 删除动画
			{
				delAction();
				enforceAttrState = false;
			} else if (actionCommand == ActionCommands.pathCommands[0])
			{
				// Any pending path is cleared before a new drawing starts, so only one path is
				// ever in progress. The argument picks the path drawing kind 0..3.
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator
						.startPathDrawing(0);
			} else if (actionCommand == ActionCommands.pathCommands[1])
			{
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator
						.startPathDrawing(1);
			} else if (actionCommand == ActionCommands.pathCommands[2])
			{
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator.startPathDrawing(
						2);
			} else if (actionCommand == ActionCommands.pathCommands[3])
			{
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator
						.startPathDrawing(3);
			}
		}

		if (object == addMenu) {
			
			// addPath is true only when the button reads "添加效果" (add), as opposed to "更改"
			// (change).
			addPath=addMenu.getText().equals("添加效果");
			ShapeContextMenu menu = new ShapeContextMenu(
					mainControl);
			menu.exFlag|= 2;
			MenuItemData data = (MenuItemData)((EMenuItem) mainControl.menuResource.getMenuComponent(8484, 16899)).menuData.clone();
			
		
			menu.showMenu(null, data,8484, addMenu, 0, addMenu.getHeight());
			
		} else if (object == startCombo)// 开始选项框
		{
			int selIndex = startCombo.getIndex(startCombo
					.getSelectedItem());
			if (selIndex != -1)
			{
				// cmd 0 applies the start mode with the extra flag. Other commands use the
				// one-argument overload.
				if (cmd == 0)
				{
					setListStartState(selIndex, true);
				} else {
					setListStartState(selIndex);
				}
			}
			// On cmd 1 the renderer cells are sized to the combo width minus 20 pixels. Every
			// other cmd marks the renderer as collapsed.
			if (cmd == 1) {
				comboRenderer.setCellSize(
						startCombo.getWidth() - 20,
						LayoutConstants2.ITEM_HEIGHT);
			}
			if (comboRenderer != null) {
				comboRenderer
						.setCollapsed(!(cmd == 1));
			}

		} else if (object == attributeCombo) {
			setAttributeComboData(cmd,vec);
		} else if (object == speedCombo) {
			int selIndex = speedCombo.getIndex(speedCombo.getSelectedItem());
			//选择的动画索引；
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			int len = indexs.length;
			AnimationEffect anim = null;
			if(len != 1)
			{
				CompoundEdit edit = null;
				int oldDelayNum = 0, newDelayNum = 0;
				edit = new CompoundEdit();
				for(int i = 0; i < len; i++)
				{
					anim = getSelectedAnimation(indexs[i]);
					if(anim == null)
					{
						return;
					}
					int type = anim.getType();
					int effect = anim.getEffect();
					// Emphasis effects 4, 6, 7, 28 and 30 keep their speed as an effect speed
					// (field 16140); all other effects use the general speed field 3.
					if (type == 1
							&& (effect == 4 || effect == 6 || effect == 7
									|| effect == 28 || effect == 30)) {
						if (selIndex != anim.getSpeed()) {
							// 动画record
							AnimationEdit editTemp = new AnimationEdit(anim,
									this.model);
							editTemp.recordFloat(16140,
									0, anim
											.getSpeed(), selIndex);
							edit.addEdit(editTemp);
							// A seven-entry list (speedCount 7) stores selIndex as is; otherwise
							// the first entry is skipped, for example selIndex 3 is stored as 2.
							// For the general speed field the same rule applies with 5 entries.
							anim.setSpeed(speedCount == 7 ? selIndex : selIndex - 1);
						}
					} else {
						// 动画record
						AnimationEdit editTemp = new AnimationEdit(anim,
								this.model);
						editTemp.recordFloat(3,
								-1, anim
										.getSpeed(), selIndex);
						edit.addEdit(editTemp);
						anim.setSpeed(speedCount == 5 ? selIndex
								: selIndex - 1);
					}
					vec.add(anim);
				}
				if(!edit.isEmpty())
				{
					for(int i = 0; i < len; i++)
					{
						refreshAnimationScheme(this.item, indexs[i]);
					}
					this.model.fireUndoableEditUpdate(edit,
							"动画设置");
					if(mayAutoPlay())
					{
						view.getInputHandler().preview(6);
					}
				}
			}
			else
			{
				anim = getSelectedAnimation(indexs[0]);
				if(anim == null)
				{
					return;
				}
				animationType = anim.getType();
				effectIndex = anim.getEffect();

				if (animationType == 1
						&& (effectIndex == 4
								|| effectIndex == 6
								|| effectIndex == 7
								|| effectIndex == 28 || effectIndex == 30)) {
					if (selIndex != anim.getSpeed()) {
						int oldDelayNum = anim.getSpeed();
						int newDelayNum = speedCount == 7 ? selIndex : selIndex - 1;
						// 动画record
						AnimationEdit edit = new AnimationEdit(anim,
								this.model);
						edit.recordInt(3,
								-1, oldDelayNum,
								newDelayNum);
						edit.recordInt(16140,
								0, anim
										.getTimingPreset(), selIndex);
						this.model.fireUndoableEditUpdate(edit,
								"动画设置");
						int spdIdx = speedCount == 7 ? selIndex : selIndex - 1;
						anim.setTimingPreset(spdIdx);
						// With eight speed entries, entry 0 holds a custom duration such as "1.5
						// …". The number before the first space is parsed and the animation's end
						// becomes start + 1.5.
						if (speedCount == 8 && selIndex == 0) {
							String str = (String) (speedCombo.getSelectedItem());
							int tail = str.indexOf(" ");
							if (tail != -1) {
								float trk = Float.parseFloat(str.substring(0,
										tail));
								anim.setTimes(anim.getStartTime(), anim.getStartTime()
										+ trk);
							}
						}
						refreshAnimationScheme(this.item, indexs[0]);

						vec.add(anim);
						if(mayAutoPlay())
						{
							justShowOneAni(vec);
						}
					}
				} else {
					CompoundEdit ce = null;
					int oldDelayNum = anim.getSpeed();
					int newDelayNum = speedCount == 5 ? selIndex : selIndex - 1;
					// An old speed of -1 means the length came from a time range. The range reset
					// is recorded together with the speed change in one compound edit, so undo
					// restores both.
					if (oldDelayNum == -1) {
						ce = new CompoundEdit();
					}
					// 动画record
					AnimationEdit edit = new AnimationEdit(anim, this.model);
					edit.recordInt(3,
							-1, oldDelayNum,
							newDelayNum);
					if (ce == null) {
						this.model.fireUndoableEditUpdate(edit,
								"动画设置");
					} else {
						AnimationEdit editTemp = new AnimationEdit(
								anim, this.model);
						editTemp.recordFloat(-1, -1, anim.getEndTime() - anim.getStartTime(), 0.0F);
						ce.addEdit(editTemp);
						ce.addEdit(edit);
						ce.end();
						this.model.fireUndoableEditUpdate(ce,
								"动画设置");
					}
					anim.setSpeed(newDelayNum);
					// Same custom-duration parsing as above, but for a six-entry general speed
					// list.
					if (speedCount == 6 && selIndex == 0) {
						String str = (String) (speedCombo.getSelectedItem());
						int tail = str.indexOf(" ");
						if (tail != -1) {
							float trk = Float.parseFloat(str.substring(0, tail));
							anim.setTimes(anim.getStartTime(), anim.getStartTime() + trk);
						}
					}

					refreshAnimationScheme(this.item, indexs[0]);
					vec.add(anim);
					if(mayAutoPlay())
					{
						justShowOneAni(vec);
					}
				}
			}
		} else if (object == delButton) {
			PageRenderer handler = view.getChartEditor();
			if (handler != null) {
				// A path still being drawn is finished (without keeping the input) before
				// deleting, so no half-drawn path is left pointing at a removed animation.
				if (handler.isBusy() || handler.getMode() == 0) {
					handler.finishInput(false);
				}
			}
			isStructrueChange = true;
			delAction();
			enforceAttrState = false;
		} else if (object == list) {
			
			if (cmd == 0)
			{
				setSelectedState();
				
			}
			else if (cmd == 1) {
				this.openOptionDialog(0);
			} else if (cmd == 2) {
				PageRenderer handler = view.getChartEditor();
				if (handler != null) {
					if (handler.isBusy() || handler.getMode() == 0) {
						handler.finishInput(false);
					}
				}
				delAction();
				isStructrueChange = true;
				// Once the list is empty, command 263 is disabled.
				if (item.getCount() == 0) {
					mainControl.getActionManager().setEnabled3(263, false);
				}
			} else if(cmd == 3)
			{
				if(mediator == null)
				{
					return ;
				}
				if(list.isEnabled() && !ObjectRenderUtil.isEditBlocked(mediator.getMainControl()))
				{
					ISolidObject[] objects = mediator.getSelectedObjects();
					int[] indexs = list.getSelectedIndex();
					
					if(objects != null)
					{
						// The object-editing flag is only kept for the span of this reselection;
						// it is reset at the end of the block.
						isObjectEdit = (objects.length == 1) && objects[0].isEditing();
						mediator.deSelectAll(false);
						mediator.setActiveObject(null, false);
					}
					
					if(indexs != null)
					{
						int leng = indexs.length;
						int animType = -1;
						AnimationEffect anim = null;
						for(int i = 0; i< leng ; i++)
						{
							anim = getSelectedAnimation(indexs[i]);
							if(anim != null)
							{
								animType = anim.getType();
								if(animType == 3)
								{
									// For path animations, the path shape itself is selected on
									// the canvas along with the list entry.
									ISolidObject path = getPathSolidObject(indexs[i]);
									if(path != null)
									{
										mediator.select(path, false, false);
									}
								}
							}
						}
						
						int count = indexs.length;
						int type = -1;
						// The array is sized to the selection count. For list indices above 65535,
						// the object is looked up through the animation's own object id instead of
						// the scheme entry.
						objects = new ISolidObject[leng];
						for(int i = 0; i < count ; i++)
						{
							anim = getSelectedAnimation(indexs[i]);
							if(indexs[i] > 65535)
							{
								int groupId = anim.getRepeatType();
								objects[i] = model.getLastObject().findChildById(groupId);
							}
							else
							{
								objects[i] = model.getLastObject().findChildById(this.item.getObjectId(indexs[i]));
								
							}
							
						}
						RibbonController.updateRibbonState(model, objects);
						
						type = -1;
						anim = getSelectedAnimation(indexs[0]);
						if(anim != null)
						{
							type = AnimationUtil.getCustomIndex(anim.getType(), anim.getEffect(),1);
							// Type -2 means the selected animations map to different custom effect
							// indices.
							for(int i = 1; i < leng; i++)
							{
								AnimationEffect other = getSelectedAnimation(indexs[i]);
								if(other != null && type != AnimationUtil.getCustomIndex(other.getType(), other.getEffect(),1))///查找自定义动画类型得到的类型是否一致
								{
									type = -2;
								}
							}
							setSlideCustomIdx(type);
						}
						
					}
					else
					{
						addMenu.setEnabled(false);
						setPaneState(false);
						mainControl.getActionManager().setEnabled3(263, false);
					}
					
					if(list.getSelectedIndex() != null)
					{
						addMenu.setText("更改");
						mainControl.getActionManager().setStateIndex(1017, -1, 1);
					}
					// The list selection is restored, because deselecting the objects on the
					// canvas above may have cleared it.
					list.setSelectedIndex(indexs, true);
					isObjectEdit = false;
					
				}
			}
		}else if (object == upButton || object == downButton) {
			animationMove(handler4, object == upButton);
		} 
		else if (object == pathU) {
			isLock = false;
			attributeCombo.setSelectedItem(0);
			setPathAttribute();
		} else if (object == pathL) {
			isLock = true;
			attributeCombo.setSelectedItem(1);
			setPathAttribute();
		} else if (object == pathE) {
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			ISolidObject path = null;
			int leng = indexs.length;
			if(leng == 1)
			{
				path = getPathSolidObject(indexs[0]);
				if(path != null)
				{
					mediator.select(path, true,false);
				}
				vpath.add(path);
			}
			// Line edit mode is toggled only while the first selected object has no pointer path.
			// If command 353 is checked, it is switched off before line editing turns on.
			if(mediator != null && mediator.getSelectedObjects() != null && mediator.getSelectedObjects()[0].getAnimationPathByPointer() == null)
			{
				isEdit = !isEdit;
				AppContext2 control = view.getApp();
				boolean lineModel =control.getMediator().getView().isLineEdit();
				lineModel=!lineModel;
				
				if (lineModel && control.getActionManager().isSelected(353))
				{
					( control.getCommands()).perform(11, 353, 537,
							null, 0, 0);
				}
				
				control.getMediator().getView().setLineEdit(
						lineModel);
			}


		} else if (object == pathR) {
			// 选择的动画索引；
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			AnimationEffect anim = null;
			ISolidObject object2 = null;
			CompoundEdit edit = null;
			int leng = indexs.length;
			if(leng != 1)
			{
				edit = new CompoundEdit();
			}
			for(int i = 0; i < leng; i++)
			{
				anim = getSelectedAnimation(indexs[i]);
				if(anim == null)
				{
					return;
				}
				if(indexs[i] > 65535)
				{
					object2 = model.getLastObject().findChildById(anim.getRepeatType());
				}
				else
				{
					object2 = model.getLastObject().findChildById(this.item.getObjectId(indexs[i]));
					
				}
				// Reversing is its own undo entry (field 1, marker -2) whose target is the path,
				// because the flag lives on the path and not on the animation.
				ISolidObject path = object2.getAnimationPath(anim.getSourceId());
				if(path != null)
				{
					// 改变动作路径反向状态
					path.setPathReverse(!path.isPathReverse());
					this.mediator.synchronizeState(path);
					((Component)mediator.getView()).repaint();
					refreshAnimationScheme(this.item, indexs[i]);
					// 动画record
					AnimationEdit editTemp = new AnimationEdit(anim,
							this.model);
					editTemp.recordInt(
							1,
							-2, -1, -1);
					editTemp.addPath(path);
					if (edit == null)
					{
						this.model.fireUndoableEditUpdate(editTemp,
								"动画设置");
					} 
					else
					{
						edit.addEdit(editTemp);
					}
					vpath.add(path);
				}
			}
			if(edit != null && !edit.isEmpty())
			{
				this.model.fireUndoableEditUpdate(edit,
						"动画设置");
			}
			// Only the last processed animation is added for the preview.
			if(mayAutoPlay())
			{
				vec.add(anim);
				justShowOneAni(vec);
			}
		} else if (object == moreMenu) {
			AnimationEdit edit = null;
			isColorShow = false;
			// The colour dialog opens before the selection is checked. A cancelled dialog returns
			// null, and then no animation is changed.
			Color color = ColorChooser.showDialog(2,
					this.view.getApp().getFrame(), "颜色", colorCombo
							.getCurrentColor());
			//选择的动画索引；
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			int len = indexs.length;
			AnimationEffect  anim = null;
			if(len != 1)
			{
				CompoundEdit ce = new CompoundEdit();
				for(int i = 0; i < len; i++)
				{
					edit = null;
					anim = getSelectedAnimation(indexs[i]);
					if(anim == null)
					{
						return;
					}

					if (color != null) {// 设置颜色
						colorCombo.setCurrentColor(color);

						colorCombo.setSelectedColor(color);

						colorIndex = -1;
						// 动画record
						edit = new AnimationEdit(anim, this.model);
						edit.recordInt(16120,
								1, anim
										.getClipId(), -1);
						edit.recordInt(16121,
								1, anim
										.getStrokeId(), color.getRGB());
						ce.addEdit(edit);
						anim.setClipId(colorIndex);
						anim.setStrokeId(color.getRGB());

					}
					vec.add(anim);
				}

				if (edit != null) {

					this.model.fireUndoableEditUpdate(ce,
							"动画设置");
					if(mayAutoPlay())
					{
						view.getInputHandler().preview(6);
					}
				}
			}
			else
			{
				anim = getSelectedAnimation(indexs[0]);
				if(anim == null)
				{
					return;
				}
				animationType = anim.getType();
				effectIndex = anim.getEffect();

				if (color != null) {// 设置颜色
					colorCombo.setCurrentColor(color);

					colorCombo.setSelectedColor(color);

					colorIndex = -1;
					// 动画record
					edit = new AnimationEdit(anim, this.model);
					edit.recordInt(16120,
							1, anim.getClipId(),
							-1);
					edit.recordInt(16121,
							1, anim.getStrokeId(),
							color.getRGB());
					anim.setClipId(colorIndex);
					anim.setStrokeId(color.getRGB());

				}
				if (edit != null) {
					this.model.fireUndoableEditUpdate(edit,
							"动画设置");
					if(mayAutoPlay())
					{
						justShowOneAni(vec);
					}
				}
			}
		} 

		// Listeners are always notified at the end, even when vec and vpath are empty.
		this.mediator.fireAnimationChanged(model.getLastObject(), vec, isStructrueChange,false);
		this.mediator.firePathChanged(vpath);

		if(enforceAttrState)
		{
			mediator.refreshAttributes(mediator.getSelectedObjects(), true);
		}
	}

    public void animationMove(PageRenderer rd, boolean isPrevious){
    	if(rd != null && rd.isBusy()) {
    		rd.refresh();
            rd = null;
        }
    	int[] selectedIndex = list.getSelectedIndex();
    	if(selectedIndex == null) return;
    	int len = selectedIndex.length;
    	int row = -1;
    	ArrayList rList = new ArrayList();
    	ArrayList rowList = new ArrayList();
    	int[] rowTmp = null;
    	int counter = 1;
    	// each selected index holds the row in its high half and the position in its low half
    	for(int i=0; i<len; i++){
    		int rowNumber = selectedIndex[i]/65536;
    		if(rowNumber!=row){
    			// Reaching this point means one more row than stored pairs, so a fresh pair is
    			// added for each row change and counter keeps count of the pairs.
    			if(rList.size()<counter){
    				rowTmp = new int[2];
    				rList.add(rowTmp);
    				counter++;
    			}
    			rowList.add(Integer.valueOf(rowNumber));
    			row = rowNumber;
    			// Selected indices are sorted, so a new row starts one run. Only the first and
    			// last position of each run are kept, e.g. 0x20003..0x20005 gives row 2 with
    			// {3,5}. The cast to short keeps the low 16 bits.
    			rowTmp[0] = rowTmp[1] = (short)selectedIndex[i];
    		}else{
    			rowTmp[1] = (short)selectedIndex[i];
    		}
    	}
    	int size = rowList.size();
    	// With nothing selected, only the image is refreshed and the list order is left alone.
    	if(size <= 0){
    		setAnimationImage();
    		return;
    	}
    	// seqs[0] holds the row numbers and seqs[i+1] holds the first and last position for
    	// rows[i], the layout that adjustAnimationSeq receives.
    	int[][] seqs = new int[size+1][];
    	int[] rows = new int[size];
    	for(int i=0; i<size; i++){
    		rows[i] = ((Integer)rowList.get(i)).intValue();
    		seqs[i+1] = (int[])rList.get(i);
    	}
    	seqs[0] = rows;
    	int ITEM_SIZE = item.getCount();
    	int N = seqs.length;
    	//get insert point
    	int startRow = -1;
    	int startCol = -1;
    	if(isPrevious){
    		// Moving up inserts one slot before the first selected position. When the selection
    		// starts a row, the insert point moves to the end of the row above it.
    		if(seqs[0][0] == 0){
    			startRow = 0;
    			startCol = seqs[1][0]-1;
    		} else if(seqs[0][0] == 1){
    			if(seqs[1][0] == 0){
    				startRow = 0;
    				startCol = ITEM_SIZE;
    			} else {
    				startRow = 1;
    				startCol = seqs[1][0]-1;
    			}
    		} else {
    			if(seqs[1][0] == 0){
    				startRow = seqs[0][0]-1;
            		// springList is indexed one below the row number, so row r has
            		// springList[r-1].
            		startCol = springList[startRow-1].length-1;
    			} else {
    				startRow = seqs[0][0];
    				startCol = seqs[1][0]-1;
    			}
    		}
    	} else {
    		int[] r = seqs[N-1];
    		int h = r[1];
    		if(seqs[0][N-2] == 0){
    			if(h == ITEM_SIZE-1){
    				if(springList == null){
    					startCol = -1;
    				} else {
    					startRow = 1;
    					startCol = 0;
    				}
    			} else {
    				startRow = 0;
    				// Moving down places the block one past its old end. For {2,4} the insert
    				// column is 4-4+2+1 = 3.
    				startCol = h-seqs[1][1]+seqs[1][0]+1;
    			}
    		} else {
    			if(h < springList[seqs[0][N-2]-1].length-2){
    				startRow = seqs[0][N-2];
    				startCol = h-seqs[N-1][1]+seqs[N-1][0]+1;
    			} else {
    				if(seqs[0][N-2] < springList.length){
    					startRow = seqs[0][N-2]+1;
    					startCol = 0;
    				} else {
    					// A selection already on the last row at its end has nowhere to go, so
    					// startRow stays -1.
    					startRow = -1;
    				}
    			}
    		}
    	}
    	
    	// An index of -1 means nothing moved, and the selection is then cleared to zeros below.
    	int index = adjustAnimationSeq(seqs, startRow, startCol);
    	//reset animationList
    	item = animationList.getScheme();
    	resetList(item.getCount());
    	//new selectIndex
    	int[] selectIndex = new int[len];
    	if(index != -1){
    		for(int i =0; i<len; i++){
    			// The moved items stay one contiguous block, so they are selected again starting
    			// at the returned index.
    			selectIndex[i] = index+i;
    		}
    	}
    	list.setSelectedIndex(selectIndex,list.getSelectMode());
    	setAnimationImage();
    }

    /**
     * Previews only the effects in vec. For the preview the current scheme's ids and steps are
     * swapped for these, then the saved ones are put back.
     */
    public void justShowOneAni(Vector vec){
    	int size = vec.size();
        if(size > 0){
            int[] ids = new int[size];
            int[] step = new int[size];
            AnimationEffect obj;
            boolean b = false;
            for(int i=0; i<size; i++){
            	obj = (AnimationEffect)vec.get(i);                	
                ids[i] = obj.getRepeatType();
                step[i] = obj.getExtra();
                ISolidObject shape = model.getShapeIndex().getObjectById(ids[i]);
                // Only the first JalsaLio shape found releases the editor lock, and that happens
                // once per call.
                if(shape != null && shape.isJalsaLio()&& !b){
                	b = true;
                	if(UIConstants.OS == 1){
                		mainControl.getEditor().setLocked(false);
                	}else{
                		mainControl.getEditor().release();
                	}
                }
            }
            
            SheetModel sheet = model.getCurrentPage();
            if(sheet.isSpecialSheet()){
            	AnimationItemList list = sheet.getAnimationList();
            	AnimationScheme item = list.getScheme();
            	if(item != null){
            		int[] tempIds = item.getSavedIds();
                    int[] tempStep = item.getSavedSteps();
                    item.setIds(ids);
                    item.setSteps(step);
                    // Editing is stopped before the refresh so the preview does not run while a
                    // shape is being edited.
                    stopPreViewEdit();
                    view.getInputHandler().refreshAfterAnimation(6);
                    item.setIds(tempIds);
                    item.setSteps(tempStep); 
            		
            	}
            	return;
            }
            if(!(sheet.isMasterSheet() || sheet.isNotesSheet())){
            	SlideLayout layout = ((PresentationSlide)sheet).getLayout();
            	GridKey key = layout.getGridKey();
            	AnimationItemList list = sheet.getAnimationList();
            	AnimationItemList layoutlist = layout.getAnimationList();
            	AnimationItemList keyList = key.getAnimationList();
            	AnimationScheme item = list.getScheme();
            	AnimationScheme layoutItem = layoutlist.getScheme();
            	AnimationScheme keyItem = keyList.getScheme();
            	int[] keyTempIds = null;
                int[] keyTempStep = null;
                int[] layoutTempIds = null;
                int[] layoutTempStep = null;
            	// Layout and grid-key schemes are blanked during the preview so that only this
            	// slide's chosen effects play. They are put back after the preview in reverse
            	// order.
            	if(keyItem != null)
            	{  
            		keyTempIds = keyItem.getSavedIds();
                    keyTempStep = keyItem.getSavedSteps();
                    keyItem.setIds(null);
                    keyItem.setSteps(null); 
            	}
            	if(layoutItem != null){
            		layoutTempIds = layoutItem.getSavedIds();
            		layoutTempStep = layoutItem.getSavedSteps();
            		layoutItem.setIds(null);
                    layoutItem.setSteps(null); 
            	}
            	if(item != null){
            		int[] tempIds = item.getSavedIds();
                    int[] tempStep = item.getSavedSteps();
                    item.setIds(ids);
                    item.setSteps(step);
                    stopPreViewEdit();
                    view.getInputHandler().refreshAfterAnimation(6);
                    item.setIds(tempIds);
                    item.setSteps(tempStep); 
            		
            	}
            	if(layoutItem != null){
            		layoutItem.setIds(layoutTempIds);
            		layoutItem.setSteps(layoutTempStep);
            	}
            	
            	if(keyItem != null)
            	{  
            		keyItem.setIds(keyTempIds);
            		keyItem.setSteps(keyTempStep);
            	}
            	return;
            }else {
            	// Master and notes sheets are handled as layouts here, and only their grid key's
            	// scheme gets blanked.
            	GridKey key = ((SlideLayout)sheet).getGridKey();
            	AnimationItemList list = sheet.getAnimationList();
            	AnimationItemList keyList = key.getAnimationList();
            	AnimationScheme item = list.getScheme();
            	AnimationScheme keyItem = keyList.getScheme();
            	int[] keyTempIds = null;
                int[] keyTempStep = null;
            	if(keyItem != null)
            	{  
            		keyTempIds = keyItem.getSavedIds();
                    keyTempStep = keyItem.getSavedSteps();
                    keyItem.setIds(null);
                    keyItem.setSteps(null); 
            	}
            	if(item != null){
            		int[] tempIds = item.getSavedIds();
                    int[] tempStep = item.getSavedSteps();
                    item.setIds(ids);
                    item.setSteps(step);
                    stopPreViewEdit();
                    view.getInputHandler().refreshAfterAnimation(6);
                    item.setIds(tempIds);
                    item.setSteps(tempStep); 
            		
            	}
            	if(keyItem != null)
            	{  
            		keyItem.setIds(keyTempIds);
            		keyItem.setSteps(keyTempStep);
            	}
            	return;
            }
        }
    }

    /**
     * Ends any text or shape edit that is open in the slide view, if there is one.
     */
    private void stopPreViewEdit(){
    	IShapeMediator mediator = view.getMediator();
    	if(mediator != null)
    	{
    		emo.interfaces.graphics.ShapeView shapeView = mediator.getView();
    		if(shapeView != null && shapeView.isEditing()){
    			shapeView.stopEdit();
    		}
    	}
    }

    /**
     * Shows the emphasis scale. The four preset sizes pick a combo entry, and any other size is
     * written as a percent, e.g. 1.255 becomes "125.5%".
     */
    private void setEmphCustomSizeValue(){
    	float size = getSize(selectState[0],0);
        // A size of -1 means no stored size, so the remembered custom scale is used instead.
        if(size == -1f){
        	size = emphCustomScaleSize;
        }
        int temp = getRealSelectIndex(size);
        if(temp != 4){
        	selectState[0] = temp;
        	isSelected = selectState[0];
        	attributeCombo.setSelectedItem(isSelected);
        	
        } else{
        	int n = (int)(size*100);
        	BigDecimal b = new BigDecimal(size*100.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        	// Whole values drop the decimals, e.g. 2.0 shows "200%".
        	if(n == b.floatValue())
        		attributeCombo.setProperty(115, n +"%");
        	else attributeCombo.setProperty(115, b.floatValue() +"%");
        }
        attributeCombo.repaint();
    }

    /**
     * Same as the size case but for rotation angles. Custom values are given a degree sign and a
     * direction label chosen by selectState[1].
     */
    private void setEmphAngleValue(){
    	float angle = getSize(selectState[0], 8);
        if(angle == -1f){
        	angle = emphCustomScaleSize;
        }
        int temp = getRealAngleSelectIndex(angle);
        if(temp != 4){
        	selectState[0] = temp;
        	isSelected = selectState[0];
        	attributeCombo.setSelectedItem(isSelected);
        } else{
        	int n = (int)angle;
        	BigDecimal b = new BigDecimal(angle).setScale(2, BigDecimal.ROUND_HALF_UP);
        	// selectState[1] is taken to be at least 5 here, because degreeLabels is indexed from
        	// that offset.
        	String str = ActionCommands.degreeLabels[selectState[1]-5];
        	if(n == b.floatValue())
        		attributeCombo.setProperty(115, n +"\u00B0" + str);
        	else attributeCombo.setProperty(115, b.floatValue() +"\u00B0" + str);
        }
        attributeCombo.repaint();
    }

    /**
     * The float matches must be exact. Any value not in the presets maps to 4, the custom entry.
     */
    private int getRealSelectIndex(float size){
    	int result = -1;
    	if(size == 0.25f){
    		result = 0;
    	}else if(size == 0.5f){
    		result = 1;
    	}else if(size == 1.5f){
    		result = 2;
    	}else if(size == 4f){
    		result = 3;
    	}else{
    		result = 4;
    	}
    	return result;
    }

    private int getRealAngleSelectIndex(float angle){
    	int result = -1;
    	if(angle == 90f){
    		result = 0;
    	}else if(angle == 180f){
    		result = 1;
    	}else if(angle == 360f){
    		result = 2;
    	}else if(angle == 720f){
    		result = 3;
    	}else{
    		result = 4;
    	}
    	return result;
    }

	/**
	 * 根据属性下拉框设置动画属性，changeSource 为 1 时重新填充下拉框，为 0 时应用所选属性
	 */
	private void setAttributeComboData(int changeSource, Vector vector) {
		if (!attributeCombo.isEnabled()) {
			return;
		}
		int[] selectedIndex = list.getSelectedIndex();
		if (selectedIndex == null) {
			return;
		}
		int length = selectedIndex.length;
		AnimationEffect selectedAnimation = getSelectedAnimation(selectedIndex[0]);
		if (selectedAnimation == null) {
			return;
		}
		animationType = selectedAnimation.getEffectType();
		effectIndex = selectedAnimation.getEffectId();
		if (changeSource == 1) {
			attributeCombo.removeAll();
			attributeCombo.setPopup(true);
			attributeCombo.setRenderer(null);
			switch (animationType) {
			case 0:
				setAttributeCombo(attributeCombo, enterState[effectIndex][1], enterState[effectIndex][2],
						ActionCommands.entranceOptions[effectIndex]);
				break;
			case 1:
				switch (stressState[effectIndex][0]) {
				case 0:
					if (effectIndex == 0) {
						// The combo cannot show -1, so a stress option of -1 is shown as item 4
						// and the scale size is kept in emphCustomScaleSize to be written back
						// when item 4 is applied.
						isSelected = selectState[0] = selectedAnimation.getFillType();
						if (selectedAnimation.getFillType() == -1) {
							selectState[0] = 4;
							isSelected = 4;
							emphCustomScaleSize = selectedAnimation.getOpacityScale();
						}
						// selectState[1] holds the direction shifted up by 5; every apply path
						// subtracts 5 again, e.g. a stored direction of 2 is kept as 7 and written
						// back as 2.
						selectState[1] = selectedAnimation.getColorMode() + 5;
					} else if (effectIndex != 3 && effectIndex != 7) {
						if (effectIndex == 8) {
							isSelected = selectState[0] = selectedAnimation.getFillType();
							if (selectedAnimation.getFillType() == -1) {
								selectState[0] = 4;
								isSelected = 4;
								emphCustomScaleSize = selectedAnimation.getOpacityScale();
							}
							selectState[1] = selectedAnimation.getGroupId() + 5;
						}
					} else {
						isSelected = selectedAnimation.getFillType();
					}
					if (effectIndex != 6) {
						attributeCombo.setSelectedItem(isSelected);
					}
					if (stressState[effectIndex][3] == -1) {
						if (effectIndex == 6) {
							setFontAttriCombo(attributeCombo, stressState[effectIndex][1],
									stressState[effectIndex][2], ActionCommands.emphasisOptions[effectIndex]);
							break;
						}
						setAttributeCombo(attributeCombo, stressState[effectIndex][1],
								stressState[effectIndex][2], ActionCommands.emphasisOptions[effectIndex]);
						break;
					}
					setStressAttriCombo(attributeCombo, stressState[effectIndex][2],
							stressState[effectIndex][3], ActionCommands.emphasisOptions[effectIndex]);
					break;
				case 1:
					isColorShow = true;
					if (length == 1) {
						colorIndex = selectedAnimation.getClipId();
						if (selectedAnimation.getClipId() == -1 && colorCombo != null) {
							colorCombo.setSelectedColor(ColorUtil.getColor(selectedAnimation.getStrokeId()));
						}
					}
					setStressAttriColorCombo(attributeCombo);
					break;
				case 2:
					attributeCombo.setPopup(false);
					attributeCombo.setData(fontNames);
					break;
				default:
					break;
				}
				break;
			case 2:
				setAttributeCombo(attributeCombo, exitState[effectIndex][1], exitState[effectIndex][2],
						ActionCommands.exitOptions[effectIndex]);
				break;
			case 3:
				notEditPath = selectedIndex.length > 1;
				setPathAttributeCombo(attributeCombo);
				break;
			default:
				break;
			}
		} else if (changeSource == 0 && animationType == 1 && stressState[effectIndex][0] == 1) {
			isColorShow = false;
			setColorCombo();
			return;
		}
		// Kind-1 emphasis effects keep their choice in colorIndex rather than in the combo index,
		// so isSelected is left untouched for them.
		if (animationType != 1 || stressState[effectIndex][0] != 1) {
			isSelected = attributeCombo.getIndex(attributeCombo.getSelectedItem());
		}
		// With several effects selected, the changes are collected into one CompoundEdit and fired
		// together, so that a single undo reverts all of them.
		if (length != 1) {
			// 多选时把所有修改合并为一次撤销
			CompoundEdit edits = new CompoundEdit();
			for (int i = 0; i < length; i++) {
				AnimationEffect animation = getSelectedAnimation(selectedIndex[i]);
				if (animation == null) {
					// Returning here leaves the effects already changed in this loop modified, and
					// their collected edits are never fired.
					return;
				}
				int type = animation.getEffectType();
				int effectId = animation.getEffectId();
				if (type != 1) {
					if (changeSource == 0 && animationType != 3 && isSelected != animation.getAttributeIndex()) {
						AnimationEdit edit = new AnimationEdit(animation, model);
						edit.recordInt(1, -1, animation.getAttributeIndex(), isSelected);
						edits.addEdit(edit);
					}
					if (isSelected != -1) {
						animation.setLevel3(isSelected);
					}
				} else if (changeSource == 0) {
					switch (stressState[effectId][0]) {
					case 0: {
						if (effectId == 0) {
							float size = getSize(isSelected, effectId);
							// A size of -1 from getSize is taken to mean item 4, so the remembered
							// emphCustomScaleSize is used and the stored option becomes -1 again.
							if (size == -1.0F) {
								size = emphCustomScaleSize;
								isSelected = 4;
							}
							// When option, size and direction all match, no edit is made and the
							// effect is left as it is.
							if (animation.getFillType() == isSelected && animation.getOpacityScale() == size
									&& animation.getColorMode() == selectState[1] - 5) {
								break;
							}
							AnimationEdit edit = new AnimationEdit(animation, model);
							edit.recordInt(16117, 1, animation.getFillType(), isSelected);
							edit.recordFloat(16118, 3, animation.getOpacityScale(), size);
							edit.recordInt(16119, 1, animation.getColorMode(), selectState[1] - 5);
							edits.addEdit(edit);
							if (isSelected != -1) {
								// Item 4 maps back to -1, the reverse of the mapping used when the
								// combo was filled.
								animation.setFillType(isSelected == 4 ? -1 : isSelected);
								animation.setOpacityScale(size);
								animation.setColorMode(selectState[1] - 5);
							}
							break;
						}
						// This test uses effectIndex, which comes from the first selected effect,
						// not effectId of the current one.
						if (effectIndex == 8) {
							float size = getSize(isSelected, effectIndex);
							if (size == -1.0F) {
								size = emphCustomScaleSize;
								isSelected = 4;
							}
							if (animation.getFillType() == isSelected && animation.getOpacityScale() == size
									&& animation.getGroupId() == selectState[1] - 5) {
								break;
							}
							// Only one edit is recorded per effect here: an option change takes
							// priority, so a direction change made in the same call is applied to
							// the effect but not recorded for undo.
							if (isSelected != animation.getFillType()) {
								AnimationEdit edit = new AnimationEdit(animation, model);
								edit.recordInt(16117, 1, animation.getFillType(), isSelected);
								edits.addEdit(edit);
							} else if (selectState[1] - 5 != animation.getGroupId()) {
								AnimationEdit edit = new AnimationEdit(animation, model);
								edit.recordInt(16125, 1, animation.getGroupId(), selectState[1] - 5);
								edits.addEdit(edit);
							}
							if (isSelected != -1) {
								animation.setFillType(isSelected == 4 ? -1 : isSelected);
								animation.setOpacityScale(size);
								animation.setGroupId(selectState[1] - 5);
							}
							break;
						}
						if (effectId != 3 && effectId != 7) {
							if (effectId == 6) {
								setBold(fontStyle[0]);
								setItalic(fontStyle[1]);
								setUnline(fontStyle[2]);
								if (animation.getFlagsRaw() != value) {
									AnimationEdit edit = new AnimationEdit(animation, model);
									edit.recordInt(16122, 1, animation.getFlagsRaw(), value);
									edits.addEdit(edit);
									animation.setFlagsRaw(value);
								}
							}
							break;
						}
						float size = getSize(isSelected, effectId);
						if (animation.getFillType() == isSelected && animation.getOpacityScale() == size) {
							break;
						}
						AnimationEdit edit = new AnimationEdit(animation, model);
						edit.recordInt(16117, 1, animation.getFillType(), isSelected);
						edit.recordFloat(16118, 3, animation.getOpacityScale(), size);
						edits.addEdit(edit);
						if (isSelected != -1) {
							animation.setFillType(isSelected);
							animation.setOpacityScale(size);
						}
						break;
					}
					case 2: {
						String selectedItem = (String) attributeCombo.getSelectedItem();
						// Font names are compared through their table index (table 24), so two
						// spellings that map to the same index count as no change.
						int newFontIndex = model.getCurrentPage().getTableManager().lookupIndex(24, selectedItem);
						int oldFontIndex = model.getCurrentPage().getTableManager().lookupIndex(24, animation.getText());
						if (oldFontIndex != newFontIndex) {
							AnimationEdit edit = new AnimationEdit(animation, model);
							edit.recordInt(32755, 1, oldFontIndex, newFontIndex);
							edits.addEdit(edit);
							animation.setTextId(newFontIndex);
						}
						break;
					}
					default:
						break;
					}
				}
				// vector receives every selected effect, including unchanged ones, because the
				// caller uses it for refresh.
				vector.add(animation);
			}
			// The list is refreshed and autoplay runs only when something was recorded; if no edit
			// was made, the call has no visible effect.
			if (!edits.isEmpty()) {
				for (int i = 0; i < length; i++) {
					refreshAnimationScheme(item, selectedIndex[i]);
				}
				if (mayAutoPlay()) {
					view.getInputHandler().performAction(6);
				}
				// The group is closed before firing, so later edits cannot be added to it.
				edits.end();
				model.fireUndoableEditUpdate(edits, "\u52a8\u753b\u8bbe\u7f6e");
				return;
			}
			return;
		}
		// On the single-selection path at most one AnimationEdit is fired, and only when some
		// value really changed.
		AnimationEdit edit = null;
		if (animationType != 1) {
			if (changeSource == 0 && animationType != 3 && isSelected != selectedAnimation.getAttributeIndex()) {
				edit = new AnimationEdit(selectedAnimation, model);
				edit.recordInt(1, -1, selectedAnimation.getAttributeIndex(), isSelected);
			}
			// For non-emphasis types the index is written even when it has not changed, or when
			// changeSource is 1, which keeps the effect in step with the combo that was just
			// filled.
			selectedAnimation.setLevel3(isSelected);
		} else if (changeSource == 0) {
			switch (stressState[effectIndex][0]) {
			case 0: {
				if (effectIndex == 0) {
					float size = getSize(isSelected, effectIndex);
					if (size == -1.0F) {
						size = emphCustomScaleSize;
						isSelected = 4;
					}
					if (selectedAnimation.getFillType() == isSelected && selectedAnimation.getOpacityScale() == size
							&& selectedAnimation.getColorMode() == selectState[1] - 5) {
						break;
					}
					edit = new AnimationEdit(selectedAnimation, model);
					edit.recordInt(16117, 1, selectedAnimation.getFillType(), isSelected);
					edit.recordFloat(16118, 3, selectedAnimation.getOpacityScale(), size);
					edit.recordInt(16119, 1, selectedAnimation.getColorMode(), selectState[1] - 5);
					selectedAnimation.setFillType(isSelected == 4 ? -1 : isSelected);
					selectedAnimation.setOpacityScale(size);
					selectedAnimation.setColorMode(selectState[1] - 5);
					break;
				}
				if (effectIndex == 8) {
					float size = getSize(isSelected, effectIndex);
					if (size == -1.0F) {
						size = emphCustomScaleSize;
						isSelected = 4;
					}
					if (selectedAnimation.getFillType() == isSelected && selectedAnimation.getOpacityScale() == size
							&& selectedAnimation.getGroupId() == selectState[1] - 5) {
						break;
					}
					// Each check below replaces edit, so when more than one value differs only the
					// last recorded change can be undone, although all three values are applied.
					if (isSelected != selectedAnimation.getFillType()) {
						edit = new AnimationEdit(selectedAnimation, model);
						edit.recordInt(16117, 1, selectedAnimation.getFillType(), isSelected == 4 ? -1 : isSelected);
					}
					if (selectState[1] - 5 != selectedAnimation.getGroupId()) {
						edit = new AnimationEdit(selectedAnimation, model);
						edit.recordInt(16125, 1, selectedAnimation.getGroupId(), selectState[1] - 5);
					}
					if (size != selectedAnimation.getOpacityScale()) {
						edit = new AnimationEdit(selectedAnimation, model);
						edit.recordFloat(16118, 3, selectedAnimation.getOpacityScale(), size);
					}
					selectedAnimation.setFillType(isSelected == 4 ? -1 : isSelected);
					selectedAnimation.setOpacityScale(size);
					selectedAnimation.setGroupId(selectState[1] - 5);
					break;
				}
				if (effectIndex != 3 && effectIndex != 7) {
					if (effectIndex == 6) {
						setBold(fontStyle[0]);
						setItalic(fontStyle[1]);
						setUnline(fontStyle[2]);
						if (selectedAnimation.getFlagsRaw() != value) {
							edit = new AnimationEdit(selectedAnimation, model);
							edit.recordInt(16122, 1, selectedAnimation.getFlagsRaw(), value);
							selectedAnimation.setFlagsRaw(value);
						}
					}
					break;
				}
				float size = getSize(isSelected, effectIndex);
				if (selectedAnimation.getFillType() == isSelected && selectedAnimation.getOpacityScale() == size) {
					break;
				}
				edit = new AnimationEdit(selectedAnimation, model);
				edit.recordInt(16117, 1, selectedAnimation.getFillType(), isSelected);
				edit.recordFloat(16118, 3, selectedAnimation.getOpacityScale(), size);
				selectedAnimation.setFillType(isSelected);
				selectedAnimation.setOpacityScale(size);
				break;
			}
			case 2: {
				String selectedItem = (String) attributeCombo.getSelectedItem();
				int newFontIndex = model.getCurrentPage().getTableManager().lookupIndex(24, selectedItem);
				int oldFontIndex = model.getCurrentPage().getTableManager().lookupIndex(24, selectedAnimation.getText());
				if (oldFontIndex != newFontIndex) {
					edit = new AnimationEdit(selectedAnimation, model);
					edit.recordInt(32755, 1, oldFontIndex, newFontIndex);
					selectedAnimation.setTextId(newFontIndex);
				}
				break;
			}
			default:
				break;
			}
		}
		vector.add(selectedAnimation);
		if (edit != null) {
			refreshAnimationScheme(item, selectedIndex[0]);
			if (mayAutoPlay()) {
				justShowOneAni(vector);
			}
			model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
		}
	}

	/**
	 * 设置路径动画的锁定和反转属性
	 */
	private void setPathAttribute() {
		int[] selectedIndex = list.getSelectedIndex();
		if (selectedIndex != null) {
			Vector vector = new Vector<>();
			int length = selectedIndex.length;
			if (length != 1) {
				CompoundEdit edits = new CompoundEdit();
				for (int i = 0; i < length; i++) {
					ISolidObject pathSolidObject = getPathSolidObject(selectedIndex[i]);
					// The combo index is the same for every item, so the loop applies one choice
					// to all selected paths.
					int index = attributeCombo.getIndex(attributeCombo.getSelectedItem());
					if (index < 2) {
						pathSolidObject.setPathLock(index != 0);
						AnimationEdit edit = new AnimationEdit(null, model);
						edit.recordInt(1, -3, -1, -1);
						edit.addPath(pathSolidObject);
						edits.addEdit(edit);
					} else if (index == 3) {
						// Reversal flips the current state of each path separately, so paths that
						// differed before still differ afterwards.
						pathSolidObject.setPathReverse(!pathSolidObject.isPathReverse());
					}
					vector.add(pathSolidObject);
				}
				if (edits != null && !edits.isEmpty()) {
					model.fireUndoableEditUpdate(edits, "\u52a8\u753b\u8bbe\u7f6e");
				}
			} else {
				ISolidObject pathSolidObject = getPathSolidObject(selectedIndex[0]);
				if (pathSolidObject != null) {
					int index = attributeCombo.getIndex(attributeCombo.getSelectedItem());
					if (index < 2) {
						pathSolidObject.setPathLock(index != 0);
						AnimationEdit edit = new AnimationEdit(null, model);
						edit.recordInt(1, -3, -1, -1);
						edit.addPath(pathSolidObject);
						model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
					} else if (index == 3) {
						pathSolidObject.setPathReverse(!pathSolidObject.isPathReverse());
					}
					vector.add(pathSolidObject);
				}
			}
			// Listeners are notified even when no edit was recorded, so the view redraws path
			// arrows after a reversal.
			mediator.firePathChanged(vector);
		}
	}

	private void setListStartState(int startState) {
		setListStartState(startState, false);
	}

	/**
	 * 设置所选动画的开始方式，并同步同一对象上其他动画的分组
	 */
	private void setListStartState(int startState, boolean recordStartChange) {
		ImageIcon icon = null;
		switch (startState) {
		case 0:
			icon = mouseIcon;
			break;
		case 1:
			icon = null;
			break;
		case 2:
			icon = timeIcon;
			break;
		default:
			break;
		}
		int[] selectedIndex = list.getSelectedIndex();
		if (selectedIndex == null) {
			return;
		}
		int length = selectedIndex.length;
		CompoundEdit edits = new CompoundEdit();
		Vector vector = new Vector<>();
		if (length != 1) {
			for (int i = 0; i < length; i++) {
				AnimationEffect selectedAnimation = getSelectedAnimation(selectedIndex[i]);
				if (recordStartChange && selectedAnimation.getDirection() != startState) {
					AnimationEdit edit = new AnimationEdit(selectedAnimation, model);
					edit.recordInt(2, -1, selectedAnimation.getDirection(), startState);
					edits.addEdit(edit);
					// A start-mode change on a title or body placeholder drops the page's
					// animation scheme (effect group above 1 -> group 1, item -1).
					if (model.getCurrentPage().getEffectGroup() > 1) {
						ISolidObject object = model.getCurrentPage().findByObjectId(selectedAnimation.getRepeatType());
						if (object != null
								&& (PlaceholderTypes.isTitleType(object.getPlaceHolderType())
										|| PlaceholderTypes.isBodyType(object.getPlaceHolderType()))) {
							model.getCurrentPage().selectEffect(1, -1);
						}
					}
				}
				if (selectedAnimation != null) {
					// Without a scheme, the effect is matched by object words; with a scheme, by
					// solid id compared against each scheme entry's object words.
					int objectId = item == null ? selectedAnimation.getRepeatType() : selectedAnimation.getRepeatType();
					int groupId = selectedAnimation.getGroupId();
					if (item != null) {
						int count = item.getCount();
						for (int j = 0; j < count; j++) {
							if (item.getObjectId(j) == objectId) {
								AnimationEffect other = item.getEffect(j);
								int otherGroupId = other.getGroupId();
								// Every other effect on the same object takes the selected
								// effect's group id, so that effects on one object start together.
								if (groupId != otherGroupId) {
									AnimationEdit edit = new AnimationEdit(other, model);
									edit.recordInt(16150, 0, otherGroupId, groupId);
									edits.addEdit(edit);
									other.setGroupId(groupId);
								}
							}
						}
					}
					int[][] indication = animationList.getTriggerGroups();
					if (indication != null) {
						for (int j = 0; j < indication.length; j++) {
							// The last column of each indication row is skipped, which suggests it
							// does not hold an effect.
							for (int k = 0; k < indication[j].length - 1; k++) {
								AnimationEffect other = animationList.getEffect(j, k);
								if (other != null && other.getRepeatType() == objectId) {
									int otherGroupId = other.getGroupId();
									if (groupId != otherGroupId) {
										AnimationEdit edit = new AnimationEdit(other, model);
										edit.recordInt(16150, 0, otherGroupId, groupId);
										edits.addEdit(edit);
										other.setGroupId(groupId);
									}
								}
							}
						}
					}
					selectedAnimation.setDirection(startState);
				}
				// Indices above 65535 refer to effects outside the scheme list, which are rebuilt
				// through setSpringList instead of changing a caption icon.
				if (selectedIndex[i] > 65535) {
					setSpringList();
				} else {
					((ItemCaptionCell) listVector.get(selectedIndex[i])).setLeftIcon(icon);
					resetList(item.getCount());
				}
				vector.add(selectedAnimation);
			}
		} else {
			AnimationEffect selectedAnimation = getSelectedAnimation(selectedIndex[0]);
			if (selectedAnimation == null) {
				return;
			}
			if (recordStartChange && selectedAnimation.getDirection() != startState) {
				AnimationEdit edit = new AnimationEdit(selectedAnimation, model);
				edit.recordInt(2, -1, selectedAnimation.getDirection(), startState);
				edits.addEdit(edit);
				if (model.getCurrentPage().getEffectGroup() > 1) {
					ISolidObject object = model.getCurrentPage().findByObjectId(selectedAnimation.getRepeatType());
					if (object != null
							&& (PlaceholderTypes.isTitleType(object.getPlaceHolderType())
									|| PlaceholderTypes.isBodyType(object.getPlaceHolderType()))) {
						model.getCurrentPage().selectEffect(1, -1);
					}
				}
			}
			int objectId = item == null ? selectedAnimation.getRepeatType() : selectedAnimation.getRepeatType();
			int groupId = selectedAnimation.getGroupId();
			if (item != null) {
				int count = item.getCount();
				for (int j = 0; j < count; j++) {
					if (item.getObjectId(j) == objectId) {
						AnimationEffect other = item.getEffect(j);
						int otherGroupId = other.getGroupId();
						if (groupId != otherGroupId
								&& selectedAnimation.getTargetDocument() == other.getTargetDocument()) {
							AnimationEdit edit = new AnimationEdit(other, model);
							edit.recordInt(16150, 0, otherGroupId, groupId);
							edits.addEdit(edit);
							other.setGroupId(groupId);
						}
					}
				}
			}
			int[][] indication = animationList.getTriggerGroups();
			if (indication != null) {
				for (int j = 0; j < indication.length; j++) {
					for (int k = 0; k < indication[j].length - 1; k++) {
						AnimationEffect other = animationList.getEffect(j, k);
						if (other != null && other.getRepeatType() == objectId) {
							int otherGroupId = other.getGroupId();
							if (groupId != otherGroupId) {
								AnimationEdit edit = new AnimationEdit(other, model);
								edit.recordInt(16150, 0, otherGroupId, groupId);
								edits.addEdit(edit);
								other.setGroupId(groupId);
							}
						}
					}
				}
			}
			selectedAnimation.setDirection(startState);
			if (selectedIndex[0] > 65535) {
				setSpringList();
			} else {
				((ItemCaptionCell) listVector.get(selectedIndex[0])).setLeftIcon(icon);
				resetList(item.getCount());
			}
		}
		// The selection is read again after the list is rebuilt, and the matching slide objects
		// are selected so the canvas follows the pane.
		int[] currentIndex = list.getSelectedIndex();
		ISolidObject[] objects = new ISolidObject[currentIndex.length];
		for (int i = 0; i < currentIndex.length; i++) {
			AnimationEffect selectedAnimation = getSelectedAnimation(currentIndex[i]);
			if (currentIndex[i] > 65535) {
				int objectWords = selectedAnimation.getRepeatType();
				objects[i] = model.getCurrentPage().findByObjectId(objectWords);
			} else {
				objects[i] = model.getCurrentPage().findByObjectId(item.getObjectId(currentIndex[i]));
			}
		}
		SelectionHelper.selectObjects(model, objects);
		mediator.fireViewSelection(model.getCurrentPage(), vector, false, false);
		// The group is fired only after the selection has been synced, and only when it contains
		// edits.
		if (!edits.isEmpty()) {
			edits.end();
			model.fireUndoableEditUpdate(edits, "\u52a8\u753b\u8bbe\u7f6e");
		}
	}

	public void setListData(int type, int order, String data) {
		// Passes true and false as the two flags of setListDate.
		setListDate(type, order, data, true, false);
	}

    /**
     * Applies the chosen effect (type, id) from the pane. If the selection is not a new addition,
     * it rewrites each selected list entry in place. It then creates effects for the objects that
     * still need them and records everything as one undoable edit. Returns true on the early exits
     * and after auto-play, and false otherwise.
     */
    public boolean setListDate(int type, int id, String name, boolean isRecorder, boolean isSubceIsOne) {

        int i;
        SheetModel sheet = model.getCurrentPage();
        if (sheet != null) {
            this.setAnimationInfo();
        }
        // Clears the active entry first, so the rebuilt list does not keep pointing at a row that
        // may be removed below.
        mediator.setActiveIndex(-1);
        animationType = type;                  // 设置类型
        effectIndex = id;                  // 设置效果类型
        this.setPaneState(true);
        DoorData doorData = model.getCurrentPage().getModel();
        // 标题设置
        if (name != null) {
            title.setText("修改:" + " " + name);
        }

        int addMax = 0;
        ISolidObject[] selectObjectes = mediator.getSelectedObjects();  // 获取选择的对象
        Vector selectedObjectsA = new Vector();
        // 判断否是添加动画
        boolean isAddAnimation = isAddAnimation(isSubceIsOne, selectedObjectsA, selectObjectes);

        Vector animationVector = new Vector();
        Vector updateObject = new Vector();    // 添加图形动画后需要更新的线条
        CompoundEdit ce = new CompoundEdit();   // 复合的编辑
        Vector temView = new Vector();    // 临时作为图形线条对象--用于动画线条的删除

        if (!isAddAnimation) {
            // Static flag, so it is shared by every pane instance.
            isUpdateAni = true;
            if (isEdit && view.getApp().getActiveEditor() != null && view.getApp().getActiveEditor().getView() != null) {
                view.getApp().getActiveEditor().getView().setLineEdit(false);  // 退出编辑线条状态
            }

            PageRenderer eveMode = view.getChartEditor();       // 获取当前的编辑模式
            // A pending input or mode 2 is finished before the effects change, so the editor does
            // not commit against an effect that is being replaced.
            if (eveMode != null && (eveMode.isBusy() || eveMode.getMode() == 2)) {
                eveMode.finishInput(false);                 // 停止当前编辑动作
            }

            this.changeComboState(type, id);
            int[] interuptedId = list.getSelectedIndex();        // 获取选择列表ID
            // With no list rows selected there is nothing to modify, and nothing is recorded for
            // undo.
            if (interuptedId == null) {
                return true;     // 判断是否选择动画效果
            }

            CompoundEdit oce = null;
            AnimationEdit aec = null;
            int length = interuptedId.length;        // 获取选择个数
            // oce gathers every per-row change, so that one undo step reverts all rows together.
            if (length >= 1) {
                oce = new CompoundEdit();
            }
            AnimationEdit WordCE = null;            // 文字的编辑
            int preTargetIndex = -1;
            int preGroupID = -1;
            int preSeparateMode = -1;
            Vector vec = new Vector();              // 相同的对象，相同的来源 Vector[Integer]
            Vector tmpVec = new Vector();           // 作为判断是否相同来源的对象 Vector[String]
            int listIndex = length;
            // Walks the selection from last to first. Because each result is inserted at the front
            // of animationVector (see the add(0, ...) below), the vector still ends up in
            // selection order.
            while (listIndex-- > 0) {
                ISolidObject solidObject2 = null;
                ISolidObject solidObject3 = null;
                int oldEffectMode = 0;

                int selItem = interuptedId[listIndex];
                int[] selExIDs = new int[1];
                selExIDs[0] = selItem;

                AnimationEffect effectPic = null;  // 保存修改的效果
                // List keys above 0xFFFF are JalsaLio group entries: the high part minus 1 is the
                // group, and the low 16 bits are the item. For example, 0x20003 gives group 1,
                // item 3. Keys up to 0xFFFF index the plain scheme.
                if (selItem > 0xFFFF) {
                    int groupId = selItem / 0x10000 - 1;
                    effectPic = animationList.getEffect(groupId, (short) selItem);
                } else {
                    effectPic = this.getSelectedAnimation(selItem);
                }
                // Step count, start stamp and begin index are read before the effect is rewritten,
                // so they can be restored at the end of the iteration.
                int smartStep = effectPic.getSequenceId();
                int sartTime = effectPic.getTriggerShapeId();
                int beginIndex = effectPic.getMediaId();

                int eveType = effectPic.getEffectType();   //   获取之前的动画类型
                int eveEffect = effectPic.getEffectId();          // 获取之间的动画效果

                //记录动画效果操作状态 ，登记上一状态
                aec = new AnimationEdit(sheet, effectPic, model, 3);
                // The attribute array is cloned, so the old state stays fixed while tmpEffect is
                // edited in place.
                aec.setOldData((short[]) effectPic.getAttributes().clone());
                // For an old path effect (type 3), the current path shape is added to the edit, so
                // undo can put it back.
                if (eveType == 3) {
                    ISolidObject solidObjectBase = null;
                    if (selItem > 0xFFFF) {
                        //获取原来线条赋值到待添加的线条
                        solidObjectBase = model.getCurrentPage().findChildById(effectPic.getOrder2());
                    } else {
                        //SelectObject
                        solidObjectBase = model.getCurrentPage().findChildById(item.getObjectId(selItem));
                    }
                    //若为SmartArt中的动画效果还要获取
                    if (solidObjectBase.isJalsaLio()) {
                        aec.addPath(JalsaLioUtil.jalsaLioOf(solidObjectBase).getAnimationPath(effectPic.getSourceId()));
                    } else {
                        aec.addPath(solidObjectBase.getAnimationPath(effectPic.getSourceId()));
                    }
                }

                //设置新动画类型后，自动删除之前的线条，添加新的线条
                //设置修改后的动画类型,返回修改后的线条
                aec.setEffectChange(eveType, eveEffect, type, id, selItem > 0xFFFF);

                //删除之前的动画效果
                AnimationEffect tmpEffect = null;
                if (selItem > 0xFFFF) {
                    int groupId = selItem / 0x10000 - 1;
                    tmpEffect = animationList.getEffect(groupId, (short) selItem);
                    int orderId = tmpEffect.getOrder2();
                    ISolidObject solidObject = model.getCurrentPage().findChildById(orderId);

                    int solidObjType = solidObject.getObjectType();
                    if (solidObject != null) {
                        // A type 4 effect on an object of type 5 or 6 inside a group is removed
                        // rather than modified. The object is queued in updateObject, so the add
                        // phase creates a fresh effect for it.
                        if (tmpEffect.getEffectType() == 4 && (solidObjType == 6 || solidObjType == 5)) {
                            if (model != null && model.getCurrentPage() != null) {
                                int[][] groupRelation = model.getCurrentPage().getRowList();
                                if (groupRelation != null) {
                                    int order = groupId;
                                    int groupNO = groupRelation[order][0];
                                    // With several rows selected the low 16 bits are used as they
                                    // are; with a single row they are shifted by one.
                                    int exNO = length > 1 ? (short) selItem : (short) selItem + 1;
                                    oce.addEdit(animationList.removeEffect(groupNO, groupId, exNO));//删除动画效果
                                    if (!updateObject.contains(solidObject2)) {
                                        updateObject.add(solidObject);
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                } else {
                    tmpEffect = this.item.getEffect(selItem);
                    ItemCaptionCell cell = (ItemCaptionCell) listVector.get(selItem);
                    // Updates the row icon at once, so the list shows the new effect before the
                    // full refresh.
                    cell.setRightIcon(this.getImageIcon(type, id));
                }
                if (tmpEffect == null) {
                    return true;
                }
                ISolidObject solidObject = null;
                if (selItem > 0xFFFF) {
                    //SmartArt动画
                    int orderId = tmpEffect.getOrder2();
                    solidObject = model.getCurrentPage().findChildById(orderId);
                } else {
                    //SelectObject
                    solidObject = model.getCurrentPage().findChildById(animationList.getScheme().getObjectId(selItem));
                }
                int soType = solidObject.getObjectType();     //获取对象类型
                // Only a real change of type or id resets the text style and attributes, and keeps
                // the object out of the re-add queue.
                if (tmpEffect.getEffectType() != type || tmpEffect.getEffectId() != id) {
                    oldEffectMode = tmpEffect.getLevel3();
                    this.setDefaultTextStyle(tmpEffect, type, id);// 设置文字属性(字体，颜色、形状等)
                    tmpEffect.resetAttributes();
                    if (soType == 6 || soType == 5) {
                        if (updateObject.contains(solidObject)) {
                            updateObject.remove(solidObject);
                        }
                    }
                }

                // An old path effect loses its path shape here. The object is remembered in
                // temView, so it is repainted after recording.
                if (tmpEffect.getEffectType() == 3) {
                    if (solidObject.isJalsaLio()) {
                        JalsaLioUtil.jalsaLioOf(solidObject).removeAnimationPath(this.getPathSolidObject(selItem));
                        temView.add(solidObject);
                    } else {
                        solidObject.removeAnimationPath(this.getPathSolidObject(selItem));
                        temView.add(solidObject);
                    }
                }

                // A new path effect (type 3) gets a freshly built path shape unless the object is
                // already queued for re-adding.
                if (type == 3) {
                    if (!updateObject.contains(solidObject)) {
                        Dimension rect0 = model.getSlideSize();
                        int width = (int) rect0.getWidth();
                        int height = (int) rect0.getHeight();
                        // The path is sized to a 4:3 box inside the page. For example, 1280x720
                        // becomes 960x720, and 768x1024 becomes 768x576.
                        if (width >= height) {
                            width = height * 4 / 3;
                        } else {
                            height = width * 3 / 4;
                        }
                        ISolidObject smileShape = ArrowHelper.createShape(doorData.copy(), AnimationUtils.getAnimationPathName(id), width, height);
                        // Path ids 17 to 47 get path info 1; every other id gets 9.
                        if (id >= 17 && id <= 47) {
                            smileShape.setPathObjectInfo(1);
                        } else {
                            smileShape.setPathObjectInfo(9);
                        }

                        //设置动画路径参数
                        if (aec != null) {
                            aec.addPath(smileShape);    // 记录刚生成线条
                        }
                        // A JalsaLio part that cannot hold its own path attaches the path to the
                        // JalsaLio root instead.
                        if (solidObject.isJalsaLio() && !solidObject.isJalsaLioCan()) {
                            ISolidObject smartShape = JalsaLioUtil.jalsaLioOf(solidObject);
                            smartShape.addAnimationPath(smileShape);
                            tmpEffect.setSourceId(smileShape.getColumnNumber());
                            mediator.alignToTextAnchor(smartShape, smileShape, tmpEffect);
                            temView.add(smartShape);
                            temView.add(smileShape);
                        } else {
                            solidObject.addAnimationPath(smileShape);
                            tmpEffect.setSourceId(smileShape.getColumnNumber());
                            mediator.alignToTextAnchor(solidObject, smileShape, tmpEffect);
                            temView.add(solidObject);
                            temView.add(smileShape);
                        }
                    }
                }

                tmpEffect.setEffectTypeAndId(type, id);
                if (solidObject.isJalsaLio()) {     //SmartArt动画
                    tmpEffect.setSplitMode(0);
                }

                // For type 0 or 2 with id 32, split mode 2 is forced; this also overrides the
                // JalsaLio value set just above.
                if ((type == 0 || type == 2) && id == 32) {
                    tmpEffect.setSplitMode(2);
                }

                // While objects are selected, the start time and easing are reset to 0, and each
                // reset is recorded with its old value for undo.
                if (selectObjectes != null) {
                    float btime = tmpEffect.getStartTime();
                    tmpEffect.setStartTime(0);
                    WordCE = new AnimationEdit(tmpEffect, model);
                    WordCE.recordFloat(11, -1, btime, 0);
                    oce.addEdit(WordCE);

                    int smooth = tmpEffect.getEasing();
                    tmpEffect.setEasing(0);
                    WordCE = new AnimationEdit(tmpEffect, model);
                    WordCE.recordInt(4, -1, smooth, 0);
                    oce.addEdit(WordCE);

                    // An effect aimed at a paragraph (target index above -1) gets a max count of
                    // 2. The previous count is recorded first.
                    if (tmpEffect.getTargetIndex() > -1) {
                        WordCE = new AnimationEdit(tmpEffect, model);
                        WordCE.recordInt(16142, -1, tmpEffect.getShapeTarget(), 2); //0x3f0e
                        oce.addEdit(WordCE);
                        tmpEffect.setShapeTarget(2);
                    }
                }

                // 设置属性
                if (this.isAttributeEnable) {
                    if (type == 1) {
                        if (oldEffectMode != 0) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.recordInt(1, -1, oldEffectMode, 0);
                            oce.addEdit(WordCE);
                        }
                        // stressState[id][0] picks which kind of attribute the emphasis effect
                        // takes: 0 a size or style, 1 a colour, 2 the combo text.
                        switch (stressState[id][0]) {
                            case 0:
                                int nAttribute = this.attributeCombo.getIndex(this.attributeCombo.getSelectedItem());
                                if (id == 0) {
                                    // Attribute index 4 is the custom entry. It is stored as fill
                                    // type -1 and uses the custom scale instead of a preset size.
                                    tmpEffect.setFillType(nAttribute == 4 ? -1 : nAttribute);
                                    if (nAttribute == 4) {
                                        tmpEffect.setOpacityScale(emphCustomScaleSize);
                                    } else {
                                        tmpEffect.setOpacityScale(getSize(nAttribute, id));
                                    }
                                    // The colour mode is the second select state shifted down by
                                    // 5.
                                    tmpEffect.setColorMode(this.selectState[1] - 5);
                                } else if (id == 3 || id == 7) {
                                    tmpEffect.setFillType(nAttribute);
                                    tmpEffect.setOpacityScale(getSize(nAttribute, id));
                                } else if (id == 6) { // fonts
                                    this.setBold(fontStyle[0]);
                                    this.setItalic(fontStyle[1]);
                                    this.setUnline(fontStyle[2]);
                                    tmpEffect.setFlagsRaw(value);
                                } else if (id == 8) {
                                    tmpEffect.setFillType(nAttribute == 4 ? -1 : nAttribute);
                                    if (nAttribute == 4) {
                                        tmpEffect.setOpacityScale(emphCustomScaleSize);
                                    } else {
                                        tmpEffect.setOpacityScale(getSize(nAttribute, id));
                                    }
                                    tmpEffect.setColorMode(this.selectState[1] - 5);
                                }
                                break;
                            case 1:
                                // Colour index 0 to 11 is stored as a clip id. Index 64 and up, or
                                // -1 (custom), clears the clip id and stores an RGB value instead.
                                // Indexes 12 to 63 change nothing.
                                if (colorIndex >= 0 && colorIndex <= 11) {  //普通颜色
                                    tmpEffect.setClipId(colorIndex);
                                } else if (colorIndex >= 64) {      //标准颜色
                                    tmpEffect.setClipId(-1);
                                    Color cs = ColorUtil2.paletteColor(colorIndex);
                                    tmpEffect.setStrokeId(cs.getRGB());
                                } else if (colorIndex == -1) { //自定义颜色
                                    tmpEffect.setClipId(-1);
                                    if (this.colorCombo != null) {
                                        tmpEffect.setStrokeId(this.colorCombo.getBackgroundColor().getRGB());
                                    }
                                }
                                break;
                            case 2:
                                tmpEffect.setText((String) this.attributeCombo.getSelectedItem());
                                break;
                        }
                    } else {
                        //对象,文本,jalsalio,传送带 等动画
                        int nAttribute = this.attributeCombo.getIndex(this.attributeCombo.getSelectedItem());
                        // The level change is recorded only when it differs, which keeps the undo
                        // list free of no-op steps.
                        if (oldEffectMode != nAttribute) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.recordInt(1, -1, oldEffectMode, nAttribute);
                            oce.addEdit(WordCE);
                        }
                        tmpEffect.setLevel3(nAttribute);
                    }
                } else {
                    // With the attribute combo disabled, the level is always cleared to -1 and the
                    // old value is recorded.
                    if (oce == null) {
                        oce = new CompoundEdit();
                    }
                    WordCE = new AnimationEdit(tmpEffect, model);
                    WordCE.recordInt(1, -1, oldEffectMode, -1);
                    oce.addEdit(WordCE);
                    tmpEffect.setLevel3(-1);
                }

                if (isSpeedEnable) {
                    int nSpeed = this.speedCombo.getIndex(this.speedCombo.getSelectedItem());
                    // These emphasis ids use the long speed list. With exactly 7 entries, the
                    // combo index is the timing. A longer list has an extra first entry, so the
                    // index is shifted down by one.
                    if (type == 1 && (id == 4 || id == 6 || id == 7 || id == 28 || id == 30)) {
                        int timing;
                        if (this.speedCount == 7) {
                            timing = nSpeed;
                        } else {
                            timing = nSpeed - 1;
                        }
                        if (timing != tmpEffect.getTiming()) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.recordInt(3, -1, tmpEffect.getTiming(), timing);
                            oce.addEdit(WordCE);
                            // Leaving timing -1 also records the old duration (end minus start),
                            // so undo can restore the explicit length.
                            if (tmpEffect.getTiming() == -1) {
                                WordCE = new AnimationEdit(tmpEffect, model);
                                WordCE.recordFloat(-1, -1, tmpEffect.getEnd() - tmpEffect.getStart(), 0);
                                oce.addEdit(WordCE);
                            }
                        }
                        tmpEffect.setTiming(timing);
                        // Picking the extra first entry reads a leading number from its text, up
                        // to the first space, as a length. For example, a leading "2.5" sets end =
                        // start + 2.5. Text without a space leaves the range unchanged.
                        if (this.speedCount > 7 && nSpeed == 0) {
                            String speedName = (String) this.speedCombo.getSelectedItem();
                            int idx = speedName.indexOf(" ");
                            if (idx != -1) {
                                // parseFloat throws NumberFormatException if the text before the
                                // space is not a number.
                                float value1 = Float.parseFloat(speedName.substring(0, idx));
                                tmpEffect.setTimes(tmpEffect.getStart(), tmpEffect.getStart() + value1);
                            }
                        }
                    } else {
                        int timing;
                        // The same rule as above for the short speed list, where exactly 5 entries
                        // means no extra first entry.
                        if (this.speedCount == 5) {
                            timing = nSpeed;
                        } else {
                            timing = nSpeed - 1;
                        }

                        if (timing != tmpEffect.getTiming()) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.recordInt(3, -1, tmpEffect.getTiming(), timing);
                            oce.addEdit(WordCE);
                            if (tmpEffect.getTiming() == -1) {
                                WordCE = new AnimationEdit(tmpEffect, model);
                                WordCE.recordFloat(-1, -1, tmpEffect.getEnd() - tmpEffect.getStart(), 0);
                                oce.addEdit(WordCE);
                            }
                        }
                        tmpEffect.setTiming(timing);
                        if (this.speedCount > 5 && nSpeed == 0) {
                            String speedName = (String) this.speedCombo.getSelectedItem();
                            int idx = speedName.indexOf(" ");
                            if (idx != -1) {
                                float value1 = Float.parseFloat(speedName.substring(0, idx));
                                tmpEffect.setTimes(tmpEffect.getStart(), tmpEffect.getStart() + value1);
                            }
                        }
                    }
                }

                // For JalsaLio, the earlier step count and start stamp are restored, so parts
                // created together stay grouped; -1 means there was none.
                if (solidObject.isJalsaLio()) {
                    // 保留原有设置
                    if (smartStep != -1) {
                        tmpEffect.setSequenceId(smartStep);
                    }
                    if (sartTime != -1) {
                        tmpEffect.setTriggerShapeId(sartTime);
                    }
                }
                if (selItem > 0xFFFF) {
                    //SmartArt动画
                    setSpringList();
                }
                // The begin index is always restored, whatever the changes above did.
                tmpEffect.setMediaId(beginIndex);

                // Inserted at the front to undo the reverse loop order.
                animationVector.add(0, tmpEffect);

                if (tmpEffect != null) {
                    aec.setNewData((short[]) tmpEffect.getAttributes().clone());
                }
                // The per-effect attribute edit joins the compound edit only once it exists.
                if (oce != null) {
                    oce.addEdit(aec);
                }
            }

            //删除
            for (i = 0; i < length; i++) {
                ISolidObject solidObjectBase = null;
                int keyID = interuptedId[i];
                AnimationEffect effectPic = null;
                if (keyID > 0xFFFF) {
                    int groupId = keyID / 0x10000 - 1;         //keyID / 0x10000 组ID
                    effectPic = animationList.getEffect(groupId, (short) keyID);
                } else {
                    effectPic = item.getEffect(keyID);
                }
                if (effectPic != null) {
                    // The key is the target index and the object id joined as text.
                    if (!tmpVec.contains(effectPic.getTargetIndex() + "" + effectPic.getRepeatType())) {
                        tmpVec.add(effectPic.getTargetIndex() + "" + effectPic.getRepeatType());
                    } else {
                        vec.add(keyID);
                    }
                }
            }

            if (vec != null) { // 删除相同的对象
                if (vec.size() > 0 && mediator.getSelectedObjects() != null) {
                    ISolidObject solidObject2 = null;
                    int preItemID = -1;
                    int j = vec.size();
                    // Removes the duplicates from last to first, so earlier keys still point at
                    // the same rows while later ones go.
                    while (j-- > 0) {
                        int keyID = (Integer) vec.get(j);
                        AnimationEffect effectPic = null;
                        if (keyID > 0xFFFF) {
                            //SmartArt动画
                            int groupId = keyID / 0x10000 - 1;
                            effectPic = animationList.getEffect(groupId, (short) keyID);
                        } else {
                            effectPic = item.getEffect(keyID);
                        }
                        int sizeA = animationVector.size();
                        // The removed effect is also dropped from animationVector, so it is not
                        // repainted or played.
                        while (sizeA-- > 0) {
                            if (animationVector.get(sizeA) == effectPic) {
                                animationVector.remove(sizeA);  //删除效果不存在
                            }
                        }

                        // Order and group state are captured before and after each removal, so
                        // undo can restore list order exactly.
                        AnimationEdit repaceCE = new AnimationEdit(animationList, model, 2);
                        repaceCE.setOldState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroups());
                        this.refreshAnimationScheme(item, keyID);   //-刷新当前选择的动画单元

                        if (effectPic.getEffectType() == 3) {
                            ISolidObject solid = null;
                            if (keyID > 0xFFFF) {
                                //SmartArt动画
                                int orderId = effectPic.getOrder2();
                                solid = model.getCurrentPage().findChildById(orderId);
                            } else {
                                //SelectObject 
                                solid = model.getCurrentPage().findChildById(item.getObjectId(keyID));
                            }
                            // Standalone effects, or a scheme with a single item, take the path
                            // from the JalsaLio root rather than from the part.
                            if (effectPic.getSequenceId() == 0 || item.getCount() == 1) {
                                solid = solid.isJalsaLio() ? JalsaLioUtil.jalsaLioOf(solid) : solid;
                            }
                            if (solid != null) {
                                repaceCE.addPath(solid.getAnimationPath(effectPic.getSourceId()));
                                solid.removeAnimationPath(effectPic.getSourceId());
                                if (!AppContext2.batchMode) {
                                    view.getApp().getActiveEditor().getView().setLineEdit(false);
                                    Component c = (Component) mediator.getView();
                                    c.repaint();
                                }
                            }
                        }
                        if (keyID > 0xFFFF) {
                            int exItemID = keyID;
                            int[][] drv = this.animationList.getTriggerGroups();
                            int groupId = keyID / 0x10000 - 1;
                            int groupNO = drv[groupId][0];
                            // Here the low 16 bits are always shifted by one.
                            int eNo = (short) exItemID + 1;
                            oce.addEdit(animationList.removeEffect(groupNO, groupId, eNo)); // 删除动画效果
                        } else {
                            this.item.remove(keyID);
                        }
                        this.resetList(this.item.getCount());
                        repaceCE.setNewState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroups());
                        oce.addEdit(repaceCE);
                    }

                    // Shrinks the list selection by the number of removed rows, keeping the first
                    // entries of the old selection.
                    int[] arr = list.getSelectedIndex();
                    int[] state = new int[arr.length - vec.size()];
                    for (int ii = 0; ii < state.length; ii++) {
                        state[ii] = arr[ii];
                    }
                    list.setSelectedIndex(state, list.getSelectMode());
                }
            }
            this.resetList(this.item.getCount());
            this.refreshAnimationScheme(this.item, interuptedId[0]);

            // Without a compound edit only the last row's attribute edit is recorded.
            if (oce == null) {
                ce.addEdit(aec);
            } else if (oce != null) {
                oce.end();
                ce.addEdit(oce);
            }
        }

        // The add phase runs for a new addition, for selected objects not yet animated, and for
        // objects queued in updateObject above.
        if (isAddAnimation || selectedObjectsA != null && selectedObjectsA.size() > 0 || updateObject != null && updateObject.size() > 0) {

            AnimationEdit localCE = new AnimationEdit(animationList, model, 1);
            localCE.setOldState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroups());
            // Re-read after the modifications above, so the add phase works on the sheet's current
            // list.
            animationList = model.getCurrentPage().getAnimationList();

            int[] selIndex = null;
            int[] selId = null;
            // Queued objects are merged into selectedObjectsA, so they get new effects just like
            // the newly selected ones.
            if (updateObject != null && updateObject.size() > 0) {
                i = 0;
                int size = updateObject.size();
                while (i < size) {
                    selectedObjectsA.add((ISolidObject) updateObject.get(i++));
                }
            }
            if (selectedObjectsA != null && selectedObjectsA.size() > 0) {
                solidObject = null;
                solidObject = new ISolidObject[selectedObjectsA.size()];
                int length1 = solidObject.length;
                for (i = 0; i < length1; i++) {
                    solidObject[i] = (ISolidObject) selectedObjectsA.get(i);
                }
            } else {
                solidObject = mediator.getSelectedObjects();
            }
            // With no selected objects, the objects are taken from the selected list rows; each
            // object is added once per run of consecutive rows.
            if (solidObject == null) { // 判断是否并行的动画选择
                selIndex = mediator.getSelectedParagraphs();
                selId = list.getSelectedIndex();
                ISolidObject solidObject4 = null;
                int itemKeyID = -1;
                int length1 = selId.length;
                for (i = 0; i < length1; i++) {
                    int keyID = selId[i] > 0xFFFF ? selId[i] : selId[i];
                    AnimationEffect effectPic = null;
                    if (keyID > 0xFFFF) {
                        int groupId = keyID / 0x10000 - 1;
                        effectPic = animationList.getEffect(groupId, (short) keyID);
                    } else {
                        effectPic = getSelectedAnimation(keyID);
                    }

                    if (itemKeyID != effectPic.getRepeatType()) {
                        selectedObjectsA.add(this.model.getCurrentPage().findChildById(effectPic.getRepeatType()));
                    }
                    itemKeyID = effectPic.getRepeatType();
                }

                if (selectedObjectsA != null && selectedObjectsA.size() > 0) {
                    solidObject = null;
                    solidObject = new ISolidObject[selectedObjectsA.size()];
                    int length2 = solidObject.length;
                    for (i = 0; i < length2; i++) {
                        solidObject[i] = (ISolidObject) selectedObjectsA.get(i);
                    }
                }
            }

            // Still null means nothing can be animated, and nothing is recorded for undo.
            if (solidObject == null) {
                // 在SelectObject列表中选择 SelectObject 则 solidObject 为 null
                return true;
            }

            solidObject = this.adjustSolidObject(solidObject); // 调整组中对象

            AnimationEffect effectPic = null;
            // The first new effect starts with start option 0. Later effects switch to option 1
            // where the rules below decide.
            this.startCombo.setSelectedItem(0);
            this.changeComboState(type, id);

            ISolidObject solidObject2 = null;
            Vector cid1 = new Vector();
            ISolidObject solidObject3 = null;
            int length1 = solidObject.length;
            for (i = 0; i < length1; i++) {
                if (selIndex == null) { // 判断是否选择的相同类型的动画。
                    selIndex = mediator.getSelectedParagraphs();
                    selId = list.getSelectedIndex();
                }

                // Read on every pass, so each object gets the group id that is current once the
                // previous objects have been added.
                int lastGroupID = getLastGroupID(model);
                solidObject2 = solidObject[i];
                boolean isObjectAni = this.hasAsAnObjectAni(solidObject2);
                //获取容器对象
                if (solidObject2.getObjectType() == 0x14) {
                    solidObject2 = (ISolidObject) solidObject2.getParentObject();
                }
                // 获取当前动画
                effectPic = null;
                int listIndex = -1;
                boolean isExist = false;
                if (selId != null && selIndex != null) {
                    // 从选择中查找效果
                    int keyID = selId[i] > 0xFFFF ? selId[i] : selId[i];
                    if (keyID > 0xFFFF) {
                        int groupId = keyID / 0x10000 - 1;
                        effectPic = animationList.getEffect(groupId, (short) keyID);
                    } else {
                        effectPic = getSelectedAnimation(keyID);
                    }
                }
                if (effectPic != null) {
                    listIndex = effectPic.getTargetIndex();
                    int j = 0, jend = selId.length;
                    while (j < jend) {
                        // Marks the case where the effect's target index also appears among the
                        // selected keys and lies below the first key.
                        if (selId[j] == listIndex && selId[0] > listIndex) {
                            isExist = true;
                            break;
                        }
                        j++;
                    }
                }

                if (addMax != 0) {
                    this.delAction();
                    this.startCombo.setSelectedItem(0);
                    this.changeComboState(type, id);
                }

                if (selIndex != null && !solidObject2.isJalsaLio()) {
                    if (solidObject != null) {
                        if (!SlideUtils.isTitleType(solidObject2.getPlaceHolderType())) {
                            //--列表、文本框等可编辑文本的文本框
                            int k = 0, iend = selIndex.length;
                            while (k < iend) {
                                // cid1 records the list row each new effect will take, so the new
                                // rows can be selected afterwards.
                                cid1.add(listVector.size());

                                if (k > 0 || (selId != null && effectPic != null && isExist)) {
                                    this.startCombo.setSelectedItem(1);
                                }
                                String wordString = TextLayouts.getParagraphText(solidObject2, selIndex[k]);

                                // Skips empty paragraphs, a lone bare carriage return, and
                                // single-character text in an object that has content.
                                if (wordString != null && (wordString.length() != 1 || !solidObject2.hasContent()) && !wordString.equals("\r")) {
                                    effectPic = new AnimationEffect(doorData);
                                    effectPic.setTargetIndex(selIndex[k]);
                                    effectPic.setShapeTarget(1);
                                    effectPic.setEffectTypeAndId(type, id);
                                    effectPic.setRepeatType(solidObject[i].getObjectID());
                                    effectPic.setScalePercent(10);      // 线条
                                    if ((type == 0 || type == 2) && id == 32) {
                                        effectPic.setSplitMode(2);
                                    } else {
                                        this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                                    }
                                    this.createAnimationComp(solidObject[i], true, wordString, type, id, effectPic, true);
                                    animationVector.add(effectPic);
                                }
                                k++;
                            }
                            // Text placeholders force order mode 1 whenever the current mode is
                            // above 1.
                            if (SlideUtils.isTextType(solidObject2.getPlaceHolderType())) {
                                if (model.getCurrentPage().getEffectGroup() > 1) {
                                    model.getCurrentPage().selectEffect(1, -1);
                                }
                            }
                            continue;
                        }
                        cid1.add(listVector.size());
                        effectPic = new AnimationEffect(doorData);
                        effectPic.setShapeTarget(0);
                        effectPic.setTargetIndex(-1);
                        effectPic.setEffectTypeAndId(type, id);
                        effectPic.setRepeatType(solidObject2.getObjectID());
                        effectPic.setScalePercent(10);      // 线条（效果）
                        if ((type == 0 || type == 2) && id == 32) {
                            effectPic.setShapeTarget(0);
                            effectPic.setTargetIndex(-1);
                            effectPic.setSplitMode(2);
                        } else {
                            this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                        }
                        this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                        if (model.getCurrentPage().getEffectGroup() > 1) {
                            model.getCurrentPage().selectEffect(1, -1);
                        }
                        animationVector.add(effectPic);
                    }
                } else if (SlideUtils.isTitleType(solidObject2.getPlaceHolderType())) {
                    //Title
                    cid1.add(listVector.size());
                    effectPic = new AnimationEffect(doorData);
                    effectPic.setShapeTarget(0);
                    effectPic.setTargetIndex(-1);
                    effectPic.setEffectTypeAndId(type, id);
                    effectPic.setRepeatType(solidObject2.getObjectID());
                    effectPic.setScalePercent(10);      // 线条（效果）
                    effectPic.setMediaId(lastGroupID);
                    if ((type == 0 || type == 2) && id == 32) {
                        effectPic.setShapeTarget(0);
                        effectPic.setTargetIndex(-1);
                        effectPic.setSplitMode(2);
                    } else {
                        this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                    }
                    if (!isAddAnimation) {
                        this.startCombo.setSelectedItem(1);
                    }
                    this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                    if (model.getCurrentPage().getEffectGroup() > 1) {
                        model.getCurrentPage().selectEffect(1, -1);
                    }
                    animationVector.add(effectPic);
                } else if ((SlideUtils.isTextType(solidObject2.getPlaceHolderType())
                        && solidObject2.getObjectType() == 0x24) || (SlideUtils.isTextType(solidObject2.getPlaceHolderType())
                        && solidObject2.getObjectType() == 7 && !solidObject2.isPGFreeTable())) {

                    // An object that already has an object animation gets one effect for the whole
                    // object instead of one per paragraph.
                    int len = isObjectAni ? 1 : TextLayouts.getParagraphCount(solidObject2);
                    boolean isAddObject = false;
                    if (!isOnlyWordsAnimation(type, id, true)) {
                        AttrTable table = solidObject2.getShareAttLib();
                        int fillAttLibIndex = solidObject2.getFillAttRow();
                        // 判断是否设置线条或是无填充
                        if ((CellAttributes3.isFillVisible(table, fillAttLibIndex, solidObject2.getFillAttLib()) || CellAttributes3.isFillVisible(table, fillAttLibIndex, solidObject2.getLineOtherLib())
                                || (type == 1 && (id == 2 || id == 1))) && !isObjectAni) {
                            isAddObject = true;
                            effectPic = new AnimationEffect(doorData);
                            effectPic.setTargetIndex(-1);
                            effectPic.setShapeTarget(-1);
                            effectPic.setEffectTypeAndId(type, id);
                            effectPic.setRepeatType(solidObject2.getObjectID());
                            effectPic.setScalePercent(10);      // 线条（效果）
                            effectPic.setMediaId(lastGroupID);
                            this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                            cid1.add(listVector.size());
                            if (animationVector.size() > 0) {
                                this.startCombo.setSelectedItem(1);
                            }
                            this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                            animationVector.add(effectPic);
                        }
                    }
                    // 判断是否为文字/效果
                    if (type != 1 || (id != 1 && id != 2)) {
                        // 顺序动画
                        int index;
                        for (index = 0; index < len; index++) {
                            effectPic = new AnimationEffect(doorData);
                            String wordString = animationList.getText(solidObject2);

                            // 设置动画效果的顺序号
                            cid1.add(listVector.size());

                            // 判断是否为首段
                            boolean isEnter = false;
                            if (wordString != null) {
                                isEnter = wordString.trim().length() == 0 && (wordString.charAt(0) == '\r' || wordString.charAt(0) == '\n');  // 获取是否为空行
                            }

                            String paragraphText = TextLayouts.getParagraphText(solidObject2, index);
                            // Paragraphs with no text, or a single character in an object with
                            // content, get no effect, but their row index was already pushed onto
                            // cid1.
                            if (paragraphText == null || (paragraphText.length() == 1 && solidObject2.hasContent())) {
                                continue;
                            }

                            effectPic.setMediaId(lastGroupID);
                            if (isObjectAni) {
                                paragraphText = wordString;
                                effectPic.setTargetIndex(-1);
                                effectPic.setShapeTarget(0);
                            } else {
                                effectPic.setTargetIndex(index);
                                effectPic.setShapeTarget(2);                       // 设置文本对象
                            }

                            effectPic.setEffectTypeAndId(type, id);
                            effectPic.setRepeatType(solidObject2.getObjectID());
                            effectPic.setScalePercent(10);                      // 设置线条（效果）
                            if ((type == 0 || type == 2) && id == 32) {
                                effectPic.setSplitMode(2);
                            } else {
                                this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                            }
                            // Sub-level paragraphs (level above 1) start with the one before them.
                            if (TextLayouts.getParagraphLevel(solidObject2, index) > 1) {
                                this.startCombo.setSelectedItem(1);
                            } else if (isAddObject == true) {
                            } else if (index == 0 && animationVector.size() > 0) {
                                this.startCombo.setSelectedItem(1);
                            }
                            this.createAnimationComp(solidObject2, isEnter == false && !isObjectAni, paragraphText, type, id, effectPic, true);
                            animationVector.add(effectPic);
                        }
                    }

                    if (model.getCurrentPage().getEffectGroup() > 1) {
                        model.getCurrentPage().selectEffect(1, -1);
                    }
                } else if (solidObject2.isJalsaLio()) {
                    // Waits one millisecond, so that JalsaLio objects handled in the same call do
                    // not share the stamp read on the next line.
                    try {
                        Thread.sleep(1);    // 暂停
                    } catch (InterruptedException ex) {
                    }
                    long mtime = System.currentTimeMillis();
                    boolean isPerspective = false;
                    // These emphasis ids always animate JalsaLio part by part.
                    if (type == 1 && (id == 1 || id == 2 || id == 9 || id == 12 || id == 15 || id == 19)) {
                        isPerspective = true;
                    }

                    ISolidObject solidObjectBase = JalsaLioUtil.jalsaLioOf(solidObject2);
                    int size = 0;
                    int stepCout = -1;
                    // Collects the scheme effects and every group effect, to see whether a part of
                    // this JalsaLio already has a step setting.
                    Vector vecTemp = item.getEffects();
                    int groupSize = animationList.getSlotCount();
                    int[] groupLength = new int[groupSize];
                    for (int j = 0; j < groupSize; j++) {
                        groupLength[j] = animationList.getTriggerEffectCount(j);
                        if (groupLength[j] == 0) {
                        } else {
                            for (int l = 0; l < groupLength[j]; l++) {
                                vecTemp.add(animationList.getEffect(j, l));
                            }
                        }
                    }
                    size = vecTemp != null ? vecTemp.size() : 0;
                    if (size > 0) {
                        for (int l = 0; l < size; l++) {
                            AnimationEffect objTemp = (AnimationEffect) vecTemp.get(l);
                            // 判断效果的对象是否在容器对象中
                            ISolidObject[] subList = solidObjectBase.getDirectChild();
                            if (subList != null) {
                                int m = 0;
                                int mLength = subList.length;
                                for (m = 0; m < mLength; m++) {
                                    if (objTemp.getRepeatType() == subList[m].getObjectID()) {
                                        stepCout = objTemp.getSequenceId();// 获取上一设置的步骤
                                    }
                                }
                            }
                        }
                        // A positive earlier step count keeps part-by-part mode.
                        if (stepCout > 0) {
                            isPerspective = true;
                        }
                    }
                    if (!isPerspective && this.item != null) {
                        int keyID;
                        int k = 0;
                        int selOjbNo = this.item.getCount();
                        for (; k < selOjbNo; k++) {
                            keyID = this.item.getEffect(k).getRepeatType();
                            ISolidObject[] sol = solidObject2.getDirectChild();
                            if (sol != null) {
                                int ii = 0;
                                int iim = sol.length;
                                // Only the first child is compared, because the loop breaks after
                                // one pass.
                                for (; ii < iim && !isPerspective; ii++) {
                                    isPerspective = (sol[ii].getObjectID() == keyID) ? true : false;
                                    break;
                                }
                            }
                        }
                    }

                    // In part-by-part mode each part gets its own effect, all sharing the same
                    // millisecond stamp cast to int. Every part after the first starts with the
                    // previous one.
                    if (isPerspective) {
                        Vector jalsalioObjects = this.getJalsalioAllObject(solidObject2);
                        int size2 = jalsalioObjects.size();
                        int[] idArr = new int[size2];
                        ISolidObject objTemp;
                        AnimationEffect objTemp1[] = new AnimationEffect[size2];
                        for (stepCout = 0; stepCout < size2; stepCout++) {
                            cid1.add(listVector.size());
                            if (stepCout > 0) {
                                this.startCombo.setSelectedItem(1);
                            }
                            objTemp = (ISolidObject) jalsalioObjects.get(stepCout);
                            effectPic = new AnimationEffect(doorData);
                            effectPic.setSequenceId(1);
                            effectPic.setRepeatType(objTemp.getObjectID());
                            effectPic.setShapeTarget(0);
                            effectPic.setTargetIndex(-1);

                            effectPic.setEffectTypeAndId(type, id);
                            effectPic.setScalePercent(10);      // 线条（效果）
                            effectPic.setTriggerShapeId((int) mtime);  // 时间
                            effectPic.setSplitMode(0);          // JalsaLio

                            this.createAnimationComp(objTemp, false, null, type, id, effectPic, true);
                            animationVector.add(effectPic);
                            idArr[stepCout] = objTemp.getObjectID();
                            objTemp1[stepCout] = effectPic;
                        }

                    } else {
                        // 容器形状
                        solidObject3 = JalsaLioUtil.jalsaLioOf(solidObject2);
                        cid1.add(listVector.size());
                        effectPic = new AnimationEffect(doorData);
                        effectPic.setSequenceId(0);               // JalsaLio
                        effectPic.setShapeTarget(0);
                        effectPic.setTargetIndex(-1);
                        effectPic.setEffectTypeAndId(type, id);
                        effectPic.setRepeatType(solidObject3.getObjectID());
                        effectPic.setScalePercent(10);      // 线条（效果）
                        effectPic.setTriggerShapeId((int) mtime);  // 时间
                        effectPic.setSplitMode(0);          // JalsaLio
                        this.createAnimationComp(solidObject3, false, null, type, id, effectPic, true);
                        animationVector.add(effectPic); // 保存动画效果
                    }
                    if (isAddAnimation && animationVector.size() <= 0) {
                    } else {
                        this.startCombo.setSelectedItem(1);
                    }

                } else if (!solidObject2.isPGFreeTable() && animationList.getText(solidObject2) != null) {
                    // 图片动画效果
                    cid1.add(listVector.size());
                    effectPic = new AnimationEffect(doorData);

                    effectPic.setMediaId(lastGroupID);
                    effectPic.setShapeTarget(0);
                    effectPic.setTargetIndex(-1);
                    effectPic.setEffectTypeAndId(type, id);
                    effectPic.setRepeatType(solidObject2.getObjectID());
                    effectPic.setScalePercent(10);      // 图片
                    // Split mode 2 applies here only when the object has content.
                    if ((type == 0 || type == 2) && id == 32 && solidObject2.hasContent()) {
                        effectPic.setSplitMode(2);
                    } else {
                        this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                    }
                    if (!isAddAnimation) {
                        this.startCombo.setSelectedItem(1);
                    } else if (animationVector.size() > 0) {
                        this.startCombo.setSelectedItem(1);
                    }
                    this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                    animationVector.add(effectPic);
                } else {

                    cid1.add(listVector.size());
                    effectPic = new AnimationEffect(doorData);
                    effectPic.setShapeTarget(-1);
                    effectPic.setTargetIndex(-1);
                    effectPic.setMediaId(lastGroupID);
                    effectPic.setEffectTypeAndId(type, id);
                    effectPic.setRepeatType(solidObject2.getObjectID());
                    effectPic.setScalePercent(10);      // 图形/组
                    this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)

                    // Queued objects that are being re-added keep start option 0.
                    if (!isAddAnimation || animationVector.size() > 0) {
                        if (!updateObject.contains(solidObject2)) {
                            this.startCombo.setSelectedItem(1);
                        }
                    }
                    this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                    animationVector.add(effectPic); // 保留动画效果
                }
            }

            // Selects all newly created rows, so the pane shows the settings of what was just
            // added.
            if (cid1.size() > 0) {
                int[] arr = new int[cid1.size()];
                for (i = 0; i < cid1.size(); i++) {
                    arr[i] = (Integer) cid1.get(i);
                }
                list.setSelectedIndex(arr, list.getSelectMode());
            }
            // 获取列表信息，写入到列表框中
            this.setList(isRecorder);
            this.setPlayButtonState(item.getCount());
            model.refresh();
            if (!AppContext2.batchMode) {
                setAnimationImage();
            }
            // Path shapes remembered from before the change are added to the edit. They are
            // released only when this call records undo.
            if (aniPath != null) {
                int size = aniPath.size();
                int l = 0;
                for (; l < size; l++) {
                    if (aniPath != null) {
                        localCE.addPath((ISolidObject) aniPath.get(l));
                    }
                }
                if (isRecorder) {
                    aniPath.clear();
                    aniPath = null;
                }
            }

            // Only a recording call closes the add edit; otherwise the state change is applied
            // without an undo step.
            if (isRecorder) {
                localCE.setNewState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroups());
                ce.addEdit(localCE);
            }
        }
        // Undo registration, path redraw and repaint all depend on isRecorder, so a non-recording
        // call leaves them to the caller.
        if (isRecorder) {
            model.fireUndoableEditUpdate(ce, "动画设置");       // 添加撤销编辑对象
            mediator.updateAnimationPaths(model.getCurrentPage(), animationVector, true, false); // 动画线条
            mediator.repaintObjects(temView);
        }
        if (isRecorder) {
            // The updating flag brackets the selection event, so shape listeners can tell this
            // notice from a user change.
            ShapeUtil.setUpdating(true);
            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), solidObject, true));
            ShapeUtil.setUpdating(false);
        }
        // 播放动画
        if (mayAutoPlay() && isRecorder) {
            this.justShowOneAni(animationVector);
            return true;
        }
        return false;
    }

    /**
     * Replaces each JalsaLio child that is not itself a container by its owning JalsaLioShape. A
     * shape is added only once even if several of its children were selected. Other objects pass
     * through unchanged, and duplicates among them are kept.
     */
    private ISolidObject[] adjustSolidObject(ISolidObject[] objects){
    	Vector v = new Vector();
		for(int i = 0; i < objects.length; i++){
			if(objects[i].isJalsaLio() && ! objects[i].isJalsaLioCan()){
				JalsaLioShape sd = JalsaLioUtil.jalsaLioOf(objects[i]);
				if(! v.contains(sd))
					v.add(sd);
			} else {
				v.add(objects[i]);
			}
		}
		
		objects = new ISolidObject[v.size()];
		for(int i = 0; i < objects.length; i++){
			objects[i] = (ISolidObject) v.get(i);
		}
		return objects;
	}

    /**
     * Collects into v every object whose type is not 20, then drops those already animated by a
     * selected effect. It returns false when objects is null, when any object has type 20, or when
     * show is set and a selection exists. It returns true as soon as nothing is selected in the
     * list.
     */
    private boolean isAddAnimation(boolean show, Vector v, ISolidObject[] objects){
    	boolean isShow = true;
    	
    	if(objects == null){
    		isShow = false;
    	} else if(objects != null){
    		int length = objects.length;
    		for(int i = 0; i < length; i++){
    			if(objects[i].getObjectType() != 20){
    				v.add(objects[i]);
    			}
    		}
    		// The first loop must fill v before this pass runs, because this pass only ever
    		// removes entries from it.
    		for(int i = 0; i < length; i++){
    			if(objects[i].getObjectType() == 20){
    				isShow = false;
    				break;
    			} else {
    				int[] indexs = list.getSelectedIndex();
    				AnimationEffect a = null;
    				if(show && indexs != null){
    					isShow = false;
    				}
    				if(indexs == null){
    					isShow = true;
    					break;
    				}
    				for(int j = 0; j < indexs.length; j ++){
    					ISolidObject obj = null;
    					int k = indexs[j] > 65535 ? indexs[j]: indexs[j];
    					int flag = 0;
    					a = k < 0 ? null: this.getSelectedAnimation(k);
    					obj = objects[i];
    					obj = obj.isJalsaLio() ? JalsaLioUtil.jalsaLioOf(obj) : obj;
    					if(a != null){
    						flag = a.getRepeatType();
    						// The effect's flag bits hold the target object ID. When that target
    						// is inside a JalsaLio, its container's ID is used instead, so a
    						// selected container matches effects on its children.
    						ISolidObject o = model.getCurrentPage().findChildById(flag);
    						
    						if(o != null && o.isJalsaLio()){
    							ISolidObject sa = JalsaLioUtil.jalsaLioOf(o);
    							if(obj.isJalsaLioCan() && sa.getObjectID() == obj.getObjectID()){
    								flag = obj.getObjectID();
    							}
    						}
    					}
    					if(a != null && flag == obj.getObjectID()){
    						if(! isShow){
    							if(a != null){
        							v.remove(objects[i]);
        						}
    						}
    					}
    				}
    			}
    		}
    	}
    	return isShow;
    }

    /**
     * Returns a new Vector with the effects in reverse order, e.g. [a,b,c] becomes [c,b,a]. A null
     * or empty input gives an empty Vector, never null.
     */
    private Vector adjustInfoV(Vector oldV){
    	Vector objV = new Vector();
    	if(oldV != null && oldV.size() > 0){
    		int count = oldV.size();
			AnimationEffect ani = null;
			while(--count >= 0){
				ani = (AnimationEffect) oldV.get(count);
				objV.add(ani);
			}
			return objV;
    	}
    	return objV;
    } 

	private boolean hasAsAnObjectAni(ISolidObject cur){
		AnimationScheme as = this.model.getCurrentPage().getAnimationList().getScheme();
		int count = as.getCount();
		
		for(int i = 0; i < count; i++){
			AnimationEffect ae = as.getEffect(i);
			// A max count of 0 is treated here as the effect applying to the whole object rather
			// than to its parts.
			if(ae.getRepeatType() == cur.getObjectID() && ae.getShapeTarget() == 0){
				return true;
			}
			
		}
		
		return false;
	}   

    private int getLastGroupID(DocumentModel docmodel){
      return AnimationUtils.getMaxAnimationLayer(docmodel.getCurrentPage());
    }

    /**
     * 取得智能图形下所有子对象，包括 员工(此处是大员工，大员工下的小员工不算)，
     * 小助手，大员工下的小助手。
     * @param obj 智能图形对象
     * @return 子对象集合
     */
    public Vector getJalsalioAllObject(ISolidObject obj){
    	// The order of v is the order the child objects will be listed in. Each case below fixes a
    	// traversal specific to that layout type, chosen by jalsalioType rather than by the
    	// shape's own type.
    	Vector v = new Vector();
    	if(obj == null) return v;
    	JalsaLioShape sd = JalsaLioUtil.jalsaLioOf(obj);
    	if(sd == null)
    		return v;
    	
    	switch(jalsalioType){
		case 6:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 17:
		case 23:
		case 26:
		case 29:
		case 30:
		case 31:
		case 33:
		case 46:
		case 53:
		case 56:
		case 61:
		case 64:
		case 68:
		case 69:
		case 80:
		case 82:
		case 86:
		case 108:
		case 114:
		case 116:
		case 117:
		case 119:
			ISolidObject[] o = sd.getAssistObjects();
			if(o != null){
				for(ISolidObject tmp : o){
					v.add(tmp);
				}
			}
			ISolidObject[] os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					o = tmp.getAssistObjects();
					if(o != null)
						for(ISolidObject s : o){
							v.add(s);
						}
				}
				// Nodes with a hide value other than 0 are skipped, but third-level employees (p3)
				// are added without that check.
				for(ISolidObject tmp : os){
					if(tmp.getHide() == 0)
						v.add(tmp);
					ISolidObject[] p = tmp.getEmployeeObjects();
					if(p != null){
						for(ISolidObject p1 : p){
							if(p1 .getHide() == 0)
								v.add(p1);
							ISolidObject[] p2 = p1.getEmployeeObjects();
							if(p2 != null){
								for(ISolidObject p3 : p2){
									v.add(p3);
								}
							}							
						}
					}
				}
			}
			break;
		case 9:
		case 10:
		case 42:
			os = sd.getEmployeeObjects();
			if(os == null ||os.length <= 0)
				break;
			for(ISolidObject tmp : os){
				v.add(tmp);
				ISolidObject[] tmps = tmp.getEmployeeObjects();
				if(tmps != null){
					for(int i = tmps.length -1; i>=0; i--){
						if(tmps[i].getHide() == 0)
							v.add(tmps[i]);
					}
				}
			}
			break;
		case 35:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					o = tmp.getAssistObjects();
					if(o != null){
						for(ISolidObject s : o){
							if(s.getHide() == 0)
								v.add(s);
						}
					}
					if(tmp.getHide() == 0)
						v.add(tmp);
					ISolidObject[] p = tmp.getEmployeeObjects();
					if(p != null){
						for(ISolidObject p1 : p){
							if(p1.getHide() == 0)
								v.add(p1);
							ISolidObject[] p2 = p1.getAssistObjects();
							if(p2 != null){
								for(ISolidObject p3 : p2){
									if(p3.getHide() == 0)
										v.add(p3);
								}
							}
						}
					}
				}
			}
			break;
		case 54:
			os = sd.getEmployeeObjects();
			if(os != null){
				int len = os.length;
				for(int i = 0 ;i < len; i++){
					// The first employee is emitted before its assistants and children. Every
					// later employee is emitted after its last child and before the rest of its
					// children, which are walked backwards. For children [c0,c1,c2], this gives
					// c2, parent, c1, c0.
					if(i == 0){
						if(os[i].getHide() == 0)
							v.add(os[i]);
						o = os[i].getAssistObjects();
						if(o != null){
							for(ISolidObject s : o){
								if(s.getHide() == 0)
									v.add(s);
							}
						}
						o = os[i].getEmployeeObjects();
						if(o != null){
							for(ISolidObject s : o){
								if(s.getHide() == 0)
									v.add(s);
							}
						}
					} else {
						o = os[i].getEmployeeObjects();
						if(o != null){
							int childCount = o.length;
							v.add(o[childCount - 1]);
							v.add(os[i]);
							for(int j = childCount - 2; j >= 0; j--){
								v.add(o[j]);
							}
						}
					}
				}
			}
			break;
		case 78:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(int i = 0; i < os.length; i++){
					v.add(os[i]);
					if(i == 0){
						// The shape's own assistants are placed right after the first employee,
						// and only once.
						o = sd.getAssistObjects();
						if(o != null){
							for(ISolidObject tmp : o){
								v.add(tmp);
							}
						}
					}
				}
			}
			break;
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
		case 97:
			v = getObjsForHiberarchy(sd);
			break;
		case 103:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					ISolidObject[] p = tmp.getEmployeeObjects();
					if(p != null){
						for(ISolidObject pp : p){
							if(pp.getHide() == 0)
								v.add(pp);
						}
					}
				}
				for(ISolidObject tmp : os){
					v.add(tmp);
				}
			}
			break;
		case 109:
		case 133:
		case 134:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(int i = 0; i <os.length; i++){
					ISolidObject tmp = os[i];
					o = tmp.getEmployeeObjects();
					if(o != null){
						for(ISolidObject tmp1 : o){
							if(tmp1.getHide() == 0)
								v.add(tmp1);
						}
					}
					v.add(tmp);
					
				}
			}
			break;
		case 121:
			o = sd.getAssistObjects();
			os = sd.getEmployeeObjects();
			if(os != null){
				int count = os.length;
				// Assumes assistants exist whenever employees do. Assistants and employees are
				// then interleaved by index up to the longer of the two lists.
				int ocount = o.length;
				int max = count > ocount ? count : ocount;
				for(int i = 0; i < max; i ++){
					if(i <ocount){
						v.add(o[i]);
						ISolidObject[] ps = o[i].getEmployeeObjects();
						for(ISolidObject tmp : ps){
							v.add(tmp);
						}
					}	
					if(i < count){
						ISolidObject[] ps = os[i].getEmployeeObjects();
						if(ps != null){
							for(ISolidObject tmp : ps){
								v.add(tmp);
							}
						}
						v.add(os[i]);
					}					
				}
			}
			break;
		case 122:
		case 131:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					o = tmp.getEmployeeObjects();
					if(o != null){
						int len = o.length;
						// The last child is moved after its parent. For children [c0,c1,c2], this
						// gives c0, c1, parent, c2. An empty child array would throw here.
						for(int i = 0; i < len - 1; i++){
							v.add(o[i]);
						}
						v.add(tmp);
						v.add(o[len - 1]);
					}
				}
			}
			break;
		case 130:
			os = sd.getEmployeeObjects();
			if(os != null)
				for(ISolidObject s: os){
					ISolidObject[] p = s.getEmployeeObjects();
					if(p != null){
						for(int i = p.length -1; i>= 0; i--){
							if(p[i].getHide() == 0)
								v.add(p[i]);
						}
					}
					v.add(s);
				}
			break;
		default:
			ISolidObject[] sds = sd.getDirectChild();
			if(sds != null){
				for(ISolidObject tmp : sds){
					if(tmp.getHide() == 0)
						v.add(tmp);
				}
			}
    	}
    	return v;
    }

    /**
     * Builds the ordered node list for jalsalioType values 88-97. It returns null, not an empty
     * Vector, when the shape has no employee objects. Callers of getJalsalioAllObject can
     * therefore get null back for these types.
     */
    private Vector getObjsForHiberarchy(JalsaLioShape sd) {
		ISolidObject[] os = sd == null ? null : sd.getEmployeeObjects();
		int count = os == null ? 0 : os.length;
		if (count < 1)
			return null;

		int type = sd.getJalsaLio_Type();
		// Type 89 also emits each node's duty object. Types 91, 92 and 90 set a positive
		// direction, which makes each node's assistants be emitted first. Types 91 and 90 pass
		// true as the target to findChildByTarget.
		boolean flag = (type == 89);
		int direction = 0;
		switch (type) {
		case 91:
		case 92:
			direction = 1;
			break;
		case 90:
			direction = 2;
			break;
		default:
			break;
		}
		boolean tar1 = (type == 91 || type == 90);
		Vector v = null;
		switch (type) {
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96:
			v = new Vector();
			for (int i = 0; i < count; i++)
				getObjects(os[i], sd, flag, direction, tar1, v);			
			break;
		case 93:
		case 97:
			v = new Vector();			
			// Types 93 and 97 expand only the first employee as a tree. The remaining top-level
			// employees are appended flat.
			getObjects(os[0], sd, flag, direction, tar1, v);
			for (int i = 1; i < count; i++)
				v.add(os[i]);
			break;
		default:
			break;
		}

		return v;
	}

    /**
     * 该获得使用的是类似于前序遍历的方式查找所有节点。
     * @param parent	 当前节点
     * @param sd	 智能图形
     * @param isposition	 职务
     * @param tared	 大于0时取出助手
     * @param target	 查找目标节点时使用
     * @param objs	 结果集合
     */
    private void getObjects(ISolidObject parent, JalsaLioShape sd,
	    boolean isposition, int tared, boolean target, Vector objs) {
	// 角色层次结构特殊处理，取出自己，及自己的助手
	if (tared > 0) {
	    // 自己的助手
	    ISolidObject[] shapes = parent.getAssistObjects();
	    int count = shapes == null ? 0 : shapes.length;
	    for (int j = 0; j < count; j++) {
		objs.add(shapes[j]);
	    } 
	}

	// Preorder traversal: the assistants come first when tared is positive, then the node, then
	// its duty object, then each employee child with its target shape, followed by that child's
	// subtree.
	objs.add(parent);
	
	if (isposition) { // 职务与员工是对等的
	    objs.add(parent.getDutyObject());
	} 
	ISolidObject[] employees = parent.getEmployeeObjects();
	ISolidObject shape;
	int count = employees == null ? 0 : employees.length;
	for (int i = 0; i < count; i++) { // 部属(员工或助手)
	    shape = employees[i];
	    // Only children of node type 4 are expanded. Other children are neither added nor
	    // descended into.
	    if (shape.getJalsaLio_NodeType() == 4) { // 是员工才做处理
		shape = JalsaLioLayout2.findChildByTarget(sd, employees[i],true,
			target);
		if (shape != null) {
		    objs.add(shape);
		} 
		
		getObjects(employees[i], sd, isposition, tared, target, objs);
	    } 
	} 
    }

    public Vector getObjForHiberarchyOfReverse(ISolidObject obj) {
		JalsaLioShape sd = JalsaLioUtil.jalsaLioOf(obj);
		ISolidObject[] os = sd == null ? null : sd.getEmployeeObjects();
		int count = os == null ? 0 : os.length;
		if (count < 1)
			return null;

		int type = sd.getJalsaLio_Type();
		boolean flag = (type == 89);
		int direction = 0;
		// Unlike getObjsForHiberarchy, type 91 keeps direction 0 here, so assistants are not
		// emitted for it in reverse order.
		switch (type) {
		case 92:
			direction = 1;
			break;
		case 90:
			direction = 2;
			break;
		default:
			break;
		}
		boolean tar1 = (type == 91 || type == 90);
		Vector v = null;
		switch (type) {
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96:
			v = new Vector();
			Vector nodes = new Vector();
			for (int i = 0; i < count; i++)
				nodes.add(os[i]);
			getObjectsOfReverse(nodes, sd, flag, direction, tar1, v);
			break;
		case 93:
		case 97:
			v = new Vector();
			nodes = new Vector();
			nodes.add(os[0]);
			getObjectsOfReverse(nodes, sd, flag, direction, tar1, v);
			for (int i = 1; i < count; i++)
				v.add(os[i]);
			break;
		default:
			break;
		}
		return v;
	}

    /**
     * Breadth-first counterpart of getObjects. Every node of one level is emitted before any of
     * its employees, then the method recurses once on the collected children. An empty or null
     * level ends the recursion.
     */
    private void getObjectsOfReverse(Vector nodes, JalsaLioShape sd,
			boolean flag, int direction, boolean target, Vector result) {
		if (nodes == null || nodes.size() <= 0)
			return;
		ISolidObject[] shapes;
		int count;
		Vector children = new Vector();
		ISolidObject[] employess;
		for(int i = 0; i < nodes.size(); i++) {
			ISolidObject child = (ISolidObject)nodes.get(i);
			// 自己的助手
			if (direction > 0) {
				shapes = child.getAssistObjects();
				count = shapes == null ? 0 : shapes.length;
				for (int j = 0; j < count; j++) {
					result.add(shapes[j]);
				}
			}

			// 角色的方框
			if (flag)
				result.add(child.getDutyObject());

			// 自己
			result.add(child);

			if (child.getJalsaLio_NodeType() == 4) { // 是员工才做处理
				ISolidObject position = JalsaLioLayout2.findChildByTarget(sd,child, true,
						target);
				if (position != null)
					result.add(position);
			}
			employess = child.getEmployeeObjects();
			if (employess != null) {
				for (ISolidObject o : employess) {
					children.add(o);
				}
			}
		}
		getObjectsOfReverse(children, sd, flag, direction, target,  result);
	}

	public Vector getJalsalioLevelObject(ISolidObject rt) {
		Vector v = new Vector();
		ISolidObject[] objs = rt.getEmployeeObjects();
		if (objs != null) {
			for (ISolidObject obj : objs) {
				v.add(obj);
				ISolidObject[] subs = obj.getEmployeeObjects();
				if (subs != null) {
					for (ISolidObject temp : subs) {
						// Type 4 children are held back here so that they follow every other
						// child, in parent order.
						if (temp.getJalsaLio_NodeType() != 4) {
							v.add(temp);
						}
					}
				}
			}

			// nodes of type 4 are appended after all other levels
			for (ISolidObject obj : objs) {
				ISolidObject[] subs = obj.getEmployeeObjects();
				if (subs != null) {
					for (ISolidObject temp : subs) {
						if (temp.getJalsaLio_NodeType() == 4) {
							v.add(temp);
						}
					}
				}
			}
		}
		return v;
	}

	private void setDefaultTextStyle(AnimationEffect anitem, int addType, int index) {
		switch (addType) {
		case 0:
			switch (index) {
			case 20:
			case 33:
			case 41:
			case 42:
			case 43:
				anitem.setSplitMode(2);
				break;
			default:
				anitem.setSplitMode(0);
				break;
			}
			break;
		case 1:
			switch (index) {
			case 13:
			case 20:
			case 21:
			case 22:
			case 25:
			case 27:
			case 28:
				anitem.setSplitMode(2);
				break;
			default:
				anitem.setSplitMode(0);
				break;
			}
			break;
		case 2:
			switch (index) {
			case 20:
			case 24:
			case 33:
			case 41:
			case 42:
			case 43:
				anitem.setSplitMode(2);
				break;
			default:
				anitem.setSplitMode(0);
				break;
			}
			break;
		default:
			anitem.setSplitMode(0);
			break;
		}
	}

	public int[] getSelected() {
		return this.list != null ? this.list.getSelectedIndex() : null;
	}

	public void setSelected(int[] selected) {
		this.selected = selected;
	}

	public void animationPreview(int aType, int effectIndex) {
		this.aType = aType;
		if (this.model == null) {
			this.model = this.view.getDocument();
		}

		SheetModel sheetmode = this.model.getCurrentPage();
		if (sheetmode == null) {
			return;
		}

		PageRenderer pageview = this.view.getChartEditor();
		if (this.alist == null) {
			this.alist = sheetmode.getAnimationList();
			this.row = sheetmode.getAnimationRow();
		}

		boolean selectAll = true;
		// A preview already in progress is undone first, so the saved list and row are taken again
		// from the restored sheet and not from the preview state.
		if (this.reviewing) {
			this.resumeAnimationSet();
			if (pageview != null) {
				pageview.setAnimationPane(null);
			}

			this.alist = sheetmode.getAnimationList();
			this.row = sheetmode.getAnimationRow();
		}

		this.objs = this.model.getMediator().getSelectedObjects();
		if (this.objs != null && this.objs != null && this.objs[0].getObjectType() != 20) {
			selectAll = false;
		}

		this.selected = this.list.getSelectedIndex();
		// Without a non-type-20 editor selection, the shapes behind the selected list rows are
		// temporarily selected so the preview targets them; they are deselected again after
		// setListDate.
		if (selectAll && this.selected != null) {
			int count = this.selected.length;
			this.objs = new ISolidObject[count];
			AnimationScheme scheme = this.alist.getScheme();
			Vector v = new Vector();
			int objID = -1;
			ShapeView view = this.model.getMediator().getView();

			for (int i = 0; i < count; ++i) {
				AnimationEffect effect = this.getSelectedAnimation(this.selected[i]);
				// Indices above 0xFFFF are packed: the high part is a block number plus one and
				// the low 16 bits an effect index; indices up to 0xFFFF address the current scheme
				// directly.
				if (this.selected[i] > '\uffff') {
					this.objs[i] = sheetmode.findChildById(effect.getRepeatType());
				} else {
					this.objs[i] = sheetmode.findChildById(scheme.getObjectId(this.selected[i]));
				}

				if (objID == -1) {
					objID = this.objs[i].getObjectID();
				}

				// Once an effect belongs to a different object the vector is dropped for good, so
				// paragraphs are reselected only when all selected effects share one object.
				if (objID != this.objs[i].getObjectID() || v == null) {
					v = null;
				} else if (effect.getParagraphIndex() > -1) {
					v.add(Integer.valueOf(effect.getParagraphIndex()));
				}

				this.objs[i].setSelected(view, true);
			}

			if (v != null) {
				int size = v.size();
				if (size > 0) {
					int[] array = new int[size];

					for (int i = 0; i < size; ++i) {
						array[i] = ((Integer) v.get(i)).intValue();
					}

					this.mediator.selectParagraphs(array);
				}
			}
		}

		// The sheet's animation list and row are cleared while previewing; resumeAnimationSet
		// later restores the saved alist and row.
		this.reviewing = true;
		sheetmode.setAnimationList(null);
		sheetmode.setAnimationRow(-1);
		this.setListDate(aType, effectIndex, "", false, false);
		if (this.paths == null) {
			this.paths = this.getAnimationPaths();
		}

		if (selectAll) {
			int count = this.objs == null ? 0 : this.objs.length;
			ShapeView view = this.model.getMediator().getView();

			for (int i = 0; i < count; ++i) {
				this.objs[i].setSelected(view, false);
			}
		}

		this.itemSelectedAction(this.selected);
		// The item is only rebuilt by the preceding selection action, so the list is resized after
		// it.
		this.resetList(this.item.getItemCount());
		this.stopPreViewEdit();
		this.view.getInputHandler().setMode(6);
		PageRenderer view2 = this.view.getChartEditor();
		if (view2 != null) {
			view2.setAnimationPane(this);
		} else {
			// With no page renderer nothing can play the preview, so the sheet is restored at
			// once.
			this.resumeAnimationSet();
		}

	}

	public void resumeAnimationSet() {
		this.resumeAnimationSet(null);
	}

	/**
	 * Restores the sheet to its state before animationPreview. It does nothing unless objects are
	 * known, either from the preview or from solidObject, and afterwards it clears alist, selected,
	 * objs, paths and the reviewing flag.
	 */
	public void resumeAnimationSet(SheetModel sheet) {
		if (this.model != null) {
			if (sheet == null) {
				sheet = this.model.getCurrentPage();
			}

			if (this.objs == null && this.solidObject != null) {
				this.objs = this.solidObject;
			}
			if (sheet != null && this.objs != null) {
				// Type 3 previews add temporary paths; each is detached from its parent and its
				// pointer and column entries are written back to the door data before the sheet is
				// restored.
				if (this.aType == 3 && this.paths != null) {
					DoorData data = sheet.getDocument().getDocument();
					int size = this.paths.size();

					for (int i = 0; i < size; ++i) {
						ISolidObject obj = (ISolidObject) this.paths.get(i);
						if (obj != null) {
							ISolidObject pobj = (ISolidObject) obj.getParentObject();
							if (pobj != null) {
								pobj.removeAnimationPath(obj);
							}

							DoorsUtil.updateEntry(data, 26, obj.getShapePointer(), data.getIndex());
							DoorsUtil.updateEntry(data, 49, obj.getColumnNumber(), data.getIndex());
						}
					}
				}

				this.clearTempAnimationPaths();
				sheet.clearAnimations();
				sheet.setAnimationList(this.alist);
				sheet.setAnimationRow(this.row);
				this.refreshList();
				// The list selection is first cleared and then reapplied, with a resize after each
				// step, so the rows are redrawn from the restored list.
				this.itemSelectedAction(null);
				this.resetList(this.item.getItemCount());
				this.itemSelectedAction(this.selected);
				this.resetList(this.item.getItemCount());
				if (this.addMenu.getText().equalsIgnoreCase("\u6DFB\u52A0\u6548\u679C")) {
					this.updatePane();
				}

				this.alist = null;
				this.selected = null;
				this.objs = null;
				this.reviewing = false;
				if (this.paths != null) {
					this.paths.clear();
					this.paths = null;
				}

			}
		}
	}

	/**
	 * Returns the value for option slot type 0..3 in property group size: groups 0 and 3 give a
	 * scale factor, 7 a fraction, 8 an angle in degrees. Any other combination gives -1.
	 */
	public float getSize(int type, int size) {
		if (size == 0 || size == 3) {
			switch (type) {
			case 0:
				return 0.25F;
			case 1:
				return 0.5F;
			case 2:
				return 1.5F;
			case 3:
				return 4.0F;
			}
		} else if (size == 7) {
			switch (type) {
			case 0:
				return 0.25F;
			case 1:
				return 0.5F;
			case 2:
				return 0.75F;
			case 3:
				return 1.0F;
			}
		} else if (size == 8) {
			switch (type) {
			case 0:
				return 90.0F;
			case 1:
				return 180.0F;
			case 2:
				return 360.0F;
			case 3:
				return 720.0F;
			}
		}

		return -1.0F;
	}

	public void setBold(boolean bBol) {
		// Bit 0 of value holds bold; -2 clears just that bit before it is set again, so the other
		// style bits are kept.
		this.value = this.value & -2 | (!bBol ? 0 : 1);
	}

	public void setItalic(boolean bItalic) {
		// Bit 1 holds italic; -3 masks only that bit.
		this.value = this.value & -3 | (!bItalic ? 0 : 2);
	}

	public void setUnline(boolean bUnline) {
		// Bit 2 holds underline; -5 masks only that bit.
		this.value = this.value & -5 | (!bUnline ? 0 : 4);
	}

	/**
	 * Rebuilds the attribute and speed combos for effect idx of category type (0 entrance, 1
	 * emphasis, 2 exit, 3 path, 4 play/stop). A state row with -1 in column 0 or column 5 disables
	 * the attribute or the speed control.
	 */
	private void changeComboState(int type, int idx) {
		this.attributeCombo.removeAll();
		this.attributeCombo.setPopup(true);
		this.attributeCombo.setRenderer(null);
		switch (type) {
		case 0:
			if (enterState[idx][0] == -1) {
				this.attribute.setText("属性:");
				this.attribute.setEnabled(false);
				this.attributeCombo.setEnabled(false);
				this.isAttributeEnable = false;
			} else {
				this.isAttributeEnable = true;
				this.attribute.setEnabled(true);
				if (idx == 8) {
					this.attribute.setText(ActionCommands.altAttributeTitles[0]);
				} else if (idx == 29) {
					this.attribute.setText("显示比例:");
				} else {
					this.attribute.setText("方向:");
				}

				this.attributeCombo.setEnabled(true);
				this.attributeCombo.setData(ActionCommands.entranceOptions[idx]);
				this.isSelected = enterState[idx][4];
				this.setAttributeCombo(this.attributeCombo, enterState[idx][1], enterState[idx][2],
						ActionCommands.entranceOptions[idx]);
				this.attributeCombo.setSelectedItem(enterState[idx][4]);
			}

			if (enterState[idx][5] == -1) {
				this.speed.setEnabled(false);
				this.speedCombo.setEnabled(false);
				this.isSpeedEnable = false;
			} else {
				this.isSpeedEnable = true;
				this.speed.setEnabled(true);
				this.speedCombo.setEnabled(true);
				if (idx == 32) {
					// Two effects get an extra leading speed entry, so speedCount becomes 6 in
					// place of the standard list length.
					this.speedCombo.setData(new Object[] { "0.08" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else if (idx == 51) {
					this.speedCombo.setData(new Object[] { "15.0" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else {
					this.speedCombo.setData(ActionCommands.speedOptions);
					this.speedCount = ActionCommands.speedOptions.length;
				}

				this.speedCombo.setSelectedItem(enterState[idx][5]);
			}
			break;
		case 1:
			if (stressState[idx][0] == -1) {
				this.attribute.setText("属性:");
				this.attribute.setEnabled(false);
				this.attributeCombo.setEnabled(false);
				this.isAttributeEnable = false;
			} else {
				this.isAttributeEnable = true;
				this.attribute.setEnabled(true);
				this.attribute.setText(this.stressAttrTitle[idx]);
				this.attributeCombo.setEnabled(true);
				switch (stressState[idx][0]) {
				case 0:
					this.attributeCombo.setData(ActionCommands.emphasisOptions[idx]);
					// Column 3 is -1 for single-choice attributes; otherwise the entry picks two
					// values, stored in selectState.
					if (stressState[idx][3] == -1) {
						if (idx == 6) {
							// Effect 6 is a font-style toggle: the preset index marks which of the
							// three style flags starts on.
							this.fontStyle[stressAttrIndex[idx][0]] = true;
							this.setFontAttriCombo(this.attributeCombo, stressState[idx][1], stressState[idx][2],
									ActionCommands.emphasisOptions[idx]);
						} else {
							this.isSelected = stressAttrIndex[idx][0];
							this.setAttributeCombo(this.attributeCombo, stressState[idx][1], stressState[idx][2],
									ActionCommands.emphasisOptions[idx]);
						}

						this.attributeCombo.setSelectedItem(stressAttrIndex[idx][0]);
						break;
					}

					if (stressAttrIndex[idx].length == 2) {
						this.selectState[0] = stressAttrIndex[idx][0];
						this.selectState[1] = stressAttrIndex[idx][1];
					}

					this.setStressAttriCombo(this.attributeCombo, stressState[idx][2], stressState[idx][3],
							ActionCommands.emphasisOptions[idx]);
					break;
				case 1:
					this.colorIndex = stressAttrIndex[idx][0];
					this.setStressAttriColorCombo(this.attributeCombo);
					break;
				case 2:
					this.attributeCombo.setPopup(false);
					this.attributeCombo.setData(this.fontNames);
					this.attributeCombo.setSelectedItem(stressAttrIndex[idx][0]);
				}
			}

			if (stressState[idx][5] == -1) {
				this.speed.setEnabled(false);
				this.speedCombo.setEnabled(false);
				this.isSpeedEnable = false;
			} else {
				this.isSpeedEnable = true;
				this.speed.setEnabled(true);
				this.speedCombo.setEnabled(true);
				if (idx != 4 && idx != 6 && idx != 7 && idx != 28 && idx != 30) {
					this.speed.setText("速度:");
					this.speedCombo.setData(ActionCommands.speedOptions);
					this.speedCount = ActionCommands.speedOptions.length;
				} else {
					this.speed.setText(ActionCommands.altSpeedTitles[0]);
					this.speedCombo.setData(ActionCommands.altSpeedOptions);
					this.speedCount = ActionCommands.altSpeedOptions.length;
				}

				this.speedCombo.setSelectedItem(stressState[idx][5]);
			}
			break;
		case 2:
			if (exitState[idx][0] == -1) {
				this.attribute.setText("属性:");
				this.attribute.setEnabled(false);
				this.attributeCombo.setEnabled(false);
				this.isAttributeEnable = false;
			} else {
				this.isAttributeEnable = true;
				this.attribute.setEnabled(true);
				if (idx == 7) {
					this.attribute.setText(ActionCommands.altAttributeTitles[0]);
				} else if (idx == 29) {
					this.attribute.setText("显示比例:");
				} else {
					this.attribute.setText("方向:");
				}

				this.attributeCombo.setEnabled(true);
				this.attributeCombo.setData(ActionCommands.exitOptions[idx]);
				this.isSelected = exitState[idx][4];
				this.setAttributeCombo(this.attributeCombo, exitState[idx][1], exitState[idx][2],
						ActionCommands.exitOptions[idx]);
				this.attributeCombo.setSelectedItem(exitState[idx][4]);
			}

			if (exitState[idx][5] == -1) {
				this.speed.setEnabled(false);
				this.speedCombo.setEnabled(false);
				this.isSpeedEnable = false;
			} else {
				this.isSpeedEnable = true;
				this.speed.setEnabled(true);
				this.speedCombo.setEnabled(true);
				if (idx == 32) {
					this.speedCombo.setData(new Object[] { "0.08" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else if (idx == 51) {
					this.speedCombo.setData(new Object[] { "15.0" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else {
					this.speedCombo.setData(ActionCommands.speedOptions);
					this.speedCount = ActionCommands.speedOptions.length;
				}

				this.speedCombo.setSelectedItem(exitState[idx][5]);
			}
			break;
		case 3:
			this.isSpeedEnable = true;
			this.speedCount = ActionCommands.speedOptions.length;
			this.speedCombo.setData(ActionCommands.speedOptions);
			this.attribute.setText(ActionCommands.pathAttributeTitles[0]);
			this.attributeCombo.setData(ActionCommands.pathLockOptions);
			this.attributeCombo.setSelectedItem(0);
			this.speedCombo.setSelectedItem(2);
			break;
		case 4:
			// effectIndex must already hold a valid play/stop index here; the -1 default would
			// throw.
			this.title.setText("\u4fee\u6539:".concat(" ").concat(AnimationUtils.playStopLabels[this.effectIndex]));
			this.attribute.setText("属性:");
			this.attribute.setEnabled(false);
			this.attributeCombo.setEnabled(false);
			this.isAttributeEnable = false;
			this.speed.setEnabled(false);
			this.speedCombo.setEnabled(false);
			this.isSpeedEnable = false;
		}

	}

	public Hashtable getHashMenu(int type) {
		ISolidObject[] objs = null;
		boolean has = false;
		// In add mode the text-selection flag comes from the editor, but it is turned off for the
		// special placeholder types.
		if (this.addMenu.getText().equalsIgnoreCase("\u6DFB\u52A0\u6548\u679C")) {
			has = this.mediator.getTextSelection() != null;
			objs = this.mediator.getSelectedObjects();
			if (has && objs != null) {
				int ph = objs[0].getPlaceHolderType();
				if (SlideUtils.isSpecialPlaceholder(ph)) {
					has = false;
				}
			}
		} else {
			int[] pre = this.list.getSelectedIndex();
			if (pre != null) {
				objs = new ISolidObject[pre.length];
				int aindex = 0;

				int s;
				AnimationEffect anitem;
				for (s = 0; s < objs.length; ++s) {
					anitem = this.getSelectedAnimation(pre[s]);
					// Same packed-index rule as getSelectedAnimation: packed indices resolve the
					// object through the effect, plain ones through the scheme.
					if (pre[s] > '\uffff') {
						int aid = anitem.getRepeatType();
						objs[s] = this.model.getCurrentPage().findChildById(aid);
					} else {
						objs[s] = this.model.getCurrentPage().findChildById(this.item.getObjectId(pre[s]));
					}

					// The paragraph flag is set only when every selected effect has a paragraph
					// index; a null effect counts as having none.
					if (anitem != null && anitem.getParagraphIndex() > -1) {
						++aindex;
					}
				}

				if (aindex == objs.length) {
					has = true;
				}
			}
		}

		Hashtable subTypes = null;
		switch (type) {
		case 0:
			subTypes = AnimationUtils.getAnimationSubtypes(has, objs, 0);
			break;
		case 1:
			subTypes = AnimationUtils.getAnimationSubtypes(has, objs, 1);
			break;
		case 2:
			subTypes = AnimationUtils.getAnimationSubtypes(has, objs, 2);
		}

		return subTypes;
	}

	private String getAnimationName(int subtype) {
		return AnimationUtils.getAnimationName(this.item.getEffect(subtype));
	}

	public AnimationEffect getSelectedAnimation(int index) {
		this.refreshList();
		AnimationEffect effect = null;
		if (index > '\uffff') {
			// Unpacks a packed index, e.g. 131077 / 65536 - 1 = 1 gives block 1, and (short)
			// 131077 keeps the low 16 bits, 5. The cast yields a negative short when the low part
			// is 0x8000 or more.
			int bid = index / 65536 - 1;
			effect = this.animationList.getEffect(bid, (short) index);
		} else {
			effect = this.item.getEffect(index);
		}

		return effect;
	}

	private ISolidObject getPathSolidObject(int index) {
		AnimationEffect effect = this.getSelectedAnimation(index);
		if (effect == null) {
			return null;
		} else {
			Object obj = null;
			obj = index > '\uffff' ? this.model.getCurrentPage().findChildById(effect.getRepeatType())
					: this.model.getCurrentPage().findChildById(this.item.getObjectId(index));
			if (obj != null) {
				// Paths on JalsaLio belong to the JalsaLio root, so the lookup moves up to it
				// first.
				if (((ISolidObject) obj).isJalsaLio()) {
					obj = JalsaLioUtil.jalsaLioOf((ISolidObject) obj);
				}

				return ((ISolidObject) obj).getAnimationPath(effect.getSourceId());
			} else {
				return null;
			}
		}
	}

    public void setSelectedState() {
        // In view state 3 the pane is left as it is and the list is not refreshed.
        if (model.getViewMode() == 3) return;
        // The list is refreshed first so the selected indices read next refer to the current
        // effects.
        this.refreshList();
        int[] selectedIndex = this.list.getSelectedIndex();
        if (selectedIndex == null) {
            this.addMenu.setEnabled(this.mediator.getSelectedObjects() != null);
            this.setPaneState(false);
            // With no object selected, the four related commands are disabled as well.
            if (this.mediator.getSelectedObjects() == null || this.mediator.getSelectedObjects().length <= 0) {
                this.mainControl.getActionManager().setEnabled3(771, false);
                this.mainControl.getActionManager().setEnabled3(772, false);
                this.mainControl.getActionManager().setEnabled3(811, false);
                this.mainControl.getActionManager().setEnabled3(263, false);
            }
        } else {
            this.mainControl.getActionManager().setEnabled3(772, true);
            this.addMenu.setEnabled(true);
            // Without a stored list of shapes the add button becomes the change button, and
            // command 1017 is updated to match.
            if (this.solidObject == null) {
                this.addMenu.setText("\u66f4\u6539");
                this.mainControl.getActionManager().setStateIndex(1017, -1, 1);
            }

            this.setPaneState(true);
            // The speed counters are reset here because the multi-selection branch only ever
            // counts them upward.
            this.speedDisable = 0;
            this.speedState = 0;
            int count = selectedIndex.length;
            int customIdx = -1;
            if (count == 1) {
                AnimationEffect selectedItem = null;
                if (selectedIndex[count - 1] < this.listVector.size()) {
                    // With no animations in the scheme there is nothing to show, so the pane keeps
                    // the disabled-free state set above without filling the combos.
                    if (this.item.getAnimationCount() == 0) {
                        return;
                    }

                    selectedItem = this.getSelectedAnimation(selectedIndex[0]);
                } else {
                    // Indices at or below 65535 that are past the end of listVector have no effect
                    // behind them; the pane is disabled and "add" follows whether any objects are
                    // selected.
                    if (selectedIndex[0] <= 65535) {
                        this.addMenu.setEnabled(this.mediator.getSelectedObjects() != null);
                        this.setPaneState(false);
                        return;
                    }

                    // Indices above 65535 are looked up even when they are past the end of
                    // listVector; a failed lookup leaves selectedItem null, which ends the method
                    // just below.
                    try {
                        selectedItem = this.getSelectedAnimation(selectedIndex[0]);
                    } catch (Exception e) {
                    }
                }

                if (selectedItem == null) {
                    return;
                }

                int effectType = selectedItem.getEffectType();
                int effectId = selectedItem.getEffectId();
                this.startCombo.setSelectedItem(selectedItem.getDirection());
                this.attributeCombo.setPopup(true);
                this.attributeCombo.setRenderer(null);
                this.speed.setText("\u901f\u5ea6:");
                switch(effectType) {
                    case 0: {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.entranceNames[effectId]));
                        if (enterState[effectId][0] == -1) {
                            this.attribute.setText("\u5c5e\u6027:");
                            this.attribute.setEnabled(false);
                            this.attributeCombo.setEnabled(false);
                            this.isAttributeEnable = false;
                        } else {
                            this.attribute.setEnabled(true);
                            // Entrance effect 8 and exit effect 7 use the alternate attribute
                            // title, and id 29 uses its own fixed title; all other entrance and
                            // exit effects show the direction title.
                            if (effectId == 8) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setEnabled(true);
                            // The option list is set before setAttributeCombo and the selection,
                            // so the selected index refers to this effect's own options.
                            this.attributeCombo.setData(ActionCommands.entranceOptions[effectId]);
                            this.isSelected = selectedItem.getLevel9();
                            this.setAttributeCombo(this.attributeCombo, enterState[effectId][1], enterState[effectId][2], ActionCommands.entranceOptions[effectId]);
                            this.attributeCombo.setSelectedItem(this.isSelected);
                        }

                        if (enterState[effectId][5] == -1) {
                            this.speed.setEnabled(false);
                            this.speedCombo.setEnabled(false);
                        } else {
                            this.speed.setEnabled(true);
                            this.speedCombo.setEnabled(true);
                            int timing = selectedItem.getTiming();
                            // A timing of -1 means the effect has no preset speed, so the combo
                            // gets an extra first row showing the real length (end minus start,
                            // rounded to two places) and that row is selected. For example, start
                            // 1.0 and end 3.456 show "3.46" plus the seconds suffix.
                            if (timing == -1) {
                                float secondDuration = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                this.speedCombo.setData(new Object[]{(new StringBuilder()).append(secondDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                this.speedCombo.setSelectedItem(0);
                                this.speedCount = 6;
                            } else {
                                if (effectId == 32) {
                                    this.speedCombo.setData(new Object[]{"0.08".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else if (effectId == 51) {
                                    this.speedCombo.setData(new Object[]{"15.0".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else {
                                    this.speedCombo.setData(ActionCommands.speedOptions);
                                    this.speedCount = ActionCommands.speedOptions.length;
                                }

                                // speedOptions is used as is here, so a speedCount of 5 means the
                                // combo holds only the preset speeds and the stored timing is
                                // already the combo index; with the extra leading duration entry
                                // (count 6) the timing is shifted by one. For example, a timing of
                                // 2 selects item 3 when a fixed-duration entry sits at index 0.
                                if (this.speedCount == 5) {
                                    this.speedCombo.setSelectedItem(timing);
                                } else {
                                    // This shift by one matches the six-entry lists built for
                                    // effect ids 32 and 51, whose first row is a fixed duration
                                    // text.
                                    this.speedCombo.setSelectedItem(timing + 1);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.emphasisNames[effectId]));
                        if (stressState[effectId][0] == -1) {
                            this.attribute.setText("\u5c5e\u6027:");
                            this.attribute.setEnabled(false);
                            this.attributeCombo.setEnabled(false);
                            this.isAttributeEnable = false;
                        } else {
                            this.isAttributeEnable = true;
                            this.attribute.setEnabled(true);
                            this.attribute.setText(this.stressAttrTitle[effectId]);
                            this.attributeCombo.setEnabled(true);
                            switch(stressState[effectId][0]) {
                                case 0:
                                    this.attributeCombo.setData(ActionCommands.emphasisOptions[effectId]);
                                    if (effectId == 0) {
                                        // Fill type -1 marks a custom size; it is shown as option
                                        // 4 and its scale is kept in emphCustomScaleSize so
                                        // setEmphCustomSizeValue can fill in the custom value.
                                        this.isSelected = this.selectState[0] = selectedItem.getFillType();
                                        if (this.isSelected == -1) {
                                            this.emphCustomScaleSize = selectedItem.getOpacityScale();
                                            this.selectState[0] = 4;
                                            this.isSelected = 4;
                                        }

                                        // selectState[1] holds the colour mode shifted by 5, so
                                        // its values never overlap the fill choices 0 to 4 kept in
                                        // selectState[0].
                                        this.selectState[1] = selectedItem.getColorMode() + 5;
                                    } else if (effectId != 3 && effectId != 7) {
                                        if (effectId == 6) {
                                            // Bits 1, 2 and 4 of the raw flags are the three style
                                            // switches; the first set bit, in that order, picks
                                            // the combo row, and with none set the combo shows a
                                            // sample text instead.
                                            int styleFlags = selectedItem.getFlagsRaw();
                                            this.fontStyle[0] = (styleFlags & 1) != 0;
                                            this.fontStyle[1] = (styleFlags & 2) != 0;
                                            this.fontStyle[2] = (styleFlags & 4) != 0;
                                            if (this.fontStyle[0]) {
                                                this.attributeCombo.setSelectedItem(0);
                                            } else if (this.fontStyle[1]) {
                                                this.attributeCombo.setSelectedItem(1);
                                            } else if (this.fontStyle[2]) {
                                                this.attributeCombo.setSelectedItem(2);
                                            } else {
                                                this.attributeCombo.setText("\u793a\u4f8b");
                                            }
                                        } else if (effectId == 8) {
                                            this.selectState[0] = this.isSelected = selectedItem.getFillType();
                                            if (this.isSelected == -1) {
                                                this.emphCustomScaleSize = selectedItem.getOpacityScale();
                                                this.selectState[0] = 4;
                                                this.isSelected = 4;
                                            }

                                            // As for effect 0, a custom value is shown as option 4
                                            // and the group id is stored shifted by 5 in
                                            // selectState[1].
                                            this.selectState[1] = selectedItem.getGroupId() + 5;
                                        }
                                    } else {
                                        this.isSelected = selectedItem.getFillType();
                                    }

                                    // Effect 6 has already chosen its row from the style flags, so
                                    // the common selection by isSelected is skipped for it.
                                    if (effectId != 6) {
                                        this.attributeCombo.setSelectedItem(this.isSelected);
                                        if (effectId == 0) {
                                            this.setEmphCustomSizeValue();
                                        }

                                        if (effectId == 8) {
                                            this.setEmphAngleValue();
                                        }
                                    }
                                    break;
                                case 1:
                                    this.colorIndex = selectedItem.getClipId();
                                    // A clip id of -1 means a custom colour taken from the stroke
                                    // id; the colour picker is built on first use from the slide's
                                    // document and colour table and reused after that.
                                    if (this.colorIndex == -1) {
                                        if (this.colorCombo != null) {
                                            this.colorCombo.setCustomColor(ColorUtil.getColor(selectedItem.getStrokeId()));
                                        } else {
                                            this.colorCombo = new ActionTarget(new ColorPickerItem(this.model.getLastObject().getColorTable(), this.model.getLastObject().getColorMap()));
                                            this.colorCombo.setCustomColor(ColorUtil.getColor(selectedItem.getStrokeId()));
                                        }
                                    }

                                    this.setStressAttriColorCombo(this.attributeCombo);
                                    this.attributeCombo.repaint();
                                    break;
                                case 2: {
                                    this.attributeCombo.setPopup(false);
                                    this.attributeCombo.setData(this.fontNames);
                                    // A font name that is null or not in fontNames is replaced by
                                    // the default UI font, and the replacement is written back
                                    // into the effect before it is shown.
                                    String fontName = selectedItem.getText();
                                    if (fontName != null) {
                                        int fontCount = this.fontNames.length;
                                        boolean found = false;

                                        for (int k = 0; k < fontCount; ++k) {
                                            // The match ignores case, so a stored name that
                                            // differs from the list only in letter case is kept as
                                            // stored.
                                            if (fontName.equalsIgnoreCase(this.fontNames[k])) {
                                                found = true;
                                                break;
                                            }
                                        }

                                        if (!found) {
                                            fontName = UIConstants.FONT_NAME;
                                            selectedItem.setText(fontName);
                                        }
                                    } else {
                                        fontName = UIConstants.FONT_NAME;
                                        selectedItem.setText(fontName);
                                    }

                                    this.attributeCombo.setSelectedItem(fontName);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        if (stressState[effectId][5] == -1) {
                            this.speed.setEnabled(false);
                            this.speedCombo.setEnabled(false);
                            this.isSpeedEnable = false;
                        } else {
                            this.isSpeedEnable = true;
                            this.speed.setEnabled(true);
                            this.speedCombo.setEnabled(true);
                            // Emphasis effects 4, 6, 7, 28 and 30 use the alternate speed title
                            // and option list; every other emphasis effect uses the normal speed
                            // list.
                            if (effectId != 4 && effectId != 6 && effectId != 7 && effectId != 28 && effectId != 30) {
                                this.speed.setText("\u901f\u5ea6:");
                                int timing = selectedItem.getTiming();
                                if (timing == -1) {
                                    float mainDuration = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                    this.speedCombo.setData(new Object[]{(new StringBuilder()).append(mainDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCombo.setSelectedItem(0);
                                    this.speedCount = 6;
                                } else {
                                    this.speedCombo.setData(ActionCommands.speedOptions);
                                    this.speedCount = ActionCommands.speedOptions.length;
                                    // Unlike entrance and exit, the emphasis list is never given a
                                    // fixed-duration row when a timing is set, so the timing is
                                    // used as the combo index unchanged.
                                    this.speedCombo.setSelectedItem(timing);
                                }
                            } else {
                                this.speed.setText(ActionCommands.altSpeedTitles[0]);
                                int timing = selectedItem.getTiming();
                                if (timing == -1) {
                                    float percentDuration = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                    this.speedCombo.setData(new Object[]{(new StringBuilder()).append(percentDuration).toString().concat(" \u79d2"), ActionCommands.altSpeedOptions[0], ActionCommands.altSpeedOptions[1], ActionCommands.altSpeedOptions[2], ActionCommands.altSpeedOptions[3], ActionCommands.altSpeedOptions[4], ActionCommands.altSpeedOptions[5], ActionCommands.altSpeedOptions[6]});
                                    this.speedCombo.setSelectedItem(0);
                                    // The count is one more than the alternate options because of
                                    // the leading row with the measured length.
                                    this.speedCount = ActionCommands.altSpeedOptions.length + 1;
                                } else {
                                    this.speedCombo.setData(ActionCommands.altSpeedOptions);
                                    this.speedCount = ActionCommands.altSpeedOptions.length;
                                    this.speedCombo.setSelectedItem(timing);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.exitNames[effectId]));
                        if (exitState[effectId][0] == -1) {
                            this.attribute.setText("\u5c5e\u6027:");
                            this.attribute.setEnabled(false);
                            this.attributeCombo.setEnabled(false);
                            this.isAttributeEnable = false;
                        } else {
                            this.attribute.setEnabled(true);
                            if (effectId == 7) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setEnabled(true);
                            this.attributeCombo.setData(ActionCommands.exitOptions[effectId]);
                            this.isSelected = selectedItem.getLevel9();
                            this.setAttributeCombo(this.attributeCombo, exitState[effectId][1], exitState[effectId][2], ActionCommands.exitOptions[effectId]);
                            this.attributeCombo.setSelectedItem(this.isSelected);
                        }

                        if (exitState[effectId][5] == -1) {
                            this.speed.setEnabled(false);
                            this.speedCombo.setEnabled(false);
                        } else {
                            this.speed.setEnabled(true);
                            this.speedCombo.setEnabled(true);
                            int timing = selectedItem.getTiming();
                            if (timing == -1) {
                                float mainDuration = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                this.speedCombo.setData(new Object[]{(new StringBuilder()).append(mainDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                this.speedCombo.setSelectedItem(0);
                                this.speedCount = 6;
                            } else {
                                if (effectId == 32) {
                                    this.speedCombo.setData(new Object[]{"0.08".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else if (effectId == 51) {
                                    this.speedCombo.setData(new Object[]{"15.0".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else {
                                    this.speedCombo.setData(ActionCommands.speedOptions);
                                    this.speedCount = ActionCommands.speedOptions.length;
                                }

                                // Same shift rule as for entrance effects: only a five-entry list
                                // (count 5) takes the timing unchanged; any other count skips the
                                // leading duration row.
                                if (this.speedCount == 5) {
                                    this.speedCombo.setSelectedItem(timing);
                                } else {
                                    this.speedCombo.setSelectedItem(timing + 1);
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (this.model.getLastObject() == null) {
                            break;
                        }

                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.pathNames[effectId]));
                        this.attribute.setText(ActionCommands.pathAttributeTitles[0]);
                        this.attributeCombo.setData(ActionCommands.pathLockOptions);
                        Object pathObject = null;
                        ISolidObject currentSolidObject;
                        // The same index split decides where the shape comes from: above 65535 the
                        // effect's own order value names the slide object, otherwise the scheme
                        // maps the list index to an object id.
                        if (selectedIndex[0] > 65535) {
                            currentSolidObject = this.model.getLastObject().findByObjectId(selectedItem.getOrder2());
                        } else {
                            int objectId = this.item.getObjectId(selectedIndex[0]);
                            currentSolidObject = this.model.getLastObject().findByObjectId(objectId);
                        }

                        if (currentSolidObject != null) {
                            // An effect whose object has no matching path leaves the lock combo
                            // and the speed combo untouched, because the break leaves the whole
                            // path case.
                            if (currentSolidObject.getAnimationPath(selectedItem.getSourceId()) == null) {
                                break;
                            }

                            this.isLock = currentSolidObject.getAnimationPath(selectedItem.getSourceId()).isPathLock();
                            this.attributeCombo.setSelectedItem(this.isLock ? 1 : 0);
                        } else {
                            this.isLock = false;
                            this.attributeCombo.setSelectedItem(0);
                        }

                        int timing = selectedItem.getTiming();
                        if (timing == -1) {
                            float secondDuration = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                            this.speedCombo.setData(new Object[]{(new StringBuilder()).append(secondDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                            this.speedCombo.setSelectedItem(0);
                            this.speedCount = 6;
                        } else {
                            this.speedCombo.setData(ActionCommands.speedOptions);
                            this.speedCount = ActionCommands.speedOptions.length;
                            // A stored timing past the last preset is clamped to the last one and
                            // written back into the effect, so the model and the combo agree
                            // afterwards.
                            if (timing >= this.speedCount) {
                                selectedItem.setTiming(this.speedCount - 1);
                                this.speedCombo.setSelectedItem(this.speedCount - 1);
                            } else {
                                this.speedCombo.setSelectedItem(timing);
                            }
                        }
                        break;
                    }
                    case 4:
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(AnimationUtils.playStopLabels[effectId]));
                        this.attribute.setText("\u5c5e\u6027:");
                        this.attribute.setEnabled(false);
                        this.attributeCombo.setEnabled(false);
                        this.isAttributeEnable = false;
                        this.speed.setEnabled(false);
                        this.speedCombo.setEnabled(false);
                        this.isSpeedEnable = false;
                        break;
                    default:
                        break;
                }

                // The custom index is worked out from the effect type and id of the single
                // selection and handed to setSlideCustomIdx at the end.
                customIdx = AnimationUtil.lookupEffectIndex(effectType, effectId, 1);
            } else if (count > 1) {
                // With several effects selected, the first one is compared against each of the
                // others; the counters record how many differ in name, start, attribute and speed,
                // and any difference makes that field show no selection.
                AnimationEffect selectedItem = this.getSelectedAnimation(selectedIndex[0]);
                AnimationEffect otherItem = null;
                String firstName = "";
                String otherName = "";
                int nameDiffs = 0;
                int startDiffs = 0;
                int attributeDiffs = 0;
                int attributeDisabled = 0;

                // compare every further selected effect with the first one
                for (int index = 1; index < count; ++index) {
                    otherItem = this.getSelectedAnimation(selectedIndex[index]);
                    // One missing effect ends the whole update, leaving the pane as set so far.
                    if (selectedItem == null || otherItem == null) {
                        return;
                    }

                    int effectType1 = selectedItem.getEffectType();
                    int effectId1 = selectedItem.getEffectId();
                    int effectType2 = otherItem.getEffectType();
                    int effectId2 = otherItem.getEffectId();
                    // Once a pair gives different custom indices the value stays at -2 for the
                    // rest of the loop, so -2 means the selection mixes effects.
                    customIdx = customIdx != -2 ? AnimationUtil.lookupEffectIndex(effectType1, effectId1, 1) : -2;
                    if (customIdx != AnimationUtil.lookupEffectIndex(effectType2, effectId2, 1)) {
                        customIdx = -2;
                    }

                    int attrKind1 = 0;
                    int attrKind2 = 0;
                    int speedOff1 = 0;
                    int speedOff2 = 0;
                    String[] options1 = null;
                    String[] options2 = null;
                    String[] speeds1 = ActionCommands.speedOptions;
                    String[] speeds2 = ActionCommands.speedOptions;
                    switch(effectType1) {
                        case 0:
                            firstName = ActionCommands.entranceNames[effectId1];
                            attrKind1 = enterState[effectId1][0];
                            speedOff1 = enterState[effectId1][5] == -1 ? 1 : 0;
                            options1 = ActionCommands.entranceOptions[effectId1];
                            break;
                        case 1:
                            firstName = ActionCommands.emphasisNames[effectId1];
                            attrKind1 = stressState[effectId1][0];
                            speedOff1 = stressState[effectId1][5] == -1 ? 1 : 0;
                            options1 = ActionCommands.emphasisOptions[effectId1];
                            if (effectId1 == 4 || effectId1 == 6 || effectId1 == 7 || effectId1 == 28 || effectId1 == 30) {
                                speeds1 = ActionCommands.altSpeedOptions;
                            }
                            break;
                        case 2:
                            firstName = ActionCommands.exitNames[effectId1];
                            attrKind1 = exitState[effectId1][0];
                            speedOff1 = exitState[effectId1][5] == -1 ? 1 : 0;
                            options1 = ActionCommands.exitOptions[effectId1];
                            break;
                        case 3:
                            firstName = ActionCommands.pathNames[effectId1];
                            options1 = ActionCommands.pathLockOptions;
                            break;
                        case 4:
                            firstName = AnimationUtils.playStopLabels[effectId1];
                            // Play and stop effects have neither attribute nor speed, so one of
                            // them in the selection disables both fields.
                            attributeDisabled = 1;
                            this.speedDisable = 1;
                            break;
                        default:
                            break;
                    }

                    switch(effectType2) {
                        case 0:
                            otherName = ActionCommands.entranceNames[effectId2];
                            attrKind2 = enterState[effectId2][0];
                            speedOff2 = enterState[effectId2][5] == -1 ? 1 : 0;
                            options2 = ActionCommands.entranceOptions[effectId2];
                            break;
                        case 1:
                            otherName = ActionCommands.emphasisNames[effectId2];
                            attrKind2 = stressState[effectId2][0];
                            speedOff2 = stressState[effectId2][5] == -1 ? 1 : 0;
                            options2 = ActionCommands.emphasisOptions[effectId2];
                            if (effectId2 == 4 || effectId2 == 6 || effectId2 == 7 || effectId2 == 28 || effectId2 == 30) {
                                speeds2 = ActionCommands.altSpeedOptions;
                            }
                            break;
                        case 2:
                            otherName = ActionCommands.exitNames[effectId2];
                            attrKind2 = exitState[effectId2][0];
                            speedOff2 = exitState[effectId2][5] == -1 ? 1 : 0;
                            options2 = ActionCommands.exitOptions[effectId2];
                            break;
                        case 3:
                            otherName = ActionCommands.pathNames[effectId2];
                            options2 = ActionCommands.pathLockOptions;
                            break;
                        case 4:
                            otherName = AnimationUtils.playStopLabels[effectId2];
                            attributeDisabled = 1;
                            this.speedDisable = 1;
                            break;
                        default:
                            break;
                    }

                    if (firstName != "" && otherName != "" && !firstName.equalsIgnoreCase(otherName)) {
                        ++nameDiffs;
                    }

                    if (selectedItem.getDirection() != otherItem.getDirection()) {
                        ++startDiffs;
                    }

                    // Attributes are only compared when both effects use the same kind of
                    // attribute; different kinds, or an effect without one, disable the attribute
                    // field.
                    if (attrKind1 != -1 && attrKind2 != -1 && attrKind1 == attrKind2) {
                        switch(attrKind1) {
                            case 0:
                                // Kind 0 attributes are only comparable when both option lists are
                                // the same; otherwise the field is disabled.
                                if (this.isAttriEquals(options1, options2)) {
                                    // Entrance and exit pairs compare their stored level value;
                                    // emphasis pairs only compare the scale for effect ids 0 and
                                    // 8; path pairs compare the lock flag.
                                    if (effectType1 != 0 && effectType1 != 2 || effectType2 != 0 && effectType2 != 2) {
                                        if (effectType1 == 1 && effectType2 == 1) {
                                            if ((selectedItem.getEffectId() == 0 && otherItem.getEffectId() == 0
                                                    || selectedItem.getEffectId() == 8 && otherItem.getEffectId() == 8)
                                                    && selectedItem.getOpacityScale() != otherItem.getOpacityScale()) {
                                                ++attributeDiffs;
                                            }
                                            break;
                                        }
                                        if (effectType1 == 3 && effectType2 == 3) {
                                            // Paths are looked up by source id under object type
                                            // 49 in the scheme's object table.
                                            Object path1 = this.item.getOwner().getValue(49, selectedItem.getSourceId());
                                            Object path2 = this.item.getOwner().getValue(49, otherItem.getSourceId());
                                            if (path1 != null && path2 != null) {
                                                if (((ISolidObject) path1).isPathLock() != ((ISolidObject) path2).isPathLock()) {
                                                    ++attributeDiffs;
                                                }
                                                break;
                                            }
                                            // without both paths the speed comparison is skipped for this effect
                                            continue;
                                        }
                                        break;
                                    }
                                    if (selectedItem.getLevel9() != otherItem.getLevel9()) {
                                        ++attributeDiffs;
                                    }
                                    break;
                                }
                                ++attributeDisabled;
                                break;
                            case 1: {
                                // Colours differ when the clip ids differ, or when both are custom
                                // (-1) and their stroke ids differ.
                                int clipId = selectedItem.getClipId();
                                if (clipId != otherItem.getClipId()) {
                                    ++attributeDiffs;
                                    break;
                                }
                                if (clipId == -1 && selectedItem.getStrokeId() != otherItem.getStrokeId()) {
                                    ++attributeDiffs;
                                }
                                break;
                            }
                            case 2:
                                // Font names are compared without regard to case; a missing name
                                // on either side counts as a difference.
                                if (selectedItem.getText() != null && otherItem.getText() != null) {
                                    if (selectedItem.getText() != null && !selectedItem.getText().equalsIgnoreCase(otherItem.getText())) {
                                        ++attributeDiffs;
                                    }
                                    break;
                                }
                                ++attributeDiffs;
                                break;
                            default:
                                break;
                        }
                    } else {
                        ++attributeDisabled;
                    }

                    // One effect without speed control is enough to disable the speed field, and
                    // later pairs then skip the speed comparison because speedDisable is no longer
                    // 0.
                    if (speedOff1 != 0 || speedOff2 != 0) {
                        ++this.speedDisable;
                    }

                    if (this.speedDisable == 0) {
                        // Effects with different speed lists cannot share a selection in one
                        // combo, so the speed field is disabled for them.
                        if (this.isAttriEquals(speeds1, speeds2)) {
                            if (effectType1 == 1 && (effectId1 == 4 || effectId1 == 6 || effectId1 == 7 || effectId1 == 28 || effectId1 == 30)) {
                                if (selectedItem.getTiming() != otherItem.getTiming()) {
                                    ++this.speedState;
                                }
                            } else {
                                int timing = selectedItem.getTiming();
                                if (timing != otherItem.getTiming()) {
                                    ++this.speedState;
                                } else if (timing == -1) {
                                    float duration1 = selectedItem.getEnd() - selectedItem.getStart();
                                    float duration2 = otherItem.getEnd() - otherItem.getStart();
                                    if ((float) Binder.round(duration1, 2.0D) != (float) Binder.round(duration2, 2.0D)) {
                                        ++this.speedState;
                                    }
                                }
                            }
                        } else {
                            ++this.speedDisable;
                        }
                    }
                }

                // The title names the effect only when every selected effect has the same name;
                // otherwise a general title is shown.
                if (nameDiffs == 0) {
                    if (firstName != "") {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(firstName));
                    }
                } else {
                    this.title.setText("\u4fee\u6539\u6240\u9009\u6548\u679c");
                }

                // Only when all start values agree is the shared value shown; -1 leaves the start
                // combo without a selection.
                if (startDiffs == 0) {
                    this.startCombo.setSelectedItem(selectedItem != null ? selectedItem.getDirection() : -1);
                } else {
                    this.startCombo.setSelectedItem(-1);
                }

                // The attribute field is filled from the first selected effect, which is valid
                // because a non-disabled field means all effects share that attribute kind.
                if (attributeDisabled > 0) {
                    this.attribute.setText("\u5c5e\u6027:");
                    this.attribute.setEnabled(false);
                    this.attributeCombo.setEnabled(false);
                } else {
                    this.attribute.setEnabled(true);
                    this.attributeCombo.setEnabled(true);
                    this.attributeCombo.setRenderer(null);
                    int effectType = selectedItem.getEffectType();
                    int effectId = selectedItem.getEffectId();
                    switch(effectType) {
                        case 0:
                            if (effectId == 8) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setData(ActionCommands.entranceOptions[effectId]);
                            this.setAttributeCombo(this.attributeCombo, enterState[effectId][1], enterState[effectId][2], ActionCommands.entranceOptions[effectId]);
                            if (attributeDiffs == 0) {
                                this.isSelected = selectedItem.getLevel9();
                                this.attributeCombo.setSelectedItem(this.isSelected);
                            } else {
                                this.isSelected = -1;
                                this.attributeCombo.setSelectedItem(-1);
                            }
                            break;
                        case 1:
                            this.attribute.setText(this.stressAttrTitle[effectId]);
                            switch(stressState[effectId][0]) {
                                case 0:
                                    this.attributeCombo.setData(ActionCommands.emphasisOptions[effectId]);
                                    if (effectId == 0) {
                                        this.isSelected = selectedItem.getFillType();
                                        // A custom size (-1) shows as option 4 here too, but
                                        // unlike the single selection the custom scale is not
                                        // read.
                                        if (this.isSelected == -1) {
                                            this.isSelected = 4;
                                        }

                                        this.selectState[1] = selectedItem.getColorMode() + 5;
                                    } else if (effectId != 3 && effectId != 7) {
                                        if (effectId == 6) {
                                            int styleFlags = selectedItem.getFlagsRaw();
                                            this.fontStyle[0] = (styleFlags & 1) != 0;
                                            this.fontStyle[1] = (styleFlags & 2) != 0;
                                            this.fontStyle[2] = (styleFlags & 4) != 0;
                                            if (this.fontStyle[0]) {
                                                if (attributeDiffs == 0) {
                                                    this.attributeCombo.setSelectedItem(0);
                                                } else {
                                                    this.attributeCombo.setSelectedItem(-1);
                                                }
                                            } else if (this.fontStyle[1]) {
                                                if (attributeDiffs == 0) {
                                                    this.attributeCombo.setSelectedItem(1);
                                                } else {
                                                    this.attributeCombo.setSelectedItem(-1);
                                                }
                                            } else if (this.fontStyle[2]) {
                                                if (attributeDiffs == 0) {
                                                    this.attributeCombo.setSelectedItem(2);
                                                } else {
                                                    this.attributeCombo.setSelectedItem(-1);
                                                }
                                            } else {
                                                this.attributeCombo.setText("\u793a\u4f8b");
                                            }
                                        } else if (effectId == 8) {
                                            this.isSelected = selectedItem.getFillType();
                                            this.selectState[1] = selectedItem.getGroupId() + 5;
                                        }
                                    } else {
                                        this.isSelected = selectedItem.getFillType();
                                    }

                                    if (effectId != 6) {
                                        if (attributeDiffs == 0) {
                                            this.attributeCombo.setSelectedItem(this.isSelected);
                                        } else {
                                            this.isSelected = -1;
                                            this.attributeCombo.setSelectedItem(-1);
                                        }
                                    }
                                    break;
                                case 1:
                                    // When the colours agree the first effect's colour is shown;
                                    // when they differ the picker is cleared of both the chosen
                                    // and the custom colour.
                                    if (attributeDiffs == 0) {
                                        this.colorIndex = selectedItem.getClipId();
                                        if (this.colorIndex == -1) {
                                            if (this.colorCombo != null) {
                                                this.colorCombo.setCustomColor(ColorUtil.getColor(selectedItem.getStrokeId()));
                                            } else {
                                                this.colorCombo = new ActionTarget(new ColorPickerItem(this.model.getLastObject().getColorTable(), this.model.getLastObject().getColorMap()));
                                                this.colorCombo.setCustomColor(ColorUtil.getColor(selectedItem.getStrokeId()));
                                            }
                                        }
                                    } else {
                                        this.colorIndex = -1;
                                        if (this.colorCombo != null) {
                                            this.colorCombo.setSelectedColor(null);
                                            this.colorCombo.setCustomColor(null);
                                        } else {
                                            this.colorCombo = new ActionTarget(new ColorPickerItem(this.model.getLastObject().getColorTable(), this.model.getLastObject().getColorMap()));
                                            this.colorCombo.setSelectedColor(null);
                                            this.colorCombo.setCustomColor(null);
                                        }
                                    }

                                    this.setStressAttriColorCombo(this.attributeCombo);
                                    this.attributeCombo.repaint();
                                    break;
                                case 2:
                                    this.attributeCombo.setPopup(false);
                                    this.attributeCombo.setData(this.fontNames);
                                    if (attributeDiffs == 0) {
                                        this.attributeCombo.setSelectedItem(selectedItem.getText());
                                    } else {
                                        this.attributeCombo.setSelectedItem(-1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (effectId == 7) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setData(ActionCommands.exitOptions[effectId]);
                            this.setAttributeCombo(this.attributeCombo, exitState[effectId][1], exitState[effectId][2], ActionCommands.exitOptions[effectId]);
                            if (attributeDiffs == 0) {
                                this.isSelected = selectedItem.getLevel9();
                                this.attributeCombo.setSelectedItem(this.isSelected);
                            } else {
                                this.isSelected = -1;
                                this.attributeCombo.setSelectedItem(-1);
                            }
                            break;
                        case 3: {
                            this.attribute.setText(ActionCommands.pathAttributeTitles[0]);
                            this.attributeCombo.setData(ActionCommands.pathLockOptions);
                            Object pathObject = null;
                            ISolidObject currentSolidObject;
                            if (selectedIndex[0] > 65535) {
                                currentSolidObject = this.model.getLastObject().findByObjectId(selectedItem.getOrder2());
                            } else {
                                int objectId = this.item.getObjectId(selectedIndex[0]);
                                currentSolidObject = this.model.getLastObject().findByObjectId(objectId);
                            }

                            if (currentSolidObject != null) {
                                ISolidObject animationPath = currentSolidObject.getAnimationPath(selectedItem.getSourceId());
                                if (animationPath == null) {
                                    break;
                                }

                                this.isLock = animationPath.isPathLock();
                                if (attributeDiffs == 0) {
                                    this.attributeCombo.setSelectedItem(this.isLock ? 1 : 0);
                                } else {
                                    this.attributeCombo.setSelectedItem(-1);
                                }
                            } else {
                                this.isLock = false;
                                if (attributeDiffs == 0) {
                                    this.attributeCombo.setSelectedItem(0);
                                } else {
                                    this.attributeCombo.setSelectedItem(-1);
                                }
                            }

                            // This flag is set only when several path effects are shown together.
                            this.notEditPath = true;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // The speed field is filled from the first and the last compared effect; a
                // duration row is only added when both of those have no preset speed and no
                // difference was found.
                if (this.speedDisable > 0) {
                    this.speed.setText("\u901f\u5ea6:");
                    this.speed.setEnabled(false);
                    this.speedCombo.setEnabled(false);
                } else {
                    this.speed.setText("\u901f\u5ea6:");
                    this.speed.setEnabled(true);
                    this.speedCombo.setEnabled(true);
                    int effectType = selectedItem.getEffectType();
                    int effectId = selectedItem.getEffectId();
                    int timing1 = selectedItem.getTiming();
                    int timing2 = otherItem.getTiming();
                    // The same five emphasis ids that use the alternate list during comparison
                    // decide the list shown here, based on the first selected effect.
                    if (effectType == 1 && (effectId == 4 || effectId == 6 || effectId == 7 || effectId == 28 || effectId == 30)) {
                        if (this.speedState == 0) {
                            if (timing1 == -1 && timing2 == -1) {
                                float percentDuration = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                this.speedCombo.setData(new Object[]{(new StringBuilder()).append(percentDuration).toString().concat(" \u79d2"), ActionCommands.altSpeedOptions[0], ActionCommands.altSpeedOptions[1], ActionCommands.altSpeedOptions[2], ActionCommands.altSpeedOptions[3], ActionCommands.altSpeedOptions[4], ActionCommands.altSpeedOptions[5], ActionCommands.altSpeedOptions[6]});
                                this.speedCombo.setSelectedItem(0);
                                this.speedCount = ActionCommands.altSpeedOptions.length + 1;
                            } else {
                                this.speedCombo.setData(ActionCommands.altSpeedOptions);
                                this.speedCount = ActionCommands.altSpeedOptions.length;
                                this.speedCombo.setSelectedItem(timing1);
                            }
                        } else {
                            this.speedCombo.setData(ActionCommands.altSpeedOptions);
                            this.speedCount = ActionCommands.altSpeedOptions.length;
                            this.speedCombo.setSelectedItem(-1);
                        }
                    } else if (this.speedState == 0) {
                        if (timing1 == -1 && timing2 == -1) {
                            float timeEnd = (float) Binder.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                            this.speedCombo.setData(new Object[]{(new StringBuilder()).append(timeEnd).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                            this.speedCombo.setSelectedItem(0);
                            this.speedCount = 6;
                        } else {
                            this.speedCombo.setData(ActionCommands.speedOptions);
                            this.speedCount = ActionCommands.speedOptions.length;
                            this.speedCombo.setSelectedItem(timing1);
                        }
                    } else {
                        this.speedCombo.setData(ActionCommands.speedOptions);
                        this.speedCount = ActionCommands.speedOptions.length;
                        this.speedCombo.setSelectedItem(-1);
                    }
                }
            }

            // The custom index is -1 when nothing was worked out, the shared index for a uniform
            // selection, or -2 for a mixed one.
            this.setSlideCustomIdx(customIdx);
        }

    }

    /**
     * Maps an effect menu index to one of three action-manager selections (263, 811, 771) and
     * clears the other two, so that exactly one selection is marked at a time.
     */
    private void setSlideCustomIdx(int action) {
        ActionManager am = model.getSystemContext().getActionManager();
        // The value -2 clears all three selections.
        if (action == -2) {
            am.setSelectedIndex(263, -1);
            am.setSelectedIndex(771, -1);
            am.setSelectedIndex(811, -1);
        } else {
            // Indexes are shifted by 2 before range-testing. For example, an action of 14 becomes
            // 16 and goes to 811, 26 becomes 28 and goes to 771, and 0 becomes 2 and goes to 263.
            action += 2;
            if (action == 16 || (action >= 20 && action <= 22) || (action >= 24 && action <= 27)) {
                am.setSelectedIndex(263, -1);
                am.setSelectedIndex(811, action);
                am.setSelectedIndex(771, -1);
            } else if (action >= 28 && action <= 33) {
                am.setSelectedIndex(263, -1);
                am.setSelectedIndex(811, -1);
                am.setSelectedIndex(771, action);
            } else {
                am.setSelectedIndex(263, action);
                am.setSelectedIndex(811, -1);
                am.setSelectedIndex(771, -1);
            }
        }
    }

    /**
     * Returns the shapes behind the selected list rows, one per row and in selection order.
     * Returns null when the list or scheme is missing, or when nothing is selected.
     */
    public ISolidObject[] setListStateNoChooseObj() {
        ISolidObject[] objs = null;
        if (list == null || item == null) {
            return null;
        }

        int[] indexs = list.getSelectedIndex();
        SheetModel sheet = view.getDocument().getCurrentPage();
        if (indexs != null && indexs.length > 0) {
            objs = new ISolidObject[indexs.length];
            for (int i = 0; i < indexs.length; i++) {
                AnimationEffect effect = getSelectedAnimation(indexs[i]);
                // Rows above 0xffff are grouped entries, and their shape is found through the
                // effect's getOrder2 id instead of the scheme's object id.
                if (indexs[i] > 0xffff) {
                    objs[i] = sheet.findChildById(effect.getOrder2());
                    continue;
                }
                objs[i] = sheet.findChildById(item.getObjectId(indexs[i]));

            }
            return objs;
        }
        return objs;
    }

    /**
     * Compares element by element, ignoring case. A null array on either side counts as unequal,
     * and arrays of different lengths are never equal.
     */
    private boolean isAttriEquals(String[] attris, String[] copy) {
        if (attris == null || copy == null) {
            return false;
        }

        int alen = attris.length;
        if (alen != copy.length) {
            return false;
        }
        for (int i = 0; i < alen; i++) {
            if (!attris[i].equalsIgnoreCase(copy[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set Animation Attribute
     */
    private void setAttributeCombo(ETPComboBox attriCombo, int icon, int accelERator, String[] attris) {
        // This replaces menuItem and select with fresh arrays, so earlier items stop being
        // referenced by this pane. Only the item at isSelected is checked.
        attriCombo.setData(attris);
        int num = attris == null ? 0 : attris.length;

        ImageIcon[] icons = icon == -1 ? null : menuIcon[icon];
        char[] mnemonics = accelERator == -1 ? null : mnemonic[accelERator];

        menuItem = new EMenuItem[num];
        select = new boolean[num];

        for (int i = 0; i < num; i++) {

            select[i] = isSelected == i ? true : false;

            // mnemonics[i] is read unconditionally, so accelERator must not be -1 when attris is
            // non-empty.
            menuItem[i] = EMenuItem.createCheck(attris[i], icons == null ? null : icons[i], mnemonics[i], select[i]);
            menuItem[i].addActionListener(this);
            attriCombo.add(menuItem[i]);
        }
    }

    /**
     * fontMenu and fontStyle have three slots, so attris must hold no more than three entries.
     * Each item's check state comes from fontStyle.
     */
    private void setFontAttriCombo(ETPComboBox attriCombo, int icon, int accelERator, String[] attris) {
        attriCombo.setData(attris);
        int num = attris == null ? 0 : attris.length;

        ImageIcon[] icons = icon == -1 ? null : menuIcon[icon];
        char[] mnemonics = accelERator == -1 ? null : mnemonic[accelERator];

        for (int i = 0; i < num; i++) {

            fontMenu[i] = EMenuItem.createCheck(attris[i], icons == null ? null : icons[i], mnemonics[i], fontStyle[i]);
            fontMenu[i].addActionListener(this);
            attriCombo.add(fontMenu[i]);
        }
    }

    /**
     * Entries 0..type form the first block and are checked from selectState[0]. Entries after type
     * follow a separator and are checked from selectState[1].
     */
    private void setStressAttriCombo(ETPComboBox attriCombo, int accelERator, int type, String[] attris) {
        attriCombo.setData(attris);
        int num = attris == null ? 0 : attris.length;

        char[] mnemonics = accelERator == -1 ? null : mnemonic[accelERator];

        stressMenuItem = new EMenuItem[num];
        stressSelect = new boolean[num];

        int realSelectIndex = -1;
        // For emphasis effect 0 the checked entry comes from the stored size. A size of -1 means
        // none is stored, so emphCustomScaleSize is used in its place.
        if (animationType == 1 && effectIndex == 0) {
            float custom = getSize(selectState[0], 0);
            if (custom == -1) {
                custom = emphCustomScaleSize;
            }
            realSelectIndex = getRealSelectIndex(custom);
        }

        // Effect 8 works the same way but maps the value to an angle entry.
        if (animationType == 1 && effectIndex == 8) {
            float custom = getSize(selectState[0], 8);
            if (custom == -1) {
                custom = emphCustomScaleSize;
            }
            realSelectIndex = getRealAngleSelectIndex(custom);
        }

        for (int i = 0; i < num; i++) {

            if (i <= type) {

                stressSelect[i] = i == selectState[0] ? true : false;
                // For effects 0 and 8 the size-derived index overrides the plain selectState[0]
                // match.
                if (animationType == 1 && (effectIndex == 0 || effectIndex == 8)) {
                    stressSelect[i] = i == realSelectIndex ? true : false;
                }
                if (stressSelect[i]) {
                    attriCombo.setSelectedItem(i);
                }
            } else {
                stressSelect[i] = i == selectState[1] ? true : false;
            }

            stressMenuItem[i] = EMenuItem.createCheck(attris[i], null, mnemonics[i], stressSelect[i]);
            stressMenuItem[i].addActionListener(this);
            attriCombo.add(stressMenuItem[i]);
            if (i == type) {
                attriCombo.addSeparator();
            }
        }

        // Runs after the items are added so the custom value is applied to the finished combo.
        if (animationType == 1 && effectIndex == 0) {
            setEmphCustomSizeValue();
        }

        if (animationType == 1 && effectIndex == 8) {
            setEmphAngleValue();
        }
    }

    /**
     * The renderer is created once and then reused on later calls.
     */
    private void setStressAttriColorCombo(ETPComboBox attriCombo) {
        if (colorCombo == null) {
            colorCombo = new ColorCellRenderer(new ColorPickerItem(model.getCurrentPage().getPalette(),
                    model.getCurrentPage().getColorMap()));
        }
        attriCombo.setRenderer(colorCombo);
        moreMenu = EMenuItem.create("\u5176\u4ed6\u989c\u8272(M)...", 'M', 1, this);
        colors = (Color[]) view.getApp().getOptions().getValue(14, null);
        // colorIndex 0..11 selects from the settings colour list, values from 0x40 upward are
        // palette colours, and -1 takes the renderer's current background. Values 12..63 leave
        // color as it was.
        if (colorIndex >= 0 && colorIndex <= 11) {
            color = colors[colorIndex];
        } else if (colorIndex >= 0x40) {
            color = ColorUtil2.paletteColor(colorIndex);
        } else if (colorIndex == -1) {
            color = colorCombo.getBackgroundColor();
        }

        if (color != null) {
            colorCombo.setSelectedColor(color);
            colorCombo.setBackgroundColor(color);
        }

        // The panel is told a selection exists only for indexes 0..11.
        int selected = colorIndex >= 0 && colorIndex <= 11 ? colorIndex : -1;
        colorPanel = ColorPanel.getPanel(attriCombo, null, null, null, this, color, moreMenu, selected != -1 ? 1 : -1, 0, 0);
        colorPanel.addColors(this, 0, colors, PatternFills.backgroundEffectNames, selected);
    }

    /**
     * Items U and L are checked from opposite values of isLock, so exactly one of them shows as
     * checked. Item E is disabled while notEditPath is set.
     */
    private void setPathAttributeCombo(ETPComboBox attriCombo) {
        pathU = EMenuItem.createCheck(ActionCommands.PATH_ITEMS[0], null, 'U', !isLock);
        attriCombo.add(pathU);
        pathU.addActionListener(this);
        pathL = EMenuItem.createCheck(ActionCommands.PATH_ITEMS[1], null, 'L', isLock);
        attriCombo.add(pathL);
        pathL.addActionListener(this);
        attriCombo.addSeparator();
        pathE = EMenuItem.createCheck(ActionCommands.PATH_ITEMS[2], menuIcon[3][2], 'E', isEdit);
        attriCombo.add(pathE);
        pathE.addActionListener(this);
        pathE.setEnabled(!notEditPath);
        pathR = EMenuItem.create(ActionCommands.PATH_ITEMS[3], menuIcon[3][3], null, 82, 0, 0);
        attriCombo.add(pathR);
        pathR.addActionListener(this);
    }

    public void setPathEdit(boolean e) {
        this.isEdit = e;
    }

    /**
     * Deletes the selected animation effects.
     */
    public void delAction() {
        delAction(null);
    }

    /**
     * When a caller supplies edit, the removals are appended to it and the caller ends and fires
     * it. Otherwise a new compound edit is created and fired here.
     */
    public void delAction(CompoundEdit edit) {
        int[] sel = list.getSelectedIndex();
        if (sel != null) {
            int length = sel.length;
            boolean hasEdit = edit != null;
            if (edit == null) {
                edit = new CompoundEdit();
            }
            // Removes from the last selected row to the first so that deleting one row does not
            // shift the rows still to be deleted.
            for (int i = length - 1; i >= 0; i--) {
                if (sel[i] > 0xffff) {
                    // grouped entries encode (group + 1) in the high word and the position in the low word
                    int row = sel[i] / 0x10000 - 1;
                    int column = (short) sel[i];
                    int[][] index = animationList.getTriggerGroups();
                    AnimationEffect effect = animationList.getEffect(row, (short) column);
                    ISolidObject obj = null;
                    // Type 3 effects own a motion path on the shape. The path is detached and kept
                    // in the edit so that undo can restore it.
                    if (effect.getEffectType() == 3) {
                        ISolidObject temp = model.getCurrentPage().findChildById(effect.getOrder2());
                        if (temp.isJalsaLio()) {
                            temp = JalsaLioUtil.getRealObject(temp);
                        }
                        obj = temp.getAnimationPath(effect.getSourceId());
                        temp.removeAnimationPath(effect.getSourceId());
                        view.getApp().getActiveEditor().getView().setLineEdit(false);
                        ((Component) mediator.getView()).repaint();
                    }
                    // The group's removal takes the group's first index and a column offset by
                    // one.
                    ActionList edit2 = animationList.removeEffect(index[row][0], row, column + 1);
                    if (obj != null) {
                        ((AnimationEdit) edit2).addPath(obj);
                    }
                    edit.addEdit(edit2);
                    mediator.refreshAnimation(model.getCurrentPage(), null, false, true);
                    continue;
                }
                // The scheme state is captured before and after the removal so the edit can swap
                // between the two states.
                AnimationEdit animationEdit = new AnimationEdit(animationList, model, 2);
                animationEdit.setOldState(animationList.getScheme().getEffects(), animationList.getScheme().getObjectIds());
                AnimationEffect effect = item.getEffect(sel[i]);
                if (effect == null) {
                    return;
                }
                refreshAnimationScheme(item, sel[i]);
                if (effect.getEffectType() == 3) {
                    ISolidObject object = model.getCurrentPage().findChildById(item.getObjectId(sel[i]));
                    ISolidObject temp = object.isJalsaLio() ? JalsaLioUtil.getRealObject(object) : object;
                    if (temp != null) {
                        animationEdit.addPath(temp.getAnimationPath(effect.getSourceId()));
                        temp.removeAnimationPath(effect.getSourceId());
                        if (!AppContext2.headless) {
                            view.getApp().getActiveEditor().getView().setLineEdit(false);
                            ((Component) mediator.getView()).repaint();
                        }
                    }
                }
                // The path is taken off before the effect is removed, because
                // item.getEffect(sel[i]) is no longer valid afterwards.
                item.remove(sel[i]);
                animationEdit.setNewState(animationList.getScheme().getEffects(), animationList.getScheme().getObjectIds());
                edit.addEdit(animationEdit);
                mediator.refreshAnimation(model.getCurrentPage(), null, true, false);
            }
            if (!hasEdit) {
                edit.end();
                model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
            }

            // The list is rebuilt before the selection is repaired, because the old row indexes
            // may no longer exist.
            resetList(item.getEffectCount());

            if (list.getSelectedIndex() != null) {
                int index = list.getSelectedIndex()[0];
                AnimationEffect effect = null;
                ISolidObject object = null;

                // collect all indexes still present so the selection can move to the next one
                Vector temp = new Vector();
                int eCount = item.getEffectCount();
                for (int i = 0; i < eCount; i++) {
                    temp.add(i);
                }
                int[][] indexs = animationList.getTriggerGroups();
                int groupCount = animationList.getSlotCount();
                if (groupCount > 0) {
                    for (int i = 0; i < groupCount; i++) {
                        int len = indexs[i].length - 1;
                        for (int j = 0; j < len; j++) {
                            temp.add((i + 1) * 0x10000 + j);
                        }
                    }
                }
                // If the old selection is gone, it moves to the first valid index above it, or to
                // the last valid index when none is larger.
                if (!temp.contains(index)) {
                    boolean find = false;
                    int size = temp.size();
                    for (int i = 0; i < size; i++) {
                        if (index < (Integer) temp.get(i)) {
                            index = (Integer) temp.get(i);
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        index = (Integer) temp.get(size - 1);
                    }
                }
                list.setSelectedIndex(new int[]{index}, list.getSelectMode());
                if (index > 0xffff) {
                    int row = index / 0x10000 - 1;
                    int column = (short) index;
                    effect = animationList.getEffect(row, (short) column);
                    object = model.getCurrentPage().findChildById(effect.getOrder2());
                } else {
                    effect = item.getEffect(index);
                    object = model.getCurrentPage().findChildById(item.getObjectId(index));
                }
                // Selecting a path effect also selects its path shape in the editor.
                if (effect != null && effect.getEffectType() == 3) {
                    ISolidObject path = object.getAnimationPath(effect.getSourceId());
                    if (path != null) {
                        mediator.select(path, false, false);
                    }
                }
                setSelectedState();
            }
            setPlayButtonState(item.getEffectCount());
        }

        setAnimationImage();
    }

    /**
     * Nothing is repainted when headless. View type 5 repaints the outline preview, and types 0..2
     * repaint the edit panel only when a slide is current.
     */
    public void setAnimationImage() {
        if (AppContext2.headless) {
            return;
        }
        int state = model.getViewMode();
        if (state == 5) {
            view.getOutlinePanel().getPreviewPanel().repaint();
        } else if (state >= 0 && state < 3 && model.getLayerCount() >= 0) {
            view.getNormalPanel().getEditPanel().repaint();
        }
    }

    private void setSlideList() {
        // refreshList runs first so the checks below see up-to-date state.
        refreshList();
        if (model == null || model.getCurrentPage() == null) {
            addMenu.setEnabled(false);
            setPaneState(false);
            clearList();
            list.setEnabled(false);
            play.setEnabled(false);
            autoCheck.setEnabled(false);
            show.setEnabled(false);
            return;
        }

        int state = model.getViewMode();
        int pstate = model.getSlideCount();
        // Without a list selection, or without action 516, the add menu and effect settings are
        // disabled, and the list is then rebuilt only in view types where the editing panel is
        // unlocked.
        if (list.getSelectedIndex() == null || (view.getApp().menuResource.getAction(516) == null)) {
            addMenu.setEnabled(false);
            setPaneState(false);
            // With no slides, the show button stays disabled in every view.
            if (pstate == 0) {
                show.setEnabled(false);
                if (state == 5) {
                    if (view.getOutlinePanel().getPreviewPanel().isLocked()) {
                        clearList();
                        list.setEnabled(false);
                        play.setEnabled(false);
                        autoCheck.setEnabled(false);
                    } else {
                        animationList = model.getCurrentPage().getAnimationList();
                        item = animationList.getScheme();
                        int vectorCount = item.getEffectCount();
                        list.setEnabled(true);
                        autoCheck.setEnabled(true);
                        resetList(vectorCount);
                    }
                } else {
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(state == 8);
                }
                return;
            }
            if (state >= 0 && state < 3) {
                if (AppContext2.headless || view.getNormalPanel().getEditPanel().isLocked()) {
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    show.setEnabled(true);
                } else if (model.getCurrentPage() != null) {
                    animationList = model.getCurrentPage().getAnimationList();
                    item = animationList.getScheme();
                    int vectorCount = item.getEffectCount();
                    list.setEnabled(true);
                    if (vectorCount == 0) {
                        play.setEnabled(false);
                    }
                    autoCheck.setEnabled(true);
                    show.setEnabled(true);
                    resetList(vectorCount);
                } else {
                    addMenu.setEnabled(false);
                    setPaneState(false);
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    show.setEnabled(false);
                }
            } else if (state == 5) {
                if (view.getOutlinePanel().getPreviewPanel().isLocked()) {
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    show.setEnabled(true);
                } else {
                    animationList = model.getCurrentPage().getAnimationList();
                    item = animationList.getScheme();
                    int vectorCount = item.getEffectCount();
                    list.setEnabled(true);
                    autoCheck.setEnabled(true);
                    show.setEnabled(true);
                    resetList(vectorCount);
                }
            } else if (state == 3) {
                clearList();
                list.setEnabled(false);
                show.setEnabled(true);
                if (model.getSelectedSlideCount() > 1) {
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    return;
                }

                if (view.getTextPanel() != null && !view.getTextPanel().isReadOnly()) {
                    setPlayButtonState(item != null ? item.getEffectCount() : 0);
                } else {
                    play.setEnabled(false);
                }
                autoCheck.setEnabled(view.getTextPanel() == null || !view.getTextPanel().isReadOnly());
            } else {
                clearList();
                list.setEnabled(false);
                play.setEnabled(false);
                autoCheck.setEnabled(state == 9 || state == 8);
                show.setEnabled(true);
            }
        } else {
            // With a selection, the list is rebuilt and the settings are refreshed from the
            // selected rows.
            if (animationList != null) {
                resetList(item.getEffectCount());
            }
            setSelectedState();
            if (pstate == 0) {
                show.setEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the animation list for the current sheet.
     */
    public void resetList(int vectorCount) {
        // Without a current sheet, every control is disabled and nothing is rebuilt.
        if (model == null || model.getCurrentPage() == null) {
            addMenu.setEnabled(false);
            setPaneState(false);
            clearList();
            list.setEnabled(false);
            play.setEnabled(false);
            autoCheck.setEnabled(false);
            show.setEnabled(false);
            return;
        }
        // Groups, rows and tips are all cleared before initAnimationList refills them, so no stale
        // rows survive the rebuild.
        clearList();
        listVector.clear();
        tipList.clear();
        initAnimationList(vectorCount);
        setList(true);
        setPlayButtonState(vectorCount);
        // With no effects and no groups, nothing stays selected. The add menu is enabled only if
        // no selected shape, or child of a selected group, is of type 8, and no selected non-group
        // shape other than type 20 has a parent.
        if (animationList == null || (vectorCount == 0 && animationList.getSlotCount() == 0)) {
            list.setSelectedIndex(null, list.getSelectMode());
            setPaneState(false);
            if (mediator.getSelectedObjects() != null) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                boolean enable = false;
                if (objs != null) {
                    objs = ShapeObjectUtils.getSelectedChildren(objs);
                    if (objs != null) {
                        int sLen = objs.length;
                        for (int i = 0; i < sLen; i++) {
                            if (objs[i] != null) {
                                if (objs[i].isGroup()) {
                                    ISolidObject[] children = objs[i].getObjects();
                                    if (children != null) {
                                        int cLen = children.length;
                                        for (int j = 0; j < cLen; j++) {
                                            if (children[j] != null && children[j].getObjectType() == 8) {
                                                enable = true;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    int type = objs[i].getObjectType();
                                    if (type == 8 || (type != 20 && objs[i].getParentObject() != null)) {
                                        enable = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                addMenu.setEnabled(!enable);
            } else {
                addMenu.setEnabled(false);
            }
        }
        setSpringList();
    }

    /**
     * Empties every group of the list widget but keeps the groups themselves.
     */
    private void clearList() {
        if (list != null) {
            for (int i = 0; i < list.groupCount; i++) {
                list.modifyGroup(i, null, 0, null, null);
            }
        }
    }

    /**
     * Play is enabled when the sheet has its own effects or inherits some. With no current sheet,
     * the play state is left untouched.
     */
    private void setPlayButtonState(int vectorCount) {
        boolean enable = false;
        SheetModel model = null;
        int aCount = 0;
        if (this.model.getCurrentPage() != null) {
            model = this.model.getCurrentPage();
            int modelType = model.getKind();
            boolean isAuto = model.isAutoLayout();
            aCount = vectorCount == 0 ? 0 : vectorCount;
            if (aCount == 0) {
                // Sheet types 1 and 6 count effects from their master. An inherited effect counts
                // when its shape is missing, is a placeholder (type 1 or more), or the sheet is
                // not auto-laid-out.
                if (modelType == 1 || modelType == 6) {
                    SlideLayout normal = ((SlideLayout) model).getMaster();
                    AnimationScheme scheme = normal.getAnimationList().getScheme();
                    int len = scheme == null ? 0 : scheme.getEffectCount();
                    ISolidObject object;
                    for (int i = 0; i < len; i++) {
                        object = normal.getObjectById(scheme.getObjectId(i));
                        if (object == null || object.getPlaceHolderType() >= 1 || !isAuto) {
                            aCount++;
                        }
                    }
                } else if (modelType == 4) {
                    SlideLayout layout = ((PresentationSlide) model).getLayout();
                    AnimationScheme scheme = layout.getAnimationList().getScheme();
                    int len = scheme == null ? 0 : scheme.getEffectCount();
                    ISolidObject object;
                    for (int i = 0; i < len; i++) {
                        object = layout.getObjectById(scheme.getObjectId(i));
                        if (object == null || object.getPlaceHolderType() >= 1 || !isAuto) {
                            aCount++;
                        }
                    }
                    if ((scheme == null || scheme.getEffectCount() <= 0) && layout.getChildCount() <= 0) {
                        GridKey key = layout.getMaster();
                        scheme = key.getAnimationList().getScheme();
                        len = scheme == null ? 0 : scheme.getEffectCount();
                        for (int i = 0; i < len; i++) {
                            object = key.getObjectById(scheme.getObjectId(i));
                            if (object == null || object.getPlaceHolderType() >= 1 || !isAuto) {
                                aCount++;
                            }
                        }
                    }
                }
            }
        }

        if (model == null) {
            return;
        }
        enable = aCount > 0 ? true : false;
        play.setEnabled(enable);
    }

    /**
     * Tips are passed only when there is exactly one per row. Otherwise null is passed so rows and
     * tips cannot be mismatched.
     */
    private void setList(boolean update) {
        if (update) {
            int cLen = listVector.size();
            Object[] contens = new Object[cLen];
            for (int i = 0; i < cLen; i++) {
                contens[i] = listVector.get(i);
            }
            int tipLen = tipList.size();
            Object[] tips = new Object[tipLen];
            for (int i = 0; i < tipLen; i++) {
                tips[i] = tipList.get(i);
            }
            list.modifyGroup(0, null, cLen, contens, cLen == tipLen ? tips : null);
        }
    }

	private void setSpringList() {
		// The tip list gathers the tips made while building one trigger group; it is cleared
		// before use and after each group.
		triggerTipList.clear();
		PresentationSlide slide = model.getLastObject();
		if (slide != null) {
			animationList = slide.getAnimationList();
			springList = animationList.getTriggerGroups();
			int triggerCount = animationList.getSlotCount();
			int[] effectCounts = new int[triggerCount];
			for (int i = 0; i < triggerCount; i++) {
				String title = "触发器:";
				effectCounts[i] = animationList.getTriggerEffectCount(i);
				if (effectCounts[i] != 0) {
					AnimationCell[] cells = new AnimationCell[effectCounts[i]];
					String triggerName = model.getLastObject().getObjectName(springList[i][0]);
					String triggerText = animationList.getText(model.getLastObject().findChildById(springList[i][0]));
					String caption;
					if (triggerText != null) {
						// Text that is only whitespace and begins with a line break counts as
						// empty, so only the object name is shown.
						if (triggerText.trim().length() == 0 && triggerText.length() != 0
								&& (triggerText.charAt(0) == '\r' || triggerText.charAt(0) == '\n')) {
							caption = triggerName;
						} else {
							caption = triggerName.concat(" :  ").concat(triggerText);
						}
					} else {
						caption = triggerName;
					}
					if (caption != null) {
						String groupTitle = title.concat(" ").concat(caption);
						for (int j = 0; j < effectCounts[i]; j++) {
							AnimationEffect effect = animationList.getEffect(i, j);
							if (effect != null) {
								// Paragraph text is used unless the effect covers the whole object
								// (paragraph index -1) and either has a nonzero max count or
								// animates the background.
								boolean useText = !(effect.getParagraphIndex() <= -1
										&& (effect.getShapeTarget() != 0 || effect.isAnimateBackground()));
								String text = animationList.getText(model.getLastObject().findChildById(effect.getOrder2()));
								if (text != null) {
									if (text.trim().length() == 0 && text.length() != 0
											&& (text.charAt(0) == '\r' || text.charAt(0) == '\n')) {
										useText = false;
									}
								} else {
									useText = false;
								}
								String objectName = useText ? "" : model.getLastObject().getObjectName(effect.getOrder2());
								if (objectName != null) {
									if (useText) {
										int paragraph = effect.getParagraphIndex();
										if (paragraph > -1) {
											text = ParagraphTexts.getParagraphText(model.getLastObject().findChildById(effect.getOrder2()), paragraph);
										}
									}
									cells[j] = getAnimationComp(effect, j + 1, objectName, text, true);
								}
							}
						}
						int size = triggerTipList.size();
						Object[] tips = new Object[size];
						for (int k = 0; k < size; k++) {
							tips[k] = triggerTipList.get(k);
						}
						// Trigger groups start at 1 in the list, as group 0 holds the main
						// sequence; tips are passed only when every effect in the group added one.
						list.modifyGroup(i + 1, groupTitle, effectCounts[i], cells, effectCounts[i] == size ? tips : null);
						triggerTipList.clear();
					}
				}
			}
		}
	}

	public void openPathDialog() {
		openOptionDialog(0);
	}

	public void openOptionDialog(int paneType) {
		int[] selections = list.getSelectedIndex();

		if (selections == null)
			return;

		if (selections.length == 1) {
			int objectID = -1;
			int shapeType = -1;
			String objectName;
			ISolidObject soldierObj = null;
			// indices above 65535 hold the trigger group in the high 16 bits and the effect in the low 16 bits
			if (selections[0] > 65535) {
				// Selection indices above 65535 pack a trigger entry: group is the high 16 bits
				// minus one, so 131075 gives group 1 and child 3.
				int group = selections[0] / 65536 - 1;
				// The cast to short keeps the low 16 bits as the effect index within the trigger
				// group; values of 32768 or more in those bits come out negative.
				short child = (short) selections[0];

				AnimationEffect item1 = animationList.getEffect(group, child);
				objectID = item1.getOrder2();
				objectName = AnimationUtils.getAnimationName(item1);
				soldierObj = model.getLastObject().findChildById(objectID);
				if (soldierObj == null)
					return;
				String content = animationList.getText(soldierObj);
				int type = 0;
				if (content != null && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13)
					type = item1.getShapeTarget() == -1 ? 0 : 1;
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}

				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				optionDlg = new OptionDialog(model.getLastObject(), objectID, group, child, view.getApp().getFrame(), true, objectName, type, paneType, item1.getEffectType() == 3,
						soldierObj.isJalsaLio(), this);
				optionDlg.show();
			} else {
				// Indices up to 65535 address the main sequence directly; this reads the cached
				// item, which openEffectPanel refreshes from the main sequence first.
				int effectIndex = selections[0];

				// getEffect runs before the bounds check below, so an out-of-range index reaches
				// getEffect before this method returns.
				AnimationEffect item1 = item.getEffect(effectIndex);
				if (effectIndex >= item.getEffectCount())
					return;
				soldierObj = model.getLastObject().findChildById(item.getObjectId(effectIndex));

				if (soldierObj == null)
					return;

				String content = animationList.getText(soldierObj);
				int type = 0;
				if (content != null && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13 && (TextShapes.isTextShape(soldierObj) || soldierObj.getObjectType() != 1)) {
					type = item1.getShapeTarget() == -1 ? 0 : 1;
				}
				objectName = getAnimationName(effectIndex);
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}
				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				optionDlg = new OptionDialog(model.getLastObject(), 0, effectIndex, view.getApp().getFrame(), true, objectName, type, paneType, item1.getEffectType() == 3, soldierObj.isJalsaLio(), this);
				optionDlg.show();
			}
		} else {

			AnimationEffect[] effects = new AnimationEffect[selections.length];
			for (int i = 0; i < effects.length; i++) {
				effects[i] = getSelectedAnimation(selections[i]);
			}

			optionDlg = new OptionDialog(view.getApp().getFrame(), true, model.getLastObject(), effects, mediator.mergeCellFormats(effects), paneType, selections, this);
			optionDlg.show();
		}
	}

	public void openEffectPanel(EffectOptionsMenu effectPanel) {
		int[] selections = list.getSelectedIndex();

		if (selections == null || model == null) {
			effectPanel.showNoneMenu();
			return;
		}

		if (selections.length == 1) {
			int objectID = -1;
			int shapeType = -1;
			String objectName;
			ISolidObject soldierObj = null;
			if (selections[0] > 65535) {
				int group = selections[0] / 65536 - 1;
				short child = (short) selections[0];

				AnimationEffect item1 = animationList.getEffect(group, child);
				objectID = item1.getOrder2();
				objectName = AnimationUtils.getAnimationName(item1);
				soldierObj = model.getLastObject().findChildById(objectID);
				if (soldierObj == null)
					return;
				String content = animationList.getText(soldierObj);
				int type = 0;
				if (content != null && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13)
					type = item1.getShapeTarget() == -1 ? 0 : 1;
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}

				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				effectPanel.showForTrigger(model.getLastObject(), objectID, group, child, view.getApp().getFrame(), true, objectName, type, item1.getEffectType() == 3, soldierObj.isJalsaLio(), this);

			} else {
				int effectIndex = selections[0];

				// Refresh the cached main sequence so later calls that read item see the current
				// slide's list.
				item = animationList.getScheme();
				AnimationEffect item1 = item.getEffect(effectIndex);
				if (effectIndex >= item.getEffectCount())
					return;
				soldierObj = model.getLastObject().findChildById(item.getObjectId(effectIndex));

				if (soldierObj == null)
					return;

				String content = animationList.getText(soldierObj);
				int type = 0;
				// Type 7 objects whose only text is a lone carriage return are treated as having
				// no text, so they get type 0 like untexted shapes.
				if (content != null && !(content != null && content.equals("\r") && soldierObj.getObjectType() == 7) && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13) {
					type = item1.getShapeTarget() == -1 ? 0 : 1;
				}
				objectName = getAnimationName(effectIndex);
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}
				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				effectPanel.showForEffect(model.getLastObject(), 0, effectIndex, view.getApp().getFrame(), true, objectName, type, item1.getEffectType() == 3, soldierObj.isJalsaLio(), this);
			}
		} else {

			AnimationEffect[] effects = new AnimationEffect[selections.length];

			// Stays true only when every non-null selected effect has effect type 3; null entries
			// leave it unchanged, and an all-null selection keeps it true.
			boolean onlySound = true;
			for (int i = 0; i < effects.length; i++) {
				effects[i] = getSelectedAnimation(selections[i]);
				if (effects[i] != null) {
					if (effects[i].getEffectType() != 3)
						onlySound = false;
				}
			}

			effectPanel.showForSelection(view.getApp().getFrame(), true, model.getLastObject(), effects, mediator.mergeCellFormats(effects), selections, this, onlySound);
		}
	}

	private void setColorCombo() {
		// Applies only when animation type is 1 and the current effect's stress state flag is 1.
		if (animationType == 1 && stressState[effectIndex][0] == 1 && colorCombo != null) {
			// Indices 0 to 11 use the local palette, 64 and above come from the shared color
			// table, and -1 keeps the combo's current color; other values change nothing.
			if (colorIndex >= 0 && colorIndex <= 11) {
				color = colors[colorIndex];
			} else if (colorIndex >= 64) {
				color = ColorTable.getColor(colorIndex);
			} else if (colorIndex == -1) {
				color = colorCombo.getSelectedColor();
			}
			if (color != null) {
				colorCombo.setSelectedColor(color);
			}
		}
	}

	public CompoundEdit refreshComp(int index, boolean update) {
		for (int i = 0; i < animationList.getSequenceCount(); i++) {
			AnimationScheme scheme = animationList.getScheme(i);
			for (int j = 0; j < scheme.getEffectCount(); j++) {
				AnimationEffect effect = scheme.getEffect(j);
				// Each main-list reset uses the effect count of the cached item, not of the scheme
				// being walked.
				if (i > 0 && effect.getDirection() == 0 && j > 0) {
					resetList(item.getEffectCount());
				}
			}
		}
		return null;
	}

	@Override
	public void modelChanged(SlideEvent event) {
		int type = event.getType();
		if (type == 115) {
			setSelectedState();
			if (animationList != null) {
				resetList(item.getEffectCount());
			}
		} else if (type != 116 && type != 117 && type != 118 || animationList == null) {
			setSlideList();
		} else {
			resetList(item.getEffectCount());
		}
	}

	@Override
	public void shapesEdited(ShapeEditEvent event) {
		int type = event.getType();
		ISolidObject[] objects = event.getObjects();
		CompoundEdit edit = event.getEdit();
		if (type != 201 && type != 203) {
			// Only JalsaLio edits of types 204 and 205 rebuild animations; objects[0] must be the
			// JalsaLio part.
			if ((type == 205 || type == 204) && objects != null && objects[0].isJalsaLio() && animationList != null) {
				updateJalsalioAnimationInfo(objects, type, edit);
			}
		} else if (animationList != null) {
			resetList(item.getEffectCount());
		}
	}

	private void updateJalsalioAnimationInfo(ISolidObject[] objects, int type, CompoundEdit edit) {
		if (edit == null) {
			return;
		}
		Vector nodes = new Vector<>();
		ISolidObject jalsaLio = JalsaLioUtil.jalsaLioOf(objects[0]);
		if (jalsaLio != null) {
			nodes = getJalsalioAllObject(jalsaLio);
			if (nodes.size() == 0) {
				return;
			}
		}
		// jalsaLio is read here without a null check; the null case above only skips collecting
		// the nodes.
		int jalsaLioType = jalsaLio.getJalsaLio_Type();
		int size = nodes.size();
		AnimationScheme scheme = animationList.getScheme();
		AnimationEdit mainEdit = new AnimationEdit(animationList, model, 2);
		mainEdit.recordBefore(scheme.getEffectArray(), scheme.getObjectIds());
		ISolidObject[] nodeObjects = new ISolidObject[size];
		for (int i = 0; i < size; i++) {
			nodeObjects[i] = (ISolidObject) nodes.get(i);
		}
		// objects[0] is the JalsaLio part; the remaining objects are the ones whose existing
		// animations are looked up.
		ISolidObject[] otherObjects = new ISolidObject[objects.length - 1];
		System.arraycopy(objects, 1, otherObjects, 0, objects.length - 1);
		Vector indices = mediator.findPositions(otherObjects, animationList);
		Vector firstEffects = new Vector<>();
		if (indices != null) {
			int count = indices.size();
			AnimationEffect[] effects = new AnimationEffect[count];
			for (int i = 0; i < count; i++) {
				effects[i] = getSelectedAnimation((Integer) indices.get(i));
			}
			// keep only the first effect of each batch
			for (int i = 0; i < count; i++) {
				// Effects of one batch are expected next to each other, so comparing neighbours
				// finds each batch's first effect.
				if (i == 0 || i > 0 && effects[i].getTriggerShapeId() != effects[i - 1].getTriggerShapeId()) {
					firstEffects.add(effects[i]);
				}
			}
		}
		if (firstEffects.size() <= 0) {
			return;
		}
		int insertIndex = 0;
		int effectCount = scheme.getEffectCount();
		for (int i = 0; i < effectCount; i++) {
			// The test is true for every non-null effect, so this removes every effect of the main
			// sequence; insertIndex keeps the first removal position, which is 0 when effect 0 is
			// removed.
			if (scheme.getEffect(i) != null && 0 < objects.length) {
				scheme.remove(i);
				if (insertIndex == 0) {
					insertIndex = i;
				}
				// Step back after a removal because the following effects shift down by one index.
				i--;
				effectCount--;
			}
		}
		int triggerCount = animationList.getSlotCount();
		int[] triggerEffectCounts = new int[triggerCount];
		Hashtable triggerIds = new Hashtable<>();
		for (int i = 0; i < triggerCount; i++) {
			triggerEffectCounts[i] = animationList.getTriggerEffectCount(i);
			if (triggerEffectCounts[i] != 0) {
				// Walk each trigger's effects from last to first so a removal does not shift the
				// indices still to be visited.
				for (int j = triggerEffectCounts[i] - 1; j >= 0; j--) {
					AnimationEffect effect = animationList.getEffect(i, j);
					int shapeId = effect.getRepeatType();
					int batchId = effect.getTriggerShapeId();
					// Remember the trigger shape that owns each batch, before any of its effects
					// are removed, so rebuilt copies can rejoin that trigger.
					if (!triggerIds.containsKey(batchId)) {
						triggerIds.put(batchId, animationList.getTriggerGroups()[i][0]);
					}
					for (int k = 0; k < objects.length; k++) {
						if (objects[k].getObjectID() == shapeId) {
							// removeTriggerEffect is given j + 1, an index one higher than the
							// loop's j.
							edit.addEdit(animationList.removeEffect(animationList.getTriggerGroups()[i][0], i, j + 1));
						}
					}
				}
			}
		}
		Vector allNodes = getJalsalioAllObject(jalsaLio);
		Vector ordered = new Vector<>();
		Vector deferred = new Vector<>();
		// Sequence mode 0 animates the JalsaLio as a single object, so the node list becomes just
		// the root.
		if (((AnimationEffect) firstEffects.get(0)).getBuildLevel() == 0) {
			ordered.add(jalsaLio);
			allNodes = ordered;
		}
		int nodeCount = allNodes != null ? allNodes.size() : 0;
		// Batches are rebuilt last to first, and each one inserts its nodes from insertIndex, so
		// the first batch ends up in front.
		for (int i = firstEffects.size() - 1; i >= 0; i--) {
			AnimationEffect effect = (AnimationEffect) firstEffects.get(i);
			boolean inTrigger = effect.getOrder2() != -1;
			int triggerId = -1;
			if (inTrigger) {
				triggerId = (Integer) triggerIds.get(effect.getTriggerShapeId());
			}
			// the batch id is taken from the clock, so batches must be apart in time
			try {
				Thread.sleep(10L);
			} catch (Exception e) {}
			// Batch ids are the low 32 bits of the clock in milliseconds; the 10 ms sleep above
			// makes each batch made in this loop get a distinct id.
			int batchId = (int) System.currentTimeMillis();
			boolean reverse = effect.isTextLinked();
			// Reversed order is only rebuilt node by node; mode 0 keeps the single root. Each
			// layout type has its own reversed order below.
			if (reverse && effect.getBuildLevel() != 0) {
				switch (jalsaLioType) {
				case 74:
				case 75:
				case 76:
				case 77:
				case 79:
				case 80: {
					// These layouts reverse every node except the last, which still plays at the
					// end: for 4 nodes the order is 2, 1, 0, 3.
					for (int k = nodeCount - 2; k >= 0; k--) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					ordered.add((ISolidObject) allNodes.get(nodeCount - 1));
					break;
				}
				case 82: {
					// Type 82 reverses the middle nodes, then plays the last node and finally node
					// 0: for 5 nodes the order is 3, 2, 1, 4, 0.
					for (int k = nodeCount - 2; k > 0; k--) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					ordered.add((ISolidObject) allNodes.get(nodeCount - 1));
					ordered.add((ISolidObject) allNodes.get(0));
					break;
				}
				case 83:
				case 84:
				case 87:
				case 88:
				case 94:
				case 95:
				case 96:
				case 107:
					// Every second node counting back from the last goes first, then the rest: for
					// 5 nodes the order is 4, 2, 0, 3, 1.
					for (int k = nodeCount - 1; k >= 0; k -= 2) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					for (int k = nodeCount - 2; k > 0; k -= 2) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					break;
				case 89:
				case 90:
				case 91:
				case 92:
				case 93:
				case 97:
					for (int k = nodeCount - 1; k >= 0; k--) {
						ISolidObject node = (ISolidObject) allNodes.get(k);
						// Nodes of node type 8 are held back and appended after all other nodes,
						// still in reverse order.
						if (node.getJalsaLio_NodeType() != 8) {
							ordered.add(node);
						} else {
							deferred.add(node);
						}
					}
					if (deferred != null) {
						ordered.addAll(deferred);
					}
					break;
				case 108: {
					for (int k = nodeCount - 1; k > 0; k--) {
						// Positions where (k + 1) is a multiple of 3 are deferred and played after
						// the others, and node 0 always plays last: for 6 nodes the order is 4, 3,
						// 1, 5, 2, 0.
						if ((k + 1) % 3 == 0) {
							deferred.add((ISolidObject) allNodes.get(k));
						} else {
							ordered.add((ISolidObject) allNodes.get(k));
						}
					}
					ordered.addAll(deferred);
					ordered.add((ISolidObject) allNodes.get(0));
					break;
				}
				default:
					for (int k = nodeCount - 1; k >= 0; k--) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					break;
				}
				// ordered already holds the root when mode is 0, but this branch only runs for
				// other modes, where ordered started empty for the first batch.
				allNodes = ordered;
				nodeCount = allNodes != null ? allNodes.size() : 0;
			}
			for (int k = 0; k < nodeCount; k++) {
				ISolidObject node = (ISolidObject) allNodes.get(k);
				AnimationEffect copy = (AnimationEffect) effect.clone();
				AnimationEdit nodeEdit = new AnimationEdit(animationList, model, 1);
				// For type 204 each per-node edit records the main sequence state before its
				// insert.
				if (type == 204) {
					nodeEdit.recordBefore(scheme.getEffectArray(), scheme.getObjectIds());
				}
				if (effect.getBuildLevel() == 1) {
					copy.setBuildLevel(1);
					// In mode 1 the first node starts with start type 0 and every later node gets
					// start type 1.
					copy.setDirection(k == 0 ? 0 : 1);
				} else if (effect.getBuildLevel() == 2) {
					copy.setBuildLevel(2);
					int nodeType = node.getJalsaLio_NodeType();
					// dealSpecial runs before getJalsalioOneByOne for mode 2, with the same node
					// position, count and direction.
					dealSpecial(k, jalsaLioType, nodeCount, nodeType, reverse);
					copy.setDirection(getJalsalioOneByOne(copy, jalsaLioType, nodeType, k, reverse, nodeCount));
				}
				copy.setRepeatType(node.getObjectID());
				copy.setTriggerShapeId(batchId);
				// The copy targets one node, so paragraph data from the source effect is cleared.
				copy.setShapeTarget(0);
				copy.setParagraphIndex(-1);
				copy.setTextLinked(reverse);
				if (inTrigger) {
					// If the original trigger shape no longer exists, the effect is attached to a
					// trigger on the node's JalsaLio root instead.
					if (model.getLastObject().findChildById(triggerId) != null) {
						copy.setOrder2(node.getObjectID());
						edit.addEdit(animationList.addTriggerEffect(triggerId, copy));
					} else {
						JalsaLioShape root = JalsaLioUtil.jalsaLioOf(node);
						copy.setOrder2(node.getObjectID());
						edit.addEdit(animationList.addTriggerEffect(root.getObjectID(), copy));
					}
				} else {
					scheme.insert(node.getObjectID(), copy, k + insertIndex);
				}
			}
		}
		// mainEdit spans the whole rebuild: the before state is taken ahead of any removal and the
		// after state once all batches are inserted.
		mainEdit.recordAfter(scheme.getEffectArray(), scheme.getObjectIds());
		edit.addEdit(mainEdit);
		resetList(animationList.getScheme().getEffectCount());
		setSelectedState();
		if (model.getEditView() != null && model.getEditView().getSelectedObjects() != null) {
			updatePane();
		}
		// Type 116 is one of the types modelChanged answers by resetting the list instead of
		// rebuilding the slide list.
		SlideEvent changeEvent = new SlideEvent(model, 116);
		model.setActionSink(changeEvent);
	}

	/**
	 * 处理特殊逐字播映的动画效果的前效果为进入与后效果为退出的设置
	 * */
	public void dealSpecial(int direction, int effect, int size, int subType,
			boolean textOverObject) {
		switch (effect) {
		// Each case sets the carried flag from the sub-type or position, and once set it stays
		// true until getJalsalioOneByOne consumes it; cases 74 to 79 set it only at the last
		// position, size - 1.
		case 2:
			if (!isNextChange)
				isNextChange = subType == 6;
			break;
		case 34:
		case 93:
		case 97:
			if (!isNextChange)
				isNextChange = subType == 8;
			break;
		case 78:
			if (!isNextChange)
				isNextChange = subType == 7;
			break;
		case 57:
			if (!isNextChange)
				isNextChange = subType != 4;
			break;
		case 82:
			if (!isNextChange)
				if (textOverObject)
					isNextChange = direction == size - 2;
				else
					isNextChange = direction == size - 1;
			break;
		case 130:
			if (textOverObject) {
				if (!isNextChange)
					isNextChange = subType == 5;
			} else {
				if (!isNextChange)
					isNextChange = subType == 4;
			}
			break;
		case 74:
		case 75:
		case 76:
		case 77:
		case 79:
			if (direction == size - 1)
				isNextChange = true;
			break;
		case 127:
			if (!isNextChange)
				isNextChange = subType == 5;
			break;
		default:
			break;
		}

	}

	/**
	 * 获取前效果是进入，后效果是退出动画的逐字效果，归结为获取smartart图形动画的逐字效果
	 * */
	public int getJalsalioOneByOne(AnimationEffect item, int size, int motion,
			int direction, boolean textOverObject, int subType) {
		int tomotion = 0;
		// The switch key is the size argument, used as an effect code; the result is 1 to switch
		// the current piece to its second motion and 0 to keep the first.
		switch (size) {
		case 29:
		case 86:
		case 98:
		case 101:
		case 103:
			if (textOverObject)
				tomotion = direction == subType - 1 ? 1 : 0;
			else
				tomotion = direction == 1 ? 1 : 0;
			break;
		case 47:
		case 71:
		case 129:
		case 128:
		case 118:
		case 123:
		case 124:
		case 125:
		case 126:
		case 18:
		case 19:
		case 20:
		case 21:
		case 4:
		case 3:
		case 58:
		case 69:
			// Odd positions return 1 and even positions return 0, e.g. direction 3 gives 1.
			tomotion = direction % 2 == 0 ? 0 : 1;
			break;
		case 8:
			tomotion = (direction == 1 || direction == 10 || direction == 11 || motion == 4) ? 1
					: 0;
			break;
		case 9:
		case 10:
			if (textOverObject)
				tomotion = (direction != 0 && (direction + 1) % 3 == 0) ? 1 : 0;
			else
				tomotion = motion == 5 ? 1 : 0;
			break;
		case 12:
		case 13:
		case 14:
		case 25:
			tomotion = motion == 7 ? 1 : 0;
			break;
		case 131:
		case 122:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (motion != 7 && (direction + 1) % 4 != 0) ? 1 : 0;
			break;
		case 132:
		case 38:
			tomotion = direction % 3 == 0 ? 0 : 1;
			break;
		case 133:
			tomotion = direction % 6 == 0 ? 0 : 1;
			break;
		case 134:
		case 109:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = direction % 4 == 0 ? 0 : 1;
			break;
		case 33:
			tomotion = (direction - 1) % 3 == 0 ? 1 : 0;
			break;
		case 35:
			if (textOverObject)
				tomotion = (motion == 7 && direction != 0) ? 1 : 0;
			else {
				tomotion = ((direction + 1) % 3 == 0 || direction == 1 || direction == 7) ? 1
						: 0;
			}
			break;
		case 39:
			if (textOverObject)
				tomotion = motion == 7 ? 1 : 0;
			else
				tomotion = ((direction - 1) % 3 == 0) ? 1 : 0;
			break;
		case 40:
		case 42:
			tomotion = (direction != 0 && direction % 3 == 0) ? 1 : 0;
			break;
		case 41:
			tomotion = (motion != 7 && direction != 0) ? 1 : 0;
			break;
		case 53:
			tomotion = (direction != 0 && (motion == 8 || motion == 7)) ? 1 : 0;
			break;
		case 52:
			if (textOverObject)
				tomotion = motion == 8 ? 1 : 0;
			else
				tomotion = (direction == 1 || direction == 11
						|| direction % 6 == 0 ? 0 : 1);
			break;
		case 62:
			if (textOverObject)
				tomotion = ((motion == 7 || direction % 2 != 0) && (direction != 4)) ? 1
						: 0;
			else
				tomotion = (direction != 0 && (motion == 5 || motion == 7)) ? 1 : 0;
			break;
		case 54:
			tomotion = (direction != 0 && (direction == 21 || direction == 22 || motion == 6)) ? 1
					: 0;
			break;
		case 64:
			tomotion = (direction != 0 && motion == 7) ? 1 : 0;
			break;
		case 100:
			if (textOverObject)
				tomotion = ((direction % 4 != 0)) ? 1 : 0;
			else
				tomotion = (motion == 7 || motion == 5) ? 1 : 0;
			break;
		case 102:
			if (textOverObject)
				tomotion = (motion == 7 && direction != subType - 4) ? 1 : 0;
			else
				tomotion = (motion == 7 && direction != 0) ? 1 : 0;
			break;
		case 108:
			if (textOverObject)
				tomotion = ((motion == 5 || motion == 6) && direction != subType - 4) ? 1
						: 0;
			else
				tomotion = motion == 6 ? 1 : 0;
			break;
		case 63:
		case 16:
		case 59:
		case 60:
		case 61:
		case 65:
		case 66:
		case 48:
		case 67:
		case 22:
		case 56:
		case 37:
		case 55:
		case 17:
		case 104:
			if (textOverObject)
				tomotion = direction % 2 == 0 ? 0 : 1;
			else
				tomotion = (direction != 0 && direction % 2 == 0) ? 1 : 0;
			break;
		case 68:
			if (textOverObject)
				tomotion = (direction != 4 && motion == 7) ? 1 : 0;
			else
				tomotion = (direction != 0 && motion == 7) ? 1 : 0;
			break;
		case 31:
			if (textOverObject)
				tomotion = direction % 2 == 0 ? 0 : 1;
			else
				tomotion = (direction != 1 && (direction == 0 || direction % 2 != 0)) ? 0
						: 1;
			break;
		case 89:
			if (textOverObject)
				tomotion = (motion == 8 || motion == 4) ? 1 : 0;
			else
				tomotion = (direction != 0 && motion != 8) ? 1 : 0;
			break;
		case 90:
		case 91:
		case 92:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (direction != 0 && motion != 8) ? 1 : 0;
			break;
		case 99:
			if (textOverObject)
				tomotion = direction != 0 && ((direction - 1) % 3 != 0) ? 1
						: 0;
			else
				tomotion = motion == 6 ? 1 : 0;
			break;
		case 83:
		case 84:
		case 87:
		case 88:
		case 94:
		case 95:
		case 96:
		case 107:
			if (textOverObject)
				tomotion = motion == 8 ? 1 : 0;
			else
				tomotion = direction != 0 && direction % 2 == 0 ? 1 : 0;
			break;
		case 34:
			// Cases that read isNextChange clear it once it has produced a 1, so a flag set by
			// dealSpecial affects only one piece.
			if (motion == 4 && isNextChange) {
				tomotion = 1;
				isNextChange = false;
			} else
				tomotion = 0;
			break;
		case 93:
		case 97:
			tomotion = 0;
			if (textOverObject) {
				tomotion = (motion == 8) ? 1 : 0;
			} else {
				if (isNextChange && motion == 4) {
					tomotion = 1;
					isNextChange = false;
				}
			}

			break;
		case 78:
			tomotion = 0;
			if (direction != 0 && motion == 4) {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				}
			}
			break;
		case 2:
			if (motion == 4 && isNextChange || (!textOverObject)
					&& direction == subType - 1) {
				tomotion = 1;
				isNextChange = false;
			} else
				tomotion = 0;
			break;
		case 57:
			tomotion = 0;
			if (direction != 0 && motion == 4) {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				}
			}

			break;
		case 82:
			if (textOverObject) {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				} else {
					tomotion = direction != 0 && direction % 2 == 0
							&& direction != subType - 1 ? 1 : 0;
				}
			} else {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				} else
					tomotion = direction != 1 && direction % 2 != 0 ? 1 : 0;
			}
			break;
		case 130:
			if (textOverObject) {
				// Here the flag is cleared on the branch that returns 0, unlike the other cases.
				if (direction != 0 && (motion != 6 || !isNextChange))
					tomotion = 1;
				else {
					tomotion = 0;
					isNextChange = false;
				}

			} else {
				if (direction != 0 && (motion != 6 || !isNextChange))
					tomotion = 1;
				else {
					tomotion = 0;
					isNextChange = false;
				}
			}
			break;
		case 79:
		case 80:
		case 76:
		case 77:
		case 74:
		case 75:
			if (isNextChange) {
				tomotion = 1;
				isNextChange = false;
			} else
				tomotion = (direction != 0 && direction % 2 == 0) ? 1 : 0;
			break;
		case 127:
			if (textOverObject) {
				if (isNextChange && motion == 4) {
					tomotion = 1;
					isNextChange = false;
				} else
					tomotion = 0;
			} else
				tomotion = motion == 5 ? 1 : 0;
			break;
		case 120:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (direction != 0 && direction != subType - 1) ? 1 : 0;
			break;
		case 121:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (motion != 5) ? 1 : 0;
			break;
		case 119:
			if (textOverObject)
				tomotion = (motion != 5) ? 1 : 0;
			else
				tomotion = (motion != 4) ? 1 : 0;
			break;
		// Codes not listed always keep the first motion.
		default:
			tomotion = 0;
			break;
		}
		return tomotion;
	}

	@Override
	public void stateChanged(Object e) {

		if (!(e instanceof SelectionEvent))
			return;
		SelectionEvent selcEvent = (SelectionEvent) e;
		int[] selected;
		Vector selectedItems = new Vector();
		// Only selection events with position 1000 are handled; every other event is ignored.
		if (selcEvent.getPosition() == 1000) {

			ITaskPanel animPane = mainControl.getTaskPaneManager().getTaskPanel(516);
			if (animPane instanceof CustomAnimationPane) {
				list = ((CustomAnimationPane) animPane).getList();
				if (list == null) {
					return;
				}
				selected = list.getSelectedIndex();
				if (selected == null)
					return;
				int len = selected.length;
				// A single selection fires its edit directly; several are grouped so undo reverts
				// them together.
				CompoundEdit cedit = len == 1 ? null : new CompoundEdit();
				for (int i = 0; i < len; i++) {
					AnimationEffect item = getSelectedAnimation(selected[i]);
					selectedItems.add(item);
					ISolidObject path;
					// A null effect ends the whole update, and edits already collected in the
					// group are not fired.
					if (item == null) {
						return;
					}
					ISolidObject e2;
					// Indices above 0xffff mark entries outside the main scheme; their shape is
					// found through the effect's secondary order instead of the scheme's id table.
					if (selected[i] > 0xffff) {
						e2 = model.getCurrentPage().getObjectAt(
								item.getOrder2());
					} else {
						e2 = model.getCurrentPage().getObjectAt(
								this.item.getObjectId(selected[i]));
					}
					path = e2.getAnimationPath(item.getSourceId());
					// Shapes without an animation path for this effect are skipped and produce no
					// edit.
					if (path == null)
						continue;
					AnimationEdit aEdit = new AnimationEdit(item, model);
					aEdit.recordInt(1, -2, -1, -1);
					aEdit.addPath(path);
					if (cedit == null)
						model.fireUndoableEditUpdate(aEdit, "动画设置");
					else
						cedit.add(aEdit);
				}
				if (cedit != null && !cedit.isEmpty()) {
					model.fireUndoableEditUpdate(cedit, "动画设置");
				}
				if (this.mayAutoPlay()) {
					this.justShowOneAni(selectedItems);
				}
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {

		if (e.getSource() == attributeCombo) {
			this.setColorCombo();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {

		if (e.getSource() == attributeCombo) {
			this.setColorCombo();
		}
	}

	public boolean mayAutoPlay() {
		return autoCheck.isSelected();
	}

	public void setMayAutoPlay(boolean bl) {
		autoCheck.setSelected(bl);
	}

	public boolean isOnlyWordsAnimation(int e, int subType) {
		return AnimationUtils.isAnimationSupported(e, subType);
	}

	public boolean isOnlyWordsAnimation(int e, int subType,
			boolean oneByOneAnimation) {
		return AnimationUtils.isAnimationSupportedFor(e, subType,
				oneByOneAnimation);
	}

	private void refreshAnimationScheme(AnimationScheme item, int idx) {
		// Only for main-scheme entries on a page with an animation scheme (effect group above 1),
		// and only when the shape is a placeholder of the listed kinds: the scheme is dropped.
		if (idx <= 0xffff && model.getCurrentPage().getEffectGroup() > 1) {
			ISolidObject shape = model.getCurrentPage().getObjectAt(
					item.getObjectId(idx));
			int ph = shape.getPlaceHolderType();
			if (SlideUtils.isTextType(ph)
					|| SlideUtils.isObjectPlaceholder(ph)) {
				model.getCurrentPage().selectEffect(1, -1);
			} else if (ph == 1
					|| ph == 2
					|| ph == 3
					|| ph == 10) {
				model.getCurrentPage().selectEffect(1, -1);
			}
		}
	}

	public void stopTextEdit() {
		ShapeView shView = model.getMediator().getView();
		if (shView != null) {
			shView.stopEdit();
		}
	}

	public void itemSelectedAction(int[] items) {
		list.setSelectedIndex(items, list.getSelectMode());
	}

	private void refreshList() {
		if (model != null) {
			SheetModel sheet = model.getCurrentPage();
			if (sheet != null) {
				animationList = sheet.getAnimationList();
				item = animationList.getScheme();
			}
		}
	}

	/**
	 * @param regin0
	 *            : the first index for the true modeSheet scheme,
	 *            the-same-layer animation is now regarded as layer 0;
	 * @param factIndexs
	 *            : the index for the factual animation scheme.
	 * */

	private int[] getInListIndex(int[] regin0, int[] factIndexs) {
		refreshList();
		groupIndexs = getInfoIndexs(animationList, true);
		int length = regin0.length;
		int[] indexs = new int[length];
		Integer value;
		for (int i = 0; i < length; i++) {
			// Keys with no entry leave that slot at 0, so an unknown pair maps to the first list
			// position.
			value = (Integer) groupIndexs.get(regin0[i] + " " + factIndexs[i]);
			if (value != null)
				indexs[i] = value.intValue();
		}

		return indexs;
	}

	/**
	 * Builds a map from "sequence index" keys to flat list positions: the main scheme's items come
	 * first, then each matrix row's items in order, skipping each row's leading entry.
	 */
	private Hashtable getInfoIndexs(AnimationItemList list, boolean hasChanged) {
		if (list != null) {
			// The map is rebuilt whenever hasChanged is true or none exists yet; otherwise the
			// cached map is returned.
			if (hasChanged || groupIndexs == null) {
				groupIndexs = new Hashtable();
				AnimationScheme item = list.getScheme();
				int allIndex = 0;
				if (item != null) {
					int len = item.getSize();
					for (int i = 0; i < len; i++) {
						groupIndexs.put("0 " + i, allIndex);
						allIndex++;
					}
				}
				int[][] matrix = list.getTriggerGroups();
				if (matrix == null)
					return groupIndexs;
				int len2 = matrix.length;
				for (int j = 0; j < len2; j++) {
					int len3 = matrix[j].length;
					// len3 - 1 items per row because the row's first element is not a list entry.
					for (int k = 0; k < len3 - 1; k++) {
						// first==j+1,second==k;
						groupIndexs.put((j + 1) + " " + k, allIndex);
						allIndex++;
					}
				}
			}
		}
		return groupIndexs;
	}

	private int adjustAnimationSeq(int[][] factItems, int targetSeq,
			int targetIndex) {
		int outIndex = -1;
		SheetModel sheet = model.getCurrentPage();
		// Nothing is moved unless the array has a header row plus at least one run and a sheet
		// exists; -1 tells the caller no move took place.
		if (factItems == null || factItems.length <= 1
				|| (sheet == null)) {
			return outIndex;
		}
		int trueIdx = targetIndex;
		CompoundEdit cedit = new CompoundEdit();
		animationList = sheet.getAnimationList();
		item = animationList.getScheme();
		int mtSize = item.getSize();
		int[][] matrix = animationList.getTriggerGroups();
		int len = factItems.length;
		AnimationEdit animaEdit = new AnimationEdit(animationList, model, -1);
		animaEdit.setInitialTimings(animationList.getScheme().getStarts(),
				animationList.getScheme().getEnds());
		AnimationEdit animaEdit2 = null;
		if (matrix != null) {
			animaEdit2 = new AnimationEdit(sheet, animationList, 7);
			animaEdit2.setInitialMatrix((int[][]) matrix.clone());
		}

		int minIndex = trueIdx;
		// A negative target index aborts before any model change, though the edits built above are
		// then dropped.
		if (minIndex < 0) {
			return outIndex;
		}
		int maxSeq = targetSeq;
		int orderIndex = minIndex;
		ArrayList vec = new ArrayList();
		Hashtable extraSeq = new Hashtable();
		// Row 0 of factItems holds the sequence of each moved run and rows 1..len-1 hold [first,
		// last] index pairs; sequence 0 means the main scheme, sequence n means order-matrix row
		// n-1.
		for (int i = 0; i < len - 1; i++) {
			int[] factItem = factItems[i + 1];
			// Run length counts both ends, e.g. [3, 5] gives 3 items.
			int itemL = factItem[1] - factItem[0] + 1;
			if (factItems[0][i] == 0) {
				int[] oldStarts = item.getStarts();
				int[] oldEnds = item.getEnds();
				for (int k = factItem[0]; k <= factItem[1]; k++) {
					AnimationEffect animEffect = item.getEffect(k);
					if (animEffect != null) {
						vec.add(animEffect);
						// The old end value is parked in the effect's extra slot so it can be
						// written back when the effect is reinserted at the target.
						animEffect.setExtra(oldEnds[k]);
					}
				}
				// When the run covers the whole main scheme, its timing arrays are cleared and the
				// target sequence is raised to at least 1.
				if (itemL == mtSize) {
					if (maxSeq == 0)
						maxSeq = 1;
					item.setStarts(null);
					item.setEnds(null);
				} else {
					int[] newStarts = new int[mtSize - itemL];
					int[] newEnds = new int[mtSize - itemL];
					// Copies the part before the run and then the part after it, shrinking the
					// arrays by the run length; e.g. mtSize 6 and run [2, 3] keep indices 0, 1, 4
					// and 5.
					System.arraycopy(oldStarts, 0, newStarts, 0, factItem[0]);
					System.arraycopy(oldEnds, 0, newEnds, 0, factItem[0]);
					System.arraycopy(oldStarts, factItem[1] + 1, newStarts,
							factItem[0], mtSize - factItem[1] - 1);
					System.arraycopy(oldEnds, factItem[1] + 1, newEnds,
							factItem[0], mtSize - factItem[1] - 1);
					item.setStarts(newStarts);
					item.setEnds(newEnds);
				}

			} else {
				for (int j = factItem[0]; j <= factItem[1]; j++) {
					vec.add(animationList.getEffect(factItems[0][i] - 1, j));
				}
				// A matrix row keeps one leading entry ahead of its items, so a run of length - 1
				// items empties the row; that row is marked for removal and any target sequence
				// past it moves down by one.
				if (itemL == matrix[factItems[0][i] - 1].length - 1) {
					extraSeq.put(factItems[0][i] - 1, factItems[0][i] - 1);
					if (maxSeq > factItems[0][i] - 1)
						maxSeq--;
				} else {
					int[] oldInts = matrix[factItems[0][i] - 1];
					int[] newInts = new int[oldInts.length - itemL];
					// The leading entry is kept, so the copy covers factItem[0] + 1 slots and the
					// tail resumes at factItem[1] + 2.
					System.arraycopy(oldInts, 0, newInts, 0,
							factItem[0] + 1);
					System.arraycopy(oldInts, factItem[1] + 2, newInts,
							factItem[0] + 1, oldInts.length - factItem[1] - 2);
					matrix[factItems[0][i] - 1] = newInts;
				}
			}
		}
		int nSize = vec.size();
		// Target sequence 0 inserts the moved effects into the main scheme's timing arrays at
		// orderIndex; any other target inserts them into matrix row targetSeq - 1 after the chosen
		// slot.
		if (targetSeq == 0) {
			int all = item.getSize();
			int[] oldStarts = item.getStarts();
			int[] oldEnds = item.getEnds();
			int[] newStarts = new int[all + nSize];
			int[] newEnds = new int[all + nSize];
			// With no previous timings only the inserted slots get filled; the rest stay zero.
			if (oldStarts != null && all > 0) {
				System.arraycopy(oldStarts, 0, newStarts, 0, orderIndex);
				System.arraycopy(oldEnds, 0, newEnds, 0, orderIndex);
				System.arraycopy(oldStarts, orderIndex, newStarts, orderIndex
						+ nSize, all - orderIndex);
				System.arraycopy(oldEnds, orderIndex, newEnds, orderIndex
						+ nSize, all - orderIndex);
			}

			for (int idx = orderIndex; idx < orderIndex + nSize; idx++) {
				AnimationEffect animEffect = (AnimationEffect) vec
						.get(idx - orderIndex);
				newStarts[idx] = animEffect.getOrder();
				newEnds[idx] = animEffect.getExtra();
				// An effect that carried a secondary order gets an undoable edit recording that
				// order before the order is cleared, so undo can restore it.
				if (animEffect.getOrder2() != -1) {
					AnimationEdit animaEdit3 = new AnimationEdit(animEffect,
							model);
					animaEdit3.recordInt(16, -1, animEffect.getOrder2(), -1);
					animEffect.clearOrder();
					cedit.add(animaEdit3);
				}

			}
			item.setStarts(newStarts);
			item.setEnds(newEnds);
			int eLen = extraSeq.size();
			if (eLen > 0) {
				// Emptied matrix rows are dropped only after insertion, so the row indices held in
				// extraSeq still match the matrix at this point.
				int[][] resInts = new int[matrix.length - eLen][];
				int resLen = 0;
				int matrixLen = matrix.length;
				for (int k = 0; k < matrixLen; k++) {
					if (extraSeq.get(k) == null)
						resInts[resLen++] = matrix[k];
				}
				sheet.setOrderMatrix(resInts);
			}
		} else {
			int[] oldInts = matrix[targetSeq - 1];
			int[] newInts = new int[oldInts.length + nSize];
			// The leading entry of the target row shifts the insert point by one, so new items
			// start at orderIndex + 1.
			System.arraycopy(oldInts, 0, newInts, 0, orderIndex + 1);
			System.arraycopy(oldInts, orderIndex + 1, newInts, orderIndex + 1
					+ nSize, oldInts.length - orderIndex - 1);

			for (int idx = orderIndex + 1, idx2 = 0; idx < orderIndex + nSize
					+ 1; idx++) {
				AnimationEffect animEffect = (AnimationEffect) vec.get(idx2++);
				newInts[idx] = animEffect.getExtra();
				animEffect.setAttributes(animEffect.getOrder());
			}
			matrix[targetSeq - 1] = newInts;
			int eLen = extraSeq.size();
			if (eLen > 0) {
				int[][] resInts = new int[matrix.length - eLen][];
				int resLen = 0;
				int matrixLen = matrix.length;
				for (int k = 0; k < matrixLen; k++) {
					if (extraSeq.get(k) == null)
						resInts[resLen++] = matrix[k];
				}
				matrix = resInts;
			}
			sheet.setOrderMatrix(matrix);
		}
		// Final timings are read after every change so the edit's undo and redo span the whole
		// move.
		animaEdit.setFinalTimings(animationList.getScheme().getStarts(),
				animationList.getScheme().getEnds());
		cedit.add(animaEdit);
		model.getViewport().getHandler().update(786, getPreviewState(model));
		if (animaEdit2 != null) {
			// If the sheet reports no order matrix, the final matrix in the edit is stored as null
			// instead of a copy.
			if (sheet.getOrderMatrixValue() == null)
				animaEdit2.setFinalMatrix(null);
			else
				animaEdit2.setFinalMatrix((int[][]) matrix.clone());
			cedit.add(animaEdit2);
		}
		// The compound edit is ended before it is fired, so it is undone as one step.
		cedit.end();
		model.fireUndoableEditUpdate(cedit, "动画设置");

		// sequence in the upper half, index within it in the lower half
		return maxSeq * 65536 + minIndex;
	}

	/**
	 ** Set to a <code>Play</code> button.
	 */
	public void setPlayButton()
	{
		// Restores the label and the first media icon.
		if (play != null)
		{
			play.setText("播放");
			play.setIcon(ImageLoader.getIcon(mediaIconConst[0]));
		}
	}

	//jalsalio 类型
	public int getJalsalioType() {
		return jalsalioType;
	}

	public void setJalsalioType(int jalsalioType) {
		
		this.jalsalioType = jalsalioType;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == list) {
			final int code = e.getKeyCode();
			final int modifier = e.getModifiers();
			// Ctrl+Up and Ctrl+Down only change the group id, to 1 for Up and 0 for Down, of
			// selected effects of type 3 that are forward. The keystroke is consumed without
			// moving the selection.
			if ((modifier == InputEvent.CTRL_MASK) && ((code == KeyEvent.VK_UP) || (code == KeyEvent.VK_DOWN))) {
				int[] selectedIndex = list.getSelectedIndex();
				if (selectedIndex != null) {
					for (int i : selectedIndex) {
							AnimationEffect animationEffect = getSelectedAnimation(i);
							if (animationEffect != null) {
								if (animationEffect.getEffectType() == 3 && animationEffect.isForward()) {
									if (code == KeyEvent.VK_UP) {
										animationEffect.setGroupId(1);
									} else {
										animationEffect.setGroupId(0);
									}
								}
							}
					}
				}
				return;
			}
			// Navigation keys and Ctrl+A reselect the shapes of any type 3 effects in the list
			// selection. Only a single-entry selection passes true as the second argument to
			// select.
			if (code == KeyEvent.VK_HOME || code == KeyEvent.VK_END ||
					code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || 
					code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_PAGE_DOWN ||
					(code == KeyEvent.VK_A && modifier == InputEvent.CTRL_MASK)) {
				
				int[] selectedIndex = list.getSelectedIndex();
				if (selectedIndex != null) {
					final int length = selectedIndex.length;
					for (int i = 0; i < length; i++) {
						AnimationEffect animationEffect = getSelectedAnimation(selectedIndex[i]);
						if (animationEffect != null) {
							if (animationEffect.getEffectType() == 3) {
								ISolidObject solidObject = getPathSolidObject(selectedIndex[i]);
								if (solidObject != null) {
									// 判断是否全选定任务窗格列表的
									mediator.select(solidObject, (length < 2), false);
								}
							}
						}
					}
				}
				return;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	/**
	 * Return true if still in the reviewing state.
	 */
	public boolean isPreviewing()
	{
		return reviewing;
	}

	/**
	 * Check if preview will be enabled in this state.
	 * 检查在此状态下预演是否可用
	 *
	 */
	public static boolean getPreviewState(DocumentModel doc)
	{
		// In mode 3, preview is enabled only when the current selection's id is -10; no selection
		// counts as id 0 and disables it.
		if(doc.getViewMode() == 3 
				&& (doc.getSelection().getCurrent() != null ? 
						doc.getSelection().getCurrent().getId() : 0) != -10) {
			return false;
		}
		SheetModel slide = doc.getCurrentPage();
		if (slide != null) {
			// A master or notes sheet can preview if it or its animation grid has any entries.
			if (slide.isMaster() || slide.isNotes()) {
				GridKey layoutSlide = ((SlideLayout) slide)
						.getMaster();
				if (slide.getAnimationList().getScheme().getCount() > 0
						|| (layoutSlide != null && layoutSlide
								.getAnimationList().getScheme().getCount() > 0)) {
					return true;
				}
				return false;
			} else if (slide.isLayoutSlide()) {
				// 判断幻灯片母版中是否有动画
				if (slide.getAnimationList().getScheme().getCount() > 0) {
					return true;
				}
				// For a layout slide with no animations of its own, preview depends on whether any
				// layout or grid animation is compatible with this slide.
				SlideLayout lay = ((PresentationSlide) slide).getLayout();
				GridKey grid = lay != null ? lay.getMaster() : null;
				final AnimationScheme sc =  lay.getAnimationList().getScheme();;
				final int count = sc.getCount();
				for (int i = 0; i < count; i++) {
					final AnimationEffect e = sc.getEffect(i);
					if (AnimationUtils.isAnimationCompatible(e, lay, slide,
							true)) {
						return true;
					}
				}
				final AnimationScheme sc2 =  grid.getAnimationList().getScheme();
				final int count2 = sc2.getCount();
				for (int i = 0; i < count2; i++) {
					final AnimationEffect e = sc2.getEffect(i);
					if (AnimationUtils.isAnimationCompatible(e, grid, slide,
							true)) {
						return true;
					}
				}
				return false;
			} else {
				if (slide.getAnimationList().getScheme().getCount() > 0) {
					return true;
				}
				return false;
			}
		}
		
		return false;
	
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		isMouseDragged = true;
		// Updates the list's drag state and mouse position, then repaints it so the drag feedback
		// follows the mouse.
		Double x = e.getPoint().getX();
		Double y = e.getPoint().getY();
		list.setDragged(this.isMouseDragged);
		list.setCurMousePoint(x, y);
		list.repaint();
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		startPressOnArrow = list.onPopupMenuArrow(list.getmouseIndex(),e,false);

		selectIndex = list.getmouseIndex();
		oldGroup = 0;
		// List indexes above 65535 carry a group number in their upper part, so 65536 * 2 + 5
		// gives group 2; indexes below 65536 are group 0.
		if(selectIndex > 65535) {
			oldGroup = selectIndex / 65536;
		}
		if(list.getmouseIndex() < 0) {
			startPressOnArrow = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// A release without a drag does nothing, so plain clicks reorder nothing.
		if(isMouseDragged ){
			
			isMouseDragged = false;
			list.setDragged(this.isMouseDragged);
			list.repaint();
		} else {
			return;
		}
		
		// A press on the popup arrow, or one outside any row, sets startPressOnArrow, and the drag
		// that follows is ignored here.
		if(startPressOnArrow) return;
		if (!EBeanUtilities.isLeftButton(e))
            return;
		Double y = e.getPoint().getY();
		Point p = list.getCellPoint();
		int cellHeigh = list.getCellHeigh();
		int mouseIndex = list.getmouseIndex();
		int tempMouseIndex = -1;
		int mouseGroup = 0;
		int[] selectArr = list.getSelectedIndex();
		if(mouseIndex >= 0) {
			
		} else {

			return;
		}
		if(mouseIndex == selectIndex) {
			
			return;
		}
		
		if(selectArr ==  null) {
			
			return ;
		} else {
			for(int i = 0;i < selectArr.length;i++){
				if(selectArr[i] == mouseIndex){

					return;
				}
			}
		}
		
		// An index one below a multiple of 65536 is never a drop target here; such a release
		// leaves the order unchanged.
		if((mouseIndex+1) % 65536 == 0) {
			
			return;
		}
		
		if(mouseIndex > 65535) {
			mouseGroup = mouseIndex / 65536;
			// Converts a grouped list index to a position for adjustAnimationSeq by taking the
			// remainder by 65535 and subtracting one less than the group, so group 1 keeps the
			// remainder as it is.
			tempMouseIndex = mouseIndex % 65535 - (mouseGroup - 1);
		}
		
		
		// Only a run of consecutive indexes is moved as a block; any gap drops the selection to
		// its first entry, so [3,4,7] is moved as [3].
		if(selectArr != null && selectArr.length > 1){
			for(int i = 0;i < selectArr.length - 1;i++){
				if(selectArr[i] + 1 != selectArr[i + 1]){
					int [] arr = new int[1];
					arr[0] = selectArr[0];
					selectArr = arr;
					arr = null;
					break;
					
				} 
			}
		}
		
		int selLength = selectArr != null ? selectArr.length : 0;
		if(selectArr !=  null){
			// 放置位置
			int targetIndex;
			// Dropping at or above the first selected row moves the selection up; the upper half
			// of the target cell puts it before that row, the lower half after it.
			if(mouseIndex <= selectArr[0]){// 向上移动
				
				if(selectArr[0] / 65536 > mouseGroup) {
					tempMouseIndex--;
				}
				if(y - p.getY() < cellHeigh/2 && mouseIndex >= 0) {
					
					targetIndex = mouseIndex > 65535 ? tempMouseIndex : mouseIndex;
				} else {
					
					targetIndex = mouseIndex > 65535 ? (++tempMouseIndex) : (++mouseIndex);
				}
				
			} else { //向下移动
				
				// When moving down within the same group, the selected rows leave their old
				// places, so the target is shifted back by the selection length.
				if(y - p.getY() < cellHeigh/2 && mouseIndex > 0) {
					
					if(mouseGroup == oldGroup ){
						targetIndex = mouseIndex > 65535 ? tempMouseIndex - selLength : mouseIndex -selLength;
					} else {
						targetIndex = mouseIndex > 65535 ? (--tempMouseIndex) : (--mouseIndex);
					}
				} else {
					
					if(mouseGroup == oldGroup ){
						targetIndex = mouseIndex > 65535 ? tempMouseIndex - selLength  + 1 : mouseIndex -selLength  + 1;
					} else {
						targetIndex = mouseIndex > 65535 ? tempMouseIndex : mouseIndex;
					}
					
				}
					
			}
			
			int TMP_LAYOUT_GROUP_IDX_EXCLUDE_GRD_OBJ = -1;
			ArrayList<int[]> groupIdx = new ArrayList<int[]>();
			ArrayList<Integer> groupVal = new ArrayList<Integer>();
			
			int[] selectedIdx = null;
			int tmpArrLength = selLength ;
			
			int currentGroup;
			// Splits the selection into runs that share a group. Each run keeps its group in
			// groupVal and its first and last low 16 bits in a two-element array in groupIdx.
			for (int i = 0; i < selLength; i++)
			{
				currentGroup = selectArr[i] / 65536;
				
				if (currentGroup != TMP_LAYOUT_GROUP_IDX_EXCLUDE_GRD_OBJ)
				{
					if (groupIdx.size() < tmpArrLength)
					{
						selectedIdx = new int[2];
						groupIdx.add(selectedIdx);
						tmpArrLength++;
					}
						
					groupVal.add(currentGroup);
					TMP_LAYOUT_GROUP_IDX_EXCLUDE_GRD_OBJ = currentGroup;
					selectedIdx[0] = (short)(selectArr[i]);
					selectedIdx[1] = selectedIdx[0];
					
				}
				else {
					selectedIdx[1] = (short)(selectArr[i]);
				}
			}
			
			int arrSize = groupVal.size();
			if(arrSize > 0){
				int[] outArr = new int[arrSize];
				// Row 0 holds the group numbers and row i + 1 holds the range for group i;
				// adjustAnimationSeq receives the array in this layout.
				int[][] oldSelectArr = new int[arrSize + 1][];
				for (int i = 0; i < arrSize; i++)
				{
					outArr[i] = groupVal.get(i).intValue();
					oldSelectArr[i + 1] = groupIdx.get(i);
				}
				oldSelectArr[0] = outArr;//将两个排列组合在一起
				outArr = null;

				if(mouseGroup > 0 && oldSelectArr[0][0] == mouseGroup) {
					
					targetIndex -= 1;
				}
				int tempIdx = adjustAnimationSeq(oldSelectArr, mouseGroup, targetIndex);

				// When adjustAnimationSeq returns -1, the index under the mouse is used as the new
				// start.
				if(tempIdx == -1) tempIdx = mouseIndex;
				
				item = animationList.getScheme();
				int listSize = item.getCount();

				resetList(listSize);
				int[] tmpArr = new int[selLength];

				// The moved rows are reselected as a consecutive run that starts at the new
				// position, with the same count as before.
				for(int i = 0;i < selLength;i++ ){
					tmpArr[i] = tempIdx + i;
				}
				
				list.setSelectedIndex(tmpArr,this.list.getSelectMode());
				list.repaint();

				final Vector<ISolidObject> vs = new Vector<>();
				int animationType = 0;
				for (int i = 0; i < tmpArr.length; i++) {
					AnimationEffect animationEffect = null;
					// Grouped indexes are resolved through their group, stored one higher in the
					// index than the group passed to getEffect, and through the item in the low 16
					// bits.
					if(tmpArr[i] > 65536) {
						
						int group = tmpArr[i] / 65536 - 1;
						short item1 = (short) tmpArr[i];
						
						animationEffect = animationList.getEffect(group, item1);
					} else {

						animationEffect = getSelectedAnimation(tmpArr[i]);
					}

					int effectType = animationEffect.getEffectType();
					int effectId = animationEffect.getEffectId();
					if (i == 0) {
						// animationType keeps a shared key only while every selected effect has
						// the same key; once any effect differs it becomes -2 and stays -2.
						animationType = AnimationUtil.getKey(effectType, effectId, 1);
					} else {
						if(animationType != -2) {
							animationType = AnimationUtil.getKey(effectType, effectId, 1) == animationType ? animationType : -2;
						}
					}
					int fid = animationEffect.getRepeatType();
					if (model.getCurrentPage() != null && model.getCurrentPage().findChildById(fid) != null) {
						vs.add(model.getCurrentPage().findChildById(fid));
					}
				}

				int size = vs.size();
				ISolidObject[] os = new ISolidObject[size];
				for (int i = 0; i < size; i++) {
					os[i] = vs.get(i);
				}
				mediator.select(os, false);
				int tempType = animationType;
				setSlideCustomIdx(tempType);
			}

		}

		
	}

	public AnimationPickerDialog getSonDialog() {
		return SonDialog;
	}

	public void setSonDialog(AnimationPickerDialog sonDialog) {
		SonDialog = sonDialog;
	}

	public void setDialogShow(boolean isShow) {
		this.isDilogShow = isShow;
		
	}

	public ETPAnimationList getList() {
		return list;
	}

	public void setList(ETPAnimationList list) {
		this.list = list;
	}

	public AnimationScheme getItem() {
		return item;
	}

	public void setItem(AnimationScheme item) {
		this.item = item;
	}
}
