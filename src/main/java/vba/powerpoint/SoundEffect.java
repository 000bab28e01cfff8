package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The sound that a slide transition or an animation plays, as SlideShowTransition hands it out.
 */
public class SoundEffect extends OfficeBaseImpl {

	public SoundEffect(Object application, Object parent) {
		super(application, parent);
	}
}
