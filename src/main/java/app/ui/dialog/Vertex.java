package app.ui.dialog;

/**
 * The settings a margin dialog edits: a top and a bottom margin (in points), whether they may be
 * changed, the unit and precision they are shown in, and the context the dialog opens in.
 */
public interface Vertex {
	void setEnabled(boolean enabled);

	boolean isEnabled();

	void setBottomMargin(float bottomMargin);

	float getBottomMargin();

	void setTopMargin(float topMargin);

	float getTopMargin();

	/**
	 * The margin as shown in the unit of the index.
	 */
	float getDisplayValue(int unit);

	int getUnit();

	void setUnit(int unit);

	int getPrecision();

	void setPrecision(int precision);

	int getContextValue();
}
