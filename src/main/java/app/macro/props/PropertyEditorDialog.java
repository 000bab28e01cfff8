/*
 * A dialog that hosts one property editor's custom component inside an OK/Cancel frame for a table
 * cell being edited. showEditor must be called first: it records the editor, the table editor and
 * a snapshot of the starting value, then adds the component and, for colour editors only, an Add
 * button. OK or Enter runs validateEditor and, if it passes, hides the dialog and ends cell
 * editing. Cancel or Escape puts the snapshot back before ending cell editing. The colour Add
 * action fills palette slots one by one through colorIndex and savedColorIndex, which live across
 * calls.
 */
package app.macro.props;

import application.util.Utilities;

import app.color.chooser.ColorChooser;
import app.about.color.ColorNode;
import app.about.color.ColorPalette;
import app.macro.core.MacroWorkbench;
import app.font.chooser.BorderStyleEditor;
import app.font.chooser.ColorEditor;
import app.font.chooser.FileEditorPanel;
import app.font.chooser.FontDialog;
import app.font.chooser.IconEditor;
import app.font.chooser.ImageFileEditor;
import app.font.chooser.InnerBorderEditor;
import app.font.chooser.ObjectEditor;
import app.font.chooser.ScriptEditor;
import app.font.chooser.SizeEditor;
import app.font.chooser.StringEditor;
import app.font.chooser.TextFileEditor;
import app.font.chooser.UrlEditor;

import emo.commonkit.image.CachedImageLoader;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import ui.LayoutMetrics;

