package emo.ebeans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

/**
 * Dialog of the kit. Its controls go into panel at fixed bounds; init sizes the window round
 * the panel and places it (where the same dialog stood last, or centred on its owner). The
 * dialog keeps the mnemonics its controls register and the fields it checks before it
 * accepts; setButton makes Enter press OK and Escape press Cancel. Closing (close, Escape,
 * the window's close box) runs extraAction and leaves the result for getDialogResult: -1 when
 * the dialog was accepted, 0 when cancelled, as the dialog sets it.
 */
public class EDialog extends JDialog implements EListener {

	/** Flag: the dialog stays open when closeDialogs(false) closes the others. */
	public static final int KEEP_OPEN = 4;
	/** Flag: the dialog is not an owner for message boxes. */
	public static final int NO_OWNER = 0x100;

	/** Handed between the thread that waits for a dialog and the one that opens it. */
	public static Object waitObject;
	/** The dialog that is closing now, while its extraAction runs. */
	public static EDialog closingDialog;

	/** The modeless dialogs open now (addDialog). */
	private static final ArrayList<WeakReference<EDialog>> openDialogs = new ArrayList<WeakReference<EDialog>>();
	/** Where each dialog stood last, by the id that init returned. */
	private static final HashMap<Integer, Point> positions = new HashMap<Integer, Point>();
	private static int lastId;

	/** The content: controls are placed in it by their bounds. */
	public EPanel panel;
	public EButton ok;
	public EButton cancel;
	/** Flag bits (KEEP_OPEN, NO_OWNER, and the dialog's own). */
	public int dialogFlag;

	private int positionId = -1;
	private int dialogResult;
	private boolean closed;
	private Component defaultFocus;
	private FocusAdapter focusTracker;
	private final ArrayList<Object[]> mnemonics = new ArrayList<Object[]>();
	private final ArrayList<AutoCheckable> checkables = new ArrayList<AutoCheckable>();
	private final ArrayList<Component> removedComponents = new ArrayList<Component>();

	public EDialog(Frame owner, boolean modal) {
		super(owner, modal);
		build();
	}

