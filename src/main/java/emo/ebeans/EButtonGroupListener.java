package emo.ebeans;

/**
 * Told when another button of an EButtonGroup gets selected.
 */
public interface EButtonGroupListener {

	void selected(EButtonGroup group, int index);
}
