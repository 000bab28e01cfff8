/*
 * Builds a form dialog for an upstream official document and, when OK is pressed, passes
 * everything typed into it to the host controller. initComponents creates every control, doLayout
 * places them in three titled sections (版头, 主体, 版记) and records the total height, and then the
 * dialog is initialised and shown. Changing the organ count, the issuer count, the attachment
 * count or a radio group removes the controls of the old mode and runs doLayout again. Import and
 * browse open a file chooser while the dialog is hidden; run() later gives focus back to whichever
 * button started it. On OK the serial number and attachment paths are checked, fillFormData copies
 * each value into formData under fixed string keys, and mainHost.execute receives the map.
 */
package app.document.upstream;

import emo.ebeans.EDialog;

import dialog.secrecy.CalendarDate;
import dialog.secrecy.DateField;
import dialog.secrecy.DateSet;

import app.doc.api.control.DocumentController;
import app.doc.model.TextEvent;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;

import app.shape.menu.FileDialogs;

import ui.LayoutMetrics;
import app.panel.geometry.PreviewGeometry;

import office.document.DocumentOptions;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Acts as its own ActionListener for buttons and combos, its own EButtonGroupListener for the two
 * radio groups, and its own Runnable for restoring focus after a file chooser closes.
 */
public class UpstreamDocDialog extends EDialog implements ActionListener, EButtonGroupListener, Runnable {

	private ETextField serialField; //份号
	private FontMetrics fontMetrics; //字体度量对象
	private EComboBox securityCombo; //密级combo
	private EComboBox durationCombo; //保密期限
	private EComboBox urgencyCombo; //紧急程度
	/**
	 * Starting state of the organ radio pair: true selects the single-organ radio and leaves the
	 * joint one clear.
	 */
	private boolean singleOrganDefault = true; //默认单一发文机关
	private ERadioButton singleOrganRadio; //单一发文机关radiobutton
	private ERadioButton jointOrganRadio; //联合发文机关radiobutton
	private EButtonGroup organGroup; //发文机关组
	private EComboBox organCountCombo; //机关个数
	private ETextField singleOrganField; //单一发文机关域
	private ETextField deliveryCodeField; //发文机关代字
	private ELabel leftBracketLabel; //左括号label
	private ETextField yearField; //年份
	private ETextField numberField; //序号
	private ELabel rightBracketLabel; //右括号label
	private ELabel numberSuffixLabel; //“号”label
	/**
	 * Starting state of the issuer radio pair, used the same way as singleOrganDefault.
	 */
	private boolean singleIssuerDefault = true; //默认单一签发人
	private ERadioButton singleIssuerRadio; //单一签发人radiobutton
	private ERadioButton multiIssuerRadio; //多个签发人radiobutton
	private EButtonGroup issuerGroup; //签发人组
	private ETextField issuerField; //单一签发人域
	/**
	 * Five slots, one per selectable organ count; layoutJointOrgans fills slots 0 through the
	 * organ combo's selected index.
	 */
	private ETextField[] deliveryOrganFields = new ETextField[5]; //五个发文机关域
	/**
	 * Three slots; the issuer combo's selected index decides how many are placed, from one up to
	 * three.
	 */
	private ETextField[] issuerFields = new ETextField[3]; //三个签发人域
	private ETextField titleField; //公文标题
	private ETextField sendOrganField; //主送单位
	private DateField dateField; //成文日期域
	private ELabel dateLabel; //成文日期label
	private ETextArea mainTextArea; //公文正文（导入）
	private EButton importButton; //导入按钮
	private EPanel leftPanel; //主体左panel
	private EPanel rightPanel; //主体右panel
	private ETextArea noteArea; //附注
	private EComboBox attachmentCountCombo; //附件个数
	/**
	 * One read-only path box per attachment row; there are exactly three rows, so the attachment
	 * count can never exceed three.
	 */
	private ETextArea[] attachmentPathAreas = new ETextArea[3]; //附件路径
	private EButton[] browseButtons = new EButton[3]; //浏览按钮
	private ETextField sendUnitField; //抄送单位
	private ETextField printUnitField; //印发单位
	private DateField printDateField; //印发日期
	private ELabel printDateLabel; //印发日期label
	/**
	 * Receives the value returned by init in initComponents; nothing else in this class reads it.
	 */
	private int initialY; //init的返回值
	private DocumentController mainHost; //主对象
	private File selectedFile; //选择的文档对象
	private String selectedFilePath; //选择的文档的路径
	private String dateCode; //日期编码
	/**
	 * Count of attachment rows shown at the last change, so updateAttachmentRows knows which rows
	 * to hide and which to clear.
	 */
	private int previousAttachmentCount; //上次的附件个数
	private EPanel bottomPanel; //版记panel
	/**
	 * Cursor shared by layoutHeaderPanel, layoutNotePanel and layoutVersionPanel; each resets it
	 * on entry, so their results do not depend on the order they run in.
	 */
	private int currentX; //当前x坐标
	private int currentY; //当前y坐标
	private ELabel[] attachmentLabels = new ELabel[3]; //附件标签
	private ETitle versionTitle; //版记-title
	private ETitle bodyTitle; //主体-title
	private EComboBox issuerCountCombo; //签发人数量
	private ELabel issuerLabel; //签发人
	private ELabel[] issuerLabels = new ELabel[3]; //多个签发人label
	public AppContext2 mainControl;
	private ETitle headTitle; //版头title
	private ELabel organLabel; //发文机关
	private ELabel numberLabel; //份号
	private ELabel urgencyLabel;  //紧急程度
	private ELabel durationLabel; //保密期限
	private ELabel securityLabel;  //密级
	private ELabel[] deliveryOrganLabels = new ELabel[5]; //多个发文机关label
	private ELabel docNumberLabel; //发文字号:
	private ELabel issuerCountLabel; //签发人数量
	private String leftBracket; //左括号
	private String rightBracket; //右括号
	private ELabel organCountLabel; //机关个数
	/**
	 * Organ combo index seen at the last change; the organ count handler uses it to remove every
	 * joint-organ field placed by the previous layout.
	 */
	private int previousOrganCount; //上次的发文机关下拉combo选中项
	/**
	 * Static, so every instance of this dialog shares it; it holds the last issuer combo index so
	 * the handler knows which multi-issuer fields to remove. initComponents and extraAction both
	 * reset it to 1.
	 */
	static int issuerCountState; //签发人下拉combo的选中项
	private ColumnsPanel columnsPanel; //主体中的columnpanel
	/**
	 * Total height worked out by the last doLayout; the OK and Cancel buttons and the panel size
	 * are derived from it.
	 */
	private int contentHeight; //内容高度
	/**
	 * Organ combo index saved when the single-organ radio is picked, then restored when the joint
	 * radio is picked again; the start value 1 gives two organ fields on the first switch.
	 */
	private int savedOrganCount = 1; //备份发文机关下拉combo选中项
	/**
	 * Output map filled by fillFormData and handed to mainHost.execute; extraAction sets it to
	 * null, so it is not available once the dialog has been torn down.
	 */
	private HashMap formData = new HashMap(); //模块数据
	/**
	 * Issuer combo index saved when switching to a single issuer and restored when switching back
	 * to several; the start value 1 shows two issuer fields.
	 */
	private int savedIssuerCount = 1; //备份签发人数量
	/**
	 * File names without extension taken from the chosen attachment paths; fillFormData sends them
	 * as the susTitle keys.
	 */
	private String[] attachmentTitles = new String[3]; //附件标题
	private String dateText; //日期显示文本
	private ELabel sendOrganLabel; //主送单位
	private ELabel bodyLabel; //正文
	private ELabel titleLabel; //公文标题
	private ELabel noteLabel; //附注
	private ELabel attachmentLabel; //附件
	private ELabel sendUnitLabel; //抄送单位
	private ELabel printUnitLabel; //印发单位
	/**
	 * Each hint listener is paired with a field that starts out holding the same text as the hint;
	 * extraAction removes all five.
	 */
	private HintFocusListener serialHint; //份号hint
	private HintFocusListener deliveryCodeHint; //发文机关代字hint
	private HintFocusListener yearHint; //年份hint
	private HintFocusListener numberHint; //序号hint
	private HintFocusListener sendUnitHint; //抄送单位hint
	//区别触发的导入/浏览按钮
	private boolean importPending;
	/**
	 * Each flag is set just before SwingUtilities.invokeLater(this); run() checks importPending
	 * first, then browsePending1 and browsePending2, and clears only the flag it handles.
	 */
	private boolean browsePending1;
	private boolean browsePending2;
	private boolean browsePending3;

