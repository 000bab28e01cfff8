/*
 * A mouse listener keeps the rollover flag and repaints on enter and exit, and on an enabled left
 * click sends an ActionEvent to the listeners held in the component's listener list; paint then
 * draws the underline over the finished label.
 */
package emo.ebeans.taskpane;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

/**
 * A link of the task pane: a label that underlines under the mouse and, clicked, tells its
 * action listeners.
 */
public class ETPLabel extends ELabel {

	/**
	 * Decides, with underlined, whether paint draws the line.
	 */
	private boolean rollover;
	private final boolean underlined;

	public ETPLabel(String text, String toolTip, Icon icon) {
		this(text, toolTip, icon, false);
	}

	/**
	 * @param underlined whether the text is underlined always (else only under the mouse)
	 */
	public ETPLabel(String text, String toolTip, Icon icon, boolean underlined) {
		super(text, icon);
		this.underlined = underlined;
		setToolTipText(toolTip);
		setForeground(UIConstants.C2022_TOOLTIP_HYPER_COLOR != null ? UIConstants.C2022_TOOLTIP_HYPER_COLOR : new java.awt.Color(0x0563c1));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				rollover = true;
				repaint();
			}

			public void mouseExited(MouseEvent e) {
				rollover = false;
				repaint();
			}

			public void mouseClicked(MouseEvent e) {
				if (isEnabled() && EBeanUtilities.isLeftButton(e)) {
					// The command is the label's text at click time, so one listener can tell
					// several links apart.
					ActionEvent a = new ActionEvent(ETPLabel.this, ActionEvent.ACTION_PERFORMED, getText());
					for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
						l.actionPerformed(a);
					}
				}
			}
		});
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public void paint(Graphics g) {
		super.paint(g);
		String t = getText();
		// No line is drawn for a disabled label or an empty text.
		if ((rollover || underlined) && t != null && t.length() > 0 && isEnabled()) {
			java.awt.FontMetrics fm = g.getFontMetrics(getFont());
			// The line starts past the icon and its gap: a 16-wide icon with gap 4 gives x = 20.
			int x = getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap();
			// Baseline of vertically centred text, one pixel lower: height 20, ascent 12, descent
			// 3 gives 29 / 2 + 1 = 15.
			int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2 + 1;
			g.setColor(getForeground());
			g.drawLine(x, y, x + fm.stringWidth(t), y);
		}
	}
}
