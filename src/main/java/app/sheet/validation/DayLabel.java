/*
 * One day cell in the dropdown calendar, fixed to a year, a zero-based month and a day.
 * Construction greys days outside the shared calendar's month. Painting fills the cell that
 * matches the calendar's day and month, outlines today in red, and draws a dashed frame when
 * selected. A clean selection moves the shared calendar to this day. A press marks the label;
 * drags and releases pass the point, in listPainter coordinates, to the mouse handler, and a
 * release also reloads.
 */
package app.sheet.validation;

import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Comparator;

import javax.swing.SwingUtilities;

class DayLabel extends SelectableLabel implements Comparator,
		MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 3668734399227577214L;

	private int year, month, day;
	final ValidationDropdown dropdown;

	public DayLabel(ValidationDropdown dropdown, int y, int m, int d) {
		// The label text is the day number with a leading space, for example " 7".
		super(dropdown, " " + Integer.toString(d));

		this.dropdown = dropdown;

		this.year = y;

		this.day = d;

		this.month = m;

		addMouseListener(this);

		addMouseMotionListener(this);

		setFont(dropdown.labelFont.deriveFont(UIConstants.DPIAdjust(13)));

		if (m == dropdown.dateCalendar.get(Calendar.MONTH)) {
			setForeground(Color.BLACK);
		} else {
			setForeground(Color.LIGHT_GRAY);
		}
		// The background tint compares only the day of month; paintComponent also checks the
		// month.
		if (d == dropdown.dateCalendar.get(Calendar.DATE)) {
			setBackground(new Color(160, 185, 215));
		} else {
			setBackground(Color.WHITE);
		}

	}

	@Override
	public void setSelected(boolean selectd, boolean dirty) {
		super.setSelected(selectd, dirty);
		if (selectd) {
			// Only a clean selection moves the calendar. month2 is taken before set, so moving
			// from March 31 to April 2 sees a month change and calls refreshUi; a day within March
			// only refreshes listPainter.
			if (!dirty) {
				int month2 = dropdown.dateCalendar.get(Calendar.MONTH);
				dropdown.dateCalendar.set(year, month, day);
				if (month2 == month) {
					SwingUtilities.updateComponentTreeUI(dropdown.listPainter);
				} else {
					dropdown.refreshUi();
				}
			}
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		// The fill is drawn before super.paintComponent, so the day text stays on top.
		if (day == dropdown.dateCalendar.get(Calendar.DATE)
				&& month == dropdown.dateCalendar.get(Calendar.MONTH)) {

			g.setColor(new Color(160, 185, 215));

			g.fillRect(0, 0, getWidth(), getHeight());

		}

		// Today's red outline also compares the year, unlike the selection fill.
		if (year == dropdown.today.get(Calendar.YEAR)

		&& month == dropdown.today.get(Calendar.MONTH)

		&& day == dropdown.today.get(Calendar.DATE)) {

			Graphics2D g2d = (Graphics2D) g;

			g2d.setColor(Color.RED);

			Polygon polygon;

			polygon = new Polygon();

			polygon.addPoint(0, 0);

			polygon.addPoint(getWidth() - 1, 0);

			polygon.addPoint(getWidth() - 1, getHeight() - 1);

			polygon.addPoint(0, getHeight() - 1);

			g2d.drawPolygon(polygon);

		}

		// 如果选中当前日期,则画虚线

		if (selected) {

			// The dash pattern is 2 pixels drawn and 2 skipped.
			float real[] = { 2, 2 };

			BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE,

			BasicStroke.JOIN_BEVEL, 1.0F, (float[]) real, 1.0F);

			Graphics2D g2d = (Graphics2D) g;

			g2d.setStroke(stroke);

			g2d.setColor(Color.BLACK);

			Polygon polygon;

			polygon = new Polygon();

			polygon.addPoint(0, 0);

			polygon.addPoint(getWidth() - 1, 0);

			polygon.addPoint(getWidth() - 1, getHeight() - 1);

			polygon.addPoint(0, getHeight() - 1);

			g2d.drawPolygon(polygon);

		}

		super.paintComponent(g);

	}

	public boolean contains(Point point) {

		return this.getBounds().contains(point);

	}

	private void repaintLabel() {

		repaint();

	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
		// A press sets the flag directly rather than through setSelected, so the calendar moves
		// only on release.
		selected = true;
		repaintLabel();

	}

	public void mouseReleased(MouseEvent e) {
		Point p = SwingUtilities.convertPoint(this, e.getPoint(),
				dropdown.listPainter);
		// Points are converted into listPainter space because the mouse handler hit-tests there.
		// The false flag is the clean selection that moves the calendar, and reload follows.
		dropdown.mouseHandler.selectAt(p, false);
		dropdown.reload();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseDragged(MouseEvent e) {
		Point p = SwingUtilities.convertPoint(this, e.getPoint(),
				dropdown.listPainter);
		// Drags pass true, so setSelected skips moving the calendar while the pointer moves.
		dropdown.mouseHandler.selectAt(p, true);

	}

	public void mouseMoved(MouseEvent e) {

	}

	/**
	 * Orders two labels by date through Calendar.compareTo; compare casts both arguments to
	 * DayLabel.
	 */
	public int compareDay(DayLabel o1, DayLabel o2) {

		Calendar caal1 = Calendar.getInstance();

		caal1.set(o1.year, o1.month, o1.day);

		Calendar caal2 = Calendar.getInstance();

		caal2.set(o2.year, o2.month, o2.day);

		return caal1.compareTo(caal2);

	}

	public int compare(Object o1, Object o2) {
		return compareDay((DayLabel) o1, (DayLabel) o2);
	}
}
