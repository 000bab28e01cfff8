package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import javax.swing.JPanel;

/**
 * Stands in for chrriis.dj.nativeswing.swtimpl.components.JWebBrowser of DJ Native Swing, which this
 * build does not carry: a native browser component. Without the browser engine no page loads, so
 * navigate fails and the content is only what setHTMLContent put there.
 */
public class JWebBrowser extends JPanel {

	private String htmlContent;

	public JWebBrowser(NSOption... options) {
	}

	/** Asks the engine to load the address; with no engine nothing loads, so it answers false. */
	public boolean navigate(String url) {
		htmlContent = null;
		return false;
	}

	/** The HTML the component shows, or null when nothing is loaded. */
	public String getHTMLContent() {
		return htmlContent;
	}

	/** Shows the given HTML in place of the page. */
	public boolean setHTMLContent(String html) {
		htmlContent = html;
		return true;
	}
}
