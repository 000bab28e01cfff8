/*
 * Builds and shows the dialog for filling in a meeting-minutes (纪要) official document, in three
 * titled sections: header fields, a body with a read-only text area plus attendee rows, and footer
 * fields. The constructor creates every control and displays the dialog, and doLayout then places
 * them at absolute coordinates worked out from measured label widths. The import button hides the
 * dialog, lets the user pick a file and puts the chosen path into the text area; run, queued with
 * invokeLater, gives focus back afterwards. On OK the six-digit copy number is checked, the dialog
 * closes, and fillValues collects every field into a map that is passed to the inserter.
 */
package app.document.upstream;

import ui.LayoutMetrics;
import emo.ebeans.EDialog;
import application.beans.ETextArea;

import app.dialogs.file.NativeFileDialog;
import app.document.datepicker.DatePicker;
import app.document.datepicker.DateSelection;
import app.document.datepicker.DateValue;
import app.res.lists.official.OfficialDocOptions;
import office.ui.dialog.chooser.FileChooserDialog;
import office.ui.dialog.chooser.FileTypeFilter;
import app.wp.official.insert.OfficialDocInserter;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.Spacing;
import ui.size.OfficialDocSize;
import ui.widths.FieldWidths;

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
 * 特定公文“纪要”对话框<br>
 * 
 */
public class OfficialDocDialog3 extends EDialog implements ActionListener, Runnable {

	private ETitle headerTitle;
	/** 份号 */
	private ETextField copyNumberField;
	/** 密级 */
	private EComboBox securityCombo;
	/** 保密期限 */
	private EComboBox secrecyPeriodCombo;
	/** 紧急程度 */
	private EComboBox urgencyCombo;
	/** 会议名称 */
	private ETextField meetingNameField;
	/** 会议编号 */
	private ELabel meetingNumberLabel;
	/** 编号中的"编号" */
	private ETextField meetingNumberField;
	/** 编号中的"号" */
	private ELabel numberSuffixLabel;
	/** 成文日期 */
	private DatePicker writtenDatePicker;
	private ELabel writtenDateLabel;
	private ETitle bodyTitle;
	/** 正文 */
	private ETextArea mainTextArea;
	private EButton importButton;
	/** 出席 */
	private ETextField attendField;
	/** 请假 */
	private ETextField leaveField;
	/** 列席 */
	private ETextField observeField;
	private ETitle footerTitle;
	/** 抄送单位 */
	private ETextField copyToField;
	/** 印发单位 */
	private ETextField printOrgField;
	/** 印发日期 */
	private DatePicker printDatePicker;
	private ELabel printDateLabel;
	/**
	 * Set in doLayout from the dialog font and used there to measure label text, so it is null
	 * until the first layout.
	 */
	private FontMetrics fontMetrics;
	/** 编号中的"第" */
	private ELabel ordinalLabel;
	/** 主办单位 */
	private ETextField hostOrgField;
	/**
	 * Passed to init and overwritten with its return value at the end of initComponents.
	 */
	private int initResult;
	private ELabel copyNumberLabel;
	private ELabel securityLabel;
	private ELabel secrecyPeriodLabel;
	private ELabel urgencyLabel;
	private ELabel meetingNameLabel;
	private ELabel hostOrgLabel;
	private ELabel mainTextLabel;
	private ELabel attendLabel;
	private ELabel leaveLabel;
	private ELabel observeLabel;
	private ELabel copyToLabel;
	private ELabel printOrgLabel;
	private BodyPanel bodyPanel;
	private OfficialDocInserter inserter;
	/**
	 * Reused on every OK: fillValues writes into it without clearing it, so keys from an earlier
	 * call are overwritten rather than removed.
	 */
	private HashMap values = new HashMap();
	private AppContext2 mainControl;
	/**
	 * Holds today's date as text; it is computed once and assigned to both date pickers.
	 */
	private String dateText;
	/**
	 * The hint listeners are kept in fields so that extraAction can detach exactly the instances
	 * attached in initComponents.
	 */
	private HintFocusListener copyNumberFocus;
	private HintFocusListener meetingNumberFocus;
	private HintFocusListener attendFocus;
	private HintFocusListener leaveFocus;
	private HintFocusListener observeFocus;
	private HintFocusListener copyToFocus;
	/**
	 * Last file picked in chooseImportFile; null until the user picks one, and not cleared when a
	 * later pick is cancelled.
	 */
	private File importedFile;
	/** 导入后需要把焦点还给导入按钮 */
	private boolean importDone;

