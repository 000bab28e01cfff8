/*
 * Holds mutable text style settings: font name and size, colour, line spacing and height, and
 * vectors of paragraphs, ranges, texts, levels, marks, tabs and spans, plus a history list.
 * getFont builds a font from the name and point size, and setFont converts a font's size back to
 * points. The texts and levels vectors are written together by row, while clearTexts empties texts
 * and ranges. reset clears and drops the lists. A clone shares every list with its original.
 */
package g.a2.b.text;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;

import emo.ebeans.UIConstants;

import app.chart.style2.CharacterStyle;
import office.syntax.color.ColorNames;
import office.wp.attrs.TextWrapper;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

public class TextStyleData implements Cloneable, ColorNames{
	
	/**
	 * The defaults are the first scheme font and size 10.
	 */
	private String fontName = UIConstants.FONT_SCHEME[0]; //初始字体
	private int startIndex;
	private float fontSizeValue = 10;//初始字体大小
	private Color color; 	//字体颜色 
	private Vector paragraphs; //段落
	private Vector ranges;
	private Vector texts;
	private Vector levels;
	private Vector marks;
	private Vector tabs;
	private Vector spans;
	private CharacterStyle parentStyle; // 记录父样式
	private TextWrapper owner;
	private boolean enabled;
	private ArrayList history;
	private boolean[] selected;
	private int lineSpacing; 	//行间距
	private float lineHeight;
	private int count; //计数
	private boolean wrapped; 	// 换行
	
	public TextStyleData() {
	}

	public TextStyleData(float fontSize) {
		this.fontSizeValue = fontSize;	
	}
	  
	@Override
	public Object clone() {
		 // Object.clone is shallow, so the vectors, history and arrays stay shared between a clone
		 // and its original.
		 try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
	}
	 
	

	@Override
	public Vector getParagraphs() {
		return paragraphs;
	}
	
	@Override
	public void setParagraphs(Vector paragraphs) {
		this.paragraphs = paragraphs;
	}
	
	@Override
	public Vector getTexts() {
		return texts;
	}
	
	@Override
	public void setTexts(Vector texts) {
		this.texts = texts;
	}
	
	@Override
	public Vector getRanges() {
		return ranges;
	}
	
	@Override
	public void setRanges(Vector ranges) {
		this.ranges = ranges;
	}
	
	public FamilyFont getFont(){
		Font font = null;
		
		// fontSizeValue is passed as a point size.
		font = FontCache.getPointFont(fontName, Font.PLAIN, fontSizeValue);
		
		return FontCache.toFamilyFont(font);
	}
	
	public void setFont(FamilyFont font) {
		
		fontName = font.getFontName(); 
		// The size is divided by POINT_TO_PIXEL and truncated to whole points, so 10.9 becomes 10.
		fontSizeValue = (int) (font.getSize() / DlgUtility.POINT_TO_PIXEL); 
	}
	
	@Override
	public Vector getLevels() {
		return levels;
	}

	@Override
	public void setLevels(Vector levels) {
		this.levels = levels;
	}

	public Vector getMarks() {
		return marks;
	}
	
	public void setMarks(Vector marks) {
		this.marks = marks;
	}
	
	public Vector getTabs() {
		return tabs;
	}
	
	public void setTabs(Vector tabs) {
		this.tabs = tabs;
	}
	
	public TextWrapper getOwner() {
		return owner;
	}

	public void setOwner(TextWrapper owner) {
		this.owner = owner;
	}
	
	@Override
	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getLineSpacing() {
		return lineSpacing;
	}

	@Override
	public void setLineSpacing(float lineSpacing) {
		// Rounded to the nearest int; 1.5 becomes 2.
		this.lineSpacing = Math.round(lineSpacing);
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setSpans(Vector spans) {
		this.spans = spans;
	}
	
	public Vector getSpans() {
		return spans;
	}
	
	public void setSelected(boolean[] selected) {
		this.selected = selected;
	}

	public boolean[] getSelected() {
		return selected;
	}
	
	public void setHistory(ArrayList history) {
		this.history = history;
	}

	public ArrayList getHistory() {
		return history;
	}
	
	@Override
	public void setTextAt(int row, String token, int type) {
		// Both vectors must exist and already contain the row; the type becomes that row's level.
		texts.set(row, token);
		levels.set(row, type);
	}
	
	@Override
	public String getFontName() {
		return fontName;
	}

	@Override
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	@Override
	public float getFontSize() {
		return fontSizeValue;
	}

	@Override
	public void setFontSize(float fontSize) {
		this.fontSizeValue = fontSize;
	}
	
	public float getLineHeight() {
		return this.lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}
	
	public boolean isWrapped() {
		return wrapped;
	}
	
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}
	
	@Override
	public void clearTexts() {
		// Only ranges and texts are emptied, and levels keep their entries; both vectors must be
		// non-null.
		ranges.clear();
		texts.clear();
	}
	
	public CharacterStyle getParentStyle() {
		return parentStyle;
	}

	public void setParentStyle(CharacterStyle parentStyle) {
		this.parentStyle = parentStyle;
	}

	public void reset() {
		// Each list is cleared before being dropped, which also empties it for any clone sharing
		// it. Afterwards fontName is null, while the size, spacing and flags keep their values.
		color = null;
		
		if (paragraphs != null) {
			paragraphs.clear();
			paragraphs = null;
		}
		
		if (ranges != null) {
			ranges.clear();
			ranges = null;
		}
		
		if (texts != null) {
			texts.clear();
			texts = null;
		}
		
		if (levels != null) {
			levels.clear();
			levels = null;
		}
		
		if (marks != null) {
			marks.clear();
			marks = null;
		}
		
		if (tabs != null) {
			tabs.clear();
			tabs = null;
		}
		
		owner = null;		
		fontName = null;
		
		if (spans != null) {
			spans.clear();
			spans = null;
		}
		
		if (history != null) {
			history.clear();
			history = null;
		}
		
		parentStyle = null;
	}

	
}
