/*
 * Lets the user pick columns of the wrapper's grid by mouse and keyboard, and keeps the choice as
 * one boolean per column. After each left-button press, and each key press other than Up or Down,
 * applySelection derives a single format from the selected columns' start values and passes it to
 * the host ColumnFormatPanel. Selected columns are highlighted by filling them in XOR mode over
 * the painted text. Nothing is painted until applySelection or resize first runs. detach drops the
 * host, after which mouse presses and applySelection can no longer be used.
 */
package app.sheet.input;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.layout.LayoutConstants;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

public class SelectionPanel extends EPanel {

	private static final long serialVersionUID = 1L;

	private ColumnFormatPanel host;
	private TextWrapper model;
	private String[][] cells;

	private int[] columnEdges;
	private int width;
	private int height;

	/**
	 * Column of the last click without Shift; Shift-clicks extend a range from it, and
	 * applySelection falls back to it when nothing is selected.
	 */
	private int anchorIndex;
	private int cursorIndex;

	private boolean[] baseSelection;
	private boolean[] rangeSelection; // 保存用 Shift+Click 结果
	private boolean[] selected;

	private boolean hidden = true;

	public SelectionPanel(TextWrapper model, ColumnFormatPanel host) {

		super(null); // 无布局管理器

		this.host = host;
		setFont(UIConstants.FONT);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setForeground(UIConstants.WINDOW_FONTCOLOR);

		width = model.getMaxWidth() + LayoutConstants.MARGIN;
		height = model.getTotalHeight();
		anchorIndex = 0;
		this.model = model;
		selected = new boolean[model.getColumnCount()];
		// Column 0 starts selected, so the wrapper must report at least one column.
		selected[0] = true;

		baseSelection = new boolean[model.getColumnCount()];
		rangeSelection = new boolean[model.getColumnCount()];
		columnEdges = model.getColumnWidths();
		cells = model.getCells();

		if (this.width < LayoutConstants.MIN_WIDTH) {
			this.width = LayoutConstants.MIN_WIDTH;
		}

		setPreferredSize(new Dimension(width, height));

		// 设置监听器
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {

		boolean shiftDown = e.isShiftDown();
		boolean controlDown = e.isControlDown();

		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			// 鼠标按下事件
			host.setFocusable(false);
			requestFocus();
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
				return;
			}

			int cursor = columnAt(e.getX());
			int length = model.getColumnCount();

			// A plain click makes a fresh selection holding only the clicked column. A Ctrl click
			// keeps the selection and toggles the clicked column. A Shift click makes a fresh
			// selection from the anchor through the click inclusive, with the anchor unchanged;
			// for example, anchor 1 and a click on 3 select columns 1, 2 and 3. Adding Ctrl to a
			// Shift click keeps the earlier columns as well.
			if (!controlDown) {
				selected = new boolean[length];
			}
			rangeSelection = new boolean[length];

			if (!controlDown && !shiftDown) {
				baseSelection = new boolean[length];
			}

			if (shiftDown) {
				if (anchorIndex > cursor) {
					for (int i = cursor; i <= anchorIndex; i++) {
						rangeSelection[i] = true;
					}
				} else {
					for (int i = anchorIndex; i <= cursor; i++) {
						rangeSelection[i] = true;
					}
				}
			}

			for (int i = 0; i < length; i++) {
				if (baseSelection[i] || rangeSelection[i]) {
					selected[i] = true;
				}
			}

			if (!shiftDown) {
				anchorIndex = cursor;

				if (controlDown) {
					if (selected[anchorIndex]) {
						selected[anchorIndex] = false;
					} else {
						selected[anchorIndex] = true;
					}
				} else {
					selected[anchorIndex] = true;
				}
			}
			applySelection();
			break;
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
	}

