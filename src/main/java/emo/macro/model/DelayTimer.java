package emo.macro.model;

/**
 * The macro side of a document or a sheet: the module that holds its code.
 */
public abstract class DelayTimer {

	protected MacroDocument macroDocument;

	/**
	 * @return the module that holds the code
	 */
	public MacroDocument getModule() {
		return macroDocument;
	}

	/**
	 * @return the document or sheet whose module this is
	 */
	public abstract Object getOwner();

	/** Lets go of the module. */
	public void dispose() {
		if (macroDocument != null) {
			macroDocument.dispose();
			macroDocument = null;
		}
	}
}
