package emo.ebeans;

/**
 * An input control whose value the dialog checks before it accepts (EDialog.autoCheck).
 */
public interface AutoCheckable {

	/**
	 * Checks the value; shows the error and returns false when it is not valid.
	 * @param source the component the focus goes to, or null
	 * @param uiFlag 0 always checks, other values check only where the control asks for it
	 */
	boolean checkValid(Object source, int uiFlag);
}
