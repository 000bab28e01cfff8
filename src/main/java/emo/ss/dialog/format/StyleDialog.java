/*
 * Builds a modal dialog that creates a new named cell style or edits an existing one, and lets the
 * user choose which of six format groups (number, alignment, font, border, background, protection)
 * the style includes. The constructor loads a working copy of the style's cell format and splits
 * it into paragraph, font, border and background objects. It then lays out a name row, a format
 * button and six checkbox rows, each with a text summary. The format button's sub-dialogs report
 * edits back through execute, setStyle, setConfig and getStyle, which replace the split objects
 * and tick the groups that changed. On OK, buildStyle folds the split objects back into one cell
 * format, indexes it in the sheet's style table and registers or replaces the style, with the
 * six-bit styleFlags mask recording which groups apply.
 */
package emo.ss.dialog.format;

import game.commonkit.CellAttributes3;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellStyleStore;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.StyleApplier;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import app.panel.geometry.MainWindowGeometry;
import app.fill.BackgroundDialog;
import app.fill.ConfigHolder;
import app.border.ui.BorderDialog;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.api.control.DocumentController;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import app.format2.BackgroundSpec;
import app.chart.style2.ChartStyle;
import app.chart.style2.CharacterStyle;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.format.presets.FontOptions;
import app.format.presets.FormatConstants;
import app.search.FindReplacePanel;
import sheet.edit.CompoundEdit;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 样式对话框，用于新建或修改单元格样式。
 */
