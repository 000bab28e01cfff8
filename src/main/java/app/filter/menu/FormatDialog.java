/*
 * Builds a dialog with three tabs (font, border and background) that edits a CellStyle2 of cell
 * formatting for a SheetModel2. The constructor derives a CharacterStyle, a ChartStyle and an
 * optional BackgroundSpec from the given cell info, then builds the tabs and shows the dialog. The
 * tab panels report edits back through execute, setConfig and getConfig, which write them into
 * cellInfo and create it when it is null. On OK the font, border and background panels are flushed
 * in that order, then the dialog closes, and getCellInfo exposes the result.
 */
package app.filter.menu;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import app.border.ui.BorderPanel2;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.doc.api.control.DocumentController;
import app.doc.util.MathUtil;
import app.filter.background.BackgroundPanel;
import app.fill.ConfigHolder;
import app.format2.BackgroundSpec;
import app.format2.CellStyle2;
import ui.LayoutMetrics;
import app.panel.geometry.DialogGeometry;
import app.search.FindReplacePanel;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.ss.dialog.format.FontFormatPanel;
import emo.system.AppContext2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormatDialog extends EDialog implements ActionListener, ChangeListener, DocumentController, ConfigHolder {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance. It is passed to init and replaced by init's return value on each
	 * build, so the value carries over from one dialog to the next.
	 */
	private static int lastState;
	private ETabbedPane tabPane;
	private FontFormatPanel formatPanel;
	private BorderPanel2 borderPanel;
	private BackgroundPanel backgroundPanel;
	private EButton clearButton;
	private ChartStyle style;
	private CharacterStyle cellFormat;
	private BackgroundSpec borderSet;
	/**
	 * Font panel mode; the clear button resets the font tab only while this equals 20.
	 */
	private int formatMode = 20;
	private CellStyle2 cellInfo;
	private SheetModel2 model;
	private AppContext2 mainControl;
	private CellRange ownerDialog;

	public FormatDialog(Dialog dialog, SheetModel2 model, AppContext2 mainControl, CellStyle2 cellInfo) {
		super(dialog, true);
		// The owner must be a CellRange; any other Dialog makes this cast throw
		// ClassCastException.
		this.ownerDialog = (CellRange) dialog;
		setTitle("\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
		this.model = model;
		this.mainControl = mainControl;
		this.cellInfo = cellInfo;
		// Built before the null check because createStyle handles a null cellInfo itself.
		this.style = createStyle(cellInfo);
		if (cellInfo != null) {
			this.cellFormat = createCellFormat(cellInfo);
			// A BackgroundSpec exists only when the cell has a fill; otherwise getConfig hands out
			// a fresh empty one.
			if (cellInfo.hasFill) {
				this.borderSet = new BackgroundSpec();
				this.borderSet.setFillIndex(cellInfo.fillIndex);
			}
		} else {
			// Without cell info, start from defaults with strike-through 1, font style -1,
			// underline type -1 and no colors, the same values createCellFormat leaves for
			// attributes the cell lacks.
			this.cellFormat = CharacterStyle.createDefault();
			this.cellFormat.setStrikeThrough((byte) 1);
			this.cellFormat.setFontStyle((byte) -1);
			this.cellFormat.setForeground(null);
			this.cellFormat.setUnderlineType(-1);
			this.cellFormat.setUnderlineColor(null);
		}
		buildLayout();
	}

	private void buildLayout() {
		TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// Worked: the tab pane height is contentHeight + tabGap - 4, and the button row sits at y
		// = contentHeight + tabGap, just below it.
		int totalHeight = DialogGeometry.contentHeight + LayoutMetrics.tabGap + LayoutMetrics.buttonRowHeight;
		tabPane = new ETabbedPane();
		tabPane.setDoubleBuffered(true);
		tabPane.setBounds(0, 0, DialogGeometry.dialogWidth, totalHeight - LayoutMetrics.buttonRowHeight - 4);
		tabPane.addChangeListener(this);
		panel.add(tabPane);
		addFormatTab();
		addBorderTab();
		addBackgroundTab();
		tabPane.setSelectedIndex(0);
		setDefaultFocus(tabPane);
		// OK and Cancel are right-aligned. Cancel starts one buttonWidth from the right edge, and
		// OK sits a further buttonWidth plus buttonGap to the left.
		ok = new EButton("\u786e\u5b9a", panel,
				DialogGeometry.dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap,
				totalHeight - LayoutMetrics.buttonRowHeight, this);
		cancel = new EButton("\u53d6\u6d88", panel, DialogGeometry.dialogWidth - LayoutMetrics.buttonWidth,
				totalHeight - LayoutMetrics.buttonRowHeight, this);
		ok.addActionListener(this);
		// The clear button is the measured label width plus two gaps, but never narrower than a
		// standard button.
		int max = Math.max(2 * LayoutMetrics.buttonGap + metrics.stringWidth("\u8bbe\u4e3a\u9ed8\u8ba4\u503c(D)"),
				LayoutMetrics.buttonWidth);
		clearButton = new EButton("清除(R)", 'D', panel, 0, totalHeight - LayoutMetrics.buttonRowHeight, max, this);
		clearButton.setMnemonic('R');
		clearButton.addActionListener(this);
		lastState = init(lastState, DialogGeometry.dialogWidth, totalHeight + 3);
		setResizable(false);
		// Shown last, after every tab and button exists.
		show();
	}

	private void addFormatTab() {
		boolean isNew = false;
		// Fallback defaults for a missing format; isNew then tells clearFields the panel starts
		// blank.
		if (cellFormat == null) {
			cellFormat = CharacterStyle.createDefault();
			cellFormat.setForeground(null);
			cellFormat.setUnderlineColor(null);
			cellFormat.setUnderlineType(-1);
			cellFormat.setFontStyleInt(-1);
			cellFormat.applyFontSizeInt(-1);
			isNew = true;
		}
		// The panel gets cellFormat.clone() rather than the field itself; OK later sends the
		// panel's model back through execute with type 1.
		formatPanel = new FontFormatPanel(this, cellFormat.clone(), formatMode);
		tabPane.addTab("\u5b57\u4f53", formatPanel);
		formatPanel.initValues();
		formatPanel.clearFields(isNew);
		panel.add(tabPane);
	}

	private void addBorderTab() {
		borderPanel = new BorderPanel2(this, style, model, 4, this);
		tabPane.addTab("\u8fb9\u6846", borderPanel);
	}

	private void addBackgroundTab() {
		// Receives this dialog as its ConfigHolder, so background edits flow through getConfig and
		// setConfig.
		backgroundPanel = new BackgroundPanel(this, mainControl, model.getBinder().getColorScheme(), this);
		tabPane.addTab("\u80cc\u666f", backgroundPanel);
	}

	@Override
	public BackgroundSpec getConfig() {
		if (borderSet != null) {
			return borderSet;
		} else {
			return new BackgroundSpec();
		}
	}

	public void setCellFormat(CharacterStyle format) {
		// An unchanged format returns early and leaves cellInfo untouched.
		if (format.equals(this.cellFormat)) {
			return;
		}
		this.cellFormat = format;
		if (this.cellInfo == null) {
			this.cellInfo = new CellStyle2(mainControl);
		}
		// Clearing first stops font attributes that are absent from the new format from surviving
		// in the old cellInfo; colors are nulled explicitly as well.
		FindReplacePanel.clearFormat(this.cellInfo);
		this.cellInfo.fontColor = null;
		this.cellInfo.underlineColor = null;
		FindReplacePanel.copyFontToFormat(this.cellInfo, format);
		// A copied strike value of -1 switches the strike attribute off.
		if (this.cellInfo.hasStrike && this.cellInfo.strikeFlags == -1) {
			cellInfo.hasStrike = false;
		}
	}

	@Override
	public void setConfig(BackgroundSpec borderSet) {
		this.borderSet = borderSet;
		// Any previous fill is dropped before the new spec is applied, so a null spec leaves the
		// cell with no fill.
		if (cellInfo == null) {
			this.cellInfo = new CellStyle2(mainControl);
		} else {
			this.cellInfo.hasFill = false;
			this.cellInfo.fillIndex = -1;
		}
		if (borderSet != null) {
			cellInfo.setBackgroundSpec(this.borderSet);
			// Example: a spec that yields fillIndex 0 leaves hasFill false even after
			// setBackgroundSpec.
			if (cellInfo.fillIndex <= 0) {
				cellInfo.hasFill = false;
			}
		}
	}

	public void setStyle(ChartStyle style) {
		this.style = style;
		// An existing cellInfo loses its borders even when style is null, since applyStyle returns
		// early on null.
		if (this.cellInfo == null) {
			this.cellInfo = new CellStyle2(mainControl);
		} else {
			cellInfo.clearBorders();
		}
		applyStyle(style, cellInfo);
	}

	private ChartStyle createStyle(CellStyle2 cellInfo) {
		ChartStyle style;
		if (cellInfo == null) {
			style = new ChartStyle();
		} else {
			style = cellInfo.toBorderStyle();
		}
		style.setBorderMode(1);
		style.setPreviewEnabled(true);
		style.setMultiCell(true);
		style.setApplyType(2);
		// Each side the cell lacks is marked empty, and every side is when cellInfo is null.
		if (cellInfo == null || !cellInfo.hasTopBorder) {
			style.setTopBorderEmpty(true);
		}
		if (cellInfo == null || !cellInfo.hasLeftBorder) {
			style.setLeftBorderEmpty(true);
		}
		if (cellInfo == null || !cellInfo.hasRightBorder) {
			style.setRightBorderEmpty(true);
		}
		if (cellInfo == null || !cellInfo.hasBottomBorder) {
			style.setBottomBorderEmpty(true);
		}
		// A diagonal that is flagged present but has a negative type is marked neither set nor
		// empty, so it keeps whatever toBorderStyle produced.
		if (cellInfo != null && cellInfo.hasDiagonalDown) {
			if (cellInfo.diagonalDownType >= 0) {
				style.setDiagonalDownSet(true);
				style.setDiagonalDownStyle(cellInfo.diagonalDownType);
				style.setDiagonalDownColor(cellInfo.diagonalDownColor);
				style.setDiagonalDownWidth(cellInfo.diagonalDownWidth);
			}
		} else {
			style.setDiagonalDownEmpty(true);
		}

		if (cellInfo != null && cellInfo.hasDiagonalUp) {
			if (cellInfo.diagonalUpType >= 0) {
				style.setDiagonalUpSet(true);
				style.setDiagonalUpStyle(cellInfo.diagonalUpType);
				style.setDiagonalUpColor(cellInfo.diagonalUpColor);
				style.setDiagonalUpWidth(cellInfo.diagonalUpWidth);
			}
		} else {
			style.setDiagonalUpEmpty(true);
		}
		return style;
	}

	private void applyStyle(ChartStyle style, CellStyle2 cellInfo) {
		if (style == null) {
			return;
		}
		cellInfo.clearBorders();
		int size = style.getShape();
		// Only sides that are not mixed are written; a mixed side stays as clearBorders left it.
		if (!style.isTopMixed()) {
			cellInfo.hasTopBorder = true;
			cellInfo.topBorderType = style.getTopType();
			cellInfo.topBorderWidth = style.getTopWidth();
			cellInfo.topBorderColor = style.getTopColor();
		}

		if (!style.isLeftMixed()) {
			cellInfo.hasBottomBorder = true;
			// For sizes 1 and 3, the bottom and right types go through ChartStyle.mirrorType.
			// The top and left types are never converted.
			if (size == 1 || size == 3) {
				cellInfo.bottomBorderType = ChartStyle.mirrorType(1, style.getLeftType());
			} else {
				cellInfo.bottomBorderType = style.getLeftType();
			}
			cellInfo.bottomBorderWidth = style.getLeftWidth();
			cellInfo.bottomBorderColor = style.getLeftColor();
		}

		if (!style.isBottomMixed()) {
			cellInfo.hasLeftBorder = true;
			cellInfo.leftBorderType = style.getBottomType();
			cellInfo.leftBorderWidth = style.getBottomWidth();
			cellInfo.leftBorderColor = style.getBottomColor();
		}

		if (!style.isRightMixed()) {
			cellInfo.hasRightBorder = true;
			if (size == 1 || size == 3) {
				cellInfo.rightBorderType = ChartStyle.mirrorType(1, style.getRightType());
			} else {
				cellInfo.rightBorderType = style.getRightType();
			}
			cellInfo.rightBorderWidth = style.getRightWidth();
			cellInfo.rightBorderColor = style.getRightColor();
		}

		// Diagonal up comes from the style's second diagonal and diagonal down from its first;
		// both are skipped while isMarked is true.
		if (!style.isLineFlag() && !style.isMarked()) {
			cellInfo.hasDiagonalUp = true;
			cellInfo.diagonalUpType = style.getSecondDiagonalType();
			cellInfo.diagonalUpWidth = style.getSecondDiagonalWidth();
			cellInfo.diagonalUpColor = style.getSecondDiagonalColor();
		}

		if (!style.isRounded() && !style.isMarked()) {
			cellInfo.hasDiagonalDown = true;
			cellInfo.diagonalDownType = style.getFirstDiagonalType();
			cellInfo.diagonalDownWidth = style.getFirstDiagonalWidth();
			cellInfo.diagonalDownColor = style.getFirstDiagonalColor();
		}
	}

	@Override
	public Object execute(Object data, int type, int action) {
		// Dispatches edits from the tab panels: type 1 carries a CharacterStyle and type 4 a
		// ChartStyle. Any other type or action returns data unchanged.
		switch (type) {
		case 1:
			setCellFormat((CharacterStyle) data);
			break;
		case 4:
			if (action == 0) {
				setStyle((ChartStyle) data);
			} else if (action == 4) {
				// Action 4 resets the border tab to the defaults createStyle builds for no cell
				// info and returns that new style instead of data.
				ChartStyle style = createStyle(null);
				borderPanel.setOptions(style);
				borderPanel.refreshOptions();
				borderPanel.revalidate();
				return style;
			}
			break;
		}
		return data;
	}

	@Override
	public AppContext2 getIMainControl() {
		return mainControl;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if (object == ok) {
			if (this.formatPanel != null && this.formatPanel.getComponentCount() > 0) {
				byte fontStyle = this.formatPanel.getFontModel().getFontStyle();
				// Any failing font validation keeps the dialog open and skips the border and
				// background steps as well.
				if (this.formatPanel.validateFontShape() || this.formatPanel.validateFontSize()
						|| this.formatPanel.validateComplexShape() || this.formatPanel.validateComplexSize()) {
					return;
				}

				if (fontStyle == -1) {
					this.formatPanel.getFontModel().setFontStyle(fontStyle);
				}

				// pushChanges runs before execute so that the font model carries the panel's
				// latest edits.
				this.formatPanel.pushChanges();
				execute(this.formatPanel.getFontModel(), 1, 0);
			}

			// The getComponentCount guards skip any panel that has no children.
			if (this.borderPanel != null && this.borderPanel.getComponentCount() > 0) {
				// Refreshing first makes currentOptions reflect the panel's current state before
				// it is applied through setStyle.
				this.borderPanel.refreshOptions();
				execute(this.borderPanel.currentOptions(), 4, 0);
			}

			if (this.backgroundPanel != null && this.backgroundPanel.getComponentCount() > 0) {
				this.backgroundPanel.applyBackground();
			}

			close();
		} else if (object == clearButton) {
			if (this.formatPanel != null && this.formatPanel.getComponentCount() > 0 && this.formatMode == 20) {
				formatPanel.pushChanges();
				formatPanel.clearFields(true);
				formatPanel.getFontModel().reset();
				this.formatPanel.getFontModel().clearAllFlags();
				// The preview is given a default style with every attribute marked and empty font
				// names, rather than the reset model.
				CharacterStyle dirt = CharacterStyle.createDefault();
				dirt.markAll();
				dirt.setAsiaFontName("");
				dirt.setLatinFontName("");
				dirt.setComplexFontName("");
				this.formatPanel.preview.updateFont(dirt);
				this.formatPanel.repaint();
			}

			if (this.borderPanel != null && this.borderPanel.getComponentCount() > 0) {
				this.borderPanel.clearBorders();
			}

			if (this.backgroundPanel != null && this.backgroundPanel.getComponentCount() > 0) {
				this.backgroundPanel.clearBackground();
			}
		}

	}

	public CellStyle2 getCellInfo() {
		// Returns null when the sheet's flags report -1 for this style, and the edited cellInfo
		// otherwise.
		return model.getSheet().getSheetFlags().countStyle(this.cellInfo) == -1 ? null : this.cellInfo;
	}

	private CharacterStyle createCellFormat(CellStyle2 cellInfo) {
		CharacterStyle fontModel = CharacterStyle.createDefault();
		fontModel.setFontStyle((byte) -1);
		fontModel.setUnderlineType(-1);
		// Starts with font style and underline type -1 and sets each attribute only when the cell
		// both flags it and holds a usable value; missing colors become auto instead.
		if (cellInfo.hasFontStyle) {
			fontModel.setFontStyleInt(cellInfo.fontStyle);
			fontModel.setFontStyleSet(true);
		}
		if (cellInfo.hasFontColor && cellInfo.fontColor != null) {
			fontModel.setForeground(cellInfo.fontColor);
			fontModel.setForegroundSet(true);
		} else {
			fontModel.setForegroundAuto(true);
		}
		if (cellInfo.hasUnderline && cellInfo.underlineType > 0) {
			fontModel.setUnderlineType(cellInfo.underlineType);
			fontModel.setUnderlineTypeSet(true);
		}
		if (cellInfo.hasUnderlineColor && cellInfo.underlineColor != null) {
			fontModel.setUnderlineColor(cellInfo.underlineColor);
			fontModel.setUnderlineColorSet(true);
		} else {
			fontModel.setUnderlineColorAuto(true);
		}
		// Bit 1 wins over bit 2. For example, strikeFlags 3 gives strike-through 2 and leaves
		// double strike unset, while strikeFlags 2 gives double strike 2. No strike, or flags of 0
		// or less, sets both to 1.
		if (cellInfo.hasStrike && cellInfo.strikeFlags > 0) {
			if ((cellInfo.strikeFlags & 1) != 0) {
				fontModel.setStrikeThrough((byte) 2);
				fontModel.setStrikeThroughSet(true);
			} else if ((cellInfo.strikeFlags & 2) != 0) {
				fontModel.setDoubleStrike((byte) 2);
				fontModel.setDoubleStrikeSet(true);
			}
		} else {
			fontModel.setStrikeThrough((byte) 1);
			fontModel.setDoubleStrike((byte) 1);
		}
		return fontModel;
	}
}
