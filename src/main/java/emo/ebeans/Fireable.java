package emo.ebeans;

import java.awt.event.ActionEvent;

/**
 * A bean whose action can be fired from outside (a mnemonic key, a button group) and whose
 * references can be dropped when its window goes.
 */
public interface Fireable {

	void fireActionPerformed(ActionEvent e);

	void clearReference();
}
