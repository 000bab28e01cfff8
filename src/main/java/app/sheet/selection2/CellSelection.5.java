package app.sheet.selection2;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontUtils;

import emo.system.AppContext2;

import app.sheet.format.SheetFormatAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import app.chart.style2.CharacterStyle;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.BorderMatcher;
import app.sheet.border.BorderCommand;
import app.sheet.edit.CellTextBuilder;
import app.sheet.view.SheetView;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.text.model.run.CellRef;
import emo.doors.DoorsConfig;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellAttributes;
import emo.interfaces.ss.ma.FormattableRange;
import emo.spreadsheet.StyledCell;

/**
 * 电子表格单元格选择
 * 对选择区域应用格式，并汇总所选单元格的字体属性
 */
public class CellSelection implements FormattableRange {
	/**
	 * 应用环境
	 */
	private AppContext2 application;

	/**
	 * 属性修改器
	 */
	private SheetFormatAction cellStyle;

	/**
	 * 当前工作表
	 */
	private SheetModel2 sheet;

	/**
	 * 当前表格视图
	 */
	private SpreadsheetView sheetContext;

	/**
	 * 选择区域
	 */
	private Vector ranges;

	// 所选单元格的对应属性是否全部相同
	private boolean sameLatinFont = true;
	private boolean sameEastAsiaFont = true;
	private boolean sameFontStyle = true;
	private boolean sameFontSize = true;
	private boolean sameFontColor = true;
	private boolean sameUnderlineType = true;
	private boolean sameUnderlineColor = true;
	private boolean sameStrike = true;
	private boolean sameDoubleStrike = true;
	private boolean sameSuperScript = true;
	private boolean sameSubScript = true;
	private boolean sameShadow = true;
	private boolean sameOutline = true;
	private boolean sameEmboss = true;
	private boolean sameEngrave = true;
	private boolean sameAllCaps = true;
	private boolean sameSmallCaps = true;

	private String latinFontName;

	private String eastAsiaFontName;

	private String complexFontName;

	private int fontStyle;

	private float fontSize = 12.0F;

	private Color fontColor;

	private int underlineType;
	
	private Color underlineColor;
	
	private boolean strike;

	private boolean doubleStrike;
	
	private boolean superScript;

	private boolean subScript;
	
	private boolean shadow;

	private boolean outline;
	
	private boolean emboss;

	private boolean engrave;
	
	private boolean allCaps;

	private boolean smallCaps;

	private boolean updating;

	private boolean refreshing;

	private IntList indexList;

	public boolean uniformFormat = true;
	
	
	@Override
	public void clearFormat() {
		getFormatter().applyDecimalDecrease(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void applyNoBorder() {
		// Every element of ranges must be a CellRange; toArray throws ArrayStoreException
		// otherwise.
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		SheetFormatAction.clearSelectionFormatsInRanges(sheetContext, new SheetModel2[] { sheet }, cellRanges);
	}

	@Override
	public void applyDefaultStyle() {
		SheetFormatAction.clearFormatsFromCells(sheetContext, new SheetModel2[] { sheet }, BorderMatcher.toArray(ranges), null);
	}

	@Override
	public boolean applyNumberFormat(String cmdName) {
		StyleManager itc = (StyleManager)sheetContext.getStyleManager(1);

		// "comma" is matched without regard to case and mapped to the style's stored name before
		// lookup.
		if(cmdName.equalsIgnoreCase("comma")){
			cmdName = "千位分隔";
		}
		//取得指定名字的格式化样式项
		ObjectAttribute item = itc.findStyleByName(cmdName);

		// When no style has that name, nothing is applied and false is returned.
		if (item != null) {

			//应用样式
			itc.applyStyleToRanges(new SheetModel2[] { sheet }, ranges, item, null);
			return true;
		}
		return false;
	}

	@Override
	public void applyFillPattern(int fillPattern, Color fillColor) {
		BorderCommand bs = new BorderCommand();
		bs.applyBorderToCells(sheetContext, new SheetModel2[] { sheet }, ranges, fillPattern, fillColor, false, null);
	}

	@Override
	public void setFontColor(Color fontColor) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyFontColor(sheetContext, new SheetModel2[] { sheet }, cellRanges, fontColor, null);
	}

	@Override
	public void setIndent(int indent) {
		getFormatter().applyIndent(sheetContext, new SheetModel2[] { sheet }, ranges, indent, null);
	}

	@Override
	public void setFontName(String fontName) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyFontName(sheetContext, new SheetModel2[] { sheet }, cellRanges, fontName, null);
	}

