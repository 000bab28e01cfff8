/*
 * A macro source known only by its name; it has no backing file, so getFile returns null.
 */
package app.macro.run;

import java.io.File;

public class NamedMacroSource implements MacroSource {
	
	private String name;
	
	public NamedMacroSource(String name) {
		this.name = name;
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public String getName() {
		return this.name;
	}

}
