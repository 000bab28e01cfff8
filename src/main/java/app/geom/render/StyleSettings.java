/*
 * Margins are read back as float but set as short, plus a ratio and a fixed flag.
 */
package app.geom.render;

public interface StyleSettings {
	void setRatio(double progress);

	boolean isFixed();

	float getLeftMargin();

	float getTopMargin();

	float getRightMargin();

	void setLeftMargin(short margin);

	void setTopMargin(short margin);
}
