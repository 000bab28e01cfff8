package emo.ebeans;

/**
 * A window that the beans register with: their mnemonics, the fields it checks before it
 * accepts, and the help it shows for the focused control. EDialog is the one implementation.
 */
public interface EListener {

	/**
	 * Registers the component under the mnemonic, so that the key reaches it.
	 */
	void addMnemonic(java.awt.Component comp, int mnemonic);

	/**
	 * Drops the component's mnemonic.
	 */
	void removeMnemonic(java.awt.Component comp);
}
