package app.tools.api;

import app.tools.data.IAnimation;

/**
 * One entry of a slide's animation list: its name and how it was filled, its level and hint, and
 * the animation it stands for.
 */
public interface ISlideItem {

	int getKind();

	String getName();

	void setName(String name);

	/** How the name was filled: 0 cleared, 1 animation, 2 message, 3 caption, 4 play marker. */
	int getMode();

	void setReady(boolean ready);

	boolean isReady();

	void setVisible(boolean visible);

	boolean isVisible();

	void setLevel(int level);

	int getLevel();

	void setHint(String hint);

	String getHint();

	String getDisplayName();

	String getLabel();

	void setCaption(String value);

	void setMessage(String value);

	/** Empties the entry. */
	void clear();

	void setAnimation(IAnimation animation);

	/** Turns the entry into the play marker. */
	void markPlay();
}