	public EDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		build();
	}

	public EDialog(Window owner, boolean modal) {
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		build();
	}

	private void build() {
		panel = new EPanel();
		setContentPane(new EPanel());
		getContentPane().add(panel);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelDialog();
			}

			public void windowOpened(WindowEvent e) {
				if (getRootPane().getDefaultButton() == null && ok != null) {
					getRootPane().setDefaultButton(ok);
				}
				if (defaultFocus != null) {
					defaultFocus.requestFocusInWindow();
				}
			}
		});
		getRootPane().registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				checkEscAndCR(KeyEvent.VK_ESCAPE);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Escape and Enter: Escape does what the close box does, Enter presses the default button
	 * when it is enabled. Dialogs that take these keys their own way override this.
	 */
	public void checkEscAndCR(int keyCode) {
		if (keyCode == KeyEvent.VK_ESCAPE) {
			cancelDialog();
		} else if (keyCode == KeyEvent.VK_ENTER) {
			JButton button = getRootPane().getDefaultButton();
			if (button != null && button.isShowing() && button.isEnabled()) {
				button.doClick(0);
			}
		}
	}

	/**
	 * The close box and Escape: press Cancel when there is one, else close.
	 */
	private void cancelDialog() {
		if (cancel == null || !cancel.isShowing()) {
			close();
		} else if (cancel.isEnabled()) {
			cancel.doClick(0);
		}
	}

	// ----------------------------------------------------------------- size and place

	/**
	 * Sizes the dialog round a panel of width by height with the standard margins, and places
	 * it.
	 * @param state the id init returned for this dialog before (it stands where it stood
	 *        then), 0 the first time, or below 0 to centre it on its owner and remember nothing
	 * @return the id to pass next time
	 */
	public int init(int state, int width, int height) {
		return init(state, width, height, true);
	}

	/**
	 * @param margins whether the panel gets the standard margins; without them it fills the
	 *        window
	 */
	public int init(int state, int width, int height, boolean margins) {
		int m = margins ? UIConstants.DPIAdjust(10) : 0;
		panel.setBounds(m, m, width, height);
		getContentPane().setPreferredSize(new Dimension(width + 2 * m, height + 2 * m));
		pack();
		if (state == 0) {
			state = ++lastId;
		}
		positionId = state;
		Point p = state > 0 ? positions.get(state) : null;
		if (p != null && onScreen(new Rectangle(p, getSize()))) {
			setLocation(p);
		} else {
			setLocationRelativeTo(getOwner());
		}
		return state;
	}

	/**
	 * Sizes the dialog anew round a panel of width by height (a dialog that shows or hides a part
	 * of itself), where it stands.
	 * @param margins whether the panel gets the standard margins, as in init
	 */
	public void setPanel(int width, int height, boolean margins) {
		int m = margins ? UIConstants.DPIAdjust(10) : 0;
		Point at = isShowing() ? getLocation() : null;
		panel.setBounds(m, m, width, height);
		getContentPane().setPreferredSize(new Dimension(width + 2 * m, height + 2 * m));
		pack();
		if (at != null) {
			setLocation(at);
		}
		panel.revalidate();
		panel.repaint();
	}

	private static boolean onScreen(Rectangle r) {
		if (GraphicsEnvironment.isHeadless()) {
			return true;
		}
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return screen.contains(r.x, r.y) && screen.contains(r.x + r.width / 2, r.y + r.height / 2);
	}

	/**
	 * Moves the dialog off the screen rectangle (a selection it should not cover): below it
	 * where there is room, else above, else beside it.
	 */
	public void moveDialog(int top, int left, int bottom, int right) {
		Rectangle d = getBounds();
		Rectangle sel = new Rectangle(left, top, right - left, bottom - top);
		if (!d.intersects(sel)) {
			return;
		}
		Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, Short.MAX_VALUE, Short.MAX_VALUE)
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		if (bottom + d.height <= screen.y + screen.height) {
			d.y = bottom;
		} else if (top - d.height >= screen.y) {
			d.y = top - d.height;
		} else if (right + d.width <= screen.x + screen.width) {
			d.x = right;
		} else {
			d.x = Math.max(screen.x, left - d.width);
		}
		setLocation(d.x, d.y);
	}

	// ----------------------------------------------------------------- buttons and result

	/**
	 * Makes Enter press ok and Escape (and the close box) press cancel.
	 */
	public void setButton(EButton ok, EButton cancel) {
		this.ok = ok;
		this.cancel = cancel;
		getRootPane().setDefaultButton(ok);
	}

	public EButton getOkButton() {
		return ok;
	}

	/**
	 * The component that gets the focus when the dialog opens.
	 */
	public void setDefaultFocus(Component comp) {
		defaultFocus = comp;
		if (comp != null && comp == ok) {
			getRootPane().setDefaultButton(ok);
		}
		if (isShowing() && comp != null) {
			comp.requestFocusInWindow();
		}
	}

	/**
	 * Has the dialog follow the component's focus: when it gets the focus, its help (its tool
	 * tip) is what the dialog's help shows, as for the kit's own fields. A component is
	 * registered once.
	 */
	public void addFocusListener(Component comp) {
		if (comp == null) {
			return;
		}
		if (focusTracker == null) {
			focusTracker = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					showHelp(e.getComponent(), null);
				}
			};
		}
		comp.removeFocusListener(focusTracker);
		comp.addFocusListener(focusTracker);
	}

	/**
	 * -1 accepted, 0 cancelled (the start), or what the dialog set.
	 */
	public int getDialogResult() {
		return dialogResult;
	}

	public void setDialogResult(int result) {
		dialogResult = result;
	}

	/**
	 * Whether the user accepted the dialog (its result is -1).
	 */
	public boolean isOK() {
		return dialogResult == -1;
	}

	/**
	 * Remembers where the dialog stands, so the next dialog of its position id opens there.
	 */
	protected void saveLocation() {
		if (positionId > 0 && isShowing()) {
			positions.put(positionId, getLocation());
		}
	}

	/**
	 * Closes the dialog: remembers where it stood, runs extraAction, hides and disposes it.
	 */
	protected void close() {
		if (closed) {
			return;
		}
		closed = true;
		saveLocation();
		EDialog was = closingDialog;
		closingDialog = this;
		try {
			extraAction();
		} finally {
			closingDialog = was;
		}
		removeDialog(this);
		setVisible(false);
		dispose();
	}

	/**
	 * Runs when the dialog closes, whichever way; for the dialog to undo or keep what it did.
	 */
	protected void extraAction() {
		for (Component c : removedComponents) {
			EBeanUtilities.clearComponent(c);
		}
		removedComponents.clear();
	}

	/**
	 * Asks for a garbage collection once the dialog has let go of its fields: the registered
	 * shortcut handler (the application's) schedules it.
	 */
	protected void startGc() {
		EShortcut shortcut = EShortcut.instance;
		if (shortcut != null) {
			shortcut.startGc();
		}
	}

	/**
	 * Shows the dialog again after it was hidden (for another dialog it opened).
	 */
	public void reshow() {
		closed = false;
		setVisible(true);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			closed = false;
		}
		super.setVisible(visible);
	}

	/**
	 * Keeps a component the dialog took out of its panel, so its references go with the
	 * dialog.
	 */
	public void addRemovedComponent(Component comp) {
		if (comp != null && !removedComponents.contains(comp)) {
			removedComponents.add(comp);
		}
	}

	/**
	 * Counts the dialog among the open modeless ones that closeDialogs closes.
	 */
	public void addDialog() {
		synchronized (openDialogs) {
			for (WeakReference<EDialog> r : openDialogs) {
				if (r.get() == this) {
					return;
				}
			}
			openDialogs.add(new WeakReference<EDialog>(this));
		}
	}

	private static void removeDialog(EDialog d) {
		synchronized (openDialogs) {
			for (int i = openDialogs.size(); i-- > 0;) {
				EDialog o = openDialogs.get(i).get();
				if (o == null || o == d) {
					openDialogs.remove(i);
				}
			}
		}
	}

	/**
	 * Closes the open modeless dialogs (addDialog); without all, those flagged KEEP_OPEN stay.
	 */
	public static void closeDialogs(boolean all) {
		ArrayList<EDialog> list = new ArrayList<EDialog>();
		synchronized (openDialogs) {
			for (WeakReference<EDialog> r : openDialogs) {
				EDialog d = r.get();
				if (d != null && (all || (d.dialogFlag & KEEP_OPEN) == 0)) {
					list.add(d);
				}
			}
		}
		for (EDialog d : list) {
			d.close();
		}
	}

	// ----------------------------------------------------------------- checking fields

	/**
	 * A field the dialog checks before it accepts (autoCheck).
	 */
	public void registerAutoCheckable(AutoCheckable field) {
		if (field != null && !checkables.contains(field)) {
			checkables.add(field);
		}
	}

	/**
	 * Checks every registered field that shows; the first that is not valid shows its error
	 * and stops it.
	 * @param target where the focus is going (null when the dialog is accepted)
	 * @return whether all are valid
	 */
	protected boolean autoCheck(Component target) {
		return autoCheck(target, null, 0);
	}

	/**
	 * @param source the field the check comes from; it is not checked
	 * @param uiFlag passed on to checkValid
	 */
	protected boolean autoCheck(Object target, Object source, int uiFlag) {
		for (AutoCheckable c : new ArrayList<AutoCheckable>(checkables)) {
			if (c == source || (c instanceof Component && !((Component) c).isShowing())) {
				continue;
			}
			if (!c.checkValid(target, uiFlag)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The text put before the error messages of a field of the dialog: the field's own prefix
	 * where it has one, else the dialog's title.
	 */
	protected String getPrefix(Object comp) {
		if (comp instanceof Titleable) {
			String prefix = ((Titleable) comp).getPrefix();
			if (prefix != null) {
				return prefix;
			}
		}
		return getTitle();
	}

	/**
	 * The short title of the dialog as a special-attribute window names it; dialogs with a
	 * shorter name than their title (段落, 版本控制...) give their own, the others go by the title.
	 */
	protected String getSpecialTitle() {
		return getTitle();
	}

	// ----------------------------------------------------------------- keys

	public void addMnemonic(Component comp, int mnemonic) {
		removeMnemonic(comp);
		if (mnemonic != 0) {
			mnemonics.add(new Object[] {new WeakReference<Component>(comp), Character.toUpperCase((char) mnemonic)});
		}
	}

	public void removeMnemonic(Component comp) {
		for (int i = mnemonics.size(); i-- > 0;) {
			Object c = ((WeakReference<?>) mnemonics.get(i)[0]).get();
			if (c == null || c == comp) {
				mnemonics.remove(i);
			}
		}
	}

	/**
	 * A typed key: with Alt, or alone where no text field has the focus, the control with
	 * that mnemonic acts (a button is pressed, a check box toggled, a field or the control a
	 * label titles gets the focus). Where several share it, the focus steps through them.
	 * @return whether the key was taken
	 */
	protected boolean processKey(KeyEvent e, int mode) {
		char ch = Character.toUpperCase(e.getKeyChar());
		if (ch == KeyEvent.CHAR_UNDEFINED || ch <= ' ') {
			return false;
		}
		boolean alt = (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0;
		Component focus = getFocusOwner();
		if (!alt && (focus instanceof JTextComponent || (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0)) {
			return false;
		}
		ArrayList<Component> hits = new ArrayList<Component>();
		for (Object[] m : mnemonics) {
			Component c = (Component) ((WeakReference<?>) m[0]).get();
			if (c != null && ((Character) m[1]).charValue() == ch && c.isShowing() && c.isEnabled()) {
				hits.add(c);
			}
		}
		if (hits.isEmpty()) {
			return false;
		}
		if (hits.size() > 1) {
			int i = hits.indexOf(focus);
			hits.get((i + 1) % hits.size()).requestFocusInWindow();
			return true;
		}
		Component c = hits.get(0);
		if (c instanceof JLabel) {
			Component to = ((JLabel) c).getLabelFor();
			if (to != null && to.isEnabled()) {
				to.requestFocusInWindow();
			}
		} else if (c instanceof AbstractButton) {
			c.requestFocusInWindow();
			((AbstractButton) c).doClick(0);
		} else {
			c.requestFocusInWindow();
		}
		return true;
	}

	/**
	 * An arrow key: moves within the button group of the focused toggle.
	 * @return whether the key was taken
	 */
	protected boolean checkKey(KeyEvent e) {
		Component focus = getFocusOwner();
		if (focus instanceof Groupable) {
			EButtonGroup g = ((Groupable) focus).getButtonGroup();
			if (g != null) {
				g.checkKey(e.getKeyCode());
				return true;
			}
		}
		return false;
	}

	/**
	 * Ctrl+Tab: shows the next (or previous) page of the dialog's tabbed pane (the one holding
	 * comp, or the first in the dialog).
	 */
	public void processTab(Component comp, boolean forward) {
		JTabbedPane tabs = comp == null ? null : (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, comp);
		if (tabs == null) {
			tabs = findTabs(getContentPane());
		}
		if (tabs == null || tabs.getTabCount() == 0) {
			return;
		}
		int n = tabs.getTabCount();
		int i = tabs.getSelectedIndex();
		for (int k = 0; k < n; k++) {
			i = (i + (forward ? 1 : n - 1)) % n;
			if (tabs.isEnabledAt(i)) {
				tabs.setSelectedIndex(i);
				return;
			}
		}
	}

	private static JTabbedPane findTabs(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTabbedPane && child.isShowing()) {
				return (JTabbedPane) child;
			}
			if (child instanceof Container) {
				JTabbedPane t = findTabs((Container) child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * The control got the focus: its help is what the dialog's help shows.
	 */
	public void showHelp(Component comp, Object help) {
		if (help == null && comp instanceof JComponent) {
			help = ((JComponent) comp).getToolTipText();
		}
		EBeanUtilities.setHelpObject(help);
	}
}
