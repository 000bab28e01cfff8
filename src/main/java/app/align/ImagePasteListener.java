/*
 * Runs on each tick of the owning panel's timer. It enables the paste button only when the first
 * clipboard item supports the image flavour, then keeps the timer delay at no less than 500 ms.
 */
package app.align;

import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImagePasteListener implements ActionListener {
	
	private void updatePasteEnabled() {
		// Any exception is swallowed, so the button keeps whatever enabled state it had.
		try {
			ShapeStyleDialog dialog = (ShapeStyleDialog)owner.parentDialog;
			AppContext2 app = dialog.getApp();
			ClipItem ci = app.getClipBoard().getClipItem(app, 0);
			owner.pasteFromClipboardBtn.setEnabled(ci == null ? false : ci.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR));
		}catch(Exception e1) {
		}
	}
	
	final TextureFillPanel owner;
	
	ImagePasteListener(TextureFillPanel panel){
		owner = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updatePasteEnabled();
		// This raises a shorter delay to 500 ms; longer delays are left alone.
		if(owner.timer.getDelay() < 500){
			owner.timer.setDelay(500);
		}
	}

}
