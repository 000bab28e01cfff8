package app.grid.header;

import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * The previous-page and next-page buttons at the lower end of a ViewScrollPane's vertical bar.
 * Where the pane's scroll model counts rows (pages), a button moves to the page before or after
 * the current one; otherwise it scrolls the vertical bar by one block.
 */
public class PageButtonBar extends JPanel implements ActionListener
{
	private final ViewScrollPane owner;
	private final PageToggleButton previousButton;
	private final PageToggleButton nextButton;

	public PageButtonBar(ViewScrollPane owner)
	{
		super(null);
		this.owner = owner;
		setOpaque(true);
		previousButton = createButton(true);
		nextButton = createButton(false);
		add(previousButton);
		add(nextButton);
	}

	private PageToggleButton createButton(boolean up)
	{
		PageToggleButton b = new PageToggleButton();
		b.setIcon(new ArrowIcon(up));
		b.setFocusable(false);
		b.addActionListener(this);
		return b;
	}

	@Override
	public Dimension getPreferredSize()
	{
		int size = UIConstants.DPIAdjust(16);
		return new Dimension(size, 2 * size);
	}

	@Override
	public void doLayout()
	{
		int h = getHeight() / 2;
		// The buttons take the lower end, so a taller bar (no horizontal bar below) keeps them
		// at the bottom.
		int top = getHeight() - 2 * h;
		previousButton.setBounds(0, top, getWidth(), h);
		nextButton.setBounds(0, top + h, getWidth(), h);
	}

	/** Gives the bar and its buttons the background of the pane. */
	public void applyBackground()
	{
		setBackground(UIConstants.OBJECT_BACKCOLOR);
		previousButton.setBackground(UIConstants.OBJECT_BACKCOLOR);
		nextButton.setBackground(UIConstants.OBJECT_BACKCOLOR);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source instanceof PageToggleButton)
			((PageToggleButton) source).setSelected(false);
		int step = source == previousButton ? -1 : 1;
		if (!owner.isActive())
			return;
		ScrollConstants model = owner.getOwner();
		if (model instanceof RowHeaderModel)
		{
			RowHeaderModel rows = (RowHeaderModel) model;
			int row = rows.getDocumentRow() + step;
			if (row >= 0 && row < rows.getRowCount())
				rows.setDocumentRow(row);
		}
		else
		{
			PageScrollBar bar = owner.getVerticalScrollBar();
			if (bar != null)
				bar.setValue(bar.getValue() + step * bar.getBlockIncrement(step));
		}
	}

	/** Two small stacked triangles pointing up or down, drawn in the enabled state's colour. */
	private static final class ArrowIcon implements Icon
	{
		private final boolean up;

		ArrowIcon(boolean up)
		{
			this.up = up;
		}

		public int getIconWidth()
		{
			return UIConstants.DPIAdjust(7);
		}

		public int getIconHeight()
		{
			return UIConstants.DPIAdjust(8);
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(c.isEnabled() ? Color.darkGray : Color.gray);
			int w = getIconWidth();
			int half = getIconHeight() / 2;
			for (int k = 0; k < 2; k++)
			{
				int top = y + k * half;
				int[] xs = { x, x + w / 2, x + w - 1 };
				int[] ys = up
						? new int[] { top + half - 1, top, top + half - 1 }
						: new int[] { top, top + half - 1, top };
				g.fillPolygon(xs, ys, 3);
			}
		}
	}
}
