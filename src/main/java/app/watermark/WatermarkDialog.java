/*
 * Shows a dialog for choosing no watermark, a picture watermark or a text watermark for the
 * document behind a TextEditor, and applies that choice. loadParams seeds the controls from the
 * caller's params list. After that, the radio groups, item events and combo-editor edit events
 * keep fields such as mode, angle, scaleText, sizeText, fontName and textValue in step with the
 * UI, and updateButtons switches OK and Apply on or off. OK and Apply build a Vector laid out like
 * params, with the mode at index 0. Depending on firstRun and lastMode, that Vector goes either to
 * host.execute with code 31 or to TextEditKit.updateWatermarks. Mode 0 instead removes the
 * watermark through the document handler.
 */
package app.watermark;

import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.doors.ConfigStore;
import emo.ebeans.ColorBox;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.net.co.RemoteCalls;
import emo.system.MessageBox;

import app.format.presets.WatermarkTexts;
import app.doc.util.TextEditor;
import app.doc.util.EditEvent;
import app.shape.menu.FileDialogs;
import app.editor.input.DocumentPane;
import app.text.layout3.TextEditKit;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.macro.support.action.ActionLogger;
import app.dialog.numbering.FontProvider;
import app.chart.style2.NumberUtils2;
import app.format2.PictureObject;
import app.wp.command.edit.EditCommand;
import app.panel.geometry.TabGeometry;

import app.view.text.caret.CaretState;
import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;
import app.main.view.listener.DrawSurface;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The dialog is also its own Runnable, so that after a size error focus can be handed back to the
 * size editor on the event thread, and it reports its end through isFinished.
 */
public class WatermarkDialog extends EDialog implements ActionListener, EButtonGroupListener, CellEditorInterface, Runnable, ItemListener, DrawSurface {
	
	/**
	 * Index 0 holds the mode. For mode 1, indexes 1 to 4 hold the path, the scale percent, the
	 * tile flag and the auto-scale flag. For mode 2, indexes 1 to 7 hold the text, the font, the
	 * size, the Color, the transparency, the angle (a Byte or a Boolean) and the auto-size flag.
	 * May be null.
	 */
	private java.util.List params;
	private DocumentController host;
	private EButton applyButton;
	/**
	 * Static, so the value that init returns in the constructor is shared by every instance of
	 * this dialog.
	 */
	private static int sizeIndex;
	private ELabel pathLabel;
	private String watermarkText;
	private EComboBox scaleBox;
	private EComboBox textBox;
	private EComboBox fontBox;
	private EComboBox sizeBox;
	private ColorBox colorBox;
	private ECheckBox transparentCheck;
	private ECheckBox washCheck;
	private ECheckBox optionCheck;
	private ECheckBox optionCheck2;
	private ERadioButton diagonalRadio;
	private ERadioButton horizontalRadio;
	private ERadioButton diagDownRadio;
	private ERadioButton verticalRadio;
	private EButtonGroup angleGroup;

	private EButton pickImageButton;

	private String[] fontNames;
	private String fontName;
	private String textValue = WatermarkTexts.watermarkTexts[0];
	private int fontIndex;
	private boolean transparent = true;
	private boolean reservedFlag;
	private boolean extraFlag;
	private int sizeValue;
	private int sizeIndexValue;
	/**
	 * The typed size text; the "自动" value selects automatic sizing in validateSize and
	 * applyTextWatermark.
	 */
	private String sizeText = "自动";
	/**
	 * Angle code as read by codeToAngle; it starts at 1, the code the diagonal radio sets.
	 */
	private byte angle = 1;
	private Color color = Color.lightGray;
	/**
	 * Set when the dialog ends through Cancel or OK; isFinished returns it.
	 */
	private boolean cancelled;
	/**
	 * Holds "-" while readSizeInput handles an input that starts with a minus sign, and ""
	 * otherwise.
	 */
	private String sizeSign = "";
	private ERadioButton noneRadio;
	private ERadioButton textRadio;
	private ERadioButton imageRadio;
	private EButtonGroup typeGroup;
	private ELabel formatLabel;
	/**
	 * 0 is none, 1 is picture and 2 is text, which matches the index order of the radios in
	 * typeGroup.
	 */
	private int mode;
	/**
	 * Running vertical position; each row built in initLayout adds its height here.
	 */
	private int yOffset;
	/**
	 * The mode last sent to the document, or -1 until loadParams or an apply sets it; apply paths
	 * compare it with mode to choose between host.execute and updateWatermarks.
	 */
	private int lastMode = -1;
	/**
	 * Scale percent for the picture; 0 means automatic scaling.
	 */
	private int imageScale;
	private String scaleText;
	private int scaleIndex;
	private boolean tileEnabled = true;
	private File imageFile;
	private FontMetrics metrics;
	private TextEditor view;
	private ConfigStore doc;
	/**
	 * True once a usable picture is known, either from params or from a successful pick.
	 */
	private boolean imageReady;
	private boolean autoSize;
	/**
	 * Stays true while params holds only the mode entry; each host.execute call sets it to the
	 * negation of its result.
	 */
	private boolean firstRun = true;
	/**
	 * Set after a picture or text watermark has been applied in this dialog session; mode 0 uses
	 * it to decide whether to clear.
	 */
	private boolean applied;
	private boolean keepOpen;

	/**
	 * params must be stored before initLayout, because loadParams reads them while the controls
	 * are being built. The dialog is shown only after layout.
	 */
	public WatermarkDialog(Frame owner, boolean modal, TextEditor view, java.util.List params, DocumentController host) {
		super(owner, modal);
		this.params = params;
		this.view = view;
		this.doc = view.getDocument().getConfigStore();
		this.host = host;
		this.setTitle("水印");
		this.initLayout();
		sizeIndex = init(sizeIndex, TabGeometry.contentWidth, this.yOffset);
		this.show();
	}

