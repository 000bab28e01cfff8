package app.color.picker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A chooser of colours: the colours stand as swatches in rows of COLUMNS, and the labels of the
 * item (the choices that are not a colour, such as the effects of a background) stand one a row
 * under them. The indexes count the colours first and the labels after them; choosing fires an
 * action whose command is the index. The colour chosen at first, and again after reset, is the
 * default index given to the constructor.
 */
public class ListItemBase extends NavigableItem {

	/** Swatches a row. */
	public static final int COLUMNS = 8;
	/** Side of a swatch. */
	public static final int SWATCH_SIZE = 14;
	/** Space around a swatch. */
	public static final int GAP = 2;
	/** Height of a label row. */
	public static final int LABEL_HEIGHT = 20;

	/** The colour index chosen at first and after reset. */
	protected final int defaultIndex;
	/** Whether the labels can be chosen as well as the colours. */
	protected boolean optionFlag;
	/** Whether labels were set. */
	protected boolean hasItems;
	/** Labels a row under the swatches (1 or more). */
	protected final int labelColumns;

	private Color[] colors = new Color[0];
	private String[] items;

	public ListItemBase(int defaultIndex, boolean optionFlag) {
		this(defaultIndex, optionFlag, 1);
	}

	/**
	 * @param defaultIndex the colour chosen at first and after reset, -1 for none
	 * @param optionFlag whether the labels can be chosen as well as the colours
	 * @param labelColumns labels a row under the swatches
	 */
	public ListItemBase(int defaultIndex, boolean optionFlag, int labelColumns) {
		super(1, COLUMNS, null, GAP);
		this.defaultIndex = defaultIndex;
		this.optionFlag = optionFlag;
		this.labelColumns = Math.max(1, labelColumns);
		setItemWidth(SWATCH_SIZE);
		setItemHeight(SWATCH_SIZE);
	}

	/** Sets the colours of the swatches and chooses the default one. */
	public void setColors(Color[] colors) {
		this.colors = colors == null ? new Color[0] : colors;
		setColorIndex(defaultIndex);
		revalidate();
	}

	public Color[] getColors() {
		return colors;
	}

	/** Sets the labels shown under the swatches; null shows none. */
	public void setItems(String[] items) {
		this.items = items;
		hasItems = items != null;
		revalidate();
		repaint();
	}

	public String[] getItems() {
		return items;
	}

	/** The index of the chosen colour, or -1 where none (or a label) is chosen. */
	public int getColorIndex() {
		int index = getSelectedIndex();
		return index >= 0 && index < colors.length ? index : -1;
	}

	/** Chooses the colour at index; an index out of the colours chooses none. */
	public void setColorIndex(int index) {
		setSelectedIndex(index >= 0 && index < colors.length ? index : -1);
	}

	/** The chosen colour, or null. */
	public Color getSelectedColor() {
		int index = getColorIndex();
		return index < 0 ? null : colors[index];
	}

	/** Chooses the default colour again. */
	public void reset() {
		setColorIndex(defaultIndex);
	}

	private int swatchRows() {
		return (colors.length + COLUMNS - 1) / COLUMNS;
	}

	private int labelCount() {
		String[] labels = getItems();
		return hasItems && labels != null ? labels.length : 0;
	}

	private int labelRows() {
		return (labelCount() + labelColumns - 1) / labelColumns;
	}

	@Override
	public int getItemCount() {
		return colors.length + (optionFlag ? labelCount() : 0);
	}

	@Override
	public int indexAt(int x, int y) {
		int cell = SWATCH_SIZE + 2 * GAP;
		int gridHeight = swatchRows() * cell;
		if (y < gridHeight) {
			int col = x / cell;
			int index = (y / cell) * COLUMNS + col;
			return col < COLUMNS && index < colors.length ? index : -1;
		}
		if (!optionFlag || getWidth() <= 0) {
			return -1;
		}
		int col = x * labelColumns / getWidth();
		int label = ((y - gridHeight) / LABEL_HEIGHT) * labelColumns + col;
		return label < labelCount() ? colors.length + label : -1;
	}

	@Override
	public Dimension getPreferredSize() {
		int cell = SWATCH_SIZE + 2 * GAP;
		return new Dimension(COLUMNS * cell, swatchRows() * cell + labelRows() * LABEL_HEIGHT);
	}

	@Override
	protected void paintComponent(Graphics g) {
		int cell = SWATCH_SIZE + 2 * GAP;
		int selected = getSelectedIndex();
		for (int i = 0; i < colors.length; i++) {
			int x = (i % COLUMNS) * cell;
			int y = (i / COLUMNS) * cell;
			if (colors[i] != null) {
				g.setColor(colors[i]);
				g.fillRect(x + GAP, y + GAP, SWATCH_SIZE, SWATCH_SIZE);
			}
			g.setColor(Color.GRAY);
			g.drawRect(x + GAP, y + GAP, SWATCH_SIZE - 1, SWATCH_SIZE - 1);
			if (i == selected) {
				g.setColor(new Color(0x3c7fb1));
				g.drawRect(x, y, cell - 1, cell - 1);
			}
		}
		String[] labels = getItems();
		int n = labelCount();
		if (n == 0) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int top = swatchRows() * cell;
		int width = getWidth() / labelColumns;
		for (int i = 0; i < n; i++) {
			int x = (i % labelColumns) * width;
			int y = top + (i / labelColumns) * LABEL_HEIGHT;
			if (colors.length + i == selected) {
				g.setColor(new Color(0x3c7fb1));
				g.drawRect(x, y, width - 1, LABEL_HEIGHT - 1);
			}
			g.setColor(optionFlag ? getForeground() : Color.GRAY);
			if (labels[i] != null) {
				g.drawString(labels[i], x + GAP * 2, y + (LABEL_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
			}
		}
	}
}
