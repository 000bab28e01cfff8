package app.tools.api;

import java.awt.Color;

/**
 * The options of an effect: its color and color type, count, delay offset, anchor, scale, split
 * mode, orientation and mirroring, and its path and enhancement.
 */
public interface IEffectOptions {

	int getColorType();

	void setColorType(int type);

	Color getColor();

	void setColor(Color color);

	int getMaxCount();

	void setMaxCount(int max);

	float getOffset();

	void setOffset(float offset);

	int getAnchor();

	void setAnchor(int anchor);

	float getScale();

	void setScale(float scale);

	int getSplitMode();

	void setSplitMode(int mode);

	boolean isHorizontal();

	void setHorizontal(boolean horizontal);

	boolean isMirror();

	void setMirror(boolean flip);

	IEffectPath getPath();

	void setPath(IEffectPath motion);

	IEffectEnhancement getEnhancement();

	void setEnhancement(IEffectEnhancement target);
}
