/*
 * Builds a Swing panel that picks a fill picture from a file, the clipboard, clip art or a preset
 * texture menu, and lays it out either tiled or stretched, with a transparency value and a
 * rotate-with-shape option. The owning dialog loads state through setTileState, setTileParams,
 * setStretchParams, setRotateState and setTransparency, which also record the loaded values in the
 * last* fields. User events in actionPerformed update the image path, the preset selection and the
 * useTexture flag, and swap the tile or stretch sub-panel into contentPanel. isModified compares
 * the controls against the last* fields, and the getters or saveState read the result back.
 */
package app.align;

import emo.dialog.texture.ScrollBarUI2;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.dialog.clipart.InsertClipArt;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.DoorsConfig;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The texture fill panel.
 */
public class TextureFillPanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener {
	/**
	 * 父窗口
	 */
	EDialog parentDialog;
	/**
	 * Context used to open the file chooser and the clip-art dialog; release sets it to null.
	 */
	private AppContext2 doc;
	/**
	 * Indicator whether the panel is editable.
	 */
	boolean editable;

	/**
	 * Set by disableControls; a sub-panel that showOffsetPanel or showLayoutPanel builds later is
	 * disabled too while this is true.
	 */
	private boolean disabled;

	/**
	 * The texture menu button.
	 */
	private TaskPaneMenu textureMenuButton;
	private MnemonicLabel textureLabel;

	/**
	 * The indicator for selection of texture fill.
	 */
	private ECheckBox tileModeCheckBox;

	/**
	 * Panel used to contain the <code>LayoutPanel</code> and <code>OffsetPanel</code>.
	 */
	private EPanel contentPanel;

	/**
	 * File, clipboard and clip-art buttons; all three share this panel as action listener, and
	 * actionPerformed tells them apart by identity.
	 */
	private EButton importFromFileBtn;
	EButton pasteFromClipboardBtn;
	private EButton importFromFileBtn3;
	/**
	 * Spinner for transparency.
	 */
	private ESpinner transparencySpinner;
	private JSlider slider;
	/**
	 * Horizontal bar mirroring the transparency spinner: built with value 0, extent 1, min 0 and
	 * max 101, so the reachable values are 0 to 100, matching the spinner's limits.
	 */
	private JScrollBar scrollBar;

	/**
	 * Spinners and combo boxes of the tile layout; showLayoutPanel and setTileParams write them,
	 * and getTileParams, isModified and saveState read them.
	 */
	ESpinner offsetXSpinner, offsetYSpinner, scaleXSpinner, scaleYSpinner;
	EComboBox tileTypeCombobox, tileDirCombobox;
	/**
	 * Spinners of the stretch layout, the counterpart of the tile set, written by showOffsetPanel
	 * and setStretchParams.
	 */
	ESpinner offsetXSpinner2, offsetYSpinner2, scaleXSpinner2, scaleYSpinner2;

	/**
	 * Indicator whether the bitmap is selected as fill texture.
	 */
	private boolean useTexture = true;

	/**
	 * True when an action picked a different picture path or preset than before; isModified
	 * reports it only after all control comparisons.
	 */
	private boolean changed = false;

	// The action of texture menu.
	private EAction menuAction;

	/**
	 * Path of the chosen picture; picking a different menu preset sets it to null, and a failed
	 * clipboard read sets it to the empty string.
	 */
	private String bmpName = "";

	/**
	 * Cleared to null together with bmpName when a different preset is picked; the tile checkbox
	 * handler treats null and empty alike.
	 */
	private String presetName = ""; // 预置纹理名称

	String[] tileTypeNames = { "左上对齐", "靠上", "右上对齐", "靠左", "居中", "靠右", "左下对齐", "靠下", "右下对齐" };
	String[] tileDirNames = { "无", "水平", "垂直", "两者" };

	/*
	 * 初始缩略图
	 */
	private ImageIcon[] vTextures = { ImageLoader.getIcon(1170), ImageLoader.getIcon(1171), ImageLoader.getIcon(1172), ImageLoader.getIcon(1173),
			ImageLoader.getIcon(1174), ImageLoader.getIcon(1175), ImageLoader.getIcon(1176), ImageLoader.getIcon(1177), ImageLoader.getIcon(1178),
			ImageLoader.getIcon(1179), ImageLoader.getIcon(1180), ImageLoader.getIcon(1181), ImageLoader.getIcon(1182), ImageLoader.getIcon(1183),
			ImageLoader.getIcon(1184), ImageLoader.getIcon(1185), ImageLoader.getIcon(1186), ImageLoader.getIcon(1187), ImageLoader.getIcon(1188),
			ImageLoader.getIcon(1189), ImageLoader.getIcon(1190), ImageLoader.getIcon(1191), ImageLoader.getIcon(1192), ImageLoader.getIcon(1193) };

	/**
	 * 纹理名字
	 */
	private String[] textureNames = { "皮革", "标本", "水粉画", "荡漾", "月影", "大理石", "浮雕", "织物", "闪烁", "弹簧",

	"动感", "蓝色水纹", "波浪", "微风", "天然石纹", "方格", "花格", "印花布", "花布", "地毯", "古钱币", "壁纸 I", "壁纸 II", "壁纸 III", };

