package emo.doors;

import game.commonkit.WebOfficeHelper;

import java.util.Properties;

/**
 * The publishing side of a document that the web office works with: the web properties it handed
 * over when it opened the document (file id, user, permission, template and print marks), the ones
 * Workbook2.getWebInfo(key) reads, and the security code of the document, which is kept among the
 * document's own properties so that it is saved with the file.
 */
public class WebInfo {

	/** The document property that keeps the security code. */
	private static final String SECURITY_CODE = "web.securityCode";

	private final Document2 document;

	public WebInfo(Document2 document) {
		this.document = document;
	}

	/** The web properties of the document. */
	public Properties getProperties() {
		return document.getAppState().getWebProperties();
	}

	/**
	 * Puts the given properties in place of the document's web properties; null clears them. The
	 * properties given back by {@link #getProperties()} may be handed in again after a change.
	 */
	public void setProperties(Properties properties) {
		Properties own = getProperties();
		if (properties == own) {
			return;
		}
		own.clear();
		if (properties != null) {
			own.putAll(properties);
		}
	}

	/** Whether the document came from the web office: the web office gave it a file id. */
	public boolean isWebFile() {
		return getProperties().getProperty(WebOfficeHelper.PARAM_FILE_ID) != null;
	}

	/** The security code of the document, or null when it has none. */
	public String getSecurityCode() {
		Object code = document.getProperty(SECURITY_CODE);
		return code == null ? null : code.toString();
	}

	/**
	 * Sets the security code of the document; null or an empty code removes it.
	 *
	 * @param changed whether the document counts as changed afterwards, so that the code is saved
	 */
	public void setSecurityCode(String code, boolean changed) {
		document.setProperty(SECURITY_CODE, code == null || code.length() == 0 ? null : code);
		if (changed) {
			document.setChanged(true);
		}
	}
}
