package emo.ebeans;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * Static helpers of the bean kit: placing components, registering them with their window,
 * measuring and painting text, and the small drawings (arrows, gradients, handles) the beans
 * share.
 */
public final class EBeanUtilities {

	private EBeanUtilities() {
	}

	/** Flag of getTextWidth/paintText: the text holds a mnemonic mark ("(X)" or "&X"). */
	public static final int MNEMONIC_TEXT = 0x20;
	/** Flag of paintText: draw with anti-aliased text. */
	public static final int ANTIALIAS = 0x100;

	private static final Graphics2D SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	/** The text last measured, painted by paintText when it gets no text of its own. */
	private static Object lastText;

	private static Cursor handCursor;

	// ----------------------------------------------------------------- window registration

	/**
	 * Registers the component's mnemonic with the window of dialog (an EListener, a weak
	 * reference to one, or a component inside one).
	 * @return the reference the component keeps to reach the window again, or null when there
	 *         is no window to register with
	 */
	public static WeakReference add(Object dialog, Component comp, int mnemonic) {
		EListener listener = toListener(dialog);
		if (listener == null) {
			return dialog instanceof WeakReference ? (WeakReference) dialog : null;
		}
		if (mnemonic != 0) {
			listener.addMnemonic(comp, mnemonic);
		}
		return dialog instanceof WeakReference ? (WeakReference) dialog : new WeakReference(listener);
	}

	/**
	 * Drops the component's mnemonic from the window the reference leads to.
	 */
	public static void remove(Component comp, Object reference) {
		EListener listener = toListener(reference);
		if (listener != null) {
			listener.removeMnemonic(comp);
		}
	}

	static EListener toListener(Object o) {
		if (o instanceof WeakReference) {
			o = ((WeakReference) o).get();
		}
		if (o instanceof EListener) {
			return (EListener) o;
		}
		if (o instanceof Component) {
			Window w = getWindow((Component) o);
			if (w instanceof EListener) {
				return (EListener) w;
			}
		}
		return null;
	}

	public static Object getReference(WeakReference reference) {
		return reference == null ? null : reference.get();
	}

	public static WeakReference weakReference(Object o) {
		return o == null ? null : new WeakReference(o);
	}

	/**
	 * The window holding the component (the component itself when it is one).
	 */
	public static Window getWindow(Component c) {
		while (c != null && !(c instanceof Window)) {
			c = c.getParent();
		}
		return (Window) c;
	}

	public static java.awt.Frame getFrame(Component c) {
		while (c != null && !(c instanceof java.awt.Frame)) {
			c = c.getParent();
		}
		return (java.awt.Frame) c;
	}

	// ----------------------------------------------------------------- placing

	/**
	 * Adds the component to the parent at x, y; a width or height of 0 or less takes the
	 * component's preferred one.
	 */
	public static void added(Component comp, Container parent, int x, int y, int width, int height) {
		if (comp.getParent() != parent) {
			parent.add(comp);
		}
		setBounds(comp, x, y, width, height);
	}

	/**
	 * Adds a control with its title label: the label at x, y and the shown component
	 * labelWidth further right (at x, y when there is no label). The label's mnemonic then
	 * leads to comp. The title is the ELabel, or the text of one to make.
	 * @param comp the control that takes the focus
	 * @param shown what goes into the parent (comp itself, or the scroll pane around it)
	 */
	public static void added(Component comp, Component shown, Container parent, int x, int y, Object title, int labelWidth) {
		ELabel label = title instanceof String ? new ELabel((String) title, mnemonicOf((String) title)) : (ELabel) title;
		if (label != null) {
			Dimension d = label.getPreferredSize();
			int h = shown.getPreferredSize().height;
			added(label, parent, x, y + Math.max(0, (h - d.height) / 2), labelWidth > 0 ? labelWidth : d.width, d.height);
			label.setLabelFor(comp);
			if (comp instanceof Titleable) {
				((Titleable) comp).setTitleLabel(label);
			}
			x += labelWidth > 0 ? labelWidth : d.width;
		}
		added(shown, parent, x, y, shown.getWidth(), shown.getHeight());
	}

	/**
	 * Moves the component (adding it to the parent when it is not there yet) to the bounds;
	 * a width or height of 0 or less takes the preferred one.
	 */
	public static void setBounds(Component comp, Container parent, int x, int y, int width, int height) {
		if (parent != null && comp.getParent() != parent) {
			parent.add(comp);
		}
		setBounds(comp, x, y, width, height);
	}

