/*
 * Applies text and formatting edits to a span of characters in an editor, either inside a sheet
 * cell or inside a Host range, depending on which constructor was used. Each method checks
 * fileRange first. In Host mode it reads the attributes at the span's offset, changes one property
 * and applies them back through the Host. In sheet mode it changes the cached CharacterStyle,
 * writes it over the span through the text service, then updates the cell and marks the sheet
 * dirty. The span's offset and length are fixed at construction.
 */
package app.sheet.selection2;

import java.awt.Color;

import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.chart.style2.CharacterStyle;
import app.text.attrs.FontAttributes;
import tools.word.model.Host;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.CustomBarActionListener;

public class CellFormatter implements CustomBarActionListener
{
	/**
	 * Set only by the Host constructor. When it is non-null, every method takes the Host branch
	 * and never touches sheet, cellRef or style, which stay null in that mode.
	 */
	private Host fileRange;
	private SheetModel2 sheet;
	private int column;
	private int row;
	private RowSpanElement cellRef;
	/**
	 * Absolute position in the editor: the caller's offset plus the start of the cell span or of
	 * the Host. For example, offset 3 in a span starting at 100 gives 103.
	 */
	private long offset;
	private TextEditor store;
	private int length;
	/**
	 * Read once at construction and changed in place by the sheet-branch setters, so successive
	 * calls build up on the same object, and getStyle returns it.
	 */
	private CharacterStyle style;
	
	public CellFormatter(SheetModel2 sheet, int column, int row, RowSpanElement cellRef, long offset, int length)
	{
		this.sheet = sheet;
	    this.column	= column;
		this.row = row;
		this.cellRef = cellRef;
		this.offset = offset + cellRef.getStartPosition(SheetUtils.getCellStyleHolder(sheet));
		this.store = EditorHelper.getNavigationService().getEditor(sheet.getBinder(), 7);
		this.length = length;
		// The style must be read after offset is made absolute, so it is the style found at the
		// span's first character.
		this.style = (CharacterStyle)EditorHelper.getTextService().getStyle(store, this.offset);
	}
	
	public CellFormatter(Host range, long offset, int length)
	{
		this.fileRange = range;
		this.length = length;
		// Offset becomes absolute by adding the Host's own offset. Sheet, cellRef and style are
		// not set here.
		this.offset = offset + range.getOffset();
		this.store = range.getEditor();
	}

	@Override
	public CellRange getRange() {
		// Neither mode exposes a range, so callers get null.
		return null;
	}

	@Override
	public String getText() {
		if(this.fileRange != null) {
			// The Host branch ignores offset and length and reads the Host's whole span from start
			// to end.
			long start = ((Host)fileRange).getStart();
			long end = ((Host)fileRange).getEnd();
			// getText takes a start and a count, so end - start is the length: start 10 and end 15
			// read 5 characters.
			return store.getText(start, end - start);
		}
		return store.getText(offset, length);
	}
    
    public void setText(String text) {		
    	if(this.fileRange != null) {
			long start = ((Host)fileRange).getStart();
			long end = ((Host)fileRange).getEnd();
			// Here replaceText takes start and end positions, and the new text keeps the
			// attributes found at the first replaced character.
			store.replaceText(text, start, end
				, store.getAttributeAt(start));
			return;
		}
    	
		store.replaceText(text, offset, offset + length
                 , store.getAttributeAt(offset - 1));
		// After the text changes, the sheet is told to refresh this cell and is marked dirty.
		// Every sheet-branch mutator ends with this same pair of calls.
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
    }
    