	/**
	 * Builds the rows top to bottom, adding each row's height to yOffset. Text-only controls are
	 * created with the values that loadParams restored.
	 */
	private void initLayout() {
		this.loadParams();
		this.metrics = this.getFontMetrics(UIConstants.FONT);
		this.noneRadio = new ERadioButton("无水印(N)", this.mode == 0, 'N');
		this.noneRadio.added(this.panel, 0, this.yOffset);
		this.yOffset += LayoutMetrics.radioHeight;
		this.imageRadio = new ERadioButton("图片水印(I)", this.mode == 1, 'I');
		this.imageRadio.added(this.panel, 0, this.yOffset);
		int imageRadioWidth = this.imageRadio.getWidth();
		new ETitle("", TabGeometry.contentWidth - imageRadioWidth).added(this.panel, imageRadioWidth, this.yOffset);
		this.yOffset += LayoutMetrics.radioHeight + LayoutMetrics.rowGap;
		int pickButtonWidth = Math.max(LayoutMetrics.buttonWidth, 2 * LayoutMetrics.textPadding + this.metrics.stringWidth("选择图片(P)..."));
		this.pickImageButton = new EButton("选择图片(P)...", 'P', this.panel, LayoutMetrics.indent, this.yOffset, pickButtonWidth, this);
		int pathX = LayoutMetrics.indent + pickButtonWidth + LayoutMetrics.labelGap;
		int pathWidth = TabGeometry.contentWidth - pathX;
		this.pathLabel = new ELabel();
		this.pathLabel.putClientProperty("K_FP", "K_FP");
		this.pathLabel.added(this.panel, pathX, this.yOffset);
		this.pathLabel.setSize(pathWidth, LayoutMetrics.labelHeight);
		this.yOffset += LayoutMetrics.buttonHeight + LayoutMetrics.rowGap;
		// Uses the widest of the six labels plus padding, so every combo box starts at the same x
		// position.
		int labelWidth = Math.max(Math.max(Math.max(Math.max(Math.max(this.metrics.stringWidth("缩放(L)"), this.metrics.stringWidth("文字(T)")), this.metrics.stringWidth("字体(F)")), this.metrics.stringWidth("尺寸(S)")), this.metrics.stringWidth("颜色(C)")), this.metrics.stringWidth("版式")) + LayoutMetrics.textPadding;
		String colon = ":";
		this.scaleBox = new EComboBox(WatermarkTexts.watermarkScales, TabGeometry.shortComboWidth);
		this.scaleBox.added(this.panel, LayoutMetrics.indent, this.yOffset, new ELabel("缩放(L)" + colon, 'L'), labelWidth, this);
		this.scaleBox.setEditable(true);
		this.scaleBox.setSelectedIndex(this.scaleIndex);
		// When loadParams found an auto-scaled picture, or no picture at all, scaleText is still
		// null here and the editor shows "自动".
		if (this.scaleText == null) {
			this.scaleText = "自动";
		}

		this.scaleBox.editor.setText(this.scaleText);
		this.washCheck = new ECheckBox("冲蚀(W)", this.tileEnabled, 'W', this);
		this.washCheck.added(this.panel, LayoutMetrics.indent + labelWidth + TabGeometry.shortComboWidth + 2 * LayoutMetrics.textPadding, this.yOffset);
		this.yOffset += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		this.textRadio = new ERadioButton("文字水印(X)", this.mode == 2, 'X');
		this.textRadio.added(this.panel, 0, this.yOffset);
		new ETitle("", TabGeometry.contentWidth - this.textRadio.getWidth()).added(this.panel, this.textRadio.getWidth(), this.yOffset);
		this.yOffset += LayoutMetrics.radioHeight;
		this.textBox = new EComboBox(WatermarkTexts.watermarkTexts, TabGeometry.longComboWidth);
		this.textBox.added(this.panel, LayoutMetrics.indent, this.yOffset, new ELabel("文字(T)" + colon, 'T'), labelWidth, this);
		this.textBox.setEditable(true);
		this.textBox.setSelectedIndex(this.fontIndex);
		this.textBox.editor.setText(this.textValue);
		this.yOffset += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		this.fontNames = NumberUtils2.getFontNames();
		this.fontBox = new EComboBox(this.fontNames, TabGeometry.longComboWidth);
		this.fontBox.added(this.panel, LayoutMetrics.indent, this.yOffset, new ELabel("字体(F)" + colon, 'F'), labelWidth, this);
		this.fontBox.setEditable(true);
		this.fontBox.editor.setText(this.fontName);
		this.yOffset += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		this.sizeBox = new EComboBox(WatermarkTexts.watermarkFontSizes, TabGeometry.shortComboWidth);
		this.sizeBox.added(this.panel, LayoutMetrics.indent, this.yOffset, new ELabel("尺寸(S)" + colon, 'S'), labelWidth, this);
		this.sizeBox.setEditable(true);
		this.sizeBox.setSelectedIndex(this.sizeIndexValue);
		this.sizeBox.editor.setText(this.sizeText);
		this.yOffset += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
		this.colorBox = new ColorBox(TabGeometry.shortComboWidth);
		this.colorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
		this.colorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		this.colorBox.added(this.panel, LayoutMetrics.indent, this.yOffset, new ELabel("颜色(C)" + colon, 'c'), labelWidth, this);
		if (this.color != null) {
			this.colorBox.setColor(this.color);
		}

		this.transparentCheck = new ECheckBox("半透明(E)", this.transparent, 'E', this);
		this.transparentCheck.added(this.panel, LayoutMetrics.indent + labelWidth + TabGeometry.shortComboWidth + 2 * LayoutMetrics.textPadding, this.yOffset);
		this.yOffset += LayoutMetrics.comboHeight;
		this.formatLabel = new ELabel("版式" + colon);
		this.formatLabel.added(this.panel, LayoutMetrics.indent, this.yOffset);
		boolean fourAngles = false;
		if (fourAngles) {
			this.diagonalRadio = new ERadioButton("从左下到右上(D)", this.angle == 1, 'D');
		} else {
			this.diagonalRadio = new ERadioButton("斜式(D)", this.angle == 1, 'D');
		}
		this.diagonalRadio.added(this.panel, LayoutMetrics.indent + labelWidth, this.yOffset);
		this.horizontalRadio = new ERadioButton("水平(H)", this.angle == 0, 'H');
		this.horizontalRadio.added(this.panel, LayoutMetrics.indent + labelWidth + TabGeometry.shortComboWidth + 3 * LayoutMetrics.textPadding, this.yOffset);
		this.yOffset += LayoutMetrics.radioHeight;
		if (fourAngles) {
			this.yOffset += LayoutMetrics.radioHeight;
			this.diagDownRadio = new ERadioButton("从左上到右下(U)", this.angle == 2, 'U');
			this.diagDownRadio.added(this.panel, LayoutMetrics.indent + labelWidth, this.yOffset);
			this.verticalRadio = new ERadioButton("垂直(V)", this.angle == 3, 'V');
			this.verticalRadio.added(this.panel, LayoutMetrics.indent + labelWidth + TabGeometry.shortComboWidth + 3 * LayoutMetrics.textPadding, this.yOffset);
			this.yOffset += LayoutMetrics.radioHeight;
		}

		if (fourAngles) {
			this.angleGroup = new EButtonGroup(new ERadioButton[]{this.horizontalRadio, this.diagonalRadio, this.diagDownRadio, this.verticalRadio}, this, this);
		} else {
			this.angleGroup = new EButtonGroup(new ERadioButton[]{this.diagonalRadio, this.horizontalRadio}, this, this);
		}

		this.typeGroup = new EButtonGroup(new ERadioButton[]{this.noneRadio, this.imageRadio, this.textRadio}, this, this);
		new ETitle("", TabGeometry.contentWidth).added(this.panel, 0, this.yOffset);
		this.yOffset += LayoutMetrics.titleHeight + LayoutMetrics.buttonRowGap;
		int applyWidth = Math.max(LayoutMetrics.buttonWidth, 2 * LayoutMetrics.textPadding + this.metrics.stringWidth("应用(A)"));
		this.applyButton = new EButton("应用(A)", 'A', this.panel, TabGeometry.contentWidth - applyWidth, this.yOffset, applyWidth, this);
		// OK and Apply start disabled. An edit, a type switch or a successful image pick enables
		// them.
		this.applyButton.setEnabled(false);
		int cancelX = this.applyButton.getX() - LayoutMetrics.buttonSpacing - LayoutMetrics.buttonWidth;
		this.cancel = new EButton("取消", this.panel, cancelX, this.yOffset, this);
		int okX = cancelX - (LayoutMetrics.buttonSpacing + LayoutMetrics.buttonWidth);
		this.ok = new EButton("确定", this.panel, okX, this.yOffset, this);
		this.ok.setEnabled(false);
		this.yOffset += LayoutMetrics.buttonHeight;
		// Listeners are attached only after the initial selections and texts are set, so those
		// setup calls reach no handler of this dialog.
		this.scaleBox.addItemListener(this);
		this.scaleBox.addActionListener(this);
		this.scaleBox.editor.addEditListener(this);
		this.fontBox.addItemListener(this);
		this.fontBox.addActionListener(this);
		this.fontBox.editor.addEditListener(this);
		this.sizeBox.addItemListener(this);
		this.sizeBox.addActionListener(this);
		this.sizeBox.editor.addEditListener(this);
		this.colorBox.addActionListener(this);
		this.diagonalRadio.addActionListener(this);
		this.horizontalRadio.addActionListener(this);
		this.pickImageButton.addActionListener(this);
		this.noneRadio.addActionListener(this);
		this.textRadio.addActionListener(this);
		this.imageRadio.addActionListener(this);
		this.textBox.addItemListener(this);
		this.textBox.addActionListener(this);
		this.textBox.editor.addEditListener(this);
		this.washCheck.addActionListener(this);
		this.transparentCheck.addActionListener(this);
		if (fourAngles) {
			this.diagDownRadio.addActionListener(this);
			this.verticalRadio.addActionListener(this);
		}

		this.angleGroup.addEButtonGroupListener(this);
		this.typeGroup.addEButtonGroupListener(this);
		this.ok.addActionListener(this);
		this.applyButton.addActionListener(this);
		// Enables only the controls that belong to the restored mode.
		this.setControlsEnabled(this.mode);
		// A picture restored from params is shown by this marker text instead of a path;
		// selected() checks for the same text.
		if (this.mode == 1) {
			this.pathLabel.setText("(现有水印)");
		}

	}

