package app.color.picker;

/**
 * An entry of a ComponentGroup that answers to a mnemonic key: the group maps the key to it and
 * activates it when the key is typed.
 */
public interface MnemonicItem {

	/** The mnemonic of the entry, or the char 0xFFFF for none. */
	char getMnemonic();

	/**
	 * Carries out what the entry stands for, as its mnemonic key asks.
	 * @param fromKey whether the key (rather than the mouse) activates it
	 */
	void activate(boolean fromKey);
}
