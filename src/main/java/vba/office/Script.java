package vba.office;

/**
 * A block of script code that a shape or a document carries, as the Scripts collection and the
 * shapes hand it out.
 */
public class Script extends OfficeBaseImpl {

	private static final short clsid = 10057;

	private final String scriptText;

	private final String location;

	public Script(Object application, Object parent, String scriptText, String location) {
		super(application, parent);
		this.scriptText = scriptText;
		this.location = location;
	}

	public String getScriptText() {
		writeLog("Script::getScriptText");
		return scriptText;
	}

	/**
	 * @return the local path or address the script was loaded from, or null
	 */
	public String getLocation() {
		writeLog("Script::getLocation");
		return location;
	}
}