	// Restores the settings of the watermark passed in by the caller.
	private void loadParams() {
		// These defaults remain when params is null or empty. An empty list returns before mode,
		// lastMode or firstRun are touched.
		this.fontIndex = 0;
		this.fontName = this.defaultFontName();
		if (this.params != null) {
			int count = this.params.size();
			if (count <= 0) {
				return;
			}

			if (count > 1) {
				this.firstRun = false;
			}

			this.mode = (Integer)this.params.get(0);
			if (this.mode == 1) {
				this.mode = 1;
				this.watermarkText = "(现有水印)";
				this.imageScale = (Integer)this.params.get(2);
				this.tileEnabled = (Boolean)this.params.get(3);
				boolean autoScale = (Boolean)this.params.get(4);
				// Example: a stored scale of 150 matches a "150%" preset, so that preset's text is
				// copied. A stored 37 with no preset becomes "37%". When auto-scale is set, the
				// index is forced to 0 and scaleText stays null.
				this.scaleIndex = this.indexOfScale(Integer.toString(this.imageScale));
				if (autoScale) {
					this.scaleIndex = 0;
				} else if (this.scaleIndex > -1) {
					this.scaleText = WatermarkTexts.watermarkScales[this.scaleIndex];
				} else {
					this.scaleText = Integer.toString(this.imageScale).concat("%");
				}

				this.imageReady = true;
			} else if (this.mode == 2) {
				this.textValue = (String)this.params.get(1);
				// Finds the position of the text among the watermarkTexts presets, or -1, so the
				// text combo can select it.
				this.fontIndex = this.indexOfFont(this.textValue);
				this.fontName = (String)this.params.get(2);
				this.sizeValue = (Integer)this.params.get(3);
				this.color = (Color)this.params.get(4);
				this.transparent = (Boolean)this.params.get(5);
				// A Boolean angle maps true to code 1 (diagonal) and false to code 0 (horizontal).
				this.angle = (this.params.get(6) instanceof Boolean) ? (byte) ((Boolean) this.params.get(6) ? 1 : 0) : (Byte)this.params.get(6);
				this.autoSize = (Boolean)this.params.get(7);
				if (this.autoSize) {
					this.sizeText = "自动";
					this.sizeIndexValue = 0;
				} else if (this.sizeValue != 0) {
					this.sizeText = Integer.toString(this.sizeValue);
					this.sizeIndexValue = this.indexOfSize(this.sizeText);
				}
			}

			this.lastMode = this.mode;
		}

	}

