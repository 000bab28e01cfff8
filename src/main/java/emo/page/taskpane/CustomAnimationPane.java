package emo.page.taskpane;

import application.beans.EButton;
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
import core.resources.text.pane.ActionCommands;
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

/**
 * Task-pane panel for a sheet's custom animations. It registers itself as listener on the document
 * model, the list, and its own buttons and combos, so one instance handles all of their events.
 */
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, AnimationPaneListener, AnimationModelListener, ShapeChangeListener, MouseMotionListener, MouseListener {

	private ETPAnimationList list;
	private JScrollPane pane;
	private AnimationComponent animationComp;
	private ImageIcon mouseIcon, timeIcon;
	private EButton addMenu, delButton;
	private EMenu enterMenu, stressMenu, exitMenu, pathMenu;
	private ELabel title, start;
	private ETPComboBox startCombo;
	private AnimationComboRenderer comboRenderer;
	private ELabel attribute;
	private ETPComboBox attributeCombo;
	private ELabel speed;
	private ETPComboBox speedCombo;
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

    private DocumentModel model;
    private AnimationItemList animationList;
    private static int[] enterIconConst, stressIconConst, exitIconConst, pathIconConst, mediaIconConst;
    private ISolidObject[] solidObject;
    private Vector listVector;
    private AnimationScheme item;
    private int number;
    public static ImageIcon[][] menuIcon;
    public static char[][] mnemonic;
    public static int[][] enterState;
    public static int[][] stressState;
    public static int[][] exitState;
    private static int[][] stressAttrIndex;

    public String[] stressAttrTitle;
	private EMenuItem[] menuItem;
	private boolean[] select;
	private EMenuItem[] stressMenuItem;
	private boolean[] stressSelect;

    private int animationType = -1;
    private int effectIndex = -1;
    public int isSelected;
    private boolean isAttributeEnable;
    private boolean isSpeedEnable;
    private int speedCount;

    public SlideEditorPanel view;
    private int[] selectState;

    private EMenuItem pathU, pathL, pathE, pathR;
    private boolean isLock, isEdit;
    private int[][] springList;
    public String[] fontNames;
    private ColorPanel colorPanel;
    private EMenuItem moreMenu;

    private ColorCellRenderer colorCombo;
    private Color[] colors;
    private int colorIndex = -1;
    private boolean isColorShow;
    private Color color;
    private boolean fontStyle[] = new boolean[3];
    private EMenuItem fontMenu[] = new EMenuItem[3];

    public int value;
    private EditMediator mediator;
    public boolean isObjectEdit;
    private boolean notEditPath;
    public int speedDisable, speedState;
    private ArrayList triggerTipList, tipList;
    private AppContext2 mainControl;
    private int jalsalioType;
    private boolean isNextChange;
    private float emphCustomScaleSize;
    private OptionDialog optionDlg;
    public static boolean addPath = false;
    private static boolean isUpdateAni = false;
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
    private Vector aniPath;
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
		startCombo = new ETPComboBox(ActionCommands.START_ITEMS);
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
		speedCombo = new ETPComboBox(ActionCommands.SPEED_ITEMS);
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
			model = view.getModel();
			model.addAnimationPaneListener(this);
			model.addStateChangeListener(this);
			model.addShapeListener(this);

			mediator = model.getMediator();

			solidObject = mediator.getSelectedObjects();
			// This local count shadows the field count and stays 0 when there is no current sheet,
			// which leads to an empty group below.
			int count = 0;
			SheetModel sheet = model.getCurrentSheet();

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
	    SheetModel sheet = model.getCurrentSheet();
	    if(sheet == null){
	        return;
	    }
	    // Reset first, so that an early return for ignored master animations leaves no stale
	    // master data or counts from a previous sheet.
	    cleanAnimationInfo();
	    this.isIgnoreMasterAnimation = sheet.isIgnoreMasterAnimation();
	    if(sheet.getSheetType() == 0){
	        animationList = sheet.getAnimationList();
	        item = animationList.getScheme();
	        this.count = item.getCount();
	    } else if(sheet.getSheetType() == 1 || sheet.getSheetType() == 6){
	        animationList = sheet.getAnimationList();
	        item = animationList.getScheme();
	        this.count = item.getCount();
	        // When the sheet ignores master animations, smInfo stays null and smCount stays 0.
	        if(this.isIgnoreMasterAnimation){
	            return;
	        }
	        this.sm = ((SlideLayout) sheet).getSlideMaster();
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
                if(this.sm.getObject(anim.getFlagBits16384()).isMasterHolder() && (preAnim == null || anim.getFlag16578() != preAnim.getFlag16578())){
                    // The effect must also pass the compatibility check against the current sheet
                    // before it is listed.
                    if(AnimationUtils.isAnimationCompatible(anim, this.sm, sheet, false)){
                        this.smInfo.add(anim);
                    }
                }
            }
	        this.smCount = this.smInfo.size();
	    } else if(sheet.getSheetType() == 4){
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
                if(this.mm.getObject(anim.getFlagBits16384()).isMasterHolder() && (preAnim == null || anim.getFlag16578() != preAnim.getFlag16578())){
                    if(AnimationUtils.isAnimationCompatible(anim, this.mm, sheet, false)){
                        this.mmInfo.add(anim);
                    }
                }
	        }
	        this.mmCount = this.mmInfo.size();
            // When the master ignores its slide master, sm, smInfo and smCount keep the values
            // from cleanAnimationInfo.
            if(!this.isIgnoreSlideMasterAnimation){
                this.sm = this.mm.getSlideMaster();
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
                    if(this.sm.getObject(anim.getFlagBits16384()).isMasterHolder() && (preAnim == null || anim.getFlag16578() != preAnim.getFlag16578())){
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

}
