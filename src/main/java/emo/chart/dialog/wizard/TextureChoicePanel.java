/*
 * A selectable strip of texture swatch images for the chart wizard, with each image loaded by an
 * id taken from a per-style base. The selection lives in selectedIndex. setSelected, the
 * Home/End/Page/arrow keys and focus gain all go through selectIndex and refreshCells, which
 * unhighlight the previous and pending cells, highlight the new one and fire an "index" property
 * change. actionPerformed toggles a white or black outline on the selected cell at each call, and
 * focusLost disposes that graphics and repaints. releaseResources detaches the listeners and drops
 * every cell, image and buffer.
 */
package emo.chart.dialog.wizard;

import emo.dialog.texture.SelectableComponent;
import emo.dialog.texture.SwatchFocusHandler;
import emo.dialog.texture.SwatchMouseHandler;
import emo.dialog.texture.SwatchSelectable;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class TextureChoicePanel extends SelectableComponent
		implements SwatchSelectable, ActionListener, FocusListener,
			KeyListener {
	private ImageCell[] cells;      // 底纹图像面板数组

	private Image[] images;     // 底纹图像数组
	private BufferedImage buffer;		// 选中项的图片副本

	Graphics2D bufferGraphics; // 图片副本的绘图上下文

	/**
	 * Base image id per chartStyle; the constructor adds the cell index to the entry chosen by
	 * chartStyle, which must be 0 to 13.
	 */
	private final int[] imageIds = new int[]{
			1240, 1232,
			1249, 1266,
			1279, 1226,
			1247, 1272,
			2428, 1238,
			1275, 2404,
			2412, 2420
	};

	/**
	 * -1 means no selection, and refreshCells then has nothing to highlight; as an int field it
	 * starts at 0.
	 */
	private int selectedIndex;	// 控件数组索引

	/**
	 * Cell marked by setFocused; refreshCells clears its highlight whenever it is not -1 and then
	 * resets it to -1.
	 */
	private int pendingIndex;   // 临时标记项的索引
	private int count;  // 控件个数

	private int effectiveCount;

	private int rawCount;

	private boolean blinkState;

	private Graphics2D focusGraphics;

	private SwatchFocusHandler focusHandler;

	private SwatchMouseHandler[] clickListeners;

	public TextureChoicePanel(int count, int rawCount, int chartStyle) {
		super();
		setOpaque(true);
		setBackground(UIConstants.WINDOW_BACKCOLOR);

		// ---- 初始化成员变量 ------
		this.count = count;
		// Only the column count depends on count: for example, count 4 with rawCount 3 gives
		// getColumns 2 and getRows 3.
		if (this.count == 4) {
			effectiveCount = rawCount - 1;
		} else {
			effectiveCount = rawCount;
		}
		this.rawCount = rawCount;

		images = new Image[this.count];
		cells = new ImageCell[this.count];
		this.clickListeners = new SwatchMouseHandler[this.count];

		int len = cells.length;
		for (int i = 0; i < len; i++) {
			// For chartStyle 4 the ids run 1279, 1280, 1281 and then skip two, so cell 3 gets 1279
			// + 3 + 2 = 1284.
			images[i] = ImageLoader.getImageFor(imageIds[chartStyle] + i + ((chartStyle == 4 && i > 2) ? 2 : 0), true);
			cells[i] = new ImageCell(images[i]);
		}

		for (int i = 0; i < len; i++) {
			// Each mouse handler is built with this panel and the index of its own cell.
			clickListeners[i] = new SwatchMouseHandler(this, i);
			cells[i].addMouseListener(clickListeners[i]);
		}

		addFocusListener(this);
		addKeyListener(this);

		// ---- 注册焦点监听器 ------
		focusHandler = new SwatchFocusHandler(this);
		this.addFocusListener(focusHandler);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ((cells == null) || (cells[selectedIndex] == null)) {
			return;
		}

		// Draws straight onto the cell's on-screen graphics, so the outline lasts only until the
		// cell repaints; it is kept in focusGraphics so that focusLost can dispose it.
		focusGraphics = (Graphics2D) cells[selectedIndex].getGraphics();

		if (focusGraphics == null) {
			return;
		}

		// Each call flips blinkState, so the outline alternates between white and black.
		blinkState = !blinkState;
		if (blinkState) {
			focusGraphics.setColor(Color.white);
		} else {
			focusGraphics.setColor(Color.black);
		}

		// The outline starts 2 px in and takes the full width and height from getCellSize.
		Rectangle2D.Float rect = new Rectangle2D.Float(2, 2, cells[selectedIndex].getCellSize().width, cells[selectedIndex].getCellSize().height);
		focusGraphics.draw(rect);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// With no selection, focus selects the first cell. Otherwise reselecting redraws the
		// highlight, and no property change fires because the old and new index match.
		if (selectedIndex == -1) {
			setSelected(0);
		} else {
			setSelected(selectedIndex);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (focusGraphics != null) {
			focusGraphics.dispose();
		}

		this.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e == null) {
			return;
		}

		int cnt = getCount();
		int selected = getSelected();

		// Home and Page Up jump to the first cell, End and Page Down to the last, and Left and
		// Right step by one; each move is skipped at the edge, so setSelected never gets an index
		// out of range.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_PAGE_UP:
				if (selected > 0) {
					setSelected(0);
				}
				break;

			case KeyEvent.VK_END:
			case KeyEvent.VK_PAGE_DOWN:
				if (selected < cnt - 1) {
					setSelected(cnt - 1);
				}
				break;

			case KeyEvent.VK_LEFT:
				if (selected > 0) {
					setSelected(--selected);
				}
				break;

			case KeyEvent.VK_RIGHT:
				if (selected < cnt - 1) {
					setSelected(++selected);
				}
				break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	public ImageCell[] getCells() {
		return cells;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getColumns() {
		return effectiveCount;
	}

	@Override
	public int getRows() {
		return rawCount;
	}

	@Override
	public int getSelected() {
		return selectedIndex;
	}

	@Override
	public void setSelected(int index) {
		selectIndex(index, true);
	}

	public void selectIndex(int index, boolean notify) {
		int old = selectedIndex;
		// An out-of-range index clears the selection to -1 instead of throwing.
		if (index >= 0 && index < cells.length) {
			selectedIndex = index;
		} else {
			selectedIndex = -1;
		}
		refreshCells(old, selectedIndex, notify);
	}

	@Override
	public int getFocused() {
		return pendingIndex;
	}

	@Override
	public void setFocused(int index) {
		// An in-range, different index only records the mark. An out-of-range index refreshes with
		// the current selection, which clears the mark and fires nothing.
		if (pendingIndex != index && index >= 0 && index < cells.length) {
			pendingIndex = index;
		} else if (index < 0 || index >= cells.length) {
			refreshCells(selectedIndex, selectedIndex, true);
		}
	}

	private void refreshCells(int old, int selected, boolean notify) {
		if (pendingIndex != -1) {
			cells[pendingIndex].setHighlighted(false);
			cells[pendingIndex].setImage(images[pendingIndex]);
			cells[pendingIndex].repaint();
			pendingIndex = -1;
		}

		if (old != -1 && old != selected) {
			cells[old].setHighlighted(false);
			cells[old].setImage(images[old]);
			cells[old].repaint();
		}

		if (selected != -1) {
			cells[selected].setHighlighted(true);
			// When UIConstants.OS is 0, the highlighted cell shows a fresh ARGB copy made by
			// cacheImage instead of the shared image.
			if (UIConstants.OS == 0) {
				cacheImage(selected);
				cells[selected].setImage(buffer);
			} else {
				cells[selected].setImage(images[selected]);
			}
			cells[selected].repaint();
		}

		// With notify false, callers can change the selection without a property change event.
		if (selected != old && notify) {
			this.firePropertyChange("index", old, selected);
		}
	}

	public void cacheImage(int index) {
		buffer = new BufferedImage(images[index].getWidth(this),
				images[index].getHeight(this), BufferedImage.TYPE_INT_ARGB);
		bufferGraphics = buffer.createGraphics();
		bufferGraphics.drawImage(images[index], 0, 0, this);
	}

	public void releaseResources() {
		if (cells != null) {
			int len = cells.length;
			for (int i = 0; i < len; i++) {
				// Listeners are removed before the arrays are nulled, because the loop reads both
				// cells and clickListeners by the same index.
				cells[i].removeMouseListener(clickListeners[i]);
				cells[i].release();
				cells[i] = null;
				clickListeners[i] = null;
			}
		}

		clickListeners = null;
		cells = null;
		removeFocusListener(this);
		removeFocusListener(focusHandler);
		focusHandler = null;
		removeAll();
		images = null;
		buffer = null;
		bufferGraphics = null;
		focusGraphics = null;
	}
}
