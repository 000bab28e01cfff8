package app.qrcode;

import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * Public operations for logo-capable QR code images.
 */
public interface LogoQrCode extends CodeImage {

	/**
	 * Returns the settings builder.
	 */
	QrCodeBuilder builder();

	/**
	 * Updates content, logo stream, and logo flag.
	 */
	LogoQrCode withLogo(String content, InputStream stream, Boolean transparentLogo);

	/**
	 * Updates logo stream and logo flag.
	 */
	LogoQrCode withLogoSource(InputStream stream, Boolean transparentLogo);

	/**
	 * Renders an image, with or without the logo.
	 */
	BufferedImage renderImage(boolean includeLogo);
}
