package g.a9.ui.split;

import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A document view that can be split in two: the main view alone, or a second view of the same
 * document above (orientation 0) or beside (orientation 1) it, with a divider between them.
 * The subclass makes the second view and moves its editors in the split hooks; this class keeps
 * the two panes, the divider and its place.
 */
public abstract class SplitViewPane extends JSplitPane {

	/** The application the view belongs to. */
	protected final AppContext2 context;

	/** The divider size while the view is split; a single view shows no divider. */
	private int splitDividerSize;

	public SplitViewPane(AppContext2 context) {
		super(VERTICAL_SPLIT, false, null, null);
		this.context = context;
		splitDividerSize = getDividerSize();
		setBorder(null);
	}

	/**
	 * Places the panes: the orientation (0 one above the other, 1 side by side), whether the
	 * panes follow the divider while it is dragged, the first (top or left) pane, null for a
	 * single view, and the second pane, which holds the main view.
	 */
	public void placePane(int orientation, boolean continuous, Component first, Component second) {
		setOrientation(orientation);
		setContinuousLayout(continuous);
		setTopComponent(first);
		setBottomComponent(second);
		showDivider(first != null && second != null);
		revalidate();
	}

	private void showDivider(boolean split) {
		if (split) {
			if (getDividerSize() == 0) {
				setDividerSize(splitDividerSize);
			}
		} else if (getDividerSize() != 0) {
			splitDividerSize = getDividerSize();
			setDividerSize(0);
		}
	}

	/** Whether only the main view is shown. */
	public boolean isSingleView() {
		return getTopComponent() == null || getBottomComponent() == null;
	}

	/**
	 * The component that divides the two panes; null where the look of the pane draws no divider
	 * component of its own.
	 */
	public Component getDivider() {
		SplitPaneUI ui = getUI();
		return ui instanceof BasicSplitPaneUI ? ((BasicSplitPaneUI) ui).getDivider() : null;
	}

	/**
	 * Moves the divider to offset pixels from the top (orientation 0) or left edge, kept within
	 * the pane; a single view has no divider to move.
	 */
	public void setDividerPosition(int offset) {
		if (isSingleView()) {
			return;
		}
		int room = getSplitRoom();
		setDividerLocation(Math.max(0, Math.min(offset, room)));
	}

	/**
	 * Where the divider stands, as a share of the room the two panes have (the height, for
	 * orientation 0, or the width, less the divider); 0 when there is no room.
	 */
	public float getDividerRatio() {
		int room = getSplitRoom();
		if (room <= 0) {
			return 0.0F;
		}
		int location = getDividerLocation();
		return Math.max(0.0F, Math.min(1.0F, (float) location / room));
	}

	private int getSplitRoom() {
		int extent = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
		return extent - getDividerSize();
	}

	/** Lays the panes out again after their content changed, and repaints them. */
	public void refreshLayout() {
		revalidate();
		repaint();
	}

	/** The colour shown behind the views. */
	public Color getBackgroundColor() {
		return getBackground();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackgroundColor());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (ui != null) {
			Graphics scratch = g.create();
			try {
				ui.paint(scratch, this);
			} finally {
				scratch.dispose();
			}
		}
	}

	/** Runs before the view is split: the active editor finishes what it is doing. */
	public abstract void beforeSplit();

	/** Makes the second view of the document, which goes in the first pane. */
	public abstract Component createSplitView();

	/** Runs once the second view is in place. */
	public abstract void finishSplit();

	/**
	 * Closes the split. keepMain true drops the second view and keeps the main one; false keeps
	 * the second view's editor as the main one.
	 */
	public abstract void removeSplit(boolean keepMain);
}