public final class PropertyEditorDialog extends EDialog implements ActionListener, PropertyChangeListener, KeyListener {
	private final Border border = BorderFactory.createEmptyBorder(UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4));
	
	/**
	 * Set by showEditor, which every other method that reads it needs to have run first.
	 */
	private PropertyEditor editor;
	
	private Container contentPane;
	private JPanel centerPanel;
	private JPanel buttonPanel;
	public EButton okButton;
	private EButton cancelButton;
	private EButton addButton;
	
	private AlignParams tableEditor;
	
	private Dimension screenSize;
	
	/**
	 * Snapshot of the editor's value when the dialog opened, written back on cancel; null or empty
	 * is stored as the string "null".
	 */
	private Object value;
	
	/**
	 * Next palette slot to fill from the swatch, advanced by applyNextColor.
	 */
	private int colorIndex;
	/**
	 * Slot written by the latest Add, so cancel can clear that one again.
	 */
	private int savedColorIndex;
	
	private boolean modified;
	
	/**
	 * DPI-scaled size applied once to every dialog through init in buildDialog.
	 */
	private static int dialogWidth = UIConstants.DPIAdjust(430); 
	private static int dialogHeight = UIConstants.DPIAdjust(330);
	
	private static int initialMode;
	
	/**
	 * Each constructor overwrites this, so it refers to the dialog built most recently.
	 */
	public static PropertyEditorDialog instance;
	
	public static PropertyEditorDialog getInstance() {
		return instance;
	}
	
	PropertyEditor getEditor() {
		return editor;
	}
	
	public AlignParams getTableEditor() {
		return tableEditor;
	}
	
	
	public PropertyEditorDialog(Frame owner, boolean modal) {
		super(owner, modal);
		buildDialog();
		instance = this;
	}
	
	public PropertyEditorDialog(JDialog owner, boolean modal) {
		super(owner, modal);
		buildDialog();
		instance = this;
	}
	
	private void buildDialog() {
		
		init(initialMode, dialogWidth, dialogHeight);
		
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		setTitle("属性编辑器");
		
		initComponents();
	}
	
	private void initComponents() {
		
		centerPanel = new JPanel();
		buttonPanel = new JPanel();
		
		centerPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
				
		okButton = new EButton("确定");
		cancelButton = new EButton("取消");
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		okButton.added(buttonPanel, 1, LayoutMetrics.gap, 200, this);
		cancelButton.added(buttonPanel, 30, LayoutMetrics.gap, 200, this);
		
		centerPanel.setLayout(new BorderLayout());
		
		centerPanel.setBorder(border);
		
		contentPane.add(centerPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		okButton.addActionListener(this);
		okButton.addKeyListener(this);
		cancelButton.addActionListener(this);
		cancelButton.addKeyListener(this);
		
		setButton(okButton, cancelButton);
		
		// Enter is bound on key release and Escape on key press, both while the window has focus,
		// so they fire even when a child component holds the focus.
		LineChain enterAction = new LineChain(this);
		getRootPane().registerKeyboardAction(enterAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		CellVisitState escapeAction = new CellVisitState(this);
		getRootPane().registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		
	}
	
	/**
	 * Call this before showing the dialog; the button handlers and validateEditor use the editor
	 * and table editor stored here.
	 */
	public final void showEditor(PropertyEditor editor, AlignParams tableEditor) {
		
		this.editor = editor;
		this.tableEditor = tableEditor;
		this.value = editor.getValue();
		
		if(value == null || value.equals("")) {
			value = "null";
		}
		
		// File editors get the dialog attached and their path field filled, with the "null" marker
		// shown as an empty path.
		if((editor instanceof ImageFileEditor) || (editor instanceof TextFileEditor)) {
			
			FileEditorPanel fileChooseField = (FileEditorPanel)editor.getCustomEditor();
			fileChooseField.attachDialog(this);
			
			fileChooseField.setVisible(true);
			
			if(value != null) {
				if(value.equals("null")) {
					fileChooseField.setPath("");
				}
				else {
					fileChooseField.setPath((String) value);
				}
			}
			
		}
		// The colour is read before attachDialog and set again after it, so the attached chooser
		// shows the current colour.
		if(editor instanceof ColorEditor) {
			Color col = (Color)this.editor.getValue();
			((ColorEditor)this.editor).attachDialog(this);
			this.editor.setValue(col);
		}
		
		editor.addPropertyChangeListener(this);
		
		setTitle(getEditorTitle());
		
		Component component = editor.getCustomEditor();
		component.setVisible(true);
		component.requestFocus();
		centerPanel.add(BorderLayout.CENTER, component);
		
		// The Add button is made once and reused, and it is taken out again when a later call
		// shows an editor that is not for colour.
		if(editor instanceof ColorEditor) {
			if(addButton == null) {
				addButton = new EButton("添加(A)");
				addButton.addActionListener(this);
			}
			addButton.added(buttonPanel, 1, LayoutMetrics.gap, 200, this);
			addButton.setMnemonic('a');
		} else {
			if(addButton != null) {
				buttonPanel.remove(addButton);
				addRemovedComponent(addButton);
			}
		}
	}
	
	/**
	 * Copies the swatch colour into the current slot, then advances the slot. If the palette
	 * reports a change, its pending index takes priority first. Order traced: 0→8→1→9→…→7→15→0,
	 * which alternates between the two rows of eight and visits all sixteen slots.
	 */
	private void applyNextColor(ColorChooser color) {
		
		Color col = color.getSwatch().getColor();
		ColorPalette cp = ((ColorNode)color.getChildren()[0]).getPalette();
		if(cp.isModified()) {
			colorIndex = cp.takePendingIndex();
			cp.setPending(false);
		}
		
		savedColorIndex = colorIndex;
		cp.getSlot(colorIndex).setColor(col);
		
		if(colorIndex <= 7) {
			colorIndex += 8;
		} else if(colorIndex == 15) {
			colorIndex = 0;
		} else {
			colorIndex -= 7;
		}
	}
	
	
	/**
	 * Undoes only the latest Add by clearing the slot in savedColorIndex; earlier Adds keep their
	 * colours.
	 */
	private void restoreColor(ColorChooser color) {
		
		ColorPalette cp = ((ColorNode)color.getChildren()[0]).getPalette();
		colorIndex = savedColorIndex;
		cp.getSlot(colorIndex).setColor(null);
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		
		Object o = event.getSource();
		
		// A failed validation returns early and leaves the dialog open, so the user can correct
		// the input.
		if(o == okButton) {
			
			if(!validateEditor(event)) {
				return;
			}
			
			editor.getCustomEditor().setVisible(false);
			this.setVisible(false);
			
			MacroWorkbench.current().getHost().setEditorVisible(false);
			tableEditor.stopCellEditing();
			
		} else if(o == cancelButton) {
			
			if(editor instanceof ColorEditor) {
				restoreColor((ColorChooser)((ColorEditor)editor).getCustomEditor());
			}
			
			editor.getCustomEditor().setVisible(false);
			this.setVisible(false);
			
			// Cancel passes true to setEditorVisible, while OK passes false.
			MacroWorkbench.current().getHost().setEditorVisible(true);
			// Restores the snapshot, which is the string "null" if the starting value was null or
			// empty.
			editor.setValue(value);
			tableEditor.stopCellEditing();
			
		} else if(o == addButton) {
			applyNextColor((ColorChooser)((ColorEditor)editor).getCustomEditor());
		}
	}
	
	
	
	/**
	 * Returns false to keep the dialog open. Some branches also write the accepted result back
	 * into the editor or the document.
	 */
	public boolean validateEditor(AWTEvent event) {
		
		if((editor instanceof ImageFileEditor) || (editor instanceof TextFileEditor)) {
			
			FileEditorPanel ife = (FileEditorPanel)editor.getCustomEditor();
			String path = ife.getPath();
			
			// An empty path, or one equal to "null" in any case, is accepted and stored as the
			// "null" marker rather than rejected.
			if(path == null || path.equals("") || path.equalsIgnoreCase("null")) {
				ife.setText("");
				ife.getTextField().requestFocus();
				editor.setValue("null");
				editor.setAsText("null");
				
				return true;
			}
			
			// If the path cannot be loaded, the field falls back to the "null" marker or to the
			// editor's previous text before the dialog rejects it.
			if(CachedImageLoader.getService().loadParams(path) == null) {
				
				MessageBox.showMessage(this, "w10597");
				
				if(editor.getValue() == null || editor.getValue().equals("null")) {
					ife.setText("");
					ife.getTextField().requestFocus();
					editor.setValue("null");
					editor.setAsText("null");
				} else {
					ife.setText(editor.getAsText());
					ife.getTextField().requestFocus();
				}
				return false;
			}
			
			if(editor instanceof ImageFileEditor) {
				((ImageFileEditor)editor).setFileName(path);
			} else {
				((TextFileEditor)editor).setFileName(path);
			}
			// The file name gets the path untrimmed, but the text value gets it trimmed.
			editor.setAsText(path.trim());
			return true;
			
		} else if(editor instanceof ScriptEditor) {
			
			String message = ((ScriptEditor)editor).getErrorMessage();
			if(message != null && !message.equals("")) {
				MessageBox.showMessage(this, message);
				return false;
			}
			
		} else if(editor instanceof ColorEditor) {
			
			// All sixteen palette slots are written to document object 0 under key 16, at indices
			// 1 to 16. Each is stored as an RGB integer, or null if the slot is empty.
			ColorPalette cp = ((ColorNode)((ColorChooser)editor.getCustomEditor()).getChildren()[0]).getPalette();
			Color[] color = new Color[16];
			DoorData schema = AppContext2.findContext(this).getDocument().getObject(0);
			
			for(int i = 0; i < 16; i++) {
				color[i] = (Color)cp.getSlot(i).getColor();
				schema.putObject(16, i + 1, color[i] == null ? null : Integer.valueOf(color[i].getRGB()));
			}
		} else if(editor instanceof FontDialog) { 
			// A size text that is not numeric is rejected, and the field is focused with its text
			// selected so it can be typed over.
			ETextField field = ((FontDialog)editor).sizeField;
			if(!Utilities.isNumeric(field.getText())) {
				MessageBox.showMessage(this, 
						"“大小”必须是个数值。",
						"字体",
						524289);
				field.requestFocus();
				field.selectAll();
				return false;
			}
			
		}
		
		return true;
	}
	
	
	@Override
	public final void propertyChange(PropertyChangeEvent event) {
	}
	
	
	/**
	 * Picks the title from the editor's type; the first match wins, and any other editor gets the
	 * generic title.
	 */
	private String getEditorTitle() {
		if(editor instanceof FontDialog) {
			return "字体";
		} else if(editor instanceof ColorEditor) {
			return "颜色";
		} else if(editor instanceof SizeEditor) {
			return "尺寸";
		} else if(editor instanceof InnerBorderEditor) {
			return "内衬";
		} else if(editor instanceof UrlEditor) {
			return "URL";
		} else if(editor instanceof IconEditor) {
			return "图标";
		} else if(editor instanceof StringEditor) {
			return "字串";
		} else if(editor instanceof BorderStyleEditor) {
			return "边框";
		} else if(editor instanceof ObjectEditor) {
			return "对象";
		}
		
		return "自定义";
	}
	
	
	
	@Override
	public final void keyPressed(KeyEvent event) {}
	
	
	@Override
	public final void keyReleased(KeyEvent event) {}
	
	
	@Override
	public final void keyTyped(KeyEvent event) {
		
		char key = event.getKeyChar();
		
		// Character 27 is Escape. This branch does what Cancel does but does not clear the added
		// palette slot, and it also closes the dialog.
		if(key == 27) {
			cancelButton.requestFocus();
			this.setVisible(false);
			
			MacroWorkbench.current().getHost().setEditorVisible(true);
			editor.setValue(value);
			tableEditor.stopCellEditing();
			this.close();
			
		} else if(key == 10) {
			
			if(validateEditor(event)) {
				okButton.requestFocus();
				this.setVisible(false);
				
				MacroWorkbench.current().getHost().setEditorVisible(false);
				
				tableEditor.stopCellEditing();
				this.close();
			}
			
		} else if((key=='a' || key=='A') && !event.isAltDown() && !event.isAltGraphDown()
				&& !event.isControlDown() && !event.isShiftDown() && !event.isMetaDown() 
				&& editor instanceof ColorEditor) {
			addButton.requestFocus();
			applyNextColor((ColorChooser)((ColorEditor)editor).getCustomEditor());
			
		} else if(editor != null && editor instanceof ImageFileEditor && (key=='f' || key=='F') && event.isAltDown()) {
			((FileEditorPanel)editor.getCustomEditor()).getTextField().requestFocus();
		}
	}
	
	// 窗口关闭后清零容量
	@Override
	public void processWindowEvent(WindowEvent event) {
		// The base class handles the event first, so the close is fully processed before the
		// capacity is reset.
		super.processWindowEvent(event);
		if(event.getID() == WindowEvent.WINDOW_CLOSED) {
			super.setCapacity(0);
		}
	}
}