	/**
	 * The inserter must not be null, because its main control is read at once; the constructor
	 * also shows the dialog, through initComponents.
	 */
	public OfficialDocDialog3(Frame frame, boolean modal, OfficialDocInserter a1) {
		super(frame, modal);
		inserter = a1;
		mainControl = a1.getIMainControl(); 
		initComponents();
	}

	private void initComponents() {
		String text = "特定公文 — 纪要";
		setTitle(text); 
		// Section titles span the content width minus a horizontal gap on each side.
		headerTitle = new ETitle("版头", OfficialDocSize.CONTENT_WIDTH - 2 * LayoutMetrics.H_GAP);
		// "000001" is both the field's starting text and the string given to its hint listener,
		// and it already passes the six-digit check made on OK.
		text = "000001"; 
		copyNumberField = new ETextField(text, OfficialDocSize.SHORT_WIDTH); 
		copyNumberFocus = new HintFocusListener(text, copyNumberField);
		copyNumberField.addFocusListener(copyNumberFocus);
		text = "密级："; 
		securityLabel = new ELabel(text); 
		securityCombo = new EComboBox(OfficialDocOptions.SECURITY_LEVELS, OfficialDocSize.SHORT_WIDTH);
		secrecyPeriodCombo = new EComboBox(OfficialDocOptions.SECRECY_PERIODS, OfficialDocSize.SHORT_WIDTH);
		text = "保密期限:"; 
		secrecyPeriodLabel = new ELabel(text); 
		text = "紧急程度："; 
		urgencyLabel = new ELabel(text); 
		urgencyCombo = new EComboBox(OfficialDocOptions.URGENCY_LEVELS, OfficialDocSize.SHORT_WIDTH);

		text = "会议名称："; 
		meetingNameLabel = new ELabel(text); 
		meetingNameField = new ETextField("", LayoutMetrics.FIELD_WIDTH); 
		text = "会议编号："; 
		meetingNumberLabel = new ELabel(text); 
		text = "第"; 
		ordinalLabel = new ELabel(text); 
		text = "编号"; 
		meetingNumberField = new ETextField(text, OfficialDocSize.SHORT_WIDTH); 
		meetingNumberFocus = new HintFocusListener(text, meetingNumberField);
		meetingNumberField.addFocusListener(meetingNumberFocus);
		text = "号"; 
		numberSuffixLabel = new ELabel(text); 
		text = "主办单位："; 
		hostOrgLabel = new ELabel(text); 
		hostOrgField = new ETextField("", LayoutMetrics.FIELD_WIDTH); 

		writtenDatePicker = new DatePicker(true, true);
		writtenDatePicker.setDropDownEnabled(true);
		text = "成文日期："; 
		writtenDateLabel = new ELabel(text, ' '); 
		writtenDateLabel.setLabelFor(writtenDatePicker);
		writtenDatePicker.setFocusSelectable(true);
		addMnemonic(writtenDatePicker, 32);
		// Calendar.MONTH is zero-based and is passed on unchanged, which matches parseDate, where
		// one is subtracted from the written month.
		Calendar cal = Calendar.getInstance();
		DateValue f1 = new DateValue(
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH));
		dateText = f1.toText();
		// Selection and display text are set to the same date so that the picker's text agrees
		// with what fillValues later reads from the selection.
		writtenDatePicker.setSelection(new DateSelection(new DateValue[]{f1}));
		writtenDatePicker.setText(dateText);
		
