package emo.page.taskpane;
import app.action.menu.names.ActionCommands;
import app.media.MediaObject;
import sheet.edit.CompoundEdit;
import app.shape.draw.TextFormatUtils;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioUtil;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.player.view.MediaTextUtil;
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
import ui.dialog.GapMetrics;
import ui.dialog.LabelMetrics;

/**
 * 动画效果选项对话框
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
	private EPanel generalPanel;
	private EPanel timingPanel;
	private EPanel headerPanel;
	private EPanel contentPanel;
	private EPanel optionsPanel;
	private EPanel buttonPanel;
	
	private int dialogWidth;			// 对话框的宽度
	private int dialogHeight;			// 对话框的高度
	
	private int lineSpacing;			// 当前选中的标签页

	private FontMetrics fontMetrics;
	
	private ELabel titleLabel;
	private ETitle headerTitle;
	private ELabel directionLabel;
	private ScaleBox detailHelper;
	private ELabel captionLabel2;
	private ETitle captionTitle;
	private ELabel delayTitleLabel;


	private AnimationPreviewController animationChooser;
	
	private int comboWidth;

	
	private ELabel afterPlayLabel;
	private AfterPlayComboBox afterPlayCombo;
	private AfterPlayComboBox colorOptions;
	private ELabel motionTextLabel;
	private EComboBox motionTextCombo;
	
	
	private EComboBox directionCombo;
	private ESpinner delaySpinner;
	private ELabel delayLabel;
	private ELabel delayLabel2;
	private EComboBox indentCombo;
	private ELabel angleLabel;
	private ESpinner delaySpinner2;
	private ELabel hintLabel;
	private ELabel offsetUnitLabel;
	private EComboBox beforeCombo;
	private ELabel captionLabel;
	private EComboBox afterCombo;

	
	private ECheckBox autoCheck;
	private ETitle effectTitle;
	private ELabel optionLabel;
	private ERadioButton noneRadio;
	private ERadioButton clickRadio;
	private ToggleButtonGroup choiceGroup;
	private EComboBox objectCombo;
	
	private EPanel bodyPanel;
	private ELabel groupLabel;
	
	private EComboBox effectCombo;
	
	private ECheckBox durationCheckBox;
	private ESpinner countSpinner;
	private ELabel countLabel;
	private ECheckBox autoPlayCheck;
	private ECheckBox lockCheckBox;
	
	private boolean compactLayout;				// 是否为路径动画
	private ELabel pathLabel;
	
	private EComboBox levelCombo;
	private ECheckBox boldCheck;
	

	private ECheckBox autoReverseCheck;
	private ECheckBox autoReverseCheck2;
	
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
	private EButtonGroup repeatButtonGroup;
	private ESpinner delaySpinner4;
	private ELabel afterSlideLabel;
	private EPanel leftPanel;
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
	private ESpinner fadeSpinner;
	private ELabel endLabel;
	private ESpinner endSpinner;
	
	private boolean hasEffect;
	private SheetModel document;
	private int objectIndex;
	private int insertOffset;
	private AnimationItemList animManager;
	private AnimationScheme animSequence;
	private AnimationEffect animation;
	private CustomAnimationPane animationPane;

	private static final String str[] = {"5", "3", "2", "1", "0.5"};

    private ISolidObject animationPath;				// 当前动画效果对应的路径
    private int animationType;
    private int animationIndex;
    private String[] itemNames;
    private char[] mnemonics;
    
    private ELabel focusLabel;

    
    private boolean invalidInput;
    
    
	private boolean isPlainEffect;// 是否按一般效果界面显示
	private AnimationEffect[] effectItems;
	private int[] effectIndices;
	private ISolidObject[] animationPaths;
	private ISolidObject[] selectedObjects;
	private int selectionCount;
	private String dialogTitle;
	private boolean isMissingObject;				// 声音动画找不到对应的对象
	private ECheckBox fillCheck;
	private ECheckBox fadeCheck;
	private MediaObject settings;
	private int currentIndex;
	private boolean allowEdit;
	private Vector animList;
	private Vector colorItems;
	private boolean anyChanged;
	private boolean cleared;
	private ELabel bodyLabel;
	private int cutCount;
	
    private ETitle buttonTitle;
	
	private LayoutChoicePanel colorSelection;
	private static int FLAG_MASK = 0xe;
	private boolean isJalsaLioSelection;											//选中的对象中是否有SmartArt
    private boolean applyPending;
    
    private EPanel extraOptionsPanel;
	private ELabel extraLabel;
    private EComboBox extraCombo;
    private ECheckBox extraCheck;
    
    private String layoutName;
    
    private Vector choiceVector;
    private int choiceCount;
    
    private float defaultSize;
    
    private int baseIndex;
    
    private Vector groupOffsets;
    private Vector handledNodes;
	private CompoundEdit undoManager;
	
	private int cachedType = -100;
    
    public OptionDialog(SheetModel document, int dialogType, int baseIndex, int availableWidth, Frame frame, boolean modal,
            String title, int width, int height, boolean loadPath, boolean jalsaLioSelection, CustomAnimationPane animationPane) {
        // Passing -1 makes the other constructor skip its scheme lookup and its buildUi call, so
        // the UI is built once, here, after the effect is loaded by baseIndex.
        this(document, -1, availableWidth, frame, modal, title, width, height, loadPath, jalsaLioSelection, animationPane);

		this.baseIndex = baseIndex;
        animation = animManager.getEffect(baseIndex, availableWidth);
        animationType = animation.getEffectType();
        animationIndex = animation.getEffectId();

        // Emphasis effects 1 and 2, and a width of 0, always use the general interface. Otherwise
        // width becomes the interface type.
        boolean bl = (animationType == 1 && (animationIndex == 1 || animationIndex == 2));
		isPlainEffect = bl || width == 0;
		dialogType = isPlainEffect ? 0 : width;
		
		if (loadPath) {
			int postion = animation.getFlagBits16384();
			ISolidObject child = document.findChildById(postion);
            animationPath = child.getAnimationPath(animation.getSourceId());
        }
       
        // Only effect id 0 counts here; buildUi may overwrite this for types 0 to 2.
        hasEffect = animationIndex == 0;
        buildUi();
    }

	/**
	 * The dialogType argument is stored as objectIndex, and availableWidth is the effect's index
	 * in the scheme. -1 means no effect is loaded and no UI is built.
	 */
	public OptionDialog(SheetModel document, int dialogType, int availableWidth, Frame frame, boolean modal,
            String title, int width, int height, boolean loadPath, boolean jalsaLioSelection, CustomAnimationPane animationPane) {
        super(frame, modal);
        this.document = document;
        animManager = document.getBindings();
        objectIndex = dialogType;
		this.insertOffset = availableWidth;

        isJalsaLioSelection = jalsaLioSelection;
        applyPending = jalsaLioSelection;
        setTitle(title);
        
        if (dialogType != -1) {
            animSequence = animManager.getScheme();
            animation = animSequence.getEffect(availableWidth);

            animationType = animation.getEffectType();
            animationIndex = animation.getEffectId();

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
				// Object type 7, a set build level, or a changed composite text rules out the
				// general interface. A free table forces it back on.
				boolean lock1 = (child.getObjectType() != 7	&& animation.getBuildLevel() == -1
						&& (animation.getMaxCount() == -1 || !TextFormatUtils.isCompositeTextChanged(document, animation)));
				isPlainEffect = lock1;
				if (child.isPGFreeTable()) {
					isPlainEffect = true;
				}
			}

			this.dialogType = isPlainEffect ? 0 : width;
        }

        // The height argument is the index of the tab selected at startup, not a size.
        this.lineSpacing = height;
        // loadPath also marks a path animation, which gives computeLayout its tallest fixed
        // height.
        compactLayout = loadPath;
        this.animationPane = animationPane;
        hasEffect = (animationIndex == 0);
        if (dialogType != -1) {
            buildUi();
        }
    }

    public OptionDialog(Frame frame, boolean modal, SheetModel document,
			AnimationEffect[] animationItems, AnimationEffect selectedEffect,
			int lineSpacing, int[] indices, CustomAnimationPane animationPane) {
		super(frame, modal);
		this.document = document;
		animManager = document.getBindings();
		animSequence = animManager.getScheme();
		effectItems = animationItems;
		// effectItems must not be null; its length is the selection size used by every loop below.
		selectionCount = effectItems.length;
		animation = selectedEffect;
		effectIndices = indices;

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
    
	private void initState() {
        ISolidObject object = null;
		if (animation.getFlagBits16384() != -32768) {
			object = document.findChildById(animation.getFlagBits16384());	
			if (animManager.findAnimations(object) == null) {
				dialogType = 0;
			} else if (animation.getMaxCount() == -32768) {
				boolean bl = false;
				 // The result is 0 only if every item's max count is -1. A single other value, or
				 // an empty selection, gives 1.
				 for (int i = 0; i < selectionCount; i++) {
					 if (effectItems[i].getMaxCount() == -1) {
						 bl = true;
					 } else {
						 bl = false;
						 break;
					 }
				 }
				 dialogType = bl ? 0 : 1;
			} else {
				dialogType = (animation.getMaxCount() == -1) ? 0 : 1;
			}
        } else {
        	if (animationType != 4) {
        		boolean bl = false;
        		for (int i = 0; i < selectionCount; i++) {
        			object = document.findChildById(effectItems[i].getFlagBits16384());
        			// Without one shared object, one item with no animation list or with max count
        			// -1 is enough for the general interface.
        			if (animManager.findAnimations(object) == null || effectItems[i].getMaxCount() == -1) {
        				bl = true;
        				break;
        			}
        		}
        		dialogType = bl ? 0 : 1;
        	}
        } 
		 
		 // Media effects pick the interface from the object type: 5 gives sound, 6 movie and 12
		 // CD. With no object the sound interface is used and isMissingObject is set.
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

		 // The title and hasEffect are set only when both type and id have a single value, not
		 // -32768.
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
			isPlainEffect = animation.getBuildLevel() == -1 && animation.getMaxCount() == -1;
		} else if (dialogType >= 2) {
            hasEffect = (animationIndex == 0);
        }
		
		// When the type or id is mixed, one emphasis item with id 1 or 2 is enough to force the
		// general interface.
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
		    compactLayout = (animationType == 3);
		    if (compactLayout) {
		        animationPaths = new ISolidObject[selectionCount];
		        // An entry stays null when the item's object is not found.
		        for (int i = 0; i < selectionCount; i++) {
					if (document.findChildById(effectItems[i].getFlagBits16384()) != null) {
						animationPaths[i] = document.findChildById(effectItems[i].getFlagBits16384()).getAnimationPath(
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
        		selectedObjects[i] = document.findChildById(effectItems[i].getFlagBits16384());
        		if (bl)
        			bl = selectedObjects[i].isJalsaLio();
        		if (selectedObjects[i].isJalsaLio()) {
        			isJalsaLioSelection = true;
        			jalsaLioCount++;
        		}
        	}
        	
        }
        
        if (bl) {
			applyPending = true;
			dialogType = 0;
			isJalsaLioSelection = true;
			int lastType = -1;
			// typeChanges starts at -1 so the first object always counts as a change and 0 means
			// all types matched. For example, types 3, 3, 3 leave it at 0 and pass one type on;
			// types 3, 5 reach 1 and pass -1.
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
			if (jalsaLioCount > -1)
				dialogType = 0;
			else if (isPlainEffect) {
				dialogType = 0;
			}
		}
        
		// A multi-selection that holds a path effect (type 3) falls back to the general interface.
		if (dialogType == 1 && selectionCount > 1) {
            for (int i = 0; i < selectionCount; i++) {
                if (effectItems[i].getEffectType() == 3) {
                    dialogType = 0;
                    break;
                }
            }
		}
	}

    
	private void buildUi() {
		if (animationType != -32768 && animationIndex != -32768) {
			switch (animationType) {
			case 0:
				// An effect has options only when its row in the state table does not start with
				// -1. This overwrites the hasEffect set by the constructors.
				hasEffect = CustomAnimationPane.enterState[animationIndex][0] != -1;
				break;
			case 1:
				hasEffect = CustomAnimationPane.stressState[animationIndex][0] != -1;
				itemNames = new String[] { "尺寸(Z):", ActionCommands.sizeNames[1], ActionCommands.positionNames[1],
						ActionCommands.rotationNames[1], ActionCommands.scaleNames[1], ActionCommands.fontNames[1],
						ActionCommands.colorNames[1],
						ActionCommands.lineNames[1], ActionCommands.lineNames[1], "", "", "", "",
						ActionCommands.textNames[1], ActionCommands.textNames[1],
						"", "", ActionCommands.textNames[1], "", "", "", ActionCommands.textNames[1],
						ActionCommands.textNames[1], ActionCommands.textNames[1], ActionCommands.textNames[1], "",
						ActionCommands.textNames[1], "", "", "", ActionCommands.textNames[1] };
				// This array and itemNames both hold 31 entries and are read by the same index; a
				// blank name pairs with a blank mnemonic. Keep both in step when editing either
				// one.
				mnemonics = new char[] { 'Z', 'F', 'L', 'F', 'F', 'F', 'F', 'O', 'O', ' ', ' ', ' ', ' ', 'C', 'C', ' ', ' ', 'C', ' ', ' ', ' ', 'C', 'C', 'C', 'C', ' ', 'C', ' ', ' ', ' ', 'C' };
				break;
			case 2:
				hasEffect = CustomAnimationPane.exitState[animationIndex][0] != -1;
				break;
			}

		}

		tabbedPane = new ETabbedPane();
		generalPanel = new EPanel();
		timingPanel = new EPanel();
		headerPanel = new EPanel();
		contentPanel = new EPanel();
		optionsPanel = new EPanel();
		buttonPanel = new EPanel();
		
		// computeLayout reads fontMetrics and comboWidth, so both must be set before it. The
		// controls are placed using the size it computes.
		fontMetrics = getFontMetrics(UIConstants.FONT);
		comboWidth = fontMetrics.stringWidth("动画播放后(A):") + LayoutMetrics.gap;
		computeLayout();
		buildControls();
		buildEffectsTab();

		// Only values 0 to 4 add a type-specific tab.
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
		
		// The key point tab is added only when every selected effect allows it.
		if (selectionCount > 1) {
			boolean bl = true;
			for (int i = 0; i < selectionCount; i++) {
				if (!isSelectable(effectItems[i])) {
					bl = false;
					break;
				}
			}
			if (bl)
				buildKeyPointTab();
		} else if (isSelectable(animation)) {
			buildKeyPointTab();
		}

        // The index must name one of the tabs added above.
        tabbedPane.setSelectedIndex(lineSpacing);

		// 确定、取消按钮
		ok = new EButton(
				"确定",
				panel,
				dialogWidth - LayoutMetrics.gap - LayoutMetrics.buttonGap * 2,
				dialogHeight + LayoutMetrics.buttonRowGap, this);

		ok.addActionListener(this);
		cancel = new EButton(
				"取消",
				panel,
				dialogWidth - LayoutMetrics.buttonGap,
				dialogHeight + LayoutMetrics.buttonRowGap, this);
		setButton(ok, cancel);
	}

	private void computeLayout() {
		// A path animation uses its own height whatever the interface type.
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
				// With effect options, sound, movie and CD share one height; without them, CD
				// keeps that same height.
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

		int width1 = comboWidth + LabelMetrics.labelWidth
				+ fontMetrics.stringWidth("%延迟(D)") + (LayoutMetrics.gap) * 6
				+ GapMetrics.panelGap;

		int width2 = fontMetrics.stringWidth("单击下列对象时启动效果(C):")
				 + 4 * LayoutMetrics.gap
				+ LayoutMetrics.innerGap + GapMetrics.lineGap;

		// The width is the larger of two label-driven widths.
		dialogWidth = width1 > width2 ? width1 : width2;

		// 声音、影片按文件名的宽度放宽对话框
		if (dialogType == 2 || dialogType == 3) {
			// Only the single-effect constructors reach here, since a selection count of 0 means
			// effectItems was never set.
			if (selectionCount < 1) {
				ISolidObject obj = document.findChildById(animation.getFlagBits16384());

				MediaObject media = getAnimationData(obj);

				if (media != null) {
					String fullName = media.getFilePath();
					String fileName = MediaTextUtil.abbreviatePath(fullName);
					if (fileName != null) {
						String name = "";
						// Only the part after the last '/' is measured.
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
		
		// lastPosition is static, so the position is shared by every instance and reused the next
		// time the dialog opens.
		lastPosition = init(lastPosition, dialogWidth,
				dialogHeight + LayoutMetrics.buttonRowGap + LayoutMetrics.topMargin);
		
	}
	
}
