package app.tools.api;

/**
 * When and how fast an effect plays: start time, duration, speed, direction, and whether it
 * rewinds, reverses, is active and is shown.
 */
public interface IEffectTiming {

	float getStartTime();

	void setStartTime(float start);

	float getDuration();

	void setDuration(float time);

	float getSpeed();

	void setSpeed(int time);

	int getDirection();

	void setDirection(int dir);

	boolean isRewind();

	void setRewind(boolean flag);

	boolean isReverse();

	void setReverse(boolean visible);

	boolean isActive();

	void setActive(boolean enabled);

	boolean isShown();

	void setShown(boolean visible);
}
