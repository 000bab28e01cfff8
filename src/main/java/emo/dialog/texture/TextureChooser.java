package emo.dialog.texture;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import app.color.picker.NavigableItem;

/**
 * A chooser of a pattern or texture: it shows a panel to pick from (a grid of swatches) and
 * hears its picks (actionPerformed), and tells its own action listeners of each pick
 * (notifyAction). Subclasses draw the preview of what is picked (createPreviewImage).
 */
public abstract class TextureChooser extends JPanel implements ActionListener {

	private Component chooserPanel;

	/**
	 * @param chooserPanel the panel to pick from; a grid of swatches tells this chooser of its picks
	 */
	public TextureChooser(Component chooserPanel) {
		super(new BorderLayout());
		setOpaque(false);
		setChooserPanel(chooserPanel);
	}

	public Component getChooserPanel() {
		return chooserPanel;
	}

	/**
	 * Shows another panel to pick from in place of the one shown.
	 */
	public void setChooserPanel(Component panel) {
		if (chooserPanel != null) {
			if (chooserPanel instanceof NavigableItem) {
				((NavigableItem) chooserPanel).removeActionListener(this);
			}
			remove(chooserPanel);
		}
		chooserPanel = panel;
		if (panel != null) {
			if (panel instanceof NavigableItem) {
				((NavigableItem) panel).addActionListener(this);
			}
			add(panel, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Tells the action listeners of the chooser of a pick, with the chooser as the source.
	 */
	protected void notifyAction(ActionEvent e) {
		ActionEvent event = new ActionEvent(this, e == null ? ActionEvent.ACTION_PERFORMED : e.getID(),
				e == null ? null : e.getActionCommand(), e == null ? 0 : e.getModifiers());
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(event);
		}
	}

	/**
	 * The preview of what is picked, or null where nothing is.
	 */
	protected abstract Image createPreviewImage();
}
