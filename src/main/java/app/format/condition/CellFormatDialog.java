/*
 * Modal dialog that gathers a custom cell format from font, border and background tabs into one
 * CellStyle2, which callers read through getFormatState. The constructor builds the dialog and
 * calls show, and because the dialog is modal it returns only after the user closes it. On OK each
 * populated tab is committed in turn. The font and border models then go back through execute,
 * whose command 1 and 4 cases call setCellFormat and setBorderAttr. Each setter creates
 * formatState on first use and otherwise clears only its own part before copying the new values
 * in.
 */
package app.format.condition;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import app.border.ui.BorderPanel2;
import app.chart.style2.ChartStyle;
import app.chart.style2.CharacterStyle;
import app.fill.ConfigHolder;
import app.format2.BackgroundSpec;
import app.format2.CellStyle2;
import app.panel.geometry.DialogGeometry;
import app.search.FindReplacePanel;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.ss.dialog.format.FontFormatPanel;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import app.doc.api.control.DocumentController;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CellFormatDialog extends EDialog implements ActionListener,
		ChangeListener, DocumentController, ConfigHolder {
	private static final long serialVersionUID = 1L;
	private EButton clearButton;
	private ETabbedPane tabs;
	private FontFormatPanel fontPanel;
	private BorderPanel2 borderPanel;
	private BackgroundPanel backgroundPanel;
	private ChartStyle borderAttr;
	private CharacterStyle cellFormat;
	private BackgroundSpec backgroundAttr;
	private CellStyle2 formatState;
	private SheetModel2 sheet;
	private AppContext2 mainControl;
	/**
	 * Static, so the position that init returns for one dialog is passed to the next dialog opened
	 * in the same process.
	 */
	private static int lastPosition;
	/**
	 * Passed to FontFormatPanel and tested by the clear branch of actionPerformed; it starts at 12
	 * and this class never reassigns it, so that test passes.
	 */
	private int mode = 12;

	/**
	 * Creates the modal cell format dialog and shows it.
	 */
	public CellFormatDialog(Dialog owner, SheetModel2 context,
			AppContext2 mainControl) {
		super(owner, true);
		sheet = context;
		this.mainControl = mainControl;
		setTitle("单元格格式");
		buildDialog();
	}

	private void buildDialog() {
		TextFontMetrics fo = (TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);
		// The tabs take this height minus the button row and 4 more pixels, and the buttons are
		// placed at the top of the button row.
		int dlgHeight = DialogGeometry.contentHeight + LayoutMetrics.tabHeaderHeight
				+ LayoutMetrics.buttonRowHeight;
		tabs = new ETabbedPane();
		tabs.setDoubleBuffered(true);
		tabs.setBounds(0, 0, DialogGeometry.dialogWidth, dlgHeight
				- LayoutMetrics.buttonRowHeight - 4);
		tabs.addChangeListener(this);
		panel.add(tabs);
		addFontTab();
		addBorderTab();
		addBackgroundTab();
		tabs.setSelectedIndex(0);

		// OK and Cancel are right-aligned: Cancel ends at the dialog's right edge, and OK sits one
		// button width plus buttonGap to its left.
		ok = new EButton("确定", panel, DialogGeometry.dialogWidth - 2 * LayoutMetrics.buttonWidth
				- LayoutMetrics.buttonGap, dlgHeight - LayoutMetrics.buttonRowHeight, this);
		cancel = new EButton("取消", panel, DialogGeometry.dialogWidth - LayoutMetrics.buttonWidth,
				dlgHeight - LayoutMetrics.buttonRowHeight, this);
		ok.addActionListener(this);
		// Uses the larger of the standard button width and the measured label plus buttonGap on
		// each side; a 60-pixel label with gap 10 and button width 75 gives max(80, 75) = 80.
		int btnWidth = Math.max(2 * LayoutMetrics.buttonGap
				+ fo.stringWidth("设为默认值(D)"),
				LayoutMetrics.buttonWidth);
		clearButton = new EButton("清除(R)", 'D', panel, 0,
				dlgHeight - LayoutMetrics.buttonRowHeight, btnWidth, this);
		clearButton.setMnemonic('R');
		clearButton.addActionListener(this);
		lastPosition = init(lastPosition, DialogGeometry.dialogWidth, dlgHeight
				+ (UIConstants.OS == 1 ? UIConstants
						.DPIAdjust(3) : 0));
		setResizable(false);
		show();
	}

	private void addFontTab() {
		if (cellFormat == null) {
			cellFormat = new CharacterStyle(true);
		}
		fontPanel = new FontFormatPanel(this, cellFormat, mode);
		tabs.addTab("字体", fontPanel);
		fontPanel.initComponents();
		fontPanel.clearAll();
		panel.add(tabs);
	}

	private void addBorderTab() {
		if (borderAttr == null) {
			// With no border style set yet, one is taken from CellRange.copyBorder and cloned, so
			// the panel edits its own instance.
			borderAttr = (ChartStyle) CellRange
					.copyBorder(borderAttr).clone();
		}
		borderPanel = new BorderPanel2(this, borderAttr, sheet, 3, this);
		tabs.addTab("边框", borderPanel);
	}

	private void addBackgroundTab() {
		backgroundPanel = new BackgroundPanel(this, this.mainControl, sheet
				.getSheet().getPalette(), this);
		tabs.addTab("背景", backgroundPanel);
	}

	@Override
	public BackgroundSpec getConfig() {
		// Lazily creates an empty spec and returns that same instance until setConfig replaces it.
		if (backgroundAttr != null)
			return backgroundAttr;
		backgroundAttr = new BackgroundSpec();
		return backgroundAttr;
	}

	public void setCellFormat(CharacterStyle rangeFontModel) {
		cellFormat = rangeFontModel;
		if (formatState == null)
			formatState = new CellStyle2(mainControl);
		// Clears earlier contents so attributes from a previous call do not linger; afterwards a
		// font colour of -1 is counted as not set.
		FindReplacePanel.clearFormat(formatState);
		FindReplacePanel.copyFontToFormat(formatState, rangeFontModel);
		if (formatState.fontColorSet && formatState.fontColor == -1)
			formatState.fontColorSet = false;
	}

	@Override
	public void setConfig(BackgroundSpec config) {
		backgroundAttr = config;
		if (formatState == null)
			formatState = new CellStyle2(this.mainControl);
		else {
			// Resets only the fill flags of an existing state; a fill type of zero or below stays
			// marked unset, and a null config leaves the fill cleared.
			formatState.fillSet = false;
			formatState.fillType = -1;
		}
		if (config != null) {
			formatState.setBackgroundSpec(backgroundAttr);
			if (formatState.fillType <= 0)
				formatState.fillSet = false;
		}
	}

	public void setBorderAttr(ChartStyle borderAttr) {
		this.borderAttr = borderAttr;
		if (formatState == null)
			formatState = new CellStyle2(mainControl);
		else
			formatState.clearBorders();
		FindReplacePanel.applyBorderSpec(this.borderAttr, formatState);
	}

	@Override
	public Object execute(Object handler, int command, int state) {
		Object copy = handler;
		// Command 1 carries a font model, command 4 a border style
		switch (command) {
		case 1:
			setCellFormat((CharacterStyle) handler);
			break;
		case 4:
			if (state == 0) {
				this.setBorderAttr((ChartStyle) handler);
			} else if (state == 4) {
				copy = CellRange.copyBorder((ChartStyle) handler);
				borderPanel.setOptions((ChartStyle) copy);
				borderPanel.commitEditorState();
				return copy;
			}
			break;
		}
		return copy;
	}

	@Override
	public AppContext2 getIMainControl() {
		return mainControl;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
	}

	/**
	 * Handle button-pressed events.
	 * 
	 * @param e the button-pressed event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// A true result from any of the four font checks returns before anything is committed,
			// so the dialog stays open.
			if (fontPanel != null && fontPanel.getComponentCount() > 0) {
				if (fontPanel.validateFontShape() || fontPanel.validateFontSize()
						|| fontPanel.validateComplexShape()
						|| fontPanel.validateComplexSize())
					return;
				fontPanel.pushChanges();
				execute(fontPanel.getFontModel(),
						1, 0);
			}
			if (borderPanel != null && borderPanel.getComponentCount() > 0) {
				// Committed first so that borderAttr holds the panel's edits when execute copies
				// it into formatState.
				borderPanel.commitEditorState();
				execute(borderAttr, 4,
						0);
			}
			if (backgroundPanel != null && backgroundPanel.getComponentCount() > 0) {
				backgroundPanel.commit();
			}
			close();
		} else if (e.getSource() == clearButton) {
			// Clear resets each populated tab; the font preview then shows a default style with
			// every attribute marked and empty font names.
			if (fontPanel != null && fontPanel.getComponentCount() > 0) {
				if (mode == 12 || mode == 13) {
					fontPanel.pushChanges();
					fontPanel.clearAll();
					fontPanel.getFontModel().reset();
					fontPanel.getFontModel().clearAllFlags();
					CharacterStyle initialStyle = CharacterStyle.createDefault();
					initialStyle.markAll();
					initialStyle.setAsiaFontName("");
					initialStyle.setLatinFontName("");
					initialStyle.setComplexFontName("");
					fontPanel.preview.showStyle(initialStyle);
					fontPanel.repaint();
				}
			}
			if (borderPanel != null && borderPanel.getComponentCount() > 0)
				borderPanel.refreshEditor();
			if (backgroundPanel != null
					&& backgroundPanel.getComponentCount() > 0)
				backgroundPanel.reset();
		}
	}

	/**
	 * Returns the content of the format model.
	 */
	public CellStyle2 getFormatState() {
		// Null until setCellFormat, setConfig or setBorderAttr has run.
		return formatState;
	}
}
