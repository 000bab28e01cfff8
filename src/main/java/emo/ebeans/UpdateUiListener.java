package emo.ebeans;

/**
 * Told by {@link UIConstants} when the UI style (colours, fonts of the current look) changes, so
 * it can restyle its components.
 */
public interface UpdateUiListener {

	/**
	 * Applies the current UI style.
	 */
	void updateUIStyle();
}
