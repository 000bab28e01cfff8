package emo.ebeans;

/**
 * A toggle that can belong to an EButtonGroup.
 */
public interface Groupable {

	void setGroup(EButtonGroup group, Object dialog);

	EButtonGroup getButtonGroup();

	/**
	 * Whether the button is selected when it gets the focus (radio buttons are).
	 */
	boolean isSelectedFocus();
}
