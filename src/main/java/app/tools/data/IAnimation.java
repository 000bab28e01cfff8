package app.tools.data;

/**
 * One animation of a slide as the animation list shows it.
 */
public interface IAnimation {

	String getName();

	/** The animation class; 1 with type 2 is an effect whose id is kept. */
	int getKind();

	int getType();

	int getEffectId();

	/** The group the effect belongs to; 0 for the main sequence. */
	int getGroupId();

	/** The position of the effect in its sequence. */
	int getOrder();
}
