/*
 * Lays out and applies the new-workbook defaults page: Latin font, CJK font, font size and number
 * of sheets. BaseOptionsPanel drives the cycle through loadSettings, layoutRows, refreshControls,
 * isApplicable and applySettings. Loaded values are kept in fields and compared with the controls
 * on apply, so only changed settings are written and, when tracking is on, recorded. Font name and
 * size changes are collected into one message, which is shown before the application refreshes.
 */
package app.dialog.prefs;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.options.proofing.BaseOptionsPanel;
import app.backup.settings.DialogResources;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import app.chart.style2.NumberUtils2;
import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;

import java.awt.FontMetrics;

public class DefaultFontsPanel extends BaseOptionsPanel {

	public DefaultFontsPanel(AppContext2 app, EDialog owner) {
		super(app, owner);
	}

	/**
	 * Builds the rows below y and returns the y just past the last one plus a margin, which the
	 * base class can use as the panel height.
	 */
	@Override
	public int layoutRows(int y) {
		// 页面原点
		int pageX = LayoutMetrics.margin + LayoutMetrics.gap;
		int pageY = y;
		
		int x = pageX + DialogMetrics2.indent;
		
		FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		
		// Label width is the indented x plus the widest of the four labels, less one gap, so every
		// field starts at the same column.
		int width = x;
		width += Math.max(
				Math.max(metrics.stringWidth("\u5b57\u53f7(Z):"),
						metrics.stringWidth("\u5305\u542b\u7684\u5de5\u4f5c\u8868\u6570(S)")),
				Math.max(metrics.stringWidth("\u7528\u6237\u6807\u51c6\u897f\u6587\u5b57\u4f53(A):"),
						metrics.stringWidth("\u7528\u6237\u6807\u51c6\u4e2d\u6587\u5b57\u4f53(N):")))
				- LayoutMetrics.gap;

		// The heading is placed at pageY, the original y, and y moves down by the height addLabel
		// returns.
		y += dialog.addLabel("\u65b0\u5efa\u5de5\u4f5c\u7c3f\u65f6", this, pageX, pageY);

		String[] fontNames = NumberUtils2.getFontNames();

		latinFontCombo = new EComboBox(fontNames, DialogMetrics2.comboWidth - 2 * DialogMetrics2.indent);
		latinFontCombo.setMaximumRowCount(6);

		latinFontCombo.added(this, x, y,
				new ELabel("\u7528\u6237\u6807\u51c6\u897f\u6587\u5b57\u4f53(A):", 'a'),
				width, dialog);

		y += (LayoutMetrics.fieldHeight + 2 * LayoutMetrics.gap);

		cjkFontCombo = new EComboBox(fontNames, DialogMetrics2.comboWidth - 2 * DialogMetrics2.indent);
		cjkFontCombo.setMaximumRowCount(6);

		cjkFontCombo.added(this, x, y,
				new ELabel("\u7528\u6237\u6807\u51c6\u4e2d\u6587\u5b57\u4f53(N):", 'N'),
				width, dialog);

		y += (LayoutMetrics.fieldHeight + 2 * LayoutMetrics.gap);

		fontSizeCombo = new EComboBox(DialogResources.fontSizeNames,
				DialogMetrics2.sizeComboWidth + LayoutMetrics.gap);
		fontSizeCombo.setMaximumRowCount(6);

		fontSizeCombo.added(this, x, y,
				new ELabel("\u5b57\u53f7(Z):", 'Z'),
				width, dialog);
		fontSizeCombo.putClientProperty("help.count", "2");

		y += (LayoutMetrics.fieldHeight + 2 * LayoutMetrics.gap);

		// Starts at 3 sheets; the limit allows 1 to 255 in steps of 1.0, matching isApplicable's
		// range.
		sheetCountSpinner = new ESpinner(3, 1, DialogMetrics2.spinnerWidth - DialogMetrics2.indent + LayoutMetrics.gap);
		sheetCountSpinner.setLimit(1.0, 255.0, true, false, 1.0);

		sheetCountSpinner.added(this, x, y,
				new ELabel("\u5305\u542b\u7684\u5de5\u4f5c\u8868\u6570(S)", 's'),
				width, dialog);

		return y + LayoutMetrics.fieldHeight + LayoutMetrics.margin;
	}
	
	@Override
	public void loadSettings() {

		super.loadSettings();

		// 获取设置
		DocumentSettings option = app.getOptions();

		defaultLatinFont = option.getDefaultFontName();
		// The stored size is scaled, so it is divided by the scale to get the size compared with
		// fontSizes in applySettings.
		defaultFontSize = option.getScaledFontSize() / option.getFontSizeScale();

		defaultCjkFont = option.getDefaultCjkFont();
		sheetCount = option.getDefaultSheetCount();
	}
	
	@Override
	public void refreshControls() {
		super.refreshControls();

		// Reading the selection back makes the stored name match what the combo actually shows, so
		// applySettings compares against that.
		latinFontCombo.setSelectedItem(defaultLatinFont);
		defaultLatinFont = latinFontCombo.getSelectedItem().toString();
		fontSizeCombo.setSelectedItem(String.valueOf(defaultFontSize));
		cjkFontCombo.setSelectedItem(defaultCjkFont);
		defaultCjkFont = cjkFontCombo.getSelectedItem().toString();
		
		sheetCountSpinner.setValue(sheetCount);
	}
	
