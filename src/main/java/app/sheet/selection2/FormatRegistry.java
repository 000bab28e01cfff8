/*
 * Bridges FormatStyle objects and a named style table. Each StyleManager entry pairs a short flag
 * word (setStyle) with an index (setColor) into the sheet's SheetFlags cell-style table. Reads
 * look up an entry by name, fetch the CellStyle2 at its index and decode the flags in
 * createCellFormat. Writes go the other way: buildAttributes builds a CellStyle2, encodeFlags
 * packs the booleans, indexOfStyle yields the index, and registerStyle stores the entry. Entries
 * whose group is 0 instead have their attributes applied as the sheet's default style.
 */
package app.sheet.selection2;

import app.format2.BackgroundSpec;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.FormatStyle;
import emo.interfaces.ss.ma.SheetRange;
import emo.interfaces.ss.ma.StyleRegistry;
import emo.ss.dialog.format.FormatDialogHelper;

import java.util.Vector;

public class FormatRegistry implements StyleRegistry{
	private SpreadsheetView sheet;
	private Vector names;
	private StyleManager styleTable;
	
	public FormatRegistry(SpreadsheetView sheet, Vector names){
		this.sheet = sheet;
		this.names = names;
		// Every name lookup and registration below goes through this table, fetched once as the
		// sheet's entry 1.
		styleTable = (StyleManager)sheet.findEntry(1);
	}

	@Override
	public boolean hasStyle(String styleName) {
		// A null array counts as empty and null entries are skipped, so a null name returns false.
		Object[] styles = sheet.getDoorValues(0, 18);
		int size = styles != null ? styles.length : 0;
		for(int i = 0; i < size; i++){
			if(styles[i] != null && styles[i].equals(styleName)){
				return true;
			}
		}	
		return false;
	}

	@Override
	public FormatStyle getStyle(String styleName) {
		if(styleName == null || sheet == null)
			return null;
		// The entry's index picks the CellStyle2 and its flag word picks the five booleans.
		ObjectAttribute tableStyle = styleTable.findStyleByName(styleName);
		CellStyle2 attrs = sheet.getSheetFlags().getCellStyle(
				tableStyle.getColor());
		return createCellFormat(attrs, styleName, 
				tableStyle.getStyle());
	}

	@Override
	public void setStyle(FormatStyle style) {
		if(names == null || style == null)
			return;
		// The first element of the names vector is taken as the target range.
		emo.doors.CellRange range = (emo.doors.CellRange)names.get(0);
		CellStyle2 cellAttr = buildAttributes(style);
		SheetFlags flags = sheet.getSheetFlags();
		short st = encodeFlags(style);
		// The style's font name is its registry name, matching what createCellFormat stores there.
		ObjectAttribute tableStyle = styleTable.findStyleByName(style.getFontName());
		// A group-0 entry is treated as the sheet default: no cells are touched and only the
		// entry's flags and index are refreshed.
		if(tableStyle != null && tableStyle.getGroup() == 0){
			sheet.applyDefaultStyle(cellAttr);
			tableStyle.setStyle(st);
			tableStyle.setColor(flags.indexOfStyle(cellAttr));
			styleTable.registerStyle(tableStyle);
			return;
		}
		int startRow = range.getStartRow();
		int startCol = range.getStartColumn();
		int endRow = range.getEndRow();
		int endCol = range.getEndColumn();
		// Writes the resolved index into each cell from the bottom-right corner back to the
		// top-left; rows 2..3 and columns 1..2 are visited as (3,2), (3,1), (2,2), (2,1).
		for(int i = endRow; i >= startRow; i--){
			for(int j = endCol; j >= startCol; j--){
				sheet.getActiveSheet().setCellAttribute(i, j, flags.indexOfStyle(cellAttr));
			}
		}
		sheet.applyCellStyle(sheet.getEditingSheet(), names, cellAttr, null);
		// A name not yet in the table gets a new entry, so setStyle both restyles the range and
		// registers the style.
		if(tableStyle == null)
			tableStyle = new ObjectAttribute(style.getFontName());
		tableStyle.setStyle(st);
		tableStyle.setColor(flags.indexOfStyle(cellAttr));
		styleTable.registerStyle(tableStyle);
	}

	@Override
	public FormatStyle[] getStyles() {
		if(sheet == null)
			return null;
		// The local array shadows the field, which is why the loop reads this.names; null is
		// returned when the table holds no names.
		String[] names = styleTable.getAllStyleNames();
		if(names == null || names.length <= 0)
			return null;
		// One slot per element of the names vector, filled by index so slot i matches names
		// element i even though the loop runs backwards.
		CellFormat[] formats = new CellFormat[this.names.size()];
		for(int i = this.names.size() - 1; i >= 0; i--){
			String name = (String)this.names.get(i);
			ObjectAttribute tableStyle = styleTable.findStyleByName(name);
			CellStyle2 attrs = sheet.getSheetFlags().getCellStyle(
					tableStyle.getColor());
			formats[i] = createCellFormat(attrs, name, 
					tableStyle.getStyle());
		}
		return formats;
	}

