/*
 * Builds the effect options dialog of the custom animation pane and writes the user's choices back
 * into the slide's animation scheme. One of three constructors gathers the effect or effects being
 * edited and settles dialogType, isPlainEffect, hasEffect and compactLayout. buildUi then sizes
 * the dialog with computeLayout and fills the settings, sound and text sections, the tabs that
 * dialogType selects, and the anchor-type chooser. While the dialog is open it listens to its own
 * controls and keeps dependent controls enabled or disabled. Pressing OK runs applySettings, which
 * calls the per-effect apply methods in a fixed order and gathers every change into one
 * CompoundEdit that becomes a single undo step.
 */
package emo.page.taskpane;
import app.animation.effect.names.ActionCommands;
import app.media.MediaObject;
import sheet.edit.CompoundEdit;
import app.shape.draw.TextFormatUtils;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioUtil;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slideshow.toolbar.MediaTextUtil;
import app.transition.AnimationUtils;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import ui.LayoutMetrics;
import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import app.props.ColorScheme;
import javax.swing.DefaultComboBoxModel;
import static ui.LayoutMetrics.FIELD_HEIGHT;
import static ui.LayoutMetrics.INDENT;
import static ui.LayoutMetrics.ROW_GAP;
import static ui.LayoutMetrics.ROW_HEIGHT;
import static ui.LayoutMetrics.SECTION_GAP;
import static ui.LayoutMetrics.COMBO_WIDTH;
import static ui.LayoutMetrics.spinnerWidth;
import static ui.sizes.ShortFieldWidths.SHORT_SPINNER_WIDTH;
import app.media.CdMediaObject;
import app.animation.effect.EffectOptionsMenu;
import app.shape.draw.ShapeUtil;
import app.imagecache.SlideUtils;
import game.commonkit.NumberMath;
import app.view.layout.event.SlideEvent;
import app.slide.model.SlideEditor;
import app.slide.pane.TaskPaneUtil;
import app.slide.view.SlideView;
import app.slide.view.ViewUpdater;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import ui.size.ComboWidths;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import game.commonkit.AttrStyleApplier;
import java.awt.Color;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import app.slide.view.EditMediator;
import app.sheet.edit5.TextLayouts;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import javax.swing.event.ChangeEvent;

/**
 * 动画效果选项对话框
 *
 * Effect options dialog with a body-text animation tab and timing controls. The dialog handles its
 * own events, so the controls built here receive this instance as their action, change, key or
 * focus listener.
 */
// 动画设置对话框
/**
 * Dialog that applies JalsaLio sequence and reverse-order choices to a group of animation effects.
 * Every change is recorded as an edit in undoManager.
 *
 * 设置自定义动画的对话框。
 */
public final class OptionDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener, KeyListener, FocusListener {
    
    
	// 对话框界面类型
	// 0、1 - 一般效果界面
	// 2 - 声音界面
	// 3 - 影片界面
	// 4 - CD 界面
	private int dialogType;
	
	// 记录上次打开此对话框的位置
	private static int lastPosition;
	
	// 对话框面板包含的组件
	private emo.ebeans.ETabbedPane tabbedPane;
	/**
	 * First tab of the dialog. headerPanel, contentPanel and buttonPanel are placed inside it at
	 * offsets that depend on the layout, and buildTabs or buildCompactTabs adds it to tabbedPane.
	 */
	private EPanel generalPanel;
	/**
	 * Second tab. initTimingControls places the start, delay, speed and repeat rows in it, and
	 * both tab builders add it right after generalPanel, so its tab index is 1.
	 */
	private EPanel timingPanel;
	/**
	 * Holds the settings rows built by buildControls: path controls, the effect-specific combo or
	 * the stop-playing radios. It is placed in generalPanel only when compactLayout or hasEffect
	 * is set, so in other layouts its controls never appear.
	 */
	private EPanel headerPanel;
	/**
	 * Holds the rows built by buildEffectsTab: the sound combo, the after-play combo and the
	 * animate-text combo with its percent spinner. Its offset inside generalPanel depends on
	 * whether headerPanel sits above it, and initTriggerState also places triggerPanel inside it.
	 */
	private EPanel contentPanel;
	/**
	 * Holds the anchor-type chooser from buildKeyPointTab, which sizes it to the dialog width and
	 * four rows before placing it in generalPanel.
	 */
	private EPanel buttonPanel;
	
	/**
	 * computeLayout sets it from label widths. buildUi also uses it to place OK and Cancel, and
	 * every section title is sized from it.
	 */
	private int dialogWidth;			// 对话框的宽度
	/**
	 * Height of the tab area alone. computeLayout adds the button row and the top margin only when
	 * it passes the size to init, and buildUi puts the buttons just below this height.
	 */
	private int dialogHeight;			// 对话框的高度
	
	/**
	 * Comes from the height parameter of the second constructor or the lineSpacing parameter of
	 * the third. buildUi passes it unchanged to tabbedPane.setSelectedIndex, so it must be a valid
	 * index for the tabs that dialogType created.
	 */
	private int lineSpacing;			// 当前选中的标签页

	/**
	 * Metrics of UIConstants.FONT, read in buildUi before computeLayout. Every label width, column
	 * offset and the dialog width are measured with it.
	 */
	private FontMetrics fontMetrics;
	
	private ELabel titleLabel;
	private ETitle headerTitle;
	private ELabel directionLabel;
	/**
	 * Combo for the settings of entrance, emphasis and exit effects. buildControls creates it only
	 * in the dialogType 0 or 1 branch with hasEffect set, so applySettings2 checks it for null
	 * before reading a selection.
	 */
	private ScaleBox detailHelper;
	private ELabel captionLabel2;
	private ETitle captionTitle;
	private ELabel delayTitleLabel;


	/**
	 * Sound combo of contentPanel. applySettings2 reads its selected index and its itemNames list;
	 * the size of that list shifts the index layout that both buildEffectsTab and applySettings2
	 * use.
	 */
	private AnimationPreviewController animationChooser;
	
	/**
	 * Width of the label column next to most combos, measured in buildUi from one label text plus
	 * LayoutMetrics.gap. It is passed as the label width when combos are added, so all rows line
	 * up.
	 */
	private int comboWidth;

	
	private ELabel afterPlayLabel;
	/**
	 * After-play combo. Its getEffectLib, getScheme, getExtra and getColor results decide which
	 * branch of applySettings2 rewrites the loop type and the anchor colour, id and outline paint.
	 */
	private AfterPlayComboBox afterPlayCombo;
	/**
	 * Colour chooser for emphasis effects whose stressState column 0 is 1. applySettings2 reads it
	 * only when it exists and has a colour.
	 */
	private AfterPlayComboBox colorOptions;
	private ELabel motionTextLabel;
	// 副文本组合框
	private EComboBox motionTextCombo;
	
	
	/**
	 * Font-name combo for emphasis effects whose stressState column 0 is 2. applySettings3 also
	 * reads its selected index in the direction region.
	 */
	private EComboBox directionCombo;
	/**
	 * Percent spinner beside the animate-text combo, limited to 0 to 1024 with default 10.
	 * applySettings2 checks its typed text against the same range before storing it as the scale
	 * percent.
	 */
	private ESpinner delaySpinner; // 百分比选项
	private ELabel delayLabel;
	private ELabel delayLabel2;
	private EComboBox indentCombo;
	private ELabel angleLabel;
	/**
	 * Delay spinner of the timing tab, 0 to 60 seconds in steps of 0.25. applySettings3 stores it
	 * as the start time, and the body-text applySettings overload may overwrite it with the
	 * countSpinner value to keep both fields equal.
	 */
	private ESpinner delaySpinner2;
	private ELabel hintLabel;
	private ELabel offsetUnitLabel;
	private ELabel captionLabel;

	
	private ECheckBox autoCheck;
	private ETitle effectTitle;
	private ELabel optionLabel;
	private ERadioButton noneRadio; // 无
	private ERadioButton clickRadio; // 单击下列对象时启动效果
	private EButtonGroup choiceGroup;
	/**
	 * Filled from AnimationUtils.collectPlaceholderObjects. initTriggerState and applySettings3
	 * index a fresh result of the same call with its selection, so the list order and the combo
	 * order must match.
	 */
	private EComboBox objectCombo; // 动画对象组合框
	
	/**
	 * Fourth tab, appended by initBodyTextTab for dialogType 1 after the tabs that
	 * buildCompactTabs adds.
	 */
	private EPanel bodyPanel;
	private ELabel groupLabel;
	
	// 触发器 end

	// 动画效果组合框
	private EComboBox effectCombo;
	
	/**
	 * stateChanged enables countSpinner and countLabel with it. The body-text applySettings
	 * overload reads it to set or clear auto-play and the delay of the object's line effects.
	 */
	private ECheckBox durationCheckBox;// 自动播放
	/**
	 * Interval in seconds, 0 to 60 in steps of 0.5, enabled only while durationCheckBox is
	 * selected.
	 */
	private ESpinner countSpinner;// 延迟计时器
	private ELabel countLabel;
	/**
	 * actionPerformed clears and disables it when the target shows no fill and no line or when a
	 * words-only effect is involved.
	 */
	private ECheckBox autoPlayCheck;
	/**
	 * When checked, the body-text applySettings overload sets the looping flag on the object's
	 * line effects, shifts their directions and swaps their target indexes end for end.
	 */
	private ECheckBox lockCheckBox;
	
	/**
	 * Set from loadPath in the second constructor or from animationType == 3 in initState. When
	 * true computeLayout uses the tallest height and buildControls shows the path controls instead
	 * of the effect combo.
	 */
	private boolean compactLayout;				// 是否为路径动画
	private ELabel pathLabel;
	
	/**
	 * Path lock choice: index 0 locks the path and 1 unlocks it. A multi-selection whose paths
	 * disagree shows -1, and applySettings2 then leaves every lock as it is.
	 */
	private EComboBox levelCombo;
	/**
	 * Read from attribute 16130 in buildControls and recorded with the same id in applySettings2;
	 * autoReverseCheck and autoReverseCheck2 do the same with 16131 and 16132.
	 */
	private ECheckBox boldCheck;
	

	private ECheckBox autoReverseCheck;
	private ECheckBox autoReverseCheck2;
	
	/**
	 * Auto-adjust choice. Index 0, 1 and 2 map to track index 0, -1000 and 1000 in applySettings2,
	 * and buildControls maps back the same way.
	 */
	private EComboBox alignCombo;
	private ELabel alignLabel;
	private EPanel alignPanel;
	private EButtonGroup directionButtonGroup;
	private ESpinner delaySpinner3;
	
	private ELabel modeLabel;
	
	private ETitle modeTitle;
	private ERadioButton modeRadioA;
	private ERadioButton afterSlideRadio;
	private ERadioButton atTimeRadio;
	/**
	 * Stop-playing radios for media effects. The selected index is stored as the trigger type, and
	 * selected() enables delaySpinner4 only for index 2.
	 */
	private EButtonGroup repeatButtonGroup;
	/**
	 * Slide count of 1 to 999 for the third stop-playing radio. applySettings2 stores it with
	 * setSoundId only while repeatButtonGroup has index 2.
	 */
	private ESpinner delaySpinner4;
	private ELabel afterSlideLabel;
	/**
	 * Section built by buildPlayTab with fillCheck, fadeCheck for movies and the file name panel;
	 * buildTabs places it in alignPanel.
	 */
	private EPanel leftPanel;
	/**
	 * Track range section, created by buildPlayTab only for CD dialogs and placed above leftPanel
	 * in alignPanel.
	 */
	private EPanel cutPanel;
	private ELabel leftLabel;
	private ETitle leftTitle;
	private EPanel centerPanel;
	private ELabel centerLabel;
	private ETitle centerTitle;
	private ELabel bottomLabel;
	
	private ELabel cutSelectLabel;
	private ETitle cutTitle;
	
	private ELabel fadeUnitLabel;
	/**
	 * Start of the track range, 1 to cutCount. stateChanged keeps it from rising above endSpinner.
	 */
	private ESpinner fadeSpinner;
	private ELabel endLabel;
	/**
	 * End of the track range, 1 to cutCount with cutCount as default. stateChanged keeps it
	 * between fadeSpinner and cutCount.
	 */
	private ESpinner endSpinner;
	
	/**
	 * Whether the dialog shows a settings row. The constructors first set it from animationIndex
	 * == 0, initState and buildUi may recompute it, and computeLayout, buildControls and the tab
	 * builders all branch on the final value.
	 */
	private boolean hasEffect;
	// 画布
	private SheetModel document;
	// 动画对象
	private int objectIndex;
	/**
	 * The second constructor stores its availableWidth parameter here. Scheme lookups, inserts and
	 * moves treat it as the edited effect's position, and the body-text applySettings overload can
	 * move it to the effect it keeps while merging line effects.
	 */
	private int insertOffset;
	// 动画方案管理类
	private AnimationItemList animManager;
	// 动画方案
	private AnimationScheme animSequence;
	// 动画效果属性类
	private AnimationEffect animation;
	// 动画列表
	private CustomAnimationPane animationPane;

	private static final String str[] = {"5", "3", "2", "1", "0.5"};

    /**
     * Loaded only when loadPath is true. In single-effect path dialogs buildControls returns early
     * when it is null, so the auto-adjust combo and smoothing boxes are then not created.
     */
    private ISolidObject animationPath;				// 当前动画效果对应的路径
	/**
	 * Read from the edited effect. When it is -32768 the multi-selection branches inspect every
	 * entry of effectItems instead of the single type.
	 */
	private int animationType; // 动画类型
	private int animationIndex; // 动画子类型，特效id
    /**
     * Label per emphasis id, filled by buildUi only for animationType 1 and indexed by
     * animationIndex in buildControls.
     */
    private String[] itemNames;
    /**
     * Both arrays hold 31 entries, one per emphasis id 0 to 30, and each empty name in itemNames
     * lines up with a space here.
     */
    private char[] mnemonics;
    
    private ELabel focusLabel;

    
	// Action变量
	private boolean invalidInput;
    
    
	/**
	 * When true, initState and the constructors fall back to dialogType 0, and buildEffectsTab
	 * forces the first text unit or disables the animate-text controls.
	 */
	private boolean isPlainEffect;// 是否按一般效果界面显示
	// 多个动画效果
	private AnimationEffect[] effectItems;
	// 多个动画标号+序号
	private int[] effectIndices;
	/**
	 * Paths of a multi-selection of path effects, parallel to effectItems. An entry stays null
	 * when its effect's object is not found, and buildControls then treats the selection as mixed.
	 */
	private ISolidObject[] animationPaths;
	// 多个动画对象
	private ISolidObject[] selectedObjects;
	// 多个动画数目
	private int selectionCount;
	/**
	 * Title of the multi-selection dialog; initState replaces the default with the effect name and
	 * a media suffix before buildUi runs.
	 */
	private String dialogTitle;
	private boolean isMissingObject;				// 声音动画找不到对应的对象
	private ECheckBox fillCheck;
	private ECheckBox fadeCheck;
	// 动画对象属性设置类
	private MediaObject settings;
	/**
	 * Index of the item that applySettings2 is processing in a multi-selection, used to pick the
	 * matching animationPaths entry.
	 */
	private int currentIndex;
	/**
	 * Set by the body-text and trigger steps once they rebuilt effects. While it is true
	 * applySettings3 leaves the direction alone.
	 */
	private boolean allowEdit;
	private Vector colorItems;
	/**
	 * Set when applySettings3 applied a trigger change; applySettings then calls
	 * itemSelectedAction on the pane.
	 */
	private boolean anyChanged;
	private boolean cleared;
	private ELabel bodyLabel;
	/**
	 * Track count read from a CdMediaObject in buildPlayTab. It bounds both track spinners, the
	 * checks in the media applySettings overload and stateChanged, and stays 0 when the media data
	 * is not a CdMediaObject.
	 */
	private int cutCount;
	
    private ETitle buttonTitle;
	
	/**
	 * Anchor-type chooser built by buildKeyPointTab. applySettings2 writes its index back only
	 * when it exists and has a selection.
	 */
	private LayoutChoicePanel colorSelection;
	/**
	 * 0xe is binary 1110, so isEffectVisible tests bits 1 to 3 of the effect flags.
	 */
	private static int FLAG_MASK = 0xe;
	private boolean isJalsaLioSelection;											//选中的对象中是否有SmartArt
    /**
     * When set, buildCompactTabs adds the JalsaLio tab with extraCombo and extraCheck. Both the
     * second constructor and initState can set it.
     */
    private boolean applyPending;
    
    private EPanel extraOptionsPanel;
	private ELabel extraLabel;
    private EComboBox extraCombo;
    private ECheckBox extraCheck;
    
    /**
     * Sequence name shown when the JalsaLio tab was built. actionPerformed compares it with
     * sequenceNames[0] to decide whether extraCheck must be cleared.
     */
    private String layoutName;
    
    /**
     * Counter kept across styles() calls for JalsaLio type 10; applyJalsalioStyle resets it to 0
     * at the start of each call.
     */
    private int choiceCount;
    
    /**
     * applySettings2 uses it instead of the pane's size whenever the first list of detailHelper
     * has index 4.
     */
    private float defaultSize;
    
    /**
     * Row of the trigger grid that the first constructor opened.
     * document.getRowList()[baseIndex][0] holds that row's object id, and the row's later columns
     * hold effect unique ids.
     */
    private int baseIndex;
    
    /**
     * Pairs of row and column collected by applySettings3 when triggers are cleared. applySettings
     * removes the matching grid entries after fireChanged and then drops the vector.
     */
    private Vector groupOffsets;
    /**
     * Created lazily by applySettings3 and never cleared, so a JalsaLio node handled for one
     * selected effect is skipped for every later effect during the dialog's lifetime.
     */
    private Vector handledNodes;
	/**
	 * Compound edit created at the start of applySettings. Every apply method adds to it, and
	 * applySettings sets it back to null after publishing it.
	 */
	private CompoundEdit undoManager;
	
	/**
	 * Timing saved by applySettings2 just before the third smoothing flag changes. -100 means
	 * nothing was saved, and applySettings3 then uses the effect's own timing as the old value.
	 */
	private int cachedType = -100;
    
    /**
     * Opens the dialog for the effect in column availableWidth of trigger row baseIndex. It first
     * runs the second constructor with -1, which sets the shared fields but skips the scheme
     * lookup and buildUi, then loads the effect from the grid and builds the UI itself.
     */
    public OptionDialog(SheetModel document, int dialogType, int baseIndex, int availableWidth, Frame frame, boolean modal,
            String title, int width, int height, boolean loadPath, boolean jalsaLioSelection, CustomAnimationPane animationPane) {
        this(document, -1, availableWidth, frame, modal, title, width, height, loadPath, jalsaLioSelection, animationPane);

		this.baseIndex = baseIndex;
        // The grid lookup takes the row and the column, unlike the scheme lookups, which take one
        // position.
        animation = animManager.getEffect(baseIndex, availableWidth);
        animationType = animation.getEffectType();
        animationIndex = animation.getEffectId();

        // Emphasis ids 1 and 2 always use the plain layout, and so does a width of 0.
        boolean bl = (animationType == 1 && (animationIndex == 1 || animationIndex == 2));
		isPlainEffect = bl || width == 0;
		// width doubles as the requested dialog type when the plain layout is not forced, so 2, 3
		// or 4 select the media layouts.
		dialogType = isPlainEffect ? 0 : width;
		
		// The path belongs to the object whose id getRepeatType returns, picked by the effect's
		// source id; a missing object would stop here with an exception.
		if (loadPath) {
			int postion = animation.getRepeatType();
			ISolidObject child = document.findChildById(postion);
            animationPath = child.getAnimationPath(animation.getSourceId());
        }
       
        // Set before buildUi, which recomputes it from the state tables for entrance, emphasis and
        // exit effects.
        hasEffect = animationIndex == 0;
        buildUi();
    }

	/**
	 * Shared setup for single-effect dialogs. The parameter named dialogType is stored as
	 * objectIndex and availableWidth as insertOffset; passing -1 leaves animSequence and animation
	 * unset and skips buildUi so the first constructor can finish.
	 */
	public OptionDialog(SheetModel document, int dialogType, int availableWidth, Frame frame, boolean modal,
            String title, int width, int height, boolean loadPath, boolean jalsaLioSelection, CustomAnimationPane animationPane) {
        super(frame, modal);
        this.document = document;
        animManager = document.getBindings();
        objectIndex = dialogType;
		this.insertOffset = availableWidth;

        isJalsaLioSelection = jalsaLioSelection;
        // A JalsaLio selection also asks buildCompactTabs for the JalsaLio tab.
        applyPending = jalsaLioSelection;
        setTitle(title);
        
        if (dialogType != -1) {
            animSequence = animManager.getScheme();
            animation = animSequence.getEffect(availableWidth);

            animationType = animation.getEffectType();
            animationIndex = animation.getEffectId();

            // Unlike the first constructor, the object id comes from the scheme position instead
            // of from the effect.
            if (loadPath) {
				int postion = animSequence.getObjectId(availableWidth);
				ISolidObject child = document.findChildById(postion);
            	animationPath = child.getAnimationPath(animation.getSourceId());
            }

            if (animationType == 1 && (animationIndex == 1 || animationIndex == 2)) {
                isPlainEffect = true;
			} else if (width < 2) {	// 非声音、影片动画效果
				int postion = animSequence.getObjectId(availableWidth);
				ISolidObject child = document.findChildById(postion);
				boolean lock1 = (child.getObjectType() != 7	&& animation.getBuildLevel() == -1
						&& (animation.getShapeTarget() == -1 || !TextFormatUtils.isCompositeTextChanged(document, animation)));
				isPlainEffect = lock1;
				if (child.isPGFreeTable()) {
					isPlainEffect = true;
				}
			}

			// Only a non-plain dialog keeps width as its type.
			this.dialogType = isPlainEffect ? 0 : width;
        }

        this.lineSpacing = height;
        compactLayout = loadPath;
        this.animationPane = animationPane;
        // Recomputed by buildUi for entrance, emphasis and exit types, so only media and path
        // effects keep this value.
        hasEffect = (animationIndex == 0);
        if (dialogType != -1) {
            buildUi();
        }
    }

    /**
     * Opens the dialog for one or more effects chosen in the list. effectItems holds the selection
     * and indices their encoded list positions; initState derives the type and the title before
     * buildUi, and the title is set last because initState changes it.
     */
    public OptionDialog(Frame frame, boolean modal, SheetModel document,
			AnimationEffect[] animationItems, AnimationEffect selectedEffect,
			int lineSpacing, int[] indices, CustomAnimationPane animationPane) {
		super(frame, modal);
		this.document = document;
		animManager = document.getBindings();
		animSequence = animManager.getScheme();
		effectItems = animationItems;
		// The single-effect constructors leave selectionCount at 0, so later checks read 0 as an
		// effect from those constructors and values above 1 as a multi-selection.
		selectionCount = effectItems.length;
		animation = selectedEffect;
		effectIndices = indices;

		// Type and id are read only when a focused effect is passed.
		if (selectedEffect != null) {
			animationType = selectedEffect.getEffectType();
			animationIndex = selectedEffect.getEffectId();
		}
		this.lineSpacing = lineSpacing;
		this.animationPane = animationPane;

		dialogTitle = "效果选项";
		initState();
		buildUi();
		setTitle(dialogTitle);
	}
    