public class StyleDialog extends EDialog implements ActionListener, ItemListener, 
	 KeyListener, DocumentController, ConfigHolder, CellStyleStore, 
		TextEventListener, StyleApplier {
	
	private static final long serialVersionUID = 1L;

	/** 主控制器。 */
	private AppContext2 mainControl;
	/** 样式。 */
	private ObjectAttribute style;
	/** 是否创建新样式。 */
	private boolean creatingNew;
	
	/** 宽度。 */
	private int buttonX;
	/** 高度。 */
	private int contentHeight;
	/** text。 */
	private StringBuffer buffer;
	/** Y坐标。 */
	private int yPos;
	/** 位置。 */
	private static int dialogPos = 0;
	/** 样式标记。 */
	private short styleFlags;
	/** 上下文。 */
	private SpreadsheetView context;
	/** 样式管理。 */
	private StyleManager styleManager;
	/** 样式包括。 */
	private ETitle includeTitle;
	/** 样式名。 */
	private ETextField nameField;
	/** 数字。 */
	private ECheckBox numberCheck;
	/** 对齐。 */
	private ECheckBox alignCheck;
	/** 保护。 */
	private ECheckBox protectCheck;
	/** 边框。 */
	private ECheckBox borderCheck;
	/** 背景。 */
	private ECheckBox backgroundCheck;
	/** 字体。 */
	private ECheckBox fontCheck;
	/** 格式。 */
	private EButton formatButton;
	/** 数字区域。 */
	private ETextArea numberArea;
	/** 对齐区域。 */
	private ETextArea alignArea;
	/** 字体标题。 */
	private ETitle fontTitle;
	/** 边框区域。 */
	private ETextArea borderArea;
	/** 背景区域。 */
	private ETextArea backgroundArea;
	/** 保护区域。 */
	private ETextArea protectArea;
	
	/** 格式。 */
	private CellStyle2 cellFormat;
	/** 段落格式。 */
	private FormatSettings paraFormat;
	/** 边框格式。 */
	private ChartStyle borderFormat;
	/** 背景格式。 */
	private BackgroundSpec backgroundFormat;
	/** 字符格式。 */
	private CharacterStyle fontFormat;
	/** 格式菜单项。 */
	private EMenuItem cellItem;
	/**
	 * These items and cellItem are rebuilt each time the format button is pressed, so the source
	 * comparisons in actionPerformed always refer to the newest popup.
	 */
	private EMenuItem fontItem;
	private EMenuItem borderItem;
	private EMenuItem backgroundItem;
	
	/**
	 * Fallback starting states for the six checkboxes, read only by the branch of initOptionChecks
	 * taken when numberFlag is false.
	 */
	private boolean numberDefault = true;
	private boolean alignDefault = true;
	private boolean fontDefault = true;
	private boolean borderDefault = true;
	private boolean backgroundDefault = true;
	private boolean protectDefault = true;
	
	/** 为真时使用当前选中状态初始化复选框。 */
	private boolean numberFlag = true;
	/**
	 * Per-group inclusion state mirrored from styleFlags bits 0x1, 0x2, 0x4, 0x8, 0x10 and 0x20 by
	 * loadFormats, and kept in step with the checkboxes by itemStateChanged and execute; execute
	 * code 6 copies them back onto the boxes.
	 */
	private boolean numberChecked = true;
	private boolean alignChecked = true;
	private boolean fontChecked = true;
	private boolean borderChecked = true;
	private boolean backgroundChecked = true;
	private boolean protectChecked = true;
	/**
	 * Set from the view's read-only state; when true the constructor disables the six checkboxes
	 * and the format button.
	 */
	private boolean sharedStyle;
	
	@Override
	public AppContext2 getIMainControl() {
		return mainControl;
	}

	/**
	 * 构造函数。
	 * @param parent 顶层容器。
	 * @param c2 表格图形视图接口。
	 * @param n 样式。
	 * @param b true 创建新的样式。
	 */
	public StyleDialog(Frame parent, SpreadsheetView c2, 
			ObjectAttribute n, boolean b) {
		super(parent, true);

		style = n;
		creatingNew = b;
		mainControl = c2.getAppContext();
		context = c2;
		// The style manager found under entry 1 of the view is used for unique names, lookup by
		// name, registration and replacement.
		styleManager = (StyleManager) c2.findEntry(1);
		// Must run before the two init methods, because it fills cellFormat, the four split format
		// objects and the six *Checked flags that the checkbox rows read.
		loadFormats(n);

		setTitle("\u6837\u5f0f");

		initNameSection();
		initOptionChecks();

		// Only the group checkboxes and the format button are disabled here; the name field and OK
		// keep their state.
		sharedStyle = c2.isReadOnly();
		if (sharedStyle) {
			numberCheck.setEnabled(false);
			alignCheck.setEnabled(false);
			fontCheck.setEnabled(false);
			borderCheck.setEnabled(false);
			backgroundCheck.setEnabled(false);
			protectCheck.setEnabled(false);
			formatButton.setEnabled(false);
		}
		
		// init receives the shared static position together with the computed width and height,
		// and its return value is stored back, so the next StyleDialog starts from the value this
		// one left.
		dialogPos = init(dialogPos, buttonX, contentHeight);

		// show is called last, after every control exists, because actionPerformed and
		// itemStateChanged dereference all of them.
		show();
	}

	/**
	 * 初始化名字的设置。
	 */
	private void initNameSection() {
		new ELabel("\u6837\u5f0f\u540d(S): ", 'S')
				.added(panel, MainWindowGeometry.marginX, MainWindowGeometry.marginY);
		// The label's pixel width decides where the name field starts (stW + 1) and how wide it
		// is, so label and field together fill the content width minus a DPI-scaled 2 pixels.
		int stW = EBeanUtilities.getTextWidth("\u6837\u5f0f\u540d(S): ", UIConstants.FONT, 0, 0) ;
		String initName;
		// A new style gets a unique name from the style manager, seeded with the source style's
		// name when one was given and with null otherwise; editing keeps the current name, which
		// requires style to be non-null.
		if (creatingNew) {
			initName = (style != null) ? 
					styleManager.makeUniqueStyleName(style.getName()) : 
						styleManager.makeUniqueStyleName(null);
		} else {
			initName = style.getName();
		}
		nameField = new ETextField(initName, MainWindowGeometry.contentWidth - stW - UIConstants.DPIAdjust(2));
		nameField.added(panel, stW + 1, MainWindowGeometry.marginY);
		// Key releases in this field drive keyReleased, which enables OK only while the trimmed
		// name is non-empty.
		nameField.addKeyListener(this);
		// An edited style whose group is 0 or more keeps its name fixed; buildStyle sets the group
		// of every new copy to -1, so newly made styles stay renamable.
		if (!creatingNew && style.getGroup() >= 0) {
			nameField.setEnabled(false);
		}
		
		// yPos is the running vertical cursor: each row below advances it, and initOptionChecks
		// continues from where this method leaves it.
		yPos = LayoutMetrics.firstRowY + LayoutMetrics.gap;

		formatButton = new EButton("\u683c\u5f0f(M)", 'M');
		formatButton.addActionListener(this);
		formatButton.added(panel, MainWindowGeometry.contentWidth - LayoutMetrics.buttonWidth, yPos, this);
		
		yPos += LayoutMetrics.buttonHeight + LayoutMetrics.gap;
		includeTitle = new ETitle("\u6837\u5f0f\u5305\u62ec",
				MainWindowGeometry.contentWidth);
		includeTitle.added(panel, MainWindowGeometry.marginX, yPos);

		// buttonX and contentHeight are the dialog width and height later handed to init;
		// initOptionChecks adds one more row height to contentHeight.
		buttonX = MainWindowGeometry.contentWidth;
		contentHeight = MainWindowGeometry.baseHeight + LayoutMetrics.buttonHeight * 2 + LayoutMetrics.gap * 2;

	}

	
	/**
	 * 初始化选项。
	 */
	private void initOptionChecks() {
		boolean enableNumber;
		boolean enableAlign;
		boolean enableFont;
		boolean enableBorder;
		boolean enableBackground;
		boolean enableProtect;
		// With numberFlag true, each box starts from the matching *Checked value that loadFormats
		// derived from styleFlags; for example styleFlags 0x2B ticks number, align, border and
		// protect.
		if (numberFlag) {
			enableNumber = numberChecked;
			enableAlign = alignChecked;
			enableFont = fontChecked;
			enableBorder = borderChecked;
			enableBackground = backgroundChecked;
			enableProtect = protectChecked;
		} else {
			enableNumber = fontDefault;
			enableAlign = borderDefault;
			enableFont = numberDefault;
			enableBorder = alignDefault;
			enableBackground = backgroundDefault;
			enableProtect = protectDefault;
		}
		
		// The shared buffer must exist before the first describe call below, since
		// describeAlignment, describeFont, describeBorder and describeProtection all reset and
		// reuse it.
		buffer = new StringBuffer();
		yPos += LayoutMetrics.titleHeight;
		// Each row follows the same pattern: a checkbox at checkBoxX, this dialog as item
		// listener, and a summary that shows the group's description only when the box starts
		// ticked and is otherwise an empty string.
		numberCheck = new ECheckBox("\u6570\u5b57(N)", enableNumber, 'N', this);
		numberCheck.added(panel, MainWindowGeometry.checkBoxX, yPos);
		numberCheck.addItemListener(this);
		numberArea = new ETextArea(
				enableNumber ? describeNumber(paraFormat) : "", panel,
				MainWindowGeometry.descriptionX, yPos + MainWindowGeometry.descriptionOffsetY,
				MainWindowGeometry.descriptionWidth, MainWindowGeometry.descriptionHeight);
		
		
		yPos += MainWindowGeometry.rowHeight;
		alignCheck = new ECheckBox("\u5bf9\u9f50(L)", enableAlign, 'L', this);
		alignCheck.added(panel, MainWindowGeometry.checkBoxX, yPos);
		alignCheck.addItemListener(this);
		alignArea = new ETextArea(
				enableAlign ? describeAlignment(paraFormat) : "", panel,
				MainWindowGeometry.descriptionX, yPos + MainWindowGeometry.descriptionOffsetY,
				MainWindowGeometry.descriptionWidth, MainWindowGeometry.descriptionHeight);

		yPos += MainWindowGeometry.rowHeight;
		fontCheck = new ECheckBox("\u5b57\u4f53(F)", enableFont, 'F', this);
		fontCheck.added(panel, MainWindowGeometry.checkBoxX, yPos);
		fontCheck.addItemListener(this);
		// The font summary uses a title component rather than a text area; it starts at the row's
		// top and is the area height plus the offset tall, so it covers the same box as the other
		// summaries.
		fontTitle = new ETitle(enableFont ? describeFont(fontFormat)
				: "", 0);
		EBeanUtilities.added(fontTitle, panel, MainWindowGeometry.descriptionX, yPos,
				MainWindowGeometry.descriptionWidth,
				MainWindowGeometry.descriptionHeight + MainWindowGeometry.descriptionOffsetY);
		yPos += MainWindowGeometry.rowHeight;
		borderCheck = new ECheckBox("\u8fb9\u6846(B)", enableBorder, 'B', this);
		borderCheck.added(panel, MainWindowGeometry.checkBoxX, yPos);
		borderCheck.addItemListener(this);
		borderArea = new ETextArea(
				enableBorder ? describeBorder(borderFormat) : "", panel,
				MainWindowGeometry.descriptionX, yPos + MainWindowGeometry.descriptionOffsetY,
				MainWindowGeometry.descriptionWidth, MainWindowGeometry.descriptionHeight);

		yPos += MainWindowGeometry.rowHeight;
		backgroundCheck = new ECheckBox("\u80cc\u666f(K)", enableBackground,
				'K', this);
		backgroundCheck.added(panel, MainWindowGeometry.checkBoxX, yPos);
		backgroundCheck.addItemListener(this);
		backgroundArea = new ETextArea(
				enableBackground ? describeBackground(backgroundFormat) : "", panel, 
				MainWindowGeometry.descriptionX, yPos + MainWindowGeometry.descriptionOffsetY,
				MainWindowGeometry.descriptionWidth, MainWindowGeometry.descriptionHeight);

		yPos += MainWindowGeometry.rowHeight;
		protectCheck = new ECheckBox("\u4fdd\u62a4(R)", enableProtect, 'R', this);
		protectCheck.added(panel, MainWindowGeometry.checkBoxX, yPos);
		protectCheck.addItemListener(this);
		protectArea = new ETextArea(
				enableProtect ? describeProtection(paraFormat) : "", panel,
				MainWindowGeometry.descriptionX, yPos + MainWindowGeometry.descriptionOffsetY,
				MainWindowGeometry.descriptionWidth, MainWindowGeometry.descriptionHeight);

		// After the six rows the cursor drops by one row plus a gap to reach the button row.
		yPos += MainWindowGeometry.rowHeight + LayoutMetrics.gap;
	
		cancel = new EButton("\u53d6\u6d88");
		cancel.addActionListener(this);
		// Cancel is right-aligned: its left edge is buttonX minus one button width.
		int tempX = buttonX - LayoutMetrics.buttonWidth;
		cancel.added(panel, tempX, yPos, this);

		ok = new EButton("\u786e\u5b9a");
		ok.addActionListener(this);
	
		// OK sits left of Cancel, two button widths plus the button gap in from the content width.
		tempX = MainWindowGeometry.contentWidth - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap;
		ok.added(panel, tempX, yPos, this);
		// Adds one row height to the dialog height computed in initNameSection, before the
		// constructor passes it to init.
		contentHeight += MainWindowGeometry.rowHeight;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the event source; popup items are compared by identity against the fields
		// set when the popup was last built.
		Object ef = e.getSource();

		// format menu
		if (ef == formatButton) {
			// A fresh popup and four fresh items are made on every press and replace the item
			// fields; the numeric id and the 0x8 flag bit are passed through as given.
			EButtonMenu pop = new EButtonMenu(3853);
			pop.exFlag |= 0x8;
			cellItem = EMenuItem.create("\u5355\u5143\u683c(E)... ", 'E', 0, this);
			fontItem = EMenuItem.create("\u5b57\u4f53(F)"
					+ "...", 'F', 0, this);
			borderItem = EMenuItem.create("\u8fb9\u6846(B)"
					+ "...", 'B', 0, this);
			backgroundItem = EMenuItem.create("\u80cc\u666f(K)" + "...", 'K', 0, this);
			pop.add(cellItem);
			pop.add(fontItem);
			pop.add(borderItem);
			pop.add(backgroundItem);
			pop.show(formatButton, 0, 0);
		} else if (ef == cellItem) {// 格式的格式设置。
			// This dialog is passed as owner and twice more as a collaborator, so results can come
			// back through the interface methods this class implements, such as execute and
			// setStyle.
			new CellFormatDialog(this, context.getActiveSheet(), this,
					5, null, this).show();
			
		} else if (ef == fontItem) {
			// The font dialog gets a clone, so fontFormat stays untouched until execute code 1
			// hands back a new CharacterStyle.
			CharacterStyle oldFont = (CharacterStyle) fontFormat.clone();
			new FormatDialog(this, true, oldFont, 14,
					this);
			
		} else if (ef == borderItem) {
			// The description and a clone are taken before BorderDialog, which is given
			// borderFormat itself, so a cancelled run can be undone by restoring the clone.
			String oldBorder = describeBorder(borderFormat);
			ChartStyle oldBdrFormat = (ChartStyle)borderFormat.clone();
			// 开启新的边框设置。
			BorderDialog bordDialog = new BorderDialog(this, context, true,
					0, borderFormat, this);
			bordDialog.show();
			

			// A result other than -1 restores the clone; only a -1 result goes on to the change
			// checks below.
			if (bordDialog.getDialogResult() != -1) {
				//  在对话框中点的是取消按钮，恢复到原始的边框设置：
				borderFormat = oldBdrFormat;
			} else {
				//  在对话框中点的是确认按钮，检查本次是否对边框样式发生了设置：	
				//若边框样式没变化
				if (oldBorder.equals(describeBorder(borderFormat))
						//而且本次对话框中也没对边框线型图案进行设置，则不更新边框的显示状态：
						&& !borderFormat.isInsideChanged()
						&& !borderFormat.isOutlineChanged()
						&& !borderFormat.isLeftChanged()
						&& !borderFormat.isRightChanged()
						&& !borderFormat.isDiagonalUpChanged()
						&& !borderFormat.isDiagonalDownChanged()
						&& !borderFormat.isTopChanged()
						&& !borderFormat.isHorizontalChanged()
						&& !borderFormat.isVerticalChanged()
						
						&& !borderFormat.isColorChanged()
						&& !borderFormat.isWidthChanged()
						&& !borderFormat.isPatternChanged()
						
						&& !borderFormat.isRightChanged()
						&& !borderFormat.isDiagonalUpChanged()
						&& !borderFormat.isDiagonalDownChanged()
						&& !borderFormat.isTopChanged()
						&& !borderFormat.isBottomChanged()
						&& !borderFormat.isVerticalChanged()
						
						) {

				} else {
					// 若边框样式有变化、或对线型图案进行了调整，则更新显示状态：
					borderChecked = true;
					// Ticking the box here does not touch styleFlags directly; bit 0x8 is set only
					// through itemStateChanged.
					borderArea.setText(describeBorder(borderFormat));
					borderCheck.setSelected(true);
				}
			}
			
		} else if (ef == backgroundItem) {
			// The colour is compared before and after because setConfig and execute code 5 are the
			// methods that replace backgroundFormat while the background dialog runs.
			int oldColor = backgroundFormat.getColor(); 
			new BackgroundDialog(mainControl, this, true,
					mainControl.getFrame().getActiveView()
							.getSheetPanel().getColors(), this,
					0).show();
			
			// The background group is ticked only when the colour changed and the new spec has a
			// fill; otherwise the box is left as it was.
			if (oldColor != (backgroundFormat.getColor())) {
				if (backgroundFormat.hasFill()) {
					backgroundChecked = true;
					backgroundCheck.setSelected(true);
					backgroundArea
							.setText(describeBackground(backgroundFormat));
				}
			}
			
		} else if (ef == ok) {
			
			// Leading and trailing spaces are trimmed, so " A " and "A" count as the same name in
			// the duplicate check.
			String newName = nameField.getText().trim();
			// A new style is rejected when any existing style already has the name; the message is
			// shown and the dialog stays open.
			if (creatingNew) {
				if (styleManager.findStyleByName(newName) != null) {
					MessageBox.show("c11880");
					return;
				}
				ObjectAttribute newStyle = buildStyle(context, newName);
				// The style is registered and the style UI refreshed before close, so the dialog
				// closes only after both calls return.
				styleManager.registerStyle(newStyle);
				styleManager.refreshStyleUi();
				close();
			} else {
				// When editing, duplicates are checked only if the name changed, so saving under
				// the style's own name is allowed.
				if (!style.getName().equals(newName)) {
					if (styleManager.findStyleByName(newName) != null) {
						MessageBox.show("c11880");
						return;
					}
				}
				ObjectAttribute newStyle = buildStyle(context, newName);
				// The edited style is swapped for a freshly built object rather than changed in
				// place; style itself keeps its old values.
				styleManager.replaceStyle(style, newStyle);
				close();
			}
		}
	}

	/**
	 * 构建样式。
	 * @param h 表格图形视图接口。
	 * @param name 样式名。
	 * @return 样式。
	 */
	private ObjectAttribute buildStyle(SpreadsheetView h, String name) {
		// All six include flags are passed as true, so every group is folded into the cell format;
		// which groups apply is recorded separately through styleFlags on the result.
		SheetFlags indexer = h.getSheetFlags();
		// cellFormat is the parent, so the apply methods write into this dialog's working copy
		// rather than a new object, and a later buildStyle call starts from those writes.
		CellStyle2 cellFmt = buildCellStyle(h.getActiveSheet(),
				true, true, true, true, true, true, paraFormat,
						borderFormat, backgroundFormat, fontFormat, cellFormat);
		ObjectAttribute n;
		// With a source style the result is a clone that keeps its other settings; a new style
		// also gets group -1, so initNameSection will not lock its name later.
		if (style != null) {
			n = (ObjectAttribute) style.clone();
			n.setName(name);
			if (creatingNew) {
				n.setGroup((short) -1);
			}
		} else {
			n = new ObjectAttribute(name);
		}
		// The attribute's colour slot carries the index returned by indexOfStyle; loadFormats
		// reads it back with getCellStyle(n.getColor()).
		n.setStyle(styleFlags);
		n.setColor(indexer.indexOfStyle(cellFmt));
		return n;
	}

	/**
	 * 创建一个构建样式。
	 * @param o 空的样式。
	 * @param useNum 使用数字格式。
	 * @param useAlign 使用对齐格式。
	 * @param useProtect 使用保护格式。
	 * @param useFont 使用字体格式。
	 * @param useBrdr 使用框线格式。
	 * @param useBg 使用背景格式。
	 * @param num 段落格式。
	 * @param brdr 边框格式。
	 * @param bg 背景格式。
	 * @param font 字符格式。
	 * @param parent 父样。
	 * @return 样式。
	 */
	private static CellStyle2 buildCellStyle(Object o,
			boolean useNum, boolean useAlign, boolean useProtect, boolean useFont,
			boolean useBrdr, boolean useBg, FormatSettings num,
			ChartStyle brdr, BackgroundSpec bg, CharacterStyle font, CellStyle2 parent) {
		// Applies the groups in a fixed order, each step receiving the previous result; a null
		// parent makes the first enabled step create a CellStyle2 for o, and the later steps reuse
		// it.
		CellStyle2 fmt = parent;
		if (useNum) {
			fmt = applyNumberFormat(o, fmt, num);
		}
		if (useAlign) {
			fmt = applyAlignFormat(o, fmt, num);
		}
		if (useFont) {
			fmt = applyFontFormat(o, fmt, font);
		}
		if (useBrdr) {
			fmt = applyBorderFormat(o, fmt, brdr);
		}
		if (useBg) {
			fmt = applyBackgroundFormat(o, fmt, bg);
		}
		if (useProtect) {
			// Protection runs last and makes the same applyFormatSettings call as the alignment
			// step, with the same settings object.
			fmt = applyProtectFormat(o, fmt, num);
		}
		return fmt;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Checks the whole text on each key release, so OK follows the field's content; a name
		// made only of spaces trims to length 0 and disables OK.
		String str = nameField.getText();
		ok.setEnabled(str.trim().length() > 0);
	}

	/**
	 * The text event callbacks are empty; the dialog reacts only to its own controls and to
	 * execute.
	 */
	@Override
	public void onSelectionChanged(TextEvent evt) {
	}

	@Override
	public void onTextChanged(TextEvent evt) {
	}

	@Override
	public void onStyleChanged(TextEvent evt) {
	}

	@Override
	public void onRefresh(TextEvent evt) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Each checkbox keeps three things in step: its *Checked field, its bit in styleFlags and
		// its summary text. For example, unticking border with styleFlags 0x3F gives 0x3F & ~0x8 =
		// 0x37 and blanks the border summary.
		Object ef = e.getSource();
		if (ef == numberCheck) {
			if (numberCheck.isSelected()) {
				numberChecked = true;
				// The cast back to short is needed because the bitwise operators yield int; the
				// compound forms such as |= used for font and background cast implicitly.
				styleFlags = (short) (styleFlags | 0x1);
				numberArea.setText(describeNumber(paraFormat));
			} else {
				numberChecked = false;
				styleFlags = (short) (styleFlags & (~0x1));
				numberArea.setText("");
			}
		} else if (ef == alignCheck) {
			if (alignCheck.isSelected()) {
				alignChecked = true;
				styleFlags = (short) (styleFlags | 0x2);
				alignArea.setText(describeAlignment(paraFormat));
			} else {
				alignChecked = false;
				styleFlags = (short) (styleFlags & (~0x2));
				alignArea.setText("");
			}
		} else if (ef == protectCheck) {
			if (protectCheck.isSelected()) {
				protectChecked = true;
				styleFlags = (short) (styleFlags | 0x20);
				protectArea.setText(describeProtection(paraFormat));
			} else {
				protectChecked = false;
				styleFlags = (short) (styleFlags & (~0x20));
				protectArea.setText("");
			}
		} else if (ef == fontCheck) {
			if (fontCheck.isSelected()) {
				fontChecked = true;
				styleFlags |= 0x4;
				fontTitle.setText(describeFont(fontFormat));
			} else {
				fontChecked = false;
				styleFlags &= (~0x4);
				fontTitle.setText("");
			}
		} else if (ef == borderCheck) {
			if (borderCheck.isSelected()) {
				borderChecked = true;
				styleFlags = (short) (styleFlags | 0x8);
				borderArea.setText(describeBorder(borderFormat));
			} else {
				borderChecked = false;
				styleFlags = (short) (styleFlags & (~0x8));
				borderArea.setText("");
			}
		} else if (ef == backgroundCheck) {
			if (backgroundCheck.isSelected()) {
				backgroundChecked = true;
				styleFlags |= 0x10;
				backgroundArea.setText(describeBackground(backgroundFormat));
			} else {
				backgroundChecked = false;
				styleFlags = (short) (styleFlags & (~0x10));
				backgroundArea.setText("");
			}
		}
	}

	/**
	 * Empty implementation of the interface method; nothing here removes a style.
	 */
	@Override
	public void removeStyle(FormatSettings settings) {
	}

	/**
	 * 应用数字格式。
	 * @param o 空的样式。
	 * @param fmt 样式。
	 * @param num 段落格式。
	 * @return 样式。
	 */
	private static CellStyle2 applyNumberFormat(Object o,
			CellStyle2 fmt, FormatSettings num) {
		// Every apply helper creates a CellStyle2 for o when handed null, so buildCellStyle can
		// start without a parent.
		if (fmt == null) {
			fmt = new CellStyle2(o);
		}
		// A format id of -1 leaves the number fields as they were, so an unset number format does
		// not overwrite the parent's.
		if (num.getFormatId() != -1) {
			fmt.hasNumberFormat = true;
			fmt.numberFormatId = num.getFormatId();
			fmt.numberFormatCode = num.getNumberPattern();
		}
		return fmt;
	}

	/**
	 * 应用对齐格式。
	 * @param o 空的样式。
	 * @param fmt 样式。
	 * @param num 段落格式。
	 * @return 样式。
	 */
	private static CellStyle2 applyAlignFormat(Object o, CellStyle2 fmt, FormatSettings num) {
		if (fmt == null) {
			fmt = new CellStyle2(o);
		}
		fmt.applyFormatSettings(num);
		return fmt;
	}

	/**
	 * 应用字体格式。
	 * @param o 空的样式。
	 * @param fmt 样式。
	 * @param font 字符格式。
	 * @return 样式。
	 */
	private static CellStyle2 applyFontFormat(Object o,
			CellStyle2 fmt, CharacterStyle font) {
		if (fmt == null) {
			fmt = new CellStyle2(o);
		}
		fmt.setFont(font);
		return fmt;
	}

	/**
	 * 应用边框格式。
	 * @param o 空的样式。
	 * @param fmt 样式。
	 * @param border 边框格式。
	 * @return 样式。
	 */
	private static CellStyle2 applyBorderFormat(Object o,
			CellStyle2 fmt, ChartStyle border) {
		if (fmt == null) {
			fmt = new CellStyle2(o);
		}
		// A null border returns fmt unchanged, after the null check above has made sure fmt
		// exists.
		if (border == null) {
			return fmt;
		}
		fmt.applyChartStyle(border);
		{
			// After the general copy, bottom and top styles are shifted by one for certain source
			// types: 8, 11 or 14 add one, and 9, 12 or 15 subtract one. A bottom type 8 that
			// applyChartStyle stored as s ends as s + 1; left, right and diagonal styles are not
			// adjusted.
			if (border.getBottomType() == 8
					|| border.getBottomType() == 11
					|| border.getBottomType() == 14) {
				fmt.bottomBorderStyle++;
			} else if (border.getBottomType() == 9
					|| border.getBottomType() == 12
					|| border.getBottomType() == 15) {
				fmt.bottomBorderStyle--;
			}
			if (border.getTopType() == 8
					|| border.getTopType() == 11
					|| border.getTopType() == 14) {
				fmt.topBorderStyle++;
			} else if (border.getTopType() == 9
					|| border.getTopType() == 12
					|| border.getTopType() == 15) {
				fmt.topBorderStyle--;
			}
		}
		return fmt;
	}

	/**
	 * 应用背景格式。
	 * @param o 空的样式。
	 * @param fmt 样式。
	 * @param config 背景格式。
	 * @return 样式。
	 */
	private static CellStyle2 applyBackgroundFormat(Object o,
			CellStyle2 fmt, BackgroundSpec config) {
		if (fmt == null) {
			fmt = new CellStyle2(o);
		}
		fmt.setBackgroundSpec(config);
		return fmt;
	}

	/**
	 * 应用保护格式。
	 * @param o 空的样式。
	 * @param fmt 样式。
	 * @param num 段落格式。
	 * @return 样式。
	 */
	private static CellStyle2 applyProtectFormat(Object o, CellStyle2 fmt, FormatSettings num) {
		if (fmt == null) {
			fmt = new CellStyle2(o);
		}
		fmt.applyFormatSettings(num);
		return fmt;
	}

	@Override
	public void setStyle(AppContext2 v, FormatSettings num) {
		// The context argument is ignored, and the settings object is stored as given, so later
		// changes the caller makes to it show through.
		paraFormat = num;
	}

	@Override
	public void setConfig(BackgroundSpec config) {
		// Besides storing the spec, mirrors its colour into the working cell format and marks a
		// background as present, so getConfig and buildStyle see the new colour.
		backgroundFormat = config;
		cellFormat.hasBackground = true;
		cellFormat.backgroundColor = config.getColor();
	}

	/**
	 * 设置边框。
	 * @param border 边框格式。
	 */
	private void setBorderFormat(ChartStyle border) {
		borderFormat = border;
	}

	/**
	 * 设置字体。
	 * @param font 字符格式。
	 */
	private void setFontFormat(CharacterStyle font) {
		fontFormat = font;

	}

	@Override
	public Object execute(Object t, int code, int format) {
		// Sub-dialogs pass results here by code; codes 5, 1, 4 and 113 act only when format is 0,
		// code 6 ignores format, and the argument is returned unchanged in every case.
		switch (code) {
			
		case 5:
			if (format == 0) {
				setConfig((BackgroundSpec) t);
			}
			break;

		case 1:
			if (format == 0) {
				// The font group is ticked only when the new font's description differs; an
				// identical description breaks out before the box or summary change, though
				// fontFormat has still been replaced.
				String desc = describeFont(fontFormat);
				CharacterStyle font = (CharacterStyle) t;
				setFontFormat(font);
				String newDesc = describeFont(fontFormat);
				if (desc.equals(newDesc)) {
					break;
				}
				fontTitle.setText(newDesc);

				fontCheck.setSelected(true);
				fontChecked = true;
			}
			break;
		
		case 4:
			if (format == 0) {
				// The border is stored without touching the checkbox or summary; the border branch
				// in actionPerformed does that once its dialog closes.
				ChartStyle border = (ChartStyle) t;
				setBorderFormat(border);
			}
			break;

		case 113:// 格式参数。
			if (format == 0) {
				// The id, three descriptions and three box states are saved before setStyle
				// replaces paraFormat, because all three groups read from that one object.
				int oldNumber = paraFormat.getFormatId();
				String oldNumberDesc = describeNumber(paraFormat);
				String oldAlignDesc = describeAlignment(paraFormat);
				String oldProtectDesc = describeProtection(paraFormat);

				boolean numSelect = numberCheck.isSelected();
				boolean alignSelect = alignCheck.isSelected();
				boolean protectSelect = protectCheck.isSelected();

				setStyle(null, (FormatSettings) t);

				// A group that was unticked and whose description did not change is explicitly
				// kept unticked, together with its *Checked flag.
				if (!numSelect && oldNumberDesc.equals(describeNumber(paraFormat))) {// 若无数字,且无数字状态无变化,
					numberCheck.setSelected(false);// 则不选中。
					numberChecked = false;
				}
				if (!alignSelect && oldAlignDesc.equals(describeAlignment(paraFormat))) {
					alignCheck.setSelected(false);
					alignChecked = false;
				}
				if (!protectSelect && oldProtectDesc.equals(describeProtection(paraFormat))) {
					protectCheck.setSelected(false);
					protectChecked = false;
				}

				// Any group whose description changed is ticked and its summary refreshed; the
				// number group is also ticked when only the id changed, for example id 3 to 4 with
				// the same pattern text.
				if (oldNumber != paraFormat.getFormatId()
						|| !oldNumberDesc.equals(describeNumber(paraFormat))) {
					numberChecked = true;
					numberCheck.setSelected(true);
					numberArea.setText(describeNumber(paraFormat));
				}
				if (!oldAlignDesc.equals(describeAlignment(paraFormat))) {
					alignChecked = true;
					alignCheck.setSelected(true);
					alignArea.setText(describeAlignment(paraFormat));
				}
				if (!oldProtectDesc.equals(describeProtection(paraFormat))) {
					protectChecked = true;
					protectCheck.setSelected(true);
					protectArea.setText(describeProtection(paraFormat));
				}
			}
			break;
		case 6:// update
			// Reloads the style whose name is in the field; a name with no style passes null, so
			// loadFormats re-clones the current cellFormat and leaves styleFlags as it is. The
			// boxes and summaries are then redrawn from the reloaded *Checked flags.
			loadStyleFormats(nameField.getText());
			numberCheck.setSelected(numberChecked);
			alignCheck.setSelected(alignChecked);
			protectCheck.setSelected(protectChecked);
			fontCheck.setSelected(fontChecked);
			borderCheck.setSelected(borderChecked);
			backgroundCheck.setSelected(backgroundChecked);
			numberArea.setText(numberChecked ? describeNumber(paraFormat) : "");
			alignArea.setText(alignChecked ? describeAlignment(paraFormat) : "");
			protectArea
					.setText(protectChecked ? describeProtection(paraFormat) : "");
			fontTitle.setText(fontChecked ? describeFont(fontFormat) : "");
			borderArea.setText(borderChecked ? describeBorder(borderFormat) : "");
			backgroundArea.setText(backgroundChecked ? describeBackground(backgroundFormat)
					: "");

			break;
		}
		return t;
	}

	/**
	 * 判断是否使用相同的样式的数字格式。
	 * @param fmt1  样式1。
	 * @param fmt2  样式2。
	 * @return true如果相同。
	 */
	public static boolean sameNumberFormat(CellStyle2 fmt1, CellStyle2 fmt2) {
		// Either side null counts as a match; the same rule opens each same* method below.
		if (fmt1 == null || fmt2 == null) {
			return true;
		}

		// Once the ids match, the codes count as equal when fmt2 holds the first preset name, when
		// fmt2 has no code, when both are null, or when the texts are equal. For example, equal
		// ids with codes "0.00" and null give true, while "0.00" and "0%" give false.
		if (fmt1.numberFormatId != fmt2.numberFormatId) {
			return false;
		} else if (fmt2.numberFormatCode != null
				&& fmt2.numberFormatCode.equals(FormatConstants.numberFormatNames[0])) {
			return true;
		} else if (fmt1.numberFormatCode != null
				&& fmt2.numberFormatCode == null) {
			return true;
		} else if (fmt1.numberFormatCode == null
				&& fmt2.numberFormatCode == null) {
			return true;
		} else if (fmt1.numberFormatCode != null
				&& fmt2.numberFormatCode != null
				&& fmt1.numberFormatCode.equals(fmt2.numberFormatCode)) {
			return true;
		} else if (fmt1.numberFormatCode != null
				&& !fmt1.numberFormatCode.equals(fmt2.numberFormatCode)) {
			return false;
		} else if (fmt2.numberFormatCode != null
				&& !fmt2.numberFormatCode.equals(fmt1.numberFormatCode)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否对齐格式相同。
	 * @param fmt1 样式1。
	 * @param fmt2 样式2。
	 * @return true如果相同。
	 */
	public static boolean sameFontFormat(CellStyle2 fmt1, CellStyle2 fmt2) {
		if (fmt1 == null || fmt2 == null) {
			return true;
		}

		// Compares alignment and layout fields; the boolean fields use XOR, which is true only
		// when the two values differ.
		if (fmt1.horizontalAlign != fmt2.horizontalAlign) {
			return false;
		}

		if (fmt1.verticalAlign != fmt2.verticalAlign) {
			return false;
		}

		if (fmt1.indent != fmt2.indent) {
			return false;
		}

		if (fmt1.relativeIndent != fmt2.relativeIndent) {
			return false;
		}

		if (fmt1.justifyDistributed != fmt2.justifyDistributed) {
			return false;
		}

		if (fmt1.mergeCells != fmt2.mergeCells) {
			return false;
		}

		if (fmt1.readingOrder != fmt2.readingOrder) {
			return false;
		}

		if (fmt1.rotation != fmt2.rotation) {
			return false;
		}

		if ((fmt1.justifyLastLine ^ fmt2.justifyLastLine)) {
			return false;
		}

		if ((fmt1.verticalText ^ fmt2.verticalText)) {
			return false;
		}

		if ((fmt1.shrinkToFit ^ fmt2.shrinkToFit)) {
			return false;
		}

		if ((fmt1.wrapText ^ fmt2.wrapText)) {
			return false;
		}

		if (fmt1.rotation != fmt2.rotation) {
			return false;
		}

		return true;
	}

	/**
	 * 判断保护标记是否相同。
	 * @param cellFmt1 样式1。
	 * @param cellFmt2 样式2。
	 * @return true如果相同。
	 */
	public static boolean sameFlagFormat(CellStyle2 cellFmt1, CellStyle2 cellFmt2) {
		if (cellFmt1 == null || cellFmt2 == null) {
			return true;
		}

		// Only the hasProtection marker is compared, not the locked or hidden values.
		if (cellFmt1.hasProtection != cellFmt2.hasProtection) {
			return false;
		}

		return true;
	}

	/**
	 * 判断是否和框线样式相同。
	 * @param cellFmt1 样式1。
	 * @param cellFmt2 样式2。
	 * @return true如果相同。
	 */
	public static boolean sameBorderFormat(CellStyle2 cellFmt1,
			CellStyle2 cellFmt2) {
		if (cellFmt1 == null || cellFmt2 == null) {
			return true;
		}

		// For each of the six lines, compares style, width and colour; colours are checked in both
		// directions with equals, so two nulls match and null against a colour does not.
		if (cellFmt1.leftBorderStyle != cellFmt2.leftBorderStyle) {
			return false;
		} else if (cellFmt1.leftBorderWidth != cellFmt2.leftBorderWidth) {
			return false;
		} else if (cellFmt1.leftBorderColor != null
				&& !cellFmt1.leftBorderColor.equals(cellFmt2.leftBorderColor)) {
			return false;
		} else if (cellFmt2.leftBorderColor != null
				&& !cellFmt2.leftBorderColor.equals(cellFmt1.leftBorderColor)) {
			return false;
		} else if (cellFmt1.rightBorderStyle != cellFmt2.rightBorderStyle) {
			return false;
		} else if (cellFmt1.rightBorderWidth != cellFmt2.rightBorderWidth) {
			return false;
		} else if (cellFmt1.rightBorderColor != null
				&& !cellFmt1.rightBorderColor.equals(cellFmt2.rightBorderColor)) {
			return false;
		} else if (cellFmt2.rightBorderColor != null
				&& !cellFmt2.rightBorderColor.equals(cellFmt1.rightBorderColor)) {
			return false;
		} else if (cellFmt1.topBorderStyle != cellFmt2.topBorderStyle) {
			return false;
		} else if (cellFmt1.topBorderWidth != cellFmt2.topBorderWidth) {
			return false;
		} else if (cellFmt1.topBorderColor != null
				&& !cellFmt1.topBorderColor.equals(cellFmt2.topBorderColor)) {
			return false;
		} else if (cellFmt2.topBorderColor != null
				&& !cellFmt2.topBorderColor.equals(cellFmt1.topBorderColor)) {
			return false;
		} else if (cellFmt1.bottomBorderStyle != cellFmt2.bottomBorderStyle) {
			return false;
		} else if (cellFmt1.bottomBorderWidth != cellFmt2.bottomBorderWidth) {
			return false;
		} else if (cellFmt1.bottomBorderColor != null
				&& !cellFmt1.bottomBorderColor.equals(cellFmt2.bottomBorderColor)) {
			return false;
		} else if (cellFmt2.bottomBorderColor != null
				&& !cellFmt2.bottomBorderColor.equals(cellFmt1.bottomBorderColor)) {
			return false;
		} else if (cellFmt1.diagonalDownStyle != cellFmt2.diagonalDownStyle) {
			return false;
		} else if (cellFmt1.diagonalDownWidth != cellFmt2.diagonalDownWidth) {
			return false;
		} else if (cellFmt1.diagonalDownColor != null
				&& !cellFmt1.diagonalDownColor.equals(cellFmt2.diagonalDownColor)) {
			return false;
		} else if (cellFmt2.diagonalDownColor != null
				&& !cellFmt2.diagonalDownColor.equals(cellFmt1.diagonalDownColor)) {
			return false;
		} else if (cellFmt1.diagonalUpStyle != cellFmt2.diagonalUpStyle) {
			return false;
		} else if (cellFmt1.diagonalUpWidth != cellFmt2.diagonalUpWidth) {
			return false;
		} else if (cellFmt1.diagonalUpColor != null
				&& !cellFmt1.diagonalUpColor.equals(cellFmt2.diagonalUpColor)) {
			return false;
		} else if (cellFmt2.diagonalUpColor != null
				&& !cellFmt2.diagonalUpColor.equals(cellFmt1.diagonalUpColor)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否与字体格式相同。
	 * @param cellFmt1 样式1。
	 * @param cellFmt2 样式2。
	 * @return true如果相同。
	 */
	public static boolean sameParaFormat(CellStyle2 cellFmt1,
			CellStyle2 cellFmt2) {
		if (cellFmt1 == null || cellFmt2 == null) {
			return true;
		}

		// Name and colour fields use the same two-way, null-aware equals as sameBorderFormat;
		// size, style, underline, strike, script, effects and caps are compared with !=.
		if (cellFmt1.latinFontName != null
				&& !cellFmt1.latinFontName.equals(cellFmt2.latinFontName)) {
			return false;
		} else if (cellFmt2.latinFontName != null
				&& !cellFmt2.latinFontName.equals(cellFmt1.latinFontName)) {
			return false;
		} else if (cellFmt1.asiaFontName != null
				&& !cellFmt1.asiaFontName.equals(cellFmt2.asiaFontName)) {
			return false;
		} else if (cellFmt2.asiaFontName != null
				&& !cellFmt2.asiaFontName.equals(cellFmt1.asiaFontName)) {
			return false;
		} else if (cellFmt1.fontSize != cellFmt2.fontSize) {
			return false;
		} else if (cellFmt1.fontStyle != cellFmt2.fontStyle) {
			return false;
		} else if (cellFmt1.fontColor != null
				&& !cellFmt1.fontColor.equals(cellFmt2.fontColor)) {
			return false;
		} else if (cellFmt2.fontColor != null
				&& !cellFmt2.fontColor.equals(cellFmt1.fontColor)) {
			return false;
		} else if (cellFmt1.underlineType != cellFmt2.underlineType) {
			return false;
		} else if (cellFmt1.underlineColor != null
				&& !cellFmt1.underlineColor.equals(cellFmt2.underlineColor)) {
			return false;
		} else if (cellFmt2.underlineColor != null
				&& !cellFmt2.underlineColor.equals(cellFmt1.underlineColor)) {
			return false;
		} else if (cellFmt1.strikeType != cellFmt2.strikeType) {
			return false;
		} else if (cellFmt1.scriptType != cellFmt2.scriptType) {
			return false;
		} else if (cellFmt1.effects != cellFmt2.effects) {
			return false;
		} else if (cellFmt1.capsType != cellFmt2.capsType) {
			return false;
		}
		return true;
	}

	/**
	 * 判断背景颜色是否相同。
	 * @param cellFmt1 样式1。
	 * @param cellFmt2 样式2
	 * @return true如果相同。
	 */
	public static boolean sameProtectFormat(CellStyle2 cellFmt1,
			CellStyle2 cellFmt2) {
		if (cellFmt1 == null || cellFmt2 == null) {
			return true;
		}

		// Only the backgroundColor values are compared, whatever hasBackground says.
		if (cellFmt1.backgroundColor != cellFmt2.backgroundColor) {
			return false;
		}

		return true;
	}

	@Override
	public FormatSettings getStyle(AppContext2 v) {
		// Hands out a clone, so a caller's edits reach paraFormat only through setStyle or execute
		// code 113.
		return (FormatSettings) paraFormat.clone();
	}

	/**
	 * 创建字体格式。
	 * @return 字符格式。
	 */
	private CharacterStyle createFontFormat() {
		// Translates the working cell format's font fields into a CharacterStyle, using the byte 2
		// as the "on" value that describeFont tests for. strikeType 1 sets strikethrough and 2
		// double strike, scriptType 1 superscript and 2 subscript; any other value sets neither.
		CharacterStyle font = new CharacterStyle();

		font.setUnderlineType(cellFormat.underlineType);
		font.setUnderlineColor(cellFormat.underlineColor);
		font.setAsiaFontName(cellFormat.asiaFontName);
		font.setStrikeThrough((byte) ((cellFormat.strikeType == 1 ? 2
				: 0)));
		font.setDoubleStrike((byte) ((cellFormat.strikeType == 2 ? 2
				: 0)));
		font.setSuperScript((byte) ((cellFormat.scriptType == 1 ? 2
				: 0)));
		font.setSubScript((byte) ((cellFormat.scriptType == 2 ? 2
				: 0)));

		font.setForeground(cellFormat.fontColor);

		font.setFontSize(cellFormat.fontSize);
		font.setFontStyleInt(cellFormat.fontStyle);

		font.setLatinFontName(cellFormat.latinFontName);
		font.setComplexFontName(cellFormat.complexFontName);
		// The complex-script size and style reuse the same fontSize and fontStyle as the other
		// fonts.
		font.setComplexFontSize(cellFormat.fontSize);
		font.applyComplexFontStyle(cellFormat.fontStyle);

		// These are separate ifs, but each tests a different single value, so at most one applies:
		// 3 sets both shadow and outline, 1 shadow, 2 outline, 4 emboss, 8 engrave, and other
		// values set none.
		if (cellFormat.effects == 3) { // 轮廓、阴影
			font.setFontShadow((byte) 2);
			font.setOutline((byte) 2);
		} if (cellFormat.effects == 1) { // 阴影
			font.setFontShadow((byte) 2);
		} if (cellFormat.effects == 2) { // 轮廓
			font.setOutline((byte) 2);
		} if (cellFormat.effects == 4) { // 阳文
			font.setEmboss((byte) 2);
		} if (cellFormat.effects == 8) { // 阴文
			font.setEngrave((byte) 2);
		}

		// capsType 1 maps to small caps and 2 to all caps; other values set neither.
		if (cellFormat.capsType == 1) {
			font.setSmallcaps((byte) 2);
		} else if (cellFormat.capsType == 2) {
			font.setAllcaps((byte) 2);
		}

		return font;

	}

	@Override
	public BackgroundSpec getConfig() {
		// Builds a fresh spec on each call; its colour is set only when the working format has a
		// background, otherwise it keeps BackgroundSpec's default.
		BackgroundSpec config = new BackgroundSpec();
		if (cellFormat.hasBackground) {
			config.setColor(cellFormat.backgroundColor);
		}
		return config;
	}

	/**
	 * 创建边框格式。
	 * @param cellFmt 样式。
	 * @return 边框格式。
	 */
	public static ChartStyle createBorderFormat(CellStyle2 cellFmt) {
		// Builds a ChartStyle from a cell format's six lines; a line is marked present and copied
		// only when its style is 0 or more, so a negative style means no line.
		ChartStyle border = new ChartStyle();
		border.setApplyType(2);
		border.setStyleSpecified(true);
		border.setColorSpecified(true);

		{
			if (cellFmt.rightBorderStyle >= 0) {
				border.setRightPresent(true);
				border.setRightType(cellFmt.rightBorderStyle);
				border.setRightColor(cellFmt.rightBorderColor);
				border.setRightWidth(cellFmt.rightBorderWidth);
				
			}
			if (cellFmt.leftBorderStyle >= 0) {
				border.setLeftPresent(true);
				border.setLeftType(cellFmt.leftBorderStyle);
				border.setLeftWidth(cellFmt.leftBorderWidth);
				border.setLeftColor(cellFmt.leftBorderColor);
			}
			if (cellFmt.topBorderStyle >= 0) {
				border.setTopPresent(true);
				border.setTopType(cellFmt.topBorderStyle);
				border.setTopColor(cellFmt.topBorderColor);
				border.setTopWidth(cellFmt.topBorderWidth);
				
			}
			
			if (cellFmt.bottomBorderStyle >= 0) {
				border.setBottomPresent(true);
				border.setBottomType(cellFmt.bottomBorderStyle);
				border.setBottomColor(cellFmt.bottomBorderColor);
				border.setBottomWidth(cellFmt.bottomBorderWidth);
			}
			if (cellFmt.diagonalDownStyle >= 0) {
				border.setFirstDiagonalPresent(true);
				border.setDiagonalDownStyle(cellFmt.diagonalDownStyle);
				border.setDiagonalDownColor(cellFmt.diagonalDownColor);
				border.setDiagonalDownWidth(cellFmt.diagonalDownWidth);
			
			}
			if (cellFmt.diagonalUpStyle >= 0) {
				border.setSecondDiagonalPresent(true);
				border.setDiagonalUpStyle(cellFmt.diagonalUpStyle);
				border.setDiagonalUpColor(cellFmt.diagonalUpColor);
				border.setDiagonalUpWidth(cellFmt.diagonalUpWidth);
				
			}

		}

		// The preset is 4 whenever a diagonal exists or the four sides differ in style, width or
		// colour; colours are compared with != here, so two distinct colour objects count as
		// different even when their values are equal.
		int setValue;
		if (cellFmt.diagonalUpStyle >= 0
				|| cellFmt.diagonalDownStyle >= 0) {
			setValue = 4;
		} else if(cellFmt.leftBorderStyle != cellFmt.rightBorderStyle
				|| cellFmt.topBorderStyle != cellFmt.bottomBorderStyle
				|| cellFmt.leftBorderWidth != cellFmt.topBorderWidth
				|| cellFmt.topBorderWidth != cellFmt.bottomBorderWidth
				|| cellFmt.bottomBorderWidth != cellFmt.rightBorderWidth
				|| cellFmt.leftBorderColor != cellFmt.topBorderColor
				|| cellFmt.topBorderColor != cellFmt.bottomBorderColor
				|| cellFmt.bottomBorderColor != cellFmt.rightBorderColor){
			setValue = 4;
		} else {
			// Judge style value.
			if (cellFmt.leftBorderStyle == cellFmt.topBorderStyle) {
				if (cellFmt.leftBorderStyle < 0) {
					setValue = 0;
				} else if (cellFmt.leftBorderStyle == 8
						|| cellFmt.leftBorderStyle == 9) {
					setValue = 2;
				} else {
					setValue = 1;
				}
			} else {
				// Different left and top styles still give preset 1 for the pairs 8/9, 11/12 and
				// 14/15 in either order; any other pair gives 4.
				if ((cellFmt.leftBorderStyle == 8
						&& cellFmt.topBorderStyle == 9)
						|| (cellFmt.leftBorderStyle == 9
								&& cellFmt.topBorderStyle == 8)
						|| (cellFmt.leftBorderStyle == 11
								&& cellFmt.topBorderStyle == 12)
						|| (cellFmt.leftBorderStyle == 12
								&& cellFmt.topBorderStyle == 11)
						|| (cellFmt.leftBorderStyle == 14
								&& cellFmt.topBorderStyle == 15)
						|| (cellFmt.leftBorderStyle == 15 && cellFmt.topBorderStyle == 14)) {
					setValue = 1;
				} else {
					setValue = 4;
				}
			}
		}
		border.setPresetType(setValue);
		return border;
	}

	/**
	 * 描述数字。
	 * @param num 段落格式。
	 * @return 字符串表示段落格式。
	 */
	private String describeNumber(FormatSettings num) {
		// A missing pattern and the literal pattern General both show the first preset name; any
		// other pattern is shown verbatim.
		if (num.getNumberPattern() == null) {
			return FormatConstants.numberFormatNames[0];
		} else {
			if ("General".equals(num.getNumberPattern())) {
				return FormatConstants.numberFormatNames[0];
			}
			return num.getNumberPattern();
		}
	}

	/**
	 * 描述对齐。
	 * @param algn 段落格式。
	 * @return 字符串表示段落格式。
	 */
	private String describeAlignment(FormatSettings algn) {
		// Builds the summary in the shared buffer after clearing it; toString returns a separate
		// String, so later calls do not change an earlier result.
		buffer.setLength(0);
		if (algn == null) {
			buffer.append(horizontalAlignName(0)).append(", ")
					.append(verticalAlignName(0)).append(" ")
					.append("\u5bf9\u9f50");
		}
		// The horizontal and vertical parts are added only for values of 0 or more, each through
		// the name lookups below.
		if (algn.getHorizontalAlign() >= 0) {
			buffer.append(horizontalAlignName(algn.getHorizontalAlign())).append(", ");
		}
		if (algn.getVerticalAlign() >= 0) {
			buffer.append(verticalAlignName(algn.getVerticalAlign())).append(" ")
					.append("\u5bf9\u9f50");
		}
		if (algn.getWrapState() == 2) {
			buffer.append("(").append("\u6362\u884c")
					.append(")").append(" ");
		}
		// A non-zero indent takes the place of rotation in the text. A rotation of 45 uses the
		// positive-rotation wording with 45, and -30 uses the negative wording with Math.abs
		// giving 30.
		if (algn.getIndent() != 0) {
			buffer.append("(").append(algn.getIndent()).append(" ")
					.append("\u7f29\u8fdb").append(")");
		} else if (algn.getRotation() != 0) {
			if (algn.getRotation() > 0) {
				buffer.append(", ").append("\u65cb\u8f6c")
						.append("\u5411\u4e0a ")
						.append(algn.getRotation()).append(" ")
						.append("\u5ea6");
			} else {
				buffer.append(", ").append("\u65cb\u8f6c")
						.append(" ").append("\u5411\u4e0b ")
						.append(Math.abs(algn.getRotation())).append(" ")
						.append("\u5ea6");
			}
		}
		// The shrink note appears only while wrapping is off; orientation 0 is the value
		// createParaFormat stores for vertical text.
		if (algn.getShrinkState() == 2 && algn.getWrapState() != 2) {
			buffer.append(", ").append("\u7f29\u5c0f\u5b57\u4f53\u586b\u5145");
		}
		if (algn.getTextOrientation() == 0) {
			buffer.append("\u5782\u76f4");
		} 		
		// The direction note is added only when SheetUtils.getNumericCode returns 1; directions 0
		// and 1 get different wording, and any other value adds just the space.
		if (SheetUtils.getNumericCode(mainControl) == 1) {
			buffer.append(" ");
			if (algn.getTextDirection() == 0) {
				buffer.append("\u4ece\u5de6\u5411\u53f3");
			}else if(algn.getTextDirection() == 1) {
				buffer.append("\u4ece\u53f3\u5411\u5de6");
			}
		}
		return buffer.toString();
	}

	/**
	 * 描述字体格式。
	 * @param f 字符格式。
	 * @return 字符串表示字符格式。
	 */
	private String describeFont(CharacterStyle f) {
		// Builds the summary in the shared buffer; when the Latin and Asian names are equal, the
		// name appears once.
		buffer.setLength(0);
		if (f.getLatinFontName() != null) {
			if (f.getLatinFontName().equals(f.getAsiaFontName())) {
				buffer.append(f.getAsiaFontName()).append(" ");
			} else {
				buffer.append(f.getLatinFontName()).append(" ");
			}
		}
		if (f.hasComplexFont()) {
			buffer.append(f.getComplexFontName()).append(" ");
		}
		// A size of 0 is left out; otherwise FindReplacePanel formats it and a comma follows,
		// which is stripped at the end if nothing else comes after it.
		if (f.getFontSize() != 0F) {

			buffer.append(FindReplacePanel.formatPointSize(f.getFontSize()))
					.append(", ");
		}
		// Style and underline indexes above 0 are looked up in the FontOptions tables, so they
		// must lie within those arrays.
		if (f.getFontStyleIndex() > 0) {
			buffer.append(FontOptions.fontStyleNames[f.getFontStyleIndex()])
					.append(" ");
		}
		if (f.getUnderlineType() > 0) {
			buffer.append(FontOptions.underlineStyles[f.getUnderlineType()])
					.append(" ");
		}
		// Strike and script each show at most one variant: single strike wins over double strike,
		// and subscript wins over superscript.
		if (f.getStrikeThrough() == 2) {
			buffer.append("\u5220\u9664\u7ebf").append(" ");
		} else if (f.getDoubleStrike() == 2) {
			buffer.append("\u53cc\u5220\u9664\u7ebf").append(" ");
		}
		if (f.getSubScript() == 2) {
			buffer.append("\u4e0b\u6807").append(" ");
		} else if (f.getSuperScript() == 2) {
			buffer.append("\u4e0a\u6807").append(" ");
		}
		if (f.getFontShadow() == 2) {
			buffer.append("\u9634\u5f71").append(" ");
		}
		if (f.getOutline() == 2) {
			buffer.append("\u7a7a\u5fc3").append(" ");
		}
		if (f.getEngrave() == 2) {
			buffer.append("\u9634\u6587").append(" ");
		}
		if (f.getEmboss() == 2) {
			buffer.append("\u9633\u6587").append(" ");
		}
		if(f.getSmallcaps() == 2 ){
			buffer.append("\u5c0f\u578b\u5927\u5199\u5b57\u6bcd")
					.append(" ");
		}else if(f.getAllcaps() == 2){
			buffer.append("\u5168\u90e8\u5927\u5199")
					.append(" ");
		}
		
		if (f.getForeground() != null) {
			buffer.append("\u5b57\u4f53\u989c\u8272:").append(
					FindReplacePanel.describeColor(f.getForeground()));
		}
		
		// For example, a Latin name X with size 12 and nothing after it gives "X 12, ", which is
		// trimmed to "X 12".
		String newString = buffer.toString();
		if(newString.endsWith(", ")){
			newString = newString.substring(0, newString.length() - ", ".length());
		}
		return newString;
	}

	/**
	 * 描述边框格式。
	 * @param b 边框格式。
	 * @return 字符串表示边框格式。
	 */
	private String describeBorder(ChartStyle b) {
		// Lists each line whose style is 0 or more as a short word plus ", ", in the order left,
		// right, top, bottom, second diagonal, first diagonal.
		buffer.setLength(0);
		if (b.getLeftLine() != null && b.getLeftLine().getStyle() >= 0) {
			buffer.append("\u5de6")
					.append(", ");
		}
		if (b.getRightLine() != null && b.getRightLine().getStyle() >= 0) {
			buffer.append("\u53f3").append(
					", ");
		}
		if (b.getTopLine() != null && b.getTopLine().getStyle() >= 0) {
			buffer.append("\u4e0a").append(
					", ");
		}
		if (b.getBottomLine() != null && b.getBottomLine().getStyle() >= 0) {
			buffer.append("\u4e0b").append(
					", ");
		}
		if (b.getSecondDiagonalLine() != null && b.getSecondDiagonalLine().getStyle() >= 0) {
			buffer.append("\u659c\u4e0a\u65b9").append(
					", ");
		}
		if (b.getFirstDiagonalLine() != null
				&& b.getFirstDiagonalLine().getStyle() >= 0) {
			buffer.append("\u659c\u4e0b\u65b9").append(
					", ");
		}

		// deleteCharAt(length - 2) removes the final comma; the space after it is followed by
		// another space and the suffix. With no lines at all, a fixed label is returned instead.
		int length = buffer.length();
		if (length > 0) {
			buffer.deleteCharAt(length - 2);
			buffer.append(" ").append("\u8fb9\u6846");
			return buffer.toString();
		}
		return "\u65e0\u8fb9\u6846";
	}

	/**
	 * 描述背景。
	 * @param b 背景格式。
	 * @return 字符串表示背景格式。
	 */
	private String describeBackground(BackgroundSpec b) {
		
		// CellAttributes3.isFillVisible decides from the sheet's attribute table, a fixed key and
		// the colour; its answer picks one of two fixed labels.
		if (CellAttributes3.isFillVisible(context.getActiveSheet().getAttributeTable(), 268435479, b.getColor())) {
			return "\u6709\u80cc\u666f";
		}
		return "\u65e0\u80cc\u666f";
	}

	/**
	 * 描述保护。
	 * @param prt 段落格式。
	 * @return 字符串表示段落格式。
	 */
	private String describeProtection(FormatSettings prt) {
		buffer.setLength(0);
		// Only the value 1 counts for locked and hidden, matching what createParaFormat stores;
		// both set gives the two words joined by ", ", and neither gives a fixed label.
		if (prt.getLocked() == 1) {
			buffer.append("\u9501\u5b9a");
		}
		if (prt.getHidden() == 1) {
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append("\u9690\u85cf");
		}
		if (buffer.length() > 0) {
			return buffer.toString();
		}
		return "\u65e0\u4fdd\u62a4";
	}

	/**
	 * 水平对齐的名字。
	 * @param align 水平对齐的格式。
	 * @return 字符串。
	 */
	private static String horizontalAlignName(int align) {
		String str;
		// Values 0 to 7 each have their own text; anything else falls back to the text for 0.
		switch(align) {
			case 0:
				str = "\u5e38\u89c4";
				break;
			case 1:
				str = "\u5de6\u5bf9\u9f50";
				break;
			case 2:
				str = "\u6c34\u5e73\u5c45\u4e2d";
				break;
			case 3:
				str = "\u53f3\u5bf9\u9f50";
				break;
			case 4:
				str = "\u586b\u5145";
				break;
			case 5:
				str = "\u6c34\u5e73\u4e24\u7aef\u5bf9\u9f50";
				break;
			case 6:
				str = "\u8de8\u5217\u5c45\u4e2d";
				break;
			case 7:
				str = "\u5206\u6563\u5bf9\u9f50";
				break;
			default:
				str = "\u5e38\u89c4";
		}
		return str;
	}

	/**
	 * 垂直对齐的名字。
	 * @param align 垂直对齐的格式。
	 * @return 字符串。
	 */
	private static String verticalAlignName(int align) {
		
		String str;
		// Values 0 to 3 each have their own text; anything else falls back to the text for 1.
		switch(align) {
			case 0:
				str = "\u4e0a";
				break;
			case 1:
				str = "\u5782\u76f4\u5c45\u4e2d";
				break;
			case 2:
				str = "\u4e0b";
				break;
			case 3:
				str = "\u5782\u76f4\u4e24\u7aef\u5bf9\u9f50";
				break;
			default:
				str = "\u5782\u76f4\u5c45\u4e2d";
				break;
		}
		
		return str;
	}

	/**
	 * 创建段落格式。
	 * @return 段落格式。
	 */
	private FormatSettings createParaFormat() {
		// Splits the working cell format's number, alignment and protection fields into one
		// FormatSettings. Booleans become codes: wrap and shrink true give 2 and false 0, locked
		// and hidden give 1 or 0, and verticalText true gives orientation 0, false 1.
		FormatSettings out = new FormatSettings(mainControl);
		out.setNumberPattern(cellFormat.numberFormatCode);
		out.setFormatId(cellFormat.numberFormatId);
		out.setHorizontalAlign(cellFormat.horizontalAlign);
		out.setVerticalAlign(cellFormat.verticalAlign);

		out.setReadingOrder(cellFormat.readingOrder);
		out.setIndent(cellFormat.indent);
		
		out.setWrapState(cellFormat.wrapText ? 2 : 0);
		out.setShrinkState(cellFormat.shrinkToFit ? 2 : 0);
		
		out.setRotation(cellFormat.rotation);
		
		out.setLocked(cellFormat.locked?1:0);
		out.setHidden(cellFormat.hidden?1:0);
		out.setTextOrientation(cellFormat.verticalText?0:1);
		
		return out;
	}

	/**
	 * 加载格式。
	 * @param n 样式名。
	 */
	private void loadStyleFormats(String n) {
		// A name with no matching style passes null, which makes loadFormats keep and re-clone the
		// current cellFormat.
		loadFormats(styleManager.findStyleByName(n));
	}

	/**
	 * 加载样式。
	 * @param n 样式。
	 */
	private void loadFormats(ObjectAttribute  n) {
		// A given style supplies its flags and the cell format indexed by its colour slot; a new
		// style always has the number bit set.
		if (n != null) {
			styleFlags = n.getStyle();
			cellFormat = context.getSheetFlags().
					getCellStyle(n.getColor());
			if (creatingNew) {
				styleFlags |= 0x1;
			}
		}
		// The format is cloned so the dialog's edits go to its own copy rather than to the object
		// returned by the style table or the view.
		if (cellFormat != null) {
			cellFormat = (CellStyle2) cellFormat.clone();
		} else {
			// With no usable style format, the active cell's style is used, then the view's base
			// style, and all six groups are included (0x3F).
			cellFormat = context.getSheetFlags()
					.getCellStyleFlag(context.getCellModel()
							.getCellAttribute(context.getActiveRow(), context.getActiveColumn()), true);
			if (cellFormat == null) {
				cellFormat = context.getBaseStyle();
			}
			cellFormat = (CellStyle2) cellFormat.clone();
			styleFlags = 0x3f;
		}
		// cellFormat must be set before these four calls, which all read it; each call replaces
		// one split object.
		fontFormat = createFontFormat();
		borderFormat = createBorderFormat(cellFormat);
		backgroundFormat = getConfig();
		paraFormat = createParaFormat();
		
		// Each flag is one bit of styleFlags; for example, 0x3F sets all six and 0x01 only the
		// number group.
		numberChecked = (styleFlags & 0x1) != 0;
		alignChecked = (styleFlags & 0x2) != 0;
		fontChecked = (styleFlags & 0x4) != 0;
		borderChecked = (styleFlags & 0x8) != 0;
		backgroundChecked = (styleFlags & 0x10) != 0;
		protectChecked = (styleFlags & 0x20) != 0;

	}

	/**
	 * 应用标记。
	 * @param fmt  样式。
	 * @param number 数字格式标志。
	 * @param align 对齐格式标志。
	 * @param font 字体格式标志。
	 * @param border 框线格式标志。
	 * @param background 背景格式标志。
	 * @param protect 保护格式标志。
	 * @return 样式。
	 */
	public static CellStyle2 applyFlags(CellStyle2 fmt,
			boolean number, boolean align, boolean font, boolean border, boolean background,
			boolean protect) {
		
		// Sets every has* marker of the format from the six booleans and returns the same object,
		// with null in giving null out. For example, number true and the rest false sets only
		// hasNumberFormat and clears the alignment, font, border, background and protection
		// markers.
		if (fmt == null) {
			return null;
		}
		fmt.hasProtection = (protect);

		fmt.hasNumberFormat = number;
		fmt.hasWrapText = align;
		fmt.hasShrinkToFit = align;
		fmt.hasVerticalText = align;
		fmt.hasJustifyLastLine = align;
		fmt.hasRotation = align;
		fmt.hasReadingOrder = align;
		fmt.hasIndent = align;
		fmt.hasVerticalAlign = align;
		fmt.hasHorizontalAlign = align;

		fmt.hasCaps = font;
		fmt.hasEffects = font;
		fmt.hasScript = font;
		fmt.hasStrike = font;
		fmt.hasUnderlineType = font;
		fmt.hasFontColor = font;
		fmt.hasFontSize = font;
		fmt.hasFontStyle = font;
		fmt.hasAsiaFont = font;
		fmt.hasLatinFont = font;

		fmt.hasDiagonalUpBorder = border;
		fmt.hasDiagonalDownBorder = border;
		fmt.hasBottomBorder = border;
		fmt.hasTopBorder = border;
		fmt.hasRightBorder = border;
		fmt.hasLeftBorder = border;

		fmt.hasBackground = background;
		
		return fmt;
	}
	
	@Override
	public void runFormatDialog(Object ob) {
		// Expects an array holding the view at index 0 and the cell format at index 1; any other
		// shape fails on the casts.
		Object[] os = (Object[]) ob;
		CompoundEdit ce = new CompoundEdit();
		SpreadsheetView h = (SpreadsheetView) os[0];
		// The style is applied into a fresh compound edit, which is ended before
		// SheetFormulaUtil.applyToSheet receives it together with the view and a label.
		h.applyCellStyle((CellStyle2) os[1], ce);
		ce.end();
		SheetFormulaUtil.applyToSheet(ce, h, "\u6837\u5f0f");
	}
}
