/*
 * Paints a small preview of a table of contents: a white page area, a caption, a blue heading and
 * then one line per entry. setLevels takes a flat array of entries in groups of three and turns it
 * into (text, level) pairs ordered by level. paintIcon picks a layout from layoutMode and hands
 * the pairs to paintSimple, paintNumbered or paintDetailed. Each of these moves a running top
 * coordinate down the page and draws every line through drawEntry. drawEntry can add a page number
 * and call drawLeader for a leader line. The setters only store flags, which are read at the next
 * paint.
 */
package app.toc;

import static emo.ebeans.UIConstants.DPIAdjust;

import emo.ebeans.UIConstants;

import app.editor.input.SelectionUtil;

import ui.LayoutMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Extends JPanel so paintIcon can call the panel's own paintComponent. Implements Icon so the
 * preview can be shown wherever Swing expects an icon, at the fixed size passed to the
 * constructor.
 */
public class TocIcon extends JPanel implements Icon {
	
	private static final long serialVersionUID = 1L;
	private String title;
	private Font font;
	private int width;
	private int height;
	private int layoutMode;

	/**
	 * Holds (String text, Integer level) pairs, with the text at even indices and the level at the
	 * next odd index.
	 */
	private Object[] items;
	/**
	 * Flat groups of three taken from setLevels. When useEntryArray is set, the painters also read
	 * display text directly from index 8 + level.
	 */
	private String[] entries;
	
	private boolean boldHeading;
	private boolean showNumbers;
	private boolean useEntryArray;
	private boolean levelInLastColumn = true;
	private boolean withLeader;
	private int lineStyle;
	
	private boolean indented;
	private boolean compact;
	private boolean pending;

	/**
	 * The layout is null and the font starts at the shared UI font. Every later size is derived
	 * from that font or from DPIAdjust.
	 */
	public TocIcon(String title, int width, int height) {
		super(null);
		this.title = title;
		this.width = width;
		this.height = height;
		this.font = UIConstants.FONT;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		super.paintComponent(g);
		// indented is worked out again on each paint from the current compact and useEntryArray
		// flags, so setters called between paints take effect.
		indented = compact || useEntryArray;
		boolean enabled = c.isEnabled();
		g.setColor(Color.WHITE);
		// The white page is inset by 8 scaled pixels on the left and right and 10 on the top and
		// bottom of the icon area.
		g.fillRect(DPIAdjust(8), DPIAdjust(10), width-DPIAdjust(16), height-DPIAdjust(20));
		if (SelectionUtil.isSystemIssueContaining("centos"))
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(enabled ? UIConstants.WINDOW_FONTCOLOR : UIConstants.OBJECT_DARKER_BACKCOLOR);
		g.drawString(title, DPIAdjust(20), DPIAdjust(23));
		g.setColor(new Color(0x2E74B5));
		// The heading uses the base font at 10/8 of its size, so a 12-point base font gives a
		// 15-point heading.
		g.setFont(new Font(font.getFontName(), font.getStyle(), font.getSize()*10/8));
		g.drawString("目录", DPIAdjust(10), DPIAdjust(40));
		g.setFont(font);
		g.setColor(enabled ? UIConstants.WINDOW_FONTCOLOR : UIConstants.OBJECT_DARKER_BACKCOLOR);
		// Only modes 0, 2 and 5 draw entries; any other mode shows just the title and heading.
		// Every mode needs items, which only setLevels fills.
		if(layoutMode == 0) {
			paintSimple(g);
		}else if(layoutMode == 2) {
			paintNumbered(g);
		}else if(layoutMode == 5) {
			paintDetailed(g);
		}
	}
	
