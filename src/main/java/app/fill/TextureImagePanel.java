package app.fill;

import app.align.StyleAttributes;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.drawing.reader.PictureWriter;
import app.format2.BackgroundSpec;
import app.slide.view.SlideEditorPanel;
import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;

import game.commonkit.CellAttributes3;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;
import emo.dialog.texture.MnemonicLabel;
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
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel of the fill dialog that picks a picture or built-in texture and sets its tiling or offset options.
 */
public class TextureImagePanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener, MouseListener{
	private ObjectTaskPane sheetSettings;
    private ActionTarget fillStore;
    private BackgroundSpec fillAttributes;
    private int mode;
    private ISolidObject[] selectedObjects;
    private AttrTable cellSheet;
    EPanel parentPanel;
    private FillOptionPanel host;
    private AppContext2 document;
    private boolean shapeRotateEnabled;
    private TaskPaneMenu textureList;
    private MnemonicLabel textureLabel;
    private ECheckBox flattenCheck;
    private EPanel settingsPanel;
    private EButton fileButton;
    EButton pasteButton;
    private EButton pasteImageButton;
    ESpinner hSpinner;
    ESpinner vSpinner;
    ESpinner hSpacingSpinner;
    ESpinner vSpacingSpinner;
    EComboBox tileModeCombo;
    EComboBox alignCombo;
    ESpinner shadowXSpinner;
    ESpinner shadowYSpinner;
    ESpinner shadowScaleSpinner;
    ESpinner shadowAngleSpinner;
    private ECheckBox shapeRotateCheck;
    private int panelHeight;
    private ImageLayoutPanel tileOptionsPanel;
    private CachedLayoutEngine offsetOptionsPanel;
    private boolean imageSourceValid = true;
    private boolean sourceChanged = false;
    private EAction menuAction;
    private String imagePath = "";
    private String imageName = "";
    private ETitle titleBar;
    String[] alignLabels = new String[] { "左上对齐", "靠上", "右上对齐", "靠左", "居中", "靠右", "左下对齐", "靠下", "右下对齐" };
    String[] modeLabels = new String[] { "无", "水平", "垂直", "两者" };
    private ImageIcon[] iconImages = new ImageIcon[] {
        ImageLoader.getIcon(1170), ImageLoader.getIcon(1171), ImageLoader.getIcon(1172), ImageLoader.getIcon(1173), ImageLoader.getIcon(1174), ImageLoader.getIcon(1175),
        ImageLoader.getIcon(1176), ImageLoader.getIcon(1177), ImageLoader.getIcon(1178), ImageLoader.getIcon(1179), ImageLoader.getIcon(1180), ImageLoader.getIcon(1181),
        ImageLoader.getIcon(1182), ImageLoader.getIcon(1183), ImageLoader.getIcon(1184), ImageLoader.getIcon(1185), ImageLoader.getIcon(1186), ImageLoader.getIcon(1187),
        ImageLoader.getIcon(1188), ImageLoader.getIcon(1189), ImageLoader.getIcon(1190), ImageLoader.getIcon(1191), ImageLoader.getIcon(1192), ImageLoader.getIcon(1193)
    };
    private String[] textureNames = new String[] {
        "皮革", "标本", "水粉画", "荡漾", "月影", "大理石", "浮雕", "织物", "闪烁", "弹簧",
        "动感", "蓝色水纹", "波浪", "微风", "天然石纹", "方格", "花格", "印花布", "花布", "地毯", "古钱币",
        "壁纸 I", "壁纸 II", "壁纸 III"
    };
    public Timer refreshTimer;
    float tileOffsetX;
    float tileOffsetY;
    float tileScaleX = 100.0f;
    float tileScaleY = 100.0f;
    int cachedTileMode;
    int cachedAlign;
    float shadowOffsetX;
    float shadowOffsetY;
    float shadowScaleX;
    float shadowAngle;
    private boolean shapeRotateState;
    int flattenState;
    public boolean ready;
    private int pendingMenuIndex = -1;
    private int lastPanelKind = -1;
    private int spareIndex;
    private int lastSheetIndex;
    boolean updating = false;
    private boolean syncSpinners = true;
    private boolean sheetReadonly;
    
    public TextureImagePanel(FillOptionPanel host, AppContext2 document, EPanel parentPanel, ObjectTaskPane sheetSettings, ActionTarget fillStore) {
        this.host = host;
        this.parentPanel = parentPanel;
        this.sheetSettings = sheetSettings;
        this.fillStore = fillStore;
        this.initialize(document);
    }
    
    private void initialize(AppContext2 document) {
        this.document = document;
        this.buildComponents();
        this.registerListeners();
        this.refreshTimer = new Timer(10, new ClipboardStateListener(this, document));
    }
    
