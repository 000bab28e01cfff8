/*
 * Edits a page-number format held in a NumberingStyle taken from slot 2 of a shared parameter
 * list. The constructors load the settings, build and place every control, size the dialog and
 * show it. Choosing a number format sets new limits on the start-page spinner and changes its
 * radix. Typing into, focusing or spinning that field switches the radios to the explicit
 * start-page option. On OK the start page is parsed and range-checked; on success a copy of the
 * settings, or the original itself when read-only, is filled from the controls and, if it differs,
 * written back to slot 2 and run as command 53.
 */
package page.format;

import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.table.CaptionConstants;
import office.formatting.FormatLabels;
import app.chart.style2.NumberingStyle;
import app.field.dialog.FieldTables;
import app.dialog.numbering.FontProvider;
import app.fields.FieldCodeUtil;
import app.list.format.ListNumbering;
import ui.controls.NumericSpinner;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageFormatDialog extends EDialog implements ActionListener,ChangeListener,KeyListener,Runnable, FocusListener,TextEventListener {
	/**
	 * Shared by all instances: it is passed into init and replaced by its result, so the width one
	 * dialog ends with seeds the next.
	 */
	private static int savedWidth;
	/**
	 * Set in buildControls from the widest label plus the preferred control width; init reads it
	 * afterwards, so buildControls must run first.
	 */
	public int dialogWidth;
	/**
	 * Sums the row, title, label, check box, radio and button-area heights used by the layout in
	 * buildControls; both buttons sit at dialogHeight minus BUTTON_AREA_HEIGHT.
	 */
	public final int dialogHeight = 2 * LayoutMetrics.ROW_HEIGHT + 3 * LayoutMetrics.TITLE_HEIGHT
			+ LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.CHECK_BOX_HEIGHT + LayoutMetrics.BUTTON_AREA_HEIGHT
			+ LayoutMetrics.RADIO_HEIGHT + 4 * LayoutMetrics.ROW_SPACING + LayoutMetrics.FIELD_GAP
			+ LayoutMetrics.BORDER_HEIGHT;
	private EComboBox formatCombo;
	private ECheckBox includeChapterBox;
	private EComboBox chapterStyleCombo;
	private EComboBox separatorCombo;
	private ERadioButton continueRadio;
	private ERadioButton startPageRadio;
	/**
	 * Shows the start page in the radix of the selected format; empty text stands for continue
	 * mode.
	 */
	private NumericSpinner pageNumberField;
	private ELabel exampleLabel;
	private ELabel exampleValueLabel;

	private EButtonGroup radioGroup;

	/** 保存页码格式参数 */
	private NumberingStyle settings;

	/** 用于传递参数 */
	private List dialogParams;

	/**主控件*/
	private DocumentController mainContext;
	/** 起始页码 */
	private int startPage;
	/** 文档中是否存在所选章节起始样式 */
	private boolean formatValid;
	/** 确定发生标记 */
	private boolean confirmed;
	/** 为真时直接修改原参数，不执行命令 */
	private boolean readOnly;

	/**
	 * Stores the list and controller before loadSettings, which reads both, builds the controls
	 * and calls show().
	 */
	public PageFormatDialog(EDialog dialogs, boolean mode, List paramsList, DocumentController mainContext) {
		super(dialogs, mode);
		dialogParams = paramsList;
		this.mainContext = mainContext;
		loadSettings();
	}

	/**
	 * Same sequence as the other constructor, with a frame as owner.
	 */
	public PageFormatDialog(Frame owner, boolean mode, List paramsList,
			DocumentController mainContext) {
		super(owner, mode);
		dialogParams = paramsList;
		this.mainContext = mainContext;
		loadSettings();
	}

	// 加载参数
	private void loadSettings() {
		// A null in slot 2 falls back to a fresh NumberingStyle so the controls still get
		// defaults.
		settings = (NumberingStyle) dialogParams.get(2);
		if (settings == null)
			settings = new NumberingStyle();

		// Slot 4 must hold a Boolean; unboxing a null would throw NullPointerException.
		readOnly = (Boolean) dialogParams.get(4);
		buildControls();
		setTitle("页码格式");
		// Must follow buildControls, which sets dialogWidth.
		savedWidth = init(savedWidth, dialogWidth, dialogHeight);
		show();
	}

	// 创建界面控件
	private void buildControls() {
		int cx = 0, cy = 0;
		// cw is the common width of the combo boxes and the upper bound for the spinner width.
		int cw = UIConstants.DPIAdjust(120)+cx;// 所有组件首选宽度
		FontMetrics metrics = (TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);
		int labelWidth = metrics.stringWidth("章节起始样式(P):");
		int labelWidth1 = metrics.stringWidth("使用分隔符(E):");
		// The two longer labels set the label column; dialogWidth = 2*GAP + cw + that width, so
		// longer label text widens the whole dialog.
		int labelWidth2 = Math.max(labelWidth, labelWidth1)+cx;
		dialogWidth = 2*LayoutMetrics.GAP+cw+ labelWidth2;
		
		cancel = new EButton ("取消");
		// Both buttons are right aligned on the bottom strip: Cancel at the right edge, OK one
		// button width plus a gap to its left.
		cancel.added(panel, dialogWidth-LayoutMetrics.BUTTON_WIDTH , dialogHeight-LayoutMetrics.BUTTON_AREA_HEIGHT);
		
		ok = new EButton("确定");
		ok.added(panel, dialogWidth -2*LayoutMetrics.BUTTON_WIDTH- LayoutMetrics.GAP, dialogHeight-LayoutMetrics.BUTTON_AREA_HEIGHT,this );
		ok.addActionListener(this);

		// 数字格式
		ELabel label1 = new ELabel("数字格式(F):", 'f');
		formatCombo = new EComboBox(FieldTables.formatNames,cw);
		formatCombo.added(panel, cx,  cy, label1,dialogWidth-cw , this);

		// 包含章节号
		boolean checked = settings.isIncludeChapter();
		String format = settings.getFormatSwitch().trim();
		// Finds which format-table entry the stored switch starts with; this index drives the
		// combo selection, the spinner radix and the page limits below.
		int index = indexOfFormat(format);

		cy += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_SPACING;
		int labelWidth3 = LayoutMetrics.GAP + metrics.stringWidth(" 包含章节号(N)");
		includeChapterBox = new ECheckBox(
				" 包含章节号(N)", false, 'n', this,this);
		includeChapterBox.added(panel, cx,cy);
		// Fills the rest of the check box row, starting just right of the box text.
		new ETitle("",dialogWidth - ( labelWidth3+LayoutMetrics.GAP)).added(panel, labelWidth3+LayoutMetrics.GAP+UIConstants.DPIAdjust(10),cy);
		includeChapterBox.addActionListener(this);
		includeChapterBox.setSelected(checked);

		int gap = LayoutMetrics.GAP;
		// 章节起始样式
		cy += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_SPACING;
		ELabel label2 = new ELabel("章节起始样式(P):", 'p');
		chapterStyleCombo = new EComboBox(FormatLabels.headingNames,cw);
		chapterStyleCombo.added(panel, gap,  cy, label2,dialogWidth-cw-gap, this);
		chapterStyleCombo.setSelectedIndex(settings.getChapterStyle());
		// The chapter style and separator combos and both example labels are enabled only while
		// the chapter box is checked; actionPerformed keeps them in step later.
		chapterStyleCombo.setEnabled(checked);

		// 使用分隔符
		cy += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_SPACING;
		ELabel label3 = new ELabel("使用分隔符(E):", 'e');
		separatorCombo = new EComboBox(CaptionConstants.separatorNames,cw);
		separatorCombo.added(panel, gap,cy, label3,dialogWidth-cw -gap, this);
		separatorCombo.setSelectedIndex(settings.getSeparator());
		separatorCombo.setEnabled(checked);

		// 示例
		cy += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_SPACING;
		exampleLabel = new ELabel("示例:");
		exampleLabel.added(panel, gap, cy);
		exampleLabel.setEnabled(checked);
		exampleValueLabel = new ELabel("1-1, 1-A");
		int ex = gap+ exampleValueLabel.getPreferredSize().width+ LayoutMetrics.GAP;
		exampleValueLabel.added(panel, ex, cy);
		exampleValueLabel.setEnabled(checked);

		// 页码编排
		cy += LayoutMetrics.ROW_HEIGHT ;
		ETitle etitle = new ETitle("页码编排",dialogWidth);
		etitle.added(panel, 0,cy);

		// 续前节
		cy += LayoutMetrics.ROW_HEIGHT ;
		continueRadio = new ERadioButton(" 续前节(C)", true, 'c');
		continueRadio.added(panel,gap,cy);
		continueRadio.addActionListener(this);

		// 起始页码
		cy += LayoutMetrics.ROW_HEIGHT;
		startPageRadio = new ERadioButton(" 起始页码(A):", false, 'a');
		startPageRadio.added(panel,gap,cy);
		startPageRadio.addActionListener(this);
		startPageRadio.addKeyListener(this);

		radioGroup = new EButtonGroup(new ERadioButton[] {continueRadio,startPageRadio},this,null);
		// Index 0 is continue and 1 is start page, matching the array order.
		radioGroup.setSelectIndex(settings.isContinue() ? 0 : 1);

		// 起始页码输入域
		startPage = settings.getStartPage();
		// 保证起始页输入区域最大为cw
		int txtMaxWidth =cw;

		String pageLabel = " 起始页码(A):";
		int pageLabelWidth = metrics.stringWidth(pageLabel);

		// 确定编辑区域宽度，不能大于txtMaxWidth
		int editWidth = dialogWidth- (gap + LayoutMetrics.FIELD_GAP+ pageLabelWidth +LayoutMetrics.GAP);
		int mWidth = Math.min(txtMaxWidth,editWidth);

		// The spinner radix comes from the selected format code mapped by mapStyleIndex.
		int formatIndex = mapStyleIndex(FieldCodeUtil.parseSwitchIndex(' '+FieldTables.formatCodes[index]));
		pageNumberField = new NumericSpinner(startPage, 1, mWidth,formatIndex);
		pageNumberField.enableBlank();
		pageNumberField.enableCheck();
		// Must run after the spinner exists, since setPageLimits writes its limits.
		setPageLimits(index);

		pageNumberField.added(panel,dialogWidth-mWidth,cy);
		pageNumberField.getEditor().addFocusListener(this);
		pageNumberField.addChangeListener(this);
		pageNumberField.getEditor().getTextModel().addTextEventListener(this);
		// In continue mode the field starts empty, which validateStartPage treats as page 1.
		if (settings.isContinue()) {
			pageNumberField.getEditor().setText("");
		}
		cy += LayoutMetrics.ROW_HEIGHT ;
		ETitle etitle2 = new ETitle("",dialogWidth);
		etitle2.added(panel, 0,cy);
		
		// Slots 5 and 6 must hold Booleans; only when not read-only and both are true is the
		// chapter box cleared, after its dependent controls were already enabled from the stored
		// value.
		if (!readOnly && (Boolean) dialogParams.get(5)
				&& (Boolean) dialogParams.get(6)) {
			// 取消勾选包含章节号
			includeChapterBox.setSelected(false);
		}

		// Setting the index before registering this listener keeps actionPerformed from treating
		// the initial selection as a user change, which would reset the spinner to 0.
		formatCombo.setSelectedIndex(index);
		formatCombo.addActionListener(this);
	}

	// 校验起始页码
	private boolean validateStartPage() {
		// Returns true when the entered page is out of range, so the caller stays open; empty text
		// sets startPage to 1 and counts as valid.
		String page = pageNumberField.getEditor().getText();
		if (page.length() < 1) {
			startPage = 1;
			return false;
		}
		int style = formatCombo.getSelectedIndex();
		return validateByFormat(style, page);
	}

	// 根据页码格式校验页码
	private boolean validateByFormat(int style, String page) {
		// The switch is on the constant 1, so only the first case's ranges apply, keyed by the
		// combo index rather than the mapped style. For example style 4 accepts 1..780 and style
		// 10 accepts 1..10; indexes above 11 accept anything without calling checkRange, so
		// startPage keeps its earlier value.
		boolean card = true;
		switch (1) {
		case 1:
			if (style == 0 || style == 1 || style == 2 || style == 3) {
				card = checkRange(page, 0, 2147483646);
			} else if (style == 4 || style == 5) {
				card = checkRange(page, 1, 780);
			} else if (style == 6 || style == 7) {
				card = checkRange(page, 1, 32767);
			} else if (style == 8 || style == 9) {
				card = checkRange(page, 0, 999999);
			} else if (style == 10) {
				card = checkRange(page, 1, 10);
			} else if (style == 11) {
				card = checkRange(page, 1, 12);
			} else {
				// 其他格式没有限制
				card = true;
			}
			break;
		case 2:
			if (style == 0 || style == 1 || style == 2 || style == 5
					|| style == 6 || style == 7 || style == 8) {
				if (style == 5 || style == 6) {
					card = checkRange(page, 1, 32767);
				} else {
					card = checkRange(page, 0, 32766);
				}
			} else if (style == 3 || style == 4) {
				card = checkRange(page, 1, 780);
			} else if (style == 9) {
				card = checkRange(page, 1, 10);
			} else if (style == 10) {
				card = checkRange(page, 1, 12);
			} else {
				// 其他格式没有限制
				card = true;
			}
			break;
		case 3:
			if (style == 0 || style == 1 || style == 2 || style == 5
					|| style == 6 || style == 8 || style == 9 || style == 10) {
				if (style == 5 || style == 6) {
					card = checkRange(page, 1, 32767);
				} else {
					card = checkRange(page, 0, 32766);
				}
			} else if (style == 3 || style == 4) {
				card = checkRange(page, 1, 780);
			} else if (style == 7) {
				card = checkRange(page, 1, 20);
			} else {
				// 其他格式没有限制
				card = true;
			}
			break;
		case 4:
			if (style == 0 || style == 1 || style == 2 || style == 5
					|| style == 6) {
				if (style == 5 || style == 6) {
					card = checkRange(page, 1, 32767);
				} else {
					card = checkRange(page, 0, 32766);
				}
			} else if (style == 3 || style == 4) {
				card = checkRange(page, 1, 780);
			} else {
				// 其他格式没有限制
				card = true;
			}
			break;
		default:
			if (style == 0 || style == 1 || style == 4 || style == 5) {
				card = checkRange(page, 0, 32766);
			} else if (style == 2 || style == 3) {
				card = checkRange(page, 1, 780);
			} else {
				// 其他格式没有限制
				card = true;
			}
		}
		return card;
	}

	// 校验页码是否在指定范围内
	private boolean checkRange(String page, int min, int max) {
		// Returns true when out of range, after warning and refocusing the field with its text
		// selected; startPage keeps the parsed value either way. Leading zeros are dropped but one
		// character stays, so "007" becomes "7" and "000" becomes "0".
		while (page.length() > 1 && page.charAt(0) == '0') {
			page = page.substring(1);
		}
		startPage = FontProvider.parseOrDefault(page, 0);
		// A result of -1 from the first parse triggers a second parse using the numbering style
		// mapped from the selected format.
		if (startPage == -1) {
			int style = mapStyleIndex(FieldCodeUtil.parseSwitchIndex(' '+FieldTables.formatCodes[formatCombo
					.getSelectedIndex()]));
			startPage = FontProvider.parseOrDefault(page, style);
		}
		// Example: with bounds 1..780, text "0" gives 0 < 1, so the warning shows the range built
		// from 1 and 780.
		if (startPage < min || startPage > max) {
			MessageBox.showMessage("w10569", DlgUtility.formatRange(min, max), "");
			pageNumberField.getEditor().selectAll();
			pageNumberField.getEditor().requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * Detaches this dialog from the controls it listens to and drops references to the parameters,
	 * settings and controls; nothing run afterwards may touch those fields.
	 */
	@Override
	protected void extraAction() {
		formatCombo.removeActionListener(this);
		includeChapterBox.removeActionListener(this);
		continueRadio.removeActionListener(this);
		startPageRadio.removeActionListener(this);
		startPageRadio.removeKeyListener(this);

		// 释放引用
		dialogParams = null;
		settings = null;
		formatCombo = null;
		includeChapterBox = null;
		chapterStyleCombo = null;
		separatorCombo = null;
		continueRadio = null;
		startPageRadio = null;
		if (pageNumberField != null) {
			pageNumberField.getEditor().getTextModel().removeTextEventListener(this);
			pageNumberField = null;
		}
		exampleLabel = null;
		radioGroup = null;

	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == ok) {
			TextEditor editor = EditorHelper
					.getActiveEditor(this.mainContext.getIMainControl());
			// Tells whether the document has list numbering at the level given by the chosen
			// chapter style, where index 0 maps to level 1.
			formatValid = ListNumbering.hasListIndex(editor.getDocument(),
					mapSeparatorIndex(chapterStyleCombo.getSelectedIndex()));
			if (includeChapterBox.isSelected()) {
				if (!formatValid) {
					// Only a message: the dialog still goes on to save.
					MessageBox.show("c10908");
				}
			}
			// 用起始页码
			if (startPageRadio.isSelected()) {
				// An out-of-range start page returns here, leaving the dialog open with the field
				// focused.
				if (validateStartPage()) {
					return;
				}
			}

			// 确定修改，必要时克隆settings
			NumberingStyle newSettings = readOnly ? settings : (NumberingStyle) settings
					.clone();

			// 根据对话框当前值填充newSettings
			int format = formatCombo.getSelectedIndex();
			// newSettings is the original itself when read-only and a clone otherwise, so equals
			// below compares against untouched values. With no selection (-1) the previous format
			// switch is kept.
			if (format != -1) {
				newSettings.setFormatSwitch(' '+FieldTables.formatCodes[format]);
			}
			newSettings.setIncludeChapter(includeChapterBox.isSelected());
			newSettings.setChapterStyle(chapterStyleCombo.getSelectedIndex());
			newSettings.setSeparator(separatorCombo.getSelectedIndex());
			newSettings.setContinue(continueRadio.isSelected());
			// The start page is stored only in start-page mode; in continue mode the copy keeps
			// the start page it already had.
			if (!continueRadio.isSelected()) {
				newSettings.setStartPage(startPage);
			}
			// 将属性与原属性比较，如果有改变，才更新参数并执行相关命令
			if (!readOnly) {
				// Command 53 receives the whole list with the new settings in slot 2; unchanged
				// settings skip it.
				if (!newSettings.equals(settings)) {
					dialogParams.set(2, newSettings);
					mainContext.execute(dialogParams, 53, 0);
				}
			}
			// Set only on this path, so isConfirmed stays false after Cancel or a failed check.
			confirmed = true;

			// 关闭对话框
			close();
		} else if (src == includeChapterBox) {
			boolean bf = includeChapterBox.isSelected();
			chapterStyleCombo.setEnabled(bf);
			separatorCombo.setEnabled(bf);
			exampleLabel.setEnabled(bf);
			exampleValueLabel.setEnabled(bf);
		} else if (src == continueRadio) {
			// Empty text marks continue mode, and on OK no start page is stored.
			pageNumberField.getEditor().setText("");
		} else if (src == formatCombo) {
			int sel = formatCombo.getSelectedIndex();
			pageNumberField.showValue(0);// 先重置为0
			setPageLimits(sel);
			// Only in start-page mode does the field switch radix and get rechecked; the check
			// result is ignored here, so an out-of-range value only brings up the warning.
			if(startPageRadio.isSelected()) {
				int fm = mapStyleIndex(FieldCodeUtil.parseSwitchIndex(' '+FieldTables.formatCodes[sel]));
				pageNumberField.setRadixAndValue(fm, false);
				validateStartPage();
			}
		} else if (src == startPageRadio) {
			int sel = formatCombo.getSelectedIndex();
			setPageLimits(sel);
			if(startPageRadio.isSelected()) {
				int fm = mapStyleIndex(FieldCodeUtil.parseSwitchIndex(' '+FieldTables.formatCodes[sel]));
				pageNumberField.setRadixAndValue(fm,true);
				validateStartPage();
			}
			// Mode 1 and startPage 1 reset the field; invokeLater defers run(), so focus moves to
			// the field after this event is done.
			pageNumberField.setMode(1);
			startPage = 1;
			SwingUtilities.invokeLater(this);
		}
	}

	// 将格式开关索引转换为编号样式
	public int mapStyleIndex(int index) {
		
		// Maps a format-switch index to the numbering style used by the spinner and the parser.
		// Examples: 1 gives 4, 4 gives 1, 8 gives 39 and 25 gives 97; 17 and 20 both give 10, and
		// 23 and any unlisted index give 0.
		switch (index) {
		case 0:
			index = 0;
			break;
		case 1:
			index = 4;
			break;
		case 2:
			index = 3;
			break;
		case 3:
			index = 2;
			break;
		case 4:
			index = 1;
			break;
		case 5:
			index = 5;
			break;
		case 6:
			index = 6;
			break;
		case 7:
			index = 7;
			break;
		case 8:
			index = 39;
			break;
		case 9:
			index = 38;
			break;
		case 10:
			index = 30;
			break;
		case 11:
			index = 31;
			break;
		case 12:
			index = 26;
			break;
		case 13:
			index = 27;
			break;
		case 14:
			index = 18;
			break;
		case 15:
			index = 29;
			break;
		case 16:
			index = 57;
			break;
		case 17:
			index = 10;
			break;
		case 18:
			index = 11;
			break;
		case 19:
			index = 16;
			break;
		case 20:
			index = 10;
			break;
		case 21:
			index = 12;
			break;
		case 22:
			index = 13;
		   break;
		case 23:
			index = 0;
		   break;
		case 24:
			index = 14;
		   break;
		case 25:
			index = 97;
		   break;
			
		  default:
			index = 0;
		   break;
		  }
		return index;
	}

	// 选取页码格式时，对起始页码输入区域范围的设置
	private void setPageLimits( int style) {
		// Sets the spinner range from the format combo index; as in validateByFormat only the
		// first case runs. Indexes 0-3, 8 and 9 get 0..32766, 6 and 7 get 1..32767, 4 and 5 get
		// 1..780, 10 gets 1..10, 11 gets 1..12, and any other index keeps the previous limits.
		switch (1) {
		case 1:
			if (style == 0 || style == 1 || style == 2 || style == 3
					|| style == 6 || style == 7 || style == 8 || style == 9) {
				if (style == 6 || style == 7) {
					pageNumberField.setLimit(1, 32767, false, false, 1);
				} else {
					pageNumberField.setLimit(0, 32766, false, false, 0);
				}
			} else if (style == 4 || style == 5) {
				pageNumberField.setLimit(1, 780, false, false, 1);
			} else if (style == 10) {
				pageNumberField.setLimit(1, 10, false, false, 1);
			} else if (style == 11) {
				pageNumberField.setLimit(1, 12, false, false, 1);
			} else {
				// 其他格式没有限制
			}
			break;
		case 2:
			if (style == 0 || style == 1 || style == 2 || style == 5
					|| style == 6 || style == 7 || style == 8) {
				if (style == 5 || style == 6) {
					pageNumberField.setLimit(1, 32767, false, false, 1);
				} else {
					pageNumberField.setLimit(0, 32766, false, false, 0);
				}
			} else if (style == 3 || style == 4) {
				pageNumberField.setLimit(1, 780, false, false, 1);
			} else if (style == 9) {
				pageNumberField.setLimit(1, 10, false, false, 1);
			} else if (style == 10) {
				pageNumberField.setLimit(1, 12, false, false, 1);
			} else {
				// 其他格式没有限制
			}
			break;
		case 3:
			if (style == 0 || style == 1 || style == 2 || style == 5
					|| style == 6 || style == 8 || style == 9 || style == 10) {
				if (style == 5 || style == 6) {
					pageNumberField.setLimit(1, 32767, false, false, 1);
				} else {
					pageNumberField.setLimit(0, 32766, false, false, 0);
				}
			} else if (style == 3 || style == 4) {
				pageNumberField.setLimit(1, 780, false, false, 1);
			} else if (style == 7) {
				pageNumberField.setLimit(1, 20, false, false, 1);
			} else {
				// 其他格式没有限制
			}
			break;
		case 4:
			if (style == 0 || style == 1 || style == 2 || style == 5
					|| style == 6) {
				if (style == 5 || style == 6) {
					pageNumberField.setLimit(1, 32767, false, false, 1);
				} else {
					pageNumberField.setLimit(0, 32766, false, false, 0);
				}
			} else if (style == 3 || style == 4) {
				pageNumberField.setLimit(1, 780, false, false, 1);
			} else {
				// 其他格式没有限制
			}
			break;
		default:
			if (style == 0 || style == 1 || style == 4 || style == 5) {
				pageNumberField.setLimit(0, 32766, false, false, 0);
			} else if (style == 2 || style == 3) {
				pageNumberField.setLimit(1, 780, false, false, 1);
			} else {
				// 其他格式没有限制
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Arrow-key releases on the start-page radio get the same reset and deferred focus as clicking
	 * it.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		int code = e.getKeyCode();
		Object source = e.getSource();
		if (source == startPageRadio) {
			if (code == KeyEvent.VK_UP || code == KeyEvent.VK_LEFT
					|| code == KeyEvent.VK_DOWN || code == KeyEvent.VK_RIGHT) {
				startPage = 1;
				pageNumberField.setMode(1);
				SwingUtilities.invokeLater(this);
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Any value change coming from the spinner selects the start-page option.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == pageNumberField) {
			continueRadio.setSelected(false);
			startPageRadio.setSelected(true);
		}
	}

	/**
	 * Reached through invokeLater, so the focus request runs after the triggering click or key
	 * event has finished.
	 */
	@Override
	public void run() {
		pageNumberField.getEditor().requestFocus();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Only a non-empty field switches to start-page mode on focus; an empty one, as in
		// continue mode, leaves the radios alone. Selecting all lets the next keystroke replace
		// the value.
		if (e.getSource() == pageNumberField.getEditor()) {
			if (pageNumberField.getEditor().getText() != null
					&& pageNumberField.getEditor().getText().length() > 0) {
				continueRadio.setSelected(false);
				startPageRadio.setSelected(true);
				pageNumberField.getEditor().selectAll();
			}
		}

	}

	@Override
	public void focusLost(FocusEvent e) {

	}

	/**
	 * 将章节起始样式的索引转换为级别（1-9），无效索引返回 -1。
	 */
	private static int mapSeparatorIndex(int index) {
		int results = -1;
		switch (index) {
		case 0:
			results = 1;
			break;
		case 1:
			results = 2;
			break;
		case 2:
			results = 3;
			break;
		case 3:
			results = 4;
			break;
		case 4:
			results = 5;
			break;
		case 5:
			results = 6;
			break;
		case 6:
			results = 7;
			break;
		case 7:
			results = 8;
			break;
		case 8:
			results = 9;
			break;
		}
		return results;
	}

	/**
	 * Returns the first table index whose trimmed code is a prefix of format; null or no match
	 * gives 0. If one code is a prefix of another, the earlier entry wins.
	 */
	private int indexOfFormat(String format) {
		int res = 0;
		int formatLength = FieldTables.formatCodes.length;
		if (format != null) {
			for (int i = 0; i < formatLength; i++) {
				if (format.startsWith(FieldTables.formatCodes[i].trim())) {
					res = i;
					break;
				}
			}
		}
		return res;
	}
	@Override
	public void onTextEdited(TextEvent event) {
		DocumentModel documentModel= event.getDocument();
		// A length of exactly 1 means the first character went into an empty field, which switches
		// to start-page mode; longer edits leave the radios as they are.
		if(pageNumberField.getEditor().getTextModel()==documentModel) {
			if(pageNumberField.getEditor().getText().length()==1){
				continueRadio.setSelected(false);
				startPageRadio.setSelected(true);
			}
		}
	}
	@Override
	public void onTextStart(TextEvent event) {
	}
	@Override
	public void onTextEnd(TextEvent event) {
	}
	@Override
	public void onTextCancel(TextEvent event) {
	}

	/**
	 * True only after OK passed validation and closed the dialog.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

}