	/**
	 * Created in initialize with a 10 ms delay and an ImagePasteListener bound to this panel.
	 */
	protected Timer timer;

	// Save the last state of texture panel.

	float lastOffsetX, lastOffsetY, lastScaleX = 100, lastScaleY = 100;
	/**
	 * Last loaded tile alignment and direction combo indices, restored by showLayoutPanel and
	 * compared in isModified.
	 */
	int lastTileTypeIndex, lastTileDirIndex;
	/**
	 * Last loaded stretch offsets and scales; a NaN value is shown as a blank spinner by
	 * writeSpinner.
	 */
	float lastOffset2, lastOffset3, lastScale2, lastScale3;
	/**
	 * Baseline transparency for isModified, and the fallback in getTransparency when the spinner
	 * is not shown.
	 */
	private int lastTransparency;
	/**
	 * Set by setRotateState, true only for state 1.
	 */
	private boolean lastRotateWithShape;
	// The state whether the bitmap should rotate with the shape.
	protected int rotateState;
	/**
	 * Tile checkbox state recorded by setTileState; initFrame applies its initial value to the
	 * checkbox before any state is loaded.
	 */
	int tileState;

	/**
	 * isModified reports no change at all until this is true.
	 */
	protected boolean ready;

	/**
	 * Preset index returned by getPresetIndex when no menu item is selected; each import action
	 * sets it to 800 and setSelectedMenuIndex overwrites it.
	 */
	private int textureIndex = -1;
	/**
	 * Which sub-panel was attached when state was loaded, in getActiveMode's terms: 1 tile, 0
	 * stretch, -1 none.
	 */
	private int lastMode = -1;

	/**
	 * Builds the whole control tree at once; editable only decides whether the rotate checkbox
	 * starts enabled.
	 */
	public TextureFillPanel(AppContext2 doc, EDialog dialog, boolean editable) {
		this.parentDialog = dialog;
		this.editable = editable;
		initialize(doc);
	}

	/**
	 * Order matters: initFrame creates menuAction and the buttons that initSelection and
	 * initActionListener then use.
	 */
	private void initialize(AppContext2 doc) {
		this.doc = doc;
		// Build the frame.
		initFrame();

		// reset selected menu item.
		initSelection();

		initActionListener();

		timer = new Timer(10, new ImagePasteListener(this));
	}

