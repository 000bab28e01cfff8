/*
 * Modal dialog with font, border and background tabs for editing one cell's formatting. The
 * constructor derives working objects from the given CellStyle2: a ChartStyle for borders
 * (buildFormat), a CharacterStyle for font (buildAttrs) and, when the cell has a background, a
 * BackgroundSpec. OK validates the font tab, then routes font and border results through execute,
 * which writes them back into cellInfo. The background panel receives this dialog as its
 * ConfigHolder, whose getConfig and setConfig read and write mergeInfo. Clear resets every
 * populated tab without closing.
 */
package app.table.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.ss.dialog.format.FontFormatPanel;
import emo.system.AppContext2;

import app.doc.util.MathUtil;
import app.search.FindReplacePanel;
import app.format2.BackgroundSpec;
import app.format2.CellStyle2;
import app.chart.style2.ChartStyle;
import app.chart.style2.CharacterStyle;
import app.border.ui.BorderPanel2;
import app.fill.ConfigHolder;
import app.panel.geometry.DialogGeometry;

import ui.LayoutMetrics;

import app.table.dialog.background.BackgroundPanel;

import app.doc.api.control.DocumentController;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CellFormatDialog extends EDialog implements ActionListener, ChangeListener, DocumentController, ConfigHolder {

	private static final long serialVersionUID = 1L;

	private ETabbedPane tabs;

	private FontFormatPanel fontPanel;
	private BorderPanel2 borderPanel;
	private BackgroundPanel backgroundPanel;

	private EButton clearButton;

	/**
	 * Border format edited by the border tab; replaced by setCellFormat when OK commits it.
	 */
	private ChartStyle cellAttr;

	/**
	 * Font attributes last applied; applyAttrs compares against this to skip no-op updates.
	 */
	private CharacterStyle attrs;

	private BackgroundSpec mergeInfo;

	/**
	 * Target cell style; may start null and is then created lazily by applyAttrs, setConfig or
	 * setCellFormat.
	 */
	private CellStyle2 cellInfo;

	private SheetModel2 sheet;

	private AppContext2 mainControl;

	private int mode;

	private FrameEdge parentDialog;

	/**
	 * Static, so the value returned by init is carried over to the next dialog instance.
	 */
	private static int initState;

	public CellFormatDialog(Dialog dialog, SheetModel2 sheet, AppContext2 mainControl, CellStyle2 cellInfo) {
		super(dialog, true);

		this.mode = 19;
		// Must be assigned before buildFormat below, which reads the parent's doc type; the owner
		// must be a FrameEdge or this cast throws.
		this.parentDialog = (FrameEdge) dialog;
		setTitle("设置单元格格式");

		this.sheet = sheet;
		this.mainControl = mainControl;
		this.cellInfo = cellInfo;

		this.cellAttr = buildFormat(cellInfo);

		if (cellInfo != null) {
			this.attrs = buildAttrs(cellInfo);

			if (cellInfo.hasBackground) {
				this.mergeInfo = new BackgroundSpec();
				this.mergeInfo.setIndex(cellInfo.backgroundIndex);
			}
		} else {
			// With no cell, font defaults use -1 and null for style, underline and colours, so the
			// font panel starts without concrete values for them.
			this.attrs = CharacterStyle.createDefault();
			this.attrs.setStrikeThrough((byte) 1);
			this.attrs.setFontStyle((byte) -1);
			this.attrs.setForeground(null);
			this.attrs.setUnderlineType(-1);
			this.attrs.setUnderlineColor(null);
		}

		buildDialog();
	}

	private void buildDialog() {
		// Metrics of the UI font are only used to size the clear button to its text.
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

		int dialogH = DialogGeometry.contentHeight + LayoutMetrics.topMargin + LayoutMetrics.bottomMargin;

		this.tabs = new ETabbedPane();
		this.tabs.setDoubleBuffered(true);
		this.tabs.setBounds(0, 0, DialogGeometry.dialogWidth, dialogH - LayoutMetrics.bottomMargin - 4);
		this.tabs.addChangeListener(this);

		addFontTab();
		addBorderTab();
		addBackgroundTab();

		this.panel.add(this.tabs);
		this.tabs.setSelectedIndex(0);

		setDefaultFocus(this.tabs);

		// OK and Cancel share the row just below the tab pane, both measured back from the
		// dialog's right edge.
		this.ok = new EButton("确定", this.panel, DialogGeometry.dialogWidth - 2 * LayoutMetrics.sideMargin - LayoutMetrics.buttonPadding, dialogH - LayoutMetrics.bottomMargin, this);

		this.cancel = new EButton("取消", this.panel, DialogGeometry.dialogWidth - LayoutMetrics.sideMargin, dialogH - LayoutMetrics.bottomMargin, this);
		this.ok.addActionListener(this);

		int clearWidth = Math.max(2 * LayoutMetrics.buttonPadding + fm.stringWidth("设为默认值(D)"), LayoutMetrics.sideMargin);
		this.clearButton = new EButton("清除(R)", 'D', this.panel, 0, dialogH - LayoutMetrics.bottomMargin, clearWidth, this);
		this.clearButton.setMnemonic('R');
		this.clearButton.addActionListener(this);

		initState = init(initState, DialogGeometry.dialogWidth, dialogH);
		setResizable(false);
		// Last step, so every tab and button exists before the dialog is displayed.
		show();
	}

	private void addFontTab() {
		boolean mergeFormat = false;

		if (this.attrs == null) {
			this.attrs = CharacterStyle.createDefault();
			this.attrs.setForeground(null);
			this.attrs.setUnderlineColor(null);
			this.attrs.setUnderlineType(-1);
			this.attrs.setFontStyleInt(-1);
			this.attrs.applyFontSizeInt(-1);

			// Passed to clearFields so the panel starts with blank fields instead of default
			// values.
			mergeFormat = true;
		}

		// The panel edits a clone, so attrs keeps the prior values until applyAttrs compares and
		// stores the panel's result.
		this.fontPanel = new FontFormatPanel(this, this.attrs.clone(), this.mode);
		this.tabs.addTab("字体", this.fontPanel);
		this.fontPanel.initComponents();
		this.fontPanel.clearFields(mergeFormat);
	}

	private void addBorderTab() {
		this.borderPanel = new BorderPanel2(this, this.cellAttr, this.sheet, 4,this);
		this.tabs.addTab("边框", this.borderPanel);
	}

	private void addBackgroundTab() {
		// Passing this dialog as the last argument gives the panel access to getConfig and
		// setConfig.
		this.backgroundPanel = new BackgroundPanel(this, this.mainControl, this.sheet.getBinder().getBackgroundOwner(),this);
		this.tabs.addTab("背景", this.backgroundPanel);
	}

	@Override
	public BackgroundSpec getConfig() {
		// Without a stored spec a fresh BackgroundSpec is returned on each call, never null.
		return (this.mergeInfo != null) ? this.mergeInfo : new BackgroundSpec();
	}

	@Override
	public void stateChanged(ChangeEvent event) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.ok) {
			if (this.fontPanel != null && this.fontPanel.getComponentCount() > 0) {
				// A true result from any validator aborts OK and leaves the dialog open with
				// nothing applied.
				if (this.fontPanel.validateFontShape() || this.fontPanel.validateFontSize() || this.fontPanel.validateComplexShape() || this.fontPanel.validateComplexSize())
					return;
				this.fontPanel.pushChanges();

				// Font result goes through execute type 1, ending in applyAttrs.
				execute(this.fontPanel.getFontModel(), 1, 0);
			}

			if (this.borderPanel != null && this.borderPanel.getComponentCount() > 0) {
				this.borderPanel.commitEditorState();
				// commitEditorState updates cellAttr before it is sent as type 4, subtype 0 to
				// setCellFormat.
				execute(this.cellAttr, 4, 0);
			}

			if (this.backgroundPanel != null && this.backgroundPanel.getComponentCount() > 0)
				this.backgroundPanel.applyChanges();
			// Reached only after all populated tabs have applied their changes.
			close();
		} else if (event.getSource() == this.clearButton) {
			if (this.fontPanel != null && this.fontPanel.getComponentCount() > 0 && this.mode == 19) {
				this.fontPanel.pushChanges();
				this.fontPanel.clearFields(true);
				this.fontPanel.getFontModel().reset();
				this.fontPanel.getFontModel().clearAllFlags();
				// The preview shows a default style with all fields marked and empty font names,
				// matching the cleared fields.
				CharacterStyle textformat = CharacterStyle.createDefault();
                textformat.markAll();
                textformat.setAsiaFontName("");
                textformat.setLatinFontName("");
                textformat.setComplexFontName("");
				this.fontPanel.preview.setStyle(textformat);
				this.fontPanel.repaint();
			}

			if (this.borderPanel != null && this.borderPanel.getComponentCount() > 0)
				this.borderPanel.refreshEditor();
			if (this.backgroundPanel != null && this.backgroundPanel.getComponentCount() > 0)
				this.backgroundPanel.clear();
		}
	}

	public CellStyle2 getCurrentCell() {
		// Returns cellInfo only while it is in the sheet's list; a style created here lazily, or
		// one removed from the list, yields null.
		if (this.sheet.getBinder().getSheetList().indexOf(this.cellInfo) != -1) {
			return this.cellInfo;
		}
		return null;
	}

	@Override
	public AppContext2 getIMainControl() {
		return this.mainControl;
	}

	// Type 1 carries font attributes; type 4 carries the border format
	// (subtype 0 stores it, subtype 4 resets the border panel to defaults).
	@Override
	public Object execute(Object value, int type, int subtype) {
		switch (type) {
		case 1:
			applyAttrs((CharacterStyle) value);
			break;

		case 4:
			// Subtype 0 stores the format; subtype 4 rebuilds defaults from buildFormat(null) and
			// returns that new format, while any other combination returns value unchanged.
			if (subtype == 0) {
				setCellFormat((ChartStyle) value);
				break;
			}

			if (subtype == 4) {
				ChartStyle sfdo = buildFormat(null);
				this.borderPanel.setOptions(sfdo);
				this.borderPanel.commitEditorState();
				this.borderPanel.revalidate();
				return sfdo;
			}
			break;
		}

		return value;
	}

	public void applyAttrs(CharacterStyle textformat) {
		// Equal attributes leave cellInfo untouched.
		if (textformat.equals(this.attrs))
			return;
		this.attrs = textformat;

		if (this.cellInfo == null)
			this.cellInfo = new CellStyle2(this.mainControl);
		// The cell's font fields are cleared first so attributes absent from textformat do not
		// survive from the previous format.
		FindReplacePanel.clearFormat(this.cellInfo);

		// This mutates the caller's object, which is also now stored in attrs.
		textformat.setLatinFontName(null);
		this.cellInfo.foregroundColor = null;
		this.cellInfo.underlineColor = null;

		FindReplacePanel.copyFontToFormat(this.cellInfo, textformat);

		// An underline flag of -1 marks no value, so the flag is dropped rather than stored.
		if (this.cellInfo.underlineFlagSet && this.cellInfo.underlineFlagValue == -1)
			this.cellInfo.underlineFlagSet = false;
	}

	private CharacterStyle buildAttrs(CellStyle2 cellInfo) {
		CharacterStyle textformat = CharacterStyle.createDefault();
		// -1 marks style, underline type and size as not set until the cell supplies them.
		textformat.setFontStyle((byte) -1);
		textformat.setUnderlineType(-1);
		textformat.setFontSize(-1.0F);

		if (cellInfo.fontStyleSet) {
			textformat.setFontStyleInt(cellInfo.fontStyleValue);
			textformat.setFontStyleSet(true);
		}

		if (cellInfo.foregroundSet && cellInfo.foregroundColor != null) {
			textformat.setForeground(cellInfo.foregroundColor);
			textformat.setForegroundSet(true);
		} else {
			// No stored foreground colour means automatic colour.
			textformat.setForegroundAuto(true);
		}

		// Only positive underline types are copied; 0 or negative keeps the -1 from above.
		if (cellInfo.underlineTypeSet && cellInfo.underlineTypeValue > 0) {
			textformat.setUnderlineType(cellInfo.underlineTypeValue);
			textformat.setUnderlineTypeSet(true);
		}

		if (cellInfo.underlineColorSet && cellInfo.underlineColor != null) {
			textformat.setUnderlineColor(cellInfo.underlineColor);
			textformat.setUnderlineColorSet(true);
		} else {
			textformat.setUnderlineColorAuto(true);
		}

		// Bit 1 selects strike-through, bit 2 double strike-through.
		if (cellInfo.underlineFlagSet && cellInfo.underlineFlagValue > 0) {
			// Bit 1 wins: a flag value of 3 yields strike-through only, and a value like 4 with
			// neither bit sets nothing.
			if ((cellInfo.underlineFlagValue & 1) != 0) {
				textformat.setStrikeThrough((byte) 2);
				textformat.setStrikeThroughSet(true);
			} else if ((cellInfo.underlineFlagValue & 2) != 0) {
				textformat.setDoubleStrike((byte) 2);
				textformat.setDoubleStrikeSet(true);
			}
		} else {
			// When no flag is set, both strike options are set to 1.
			textformat.setStrikeThrough((byte) 1);
			textformat.setDoubleStrike((byte) 1);
		}

		return textformat;
	}

	@Override
	public void setConfig(BackgroundSpec paintformat) {
		this.mergeInfo = paintformat;

		if (this.cellInfo == null) {
			this.cellInfo = new CellStyle2(this.mainControl);
		} else {
			// Previous background is cleared before applying the new spec; a null spec leaves the
			// cell with no background.
			this.cellInfo.hasBackground = false;
			this.cellInfo.backgroundIndex = -1;
		}

		if (paintformat != null) {
			this.cellInfo.setBackgroundSpec(this.mergeInfo);

			// A resulting index of 0 or below counts as no background.
			if (this.cellInfo.backgroundIndex <= 0)
				this.cellInfo.hasBackground = false;
		}
	}

	public void setCellFormat(ChartStyle sfdo) {
		this.cellAttr = sfdo;

		if (this.cellInfo == null) {
			this.cellInfo = new CellStyle2(this.mainControl);
		} else {
			this.cellInfo.reset();
		}
		copyFormatTo(sfdo, this.cellInfo);
	}

	/**
	 * With no cell a new ChartStyle is used; otherwise the one obtained from the cell is adjusted
	 * in place.
	 */
	private ChartStyle buildFormat(CellStyle2 cellInfo) {
		ChartStyle sfdo;
		if (cellInfo == null) {
			sfdo = new ChartStyle();
		} else {
			sfdo = cellInfo.getChartStyle();
		}
		sfdo.setDisplayMode(1);

		int type = this.parentDialog.getDocType();
		// Doc types 9 through 12 get compact mode; all others get auto-fit and show-all.
		if (type >= 9 && type <= 12) {
			sfdo.setCompactMode(true);
		} else {
			sfdo.setAutoFit(true);
			sfdo.setShowAll(true);
		}

		sfdo.setLayout(2);

		// Each feature the cell has not set is switched on by default.
		if (cellInfo == null || !cellInfo.symbolSet) {
			sfdo.setSymbolEnabled(true);
		}

		if (cellInfo == null || !cellInfo.hoverSet) {
			sfdo.setHoverEnabled(true);
		}

		if (cellInfo == null || !cellInfo.borderSet) {
			sfdo.setBorderEnabled(true);
		}

		if (cellInfo == null || !cellInfo.fillSet) {
			sfdo.setFillEnabled(true);
		}

		if (cellInfo == null || !cellInfo.markerSet) {
			sfdo.setMarkerDefault(true);
		} else if (cellInfo.markerValue >= 0) {
			sfdo.setMarkerEnabled(true);
			sfdo.setMarkerValue(cellInfo.markerValue);
			sfdo.setMarkerColor(cellInfo.markerColor);
			sfdo.setMarkerType(cellInfo.markerType);
		}

		if (cellInfo == null || !cellInfo.lineSet) {
			sfdo.setLineDefault(true);
		} else if (cellInfo.lineValue >= 0) {
			sfdo.setLineEnabled(true);
			sfdo.setLineValue(cellInfo.lineValue);
			sfdo.setLineColor(cellInfo.lineColor);
			sfdo.setLineType(cellInfo.lineType);
		}

		return sfdo;
	}

	private void copyFormatTo(ChartStyle sfdoTo, CellStyle2 cellInfoTo) {
		if (sfdoTo == null)
			return;
		// Every set flag starts false, so sides skipped below stay unset in the cell.
		cellInfoTo.reset();
		int type = sfdoTo.getShape();

		if (!sfdoTo.isTopMixed()) {
			cellInfoTo.symbolSet = true;
			cellInfoTo.symbolTypeId = sfdoTo.getTopType();
			cellInfoTo.symbolSize = sfdoTo.getTopWidth();
			cellInfoTo.symbolColor = sfdoTo.getTopColor();
		}

		if (!sfdoTo.isLeftMixed()) {
			cellInfoTo.fillSet = true;
			// For shapes 1 and 3 the left and right types are stored through mirrorType rather
			// than copied directly.
			if (type == 1 || type == 3)
				cellInfoTo.borderType = ChartStyle.mirrorType(1, sfdoTo.getLeftType());
			else
				cellInfoTo.borderType = sfdoTo.getLeftType();
			cellInfoTo.borderWidth = sfdoTo.getLeftWidth();
			cellInfoTo.borderColor = sfdoTo.getLeftColor();
		}

		if (!sfdoTo.isBottomMixed()) {
			cellInfoTo.hoverSet = true;
			cellInfoTo.symbolType = sfdoTo.getBottomType();
			cellInfoTo.symbolWidth = sfdoTo.getBottomWidth();
			cellInfoTo.fillColor = sfdoTo.getBottomColor();
		}

		if (!sfdoTo.isRightMixed()) {
			cellInfoTo.borderSet = true;
			if (type == 1 || type == 3)
				cellInfoTo.borderStyle = ChartStyle.mirrorType(1, sfdoTo.getRightType());
			else
				cellInfoTo.borderStyle = sfdoTo.getRightType();
			cellInfoTo.borderSpacing = sfdoTo.getRightWidth();
			cellInfoTo.borderTint = sfdoTo.getRightColor();
		}

		// Line and marker settings are copied only when the format is not marked and the
		// respective flag is false.
		if (!sfdoTo.isLineFlag() && !sfdoTo.isMarked()) {
			cellInfoTo.lineSet = true;
			cellInfoTo.lineValue = sfdoTo.getLineValue();
			cellInfoTo.lineType = sfdoTo.getLineType();
			cellInfoTo.lineColor = sfdoTo.getLineColor();
		}

		if (!sfdoTo.isRounded() && !sfdoTo.isMarked()) {
			cellInfoTo.markerSet = true;
			cellInfoTo.markerValue = sfdoTo.getMarkerValue();
			cellInfoTo.markerType = sfdoTo.getMarkerType();
			cellInfoTo.markerColor = sfdoTo.getMarkerColor();
		}
	}
}
