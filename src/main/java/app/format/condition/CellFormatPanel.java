/*
 * Hosts the editor for one conditional-format rule: the constructor picks a content panel by
 * format type id and lays out a preview and a format button beneath it. The button's menu opens
 * font, border and fill dialogs with this panel as callback, and their results arrive through
 * execute and setConfig, which rebuild currentFormat and refresh the preview. loadFormat fills the
 * panel from an existing rule, and buildFormat turns the edits back into a rule whose style index
 * points into the sheet's style list.
 */
package app.format.condition;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import emo.ss.dialog.format.FormatDialog;
import app.border.ui.BorderDialog;
import app.fill.BackgroundDialog;
import app.fill.ConfigHolder;
import app.chart.style2.ChartStyle;
import app.chart.style2.CharacterStyle;
import app.format2.BackgroundSpec;
import app.format2.CellStyle2;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RuleFactory;
import app.search.FindReplacePanel;
import ui.LayoutMetrics;
import app.panel.geometry.SearchGeometry;
import app.doc.api.control.DocumentController;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CellFormatPanel extends FormatPanelBase implements ActionListener, DocumentController, ConfigHolder {
	private PreviewBox previewBox;
	/**
	 * Rule-specific inputs; loading, validation and rule building all delegate to it until
	 * clearReferences releases it.
	 */
	RulePanelBase contentPanel;
	private EButton formatButton;
	private AppContext2 mainControl;

	private ChartStyle cellStyle;
	/**
	 * Holds the CharacterStyle from buildFontSpec; the font dialog gets a clone of it.
	 */
	private CharacterStyle borderStyle;
	/**
	 * Gradient spec, created lazily by getConfig, or by loadFormat when the loaded style has a
	 * gradient.
	 */
	private BackgroundSpec conditionSet;

	/**
	 * Working copy of the rule's style; null means no format, shown as placeholder text and saved
	 * as style index -1.
	 */
	private CellStyle2 currentFormat;

	private static final long serialVersionUID = 1L;
	
	private EMenuItem fontItem, borderItem, fillItem;
	public CellFormatPanel(NewRuleDialog dialog, SheetModel2 sheet,
			int formatTypeId) {
		super(dialog, sheet, formatTypeId);

		mainControl = sheet.getSheet().getAppContext();

		// 4 and any unknown id give GeneralFormatPanel; 5 to 8 give TopBottomPanel,
		// NumberFormatPanel, DateFormatPanel and CustomFormatPanel in turn.
		switch (formatTypeId) {
		case 4:
			contentPanel = new GeneralFormatPanel(this);
			break;
		case 5:
			contentPanel = new TopBottomPanel(this);
			break;
		case 6:
			contentPanel = new NumberFormatPanel(this);
			break;
		case 7:
			contentPanel = new DateFormatPanel(this);
			break;
		case 8:
			contentPanel = new CustomFormatPanel(this);
			break;
		default:
			contentPanel = new GeneralFormatPanel(this);
			break;
		}
		EBeanUtilities.setBounds(contentPanel, this, 0, 0, 0, 0);
		add(contentPanel);

		int x = SearchGeometry.margin;
		int y = LayoutMetrics.topMargin + LayoutMetrics.labelHeight + SearchGeometry.gap;

		y += LayoutMetrics.comboHeight + SearchGeometry.gap * 3;
		int width = EBeanUtilities.getTextWidth("预览:", UIConstants.FONT,
				Font.PLAIN, 0)
				+ SearchGeometry.labelPadding * 2;
		ELabel previewLabel = new ELabel("预览:");
		// Centres the label on the preview's height: a preview 30 high and a label 20 high put it
		// 5 below y.
		previewLabel.added(this, x, y + (SearchGeometry.previewHeight - LayoutMetrics.labelHeight)/2);
		x += width;

		// currentFormat is not yet assigned here, so the box starts with the placeholder text.
		this.previewBox = new PreviewBox(sheet, (this.currentFormat != null && currentFormat.hasFormat()) ? "Aa Bb Cc Yy Zz" : "  未设定格式");

		previewBox.setPreviewSize(SearchGeometry.previewWidth, SearchGeometry.previewHeight);
		previewBox.setBorder(EBorder.TEXT_BORDER);
		EBeanUtilities.added(previewBox, this, x, y, SearchGeometry.previewWidth, SearchGeometry.previewHeight);

		x += SearchGeometry.previewWidth + SearchGeometry.gap * 2;
		this.formatButton = new EButton("格式(F)...", 'F', this, x, y + (SearchGeometry.previewHeight - LayoutMetrics.buttonHeight)/2,	dialog);
		formatButton.addActionListener(this);
		
		y = y + SearchGeometry.previewHeight + SearchGeometry.gap;
		this.setPreferredSize(new Dimension(this.contentPanel.getWidth(), y));

	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == this.formatButton) {
			// Menu items are made anew on each click and kept in fields, because the branches
			// below compare the event source with these exact objects.
			EButtonMenu popMenu = new EButtonMenu(3853);
			popMenu.exFlag |= (1 << 22 | 1 << 3);
			
			this.fontItem = EMenuItem.create("字体(F)".concat("..."), 'F', 0, this);
			this.borderItem = EMenuItem.create("边框(B)".concat("..."), 'B', 0, this);
			this.fillItem = EMenuItem.create("背景(K)".concat("..."), 'K', 0, this);
			
			
			popMenu.add(this.fontItem);
			popMenu.add(this.borderItem);
			popMenu.add(this.fillItem );
			popMenu.show(this.formatButton  , 0, 0);
		} else if (source == this.fontItem) {
			new FormatDialog(this.dialogParent, true, copyBorderStyle(), 12, this);
		} else if (source == this.borderItem) {
			BorderDialog bDialog = new BorderDialog(this.dialogParent,sheet.getSheet(), true, 1,copyCellStyle(), this);
			bDialog.show();
		} else if (source == this.fillItem) {
			// This panel, as ConfigHolder, implements getConfig and setConfig for the gradient.
			BackgroundDialog bDialog = new BackgroundDialog(this.mainControl, this.dialogParent, true, sheet.getSheet().getTheme(), this, 1);
			bDialog.show();
		}
	}

	public void loadFormat(ConditionalRule configs, int formulaType,
			SheetModel2 sheet, int startRow, int startCol, int totalRows,
			int totalCols) {
		this.sheet = sheet;
		this.contentPanel
				.loadFormat(configs, formulaType, startRow, startCol, totalRows,
						totalCols);

		// No rule, or style index -1, leaves currentFormat null; otherwise the sheet's stored
		// style is cloned so edits work on the copy.
		int index = (configs != null) ? configs.getStyleIndex() : -1;
		this.currentFormat = (index == -1) ? null
				: (CellStyle2) (sheet.getSheet()
						.getSheetFlags().getStyle(index).clone());

		// Border and font specs are rebuilt from the loaded style, so the border and font dialogs
		// open on its values.
		if (this.currentFormat != null) {
			this.cellStyle = FindReplacePanel.buildBorderSpec(
					this.cellStyle, this.currentFormat);
			this.cellStyle.setSecondDiagonalPresent(false);
			this.cellStyle.setFirstDiagonalPresent(false);
			this.borderStyle = FindReplacePanel.buildFontSpec(
					this.borderStyle, this.currentFormat);
			if(!this.currentFormat.shadingSet && this.currentFormat
					.shading == 0)
				this.borderStyle.setShading(this.currentFormat
						.shading);
			// An existing gradient spec is kept; only when none exists is one created with the
			// style's gradient index.
			if (this.currentFormat.gradientSet &&
					(this.conditionSet == null)) {
				this.conditionSet = new BackgroundSpec();
				this.conditionSet.setIndex(this.currentFormat.gradientIndex);
			}
		}
		refreshPreview();
		this.previewBox.showFormat(this.currentFormat);
	}

	private void refreshPreview() {
		this.previewBox.setSampleText((currentFormat != null && currentFormat.hasFormat()) ? "Aa Bb Cc Yy Zz" : "  未设定格式");
	}

	protected boolean validateInput() {
		return this.contentPanel.validateInput();
	}

	/**
	 * The content panel overwrites the fresh kind-4 rule with its own fields; for TopBottomPanel
	 * the number written is the one stored by its last successful validateInput, so validation
	 * must come first.
	 */
	public ConditionalRule buildFormat() {
		ConditionalRule format = RuleFactory.createRule(sheet, 4);
		format = this.contentPanel.applyFormat(format);

		// countStyle is given a clone, and its return value becomes the rule's style index.
		format.setStyleIndex((this.currentFormat == null) ? -1 :
				sheet.getSheet().getSheetFlags().countStyle((CellStyle2) this.currentFormat.clone()));

		return format;
	}


	protected void onRefresh(int changeType) {
	}

	/*******************************************************************************
	 * 格式应用刷新
	 *
	 * @param changeType 格式变化的类型
	 ******************************************************************************/
	protected void repaintOnChange(int changeType) {
		revalidate();
		repaint();
	}

	/**
	 * 设置渐变数据对象
	 *
	 * @param spec
	 */
	public void setConfig(BackgroundSpec spec) {
		// The old gradient is cleared before the new one is applied, so a null spec removes the
		// gradient but keeps the rest of the style.
		this.conditionSet = spec;
		if (this.currentFormat == null)
			this.currentFormat = new CellStyle2(this.mainControl);
		else {
			this.currentFormat.gradientSet = false;
			this.currentFormat.gradientIndex = -1;
		}
		if (spec != null)
			this.currentFormat.setGradient(spec);

		refreshPreview();
		this.previewBox.showFormat(this.currentFormat);
	}

	/**
	 * 设置边框数据对象
	 *
	 * @param style
	 */
	public void setCellStyle(ChartStyle style) {
		// Old borders are cleared first so edges turned off in the dialog don't carry over.
		this.cellStyle = style;
		if (this.currentFormat == null)
			this.currentFormat = new CellStyle2(this.mainControl);
		else
			this.currentFormat.clearBorders();
		FindReplacePanel.applyBorderSpec(style,
				this.currentFormat);

		refreshPreview();
		this.previewBox.showFormat(this.currentFormat);
	}

	/**
	 * 属性控制事件分发
	 *
	 * @param value 需要处理的对象
	 * @param property  属性类型
	 * @param action  操作类型
	 * @return 处理后的对象
	 */
	public Object execute(Object value, int property, int action) {
		// Property 1 carries a font spec; property 4 with action 0 applies a border spec and with
		// action 4 returns a default one, built in the passed object when it isn't null. Other
		// cases return the value unchanged.
		switch (property) {
		case 1:
			setBorderStyle((CharacterStyle) value);
			break;
		case 4:
			if (action == 0)
				setCellStyle((ChartStyle) value);
			else if (action == 4)
				return defaultStyle((ChartStyle) value);
		}
		return value;
	}


	/*******************************************************************************
	 * 获取主控制对象
	 *
	 * @return 主控制对象
	 ******************************************************************************/
	public AppContext2 getIMainControl() {
		return this.mainControl;
	}

	private void setBorderStyle(CharacterStyle style) {
		this.borderStyle = style;
		if (this.currentFormat == null)
			this.currentFormat = new CellStyle2(
					this.mainControl);
		// Font settings are cleared and recopied from the spec; a set font colour of -1 is then
		// marked unset, so -1 never counts as a chosen colour.
		FindReplacePanel.clearFormat(this.currentFormat);
		FindReplacePanel.copyFontToFormat(
				this.currentFormat, style);
		if ((this.currentFormat.fontColorSet) &&
				(this.currentFormat
				.fontColor == -1)) {
			this.currentFormat.fontColorSet = false;
		}

		refreshPreview();
		this.previewBox.showFormat(this.currentFormat);
	}

	/**
	 * 获取字体数据对象的副本
	 *
	 * @return 字体数据对象
	 */
	private CharacterStyle copyBorderStyle() {
		if (this.borderStyle != null) {
			return (CharacterStyle) this.borderStyle
					.clone();
		}
	  	return this.borderStyle;
	}

	/**
	 * 获取渐变数据对象
	 *
	 * @return 渐变数据对象
	 */
	public BackgroundSpec getConfig() {
		// Callers never get null: an empty spec is created and kept on first use.
		if (this.conditionSet != null) {
			return this.conditionSet;
		}
		this.conditionSet = new BackgroundSpec();
		return this.conditionSet;
	}

	/**
	 * 获取边框数据对象
	 *
	 * @return 边框数据对象
	 */
	private ChartStyle copyCellStyle() {
		// An existing border spec is returned as is; without one, a default spec is stored and a
		// clone of it is returned.
		if (this.cellStyle != null){
			return this.cellStyle;
		}
		this.cellStyle = defaultStyle(this.cellStyle);
	  	return (ChartStyle) this.cellStyle.clone();
	}

	public static ChartStyle defaultStyle(ChartStyle style) {
		// Sets all four outer edges to width 0.5 with no colour and both diagonals off, on top of
		// preset 2 and line style 4; the argument is changed in place and returned.
		if (style ==null) style = new ChartStyle();
		style.reset();
		style.setPreset(2);
		style.setOutline(true);
		style.setLineStyle(4);
		style.setTopPresent(true);
		style
				.setTopWidth(0.5F); 
		style
				.setTopColor(null); 
		style.setBottomPresent(true);
		style.setBottomColor(null);
		style
				.setBottomWidth(0.5F); 
		style.setLeftPresent(true);
		style.setLeftColor(null);
		style
				.setLeftWidth(0.5F); 
		style.setRightPresent(true);
		style.setRightColor(null);
		style
				.setRightWidth(0.5F); 
		style.setFirstDiagonalPresent(false);
		style.setDiagonalDownColor(null);
		style
				.setDiagonalDownWidth(0.5F); 
		style.setSecondDiagonalPresent(false);
		style.setDiagonalUpColor(null);
		style
				.setDiagonalUpWidth(0.5F); 
		return style;
	}


	/*******************************************************************************
	 * 清理功能
	 *
	 * @return 无返回值
	 ******************************************************************************/
	public void clearReferences() {
		// After this the other methods would meet null fields, so the panel is not used again.
		super.clearReferences();
		if (this.contentPanel != null) {
			this.contentPanel.release();
		}
		this.contentPanel = null;
		this.previewBox.dispose();
		this.previewBox = null;

		this.currentFormat = null;
		this.cellStyle = null;
		this.conditionSet = null;
		this.borderStyle = null;
	}

}
