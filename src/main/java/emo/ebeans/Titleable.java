package emo.ebeans;

/**
 * An input control that has a title label before it; the prefix is put before the label's
 * text in error messages.
 */
public interface Titleable {

	void setTitleLabel(ELabel label);

	ELabel getTitleLabel();

	void setPrefix(String prefix);

	String getPrefix();
}
