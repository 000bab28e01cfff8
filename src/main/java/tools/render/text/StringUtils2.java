package tools.render.text;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Drawing of text in a font that may not show all of it (a symbol font, a font of another
 * script), as font lists and previews draw font names in their own fonts.
 */
public final class StringUtils2 {

	private StringUtils2() {
	}

	/**
	 * Draws the text with its baseline at x, y in the font. Characters the font cannot show are
	 * drawn in the dialog font of the same style and size; where it can show none of the text,
	 * the label is drawn in the dialog font instead. The graphics keeps its own font.
	 */
	public static void drawString(Graphics2D g, Font font, String text, String label, int x, int y) {
		if (text == null || text.length() == 0) {
			return;
		}
		Font old = g.getFont();
		Font fallback = new Font(Font.DIALOG, font.getStyle(), font.getSize());
		try {
			if (font.canDisplayUpTo(text) == -1) {
				g.setFont(font);
				g.drawString(text, x, y);
				return;
			}
			boolean any = false;
			for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
				if (font.canDisplay(text.codePointAt(i))) {
					any = true;
					break;
				}
			}
			if (!any) {
				g.setFont(fallback);
				g.drawString(label != null ? label : text, x, y);
				return;
			}
			int start = 0;
			boolean shown = font.canDisplay(text.codePointAt(0));
			for (int i = 0; i <= text.length(); i = i < text.length() ? text.offsetByCodePoints(i, 1) : i + 1) {
				boolean next = i < text.length() && font.canDisplay(text.codePointAt(i));
				if (i == text.length() || next != shown) {
					String run = text.substring(start, i);
					Font f = shown ? font : fallback;
					g.setFont(f);
					g.drawString(run, x, y);
					x += g.getFontMetrics(f).stringWidth(run);
					start = i;
					shown = next;
				}
			}
		} finally {
			g.setFont(old);
		}
	}
}
