package app.script.engine.compile;

import emo.doors.Document2;
import emo.system.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the script of a macro module, as its file stands, with the script engine's parser, and
 * lists the procedures it declares.
 */
public class CodeChecker {

	/** A procedure header: a return type, the name and its parameters, then its body. */
	private static final Pattern HEADER = Pattern.compile("[\\w<>\\[\\]]+\\s+(\\w+)\\s*\\([^;{}]*\\)\\s*(throws[^{;]*)?\\{");

	private Vector procedures;

	/**
	 * Parses the module file.
	 * @param doc the document the module belongs to
	 * @param path the module's script file
	 * @return whether the script parses without error
	 */
	public boolean compile(Document2 doc, String path) {
		procedures = null;
		String code;
		try {
			code = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			ErrorLog.log(ex);
			return false;
		}
		bsh.Parser parser = new bsh.Parser(new StringReader(code));
		try {
			while (!parser.Line())
				parser.popNode();
		} catch (bsh.ParseException ex) {
			return false;
		}
		procedures = findProcedures(code);
		return true;
	}

	/** The names of the procedures declared at the top level of the code. */
	private static Vector findProcedures(String code) {
		Vector names = new Vector();
		Matcher m = HEADER.matcher(code);
		int depth = 0;
		int scanned = 0;
		while (m.find()) {
			for (int i = scanned; i < m.start(); i++) {
				char c = code.charAt(i);
				if (c == '{')
					depth++;
				else if (c == '}')
					depth--;
			}
			scanned = m.start();
			if (depth == 0 && !names.contains(m.group(1)))
				names.add(m.group(1));
		}
		return names;
	}

	/**
	 * @return true when no script was compiled or it declares no procedure
	 */
	public boolean isEmpty() {
		return procedures == null || procedures.isEmpty();
	}

	/**
	 * @param kind the kind of the module; every kind lists its procedures alike
	 * @return the procedures of the script last compiled
	 */
	public Vector getProcedures(int kind) {
		return procedures == null ? new Vector() : new Vector(procedures);
	}

	public void dispose() {
		procedures = null;
	}
}