	@Override
	public String[] getStyleNames() {
		if(sheet == null)
			return null;
		return styleTable.getAllStyleNames();
	}

	@Override
	public int getStyleCount() {
		return styleTable.getAllStyleNames().length;
	}

	/**
	 * Builds or refreshes the named style from a range and saves it with storeStyle. Here the
	 * booleans mark which attribute groups the range carries: bold for a format id, wrap text for
	 * a background, underline for a color change, strikethrough for a border change, italic for an
	 * italic change.
	 */
	public FormatStyle createStyleFromRange(String styleName, SheetRange range){
		if(range != null){
			FormatStyle style = getStyle(styleName);
			// When getStyle yields null, a fresh CellFormat is named after the style so storeStyle
			// can key it.
			if(style == null){
				style = new CellFormat();
				style.setFontName(styleName);
			}
			// The range must be a RangeAdapter whose cell attributes are a CellStyle2; both are
			// cast without checks.
			CellStyle2 attrs = (CellStyle2)range.getCellAttributes();
			if(attrs.getFormatId() != -1){
				style.setBold(true);
				style.setAlignment((CellStyle2)attrs.clone());
			}else
				style.setBold(false);
			if(attrs.getBackgroundId() != -1){
				style.setWrapText(true);
				int shadingindex = attrs.hasBackground ? attrs.backgroundIndex : 0;
				style.setShading(StyleUtils.readStyle(sheet.getHandle(), 
						268435479, shadingindex));
			}else
				style.setWrapText(false);
			// lets the range work out which attribute groups it changed
			range.updateChangeFlags();
			// Color and border are copied only when their flag is set; otherwise the style keeps
			// whatever getStyle supplied.
			if(((RangeAdapter)range).colorChanged){
				style.setUnderline(true);
				style.setColor(attrs.getColor());
			}else
				style.setUnderline(false);
			if(((RangeAdapter)range).borderChanged){
				style.setStrikethrough(true);
				style.setBorder(attrs.getFont());
			}else
				style.setStrikethrough(false);
			if(((RangeAdapter)range).italicChanged)
				style.setItalic(true);
			else
				style.setItalic(false);
			storeStyle(style);
			return style;
		}
		// 63 is 0x3f, so createCellFormat decodes all five flags as true.
		CellFormat format = createCellFormat(sheet.getBaseStyle(), styleName, (short)63);
		storeStyle(format);
		return format;
	}

	@Override
	public void storeStyle(FormatStyle style) {
		// The font name is the registry key, so a style without one is ignored.
		if(sheet == null || names == null || style == null
				|| (style != null && style.getFontName() == null))
			return;
		String name = style.getFontName();
		CellStyle2 attrs = buildAttributes(style);
		SheetFlags flags = sheet.getSheetFlags();
		ObjectAttribute tableStyle = styleTable.findStyleByName(name);
		short st = encodeFlags(style);
		long lst = ((long)st) << 32;
		if(tableStyle != null && tableStyle.getGroup() == 0){
			sheet.applyDefaultStyle(attrs);
			tableStyle.setStyle(st);
			tableStyle.setColor(flags.indexOfStyle(attrs));
			return;
		}
		// Unlike setStyle, no cells are touched; only the table entry is created or updated and
		// registered.
		if(tableStyle == null)
			tableStyle = new ObjectAttribute(name);
        tableStyle.setStyle(st);
        tableStyle.setColor(flags.indexOfStyle(attrs));
        styleTable.registerStyle(tableStyle);
	}

	@Override
	public void removeStyle(String styleName) {
		styleTable.removeStyleByName(styleName);
	}

	@Override
	public void importStyles(String path) {
		if(sheet == null || path == null) return;
		String[] names = styleTable.getAllStyleNames();
		Vector import_names = new Vector();
		// Opens the book at path and reads the names of that book's own style table.
		SpreadsheetView lsheet_sheet = sheet.getAppContext().getBookManager().openBook(path, true).getView();
		String[] lSheetNames = ((StyleManager)lsheet_sheet.findEntry(1)).getAllStyleNames();
		if(lSheetNames == null) return;
		int length = lSheetNames.length;
		// Walks the source names from last to first, comparing each with this table's names; with
		// an empty local table nothing is queued.
		while(length-- > 0){
			String ln = lSheetNames[length];
			for(int j = 0; j < names.length; j++){
				if(!names[j].equals(ln))
					import_names.add(ln);
			}
		}
		if(import_names != null){
			StyleManager mngr = (StyleManager)lsheet_sheet.findEntry(1);
			for(int i = 0; i < import_names.size(); i++){
				String nm = (String)import_names.get(i);
				ObjectAttribute tables = mngr.findStyleByName(nm);
				// Copies the source entry's cell style into this sheet's attribute table and puts
				// the returned index on a clone of the entry, so the registered entry points at
				// the copy here.
				int cellindex = AttrTable.copyAttribute(
		    			sheet.getHandle(), 
						lsheet_sheet.getHandle(),
						268435484, tables.getColor(),
						0);
				ObjectAttribute style = (ObjectAttribute)tables.clone();
				style.setColor(cellindex);
				styleTable.registerStyle(style);
			}
		}
	}
	
