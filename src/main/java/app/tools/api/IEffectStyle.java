package app.tools.api;

import java.awt.Color;

/**
 * How an effect looks: its colors, its amount (opacity, text level, brightness and contrast level
 * share one scale), its text, group and level, and its flags.
 */
public interface IEffectStyle {

	Color getClipColor();

	void setClipColor(Color color);

	void setClipColorIndex(int color);

	Color getBackColor();

	void setBackColor(Color color);

	void setBackColorIndex(int color);

	void setTransparency(int trast);

	float getOpacity();

	void setOpacity(float opacity);

	int getGroup();

	int getLevel();

	String getText();

	void setText(String txt);

	float getTextLevel();

	void setTextLevel(float level);

	int getFlags();

	void setFlags(int flags);

	float getBrightness();

	int getContrast();

	void setContrast(int trast);

	float getContrastLevel();

	void setContrastLevel(float level);

	boolean isShrink();

	void setShrink(boolean shrink);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	boolean isVisible();

	void setVisible(boolean visible);
}
