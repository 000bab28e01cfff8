package emo.macro.model;

/**
 * The macro side of a document or a sheet: the module that holds its code.
 */
public abstract class DelayTimer {

	protected MacroDocument macroDocument;

	public MacroDocument getMacroDocument() {
		return macroDocument;
	}

	public MacroDocument getModule() {
		return macroDocument;
	}

	/** The module, as the code window's owner. */
	public MacroDocument getMacroAttribute() {
		return macroDocument;
	}

	public MacroDocument getEditor() {
		return macroDocument;
	}

	public MacroDocument getCodeModule() {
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
