/*
 * Re-syncs a font list with its text field when one of the three fields gains focus directly from
 * an EButtonMenu whose getItem(0) is null; every other focus change is ignored. The name and style
 * fields select the list entry equal to their text or clear the selection. The size field does the
 * same with an Integer match, and builds and applies a font itself when the number is not in the
 * list. All the work goes through the FontDialog fields that FontChooserPanel sets up.
 */
package app.font.chooser;

import emo.ebeans.EButtonMenu;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FontFocusHandler extends FocusAdapter {
	final FontDialog dialog;
	
	FontFocusHandler(final FontDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void focusGained(FocusEvent ev) {
		boolean big = false;
		
		// Only reacts when focus comes back from an EButtonMenu without a first item
		Component op = ev.getOppositeComponent();
		if (op != null && op instanceof EButtonMenu) {
			if (((EButtonMenu) op).getItem(0) == null)
				big = true;
		}
		
		if (big == false)
			return;
		
		Object target = ev.getSource();
		int maxIndex, i;
		String s;
		boolean b;
		
		if (target == dialog.nameField) {
			try {
				s = dialog.nameField.getText();
				maxIndex = dialog.nameList.getModel().getSize() - 1;
				b = false;
				// Matching is exact and case-sensitive, unlike the case-insensitive lookup
				// FontChooserPanel uses for the starting font. Clearing the selection makes
				// valueChanged return early, so the typed text stays.
				for (i = 0; i <= maxIndex; i++)
					if (dialog.nameList.getModel().getElementAt(i) instanceof String && ((String) dialog.nameList.getModel().getElementAt(i)).equals(s)) {
						dialog.nameList.setSelectedIndex(i);
						dialog.nameList.ensureIndexIsVisible(i);
						b = true;
						break;
					}
				if (!b)
					dialog.nameList.clearSelection();
				
				// Even without an exact match, the list scrolls to the first family that starts
				// with the typed text, without selecting it.
				for (int j = 0; j <= maxIndex; j++)
					if (dialog.nameList.getModel().getElementAt(j) instanceof String && ((String) dialog.nameList.getModel().getElementAt(j)).startsWith(s)) {
						dialog.nameList.ensureIndexIsVisible(j);
						break;
					}
			} catch (Exception ex) {
			}
		} else if (target == dialog.styleField) {
			try {
				s = dialog.styleField.getText();
				maxIndex = dialog.styleList.getModel().getSize() - 1;
				b = false;
				for (i = 0; i <= maxIndex; i++)
					if (dialog.styleList.getModel().getElementAt(i) instanceof String && ((String) dialog.styleList.getModel().getElementAt(i)).equals(s)) {
						dialog.styleList.setSelectedIndex(i);
						dialog.styleList.ensureIndexIsVisible(i);
						b = true;
						break;
					}
				if (!b)
					dialog.styleList.clearSelection();
				
			} catch (Exception ex) {
			}
		} else if (target == dialog.sizeField) {
			Integer n;
			try {
				s = dialog.sizeField.getText();
				// Size text that isn't an integer only clears the size list.
				i = Integer.parseInt(s);
				n = new Integer(i);
			} catch (NumberFormatException ex) {
				dialog.sizeList.clearSelection();
				return;
			}
			try {
				maxIndex = dialog.sizeList.getModel().getSize() - 1;
				b = false;
				for (i = 0; i <= maxIndex; i++)
					if (dialog.sizeList.getModel().getElementAt(i) instanceof Integer && ((Integer) dialog.sizeList.getModel().getElementAt(i)).equals(n)) {
						dialog.sizeList.setSelectedIndex(i);
						dialog.sizeList.ensureIndexIsVisible(i);
						b = true;
						break;
					}
				// A size that is not in the list is clamped and written back to the field, e.g.
				// 300 becomes 128. It is then applied here, because no list selection will call
				// applyFont. The style falls back to defaultStyleIndex as it does in applyFont.
				if (!b) {
					dialog.sizeList.clearSelection();
					int size = n.intValue();
					if (size > 128) {
						size = 128;
						dialog.sizeField.setText(String.valueOf(size));
					}
					if (size < 1) {
						size = 1;
						dialog.sizeField.setText(String.valueOf(size));
					}
					int style = 0;
					switch (dialog.styleList.getSelectedIndex()) {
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
					default:
						dialog.styleField.setText(dialog.styleList.getModel().getElementAt(dialog.defaultStyleIndex).toString());
						dialog.styleList.setSelectedIndex(dialog.defaultStyleIndex);
						switch (dialog.defaultStyleIndex) {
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
					}
					// The family comes from the name list's selected value, not from the name
					// field's text as in applyFont. Any exception raised in this block is caught
					// and discarded.
					Font newFont = new Font(dialog.nameList.getSelectedValue().toString(), style, size);
					dialog.setValue(newFont);
					
					dialog.previewPanel.validate();
					dialog.previewPanel.repaint();
				}
			} catch (Exception ex) {
			}
		}
	}
}