	@Override
	protected void processKeyEvent(KeyEvent e) {

		super.processKeyEvent(e);

		int length = selected.length;

		if (e.getID() == KeyEvent.KEY_RELEASED) {
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {

				return;
			}
		}

		if (e.getID() == KeyEvent.KEY_PRESSED) {
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				// Left clears the selection and steps one column left of the last selected one,
				// stopping at 0: with columns 2 and 4 selected, only column 3 remains selected.
				for (int i = 0; i < length; i++) {
					if (selected[i]) {
						cursorIndex = i;
						selected[i] = false;
					}
				}
				if (cursorIndex == 0) {
					selected[cursorIndex] = true;
				}
				if (cursorIndex > 0) {
					selected[cursorIndex] = false;
					cursorIndex--;
					selected[cursorIndex] = true;
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				for (int i = 0; i < length; i++) {
					if (selected[i]) {
						cursorIndex = i;
						selected[i] = false;
					}
				}
				if (cursorIndex == length - 1) {
					selected[cursorIndex] = true;
				}
				if (cursorIndex < length - 1) {
					selected[cursorIndex] = false;
					cursorIndex++;
					selected[cursorIndex] = true;
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
				for (int i = 0; i < length; i++) {
					if (!selected[i]) {
						selected[i] = true;
					}
				}
			}

			// Up and Down return before applySelection, so they never change the format sent to
			// the host.
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {

				return;
			}

			applySelection();
		}
	}

	@Override
	public void paintComponent(Graphics g) {

		if (hidden) {
			return;
		}

		super.paintComponent(g);
		columnEdges = model.getColumnWidths();

		int rowHeight = LayoutConstants.lineHeight;
		int y = (rowHeight - getFontMetrics(UIConstants.FONT).getHeight()) / 2;
		cells = model.getCells();

		y += rowHeight * model.getScrollPosition();
		int rows = model.getRowCount();
		int cols = model.getColumnCount();

		int x = 0;
		for (int i = 0; i < rows; i++) {
			x = 0;
			for (int j = 0; j < cols; j++) {
				if (cells[i][j] != null) {
					if (j != 0) {
						x = columnEdges[j - 1] + 2;
					}
					EBeanUtilities.paintText(g, cells[i][j].replace('\t', ' ').replace('\n', ' '), x, y,
							UIConstants.FONT, 768);
				}
			}
			y += rowHeight;
		}

		if (cols > 1) {
			for (int i = 0; i < cols - 1; i++) {
				g.drawLine(columnEdges[i], 0, columnEdges[i], height);
			}
		}
		int mask = 0x00000000;
		// The XOR colour is the complement of each RGB component of the rollover colour, so (200,
		// 220, 240) gives (55, 35, 15). Filling in XOR mode then changes the pixels underneath
		// reversibly instead of painting over the text.
		mask = ~UIConstants.C2019_BUTTON_ROLLOVER.getRGB();
		int red = (mask >> 16) & 0x000000ff;
		int green = (mask >> 8) & 0x000000ff;
		int blue = (mask) & 0x000000ff;
		g.setXORMode(new Color(red, green, blue));

		if (cols == 1 && selected[0]) {
			g.fillRect(0, 0, width, height);
		} else {
			for (int i = 0; i < cols; i++) {
				if (selected[i]) {
					if (i == 0) {
						g.fillRect(0, 0, columnEdges[i], height);
						continue;
					}
					if (i == cols - 1) {
						g.fillRect(columnEdges[i - 1], 0, width - columnEdges[i - 1], height);
						continue;
					}
					g.fillRect(columnEdges[i - 1], 0, columnEdges[i] - columnEdges[i - 1], height);
				}
			}
		}
	}

	private void reveal() {

		hidden = false;
		repaint();
	}

	protected int getAnchorIndex() {

		return anchorIndex;
	}

	protected boolean[] getSelected() {

		// Returns the live array, so a caller's writes change what is painted and applied.
		return this.selected;
	}

	protected void setSelected(boolean[] selected) {

		this.selected = selected;
	}

	protected void setAnchorIndex(int anchor) {

		this.anchorIndex = anchor;
	}

	protected int getCursorIndex() {

		return this.cursorIndex;
	}

	protected void setCursorIndex(int cursor) {

		this.cursorIndex = cursor;
	}

	protected void resize() {

		hidden = false;

		width = model.getMaxWidth() + LayoutConstants.MARGIN;
		height = model.getTotalHeight();
		if (this.width < LayoutConstants.MIN_WIDTH) {
			this.width = LayoutConstants.MIN_WIDTH;
		}

		this.setPreferredSize(new Dimension(width, height));
		this.revalidate();
		repaint();
	}

	/**
	 * Maps an x pixel to the first column whose right edge is at or beyond it, clamping to the
	 * first and last column: with edges 50, 120 and 200, x = 80 maps to column 1 and x = 250 to
	 * column 2.
	 */
	private int columnAt(int x) {

		int index = 0;
		int length = model.getColumnCount();

		if (x <= columnEdges[0]) {
			return index;
		}
		if (x > columnEdges[length - 1]) {
			return length - 1;
		}
		for (int i = length - 1; i > 0; i--) {
			if (x <= columnEdges[i] && x > columnEdges[i - 1]) {
				return i;
			}
		}
		return index;
	}

	protected void applySelection() {

		// Collects the getColumnStarts values of the selected columns. With none selected it uses
		// the anchor column's value, with one it uses that column's value, and with several it
		// uses the shared value, or -1 when any two neighbours differ.
		int values[] = model.getColumnStarts();
		int length = model.getColumnCount();
		int temp[] = new int[length];
		int index = 0;

		for (int i = 0; i < length; i++) {
			if (selected[i]) {
				temp[index++] = values[i];
			}
		}

		int data[] = Arrays.copyOf(temp, index);
		length = data.length;
		int result = -1;

		if (length == 0) {
			result = values[anchorIndex];
		} else if (length == 1) {
			result = data[0];
		} else {
			// 选中列的值不一致时结果为 -1
			result = data[0];
			boolean equal = true;
			for (int i = 1; i < length; i++) {
				if (data[i - 1] != data[i]) {
					equal = false;
					break;
				}
			}
			if (!equal) {
				result = -1;
			}
		}
		reveal();
		// Values below 10, including -1, go to selectFormat unchanged; larger ones select format 2
		// and pass the value modulo 20 to setDateOrder, so 25 sets date order 5.
		if (result < 10) {
			host.selectFormat(result);
		} else {
			host.selectFormat(2);
			host.setDateOrder(result % 20);
		}
		host.setFocusable(false);
		requestFocus();
		hidden = false;
	}

	protected void detach() {

		host = null;
	}
}