	/**
	 * Stores the host and its main control before initComponents runs, because chooseFile later
	 * asks the host for that control and its frame. The dialog is built, laid out and shown inside
	 * this constructor.
	 */
	public UpstreamDocDialog(Frame frame, Boolean modal, DocumentController host) {
		super(frame, modal);
		this.mainHost = host;
		this.mainControl = host.getIMainControl();
		this.initComponents();
	}

	/*
	*
	* 初始化组件
	*
	* */
	private void initComponents() {

		this.setTitle("基础公文-上行文");
		//设置括号符号
		this.leftBracket = String.valueOf('\uFE5D');
		this.rightBracket = String.valueOf('\uFE5E');
		//获取字体度量对象
		this.fontMetrics = this.getFontMetrics(UIConstants.FONT);
		//{{初始化版头
		//版头title
		this.headTitle = new ETitle("版头", PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.MARGIN);
		this.numberLabel = new ELabel("份号：");
		// Starts holding the six-digit text that the OK check requires, so an untouched serial
		// field passes validation.
		this.serialField = new ETextField("000001", PreviewGeometry.SHORT_FIELD_WIDTH);
		//份号hint
		this.serialHint = new HintFocusListener("000001", this.serialField);
		this.serialField.addFocusListener(this.serialHint);
		//密级
		this.securityCombo = new EComboBox(DocumentOptions.securityLevels, PreviewGeometry.SHORT_FIELD_WIDTH);
		this.securityLabel = new ELabel("密级：");
		this.durationLabel = new ELabel("保密期限:");
		this.durationCombo = new EComboBox(DocumentOptions.retentionPeriods, PreviewGeometry.SHORT_FIELD_WIDTH);
		this.urgencyLabel = new ELabel("紧急程度：");
		this.urgencyCombo = new EComboBox(DocumentOptions.urgencyLevels, PreviewGeometry.SHORT_FIELD_WIDTH);
		this.organCountLabel = new ELabel("机关个数：");
		this.singleOrganRadio = new ERadioButton("单一发文机关", this.singleOrganDefault, ' ');
		this.jointOrganRadio = new ERadioButton("联合发文机关", !this.singleOrganDefault, ' ');
		// Passing this as the listener routes radio clicks to selected(), which rebuilds the organ
		// section.
		this.organGroup = new EButtonGroup(new ERadioButton[]{this.singleOrganRadio, this.jointOrganRadio}, this, this);
		// Index 0 of the organ combo means a single organ; the joint layout reads index n as n + 1
		// organs.
		this.previousOrganCount = 0;
		//发文机关个数
		this.organCountCombo = new EComboBox(DocumentOptions.serialNumbers, this.fontMetrics.stringWidth("3") + LayoutMetrics.COMBO_BUTTON_WIDTH + 2 * LayoutMetrics.MARGIN);
		this.organCountCombo.setSelectedIndex(this.previousOrganCount);
		this.singleOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
		//发文机关代字
		this.deliveryCodeField = new ETextField("发文机关代字", this.fontMetrics.stringWidth("发文机关代字") + 2 * LayoutMetrics.SMALL_SPACING);
		//发文机关代字hint
		this.deliveryCodeHint = new HintFocusListener("发文机关代字", this.deliveryCodeField);
		this.deliveryCodeField.addFocusListener(this.deliveryCodeHint);
		//年份前的括号
		this.leftBracketLabel = new ELabel(this.leftBracket);
		this.leftBracketLabel.setFont(this.getFont());
		//年份
		this.yearField = new ETextField("年份", this.fontMetrics.stringWidth("年份") + 2 * LayoutMetrics.MARGIN);
		this.yearHint = new HintFocusListener("年份", this.yearField);
		this.yearField.addFocusListener(this.yearHint);
		//年份后的括号
		this.rightBracketLabel = new ELabel(this.rightBracket);
		this.rightBracketLabel.setFont(this.getFont());
		//序号
		this.numberField = new ETextField("序号", this.fontMetrics.stringWidth("序号") + 2 * LayoutMetrics.MARGIN);
		this.numberHint = new HintFocusListener("序号", this.numberField);
		this.numberField.addFocusListener(this.numberHint);
		//序号最后面的"号"
		this.numberSuffixLabel = new ELabel("号");
		this.singleIssuerRadio = new ERadioButton("单一签发人", this.singleIssuerDefault, ' ');
		this.multiIssuerRadio = new ERadioButton("多个签发人", !this.singleIssuerDefault, ' ');
		this.issuerGroup = new EButtonGroup(new ERadioButton[]{this.singleIssuerRadio, this.multiIssuerRadio}, this, this);
		// Issuer combo: index 0 is one issuer, index 2 is three; the width leaves room for one
		// digit and a space.
		this.issuerCountCombo = new EComboBox(DocumentOptions.attachmentIndices, this.fontMetrics.stringWidth("3 ") + LayoutMetrics.COMBO_BUTTON_WIDTH + 2 * LayoutMetrics.MARGIN);
		// Matches the reset value in extraAction, so the first issuer change treats fields 1
		// through issuerCountState as possibly placed.
		issuerCountState = 1;
		this.issuerField = new ETextField("", PreviewGeometry.ISSUER_FIELD_WIDTH);
		this.issuerCountLabel = new ELabel("签发人数：");
		this.organLabel = new ELabel("发文机关：");
		this.sendOrganLabel = new ELabel("主送单位：");
		//签发人的初始化
		String[] blanks = new String[]{"", "", ""};
		for (int i = 0; i < 3; ++i) {
			this.issuerFields[i] = new ETextField(blanks[i], PreviewGeometry.ISSUER_FIELD_WIDTH);
		}
		blanks = new String[]{"", "", "", "", ""};
		//发文机关的初始化
		for (int i = 0; i < 5; ++i) {
			// Label texts come from DocumentOptions.issuingAgencyLabels, which must hold at least
			// five entries or this loop fails.
			this.deliveryOrganLabels[i] = new ELabel(DocumentOptions.issuingAgencyLabels[i]);
			this.deliveryOrganFields[i] = new ETextField(blanks[i], PreviewGeometry.FIELD_WIDTH);
		}
		//发文字号
		this.docNumberLabel = new ELabel("发文字号：");
		this.issuerLabel = new ELabel("签发人：");
		//公文标题
		this.titleField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
		//主送单位
		this.sendOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
		//成文日期
		this.dateField = new DateField(true, true);
		this.dateField.setDropDownEnabled(true);
		this.dateLabel = new ELabel("成文日期：", ' ');
		// The body area is not typed into; layoutHeaderPanel makes it read-only and it only
		// receives the path chosen through the import button.
		this.mainTextArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH, LayoutMetrics.FIELD_HEIGHT, false);
		this.bodyLabel = new ELabel("正文：");
		this.importButton = new EButton("导入(I)....", 'I');
		this.importButton.addActionListener(this);
		this.titleLabel = new ELabel("公文标题：");
		for (int i = 0; i < 3; ++i) {
			this.issuerLabels[i] = new ELabel(DocumentOptions.signerLabels[i]);
		}
		//}}