    /**
	 * Creates the image source buttons, the texture menu and the option checkboxes.
	 */
    private void buildComponents() {
        this.setLayout(null);
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        int leftMargin = LayoutMetrics.margin;
        int contentWidth = ComboSizes.comboTextWidth;
        int topMargin = LayoutMetrics.margin;
        int labelWidth = fontMetrics.stringWidth("纹理(U)") + LayoutMetrics.horizontalInset * 2;
        int rowHeight = LayoutMetrics.labelHeight;
        this.titleBar = new ETitle("", contentWidth);
        this.titleBar.added(this, 0, 0);
        int y = topMargin + LayoutMetrics.titleGap;
        new ELabel("插入图片来自").added(this, leftMargin, y);
        String[] sourceLabels = new String[] { "文件(F)...", "剪贴板(C)", "剪贴画(R)..." };
        int sourceButtonWidth = SwingUtils.maxStringWidth(sourceLabels, fontMetrics, 0) + LayoutMetrics.buttonPadding;
        y += rowHeight + LayoutMetrics.labelGap / 2;
        this.fileButton = new EButton("文件(F)...", 'F');
        this.fileButton.added(this, leftMargin, y);
        this.fileButton.setSize(sourceButtonWidth, SizeConstants.buttonHeight);
        this.pasteButton = new EButton("剪贴板(C)", 'C');
        this.pasteButton.added(this, leftMargin + sourceButtonWidth + LayoutMetrics.buttonGap, y);
        this.pasteButton.setSize(sourceButtonWidth, SizeConstants.buttonHeight);
        this.pasteImageButton = new EButton("剪贴画(R)...", 'R');
        this.pasteImageButton.setSize(sourceButtonWidth, LayoutMetrics.buttonRowHeight - LayoutMetrics.tightGap);
        y += LayoutMetrics.buttonRowHeight + LayoutMetrics.rowGap;
        this.textureLabel = new MnemonicLabel("纹理(U)");
        this.textureLabel.setDisplayedMnemonic('U');
        this.textureLabel.added(this, leftMargin, y);
        this.textureList = new TaskPaneMenu(ImageLoader.getIcon(5895), 0, 0, 1073741824);
        this.textureList.setToolTipText("纹理");
        EBeanUtilities.added(this.textureList, this, contentWidth - LayoutMetrics.menuButtonWidth, y - LayoutMetrics.tightGap, LayoutMetrics.menuButtonWidth, LayoutMetrics.menuButtonHeight);
        this.textureLabel.setLabelFor(this.textureList);
        ImageIcon[] smallIcons = new ImageIcon[this.iconImages.length];
        int iconSize = this.iconImages.length;
        for (int i = 0; i < iconSize; ++i) {
            smallIcons[i] = SwingUtils.scaleIcon(this.iconImages[i], 80, 80);
        }
        Object[] itemDefs = new Object[this.textureNames.length + 2];
        itemDefs[1] = 5;
        int nameCount = itemDefs.length;
        for (int j = 2; j < nameCount; ++j) {
            itemDefs[j] = new Object[] { smallIcons[j - 2], this.textureNames[j - 2] };
        }
        MenuData menuData = MenuData.create(-1, -1, 32768, null, 0, 0, itemDefs);
        menuData.modify(0, 30, '\u0001');
        this.menuAction = new EAction();
        menuData.modify(1, this.menuAction, '\0');
        MenuGroup menuGroup = new MenuGroup(null, menuData, this);
        this.textureList.add(menuGroup);
        y += LayoutMetrics.textureRowHeight + LayoutMetrics.margin;
        this.flattenCheck = new ECheckBox("将图片平铺为纹理(I)", true, 'I');
        this.flattenCheck.added(this, leftMargin, y);
        this.flattenCheck.setState(this.flattenState);
        y += LayoutMetrics.checkBoxHeight - LayoutMetrics.tightGap;
        this.settingsPanel = new EPanel();
        this.settingsPanel.added(this, leftMargin, y);
        this.settingsPanel.setSize(ComboSizes.comboDropWidth - LayoutMetrics.horizontalInset - LayoutMetrics.rightInset, ComboSizes.comboMaxHeight * 2);
        this.tileOptionsPanel = new ImageLayoutPanel(this);
        this.offsetOptionsPanel = new CachedLayoutEngine(this);
        y += ComboSizes.comboMaxHeight + LayoutMetrics.panelGap + LayoutMetrics.sectionGap * 2;
        this.shapeRotateCheck = new ECheckBox("与形状一起旋转(W)", false, 'W');
        this.shapeRotateCheck.added(this, leftMargin, y);
        this.shapeRotateCheck.setEnabled(this.shapeRotateEnabled);
        this.panelHeight = this.shapeRotateCheck.getY() + this.shapeRotateCheck.getHeight();
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.horizontalInset - LayoutMetrics.rightInset, ComboSizes.comboPopupWidth + ComboSizes.comboIconGap);
    }
    
    public int getPanelHeight() {
        return this.panelHeight;
    }
    
    /**
	 * Resizes the panel (at least 285 DPI-adjusted pixels wide) and enables the paste button only when the clipboard holds an image.
	 */
    public void resizeTo(int width, int height) {
        int panelWidth = (width > UIConstants.DPIAdjust(285)) ? width : UIConstants.DPIAdjust(285);
        this.setSize(panelWidth, height);
        this.settingsPanel.setSize(panelWidth, height);
        this.offsetOptionsPanel.setWidth(panelWidth);
        this.tileOptionsPanel.layoutForWidth(panelWidth);
        int rightOffset = UIConstants.DPIAdjust(112);
        int topMargin = LayoutMetrics.topInset;
        EBeanUtilities.setBounds(this.titleBar, this, 0, 0, panelWidth - UIConstants.DPIAdjust(65), LayoutMetrics.labelHeight);
        EBeanUtilities.setBounds(this.textureList, this, panelWidth - rightOffset, topMargin, SizeConstants.textureButtonWidth, SizeConstants.textureButtonHeight);
        if (this.sheetSettings != null && this.shapeRotateCheck != null) {
            boolean currentSheet = this.sheetSettings.pendingRefresh;
            this.shapeRotateCheck.setSelected(currentSheet);
            this.shapeRotateCheck.setEnabled(false);
        }
        boolean hasClipData = false;
        if (this.document.getClipBoard() != null) {
            hasClipData = (this.document.getClipBoard().getClip(this.document, 0) != null);
        }
        if (hasClipData) {
            if (this.document.getClipBoard().getClip(this.document, 0).getData(ClipItem.IMAGE_DATAFLAVOR) != null) {
                this.pasteButton.setEnabled(hasClipData);
            }
            else {
                this.pasteButton.setEnabled(false);
            }
        }
        else {
            this.pasteButton.setEnabled(false);
        }
    }
    
    /**
	 * Updates the rotate checkbox and the paste button for the current selection and clipboard.
	 */
    public void updateEnabledState(boolean enableRotate, boolean bNeedJudgeLocation) {
        this.shapeRotateEnabled = enableRotate;
        this.shapeRotateCheck.setEnabled(enableRotate);
        boolean hasClipData = false;
        if (this.document.getClipBoard() != null) {
            hasClipData = (this.document.getClipBoard().getClip(this.document, 0) != null);
        }
        if (hasClipData) {
            if (this.document.getClipBoard().getClip(this.document, 0).getData(ClipItem.IMAGE_DATAFLAVOR) != null) {
                this.pasteButton.setEnabled(hasClipData);
            }
            else {
                this.pasteButton.setEnabled(false);
            }
        }
        else {
            this.pasteButton.setEnabled(false);
        }
        this.sheetReadonly = bNeedJudgeLocation;
    }
    
    private void registerListeners() {
        this.fileButton.addActionListener(this);
        this.pasteButton.addActionListener(this);
        this.pasteImageButton.addActionListener(this);
        this.flattenCheck.addActionListener(this);
        this.tileModeCombo.addActionListener(this);
        this.alignCombo.addActionListener(this);
    }
    
    /**
	 * Handles the image source buttons, the tile checkbox, the texture menu and the combos, then applies the result and restores focus.
	 */
    @Override
    public void actionPerformed(ActionEvent ev) {
        this.updating = false;
        Object source = ev.getSource();
        if (source == this.fileButton) {
            this.updating = true;
            String[] chosenFiles = ImageUtils.chooseFilesInFrame(this.document, this.document.getFrame(), "插入图片", false);
            if (chosenFiles == null) {
                return;
            }
            if (chosenFiles[0] != null) {
                this.sourceChanged = !chosenFiles[0].equals(this.imagePath);
                if (this.sourceChanged) {
                    this.imageName = null;
                }
                this.imagePath = chosenFiles[0];
                this.flattenCheck.setSelected(false);
                this.flattenCheck.setThreeState(false);
                this.showOffsetPanel();
                this.imageSourceValid = false;
                this.menuAction.setSelectedIndex(-1);
                this.pendingMenuIndex = 800;
                this.setFlattenCheck(this.flattenCheck);
                this.host.getEffectPanel().showContent(3);
            }
        }
        else if (source == this.pasteButton) {
            this.updating = true;
            this.imageSourceValid = false;
            if (this.flattenCheck.isSelected()) {
                this.flattenCheck.setSelected(false);
                this.showOffsetPanel();
                this.setFlattenCheck(this.flattenCheck);
                this.host.getEffectPanel().showContent(3);
                this.sourceChanged = true;
            }
            this.flattenCheck.setThreeState(false);
            try {
                Object clipData = this.document.getClipBoard().getClip(this.document, 0).getData(ClipItem.IMAGE_DATAFLAVOR);
                String pathStr = "";
                if (clipData instanceof Image) {
                    pathStr = ImageSaver.saveAsPng((Image)clipData);
                }
                else if (clipData instanceof File) {
                    pathStr = ((File)clipData).getPath();
                }
                else if (clipData instanceof String) {
                    pathStr = (String)clipData;
                }
                this.sourceChanged = !pathStr.equals(this.imagePath);
                this.imagePath = pathStr;
                this.imageSourceValid = false;
                this.menuAction.setSelectedIndex(-1);
                this.pendingMenuIndex = 800;
            }
            catch (Exception ex) {
                this.imagePath = "";
                ex.printStackTrace();
            }
        }
        else if (source == this.flattenCheck) {
            this.updating = true;
            if (this.flattenCheck.isSelected()) {
                this.showTilePanel();
                if (this.menuAction.getSelectedIndex() >= 0 || (this.imageName != null && !this.imageName.equals(""))) {
                    this.imageSourceValid = true;
                }
            }
            else {
                this.showOffsetPanel();
                if (this.imagePath != null && !this.imagePath.equals("") && this.menuAction.getSelectedIndex() < 0) {
                    this.imageSourceValid = false;
                }
            }
            this.flattenCheck.setThreeState(false);
            this.setFlattenCheck(this.flattenCheck);
            this.host.getEffectPanel().showContent(3);
        }
        else if (source instanceof EMenuItem) {
            this.updating = true;
            int nIndex = ((EMenuItem)source).order;
            this.sourceChanged = (nIndex != this.menuAction.getSelectedIndex());
            this.menuAction.setSelectedIndex(nIndex);
            this.setMenuIndex((nIndex == 800) ? -1 : nIndex);
            this.menuAction.setProperty(2, nIndex, true);
            this.imageSourceValid = true;
            if (this.sourceChanged) {
                this.imagePath = null;
                this.imageName = null;
            }
            if (!this.flattenCheck.isSelected()) {
                this.showTilePanel();
                this.flattenCheck.setSelected(true);
                this.setFlattenCheck(this.flattenCheck);
                this.host.getEffectPanel().showContent(3);
            }
            this.flattenCheck.setThreeState(false);
        }
        if (source == this.tileModeCombo && this.syncSpinners) {
            this.updating = true;
            this.tileModeCombo.setSelectedIndex(this.tileModeCombo.getSelectedIndex());
        }
        if (source == this.alignCombo && this.syncSpinners) {
            this.updating = true;
            this.alignCombo.setSelectedIndex(this.alignCombo.getSelectedIndex());
        }
        this.applyToSelection();
        this.cachedTileMode = this.tileModeCombo.getSelectedIndex();
        this.cachedAlign = this.alignCombo.getSelectedIndex();
        this.flattenState = this.flattenCheck.getState();
        this.updating = false;
        TextEditor activeEditor = EditorHelper.getActiveEditor(this.document);
        if (activeEditor != null) {
            activeEditor.requestFocusInWindow();
        }
        else {
            this.document.getEditState().restoreFocus();
            if (this.document.viewMode == 2) {
                SlideEditorPanel activePanel = (SlideEditorPanel)this.document.getActivePanel();
                if (activePanel != null && activePanel.getCurrentMode() == 4 && activePanel.getTextPanel() != null) {
                    activePanel.getTextPanel().requestFocusInWindow();
                }
            }
        }
    }
    
    /**
	 * Writes the current settings to the active sheet's fill when no object is selected and something changed.
	 */
    final void applyToSelection() {
        this.selectedObjects = this.document.getEditState().getSelectedObjects();
        if (this.selectedObjects != null && this.selectedObjects[0] != null) {
            this.selectedObjects = ((this.selectedObjects[0].getObjectType() == 20) ? null : this.selectedObjects);
        }
        this.cellSheet = this.document.getEditState().getActiveCellSheet().getModel().getAttributes();
        if (this.selectedObjects == null && this.hasChanged() && this.updating) {
            this.fillAttributes = this.fillStore.getFillAttributes();
            if (this.fillAttributes == null) {
                this.fillAttributes = new BackgroundSpec();
            }
            int fillCodeToApply = this.buildFillCode();
            this.cellSheet.setCellCode(268435479, fillCodeToApply, true);
            this.fillAttributes.setFillCode(fillCodeToApply);
            this.fillAttributes.setTileFlag(this.sheetSettings.getChartPanel().getColorPanel().effectPanel.shadowXSpinner.isSelected());
            this.fillAttributes.setChangedFlag(this.hasChanged());
            this.fillAttributes.setRotateMode(this.sheetSettings.getChartPanel().getColorPanel().effectPanel.fileButton.isSelected() ? 1 : 0);
            this.fillAttributes.setEnabledFlag(false);
            this.fillStore.setFillAttributes(this.fillAttributes);
            this.sheetSettings.getChartPanel().getColorPanel().effectPanel.shadowAngleSpinner.setEnabled(!this.sheetReadonly);
        }
    }
    
    /**
	 * Encodes the current image source and tiling or offset settings as a fill attribute code.
	 */
    public int buildFillCode() {
        this.cellSheet = this.document.getEditState().getActiveCellSheet().getModel().getAttributes();
        int attrKey = 268435479;
        int fillCode = -1;
        boolean resolveMixed = true;
        boolean useImageSource = this.isUseImageSource();
        final String sourcePath = useImageSource ? this.getImageName() : this.getImagePath();
        int fillKind = this.getFlattenState();
        if (resolveMixed && fillKind == -1) {
            fillKind = (useImageSource ? 1 : 0);
        }
        if (fillKind == 0) {
            String picturePath = null;
            if (useImageSource) {
                final int iconIndex = this.getSelectedIconIndex();
                if (iconIndex >= 0 && iconIndex <= 23) {
                    // built-in textures are exported to a temporary png first
                    picturePath = String.valueOf(AppPaths.getPath(6)) + File.separator + System.currentTimeMillis() + ".png";
                    if (!PictureWriter.exportResource(1170 + iconIndex, picturePath)) {
                        picturePath = null;
                    }
                }
                else if (iconIndex == 800) {
                    picturePath = sourcePath;
                }
                else {
                    picturePath = sourcePath;
                }
            }
            else {
                picturePath = this.getImagePath();
            }
            if (picturePath != null && !picturePath.equals("")) {
                fillCode = CellAttributes3.encodeLabel(this.cellSheet, attrKey, -1, picturePath, -1, 0);
            }
            else {
                fillCode = CellAttributes3.encodeLabelSimple(this.cellSheet, attrKey, -1, -1, 0);
            }
        }
        else if (fillKind == 1 || useImageSource) {
            int iconIndex = this.getSelectedIconIndex();
            if (iconIndex < 0) {
                iconIndex = 800;
            }
            String picturePath = null;
            if ((iconIndex < 0 || iconIndex > 23) && (picturePath = (useImageSource ? this.getImageName() : this.getImagePath())) != null && !picturePath.equals("")) {
                fillCode = CellAttributes3.encodeText(this.cellSheet, attrKey, -1, iconIndex, "", picturePath, 0);
            }
            else {
                fillCode = CellAttributes3.encodeTextSimple(this.cellSheet, attrKey, -1, iconIndex, "", 0);
            }
        }
        final ShortPairBuffer openBuffer = this.cellSheet.getPairBuffer();
        openBuffer.putPair(-104, 0);
        int state = this.getRotateState();
        if (state == 0 || state == 1) {
            openBuffer.putPair(-213, state);
        }
        openBuffer.putPair(-213, this.getRotateState());
        fillCode = openBuffer.flushTo(attrKey, fillCode);
        state = this.getFlattenState();
        if (state == 0 || state == 1) {
            fillCode = CellAttributes3.setTileMode(this.cellSheet, attrKey, fillCode, (state == 1) ? 1 : 3);
        }
        // NaN values (empty spinners) are left unset
        if (fillKind == 1) {
            final float[] tileValues = new float[6];
            tileValues[0] = this.getTileValues()[0];
            tileValues[1] = this.getTileValues()[1];
            tileValues[2] = this.getTileValues()[2];
            tileValues[3] = this.getTileValues()[3];
            tileValues[4] = this.getTileValues()[4];
            tileValues[5] = this.getTileValues()[5];
            if (tileValues[0] == tileValues[0]) {
                fillCode = CellAttributes3.setOffsetY(this.cellSheet, attrKey, fillCode, tileValues[0]);
            }
            if (tileValues[1] == tileValues[1]) {
                fillCode = CellAttributes3.setSkew(this.cellSheet, attrKey, fillCode, tileValues[1]);
            }
            if (tileValues[2] == tileValues[2]) {
                fillCode = CellAttributes3.setTileWidth(this.cellSheet, attrKey, fillCode, tileValues[2]);
            }
            if (tileValues[3] == tileValues[3]) {
                fillCode = CellAttributes3.setTileHeight(this.cellSheet, attrKey, fillCode, tileValues[3]);
            }
            if (tileValues[4] == tileValues[4]) {
                fillCode = CellAttributes3.setLeftInset(this.cellSheet, attrKey, fillCode, (int)tileValues[4]);
            }
            if (tileValues[5] == tileValues[5]) {
                fillCode = CellAttributes3.setRightInset(this.cellSheet, attrKey, fillCode, (int)tileValues[5]);
            }
        }
        else if (fillKind == 0) {
            final float[] offsetValues = new float[4];
            offsetValues[0] = this.getShadowValues()[0];
            offsetValues[1] = this.getShadowValues()[1];
            offsetValues[2] = this.getShadowValues()[2];
            offsetValues[3] = this.getShadowValues()[3];
            if (offsetValues[0] == offsetValues[0]) {
                fillCode = CellAttributes3.setOpacity(this.cellSheet, attrKey, fillCode, offsetValues[0]);
            }
            if (offsetValues[1] == offsetValues[1]) {
                fillCode = CellAttributes3.setScaleX(this.cellSheet, attrKey, fillCode, offsetValues[1]);
            }
            if (offsetValues[2] == offsetValues[2]) {
                fillCode = CellAttributes3.setScaleY(this.cellSheet, attrKey, fillCode, offsetValues[2]);
            }
            if (offsetValues[3] == offsetValues[3]) {
                fillCode = CellAttributes3.setOffsetX(this.cellSheet, attrKey, fillCode, offsetValues[3]);
            }
        }
        if (sourcePath != null) {
            fillCode = CellAttributes3.setTextFlag(this.cellSheet, attrKey, fillCode, 1);
        }
        return fillCode;
    }
    
    /**
	 * Loads the controls from an existing fill attribute code.
	 */
    void loadFromFill(int fillStyle) {
        this.cellSheet = this.document.getEditState().getActiveCellSheet().getModel().getAttributes();
        int attrKey = 268435479;
        final int hangingIndent = CellAttributes3.getGradientVariant(this.cellSheet, attrKey, fillStyle);
        this.menuAction.setSelectedIndex(hangingIndent);
        this.setMenuIndex((hangingIndent == 800) ? -1 : hangingIndent);
        final ImageObject2 richTextValue = CellAttributes3.getTextureObject(this.cellSheet, attrKey, fillStyle);
        if (richTextValue != null) {
            this.setImageName(richTextValue.resolvePicturePath());
        }
        else {
            this.setImageName(null);
        }
        final ImageObject2 richTextFallback = CellAttributes3.getPictureObject(this.cellSheet, attrKey, fillStyle);
        if (richTextFallback != null) {
            this.setImagePath(richTextFallback.resolvePicturePath());
        }
        else {
            this.setImagePath(null);
        }
        int fillKind;
        if (CellAttributes3.getTileMode(this.cellSheet, attrKey, fillStyle) == 3 && richTextFallback != null) {
            fillKind = 0;
        }
        else {
            fillKind = 1;
        }
        if (fillKind == -1) {
            fillKind = (this.imageSourceValid ? 1 : 0);
        }
        this.setFlattenState(fillKind);
        this.setImageSourceValid(fillKind == 1);
        if (fillKind == 1) {
            final float[] tileValues = new float[6];
            tileValues[0] = CellAttributes3.getOffsetY(this.cellSheet, attrKey, fillStyle);
            tileValues[1] = CellAttributes3.getSkew(this.cellSheet, attrKey, fillStyle);
            tileValues[2] = CellAttributes3.getTileWidth(this.cellSheet, attrKey, fillStyle);
            tileValues[3] = CellAttributes3.getTileHeight(this.cellSheet, attrKey, fillStyle);
            tileValues[4] = CellAttributes3.getLeftInset(this.cellSheet, attrKey, fillStyle);
            tileValues[5] = CellAttributes3.getRightInset(this.cellSheet, attrKey, fillStyle);
            this.setTileValues(tileValues, null);
        }
        else if (fillKind == 0 || fillKind == 3) {
            final float[] offsetValues = new float[4];
            offsetValues[0] = CellAttributes3.getOpacity(this.cellSheet, attrKey, fillStyle);
            offsetValues[1] = CellAttributes3.getScaleX(this.cellSheet, attrKey, fillStyle);
            offsetValues[2] = CellAttributes3.getScaleY(this.cellSheet, attrKey, fillStyle);
            offsetValues[3] = CellAttributes3.getOffsetX(this.cellSheet, attrKey, fillStyle);
            this.setShadowValues(offsetValues, null);
        }
    }
    
    /**
	 * Shows the offset options (used when the picture is not tiled) in the settings panel.
	 */
    private void showOffsetPanel() {
        this.settingsPanel.removeAll();
        if (this.offsetOptionsPanel == null) {
            this.offsetOptionsPanel = new CachedLayoutEngine(this);
        }
        this.offsetOptionsPanel.added(this.settingsPanel, 0, 0);
        this.setSpinnerValue(this.shadowXSpinner, this.shadowOffsetX);
        this.setSpinnerValue(this.shadowYSpinner, this.shadowOffsetY);
        this.setSpinnerValue(this.shadowScaleSpinner, this.shadowScaleX);
        this.setSpinnerValue(this.shadowAngleSpinner, this.shadowAngle);
        this.settingsPanel.updateUI();
        if (this.shapeRotateCheck != null) {
            this.shapeRotateCheck.added(this, LayoutMetrics.margin, this.shadowAngleSpinner.getY() + this.shadowAngleSpinner.getHeight() + this.flattenCheck.getY() + this.flattenCheck.getHeight() + LayoutMetrics.tightGap);
        }
        this.panelHeight = this.shapeRotateCheck.getY() + this.shapeRotateCheck.getHeight();
    }
    
    /**
	 * Shows the tiling options in the settings panel.
	 */
    private void showTilePanel() {
        this.syncSpinners = false;
        this.settingsPanel.removeAll();
        if (this.tileOptionsPanel == null) {
            this.tileOptionsPanel = new ImageLayoutPanel(this);
        }
        this.setSpinnerValue(this.hSpinner, this.tileOffsetX);
        this.setSpinnerValue(this.vSpinner, this.tileOffsetY);
        this.setSpinnerValue(this.hSpacingSpinner, this.tileScaleX);
        this.setSpinnerValue(this.vSpacingSpinner, this.tileScaleY);
        this.tileModeCombo.removeActionListener(this);
        this.tileModeCombo.setSelectedIndex(this.cachedTileMode);
        this.tileModeCombo.addActionListener(this);
        this.alignCombo.removeActionListener(this);
        this.alignCombo.setSelectedIndex(this.cachedAlign);
        this.alignCombo.addActionListener(this);
        this.tileOptionsPanel.added(this.settingsPanel, 0, 0);
        this.settingsPanel.updateUI();
        if (this.shapeRotateCheck != null) {
            this.shapeRotateCheck.added(this, LayoutMetrics.margin, this.alignCombo.getY() + this.alignCombo.getHeight() + this.flattenCheck.getY() + this.flattenCheck.getHeight() + LayoutMetrics.tightGap);
        }
        this.panelHeight = this.shapeRotateCheck.getY() + this.shapeRotateCheck.getHeight();
        this.syncSpinners = true;
    }
    
    @Override
    public void stateChanged(final ChangeEvent changeEvent) {
        this.updating = true;
        this.applyToSelection();
        this.updating = false;
    }
    
    private void resetDefaults() {
    }
    
    @Override
    public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
    }
    
    public void showHelp() {
        if (UIConstants.OS == 1) {
            MessageBox.show("w11546");
        }
        else {
            MessageBox.show("w10602");
        }
    }
    
    public void releaseAll() {
        this.removeAll();
        if (this.parentPanel != null) {
            this.parentPanel.clearReference();
            this.parentPanel.removeAll();
            this.parentPanel = null;
        }
        this.document = null;
        this.textureLabel = null;
        if (this.textureList != null) {
            this.textureList.setActionListener(null);
            this.textureList.removeAll();
        }
        this.textureList = null;
        if (this.flattenCheck != null) {
            this.flattenCheck.removeActionListener(this);
            this.flattenCheck = null;
        }
        if (this.fileButton != null) {
            this.fileButton.removeActionListener(this);
            this.fileButton = null;
        }
        if (this.pasteButton != null) {
            this.pasteButton.removeActionListener(this);
            this.pasteButton = null;
        }
        if (this.pasteImageButton != null) {
            this.pasteImageButton.removeActionListener(this);
            this.pasteImageButton = null;
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.clearReference();
            this.settingsPanel.removeAll();
            this.settingsPanel = null;
        }
        if (this.tileOptionsPanel != null) {
            this.tileOptionsPanel.releaseComponents();
            this.tileOptionsPanel.clearReference();
            this.tileOptionsPanel.removeAll();
            this.tileOptionsPanel = null;
        }
        if (this.offsetOptionsPanel != null) {
            this.offsetOptionsPanel.release();
            this.offsetOptionsPanel.clearReference();
            this.offsetOptionsPanel.removeAll();
            this.offsetOptionsPanel = null;
        }
        this.shapeRotateCheck = null;
        this.cellSheet = null;
        this.sheetSettings = null;
        this.fillStore = null;
        this.fillAttributes = null;
        this.selectedObjects = null;
        if (this.host != null) {
            this.host.removeAll();
            this.host = null;
        }
        this.menuAction = null;
        this.imagePath = null;
        this.imageName = null;
        this.titleBar = null;
        this.alignLabels = null;
        this.modeLabels = null;
        this.iconImages = null;
        this.textureNames = null;
    }
    
    public int getRotateState() {
        final int state = this.shapeRotateCheck.getState();
        if (state == 0) {
            return 0;
        }
        if (state == 2) {
            return 1;
        }
        return -1;
    }
    
    public boolean isUseImageSource() {
        return this.imageSourceValid;
    }
    
    public String getImageName() {
        return this.imageName;
    }
    
    public int getSelectedIconIndex() {
        final int selectedIndex = this.menuAction.getSelectedIndex();
        return (selectedIndex >= 0) ? selectedIndex : this.pendingMenuIndex;
    }
    
    public String getImagePath() {
        return this.imagePath;
    }
    
    private int getPanelKind() {
        if (this.tileOptionsPanel != null && this.tileOptionsPanel.getParent() != null) {
            return 1;
        }
        if (this.offsetOptionsPanel != null && this.offsetOptionsPanel.getParent() != null) {
            return 0;
        }
        return -1;
    }
    
    public boolean hasChanged() {
        if (!this.ready) {
            return false;
        }
        if (this.flattenCheck.isThreeState()) {
            return false;
        }
        if (this.cachedTileMode != this.tileModeCombo.getSelectedIndex() || this.cachedAlign != this.alignCombo.getSelectedIndex()) {
            return true;
        }
        if (this.flattenState != this.flattenCheck.getState()) {
            return true;
        }
        if (this.lastPanelKind != this.getPanelKind()) {
            return true;
        }
        if (this.flattenCheck.isSelected()) {
            if (this.tileOptionsPanel != null) {
                if (this.tileOffsetX != (float)this.hSpinner.getValue()) {
                    return true;
                }
                if (this.tileOffsetY != (float)this.vSpinner.getValue()) {
                    return true;
                }
                if (this.tileScaleX != (float)this.hSpacingSpinner.getValue()) {
                    return true;
                }
                if (this.tileScaleY != (float)this.vSpacingSpinner.getValue()) {
                    return true;
                }
                if (this.cachedTileMode != this.tileModeCombo.getSelectedIndex()) {
                    return true;
                }
                if (this.cachedAlign != this.alignCombo.getSelectedIndex()) {
                    return true;
                }
            }
        }
        else if (this.offsetOptionsPanel != null) {
            if (this.shadowOffsetX != (float)this.shadowXSpinner.getValue()) {
                return true;
            }
            if (this.shadowOffsetY != (float)this.shadowYSpinner.getValue()) {
                return true;
            }
            if (this.shadowScaleX != (float)this.shadowScaleSpinner.getValue()) {
                return true;
            }
            if (this.shadowAngle != (float)this.shadowAngleSpinner.getValue()) {
                return true;
            }
        }
        return this.sourceChanged;
    }
    
    public void setRotateState(final int state) {
        if (state == 0) {
            this.shapeRotateCheck.setThreeState(false);
            this.shapeRotateCheck.setSelected(false);
            this.shapeRotateState = false;
        }
        else if (state == 1) {
            this.shapeRotateCheck.setThreeState(false);
            this.shapeRotateCheck.setSelected(true);
            this.shapeRotateState = true;
        }
        else {
            this.shapeRotateCheck.setThreeState(true);
            this.shapeRotateCheck.setState(1);
            this.shapeRotateState = false;
        }
    }
    
    public void setFlattenState(final int state) {
        if (state == 0) {
            this.flattenCheck.setThreeState(false);
            this.flattenCheck.setSelected(false);
            this.imageSourceValid = false;
        }
        else if (state == 1) {
            this.flattenCheck.setThreeState(false);
            this.flattenCheck.setSelected(true);
            this.imageSourceValid = true;
        }
        else {
            this.flattenCheck.setThreeState(true);
            this.flattenCheck.setState(1);
        }
        this.flattenState = this.flattenCheck.getState();
        this.settingsPanel.removeAll();
        this.lastPanelKind = -1;
        this.panelHeight = this.shapeRotateCheck.getY() + this.shapeRotateCheck.getHeight();
    }
    
    public void setTileValues(final float[] values, final int[] states) {
        this.settingsPanel.removeAll();
        this.syncSpinners = false;
        if (values == null) {
            return;
        }
        this.tileOffsetX = values[0];
        this.tileOffsetY = values[1];
        this.tileScaleX = values[2];
        this.tileScaleY = values[3];
        this.cachedTileMode = (int)values[4];
        this.cachedAlign = (int)values[5];
        if (states != null && (states[0] == 2 || states[1] == 2 || states[2] == 2 || states[3] == 2 || states[4] == 2)) {
            this.shapeRotateCheck.setLocation(this.flattenCheck.getX(), this.flattenCheck.getY() + LayoutMetrics.checkBoxHeight);
        }
        else if (this.flattenCheck.getState() == 2) {
            if (this.tileOptionsPanel == null) {
                this.tileOptionsPanel = new ImageLayoutPanel(this);
                this.tileOptionsPanel.added(this.settingsPanel, 0, 0);
                this.tileOptionsPanel.updateUI();
            }
            else if (this.tileOptionsPanel.getParent() == null) {
                this.tileOptionsPanel.added(this.settingsPanel, 0, 0);
                this.tileOptionsPanel.updateUI();
                this.shapeRotateCheck.added(this, LayoutMetrics.margin, this.alignCombo.getY() + this.alignCombo.getHeight() + this.flattenCheck.getY() + this.flattenCheck.getHeight() + LayoutMetrics.tightGap);
            }
            this.lastPanelKind = 1;
            this.setSpinnerValue(this.hSpinner, this.tileOffsetX);
            this.setSpinnerValue(this.vSpinner, this.tileOffsetY);
            this.setSpinnerValue(this.hSpacingSpinner, this.tileScaleX);
            this.setSpinnerValue(this.vSpacingSpinner, this.tileScaleY);
            this.tileModeCombo.removeActionListener(this);
            this.tileModeCombo.setSelectedIndex(this.cachedTileMode);
            this.tileModeCombo.addActionListener(this);
            this.alignCombo.removeActionListener(this);
            this.alignCombo.setSelectedIndex(this.cachedAlign);
            this.alignCombo.addActionListener(this);
        }
        this.panelHeight = this.shapeRotateCheck.getY() + this.shapeRotateCheck.getHeight();
        this.syncSpinners = true;
    }
    
    public void setShadowValues(final float[] values, final int[] states) {
        if (values == null) {
            return;
        }
        this.shadowOffsetX = values[0];
        this.shadowOffsetY = values[1];
        this.shadowScaleX = values[2];
        this.shadowAngle = values[3];
        if (states != null && (states[0] == 2 || states[1] == 2 || states[2] == 2 || states[3] == 2)) {
            this.shapeRotateCheck.setLocation(this.flattenCheck.getX(), this.flattenCheck.getY() + LayoutMetrics.checkBoxHeight);
        }
        else if (this.flattenCheck.getState() == 0) {
            if (this.offsetOptionsPanel == null) {
                this.offsetOptionsPanel = new CachedLayoutEngine(this);
                this.offsetOptionsPanel.added(this.settingsPanel, 0, 0);
                this.offsetOptionsPanel.updateUI();
            }
            else if (this.offsetOptionsPanel.getParent() == null) {
                this.offsetOptionsPanel.added(this.settingsPanel, 0, 0);
                this.offsetOptionsPanel.updateUI();
                this.shapeRotateCheck.added(this, LayoutMetrics.margin, this.shadowAngleSpinner.getY() + this.shadowAngleSpinner.getHeight() + this.flattenCheck.getY() + this.flattenCheck.getHeight() + LayoutMetrics.tightGap);
            }
            this.lastPanelKind = 0;
            this.setSpinnerValue(this.shadowXSpinner, this.shadowOffsetX);
            this.setSpinnerValue(this.shadowYSpinner, this.shadowOffsetY);
            this.setSpinnerValue(this.shadowScaleSpinner, this.shadowScaleX);
            this.setSpinnerValue(this.shadowAngleSpinner, this.shadowAngle);
        }
        this.panelHeight = this.shapeRotateCheck.getY() + this.shapeRotateCheck.getHeight();
    }
    
    public float[] getTileValues() {
        final float offsetX = this.spinnerValueOr(this.hSpinner, this.tileOffsetX);
        final float offsetY = this.spinnerValueOr(this.vSpinner, this.tileOffsetY);
        final float scaleX = this.spinnerValueOr(this.hSpacingSpinner, this.tileScaleX);
        final float scaleY = this.spinnerValueOr(this.vSpacingSpinner, this.tileScaleY);
        final int tileMode = (this.tileModeCombo != null) ? this.tileModeCombo.getSelectedIndex() : this.cachedTileMode;
        final int align = (this.alignCombo != null) ? this.alignCombo.getSelectedIndex() : this.cachedAlign;
        return new float[] { offsetX, offsetY, scaleX, scaleY, (float)tileMode, (float)align };
    }
    
    public float[] getShadowValues() {
        return new float[] { this.spinnerValueOr(this.shadowXSpinner, this.shadowOffsetX), this.spinnerValueOr(this.shadowYSpinner, this.shadowOffsetY), this.spinnerValueOr(this.shadowScaleSpinner, this.shadowScaleX), this.spinnerValueOr(this.shadowAngleSpinner, this.shadowAngle) };
    }
    
    /**
	 * Returns the spinner's value when it is shown (NaN when its editor is empty), else the fallback.
	 */
    private float spinnerValueOr(final ESpinner spinner, final float fallback) {
        final boolean shown = spinner != null && spinner.getParent() != null && spinner.getParent().getParent() != null;
        if (shown) {
            if (spinner.getEditorValue().trim().length() == 0) {
                return Float.NaN;
            }
            return (float)spinner.getValue();
        }
        else {
            return fallback;
        }
    }
    
    /**
	 * Sets the spinner's value, or clears its editor for NaN.
	 */
    private void setSpinnerValue(final ESpinner spinner, final float value) {
        if (value != value) {
            spinner.getEditor().setText("");
        }
        else {
            spinner.setValue(value);
        }
    }
    
    public int getFlattenState() {
        final int state = this.flattenCheck.getState();
        if (state == 0) {
            return 0;
        }
        if (state == 2) {
            return 1;
        }
        return -1;
    }
    
    public void setMenuIndex(final int pendingMenuIndex) {
        this.pendingMenuIndex = pendingMenuIndex;
        this.menuAction.setSelectedIndex(pendingMenuIndex);
    }
    
    public void loadSettings(final StyleAttributes fillFormat) {
        if (fillFormat.getMode() == 0) {
            fillFormat.setMode((byte)1);
        }
        if (fillFormat.getMode() == 1) {
            this.flattenCheck.setSelected(true);
            this.settingsPanel.removeAll();
            if (this.flattenCheck.isSelected() && this.tileOptionsPanel != null) {
                this.tileOptionsPanel.added(this.settingsPanel, 0, 0);
            }
            if (fillFormat.getOpacity() >= 0.0f) {
                this.hSpinner.setValue(fillFormat.getOpacity());
                this.tileOffsetX = fillFormat.getOpacity();
            }
            if (fillFormat.getBlur() >= 0.0f) {
                this.vSpinner.setValue(fillFormat.getBlur());
                this.tileOffsetY = fillFormat.getBlur();
            }
            if (fillFormat.getScaleX() >= 0.0f) {
                this.hSpacingSpinner.setValue(fillFormat.getScaleX());
                this.tileScaleX = fillFormat.getScaleX();
            }
            if (fillFormat.getScaleY() >= 0.0f) {
                this.vSpacingSpinner.setValue(fillFormat.getScaleY());
                this.tileScaleY = fillFormat.getScaleY();
            }
            this.tileModeCombo.setSelectedIndex(fillFormat.getTint());
            this.cachedTileMode = fillFormat.getTint();
            this.alignCombo.setSelectedIndex(fillFormat.getShade());
            this.cachedAlign = fillFormat.getShade();
        }
        else if (fillFormat.getMode() == 3) {
            this.flattenCheck.setSelected(false);
            if (this.offsetOptionsPanel != null) {
                this.offsetOptionsPanel.added(this.settingsPanel, 0, 0);
            }
        }
        if (fillFormat.getRotation() >= 0 && fillFormat.getRotation() <= 23) {
            this.menuAction.setSelectedIndex(fillFormat.getRotation());
        }
        fillFormat.getThickness();
        final String label = fillFormat.getLabel();
        if (label != null) {
            this.setImagePath(label);
        }
        this.resetDefaults();
    }
    
    public void saveSettings(final StyleAttributes set) {
        set.setRotation(this.getSelectedIconIndex());
        if (this.flattenCheck.isSelected()) {
            set.setMode((byte)1);
            set.setOpacity((float)this.hSpinner.getValue());
            set.setBlur((float)this.vSpinner.getValue());
            set.setScaleX((float)this.hSpacingSpinner.getValue());
            set.setScaleY((float)this.vSpacingSpinner.getValue());
            set.setTint(this.tileModeCombo.getSelectedIndex());
            set.setShade(this.alignCombo.getSelectedIndex());
        }
        else {
            set.setMode((byte)3);
        }
        set.setLabel(this.imagePath);
    }
    
    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }
    
    public void setImageName(final String imageName) {
        this.imageName = imageName;
    }
    
    public void setImageSourceValid(final boolean imageSourceValid) {
        this.imageSourceValid = imageSourceValid;
    }
    
    public EAction getMenuAction() {
        return this.menuAction;
    }
    
    public void releaseResources() {
        if (this.settingsPanel == null) {
            return;
        }
        this.settingsPanel.removeAll();
        if (this.tileOptionsPanel != null) {
            this.tileOptionsPanel.clearReference();
            this.tileOptionsPanel = null;
        }
        if (this.offsetOptionsPanel != null) {
            this.offsetOptionsPanel.clearReference();
            this.offsetOptionsPanel = null;
        }
    }
    
    public void setFlattenCheck(final ECheckBox flattenCheck) {
        this.flattenCheck = flattenCheck;
    }
    
    public ECheckBox getFlattenCheck() {
        return this.flattenCheck;
    }
    
    public void setLastSheetIndex(final int lastSheetIndex) {
        this.lastSheetIndex = lastSheetIndex;
    }
    
    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {
        final TextEditor activeEditor = EditorHelper.getActiveEditor(this.document);
        if (activeEditor != null) {
            activeEditor.requestFocusInWindow();
        }
        else {
            this.document.getEditState().restoreFocus();
            if (this.document.viewMode == 2) {
                final SlideEditorPanel slideEditorPanel = (SlideEditorPanel)this.document.getActivePanel();
                if (slideEditorPanel != null && slideEditorPanel.getCurrentMode() == 4 && slideEditorPanel.getTextPanel() != null) {
                    slideEditorPanel.getTextPanel().requestFocusInWindow();
                }
            }
        }
    }
    
    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseExited(final MouseEvent mouseEvent) {
    }
}
