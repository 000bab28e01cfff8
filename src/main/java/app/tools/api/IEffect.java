package app.tools.api;

import app.tools.graphics.IShapeRange;

/**
 * One animation effect of a slide: its name, type and id, the shapes it animates, and the facets
 * (style, timing, options) that describe it.
 */
public interface IEffect {

	String getName();

	int getType();

	void setType(int type);

	int getEffectId();

	IShapeRange getShapeRange();

	IEffectStyle getStyle();

	IEffectTiming getTiming();

	IEffectOptions getOptions();
}