	private static void setBounds(Component comp, int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			Dimension d = comp.getPreferredSize();
			if (width <= 0) {
				width = d.width;
			}
			if (height <= 0) {
				height = d.height;
			}
		}
		comp.setBounds(x, y, width, height);
	}

	/**
	 * Puts the component into a scroll pane. Flags: 0x10 a vertical bar, 2 with it always
	 * shown; 0x08 or 0x20 a horizontal bar when needed; 4 no border.
	 */
	public static JScrollPane getPane(Component comp, int flags) {
		JScrollPane pane = new JScrollPane(comp);
		pane.setVerticalScrollBarPolicy((flags & 0x10) == 0 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
				: (flags & 2) != 0 ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
				: ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		pane.setHorizontalScrollBarPolicy((flags & 0x28) != 0 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
				: ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		if ((flags & 4) != 0) {
			pane.setBorder(null);
		} else {
			pane.setBorder(BorderFactory.createLineBorder(UIConstants.C2019_GENERAL_BORDER != null
					? UIConstants.C2019_GENERAL_BORDER : Color.GRAY));
		}
		pane.getViewport().setBackground(comp.getBackground());
		return pane;
	}

	/**
	 * Shows or hides the bars of the scroll pane around the component by whether its content
	 * is larger than the view.
	 */
	public static void checkScrollPane(JComponent comp, boolean vertical) {
		Container p = comp.getParent() == null ? null : comp.getParent().getParent();
		if (!(p instanceof JScrollPane)) {
			return;
		}
		JScrollPane pane = (JScrollPane) p;
		Dimension view = comp.getPreferredSize();
		Dimension extent = pane.getViewport().getExtentSize();
		if (vertical) {
			pane.setVerticalScrollBarPolicy(view.height > extent.height ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
					: ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		} else {
			pane.setHorizontalScrollBarPolicy(view.width > extent.width ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
					: ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		pane.revalidate();
	}

	/**
	 * Drops what the component and its children hold (listeners, groups, window references),
	 * so a closed window does not keep them alive.
	 */
	public static void clearComponent(Component comp) {
		if (comp == null) {
			return;
		}
		if (comp instanceof Container) {
			Component[] children = ((Container) comp).getComponents();
			for (Component c : children) {
				clearComponent(c);
			}
		}
		if (comp instanceof Fireable) {
			((Fireable) comp).clearReference();
		} else if (comp instanceof EPanel) {
			((EPanel) comp).clearReference();
		} else if (comp instanceof EComboBox) {
			((EComboBox) comp).clearReference();
		} else if (comp instanceof ELabel) {
			((ELabel) comp).setLabelFor(null);
		}
	}

	// ----------------------------------------------------------------- mouse and cursor

	/** Whether the event is of the left button alone (no other button, no popup trigger). */
	public static boolean isLeftButton(MouseEvent e) {
		return SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()
				&& (e.getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0;
	}

	/** Whether the event opens a context menu, on press or release (platforms differ). */
	public static boolean isPopupTrigger(MouseEvent e) {
		return e.isPopupTrigger() || (SwingUtilities.isRightMouseButton(e) && e.getID() == MouseEvent.MOUSE_RELEASED);
	}

	public static Cursor getHandCursor() {
		if (handCursor == null) {
			handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
		return handCursor;
	}

	/**
	 * Sets the component's cursor; a null cursor restores the default. Flag 1 sets it on the
	 * window as well, flag 2 on the children too.
	 */
	public static void setCursor(Component comp, Cursor cursor, int flags) {
		if (cursor == null) {
			cursor = Cursor.getDefaultCursor();
		}
		comp.setCursor(cursor);
		if ((flags & 2) != 0 && comp instanceof Container) {
			for (Component c : ((Container) comp).getComponents()) {
				c.setCursor(cursor);
			}
		}
		if ((flags & 1) != 0) {
			Window w = getWindow(comp);
			if (w != null && w != comp) {
				w.setCursor(cursor);
			}
		}
	}

	/**
	 * Sets the tool tip; a text "title\0help" shows the title and the help below it.
	 */
	public static void setToolTip(JComponent comp, String text) {
		if (text != null) {
			int i = text.indexOf('\0');
			if (i >= 0) {
				String help = text.substring(i + 1);
				text = help.length() == 0 ? text.substring(0, i)
						: "<html><b>" + escape(text.substring(0, i)) + "</b><br>" + escape(help) + "</html>";
			}
		}
		comp.setToolTipText(text);
		ToolTipManager.sharedInstance().registerComponent(comp);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	/**
	 * The icon scaled to width by height.
	 */
	public static ImageIcon changeIcon(Icon icon, int width, int height, Component comp) {
		if (icon == null) {
			return null;
		}
		BufferedImage bi = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.scale(width / (double) Math.max(1, icon.getIconWidth()), height / (double) Math.max(1, icon.getIconHeight()));
		icon.paintIcon(comp, g, 0, 0);
		g.dispose();
		return new ImageIcon(bi);
	}

	private static FocusTraversalPolicy noFocusPolicy, layoutPolicy;

	/**
	 * The focus traversal policy of a window: 0 for a window that must not take the focus
	 * (nothing in it is focusable), else the one that follows the layout.
	 */
	public static FocusTraversalPolicy getPolicy(int type) {
		if (type == 0) {
			if (noFocusPolicy == null) {
				noFocusPolicy = new LayoutFocusTraversalPolicy() {
					protected boolean accept(Component c) {
						return false;
					}
				};
			}
			return noFocusPolicy;
		}
		if (layoutPolicy == null) {
			layoutPolicy = new LayoutFocusTraversalPolicy();
		}
		return layoutPolicy;
	}

	/**
	 * Shows the help of the component (help, else its tool tip) after the delay in
	 * milliseconds, if the mouse is still over it then.
	 */
	public static void setHelp(final JComponent comp, int delay, final Object help) {
		helpObject = help;
		Timer t = new Timer(delay, e -> {
			if (comp.isShowing() && comp.getMousePosition() != null) {
				String tip = help instanceof String ? (String) help : comp.getToolTipText();
				if (tip != null) {
					setToolTip(comp, tip);
					ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(comp, MouseEvent.MOUSE_MOVED,
							System.currentTimeMillis(), 0, comp.getMousePosition().x, comp.getMousePosition().y, 0, false));
				}
			}
		});
		t.setRepeats(false);
		t.start();
	}

	private static String helpTitle, helpMessage;
	private static Object helpObject;

	/**
	 * Sets the help the status line shows for what the mouse is over; the title alone when
	 * there is no message. The title may also be a String[] of title and message.
	 */
	public static void setHelpMessage(Object title, String message) {
		if (title instanceof String[]) {
			String[] s = (String[]) title;
			helpTitle = s.length > 0 ? s[0] : null;
			helpMessage = s.length > 1 ? s[1] : message;
		} else {
			helpTitle = (String) title;
			helpMessage = message;
		}
	}

	public static void setHelpObject(Object help) {
		helpObject = help;
	}

	/**
	 * The help set last (an object set with setHelpObject, else title and message as a
	 * String[]); with a component, builds {component, kind, title, message, extra} instead.
	 */
	public static Object getHelpObject(Component comp, String kind, String title, String message, Object extra) {
		if (comp == null && kind == null && title == null && message == null) {
			return helpObject != null ? helpObject : helpTitle == null ? null : new String[] {helpTitle, helpMessage};
		}
		if (kind == null && title == null && message == null) {
			return helpObject != null ? helpObject : helpTitle == null ? null : new Object[] {comp, null, helpTitle, helpMessage, extra};
		}
		return new Object[] {comp, kind, title, message, extra};
	}

	// ----------------------------------------------------------------- text

	/**
	 * The font metrics of the font; flag 0x800 asks for the font's own size, unscaled.
	 */
	public static FontMetrics getFontMetrics(Font font, int flags) {
		return SCRATCH.getFontMetrics(font);
	}

	/**
	 * The height of a line of the font; flag 0x800 leaves the leading out.
	 */
	public static int getFontHeight(Font font, int flags) {
		FontMetrics fm = getFontMetrics(font, flags);
		return (flags & 0x800) != 0 ? fm.getAscent() + fm.getDescent() : fm.getHeight();
	}

	public static int getCharWidth(char c, Font font) {
		return getFontMetrics(font, 0).charWidth(c);
	}

	/**
	 * The width of the text (a String, char[], an Object[] of lines: the widest, or any object
	 * by its toString) in the font. With maxWidth above 0 and text wider than it, the high 16
	 * bits give how many characters fit and the low 16 bits their width. Flag 0x20 leaves a
	 * mnemonic mark out of the measure.
	 */
	public static int getTextWidth(Object text, Font font, int maxWidth, int flags) {
		return getTextWidth(text, getFontMetrics(font, flags), maxWidth, flags);
	}

	public static int getTextWidth(Object text, FontMetrics fm, int maxWidth, int flags) {
		lastText = text;
		if (text == null) {
			return 0;
		}
		if (text instanceof Object[]) {
			int w = 0;
			for (Object o : (Object[]) text) {
				int lw = getTextWidth(o, fm, maxWidth, flags);
				if ((char) lw > (char) w || (lw >>> 16) != 0 && (w >>> 16) == 0) {
					w = lw;
				}
			}
			lastText = text;
			return w;
		}
		String s = text instanceof char[] ? new String((char[]) text) : text.toString();
		if ((flags & MNEMONIC_TEXT) != 0) {
			s = processText(s, 4);
		}
		int width = fm.stringWidth(s);
		if (maxWidth > 0 && width > maxWidth) {
			int n = 0, w = 0;
			while (n < s.length()) {
				int cw = fm.charWidth(s.charAt(n));
				if (w + cw > maxWidth) {
					break;
				}
				w += cw;
				n++;
			}
			return (Math.max(n, 1) << 16) | (char) w;
		}
		return Math.min(width, 0xffff);
	}

	/**
	 * Cuts the text to fit the width, putting "..." where it was cut: in the middle for a
	 * path (so the file name stays), at the end otherwise. sep is the path separator, 0 for
	 * either / or \.
	 */
	public static String clipFileName(String text, Font font, float width, char sep) {
		if (text == null) {
			return null;
		}
		FontMetrics fm = getFontMetrics(font, 0);
		if (fm.stringWidth(text) <= width) {
			return text;
		}
		String dots = "...";
		int cut = sep == 0 ? Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\')) : text.lastIndexOf(sep);
		if (cut > 0) {
			String tail = text.substring(cut);
			String head = text.substring(0, cut);
			while (head.length() > 0 && fm.stringWidth(head + dots + tail) > width) {
				head = head.substring(0, head.length() - 1);
			}
			if (head.length() > 0) {
				return head + dots + tail;
			}
			text = tail;
		}
		while (text.length() > 0 && fm.stringWidth(text + dots) > width) {
			text = text.substring(0, text.length() - 1);
		}
		return text + dots;
	}

	/**
	 * Strips what a label holds for the menus from its text. Mode bits: 1 the mnemonic
	 * "(X)", 2 a trailing "...", 4 the '&' mark before a mnemonic letter.
	 */
	public static String processText(String text, int mode) {
		if (text == null) {
			return null;
		}
		if ((mode & 1) != 0) {
			text = removeMnemonic(text);
		}
		if ((mode & 2) != 0) {
			String t = text.trim();
			if (t.endsWith("...") || t.endsWith("\u2026")) {
				text = t.substring(0, t.length() - (t.endsWith("...") ? 3 : 1));
			}
		}
		if ((mode & 4) != 0 && text.indexOf('&') >= 0) {
			StringBuilder b = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '&' && i + 1 < text.length()) {
					c = text.charAt(++i);
				}
				b.append(c);
			}
			text = b.toString();
		}
		return text;
	}

	/**
	 * Removes the mnemonic "(X)" (ASCII or full-width brackets, "(&X)" too) and what follows
	 * it up to a colon or "...", keeping those.
	 */
	public static String removeMnemonic(String text) {
		if (text == null) {
			return null;
		}
		for (int i = text.length() - 1; i >= 0; i--) {
			char c = text.charAt(i);
			if (c == '(' || c == '\uff08') {
				int end = i + 1;
				if (end < text.length() && text.charAt(end) == '&') {
					end++;
				}
				if (end + 1 < text.length() && Character.isLetterOrDigit(text.charAt(end))
						&& (text.charAt(end + 1) == ')' || text.charAt(end + 1) == '\uff09')) {
					return text.substring(0, i).concat(text.substring(end + 2));
				}
			}
		}
		return text;
	}

	/**
	 * The mnemonic a text shows as "(X)" (or "(&X)"), 0 when it shows none.
	 */
	static char mnemonicOf(String text) {
		if (text == null) {
			return 0;
		}
		for (int i = text.length() - 3; i >= 0; i--) {
			char c = text.charAt(i);
			if (c == '(' || c == '\uff08') {
				int j = text.charAt(i + 1) == '&' ? i + 2 : i + 1;
				if (j + 1 < text.length() && Character.isLetterOrDigit(text.charAt(j))
						&& (text.charAt(j + 1) == ')' || text.charAt(j + 1) == '\uff09')) {
					return Character.toUpperCase(text.charAt(j));
				}
			}
		}
		return 0;
	}

	/**
	 * Builds the text with the mnemonic shown after it as "(X)", unless it holds one already.
	 */
	public static String getString(String text, int mnemonic) {
		if (text == null || mnemonic <= 0 || mnemonic > 0xffff) {
			return text;
		}
		char m = Character.toUpperCase((char) mnemonic);
		if (text.indexOf("(" + m + ")") >= 0) {
			return text;
		}
		int i = text.length();
		String tail = "";
		if (text.endsWith("...")) {
			i -= 3;
		} else if (text.endsWith(":") || text.endsWith("\uff1a")) {
			i -= 1;
		}
		tail = text.substring(i);
		return text.substring(0, i) + "(" + m + ")" + tail;
	}

	/**
	 * Breaks the text into lines that fit the width.
	 * @param length how many characters of text to use
	 * @param widthLines the width in the high 16 bits and the most lines in the low ones (0
	 *        for no limit); the last line that fits no more ends with "..."
	 * @return an Object[] of the lines as Strings, null past the last
	 */
	public static Object changeText(char[] text, Font font, int length, int widthLines, int flags) {
		FontMetrics fm = getFontMetrics(font, flags);
		int width = widthLines >>> 16;
		int maxLines = (char) widthLines;
		ArrayList<String> lines = new ArrayList<String>();
		int start = 0;
		while (start < length) {
			int end = start, w = 0;
			while (end < length && text[end] != '\n') {
				int cw = fm.charWidth(text[end]);
				if (width > 0 && w + cw > width && end > start) {
					break;
				}
				w += cw;
				end++;
			}
			if (end < length && text[end] != '\n') {
				// break after the last space of the line where there is one
				for (int k = end; k > start + 1; k--) {
					if (text[k - 1] == ' ') {
						end = k;
						break;
					}
				}
			}
			String line = new String(text, start, end - start);
			if (maxLines > 0 && lines.size() == maxLines - 1 && end < length) {
				line = clipFileName(new String(text, start, length - start).replace('\n', ' '), font, width > 0 ? width : Integer.MAX_VALUE, '\u0001');
				lines.add(line);
				start = length;
				break;
			}
			lines.add(line);
			start = end < length && text[end] == '\n' ? end + 1 : end;
		}
		Object[] out = new Object[Math.max(maxLines, lines.size())];
		for (int i = 0; i < lines.size(); i++) {
			out[i] = lines.get(i);
		}
		return out;
	}

	/**
	 * Measures (g null) or paints the text of a big button: at most two lines, centred in
	 * width, the second leaving room for the drop arrow.
	 * @param param the room the arrow takes in the low 16 bits, the top of the text in the
	 *        high ones
	 * @return measuring: the width the text needs; painting: the width of the last line
	 */
	public static int checkText(Graphics g, Object owner, String text, Font font, int width, int param) {
		if (text == null) {
			return 0;
		}
		text = processText(text, 4);
		FontMetrics fm = getFontMetrics(font, 0);
		int arrow = (char) param;
		String[] lines = splitTwo(text, fm);
		int w0 = fm.stringWidth(lines[0]);
		int w1 = lines[1] == null ? 0 : fm.stringWidth(lines[1]) + arrow;
		if (g == null) {
			return Math.max(w0, w1 == 0 ? w0 + arrow : w1);
		}
		int top = param >>> 16;
		Font old = g.getFont();
		g.setFont(font);
		if (owner instanceof Component && !((Component) owner).isEnabled()) {
			g.setColor(UIConstants.C2019_DISABLED_FONT != null ? UIConstants.C2019_DISABLED_FONT : Color.GRAY);
		}
		int y = top + fm.getAscent();
		g.drawString(lines[0], (width - (lines[1] == null ? w0 + arrow : w0)) / 2, y);
		int last = w0;
		if (lines[1] != null) {
			int lw = fm.stringWidth(lines[1]);
			g.drawString(lines[1], (width - lw - arrow) / 2, y + fm.getHeight());
			last = lw;
		}
		g.setFont(old);
		return last;
	}

	private static String[] splitTwo(String text, FontMetrics fm) {
		int nl = text.indexOf('\n');
		if (nl >= 0) {
			return new String[] {text.substring(0, nl), text.substring(nl + 1).replace('\n', ' ')};
		}
		int sp = text.indexOf(' ');
		if (sp > 0 && fm.stringWidth(text) > fm.stringWidth("MMMMMM")) {
			return new String[] {text.substring(0, sp), text.substring(sp + 1)};
		}
		return new String[] {text, null};
	}

	/**
	 * Paints the text with its top at y. text may be a String, char[] or any object (by its
	 * toString); null paints the text of fontOrComponent when it is a button or label, else
	 * the text measured last. The high 16 bits of flags give a mnemonic to underline.
	 * @param fontOrComponent the Font, or the component whose font, colour and text are used
	 * @return the width drawn (of the widest line for several)
	 */
	public static int paintText(Graphics g, Object text, int x, int y, Object fontOrComponent, int flags) {
		Font font;
		if (fontOrComponent instanceof Component) {
			Component c = (Component) fontOrComponent;
			font = c.getFont();
			if (text == null) {
				text = c instanceof AbstractButton ? ((AbstractButton) c).getText()
						: c instanceof JLabel ? ((JLabel) c).getText() : null;
			}
			if (!c.isEnabled()) {
				g.setColor(UIConstants.C2019_DISABLED_FONT != null ? UIConstants.C2019_DISABLED_FONT : Color.GRAY);
			}
		} else {
			font = fontOrComponent instanceof Font ? (Font) fontOrComponent : g.getFont();
			if (text == null) {
				text = lastText;
			}
		}
		if (text == null) {
			return 0;
		}
		if (text instanceof Object[]) {
			FontMetrics fm = getFontMetrics(font, 0);
			int widest = 0;
			for (Object line : (Object[]) text) {
				if (line != null) {
					widest = Math.max(widest, paintText(g, line, x, y, font, flags));
				}
				y += fm.getHeight();
			}
			return widest;
		}
		String s = text instanceof char[] ? new String((char[]) text) : text.toString();
		Font old = g.getFont();
		g.setFont(font);
		Object aa = null;
		if ((flags & 0x300) != 0 && g instanceof Graphics2D) {
			aa = ((Graphics2D) g).getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		FontMetrics fm = g.getFontMetrics();
		int base = y + fm.getAscent();
		g.drawString(s, x, base);
		int mnemonic = flags >>> 16;
		if (mnemonic != 0) {
			int i = s.indexOf("(" + Character.toUpperCase((char) mnemonic) + ")");
			i = i >= 0 ? i + 1 : s.toUpperCase().indexOf(Character.toUpperCase((char) mnemonic));
			if (i >= 0) {
				int ux = x + fm.stringWidth(s.substring(0, i));
				g.drawLine(ux, base + 1, ux + fm.charWidth(s.charAt(i)) - 1, base + 1);
			}
		}
		if (aa != null) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, aa);
		}
		g.setFont(old);
		return fm.stringWidth(s);
	}

	/**
	 * Paints the text broken into lines within width, each line lineGap below the last.
	 * @param lines the most lines when negative (the last cut with "..."), a fixed count of
	 *        lines to centre in height when positive
	 * @return the number of lines painted
	 */
	public static int paintText(Graphics g, Object text, int x, int y, Font font, int width, int height, int lines,
			int lineGap, int flags) {
		if (text == null) {
			return 0;
		}
		String s = text.toString();
		int max = lines < 0 ? -lines : lines;
		Object[] rows = (Object[]) changeText(s.toCharArray(), font, s.length(), (Math.max(width, 1) << 16) | (char) max, flags);
		int lh = getFontHeight(font, 0) + lineGap;
		int n = 0;
		while (n < rows.length && rows[n] != null) {
			n++;
		}
		if (height > 0) {
			y += Math.max(0, (height - n * lh + lineGap) / 2);
		}
		for (int i = 0; i < n; i++) {
			paintText(g, rows[i], x, y + i * lh, font, flags);
		}
		return n;
	}

	/**
	 * Lays out the text and icon of a label or button in the component's insets.
	 * @return the preferred size when the rectangles are null, else the text to paint (null
	 *         when there is none)
	 */
	public static Object layoutCompoundLabel(JComponent c, Font font, String text, Icon icon, int verticalAlignment,
			int horizontalAlignment, int verticalTextPosition, int horizontalTextPosition, int rightInset,
			Rectangle viewRect, Rectangle iconRect, Rectangle textRect, int gap) {
		FontMetrics fm = c.getFontMetrics(font);
		boolean size = iconRect == null || textRect == null;
		java.awt.Insets in = c.getInsets();
		if (viewRect == null) {
			viewRect = size ? new Rectangle(0, 0, Short.MAX_VALUE, Short.MAX_VALUE)
					: new Rectangle(in.left, in.top, c.getWidth() - in.left - in.right - rightInset,
							c.getHeight() - in.top - in.bottom);
		}
		Rectangle ir = iconRect != null ? iconRect : new Rectangle();
		Rectangle tr = textRect != null ? textRect : new Rectangle();
		ir.setBounds(0, 0, 0, 0);
		tr.setBounds(0, 0, 0, 0);
		String shown = SwingUtilities.layoutCompoundLabel(c, fm, text, icon, verticalAlignment, horizontalAlignment,
				verticalTextPosition, horizontalTextPosition, viewRect, ir, tr, text == null || icon == null ? 0 : gap);
		if (size) {
			Rectangle r = ir.union(tr);
			return new Dimension(r.width + in.left + in.right + rightInset, r.height + in.top + in.bottom);
		}
		return shown == null || shown.length() == 0 ? null : shown;
	}

	// ----------------------------------------------------------------- drawing

	/**
	 * Paints the icon centred in the rectangle.
	 */
	public static void paintIcon(Graphics g, Icon icon, int x, int y, int width, int height) {
		if (icon != null) {
			icon.paintIcon(null, g, x + (width - icon.getIconWidth()) / 2, y + (height - icon.getIconHeight()) / 2);
		}
	}

	/**
	 * Draws a filled arrow of the size. Directions 0 down and 1 up put its top at start and
	 * centre it at center across; 2 right and 3 left put its left at start and centre it at
	 * center down. A null colour keeps the graphics' colour.
	 */
	public static void drawArrow(Graphics g, int start, int center, int size, int direction, Color color) {
		if (color != null) {
			g.setColor(color);
		}
		for (int i = 0; i < size; i++) {
			int half = size - 1 - i;
			switch (direction) {
				case 0:
					g.drawLine(center - half, start + i, center + half, start + i);
					break;
				case 1:
					g.drawLine(center - i, start + i, center + i, start + i);
					break;
				case 2:
					g.drawLine(start + i, center - half, start + i, center + half);
					break;
				default:
					g.drawLine(start + i, center - i, start + i, center + i);
					break;
			}
		}
	}

	/**
	 * Draws the button of a scroll bar or spinner with its arrow in the direction (as
	 * drawArrow).
	 */
	public static void drawArrowButton(Graphics2D g, int x, int y, int width, int height, int direction, boolean enabled,
			boolean pressed, boolean rollover) {
		Color face = pressed ? UIConstants.C2019_BUTTON_D_PRESSED : rollover ? UIConstants.C2019_BUTTON_ROLLOVER : null;
		if (face != null) {
			g.setColor(face);
			g.fillRect(x, y, width, height);
		}
		Color arrow = !enabled ? UIConstants.C2019_DISABLED_INNER_FONT : UIConstants.C2019_TPLIST_ARROW;
		g.setColor(arrow != null ? arrow : enabled ? Color.DARK_GRAY : Color.GRAY);
		int size = Math.max(2, Math.min(width, height) / 4);
		if (direction < 2) {
			drawArrow(g, y + (height - size) / 2, x + width / 2, size, direction, null);
		} else {
			drawArrow(g, x + (width - size) / 2, y + height / 2, size, direction, null);
		}
	}

	/**
	 * The arrow button of a ribbon: as drawArrowButton, with a rounded face and a border when
	 * pressed or under the mouse.
	 */
	public static void drawArrowButton4Ribbon(Graphics2D g, int x, int y, int width, int height, int direction,
			boolean enabled, boolean pressed, boolean rollover) {
		if (pressed || rollover) {
			int arc = UIConstants.DPIAdjust(4);
			Color face = pressed ? UIConstants.C2019_BUTTON_D_PRESSED : UIConstants.C2019_BUTTON_ROLLOVER;
			g.setColor(face != null ? face : Color.LIGHT_GRAY);
			g.fillRoundRect(x, y, width - 1, height - 1, arc, arc);
			Color border = UIConstants.C2019_BUTTON_ROLLOVER_BORDER;
			g.setColor(border != null ? border : Color.GRAY);
			g.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
		}
		drawArrowButton(g, x, y, width, height, direction, enabled, false, false);
	}

	/**
	 * Fills the rectangle with a gradient from c1 to c2 across its width.
	 */
	public static void drawHorizontalGradient(Graphics g, int x, int y, int width, int height, Color c1, Color c2) {
		Graphics2D g2 = (Graphics2D) g;
		java.awt.Paint p = g2.getPaint();
		g2.setPaint(new GradientPaint(x, y, c1, x + width, y, c2));
		g2.fillRect(x, y, width, height);
		g2.setPaint(p);
	}

	/**
	 * Fills the rectangle top down in two gradients, c1 to c2 above split and c3 to c4 below.
	 */
	public static void drawHorizontalGradient(Graphics2D g, int x, int y, int width, int height, int split, Color c1,
			Color c2, Color c3, Color c4) {
		java.awt.Paint p = g.getPaint();
		if (split > 0) {
			g.setPaint(new GradientPaint(x, y, c1, x, y + split, c2));
			g.fillRect(x, y, width, split);
		}
		if (height > split) {
			g.setPaint(new GradientPaint(x, y + split, c3, x, y + height, c4));
			g.fillRect(x, y + split, width, height - split);
		}
		g.setPaint(p);
	}

	/**
	 * Fills the rectangle left to right in two gradients, c1 to c2 left of split and c3 to c4
	 * right of it.
	 */
	public static void drawVerticalGradient(Graphics2D g, int x, int y, int width, int height, int split, Color c1,
			Color c2, Color c3, Color c4) {
		java.awt.Paint p = g.getPaint();
		if (split > 0) {
			g.setPaint(new GradientPaint(x, y, c1, x + split, y, c2));
			g.fillRect(x, y, split, height);
		}
		if (width > split) {
			g.setPaint(new GradientPaint(x + split, y, c3, x + width, y, c4));
			g.fillRect(x + split, y, width - split, height);
		}
		g.setPaint(p);
	}

	/**
	 * Fills the component's background as panels of the kit have it: flag 1 a gradient down
	 * the height, else the plain panel colour.
	 */
	public static void drawPanelBackground(Graphics g, Component comp, int flags) {
		Color bg = UIConstants.C2019_PANEL != null ? UIConstants.C2019_PANEL : comp.getBackground();
		if ((flags & 1) != 0 && UIConstants.MENUBAR_COLOR1 != null && UIConstants.MENUBAR_COLOR2 != null) {
			Graphics2D g2 = (Graphics2D) g;
			java.awt.Paint p = g2.getPaint();
			g2.setPaint(new GradientPaint(0, 0, UIConstants.MENUBAR_COLOR1, 0, comp.getHeight(), UIConstants.MENUBAR_COLOR2));
			g2.fillRect(0, 0, comp.getWidth(), comp.getHeight());
			g2.setPaint(p);
		} else {
			g.setColor(bg);
			g.fillRect(0, 0, comp.getWidth(), comp.getHeight());
		}
	}

	/**
	 * Fills a popup's background with the menu colour: the column of width at pos (the icon
	 * column) in the darker menu colour, and with status bit 1 the border round it.
	 */
	public static void drawPopupBackground(Graphics g, Component comp, int pos, int width, int status) {
		g.setColor(UIConstants.MENU_BACKCOLOR != null ? UIConstants.MENU_BACKCOLOR : Color.WHITE);
		g.fillRect(0, 0, comp.getWidth(), comp.getHeight());
		if (width > 0) {
			g.setColor(UIConstants.MENU_DARKER_BACKCOLOR != null ? UIConstants.MENU_DARKER_BACKCOLOR : Color.LIGHT_GRAY);
			g.fillRect(pos, 0, width, comp.getHeight());
		}
		if ((status & 1) != 0) {
			g.setColor(UIConstants.MENU_BORDER != null ? UIConstants.MENU_BORDER : Color.GRAY);
			g.drawRect(0, 0, comp.getWidth() - 1, comp.getHeight() - 1);
		}
	}

	/**
	 * Draws a rectangle's outline in the colour.
	 */
	public static void drawBorder(Graphics g, int x, int y, int width, int height, Color color) {
		if (color != null) {
			g.setColor(color);
		}
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * Draws the grip of a splitter or a docked bar: a column (or row, when wider than high) of
	 * small dots.
	 */
	public static void drawHandle(Graphics2D g, int x, int y, int width, int height) {
		Color c = g.getColor();
		boolean across = width > height;
		int n = (across ? width : height) / 4;
		for (int i = 0; i < n; i++) {
			int px = across ? x + i * 4 + 1 : x + width / 2 - 1;
			int py = across ? y + height / 2 - 1 : y + i * 4 + 1;
			g.setColor(Color.WHITE);
			g.fillRect(px + 1, py + 1, 2, 2);
			g.setColor(c != null ? c : Color.GRAY);
			g.fillRect(px, py, 2, 2);
		}
		g.setColor(c);
	}

	/**
	 * Draws a check mark in the rectangle.
	 */
	public static void drawCheck(Graphics g, int x, int y, int width, int height, Color color) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (color != null) {
			g2.setColor(color);
		}
		g2.setStroke(new BasicStroke(Math.max(1.5f, width / 8f)));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawPolyline(new int[] {x + width / 5, x + width * 2 / 5, x + width * 4 / 5},
				new int[] {y + height / 2, y + height * 3 / 4 - 1, y + height / 4}, 3);
		g2.dispose();
	}

	/**
	 * Draws the thumb of a scroll bar, rounded, lighter when the mouse is over it.
	 */
	public static void drawScrollBarThumb(Graphics g, int x, int y, int width, int height, boolean rollover) {
		Color c = rollover ? UIConstants.C2019_THUMB_ROLLOVER : UIConstants.C2019_THUMB_LINE;
		g.setColor(c != null ? c : rollover ? Color.GRAY : Color.LIGHT_GRAY);
		int arc = Math.min(width, height);
		g.fillRoundRect(x, y, width, height, arc, arc);
	}

	/**
	 * Draws the thumb of a ribbon scroll bar: a slim rounded bar along the middle of the bounds,
	 * darker while the mouse is over it and darkest while it is pressed.
	 * @param orientation 0 (horizontal) or 1 (vertical), as JScrollBar gives it
	 */
	public static void drawScrollBarThumb4Ribbon(Graphics2D g, Rectangle bounds, int orientation, boolean hover,
			boolean pressed) {
		if (bounds == null || bounds.isEmpty()) {
			return;
		}
		Color old = g.getColor();
		Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color c = pressed ? new Color(0x60, 0x60, 0x60) : hover ? new Color(0x8a, 0x8a, 0x8d) : new Color(0xc2, 0xc3, 0xc9);
		g.setColor(c);
		// a third of the bar's thickness, centred across it, a pixel short at each end
		int x = bounds.x, y = bounds.y, w = bounds.width, h = bounds.height;
		if (orientation == 1) {
			int t = Math.max(2, w / 3);
			x += (w - t) / 2;
			w = t;
			y += 1;
			h -= 2;
		} else {
			int t = Math.max(2, h / 3);
			y += (h - t) / 2;
			h = t;
			x += 1;
			w -= 2;
		}
		int arc = Math.min(w, h);
		g.fillRoundRect(x, y, w, h, arc, arc);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa != null ? aa : RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		g.setColor(old);
	}

	/**
	 * The icon greyed out, as a disabled component shows it.
	 */
	public static Icon createDisabledImage(Component comp, Icon icon) {
		if (icon == null) {
			return null;
		}
		Image img;
		if (icon instanceof ImageIcon) {
			img = ((ImageIcon) icon).getImage();
		} else {
			BufferedImage bi = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			icon.paintIcon(comp, g, 0, 0);
			g.dispose();
			img = bi;
		}
		return new ImageIcon(GrayFilter.createDisabledImage(img));
	}

	/**
	 * The icon scaled by the factor (the display's scale where the caller passes it).
	 */
	public static ImageIcon DPIAdjust(Icon icon, double scale) {
		if (icon == null) {
			return null;
		}
		int w = Math.max(1, (int) Math.round(icon.getIconWidth() * scale));
		int h = Math.max(1, (int) Math.round(icon.getIconHeight() * scale));
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.scale(scale, scale);
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new ImageIcon(bi);
	}
}
