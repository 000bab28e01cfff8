package vba.excel;

import app.format2.CellStyle2;
import app.sheet.selection2.FormatRegistry;
import emo.interfaces.ss.ma.FormatStyle;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Macro view of one named cell style of a workbook. Every change reads the style's cell attributes
 * from the registry, edits a copy and stores it back under the same name, so the cells and the
 * style table pick it up together. Font and Borders objects with this style as parent route their
 * font and border properties here.
 */
public class Style extends OfficeBaseImpl {
	private static final short clsid = 2195;
	private String name;
	private FormatRegistry mStyles;

	public Style(Object application, Object parent, String name, FormatRegistry styles) {
		super(application, parent);
		this.name = name;
		this.mStyles = styles;
	}

	/** The registry's description of this style, as handed to a range that applies it. */
	public FormatStyle getMStyle() {
		return mStyles.getStyle(name);
	}

	public Font getFont() {
		return (Font) invoke(this, "getFontImpl", null, null);
	}

	public Font getFontImpl() {
		writeLog("Style::getFont");
		return new Font(getApplication(), this, null);
	}

	public Borders getBorders() {
		return (Borders) invoke(this, "getBordersImpl", null, null);
	}

	public Borders getBordersImpl() {
		writeLog("Style::getBorders");
		return new Borders(getApplication(), this, null, this);
	}

	/** Bold is on for -1 (True) and 1; any other value turns it off. */
	public void setBold(int value) {
		CellStyle2 attrs = attributes();
		attrs.setBold(value == -1 || value == 1);
		store(attrs);
	}

	public Boolean getBold() {
		return Boolean.valueOf(attributes().bold);
	}

	/** Italic is on for -1 (True) and 1; any other value turns it off. */
	public void setItalic(int value) {
		CellStyle2 attrs = attributes();
		attrs.setItalic(value == -1 || value == 1);
		store(attrs);
	}

	public Boolean getItalic() {
		return Boolean.valueOf(attributes().italic);
	}

	/** Sets the font colour of the style. */
	public void setColor(Color color) {
		CellStyle2 attrs = attributes();
		attrs.setColor(null, color);
		store(attrs);
	}

	/** The font colour of the style, null when it has none. */
	public Color getColor() {
		return attributes().getColor();
	}

	/** Sets the font name of the style. */
	public void setName(String fontName) {
		CellStyle2 attrs = attributes();
		attrs.fontName = fontName;
		attrs.fontNameSet = attrs.hasFontName = true;
		attrs.updateFont();
		store(attrs);
	}

	public void setSize(float size) {
		CellStyle2 attrs = attributes();
		attrs.fontSize = size;
		attrs.fontSizeSet = attrs.hasFontSize = true;
		attrs.updateFont();
		store(attrs);
	}

	public float getSize() {
		return attributes().fontSize;
	}

	/**
	 * Sets the colour of the edges that target stands for: the one edge of a Border, or the four
	 * outer edges of a Borders collection.
	 */
	public void setColor(Color color, Object target) {
		CellStyle2 attrs = attributes();
		int[] edges = edges(target);
		for (int i = 0; i < edges.length; i++) {
			setEdge(attrs, edges[i], null, null, color);
		}
		store(attrs);
	}

	/** The colour of the target's edges, or null when they have none or differ. */
	public Color getColor(Object target) {
		CellStyle2 attrs = attributes();
		int[] edges = edges(target);
		Color color = edgeColor(attrs, edges[0]);
		for (int i = 1; i < edges.length; i++) {
			Color c = edgeColor(attrs, edges[i]);
			if (c == null ? color != null : !c.equals(color)) {
				return null;
			}
		}
		return color;
	}

	/** Sets the line style code and width of the target's edges. */
	public void setLineStyle(int lineStyle, float width, Object target) {
		CellStyle2 attrs = attributes();
		int[] edges = edges(target);
		for (int i = 0; i < edges.length; i++) {
			setEdge(attrs, edges[i], Integer.valueOf(lineStyle), Float.valueOf(width), null);
		}
		store(attrs);
	}

