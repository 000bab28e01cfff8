package app.font.chooser;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyEditorSupport;
import java.io.StringReader;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import bsh.ParseException;
import bsh.Parser;
import bsh.TokenMgrError;

/**
 * A PropertyEditor for script properties: the value is the script's text, edited in a text
 * area. The text is checked by the script parser before it is taken (getErrorMessage).
 */
public class ScriptEditor extends PropertyEditorSupport implements DocumentListener {

	private JTextArea textArea;
	private JScrollPane scrollPane;

	public boolean supportsCustomEditor() {
		return true;
	}

	/** The text area the script is edited in, made on first use; what is typed becomes the value. */
	public Component getCustomEditor() {
		if (scrollPane == null) {
			textArea = new JTextArea(getAsText(), 12, 40);
			textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			textArea.getDocument().addDocumentListener(this);
			scrollPane = new JScrollPane(textArea);
		}
		return scrollPane;
	}

	public String getAsText() {
		Object value = getValue();
		return value == null ? "" : value.toString();
	}

	public void setAsText(String text) {
		setValue(text);
	}

	/** Sets the script; the text area, when made, shows it. */
	public void setValue(Object value) {
		super.setValue(value);
		if (textArea != null) {
			String text = getAsText();
			if (!text.equals(textArea.getText())) {
				textArea.setText(text);
			}
		}
	}

	/**
	 * The parser's message for the first error of the script, or null when the script parses.
	 */
	public String getErrorMessage() {
		Parser parser = new Parser(new StringReader(getAsText()));
		try {
			while (!parser.Line()) {
				parser.popNode();
			}
			return null;
		} catch (ParseException e) {
			return e.getMessage();
		} catch (TokenMgrError e) {
			return e.getMessage();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		takeText();
	}

	public void removeUpdate(DocumentEvent e) {
		takeText();
	}

	public void changedUpdate(DocumentEvent e) {
		takeText();
	}

	private void takeText() {
		if (!textArea.getText().equals(getAsText())) {
			super.setValue(textArea.getText());
		}
	}
}
