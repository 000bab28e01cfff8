package app.macro.support;

/**
 * Thrown when a macro, module or user form asked for by name is not in the project.
 */
public class MacroNotFoundException extends Exception {

	public MacroNotFoundException(String message) {
		super(message);
	}
}