	/** The line style code of the target's edges, -3 when they differ. */
	public int getLineStyle(Object target) {
		CellStyle2 attrs = attributes();
		int[] edges = edges(target);
		int style = edgeStyle(attrs, edges[0]);
		for (int i = 1; i < edges.length; i++) {
			if (edgeStyle(attrs, edges[i]) != style) {
				return -3;
			}
		}
		return style;
	}

	/** The line width of the target's edges, -3 when they differ. */
	public float getLineWidth(Object target) {
		CellStyle2 attrs = attributes();
		int[] edges = edges(target);
		float width = edgeWidth(attrs, edges[0]);
		for (int i = 1; i < edges.length; i++) {
			if (edgeWidth(attrs, edges[i]) != width) {
				return -3.0f;
			}
		}
		return width;
	}

	/** A copy of the style's cell attributes, safe to edit without touching cells sharing them. */
	private CellStyle2 attributes() {
		CellStyle2 attrs = mStyles.getStyleAttributes(name);
		if (attrs == null) {
			throw new MacroRunException("对象错误");
		}
		return (CellStyle2) attrs.clone();
	}

	/** Stores the edited attributes under the style's name, keeping its include flags. */
	private void store(CellStyle2 attrs) {
		mStyles.putStyleWithFlags(name, mStyles.copyFlags(name), attrs);
	}

	/** Border indices (xlDiagonalDown 5 .. xlEdgeRight 10) of a Border, or the outer four of Borders. */
	private int[] edges(Object target) {
		if (target instanceof Border) {
			return new int[] {((Border) target).index};
		}
		return new int[] {7, 8, 9, 10};
	}

	private void setEdge(CellStyle2 a, int edge, Integer style, Float width, Color color) {
		switch (edge) {
		case 5:
			if (style != null) { a.diagonalDownStyle = style.intValue(); a.diagonalDownWidth = width.floatValue(); }
			if (color != null) a.diagonalDownColor = color;
			a.diagonalDownSet = a.hasDiagonalDown = true;
			break;
		case 6:
			if (style != null) { a.diagonalUpStyle = style.intValue(); a.diagonalUpWidth = width.floatValue(); }
			if (color != null) a.diagonalUpColor = color;
			a.diagonalUpSet = a.hasDiagonalUp = true;
			break;
		case 7:
			if (style != null) { a.leftStyle = style.intValue(); a.leftWidth = width.floatValue(); }
			if (color != null) a.leftColor = color;
			a.leftSet = a.hasLeftBorder = true;
			break;
		case 8:
			if (style != null) { a.topStyle = style.intValue(); a.topWidth = width.floatValue(); }
			if (color != null) a.topColor = color;
			a.topSet = a.hasTopBorder = true;
			break;
		case 9:
			if (style != null) { a.bottomStyle = style.intValue(); a.bottomWidth = width.floatValue(); }
			if (color != null) a.bottomColor = color;
			a.bottomSet = a.hasBottomBorder = true;
			break;
		case 10:
			if (style != null) { a.rightStyle = style.intValue(); a.rightWidth = width.floatValue(); }
			if (color != null) a.rightColor = color;
			a.rightSet = a.hasRightBorder = true;
			break;
		default:
			throw new MacroRunException("无效参数");
		}
	}

	private int edgeStyle(CellStyle2 a, int edge) {
		switch (edge) {
		case 5: return a.diagonalDownStyle;
		case 6: return a.diagonalUpStyle;
		case 7: return a.leftStyle;
		case 8: return a.topStyle;
		case 9: return a.bottomStyle;
		case 10: return a.rightStyle;
		default: throw new MacroRunException("无效参数");
		}
	}

	private float edgeWidth(CellStyle2 a, int edge) {
		switch (edge) {
		case 5: return a.diagonalDownWidth;
		case 6: return a.diagonalUpWidth;
		case 7: return a.leftWidth;
		case 8: return a.topWidth;
		case 9: return a.bottomWidth;
		case 10: return a.rightWidth;
		default: throw new MacroRunException("无效参数");
		}
	}

	private Color edgeColor(CellStyle2 a, int edge) {
		switch (edge) {
		case 5: return a.diagonalDownColor;
		case 6: return a.diagonalUpColor;
		case 7: return a.leftColor;
		case 8: return a.topColor;
		case 9: return a.bottomColor;
		case 10: return a.rightColor;
		default: throw new MacroRunException("无效参数");
		}
	}
}