    public void refresh() {
    	// Deletes length characters from offset in both modes. Only the sheet branch then updates
    	// the cell.
    	store.remove(offset, length);
    	if(this.fileRange != null) {
    		return;
    	}
    	sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000);
    }

	@Override
	public void setWrapText(boolean wrap)
	{
		if(this.fileRange != null) {
			// Wrap reads its attributes through getBorderAttrs, while the other Host setters read
			// the attributes at offset through getBorderAt.
			FontAttributes fontAttr = fileRange.getBorderAttrs();
			fontAttr.setWrapText(wrap);
	    	fileRange.applyRangeStyle(offset, length, fontAttr, true);
	    	return;
		}
		
		// The cached style is changed, then written back over offset to offset + length with the
		// merge flag false.
		style.setWrapText(wrap);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setFillColor(Color color)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setFillColor( color );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setFillColor(color);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setShrink(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setShrink( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setShrink(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setLocked(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setLocked( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setLocked(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setHidden(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setHidden( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setHidden(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	// toggles bit 0 of the font style flags
	@Override
	public void setBold(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			int fontStyle = fa.getFontStyle();
			int flags;
			// Sets or clears the lowest flag: style 2 with value true gives 3, and style 3 with
			// value false gives 3 & 0xfe = 2.
			if(value)
				flags = fontStyle | 1;
			else
				flags = fontStyle & 0xfe;
			fa.setFontStyle(flags);
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		byte styleBits = style.getStyleBits();
		int flags;
		// The same rule is applied to the cached style's byte bits, which widen to int before the
		// mask.
		if(value)
			flags = styleBits | 1;
		else
			flags = styleBits & 0xfe;
		style.setFontStyle(flags);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	// toggles bit 1 of the font style flags
	@Override
	public void setItalic(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			int fontStyle = fa.getFontStyle();
			int flags;
			if(value)
				flags = fontStyle | 2;
			else
				flags = fontStyle & 0xfd;
			fa.setFontStyle(flags);
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		byte styleBits = style.getStyleBits();
		int flags;
		if(value)
			flags = styleBits | 2;
		else
			flags = styleBits & 0xfd;
		style.setFontStyle(flags);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setFontName(String fontName)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setFontName( fontName );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setFontName(fontName);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setFontSize(double size)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setFontSize( size );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setFontSize(size);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setCharacterScale(int scale)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setCharacterScale( scale );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setCharacterScale(scale);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public void setIndent(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setIndent( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setIndent(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setSubscript(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setSubscript( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setSubscript(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setStrike(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setStrike( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setStrike(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public void setVertical(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setVertical( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setVertical(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public void setBorderTop(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setBorderTop( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setBorderTop(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public void setBorderLeft(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setBorderLeft( value );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setBorderLeft(value);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setUnderlined(boolean value)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			if(value) {
				fa.setAlignment(1);
				fa.setFontColor(Color.BLACK);
			} else {
				fa.setAlignment(0);
				fa.setFontColor(null);
			}
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		if(value) {
			style.setAlignment(1);
			style.setFontColor(Color.BLACK);
		} else {
			style.setAlignment(0);
			style.setFontColor(null);
		}
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public void setFontColor(Color color)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setFontColor( color );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		style.setFontColor(color);
		EditorHelper.getTextService().setStyle(store, offset, length, style, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}

	@Override
	public void setAlignment(int alignment)
	{
		if(this.fileRange != null) {
			long index = this.offset;
			FontAttributes fa = fileRange.getBorderAt(index);
			fa.setAlignment( alignment );
			fileRange.applyRangeStyle(offset, length, fa, true);
			return;
		}
		
		// Unlike the other sheet setters, this starts from a new CharacterStyle's attributes, not
		// the cached style. Only alignment is set on top of those defaults, and the cached style
		// object is left unchanged.
		FontAttributes fontAttr = new CharacterStyle().toFontAttributes();
		fontAttr.setAlignment(alignment);
		EditorHelper.getTextService().setStyle(store, offset, length, fontAttr, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public void setStyle(FontAttributes chara)
	{
		if(this.fileRange != null) {
			// The given attributes go straight to the text. In the sheet branch the cached style
			// object is not changed.
			fileRange.applyRangeStyle(offset, length, chara, true);
			return;
		}
		
		EditorHelper.getTextService().setStyle(store, offset, length, chara, false);
		
		sheet.updateCell(column, row, cellRef);
		sheet.markDirty(0x02000000L);
	}
	
	@Override
	public FontAttributes getStyle()
	{
		if(this.fileRange != null) {
			// Host mode reads the attributes at the absolute offset on each call. Sheet mode
			// returns the object read at construction, as changed by later setters.
			return fileRange.getBorderAt(offset);
		}
		
		return this.style;
	}
	
}
