package app.macro.ide.core;

/**
 * The kinds of file the macro library holds.
 */
public final class MacroFileTypes {

	private MacroFileTypes() {
	}

	/**
	 * @return the extension of a macro class file (a form window of the library), with its dot
	 */
	public static String getExtension() {
		return ".java";
	}
}