	private String defaultFontName() {
		return UIConstants.FONT.getName();
	}

	/**
	 * In text mode the text, font, size, color, transparency and layout controls are enabled; in
	 * picture mode only the image button, the scale box and the wash check are enabled; mode 0
	 * disables all of them.
	 */
	private void setControlsEnabled(int selectedMode) {
		boolean textMode = selectedMode == 2;
		this.textBox.setEnabled(textMode);
		this.fontBox.setEnabled(textMode);
		this.sizeBox.setEnabled(textMode);
		this.colorBox.setEnabled(textMode);
		this.transparentCheck.setEnabled(textMode);
		this.formatLabel.setEnabled(textMode);
		this.diagonalRadio.setEnabled(textMode);
		this.horizontalRadio.setEnabled(textMode);
		this.pickImageButton.setEnabled(selectedMode == 1);
		this.scaleBox.setEnabled(selectedMode == 1);
		this.washCheck.setEnabled(selectedMode == 1);
	}

	/**
	 * For the angle group, index 0 is the diagonal radio and becomes code 1, and index 1 is the
	 * horizontal radio and becomes code 0. These are the codes that codeToAngle turns into 315 and
	 * 0 degrees.
	 */
	@Override
	public void selected(EButtonGroup group, int index) {
		if (group.equals(this.angleGroup)) {
			if (index == 0) {
				this.angle = (byte) 1;
			} else if (index == 1) {
				this.angle = (byte) 0;
			} else {
				this.angle = (byte)index;
			}

			this.updateButtons();
		} else if (group.equals(this.typeGroup)) {
			this.mode = index;
			this.setControlsEnabled(this.mode);
			if (this.watermarkText != null && this.watermarkText.equals("(现有水印)")) {
				this.imageReady = false;
				this.watermarkText = "";
			}

			if (this.mode == 1) {
				this.pathLabel.setText(this.watermarkText == null ? "" : this.watermarkText);
				if (!this.imageReady) {
					this.ok.setEnabled(false);
					this.applyButton.setEnabled(false);
				} else if (this.watermarkText != null && this.watermarkText.length() > 0) {
					this.ok.setEnabled(true);
					this.applyButton.setEnabled(true);
				}
			} else if (this.textBox.editor.getText().trim().length() == 0) {
				this.ok.setEnabled(false);
				this.applyButton.setEnabled(false);
			} else {
				this.pathLabel.setText("");
				this.ok.setEnabled(true);
				this.applyButton.setEnabled(true);
			}
		}

	}