	@Override
	public void setRotation(double angle) {
	}

	@Override
	public void setBold(boolean bold) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyBold(sheetContext, new SheetModel2[] { sheet }, cellRanges, bold, null);
	}

	@Override
	public void setItalic(boolean italic) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyItalic(sheetContext, new SheetModel2[] { sheet }, cellRanges, italic, null);
	}

	@Override
	public void setBorderColor(int side, Color color) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyUnderlineColor(sheetContext, new SheetModel2[] { sheet }, cellRanges, side, color, null);
	}

	@Override
	public void setBackColor(Color backColor) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyBackColor(sheetContext, new SheetModel2[] { sheet }, cellRanges, backColor, null);
	}

	@Override
	public void setBorderStyle(int side) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyUnderlineStyle(sheetContext, new SheetModel2[] { sheet }, cellRanges, side, null);
	}

	@Override
	public void setUnderline() {
		getFormatter().applyBorderPreset0Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setStrike() {
		getFormatter().applyBorderPreset1Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setTopBorder() {
		getFormatter().applyBorderPreset2Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setBottomBorder() {
		getFormatter().applyBorderPreset3Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setAlignLeft() {
		getFormatter().setBorderStyle(sheetContext, new SheetModel2[] { sheet }, ranges, 4, null);
	}

	@Override
	public void setJustify() {
		getFormatter().applyBorderPreset5Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setAlignRight() {
		getFormatter().setBorderStyle(sheetContext, new SheetModel2[] { sheet }, ranges, 6, null);
	}

	@Override
	public void setShrinkToFit() {
		getFormatter().applyBorderPreset7Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setWrapText(boolean wrap) {
		getFormatter().applyWrapText(sheetContext, new SheetModel2[] { sheet }, ranges, wrap, null);
	}

	@Override
	public void setMergeCells() {
		getFormatter().applySidePreset0Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setCenterAcross() {
		getFormatter().applySidePreset1Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setLeftBorder() {
		getFormatter().applySidePreset2Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setRightBorder() {
		getFormatter().applySidePreset3Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setBorderVisible(int border, boolean visible) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyTextEffect(sheetContext, new SheetModel2[] { sheet }, cellRanges, border, visible, null);
	}

	/**
	 * The formatter is created once, then rebound to the current sheet view on every call, so it
	 * always acts on whichever view is active.
	 */
	private SheetFormatAction getFormatter() {
		if (cellStyle == null) {
			cellStyle = new SheetFormatAction((SheetView)application.getSheetView());
		}else{
			cellStyle.setView((SheetView)application.getSheetView());
		}
		return cellStyle;
	}

	@Override
	public int getRowsHeight () {
		if (indexList==null) {
			indexList = new IntList();
		}
		// Rows are deduplicated across ranges, so rows shared by overlapping ranges count once.
		// For example, rows 1–3 and 2–4 sum the heights of rows 1, 2, 3 and 4.
		int a = ranges.size();
		while (a-->0) {
			emo.doors.CellRange range = (emo.doors.CellRange)ranges.get(a);
			for (int r=range.getStartRow(); r<=range.getEndRow(); r++){
				if (!indexList.contains(r)){
					indexList.add(r);
				}
			}
		}
		int r = 0;
		for (a=indexList.size();a-->0;){
			r += sheet.getRowHeight(indexList.get(a));
		}
		// The shared list is cleared so the next call, for rows or columns, starts empty.
		indexList.clear();
		return r;
	}

	@Override
	public int getColumnsWidth () {
		if (indexList==null) {
			indexList = new IntList();
		}
		// This is the same deduplication as for rows, applied to column indexes.
		int a = ranges.size();
		while (a-->0) {
			emo.doors.CellRange range = (emo.doors.CellRange)ranges.get(a);
			for (int r=range.getStartCol(); r<=range.getEndCol(); r++){
				if (!indexList.contains(r)){
					indexList.add(r);
				}
			}
		}
		int r = 0;
		for (a=indexList.size();a-->0;){
			r += sheet.getColumnWidth(indexList.get(a));
		}
		indexList.clear();
		return r;
	}

	@Override
	public CellAttributes getSelectedShape() {
		// The ranges must not be empty, because get(0) on an empty Vector throws. Only the
		// top-left cell of the first range is consulted.
		if (ranges != null && ranges.get(0) != null) {
			emo.doors.CellRange r = (emo.doors.CellRange)ranges.get(0);
			CellData c = sheet.getCell(r.getStartRow(), r.getStartCol());
			if (c instanceof StyledCell) {
				return (StyledCell)c;
			}
		}
		// Returns null when that cell is not a StyledCell.
		return null;
	}

	@Override
	public void setSelectedShape(CellAttributes shape) {
		if (ranges != null && ranges.get(0) != null && shape != null) {
			emo.doors.CellRange r = (emo.doors.CellRange)ranges.get(0);
			CellData c = sheet.getCell(r.getStartRow(), r.getStartCol());
			// Shape attributes are written only when the cell holds a DoorsObject of that type.
			if (c != null && c.getData() instanceof DoorsObject && ((DoorsObject)c.getData()).getDoorsObjectType() == 1703936) {
				StyledCell sc;
				if (!(c instanceof StyledCell)) {
					sc = new StyledCell(c.getData(), c.getStyle());
				}else{
					sc = (StyledCell)c;
				}
				sc.setBold(shape.isBold());
				sc.setItalic(shape.isItalic());
				sc.setUnderline(shape.isUnderline());
				sc.setStrike(shape.isStrike());
				sc.setAlign(shape.getAlign());
				// Scale and spacing arrive as percentages and are stored as factors; for example,
				// 150 becomes 1.5.
				sc.setScaleX(shape.getScaleX() / 100f); // 水平缩放，原值为百分比值
				sc.setScaleY(shape.getScaleY() / 100f); // 垂直缩放
				sc.setSpacing(shape.getSpacing() / 100f); // 字距，原值为百分比
				sc.setRotation(shape.getRotation());
			}
		}
	}

	// 将选择区域汇总的字体属性写入字符样式，不一致的属性写入未定义值
	private void applyToWriter (CharacterStyle cha){
		// scanSelection resets every same* flag and reloads the baseline first, so it must run
		// before any of the flags or values below are read.
		scanSelection(sheet);
		cha.applyLatinFontName(sameLatinFont ? latinFontName : "");
		cha.applyAsiaFontName(sameEastAsiaFont ? eastAsiaFontName : "");
		String text = getSelectionText();
		int checkDoubleByte = 0;
		int m = 0;
		// Empty or null text leaves m at 0, so the Latin font name is shown. For example, a first
		// character that is a word or full-width character selects the East Asian name.
		if (text != null && text.length() > 0) {
			char c = text.charAt(0);
			if (SheetUtils.isWordChar(c) || SheetUtils.isFullWidthChar(c)) {
				m = 1;
			}else if (checkDoubleByte != 0 && FontUtils.isDoubleByteChar(c)) {
				m = 2;
			}
		}
		if (m == 2) {
			cha.setDisplayFontName(complexFontName);
		}else{
			cha.setDisplayFontName(m == 0 ? latinFontName : eastAsiaFontName);
		}
		// Mixed values are written as sentinels: -1 for style, size and underline type, and null
		// for colors.
		cha.setFontStyle(sameFontStyle ? (byte)fontStyle : (byte)-1);
		cha.setFontSize(sameFontSize ? fontSize : -1.0F);
		if (sameFontColor) {
			cha.setForeground(fontColor);
		}else{
			cha.setForeground(null);
		}
		cha.setUnderlineType(sameUnderlineType ? underlineType : -1);
		if (sameUnderlineColor) {
			cha.setUnderlineColor(underlineColor);
		}else{
			cha.setUnderlineColor(null);
		}
		// Tri-state bytes: 2 means set on all cells, 0 means clear on all cells, and 1 means
		// mixed.
		cha.setStrikeThrough(sameStrike ? (byte)(strike ? 2 : 0) : (byte)1);
		// When plain strike is mixed, double strike is written as 0 whatever its own flag says.
		// Subscript follows the same rule against superscript.
		cha.setDoubleStrike(!sameStrike ? (byte)0 : (sameDoubleStrike ? (byte)(doubleStrike ? 2 : 0) : (byte)1));
		cha.setSuperScript(sameSuperScript ? (byte)(superScript ? 2 : 0) : (byte)1);
		cha.setSubScript(!sameSuperScript ? (byte)0 : (sameSubScript ? (byte)(subScript ? 2 : 0) :
			(byte)1));
		cha.setFontShadow(sameShadow ? (byte)(shadow ? 2 : 0) : (byte)1);
		cha.setOutline(sameOutline ? (byte)(outline ? 2 : 0) : (byte)1);
		cha.setEmboss(sameEmboss ? (byte)(emboss ? 2 : 0) : (byte)1);
		cha.setEngrave(sameEngrave ? (byte)(engrave ? 2 : 0) : (byte)1);
		cha.setAllcaps(sameAllCaps ? (byte)(allCaps ? 2 : 0) : (byte)1);
		cha.setSmallcaps(sameSmallCaps ? (byte)(smallCaps ? 2 : 0) : (byte)1);
		cha.applyComplexFontName(complexFontName);
		cha.applyComplexFontSize(fontSize);
		cha.setComplexFontStyle((byte)fontStyle);
		// uniformFormat is true only when every summarized attribute agrees across the selection.
		uniformFormat = sameLatinFont && sameEastAsiaFont && sameFontStyle && sameFontSize
			&& sameFontColor && sameUnderlineColor && sameStrike && sameStrike
			&& sameSuperScript && sameShadow && sameOutline
			&& sameEmboss && sameEngrave && sameAllCaps
			&& sameSmallCaps && sameSmallCaps;
	}

	// 汇总选择区域内各单元格的字体属性
	private void scanSelection (SheetModel2 sc){
		// The CellFormat is fetched once and reused to read per-run attributes for every scanned
		// cell.
		CellFormat cf = SheetUtils.getCellStyle(sc);
		boolean multiStyle = false;
		int rows = sc.getRowCount();
		int cnt = ranges.size();
		emo.doors.CellRange r = (emo.doors.CellRange)ranges.elementAt(0);
		// The active cell of the first range is the baseline; loadStyle resets all same* flags to
		// true and fills the values from its style, and later cells can only clear flags.
		int lastStyle = sc.getStyleIndex(r.getActiveRow(), r.getActiveCol());
		loadStyle(sc.getCellStyle2(r.getActiveRow(), r.getActiveCol()));
		for (int i=0; i<cnt; i++){
			r = (emo.doors.CellRange)ranges.elementAt(i);
			int rs = r.getStartRow();
			int re = r.getEndRow();
			int cs = r.getStartCol();
			int ce = r.getEndCol();
			// The end row is clamped to the sheet's row count. If the range starts past that
			// count, re becomes rs so the loop still visits the start row once.
			if (re > rows) {
				re = rows;
				if (re<rs) {
					re = rs;
				}
			}
			for (int y=rs; y<=re; y++) {
				int merged = sc.getRowSpan(y) - 1;
				if (merged < cs || merged < ce){
					mergeStyle(sc.getCellStyle2(y, ce));
				}
				for (int x=cs; x<=ce; x++){
					int version = sc.getStyleIndex(y, x);
					// A style index below 1 is not compared here. It only sets multiStyle, which
					// merges the active or default style once after the scan.
					if (version < 1) {
						multiStyle = true;
					}else if (version != lastStyle){
						mergeStyle(sc.getCellStyle2(y, x));
						lastStyle = version;
					}
					CellData data = sc.getCell(y, x);
					Object obj = data != null ? data.getData() : null;
					// Only cells holding a RowSpanElement are scanned run by run, because their
					// text can carry formats that differ from the cell style.
					if (obj instanceof RowSpanElement){
						scanCell(cf, obj);
					}
				}
			}
		}
		// If any cell had no style index, the view's active style stands in for it, or the default
		// style when there is no active one.
		if (multiStyle){
			if (sheetContext.getActiveStyle() != null) {
				mergeStyle(sheetContext.getActiveStyle());
			}else{
				mergeStyle(sheetContext.getDefaultStyle());
			}
		}
	}
	/**
	 * Each run reference found in the cell text is compared with the current baseline, and a flag
	 * cleared for one run stays cleared.
	 */
	private void scanCell (CellFormat cf, Object data){
		ArrayList refs = CellTextBuilder.collectRefs(sheet, (RowSpanElement)data);
		// A cell with no refs leaves every flag unchanged.
		if (refs == null || refs.size() == 0){
			return;
		}
		int a = refs.size();
		while (--a >= 0){
			CellRef ref = (CellRef)refs.get(a);
			if (sameLatinFont && !(latinFontName.equals(cf.getLatinFontName(ref)))){
				sameLatinFont = false;
			}
			if (sameEastAsiaFont && !(eastAsiaFontName.equals(cf.getEastAsiaFontName(ref)))){
				sameEastAsiaFont = false;
			}
			if (sameFontStyle && fontStyle != cf.getFontStyle(ref)){
				sameFontStyle = false;
			}
			if (sameFontSize && fontSize != cf.getFontSize(ref)){
				sameFontSize = false;
			}
			Color fc = cf.getFontColor(ref);
			if (sameFontColor && ((fontColor != null && !fontColor.equals(fc))
				|| (fontColor == null && fc != null))){
				sameFontColor = false;
			}
			int al = cf.getUnderlineType(ref);
			if (sameUnderlineType && underlineType != al){
				sameUnderlineType = false;
			}
			// Underline color counts as mixed whenever either side has an underline type below 1,
			// so a color is reported only where both sides carry an underline.
			if (underlineType < 1 | al < 1){
				sameUnderlineColor = false;
			}
			Color fc2 = cf.getUnderlineColor(ref);
			if (sameUnderlineColor && ((underlineColor != null && !underlineColor.equals(fc2))
				|| (underlineColor == null && fc2 != null))){
				sameUnderlineColor = false;
			}
			if (sameStrike && strike != ((cf.getStrikeFlags(ref) & 1) != 0)){
				sameStrike = false;
			}
			if (sameDoubleStrike && doubleStrike != ((cf.getStrikeFlags(ref) & 2) != 0)){
				sameDoubleStrike = false;
			}
			if (sameSuperScript && superScript != ((cf.getScriptFlags(ref) & 1) != 0)){
				sameSuperScript = false;
			}
			if (sameSubScript && subScript != ((cf.getScriptFlags(ref) & 2) != 0)){
				sameSubScript = false;
			}
			if (sameShadow && shadow != cf.isShadow(ref)){
				sameShadow = false;
			}
			if (sameOutline && outline != cf.isOutline(ref)){
				sameOutline = false;
			}
			if (sameEmboss && emboss != cf.isEmboss(ref)){
				sameEmboss = false;
			}
			if (sameEngrave && engrave != cf.isEngrave(ref)){
				sameEngrave = false;
			}
			if (sameAllCaps && allCaps != ((cf.getCapsFlags(ref) & 2) != 0)){
				sameAllCaps = false;
			}
			if (sameSmallCaps && smallCaps != ((cf.getCapsFlags(ref) & 1) != 0)){
				sameSmallCaps = false;
			}
		}
	}
	/**
	 * A null style is skipped, so it neither clears flags nor changes the baseline.
	 */
	private void mergeStyle (CellStyle2 style){
		if (style == null) {
			return;
		}
		if (sameLatinFont && !(latinFontName.equals(style.latinFontName))){
			sameLatinFont = false;
		}
		if (sameEastAsiaFont && !(eastAsiaFontName.equals(style.eastAsiaFontName))){
			sameEastAsiaFont = false;
		}
		if (sameFontStyle && fontStyle != style.fontStyle){
			sameFontStyle = false;
		}
		if (sameFontSize && fontSize != style.fontSize){
			sameFontSize = false;
		}
		if (sameFontColor && ((fontColor != null && !fontColor.equals(style.fontColor))
			|| (fontColor == null && style.fontColor != null))){
			sameFontColor = false;
		}
		if (sameUnderlineType && underlineType != style.alignment){
			sameUnderlineType = false;
		}
		if (underlineType < 1 || style.alignment < 1){
			sameUnderlineColor = false;
		}
		if (sameUnderlineColor && ((underlineColor != null && !underlineColor.equals(style.backColor))
			|| (underlineColor == null && style.backColor != null))){
			sameUnderlineColor = false;
		}
		if (sameStrike && strike != ((style.flagsC & 1) != 0)){
			sameStrike = false;
		}
		if (sameDoubleStrike && doubleStrike != ((style.flagsC & 2) != 0)){
			sameDoubleStrike = false;
		}
		if (sameSuperScript && superScript != ((style.flagsE & 1) != 0)){
			sameSuperScript = false;
		}
		if (sameSubScript && subScript != ((style.flagsE & 2) != 0)){
			sameSubScript = false;
		}
		if (sameShadow && shadow != ((style.flagsG & 1) != 0)){
			sameShadow = false;
		}
		if (sameOutline && outline != ((style.flagsG & 2) != 0)){
			sameOutline = false;
		}
		if (sameEmboss && emboss != ((style.flagsG & 4) != 0)){
			sameEmboss = false;
		}
		if (sameEngrave && engrave != ((style.flagsG & 8) != 0)){
			sameEngrave = false;
		}
		if (sameAllCaps && allCaps != (style.flagsI == 2)){
			sameAllCaps = false;
		}
		if (sameSmallCaps && smallCaps != (style.flagsI == 1)){
			sameSmallCaps = false;
		}
	}
	private void loadStyle (CellStyle2 style){
		sameLatinFont = true;
		sameEastAsiaFont = true;
		sameFontStyle = true;
		sameFontSize = true;
		sameFontColor = true;
		sameUnderlineType = true;
		sameUnderlineColor = true;
		sameStrike = true;
		sameDoubleStrike = true;
		sameSuperScript = true;
		sameSubScript = true;
		sameShadow = true;
		sameOutline = true;
		sameEmboss = true;
		sameEngrave = true;
		sameAllCaps = true;
		sameSmallCaps = true;
		// Config defaults are set before the style is read, so a null style leaves the baseline at
		// these defaults with all flags true.
		latinFontName = DoorsConfig.primaryFallbackName;
		eastAsiaFontName = DoorsConfig.secondaryFallbackName;
		fontSize = DoorsConfig.fontHeight;
		complexFontName = null;
		fontStyle = 0;
		fontColor = null;
		underlineType = 0;
		underlineColor = null;
		strike = false;
		doubleStrike = false;
		superScript = false;
		subScript = false;
		shadow = false;
		outline = false;
		emboss = false;
		engrave = false;
		allCaps = false;
		smallCaps = false;
		if (style == null){
			return;
		}
		latinFontName = style.latinFontName;
		eastAsiaFontName = style.eastAsiaFontName;
		complexFontName = style.complexFontName;
		// Each has* flag guards its value; an attribute the style does not define keeps the
		// default set above.
		if (style.hasFontStyle) {
			fontStyle = style.fontStyle;
		}
		fontSize = style.fontSize;
		if (style.hasFontColor) {
			fontColor = style.fontColor;
		}
		if (style.hasAlignment) {
			underlineType = style.alignment;
		}
		if (style.hasBackColor) {
			underlineColor = style.backColor;
		}
		if (style.hasFlagsC) {
			strike = (style.flagsC & 1) != 0;
			doubleStrike = (style.flagsC & 2) != 0;
		}
		if (style.hasFlagsE) {
			superScript = (style.flagsE & 1) != 0;
			subScript = (style.flagsE & 2) != 0;
		}
		if (style.hasFlagsG) {
			shadow = (style.flagsG & 1) != 0;
			outline = (style.flagsG & 2) != 0;
			emboss = (style.flagsG & 4) != 0;
			engrave = (style.flagsG & 8) != 0;
		}
		if (style.hasFlagsI) {
			// In flagsI, bit 2 marks all caps and bit 1 marks small caps.
			allCaps = (style.flagsI & 2) != 0;
			smallCaps = (style.flagsI & 1) != 0;
		}
	}
}
