/*
 * A Runnable that scrolls the given list so its currently selected row becomes visible.
 */
package app.font.chooser;

import javax.swing.JList;

class ListScrollTask implements Runnable {
	   private JList list;
	   public ListScrollTask(JList list) {
	    this.list = list;
	   }
	
	   public void run() {
	    list.ensureIndexIsVisible(list.getSelectedIndex());
	   }
	}
