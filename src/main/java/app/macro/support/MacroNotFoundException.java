package app.macro.support;

/**
 * The message embeds the name as given, so a null name appears as "null".
 */
public class MacroNotFoundException extends Exception {

	public MacroNotFoundException(String name) {
		super("Macro " + name + " not found!");
	}
   

}