	@Override
	public void applySettings() {
		super.applySettings();

		String dragText = "";
		DocumentSettings option = app.getOptions();
		boolean appAuthState = app.isTracking();

		// The sheet count is written as soon as it differs; it does not join the message text.
		int newDocumentSheetCount = (int) sheetCountSpinner.getValue();

		if (sheetCount != newDocumentSheetCount) {

			option.setDefaultSheetCount(newDocumentSheetCount);

			if (appAuthState)
				DocumentTracker.recordSheetCount(newDocumentSheetCount);
		}

		String newSetting = "";
		int mod = 0;
		// Index -1 means no selection, in which case that setting is left unchanged.
		if (latinFontCombo.getSelectedIndex() > -1) {
			newSetting = latinFontCombo.getSelectedItem().toString();

			if (!defaultLatinFont.equals(newSetting)) {
				mod = 1;

				option.setDefaultLatinFont(newSetting);

				if (appAuthState)
					DocumentTracker.recordWesternFont(newSetting);
			}
		}

		if (fontSizeCombo.getSelectedIndex() > -1) {
			int newSize = DialogResources.fontSizes[fontSizeCombo.getSelectedIndex()];

			// mod 1 means the Latin font changed and mod 2 that only the size changed so far; a
			// Latin change keeps mod at 1, so the size label is not added then.
			if (defaultFontSize != newSize) {
				if (mod == 0)
					mod = 2;

				option.setDefaultFontSize(newSize);

				if (appAuthState)
					DocumentTracker.recordStandardFontSize(newSize);
			}
		}

		/** 更新结果提示 */
		if (mod == 1) {
			dragText = dragText.length() > 0 ? dragText.concat(",") : dragText;
			dragText = dragText.concat("\u7528\u6237\u6807\u51c6\u897f\u6587\u5b57\u4f53");
		}

		if (cjkFontCombo.getSelectedIndex() > -1) {
			newSetting = cjkFontCombo.getSelectedItem().toString();

			if (!defaultCjkFont.equals(newSetting)) {
				// Setting mod to 1 here means a size change is listed only when neither font name
				// changed.
				mod = 1;

				option.setDefaultCjkFont(newSetting);

				if (appAuthState)
					DocumentTracker.recordChineseFont(newSetting);

				dragText = dragText.length() > 0 ? dragText.concat(",") : dragText;
				dragText = dragText.concat("\u7528\u6237\u6807\u51c6\u4e2d\u6587\u5b57\u4f53");
			}
		}
		/** 更新结果提示 */

		if (mod == 2) {
			// Reached only when the size changed and neither font name changed; the comma is added
			// only if text already exists.
			dragText = dragText.length() > 0 ? dragText.concat(",") : dragText;
			dragText = dragText
					.concat("\u7528\u6237\u6807\u51c6\u5b57\u578b\u5927\u5c0f");
		}

		// An empty message means no font or size change, so no message and no refresh.
		if (dragText.length() > 0) {
			MessageBox
					.showMessage(dialog, "w10486",
							dragText, "");

			app.refresh();
		}
	}
	
	@Override
	public boolean isApplicable() {
		// The base result is not used; this panel's answer rests on the sheet-count check alone.
		super.isApplicable();

		// The range 1 to 255 matches the limit set on the spinner in layoutRows.
		if (!isSpinnerValid(sheetCountSpinner, 1, 255, false)) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean isSpinnerValid(ESpinner spinner, int lowlimit, int highlimit, boolean byAcceptLetter) {
		// Text containing a dot, or a value that is NaN, is refused as non-numeric unless the
		// field is empty and letters are accepted; e.g. "2.5" fails here.
		String v = spinner.getEditor().getText().trim();
		float tmp = (float) spinner.getValue(true);
		if (v.indexOf('.') > -1
				|| (String.valueOf(tmp).trim().equals("NaN") && (v.length() > 0 || !byAcceptLetter))) {
			spinner.getEditor().selectAll();
			MessageBox.showMessage(dialog, "w10085");
			spinner.requestFocus();
			return false;
		}
		/** 值大小校验 */
		if (tmp > highlimit || tmp < lowlimit) {
			// Range check on the parsed value, e.g. 0 or 256 against 1 to 255 shows w10327 with
			// the formatted range.
			spinner.getEditor().selectAll();
			MessageBox
					.showMessage(dialog, "w10327", 
							DlgUtility.formatRange(lowlimit, highlimit), "");
			spinner.requestFocus();
			return false;
		}

		return true;
	}
	
	@Override
	public void clearReference() {
		super.clearReference();
		// dialog is nulled here after the base cleanup, along with this panel's own controls.
		dialog = null;

		latinFontCombo = null;
		cjkFontCombo = null;
		fontSizeCombo = null;
		
		sheetCountSpinner = null;
	}

	// --------------------下拉选框-------------------------
	/** 西文字体名称 */
	private EComboBox latinFontCombo;
	/** 中文字体名称 */
	private EComboBox cjkFontCombo;
	/** 字体字号 */
	private EComboBox fontSizeCombo;
	/** 新建文档时的工作表数量 */
	private ESpinner sheetCountSpinner;
	
	/** 默认西文字体 */
	private String defaultLatinFont;
	/** 默认中文字体 */
	private String defaultCjkFont;

	/** 默认字体大小 */
	private int defaultFontSize;
	/** 默认工作簿初始表数量 */
	private int sheetCount;
}