		text = "主体"; 
		bodyTitle = new ETitle(text, OfficialDocSize.CONTENT_WIDTH - 2 * LayoutMetrics.H_GAP);
		bodyPanel = new BodyPanel(this);
		// The width is reduced by the same DPI-scaled 28 that doLayout adds to the left indent X0.
		mainTextArea = new ETextArea(OfficialDocSize.AREA_WIDTH - UIConstants.DPIAdjust(28), Spacing.AREA_HEIGHT, false);
		// Not editable: within this dialog the area's text is set only by a successful import.
		mainTextArea.setEditable(false);
		mainTextArea.setOpaque(true);
		mainTextArea.setBackground(UIConstants.C2019_PANEL);
		text = "导入(I)...."; 
		importButton = new EButton(text, 'I');
		// One hint string is shared by the attend, leave and observe fields, and each field gets
		// its own listener.
		text = "姓名以逗号(，)分隔"; 
		attendField = new ETextField(text, LayoutMetrics.FIELD_WIDTH); 
		attendFocus = new HintFocusListener(text, attendField);
		attendField.addFocusListener(attendFocus);
		leaveField = new ETextField(text, LayoutMetrics.FIELD_WIDTH); 
		leaveFocus = new HintFocusListener(text, leaveField);
		leaveField.addFocusListener(leaveFocus);
		observeField = new ETextField(text, LayoutMetrics.FIELD_WIDTH); 
		observeFocus = new HintFocusListener(text, observeField);
		observeField.addFocusListener(observeFocus);

		footerTitle = new ETitle("版记", OfficialDocSize.CONTENT_WIDTH - 2 * LayoutMetrics.H_GAP); 

		text = "份号："; 
		copyNumberLabel = new ELabel(text); 
		text = "单位间以逗号(，)分隔"; 
		copyToField = new ETextField(text, LayoutMetrics.FIELD_WIDTH); 
		copyToFocus = new HintFocusListener(text, copyToField);
		copyToField.addFocusListener(copyToFocus);
		printOrgField = new ETextField("", LayoutMetrics.FIELD_WIDTH); 
		printDatePicker = new DatePicker(true, true);
		printDatePicker.setDropDownEnabled(true);
		text = "印发日期："; 
		printDateLabel = new ELabel(text, ' '); 
		printDateLabel.setLabelFor(printDatePicker);
		printDatePicker.setFocusSelectable(true);
		addMnemonic(printDatePicker, 32);
		// The print date starts on the same day as the written date.
		printDatePicker.setSelection(new DateSelection(new DateValue[]{f1}));
		dateText = f1.toText();
		printDatePicker.setText(dateText);

		text = "正文："; 
		mainTextLabel = new ELabel(text); 
		text = "出席:"; 
		attendLabel = new ELabel(text); 
		text = "请假:"; 
		leaveLabel = new ELabel(text); 
		text = "列席："; 
		observeLabel = new ELabel(text); 
		text = "抄送单位："; 
		copyToLabel = new ELabel(text); 
		text = "印发单位："; 
		printOrgLabel = new ELabel(text); 
		// OK sits two button widths plus a gap in from the right edge and Cancel one button width
		// in, both at the same height above the bottom.
		ok = new EButton("确定", panel, 
				OfficialDocSize.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, 
				OfficialDocSize.DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, 
				OfficialDocSize.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, 
				OfficialDocSize.DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM, this);

		importButton.addActionListener(this);

