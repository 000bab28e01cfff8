package app.qrcode;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fluent builder for logo-capable QR code rendering.
 */
public class QrCodeBuilder extends CodeSpec {

	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = 8107373062688869595L;

	private static ConcurrentHashMap cache = null;

	/**
	 * Level value, 0 by default.
	 */
	private int level;

	/**
	 * Content string; also set by {@link #setForeground(String)}.
	 */
	private String content;

	/**
	 * Label string; also set by {@link #setForeground(String)}.
	 */
	private String label;

	/**
	 * Logo styling settings.
	 */
	private final LogoConfig config;

	/**
	 * Logo stream selected for rendering.
	 */
	private InputStream logoStream;

	/**
	 * Logo flag selected for rendering.
	 */
	private Boolean logoEnabled;

	/**
	 * Creates a builder with the default output dimensions.
	 */
	public QrCodeBuilder() {
		this(LogoDefaults.DEFAULT_WIDTH, LogoDefaults.DEFAULT_HEIGHT);
	}

	/**
	 * Creates a builder with explicit output dimensions.
	 */
	public QrCodeBuilder(int width, int height) {
		super(width, height);
		this.level = 0;
		this.config = new LogoConfig();
	}

	/**
	 * Gets the level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sets the level.
	 */
	public QrCodeBuilder setLevel(int level) {
		this.level = level;
		return this;
	}

	/**
	 * Gets the QR content.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the QR content.
	 */
	public QrCodeBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	/**
	 * Gets the configured label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the code label.
	 */
	public QrCodeBuilder setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * Gets the logo settings.
	 */
	public LogoConfig getConfig() {
		return config;
	}

	@Override
	public QrCodeBuilder setWidth(int width) {
		// The cast holds because super returns this, which is always a QrCodeBuilder.
		return ((QrCodeBuilder) super.setWidth(width));
	}

	@Override
	public QrCodeBuilder setHeight(int height) {
		return ((QrCodeBuilder) super.setHeight(height));
	}

	@Override
	public QrCodeBuilder setForeground(String foreground) {
		// Unlike the base setter, this also overwrites content and label with the same string, so
		// call setContent or setLabel afterwards to give them other values.
		super.setForeground(foreground);
		setContent(foreground);
		setLabel(foreground);
		return this;
	}

	@Override
	public QrCodeBuilder setBackground(String background) {
		super.setBackground(background);
		return this;
	}

	/**
	 * Sets the logo scaling ratio.
	 */
	public QrCodeBuilder setRatio(int ratio) {
		// Logo settings go to the shared config held by this builder, and getConfig hands out that
		// same instance.
		getConfig().setRatio(ratio);
		return this;
	}

	/**
	 * Sets the logo border size.
	 */
	public QrCodeBuilder setBorderSize(int borderSize) {
		getConfig().setBorderSize(borderSize);
		return this;
	}

	/**
	 * Sets logo padding.
	 */
	public QrCodeBuilder setPadding(int padding) {
		getConfig().setPadding(padding);
		return this;
	}

	/**
	 * Sets logo border color.
	 */
	public QrCodeBuilder setBorderColor(String borderColor) {
		getConfig().setBorderColor(borderColor);
		return this;
	}

	/**
	 * Sets logo/background color.
	 */
	public QrCodeBuilder setBackgroundColor(String backgroundColor) {
		getConfig().setBackgroundColor(backgroundColor);
		return this;
	}

	/**
	 * Sets the margin.
	 */
	public QrCodeBuilder setMargin(int margin) {
		getConfig().setMargin(margin);
		return this;
	}

	/**
	 * Alias for {@link #setPanelColor(String)}.
	 */
	public QrCodeBuilder withPanelColor(String panelColor) {
		return setPanelColor(panelColor);
	}

	/**
	 * Sets panel color.
	 */
	public QrCodeBuilder setPanelColor(String panelColor) {
		getConfig().setPanelColor(panelColor);
		return this;
	}

	/**
	 * Gets the configured logo stream.
	 */
	public InputStream getLogoStream() {
		return logoStream;
	}

	/**
	 * Sets the configured logo stream.
	 */
	public void setLogoStream(InputStream logoStream) {
		this.logoStream = logoStream;
	}

	/**
	 * Gets the configured logo flag.
	 */
	public Boolean getLogoEnabled() {
		return logoEnabled;
	}

	/**
	 * Sets the configured logo flag.
	 */
	public void setLogoEnabled(Boolean logoEnabled) {
		this.logoEnabled = logoEnabled;
	}
}
