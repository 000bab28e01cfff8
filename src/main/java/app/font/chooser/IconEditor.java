package app.font.chooser;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;

/**
 * A PropertyEditor for Icon properties. The value is an ImageSourceIcon that remembers
 * where its image came from; the text form is "URL: ...", "File: ..." or "Classpath: ...",
 * as ImageSourcePanel builds it.
 */
public class IconEditor extends PropertyEditorSupport {

	static final String URL_PREFIX = "URL: ";
	static final String FILE_PREFIX = "File: ";
	static final String CLASSPATH_PREFIX = "Classpath: ";

	static final String[] IMAGE_EXTENSIONS = {".gif", ".jpg", ".jpeg", ".png", ".bmp"};

	/**
	 * Tells whether a file name ends with one of the image extensions (case ignored).
	 */
	public static boolean isImageFileName(String name) {
		if (name == null) {
			return false;
		}
		String lower = name.toLowerCase();
		for (int i = 0; i < IMAGE_EXTENSIONS.length; i++) {
			if (lower.endsWith(IMAGE_EXTENSIONS[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		return new ImageSourcePanel(this);
	}

	public String getAsText() {
		Object value = getValue();
		if (!(value instanceof ImageSourceIcon)) {
			return value == null ? "null" : value.toString();
		}
		ImageSourceIcon icon = (ImageSourceIcon) value;
		switch (icon.sourceType) {
			case 1:
				return URL_PREFIX + icon.sourceText;
			case 2:
				return FILE_PREFIX + icon.sourceText;
			case 3:
				return CLASSPATH_PREFIX + icon.sourceText;
			default:
				return icon.sourceText;
		}
	}

	/**
	 * Loads the icon that the text names. A text without a known prefix, or a source that
	 * can't be had, is rejected with an IllegalArgumentException.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || "null".equals(text)) {
			setValue(null);
			return;
		}
		ImageSourceIcon icon;
		if (text.startsWith(URL_PREFIX)) {
			String source = text.substring(URL_PREFIX.length()).trim();
			try {
				icon = new ImageSourceIcon(new URL(source));
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(source);
			}
			icon.sourceText = source;
		} else if (text.startsWith(FILE_PREFIX)) {
			String source = text.substring(FILE_PREFIX.length()).trim();
			icon = new ImageSourceIcon(source);
			icon.sourceText = source;
		} else if (text.startsWith(CLASSPATH_PREFIX)) {
			String source = text.substring(CLASSPATH_PREFIX.length()).trim();
			URL url = IconEditor.class.getClassLoader().getResource(
					source.startsWith("/") ? source.substring(1) : source);
			if (url == null) {
				throw new IllegalArgumentException(source);
			}
			icon = new ImageSourceIcon(url);
			icon.sourceType = 3;
			icon.sourceText = source;
		} else {
			throw new IllegalArgumentException(text);
		}
		setValue((Icon) icon);
	}
}