		// Sizes the dialog before show makes it visible.
		initResult = init(initResult, 
				OfficialDocSize.DIALOG_WIDTH, OfficialDocSize.DIALOG_HEIGHT);
		show();
	}
	
	/**
	 * Reads text of the form year年month月day日: the digits before 年 become the year, those between 年
	 * and 月 the month minus one, and those between 月 and 日 the day; null gives today's date. A
	 * missing marker makes indexOf return -1, so substring throws, and non-digit parts make
	 * parseInt throw NumberFormatException.
	 */
	public DateValue parseDate(String s) {
		DateValue f1 = null; 
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int moth = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (s != null) {
			/*
			 * s.indexOf("年") 将字符串日期中的年月日取出来
			 */ 
			int p1, p2, p3;
			String yP, mP, dP;
			p1 = s.indexOf("年");
			p2 = s.indexOf("月");
			p3 = s.indexOf("日");
			yP = s.substring(0, p1);
			mP = s.substring(p1 + 1, p2);
			dP = s.substring(p2 + 1, p3);
			year = Integer.parseInt(yP);
			moth = Integer.parseInt(mP) - 1;
			day = Integer.parseInt(dP); 
		}
		f1 = new DateValue(year, moth, day);
		return f1;
	}

	@Override
	public void doLayout() {
		// Fields are indented by a DPI-scaled 28 beyond the section titles, which start at LEFT.
		int X0 = LayoutMetrics.LEFT + UIConstants.DPIAdjust(28);
		int Y0 = LayoutMetrics.TOP;
		headerTitle.added(panel, LayoutMetrics.LEFT, Y0);
		Y0 += LayoutMetrics.TITLE_HEIGHT;
		int dWidth;
		{
			fontMetrics = getFontMetrics(getFont());
			String string = "会议编号：";
			// The label column is as wide as the longest header label, "会议编号：", plus a gap, and
			// every header field starts at X0 + dWidth.
			dWidth = UIConstants.DPIAdjust(fontMetrics.stringWidth(string)
					+ LayoutMetrics.H_GAP);

			copyNumberLabel.added(panel, X0, Y0);
			copyNumberField.added(panel, X0 + dWidth, Y0);
			Y0 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
			securityLabel.added(panel, X0, Y0);
			securityCombo.added(panel, X0 + dWidth, Y0);
			// The secrecy-period label follows the security combo (its width plus a gap), and its
			// combo follows the label's measured width plus two small gaps.
			int secSpace = OfficialDocSize.SHORT_WIDTH + LayoutMetrics.H_GAP;
			secrecyPeriodLabel.added(panel, X0 + dWidth + secSpace, Y0);
			int dWidth1 = UIConstants.DPIAdjust(fontMetrics.stringWidth("保密期限:"));
			secrecyPeriodCombo.added(panel, X0 + dWidth + secSpace + dWidth1 + 2 * LayoutMetrics.SMALL_GAP, Y0);
			Y0 += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP;

			urgencyLabel.added(panel, X0, Y0);
			urgencyCombo.added(panel, X0 + dWidth, Y0);

			Y0 += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP;
			meetingNameLabel.added(panel, X0, Y0);
			meetingNameField.added(panel, X0 + dWidth, Y0);

			Y0 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
			meetingNumberLabel.added(panel, X0, Y0);
			ordinalLabel.added(panel, X0 + dWidth, Y0);
			// Lays out the row "第 [number] 号": the field follows 第 by one small gap, and the
			// suffix starts at SHORT_WIDTH + 2 small gaps + width of 第, which is one small gap
			// past the field's right end.
			int dWidthX = UIConstants.DPIAdjust(fontMetrics.stringWidth("第"));
			meetingNumberField.added(panel, X0 + dWidth + dWidthX + LayoutMetrics.SMALL_GAP, Y0);
			dWidthX = OfficialDocSize.SHORT_WIDTH + LayoutMetrics.SMALL_GAP * 2 + UIConstants.DPIAdjust(fontMetrics.stringWidth("第"));
			numberSuffixLabel.added(panel, X0 + dWidth + dWidthX, Y0);

			Y0 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
			hostOrgLabel.added(panel, X0, Y0);
			hostOrgField.added(panel, X0 + dWidth, Y0);

			Y0 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
			EBeanUtilities.added(writtenDatePicker, panel, X0 + dWidth, Y0,
					FieldWidths.DATE_WIDTH, LayoutMetrics.COMBO_HEIGHT);
			writtenDateLabel.added(panel, X0, Y0);
		}

		// 主体
		Y0 += 2 * LayoutMetrics.V_GAP;
		// The body's right-hand column starts at half the content width plus LEFT, with
		// ColumnsPanel-style halves.
		int midWidth = OfficialDocSize.CONTENT_WIDTH / 2;
		bodyTitle.added(panel, LayoutMetrics.LEFT, Y0);
		Y0 += LayoutMetrics.TITLE_HEIGHT;
		{
			// Body controls are added to bodyPanel, so the X1/Y1 coordinates below are relative to
			// it and Y1 starts again at TOP.
			bodyPanel.added(panel, 0, Y0);
			int X1 = X0; int Y1 = LayoutMetrics.TOP;
			mainTextLabel.added(bodyPanel, X1, Y1);
			mainTextArea.added(bodyPanel, X1 + dWidth, Y1);

			Y1 += OfficialDocSize.BODY_HEIGHT + LayoutMetrics.SMALL_GAP;
			// The import button is placed one body height plus a small gap below the top of the
			// text area.
			importButton.added(bodyPanel, dWidth, Y1);

			// 主体右边，出席 请假，等
			String string = "出席:";
			// dWidth is reused here as the label width of the right column, measured from "出席:",
			// and is reassigned again for the footer.
			dWidth = UIConstants.DPIAdjust(fontMetrics.stringWidth(string)) + LayoutMetrics.V_GAP;
			// The right column starts at the very top of bodyPanel, above the TOP offset used on
			// the left.
			Y1 = 0;
			attendLabel.added(bodyPanel, (midWidth + LayoutMetrics.LEFT), Y1);

			attendField.added(bodyPanel, (midWidth + LayoutMetrics.LEFT) + dWidth, Y1);
			Y1 += LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT;
			leaveLabel.added(bodyPanel, (midWidth + LayoutMetrics.LEFT), Y1);
			leaveField.added(bodyPanel, (midWidth + LayoutMetrics.LEFT) + dWidth, Y1);

			Y1 += LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT;
			observeLabel.added(bodyPanel, (midWidth + LayoutMetrics.LEFT), Y1);
			observeField.added(bodyPanel, (midWidth + LayoutMetrics.LEFT) + dWidth, Y1);

			bodyPanel.setPanelWidth(OfficialDocSize.DIALOG_WIDTH); 
			// The panel height is the bottom of the third right-hand row, and Y0 moves down by the
			// same amount, so the footer begins right below it.
			bodyPanel.setPanelHeight(Y1 + LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT);
			bodyPanel.setPreferredSize(new Dimension(OfficialDocSize.DIALOG_WIDTH, Y1 + LayoutMetrics.V_GAP
					+ LayoutMetrics.FIELD_HEIGHT));
			Y0 += (Y1 + LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT);
		}

		// 版记
		footerTitle.added(panel, LayoutMetrics.LEFT, Y0);
		Y0 += LayoutMetrics.TITLE_HEIGHT;
		{
			// The footer label column is the widest of its three labels, and each field adds H_GAP
			// after it.
			dWidth = UIConstants.DPIAdjust(
					Math.max(fontMetrics.stringWidth("抄送单位："), 
							Math.max(fontMetrics.stringWidth("印发单位："), fontMetrics
							.stringWidth("印发日期："))));
			copyToLabel.added(panel, X0, Y0);
			copyToField.added(panel, X0 + dWidth + LayoutMetrics.H_GAP, Y0);

			Y0 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
			printOrgLabel.added(panel, X0, Y0);
			printOrgField.added(panel, X0 + dWidth + LayoutMetrics.H_GAP, Y0);

			Y0 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
			EBeanUtilities.added(printDatePicker, panel, X0 + dWidth + LayoutMetrics.H_GAP, Y0,
					LayoutMetrics.FIELD_WIDTH, LayoutMetrics.COMBO_HEIGHT);
			printDateLabel.added(panel, X0, Y0);
		}
		// The superclass layout runs only after every child has been positioned.
		super.doLayout();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// chooseImportFile hides the dialog first, so every branch below queues run and shows the
		// dialog again before it returns.
		if (source == importButton) {
			String string = chooseImportFile();
			// An empty path means the pick was cancelled or was not a regular file; run then finds
			// importDone false and only resets it.
			if (string.equals("") || importedFile == null) {
				SwingUtilities.invokeLater(this);
				setVisible(true);
				return;
			}
			// Because && binds tighter than ||, this warns whenever the file does not exist, or
			// when it exists but is not a regular file; the text area is left unchanged.
			if (importedFile != null && !importedFile.isFile() || !importedFile.exists()) {
				MessageBox.showMessage("w10729", importedFile.getPath(),
						"");
				SwingUtilities.invokeLater(this);
				setVisible(true);
				return;
			}
			// Set before run is queued, so run returns focus to the import button.
			importDone = true;
			// The text area receives the file's path, not its contents.
			mainTextArea.setText(string);
			SwingUtilities.invokeLater(this);
			setVisible(true);
		} else {
			// Any source other than the import button reaches here, but only OK is acted on.
			if (source.equals(ok)) {

				// String.matches must match the whole text, so exactly six ASCII digits are
				// required: "000123" passes, while "12345" or "1234567" shows a warning and puts
				// focus back on the field with the dialog still open.
				if (!(copyNumberField.getText().matches("[0-9]{6}"))) {
					MessageBox.show("w12033");
					copyNumberField.requestFocus();
					return;
				}
				// The dialog is closed before the values are collected and handed to the inserter.
				close();
				fillValues(values);
				inserter.insert(
						values, 
						137, 0);
			}
		}
	}

	/**
	 * Copies each control's current text into the map under a fixed key; the combos give their
	 * selected text, and both dates are the first date of the picker's selection formatted with
	 * toText, not the picker's typed text.
	 */
	public void fillValues(HashMap map) {
		map.put("semicolon", copyNumberField.getText());
		map.put("security", securityCombo.getSelectedText());
		map.put("sDate", secrecyPeriodCombo.getSelectedText());
		map.put("urgencyD", urgencyCombo.getSelectedText());
		map.put("meeting", meetingNameField.getText());
		map.put("set", meetingNumberField.getText());
		map.put("deliveryOrgan1", hostOrgField.getText());
		map.put("susDate", writtenDatePicker.getSelection().getDate(0).toText());
		map.put("mainText", mainTextArea.getText());
		map.put("attend", attendField.getText());
		map.put("leave", leaveField.getText());
		map.put("observe", observeField.getText());
		map.put("sendOrga", copyToField.getText());
		map.put("printO", printOrgField.getText());
		map.put("printDate", printDatePicker.getSelection().getDate(0).toText());
	}

	/**
	 * Returns the chosen file's path, or "" when the pick is cancelled or the choice is not a
	 * regular file. The native dialog is used when UIConstants.OS is 1 and the application's own
	 * chooser is used otherwise. Both routes enable OK after a valid pick.
	 */
	private String chooseImportFile() {
		setVisible(false);
		String path = "";

		if (UIConstants.OS == 1) {
			File[] files = NativeFileDialog.openFiles(inserter.getIMainControl(), 
					true,
					false, "公文",
					new String[] { "*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot",
							"(*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot)" });

			// A null or empty result means the user cancelled; only the first file of the array is
			// used.
			if(files == null || files.length <= 0) {
				setVisible(true);
				return "";
			}
			importedFile = files[0];
			if (importedFile != null && importedFile.isFile()) {
				path = importedFile.getPath();
				ok.setEnabled(true);
			}
			return path;
		} else {
			// This chooser is disposed on both the cancel and the selected paths.
			FileChooserDialog obj = 
					new FileChooserDialog(inserter.getIMainControl(), inserter.getIMainControl()
							.getMainFrame(), 2);
			obj.clearFilters();
			FileTypeFilter[] types = getFileFilters();
			for (int i = 0; i < types.length; i++) {
				obj.addFilter(types[i]);
			}
			obj.setTitle("公文");
			obj.setOpenMode(true);
			obj.show();
			File file = obj.getSelectedFile();
			if (file == null) {
				setVisible(true);
				obj.disposeDialog();
				return "";
			}
			// importedFile takes the choice even when it is not a regular file, and in that case
			// the returned path stays "".
			importedFile = file;
			if (importedFile != null && importedFile.isFile()) {
				path = importedFile.getPath();
				ok.setEnabled(true);
			}
			obj.disposeDialog();
		}
		return path;
	}

	/**
	 * Returns a one-element array: a single filter covering the seven document extensions, with an
	 * empty description.
	 */
	public FileTypeFilter[] getFileFilters() {
		Vector vector = new Vector();
		String[] strings = new String[] { "eid", "eig", "doc", "docx", "txt",
				"rtf", "uot" };

		if (strings != null) {
			vector.add(new FileTypeFilter(strings, ""));
		}

		FileTypeFilter[] hsVector = new FileTypeFilter[vector.size()];
		vector.toArray(hsVector);
		return hsVector;
	}

	/**
	 * Detaches the listeners that initComponents attached; ok is null-checked before its listener
	 * is removed.
	 */
	@Override
	public void extraAction() {
		importButton.removeActionListener(this);
		if (ok != null)
			ok.removeActionListener(this);
		copyNumberField.removeFocusListener(copyNumberFocus);
		meetingNumberField.removeFocusListener(meetingNumberFocus);
		attendField.removeFocusListener(attendFocus);
		leaveField.removeFocusListener(leaveFocus);
		observeField.removeFocusListener(observeFocus);
		copyToField.removeFocusListener(copyToFocus);
	}

	/**
	 * Queued by invokeLater from actionPerformed, so it runs on the event thread after the dialog
	 * is shown again. It refocuses the import button only after a successful import, and the flag
	 * is cleared so that a later cancel does not move focus.
	 */
	@Override
	public void run() {
		if(importDone)
			importButton.requestFocus();
		importDone = false;
	}
}