	/**
	 * OK and Apply run the same apply logic per mode. OK then ends the dialog, while Apply
	 * disables both buttons until the next edit and relabels Cancel.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source.equals(this.cancel)) {
			this.close();
			this.cancelled = true;
		} else if (source.equals(this.colorBox)) {
			this.color = this.colorBox.getColor();
			this.updateButtons();
		} else if (source.equals(this.ok)) {
			// Mode 0 clears only if something was applied in this session or if the mode last sent
			// differs. Example: opening with a text watermark (lastMode 2) and choosing none
			// clears it, while reopening a restored mode-0 state and pressing OK does not.
			if (this.mode == 0) {
				if (this.applied || this.lastMode != this.mode) {
					this.clearWatermark();
				}

				this.lastMode = this.mode;
				ActionLogger.record(this.view, null);
			} else if (this.mode == 1) {
				this.applyImageWatermark(this.imageFile);
				this.applied = true;
			} else if (this.mode == 2) {
				// validateSize returns true after it has shown an error, so the dialog stays open
				// and OK leaves cancelled unset.
				if (this.validateSize()) {
					return;
				}

				this.applyTextWatermark();
				this.applied = true;
			}

			this.cancelled = true;
			// The dialog closes unless keepOpen is set.
			if (!this.keepOpen) {
				this.close();
			}
		} else if (source.equals(this.applyButton)) {
			if (this.mode == 0) {
				if (this.applied || this.lastMode != this.mode) {
					this.clearWatermark();
				}

				this.lastMode = this.mode;
			} else if (this.mode == 1) {
				this.applyImageWatermark(this.imageFile);
				this.applied = true;
			} else if (this.mode == 2) {
				if (this.validateSize()) {
					return;
				}

				this.applyTextWatermark();
				this.applied = true;
			}

			this.ok.setEnabled(false);
			this.applyButton.setEnabled(false);
			// Only the first Apply renames the button; later Applies find it already relabelled.
			if (this.cancel.getText().equals("取消")) {
				this.cancel.setText("关闭");
			}
		} else if (source.equals(this.pickImageButton)) {
			this.pickImage();
		} else if (source.equals(this.washCheck)) {
			// The wash check refreshes the buttons only once a picture is ready.
			if (this.imageReady) {
				this.updateButtons();
			}
		} else if (source.equals(this.transparentCheck)) {
			this.updateButtons();
		} else if (source.equals(this.optionCheck)) {
			this.updateButtons();
		} else if (source.equals(this.optionCheck2)) {
			this.updateButtons();
		} else if (source.equals(this.textBox)) {
			this.textBox.editor.selectAll();
		} else if (source.equals(this.scaleBox)) {
			this.scaleBox.editor.selectAll();
		} else if (source.equals(this.fontBox)) {
			this.fontBox.editor.selectAll();
		} else if (source.equals(this.sizeBox)) {
			this.sizeBox.editor.selectAll();
		}

	}

	/**
	 * Hides this dialog while a file chooser runs and shows it again on every outcome: no file
	 * chosen, an image that cannot be loaded (message w11240), or success. The OpenFileDialog,
	 * when used, is released on each of these paths.
	 */
	private void pickImage() {
		int os = UIConstants.OS;
		this.scaleBox.editor.requestFocus();
		this.setVisible(false);
		File file = null;
		OpenFileDialog fileDialog = null;
		// OS value 1 uses FileDialogs.chooseFiles with pattern and label pairs and keeps the first
		// chosen file. Any other value uses OpenFileDialog with the SheetFormulaUtil image filter.
		if (UIConstants.OS == 1) {
			File[] files = FileDialogs.chooseFiles(this, this.host.getIMainControl(), true, false, "插入图片",
					new String[]{"*.jpg;*.jpeg;*.bmp;*.png;*.gif;*.tif;*.tiff;*.wmf;*.emf;*.dib;*.fpx;*.pgm;*.ppm", "所有图片", "*.*", "所有文件"});
			if (files != null && files.length > 0) {
				file = files[0];
			}
		} else {
			fileDialog = new OpenFileDialog(this.host.getIMainControl(), this.host.getIMainControl().getMainFrame(), 2);
			FileFilter filter = new FileFilter(SheetFormulaUtil.imageFormats, "所有图片");
			fileDialog.addFilter(filter);
			fileDialog.selectFilter(filter);
			fileDialog.setTitle("插入图片");
			fileDialog.show();
			file = fileDialog.chooseFile();
		}

		if (file == null) {
			this.setVisible(true);
			if (fileDialog != null) {
				fileDialog.releaseResources();
			}

		} else {
			// The image is loaded here only to check that it decodes; a null result leaves
			// imageFile and the path label unchanged.
			ImageInfo loader = CachedImageLoader.getService();
			if (loader.loadImage(file.getPath()) == null) {
				MessageBox.showMessage(this, "w11240");
				this.setVisible(true);
				if (fileDialog != null) {
					fileDialog.releaseResources();
				}

			} else {
				this.imageFile = file;
				if (this.imageFile != null && this.imageFile.isFile()) {
					// The path is passed through DlgUtility.fitText with the label's inner width
					// before it is shown and kept as watermarkText.
					this.watermarkText = DlgUtility.fitText(this.imageFile.getPath(), this.metrics, this.pathLabel.getWidth() - 2 * LayoutMetrics.textPadding);
					this.pathLabel.setText(this.watermarkText);
					this.ok.setEnabled(true);
					this.ok.requestFocus();
					this.applyButton.setEnabled(true);
					this.imageReady = true;
				} else {
					this.pathLabel.setText("");
				}

				this.setVisible(true);
				if (fileDialog != null) {
					fileDialog.releaseResources();
				}

			}
		}
	}

	private void clearWatermark() {
		this.view.getDocumentHandler().removeWatermark(this.view);
	}

