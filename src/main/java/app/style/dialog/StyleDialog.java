package app.style.dialog;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.chart.style2.BorderData;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.chart.style2.DrawSource;
import app.chart.style2.NumberUtils2;
import app.chart.style2.ShapeProperties;
import app.chart.style2.ShapeStyle;
import app.format.presets.FontOptions;
import office.formatting.FormatLabels;
import app.attrs.StyleUtil;
import doc.paragraph.Paragraph;
import app.text.run.FlagUtil;
import app.doc.util.ButtonMenuAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.border.ui.BorderDialog2;
import app.font.dialog.FontDialog;
import app.gui.font.FontPanelSettings;
import app.ui.toolbarmenu.ShortcutDialog;
import app.dialog.numbering.BorderDialogHelper;
import app.dialog.numbering.FontProvider;
import app.ui.typeset.ParagraphDialog;
import app.wp.dialog.tabs.TabStopDialog;
import app.wp.format.border.FormatUtil;
import app.barcode.ShapeEditor;
import app.style2.AttrStyleManager;
import app.style2.RangeOps;
import app.style2.SprmUtil;
import app.editor.input.TextContent;
import ui.LayoutMetrics;
import app.panel.geometry.MainWindowGeometry;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class StyleDialog extends EDialog implements ItemListener, ActionListener,
		DocumentController, TextEventListener, KeyListener, FocusListener {

	final static String[] typeItems = { "段落", "字符" };

	final static String[] scriptItems = { "(所有脚本)", "西文", "中文" };

	final static String[] scriptItemsComplex = { "(所有脚本)", "西文", "中文", "复杂文种" };

	final static String[] noStyleItems = { "(无样式)" };

	final static String[] basicAttrItems = { "(基本属性)" };

	private int contentWidth;

	private boolean builtIn;

	/** 选定段落或文字中的部分文本 **/
	private String sampleText;

	private static int initResult;

	/** 段落属性 **/
	private float indentLeft;

	/** 段落属性 **/
	private float indentLeftChars;

	/** 段落属性 **/
	private float indentRight;

	/** 段落属性 **/
	private float indentRightChars;

	/** 段落属性 **/
	private float spaceBefore;

	/** 段落属性 **/
	private float spaceAfter;

	/** 段落属性 **/
	private int lineSpacing;

	/** 段落属性 **/
	private int alignment;

	/** 新样式 **/
	private boolean isNew;

	private boolean isOK;

	/** 调用者（即父窗体） **/
	private DocumentController callback;

	/** 样式名 **/
	private String styleName;

	private String cachedFormatName = "";

	/** 样式类型（段落/字符） **/
	private int basedOnType;

	/** 基于的样式名（为空则基于无样式） **/
	private String basedOnName;

	/** 后续段落的样式名 **/
	private String nextStyleName;

	/** 添加到模板？ **/
	private byte originalTemplateFlag;

	/** 本样式在后续段落样式列表中的位置 **/
	private int nextSelectedIndex;

	/** 自动更新？ **/
	private byte originalAutoUpdate;

	/** 西文字体 **/
	private String westFont;

	/** 东亚字体 **/
	private String eastAsiaFont;

	/** 复杂文种字体 **/
	private String complexFont;

	/** 字型：正常（0）、粗体（1）、斜体（2）、粗斜体（3） **/
	private int fontStyleFlags;

	/** 字号 **/
	private float fontSize;

	/** 复杂文种字号 **/
	private float complexFontSize;

	/** 对话框的命名组件 **/
	private ETextField nameField;

	/** 对话框的左对齐按钮 **/
	private EToggleButton alignLeftButton;

	/** 对话框的右对齐按钮 **/
	private EToggleButton alignRightButton;

	/** 对话框的居中对齐按钮 **/
	private EToggleButton alignCenterButton;

	/** 对话框的两端对齐按钮 **/
	private EToggleButton alignJustifyButton;

	/** 对话框的单倍行距 **/
	private EToggleButton spacingSingleButton;

	/** 对话框的1.5倍行距 **/
	private EToggleButton spacing15Button;

	/** 对话框的双倍行距 **/
	private EToggleButton spacingDoubleButton;

	/** 对话框的加粗按钮 **/
	private EToggleButton boldButton;

	/** 对话框的斜体按钮 **/
	private EToggleButton italicButton;

	/** 对话框的增加段落间距按钮 **/
	private EToggleButton addParaSpaceButton;

	/** 对话框的减小段落间距按钮 **/
	private EToggleButton reduceParaSpaceButton;

	/** 对话框的增加缩进按钮 **/
	private EToggleButton increaseIndentButton;

	/** 对话框的减少缩进按钮 **/
	private EToggleButton decreaseIndentButton;

	/** 对话框的格式按钮 **/
	private EButton formatButton;

	/** 添加到模板的复选框 **/
	private ECheckBox addToTemplateBox;

	/** 预览面板 **/
	private PreviewPanel previewPane;

	/** 对话框的描述区 **/
	private ETextArea descriptionArea;

	/** 对话框的样式类型列表 **/
	private EComboBox typeCombo;

	/** 对话框的基于样式列表 **/
	private EComboBox basedOnCombo;

	/** 对话框的后续段落样式列表 **/
	private EComboBox nextCombo;

	/** 对话框的脚本区域列表 **/
	private EComboBox scopeCombo;

	/** 对话框的字号列表 **/
	private EComboBox sizeCombo;

	/** 对话框的字体列表 **/
	private EComboBox fontCombo;

	/** 对话框的自动更新复选框 **/
	private ECheckBox autoUpdateBox;

	/** 样式设置属性的相关数据 **/
	private StyleDialogData styleSource;

	/** 样式对象 **/
	private ShapeProperties styleObject;

	/** 字符属性 **/
	private CharacterStyle charAttr;

	/** 段落属性 **/
	private DrawSource paraAttr;

	/** 边框属性 **/
	private ChartStyle borderInfo;

	/** 边框附加属性 **/
	private ShapeStyle extraInfo;

	/** 制表位 **/
	private short[] tabStops;

	private float[] tabStopPositions;

	/** 标尺栏中的制表位 **/
	private Float selectedTabPosition;

	/** 标尺栏的各属性 **/
	private Paragraph rulerInfo;

	/** 有标尺栏属性 **/
	private boolean hasRuler;

	/** 标尺栏的框属性 **/
	private BorderData indentInfo;

	/** 字符样式的基于列表 **/
	private DefaultComboBoxModel basicModel;

	/** 段落样式的基于列表 **/
	private DefaultComboBoxModel bodyModel;

	/** 所有字体名称 **/
	private Vector formatNames;

	/** 默认段落缩进量 **/
	private float defaultIndent;

	/** 后续段落的样式是自己？ **/
	private boolean nextIsSelf;

	private String formatText;

	private boolean fontComboBusy;

	private boolean sizeComboBusy;

	private boolean suppressEvents;

	/** 复杂文种？ **/
	private boolean hasComplexScript;

	/** 名称可编辑？ **/
	private boolean nameEditable;

	/** 当前文档编辑器 **/
	private TextEditor docContext;

	/**
	 * Returns the main control.
	 * 
	 * @return AppContext2
	 */
	@Override
	public AppContext2 getIMainControl() {
		return mainControl;
	}

	private AppContext2 mainControl;

	/**
	 * @param euSheet 主控
	 * @param parent 父窗口
	 * @param modal 模式
	 * @param data 样式设置属性的相关数据
	 * @param isNew 新样式
	 * @param callback 调用者（即父窗体）
	 */
	public StyleDialog(AppContext2 euSheet, EDialog parent, boolean modal, Object data,
			boolean isNew, DocumentController callback) {
		super(parent, modal);
		mainControl = euSheet;
		this.isNew = isNew;
		this.callback = callback;

		styleSource = (StyleDialogData) data;

		if (isNew)
			setTitle("新建样式");
		else
			setTitle("修改样式");

		styleObject = (ShapeProperties) styleSource.getStyle().clone();

		loadStyle();
		buildLayout();
		initResult = init(initResult, contentWidth, MainWindowGeometry.dialogHeight);
		show();
	}

	/**
	 * @param euSheet 主控
	 * @param parent 父窗口
	 * @param modal 模式
	 * @param data 样式设置属性的相关数据
	 * @param isNew 新样式
	 * @param callback 调用者（即父窗体）
	 */
	public StyleDialog(AppContext2 euSheet, Frame parent, boolean modal, Object data,
			boolean isNew, DocumentController callback) {
		super(parent, modal);
		mainControl = euSheet;
		this.isNew = isNew;
		this.callback = callback;
		styleSource = (StyleDialogData) data;
		if (isNew)
			setTitle("新建样式");
		else
			setTitle("修改样式");

		styleObject = (ShapeProperties) styleSource.getStyle().clone();

		loadStyle();
		buildLayout();
		initResult = init(initResult, contentWidth, MainWindowGeometry.dialogHeight);
		show();
	}

	private void buildLayout() {
		int bottomPlacement = MainWindowGeometry.dialogHeight;
		// 计算脚本区域列表宽度
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int max = Math.max(Math.max(fm.stringWidth(scriptItemsComplex[0]), fm.stringWidth(scriptItemsComplex[1])),
				fm.stringWidth(scriptItemsComplex[2]));
		if (hasComplexScript) {
			max = Math.max(max, fm.stringWidth(scriptItemsComplex[3]));
		}
		int ofx = Math.max(LayoutMetrics.iconSize + LayoutMetrics.gap + max, UIConstants.DPIAdjust(70));
		contentWidth = MainWindowGeometry.dialogMargin + (ofx - UIConstants.DPIAdjust(70));
		ETitle t00 = new ETitle("属性", contentWidth);
		t00.added(panel, 0, 0);
		int ww = contentWidth / 2;
		int labelWidth = contentWidth / 2 - 2 * LayoutMetrics.gap;
		nameField = new ETextField(styleName, ww);
		nameField.added(panel, LayoutMetrics.gap, t00.getY() + t00.getHeight(), new ELabel("名称(N):", 'N'),
				labelWidth, this);
		nameField.setEnabled(isNew || nameEditable);

		typeCombo = new EComboBox(builtIn ? new String[] { "字符" } : typeItems, ww);
		typeCombo.added(panel, LayoutMetrics.gap, nameField.getY() + nameField.getHeight(),
				new ELabel("样式类型(T):", 'T'), labelWidth, this);
		typeCombo.setSelectedIndex(builtIn ? 0 : basedOnType);
		typeCombo.setEnabled(isNew);

		basedOnCombo = new EComboBox(ww);
		if (basedOnType == 1)
			basedOnCombo.setModel(basicModel);
		else if (basedOnType == 0)
			basedOnCombo.setModel(bodyModel);

		basedOnCombo.added(panel, LayoutMetrics.gap, typeCombo.getY() + typeCombo.getHeight(),
				new ELabel("样式基于(B):", 'B'), labelWidth, this);

		basedOnCombo.setRenderer(new ArrowCellRenderer());
		if (basedOnName != null && basedOnName.length() > 0) {
			basedOnCombo.setSelectedItem(basedOnName);
		} else {
			basedOnCombo.setSelectedIndex(0);
			if (((AttrStyleManager) docContext.getModel().getStyleManager()).indexOf(styleName) == 0)
				basedOnCombo.setEnabled(false);
		}

		String[] items = styleSource.getRightAll();
		if (isNew)
			items = appendItem(items, styleName);
		nextCombo = new EComboBox(items, ww);
		nextCombo.added(panel, LayoutMetrics.gap, basedOnCombo.getY() + basedOnCombo.getHeight(),
				new ELabel("后续段落样式(S):", 'S'), labelWidth, this);

		nextCombo.setRenderer(new ArrowCellRenderer());
		if (!isNew) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(styleName)) {
					nextSelectedIndex = i;
					break;
				}
			}
		} else {
			nextStyleName = styleName;
		}
		nextCombo.setSelectedItem(nextStyleName);

		if (nextStyleName != null && nextStyleName.equals(styleName))
			nextIsSelf = true;

		if (basedOnType == 1) {
			basedOnCombo.setRenderer(new StyleCellRenderer());
			nextCombo.setSelectedIndex(-1);
			nextCombo.setEnabled(false);
		}

		ETitle t1 = new ETitle("格式", contentWidth);
		t1.added(panel, 0, nextCombo.getY() + nextCombo.getHeight() + LayoutMetrics.sectionGap);

		formatNames = NumberUtils2.getFontNames();

		fontCombo = new EComboBox(formatNames, UIConstants.DPIAdjust(139));
		fontCombo.added(panel, LayoutMetrics.gap, t1.getY() + t1.getHeight());
		fontCombo.setEditable(true);

		if (FontPanelSettings.language == 1) {
			sizeCombo = new EComboBox(FontOptions.fontSizeNames, UIConstants.DPIAdjust(50));
		} else {
			sizeCombo = new EComboBox(FontOptions.fontSizeStrings, UIConstants.DPIAdjust(50));
		}
		sizeCombo.added(panel, LayoutMetrics.gap + fontCombo.getWidth() + LayoutMetrics.gap, fontCombo.getY());

		sizeCombo.setEditable(true);

		JSeparator sep1 = new JSeparator(SwingConstants.VERTICAL);
		sep1.setOpaque(false);
		EBeanUtilities.added(sep1, panel,
				LayoutMetrics.gap + fontCombo.getWidth() + LayoutMetrics.gap + sizeCombo.getWidth()
						+ UIConstants.DPIAdjust(5),
				sizeCombo.getY(), UIConstants.DPIAdjust(10), sizeCombo.getHeight() - 2);

		int dx = LayoutMetrics.iconSize;
		int h = dx;
		ImageIcon boldIcon = ImageLoader.getIcon(182);
		boldButton = new EToggleButton("加粗", boldIcon, false);
		boldButton.setToolTipText("加粗");
		boldButton.added(panel, LayoutMetrics.gap + fontCombo.getWidth() + LayoutMetrics.gap + sizeCombo.getWidth()
				+ UIConstants.DPIAdjust(5) + sep1.getWidth() - UIConstants.DPIAdjust(3), sizeCombo.getY(), dx, h,
				this);

		ImageIcon italicIcon = ImageLoader.getIcon(211);
		italicButton = new EToggleButton("倾斜", italicIcon, false);
		italicButton.setToolTipText("倾斜");
		italicButton.added(panel, LayoutMetrics.gap + fontCombo.getWidth() + LayoutMetrics.gap
				+ sizeCombo.getWidth() + UIConstants.DPIAdjust(5) + sep1.getWidth()
				- UIConstants.DPIAdjust(3) + boldButton.getWidth() + LayoutMetrics.gap, sizeCombo.getY(), dx, h,
				this);

		int codeType = mainControl.getMainApp().getCodeType();
		hasComplexScript = (codeType == 1 || codeType == 0xF || codeType == 0x16);
		if (hasComplexScript) {
			scopeCombo = new EComboBox(scriptItemsComplex, ofx);
		} else {
			scopeCombo = new EComboBox(scriptItems, ofx);
		}

		scopeCombo.added(panel, LayoutMetrics.gap + fontCombo.getWidth() + LayoutMetrics.gap + sizeCombo.getWidth()
				+ UIConstants.DPIAdjust(5) + sep1.getWidth() - UIConstants.DPIAdjust(3) + boldButton.getWidth()
				+ LayoutMetrics.gap + italicButton.getWidth() + LayoutMetrics.gap, italicButton.getY());
		if (hasComplexScript) {
			scopeCombo.setSelectedIndex(3);
		} else {
			scopeCombo.setSelectedIndex(2);
		}

		ETitle t2 = new ETitle("", contentWidth);
		t2.added(panel, LayoutMetrics.gap, scopeCombo.getY() + scopeCombo.getHeight() - UIConstants.DPIAdjust(4));

		ImageIcon alignLeftIcon = ImageLoader.getIcon(178);

		alignLeftButton = new EToggleButton("左对齐", alignLeftIcon, false);
		alignLeftButton.setToolTipText("左对齐");
		int x = LayoutMetrics.gap;
		alignLeftButton.added(panel, x, t2.getY() + t2.getHeight() - 2, dx, h, this);

		x = x + (alignLeftButton.getWidth() + LayoutMetrics.gap);
		ImageIcon alignCenterIcon = ImageLoader.getIcon(197);
		alignCenterButton = new EToggleButton("居中对齐", alignCenterIcon, false);

		alignCenterButton.setToolTipText("居中对齐");
		alignCenterButton.added(panel, x, alignLeftButton.getY(), dx, h, this);

		x = x + (alignCenterButton.getWidth() + LayoutMetrics.gap);
		ImageIcon alignRightIcon = ImageLoader.getIcon(179);
		alignRightButton = new EToggleButton("右对齐", alignRightIcon, false);
		alignRightButton.setToolTipText("右对齐");
		alignRightButton.added(panel, x, alignLeftButton.getY(), dx, h, this);

		x = x + (LayoutMetrics.gap + alignRightButton.getWidth());
		ImageIcon alignJustifyIcon = ImageLoader.getIcon(212);
		alignJustifyButton = new EToggleButton("两端对齐", alignJustifyIcon, false);
		alignJustifyButton.setToolTipText("两端对齐");
		alignJustifyButton.added(panel, x, alignLeftButton.getY(), dx, h, this);

		x = x + (alignJustifyButton.getWidth() + LayoutMetrics.gap);

		JSeparator sep2 = new JSeparator(SwingConstants.VERTICAL);
		sep2.setOpaque(false);

		EBeanUtilities.added(sep2, panel, x, alignJustifyButton.getY(), UIConstants.DPIAdjust(10),
				alignJustifyButton.getHeight() - 2);

		x = x + sep2.getWidth();
		ImageIcon singleSpacingIcon = ImageLoader.getIcon(160);
		spacingSingleButton = new EToggleButton("单倍间距", singleSpacingIcon, false);
		spacingSingleButton.setToolTipText("单倍间距");
		spacingSingleButton.added(panel, x, alignJustifyButton.getY(), dx, h, this);
		x = x + (spacingSingleButton.getWidth() + LayoutMetrics.gap);
		ImageIcon spacing15Icon = ImageLoader.getIcon(159);
		spacing15Button = new EToggleButton("1.5 倍间距", spacing15Icon, false);
		spacing15Button.setToolTipText("1.5 倍间距");
		spacing15Button.added(panel, x, alignJustifyButton.getY(), dx, h, this);
		x = x + (spacing15Button.getWidth() + LayoutMetrics.gap);
		ImageIcon spacingDoubleIcon = ImageLoader.getIcon(158);
		spacingDoubleButton = new EToggleButton("双倍间距", spacingDoubleIcon, false);
		spacingDoubleButton.setToolTipText("双倍间距");
		spacingDoubleButton.added(panel, x, alignJustifyButton.getY(), dx, h, this);
		x = x + (spacingDoubleButton.getWidth() + LayoutMetrics.gap);

		JSeparator separator1 = new JSeparator(SwingConstants.VERTICAL);
		separator1.setOpaque(false);
		EBeanUtilities.added(separator1, panel, x, alignJustifyButton.getY(), UIConstants.DPIAdjust(10),
				alignJustifyButton.getHeight() - 2);
		x = x + separator1.getWidth();
		ImageIcon addParaSpaceIcon = ImageLoader.getIcon(3101);
		addParaSpaceButton = new EToggleButton("增加段落间距", addParaSpaceIcon, false);
		addParaSpaceButton.setToolTipText("增加段落间距");
		EBeanUtilities.added(addParaSpaceButton, panel, x, alignJustifyButton.getY(), dx, h);
		x += addParaSpaceButton.getWidth() + LayoutMetrics.gap;
		ImageIcon reduceParaSpaceIcon = ImageLoader.getIcon(3102);
		reduceParaSpaceButton = new EToggleButton("减少段落间距", reduceParaSpaceIcon, false);
		reduceParaSpaceButton.setToolTipText("减少段落间距");
		EBeanUtilities.added(reduceParaSpaceButton, panel, x, alignJustifyButton.getY(), dx, h);
		x += reduceParaSpaceButton.getWidth() + LayoutMetrics.gap;

		JSeparator separator2 = new JSeparator(SwingConstants.VERTICAL);
		separator2.setOpaque(false);
		EBeanUtilities.added(separator2, panel, x, alignJustifyButton.getY(), UIConstants.DPIAdjust(10),
				alignJustifyButton.getHeight() - 2);
		x += separator2.getWidth();
		ImageIcon decreaseIndentIcon = ImageLoader.getIcon(202);
		decreaseIndentButton = new EToggleButton("减少缩进量", decreaseIndentIcon, false);
		decreaseIndentButton.setToolTipText("减少缩进量");
		EBeanUtilities.added(decreaseIndentButton, panel, x, alignJustifyButton.getY(), dx, h);
		x += decreaseIndentButton.getWidth() + LayoutMetrics.gap;
		ImageIcon increaseIndentIcon = ImageLoader.getIcon(210);
		increaseIndentButton = new EToggleButton("增加缩进量", increaseIndentIcon, false);
		increaseIndentButton.setToolTipText("增加缩进量");
		EBeanUtilities.added(increaseIndentButton, panel, x, alignJustifyButton.getY(), dx, h);

		previewPane = new PreviewPanel(mainControl, docContext.getModel(), styleObject
				.getLayerIndex(), contentWidth - 2 * LayoutMetrics.gap, UIConstants.DPIAdjust(100), isNew,
				sampleText);
		panel.add(previewPane.getComponent());
		EBeanUtilities.added(previewPane.getComponent(), panel, LayoutMetrics.gap,
				increaseIndentButton.getY() + increaseIndentButton.getHeight() + LayoutMetrics.sectionGap,
				contentWidth - 2 * LayoutMetrics.gap, UIConstants.DPIAdjust(100));
		descriptionArea = new ETextArea("", contentWidth - 2 * LayoutMetrics.gap + UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(50), true);
		descriptionArea.setSelectionColor(panel.getBackground());
		descriptionArea.setReadOnlyStyle(true);
		descriptionArea.setBackground(panel.getBackground());
		descriptionArea.added(panel, LayoutMetrics.gap - UIConstants.DPIAdjust(2),
				previewPane.getComponent().getY() + previewPane.getComponent().getHeight() + 2, null, 0,
				this);

		descriptionArea.setEditable(false);
		descriptionArea.setFocusable(false);

		formatButton = new EButton("格式(O)", 'O');
		formatButton.added(panel, 0, bottomPlacement - LayoutMetrics.buttonHeight, this);

		addToTemplateBox = new ECheckBox("添加到模板(A)", false, 'A', this, null);
		addToTemplateBox.added(panel, 0,
				bottomPlacement - 2 * LayoutMetrics.buttonHeight - LayoutMetrics.sectionGap);

		ok = new EButton("确定", panel, contentWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.gap,
				bottomPlacement - LayoutMetrics.buttonHeight, this);

		if (builtIn) {
			nextCombo.setEnabled(false);
			alignLeftButton.setEnabled(false);
			alignCenterButton.setEnabled(false);
			alignRightButton.setEnabled(false);
			alignJustifyButton.setEnabled(false);
			spacingSingleButton.setEnabled(false);
			spacing15Button.setEnabled(false);
			spacingDoubleButton.setEnabled(false);
			addParaSpaceButton.setEnabled(false);
			reduceParaSpaceButton.setEnabled(false);
			decreaseIndentButton.setEnabled(false);
			increaseIndentButton.setEnabled(false);
		}

		boolean hasAutoUpdateState = originalAutoUpdate == 2;
		boolean isAutoChanged = originalAutoUpdate == 1;

		autoUpdateBox = new ECheckBox("自动更新(U)", hasAutoUpdateState, 'U', this, null,
				isAutoChanged);

		autoUpdateBox.added(panel, contentWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.gap - 0,
				addToTemplateBox.getY());

		cancel = new EButton("取消", panel, contentWidth - LayoutMetrics.buttonWidth,
				bottomPlacement - LayoutMetrics.buttonHeight, this);

		refreshState();
		addListeners();
		setButton(ok, cancel);
	}

	/**
	 * Refresh the state of the dialog's components.
	 */
	private void refreshState() {
		refreshFormatting();
		if (basedOnType == 0) {
			refreshAlignment();
		} else {
			// 字符样式时
			alignLeftButton.setSelected(true);
			alignLeftButton.setEnabled(false);
			alignRightButton.setSelected(false);
			alignRightButton.setEnabled(false);
			alignCenterButton.setSelected(false);
			alignCenterButton.setEnabled(false);
			alignJustifyButton.setSelected(false);
			alignJustifyButton.setEnabled(false);
			spacingSingleButton.setSelected(false);
			spacingSingleButton.setEnabled(false);
			spacing15Button.setSelected(false);
			spacing15Button.setEnabled(false);
			spacingDoubleButton.setSelected(false);
			spacingDoubleButton.setEnabled(false);
			addParaSpaceButton.setEnabled(false);
			reduceParaSpaceButton.setEnabled(false);
			increaseIndentButton.setEnabled(false);
			decreaseIndentButton.setEnabled(false);
			nextCombo.setEnabled(false);
			autoUpdateBox.setEnabled(false);
			nextCombo.setSelectedIndex(-1);
		}
		refreshPreview();
		refreshDescription();
	}

	/**
	 * 更新预览
	 */
	private void refreshPreview() {
		previewPane.setStyle(styleObject);
		previewPane.getComponent().repaint();
	}

	/**
	 * @param items
	 * @param item last
	 * @return String[]
	 */
	private String[] appendItem(String[] items, String item) {
		String[] newItems = new String[items.length + 1];
		System.arraycopy(items, 0, newItems, 0, items.length);
		System.arraycopy(new String[] { item }, 0, newItems, items.length, 1);
		return newItems;
	}

	/**
	 * 取所选文本框或光标所在段落的文本（最多200个字符）。
	 *
	 * @param docContext
	 * @return String
	 */
	private String getSelectedText(TextEditor docContext) {
		DocumentModel model = docContext.getModel();
		IShapeMediator shapEditor = docContext.getShapeMediator();
		ISolidObject[] objs;
		if (shapEditor == null) {
			objs = null;
		} else {
			objs = ShapeObjectUtils.getSelectedChildren(((ShapeEditor) shapEditor).getSelectedObjects());
		}
		if (objs != null) {
			if (objs.length > 1 || !(objs[0].getDataByPointer() instanceof TextContent)) {
				return "";
			}
			if (!(objs[0].isEditing())) {
				long id = ((TextContent) objs[0].getDataByPointer()).getContentOffset();
				return RangeOps.getTextRange(model, id, Math.min(200L, model.getLeafElement(id).getLength(model)));
			}
		}
		TextRun run = model.getLeafElement(docContext.getSelectionRanges()[2]);
		long end = run.getLength(model) - 1L;
		return RangeOps.getTextRange(model, run.getStartOffset(model), Math.min(200L, end));
	}

	@SuppressWarnings("unchecked")
	private void loadStyle() {
		builtIn = styleSource.isChanged();
		docContext = EditorHelper.getActiveEditor(mainControl);
		sampleText = getSelectedText(docContext);
		sampleText = sampleText.replaceAll(String.valueOf('\u0014'), "");
		sampleText = sampleText.replaceAll(String.valueOf('\b'), "");
		sampleText = sampleText.replaceAll(String.valueOf('\u0007'), "");
		if (sampleText.equals("\n")) {
			sampleText = "";
		}
		String[] items = new String[styleSource.getRightAll().length + 1];

		String[] stArr = styleSource.getRightAll();
		System.arraycopy(noStyleItems, 0, items, 0, 1);
		System.arraycopy(stArr, 0, items, 1, stArr.length);

		bodyModel = new DefaultComboBoxModel(items);
		items = new String[styleSource.getLeftAll().length + 1];
		String[] bbReStArr = styleSource.getLeftAll();
		System.arraycopy(basicAttrItems, 0, items, 0, 1);
		System.arraycopy(bbReStArr, 0, items, 1, bbReStArr.length);
		basicModel = new DefaultComboBoxModel(items);

		loadAttributes();
		basedOnType = styleObject.getZOrder();
		if (!isNew) {
			styleName = styleObject.getTitle();
			basedOnName = styleObject.getSourceName();
			nextStyleName = styleObject.getLabel();
			if (nextStyleName == null)
				nextStyleName = styleName;
			originalAutoUpdate = styleObject.getStatus();
			// 基于列表中去掉自己
			if (basedOnType == 1
					&& basicModel.getIndexOf(styleName) != -1)
				basicModel.removeElement(styleName);
			if (basedOnType == 0
					&& bodyModel.getIndexOf(styleName) != -1)
				bodyModel.removeElement(styleName);
			styleObject.setFlipped(false);
			AttrStyleManager manager = (AttrStyleManager) docContext.getModel().getStyleManager();
			nameEditable = manager.getStyleCategory(manager.getStyleId(styleName)) == 0xFFE;
		} else {
			basedOnName = styleObject.getTitle();
			styleName = makeUniqueName("样式", styleSource.getRightScopes());
			styleObject.setTitle(styleName);
			styleObject.setStatus((byte) 0);
			styleObject.setSourceName(basedOnName);
			styleObject.setFlipped(true);
			nameEditable = true;
		}
	}

	/**
	 * 载入字符、段落及标尺属性
	 */
	private void loadAttributes() {
		charAttr = styleObject.getAttrData();
		if (charAttr != null) {
			westFont = charAttr.getLatinFontName();
			eastAsiaFont = charAttr.getAsiaFontName();
			complexFont = charAttr.getComplexFontName();
			fontStyleFlags = charAttr.getFontStyle();
			fontSize = charAttr.getFontSize();
			complexFontSize = charAttr.getComplexFontSize();
		}

		paraAttr = styleObject.getLayout();
		if (paraAttr != null) {
			indentLeft = paraAttr.getSpaceBefore();
			indentLeftChars = paraAttr.getSpaceBeforeLines();
			indentRight = paraAttr.getSpaceAfter();
			indentRightChars = paraAttr.getSpaceAfterLines();
			spaceBefore = paraAttr.getLeftIndent();
			spaceAfter = paraAttr.getLeftIndentChars();
			alignment = paraAttr.getAlignment();
			lineSpacing = paraAttr.getLineSpacingType();
		}

		borderInfo = styleObject.getPrimaryStyle();
		extraInfo = styleObject.getBorderAttr();
		tabStops = styleObject.getPoints();
		tabStopPositions = styleObject.getWeights();
		indentInfo = styleObject.getFrame();
		if (indentInfo == null)
			indentInfo = new BorderData();
		loadRuler(true);
		syncIndent();

		hasRuler = (rulerInfo != null);
	}

	/**
	 * 把段落的首行缩进同步到标尺属性。
	 */
	void syncIndent() {
		DrawSource ds = styleObject.getLayout();
		float fl;
		if (ds.getSpecialIndentType() == 1) {// 首行缩进
			if (ds.isSpecialIndentInChars()) {// 字符为单位
				fl = DlgUtility.fromCharUnits(ds.getSpecialIndentChars());
			} else {
				fl = ds.getSpecialIndent();
			}
		} else {
			fl = 0;
		}
		indentInfo.setFirstIndent(fl);
		styleObject.setFrame(indentInfo);
	}

	/**
	 * 由标尺属性设置制表位及段落的左缩进、首行缩进。
	 */
	void loadRuler(boolean isLoadAllRuler) {
		if (indentInfo != null) {
			if (indentInfo.isEnabled()) {
				rulerInfo = (Paragraph) indentInfo.getRulerItem().clone();
				if (rulerInfo.getType() == 0 && !rulerInfo.isCleared()) {
					float position = rulerInfo.getPosition();
					boolean found = false;
					if (isLoadAllRuler && tabStopPositions != null) {
						for (int i = 0; i < tabStopPositions.length; i++) {
							if (Math.abs(position - tabStopPositions[i]) < 1.225F) {
								found = true;
								break;
							}
						}
					}
					if (!found) {
						selectedTabPosition = new Float(position);
						if (!isLoadAllRuler) {
							updateTabStops();
						}
					}
				} else {
					selectedTabPosition = null;
				}
				float min = Math.min(rulerInfo.getFirstIndent(), rulerInfo.getLeftIndent());
				float importantMount = rulerInfo.getFirstIndent() - rulerInfo.getLeftIndent();

				if (!isLoadAllRuler || (!paraAttr.isLeftIndentSet() && paraAttr.getLeftIndent() == 0.0F)) {
					paraAttr.setLeftIndent(min);
					paraAttr.setLeftIndentInChars(false);
					paraAttr.setLeftIndentSet(true);
				}
				if (!isLoadAllRuler || (!paraAttr.isSpecialIndentSet() && paraAttr.getSpecialIndentType() == 0
						&& paraAttr.getSpecialIndent() == 0.0F)) {
					paraAttr.setSpecialIndentType(importantMount == 0.0F ? 0 : importantMount > 0.0F ? 1 : 2);
					paraAttr.setSpecialIndent(importantMount);
					paraAttr.setSpecialIndentInChars(false);
					paraAttr.setSpecialIndentSet(true);
					paraAttr.setSpecialIndentTypeSet(true);
				}
			} else if (!isLoadAllRuler) {
				paraAttr.setLeftIndentInChars(false);
				paraAttr.setLeftIndent(0.0F);
				paraAttr.setSpecialIndentInChars(false);
				paraAttr.setSpecialIndent(0.0F);
				paraAttr.setSpecialIndentType(0);
			}
		} else {
			rulerInfo = null;
			selectedTabPosition = null;
		}
	}

	private void refreshFormatting() {

		refreshNames();
		if (fontStyleFlags == 2) {
			italicButton.setSelected(true);
			boldButton.setSelected(false);
		} else if (fontStyleFlags == 1) {
			boldButton.setSelected(true);
			italicButton.setSelected(false);
		} else if (fontStyleFlags == 3) {
			italicButton.setSelected(true);
			boldButton.setSelected(true);
		} else {
			italicButton.setSelected(false);
			boldButton.setSelected(false);
		}

		applyBold(false);
		applyItalic(false);
		applySize(false, false);
	}

	/**
	 * 按所选脚本区域显示字体与字号。
	 */
	private void refreshNames() {
		String size = NumberUtils2.format(fontSize);
		String complexScriptSize = NumberUtils2.format(complexFontSize);
		int rangeIndex = scopeCombo.getSelectedIndex();
		if (rangeIndex == 0) {

			if (westFont == null || eastAsiaFont == null || complexFont == null) {
				cachedFormatName = "";
				fontCombo.getEditor().setItem("");
			} else if (westFont.equals(eastAsiaFont)
					&& (!hasComplexScript || eastAsiaFont.equals(complexFont))) {
				String fontName = westFont;
				cachedFormatName = fontName;
				fontCombo.getEditor().setItem(fontName);
			} else {
				cachedFormatName = "";
				fontCombo.getEditor().setItem("");
			}
			if (hasComplexScript && (!size.equals(complexScriptSize))) {
				formatText = "";
				sizeCombo.setSelectedItem(formatText);
			} else {
				formatText = size;
				suppressEvents = true;
				sizeCombo.setSelectedItem(formatText);
				suppressEvents = false;
			}
		} else if (rangeIndex == 1) {
			if (westFont != null) {
				cachedFormatName = westFont;
				fontCombo.getEditor().setItem(westFont);
			} else {
				cachedFormatName = "";
				fontCombo.getEditor().setItem("");
			}
			formatText = size;
			suppressEvents = true;
			sizeCombo.setSelectedItem(formatText);
			suppressEvents = false;
		} else if (rangeIndex == 2) {
			if (eastAsiaFont != null) {
				cachedFormatName = eastAsiaFont;
				fontCombo.getEditor().setItem(eastAsiaFont);
			} else {
				cachedFormatName = "";
				fontCombo.getEditor().setItem("");
			}
			formatText = size;
			suppressEvents = true;
			sizeCombo.setSelectedItem(formatText);
			suppressEvents = false;
		} else if (rangeIndex == 3) {
			if (complexFont != null) {
				cachedFormatName = complexFont;
				fontCombo.getEditor().setItem(complexFont);
			} else {
				cachedFormatName = "";
				fontCombo.getEditor().setItem("");
			}
			formatText = complexScriptSize;
			suppressEvents = true;
			sizeCombo.setSelectedItem(formatText);
			suppressEvents = false;
		}
	}

	private void refreshAlignment() {
		setAlignButtons(alignment);
		setSpacingButtons(lineSpacing);
	}

	/**
	 * @param state 状态
	 */
	private void setSpacingButtons(int state) {
		if (state == 0) {
			spacingSingleButton.setSelected(true);
			spacing15Button.setSelected(false);
			spacingDoubleButton.setSelected(false);
		} else if (state == 1) {
			spacingSingleButton.setSelected(false);
			spacing15Button.setSelected(true);
			spacingDoubleButton.setSelected(false);
		} else if (state == 2) {
			spacingSingleButton.setSelected(false);
			spacing15Button.setSelected(false);
			spacingDoubleButton.setSelected(true);
		} else {
			spacingSingleButton.setSelected(false);
			spacing15Button.setSelected(false);
			spacingDoubleButton.setSelected(false);
		}
	}

	/**
	 * @param state 状态
	 */
	private void setAlignButtons(int state) {
		if (state == 0) {
			alignLeftButton.setSelected(true);
			alignCenterButton.setSelected(false);
			alignRightButton.setSelected(false);
			alignJustifyButton.setSelected(false);
		} else if (state == 1) {
			alignLeftButton.setSelected(false);
			alignCenterButton.setSelected(true);
			alignRightButton.setSelected(false);
			alignJustifyButton.setSelected(false);
		} else if (state == 2) {
			alignLeftButton.setSelected(false);
			alignCenterButton.setSelected(false);
			alignRightButton.setSelected(true);
			alignJustifyButton.setSelected(false);
		} else if (state == 3) {
			alignLeftButton.setSelected(false);
			alignCenterButton.setSelected(false);
			alignRightButton.setSelected(false);
			alignJustifyButton.setSelected(true);
		} else {
			alignLeftButton.setSelected(false);
			alignCenterButton.setSelected(false);
			alignRightButton.setSelected(false);
			alignJustifyButton.setSelected(false);
		}
	}

	/**
	 * <br>从items中过滤baseName开头的项，提取其后的数字，
	 * 获得满足特定规则的最小值（含1）
	 *
	 * @param baseName 名称前缀，如：“样式”……
	 * @param items 样式名集
	 * @return 名称前缀+最小正整数（含1）
	 */
	private String makeUniqueName(String baseName, String[] items) {

		if (items == null)
			return baseName + 1;

		int start = new String(baseName).length();
		ArrayList list = new ArrayList();
		int length = items.length;

		for (int i = 0; i < length; i++) {
			if (items[i].startsWith(baseName) && items[i].length() > start) {
				int value = FontProvider.parseNumber(items[i].substring(start).trim());
				if (value > 0)
					list.add(Integer.valueOf(value));
			}
		}

		int total = list.size();
		if (total == 0) {
			list.clear();
			return baseName + 1;
		}

		Object[] numbers = list.toArray();
		Arrays.sort(numbers);
		int firstValue = (Integer) numbers[0];

		if (firstValue == 1) {
			int previous = firstValue;
			// iterate thru rest of items (if any)
			for (int i = 1; i < total; i++) {
				int newval = ((Integer) numbers[i]).intValue();
				if (newval > previous + 1) {
					list.clear();
					return baseName + (previous + 1);
				}
				previous++;
			}
			list.clear();
			return baseName + (previous + 1);
		} else {
			list.clear();
			return baseName + 1;
		}
	}

	/**
	 * @param updateAll 检查输入并提示？
	 * @param sign 更新描述与预览？
	 * @return boolean
	 */
	private boolean applySize(boolean updateAll, boolean sign) {
		formatText = sizeCombo.editor.getText();
		float size = 0;
		if (formatText.length() == 0)
			return true;// 当为空时，应不报错，同时直接返回。

		try {
			size = Float.parseFloat(formatText);
		} catch (NumberFormatException e) {
			if (!updateAll
					|| sizeCombo.editor.getText().equals(
							sizeCombo.getSelectedItem())) {
				size = 12;
			} else {
				MessageBox.show("w10611");
				sizeCombo.editor.requestFocus();
				return false;
			}
		}
		if (updateAll && (size > 1638 || size < 1)) {
			MessageBox.showMessage(this, "w10347");
			sizeCombo.editor.requestFocus();
			size = 12;
			return false;
		}

		int pointIndex = FontOptions.reversedPointSizes.length;
		if (sizeCombo.editor.getText().equals(sizeCombo.getSelectedItem())) {
			int idx = sizeCombo.getSelectedIndex();
			if (idx >= 0 && idx < pointIndex) {
				size = FontOptions.reversedPointSizes[idx];
				CharacterStyle.applyOnSet = true;
			} else {
				CharacterStyle.applyOnSet = false;
			}
		} else {
			CharacterStyle.applyOnSet = false;
		}
		applyFontSize(size, sign);

		if (sign) {
			refreshDescription();
			refreshPreview();
		}

		return true;
	}

	/**
	 * 按所选脚本区域应用字号。
	 */
	private void applyFontSize(float size, boolean sign) {
		int rangeIndex = scopeCombo.getSelectedIndex();
		float fontSize;
		if (rangeIndex == 0) {
			fontSize = charAttr.getFontSize();
			float fs = charAttr.getComplexFontSize();
			charAttr.setFontSize(size);
			charAttr.setComplexFontSize(size);
			this.fontSize = size;
			this.complexFontSize = size;

			if (!charAttr.isFontSizeSet())
				charAttr.setFontSizeSet((fontSize != size && sign));
			if (!charAttr.isComplexFontSizeSet())
				charAttr.setComplexFontSizeSet((fs != size && sign));
		} else if (rangeIndex == 1 || rangeIndex == 2) {
			fontSize = charAttr.getFontSize();
			charAttr.setFontSize(size);
			this.fontSize = size;
			if (!charAttr.isFontSizeSet())
				charAttr.setFontSizeSet(fontSize != size && sign);
		} else if (rangeIndex == 3) {
			float fs = charAttr.getComplexFontSize();
			charAttr.setComplexFontSize(size);
			this.complexFontSize = size;
			if (!charAttr.isComplexFontSizeSet())
				charAttr.setComplexFontSizeSet((fs != size && sign));
		}
	}

	/**
	 * 按所选脚本区域应用字体。
	 */
	private boolean applyFontName(boolean update) {

		String fontName = fontCombo.editor.getText();
		int result = 0;
		if (cachedFormatName.equals(fontName))
			return true;

		if (update && (!formatNames.contains(fontName))) {
			result = MessageBox.confirm(this, "c51019", fontName, "", 2097152);
			fontCombo.editor.requestFocus();
		}

		if (result == 0) {
			cachedFormatName = fontName;

			if (scopeCombo.getSelectedIndex() == 0) {
				eastAsiaFont = fontName;
				westFont = fontName;
				complexFont = fontName;
				charAttr.setAsiaFontName(eastAsiaFont);
				charAttr.setAsiaFontSet(true);
				charAttr.setLatinFontName(westFont);
				charAttr.setLatinFontSet(true);
				charAttr.setComplexFontName(complexFont);
				charAttr.setComplexFontSet(true);
			} else if (scopeCombo.getSelectedIndex() == 1) {
				westFont = fontName;
				charAttr.setLatinFontName(westFont);
				charAttr.setLatinFontSet(true);
			} else if (scopeCombo.getSelectedIndex() == 2) {
				eastAsiaFont = fontName;
				charAttr.setAsiaFontName(eastAsiaFont);
				charAttr.setAsiaFontSet(true);
			} else {
				complexFont = fontName;
				charAttr.setComplexFontName(complexFont);
				charAttr.setComplexFontSet(true);
			}
			refreshDescription();
			refreshPreview();
			return true;
		} else {
			if (scopeCombo.getSelectedIndex() == 0) {
				fontCombo.editor.setText(cachedFormatName);
			} else if (scopeCombo.getSelectedIndex() == 1) {
				fontCombo.editor.setText(westFont);
			} else if (scopeCombo.getSelectedIndex() == 2) {
				fontCombo.editor.setText(eastAsiaFont);
			} else {
				fontCombo.editor.setText(complexFont);
			}
		}
		return false;
	}

	private void addListeners() {
		fontCombo.editor.addKeyListener(this);
		fontCombo.editor.addFocusListener(this);
		sizeCombo.editor.addKeyListener(this);
		sizeCombo.editor.addFocusListener(this);
		alignLeftButton.addActionListener(this);
		alignRightButton.addActionListener(this);
		alignCenterButton.addActionListener(this);
		alignJustifyButton.addActionListener(this);
		spacingSingleButton.addActionListener(this);
		spacing15Button.addActionListener(this);
		spacingDoubleButton.addActionListener(this);
		boldButton.addActionListener(this);
		italicButton.addActionListener(this);
		addParaSpaceButton.addActionListener(this);
		reduceParaSpaceButton.addActionListener(this);
		increaseIndentButton.addActionListener(this);
		decreaseIndentButton.addActionListener(this);
		formatButton.addActionListener(this);
		ok.addActionListener(this);
		nameField.getTextModel().addTextEventListener(this);

		basedOnCombo.addItemListener(this);
		nextCombo.addItemListener(this);
		typeCombo.addItemListener(this);
		scopeCombo.addItemListener(this);
		sizeCombo.addItemListener(this);
		fontCombo.addItemListener(this);
		autoUpdateBox.addActionListener(this);
	}

	/**
	 * 点击/回车动作事件
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (suppressEvents)
			return;
		Object source = e.getSource();

		if (source == alignLeftButton) {
			alignment = 0;
			setAlignButtons(alignment);
			paraAttr.setAlignmentSet(true);
			paraAttr.setAlignment(0);
			refreshPreview();
			refreshDescription();
		} else if (source == alignCenterButton) {
			alignment = 1;
			setAlignButtons(alignment);
			paraAttr.setAlignmentSet(true);
			paraAttr.setAlignment(1);
			refreshPreview();
			refreshDescription();
		} else if (source == alignRightButton) {
			alignment = 2;
			setAlignButtons(alignment);
			paraAttr.setAlignmentSet(true);
			paraAttr.setAlignment(2);
			refreshPreview();
			refreshDescription();
		} else if (source == alignJustifyButton) {
			alignment = 3;
			setAlignButtons(alignment);
			paraAttr.setAlignmentSet(true);
			paraAttr.setAlignment(3);
			refreshPreview();
			refreshDescription();
		} else if (source == spacingSingleButton) {
			lineSpacing = 0;
			setSpacingButtons(lineSpacing);
			paraAttr.setLineSpacingTypeSet(true);
			paraAttr.setLineSpacingType(0);
			paraAttr.setLineSpacingSet(true);
			paraAttr.setLineSpacing(0.0F);
			refreshPreview();
			refreshDescription();
		} else if (source == spacing15Button) {
			lineSpacing = 1;
			setSpacingButtons(lineSpacing);
			paraAttr.setLineSpacingTypeSet(true);
			paraAttr.setLineSpacingType(1);
			paraAttr.setLineSpacingSet(true);
			paraAttr.setLineSpacing(0.0F);
			refreshPreview();
			refreshDescription();
		} else if (source == spacingDoubleButton) {
			lineSpacing = 2;
			setSpacingButtons(lineSpacing);
			paraAttr.setLineSpacingTypeSet(true);
			paraAttr.setLineSpacingType(2);
			paraAttr.setLineSpacingSet(true);
			paraAttr.setLineSpacing(0.0F);
			refreshPreview();
			refreshDescription();
		} else if (source == addParaSpaceButton) {
			if (!paraAttr.isAutoSpaceBefore()) {
				paraAttr.setSpaceBeforeSet(true);
				paraAttr.setSpaceAfterSet(true);
				if (indentLeftChars != 0) {
					indentLeftChars = indentLeftChars + (float) 0.5;
					paraAttr.setSpaceBeforeLines(indentLeftChars);
					paraAttr.setSpaceBeforeInLines(true);
				} else {
					indentLeft = indentLeft + (float) UIConstants.DPIAdjust(6);
					paraAttr.setSpaceBefore(indentLeft);
					paraAttr.setSpaceBeforeInLines(false);
				}
			}
			if (!paraAttr.isAutoSpaceAfter()) {
				if (indentRightChars != 0) {
					indentRightChars = indentRightChars + (float) 0.5;
					paraAttr.setSpaceAfterLines(indentRightChars);
					paraAttr.setSpaceAfterInLines(true);
				} else {
					indentRight = indentRight + (float) UIConstants.DPIAdjust(6);
					paraAttr.setSpaceAfter(indentRight);
					paraAttr.setSpaceAfterInLines(false);
				}
			}
			refreshPreview();
			refreshDescription();
			addParaSpaceButton.setSelected(false);
		} else if (source == reduceParaSpaceButton) {
			if (!paraAttr.isAutoSpaceBefore()) {
				if (indentLeftChars != 0) {
					if (indentLeftChars >= (float) 0.5) {
						indentLeftChars = indentLeftChars - (float) 0.5;
						if (indentLeftChars == 0) {
							paraAttr.setSpaceBeforeSet(true);
							paraAttr.setSpaceBeforeLines(0);
						} else {
							paraAttr.setSpaceBeforeSet(true);
							paraAttr.setSpaceBeforeLines(indentLeftChars);
							paraAttr.setSpaceBeforeInLines(true);
						}
					} else if (indentLeftChars != 0) {
						indentLeftChars = 0;
						paraAttr.setSpaceBeforeSet(true);
						paraAttr.setSpaceBeforeLines(0);
					} else {
						indentLeftChars = 0;
						paraAttr.setSpaceBeforeLines(0);
					}
				} else if (indentLeft >= UIConstants.DPIAdjust(6)) {
					indentLeft = indentLeft - (float) UIConstants.DPIAdjust(6);
					if (indentLeft == 0) {
						paraAttr.setSpaceBeforeSet(true);
						paraAttr.setSpaceBefore(0);
					} else {
						paraAttr.setSpaceBeforeSet(true);
						paraAttr.setSpaceBefore(indentLeft);
						paraAttr.setSpaceBeforeInLines(false);
					}
				} else if (indentLeft != 0) {
					indentLeft = 0;
					paraAttr.setSpaceBeforeSet(true);
					paraAttr.setSpaceBefore(0);
				} else {
					indentLeft = 0;
					paraAttr.setSpaceBefore(0);
				}
			}
			if (!paraAttr.isAutoSpaceAfter()) {
				if (indentRightChars != 0) {
					if (indentRightChars >= (float) 0.5) {
						indentRightChars = indentRightChars - (float) 0.5;
						if (indentRightChars == 0) {
							paraAttr.setSpaceAfterSet(true);
							paraAttr.setSpaceAfterLines(0);
						} else {
							paraAttr.setSpaceAfterSet(true);
							paraAttr.setSpaceAfterLines(indentRightChars);
							paraAttr.setSpaceAfterInLines(true);
						}
					} else if (indentRightChars != 0) {
						indentRightChars = 0;
						paraAttr.setSpaceAfterSet(true);
						paraAttr.setSpaceAfterLines(0);
					} else {
						indentRightChars = 0;
						paraAttr.setSpaceAfterLines(0);
					}
				} else if (indentRight >= (float) UIConstants.DPIAdjust(6)) {
					indentRight = indentRight - (float) UIConstants.DPIAdjust(6);
					if (indentRight == 0) {
						paraAttr.setSpaceAfterSet(true);
						paraAttr.setSpaceAfter(0);
					} else {
						paraAttr.setSpaceAfterSet(true);
						paraAttr.setSpaceAfter(indentRight);
						paraAttr.setSpaceAfterInLines(false);
					}
				} else if (indentRight != 0) {
					indentRight = 0;
					paraAttr.setSpaceAfterSet(true);
					paraAttr.setSpaceAfter(0);
				} else {
					indentRight = 0;
					paraAttr.setSpaceAfter(0);
				}
			}
			refreshPreview();
			refreshDescription();
			reduceParaSpaceButton.setSelected(false);
		} else if (source == increaseIndentButton) {
			if (spaceAfter != 0 || (spaceBefore == 0 && mainControl.getMainApp().useCharUnits(mainControl))) {
				spaceAfter = spaceAfter + 1;
				paraAttr.setLeftIndentInChars(true);
				paraAttr.setLeftIndentChars(spaceAfter);
			} else {
				if (defaultIndent == 0)
					defaultIndent = defaultIndentValue();
				spaceBefore = spaceBefore + defaultIndent;// 默认制表位距离
				paraAttr.setLeftIndent(spaceBefore);
			}
			paraAttr.setLeftIndentSet(true);
			refreshPreview();
			refreshDescription();
			increaseIndentButton.setSelected(false);
		} else if (source == decreaseIndentButton) {

			if (spaceAfter != 0) {
				paraAttr.setLeftIndentInChars(true);
				paraAttr.setLeftIndentSet(true);
				if (spaceAfter >= 1) {
					spaceAfter = spaceAfter - 1;
					if (spaceAfter == 0) {
						paraAttr.setLeftIndentChars(0);
					} else {
						paraAttr.setLeftIndentChars(spaceAfter);
					}
				} else {
					spaceAfter = 0;
					paraAttr.setLeftIndentChars(0);
				}
			} else {
				if (defaultIndent == 0)
					defaultIndent = defaultIndentValue();
				if (spaceBefore >= defaultIndent) {
					spaceBefore = spaceBefore - defaultIndent;
					paraAttr.setLeftIndentSet(true);
					if (spaceBefore == 0) {
						paraAttr.setLeftIndent(0);
					} else {
						paraAttr.setLeftIndent(spaceBefore);
					}
				} else if (spaceBefore != 0) {
					spaceBefore = 0;
					paraAttr.setLeftIndentSet(true);
					paraAttr.setLeftIndent(0);
				} else {
					spaceBefore = 0;
					paraAttr.setLeftIndent(0);
				}
			}
			refreshPreview();
			refreshDescription();
			decreaseIndentButton.setSelected(false);
		} else if (source == boldButton) {
			applyBold(true);
		} else if (source == italicButton) {
			applyItalic(true);
		} else if (source == formatButton) {
			EButtonMenu formatPopup = new EButtonMenu(3853);
			formatPopup.flag |= 0x40000000;
			formatPopup.exFlag |= 0x400000;
			EMenuItem fontItem = EMenuItem.create("字体(F)... ", 'F', 0, this);
			EMenuItem paraItem = EMenuItem.create("段落(P)... ", 'P', 1, this);
			EMenuItem tabStopItem = EMenuItem.create("制表位(T)... ", 'T', 2, this);
			EMenuItem borderItem = EMenuItem.create("边框(B)... ", 'B', 3, this);
			EMenuItem bulletsItem = EMenuItem.create("编号(N)... ", 'N', 4, this);

			// 段落、制表位和编号只对段落样式可用
			boolean flag = !builtIn && (typeCombo.getSelectedIndex() == 0);
			paraItem.setEnabled(flag);
			tabStopItem.setEnabled(flag);
			bulletsItem.setEnabled(flag);

			formatPopup.add(fontItem);
			formatPopup.add(paraItem);
			formatPopup.add(tabStopItem);
			formatPopup.add(borderItem);
			formatPopup.add(bulletsItem);

			if (!isNew)
				formatPopup.add(EMenuItem.create("快捷键(K)... ", 'K', 5, this));
			formatPopup.show(formatButton, 0, 0);
		} else if (source instanceof EMenuItem) {

			switch (((EMenuItem) source).order) {
			case 0:
				new FontDialog(this, true, charAttr.clone(), 9, this);

				ok.requestFocus();
				break;
			case 1:

				new ParagraphDialog(this, true, paraAttr.clone(), styleName.trim(),
						3, -1, this);
				ok.requestFocus();
				break;
			case 2:
				editTabStops();
				ok.requestFocus();
				break;
			case 3:
				List optionsList = FormatUtil.getBorderOptions(docContext);
				optionsList.set(1, ColorUtil.getColor(1));
				if (borderInfo != null) {
					optionsList.set(2, borderInfo.clone());
				}
				optionsList.set(3, builtIn ? 1 : typeCombo.getSelectedIndex());
				if (extraInfo != null) {
					optionsList.set(4, extraInfo.clone());
				}

				new BorderDialog2(this, true, 2, optionsList, this);
				ok.requestFocus();
				break;
			case 4:
				BorderDialogHelper.openBorderDialog(this, styleObject, this, styleSource.getRightAll());
				ok.requestFocus();
				break;
			case 5:
				new ShortcutDialog(mainControl, this, styleObject.getLayerIndex()).show();
				ok.requestFocus();
				break;
			default:
				ok.requestFocus();
				break;
			}
		} else if (source == autoUpdateBox) {
			styleObject.setStatus((byte) autoUpdateBox.getState());
			refreshDescription();
		} else if (source == ok) {
			if (isOK)
				return;
			if (!applyFontName(true))
				return;
			if (!applySize(true, true))
				return;

			String newName = nameField.getText().trim();

			if (newName.length() == 0) {
				nameField.setText("");
				ok.setEnabled(false);
				MessageBox.showMessage(this, "w10604");
				nameField.requestFocus();
				return;
			}
			if (isNew) {
				int length;
				String[] items = styleSource.getRightScopes();
				length = items.length;
				for (int i = 0; i < length; i++) {
					if (items[i].equals(newName)) {
						MessageBox.showMessage(this, "w10604");
						nameField.setText(newName);
						nameField.requestFocus();
						return;
					}
				}
				items = FormatLabels.styleNames;
				length = items.length;
				for (int i = 0; i < length; i++)
					if (items[i].equals(newName)) {
						MessageBox.showMessage(this, "w10604");
						nameField.setText(newName);
						nameField.requestFocus();
						return;
					}

				String[] totals = new String[items.length + 1];
				System.arraycopy(items, 0, totals, 0, items.length);
				System.arraycopy(new String[] { newName }, 0, totals, items.length, 1);
				styleSource.setRightScopes(totals);

				if (!builtIn && typeCombo.getSelectedIndex() == 0) {
					totals = styleSource.getRightAll();
					String[] newItems = new String[totals.length + 1];
					System.arraycopy(totals, 0, newItems, 0, totals.length);
					System.arraycopy(new String[] { newName }, 0, newItems, totals.length, 1);
					styleSource.setRightAll(newItems);
				} else if (typeCombo.getSelectedIndex() == 1) {
					totals = styleSource.getLeftAll();
					String[] newItems = new String[totals.length + 1];
					System.arraycopy(totals, 0, newItems, 0, totals.length);
					System.arraycopy(new String[] { newName }, 0, newItems, totals.length, 1);
					styleSource.setLeftAll(newItems);
				}
			} else {
				String oldName = styleObject.getTitle();
				if (this.nameEditable) {
					String[] totals = FormatLabels.styleNames;
					int length = totals.length;
					for (int i = 0; i < length; i++) {
						if (!totals[i].equals(oldName) && totals[i].equals(newName)) {
							MessageBox.showMessage(this, "w10604");
							nameField.setText(newName);
							nameField.requestFocus();
							return;
						}
					}
				}
				String[] items = styleSource.getRightScopes();
				int length = items.length;
				for (int i = 0; i < length; i++)
					if (!items[i].equals(oldName)) {
						if (items[i].equals(newName)) {
							MessageBox.showMessage(this, "w10604");
							nameField.setText(newName);
							nameField.requestFocus();
							return;
						}
					} else {
						items[i] = newName;
					}
			}
			styleObject.setTitle(newName);
			styleObject.setAttrData(charAttr);
			styleObject.setLayout(paraAttr);
			styleObject.setPrimaryStyle(borderInfo);
			styleObject.setBorderAttr(extraInfo);
			styleObject.setPoints(tabStops);
			styleObject.setFrame(indentInfo);
			styleObject.setZOrder(builtIn ? 1 : typeCombo.getSelectedIndex());
			if (basedOnCombo.getSelectedIndex() == 0) {// 选第一项
				styleObject.setSourceName(null);
			} else {
				styleObject.setSourceName((String) basedOnCombo.getSelectedItem());
			}
			styleObject.setLabel((String) nextCombo.getSelectedItem());
			styleObject.setKind((byte) addToTemplateBox.getState());
			styleObject.setStatus((byte) autoUpdateBox.getState());

			if (!isNew) {
				styleObject.setVisible(!nameField.getText().equals(styleName.trim()));
				styleObject.setLocked(!(typeCombo.getSelectedIndex() == basedOnType));
				styleObject.setPrintable(!((String) basedOnCombo
						.getSelectedItem()).equals(basedOnName));
				if (nextCombo.isEnabled())
					styleObject.setSelectable(!((String) nextCombo.getSelectedItem())
							.equals(nextStyleName));
				styleObject.setDeleted((byte) addToTemplateBox.getState() != originalTemplateFlag);
				styleObject.setDirty((byte) autoUpdateBox.getState() != originalAutoUpdate);
			}
			isOK = true;
			close();
		}
	}

	/**
	 * 编辑制表位
	 */
	public void editTabStops() {
		Float newTabPosition = selectedTabPosition;

		short[] newTabStops = tabStops == null ? null : (short[]) tabStops.clone();

		if (newTabPosition != null) {
			int count = newTabStops == null ? 0 : StyleUtil.getAttrTripleCount(newTabStops);
			float newPos = newTabPosition.floatValue();
			int index = -1; // index of new item
			if (count == 0 && newTabStops != null) {
				index = 0;
			} else { // determine if newPos matches anything in tab stop list
				for (int i = 0; i < count; i++) {
					if (Math.abs(newPos - StyleUtil.getFloatValue(newTabStops, i)) < 1.225F) {
						index = i;
						break;
					}
				}
			}
			if (index == -1) { // new tab stop is unique; add it
				newTabStops = SprmUtil.addTabStop(newTabStops, newPos, 6, 0);
			} else {
				newTabPosition = null; // acts as flag: no state change
			}
		}

		long pos = docContext.getSelectionStart();
		float endPosRuler = FlagUtil.getDefaultTabStop(docContext.getModel(), pos);
		Vector tsData = new Vector(7);
		tsData.add(Boolean.FALSE);
		tsData.add(Integer.valueOf(-1));
		tsData.add(newTabStops);
		tsData.add(Float.valueOf(-1584.0F));
		tsData.add(Float.valueOf(1584.0F));
		tsData.add(Float.valueOf(1.0F));
		tsData.add(Float.valueOf(endPosRuler));
		tsData.add(newTabPosition);

		// 向“制表位”对话框传递数据
		new TabStopDialog(mainControl,
				this, true, tsData, this);
	}

	/**
	 * Method called when an item's state changed.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (suppressEvents)
			return;
		Object source = e.getSource();
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (source == typeCombo) {
				suppressEvents = true;
				if (typeCombo.getSelectedIndex() == 0) {
					basedOnCombo.setModel(this.bodyModel);
					basedOnCombo.setRenderer(new ArrowCellRenderer());
					String basedOnText;
					if (basedOnType == 1) {
						basedOnText = "正文";
						basedOnCombo.setSelectedItem("正文");
					} else {
						basedOnText = basedOnName;
						basedOnCombo.setSelectedItem(basedOnName);
					}

					String nextName = nameField.getText();

					alignLeftButton.setEnabled(true);
					alignCenterButton.setEnabled(true);
					alignRightButton.setEnabled(true);
					alignJustifyButton.setEnabled(true);
					spacingSingleButton.setEnabled(true);
					spacing15Button.setEnabled(true);
					spacingDoubleButton.setEnabled(true);
					addParaSpaceButton.setEnabled(true);
					reduceParaSpaceButton.setEnabled(true);
					increaseIndentButton.setEnabled(true);
					decreaseIndentButton.setEnabled(true);
					nextCombo.setEnabled(true);
					autoUpdateBox.setEnabled(true);
					nextCombo.setSelectedItem(nextName);
					styleSource.setSelectedName(basedOnText);

					styleObject = mergeStyle((ShapeProperties) callback.execute(styleSource, 6, 10));
					styleObject.setZOrder(0);
					styleObject.setTitle(nextName);
					styleObject.setLabel(nextName);
					styleObject.setSourceName(basedOnText);
					styleObject.setFlipped(true);

					loadAttributes();
					refreshFormatting();
					refreshAlignment();
					refreshPreview();
					styleObject.setStatus((byte) autoUpdateBox.getState());
					refreshDescription();
				} else {
					basedOnCombo.setModel(this.basicModel);
					basedOnCombo.setRenderer(new StyleCellRenderer());
					String basedOnText;
					if (basedOnType == 0) {
						basedOnText = "默认段落字体";
						basedOnCombo.setSelectedItem("默认段落字体");
					} else {
						basedOnText = basedOnName;
						basedOnCombo.setSelectedItem(basedOnName);
					}
					alignLeftButton.setSelected(true);
					alignLeftButton.setEnabled(false);
					alignRightButton.setSelected(false);
					alignRightButton.setEnabled(false);
					alignCenterButton.setSelected(false);
					alignCenterButton.setEnabled(false);
					alignJustifyButton.setSelected(false);
					alignJustifyButton.setEnabled(false);
					spacingSingleButton.setSelected(false);
					spacingSingleButton.setEnabled(false);
					spacing15Button.setSelected(false);
					spacing15Button.setEnabled(false);
					spacingDoubleButton.setSelected(false);
					spacingDoubleButton.setEnabled(false);
					addParaSpaceButton.setEnabled(false);
					reduceParaSpaceButton.setEnabled(false);
					increaseIndentButton.setEnabled(false);
					decreaseIndentButton.setEnabled(false);
					nextCombo.setEnabled(false);
					autoUpdateBox.setEnabled(false);
					nextCombo.setSelectedIndex(-1);
					styleSource.setSelectedName(basedOnText);

					styleObject = mergeStyle((ShapeProperties) callback
							.execute(styleSource, 6, 10));

					styleObject.setZOrder(1);
					styleObject.setTitle(nameField.getText());
					styleObject.setLabel(null);
					styleObject.setSourceName(basedOnText);
					styleObject.setFlipped(true);

					loadAttributes();
					refreshFormatting();
					refreshPreview();
					refreshDescription();
				}
				suppressEvents = false;
			} else if (source == scopeCombo) {// 西文、中文、所有脚本
				refreshNames();
			} else if (source == sizeCombo) {
				sizeComboBusy = true;
				applySize(false, true);
				sizeComboBusy = false;
			} else if (source == fontCombo) {
				fontComboBusy = true;
				applyFontName(false);
				fontComboBusy = false;
			} else if (source == basedOnCombo) {
				onBasedOnChanged();
			} else if (source == nextCombo) {
				if (nextCombo.isEnabled() && nextCombo.getSelectedIndex() != -1) {
					if (nextCombo.getSelectedItem().equals(styleName))
						nextIsSelf = true;
					else
						nextIsSelf = false;
				}
			}
		}
	}

	/**
	 * 修改应用字型、粗体
	 *
	 * @param sign 是否应用/选中
	 */
	private void applyBold(boolean sign) {
		boolean bold = boldButton.isSelected();
		boolean italic = italicButton.isSelected();
		if (bold) {
			if (italic)
				charAttr.setFontStyle((byte) 3);
			else
				charAttr.setFontStyle((byte) 1);
		} else {
			if (italic)
				charAttr.setFontStyle((byte) 2);
			else
				charAttr.setFontStyle((byte) 0);
		}
		if (sign) {
			charAttr.setFontStyleSet(true);
			refreshDescription();
			refreshPreview();
		}
	}

	/**
	 * 修改应用字型、斜体
	 *
	 * @param sign 是否应用/选中
	 */
	private void applyItalic(boolean sign) {
		boolean bold = boldButton.isSelected();
		boolean italic = italicButton.isSelected();
		if (italic) {
			if (bold)
				charAttr.setFontStyle((byte) 3);
			else
				charAttr.setFontStyle((byte) 2);
		} else {
			if (bold)
				charAttr.setFontStyle((byte) 1);
			else
				charAttr.setFontStyle((byte) 0);
		}
		if (sign) {
			charAttr.setFontStyleSet(true);
			refreshDescription();
			refreshPreview();
		}
	}

	/**
	 * 基于的样式变更时
	 */
	private void onBasedOnChanged() {
		suppressEvents = true;
		if (typeCombo.getSelectedIndex() == 0 && basedOnCombo.getSelectedIndex() == 0) {
			String sourceName = "正文";
			String nextName = nameField.getText();

			nextCombo.setSelectedItem(nextName);
			styleSource.setSelectedName(sourceName);

			styleObject = mergeStyle((ShapeProperties) callback.execute(styleSource, 6, 10));

			styleObject.setZOrder(0);
			styleObject.setTitle(nextName);
			styleObject.setLabel(nextName);
			styleObject.setSourceName(null);
			styleObject.setFlipped(isNew);
			styleObject.setLayerIndex(styleObject.getLayerIndex());

			styleObject.getAttrData().setAsiaFontSet(true);
			styleObject.getAttrData().setLatinFontSet(true);
			styleObject.getAttrData().setFontSizeSet(true);
			styleObject.getLayout().setAlignmentSet(true);
			styleObject.getLayout().setAlignment(0);
			styleObject.getLayout().setFontAlignmentSet(true);
			styleObject.getLayout().setFontAlignment((byte) 2);
			styleObject.getLayout().setLineSpacingTypeSet(true);
			styleObject.getLayout().setLineSpacingType(0);
			styleObject.setStatus((byte) autoUpdateBox.getState());
			styleSource.setSelectedName(nextName);
			loadAttributes();
			refreshFormatting();
			refreshAlignment();
			refreshPreview();
			refreshDescription();
		} else if (typeCombo.getSelectedIndex() == 1 && basedOnCombo.getSelectedIndex() == 0) {
			String sourceName = "默认段落字体";
			String nextName = nameField.getText();
			styleSource.setSelectedName(sourceName);
			styleObject = mergeStyle((ShapeProperties) callback.execute(styleSource, 6, 10));
			styleObject.setZOrder(1);
			styleObject.setTitle(nextName);
			styleObject.setLabel(null);
			styleObject.setSourceName(null);
			styleObject.setFlipped(isNew);
			styleObject.setLayerIndex(styleObject.getLayerIndex());
			styleObject.setStatus((byte) autoUpdateBox.getState());
			styleSource.setSelectedName(nextName);

			loadAttributes();
			refreshFormatting();
			refreshPreview();
			refreshDescription();
		} else {
			String basedOnName = (String) basedOnCombo.getSelectedItem();
			String nextName = nameField.getText();

			boolean attrChanged = (styleObject.getSourceName() == null);
			if (isNew == false) {
				// 基于的样式不能以本样式为祖先
				for (int id = (Integer) callback.execute(basedOnName, 6, 12); id != Integer.MIN_VALUE; id = (Integer) callback
						.execute(id, 6, 12)) {
					if (id == styleObject.getLayerIndex()) {
						MessageBox.show("w11021");
						if (styleObject.getSourceName() == null) {
							basedOnCombo.setSelectedIndex(0);
						} else {
							basedOnCombo.setSelectedItem(styleObject.getSourceName());
						}
						suppressEvents = false;
						return;
					}
				}
			}

			styleSource.setSelectedName(basedOnName);

			ShapeProperties object = (ShapeProperties) callback.execute(styleSource, 6, 10);

			if (attrChanged) {
				setDefaultFlags(false);
			}
			styleObject = mergeStyle(object);
			styleObject.setZOrder(typeCombo.getSelectedIndex());
			styleObject.setTitle(nextName);
			styleObject.setLabel(null);
			styleObject.setSourceName(basedOnName);
			styleObject.setFlipped(isNew);
			styleObject.setLayerIndex(styleObject.getLayerIndex());
			styleObject.setStatus((byte) autoUpdateBox.getState());
			styleSource.setSelectedName(nextName);

			loadAttributes();
			refreshFormatting();
			if (typeCombo.getSelectedIndex() == 0)
				refreshAlignment();

			if (attrChanged)
				setDefaultFlags(true);

			refreshPreview();
			refreshDescription();
		}
		suppressEvents = false;
	}

	/**
	 * @param signedOrVerified value
	 */
	private void setDefaultFlags(boolean signedOrVerified) {
		if (styleObject.getLayout().isFontAlignmentSet()) {
			styleObject.getLayout().setFontAlignmentSet(signedOrVerified);
		}
		if (styleObject.getLayout().getAlignment() == 0) {
			styleObject.getLayout().setAlignmentSet(signedOrVerified);
		}
		if (styleObject.getLayout().getLineSpacingType() == 0) {
			styleObject.getLayout().setLineSpacingTypeSet(signedOrVerified);
		}
	}

	/**
	 * Apply user's new style settings (from the Dialog) to the style.
	 *
	 * @param newStyle New style.
	 * @return the dialog's style object
	 */
	private ShapeProperties mergeStyle(ShapeProperties newStyle) {
		styleObject.setAttrData(copyCharAttr(styleObject.getAttrData(), newStyle.getAttrData()));
		styleObject.setLayout(copyParaAttr(styleObject.getLayout(), newStyle.getLayout()));
		styleObject.setPrimaryStyle(newStyle.getPrimaryStyle());
		styleObject.setBorderAttr(newStyle.getBorderAttr());
		styleObject.setPoints(newStyle.getPoints());
		styleObject.setWeights(newStyle.getWeights());
		styleObject.setFrame(newStyle.getFrame());
		return styleObject;
	}

	private CharacterStyle copyCharAttr(CharacterStyle oldAttr, CharacterStyle newAttr) {
		if (oldAttr.getLatinFontName() != null && oldAttr.isLatinFontSet()) {
			newAttr.setLatinFontSet(true);
			newAttr.setLatinFontName(oldAttr.getLatinFontName());// 西文字体
		}
		if (oldAttr.getAsiaFontName() != null && oldAttr.isAsiaFontSet()) {
			newAttr.setAsiaFontSet(true);
			newAttr.setAsiaFontName(oldAttr.getAsiaFontName());// 东亚字体
		}
		if (oldAttr.getComplexFontName() != null && oldAttr.isComplexFontSet()) {
			newAttr.setComplexFontSet(true);
			newAttr.setComplexFontName(oldAttr.getComplexFontName());// 复杂文种
		}
		if (oldAttr.getFontStyle() != -1 && oldAttr.isFontStyleSet()) {
			newAttr.setFontStyleSet(true);
			newAttr.setFontStyle(oldAttr.getFontStyle());// 字型
		}
		if (oldAttr.getUnderlineType() != -1 && oldAttr.isUnderlineTypeSet()) {
			newAttr.setUnderlineTypeSet(true);
			newAttr.setUnderlineType(oldAttr.getUnderlineType());
		}
		if (oldAttr.getFontSize() != -1 && oldAttr.isFontSizeSet()) {
			newAttr.setFontSizeSet(true);
			newAttr.setFontSize(oldAttr.getFontSize());// 字号
		}
		if (oldAttr.getComplexFontSize() != -1 && oldAttr.isComplexFontSizeSet()) {
			newAttr.setComplexFontSizeSet(true);
			newAttr.setComplexFontSize(oldAttr.getComplexFontSize());// 复杂文种字号
		}
		if (oldAttr.isForegroundSet() || oldAttr.isShadingSet()) {
			newAttr.setForegroundSet(true);
			newAttr.setShadingSet(true);
			newAttr.setForeground(oldAttr.getForeground());
			newAttr.setShading(oldAttr.getShadingPattern(), oldAttr.getShadingColor());
		}
		if (oldAttr.getPosition() != -1 && oldAttr.isPositionSet()) {
			newAttr.setPositionSet(true);
			newAttr.setPosition(oldAttr.getPosition());
		}
		if (oldAttr.isEmphasisSet() || oldAttr.isHighlightSet()) {
			newAttr.setEmphasisSet(true);
			newAttr.setHighlightSet(true);
			newAttr.setEmphasis(oldAttr.getEmphasis());
			newAttr.setHighlight(oldAttr.getHighlightType(), oldAttr.getHighlightColor());
		}
		if (oldAttr.getLanguage() != -1 && oldAttr.isLanguageSet()) {
			newAttr.setLanguageSet(true);
			newAttr.setLanguage(oldAttr.getLanguage());
		}

		if (oldAttr.getDefaultBold() == 2 && oldAttr.isDefaultBoldSet()) {
			newAttr.setDefaultBoldSet(true);
			newAttr.setDefaultBold(oldAttr.getDefaultBold());
		}
		if (oldAttr.getDefaultItalic() == 2 && oldAttr.isDefaultItalicSet()) {
			newAttr.setDefaultItalicSet(true);
			newAttr.setDefaultItalic(oldAttr.getDefaultItalic());
		}
		if (oldAttr.getDefaultBold() == 0
				&& oldAttr.getDefaultItalic() == 0
				&& (oldAttr.isDefaultBoldSet() || oldAttr.isDefaultItalicSet())) {
			newAttr.setDefaultBoldSet(oldAttr.isDefaultBoldSet());
			newAttr.setDefaultBold(oldAttr.getDefaultBold());
			newAttr.setDefaultItalicSet(oldAttr.isDefaultItalicSet());
			newAttr.setDefaultItalic(oldAttr.getDefaultItalic());
		}
		if (oldAttr.getDefaultColor() == 2 && oldAttr.isDefaultColorSet()) {
			newAttr.setDefaultColorSet(true);
			newAttr.setDefaultColor(oldAttr.getDefaultColor());
		}
		if (oldAttr.getDefaultUnderline() == 2 && oldAttr.isDefaultUnderlineSet()) {
			newAttr.setDefaultUnderlineSet(true);
			newAttr.setDefaultUnderline(oldAttr.getDefaultUnderline());
		}
		if (oldAttr.getDefaultColor() == 0
				&& oldAttr.getDefaultUnderline() == 0
				&& (oldAttr.isDefaultColorSet() || oldAttr.isDefaultUnderlineSet())) {
			newAttr.setDefaultColorSet(oldAttr.isDefaultColorSet());
			newAttr.setDefaultUnderlineSet(oldAttr.isDefaultUnderlineSet());
			newAttr.setDefaultColor(oldAttr.getDefaultColor());
			newAttr.setDefaultUnderline(oldAttr.getDefaultUnderline());
		}
		if (oldAttr.isAllcapsSet()) {
			newAttr.setAllcapsSet(true);
			newAttr.setAllcaps(oldAttr.getAllcaps());
		}
		if (oldAttr.isSmallcapsSet()) {
			newAttr.setSmallcapsSet(true);
			newAttr.setSmallcaps(oldAttr.getSmallcaps());
		}
		if (oldAttr.getDefaultUnderlineType() == 2 && oldAttr.isDefaultUnderlineTypeSet()) {
			newAttr.setDefaultUnderlineTypeSet(true);
			newAttr.setDefaultUnderlineType(oldAttr.getDefaultUnderlineType());
		}
		if (oldAttr.getDefaultEmphasis() == 2 && oldAttr.isDefaultEmphasisSet()) {
			newAttr.setDefaultEmphasisSet(true);
			newAttr.setDefaultEmphasis(oldAttr.getDefaultEmphasis());
		}
		if (oldAttr.getDefaultEmphasis() == 0
				&& oldAttr.getDefaultUnderlineType() == 0
				&& oldAttr.getSmallcaps() == 0
				&& oldAttr.getAllcaps() == 0
				&& (oldAttr.isAllcapsSet() || oldAttr.isSmallcapsSet() || oldAttr.isDefaultUnderlineTypeSet()
						|| oldAttr.isDefaultEmphasisSet())) {
			newAttr.setAllcapsSet(oldAttr.isAllcapsSet());
			newAttr.setSmallcapsSet(oldAttr.isSmallcapsSet());
			newAttr.setDefaultUnderlineTypeSet(oldAttr.isDefaultUnderlineTypeSet());
			newAttr.setDefaultEmphasisSet(oldAttr.isDefaultEmphasisSet());
			newAttr.setDefaultEmphasis(oldAttr.getDefaultEmphasis());
			newAttr.setDefaultUnderlineType(oldAttr.getDefaultUnderlineType());
			newAttr.setSmallcaps(oldAttr.getSmallcaps());
			newAttr.setAllcaps(oldAttr.getAllcaps());
		}
		if (oldAttr.getStrikeThrough() == 2 && oldAttr.isStrikeThroughSet()) {
			newAttr.setStrikeThroughSet(true);
			newAttr.setStrikeThrough(oldAttr.getStrikeThrough());
		}
		if (oldAttr.getHidden() == 2 && oldAttr.isHiddenSet()) {
			newAttr.setHiddenSet(true);
			newAttr.setHidden(oldAttr.getHidden());
		}
		if (oldAttr.getStrikeThrough() == 0
				&& oldAttr.getHidden() == 0 && (oldAttr.isHiddenSet() || oldAttr.isStrikeThroughSet())) {
			newAttr.setHiddenSet(oldAttr.isHiddenSet());
			newAttr.setStrikeThroughSet(oldAttr.isStrikeThroughSet());
			newAttr.setStrikeThrough(oldAttr.getStrikeThrough());
			newAttr.setHidden(oldAttr.getHidden());
		}
		if ((oldAttr.getOutline() == 2 || oldAttr.getOutline() == 0)
				&& oldAttr.isOutlineSet()) {
			newAttr.setOutlineSet(true);
			newAttr.setOutline(oldAttr.getOutline());
		}
		if (oldAttr.isFontShadowSet()) {
			newAttr.setFontShadowSet(true);
			newAttr.setFontShadow(oldAttr.getFontShadow());
		}
		if (oldAttr.isEmbossSet()) {
			newAttr.setEmbossSet(true);
			newAttr.setEmboss(oldAttr.getEmboss());
		}
		if (oldAttr.isEngraveSet()) {
			newAttr.setEngraveSet(true);
			newAttr.setEngrave(oldAttr.getEngrave());
		}
		if (oldAttr.isDoubleStrikeSet()) {
			newAttr.setDoubleStrikeSet(true);
			newAttr.setDoubleStrike(oldAttr.getDoubleStrike());
		}
		if (oldAttr.isSuperScriptSet()) {
			newAttr.setSuperScriptSet(true);
			newAttr.setSuperScript(oldAttr.getSuperScript());
		}
		if (oldAttr.isScaleSet()) {
			newAttr.setScaleSet(true);
			newAttr.setScale(oldAttr.getScale());
		}
		if (oldAttr.isSpacingSet()) {
			newAttr.setSpacingSet(true);
			newAttr.setSpacing(oldAttr.getSpacing());
		}
		newAttr.setExtraFlags(oldAttr.getExtraFlags());
		return newAttr;
	}

	private DrawSource copyParaAttr(DrawSource oldAttr, DrawSource newAttr) {
		if (oldAttr.isAlignmentSet()) {
			newAttr.setAlignmentSet(true);
			newAttr.setAlignment(oldAttr.getAlignment());// 水平对齐
		}
		if (oldAttr.isDirectionSet()) {
			newAttr.setDirectionSet(true);
			newAttr.setDirection(oldAttr.getDirection());
		}
		if (oldAttr.isLeftIndentSet()) {
			newAttr.setLeftIndentSet(true);
			if (oldAttr.isLeftIndentInChars()) {
				newAttr.setLeftIndentInChars(true);
				newAttr.setLeftIndentChars(oldAttr.getLeftIndentChars());
			} else {
				newAttr.setLeftIndent(oldAttr.getLeftIndent());
			}
		}
		if (oldAttr.isRightIndentSet()) {
			newAttr.setRightIndentSet(true);
			if (oldAttr.isRightIndentInChars()) {
				newAttr.setRightIndentInChars(true);
				newAttr.setRightIndentChars(oldAttr.getRightIndentChars());
			} else {
				newAttr.setRightIndent(oldAttr.getRightIndent());
			}
		}
		if (oldAttr.isSpecialIndentTypeSet()) {
			newAttr.setSpecialIndentTypeSet(true);
			newAttr.setSpecialIndentType(oldAttr.getSpecialIndentType());
		}
		if (oldAttr.isSpecialIndentSet()) {
			if (oldAttr.isSpecialIndentInChars()) {
				newAttr.setSpecialIndentInChars(true);
				newAttr.setSpecialIndentChars(oldAttr.getSpecialIndentChars());
			} else {
				newAttr.setSpecialIndent(oldAttr.getSpecialIndent());
			}
		}
		if (oldAttr.isAutoSpaceBefore())
			newAttr.setAutoSpaceBefore(true);
		if (oldAttr.isSpaceBeforeSet()) {
			if (oldAttr.isSpaceBeforeInLines()) {
				newAttr.setSpaceBeforeInLines(true);
				newAttr.setSpaceBeforeLines(oldAttr.getSpaceBeforeLines());
			} else {
				newAttr.setSpaceBefore(oldAttr.getSpaceBefore());
			}
		}
		if (oldAttr.isAutoSpaceAfter())
			newAttr.setAutoSpaceAfter(true);
		if (oldAttr.isSpaceAfterSet()) {
			if (oldAttr.isSpaceAfterInLines()) {
				newAttr.setSpaceAfterInLines(true);
				newAttr.setSpaceAfterLines(oldAttr.getSpaceAfterLines());
			} else {
				newAttr.setSpaceAfter(oldAttr.getSpaceAfter());
			}
		}
		if (oldAttr.isLineSpacingTypeSet()) {
			newAttr.setLineSpacingTypeSet(true);
			newAttr.setLineSpacingType(oldAttr.getLineSpacingType()); // 段落行间距
		}
		if (oldAttr.isLineSpacingSet()) {
			newAttr.setLineSpacingSet(true);
			newAttr.setLineSpacing(oldAttr.getLineSpacing()); // 段落行间距
		}
		if (oldAttr.isOutlineLevelSet()) {
			newAttr.setOutlineLevelSet(true);
			newAttr.setOutlineLevel(oldAttr.getOutlineLevel());
		}
		if (oldAttr.isWidowControlSet()) {
			newAttr.setWidowControlSet(true);
			newAttr.setWidowControl(oldAttr.getWidowControl());
		}
		if (oldAttr.isKeepWithNextSet()) {
			newAttr.setKeepWithNextSet(true);
			newAttr.setKeepWithNext(oldAttr.getKeepWithNext());
		}
		if (oldAttr.isKeepTogetherSet()) {
			newAttr.setKeepTogetherSet(true);
			newAttr.setKeepTogether(oldAttr.getKeepTogether());
		}
		if (oldAttr.isFontAlignmentSet()) {
			newAttr.setFontAlignmentSet(true);
			newAttr.setFontAlignment(oldAttr.getFontAlignment());
		}

		if (oldAttr.isPageBreakBeforeSet()) {
			newAttr.setPageBreakBeforeSet(true);
			newAttr.setPageBreakBefore(oldAttr.getPageBreakBefore());
		}
		if (oldAttr.isSuppressLineNumbersSet()) {
			newAttr.setSuppressLineNumbersSet(true);
			newAttr.setSuppressLineNumbers(oldAttr.getSuppressLineNumbers());
		}
		if (oldAttr.isHyphenationSet()) {
			newAttr.setHyphenationSet(true);
			newAttr.setHyphenation(oldAttr.getHyphenation());
		}
		if (oldAttr.isAutoSpaceEastAsianSet()) {
			newAttr.setAutoSpaceEastAsianSet(true);
			newAttr.setAutoSpaceEastAsian(oldAttr.getAutoSpaceEastAsian());
		}
		if (oldAttr.isAutoSpaceDigitsSet()) {
			newAttr.setAutoSpaceDigitsSet(true);
			newAttr.setAutoSpaceDigits(oldAttr.getAutoSpaceDigits());
		}

		if (oldAttr.isHangingPunctuationSet()) {
			newAttr.setHangingPunctuationSet(true);
			newAttr.setHangingPunctuation(oldAttr.getHangingPunctuation());
		}
		if (oldAttr.isLineBreakRulesSet()) {
			newAttr.setLineBreakRulesSet(true);
			newAttr.setLineBreakRules(oldAttr.getLineBreakRules());
		}
		if (oldAttr.isWordWrapSet()) {
			newAttr.setWordWrapSet(true);
			newAttr.setWordWrap(oldAttr.getWordWrap());
		}
		if (oldAttr.isTopLinePunctuationSet()) {
			newAttr.setTopLinePunctuationSet(true);
			newAttr.setTopLinePunctuation(oldAttr.getTopLinePunctuation());
		}
		if (oldAttr.isSnapToGridSet()) {
			newAttr.setSnapToGridSet(true);
			newAttr.setSnapToGrid(oldAttr.getSnapToGrid());
		}
		if (oldAttr.isVerticalAlignmentSet()) {
			newAttr.setVerticalAlignmentSet(true);
			newAttr.setVerticalAlignment(oldAttr.getVerticalAlignment());
		}
		if (oldAttr.isMirrorIndentsSet()) {
			newAttr.setMirrorIndentsSet(true);
			newAttr.setMirrorIndents(oldAttr.getMirrorIndents());
		}
		return newAttr;
	}

	/**
	 * Return the settings from the dialog.
	 *
	 * @return The settings from the dialog.
	 */
	public ShapeProperties getStyleObject() {
		return styleObject;
	}

	/**
	 * Process an incoming result from a sub dialog.
	 *
	 * @param arg The value to process.
	 * @return always null
	 */
	@Override
	public Object execute(Object arg, int type, int args) {
		if (arg != null) {
			if (type == 1) {
				CharacterStyle newAttrs = (CharacterStyle) arg;
				styleObject.setAttrData(newAttrs);
				charAttr = newAttrs;
				westFont = newAttrs.getLatinFontName();
				eastAsiaFont = newAttrs.getAsiaFontName();
				complexFont = newAttrs.getComplexFontName();

				fontStyleFlags = newAttrs.getFontStyle();
				fontSize = newAttrs.getFontSize();
				complexFontSize = newAttrs.getComplexFontSize();
				refreshFormatting();
				refreshPreview();
			} else if (type == 2) {
				DrawSource newAttrs = (DrawSource) arg;
				styleObject.setLayout(newAttrs);
				paraAttr = newAttrs;
				lineSpacing = newAttrs.getLineSpacingType();
				alignment = newAttrs.getAlignment();
				indentLeft = newAttrs.getSpaceBefore();
				indentLeftChars = newAttrs.getSpaceBeforeLines();
				indentRight = newAttrs.getSpaceAfter();
				indentRightChars = newAttrs.getSpaceAfterLines();
				spaceBefore = newAttrs.getLeftIndent();
				spaceAfter = newAttrs.getLeftIndentChars();

				refreshAlignment();
				syncIndent();
				refreshPreview();
			} else if (type == 4) {
				ChartStyle borderStyle = (ChartStyle) ((List) arg).get(0);
				ShapeStyle borderAttr = (ShapeStyle) ((List) arg).get(2);
				styleObject.setPrimaryStyle(borderStyle);
				styleObject.setBorderAttr(borderAttr);
				borderInfo = borderStyle;
				extraInfo = borderAttr;
				refreshPreview();
			} else if (type == 9) {
				Hashtable addtionalTabs = (Hashtable) ((List) arg).get(4);
				Object obj = null;
				boolean inFormat = selectedTabPosition != null;
				float newPos = inFormat ? selectedTabPosition.floatValue() : 0;
				// Is new position already in listed table stops?
				boolean hasAdditionalTab = false;
				tabStopPositions = null; // clear tab stop position weights list
				if (addtionalTabs != null && addtionalTabs.size() > 0 && inFormat) {
					Enumeration enumeration = addtionalTabs.keys();
					if (enumeration.hasMoreElements()) {
						obj = enumeration.nextElement();
						if (((Float) obj).floatValue() == newPos) {
							hasAdditionalTab = true;
							selectedTabPosition = null;
						}
					}
				}
				short[] points = (short[]) ((List) arg).get(5);
				if (tabStops != null && points == null)
					points = new short[0];
				else if (inFormat && !hasAdditionalTab)
					points = SprmUtil.removeTabStops(points, new float[] { newPos });
				styleObject.setPoints(points);
				// If a weighted position, add it to weight list
				if (hasAdditionalTab) {
					tabStopPositions = new float[] { newPos };
					styleObject.setWeights(tabStopPositions);
				}
				styleObject.setTabsChanged(true);
				tabStops = points;
			} else if (type == 3) {
				indentInfo = (BorderData) arg;
				int code = indentInfo.getCode();
				if (code != -1) {
					styleObject.setFrameChanged(true);
					if (code == 0) {
						indentInfo.setEnabled(false);
						paraAttr.setLeftIndentInChars(false);
						paraAttr.setSpecialIndentInChars(false);
						paraAttr.setLeftIndent(0f);
						paraAttr.setSpecialIndent(0f);
					} else if (code != -1) {
						indentInfo.setEnabled(true);
						int level = (code - 1) / 7;
						indentInfo.setLevel(level);
					}
					indentInfo.setRulerRetained(code == 0 && hasRuler);
					styleObject.setFrame(indentInfo);
					loadRuler(false);
					refreshPreview();
				}
			}
			refreshDescription();
		}
		return null;
	}

	/**
	 * 从制表位中去掉与标尺制表位重合的项。
	 */
	private void updateTabStops() {
		Float newPos = selectedTabPosition;
		if (newPos != null) {
			short[] arrtemp = (tabStops == null) ? null : (short[]) tabStops.clone();
			int k = -1;
			float value = -1;
			if (tabStopPositions != null) {
				tabStopPositions = null;
				styleObject.setWeights(tabStopPositions);
			}
			int count = (arrtemp == null ? 0 : StyleUtil.getAttrTripleCount(arrtemp));
			if (count == 0 && arrtemp != null)
				k = 0;
			else {
				for (int i = 0; i < count; i++) {
					float nPos = StyleUtil.getFloatValue(arrtemp, i);
					if (Math.abs(newPos.floatValue() - nPos) < 1.225F) {
						k = i;
						value = nPos;
						break;
					}
				}
			}
			if (k != -1) {
				arrtemp = SprmUtil.removeTabStops(arrtemp, new float[] { value });
			}
			styleObject.setPoints(arrtemp);
			styleObject.setTabsChanged(true);
			tabStops = arrtemp;
		}
	}

	/**
	 * Ask the if the user pressed the OK button.
	 *
	 * @return True if the user pressed the OK button; false otherwise.
	 */
	@Override
	public boolean isOK() {
		return isOK;
	}

	/**
	 * Return the default indent.
	 *
	 * @return The default indent.
	 */
	private float defaultIndentValue() {
		return FlagUtil.getDefaultTabStop(docContext.getModel(), 0L);
	}

	/**
	 * Clean up any dangling objects or references before garbage collection.
	 */
	@Override
	protected void extraAction() {
		if (isOK == false)
			styleObject = null;
		alignLeftButton.removeActionListener(this);
		alignRightButton.removeActionListener(this);
		alignCenterButton.removeActionListener(this);
		alignJustifyButton.removeActionListener(this);
		spacingSingleButton.removeActionListener(this);
		spacing15Button.removeActionListener(this);
		spacingDoubleButton.removeActionListener(this);
		addParaSpaceButton.removeActionListener(this);
		reduceParaSpaceButton.removeActionListener(this);
		increaseIndentButton.removeActionListener(this);
		decreaseIndentButton.removeActionListener(this);

		basedOnCombo.removeItemListener(this);
		nextCombo.removeItemListener(this);
		typeCombo.removeItemListener(this);
		scopeCombo.removeItemListener(this);
		sizeCombo.removeItemListener(this);
		sizeCombo.editor.removeKeyListener(this);
		sizeCombo.editor.removeFocusListener(this);
		fontCombo.removeItemListener(this);
		fontCombo.editor.removeKeyListener(this);
		fontCombo.editor.removeFocusListener(this);

		decreaseIndentButton = null;
		increaseIndentButton = null;
		reduceParaSpaceButton = null;
		addParaSpaceButton = null;
		boldButton.removeActionListener(this);
		italicButton.removeActionListener(this);
		formatButton.removeActionListener(this);
		formatButton = null;
		alignLeftButton = null;
		alignRightButton = null;
		alignCenterButton = null;
		alignJustifyButton = null;
		spacingSingleButton = null;
		spacing15Button = null;
		spacingDoubleButton = null;
		boldButton = null;
		italicButton = null;

		this.previewPane.dispose();
		previewPane = null;
		basedOnCombo = null;
		nextCombo = null;
		typeCombo = null;
		scopeCombo = null;
		sizeCombo = null;
		fontCombo = null;
		autoUpdateBox = null;
		addToTemplateBox = null;
		nameField.getTextModel().removeTextEventListener(this);
		nameField = null;
		descriptionArea = null;
		docContext = null;
		mainControl = null;
	}

	/** 更新后续段落样式 **/
	@Override
	public void onNameChanging(TextEvent e) {
		if (e.getDocument() == nameField.getTextModel()) {
			if (!nameField.getEditorComponent().isFocusOwner())
				return;
			String[] items = styleSource.getRightAll();
			this.styleName = nameField.getText();

			if (nextCombo.isEnabled()) {
				if (isNew) {
					int length = items.length;
					boolean canAdd = true;
					for (int i = 0; i < length; i++)
						if (items[i].equals(styleName)) {
							canAdd = false;
							break;
						}

					if (!canAdd)
						styleName += " ";
					items = appendItem(items, styleName);
				}

				if (nextIsSelf) {
					items[nextCombo.getSelectedIndex()] = styleName;
					nextCombo.setModel(new DefaultComboBoxModel(items));
					nextCombo.setSelectedItem(styleName);
				} else {
					Object selectedItem = nextCombo.getSelectedItem();
					items[nextSelectedIndex] = styleName;
					nextCombo.setModel(new DefaultComboBoxModel(items));
					nextCombo.setSelectedItem(selectedItem);
				}
			}
			ok.setEnabled(nameField.getText().length() >= 1);
		}
	}

	/** 更新后续段落样式 **/
	@Override
	public void onNameChanged(TextEvent e) {
		if (e.getDocument() == nameField.getTextModel()) {
			if (!nameField.getEditorComponent().isFocusOwner())
				return;
			String[] items = styleSource.getRightAll();
			this.styleName = nameField.getText();

			if (nextCombo.isEnabled()) {
				if (isNew) {
					items = appendItem(items, styleName);
				}
				int length = items.length;
				boolean canAdd = true;
				for (int i = 0; i < length; i++)
					if (items[i].equals(styleName)) {
						canAdd = false;
						break;
					}

				if (!canAdd)
					styleName += " ";
				if (nextIsSelf) {
					items[nextCombo.getSelectedIndex()] = styleName;
					nextCombo.setModel(new DefaultComboBoxModel(items));
					nextCombo.setSelectedItem(styleName);
				} else {
					Object selectedItem = nextCombo.getSelectedItem();
					items[nextSelectedIndex] = styleName;
					nextCombo.setModel(new DefaultComboBoxModel(items));
					nextCombo.setSelectedItem(selectedItem);
				}
			}
			ok.setEnabled(nameField.getText().length() >= 1);
		}
	}

	@Override
	public void onNameEditStart(TextEvent e) {
	}

	@Override
	public void onNameEditEnd(TextEvent e) {
	}

	/**
	 * 更新描述区
	 */
	private void refreshDescription() {
		descriptionArea.setText((String) callback.execute(styleObject, 6, 32));
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		Object source = e.getSource();
		if (source == sizeCombo.editor && e.getKeyCode() == KeyEvent.VK_ENTER) {
			sizeComboBusy = true;
			if (!applySize(true, true)) {
				sizeComboBusy = false;
				e.consume();
				return;
			} else {
				sizeCombo.editor.selectAll();
			}
			sizeComboBusy = false;
		} else if (source == fontCombo.editor && e.getKeyCode() == KeyEvent.VK_ENTER) {
			fontComboBusy = true;
			if (!applyFontName(true)) {
				fontComboBusy = false;
				e.consume();
				return;
			}
			fontComboBusy = false;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		Object source = e.getSource();
		if ((e.getOppositeComponent() == ok)
				|| ((e.getOppositeComponent()) == null))
			return;
		if (source == fontCombo.editor && !fontComboBusy) {
			Component comp = e.getOppositeComponent();
			boolean isConvertMenu = false;
			if (comp != null) {
				isConvertMenu = (comp instanceof EButtonMenu ? ((EButtonMenu) comp)
						.getItem(0) == null ? false : ((EButtonMenu) comp).getItem(0)
						.getAction() instanceof ButtonMenuAction : false);
			}
			if (!isConvertMenu) {
				if (scopeCombo.getSelectedIndex() == 0) {
					fontCombo.editor.setText(cachedFormatName);
				} else if (scopeCombo.getSelectedIndex() == 1) {
					fontCombo.editor.setText(westFont);
				} else if (scopeCombo.getSelectedIndex() == 2) {
					String newFont = fontCombo.editor.getText();
					if (!eastAsiaFont.equals(newFont) && formatNames.contains(newFont)) {
						eastAsiaFont = newFont;
						charAttr.setAsiaFontName(eastAsiaFont);
						charAttr.setAsiaFontSet(true);
					}
					fontCombo.editor.setText(eastAsiaFont);
				} else
					fontCombo.editor.setText(complexFont);
			}
		} else if (source == sizeCombo.editor && !sizeComboBusy) {
			Component comp = e.getOppositeComponent();
			boolean isListen = false;
			if (comp != null) {
				isListen = (comp instanceof EButtonMenu ? ((EButtonMenu) comp)
						.getItem(0) == null ? false : ((EButtonMenu) comp).getItem(0)
						.getAction() instanceof ButtonMenuAction : false);
			}
			if (!isListen) {
				sizeCombo.editor.setText(formatText);
			}
		}
	}
}
