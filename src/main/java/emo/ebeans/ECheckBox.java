package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Check box of the kit. Besides on and off it can show a third, mixed state (for a setting
 * that differs across the selection): getState gives 0 off, 1 on and 2 mixed. With three
 * states enabled, a click steps off, on, mixed, off.
 */
public class ECheckBox extends JCheckBox implements Fireable, Icon {

	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int MIXED = 2;

	private int state;
	private boolean threeState;
	private WeakReference dialog;

	public ECheckBox() {
		this("", false, (char) 0);
	}

	public ECheckBox(String text) {
		this(text, false, EBeanUtilities.mnemonicOf(text));
	}

	public ECheckBox(String text, boolean selected, char mnemonic) {
		super(text, selected);
		state = selected ? ON : OFF;
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		setOpaque(false);
		if (mnemonic != 0) {
			super.setMnemonic(mnemonic);
		}
	}

	/**
	 * @param dialog the window (or a component in it) its mnemonic is registered with
	 */
	public ECheckBox(String text, boolean selected, char mnemonic, Object dialog) {
		this(text, selected, mnemonic);
		setDialog(dialog);
	}

	public ECheckBox(String text, boolean selected, char mnemonic, Object dialog, ActionListener listener) {
		this(text, selected, mnemonic, dialog);
		if (listener != null) {
			addActionListener(listener);
		}
	}

	/**
	 * @param threeState whether the box also takes the mixed state by clicks
	 */
	public ECheckBox(String text, boolean selected, char mnemonic, Object dialog, ActionListener listener, boolean threeState) {
		this(text, selected, mnemonic, dialog, listener);
		this.threeState = threeState;
	}

	public String getName() {
		return ".B04";
	}

	/**
	 * 0 off, 1 on, 2 mixed.
	 */
	public int getState() {
		return state == MIXED ? MIXED : isSelected() ? ON : OFF;
	}

	/**
	 * Sets 0 off, 1 on or 2 mixed; other values count as on.
	 */
	public void setState(int state) {
		this.state = state == OFF ? OFF : state == MIXED ? MIXED : ON;
		super.setSelected(this.state == ON);
		repaint();
	}

	public void setSelected(boolean selected) {
		state = selected ? ON : OFF;
		super.setSelected(selected);
	}

	public void setThreeState(boolean threeState) {
		this.threeState = threeState;
		if (!threeState && state == MIXED) {
			setState(OFF);
		}
	}

	public boolean isThreeState() {
		return threeState;
	}

	/**
	 * A click: the model has toggled the selection; in three-state mode the step is off, on,
	 * mixed, off; a mixed box without it goes on.
	 */
	public void fireActionPerformed(ActionEvent e) {
		if (threeState) {
			int prev = state;
			state = prev == OFF ? ON : prev == ON ? MIXED : OFF;
			super.setSelected(state == ON);
		} else {
			state = isSelected() ? ON : OFF;
		}
		super.fireActionPerformed(e);
	}

	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			this.dialog = EBeanUtilities.add(dialog, this, getMnemonic());
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (dialog != null) {
			if (visible) {
				setDialog(dialog);
			} else {
				EBeanUtilities.remove(this, dialog);
			}
		}
	}

	/**
	 * Drops the box's mnemonic from the window it is registered with; the registration stays
	 * known, so setDialog or showing it again restores it.
	 */
	public void remove() {
		EBeanUtilities.remove(this, dialog);
	}

	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(this, parent, x, y, 0, 0);
	}

	public void added(Container parent, int x, int y, int width, int height) {
		EBeanUtilities.added(this, parent, x, y, width, height);
	}

	public void clearReference() {
		if (dialog != null) {
			EBeanUtilities.remove(this, dialog);
			dialog = null;
		}
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
	}

	/**
	 * The box paints its own mark, so the mixed state shows.
	 */
	public Icon getIcon() {
		return this;
	}

	public int getIconWidth() {
		return UIConstants.DPIAdjust(16);
	}

	public int getIconHeight() {
		return UIConstants.DPIAdjust(16);
	}

	/**
	 * Draws a 13-unit box, with a check mark when on and a filled square when mixed.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int size = UIConstants.DPIAdjust(13);
		y += (getIconHeight() - size) / 2;
		boolean enabled = isEnabled();
		boolean rollover = enabled && getModel().isRollover();
		Color border = rollover ? UIConstants.C2019_BUTTON_ROLLOVER_BORDER : UIConstants.C2019_GENERAL_BORDER;
		g.setColor(enabled ? Color.WHITE : new Color(0xf0f0f0));
		g.fillRect(x, y, size, size);
		g.setColor(border != null ? border : Color.GRAY);
		g.drawRect(x, y, size - 1, size - 1);
		Color mark = enabled ? (UIConstants.C2019_CHECK_SELECTED != null ? UIConstants.C2019_CHECK_SELECTED : Color.BLACK)
				: Color.GRAY;
		int st = getState();
		if (st == ON) {
			EBeanUtilities.drawCheck(g, x, y, size, size, mark);
		} else if (st == MIXED) {
			g.setColor(mark);
			int in = size / 4;
			g.fillRect(x + in, y + in, size - 2 * in, size - 2 * in);
		}
	}
}
