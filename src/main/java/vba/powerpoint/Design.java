package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The design a slide follows (its slide master and the masters' layouts), as Slide.getDesign hands
 * it out: wraps the slide's design model, which Slide.setDesign hands back to another slide.
 */
public class Design extends OfficeBaseImpl {

	/**
	 * The slide's design model, as the slide gives it out.
	 */
	private Object mDesign;

	public Design(Object application, Object parent, Object design) {
		super(application, parent);
		mDesign = design;
	}

	/**
	 * @return the design model this wrapper was built on
	 */
	public Object getMDesign() {
		return mDesign;
	}
}