	/**
	 * Every level gets the same row height. The x position is level*6-5 before DPI scaling, so
	 * level 1 starts at 1 and level 3 at 13.
	 */
	private void paintSimple(Graphics g) {
		FontMetrics fm = g.getFontMetrics(font);
		Font f14 = new Font(font.getFontName(), Font.PLAIN, DPIAdjust(14)*10/12);
		FontMetrics fm2 = g.getFontMetrics(f14);
		int top = LayoutMetrics.rowHeight*2;
		if(indented)
			g.setFont(f14);
		for(int i=0; i<items.length; i+=2) {
			int level = (Integer)items[i+1];
			drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, DPIAdjust(level*6-5), top+DPIAdjust(16), compact ? fm2 : fm);
			top += LayoutMetrics.rowHeight;
		}
	}
	
	private void paintNumbered(Graphics g) {
		Font f12 = new Font(font.getFontName(), font.getStyle(), font.getSize()*10/12);
		Font f16b = new Font(font.getFontName(), Font.BOLD | Font.ITALIC, DPIAdjust(16)*10/12);
		Font f14b = new Font(font.getFontName(), Font.BOLD, DPIAdjust(14)*10/12);
		FontMetrics fm1 = g.getFontMetrics(f16b);
		FontMetrics fm2 = g.getFontMetrics(f14b);
		FontMetrics fm3 = g.getFontMetrics(f12);
		int top = LayoutMetrics.rowHeight*2;
		// Level 1 is bold italic and level 2 is bold. Each of these moves down by its own font
		// height plus the gap. Deeper levels move down by one fixed row. Levels below 1 are
		// skipped and draw nothing.
		for(int i=0; i<items.length; i+=2) {
			int level = (Integer)items[i+1];
			if (level == 1) {
				g.setFont(f16b);
				boldHeading = true;
				drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, 1, top+DPIAdjust(16), fm1);
				top += fm1.getHeight() + LayoutMetrics.gap;
			} else if (level == 2) {
				g.setFont(f14b);
				boldHeading = true;
				// Without indentation, level 2 lines up with level 1 at x = 1. Deeper levels step
				// in by (level-1)*6, so level 3 is at 12 before scaling.
				drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, indented ? DPIAdjust(level*6-5) : 1, top+DPIAdjust(16), fm2);
				top += fm2.getHeight() + LayoutMetrics.gap;
			} else if (level > 2) {
				g.setFont(font);
				boldHeading = false;
				drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, indented ? DPIAdjust(level*6-5) : DPIAdjust((level-1)*6), top+DPIAdjust(16), fm3);
				top += LayoutMetrics.rowHeight;
			}
		}
	}
	
	private void paintDetailed(Graphics g) {
		Font f12 = new Font(font.getFontName(), font.getStyle(), font.getSize()*10/12);
		Font f16b = new Font(font.getFontName(), Font.BOLD, DPIAdjust(16)*10/12);
		FontMetrics fm1 = g.getFontMetrics(f16b);
		Font f12i = new Font(font.getFontName(), Font.ITALIC, font.getSize()*10/12);
		FontMetrics fm2 = g.getFontMetrics(f12i);
		FontMetrics fm3 = g.getFontMetrics(f12);
		int top = LayoutMetrics.rowHeight*2;
		// Level 1 is bold and is followed by a fixed 10 scaled pixels of extra space. Level 3
		// alone is italic. Every other level of 2 or more uses the plain base font.
		for(int i=0; i<items.length; i+=2) {
			int level = (Integer)items[i+1];
			if (level == 1) {
				g.setFont(f16b);
				boldHeading = true;
				drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, indented ? DPIAdjust(level*6-5) : 1, top+DPIAdjust(16), fm1);
				top += fm1.getHeight() + DPIAdjust(10);
			} else if (level == 3) {
				g.setFont(f12i);
				boldHeading = false;
				drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, indented ? DPIAdjust(level*6-5) : DPIAdjust((level-1)*6), top+DPIAdjust(16), fm2);
				top += LayoutMetrics.rowHeight;
			} else if (level > 1 && level != 3) {
				g.setFont(font);
				boldHeading = false;
				drawEntry(g, useEntryArray ? entries[8 + level] : (String)items[i], level, indented ? DPIAdjust(level*6-5) : DPIAdjust((level-1)*6), top+DPIAdjust(16), fm3);
				top += LayoutMetrics.rowHeight;
			}
		}
	}

	/**
	 * The page number shown is 2*level-1, so a level-3 entry shows 5. Without a leader, the number
	 * is joined to the text after a comma, giving "text,5".
	 */
	private void drawEntry(Graphics g, String text, int level, int x, int y, FontMetrics fm) {
		x += LayoutMetrics.offsetX;
		y += LayoutMetrics.offsetY;
		if (showNumbers) {
			if (withLeader) {
				// The measured width of the text decides two things: whether the number fits at
				// the right edge, and where the leader starts.
				int indent = (int)fm.getStringBounds(text, g).getWidth();
				if (indent <= width-LayoutMetrics.rowHeight) {
					// The number is placed one row height in from the right edge of the icon,
					// whatever the text length.
					g.drawString(""+(2*level-1), width-LayoutMetrics.rowHeight, y);
				}
				g.drawString(text, x, y);
				if (indent <= width - DPIAdjust(30)) {
					// The leader starts one gap after the end of the text and runs to 30 scaled
					// pixels short of the right edge.
					drawLeader((Graphics2D)g, lineStyle, x+indent+LayoutMetrics.gap, y);
				}
			} else {
				g.drawString(text+","+(2*level-1), x, y);
			}
		} else {
			g.drawString(text, x, y);
		}
	}

	/**
	 * Styles 1 and 3 are dotted lines with different gaps, 2 is dashed 5 on and 5 off, and 4 is a
	 * 2-pixel dotted line. A style of 0 or below draws nothing. A style above 4 draws a line with
	 * whatever stroke the graphics already has.
	 */
	private void drawLeader(Graphics2D g2d, int style, int x1, int y) {
		if (style == 1) {
			g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 2, new float[]{1, 3}, 1));
		} else if (style == 2) {
			g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, new float[]{5, 5}, 0));
		} else if (style == 3) {
			g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 2, new float[]{1, 1}, 1));
		} else if (style == 4) {
			g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 2, new float[]{1, 3}, 1));
		}
		if (style > 0) {
			g2d.drawLine(x1, y, width-DPIAdjust(30), y);
		}
	}

	// entries come in groups of three: the text followed by two level columns
	private void buildItems() {
		// The outer loop runs over levels 1 to 9 in order, so the pairs come out grouped by level.
		// For example, with triples (A,_,2) and (B,_,1) and levelInLastColumn set, the result is
		// [B,1,A,2].
		Vector<Object> v = new Vector<Object>();
		for(int k=1; k<=9; k++) {
			for(int i=0; i<entries.length; i+=3) {
				if (entries[i+(levelInLastColumn ? 2 : 1)].trim().length() >= 0) {
					int level = -1;
					try {
						// The level is read from the third column of each triple when
						// levelInLastColumn is true, and from the second column otherwise. Text
						// that is not a number leaves the level at -1, which never matches any k.
						level = Integer.valueOf(entries[i + (levelInLastColumn ? 2 : 1)].trim());
					} catch(NumberFormatException nfe) {
						// not a number: level stays -1
					}
					if (level == k){
						v.add(entries[i]);
						v.add(level);
					}
				}
			}
		}

		// use default level set
		if (v.size() < 1) {
			// The fallback uses the text of the first nine triples as levels 1 to 9. This needs at
			// least 25 elements in entries.
			for(int i=0; i<9; i++) {
				v.add(entries[i*3]);
				v.add(i+1);
			}
		}
		items = v.toArray();
	}

	/**
	 * This must be called before painting in modes 0, 2 or 5. Changing levelInLastColumn
	 * afterwards has no effect until setLevels is called again.
	 */
	public void setLevels(String[] entries) {
		this.entries = entries;
		buildItems();
	}

	public void setLevelInLastColumn(boolean levelInLastColumn) {
		this.levelInLastColumn = levelInLastColumn;
	}

	public void setRightAligned(boolean withLeader) {
		this.withLeader = withLeader;
	}

	public void setLeader(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void setStyle(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public void setShowPageNumbers(boolean showNumbers) {
		this.showNumbers = showNumbers;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setUseEntryArray(boolean useEntryArray) {
		this.useEntryArray = useEntryArray;
	}

	/**
	 * After release, painting fails until a font and levels are set again.
	 */
	public void release(){
		font=null;
		entries=null;
		items=null;
	}

}