	private void initFrame() {
		// Absolute positioning: every child gets explicit coordinates, and posY grows downward row
		// by row.
		setLayout(null);

		FontMetrics metrics = getFontMetrics(UIConstants.FONT);

		int posX = 0;
		int posY = 0;

		// Width of the label column; the texture menu button starts at this x.
		int labelWidth = metrics.stringWidth("纹理(U)") + 2 * LayoutMetrics.padding;

		// The insert from label.
		ELabel insertFromLabel2 = new ELabel("插入图片来自");
		insertFromLabel2.added(this, posX, posY);

		posY = posY + LayoutMetrics.labelHeight;
		// Three push buttons for insert image.
		String imageInsertedFrom = "文件(F)...";
		String clipboardText = "剪贴板(C)";
		String clipArtText = "剪贴画(R)...";
		// One width for all three buttons, the widest caption plus padding on both sides, so the
		// buttons line up.
		int allwidth = SwingUtils.maxStringWidth(new String[] { imageInsertedFrom, clipboardText, clipArtText }, metrics, 0);
		// Get maximum width of strings.
		allwidth += 2 * LayoutMetrics.padding;

		// importFromFileBtn Button
		importFromFileBtn = new EButton(imageInsertedFrom, 'F');
		importFromFileBtn.added(this, posX, posY);
		importFromFileBtn.setSize(allwidth, LayoutMetrics.buttonHeight);

		// pasteFromClipboardBtn button
		pasteFromClipboardBtn = new EButton(clipboardText, 'C');
		// The clipboard button sits one button width plus 2 pixels to the right of the file
		// button.
		pasteFromClipboardBtn.added(this, posX += allwidth + 2, posY);
		pasteFromClipboardBtn.setSize(allwidth, LayoutMetrics.buttonHeight);

		// importFromFileBtn3 button
		importFromFileBtn3 = new EButton(clipArtText, 'R');
		importFromFileBtn3.setSize(allwidth, LayoutMetrics.buttonHeight);

		// Label and Combobox for Texture.
		posX = 0;
		posY = posY + LayoutMetrics.buttonHeight + LayoutMetrics.verticalGap;

		textureLabel = new MnemonicLabel("纹理(U)");
		textureLabel.setDisplayedMnemonic('U');
		textureLabel.added(this, posX * 2, posY);

		textureMenuButton = new TaskPaneMenu(ImageLoader.getIcon(5895), 0, 0, 1073741824);
		textureMenuButton.setToolTipText("纹理");
		EBeanUtilities.added(textureMenuButton, this, labelWidth, posY, ComboSizes.comboGap, ComboSizes.comboItemHeight);
		textureLabel.setLabelFor(textureMenuButton);

		// Create menu data.
		ImageIcon[] icons = new ImageIcon[vTextures.length];
		for (int i = 0, size = vTextures.length; i < size; i++) {
			// Each preset thumbnail is scaled to 80 by 80 for the drop-down menu.
			icons[i] = SwingUtils.scaleIcon(vTextures[i], 80, 80);
		}

		// The menu arguments reserve the first two slots, then hold one icon and name pair per
		// preset from index 2, so 24 presets give 26 slots; vTextures and textureNames must keep
		// the same length, since the loop indexes both by i - 2.
		Object[] args = new Object[textureNames.length + 2];
		args[1] = 5;
		for (int i = 2, size = args.length; i < size; i++) {
			args[i] = (Object) new Object[] { icons[i - 2], textureNames[i - 2] };
		}

		MenuData md = MenuData.create(-1, -1, 32768, null, 0, 0, args);
		md.modify(0, 30, (char) 1);
		// menuAction keeps the menu's selected index, which is the preset choice that
		// getPresetIndex, saveState and actionPerformed work with.
		md.modify(1, menuAction = new EAction(), (char) 0);

		MenuGroup group = new MenuGroup(null, md, this);
		textureMenuButton.add(group);

		// Label and Slider for transparency.

		posY = posY + ComboSizes.comboItemHeight + LayoutMetrics.verticalGap;

		// The fill transparency label.
		String translabelText = "透明度(T)";
		// The transparency label is measured with the text font metrics and a single padding; its
		// width also sets where the scroll bar starts.
		labelWidth = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT)).stringWidth(translabelText) + LayoutMetrics.padding;

		MnemonicLabel transparencyLabel = new MnemonicLabel(translabelText);
		transparencyLabel.setDisplayedMnemonic('T');
		EBeanUtilities.added(transparencyLabel, this, posX, posY, labelWidth, LayoutMetrics.labelHeight);

		// Slider for transparency.
		posX = 0;

		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 101);
		scrollBar.setUI(new ScrollBarUI2());
		scrollBar.setBlockIncrement(10);
		scrollBar.addAdjustmentListener(this);
		// The scroll bar reports to this panel, which copies its value into the spinner in
		// adjustmentValueChanged.
		EBeanUtilities.added(scrollBar, this, labelWidth, posY, ComboSizes.comboRadius, scrollBar.getPreferredSize().height);

		// TextField for transparency.
		posX = labelWidth + ComboSizes.comboRadius + LayoutMetrics.padding;

		transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboMinWidth, 2, "%", this);
		// Input is limited to 0 to 100; enableBlank lets the editor be empty, which readSpinner
		// turns into NaN and getTransparency into -1.
		transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
		transparencySpinner.enableCheck();
		transparencySpinner.enableBlank();
		transparencySpinner.added(this, posX, posY, null, -1, parentDialog);
		transparencyLabel.setLabelFor(transparencySpinner);

		posX = 0;
		posY = posY + LayoutMetrics.spinnerHeight + LayoutMetrics.verticalGap;

		// Check box for texture fill.
		tileModeCheckBox = new ECheckBox("将图片平铺为纹理(I)", true, 'I');
		tileModeCheckBox.added(this, posX, posY);
		tileModeCheckBox.setState(tileState);

		posY = posY + LayoutMetrics.checkBoxHeight;

		// Panel used to contain the Texture Setting Panel.
		contentPanel = new EPanel();

		contentPanel.added(this, posX, posY);
		// contentPanel has a fixed height; the tile or stretch sub-panel is swapped into it at 0,0
		// and the rotate checkbox sits right below it.
		contentPanel.setSize(ComboSizes.comboDropWidth - LayoutMetrics.padding - LayoutMetrics.margin, ComboSizes.comboMaxHeight);

		// Both sub-panels are created up front; putting one into contentPanel is left to the show
		// methods, setTileParams, setStretchParams and applyState.
		tilePanel = new LayoutPanel(this);
		stretchPanel = new OffsetPanel(this);

		posY = posY + ComboSizes.comboMaxHeight;
		// Check box for rotate with shape.
		rotateWithShapeCheck = new ECheckBox("与形状一起旋转(W)", false, 'W');
		rotateWithShapeCheck.added(this, posX, posY);
		rotateWithShapeCheck.setEnabled(editable);
		rotateWithShapeCheck.setState(rotateState);

		setSize(ComboSizes.comboDropWidth - LayoutMetrics.padding - LayoutMetrics.margin, ComboSizes.comboPopupHeight);

	}

	/**
	 * No preset is marked at start; -1 also makes getPresetIndex fall back to textureIndex.
	 */
	private void initSelection() {
		menuAction.setSelectedIndex(-1);
	}

	private void initActionListener() {
		importFromFileBtn.addActionListener(this);
		pasteFromClipboardBtn.addActionListener(this);
		importFromFileBtn3.addActionListener(this);
		tileModeCheckBox.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		// Buttons and the checkbox are matched by identity, menu items by type, and a menu item's
		// order field is the preset index.
		Object source = event.getSource();
		// Import texture from file.
		if (source == importFromFileBtn) {
			// 出现文件选择对话框
			String[] path = ImageUtils.chooseFilesInDialog(doc, parentDialog, "插入图片", false);
			// A null array means the chooser was cancelled and nothing changes.
			if (path == null)
				return;
			if (path[0] != null) {
				// Compared before assignment, so choosing the same file again does not count as a
				// change.
				changed = !path[0].equals(bmpName);
				bmpName = path[0];
				// A picked picture switches to the stretch layout and clears the preset selection,
				// so the picture rather than a preset becomes the fill.
				tileModeCheckBox.setSelected( false ); 
				tileModeCheckBox.setThreeState(false);
				showOffsetPanel();
				useTexture = false;
				// reset selected menu item
				menuAction.setSelectedIndex(-1);
				textureIndex = 800;
			}
		}

		// Import texture from Clipboard.
		else if (source == pasteFromClipboardBtn) {
			useTexture = false;
			// Tile mode is left only when it was on, and in that case the layout switch itself
			// counts as a change.
			if (tileModeCheckBox.isSelected()) {
				tileModeCheckBox.setSelected(false);
				showOffsetPanel();
				changed = true;
			}
			tileModeCheckBox.setThreeState(false);

			try {
				// Requires the parent dialog to be a ShapeStyleDialog; otherwise the cast throws
				// and the catch below clears the path.
				AppContext2 app = ((ShapeStyleDialog) parentDialog).getApp();
				Object image = app.getClipBoard().getClip(app, 0).getData(ClipItem.IMAGE_DATAFLAVOR);
				String name = "";
				// The clipboard data may be an image, saved as PNG with its file path kept, a file
				// whose path is used, or a string taken as the path; any other type leaves the
				// name empty.
				if (image instanceof Image) {
					name = ImageSaver.saveAsPng((Image) image);
				} else if (image instanceof File) {
					name = ((File) image).getPath();
				} else if (image instanceof String) {
					name = (String) image;
				}
				changed = !name.equals(bmpName);
				bmpName = name;
				useTexture = false;
				// reset the selected menu item
				menuAction.setSelectedIndex(-1);
				textureIndex = 800;

			} catch (Exception e) {
				bmpName = "";
				e.printStackTrace();
			}
		} else if (source == importFromFileBtn3) {
			// Insert ClipArt from local
			if (DoorsConfig.fileExistsForType(1, 1, null)) {
				InsertClipArt dialog = new InsertClipArt(parentDialog, doc.getMainFrame(), doc.getEnvironment().getResource(), true, 1, false, "", true);
				dialog.setTitle("选择图片");
				dialog.show();
				// A null path means nothing was chosen, and the panel stays as it was.
				String img = dialog.getInsertBulletFilePath();
				if (img == null)
					return;
				changed = !img.equals(bmpName);
				bmpName = img;
				tileModeCheckBox.setSelected(false);
				showOffsetPanel();
				tileModeCheckBox.setThreeState(false);
				useTexture = false;
				// reset selected menu item
				menuAction.setSelectedIndex(-1);
				textureIndex = 800;
			} else
				showWarning();
		}

		// Toggle tiling the picture as texture.
		else if (source == tileModeCheckBox) {
			// Checking tile mode makes the preset the fill only if a menu item or preset name
			// exists; unchecking makes the picture the fill only if a path exists. Otherwise
			// useTexture keeps its previous value.
			if (tileModeCheckBox.isSelected()) {
				showLayoutPanel();
				if (menuAction.getSelectedIndex() < 0 && (presetName == null || presetName.equals(""))) {
				}
				else
					useTexture = true;
			} else {
				showOffsetPanel();
				if (bmpName == null || bmpName.equals("")) {
				} else
					useTexture = false;
			}
			// Any click ends the mixed state, which isModified would otherwise read as untouched.
			tileModeCheckBox.setThreeState(false);
		} else if (source instanceof EMenuItem) {
			int order = ((EMenuItem) source).order;

			// Picking the current preset again is not a change, so the picture path and preset
			// name are kept in that case.
			changed = order != menuAction.getSelectedIndex();

			menuAction.setSelectedIndex(order);
			menuAction.setProperty(2, order, true);

			useTexture = true;
			if (changed) {
				bmpName = null;
				presetName = null;
			}
			// When disabled, the preset is shown in the stretch layout with tiling off; otherwise
			// picking a preset turns tiling on if it was off.
			if (disabled) {
				showOffsetPanel();
				tileModeCheckBox.setSelected(false);
			} else if (!tileModeCheckBox.isSelected()) {
				showLayoutPanel();
				tileModeCheckBox.setSelected(true);
			}
			tileModeCheckBox.setThreeState(false);
		}
	}

	// 更改窗体
	private void showOffsetPanel() {
		// Replaces whatever sub-panel was shown; the stretch panel is rebuilt on demand after
		// releasePanels and takes on the disabled state.
		contentPanel.removeAll();
		if (stretchPanel == null) {
			stretchPanel = new OffsetPanel(this);
			if (disabled)
				stretchPanel.disableControls();
		}
		stretchPanel.added(contentPanel, 0, 0);
		// Restores the last loaded stretch values each time, so edits made in this layout before
		// switching away are not kept.
		writeSpinner(offsetXSpinner2, lastOffset2);
		writeSpinner(offsetYSpinner2, lastOffset3);
		writeSpinner(scaleXSpinner2, lastScale2);
		writeSpinner(scaleYSpinner2, lastScale3);
		contentPanel.updateUI();
		// The rotate checkbox is moved to contentPanel's bottom edge, since the null layout never
		// moves it by itself.
		if (rotateWithShapeCheck != null)
			rotateWithShapeCheck.setLocation(contentPanel.getX(), contentPanel.getY() + contentPanel.getHeight());
	}

	// 更改窗体
	private void showLayoutPanel() {
		contentPanel.removeAll();
		if (tilePanel == null) {
			tilePanel = new LayoutPanel(this);
			if (disabled)
				tilePanel.disableControls();
		}
		// Unlike showOffsetPanel, the values are written before the panel is attached, and the
		// combo boxes are used without a null check, so they must already exist.
		writeSpinner(offsetXSpinner, lastOffsetX);
		writeSpinner(offsetYSpinner, lastOffsetY);
		writeSpinner(scaleXSpinner, lastScaleX);
		writeSpinner(scaleYSpinner, lastScaleY);
		tileTypeCombobox.setSelectedIndex(lastTileTypeIndex);
		tileDirCombobox.setSelectedIndex(lastTileDirIndex);
		tilePanel.added(contentPanel, 0, 0);
		contentPanel.updateUI();
		if (rotateWithShapeCheck != null)
			rotateWithShapeCheck.setLocation(contentPanel.getX(), contentPanel.getY() + contentPanel.getHeight());
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == transparencySpinner) {
			// Only the transparency spinner drives this; other sources are ignored.
			syncScrollBar();
		}
	}

	private void syncScrollBar() {
		int value = (int) transparencySpinner.getValue();
		// The listener is detached while the bar is set, so the bar's adjustment event does not
		// write the value back into the spinner and loop.
		scrollBar.removeAdjustmentListener(this);
		scrollBar.setValue(value);
		scrollBar.addAdjustmentListener(this);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		int value = scrollBar.getValue();
		// Copies the bar position, 0 to 100, into the spinner.
		transparencySpinner.setValue(value);
	}

	public void showWarning() {
		// The message key is chosen by the platform value in UIConstants.OS.
		if (UIConstants.OS == 1)
			MessageBox.show("w11546");
		else
			MessageBox.show("w10602");
	}

	/**
	 * Detaches this panel from every control it listens to and drops its references; the fields
	 * are null afterwards, so no other method can be used after it.
	 */
	protected void release() {
		parentDialog = null;
		doc = null;
		textureLabel = null;

		if (textureMenuButton != null)
			textureMenuButton.removeAll();
		textureMenuButton = null;

		if (tileModeCheckBox != null) {
			tileModeCheckBox.removeActionListener(this);
			tileModeCheckBox = null;
		}

		if (importFromFileBtn != null) {
			importFromFileBtn.removeActionListener(this);
			importFromFileBtn = null;
		}

		if (pasteFromClipboardBtn != null) {
			pasteFromClipboardBtn.removeActionListener(this);
			pasteFromClipboardBtn = null;
		}

		if (importFromFileBtn3 != null) {
			importFromFileBtn3.removeActionListener(this);
			importFromFileBtn3 = null;
		}

		if (transparencySpinner != null) {
			transparencySpinner.removeChangeListener(this);
			transparencySpinner.clearReference();
			transparencySpinner = null;
		}

		if (scrollBar != null) {
			scrollBar.removeAdjustmentListener(this);
			scrollBar = null;
		}

		if (slider != null) {
			slider.removeChangeListener(this);
			slider = null;
		}

		if (contentPanel != null) {
			contentPanel.removeAll();
			contentPanel = null;
		}

		if (tilePanel != null) {
			// 释放LayoutPanel内构件的引用
			tilePanel.releaseControls();
			tilePanel.removeAll();
			tilePanel = null;
		}

		if (stretchPanel != null) {
			stretchPanel.releaseControls();
			stretchPanel.removeAll();
			stretchPanel = null;
		}

		rotateWithShapeCheck = null;
	}

	public int getRotateState() {
		// Maps checkbox state 0 to 0, 2 to 1, and anything else, such as the mixed state 1 that
		// setRotateState uses, to -1.
		int state = rotateWithShapeCheck.getState();
		if (state == 0)
			return 0;
		else if (state == 2)
			return 1;
		return -1;
	}

	public boolean isUseTexture() {
		return useTexture;
	}

	public String getPresetName() {
		return presetName;
	}

	public int getPresetIndex() {
		int index = menuAction.getSelectedIndex();
		// Falls back to textureIndex when no menu item is selected, for example 800 after a
		// picture import.
		return index >= 0 ? index : textureIndex;
	}

	public String getImagePath() {
		return bmpName;
	}

	private int getActiveMode() {
		// The mode comes from which sub-panel currently has a parent.
		if (tilePanel != null && tilePanel.getParent() != null)
			return 1;
		if (stretchPanel != null && stretchPanel.getParent() != null)
			return 0;
		return -1;
	}

	protected boolean isModified() {
		if (!ready)
			return false;

		if (lastTransparency != (int) transparencySpinner.getValue())
			return true;

		if (lastRotateWithShape != rotateWithShapeCheck.isSelected())
			return true;

		if (rotateState != rotateWithShapeCheck.getState())
			return true;

		// A tile checkbox still in the mixed state means the tile setting was not touched, so the
		// layout, value and changed checks below are all skipped.
		if (tileModeCheckBox.isThreeState()) // -1: not changed
			return false;

		if (tileState != tileModeCheckBox.getState())
			return true;

		// Catches a layout switch even when every value matches, for example lastMode 1 while the
		// stretch panel is attached gives 0.
		if (lastMode != getActiveMode())
			return true;

		// Only the layout the checkbox selects is compared; edits in the other set do not count.
		if (tileModeCheckBox.isSelected()) {
			if (tilePanel != null) {
				if (lastOffsetX != (float) offsetXSpinner.getValue())
					return true;
				if (lastOffsetY != (float) offsetYSpinner.getValue())
					return true;
				if (lastScaleX != (float) scaleXSpinner.getValue())
					return true;
				if (lastScaleY != (float) scaleYSpinner.getValue())
					return true;
				if (lastTileTypeIndex != tileTypeCombobox.getSelectedIndex())
					return true;
				if (lastTileDirIndex != tileDirCombobox.getSelectedIndex())
					return true;
			}
		} else {
			if (stretchPanel != null) {
				if (lastOffset2 != (float) offsetXSpinner2.getValue())
					return true;
				if (lastOffset3 != (float) offsetYSpinner2.getValue())
					return true;
				if (lastScale2 != (float) scaleXSpinner2.getValue())
					return true;
				if (lastScale3 != (float) scaleYSpinner2.getValue())
					return true;
			}
		}

		if (changed)
			return true;

		return false;
	}

	public void setRotateState(int state) {
		// States 0 and 1 set a plain checkbox off or on; any other value puts it into mixed state
		// 1. rotateState records the resulting checkbox state for isModified.
		if (state == 0) {
			rotateWithShapeCheck.setThreeState(false);
			rotateWithShapeCheck.setSelected(false);
			lastRotateWithShape = false;
		} else if (state == 1) {
			rotateWithShapeCheck.setThreeState(false);
			rotateWithShapeCheck.setSelected(true);
			lastRotateWithShape = true;
		} else {
			rotateWithShapeCheck.setThreeState(true);
			rotateWithShapeCheck.setState(1);
			lastRotateWithShape = false;
		}
		rotateState = rotateWithShapeCheck.getState();
	}

	public void setTileState(int state) {
		// Mirrors setRotateState for tile mode, and the mixed case leaves useTexture untouched.
		// The sub-panel is removed and lastMode reset, so setTileParams or setStretchParams must
		// run afterwards to attach the panel that matches the new state.
		if (state == 0) {
			tileModeCheckBox.setThreeState(false);
			tileModeCheckBox.setSelected(false);
			useTexture = false;
		} else if (state == 1) {
			tileModeCheckBox.setThreeState(false);
			tileModeCheckBox.setSelected(true);
			useTexture = true;
		} else {
			tileModeCheckBox.setThreeState(true);
			tileModeCheckBox.setState(1);
		}

		tileState = tileModeCheckBox.getState();
		contentPanel.removeAll();
		lastMode = -1;
	}

	public void setTileParams(float[] p, int[] pf) {
		// p holds offset x, offset y, scale x, scale y, alignment index and direction index in
		// that order; a null array leaves everything as is.
		if (p == null)
			return;
		lastOffsetX = p[0];
		lastOffsetY = p[1];
		lastScaleX = p[2];
		lastScaleY = p[3];
		lastTileTypeIndex = (int) p[4];
		lastTileDirIndex = (int) p[5];

		// When any of the first five pf flags is 2, no tile panel is attached here and the rotate
		// checkbox moves up directly under the tile checkbox.
		if (pf != null && (pf[0] == 2 || pf[1] == 2 || pf[2] == 2 || pf[3] == 2 || pf[4] == 2))
			rotateWithShapeCheck.setLocation(tileModeCheckBox.getX(), tileModeCheckBox.getY() + LayoutMetrics.checkBoxHeight);

		else if (tileModeCheckBox.getState() == 2) {
			// Only in the checked state is the tile panel attached, at most once, and its values
			// written; lastMode 1 makes this layout the baseline for isModified.
			if (tilePanel == null) {
				tilePanel = new LayoutPanel(this);
				tilePanel.added(contentPanel, 0, 0);
				tilePanel.updateUI();
			} else if (tilePanel.getParent() == null) {
				tilePanel.added(contentPanel, 0, 0);
				tilePanel.updateUI();
			}
			lastMode = 1;
			writeSpinner(offsetXSpinner, lastOffsetX);
			writeSpinner(offsetYSpinner, lastOffsetY);
			writeSpinner(scaleXSpinner, lastScaleX);
			writeSpinner(scaleYSpinner, lastScaleY);
			tileTypeCombobox.setSelectedIndex(lastTileTypeIndex);
			tileDirCombobox.setSelectedIndex(lastTileDirIndex);
		}
	}

	public void setStretchParams(float[] p, int[] pf) {
		if (p == null)
			return;
		// Stretch counterpart of setTileParams: four values and four pf flags, and the panel is
		// attached only when the tile checkbox is unchecked.
		lastOffset2 = p[0];
		lastOffset3 = p[1];
		lastScale2 = p[2];
		lastScale3 = p[3];

		if (pf != null && (pf[0] == 2 || pf[1] == 2 || pf[2] == 2 || pf[3] == 2))
			rotateWithShapeCheck.setLocation(tileModeCheckBox.getX(), tileModeCheckBox.getY() + LayoutMetrics.checkBoxHeight);
		else if (tileModeCheckBox.getState() == 0) {
			if (stretchPanel == null) {
				stretchPanel = new OffsetPanel(this);
				stretchPanel.added(contentPanel, 0, 0);
				stretchPanel.updateUI();
			} else if (stretchPanel.getParent() == null) {
				stretchPanel.added(contentPanel, 0, 0);
				stretchPanel.updateUI();
			}
			lastMode = 0;
			writeSpinner(offsetXSpinner2, lastOffset2);
			writeSpinner(offsetYSpinner2, lastOffset3);
			writeSpinner(scaleXSpinner2, lastScale2);
			writeSpinner(scaleYSpinner2, lastScale3);
		}
	}

	public void updateRotatePosition() {
		// With neither sub-panel attached, contentPanel is empty, so the rotate checkbox is moved
		// up beneath the tile checkbox.
		if (rotateWithShapeCheck != null && tileModeCheckBox != null) {
			if (tilePanel == null || tilePanel.getParent() == null) {
				if (stretchPanel == null || stretchPanel.getParent() == null)
					rotateWithShapeCheck.setLocation(tileModeCheckBox.getX(), tileModeCheckBox.getY() + LayoutMetrics.checkBoxHeight);
			}
		}
	}

	public void disableControls() {
		// The flag stays set, so sub-panels rebuilt later by the show methods are disabled as
		// well.
		disabled = true;
		if (tileModeCheckBox != null)
			tileModeCheckBox.setEnabled(false);
		if (rotateWithShapeCheck != null)
			rotateWithShapeCheck.setEnabled(false);
		if (tilePanel != null)
			tilePanel.disableControls();
		if (stretchPanel != null)
			stretchPanel.disableControls();
	}

	public float[] getTileParams() {
		// Each value comes from its spinner when that spinner is shown, else from the last loaded
		// value. The combo indices fall back to the last values only when the combo boxes do not
		// exist.
		float offsetX = readSpinner(offsetXSpinner, lastOffsetX);
		float offsetY = readSpinner(offsetYSpinner, lastOffsetY);
		float scaleX = readSpinner(scaleXSpinner, lastScaleX);
		float scaleY = readSpinner(scaleYSpinner, lastScaleY);

		int tileType = lastTileTypeIndex;
		if (tileTypeCombobox != null)
			tileType = tileTypeCombobox.getSelectedIndex();
		int tileDir = lastTileDirIndex;
		if (tileDirCombobox != null)
			tileDir = tileDirCombobox.getSelectedIndex();

		// Returned in the order setTileParams reads, with both indices stored as floats.
		return new float[] { offsetX, offsetY, scaleX, scaleY, tileType, tileDir };
	}

	public float[] getStretchParams() {

		float offsetX = readSpinner(offsetXSpinner2, lastOffset2);
		float offsetY = readSpinner(offsetYSpinner2, lastOffset3);
		float scaleX = readSpinner(scaleXSpinner2, lastScale2);
		float scaleY = readSpinner(scaleYSpinner2, lastScale3);

		return new float[] { offsetX, offsetY, scaleX, scaleY };
	}

	// Reads a shown spinner (blank gives NaN), else returns the last value.
	private float readSpinner(ESpinner t, float lastValue) {
		// A spinner counts as shown only when it has both a parent and a grandparent; otherwise
		// lastValue is returned.
		boolean tactive = t != null && t.getParent() != null && t.getParent().getParent() != null;
		return tactive ? (t.getEditorValue().trim().length() == 0 ? Float.NaN : (float) t.getValue()) : lastValue;
	}

	private void writeSpinner(ESpinner t, float value) {
		// NaN becomes an empty editor, the inverse of readSpinner's blank rule.
		if (Float.isNaN(value))
			t.getEditor().setText("");
		else
			t.setValue(value);
	}

	public int getTileState() {
		// Same mapping as getRotateState: unchecked 0, checked 1, mixed -1.
		int state = tileModeCheckBox.getState();
		if (state == 0)
			return 0;
		else if (state == 2)
			return 1;
		return -1;
	}

	protected void setTransparency(int value) {
		// A negative value blanks the spinner and leaves the scroll bar where it is; otherwise
		// both are set.
		if (value < 0)
			transparencySpinner.getEditor().setText("");
		else {
			transparencySpinner.setValue(value);
			scrollBar.setValue(value);
		}
	}

	protected int getTransparency() {
		float v = readSpinner(transparencySpinner, lastTransparency);
		// A blank spinner reports -1, the value setTransparency takes for blank.
		return Float.isNaN(v) ? -1 : (int) v;
	}

	protected boolean isTransparencyEmpty() {
		return transparencySpinner.getEditor().getText().trim().equals("");
	}

	protected void setSelectedMenuIndex(int index) {
		// Sets both, so getPresetIndex returns index whether or not the menu accepts it as a
		// selection.
		textureIndex = index;
		menuAction.setSelectedIndex(index);
	}

	/**
	 * Mode 0 is handled as tile mode 1, mode 3 as stretch, and any other mode changes only the
	 * preset, transparency and path. A rotation from 0 to 23 selects one of the 24 presets, and
	 * thickness carries the transparency.
	 */
	protected void applyState(StyleAttributes sa) {

		// set the fill type as texture or stretch.
		if (sa.getMode() == 0)
			sa.setMode((byte) 1);

		// The attribute fields are reused: opacity and blur carry offset x and y, tint and shade
		// the alignment and direction indices. Negative offsets and scales are skipped, and each
		// applied value also becomes the baseline.
		if (sa.getMode() == 1) {
			tileModeCheckBox.setSelected(true);

			contentPanel.removeAll();
			if (tileModeCheckBox.isSelected()) {
				if (tilePanel != null)
					tilePanel.added(contentPanel, 0, 0);
			}

			if (sa.getOpacity() >= 0) {
				offsetXSpinner.setValue(sa.getOpacity());// offset x
				lastOffsetX = sa.getOpacity();
			}

			if (sa.getBlur() >= 0) {
				offsetYSpinner.setValue(sa.getBlur());// offset y
				lastOffsetY = sa.getBlur();
			}

			if (sa.getScaleX() >= 0) {
				scaleXSpinner.setValue(sa.getScaleX());// scale x
				lastScaleX = sa.getScaleX();
			}
			if (sa.getScaleY() >= 0) {
				scaleYSpinner.setValue(sa.getScaleY());// scale y
				lastScaleY = sa.getScaleY();
			}
			// alignmenttype
			tileTypeCombobox.setSelectedIndex(sa.getTint());
			lastTileTypeIndex = sa.getTint();
			// alignmentdir
			tileDirCombobox.setSelectedIndex(sa.getShade());
			lastTileDirIndex = sa.getShade();
		} else if (sa.getMode() == 3) {
			tileModeCheckBox.setSelected(false);
			if (stretchPanel != null)
				stretchPanel.added(contentPanel, 0, 0);
		}

		// texture menu
		if (sa.getRotation() >= 0 && sa.getRotation() <= 23)
			menuAction.setSelectedIndex(sa.getRotation());

		// transparency
		if (sa.getThickness() >= 0)
			transparencySpinner.setValue(sa.getThickness());// transparency

		// bmpName
		String name = sa.getLabel();
		// A null label keeps the current picture path.
		if (name != null)
			setImagePath(name);

		// Brings the scroll bar to the spinner value set above.
		syncScrollBar();
	}

	protected void saveState(StyleAttributes sa) {
		// Reverse of applyState with the same field reuse; in stretch mode only the mode is
		// written, not the stretch offsets or scales.
		sa.setRotation(getPresetIndex());// texture menu
		if (tileModeCheckBox.isSelected()) { // tile
			sa.setMode((byte) 1);
			sa.setOpacity((float) offsetXSpinner.getValue());
			sa.setBlur((float) offsetYSpinner.getValue());
			sa.setScaleX((float) scaleXSpinner.getValue());
			sa.setScaleY((float) scaleYSpinner.getValue());
			sa.setTint(tileTypeCombobox.getSelectedIndex());
			sa.setShade(tileDirCombobox.getSelectedIndex());
		} else { // stretch
			sa.setMode((byte) 3);
		}

		sa.setLabel(bmpName);
		sa.setThickness((int) transparencySpinner.getValue()); // transparency

	}

	protected void setImagePath(String path) {
		bmpName = path;
	}

	protected void setPresetName(String name) {
		presetName = name;
	}

	protected void setUseTexture(boolean use) {
		useTexture = use;
	}

	public EAction getMenuAction() {
		return menuAction;
	}

	/**
	 * Stretch layout sub-panel; may be null after releasePanels and is rebuilt by showOffsetPanel
	 * or setStretchParams.
	 */
	private OffsetPanel stretchPanel;

	/**
	 * Sits under contentPanel; moved by the show methods, setTileParams, setStretchParams and
	 * updateRotatePosition.
	 */
	private ECheckBox rotateWithShapeCheck;

	/**
	 * Tile layout sub-panel, rebuilt on demand like stretchPanel.
	 */
	private LayoutPanel tilePanel;

	public void releasePanels() {
		// Returns early once release has nulled contentPanel; otherwise both sub-panels are
		// detached and dropped, and the show methods rebuild them on demand.
		if( contentPanel == null )
			return;
		contentPanel.removeAll();
		
		if (tilePanel != null) {
			tilePanel.clearReference();
			tilePanel = null;
		}

		if (stretchPanel != null) {
			stretchPanel.clearReference();
			stretchPanel = null;
		}
	}

}
