/*
 * Holds a logo image together with the LogoSource (stream plus flag) it is paired with; both
 * fields start null and the setters store whatever they are given without checks.
 */
package app.qrcode;

import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Logo image together with its source.
 */
public class LogoData implements Serializable {

	private static final long serialVersionUID = -9064635833671724433L;
	private BufferedImage image;
	private LogoSource source;

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public LogoSource getSource() {
		return source;
	}

	public void setSource(LogoSource source) {
		this.source = source;
	}

}