	private void applyImageWatermark(File file) {
		if (file == null) {
			// When no new file was picked, the path at params index 1 is reused.
			file = new File((String)this.params.get(1));
		}

		String path = file.getPath();
		Vector values = new Vector(5);
		this.scaleIndex = this.scaleBox.getSelectedIndex();
		this.scaleText = this.scaleBox.editor.getText().trim();
		this.scaleText = DlgUtility.normalizeInput(this.scaleText);
		// Character code 37 is '%', and only the text before it is parsed. Example: "150%" and
		// "150" both give 150, "0.5" gives 0, and unparsable text gives 0.
		int percentIndex = this.scaleText.indexOf(37);

		float value;
		try {
			float parsed = 0.0F;
			if (percentIndex != -1) {
				value = Float.valueOf(this.scaleText.substring(0, percentIndex));
				if (value >= 1.0F) {
					this.imageScale = (int)(value + 0.5D);
				} else {
					this.imageScale = 0;
				}
			} else {
				value = Float.valueOf(this.scaleText);
				if (value >= 1.0F) {
					this.imageScale = (int)(value + 0.5D);
				} else {
					this.imageScale = 0;
				}
			}
		} catch (Exception e) {
			this.imageScale = 0;
		}

		// Values above 500 also fall back to 0, which marks automatic scaling.
		if (this.imageScale > 500) {
			this.imageScale = 0;
		}

		boolean autoScale = false;
		if (this.imageScale == 0) {
			autoScale = true;
		}

		// Same layout as params for mode 1: mode, path, scale, wash flag, auto-scale flag.
		values.add(0, 1);
		values.add(1, path);
		values.add(2, this.imageScale);
		values.add(3, this.washCheck.isSelected());
		values.add(4, autoScale);
		if (file.isFile()) {
			PictureObject picture = new PictureObject(this.view.getDocument(), path);
			int scale = this.imageScale;
			Dimension size = new Dimension(picture.getPhysicalWidth(), picture.getPhysicalHeight());
			Point2D location = this.view.getCaret().getPoint();
			// The page area comes from the layout node at the caret; without one, pageWidth and
			// pageHeight stay 0.
			Anchor anchor = LayoutUtils.findNodeAtPoint(this.view, (float)location.getX(), (float)location.getY());
			float pageWidth = 0.0F;
			float pageHeight = 0.0F;
			if (anchor != null) {
				pageWidth = anchor.getWidth() - anchor.getLeftMargin() - anchor.getRightMargin();
				pageHeight = anchor.getHeight() - anchor.getTopMargin() - anchor.getBottomMargin();
			}

			// Automatic scale takes the smaller of the two page-to-image ratios. Example: a 600 by
			// 900 page and a 1200 by 600 image give 50 for width and 150 for height, so the scale
			// is 50.
			if (this.imageScale == 0) {
				scale = (int)Math.min(pageHeight / (float)size.height * 100.0F, pageWidth / (float)size.width * 100.0F);
			}

			// A scale above both the width-fit percentage and the char constant is replaced by the
			// width-fit percentage.
			if (scale > Math.max((int)(pageWidth / (float)size.width * 100.0F), '\u01f4')) {
				scale = (int)(pageWidth / (float)size.width * 100.0F);
			}

			int scaledWidth = (int)((float)(picture.getPhysicalWidth() * scale) / 100.0F);
			int scaledHeight = (int)((float)(picture.getPhysicalHeight() * scale) / 100.0F);
			long freeMemory = Runtime.getRuntime().freeMemory();
			// Three bytes per pixel are needed for the scaled image.
			int requiredBytes = 3 * scaledWidth * (scaledHeight - 1) + 3 * scaledWidth;
			// Example: at 150% with 30,000,000 free bytes, this gives sqrt(10,000,000) ≈ 3162
			// divided by 1.5, about 2108 pixels, which the message then shows in the user's
			// measure unit.
			double maxWidth = Math.sqrt((double)(freeMemory / 3L)) / (double)((float)scale / 100.0F);
			// The requirement is 3 × width × height bytes, e.g. 2,400,000 for 1000 by 800. When
			// free memory is not larger, w13000 is shown and the document is left unchanged.
			if (requiredBytes >= freeMemory) {
				int unit = this.view.getDocument().getPreferences().getMeasureUnit();
				float maxSize = DlgUtility.toUnit(DlgUtility.pixelToPoint((float)maxWidth), unit);
				MessageBox.showPathMessage(this, "w13000", "0 ".concat(DlgUtility.getUnitName(unit)), ESpinner.toString(2, maxSize).concat(" ").concat(DlgUtility.getUnitName(unit)), true);
				return;
			}

			if (this.host != null) {
				if (!this.firstRun && this.lastMode == this.mode) {
					TextEditKit.updateWatermarks(this.view, values, this.mode);
				} else {
					this.lastMode = this.mode;
					// The Boolean from host.execute decides firstRun. A true result sends later
					// applies in the same mode to updateWatermarks instead.
					this.firstRun = !(Boolean)this.host.execute(values, 31, 0);
				}
			}

		} else {
			// When the path is not a regular file, the values go straight to updateWatermarks
			// without the size and memory checks.
			TextEditKit.updateWatermarks(this.view, values, this.mode);
		}
	}

	/**
	 * Returns -1 for text that is not a float; validateSize treats -1 as the failure marker.
	 */
	private float parseSize(String text) {
		float result = -1.0F;

		try {
			result = Float.parseFloat(text);
		} catch (NumberFormatException e) {
			;
		}

		return result;
	}

	/**
	 * Returns true when the size is rejected and a message has been shown, and false for "自动" or a
	 * number from 1 to 1638. Example: "abc" gives w10611, while "2000" or "0.5" give w10347.
	 */
	private boolean validateSize() {
		if (this.sizeText.equals("自动")) {
			return false;
		} else {
			float size = this.parseSize(this.sizeText);
			if (size == -1.0F) {
				MessageBox.showMessage(this, "w10611");
				this.sizeBox.editor.requestFocus();
				return true;
			} else if (!(size < 1.0F) && !(size > 1638.0F)) {
				return false;
			} else {
				MessageBox.showMessage(this, "w10347");
				this.sizeBox.editor.requestFocus();
				return true;
			}
		}
	}

	/**
	 * Works out the font size, builds the mode-2 Vector and sends it, with the same firstRun and
	 * lastMode choice as the picture path.
	 */
	private void applyTextWatermark() {
		String font = this.fontName;
		String text = this.textValue;
		if (this.sizeText.equals("自动")) {
			// Fits the text, measured at 12pt, to the available page width.
			float pageWidth = this.getPageWidth();
			Font measureFont = FontCache.getPointFont(font, 0, 12.0F);
			// Only the first 60 characters are measured, and the shortened text is also the text
			// placed into values.
			if (this.textValue.length() > 60) {
				text = this.textValue.substring(0, 60);
			}

			float textWidth = FontCache.getFontMetrics(measureFont).stringWidth(text);
			// Example: with DPIZoom 1, a pageWidth of 600 and a text 48 units wide at 12pt, the
			// size is 12 × 600 / 48 = 150. Anything above 195 is capped at 195.
			this.sizeValue = (int) (12.0 / UIConstants.DPIZoom * pageWidth / textWidth);
			if (this.sizeValue > 195) {
				this.sizeValue = 195;
			}

			this.autoSize = true;
		} else {
			// A typed size is cut to an int here, and readSizeInput may still replace it.
			this.sizeValue = (int)this.parseSize(this.sizeText);
			this.autoSize = false;
		}

		// readSizeInput parses the size editor again and can reject it; in that case nothing is
		// sent.
		if (this.readSizeInput() && this.host != null) {
			Vector values = new Vector(9);
			values.add(0, 2);
			values.add(1, text);
			values.add(2, font);
			values.add(3, this.sizeValue);
			values.add(4, this.currentColor());
			values.add(5, this.transparentCheck.isSelected());
			values.add(6, this.angle);
			values.add(7, this.autoSize);
			// When the view is a DocumentPane with isImeActive true, the same values are also sent
			// through RemoteCalls as action 31.
			boolean broadcast = this.view instanceof DocumentPane && ((DocumentPane)this.view).isImeActive();
			if (broadcast) {
				ArrayList message = new ArrayList();
				message.add(EditCommand.actionType);
				message.add(31);
				message.add(values);
				RemoteCalls.send(this.view.getNetContext().getConnection(), 0, message, 0);
			}

			if (!this.firstRun && this.lastMode == this.mode) {
				TextEditKit.updateWatermarks(this.view, values, this.mode);
			} else {
				this.lastMode = this.mode;
				this.firstRun = !(Boolean)this.host.execute(values, 31, 0);
			}

		}
	}

