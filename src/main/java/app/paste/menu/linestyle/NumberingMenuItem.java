/*
 * Menu item that listens to its own clicks and, when the clicked item's order equals the itemOrder
 * it was built with, asks the active editor to select that index.
 */
package app.paste.menu.linestyle;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.barcode.ShapeEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NumberingMenuItem extends EMenuItem implements ActionListener{

	private AppContext2 owner;
	
	private int itemOrder;
	
	public NumberingMenuItem(AppContext2 owner, int itemOrder, String text, Object num, int left, int top) {
		super(text, num, left, top);
		addActionListener(this);
		this.itemOrder = itemOrder;
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		if (obj instanceof EMenuItem) {
			// The active editor is cast to ShapeEditor, so any other editor type throws
			// ClassCastException.
			if (((EMenuItem) obj).order == itemOrder) {
				((ShapeEditor) owner.getActiveEditor()).selectItem(itemOrder);
			}
		}
	}
}
