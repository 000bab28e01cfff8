/*
 * Gives a macro's name and, where one exists, its backing file.
 */
package app.macro.run;

import java.io.File;

public interface MacroSource {
	
	public File getFile();
	
	public String getName();
	
}