	// Without a caret or page, a default page size is assumed.
	private float getPageWidth() {
		// With a node at the caret, the text width is scaled by (height − 150) / 970. Example: a
		// width of 800 with margins of 100 on each side and a height of 1120 gives 600 × 970 / 970
		// = 600.
		CaretState caret = this.view.getCaret();
		float width = 0.0F;
		float height = 0.0F;
		float margin = 0.0F;
		float result;
		if (caret == null) {
			float paperWidth = 595.35F * DlgUtility.POINT_TO_PIXEL;
			float paperHeight = 842.95F * DlgUtility.POINT_TO_PIXEL;
			result = (paperWidth - 240.0F) * (paperHeight / 1122.6F);
		} else {
			long offset = caret.getDot();
			Anchor anchor = LayoutUtils.getAnchorAtOffset(this.view, offset);
			if (anchor == null) {
				result = (595.3F * DlgUtility.POINT_TO_PIXEL - 240.0F) * (842.95F * DlgUtility.POINT_TO_PIXEL / 1122.6F);
			} else {
				result = (anchor.getWidth() - anchor.getLeftMargin() - anchor.getRightMargin()) * (anchor.getHeight() - 150.0F) / 970.0F;
			}
		}

		// Any result below 350 is raised to 350.
		if (result < 350.0F) {
			result = 350.0F;
		}

		return result;
	}

