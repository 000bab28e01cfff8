package app.fill2;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.clipboard.SelectionEvent;
import app.align.StyleAttributes;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.quaverio.format.FormatUtil;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each listener interface is served by this one object, so every callback decides what to do by
 * comparing the event source with its own control fields.
 */
public class TexturePanel extends EPanel implements
		ChangeListener, AdjustmentListener, ActionListener, MouseListener, ITaskPanel, KeyListener, FocusListener {

	/**
	 * Edge length in pixels to which each gallery icon is scaled in initLayout, giving 80x80 menu
	 * thumbnails.
	 */
	private static final int DEFAULT_PREVIEW_SIZE = 80;
	/**
	 * Starting tile scale, so tileScaleX and tileScaleY begin at 100 while the tile offsets and
	 * all shape values begin at 0.
	 */
	private static final int DEFAULT_SCALE = 100;

	/**
	 * Receives pendingRefresh from setRotateState; set to null in releaseResources.
	 */
	private ObjectTaskPane optionHost;
	/** 当前选中的对象 */
	private ISolidObject[] selectedObjects;
	private AttrTable document;
	FillLinePanel parentFrame;
	AppContext2 context;

	/**
	 * Replayed onto the shape-panel labels and spinners whenever showShapePanel re-adds them, so
	 * their enabled state survives panel swaps; still false when initLayout creates the rotate
	 * checkbox, so that checkbox starts disabled.
	 */
	private boolean enabledFlag;
	/**
	 * Refreshed on each gallery pick; when true the pick forces the shape panel and an unchecked
	 * tile box, and sub-panels rebuilt in showShapePanel or showTilePanel get
	 * setControlsEnabled(true).
	 */
	private boolean detectedFreeTable;
	private TaskPaneMenu textureButton;
	private MnemonicLabel textureLabel;
	private ECheckBox tileCheck;
	private EPanel optionsPanel;
	private EButton fileButton;
	EButton pasteButton;
	private EButton pasteDrawingButton;
	private ESpinner transparencySpinner;
	private Slider transparencySlider;
	ESpinner tileOffsetXSpinner;
	ESpinner tileOffsetYSpinner;
	ESpinner tileScaleXSpinner;
	ESpinner tileScaleYSpinner;
	EComboBox alignCombo;
	EComboBox tileModeCombo;
	ELabel tileOffsetXLabel;
	ELabel tileOffsetYLabel;
	ELabel tileScaleXLabel;
	ELabel tileScaleYLabel;
	ELabel tileModeLabel;
	ELabel tileAlignLabel;

	ESpinner shapeOffsetXSpinner;
	ESpinner shapeOffsetYSpinner;
	ESpinner shapeScaleXSpinner;
	ESpinner shapeScaleYSpinner;
	ELabel shapeOffsetXLabel;
	ELabel shapeOffsetYLabel;
	ELabel shapeScaleXLabel;
	ELabel shapeScaleYLabel;

	private ECheckBox rotateWithShapeCheck;
	/**
	 * Cached checkbox state, refreshed on rotate-checkbox actions and by getRotateMode.
	 */
	private int rotateWithShapeState;
	/**
	 * Only one of the two sub-panels is a child of optionsPanel at a time; getActivePanelType
	 * tells which by checking getParent().
	 */
	private ScalePanel tilePanel;
	private OffsetPanel shapePanel;
	/**
	 * Set true by gallery picks and by checking tile with a texture or image name present; set
	 * false by file or clipboard picks and by setTileState(0).
	 */
	private boolean ready = true;
	/**
	 * Forces isDirty to report a change even when no compared control differs; every
	 * actionPerformed resets it to false at its end.
	 */
	private boolean changed = false;
	/**
	 * Its selected index is the gallery selection used everywhere in this class; -1 means no
	 * preset texture is chosen.
	 */
	private EAction styleAction;
	/**
	 * Set to null by a gallery pick that changes the selection, and to "" when reading the
	 * clipboard throws.
	 */
	private String imagePath = "";
	private String imageName = "";
	private ETitle title;
	/**
	 * Nine alignment captions, ordered row by row from top-left to bottom-right.
	 */
	String[] alignNames = {
			"左上对齐",
			"靠上",
			"右上对齐",
			"靠左",
			"居中",
			"靠右",
			"左下对齐",
			"靠下",
			"右下对齐" };
	/**
	 * Four tile-mode captions: none, horizontal, vertical and both.
	 */
	String[] tileModeNames = {
			"无",
			"水平",
			"垂直",
			"两者" };
	/**
	 * 24 icons loaded by consecutive ids; entry i pairs with textureNames[i] in the gallery menu.
	 */
	private ImageIcon[] textureIcons = {
			ImageLoader.getIcon(1170), ImageLoader.getIcon(1171),
			ImageLoader.getIcon(1172), ImageLoader.getIcon(1173),
			ImageLoader.getIcon(1174), ImageLoader.getIcon(1175),
			ImageLoader.getIcon(1176), ImageLoader.getIcon(1177),
			ImageLoader.getIcon(1178), ImageLoader.getIcon(1179),
			ImageLoader.getIcon(1180), ImageLoader.getIcon(1181),
			ImageLoader.getIcon(1182), ImageLoader.getIcon(1183),
			ImageLoader.getIcon(1184), ImageLoader.getIcon(1185),
			ImageLoader.getIcon(1186), ImageLoader.getIcon(1187),
			ImageLoader.getIcon(1188), ImageLoader.getIcon(1189),
			ImageLoader.getIcon(1190), ImageLoader.getIcon(1191),
			ImageLoader.getIcon(1192), ImageLoader.getIcon(1193)
	};
	/**
	 * Index i names gallery entry i, so valid gallery indices are 0 to 23, the same range
	 * loadSettings accepts for the rotation field.
	 */
	private String[] textureNames = {
			"皮革",
			"标本",
			"水粉画",
			"荡漾",
			"月影",
			"大理石",
			"浮雕",
			"织物",
			"闪烁",
			"弹簧",
			"动感",
			"蓝色水纹",
			"波浪",
			"微风",
			"天然石纹",
			"方格",
			"花格",
			"印花布",
			"花布",
			"地毯",
			"古钱币",
			"壁纸 I",
			"壁纸 II",
			"壁纸 III"
	};
	/**
	 * Built in initialize with a 10 ms delay and a ClipboardPasteListener, but not started there;
	 * it is public so other code can start it.
	 */
	public Timer timer;
	/**
	 * The tile and shape float fields are baselines: setTileValues, setShapeValues, showTilePanel,
	 * showShapePanel and loadSettings push them into the spinners, and isDirty compares the
	 * spinners against them.
	 */
	float tileOffsetX;
	float tileOffsetY;
	float tileScaleX = DEFAULT_SCALE;
	float tileScaleY = DEFAULT_SCALE;
	int tileAlignIndex;
	int tileModeIndex;
	float shapeOffsetX;
	float shapeOffsetY;
	float shapeScaleX;
	float shapeScaleY;
	/**
	 * Last transparency applied or loaded; isDirty compares the spinner with it, and stateChanged
	 * updates it after applying to the selection.
	 */
	private int transparency;
	/**
	 * Baseline checked flag written only by setRotateState; isDirty compares it with
	 * rotateWithShapeCheck.isSelected().
	 */
	private boolean savedRotateFlag; // 与形状一起旋转是否选中
	/** 与形状一起旋转状态, 0：不旋转，1：不能确定，2：旋转 */
	protected int savedRotateState;
	/**
	 * Baseline tri-state of the tile checkbox (0 off, 1 indeterminate, 2 on, matching the mapping
	 * in getTileState), captured in setTileState.
	 */
	int tileCheckState;
	/**
	 * While false, isDirty always returns false, so selection-mode events apply nothing.
	 */
	public boolean updateEnabled;
	/**
	 * Fallback returned by getStyleIndex when the gallery has no selection; file and clipboard
	 * picks set it to 800.
	 */
	private int styleIndex = -1;
	/**
	 * Reset to -1 by setTileState and set to 0 or 1 by setShapeValues and setTileValues; isDirty
	 * compares it with getActivePanelType().
	 */
	private int activeMode = -1; // 当前显示的面板 -1:不确定, 0:形状偏移面板, 1:平铺面板
	private int reservedIndex;
	/**
	 * Width last passed to layoutSize.
	 */
	private int panelWidth;
	/**
	 * Bottom edge of the rotate checkbox, recomputed each time that checkbox is moved.
	 */
	private int optionsHeight;
	/**
	 * Set true by most event branches; applySelection calls EffectApplier.applyTo only while it is
	 * true.
	 */
	boolean suppressEvents = false;
	/**
	 * Rests at true; showTilePanel and setTileValues lower it while they load values and raise it
	 * again at their ends.
	 */
	private boolean ignoreEvents = true;

	public TexturePanel(AppContext2 context, FillLinePanel parentFrame, ObjectTaskPane optionHost) {
		this.parentFrame = parentFrame;
		this.optionHost = optionHost;
		initialize(context);
	}

	/**
	 * Order matters: initLayout creates every control, including the sub-panels and their combos,
	 * before addListener registers this panel on them.
	 */
	private void initialize(AppContext2 context) {
		this.context = context;
		initLayout();
		addListener();
		timer = new Timer(10, new ClipboardPasteListener(this, context));
	}

	/**
	 * 布局属性面板的控件
	 */
	private void initLayout() {
		// With a null layout every control sits at absolute coordinates; bufferedX and bufferedY
		// act as a running cursor that each row advances by its height plus a gap.
		this.setLayout(null);
		FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
		int bufferedX = LayoutMetrics.leftMargin;
		int bufferedY = LayoutMetrics.leftMargin;
		int component_w = LayoutMetrics.componentWidth;
		int labelTextureW = fm.stringWidth("纹理(U)") + LayoutMetrics.hPadding * 2;
		title = new ETitle("", component_w);
		title.added(this, 0, 0);
		bufferedY += LayoutMetrics.vSpacing;

		new ELabel("插入图片来自").added(this, bufferedX, bufferedY);

		// This first step uses half the line spacing; button_h is reassigned to the real button
		// height before the buttons are placed.
		int button_h = LayoutMetrics.lineSpacing / 2;
		int margin = LayoutMetrics.rowHeight;
		bufferedY += (button_h + margin);
		int gice = LayoutMetrics.buttonGap;
		// 来自:(文件，剪贴板和剪贴画)
		int w1 = SwingUtils.maxStringWidth(
				new String[] { "文件(F)...", "剪贴板(C)", "剪贴画(R)..." }
				, fm, 0) + LayoutMetrics.buttonPadding;
		int h = SizeConstants.buttonHeight;
		button_h = LayoutMetrics.buttonHeight;
		fileButton = new EButton("文件(F)...", 'F');
		fileButton.added(this, bufferedX, bufferedY);
		fileButton.setSize(w1, h); // 文件按钮

		bufferedX += (w1 + gice);
		pasteButton = new EButton("剪贴板(C)", 'C');
		pasteButton.added(this, bufferedX, bufferedY);
		pasteButton.setSize(w1, h); // 剪贴板按钮

		pasteDrawingButton = new EButton("剪贴画(R)...",
				'R');
		pasteDrawingButton.setSize(w1,
				LayoutMetrics.buttonHeight - LayoutMetrics.smallGap);// 剪贴画按钮

		// Moves the x cursor back to the left column by undoing the w1 + gice step taken for the
		// paste button.
		bufferedX = bufferedX - w1 - gice;
		margin = LayoutMetrics.sectionGap;
		bufferedY += (button_h + margin);

		textureLabel = new MnemonicLabel("纹理(U)");
		textureLabel.setDisplayedMnemonic('U');
		textureLabel.added(this, bufferedX, bufferedY);
		textureButton =
				new TaskPaneMenu(ImageLoader.getIcon(5895),
						0, 0, 1073741824);
		textureButton.setToolTipText("纹理");
		EBeanUtilities.added(textureButton, this, component_w
				- LayoutMetrics.menuButtonWidth,
				bufferedY - UIConstants.DPIAdjust(4),
				LayoutMetrics.menuButtonWidth,
				LayoutMetrics.menuButtonHeight);
		textureLabel.setLabelFor(textureButton);
		ImageIcon[] textureIcons2 = new ImageIcon[this.textureIcons.length];

		for (int i = 0, len = this.textureIcons.length; i < len; i++) {
			textureIcons2[i] = SwingUtils.scaleIcon(this.textureIcons[i],
					DEFAULT_PREVIEW_SIZE, DEFAULT_PREVIEW_SIZE);
		}
		// The first two slots are not textures, so texture k goes in term[k + 2]; with 24 textures
		// the array has 26 slots, and texture 23 lands in term[25].
		Object[] term = new Object[textureNames.length + 2];
		term[1] = 5;
		int start = 2; // 有2个排在前面不属于图片
		for (int i = start, len = term.length; i < len; i++) {
			term[i] = new Object[] { textureIcons2[i - start],
					textureNames[i - start] };
		}

		MenuData menuData = MenuData.create(-1, -1, 0x8000, null, 0, 0, term);
		menuData.modify(0, 30, (char) 1);
		styleAction = new EAction();
		// The EAction set into the menu data is the object whose selected index the rest of this
		// class reads and writes as the gallery selection.
		menuData.modify(1, styleAction, (char) 0);
		// Passing this as listener lets clicks on gallery items arrive in actionPerformed, whose
		// EMenuItem branch reads the item's order as the index.
		MenuGroup group = new MenuGroup(null, menuData, this);
		textureButton.add(group);

		bufferedY += (ComboSizes.comboHeight + LayoutMetrics.vSpacing);
		TextFontMetrics efm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int w3 = efm.stringWidth("透明度(T)") + LayoutMetrics.hPadding;
		MnemonicLabel transparencyLabel = new MnemonicLabel("透明度(T)");
		transparencyLabel.setDisplayedMnemonic('T');
		EBeanUtilities.added(transparencyLabel, this, bufferedX, bufferedY,
				w3, LayoutMetrics.rowHeight);
		int tickSpace = 0;
		// The range 0..100 matches the transparency spinner's limits, so syncing in either
		// direction does not need to clamp values.
		transparencySlider = new Slider(0, 0, 100, 0);

		transparencySlider.setPaintTicks(true);
		transparencySlider.addChangeListener(this);
		// The mouse listener exists so mouseReleased can hand focus back to the document after a
		// drag.
		transparencySlider.addMouseListener(this);
		transparencySlider.setUI(new SliderUI(transparencySlider));
		transparencySlider.setOpaque(false);
		EBeanUtilities.added(transparencySlider, this, transparencyLabel
				.getX()
				+ transparencyLabel.getWidth() + LayoutMetrics.smallGap,
				(bufferedY + LayoutMetrics.smallGap), SizeConstants.sliderWidth, SizeConstants.sliderHeight);

		int w0 = w3 + LayoutMetrics.spinnerWidth + LayoutMetrics.hPadding;
		// This panel is passed as the spinner's listener; stateChanged handles events whose source
		// is this spinner.
		transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.spinnerSize, 0, "%", this);
		// 设置值范围
		transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
		transparencySpinner.enableCheck();
		transparencySpinner.enableBlank();
		// Key and focus listeners commit typed text on Enter and on focus loss; see keyPressed and
		// focusLost.
		transparencySpinner.getEditor().addKeyListener(this);
		transparencySpinner.getEditor().addFocusListener(this);
		transparencySpinner.addDocumentListener();
		EBeanUtilities.added(transparencySpinner, this,
				(component_w - LayoutMetrics.spinnerWidth - LayoutMetrics.smallGap),
				(bufferedY - LayoutMetrics.smallGap), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
		transparencyLabel.setLabelFor(transparencySpinner);

		margin = LayoutMetrics.sliderRowHeight;
		margin += LayoutMetrics.leftMargin;
		bufferedY += margin;
		String text = "将图片平铺为纹理(I)";
		tileCheck = new ECheckBox(text, true, 'I');
		tileCheck.added(this, bufferedX, bufferedY);
		// tileCheckState is still 0 here, so the box starts in its unchecked state.
		tileCheck.setState(tileCheckState);
		margin = LayoutMetrics.checkBoxHeight + (-LayoutMetrics.smallGap);
		bufferedY += margin;

		optionsPanel = new EPanel();
		optionsPanel.added(this, bufferedX, bufferedY);
		optionsPanel.setSize(ComboSizes.paneWidth - LayoutMetrics.hPadding - LayoutMetrics.rightMargin,
				2 * ComboSizes.optionRowHeight);

		// Both sub-panels are built eagerly with this panel as argument; addListener runs
		// afterwards and needs alignCombo and tileModeCombo.
		tilePanel = new ScalePanel(this);
		shapePanel = new OffsetPanel(this);

		margin = ComboSizes.optionRowHeight + LayoutMetrics.panelGap - UIConstants.DPIAdjust(4);
		bufferedY += margin;
		// Created here but placed by showShapePanel, showTilePanel or setTileState; its initial
		// state is savedRotateState, still 0.
		rotateWithShapeCheck = new ECheckBox("与形状一起旋转(W)",
				false, 'W');
		rotateWithShapeCheck.setEnabled(enabledFlag);
		rotateWithShapeCheck.setState(this.savedRotateState);
		optionsHeight = rotateWithShapeCheck.getY() + rotateWithShapeCheck.getHeight();
		this.setSize(ComboSizes.paneWidth - LayoutMetrics.hPadding - LayoutMetrics.rightMargin,
				ComboSizes.paneHeight + ComboSizes.paneExtraHeight);
	}

	/**
	 * The texture button and transparency spinner are right-aligned to the new width, and the
	 * slider stretches between its fixed x and the spinner. The spinner must move first because
	 * the slider width is spinner.x - slider.x - smallGap; for example, slider x 60, spinner x 240
	 * and gap 4 give a width of 176.
	 */
	public void layoutSize(int w, int h) {
		int next = w - LayoutMetrics.rightInset;
		EBeanUtilities.setBounds(title, this, 0, 0, w - LayoutMetrics.titleInset, LayoutMetrics.rowHeight);
		EBeanUtilities.setBounds(textureButton, this, next, textureButton.getY(), LayoutMetrics.menuButtonWidth,
				LayoutMetrics.menuButtonHeight);

		EBeanUtilities.setBounds(transparencySpinner, this, next + textureButton.getWidth() - transparencySpinner.getWidth(),
				transparencySpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
		EBeanUtilities.setBounds(transparencySlider, this, transparencySlider.getX(), transparencySlider.getY(),
				transparencySpinner.getX() - transparencySlider.getX() - LayoutMetrics.smallGap, SizeConstants.sliderHeight);
		shapePanel.resizeControls(w);
		tilePanel.resizeControls(w);
		this.setPanelWidth(w);
		optionsPanel.setSize(w, h);
		this.setSize(w, h);
	}

	public int getOptionsHeight() {
		return optionsHeight;
	}

	/**
	 * 设置控件是否可用
	 */
	public void setControlsEnabled(boolean enabled) {
		enabledFlag = enabled;

		shapeOffsetYLabel.setEnabled(enabled);
		shapeOffsetXLabel.setEnabled(enabled);
		shapeScaleXLabel.setEnabled(enabled);
		shapeScaleYLabel.setEnabled(enabled);
		rotateWithShapeCheck.setEnabled(enabled);
		shapeOffsetXSpinner.setEnabled(enabled);
		shapeOffsetYSpinner.setEnabled(enabled);
		shapeScaleXSpinner.setEnabled(enabled);
		shapeScaleYSpinner.setEnabled(enabled);

		transparencySlider.updateUI();
	}

	/**
	 * 为样板纹理面板的控件添加监听器
	 */
	private void addListener() {
		fileButton.addActionListener(this);
		pasteButton.addActionListener(this);
		pasteDrawingButton.addActionListener(this);
		tileCheck.addActionListener(this);
		alignCombo.addActionListener(this);
		tileModeCombo.addActionListener(this);
		rotateWithShapeCheck.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each handled branch sets this true, which lets applySelection call EffectApplier.applyTo
		// further down.
		suppressEvents = false;
		UiState.setFlagB(true);
		Object source = e.getSource();
		if (source == rotateWithShapeCheck) {
			suppressEvents = true;
			rotateWithShapeState = rotateWithShapeCheck.getState();
		}
		if (source == alignCombo) {
			// With ignoreEvents at its resting value true, the current index is selected again and
			// the event goes on to the apply step; showTilePanel and setTileValues detach this
			// listener while they set indices themselves.
			if (ignoreEvents) {
				suppressEvents = true;
				alignCombo.setSelectedIndex(alignCombo.getSelectedIndex());
			}
		}
		if (source == tileModeCombo) {
			if (ignoreEvents) {
				suppressEvents = true;
				tileModeCombo.setSelectedIndex(tileModeCombo.getSelectedIndex());
			}
		}
		if (source == fileButton) {
			suppressEvents = true;
			String[] files =
					ImageUtils.chooseImages(context, context.getMainFrame(), "插入图片");
			// A cancelled chooser returns here, skipping the apply, relayout and focus steps and
			// leaving suppressEvents true.
			if (files == null) {
				return;
			}
			if (files[0] != null) {
				// Choosing the same path again leaves changed false, so isDirty only reports a
				// change if some control differs.
				changed = !files[0].equals(imagePath);
				imagePath = files[0];
				this.setImageName(imagePath);
				// A new image turns tiling off and shows the shape panel, clears the gallery
				// selection and sets styleIndex to 800, so getStyleIndex returns 800.
				tileCheck.setSelected(false);
				tileCheck.setThreeState(false);
				showShapePanel();
				ready = false;
				styleAction.setSelectedIndex(-1);
				styleIndex = 800;
			}
		} else if (source == pasteButton) {
			suppressEvents = true;
			ready = false;
			if (tileCheck.isSelected()) {
				tileCheck.setSelected(false);
				showShapePanel(); // 平铺成为纹理默认为不选中的状态
				changed = true;
			}
			tileCheck.setThreeState(false);
			try {
				// An Image is written out through ImageSaver and the returned path is kept; a File
				// gives its path; a String is used as a path directly; any other type leaves path
				// as "".
				Object d =
						context.getClipBoard().getClip(context, 0)
								.getData(ClipItem.IMAGE_DATAFLAVOR);
				String path = "";
				if (d instanceof java.awt.Image) {
					path = ImageSaver.saveImage((Image) d);
				} else if (d instanceof File) {
					path = ((File) d).getPath();
				} else if (d instanceof String) {
					path = (String) d;
				}
				// For example, if imagePath is already "a.png" and the clipboard holds that same
				// file, changed becomes false.
				changed = !path.equals(imagePath);
				imagePath = path;
				ready = false;
				styleAction.setSelectedIndex(-1);
				styleIndex = 800;
			} catch (Exception e1) {
				imagePath = "";
				e1.printStackTrace();
			}
		} else if (source == tileCheck) {
			suppressEvents = true;
			if (tileCheck.isSelected()) {

				showTilePanel(); // 叠加平铺纹理

				// Tiling counts as ready only with a gallery texture selected or a non-empty image
				// name.
				if (styleAction.getSelectedIndex() >= 0
						|| (imageName != null && !imageName.equals(""))) {
					ready = true;
				}

			} else {
				showShapePanel();

				// Unchecking tiling with a custom image and no gallery texture selected marks the
				// panel as not ready.
				if (imagePath != null && !imagePath.equals("")
						&& styleAction.getSelectedIndex() < 0) {
					ready = false;
				}
			}
			// A tile toggle always counts as a change, even when the spinners match their
			// baselines.
			changed = true;
			tileCheck.setThreeState(false);
		} else if (source instanceof EMenuItem) {
			suppressEvents = true;
			int index = ((EMenuItem) source).order;
			changed = (index != styleAction.getSelectedIndex());
			styleAction.setSelectedIndex(index);
			styleAction.setProperty(2, index, false);
			ready = true;
			// Picking a different texture drops any custom image; picking the current one keeps
			// it.
			if (changed) {
				imagePath = null;
				imageName = null;
			}
			detectedFreeTable = AttLibUtil.isSingleFreeTableWithContent(selectedObjects);
			// A single free table with content always gets the shape panel and tiling off; any
			// other selection has tiling forced on.
			if (detectedFreeTable) {
				showShapePanel();
				tileCheck.setSelected(false);
			} else {
				if (!tileCheck.isSelected()) {
					showTilePanel();
					tileCheck.setSelected(true);
				}
			}
			tileCheck.setThreeState(false);
		}

		// Anchor value 2 routes changes to the StyleAttributes from FormatUtil; values 0 and 1
		// route them to the current selection, and only when isDirty finds a difference.
		int n = UiState.getAnchorX();
		if (parentFrame != null && n == 2 && !FillLinePanel.isUpdating()) {
			StyleAttributes settings = FormatUtil.getStyleAttributes(context);
			this.storeSettings(settings);
			FormatUtil.applyStyleAttributes(context, settings);
		}
		if (parentFrame != null && parentFrame.selectionHelper != null
				&& (n == 0 || n == 1)) {
			if (isDirty())
				this.applySelection();
		}
		// After applying, the current rotate state and combo indices become the new baselines, so
		// the next isDirty call compares against them.
		this.savedRotateState = rotateWithShapeCheck.getState();
		tileAlignIndex = alignCombo.getSelectedIndex();
		tileModeIndex = tileModeCombo.getSelectedIndex();
		this.setTileCheck(tileCheck);
		// The option panel swap can change this panel's height, so the fill panel and its host are
		// laid out again.
		parentFrame.getFillPanel().layoutContent();
		parentFrame.doLayout();
		// Both flags are cleared so the next event starts from a clean state.
		suppressEvents = false;
		changed = false;

		TextEditor editor = EditorHelper.getActiveEditor(context);
		if (editor != null) {
			editor.requestFocusInWindow();
		} else {
			context.getActiveView().restoreFocus();
		}

	}

	/**
	 * 应用当前对象选择区域
	 */
	final void applySelection() {
		ShapeController control = (ShapeController) this.context.getActiveView();
		selectedObjects = context.getActiveView().getSelectedObjects();
		if (selectedObjects != null) {
			EffectApplier.prepare(parentFrame.selectionHelper);
			if (suppressEvents) {
				EffectApplier.applyTo(selectedObjects);
			}
			control.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlaggedAtLevel(
							control.getView(), selectedObjects, false, 0x93));
			control.synchronizeState(selectedObjects);
		}
	}

	/**
	 * 写入TexturePanel属性
	 */
	protected void writeSettings() {
		StyleAttributes settings = FormatUtil.getStyleAttributes(context);
		settings.setRotation(this.getStyleIndex());
		if (tileCheck.isSelected()) {
			settings.setMode((byte) 1);
			settings.setOpacity((float) tileOffsetXSpinner.getValue());
			settings.setBlur((float) tileOffsetYSpinner.getValue());
			settings.setScaleX((float) tileScaleXSpinner.getValue());
			settings.setScaleY((float) tileScaleYSpinner.getValue());
			settings.setTint(alignCombo.getSelectedIndex());
			settings.setShade(tileModeCombo.getSelectedIndex());
		} else {
			settings.setMode((byte) 3);
		}
		settings.setLabel(imagePath);
		settings.setThickness((int) transparencySpinner.getValue());
	}

	/**
	 * 显示图形偏移面板
	 */
	private void showShapePanel() {
		optionsPanel.removeAll();
		if (shapePanel == null) {
			shapePanel = new OffsetPanel(this);
			if (detectedFreeTable) {
				shapePanel.setControlsEnabled(detectedFreeTable);
			}
		}
		shapePanel.added(optionsPanel, 0, 0);

		shapeOffsetYLabel.setEnabled(enabledFlag);
		shapeOffsetXLabel.setEnabled(enabledFlag);
		shapeScaleXLabel.setEnabled(enabledFlag);
		shapeScaleYLabel.setEnabled(enabledFlag);
		shapeOffsetXSpinner.setEnabled(enabledFlag);
		shapeOffsetYSpinner.setEnabled(enabledFlag);
		shapeScaleXSpinner.setEnabled(enabledFlag);
		shapeScaleYSpinner.setEnabled(enabledFlag);

		this.setSpinnerValue(shapeOffsetXSpinner, shapeOffsetX);
		this.setSpinnerValue(shapeOffsetYSpinner, shapeOffsetY);
		this.setSpinnerValue(shapeScaleXSpinner, shapeScaleX);
		this.setSpinnerValue(shapeScaleYSpinner, shapeScaleY);

		optionsPanel.updateUI();
		if (rotateWithShapeCheck != null) {
			// The spinner bottom is relative to the sub-panel, so the tile checkbox bottom is
			// added to it; for example, a spinner bottom of 50, a checkbox bottom of 120 and a gap
			// of 4 place the rotate checkbox at y 174.
			int n = shapeScaleYSpinner.getY() + shapeScaleYSpinner.getHeight()
					+ tileCheck.getY() + tileCheck.getHeight() + LayoutMetrics.smallGap;
			rotateWithShapeCheck.added(this, LayoutMetrics.leftMargin, n);
		}
		optionsHeight = rotateWithShapeCheck.getY() + rotateWithShapeCheck.getHeight();
	}

	/**
	 * 显示纹理缩放面板
	 */
	private void showTilePanel() {
		ignoreEvents = false;
		suppressEvents = false;
		optionsPanel.removeAll();
		if (tilePanel == null) {
			tilePanel = new ScalePanel(this);
			if (detectedFreeTable) {
				tilePanel.setControlsEnabled(detectedFreeTable);
			}
		}
		this.setSpinnerValue(tileOffsetXSpinner, tileOffsetX);
		this.setSpinnerValue(tileOffsetYSpinner, tileOffsetY);
		this.setSpinnerValue(tileScaleXSpinner, tileScaleX);
		this.setSpinnerValue(tileScaleYSpinner, tileScaleY);

		// The combos are detached while their indices are set so that loading the baseline does
		// not re-enter actionPerformed.
		alignCombo.removeActionListener(this);
		tileModeCombo.removeActionListener(this);
		alignCombo.setSelectedIndex(tileAlignIndex);
		tileModeCombo.setSelectedIndex(tileModeIndex);
		alignCombo.addActionListener(this);
		tileModeCombo.addActionListener(this);

		tilePanel.added(optionsPanel, 0, 0);
		tilePanel.setSize(UIConstants
				.DPIAdjust(350), UIConstants.DPIAdjust(300));
		optionsPanel.updateUI();
		if (rotateWithShapeCheck != null) {
			// On the tile panel the rotate checkbox goes to a fixed y of eight row steps plus a
			// section gap, not one derived from control positions.
			rotateWithShapeCheck.added(this, LayoutMetrics.leftMargin,
					LayoutMetrics.rowStep * 8 + LayoutMetrics.sectionGap);
		}
		optionsHeight = rotateWithShapeCheck.getY() + rotateWithShapeCheck.getHeight();
		suppressEvents = true;
		ignoreEvents = true;
	}

	/**
	 * 设置JSpinner & JSlider同步一致
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		suppressEvents = true;
		if (e.getSource() == transparencySpinner) {
			int k = transparencySpinner.getErrorType();
			if (k != 0) {
				transparencySpinner.showError(k);
				UiState.setFlagB(false);
				UiState.setFlagA(true);
				return;
			}
			syncSliderFromSpinner();
		}
		if (e.getSource() == transparencySlider) {
			syncSpinnerFromSlider();
		}
		int n = UiState.getAnchorX();
		if (n == 2) {

			writeSettings();
			StyleAttributes settings = FormatUtil.getStyleAttributes(context);
			if (settings != null && parentFrame != null && n == 2
					&& !FillLinePanel.isUpdating()) {
				UiState.setFlagB(true);
				this.storeSettings(settings);
				FormatUtil.applyStyleAttributes(context, settings);
			}
		}
		if (parentFrame != null && parentFrame.selectionHelper != null
				&& (n == 0 || n == 1)) {
			if (isDirty()) {
				UiState.setFlagB(true);
				this.applySelection();
				// The transparency baseline moves only after an apply, so isDirty stays true until
				// the change has been applied.
				this.transparency = (int) transparencySpinner.getValue();
			}
		}
		suppressEvents = false;
	}

	/**
	 * The listener is removed around setValue so the sync does not call stateChanged again; the
	 * (int) cast truncates, so 37.6 becomes 37.
	 */
	private void syncSliderFromSpinner() {
		int v = (int) transparencySpinner.getValue();
		transparencySlider.removeChangeListener(this);
		transparencySlider.setValue(v);
		transparencySlider.addChangeListener(this);
	}

	private void syncSpinnerFromSlider() {
		int v = transparencySlider.getValue();
		transparencySpinner.removeChangeListener(this);
		transparencySpinner.setValue(v);
		transparencySpinner.addChangeListener(this);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
	}

	/**
	 * Shows one of two help messages, chosen by UIConstants.OS.
	 */
	public void showHelp() {
		if (UIConstants.OS == 1) {
			MessageBox.show("w11546");
		} else {
			MessageBox.show("w10602");
		}
	}

	/**
	 * 释放资源
	 */
	public void releaseResources() {
		removeAll();
		if (parentFrame != null) {
			parentFrame.removeAll();
			parentFrame = null;
		}
		optionHost = null;
		context = null;
		textureLabel = null;
		if (textureButton != null) {
			textureButton.setActionListener(null);
			textureButton.removeAll();
			textureButton = null;
		}
		if (tileCheck != null) {
			tileCheck.removeActionListener(this);
			tileCheck = null;
		}
		if (fileButton != null) {
			fileButton.removeActionListener(this);
			fileButton = null;
		}
		if (pasteButton != null) {
			pasteButton.removeActionListener(this);
			pasteButton = null;
		}
		if (pasteDrawingButton != null) {
			pasteDrawingButton.removeActionListener(this);
			pasteDrawingButton = null;
		}
		if (transparencySpinner != null) {
			transparencySpinner.removeChangeListener(this);
			transparencySpinner.removeDocumentListener();
			transparencySpinner.getEditor().removeKeyListener(this);
			transparencySpinner.getEditor().removeFocusListener(this);
			transparencySpinner.clearReference();
			transparencySpinner = null;
		}
		if (transparencySlider != null) {
			transparencySlider.removeChangeListener(this);
			transparencySlider.removeMouseListener(this);
			transparencySlider = null;
		}

		if (optionsPanel != null) {
			optionsPanel.removeAll();
			optionsPanel = null;
		}
		if (tilePanel != null) {
			tilePanel.releaseControls();
			tilePanel.clearReference();
			tilePanel.removeAll();
			tilePanel = null;
		}

		if (shapePanel != null) {
			shapePanel.releaseControls();
			shapePanel.clearReference();
			shapePanel.removeAll();
			shapePanel = null;
		}

		if (rotateWithShapeCheck != null) {
			rotateWithShapeCheck.removeActionListener(this);
			rotateWithShapeCheck = null;
		}

		selectedObjects = null;
		document = null;
		styleAction = null;
		imagePath = null;
		imageName = null;
		title = null;
		alignNames = null;
		tileModeNames = null;
		textureIcons = null;
		textureNames = null;
	}

	/**
	 * 与形状一起旋转的状态
	 * 
	 * @return 1 - 旋转，0 - 不旋转，其他-不确定
	 */
	//-1表示不能确定，0表示不旋转，1表示旋转。
	public int getRotateMode() {
		// Also refreshes the cached rotateWithShapeState; checkbox state 0 gives 0, 2 gives 1, and
		// 1 (indeterminate) gives -1.
		rotateWithShapeState = rotateWithShapeCheck.getState();
		if (rotateWithShapeState == 0) {
			return 0;
		}
		if (rotateWithShapeState == 2) {
			return 1;
		}
		return -1;
	}

	/**
	 * 是否已准备好
	 */
	public boolean isReady() {
		return ready;
	}

	public String getImageName() {
		return imageName;
	}

	public int getStyleIndex() {
		// A gallery selection wins; otherwise the fallback is returned, for example 800 after a
		// file pick, or -1 before anything is chosen.
		int styleGalleryIndex = styleAction.getSelectedIndex();
		if (styleGalleryIndex >= 0) {
			return styleGalleryIndex;
		}
		return this.styleIndex;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Uses the same codes as activeMode: 1 when the tile panel is attached, 0 for the shape panel,
	 * -1 when neither is.
	 */
	private int getActivePanelType() {
		if (tilePanel != null && tilePanel.getParent() != null) {
			return 1;
		}
		if (shapePanel != null && shapePanel.getParent() != null) {
			return 0;
		}
		return -1;
	}

	/**
	 * Checks run in a fixed order and the first difference wins. A blank transparency is skipped,
	 * and an indeterminate tile box returns false before the tile-state, panel-type and value
	 * checks. Only the values of the panel matching the checkbox are compared, as exact float
	 * inequalities; a NaN baseline never equals a spinner value and so counts as a change.
	 */
	public boolean isDirty() {
		if (!updateEnabled) {
			return false;
		} // 经过比较初步判断是否需要应用
		if (!isTransparencyEmpty()) {
			int t = (int) transparencySpinner.getValue();
			if (transparency != t) {
				return true;
			}
		}
		if (savedRotateFlag != rotateWithShapeCheck.isSelected()) {
			return true;
		} // 与形状一起旋转
		if (savedRotateState != rotateWithShapeCheck.getState()) {
			return true;
		}
		if (tileAlignIndex != alignCombo.getSelectedIndex()) {
			return true;
		} // 相对于
		if (tileModeIndex != tileModeCombo.getSelectedIndex()) {
			return true;
		} // 镜像效果
		if (tileCheck.isThreeState()) {
			return false;
		} // 不确定 --> 不能应用
		if (tileCheckState != tileCheck.getState()) {
			return true;
		} // 平铺为纹理
		if (activeMode != this.getActivePanelType()) {
			return true;
		} // 面板类型有变化
		if (tileCheck.isSelected()) {
			if (tilePanel != null) {
				if (tileOffsetX != (float) tileOffsetXSpinner.getValue()) {
					return true;
				}
				if (tileOffsetY != (float) tileOffsetYSpinner.getValue()) {
					return true;
				}
				if (tileScaleX != (float) tileScaleXSpinner.getValue()) {
					return true;
				}
				if (tileScaleY != (float) tileScaleYSpinner.getValue()) {
					return true;
				}
				if (tileAlignIndex != alignCombo.getSelectedIndex()) {
					return true;
				}
				if (tileModeIndex != tileModeCombo.getSelectedIndex()) {
					return true;
				}
			}
		} else {
			if (shapePanel != null) {
				if (shapeOffsetX != (float) shapeOffsetXSpinner.getValue()) {
					return true;
				}
				if (shapeOffsetY != (float) shapeOffsetYSpinner.getValue()) {
					return true;
				}
				if (shapeScaleX != (float) shapeScaleXSpinner.getValue()) {
					return true;
				}
				if (shapeScaleY != (float) shapeScaleYSpinner.getValue()) {
					return true;
				}
			}
		}
		if (changed) {
			return true;
		}
		return false;
	}

	/**
	 * The input uses 0, 1 and other values, while the checkbox stores 0, 2 and 1 for
	 * indeterminate. Both rotate baselines are reset, so isDirty sees no rotate change afterwards,
	 * and pendingRefresh is true only in the checked case.
	 */
	public void setRotateState(int state) {
		if (state == 0) {
			rotateWithShapeCheck.setThreeState(false);
			rotateWithShapeCheck.setSelected(false);
			savedRotateFlag = false;
			optionHost.pendingRefresh = false;
		} else if (state == 1) {
			rotateWithShapeCheck.setThreeState(false);
			rotateWithShapeCheck.setSelected(true);
			savedRotateFlag = true;
			optionHost.pendingRefresh = true;
		} else { // 三态
			rotateWithShapeCheck.setThreeState(true);
			rotateWithShapeCheck.setState(1);
			savedRotateFlag = false;
			optionHost.pendingRefresh = false;
		}
		savedRotateState = rotateWithShapeCheck.getState();
	}

	/**
	 * Same input coding as setRotateState. ready changes only for 0 and 1. The option panel is
	 * emptied and activeMode set to -1, so getActivePanelType also returns -1 until a panel is
	 * shown.
	 */
	public void setTileState(int state) {
		if (state == 0) {
			tileCheck.setThreeState(false);
			tileCheck.setSelected(false);
			ready = false;
		} else if (state == 1) {
			tileCheck.setThreeState(false);
			tileCheck.setSelected(true);
			ready = true;
		} else {
			tileCheck.setThreeState(true);
			tileCheck.setState(1);
		}
		tileCheckState = tileCheck.getState();

		optionsPanel.removeAll();
		activeMode = -1;
		// The rotate checkbox goes below the bottom of the tile-mode combo when tiling is on, or
		// below the last shape spinner when it is off, offset by the tile checkbox bottom and a
		// gap.
		int margin =
				(tileCheck.isSelected() ? (tileModeCombo
						.getY() + tileModeCombo.getHeight()) : (shapeScaleYSpinner
						.getY() + shapeScaleYSpinner.getHeight()))
						+ tileCheck.getY() + tileCheck.getHeight() + LayoutMetrics.smallGap;
		rotateWithShapeCheck.added(this, tileCheck.getX(), margin);
		optionsHeight = rotateWithShapeCheck.getY() + rotateWithShapeCheck.getHeight();
	}

	/**
	 * 设置纹理面板的属性
	 * 
	 * @param values
	 *            值
	 * @param states
	 *            各值的状态
	 */
	public void setTileValues(float[] values, int[] states) {
		ignoreEvents = false;
		if (values == null) {
			return;
		}
		tileOffsetX = values[0];
		tileOffsetY = values[1];
		tileScaleX = values[2];
		tileScaleY = values[3];
		tileAlignIndex = (int) values[4];
		tileModeIndex = (int) values[5];

		// If any state is 2, only the rotate checkbox is moved, directly under the tile checkbox;
		// otherwise, with tiling checked, the tile panel is attached if needed, activeMode becomes
		// 1 and the values are loaded.
		if (states != null
				&& (states[0] == 2 || states[1] == 2 || states[2] == 2
						|| states[3] == 2 || states[4] == 2)) {
			rotateWithShapeCheck.setLocation(tileCheck.getX(), tileCheck
					.getY() + LayoutMetrics.checkBoxHeight);
		} else {
			if (tileCheck.getState() == 2) {
				if (tilePanel == null) {
					tilePanel = new ScalePanel(this);
					tilePanel.added(optionsPanel, 0, 0);
					tilePanel.updateUI();
				} else {
					if (tilePanel.getParent() == null) {
						tilePanel.added(optionsPanel, 0, 0);
						tilePanel.updateUI();
					}
				}
				activeMode = 1;

				this.setSpinnerValue(tileOffsetXSpinner, tileOffsetX);
				this.setSpinnerValue(tileOffsetYSpinner, tileOffsetY);
				this.setSpinnerValue(tileScaleXSpinner, tileScaleX);
				this.setSpinnerValue(tileScaleYSpinner, tileScaleY);

				alignCombo.removeActionListener(this);
				tileModeCombo.removeActionListener(this);
				alignCombo.setSelectedIndex(tileAlignIndex);
				tileModeCombo.setSelectedIndex(tileModeIndex);
				alignCombo.addActionListener(this);
				tileModeCombo.addActionListener(this);
			}
		}
		ignoreEvents = true;
	}

	/**
	 * 设置偏移面板的属性
	 * 
	 * @param values
	 *            值
	 * @param states
	 *            各值的状态
	 */
	public void setShapeValues(float[] values, int[] states) {
		if (values == null) {
			return;
		}
		shapeOffsetX = values[0];
		shapeOffsetY = values[1];
		shapeScaleX = values[2];
		shapeScaleY = values[3];

		if (states != null
				&& (states[0] == 2 || states[1] == 2 || states[2] == 2 || states[3] == 2)) {
			rotateWithShapeCheck.setLocation(tileCheck.getX(), tileCheck
					.getY()
					+ LayoutMetrics.checkBoxHeight);
		} else {
			if (tileCheck.getState() == 0) {
				if (shapePanel == null) {
					shapePanel = new OffsetPanel(this);
					shapePanel.added(optionsPanel, 0, 0);
					shapePanel.updateUI();
				} else {
					if (shapePanel.getParent() == null) {
						shapePanel.added(optionsPanel, 0, 0);
						shapePanel.updateUI();
					}
				}
				activeMode = 0;

				this.setSpinnerValue(shapeOffsetXSpinner, shapeOffsetX);
				this.setSpinnerValue(shapeOffsetYSpinner, shapeOffsetY);
				this.setSpinnerValue(shapeScaleXSpinner, shapeScaleX);
				this.setSpinnerValue(shapeScaleYSpinner, shapeScaleY);
			}
		}
	}

	/**
	 * When pending is true tiling is turned off and the shape panel shown, which also places the
	 * rotate checkbox; otherwise the checkbox moves just below the tile checkbox.
	 */
	public void updateRotateLayout(boolean pending) {
		if (rotateWithShapeCheck != null && tileCheck != null) {
			if (pending) {
				tileCheck.setSelected(false);
				showShapePanel();
			} else {
				rotateWithShapeCheck.setLocation(tileCheck.getX(), tileCheck
						.getY()
						+ LayoutMetrics.checkBoxHeight + LayoutMetrics.leftMargin);
			}
		}
		optionsHeight = rotateWithShapeCheck.getY() + rotateWithShapeCheck.getHeight();
	}

	/**
	 * 设置输入是否被锁定
	 */
	public void setInputLocked(boolean locked) {
		if (tileCheck != null) {
			tileCheck.setEnabled(!locked);
		}
		if (rotateWithShapeCheck != null) {
			rotateWithShapeCheck.setEnabled(!locked);
		}

		if (tilePanel != null) {
			tilePanel.setControlsEnabled(locked);
		}
		if (shapePanel != null) {
			shapePanel.setControlsEnabled(locked);
		}
	}

	/**
	 * 获取纹理面板的属性值
	 * 
	 * @return 属性值
	 */
	public float[] getTileValues() {
		float offsetX = getSpinnerValue(tileOffsetXSpinner, tileOffsetX);
		float offsetY = getSpinnerValue(tileOffsetYSpinner, tileOffsetY);
		float scaleX = getSpinnerValue(tileScaleXSpinner, tileScaleX);
		float scaleY = getSpinnerValue(tileScaleYSpinner, tileScaleY);
		int align = alignCombo != null ? alignCombo.getSelectedIndex()
				: tileAlignIndex;
		int mode = tileModeCombo != null ? tileModeCombo.getSelectedIndex()
				: tileModeIndex;
		float[] values = new float[] { offsetX, offsetY, scaleX, scaleY, align, mode };
		return values;
	}

	/**
	 * 获取偏移面板的属性值
	 * 
	 * @return 属性值
	 */
	public float[] getShapeValues() {
		float offsetX = getSpinnerValue(shapeOffsetXSpinner, shapeOffsetX);
		float offsetY = getSpinnerValue(shapeOffsetYSpinner, shapeOffsetY);
		float scaleX = getSpinnerValue(shapeScaleXSpinner, shapeScaleX);
		float scaleY = getSpinnerValue(shapeScaleYSpinner, shapeScaleY);
		float[] values = new float[] { offsetX, offsetY, scaleX, scaleY };
		return values;
	}

	/**
	 * A control counts as present only when it has a parent and a grandparent. For example, a
	 * spinner whose editor text is blank returns NaN, while a detached spinner returns
	 * defaultValue.
	 */
	private float getSpinnerValue(ESpinner control, float defaultValue) {
		boolean hasControl =
				(control != null && control.getParent() != null && control
						.getParent().getParent() != null);
		if (hasControl) {
			if ((control.getEditorValue()).trim().length() == 0) {
				return Float.NaN;
			}
			return (float) control.getValue();
		}
		return defaultValue;
	}

	private void setSpinnerValue(ESpinner control, float defaultValue) {
		// Only NaN is unequal to itself, so a NaN value blanks the editor text instead of being
		// set.
		if (defaultValue != defaultValue) {
			control.getEditor().setText("");
		} else {
			control.setValue(defaultValue);
		}
	}

	/**
	 * 获取是否平铺
	 * 
	 * @return 状态，-1表示不确定，0表示不平铺，1表示平铺。
	 */
	public int getTileState() {
		// Checkbox state 2 means checked and 1 means indeterminate.
		int state = tileCheck.getState();
		if (state == 0) {
			return 0;
		} else if (state == 2) {
			return 1;
		}
		return -1;
	}

	public void setTransparency(int v) {
		// A negative value blanks the spinner and leaves the slider where it was; for example -1
		// shows an empty field, while 40 sets both the spinner and the slider to 40.
		if (v < 0) {
			transparencySpinner.setValue(null);
		} else {
			transparencySpinner.setValue(v);
			syncSliderFromSpinner();
		}
		transparency = v;
	}

	public int getTransparency() {
		// A blank spinner gives NaN, and casting NaN to int yields 0.
		return (int) getSpinnerValue(transparencySpinner, transparency);
	}

	public boolean isTransparencyEmpty() {
		return transparencySpinner.getEditor().getText().trim().equals("");
	}

	/**
	 * Sets the fallback and the gallery selection together, so getStyleIndex returns index unless
	 * setSelectedIndex rejects it.
	 */
	public void setStyleIndex(int index) {
		styleIndex = index;
		styleAction.setSelectedIndex(styleIndex);
		styleAction.setProperty(2, index, false);
	}

	/**
	 * Mode 0 is changed to 1 in the caller's object. Negative tile values keep the previous
	 * spinner values and baselines, as do a negative thickness and a null label. showTilePanel
	 * pushes the old baselines before the new values override them, and the slider is synced once
	 * at the end.
	 */
	protected void loadSettings(StyleAttributes settings) {
		int n;
		if (settings.getMode() == 0) {
			settings.setMode((byte) 1);
		}

		n = settings.getRotation();
		if (n >= 0 && n <= 23 && n != styleAction.getSelectedIndex()) {
			styleAction.setSelectedIndex(n);
			styleAction.setProperty(2, n, false);
		}
		if (settings.getMode() == 1) {
			tileCheck.setSelected(true);
			showTilePanel();
			float f;

			f = settings.getOpacity();
			if (f >= 0 && f != tileOffsetXSpinner.getValue()) {
				tileOffsetXSpinner.setValue(f);
				tileOffsetX = f;
			}
			f = settings.getBlur();
			if (f >= 0 && f != tileOffsetYSpinner.getValue()) {
				tileOffsetYSpinner.setValue(f);
				tileOffsetY = f;
			}
			f = settings.getScaleX();
			if (f >= 0 && f != tileScaleXSpinner.getValue()) {
				tileScaleXSpinner.setValue(f);
				tileScaleX = f;
			}
			f = settings.getScaleY();
			if (f >= 0 && f != tileScaleYSpinner.getValue()) {
				tileScaleYSpinner.setValue(f);
				tileScaleY = settings.getScaleY();
			}
			n = settings.getTint();
			if (n != alignCombo.getSelectedIndex()) {
				alignCombo.setSelectedIndex(n);
			}
			tileAlignIndex = settings.getTint();
			n = settings.getShade();
			if (n != tileModeCombo.getSelectedIndex()) {
				tileModeCombo.setSelectedIndex(n);
			}
			tileModeIndex = settings.getShade();
		} else {
			if (settings.getMode() == 3) {
				tileCheck.setSelected(false);
				showShapePanel();
			}
		}

		n = settings.getRotation();
		if (n >= 0 && n <= 23 && n != styleAction.getSelectedIndex()) {
			styleAction.setSelectedIndex(settings.getRotation());
			styleAction.setProperty(2, n, false);
		}
		int n2;
		n2 = settings.getThickness();
		if (n2 >= 0 && n2 != transparencySpinner.getValue()) {
			transparencySpinner.setValue(n2);
		}
		String path = settings.getLabel();
		if (path != null) {
			this.setImagePath(path);
		}
		syncSliderFromSpinner();
	}

	/**
	 * 设置所有控件是否可用
	 */
	public void setAllEnabled(boolean enabled) {
		textureLabel.setEnabled(enabled);
		if (textureButton != null) {
			textureButton.setEnabled(enabled);
		}
		if (tileCheck != null) {
			tileCheck.setEnabled(enabled);
		}
		if (fileButton != null) {
			fileButton.setEnabled(enabled);
		}
		if (pasteButton != null) {
			if (enabled) {
				// The paste button is enabled only when the first clipboard item supports the
				// image flavor.
				ClipItem item = context.getClipBoard().getClipItem(context, 0);
				pasteButton.setEnabled((item != null) ? (item.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR)) : false);
			} else {
				pasteButton.setEnabled(enabled);
			}
		}
		if (pasteDrawingButton != null) {
			pasteDrawingButton.setEnabled(enabled);
		}
		if (transparencySpinner != null) {
			transparencySpinner.setEnabled(enabled);
		}
		if (transparencySlider != null) {
			transparencySlider.setEnabled(enabled);
		}
		if (tilePanel != null) {
			tilePanel.setEnabled(enabled);
		}
		if (shapePanel != null) {
			shapePanel.setEnabled(enabled);
		}
		rotateWithShapeCheck.setEnabled(enabled);
	}

	/**
	 * Unlike writeSettings, a settings object in mode 0 is written as mode 1 with the tile values
	 * even when tiling is unchecked, matching how loadSettings changes mode 0 to 1.
	 */
	protected void storeSettings(StyleAttributes settings) {
		if (settings == null) {
			return;
		}

		settings.setRotation(this.getStyleIndex());

		if (!tileCheck.isSelected() && settings.getMode() != 0) {
			settings.setMode((byte) 3);
		} else {
			settings.setMode((byte) 1);
			settings.setOpacity((float) tileOffsetXSpinner.getValue());
			settings.setBlur((float) tileOffsetYSpinner.getValue());
			settings.setScaleX((float) tileScaleXSpinner.getValue());
			settings.setScaleY((float) tileScaleYSpinner.getValue());
			settings.setTint(alignCombo.getSelectedIndex());
			settings.setShade(tileModeCombo.getSelectedIndex());
		}
		settings.setLabel(imagePath);
		settings.setThickness((int) transparencySpinner.getValue());
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public EAction getStyleAction() {
		return styleAction;
	}

	/**
	 * Drops both sub-panels; showShapePanel and showTilePanel rebuild them when they are next
	 * needed.
	 */
	public void clearPanels() {
		if (optionsPanel == null) {
			return;
		}
		optionsPanel.removeAll();
		if (tilePanel != null) {
			tilePanel.clearReference();
			tilePanel = null;
		}

		if (shapePanel != null) {
			shapePanel.clearReference();
			shapePanel = null;
		}

	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int arg0) {
		return 0;
	}

	@Override
	public void hasBeenAdded() {

	}

	@Override
	public void willBeRemoved() {
		releaseResources();
	}

	@Override
	public Object checkInfo(int index, Object x) {
		return null;
	}

	public void setTileCheck(ECheckBox tileCheck) {
		this.tileCheck = tileCheck;
	}

	public ECheckBox getTileCheck() {
		return tileCheck;
	}

	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}

	public int getPanelWidth() {
		return panelWidth;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Returns focus to the active text editor, or else to the active view, after a press on the
	 * slider ends.
	 */
	public void mouseReleased(MouseEvent e) {
		TextEditor editor = EditorHelper.getActiveEditor(context);
		if (editor != null) {
			editor.requestFocusInWindow();
		} else {
			context.getActiveView().restoreFocus();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		Object source = e.getSource();
		// Only Enter in the transparency editor is handled: the spinner is set to its own current
		// value, and other keys and sources are ignored.
		if (keyCode == KeyEvent.VK_ENTER
				&& source == transparencySpinner.getEditor()) {
			transparencySpinner.setValue(transparencySpinner.getValue());
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		if (e.getSource() == transparencySpinner.getEditor()) {
			// Skipped while getErrorType reports an error, the same check stateChanged makes
			// before showing the error.
			if (transparencySpinner.getErrorType() == 0) {
				transparencySpinner.setValue(transparencySpinner.getValue());
			}
		}
	}
}
