/*
 * Keyboard handling shared by the font dialog's name, style and size fields, reading and writing
 * the owner FontDialog's fields and lists directly. Alt+F, Alt+Y and Alt+S move focus to those
 * fields. Enter checks the size, then hides and disposes the window and ends editing in a property
 * table. Up and down arrows step the matching list's selection, and each key release syncs that
 * list with the typed text. A size that is not in the list is clamped to 1–128 and applied as a
 * new Font through setValue.
 */
package app.font.chooser;

import application.util.Utilities;

import app.about.PropertyInspectorDialog;
import emo.system.AppContext2;
import app.macro.props.EditableTable;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

class FontKeyHandler extends KeyAdapter {
	   final FontDialog owner;
	   FontKeyHandler(final FontDialog owner) {
	    this.owner = owner;
	   }
	   public void keyTyped(KeyEvent e) {
	    Component c = e.getComponent();
	    // Alt shortcuts are matched on the typed character, so only lowercase f, y and s count,
	    // and each returns before the Enter check.
	    if (e.isAltDown() && e.getKeyChar() == 'f') {
	     owner.nameField.requestFocus();
	     return;
	    }
	    else if (e.isAltDown() && e.getKeyChar() == 'y') {
	     owner.styleField.requestFocus();
	     return;
	    }
	    else if (e.isAltDown() && e.getKeyChar() == 's') {
	     owner.sizeField.requestFocus();
	     return;
	    }
	   
	    if (e.getKeyChar() == '\n'){
	     try {
	      Window wnd = SwingUtilities.getWindowAncestor(c);
	      // A non-numeric size keeps the dialog open: a message box is shown and the size text is
	      // selected for retyping. Enter from any other field, or with a numeric size, closes the
	      // window.
	      if (c == owner.sizeField && !Utilities.isNumeric(owner.sizeField.getText())) {
	       MessageBox.showMessage((Dialog) wnd, "\u201c\u5927\u5c0f\u201d\u5fc5\u987b\u662f\u4e2a\u6570\u503c\u3002", "\u5b57\u4f53", 524289);
	       owner.sizeField.requestFocus();
	       owner.sizeField.selectAll();
	       return;
	      }
	    wnd.setVisible(false);
	    wnd.dispose();
	    // The window's parent decides which property table gets editingStopped: the inspector
	    // dialog's own grid, or else the inspector of the context that owns the active window.
	    if (wnd.getParent() instanceof PropertyInspectorDialog) {
	        EditableTable table = PropertyInspectorDialog.getPropertyGrid().getPropertyTable();
	        table.editingStopped(new ChangeEvent(table));
	    }
	    else {
	        EditableTable table = AppContext2.findContext(AppContext2.getActiveWindow()).getInspector().getPropertyGrid().getPropertyTable();
	        table.editingStopped(new ChangeEvent(table));
	    }
	     }catch (Exception ex) {
	      }
	    }
	    
	   }
	   public void keyPressed(KeyEvent e) {
	    Object src = e.getSource();
	    int code = e.getKeyCode();
	    // Each field drives only its own list; keys from any other source are ignored.
	    if (src == owner.nameField) {
	     // Take special care of up and down keys
	     if (code == KeyEvent.VK_DOWN) {
	      // Down stops at the last row. With no selection the index is -1, so Down selects row 0.
	      int index = owner.nameList.getSelectedIndex();
	      if (index < owner.nameList.getModel().getSize() - 1) {
	       owner.nameList.setSelectedIndex(index + 1);
	       owner.nameList.ensureIndexIsVisible(index + 1);
	      }
	     }
	     else if (code == KeyEvent.VK_UP) {
	      // Up stops at row 0, and with no selection (-1) it also lands on row 0.
	      int index = owner.nameList.getSelectedIndex();
	      if (index > 0) {
	       owner.nameList.setSelectedIndex(index - 1);
	       owner.nameList.ensureIndexIsVisible(index - 1);
	      }
	      else {
	       owner.nameList.setSelectedIndex(0);
	       owner.nameList.ensureIndexIsVisible(0);
	      }
	     }
	    }
	    else if (src == owner.styleField) {
	     // Take special care of up and down keys
	     if (code == KeyEvent.VK_DOWN) {
	      int index = owner.styleList.getSelectedIndex();
	      if (index < owner.styleList.getModel().getSize() - 1) {
	       owner.styleList.setSelectedIndex(index + 1);
	       owner.styleList.ensureIndexIsVisible(index + 1);
	      }
	     }
	     else if (code == KeyEvent.VK_UP) {
	      int index = owner.styleList.getSelectedIndex();
	      if (index > 0) {
	       owner.styleList.setSelectedIndex(index - 1);
	       owner.styleList.ensureIndexIsVisible(index - 1);
	      }
	      else {
	       owner.styleList.setSelectedIndex(0);
	       owner.styleList.ensureIndexIsVisible(0);
	      }
	     }
	    }
	    else if (src == owner.sizeField) {
	     // Take special care of up and down keys
	     if (code == KeyEvent.VK_DOWN) {
	      int index = owner.sizeList.getSelectedIndex();
	      if (index < owner.sizeList.getModel().getSize() - 1) {
	       owner.sizeList.setSelectedIndex(index + 1);
	       owner.sizeList.ensureIndexIsVisible(index + 1);
	      }
	     }
	     else if (code == KeyEvent.VK_UP) {
	      int index = owner.sizeList.getSelectedIndex();
	      if (index > 0) {
	       owner.sizeList.setSelectedIndex(index - 1);
	       owner.sizeList.ensureIndexIsVisible(index - 1);
	      }
	      else {
	       owner.sizeList.setSelectedIndex(0);
	       owner.sizeList.ensureIndexIsVisible(0);
	      }
	     }
	    }
	   
	   }
	   public void keyReleased(KeyEvent e) {
	    Object src = e.getSource();
	    // The name list is selected only on an exact, case-sensitive match; otherwise its
	    // selection is cleared.
	    if (src == owner.nameField) {
	     try {
	      String s = owner.nameField.getText();
	      int count = owner.nameList.getModel().getSize() - 1;
	      boolean selectionFound = false;
	      // If it matches, select that element and return, else select none.
	      for (int i = 0; i <= count; i++) {
	       if (owner.nameList.getModel().getElementAt(i) instanceof String && ((String) owner.nameList.getModel().getElementAt(i)).equals(s)) {
	        owner.nameList.setSelectedIndex(i);
	        owner.nameList.ensureIndexIsVisible(i);
	        selectionFound = true;
	        break;
	       }
	      }
	
	      if (!selectionFound) {
	       owner.nameList.clearSelection();
	      }
	
	      // Also make sure that at least one item that begins with
	      // the given string is visible.
	
	      for (int i = 0; i <= count; i++) {
	       // Separately, the first entry that starts with the typed text is scrolled into view,
	       // even when nothing is selected. For example, typing "Ar" shows the first name
	       // beginning with Ar. Empty text matches every entry and scrolls to row 0.
	       if (owner.nameList.getModel().getElementAt(i) instanceof String && ((String) owner.nameList.getModel().getElementAt(i)).startsWith(s)) {
	        owner.nameList.ensureIndexIsVisible(i);
	        break;
	       }
	      }
	     }catch (Exception ex) {}
	     
	    }
	    else if (src == owner.styleField) {
	     try {
	      String s = owner.styleField.getText();
	      int count = owner.styleList.getModel().getSize() - 1;
	      boolean selectionFound = false;
	      // If it matches, select that element and return, else select none.
	      for (int i = 0; i <= count; i++) {
	       if (owner.styleList.getModel().getElementAt(i) instanceof String && ((String) owner.styleList.getModel().getElementAt(i)).equals(s)) {
	        owner.styleList.setSelectedIndex(i);
	        owner.styleList.ensureIndexIsVisible(i);
	        selectionFound = true;
	        break;
	       }
	      }
	
	      // A cleared style selection leaves index -1, which a later size edit sends into the
	      // default-style branch below.
	      if (!selectionFound) {
	       owner.styleList.clearSelection();
	      }
	
	            }catch (Exception ex) {}
	            
	   }
	    else if (src == owner.sizeField) {
	     Integer i;
	     try {
	      // Text that does not parse as an int clears the size selection and returns with the font
	      // unchanged.
	      int s = Integer.parseInt(owner.sizeField.getText());
	      i = new Integer(s);
	     
	     }catch(NumberFormatException ex) {
	      owner.sizeList.clearSelection();
	      return;
	     }
	     try {
	      int count = owner.sizeList.getModel().getSize() - 1;
	      boolean selectionFound = false;
	      // If it matches, select that element and return, else select none.
	      for (int j = 0; j <= count; j++) {
	       if (owner.sizeList.getModel().getElementAt(j) instanceof Integer && ((Integer) owner.sizeList.getModel().getElementAt(j)).equals(i)) {
	        owner.sizeList.setSelectedIndex(j);
	        owner.sizeList.ensureIndexIsVisible(j);
	        selectionFound = true;
	        break;
	       }
	      }
	
	      // A new Font is built only when the typed size matches no list entry; an exact list
	      // value is only selected.
	      if (!selectionFound) {
	       owner.sizeList.clearSelection();
	       int sizeInt = i.intValue();
	       // Out-of-range sizes are clamped and written back to the field: 200 becomes 128, and 0
	       // or -5 becomes 1.
	       if (sizeInt > 128) {
	        sizeInt = 128;
	        owner.sizeField.setText(String.valueOf(sizeInt));
	       }
	       if (sizeInt < 1) {
	        sizeInt = 1;
	        owner.sizeField.setText(String.valueOf(sizeInt)); 
	       }
	       int style = Font.PLAIN;
	       // Style list indexes 0 to 3 map to plain, bold, italic and bold italic.
	       switch (owner.styleList.getSelectedIndex()) {
	             case 0:
	                    style = Font.PLAIN;
	                    break;
	             case 1:
	                    style = Font.BOLD;
	                    break;
	             case 2:
	                    style = Font.ITALIC;
	                    break;
	             case 3:
	                    style = Font.BOLD | Font.ITALIC;
	                    break;
	             // With no style selected, the field text and list selection are reset to
	             // defaultStyleIndex and the style is taken from it; an index outside 0..3 leaves
	             // PLAIN.
	             default:
	                    owner.styleField.setText(owner.styleList.getModel().getElementAt(owner.defaultStyleIndex).toString());
	                    owner.styleList.setSelectedIndex(owner.defaultStyleIndex);
	                    switch (owner.defaultStyleIndex) {
	                          case 0:
	                                 style = Font.PLAIN;
	                                 break;
	                          case 1:
	                                 style = Font.BOLD;
	                                 break;
	                          case 2:
	                                 style = Font.ITALIC;
	                                 break;
	                          case 3:
	                                 style = Font.BOLD | Font.ITALIC;
	                                 break;
	                    }
	                    break;
	       }
	       // The family comes from the selected name. With no name selected, the null value throws
	       // here, the catch below absorbs it, and the font stays as it was.
	       Font f = new Font(owner.nameList.getSelectedValue().toString(), style, sizeInt);
	       // setValue fires the owner's change event. The preview is then revalidated and
	       // repainted so it draws the new font.
	       owner.setValue(f);
	       owner.previewPanel.validate();
	       owner.previewPanel.repaint();
	        }
	     }catch (Exception ex) {}
	     
	   }
	         
	   }
	  }
