package app.qrcode;

import java.io.Serializable;

/**
 * Logo styling settings for logo-capable QR code rendering.
 */
public class LogoConfig implements Serializable {

	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = -2922625672639593125L;

	/**
	 * Logo scaling ratio.
	 */
	private int ratio;

	/**
	 * Logo border size.
	 */
	private int borderSize;

	/**
	 * Logo padding.
	 */
	private int padding;

	/**
	 * Logo border color.
	 */
	private String borderColor;

	/**
	 * Logo/background color.
	 */
	private String backgroundColor;

	/**
	 * Margin.
	 */
	private int margin;

	/**
	 * Panel color.
	 */
	private String panelColor;

	/**
	 * Creates logo settings with the default values.
	 */
	public LogoConfig() {
		// Every setting starts at its value from LogoDefaults, so a fresh config is complete
		// without any setter call.
		this.ratio = LogoDefaults.DEFAULT_RATIO;
		this.borderSize = LogoDefaults.DEFAULT_BORDER_SIZE;
		this.padding = LogoDefaults.DEFAULT_PADDING;
		this.borderColor = LogoDefaults.DEFAULT_BORDER_COLOR;
		this.backgroundColor = LogoDefaults.DEFAULT_BACKGROUND_COLOR;
		this.margin = LogoDefaults.DEFAULT_MARGIN;
		this.panelColor = LogoDefaults.DEFAULT_PANEL_COLOR;
	}

	/**
	 * Gets the logo scaling ratio.
	 */
	public int getRatio() {
		return ratio;
	}

	/**
	 * Sets the logo scaling ratio.
	 */
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	/**
	 * Gets the logo border size.
	 */
	public int getBorderSize() {
		return borderSize;
	}

	/**
	 * Sets the logo border size.
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	/**
	 * Gets the logo padding.
	 */
	public int getPadding() {
		return padding;
	}

	/**
	 * Sets the logo padding.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * Gets the logo border color.
	 */
	public String getBorderColor() {
		return borderColor;
	}

	/**
	 * Sets the logo border color.
	 */
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * Gets the logo/background color.
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Sets the logo/background color.
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Gets the margin.
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * Sets the margin.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Gets the panel color.
	 */
	public String getPanelColor() {
		return panelColor;
	}

	/**
	 * Sets the panel color.
	 */
	public void setPanelColor(String panelColor) {
		this.panelColor = panelColor;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("LogoConfig [")
			.append("ratio=")
			.append(ratio)
			.append(", borderSize=")
			.append(borderSize)
			.append(", padding=")
			.append(padding)
			.append(", ")
			.append("borderColor=")
			.append(borderColor)
			.append(", backgroundColor=")
			.append(backgroundColor)
			.append(", margin=")
			.append(margin)
			.append(", panelColor=")
			.append(panelColor)
			.append("]")
			.toString();
	}
}