	/**
	 * Decides dialogType, isPlainEffect, hasEffect, compactLayout, the JalsaLio fields and
	 * dialogTitle for the multi-selection constructor, before buildUi reads any of them.
	 */
	private void initState() {
        ISolidObject object = null;
		// A focused effect whose repeat type is -32768 sends the code to the per-item loop in the
		// else branch.
		if (animation.getRepeatType() != -32768) {
			object = document.findChildById(animation.getRepeatType());	
			// An object with no animation list keeps the general layout.
			if (animManager.findAnimations(object) == null) {
				dialogType = 0;
			} else if (animation.getShapeTarget() == -32768) {
				boolean bl = false;
				 for (int i = 0; i < selectionCount; i++) {
					 if (effectItems[i].getShapeTarget() == -1) {
						 bl = true;
					 } else {
						 bl = false;
						 break;
					 }
				 }
				 dialogType = bl ? 0 : 1;
			} else {
				dialogType = (animation.getShapeTarget() == -1) ? 0 : 1;
			}
        } else {
        	// Media effects (type 4) are sized by the media switch below, so they skip this loop.
        	if (animationType != 4) {
        		boolean bl = false;
        		// Any item whose object has no animation list, or whose target is -1, forces the
        		// general layout.
        		for (int i = 0; i < selectionCount; i++) {
        			object = document.findChildById(effectItems[i].getRepeatType());
        			if (animManager.findAnimations(object) == null || effectItems[i].getShapeTarget() == -1) {
        				bl = true;
        				break;
        			}
        		}
        		dialogType = bl ? 0 : 1;
        	}
        } 
		 
		 // Object types 5, 6 and 12 select dialog types 2, 3 and 4. Without an object the sound
		 // layout is used and isMissingObject is set, which later changes the media tab's title.
		 if (animationType == 4) {
			 if (object != null) {
				 int type = object.getObjectType();
				 if (type == 5) {
					 dialogType = 2;
				 } else if (type == 6) {
					 dialogType = 3;
				 } else if (type == 12) {
					 dialogType = 4;
				 }
			 } else {
	             dialogType = 2;
	             isMissingObject = true;
	         }
		 }

		 // With a known type and id the title becomes the effect name, a suffix for media objects
		 // is appended, and hasEffect is forced true.
		 if (animationType != -32768 && animationIndex != -32768) {
			dialogTitle = AnimationUtils.getAnimationName(animation);
			if (object != null) {
				int type = object.getObjectType();
				if (type == 5) {
					dialogTitle = dialogTitle.concat(" ").concat("声音");
				} else if (type == 6) {
					dialogTitle = dialogTitle.concat(" ").concat("影片");
				} else if (type == 12) {
					dialogTitle = dialogTitle.concat(" ").concat("CD 乐曲");
				}
			 }
			hasEffect = true;
		 }
        
        // 以下代码是可以使得当选中的是普通动画效果时，所给出的对话框中仍然只让我显示是一般选项对话框，而不是显示其动画效果的对话框
		if (animationType == 1 && (animationIndex == 1 || animationIndex == 2)) {
                isPlainEffect = true;
		} else if (dialogType < 2) {// 非声音、影片动画效果
			// Outside the media layouts the plain layout is used only when the focused effect has
			// build level -1 and shape target -1.
			isPlainEffect = animation.getBuildLevel() == -1 && animation.getShapeTarget() == -1;
		} else if (dialogType >= 2) {
            hasEffect = (animationIndex == 0);
        }
		
		// When the type or the emphasis id is -32768, any item that is emphasis 1 or 2 forces the
		// plain layout.
		if (animationType == -32768 || (animationType == 1 && animationIndex == -32768)) {
			for (int index = 0; index < selectionCount; index++) {
				if (effectItems[index].getEffectType() == 1
						&& (effectItems[index].getEffectId() == 1 || effectItems[index].getEffectId() == 2)) {
					isPlainEffect = true;
					break;
				}
			}
		}
		
        if (animationType != -32768) {
		    // Path effects get the compact path layout. Each item's path is looked up through its
		    // object, and an item whose object is missing leaves a null entry.
		    compactLayout = (animationType == 3);
		    if (compactLayout) {
		        animationPaths = new ISolidObject[selectionCount];
		        for (int i = 0; i < selectionCount; i++) {
					if (document.findChildById(effectItems[i].getRepeatType()) != null) {
						animationPaths[i] = document.findChildById(effectItems[i].getRepeatType()).getAnimationPath(
								effectItems[i].getSourceId());
					}
                }
            }
        }
        
        boolean bl = true;
		// -1 means no JalsaLio was found; each JalsaLio object adds one, so the test below only
		// asks whether at least one was found.
		int jalsaLioCount = -1;
		
        if (selectionCount > 1) {
        	selectedObjects = new ISolidObject[selectionCount];
        	
        	// The loop stops at the first null item. bl stays true only while every visited object
        	// is JalsaLio, and only an all-JalsaLio selection takes the branch below.
        	for (int i = 0; i < selectionCount && effectItems[i] != null; i++) {
        		selectedObjects[i] = document.findChildById(effectItems[i].getRepeatType());
        		if (bl)
        			bl = selectedObjects[i].isJalsaLio();
        		if (selectedObjects[i].isJalsaLio()) {
        			isJalsaLioSelection = true;
        			jalsaLioCount++;
        		}
        	}
        	
        }
        
        // The all-JalsaLio branch switches to the general layout with the JalsaLio tab and tells
        // the pane which JalsaLio type buildEffectOptions and styles() should use.
        if (bl) {
			applyPending = true;
			dialogType = 0;
			isJalsaLioSelection = true;
			// typeChanges starts at -1, so the first type counts as one change and the result is 0
			// only when all types are equal. For types 5, 5, 5 it goes to 0 and stays there; for
			// 5, 7 it ends at 1 and the pane gets -1.
			int lastType = -1;
			int typeChanges = -1;
			for (ISolidObject obj: selectedObjects) {
				int tempType = -1;
				// The JalsaLio shape's own type is preferred; otherwise the type is read from the
				// object.
				JalsaLioShape jalsaLioShape = JalsaLioUtil.jalsaLioOf(obj);
				if (jalsaLioShape != null) {
					tempType = jalsaLioShape.getJalsaLio_Type();
				} else {
					tempType = obj.getJalsaLio_Type();
				}
				if (tempType != lastType) {
					typeChanges++;
				}
				lastType = tempType;
			}

			if (typeChanges == 0) {
				// 选中的 JalsaLio 类型都相同
				animationPane.setJalsalioType(lastType);
			} else {
				animationPane.setJalsalioType(-1);
			}
			
		}  else {
			// A mixed selection that holds any JalsaLio object also uses the general layout.
			if (jalsaLioCount > -1)
				dialogType = 0;
			else if (isPlainEffect) {
				dialogType = 0;
			}
		}
        
		// A multi-selection in the body-text layout goes back to the general one if any item is a
		// path effect.
		if (dialogType == 1 && selectionCount > 1) {
            for (int i = 0; i < selectionCount; i++) {
                if (effectItems[i].getEffectType() == 3) {
                    dialogType = 0;
                    break;
                }
            }
		}
	}

    
	/**
	 * Builds every control once the dialog type is known. The label column and the dialog size are
	 * computed first because each later placement uses dialogWidth, dialogHeight and comboWidth;
	 * then the sections, the type-specific tabs, the anchor-type chooser, the starting tab and the
	 * OK and Cancel buttons follow.
	 */
	private void buildUi() {
		// For entrance, emphasis and exit effects hasEffect becomes false exactly when column 0 of
		// the effect's state table row is -1.
		if (animationType != -32768 && animationIndex != -32768) {
			switch (animationType) {
			case 0:
				hasEffect = CustomAnimationPane.enterState[animationIndex][0] != -1;
				break;
			case 1:
				hasEffect = CustomAnimationPane.stressState[animationIndex][0] != -1;
				// Emphasis effects also need the per-id label and mnemonic arrays that
				// buildControls reads.
				itemNames = new String[] { "尺寸(Z):", ActionCommands.FILL_COLOR_LABELS[1], ActionCommands.LINE_COLOR_LABELS[1],
						ActionCommands.FONT_SIZE_LABELS[1], ActionCommands.FONT_LABELS[1], ActionCommands.FONT_COLOR_LABELS[1],
						ActionCommands.FONT_STYLE_LABELS[1],
						ActionCommands.AMOUNT_LABELS[1], ActionCommands.AMOUNT_LABELS[1], "", "", "", "",
						ActionCommands.COLOR_LABELS[1], ActionCommands.COLOR_LABELS[1],
						"", "", ActionCommands.COLOR_LABELS[1], "", "", "", ActionCommands.COLOR_LABELS[1],
						ActionCommands.COLOR_LABELS[1], ActionCommands.COLOR_LABELS[1], ActionCommands.COLOR_LABELS[1], "",
						ActionCommands.COLOR_LABELS[1], "", "", "", ActionCommands.COLOR_LABELS[1] };
				mnemonics = new char[] { 'Z', 'F', 'L', 'F', 'F', 'F', 'F', 'O', 'O', ' ', ' ', ' ', ' ', 'C', 'C', ' ', ' ', 'C', ' ', ' ', ' ', 'C', 'C', 'C', 'C', ' ', 'C', ' ', ' ', ' ', 'C' };
				break;
			case 2:
				hasEffect = CustomAnimationPane.exitState[animationIndex][0] != -1;
				break;
			}

		}

		// Every panel exists before any build method runs, because those methods add to panels in
		// different orders.
		tabbedPane = new ETabbedPane();
		generalPanel = new EPanel();
		timingPanel = new EPanel();
		headerPanel = new EPanel();
		contentPanel = new EPanel();
		triggerPanel = new EPanel();
		buttonPanel = new EPanel();
		
		fontMetrics = getFontMetrics(UIConstants.FONT);
		comboWidth = fontMetrics.stringWidth("动画播放后(A):") + LayoutMetrics.gap;
		// computeLayout must run before buildControls and buildEffectsTab, which size their titles
		// from dialogWidth.
		computeLayout();
		buildControls();
		buildEffectsTab();

		// Type 0 gets the general and timing tabs, type 1 adds the body-text tab after those, and
		// types 2 to 4 add the media tab.
		switch (dialogType) {
        case 0:
        	buildCompactTabs();
            break;
		case 1:
			initBodyTextTab();
			break;
		case 2:
		case 3:
		case 4:
			buildTabs();
			break;
		}
		
		// The anchor-type chooser is shown only when every selected effect passes isEffectVisible,
		// or the single effect does.
		if (selectionCount > 1) {
			boolean bl = true;
			for (int i = 0; i < selectionCount; i++) {
				if (!isEffectVisible(effectItems[i])) {
					bl = false;
					break;
				}
			}
			if (bl)
				buildKeyPointTab();
		} else if (isEffectVisible(animation)) {
			buildKeyPointTab();
		}

        tabbedPane.setSelectedIndex(lineSpacing);

		// 确定、取消按钮
		ok = new EButton(
				"确定",
				panel,
				dialogWidth - LayoutMetrics.gap - LayoutMetrics.buttonGap * 2,
				dialogHeight + LayoutMetrics.buttonRowGap, this);

		// actionPerformed treats an event from ok as the request to apply all settings.
		ok.addActionListener(this);
		cancel = new EButton(
				"取消",
				panel,
				dialogWidth - LayoutMetrics.buttonGap,
				dialogHeight + LayoutMetrics.buttonRowGap, this);
		setButton(ok, cancel);
	}

	/**
	 * Works out dialogHeight from the layout kind and dialogWidth from the wider of two
	 * label-driven widths, widens the dialog for a long media file name, and passes the size to
	 * init. buildTabs and buildCompactTabs call it again, repeating the same computation and the
	 * init call.
	 */
	private void computeLayout() {
		// Path layout: 10 rows, 12 section heights and both margins, the tallest of the cases.
		if (compactLayout) {
			dialogHeight = 10 * LayoutMetrics.rowHeight + LayoutMetrics.topMargin
					+ 12 * LayoutMetrics.sectionHeight + LayoutMetrics.bottomMargin;
		} else {
			switch (dialogType) {
			case 0:
			case 1:
				dialogHeight = 8 * LayoutMetrics.rowHeight + LayoutMetrics.topMargin
						+ 9 * LayoutMetrics.sectionHeight + LayoutMetrics.bottomMargin;
				break;
			case 2:
			case 3:
			case 4:
				// Media layouts with a stop-playing row use 10 rows and 8 sections; sound and
				// movie without it use 8 rows and 10 sections, and CD without it gets the same
				// height as with it.
				if (hasEffect) {
					dialogHeight = 10 * LayoutMetrics.rowHeight + LayoutMetrics.topMargin
							+ 8 * LayoutMetrics.sectionHeight;
				} else if (dialogType == 2 || dialogType == 3) {
					dialogHeight = 8 * LayoutMetrics.rowHeight + LayoutMetrics.topMargin
							+ 10 * LayoutMetrics.sectionHeight;
				} else if (dialogType == 4) {
					dialogHeight = 10 * LayoutMetrics.rowHeight + LayoutMetrics.topMargin
							+ 8 * LayoutMetrics.sectionHeight;
				}
				break;
			}
		}

		// width1 sums the label column, LayoutMetrics.labelWidth, the percent-delay label, six
		// gaps and the panel gap; width2 is the on-click trigger text plus gaps. The larger one
		// becomes the dialog width.
		int width1 = comboWidth + LayoutMetrics.labelWidth
				+ fontMetrics.stringWidth("%延迟(D)") + (LayoutMetrics.gap) * 6
				+ LayoutMetrics.panelGap;

		int width2 = fontMetrics.stringWidth("单击下列对象时启动效果(C):")
				 + 4 * LayoutMetrics.gap
				+ LayoutMetrics.innerGap + LayoutMetrics.lineGap;

		dialogWidth = width1 > width2 ? width1 : width2;

		// 声音、影片按文件名的宽度放宽对话框
		if (dialogType == 2 || dialogType == 3) {
			// Only single-effect dialogs (selectionCount 0) widen for the file name; a
			// multi-selection keeps the computed width.
			if (selectionCount < 1) {
				ISolidObject obj = document.findChildById(animation.getRepeatType());

				MediaObject media = getAnimationData(obj);

				if (media != null) {
					String fullName = media.getFilePath();
					String fileName = MediaTextUtil.abbreviatePath(fullName);
					if (fileName != null) {
						String name = "";
						// Only the text after the last '/' is measured, so 'x/y.wav' is measured
						// as 'y.wav' plus the label and four gaps.
						if (fileName.lastIndexOf('/') != -1) {
							name = fileName.substring(fileName.lastIndexOf('/') + 1);
						} else {
							name = fileName;
						}

						int currentWidth = fontMetrics.stringWidth(name.concat("文件: ")) + LayoutMetrics.gap
								* 4;

						dialogWidth = currentWidth > dialogWidth ? currentWidth : dialogWidth;
					}
				}
			}
		}
		
		lastPosition = init(lastPosition, dialogWidth,
				dialogHeight + LayoutMetrics.buttonRowGap + LayoutMetrics.topMargin);
		
	}
	