	public short copyFlags(String style){
		return styleTable.getStyleIdByName(style);
	}
	
	public int getStyleIndex(String styleName){
		return styleTable.getStyleIndex(styleName);
	}
	
	public boolean isStyleDefined(String styleName){
		ObjectAttribute tableStyle = styleTable.findStyleByName(styleName);
		// A name with no entry is undefined; an existing entry counts only when its group is 0 or
		// more.
		return tableStyle != null ? tableStyle.getGroup() >= 0 : false;
	}
	
	public CellStyle2 getStyleAttributes(String styleName){
		return sheet.getSheetFlags().getCellStyle(
				styleTable.getStyleIndex(styleName));
	}
	
	public CellStyle2 mergeAttributes(int attrs, CellStyle2 attr){
		return sheet.getSheetFlags().putStyle(
				attrs, attr);
	}
	
	/**
	 * Creates the entry if needed, overwrites its flag word and cell-style index, then registers
	 * it; there is no group-0 case here.
	 */
	public void putStyle(String styleName, short flags, int cellattr){
		ObjectAttribute tableStyle = styleTable.findStyleByName(styleName);
		if(tableStyle == null)
			tableStyle = new ObjectAttribute(styleName);
		tableStyle.setStyle(flags);
		tableStyle.setColor(cellattr);
        styleTable.registerStyle(tableStyle);
	}
	
	public void putStyleWithFlags(String styleName, long flags, CellStyle2 attr){
		// The long is cast to short, keeping only its low 16 bits: 0x10003L becomes 3.
		putStyle(styleName, (short)flags, sheet.getSheetFlags().indexOfStyle(attr));
	}
	
	private CellFormat createCellFormat(CellStyle2 attrs, String styleName, short flags){
		CellFormat format = new CellFormat();
		// Without attributes a blank CellStyle2 is used and all five booleans are set true
		// whatever the flags say.
		if(attrs == null){
			attrs = new CellStyle2(sheet.getDocument());
			format.setWrapText(true);
			format.setUnderline(true);
			format.setStrikethrough(true);
			format.setItalic(true);
			format.setBold(true);
		}else{
			// Decodes the bits encodeFlags writes; flags 0x09 give bold and underline, the rest
			// false.
			format.setWrapText((flags & 0x10) != 0);
			format.setUnderline((flags & 8) != 0);
			format.setStrikethrough((flags & 4) != 0);
			format.setBold((flags & 1) != 0);
			format.setItalic((flags & 2) != 0);
		}
		// Shading is read at the attribute's background index, or at index 0 when it has no
		// background.
		int shadingindex = attrs.hasBackground ? attrs.backgroundIndex : 0;
		format.setShading(StyleUtils.readStyle(sheet.getHandle(), 
				268435479, shadingindex));
		format.setColor(attrs.getColor());
		format.setBorder(attrs.getFont());
		// The style name goes into the font-name field, where setStyle and storeStyle read it back
		// as the key.
		format.setAlignment((CellStyle2)attrs.clone());
		format.setFontName(styleName);
		return format;
	}
	
	private CellStyle2 buildAttributes(FormatStyle style){
		CellStyle2 attrs = new CellStyle2(sheet.getDocument());
		// The shading must be a FormatAttributes or null; its background index also feeds the
		// BackgroundSpec below.
		attrs.backgroundIndex = StyleUtils.applyStyleFlags(
				(FormatAttributes)style.getShading(), sheet.getHandle(), 268435479);
		BackgroundSpec spec = new BackgroundSpec();
		spec.setIndex(attrs.backgroundIndex);
		ChartStyle color = (ChartStyle)style.getColor();
        CharacterStyle border = (CharacterStyle)style.getBorder();
        FormatSettings align = attrs.createSettings(
        		style.getAlignment());
		// All six switches are true, so every group is built into the result; a null result falls
		// back to a blank CellStyle2, so callers get a non-null value.
		CellStyle2 done = FormatDialogHelper.buildCellStyle(sheet.getDocument(), 
				true, true, true, true, true, true, 
				align, color, spec, border);
		if(done == null)
			done = new CellStyle2(sheet.getDocument());
		return done;
	}
	
	// bits: 1 bold, 2 italic, 8 underline, 4 strikethrough, 0x10 wrap text
	private short encodeFlags(FormatStyle style){
		// st starts at 0, so the masking branches leave it unchanged and only the set bits count;
		// bold plus wrap text gives 0x11.
		short st = 0;
		if(style.isBold())
			st |= 1;
		else 
			st &= 0x1e;
		if(style.isItalic())
			st |= 2;
		else 
			st &= 0x1d;
		if(style.isUnderline())
			st |= 8;
		else 
			st &= 0x17;	
		if(style.isStrikethrough())
			st |= 4;
		else 
			st &= 0x1b;	
		if(style.isWrapText())
			st |= 0x10;
		else 
			st &= 0xf;	
		return st;
	}
}