		//主体title
		this.bodyTitle = new ETitle("主体", PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.MARGIN);
		//主体columnpanel
		this.columnsPanel = new ColumnsPanel(this, PreviewGeometry.DIALOG_WIDTH, PreviewGeometry.COLUMNS_HEIGHT);
		// Each column takes just under half the dialog width so the left and right panels fit side
		// by side inside columnsPanel.
		this.leftPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH / 2 - 1, PreviewGeometry.COLUMNS_HEIGHT);
		this.rightPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH / 2 - 1, PreviewGeometry.COLUMNS_HEIGHT);
		this.versionTitle = new ETitle("版记", PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.MARGIN);
		this.bottomPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH, UIConstants.DPIAdjust(100));
		// 获取今天的时间
		Calendar calendar = Calendar.getInstance();
		// Calendar field constants 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH.
		int year = calendar.get(1);
		int month = calendar.get(2);
		int day = calendar.get(5);
		CalendarDate today = new CalendarDate(year, month, day);
		this.dateField.setDates(new DateSet(new CalendarDate[]{today}));
		// dateCode and dateText keep today's date outside the field, because layoutHeaderPanel
		// rebuilds the date field from dateCode on every layout.
		this.dateCode = today.getCode();
		this.dateText = today.getText();
		// 默认显示今天时间
		this.dateField.setText(this.dateText);
		this.sendUnitField = new ETextField("单位间以逗号(，)分隔", PreviewGeometry.FIELD_WIDTH);
		this.sendUnitLabel = new ELabel("抄送单位：");
		this.printUnitField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
		this.printUnitLabel = new ELabel("印发单位：");
		this.printDateField = new DateField(true, true);
		this.printDateField.setDropDownEnabled(true);
		this.printDateLabel = new ELabel("印发日期：", ' ');

		this.sendUnitHint = new HintFocusListener("单位间以逗号(，)分隔", this.sendUnitField);
		this.sendUnitField.addFocusListener(this.sendUnitHint);
		this.noteLabel = new ELabel("附注：");
		this.noteArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH, PreviewGeometry.NOTE_AREA_HEIGHT, false);
		this.attachmentLabel = new ELabel("附件：");
		// The attachment combo's selected index is used directly as the number of attachment rows:
		// index 0 shows none and index 3 shows all three.
		this.attachmentCountCombo = new EComboBox(DocumentOptions.zeroBasedIndices, this.fontMetrics.stringWidth("3  ") + LayoutMetrics.COMBO_BUTTON_WIDTH + LayoutMetrics.MARGIN);
		this.attachmentCountCombo.addActionListener(this);
		String[] labelTexts = DocumentOptions.attachmentLabels;
		for (int i = 0; i < 3; ++i) {
			// Rows 0, 1 and 2 get mnemonics '1', '2' and '3', which also appear in the button
			// captions.
			char mnemonic = Integer.toString(i + 1).charAt(0);
			this.attachmentLabels[i] = new ELabel(labelTexts[i]);
			this.attachmentPathAreas[i] = new ETextArea(PreviewGeometry.PATH_AREA_WIDTH, LayoutMetrics.FIELD_HEIGHT, false);
			// Path boxes are read-only; their text changes only through the browse buttons or when
			// updateAttachmentRows clears them.
			this.attachmentPathAreas[i].setEditable(false);
			this.attachmentPathAreas[i].setOpaque(true);
			this.attachmentPathAreas[i].setBackground(UIConstants.C2019_PANEL);
			this.browseButtons[i] = new EButton("浏览(" + mnemonic + ")" + "...", mnemonic);
			this.browseButtons[i].addActionListener(this);
		}

		// The count combos get their listeners only after all the controls they reshape exist, so
		// a handler never meets a null field.
		this.issuerCountCombo.addActionListener(this);
		this.organCountCombo.addActionListener(this);
		//{{确定和取消按钮
		this.ok = new EButton("确定", this.panel, PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_RIGHT - LayoutMetrics.BUTTON_GAP, PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM, this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.BUTTON_RIGHT, PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM, this);
		//}}
		//{{调整窗口大小
		this.doLayout();
		this.ok.setBounds(PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_RIGHT - LayoutMetrics.BUTTON_GAP, this.contentHeight - LayoutMetrics.BUTTON_BOTTOM, this.ok.getWidth(), this.ok.getHeight());
		this.cancel.setBounds(PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.BUTTON_RIGHT, this.contentHeight - LayoutMetrics.BUTTON_BOTTOM, this.cancel.getWidth(), this.cancel.getHeight());
		//}}
		this.initialY = this.init(this.initialY, PreviewGeometry.DIALOG_WIDTH, this.contentHeight);
		//{{显示窗口

		this.show();

		//}}
	}

	//解析“yyyy年M月d日”格式的日期，为空时取今天
	public CalendarDate parseDate(String dateStr) {
		// The calendar is read only when dateStr is null; otherwise every part is parsed from the
		// text.
		Calendar calendar = Calendar.getInstance();
		int year;
		int month;
		int day;
		if (dateStr != null) {
			int yearIndex = dateStr.indexOf("年");
			int monthIndex = dateStr.indexOf("月");
			int dayIndex = dateStr.indexOf("日");
			// The year is the text before 年, the month the text between 年 and 月, and the day the
			// text between 月 and 日; if any marker is missing, indexOf returns -1 and substring
			// throws.
			String yearText = dateStr.substring(0, yearIndex);
			String monthText = dateStr.substring(yearIndex + 1, monthIndex);
			String dayText = dateStr.substring(monthIndex + 1, dayIndex);
			year = Integer.parseInt(yearText);
			// Minus one converts the written month to the zero-based month that Calendar.get(2)
			// returns, so both branches pass CalendarDate the same kind of value.
			month = Integer.parseInt(monthText) - 1;
			day = Integer.parseInt(dayText);
		} else {
			// With no text to parse, today's year, month and day are used.
			year = calendar.get(1);
			month = calendar.get(2);
			day = calendar.get(5);
		}
		CalendarDate date = new CalendarDate(year, month, day);
		return date;
	}

	@Override
	public void doLayout() {
		// Rows are stacked top-down from the margins; rowY moves down by one row height plus
		// spacing after each row, and its final value becomes contentHeight.
		int x = PreviewGeometry.LEFT_MARGIN;
		int y = PreviewGeometry.TOP_MARGIN;
		//{{版头
		this.headTitle.added(this.panel, x, y);
		int rowY = y + LayoutMetrics.TITLE_HEIGHT;
		// One label column width, wide enough for the longer of the two label texts, so the serial
		// field and the combos start at the same x.
		int labelWidth = Math.max(this.fontMetrics.stringWidth("份号："), this.fontMetrics.stringWidth("紧急程度：")) + PreviewGeometry.LABEL_GAP;
		int rowX = x + UIConstants.DPIAdjust(28);
		//份号
		this.numberLabel.added(this.panel, rowX, rowY);
		this.serialField.added(this.panel, rowX + labelWidth, rowY);
		//密级、保密期限
		rowY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		this.securityLabel.added(this.panel, rowX, rowY);
		this.securityCombo.added(this.panel, rowX + labelWidth, rowY);
		this.durationLabel.added(this.panel, rowX + labelWidth + PreviewGeometry.SHORT_FIELD_WIDTH + 2 * LayoutMetrics.MARGIN, rowY);
		this.durationCombo.added(this.panel, rowX + labelWidth + PreviewGeometry.COLUMN_WIDTH + 2 * LayoutMetrics.MARGIN + labelWidth, rowY);
		//紧急程度
		rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.SPACING;
		this.urgencyLabel.added(this.panel, rowX, rowY);
		this.urgencyCombo.added(this.panel, rowX + labelWidth, rowY);
		//机关个数
		rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.SPACING;
		this.singleOrganRadio.added(this.panel, rowX, rowY);
		int radioX = rowX + this.fontMetrics.stringWidth("单一发文机关") + LayoutMetrics.RADIO_ICON_WIDTH + 2 * LayoutMetrics.SPACING;
		this.jointOrganRadio.added(this.panel, radioX, rowY);
		radioX += this.fontMetrics.stringWidth("联合发文机关") + LayoutMetrics.RADIO_ICON_WIDTH + 2 * LayoutMetrics.SPACING;
		this.organCountLabel.added(this.panel, radioX, rowY);
		this.organCountCombo.added(this.panel, radioX + this.fontMetrics.stringWidth("机关个数：") + LayoutMetrics.SPACING, rowY);
		rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.SPACING;
		int extra = 0;
		int organHeight;
		// The organ radio group picks the layout: index 0 places one organ field, anything else
		// places one field per selected organ. Each helper returns the height it used.
		if (this.organGroup.getSelectIndex() == 0) {
			organHeight = this.layoutSingleOrgan(rowY);
		} else {
			organHeight = this.layoutJointOrgans(rowY);
		}
		// Moves past the organ and issuer block, plus one extra field height and double spacing,
		// before the body title.
		rowY += extra + organHeight + LayoutMetrics.FIELD_HEIGHT + 2 * LayoutMetrics.SPACING;
		//}}
		//{{主体 标题
		this.bodyTitle.added(this.panel, PreviewGeometry.LEFT_MARGIN, rowY);
		rowY += LayoutMetrics.TITLE_HEIGHT;
		//}}
		//主体内容
		this.layoutHeaderPanel();
		this.layoutNotePanel();
		this.layoutVersionPanel();
		this.columnsPanel.added(this.panel, 0, rowY);
		this.leftPanel.added(this.columnsPanel, 0, 0);
		// The right column starts half the dialog width plus the left margin from columnsPanel's
		// left edge.
		this.rightPanel.added(this.columnsPanel, PreviewGeometry.LEFT_MARGIN + PreviewGeometry.DIALOG_WIDTH / 2, 0);
		rowY += PreviewGeometry.COLUMNS_HEIGHT;
		//{{版记, 高度为内容高度
		this.versionTitle.added(this.panel, PreviewGeometry.LEFT_MARGIN, rowY);
		rowY += LayoutMetrics.TITLE_HEIGHT;
		this.bottomPanel.added(this.panel, rowX, rowY);
		rowY += UIConstants.DPIAdjust(100);

		rowY += LayoutMetrics.BUTTON_BOTTOM;
		// Includes the bottom button gap, so buttons placed at contentHeight minus BUTTON_BOTTOM
		// sit inside the dialog.
		this.contentHeight = rowY;
		//}}
		super.doLayout();
	}

	//发文机关数量大于1
	private int layoutJointOrgans(int startY) {
		// Same label column width as the single-organ layout, so organ fields line up with the
		// doc-number field.
		int organStartColumnWidth = Math.max(this.fontMetrics.stringWidth("发文机关："), this.fontMetrics.stringWidth("发文字号：")) + LayoutMetrics.MARGIN;
		int y = startY;
		int x = 0;
		int baseX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);
		x = baseX;
		// Inclusive loop: organ combo index 2 places labels and fields 0, 1 and 2, each on its own
		// row.
		for (int i = 0; i <= this.organCountCombo.getSelectedIndex(); ++i) {
			//发文机关标签和输入域
			this.deliveryOrganLabels[i].added(this.panel, x, y);
			this.deliveryOrganFields[i].added(this.panel, x + organStartColumnWidth, y);
			//每增加一个机关，y坐标加一个步长
			y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		}
		// The doc-number row starts after the width of the 发文字号： label; code box, bracket, year,
		// bracket, number and 号 follow, each shifted by its measured text width plus spacing.
		x += LayoutMetrics.MARGIN + this.fontMetrics.stringWidth("发文字号：");
		this.docNumberLabel.added(this.panel, baseX, y);
		this.deliveryCodeField.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("发文机关代字") + LayoutMetrics.SMALL_SPACING + 2 * LayoutMetrics.SMALL_SPACING;
		// Bracket labels are drawn three DPI-adjusted pixels below the row's y, unlike the text
		// fields beside them.
		this.leftBracketLabel.added(this.panel, x, y + UIConstants.DPIAdjust(3));
		x += this.fontMetrics.stringWidth(this.leftBracket) + LayoutMetrics.SMALL_SPACING;
		this.yearField.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("年份") + 2 * LayoutMetrics.MARGIN + LayoutMetrics.SMALL_SPACING;
		this.rightBracketLabel.added(this.panel, x, y + UIConstants.DPIAdjust(3));
		x += this.fontMetrics.stringWidth(this.rightBracket) + LayoutMetrics.SMALL_SPACING;
		this.numberField.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("序号") + 2 * LayoutMetrics.MARGIN + LayoutMetrics.SMALL_SPACING;
		this.numberSuffixLabel.added(this.panel, x, y);
		y += LayoutMetrics.FIELD_HEIGHT + 2 * LayoutMetrics.SPACING;
		x = baseX;
		this.singleIssuerRadio.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("单一签发人") + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.MARGIN;
		this.multiIssuerRadio.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("多个签发人") + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.MARGIN;
		this.issuerCountLabel.added(this.panel, x, y);
		this.issuerCountCombo.added(this.panel, x + this.fontMetrics.stringWidth("签发人数：") + LayoutMetrics.SMALL_SPACING, y);
		y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		// Issuer radio index 0 shows one label and field; otherwise the issuer combo index decides
		// how many numbered issuer fields appear.
		if (this.issuerGroup.getSelectIndex() == 0) {
			this.issuerLabel.added(this.panel, baseX, y);
			this.issuerField.added(this.panel, this.fontMetrics.stringWidth("签发人：") + LayoutMetrics.SMALL_SPACING + baseX, y);
		} else {
			int issuerIndex = this.issuerCountCombo.getSelectedIndex();
			// Width of one issuer column (label, gap, field, margin); the second issuer is placed
			// that far to the right of the first.
			int columnWidth = this.fontMetrics.stringWidth("签发人一：") + LayoutMetrics.SMALL_SPACING + PreviewGeometry.FIELD_WIDTH + LayoutMetrics.MARGIN;
			if (issuerIndex >= 0) {
				this.issuerLabels[0].added(this.panel, baseX, y);
				this.issuerFields[0].added(this.panel, baseX + this.fontMetrics.stringWidth("签发人一：") + 2 * LayoutMetrics.SMALL_SPACING, y);
			}

			if (issuerIndex >= 1) {
				this.issuerLabels[1].added(this.panel, baseX + columnWidth, y);
				this.issuerFields[1].added(this.panel, this.fontMetrics.stringWidth("签发人二：") + 2 * LayoutMetrics.SMALL_SPACING + baseX + columnWidth, y);
			}

			// Only the third issuer gets a new row: index 1 places two fields side by side, and
			// index 2 adds a third under the first, which adds one row to the returned height.
			if (issuerIndex >= 2) {
				y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
				this.issuerLabels[2].added(this.panel, baseX, y);
				this.issuerFields[2].added(this.panel, baseX + this.fontMetrics.stringWidth("签发人一：") + 2 * LayoutMetrics.SMALL_SPACING, y);
			}
		}
		// 返回所占高度
		return y - startY;
	}

	//发文机关数量为1
	private int layoutSingleOrgan(int startY) {
		// Single-organ version of the organ block: one organ label and field, then the doc-number
		// row, then the issuer rows laid out as in layoutJointOrgans.
		int labelColumnWidth = Math.max(this.fontMetrics.stringWidth("发文机关："), this.fontMetrics.stringWidth("发文字号：")) + LayoutMetrics.MARGIN;
		int y = startY;
		int x = 0;
		int baseX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);
		x = baseX;
		this.organLabel.added(this.panel, x, y);
		this.singleOrganField.added(this.panel, baseX + labelColumnWidth, y);
		y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		this.docNumberLabel.added(this.panel, x, y);
		this.deliveryCodeField.added(this.panel, x + labelColumnWidth, y);
		x += labelColumnWidth + this.fontMetrics.stringWidth("发文机关代字") + 2 * LayoutMetrics.SMALL_SPACING + LayoutMetrics.SPACING;
		this.leftBracketLabel.added(this.panel, x, y + UIConstants.DPIAdjust(3));
		x += this.fontMetrics.stringWidth(this.leftBracket) + LayoutMetrics.SMALL_SPACING;
		this.yearField.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("年份") + 2 * LayoutMetrics.MARGIN + LayoutMetrics.SMALL_SPACING;
		this.rightBracketLabel.added(this.panel, x, y + UIConstants.DPIAdjust(3));
		x += this.fontMetrics.stringWidth(this.rightBracket) + LayoutMetrics.SMALL_SPACING + LayoutMetrics.SPACING;
		this.numberField.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("序号") + 2 * LayoutMetrics.MARGIN + LayoutMetrics.SMALL_SPACING;
		this.numberSuffixLabel.added(this.panel, x, y);
		y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		x = baseX;
		this.singleIssuerRadio.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("单一签发人") + LayoutMetrics.COMBO_HEIGHT;
		this.multiIssuerRadio.added(this.panel, x, y);
		x += this.fontMetrics.stringWidth("多个签发人") + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.MARGIN;
		this.issuerCountLabel.added(this.panel, x, y);
		this.issuerCountCombo.added(this.panel, x + this.fontMetrics.stringWidth("签发人数：") + LayoutMetrics.SMALL_SPACING, y);
		// Moves down by RADIO_ICON_WIDTH rather than FIELD_HEIGHT after the radio row, so the gap
		// here can differ from the joint layout.
		y += LayoutMetrics.RADIO_ICON_WIDTH + LayoutMetrics.SPACING;
		if (this.issuerGroup.getSelectIndex() == 0) {
			this.issuerLabel.added(this.panel, baseX, y);
			this.issuerField.added(this.panel, this.fontMetrics.stringWidth("签发人：") + 2 * LayoutMetrics.SMALL_SPACING + baseX, y);
		} else {
			int issuerIndex = this.issuerCountCombo.getSelectedIndex();
			int columnWidth = this.fontMetrics.stringWidth("签发人一：") + LayoutMetrics.SMALL_SPACING + PreviewGeometry.FIELD_WIDTH + LayoutMetrics.MARGIN;
			if (issuerIndex >= 0) {
				this.issuerLabels[0].added(this.panel, baseX, y);
				this.issuerFields[0].added(this.panel, baseX + this.fontMetrics.stringWidth("签发人一：") + 2 * LayoutMetrics.SMALL_SPACING, y);
			}

			if (issuerIndex >= 1) {
				this.issuerLabels[1].added(this.panel, baseX + columnWidth, y);
				this.issuerFields[1].added(this.panel, this.fontMetrics.stringWidth("签发人二：") + 2 * LayoutMetrics.SMALL_SPACING + baseX + columnWidth, y);
			}

			if (issuerIndex >= 2) {
				y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
				this.issuerLabels[2].added(this.panel, baseX, y);
				this.issuerFields[2].added(this.panel, baseX + this.fontMetrics.stringWidth("签发人一：") + 2 * LayoutMetrics.SMALL_SPACING, y);
			}
		}
		// 返回所占高度
		return y - startY;
	}

	/*
	* 主体左侧：公文标题、主送单位、成文日期、正文
	* */
	public void layoutHeaderPanel() {
		//基准顶点坐标x，y
		this.currentX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);
		// Coordinates here are relative to leftPanel, not to the dialog panel.
		this.currentY = PreviewGeometry.TOP_MARGIN;

		// Label column width: the widest of the three measured label texts plus LABEL_GAP.
		int labelWidth = Math.max(Math.max(this.fontMetrics.stringWidth("份号："), this.fontMetrics.stringWidth("主送单位：")), this.fontMetrics.stringWidth("成文日期：")) + PreviewGeometry.LABEL_GAP;
		//公文标题
		this.titleLabel.added(this.leftPanel, this.currentX, this.currentY);
		this.titleField.added(this.leftPanel, this.currentX + labelWidth, this.currentY);

		this.currentY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		//主送单位
		this.sendOrganLabel.added(this.leftPanel, this.currentX, this.currentY);
		this.sendOrganField.added(this.leftPanel, this.currentX + labelWidth, this.currentY);
		//成文日期
		this.currentY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;

		// DateField is placed through EBeanUtilities with an explicit width and combo height,
		// unlike the E-bean controls that place themselves with added().
		EBeanUtilities.added(this.dateField, this.leftPanel, this.currentX + labelWidth, this.currentY, PreviewGeometry.FIELD_WIDTH, LayoutMetrics.COMBO_HEIGHT);
		this.dateLabel.added(this.leftPanel, this.currentX, this.currentY);
		this.dateLabel.setLabelFor(this.dateField);
		this.dateField.setKeyboardEnabled(true);
		this.addMnemonic(this.dateField, 32);
		this.dateField.setText(this.dateText);

		// Rebuilds the selected date from dateCode on every layout, so each relayout resets the
		// field to that stored date, which initComponents and layoutVersionPanel both set to
		// today.
		CalendarDate date = CalendarDate.fromCode(this.dateCode);
		this.dateField.setDates(new DateSet(new CalendarDate[]{date}));

		this.currentY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;

		// The body area is made read-only and given the panel colour, matching the attachment path
		// boxes.
		this.mainTextArea.setEditable(false);
		this.mainTextArea.setOpaque(true);
		this.mainTextArea.setBackground(UIConstants.C2019_PANEL);

		this.bodyLabel.added(this.leftPanel, this.currentX, this.currentY);
		this.mainTextArea.added(this.leftPanel, this.currentX + this.fontMetrics.stringWidth("正文：") + 2 * LayoutMetrics.MARGIN, this.currentY);

		// The import button sits under the body area, at the same offset as the area itself.
		this.currentY += LayoutMetrics.FIELD_HEIGHT + 2 * LayoutMetrics.MARGIN;
		// 添加导入按钮
		this.importButton.added(this.leftPanel, this.fontMetrics.stringWidth("正文：") + 2 * LayoutMetrics.MARGIN, this.currentY);
	}

	public void layoutNotePanel() {

		// 设置基准坐标
		this.currentX = PreviewGeometry.LEFT_MARGIN;
		// Coordinates are relative to rightPanel.
		this.currentY = PreviewGeometry.TOP_MARGIN;
		// 添加附注标签
		this.noteLabel.added(this.rightPanel, this.currentX, this.currentY);

		// 添加附注内容
		this.noteArea.added(this.rightPanel, this.currentX + this.fontMetrics.stringWidth("附注：") + 2 * LayoutMetrics.MARGIN, this.currentY);

		this.currentY += PreviewGeometry.NOTE_AREA_HEIGHT + LayoutMetrics.MARGIN;
		// 添加附件标签
		this.attachmentLabel.added(this.rightPanel, this.currentX, this.currentY);
		// 添加附件个数下拉框
		this.attachmentCountCombo.added(this.rightPanel, this.currentX + this.fontMetrics.stringWidth("附注：") + 2 * LayoutMetrics.MARGIN, this.currentY);

		// Attachment rows are indented one margin past the 附件 label.
		int rowX = this.currentX + LayoutMetrics.MARGIN;
		this.currentY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.SPACING;

		// 添加三个附件相关组件：标签，路径域，浏览按钮
		String[] labelTexts = DocumentOptions.attachmentLabels;
		for (int i = 0; i < 3; ++i) {

			// Each row's label width is measured from its own text, so path boxes in different
			// rows can start at different x.
			int labelWidth = this.fontMetrics.stringWidth(labelTexts[i]) + LayoutMetrics.SPACING;
			// 添加附件标签
			this.attachmentLabels[i].added(this.rightPanel, rowX, this.currentY);

			// 添加路径域
			this.attachmentPathAreas[i].added(this.rightPanel, rowX + labelWidth, this.currentY);
			//添加“浏览”按钮
			this.browseButtons[i].added(this.rightPanel, rowX + PreviewGeometry.PATH_AREA_WIDTH + LayoutMetrics.SPACING + labelWidth, this.currentY);
			this.currentY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
			// 默认所有附件不可见
			this.attachmentPathAreas[i].setVisible(false);
			this.browseButtons[i].setVisible(false);
			this.attachmentLabels[i].setVisible(false);
		}
		// Re-selects the current index after every row was hidden. If that fires the combo's
		// action event, actionPerformed calls updateAttachmentRows and the rows for the current
		// count appear again.
		this.attachmentCountCombo.setSelectedIndex(this.attachmentCountCombo.getSelectedIndex());
	}

	public void layoutVersionPanel() {
		// Coordinates are relative to bottomPanel.
		this.currentX = PreviewGeometry.LEFT_MARGIN;
		this.currentY = PreviewGeometry.TOP_MARGIN;

		// 获取抄送单位标签，印发单位标签，印发日期标签的最大宽度
		int labelWidth = Math.max(this.fontMetrics.stringWidth("抄送单位："), Math.max(this.fontMetrics.stringWidth("印发单位："), this.fontMetrics.stringWidth("印发日期：")));
		// 添加抄送单位
		this.sendUnitLabel.added(this.bottomPanel, this.currentX, this.currentY);
		this.sendUnitField.added(this.bottomPanel, this.currentX + labelWidth + LayoutMetrics.SMALL_SPACING, this.currentY);
		this.currentY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		// 添加印发单位
		this.printUnitLabel.added(this.bottomPanel, this.currentX, this.currentY);
		this.printUnitField.added(this.bottomPanel, this.currentX + labelWidth + LayoutMetrics.SMALL_SPACING, this.currentY);
		this.currentY += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		// 添加印发日期
		EBeanUtilities.added(this.printDateField, this.bottomPanel, this.currentX + labelWidth + LayoutMetrics.SMALL_SPACING, this.currentY, PreviewGeometry.FIELD_WIDTH, LayoutMetrics.COMBO_HEIGHT);
		this.printDateLabel.added(this.bottomPanel, this.currentX, this.currentY);
		this.printDateLabel.setLabelFor(this.printDateField);
		this.printDateField.setKeyboardEnabled(true);
		this.addMnemonic(this.printDateField, 32);
		// 获取今天的时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(1);
		int month = calendar.get(2);
		int day = calendar.get(5);
		CalendarDate today = new CalendarDate(year, month, day);
		this.printDateField.setDates(new DateSet(new CalendarDate[]{today}));
		// Also writes today's code and text into dateCode and dateText, the fields
		// layoutHeaderPanel reads on the next layout.
		this.dateCode = today.getCode();
		this.dateText = today.getText();
		// 默认显示今天时间
		this.printDateField.setText(this.dateText);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// One handler serves every control registered with this; the source decides the branch,
		// and the first match wins.
		Object source = event.getSource();
		//导入按钮
		if (source == this.importButton) {
			// 选择文件,如果返回为空,单击了取消按钮
			String path = this.chooseFile();
			// An empty path means the chooser was cancelled; the dialog, hidden by chooseFile, is
			// shown again and focus is queued through run().
			if (path.equals("") || this.selectedFile == null) {
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}

			// 文件有误
			if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
				MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}
			// 文件有效，将路径写入正文域

			this.importPending = true;
			if (path != null && !path.equals("")) {
				// Only the chosen path goes into the body area; the file is not read here.
				this.mainTextArea.setText(path);
			}
			// Focus is queued with invokeLater and the dialog is re-shown, because chooseFile hid
			// it before opening the chooser.
			SwingUtilities.invokeLater(this);
			this.setVisible(true);
		}
		//附件个数
		else if (source == this.attachmentCountCombo) {
			// The attachment combo's index is the row count itself, unlike the organ and issuer
			// combos, whose index is one less than the count.
			int count = this.attachmentCountCombo.getSelectedIndex();
			//显示对应个数的附件行
			this.updateAttachmentRows(count);
			// Stored after the update so the next change knows which rows are currently visible.
			this.previousAttachmentCount = count;
		}
		//浏览
		else if (this.browseButtons[0] != null && source.equals(this.browseButtons[0])) {
			// 选择文件,如果返回为空,单击了取消按钮
			String path = this.chooseFile();
			if (path.equals("") || this.selectedFile == null) {
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}

			// 文件有误
			if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
				MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}
			// 文件有效，记录附件标题和路径

			this.browsePending1 = true;
			if (path != null && !path.equals("")) {
				// Title is the text between the last separator and the last '.' (char 46): a path
				// ending in dir, separator, report.docx gives report.
				this.attachmentTitles[0] = path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(46));
				this.attachmentPathAreas[0].setText(path);
			}
			SwingUtilities.invokeLater(this);
			this.setVisible(true);
		} else if (this.browseButtons[1] != null && source.equals(this.browseButtons[1])) {
			// 选择文件,如果返回为空,单击了取消按钮
			String path = this.chooseFile();
			if (path.equals("") || this.selectedFile == null) {
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}

			// 文件有误
			if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
				MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}
			// 文件有效，记录附件标题和路径

			this.browsePending2 = true;
			if (path != null && !path.equals("")) {
				this.attachmentTitles[1] = path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(46));
				this.attachmentPathAreas[1].setText(path);
			}
			SwingUtilities.invokeLater(this);
			this.setVisible(true);
		} else if (this.browseButtons[2] != null && source.equals(this.browseButtons[2])) {
			// 选择文件,如果返回为空,单击了取消按钮
			String path = this.chooseFile();
			if (path.equals("") || this.selectedFile == null) {
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}

			// 文件有误
			if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
				MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
				SwingUtilities.invokeLater(this);
				this.setVisible(true);
				return;
			}
			// 文件有效，记录附件标题和路径

			this.browsePending3 = true;
			if (path != null && !path.equals("")) {
				this.attachmentTitles[2] = path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(46));
				this.attachmentPathAreas[2].setText(path);
			}
			SwingUtilities.invokeLater(this);
			this.setVisible(true);
		} else if (source.equals(this.organCountCombo)) {
			//获得“发文机关”组选中index
			int groupIndex = this.organGroup.getSelectIndex();
			int organIndex = this.organCountCombo.getSelectedIndex();
			// Index 0 means one organ: the radio goes back to single and every joint field up to
			// the previous count is removed.
			if (organIndex == 0 && (groupIndex == 1 || groupIndex == 0)) {
				this.organGroup.setSelectIndex(0);
				for (int i = 0; i <= this.previousOrganCount; ++i) {
					this.panel.remove(this.deliveryOrganFields[i]);
					this.panel.remove(this.deliveryOrganLabels[i]);
				}
			} else if (organIndex >= 1 && (groupIndex == 1 || groupIndex == 0)) {
				// Two or more organs: the single-organ label and field are removed and the joint
				// radio is selected.
				this.panel.remove(this.organLabel);
				this.panel.remove(this.singleOrganField);
				this.organGroup.setSelectIndex(1);
			}

			//移除多余的发文机关
			groupIndex = this.organGroup.getSelectIndex();
			// When the count drops, fields from index 1 up to the previous count are removed, so
			// doLayout re-adds only the ones still needed. Going from index 3 to index 1 removes
			// slots 1 to 3, and slots 0 and 1 are placed again.
			if (groupIndex == 1 && (this.previousOrganCount >= organIndex && organIndex != 0)) {
				for (int i = groupIndex; i <= this.previousOrganCount; ++i) {
					this.panel.remove(this.deliveryOrganFields[i]);
					this.panel.remove(this.deliveryOrganLabels[i]);
				}
			}

			//绘制界面
			this.doLayout();
			this.panel.updateUI();
			this.previousOrganCount = organIndex;
			//确定（OK）按钮和取消（cancel）按钮
			this.ok.setBounds(PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_RIGHT - LayoutMetrics.BUTTON_GAP, this.contentHeight - LayoutMetrics.BUTTON_BOTTOM, this.ok.getWidth(), this.ok.getHeight());
			this.cancel.setBounds(PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.BUTTON_RIGHT, this.contentHeight - LayoutMetrics.BUTTON_BOTTOM, this.cancel.getWidth(), this.cancel.getHeight());
			// The panel and dialog are resized to the new height after the layout.
			this.panel.setPreferredSize(new Dimension(PreviewGeometry.DIALOG_WIDTH, this.contentHeight));
			this.setPanel(PreviewGeometry.DIALOG_WIDTH, this.contentHeight, true);

			//重设焦点
			this.organCountCombo.setFocusable(true);
			this.organCountCombo.requestFocus();
		} else if (source.equals(this.issuerCountCombo)) {
			//获取签发人组选中item
			int groupIndex = this.issuerGroup.getSelectIndex();
			int issuerIndex = this.issuerCountCombo.getSelectedIndex();
			if (groupIndex == 1) {
				if (issuerIndex == 0) {
					this.issuerGroup.setSelectIndex(0);
				}

				// Removes issuer fields from the new index up to the previous one held in
				// issuerCountState; going from index 2 to index 0 removes all three.
				for (int i = issuerIndex; i <= issuerCountState; ++i) {
					this.panel.remove(this.issuerFields[i]);
					this.panel.remove(this.issuerLabels[i]);
				}
			} else if (issuerIndex >= 1 && groupIndex == 0) {
				this.issuerGroup.setSelectIndex(1);
				this.panel.remove(this.issuerLabel);
				this.panel.remove(this.issuerField);
			}
			this.doLayout();
			this.panel.updateUI();
			// Saved only after the layout, so the next change removes against the count that is
			// now on screen.
			issuerCountState = issuerIndex;
			this.issuerCountCombo.setFocusable(true);
			this.issuerCountCombo.requestFocus();
		} else if (source.equals(this.ok)) {
			//检验份号
			if (!this.serialField.getText().matches("[0-9]{6}")) {
				MessageBox.show("w12033");
				this.serialField.requestFocus();
				return;
			}
			//附件路径域不能为空
			for (int i = 0; i < this.attachmentCountCombo.getSelectedIndex(); i = i + 1) {
				// Every visible attachment row needs a path; with the count at 2, rows 0 and 1 are
				// checked and row 2 is ignored.
				if (this.attachmentPathAreas[i].getText() == null || this.attachmentPathAreas[i].getText().equals("")) {
					MessageBox.show("w12046");
					return;
				}
			}

			// The dialog is closed before the map is filled and sent, so validation failures above
			// return with it still open.
			this.close();
			this.fillFormData(this.formData);
			this.mainHost.execute(this.formData, 134, 0);
		}
	}

	public void fillFormData(HashMap formData) {
		// Organ and issuer counts are combo index plus one; the attachment count below is the
		// index itself.
		int organTotal = this.organCountCombo.getSelectedIndex() + 1;
		int issuerTotal = this.issuerCountCombo.getSelectedIndex() + 1;
		//附件数量
		int attachmentTotal = this.attachmentCountCombo.getSelectedIndex();

		// These key strings are the only link between the map and whatever execute reads from it;
		// changing one changes what the receiver gets.
		formData.put("semicolon", serialField.getText());
		formData.put("security", securityCombo.getSelectedText());
		formData.put("sDate", durationCombo.getSelectedText());
		formData.put("urgencyD", urgencyCombo.getSelectedText());

		//发文机关
		if (!this.singleOrganRadio.isSelected()) {
			// Joint mode stores the organ count and one deliveryOrganN key per organ, numbered
			// from 1; single mode always stores organNo 1 and deliveryOrgan1.
			formData.put("singleOrUi", "false");
			formData.put("organNo", String.valueOf(organTotal));
			formData.put("diliverNo", this.deliveryCodeField.getText());
			formData.put("yearField", this.yearField.getText());
			formData.put("num", this.numberField.getText());

			// Keys start at 1 while the field array starts at 0, so deliveryOrgan1 holds field
			// slot 0.
			for (int i = 1; i <= organTotal; ++i) {
				formData.put("deliveryOrgan" + i, this.deliveryOrganFields[i - 1].getText());
			}
		} else {
			formData.put("organNo", "1");
			formData.put("singleOrUi", "true");
			formData.put("deliveryOrgan1", this.singleOrganField.getText());
			formData.put("diliverNo", this.deliveryCodeField.getText());
			formData.put("yearField", this.yearField.getText());
			formData.put("num", this.numberField.getText());
		}

		//签发人
		if (!this.singleIssuerRadio.isSelected()) {
			// Several issuers give issuerNum1 plus one issuerON key per issuer, numbered from 1; a
			// single issuer gives only the issuer key.
			formData.put("issuerNum1", String.valueOf(issuerTotal));
			formData.put("singleIssuer", "false");

			for (int i = 1; i <= issuerTotal; ++i) {
				formData.put("issuerO" + i, this.issuerFields[i - 1].getText());
			}
		} else {
			formData.put("singleIssuer", "true");
			formData.put("issuer", this.issuerField.getText());
		}

		formData.put("officalTitle", this.titleField.getText());

//获取“主送单位”区域数据
		formData.put("sendOrgan", this.sendOrganField.getText());
//获取“成文日期”区域数据
		formData.put("susDate", this.dateField.getDates().getDate(0).getText());
//获取“正文”区域数据
		formData.put("mainText", this.mainTextArea.getText());
//获取“附注”区域数据
		formData.put("susText", this.noteArea.getText());
//获取附件个数
		formData.put("attachmento", String.valueOf(attachmentTotal));

//获取附件路径和标题
		if (attachmentTotal != 0) {
			// One path key and one title key per attachment, numbered from 1; a title stays null
			// if its row got its path some other way than a browse button.
			for (int i = 1; i <= attachmentTotal; ++i) {
				formData.put("attachmentoN" + i, this.attachmentPathAreas[i - 1].getText());
				formData.put("susTitle" + i, this.attachmentTitles[i - 1]);
			}
		}

//获取“抄送单位”行数据
		formData.put("sendOrga", this.sendUnitField.getText());
//获取“印发单位”行数据
		formData.put("printO", this.printUnitField.getText());
//获取“印发日期”内容
		formData.put("printDate", this.printDateField.getDates().getDate(0).getText());

	}

	/**
	 * Rows are hidden before the first attachmentCount rows are shown, so a row that stays in use
	 * simply becomes visible again.
	 */
	public void updateAttachmentRows(final int attachmentCount) {
		this.currentX = PreviewGeometry.LEFT_MARGIN;

		int i;
		// Only rows that were visible last time need hiding; the others are already hidden from
		// layoutNotePanel.
		for (i = 0; i < this.previousAttachmentCount; ++i) {
			this.attachmentPathAreas[i].setVisible(false);
			this.browseButtons[i].setVisible(false);
			this.attachmentLabels[i].setVisible(false);
			// Rows beyond the new count lose their path and title, so fillFormData and the OK
			// check never see data from a row that was removed. Going from 3 rows to 1 clears rows
			// 1 and 2.
			if (i >= attachmentCount) {
				this.attachmentTitles[i] = null;
				this.attachmentPathAreas[i].setText("");
			}
		}
		// Shows rows 0 through attachmentCount minus one; a count of 0 shows none.
		for (i = 0; i < attachmentCount; ++i) {
			this.attachmentPathAreas[i].setVisible(true);
			this.browseButtons[i].setVisible(true);
			this.attachmentLabels[i].setVisible(true);
		}

		this.panel.updateUI();
	}

	@Override
	public void selected(final EButtonGroup buttonGroup, final int selectedIndex) {
		// Radio changes drive the count combos: choosing single saves the current count and sets
		// the combo to index 0, and choosing multiple restores the saved count before relaying
		// out.
		if (buttonGroup.equals(this.organGroup)) {
			if (selectedIndex == 0) {
				// Kept so that switching back to joint brings back the same number of organ
				// fields.
				this.savedOrganCount = this.organCountCombo.getSelectedIndex();
				this.organCountCombo.setSelectedIndex(0);
				this.doLayout();
				this.singleOrganRadio.requestFocus();
			} else {
				// Restores the saved joint count; if no single choice has happened yet, this is
				// the initial value 1.
				this.organCountCombo.setSelectedIndex(this.savedOrganCount);
				this.doLayout();
				this.jointOrganRadio.requestFocus();
			}
		} else if (buttonGroup.equals(this.issuerGroup)) {
			// The issuer handling is the same whichever organ mode is active; both branches remove
			// the controls of the other issuer mode before doLayout.
			if (this.organGroup.getSelectIndex() == 0) {
				if (selectedIndex == 0) {
					this.savedIssuerCount = this.issuerCountCombo.getSelectedIndex();
					this.issuerCountCombo.setSelectedIndex(0);
					// All three multi-issuer fields and labels are removed whatever the current
					// count, because doLayout will place only the single issuer field.
					this.panel.remove(this.issuerFields[0]);
					this.panel.remove(this.issuerFields[1]);
					this.panel.remove(this.issuerFields[2]);
					this.panel.remove(this.issuerLabels[0]);
					this.panel.remove(this.issuerLabels[1]);
					this.panel.remove(this.issuerLabels[2]);
					this.doLayout();
					this.singleIssuerRadio.requestFocus();
				} else {
					// The single issuer label and field are removed so only the numbered issuer
					// fields remain after relayout.
					this.issuerCountCombo.setSelectedIndex(this.savedIssuerCount);
					this.panel.remove(this.issuerField);
					this.panel.remove(this.issuerLabel);
					this.doLayout();
					this.multiIssuerRadio.requestFocus();
				}
			} else if (selectedIndex == 0) {
				this.savedIssuerCount = this.issuerCountCombo.getSelectedIndex();
				this.issuerCountCombo.setSelectedIndex(0);
				this.panel.remove(this.issuerFields[0]);
				this.panel.remove(this.issuerFields[1]);
				this.panel.remove(this.issuerFields[2]);
				this.panel.remove(this.issuerLabels[0]);
				this.panel.remove(this.issuerLabels[1]);
				this.panel.remove(this.issuerLabels[2]);
				this.doLayout();
				this.singleIssuerRadio.requestFocus();
			} else {
				this.issuerCountCombo.setSelectedIndex(this.savedIssuerCount);
				this.panel.remove(this.issuerField);
				this.panel.remove(this.issuerLabel);
				this.doLayout();
				this.multiIssuerRadio.requestFocus();
			}
		}
		this.panel.updateUI();
	}

	/**
	 * Hides the dialog while the chooser is open; callers show it again. Returns an empty string
	 * on cancel, otherwise selectedFilePath, which is updated only when the chosen entry is a
	 * regular file.
	 */
	private String chooseFile() {
		this.setVisible(false);
		int os = UIConstants.OS;
		if (UIConstants.OS == 1) {
			// UIConstants.OS 1 uses FileDialogs.chooseFiles with one pattern list; other values
			// use OpenFileDialog with the filters from buildFileFilters.
			File[] files = FileDialogs.chooseFiles(this.mainHost.getIMainControl(), true, false, "公文", new String[]{"*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot", "(*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot)"});
			if (files == null || files.length <= 0) {
				this.setVisible(true);
				return "";
			}

			// Only the first file is kept even if the chooser returns several.
			this.selectedFile = files[0];
			if (this.selectedFile != null && this.selectedFile.isFile()) {
				this.selectedFilePath = this.selectedFile.getPath();
				this.ok.setEnabled(true);
			}

			// If the chosen entry is not a regular file, this returns the path kept from an
			// earlier selection, possibly null.
			return this.selectedFilePath;
		} else {
			// OpenFileDialog is released on both the cancel and the selection path once its result
			// has been read.
			OpenFileDialog dialog = new OpenFileDialog(this.mainHost.getIMainControl(), this.mainHost.getIMainControl().getFrame(), 2);
			dialog.clearFilters();
			FileFilter[] filters = buildFileFilters();

			for (int i = 0; i < filters.length; ++i) {
				dialog.addFilter(filters[i]);
			}
			dialog.setTitle("公文");
			dialog.setSingleSelect(true);
			dialog.show();
			File file = dialog.getSelectedFile();
			if (file == null) {
				this.setVisible(true);
				dialog.releaseResources();
				return "";
			} else {
				this.selectedFile = file;
				if (this.selectedFile != null && this.selectedFile.isFile()) {
					this.selectedFilePath = this.selectedFile.getPath();
					this.ok.setEnabled(true);
				}

				dialog.releaseResources();
				return this.selectedFilePath;
			}
		}
	}

	/**
	 * Builds one filter that accepts all seven extensions together with an empty description; the
	 * Vector is there so the list can be turned into an array of the right size.
	 */
	public FileFilter[] buildFileFilters() {
		Vector filterList = new Vector();
		String[] extensions = new String[]{"eid", "eig", "doc", "docx", "txt", "rtf", "uot"};
		if (extensions != null) {
			filterList.add(new FileFilter(extensions, ""));
		}

		FileFilter[] filters = new FileFilter[filterList.size()];
		filterList.toArray(filters);
		return filters;
	}

	@Override
	public void extraAction() {
		// Each hint listener and this dialog's action listener are removed from its control,
		// guarded by a null check.
		if (serialField != null) {
			serialField.removeFocusListener(serialHint);
		}
		if (deliveryCodeField != null) {
			deliveryCodeField.removeFocusListener(deliveryCodeHint);
		}
		if (yearField != null) {
			yearField.removeFocusListener(yearHint);
		}
		if (numberField != null) {
			numberField.removeFocusListener(numberHint);
		}
		if (sendUnitField != null) {
			sendUnitField.removeFocusListener(sendUnitHint);
		}
		if (this.ok != null) {
			this.ok.removeActionListener(this);
		}

		if (this.issuerCountCombo != null) {
			this.issuerCountCombo.removeActionListener(this);
		}

		if (this.importButton != null) {
			this.importButton.removeActionListener(this);
		}
		if (this.attachmentCountCombo != null) {
			this.attachmentCountCombo.removeActionListener(this);
		}

		// Listeners are removed only from the browse buttons of rows that are visible, according
		// to the current attachment count.
		int count = this.attachmentCountCombo.getSelectedIndex();
		for (int i = 0; i < count; ++i) {
			this.browseButtons[i].removeActionListener(this);
		}

		if (this.organCountCombo != null) {
			this.organCountCombo.removeActionListener(this);
		}

		// Resets the shared static issuer state for the next dialog and drops the output map.
		issuerCountState = 1;
		this.formData = null;
	}

	/**
	 * Empty handler: text events reaching this dialog have no effect.
	 */
	public void onTextEvent(final TextEvent textEvent) {
	}

	@Override
	public void run() {
		// Runs on the event thread after a chooser closes; it focuses the button whose flag is set
		// and clears that flag. The final branch runs whenever none of the first three flags is
		// set.
		if (this.importPending) {
			this.importButton.requestFocus();
			this.importPending = false;
		} else if (this.browsePending1) {
			this.browseButtons[0].requestFocus();
			this.browsePending1 = false;
		} else if (this.browsePending2) {
			this.browseButtons[1].requestFocus();
			this.browsePending2 = false;
		} else {
			this.browseButtons[2].requestFocus();
			this.browsePending3 = false;
		}
	}
}