    // Builds the settings controls that belong to the current effect type.
    private void buildControls() {
		// Path layout: the settings title, the path lock combo, the auto-adjust combo and three
		// smoothing check boxes go into headerPanel.
		if (this.compactLayout) {
			this.titleLabel = new ELabel("设置");
			this.titleLabel.added(this.headerPanel, 0, 0);
			final int width = this.fontMetrics.stringWidth("设置");
			this.headerTitle = new ETitle("", this.dialogWidth - width - LayoutMetrics.MARGIN * 3);
			this.headerTitle.added(this.headerPanel, LayoutMetrics.MARGIN + width, 0);
			this.pathLabel = new ELabel("路径(H):", 'H');
			(this.levelCombo = new EComboBox(ActionCommands.pathLockOptions, LayoutMetrics.COMBO_WIDTH)).added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.pathLabel, this.comboWidth, this);
			// The paths agree only if no neighbouring pair has a null entry and every neighbour
			// shares isPathLock; any difference shows no selection. For locks true, true, false
			// the second pair differs and the combo stays blank.
			if (this.selectionCount > 1) {
				boolean mixed = false;
				for (int index = 0; index < this.selectionCount; ++index) {
					if (index + 1 < this.selectionCount && (this.animationPaths[index] == null || this.animationPaths[index + 1] == null)) {
						mixed = true;
						break;
					}
					if (index + 1 < this.selectionCount && this.animationPaths[index].isPathLock() != this.animationPaths[index + 1].isPathLock()) {
						mixed = true;
						break;
					}
				}
				if (mixed) {
					this.levelCombo.setSelectedIndex(-1);
				} else {
					this.levelCombo.setSelectedIndex(this.animationPaths[0].isPathLock() ? 0 : 1);
				}
			} else {
				// This return leaves the whole method, so a single path effect without a loaded
				// path gets no auto-adjust combo and no smoothing boxes.
				if(this.animationPath == null) return;
				this.levelCombo.setSelectedIndex(this.animationPath.isPathLock() ? 0 : 1);
			}
			this.alignLabel = new ELabel("自动调整(J):", 'J');
			(this.alignCombo = new EComboBox(ActionCommands.autoAdjustItems, LayoutMetrics.COMBO_WIDTH)).added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.GAP, this.alignLabel, this.comboWidth, this);
			if (this.selectionCount > 1) {
				boolean mixed = false;
				int trackIndex = this.effectItems[0].getTrackIndex();
				// Adjust mode is 0 for an effect that is not forward; a forward one uses its track
				// index, with 0 mapped to 2. The combo then shows 0 for mode 0, 1 for -1000 and 2
				// for anything else, so forward track 1000 and forward track 0 both show index 2.
				int adjustMode = this.effectItems[0].isForward() ? ((trackIndex == 0) ? 2 : trackIndex) : 0;
				for (int index = 1; index < this.selectionCount; ++index) {
					final int itemTrackIndex = this.effectItems[index].getTrackIndex();
					final int itemAdjustMode = this.effectItems[index].isForward() ? ((itemTrackIndex == 0) ? 2 : itemTrackIndex) : 0;
					if (adjustMode != itemAdjustMode) {
						mixed = true;
						break;
					}
				}
				if (mixed) {
					this.alignCombo.setSelectedIndex(-1);
				} else {
					final int selected = ((adjustMode == 0) ? 0 : ((adjustMode == -1000) ? 1 : 2));
					this.alignCombo.setSelectedIndex(selected);
				}
			} else {
				final int trackIndex = this.animation.getTrackIndex();
				final int adjustMode = this.animation.isForward() ? ((trackIndex == 0) ? 2 : trackIndex) : 0;
				final int selected = ((adjustMode == 0) ? 0 : ((adjustMode == -1000) ? 1 : 2));
				this.alignCombo.setSelectedIndex(selected);
			}
			// Each smoothing box starts selected when its attribute is -32768 or its flag is set,
			// and the same -32768 test is passed as the last argument; applySettings2 later checks
			// isThreeState on these boxes before writing.
			this.boldCheck = new ECheckBox("平稳开始(M)", this.animation.getAttr(16130) == Short.MIN_VALUE || this.animation.isVisible(), 'M', this, this, this.animation.getAttr(16130) == Short.MIN_VALUE);
			// startWidth and endWidth put the three boxes side by side on row 3, each offset by
			// the labels before it, the check icon and two gaps.
			final int startWidth = this.fontMetrics.stringWidth("平稳开始(M)") + LayoutMetrics.CHECK_ICON_WIDTH + LayoutMetrics.GAP + LayoutMetrics.CHECK_GAP;
			this.boldCheck.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.GAP * 2);
			this.autoReverseCheck = new ECheckBox("平稳结束(N)", this.animation.getAttr(16131) == Short.MIN_VALUE || this.animation.isEnabled(), 'N', this, this, this.animation.getAttr(16131) == Short.MIN_VALUE);
			this.autoReverseCheck.added(this.headerPanel, LayoutMetrics.MARGIN + startWidth, LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.GAP * 2);
			this.autoReverseCheck2 = new ECheckBox("自动翻转(U)", this.animation.getAttr(16132) == Short.MIN_VALUE || this.animation.isShrinking(), 'U', this, this, this.animation.getAttr(16132) == Short.MIN_VALUE);
			final int endWidth = startWidth + this.fontMetrics.stringWidth("平稳结束(N)") + LayoutMetrics.CHECK_ICON_WIDTH + LayoutMetrics.GAP + LayoutMetrics.CHECK_GAP;
			this.autoReverseCheck2.added(this.headerPanel, LayoutMetrics.MARGIN + endWidth, LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.GAP * 2);
		} else {
			switch (this.dialogType) {
                case 0:
				// General layouts with a settings row get the title and, for entrance, emphasis
				// and exit effects with known ids, a combo whose contents depend on the effect;
				// without hasEffect nothing is added here.
				case 1: {
					if (this.hasEffect) {
						this.titleLabel = new ELabel("设置");
						this.titleLabel.added(this.headerPanel, 0, 0);
						final int width = this.fontMetrics.stringWidth("设置");
						this.headerTitle = new ETitle("", this.dialogWidth - width - LayoutMetrics.MARGIN * 3);
						this.headerTitle.added(this.headerPanel, LayoutMetrics.MARGIN + width, 0);
						this.directionLabel = new ELabel("方向(R):");
						// detailHelper is created up front but added to headerPanel only by the
						// branches below that fill it.
						this.detailHelper = new ScaleBox(LayoutMetrics.COMBO_WIDTH, this.animationType, this.animationIndex, this);
						int effectEnabledState = -1;
						int strokeEnabledState = -1;
						if (this.animationType != Short.MIN_VALUE && this.animationIndex != Short.MIN_VALUE) {
							switch (this.animationType) {
								case 0: {
									// Entrance effects with a settings row show their option names
									// with the mnemonics stripped, plus the mnemonic and icon
									// arrays picked by columns 2 and 1 unless those are -1. The
									// stored level is preselected, or nothing when it is -32768.
									if (CustomAnimationPane.enterState[this.animationIndex][0] != -1) {
										this.directionLabel.setDisplayedMnemonic('R');
										final int mnemonicIndex = CustomAnimationPane.enterState[this.animationIndex][2];
										final int iconIndex = CustomAnimationPane.enterState[this.animationIndex][1];
										this.detailHelper.setItems(ActionCommands.entranceOptions[this.animationIndex], stripMnemonics(ActionCommands.entranceOptions[this.animationIndex]), (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
										this.detailHelper.selectItem((this.animation.getLevel9() != Short.MIN_VALUE) ? this.animation.getLevel9() : -1);
										this.detailHelper.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
									}
									break;
								}
								case 1: {
									// Emphasis labels come from itemNames by id. Column 0 of
									// stressState then picks a preset list (0), a colour chooser
									// (1) or a font list (2).
									this.directionLabel.setText(this.itemNames[this.animationIndex]);
									this.directionLabel.setDisplayedMnemonic(this.mnemonics[this.animationIndex]);
									switch (CustomAnimationPane.stressState[this.animationIndex][0]) {
										case 0: {
											final int mnemonicIndex = CustomAnimationPane.stressState[this.animationIndex][2];
											final int iconIndex = CustomAnimationPane.stressState[this.animationIndex][1];
											// When column 3 is -1 the list is built without
											// setSplitIndex; otherwise the custom-value lists
											// below are used and column 3 goes to setSplitIndex.
											if (CustomAnimationPane.stressState[this.animationIndex][3] == -1) {
												// Id 6 shows one sample entry and a style editor
												// seeded from getFlagsRaw, or from -1 when that is
												// -32768.
												if (this.animationIndex == 6) {
													this.detailHelper.setItems(ActionCommands.emphasisOptions[this.animationIndex], new String[] { "示例" }, (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
													this.detailHelper.setTextStyle(true, (this.animation.getFlagsRaw() != Short.MIN_VALUE) ? this.animation.getFlagsRaw() : -1);
												} else {
													this.detailHelper.setItems(ActionCommands.emphasisOptions[this.animationIndex], (this.animationIndex == 3) ? new String[] { "25%", "50%", "150%", "400%" } : stripMnemonics(ActionCommands.emphasisOptions[this.animationIndex]), (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
												}
											} else {
												String[] options;
												// Id 0 shows eight entries and id 8 seven, mixing
												// fixed values, a custom entry and options copied
												// from the emphasis tables; every other id shows
												// six.
												if (this.animationIndex == 0) {
													options = new String[] { "25%", "50%", "150%", "400%", "自定义(U)...", EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[0][5]), EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[0][6]), EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[0][7]) };
												} else if (this.animationIndex == 8) {
													options = new String[] { "90°", "180°", "360°", "720°", "自定义(U)...", EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][5]), EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][6]) };
												} else {
													options = new String[] { "90%", "180%", "360%", "720%", EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][4]), EBeanUtilities.removeMnemonic(ActionCommands.emphasisOptions[8][5]) };
												}
												this.detailHelper.setItems(ActionCommands.emphasisOptions[this.animationIndex], options, (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
												this.detailHelper.setSplitIndex(CustomAnimationPane.stressState[this.animationIndex][3]);
											}
											int selectedIndex = -1;
											// Id 0 preloads the custom scale. Fill type -1 selects
											// item 4 of the first list, and the second list is
											// offset by 5, so colour mode 0 shows item 5;
											// applySettings2 subtracts the same 5.
											if (this.animationIndex == 0) {
												final float scale = this.animation.getOpacityScale();
												this.detailHelper.setCustomScale(scale);
												if (this.animation.getFillType() == -1) {
													this.detailHelper.setSelection(4, (this.animation.getColorMode() != Short.MIN_VALUE) ? (this.animation.getColorMode() + 5) : -1);
												} else {
													this.detailHelper.setSelection((this.animation.getFillType() != Short.MIN_VALUE) ? this.animation.getFillType() : -1, (this.animation.getColorMode() != Short.MIN_VALUE) ? (this.animation.getColorMode() + 5) : -1);
												}
											} else if (this.animationIndex == 3 || this.animationIndex == 7) {
												selectedIndex = ((this.animation.getFillType() != Short.MIN_VALUE) ? this.animation.getFillType() : -1);
												this.animation.getOpacityScale();
											} else if (this.animationIndex == 8) {
												final float angle = this.animation.getOpacityScale();
												this.detailHelper.setCustomAngle(angle);
												if (this.animation.getFillType() == -1) {
													this.detailHelper.setSelection(4, (this.animation.getGroupId() != Short.MIN_VALUE) ? (this.animation.getGroupId() + 5) : -1);
												} else {
													this.detailHelper.setSelection((this.animation.getFillType() != Short.MIN_VALUE) ? this.animation.getFillType() : -1, (this.animation.getGroupId() != Short.MIN_VALUE) ? (this.animation.getGroupId() + 5) : -1);
												}
											}
											if (this.animationIndex != 6 && selectedIndex != -1) {
												this.detailHelper.selectItem(selectedIndex);
											}
											this.detailHelper.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
											break;
										}
										case 1: {
											// The chooser shows the stroke colour when a clip id
											// other than -32768 and -1 is set, or when the clip id
											// is -1 and the stroke is known; every other
											// combination clears it.
											this.colorOptions = new AfterPlayComboBox(LayoutMetrics.COMBO_WIDTH, true);
											final int strokeId = this.animation.getStrokeId();
											final int clipId = this.animation.getClipId();
											if (strokeId == Short.MIN_VALUE && clipId == Short.MIN_VALUE) {
												this.colorOptions.clearSelected();
											} else if (clipId != Short.MIN_VALUE) {
												final ColorScheme colorScheme = this.animation.getFillPaint();
												if (clipId != -1) {
													this.colorOptions.selectColor(ColorUtil.getColor(strokeId), clipId, colorScheme);
												} else if (strokeId != Short.MIN_VALUE) {
													this.colorOptions.selectColor(ColorUtil.getColor(strokeId), clipId, colorScheme);
												} else {
													this.colorOptions.clearSelected();
												}
											} else {
												this.colorOptions.clearSelected();
											}
											this.colorOptions.setColors(this.document.getColorMap(), this.document.getCustomColors());
											this.colorOptions.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
											break;
										}
										case 2: {
											(this.directionCombo = new EComboBox(LayoutMetrics.COMBO_WIDTH)).setModel(new DefaultComboBoxModel<>(this.animationPane.fontNames));
											this.directionCombo.setSelectedItem((this.animation.getAttr(32755) != Short.MIN_VALUE) ? this.animation.getText() : null);
											this.directionCombo.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
											break;
										}
									}
									break;
								}
								case 2: {
									// Exit effects work like entrance effects, but the combo is
									// added even when the state table row has no settings.
									if (CustomAnimationPane.exitState[this.animationIndex][0] != -1) {
										this.directionLabel.setDisplayedMnemonic('R');
										final int mnemonicIndex = CustomAnimationPane.exitState[this.animationIndex][2];
										final int iconIndex = CustomAnimationPane.exitState[this.animationIndex][1];
										this.detailHelper.setItems(ActionCommands.exitOptions[this.animationIndex], stripMnemonics(ActionCommands.exitOptions[this.animationIndex]), (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
										this.detailHelper.selectItem((this.animation.getLevel9() != Short.MIN_VALUE) ? this.animation.getLevel9() : -1);
									}
									this.detailHelper.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
									break;
								}
							}
						}
						break;
					}
					break;
				}
				case 2:
				case 3:
				case 4: {
					// Media layouts with a stop-playing row get three radios and the slide-count
					// spinner, grouped with this dialog as listener so selected() can enable the
					// spinner.
					if (this.hasEffect) {
						(this.modeLabel = new ELabel("停止播放")).added(this.headerPanel, 0, 0);
						final int width2 = this.fontMetrics.stringWidth("停止播放");
						this.modeTitle = new ETitle("", this.dialogWidth - width2 - LayoutMetrics.MARGIN * 3);
						this.modeTitle.added(this.headerPanel, LayoutMetrics.MARGIN + width2, 0);
						this.modeRadioA = new ERadioButton("单击时(K)", true, 'K');
						this.modeRadioA.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT);
						this.afterSlideRadio = new ERadioButton("当前幻灯片之后(C)", false, 'C');
						this.afterSlideRadio.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 2);
						this.atTimeRadio = new ERadioButton("在(F):", false, 'F');
						final int radioWidth = this.fontMetrics.stringWidth("在(F):") + LayoutMetrics.RADIO_ICON_WIDTH + LayoutMetrics.GAP;
						this.atTimeRadio.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 3);
						this.repeatButtonGroup = new EButtonGroup(new ERadioButton[] { this.modeRadioA, this.afterSlideRadio, this.atTimeRadio }, this, this);
						// The stored trigger type is the radio index; -32768 leaves all three
						// unselected.
						this.repeatButtonGroup.setSelectIndex((this.animation.getTriggerType() != Short.MIN_VALUE) ? this.animation.getTriggerType() : -1);
						this.delaySpinner4 = new ESpinner(1.0, 1.0, LayoutMetrics.spinnerWidth, 0, null, this);
						this.delaySpinner4.added(this.headerPanel, LayoutMetrics.MARGIN * 2 + radioWidth, LayoutMetrics.ROW_HEIGHT * 3);
						this.delaySpinner4.setLimit(1.0, 999.0, true, false, 1.0);
						// Enabled only for the third radio, the same rule selected() applies
						// later.
						this.delaySpinner4.setEnabled(this.repeatButtonGroup.getSelectIndex() == 2);
						// For trigger type 2 the slide count comes from getSoundId, and -32768
						// shows an empty field.
						if (this.animation.getTriggerType() == 2) {
							final int repeatDelay = this.animation.getSoundId();
							if (repeatDelay != Short.MIN_VALUE) {
								this.delaySpinner4.setValue(repeatDelay);
							} else {
								this.delaySpinner4.getEditor().setText("");
							}
						}
						// Every numeric editor gets this dialog as key listener, so keyTyped
						// filters what can be typed.
						this.delaySpinner4.getEditor().addKeyListener(this);
						this.afterSlideLabel = new ELabel("张幻灯片后");
						this.afterSlideLabel.added(this.headerPanel, LayoutMetrics.MARGIN * 3 + radioWidth + LayoutMetrics.spinnerWidth, LayoutMetrics.ROW_HEIGHT * 3);
						break;
					}
					break;
				}
			}
		}
	}

    /**
     * Builds the contentPanel rows: the sound combo, the after-play combo, and the animate-text
     * combo with its percent spinner and label, then enables or disables them from the dialog type
     * and the selection.
     */
    private void buildEffectsTab() {
        this.captionLabel2 = new ELabel("\u589e\u5f3a");
        this.delayTitleLabel = new ELabel("\u58f0\u97f3(S):", 'S');
        String[] arrstring = this.document.getApplication().getEffectNames();
        // The chooser starts at the application's current index and lists the names returned by
        // getEffectNames.
        this.animationChooser = new AnimationPreviewController(this.document.getApplication().getCurrentIndex(), COMBO_WIDTH, this, arrstring);
        this.captionLabel2.added(this.contentPanel, 0, 0);
        int n2 = this.fontMetrics.stringWidth("\u589e\u5f3a");
        this.captionTitle = new ETitle("", this.dialogWidth - n2 - INDENT * 3);
        this.captionTitle.added(this.contentPanel, n2 + INDENT, 0);
        this.animationChooser.added(this.contentPanel, INDENT, ROW_HEIGHT, this.delayTitleLabel, this.comboWidth, this);
        // A media effect with id 0 cannot change its sound.
        if (this.dialogType >= 2 && this.animationType == 4 && this.animationIndex == 0) {
            this.animationChooser.setEnabled(false);
        }
        // Map the stored sound index onto the entries of the sound combo.
        try {
            // Any exception while choosing the start index is swallowed, leaving the combo at its
            // initial selection.
            int n3;
            // Index 0 and 1 are fixed entries, the next n3 entries are the names in reverse order,
            // and the rest are more fixed entries. With 3 names, sound index 5 selects 8 and
            // after-index 0 selects 3 - 1 - 0 + 2 = 4; applySettings2 decodes indices with the
            // same layout.
            if (arrstring != null) {
                n3 = arrstring.length;
                if (this.animation.getAfterIndex() == -1 && this.animation.getSoundIndex() != -1) {
                    n2 = this.animation.getSoundIndex();
                    if (n2 >= 0 && n2 < 2) {
                        this.animationChooser.setSelectedIndex(n2);
                    } else if (n2 >= 2) {
                        this.animationChooser.setSelectedIndex(n2 + n3);
                    }
                } else if (this.animation.getSoundIndex() == -1 && this.animation.getAfterIndex() != -1) {
                    this.animationChooser.setSelectedIndex(n3 - 1 - this.animation.getAfterIndex() + 2);
                }
            } else {
                // Without names the stored index is used directly, capped at 20.
                this.animationChooser.setSelectedIndex(this.animation.getSoundIndex() > 20 ? 20 : this.animation.getSoundIndex());
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        this.afterPlayLabel = new ELabel("\u52a8\u753b\u64ad\u653e\u540e(A):", 'A');
        this.afterPlayCombo = new AfterPlayComboBox(COMBO_WIDTH, false);
        // Filled from the document's group names and icons.
        this.afterPlayCombo.initItems(this.document.getGroupNames(), this.document.getGroupIcons());
        n2 = this.animation.getLoopType();
        // Loop types 0 and 1 both preselect the anchor colour, id and outline paint unless the
        // colour is -32768 and the id negative; any other loop type only sets the play mode, and
        // -32768 clears the combo.
        if (n2 != -32768) {
            int n4 = this.animation.getAnchorId();
            if (n2 == 0) {
                if (this.animation.getAnchorRgb() == -32768 && n4 < 0) {
                    this.afterPlayCombo.clearSelected();
                } else {
                    this.afterPlayCombo.selectEntry(ColorUtil.getColor(this.animation.getAnchorRgb()), n4, this.animation.getOutlinePaint());
                }
            } else if (n2 == 1) {
                if (this.animation.getAnchorRgb() == -32768 && n4 < 0) {
                    this.afterPlayCombo.clearSelected();
                } else {
                    this.afterPlayCombo.selectEntry(ColorUtil.getColor(this.animation.getAnchorRgb()), this.animation.getAnchorId(), this.animation.getOutlinePaint());
                }
            }
            this.afterPlayCombo.setPlayMode(n2);
        } else {
            this.afterPlayCombo.clearSelected();
        }
        this.afterPlayCombo.added(this.contentPanel, INDENT, ROW_HEIGHT * 2 + ROW_GAP, this.afterPlayLabel, this.comboWidth, this);
        // Exit effects cannot pick an after-play entry; in a multi-selection one exit item
        // disables the combo.
        if (this.selectionCount > 1) {
            boolean bl2 = false;
            for (int i2 = 0; i2 < this.selectionCount; ++i2) {
                if (this.effectItems[i2].getEffectType() != 2) continue;
                bl2 = true;
                break;
            }
            this.afterPlayCombo.setEnabled(!bl2);
        } else {
            this.afterPlayCombo.setEnabled(this.animationType != 2);
        }
        this.motionTextLabel = new ELabel("\u52a8\u753b\u6587\u672c(X):", 'X');
        this.motionTextCombo = new EComboBox(ActionCommands.TEXT_UNITS, COMBO_WIDTH);
        this.motionTextCombo.added(this.contentPanel, INDENT, ROW_HEIGHT * 3 + ROW_GAP * 2, this.motionTextLabel, this.comboWidth, this);
        this.motionTextCombo.addActionListener(this);
        // -32768 leaves no unit selected.
        this.motionTextCombo.setSelectedIndex(this.animation.getSplitMode() != -32768 ? this.animation.getSplitMode() : -1);
        this.delaySpinner = new ESpinner(10.0, 1.0, SHORT_SPINNER_WIDTH, 2, null, this);
        this.delaySpinner.added(this.contentPanel, INDENT * 2 + this.comboWidth + COMBO_WIDTH, ROW_HEIGHT * 3 + ROW_GAP * 2, null, -1, this);
        this.delaySpinner.setLimit(0.0, 1024.0, true, false, 10.0);
        // Attribute 16151 at -32768 shows an empty field instead of the scale percent.
        if (this.animation.getAttr(16151) != -32768) {
            this.delaySpinner.setValue(this.animation.getScalePercent());
        } else {
            this.delaySpinner.getEditor().setText("");
        }
        this.delaySpinner.getEditor().addKeyListener(this);
        this.delayLabel = new ELabel("%\u5ef6\u8fdf(D)", 'D');
        this.delayLabel.added(this.contentPanel, INDENT * 3 + this.comboWidth + COMBO_WIDTH + SHORT_SPINNER_WIDTH, ROW_HEIGHT * 3 + ROW_GAP * 2);
        this.delayLabel.setLabelFor(this.delaySpinner);
        // setDelayEnabled enables the percent field only for a unit other than 0.
        if (this.animation.getSplitMode() != -32768) {
            this.setDelayEnabled(this.animation.getSplitMode());
        }
        // These checks run after setDelayEnabled, so they override it. With several effects
        // selected, one of effect type 4, or a plain or JalsaLio selection, locks the text
        // controls. Plain and JalsaLio also force the first text unit.
        if (this.selectionCount > 1) {
            boolean bl3 = false;
            for (int i3 = 0; i3 < this.selectionCount; ++i3) {
                if (this.effectItems[i3].getEffectType() != 4) continue;
                bl3 = true;
                break;
            }
            if (bl3 || this.isPlainEffect || this.isJalsaLioSelection) {
                if (this.isPlainEffect || this.isJalsaLioSelection) {
                    this.motionTextCombo.setSelectedIndex(0);
                }
                this.motionTextCombo.setEnabled(false);
                this.delaySpinner.setEnabled(false);
                this.delayLabel.setEnabled(false);
            }
            // A -32768 split mode keeps the percent field disabled even when the text controls
            // stayed enabled.
            if (this.animation.getSplitMode() == -32768) {
                this.delaySpinner.setEnabled(false);
                this.delayLabel.setEnabled(false);
            }
        } else if (this.isPlainEffect || this.dialogType >= 2 || this.isJalsaLioSelection) {
            this.motionTextCombo.setEnabled(false);
            this.delaySpinner.setEnabled(false);
            this.delayLabel.setEnabled(false);
        }
        // Media effects never change their sound here, and only id 0 keeps the after-play choice
        // enabled.
        if (this.dialogType >= 2 && this.animationType == 4) {
            if (this.animationIndex != 0) {
                this.afterPlayCombo.setEnabled(false);
            }
            this.animationChooser.setEnabled(false);
        }
    }

    /**
     * Adds the anchor-type section to generalPanel, below the path settings, the settings row or
     * the contentPanel rows depending on the layout, and lines the chooser up with the sound
     * combo's x position.
     */
    private void buildKeyPointTab() {
        this.focusLabel = new ELabel("\u52a8\u753b\u53c2\u8003\u70b9(P):", 'P');
        this.buttonPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4);
        this.focusLabel.added(this.buttonPanel, 0, 0);
        // focusGained passes focus from this label to the chooser's selected button.
        this.focusLabel.addFocusListener(this);
        int n2 = this.fontMetrics.stringWidth("\u52a8\u753b\u53c2\u8003\u70b9(P):");
        this.buttonTitle = new ETitle("", this.dialogWidth - n2 - INDENT * 3);
        this.buttonTitle.added(this.buttonPanel, n2 + INDENT, 0);
        if (this.compactLayout) {
            this.buttonPanel.added(this.generalPanel, INDENT, 9 * ROW_HEIGHT);
        } else if (this.hasEffect) {
            this.buttonPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 6 + SECTION_GAP);
        } else {
            this.buttonPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 4 + SECTION_GAP);
        }
        this.colorSelection = new LayoutChoicePanel(this);
        // The chooser's index is the effect's anchor type, and applySettings2 writes it back.
        this.colorSelection.setSelectedIndex(this.animation.getAnchorType());
        this.focusLabel.setLabelFor(this.colorSelection);
        this.colorSelection.added(this.buttonPanel, this.animationChooser.getX(), ROW_HEIGHT);
        this.buttonPanel.addFocusListener(this);
    }

    /**
     * Enables the percent spinner and its label for any unit index other than 0; nothing changes
     * before delayLabel exists.
     */
    private void setDelayEnabled(int n2) {
        if (this.delayLabel != null) {
            if (this.delaySpinner != null) {
                this.delaySpinner.setEnabled(n2 != 0);
            }
            this.delayLabel.setEnabled(n2 != 0);
        }
    }

    /**
     * Media layout: adds the general, timing and media tabs, attaches the tabbed pane, places
     * headerPanel and contentPanel, builds the play sections and puts them into the media tab.
     * Path effects take buildCompactTabs instead.
     */
    private void buildTabs() {
        if (this.compactLayout) {
            this.buildCompactTabs();
        } else {
            this.tabbedPane.add("\u6548\u679c", this.generalPanel);
            this.tabbedPane.add("\u8ba1\u65f6", this.timingPanel);
            this.alignPanel = new EPanel();
            // The media tab title depends on whether the object was found and then on the media
            // kind.
            if (this.isMissingObject) {
                this.tabbedPane.add("\u5a92\u4f53\u8bbe\u7f6e", this.alignPanel);
            } else if (this.dialogType == 3) {
                this.tabbedPane.add("\u7535\u5f71\u8bbe\u7f6e", this.alignPanel);
            } else if (this.dialogType == 2 || this.dialogType == 4) {
                this.tabbedPane.add("\u58f0\u97f3\u8bbe\u7f6e", this.alignPanel);
            }
            EBeanUtilities.added(this.tabbedPane, this.panel, 0, 0, this.dialogWidth, this.dialogHeight);
            // With the stop-playing row headerPanel takes four rows plus a gap, and contentPanel
            // fills the rest of the height.
            if (this.hasEffect) {
                this.headerPanel.added(this.generalPanel, INDENT, 0);
                this.headerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4 + ROW_GAP);
                this.contentPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 4 + ROW_GAP);
                this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 4 - ROW_GAP);
            } else {
                this.contentPanel.added(this.generalPanel, INDENT, 0);
                this.contentPanel.setSize(this.dialogWidth, this.dialogHeight);
            }
            // computeLayout runs a second time, repeating the init call with the same size.
            this.computeLayout();
            this.buildPlayTab();
            if (this.dialogType == 2 || this.dialogType == 3) {
                this.leftPanel.added(this.alignPanel, INDENT, 0);
            } else if (this.dialogType == 4) {
                this.cutPanel.added(this.alignPanel, INDENT, 0);
                // CD: the track range goes first, and the play section starts three rows and a gap
                // lower.
                this.leftPanel.added(this.alignPanel, INDENT, ROW_HEIGHT * 3 + ROW_GAP);
            }
        }
    }

    /**
     * Builds leftPanel with fillCheck, fadeCheck for movies and the file name line, and for CD the
     * track range. The media data comes from the focused effect's object in single-effect dialogs
     * or from the first selected object, and settings keeps it for the media applySettings
     * overload.
     */
    private void buildPlayTab() {
        // bl2 and bl3 turn true when the selected media objects disagree on isAutoStart or
        // isEmbedded; each is passed as the last argument of the matching check box.
        boolean bl2 = false;
        boolean bl3 = false;
        int n2 = 0;
        ISolidObject[] arriSolidObject = this.document.getApplication().getSelectionModel().getSelectedObjects();
        ISolidObject iSolidObject = null;
        if (this.selectionCount < 1) {
            iSolidObject = this.document.findChildById(this.animation.getRepeatType());
        } else {
            iSolidObject = this.selectedObjects[0];
        }
        this.settings = this.getAnimationData(iSolidObject);
        if (this.selectionCount > 1 && this.settings != null) {
            MediaObject mediaObject;
            // Objects without media data are left out of the comparison.
            for (n2 = 0; n2 < this.selectionCount; ++n2) {
                mediaObject = this.getAnimationData(this.selectedObjects[n2]);
                if (mediaObject == null) continue;
                if (!bl2 && this.settings.isAutoStart() != mediaObject.isAutoStart()) {
                    bl2 = true;
                }
                if (bl3 || this.settings.isEmbedded() == mediaObject.isEmbedded()) continue;
                bl3 = true;
            }
        }
        this.leftPanel = new EPanel();
        if (this.dialogType == 2 || this.dialogType == 4) {
            this.leftPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4 + ROW_GAP * 2);
        } else {
            this.leftPanel.setSize(this.dialogWidth, ROW_HEIGHT * 5 + ROW_GAP * 2);
        }
        this.leftLabel = new ELabel("\u64ad\u653e\u9009\u9879");
        this.leftLabel.added(this.leftPanel, 0, 0);
        int n3 = this.fontMetrics.stringWidth("\u64ad\u653e\u9009\u9879");
        this.leftTitle = new ETitle("", this.dialogWidth - n3 - INDENT * 3);
        this.leftTitle.added(this.leftPanel, n3 + INDENT, 0);
        // Selected only when the first media object auto-starts.
        this.fillCheck = new ECheckBox("\u5faa\u73af\u64ad\u653e\u76f4\u5230\u505c\u6b62(L)", this.settings != null && this.settings.isAutoStart(), 'L', this, this, bl2);
        this.fillCheck.added(this.leftPanel, INDENT, ROW_HEIGHT + ROW_GAP);
        this.fillCheck.addActionListener(this);
        // Movies also get fadeCheck. actionPerformed keeps it and fillCheck from being selected
        // together, and mirrors it with autoCheck.
        if (this.dialogType == 3) {
            this.fadeCheck = new ECheckBox("\u5f71\u7247\u64ad\u5b8c\u8fd4\u56de\u5f00\u5934(R)", this.settings != null && this.settings.isEmbedded(), 'R', this, this, bl3);
            this.fadeCheck.added(this.leftPanel, INDENT, ROW_HEIGHT * 2 + ROW_GAP);
            this.fadeCheck.addActionListener(this);
            this.autoCheck.addActionListener(this);
        }
        this.centerPanel = new EPanel();
        this.centerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 2);
        this.centerLabel = new ELabel("\u4fe1\u606f");
        this.centerLabel.added(this.centerPanel, 0, 0);
        n3 = this.fontMetrics.stringWidth("\u4fe1\u606f");
        this.centerTitle = new ETitle("", this.dialogWidth - n3 - INDENT * 3);
        this.centerTitle.added(this.centerPanel, n3 + INDENT, 0);
        String string = "";
        String string2 = "";
        // 47 is the character '/', so only the text after the last slash is shown.
        if (this.settings != null && (string = this.settings.getFilePath()) != null) {
            string2 = string.lastIndexOf(47) != -1 ? string.substring(string.lastIndexOf(47) + 1) : string;
        }
        String string3 = "";
        // A multi-selection with more than one selected object in the view shows an empty name;
        // otherwise the name is shortened with MediaTextUtil.abbreviatePath.
        if (string2 != null) {
            string3 = this.selectionCount > 1 && arriSolidObject.length > 1 ? "" : MediaTextUtil.abbreviatePath(string2);
        } else {
            string3 = "[CD \u4e50\u66f2]";
        }
        this.bottomLabel = new ELabel("\u6587\u4ef6: ".trim());
        this.bottomLabel.added(this.centerPanel, INDENT, ROW_HEIGHT);
        ELabel eLabel = new ELabel(string3);
        n2 = this.fontMetrics.stringWidth("\u6587\u4ef6: ");
        eLabel.added(this.centerPanel, INDENT + n2, ROW_HEIGHT);
        // The file panel sits below fillCheck for sound and CD and below fadeCheck for movies.
        if (this.dialogType == 2 || this.dialogType == 4) {
            this.centerPanel.added(this.leftPanel, 0, ROW_HEIGHT * 2 + ROW_GAP * 2);
        } else if (this.dialogType == 3) {
            this.centerPanel.added(this.leftPanel, 0, ROW_HEIGHT * 3 + ROW_GAP * 2);
        }
        if (this.dialogType == 4) {
            // cutCount comes only from a CdMediaObject; otherwise it keeps its value.
            if (this.settings != null && this.settings instanceof CdMediaObject) {
                this.cutCount = ((CdMediaObject)this.settings).getTrackCount();
            }
            this.cutPanel = new EPanel();
            this.cutPanel.setSize(this.dialogWidth, ROW_HEIGHT * 3 + ROW_GAP);
            this.cutSelectLabel = new ELabel("\u526a\u8f91\u9009\u62e9(S):", 'S');
            this.cutSelectLabel.added(this.cutPanel, 0, 0);
            int n4 = this.fontMetrics.stringWidth("\u526a\u8f91\u9009\u62e9(S):");
            this.cutTitle = new ETitle("", this.dialogWidth - n4 - INDENT * 3);
            this.cutTitle.added(this.cutPanel, n4 + INDENT, 0);
            this.fadeUnitLabel = new ELabel("\u5f00\u59cb\u66f2\u76ee(T):", 'T');
            n2 = this.fontMetrics.stringWidth("\u5f00\u59cb\u66f2\u76ee(T):") + INDENT;
            n3 = this.fontMetrics.stringWidth("\u7ed3\u675f\u66f2\u76ee(N):") + INDENT;
            // Both spinner labels share the wider of the two widths.
            int n5 = n2 >= n3 ? n2 : n3;
            // The start spinner runs from 1 to cutCount with default 1 and the end spinner from 1
            // to cutCount with default cutCount; both report to stateChanged and share the wider
            // label width.
            this.fadeSpinner = new ESpinner(1.0, 1.0, spinnerWidth, 0, null, this);
            this.fadeSpinner.added(this.cutPanel, INDENT, ROW_HEIGHT, this.fadeUnitLabel, n5, this);
            this.fadeSpinner.setLimit(1.0, this.cutCount, true, false, 1.0);
            this.fadeSpinner.getEditor().addKeyListener(this);
            this.fadeSpinner.addChangeListener(this);
            this.cutSelectLabel.setLabelFor(this.fadeSpinner);
            this.endLabel = new ELabel("\u7ed3\u675f\u66f2\u76ee(N):", 'N');
            this.endSpinner = new ESpinner(this.cutCount, 1.0, spinnerWidth, 0, null, this);
            this.endSpinner.added(this.cutPanel, INDENT, ROW_HEIGHT * 2 + ROW_GAP, this.endLabel, n5, this);
            this.endSpinner.setLimit(1.0, this.cutCount, true, false, this.cutCount);
            this.endSpinner.getEditor().addKeyListener(this);
            this.endSpinner.addChangeListener(this);
            // Stored crop values fill both fields when media data exists; otherwise both start
            // empty.
            if (this.settings != null) {
                this.fadeSpinner.setValue(this.settings.getCropX());
                this.endSpinner.setValue(this.settings.getCropY());
            } else {
                this.fadeSpinner.getEditor().setText("");
                this.endSpinner.getEditor().setText("");
            }
        }
    }

    /**
     * Adds the effect and timing tabs, lays out the header and content panels, and adds the
     * JalsaLio tab when applyPending is set. The tabbed pane is attached to the dialog last, after
     * all its tabs exist.
     */
    private void buildCompactTabs() {
        // The general and timing tabs are always the first two, which is why lineSpacing 1 opens
        // the timing tab in every layout.
        this.tabbedPane.add("\u6548\u679c", this.generalPanel);
        this.tabbedPane.add("\u8ba1\u65f6", this.timingPanel);
        // Path layout: the header takes four rows and two gaps, and contentPanel starts one more
        // gap lower.
        if (this.compactLayout) {
            this.headerPanel.added(this.generalPanel, INDENT, 0);
            this.headerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 4 + ROW_GAP * 2);
            this.contentPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 4 + ROW_GAP * 3);
            this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 4 - ROW_GAP * 2);
        } else if (this.hasEffect) {
            this.headerPanel.added(this.generalPanel, INDENT, 0);
            this.headerPanel.setSize(this.dialogWidth, ROW_HEIGHT * 2 + SECTION_GAP);
            this.contentPanel.added(this.generalPanel, INDENT, ROW_HEIGHT * 2);
            this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 2 - SECTION_GAP);
        } else {
            this.contentPanel.added(this.generalPanel, INDENT, 0);
            this.contentPanel.setSize(this.dialogWidth, this.dialogHeight - ROW_HEIGHT * 2 - SECTION_GAP);
        }
        // computeLayout runs again here, repeating the same sizes and the init call.
        this.computeLayout();
        if (this.applyPending) {
            this.extraOptionsPanel = new EPanel();
            this.tabbedPane.add("JalsaLio \u52a8\u753b", this.extraOptionsPanel);
            this.extraLabel = new ELabel("\u7ec4\u5408\u56fe\u5f62(G):", 'G');
            int n2 = this.fontMetrics.stringWidth("\u7ec4\u5408\u56fe\u5f62(G):");
            // The combo fills the width left after its label; its entries depend on the JalsaLio
            // type, as buildEffectOptions shows.
            this.extraCombo = new EComboBox(this.buildEffectOptions(), this.dialogWidth - n2 - INDENT * 3);
            this.extraCombo.added(this.extraOptionsPanel, INDENT, ROW_GAP, this.extraLabel, n2 + INDENT, this);
            int n3 = this.animation.getSequenceId();
            if (n3 != -32768) {
                // A sequence id of -1 is resolved before display. Emphasis ids 1, 2, 9, 12, 15 and
                // 19 use index 1; otherwise an object with a JalsaLio shape picks index 1 or 2
                // from the directions of the matching effects, and index 0 when the single match
                // is on the JalsaLio shape itself or there is no JalsaLio shape.
                if (n3 == -1) {
                    if (this.animationType == 1 && (this.animationIndex == 1 || this.animationIndex == 2 || this.animationIndex == 9 || this.animationIndex == 12 || this.animationIndex == 15 || this.animationIndex == 19)) {
                        n3 = 1;
                    } else {
                        JalsaLioShape jalsaLioShape = JalsaLioUtil.jalsaLioOf(this.document.findChildById(this.animation.getRepeatType()));
                        if (jalsaLioShape != null) {
                            Vector vector = this.collectMatchingItems(this.animation);
                            int n6 = vector.size();
                            int n4 = 0;
                            boolean bl2 = true;
                            for (int n5 = 0; n5 < n6; ++n5) {
                                if (n5 == 0) {
                                    n4 = ((AnimationEffect)vector.get(n5)).getDirection();
                                }
                                int n7 = 0;
                                if (n5 > 0) {
                                    n7 = ((AnimationEffect)vector.get(n5)).getDirection();
                                }
                                if (!bl2) continue;
                                bl2 = n7 == 1;
                            }
                            if (n4 == 0 && bl2) {
                                n3 = 1;
                            } else {
                                n3 = 2;
                            }
                            // A single matching item that is the JalsaLio shape itself uses
                            // grouping 0. So does an object without JalsaLio.
                            if (n6 == 1 && this.animation.getRepeatType() == jalsaLioShape.getObjectID()) {
                                n3 = 0;
                            }
                        } else {
                            n3 = 0;
                        }
                    }
                }
                // The index is turned into a name because the combo's positions do not follow
                // sequenceNames indices.
                this.layoutName = ActionCommands.sequenceNames[n3];
                this.extraCombo.setSelectedItem(this.layoutName);
            } else {
                this.extraCombo.setSelectedIndex(-1);
            }
            // Checked when attribute 16576 is -32768 or the effect is text-linked; the -32768 test
            // is also the last argument.
            this.extraCheck = new ECheckBox("\u5012\u5e8f(R)", this.animation.getAttr(16576) == -32768 || this.animation.isTextLinked(), 'R', this, this, this.animation.getAttr(16576) == -32768);
            this.extraCheck.added(this.extraOptionsPanel, INDENT, FIELD_HEIGHT + ROW_GAP * 2);
            // Not available for the first sequence name; actionPerformed repeats this rule
            // whenever the choice changes.
            this.extraCheck.setEnabled(!this.extraCombo.getSelectedText().equalsIgnoreCase(ActionCommands.sequenceNames[0]));
            this.extraCombo.addActionListener(this);
            // The combo is locked when the effect has an order (getOrder2 is not -1) or when
            // EffectOptionsMenu reports an animated item among effectItems.
            if (this.animation != null && this.animation.getOrder2() != -1 || EffectOptionsMenu.hasAnimatedItem(this.effectItems)) {
                this.extraCombo.setEnabled(false);
            }
        }
        EBeanUtilities.added(this.tabbedPane, this.panel, 0, 0, this.dialogWidth, this.dialogHeight);
    }

	private int type;

	private ELabel desLabel;

	private BinderManager binderManager;

	private ELabel desLabel2;

	/**
	 * Start combo of the timing tab; its index is the effect's direction, and applySettings3
	 * writes the direction from directionCombo.
	 */
	private EComboBox effectCombo3;

	private ESpinner contentSpinner2;

	private ELabel desLabel4;

	/**
	 * Editable speed combo. A preset entry or typed text, with or without the seconds suffix, is
	 * parsed by applySettings3.
	 */
	private EComboBox effectCombo2;

	/**
	 * Editable repeat combo. A preset entry or a typed number is parsed by applySettings3.
	 */
	private EComboBox effectCombo1;

	/**
	 * Rewind check box of the timing tab, disabled with repeat entries past index 5.
	 */
	private ECheckBox box6;

	private ECheckBox box7;

	/**
	 * Effect type read by initTimingControls; -32768 here or in effectIndex keeps repeat and
	 * rewind enabled.
	 */
	private int effectCategory;

	private int effectIndex;

	private String[] strings;

	/**
	 * Positions parallel to the vector returned by the last collectMatchingItems call: a scheme
	 * index or a grid column for each match, rewritten on every call.
	 */
	private Vector effects;

	/**
	 * Grid row used by collectMatchingItems when no scheme is loaded.
	 */
	private int rowIndex;

	/**
	 * Collects every effect whose trigger shape id equals that of the given effect and records
	 * each match's position in effects. Without a scheme, or for an ordered effect, it scans the
	 * trigger grid and records columns; otherwise it scans the scheme and records indices. Callers
	 * rely on effects matching the returned order.
	 */
	private Vector collectMatchingItems(AnimationEffect effect) {
		Vector matches = new Vector();
		int hasOrder = (effect.getOrder2() == -1 ? 0 : 1);
		this.effects = new Vector();
		if (this.animSequence == null) {
			// Without a scheme the group comes from the grid effect at rowIndex and insertOffset
			// instead of the argument.
			effect = this.animManager.getEffect(this.rowIndex, this.insertOffset);
		}
		int group = effect.getTriggerShapeId();
		if ((this.animSequence == null) || (hasOrder != 0)) {
			int[][] rows = this.document.getRowList();
			for (int count = 0; count < rows.length; count++) {
				// Each row has its object id in column 0 and one effect per later column, so a row
				// of length n holds n - 1 effects at grid columns 0 to n - 2.
				for (int index = 0; index < rows[count].length - 1; index++) {
					AnimationEffect candidate = this.animManager.getEffect(count, index);
					if ((candidate != null) && (candidate.getTriggerShapeId() == group)) {
						matches.add(candidate);
						// For grid matches the stored value is the grid column; the row array
						// column is one more, as the unique-id search in applySettings shows.
						this.effects.add(Integer.valueOf(index));
					}
				}
			}
		} else {
			int count = this.animSequence.getCount();
			for (int index = 0; index < count; index++) {
				AnimationEffect candidate = this.animSequence.getEffect(index);
				if (candidate.getTriggerShapeId() == group) {
					matches.add(candidate);
					this.effects.add(Integer.valueOf(index));
				}
			}
		}
		return matches;
	}

	/**
	 * The array position does not match the sequenceOptions index; without the group option,
	 * position 0 holds sequenceOptions[1]. For example, JalsaLio type 83 with grouping allowed
	 * yields options 0, 1, 2, 5 and 6.
	 */
	private String[] buildEffectOptions() {
		// groupOk decides whether sequenceNames[0] is offered at all.
		boolean groupOk = canUseGroupOptions();
		String[] names;
		if (groupOk) {
			names = new String[] { ActionCommands.sequenceNames[0], ActionCommands.sequenceNames[1],
					ActionCommands.sequenceNames[2] };
		} else {
			names = new String[] { ActionCommands.sequenceNames[1], ActionCommands.sequenceNames[2] };
		}
		// The pane's JalsaLio type, set in initState, widens the list: the first group of types
		// adds sequenceNames 3 and 4, the second adds 5 and 6, and any other type keeps the base
		// list.
		switch (this.animationPane.getJalsalioType()) {
			case 2:
			case 9:
			case 10:
			case 11:
			case 15:
			case 23:
			case 24:
			case 26:
			case 30:
			case 46:
			case 86:
			case 116:
			case 117:

				if (groupOk) {
					names = new String[] { ActionCommands.sequenceNames[0], ActionCommands.sequenceNames[1],
							ActionCommands.sequenceNames[2], ActionCommands.sequenceNames[3],
							ActionCommands.sequenceNames[4] };
				} else {
					names = new String[] { ActionCommands.sequenceNames[1], ActionCommands.sequenceNames[2],
							ActionCommands.sequenceNames[3], ActionCommands.sequenceNames[4] };
				}
				break;
			case 83:
			case 84:
			case 114:
				if (groupOk) {
					names = new String[] { ActionCommands.sequenceNames[0], ActionCommands.sequenceNames[1],
							ActionCommands.sequenceNames[2], ActionCommands.sequenceNames[5],
							ActionCommands.sequenceNames[6] };
				} else {
					names = new String[] { ActionCommands.sequenceNames[1], ActionCommands.sequenceNames[2],
							ActionCommands.sequenceNames[5], ActionCommands.sequenceNames[6] };
				}
				break;
			default:
				break;
		}
		return names;
	}

	/**
	 * Returns false only when a sequence exists, at least one JalsaLio-backed effect in it has a
	 * different group than this.animation, and the last JalsaLio effect seen has a nonzero step
	 * count. With no sequence it always returns true.
	 */
	private boolean canUseGroupOptions() {
		DocumentModel model = this.document.getModel();
		if (this.animSequence != null) {
			int count = this.animSequence.getCount();
			boolean allSmart = true;
			int groupId = this.animation.getTriggerShapeId();
			int mixed = 0;
			for (int index = 0; index < count; index++) {
				AnimationEffect effect = this.animSequence.getEffect(index);
				if (model.getRowList2().findChildById(effect.getRepeatType()).isJalsaLio()) {
					// allSmart is reassigned, not combined, so only the last JalsaLio effect in
					// the sequence decides it.
					allSmart = effect.getSequenceId() == 0;
					if (groupId != effect.getTriggerShapeId()) {
						mixed++;
					}
				}
			}

			// The empty branch is the allowed case: no JalsaLio effect in another group, or the
			// last JalsaLio effect has sequence id 0. For example two JalsaLio effects in other
			// groups, the last with sequence id 2, give mixed 2 and allSmart false, so the method
			// returns false.
			if ((mixed <= 0) || (allSmart)) {
				;
			} else
				return false;
		}

		return true;
	}

	/**
	 * Body-text layout: buildCompactTabs adds the general, timing and, when requested, JalsaLio
	 * tabs, then the body-text tab is appended and filled.
	 */
	private void initBodyTextTab() {
		this.bodyPanel = new EPanel();
		buildCompactTabs();
		this.tabbedPane.add("正文文本动画", this.bodyPanel);
		initTextBuildControls();
	}

	/**
	 * Fills the body-text tab with the group-text combo, durationCheckBox with its seconds
	 * spinner, autoPlayCheck and lockCheckBox, and narrows the grouping choices for title
	 * placeholders.
	 */
	private void initTextBuildControls() {
		this.groupLabel = new ELabel("组合文本(G):", 'G');

		int flag = 0;
		int cols = 0;
		ISolidObject object = null;
		Object carview = null;
		// Single-effect dialogs use the focused effect's object. In a multi-selection an effect
		// with order -1 uses its own object, another order picks the object with that id, and
		// -32768 leaves none.
		if (this.selectionCount < 1) {
			object = this.document.findChildById(this.animation.getRepeatType());
		} else {
			int anchorKey = this.animation.getOrder2();
			if (anchorKey == -1) {
				if (this.animation.getRepeatType() != -32768)
					object = this.document.findChildById(this.animation.getRepeatType());
			} else if (anchorKey != -32768) {
				object = this.document.findChildById(anchorKey);
			}
		}
		String[] object_caoview = null;

		// If any selected object is a title or picture-like placeholder, only the first grouping
		// option is offered, and cols records the limit.
		if (this.selectionCount > 1) {
			boolean hasPlaceholder = false;
			for (int i = 0; i < this.selectionCount; i++) {
				ISolidObject item = this.document.findChildById(this.effectItems[i].getRepeatType());
				if ((item != null) && ((ShapeUtil.isTitleType(item.getPlaceHolderType()))
						|| (ShapeUtil.isPictureLike(item.getPlaceHolderType())))) {
					hasPlaceholder = true;
					break;
				}
			}
			if (hasPlaceholder) {
				cols = 1;
				object_caoview = new String[] { ActionCommands.groupTextOptions[0] };
			} else {
				object_caoview = ActionCommands.groupTextOptions;
			}

		} else if ((object != null) && (ShapeUtil.isTitleType(object.getPlaceHolderType()))) {
			cols = 1;
			object_caoview = new String[] { ActionCommands.groupTextOptions[0] };
		} else {
			object_caoview = ActionCommands.groupTextOptions;
		}
		// The width is measured from groupTextOptions[2] even when only the first option is
		// listed.
		this.effectCombo = new EComboBox(object_caoview,
				this.fontMetrics.stringWidth(ActionCommands.groupTextOptions[2]) + LayoutMetrics.arrowWidth
						+ LayoutMetrics.margin * 2);
		int stringWidth = this.fontMetrics.stringWidth("组合文本(G):");
		this.effectCombo.added(this.bodyPanel, LayoutMetrics.margin, 0,
				this.groupLabel, stringWidth + LayoutMetrics.margin, this);
		this.effectCombo.addActionListener(this);

		// Selected when attribute 16019 is -32768 or the effect auto-plays; the -32768 test is
		// also the last argument, as for the other check boxes.
		this.durationCheckBox = new ECheckBox("每隔(U)",
				this.animation.getAttr(16019) == -32768 || this.animation.isAutoPlay(), 'U', this, this,
				this.animation.getAttr(16019) == -32768);
		int checkWidth = this.fontMetrics.stringWidth("每隔(U)") + LayoutMetrics.checkIconWidth
				+ LayoutMetrics.rowGap + LayoutMetrics.margin;
		this.durationCheckBox.added(this.bodyPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		this.durationCheckBox.addChangeListener(this);

		// 0 to 60 seconds in steps of 0.5 with one decimal. It shows the stored delay only when
		// the box starts selected and the delay is not -32768.
		this.countSpinner = new ESpinner(0.0, 0.5, LayoutMetrics.spinnerWidth, 1, null, this);
		this.countSpinner.setLimit(0.0, 60.0, true, false, 0.0);
		this.countSpinner.added(this.bodyPanel, LayoutMetrics.margin + checkWidth,
				LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		this.countSpinner.getEditor().addKeyListener(this);
		this.countLabel = new ELabel(" 秒".trim());
		this.countLabel.added(this.bodyPanel, LayoutMetrics.margin * 2 + checkWidth + LayoutMetrics.spinnerWidth,
				LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		this.countSpinner.setEnabled(this.durationCheckBox.isSelected());
		this.countLabel.setEnabled(this.durationCheckBox.isSelected());
		if ((this.durationCheckBox.isSelected()) && (this.animation.getDelayTime() != -32768.0F)) {
			this.countSpinner.setValue(this.animation.getDelayTime());
		}

		// Uses attribute 16144 the same way; lockCheckBox below uses 16145 with isLooping.
		this.autoPlayCheck = new ECheckBox("动画形状(A)",
				this.animation.getAttr(16144) == -32768 || this.animation.isAutoPlay(), 'A', this, this,
				this.animation.getAttr(16144) == -32768);
		this.autoPlayCheck.added(this.bodyPanel, LayoutMetrics.margin,
				LayoutMetrics.rowHeight * 2 + LayoutMetrics.rowGap * 2);
		this.lockCheckBox = new ECheckBox("相反顺序(V)",
				this.animation.getAttr(16145) == -32768 || this.animation.isLooping(), 'V', this, this,
				this.animation.getAttr(16145) == -32768);
		this.lockCheckBox.added(this.bodyPanel, LayoutMetrics.margin,
				LayoutMetrics.rowHeight * 3 + LayoutMetrics.rowGap * 3);

		// With the grouping limited, the combo shows option 0, or nothing when the shape target is
		// -32768.
		if (cols != 0) {
			this.effectCombo.setSelectedIndex(this.animation.getShapeTarget() == -32768 ? -1 : 0);
		} else {
			int selected = -1;
			// A -32768 target takes the target of the last item whose target is not -1; targets
			// -1, 2, 1 select index 1.
			if (this.animation.getShapeTarget() == -32768) {
				for (int j = 0; j < this.selectionCount; j++) {
					if (this.effectItems[j].getShapeTarget() != -1) {
						selected = this.effectItems[j].getShapeTarget();
					}
				}
			} else {
				selected = this.animation.getShapeTarget();
			}
			this.effectCombo.setSelectedIndex(selected);
			// The empty statement keeps the combo enabled; an ordered effect or an animated item
			// among effectItems disables it.
			if (((this.animation == null) || (this.animation.getOrder2() == -1))
					&& (!EffectOptionsMenu.hasAnimatedItem(this.effectItems)))
				;
			else
				this.effectCombo.setEnabled(false);
		}
	}

	/**
	 * Builds the timing tab: start, delay, speed and repeat rows and the rewind box, then disables
	 * rows the selected effects cannot use and builds the trigger section. Column 5 of the
	 * effect's state table row decides whether repeat and rewind are available.
	 */
	private void initTimingControls() {
		boolean animEnabled = true;
		if ((this.effectCategory == -32768) || (this.effectIndex == -32768)) {
			animEnabled = true;
		} else {
			switch (this.effectCategory) {
				case 0:
					animEnabled = CustomAnimationPane.enterState[this.effectIndex][5] != -1;
					break;
				case 1:
					animEnabled = CustomAnimationPane.stressState[this.effectIndex][5] != -1;
					break;
				case 2:
					animEnabled = CustomAnimationPane.exitState[this.effectIndex][5] != -1;
					break;

			}

			;
		}

		// All four row labels share the width of the widest label.
		int labelWidth = 0;
		int[] widths = { this.fontMetrics.stringWidth("开始(S):"), this.fontMetrics.stringWidth("延迟(D):"),
				this.fontMetrics.stringWidth("速度(E):"), this.fontMetrics.stringWidth("重复(R):") };
		for (int i = 0, length = widths.length; i < length; i++) {
			labelWidth = labelWidth > widths[i] ? labelWidth : widths[i];
		}

		this.desLabel2 = new ELabel("开始(S):", 'S');
		this.effectCombo3 = new EComboBox(ActionCommands.startOptions, LayoutMetrics.comboWidth);
		this.effectCombo3.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowGap, this.desLabel2,
				labelWidth + LayoutMetrics.margin, this);
		// The start combo's index is the effect's direction; -32768 shows nothing.
		this.effectCombo3.setSelectedIndex(this.animation.getDirection() == -32768 ? -1 : this.animation.getDirection());

		this.delayLabel = new ELabel("延迟(D):", 'D');
		// 0 to 60 seconds in steps of 0.25 with two decimals. The stored start time is rounded to
		// hundredths first, so 1.236 shows as 1.24.
		this.delaySpinner2 = new ESpinner(0.0, 0.25, LayoutMetrics.spinnerWidth, 2, null, this);
		this.delaySpinner2.setLimit(0.0, 60.0, true, false, 0.0);
		if (this.animation.getStartTime() != -32768.0F) {
			float value = this.animation.getStartTime();
			this.delaySpinner2.setValue(Math.round(value * 100.0F) / 100.0F);
		} else {
			this.delaySpinner2.getEditor().setText("");
		}

		this.delaySpinner2.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2,
				this.delayLabel,
				labelWidth + LayoutMetrics.margin, this);
		this.delaySpinner2.getEditor().addKeyListener(this);

		this.hintLabel = new ELabel(" 秒".trim());
		this.hintLabel.added(this.timingPanel, LayoutMetrics.margin * 3 + labelWidth + LayoutMetrics.spinnerWidth,
				LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2);

		boolean showSpeedEffects = false;
		// Emphasis ids 4, 6, 7, 28 and 30 use the alternative speed title and list; applySettings3
		// looks typed speeds up in the same list for those ids.
		if ((this.effectCategory == 1) && ((this.effectIndex == 4)
				|| (this.effectIndex == 6) || (this.effectIndex == 7) || (this.effectIndex == 28) || (this.effectIndex == 30))) {
			this.desLabel4 = new ELabel(ActionCommands.altSpeedTitles[1], 'N');
			this.effectCombo2 = new EComboBox(ActionCommands.altSpeedOptions, LayoutMetrics.comboWidth);
		} else if ((this.effectCategory == 1) && (this.effectIndex == -32768)) {
			boolean allowed = false;
			for (int i = 0; i < this.selectionCount; i++) {
				int id = this.effectItems[i].getEffectId();
				if ((id != 4) && (id != 6) && (id != 7) && (id != 28) && (id != 30)) {
					allowed = true;
					break;
				}
			}
			if (!allowed) {
				this.desLabel4 = new ELabel(ActionCommands.altSpeedTitles[1], 'N');
				this.effectCombo2 = new EComboBox(ActionCommands.altSpeedOptions, LayoutMetrics.comboWidth);
			} else {
				this.desLabel4 = new ELabel("速度(E):", 'E');
				this.effectCombo2 = new EComboBox(ActionCommands.speedOptions, LayoutMetrics.comboWidth);
				showSpeedEffects = true;
			}
		} else {
			this.desLabel4 = new ELabel("速度(E):", 'E');
			this.effectCombo2 = new EComboBox(ActionCommands.speedOptions, LayoutMetrics.comboWidth);
			showSpeedEffects = true;
		}

		this.effectCombo2.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight * 2 + LayoutMetrics.rowGap * 3,
				this.desLabel4, labelWidth + LayoutMetrics.margin, this);
		this.effectCombo2.setEditable(true);

		// With the pane's speedState at 0, timing -1 shows a free duration computed with
		// NumberMath.power on end minus start, followed by the seconds suffix.
		if (this.animationPane.speedState == 0) {
			int timing = this.animation.getTiming();
			if (timing == -1) {
				float value = (float) NumberMath.power(this.animation.getEnd() - this.animation.getStart(), 2.0);
				this.effectCombo2.editor.setText(String.valueOf(value).concat(" 秒"));
			} else if (timing != -32768) {

				// In the normal list a timing past the end shows index 3 when it is 6 and nothing
				// otherwise; applySettings3 also compares timing 6 as 3.
				if (showSpeedEffects) {
					if (timing >= ActionCommands.speedOptions.length) {
						if (timing == 6) {
							this.effectCombo2.setSelectedIndex(3);
						} else {
							this.effectCombo2.setSelectedIndex(-1);
						}
					} else {
						this.effectCombo2.setSelectedIndex(timing);
					}
				} else {
					this.effectCombo2.setSelectedIndex(timing);
				}
			} else {
				this.effectCombo2.setSelectedIndex(-1);
			}

		} else {
			this.effectCombo2.setSelectedIndex(-1);
		}

		int unusedCount = 0;
		this.captionLabel = new ELabel("重复(R):", 'R');
		this.effectCombo1 = new EComboBox(ActionCommands.repeatOptions, LayoutMetrics.comboWidth);
		this.effectCombo1.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight * 3 + LayoutMetrics.rowGap * 4,
				this.captionLabel, labelWidth + LayoutMetrics.margin, this);
		this.effectCombo1.setEnabled(animEnabled);
		this.effectCombo1.setEditable(true);
		// Easing -1 shows the free repeat value from getSpeed: whole numbers without decimals, so
		// 3.0 shows as 3, and others as given, like 2.5.
		if (this.animation.getEasing() == -1) {
			float value = this.animation.getSpeed();
			String text = String.valueOf(value);
			boolean isIntegerValue = (value * 1000.0F == (int) value * 1000);
			if (isIntegerValue) {
				this.effectCombo1.editor.setText(String.valueOf((int) value));
			} else {
				this.effectCombo1.editor.setText(text);
			}

		} else {
			this.effectCombo1.setSelectedIndex(
					this.animation.getEasing() == -32768 ? -1 : this.animation.getEasing());
		}
		this.effectCombo1.addActionListener(this);

		this.box6 = new ECheckBox("播完后快退(W)", this.animation.isReverse(), 'W', this);
		this.box6.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight * 4 + LayoutMetrics.rowGap * 4);
		this.box6.setEnabled(animEnabled);
		// Repeat entries past index 5 disable the rewind box, the same threshold actionPerformed
		// applies to autoCheck.
		if (this.effectCombo1.getSelectedIndex() > 5) {
			this.box6.setEnabled(false);
		}
		// The pane's speedDisable above 0 locks the speed combo regardless of the effect.
		if (animationPane.speedDisable > 0) {
			this.effectCombo2.setEnabled(false);
		} else {
			this.effectCombo2.setEnabled(animEnabled);
		}
		// Multi-selection: an emphasis item with one of the alternative ids locks repeat and
		// rewind; a media item (type 4) locks speed, and a media item with id above 0 also locks
		// repeat and rewind.
		if (this.selectionCount > 1) {
			int typeFourCount = 0;
			int typeFourWithDelay = 0;
			boolean lockFlag = false;
			for (int idx = 0; idx < this.selectionCount; idx++) {
				if (this.effectItems[idx].getEffectType() == 4) {
					typeFourCount++;
					if (this.effectItems[idx].getEffectId() > 0) {
						typeFourWithDelay++;
					}
				} else if ((this.effectItems[idx].getEffectType() == 1)
						&& ((this.effectItems[idx].getEffectId() == 30) || (this.effectItems[idx].getEffectId() == 7) || (this.effectItems[idx]
								.getEffectId() == 28) || (this.effectItems[idx].getEffectId() == 6) || (this.effectItems[idx]
										.getEffectId() == 4))) {
					lockFlag = true;
				}
			}
			if (lockFlag) {
				this.effectCombo1.setEnabled(false);

				this.box6.setEnabled(false);
			}
			if (typeFourCount > 0) {
				this.effectCombo2.setEnabled(typeFourCount == 0);
				this.effectCombo1.setEnabled(typeFourWithDelay == 0);
				this.box6.setEnabled(typeFourWithDelay == 0);
			}
		} else if ((this.type >= 2) && (this.effectCategory == 4)) {
			this.effectCombo2.setEnabled(false);
			if (this.effectIndex > 0) {
				this.effectCombo3.setEnabled(false);
				this.delaySpinner2.setEnabled(false);
				this.hintLabel.setEnabled(false);
				this.effectCombo1.setEnabled(false);
				this.box6.setEnabled(false);
			}
		} else if (this.effectCategory == 1) {
			if ((this.effectIndex == 30) || (this.effectIndex == 7) || (this.effectIndex == 28) || (this.effectIndex == 6)
					|| (this.effectIndex == 4)) {
				this.effectCombo1.setEnabled(false);
				this.box6.setEnabled(false);
			}
		}

		// The trigger section is built after the timing rows; initTriggerState later places it in
		// contentPanel.
		buildTriggerPanel();
		if (this.document != null) {
			int childCount = this.document.getChildCount();
			// On documents with 0 or 1 children, an effect without its own object, when a title
			// placeholder is among the selected objects, cannot repeat or rewind.
			if ((childCount == 0) || (childCount == 1)) {
				ISolidObject object = null;
				int anchorKey = this.animation.getOrder2();
				boolean hasPlaceholder = false;
				if (anchorKey == -1) {
					if (this.animation.getRepeatType() == -32768) {
						for (int idx = 0; idx < this.selectionCount; idx++) {
							if ((this.selectedObjects[idx] != null)
									&& (SlideUtils.isTitleType(this.selectedObjects[idx].getPlaceHolderType()))) {
								hasPlaceholder = true;
								break;
							}
						}
					} else {
						object = this.document.findChildById(this.animation.getRepeatType());
					}
				} else if (anchorKey != -32768) {
					object = this.document.findChildById(anchorKey);
				}
				if ((object == null) && (hasPlaceholder)) {
					this.effectCombo1.setEnabled(false);
					this.box6.setEnabled(false);
				}
			}
		}

		// initTriggerState runs only while document.isReady() returns false.
		if (!this.document.isReady()) {
			initTriggerState();
		}
	}

	/**
	 * Returns the object's data as a MediaObject, or null when the object is null or holds other
	 * data.
	 */
	private MediaObject getAnimationData(ISolidObject object) {
		if ((object != null) && ((object.getDataByPointer() instanceof MediaObject))) {
			return (MediaObject) object.getDataByPointer();
		}
		return null;
	}

	private int panelWidth;

	private ELabel effectLabel;

	private AnimationPreviewController previewController;

	private int columnOffset;

	private ELabel startLabel;

	private ELabel speedLabel;

	private EComboBox speedCombo;

	private ELabel afterLabel;

	// 触发器 begin
	private ETitle triggerTitle;

	/**
	 * Created in buildUi, filled by buildTriggerPanel and placed in contentPanel by
	 * initTriggerState.
	 */
	private EPanel triggerPanel;

	private ELabel triggerLabel;

	/**
	 * None and on-click radios built in buildTriggerPanel; initTriggerState enables objectCombo
	 * only for index 1.
	 */
	private EButtonGroup triggerGroup;

	private ECheckBox rewindCheck;

	private ETitle textTitle;

	/**
	 * Effects touched by the current apply. applySettings reselects them in the view and, when
	 * auto preview is on, plays only them.
	 */
	private Vector changedEffects;

	/**
	 * Created empty by applySettings and handed to view.setExtraEffects.
	 */
	private Vector extraEffects;

	/**
	 * Passed to view.selectEffects; applySettings sets it after the body-text step.
	 */
	private boolean orderChanged;

	private boolean groupChanged;

	/**
	 * applySettings runs applyJalsalioStyle only when this is set and the layout is the general
	 * one.
	 */
	private boolean jalsaLioChanged;

	private float ratio;

	/**
	 * Cleared and dropped at the end of applySettings.
	 */
	private Vector groupItems;

	// 根据当前动画设置触发器选项
	private void initTriggerState() {
		// The trigger section goes five rows and five small gaps down in contentPanel.
		triggerPanel.added(contentPanel, LayoutMetrics.GAP, LayoutMetrics.ROW_HEIGHT * 5 + LayoutMetrics.SMALL_GAP * 5);
		// The grid constructor (objectIndex -1) starts on the on-click radio and selects the
		// object whose id is column 0 of row baseIndex.
		if (objectIndex == -1) {
			triggerGroup.setSelectIndex(1);
			int[][] rows = document.getRowList();
			Object target = null;
			if (document != null) {
				Vector objects = AnimationUtils.collectPlaceholderObjects(document);
				int count = objects != null ? objects.size() : 0;
				for (int index = 0; index < count; index++) {
					if (((ISolidObject) objects.get(index)).getObjectID() == rows[baseIndex][0]) {
						objectCombo.setEnabled(true);
						objectCombo.setSelectedIndex(index);
						break;
					}
				}
			}
		} else if (selectionCount > 1) {
			// Values above 65535 mark items from the trigger grid. A grid item first gives
			// firstGrouped 0; list items before the first grid item give hasPlain 1 and
			// firstGrouped at that item; no grid item leaves firstGrouped -1. For {3, 65540}
			// hasPlain is 1 and firstGrouped 1, so both radios are cleared.
			int hasPlain = 0;
			int firstGrouped = -1;
			int length = effectIndices.length;
			for (int index = 0; index < length; index++) {
				if (index == 0 && effectIndices[0] > 65535) {
					hasPlain = 0;
					firstGrouped = 0;
					break;
				}
				if (effectIndices[index] > 65535) {
					hasPlain = 1;
					firstGrouped = index;
					break;
				}
				hasPlain = 1;
			}
			int[][] rows = document.getRowList();
			if (hasPlain != 0 && firstGrouped > 0) {
				triggerGroup.setSelectIndex(-1);
			} else if (firstGrouped == 0) {
				triggerGroup.setSelectIndex(1);
				int sameGroup = 1;
				int indexCount = effectIndices.length;
				for (int index = 1; index < indexCount; index++) {
					// 高16位为触发器分组
					if (effectIndices[0] >> 16 != effectIndices[index] >> 16) {
						sameGroup = 0;
						break;
					}
				}
				if (sameGroup != 0) {
					Vector objects = AnimationUtils.collectPlaceholderObjects(document);
					int count = objects != null ? objects.size() : 0;
					for (int index = 0; index < count; index++) {
						// The row is index / 65536 - 1, the inverse of column + 65536 * (1 + row)
						// in applySettings; 65540 gives row 0, column 4.
						if (((ISolidObject) objects.get(index)).getObjectID() == rows[effectIndices[firstGrouped] / 65536 - 1][0]) {
							objectCombo.setSelectedIndex(index);
							break;
						}
					}
				} else {
					objectCombo.setSelectedIndex(-1);
				}
			} else if (firstGrouped == -1) {
				triggerGroup.setSelectIndex(0);
			}
		}
		contentPanel.repaint();
		// Except in the grid constructor, the object combo is usable only with the on-click radio.
		if (objectIndex != -1) {
			objectCombo.setEnabled(triggerGroup.getSelectIndex() == 1);
		}
		// A media effect (type 4) locks the trigger choice; in a multi-selection one media item is
		// enough, and the method returns either way.
		if (selectionCount > 1) {
			for (int index = 0; index < selectionCount; index++) {
				if (effectItems[index].getEffectType() == 4) {
					triggerGroup.setEnabled(false);
					objectCombo.setEnabled(false);
					return;
				}
			}
			return;
		}
		if (animation.getEffectType() == 4) {
			triggerGroup.setEnabled(false);
			objectCombo.setEnabled(false);
		}
	}

	// 创建触发器界面
	private void buildTriggerPanel() {
		triggerLabel = new ELabel("\u89e6\u53d1\u5668");
		triggerPanel.setSize(panelWidth, LayoutMetrics.LINE_HEIGHT * 3 + LayoutMetrics.SMALL_GAP);
		triggerLabel.added(triggerPanel, 0, 0);
		int labelWidth = fontMetrics.stringWidth("\u89e6\u53d1\u5668");
		triggerTitle = new ETitle("", panelWidth - labelWidth - LayoutMetrics.GAP * 3);
		triggerTitle.added(triggerPanel, LayoutMetrics.GAP + labelWidth, 0);
		noneRadio = new ERadioButton("\u65e0(N)", true, 'N');
		noneRadio.added(triggerPanel, 0, LayoutMetrics.LINE_HEIGHT);
		clickRadio = new ERadioButton("\u5355\u51fb\u4e0b\u5217\u5bf9\u8c61\u65f6\u542f\u52a8\u6548\u679c(C):", false, 'C');
		int clickWidth = fontMetrics.stringWidth("\u5355\u51fb\u4e0b\u5217\u5bf9\u8c61\u65f6\u542f\u52a8\u6548\u679c(C):") + LayoutMetrics.CHECK_ICON_WIDTH
				+ LayoutMetrics.SMALL_GAP;
		clickRadio.added(triggerPanel, 0, 2 * LayoutMetrics.LINE_HEIGHT + LayoutMetrics.SMALL_GAP);
		// The two radios form triggerGroup with this dialog as its listener.
		triggerGroup = new EButtonGroup(new ERadioButton[] { noneRadio, clickRadio }, this, this);
		objectCombo = new EComboBox(ComboWidths.LONG);
		objectCombo.added(triggerPanel, clickWidth + LayoutMetrics.GAP, 2 * LayoutMetrics.LINE_HEIGHT
				+ LayoutMetrics.SMALL_GAP);
		Vector objects = null;
		Hashtable indexById = null;
		if (document != null) {
			objects = AnimationUtils.collectPlaceholderObjects(document);
			int count = objects != null ? objects.size() : 0;
			String[] names = new String[count];
			// Each entry is the object's show text, followed by ':' and the object's text when the
			// condition below holds; indexById maps object ids to combo positions.
			for (int index = 0; index < count; index++) {
				ISolidObject solidObject = (ISolidObject) objects.get(index);
				names[index] = document.getShowTextById(solidObject.getObjectID());
				String text = animManager.getText(solidObject);
				if (text != null
						&& (text.trim().length() != 0 || text.charAt(0) != '\r' && text.charAt(0) != '\n')) {
					String name = names[index];
					names[index] = new StringBuilder(String.valueOf(name)).append(":").append(text).toString();
				}
				if (indexById == null) {
					indexById = new Hashtable<>();
				}
				indexById.put(solidObject.getObjectID(), index);
			}
			objectCombo.setModel(new DefaultComboBoxModel<>(names));
		}
		// The object named in column 0 of row baseIndex is preselected when it is in the list.
		int[][] rows = document.getRowList();
		if (rows != null && objects != null) {
			Integer selected = (Integer) indexById.get(rows[baseIndex][0]);
			if (selected != null) {
				objectCombo.setSelectedIndex(selected);
			}
		}
	}

	// 窗体功能事件
	@Override
	public void actionPerformed(ActionEvent event) {
		// The first block runs for every event and keeps fillCheck and fadeCheck from being
		// selected together; then invalidInput is reset and the source decides the rest.
		Object source = event.getSource();
		if (source == fillCheck) {
			if (fadeCheck != null && fadeCheck.isSelected() && fillCheck.isSelected()) { // 这两个属性只能二选一
				fadeCheck.setSelected(false);
			}
		} else if (source == fadeCheck && fillCheck.isSelected() && fadeCheck.isSelected()) {
			fillCheck.setSelected(false);
		}
		// Cleared on every event, so only the checks of the current apply can keep the dialog
		// open.
		invalidInput = false;
		if (source == ok) { // 应用
			applySettings();
		} else if (source == motionTextCombo) { // 副文本
			int selectedIndex = motionTextCombo.getSelectedIndex();
			if (selectedIndex != -1) {
				setDelayEnabled(selectedIndex);
			}
		} else if (source == effectCombo) { // 动画效果
			// singleLevel is 1 for the first two grouping options and firstLevel true only for the
			// first; the third option gives 0 and false.
			String selectedItem = (String) effectCombo.getSelectedItem();
			int singleLevel = 0;
			boolean firstLevel = false;
			if (selectedItem != null) {
				singleLevel = !selectedItem.equals(ActionCommands.groupTextOptions[0])
						&& !selectedItem.equals(ActionCommands.groupTextOptions[1]) ? 0 : 1;
				firstLevel = selectedItem.equals(ActionCommands.groupTextOptions[0]);
			}
			// hasFill starts at 1 and drops to 0 when the target shows neither a fill nor a line.
			int hasFill = 1;
			boolean isWordsEffect = false;
			ISolidObject solidObject = null;
			// The target is found as in initTextBuildControls, but through getTargetId instead of
			// getOrder2.
			if (selectionCount < 1) {
				solidObject = document.findChildById(animation.getRepeatType());
			} else {
				int targetId = animation.getTargetId();
				if (targetId == -1) {
					if (animation.getRepeatType() != -32768) {
						solidObject = document.findChildById(animation.getRepeatType());
					}
				} else if (targetId != -32768) {
					solidObject = document.findChildById(targetId);
				}
			}
			if (solidObject != null) {
				AttrTable shareAttrTable = solidObject.getShareAttLib();
				int fillAttRow = solidObject.getFillAttRow();
				hasFill = !CellAttributes3.isFillVisible(shareAttrTable, fillAttRow, solidObject.getFillAttLib())
						&& !CellAttributes3.isFillVisible(shareAttrTable, fillAttRow, solidObject.getLineOtherLib()) ? 0 : 1;
				// With a target found, any words-only effect in the selection, or the single
				// effect, sets isWordsEffect.
				if (selectionCount != 0) {
					for (int index = 0; index < selectionCount; index++) {
						if (animationPane.isOnlyWordsAnimation(effectItems[index].getEffectType(),
								effectItems[index].getEffectId(), true)) {
							isWordsEffect = true;
						}
					}
				} else {
					isWordsEffect = animationPane.isOnlyWordsAnimation(animation.getEffectType(), animation.getEffectId(),
							true);
				}
			} else if (selectionCount > 1) {
				int allFilled = 1;
				for (int index = 0; index < selectionCount; index++) {
					AttrTable shareAttrTable = selectedObjects[index].getShareAttLib();
					int fillAttRow = selectedObjects[index].getFillAttRow();
					if ((!CellAttributes3.isFillVisible(shareAttrTable, fillAttRow, selectedObjects[index].getFillAttLib())
							&& !CellAttributes3.isFillVisible(shareAttrTable, fillAttRow,
									selectedObjects[index].getLineOtherLib()) ? 0 : 1) == 0) {
						hasFill = 0;
					}
					if (animationPane.isOnlyWordsAnimation(effectItems[index].getEffectType(),
							effectItems[index].getEffectId(), true)) {
						isWordsEffect = true;
					}
					if (singleLevel == 0) {
						singleLevel = effectItems[index].getShapeTarget() != 0 && effectItems[index].getShapeTarget() != 1 ? 0 : 1;
					}
					if (!firstLevel) {
						firstLevel = effectItems[index].getShapeTarget() == 0 || selectedObjects[index] != null
								&& ShapeUtil.isTitleType(selectedObjects[index].getPlaceHolderType());
					}
				}
			}
			// Interval timing needs a grouping past the first two options; autoPlayCheck needs a
			// fill or line and no words-only effect; lockCheckBox is not available for the first
			// option.
			durationCheckBox.setEnabled(singleLevel == 0);
			countSpinner.setEnabled(singleLevel == 0 && durationCheckBox.isSelected());
			countLabel.setEnabled(singleLevel == 0 && durationCheckBox.isSelected());
			if (hasFill == 0 || isWordsEffect) {
				autoPlayCheck.setSelected(false);
			}
			autoPlayCheck.setEnabled(hasFill != 0 && !isWordsEffect);
			lockCheckBox.setEnabled(!firstLevel);
		} else if (source == effectCombo1) {
			// Repeat entries past index 5 disable autoCheck.
			if (effectCombo1.getSelectedIndex() > 5) {
				autoCheck.setEnabled(false);
			} else {
				autoCheck.setEnabled(true);
			}
		} else if (source == autoCheck) {
			// In movie dialogs autoCheck and fadeCheck mirror each other.
			if (dialogType == 3) {
				fadeCheck.setSelected(autoCheck.isSelected());
			}
		} else if (source == fadeCheck) {
			if (dialogType == 3) {
				autoCheck.setSelected(fadeCheck.isSelected());
			}
		} else if (source == extraCombo) {
			String selectedItem = (String) extraCombo.getSelectedItem();
			// The first JalsaLio group item disables extraCheck.
			extraCheck.setEnabled(!selectedItem.equalsIgnoreCase(ActionCommands.sequenceNames[0]));
			// If the tab opened on the first sequence name, extraCheck is cleared whatever the new
			// choice is.
			if (layoutName != null && layoutName.equalsIgnoreCase(ActionCommands.sequenceNames[0])) {
				extraCheck.setSelected(false);
			}
		}
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	// 应用动画设置
	final void applySettings() {
		// Runs on OK: it starts the compound edit and the changed-effect list, applies each step
		// to every selected effect, publishes the edit, closes the dialog, optionally previews the
		// changed effects and reselects them.
		anyChanged = false;
		SlideEditor editor = document.getEditor();
		undoManager = new CompoundEdit();
		changedEffects = new Vector<>();
		extraEffects = new Vector<>();
		// While a slide show is playing the effect is looked up again in the document's animation
		// list, keeping the old one when insertOffset has no effect there.
		if (editor.getPresentation() != null && editor.getPresentation().getShowManager() != null
				&& editor.getPresentation().getShowManager().isPlaying()) {
			animManager = document.getAnimationList();
			animSequence = animManager.getScheme();
			animation = animSequence.getEffect(insertOffset) == null ? animation : animSequence.getEffect(insertOffset);
		}
		// currentIndex lets applySettings2 pick the path entry of each item.
		if (selectionCount > 1) {
			for (int index = 0; index < selectionCount; index++) {
				currentIndex = index;
				applySettings2(effectItems[index]);
			}
		} else {
			applySettings2(animation);
		}
		// The body-text step runs only for dialogType 1 with a scheme loaded, and it sets
		// orderChanged.
		if (dialogType == 1 && animSequence != null) {
			if (selectionCount > 1) {
				for (int index = 0; index < selectionCount; index++) {
					applySettings(effectItems[index]);
				}
			} else {
				applySettings(animation);
			}
			orderChanged = true;
		}
		if (selectionCount > 1) {
			for (int index = 0; index < selectionCount; index++) {
				applySettings3(effectItems[index]);
			}
		} else {
			applySettings3(animation);
		}
		// fireChanged runs before the grid removals and the JalsaLio changes below.
		document.fireChanged();
		// Pairs are taken from the last to the first; each removes the entry at grid column + 1 of
		// its row, using the row's column-0 object id.
		if (groupOffsets != null) {
			int[][] rows = document.getRowList();
			int size = groupOffsets.size();
			while (--size >= 0) {
				int[] offset = (int[]) groupOffsets.get(size);
				int row = offset[0];
				int column = offset[1];
				undoManager.addEdit(animManager.removeEffect(rows[row][0], row, column + 1));
			}
		}
		// JalsaLio sequence changes apply only in the general layout.
		if (dialogType == 0 && jalsaLioChanged) {
			if (selectionCount > 1) {
				Vector groupIds = new Vector<>();
				for (int index = 0; index < selectionCount; index++) {
					int groupId = effectItems[index].getGroupId();
					// JalsaLio settings are applied once per shape group ID, using the first
					// selected effect of each group.
					if (!groupIds.contains(groupId)) {
						applyJalsalioStyle(effectItems[index], index);
						groupIds.add(Integer.valueOf(groupId));
					}
				}
			} else {
				applyJalsalioStyle(animation, 0);
			}
		}
		// Media settings run for dialog types 2 to 4, once per selected object's media data.
		if (dialogType > 1) {
			if (selectionCount > 1) {
				for (int index = 0; index < selectionCount; index++) {
					applySettings(getAnimationData(selectedObjects[index]));
				}
			} else {
				applySettings(settings);
			}
		}
		// A failed check in any step returns here, before the pane refresh, end() and close().
		if (invalidInput) {
			return;
		}
		if (anyChanged) {
			animationPane.itemSelectedAction(null);
		}
		// The pane list is rebuilt from the scheme's effect count, and updatePane runs only when
		// the view has a selection.
		animationPane.setSelectedState();
		animationPane.resetList(animManager.getScheme().getEffectCount());
		if (editor.getView() != null && editor.getView().getSelectedObjects() != null) {
			animationPane.updatePane();
		}
		// The edit is ended and the dialog closed before the preview and selection steps, which
		// use no controls.
		undoManager.end();
		close();
		SlideView view = document.getEditor().getView();
		// When no step recorded a changed effect, the whole selection, or the single effect, is
		// reselected.
		if (changedEffects.size() == 0) {
			if (effectItems != null && effectItems.length > 1) {
				for (int index = 0; index < effectItems.length; index++) {
					changedEffects.add(effectItems[index]);
				}
			} else {
				changedEffects.add(animation);
			}
		}
		// The refresh, the preview and the undo entry happen only when something was recorded.
		if (!undoManager.isEmpty()) {
			try {
				// Any failure while refreshing the object is ignored.
				refreshObject(document.findChildById(animation.getRepeatType()));
			} catch (Exception e) {}
			if (animationPane.mayAutoPlay()) {
				int size = changedEffects.size();
				if (size > 0) {
					// The play list becomes parallel arrays of object ids from getRepeatType and
					// unique ids, one pair per changed effect.
					int[] objectIds = new int[size];
					int[] effectIds = new int[size];
					for (int index = 0; index < size; index++) {
						AnimationEffect effect = (AnimationEffect) changedEffects.get(index);
						objectIds[index] = effect.getRepeatType();
						effectIds[index] = effect.getUniqueId();
					}
					AnimationScheme sequence = editor.getCurrentSlide().getAnimationList().getScheme();
					if (sequence != null) {
						// 只预览修改过的动画，播放后恢复原来的播放列表
						int[] oldObjectIds = sequence.getPlayObjectIds();
						int[] oldEffectIds = sequence.getPlayEffectIds();
						sequence.setPlayObjectIds(objectIds);
						sequence.setPlayEffectIds(effectIds);
						// All media is stopped before startPreview(6), and the saved lists go back
						// in place right after it returns.
						editor.getPresentation().getMediaPlayer().getPlayer().stopAll();
						editor.getPresentation().getPlaybackControl().startPreview(6);
						sequence.setPlayObjectIds(oldObjectIds);
						sequence.setPlayEffectIds(oldEffectIds);
					}
				}
			}
			// All recorded edits become one undo step.
			editor.fireUndoableEditUpdate(undoManager, "\u52a8\u753b\u8bbe\u7f6e");
		}
		undoManager = null;
		editor.postEvent(new SlideEvent(editor, 116));
		view.selectEffects(document, changedEffects, orderChanged, groupChanged);
		view.setExtraEffects(extraEffects);
		// With no object selected in the view, the changed effects are selected in the pane list.
		// List effects (target id -1) use their scheme index; grid effects are found by unique id
		// and encoded as column + 65536 * (1 + row), so array column 4 of row 2 gives 3 + 65536 *
		// 3 = 196611.
		if (view.getSelectedObjects() == null || view.getSelectedObjects().length == 0) {
			if (animSequence == null) {
				animSequence = document.getAnimationList().getScheme();
			}
			int[] indices = new int[changedEffects.size()];
			for (int index = 0; index < changedEffects.size(); index++) {
				AnimationEffect effect = (AnimationEffect) changedEffects.get(index);
				int row = -1;
				int column = -1;
				int uniqueId = effect.getUniqueId();
				if (effect.getTargetId() != -1) {
					int[][] rows = document.getRowList();
					for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
						for (int columnIndex = 1; columnIndex < rows[rowIndex].length; columnIndex++) {
							if (rows[rowIndex][columnIndex] == uniqueId) {
								column = columnIndex - 1;
								row = rowIndex;
								break;
							}
						}
						if (column != -1) {
							break;
						}
					}
				}
				if (effect.getTargetId() == -1) {
					// The scan keeps the last match; an effect that is not found keeps index 0.
					for (int effectIndex = 0; effectIndex < animSequence.getEffectCount(); effectIndex++) {
						if (animSequence.getEffect(effectIndex).getUniqueId() == uniqueId) {
							indices[index] = effectIndex;
						}
					}
				} else if (document.getAnimationList().getEffect(row, column).getUniqueId() == uniqueId) {
					indices[index] = column + 65536 * (1 + row);
				}
			}
			if (animationPane != null) {
				animationPane.getList().setSelectedIndex(indices, false);
			} else {
				TaskPaneUtil.getAnimationPane(editor.getMainControl()).getList().setSelectedIndex(indices, false);
			}
		}
		ViewUpdater.update(editor, TaskPaneUtil.getSelectionInfo(editor.getMainControl(), editor));
		// Both per-apply lists are dropped so a later apply starts empty.
		if (groupOffsets != null) {
			groupOffsets.clear();
			groupOffsets = null;
		}
		if (groupItems != null) {
			groupItems.clear();
			groupItems = null;
		}
	}

	/**
	 * Applies one effect's settings and contentPanel values: the type-specific setting, the sound,
	 * the after-play choice, the animate-text unit for all effects of the same object, the percent
	 * delay and the anchor type. Each change records an AnimationEdit with the old and the new
	 * value and adds it to undoManager.
	 */
	private void applySettings2(AnimationEffect anim) {
		AnimationEdit undo;
		DocumentModel doc = document.getDocument();

		// 界面修改后的值, 用于判断数值是否有变化
		int animListItemCount = animationChooser.itemNames.size();
		int curSelectedIndex = animationChooser.getSelectedIndex();
		// 设置自定义动画的名字
		String[] names = new String[animListItemCount];
		for (int i = 0; i < animListItemCount; i++)
			names[i] = (String) animationChooser.itemNames
					.get(i);
		if (animListItemCount > 0)
			document.getDocument().setStringProperties(names);

		// afterPlayCode and curSelectedIndex both hold the sound combo's index; code comes from
		// the after-play combo.
		int afterPlayCode = animationChooser.getSelectedIndex();
		int code = this.afterPlayCombo.getEffectLib();
		int motionTextCode = this.motionTextCombo.getSelectedIndex();

		// Type-specific settings need a known type and id, except that path and media effects are
		// also handled with a -32768 id.
		if ((this.animationType != -32768 && this.animationIndex != -32768)
				|| (this.animationType != -32768 && this.animationIndex == -32768 && (this.animationType == 3 || this.animationType == 4))) {
			switch (this.animationType) {
			case 0: {
				if (detailHelper != null) {
					// Entrance: the selected option is stored as level 3 when it differs; -1 keeps
					// the current value.
					int spinner = detailHelper.getSelectedIndex();
					if (spinner != -1) {
						if (anim.getLevel3() != spinner) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(1, -1, anim.getLevel3(), spinner);
							this.undoManager.addEdit(undo);
						}
						anim.setLevel3(spinner);
					}
				}
			}
				break;
			case 1: {
				undo = null;
				switch (CustomAnimationPane.stressState[this.animationIndex][0]) {
				case 0: {
					// Id 0: a first index of 4 takes defaultSize, the second list is shifted back
					// by 5, and nothing changes when either list has no selection. Index 4 is
					// stored as fill type -1, which buildControls maps back to item 4.
					if (this.animationIndex == 0) {
						int level = detailHelper.getFirstSelection();
						float size = animationPane.getSize(level,
								this.animationIndex);
						if (level == 4)
							size = this.defaultSize;
						int colorMode = detailHelper.getSecondSelection() - 5;
						if (level < 0 || colorMode < 0)
							break;
						if ((level != anim.getFillType())
								|| (size != anim.getOpacityScale())
								|| (colorMode != anim.getColorMode())) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16117, 1,
									anim.getFillType(), level);
							undo.recordFloat(16118, 3,
									anim.getOpacityScale(), size);
							undo.recordInt(16119, 1,
									anim.getColorMode(), colorMode);
							anim.setFillType(level == 4 ? -1 : level);
							anim.setOpacityScale(size);
							anim.setColorMode(colorMode);
						}
					} else if (this.animationIndex == 3
							|| this.animationIndex == 7) {
						int spinner = detailHelper.getSelectedIndex();
						float size = animationPane.getSize(spinner,
								this.animationIndex);
						if ((anim.getFillType() != spinner)
								|| (anim.getOpacityScale() != size)) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16117, 1,
									anim.getFillType(), spinner);
							undo.recordFloat(16118, 3,
									anim.getOpacityScale(), size);
							anim.setFillType(spinner);
							anim.setOpacityScale(size);
						}
					} else if (this.animationIndex == 6) {
						// Id 6 stores the flags value the pane assembles from bold, italic and
						// underline.
						if (detailHelper.stylePanel != null) {
							animationPane.setBold(detailHelper.isBold());
							animationPane.setItalic(detailHelper.isItalic());
							animationPane.setUnline(detailHelper.isUnderline());
							if (anim.getFlagsRaw() != animationPane.value) {
								undo = new AnimationEdit(anim, doc);
								undo.recordInt(16122, 1,
										anim.getFlagsRaw(),
										animationPane.value);
								anim.setFlagsRaw(animationPane.value);
							}
						}
					} else if (this.animationIndex == 8) {
						// Id 8 works like id 0, storing the second list minus 5 as the group id.
						int level = detailHelper.getFirstSelection();
						float size = animationPane.getSize(level,
								this.animationIndex);
						if (level == 4)
							size = this.defaultSize;
						if (detailHelper.getFirstSelection() == -1
								|| detailHelper.getSecondSelection() == -1)
							break;

						if (level != anim.getFillType()) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16117, 1,
									anim.getFillType(), level);
						} else if (detailHelper.getSecondSelection() - 5 != anim
								.getGroupId()) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16125, 1,
									anim.getGroupId(),
									detailHelper.getSecondSelection() - 5);
						}
						anim.setFillType(level == 4 ? -1 : level);
						anim.setOpacityScale(size);
						anim.setGroupId(detailHelper.getSecondSelection() - 5);
					}
					if (undo != null)
						this.undoManager.addEdit(undo);
				}
					break;
				case 1:
					// Colour: a scheme other than -1 records the clip id and the paint; otherwise
					// the RGB value is recorded as stroke id and any clip id is reset to -1 with
					// no paint. Clip id and paint are written in both cases.
					if ((this.colorOptions != null)
							&& (this.colorOptions.getColor() != null)) {
						int md = this.colorOptions.getScheme();
						ColorScheme scheme = this.colorOptions.getExtra();
						if (md != -1) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16120, 1,
									anim.getClipId(), md);
							undo.recordObject(32624, 1,
									anim.getFillPaint(), scheme);
							this.undoManager.addEdit(undo);
						} else {
							int color = this.colorOptions.getColor().getRGB();
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16121, 1,
									anim.getStrokeId(), color);
							if (anim.getClipId() != -1) {
								undo.recordInt(16120, 1,
										anim.getClipId(), -1);
								undo.recordObject(32624, 1,
										anim.getFillPaint(), null);
							}
							this.undoManager.addEdit(undo);
							anim.setStrokeId(color);
						}
						anim.setClipId(md);
						anim.setFillPaint(scheme);
					}
					break;
				case 2:
					// Font: the chosen and the current name are turned into ids through the shared
					// data's indexOf, and the new id is stored only when they differ.
					if ((this.directionCombo != null)
							&& (this.directionCombo.getSelectedItem() != null)) {
						String fontName = (String) this.directionCombo
								.getSelectedItem();
						int id = doc.getDocument().getSharedData().indexOf(24,
								fontName);
						int oldFontId = doc.getDocument().getSharedData().indexOf(24,
								anim.getText());
						if (oldFontId != id) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(32755, 1,
									oldFontId, id);
							this.undoManager.addEdit(undo);
							anim.setTextId(id);
						}
					}
					break;
				default:;
				}
			}
				break;

			case 2: {
				if (detailHelper != null) {
					int spinner = detailHelper.getSelectedIndex();
					if (spinner != -1) {
						if (anim.getLevel3() != spinner) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(1, -1, anim.getLevel3(), spinner);
							this.undoManager.addEdit(undo);
						}
						anim.setLevel3(spinner);
					}
				}
			}
				break;

			case 3:
				if (compactLayout) {
					// Path lock: a multi-selection sets the lock on this item's path without an
					// undo entry; a single effect records the whole path before changing it.
					if (this.selectionCount > 1) {
						if (levelCombo.getSelectedIndex() != -1) {
							animationPaths[this.currentIndex]
									.setPathLock(levelCombo
											.getSelectedIndex() == 0);
						}
					} else {
						if (animationPath == null)
							break;
						boolean lock = levelCombo.getSelectedIndex() == 0;
						if (lock != animationPath.isPathLock()) {
							undo = new AnimationEdit(null, doc);
							undo.recordInt(1, -3, -1, -1);
							undo.addPath(animationPath);
							this.undoManager.addEdit(undo);
							animationPath.setPathLock(lock);
						}
					}
					// Each smoothing flag is recorded with the id it was read with in
					// buildControls, and a three-state box writes false.
					if (anim.isVisible() != boldCheck
							.isSelected()) {
						undo = new AnimationEdit(anim, doc);
						undo.recordBoolean(16130, 1, anim
								.isVisible(), boldCheck
								.isSelected());
						this.undoManager.addEdit(undo);
						anim.setVisible(!boldCheck.isThreeState() && boldCheck.isSelected());
					}
					if (anim.isEnabled() != autoReverseCheck.isSelected()) {
						undo = new AnimationEdit(anim, doc);
						undo.recordBoolean(16131, 1, anim
								.isEnabled(), autoReverseCheck
								.isSelected());
						this.undoManager.addEdit(undo);
						anim.setEnabled(!autoReverseCheck.isThreeState() && autoReverseCheck.isSelected());
					}
					if (anim.isShrinking() != autoReverseCheck2.isSelected()) {
						undo = new AnimationEdit(anim, doc);
						undo.recordBoolean(16132, 1, anim
								.isShrinking(), autoReverseCheck2
								.isSelected());
						this.undoManager.addEdit(undo);
						// The timing is saved before the third flag changes so applySettings3
						// compares against it.
						this.cachedType = anim.getTiming();
						anim.setShrinking(!autoReverseCheck2.isThreeState() && autoReverseCheck2.isSelected());
					}
					// Indices 0, 1 and 2 store track 0, -1000 and 1000. When the new value's being
					// non-zero differs from isForward, the forward flag is flipped and recorded;
					// going from track 0, not forward, to index 2 stores 1000 and turns forward
					// on.
					int align = alignCombo.getSelectedIndex();
					if (align != -1) {
						int my_align = align == 0 ? 0 : align == 1 ? -1000
								: 1000;
						int old_align = anim.getTrackIndex();
						if (old_align != my_align) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16433, 1, old_align,
									my_align);
							this.undoManager.addEdit(undo);
							anim.setTrackIndex(my_align);
							boolean isReverse = anim.isForward();
							if (isReverse != (my_align != 0)) {
								undo = new AnimationEdit(anim, doc);
								undo.recordBoolean(16153, 1,
										isReverse, !isReverse);
								this.undoManager.addEdit(undo);
								anim.setForward(isReverse ? false : true);
							}
						}
					}
				}
				break;

			case 4:
				// directionButtonGroup sets the delay index, and index 2 also stores the spinner
				// value as speed curve; neither makes an undo entry.
				if (directionButtonGroup != null) {
					int index = directionButtonGroup.getSelectIndex();
					if (index != -1) {
						anim.setDelay(index);
						if (index == 2) {
							anim.setSpeedCurve((int) delaySpinner3
									.getValue());
						}
					}
				}

				// Stop-playing: the radio index becomes the trigger type. Index 2 also stores the
				// slide count as sound id, and leaving index 2 resets it to 0. An empty count
				// field returns from the whole method.
				if (repeatButtonGroup != null) {
					int index = repeatButtonGroup.getSelectIndex();
					if (index != -1) {
						int oldIndex = anim.getTriggerType();
						if (index != oldIndex) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16135, 0, oldIndex, index);
							this.undoManager.addEdit(undo);
							anim.setTriggerType(index);
							if (index == 2) {
								String delay = delaySpinner4.getEditor()
										.getText();
								if (delay.equalsIgnoreCase(""))
									return;
								int number = (int) delaySpinner4.getValue();
								undo = new AnimationEdit(anim, doc);
								undo.recordInt(16136, 0, 0, number);
								this.undoManager.addEdit(undo);
								anim.setSoundId(number);
							} else {
								if (oldIndex == 2) {
									undo = new AnimationEdit(anim, doc);
									undo.recordInt(16136,
											0, anim.getSoundId(),
											0);
									this.undoManager.addEdit(undo);
									anim.setSoundId(0);
								}
							}
						} else {
							if (index == 2) {
								String delay = delaySpinner4.getEditor()
										.getText();
								if (delay.equalsIgnoreCase(""))
									return;
								int number = (int) delaySpinner4.getValue();
								if (number != anim.getSoundId()) {
									undo = new AnimationEdit(anim, doc);
									undo.recordInt(16136,
											0, anim.getSoundId(),
											number);
									this.undoManager.addEdit(undo);
									anim.setSoundId(number);
								}
							}
						}
					}
				}
				break;

			default:;
			}

		}

		// Without names the sound index is stored directly as repeat count and any after index is
		// cleared.
		if (animListItemCount == 0) {
			if (anim.getRepeatCount() != curSelectedIndex) {
				undo = new AnimationEdit(anim, doc);
				undo.recordInt(7, -1, anim
						.getRepeatCount(), curSelectedIndex);
				anim.setRepeatCount(curSelectedIndex);
				anim.setAfterIndex(-1);
				this.undoManager.addEdit(undo);
			}
		} else {
			// With n names: an index below 2 is stored as is, 2 + n or more is stored minus n, and
			// those between select a name, stored as after index with repeat count -1. With 3
			// names index 6 stores repeat count 3, and index 4 stores after index 0.
			undo = new AnimationEdit(anim, doc);
			int oldRepeatCount = anim.getRepeatCount();
			if (afterPlayCode < 2) {
				if (afterPlayCode != -1 && oldRepeatCount != afterPlayCode) {
					undo.recordInt(7, -1, anim
							.getRepeatCount(), afterPlayCode);
					if (anim.getAfterIndex() != -1)
						undo.addLinkChange(
								anim.getAfterIndex(), -1);
					anim.setRepeatCount(afterPlayCode);
					anim.setAfterIndex(-1);
					this.undoManager.addEdit(undo);
				}
			} else if (afterPlayCode >= 2 + animListItemCount) {
				if (oldRepeatCount != afterPlayCode - animListItemCount) {
					undo.recordInt(7, -1,
							oldRepeatCount, afterPlayCode
									- animListItemCount);
					if (anim.getAfterIndex() != -1)
						undo.addLinkChange(
								anim.getAfterIndex(), -1);
					anim.setRepeatCount(afterPlayCode - animListItemCount);
					anim.setAfterIndex(-1);
					this.undoManager.addEdit(undo);
				}
			} else if (afterPlayCode >= 2
					&& afterPlayCode < 2 + animListItemCount) {
				// 中间各项对应名称列表，顺序相反
				int id = animListItemCount - 1 - (afterPlayCode - 2);
				if (oldRepeatCount != -1 || anim.getAfterIndex() != id) {
					undo.recordInt(7, -1,
							oldRepeatCount, -1);
					undo.addLinkChange(
							anim.getAfterIndex(), id);
					anim.setAfterIndex(id);
					anim.setRepeatCount(-1);
					this.undoManager.addEdit(undo);
				}
			}
		}

		// After-play codes 2, 3 and 4 become the loop type and reset the anchor to colour 721, id
		// -1 and no paint; other codes other than -1 change nothing.
		if (code != -1) {
			switch (code) {
			case 2:
			case 3:
			case 4:
				if (anim.getLoopType() != code) {
					undo = new AnimationEdit(anim, doc);
					undo.recordInt(8, -1, anim
							.getLoopType(), code);
					this.undoManager.addEdit(undo);
				}
				if (anim.getAnchorRgb() != 721) {
					undo = new AnimationEdit(anim, doc);
					undo.recordInt(16149, 1, anim
							.getAnchorRgb(),
							721);
					this.undoManager.addEdit(undo);
				}
				if (anim.getAnchorId() != -1) {
					undo = new AnimationEdit(anim, doc);
					undo.recordInt(16148, 1, anim
							.getAnchorId(), -1);
					undo.recordObject(32623, 1, anim
							.getOutlinePaint(), null);
					this.undoManager.addEdit(undo);
				}
				anim.setAnchorRgb(721);
				anim.setAnchorId(-1);
				anim.setOutlinePaint(null);
				anim.setLoopType(code);
				break;
			}
		} else {
			// With code -1 the combo's colour or scheme decides. No scheme and a colour set loop
			// type 1 and the RGB value and clear the anchor id; with no colour the loop type is
			// written back unchanged.
			int md = this.afterPlayCombo.getScheme();
			ColorScheme scheme = this.afterPlayCombo.getExtra();
			if (md == -1) {
				Color frameColor = this.afterPlayCombo.getColor();
				if (frameColor == null) {
					anim.setLoopType(anim.getLoopType());
				} else {
					int color = frameColor.getRGB();
					if (color != anim.getAnchorRgb()) {
						undo = new AnimationEdit(anim, doc);
						undo.recordInt(8, -1, anim
								.getLoopType(), 1);
						this.undoManager.addEdit(undo);
						anim.setLoopType(1);
						if (anim.getAnchorId() != -1) {
							undo = new AnimationEdit(anim, doc);
							undo.recordInt(16148, 1, anim
									.getAnchorId(), -1);
							undo.recordObject(32623, 1, anim
									.getOutlinePaint(), null);
							this.undoManager.addEdit(undo);
							anim.setAnchorId(-1);
							anim.setOutlinePaint(null);
						}
						undo = new AnimationEdit(anim, doc);
						undo.recordInt(16149, 1, anim
								.getAnchorRgb(), color);
						this.undoManager
								.addEdit(undo);
						anim.setAnchorRgb(color);
					}
				}
			} else if (md >= 0 && md <= 11) {
				// Scheme indices 0 to 11 set loop type 0, reset the RGB value to -1 and store the
				// index and the paint when either differs.
				if (anim.getAnchorId() != md
						|| AttrStyleApplier.differs(anim.getOutlinePaint(), scheme)) {
					undo = new AnimationEdit(anim, doc);
					undo.recordInt(8, -1, anim
							.getLoopType(), 0);
					this.undoManager.addEdit(undo);
					anim.setLoopType(0);
					if (anim.getAnchorRgb() != -1) {
						undo = new AnimationEdit(anim, doc);
						undo.recordInt(16149, 1, anim
								.getAnchorRgb(), -1);
						this.undoManager
								.addEdit(undo);
						anim.setAnchorRgb(-1);
					}
					undo = new AnimationEdit(anim, doc);
					undo.recordInt(16148, 1, anim
							.getAnchorId(), md);
					undo.recordObject(32623, 1, anim
							.getOutlinePaint(), scheme);
					this.undoManager.addEdit(undo);
					anim.setAnchorId(md);
					anim.setOutlinePaint(scheme);
				}
			}
		}

		// A new unit goes to every effect of the same object: in item list 0 when the order and
		// the target index match, and in each group of the scheme when getOrder2 matches.
		if (motionTextCode != -1 && motionTextCode != anim.getSplitMode()) {

			int orderType;
			int[][] types = animSequence.getGroups();
			if (animManager == null) {
				orderType = anim.getOrder2();
			} else {
				orderType = anim.getRepeatType();

			}

			AnimationItemList subAnims = animSequence
					.getItemList(0);
			if (subAnims != null) {
				int count = subAnims.getSlotCount();
				for (int i = 0; i < count; i++) {
					if (subAnims.getOrder(i) == orderType) {
						AnimationEffect effect = subAnims
								.getEffect(i);
						if (anim.getTargetIndex() == effect.getTargetIndex()) {
							undo = new AnimationEdit(effect, doc);
							undo.recordInt(16150,
									0, effect.getSplitMode(),
									motionTextCode);
							this.undoManager.addEdit(undo);
							effect.setSplitMode(motionTextCode);
						}
					}
				}
			}
			if (types != null) {
				int bigGroup = types.length;
				for (int i = 0; i < bigGroup; i++) {
					// Like the row loops, each group visits length - 1 entries.
					int smallGroup = types[i].length - 1;
					for (int j = 0; j < smallGroup; j++) {
						AnimationEffect item = animSequence
								.getEffect(i, j);
						if (item.getOrder2() == orderType) {
							undo = new AnimationEdit(item, doc);
							undo.recordInt(16150,
									0, item.getSplitMode(),
									motionTextCode);
							this.undoManager.addEdit(undo);
							item.setSplitMode(motionTextCode);
						}
					}
				}
			}
		}

		// The percent field is checked only for single-effect dialogs or non-empty multi-selection
		// fields. Below 0 or above 1024 resets it to the bound, sets invalidInput and returns with
		// the field focused; unparseable text falls back to the spinner value, and NaN counts as
		// invalid.
		String delayTime = this.delaySpinner.getEditor().getText();
		if ((this.selectionCount == 0)
				|| ((this.selectionCount > 1) && (delayTime != null) && (!delayTime
						.equalsIgnoreCase("")))) {
			try {
				float delay = Float.parseFloat(delayTime);
				if (delay < 0) {
					this.invalidInput = true;
					this.delaySpinner.setValue(0.0D);
					this.delaySpinner.getEditor().requestFocus();
					this.delaySpinner.getEditor().selectAll();
					return;
				}
				if (delay > 1024.0F) {
					this.invalidInput = true;
					this.delaySpinner.setValue(1024.0D);
					this.delaySpinner.getEditor().requestFocus();
					this.delaySpinner.getEditor().selectAll();
					return;
				}
				if ((this.delaySpinner.isEnabled())
						&& (anim.getScalePercent() != delay)) {
					undo = new AnimationEdit(anim, doc);
					undo.recordFloat(16151, 3, anim
							.getScalePercent(), delay);
					this.undoManager.addEdit(undo);
					anim.setScalePercent(delay);
				}
			} catch (Exception e) {
				if (Double.isNaN(this.delaySpinner.getValue(true))) {
					this.invalidInput = true;
					this.delaySpinner.setValue(0.0D);
					this.delaySpinner.getEditor().requestFocus();
					this.delaySpinner.getEditor().selectAll();
					return;
				}
				float delay = (float) this.delaySpinner.getValue();
				if ((delay >= 0.0F) && (delay <= 1024.0F)) {
					if ((this.delaySpinner.isEnabled())
							&& (anim.getScalePercent() != delay)) {
						undo = new AnimationEdit(anim, doc);
						undo.recordFloat(16151, 3, anim
								.getScalePercent(), delay);
						this.undoManager.addEdit(undo);
						anim.setScalePercent(delay);
					}
				}
			}
		}

		// The anchor type is written only when the chooser exists, has a selection and differs.
		if ((this.colorSelection != null)
				&& (anim.getAnchorType() != this.colorSelection
						.getSelectedIndex()) && this.colorSelection.getSelectedIndex()!=-1) {
			undo = new AnimationEdit(anim, doc);
			undo.recordInt(13, -1, anim
					.getAnchorType(), this.colorSelection
					.getSelectedIndex());
			this.undoManager.addEdit(undo);
			anim.setAnchorType(this.colorSelection.getSelectedIndex());
		}
	}

	/**
	 * Its getSelectIndex of 0 selects the trigger-clearing branch of applySettings3.
	 */
	private CellRange cellRange;

	/**
	 * Typed durations equal to one of these strings become that preset index, so '2' gives 2 and
	 * '0.5' gives 4.
	 */
	private static final String[] presetLevels = { "5", "3", "2", "1", "0.5" };

	/**
	 * Applies the timing tab and the trigger section to one effect: direction, delay, speed or
	 * duration, repeat, rewind and the trigger object. Trigger changes rebuild the scheme or the
	 * grid through animManager, and these edits go to undoManager through add instead of addEdit.
	 */
	private void applySettings3(AnimationEffect e) {

		DocumentModel model = this.document.getModel();

		//region 方向
		int dir = directionCombo.getSelectedIndex();
		// Direction is skipped once an earlier step set allowEdit, or when the combo has no
		// selection.
		if (!this.allowEdit && e.getDirection() != dir && dir != -1) {
			AnimationEdit edit = new AnimationEdit(e, model);
			edit.recordInt(2, -1, e.getDirection(), dir);
			this.undoManager.add(edit);
			e.setDirection(dir);
		}
		//endregion 方向

		String speedText = this.delaySpinner2.getEditor().getText();
		// Checked only for single-effect dialogs or non-empty multi-selection fields. Below 0 or
		// above 60 resets the field, sets invalidInput, collapses the selections in the speed and
		// repeat editors and returns.
		if (this.selectionCount == 0 || (this.selectionCount > 1 && speedText != null && !speedText.equalsIgnoreCase(""))) {

			float newVal;
			try {
				newVal = Float.parseFloat(speedText);
				if (newVal < 0.0F) {
					this.invalidInput = true;
					this.delaySpinner2.setValue(0.0D);
					this.delaySpinner2.getEditor().requestFocus();
					this.delaySpinner2.getEditor().selectAll();
					this.effectCombo2.editor.selectRange(this.effectCombo2.editor.getCaretPosition(), this.effectCombo2.editor.getCaretPosition());
					this.effectCombo1.editor.selectRange(this.effectCombo1.editor.getCaretPosition(), this.effectCombo1.editor.getCaretPosition());
					return;
				}
				if (newVal > 60.0F) {
					this.invalidInput = true;
					this.delaySpinner2.setValue(60.0D);
					this.delaySpinner2.getEditor().requestFocus();
					this.delaySpinner2.getEditor().selectAll();
					this.effectCombo2.editor.selectRange(this.effectCombo2.editor.getCaretPosition(), this.effectCombo2.editor.getCaretPosition());
					this.effectCombo1.editor.selectRange(this.effectCombo1.editor.getCaretPosition(), this.effectCombo1.editor.getCaretPosition());
					return;
				}
				if (e.getStartTime() != newVal) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(11, -1, e.getStartTime(), newVal);
					this.undoManager.add(edit);
					// If the target differs from indentCombo's index, the new start time goes to
					// every scheme effect with the same media id, the id the body-text step gives
					// all clones of one effect; otherwise only this effect changes.
					if (e.getShapeTarget() != this.indentCombo.getSelectedIndex()) {
						int prog = e.getMediaId();
						this.animSequence = (this.animSequence == null ? this.animManager.getScheme() : this.animSequence);
						int count = this.animSequence.getCount();
						if (count != 0) {
							for (int i = 0; i < count; i++) {
								AnimationEffect effect2 = this.animSequence.getEffect(i);
								if ((effect2.getMediaId() == prog) && (effect2.getStartTime() != newVal)) {
									effect2.setStartTime(newVal);
								}
							}
						}
					} else {
						e.setStartTime(newVal);
					}
				}
			} catch (Exception err) {
				if (Double.isNaN(this.delaySpinner2.getValue(true))) {
					this.invalidInput = true;
					this.delaySpinner2.setValue(0.0D);
					this.delaySpinner2.getEditor().requestFocus();
					this.delaySpinner2.getEditor().selectAll();
					this.effectCombo2.editor.selectRange(this.effectCombo2.editor.getCaretPosition(), this.effectCombo2.editor.getCaretPosition());
					this.effectCombo1.editor.selectRange(this.effectCombo1.editor.getCaretPosition(), this.effectCombo1.editor.getCaretPosition());
					return;
				}

				newVal = (float) this.delaySpinner2.getValue();
				if ((newVal >= 0.0F) && (newVal <= 60.0F) && (e.getStartTime() != newVal)) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(11, -1, e.getStartTime(), newVal);
					this.undoManager.add(edit);
					e.setStartTime(newVal);
				}
			}
		}

		// The speed text is looked up in the alternative list for emphasis ids 4, 6, 7, 28 and 30,
		// or a multi-selection made only of those, and in the normal list otherwise; -1 means
		// typed text.
		String startText = this.effectCombo2.editor.getText().trim();
		int startIndex = 0;
		if ((this.effectCombo2.isEnabled())
				&& (this.selectionCount == 0 || (this.selectionCount > 1 && startText != null && !startText.equalsIgnoreCase("")))) {
			if ((this.animationType == 1) && ((this.animationIndex == 4) || (this.animationIndex == 6) || (this.animationIndex == 7) || (this.animationIndex == 28) || (this.animationIndex == 30))) {
				startIndex = findIndex(startText, ActionCommands.altSpeedOptions);
			} else if ((this.animationType == 1) && (this.animationIndex == -32768)) {
				boolean checkFlag = false;
				int item;
				for (int i = 0; i < this.selectionCount; i++) {
					item = this.effectItems[i].getEffectId();
					if ((item == 4) || (item == 6) || (item == 7) || (item == 28) || (item == 30)) {
						continue;
					}
					checkFlag = true;
					break;
				}

				if (!checkFlag) {
					startIndex = findIndex(startText, ActionCommands.altSpeedOptions);
				} else {
					startIndex = findIndex(startText, ActionCommands.speedOptions);
				}
			} else {
				startIndex = findIndex(startText, ActionCommands.speedOptions);
			}

			// A timing saved by applySettings2 replaces the effect's own timing as the old value.
			int oldType = (this.cachedType == -100 ? e.getTiming() : this.cachedType);

			if (oldType != startIndex) {
				AnimationEdit edit = new AnimationEdit(e, model);
				edit.recordInt(3, -1, oldType, startIndex);
				this.undoManager.add(edit);
			}

			// A stored timing of 6 is compared as 3, the index initTimingControls shows for it.
			int oldStart = e.getTiming() == 6 ? 3 : e.getTiming();

			// Typed text: a trailing seconds suffix is dropped, text matching presetLevels becomes
			// that preset index, and any other number must be above 0 and below 100000 and is
			// rounded with NumberMath.round(value, 2) and stored as the duration. '0.5 秒' thus
			// becomes preset 4.
			if (startIndex == -1) {
				int lens = startText.length();
				if ((lens > 2) && (startText.substring(lens - 2, lens).equalsIgnoreCase(" 秒"))) {
					startText = startText.substring(0, lens - 2);
				}

				int newStart = findIndex(startText, presetLevels);
				if (newStart == -1) {
					try {
						float newVal = Float.parseFloat(startText);
						if ((newVal <= 0.0F) || (newVal >= 100000.0F)) {
							this.invalidInput = true;
							this.effectCombo2.editor.requestFocus();
							this.effectCombo2.editor.selectAll();
							this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretPosition(), this.delaySpinner2.getEditor().getCaretPosition());
							this.effectCombo1.editor.selectRange(this.effectCombo1.editor.getCaretPosition(), this.effectCombo1.editor.getCaretPosition());
							return;
						}
						newVal = (float) NumberMath.round(newVal, 2.0D);

						// The duration edit is recorded only when the old timing was already -1.
						if (oldStart == -1) {
							AnimationEdit edit = new AnimationEdit(e, model);
							edit.recordFloat(-1, -1, e.getEnd() - e.getStart(), newVal);
							this.undoManager.add(edit);
						}

						e.setDuration(newVal);
					} catch (Exception err) {
						this.invalidInput = true;
						this.effectCombo2.editor.requestFocus();
						this.effectCombo2.editor.selectAll();
						this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretPosition(), this.delaySpinner2.getEditor().getCaretPosition());
						this.effectCombo1.editor.selectRange(this.effectCombo1.editor.getCaretPosition(), this.effectCombo1.editor.getCaretPosition());
						return;
					}
				}
				if (oldStart != newStart) {
					e.setTiming(newStart);
				}
			} else {
				// Choosing a preset after a free duration records the duration as going to 0.
				if (oldStart == -1) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(-1, -1, e.getEnd() - e.getStart(), 0.0F);
					this.undoManager.add(edit);
				}
				if (oldStart != startIndex) {
					e.setTiming(startIndex);
				}
			}
		}

		// Repeat: a list entry stores its index as easing. Typed text must parse to a number above
		// 0 and below 10000, rounded with NumberMath.round(value, 3); a typed 1 becomes easing 0,
		// and any other number is stored as speed with easing -1, the case initTimingControls
		// shows as text.
		String speed = this.effectCombo1.editor.getText().trim();
		if (this.selectionCount == 0 || (this.selectionCount > 1 && speed != null && !speed.equalsIgnoreCase(""))) {
			int idx = findIndex(speed, ActionCommands.repeatOptions);
			boolean complete = false;
			float speedVal = -1.0F;
			if (idx == -1) {
				float newVal;
				float oldVal;
				try {
					if (e.getEasing() == -1) {
						oldVal = e.getSpeed();
					} else {
						oldVal = e.getEasing();
					}
					newVal = Float.parseFloat(speed);
					newVal = (float) NumberMath.round(newVal, 3.0D);
					if ((newVal <= 0.0F) || (newVal >= 10000.0F)) {
						this.invalidInput = true;
						this.effectCombo1.editor.requestFocus();
						this.effectCombo1.editor.selectAll();
						this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretPosition(), this.delaySpinner2.getEditor().getCaretPosition());
						this.effectCombo2.editor.selectRange(this.effectCombo2.editor.getCaretPosition(), this.effectCombo2.editor.getCaretPosition());
						return;
					}
				} catch (Exception e1) {
					this.invalidInput = true;
					this.effectCombo1.editor.requestFocus();
					this.effectCombo1.editor.selectAll();
					this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretPosition(), this.delaySpinner2.getEditor().getCaretPosition());
					this.effectCombo2.editor.selectRange(this.effectCombo2.editor.getCaretPosition(), this.effectCombo2.editor.getCaretPosition());
					return;
				}
				if (newVal == 1.0F) {
					complete = true;
				}
				speedVal = newVal;
				if ((e.getEasing() == -1) || (e.getSpeed() != newVal)) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(5, -1, oldVal, newVal);
					this.undoManager.add(edit);
				}
			}
			if (idx != e.getEasing()) {
				AnimationEdit edit = new AnimationEdit(e, model);
				edit.recordInt(4, -1, e.getEasing(), idx);
				this.undoManager.add(edit);
			}
			if (complete) {
				e.setEasing(0);
			} else {
				e.setEasing(idx);
			}
			if ((!complete) && (speedVal != -1.0F)) {
				e.setSpeed(speedVal);
			}
		}

		//region autoReverse
		if (e.isReverse() != this.autoCheck.isSelected()) {
			AnimationEdit edit = new AnimationEdit(e, model);
			edit.recordBoolean(6, -1, e.isReverse(), this.autoCheck.isSelected());
			this.undoManager.add(edit);
		}
		e.setReverse((!this.autoCheck.isThreeState()) && (this.autoCheck.isSelected()));
		//endregion autoReverse

		//region 启动效果
		if (this.selectionCount >= 0) {
			Vector<ISolidObject> objList = AnimationUtils.collectPlaceholderObjects(this.document);
			if (objList == null) {
				return;
			}

			if (this.handledNodes == null) {
				this.handledNodes = new Vector<AnimationEffect>();
			}

			int idx = this.objectCombo.getSelectedIndex();
			// On-click, with an enabled combo and an effect whose getOrder2 is -1: the effect, or
			// each JalsaLio match, is cloned and added under the chosen object's id, with
			// adjustOffset called inside an edit that saves the row start and end before and
			// after.
			if ((this.clickRadio.isSelected()) && (this.objectCombo.isEnabled()) && (objList != null) && (objList.size() > 0)
					&& (e.getOrder2() == -1)) {
				this.anyChanged = true;
				this.cleared = true;
				if (this.objectCombo.getSelectedIndex() != -1) {
					ISolidObject nonGroupObj = objList.get(this.objectCombo.getSelectedIndex());
					int insertPos = this.insertOffset;
					if ((this.objectIndex != -1) && (e.getOrder2() == -1) && (this.animSequence == null)) {
						this.animSequence = this.animManager.getScheme();
					}
					// insertPos becomes the scheme index where this exact effect sits; the last
					// match wins, and insertOffset stays when there is none.
					if (this.animSequence != null) {
						int schemeSize = this.animSequence.getCount();
						for (int i = 0; i < schemeSize; i++) {
							if (this.animSequence.getEffect(i) == e) {
								insertPos = i;
							}
						}
					}
					if (isJalsaLio2(e)) {
						Vector<AnimationEffect> result = collectMatchingItems(e);
						int insertPos2 = result.size();
						for (int j = 0; j < insertPos2; j++) {
							// Each matching JalsaLio item is cloned and added separately. Its
							// effects entry minus its loop index gives the offset passed to
							// adjustOffset.
							AnimationEffect item2 = (AnimationEffect) ((AnimationEffect) result.get(j)).clone();
							item2.setDocument(this.document.getModel());

							int portionIndex = ((AnimationEffect) result.get(j)).getRepeatType();
							item2.setRepeatType(portionIndex);
							item2.setOrder(portionIndex);

							// adjustPlaceholderCount may lower the layout's placeholder count for
							// the source object.
							adjustPlaceholderCount(this.document.findChildById(e.getRepeatType()));

							AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 2);
							updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
							this.animSequence.adjustOffset(((Integer) this.effects.get(j)).intValue() - j);
							updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
							this.undoManager.add(updateEdit);
							this.undoManager.add(this.animManager.addEffect(nonGroupObj.getObjectID(), item2));
							this.changedEffects.add(item2);
						}
					} else if ((e != null) && (e.getOrder2() == -1)) {
						AnimationEffect item2 = (AnimationEffect) e.clone();
						item2.setDocument(this.document.getModel());
						int portionIndex = e.getRepeatType();
						item2.setRepeatType(portionIndex);
						item2.setOrder(portionIndex);

						adjustPlaceholderCount(this.document.findChildById(e.getRepeatType()));

						AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 2);
						updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.animSequence.adjustOffset(insertPos);
						updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.undoManager.add(updateEdit);
						this.undoManager.add(this.animManager.addEffect(nonGroupObj.getObjectID(), item2));
						this.changedEffects.add(item2);
					}
					this.allowEdit = true;
				}
			} else if ((this.cellRange.getSelectIndex() == 0) && (e.getOrder2() != -1) && (!this.objectCombo.isEnabled())) {
				this.anyChanged = true;
				this.cleared = true;
				int objIdx;
				if (isJalsaLio2(e)) {
					Vector<AnimationEffect> result = collectMatchingItems(e);
					objIdx = result.size();
					for (int j = 0; j < objIdx; j++) {
						// handledNodes carries across calls, so a shared JalsaLio node has its
						// order cleared only once.
						if (this.handledNodes.contains(result.get(j))) {
							continue;
						}
						this.handledNodes.add(result.get(j));
						AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 1);
						AnimationEffect item2 = (AnimationEffect) ((AnimationEffect) result.get(j)).clone();
						item2.setDocument(this.document.getModel());
						item2.clearOrder();
						updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.animManager.getScheme().replaceAt(((AnimationEffect) result.get(j)).getRepeatType(), item2);
						updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.undoManager.add(updateEdit);
						if (this.groupOffsets == null) {
							this.groupOffsets = new Vector<Object>();
						}
						int[] offsets = this.animManager.indicesOf((AnimationEffect) result.get(j));
						// Each pair holds the item's first index from indicesOf and its
						// effects entry. Both are kept in groupOffsets.
						int[] pair = { offsets[0], ((Integer) this.effects.get(j)).intValue() };
						this.groupOffsets.add(pair);
						this.changedEffects.add(item2);
					}
				} else {
					AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 1);
					AnimationEffect item2 = (AnimationEffect) e.clone();
					item2.setDocument(this.document.getModel());
					objIdx = item2.getOrder2();
					item2.clearOrder();
					updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
					this.animManager.getScheme().replaceAt(objIdx, item2);
					updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
					this.undoManager.add(updateEdit);

					if (this.groupOffsets == null) {
						this.groupOffsets = new Vector<Object>();
					}
					// A single effect uses baseIndex and insertOffset; a multi-selection takes
					// both from indicesOf.
					if ((this.effectItems == null) || (this.effectItems.length <= 1)) {
						int[] pair = { this.baseIndex, this.insertOffset };
						this.groupOffsets.add(pair);
					} else {
						int dstIndex = this.animManager.indicesOf(e)[0];
						int tgtIndex = this.animManager.indicesOf(e)[1];
						int[] pair = { dstIndex, tgtIndex };
						this.groupOffsets.add(pair);
					}
					this.changedEffects.add(item2);
				}
				this.allowEdit = true;
			} else if (this.objectCombo.isEnabled()) {
				// The chosen object already owns the effect, so nothing moves and the effect is
				// only reselected.
				if (((ISolidObject) objList.get(idx)).getObjectID() == findObjectId(e)) {
					this.changedEffects.add(e);
					return;
				}

				int[][] list = this.document.getRowList();
				int objIndex;
				int o;
				// Otherwise the effect, or each JalsaLio match not already on the chosen object,
				// gets a createMove edit for its row and is added under the chosen object.
				if (idx != -1) {
					ISolidObject nonGroupObj = objList.get(idx);
					if (isJalsaLio2(e)) {
						Vector<AnimationEffect> children = collectMatchingItems(e);
						objIndex = children.size();
						for (int i = 0; i < objIndex; i++) {
							AnimationEffect item2 = (AnimationEffect) ((AnimationEffect) children.get(i)).clone();
							// Clones with the same getOrder2 as e are added to changedEffects before the
							// owner check. A clone whose owner already matches the chosen object
							// is added but not moved.
							if (e.getOrder2() == item2.getOrder2()) {
								this.changedEffects.add(item2);
							}
							if (((ISolidObject) objList.get(idx)).getObjectID() == findObjectId(item2)) {
								continue;
							}
							item2.setDocument(this.document.getModel());
							item2.setOrder(((AnimationEffect) children.get(i)).getRepeatType());
							o = this.animManager.indicesOf((AnimationEffect) children.get(i))[0];

							// The move target is the effects entry minus the loop index plus
							// one. Row o's column 0 gives the row's id.
							this.undoManager.add(this.animManager.createMove(list[o][0], o, ((Integer) this.effects.get(i)).intValue() - i + 1));

							this.undoManager.add(this.animManager.addEffect(nonGroupObj.getObjectID(), item2));
						}
					} else {
						AnimationEffect item2 = (AnimationEffect) e.clone();
						item2.setDocument(this.document.getModel());
						item2.setOrder(e.getRepeatType());
						if ((this.effectItems != null) && (this.effectItems.length > 1)) {
							objIndex = this.animManager.indicesOf(e)[0];
							o = this.animManager.indicesOf(e)[1];
							this.undoManager.add(this.animManager.createMove(list[objIndex][0], objIndex, o));

							this.undoManager.add(this.animManager.addEffect(nonGroupObj.getObjectID(), item2));
						} else {
							// A single effect moves from row baseIndex at row array column
							// insertOffset + 1.
							this.undoManager.add(this.animManager.createMove(list[this.baseIndex][0], this.baseIndex, this.insertOffset + 1));

							this.undoManager.add(this.animManager.addEffect(nonGroupObj.getObjectID(), item2));
						}
						this.changedEffects.add(item2);
					}
					this.allowEdit = true;
				}
			}
		}
		//endregion 启动效果
	}

	/**
	 * Returns the column-0 object id of the first row whose later columns hold the effect's
	 * getExtra value, or 0 when no row does. For rows {7, 100, 101} and {9, 200} and an extra of
	 * 200 it returns 9.
	 */
	private int findObjectId(AnimationEffect paramAnimationEffect) {
		int[][] list;
		list = this.document.getRowList();

		int objectId;
		objectId = paramAnimationEffect.getExtra();

		for (int i = 0; i < list.length; i++) {
			for (int j = 1; j < list[i].length; j++) {
				if (list[i][j] == objectId) {
					objectId = list[i][0];
					return objectId;
				}
			}
		}

		return 0;
	}

	private boolean isJalsaLio2(AnimationEffect paramAnimationEffect) {
		int shapeId = paramAnimationEffect.getRepeatType();
		// The shape is fetched by the effect's repeat type from the page model.
		if (document.getModel().getPageCount().getShapeAt(shapeId).isJalsaLio()) {
			return true;
		}
		return false;
	}

	// Applies the JalsaLio sequence chosen in the combo box (and the reverse option) to the effects of the base effect's group.
	private void applyJalsalioStyle(AnimationEffect base, int nodeIndex) {
		// Resets the counter styles() uses for JalsaLio type 10.
		choiceCount = 0;
		DocumentModel doc = document.getDocumentModel();
		EditMediator handles = document.getDocumentModel().getMediator();
		String effectName = (String) extraCombo.getSelectedItem();
		int flag = base.getTriggerShapeId();
		ISolidObject obj = JalsaLioUtil.jalsaLioOf(doc.getObjectContainer().findObject(base.getRepeatType()));
		// No selection counts as an empty name, which matches no sequence name.
		if (extraCombo.getSelectedIndex() < 0)
			effectName = "";
		String baseName = "";
		// A base sequence id of -1 also leaves baseName empty.
		if (base.getSequenceId() != -1)
			baseName = ActionCommands.sequenceNames[base.getSequenceId()];
		// updateDirFlag is true when extraCheck differs from the base's text-linked flag;
		// revDirFlag counts the box only while it is enabled.
		boolean updateDirFlag = base.isTextLinked() ^ extraCheck.isSelected();
		boolean revDirFlag = false;
		if (extraCheck.isEnabled())
			revDirFlag = extraCheck.isSelected();
		// Nothing to do when neither the reverse setting nor the sequence name changed.
		if (!updateDirFlag && effectName.equalsIgnoreCase(baseName)) {
			return;
		}
		AnimationScheme sequence = animManager.getScheme();
		int seqSize = sequence.getEffectCount();
		// Choosing sequenceNames[0] merges the whole group into a single effect on the JalsaLio
		// object. Only node 0 does this, so the merge runs once.
		if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[0])) {
			if (nodeIndex > 0)
				return;
			AnimationEdit edit = new AnimationEdit(animManager, doc, 2);

			edit.setBeforeState(sequence.getEffects(), sequence.getTriggerList());
			int anchorSeq = -1;
			boolean first = true;
			// The merged effect gets a new trigger shape id taken from the clock and cast to int.
			int groupId = (int) System.currentTimeMillis();
			ISolidObject groupJalsalio = null;

			ISolidObject oldGroupJalsalio = null;
			// Every effect of the group is removed; for path effects the path is cloned into the
			// edit and removed from the JalsaLio object. The index steps back after each removal
			// so no effect is skipped.
			for (int i = 0; i < seqSize; i++) {
				AnimationEffect curEffect = sequence.getEffect(i);
				if (curEffect.getTriggerShapeId() == flag) {
					if (first) {
						anchorSeq = i;
						first = false;
					}
					if (curEffect.getEffectType() == 3) {
						ISolidObject curGroupJalsalio = obj.getAnimationPath(curEffect.getSourceId());
						oldGroupJalsalio = curGroupJalsalio;
						DoorData docData = oldGroupJalsalio.getCellObjectSheet();
						groupJalsalio = (ISolidObject) oldGroupJalsalio.clone(docData, docData, docData.getDataTable(), false);
						edit.addPath(groupJalsalio);
						obj.removeAnimationPath(curEffect.getSourceId());
					}
					sequence.remove(i);
					i--;
					seqSize--;
				}
			}
			edit.setAfterState(sequence.getEffects(), sequence.getTriggerList());
			undoManager.addEdit(edit);
			// The merged effect is a clone of base on the JalsaLio object with sequence id 0,
			// target 0, index -1, direction 0 and no text link, inserted where the first group
			// effect was.
			AnimationEffect effect1 = (AnimationEffect) base.clone();
			edit = new AnimationEdit(animManager, doc, 1);
			edit.setBeforeState(sequence.getEffects(), sequence.getTriggerList());
			effect1.setSequenceId(0);
			effect1.setTriggerShapeId(groupId);
			effect1.setRepeatType(obj.getObjectID());
			effect1.setShapeTarget(0);
			effect1.setTargetIndex(-1);
			effect1.setDirection(0);
			effect1.setTextLinked(false);
			// Path effects reuse the last cloned path, which gets a new column number, a path
			// string from the mediator and an alignment to the text anchor.
			if (effect1.getEffectType() == 3) {
				groupJalsalio.setColumnNumber(-1);
				obj.addAnimationPath(groupJalsalio);
				IBaseShape shape = groupJalsalio.getShapeByPointer();
				shape.setPath(handles.toPathString(shape.getShape()));
				effect1.setSourceId(groupJalsalio.getColumnNumber());
				edit.addPath(groupJalsalio);
				handles.alignToTextAnchor(obj, groupJalsalio, effect1);
			}
			sequence.insert(obj.getObjectID(), effect1, anchorSeq);
			changedEffects.add(effect1);
			edit.setAfterState(sequence.getEffects(), sequence.getTriggerList());
			undoManager.addEdit(edit);
			return;
		}

		boolean insertOnce = true;
		// The group is currently merged (sequenceNames[0]), so each effect on the object is split
		// into one effect per JalsaLio node.
		if (baseName.equalsIgnoreCase(ActionCommands.sequenceNames[0])) {
			ISolidObject object = doc.getObjectContainer().findObject(base.getRepeatType());
			Vector allObject = new Vector();
			// Options 3 and 4 split over the level objects and the others over all nodes;
			// revDirFlag reverses the node order.
			if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])
					|| effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
				allObject = animationPane.getJalsalioLevelObject(object);
			} else {
				allObject = animationPane.getJalsalioAllObject(object);
			}
			if (revDirFlag) {
				Vector vtemp = new Vector();
				int size = allObject.size();
				while (size-- > 0) {
					vtemp.add((ISolidObject) allObject.get(size));
				}
				allObject = vtemp;
			}
			int originSize = animSequence.getEffectCount();
			Vector eveSeqs = new Vector();
			Vector eveObjects = new Vector();
			// eveSeqs holds scheme indices and eveObjects the effects whose object is the merged
			// object.
			for (int i = 0; i < originSize; i++) {
				if (doc.getObjectContainer().findObject(animSequence.getEffect(i).getRepeatType()).equals(object)) {
					eveSeqs.add(Integer.valueOf(i));
					eveObjects.add(animSequence.getEffect(i));
				}
			}

			// The thread sleeps 10 ms before splitting; an interruption is ignored.
			try {
				Thread.sleep(10L);
			} catch (Exception localException1) {
			}
			originSize = eveSeqs.size();

			int newLastSeq = 0;
			int seqDiff = 0;
			ISolidObject groupJalsalio = null;
			ISolidObject oldGroupJalsalio = null;
			DoorData docData = null;
			for (int i = 0; i < originSize; i++) {
				// seqSize is where the i-th original now sits: the last inserted clone's index
				// plus the gap to the previous original. With originals at 2 and 5 and 3 nodes,
				// the first is at 2 and its clones take 2 to 4, and the second is then at 4 + (5 -
				// 2) = 7.
				seqSize = newLastSeq + (((Integer) eveSeqs.get(i)).intValue() - seqDiff);
				AnimationEdit edit = new AnimationEdit(animManager, doc, 2);
				edit.setBeforeState(sequence.getEffects(), sequence.getTriggerList());
				AnimationEffect tempEffect = sequence.getEffect(seqSize);
				if (tempEffect.getEffectType() == 3) {
					ISolidObject curGroupJalsalio = obj.getAnimationPath(tempEffect.getSourceId());
					oldGroupJalsalio = curGroupJalsalio;
					docData = oldGroupJalsalio.getCellObjectSheet();
					groupJalsalio = (ISolidObject) oldGroupJalsalio.clone(docData, docData, docData.getDataTable(), false);
					edit.addPath(groupJalsalio);
					obj.removeAnimationPath(tempEffect.getSourceId());
				}
				sequence.remove(seqSize);
				edit.setAfterState(sequence.getEffects(), sequence.getTriggerList());
				undoManager.addEdit(edit);
				int size = allObject.size();
				newLastSeq = 0;
				for (int j = 0; j < size; j++) {
					ISolidObject curObject = (ISolidObject) allObject.get(j);
					AnimationEffect curEffect = (AnimationEffect) ((AnimationEffect) eveObjects.get(i)).clone();
					int curFlag = ((AnimationEffect) eveObjects.get(i)).getTriggerShapeId();
					edit = new AnimationEdit(animManager, doc, 1);
					edit.setBeforeState(sequence.getEffects(), sequence.getTriggerList());
					// Directions per option: 1 gives 0 for the first node and 1 after; 2 asks
					// styles(); 3 gives 0 for the first node and the first level-2 node and 1
					// otherwise; 4 and 6 give 0; 5 gives 0 for the first two nodes and 1 after.
					if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
						curEffect.setSequenceId(1);
						curEffect.setDirection(j == 0 ? 0 : 1);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
						curEffect.setSequenceId(2);
						curEffect.setDirection(styles(JalsaLioUtil.relationOf(curObject), j, revDirFlag));
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
						curEffect.setSequenceId(3);
						if (j == 0) {
							curEffect.setDirection(0);
						} else {
							int level = JalsaLioUtil.relationOf(curObject);
							if (insertOnce && level == 2) {
								curEffect.setDirection(0);
								insertOnce = false;
							} else {
								curEffect.setDirection(1);
							}
						}
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
						curEffect.setSequenceId(4);
						curEffect.setDirection(0);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
						curEffect.setSequenceId(5);
						curEffect.setDirection(j == 0 || j == 1 ? 0 : 1);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
						curEffect.setSequenceId(6);
						curEffect.setDirection(0);
					}
					// The text link is set only while the enabled reverse box is selected.
					if (revDirFlag) {
						curEffect.setTextLinked(extraCheck.isSelected());
					}
					curEffect.setRepeatType(curObject.getObjectID());
					curEffect.setTriggerShapeId(curFlag);
					curEffect.setShapeTarget(0);
					curEffect.setTargetIndex(-1);
					newLastSeq = seqSize + j;
					if (curEffect.getEffectType() == 3) {
						// Each node's path is cloned from the previous clone, so every node gets
						// its own path.
						groupJalsalio = (ISolidObject) groupJalsalio.clone(docData, docData, docData.getDataTable(), false);
						groupJalsalio.setColumnNumber(-1);
						obj.addAnimationPath(groupJalsalio);
						IBaseShape shape = groupJalsalio.getShapeByPointer();
						shape.setPath(handles.toPathString(shape.getShape()));
						curEffect.setSourceId(groupJalsalio.getColumnNumber());
						edit.addPath(groupJalsalio);
						handles.alignToTextAnchor(obj, groupJalsalio, curEffect);
					}
					sequence.insert(curObject.getObjectID(), curEffect, newLastSeq);
					changedEffects.add(curEffect);
					edit.setAfterState(sequence.getEffects(), sequence.getTriggerList());
					undoManager.addEdit(edit);
				}
				seqDiff = ((Integer) eveSeqs.get(i)).intValue();
			}
			return;
		}
		ISolidObject object;
		int size;
		AnimationEdit edit;
		AnimationEffect curEffect;
		ISolidObject curObject;
		// Reverse unchanged: each matching effect keeps its place, and only its sequence id and
		// direction are recorded and changed, by the same per-option rule as the split above.
		if (!updateDirFlag) {
			Vector vecTemp = collectMatchingItems(base);
			size = vecTemp.size();
			for (int i = 0; i < size; i++) {
				curEffect = (AnimationEffect) vecTemp.get(i);
				curObject = doc.getObjectContainer().findObject(curEffect.getRepeatType());
				edit = new AnimationEdit(curEffect, doc);
				if (!effectName.equalsIgnoreCase(baseName)) {
					if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
						edit.recordInt(16574, 0, curEffect.getSequenceId(), 1);
						edit.recordInt(2, -1, curEffect.getDirection(), i == 0 ? 0 : 1);

						curEffect.setSequenceId(1);
						curEffect.setDirection(i == 0 ? 0 : 1);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
						int sequence1 = JalsaLioUtil.relationOf(curObject);
						edit.recordInt(16574, 0, curEffect.getSequenceId(), 2);
						edit.recordInt(2, -1, curEffect.getDirection(), styles(sequence1, i, revDirFlag));

						curEffect.setSequenceId(2);
						curEffect.setDirection(styles(sequence1, i, revDirFlag));
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
						edit.recordInt(16574, 0, curEffect.getSequenceId(), 3);
						curEffect.setSequenceId(3);
						if (i == 0) {
							edit.recordInt(2, -1, curEffect.getDirection(), 0);

							curEffect.setDirection(0);
						} else {
							int level = JalsaLioUtil.relationOf(curObject);
							if (insertOnce && level == 2) {
								edit.recordInt(2, -1, curEffect.getDirection(), 0);

								curEffect.setDirection(0);
								insertOnce = false;
							} else {
								edit.recordInt(2, -1, curEffect.getDirection(), 1);

								curEffect.setDirection(1);
							}
						}
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
						edit.recordInt(16574, 0, curEffect.getSequenceId(), 4);
						edit.recordInt(2, -1, curEffect.getDirection(), 0);

						curEffect.setSequenceId(4);
						curEffect.setDirection(0);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
						int dir = ((i == 0) || (i == 1) ? 0 : 1);

						edit.recordInt(16574, 0, curEffect.getSequenceId(), 5);
						edit.recordInt(2, -1, curEffect.getDirection(), dir);

						curEffect.setSequenceId(5);
						curEffect.setDirection(dir);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
						edit.recordInt(16574, 0, curEffect.getSequenceId(), 6);
						edit.recordInt(2, -1, curEffect.getDirection(), 0);

						curEffect.setSequenceId(6);
						curEffect.setDirection(0);
					}
				}
				if (revDirFlag) {
					edit.recordBoolean(16576, 1, animation.isTextLinked(), extraCheck.isSelected());

					curEffect.setTextLinked(extraCheck.isSelected());
				}
				changedEffects.add(curEffect);
				undoManager.addEdit(edit);
			}

			return;
		}
		// Reverse setting changed: effects are handled in reverse order and re-placed at the
		// positions in effects.
		Vector vecTemp = collectMatchingItems(base);
		AnimationEdit edit1 = new AnimationEdit(animManager, doc, 1);
		edit1.setBeforeState(sequence.getEffects(), sequence.getTriggerList());
		boolean isAdd = false;
		int addSeq = -1;
		if (animSequence == null)
			animSequence = document.getAnimationList().getScheme();
		// An ordered base effect has its grid entries in row baseIndex removed and its effects
		// reinserted with createInsertEdit. effects holds grid columns, so +1 gives the row array
		// column, and -i accounts for the entries this loop already removed.
		if (base.getOrder2() != -1) {
			isAdd = true;
			int[][] temarr = document.getOrderTable();
			addSeq = temarr[baseIndex][0];
			for (int i = 0; i < effects.size(); i++) {
				undoManager.addEdit(animManager.removeEffect(temarr[baseIndex][0], baseIndex,
						((Integer) effects.get(i)).intValue() - i + 1));
			}
		}
		if (animSequence != null) {
			Vector vtemp = new Vector();
			int size1 = vecTemp.size();
			// Reverses vecTemp so that position i pairs with effects.get(i) in the new order.
			while (size1-- > 0) {
				vtemp.add((AnimationEffect) vecTemp.get(size1));
			}
			vecTemp = vtemp;
			// Without an order each effect is removed at its recorded scheme index and inserted
			// again there after its settings change.
			for (int i = 0; i < vecTemp.size(); i++) {
				if (!isAdd) {
					AnimationEdit deleteEdit = new AnimationEdit(animManager, doc, 2);
					deleteEdit.setBeforeState(sequence.getEffects(), sequence.getTriggerList());
					sequence.remove(((Integer) effects.get(i)).intValue());
					deleteEdit.setAfterState(sequence.getEffects(), sequence.getTriggerList());
					undoManager.addEdit(deleteEdit);
				}
				curEffect = (AnimationEffect) vecTemp.get(i);
				edit = new AnimationEdit(curEffect, doc);
				object = doc.getObjectContainer().findObject(curEffect.getRepeatType());
				if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
					edit.recordInt(16574, 0, curEffect.getSequenceId(), 1);

					edit.recordInt(2, -1, curEffect.getDirection(), i == 0 ? 0 : 1);

					curEffect.setSequenceId(1);
					curEffect.setDirection(i == 0 ? 0 : 1);
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
					int level = JalsaLioUtil.relationOf(object);
					edit.recordInt(16574, 0, curEffect.getSequenceId(), 2);

					edit.recordInt(2, -1, curEffect.getDirection(), styles(level, i, revDirFlag));

					curEffect.setSequenceId(2);
					curEffect.setDirection(styles(level, i, revDirFlag));
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
					edit.recordInt(16574, 0, curEffect.getSequenceId(), 3);
					curEffect.setSequenceId(3);
					if (i == 0) {
						edit.recordInt(2, -1, curEffect.getDirection(), 0);

						curEffect.setDirection(0);
					} else {
						int level = JalsaLioUtil.relationOf(object);
						if (insertOnce && level == 2) {
							edit.recordInt(2, -1, curEffect.getDirection(), 0);

							curEffect.setDirection(0);
							insertOnce = false;
						} else {
							edit.recordInt(2, -1, curEffect.getDirection(), 1);

							curEffect.setDirection(1);
						}
					}
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
					edit.recordInt(16574, 0, curEffect.getSequenceId(), 4);
					edit.recordInt(2, -1, curEffect.getDirection(), 0);

					curEffect.setSequenceId(4);
					curEffect.setDirection(0);
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
					int dir = ((i == 0) || (i == 1) ? 0 : 1);

					edit.recordInt(16574, 0, curEffect.getSequenceId(), 5);
					edit.recordInt(2, -1, curEffect.getDirection(), dir);

					curEffect.setSequenceId(5);
					curEffect.setDirection(dir);
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
					edit.recordInt(16574, 0, curEffect.getSequenceId(), 6);
					edit.recordInt(2, -1, curEffect.getDirection(), 0);

					curEffect.setSequenceId(6);
					curEffect.setDirection(0);
				}
				if (updateDirFlag) {
					edit.recordBoolean(16576, 1, curEffect.isTextLinked(), extraCheck.isSelected());

					curEffect.setTextLinked(extraCheck.isSelected());
				}
				if (!isAdd) {
					curEffect.setShapeTarget(0);
					curEffect.setTargetIndex(-1);
					sequence.insert(curEffect.getRepeatType(), curEffect,
							((Integer) effects.get(i)).intValue());
				} else {
					curEffect.setShapeTarget(0);
					curEffect.setTargetIndex(-1);
					undoManager.addEdit(document.createInsertEdit(addSeq, curEffect,
							((Integer) effects.get(i)).intValue() + 1));
				}
				changedEffects.add(curEffect);
				undoManager.addEdit(edit);
			}
			edit1.setAfterState(sequence.getEffects(), sequence.getTriggerList());
			undoManager.addEdit(edit1);
			return;
		}
	}

	// Direction (0 or 1) of a node's effect for the current JalsaLio layout type.
	private int styles(int level, int step, boolean revDirFlag) {
		int code = 0;
		int type = animationPane.getJalsalioType();
		switch (type) {
			case 3:
			case 18:
			case 19:
			case 20:
			case 21:
				// Types 3 and 18 to 21 alternate 0, 1, 0, 1 by step.
				code = step % 2 == 0 ? 0 : 1;
				return code;
			// Type 10 returns 0 for a level-1 node and resets the counter; the first deeper node
			// after it also gets 0 and later ones 1, so levels 1, 2, 2, 1, 2 give 0, 0, 1, 0, 0.
			case 10:
				if (level == 1) {
					choiceCount = 0;
					code = 0;
					return code;
				}
				choiceCount += 1;
				code = choiceCount > 1 ? 1 : 0;
				return code;
			// Types 16, 17 and 37 give 0 at step 0, then 0 for odd steps and 1 for even ones.
			case 16:
			case 17:
			case 37:
				if (step == 0) {
					code = 0;
					return code;
				}
				if (step > 0)
					code = step % 2 == 0 ? 1 : 0;
				return code;
			// Type 29 gives 1 at one step only: step 4 when reversed, step 1 otherwise.
			case 29:
				if (revDirFlag)
					code = step == 4 ? 1 : 0;
				else
					code = step == 1 ? 1 : 0;
				return code;
			// Type 41 gives 0 at steps 0, 2 and 5 and 1 elsewhere.
			case 41:
				code = (step == 0) || (step == 2) || (step == 5) ? 0 : 1;
				return code;
			// Type 86 works like type 29 with steps 9 and 1.
			case 86:
				if (revDirFlag)
					code = step == 9 ? 1 : 0;
				else
					code = step == 1 ? 1 : 0;
				return code;
			default:
				break;
		}
		// Every other type gives 0.
		return code;
	}

	/**
	 * 将对话框的设置应用到指定动画上。
	 * 
	 * @param ae 要设置的动画
	 */
	private void applySettings(AnimationEffect ae) {
		DocumentModel optimizedDeclarationModel = document.getDocumentModel();
		DoorData recorder = document.getModel();
		int lineCount = effectCombo.getSelectedIndex();
		int targetId = ae.getRepeatType();
		EditMediator i = document.getDocumentModel().getMediator();
		// wasLock is true when the shape target is 0 and lockCheckBox is checked; it forces the
		// reverse-order step below.
		boolean wasLock = ae.getShapeTarget() == 0 && lockCheckBox.isSelected();
		int maxCount = ae.getShapeTarget();
		// Regrouping runs only when a grouping is chosen and differs from the current target, and
		// either the looping flag matches lockCheckBox or the target is 0.
		if (lineCount != -1 && (ae.isLooping() == lockCheckBox.isSelected() || maxCount == 0) && lineCount != maxCount) {
			ISolidObject solidObject = document.findChildById(targetId);
			if (solidObject == null) {
				return;
			}
			AnimationEdit edit3 = null;
			AnimationScheme animationSchemeCopy = animManager.getScheme();
			int[] whoCounts = null;
			if (animationSchemeCopy != null) {
				whoCounts = animationSchemeCopy.getObjectIds();
			}
			// Without scheme object ids the method returns before the interval and reverse steps
			// too.
			if (whoCounts == null) {
				return;
			}
			int localAnimationCount = whoCounts.length;
			int animationCount = TextLayouts.getLineCount(solidObject); // 计算文本的行
			
			int insertPoint = insertOffset;
			// From target 0: the effect is recorded with target -1 and index -1, stamped with a
			// clock-based media id shared by all its clones, removed from the scheme, and replaced
			// by an optional shape copy plus one clone per text line.
			if (ae.getShapeTarget() == 0) {
				AnimationEdit animationPropEdit_ = new AnimationEdit(ae, optimizedDeclarationModel); // 撤销，重做
				animationPropEdit_.recordInt(16142, 0, ae.getShapeTarget(), -1);
				animationPropEdit_.recordInt(10, -1, ae.getTargetIndex(), -1);
				undoManager.addEdit(animationPropEdit_);

				long num = System.currentTimeMillis();
				ae.setMediaId((int) num);

				ISolidObject prevObject = null;
				ISolidObject compositeObject = null;
				if (ae.getEffectType() == 3) {
					prevObject = optimizedDeclarationModel.findLayerObjectById(targetId); 
					compositeObject = prevObject.getAnimationPath(ae.getSourceId());
				}
				if (lineCount == 1) {
					int m = ae.getEffectType();
					int n = ae.getEffectId();
					Object condition = null;
					AttrTable pcc = solidObject.getShareAttLib();
					int kj = solidObject.getFillAttRow();
					boolean isCreated = animationPane.isOnlyWordsAnimation(m, n, true);
					// Both branches remove the effect at insertPoint and step insertPoint back;
					// they differ only in when the before state is taken.
					if (!isCreated) {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						if (compositeObject != null) {
							animationPropEdit_.addPath(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationPropEdit_.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					} else {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						animationPropEdit_.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
						if (compositeObject != null) {
							animationPropEdit_.addPath(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					}
					if (animationPropEdit_ != null) {
						animationPropEdit_.setAfter(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
						undoManager.addEdit(animationPropEdit_);
					}
					if (edit3 == null) {
						edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
								1);
						edit3.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
					}
					// A shape with a visible fill or line, other than shape type 20, keeps one
					// copy with target -1.
					if ((game.commonkit.CellAttributes3.isFillVisible(pcc, kj, solidObject.getFillAttLib())
							|| game.commonkit.CellAttributes3.isFillVisible(pcc, kj, solidObject.getLineOtherLib()))
							&& solidObject.getShapeType() != 20) {
						AnimationEffect ae3 = (AnimationEffect)ae.clone();
						ae3.setShapeTarget(-1);
						ae3.setTargetIndex(-1);
						insertPoint++;
						if (prevObject != null && compositeObject != null) {
							int nn = (ae.getEffectId());
							ISolidObject soFrom = (ISolidObject)compositeObject
									.clone(recorder, recorder,
											recorder.size(), false);
							soFrom.setColumnNumber(-1);

							// Effect ids 17 to 47 mark the cloned path with info 1, others with 9.
							if (nn >= 17 && nn <= 47) {
								if (nn != 64) {
									soFrom.setPathObjectInfo(1);
								}
							} else {
								soFrom.setPathObjectInfo(9);
							}

							prevObject.addAnimationPath(soFrom);
							ae3.setSourceId(soFrom.getColumnNumber());
							i.alignToTextAnchor(prevObject, soFrom, ae3);
							edit3.addPath(soFrom);
							colorItems.add(soFrom);
							colorItems.add(prevObject);
						}
						animationSchemeCopy.insert(targetId, ae3, insertPoint);
						changedEffects.add(ae3);
					}
					// 遍历每一行
					for (int j = 0; j < animationCount; j++) {
						String lineString = TextLayouts.getLineText(solidObject, j);
						if (lineString != null) {
							// A one-character line in an object with content is skipped.
							if (!(lineString.length() == 1 && solidObject.hasContent())) {
								// 行文本为空，占位符，不做处理
								insertPoint++;
								AnimationEffect animationPropEdit1 = (AnimationEffect)ae.clone();
								animationPropEdit1.setMediaId((int) num);
								animationPropEdit1.setShapeTarget(1);
								animationPropEdit1.setTargetIndex(j);
								animationPropEdit1.setDocument(recorder);
								// Only the clone placed at insertOffset keeps the original
								// direction: the first line clone when no shape copy came before
								// it. Every other clone gets 1.
								animationPropEdit1
										.setDirection(insertPoint - insertOffset == 0 ? ae.getDirection() : 1);
								if (prevObject != null && compositeObject != null) {
									int nn = ae.getEffectId();
									ISolidObject soFrom = (ISolidObject)compositeObject.clone(
											recorder, recorder,
											recorder.size(), false);
									soFrom.setColumnNumber(-1);
									changedEffects.add(animationPropEdit1);
									if (nn >= 17 && nn <= 47) {
										if (nn != 64) {
											soFrom.setPathObjectInfo(1);
										}
									} else {
										soFrom.setPathObjectInfo(9);
									}
									prevObject.addAnimationPath(soFrom);
									animationPropEdit1.setSourceId(soFrom.getColumnNumber());
									i.alignToTextAnchor(prevObject, soFrom, animationPropEdit1);
									edit3.addPath(soFrom);
									colorItems.add(soFrom);
									colorItems.add(prevObject);
								}
								animationSchemeCopy.insert(targetId, animationPropEdit1, insertPoint);
								changedEffects.add(animationPropEdit1);
							}
						}
					}
				} else if (lineCount > 1) {
					// Deeper groupings read each line's getLineFontId value; threshold is the
					// grouping minus 1.
					int threshold = lineCount - 1;
					int[] levels = new int[animationCount];
					for (int j = 0; j < animationCount; j++) {
						levels[j] = TextLayouts.getLineFontId(solidObject, j);
					}
					int m = ae.getEffectType();
					int n = ae.getEffectId();
					Object condition = null;
					AttrTable pcc = solidObject.getShareAttLib();
					int kj = solidObject.getFillAttRow();

					boolean isCreated = animationPane.isOnlyWordsAnimation(m, n, true);
					if (!isCreated) {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						animationPropEdit_.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
						if (compositeObject != null) {
							animationPropEdit_.addPath(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					} else {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						animationPropEdit_.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
						if (compositeObject != null) {
							animationPropEdit_.addPath(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					}
					if (animationPropEdit_ != null) {
						animationPropEdit_.setAfter(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
						undoManager.addEdit(animationPropEdit_);
					}

					if (edit3 == null) {
						edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
								1);
						edit3.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
					}
					if ((game.commonkit.CellAttributes3.isFillVisible(pcc, kj, solidObject.getFillAttLib())
							|| game.commonkit.CellAttributes3.isFillVisible(pcc, kj, solidObject.getLineOtherLib()))
							&& solidObject.getShapeType() != 20)
					{
						AnimationEffect ae3 = (AnimationEffect)ae.clone();
						ae3.setShapeTarget(-1);
						ae3.setTargetIndex(-1);
						insertPoint++;
						if (prevObject != null && compositeObject != null) {
							int nn = (ae.getEffectId());
							ISolidObject soFrom = (ISolidObject)compositeObject
									.clone(recorder, recorder,
											recorder.size(), false);
							soFrom.setColumnNumber(-1);

							if (nn >= 17 && nn <= 47) {
								if (nn != 64) {
									soFrom.setPathObjectInfo(1);
								}
							} else {
								soFrom.setPathObjectInfo(9);
							}

							prevObject.addAnimationPath(soFrom);
							ae3.setSourceId(soFrom.getColumnNumber());
							i.alignToTextAnchor(prevObject, soFrom, ae3);
							edit3.addPath(soFrom);
							colorItems.add(soFrom);
							colorItems.add(prevObject);
						}
						animationSchemeCopy.insert(targetId, ae3, insertPoint);
						changedEffects.add(ae3);
					}
					for (int j = 0; j < animationCount; j++) {
						String lineString = TextLayouts.getLineText(solidObject, j);
						if (lineString != null) {
							if (!(lineString.length() == 1 && solidObject.hasContent())) {
								// 行文本为空，占位符，不做处理
								insertPoint++;
								AnimationEffect ae3 = (AnimationEffect)ae.clone();
								ae3.setMediaId((int) num);
								ae3.setShapeTarget(lineCount);
								ae3.setTargetIndex(j);
								ae3.setDocument(recorder);
								// Lines above the threshold get direction 1 and the rest 0; with
								// grouping 2, threshold 1, a line value of 2 gets 1.
								ae3.setDirection(levels[j] > threshold ? 1 //
										: 0);
								if (prevObject != null && compositeObject != null) {
									ISolidObject soFrom = (ISolidObject)compositeObject.clone(
											recorder, recorder,
											recorder.size(), false);
									int nn = (ae.getEffectId());
									if (soFrom != null) {
										ISolidObject soFrom2 = (ISolidObject)soFrom.clone(
												recorder, recorder,
												recorder.size(), false);
										soFrom2.setColumnNumber(-1);
										changedEffects.add(ae3);
										if (nn >= 17 && nn <= 47) {
											if (nn != 64) {
												soFrom2.setPathObjectInfo(1);
											}
										} else {
											soFrom2.setPathObjectInfo(9);
										}
										prevObject.addAnimationPath(soFrom2);
										ae3.setSourceId(soFrom2.getColumnNumber());
										i.alignToTextAnchor(prevObject, soFrom2, ae3);
										edit3.addPath(soFrom2);
										colorItems.add(soFrom2);
										colorItems.add(prevObject);
									}
								}
								animationSchemeCopy.insert(targetId, ae3, insertPoint);
								changedEffects.add(ae3);
							}
						}
					}
					// Exit effects: the original position is removed and a clone is inserted at
					// the last insert point.
					if (ae.getEffectType() == 2) {
						AnimationEffect ae3 = (AnimationEffect)ae.clone();
						animationSchemeCopy.remove(insertOffset);

						animationSchemeCopy.insert(targetId, ae3, insertPoint);
					}

				}

			}
			else if (ae.getShapeTarget() == 1)
			{
				// From target 1 to grouping 0: the first matching effect of the same type and id
				// becomes target 0 with index -1, every later match is removed, and insertOffset
				// moves to the kept one.
				boolean isCreated = false;
				if (lineCount == 0)
				{
					int m = ae.getEffectType();
					int n = ae.getEffectId();

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							int tm = ae3.getEffectType();
							int tn = ae3.getEffectId();
							if (tm == m && tn == n) {
								int count = ae3.getShapeTarget();
								int tAnimationCount = ae3.getTargetIndex();
								AnimationEdit edit1_ = null;
								if (count == 1 || (tAnimationCount == -1 && count == -1)) {
									if (edit3 == null) {
										edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
												2);
										edit3.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
									}
									if (isCreated) {
										if (ae3.getEffectType() == 3) {
											ISolidObject soFrom = solidObject.getAnimationPath(ae3.getSourceId());
											edit3.addPath(soFrom);
											solidObject.removeAnimationPath(ae3.getSourceId());
											colorItems.add(solidObject);
											colorItems.add(soFrom);
										}
										animationSchemeCopy.remove(j);
										j--;
										localAnimationCount--;
										whoCounts = animationSchemeCopy.getObjectIds();
									} else {
										edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
										edit1_.recordInt(16142, 0, ae3.getShapeTarget(), 0);
										edit1_.recordInt(10, -1, ae3.getTargetIndex(),
												-1);
										undoManager.addEdit(edit1_);
										isCreated = true;

										ae3.setTargetIndex(-1);
										ae3.setShapeTarget(0);
										ae3.setMediaId(-1);
										insertOffset = j;
									}

								}
							}
						}
					}
				}
				else if (lineCount > 1) {
					// From target 1 to a deeper grouping: target-1 effects take the new target and
					// a direction from their line value against the threshold, with the extra tm
					// rule when lockCheckBox is checked; other effects of the object get direction
					// 0.
					int threshold = lineCount - 1;
					int[] levels = new int[animationCount];
					for (int j = 0; j < animationCount; j++) {
						levels[j] = TextLayouts.getLineFontId(solidObject, j);
					}

					boolean tm = false;

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							int tAnimationCount = ae3.getTargetIndex();
							if (ae3.getShapeTarget() == 1) {
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordInt(16142, 0,ae3.getShapeTarget(), lineCount);
								ae3.setShapeTarget(lineCount);
								if (lockCheckBox.isSelected()) {
									if (tAnimationCount == localAnimationCount - 1 || tm) {
										if (tm) {
											tm = false;
										}
										ae3.setDirection(0);
									} else {
										if (threshold == levels[tAnimationCount]) {
											ae3.setDirection(1);
										} else {
											ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
										}
									}
									if (levels[tAnimationCount] == 1)
										tm = true;
								} else
									ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
								undoManager.addEdit(edit1_);
							} else {
								if (ae3.getDirection() != 0) {
									AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
									edit1_.recordInt(2, -1, 1, 0);
									undoManager.addEdit(edit1_);
									ae3.setDirection(0);
								}
							}
						}
					}
				}
			} else if (ae.getShapeTarget() > 1) {
				// From a deeper target to grouping 0: merged as in the target-1 case, also
				// resetting the direction to 0.
				boolean isCreated = false;
				if (lineCount == 0)
				{
					int m = ae.getEffectType();
					int n = ae.getEffectId();

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							int tm = ae3.getEffectType();
							int tn = ae3.getEffectId();
							if (tm == m && tn == n) {
								int count = ae3.getShapeTarget();
								int tAnimationCount = ae3.getTargetIndex();
								AnimationEdit edit1_ = null;
								if (count == maxCount || (tAnimationCount == -1 && count == -1)) {
									if (edit3 == null) {
										edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
												2);
										edit3.setBefore(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
									}
									if (isCreated) {
										if (ae3.getEffectType() == 3) {
											ISolidObject soFrom = solidObject.getAnimationPath(ae3.getSourceId());
											edit3.addPath(soFrom);
											solidObject.removeAnimationPath(ae3.getSourceId());
											colorItems.add(solidObject);
											colorItems.add(soFrom);
										}
										animationSchemeCopy.remove(j);
										j--;
										localAnimationCount--;
										whoCounts = animationSchemeCopy.getObjectIds();
									} else {
										edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
										edit1_.recordInt(16142, 0, ae3.getShapeTarget(), 0);
										edit1_.recordInt(10, -1, ae3.getTargetIndex(),
												-1);
										isCreated = true;

										ae3.setTargetIndex(-1);
										ae3.setShapeTarget(0);
										ae3.setMediaId(-1);
										ae3.setDirection(0);
										undoManager.addEdit(edit1_);
										insertOffset = j;
									}

								}
							}
						}
					}
				} else if (lineCount == 1) {
					// To grouping 1: effects with the old target get target 1, auto-play off and
					// no delay; direction is 1 when the previous scheme entry is on the same
					// object, else 0.
					boolean tm = true;

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							if (j > 0) {
								tm = whoCounts[j] != whoCounts[j - 1];
							}
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							if (ae3.getShapeTarget() == maxCount) {
								int vn = ae3.getDirection();
								ae3.setShapeTarget(lineCount);
								ae3.setDirection(j != 0 && tm == false ? 1 : 0);
								// 将自动播放改为false
								ae3.setAutoPlay(false);
								ae3.setDelayTime(0);
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordInt(16142, 0, ae3.getShapeTarget(), 1);
								edit1_.recordInt(2, -1, vn, ae3.getDirection());
								undoManager.addEdit(edit1_);
							}
						}
					}
				} else {
					// Other groupings re-level every line effect whose index is not -1, as in the
					// target-1 case.
					int threshold = lineCount - 1;
					int[] levels = new int[animationCount];
					for (int j = 0; j < animationCount; j++) {
						levels[j] = TextLayouts.getLineFontId(solidObject, j);
					}

					boolean tm = false;

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							int tAnimationCount = ae3.getTargetIndex();
							if (tAnimationCount != -1) {
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordInt(16142, 0, ae3.getShapeTarget(), lineCount);
								ae3.setShapeTarget(lineCount);
								if (lockCheckBox.isSelected()) {
									if (tAnimationCount == localAnimationCount - 1 || tm) {
										if (tm) {
											tm = false;
										}
										ae3.setDirection(0);
									} else {
										if (threshold == levels[tAnimationCount]) {
											ae3.setDirection(1);
										} else {
											ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
										}
									}
									if (levels[tAnimationCount] == 1)
										tm = true;
								} else
									ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
								undoManager.addEdit(edit1_);
							}
						}
					}
				}
			}
			// The shared structural edit is closed once, after all changes.
			if (edit3 != null) {
				edit3.setAfter(animationSchemeCopy.getObjectIds(), animationSchemeCopy.getOrder());
				undoManager.addEdit(edit3);
			}
			// Any target other than -1 sets allowEdit, so applySettings3 skips the direction.
			if (maxCount != -1)
				allowEdit = true;
		}
		// In a multi-selection with no grouping chosen, the effect's own target drives the later
		// steps.
		if (lineCount == -1 && selectionCount > 1) {
			lineCount = ae.getShapeTarget();
		}
		// autoPlayCheck is recorded and written only when enabled and different.
		if (autoPlayCheck.isEnabled()) {
			boolean cl = autoPlayCheck.isSelected();
			AnimationEdit edit3 = null;
			if (ae.isAutoPlay() != cl) {
				AnimationScheme as = animManager.getScheme();
				AnimationEdit edit1_ = new AnimationEdit(ae, optimizedDeclarationModel);
				edit1_.recordBoolean(16144, 1, ae.isAutoPlay(), cl);
				undoManager.addEdit(edit1_);
				ae.setAutoPlay(cl);

				if (edit3 != null && as != null) {
					edit3.setAfter(as.getObjectIds(), as.getOrder());
					undoManager.addEdit(edit3);
				}
				allowEdit = true;
			}

		}
		// When durationCheckBox differs from auto-play, each line effect of the object with a
		// grouping above 1 gets auto-play, the countSpinner delay (0 when off) and direction 2 or
		// 0 unless it is already 1; delaySpinner2 is synced to the same delay.
		if (durationCheckBox.isEnabled()) { // 自动播放
			boolean block = durationCheckBox.isSelected();
			if (block != ae.isAutoPlay()) {
				AnimationScheme animationSchemeCopy = animManager.getScheme();
				if (animationSchemeCopy != null && animationSchemeCopy.getCount() > 0) {
					int[] who = animationSchemeCopy.getObjectIds();
					int animationCount = who.length;
					int indc = 0;
					if (block) {
						indc = 2;
					}
					float delayTimeValue = (block == true) ? (float) countSpinner.getValue() : 0;
					if (delayTimeValue != delaySpinner2.getValue()) {
						delaySpinner2.setValue(delayTimeValue);
					}
					for (int j = 0; j < animationCount; j++) {
						if (who[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							if (ae3.getShapeTarget() == lineCount && lineCount > 1) {
								if (ae3.getDirection() != 1) {
									AnimationEdit edit3 = new AnimationEdit(ae3, optimizedDeclarationModel);
									edit3.recordInt(2, -1, ae3.getDirection(), indc);
									undoManager.addEdit(edit3);
									ae3.setDirection(indc);
									indentCombo.setSelectedIndex(2);
								}
								AnimationEdit edit3 = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit3.recordBoolean(16019, 1, !block, block);
								undoManager.addEdit(edit3);
								ae3.setAutoPlay(block);
								if (ae3.getDelayTime() != delayTimeValue) {
									AnimationEdit edit31 = new AnimationEdit(ae3, optimizedDeclarationModel);

									edit3.recordFloat(16143, 3, ae3.getDelayTime(), delayTimeValue);
									undoManager.addEdit(edit31);
									ae3.setDelayTime(delayTimeValue);
								}
							}
						}
					}
				}
			}
		}
		// A selected interval is checked like the other fields: above 60 resets to 60 and
		// unparseable text to 0, both setting invalidInput and returning.
		if (durationCheckBox.isSelected()) {
			String checkStr = countSpinner.getEditor().getText();
			if (selectionCount == 0 || selectionCount > 1 && (checkStr != null && !checkStr.equalsIgnoreCase(""))) {
				try {
					float value = Float.parseFloat(checkStr);
					if (value > 60) {
						invalidInput = true;
						countSpinner.setValue(60.0);
						countSpinner.getEditor().requestFocus();
						countSpinner.getEditor().selectAll();
						return;
					}
				} catch (Exception e) {
					invalidInput = true;
					countSpinner.setValue(0.0);
					countSpinner.getEditor().requestFocus();
					countSpinner.getEditor().selectAll();
					return;
				}
			}
			// 延迟
			if ((float) countSpinner.getValue() != ae.getDelayTime()) {
				delaySpinner2.setValue(countSpinner.getValue()); // 同步panel面板的两个值
				AnimationEdit edit31 = new AnimationEdit(ae, optimizedDeclarationModel);
				edit31.recordFloat(16143, 3, ae.getDelayTime(), (float)countSpinner.getValue());
				undoManager.addEdit(edit31);
			}
			ae.setDelayTime((float)countSpinner.getValue());
		} else {
			// Without the interval a non-zero delay is reset to 0.
			if (ae.getDelayTime() != 0) {
				AnimationEdit edit31 = new AnimationEdit(ae, optimizedDeclarationModel);
				// 延迟
				edit31.recordFloat(16143, 3, ae.getDelayTime(), 0.0f);
				undoManager.addEdit(edit31);
				ae.setDelayTime(0);
			}
		}
		if (lockCheckBox.isEnabled()) {
			boolean block = lockCheckBox.isSelected();
			// The object's effects with the current grouping, or any paragraph target when the
			// grouping is 1 or more, are collected in tep and get the new looping flag.
			if (ae.isLooping() != block || wasLock) {
				int tCount = 0;
				AnimationScheme animationSchemeCopy = animManager.getScheme();
				if (animationSchemeCopy != null && animationSchemeCopy.getCount() > 0) {
					int[] who = animationSchemeCopy.getObjectIds();
					int animationCount = who.length;
					java.util.Vector tep = new java.util.Vector();
					for (int j = 0; j < animationCount; j++) {
						if (who[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.getEffect(j);
							int tAnimationCount = ae3.getShapeTarget();
							if (tAnimationCount == lineCount || (lineCount >= 1 && tAnimationCount >= 1)) {
								tep.add(j);
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordBoolean(16145,1, !block, block);
								undoManager.addEdit(edit1_);
								ae3.setLooping(block);
							}
						}
					}
					int tepI = tep.size();
					// tl is half the count; the first tl entries swap with their mirror entries
					// below.
					int tl = tepI / 2;
					// 先进行方向移动
					int[] slide = animationSchemeCopy.getOrder();
					// Directions are shifted so each run starting at 0 ends at 0 instead: [0, 1,
					// 1] becomes [1, 1, 0] and [0, 1, 0, 1] becomes [1, 0, 1, 0], and the last
					// entry takes the first entry's old direction.
					int op = 0;
					for (int j = 0; j < tepI; j++) {
						AnimationEffect ae4 = animationSchemeCopy.get((Integer) tep.get(j));
						if (j == 0) {
							op = ae4.getDirection();
						}
						if (j == tepI - 1) {
							int dir = ae4.getDirection();
							if (dir != op) {
								AnimationEdit edit1_ = new AnimationEdit(ae4, optimizedDeclarationModel);
								edit1_.recordInt(2, -1, dir, op);
								undoManager.addEdit(edit1_);
								ae4.setDirection(op);
							}
						} else {
							AnimationEffect ae5 = animationSchemeCopy.get((Integer) tep.get(j + 1));
							if (ae4.getDirection() == 0 && ae5.getDirection() > 0) {
								AnimationEdit edit1_ = new AnimationEdit(ae4, optimizedDeclarationModel);
								edit1_.recordInt(2, -1, ae4.getDirection(), 1);
								undoManager.addEdit(edit1_);
								ae4.setDirection(1);
								if (j + 1 == tepI) {
									AnimationEdit edit12 = new AnimationEdit(ae5, optimizedDeclarationModel);
									edit12.recordInt(2, -1, ae5.getDirection(), 0);
									undoManager.addEdit(edit12);
									ae5.setDirection(0);
								}
								for (int z = j + 2; z < tepI; z++) {
									ae5 = animationSchemeCopy.get((Integer) tep.get(z));
									if (ae5.getDirection() == 0) {

										AnimationEffect ae6 = animationSchemeCopy
												.get((Integer) tep.get(z - 1));
										AnimationEdit edit12 = new AnimationEdit(ae6, optimizedDeclarationModel);
										edit12.recordInt(2, -1, ae6.getDirection(), 0);
										undoManager.addEdit(edit12);
										ae6.setDirection(0);

										j = z - 1;
										break;
									} else if (z + 1 == tepI) {
										AnimationEdit edit12 = new AnimationEdit(ae5, optimizedDeclarationModel);
										edit12.recordInt(2, -1, ae5.getDirection(), 0);
										undoManager.addEdit(edit12);
										ae5.setDirection(0);
									}
								}
							}
						}
					}
					AnimationEdit edit31 = new AnimationEdit(animManager, optimizedDeclarationModel,
							1);
					// The before state uses a copy because slide is swapped in place below.
					edit31.setBefore(animationSchemeCopy.getObjectIds(), (int[])slide.clone());

					// 首尾交换相关动画的目标索引和顺序
					for (int j = 0; j < tl; j++) {
						int first = (Integer) tep.get(j);
						int last = (Integer) tep.get(tepI - j - 1);
						AnimationEffect ae4 = animationSchemeCopy.getEffect(first);
						AnimationEffect ae5 = animationSchemeCopy.getEffect(last);
						int temp = slide[first];
						int targetId2 = ae4.getTargetIndex();
						AnimationEdit edit1_ = new AnimationEdit(ae4, optimizedDeclarationModel);
						edit1_.recordInt(10, -1, targetId2, ae5.getTargetIndex());
						undoManager.addEdit(edit1_);
						AnimationEdit edit12 = new AnimationEdit(ae5, optimizedDeclarationModel);
						edit12.recordInt(10, -1, ae5.getTargetIndex(), targetId2);
						undoManager.addEdit(edit12);
						slide[first] = slide[last];
						slide[last] = temp;
					}
					for (int j = 0; j < tepI; j++) {
						AnimationEffect ae4 = animationSchemeCopy.get((Integer) tep.get(j));
						changedEffects.add(ae4);
					}
					edit31.setAfter(animationSchemeCopy.getObjectIds(), (int[])slide.clone());
					undoManager.addEdit(edit31);
					return;
				}
			}
		}
	}

    private ELabel delayUnitLabel;

    private ETitle optionsTitle;

    private ELabel optionsLabel;

    private void applySettings(MediaObject mediaObject) {
        // CD: both track fields are checked first. Unparseable text or a value above cutCount
        // resets the field, focuses it, sets invalidInput and returns before anything is written.
        if(dialogType == 4){
        	float beginPos = 0;
        	float endPos = 0;
        	
            try{
            	beginPos = Float.parseFloat(fadeSpinner.getEditor().getText());
            }
            catch (Exception er){
            	fadeSpinner.setValue(1.0);
            	fadeSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }            
            
            try{
            	endPos = Float.parseFloat(endSpinner.getEditor().getText());
            }
            catch (Exception er){
            	endSpinner.setValue(cutCount);
            	endSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }   
            if(beginPos > cutCount){
            	fadeSpinner.setValue(cutCount);
            	fadeSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }
            if(endPos > cutCount){
            	endSpinner.setValue(cutCount);
            	endSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }
        }
        // Media data is written without undo entries, and a null object is skipped.
        if(mediaObject != null){
        	mediaObject.setAutoStart(fillCheck.isSelected());
            switch (dialogType) {               
            case 3:
            	mediaObject.setEmbedded(fadeCheck.isSelected());
            	break;
            case 4:
            	mediaObject.setCropX((int)fadeSpinner.getValue());
            	mediaObject.setCropY((int)endSpinner.getValue());
            	break;           
            default:
            	break;
            }
        }      
    }

    /**
     * With more than one placeholder in the layout, a title, footer-like or type 1, 2, 3 or 10
     * placeholder calls changePlaceholderCount(1, -1).
     */
    private void adjustPlaceholderCount(ISolidObject shape) {
        DocumentModel drawPage = document.getDocumentModel();
        if (drawPage.getLayout().getPlaceholderCount() > 1) {
            int placeholderType = shape.getPlaceHolderType();
            if (ShapeUtil.isTitleType(placeholderType)
                    || ShapeUtil.isFooterLike(placeholderType)
                    || placeholderType == 1
                    || placeholderType == 2
                    || placeholderType == 3
                    || placeholderType == 10) {
                drawPage.getLayout().changePlaceholderCount(1, -1);
            }
        }
    }

    /**
     * Exact, case-sensitive position of text in array, or -1; a null text throws.
     */
    private int findIndex(String text, String[] array) {
        int count = array.length;
        for (int i = 0; i < count; i++) {
            if (text.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a new array with removeMnemonic applied to each label.
     */
    private String[] stripMnemonics(String[] labels) {
        int count = labels.length;
        String[] strippedLabels = new String[count];
        for (int i = 0; i < count; i++) {
            strippedLabels[i] = EBeanUtilities.removeMnemonic(labels[i]);
        }
        return strippedLabels;
    }

    @Override
    protected void extraAction() {
        // Removes this dialog as listener from the controls it registered on and clears the
        // control, panel and effect references. The JalsaLio controls are cleared only for a
        // JalsaLio selection.
        if (dialogType == 3) {
            if (autoCheck != null) {
                autoCheck.removeActionListener(this);
            }
            if (fadeCheck != null) {
                fadeCheck.removeActionListener(this);
            }
        }
        
        generalPanel = null;
        timingPanel = null;
        tabbedPane = null;
        headerPanel = null;
        captionLabel2 = null;
        captionTitle = null;
        contentPanel = null;
        delayLabel = null;
        delayLabel2 = null;
        bodyPanel = null;
        titleLabel = null;
        headerTitle = null;
        directionLabel = null;
        fontMetrics = null;
        detailHelper = null;
        
        if (effectCombo1 != null) {
            effectCombo1.removeActionListener(this);
            effectCombo1 = null;
        }
        // The extra option controls are only cleared for a JalsaLio selection.
        if (isJalsaLioSelection) {
            extraLabel = null;
            if (extraCombo != null) {
                extraCombo.removeActionListener(this);
                extraCombo = null;
            }
            extraCheck = null;
            extraOptionsPanel = null;
        }
        delayTitleLabel = null;
        animationChooser = null;
        afterPlayLabel = null;
        afterPlayCombo = null;
        colorOptions = null;
        motionTextLabel = null;
        motionTextCombo = null;
        directionCombo = null;
        delaySpinner = null;
        delayLabel = null;
        delayUnitLabel = null;
        indentCombo = null;
        angleLabel = null;
        delaySpinner2 = null;
        hintLabel = null;
        offsetUnitLabel = null;
        effectCombo2 = null;
        captionLabel = null;
        autoCheck = null;
        triggerPanel = null;
        noneRadio = null;
        clickRadio = null;
        choiceGroup = null;
        objectCombo = null;
        bodyPanel = null;
        groupLabel = null;
        if (effectCombo != null) {
            effectCombo.removeActionListener(this);
            effectCombo = null;
        }
        countSpinner = null;
        countLabel = null;
        autoPlayCheck = null;
        lockCheckBox = null;
        pathLabel = null;
        levelCombo = null;
        boldCheck = null;
        autoReverseCheck = null;
        autoReverseCheck2 = null;
        alignLabel = null;
        alignCombo = null;
        alignPanel = null;
        directionButtonGroup = null;
        delaySpinner3 = null;
        modeLabel = null;
        modeTitle = null;
        modeRadioA = null;
        afterSlideRadio = null;
        atTimeRadio = null;
        repeatButtonGroup = null;
        delaySpinner4 = null;
        afterSlideLabel = null;
        leftPanel = null;
        cutPanel = null;
        leftLabel = null;
        leftTitle = null;
        centerPanel = null;
        centerLabel = null;
        centerTitle = null;
        bottomLabel = null;
        cutSelectLabel = null;
        cutTitle = null;
        
        if (fadeSpinner != null) {
            fadeSpinner.removeChangeListener(this);
            fadeSpinner = null;
        }
        fadeUnitLabel = null;
        if (endSpinner != null) {
            endSpinner.removeChangeListener(this);
            endSpinner = null;
        }
        endLabel = null;
        animationPath = null;
        
        if (focusLabel != null) {
            focusLabel.removeFocusListener(this);
            focusLabel = null;
        }
        if (colorSelection != null) {
            colorSelection.release();
            colorSelection = null;
        }
        
        buttonPanel = null;
        if (durationCheckBox != null) {
            durationCheckBox.removeChangeListener(this);
            durationCheckBox = null;
        }
        
        // effectItems is the array the constructor received, so nulling its entries also empties
        // the caller's array.
        if (effectItems != null) {
            int length = effectItems.length;
            for (int i = 0; i < length; i++) {
                effectItems[i] = null;
            }
        }
        
        fillCheck = null;
        fadeCheck = null;
        settings = null;
        optionsTitle = null;
        optionsLabel = null;
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        // Keeps the interval spinner in step with its box and the track range ordered: the start
        // is pulled down to the end, the end capped at cutCount and pulled up to the start. With
        // 10 tracks, moving the end to 3 while the start is 5 sets the end to 5.
        Object source = changeEvent.getSource();
        if (source == durationCheckBox) {
            countSpinner.setEnabled(durationCheckBox.isSelected());
            countLabel.setEnabled(durationCheckBox.isSelected());
        } else if (source == fadeSpinner) {
            if (fadeSpinner.getValue() > endSpinner.getValue()) {
                fadeSpinner.setValue(endSpinner.getValue());
            }
        } else if (source == endSpinner) {
            if (endSpinner.getValue() > cutCount) {
                endSpinner.setValue(cutCount);
            }
            if (endSpinner.getValue() < fadeSpinner.getValue()) {
                endSpinner.setValue(fadeSpinner.getValue());
            }
        }
    }

    @Override
    public void selected(EButtonGroup buttonGroup, int selectedIndex) {
        // Each group enables the control that belongs to its last radio: the object combo for
        // index 1, the spinners for index 2.
        if (buttonGroup == choiceGroup) {
            objectCombo.setEnabled(selectedIndex == 1);
        } else if (buttonGroup == directionButtonGroup) {
            delaySpinner3.setEnabled(selectedIndex == 2);
        } else if (buttonGroup == repeatButtonGroup) {
            delaySpinner4.setEnabled(selectedIndex == 2);
        }
    }

    // Only digits, the decimal point and editing keys are accepted
    @Override
    public void keyTyped(KeyEvent keyEvent) {
        char ch = keyEvent.getKeyChar();
        // The apostrophe, '%', '&' and '(' pass the first clause but are rejected by the trailing
        // ones, so only digits, '.', Enter, Delete and Backspace get through.
        if ((ch < '0' || ch > '9') && ch != '\'' && ch != '%' && ch != '&' && ch != '(' && ch != '\n' && ch != '\u007f' && ch != '\b' && ch != '.' || ch == '%' || ch == '&' || ch == '(' || ch == '\'') {
            Toolkit.getDefaultToolkit().beep();
            keyEvent.consume();
        }
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    private static boolean isEffectVisible(AnimationEffect animationEffect) {
        // Entrance 16 and exit 15 never qualify, path effects always do, and others only when bits
        // 1 to 3 of their flags are set: flags 0x4 qualify, 0x1 do not. Null gives false.
        if (animationEffect != null) {
            int effectType = animationEffect.getEffectType();
            int effectId = animationEffect.getEffectId();
            if ((effectType == 0 && effectId == 16)
                    || (effectType == 2 && effectId == 15)) {
                return false;
            } else if (effectType == 3) {
                return true;
            } else {
                if ((animationEffect.getFlags() & FLAG_MASK) != 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        // Focus on the label is passed to the chooser's selected button, if any.
        if (focusEvent.getSource() == focusLabel) {
            if (colorSelection.getSelectedButton() != null) {
                colorSelection.getSelectedButton().requestFocus();
            }
        }
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
    	
    }
}
