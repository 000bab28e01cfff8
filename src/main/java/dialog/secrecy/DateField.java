package dialog.secrecy;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import emo.ebeans.ETextField;

/**
 * A field that shows a date as documents write it. The date can be typed (when the keyboard is
 * enabled; it is read when the field loses the focus or Enter is pressed) or picked in a popup
 * that a click (or the focus, with setPopupOnFocus) opens when the drop-down is enabled.
 */
public class DateField extends ETextField {

	private DateSet dates = new DateSet(new CalendarDate[] {CalendarDate.today()});
	private boolean keyboardEnabled;
	private boolean dropDownEnabled;
	private boolean popupOnFocus;
	private boolean autoCommit = true;

	public DateField(boolean keyboardEnabled) {
		this(keyboardEnabled, false);
	}

	public DateField(boolean keyboardEnabled, boolean dropDownEnabled) {
		this.dropDownEnabled = dropDownEnabled;
		setKeyboardEnabled(keyboardEnabled);
		showDates();
		addActionListener((ActionEvent e) -> commit());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (popupOnFocus && !e.isTemporary()) {
					showPopup();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (autoCommit) {
					commit();
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup();
			}
		});
	}

	private void showDates() {
		CalendarDate d = dates.getDate(0);
		setText(d == null ? "" : d.getText());
	}

	/** Reads the typed date; text that is no date shows the chosen one again. */
	private void commit() {
		CalendarDate d = CalendarDate.parse(getText());
		if (d != null) {
			dates = new DateSet(new CalendarDate[] {d});
		}
		showDates();
	}

	private void showPopup() {
		if (!dropDownEnabled || !isEnabled()) {
			return;
		}
		CalendarDate d = dates.getDate(0);
		SpinnerDateModel model = new SpinnerDateModel((d == null ? CalendarDate.today() : d).toCalendar().getTime(),
				null, null, Calendar.DAY_OF_MONTH);
		JSpinner spinner = new JSpinner(model);
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
		JPopupMenu popup = new JPopupMenu();
		JPanel panel = new JPanel();
		JButton ok = new JButton("\u786e\u5b9a");
		ok.addActionListener((ActionEvent e) -> {
			Calendar c = Calendar.getInstance();
			c.setTime((Date) model.getValue());
			setDates(new DateSet(new CalendarDate[] {new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH))}));
			popup.setVisible(false);
		});
		panel.add(spinner);
		panel.add(ok);
		popup.add(panel);
		popup.show(this, 0, getHeight());
	}

	public void setDates(DateSet dates) {
		this.dates = dates == null ? new DateSet() : dates;
		showDates();
	}

	public DateSet getDates() {
		return dates;
	}

	public DateSet getDateSet() {
		return dates;
	}

	public DateSet getSelectedDates() {
		return dates;
	}

	public void setKeyboardEnabled(boolean enabled) {
		this.keyboardEnabled = enabled;
		setEditable(enabled);
	}

	public boolean isKeyboardEnabled() {
		return keyboardEnabled;
	}

	public void setDropDownEnabled(boolean enabled) {
		this.dropDownEnabled = enabled;
	}

	public void setPopupOnFocus(boolean onFocus) {
		this.popupOnFocus = onFocus;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
}