	/**
	 * Searches the watermarkTexts presets, not font names, and returns the first exact match or
	 * -1.
	 */
	private int indexOfFont(String text) {
		int count = WatermarkTexts.watermarkTexts.length;

		for(int i = 0; i < count; ++i) {
			if (WatermarkTexts.watermarkTexts[i].equals(text)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the position of an exact match among watermarkFontSizes, or -1.
	 */
	private int indexOfSize(String text) {
		int count = WatermarkTexts.watermarkFontSizes.length;

		for(int i = 0; i < count; ++i) {
			if (WatermarkTexts.watermarkFontSizes[i].equals(text)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * A stored "0" maps to index 0. Other entries are compared from index 1 by the part before
	 * '%', so "150" matches "150%"; -1 means no preset.
	 */
	private int indexOfScale(String text) {
		int count = WatermarkTexts.watermarkScales.length;
		if (text.equals("0")) {
			return 0;
		} else {
			for(int i = 1; i < count; ++i) {
				int percentIndex = WatermarkTexts.watermarkScales[i].indexOf(37);
				if (WatermarkTexts.watermarkScales[i].substring(0, percentIndex).equals(text)) {
					return i;
				}
			}

			return -1;
		}
	}

	/**
	 * True once Cancel or OK has ended the dialog.
	 */
	@Override
	public boolean isFinished() {
		return this.cancelled;
	}

	/**
	 * Edit events from the four combo editors keep the matching fields in sync as the user types.
	 * Each branch acts only when the trimmed text differs from the stored value.
	 */
	@Override
	public void caretUpdate(EditEvent event) {
		Object editor = event.getSource();
		if (editor == this.textBox.editor) {
			String text = this.textBox.editor.getText().trim();
			if (!text.equals(this.textValue)) {
				this.ok.setEnabled(text.length() != 0);
				this.applyButton.setEnabled(text.length() != 0);
				this.textValue = text;
			}
		} else if (editor == this.scaleBox.editor) {
			// Scale edits count only once the path label shows something.
			if (this.pathLabel.getText().length() > 0 && !this.scaleBox.editor.getText().trim().equals(this.scaleText)) {
				this.scaleText = this.scaleBox.editor.getText().trim();
				this.updateButtons();
			}
		} else if (editor == this.sizeBox.editor) {
			if (!this.sizeBox.editor.getText().trim().equals(this.sizeText)) {
				this.sizeText = this.sizeBox.editor.getText().trim();
				this.updateButtons();
			}
		} else if (editor == this.fontBox.editor) {
			String text = this.fontBox.editor.getText().trim();
			if (!text.equals(this.fontName)) {
				// A font name is stored only when it is installed; otherwise fontName keeps the
				// last accepted name, though the buttons are still refreshed.
				if (FontUtils.installedFontNames.contains(text)) {
					this.fontName = text;
				}

				this.updateButtons();
			}
		}

	}

	/**
	 * Copies only the red, green and blue parts into an opaque Color, and uses WINDOW_FONTCOLOR
	 * when no color has been chosen.
	 */
	private Color currentColor() {
		int green;
		int blue;
		int red;
		if (this.color != null) {
			red = this.color.getRed();
			green = this.color.getGreen();
			blue = this.color.getBlue();
		} else {
			red = UIConstants.WINDOW_FONTCOLOR.getRed();
			green = UIConstants.WINDOW_FONTCOLOR.getGreen();
			blue = UIConstants.WINDOW_FONTCOLOR.getBlue();
		}

		return new Color(red, green, blue);
	}

	/**
	 * Reads the size editor again and stores an accepted size in sizeValue. Each failure shows a
	 * message and queues run() through invokeLater, so focus returns to the size editor after the
	 * message box.
	 */
	private boolean readSizeInput() {
		String input = this.sizeBox.getEditor().getItem().toString().trim();
		this.sizeSign = "";
		if (input.length() < 1) {
			MessageBox.show("w10326");
			SwingUtilities.invokeLater(this);
			return false;
		} else if (WatermarkTexts.watermarkFontSizes[0].equals(input)) {
			return true;
		} else {
			// A leading '+' is dropped and a leading '-' is moved to the end, so "-12" becomes
			// "12-" and "+12" becomes "12" before FontProvider.parseFontSize.
			char first = input.charAt(0);
			if (first == '-') {
				this.sizeSign = "-";
				input = input.substring(1);
			} else if (first == '+') {
				input = input.substring(1);
			}

			if (this.sizeSign.equals("-")) {
				input = input + this.sizeSign;
			}

			int size = FontProvider.parseFontSize(input);
			if (size == -1) {
				MessageBox.show("w10326");
				SwingUtilities.invokeLater(this);
				return false;
			} else if (size >= 1 && size <= 1638) {
				this.sizeValue = size;
				return true;
			} else {
				MessageBox.showMessage("w10569", DlgUtility.formatRange(1, 1638), "");
				SwingUtilities.invokeLater(this);
				return false;
			}
		}
	}

	/**
	 * Queued by readSizeInput so the focus request runs after the error message.
	 */
	@Override
	public void run() {
		this.sizeBox.editor.requestFocus();
	}

	/**
	 * Removes this dialog as a listener from the combos, their editors, the radios, both groups,
	 * OK and Apply, and drops the control references. applyButton is null afterwards, which
	 * updateButtons allows for.
	 */
	@Override
	protected void extraAction() {
		this.ok.removeActionListener(this);
		this.angleGroup.removeEButtonGroupListener(this);
		this.typeGroup.removeEButtonGroupListener(this);
		this.scaleBox.removeItemListener(this);
		this.scaleBox.removeActionListener(this);
		this.scaleBox.editor.removeEditListener(this);
		this.textBox.removeItemListener(this);
		this.textBox.removeActionListener(this);
		this.textBox.editor.removeEditListener(this);
		this.fontBox.removeItemListener(this);
		this.fontBox.removeActionListener(this);
		this.fontBox.editor.removeEditListener(this);
		this.sizeBox.removeItemListener(this);
		this.sizeBox.removeActionListener(this);
		this.sizeBox.editor.removeEditListener(this);
		this.colorBox.removeActionListener(this);
		this.sizeBox = null;
		this.fontBox = null;
		this.textBox = null;
		this.scaleBox = null;
		this.colorBox = null;
		this.diagonalRadio.removeActionListener(this);
		this.horizontalRadio.removeActionListener(this);
		this.horizontalRadio = null;
		this.diagonalRadio = null;
		this.noneRadio.removeActionListener(this);
		this.textRadio.removeActionListener(this);
		this.imageRadio.removeActionListener(this);
		this.imageRadio = null;
		this.textRadio = null;
		this.noneRadio = null;
		this.pickImageButton.removeActionListener(this);
		this.pickImageButton = null;
		this.washCheck = null;
		this.transparentCheck = null;
		this.formatLabel = null;
		this.applyButton.removeActionListener(this);
		this.applyButton = null;
		this.optionCheck = null;
		this.optionCheck2 = null;
		this.doc = null;
		this.view = null;
	}

	/**
	 * A font selection stores the chosen item and refreshes the buttons only when it differs from
	 * the editor text. A size selection always refreshes the buttons.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source.equals(this.fontBox)) {
			String text = this.fontBox.editor.getText().trim();
			this.fontName = (String)this.fontBox.getSelectedItem();
			if (!text.equals(this.fontName)) {
				this.updateButtons();
			}
		} else if (source.equals(this.sizeBox)) {
			this.updateButtons();
		} else if (source.equals(this.scaleBox)) {
			// Refreshes the buttons before storing the new scale text, and only when a picture is
			// ready.
			if (this.imageReady && !this.scaleBox.editor.getText().trim().equals(this.scaleText)) {
				this.updateButtons();
				this.scaleText = this.scaleBox.editor.getText().trim();
			}
		} else if (source.equals(this.textBox)) {
			String text = this.textBox.editor.getText().trim();
			// Blank text disables only OK here; Apply keeps its state.
			if (text.length() == 0) {
				this.textValue = "";
				this.ok.setEnabled(false);
			} else if (!text.equals(this.textValue)) {
				this.textValue = text;
				this.updateButtons();
			}
		}

	}

	/**
	 * The enabled state follows the text box editor in every mode, including picture mode.
	 */
	private void updateButtons() {
		boolean hasText = this.textBox.editor.getText().trim().length() > 0;
		if (this.ok != null) {
			this.ok.setEnabled(hasText);
		}

		if (this.applyButton != null) {
			this.applyButton.setEnabled(hasText);
		}

	}

	/**
	 * The angle is taken modulo 360 and compared exactly. Example: 675 gives 315 and so code 1,
	 * while -45 stays -45 and, like any angle not listed, gives code 0.
	 */
	public static byte angleToCode(float angle) {
		int code = 0;
		angle %= 360.0F;
		if ((double)angle == 0.0D) {
			code = 0;
		} else if (angle == 315.0F) {
			code = 1;
		} else if (angle == 45.0F) {
			code = 2;
		} else if (angle == 90.0F) {
			code = 3;
		}

		return (byte)code;
	}

	/**
	 * The inverse of angleToCode: 0, 1, 2 and 3 give 0, 315, 45 and 90 degrees, and any other code
	 * gives 0.
	 */
	public static float codeToAngle(byte code) {
		float angle = 0.0F;
		if (code == 0) {
			angle = 0.0F;
		} else if (code == 1) {
			angle = 315.0F;
		} else if (code == 2) {
			angle = 45.0F;
		} else if (code == 3) {
			angle = 90.0F;
		}

		return angle;
	}
}
