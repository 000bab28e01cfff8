/*
 * Swing cell editor for a property sheet that picks, per row, between a plain text field and a
 * panel built from the row's PropertyEditor. getTableCellEditorComponent reads the editor and
 * display name from a PropertyTableModel. Rows with no editor or a JDK default one reuse the
 * wrapped text-field editor; other rows go through buildEditor, which refills one shared panel
 * with a combo box, text field, paintable preview and/or ellipsis button. Enter, combo keys, item
 * changes and focus loss end in stopCellEditing, which notifies the registered
 * CellEditorListeners, and getCellEditorValue then supplies the result. Dialogs come from
 * createDialog and sit in static fields shared by all instances.
 */
package app.macro.props;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.EIOComboBox;
import emo.eiobeans.EIOOptionButton;
import emo.macro.model.MacroTreeNode;
import emo.macro.modules.form.FormNames;
import emo.system.DocumentFrame;
import emo.system.Session;

import app.desktop.AppContext2;
import app.desktop.FrameLayout;

import app.font.chooser.CustomPropertyEditor;
import app.font.chooser.ImageFileEditor;
import app.font.chooser.TextEditorProperty;
import app.font.chooser.TextFileEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.EventObject;

import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public final class PropertyTableCellEditor implements TableCellEditor, PropertyChangeListener, ActionListener, ItemListener, KeyListener, FocusListener {
	/**
	 * Created on the first notification and reused for every later stopped or canceled event.
	 */
	private ChangeEvent changeEvent;
	/**
	 * Holds CellEditorListener registrations as class/listener pairs, read by the two fire
	 * methods.
	 */
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * One panel reused across rows; buildEditor clears and refills it each time.
	 */
	private final EPanel panel = new EPanel();
	private EPanel paintablePanel;
	private EButton ellipsisButton;
	private EComboBox comboBox;
	private ETextField textField;
	/**
	 * Wraps its own ETextField; serves rows with no property editor or a com.sun.beans.editors one
	 * and supplies their value.
	 */
	private final CellEditor2 defaultEditor;
	private PropertyEditor propertyEditor;
	/**
	 * Cell value captured when editing starts; itemStateChanged compares against it and the
	 * ellipsis listener loads it into the dialog.
	 */
	private Object originalValue;
	private String propertyName;
	/**
	 * Handed to each ComboSelectionListener as a boolean when it is built, so later changes here
	 * do not reach existing listeners; keyPressed clears it while the popup is open and sets it on
	 * Enter.
	 */
	private boolean popupActive = true;
	private EditableTable table;
	/**
	 * EditorDialogListener sets it before showing a dialog and resets it to null afterwards.
	 */
	static PropertyEditorDialog activeDialog;
	private static PropertyEditorDialog frameDialog;
	private static PropertyEditorDialog appDialog;
	/**
	 * Cleared by actionPerformed just before it stops editing, so the focus loss that follows does
	 * not stop a second time; focusGained sets it again.
	 */
	private boolean autoStop = true;
	private PropertyTabbedPane context;
	Session session;
	private final String defaultEditorPackage = "com.sun.beans.editors";

	public PropertyTableCellEditor(Session session, PropertyTabbedPane context) {
		this.session = session;
		this.context = context;
		this.defaultEditor = new CellEditor2(new ETextField());
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		// Lets propertyChange see the panel's ancestor property.
		panel.addPropertyChangeListener(this);
	}

	public PropertyTabbedPane getContext() {
		return this.context;
	}

	/**
	 * Besides building the component, hides the main frame's launch pad and keeps the table, which
	 * must be an EditableTable or the cast fails.
	 */
	public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                app.desktop.AppContext2.getMainFrame(session).getLaunchPad().setShown(false);
		this.originalValue = value;
		this.table = (EditableTable)table;
		if (this.table.getModel() instanceof PropertyTableModel) {
			PropertyTableModel model = (PropertyTableModel)this.table.getModel();
			this.propertyEditor = model.getPropertyEditor(row);
			this.propertyName = model.getDisplayName2(row);
		} else {
			this.propertyEditor = null;
			// Without a PropertyTableModel there is no editor, so the row is edited as plain text.
			this.propertyName = "Name";
		}

		// properties without an editor, or with a JDK default editor, are edited as plain text
		if (this.propertyEditor == null || this.propertyEditor != null && this.propertyEditor.getClass().getName().startsWith("com.sun.beans.editors")) {
			ETextField t = (ETextField)this.defaultEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
			// Enter ends editing through actionPerformed and focus loss through focusLost.
			t.addActionListener(this);
			t.addFocusListener(this);
			t.setFont(UIConstants.FONT);
			t.selectAll();
                        MacroTreeNode node;
			if ((node=app.desktop.AppContext2.getController().getSelectedNode()) != null) {
				FrameLayout.showMacroNode(this.session, node);
                                FormNames.setEditing(false);
			}

			return t;
		} else {
			// Image and text file editors receive the value as text, and a null value leaves their
			// current value unchanged; every other editor receives the object itself.
			if (!(this.propertyEditor instanceof ImageFileEditor) && !(this.propertyEditor instanceof TextFileEditor)) {
				this.propertyEditor.setValue(value);
				this.buildEditor(row, column);
				this.panel.setFont(UIConstants.FONT);
				return this.panel;
			} else {
				if (value != null) this.propertyEditor.setAsText(String.valueOf(value));
				this.buildEditor(row, column);
				this.panel.setFont(UIConstants.FONT);
				return this.panel;
			}
		}
	}

	/**
	 * Fills the shared panel: a paintable preview plus ellipsis button when the editor paints and
	 * has a custom editor, a combo box when it has tags, the editor's own field for
	 * TextEditorProperty, otherwise a new text field.
	 */
	private void buildEditor(int row, int column) {
        this.panel.removeAll();
        this.panel.setLayout(new BorderLayout());
        // Counts as a custom editor only when getCustomEditor is non-null and supportsCustomEditor
        // agrees; this alone decides whether the ellipsis button exists.
        boolean hasCustomEditor = this.propertyEditor.getCustomEditor() != null && this.propertyEditor.supportsCustomEditor();
        MacroTreeNode node;
		if ((node=AppContext2.getController().getSelectedNode()) != null) {
            FormNames.setEditing(false);
			FrameLayout.showMacroNode(this.session, node);
		}

        if (hasCustomEditor) {
            // Created only under this flag, and every later add of the button checks the same
            // flag.
            this.ellipsisButton = new EButton("...");
            this.ellipsisButton.addActionListener(new EditorDialogListener(this, this, this.propertyEditor, this.originalValue));
        }

        if (this.propertyEditor.isPaintable() && hasCustomEditor) {
            this.paintablePanel = new PropertyValuePanel(this.propertyEditor);
            this.paintablePanel.setBackground(Color.white);
            this.panel.add(this.paintablePanel, "Center");
            this.panel.add(this.ellipsisButton, "East");
        } else {
            String[] tags;
            if (this.propertyEditor.getTags() != null) {
				Object model;
                    // The first edited bean and the property name choose the combo, so getBeans
                    // must return at least one bean: two fixed effects for check boxes and option
                    // buttons, true/false for enabled, else the editor's own combo component.
                    if (this.propertyEditor instanceof CustomPropertyEditor) {
                        model = table.getBeans()[0];
                        if (this.propertyName.equals("specialEffect") && (model instanceof EIOCheckBox || model instanceof EIOOptionButton)) {
                            tags = new String[]{"0 - fmSpecialEffectFlat", "2 - fmSpecialEffectSunken"};
                            this.comboBox = new EComboBox(tags, 60);
                        } else if (this.propertyName.equals("enabled")) {
                            tags = new String[]{"true", "false"};
                            this.comboBox = new EComboBox(tags, UIConstants.DPIAdjust(60));
                        } else {
                            this.comboBox = (EComboBox)this.propertyEditor.getCustomEditor();
                        }

                        this.comboBox.setFont(UIConstants.FONT);
                        String propName;
                        // Properties with named values select the display string FormNames maps
                        // the raw value to.
                        if (FormNames.hasNamedValues(this.propertyName)) {
                            propName = FormNames.getNamedValue(this.propertyName, this.originalValue);
                            this.comboBox.setSelectedItem(propName);
                        }

						String part1;
                        // Example: Boolean.TRUE gives "true", selected as "True".
                        if (this.originalValue instanceof Boolean) {
                            // select "True"/"False" with a capitalized first letter
                            String text = String.valueOf(this.originalValue);
                            part1 = new StringBuilder(String.valueOf(text.substring(0, 1).toUpperCase())).append(text.substring(1, text.length())).toString();
                            this.comboBox.setSelectedItem(part1);
                        }

                        // enabled is locked when any edited bean is an EIOComboBox in form mode;
                        // the loop stops at the first match.
                        if (this.propertyName.equals("enabled")) {
                            model = (PropertyTableModel)table.getModel();
                            boolean value = false;

                            for(int i = 0; i < ((PropertyTableModel)model).beans.length; ++i) {
                                if (((PropertyTableModel)model).beans[i] instanceof EIOComboBox && ((EIOComboBox)((PropertyTableModel)model).beans[i]).isFormMode()) {
                                    value = true;
                                    break;
                                }
                            }

                            this.comboBox.setEnabled(!value);
                        }

                        this.panel.add(this.comboBox);
                        this.comboBox.addKeyListener(this);
                        this.comboBox.addActionListener(new ComboSelectionListener(this, this, this.popupActive, this.propertyEditor));
                    } else {
                        // An ordinary tagged editor fills a new combo, preselected with the
                        // editor's current text.
                        tags = this.propertyEditor.getTags();
                        this.comboBox = new EComboBox(tags, UIConstants.DPIAdjust(60));
                        this.comboBox.setFont(UIConstants.FONT);
                        this.comboBox.setBackground(Color.white);
                        this.comboBox.setSelectedItem(this.propertyEditor.getAsText());
                        this.panel.add(this.comboBox);
                        this.comboBox.addActionListener(new ComboSelectionListener(this, this, this.popupActive, this.propertyEditor));
                        this.comboBox.addKeyListener(this);
                    }
            } else if (hasCustomEditor && this.propertyEditor instanceof TextEditorProperty) {
                this.textField = (ETextField)this.propertyEditor.getCustomEditor();
                this.textField.setFont(UIConstants.FONT);
                this.panel.add(this.textField);
                this.textField.addActionListener(this);
                this.textField.selectAll();
            } else {
                this.textField = new ETextField();
                this.textField.setFont(UIConstants.FONT);
                String val = this.propertyEditor.getAsText();
                // A null or empty text is shown as the word "null".
                if (val == null || val.equals("")) {
                    val = "null";
                }

                this.textField.setText(val);
                this.panel.add(this.textField, "Center");
                this.textField.addActionListener(this);
                this.textField.selectAll();
                if (this.propertyName.equalsIgnoreCase("picture") || this.propertyName.equalsIgnoreCase("mouseIcon") || this.propertyName.equalsIgnoreCase("Icon")) {
                    // image properties are read-only; Delete clears the value
                    this.textField.setEditable(false);
                    // Delete (code 127) on key release, while the field's window has focus
                    // (condition 2), clears the cell through ClearValueListener.
                    this.textField.registerKeyboardAction(new ClearValueListener(this, table, row, column), KeyStroke.getKeyStroke(127, 0, true), 2);
                }

                // these properties are edited as text only, without the "..." button
                boolean value = this.propertyName.equalsIgnoreCase("name") || this.propertyName.equalsIgnoreCase("caption") || this.propertyName.equalsIgnoreCase("accelerator") || this.propertyName.equalsIgnoreCase("passwordChar") || this.propertyName.equalsIgnoreCase("controlTipText") || this.propertyName.equalsIgnoreCase("top") || this.propertyName.equalsIgnoreCase("left") || this.propertyName.equalsIgnoreCase("width") || this.propertyName.equalsIgnoreCase("height") || this.propertyName.equalsIgnoreCase("formHeight") || this.propertyName.equalsIgnoreCase("formWidth") || this.propertyName.equalsIgnoreCase("zoom");
                // Example: a property named "Caption" with a custom editor shows no button,
                // because the name check ignores case.
                if (hasCustomEditor && !value) {
                    this.panel.add(this.ellipsisButton, "East");
                }
            }
        }

	}

	/**
	 * Reached by Enter in the text fields.
	 */
	public final void actionPerformed(ActionEvent e) {
		this.autoStop = false;
		this.stopCellEditing();
	}

	public final Object getCellEditorValue() {
		PropertyEditor propertyEditor;
		// Default-package and missing editors read the wrapped text field; any other editor
		// returns its own current value.
		return (propertyEditor = this.propertyEditor) != null && propertyEditor.getClass().getName().startsWith("com.sun.beans.editors") ? this.defaultEditor.getCellEditorValue() : this.propertyEditor != null ? this.propertyEditor.getValue() : this.defaultEditor.getCellEditorValue();
	}

	public final boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public final boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	/**
	 * Returns true without any check after notifying listeners.
	 */
	public final boolean stopCellEditing() {
		this.fireEditingStopped();
		return true;
	}

	public final void cancelCellEditing() {
		this.fireEditingCanceled();
	}

	public final void addCellEditorListener(CellEditorListener l) {
		this.listeners.add(CellEditorListener.class, l);
	}

	public final void removeCellEditorListener(CellEditorListener l) {
		this.listeners.remove(CellEditorListener.class, l);
	}

	private void fireEditingStopped() {
		Object[] listeners = this.listeners.getListenerList();

		// Walks the pair array from the end, so the most recently added listener hears first; each
		// even slot holds the class and the next slot its listener.
		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				if (this.changeEvent == null) {
					this.changeEvent = new ChangeEvent(this);
				}

				((CellEditorListener)listeners[i + 1]).editingStopped(this.changeEvent);
			}
		}

	}

	private void fireEditingCanceled() {
		Object[] listeners = this.listeners.getListenerList();

		// Same reverse walk as fireEditingStopped, sharing the cached ChangeEvent.
		for(int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				if (this.changeEvent == null) {
					this.changeEvent = new ChangeEvent(this);
				}

				((CellEditorListener)listeners[i + 1]).editingCanceled(this.changeEvent);
			}
		}

	}

	private static void onAncestorAdded() {
	}

	public final void propertyChange(PropertyChangeEvent p1) {
		// Acts only when the panel gains an ancestor, that is, a non-null new value.
		if (p1.getPropertyName().equals("ancestor") && p1.getNewValue() != null) {
			onAncestorAdded();
		}

	}

	/**
	 * Reselecting the starting value does nothing; otherwise the selection is applied as text and
	 * editing stops, but an exception from setAsText leaves editing open.
	 */
	public final void itemStateChanged(ItemEvent e) {
		EComboBox source = (EComboBox)e.getSource();
		if (source.getSelectedItem().equals(this.originalValue)) return;

		try {
			this.propertyEditor.setAsText(String.valueOf(this.comboBox.getSelectedItem()));
			this.stopCellEditing();
		} catch (Exception ex) {
		}

	}

	public final void keyTyped(KeyEvent e) {
	}

	/**
	 * Up (38) and Down (40) are handled only while the popup is open and clear popupActive; Enter
	 * (10) sets it again, applies the selected item as text and stops editing. Exceptions, such as
	 * rejected text, are swallowed.
	 */
	public final void keyPressed(KeyEvent e) {
		try {
			int keyCode = e.getKeyCode();
			if (this.comboBox.isPopupVisible()) {
				this.popupActive = false;
				int index;
				int count;
				if (keyCode == 38) {
					index = this.comboBox.getSelectedIndex();

					count = this.comboBox.getItemCount();
					// At the first item Up wraps to the last: with 5 items, index 0 becomes 4.
					if (index == 0) {
						this.comboBox.setSelectedIndex(count - 1);
					} else if (index > 0) {
						this.comboBox.setSelectedIndex(index);
					}
				} else if (keyCode == 40) {
					index = this.comboBox.getSelectedIndex();

					count = this.comboBox.getItemCount();
					// At the last item Down clears the selection: with 5 items, index 4 becomes
					// -1.
					if (index == count - 1) {
						this.comboBox.setSelectedIndex(-1);
					} else if (index < count - 1) {
						this.comboBox.setSelectedIndex(index);
					}
				}
			}

			if (keyCode == 10) {
				this.popupActive = true;
				this.propertyEditor.setAsText(String.valueOf(this.comboBox.getSelectedItem()));
				this.stopCellEditing();
			}

		} catch (Exception ex) {
		}
	}

	public final void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
		this.autoStop = true;
	}

	/**
	 * With a property editor, focus loss stops editing only when there is no custom editor and
	 * autoStop is set; without one it stops whenever autoStop is set.
	 */
	public void focusLost(FocusEvent e) {
		if (this.propertyEditor != null) {
			boolean hasCustomEditor;
			hasCustomEditor = this.propertyEditor.getCustomEditor() != null && this.propertyEditor.supportsCustomEditor();

			boolean tags;
			tags = !this.autoStop;

			if (!hasCustomEditor && !tags) {
				this.stopCellEditing();
			}
		} else if (this.autoStop) {
			this.stopCellEditing();
		}

	}

	/**
	 * A DocumentFrame context gets a new dialog owned by the session's main window; any other
	 * non-null frame gets a new one owned by the main frame; a null frame reuses the frameDialog
	 * from an earlier call.
	 */
	final PropertyEditorDialog createDialog() {
		Frame frame = this.context.getFrame();
		if (frame instanceof DocumentFrame) {
                        appDialog = new PropertyEditorDialog(session.getMainWindow(), true);
                        return appDialog;
		} else {
			if (frame instanceof Frame) {
				frameDialog = new PropertyEditorDialog(app.desktop.AppContext2.getMainFrame(this.session), true);
                                return frameDialog;
                        } else {
                            return frameDialog;
                        }
		}
	}
}
